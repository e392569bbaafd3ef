/*
 * Draws chart parts onto an Android Canvas: signed, directional, range and centered bars, line
 * series, tick marks, a cursor line, dashed grids, and right-side axis labels. Every data method
 * takes its visible window from SelectionState, with startPos as the first visible index and step
 * as pixels per bar. It takes its vertical bounds from PricePoint, with xValue as the top and
 * yValue as the bottom, and maps index i to x = (i - startPos) * step. The grid, line-series, tick
 * and cursor methods share the static mainPaint, so its state carries from one call to the next.
 * Axis-label methods shrink each label with fitTextSize before handing it to TextRenderer, then
 * widen the first bounding rectangle to cover the middle labels.
 */
package com.drateto.finance.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;

import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.PriceFormatUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Static drawing helpers for chart bars, lines, grids and axis labels.
 */
public abstract class ChartRenderer<T> {

    /**
     * drawGrid, the line-series methods and drawHorizontalTicks read strokeWidth when they draw,
     * and only drawCursorLine reads highlightStrokeWidth; as public statics, a change applies to
     * every later call.
     */
    public static float strokeWidth = 2.0f, highlightStrokeWidth = 2.0f;
    /**
     * drawGrid and drawFixedGrid reset this Paint before and after use, while the line, tick and
     * cursor methods only set color and stroke width and inherit any other state it holds.
     */
    private static Paint mainPaint = new Paint();

    /**
     * Draw Y-axis price labels on the right side.
     */
    public static void drawYAxisLabels(Canvas canvas, ChartArea area, SelectionState sel,
            PricePoint pp, int fontSize, int divisions, DecimalFormat format, String unit) {

        // Both bounds exactly zero is treated as nothing to label, and the method returns without
        // drawing.
        if (pp.xValue == 0.0 && pp.yValue == 0.0) return;

        TextPaint labelPaint = new TextPaint();
        labelPaint.setTextSize(fontSize);
        // The range from the bottom bound up to the top bound is split into divisions + 1 equal
        // bands. Example: bounds 100 and 60 with divisions 3 give 4 segments of 10, so the labels
        // read 100, 90, 80, 70, 60 from top to bottom.
        double dataRange = pp.xValue - pp.yValue;
        int totalSegments = divisions + 1;
        double segmentValue = dataRange / totalSegments;
        float yStep = area.height / totalSegments;
        Rect[] boundingRects = { null, null };

        // Top value
        String topLabel = PriceFormatUtils.formatAbbreviated(unit, String.valueOf(format.format(pp.xValue)));
        // A "--" result from formatAbbreviated is shown as "0" instead.
        if (topLabel.equals("--")) topLabel = "0";
        // fitTextSize restarts from fontSize on each call, so a long label shrinks only itself and
        // not the labels after it.
        fitTextSize(labelPaint, topLabel, fontSize, area.width);
        // The top label is anchored at y 0 and gets an empty rectangle array; its returned
        // rectangle fills the first slot, which the later labels receive.
        boundingRects[0] = TextRenderer.drawTextInBounds(canvas, labelPaint,
                4, -1, 0,
                topLabel, 2, area.width,
                1, 0, null, new Rect[0]);

        // Bottom value
        String bottomLabel = PriceFormatUtils.formatAbbreviated(unit, String.valueOf(format.format(pp.yValue)));
        if (bottomLabel.equals("--")) bottomLabel = "0";
        fitTextSize(labelPaint, bottomLabel, fontSize, area.width);
        // The bottom label is anchored at area.height and receives the array that already holds
        // the top label's rectangle.
        boundingRects[1] = TextRenderer.drawTextInBounds(canvas, labelPaint,
                4, -1, 0,
                bottomLabel, 2, area.width,
                2, area.height, null, boundingRects);

        // Middle values
        for (int i = 1; i <= divisions; i++) {
            String midLabel = PriceFormatUtils.formatAbbreviated(unit,
                    format.format(pp.xValue - segmentValue * i));
            if (midLabel.equals("--")) midLabel = "0";
            fitTextSize(labelPaint, midLabel, fontSize, area.width);
            Rect r = TextRenderer.drawTextInBounds(canvas, labelPaint,
                    4, -1, 0,
                    midLabel, 2, area.width,
                    0, yStep * i, null, boundingRects);
            // Each middle label that returns a rectangle widens boundingRects[0] to the union of
            // itself and the rectangles before it, and a null return leaves the slot unchanged.
            if (r != null) {
                if (boundingRects[0].left > r.left) boundingRects[0].left = r.left;
                if (boundingRects[0].right < r.right) boundingRects[0].right = r.right;
                if (boundingRects[0].top > r.top) boundingRects[0].top = r.top;
                if (boundingRects[0].bottom < r.bottom) boundingRects[0].bottom = r.bottom;
            }
        }
    }

