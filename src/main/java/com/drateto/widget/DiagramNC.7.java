package com.drateto.widget;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.Log;
import android.view.View;

import com.drateto.variable.object.NCData;

import java.math.BigDecimal;

/**
 * Draws a price line split at a base price into up and down sections, with gradient fills, and a
 * bar chart of signed values around the same middle line. The x axis is built from sessions
 * described by data.labels and data.marks.
 */
public class DiagramNC extends View {
    public static boolean DEBUG;
    private boolean hasData;
    private int chartTop;

    private float pixelsPerMinute;
    private NCData data;
    private BigDecimal highestLimit;

    private double maxPrice;

    private float padding;
    private float strokeWidth;

    private BigDecimal lastPrice;
    private float lineX;
    private float lineTop, lineBottom;

    private Bounds bounds;

    private float afterTotalLimitVolume;

    private BigDecimal highestPrice;
    private BigDecimal lowestPrice;
    private BigDecimal zeroDecimal;
    private double closeBase;
    private LinearGradient priceLinearGradient, downLinearGradient;

    private Path path;
    private Paint fillPaint;
    private Paint linePaint;

    private int bottomPadding;
    private String volumeText;
    private String unitText;

    /**
     * Screen coordinates of the chart area. Both draw methods use only left, top, bottom and
     * bottomLeftX.
     */
    class Bounds {
        public float right;
        public float top;
        public float left;
        public float topRightY;
        public float bottomRightY;
        public float bottomRightX;
        public float bottomLeftX;
        public float bottom;
    }

    private int selectedIndex;
    private int compareIndex;
    private float crossX;
    private float lastPrice2;
    float invalidValue;

