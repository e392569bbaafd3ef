/*
 * Draws a compact price chart for one instrument: a dark plotting box, hour grid lines with labels
 * along the bottom, a center line at the reference price, and a polyline of minute prices colored
 * by whether each stretch lies above, below or on that center. Callers pass the instrument with
 * setItem and the series with setSmallNCData, which derives the scale's max, center and min prices
 * through computePriceRange and requests a redraw. onDraw then runs drawBackground to lay out the
 * shared bounds and drawTimeLine to set pixelsPerMinute, and drawPriceCurve reads both. With no
 * usable data, drawPlaceholder draws an empty frame, a center line and an hour axis.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SmallNCData;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;

import layout.TextMetrics;
import app.ui.colors.ThemeColors;

import java.math.BigDecimal;

/**
 * The text metrics textWidth and textHeight are kept between frames. computePriceRange or
 * drawPlaceholder measures them, and drawBackground reads them. The other layout fields are
 * rewritten on every onDraw.
 */
public class DiagramSmallNCView extends View {
    /**
     * Static switch shared by all instances. When true, the drawing and range methods log their
     * parsed times, axis positions and prices under TAG.
     */
    public static boolean debug;
    private boolean isRealUpDown;
    private boolean isItemValid;

    /**
     * Each step resets these shared paints and configures them again, so settings from one step
     * don't carry into the next.
     */
    private Paint linePaint, textPaint;//繪圖項
    private Rect textBounds;//文字範圍
    private TextMetrics helper;

    /**
     * Reused by drawBackground for the frame outline and by drawPriceCurve for each colored piece.
     * Each user resets it first, so no path survives from one to the other.
     */
    private Path pricePath;//漲跌幅價格路徑

    /**
     * Must be set before setSmallNCData, because computePriceRange returns without computing any
     * price while this is null.
     */
    private STKItem item; //商品
    /**
     * Holds parallel lists of point minutes and prices, the session time strings and their
     * lengths, and the reference, high and low texts. computePriceRange sets this back to null
     * when the reference text does not parse.
     */
    private SmallNCData smallNCData;

    //宣告繪圖元素
    private float centerPriceValue,maxPriceValue,minPriceValue;

    private ChartBounds bounds;
    /**
     * drawBackground fills every field each frame. Both X pairs hold the same values, padding and
     * viewWidth minus padding. upperBandY and lowerBandY copy upperY and lowerY, which sit one
     * fifteenth of the plotting height inside topY and bottomY.
     */
    class ChartBounds {
        public float leftX;      // X軸左
        public float leftEdgeX;  // 左軸邊界

        public float rightX;     // X軸右
        public float rightEdgeX; // 右軸邊界

        public float upperY;
        public float upperBandY;

        public float lowerY;
        public float lowerBandY;
    }

    /**
     * The constructor sets this to a raw 15 px. It is the outer margin, and label baselines sit
     * half of it above the view's bottom edge.
     */
    private float padding;//圖表邊距
    /**
     * These bound the filled box and are the clamp limits for curve points. The price scale only
     * spans upperY to lowerY, so prices outside the scale still have a small margin before they
     * are clamped.
     */
    private float topY,bottomY;//Y軸上下界線,繪圖用

    /**
     * Set in the same frame by drawTimeLine or drawPlaceholder, as axis width divided by total
     * session minutes, before drawPriceCurve uses it. Example: 540 px over 270 minutes gives 2 px
     * per minute.
     */
    private float pixelsPerMinute;//分鐘線X軸間距

    private int viewWidth, viewHeight, spacing;

    /**
     * Once computePriceRange finishes, maxPrice and minPrice hold the absolute top and bottom
     * prices of the scale, not distances, and centerPrice equals referencePrice.
     */
    private BigDecimal referencePrice;
    private BigDecimal highPrice, lowPrice, maxPrice, minPrice, centerPrice;
    /**
     * lineWidth is the curve stroke in raw pixels. It is also scaled by 1.5 for the divider
     * between the first two sessions.
     */
    private float lineWidth, lastRange;

    private final int borderColor = 0xE9A3AEB2;
    private final int gridColor = 0xCC777E81;
    private final int backgroundColor = 0xFF040505;  // 圖表背景
    private final int downColor = 0xFF00F000;        // 跌
    private final int upColor = 0xFFF00000;          // 漲
    private final int flatColor = 0xFFF0F000;        // 平
    private final int centerLineColor = 0xCC0C8BCF;  // 中心線
    private int textColor;
    private final String TAG = "DiagramSmallNCV2";


    private int textSize = 8; // dp: the labels drawn at the 8 sp a text is read at (7 drew them 21 px high on a phone)
    /**
     * Measured from the string "00", so the layout reserves room for a two-digit hour label.
     * bottomY subtracts textHeight, which stays 0 until the first measurement.
     */
    private int textWidth,textHeight;

    private BigDecimal zero = BigDecimal.valueOf(0);
    private BigDecimal one = BigDecimal.valueOf(1);
    private BigDecimal two = BigDecimal.valueOf(2);
    /**
     * Widens a zero-width price range by a tenth of the reference price on each side.
     */
    private BigDecimal tenth = BigDecimal.valueOf(0.1);
    private BigDecimal hundred = BigDecimal.valueOf(100);

    /**
     * padding and lineWidth are raw pixel values. Unlike textSize, they are not converted from dp.
     */
    public DiagramSmallNCView(Context context) {
        super(context);
        padding = 15F;
        lineWidth = 2F;
        init();
    }

