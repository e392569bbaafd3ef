package com.drateto.variable.object;

import java.util.ArrayList;

/**
 * One StockSearchResult as the parsers fill it and the screens read it.
 */
public class StockSearchResult {
	public ArrayList<String> items;
	public String tab;
	public int totalPages;
	public int pageCount;
	public String count1;
	public String count2;
}
