package com.drateto.variable.object.nativeafter;

import java.util.ArrayList;

/**
 * One NativeMISMonthIncome as the parsers fill it and the screens read it.
 */
public class NativeMISMonthIncome {
	public static ArrayList<NativeMISMonthIncomeItem> items;
	public static String year;
}