    /**
     * Allocates the shared paints, path and bounds once so onDraw can reuse them. The text color
     * is read from the skin only here, so this instance keeps the color in effect when it was
     * created.
     */
    private void init() { // 繪圖工具初始化
        linePaint = new Paint();
        textPaint = new Paint();
        textBounds = new Rect();
        helper = new TextMetrics();
        pricePath = new Path();

        spacing = 5;

        bounds = new ChartBounds();

        textColor = SkinUtility.getSkinColor(ThemeColors.chartText);
        textPaint.setTextSize(DisplayUtil.toPixels(this.getContext(), textSize));

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        isItemValid = AppConfigHelper.isMarketType10(getContext(), item);

        // Resetting the paints also clears the text size, so the size is set again just below.
        linePaint.reset();
        textPaint.reset();

        viewWidth = getWidth();
        viewHeight = getHeight();

        textPaint.setTextSize(DisplayUtil.toPixels(this.getContext(), textSize));
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setAntiAlias(true);

        // Falls back to the placeholder when there is no series, the series has no points, or the
        // item carries an error. Whenever data is present, item must be non-null here.
        if(smallNCData == null ||smallNCData.pointMinutes == null || smallNCData.pointMinutes.isEmpty() || item.error != null) { //沒有資料
            // Provisional width only: drawPlaceholder replaces it with a measurement before
            // anything is laid out.
            textWidth = 10;
            drawPlaceholder(canvas);
        } else {

            // Order matters. drawBackground computes bounds, topY and bottomY, drawTimeLine sets
            // pixelsPerMinute, and drawPriceCurve reads all of them.
            drawBackground(canvas);
        /* 繪製時間線 */
            drawTimeLine(canvas);

        /* 繪製中心線 */
            float centerY = (bounds.upperY + bounds.lowerY) / 2f;
            // The center line lies halfway between upperY and lowerY, the same yBasic that
            // drawPriceCurve maps the reference price to.
            linePaint.setStrokeWidth(DisplayUtil.toPixels(getContext(), 1));
            linePaint.setColor(centerLineColor);
            canvas.drawLine(bounds.leftX, centerY, bounds.rightX, centerY, linePaint);
            /* 繪製漲跌幅價格線 */
            drawPriceCurve(canvas);
        }
    }

