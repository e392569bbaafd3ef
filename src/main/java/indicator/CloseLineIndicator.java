/*
 * Draws a one-line panel from the high values of a StockChartData series. setData or loadData
 * store the series and track its point count and extremes. computeRange scans the visible window
 * and fills the PricePoint with a padded top (xValue) and bottom (yValue). draw and drawValue then
 * map each value to a y coordinate with that PricePoint, so computeRange must run first for a
 * given window, because both divide the area height by xValue minus yValue. Segments are colored
 * by direction, the visible high and low are labeled, a grey line marks the final point, and an
 * orange crosshair follows the selected index.
 */
package indicator;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;

import app.chart.data.StockChartData;

import com.drateto.finance.chart.ChartArea;
import com.drateto.finance.chart.ChartData;
import com.drateto.finance.chart.ChartRenderer;
import com.drateto.finance.chart.PricePoint;
import com.drateto.finance.chart.SelectionState;
import com.drateto.finance.chart.TextRenderer;

import java.text.DecimalFormat;

public class CloseLineIndicator extends BaseChart {
    /**
     * Read once from props when the class loads; getName returns it.
     */
    public static String displayName = props.getProperty("FORMULA_NAME_CLOSE_LINE");
    private StockChartData series = null;
    private int pointCount; // number of data points
    /**
     * Replaced by setPrecision; used for the axis text, the high and low labels and the value
     * tags.
     */
    private DecimalFormat formatter = new DecimalFormat("0.00");
    /**
     * Whole-series extremes of the high values, set by updateRange and widened one point at a time
     * by loadData; draw and computeRange take their range from the PricePoint instead.
     */
    private double maxValue = 0.0;
    private double minValue = 0.0;
    private Paint paint = new Paint();
    /**
     * Number of dashed horizontal grid lines between the borders; setStyle replaces it and
     * drawValue passes it to the price axis.
     */
    private int gridLines = 3;

    public CloseLineIndicator() {
    }

    /**
     * Rescans the series from index 0 up to, but not including, getEndIndex, seeding both extremes
     * with the first high. With no series, pointCount becomes 0 and the extremes keep their old
     * values.
     */
    private synchronized void updateRange() {
        pointCount = 0;
        if (series != null) {
            pointCount = series.getEndIndex();
            maxValue = series.getHigh(0);
            minValue = series.getHigh(0);
            for (int i = 1; i < pointCount; i++) {
                double value = series.getHigh(i);
                if (maxValue < value) {
                    maxValue = value;
                }
                if (minValue > value) {
                    minValue = value;
                }
            }
        }
    }

