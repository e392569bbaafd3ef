/*
 * Draws a price chart as an Android View: a line with a gradient fill under it, price gridlines
 * labelled on the left, optional percent-change labels on the right measured against a base price,
 * period labels along the bottom, and volume bars either inside the price frame or in a separate
 * lower panel. Inputs arrive through setItem and setChartData. onDraw measures label sizes in
 * measureLabels whenever the prepared flag is cleared. drawPriceFrame then lays out priceRect and
 * volumeRect, which every later drawing step reads, so it must run first. A long press toggles a
 * query mode in which a vertical crosshair follows the finger and the price and date of the
 * matched point are highlighted.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import app.dialog.PriceTextRenderer;
import com.drateto.variable.object.Chart2Data;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.PriceFormatUtils;
import gesture.GestureHelper;
import layout.TextMetrics;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Inputs are held in fields set by the setters, and layout fields are recomputed on every onDraw.
 * The Paint, Rect and Path objects are shared scratch objects that each drawing step reconfigures
 * before use, so the order of calls inside onDraw matters.
 */
public class DiagramChart extends View {
    /** 軸線顏色 */
    private final int axisColor = 0xFF343434;
    /**
     * Used for frame outlines, background fills, gridlines, the series line, the gradient fill and
     * volume bars. Each step resets it first, because style, colour and shader would otherwise
     * carry over from the previous step.
     */
    private Paint gridPaint;
    /**
     * Shared by all text drawing and text measuring. Size, alignment and colour are set again in
     * each step because earlier steps leave them changed.
     */
    private Paint textPaint;
    /**
     * Scratch bounds for getTextBounds. drawPriceSeries leaves the bounds of the last extraLabels
     * entry here and then uses that width and height to place both marker labels.
     */
    private Rect textBounds;
    /** 背景顏色 */
    private int backgroundColor;
    private final boolean debugMode;
    /** 文字大小．單位: px */
    private float textSize;
    //查價模式
    private boolean queryMode;
    /** 查價Ｘ坐標 */
    private float queryX;
    /** 查價Ｙ坐標 */
    private float queryY;
    /** 查價按到的index */
    private int queryIndex;
    /** The emptyText to be drawn, if chart data is null */
    private String emptyText;
    /** The emptyText size of the emptyText to be drawn, if chart data is null */
    private float emptyTextSize;
    /** The width of the line to be drawn */
    private float lineWidth;
    /** The color of the points and the line */
    private int lineColor;
    /** The gradient color to be drawn in background */
    private int[] gradientColors;

    //計算過後的Label
    private BigDecimal topValue;
    /**
     * Working copies of the raw range, taken in measureLabels. drawPriceLabels reads these rather
     * than the raw fields.
     */
    private BigDecimal midValue;
    private BigDecimal bottomValue;

    //價格最高上限值，從Chart2Data取來
    private BigDecimal rawTopValue;
    //價格最低下限值，從Chart2Data取來
    private BigDecimal rawBottomValue;
    //價格中間值，取自Chart2Data的平均值
    private BigDecimal rawMidValue;

    /**
     * Float copies of the range used for the linear mapping from value to y in drawPriceSeries: y
     * = top of the inner rect + (topFloat - value) / (topFloat - bottomFloat) * inner height.
     */
    private float topFloat;
    private float midFloat;
    private float bottomFloat;

    //UI需要的圖形座標
    private PriceQuad priceRect;
    /**
     * Laid out only in drawPriceFrame's split layout, when volumeType is VOLUME_OUT and maxVolume
     * is non-zero; otherwise it keeps whatever coordinates it held before, which start at zero.
     */
    private PriceQuad volumeRect;

    /**
     * Vertical extent of the outer price frame. priceRect lies inside it with a margin, and the
     * period gridlines in drawTimeLabels span this full extent.
     */
    private float priceTop;
    private float priceBottom;

    //圖框的padding值
    private float edgePadding;

    /**
     * Wraps ChartGestureListener with long press enabled; onTouchEvent passes every event to it.
     */
    private GestureHelper gestureDetector;

    //labels的文字長條圖形
    private TextMetrics measure;
    //是否要顯示漲跌幅
    private boolean showRange;
    //漲跌幅字串長
    private float percentLabelWidth;
    /**
     * Shown when a label value equals basePrice; it uses the same two decimals as the computed
     * percentages.
     */
    private String zeroPercentText;
    //background的linearGradient
    private LinearGradient gradient;
    /**
     * Height the current gradient was built for; drawPriceFrame compares against it to decide
     * whether to rebuild.
     */
    private float gradientHeight;

    //Label的最長長條高
    private int labelWidth;
    /**
     * Height of the tallest left-hand label. In the split layout drawPriceFrame also uses it to
     * inset priceRect at the top and bottom.
     */
    private int labelHeight;
    //標準文字高
    private int timeLabelWidth;
    /**
     * Measured from "00" or "0000" depending on timeType; drawTimeLabels uses the width as the
     * minimum spacing between printed labels.
     */
    private int timeLabelHeight;

    //Label的間距
    private int labelMargin;

    /**
     * setVolumeUnit keeps this positive by ignoring zero and negative input.
     */
    private long volumeUnit;
    private String volumeUnitText;

    //Label與圖表間的間距與label間的間距
    private int volumeLabelGap;
    /**
     * Three dp, used between the frame and the percent labels, around the query label boxes, and
     * between the price and volume panels.
     */
    private int smallGap;

    /**
     * Recomputed on each onDraw from the item. It chooses between PriceTextRenderer's laid-out
     * price drawing and plain drawText for the left-hand labels.
     */
    private boolean isIndexItem;

    //每個資料點的X間距
    private float xStep;

    /**
     * Chooses which chartData lists feed the period labels and the query date, and whether the
     * period counter wraps past 12.
     */
    private TimeType timeType;

    /**
     * Reused for the frame outlines and for the series line, which is later closed into the
     * gradient fill.
     */
    private Path path;

    //目前查價查詢區間字串
    private String rangeText;
    //要不要顯示查詢區間字串
    private boolean showPeriod;
    //價格小數位數
    private int priceScale;

    /**
     * Reference price for the percent labels, taken from the item's deal or yClose. A value of
     * zero turns all percent labels off.
     */
    private BigDecimal basePrice;
    //設定為0的Bigdecimal
    private BigDecimal zeroValue;
    private BigDecimal defaultScale;

    //與listener。
    private OnGestureEventListener gestureListener;

    /**
     * VOLUME_IN draws bars inside the price frame; VOLUME_OUT adds a separate lower panel when
     * maxVolume is non-zero.
     */
    private VolumeType volumeType;

    /**
     * When null, onDraw draws only emptyText and returns before any layout happens.
     */
    private Chart2Data chartData;
    private STKItem item;
    /**
     * Cleared by setters that change label sizes; when false, onDraw calls measureLabels again
     * before drawing.
     */
    private boolean prepared;

    /**
     * Multiplier that turns a ratio into a percentage.
     */
    private BigDecimal percentFactor;

    /**
     * Cached from getWidth and getHeight at the start of each onDraw, for layout arithmetic.
     */
    private int viewWidth;
    private int viewHeight;

    /**
     * Sets plain defaults, then calls initDefaults to create the paints and dp-based spacing.
     * textSize starts at 12 px with no density scaling.
     */
    public DiagramChart(Context context) {
        super(context);
        this.backgroundColor = 0xFF040505;
        this.debugMode = false;
        this.textSize = 12;
        this.emptyText = "";
        this.emptyTextSize = 16;
        this.lineWidth = 1f;
        this.queryMode = false;
        this.zeroValue = BigDecimal.valueOf(0);
        this.defaultScale = BigDecimal.valueOf(2);
        this.percentFactor = BigDecimal.valueOf(100);
        this.edgePadding = 5;
        this.showRange = false;
        this.percentLabelWidth = 0;

        this.zeroPercentText = "0.00%";
        this.lineColor = 0xFFEA6000;

        // Two stops of the same hue whose alpha falls from 153 to 25, so the fill fades from
        // fairly opaque under the line to nearly transparent at the bottom.
        this.gradientColors = new int[] { Color.argb(153, 234, 96, 0), Color.argb(25, 234, 96, 0) };

        // Must run after super, because it converts dp through getContext, and before any drawing,
        // because it creates the paints.
        initDefaults();
    }

