/*
 * Contract for a drawable chart item: callers size it, check whether it is visible, read its
 * position, text paint, text color and string value, and draw it at given coordinates.
 */
package com.drateto.finance.chart;

import android.graphics.Canvas;
import android.text.TextPaint;

public abstract interface ChartElement {
	public abstract void draw(Canvas canvas, float x, float y);

	public abstract int getHeight();

	public abstract float getXPosition();

	public abstract float getYPosition();

	public abstract void setSize(int width, int height);

	public abstract boolean isVisible();

	public abstract TextPaint getTextPaint();

	public abstract int getTextColor();

	public abstract String getValue();

}
