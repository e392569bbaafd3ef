package com.drateto.finance.chart;

/**
 * A chart layer that computes an indicator from the data it is given.
 */
public interface ChartIndicator extends ChartLayer {

	/** Display mode of the indicator */
	public void setMode(int mode);
}