    /**
     * 繪製漲跌幅價格曲線,以參考價為中心線
     */
    private void drawPriceCurve(Canvas canvas) { // 繪製漲跌幅價格
        // Walks the points session by session. Each session's left X is mx, which grows by that
        // session's minutes times pixelsPerMinute, so gaps between sessions take no width. A
        // point's X uses its minute minus the session's startTime on a clock that includes the
        // gaps. Its Y is scaled separately above and below the reference price. The path is
        // stroked whenever it crosses or reaches the center or the session ends, so each stroke
        // has a single color.
        if (debug) {
            Log.i(TAG, "--------------------StartDrawPriceVertex--------------------");
        }

        float chartHeight = bounds.lowerY - bounds.upperY;  // 曲線區高度
        float halfChartHeight = chartHeight / 2F;
        float yBasic = bounds.upperY + halfChartHeight;    // 中心線Y點
        // This is a price spread, not pixels. Zero means max equals min, and then every point goes
        // to the center line.
        float maxScalePx = maxPrice.subtract(minPrice).floatValue();  // 價格全長變化

        pricePath.reset();      // 初始化繪圖路徑
        this.linePaint.reset();
        this.linePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.linePaint.setStyle(Style.STROKE);
        this.linePaint.setStrokeWidth(lineWidth);  // 設定線寬

        if (chartHeight > 0 && chartHeight != lastRange) {
            lastRange = chartHeight;
        }

        // mx is the current session's left X. firstY carries the previous point's Y, so a point
        // exactly on the center can take the color of the side the line came from.
        float mx = bounds.leftEdgeX; // 這一盤的起點X
        float maxP = maxPrice.subtract(centerPrice).floatValue();
        float minP = centerPrice.subtract(minPrice).floatValue();
        float firstY = yBasic; // 上一個點的Y

        // startTime and totalTime are marks on the point clock, with totalTime being the end of
        // the current session. lastRangeTime is where the current session begins. rangeLoop is
        // shared across sessions, so each point is visited once.
        int startTime = 0;      // 這一盤開始的分鐘
        int totalTime = 0;      // 這一盤結束的分鐘
        int rangeLoop = 0;      // 目前點的索引
        int lastRangeTime = 0;
        float x = 0;            // 目前路徑的起點X

        for (int i = 0; i < this.smallNCData.timeRanges.size(); i++) {

            if(i != 0) {
                // Takes the mark left by the previous iteration, which already includes the gap,
                // so it equals this session's start.
                lastRangeTime = totalTime;
            }

            // Example: sessions of 150 and 120 minutes with a 90-minute gap. The first ends at
            // 150. The gap step then sets both marks to 240, and this line makes the second
            // session end at 360.
            totalTime += this.smallNCData.rangeMinutes.get(i);
            pricePath.reset(); //每一盤要reset重畫

            boolean resetPathFlag = true; //是否為這一盤的第一個點
            // Consumes points up to this session's end mark. Later points wait for the next
            // session.
            while (rangeLoop < this.smallNCData.pointMinutes.size() && this.smallNCData.pointMinutes.get(rangeLoop) <= totalTime) {
                int time = this.smallNCData.pointMinutes.get(rangeLoop);  // 分鐘時間
                float price = this.smallNCData.pointPrices.get(rangeLoop).floatValue();

                // A drop in the minute value marks data for the next session, so the remaining
                // points are left for the next iteration.
                if (rangeLoop > 0 && time < this.smallNCData.pointMinutes.get(rangeLoop - 1)) { //如果現在的值小於上一個的值,要換一盤了
                    break;
                }

                // Points earlier than this session's start, such as any within the gap, are passed
                // over without drawing.
                if (this.smallNCData.pointMinutes.get(rangeLoop) < lastRangeTime) { //如果目前的時間<上一盤的Max值,不畫圖
                    rangeLoop++;
                    continue;
                }

                float drawY;
                // When max and min prices are equal the scale has no height, so every point is
                // drawn on the center line.
                if (maxScalePx == 0) {
                    drawY = yBasic;
                } else if (price == centerPriceValue) {
                    drawY = yBasic;
                } else if (price > centerPriceValue) {
                    // Example: with center 100, max 105, min 95 and halfChartHeight 40, a price of
                    // 102.5 maps to yBasic - 2.5 / 5 * 40, which is 20 px above the center. A
                    // price of 97.5 lands 20 px below it.
                    drawY = yBasic - (price - centerPriceValue) / maxP * halfChartHeight;
                } else {
                    drawY = (centerPriceValue - price) / minP * halfChartHeight + yBasic;
                }

                // 限制在圖表上下界線內
                if (drawY < topY) {
                    // Keeps points inside the filled box. Because the scale reaches only upperY
                    // and lowerY, there is a margin of one fifteenth of the height before clamping
                    // starts.
                    drawY = topY;
                } else if (drawY > bottomY) {
                    drawY = bottomY;
                }

                if(resetPathFlag) {
                    // First point of the session. If it lies on the session start, the path begins
                    // there. Otherwise a line runs from the session's left edge at the previous Y,
                    // keeping the curve continuous across the collapsed gap. x then marks where
                    // the piece started.
                    x = pixelsPerMinute * (time - startTime) + mx;

                    if (time == startTime) {
                        pricePath.moveTo(x, drawY); // 準備畫第一個點
                    }else {
                        pricePath.moveTo(mx, firstY);
                        pricePath.lineTo(x, drawY); //畫到此點
                        x = mx;
                    }

                    // Color follows the side of the center. A point exactly on the center takes
                    // the previous Y's side (firstY above yBasic means up), and is flat only when
                    // the line came along the center.
                    if (price > centerPriceValue) {
                        this.linePaint.setColor(upColor);

                    } else if (price < centerPriceValue) {
                        this.linePaint.setColor(downColor);

                    } else {
                        if (firstY < yBasic){

                            this.linePaint.setColor(upColor);

                        }else if (firstY > yBasic){

                            this.linePaint.setColor(downColor);

                        }else {
                            this.linePaint.setColor(flatColor);

                        }
                    }

                    resetPathFlag = false;
                }

                // When a next point exists in this session, comparing this price and the next
                // against the center decides whether the color changes between them.
                if (rangeLoop != this.smallNCData.pointMinutes.size() - 1 && this.smallNCData.pointMinutes.get(rangeLoop + 1) <= totalTime) { //如果不是最後一個點且下一點仍在這一盤內
                    float price2 = this.smallNCData.pointPrices.get(rangeLoop + 1).floatValue();
                    float drawX = (time - startTime) * pixelsPerMinute + mx;
                    //到下一點的X距離
                    float nextOffset = (this.smallNCData.pointMinutes.get(rangeLoop + 1) - time) * pixelsPerMinute;

                    if (price > centerPriceValue) {
                        if (price2 < centerPriceValue) {

                            // Above to below: the path runs to this point and on to where the
                            // straight line toward the next point meets the center. It is stroked
                            // in the up color, then restarted at the crossing in the down color.
                            pricePath.lineTo(drawX, drawY);

                            float y2;
                            if (maxScalePx == 0) {
                                y2 = centerPriceValue;
                            } else {
                                // y2 is the next point's pixel Y on the lower half of the scale.
                                // Example: drawY 20 px above center, y2 10 px below and nextOffset
                                // 30 px give finalX = drawX + 30 * 20 / 30, which is drawX + 20.
                                float divisor = centerPrice.subtract(minPrice).floatValue();
                                y2 = yBasic + (centerPriceValue - price2)
                                        / divisor * halfChartHeight;
                            }

                            //依漲跌比例算出穿越中心線的X
                            float finalX = drawX + nextOffset * Math.abs(drawY - yBasic) / (Math.abs(drawY - yBasic) + Math.abs(y2 - yBasic));

                            //劃線
                            pricePath.lineTo(finalX , yBasic);
                            this.linePaint.setStyle(Style.STROKE);
                            canvas.drawPath(pricePath, linePaint);
                            pricePath.lineTo(x, yBasic);
                            pricePath.close();
                            //繼續畫
                            this.linePaint.setStyle(Style.STROKE);
                            pricePath.reset();
                            pricePath.moveTo(finalX , yBasic);
                            this.linePaint.setColor(downColor);
                            x = finalX;

                        } else if (price2 == centerPriceValue) {

                            // The next point lands on the center. The piece down to the center is
                            // stroked in the up color now. On the next iteration, firstY lies
                            // above the center, so the path is dropped and started again.
                            pricePath.lineTo(drawX, drawY);
                            float x3 = drawX + nextOffset;

                            pricePath.lineTo(x3, yBasic);
                            this.linePaint.setStyle(Style.STROKE);
                            this.linePaint.setColor(upColor);
                            canvas.drawPath(pricePath, linePaint);
                            // Preset for the following segment, which the next iteration may
                            // recolor.
                            this.linePaint.setColor(flatColor);

                        } else {

                            // Both points are on the up side: the segment is added, and stroking
                            // waits for a crossing or the end of the session.
                            pricePath.lineTo(drawX, drawY);
                            this.linePaint.setColor(upColor);

                        }

                        firstY = drawY;

                    } else if (price < centerPriceValue) {

                        if (price2 > centerPriceValue) {

                            // Mirror of the up case. A move from below to above is cut at the
                            // interpolated crossing, with y2 measured on the upper half of the
                            // scale.
                            pricePath.lineTo(drawX, drawY);

                            float y2;
                            if (maxScalePx == 0) {
                                y2 = centerPriceValue;
                            } else {
                                float divisor = maxPrice.subtract(centerPrice).floatValue();
                                y2 = yBasic - (price2 - centerPriceValue)
                                        / divisor * halfChartHeight;
                            }

                            //依漲跌比例算出穿越中心線的X
                            float finalX = drawX + nextOffset * Math.abs(drawY - yBasic) / (Math.abs(drawY - yBasic) + Math.abs(y2 - yBasic));
                            pricePath.lineTo(finalX, yBasic);
                            this.linePaint.setStyle(Style.STROKE);
                            canvas.drawPath(pricePath, linePaint);
                            pricePath.lineTo(x, yBasic);
                            pricePath.close();
                            //繼續畫
                            this.linePaint.setStyle(Style.STROKE);
                            pricePath.reset();
                            pricePath.moveTo(finalX, yBasic);
                            this.linePaint.setColor(upColor);
                            x = finalX;

                        } else if (price2 == centerPriceValue) {

                            // The next point lands on the center. The piece up to the center is
                            // stroked in the down color now, and the next iteration discards the
                            // path.
                            pricePath.lineTo(drawX, drawY); //繪製到Y點的直線
                            float x3 = drawX + nextOffset;

                            pricePath.lineTo(x3, yBasic); //繪製到中線Y點的直線

                            this.linePaint.setStyle(Style.STROKE);
                            this.linePaint.setColor(downColor);
                            canvas.drawPath(pricePath, linePaint);
                            this.linePaint.setColor(flatColor);

                        } else {

                            pricePath.lineTo(drawX, drawY);
                            this.linePaint.setColor(downColor);

                        }

                        firstY = drawY;

                    } else { // == centerPrice

                        if (price2 > centerPriceValue) {

                            // Point on the center with the next one above it. A path that came
                            // from either side was already stroked when it reached the center, so
                            // it is only dropped. A path running along the center is stroked now
                            // in flat color. The new piece starts at this point.
                            this.linePaint.setStyle(Style.STROKE);

                            if (firstY > yBasic) {
                                pricePath.lineTo(x, yBasic);
                                pricePath.close();
                                x = drawX;
                            } else if (firstY < yBasic) {
                                pricePath.lineTo(x, yBasic);
                                pricePath.close();
                                x = drawX;
                            } else {
                                canvas.drawPath(pricePath, linePaint);
                            }

                            pricePath.reset();
                            pricePath.moveTo(drawX, yBasic);

                            this.linePaint.setColor(upColor);

                        } else if (price2 < centerPriceValue) {

                            // Same handling as the branch above, with the new piece colored down.
                            this.linePaint.setStyle(Style.STROKE);

                            if (firstY > yBasic) {
                                pricePath.lineTo(x, yBasic);
                                pricePath.close();
                                x = drawX;
                            } else if (firstY < yBasic) {
                                pricePath.lineTo(x, yBasic);
                                pricePath.close();
                                x = drawX;
                            } else {
                                canvas.drawPath(pricePath, linePaint);
                            }

                            pricePath.reset();
                            pricePath.moveTo(drawX, yBasic);

                            this.linePaint.setColor(downColor);

                        } else { // == centerPrice
                            // A flat run following a sided piece, which was stroked already. A new
                            // path is started holding only the flat stretch to the next point, and
                            // x marks its start.
                            if (firstY > yBasic) {
                                pricePath.lineTo(x, yBasic);
                                pricePath.close();
                                pricePath.reset();
                                pricePath.moveTo(drawX, yBasic);
                                pricePath.lineTo(nextOffset + drawX, yBasic);
                                x = drawX;
                            } else if (firstY < yBasic) {
                                pricePath.lineTo(x, yBasic);
                                pricePath.close();
                                pricePath.reset();
                                pricePath.moveTo(drawX, yBasic);
                                pricePath.lineTo(nextOffset + drawX, yBasic);
                                x = drawX;
                            } else {
                                // The flat run continues: the path grows along the center and
                                // stays flat-colored until a point off the center follows.
                                pricePath.lineTo(drawX + nextOffset, yBasic);
                                this.linePaint.setColor(flatColor);
                            }
                        }

                        // Later points compare against the center itself, because this point lies
                        // on it.
                        firstY = yBasic;
                    }
                }else {
                    // Last point of the session or of all data. The segment is added, colored by
                    // its side (or, on the center, by where it came from), and the whole pending
                    // path is stroked.
                    float drawX = (time - startTime) * pixelsPerMinute + mx;
                    pricePath.lineTo(drawX, drawY);
                    if (drawY < yBasic){
                        this.linePaint.setColor(upColor);

                    }else if (drawY > yBasic){
                        this.linePaint.setColor(downColor);

                    }else {
                        if (firstY < yBasic){

                            this.linePaint.setColor(upColor);

                        }else if (firstY > yBasic){

                            this.linePaint.setColor(downColor);

                        }else {
                            this.linePaint.setColor(flatColor);

                        }
                    }
                    canvas.drawPath(pricePath, this.linePaint);

                    pricePath.lineTo(pixelsPerMinute / 2 + drawX, yBasic);
                    pricePath.lineTo(drawX, yBasic);
                    pricePath.lineTo(x, yBasic);
                    pricePath.close();
                    this.linePaint.setStyle(Style.STROKE);
                    // Reset before the next session so its first moveTo starts a fresh path.
                    pricePath.reset();
                    firstY = drawY;
                }
                rangeLoop++;
            }

            // Moves the next session's origin right by this session's length only, so the time
            // between sessions takes no width.
            mx += this.smallNCData.rangeMinutes.get(i) * pixelsPerMinute; //X位置增加
            //此部分是做間隔多出來的時間
            if(i < this.smallNCData.sessionCount-1) {
                // Each range is read as HHMMHHMM: characters 4 to 8 give this session's end, and 0
                // to 4 give the next session's start. Example: an end of 1130 and a next start of
                // 1330 give (13 - 11) * 60 + 30 - 30 = 120 gap minutes.
                int nowHour = Integer.parseInt(this.smallNCData.timeRanges.get(i).substring(4, 6));
                int nowMinute = Integer.parseInt(this.smallNCData.timeRanges.get(i).substring(6, 8));
                int afterHour = Integer.parseInt(this.smallNCData.timeRanges.get(i + 1).substring(0, 2));
                int afterMinute = Integer.parseInt(this.smallNCData.timeRanges.get(i + 1).substring(2, 4));
                if (debug) {
                    Log.d(TAG, "NowHour:" + nowHour + " = NowMinute:" + nowMinute);
                    Log.d(TAG, "AfterHour:" + afterHour + " = AfterMinute:" + afterMinute);
                }
                int differenceHourToMinute = (afterHour - nowHour) * 60; //計算時間差,分鐘
                int minute = (differenceHourToMinute + afterMinute) - nowMinute; //計算分鐘差

                if (debug) {
                    Log.d(TAG, "Range:" + minute);
                }
                // The next session's minutes on the point clock begin after the gap, so both marks
                // skip past it. lastRangeTime takes this value on the next iteration.
                startTime = totalTime + minute; //下一盤從間隔之後開始
                totalTime = startTime;
            }
        }

        if (debug) {
            Log.i(TAG, "--------------------EndDrawPriceVertex--------------------");
        }
    }

