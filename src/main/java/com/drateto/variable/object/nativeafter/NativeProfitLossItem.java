package com.drateto.variable.object.nativeafter;

/**
 * One NativeProfitLossItem as the parsers fill it and the screens read it.
 */
public class NativeProfitLossItem {
	public static float data;
	public static String quarter;
	public static String[] dataUnitStr;
}