    @Override
    public void draw(Canvas canvas, ChartArea area, SelectionState selectionState, PricePoint pricePoint) {
        paint.reset();
        paint.setColor(0xff3a3a3a);
        paint.setStyle(Paint.Style.STROKE);
        // The border is inset one pixel so the right and bottom strokes stay inside the area.
        canvas.drawRect(0.0F, 0.0F, (float) (area.width - 1), (float) (area.height - 1), paint);
        // Dashes of 2 pixels on and 2 off apply only to the grid lines; paint.reset below clears
        // them before the data is drawn.
        paint.setPathEffect(new DashPathEffect(new float[]{2.0f, 2.0f}, 0.0f));

        // integer spacing between the dashed grid lines
        float gridStep = (area.height - 1) / (gridLines + 1);
        // With height 201 and 3 lines, gridStep is 200 / 4 = 50, so lines fall at y = 50, 100 and
        // 150.
        for (int i = 1; i <= gridLines; i++) {
            float y = gridStep * i;
            canvas.drawLine(0.0f, y, (float) area.width, y, paint);
        }
        if (this.series != null && this.pointCount > 0) {
            paint.reset();
            // The text size comes from bandIndex, inherited from BaseChart.
            paint.setTextSize((float) bandIndex);
            double scale = (double) area.height / (pricePoint.xValue - pricePoint.yValue);
            float prevX = 0.0f;
            float prevY = 0.0f;
            // The range starts one point left of the first visible slot and ends one past the last
            // slot that fits, clamped to the data, so the line runs off both edges. With startPos
            // 10, width 300 and step 6, pos runs from 9 to min(pointCount - 1, 61).
            int pos = Math.max(0, selectionState.startPos - 1);
            int end = Math.min(this.pointCount - 1, selectionState.startPos + area.width / selectionState.step + 1);
            while (pos <= end) {
                int slot = pos - selectionState.startPos;
                // Slot center as the average of its first pixel step*slot and last pixel
                // step*(slot+1)-1: step 6, slot 2 gives (12 + 17) / 2 = 14.5. For pos = startPos -
                // 1 the slot is -1, so x lands left of the area.
                float x = ((float) (selectionState.step * slot) + (selectionState.step * (slot + 1) - 1)) / 2.0F;
                // Inverted so larger values sit higher; a value equal to yValue maps to
                // area.height.
                float y = (float) (area.height - (this.series.getHigh(pos) - pricePoint.yValue) * scale);
                // The first point only seeds prevX and prevY; segments begin at the second point.
                if (pos > Math.max(0, selectionState.startPos - 1)) {
                    // A smaller y is higher on screen, so a rise is drawn red, a fall green and a
                    // flat step white.
                    if (prevY > y) {
                        paint.setColor(0xffff0000);
                    } else if (prevY < y) {
                        paint.setColor(0xff00ff00);
                    } else {
                        paint.setColor(0xffffffff);
                    }
                    canvas.drawLine(prevX, prevY, x, y, paint);
                }
                ++pos;
                prevY = y;
                prevX = x;
            }
            // A second pass over the visible slots only, with no point before startPos, finds
            // where the highest and lowest visible values sit so they can be labeled.
            int index = Math.max(0, selectionState.startPos);
            int last = Math.min(this.pointCount - 1, selectionState.startPos + area.width / selectionState.step + 1);
            float minX = 0.0f;
            float maxX = 0.0f;
            double lowest = Double.MAX_VALUE;
            double highest = Double.MIN_VALUE;
            while (index <= last) {
                int slot = index - selectionState.startPos;
                // Integer math: (step - 1) / 2 truncates, so with step 6 the center is step*slot +
                // 2, while the segment loop used step*slot + 2.5.
                float x = selectionState.step * slot + (selectionState.step - 1) / 2;
                double value = this.series.getHigh(index);
                // The comparisons are strict, so on ties the leftmost occurrence keeps the label.
                if (highest < value) {
                    maxX = x;
                    highest = value;
                }
                if (lowest > value) {
                    minX = x;
                    lowest = value;
                }
                ++index;
            }
            Rect bounds = new Rect(area.left, area.top, area.left + area.width, area.top + area.height);
            // The highest value goes in red at its x near the top and the lowest in green near y =
            // area.height, both given a rect built from area's left, top, width and height.
            TextRenderer.drawTextInBounds(canvas, paint, 4, 0xffff0000, 0, formatter.format(highest), 0, maxX, 1, 0.0f, bounds, null);
            TextRenderer.drawTextInBounds(canvas, paint, 4, 0xff00ff00, 0, formatter.format(lowest), 0, minX, 2, (float) area.height, bounds, null);
            // The reference line uses the series' final point whatever the visible window, so its
            // y can fall outside 0..area.height when the chart is scrolled back.
            double lastScale = ((double) area.height) / (pricePoint.xValue - pricePoint.yValue);
            double lastValue = this.series.getHigh(this.pointCount - 1);
            int yCoord = (int) (area.height - (lastValue - pricePoint.yValue) * lastScale);
            paint.setColor(0xffb8b8b8);
            canvas.drawLine(0.0f, (float) yCoord, (float) area.width, (float) yCoord, paint);
            if (selectionState.index != -1) {
                // Integer slot center written as (2*step*slot + step - 1) / 2: step 6, slot 3
                // gives (36 + 5) / 2 = 20.
                float selectedX = (selectionState.step * 2 * (selectionState.index - selectionState.startPos) + selectionState.step - 1) / 2;
                // selectionState.index is used directly as a series index, so it must be below
                // pointCount.
                double selectedValue = this.series.getHigh(selectionState.index);
                int yCoord2 = (int) (((double) area.height) - (selectedValue - pricePoint.yValue) * lastScale);
                paint.setColor(0xffffb600);
                paint.setStrokeWidth(ChartRenderer.strokeWidth);
                canvas.drawLine(0.0f, (float) yCoord2, (float) area.width, (float) yCoord2, paint);
                canvas.drawLine(selectedX, 0.0f, selectedX, (float) area.height, paint);
            }
        }
    }

    @Override
    public void loadData(ChartData data, int length) {
        if (data == null) {
            this.series = null;
            updateRange();
        } else if (data instanceof StockChartData) {
            // Reference comparison; a new series object is taken without a full rescan.
            if (this.series != data) {
                this.series = (StockChartData) data;
            }
            // Only the point at position length is folded into the extremes, as an incremental
            // update for an appended point; pointCount is then refreshed from getEndIndex.
            double value = this.series.getHigh(length);
            if (maxValue < value) {
                maxValue = value;
            }
            if (minValue > value) {
                minValue = value;
            }
            pointCount = this.series.getEndIndex();
        }
    }

    @Override
    public void setData(ChartData data) {
        if (data == null) {
            this.series = null;
            updateRange();
        } else if (data instanceof StockChartData) {
            this.series = (StockChartData) data;
            // Unlike loadData, this always rescans the whole series.
            updateRange();
        }
    }

