package com.drateto.finance.chart;

import com.drateto.function.R;

/**
 * Default styles of the chart views, read from R.
 */
public final class StyleResIds {

	public static final int style_chart_view = R.style.style_chart_view;
	public static final int style_mutisize_textview = R.style.style_mutisize_textview;

	private StyleResIds() {
	}
}
