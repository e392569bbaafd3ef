/*
 * Draws a horizontal bar split at a ratio from 0 to 1, with the left part in one colour and the
 * rest in another. setData and setColors store the values and invalidate, so onDraw repaints.
 */
package com.drateto.trade.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class InOutBar  extends View {
	
	private Paint paint = new Paint();
	private int leftColor = Color.RED;
	private int rightColor = Color.GREEN;
	private int neutralColor = Color.WHITE;
	private float splitX = -1.0f;
	private float ratio;
	
	public InOutBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		paint.setStyle(Paint.Style.FILL);
	}

	public void setColors(final int leftColor, final int rightColor)
	{
		this.leftColor = leftColor;
		this.rightColor = rightColor;
		invalidate();
	}

	/**
	 * Width 200 and ratio 0.25 give splitX 50: the left colour covers 0 to 50 and the right colour
	 * 50 to 200. A ratio of 0 or 1 draws only one colour.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		splitX = getWidth() * ratio;
		if(this.ratio != 0)
		{
			paint.setColor(leftColor);
			canvas.drawRect(0, 0, splitX, getHeight(), paint);

		}
		if(this.ratio != 1)
		{
			paint.setColor(rightColor);
			canvas.drawRect(splitX, 0, getWidth(), getHeight(), paint);		
		}
	}

	public void setColorLeft(int color)
	{
		setColors(color, this.rightColor);
	}
	
	public void setColorRight(int color)
	{
		setColors(this.leftColor, color);
	}
	
	/**
	 * Out-of-range input is clamped, so -0.2 becomes 0 and 1.3 becomes 1.
	 */
	public void setData(float range)
	{
		if(range < 0)
			range = 0;
		else if(range > 1)
			range = 1;
		this.ratio = range;
		invalidate();
	}
}