    /**
     * Shorten long numbers with the localized MILLION/BILLION suffix when the range is at least 5.
     */
    public static String scaleSuffix(String input, PricePoint pp) {
        // Ranges under 5 are returned unchanged; drawPriceAxisEx formats such ranges with
        // decimals, so there the suffix is only applied to whole-number strings.
        if (pp.xValue - pp.yValue < 5.0) return input;
        // The length counts every character, including any minus sign.
        int len = input.length();
        if (len < 7) return input;
        // For 7 or 8 characters the last four are dropped, so "1234567" becomes "123" followed by
        // the MILLION property.
        if (len < 9) {
            return input.substring(0, len - 4) + AppConfigHelper.getMessageProperties().getProperty("MILLION");
        }
        // For 9 characters the first three are kept with a point before their last two, so
        // "123456789" becomes "1.23" followed by the BILLION property.
        if (len < 10) {
            StringBuilder sb = new StringBuilder(input.substring(0, len - 6));
            sb.insert(sb.length() - 2, ".");
            return sb.append(AppConfigHelper.getMessageProperties().getProperty("BILLION")).toString();
        }
        // For 10 characters the first three are kept with a point before the last one, so
        // "1234567890" becomes "12.3" plus the BILLION property.
        if (len < 11) {
            StringBuilder sb = new StringBuilder(input.substring(0, len - 7));
            sb.insert(sb.length() - 1, ".");
            return sb.append(AppConfigHelper.getMessageProperties().getProperty("BILLION")).toString();
        }
        // For 11 or more characters the last eight are dropped, so "12345678901" becomes "123"
        // plus the BILLION property.
        return input.substring(0, len - 8) + AppConfigHelper.getMessageProperties().getProperty("BILLION");
    }

    /**
     * Shrink text size to fit within maxWidth.
     */
    public static void fitTextSize(Paint paint, String text, float startSize, int maxWidth) {
        int len = text.length();
        float[] widths = new float[len];
        // Starting from startSize rather than the paint's current size makes each call independent
        // of earlier shrinking.
        paint.setTextSize(startSize);
        paint.getTextWidths(text, widths);
        // Per-character widths are summed into widths[0]; getTextWidths refills the whole array,
        // so each pass rebuilds the sum from scratch.
        for (int i = 1; i < len; i++) {
            widths[0] += widths[i];
        }
        // The size drops by 2 per pass until the text fits in 95% of maxWidth, and a maxWidth of 0
        // skips shrinking. Example: maxWidth 100 with text 110 wide at size 20 tries sizes 18, 16
        // and so on until the width is at most 95.
        while (maxWidth != 0 && widths[0] > 0.95 * maxWidth) {
            paint.setTextSize(paint.getTextSize() - 2.0f);
            paint.getTextWidths(text, widths);
            for (int i = 1; i < len; i++) {
                widths[0] += widths[i];
            }
        }
    }

    /**
     * Draw bars of absolute values scaled to the larger bound,
     * colored by the sign of each value.
     */
    public static void drawSignedBars(Canvas canvas, int viewWidth, int viewHeight,
            SelectionState sel, PricePoint pp, double[][] data, int column) {

        Paint p = new Paint();
        // Bars show magnitude only, so the height is scaled to the larger absolute bound. Example:
        // bounds 50 and -100 with viewHeight 200 give a scale of 2, so a value of -30 draws a
        // 60-pixel green bar whose top is at y 140.
        double absMax = Math.max(Math.abs(pp.xValue), Math.abs(pp.yValue));
        double scale = viewHeight / absMax;
        // The window runs from startPos to one bar past the count that fits the width. Example:
        // viewWidth 300 and step 10 give indices startPos to startPos + 31, clamped to the last
        // data index.
        int startIdx = Math.max(0, sel.startPos);
        int endIdx = Math.min(data.length - 1, sel.startPos + viewWidth / sel.step + 1);

        for (int i = startIdx; i <= endIdx; i++) {
            int barIdx = i - sel.startPos;
            // Each bar starts at (i - startPos) * step, and x2 stops one pixel short of the next
            // bar's x1.
            int x1 = barIdx * sel.step;
            int x2 = (barIdx + 1) * sel.step - 1;
            float y = (float)(viewHeight - Math.abs(data[i][column]) * scale);
            // Negative values are drawn green, positive values red, and zero yellow.
            if (data[i][column] < 0.0) {
                p.setColor(Color.GREEN);
            } else if (data[i][column] > 0.0) {
                p.setColor(Color.RED);
            } else {
                p.setColor(Color.YELLOW);
            }
            canvas.drawRect(x1, y, x2, viewHeight, p);
        }
    }

    /**
     * Draw grid lines (dashed).
     */
    public static void drawGrid(Canvas canvas, ChartArea area, int divisions) {
        // The reset comes first so that a color, width or dash left by another caller does not
        // carry over into the grid.
        mainPaint.reset();
        mainPaint.setColor(0xFF3A3A3A);
        mainPaint.setStrokeWidth(strokeWidth);
        mainPaint.setStyle(Paint.Style.STROKE);
        // The border is drawn at width - 1 and height - 1 so the right and bottom edges fall
        // inside the area.
        canvas.drawRect(0, 0, area.width - 1, area.height - 1, mainPaint);
        // The dash is applied after the border, so only the inner lines are dashed, 2 pixels on
        // and 2 off.
        mainPaint.setPathEffect(new DashPathEffect(new float[]{2, 2}, 0));
        // The lines split height - 1 into divisions + 1 equal bands; height 201 with divisions 3
        // puts them at 50, 100 and 150.
        float yStep = (area.height - 1) / (divisions + 1);
        for (int i = 1; i <= divisions; i++) {
            canvas.drawLine(0, yStep * i, area.width, yStep * i, mainPaint);
        }
        // Resetting again stops the dash effect from carrying into line, tick and cursor drawing,
        // which set only color and width on this shared paint.
        mainPaint.reset();
    }

