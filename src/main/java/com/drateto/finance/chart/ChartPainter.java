/*
 * Declares what a chart painter must do: draw foreground and background layers for a chart area,
 * compare two areas, and accept data, a group, an index and updates.
 */
package com.drateto.finance.chart;

import android.graphics.Canvas;

public interface ChartPainter {
	public void drawForeground(Canvas canvas, ChartArea area, SelectionState state, PricePoint point);
	
	public void drawBackground(Canvas canvas, ChartArea area, SelectionState state, PricePoint point);
	
	public void drawDifference(ChartArea area, ChartArea anotherArea, SelectionState state, PricePoint point);

	public void setData(ChartData data, int group);
	
	public void setIndex(int index);

	public void updateData(ChartData data);

	public String getName();
}