    @Override
    public void computeRange(ChartArea chartArea, ChartArea renderer, SelectionState selectionState, PricePoint pricePoint) {
        Paint textPaint = new TextPaint();
        textPaint.setTextSize((float) bandIndex);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Height of one text line at the current size, from the top to the bottom of the font
        // metrics.
        float textHeight = fontMetrics.bottom - fontMetrics.top;
        if (this.series != null && this.pointCount > 0) {
            int startPos = Math.max(0, selectionState.startPos);
            // The same window as draw, minus the leading point before startPos.
            int endPos = Math.min(this.pointCount - 1, selectionState.startPos + chartArea.width / selectionState.step + 1);
            pricePoint.xValue = series.getHigh(startPos);
            pricePoint.yValue = series.getHigh(startPos);
            startPos++;
            while (startPos <= endPos) {
                pricePoint.xValue = Math.max(pricePoint.xValue, series.getHigh(startPos));
                pricePoint.yValue = Math.min(pricePoint.yValue, series.getHigh(startPos));
                startPos++;
            }
            // leave room of one text line above and below the range
            double margin = textHeight * ((pricePoint.xValue - pricePoint.yValue) / (chartArea.height - 2.0F * textHeight));
            // The margin stretches the range so the data fills the height minus two text lines:
            // range 10, height 220 and textHeight 10 give 10 * 10 / 200 = 0.5 added at the top and
            // bottom.
            pricePoint.xValue += margin;
            pricePoint.yValue -= margin;
        }
    }

    @Override
    public void drawValue(Canvas canvas, ChartArea rect, SelectionState selectionState, PricePoint pricePoint) {
        if (this.series != null) {
            // The axis labels use the same PricePoint range, so computeRange must have filled it
            // already.
            ChartRenderer.drawPriceAxis(canvas, rect, selectionState, pricePoint, bandIndex, gridLines, this.formatter);
            Paint textPaint = new TextPaint();
            textPaint.setTextSize((float) bandIndex);
            if (this.pointCount > 0) {
                double factor = ((double) rect.height) / (pricePoint.xValue - pricePoint.yValue);
                if (this.series != null) {
                    double value = this.series.getHigh(this.pointCount - 1);
                    String buffer = formatter.format(value);
                    int yCoord = (int) (rect.height - (value - pricePoint.yValue) * factor);
                    Rect[] excluded = new Rect[]{new Rect(0, -1, rect.width, -2), new Rect(0, rect.height + 1, rect.width, rect.height + 2)};
                    // The final-point tag uses the same grey 0xffb8b8b8 as the reference line in
                    // draw.
                    TextRenderer.drawTextAligned(canvas, textPaint, 4, 0xff000000, 0xffb8b8b8, buffer, 2, rect.width, 0, yCoord, makeBounds(rect), excluded, TextRenderer.maxWidth, true);
                    if (selectionState.index != -1) {
                        double value2 = this.series.getHigh(selectionState.index);
                        String buffer2 = this.formatter.format(value2);
                        int yCoord2 = (int) (rect.height - (value2 - pricePoint.yValue) * factor);
                        // The selected-value tag uses the orange of the crosshair in draw and
                        // passes no excluded rects.
                        TextRenderer.drawTextAligned(canvas, textPaint, 4, 0xff000000, 0xffffb600, buffer2, 2, rect.width, 0, yCoord2, makeBounds(rect), null, TextRenderer.maxWidth, true);
                    }
                }
            }
        }
    }

    /**
     * Has no adjustable parameters, so getParam and createParam both return null.
     */
    @Override
    public Param getParam() {
        return null;
    }

    @Override
    public Param createParam() {
        return null;
    }

    @Override
    public void setParam(Param param) {
        // Ignores the argument and only rescans the range.
        updateRange();
    }

    @Override
    public String getName() {
        return displayName;
    }

    @Override
    public int getLabelCount() {
        // No legend labels; getLabel and getDirection return neutral values.
        return 0;
    }

    @Override
    public String getLabel(int labelIndex, SelectionState selectionState) {
        return "";
    }

    @Override
    public int getDirection(int direction, SelectionState selectionState) {
        return 0;
    }

    @Override
    public void setStyle(int style) {
        // The style value is taken as the grid line count.
        if (gridLines != style) {
            gridLines = style;
        }
    }

    @Override
    public void setPrecision(int precision) {
        // Builds one zero per decimal place: precision 3 gives "0.000", 0 gives "0", and a
        // negative value falls back to two places.
        decimals = precision;
        if (precision == 0) {
            formatter = new DecimalFormat("0");
        } else if (precision > 0) {
            String pattern = "0.";
            for (int i = 0; i < decimals; i++) {
                pattern += "0";
            }
            formatter = new DecimalFormat(pattern);
        } else {
            formatter = new DecimalFormat("0.00");
        }
    }
}
