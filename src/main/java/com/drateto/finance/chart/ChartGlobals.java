package com.drateto.finance.chart;

import android.content.Context;

/**
 * Process-wide mutable state shared by all callers; not synchronized.
 */
public class ChartGlobals {

	public static Context appContext;
	/**
	 * -1 means nothing is selected.
	 */
	public static int selectedIndex = -1;
}
