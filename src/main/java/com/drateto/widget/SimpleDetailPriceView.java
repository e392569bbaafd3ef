/*
 * Draws one quote row: the deal price in the top three fifths, the up/down price range below it,
 * and a trend marker in the bottom-right corner that compares yClose with deal. The setters only
 * store values and nothing here calls invalidate, so changes show on the next draw.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import app.dialog.PriceTextRenderer;
import com.drateto.variable.object.STKItem;

public class SimpleDetailPriceView extends View {

	private STKItem stkItem;
	private int padding;
	private double yCloseValue;
	private double dealValue;
	private float centerX;
	private float centerY;
	private float radius;
	private float topTextSize;
	private float bottomTextSize;
	private int viewWidth;
	private int viewHeight;
	private Path trendPath;
	private Paint trendPaint;
	private Paint textPaint;
	private Paint basePaint;

	public SimpleDetailPriceView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SimpleDetailPriceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints();
	}

	private void initPaints() {
		basePaint = new Paint();
		trendPaint = new Paint();
		trendPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		trendPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		textPaint = new Paint();
		textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		trendPath = new Path();
		// Raw pixel values with no density scaling; the setters replace radius and both text
		// sizes.
		radius = 10;
		topTextSize = 30;
		bottomTextSize = 18;
		padding = 4;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		viewWidth = getWidth();
		viewHeight = getHeight();

		// With the defaults the text size is 30 - 5 * 4 = 10.
		PriceTextRenderer.drawItemText(getContext(), this.stkItem, null, "DEAL", this.padding, this.padding, viewWidth - 2 * this.padding, 3 * this.viewHeight / 5 - this.padding,
				canvas, topTextSize - 5 * this.padding, Gravity.LEFT, null);

		textPaint.setTextSize(this.bottomTextSize);
		// The right edge stops 2 * radius + 5 * padding short of the width, leaving room for the
		// marker.
		PriceTextRenderer.drawItemText(getContext(), this.stkItem, null, "UPDN_PRICE_RANGE", 0, 3 * viewHeight / 5, viewWidth - 2 * radius - 5 * padding, viewHeight, canvas, bottomTextSize, Gravity.LEFT,
				textPaint);

		// Reset on every draw so a value from an earlier item cannot survive a failed parse.
		yCloseValue = 0;
		dealValue = 0;

		// A null stkItem, a null field or a non-numeric string is caught, which leaves the value
		// at 0.
		try {
			yCloseValue = Double.parseDouble(stkItem.yClose);

		} catch (NullPointerException e) {

		} catch (NumberFormatException e) {

		}

		try {
			dealValue = Double.parseDouble(stkItem.deal);

		} catch (NullPointerException e) {

		} catch (NumberFormatException e) {

		}

		// trend marker: down triangle, up triangle or a circle when unchanged
		if (yCloseValue != 0 && dealValue != 0) {
			// A zero on either side, parsed or defaulted, skips the marker. The center is one
			// sixth of the height in from the right and bottom edges: a 60 px tall view puts it 10
			// px from the right, at y 50.
			centerX = viewWidth - viewHeight / 6;
			centerY = viewHeight - viewHeight / 6;
			// The path object is reused across draws, so it is cleared first.
			trendPath.reset();

			if (yCloseValue > dealValue) {
				trendPaint.setColor(Color.GREEN);
				// The tip at centerY + radius / 2 points down, over a base 2 * radius wide.
				trendPath.moveTo(centerX, centerY + radius / 2);
				trendPath.lineTo(centerX - radius, centerY - radius / 2);
				trendPath.lineTo(centerX + radius, centerY - radius / 2);
				trendPath.lineTo(centerX, centerY + radius / 2);
				trendPath.close();
				canvas.drawPath(trendPath, trendPaint);

			} else if (yCloseValue < dealValue) {
				trendPaint.setColor(Color.RED);
				trendPath.moveTo(centerX, centerY - radius / 2);
				trendPath.lineTo(centerX - radius, centerY + radius / 2);
				trendPath.lineTo(centerX + radius, centerY + radius / 2);
				trendPath.lineTo(centerX, centerY - radius / 2);
				trendPath.close();
				canvas.drawPath(trendPath, trendPaint);

			} else {
				trendPaint.setColor(Color.YELLOW);
				canvas.drawCircle(centerX, centerY, radius, trendPaint);
			}
		}
	}

	public void setBottomTextSize(float bottomTextSize) {
		this.bottomTextSize = bottomTextSize;
	}

	public void setRadius(float radius) {
		this.radius = radius;
	}

	public void setStkItem(STKItem stkItem) {
		this.stkItem = stkItem;
	}

	public void setTopTextSize(float topTextSize) {
		this.topTextSize = topTextSize;
	}
}