    /**
     * Draw fixed-percentage grid (3 lines at 20%, 50%, 80%).
     */
    public static void drawFixedGrid(Canvas canvas, ChartArea area, int divisions) {
        // No stroke width is set after the reset, so the border and lines use the Paint default
        // rather than strokeWidth.
        mainPaint.reset();
        mainPaint.setColor(0xFF3A3A3A);
        mainPaint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(0, 0, area.width - 1, area.height - 1, mainPaint);
        mainPaint.setPathEffect(new DashPathEffect(new float[]{2, 2}, 0));
        // Lines fall at 20%, 50% and 80% of height - 1, the same fractions where drawLevelAxisEx
        // and drawNegativeAxis place their three labels.
        float yStep = (area.height - 1) / 10;
        canvas.drawLine(0, yStep * 2.0f, area.width, yStep * 2.0f, mainPaint);
        canvas.drawLine(0, yStep * 5.0f, area.width, yStep * 5.0f, mainPaint);
        canvas.drawLine(0, yStep * 8.0f, area.width, yStep * 8.0f, mainPaint);
        mainPaint.reset();
    }

    /**
     * Draw direction bars (single array + direction flags).
     */
    public static void drawDirectionBars(Canvas canvas, int viewWidth, int viewHeight,
            SelectionState sel, PricePoint pp, double[] data, byte[] direction) {

        Paint p = new Paint();
        // Heights are measured from the lower bound, so a bar rises (val - yValue) * scale and a
        // value equal to yValue has zero height. Example: bounds 110 and 90 with viewHeight 200
        // give a scale of 10, so a value of 100 puts the top at y 100.
        double scale = viewHeight / (pp.xValue - pp.yValue);
        int startIdx = Math.max(0, sel.startPos);
        int endIdx = Math.min(data.length - 1, sel.startPos + viewWidth / sel.step + 1);

        for (int i = startIdx; i <= endIdx; i++) {
            int barIdx = i - sel.startPos;
            double val = data[i];
            int x1 = barIdx * sel.step;
            int x2 = (barIdx + 1) * sel.step - 1;
            float y = (float)(viewHeight - (val - pp.yValue) * scale);
            // Color comes from the direction flag, not the value: -1 is green, 1 is red and
            // anything else is yellow. direction needs an entry for every visible index.
            if (direction[i] == -1) {
                p.setColor(Color.GREEN);
            } else if (direction[i] == 1) {
                p.setColor(Color.RED);
            } else {
                p.setColor(Color.YELLOW);
            }
            canvas.drawRect(x1, y, x2, viewHeight, p);
        }
    }

    /**
     * Draw bars of the truncated absolute values, always yellow.
     */
    public static void drawNeutralBars(Canvas canvas, int viewWidth, int viewHeight,
            SelectionState sel, PricePoint pp, double[][] data, int column) {

        Paint p = new Paint();
        double scale = viewHeight / (pp.xValue - pp.yValue);
        int startIdx = Math.max(0, sel.startPos);
        int endIdx = Math.min(data.length - 1, sel.startPos + viewWidth / sel.step + 1);

        for (int i = startIdx; i <= endIdx; i++) {
            int barIdx = i - sel.startPos;
            // Each value is truncated to an int before scaling, so -3.7 gives 3; the height starts
            // at the bottom without subtracting yValue, while the scale still spans the full
            // range.
            int absVal = (int) Math.abs(data[i][column]);
            int x1 = barIdx * sel.step;
            int x2 = (barIdx + 1) * sel.step - 1;
            float y = (float)(viewHeight - absVal * scale);
            p.setColor(Color.YELLOW);
            canvas.drawRect(x1, y, x2, viewHeight, p);
        }
    }

    /**
     * Draw a line series (connecting points with lines).
     */
    public static void drawLineSeries(Canvas canvas, int color, int viewWidth, int viewHeight,
            SelectionState sel, PricePoint pp, double[] data, int startCol) {
        // This delegates with skipLast false, so the segment into the last visible point is drawn.
        drawLineSeriesEx(canvas, color, viewWidth, viewHeight, sel, pp, data, startCol, false);
    }

    /**
     * Extended line series renderer with optional last-point skip.
     * startCol: first data index from which segments are drawn.
     * skipLast: if true, don't draw line on the last segment.
     */
    public static void drawLineSeriesEx(Canvas canvas, int color, int viewWidth, int viewHeight,
            SelectionState sel, PricePoint pp, double[] data, int startCol, boolean skipLast) {

        // Scaling over viewHeight - 1 maps xValue to y 0 and yValue to viewHeight - 1, so y grows
        // downward as the value falls.
        double scale = (viewHeight - 1) / (pp.xValue - pp.yValue);
        mainPaint.setColor(color);
        mainPaint.setStrokeWidth(strokeWidth);
        // Starting one index before startPos draws the segment entering from the left edge, whose
        // first point has a negative x.
        int startIdx = Math.max(0, sel.startPos - 1);
        int endIdx = Math.min(data.length - 1, sel.startPos + viewWidth / sel.step + 1);
        float lastX = 0, lastY = 0;

        for (int i = startIdx; i <= endIdx; i++) {
            int barIdx = i - sel.startPos;
            // Each point sits at the midpoint of its bar, (x1 + x2) / 2; step 10 and barIdx 2 give
            // (20 + 29) / 2 = 24.5.
            float cx = (float)(barIdx * sel.step + (barIdx + 1) * sel.step - 1) / 2.0f;
            float cy = (float)((pp.xValue - data[i]) * scale);
            // Because lastX starts at 0, lastX != 0 marks that a previous point exists. Points
            // before startCol still update lastX and lastY, so the first segment drawn starts from
            // index startCol - 1.
            if (i >= startCol && lastX != 0) {
                // With skipLast set, the segment ending at endIdx is skipped; since this is the
                // final iteration, skipping the position update has no effect.
                if (skipLast && i == endIdx) continue;
                canvas.drawLine(lastX, lastY, cx, cy, mainPaint);
            }
            lastX = cx;
            lastY = cy;
        }
    }

