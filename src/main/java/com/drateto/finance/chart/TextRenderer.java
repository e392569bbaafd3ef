/*
 * Draws strings and formatted numbers on a Canvas inside padded boxes anchored to a point, shifted
 * into optional bounds and skipped when they overlap any safe-area rectangle. Every drawing entry
 * point ends in drawTextAligned. Static state shared by all callers, set together by setItem,
 * chooses plain or DecimalFormat numbers and which renderer paints the text. readIntLe is a
 * standalone little-endian byte reader.
 */
package com.drateto.finance.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.drateto.variable.object.STKItem;

import java.text.DecimalFormat;
import java.util.Properties;

import app.messages.MessageProperties;
import app.dialog.PriceTextRenderer;

public class TextRenderer {
	/**
	 * Default box width handed on by drawFormattedTextDefault; -1 leaves the width to the measured
	 * text.
	 */
	public static int maxWidth = -1;
	protected static Properties settings;
	/**
	 * When true, numbers are printed with String.valueOf instead of a DecimalFormat, and
	 * drawTextAligned sends calls with centerText set to the price renderer.
	 */
	public static boolean plainNumbers = false;
	static {
		settings = MessageProperties.getMessages();
	}

	/**
	 * Selects PriceTextRenderer when true or plain Canvas.drawText when false in drawTextAligned;
	 * setItem sets it to true.
	 */
	static boolean ready = true;

	public static STKItem mCurStkItem = null;

	/**
	 * 以 little-endian 讀取 4 個位元組為 int。<br>
	 * 超出陣列範圍時回傳 1，-13 轉為 13。
	 * 
	 * @param buffer
	 * @param offset
	 * @return 讀出的整數
	 */
	public static int readIntLe(byte[] buffer, int offset) {
		// Bytes are added at shifts 0, 8, 16 and 24; e.g. bytes 0x01, 0x02, 0x00, 0x00 give 1 +
		// 512 = 513, and a top byte of 0x80 or more makes the sum negative.
		int ch1 = 0;
		try {
			for (int i = 0; i < 4; i++) {
				int shift = 8 * i;
				ch1 += ((buffer[offset + i] & 0xff) << shift);
			}
		} catch (ArrayIndexOutOfBoundsException ex) {
			return 1;
		}
		if (ch1 == -13)
			return 13;
		return ch1;
	}

	public static Rect drawFormattedText(Canvas c, Paint mPaint, int padding,
			int textColor, int backColor, double num, int origin, float x0,
			int vAlign, float y0, Rect bounds, Rect[] safeArea, int maxWidth,
			boolean cure, DecimalFormat df) {
		Rect rect;
		// With plainNumbers, 12.5 becomes the text "12.5" and df is not used; otherwise df must be
		// non-null.
		if (plainNumbers) {
			final String value = String.valueOf(num);
			rect = drawTextAligned(c, mPaint, padding, textColor, backColor,
					value, origin, x0, vAlign, y0, bounds, safeArea, -1, cure);
		} else {
			rect = drawTextAligned(c, mPaint, padding, textColor, backColor,
					df.format(num), origin, x0, vAlign, y0, bounds, safeArea, -1,
					cure);
		}
		return rect;
	}

	public static Rect drawFormattedTextDefault(Canvas c, Paint mPaint,
			int padding, int textColor, int backColor, double num, int origin,
			float x0, int vAlign, float y0, Rect bounds, Rect[] safeArea,
			DecimalFormat df) {
		// Passes true for the flag drawTextAligned reads as centerText, so in plain-number mode
		// these values go through the price renderer.
		return drawFormattedText(c, mPaint, padding, textColor, backColor, num,
				origin, x0, vAlign, y0, bounds, safeArea, maxWidth, true, df);
	}

	public static Rect drawText(Canvas c, Paint mPaint, int padding,
			int textColor, int backColor, String text, int origin, float x0,
			int vAlign, float y0) {
		return drawTextInBounds(c, mPaint, padding, textColor, backColor, text,
				origin, x0, vAlign, y0, null, null);
	}

	public static Rect drawTextInBounds(Canvas c, Paint mPaint, int padding,
			int textColor, int backColor, String text, int origin, float x0,
			int vAlign, float y0, Rect bounds, Rect[] safeArea) {
		return drawTextAligned(c, mPaint, padding, textColor, backColor, text,
				origin, x0, vAlign, y0, bounds, safeArea, -1, false);
	}

