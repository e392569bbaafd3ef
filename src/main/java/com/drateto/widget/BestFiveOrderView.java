/*
 * Draws a bid/ask price ladder of five or ten levels for one STKItem straight onto a Canvas, and
 * turns taps on that ladder into buy or sell callbacks. loadItem copies the item's price and
 * volume strings, taking either the regular or the odd-lot fields, and parses every price into a
 * BigDecimal, using zero when a value can't be parsed; the draw methods then read those parsed
 * values. onDraw works out the row height from the view height and the mode flags
 * (CommonInfo.stockIndex, newStockDetail, orderPageMode, showVirtual, showTradeTip, rowCount). It
 * then calls the row, title, ratio bar, total, virtual and inside/outside sections in turn, and
 * they share the running currentY and the reused Paint objects. Touches pass through a
 * GestureDetector, which scrolls the ten-level ladder through scrollOffset and maps single taps to
 * a row index for OnBuySellClickListener.
 */
package com.drateto.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.widget.ScrollerCompat;

import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.PriceFormatUtils;
import com.drateto.variable.utility.SkinUtility;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Properties;

import app.dialog.PriceTextRenderer;
import app.ui.colors.ThemeColors;

public class BestFiveOrderView extends View {
    /**
     * Text size for ladder values; setTextSize overrides it with 18dp whenever orderPageMode is
     * already set.
     */
    private float textSize;
    private float topTextSize;
    /**
     * Text size for the centred virtual label in the total row; init starts it at 20dp.
     */
    private float virtualTextSize;
    private float topHeight;        //標題的高度
    private float rowHeight;        //五階每列的高度
    private float bsHeight;         //委買委賣比例條的高度
    private float padding;          //內部的邊界大小
    /**
     * Prices parsed by loadItem, each falling back to zero when its source string is null or not
     * numeric. The draw code compares ladder prices against them with compareTo, so loadItem must
     * run before the first draw.
     */
    BigDecimal dealPrice;
    BigDecimal upLimitPrice;
    BigDecimal downLimitPrice;
    BigDecimal highPrice;
    BigDecimal lowPrice;
    /**
     * Parsed copies of buyPrices and sellPrices, index for index; a zero entry means the level had
     * no parsable price and is treated as empty.
     */
    BigDecimal[] buyPriceValues;
    BigDecimal[] sellPriceValues;
    BigDecimal yClosePrice;
    /**
     * Zero value that stands for "no value" in the comparisons; the draw code never paints limit
     * colours or H/L markers for prices equal to it.
     */
    BigDecimal zeroValue = new BigDecimal("0");
    /**
     * Width divided by a 320-unit reference width; padding, bsHeight, textInset and the top
     * gradient strip all scale with it (a 640px wide view gives 2.0).
     */
    private float scale;
    private float centerX;
    /**
     * Running top edge shared by every draw method; onDraw sets it, the sections advance it, and a
     * section draws wrongly if called out of the order onDraw uses.
     */
    private float currentY;
    private int width, height;     //測量到的View寬與高
    /**
     * Mode 3 draws a flat title bar instead of a rounded one, and blanks the virtual label in the
     * total row.
     */
    private int stageMode = 2;

    /**
     * Refreshed on each onDraw from AppConfigHelper.isMarketType10; when true, prices go through
     * drawValueWithRatio, which takes a width and height instead of the right and bottom edges.
     */
    private boolean textOnlyMode;

    private Context context;
    private STKItem item;
    /**
     * Number of ladder rows, 5 or 10; loadItem and setShowTenPrice both derive it from
     * showTenPrice.
     */
    private int rowCount = 5;
    /**
     * Raw level strings from the item, shared by reference with the STKItem; the tap handler
     * passes these strings, not the parsed values, to the listener.
     */
    String[] buyPrices;
    String[] buyVolumes;
    String[] sellPrices;
    String[] sellVolumes;
    private boolean debugLog = false;

    /**
     * Scratch string reused by every draw step for the text it is about to draw.
     */
    private String text;
    private int highlightColor = Color.YELLOW;
    /**
     * Paints shared across all sections; each section resets the paint before it sets its own
     * style, colour and alignment.
     */
    private Paint fillPaint, shaderPaint, textPaint;
    private Rect textBounds, tmpRect;
    /**
     * Width of a measured "H" plus eight paddings; it sets the outer margin columns where the H
     * and L markers sit and, through middle, the width of the four value columns.
     */
    private float textWidth;
    /**
     * Stays 0 unless onDraw sees CommonInfo.stockIndex equal to 3, which sets it to 15*scale;
     * after that it keeps the value. It shrinks the right edge of most value cells.
     */
    private float textInset;

    private GestureDetector gestureDetector;
    /**
     * Built once, on the first draw, from that draw's scale; later size changes keep the same
     * gradient.
     */
    private LinearGradient gradient;

    /**
     * Parsed from item.fictitious[0] and [2] in loadItem; they only pick the change colour for the
     * two virtual prices.
     */
    BigDecimal fictitiousBuy, fictitiousSell;
    private boolean newStockDetail;

    /**
     * Whether the virtual rows are shown; onDraw uses it to choose the row-height divisor and to
     * decide whether to draw them.
     */
    private boolean showVirtual = true;

    /**
     * 5檔或10檔
     */
    private boolean showTenPrice = false;

    /**
     * True=頂部顯示『點選以下價格數值可自動帶入價格欄位』的提示
     */
    private boolean showTradeTip = false;

    /**
     * Vertical shift applied to the ladder rows; onScroll clamps it to the range from -5*rowHeight
     * to 0, and a fling uses the same limits, so at most five extra rows can come into view.
     */
    private float scrollOffset = 0;

    /**
     * Order-page layout flag; setTextSize and setTopHeight read it when called, so setIsOrderPage
     * must come first for them to take effect.
     */
    private boolean orderPageMode = false;

    /**
     * Selects the odd-lot fields of the item for the ladder, the totals and the inside/outside
     * bar.
     */
    private boolean oddLot = false;

    /**
     * Needs the AttributeSet constructor for XML inflation; all set-up happens in init.
     */
    public BestFiveOrderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setStageMode(int stageMode) {
        this.stageMode = stageMode;
    }

    public void setOnDoubleClick(OnDoubleClickListener listener) {
    }

    public void setVirtualTextSize(float size) {
        virtualTextSize = size;
    }

    public void setVirtual(boolean hasVirtual) {
        showVirtual = hasVirtual;
    }

    public void setTopTextSize(float topSize) {
        topTextSize = topSize;
    }

    /**
     * In order-page mode the argument is ignored and the size is fixed at 18dp.
     */
    public void setTextSize(float size) {
        if (orderPageMode) {
            textSize = DisplayUtil.dpToPx(context, 18);
        } else {
            textSize = size;
        }

    }

    /**
     * In order-page mode the header is two thirds of the given height, so 60 becomes 40. The
     * classic layout in onDraw overwrites topHeight with rowHeight on every draw.
     */
    public void setTopHeight(float height) {
        if (orderPageMode) {
            this.topHeight = height / 3 * 2;
        } else {
            this.topHeight = height;
        }

    }
    /**
     * Totals parsed in loadItem, zero when unparsable; totalVolumeDecimal is their sum and drives
     * the width of the red part of the ratio bar.
     */
    BigDecimal buyVolumeTotalDecimal;
    BigDecimal sellVolumeTotalDecimal;
    BigDecimal totalVolumeDecimal;
    /**
     * Draws the ladder rows for the non-classic layouts. Each row holds buy volume, buy price,
     * sell price and sell volume, with H/L markers in the outer margins. The first level's price
     * goes through getPriceTextForItem, which may replace it with a label. Limit prices are filled
     * with a colour, and a price equal to the last deal gets a yellow underline.
     */
    private void drawColoredRows(Canvas canvas) {
        fillPaint.reset();
        fillPaint.setStyle(Style.FILL_AND_STROKE);
        textPaint.reset();
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);


