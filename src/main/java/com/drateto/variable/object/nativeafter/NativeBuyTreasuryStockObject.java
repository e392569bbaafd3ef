package com.drateto.variable.object.nativeafter;

import java.util.ArrayList;

/**
 * One treasury-stock buy-back (QuoteParser.parseBuyTreasuryStockList): its date and its entries
 * (title and text).
 */
public class NativeBuyTreasuryStockObject {
	public ArrayList<ADJornalItem> item;
	public String date;
}
