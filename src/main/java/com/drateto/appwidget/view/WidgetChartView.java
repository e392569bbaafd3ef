/*
 * Draws a compact intraday price chart for a stock widget. setItem parses the quote's prices into
 * BigDecimal fields. setSmallNCData stores the minute series, derives the vertical range with
 * updatePriceRange and requests a redraw, so setItem must run first for the range to reflect new
 * prices. onDraw then runs drawFrame, drawTimeLine, the middle line and drawPriceVertex in that
 * order, because each step reads fields the previous one set: chartRect and chartTop/chartBottom,
 * then pixelsPerUnit. Without usable data it draws drawChart's fixed hour axis instead.
 */
package com.drateto.appwidget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import com.drateto.appwidget.WidgetSTKData;

import widget2.PageHelper;
import widget2.StockItem;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Keeps all chart state in instance fields that the drawing methods read and overwrite in turn, so
 * a method cannot be called on its own unless an earlier step has already set the fields it
 * depends on.
 */
public class WidgetChartView extends View {
    public static String TAG = "WidgetChartView";
    /**
     * Static, so it is shared by every instance; when true, the price range, range parsing and
     * axis positions are logged under TAG.
     */
    public static boolean DEBUG = false;

    /**
     * Reused by the frame, the middle line and the price line. A Paint keeps its color, style and
     * stroke width between calls, so each user resets or recolors it first.
     */
    private Paint linePaint; // Clear the line and draw the line
    /**
     * Rebuilt from scratch for the frame outline and again for each price-line segment.
     */
    private Path linePath; //Draw the container used for draw line
    /**
     * Captured from getWidth and getHeight at the start of every onDraw; drawFrame and the label
     * baselines read them.
     */
    private int viewWidth, viewHeight;

    /**
     * limit price type. 0: high/low, 1:up/down
     */
    private PriceType priceType;
    /**
     * Starts true when the item has a price limit, and stays true only if updatePriceRange ends up
     * using the limit prices as the range.
     */
    private boolean isRealUpDown = false;
    /**
     * Set by setItem; when it is null, setItem returns early and the other parsed prices stay null
     * as well.
     */
    private BigDecimal prevClose;
    /**
     * A missing high defaults to twice prevClose, and a string that does not parse becomes null.
     */
    private BigDecimal highPrice;
    /**
     * A missing low defaults to zero, and a string that does not parse becomes null.
     */
    private BigDecimal lowPrice;
    /**
     * Limit prices; when the item has no price limit they default to twice prevClose and zero.
     */
    private BigDecimal upHighPrice;
    private BigDecimal upLowPrice;
    /**
     * Stays null when the market type is "06" or the open is absent.
     */
    private BigDecimal openPrice;
    /**
     * Parsed by setItem along with the other prices; the plotted points come from ncData.close
     * instead.
     */
    private BigDecimal lastPrice;
    /**
     * The range mapped onto the chart: maxPrice to upperY, minPrice to lowerY and centerPrice to
     * the middle line. All three are set by updatePriceRange.
     */
    private BigDecimal maxPrice, minPrice, centerPrice;
    /**
     * Float copies of the three prices, used for the per-point comparisons and the pixel
     * arithmetic.
     */
    private float maxPriceValue, minPriceValue, centerPriceValue;
    /**
     * Size of the text "00" as measured with textPaint; drawFrame uses textHeight to leave room
     * for the hour labels below the chart.
     */
    private int textWidth, textHeight;
    /**
     * Scratch rectangle that every getTextBounds call overwrites, so it must be read right after
     * each measurement.
     */
    private Rect textBounds;
    private Paint textPaint;
    /**
     * Label color: white from initPaints, then the item's name color once setItem runs.
     */
    private int textColor;
    /**
     * Color of the horizontal middle line at the center price.
     */
    private int gridLineColor;
    private WidgetSTKData stkData;
    /**
     * The code reads its close, idx, minute, range, rangeCount and totalMinute fields.
     * drawPriceVertex treats idx as each point's minute offset from the first range's start, with
     * the gap minutes between ranges counted.
     */
    private StockItem ncData;   //minute
    /**
     * Frame coordinates that drawFrame fills in on every draw and that the axis and price drawing
     * read.
     */
    private ChartRect chartRect;

    /**
     * ARGB ints as Paint.setColor takes them: colorHighlight marks the second range's divider,
     * colorFrame the outline and colorGridPaint the vertical hour lines.
     */
    private final int colorHighlight = 0xe9a3aeb2;
    private final int colorFrame = 0xff464d4f;
    private final int colorGridPaint = 0xcc777e81;
    /**
     * Not final, because setItem replaces the background with the item's own and picks colorDown
     * by theme.
     */
    private int colorBackground = 0xff040505;
    private int colorDown = 0xff00f000;
    /**
     * Line colors for prices above, below and equal to centerPrice.
     */
    private final int colorUp = 0xfff00000;
    private final int colorFlat = 0xfff0f000;

    /**
     * drawPriceVertex updates it to the current price-area height whenever that height is
     * positive.
     */
    private float vertexStep; //height of the price area
    /**
     * Set by drawTimeLine or drawChart before drawPriceVertex uses it; for example, 300 px of
     * width over 270 minutes gives about 1.11 px per minute.
     */
    private float pixelsPerUnit; //pixels of one minute on the time axis

    /**
     * Horizontal inset applied on both sides of the frame.
     */
    private float leftPadding = 12;
    private int textSizeDp = 6;
    /**
     * The frame starts this far from the top, and the label baselines in drawTimeLine sit half of
     * it above the view's bottom.
     */
    private float textPadding = 8;
    /**
     * Space kept below the frame in addition to the label height.
     */
    private float bottomPadding = 10;
    /**
     * Vertical frame bounds set by drawFrame; price points are clamped to them.
     */
    private float chartBottom;
    private float chartTop;
    /**
     * Multiplier for the price line and the second-range divider; a value of 1 gives 3 px and 2 px
     * strokes.
     */
    private float strokeScale = 1;

    /**
     * BigDecimal constants for the range arithmetic in updatePriceRange and setItem.
     */
    private BigDecimal ZERO = BigDecimal.valueOf(0);
    private BigDecimal ONE = BigDecimal.valueOf(1);
    private BigDecimal TWO = BigDecimal.valueOf(2);
    /**
     * valueOf(double) goes through Double.toString, so this is exactly 0.1 rather than the nearest
     * binary fraction.
     */
    private BigDecimal ONE_TENTH = BigDecimal.valueOf(0.1);
    private BigDecimal HUNDRED = BigDecimal.valueOf(100);

    /**
     * With PRICE_HIGH_LOW the chart is scaled around the day's high and low; any other value lets
     * updatePriceRange use the limit prices when the item has them.
     */
    public enum PriceType {
        PRICE_HIGH_LOW, PRICE_UP_DOWN
    }

    /**
     * Frame geometry in pixels. The left fields hold x values equal to leftPadding and the right
     * fields hold viewWidth minus leftPadding. upperY and lowerY bound the price area, inset by a
     * fifteenth of the frame height.
     */
    class ChartRect {
        public float leftTop, upperY, rightTop, upperMidY, leftBottom, lowerY, rightBottom, lowerMidY;
    }

    /**
     * Only a Context constructor is provided; it builds the paints once so the drawing methods can
     * reset and reuse them.
     */
    public WidgetChartView(Context context) {
        super(context);
        initPaints();
    }

