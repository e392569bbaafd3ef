/*
 * Holds fixed integer resource identifiers used by chart code, copied into callers at compile
 * time.
 */
package com.drateto.finance.chart;

public final class ChartResourceIds {
	public static final int ira_chart_tsize_stock = 2130903052;

	public static final int url_linkout = 2130903065;

	public static final int mts_default = 2130903063;

	public static final int mts_chart_title = 2130903062;
}
