package com.drateto.variable.object.nativeafter;

/**
 * One NativeRelateWarrants as the parsers fill it and the screens read it.
 */
public class NativeRelateWarrants {
	public static String type;
	public static String price;
	public static String stock_name;
	public static String stock_code;
	public static String expire_date;
}