    /**
     * Computes labelWidth and labelHeight for the left label column, plus the period label size
     * and the width of the percent column. It reads item and the raw range, so setItem and
     * setChartData must have run first. Index items are laid out with PriceTextRenderer; other
     * items are measured as plain text.
     */
    private void measureLabels() {
        prepared = true;

        // Clears alignment, colour and flags left by the previous frame, so the measurements
        // depend only on textSize.
        textPaint.reset();
        textPaint.setTextSize(textSize);

        textBounds.setEmpty();
        topValue = rawTopValue;
        midValue = rawMidValue;
        bottomValue = rawBottomValue;

        // Float copies used later by drawPriceSeries for y mapping.
        midFloat = midValue.floatValue();
        topFloat = topValue.floatValue();
        bottomFloat = bottomValue.floatValue();

        if (isIndexItem) {
            float currentSize = textSize;

            // layoutPrice fills measure with totalWidth, totalHeight and intHeight for the
            // formatted top price.
            PriceTextRenderer.layoutPrice(PriceFormatUtils.formatByMarket(item.marketType, topValue.toPlainString()), item, textSize, textPaint, measure, null);
            labelWidth = measure.totalWidth;
            labelHeight = measure.totalHeight;

            // Integer arithmetic sets the height limit, e.g. intHeight 15 gives 20. The loop
            // lowers the size by 1 px and lays the text out again until its total height fits that
            // limit.
            int maxEdge = measure.intHeight * 4 / 3;
            //繪制範圍同本圖高4/3高
            while (labelHeight > maxEdge) {
                currentSize -= 1f;

                // The limit stays fixed from the first layout; only the text size changes between
                // passes.
                PriceTextRenderer.layoutPrice(topValue.toPlainString(), item, currentSize, textPaint, measure, null);
                labelWidth = measure.totalWidth;
                labelHeight = measure.totalHeight;
            }

            int topWidth = labelWidth;
            int topHeight = labelHeight;

            currentSize = textSize;

            PriceTextRenderer.layoutPrice(PriceFormatUtils.formatByMarket(item.marketType, bottomValue.toPlainString()), item, textSize, textPaint, measure, null);
            labelWidth = measure.totalWidth;
            labelHeight = measure.totalHeight;

            maxEdge = measure.intHeight * 4 / 3;
            //繪制範圍同本圖高4/3高
            while (labelHeight > maxEdge) {
                currentSize -= 1f;

                PriceTextRenderer.layoutPrice(bottomValue.toPlainString(), item, currentSize, textPaint, measure, null);
                labelWidth = measure.totalWidth;
                labelHeight = measure.totalHeight;
            }

            int bottomWidth = labelWidth;
            int bottomHeight = labelHeight;

            // The column must fit whichever of the top or bottom price is larger in each
            // dimension.
            labelWidth = topWidth > bottomWidth ? topWidth : bottomWidth;
            labelHeight = topHeight > bottomHeight ? topHeight : bottomHeight;
        }
        else {
            String bufValue;
            // 商品類別為 03/04 時, 不做小數位數自動長數
            if (item.marketType != null && (item.marketType.equals("03") || item.marketType.equals("04"))){
                bufValue = topValue.toPlainString();
            } else {
                bufValue = PriceFormatUtils.formatByMarket(item.marketType, topValue.toPlainString());
            }

            textPaint.getTextBounds(bufValue, 0, bufValue.length(), textBounds);
            labelWidth = textBounds.width();
            labelHeight = textBounds.height();

            // The bottom price is always market-formatted here, whatever the market type.
            bufValue = PriceFormatUtils.formatByMarket(item.marketType, bottomValue.toPlainString());
            textPaint.getTextBounds(bufValue, 0, bufValue.length(), textBounds);
            labelWidth = textBounds.width() > labelWidth ? textBounds.width() : labelWidth;
            // Keeps a minimum column width of 100 px; e.g. a price measuring 30 px still gets a
            // 100 px column.
            labelWidth = labelWidth < 100 ? 100 : labelWidth;
            labelHeight = textBounds.height() > labelHeight ? textBounds.height() : labelHeight;
        }

        // textBounds holds the last text measured above, or is empty for index items, so the height can only grow here.
        labelHeight = textBounds.height() > labelHeight ? textBounds.height() : labelHeight;

        // In the split layout the volume panel's labels share the left column, so the formatted
        // maxVolume can widen or heighten it.
        if(volumeType == VolumeType.VOLUME_OUT) {
            //Label的最長長條高

            String bufValue = PriceFormatUtils.formatAmountWithItem(getContext(), item.marketType, String.valueOf(chartData.maxVolume),item);
            textPaint.getTextBounds(bufValue, 0, bufValue.length(), textBounds);
            labelWidth = textBounds.width() > labelWidth ? textBounds.width() : labelWidth;
            labelHeight = textBounds.height() > labelHeight ? textBounds.height() : labelHeight;

        }

        textPaint.setTextSize(textSize);

        // The time label is measured with a two-digit sample for MONTH and a four-digit sample
        // otherwise, which sets the spacing rules in drawTimeLabels.
        if (timeType == TimeType.MONTH) {
            textPaint.getTextBounds("00", 0, "00".length(), textBounds);
        }
        else {
            textPaint.getTextBounds("0000", 0, "0000".length(), textBounds);
        }

        timeLabelWidth = textBounds.width();
        timeLabelHeight = textBounds.height();
        // Sized from a wide sample percentage; drawPriceFrame subtracts this width from the right
        // edge when showRange is on.
        textPaint.getTextBounds("+999.99%", 0, "+999.99%".length(), textBounds);
        percentLabelWidth = textBounds.width();

        // The range text must also fit the column plus half a period label, e.g. text 80 px with
        // timeLabelWidth 20 makes the column at least 90 px.
        if (showPeriod && rangeText != null) {

            //Label的最長長條高
            textPaint.getTextBounds(rangeText, 0, rangeText.length(), textBounds);

            if (textBounds.width() + timeLabelWidth / 2 > labelWidth) {
                labelWidth = textBounds.width() + timeLabelWidth / 2;
            }
        }

    }

