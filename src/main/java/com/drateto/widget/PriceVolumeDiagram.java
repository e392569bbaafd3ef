package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import app.expandable.DiagramPoint;

/**
 * The five-day price and volume diagram: the prices of the last five trading days as one line
 * around the reference (previous) close, with the day's high and low labels on the left, the dates
 * under the days and the volume bars in a panel below.
 */
public class PriceVolumeDiagram extends DiagramBase {

    private static final int DAYS = 5;
    /** Five-minute steps in a trading day when the session times are not known (09:00 to 13:30). */
    private static final int DEFAULT_DAY_STEPS = 54;

    private String highLabel;
    private String lowLabel;
    private String volumeLabel;
    private String[] days;
    private int daySteps = DEFAULT_DAY_STEPS;

    public PriceVolumeDiagram(Context context) {
        super(context);
    }

    /** The reference close, the top and bottom prices of the scale and the largest volume. */
    public void setPriceLabels(String close, String high, String low, String maxVolume) {
        this.referencePrice = close;
        this.highLabel = high;
        this.lowLabel = low;
        this.volumeLabel = maxVolume;
    }

    /**
     * The day's session as the quote gives it (tt5): times of 4 digits, HHMM, the first the
     * opening and the last the closing one, e.g. "0900,1330". null keeps the default day.
     */
    public void setRangeTime(String rangeTime) {
        daySteps = DEFAULT_DAY_STEPS;
        if (rangeTime == null) {
            return;
        }
        String[] times = rangeTime.split(",");
        try {
            String open = times[0].trim();
            String close = times[times.length - 1].trim();
            if (times.length == 1 && open.length() >= 8) {
                close = open.substring(4, 8);
            }
            int minutes = (Integer.parseInt(close.substring(0, 2)) * 60 + Integer.parseInt(close.substring(2, 4)))
                    - (Integer.parseInt(open.substring(0, 2)) * 60 + Integer.parseInt(open.substring(2, 4)));
            if (minutes > 0) {
                daySteps = minutes / 5;
            }
        } catch (RuntimeException e) {
            daySteps = DEFAULT_DAY_STEPS;
        }
    }

    /** The five trading dates (td5), comma separated, oldest first. */
    public void setRecentFiveDay(String recentFiveDay) {
        days = recentFiveDay == null ? null : recentFiveDay.split(",");
    }

    @Override
    protected void prepareFrame() {
        textPaint.setTextSize(textSize);
        String widest = highLabel != null ? highLabel : "0000.00";
        float labelWidth = textPaint.measureText(widest) + gap * 2;
        float labelHeight = textPaint.getFontSpacing();
        float left = getPaddingLeft() + labelWidth;
        float right = viewWidth - getPaddingRight() - margin;
        float top = getPaddingTop() + margin;
        float volumeTop = viewHeight * 0.75f;
        float plotBottom = volumeTop - labelHeight - gap;
        plotBounds.x1 = plotBounds.x4 = left;
        plotBounds.x2 = plotBounds.x3 = right;
        plotBounds.y1 = plotBounds.y2 = top;
        plotBounds.y3 = plotBounds.y4 = plotBottom;
        volumeBounds.x1 = volumeBounds.x4 = left;
        volumeBounds.x2 = volumeBounds.x3 = right;
        volumeBounds.y1 = volumeBounds.y2 = volumeTop;
        volumeBounds.y3 = volumeBounds.y4 = viewHeight - getPaddingBottom() - margin;
    }

    @Override
    protected void prepareScale() {
        if (title == null && item != null) {
            title = item.name;
        }
    }

    @Override
    protected void drawGrid(Canvas canvas) {
        paint.reset();
        paint.setColor(strokeColor);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(plotBounds.x1, plotBounds.y1, plotBounds.x2, plotBounds.y4, paint);
        canvas.drawRect(volumeBounds.x1, volumeBounds.y1, volumeBounds.x2, volumeBounds.y4, paint);
        float midY = (plotBounds.y1 + plotBounds.y4) / 2;
        canvas.drawLine(plotBounds.x1, midY, plotBounds.x2, midY, paint);
        float dayWidth = (plotBounds.x2 - plotBounds.x1) / DAYS;
        textPaint.setColor(Color.LTGRAY);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (int d = 0; d < DAYS; d++) {
            float x = plotBounds.x1 + dayWidth * d;
            if (d > 0) {
                canvas.drawLine(x, plotBounds.y1, x, volumeBounds.y4, paint);
            }
            if (days != null && d < days.length) {
                String day = days[d].trim();
                // Dates come as yyyyMMdd; the axis shows MM/dd.
                if (day.length() == 8) {
                    day = day.substring(4, 6) + "/" + day.substring(6, 8);
                }
                canvas.drawText(day, x + dayWidth / 2, plotBounds.y4 + textPaint.getFontSpacing(), textPaint);
            }
        }
        textPaint.setTextAlign(Paint.Align.RIGHT);
        float labelX = plotBounds.x1 - gap;
        if (highLabel != null) {
            textPaint.setColor(Color.RED);
            canvas.drawText(highLabel, labelX, plotBounds.y1 + textPaint.getTextSize(), textPaint);
        }
        if (referencePrice != null) {
            textPaint.setColor(Color.YELLOW);
            canvas.drawText(referencePrice, labelX, midY + textPaint.getTextSize() / 2, textPaint);
        }
        if (lowLabel != null) {
            textPaint.setColor(Color.GREEN);
            canvas.drawText(lowLabel, labelX, plotBounds.y4, textPaint);
        }
        if (volumeLabel != null) {
            textPaint.setColor(Color.LTGRAY);
            canvas.drawText(volumeLabel, labelX, volumeBounds.y1 + textPaint.getTextSize(), textPaint);
        }
    }

    @Override
    protected void drawMain(Canvas canvas, boolean isPreview) {
        drawLineSeries(canvas, plotBounds.x1, plotBounds.x2, plotBounds.y1, plotBounds.y4, DAYS * daySteps,
                diagramData, isPreview, false);
    }

    @Override
    protected void drawVolume(Canvas canvas, boolean preview) {
        paint.reset();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFF4A6A8A);
        float width = volumeBounds.x2 - volumeBounds.x1;
        float height = volumeBounds.y4 - volumeBounds.y1;
        int steps = DAYS * daySteps;
        float barWidth = Math.max(1f, width / steps);
        for (DiagramPoint point : diagramData) {
            float x = volumeBounds.x1 + (float) point.timeIndex / steps * width;
            float top = volumeBounds.y4 - point.volumeRatio * height;
            canvas.drawRect(x, top, x + barWidth, volumeBounds.y4, paint);
        }
    }
}