    /**
     * Draws the frame and center line with no curve. Text metrics are measured first because
     * drawBackground subtracts textHeight when it places bottomY.
     */
    private void drawPlaceholder(Canvas canvas) { // 無資料顯示

        textPaint.getTextBounds("00", 0, 2, textBounds);
        textWidth = textBounds.width();
        textHeight = textBounds.height();

        drawBackground(canvas);

        float centerY = (bounds.upperY + bounds.lowerY) / 2F;
        linePaint.reset();
        linePaint.setStrokeWidth(DisplayUtil.toPixels(getContext(), 1));
        linePaint.setColor(centerLineColor);
        canvas.drawLine(bounds.leftX, centerY, bounds.rightX, centerY, linePaint);

        // A local grid paint shadows the field here, so the shared linePaint keeps its center-line
        // settings.
        Paint linePaint = new Paint();
        linePaint.setColor(gridColor);    // 設定顏色
        linePaint.setStyle(Style.STROKE); // 設定線式
        linePaint.setStrokeWidth(2);      //--- 設定線寬

        // With no session data, the axis defaults to a 270-minute span: 09 at the left edge, then
        // 10 to 13 at each following 60-minute mark. Grid lines are drawn only when the item's
        // marketType is not "10"; for that type only the labels appear.
        if(this.smallNCData==null||this.smallNCData.sessionCount==0){

            this.textPaint.setColor(this.textColor);
            this.textPaint.setTextAlign(Align.LEFT);

            canvas.drawText("09", bounds.leftEdgeX, bottomY + textHeight + (padding/2), textPaint);
            // Example: a 540 px axis gives 2 px per minute, putting the 10 label 120 px from the
            // left edge and the 13 label at 480 px.
            this.pixelsPerMinute = ((bounds.rightEdgeX - bounds.leftEdgeX) / (float) 270);

            // 繪製時間軸
            this.textPaint.setTextAlign(Align.CENTER);
            this.textPaint.setColor(this.textColor);
            for (int i = 0, j = 10; i < 4; i++, j++) {

                float offsetX = bounds.leftEdgeX + (j - 9) * 60 * this.pixelsPerMinute;

                if(this.item.marketType!=null&&this.item.marketType.equals("10")) {
                    canvas.drawText(String.format("%02d", j), offsetX, bottomY + textHeight + (padding/2), textPaint);
                }else {
                    canvas.drawLine(offsetX, bottomY, offsetX, topY, linePaint);
                    canvas.drawText(String.format("%02d", j), offsetX, bottomY + textHeight + (padding/2), textPaint);
                }
            }
        } else {
            // With sessions present, the real hour axis is drawn, which also sets pixelsPerMinute.
            drawTimeLine(canvas);
        }
    }