    //畫出黑底，跟四個線條
    private void drawPriceFrame(Canvas canvas) {
        // Sets priceTop, priceBottom and priceRect (and volumeRect in the split layout) from the
        // view size and measured labels. It fills the frame backgrounds, strokes their outlines,
        // draws the top and bottom gridlines, and creates the gradient for the series fill.
        gridPaint.reset();
        gridPaint.setColor(axisColor);
        gridPaint.setStyle(Paint.Style.STROKE);

        // The same condition is checked in onDraw and drawTimeLabels, so all three agree on
        // whether the lower volume panel exists.
        if (volumeType == VolumeType.VOLUME_OUT &&  chartData.maxVolume != 0) {

            // The usable height is split two thirds to price and one third to volume. E.g.
            // viewHeight 300, smallGap 6, timeLabelHeight 12, volumeLabelGap 10, edgePadding 10
            // leaves 242, giving about 161.3 and 80.7.
            final float height = (viewHeight - smallGap - timeLabelHeight - volumeLabelGap- edgePadding * 3) * 2 / 3;
            final float height2 = (viewHeight - smallGap - timeLabelHeight - volumeLabelGap- edgePadding * 3) / 3;
            priceTop = edgePadding;
            priceBottom = priceTop + height;
            // The left edge leaves room for the label column: padding + labelWidth + labelMargin.
            priceRect.topLeftX = edgePadding + labelWidth + labelMargin;
            // The inner rect is inset by labelHeight at top and bottom, so its bottom ends one
            // labelHeight above priceBottom and the top and bottom labels fit inside the frame.
            priceRect.topLeftY = priceTop + labelHeight;
            if (showRange) {
                priceRect.topRightX = viewWidth - edgePadding - percentLabelWidth;
            } else {
                priceRect.topRightX = viewWidth - edgePadding;
            }
            priceRect.topRightY = priceTop + labelHeight;

            priceRect.bottomLeftX = priceRect.topLeftX;
            priceRect.bottomLeftY = priceRect.topLeftY + height - 2 * labelHeight;
            priceRect.bottomRightX = priceRect.topRightX;
            priceRect.bottomRightY = priceRect.bottomLeftY;

            gridPaint.setColor(backgroundColor);
            gridPaint.setStyle(Paint.Style.FILL);
            // The background is filled before the outline, so the outline stays visible on top of
            // it.
            canvas.drawRect(priceRect.bottomLeftX, priceTop, priceRect.bottomRightX, priceBottom, gridPaint);
            gridPaint.setColor(axisColor);
            gridPaint.setStyle(Paint.Style.STROKE);

            path.reset();
            path.moveTo(priceRect.topLeftX, priceTop);
            path.lineTo(priceRect.topRightX, priceTop);
            path.lineTo(priceRect.bottomRightX, priceBottom);
            path.lineTo(priceRect.bottomLeftX, priceBottom);
            path.close();
            canvas.drawPath(path, gridPaint);

            volumeRect.topLeftX = priceRect.bottomLeftX;
            // The volume panel starts below the inner price bottom, leaving room for a gap and a
            // label row plus 5 px.
            volumeRect.topLeftY = priceRect.bottomLeftY + smallGap + labelHeight + 5;
            volumeRect.topRightX = priceRect.bottomRightX;
            volumeRect.topRightY = volumeRect.topLeftY;
            volumeRect.bottomRightX = volumeRect.topRightX;
            volumeRect.bottomLeftX = volumeRect.topLeftX;
            // The panel is height2 tall plus one smallGap.
            volumeRect.bottomLeftY = volumeRect.topLeftY + smallGap + height2;
            volumeRect.bottomRightY = volumeRect.bottomLeftY;

            gridPaint.setColor(backgroundColor);
            gridPaint.setStyle(Paint.Style.FILL);
            canvas.drawRect(volumeRect.bottomLeftX, volumeRect.topLeftY, volumeRect.bottomRightX, volumeRect.bottomRightY, gridPaint);
            gridPaint.setColor(axisColor);
            gridPaint.setStyle(Paint.Style.STROKE);

            path.reset();

            path.moveTo(volumeRect.topLeftX, volumeRect.topLeftY);
            path.lineTo(volumeRect.topRightX, volumeRect.topRightY);
            path.lineTo(volumeRect.bottomRightX, volumeRect.bottomRightY);
            path.lineTo(volumeRect.bottomLeftX, volumeRect.bottomLeftY);
            path.close();
            canvas.drawPath(path, gridPaint);
        } else {
            // Single layout: the frame runs down to just above the period label row.
            priceTop = edgePadding;
            priceBottom = viewHeight - timeLabelHeight - edgePadding * 2;
            priceRect.topLeftX = edgePadding + labelWidth + labelMargin;
            // The inner rect is inset by a tenth of the frame height at top and bottom, e.g. a 200
            // px frame leaves 20 px margins.
            priceRect.topLeftY = priceTop + (priceBottom - priceTop) / 10;
            //一般來說另留起始畫圖為整體長/10的高度

            if (showRange) {
                priceRect.topRightX = viewWidth - edgePadding - percentLabelWidth;
            } else {
                priceRect.topRightX = viewWidth - edgePadding;
            }

            priceRect.topRightY = priceTop + (priceBottom - priceTop) / 10;

            priceRect.bottomLeftX = priceRect.topLeftX;
            priceRect.bottomLeftY = priceBottom - (priceBottom - priceTop) / 10;
            priceRect.bottomRightX = priceRect.topRightX;
            priceRect.bottomRightY = priceRect.bottomLeftY;

            gridPaint.setColor(backgroundColor);
            gridPaint.setStyle(Paint.Style.FILL);
            canvas.drawRect(priceRect.bottomLeftX, priceTop, priceRect.bottomRightX, priceBottom, gridPaint);
            gridPaint.setColor(axisColor);
            gridPaint.setStyle(Paint.Style.STROKE);
            path.reset();
            path.moveTo(priceRect.topLeftX, priceTop);
            path.lineTo(priceRect.topRightX, priceTop);
            path.lineTo(priceRect.bottomRightX, priceBottom);
            path.lineTo(priceRect.bottomLeftX, priceBottom);
            path.close();
            canvas.drawPath(path, gridPaint);
        }

        // Gridlines at the top and bottom values; drawPriceLabels adds the three inner lines.
        canvas.drawLine(priceRect.topLeftX, priceRect.topLeftY, priceRect.topRightX, priceRect.topRightY, gridPaint);
        canvas.drawLine(priceRect.bottomLeftX, priceRect.bottomLeftY, priceRect.bottomRightX, priceRect.bottomRightY, gridPaint);

        // The gradient is created when none exists yet, or when the compared height differs from
        // gradientHeight. It runs vertically from the inner top down to priceBottom and clamps
        // outside that span.
        if ((gradient == null) || (priceBottom - priceRect.topLeftY) != gradientHeight) {
            gradientHeight = priceRect.bottomRightY - priceRect.topLeftY;
            gradient = new LinearGradient(0, priceRect.topLeftY, 0, priceBottom, gradientColors,
                    new float[] { 0, 1 }, Shader.TileMode.CLAMP);
        }
    }

