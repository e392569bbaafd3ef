package com.drateto.finance.chart;

import android.graphics.Canvas;

/**
 * One drawing of a ChartView. The view hands it the data, asks it for the value range of the
 * visible points, then lets it draw the diagram into the chart area and its values into the
 * value scale area.
 */
public interface ChartLayer {

	/** Draws the diagram into the chart area; the canvas is translated to the inner area */
	public void draw(Canvas canvas, ChartArea area, SelectionState state, PricePoint range);

	/** Draws the value scale texts into the value scale area */
	public void drawValue(Canvas canvas, ChartArea area, SelectionState state, PricePoint range);

	/** Widens range (xValue is the top, yValue the bottom) to the values of the visible points */
	public void computeRange(ChartArea area, ChartArea scaleArea, SelectionState state, PricePoint range);

	/** Binds the whole data set */
	public void setData(ChartData data);

	/** Takes the data again after points changed from the given index on */
	public void loadData(ChartData data, int index);

	public void setTextSize(int size);

	/** Name shown for the layer */
	public String getName();
}