    /**
     * Draw matrix-based line series.
     */
    public static void drawMatrixLineSeries(Canvas canvas, int color, int viewWidth, int viewHeight,
            SelectionState sel, PricePoint pp, double[][] data, int column) {
        // This delegates with skipLast false.
        drawMatrixLineSeriesEx(canvas, color, viewWidth, viewHeight, sel, pp, data, column, false);
    }

    /**
     * Draw matrix line series with extended skip-last parameter.
     */
    public static void drawMatrixLineSeriesEx(Canvas canvas, int color, int viewWidth, int viewHeight,
            SelectionState sel, PricePoint pp, double[][] data, int column, boolean skipLast) {

        // The mapping matches drawLineSeriesEx, but each value is read from the given column of
        // its row.
        double scale = (viewHeight - 1) / (pp.xValue - pp.yValue);
        mainPaint.setColor(color);
        mainPaint.setStrokeWidth(strokeWidth);
        int startIdx = Math.max(0, sel.startPos - 1);
        int endIdx = Math.min(data.length - 1, sel.startPos + viewWidth / sel.step + 1);
        float lastX = 0, lastY = 0;

        for (int i = startIdx; i <= endIdx; i++) {
            int barIdx = i - sel.startPos;
            float cx = (float)(barIdx * sel.step + (barIdx + 1) * sel.step - 1) / 2.0f;
            float cy = (float)((pp.xValue - data[i][column]) * scale);
            // Every index in this loop is at least 0, so only the lastX check decides whether a
            // segment is drawn, and there is no start-column cutoff.
            if (i >= 0 && lastX != 0) {
                if (skipLast && i == endIdx) continue;
                canvas.drawLine(lastX, lastY, cx, cy, mainPaint);
            }
            lastX = cx;
            lastY = cy;
        }
    }

    /**
     * Draw range bars (up bars + down bars around a reference price).
     */
    public static void drawRangeBars(Canvas canvas, int viewWidth, int viewHeight,
            SelectionState sel, PricePoint pp, double[] data, double midPrice, int offset) {

        Paint p = new Paint();
        double scale = viewHeight / (pp.xValue - pp.yValue);
        // Bars begin at the later of offset - 1 and startPos, so indices before offset - 1 are
        // never drawn.
        int startIdx = Math.max(offset - 1, sel.startPos);
        int endIdx = Math.min(data.length - 1, sel.startPos + viewWidth / sel.step + 1);
        // midPrice is mapped with the same scale; bounds 90 and 110 with viewHeight 200 give a
        // scale of 10 and place midPrice 100 at row 100.
        float midPixelY = (float)(viewHeight - (midPrice - pp.yValue) * scale);

        for (int i = startIdx; i <= endIdx; i++) {
            int barIdx = i - sel.startPos;
            double val = data[i];
            int x1 = barIdx * sel.step;
            int x2 = (barIdx + 1) * sel.step - 1;
            float y = (float)(viewHeight - (val - pp.yValue) * scale);
            // The value row is clamped to 1 through viewHeight - 1, so bars for out-of-range
            // values stop just inside the view.
            if (y <= 0) y = 1;
            if (y >= viewHeight) y = viewHeight - 1;
            // Each bar spans from the midPrice row to the value row. A value below midPrice is
            // green, so 95 reaches row 150 and fills rows 100 to 150. A value above is red, and an
            // equal value is white with zero height.
            if (midPrice > val) {
                p.setColor(Color.GREEN);
                canvas.drawRect(x1, midPixelY, x2, y, p);
            } else if (midPrice < val) {
                p.setColor(Color.RED);
                canvas.drawRect(x1, y, x2, midPixelY, p);
            } else {
                p.setColor(Color.WHITE);
                canvas.drawRect(x1, y, x2, midPixelY, p);
            }
        }
    }