    /**
     * 畫統計圖
     *
     * @param canvas
     */
    private void drawVolume(Canvas canvas) {
        if (DEBUG) {
            Log.i("DiagramNC", "--------------------StartDrawSpreadVertex--------------------");
        }
        // Both values divide bar heights below, so a null or zero value means nothing can be
        // scaled and the method draws nothing.
        if (lastPrice == null
                || highestLimit == null
                || lastPrice.equals(zeroDecimal)
                || highestLimit.equals(zeroDecimal))
            return;

        linePaint.reset();
        linePaint.setStyle(Paint.Style.STROKE);

        float originX = bounds.bottomLeftX;
        float beforeLimitedHeight = lastPrice.floatValue();
        float afterLimitedHeight = highestLimit.floatValue();

        // intervalBefore is the running minute count where the current session ends. offset is the
        // minute count where it starts, so data.indexes are minutes counted across all sessions
        // and the gaps between them.
        int intervalBefore = 0;
        int offset = 0;
        int i = 0;
        // Middle of the chart. Positive values are drawn above it and negative values below it.
        float mid = ((bounds.bottom - bounds.top) / 2f) + bounds.top;

        for (int labelIndex = 0; labelIndex < data.labels.size(); labelIndex++) {
            intervalBefore += data.marks.get(labelIndex).intValue();
            // The shared index i is never reset, so each point is consumed by the first session
            // whose end covers it. Points must be sorted by index for every point to be reached.
            for (; i < data.indexes.size() && data.indexes.get(i) <= intervalBefore; i++) {
                double diff = data.extraValues.get(i).doubleValue();

                if (diff > 0) {
                    float x = originX + ((data.indexes.get(i) - offset) * pixelsPerMinute);
                    linePaint.setColor(Color.rgb(117, 11, 12));
                    linePaint.setStyle(Paint.Style.FILL);
                    // Positive bars are scaled so that a value equal to lastPrice fills the whole
                    // upper half. For example, diff 50 with lastPrice 100 and a 120 px half gives
                    // a 60 px bar.
                    float height = (float) diff / beforeLimitedHeight * (mid - bounds.top);
                    // Each bar is 2.4 minutes wide and centred on its minute, so neighbouring bars
                    // one minute apart overlap.
                    canvas.drawRect(x - (1.2f * pixelsPerMinute)
                            , mid - height, x + (1.2f * pixelsPerMinute)
                            , mid, linePaint);
                } else if (diff < 0) {
                    float x = originX + ((data.indexes.get(i) - offset) * pixelsPerMinute);
                    linePaint.setColor(Color.rgb(9, 95, 12));
                    linePaint.setStyle(Paint.Style.FILL);
                    // Negative values are scaled against highestLimit over the lower half. diff is
                    // negative here, so height is negative as well.
                    float height = (float) diff / afterLimitedHeight * (bounds.bottom - mid);
                    canvas.drawRect(x - (1.2f * pixelsPerMinute)
                            , mid
                            , x + (1.2f * pixelsPerMinute)
                            , mid + height, linePaint);
                }
            }
            // Moves originX past the full width of the session just drawn, before adding the gap
            // to the next session.
            originX += (data.marks.get(labelIndex).intValue() * pixelsPerMinute);
            // There is no gap after the last session. endTime is used as the session count, so
            // labelIndex + 1 must be a valid label whenever this branch runs.
            if (labelIndex < data.endTime - 1) {
                // A label holds the session start as HHMM in characters 0-3 and the session end as
                // HHMM in characters 4-7. Labels shorter than 8 characters or containing
                // non-digits throw here.
                int nowHour = Integer.parseInt(data.labels.get(labelIndex).substring(4, 6));
                int nowMinute = Integer.parseInt(data.labels.get(labelIndex).substring(6, 8));

                int duringHour = Integer.parseInt(data.labels.get(labelIndex + 1).substring(0, 2));
                int duringMinute = Integer.parseInt(data.labels.get(labelIndex + 1).substring(2, 4));

                // Minutes from the end of this session to the start of the next. A negative result
                // means the next session starts after midnight, so one day (1440) is added. For
                // example, an end at 13:30 and a start at 08:45 gives (8-13)*60+45-30 = -285, and
                // -285 + 1440 = 1155.
                int range = ((duringHour - nowHour) * 60) + duringMinute - nowMinute;
                if (range < 0)
                    range += 1440;
                // mode -1 draws the gap in proportion to its minutes. A positive mode is a fixed
                // gap in pixels. mode 0 draws no gap, so the sessions touch.
                if (data.mode == -1) {
                    originX += range * pixelsPerMinute;
                } else if (data.mode > 0) {
                    originX += data.mode;
                }
                if (DEBUG) {
                    Log.d("DiagramNC", "Range:" + range);
                }
                // The gap minutes are added to the index count, so the next session's x positions
                // are measured from its own start.
                intervalBefore += range;
                offset = intervalBefore;
            }
        }
        if (DEBUG) {
            Log.i("DiagramNC", "--------------------EndDrawVolumeVertex--------------------");
        }
    }

    private NCData compareData;
    private boolean hasLimitedPrice;
    private boolean hideVolume;
    private boolean animation;
    private boolean monochrome;
    private boolean enableFill;
    private BigDecimal limitedPrice;
    private BigDecimal firstPrice;
    private BigDecimal base;
    private double minPrice;

