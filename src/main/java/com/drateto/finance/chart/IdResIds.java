package com.drateto.finance.chart;

import com.drateto.function.R;

/**
 * View ids of the switch button layout, read from R.
 */
public final class IdResIds {

	public static final int on_bg = R.id.on_bg;
	public static final int on_layout = R.id.on_layout;
	public static final int off_bg = R.id.off_bg;
	public static final int off_layout = R.id.off_layout;

	private IdResIds() {
	}
}