    /**
     * Draw centered up/down bars (value above center = red, below = green).
     */
    public static void drawCenteredBars(Canvas canvas, int viewWidth, int viewHeight,
            SelectionState sel, PricePoint pp, double[][] data, int column) {

        Paint p = new Paint();
        double absMax = Math.max(Math.abs(pp.xValue), Math.abs(pp.yValue));
        // Zero sits at the vertical center, and the larger absolute bound fills half the height.
        // Example: viewHeight 200 and absMax 50 give a scale of 2. A value of 20 reaches row 60 as
        // a red bar over rows 60 to 100, and -20 reaches row 140 as a green bar over rows 100 to
        // 140.
        int halfHeight = viewHeight / 2;
        double scale = halfHeight / absMax;
        int startIdx = Math.max(0, sel.startPos);
        int endIdx = Math.min(data.length - 1, sel.startPos + viewWidth / sel.step + 1);
        float centerY = halfHeight;

        for (int i = startIdx; i <= endIdx; i++) {
            int barIdx = i - sel.startPos;
            int x1 = barIdx * sel.step;
            int x2 = (barIdx + 1) * sel.step - 1;
            double val = data[i][column];
            float y = (float)(centerY - val * scale);
            // Only rows below the view are clamped; rows above it are left as they are.
            if (y >= viewHeight) y = viewHeight - 1;
            if (val < 0) {
                p.setColor(Color.GREEN);
                canvas.drawRect(x1, centerY, x2, y, p);
            } else if (val > 0) {
                p.setColor(Color.RED);
                canvas.drawRect(x1, y, x2, centerY, p);
            } else {
                // A zero value draws a white rectangle whose top and bottom are both the center
                // row.
                p.setColor(Color.WHITE);
                canvas.drawRect(x1, y, x2, centerY, p);
            }
        }
    }

    /**
     * Draw filtered centered bars (only where the filter flag is set).
     */
    public static void drawFilteredCenteredBars(Canvas canvas, int viewWidth, int viewHeight,
            SelectionState sel, PricePoint pp, double[][] data, boolean[][] filter, int column) {

        Paint p = new Paint();
        double absMax = Math.max(Math.abs(pp.xValue), Math.abs(pp.yValue));
        int halfHeight = viewHeight / 2;
        double scale = halfHeight / absMax;
        int startIdx = Math.max(0, sel.startPos);
        int endIdx = Math.min(data.length - 1, sel.startPos + viewWidth / sel.step + 1);
        float centerY = halfHeight;

        for (int i = startIdx; i <= endIdx; i++) {
            // Entries whose filter flag is false are skipped, leaving an empty slot at their
            // position.
            if (!filter[i][column]) continue;
            int barIdx = i - sel.startPos;
            int x1 = barIdx * sel.step;
            // The bar ends sel.count pixels before the next bar's start instead of one.
            int x2 = (barIdx + 1) * sel.step - sel.count;
            double val = data[i][column];
            float y = (float)(centerY - val * scale);
            // Rows below the view are pulled back to viewHeight - 3.
            if (y >= viewHeight) y = viewHeight - 3;
            if (val < 0) {
                // Colors pass through adjustForFunds, so funds mode changes them.
                p.setColor(adjustForFunds(Color.GREEN));
                canvas.drawRect(x1, centerY, x2, y, p);
            } else if (val > 0) {
                p.setColor(adjustForFunds(Color.RED));
                canvas.drawRect(x1, y, x2, centerY, p);
            } else {
                // Zero values get a fixed color and a 1-pixel height, from centerY to centerY + 1,
                // so they stay visible.
                p.setColor(0xFFFFB600);
                canvas.drawRect(x1, y, x2, centerY + 1, p);
            }
        }
    }

    /**
     * Draw horizontal tick marks for line data.
     */
    public static void drawHorizontalTicks(Canvas canvas, int viewWidth, int viewHeight,
            SelectionState sel, PricePoint pp, double[] data) {

        // Ticks use the first palette color.
        int tickColor = paletteColor(0);
        mainPaint.setColor(tickColor);
        mainPaint.setStrokeWidth(strokeWidth);
        int startIdx = Math.max(0, sel.startPos - 1);
        int endIdx = Math.min(data.length - 1, sel.startPos + viewWidth / sel.step + 1);
        // This uses the same lower-bound mapping as drawDirectionBars, over the full viewHeight.
        double scale = viewHeight / (pp.xValue - pp.yValue);

        for (int i = startIdx; i <= endIdx; i++) {
            int barIdx = i - sel.startPos;
            // Each tick covers the middle half of its bar: step 12 gives offsets 3 to 9 within the
            // bar, with integer division rounding down.
            int x1 = barIdx * sel.step + sel.step / 4;
            int x2 = (barIdx * sel.step) + sel.step * 3 / 4;
            float y = (float)(viewHeight - (data[i] - pp.yValue) * scale);
            canvas.drawLine(x1, y, x2, y, mainPaint);
        }
    }

    /**
     * Draw cursor line at selected index.
     */
    public static void drawCursorLine(Canvas canvas, ChartArea area, SelectionState sel) {
        // An index of -1 means nothing is selected.
        if (sel.index == -1) return;
        int barIdx = sel.index - sel.startPos;
        // This equals barIdx * step + (step - 1) / 2, the same midpoint the line series use, so
        // the cursor passes through their points; step 10 and barIdx 3 give 34.5.
        float cx = (barIdx * 2 * sel.step + sel.step - 1) / 2.0f;
        // This is the same color constant as the zero bars in drawFilteredCenteredBars.
        mainPaint.setColor(0xFFFFB600);
        mainPaint.setStrokeWidth(highlightStrokeWidth);
        canvas.drawLine(cx, 0, cx, area.height, mainPaint);
    }

    /**
     * Palette color lookup.
     */
    public static int paletteColor(int index) {
        return ChartParamUtil.COLORS[index];
    }

