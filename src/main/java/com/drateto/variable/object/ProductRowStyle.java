package com.drateto.variable.object;

/**
 * One ProductRowStyle as the parsers fill it and the screens read it.
 */
public class ProductRowStyle {
	public static int typeColor;
	public static int profitColor;
	public static int profitRateColor;
	public static int countColor;
	public static int buyPriceColor;
	public static int sellPriceColor;
	public static int dealPriceColor;
	public static int dealAvgColor;
	public static int costColor;
}
