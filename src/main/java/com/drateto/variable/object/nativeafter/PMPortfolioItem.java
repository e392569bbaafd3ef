package com.drateto.variable.object.nativeafter;

/**
 * One holding of a portfolio: date, item, amount and share.
 */
public class PMPortfolioItem {
	public String date;
	public String itemName;
	public String money;
	public String rate;
}