    /**
     * When funds mode is active, swap pure green, red and yellow for softer shades.
     */
    public static int adjustForFunds(int color) {
        // CommonInfo.showFunds is read on every call, and only exact matches to the three color
        // constants are remapped; any other color is returned as given.
        if (!CommonInfo.showFunds) return color;
        if (color == Color.GREEN) return 0xFF4CD964;
        if (color == Color.RED) return 0xFFFF3B30;
        if (color == Color.YELLOW) return 0xFFFFC107;
        return color;
    }

    /**
     * Draw price axis on the right edge.
     */
    public static void drawPriceAxis(Canvas canvas, ChartArea area, SelectionState sel,
            PricePoint pp, int fontSize, int divisions, DecimalFormat fmt) {
        // This delegates with wrap false.
        drawPriceAxisEx(canvas, area, sel, pp, fontSize, divisions, fmt, false);
    }

    /**
     * Extended price axis drawing with wrap support.
     */
    public static void drawPriceAxisEx(Canvas canvas, ChartArea area, SelectionState sel,
            PricePoint pp, int fontSize, int divisions, DecimalFormat fmt, boolean wrap) {

        // Both bounds at zero draw no labels, as in drawYAxisLabels.
        if (pp.xValue == 0.0 && pp.yValue == 0.0) return;

        TextPaint labelPaint = new TextPaint();
        labelPaint.setTextSize(fontSize);
        double dataRange = pp.xValue - pp.yValue;
        int totalSegments = divisions + 1;
        double segmentValue = dataRange / totalSegments;
        float yStep = area.height / totalSegments;
        Rect[] boundingRects = { null, null };

        NumberFormat nf;
        double range = pp.xValue - pp.yValue;
        // Decimal places follow the range: none at 5 or more, one from 0.5, two from 0.05, three
        // from 0.005, otherwise four. Example: bounds 10.3 and 9.5 give a range of 0.8 and the
        // pattern "0.0", so the top label is "10.3".
        if (range >= 5.0) nf = new DecimalFormat("0");
        else if (range >= 0.5) nf = new DecimalFormat("0.0");
        else if (range >= 0.05) nf = new DecimalFormat("0.00");
        else if (range >= 0.005) nf = new DecimalFormat("0.000");
        else nf = new DecimalFormat("0.0000");

        // Top value
        String topLabel = scaleSuffix(nf.format(pp.xValue), pp);
        // Each label goes through scaleSuffix after formatting, and unlike drawYAxisLabels no "--"
        // substitution is made.
        fitTextSize(labelPaint, topLabel, fontSize, area.width);
        // TextRenderer.maxWidth and the wrap flag are passed through to drawTextAligned for every
        // label.
        boundingRects[0] = TextRenderer.drawTextAligned(canvas, labelPaint,
                4, -1, 0,
                topLabel, 2, area.width,
                1, 0, null, new Rect[0], TextRenderer.maxWidth, wrap);

        // Bottom value
        String bottomLabel = scaleSuffix(nf.format(pp.yValue), pp);
        fitTextSize(labelPaint, bottomLabel, fontSize, area.width);
        boundingRects[1] = TextRenderer.drawTextAligned(canvas, labelPaint,
                4, -1, 0,
                bottomLabel, 2, area.width,
                2, area.height, null, boundingRects, TextRenderer.maxWidth, wrap);

        // Middle values
        for (int i = 1; i <= divisions; i++) {
            String midLabel = scaleSuffix(nf.format(pp.xValue - segmentValue * i), pp);
            fitTextSize(labelPaint, midLabel, fontSize, area.width);
            Rect r = TextRenderer.drawTextAligned(canvas, labelPaint,
                    4, -1, 0,
                    midLabel, 2, area.width,
                    0, yStep * i, null, boundingRects, TextRenderer.maxWidth, wrap);
            // This builds the same running union into boundingRects[0] as drawYAxisLabels does.
            if (r != null) {
                if (boundingRects[0].left > r.left) boundingRects[0].left = r.left;
                if (boundingRects[0].right < r.right) boundingRects[0].right = r.right;
                if (boundingRects[0].top > r.top) boundingRects[0].top = r.top;
                if (boundingRects[0].bottom < r.bottom) boundingRects[0].bottom = r.bottom;
            }
        }
    }

    /**
     * Draw percentage axis (75/50/25).
     */
    public static void drawPercentAxis(Canvas canvas, ChartArea area, SelectionState sel,
            PricePoint pp, int fontSize, int divisions, DecimalFormat fmt) {
        // This delegates with wrap false.
        drawPercentAxisEx(canvas, area, sel, pp, fontSize, divisions, fmt, false);
    }