    /**
     * 計算圖表範圍,繪製背景與外框
     */
    private void drawBackground(Canvas canvas) {
        // 計算圖表Y軸點
        topY = padding; //---- 圖表上方
        // Lays out all shared geometry for the frame, then fills the box and strokes its outline.
        // Example: a 200 px tall view with textHeight 10 gives bottomY 175 and an inset of (175 -
        // 15) / 15, about 10.7 px, so upperY is about 25.7 and lowerY about 164.3.
        bottomY = viewHeight - textHeight - padding; //--- 圖表底部

        bounds.leftX = padding;
        bounds.upperY = ((bottomY - padding) / 15) + padding;
        bounds.rightX = viewWidth - padding;
        bounds.upperBandY = bounds.upperY;

        bounds.leftEdgeX = padding;
        bounds.lowerY = bottomY - ((bottomY - padding) / 15);
        bounds.rightEdgeX = viewWidth - padding;
        bounds.lowerBandY = bounds.lowerY;

        // The fill uses the shared paint, reset so that stroke settings from earlier steps don't
        // apply.
        linePaint.reset();
        linePaint.setColor(backgroundColor);
        linePaint.setStyle(Style.FILL);
        canvas.drawRect(bounds.leftEdgeX, topY, bounds.rightEdgeX, bottomY, linePaint);

        Paint linePaint = new Paint();      // 分配物件
        linePaint.setColor(borderColor);    // 設定顏色
        linePaint.setStyle(Style.STROKE); // 設定線式
        linePaint.setStrokeWidth(2);      //--- 設定線寬

        // The outline reuses pricePath and discards whatever it held. drawPriceCurve resets it
        // again before drawing.
        pricePath.reset();      // 初始化繪圖路徑
        pricePath.moveTo(bounds.leftX, topY);
        pricePath.lineTo(bounds.rightX, topY);
        pricePath.lineTo(bounds.rightEdgeX, bottomY);
        pricePath.lineTo(bounds.leftEdgeX, bottomY);
        pricePath.close();
        canvas.drawPath(pricePath, linePaint);
    }

