package com.drateto.variable.object.nativeafter;

/**
 * One NativeTwelveMonthItem as the parsers fill it and the screens read it.
 */
public class NativeTwelveMonthItem {
	public static String[] item1;
	public static String[] item2;
	public static String month;
}
