package com.drateto.variable.object;

/**
 * One FundItem as the parsers fill it and the screens read it.
 */
public class FundItem {
	public static String percent;
}
