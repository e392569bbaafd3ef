/*
 * Delegates drawing to ChartView.drawTimeLabels, passing a ChartArea that mirrors its bounds. Once
 * a View is attached, each draw first resizes the bounds to that view at origin 0,0. Alpha and
 * color filters are ignored.
 */
package com.drateto.finance.chart;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

public class ChartOverlayDrawable extends Drawable {
	private ChartArea renderInfo = new ChartArea();
	private ChartView chartView;
	private View hostView;

	/**
	 * Instantiates a ChartOverlayDrawable object
	 * 
	 * @param root
	 *            ChartView that draws the content
	 */
	public ChartOverlayDrawable(ChartView root) {
		this.chartView = root;
	}

	/**
	 * Attach content view to this Drawable
	 * 
	 * @param view
	 *            instance of View
	 */
	public void attachView(View view) {
		this.hostView = view;
	}

	public void draw(Canvas canvas) {
		// Without an attached view the last bounds are kept; with one, a 320 by 200 view yields an
		// area at 0,0 sized 320 by 200.
		if (this.hostView != null) {
			this.setBounds(0, 0, this.hostView.getWidth(),
					this.hostView.getHeight());
		}
		this.chartView.drawTimeLabels(canvas, this.renderInfo);
	}

	public int getOpacity() {
		return PixelFormat.UNKNOWN;
	}

	public void setAlpha(int alpha) {
	}

	/**
	 * Every bounds change, including the one made from draw, rewrites renderInfo with origin
	 * fields equal to the current box.
	 */
	public void setBounds(int left, int top, int right, int bottom) {
		super.setBounds(left, top, right, bottom);
		Rect bounds = this.getBounds();
		this.renderInfo.left = bounds.left;
		this.renderInfo.top = bounds.top;
		this.renderInfo.width = bounds.width();
		this.renderInfo.height = bounds.height();
		this.renderInfo.originLeft = this.renderInfo.left;
		this.renderInfo.originTop = this.renderInfo.top;
		this.renderInfo.originWidth = this.renderInfo.width;
		this.renderInfo.originHeight = this.renderInfo.height;
	}

	public void setColorFilter(ColorFilter cf) {
	}

}
