package com.drateto.variable.object.nativeafter;

/**
 * One NativeFourSeasonItem as the parsers fill it and the screens read it.
 */
public class NativeFourSeasonItem {
	public static String date;
	public static String index;
	public static String content;
}
