package com.drateto.variable.object;

import java.util.ArrayList;

/**
 * The stocks of a binary quote reply: its header value, the count and the items.
 */
public class StockItemList {
	public int header;
	public int count;
	public ArrayList<STKItem> items;
}
