package com.drateto.variable.object.nativeafter;

/**
 * One NativeDirectorQualityitem as the parsers fill it and the screens read it.
 */
public class NativeDirectorQualityitem {
	public static String date;
	public static String setStockManID;
	public static String totalsetStockNumber;
	public static String ManAble;
	public static String setStockNumber;
	public static String reverStockNumber;
	public static String setStockMan;
	public static String value;
	public static String describe;
	public static String isDeal;
}
