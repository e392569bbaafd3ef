package com.drateto.variable.object.nativeafter;

/**
 * One broker's row of NativeSpNewDealer: buys, sells, their difference, rate and average prices.
 */
public class NativeSpNewDealerItem {
	public String Brokerage;
	public String buy;
	public String sell;
	public String buysell;
	public String rate;
	public String buyAvg;
	public String sellAvg;
}