    /**
     * mode 0 draws grey and mode 1 draws the comparison series in gold. Any other mode draws red
     * above the base and green below it, with a yellow line exactly on the base. tempData is the
     * series that gets drawn.
     */
    private void drawPriceLine(Canvas canvas, int mode) {
        if (DEBUG) {
            Log.i("DiagramNC", "--------------------StartDrawSubPriceVertex--------------------");
        }
        int beforeColor, afterColor, fillColor;
        int range = 0;
        int i = 0;
        float mid = ((bounds.bottom - bounds.top) / 2f) + bounds.top;
        float scale = ((bounds.bottom - bounds.top) / 2f);
        NCData tempData = null;
        int nowHour, nowMinute;

        if (mode == 0) {
            beforeColor = afterColor = fillColor = 0xff777e81;
        } else if (mode == 1) {
            if (compareData == null)
                return;
            if (compareData.indexes == null || compareData.indexes.size() == 0)
                return;
            beforeColor = afterColor = fillColor = 0xffe6b150;
            tempData = compareData;
        } else {
            beforeColor = 0xffff0000;
            afterColor = 0xff00ff00;
            fillColor = 0xffffff00;
        }
        // Spread of the whole price range. A zero spread switches the vertical mapping below to
        // its flat case.
        double beforeLimitedHeight = highestPrice.subtract(lowestPrice).doubleValue();
        double beforeHeight = 0;
        double afterHeight = 0;

        path.reset();
        linePaint.reset();
        linePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(strokeWidth);

        double diff;
        // Finds the largest rise above closeBase and the largest fall below it, measured on the
        // main data.
        for (int labelSize = 0; labelSize < data.closePrices.size(); labelSize++) {
            diff = data.closePrices.get(labelSize).doubleValue() - closeBase;
            if (diff > 0) {
                if (beforeHeight < diff)
                    beforeHeight = diff;
            } else if (diff < 0) {
                if (afterHeight > diff)
                    afterHeight = diff;
            }
        }
        //畫線段漸層
        float percent = maxPrice - closeBase != 0 ? (float) (beforeHeight / (maxPrice - closeBase)) : 1;
        float percent2 = maxPrice - closeBase != 0 ? (float) (afterHeight / (minPrice - closeBase)) : 1;
        // Gradients are only rebuilt when the chart area has positive height. Otherwise the
        // previous shaders are kept.
        if ((bounds.bottom - bounds.top) > 0) {
            priceLinearGradient = new LinearGradient(
                    0f, mid - ((mid - bounds.top) * percent), 0f, mid,
                    new int[]{
                            Color.argb(200, 150, 0, 0),
                            Color.argb(150, 150, 0, 0),
                            Color.argb(35, 150, 0, 0)},
                    new float[]{0f, 0.7f, 1.0f}
                    , Shader.TileMode.CLAMP);

            downLinearGradient = new LinearGradient(
                    0f, mid + (bounds.bottom - mid) * (percent2), 0f, mid,
                    new int[]{
                            Color.argb(200, 0, 80, 0),
                            Color.argb(150, 0, 80, 0),
                            Color.argb(35, 0, 80, 0)},
                    new float[]{0f, 0.7f, 1.0f}
                    , Shader.TileMode.CLAMP);
        }
        // pointBottom holds the y of the previous point. It starts at mid so the first segment
        // begins from the base line.
        float testBottom, testTop, pointBottom = mid, pointTop = 0, nextTop;

        float originX = bounds.bottomLeftX;
        // Upper and lower scales are separate, so a price at highestPrice reaches bounds.top and a
        // price at lowestPrice reaches bounds.bottom, whatever the distances to the base.
        double beforeLimitedData = highestPrice.subtract(base).doubleValue();
        double afterLimitedData = base.subtract(lowestPrice).doubleValue();

        int intervalBefore = 0;
        int intervalAfter = 0;

        float pointX = 0;

        int offset = 0;
        boolean firstPoint;
        float interval = 0;
        for (int labelIndex = 0; labelIndex < tempData.labels.size(); labelIndex++) {

            // intervalAfter is where the current session starts. Points before it are skipped by
            // the check below.
            if (labelIndex != 0)
                intervalAfter = intervalBefore;
            intervalBefore += tempData.marks.get(labelIndex).intValue();

            firstPoint = true;
            // Each session starts a new path, so no line crosses a session gap.
            path.reset();
            for (; i < tempData.indexes.size() && tempData.indexes.get(i) <= intervalBefore; i++) {
                int minute = tempData.indexes.get(i);
                double price = tempData.closePrices.get(i).doubleValue();
                // A falling minute index ends this session's points. The point at i is kept for
                // the next session's loop.
                if (i > 0 && minute < tempData.indexes.get(i - 1))
                    break;

                if (tempData.indexes.get(i) < intervalAfter) {
                    continue;
                }
                switch (beforeLimitedHeight > 0 ? 1 : beforeLimitedHeight == 0 ? 0 : -1) {
                    case 0:
                        // With zero spread, y is set to closeBase as a raw value rather than to a
                        // pixel position. The clamp that follows keeps it inside
                        // lineTop..lineBottom.
                        pointTop = (float) closeBase;
                        break;
                    default:
                        if (price == closeBase) {
                            pointTop = mid;
                        } else if (price > closeBase) {
                            pointTop = mid - (float) ((price - closeBase) / beforeLimitedData * scale);
                        } else {
                            pointTop = (float) ((closeBase - price) / afterLimitedData * scale) + mid;
                        }
                        break;
                }
                // Keeps every point inside the drawable band.
                if (pointTop < lineTop) {
                    pointTop = lineTop;
                } else if (pointTop > lineBottom) {
                    pointTop = lineBottom;
                }
                if (firstPoint) {
                    // If the first point of a session is later than the session start, a line is
                    // drawn up from the base at the session's left edge. pointX is reset to that
                    // edge so the fill closes there.
                    pointX = originX + ((tempData.indexes.get(i) - offset) * pixelsPerMinute);

                    if (tempData.indexes.get(i) == offset) { //第一個點位置對齊左側
                        path.moveTo(pointX, pointTop);
                    } else {
                        path.moveTo(originX, pointBottom);
                        path.lineTo(pointX, pointTop);
                        pointX = originX;
                    }
                    // The colour and shader for the opening stretch follow the side of the base
                    // the first price is on. At the base itself, the previous point decides.
                    if (monochrome) {
                        linePaint.setColor(fillColor);
                    } else if (price > closeBase) {
                        fillPaint.setShader(priceLinearGradient);
                        linePaint.setColor(beforeColor);
                    } else if (price < closeBase) {
                        fillPaint.setShader(downLinearGradient);
                        linePaint.setColor(afterColor);
                    } else if (pointBottom < mid) {
                        linePaint.setColor(beforeColor);
                    } else if (pointBottom > mid) {
                        linePaint.setColor(afterColor);
                    } else {
                        linePaint.setColor(fillColor);
                    }
                    firstPoint = false;
                }

                // The look-ahead only uses a next point that belongs to the same session.
                if (i != tempData.indexes.size() - 1
                        && tempData.indexes.get(i + 1) <= intervalBefore) {
                    //試算下個點大約的位置
                    double priceInterval = tempData.closePrices.get(i + 1).doubleValue();
                    // testBottom and testTop both start at this point's x. testTop is kept for the
                    // cross-hair match, while testBottom moves to the crossing point.
                    testBottom = originX + (tempData.indexes.get(i) - offset) * pixelsPerMinute;
                    testTop = originX + (tempData.indexes.get(i) - offset) * pixelsPerMinute;

                    // When the price crosses the base between two points, the part drawn so far is
                    // stroked and filled, then a new path starts at the crossing so each side gets
                    // its own colour.
                    if (price > closeBase) {
                        if (priceInterval < closeBase) {
                            path.lineTo(testBottom, pointTop);
                            switch (beforeLimitedHeight > 0 ? 1 : beforeLimitedHeight == 0 ? 0 : -1) {
                                case 0:
                                    nextTop = (float) closeBase;
                                    break;
                                default:
                                    nextTop = (float) ((closeBase - priceInterval) / base.subtract(lowestPrice).floatValue() * scale) + mid;
                                    break;
                            }
                            interval = (tempData.indexes.get(i + 1) - tempData.indexes.get(i)) * pixelsPerMinute;
                            // Finds the x where the straight line between the two points meets
                            // mid. For example, 20 px above mid, then 60 px below, with an 8 px
                            // step gives 8 * 20 / 80 = 2 px.
                            testBottom += interval * Math.abs(pointTop - mid) / (Math.abs(pointTop - mid) + Math.abs(nextTop - mid));
                            path.lineTo(testBottom, mid);
                            linePaint.setStyle(Paint.Style.STROKE);
                            canvas.drawPath(path, linePaint);

                            // Closes the filled area back along the base to where this coloured
                            // stretch began.
                            path.lineTo(pointX, mid);
                            path.close();
                            // Fill is left out in monochrome mode, and also when enableFill is set
                            // together with hasLimitedPrice or hideVolume.
                            if (enableFill && (hasLimitedPrice || hideVolume) || monochrome) {

                            } else {
                                canvas.drawPath(path, fillPaint);
                            }
                            linePaint.setStyle(Paint.Style.STROKE);
                            path.reset();
                            path.moveTo(testBottom, mid);
                            if (monochrome) {
                                linePaint.setColor(fillColor);
                            } else {
                                fillPaint.setShader(downLinearGradient);
                                linePaint.setColor(afterColor);
                            }
                            pointX = testBottom;
                        } else if (priceInterval == closeBase) {
                            //試算到基本線大約的位置
                            path.lineTo(testBottom, pointTop);
                            // A next point exactly on the base needs no interpolation: the line
                            // goes all the way to the next point's x on the base.
                            testBottom += (tempData.indexes.get(i + 1) - tempData.indexes.get(i)) * pixelsPerMinute;
                            path.lineTo(testBottom, mid);
                            linePaint.setStyle(Paint.Style.STROKE);

                            if (monochrome) {
                                linePaint.setColor(fillColor);
                            } else {
                                linePaint.setColor(beforeColor);
                            }
                            canvas.drawPath(path, linePaint);
                            linePaint.setColor(fillColor);
                        } else {
                            path.lineTo(testBottom, pointTop);
                            if (monochrome) {
                                linePaint.setColor(fillColor);
                            } else {
                                linePaint.setColor(beforeColor);
                            }
                        }
                    } else if (price < closeBase) {
                        if (priceInterval > closeBase) {
                            //試算到基本線大約的位置
                            path.lineTo(testBottom, pointTop);
                            switch (beforeLimitedHeight > 0 ? 1 : beforeLimitedHeight == 0 ? 0 : -1) {
                                case 0:
                                    nextTop = (float) closeBase;
                                    break;
                                default:
                                    nextTop = mid - (float) (scale * ((priceInterval - closeBase) / highestPrice.subtract(base).floatValue()));
                                    break;
                            }
                            interval = (tempData.indexes.get(i + 1) - tempData.indexes.get(i)) * pixelsPerMinute;
                            testBottom += interval * Math.abs(pointTop - mid) / (Math.abs(pointTop - mid) + Math.abs(nextTop - mid));
                            path.lineTo(testBottom, mid);
                            linePaint.setStyle(Paint.Style.STROKE);
                            canvas.drawPath(path, linePaint);
                            path.lineTo(pointX, mid);
                            path.close();
                            if (enableFill && (hasLimitedPrice || hideVolume) || monochrome) {

                            } else {
                                canvas.drawPath(path, fillPaint);
                            }
                            linePaint.setStyle(Paint.Style.STROKE);
                            path.reset();
                            path.moveTo(testBottom, mid);
                            if (monochrome) {
                                linePaint.setColor(fillColor);
                            } else {
                                linePaint.setColor(beforeColor);
                                fillPaint.setShader(priceLinearGradient);
                            }
                            pointX = testBottom;
                        } else if (priceInterval == closeBase) {
                            path.lineTo(testBottom, pointTop);
                            testBottom += (tempData.indexes.get(i + 1) - tempData.indexes.get(i)) * pixelsPerMinute;
                            path.lineTo(testBottom, mid);
                            linePaint.setStyle(Paint.Style.STROKE);
                            if (monochrome) {
                                linePaint.setColor(fillColor);
                            } else {
                                linePaint.setColor(afterColor);
                            }
                            canvas.drawPath(path, linePaint);
                            linePaint.setColor(fillColor);

                        } else {
                            path.lineTo(testBottom, pointTop);
                            if (monochrome) {
                                linePaint.setColor(fillColor);
                            } else {
                                linePaint.setColor(afterColor);
                            }
                        }
                    } else {
                        // The current point lies on the base. A stretch before it on one side is
                        // closed off here, and a new path starts at this point for the side the
                        // next price goes to.
                        if (priceInterval > closeBase) {
                            linePaint.setStyle(Paint.Style.STROKE);
                            if (pointBottom > mid) {
                                path.lineTo(pointX, mid);
                                path.close();
                                if (enableFill && (hasLimitedPrice || hideVolume) || monochrome) {

                                } else {
                                    fillPaint.setShader(downLinearGradient);
                                    canvas.drawPath(path, fillPaint);
                                }
                                pointX = testBottom;
                            } else if (pointBottom < mid) {
                                path.lineTo(pointX, mid);
                                path.close();
                                if (enableFill && (hasLimitedPrice || hideVolume) || monochrome) {

                                } else {
                                    fillPaint.setShader(priceLinearGradient);
                                    canvas.drawPath(path, fillPaint);
                                }
                                pointX = testBottom;
                            } else {
                                canvas.drawPath(path, linePaint);
                            }
                            path.reset();
                            path.moveTo(testBottom, mid);
                            if (monochrome) {
                                linePaint.setColor(fillColor);
                            } else {
                                linePaint.setColor(beforeColor);
                                fillPaint.setShader(priceLinearGradient);
                            }
                        } else if (priceInterval < closeBase) {
                            linePaint.setStyle(Paint.Style.STROKE);
                            if (pointBottom > mid) {
                                path.lineTo(pointX, mid);
                                path.close();
                                if (enableFill && (hasLimitedPrice || hideVolume) || monochrome) {

                                } else {
                                    fillPaint.setShader(downLinearGradient);
                                    canvas.drawPath(path, fillPaint);
                                }
                                pointX = testBottom;
                            } else if (pointBottom < mid) {
                                path.lineTo(pointX, mid);
                                path.close();
                                if (enableFill && (hasLimitedPrice || hideVolume) || monochrome) {

                                } else {
                                    fillPaint.setShader(priceLinearGradient);
                                    canvas.drawPath(path, fillPaint);
                                }
                                pointX = testBottom;
                            } else {
                                canvas.drawPath(path, linePaint);
                            }
                            path.reset();
                            path.moveTo(testBottom, mid);
                            if (monochrome) {
                                linePaint.setColor(fillColor);
                            } else {
                                linePaint.setColor(afterColor);
                                fillPaint.setShader(downLinearGradient);
                            }
                        } else if (pointBottom > mid) {
                            path.lineTo(pointX, mid);
                            path.close();
                            if (enableFill && (hasLimitedPrice || hideVolume) || monochrome) {

                            } else {
                                fillPaint.setShader(downLinearGradient);
                                canvas.drawPath(path, fillPaint);
                            }
                            path.reset();
                            path.moveTo(testBottom, mid);
                            path.lineTo(testBottom + ((tempData.indexes.get(i + 1) - tempData.indexes.get(i)) * pixelsPerMinute), mid);
                            pointX = testBottom;
                        } else if (pointBottom < mid) {
                            path.lineTo(pointX, mid);
                            path.close();
                            if (enableFill && (hasLimitedPrice || hideVolume) || monochrome) {

                            } else {
                                fillPaint.setShader(priceLinearGradient);
                                canvas.drawPath(path, fillPaint);
                            }
                            path.reset();
                            path.moveTo(testBottom, mid);
                            path.lineTo(testBottom + ((tempData.indexes.get(i + 1) - tempData.indexes.get(i)) * pixelsPerMinute), mid);
                            pointX = testBottom;
                        } else {
                            // Both this point and the previous one lie on the base, so the path
                            // just continues flat along mid.
                            path.lineTo(testBottom + ((tempData.indexes.get(i + 1) - tempData.indexes.get(i)) * pixelsPerMinute), mid);
                            linePaint.setColor(fillColor);
                        }
                        // Every branch for a point on the base leaves pointTop at mid, so the next
                        // point starts from the base.
                        pointTop = mid;
                    }
                } else {
                    /**
                     * 已經是最後一個點
                     * */
                    testBottom = originX + (tempData.indexes.get(i) - offset) * pixelsPerMinute;
                    testTop = originX + (tempData.indexes.get(i) - offset) * pixelsPerMinute;
                    path.lineTo(testBottom, pointTop);
                    if (monochrome) {
                        linePaint.setColor(fillColor);
                    } else {
                        if (pointTop < mid) {
                            linePaint.setColor(beforeColor);
                        } else if (pointTop > mid) {
                            linePaint.setColor(afterColor);
                        } else {
                            if (pointBottom < mid) {
                                linePaint.setColor(beforeColor);
                            } else if (pointBottom > mid) {
                                linePaint.setColor(afterColor);
                            } else {
                                linePaint.setColor(fillColor);
                            }
                        }
                    }
                    canvas.drawPath(path, linePaint);
                    // The last point is extended half a minute along the base before the fill
                    // closes, so the final point still gets some filled width.
                    path.lineTo(testBottom + (pixelsPerMinute / 2), mid);
                    path.lineTo(testBottom, mid);
                    path.lineTo(pointX, mid);
                    path.close();
                    if (enableFill && (hasLimitedPrice || hideVolume) || monochrome) {

                    } else {
                        canvas.drawPath(path, fillPaint);
                    }
                    linePaint.setStyle(Paint.Style.STROKE);
                    path.reset();
                }
                // Nearest-point search for the cross-hair. A point is taken when it is within
                // invalidValue of crossX. A negative invalidValue accepts the first point, which
                // then sets invalidValue to its own distance, so later points must be at least as
                // close.
                if (hasLimitedPrice && Math.abs(testTop - crossX) <= invalidValue || invalidValue < 0) {
                    if (DEBUG) {
                        Log.d("DiagramNC", "QueryPriceLinePosition:" + crossX);
                        Log.d("DiagramNC", "VertexPosition:" + testTop);
                    }
                    animation = true;
                    // An equal distance only moves compareIndex. A closer point also moves lineX
                    // and tightens invalidValue.
                    if (Math.abs(testTop - crossX) == invalidValue) {
                        compareIndex = i;
                    } else {
                        selectedIndex = -1;
                        compareIndex = i;
                        lineX = testTop;
                        invalidValue = Math.abs(testTop - crossX);
                    }
                    lastPrice2 = -1;
                }
                pointBottom = pointTop;
            }
            // The session width comes from data.marks, not tempData.marks, so the comparison
            // series is placed on the main series' time axis.
            originX += (data.marks.get(labelIndex).intValue() * pixelsPerMinute);
            if (labelIndex < tempData.endTime - 1) {

                nowHour = Integer.parseInt(tempData.labels.get(labelIndex).substring(4, 6));
                nowMinute = Integer.parseInt(tempData.labels.get(labelIndex).substring(6, 8));

                int afterHour = Integer.parseInt(tempData.labels.get(labelIndex + 1).substring(0, 2));
                int afterMinute = Integer.parseInt(tempData.labels.get(labelIndex + 1).substring(2, 4));
                if (DEBUG) {
                    Log.d("DiagramNC", "NowHour:" + nowHour + " = NowMinute:" + nowMinute);
                    Log.d("DiagramNC", "AfterHour:" + afterHour + " = AfterMinute:" + afterMinute);
                }
                /**
                 * 算時間間隔
                 * */
                range = ((afterHour - nowHour) * 60) + afterMinute - nowMinute;
                if (range < 0)
                    range += 1440;
                if (tempData.mode == -1) {
                    originX += range * pixelsPerMinute;
                } else if (tempData.mode > 0) {
                    originX += tempData.mode;
                }
                if (DEBUG) {
                    Log.d("DiagramNC", "Range:" + range);
                }
                intervalBefore += range;
                offset = intervalBefore;
            }
        }
        if (DEBUG) {
            Log.i("DiagramNC", "--------------------EndDrawPriceVertex--------------------");
        }
    }
}
