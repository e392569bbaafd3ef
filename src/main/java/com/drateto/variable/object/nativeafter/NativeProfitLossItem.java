package com.drateto.variable.object.nativeafter;

/**
 * One NativeProfitLossItem as the parsers fill it and the screens read it: one quarter's values
 * (data, by slot) and their unit texts.
 */
public class NativeProfitLossItem {
	public String[] data;
	public String quarter;
	public String[] dataUnitStr;
}
