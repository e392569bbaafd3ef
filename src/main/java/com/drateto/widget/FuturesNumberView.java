package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows a futures price written as a fraction. The text comes in the form that
 * PriceFormatUtils.formatFraction makes, "integer@numerator|denominator" (e.g. "12@1|4" for 12 1/4);
 * text without '@' is a plain number. The integer is drawn at full size, the numerator over the
 * denominator beside it at a smaller size.
 */
public class FuturesNumberView extends View {

    private String integerPart = "";
    private String numerator = "";
    private String denominator = "";
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint smallPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FuturesNumberView(Context context) {
        this(context, null);
    }

    public FuturesNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().scaledDensity;
        paint.setTextSize(16 * density);
        paint.setColor(Color.WHITE);
        smallPaint.setTextSize(11 * density);
        smallPaint.setColor(Color.WHITE);
    }

    public void setText(String text) {
        integerPart = "";
        numerator = "";
        denominator = "";
        if (text != null) {
            int at = text.indexOf('@');
            int bar = text.indexOf('|');
            if (at >= 0 && bar > at) {
                integerPart = text.substring(0, at);
                numerator = text.substring(at + 1, bar);
                denominator = text.substring(bar + 1);
            } else {
                integerPart = text;
            }
        }
        requestLayout();
        invalidate();
    }

    public String getIntegerString() {
        return integerPart;
    }

    /** The numerator, empty when the price has no fraction. */
    public String getNumeratorString() {
        return numerator;
    }

    public String getDenominatorString() {
        return denominator;
    }

    public void setTextColor(int color) {
        paint.setColor(color);
        smallPaint.setColor(color);
        invalidate();
    }

    private float fractionWidth() {
        if (numerator.length() == 0) {
            return 0;
        }
        return Math.max(smallPaint.measureText(numerator), smallPaint.measureText(denominator)) + smallPaint.getTextSize() / 4;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = (int) Math.ceil(paint.measureText(integerPart) + fractionWidth()) + getPaddingLeft() + getPaddingRight();
        float textHeight = Math.max(paint.getFontSpacing(), numerator.length() == 0 ? 0 : smallPaint.getFontSpacing() * 2);
        int h = (int) Math.ceil(textHeight) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float x = getPaddingLeft();
        float centerY = getHeight() / 2f;
        Paint.FontMetrics fm = paint.getFontMetrics();
        canvas.drawText(integerPart, x, centerY - (fm.ascent + fm.descent) / 2, paint);
        if (numerator.length() == 0) {
            return;
        }
        x += paint.measureText(integerPart) + smallPaint.getTextSize() / 4;
        float width = Math.max(smallPaint.measureText(numerator), smallPaint.measureText(denominator));
        Paint.FontMetrics sfm = smallPaint.getFontMetrics();
        canvas.drawText(numerator, x + (width - smallPaint.measureText(numerator)) / 2, centerY - sfm.descent - 1, smallPaint);
        canvas.drawLine(x, centerY, x + width, centerY, smallPaint);
        canvas.drawText(denominator, x + (width - smallPaint.measureText(denominator)) / 2, centerY - sfm.ascent + 1, smallPaint);
    }
}