    /**
     * Extended percent axis with wrap support.
     */
    public static void drawPercentAxisEx(Canvas canvas, ChartArea area, SelectionState sel,
            PricePoint pp, int fontSize, int divisions, DecimalFormat fmt, boolean wrap) {

        // The bounds only decide whether anything is drawn; the three labels are fixed text.
        if (pp.xValue == 0.0 && pp.yValue == 0.0) return;

        TextPaint labelPaint = new TextPaint();
        labelPaint.setTextSize(fontSize);
        // Positions are in tenths of the height: 75 at 2.5, 50 at 5 and 25 at 7.5, which are the
        // quarter marks.
        float yStep = area.height / 10;
        Rect[] boundingRects = new Rect[1];

        String labelLeft = "75";
        fitTextSize(labelPaint, labelLeft, fontSize, area.width);
        // The first call receives the array while its only slot is still null, and its result
        // fills that slot.
        boundingRects[0] = TextRenderer.drawTextAligned(canvas, labelPaint,
                4, -1, 0,
                labelLeft, 2, area.width,
                0, yStep * 2.5f, null, boundingRects, TextRenderer.maxWidth, wrap);
        if (boundingRects[0] != null) {
            int left = boundingRects[0].left;
            int right = boundingRects[0].right;
            int top = boundingRects[0].top;
            int bottom = boundingRects[0].bottom;
        }

        String labelMid = "50";
        fitTextSize(labelPaint, labelMid, fontSize, area.width);
        Rect r = TextRenderer.drawTextAligned(canvas, labelPaint,
                4, -1, 0,
                labelMid, 2, area.width,
                0, yStep * 5, null, boundingRects, TextRenderer.maxWidth, wrap);
        // The middle label widens the first rectangle to cover itself when it returns one.
        if (r != null) {
            if (boundingRects[0].left > r.left) boundingRects[0].left = r.left;
            if (boundingRects[0].right < r.right) boundingRects[0].right = r.right;
            if (boundingRects[0].top > r.top) boundingRects[0].top = r.top;
            if (boundingRects[0].bottom < r.bottom) boundingRects[0].bottom = r.bottom;
        }

        String labelRight = "25";
        fitTextSize(labelPaint, labelRight, fontSize, area.width);
        Rect r2 = TextRenderer.drawTextAligned(canvas, labelPaint,
                4, -1, 0,
                labelRight, 2, area.width,
                0, yStep * 7.5f, null, boundingRects, TextRenderer.maxWidth, wrap);
        // The last label also widens the first rectangle when it returns one.
        if (r2 != null) {
            if (boundingRects[0].left > r2.left) boundingRects[0].left = r2.left;
            if (boundingRects[0].right < r2.right) boundingRects[0].right = r2.right;
            if (boundingRects[0].top > r2.top) boundingRects[0].top = r2.top;
            if (boundingRects[0].bottom < r2.bottom) boundingRects[0].bottom = r2.bottom;
        }
    }

    /**
     * Draw level axis (20/50/80 style).
     */
    public static void drawLevelAxis(Canvas canvas, ChartArea area, SelectionState sel,
            PricePoint pp, int fontSize, int divisions, DecimalFormat fmt) {
        // This delegates with wrap false.
        drawLevelAxisEx(canvas, area, sel, pp, fontSize, divisions, fmt, false);
    }

    /**
     * Extended level axis with wrap support.
     */
    public static void drawLevelAxisEx(Canvas canvas, ChartArea area, SelectionState sel,
            PricePoint pp, int fontSize, int divisions, DecimalFormat fmt, boolean wrap) {

        if (pp.xValue == 0.0 && pp.yValue == 0.0) return;

        TextPaint labelPaint = new TextPaint();
        labelPaint.setTextSize(fontSize);
        // The labels 80, 50 and 20 sit at 2, 5 and 8 tenths of the height, matching the rows of
        // drawFixedGrid's lines.
        float yStep = area.height / 10;
        Rect[] boundingRects = new Rect[1];

        String label8 = "80";
        fitTextSize(labelPaint, label8, fontSize, area.width);
        boundingRects[0] = TextRenderer.drawTextAligned(canvas, labelPaint,
                4, -1, 0,
                label8, 2, area.width,
                0, yStep * 2, null, boundingRects, TextRenderer.maxWidth, wrap);
        if (boundingRects[0] != null) {
            int left = boundingRects[0].left;
            int right = boundingRects[0].right;
            int top = boundingRects[0].top;
            int bottom = boundingRects[0].bottom;
        }

        String label5 = "50";
        fitTextSize(labelPaint, label5, fontSize, area.width);
        Rect r = TextRenderer.drawTextAligned(canvas, labelPaint,
                4, -1, 0,
                label5, 2, area.width,
                0, yStep * 5, null, boundingRects, TextRenderer.maxWidth, wrap);
        // Each later label grows the first rectangle to the union with its own.
        if (r != null) {
            if (boundingRects[0].left > r.left) boundingRects[0].left = r.left;
            if (boundingRects[0].right < r.right) boundingRects[0].right = r.right;
            if (boundingRects[0].top > r.top) boundingRects[0].top = r.top;
            if (boundingRects[0].bottom < r.bottom) boundingRects[0].bottom = r.bottom;
        }

        String label2 = "20";
        fitTextSize(labelPaint, label2, fontSize, area.width);
        Rect r2 = TextRenderer.drawTextAligned(canvas, labelPaint,
                4, -1, 0,
                label2, 2, area.width,
                0, yStep * 8, null, boundingRects, TextRenderer.maxWidth, wrap);
        if (r2 != null) {
            if (boundingRects[0].left > r2.left) boundingRects[0].left = r2.left;
            if (boundingRects[0].right < r2.right) boundingRects[0].right = r2.right;
            if (boundingRects[0].top > r2.top) boundingRects[0].top = r2.top;
            if (boundingRects[0].bottom < r2.bottom) boundingRects[0].bottom = r2.bottom;
        }
    }

