/*
 * Draws a horizontal row of filled circles, each with two eye dots and an arc mouth, sized from
 * stored width and height fields rather than from the view's measured size. init sets the starting
 * values, converting 150 by 48 dp to pixels through DisplayUtil, and creates the three Paints
 * once. configure later overwrites every setting, recomputes the face radius and vertical center
 * the same way, recolors the existing Paints, and asks for a new layout and redraw. onDraw reads
 * only these fields, so circleRadius and centerY stay in step with width and height only when
 * changes go through configure.
 */
package com.drateto.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import com.drateto.variable.utility.DisplayUtil;

public class FaceWidget extends View {

    private int circleCount;
    private boolean arcUp;
    private int fillColor;
    private int strokeColor;
    private int width;
    private int height;
    private boolean reversed;
    /**
     * Pixels taken off each circle's radius; faces are spaced exactly 2 * circleRadius apart, so
     * neighbours show a gap of 2 * inset.
     */
    private int inset;

    private Activity activity;

    private Paint fillPaint;
    private Paint eyePaint;
    private Paint mouthPaint;

    private final int defaultCount = 5;
    private final boolean defaultArcUp = true;
    private final int defaultFillColor = Color.RED;
    private final int defaultStrokeColor = Color.BLACK;
    private final int defaultHeight = 48;
    private final int defaultWidth = 150;
    private final boolean defaultReversed = false;
    private final int defaultInset = 2;

    private int circleRadius;
    private int centerY;

    public FaceWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FaceWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The context must be an Activity because init hands it to DisplayUtil.dpToPx; any other
        // Context makes this cast throw ClassCastException.
        activity = (Activity) context;
        init();
    }

    private void init() {
        circleCount = 5;
        arcUp = true;
        fillColor = Color.RED;
        strokeColor = Color.BLACK;
        width = DisplayUtil.dpToPx(activity, 150);
        height = DisplayUtil.dpToPx(activity, 48);
        // The slot width is always width / 5, whatever circleCount is, and the radius is half of
        // the smaller of that slot and the height, using integer division. With 150 by 48 px, 30
        // is not above 48, so the radius is 15 and centerY is 24.
        if (width / 5 > height)
            circleRadius = height / 2;
        else
            circleRadius = width / 5 / 2;
        centerY = height / 2;
        reversed = false;
        inset = 2;
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(fillColor);

        eyePaint = new Paint();
        eyePaint.setStyle(Paint.Style.FILL);
        eyePaint.setAntiAlias(true);
        eyePaint.setColor(strokeColor);

        mouthPaint = new Paint();
        mouthPaint.setAntiAlias(true);
        mouthPaint.setColor(strokeColor);
        mouthPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Unlike init, this takes width, height and inset as pixels with no dp conversion. For
     * example, width 300 and height 40 give a slot of 60, which is above 40, so the radius is 20.
     */
    public void configure(int count, int fillColor, int strokeColor, int width, int height, int inset, boolean arcUp, boolean reversed) {
        this.circleCount = count;
        this.fillColor = fillColor;
        this.strokeColor = strokeColor;
        this.arcUp = arcUp;
        this.width = width;
        this.height = height;
        if (width / 5 > height)
            circleRadius = height / 2;
        else
            circleRadius = width / 5 / 2;
        centerY = height / 2;
        this.reversed = reversed;
        this.inset = inset;

        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(fillColor);

        eyePaint.setStyle(Paint.Style.FILL);
        eyePaint.setAntiAlias(true);
        eyePaint.setColor(strokeColor);

        mouthPaint.setAntiAlias(true);
        mouthPaint.setColor(strokeColor);
        mouthPaint.setStyle(Paint.Style.STROKE);
        requestLayout();
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Integer division ties the line width to the radius: a radius of 15 gives a 2 px mouth
        // line, and a radius below 6 gives 0, which Android draws as a hairline.
        mouthPaint.setStrokeWidth(circleRadius / 6);
        RectF arcRect = new RectF();
        // Draws a row of faces; when reversed they are laid out from the right edge
        if (reversed) {
            for (int i = 0; i < circleCount; i++) {
                // Counts back from the stored width, not the view's actual width. With width 300
                // and radius 20, the centers fall at x = 280, 240, 200 and so on.
                int x = width - circleRadius - i * circleRadius * 2;
                canvas.drawCircle(x, centerY, circleRadius - inset, fillPaint);

                // Eyes sit a third of the radius to either side of the center and half the radius
                // above it, each with a radius of r / 6.
                canvas.drawCircle(x - circleRadius / 3, centerY - circleRadius/2, circleRadius / 6,eyePaint);
                canvas.drawCircle(x + circleRadius / 3, centerY - circleRadius/2, circleRadius / 6,eyePaint);
                // Canvas angles start at 3 o'clock and run clockwise. A 0 to 180 sweep over a
                // square of side r centered on the face therefore draws the lower half of a
                // circle, a smile.
                if (arcUp) {
                    arcRect.left = x - circleRadius / 2;
                    arcRect.top = centerY - circleRadius / 2;
                    arcRect.right = x + circleRadius / 2;
                    arcRect.bottom = centerY + circleRadius / 2;
                    canvas.drawArc(arcRect, 0, 180, false, mouthPaint);
                } else {
                    // Here the box covers only the lower part of the face, from centerY to centerY
                    // + r - inset, and the 180 to 180 sweep draws the upper half of that oval, a
                    // frown.
                    arcRect.left = x - circleRadius / 2;
                    arcRect.top = centerY;
                    arcRect.right = x + circleRadius / 2;
                    arcRect.bottom = centerY + circleRadius - inset;
                    canvas.drawArc(arcRect, 180, 180, false, mouthPaint);
                }
            }
        } else {
            for (int i = 0; i < circleCount; i++) {
                // Faces run left to right, with face i centered at r + 2ri, so a radius of 15 puts
                // the centers at 15, 45, 75 and so on.
                int x = i * circleRadius * 2 + circleRadius;
                canvas.drawCircle(x, centerY, circleRadius - inset, fillPaint);

                canvas.drawCircle(x - circleRadius / 3, centerY - circleRadius/2, circleRadius / 6,eyePaint);
                canvas.drawCircle(x + circleRadius / 3, centerY - circleRadius/2, circleRadius / 6,eyePaint);

                if (arcUp) {
                    arcRect.left = x - circleRadius / 2;
                    arcRect.top = centerY - circleRadius / 2;
                    arcRect.right = x + circleRadius / 2;
                    arcRect.bottom = centerY + circleRadius / 2;
                    canvas.drawArc(arcRect, 0, 180, false, mouthPaint);
                } else {
                    arcRect.left = x - circleRadius / 2;
                    arcRect.top = centerY;
                    arcRect.right = x + circleRadius / 2;
                    arcRect.bottom = centerY + circleRadius - inset;
                    canvas.drawArc(arcRect, 180, 180, false, mouthPaint);
                }
            }
        }
    }
}