	/**
	 * 繪出文字<br>
	 * 
	 * @param c
	 * @param mPaint
	 * @param padding
	 * @param textColor
	 * @param backColor
	 *            alpha 不為 0 時另畫背景
	 * @param text
	 * @param origin
	 *            1: x0 為左緣, 2: x0 為右緣, 其他: x0 為中心
	 * @param x0
	 * @param vAlign
	 *            1: y0 為上緣, 2: y0 為下緣, 其他: y0 為中心
	 * @param y0
	 * @param bounds
	 *            限制文字框的範圍
	 * @param safeArea
	 *            文字框與其中任一 Rect 相交時不繪出
	 * @param maxWidth
	 *            大於 -1 時作為文字框寬度
	 * @param centerText
	 *            plainNumbers 為 true 時以價格格式繪出
	 * @return 文字框；與 safeArea 相交時為 null
	 */
	public static Rect drawTextAligned(Canvas c, Paint mPaint, int padding,
			int textColor, int backColor, String text, int origin, float x0,
			int vAlign, float y0, Rect bounds, Rect[] safeArea, int maxWidth,
			boolean centerText) {
		mPaint.setAntiAlias(true);
		final Rect boxRect = new Rect();
		// getTextBounds measures relative to the baseline, so the box usually starts with a
		// negative top; only its size matters before offsetTo moves it.
		mPaint.getTextBounds(text, 0, text.length(), boxRect);
		if (maxWidth > -1) {
			boxRect.right = boxRect.left + maxWidth;
		}
		boxRect.bottom += padding * 2;
		final int dw = boxRect.width();
		final int dh = boxRect.height();

		int left;
		// With dw 40 and x0 100: origin 1 gives left 100, origin 2 gives 60, any other value gives
		// 80.
		if (origin == 1)
			left = (int) x0;
		else if (origin == 2)
			left = (int) x0 - dw;
		else
			left = (int) x0 - dw / 2;

		int top;
		if (vAlign == 1)
			top = (int) y0;
		else if (vAlign == 2)
			top = (int) y0 - dh;
		else
			top = (int) y0 - dh / 2;

		boxRect.offsetTo(left, top);

		if (boxRect.top < 0)
			boxRect.offsetTo(boxRect.left, 0);

		if (bounds != null && boxRect.bottom > bounds.height())
			boxRect.offsetTo(boxRect.left, bounds.height()
					- boxRect.height());

		/* 合併計算dx、dy，一次調整 */
		if (bounds != null) {
			// The left and top checks run after the right and bottom ones, so when the box is
			// larger than bounds its left and top edges are the ones aligned.
			int dx = 0, dy = 0;
			if (bounds.right < boxRect.right)
				dx = bounds.right - boxRect.right;
			if (bounds.left > boxRect.left)
				dx = bounds.left - boxRect.left;
			if (bounds.bottom < boxRect.bottom)
				dy = bounds.bottom - boxRect.bottom;
			if (bounds.top > boxRect.top)
				dy = bounds.top - boxRect.top;
			boxRect.offset(dx, dy);
		}

		// Rect.intersect shrinks boxRect on a hit, but any hit returns null, so the shrunken rect
		// is never drawn; null entries are skipped.
		boolean cu = false;
		if (safeArea != null) {
			for (int pi = 0; pi < safeArea.length; pi++) {
				final Rect target = safeArea[pi];
				if (target != null)
					cu |= boxRect.intersect(target);
			}
			if (cu)
				return null;
		}
		/* backColor 的 alpha 不為 0 時才畫背景 */
		if ((0xff000000 & backColor) != 0x00000000) {
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(backColor);
			c.drawRect(boxRect, mPaint);
		}

		mPaint.setColor(textColor);
		if (ready) {
			if (plainNumbers && centerText) {
				PriceTextRenderer.drawPrice(c, text, mCurStkItem, boxRect.left
						+ padding, boxRect.top + padding, boxRect.width()
						- (padding * 2), boxRect.height() - (padding * 2),
						mPaint.getTextSize(), mPaint, 5);

			} else {
				PriceTextRenderer.drawTextInRect(null, boxRect.left + padding,
						boxRect.top + padding, boxRect.right - padding,
						boxRect.bottom - padding, c, mPaint.getTextSize(),
						mPaint, text, 5);

			}
		} else {
			c.drawText(text, boxRect.left + padding, boxRect.bottom - padding,
					mPaint);
		}

		return boxRect;
	}

	/**
	 * Sets the shared item and number mode for the following draw calls and turns the
	 * PriceTextRenderer path on; returns the plain argument unchanged.
	 */
	public static boolean setItem(boolean plain, STKItem item) {
		mCurStkItem = item;
		plainNumbers = plain;
		ready = true;

		return plain;
	}

}
