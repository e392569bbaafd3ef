package com.drateto.variable.object.nativeafter;

/**
 * One quarter row of the four-season table: its quarter, its place in the list and its cells.
 */
public class NativeFourSeasonItem {
	public String date;
	public int index;
	public String[] content;
}
