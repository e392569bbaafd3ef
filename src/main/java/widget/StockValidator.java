/*
 * Decides whether a quote record should be shown, and recognises placeholder prices for two market
 * types.
 */
package widget;

import com.drateto.appwidget.WidgetSTKData;

/**
 * 判斷股票資料是否有效
 */
public class StockValidator {
	
	public static boolean isValidStock (final WidgetSTKData data) {
		
		boolean valid;
		
		if(data==null || data.getMarketType()==null)
		{
			return false;
		}
		
		// Status "ZZ" rejects the record even for market types 03 and 04.
		if(data.getStatusCode()!=null && data.getStatusCode().equals("ZZ"))
			return false;
		

		// Types "03" and "04" pass without price or volume checks. Other types need a volume and
		// price that are non-null, not "-", not the listed literals and not zero. Because &&
		// short-circuits, parseFloat runs only after those checks.
		valid = data.getMarketType().equals("03") || data.getMarketType().equals("04") || // 指數及類股一律顯示
		(
				data.getVolume()!=null && data.getPrice()!=null && 
				!data.getVolume().equals("9995") && !data.getPrice().equals("0.01") &&
				!data.getVolume().equals("-")&& !data.getPrice().equals("-") && 
				Float.parseFloat(data.getVolume())!=0.0f && 
				Float.parseFloat(data.getPrice())!=0.0f
		);
			
		// 不顯示無成交資料
		return valid;
	}
	
	
	/**
	 * 判斷無資料價
	 * @param marketType 市場別
	 * @param value 價格
	 * @return 是否為無資料價
	 */
	public static boolean isNoDataPrice (final String marketType, final String value) {
		// True only for types 03 and 04 with exactly one of the two literals.
		return (marketType!=null && (marketType.equals("03") || marketType.equals("04")) && value!=null && (value.equals("999999999") || value.equals("-999999999")));
	}
}
