package com.drateto.finance.chart;

/**
 * One drawing region of a chart: its outer rectangle (x, y, width, height), the paddings around
 * the inner rectangle that layers draw into, and the bounds a drawable was last given.
 */
public class ChartArea {

	/** Outer rectangle in view coordinates */
	public int x = 0, y = 0, width = 0, height = 0;

	/** Space kept free between the outer and the inner rectangle */
	public int paddingTop = 0, paddingBottom = 0, paddingLeft = 0, paddingRight = 0;

	/** Inner rectangle, recomputed by the owner's layout from the outer one and the paddings */
	public int innerX = 0, innerY = 0, innerWidth = 0, innerHeight = 0;

	/** Bounds set by a drawable, and the bounds it started from */
	public int left = 0, top = 0;
	public int originLeft = 0, originTop = 0, originWidth = 0, originHeight = 0;

	/** False hides the area; its size is then laid out as 0 */
	public boolean enabled = true;

	public ChartArea() {
	}
}
