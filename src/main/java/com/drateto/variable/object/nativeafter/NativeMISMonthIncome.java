package com.drateto.variable.object.nativeafter;

import java.util.ArrayList;

/**
 * A block of up to twelve months of income (QuoteParser.parseMonthIncome) and its year.
 */
public class NativeMISMonthIncome {
	public ArrayList<NativeMISMonthIncomeItem> items;
	public String year;
}
