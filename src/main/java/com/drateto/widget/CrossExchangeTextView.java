/*
 * Draws one row of up to productCount text values in equal columns, with optional highlights of
 * the whole row, one chosen column and the column under a touch, all read from an ItemState at
 * draw time. init sets defaults from the screen width and dp constants, casting the context to
 * Activity as the dp setters also do. Every dimension setter but setColumnWidth takes dp and
 * converts to pixels; none of them invalidates, so changes show on the next draw.
 */
package com.drateto.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import app.dialog.PriceTextRenderer;
import app.expandable.ItemState;
import com.drateto.variable.utility.DisplayUtil;

public class CrossExchangeTextView extends View {
	private final String TAG = "CrossExchangeTextView";
	private final boolean debugEnabled = false;

	private final int DEFAULT_HEIGHT = 48;
	private final int DEFAULT_FONT_SIZE = 18;

    private int columnWidth;
    private int columnHeight;
    private int fontSize;
    private int leftPadding;
    private int rightPadding;
    private ItemState productRow;
    private int productCount;
    private String[] contentValues;
    private int gravity;

    private Context context;
    private Paint paint;

    public CrossExchangeTextView(Context context, AttributeSet attrs) {
    	super(context, attrs);

    	init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
   		// Four columns across the screen width by default; setColumnWidth takes pixels directly.
   		columnWidth = (int) (DisplayUtil.getScreenWidth((Activity)context) / 4.0F);
		columnHeight = DisplayUtil.dpToPx((Activity)context, DEFAULT_HEIGHT);
		fontSize = DisplayUtil.dpToPx((Activity)context, DEFAULT_FONT_SIZE);
		leftPadding = DisplayUtil.dpToPx((Activity)context, 5);
		rightPadding = DisplayUtil.dpToPx((Activity)context, 5);
		gravity = Gravity.RIGHT;
        paint = new Paint();

		productCount = 0;

		this.context = context;
	}

    //=== getter and setter
	public int getColumnHeight() {
		return columnHeight;
	}

	public int getColumnWidth() {
		return columnWidth;
	}

	public int getFontSize() {
		return fontSize;
	}

	public int getGravity() {
		return gravity;
	}

	public int getLeftPadding() {
		return leftPadding;
	}

	public int getRightPadding() {
		return rightPadding;
	}

	public void setColumnHeight(int height) {
		columnHeight = DisplayUtil.dpToPx((Activity)context, height);
	}

	public void setColumnWidth(int width) {
		columnWidth = width;
	}

	public void setContentValues(String[] values) {
		contentValues = values;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = DisplayUtil.dpToPx((Activity)context, fontSize);
	}

	public void setGravity(int gravity) {
		this.gravity = gravity;
	}

	public void setLeftPadding(int leftPadding) {
		this.leftPadding = DisplayUtil.dpToPx((Activity)context, leftPadding);
	}

	public void setProductCount(int count) {
		productCount = count;
	}

	public void setProductRow(ItemState productRow) {
		this.productRow = productRow;
	}

	public void setRightPadding(int rightPadding) {
		this.rightPadding = DisplayUtil.dpToPx((Activity)context, rightPadding);
	}

    /**
     * Needs setProductRow before the first draw and contentValues with at least productCount
     * entries.
     */
    @Override
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);

		paint.setAntiAlias(true);

		if (productRow.rowSelected) {
			paint.setColor(productRow.backgroundColor);
			canvas.drawRect(0, 0, getWidth(), columnHeight, paint);
		}

		if (productRow.columnSelected && productRow.selectedColumn != -1) {
			paint.setColor(productRow.foregroundColor);
			canvas.drawRect(columnWidth * productRow.selectedColumn, 0, columnWidth * (productRow.selectedColumn + 1), columnHeight, paint);
		}

		// The touched column is floor(touchX / columnWidth); columnWidth 100 and touchX 250 give
		// column 2, filled from 200 to 300.
		if (productRow.cellSelected) {
			paint.setColor(productRow.foregroundColor);
			canvas.drawRect((int) (columnWidth * Math.floor(productRow.touchX / columnWidth)), 0, (int) (columnWidth * (Math.floor(productRow.touchX / columnWidth) + 1)), columnHeight, paint);
		}

		for(int i = 0; i < productCount; i++) {
			// A value of exactly "1.00" is drawn gray, others in the row's second foreground
			// colour.
			if (contentValues[i].equals("1.00")) {
				paint.setColor(Color.GRAY);
			}
			else {
				paint.setColor(productRow.secondForegroundColor);
			}

			String drawText = "";
			// Longer values are cut to their first six characters, so "1.234567" shows as
			// "1.2345"; six-character values pass unchanged.
			if (contentValues[i].length() > 5) {
				drawText = contentValues[i].substring(0, 6);
			}
			else {
				drawText = contentValues[i];
			}
			// Each value is fitted into its own column, inset by the left and right padding and
			// aligned by gravity.
			PriceTextRenderer.drawTextInRect(context, columnWidth * i + leftPadding, 0, columnWidth * (i + 1) - rightPadding, columnHeight, canvas, fontSize, paint, drawText, gravity);
		}
    }
}
