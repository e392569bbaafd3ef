/*
 * Draws a horizontal bar in two colours: the left part fills the ratio fraction of the width and
 * the right part fills the rest. The colours default to the skin's down and up colours. setData
 * clamps the ratio to 0..1, and both setData and the colour setters trigger a redraw.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.drateto.variable.utility.SkinUtility;
import app.ui.colors.ThemeColors;

public class InOutBar extends View {

	private float ratio;
	private int colorLeft;
	private int colorRight;

	private Paint paint = new Paint();

	private float splitX = -1;

	public InOutBar(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		paint.setStyle(Paint.Style.FILL);

		colorLeft = SkinUtility.getSkinColor(ThemeColors.downColor);
		colorRight = SkinUtility.getSkinColor(ThemeColors.upColor);
	}

	/**
	 * 設定左右兩邊的顏色。
	 *
	 * @param left     左方顏色。
	 * @param right    右方顏色。
	 */
	public void setColors(final int left, final int right) {
		colorLeft = left;
		colorRight = right;

		invalidate();
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		// For example, a ratio of 0.3 on a width of 200 puts the split at x = 60. The left colour
		// fills 0 to 60 and the right colour fills 60 to 200.
		splitX = ratio * getWidth();

		// At a ratio of exactly 0 the left rectangle is skipped, and at exactly 1 the right one
		// is, so only one colour is painted.
		if (ratio != 0) {//左方
			paint.setColor(colorLeft);

			canvas.drawRect(0, 0, splitX, getHeight(), paint);
		}

		if (ratio != 1) {//右方
			paint.setColor(colorRight);

			canvas.drawRect(splitX, 0, getWidth(), getHeight(), paint);
		}
	}

	/**
	 * 設定左方顏色。
	 *
	 * @param color     顏色。
	 */
	public void setColorLeft(final int color) {
		setColors(color, colorRight);
	}

	/**
	 * 設定右方顏色。
	 *
	 * @param color     顏色。
	 */
	public void setColorRight(final int color) {
		setColors(colorLeft, color);
	}

	public void setData(float ratio) {
		// Out-of-range input is clamped, so 1.4 becomes 1 and -0.2 becomes 0.
		if (ratio < 0) {
			ratio = 0;
		} else if (ratio > 1) {
			ratio = 1;
		}

		this.ratio = ratio;

		invalidate();
	}
}
