package com.drateto.variable.object.nativeafter;

/**
 * One NativeSpNewDealerItem as the parsers fill it and the screens read it.
 */
public class NativeSpNewDealerItem {
	public static String rate;
	public static String Brokerage;
	public static String buy;
	public static String sell;
	public static String buysell;
	public static String buyAvg;
	public static String sellAvg;
}
