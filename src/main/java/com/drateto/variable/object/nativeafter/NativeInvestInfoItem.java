package com.drateto.variable.object.nativeafter;

/**
 * One NativeInvestInfoItem as the parsers fill it and the screens read it.
 */
public class NativeInvestInfoItem {
	public String name;
	public String this_invest_money;
	public String total_invest_money;
	public String surface_money;
	public String stock_value;
	public String stock_rate;
	public String evaluation;
}
