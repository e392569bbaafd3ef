package com.drateto.variable.object;

/**
 * One ProductRowStyle as the parsers fill it and the screens read it.
 */
public class ProductRowStyle {
	public int typeColor;
	public int profitColor;
	public int profitRateColor;
	public int countColor;
	public int buyPriceColor;
	public int sellPriceColor;
	public int dealPriceColor;
	public int dealAvgColor;
	public int costColor;
}