        for (int j = 0; j < rowCount; j++)//畫出表格
        {
            // Bottom edge of row j including the scroll shift; with currentY 30, rowHeight 20, j 2
            // and no scroll, the row spans 70 to 90.
            float bottom = currentY + rowHeight * j + rowHeight + scrollOffset;
            // Alternating background so neighbouring levels can be told apart.
            fillPaint.setColor(j % 2 == 1 ? -15132391 : -15527149);
            canvas.drawRect(0, rowHeight * j + currentY + scrollOffset, width, currentY + (j + 1) * rowHeight + scrollOffset, fillPaint);
            textPaint.setColor(CommonInfo.stockIndex == 3 ? highlightColor : Color.YELLOW);
            textPaint.setTextSize(textSize);
            if (buyVolumes != null && buyVolumes.length > j)
                text = buyVolumes[j];
            else
                text = "--";
            // Width of one value column. With width 320 (centerX 160) and textWidth 24, middle is
            // 68: buy volume ends near 92, buy price covers 92 to 160, sell price covers 160 to
            // 228, and sell volume ends near 296, with the markers outside these.
            float middle = (centerX - textWidth) / 2;
            textPaint.setTextAlign(Align.RIGHT);
            textPaint.getTextBounds(text, 0, text.length(), textBounds);

            // Buy volume, right-aligned in its column; when the array is missing or shorter than
            // the row count, "--" is drawn.
            PriceTextRenderer.drawItemText(context, item, text, "SIMPLE_VOLUME", textWidth + padding*2, bottom - rowHeight + padding*2, centerX - middle - padding*2 - textInset, bottom - padding*2, canvas, textSize, 5, textPaint);
            textPaint.setTextSize(textSize);

            if (sellVolumes != null && sellVolumes.length > j)
                text = sellVolumes[j];
            else
                text = "--";

            textPaint.getTextBounds(text, 0, text.length(), textBounds);

            PriceTextRenderer.drawItemText(context, item, text, "SIMPLE_VOLUME", centerX + middle + padding*2, bottom - rowHeight + padding*2, centerX + middle*2 - padding*2 - textInset, bottom - padding*2, canvas, textSize, 5, textPaint);

            // H or L marks a level whose price is non-zero and equals the day's high or low. High
            // is tested first, so a level equal to both shows only H.
            if (buyPriceValues != null && buyPriceValues.length > j && (buyPriceValues[j].compareTo(zeroValue) != 0)) {
                textPaint.setTextAlign(Align.LEFT);


                if (buyPriceValues[j].compareTo(highPrice) == 0) {
                    textPaint.setColor(-65536);
                    PriceTextRenderer.drawTextInRect(context, padding*2, bottom - rowHeight + padding*2, textWidth - padding*2, bottom - padding*2, canvas, textSize, textPaint, "H", 17);
                } else if (buyPriceValues[j].compareTo(lowPrice) == 0) {
                    textPaint.setColor(-16711936);
                    PriceTextRenderer.drawTextInRect(context, padding*2, bottom - rowHeight + padding*2, textWidth - padding*2, bottom - padding*2, canvas, textSize, textPaint, "L", 17);
                }
            }

            textPaint.setTextSize(textSize);

            // Same marker on the sell side, drawn in the right margin from centerX + 2*middle to
            // the view edge.
            if (sellPriceValues != null && sellPriceValues.length > j && (sellPriceValues[j].compareTo(zeroValue) != 0)) {
                textPaint.setTextAlign(Align.RIGHT);
                if (sellPriceValues[j].compareTo(highPrice) == 0) {
                    textPaint.setColor(-65536);
                    PriceTextRenderer.drawTextInRect(context, centerX + middle*2, bottom - rowHeight + padding*2, width - padding*2, bottom - padding*2, canvas, textSize, textPaint, "H", 17);
                } else if (sellPriceValues[j].compareTo(lowPrice) == 0) {
                    textPaint.setColor(-16711936);
                    PriceTextRenderer.drawTextInRect(context, centerX + middle*2, bottom - rowHeight + padding*2, width - padding*2, bottom - padding*2, canvas, textSize, textPaint, "L", 17);
                }
            }

            textPaint.setTextSize(textSize);
            textPaint.setTextAlign(Align.RIGHT);
            if (buyPrices != null && buyPrices.length > j) {
                // Only the top level goes through getPriceTextForItem with a buy or odd-lot-buy
                // key, even when no price exists ("--" is passed in), so that level can show a
                // label instead of a number.
                if (j == 0) {
                    text = PriceFormatUtils.getPriceTextForItem(item, buyPrices[j], oddLot?"oddbuy":"buy");
                } else
                    text = PriceFormatUtils.formatByMarket(item.marketType, buyPrices[j]);
            } else {
                if (j == 0)
                    text = PriceFormatUtils.getPriceTextForItem(item, "--", oddLot?"oddbuy":"buy");
                else
                    text = "--";
            }
            // The fill comes from getPriceColor (limit prices only) and the text colour from
            // getChangeColor (up or down against yesterday's close); when no parsed value exists
            // there is no fill and the text uses -1.
            if (buyPriceValues != null && buyPriceValues.length > j) {
                fillPaint.setColor(getPriceColor(buyPriceValues[j]));
                textPaint.setColor(getChangeColor(buyPriceValues[j]));
            } else {
                fillPaint.setColor(0);
                textPaint.setColor(-1);
            }
            // When the formatter returns the literal 市價 label, the limit fill and change colour
            // are dropped so the label is drawn plainly.
            if(text.equals("市價"))
            {
                textPaint.setColor(-1);
                fillPaint.setColor(0);
            }
            // Cell edges are kept in fields so the deal-price underline below can reuse the
            // rectangle just drawn.
            cellLeft = centerX - middle + padding*2;

            cellTop = bottom  - rowHeight+ padding*2;

            cellRight = centerX  -padding*2;
            cellBottom = bottom -padding*2;
            canvas.drawRect(cellLeft, cellTop, cellRight, cellBottom, fillPaint);
            // The two renderers take different arguments: drawValueWithRatio gets a width and
            // height, drawTextInRect gets the right and bottom edges.
            if (textOnlyMode)
                PriceTextRenderer.drawValueWithRatio(canvas, text, item, cellLeft, cellTop, cellRight - cellLeft - textInset, cellBottom - cellTop, textSize, textPaint, 5);
            else
                PriceTextRenderer.drawTextInRect(context, cellLeft, cellTop, cellRight - textInset, cellBottom, canvas, textSize, textPaint, text, 5);
            textPaint.setTextSize(textSize);

            // A yellow strip 2*padding high under the buy price cell when that level equals the
            // last deal price and is non-zero.
            if (buyPriceValues != null && buyPriceValues.length > j && (buyPriceValues[j].compareTo(dealPrice) == 0) && (buyPriceValues[j].compareTo(BigDecimal.ZERO) != 0)) {
                fillPaint.setColor(Color.YELLOW);
                canvas.drawRect(cellLeft, cellBottom, cellRight , cellBottom + padding*2, fillPaint);
            }

            // The sell side mirrors the buy side, with a sell or odd-lot-sell key for the top
            // level.
            if (sellPrices != null && sellPrices.length > j) {
                if (j == 0)
                    text = PriceFormatUtils.getPriceTextForItem(item, sellPrices[j], oddLot?"oddsell":"sell");
                else
                    text = PriceFormatUtils.formatByMarket(item.marketType, sellPrices[j]);
            } else {
                if (j == 0)
                    text = PriceFormatUtils.getPriceTextForItem(item, "--", oddLot?"oddsell":"sell");
                else
                    text = "--";
            }
            if (sellPriceValues != null && sellPriceValues.length > j) {
                fillPaint.setColor(getPriceColor(sellPriceValues[j]));
                textPaint.setColor(getChangeColor(sellPriceValues[j]));
            } else {
                fillPaint.setColor(0);
                textPaint.setColor(-1);
            }
            if(text.equals("市價"))
            {
                textPaint.setColor(-1);
                fillPaint.setColor(0);
            }

            cellLeft = centerX +padding*2;

            cellTop = bottom  - rowHeight+ padding*2;

            cellRight = centerX + middle - padding*2 ;
            cellBottom = bottom -padding*2;

            canvas.drawRect(cellLeft, cellTop, cellRight, cellBottom, fillPaint);

            if (textOnlyMode)
                PriceTextRenderer.drawValueWithRatio(canvas, text, item, cellLeft, cellTop, cellRight - cellLeft - textInset, cellBottom - cellTop, textSize, textPaint, 5);
            else
                PriceTextRenderer.drawTextInRect(context, cellLeft, cellTop, cellRight - textInset, cellBottom, canvas, textSize, textPaint, text, 5);
            textPaint.setTextSize(textSize);

            // The sell cell gets the same deal-price underline, under the rectangle computed for
            // the sell column.
            if (sellPriceValues != null && sellPriceValues.length > j && (sellPriceValues[j].compareTo(dealPrice) == 0) && (sellPriceValues[j].compareTo(BigDecimal.ZERO) != 0)) {
                fillPaint.setColor(Color.YELLOW);
                canvas.drawRect(cellLeft, cellBottom, cellRight , cellBottom+ padding*2, fillPaint);
            }

        }
    }

    /**
     * Draws the ladder rows for the classic layout. It differs from drawColoredRows in four ways:
     * the background is black unless newStockDetail is set, a gray rule of one padding separates
     * rows, every level is formatted with formatByMarket with no special top-level label, and a
     * price equal to the deal is outlined instead of underlined.
     */
    private void drawSimpleRows(Canvas canvas) {
        fillPaint.reset();
        fillPaint.setStyle(Style.FILL_AND_STROKE);
        textPaint.reset();
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        for (int j = 0; j < rowCount; j++)//畫出表格
        {
            float bottom = currentY + rowHeight * j + rowHeight + scrollOffset;

            if (newStockDetail) {
                fillPaint.setColor(j % 2 == 1 ? -15132391 : -15527149);
            } else {
                fillPaint.setColor(Color.BLACK);
            }
            canvas.drawRect(0, rowHeight * j + currentY + scrollOffset, width, currentY + (j + 1) * rowHeight + scrollOffset, fillPaint);

            //新明細不要格線
            if (!newStockDetail && j != (rowCount - 1)) {
                fillPaint.reset();
                fillPaint.setStyle(Style.FILL_AND_STROKE);
                fillPaint.setColor(Color.GRAY);
                canvas.drawRect(0, bottom - 1 * padding, width, bottom, fillPaint);
            }
            if (newStockDetail)
                textPaint.setColor(Color.YELLOW);
            else
                textPaint.setColor(Color.WHITE);

            textPaint.setTextSize(textSize);

            if (buyVolumes != null && buyVolumes.length > j)
                text = buyVolumes[j];
            else
                text = "--";

            float middle = (centerX - textWidth) / 2;
            textPaint.setTextAlign(Align.RIGHT);
            PriceTextRenderer.drawItemText(context, item, text, "SIMPLE_VOLUME", textWidth + padding*2, bottom - rowHeight + padding*2, centerX - middle - padding*2 - textInset, bottom - padding*2, canvas, textSize, 5, textPaint);

            textPaint.setTextSize(textSize);

            if (sellVolumes != null && sellVolumes.length > j)
                text = sellVolumes[j];
            else
                text = "--";

            PriceTextRenderer.drawItemText(context, item, text, "SIMPLE_VOLUME", centerX + middle + padding*2, bottom - rowHeight + padding*2, centerX + middle*2 - padding*2 - textInset, bottom - padding*2, canvas, textSize, 5, textPaint);

            if (buyPriceValues != null && buyPriceValues.length > j && (buyPriceValues[j].compareTo(zeroValue) != 0)) {
                textPaint.setTextAlign(Align.LEFT);
                if (buyPriceValues[j].compareTo(highPrice) == 0) {
                    textPaint.setColor(-65536);
                    PriceTextRenderer.drawTextInRect(context, padding*2, bottom - rowHeight + padding*2, textWidth - padding*2, bottom - padding*2, canvas, textSize, textPaint, "H", 17);
                } else if (buyPriceValues[j].compareTo(lowPrice) == 0) {
                    textPaint.setColor(-16711936);
                    PriceTextRenderer.drawTextInRect(context, padding*2, bottom - rowHeight + padding*2, textWidth - padding*2, bottom - padding*2, canvas, textSize, textPaint, "L", 17);
                }
            }

            textPaint.setTextSize(textSize);

            if (sellPriceValues != null && sellPriceValues.length > j && (sellPriceValues[j].compareTo(zeroValue) != 0)) {
                textPaint.setTextAlign(Align.RIGHT);
                if (sellPriceValues[j].compareTo(highPrice) == 0) {
                    textPaint.setColor(-65536);
                    PriceTextRenderer.drawTextInRect(context, centerX + middle*2, bottom - rowHeight + padding*2, width - padding*2, bottom - padding*2, canvas, textSize, textPaint, "H", 17);
                } else if (sellPriceValues[j].compareTo(lowPrice) == 0) {
                    textPaint.setColor(-16711936);
                    PriceTextRenderer.drawTextInRect(context, centerX + middle*2, bottom - rowHeight + padding*2, width - padding*2, bottom - padding*2, canvas, textSize, textPaint, "L", 17);
                }
            }


            textPaint.setTextSize(textSize);
            textPaint.setTextAlign(Align.RIGHT);
            // No label lookup here, so the top level shows its plain formatted price or "--".
            if (buyPrices != null && buyPrices.length > j) {
                text = PriceFormatUtils.formatByMarket(item.marketType, buyPrices[j]);

            } else
                text = "--";

            // Reset so the fill cannot inherit the STROKE style and 3px width left by an outline
            // drawn earlier.
            fillPaint.reset();
            fillPaint.setStyle(Style.FILL_AND_STROKE);
            if (buyPriceValues != null && buyPriceValues.length > j) {
                fillPaint.setColor(getPriceColor(buyPriceValues[j]));
                textPaint.setColor(getChangeColor(buyPriceValues[j]));
            } else {
                fillPaint.setColor(0);
                textPaint.setColor(-1);
            }
            cellLeft = centerX - middle + padding*2;

            cellTop = bottom  - rowHeight+ padding*2;

            cellRight = centerX -padding*2;
            cellBottom = bottom -padding*2;
            // The fill rectangle is inset a fixed 3px from the row edges, while the text cell is
            // inset by 2*padding.
            canvas.drawRect(cellLeft, bottom - rowHeight + 3, cellRight, bottom - 3, fillPaint);
            if (textOnlyMode)
                PriceTextRenderer.drawValueWithRatio(canvas, text, item, cellLeft, cellTop, cellRight - cellLeft - textInset, cellBottom - cellTop, textSize, textPaint, 5);
            else
                PriceTextRenderer.drawTextInRect(context, cellLeft, cellTop, cellRight - textInset, cellBottom, canvas, textSize, textPaint, text, 5);

            textPaint.setTextSize(textSize);

            // The deal match is a 3px stroke around the whole price cell, not a filled strip.
            if (buyPriceValues != null && buyPriceValues.length > j && (buyPriceValues[j].compareTo(dealPrice) == 0) && (buyPriceValues[j].compareTo(BigDecimal.ZERO) != 0)) {
                    fillPaint.reset();
                    fillPaint.setStyle(Style.STROKE);
                    fillPaint.setStrokeWidth(3);
                    fillPaint.setColor(Color.YELLOW);
                    canvas.drawRect(cellLeft, (bottom - rowHeight) + 3, cellRight, bottom - 3, fillPaint);
            }

            // Returned to fill style before the sell cell, because the outline above may have left
            // the paint stroking.
            fillPaint.reset();
            fillPaint.setStyle(Style.FILL_AND_STROKE);

            if (sellPrices != null && sellPrices.length > j) {
                text = PriceFormatUtils.formatByMarket(item.marketType, sellPrices[j]);
            } else {
                text = "--";
            }
            if (sellPriceValues != null && sellPriceValues.length > j) {
                fillPaint.setColor(getPriceColor(sellPriceValues[j]));
                textPaint.setColor(getChangeColor(sellPriceValues[j]));
            } else {
                fillPaint.setColor(0);
                textPaint.setColor(-1);
            }
            cellLeft = padding*2 + centerX;

            cellTop = bottom  - rowHeight+padding*2;

            cellRight = centerX + middle - padding*2 ;
            cellBottom = bottom -padding*2;

            canvas.drawRect(cellLeft, bottom - rowHeight + 3, cellRight, bottom - 3, fillPaint);

            if (textOnlyMode)
                PriceTextRenderer.drawValueWithRatio(canvas, text, item, cellLeft, cellTop, cellRight - cellLeft - textInset, cellBottom - cellTop, textSize, textPaint, 5);
            else
                PriceTextRenderer.drawTextInRect(context, cellLeft, cellTop, cellRight - textInset, cellBottom, canvas, textSize, textPaint, text, 5);
            textPaint.setTextSize(textSize);
            if (sellPriceValues != null && sellPriceValues.length > j && (sellPriceValues[j].compareTo(dealPrice) == 0) && (sellPriceValues[j].compareTo(BigDecimal.ZERO) != 0)) {
                    fillPaint.reset();
                    fillPaint.setStyle(Style.STROKE);
                    fillPaint.setStrokeWidth(3);
                    fillPaint.setColor(Color.YELLOW);
                    canvas.drawRect(cellLeft, (bottom - rowHeight) + 3, cellRight, bottom - 3, fillPaint);
            }
        }

    }

    /**
     * Splits a bar of height bsHeight in proportion to the buy and sell order totals. The ratio is
     * floored to two decimals before scaling, so 300 buy against 700 sell on a 320px view gives
     * 0.30*320 = 96px of red. A null or zero total draws one neutral bar instead, which also
     * avoids dividing by zero.
     */
    private void drawBuySellBar(Canvas canvas) {
        float buyWidth = 0;

        fillPaint.reset();

        if (totalVolumeDecimal == null || totalVolumeDecimal.compareTo(zeroValue) == 0) {
            fillPaint.setColor(-6447459);
            canvas.drawRect(0, currentY, width, currentY + bsHeight, fillPaint);
        } else {
            buyWidth = buyVolumeTotalDecimal.divide(totalVolumeDecimal, 2, RoundingMode.FLOOR).floatValue() * width;
            fillPaint.setColor(Color.RED);
            canvas.drawRect(0, currentY, buyWidth, currentY + bsHeight, fillPaint);

            fillPaint.setColor(-16751078);
            canvas.drawRect(buyWidth, currentY, width, currentY + bsHeight, fillPaint);
        }
    }
  /**
   * Same split as drawBuySellBar at twice the height, used by the classic layout; onDraw still
   * advances currentY by only bsHeight after it.
   */
  private void drawBuySellBarDouble(Canvas canvas) {
    float buyWidth = 0;

    fillPaint.reset();

    if (totalVolumeDecimal == null || totalVolumeDecimal.compareTo(zeroValue) == 0) {
        fillPaint.setColor(-6447459);
        canvas.drawRect(0, currentY, width, currentY + bsHeight*2, fillPaint);
    } else {
      buyWidth = buyVolumeTotalDecimal.divide(totalVolumeDecimal, 2, RoundingMode.FLOOR).floatValue() * width;
      fillPaint.setColor(Color.RED);
      canvas.drawRect(0, currentY, buyWidth, currentY + bsHeight*2, fillPaint);

      fillPaint.setColor(Color.GREEN);
      canvas.drawRect(buyWidth, currentY, width, currentY + bsHeight*2, fillPaint);
    }
  }

    /**
     * Draws a centred count row using item.ioCount (0 when empty), then a bar splitting inside and
     * outside volume with percentages at both ends. It does nothing when either volume string is
     * empty. The count row moves currentY down one row before the bar is drawn.
     */
    private void drawInOutBar(Canvas canvas) {
        String insideVol = oddLot?item.oddIntraInsideVolume:item.insideVolume;
        String totalVol = oddLot?item.oddIntraVolume:item.volume;
        if (TextUtils.isEmpty(insideVol) || TextUtils.isEmpty(totalVol))
            return;
        int out;
        fillPaint.reset();
        textPaint.reset();
        textPaint.setColor(Color.WHITE);

        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Align.CENTER);
        PriceTextRenderer.drawTextInRect(context, width / 4, currentY, width / 2 + width / 4, currentY + rowHeight, canvas, textSize, textPaint, properties.getProperty("CLASSIC_BEST_FIVE_CONTINUES", "連續筆數 :") + (item.ioCount == null || item.ioCount.length()==0 ? "0" : item.ioCount), 17);
        currentY += rowHeight;
        fillPaint.setTextAlign(Align.LEFT);
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Style.FILL);

        // Integer percent, truncated: 1234 inside out of 5000 gives 24 in and 76 out.
        int in = (int) (Double.parseDouble(insideVol) * 100.0 / Double.parseDouble(totalVol));
        out = 100 - in;
        // A 0% or 100% side gets a single full-width fill; otherwise the red part starts at width
        // - out*width/100, which with 76 on 320px is 320 - 243 = 77.
        if (in == 0) {
            fillPaint.setColor(Color.RED);
            canvas.drawRect(0, currentY, width, currentY + rowHeight, fillPaint);
        } else if (out == 0) {
            fillPaint.setColor(Color.GREEN);
            canvas.drawRect(0, currentY, width, currentY + rowHeight, fillPaint);
        } else {
            fillPaint.setColor(Color.GREEN);
            canvas.drawRect(0, currentY, width, currentY + rowHeight, fillPaint);
            fillPaint.setColor(Color.RED);
            canvas.drawRect(width - out * width / 100, currentY, width, currentY + rowHeight, fillPaint);
        }

        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Align.CENTER);
        PriceTextRenderer.drawTextInRect(context, width / 4, currentY, width / 2 + width / 4, currentY + rowHeight, canvas, textSize, textPaint, properties.getProperty("BEST_FIVE_INOUT", "內外盤比"), 17);
        textPaint.setTextAlign(Align.LEFT);
        PriceTextRenderer.drawTextInRect(context, 0, currentY, width / 4, currentY + rowHeight, canvas, textSize, textPaint, in + "％", 3);
        textPaint.setTextAlign(Align.RIGHT);
        PriceTextRenderer.drawTextInRect(context, width - width / 4, currentY, width, currentY + rowHeight, canvas, textSize, textPaint, out + "％", 5);

        fillPaint.setStyle(Style.STROKE);
        fillPaint.setStrokeWidth(2);
        fillPaint.setColor(-7303024);
        canvas.drawRect(0, currentY, width, currentY + rowHeight, fillPaint);

    }

    private void drawTitle(Canvas canvas) {
        drawTitleBar(canvas);

    }

    /**
     * Draws the classic header: an optional tip line half a row tall, then two coloured halves
     * labelled buy and sell from the properties, falling back to built-in text. Only the tip
     * advances currentY; onDraw adds topHeight for the header itself.
     */
    private void drawClassicTitle(Canvas canvas) {
        textPaint.reset();
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        fillPaint.reset();
        fillPaint.setStyle(Style.FILL_AND_STROKE);
        fillPaint.setColor(Color.TRANSPARENT);

        //頂部字串
        if (showTradeTip) {
            textPaint.setColor(Color.YELLOW);
            text = properties.getProperty("CLASSIC_BEST_FIVE_NOTICE", "★ 點選以下價格數值可自動帶入價格欄位");

            // The cast needs the view's context to be an Activity whenever the tip is shown.
            PriceTextRenderer.drawTextInRect(context, 0, currentY, width, currentY + rowHeight/2, canvas, DisplayUtil.dpToPx((Activity) context, 10), textPaint, text, 3);
            currentY += rowHeight / 2;
        }

        RectF rectF = new RectF();
        rectF.left = 0;
        rectF.top = currentY;
        rectF.right = width / 2;
        rectF.bottom = currentY + topHeight;

        RectF rectZF = new RectF();
        rectZF.left = width / 2;
        rectZF.top = currentY;
        rectZF.right = width;
        rectZF.bottom = currentY + topHeight;

        fillPaint.setColor(-6750208);
        canvas.drawRect(rectF, fillPaint);

        fillPaint.setColor(-16777063);
        canvas.drawRect(rectZF, fillPaint);

        textPaint.setColor(Color.WHITE);
        text = properties.getProperty("CLASSIC_BEST_FIVE_BUY", "委  買");
        PriceTextRenderer.drawTextInRect(context, width / 6, currentY, width / 2 - width / 6,
                currentY + topHeight, canvas, topTextSize, textPaint, text, 17);

        text = properties.getProperty("CLASSIC_BEST_FIVE_SELL", "委  賣");
        PriceTextRenderer.drawTextInRect(context, width / 2 + width / 6, currentY, width - width / 6,
                currentY + topHeight, canvas, topTextSize, textPaint, text, 17);
    }

    /**
     * Draws the non-classic header across the whole width, flat in stage mode 3 and rounded
     * otherwise, with labels squeezed into the outer tenths. The labels are placed from y =
     * padding rather than from currentY, which onDraw sets to 0 before calling this.
     */
    private void drawTitleBar(Canvas canvas) {
        textPaint.reset();
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        fillPaint.reset();
        fillPaint.setStyle(Style.FILL_AND_STROKE);
        fillPaint.setColor(Color.TRANSPARENT);
        RectF rectF=new RectF();
        rectF.left=0;
        rectF.top=currentY;
        rectF.right=width;
        rectF.bottom=currentY+ topHeight;

        if(stageMode == 3)
        {
            fillPaint.setColor(Color.parseColor("#FF090A0B"));
            canvas.drawRect(rectF,fillPaint);
        }
        else {
            fillPaint.setColor(-14737633);
            canvas.drawRoundRect(rectF, 5.0f, 5.0f, fillPaint);
        }



        textPaint.setColor(-5658199);
        text = properties.getProperty("BEST_FIVE_BUY", "");
        PriceTextRenderer.drawTextInRect(context, 0, padding, (width / 10) - padding*4, topHeight, canvas, topTextSize, textPaint, text, 5);
        text = properties.getProperty("BEST_FIVE_SELL", "");
        PriceTextRenderer.drawTextInRect(context, width - width/10, padding, width - padding*4, topHeight, canvas, topTextSize, textPaint, text, 3);



        textPaint.setColor(highlightColor);
    }

    /**
     * Draws the row of buy and sell order totals (regular or odd-lot) in the volume columns.
     * Outside the plain classic board, or when newStockDetail is set, the centre shows the virtual
     * label, which is blank in stage mode 3 or when virtual rows are hidden. The classic board
     * without virtual rows gets a 1px rule under this row.
     */
    private void drawTotalRow(Canvas canvas) {
        fillPaint.reset();
        textPaint.reset();

        if (CommonInfo.stockIndex!=0)
            fillPaint.setColor(-15527149);
        else
            fillPaint.setColor(Color.BLACK);
        canvas.drawRect(0, currentY, width, currentY + rowHeight, fillPaint);

        float middle = (centerX - textWidth) / 2;
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(textSize);
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Align.RIGHT);

        String buyTotal = oddLot?item.oddIntraBuyVolumeTotal:item.buyVolumeTotal;
        String sellTotal = oddLot?item.oddIntraSellVolumeTotal:item.sellVolumeTotal;

        PriceTextRenderer.drawItemText(context, item, buyTotal, "TOTAL_VOLUME", centerX - middle*2 + padding*2, currentY, centerX - middle - padding*2 - textInset, currentY + rowHeight, canvas, textSize, 5, textPaint);
        PriceTextRenderer.drawItemText(context, item, sellTotal, "TOTAL_VOLUME", centerX + middle + padding*2, currentY, centerX + middle*2 - padding*2 - textInset, currentY + rowHeight, canvas, textSize, 5, textPaint);


        if(CommonInfo.stockIndex != 0 || newStockDetail) {
            if(this.properties != null && stageMode != 3 && showVirtual) {
                text = this.properties.getProperty("BEST_FIVE_VIRTUAL", "");
            } else
                text="";
            PriceTextRenderer.drawTextInRect(context, centerX - middle + padding*2, currentY, centerX + middle - padding*2, currentY + rowHeight, canvas, virtualTextSize, textPaint, text, 17);
        }

        if(CommonInfo.stockIndex == 0 && !showVirtual && !newStockDetail && !orderPageMode) {
            fillPaint.setColor(-12303292);
            canvas.drawRect(0, currentY+rowHeight-1, width, currentY + rowHeight, fillPaint);
        }

    }

    /**
     * Draws a single row of virtual values from item.fictitious, where index 0 is the buy price, 1
     * the buy volume, 2 the sell price and 3 the sell volume, each placed in the matching ladder
     * column. "0" is shown as "--", and any exception while reading or formatting, such as a null
     * or short array, also gives "--".
     */
    private void drawFictitiousRows(Canvas canvas) {
        textPaint.reset();
        fillPaint.reset();



        fillPaint.setColor(-15527149);
        canvas.drawRect(0, currentY, width, currentY + rowHeight, fillPaint);
        float middle = (centerX - textWidth) / 2;
        textPaint.setColor(Color.WHITE);
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Align.RIGHT);

        String[] fictitiousArray = item.fictitious;
        for (int k = 0; k < 4; k++) {
            try {

                if (fictitiousArray[k].equals("0")) {
                    text = "--";
                } else if (k == 1 || k == 3) {
                    text = fictitiousArray[k];
                } else {
                    text = PriceFormatUtils.formatByMarket(item.marketType, fictitiousArray[k]);
                }
            } catch (Exception ex) {
                text = "--";
            }
            textPaint.setTextSize(textSize);
            // Volumes are drawn as given; only the prices at indexes 0 and 2 go through the market
            // formatter and get a change colour.
            if (k == 1) {
                textPaint.setColor(CommonInfo.stockIndex == 3 ? highlightColor : Color.YELLOW);
                PriceTextRenderer.drawItemText(context, item, text, "SIMPLE_VOLUME", centerX - middle*2 + padding*2, currentY, centerX - middle - padding*2 - textInset, currentY + rowHeight, canvas, textSize, 5, textPaint);

            } else if (k == 0) {

                textPaint.setColor(getChangeColor(fictitiousBuy));
                if (textOnlyMode)
                    PriceTextRenderer.drawValueWithRatio(canvas, text, item, centerX - middle + padding*2, currentY, middle - padding*2 - textInset, rowHeight, textSize, textPaint, 5);
                else
                    PriceTextRenderer.drawTextInRect(context, centerX - middle + padding*2, currentY, centerX - padding*2 - textInset, currentY + rowHeight, canvas, textSize, textPaint, text, 5);

            } else if (k == 2) {
                textPaint.setColor(getChangeColor(fictitiousSell));
                if (textOnlyMode)
                    PriceTextRenderer.drawValueWithRatio(canvas, text, item, centerX + padding*2, currentY, middle - textInset, rowHeight, textSize, textPaint, 5);
                else
                    PriceTextRenderer.drawTextInRect(context, centerX + padding*2, currentY, centerX + middle - padding*2 - textInset, currentY + rowHeight, canvas, textSize, textPaint, text, 5);
            } else if (k == 3) {
                textPaint.setColor(CommonInfo.stockIndex == 3 ? highlightColor : Color.YELLOW);
                PriceTextRenderer.drawItemText(context, item, text, "SIMPLE_VOLUME", centerX + middle + padding*2, currentY, centerX + middle*2 - padding*2, currentY + rowHeight, canvas, textSize, 5, textPaint);
            }
        }
    }

    /**
     * Draws the classic virtual block as three rows: a label row, a buy/sell header row, then the
     * four values laid out as in drawFictitiousRows but with white volumes. It moves currentY down
     * two rows internally, leaving it on the value row.
     */
    private void drawClassicFictitiousRows(Canvas canvas) {
    textPaint.reset();
    textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
    fillPaint.reset();
    fillPaint.setStyle(Style.FILL_AND_STROKE);
    fillPaint.setColor(0xFF665544);
    canvas.drawRect(0, currentY, width, currentY + rowHeight, fillPaint);

    // The label is blank when the properties are missing or virtual rows are hidden, but the row
    // is still drawn and still takes up space.
    if(this.properties != null && showVirtual) {
      text = this.properties.getProperty("BEST_FIVE_VIRTUAL", "");
    } else
      text = "";
    textPaint.setColor(Color.WHITE);
    PriceTextRenderer.drawTextInRect(context, centerX - (centerX/2), currentY, centerX/2 + centerX, currentY + rowHeight, canvas, topTextSize, textPaint, text, 17);


    currentY += rowHeight;


    RectF rectF = new RectF();
    rectF.left = 0;
    rectF.top = currentY;
    rectF.right = width / 2;
    rectF.bottom = currentY + rowHeight;

    RectF rectZF = new RectF();
    rectZF.left = width / 2;
    rectZF.top = currentY;
    rectZF.right = width;
    rectZF.bottom = currentY + rowHeight;

    fillPaint.setColor(-6750208);
    canvas.drawRect(rectF, fillPaint);

    fillPaint.setColor(-16777063);
    canvas.drawRect(rectZF, fillPaint);

    textPaint.setColor(Color.WHITE);
    text = properties.getProperty("CLASSIC_BEST_FIVE_BUY", "委  買");
    PriceTextRenderer.drawTextInRect(context, width / 6, currentY, width / 2 - width / 6,
        currentY + rowHeight, canvas, topTextSize, textPaint, text, 17);

            text = properties.getProperty("CLASSIC_BEST_FIVE_SELL", "委  賣");
    PriceTextRenderer.drawTextInRect(context, width / 2 + width / 6, currentY, width - width / 6,
        currentY + rowHeight, canvas, topTextSize, textPaint, text, 17);

    currentY += rowHeight;


    fillPaint.setColor(-15527149);
    canvas.drawRect(0, currentY, width, currentY + rowHeight, fillPaint);
    float middle = (centerX - textWidth) / 2;
    textPaint.setColor(Color.WHITE);
    textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
    textPaint.setTextAlign(Align.RIGHT);

    String[] fictitiousArray = item.fictitious;
    for (int k = 0; k < 4; k++) {
      try {

        if (fictitiousArray[k].equals("0")) {
          text = "--";
        } else if (k == 1 || k == 3) {
          text = fictitiousArray[k];
        } else {
          text = PriceFormatUtils.formatByMarket(item.marketType, fictitiousArray[k]);
        }
      } catch (Exception ex) {
        text = "--";
      }
      textPaint.setTextSize(textSize);
      if (k == 1) {

        textPaint.setColor(Color.WHITE);
        PriceTextRenderer.drawItemText(context, item, text, "SIMPLE_VOLUME", centerX - middle*2 + padding*2, currentY, centerX - middle - padding*2 - textInset, currentY + rowHeight, canvas, textSize, 5, textPaint);

      } else if (k == 0) {

        textPaint.setColor(getChangeColor(fictitiousBuy));
        if (textOnlyMode)
          PriceTextRenderer.drawValueWithRatio(canvas, text, item, centerX - middle + padding*2, currentY, middle - padding*2 - textInset, rowHeight, textSize, textPaint, 5);
        else
          PriceTextRenderer.drawTextInRect(context, centerX - middle + padding*2, currentY, centerX - padding*2 - textInset, currentY + rowHeight, canvas, textSize, textPaint, text, 5);

      } else if (k == 2) {
        textPaint.setColor(getChangeColor(fictitiousSell));
        if (textOnlyMode)
          PriceTextRenderer.drawValueWithRatio(canvas, text, item, centerX + padding*2, currentY, middle - textInset, rowHeight, textSize, textPaint, 5);
        else
          PriceTextRenderer.drawTextInRect(context, centerX + padding*2, currentY, centerX + middle - padding*2 - textInset, currentY + rowHeight, canvas, textSize, textPaint, text, 5);
      } else if (k == 3) {
        textPaint.setColor(Color.WHITE);
        PriceTextRenderer.drawItemText(context, item, text, "SIMPLE_VOLUME", centerX + middle + padding*2, currentY, centerX + middle*2 - padding*2, currentY + rowHeight, canvas, textSize, 5, textPaint);
      }
    }
  }

    private float cellLeft, cellTop, cellRight, cellBottom;

    /**
     * Fill colour for a price cell: -1 for null, 0 for zero or ordinary prices, and separate
     * constants for the up-limit and down-limit prices. The zero test runs first, so a limit that
     * fell back to zero can never colour an empty level.
     */
    private int getPriceColor(BigDecimal price) {
        if (price == null)
            return -1;
        if(price.compareTo(zeroValue)==0)
        {
            return 0;
        }
        if(price.compareTo(upLimitPrice)==0)
            return -7143424;
        if(price.compareTo(downLimitPrice)==0)
            return -16747264;

        return 0;
    }



    /**
     * Text colour for a price. Null, zero and limit prices get -1, because the limit cells already
     * carry a fill. Any other price is compared with yesterday's close, as doubles, by
     * PriceFormatUtils.getCompareColor.
     */
    private int getChangeColor(BigDecimal price) {
        if (price == null)
            return -1;
        if(price.compareTo(zeroValue)==0)
        {
            return -1;
        }
        if(price.compareTo(upLimitPrice)==0)
            return -1;
        if(price.compareTo(downLimitPrice)==0)
            return -1;
      return PriceFormatUtils.getCompareColor(yClosePrice.doubleValue(), price.doubleValue());

    }

    /**
     * Creates the empty STKItem, paints, gesture detector and scroller, so touch handling and
     * drawing have objects to work with before loadItem.
     */
    private void init(Context context) {
        this.context = context;
        highlightColor = SkinUtility.getSkinColor(ThemeColors.highlightColor);
        properties = AppConfigHelper.getMessages(this.context);
        item = new STKItem();
        fillPaint = new Paint();
        textPaint = new Paint();
        shaderPaint = new Paint();
        textBounds = new Rect();
        tmpRect = new Rect();
        gestureDetector = new GestureDetector(context, new GestureListener());

        virtualTextSize = DisplayUtil.dpToPx(context, 20);
        scroller = ScrollerCompat.create(context);
    }
    private Properties properties;

    /**
     * Selects the regular or odd-lot fields of the item, decides between five and ten levels, and
     * parses every price and total into BigDecimal with a zero fallback, so the draw code never
     * has to parse strings. A null stock keeps the previous item and oddLot field, while the
     * branch below still reads the oddLot parameter.
     */
    public void loadItem(STKItem stock, boolean oddLot) {
        String insideDeal, insideHi, insideLow;
        String insideBuyTotal, insideSellTotal;

        if (stock != null) {
            this.item = stock;
            this.oddLot = oddLot;
        }
        if (oddLot) {
            buyPrices = this.item.oddIntraBuyPrice5;
            buyVolumes = this.item.oddIntraBuyVolume5;
            sellPrices = this.item.oddIntraSellPrice5;
            sellVolumes = this.item.oddIntraSellVolume5;
            insideDeal = this.item.oddIntraDeal;
            insideHi = this.item.oddIntraHi;
            insideLow = this.item.oddIntraLow;
            insideBuyTotal = this.item.oddIntraBuyVolumeTotal;
            insideSellTotal = this.item.oddIntraSellVolumeTotal;
        } else {
            buyPrices = this.item.buyPrice5;
            buyVolumes = this.item.buyVolume5;
            sellPrices = this.item.sellPrice5;
            sellVolumes = this.item.sellVolume5;
            insideDeal = this.item.deal;
            insideHi = this.item.hi;
            insideLow = this.item.low;
            insideBuyTotal =this.item.buyVolumeTotal;
            insideSellTotal=this.item.sellVolumeTotal;
        }
        // Unless newStockDetail is set, the configuration for the item's market and type overrides
        // any earlier setShowTenPrice call.
        if (!newStockDetail)
            showTenPrice = AppConfigHelper.isTypeEnabled(getContext(), this.item.marketType, this.item.type);
        rowCount = showTenPrice ? 10 : 5;


        // Each level is parsed on its own, so "--", an empty string or null turns only that level
        // into zero, which the drawing treats as empty.
        if (buyPrices == null) {
            buyPriceValues = null;
        } else {
            buyPriceValues = new BigDecimal[buyPrices.length];
            for (int i = 0; i < buyPrices.length; i++) {

                try {
                    buyPriceValues[i] = new BigDecimal(buyPrices[i]);
                } catch (Exception ex) {
                    buyPriceValues[i] = new BigDecimal("0");
                }
            }
        }

        if (sellPrices == null) {
            sellPriceValues = null;
        } else {
            sellPriceValues = new BigDecimal[sellPrices.length];
            for (int i = 0; i < sellPrices.length; i++) {
                try {
                    sellPriceValues[i] = new BigDecimal(sellPrices[i]);
                } catch (Exception ex) {
                    sellPriceValues[i] = new BigDecimal("0");
                }
            }
        }

        try {
            yClosePrice = new BigDecimal(this.item.yClose);
        } catch (Exception ex) {
            yClosePrice = new BigDecimal("0");
        }

        try {
            dealPrice = new BigDecimal(insideDeal);
        } catch (Exception ex) {
            dealPrice = new BigDecimal("0");
        }

    try {
      upLimitPrice = new BigDecimal(this.item.upPrice);
    } catch (Exception ex) {
      upLimitPrice = new BigDecimal("0");
    }

    try {
      downLimitPrice = new BigDecimal(this.item.downPrice);
    } catch (Exception ex) {
      downLimitPrice = new BigDecimal("0");
    }

        try {
            highPrice = new BigDecimal(insideHi);
        } catch (Exception ex) {
            highPrice = new BigDecimal("0");
        }

        try {
            lowPrice = new BigDecimal(insideLow);
        } catch (Exception ex) {
            lowPrice = new BigDecimal("0");
        }

        try {
            buyVolumeTotalDecimal = new BigDecimal(insideBuyTotal);
        }catch (Exception ex){
            buyVolumeTotalDecimal = new BigDecimal("0");
        }
        try {
            sellVolumeTotalDecimal = new BigDecimal(insideSellTotal);
        }catch (Exception ex){
            sellVolumeTotalDecimal = new BigDecimal("0");
        }

        // Sum of the two parsed totals; drawBuySellBar checks it for zero before dividing.
        totalVolumeDecimal =(buyVolumeTotalDecimal.add(sellVolumeTotalDecimal)) ;
        try {
            // The null checks give zero for a missing array or entry, and the catch also covers a
            // short array or a non-numeric string.
            if(item!=null&&item.fictitious!=null && item.fictitious[0]!=null) {
                fictitiousBuy = new BigDecimal(this.item.fictitious[0]);
            }else {
                fictitiousBuy = new BigDecimal("0");
            }
        } catch (Exception ex) {
            fictitiousBuy=new BigDecimal("0");
        }

        try {
            if(item!=null&&item.fictitious!=null && item.fictitious[2]!=null) {
              fictitiousSell = new BigDecimal(this.item.fictitious[2]);
            }else {
              fictitiousSell = new BigDecimal("0");
            }
        } catch (Exception ex) {
            fictitiousSell=new BigDecimal("0");
        }

    }
    private ScrollerCompat scroller;

    /**
     * Runs on each frame of a fling, copying the scroller's current Y into scrollOffset and
     * redrawing until the animation ends.
     */
    @Override
    public void computeScroll() {
        if ((scroller != null) && (scroller.computeScrollOffset())) {
            scrollOffset = scroller.getCurrY();
            invalidate();
        }
    }

    public int getStageMode() {
        return stageMode;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Recomputed on each draw, so a change of market type takes effect without any setter
        // call.
        textOnlyMode = AppConfigHelper.isMarketType10(context,this.item);
        width = getWidth();
        height = getHeight();

        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        shaderPaint.setStyle(Paint.Style.FILL_AND_STROKE);


        if (CommonInfo.stockIndex!=0) {
            fillPaint.setColor(-14737633);
            shaderPaint.setColor(-14737633);
        }
        else{
            fillPaint.setColor(Color.BLACK);
            shaderPaint.setColor(Color.BLACK);
        }
        canvas.drawRect(0, 0, width, height, fillPaint);
        centerX = width / 2;


        // Example: a 640px wide view gives scale 2, so padding is 2, bsHeight is 4 and the top
        // strip is 10px tall.
        scale = (float) width / 320;
        if(CommonInfo.stockIndex==3) {
          textInset = scale * 15;
        }

        if (gradient == null) {
            gradient = new LinearGradient(0, 0, 0, 5*scale, new int[]{-14671840, -13816531, -14671840}, new float[]{0, 0.5F, 1}, Shader.TileMode.CLAMP);
        }

        // Only non-classic boards shade the top strip; the classic board draws it in the plain
        // paint colour.
        if (CommonInfo.stockIndex!=0) {
            shaderPaint.setShader(gradient);
        }
        canvas.drawRect(0, 0, width, 5*scale, shaderPaint);

        if (debugLog) {
            Log.i("BestFiveView", (new StringBuilder()).append("Width:").append(width).toString());
            Log.i("BestFiveView", (new StringBuilder()).append("Height:").append(height).toString());
            Log.i("BestFiveView", (new StringBuilder()).append("Scale:").append(scale).toString());
            Log.i("BestFiveView", (new StringBuilder()).append("TextSize:").append(textSize).toString());
        }
        bsHeight = 2 * scale;
        padding=1*scale;
        // Row height is the view height divided by the number of row units the layout stacks. On
        // the classic board with virtual rows and five levels the units are the title, 5 levels,
        // the total, 3 virtual rows, the count row and the bar, 12 in all, so a 600px view gives
        // 50px rows. The tip adds half a unit. Other layouts first subtract bsHeight and
        // topHeight.
        if (showVirtual) {
            if(CommonInfo.stockIndex==0 && !newStockDetail&&!orderPageMode) {
                if(rowCount==5)
                {
                    if(showTradeTip)
                    {
                        rowHeight=height/(6+6.5f);
                    }
                    else {
                        rowHeight=height/(6+6f);

                    }
                }
                else {
                    if(showTradeTip)
                    {
                        rowHeight=height/(6+11.5f);
                    }
                    else {
                        rowHeight=height/(6+11f);
                    }
                }
                // On the classic board the header takes exactly one row height, whatever
                // setTopHeight set.
                topHeight=rowHeight;
            }
            else {
                if(orderPageMode ){

                    // On the order page the divisor follows the level count: 13 for ten levels and
                    // 7 for five.
                    float total = showTenPrice?(10+3f):(5+2f);
                    rowHeight= (height - bsHeight - 1 * topHeight) / total;
                }else {
                    rowHeight = (height - bsHeight - 1 * topHeight) / 7.0f;
                }

            }
        } else if(CommonInfo.stockIndex==0 && !newStockDetail&&!orderPageMode){
            // Without virtual rows the classic board loses three units: 9 for five levels and 14
            // for ten, plus half a unit for the tip.
            if(rowCount==5)
            {
                if(showTradeTip)
                {
                    rowHeight=height/(6+3.5f);
                }
                else {
                    rowHeight=height/(6+3f);

                }
            }
            else {
                if(showTradeTip)
                {
                    rowHeight=height/(6+8.5f);
                }
                else {
                    rowHeight=height/(6+8f);
                }
            }
            topHeight = rowHeight;
        } else{
            // With newStockDetail set the divisor is 6 for five levels and 11 (11.5 with the tip)
            // for ten, after removing the bar and header.
            if(newStockDetail){
                if(rowCount!=5)
                {
                    if(showTradeTip)
                    {
                        rowHeight=(height - bsHeight - 1 * topHeight) /(6+5.5f);
                    }
                    else {
                        rowHeight=(height - bsHeight - 1 * topHeight) /(6+5f);

                    }
                }
                else {
                    rowHeight=(height - bsHeight - 1 * topHeight) /6f;
                }
            }
            else {
                if(orderPageMode) {
                    float total = !showTenPrice ? (5 + 1f) : (10 + 1f);

                    rowHeight = (height - bsHeight - topHeight) / total;


                }else {

                    rowHeight = (height - bsHeight - 1 * topHeight) / 6.0f;
                }
               }
           }


        if (debugLog) {
            Log.i("BestFiveView", (new StringBuilder()).append("RowHeight:").append(rowHeight).toString());
            Log.i("BestFiveView", (new StringBuilder()).append("BsHeight:").append(bsHeight).toString());
            Log.i("BestFiveView", (new StringBuilder()).append("TopHeight:").append(topHeight).toString());
        }
        textPaint.setTextSize(textSize);

        // The width of "H" at the current text size sets the margin column for the H/L markers.
        textPaint.getTextBounds("H", 0, 1, textBounds);

        textWidth = (padding*8)+textBounds.width();

        // Rows are drawn before the header, the bar and the totals, so rows shifted by
        // scrollOffset, or extra levels below the fifth, are hidden under the sections painted
        // later.
        currentY = topHeight;

        if(CommonInfo.stockIndex==0 && !orderPageMode) {
            if(showTradeTip) {
                currentY += rowHeight / 2;
            }
            drawSimpleRows(canvas);
        }else
            drawColoredRows(canvas);
        // The header is drawn last among the top sections, starting from y 0, so it covers rows
        // scrolled up behind it.
        currentY = 0;

        if(CommonInfo.stockIndex==0 && !orderPageMode) {
            drawClassicTitle(canvas);
        }else
            drawTitle(canvas);


        // On the classic board all rows are visible, so the bar goes below every one of them. The
        // other layouts place it after five rows unless on the order page with ten levels.
        if(CommonInfo.stockIndex==0 && !orderPageMode) {
            if(rowCount==5)
                currentY += rowHeight*5+topHeight;
            else
                currentY += rowHeight*10+topHeight;
            drawBuySellBarDouble(canvas);
        }else {

            if(orderPageMode ){

                currentY += topHeight +(showTenPrice?(rowHeight * 10 ):(rowHeight * 5));


            }else {
                currentY += topHeight + rowHeight * 5;
            }
            drawBuySellBar(canvas);
        }

        currentY += bsHeight;


        // The total row sits directly under the bar; the virtual rows, if shown, begin one row
        // lower.
        drawTotalRow(canvas);
        if(showVirtual) {
            currentY += rowHeight;
            if(CommonInfo.stockIndex==0 && !newStockDetail&&!orderPageMode) {
                drawClassicFictitiousRows(canvas);
            }else
                drawFictitiousRows(canvas);
        }

        fillPaint.reset();
        fillPaint.setColor(Color.BLACK);
        // The classic board ends with the inside/outside bar two rows below the virtual block. The
        // other layouts instead draw a 1px rule under the header and a centre divider through the
        // visible rows.
        if(CommonInfo.stockIndex==0 && !newStockDetail&&!orderPageMode) {
            currentY += rowHeight;
            drawInOutBar(canvas);
        }
        else {
            canvas.drawRect(0, topHeight, width, topHeight + 1, fillPaint);
            fillPaint.setStyle(Style.FILL_AND_STROKE);
            fillPaint.setStrokeWidth(2 * scale);

            float drawRowHeight;
            if(orderPageMode){

                // The divider covers ten rows only on the order page with ten levels; otherwise it
                // stops after five.
                drawRowHeight =showTenPrice?(10 * rowHeight):(5 * rowHeight);
            }else {
                drawRowHeight = 5 * rowHeight;
            }
            canvas.drawLine(centerX, 0, centerX, topHeight + drawRowHeight, fillPaint);
        }
    }

  private OnBuySellClickListener buySellListener;

  /**
   * index is the tapped row, counted from the top level, and price is the raw level string, or
   * null when the array has no entry for that row.
   */
  public interface OnBuySellClickListener {
    void onBuyClick(STKItem stock, int index, String price);

    void onSellClick(STKItem stock, int index, String price);
  }

    /**
     * Keeps the Y of the last touch and whether the gesture started over the first five rows; only
     * such gestures scroll or fling the ten-level ladder.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        private float preScrollY;
        private boolean inRangeWhenOnDown = false;

        /**
         * Stops a running fling so the finger takes over at once, and returns true so the detector
         * keeps reporting the rest of the gesture.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            if (!scroller.isFinished()) {
                scroller.abortAnimation();
            }
            preScrollY = e.getY();
            // The test uses five rows below the header and ignores the tip and scrollOffset.
            if(preScrollY>topHeight && preScrollY<(topHeight+rowHeight*5))
                inRangeWhenOnDown=true;
            else
                inRangeWhenOnDown=false;

            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (inRangeWhenOnDown&&showTenPrice) {
                // The fling keeps Y between -5*rowHeight and 0, with 50px of overscroll. The
                // vertical velocity is cast to int before scaling by two thirds, so 900.7 becomes
                // 600.
                scroller.fling(
                        0,(int)scrollOffset,(int)velocityX,(int)velocityY*2/3,
                        0,0,(int)(-rowHeight*5),0,
                        0,50);
                invalidate();
                return true;
            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onScroll(MotionEvent downEvent, MotionEvent currentEvent, float distanceX, float distanceY) {
            if(inRangeWhenOnDown&&showTenPrice) {
                // The offset moves by the finger's change since the last event; with rowHeight 40
                // it is clamped to the range from -200 to 0.
                scrollOffset += (currentEvent.getY() - preScrollY);
                //頂部到底後不能再往下拉
                if (scrollOffset > 0) {
                    scrollOffset = 0;
                } else if (scrollOffset < -rowHeight * 5) {
                    scrollOffset = -rowHeight * 5;
                }
                preScrollY = currentEvent.getY();
                invalidate();
            }
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent motionEvent) {

            if(buySellListener!=null) {
                float x = motionEvent.getX(0);
                float y = motionEvent.getY(0);
                // With CommonInfo.stockIndex 3, taps map onto fixed bands for indexes 0 to 4
                // directly under the header, without using scrollOffset or the tip height.
                if(CommonInfo.stockIndex == 3) {
                    boolean max5 = x>=0&&x<=width&&
                            y>=topHeight&&y<topHeight+rowHeight;
                if(max5) {
                    if (x < width / 2) {
                        try {
                            buySellListener.onBuyClick(item, 0, buyPrices[0]);
                        } catch (Exception e) {
                            buySellListener.onBuyClick(item, 0, null);
                        }
                    } else {
                        try {
                            buySellListener.onSellClick(item, 0, sellPrices[0]);
                        } catch (Exception e) {
                            buySellListener.onSellClick(item, 0, null);
                        }
                    }
                }else {
                    //顯示到第五檔
                    for (int i = 0; i < 4; i++) {
                        if (x >= 0 && x <= width && y >= topHeight + rowHeight * (i + 1) &&
                                y < topHeight + rowHeight * (i + 2)) {
                            if (x < width / 2) {
                                try {
                                    buySellListener.onBuyClick(item, i + 1, buyPrices[i + 1]);
                                } catch (Exception e) {
                                    buySellListener.onBuyClick(item, i + 1, null);
                                }
                            } else {
                                try {
                                    buySellListener.onSellClick(item, i + 1, sellPrices[i + 1]);
                                } catch (Exception e) {
                                    buySellListener.onSellClick(item, i + 1, null);
                                }
                            }
                        }
                    }
                }
                }
                else{
                  // Row bands are built relative to the top of the ladder, starting at
                  // scrollOffset, so they follow the scrolled rows.
                  float rowTopArray[] = new float[rowCount];
                  float rowBottomArray[] = new float[rowCount];

                  rowTopArray[0] = scrollOffset;
                  rowBottomArray[0] = rowTopArray[0] + rowHeight;
                  for (int i = 1; i < rowCount; i++) {

                    rowTopArray[i] = rowBottomArray[i - 1];
                    rowBottomArray[i] = rowTopArray[i] + rowHeight;
                  }
          //價格欄位的起訖Y
          boolean max5 = x>=0&&x<=width&&
              y>=(topHeight+(showTradeTip?rowHeight/2 :0))&&
              y<topHeight+(rowHeight*10)+(showTradeTip?rowHeight/2 :0);
          // Example: topHeight 50, rowHeight 50, no tip, scrollOffset -100, tap at y 120. After
          // subtracting the header, y is 70, row 3 spans 50 to 100, so a tap on the left half
          // reports onBuyClick with index 3 and buyPrices[3].
          if(max5){
            //扣掉標題高度和頂部提示
            y-=(topHeight+(showTradeTip?rowHeight/2 :0));
            int touchPosition=-1;
              //迴圈比完起訖Y
              for(int i = 0; i<rowTopArray.length; ++i) {
                if (y >= rowTopArray[i] && y < rowBottomArray[i]) {
                  touchPosition = i;
                  break;
                }
              }
              if(touchPosition>=0) {
                if (x < width / 2) {
                  try {
                    buySellListener.onBuyClick(item, touchPosition, buyPrices[touchPosition]);
                  } catch (Exception e) {
                    // When the price array is missing or shorter than the tapped row, the listener
                    // still fires, with the tapped index and a null price.
                    buySellListener.onBuyClick(item, touchPosition, null);
                  }
                } else {
                  try {
                    buySellListener.onSellClick(item, touchPosition, sellPrices[touchPosition]);
                  } catch (Exception e) {
                    buySellListener.onSellClick(item, touchPosition, null);
                  }
                }
              }
            }
          }
            }
            return true;
        }

        /**
         * Returning true consumes double taps, so they produce no extra callback.
         */
        @Override
        public boolean onDoubleTap(MotionEvent motionEvent) {
            return true;
        }
    }

    /**
     * All touch handling goes through the detector.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * loadItem reads this flag to decide whether to keep the current showTenPrice, so set it
     * before loading an item.
     */
    public void setNewStockDetail(boolean newStockDetail) {
        this.newStockDetail = newStockDetail;
    }

  public void setOnBuySellClick(OnBuySellClickListener listener) {
    this.buySellListener = listener;
  }

  public void setIsOrderPage(boolean isOrderPage) {
    this.orderPageMode = isOrderPage;
  }

  /**
   * Also updates rowCount at once; a later loadItem replaces both unless newStockDetail is set.
   */
  public void setShowTenPrice(boolean showTenPrice) {
    this.showTenPrice = showTenPrice;
    this.rowCount = this.showTenPrice ? 10 : 5;
  }

  public void setShowTradeTip(boolean showTradeTip) {
        this.showTradeTip = showTradeTip;
    }

    /**
     * Always loads the regular board, never the odd-lot fields.
     */
    public void setItemData(STKItem item) {
        loadItem(item, false);
    }

    public interface OnDoubleClickListener {
    }
}
