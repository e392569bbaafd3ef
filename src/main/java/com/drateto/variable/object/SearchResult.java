package com.drateto.variable.object;

import java.util.ArrayList;

/**
 * One SearchResult as the parsers fill it and the screens read it.
 */
public class SearchResult {
	public String leftCount;
	public String leftTotal;
	public String rightCount;
	public String rightTotal;
	public ArrayList<AlertItemInfo> items;
	public int countLimit;
	public String marketType;
	public ArrayList<AlertItemInfo> results;
	public int threshold;
	public String marketFilter;
	public String codes;
	public String tab;
	public int pageCount;
	public int totalPages;
	public String count1;
	public String count2;
}
