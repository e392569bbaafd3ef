package app.ui;

import com.drateto.trade.widget.PopOption;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What an order page hands the option popup (PopOption): the months, the strikes of each month and
 * the legs already chosen. Leg 1: hint month, getLabel strike, required call, getType buy.
 * Leg 2: getStpr month, label strike, locked call, getlocked buy. The popup writes the chosen
 * strategy's texts and icons back (prefix, maxCount, suffix, rank).
 */
public class PopOptionModel
{
	public PopOption.StyleType styleType = PopOption.StyleType.Single;
	/** 商品代碼 */
	public String title = "";
	/** 商品名稱 (popup title) */
	public String subTitle = "";
	/** 標的價 (the popup centres its price list on it) */
	public String separator = "";

	/** 月份 */
	public String[] options;
	/** 月份 -> 履約價 */
	public Map<String, BigDecimal[]> valuesByKey = new LinkedHashMap<String, BigDecimal[]>();
	/** 月份 -> 履約價代碼 */
	public Map<String, String[]> amounts = new LinkedHashMap<String, String[]>();

	public String hint = "";
	public String getLabel = "";
	public boolean required;
	public boolean getType;

	public String getStpr = "";
	public String label = "";
	public boolean locked;
	public boolean getlocked;

	/** 策略類型文字及圖示 */
	public String prefix = "";
	public int maxCount;
	/** 策略名稱及圖示 */
	public String suffix = "";
	public int rank;

	/** Index of the month in options, -1 when absent. */
	public int indexOfOption(String month)
	{
		if (options == null || month == null)
			return -1;
		for (int i = 0; i < options.length; i++)
		{
			if (month.equals(options[i]))
				return i;
		}
		return -1;
	}
}
