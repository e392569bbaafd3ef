package com.drateto.variable.object;

import java.util.ArrayList;

/**
 * One QuoteListResult as the parsers fill it and the screens read it.
 */
public class QuoteListResult {
	public ArrayList<STKItem> items;
	public int totalCount;
	public int itemCount;
}
