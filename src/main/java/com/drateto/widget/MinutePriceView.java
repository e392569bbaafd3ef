package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.drateto.variable.object.QuoteSnapshot;
import com.drateto.variable.object.STKItem;

import java.util.ArrayList;

/**
 * The volume at each price of the day: one bar per price level (highest price on top), as long as
 * its share of the largest volume. Three lines mark the pressure (the level with the most volume
 * above the current price), the current price and the support (the most volume below it).
 */
public class MinutePriceView extends View {

    private static final int BAR_COLOR = 0xFF4A6A8A;
    private static final int PRESSURE_COLOR = 0xFFFF4040;
    private static final int CURRENT_COLOR = 0xFFFFFF00;
    private static final int SUPPORT_COLOR = 0xFF40C040;

    private STKItem stkItem;
    private ArrayList<QuoteSnapshot> levels = new ArrayList<>();
    private final int[] linePositions = { -1, -1, -1 };
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MinutePriceView(Context context) {
        super(context);
    }

    public MinutePriceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** levels: the price levels from the highest price down. */
    public void setData(STKItem stkItem, ArrayList<QuoteSnapshot> levels) {
        this.stkItem = stkItem;
        this.levels = levels == null ? new ArrayList<QuoteSnapshot>() : levels;
        findLines();
        invalidate();
    }

    /**
     * Indexes into the levels of the pressure, current-price and support lines; -1 where there is
     * none.
     */
    public int[] getAllLinePositions() {
        return linePositions.clone();
    }

    private void findLines() {
        linePositions[0] = linePositions[1] = linePositions[2] = -1;
        if (levels.isEmpty()) {
            return;
        }
        double current = Double.NaN;
        if (stkItem != null && stkItem.deal != null) {
            try {
                current = Double.parseDouble(stkItem.deal);
            } catch (NumberFormatException ignored) {
            }
        }
        // The current level is the one at the deal price; without a deal price there is none, and
        // the whole table counts as below it.
        int split = 0;
        for (int i = 0; i < levels.size(); i++) {
            if (!Double.isNaN(current) && levels.get(i).price == current) {
                linePositions[1] = i;
            }
            if (!Double.isNaN(current) && levels.get(i).price > current) {
                split = i + 1;
            }
        }
        long best = -1;
        for (int i = 0; i < split; i++) {
            if (levels.get(i).volume > best) {
                best = levels.get(i).volume;
                linePositions[0] = i;
            }
        }
        best = -1;
        int from = linePositions[1] >= 0 ? linePositions[1] + 1 : split;
        for (int i = from; i < levels.size(); i++) {
            if (levels.get(i).volume > best) {
                best = levels.get(i).volume;
                linePositions[2] = i;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = levels.size();
        if (count == 0) {
            return;
        }
        long max = 1;
        for (QuoteSnapshot level : levels) {
            max = Math.max(max, level.volume);
        }
        float rowHeight = (float) getHeight() / count;
        float width = getWidth();
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < count; i++) {
            float top = i * rowHeight;
            float length = width * levels.get(i).volume / max;
            paint.setColor(BAR_COLOR);
            canvas.drawRect(width - length, top + rowHeight * 0.15f, width, top + rowHeight * 0.85f, paint);
        }
        paint.setStrokeWidth(2);
        int[] colors = { PRESSURE_COLOR, CURRENT_COLOR, SUPPORT_COLOR };
        for (int k = 0; k < 3; k++) {
            if (linePositions[k] >= 0) {
                float y = linePositions[k] * rowHeight + rowHeight / 2;
                paint.setColor(colors[k]);
                canvas.drawLine(0, y, width, y, paint);
            }
        }
    }
}
