package com.drateto.variable.object.nativeafter;

/**
 * One month row of the twelve-month income table: the month and, per year column, the top value
 * (item1) and the bottom value (item2) of its cell.
 */
public class NativeTwelveMonthItem {
	public String[] item1;
	public String[] item2;
	public String month;

	/** The top value of a year column. */
	public String getItem1(int column) {
		return item1[column];
	}

	/** The bottom value of a year column. */
	public String getItem2(int column) {
		return item2[column];
	}
}