    /**
     * Derives maxPrice, minPrice and centerPrice from the parsed quote, caches their float values,
     * then measures the label text. Without usable limit prices, the range is made symmetric
     * around the previous close by mirroring the larger of the two distances to the high and the
     * low. It reads the fields that setItem filled; setSmallNCData calls it.
     */
    private void updatePriceRange() {
        if (stkData == null) return;

        //decide whether up/down type or not
        isRealUpDown = true;

        // The limit-price range is only considered for items that report a price limit.
        if (!stkData.hasPriceLimit()) {
            isRealUpDown = false;
        }
        // Limit-price branch, taken only when priceType is not PRICE_HIGH_LOW, which is the
        // default that initPaints sets.
        if (priceType != PriceType.PRICE_HIGH_LOW && isRealUpDown) {
            // With no previous close, the range spans zero to twice the open and is centered on
            // the open.
            if (prevClose == null) {
                maxPrice = openPrice.multiply(TWO);
                minPrice = ZERO;
                centerPrice = openPrice;
            } else {
                centerPrice = prevClose;
            }
            // A nonzero upper limit makes the limits the range, overriding the open-based values
            // set just above.
            if (upHighPrice != null && upHighPrice.floatValue() != 0F) {
                isRealUpDown = true;
                maxPrice = upHighPrice;
                minPrice = upLowPrice;
            } else {
                isRealUpDown = false;
                if (DEBUG) {
                    Log.d(TAG, "hi==" + highPrice + "==yClose==" + prevClose + "==low==" + lowPrice);
                }
                if (highPrice != null && lowPrice != null) {
                    // maxPrice and minPrice first hold the distances from the previous close up to
                    // the high and down to the low.
                    maxPrice = highPrice.subtract(prevClose);
                    minPrice = prevClose.subtract(lowPrice);
                    //需要去取差較大的那方作為較大值
                    if (maxPrice.compareTo(minPrice) > 0) {
                        // Example: close 100, high 106 and low 97 give distances of 6 and 3, so
                        // the range becomes 94 to 106, mirrored around 100.
                        minPrice = prevClose.subtract(maxPrice);
                        maxPrice = highPrice;
                    } else if (maxPrice.compareTo(minPrice) < 0) {
                        // Mirror case: close 100, high 102 and low 95 give a range of 95 to 105.
                        maxPrice = prevClose.add(minPrice);
                        minPrice = lowPrice;
                    } else {
                        // Equal distances already make the range symmetric, so the high and low
                        // are used as they are.
                        maxPrice = highPrice;
                        minPrice = lowPrice;
                    }
                } else {
                    // Without a high and low the range collapses to the previous close, and
                    // drawPriceVertex then draws every point on the middle line.
                    maxPrice = minPrice = prevClose;
                }
            }

            // Raises centerPrice's scale to match maxPrice; a larger scale never rounds, so the
            // value is unchanged and only its decimal places grow.
            if (maxPrice.scale() > centerPrice.scale()) {
                centerPrice = centerPrice.setScale(maxPrice.scale());
            }
        } else {
            // Default branch, used for PRICE_HIGH_LOW or when the item has no price limit.
            isRealUpDown = false;
            if (prevClose == null) {
                maxPrice = openPrice.multiply(TWO);
                minPrice = ZERO;
                centerPrice = openPrice;
            } else if (highPrice != null && lowPrice != null) {
                maxPrice = highPrice.subtract(prevClose);
                minPrice = prevClose.subtract(lowPrice);
                //需要去取差較大的那方作為較大值
                if (maxPrice.compareTo(minPrice) > 0) {
                    minPrice = prevClose.subtract(maxPrice);
                    maxPrice = highPrice;
                } else if (maxPrice.compareTo(minPrice) < 0) {
                    maxPrice = prevClose.add(minPrice);
                    minPrice = lowPrice;
                } else {
                    // a side without difference is widened by a tenth of the previous close
                    if (maxPrice.compareTo(ZERO) == 0) {
                        // The two distances are equal here, so either both sides are widened or
                        // neither is; for example, close 50 with high and low both at 50 gives 45
                        // to 55.
                        maxPrice = highPrice.add(prevClose.multiply(ONE_TENTH));
                    } else {
                        maxPrice = highPrice;
                    }
                    if (minPrice.compareTo(ZERO) == 0) {
                        minPrice = lowPrice.subtract(prevClose.multiply(ONE_TENTH));
                    } else {
                        minPrice = lowPrice;
                    }
                }
                // In all three cases above, the previous close lies exactly midway between
                // maxPrice and minPrice.
                centerPrice = prevClose;
            } else {
                // No high or low: the range runs from zero to twice the open, or collapses to a
                // zero range centered on the previous close when the open is absent too.
                if (openPrice == null) {
                    maxPrice = ZERO;
                    centerPrice = prevClose;
                } else {
                    maxPrice = openPrice.multiply(TWO);
                    centerPrice = openPrice;
                }
                minPrice = ZERO;
            }
        }

        // The drawing code compares and scales with these float values rather than with the
        // BigDecimals.
        centerPriceValue = centerPrice.floatValue();
        maxPriceValue = maxPrice.floatValue();
        minPriceValue = minPrice.floatValue();

        if (DEBUG) {
            Log.i(TAG, "IsRealUpDown:" + isRealUpDown);
            Log.i(TAG, "MaxPrice:" + maxPrice + " = CenterPrice:" + centerPrice + " = MinPrice:" + minPrice);
        }

        // Measures "00" as a two-digit hour label; on the data path in onDraw, drawFrame later
        // reads textHeight from this measurement.
        String textContent = "00";
        textPaint.getTextBounds(textContent, 0, textContent.length(), textBounds);

        textWidth = textBounds.width();
        textHeight = textBounds.height();
    }

    /**
     * Fallback drawing used by onDraw when stock or minute data is missing. It draws the frame and
     * middle line, then either a fixed 09-to-13 hour axis or, when the minute data has time
     * ranges, drawTimeLine's axis. No price line is drawn.
     */
    private void drawChart(Canvas canvas) {

        // Measured here because drawFrame below needs textHeight, and this path can run before
        // updatePriceRange ever has.
        String textContent = "00";
        textPaint.getTextBounds(textContent, 0, textContent.length(), textBounds);

        textWidth = textBounds.width();
        textHeight = textBounds.height();

        drawFrame(canvas);

        //###Draw middle line
        float baseY = (chartRect.upperY + chartRect.lowerY) / 2;
        textPaint.setColor(Color.WHITE);
        linePaint.reset();
        linePaint.setColor(gridLineColor);
        // The middle line sits halfway between upperY and lowerY, which is the y at which
        // centerPrice is drawn.
        canvas.drawLine(chartRect.leftTop, baseY, chartRect.rightTop, baseY, linePaint);

        //###Setup time line paint
        Paint tempPaint = new Paint();
        // Thin 1 px stroke shared by all the vertical hour lines on this path.
        tempPaint.setColor(colorGridPaint);
        tempPaint.setStyle(Paint.Style.STROKE);
        tempPaint.setStrokeWidth(1);

        //## Without time ranges draw a default hour axis from 09 to 13
        if (ncData == null || ncData.rangeCount == 0) {
            //###Setup draw the hour string
            int startHour = 9;

            textPaint.setColor(textColor);
            textPaint.setTextAlign(Paint.Align.LEFT);
            // The start label is left-aligned at the frame's left edge so it stays inside the
            // view; its baseline is textPadding/2 plus the text height below chartBottom.
            canvas.drawText(String.format("%02d", startHour), chartRect.leftBottom, chartBottom + textHeight + textPadding / 2, textPaint);

            // 270 minutes span 09:00 to 13:30; for example, a 270 px wide frame gives 1 px per
            // minute.
            pixelsPerUnit = (chartRect.rightBottom - chartRect.leftBottom) / 270;

            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setColor(textColor);

            // Draws lines and centered labels for hours 10 through 13; hour 13 lands at minute 240
            // of 270, so the last half hour has no label.
            int nowHour = 10;
            for (int i = 0; i < 4; i++) {

                float paintX = chartRect.leftBottom;
                // The offset is the minutes since 09:00 times pixelsPerUnit; for example, hour 11
                // sits 120 minutes in.
                paintX = paintX + (float) (nowHour - startHour) * 60 * pixelsPerUnit;
                canvas.drawLine(paintX, chartBottom, paintX, chartTop, tempPaint);
                canvas.drawText(String.format("%02d", nowHour), paintX, chartBottom + textHeight + textPadding / 2, textPaint);
                nowHour++;
            }

        } else {
            // Time ranges exist but there are no points or no stock item, so only the range-based
            // axis is drawn.
            drawTimeLine(canvas);
        }

    }