    /**
     * 繪製X軸的時間格線與時間文字
     * @param canvas
     */
    private void drawTimeLine(Canvas canvas) {

        // Picks pixelsPerMinute from the session data and draws hour grid lines and white labels.
        // Labels sit on a baseline half a padding above the view's bottom and are skipped when
        // they would overlap the previous one, which is tracked by the right edge of the last
        // label drawn. The layouts cover one session, a sessionCount of zero or less, and several
        // sessions, with separate handling for item codes that start with "*".
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextSize(DisplayUtil.toPixels(this.getContext(), textSize));
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        this.textPaint.setTextAlign(Align.LEFT);

        Paint linePaint = new Paint();      // 分配物件
        linePaint.setColor(gridColor);    // 設定顏色
        linePaint.setStyle(Style.STROKE); // 設定線式
        linePaint.setStrokeWidth(2);      //--- 設定線寬

        float offsetX = bounds.leftX; //--- 初始化繪圖X軸偏移起點

        // Only the first range's start is read here. It decides where the first whole hour falls
        // in the single-span layouts.
        int hour = Integer.parseInt(this.smallNCData.timeRanges.get(0).substring(0, 2));//開始時
        int minute = Integer.parseInt(this.smallNCData.timeRanges.get(0).substring(2, 4));//開始分

        if(this.smallNCData.sessionCount ==1) { //只有一盤

            float drawTime = bounds.rightX - bounds.leftX; //盤面的所有大小
            pixelsPerMinute = drawTime / this.smallNCData.totalMinutes;

            // Starting this edge at leftX minus textWidth lets a label exactly on the left edge
            // pass the overlap test.
            float beforeTextX = bounds.leftX - textWidth; //前一個字的右邊

            //不是整點開始時,先移到下一個整點
            if (minute != 0) {
                offsetX += (60 - minute) * pixelsPerMinute;
                hour++;
            }

            // 繪製時間軸
            while (offsetX <= bounds.rightEdgeX) { //在全畫面內
                // No grid line is drawn on the left edge, where the frame outline already runs.
                if (offsetX != bounds.leftEdgeX) {

                    canvas.drawLine(offsetX, topY, offsetX, bottomY, linePaint);

                }

                if (debug) {
                    Log.d(TAG, "DrawHour:" + hour + " = DrawX:" + offsetX);
                }

                String word2 = String.format("%02d", hour);

                //--取得Text繪圖寬高----
                textPaint.getTextBounds(word2, 0, word2.length(), textBounds);
                int thisTextWidth = textBounds.width();
                int thisTextHeight = textBounds.height();

                if(offsetX - textWidth >= beforeTextX) { //不與前一個字重疊才畫
                    float halfTextWidth = thisTextWidth / 2;
                    //要文字的寬度/2是為了文字置中
                    canvas.drawText(word2, offsetX - halfTextWidth, viewHeight - (padding / 2), textPaint);
                    // Records the edge the next label must clear: this label's center plus one and
                    // a half label widths.
                    beforeTextX = thisTextWidth + offsetX + halfTextWidth;
                }

                //加到右邊就結束
                if (offsetX == bounds.rightEdgeX) {
                    break;
                }

                hour++;

                if (hour == 24) {
                    hour = 0;
                }

                offsetX += (pixelsPerMinute) * 60;  //前進一個小時

                //只差不到一分鐘就對齊右邊
                if (offsetX > bounds.rightEdgeX && Math.abs(offsetX - bounds.rightEdgeX) < pixelsPerMinute) {
                    offsetX = bounds.rightEdgeX;
                }
            }
        } else {

            pixelsPerMinute = 0;
            float nowTextX = bounds.leftX; //前一個字的右邊

            // Lays out the first range as one span over rightEdgeX minus leftX. Unlike the
            // one-session layout, it wraps the hour on the first step and uses the plain left edge
            // of the label for its overlap test.
            if (this.smallNCData.sessionCount <= 1) {

                if (debug) {
                    Log.d(TAG, "ThisRange:" + this.smallNCData.timeRanges.get(0));
                }

                float drawTime = bounds.rightEdgeX - bounds.leftX;
                pixelsPerMinute = drawTime/ this.smallNCData.totalMinutes;

                //不是整點開始時,先移到下一個整點
                if (minute != 0) {
                    offsetX += (60 - minute) * pixelsPerMinute;
                    hour++;

                    if (hour == 24) {
                        hour = 0;
                    }
                }

                while (offsetX <= bounds.rightEdgeX) {
                    if (offsetX != bounds.leftEdgeX) {
                        canvas.drawLine(offsetX, topY, offsetX, bottomY, linePaint);
                    }

                    String word2 = String.format("%02d", hour);

                    //--取得Text繪圖寬高----
                    textPaint.getTextBounds(word2, 0, word2.length(), textBounds);
                    int thisTextWidth = textBounds.width();
                    int thisTextHeight = textBounds.height();

                    if(offsetX >= nowTextX) { //不與前一個字重疊才畫
                        float halfTextWidth = thisTextWidth / 2;
                        canvas.drawText(word2, offsetX - halfTextWidth, viewHeight - (padding / 2), textPaint);
                        nowTextX = thisTextWidth + offsetX + halfTextWidth;
                    }

                    //到右邊就結束
                    if (offsetX == bounds.rightEdgeX) {
                        break;
                    }

                    hour++;

                    if (hour == 24) {
                        hour = 0;
                    }

                    offsetX += (pixelsPerMinute) * 60;  //前進一個小時

                    //只差不到一分鐘就對齊右邊
                    if (offsetX > bounds.rightEdgeX && Math.abs(offsetX - bounds.rightEdgeX) < pixelsPerMinute) {
                        offsetX = bounds.rightEdgeX;
                    }
                }

            } else { // 多盤

                // All sessions share one scale over the full edge-to-edge width. offsetX carries
                // over between ranges, so each session continues where the previous one ended,
                // with no width for the gap.
                pixelsPerMinute = (bounds.rightEdgeX - bounds.leftEdgeX) / this.smallNCData.totalMinutes;

                String nextText = "";
                for (int j = 0; j < this.smallNCData.timeRanges.size(); j++) {
                    String range = this.smallNCData.timeRanges.get(j);
                    // h and m track the current grid hour and minute, while the start and end
                    // values hold the session bounds.
                    int h = Integer.parseInt(range.substring(0, 2));
                    int m = Integer.parseInt(range.substring(2, 4));
                    int startH = Integer.parseInt(range.substring(0, 2));
                    int startM = Integer.parseInt(range.substring(2, 4));
                    int endH = Integer.parseInt(range.substring(4, 6));
                    int endM = Integer.parseInt(range.substring(6, 8));

                    if (debug) {
                        Log.d(TAG, "ThisRange:" + range);
                        Log.d(TAG, "Hour:" + h + " = Minute:" + m);
                        Log.d(TAG, "StartHour:" + startH + " = StartMinute:" + startM);
                        Log.d(TAG, "EndHour:" + endH + " = EndMinute:" + endM);
                    }

                    // For codes starting with "*", hours written as 24 or more are folded back
                    // into 0 to 23. These ranges get HH:MM labels at session boundaries and a grid
                    // line every three hours.
                    if (this.item.code.startsWith("*")) {
                        if (startH >= 24) {
                            startH -= 24;
                        }

                        if (endH >= 24) {
                            endH -= 24;
                        }

                        if (h >= 24) {
                            h -= 24;
                        }

                        float targetPixel; //這一盤結束的X

                        // The first session gets a line and a start label at its left edge.
                        // targetPixel is its end X, computed from the minute count that
                        // DiagramNC.minutesBetween returns for start and end; the flag is true
                        // when the end hour is below the start hour.
                        if (j == 0) {
                            //繪圖該線
                            canvas.drawLine(offsetX, topY, offsetX, bottomY, linePaint);

                            String tempString = "";
                            String start5 = String.format("%02d", startH);//開始時
                            String start4 = String.format("%02d", startM);//開始分
                            tempString +=(start5+":");
                            tempString +=(start4);

                            textPaint.getTextBounds(tempString, 0, tempString.length(), textBounds);
                            int thisTextWidth = textBounds.width();

                            if(offsetX >= nowTextX) { //不與前一個字重疊才畫
                                float halfTextWidth = thisTextWidth / 2;
                                float textX = offsetX - halfTextWidth;

                                // A centered label that would begin left of the view is drawn
                                // left-aligned at the line instead.
                                if(textX < 0){
                                    nowTextX = offsetX + thisTextWidth;
                                    canvas.drawText(tempString, offsetX, viewHeight - (padding / 2), textPaint);
                                }else {
                                    nowTextX = offsetX + halfTextWidth;
                                    canvas.drawText(tempString, textX, viewHeight - (padding / 2), textPaint);
                                }
                            }

                            if (endH < startH) {
                                targetPixel = offsetX + (DiagramNC.minutesBetween(true,startH, startM, endH, endM)*pixelsPerMinute);
                            } else {
                                targetPixel = offsetX + (DiagramNC.minutesBetween(false,startH, startM, endH, endM)*pixelsPerMinute);
                            }

                            String end5 = String.format("%02d", endH);//結束時
                            String end4 = String.format("%02d", endM);//結束分
                            // Kept so the first session's end can be joined with the second
                            // session's start in one label.
                            nextText =(end5 +":"+ end4);
                        } else {
                            // Only the first two sessions set targetPixel. From the third on it
                            // stays 0, so the three-hour loop stops after its first step.
                            targetPixel = 0;
                        }

                        // The boundary into the second session is drawn thicker in the border
                        // color and labeled end/start, such as 05:00/08:45.
                        if (j == 1) {
                            Paint p = new Paint();      // 分配物件
                            p.setColor(borderColor);    // 設定顏色
                            p.setStrokeWidth(lineWidth*1.5F);

                            //繪圖該線
                            canvas.drawLine(offsetX, topY, offsetX, bottomY, p);

                            String tempString ="";
                            tempString += nextText;
                            tempString += ("/");

                            String start5 = String.format("%02d", startH);//開始時
                            String start4 = String.format("%02d", startM);//開始分
                            tempString +=(start5+":");
                            tempString +=(start4);

                            textPaint.getTextBounds(tempString, 0, tempString.length(), textBounds);
                            int thisTextWidth = textBounds.width();

                            if(offsetX >= nowTextX) { //不與前一個字重疊才畫
                                float halfTextWidth = thisTextWidth / 2;
                                nowTextX = offsetX + halfTextWidth;
                                canvas.drawText(tempString, offsetX - halfTextWidth, viewHeight - (padding / 2), textPaint);
                            }

                            if (endH < startH) {
                                targetPixel = offsetX + (DiagramNC.minutesBetween(true,startH, startM, endH, endM)*pixelsPerMinute);
                            } else {
                                targetPixel = offsetX + (DiagramNC.minutesBetween(false,startH, startM, endH, endM)*pixelsPerMinute);
                            }
                        }
                        h += 3;

                        // 每三小時一條格線
                        while (true) {
                            // Steps 180 minutes at a time and stops once past targetPixel. h
                            // advances by three, and subtracting 21 wraps it past 24.
                            offsetX = (offsetX + (pixelsPerMinute * 180));

                            if(!(offsetX <= targetPixel)){
                                break;
                            }

                            canvas.drawLine(offsetX, topY, offsetX, bottomY,linePaint);
                            if (offsetX >= targetPixel) {
                                break;
                            }

                            int wH = h + 3;

                            if(wH >= 24) {
                                h -= 21;
                            } else {
                                h = wH;
                            }
                        }

                        //退回到這一盤結束時間的位置
                        offsetX -= (h * 60 + m - (endH * 60 + endM)) * pixelsPerMinute;

                        // After the second session, a closing line and end label are drawn. A
                        // label that would spill past rightEdgeX is right-aligned to it.
                        if (j == 1) {
                            canvas.drawLine(offsetX, topY, offsetX, bottomY, linePaint);

                            String tempString ="";
                            String end5 = String.format("%02d", endH);//結束時
                            String end4 = String.format("%02d", endM);//結束分
                            tempString +=(end5 +":"+ end4);

                            textPaint.getTextBounds(tempString, 0, tempString.length(), textBounds);
                            int thisTextWidth = textBounds.width();

                            if(offsetX+thisTextWidth > bounds.rightEdgeX) {
                                canvas.drawText(tempString, bounds.rightEdgeX-thisTextWidth, viewHeight - (padding / 2), textPaint);
                            } else {
                                canvas.drawText(tempString, offsetX - (thisTextWidth / 2),viewHeight - (padding / 2), textPaint);
                            }
                        }
                    } else {
                        // Session starting off the hour. A later session first gets its start hour
                        // labeled at the boundary, then offsetX moves to the next whole hour.
                        // Example: 0845 at 2 px per minute moves 30 px, and h becomes 9.
                        if (m != 0) {
                            if (j != 0) {
                                if (debug) {
                                    Log.d(TAG, "DrawHour:" + h + " = DrawX:" + offsetX);
                                }

                                String hourText = String.format("%02d", (h % 24));
                                textPaint.getTextBounds(hourText, 0, hourText.length(), textBounds);

                                int thisTextWidth = textBounds.width();
                                int thisTextHeight = textBounds.height();

                                if(offsetX >= nowTextX) { //不與前一個字重疊才畫
                                    nowTextX = offsetX + thisTextWidth;
                                    canvas.drawText(hourText, offsetX - (thisTextWidth/ 2) ,viewHeight - (padding / 2), textPaint);
                                }

                            }

                            offsetX += (60 - m) * pixelsPerMinute;  //移到下一個整點
                            h++; //小時+1

                            if (h == 24) {
                                h = 0;
                            }
                        }

                        // 逐小時繪製直到結束時,跨夜時小時可能超過結束時
                        while (h <= endH || h > endH && h / 12 > 0) {

                            //繪製分隔線,時間從bounds.leftX開始
                            if (offsetX != bounds.leftEdgeX) {
                                // The loop runs while h is at most endH, or above it but 12 or
                                // more, which carries an overnight session through midnight: start
                                // 21 and end 05 walk 21, 22, 23, 0 and on to 5. Each pass draws a
                                // line (except on the left edge) and steps one hour.
                                canvas.drawLine(offsetX, topY, offsetX, bottomY,linePaint);
                            }

                            if (debug) {
                                Log.d(TAG, "DrawHour:" + h + " = DrawX:" + offsetX);
                            }

                            String hourText = String.format("%02d", (h % 24));
                            textPaint.getTextBounds(hourText, 0, hourText.length(), textBounds);
                            int thisTextWidth = textBounds.width();
                            int thisTextHeight = textBounds.height();

                            //非最後一盤的整點結束時不畫字
                            boolean last = !(j != this.smallNCData.timeRanges.size() - 1 && h == endH && endM == 0);

                            if(offsetX >= nowTextX && last) { //不與前一個字重疊才畫
                                float textRight = offsetX + thisTextWidth;
                                // Setting nowTextX to the right edge first lets a label that would
                                // spill past it be drawn right-aligned, after which no further
                                // label passes the overlap test.
                                nowTextX = bounds.rightEdgeX;

                                if(textRight > nowTextX){
                                    canvas.drawText(hourText, nowTextX - thisTextWidth, viewHeight - (padding / 2), textPaint);
                                }else{
                                    nowTextX = textRight;
                                    canvas.drawText(hourText, offsetX -(thisTextWidth/ 2) ,viewHeight - (padding / 2), textPaint);
                                }
                            }

                            if (h == endH) {
                                break;
                            }

                            offsetX = (offsetX + (pixelsPerMinute * 60));

                            //遞加小時
                            h++;

                            if (h == 24) {
                                h = 0;
                            }

                            if (debug) {
                                Log.d(TAG, "NowHour:" + h + " = EndHour:" + endH);
                            }
                        }

                        // A session ending off the hour gets a line and label at endH. offsetX
                        // then advances the remaining endM minutes to the true end, where the next
                        // session begins.
                        if (endM != 0) {
                            //繪圖長條線
                            canvas.drawLine(offsetX, topY, offsetX, bottomY,linePaint);
                            String hourText = String.format("%02d", h);
                            textPaint.getTextBounds(hourText, 0, hourText.length(), textBounds);
                            int thisTextWidth = textBounds.width();
                            int thisTextHeight = textBounds.height();

                            //繪圖小時字串
                            if (offsetX >= nowTextX) { //不與前一個字重疊才畫
                                nowTextX = offsetX + thisTextWidth;
                                canvas.drawText(hourText, offsetX - (thisTextWidth/ 2), viewHeight - (padding / 2), textPaint);
                            }
                            offsetX += endM * pixelsPerMinute;
                        }

                        if (debug) {
                            Log.d(TAG, "DrawEndHour:" + h + " = DrawEndX:" + offsetX);
                        }
                    }
                }
            }
        }

        if (debug) {
            Log.d(TAG, "TotalMinute:" + this.smallNCData.totalMinutes);
            Log.d(TAG, "DrawPixel:" + pixelsPerMinute);
        }

        if (debug) {
            Log.i(TAG, "--------------------EndDrawTimeLine--------------------");
        }
    }