    /**
     * 畫圖表上的價格Label
     *
     * @param canvas
     */
    private void drawPriceLabels(Canvas canvas) {
        // Draws five price labels at the top, quarter, middle, three-quarter and bottom positions
        // of priceRect, plus the three inner gridlines. When showRange is on and basePrice is
        // non-zero, each row also gets a percent-change label to the right of the frame.
        gridPaint.reset();
        // Right alignment makes the x passed to drawText the right edge of the label column, i.e.
        // just left of priceRect.
        textPaint.setTextAlign(Align.RIGHT);
        textPaint.setTextSize(textSize);
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(0xFFFFFFFF);

        String str;
        if (isIndexItem) {
            str = PriceFormatUtils.formatByMarket(item.marketType, topValue.toPlainString());
            // Index items draw into a box of the measured label size that starts at the left of
            // the column.
            PriceTextRenderer.drawPrice(canvas, str, item, priceRect.topLeftX - labelWidth - labelMargin, priceRect.topLeftY, labelWidth, labelHeight, textSize, textPaint, 5);
        }
        else {
            str = PriceFormatUtils.formatByMarket(item.marketType, topValue.toPlainString());
            canvas.drawText(str, priceRect.topLeftX - labelMargin, priceRect.topLeftY + labelHeight, textPaint);
        }

        String toPrint = null;

        // Percent = |value - base| / base, truncated to 4 digits, times 100, truncated to 2, with
        // the sign added by hand. E.g. top 105 and base 100 give 0.0500, then 5.00, shown as
        // "+5.00%"; 97.5 gives "-2.50%".
        if (showRange && basePrice.compareTo(BigDecimal.ZERO) != 0) {

            textPaint.setTextSize(textSize);

            textPaint.setColor(0xFFFFFFFF);

            int innerPivot = topValue.compareTo(basePrice);

            if (innerPivot > 0) {
                toPrint = "+" + topValue.subtract(basePrice).divide(basePrice, 4, BigDecimal.ROUND_DOWN).multiply(percentFactor).setScale(2, BigDecimal.ROUND_DOWN).toPlainString() + "%";
            }
            else if (innerPivot < 0) {
                toPrint = "-" + basePrice.subtract(topValue).divide(basePrice, 4, BigDecimal.ROUND_DOWN).multiply(percentFactor).setScale(2, BigDecimal.ROUND_DOWN).toPlainString() + "%";
            }
            else {
                toPrint = zeroPercentText;
            }

            if (toPrint != null) {

                PriceTextRenderer.drawTextInRect(getContext(), priceRect.topRightX + smallGap, priceRect.topRightY - 2, priceRect.topRightX + smallGap * 1 + percentLabelWidth, priceRect.topRightY + labelHeight + 2, canvas, textSize, textPaint,
                        PriceFormatUtils.formatByMarket(item.marketType, toPrint), 5);
            }
        }
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(axisColor);

        // k is half the gap between top and mid at top's scale, truncated; o = top - k is the
        // value at quarter height. E.g. top 110.00 and mid 100.00 give k 5.00 and o 105.00.
        BigDecimal k = topValue.subtract(midValue).divide(BigDecimal.valueOf(2), topValue.scale(), BigDecimal.ROUND_DOWN);
        // A quarter of the inner height, e.g. 160 px gives 40 px, so the upper-middle row sits at
        // topLeftY + 40.
        float kFloat = (priceRect.bottomLeftY - priceRect.topLeftY) / 2 / 2;
        BigDecimal o = topValue;

        textPaint.setTextSize(textSize);
        o = o.subtract(k);
        if (isIndexItem) {
            str = PriceFormatUtils.formatByMarket(item.marketType, o.toPlainString());
            PriceTextRenderer.drawPrice(canvas, str, item, priceRect.topLeftX - labelWidth - labelMargin, priceRect.topLeftY + kFloat - labelHeight / 2, labelWidth, labelHeight, textSize, textPaint, 5);
        }
        else {
            // The baseline is half a label height below the gridline, so the text sits roughly
            // centred on the line.
            canvas.drawText(o.toPlainString(), priceRect.topLeftX - labelMargin, priceRect.topLeftY + kFloat + labelHeight / 2, textPaint);
        }

        canvas.drawLine(priceRect.topLeftX, priceRect.topLeftY + kFloat, priceRect.topRightX, priceRect.topLeftY + kFloat, gridPaint);

        toPrint = null;

        if (showRange && basePrice.compareTo(BigDecimal.ZERO) != 0) {

            textPaint.setTextSize(textSize);

            textPaint.setColor(0xFFFFFFFF);

            int innerPivot = o.compareTo(basePrice);

            if (innerPivot > 0) {
                toPrint = "+" + o.subtract(basePrice).divide(basePrice, 4, BigDecimal.ROUND_DOWN).multiply(percentFactor).setScale(2, BigDecimal.ROUND_DOWN).toPlainString() + "%";
            }
            else if (innerPivot < 0) {
                toPrint = "-" + basePrice.subtract(o).divide(basePrice, 4, BigDecimal.ROUND_DOWN).multiply(percentFactor).setScale(2, BigDecimal.ROUND_DOWN).toPlainString() + "%";
            }
            else {
                toPrint = zeroPercentText;
            }

            if (toPrint != null) {

                PriceTextRenderer.drawTextInRect(getContext(), priceRect.topRightX + smallGap, priceRect.topLeftY + kFloat - labelHeight / 2, priceRect.topRightX + smallGap * 1 + percentLabelWidth, priceRect.topLeftY + kFloat + labelHeight / 2, canvas, textSize, textPaint,
                        PriceFormatUtils.formatByMarket(item.marketType, toPrint), 5);
            }
        }

        textPaint.setTextSize(textSize);
        // Vertical midpoint of priceRect, where midValue is drawn.
        float center = (priceRect.topLeftY + priceRect.bottomLeftY) / 2;
        if (isIndexItem) {
            str = PriceFormatUtils.formatByMarket(item.marketType, midValue.toPlainString());
            PriceTextRenderer.drawPrice(canvas, str, item, priceRect.topLeftX - labelWidth - labelMargin, center - labelHeight / 2, labelWidth, labelHeight, textSize, textPaint, 5);
        }
        else {
            canvas.drawText(midValue.toPlainString(), priceRect.topLeftX - labelMargin, center + labelHeight / 2, textPaint);
        }

        canvas.drawLine(priceRect.topLeftX, center, priceRect.topRightX, center, gridPaint);

        toPrint = null;

        if (showRange && basePrice.compareTo(BigDecimal.ZERO) != 0) {

            textPaint.setTextSize(textSize);

            textPaint.setColor(0xFFFFFFFF);

            int innerPivot = midValue.compareTo(basePrice);

            if (innerPivot > 0) {
                toPrint = "+" + midValue.subtract(basePrice).divide(basePrice, 4, BigDecimal.ROUND_DOWN).multiply(percentFactor).setScale(2, BigDecimal.ROUND_DOWN).toPlainString() + "%";
            }
            else if (innerPivot < 0) {
                toPrint = "-" + basePrice.subtract(midValue).divide(basePrice, 4, BigDecimal.ROUND_DOWN).multiply(percentFactor).setScale(2, BigDecimal.ROUND_DOWN).toPlainString() + "%";
            }
            else {
                toPrint = zeroPercentText;
            }

            if (toPrint != null) {

                PriceTextRenderer.drawTextInRect(getContext(), priceRect.topRightX + smallGap, center - labelHeight / 2, priceRect.topRightX + smallGap * 1 + percentLabelWidth, center + labelHeight / 2, canvas, textSize, textPaint,
                        PriceFormatUtils.formatByMarket(item.marketType, toPrint), 5);
            }
        }

        // Mirrors the upper half below mid: k2 is half of mid - bottom, e.g. mid 100.00 and bottom
        // 90.00 give k2 5.00 and o2 95.00, drawn a quarter height below centre.
        BigDecimal k2 = midValue.subtract(bottomValue).divide(BigDecimal.valueOf(2), midValue.scale(), BigDecimal.ROUND_DOWN);
        BigDecimal o2 = midValue;

        float center2 = (priceRect.topLeftY + priceRect.bottomLeftY) / 2;

        textPaint.setTextSize(textSize);
        o2 = o2.subtract(k2);
        if (isIndexItem) {
            str = PriceFormatUtils.formatByMarket(item.marketType, o2.toPlainString());

            PriceTextRenderer.drawPrice(canvas, str, item, priceRect.topLeftX - labelWidth - labelMargin, center2 + kFloat - labelHeight / 2, labelWidth, labelHeight, textSize, textPaint, 5);
        }
        else {
            canvas.drawText(o2.toPlainString(), priceRect.topLeftX - labelMargin, center2 + kFloat + labelHeight / 2, textPaint);
        }

        canvas.drawLine(priceRect.topLeftX, center2 + kFloat, priceRect.topRightX, center2 + kFloat, gridPaint);

        toPrint = null;

        if (showRange && basePrice.compareTo(BigDecimal.ZERO) != 0) {

            textPaint.setTextSize(textSize);

            textPaint.setColor(0xFFFFFFFF);

            int innerPivot = o2.compareTo(basePrice);

            if (innerPivot > 0) {
                toPrint = "+" + o2.subtract(basePrice).divide(basePrice, 4, BigDecimal.ROUND_DOWN).multiply(percentFactor).setScale(2, BigDecimal.ROUND_DOWN).toPlainString() + "%";
            }
            else if (innerPivot < 0) {
                toPrint = "-" + basePrice.subtract(o2).divide(basePrice, 4, BigDecimal.ROUND_DOWN).multiply(percentFactor).setScale(2, BigDecimal.ROUND_DOWN).toPlainString() + "%";
            }
            else {
                toPrint = zeroPercentText;
            }

            if (toPrint != null) {

                PriceTextRenderer.drawTextInRect(getContext(), priceRect.topRightX + smallGap, center2 + kFloat - labelHeight / 2, priceRect.topRightX + smallGap * 1 + percentLabelWidth, center2 + kFloat + labelHeight / 2, canvas, textSize, textPaint,
                        PriceFormatUtils.formatByMarket(item.marketType, toPrint), 5);
            }
        }

        toPrint = null;
        //底價

        textPaint.setTextSize(textSize);

        if (isIndexItem) {
            str = PriceFormatUtils.formatByMarket(item.marketType, String.valueOf(bottomValue.toPlainString()));

            // The box for index items ends at the inner bottom, so the label sits just above the
            // bottom gridline.
            PriceTextRenderer.drawPrice(canvas, str, item, priceRect.bottomLeftX - labelWidth - labelMargin, priceRect.bottomLeftY - labelHeight, labelWidth, labelHeight, textSize, textPaint, 5);
        }
        else {
            str = String.valueOf(PriceFormatUtils.formatByMarket(item.marketType, bottomValue.toPlainString()));
            canvas.drawText(str, priceRect.bottomLeftX - labelMargin, priceRect.bottomLeftY, textPaint);
        }

        toPrint = null;
        //底價

        if (showRange && basePrice.compareTo(BigDecimal.ZERO) != 0) {

            textPaint.setTextSize(textSize);

            textPaint.setColor(0xFFFFFFFF);

            int innerPivot = bottomValue.compareTo(basePrice);

            if (innerPivot > 0) {
                // This row divides to priceScale + 2 digits instead of 4. E.g. priceScale 0, base
                // 300 and bottom 299 give 0.00, shown as "-0.00%".
                toPrint = "+" + bottomValue.subtract(basePrice).divide(basePrice, priceScale + 2, BigDecimal.ROUND_DOWN).multiply(percentFactor).setScale(2, BigDecimal.ROUND_DOWN).toPlainString() + "%";
            }
            else if (innerPivot < 0) {
                toPrint = "-" + basePrice.subtract(bottomValue).divide(basePrice, priceScale + 2, BigDecimal.ROUND_DOWN).multiply(percentFactor).setScale(2, BigDecimal.ROUND_DOWN).toPlainString() + "%";
            }
            else {
                toPrint = zeroPercentText;
            }

            if (toPrint != null) {

                PriceTextRenderer.drawTextInRect(getContext(), priceRect.bottomRightX + smallGap, priceRect.bottomLeftY - labelHeight, priceRect.bottomRightX + smallGap * 1 + percentLabelWidth, priceRect.bottomLeftY + 2, canvas, textSize, textPaint,
                        PriceFormatUtils.formatByMarket(item.marketType, toPrint), 5);
            }

        }

    }

