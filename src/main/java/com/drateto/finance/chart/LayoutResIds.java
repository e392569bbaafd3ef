package com.drateto.finance.chart;

import com.drateto.function.R;

/**
 * Layouts of the chart widgets, read from R.
 */
public final class LayoutResIds {

	public static final int switch_button = R.layout.switch_button;

	private LayoutResIds() {
	}
}
