/*
 * Draws a compact best-bid/ask panel for one item. At the top is a bar splitting inside against
 * outside volume. Below it, an upper box shows the first buy volume, STARTDAY and the first sell
 * volume, and a lower area shows the buy/sell labels and the first buy/sell prices. setStkItem
 * parses the two volumes into BigDecimals that onDraw reads, so the item must be set through it.
 * Text stays at size 0 until setTextSize is called, and nothing here calls invalidate.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import app.dialog.PriceTextRenderer;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Properties;

public class SimpleFivePriceView extends View {

	private STKItem stkItem;

	/**
	 * Set only by setStkItem. Before that totalVolume is null, which onDraw treats like a zero
	 * total.
	 */
	private BigDecimal insideVolume;
	private BigDecimal outsideVolume;
	private BigDecimal totalVolume;
	/**
	 * Compared with compareTo, so a total such as 0.00 also counts as zero.
	 */
	private BigDecimal zeroVolume = new BigDecimal("0");

	private int margin;
	private int barHeight;
	private int viewWidth;
	private int viewHeight;
	private float textSize;
	private Path bracketPath;
	private Paint fillPaint;
	private Paint gridPaint;
	private Paint textPaint;

	/**
	 * Labels come from this property set; a missing key draws an empty string.
	 */
	private Properties labels;

	public SimpleFivePriceView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SimpleFivePriceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initFromContext(context);
	}

	private void initFromContext(Context context) {
		labels = AppConfigHelper.getMessages(context);
		bracketPath = new Path();
		fillPaint = new Paint();
		fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		gridPaint = new Paint();
		gridPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		gridPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		textPaint = new Paint();
		textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		barHeight = 4;
		margin = 4;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		viewWidth = getWidth();
		viewHeight = getHeight();

		float fillLength = 0;

		fillPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);

		// inside/outside volume ratio bar
		if (totalVolume == null || totalVolume.compareTo(zeroVolume) == 0) {
			// Reached for a null or zero total: the whole bar is drawn gray, and no division takes
			// place.
			fillPaint.setColor(0xff9d9e9d);
			canvas.drawRect(0, margin, viewWidth, margin + barHeight, fillPaint);

		} else {
			// The ratio is cut to two decimals before scaling. Inside 1 of total 3 gives 0.33, so
			// on a 300 px view the green part is 99 px and the rest is red.
			fillLength = insideVolume.divide(totalVolume, 2, RoundingMode.DOWN).floatValue() * viewWidth;

			fillPaint.setColor(0xff00993e);
			canvas.drawRect(0, margin, fillLength, margin + barHeight, fillPaint);
			fillPaint.setColor(0xffe50012);
			canvas.drawRect(fillLength, margin, viewWidth, margin + barHeight, fillPaint);
		}

		// The space left after three margins and the bar is split, 2/5 to the price box and the
		// rest to the volume box. A 104 px view leaves 88, giving 35 and 53 with integer division.
		int priceBoxHeight = 2 * (viewHeight - 3 * margin - barHeight) / 5;
		int volumeBoxHeight = (viewHeight - 3 * margin - barHeight) - priceBoxHeight;

		gridPaint.setColor(0xff111416);
		canvas.drawRect(0, 2 * margin + barHeight, viewWidth, 2 * margin + barHeight + priceBoxHeight, gridPaint);
		gridPaint.setColor(0xff1a2125);
		canvas.drawRect(0, viewHeight - margin - volumeBoxHeight, viewWidth, viewHeight - margin, gridPaint);

		fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		fillPaint.setColor(0xff161b1e);
		// A strip one margin wide down the middle of the lower box separates the buy and sell
		// halves.
		canvas.drawRect(viewWidth / 2 - margin / 2, viewHeight - margin - volumeBoxHeight, viewWidth / 2 + margin / 2,
				viewHeight - margin, fillPaint);

		// The brackets are outlines only, each open toward the center: red on the left half, green
		// on the right.
		fillPaint.setStyle(Paint.Style.STROKE);

		bracketPath.reset();
		bracketPath.moveTo(viewWidth / 2, 2 * margin + barHeight);
		bracketPath.lineTo(0, 2 * margin + barHeight);
		bracketPath.lineTo(0, viewHeight - margin);
		bracketPath.lineTo(viewWidth / 2, viewHeight - margin);
		fillPaint.setColor(0xff8d0e1a);
		canvas.drawPath(bracketPath, fillPaint);

		bracketPath.reset();
		bracketPath.moveTo(viewWidth / 2, 2 * margin + barHeight);
		bracketPath.lineTo(viewWidth, 2 * margin + barHeight);
		bracketPath.lineTo(viewWidth, viewHeight - margin);
		bracketPath.lineTo(viewWidth / 2, viewHeight - margin);
		fillPaint.setColor(0xff0b6533);
		canvas.drawPath(bracketPath, fillPaint);

		textPaint.setColor(0xffffb600);
		textPaint.setTextSize(textSize);

		// With no item, a "--" placeholder fills the left quarter of the upper box.
		if (stkItem == null) {
			PriceTextRenderer.drawTextInRect(getContext(), margin, 2 * margin + barHeight, viewWidth / 4 - margin, 2 * margin
					+ barHeight + priceBoxHeight, canvas, textSize, textPaint, "--", Gravity.LEFT);

		} else {
			// Only the first element, the best level, is shown; a null or empty array passes null
			// as the value.
			if (stkItem.buyVolume5 != null && stkItem.buyVolume5.length != 0) {
				PriceTextRenderer.drawItemText(getContext(), this.stkItem, this.stkItem.buyVolume5[0], "SIMPLE_VOLUME", margin, 2 * margin + barHeight, viewWidth / 4 - margin, 2 * margin
						+ barHeight + priceBoxHeight, canvas, textSize, Gravity.LEFT, textPaint);

			} else {
				PriceTextRenderer.drawItemText(getContext(), this.stkItem, null, "SIMPLE_VOLUME", margin, 2 * margin + barHeight, viewWidth / 4 - margin, 2 * margin
						+ barHeight + priceBoxHeight, canvas, textSize, Gravity.LEFT, textPaint);
			}
		}

		textPaint.setTextSize(textSize);

		if (stkItem == null) {
			PriceTextRenderer.drawTextInRect(getContext(), viewWidth - viewWidth / 4 + margin, 2 * margin + barHeight, viewWidth - margin, 2 * margin
					+ barHeight + priceBoxHeight, canvas, textSize, textPaint, "--", Gravity.RIGHT);

		} else {
			if (stkItem.sellVolume5 != null && stkItem.sellVolume5.length != 0) {
				PriceTextRenderer.drawItemText(getContext(), stkItem, stkItem.sellVolume5[0], "SIMPLE_VOLUME", viewWidth - viewWidth / 4 + margin, 2 * margin + barHeight, viewWidth - margin, 2 * margin
						+ barHeight + priceBoxHeight, canvas, textSize, Gravity.RIGHT, textPaint);

			} else {
				PriceTextRenderer.drawItemText(getContext(), stkItem, null, "SIMPLE_VOLUME", viewWidth - viewWidth / 4 + margin, 2 * margin + barHeight, viewWidth - margin, 2 * margin
						+ barHeight + priceBoxHeight, canvas, textSize, Gravity.RIGHT, textPaint);
			}
		}

		textPaint.setTextSize(textSize);
		// A quarter-width slot centered in the upper box; stkItem is passed even when it is null.
		PriceTextRenderer.drawItemText(getContext(), stkItem, null, "STARTDAY", viewWidth / 2 - viewWidth / 8, 2 * margin + barHeight, viewWidth / 2 + viewWidth / 8, 2 * margin + barHeight + priceBoxHeight, canvas, textSize,
				Gravity.CENTER, textPaint);

		// Label rows hang from y, which leaves out barHeight, and use two thirds of the text size.
		// The buy label starts 2 margins below y and the sell label 1.
		int y = 2 * margin + priceBoxHeight;
		textPaint.setColor(0xff646b6f);
		textPaint.setTextSize(textSize);
		PriceTextRenderer.drawTextInRect(getContext(), margin, y + 2 * margin, viewWidth / 2 - margin, y + viewHeight / 5 - margin, canvas, 2 * textSize / 3, textPaint,
				labels.getProperty("BEST_FIVE_BUY", ""), Gravity.LEFT);

		textPaint.setTextSize(textSize);
		PriceTextRenderer.drawTextInRect(getContext(), viewWidth / 2 + 2 * margin, y + margin, viewWidth - margin, y + viewHeight / 5 - margin, canvas, 2 * textSize / 3, textPaint,
				labels.getProperty("BEST_FIVE_SELL", ""), Gravity.RIGHT);

		textPaint.setTextSize(textSize);

		// The price row runs from three fifths of the height to 2 margins above the bottom, with
		// one half of the width per side.
		if (stkItem == null) {
			textPaint.setColor(0xffffb600);
			PriceTextRenderer.drawTextInRect(getContext(), margin, viewHeight - 2 * viewHeight / 5, viewWidth / 2 - margin, viewHeight - 2 * margin, canvas, textSize, textPaint, "--", Gravity.CENTER);

		} else {
			if (stkItem.buyPrice5 != null && stkItem.buyPrice5.length != 0) {
				// textPaint is not passed for prices, so its color applies only to the "--"
				// placeholders here.
				PriceTextRenderer.drawItemText(getContext(), stkItem, stkItem.buyPrice5[0], "SIMPLE_PRICE", margin, viewHeight - 2 * viewHeight / 5, viewWidth / 2 - margin, viewHeight - 2 * margin,
						canvas, textSize, Gravity.CENTER, null);

			} else {
				PriceTextRenderer.drawItemText(getContext(), stkItem, null, "SIMPLE_PRICE", margin, viewHeight - 2 * viewHeight / 5, viewWidth / 2 - margin, viewHeight - 2 * margin, canvas, textSize,
						Gravity.CENTER, null);
			}
		}

		textPaint.setTextSize(textSize);

		if (stkItem == null) {
			textPaint.setColor(0xffffb600);
			PriceTextRenderer.drawTextInRect(getContext(), viewWidth / 2 + margin, viewHeight - 2 * viewHeight / 5, viewWidth - margin, viewHeight - 2 * margin, canvas, textSize, textPaint, "--", Gravity.CENTER);

		} else {
			if (stkItem.sellPrice5 != null && stkItem.sellPrice5.length != 0) {
				PriceTextRenderer.drawItemText(getContext(), stkItem, stkItem.sellPrice5[0], "SIMPLE_PRICE", viewWidth / 2 + margin, viewHeight - 2 * viewHeight / 5, viewWidth - margin, viewHeight - 2
						* margin, canvas, textSize, Gravity.CENTER, null);

			} else {
				PriceTextRenderer.drawItemText(getContext(), stkItem, null, "SIMPLE_PRICE", viewWidth / 2 + margin, viewHeight - 2 * viewHeight / 5, viewWidth - margin, viewHeight - 2 * margin, canvas,
						textSize, Gravity.CENTER, null);
			}
		}
	}

	/**
	 * The item is stored first. Any exception while parsing, including a null item or a
	 * non-numeric string, gives a volume of 0, so a null item draws the gray bar.
	 */
	public void setStkItem(STKItem stkItem) {
		this.stkItem = stkItem;

		try {
			insideVolume = new BigDecimal(stkItem.insideVolume);

		} catch (Exception e) {
			insideVolume = new BigDecimal("0");
		}

		try {
			outsideVolume = new BigDecimal(stkItem.outsideVolume);

		} catch (Exception e) {
			outsideVolume = new BigDecimal("0");
		}

		totalVolume = insideVolume.add(outsideVolume);
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}
}
