package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A rating of 0 to 5 shown as five stacked blocks: the rating's number of blocks from the bottom
 * in the rating color, the others gray.
 */
public class VerticalRatingBar extends View {

    private static final int MAX = 5;
    private static final int EMPTY_COLOR = 0xFF3A3A3A;

    private int rating;
    private int color = 0xFFFF4040;
    private final Paint paint = new Paint();

    public VerticalRatingBar(Context context) {
        super(context);
    }

    public VerticalRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRating(int rating, int color) {
        this.rating = Math.max(0, Math.min(MAX, rating));
        this.color = color;
        invalidate();
    }

    public int getRating() {
        return rating;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float blockHeight = (float) getHeight() / MAX;
        float gap = blockHeight / 6;
        for (int i = 0; i < MAX; i++) {
            float bottom = getHeight() - i * blockHeight;
            paint.setColor(i < rating ? color : EMPTY_COLOR);
            canvas.drawRect(0, bottom - blockHeight + gap, getWidth(), bottom, paint);
        }
    }
}