    /**
     * Lays out the chart from the current view size and text height, fills the background and
     * strokes a 2 px outline. It writes chartTop, chartBottom and every chartRect field, which
     * drawTimeLine and drawPriceVertex then read, so it must run first in each draw.
     */
    private void drawFrame(Canvas canvas) {
        chartTop = textPadding;
        // Example: a height of 120, a text height of 8 and a bottomPadding of 10 give chartBottom
        // 102, leaving a strip below for the labels.
        chartBottom = viewHeight - textHeight - bottomPadding;

        chartRect.leftTop = leftPadding;
        // The inset is a fifteenth of the frame height at top and bottom. With chartTop 8 and
        // chartBottom 102, upperY is about 14.3 and lowerY about 95.7, and clamped points can
        // still reach the margins.
        chartRect.upperY = chartTop + (chartBottom - chartTop) / 15;
        chartRect.rightTop = viewWidth - leftPadding;
        chartRect.upperMidY = chartRect.upperY;

        chartRect.leftBottom = leftPadding;
        chartRect.lowerY = chartBottom - (chartBottom - chartTop) / 15;
        chartRect.rightBottom = viewWidth - leftPadding;
        chartRect.lowerMidY = chartRect.lowerY;

        //##Draw color background
        linePaint.reset();
        linePaint.setColor(colorBackground);
        linePaint.setStyle(Paint.Style.FILL);
        // The fill covers the full frame height, not only the inset price area.
        canvas.drawRect(chartRect.leftBottom, chartTop, chartRect.rightBottom, chartBottom, linePaint); //Background Rect

        linePaint.setColor(colorFrame);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2);

        //##Init decoration line Path
        linePath.reset();
        // Outline path around the same rectangle; close() adds the left edge.
        linePath.moveTo(chartRect.leftTop, chartTop);
        linePath.lineTo(chartRect.rightTop, chartTop);
        linePath.lineTo(chartRect.rightBottom, chartBottom);
        linePath.lineTo(chartRect.leftBottom, chartBottom);

        linePath.close();