    /**
     * Draw negative axis labels (-20/-50/-80).
     */
    public static void drawNegativeAxis(Canvas canvas, ChartArea area, SelectionState sel,
            PricePoint pp, int fontSize, int divisions, DecimalFormat fmt, boolean wrap) {

        if (pp.xValue == 0.0 && pp.yValue == 0.0) return;

        // No initial text size is set here, because fitTextSize sets fontSize itself before
        // measuring.
        TextPaint labelPaint = new TextPaint();
        float yStep = area.height / 10;
        Rect[] boundingRects = new Rect[1];

        // From top to bottom the labels read -20, -50 and -80, on the same rows as
        // drawLevelAxisEx.
        String label_n20 = "-20";
        fitTextSize(labelPaint, label_n20, fontSize, area.width);
        boundingRects[0] = TextRenderer.drawTextAligned(canvas, labelPaint,
                4, -1, 0,
                label_n20, 2, area.width,
                0, yStep * 2, null, boundingRects, TextRenderer.maxWidth, wrap);
        if (boundingRects[0] != null) {
            int left = boundingRects[0].left;
            int right = boundingRects[0].right;
            int top = boundingRects[0].top;
            int bottom = boundingRects[0].bottom;
        }

        String label_n50 = "-50";
        fitTextSize(labelPaint, label_n50, fontSize, area.width);
        Rect r = TextRenderer.drawTextAligned(canvas, labelPaint,
                4, -1, 0,
                label_n50, 2, area.width,
                0, yStep * 5, null, boundingRects, TextRenderer.maxWidth, wrap);
        // The union step matches the other fixed-label axes.
        if (r != null) {
            if (boundingRects[0].left > r.left) boundingRects[0].left = r.left;
            if (boundingRects[0].right < r.right) boundingRects[0].right = r.right;
            if (boundingRects[0].top > r.top) boundingRects[0].top = r.top;
            if (boundingRects[0].bottom < r.bottom) boundingRects[0].bottom = r.bottom;
        }

        String label_n80 = "-80";
        fitTextSize(labelPaint, label_n80, fontSize, area.width);
        Rect r2 = TextRenderer.drawTextAligned(canvas, labelPaint,
                4, -1, 0,
                label_n80, 2, area.width,
                0, yStep * 8, null, boundingRects, TextRenderer.maxWidth, wrap);
        if (r2 != null) {
            if (boundingRects[0].left > r2.left) boundingRects[0].left = r2.left;
            if (boundingRects[0].right < r2.right) boundingRects[0].right = r2.right;
            if (boundingRects[0].top > r2.top) boundingRects[0].top = r2.top;
            if (boundingRects[0].bottom < r2.bottom) boundingRects[0].bottom = r2.bottom;
        }
    }

    /**
     * Draw axis labels from max to min without a unit.
     */
    public static void drawZeroAxis(Canvas canvas, ChartArea area, SelectionState sel,
            PricePoint pp, int fontSize, int divisions, DecimalFormat fmt) {

        // Unlike drawYAxisLabels, there is no early return when both bounds are zero, so labels
        // are drawn even for an empty range.
        TextPaint labelPaint = new TextPaint();
        labelPaint.setTextSize(fontSize);
        double dataRange = pp.xValue - pp.yValue;
        int totalSegments = divisions + 1;
        double segmentValue = dataRange / totalSegments;
        float yStep = area.height / totalSegments;
        Rect[] boundingRects = { null, null };

        // formatAbbreviated receives a null unit, and a "--" result again becomes "0".
        String topLabel = PriceFormatUtils.formatAbbreviated(null, fmt.format(pp.xValue));
        if (topLabel.equals("--")) topLabel = "0";
        fitTextSize(labelPaint, topLabel, fontSize, area.width);
        boundingRects[0] = TextRenderer.drawTextInBounds(canvas, labelPaint,
                4, -1, 0,
                topLabel, 2, area.width,
                1, 0, null, new Rect[0]);

        String bottomLabel = PriceFormatUtils.formatAbbreviated(null, fmt.format(pp.yValue));
        if (bottomLabel.equals("--")) bottomLabel = "0";
        fitTextSize(labelPaint, bottomLabel, fontSize, area.width);
        boundingRects[1] = TextRenderer.drawTextInBounds(canvas, labelPaint,
                4, -1, 0,
                bottomLabel, 2, area.width,
                2, area.height, null, boundingRects);

        // Middle labels use the same band spacing as drawYAxisLabels, at yStep * i from the top.
        for (int i = 1; i <= divisions; i++) {
            String midLabel = PriceFormatUtils.formatAbbreviated(null, fmt.format(pp.xValue - segmentValue * i));
            if (midLabel.equals("--")) midLabel = "0";
            fitTextSize(labelPaint, midLabel, fontSize, area.width);
            Rect r = TextRenderer.drawTextInBounds(canvas, labelPaint,
                    4, -1, 0,
                    midLabel, 2, area.width,
                    0, yStep * i, null, boundingRects);
            // Each middle label that returns a rectangle widens boundingRects[0] to cover it.
            if (r != null) {
                if (boundingRects[0].left > r.left) boundingRects[0].left = r.left;
                if (boundingRects[0].right < r.right) boundingRects[0].right = r.right;
                if (boundingRects[0].top > r.top) boundingRects[0].top = r.top;
                if (boundingRects[0].bottom < r.bottom) boundingRects[0].bottom = r.bottom;
            }
        }
    }
}
