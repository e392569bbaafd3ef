/*
 * Draws a row of ready-made strings, one per cell, using the inherited layout and paint instead of
 * the parent's key mapping and charts.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import app.dialog.PriceTextRenderer;

import java.util.ArrayList;

public class FinanceTextView_V3 extends FinanceTextView_V2 {

    private ArrayList<String> columns;

    public FinanceTextView_V3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas c) {
        String text;

        // setColumn must run before the first draw; the text keeps whatever colour the inherited
        // paint holds, which is white from init.
        int len = columns.size();

        for (int col = 0; col < len; col++) {
            text = columns.get(col);

            PriceTextRenderer.drawTextInRect(getContext(), columnWidth * col + leftPadding, 0, columnWidth * (col + 1) - rightPadding,
                    columnHeight, c, fontSize, paint, text, gravity);
        }

    }

    /**
     * Unchecked cast: elements that are not Strings fail only when onDraw reads them.
     */
    public void setColumn(Object list) {
        this.columns = (ArrayList<String>) list;
    }

    ArrayList dataList;

    public void setData(ArrayList dl) {
        this.dataList = dl;
    }
}