    /**
     * 依參考價與高低價計算圖表的最高、最低與中心價
     */
    private void computePriceRange() {
        // Builds a scale centered on the reference price: the larger of high minus reference and
        // reference minus low sets the distance on both sides. With no item it returns before
        // touching any price.
        if (this.item == null) {
            return;
        }

        isRealUpDown = false;

        // A "-" reference is treated as 0 so that it parses.
        if(this.smallNCData.currentText!=null&&this.smallNCData.currentText.equals("-")) {
            this.smallNCData.currentText = "0";
        }

        //參考價
        try {
            // An unparsable reference clears smallNCData, which sends the next onDraw to the
            // placeholder.
            referencePrice = new BigDecimal(this.smallNCData.currentText);
        }catch (Exception e){
            this.smallNCData = null;
            return;
        }


        //高低價
        try {
            // If either high or low fails to parse as a number, both are dropped and the fallback
            // range below is used.
            this.highPrice = new BigDecimal(this.smallNCData.highText);
            this.lowPrice = new BigDecimal(this.smallNCData.lowText);
        } catch (NumberFormatException e) {

            this.highPrice = null;
            this.lowPrice = null;
        }

        if (this.highPrice != null && this.lowPrice != null) {
            this.maxPrice = this.highPrice.subtract(referencePrice); //最高與參考值差距
            this.minPrice = referencePrice.subtract(this.lowPrice); //參考值與最低差距

            // Example with reference 100: high 105 and low 98 give distances 5 and 2, so the scale
            // becomes 95 to 105. High 102 and low 96 give 2 and 4, so it becomes 96 to 104.
            if (this.maxPrice.compareTo(this.minPrice) > 0) { //以較大的差距讓上下對稱
                this.minPrice = referencePrice.subtract(this.maxPrice);
                this.maxPrice = this.highPrice;

            } else if (this.maxPrice.compareTo(this.minPrice) < 0) {
                this.maxPrice = referencePrice.add(this.minPrice);
                this.minPrice = this.lowPrice;

            } else {
                //差距為0時上下各加參考價的一成
                this.maxPrice = this.maxPrice.compareTo(zero) == 0 ?
                        this.highPrice.add(referencePrice.multiply(tenth)) :
                        this.highPrice;

                // With equal distances, high and low stay as the bounds unless the distance is
                // zero. With high = low = 100, the scale widens by a tenth of the reference to 90
                // and 110.
                this.minPrice = this.minPrice.compareTo(zero) == 0 ?
                        this.lowPrice.subtract(referencePrice.multiply(tenth)):
                        this.lowPrice;
            }


        } else { //沒有高低價
            // Without high and low, the scale runs from 0 to twice the reference, such as 0 to 200
            // for 100, which keeps the reference centered.
            this.maxPrice = referencePrice.multiply(two);
            this.minPrice = zero;
        }

        this.centerPrice = referencePrice;

        // These float copies are what drawPriceCurve compares each point's price against.
        this.centerPriceValue = centerPrice.floatValue();
        this.maxPriceValue = maxPrice.floatValue();
        this.minPriceValue = minPrice.floatValue();

        if (debug) {
            Log.i(TAG, "IsRealUpDown:" + this.isRealUpDown);
            Log.i(TAG, "MaxPrice:" + this.maxPrice + " = CenterPrice:" + this.centerPrice + " = MinPrice:" + this.minPrice);
        }

        // Measured here so drawBackground already has textHeight for placing bottomY on the first
        // draw.
        textPaint.getTextBounds("00", 0, 2, textBounds);
        textWidth = textBounds.width();
        textHeight = textBounds.height();
    }

    /*
    Setters
    */
    public void setItem(STKItem item) {
        // Does not request a redraw. Call this before setSmallNCData, whose range setup needs the
        // item.
        this.item = item;
    }

    public void setSmallNCData(SmallNCData smallNCData) {
        this.smallNCData = smallNCData;
        // null is stored without requesting a redraw.
        if (smallNCData == null) {
            return;
        }
        try {
            // If deriving the range throws, the exception is printed and the invalidate is
            // skipped, so the current drawing stays until the next redraw.
            computePriceRange();
            invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
