/*
 * Draws one candlestick centred in the view: a wick from high to low and a body between open and
 * close. The body is coloured with the skin's up colour when close is above open, the down colour
 * when below, and white when equal. setValues parses each string, turning unparsable input into 0,
 * and a zero open, close, high or low draws nothing. When both price limits are positive, the
 * limit spread maps to the full height around the reference price. Otherwise an adaptive scale is
 * kept in fields across draws.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.drateto.variable.utility.SkinUtility;
import app.ui.colors.ThemeColors;

public class KBar extends View {

	private float open = 0;
	private float close = 0;
	private float high = 0;
	private float low = 0;
	private float reference = 0;
	private float upperLimit = 0;
	private float lowerLimit = 0;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public KBar(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(1);
	}

	public void setValues(String open, String close, String high, String low, String reference, String upperLimit, String lowerLimit) {
		try {
			this.open = Float.parseFloat(open);
		} catch (Exception e) {
			this.open = 0;
		}

		try {
			this.close = Float.parseFloat(close);
		} catch (Exception e) {
			this.close = 0;
		}

		try {
			this.high = Float.parseFloat(high);
		} catch (Exception e) {
			this.high = 0;
		}

		try {
			this.low = Float.parseFloat(low);
		} catch (Exception e) {
			this.low = 0;
		}

		try {
			this.reference = Float.parseFloat(reference);
		} catch (Exception e) {
			this.reference = 0;
		}

		try {
			this.upperLimit = Float.parseFloat(upperLimit);
		} catch (Exception e) {
			this.upperLimit = 0;
		}

		try {
			this.lowerLimit = Float.parseFloat(lowerLimit);
		} catch (Exception e) {
			this.lowerLimit = 0;
		}

		invalidate();
	}

	/**
	 * These hold the adaptive scale between draws. They start at 0, so the first draw with a
	 * positive high always computes a scale.
	 */
	private float scaleOffset = 0;
	private float scaleTop = 0;
	private float maxHigh = 0;
	private float minLow = 0;

	@Override
	protected void onDraw(final Canvas canvas) {
		final int height = getHeight();
		final int width = getWidth();

		final int x = width / 2;
		final int y = height / 2;

		if (open == 0 || close == 0 || high == 0 || low == 0) {
			return;
		}

		// A missing reference falls back to open. This is stored in the field, so it persists
		// until the next setValues.
		if (reference == 0) {
			reference = open;
		}

		if (close > open) {
			paint.setColor(SkinUtility.getSkinColor(ThemeColors.upColor));
		} else if (close < open) {
			paint.setColor(SkinUtility.getSkinColor(ThemeColors.downColor));
		} else {
			paint.setColor(Color.WHITE);
		}

		if (upperLimit > 0 && lowerLimit > 0) {
			final float totalLimitSpread = upperLimit - lowerLimit;

			// Prices map to Y around the vertical centre. For example, with a reference of 100,
			// limits of 110 and 90, and a height of 200, an open of 105 lands at 100 - 5 / 20 ×
			// 200 = 50.
			final float openY = y - (open - reference) / totalLimitSpread * height;
			final float highY = y - (high - reference) / totalLimitSpread * height;
			final float lowY = y - (low - reference) / totalLimitSpread * height;
			final float closeY = y - (close - reference) / totalLimitSpread * height;

			if (Math.abs(highY - lowY) == 0) {
				canvas.drawLine(x, highY, x, highY + 1, paint);
			} else {
				canvas.drawLine(x, highY, x, lowY, paint);
			}

			// Screen Y grows downward, so openY > closeY means close is above open.
			if (openY > closeY) {
				canvas.drawRect(x - (width - 2) / 2, closeY, x + (width - 2) / 2, openY, paint);
			} else if (openY < closeY) {
				canvas.drawRect(x - (width - 2) / 2, openY, x + (width - 2) / 2, closeY, paint);
			} else {
				canvas.drawLine(x - (width - 2) / 2, closeY, x + (width - 2) / 2, closeY, paint);
			}
		} else {
			// The scale is widened only when a new high or low goes past the stored extremes. The
			// larger side's distance from the reference, plus a quarter more, is used
			// symmetrically. For example, a reference of 100, high of 108 and low of 97 give a
			// scale of 0.08 + 0.02 = 0.1, so the range is 90 to 110.
			if (high > maxHigh || low < minLow) {
				if (high - reference > reference - low) {
					final float diff = high - reference;
					final float scale = diff / reference + (diff / reference) / 4;

					scaleTop = reference + scale * reference;
					scaleOffset = reference - scale * reference;

					maxHigh = high;
					minLow = low;
				} else {
					final float diff = reference - low;
					final float scale = diff / reference + (diff / reference) / 4;

					scaleTop = reference + scale * reference;
					scaleOffset = reference - scale * reference;

					maxHigh = high;
					minLow = low;
				}
			}

			final float totalSpread = scaleTop - scaleOffset;

			final float openY = y - (open - reference) / totalSpread * height;
			// The wick uses the stored maxHigh and minLow, not the current high and low.
			final float highY = y - (maxHigh - reference) / totalSpread * height;
			final float lowY = y - (minLow - reference) / totalSpread * height;
			final float closeY = y - (close - reference) / totalSpread * height;

			if (Math.abs(highY - lowY) < 1) {
				canvas.drawLine(x, highY, x, highY + 1, paint);
			} else {
				canvas.drawLine(x, highY, x, lowY, paint);
			}

			if (openY > closeY) {
				// In this mode the body's right edge is x + x, which is the view width.
				canvas.drawRect(x - (width - 2) / 2, closeY, x + x, openY, paint);
			} else if (openY < closeY) {
				canvas.drawRect(x - (width - 2) / 2, openY, x + x, closeY, paint);
			} else {
				canvas.drawLine(x - (width - 2) / 2, closeY, x + (width - 2) / 2, closeY, paint);
			}
		}
	}

}
