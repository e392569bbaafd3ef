package com.drateto.variable.object;

/**
 * One Row as the parsers fill it and the screens read it.
 */
public class Row {
	public static String status;
	public static String priceDifference;
	public static String code;
	public static String name;
	public static String premium;
	public static String sellPrice;
	public static String canBuyCount;
	public static String deal;
	public static String totalSellCount;
	public static String date;
}
