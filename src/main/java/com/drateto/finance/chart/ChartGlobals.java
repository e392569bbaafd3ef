package com.drateto.finance.chart;

import android.content.Context;

/**
 * Process-wide mutable state shared by all callers; not synchronized.
 */
public class ChartGlobals {

	public static Context appContext;
	/**
	 * Saved with the activity state as "ChartVersionType"; -1 means none is set.
	 */
	public static int chartVersionType = -1;
}