    //畫出各點與折線
    private void drawPriceSeries(Canvas canvas) {
        // Draws the price line from extraValues, fills the area under it with the gradient, and
        // adds two markers with text labels. It also records which point the query crosshair
        // matches, so it must run before drawQueryLine in the same frame.
        gridPaint.reset();
        path.reset();
        ArrayList<Float> extraValues = chartData.extraValues;
        ArrayList<Float> lowValues = chartData.lowValues;
        ArrayList<Long> volumes = chartData.volumes;

        gridPaint.setColor(lineColor);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setStrokeWidth(lineWidth);

        textPaint.reset();
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Align.CENTER);
        textPaint.setTextSize(textSize);
        textPaint.setColor(0xFFFFFFFF);
        float horiLen = priceRect.topRightX - priceRect.topLeftX;
        float vertiLen = priceRect.bottomLeftY - priceRect.topLeftY;

        // chartData.mode is the number of slots across the width, so each point is placed at i /
        // mode of the width. E.g. width 300 and mode 60 give a 5 px step, and i 10 lands 50 px in;
        // fewer points than mode leave the line short of the right edge.
        xStep = horiLen / chartData.mode;

        int minIndex = -1;
        int maxIndex = -1;

        float minValue = -1f;
        float maxValue = -1f;

        float lastValue = 0;

        float currentX;
        float currentY;

        for (int i = 0; i < extraValues.size(); i++) {

            float tmpExtraValue = extraValues.get(i).floatValue();
            float tmpLowValue = lowValues.get(i).floatValue();
            float tmpVolume = volumes.get(i).floatValue();

            currentX = priceRect.topLeftX + (i / (float)chartData.mode) * horiLen;
            // E.g. top 110, bottom 90, value 100 and inner height 160 give y = 80 px below the
            // inner top.
            currentY = priceRect.topLeftY + ((topFloat - tmpExtraValue) / (topFloat - bottomFloat)) * vertiLen;

            // queryY is reset to -1 on every onDraw, so the first point within one step of queryX
            // wins. E.g. with step 5 and queryX 7 px in, point 1 at 5 px matches, and point 2 is
            // never checked.
            if (queryMode && queryY < 0) {
                //用gap和X的位置判斷X是否有在其中
                if (Math.abs(currentX - queryX) < xStep) {
                    queryY = currentY;
                    queryIndex = i;
                }
            }

            // The first point starts the path and seeds the markers: the minimum is tracked over
            // the volumes list and the maximum over lowValues, and their indices are kept for the
            // marker drawing below.
            if (i == 0) {
                path.moveTo(currentX, currentY);

                minIndex = i;
                maxIndex = i;

                minValue = tmpVolume;
                maxValue = tmpLowValue;
            }
            else {
                path.lineTo(currentX, currentY);

                if (tmpVolume < minValue) {
                    minValue = tmpVolume;
                    minIndex = i;
                }

                if (tmpLowValue > maxValue) {
                    maxValue = tmpLowValue;
                    maxIndex = i;
                }

            }

            // x of the last point, where the fill polygon turns down to the inner bottom.
            if (i == extraValues.size() - 1) {

                lastValue = currentX;

            }
            // Measures every label, so extraLabels needs at least as many entries as extraValues.
            // After the loop textBounds holds the last label's bounds.
            textPaint.getTextBounds(chartData.extraLabels.get(i), 0, chartData.extraLabels.get(i).length(), textBounds);
        }
        // The open path is stroked first; the same path is then extended down to the inner bottom,
        // across to the left edge and closed, and filled with the translucent gradient over the
        // line.
        canvas.drawPath(path, gridPaint);

        //畫漸層
        gridPaint.setShader(gradient);
        path.lineTo(lastValue, priceRect.bottomRightY);
        path.lineTo(priceRect.bottomLeftX, priceRect.bottomRightY);
        gridPaint.setStyle(Paint.Style.FILL);
        path.close();
        canvas.drawPath(path, gridPaint);
        // Reset clears the gradient shader so the marker lines are drawn in plain lineColor.
        gridPaint.reset();
        gridPaint.setColor(lineColor);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setStrokeWidth(lineWidth);

        // max
        if (maxIndex != -1) {

            // The max marker draws a vertical line from the series value down or up to the
            // lowValues value at that index, with labels[maxIndex] above that end.
            float currLowVol = lowValues.get(maxIndex).floatValue();
            float currExtraVol = extraValues.get(maxIndex).floatValue();

            currentX = priceRect.topLeftX + ((float)maxIndex / chartData.mode) * horiLen;
            currentY = priceRect.topLeftY + ((topFloat - currLowVol) / (topFloat - bottomFloat)) * vertiLen;

            // The text is raised one text height above the point but never placed higher than one
            // text height from the top. E.g. y 15 and height 12 give 3, so 12 is used.
            float lastTextY = ((currentY - textBounds.height()) > textBounds.height()) ? (currentY - textBounds.height()) : textBounds.height();

            canvas.drawLine(currentX, priceRect.topLeftY + ((topFloat - currExtraVol) / (topFloat - bottomFloat)) * vertiLen, currentX, currentY, gridPaint);

            // The text is centre-aligned, so it is moved inward whenever half its width would
            // cross the left or right edge of priceRect.
            if ((currentX - textBounds.width() / 2) < priceRect.topLeftX) {
                canvas.drawText(chartData.labels.get(maxIndex), (priceRect.topLeftX + textBounds.width() / 2) + edgePadding, lastTextY, textPaint);
            }
            else if ((currentX + textBounds.width() / 2) > priceRect.topRightX) {
                canvas.drawText(chartData.labels.get(maxIndex), priceRect.topRightX - textBounds.width() / 2, lastTextY, textPaint);
            }
            else {
                canvas.drawText(chartData.labels.get(maxIndex), currentX, lastTextY, textPaint);
            }
        }

