package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A bar inside the paddings: the part from one fraction of the width to another (0 the left
 * edge, 1 the right) in the first color, the rest in the second.
 */
public class PercentBar extends View {

    private int firstColor = 0xFFFF4040;
    private int secondColor = 0xFF40C040;
    private float from;
    private float to;
    private int paddingLeftRight;
    private int paddingTopBottom;
    private final Paint paint = new Paint();

    public PercentBar(Context context) {
        super(context);
    }

    public PercentBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColors(int firstColor, int secondColor) {
        this.firstColor = firstColor;
        this.secondColor = secondColor;
        invalidate();
    }

    /** The first color runs from from to to, as fractions of the width (0.25, 0.5: the second quarter). */
    public void setRange(float from, float to) {
        this.from = from;
        this.to = to;
        invalidate();
    }

    public void setPaddingLeftRight(int padding) {
        this.paddingLeftRight = padding;
        invalidate();
    }

    public void setPaddingTopBottom(int padding) {
        this.paddingTopBottom = padding;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = paddingLeftRight;
        float right = getWidth() - paddingLeftRight;
        float top = paddingTopBottom;
        float bottom = getHeight() - paddingTopBottom;
        if (right <= left || bottom <= top) {
            return;
        }
        float start = left + (right - left) * Math.max(0f, Math.min(1f, Math.min(from, to)));
        float end = left + (right - left) * Math.max(0f, Math.min(1f, Math.max(from, to)));
        paint.setColor(secondColor);
        canvas.drawRect(left, top, right, bottom, paint);
        paint.setColor(firstColor);
        canvas.drawRect(start, top, end, bottom, paint);
    }
}
