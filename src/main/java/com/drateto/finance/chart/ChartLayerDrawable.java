/*
 * Delegates drawing to ChartView.drawValueBars with a ChartArea kept in step with its bounds;
 * alpha and color filters are ignored and opacity is reported as unknown.
 */
package com.drateto.finance.chart;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class ChartLayerDrawable extends Drawable {
	private ChartArea renderState = new ChartArea();
	private ChartView chartView;

	/**
	 * Instantiate ChartLayerDrawable class
	 * 
	 * @param root
	 *            ChartView object
	 */
	public ChartLayerDrawable(ChartView root) {
		this.chartView = root;
	}

	public void draw(Canvas canvas) {
		// The same renderState instance is passed every time, so it reflects the latest setBounds
		// call.
		this.chartView.drawValueBars(canvas, this.renderState);
	}

	public int getOpacity() {
		return PixelFormat.UNKNOWN;
	}

	public void setAlpha(int alpha) {
	}

	public void setBounds(int left, int top, int right, int bottom) {
		super.setBounds(left, top, right, bottom);
		Rect bounds = this.getBounds();
		this.renderState.left = bounds.left;
		this.renderState.top = bounds.top;
		this.renderState.width = bounds.width();
		this.renderState.height = bounds.height();
		// After each bounds change the origin fields equal the current left, top, width and
		// height.
		this.renderState.originLeft = this.renderState.left;
		this.renderState.originTop = this.renderState.top;
		this.renderState.originWidth = this.renderState.width;
		this.renderState.originHeight = this.renderState.height;
	}

	public void setColorFilter(ColorFilter cf) {
	}

}