        // min
        if (minIndex != -1) {

            // The min marker maps the volumes entry onto the price scale and draws volumeLabels
            // one labelHeight below the computed text y.
            float currVolVol = volumes.get(minIndex).floatValue();
            float currExtraVol = extraValues.get(minIndex).floatValue();

            currentX = priceRect.topLeftX + ((float)minIndex / chartData.mode) * horiLen;
            currentY = priceRect.topLeftY + ((topFloat - currVolVol) / (topFloat - bottomFloat)) * vertiLen;

            float lastTextY = ((currentY - textBounds.height()) > textBounds.height()) ? (currentY - textBounds.height()) : textBounds.height();

            canvas.drawLine(currentX, priceRect.topLeftY + ((topFloat - currExtraVol) / (topFloat - bottomFloat)) * vertiLen, currentX, currentY, gridPaint);

            if ((currentX - textBounds.width() / 2) < priceRect.topLeftX) {
                canvas.drawText(chartData.volumeLabels.get(minIndex), (priceRect.topLeftX + textBounds.width() / 2) + edgePadding, (lastTextY + labelHeight), textPaint);
            }
            else if ((currentX + textBounds.width() / 2) > priceRect.topRightX) {
                canvas.drawText(chartData.volumeLabels.get(minIndex), priceRect.topRightX - textBounds.width() / 2, (lastTextY + labelHeight), textPaint);
            }
            else {
                canvas.drawText(chartData.volumeLabels.get(minIndex), currentX, (lastTextY + labelHeight), textPaint);
            }
        }

    }

    //畫圖表底下的時間Labels
    private void drawTimeLabels(Canvas canvas) {

        // Walks the period list, where each entry is the number of data points in one period. gap
        // accumulates those counts, so currentX is each period's start. The printed number starts
        // from the first names or times entry and increases by one per period. Labels closer than
        // one label width to the last printed one are skipped, but their periods still advance gap
        // and the counter.
        textPaint.reset();
        gridPaint.reset();
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Align.CENTER);
        textPaint.setTextSize(textSize);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(axisColor);

        float horiLen = priceRect.topRightX - priceRect.topLeftX;

        xStep = horiLen / chartData.mode;

        float currentX = 0;
        float prevX = 0;
        int gap = 0;
        boolean shouldSkip = false;
        int shouldPrintNums;
        float compensate;

        ArrayList<Integer> indices;

        if (timeType == TimeType.MONTH) {
            // The first entry must be an integer string; Integer.parseInt throws otherwise.
            shouldPrintNums = Integer.parseInt(chartData.names.get(0));
            indices = chartData.indices;
            // A margin subtracted from the first period's width before deciding whether its label
            // fits: half a label for MONTH, a quarter otherwise, e.g. 10 or 5 px for a 20 px
            // label.
            compensate = timeLabelWidth / 2;
        }
        else {
            shouldPrintNums = Integer.parseInt(chartData.times.get(0));
            indices = chartData.colors;
            compensate = timeLabelWidth / 4;
        }

        int index = 0;

        for (Iterator<Integer> iterator = indices.iterator(); iterator.hasNext(); ++index) {
            int count = iterator.next().intValue();
            currentX = priceRect.topLeftX + ((gap / (float)chartData.mode) * horiLen);

            // Skips when currentX - prevX is below one label width, e.g. width 20, prevX 100 and
            // currentX 115.
            if ((index != 0) && shouldSkip == false) {
                if (currentX - timeLabelWidth / 2 < (timeLabelWidth / 2 + prevX)) {
                    gap += count;
                    shouldPrintNums++;

                    // Month numbers wrap, so 12 increments to 13 and becomes 1.
                    if ((timeType == TimeType.MONTH) && (shouldPrintNums > 12)) {
                        shouldPrintNums -= 12;
                    }

                    continue;
                }
            }
            else {
                // Clearing the flag lets exactly one period after a skipped first label bypass the
                // spacing check.
                shouldSkip = false;
            }

            // The first period starts at the left edge of the frame, so it gets no extra gridline.
            if (index != 0) {
                canvas.drawLine(currentX, priceTop, currentX, priceBottom, gridPaint);
            }

            if (volumeType == VolumeType.VOLUME_OUT && chartData.maxVolume != 0) {
                //增加成交量的時間Label
                canvas.drawLine(currentX, volumeRect.topLeftY, currentX, volumeRect.bottomLeftY, gridPaint);
                if (index != 0) {
                    // Only labels whose right half still lies inside the view are drawn.
                    if (currentX + timeLabelWidth / 2 <= viewWidth) { //Label不超出畫面寬度

                        canvas.drawText(String.valueOf(shouldPrintNums), currentX, volumeRect.bottomLeftY + timeLabelHeight + volumeLabelGap, textPaint);

                    }
                }
                else {
                    // With gap 0, this checks whether the first period is wide enough. E.g. count
                    // 3, mode 60 and width 300 give 15 px; minus 10 leaves 5, which a 20 px label
                    // does not fit, so it is skipped.
                    if (timeLabelWidth < (((float)(gap + count) / chartData.mode) * horiLen) - compensate) {
                        canvas.drawText(String.valueOf(shouldPrintNums), currentX, volumeRect.bottomLeftY + timeLabelHeight + volumeLabelGap, textPaint);
                    }
                    else {
                        prevX = currentX;
                        shouldSkip = true;

                        gap += count;
                        shouldPrintNums++;
                        if ((timeType == TimeType.MONTH) && (shouldPrintNums > 12)) {
                            shouldPrintNums = shouldPrintNums - 12;
                        }
                        continue;
                    }
                }
            }
            else {
                if (index != 0) {
                    if (currentX + timeLabelWidth / 2 <= viewWidth) { //Label不超出畫面寬度
                        canvas.drawText(String.valueOf(shouldPrintNums), currentX, getHeight() - edgePadding, textPaint);
                    }
                }
                else {
                    if (timeLabelWidth < (((float)(gap + count) / chartData.mode) * horiLen) - compensate) {
                        canvas.drawText(String.valueOf(shouldPrintNums), currentX, getHeight() - edgePadding, textPaint);
                    }
                    else {
                        prevX = currentX;
                        shouldSkip = true;

                        gap += count;
                        shouldPrintNums++;
                        if ((timeType == TimeType.MONTH) && (shouldPrintNums > 12)) {
                            shouldPrintNums = shouldPrintNums - 12;
                        }
                        continue;
                    }
                }
            }

            // Records where the last label was printed, for the next spacing check.
            prevX = currentX;
            gap += count;
            shouldPrintNums++;
            if ((timeType == TimeType.MONTH) && (shouldPrintNums > 12)) {
                shouldPrintNums = shouldPrintNums - 12;
            }

        }

    }

    /**
     * Labels the lower panel with maxVolume at its top and draws a midline. The midline label is
     * maxVolume minus its integer half, e.g. 1001 gives 501. When maxVolume is not positive, only
     * the line is drawn.
     */
    private void drawVolumeLabels(Canvas canvas) {
        gridPaint.reset();
        // Half the panel height, measured from its top, not an absolute y.
        float center = (volumeRect.bottomLeftY - volumeRect.topLeftY) / 2;
        textPaint.setColor(0xFFF9F9F8);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Align.RIGHT);
        textPaint.setTextSize(textSize);
        gridPaint.setColor(axisColor);
        long topVolume = chartData.maxVolume;
        long bottomVolume = 0;
        if (topVolume > 0) {
            bottomVolume = topVolume / 2;
            PriceTextRenderer.drawTextInRect(getContext(), volumeRect.topLeftX - labelMargin - labelWidth, volumeRect.topLeftY, volumeRect.topLeftX - labelMargin, volumeRect.topLeftY + labelHeight, canvas, textSize, textPaint,
                    PriceFormatUtils.formatAmount(getContext(), item.marketType, String.valueOf(topVolume)), 5);
        }
        canvas.drawLine(volumeRect.topLeftX, volumeRect.topLeftY + center, volumeRect.topRightX, volumeRect.topLeftY + center, gridPaint);

        if (bottomVolume != 0) {
            PriceTextRenderer.drawTextInRect(getContext(), volumeRect.topLeftX - labelMargin - labelWidth, volumeRect.topLeftY + center - labelHeight / 2, volumeRect.topLeftX - labelMargin, volumeRect.topLeftY + center + labelHeight / 2, canvas, textSize,
                    textPaint, PriceFormatUtils.formatAmount(getContext(), item.marketType, String.valueOf(topVolume - bottomVolume)), 5);
        }
    }

    /**
     * 成交量條圖
     *
     * @param canvas
     */
    private void drawVolumeBars(Canvas canvas) {

        // Draws one vertical bar per timestamps entry, using each value as a volume scaled by
        // value / maxVolume. VOLUME_IN bars rise from priceBottom to at most half the inner price
        // height; otherwise they fill the lower panel.
        gridPaint.reset();
        gridPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        float width = priceRect.topRightX - priceRect.topLeftX;

        float bottom;
        float height;
        if (volumeType == VolumeType.VOLUME_IN) {
            //從下往上
            height = (priceRect.bottomLeftY - priceRect.topLeftY) / 2;
            bottom = priceBottom;
            gridPaint.setColor(0xFF094F65);
        }
        else {
            bottom = volumeRect.bottomLeftY;
            height = volumeRect.bottomLeftY - volumeRect.topLeftY;
            gridPaint.setColor(0xFF00B3EE);
        }
        int xCount = 0;

        float value;

        float currentX;
        for (Iterator<Long> iterator = chartData.timestamps.iterator(); iterator.hasNext();) {

            value = iterator.next().longValue();

            currentX = priceRect.topLeftX + (xCount / (float)chartData.mode) * width;

            // Dividing in double avoids long division, which would truncate every bar below the
            // maximum to zero. E.g. 250 of 1000 in an 80 px panel gives 20 px.
            canvas.drawLine(currentX, bottom, currentX, bottom - (float)((double)value / chartData.maxVolume) * height, gridPaint);
            xCount++;
        }
    }

    /**
     * Creates the drawing objects, the dp-based gaps and default modes, and attaches the gesture
     * listener. labelMargin stays in raw pixels.
     */
    private void initDefaults() {
        gridPaint = new Paint();
        textPaint = new Paint();
        textBounds = new Rect();
        measure = new TextMetrics();
        path = new Path();
        labelMargin = 5;
        volumeLabelGap = DisplayUtil.dpToPx(getContext(), 5);
        smallGap = DisplayUtil.dpToPx(getContext(), 3);
        edgePadding = DisplayUtil.dpToPx(getContext(), 5);
        priceRect = new PriceQuad();
        volumeRect = new PriceQuad();
        volumeUnit = 1;
        volumeType = VolumeType.VOLUME_IN;
        timeType = TimeType.MONTH;
        gestureDetector = new GestureHelper(getContext(), new ChartGestureListener());
        gestureDetector.setLongPressEnabled(true);
    }

    /**
     * Clamps the crosshair into [left, right) of priceRect; subtracting 0.001 keeps it strictly
     * left of the right edge, e.g. 500 becomes 399.999 when the right edge is at 400.
     */
    private void setQueryPriceLinePositionX(float x) {
        if (x < priceRect.topLeftX) {
            queryX = priceRect.topLeftX;
        }
        else if (x >= priceRect.topRightX) {
            queryX = priceRect.topRightX - 0.001f;
        }
        else {
            queryX = x;
        }

    }

    public TimeType getTimeType() {
        return timeType;
    }

    /**
     * 畫垂直與水平線
     *
     * @param canvas
     */
    protected void drawQueryLine(Canvas canvas) {
        // Draws the crosshair and highlighted labels. It relies on queryY and queryIndex set by
        // drawPriceSeries in the same frame, so onDraw calls it last.
        gridPaint.reset();
        gridPaint.setColor(0xFFFFB600);
        gridPaint.setStrokeWidth(lineWidth);
        canvas.drawLine(queryX, priceRect.topLeftY, queryX, priceRect.bottomLeftY, gridPaint);
        canvas.drawLine(queryX, volumeRect.topLeftY, queryX, volumeRect.bottomLeftY, gridPaint);

        // queryY stays negative when no point matched, so no horizontal line is drawn.
        if (queryY >= 0) {
            canvas.drawLine(priceRect.topLeftX, queryY, priceRect.topRightX, queryY, gridPaint);
        }

        String y = "";
        textPaint.reset();
        textPaint.setTextSize(textSize);
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        String x;
        // With no matched point, only the vertical lines are drawn.
        if (queryIndex != -1) {
            // String.valueOf on the Float gives its decimal text, e.g. "100.5", which is then
            // boxed at the left.
            y = String.valueOf(chartData.extraValues.get(queryIndex));
            textPaint.getTextBounds(y, 0, y.length(), textBounds);

            //左方價格Label

            if (!y.equals("--")) {
                if (queryY >= 0) {
                    gridPaint.setColor(0xFFFFB600);
                    gridPaint.setStyle(Paint.Style.FILL);
                    canvas.drawRect(0, queryY - textBounds.height() / 2 - smallGap, priceRect.topLeftX, queryY + textBounds.height() / 2 + smallGap, gridPaint);
                    textPaint.setColor(0xFF000000);
                    textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                    textPaint.setTextAlign(Align.LEFT);

                    // Centres the text horizontally within the left label column.
                    canvas.drawText(y, (priceRect.topLeftX - textBounds.width()) / 2, queryY + textBounds.height() / 2, textPaint);
                }
            }

            //下方時間Label
            x = "";

            // The date text joins list entries with "/": two parts for MONTH, three for YEAR.
            if (timeType == TimeType.MONTH) {
                x = chartData.names.get(queryIndex) + "/" + chartData.codes.get(queryIndex);
            }
            else if (timeType == TimeType.YEAR) {
                x = chartData.times.get(queryIndex) + "/" + chartData.names.get(queryIndex) + "/" + chartData.codes.get(queryIndex);
            }

            textPaint.getTextBounds(x, 0, x.length(), textBounds);

            float diff = 0;
            if (!x.equals("--")) {

                if (queryX >= 0) {
                    // Shifts the box left by the overflow amount, e.g. queryX 390, text 40, gap 6
                    // and view 400 give a 16 px shift.
                    float value = queryX + textBounds.width() / 2 + smallGap;
                    if (value > this.getWidth()) {
                        diff = value - this.getWidth();
                    }

                    gridPaint.setColor(0xFFFFB600);
                    gridPaint.setStyle(Paint.Style.FILL);

                    canvas.drawRect(queryX - textBounds.width() / 2 - smallGap - diff, getHeight() - textBounds.height() - edgePadding * 2, queryX + textBounds.width() / 2 + smallGap - diff, getHeight(), gridPaint);
                    textPaint.setColor(0xFF000000);
                    textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                    textPaint.setTextAlign(Align.LEFT);

                    canvas.drawText(x, queryX - textBounds.width() / 2 - diff, getHeight() - edgePadding, textPaint);

                    // Without a volume panel, the vertical line is extended from the inner bottom
                    // down to the date box.
                    if (chartData.maxVolume == 0) {
                        canvas.drawLine(queryX, priceRect.bottomLeftY, queryX, getHeight() - textBounds.height() - edgePadding * 2, gridPaint);
                    }
                }
            }
        }

    }

    /**
     * 取消查價
     */
    public void cancelQueryPrice() {
        // Leaves query mode without calling onQueryModeChanged, unlike a long press.
        queryMode = false;
        queryX = -1;
        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Starts the frame with no shader on gridPaint, so the frame fills are drawn in plain
        // colours.
        gridPaint.setShader(null);
        // Recomputed each frame because the item can change between draws.
        isIndexItem = AppConfigHelper.isMarketType10(getContext(),item);

        // Clears last frame's match; drawPriceSeries sets these again if a point lies near queryX.
        queryY = -1;
        queryIndex = -1;
        viewWidth = getWidth();
        viewHeight = getHeight();

        if (chartData == null) {
            //無繪圖資料時，用emptyText顯示
            textPaint.reset();
            textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            textPaint.setTextSize(emptyTextSize);
            textPaint.setTextAlign(Align.CENTER);
            textPaint.setColor(0xFFFFFFFF);

            canvas.drawText(emptyText, viewWidth / 2, viewHeight / 2, textPaint);

            return;
        }

        // Label sizes are measured only when prepared was cleared, e.g. by new data or a new text
        // size.
        if (!prepared) {
            prepared = true;
            measureLabels();
        }

        // Layout comes first because every later step reads priceRect, volumeRect and
        // priceTop/priceBottom.
        drawPriceFrame(canvas);

        drawPriceLabels(canvas);

        if (volumeType == VolumeType.VOLUME_OUT && chartData.maxVolume != 0) {
            drawVolumeLabels(canvas);
        }

        drawTimeLabels(canvas);

        // Bars are drawn whenever timestamps has entries, in either volume mode.
        if (chartData.timestamps != null && !chartData.timestamps.isEmpty()) {

            drawVolumeBars(canvas);
        }

        // Drawn after the bars so the line and gradient sit over them; it also sets the query
        // match.
        drawPriceSeries(canvas);

        //畫查詢區間
        if (showPeriod && rangeText != null) {
            textPaint.reset();
            textPaint.setColor(0xFFE88C30);
            textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            textPaint.setTextAlign(Align.LEFT);
            textPaint.setTextSize(DisplayUtil.dpToPx(getContext(), 10));
            textPaint.getTextBounds(rangeText, 0, rangeText.length(), textBounds);
            float startPaint = priceRect.bottomLeftX / 2;

            if (startPaint < textBounds.width() / 2) {
                startPaint = 0;
            }

            // The range text is drawn from the left edge, just above the period label row.
            canvas.drawText(rangeText, 0, viewHeight - timeLabelHeight - edgePadding * 2, textPaint);
        }

        if (queryMode) {

            //處理垂直與水平線
            drawQueryLine(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While query mode is on, moves update the crosshair to pointer 0's x. Every event is then
        // passed to the gesture helper, which detects long press and taps.
        int action = event.getAction();

        if (action == MotionEvent.ACTION_MOVE) {
            if (queryMode) {
                float y = event.getX(0);
                setQueryPriceLinePositionX(y);
                invalidate();
            }
        }

        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public void setBackgroundColor(int color) {
        // Stores the colour used for the frame fills only; the View's own background is left
        // untouched and no redraw is requested.
        this.backgroundColor = color;
    }

    public void setChartData(Chart2Data chartData) {
        // Any new data clears prepared so labels are measured again. All three range values are
        // truncated to priceScale, so setItem should run before this for the item's decimals to
        // apply.
        this.prepared = false;
        this.chartData = chartData;

        if (chartData == null) {
            this.rawTopValue = null;
            this.rawBottomValue = null;
            this.rawMidValue = null;

        }
        else {

            // set price range
            int scale = 0;

            // The top value comes from the unit string and the bottom from the suffix string; new
            // BigDecimal throws on non-numeric text.
            this.rawTopValue = (chartData.unit == null) ? null : new BigDecimal(chartData.unit);
            if (this.rawTopValue != null && this.rawTopValue.scale() > 0) {
                scale = rawTopValue.scale();
            }

            this.rawBottomValue = (chartData.suffix == null) ? null : new BigDecimal(chartData.suffix);
            if (this.rawBottomValue != null && this.rawBottomValue.scale() > scale) {
                this.rawBottomValue.scale();
            }

            // The middle value is the float average of scale and offset, e.g. 101.3 and 98.9 give
            // 100.1, then 100 at priceScale 0.
            String bufMid = String.valueOf((chartData.scale + chartData.offset) / 2f);

            this.rawMidValue = new BigDecimal(bufMid);
            this.rawMidValue = this.rawMidValue.setScale(this.priceScale, BigDecimal.ROUND_DOWN);

            if (this.rawTopValue != null) {
                this.rawTopValue = this.rawTopValue.setScale(this.priceScale, BigDecimal.ROUND_DOWN);
            }

            if (this.rawBottomValue != null) {
                this.rawBottomValue = this.rawBottomValue.setScale(this.priceScale, BigDecimal.ROUND_DOWN);
            }
        }

        invalidate();

    }

    public void setEmptyText(String emptyText) {
        this.emptyText = emptyText;
    }

    public void setEmptyTextSize(float emptyTextSize) {
        this.emptyTextSize = emptyTextSize;
    }

    public void setGradientColor(int[] gradientColor) {
        // Read only when drawPriceFrame next creates the LinearGradient.
        this.gradientColors = gradientColor;
    }

    public void setIDrawPeriodButton(PeriodButtonDrawer drawButton) {
    }

    public void setIPriceLine(IPriceLine iPriceLine) {
    }

    public void setItem(STKItem item) {
        this.item = item;

        // priceScale is the number of decimals in the market-formatted yClose, e.g. "23.45" gives
        // 2; a parse failure gives 0.
        priceScale = 0;
        if (item != null) {
            //取得小數位數
            try {
                priceScale = new BigDecimal(PriceFormatUtils.formatByMarket(item.marketType, item.yClose)).scale();
            }
            catch (Exception e) {
                priceScale = 0;
            }

            try {
                // Uses the deal price unless it is null or zero, e.g. deal "0" falls back to
                // yClose. A parse failure sets basePrice to zero, which hides the percent labels.
                String price = (item.deal == null) ? item.yClose
                        : (new BigDecimal(item.deal).compareTo(zeroValue) == 0) ? item.yClose
                        : item.deal;
                basePrice = new BigDecimal(price);
            }
            catch (Exception e) {
                basePrice = zeroValue;
            }

        }
        else {
            basePrice = zeroValue;
        }

    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setOnGestureEvent(OnGestureEventListener listener) {
        this.gestureListener = listener;
    }

    public void setRangeText(String rangeText) {
        this.rangeText = rangeText;
        // Range text can widen the label column, so labels are measured again.
        this.prepared = false;
        invalidate();
    }

    public void setShowPeriod(boolean showPeriod) {
        this.showPeriod = showPeriod;
        // Redraws without clearing prepared; the label column is measured again only after
        // prepared is cleared, e.g. by setRangeText or setTextSize.
        invalidate();
    }

    public void setShowRange(boolean showRange) {
        // The percent column width was already measured, so this takes effect at the next redraw.
        this.showRange = showRange;
    }

    public void setTextSize(float textSize) {
        // Only an actual change triggers remeasuring and a redraw.
        if (this.textSize != textSize) {
            this.textSize = textSize;
            this.prepared = false;
            invalidate();
        }
    }

    public void setTimeType(TimeType timeType) {
        // Null and unchanged values are ignored.
        if (timeType != null && this.timeType != timeType) {
            this.timeType = timeType;
            invalidate();
        }
    }

    public void setVolumeType(VolumeType volumeType) {
        if (volumeType != null && this.volumeType != volumeType) {
            this.volumeType = volumeType;
            // VOLUME_OUT can widen the label column, so labels are measured again. A redraw is
            // requested only when data with a non-zero maxVolume exists.
            this.prepared = false;
            if (chartData != null) {
                if (chartData.maxVolume != 0) {
                    invalidate();
                }
            }
        }
    }

    public void setVolumeUnit(long volumeUnit) {
        if (volumeUnit > 0) {
            this.volumeUnit = volumeUnit;
        }
    }

    public void setVolumeUnitText(String volumeUnitText) {
        this.volumeUnitText = volumeUnitText;
    }

    /**
     * Called from ChartGestureListener: onSingleTap for every confirmed tap, onQueryModeChanged
     * after a long press toggles the crosshair, and onDoubleTap3 on double tap.
     */
    public interface OnGestureEventListener {

        public abstract void onSingleTap();

        public abstract void onQueryModeChanged(boolean queryMode);

        void onDoubleTap3();
    }

    public interface PeriodButtonDrawer {
    }

    /**
     * Controls where volume bars go and whether a separate volume panel with its own labels is
     * laid out.
     */
    public enum VolumeType {
        VOLUME_IN,
        VOLUME_OUT,
    }

    /**
     * YEAR and MONTH select the sources for period labels and the query date; only MONTH wraps the
     * counter past 12.
     */
    public enum TimeType {
        YEAR,
        MONTH,
    }

    public interface IPriceLine {
    }

    //圖形座標紀錄用
    class PriceQuad {
        /**
         * Corner coordinates of an axis-aligned rectangle; drawPriceFrame copies x and y values
         * between corners to keep them aligned.
         */
        public float topLeftX;
        public float topLeftY;
        public float topRightX;
        public float topRightY;
        public float bottomRightX;
        public float bottomRightY;
        public float bottomLeftX;
        public float bottomLeftY;

    }

    /**
     * Turns gestures into query-mode changes and listener callbacks.
     */
    private class ChartGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (gestureListener != null) {
                gestureListener.onDoubleTap3();
            }
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true on down lets the detector keep receiving the gesture, which it needs
            // to report long presses and taps.
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);

            // Each long press flips the mode. Entering puts the crosshair at the press position;
            // leaving clears queryX.
            queryMode = !queryMode;

            if (queryMode) {
                float y = e.getX(0);
                setQueryPriceLinePositionX(y);

            }
            else {
                queryX = -1;
            }

            if (gestureListener != null) {
                gestureListener.onQueryModeChanged(queryMode);
            }

            invalidate();
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

            // A tap in query mode moves the crosshair; the listener is notified either way.
            if (queryMode) {
                float y = e.getX(0);
                setQueryPriceLinePositionX(y);
                invalidate();
            }

            if (gestureListener != null) {
                gestureListener.onSingleTap();
            }

            return true;
        }
    }

}
