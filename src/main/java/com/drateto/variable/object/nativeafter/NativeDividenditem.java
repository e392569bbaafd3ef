package com.drateto.variable.object.nativeafter;

/**
 * One NativeDividenditem as the parsers fill it and the screens read it.
 */
public class NativeDividenditem {
	public static String cash;
	public static String surplus;
	public static String reserve;
	public static String date;
	public static String total;
	public static String rentYear;
}
