package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.drateto.variable.object.STKItem;

import app.dialog.PriceTextRenderer;

/**
 * One side (calls or puts) of a row of the option T quote table: the item's value for each column
 * key, side by side. Columns whose value just changed flash: a highlight under them fades out over
 * the total animation time, by the time the page reports for this row (its tag) in the update
 * bundle.
 */
public class OptionTFrameRowView extends View {

    private static final int FLASH_COLOR = 0xFF4A6A8A;

    private STKItem stkItem;
    private String[] columnKey = new String[0];
    private String[] callCodes;
    private int columnWidth;
    private int columnHeight;
    private int fontSize = 16;
    private int paddingX;
    private int paddingY;
    private int gravity = Gravity.RIGHT;
    private int totalAnimationTime = 1500;
    private Bundle updateColumnKey;
    private Bundle updateTime;
    private final Paint flashPaint = new Paint();

    public OptionTFrameRowView(Context context) {
        super(context);
    }

    public OptionTFrameRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStkItem(STKItem stkItem) {
        this.stkItem = stkItem;
    }

    public STKItem getStkItem() {
        return stkItem;
    }

    public void setColumnKey(String[] columnKey) {
        this.columnKey = columnKey == null ? new String[0] : columnKey;
        requestLayout();
    }

    /** The strike codes of the table, in row order. */
    public void setCallCodes(String[] callCodes) {
        this.callCodes = callCodes;
    }

    public String[] getCallCodes() {
        return callCodes;
    }

    public void setColumnWidth(int columnWidth) {
        this.columnWidth = columnWidth;
        requestLayout();
    }

    public void setColumnHeight(int columnHeight) {
        this.columnHeight = columnHeight;
        requestLayout();
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void setPaddingXY(int paddingX, int paddingY) {
        this.paddingX = paddingX;
        this.paddingY = paddingY;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setTotalAnimationTime(int totalAnimationTime) {
        this.totalAnimationTime = totalAnimationTime;
    }

    /** The column keys whose values changed in the last update (the bundle's keys). */
    public void setUpdateColumnKey(Bundle updateColumnKey) {
        this.updateColumnKey = updateColumnKey;
    }

    /** The time (ms) since the update, filed under this row's tag. */
    public void setUpdateTime(Bundle updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = columnWidth > 0 ? columnWidth * columnKey.length : MeasureSpec.getSize(widthMeasureSpec);
        int h = columnHeight > 0 ? columnHeight : MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (stkItem == null || columnKey.length == 0) {
            return;
        }
        int width = columnWidth > 0 ? columnWidth : getWidth() / columnKey.length;
        int height = columnHeight > 0 ? columnHeight : getHeight();
        int elapsed = -1;
        if (updateTime != null && getTag() != null) {
            elapsed = updateTime.getInt(getTag().toString(), -1);
        }
        for (int k = 0; k < columnKey.length; k++) {
            if (elapsed >= 0 && elapsed < totalAnimationTime && updateColumnKey != null
                    && updateColumnKey.containsKey(columnKey[k])) {
                int alpha = 255 - 255 * elapsed / Math.max(1, totalAnimationTime);
                flashPaint.setColor(FLASH_COLOR);
                flashPaint.setAlpha(alpha);
                canvas.drawRect(width * k, 0, width * (k + 1), height, flashPaint);
            }
            PriceTextRenderer.drawItemText(getContext(), stkItem, null, columnKey[k],
                    width * k + paddingX, paddingY, width * (k + 1) - paddingX, height - paddingY, canvas,
                    fontSize, gravity, null);
        }
    }
}
