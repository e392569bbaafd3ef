package com.drateto.variable.object.nativeafter;

/**
 * One NativeSpNewPHoldItem as the parsers fill it and the screens read it.
 */
public class NativeSpNewPHoldItem {
	public static String RelationshipGetNumber;
	public static String RelationshipSetNumber;
	public static String RelationshipSetRate;
	public static String name;
	public static String title;
	public static String nowGetNumber;
	public static String setStockNumber;
	public static String setStockRate;
}
