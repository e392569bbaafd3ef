package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The row of tabs inside a SlidingTabLayout: a thin line along the bottom, dividers between the
 * tabs, and an indicator under the selected tab that slides with the pager's offset. Colors come
 * from a TabColorizer (per position), or cycle through the colors given.
 */
public class SlidingTabStrip extends LinearLayout {

    private static final int BOTTOM_BORDER_DIP = 1;
    private static final int INDICATOR_DIP = 3;
    private static final int DIVIDER_DIP = 1;
    private static final float DIVIDER_HEIGHT = 0.5f;

    private final int bottomBorderHeight;
    private final int indicatorHeight;
    private final Paint bottomBorderPaint = new Paint();
    private final Paint indicatorPaint = new Paint();
    private final Paint dividerPaint = new Paint();

    private int selectedPosition;
    private float selectionOffset;
    private SlidingTabLayout.TabColorizer customColorizer;
    private final SimpleColorizer defaultColorizer = new SimpleColorizer();

    public SlidingTabStrip(Context context) {
        this(context, null);
    }

    public SlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;
        bottomBorderHeight = (int) (BOTTOM_BORDER_DIP * density);
        indicatorHeight = (int) (INDICATOR_DIP * density);
        bottomBorderPaint.setColor(0x26FFFFFF);
        dividerPaint.setStrokeWidth((int) (DIVIDER_DIP * density));
        defaultColorizer.setIndicatorColors(0xFF33B5E5);
        defaultColorizer.setDividerColors(0x20FFFFFF);
    }

    void setCustomColorizer(SlidingTabLayout.TabColorizer colorizer) {
        this.customColorizer = colorizer;
        invalidate();
    }

    void setIndicatorColors(int... colors) {
        customColorizer = null;
        defaultColorizer.setIndicatorColors(colors);
        invalidate();
    }

    void setDividerColors(int... colors) {
        customColorizer = null;
        defaultColorizer.setDividerColors(colors);
        invalidate();
    }

    /** The pager is at position, offset (0 to 1) of the way to the next page. */
    void setSelectedPosition(int position, float offset) {
        this.selectedPosition = position;
        this.selectionOffset = offset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int height = getHeight();
        int childCount = getChildCount();
        int dividerHeightPx = (int) (Math.min(Math.max(0f, DIVIDER_HEIGHT), 1f) * height);
        SlidingTabLayout.TabColorizer colorizer = customColorizer != null ? customColorizer : defaultColorizer;

        if (childCount > 0 && selectedPosition < childCount) {
            View selected = getChildAt(selectedPosition);
            int left = selected.getLeft();
            int right = selected.getRight();
            int color = colorizer.getIndicatorColor(selectedPosition);
            if (selectionOffset > 0f && selectedPosition < childCount - 1) {
                int nextColor = colorizer.getIndicatorColor(selectedPosition + 1);
                if (color != nextColor) {
                    color = blendColors(nextColor, color, selectionOffset);
                }
                View next = getChildAt(selectedPosition + 1);
                left = (int) (selectionOffset * next.getLeft() + (1f - selectionOffset) * left);
                right = (int) (selectionOffset * next.getRight() + (1f - selectionOffset) * right);
            }
            indicatorPaint.setColor(color);
            canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
        }

        canvas.drawRect(0, height - bottomBorderHeight, getWidth(), height, bottomBorderPaint);

        int separatorTop = (height - dividerHeightPx) / 2;
        for (int i = 0; i < childCount - 1; i++) {
            View child = getChildAt(i);
            dividerPaint.setColor(colorizer.getDividerColor(i));
            canvas.drawLine(child.getRight(), separatorTop, child.getRight(), separatorTop + dividerHeightPx, dividerPaint);
        }
    }

    /** color1 weighted by ratio, color2 by the rest. */
    private static int blendColors(int color1, int color2, float ratio) {
        float inverse = 1f - ratio;
        float r = Color.red(color1) * ratio + Color.red(color2) * inverse;
        float g = Color.green(color1) * ratio + Color.green(color2) * inverse;
        float b = Color.blue(color1) * ratio + Color.blue(color2) * inverse;
        return Color.rgb((int) r, (int) g, (int) b);
    }

    private static class SimpleColorizer implements SlidingTabLayout.TabColorizer {
        private int[] indicatorColors = new int[0];
        private int[] dividerColors = new int[0];

        @Override
        public int getIndicatorColor(int position) {
            return indicatorColors.length == 0 ? Color.TRANSPARENT : indicatorColors[position % indicatorColors.length];
        }

        @Override
        public int getDividerColor(int position) {
            return dividerColors.length == 0 ? Color.TRANSPARENT : dividerColors[position % dividerColors.length];
        }

        void setIndicatorColors(int... colors) {
            indicatorColors = colors;
        }

        void setDividerColors(int... colors) {
            dividerColors = colors;
        }
    }
}
