/*
 * Mutable holder for one product's chart series and price summary. All fields are public and are
 * read and written directly, for example by ChartData2; toString renders every field.
 */
package widget2;

import java.util.ArrayList;

public class StockItem {

	public int				type;				/* 類型 */
	public String			itemCode;			/* 商品代碼 */
	public String			startDate;			/* 開始交易日 */
	public int				startDateOfYear;	/* 開始交易日,年 */
	public int				startDateOfMonth;	/* 開始交易日,月 */
	public int				startDateOfDay;		/* 開始交易日,日 */
	public int				rangeCount;			/* 資料筆數 */
	public ArrayList<String> range;
	/**
	 * idx and close are parallel lists: ChartData2.mergeData appends to both together, pairing
	 * each offset with its close, and keeps idx increasing.
	 */
	public ArrayList<Integer>	idx;				/* 資料位移索引 */
	public ArrayList<Float>		close;				/* 資料集,收盤價 */
	public ArrayList<Integer>	minute;				/* 資料集,分鐘 */
	public int				totalMinute;		/* 總分鐘數 */
	public float			maxPrice	= 0;		/* 現價的最大值,請注意和 hi 的差別 */
	public float			minPrice	= 0;		/* 現價的最小值,請注意和 low 的差別 */

	public String			hi,low;				/*歷史最高、低指數*/
	public String			centerPrice;		/*時價*/


	@Override
	public String toString() {
		return "SmallNCData{" +
				"Type=" + type +
				", itemCode='" + itemCode + '\'' +
				", startDate='" + startDate + '\'' +
				", startDateOfYear=" + startDateOfYear +
				", startDateOfMonth=" + startDateOfMonth +
				", startDateOfDay=" + startDateOfDay +
				", rangeCount=" + rangeCount +
				", range=" + range +
				", maxPrice=" + maxPrice +
				", minPrice=" + minPrice +
				", idx=" + idx +
				", close=" + close +
				", minute=" + minute +
				", totalMinute=" + totalMinute +
				", hi='" + hi + '\'' +
				", low='" + low + '\'' +
				", centerPrice='" + centerPrice + '\'' +
				'}';
	}
}
