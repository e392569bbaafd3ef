package com.drateto.variable.object;

/**
 * One row of the subscription list (QuoteParser.parseItemList): ten "_"-separated columns in
 * this order.
 */
public class Row {
	public String code;
	public String name;
	public String sellPrice;
	public String canBuyCount;
	public String priceDifference;
	public String deal;
	public String totalSellCount;
	public String status;
	public String date;
	public String premium;
}