        canvas.drawPath(linePath, linePaint);

    }

    /**
     * Draws the minute closes as a polyline whose color follows each point's side of centerPrice.
     * Ranges are laid side by side from their own x start, so the gap minutes between them take no
     * width. Whenever consecutive points straddle the middle line, the path is split at the
     * interpolated crossing so each side is stroked in its own color. It needs drawFrame's
     * chartRect and the pixelsPerUnit set by drawTimeLine.
     */
    private void drawPriceVertex(Canvas canvas) {
        if (DEBUG) {
            Log.i(TAG, "--------------------StartDrawPriceVertex--------------------");
        }
        //##Painting value by price high low
        float chartHeight = chartRect.lowerY - chartRect.upperY;
        float halfHeight = chartHeight / 2;
        // Prices above the center scale into the upper half and prices below into the lower half,
        // each against its own distance from the center.
        float baseY = chartRect.upperY + halfHeight;
        // Zero when maxPrice equals minPrice; every point is then drawn on the middle line.
        float allMinuteRange = maxPrice.subtract(minPrice).floatValue();

        //clear path of last ticker
        linePath.reset();

        //clear drawColor
        linePaint.reset();
        // Anti-aliasing and a 3 px stroke, times strokeScale, for the price line.
        linePaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(3 * strokeScale);

        //##Find the largest price deviation above and below the center price
        float maxPivot = 0;
        float minPivot = 0;
        for (int k = 0; k < ncData.close.size(); k++) {
            // Closes exactly at the center are ignored, and a pivot stays 0 when no close lies on
            // its side.
            float compareCenterValue = ncData.close.get(k).floatValue() - centerPriceValue;
            if (compareCenterValue > 0) {
                if (maxPivot < compareCenterValue) {
                    maxPivot = compareCenterValue;
                }
            } else if (compareCenterValue < 0) {
                if (minPivot > compareCenterValue) {
                    minPivot = compareCenterValue;
                }
            }
        }

        // Only a positive height replaces the stored value, so a collapsed frame keeps the
        // previous one.
        if (chartHeight > 0 && chartHeight != vertexStep) {
            vertexStep = chartHeight;
        }

        // x where the current range begins; it advances by each range's own minute count, not by
        // clock time.
        float paintX = chartRect.leftBottom;

        //On high and low part, centerPriceValue, all price is
        //above or below of this center price value
        float maxPriceDiff = maxPrice.subtract(centerPrice).floatValue();
        // Example: center 100, max 106, min 94, halfHeight 40 and baseY 55 map a close of 103 to
        // 55 minus 3/6 of 40, which is 35, and a close of 97 to 75.
        float minPriceDiff = centerPrice.subtract(minPrice).floatValue();

        // Pixel y of the previously drawn point; a range whose first point is not at its start is
        // joined from this height at the range's left edge.
        float lastY = baseY;
        // thisMinute and theNextMinute bound the current range on the idx scale, and startMinute
        // is that range's first minute, used to convert idx to x.
        int theNextMinute = 0;
        int index = 0;
        int startMinute = 0;
        int thisMinute = 0;
        // x at which the current same-side segment began.
        float segmentStartX = 0;

        for (int i = 0; i < ncData.range.size(); i++) {

            if (i != 0) {
                // For later ranges, thisMinute takes the start that was set after the gap at the
                // end of the previous pass.
                thisMinute = theNextMinute;
            }
            // Range end on the idx scale: the range's start plus its length in minutes.
            theNextMinute += ncData.minute.get(i);
            //set path to initial position
            linePath.reset();
            boolean isFirstPoint = true; //Current point is first point of this range
            // Consumes points in order while they fall inside this range; index carries over to
            // the next range, so the code expects idx in ascending order.
            while (index < ncData.idx.size() && ncData.idx.get(index) <= theNextMinute) {
                float drawPrice = ncData.close.get(index).floatValue();

                // Points before the range start are skipped without being drawn.
                if (ncData.idx.get(index) < thisMinute) {
                    index++;
                    continue;
                }

                //Get draw drawY pixel point
                float handleMaxY;
                // With a zero range, every point is drawn on the center line.
                if (allMinuteRange == 0) {
                    handleMaxY = baseY;
                } else if (drawPrice == centerPriceValue) {
                    handleMaxY = baseY;
                } else if (drawPrice > centerPriceValue) {
                    handleMaxY = baseY - ((drawPrice - centerPriceValue) / (maxPriceDiff)) * halfHeight;
                } else {
                    handleMaxY = baseY + ((centerPriceValue - drawPrice) / (minPriceDiff)) * halfHeight;
                }

                // Clamped to the frame rather than to the inset price area, so prices beyond
                // maxPrice or minPrice still stay inside the outline.
                if (handleMaxY < chartTop) {
                    handleMaxY = chartTop;
                } else if (handleMaxY > chartBottom) {
                    handleMaxY = chartBottom;
                }

                // Set first point of path and line color
                if (isFirstPoint) {

                    // x is the point's minute offset within the range times pixelsPerUnit, added
                    // to the range's left x.
                    segmentStartX = (ncData.idx.get(index) - startMinute) * pixelsPerUnit + paintX;

                    //Init paint x and y by first point
                    if (ncData.idx.get(index) == startMinute) {
                        linePath.moveTo(segmentStartX, handleMaxY);
                    } else {
                        // A late first point is joined from the range's left edge at the previous
                        // y, and the segment start moves back to that edge.
                        linePath.moveTo(paintX, lastY);
                        linePath.lineTo(segmentStartX, handleMaxY);
                        segmentStartX = paintX;
                    }

                    // Set next point line color
                    if (drawPrice > centerPriceValue) {
                        linePaint.setColor(colorUp);
                    } else if (drawPrice < centerPriceValue) {
                        linePaint.setColor(colorDown);
                    } else {
                        // A first point exactly on the center takes its color from the side the
                        // line came from.
                        if (lastY < baseY) {
                            linePaint.setColor(colorUp);
                        } else if (lastY > baseY) {
                            linePaint.setColor(colorDown);
                        } else {
                            linePaint.setColor(colorFlat);
                        }
                    }

                    isFirstPoint = false;
                }

                // Taken only when the following point belongs to this range; otherwise the else
                // branch below ends the range.
                if (index != ncData.idx.size() - 1 && ncData.idx.get(index + 1) <= theNextMinute) {
                    // nextY is the next close price, not a pixel value.
                    float nextY = ncData.close.get(index + 1).floatValue();
                    float midX = (ncData.idx.get(index) - startMinute) * pixelsPerUnit + paintX;

                    if (drawPrice > centerPriceValue) {
                        // Crossing from above to below: the path ends at the interpolated
                        // crossing, is stroked in the up color, then restarts there in the down
                        // color.
                        if (nextY < centerPriceValue) {
                            linePath.lineTo(midX, handleMaxY);//draw high line

                            //Calculate next value min pixel
                            float infiniteLessMax;
                            // The zero-range check keeps the division below from running when
                            // maxPrice equals minPrice.
                            if (allMinuteRange == 0) {
                                infiniteLessMax = centerPriceValue;
                            } else {
                                float infiniteLessRange = centerPrice.subtract(minPrice).floatValue();
                                // Pixel y of the next point on the lower-half scale.
                                infiniteLessMax = baseY + ((centerPriceValue - nextY) / (infiniteLessRange)) * halfHeight;
                            }

                            //Calculate next value X coordinate
                            float nextXDistance = (ncData.idx.get(index + 1) - ncData.idx.get(index)) * pixelsPerUnit;
                            float midOffset = handleMaxY - baseY;
                            // By similar triangles, the crossing splits the step in the ratio of
                            // the two distances from the middle line. Example: 20 px above, 10 px
                            // below and a 3 px step give a crossing 2 px to the right of midX.
                            float crossMidX = midX + nextXDistance * Math.abs(midOffset) / (Math.abs(midOffset) + Math.abs(infiniteLessMax - baseY));

                            linePath.lineTo(crossMidX, baseY);

                            //High band
                            linePaint.setStyle(Paint.Style.STROKE);
                            canvas.drawPath(linePath, linePaint);
                            linePath.lineTo(segmentStartX, baseY);
                            linePath.close();
                            linePaint.setStyle(Paint.Style.STROKE);

                            // Next line, start point is crossMidX
                            linePath.reset();
                            linePath.moveTo(crossMidX, baseY);

                            //Set Color
                            linePaint.setColor(colorDown);

                            segmentStartX = crossMidX;
                        } else if (nextY == centerPriceValue) {
                            // The next point sits on the center: the line down to it is stroked in
                            // the up color, and the flat color is set for what follows.
                            linePath.lineTo(midX, handleMaxY);//draw high line
                            float nextXDistance = (ncData.idx.get(index + 1) - ncData.idx.get(index)) * pixelsPerUnit;
                            // Here crossMidX is simply the next point's x.
                            float crossMidX = midX + nextXDistance;

                            linePath.lineTo(crossMidX, baseY);

                            //High band
                            linePaint.setStyle(Paint.Style.STROKE);
                            linePaint.setColor(colorUp);
                            canvas.drawPath(linePath, linePaint);

                            linePaint.setColor(colorFlat);
                        } else {
                            // Both points are on the upper side, so the line just extends.
                            linePath.lineTo(midX, handleMaxY);
                            linePaint.setColor(colorUp);
                        }
                        // lastY records this point's pixel y for the color fallback and for
                        // joining the next range.
                        lastY = handleMaxY;
                    } else if (!(drawPrice < centerPriceValue)) {
                        //case that drawPrice == centerPriceValue
                        if (nextY > centerPriceValue) {
                            // Leaving the center upward. When the line arrived from off center,
                            // the path is closed back to segmentStartX; when it arrived flat along
                            // the center, the flat run is stroked. Either way a new path starts
                            // here in the up color.
                            linePaint.setStyle(Paint.Style.STROKE);
                            if (lastY > baseY) {
                                linePath.lineTo(segmentStartX, baseY);
                                linePath.close();
                                segmentStartX = midX;
                            } else if (lastY < baseY) {
                                linePath.lineTo(segmentStartX, baseY);
                                linePath.close();
                                segmentStartX = midX;
                            } else {
                                canvas.drawPath(linePath, linePaint);
                            }

                            linePath.reset();
                            linePath.moveTo(midX, baseY);

                            //Set Color
                            linePaint.setColor(colorUp);
                        } else if (nextY < centerPriceValue) {
                            // Same as the upward case, but leaving the center downward and
                            // switching to the down color.
                            linePaint.setStyle(Paint.Style.STROKE);
                            if (lastY > baseY) {
                                linePath.lineTo(segmentStartX, baseY);
                                linePath.close();
                                segmentStartX = midX;
                            } else if (lastY < baseY) {
                                linePath.lineTo(segmentStartX, baseY);
                                linePath.close();
                                segmentStartX = midX;
                            } else {
                                canvas.drawPath(linePath, linePaint);
                            }

                            linePath.reset();
                            linePath.moveTo(midX, baseY);

                            //Set Color
                            linePaint.setColor(colorDown);
                        } else {
                            // Staying on the center: the path extends one step along the middle
                            // line, after restarting at this point if the line arrived from off
                            // center.
                            float nextXDistance = (ncData.idx.get(index + 1) - ncData.idx.get(index)) * pixelsPerUnit;
                            if (lastY > baseY) {
                                linePath.lineTo(segmentStartX, baseY);
                                linePath.close();
                                linePath.reset();
                                linePath.moveTo(midX, baseY);
                                linePath.lineTo(nextXDistance + midX, baseY);
                                segmentStartX = midX;
                            } else if (lastY < baseY) {
                                linePath.lineTo(segmentStartX, baseY);
                                linePath.close();
                                linePath.reset();
                                linePath.moveTo(midX, baseY);
                                linePath.lineTo(nextXDistance + midX, baseY);
                                segmentStartX = midX;
                            } else {
                                linePath.lineTo(midX + nextXDistance, baseY);
                                // Already flat, so the line extends and keeps the flat color.
                                linePaint.setColor(colorFlat);
                            }
                        }
                        // Setting lastY to baseY makes the next steps treat the line as coming
                        // from the center.
                        lastY = baseY;
                    } else {
                        // Mirror of the upper case: crossing from below to above, with the next
                        // point's y on the upper-half scale.
                        if (nextY > centerPriceValue) {
                            linePath.lineTo(midX, handleMaxY);
                            float infiniteLessMin;
                            if (allMinuteRange == 0) {
                                infiniteLessMin = centerPriceValue;
                            } else {
                                float infiniteLessRange = maxPrice.subtract(centerPrice).floatValue();
                                infiniteLessMin = baseY - ((nextY - centerPriceValue) / (infiniteLessRange)) * halfHeight;
                            }

                            float nextXDistance = (ncData.idx.get(index + 1) - ncData.idx.get(index)) * pixelsPerUnit;
                            float midOffset = handleMaxY - baseY;
                            // Same ratio as in the upper case, using the next point's distance
                            // above the middle line.
                            float crossMidX = midX + nextXDistance * Math.abs(midOffset) / (Math.abs(midOffset) + Math.abs(infiniteLessMin - baseY));

                            linePath.lineTo(crossMidX, baseY);

                            //Low band
                            linePaint.setStyle(Paint.Style.STROKE);
                            canvas.drawPath(linePath, linePaint);
                            linePath.lineTo(segmentStartX, baseY);
                            linePath.close();
                            linePaint.setStyle(Paint.Style.STROKE);

                            // Next line, start point is crossMidX
                            linePath.reset();
                            linePath.moveTo(crossMidX, baseY);

                            //Set Color
                            linePaint.setColor(colorUp);

                            segmentStartX = crossMidX;
                        } else if (nextY == centerPriceValue) {
                            // Rising onto the center: the line is stroked in the down color, then
                            // the flat color is set.
                            linePath.lineTo(midX, handleMaxY);//draw low line
                            float nextXDistance = (ncData.idx.get(index + 1) - ncData.idx.get(index)) * pixelsPerUnit;
                            float crossMidX = midX + nextXDistance;

                            linePath.lineTo(crossMidX, baseY);

                            //Low band
                            linePaint.setStyle(Paint.Style.STROKE);
                            linePaint.setColor(colorDown);
                            canvas.drawPath(linePath, linePaint);

                            linePaint.setColor(colorFlat);
                        } else {
                            // Both points are below the center, so the line just extends.
                            linePath.lineTo(midX, handleMaxY);
                            linePaint.setColor(colorDown);
                        }
                        lastY = handleMaxY;
                    }
                } else {
                    //If end point of this range, plot current line
                    float endX = (ncData.idx.get(index) - startMinute) * pixelsPerUnit + paintX;
                    // Last point of the range: the path is extended to it and stroked in the color
                    // of this point's side, where a smaller y means a higher price.
                    linePath.lineTo(endX, handleMaxY);

                    if (handleMaxY < baseY) {
                        linePaint.setColor(colorUp);
                    } else if (handleMaxY > baseY) {
                        linePaint.setColor(colorDown);
                    } else {
                        // On the center, the color follows the side the line came from.
                        if (lastY < baseY) {
                            linePaint.setColor(colorUp);
                        } else if (lastY > baseY) {
                            linePaint.setColor(colorDown);
                        } else {
                            linePaint.setColor(colorFlat);
                        }
                    }

                    canvas.drawPath(linePath, linePaint);
                    linePath.lineTo(endX + pixelsPerUnit / 2, baseY);
                    linePath.lineTo(endX, baseY);
                    linePath.lineTo(segmentStartX, baseY);
                    linePath.close();
                    linePaint.setStyle(Paint.Style.STROKE);

                    linePath.reset();
                    // lastY carries over to the next range, whose first point may be joined from
                    // it.
                    lastY = handleMaxY;
                }
                index++;
            }

            /* Calculate next start point pixel**/
            paintX = paintX + ncData.minute.get(i) * pixelsPerUnit;
            // The gap between this range's end and the next range's start is added to the idx
            // scale only, so closed-market time takes no width.
            if (i < (ncData.rangeCount - 1)) {
                // Range strings hold the start hour, start minute, end hour and end minute at
                // positions 0-2, 2-4, 4-6 and 6-8.
                int hour = Integer.parseInt(ncData.range.get(i).substring(4, 6));
                int minute = Integer.parseInt(ncData.range.get(i).substring(6, 8));
                int nextStartHour = Integer.parseInt(ncData.range.get(i + 1).substring(0, 2));
                int nextStartMinute = Integer.parseInt(ncData.range.get(i + 1).substring(2, 4));

                if (DEBUG) {
                    Log.d(TAG, "NowHour:" + hour + " = NowMinute:" + minute);
                    Log.d(TAG, "AfterHour:" + nextStartHour + " = AfterMinute:" + nextStartMinute);
                }

                int hourRange = nextStartHour - hour;
                int minuteRange = nextStartMinute - minute;
                // Example: a range ending at 11:30 and a next range starting at 13:00 give
                // (13-11)*60 + (0-30) = 90 gap minutes.
                int thisRange = hourRange * 60 + minuteRange;

                if (DEBUG) {
                    Log.d(TAG, "Range:" + thisRange);
                }
                // Continuing that example with a 150-minute first range, the second range starts
                // at 240 on the idx scale, while its x starts 150 minutes in.
                startMinute = theNextMinute + thisRange;
                theNextMinute = startMinute;
            }

        }

        if (DEBUG) {
            Log.i(TAG, "--------------------EndDrawPriceVertex--------------------");
        }
    }

    /**
     * Draws the vertical hour lines and the time labels below the frame, and sets pixelsPerUnit
     * from the frame width and ncData.totalMinute for drawPriceVertex. A single range gets a line
     * and a label on every full hour. Several ranges are laid end to end: items whose sid starts
     * with "*" get range boundary times and three-hour lines, and other items are labeled hour by
     * hour. lastEndX records how far the previous label reached, and later labels left of it are
     * skipped.
     */
    private void drawTimeLine(Canvas canvas) {
        //## Redraw chart because init some attributes
        linePaint.reset();

        linePaint.setColor(colorHighlight);

        textPaint.setColor(textColor);
        // Text size is set again because onDraw reset textPaint.
        textPaint.setTextSize(PageHelper.dpToPx(getContext(), textSizeDp));
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.LEFT);

        Paint tempPaint = new Paint();
        tempPaint.setColor(colorGridPaint);
        tempPaint.setStyle(Paint.Style.STROKE);
        tempPaint.setStrokeWidth(1);

        // Hour positions are walked left to right from the frame's left edge.
        float startX = chartRect.leftTop;

        int overNight = 24;

        // Start hour and minute of the first range, used by the single-range walks.
        int temptHours = Integer.parseInt(ncData.range.get(0).substring(0, 2));
        int temptMinutes = Integer.parseInt(ncData.range.get(0).substring(2, 4));

        if (ncData.rangeCount == 1) {
            // Example: a 09:00 to 13:30 range has 270 minutes, so a 270 px frame gives 1 px per
            // minute.
            pixelsPerUnit = (chartRect.rightTop - chartRect.leftTop) / ncData.totalMinute;

            // Starting one text width left of the edge lets the first label pass the spacing check
            // below.
            float lastEndX = startX - textWidth;

            // An off-hour start jumps to the next full hour; for example, 09:30 moves 30 minutes
            // right and labels 10.
            if (temptMinutes != 0) {
                startX += (60 - temptMinutes) * pixelsPerUnit;
                temptHours++;
            }
            while (true) {
                // The walk ends once an hour lies beyond the right edge, and no line is drawn at
                // the left edge, where the frame outline already runs.
                if (!(startX <= chartRect.rightBottom)) {
                    break;
                } else if (startX != chartRect.leftBottom) {
                    canvas.drawLine(startX, chartTop, startX, chartBottom, tempPaint);
                }
                if (DEBUG) {
                    Log.d(TAG, "DrawHour:" + temptHours + " = DrawX:" + startX);
                }

                String baseText = String.format("%02d", temptHours);
                textPaint.getTextBounds(baseText, 0, baseText.length(), textBounds);
                int currentTextWidth = textBounds.width();
                // A label is drawn only if it clears the previous label's recorded end, and the
                // recorded end adds half a label width of spacing.
                if (startX - textWidth >= lastEndX) {
                    lastEndX = currentTextWidth + startX + currentTextWidth / 2;
                    // Near the right edge the label shifts left by three quarters of its width
                    // instead of a third, keeping it inside the view; the width arithmetic uses
                    // integer division.
                    if (lastEndX > chartRect.rightBottom) {
                        canvas.drawText(baseText, startX - (currentTextWidth * 3 / 4), viewHeight - textPadding / 2, textPaint);
                    } else {
                        canvas.drawText(baseText, startX - (currentTextWidth / 3), viewHeight - textPadding / 2, textPaint);
                    }
                }

                // Stopping after drawing at exactly the right edge keeps any line from going past
                // the frame.
                if (startX == chartRect.rightBottom) {
                    break;
                }

                temptHours += 1;

                // Hours wrap from 23 to 00 for sessions that cross midnight.
                if (temptHours == overNight) {
                    temptHours = 0;
                }

                startX = startX + 60 * pixelsPerUnit;

                // Float steps can overshoot the right edge slightly, so an overshoot of less than
                // one minute snaps to the edge and the closing hour is still drawn; for example,
                // at 1 px per minute with the edge at 300, a position of 300.4 becomes 300.
                if (startX > chartRect.rightBottom && (Math.abs(startX - chartRect.rightBottom) < pixelsPerUnit)) {
                    startX = chartRect.rightBottom;
                }
            }

        } else {
            // Reached when rangeCount is not 1.
            pixelsPerUnit = 0F;

            float lastEndX = startX;

            // Zero or fewer ranges: the same hourly walk as above, with labels centered on their
            // lines.
            if (ncData.rangeCount <= 1) {
                if (DEBUG) {
                    Log.d(TAG, "ThisRange:" + ncData.range.get(0));
                }
                pixelsPerUnit = (chartRect.rightBottom - chartRect.leftTop) / ncData.totalMinute;

                if (temptMinutes != 0) {
                    startX += (60 - temptMinutes) * pixelsPerUnit;
                    temptHours++;
                    if (temptHours == 24) {
                        temptHours = 0;
                    }
                }
                while (true) {
                    if (!(startX <= chartRect.rightBottom)) {
                        break;
                    }
                    if (startX != chartRect.leftBottom) {
                        canvas.drawLine(startX, chartTop, startX, chartBottom, tempPaint);
                    }

                    String baseText = String.format("%02d", temptHours);
                    textPaint.getTextBounds(baseText, 0, baseText.length(), textBounds);
                    int currentTextWidth = textBounds.width();
                    if (startX >= lastEndX) {
                        float halfTextWidth = currentTextWidth / 2;
                        canvas.drawText(baseText, startX - halfTextWidth, viewHeight - textPadding / 2, textPaint);
                        lastEndX = currentTextWidth + startX + halfTextWidth;
                    }

                    if (startX == chartRect.rightBottom) {
                        break;
                    }

                    temptHours++;
                    if (temptHours == 24) {
                        temptHours = 0;
                    }

                    startX = startX + 60 * pixelsPerUnit;

                    if (startX > chartRect.rightBottom && (Math.abs(startX - chartRect.rightBottom) < pixelsPerUnit)) {
                        startX = chartRect.rightBottom;
                    }
                }
            } else {
                // Several ranges share the width in proportion to their minutes and are laid end
                // to end with no space for the gaps between them.
                pixelsPerUnit = (chartRect.rightBottom - chartRect.leftBottom) / ncData.totalMinute;
                String thisRangeStr = "";
                for (int i = 0; i < ncData.range.size(); i++) {
                    linePaint.reset();
                    linePaint.setColor(colorHighlight);

                    String thisRange = ncData.range.get(i);

                    // hour and minute start as the range start; hour advances as the walk moves
                    // through the range, while startHour keeps the start.
                    int hour = Integer.parseInt(thisRange.substring(0, 2));
                    int minute = Integer.parseInt(thisRange.substring(2, 4));

                    int startHour = Integer.parseInt(thisRange.substring(0, 2));
                    int startMinute = Integer.parseInt(thisRange.substring(2, 4));
                    int endHour = Integer.parseInt(thisRange.substring(4, 6));
                    int endMinute = Integer.parseInt(thisRange.substring(6, 8));

                    if (DEBUG) {
                        Log.d(TAG, "ThisRange:" + thisRange);
                        Log.d(TAG, "Hour:" + hour + " = Minute:" + minute);
                        Log.d(TAG, "StartHour:" + startHour + " = StartMinute:" + startMinute);
                        Log.d(TAG, "EndHour:" + endHour + " = EndMinute:" + endMinute);
                    }

                    //Paint Time line
                    if (stkData.getSid().startsWith("*")) {
                        if (startHour >= 24) {
                            startHour -= 24;
                        }
                        if (endHour >= 24) {
                            endHour -= 24;
                        }

                        if (hour >= 24) {
                            hour -= 24;
                        }

                        // After that adjustment, an end hour below the start hour means the range
                        // ends on the next day.
                        boolean isPastMidnight = endHour < startHour;

                        float whiteDotEndX;
                        // The first range gets a grid line and its start time at the left edge.
                        if (i == 0) {

                            canvas.drawLine(startX, chartTop, startX, chartBottom, tempPaint);

                            StringBuilder rangeTimeString = new StringBuilder();
                            rangeTimeString.append(String.format("%02d", startHour))
                                    .append(":").append(String.format("%02d", startMinute));

                            textPaint.getTextBounds(rangeTimeString.toString(), 0, rangeTimeString.toString().length(), textBounds);
                            int currentTextWidth = textBounds.width();
                            // The label is centered on the line when it stays right of x 0, and
                            // otherwise left-aligned at the line.
                            if (startX >= lastEndX && (startX - (currentTextWidth / 2)) >= 0) {
                                lastEndX = startX + (currentTextWidth / 2);
                                canvas.drawText(rangeTimeString.toString(), startX - (currentTextWidth / 2), viewHeight - textPadding / 2, textPaint);
                            } else if (startX >= lastEndX) {
                                lastEndX = startX + (currentTextWidth);
                                canvas.drawText(rangeTimeString.toString(), startX, viewHeight - textPadding / 2, textPaint);
                            }

                            if (isPastMidnight) {
                                // whiteDotEndX is the x where this range ends: its start plus its
                                // length in minutes.
                                whiteDotEndX = minutesBetween(true, startHour, startMinute, endHour, endMinute) * pixelsPerUnit + startX;
                            } else {
                                whiteDotEndX = minutesBetween(false, startHour, startMinute, endHour, endMinute) * pixelsPerUnit + startX;
                            }

                            //##Store end hour and minute for the next range label
                            thisRangeStr = String.format("%02d", endHour) + ":" + String.format("%02d", endMinute);
                        } else {
                            // Later ranges start with no end x; only the second range sets one
                            // below, so ranges after it get no labels or three-hour lines.
                            whiteDotEndX = 0F;
                        }

                        // The second range's start gets a thicker highlighted divider and one
                        // combined label, made of the first range's end and this range's start
                        // joined by a slash, for example 11:30/13:00.
                        if (i == 1) {
                            Paint whitePaint = new Paint();
                            whitePaint.setColor(colorHighlight);
                            whitePaint.setStrokeWidth(2 * strokeScale);

                            canvas.drawLine(startX, chartTop, startX, chartBottom, whitePaint);

                            StringBuilder rangeTimeString = new StringBuilder();
                            rangeTimeString.append(String.format("%02d", startHour))
                                    .append(":").append(String.format("%02d", startMinute));

                            StringBuilder rangeTimeTwoString = new StringBuilder();
                            rangeTimeTwoString.append(thisRangeStr).append("/");
                            rangeTimeTwoString.append(rangeTimeString);

                            textPaint.getTextBounds(rangeTimeTwoString.toString(), 0, rangeTimeTwoString.toString().length(), textBounds);
                            int currentTextWidth = textBounds.width();

                            if (startX >= lastEndX) {
                                lastEndX = startX + (currentTextWidth / 2);
                                canvas.drawText(rangeTimeTwoString.toString(), startX - (currentTextWidth / 2), viewHeight - textPadding / 2, textPaint);
                            }
                            if (isPastMidnight) {
                                whiteDotEndX = startX + minutesBetween(true, startHour, startMinute, endHour, endMinute) * pixelsPerUnit;
                            } else {
                                whiteDotEndX = startX + minutesBetween(false, startHour, startMinute, endHour, endMinute) * pixelsPerUnit;
                            }
                        }

                        //##Grid line every three hours inside the range
                        float nextThreeHourX = startX + pixelsPerUnit * 180;
                        // gridHour is the clock hour of the next grid line, kept in step with
                        // nextThreeHourX.
                        int gridHour = hour + 3;
                        // Grid lines are drawn every 180 minutes while they stay within the range.
                        for (; nextThreeHourX <= whiteDotEndX; nextThreeHourX += pixelsPerUnit * 180) {
                            canvas.drawLine(nextThreeHourX, chartTop, nextThreeHourX, chartBottom, tempPaint);
                            if (nextThreeHourX >= whiteDotEndX) {
                                break;
                            }
                            int nextGridHour = gridHour + 3;
                            if (nextGridHour >= 24) {
                                // Subtracting 21 is the same as adding 3 and wrapping past
                                // midnight; for example, 22 becomes 1.
                                gridHour -= 21;
                            } else {
                                gridHour = nextGridHour;
                            }
                        }

                        // After the loop, nextThreeHourX is the first grid position past the range
                        // end, and stepping back by the minutes between that grid hour and the end
                        // time lands on the range end. Example: a range from 21:00 to 02:00 at 1
                        // px per minute from x0 draws a line at x0+180, gridHour becomes 3 at
                        // x0+360, and 360 minus (180 - 120) gives x0+300.
                        startX = nextThreeHourX - (gridHour * 60 + minute - (endHour * 60 + endMinute)) * pixelsPerUnit;

                        // The second range also closes with a line and its end time, pulled inside
                        // the right edge when it would overflow.
                        if (i == 1) {
                            canvas.drawLine(startX, chartTop, startX, chartBottom, tempPaint);

                            StringBuilder endRangeTimeString = new StringBuilder();
                            endRangeTimeString.append(String.format("%02d", endHour))
                                    .append(":").append(String.format("%02d", endMinute));
                            textPaint.getTextBounds(endRangeTimeString.toString(), 0, endRangeTimeString.toString().length(), textBounds);
                            int currentTextWidth = textBounds.width();

                            if (startX + currentTextWidth > chartRect.rightBottom) {
                                canvas.drawText(endRangeTimeString.toString(), chartRect.rightBottom - currentTextWidth, viewHeight - textPadding / 2, textPaint);
                            } else {
                                canvas.drawText(endRangeTimeString.toString(), startX - (currentTextWidth / 2), viewHeight - textPadding / 2, textPaint);
                            }

                        }


                    } else {

                        // Other items: an off-hour start labels the start hour at the range's left
                        // x, except in the first range, then moves to the next full hour; for
                        // example, 13:30 labels 13 and continues at 14.
                        if (minute != 0) {
                            if (i != 0) {
                                if (DEBUG) {
                                    Log.d(TAG, "DrawHour:" + hour + " = DrawX:" + startX);
                                }

                                String baseText = String.format("%02d", hour);
                                textPaint.getTextBounds(baseText, 0, baseText.length(), textBounds);
                                int currentTextWidth = textBounds.width();

                                if (startX >= lastEndX) {
                                    lastEndX = startX + currentTextWidth;
                                    canvas.drawText(baseText, startX - (currentTextWidth / 2), viewHeight - textPadding / 2, textPaint);
                                }
                            }
                            startX = startX + (60 - minute) * pixelsPerUnit;
                            hour += 1;
                            if (hour == 24) {
                                hour = 0;
                            }
                        }

                        // Walks each hour up to the end hour. The second test keeps going for
                        // hours of 12 and above that exceed the end hour, so a range from 21:00 to
                        // 02:00 runs through 21, 22 and 23, wraps to 0 and stops at 2.
                        while (hour <= endHour || (hour > endHour && (hour / 12) > 0)) {
                            if (startX != chartRect.leftBottom) {
                                canvas.drawLine(startX, chartTop, startX, chartBottom, tempPaint);
                            }
                            if (DEBUG) {
                                Log.d(TAG, "DrawHour:" + hour + " = DrawX:" + startX);
                            }

                            String baseText = String.format("%02d", hour);
                            textPaint.getTextBounds(baseText, 0, baseText.length(), textBounds);
                            int currentTextWidth = textBounds.width();
                            boolean enableFillNumber = true;
                            // A range that is not the last and ends on the hour leaves that hour
                            // without a label, since the next range's start shares this x.
                            if ((i != ncData.range.size() - 1) && hour == endHour && endMinute == 0) {
                                enableFillNumber = false;
                            }

                            // A label that would cross the right edge is right-aligned to the
                            // edge, and setting lastEndX to the edge then blocks any further
                            // labels.
                            if (startX >= lastEndX && enableFillNumber) {
                                float textEndX = startX + currentTextWidth;
                                lastEndX = chartRect.rightBottom;
                                if (textEndX > lastEndX) {
                                    canvas.drawText(baseText, lastEndX - currentTextWidth, viewHeight - textPadding / 2, textPaint);
                                } else {
                                    canvas.drawText(baseText, startX - (currentTextWidth / 2), viewHeight - textPadding / 2, textPaint);

                                    lastEndX = textEndX;
                                }
                            }

                            // The loop stops on the end hour before advancing, so startX stays at
                            // that hour's x.
                            if (hour == endHour) {
                                break;
                            }
                            startX = startX + 60 * pixelsPerUnit;

                            hour++;

                            if (hour == 24) {
                                hour = 0;
                            }
                            if (DEBUG) {
                                Log.d(TAG, "NowHour:" + hour + " = EndHour:" + endHour);
                            }
                        }

                        // A range that ends past the hour moves on by the leftover minutes to its
                        // true end.
                        if (endMinute != 0) {
                            canvas.drawLine(startX, chartTop, startX, chartBottom, tempPaint);

                            String baseText = String.format("%02d", hour);
                            textPaint.getTextBounds(baseText, 0, baseText.length(), textBounds);
                            int currentTextWidth = textBounds.width();
                            if (startX >= lastEndX) {
                                lastEndX = startX + currentTextWidth;
                                canvas.drawText(baseText, startX - (currentTextWidth / 2), viewHeight - textPadding / 2, textPaint);
                            }
                            startX = startX + endMinute * pixelsPerUnit;
                        }
                        if (DEBUG) {
                            Log.d(TAG, "DrawEndHour:" + hour + " = DrawEndX:" + startX);
                        }
                        // Boundary line at the range end, which is also where the next range
                        // begins.
                        canvas.drawLine(startX, chartTop, startX, chartBottom, tempPaint);

                    }
                }

            }

        }

        if (DEBUG) {
            Log.d(TAG, "TotalMinute:" + ncData.totalMinute);
            Log.d(TAG, "DrawPixel:" + pixelsPerUnit);
        }

        if (DEBUG) {
            Log.i(TAG, "--------------------EndDrawTimeLine--------------------");
        }
    }

    /**
     * Minutes from start to end time; the end lies on the next day when isPastMidnight is set.
     */
    public static long minutesBetween(boolean isPastMidnight, int startHour, int startMinute, int endHour, int endMinute) {
        // When the range crosses midnight, the two times are parsed on fixed dates one day apart
        // so the difference comes out positive. Example: 22:30 to 01:15 past midnight gives 165
        // minutes, and 09:00 to 11:30 gives 150.
        DateFormat format = new SimpleDateFormat("MM/dd HH:mm");
        long minutes = 0;
        try {
            Date date1, date2;
            if (isPastMidnight) {
                date1 = format.parse("01/02 " + endHour + ":" + endMinute);
                date2 = format.parse("01/01 " + startHour + ":" + startMinute);
            } else {
                date1 = format.parse("01/01 " + endHour + ":" + endMinute);
                date2 = format.parse("01/01 " + startHour + ":" + startMinute);
            }
            // Milliseconds converted to whole minutes.
            minutes = (date1.getTime() - date2.getTime()) / 1000 / 60;
        } catch (Exception e) {
        }
        // Any parse failure leaves 0, so whiteDotEndX in drawTimeLine then equals the range's
        // start x.
        return minutes;
    }

    /**
     * Creates the reusable drawing objects and the defaults that setItem may later override;
     * getContext is already valid because the super constructor has run.
     */
    private void initPaints() {
        linePaint = new Paint();
        textPaint = new Paint();
        textBounds = new Rect();
        linePath = new Path();

        priceType = PriceType.PRICE_HIGH_LOW;

        chartRect = new ChartRect();
        textColor = Color.WHITE;

        gridLineColor = 0xff0a70a7;

        // Label size of textSizeDp, converted to pixels by PageHelper.dpToPx.
        textPaint.setTextSize(PageHelper.dpToPx(getContext(), textSizeDp));
    }

    /**
     * Rebuilds the whole chart every frame from the stored fields. With a quote and at least one
     * minute point, it draws the frame, time axis, middle line and price line in that order;
     * otherwise it draws the fallback chart.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Both paints are reset so settings from the previous frame cannot carry over, which is
        // why the text size has to be set again below.
        linePaint.reset();
        textPaint.reset();

        viewWidth = getWidth();
        viewHeight = getHeight();

        //for text size
        textPaint.setTextSize(PageHelper.dpToPx(getContext(), textSizeDp));
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setAntiAlias(true);

        // drawTimeLine must run before drawPriceVertex because it sets pixelsPerUnit for the
        // current size.
        if (stkData != null && ncData != null && ncData.idx != null && !ncData.idx.isEmpty()) {
            drawFrame(canvas);
            drawTimeLine(canvas);

            //###Draw middle line
            float baseY = (chartRect.upperY + chartRect.lowerY) / 2;
            linePaint.setColor(gridLineColor);
            // Drawn before the price line, so the price line paints over it.
            canvas.drawLine(chartRect.leftTop, baseY, chartRect.rightTop, baseY, linePaint);
            drawPriceVertex(canvas);

        } else { //No stock or minute data yet
            textWidth = 10;
            drawChart(canvas);
        }

    }

    /**
     * Copies colors and parses prices from the quote without recomputing the range or redrawing;
     * setSmallNCData does both, so call it afterwards. A null item or market type leaves every
     * previous value in place.
     */
    public void setItem(WidgetSTKData stkData) {
        if (stkData == null || stkData.getMarketType() == null) {
            return;
        }
        this.stkData = stkData;

        // The down color depends on the theme, while colorUp and colorFlat do not.
        if (stkData.getTheme() == 0) {
            colorDown = 0xff00c800;
        } else {
            colorDown = 0xff00f000;
        }

        textColor = this.stkData.getNameColor();
        colorBackground = this.stkData.getBackground();

        //parse the prices of the item
        String temptStr = PageHelper.formatPrice(stkData.getMarketType(), stkData.getPreClose());
        // Cleared up front so that an early return below leaves no prices from an earlier item.
        highPrice = lowPrice = upHighPrice = upLowPrice = openPrice = lastPrice = null;

        // Without a previous close nothing else is parsed, so the high, low, limit, open and last
        // fields stay cleared.
        if (temptStr == null) {
            prevClose = null;
            return;
        } else {
            try {
                prevClose = new BigDecimal(temptStr);
            } catch (NumberFormatException e) {
                prevClose = null;
                return;
            }
        }

        // Each price goes through PageHelper.formatPrice for the market type; a null result is
        // treated as absent, and a string that BigDecimal cannot parse becomes null.
        temptStr = PageHelper.formatPrice(stkData.getMarketType(), stkData.getHi());

        if (temptStr == null) {
            // An absent high defaults to twice the previous close, and an absent low defaults to
            // zero.
            highPrice = prevClose.multiply(TWO);
        } else {
            try {
                highPrice = new BigDecimal(temptStr);
            } catch (NumberFormatException e) {
                highPrice = null;
            }
        }

        temptStr = PageHelper.formatPrice(stkData.getMarketType(), stkData.getLow());

        if (temptStr == null) {
            lowPrice = new BigDecimal("0");
        } else {
            try {
                lowPrice = new BigDecimal(temptStr);
            } catch (NumberFormatException e) {
                lowPrice = null;
            }
        }

        // Limit prices are read only for items with a price limit; other items take the defaults
        // below.
        if (!stkData.hasPriceLimit()) {
            temptStr = null;
        } else {
            temptStr = PageHelper.formatPrice(stkData.getMarketType(), stkData.getTopPrice());
        }

        if (temptStr == null) {
            upHighPrice = prevClose.multiply(TWO);
        } else {
            try {
                upHighPrice = new BigDecimal(temptStr);
            } catch (NumberFormatException e) {
                upHighPrice = null;
            }
        }

        if (!stkData.hasPriceLimit()) {
            temptStr = null;
        } else {
            temptStr = PageHelper.formatPrice(stkData.getMarketType(), stkData.getBotPrice());
        }

        if (temptStr == null) {
            upLowPrice = new BigDecimal("0");
        } else {
            try {
                upLowPrice = new BigDecimal(temptStr);
            } catch (NumberFormatException e) {
                upLowPrice = null;
            }
        }

        // For market type "06" the open is not read and stays null.
        if (!stkData.getMarketType().equals("06")) {
            temptStr = PageHelper.formatPrice(stkData.getMarketType(), stkData.getOpen());
        } else {
            temptStr = null;
        }

        if (temptStr == null) {
            openPrice = null;
        } else {
            try {
                openPrice = new BigDecimal(temptStr);
            } catch (NumberFormatException e) {
                openPrice = null;
            }
        }

        temptStr = PageHelper.formatPrice(stkData.getMarketType(), stkData.getPrice());

        if (temptStr == null) {
            lastPrice = null;
        } else {
            try {
                lastPrice = new BigDecimal(temptStr);
            } catch (NumberFormatException e) {
                lastPrice = null;
            }
        }
    }


    /**
     * Sets the minute data, recomputes the price range and redraws.
     */
    public void setSmallNCData(StockItem stockItem) {

        // The item is stored before the null check, so a null clears the series and the next draw
        // falls back to drawChart, although no redraw is requested here.
        ncData = stockItem;
        if (ncData == null) {
            return;
        }

        try {
            // updatePriceRange dereferences openPrice and prevClose without a null check on some
            // paths; the catch keeps a bad quote from crashing the widget, and the minute data is
            // then dropped so the default axis is drawn.
            updatePriceRange();
            // invalidate only schedules onDraw; the drawing happens later on the UI thread.
            invalidate();
        } catch (Exception e) {
            e.printStackTrace();
            ncData = null;
            invalidate();
        }
    }
}
