package com.drateto.variable.object.nativeafter;

/**
 * One NativeMISMonthIncomeItem as the parsers fill it and the screens read it.
 */
public class NativeMISMonthIncomeItem {
	public static String date;
	public static String income;
	public static String total_income;
	public static String month_price;
	public static String add_rate;
}
