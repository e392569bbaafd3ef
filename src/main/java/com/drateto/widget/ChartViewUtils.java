package com.drateto.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * Drawing helpers shared by the chart views.
 */
public class ChartViewUtils {

    private static final Paint dashPaint = new Paint();

    /**
     * Draws a dashed line from x1, y1 to x2, y2 in color (dashes of 4 px with gaps of 4 px). A box
     * one pixel high or wide is drawn as a horizontal or vertical line through its first edge.
     */
    public static void drawDashedLine(Canvas canvas, int color, int x1, int y1, int x2, int y2) {
        dashPaint.reset();
        dashPaint.setColor(color);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setStrokeWidth(1);
        dashPaint.setPathEffect(new DashPathEffect(new float[] { 4, 4 }, 0));
        Path path = new Path();
        path.moveTo(x1, y1);
        if (Math.abs(y2 - y1) <= 1) {
            path.lineTo(x2, y1);
        } else if (Math.abs(x2 - x1) <= 1) {
            path.lineTo(x1, y2);
        } else {
            path.lineTo(x2, y2);
        }
        canvas.drawPath(path, dashPaint);
    }

    /**
     * The sort mark of a column header: a triangle up over a triangle down, size px high. order 1
     * lights the up one (ascending), 2 the down one (descending), 0 neither.
     */
    public static View createIndicatorPair(Activity activity, int order, int size) {
        return new SortIndicator(activity, order, size);
    }

    private static class SortIndicator extends View {
        private static final int ON = 0xFFFFFFFF;
        private static final int OFF = 0xFF666666;
        private final int order;
        private final int size;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        SortIndicator(Context context, int order, int size) {
            super(context);
            this.order = order;
            this.size = size;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(resolveSize(size / 2, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float w = getWidth();
            float h = getHeight();
            float gap = h / 10;
            Path up = new Path();
            up.moveTo(w / 2, 0);
            up.lineTo(w, h / 2 - gap);
            up.lineTo(0, h / 2 - gap);
            up.close();
            paint.setColor(order == 1 ? ON : OFF);
            canvas.drawPath(up, paint);
            Path down = new Path();
            down.moveTo(0, h / 2 + gap);
            down.lineTo(w, h / 2 + gap);
            down.lineTo(w / 2, h);
            down.close();
            paint.setColor(order == 2 ? ON : OFF);
            canvas.drawPath(down, paint);
        }
    }
}
