package com.drateto.variable.object.nativeafter;

/**
 * One NativeInvestInfoItem as the parsers fill it and the screens read it.
 */
public class NativeInvestInfoItem {
	public static String name;
	public static String this_invest_money;
	public static String total_invest_money;
	public static String surface_money;
	public static String stock_value;
	public static String stock_rate;
	public static String evaluation;
}
