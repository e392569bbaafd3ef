/*
 * Renders a ladder of buy and sell quote levels for one STKItem, five levels or ten when enabled,
 * along with a buy/sell volume bar, a totals row and optional fictitious-value rows. The classic
 * layout also draws two inside/outside rows. Taps on a level become buy or sell callbacks.
 * setItemData parses the item's string fields into BigDecimal fields that the private draw methods
 * read. onDraw recomputes all sizes from the view size and moves a shared vertical cursor,
 * currentY, down through the sections in a fixed order. The static CommonInfo.stockIndex, together
 * with isOrderPage, newStockDetail and virtualEnabled, picks the layout. A nested gesture listener
 * scrolls the ten-level list through scrollOffset, which both the draw methods and the tap
 * hit-test read.
 */
package com.drateto.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.widget.ScrollerCompat;

import app.dialog.PriceTextRenderer;

import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.PriceFormatUtils;
import com.drateto.variable.utility.SkinUtility;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Properties;

import app.ui.colors.ThemeColors;

/**
 * Some setters read other flags, so call order matters: setIsOrderPage must come before
 * setTextSize and setTopHeight, and setIsOddLotView and setNewStockDetail before setItemData.
 * Unless newStockDetail is set, setItemData overwrites whatever setShowTenPrice stored. No setter
 * calls invalidate, so the caller has to request a redraw after changing state.
 */
public class BestFiveView extends View {

    /**
     * Raw level strings taken from the item in setItemData, from the odd-lot arrays when isOddLot
     * is set. A null array, or one shorter than itemCount, shows "--" for the missing rows.
     */
    String[] buyPrices;
    String[] buyVolumes;
    String[] sellPrices;
    String[] sellVolumes;
    /**
     * Each is parsed in setItemData and set to zero when its source string fails to parse. Once
     * setItemData has run these are never null, so the compareTo calls in the draw methods do not
     * throw.
     */
    BigDecimal referencePrice;
    BigDecimal dealVolume;
    BigDecimal upLimitPrice;
    BigDecimal downLimitPrice;
    BigDecimal highPrice;
    BigDecimal lowPrice;
    /**
     * One BigDecimal per entry of buyPrices or sellPrices, same length and index. An entry that
     * fails to parse, including a null entry, becomes zero. The draw code treats a zero price as
     * empty: no H/L mark, no deal mark and fill 0.
     */
    BigDecimal[] buyPriceValues;
    BigDecimal[] sellPriceValues;
    /**
     * Summed into totalVolume. drawVolumeBar places its split at buyVolumeTotal / totalVolume of
     * the width.
     */
    BigDecimal buyVolumeTotal;
    BigDecimal sellVolumeTotal;
    BigDecimal totalVolume;
    /**
     * Parsed from fictitious[0] and fictitious[2] and used only to pick the text color of those
     * two prices; the text itself comes straight from the array.
     */
    BigDecimal fictitiousBuy;
    BigDecimal fictitiousSell;
    /**
     * Scratch bounds of the price cell being drawn. They are overwritten for the buy cell and then
     * for the sell cell of each row, so the deal mark drawn just after uses the same cell.
     */
    private float rectLeft;
    private float rectTop;
    private float rectRight;
    private float rectBottom;
    private LinearGradient gradient;
    private Context context;
    private Properties properties;
    /**
     * Starts as an empty STKItem from init so onDraw can run before any data arrives. setItemData
     * replaces it only with a non-null item.
     */
    private STKItem stockItem;
    private GestureDetector gestureDetector;
    private Paint fillPaint;
    private OnDoubleClickListener doubleClickListener;
    private Paint textPaint;
    private OnBuySellClickListener buySellClickListener;
    private Paint gradientPaint;
    /**
     * When set, setItemData keeps showTenPrice as given, the classic ladder rows are striped, and
     * onDraw uses the compact fictitious row and the centre divider instead of the inside/outside
     * rows.
     */
    private boolean newStockDetail;
    private Rect textBounds;
    /**
     * Recomputed on every onDraw from AppConfigHelper.isMarketType10. When true, prices go through
     * drawPrice, which takes a width and height; otherwise they go through drawTextInRect, which
     * takes right and bottom edges.
     */
    private boolean useSimplePaint;
    private Rect rowBounds;
    private int viewWidth;
    private int viewHeight;
    /**
     * Height of the header band above the levels. Set from outside through setTopHeight, except in
     * the classic layout, where onDraw overwrites it with rowHeight.
     */
    private float topHeight;
    /**
     * Recomputed on every draw by dividing the view height into the number of rows the current
     * layout stacks.
     */
    private float rowHeight;
    /**
     * Height of the volume bar, 2 * scale; the classic bar is drawn twice this tall.
     */
    private float bsHeight;
    private ScrollerCompat scroller;
    /**
     * viewWidth / 320, recomputed each draw. padding equals scale, so a 640-pixel-wide view gets
     * scale 2, padding 2 and bsHeight 4.
     */
    private float scale;
    private float centerX;
    /**
     * Shared vertical cursor. onDraw sets it before each section, and drawBuySellHeader,
     * drawNormalFictitiousRows and drawInsideOutside advance it themselves. The order of the calls
     * in onDraw therefore fixes where each section lands.
     */
    private float currentY;
    private float padding;
    private float textSize;
    private float virtualTextSize;
    private float topTextSize;
    /**
     * Extra right inset on value cells. It is set to 15 * scale only when CommonInfo.stockIndex is
     * 3; otherwise it keeps its last value, which is 0 until then.
     */
    private float endPadding;
    private String currentText;
    /**
     * Width of the H/L marker column at each outer edge. It is measured each draw as the width of
     * "H" at textSize plus 8 * padding.
     */
    private float columnWidth;
    /**
     * Number of level rows drawn and hit-tested, 5 or 10. setShowTenPrice and setItemData keep it
     * in step with showTenPrice.
     */
    private int itemCount = 5;
    private boolean debugEnabled = false;
    private int highlightColor = -256;
    /**
     * Shared zero for compareTo checks, so that scale differences such as "0.00" still count as
     * zero.
     */
    BigDecimal zeroValue = new BigDecimal("0");
    /**
     * Layout variant. Value 3 gives a flat top bar instead of a rounded one and blanks the virtual
     * label in the totals row.
     */
    private int stageMode = 2;
    /**
     * When true, onDraw adds the fictitious rows and uses the larger row-count divisors.
     */
    private boolean virtualEnabled = true;
    /**
     * Enables the ten-level layout and, with it, drag and fling scrolling of the level rows.
     */
    private boolean showTenPrice = false;
    private boolean showTradeTip = false;
    /**
     * Vertical shift added to every level row, kept between -5 * rowHeight and 0 by onScroll and
     * the fling bounds. Negative values move rows up, so at -5 * rowHeight levels six to ten sit
     * where levels one to five were.
     */
    private float scrollOffset = 0;
    private boolean isOrderPage = false;
    private boolean isOddLot = false;

    /**
     * Constructor used for layout inflation; all object setup happens in init.
     */
    public BestFiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    /**
     * Compact-layout level rows. Columns from the left are: marker [2p, columnWidth - 2p], buy
     * volume up to centerX - spaceWidth, buy price up to centerX, sell price up to centerX +
     * spaceWidth, sell volume up to centerX + 2 * spaceWidth, then the marker column to the right
     * edge (p is padding). Every row is shifted by scrollOffset, so rows can be drawn outside the
     * list band; the header drawn later in onDraw sits on top of them.
     */
    private void drawLevels(Canvas canvas) {
        this.fillPaint.reset();
        this.fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.textPaint.reset();
        this.textPaint.setFlags(1);

        for (int index = 0; index < this.itemCount; ++index) {
            // Despite its name, rowTop is the lower edge of the row: currentY + (index + 1) *
            // rowHeight + scrollOffset. Each cell runs from rowTop - rowHeight to rowTop, inset by
            // 2 * padding.
            float rowTop = this.currentY + (float) index * this.rowHeight + this.rowHeight + this.scrollOffset;
            // Background alternates by row parity, with odd indices taking the first of the two
            // fills.
            this.fillPaint.setColor(index % 2 == 1 ? -15132391 : -15527149);
            canvas.drawRect(0.0F, this.currentY + (float) index * this.rowHeight + this.scrollOffset, (float) this.viewWidth, this.currentY + (float) (index + 1) * this.rowHeight + this.scrollOffset, this.fillPaint);
            // Volume text uses the skin highlightColor when CommonInfo.stockIndex is 3 and a fixed
            // value otherwise.
            this.textPaint.setColor(CommonInfo.stockIndex == 3 ? this.highlightColor : -256);
            this.textPaint.setTextSize(this.textSize);
            if (this.buyVolumes != null && this.buyVolumes.length > index) {
                this.currentText = this.buyVolumes[index];
            } else {
                this.currentText = "--";
            }

            // Width of each of the four value columns: the half width minus the marker column,
            // halved. Example: width 640 gives centerX 320 and scale 2; with "H" 10 wide,
            // columnWidth is 10 + 16 = 26 and spaceWidth is (320 - 26) / 2 = 147.
            float spaceWidth = (this.centerX - this.columnWidth) / 2.0F;
            this.textPaint.setTextAlign(Paint.Align.RIGHT);
            this.textPaint.getTextBounds(this.currentText, 0, this.currentText.length(), this.textBounds);
            PriceTextRenderer.drawItemText(this.context, this.stockItem, this.currentText, "SIMPLE_VOLUME", this.columnWidth + this.padding * 2, rowTop - this.rowHeight + this.padding * 2, this.centerX - spaceWidth - this.padding * 2 - this.endPadding, rowTop - this.padding * 2, canvas, this.textSize, 5, this.textPaint);
            this.textPaint.setTextSize(this.textSize);
            if (this.sellVolumes != null && this.sellVolumes.length > index) {
                this.currentText = this.sellVolumes[index];
            } else {
                this.currentText = "--";
            }

            this.textPaint.getTextBounds(this.currentText, 0, this.currentText.length(), this.textBounds);
            PriceTextRenderer.drawItemText(this.context, this.stockItem, this.currentText, "SIMPLE_VOLUME", this.centerX + spaceWidth + this.padding * 2, rowTop - this.rowHeight + this.padding * 2, this.centerX + spaceWidth * 2 - this.padding * 2 - this.endPadding, rowTop - this.padding * 2, canvas, this.textSize, 5, this.textPaint);
            // The H or L marker shows a buy price equal to highPrice or lowPrice; the high test
            // wins when both match. Zero prices are skipped, so an unparsed high or low of zero
            // never marks an empty level.
            if (this.buyPriceValues != null && this.buyPriceValues.length > index && this.buyPriceValues[index].compareTo(this.zeroValue) != 0) {
                this.textPaint.setTextAlign(Paint.Align.LEFT);
                if (this.buyPriceValues[index].compareTo(this.highPrice) == 0) {
                    this.textPaint.setColor(-65536);
                    PriceTextRenderer.drawTextInRect(this.context, this.padding * 2, rowTop - this.rowHeight + this.padding * 2, this.columnWidth - this.padding * 2, rowTop - this.padding * 2, canvas, this.textSize, this.textPaint, "H", 17);
                } else if (this.buyPriceValues[index].compareTo(this.lowPrice) == 0) {
                    this.textPaint.setColor(-16711936);
                    PriceTextRenderer.drawTextInRect(this.context, this.padding * 2, rowTop - this.rowHeight + this.padding * 2, this.columnWidth - this.padding * 2, rowTop - this.padding * 2, canvas, this.textSize, this.textPaint, "L", 17);
                }
            }

            this.textPaint.setTextSize(this.textSize);
            if (this.sellPriceValues != null && this.sellPriceValues.length > index && this.sellPriceValues[index].compareTo(this.zeroValue) != 0) {
                this.textPaint.setTextAlign(Paint.Align.RIGHT);
                if (this.sellPriceValues[index].compareTo(this.highPrice) == 0) {
                    this.textPaint.setColor(-65536);
                    PriceTextRenderer.drawTextInRect(this.context, this.centerX + spaceWidth * 2, rowTop - this.rowHeight + this.padding * 2, (float) this.viewWidth - this.padding * 2, rowTop - this.padding * 2, canvas, this.textSize, this.textPaint, "H", 17);
                } else if (this.sellPriceValues[index].compareTo(this.lowPrice) == 0) {
                    this.textPaint.setColor(-16711936);
                    PriceTextRenderer.drawTextInRect(this.context, this.centerX + spaceWidth * 2, rowTop - this.rowHeight + this.padding * 2, (float) this.viewWidth - this.padding * 2, rowTop - this.padding * 2, canvas, this.textSize, this.textPaint, "L", 17);
                }
            }

            this.textPaint.setTextSize(this.textSize);
            this.textPaint.setTextAlign(Paint.Align.RIGHT);
            // The best level (index 0) goes through getPriceTextForItem with a side tag, the
            // odd-lot tag when isOddLot is set. This happens even when the array is missing, in
            // which case "--" is passed. Deeper levels are formatted by market type alone, or
            // shown as "--" when absent.
            if (this.buyPrices != null && this.buyPrices.length > index) {
                if (index == 0) {
                    this.currentText = PriceFormatUtils.getPriceTextForItem(this.stockItem, this.buyPrices[index], this.isOddLot ? "oddbuy" : "buy");
                } else {
                    this.currentText = PriceFormatUtils.formatByMarket(this.stockItem.marketType, this.buyPrices[index]);
                }
            } else if (index == 0) {
                this.currentText = PriceFormatUtils.getPriceTextForItem(this.stockItem, "--", this.isOddLot ? "oddbuy" : "buy");
            } else {
                this.currentText = "--";
            }

            // Cell fill and text color come from the parsed value through getPriceColor and
            // getPriceTextColor. When there is no parsed value, the fill is 0 and the text is -1.
            if (this.buyPriceValues != null && this.buyPriceValues.length > index) {
                this.fillPaint.setColor(this.getPriceColor(this.buyPriceValues[index]));
                this.textPaint.setColor(this.getPriceTextColor(this.buyPriceValues[index]));
            } else {
                this.fillPaint.setColor(0);
                this.textPaint.setColor(-1);
            }

            // Text equal to 市價 always gets text color -1, overriding the color chosen from the
            // price.
            if (this.currentText.equals("市價")) {
                this.textPaint.setColor(-1);
            }

            float left = this.centerX - spaceWidth + this.padding * 2;
            float top = rowTop - this.rowHeight + this.padding * 2;
            float right = this.centerX - this.padding * 2;
            float bottom = rowTop - this.padding * 2;
            // The bounds are stored in the rect fields so the deal mark below is placed against
            // this same cell.
            this.rectLeft = left;
            this.rectTop = top;
            this.rectRight = right;
            this.rectBottom = bottom;
            canvas.drawRect(this.rectLeft, this.rectTop, this.rectRight, this.rectBottom, this.fillPaint);
            // drawPrice takes a width and height, so differences are passed; drawTextInRect takes
            // edges.
            if (this.useSimplePaint) {
                PriceTextRenderer.drawPrice(canvas, this.currentText, this.stockItem, this.rectLeft, this.rectTop, this.rectRight - this.rectLeft - this.endPadding, this.rectBottom - this.rectTop, this.textSize, this.textPaint, 5);
            } else {
                PriceTextRenderer.drawTextInRect(this.context, this.rectLeft, this.rectTop, this.rectRight - this.endPadding, this.rectBottom, canvas, this.textSize, this.textPaint, this.currentText, 5);
            }

            this.textPaint.setTextSize(this.textSize);
            // A level whose price equals dealVolume, parsed from deal or oddIntraDeal, and is not
            // zero gets a strip 2 * padding tall directly under its cell.
            if (this.buyPriceValues != null && this.buyPriceValues.length > index && this.buyPriceValues[index].compareTo(this.dealVolume) == 0 && this.buyPriceValues[index].compareTo(BigDecimal.ZERO) != 0) {
                this.fillPaint.setColor(-256);
                canvas.drawRect(this.rectLeft, this.rectBottom, this.rectRight, this.rectBottom + this.padding * 2, this.fillPaint);
            }

            // The sell side mirrors the buy side, with "sell" or "oddsell" as the tag for the best
            // level.
            if (this.sellPrices != null && this.sellPrices.length > index) {
                if (index == 0) {
                    this.currentText = PriceFormatUtils.getPriceTextForItem(this.stockItem, this.sellPrices[index], this.isOddLot ? "oddsell" : "sell");
                } else {
                    this.currentText = PriceFormatUtils.formatByMarket(this.stockItem.marketType, this.sellPrices[index]);
                }
            } else if (index == 0) {
                this.currentText = PriceFormatUtils.getPriceTextForItem(this.stockItem, "--", this.isOddLot ? "oddsell" : "sell");
            } else {
                this.currentText = "--";
            }

            if (this.sellPriceValues != null && this.sellPriceValues.length > index) {
                this.fillPaint.setColor(this.getPriceColor(this.sellPriceValues[index]));
                this.textPaint.setColor(this.getPriceTextColor(this.sellPriceValues[index]));
            } else {
                this.fillPaint.setColor(0);
                this.textPaint.setColor(-1);
            }

            if (this.currentText.equals("市價")) {
                this.textPaint.setColor(-1);
            }

            // The sell price cell runs from centerX to centerX + spaceWidth, mirroring the buy
            // cell left of centre.
            left = this.centerX + this.padding * 2;
            top = rowTop - this.rowHeight + this.padding * 2;
            right = this.centerX + spaceWidth - this.padding * 2;
            bottom = rowTop - this.padding * 2;
            this.rectLeft = left;
            this.rectTop = top;
            this.rectRight = right;
            this.rectBottom = bottom;
            canvas.drawRect(this.rectLeft, this.rectTop, this.rectRight, this.rectBottom, this.fillPaint);
            if (this.useSimplePaint) {
                PriceTextRenderer.drawPrice(canvas, this.currentText, this.stockItem, this.rectLeft, this.rectTop, this.rectRight - this.rectLeft - this.endPadding, this.rectBottom - this.rectTop, this.textSize, this.textPaint, 5);
            } else {
                PriceTextRenderer.drawTextInRect(this.context, this.rectLeft, this.rectTop, this.rectRight - this.endPadding, this.rectBottom, canvas, this.textSize, this.textPaint, this.currentText, 5);
            }

            this.textPaint.setTextSize(this.textSize);
            if (this.sellPriceValues != null && this.sellPriceValues.length > index && this.sellPriceValues[index].compareTo(this.dealVolume) == 0 && this.sellPriceValues[index].compareTo(BigDecimal.ZERO) != 0) {
                this.fillPaint.setColor(-256);
                canvas.drawRect(this.rectLeft, this.rectBottom, this.rectRight, this.rectBottom + this.padding * 2, this.fillPaint);
            }
        }

    }

    /**
     * Classic-layout variant of drawLevels with the same columns and text rules. Backgrounds are
     * striped only with newStockDetail; otherwise there is one fill plus a separator of height
     * padding under every row except the last. Cell fills are inset 3 pixels from the row edges,
     * and the deal mark is a 3-pixel outline around the cell instead of a strip below it.
     */
    private void drawLevelsWithBars(Canvas canvas) {
        this.fillPaint.reset();
        this.fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.textPaint.reset();
        this.textPaint.setFlags(1);

        for (int index = 0; index < this.itemCount; ++index) {
            float rowTop = this.currentY + (float) index * this.rowHeight + this.rowHeight + this.scrollOffset;
            if (this.newStockDetail) {
                this.fillPaint.setColor(index % 2 == 1 ? -15132391 : -15527149);
            } else {
                this.fillPaint.setColor(-16777216);
            }

            canvas.drawRect(0.0F, this.currentY + (float) index * this.rowHeight + this.scrollOffset, (float) this.viewWidth, this.currentY + (float) (index + 1) * this.rowHeight + this.scrollOffset, this.fillPaint);
            // The separator sits inside the bottom of the row, padding tall, and the last row is
            // left without one.
            if (!this.newStockDetail && index != this.itemCount - 1) {
                this.fillPaint.reset();
                this.fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                this.fillPaint.setColor(-7829368);
                canvas.drawRect(0.0F, rowTop - this.padding * 1.0F, (float) this.viewWidth, rowTop, this.fillPaint);
            }

            if (this.newStockDetail) {
                this.textPaint.setColor(-256);
            } else {
                this.textPaint.setColor(-1);
            }

            this.textPaint.setTextSize(this.textSize);
            if (this.buyVolumes != null && this.buyVolumes.length > index) {
                this.currentText = this.buyVolumes[index];
            } else {
                this.currentText = "--";
            }

            float spaceWidth = (this.centerX - this.columnWidth) / 2.0F;
            this.textPaint.setTextAlign(Paint.Align.RIGHT);
            PriceTextRenderer.drawItemText(this.context, this.stockItem, this.currentText, "SIMPLE_VOLUME", this.columnWidth + this.padding * 2, rowTop - this.rowHeight + this.padding * 2, this.centerX - spaceWidth - this.padding * 2 - this.endPadding, rowTop - this.padding * 2, canvas, this.textSize, 5, this.textPaint);
            this.textPaint.setTextSize(this.textSize);
            if (this.sellVolumes != null && this.sellVolumes.length > index) {
                this.currentText = this.sellVolumes[index];
            } else {
                this.currentText = "--";
            }

            PriceTextRenderer.drawItemText(this.context, this.stockItem, this.currentText, "SIMPLE_VOLUME", this.centerX + spaceWidth + this.padding * 2, rowTop - this.rowHeight + this.padding * 2, this.centerX + spaceWidth * 2 - this.padding * 2 - this.endPadding, rowTop - this.padding * 2, canvas, this.textSize, 5, this.textPaint);
            if (this.buyPriceValues != null && this.buyPriceValues.length > index && this.buyPriceValues[index].compareTo(this.zeroValue) != 0) {
                this.textPaint.setTextAlign(Paint.Align.LEFT);
                if (this.buyPriceValues[index].compareTo(this.highPrice) == 0) {
                    this.textPaint.setColor(-65536);
                    PriceTextRenderer.drawTextInRect(this.context, this.padding * 2, rowTop - this.rowHeight + this.padding * 2, this.columnWidth - this.padding * 2, rowTop - this.padding * 2, canvas, this.textSize, this.textPaint, "H", 17);
                } else if (this.buyPriceValues[index].compareTo(this.lowPrice) == 0) {
                    this.textPaint.setColor(-16711936);
                    PriceTextRenderer.drawTextInRect(this.context, this.padding * 2, rowTop - this.rowHeight + this.padding * 2, this.columnWidth - this.padding * 2, rowTop - this.padding * 2, canvas, this.textSize, this.textPaint, "L", 17);
                }
            }

            this.textPaint.setTextSize(this.textSize);
            if (this.sellPriceValues != null && this.sellPriceValues.length > index && this.sellPriceValues[index].compareTo(this.zeroValue) != 0) {
                this.textPaint.setTextAlign(Paint.Align.RIGHT);
                if (this.sellPriceValues[index].compareTo(this.highPrice) == 0) {
                    this.textPaint.setColor(-65536);
                    PriceTextRenderer.drawTextInRect(this.context, this.centerX + spaceWidth * 2, rowTop - this.rowHeight + this.padding * 2, (float) this.viewWidth - this.padding * 2, rowTop - this.padding * 2, canvas, this.textSize, this.textPaint, "H", 17);
                } else if (this.sellPriceValues[index].compareTo(this.lowPrice) == 0) {
                    this.textPaint.setColor(-16711936);
                    PriceTextRenderer.drawTextInRect(this.context, this.centerX + spaceWidth * 2, rowTop - this.rowHeight + this.padding * 2, (float) this.viewWidth - this.padding * 2, rowTop - this.padding * 2, canvas, this.textSize, this.textPaint, "L", 17);
                }
            }

            this.textPaint.setTextSize(this.textSize);
            this.textPaint.setTextAlign(Paint.Align.RIGHT);
            if (this.buyPrices != null && this.buyPrices.length > index) {
                if (index == 0) {
                    this.currentText = PriceFormatUtils.getPriceTextForItem(this.stockItem, this.buyPrices[index], this.isOddLot ? "oddbuy" : "buy");
                } else {
                    this.currentText = PriceFormatUtils.formatByMarket(this.stockItem.marketType, this.buyPrices[index]);
                }
            } else if (index == 0) {
                this.currentText = PriceFormatUtils.getPriceTextForItem(this.stockItem, "--", this.isOddLot ? "oddbuy" : "buy");
            } else {
                this.currentText = "--";
            }

            // fillPaint is reset so the cell fill uses FILL_AND_STROKE again after the separator
            // or an outline changed its settings.
            this.fillPaint.reset();
            this.fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            if (this.buyPriceValues != null && this.buyPriceValues.length > index) {
                this.fillPaint.setColor(this.getPriceColor(this.buyPriceValues[index]));
                this.textPaint.setColor(this.getPriceTextColor(this.buyPriceValues[index]));
            } else {
                this.fillPaint.setColor(0);
                this.textPaint.setColor(-1);
            }

            if (this.currentText.equals("市價")) {
                this.textPaint.setColor(-1);
            }

            this.rectLeft = this.centerX - spaceWidth + this.padding * 2;
            this.rectTop = rowTop - this.rowHeight + this.padding * 2;
            this.rectRight = this.centerX - this.padding * 2;
            this.rectBottom = rowTop - this.padding * 2;
            // The fill spans rowTop - rowHeight + 3 to rowTop - 3, while the text still uses the 2
            // * padding inset bounds kept in the rect fields.
            canvas.drawRect(this.rectLeft, rowTop - this.rowHeight + 3.0F, this.rectRight, rowTop - 3.0F, this.fillPaint);
            if (this.useSimplePaint) {
                PriceTextRenderer.drawPrice(canvas, this.currentText, this.stockItem, this.rectLeft, this.rectTop, this.rectRight - this.rectLeft - this.endPadding, this.rectBottom - this.rectTop, this.textSize, this.textPaint, 5);
            } else {
                PriceTextRenderer.drawTextInRect(this.context, this.rectLeft, this.rectTop, this.rectRight - this.endPadding, this.rectBottom, canvas, this.textSize, this.textPaint, this.currentText, 5);
            }

            this.textPaint.setTextSize(this.textSize);
            // The deal mark here is a 3-pixel stroke drawn over the cell's fill bounds rather than
            // a strip below it.
            if (this.buyPriceValues != null && this.buyPriceValues.length > index && this.buyPriceValues[index].compareTo(this.dealVolume) == 0 && this.buyPriceValues[index].compareTo(BigDecimal.ZERO) != 0) {
                this.fillPaint.reset();
                this.fillPaint.setStyle(Paint.Style.STROKE);
                this.fillPaint.setStrokeWidth(3.0F);
                this.fillPaint.setColor(-256);
                canvas.drawRect(this.rectLeft, rowTop - this.rowHeight + 3.0F, this.rectRight, rowTop - 3.0F, this.fillPaint);
            }

            this.fillPaint.reset();
            this.fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            if (this.sellPrices != null && this.sellPrices.length > index) {
                if (index == 0) {
                    this.currentText = PriceFormatUtils.getPriceTextForItem(this.stockItem, this.sellPrices[index], this.isOddLot ? "oddsell" : "sell");
                } else {
                    this.currentText = PriceFormatUtils.formatByMarket(this.stockItem.marketType, this.sellPrices[index]);
                }
            } else if (index == 0) {
                this.currentText = PriceFormatUtils.getPriceTextForItem(this.stockItem, "--", this.isOddLot ? "oddsell" : "sell");
            } else {
                this.currentText = "--";
            }

            if (this.sellPriceValues != null && this.sellPriceValues.length > index) {
                this.fillPaint.setColor(this.getPriceColor(this.sellPriceValues[index]));
                this.textPaint.setColor(this.getPriceTextColor(this.sellPriceValues[index]));
            } else {
                this.fillPaint.setColor(0);
                this.textPaint.setColor(-1);
            }

            if (this.currentText.equals("市價")) {
                this.textPaint.setColor(-1);
            }

            this.rectLeft = this.centerX + this.padding * 2;
            this.rectTop = rowTop - this.rowHeight + this.padding * 2;
            this.rectRight = this.centerX + spaceWidth - this.padding * 2;
            this.rectBottom = rowTop - this.padding * 2;
            canvas.drawRect(this.rectLeft, rowTop - this.rowHeight + 3.0F, this.rectRight, rowTop - 3.0F, this.fillPaint);
            if (this.useSimplePaint) {
                PriceTextRenderer.drawPrice(canvas, this.currentText, this.stockItem, this.rectLeft, this.rectTop, this.rectRight - this.rectLeft - this.endPadding, this.rectBottom - this.rectTop, this.textSize, this.textPaint, 5);
            } else {
                PriceTextRenderer.drawTextInRect(this.context, this.rectLeft, this.rectTop, this.rectRight - this.endPadding, this.rectBottom, canvas, this.textSize, this.textPaint, this.currentText, 5);
            }

            this.textPaint.setTextSize(this.textSize);
            if (this.sellPriceValues != null && this.sellPriceValues.length > index && this.sellPriceValues[index].compareTo(this.dealVolume) == 0 && this.sellPriceValues[index].compareTo(BigDecimal.ZERO) != 0) {
                this.fillPaint.reset();
                this.fillPaint.setStyle(Paint.Style.STROKE);
                this.fillPaint.setStrokeWidth(3.0F);
                this.fillPaint.setColor(-256);
                canvas.drawRect(this.rectLeft, rowTop - this.rowHeight + 3.0F, this.rectRight, rowTop - 3.0F, this.fillPaint);
            }
        }

    }

    /**
     * Draws one bar bsHeight tall at currentY, split at the buy share of totalVolume. The share is
     * floored to two decimals before scaling. Example: buy 300 and sell 700 on width 640 give 300
     * / 1000 = 0.30, so the split is at x = 192. When totalVolume is null or zero, the whole bar
     * gets one neutral fill and no division happens.
     */
    private void drawVolumeBar(Canvas canvas) {
        this.fillPaint.reset();
        if (this.totalVolume != null && this.totalVolume.compareTo(this.zeroValue) != 0) {
            float volumeSplit = this.buyVolumeTotal.divide(this.totalVolume, 2, RoundingMode.FLOOR).floatValue() * (float) this.viewWidth;
            this.fillPaint.setColor(-65536);
            canvas.drawRect(0.0F, this.currentY, volumeSplit, this.currentY + this.bsHeight, this.fillPaint);
            this.fillPaint.setColor(-16751078);
            canvas.drawRect(volumeSplit, this.currentY, (float) this.viewWidth, this.currentY + this.bsHeight, this.fillPaint);
        } else {
            this.fillPaint.setColor(-6447459);
            canvas.drawRect(0.0F, this.currentY, (float) this.viewWidth, this.currentY + this.bsHeight, this.fillPaint);
        }

    }

    /**
     * Same split as drawVolumeBar, but twice as tall and with a different sell-side fill; onDraw
     * uses it for the classic layout.
     */
    private void drawVolumeBarDouble(Canvas canvas) {
        this.fillPaint.reset();
        if (this.totalVolume != null && this.totalVolume.compareTo(this.zeroValue) != 0) {
            float volumeSplit = this.buyVolumeTotal.divide(this.totalVolume, 2, RoundingMode.FLOOR).floatValue() * (float) this.viewWidth;
            this.fillPaint.setColor(-65536);
            canvas.drawRect(0.0F, this.currentY, volumeSplit, this.currentY + this.bsHeight * 2.0F, this.fillPaint);
            this.fillPaint.setColor(-16711936);
            canvas.drawRect(volumeSplit, this.currentY, (float) this.viewWidth, this.currentY + this.bsHeight * 2.0F, this.fillPaint);
        } else {
            this.fillPaint.setColor(-6447459);
            canvas.drawRect(0.0F, this.currentY, (float) this.viewWidth, this.currentY + this.bsHeight * 2.0F, this.fillPaint);
        }

    }

    /**
     * Draws two rows. The first is the continuation label followed by ioCount, or "0" when that is
     * null or empty. Then currentY advances one row and a bar is drawn whose left share is
     * insideVolume as a percent of volume. Nothing is drawn when either string is null.
     */
    private void drawInsideOutside(Canvas canvas) {
        if (this.stockItem.insideVolume != null && this.stockItem.volume != null) {
            this.fillPaint.reset();
            this.textPaint.reset();
            this.textPaint.setColor(-1);
            this.textPaint.setFlags(1);
            this.textPaint.setTextAlign(Paint.Align.CENTER);
            PriceTextRenderer.drawTextInRect(this.context, (float) (this.viewWidth / 4), this.currentY, (float) (this.viewWidth / 4 + this.viewWidth / 2), this.currentY + this.rowHeight, canvas, this.textSize, this.textPaint, this.properties.getProperty("CLASSIC_BEST_FIVE_CONTINUES", "連續筆數 :") + (this.stockItem.ioCount != null && this.stockItem.ioCount.length() != 0 ? this.stockItem.ioCount : "0"), 17);
            this.currentY += this.rowHeight;
            this.fillPaint.setTextAlign(Paint.Align.LEFT);
            this.fillPaint.setAntiAlias(true);
            this.fillPaint.setStyle(Paint.Style.FILL);
            int insider;
            try {
                // The percent is truncated toward zero by the int cast. An unparsable string gives
                // 0, which takes the single-fill branch below. Example: inside "250" and volume
                // "1000" give 25, so outsider is 75.
                insider = (int) ((double) 100 * Double.parseDouble(this.stockItem.insideVolume) / Double.parseDouble(this.stockItem.volume));
            } catch (NumberFormatException e) {
                insider = 0;
            }
            int outsider = 100 - insider;
            // At 0 or 100 percent the whole row gets one fill; only a mixed split draws two
            // rectangles.
            if (insider == 0) {
                this.fillPaint.setColor(-65536);
                canvas.drawRect(0.0F, this.currentY, (float) this.viewWidth, this.currentY + this.rowHeight, this.fillPaint);
            } else if (outsider == 0) {
                this.fillPaint.setColor(-16711936);
                canvas.drawRect(0.0F, this.currentY, (float) this.viewWidth, this.currentY + this.rowHeight, this.fillPaint);
            } else {
                this.fillPaint.setColor(-16711936);
                canvas.drawRect(0.0F, this.currentY, (float) this.viewWidth, this.currentY + this.rowHeight, this.fillPaint);
                this.fillPaint.setColor(-65536);
                // The second fill covers the outsider share from the right edge. Example: outsider
                // 75 on width 400 starts at 400 - 75 * 400 / 100 = 100, leaving the left 100
                // pixels in the first fill.
                canvas.drawRect((float) (this.viewWidth - outsider * this.viewWidth / 100), this.currentY, (float) this.viewWidth, this.currentY + this.rowHeight, this.fillPaint);
            }

            this.textPaint.setColor(-16777216);
            this.textPaint.setTextAlign(Paint.Align.CENTER);
            PriceTextRenderer.drawTextInRect(this.context, (float) (this.viewWidth / 4), this.currentY, (float) (this.viewWidth / 4 + this.viewWidth / 2), this.currentY + this.rowHeight, canvas, this.textSize, this.textPaint, this.properties.getProperty("BEST_FIVE_INOUT", "內外盤比"), 17);
            this.textPaint.setTextAlign(Paint.Align.LEFT);
            // Percent labels sit in the outer quarters, inside on the left and outside on the
            // right; the title takes the middle half.
            PriceTextRenderer.drawTextInRect(this.context, 0.0F, this.currentY, (float) (this.viewWidth / 4), this.currentY + this.rowHeight, canvas, this.textSize, this.textPaint, "" + insider + "％", 3);
            this.textPaint.setTextAlign(Paint.Align.RIGHT);
            PriceTextRenderer.drawTextInRect(this.context, (float) (this.viewWidth - this.viewWidth / 4), this.currentY, (float) this.viewWidth, this.currentY + this.rowHeight, canvas, this.textSize, this.textPaint, "" + outsider + "％", 5);
            // A border stroke is drawn last so it sits on top of both fills and the labels.
            this.fillPaint.setStyle(Paint.Style.STROKE);
            this.fillPaint.setStrokeWidth(2.0F);
            this.fillPaint.setColor(-7303024);
            canvas.drawRect(0.0F, this.currentY, (float) this.viewWidth, this.currentY + this.rowHeight, this.fillPaint);
        }
    }

    /**
     * Header used by every non-classic layout; it simply delegates to drawTopBar.
     */
    private void drawTopBarCompact(Canvas canvas) {
        this.drawTopBar(canvas);
    }

    /**
     * Classic header. When showTradeTip is set, a tip line half a row tall comes first and
     * currentY advances by that half. Then a band topHeight tall is split into buy and sell
     * halves, each label drawn from one sixth of the width into its half. The tip branch casts
     * context to Activity, so the view must live in an Activity whenever showTradeTip is set.
     */
    private void drawBuySellHeader(Canvas canvas) {
        this.textPaint.reset();
        this.textPaint.setFlags(1);
        this.fillPaint.reset();
        this.fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.fillPaint.setColor(0);
        if (this.showTradeTip) {
            this.textPaint.setColor(-256);
            this.currentText = this.properties.getProperty("CLASSIC_BEST_FIVE_NOTICE", "★ 點選以下價格數值可自動帶入價格欄位");
            // The tip text uses a fixed 10 dp size rather than textSize or topTextSize.
            PriceTextRenderer.drawTextInRect(this.context, 0.0F, this.currentY, (float) this.viewWidth, this.currentY + this.rowHeight / 2.0F, canvas, DisplayUtil.dpToPx((Activity) this.context, 10), this.textPaint, this.currentText, 3);
            this.currentY += this.rowHeight / 2.0F;
        }

        // The buy half spans [0, w/2) and the sell half [w/2, w), with w/2 taken by integer
        // division.
        RectF buyRect = new RectF();
        buyRect.left = 0.0F;
        buyRect.top = this.currentY;
        buyRect.right = (float) (this.viewWidth / 2);
        buyRect.bottom = this.currentY + this.topHeight;
        RectF sellRect = new RectF();
        sellRect.left = (float) (this.viewWidth / 2);
        sellRect.top = this.currentY;
        sellRect.right = (float) this.viewWidth;
        sellRect.bottom = this.currentY + this.topHeight;
        this.fillPaint.setColor(-6750208);
        canvas.drawRect(buyRect, this.fillPaint);
        this.fillPaint.setColor(-16777063);
        canvas.drawRect(sellRect, this.fillPaint);
        this.textPaint.setColor(-1);
        this.currentText = this.properties.getProperty("CLASSIC_BEST_FIVE_BUY", "委  買");
        PriceTextRenderer.drawTextInRect(this.context, (float) (this.viewWidth / 6), this.currentY, (float) (this.viewWidth / 2 - this.viewWidth / 6), this.currentY + this.topHeight, canvas, this.topTextSize, this.textPaint, this.currentText, 17);
        this.currentText = this.properties.getProperty("CLASSIC_BEST_FIVE_SELL", "委  賣");
        PriceTextRenderer.drawTextInRect(this.context, (float) (this.viewWidth / 2 + this.viewWidth / 6), this.currentY, (float) (this.viewWidth - this.viewWidth / 6), this.currentY + this.topHeight, canvas, this.topTextSize, this.textPaint, this.currentText, 17);
    }

    /**
     * Compact header band topHeight tall: flat when stageMode is 3 and rounded with radius 5
     * otherwise, with buy and sell labels in the outer tenths. The labels use y from padding to
     * topHeight rather than currentY, so they line up only when currentY is 0, as onDraw sets it.
     */
    private void drawTopBar(Canvas canvas) {
        this.textPaint.reset();
        this.textPaint.setFlags(1);
        this.fillPaint.reset();
        this.fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.fillPaint.setColor(0);
        RectF textArea = new RectF();
        textArea.left = 0.0F;
        textArea.top = this.currentY;
        textArea.right = (float) this.viewWidth;
        textArea.bottom = this.currentY + this.topHeight;
        if (this.stageMode == 3) {
            this.fillPaint.setColor(Color.parseColor("#FF090A0B"));
            canvas.drawRect(textArea, this.fillPaint);
        } else {
            this.fillPaint.setColor(-14737633);
            canvas.drawRoundRect(textArea, 5.0F, 5.0F, this.fillPaint);
        }

        this.textPaint.setColor(-5658199);
        this.currentText = this.properties.getProperty("BEST_FIVE_BUY", "");
        // The labels come from the message properties and default to empty text when the keys are
        // missing.
        PriceTextRenderer.drawTextInRect(this.context, 0.0F, this.padding, (float) (this.viewWidth / 10) - this.padding * 4.0F, this.topHeight, canvas, this.topTextSize, this.textPaint, this.currentText, 5);
        this.currentText = this.properties.getProperty("BEST_FIVE_SELL", "");
        PriceTextRenderer.drawTextInRect(this.context, (float) this.viewWidth - (float) (this.viewWidth / 10), this.padding, (float) this.viewWidth - this.padding * 4.0F, this.topHeight, canvas, this.topTextSize, this.textPaint, this.currentText, 3);
        this.textPaint.setColor(this.highlightColor);
    }

    /**
     * Totals row at currentY. The buy and sell volume totals go in the two volume columns and are
     * read as raw strings from stockItem, using the odd-lot fields when isOddLot is set, not the
     * parsed totals. Non-classic and new-detail layouts also get a middle label, which is empty
     * when properties is null, stageMode is 3 or virtual is off.
     */
    private void drawTotalVolume(Canvas canvas) {
        this.fillPaint.reset();
        this.textPaint.reset();
        if (CommonInfo.stockIndex != 0) {
            this.fillPaint.setColor(-15527149);
        } else {
            this.fillPaint.setColor(-16777216);
        }

        canvas.drawRect(0.0F, this.currentY, (float) this.viewWidth, this.currentY + this.rowHeight, this.fillPaint);
        float spaceWidth = (this.centerX - this.columnWidth) / 2.0F;
        this.textPaint.setColor(-1);
        this.textPaint.setTextSize(this.textSize);
        this.textPaint.setFlags(1);
        this.textPaint.setTextAlign(Paint.Align.RIGHT);
        // The left total starts at centerX - 2 * spaceWidth, which is the right edge of the marker
        // column, so it lines up with the buy volume column above.
        PriceTextRenderer.drawItemText(this.context, this.stockItem, this.isOddLot ? this.stockItem.oddIntraBuyVolumeTotal : this.stockItem.buyVolumeTotal, "TOTAL_VOLUME", this.centerX - spaceWidth * 2 + this.padding * 2, this.currentY, this.centerX - spaceWidth - this.padding * 2 - this.endPadding, this.currentY + this.rowHeight, canvas, this.textSize, 5, this.textPaint);
        PriceTextRenderer.drawItemText(this.context, this.stockItem, this.isOddLot ? this.stockItem.oddIntraSellVolumeTotal : this.stockItem.sellVolumeTotal, "TOTAL_VOLUME", this.centerX + spaceWidth + this.padding * 2, this.currentY, this.centerX + spaceWidth * 2 - this.padding * 2 - this.endPadding, this.currentY + this.rowHeight, canvas, this.textSize, 5, this.textPaint);
        if (CommonInfo.stockIndex != 0 || this.newStockDetail) {
            if (this.properties == null || this.stageMode == 3 || !this.virtualEnabled) {
                this.currentText = "";
            } else {
                this.currentText = this.properties.getProperty("BEST_FIVE_VIRTUAL", "");
            }

            PriceTextRenderer.drawTextInRect(this.context, this.centerX - spaceWidth + this.padding * 2, this.currentY, this.centerX + spaceWidth - this.padding * 2, this.currentY + this.rowHeight, canvas, this.virtualTextSize, this.textPaint, this.currentText, 17);
        }

        // Bottom separator line for the classic layout without the fictitious rows
        if (CommonInfo.stockIndex == 0 && !this.virtualEnabled && !this.newStockDetail && !this.isOrderPage) {
            this.fillPaint.setColor(-12303292);
            canvas.drawRect(0.0F, this.currentY + this.rowHeight - 1.0F, (float) this.viewWidth, this.currentY + this.rowHeight, this.fillPaint);
        }

    }

    /**
     * One row of fictitious values for the compact layouts, taken from stockItem.fictitious.
     * Entries 0 and 2 go in the buy and sell price cells, and entries 1 and 3 in the volume
     * columns.
     */
    private void drawFictitiousRows(Canvas canvas) {
        this.fillPaint.reset();
        this.textPaint.reset();
        this.fillPaint.setColor(-15527149);
        canvas.drawRect(0.0F, this.currentY, (float) this.viewWidth, this.currentY + this.rowHeight, this.fillPaint);
        float spaceWidth = (this.centerX - this.columnWidth) / 2.0F;
        this.textPaint.setColor(-1);
        this.textPaint.setFlags(1);
        this.textPaint.setTextAlign(Paint.Align.RIGHT);
        // Any entry equal to "0" shows "--". A null array, a short array or a null entry throws
        // inside the try and also shows "--".
        String[] volumes = this.stockItem.fictitious;

        // Entries 0 and 2 are prices, 1 and 3 are volumes
        for (int index = 0; index < 4; ++index) {
            try {
                // Only entries 0 and 2 are formatted by market type; the volume entries are drawn
                // as given.
                if (volumes[index].equals("0")) {
                    this.currentText = "--";
                } else if (index != 1 && index != 3) {
                    this.currentText = PriceFormatUtils.formatByMarket(this.stockItem.marketType, volumes[index]);
                } else {
                    this.currentText = volumes[index];
                }
            } catch (Exception e) {
                this.currentText = "--";
            }

            this.textPaint.setTextSize(this.textSize);
            if (index == 1) {
                this.textPaint.setColor(CommonInfo.stockIndex == 3 ? this.highlightColor : -256);
                PriceTextRenderer.drawItemText(this.context, this.stockItem, this.currentText, "SIMPLE_VOLUME", this.centerX - spaceWidth * 2 + this.padding * 2, this.currentY, this.centerX - spaceWidth - this.padding * 2 - this.endPadding, this.currentY + this.rowHeight, canvas, this.textSize, 5, this.textPaint);
            } else if (index == 0) {
                // The color comes from fictitiousBuy, parsed in setItemData, not from the text
                // shown.
                this.textPaint.setColor(this.getPriceTextColor(this.fictitiousBuy));
                if (this.useSimplePaint) {
                    PriceTextRenderer.drawPrice(canvas, this.currentText, this.stockItem, this.centerX - spaceWidth + this.padding * 2, this.currentY, spaceWidth - this.padding * 2 - this.endPadding, this.rowHeight, this.textSize, this.textPaint, 5);
                } else {
                    PriceTextRenderer.drawTextInRect(this.context, this.centerX - spaceWidth + this.padding * 2, this.currentY, this.centerX - this.padding * 2 - this.endPadding, this.currentY + this.rowHeight, canvas, this.textSize, this.textPaint, this.currentText, 5);
                }
            } else if (index == 2) {
                this.textPaint.setColor(this.getPriceTextColor(this.fictitiousSell));
                if (this.useSimplePaint) {
                    // drawPrice takes a width, so a span of spaceWidth minus the end inset is
                    // passed here instead of a right edge.
                    PriceTextRenderer.drawPrice(canvas, this.currentText, this.stockItem, this.centerX + this.padding * 2, this.currentY, spaceWidth - this.endPadding, this.rowHeight, this.textSize, this.textPaint, 5);
                } else {
                    PriceTextRenderer.drawTextInRect(this.context, this.centerX + this.padding * 2, this.currentY, this.centerX + spaceWidth - this.padding * 2 - this.endPadding, this.currentY + this.rowHeight, canvas, this.textSize, this.textPaint, this.currentText, 5);
                }
            } else if (index == 3) {
                this.textPaint.setColor(CommonInfo.stockIndex == 3 ? this.highlightColor : -256);
                PriceTextRenderer.drawItemText(this.context, this.stockItem, this.currentText, "SIMPLE_VOLUME", this.centerX + spaceWidth + this.padding * 2, this.currentY, this.centerX + spaceWidth * 2 - this.padding * 2, this.currentY + this.rowHeight, canvas, this.textSize, 5, this.textPaint);
            }
        }

    }

    /**
     * Classic fictitious section, three rows tall, advancing currentY by two. First a title row,
     * empty when properties is null or virtual is off. Then a buy/sell label row like
     * drawBuySellHeader's. Then the same four value cells as drawFictitiousRows, with volume text
     * fixed at -1.
     */
    private void drawNormalFictitiousRows(Canvas canvas) {
        this.textPaint.reset();
        this.textPaint.setFlags(1);
        this.fillPaint.reset();
        this.fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.fillPaint.setColor(-10070716);
        canvas.drawRect(0.0F, this.currentY, (float) this.viewWidth, this.currentY + this.rowHeight, this.fillPaint);
        if (this.properties != null && this.virtualEnabled) {
            this.currentText = this.properties.getProperty("BEST_FIVE_VIRTUAL", "");
        } else {
            this.currentText = "";
        }

        this.textPaint.setColor(-1);
        // The title is centred in the middle half of the width, from centerX / 2 to 1.5 * centerX.
        PriceTextRenderer.drawTextInRect(this.context, this.centerX - this.centerX / 2.0F, this.currentY, this.centerX / 2.0F + this.centerX, this.currentY + this.rowHeight, canvas, this.topTextSize, this.textPaint, this.currentText, 17);
        // currentY is moved down before the label row, and again before the values row, so
        // onDraw's next step starts from the values row.
        this.currentY += this.rowHeight;
        RectF buyRect = new RectF();
        buyRect.left = 0.0F;
        buyRect.top = this.currentY;
        buyRect.right = (float) (this.viewWidth / 2);
        buyRect.bottom = this.currentY + this.rowHeight;
        RectF sellRect = new RectF();
        sellRect.left = (float) (this.viewWidth / 2);
        sellRect.top = this.currentY;
        sellRect.right = (float) this.viewWidth;
        sellRect.bottom = this.currentY + this.rowHeight;
        this.fillPaint.setColor(-6750208);
        canvas.drawRect(buyRect, this.fillPaint);
        this.fillPaint.setColor(-16777063);
        canvas.drawRect(sellRect, this.fillPaint);
        this.textPaint.setColor(-1);
        this.currentText = this.properties.getProperty("CLASSIC_BEST_FIVE_BUY", "委  買");
        PriceTextRenderer.drawTextInRect(this.context, (float) (this.viewWidth / 6), this.currentY, (float) (this.viewWidth / 2 - this.viewWidth / 6), this.currentY + this.rowHeight, canvas, this.topTextSize, this.textPaint, this.currentText, 17);
        this.currentText = this.properties.getProperty("CLASSIC_BEST_FIVE_SELL", "委  賣");
        PriceTextRenderer.drawTextInRect(this.context, (float) (this.viewWidth / 2 + this.viewWidth / 6), this.currentY, (float) (this.viewWidth - this.viewWidth / 6), this.currentY + this.rowHeight, canvas, this.topTextSize, this.textPaint, this.currentText, 17);
        this.currentY += this.rowHeight;
        this.fillPaint.setColor(-15527149);
        canvas.drawRect(0.0F, this.currentY, (float) this.viewWidth, this.currentY + this.rowHeight, this.fillPaint);
        float spaceWidth = (this.centerX - this.columnWidth) / 2.0F;
        this.textPaint.setColor(-1);
        this.textPaint.setFlags(1);
        this.textPaint.setTextAlign(Paint.Align.RIGHT);
        // The value rules below match drawFictitiousRows: "0" or any failure shows "--", and only
        // entries 0 and 2 are formatted as prices.
        String[] volumes = this.stockItem.fictitious;

        for (int index = 0; index < 4; ++index) {
            try {
                if (volumes[index].equals("0")) {
                    this.currentText = "--";
                } else if (index != 1 && index != 3) {
                    this.currentText = PriceFormatUtils.formatByMarket(this.stockItem.marketType, volumes[index]);
                } else {
                    this.currentText = volumes[index];
                }
            } catch (Exception e) {
                this.currentText = "--";
            }

            this.textPaint.setTextSize(this.textSize);
            if (index == 1) {
                this.textPaint.setColor(-1);
                PriceTextRenderer.drawItemText(this.context, this.stockItem, this.currentText, "SIMPLE_VOLUME", this.centerX - spaceWidth * 2 + this.padding * 2, this.currentY, this.centerX - spaceWidth - this.padding * 2 - this.endPadding, this.currentY + this.rowHeight, canvas, this.textSize, 5, this.textPaint);
            } else if (index == 0) {
                this.textPaint.setColor(this.getPriceTextColor(this.fictitiousBuy));
                if (this.useSimplePaint) {
                    PriceTextRenderer.drawPrice(canvas, this.currentText, this.stockItem, this.centerX - spaceWidth + this.padding * 2, this.currentY, spaceWidth - this.padding * 2 - this.endPadding, this.rowHeight, this.textSize, this.textPaint, 5);
                } else {
                    PriceTextRenderer.drawTextInRect(this.context, this.centerX - spaceWidth + this.padding * 2, this.currentY, this.centerX - this.padding * 2 - this.endPadding, this.currentY + this.rowHeight, canvas, this.textSize, this.textPaint, this.currentText, 5);
                }
            } else if (index == 2) {
                this.textPaint.setColor(this.getPriceTextColor(this.fictitiousSell));
                if (this.useSimplePaint) {
                    PriceTextRenderer.drawPrice(canvas, this.currentText, this.stockItem, this.centerX + this.padding * 2, this.currentY, spaceWidth - this.endPadding, this.rowHeight, this.textSize, this.textPaint, 5);
                } else {
                    PriceTextRenderer.drawTextInRect(this.context, this.centerX + this.padding * 2, this.currentY, this.centerX + spaceWidth - this.padding * 2 - this.endPadding, this.currentY + this.rowHeight, canvas, this.textSize, this.textPaint, this.currentText, 5);
                }
            } else if (index == 3) {
                this.textPaint.setColor(-1);
                PriceTextRenderer.drawItemText(this.context, this.stockItem, this.currentText, "SIMPLE_VOLUME", this.centerX + spaceWidth + this.padding * 2, this.currentY, this.centerX + spaceWidth * 2 - this.padding * 2, this.currentY + this.rowHeight, canvas, this.textSize, 5, this.textPaint);
            }
        }

    }

    /**
     * Fill color for a price cell. Zero is tested before the limits, so when upLimitPrice or
     * downLimitPrice fell back to zero, an empty level still gets fill 0 rather than a limit fill.
     * Only a price equal to a limit gets a non-zero fill; null returns -1.
     */
    private int getPriceColor(BigDecimal price) {
        if (price == null) {
            return -1;
        } else if (price.compareTo(this.zeroValue) == 0) {
            return 0;
        } else if (price.compareTo(this.upLimitPrice) == 0) {
            return -7143424;
        } else {
            return price.compareTo(this.downLimitPrice) == 0 ? -16747264 : 0;
        }
    }

    /**
     * Text color for a price: null, zero and either limit price get -1. Any other price gets
     * PriceFormatUtils.getCompareColor against referencePrice, which is parsed from yClose and is
     * zero when that is missing.
     */
    private int getPriceTextColor(BigDecimal price) {
        if (price == null) {
            return -1;
        } else if (price.compareTo(this.zeroValue) == 0) {
            return -1;
        } else if (price.compareTo(this.upLimitPrice) == 0) {
            return -1;
        } else if (price.compareTo(this.downLimitPrice) == 0) {
            return -1;
        } else {
            return PriceFormatUtils.getCompareColor(this.referencePrice.doubleValue(), price.doubleValue());
        }
    }

    /**
     * Creates the paints, the gesture detector and the scroller once. It also loads the message
     * properties used for every label and reads the skin highlight color, replacing the field's
     * initial value. virtualTextSize starts at 20 dp until setVirtualTextSize changes it.
     */
    private void init(Context context) {
        this.context = context;
        this.highlightColor = SkinUtility.getSkinColor(ThemeColors.highlightColor);
        this.properties = AppConfigHelper.getMessages(context);
        this.stockItem = new STKItem();
        this.fillPaint = new Paint();
        this.textPaint = new Paint();
        this.gradientPaint = new Paint();
        this.textBounds = new Rect();
        this.rowBounds = new Rect();
        // The listener is an inner class, so it reads and writes this view's fields directly:
        // scrollOffset, rowHeight, topHeight and the price arrays.
        this.gestureDetector = new GestureDetector(context, new BestFiveView.BestFiveGestureListener());
        this.virtualTextSize = (float) DisplayUtil.dpToPx(context, 20);
        this.scroller = ScrollerCompat.create(context);
    }

    @Override
    public void computeScroll() {
        // Continue a running fling of the ten-level list
        if (this.scroller != null && this.scroller.computeScrollOffset()) {
            // invalidate schedules another draw, and that draw calls computeScroll again, so the
            // offset keeps following the scroller until the fling ends. The value is not clamped
            // here, so the fling's 50-pixel overscroll can push it slightly past the scroll range.
            this.scrollOffset = (float) this.scroller.getCurrY();
            this.invalidate();
        }

    }

    public int getStageMode() {
        return this.stageMode;
    }

    /**
     * Draw order: background, level rows with currentY at topHeight, header at currentY 0, volume
     * bar, totals, optional fictitious rows, then either the inside/outside rows or the divider
     * lines. All sizes come from the current view size on every call; only the gradient is kept
     * between draws.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Recomputed on every draw because the item can change between draws.
        this.useSimplePaint = AppConfigHelper.isMarketType10(this.context, this.stockItem);
        this.viewWidth = this.getWidth();
        this.viewHeight = this.getHeight();
        this.fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.gradientPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        if (CommonInfo.stockIndex != 0) {
            this.fillPaint.setColor(-14737633);
            this.gradientPaint.setColor(-14737633);
        } else {
            this.fillPaint.setColor(-16777216);
            this.gradientPaint.setColor(-16777216);
        }

        canvas.drawRect(0.0F, 0.0F, (float) this.viewWidth, (float) this.viewHeight, this.fillPaint);
        this.centerX = (float) (this.viewWidth / 2);
        // Every size below scales with width against a 320-unit baseline.
        this.scale = (float) this.viewWidth / 320.0F;
        if (CommonInfo.stockIndex == 3) {
            this.endPadding = this.scale * 15.0F;
        }

        // The gradient is built once from the scale at the first draw and kept for later draws.
        if (this.gradient == null) {
            this.gradient = new LinearGradient(0.0F, 0.0F, 0.0F, 5.0F * this.scale, new int[]{-14671840, -13816531, -14671840}, new float[]{0.0F, 0.5F, 1.0F}, Shader.TileMode.CLAMP);
        }

        if (CommonInfo.stockIndex != 0) {
            this.gradientPaint.setShader(this.gradient);
        }

        canvas.drawRect(0.0F, 0.0F, (float) this.viewWidth, 5.0F * this.scale, this.fillPaint);
        if (this.debugEnabled) {
            Log.i("BestFiveView", "Width:" + this.viewWidth);
            Log.i("BestFiveView", "Height:" + this.viewHeight);
            Log.i("BestFiveView", "Scale:" + String.valueOf(this.scale));
            Log.i("BestFiveView", "TextSize:" + this.textSize);
        }

        this.bsHeight = 2.0F * this.scale;
        this.padding = this.scale;
        // Row height depends on the layout (classic, new stock detail or order page)
        if (this.virtualEnabled) {
            // Compact layouts divide the height left after the header and bar among 7 rows: 5
            // levels, totals and the fictitious row. The order page with ten levels divides by 13
            // instead.
            if (CommonInfo.stockIndex != 0 || this.newStockDetail || this.isOrderPage) {
                if (this.isOrderPage) {
                    this.rowHeight = (float) this.viewHeight - this.bsHeight - this.topHeight;
                    if (this.showTenPrice) {
                        this.rowHeight /= 13.0F;
                    } else {
                        this.rowHeight /= 7.0F;
                    }
                } else {
                    this.rowHeight = ((float) this.viewHeight - this.bsHeight - this.topHeight) / 7.0F;
                }
            } else {
                // Classic row count: header (topHeight = rowHeight), 5 levels, totals, 3
                // fictitious rows and 2 inside/outside rows make 12. The tip line adds half a row,
                // and ten levels add 5, giving 17. Example: height 600 with five levels and no tip
                // gives rowHeight 50.
                if (this.itemCount == 5) {
                    if (this.showTradeTip) {
                        this.rowHeight = (float) this.viewHeight / 12.5F;
                    } else {
                        this.rowHeight = (float) this.viewHeight / 12.0F;
                    }
                } else if (this.showTradeTip) {
                    this.rowHeight = (float) this.viewHeight / 17.5F;
                } else {
                    this.rowHeight = (float) this.viewHeight / 17.0F;
                }

                this.topHeight = this.rowHeight;
            }
        } else if (CommonInfo.stockIndex == 0 && !this.newStockDetail && !this.isOrderPage) {
            // Without fictitious rows the classic layout drops those 3 rows, giving 9 for five
            // levels and 14 for ten, each plus a half when the tip shows.
            if (this.itemCount == 5) {
                if (this.showTradeTip) {
                    this.rowHeight = (float) this.viewHeight / 9.5F;
                } else {
                    this.rowHeight = (float) this.viewHeight / 9.0F;
                }
            } else if (this.showTradeTip) {
                this.rowHeight = (float) this.viewHeight / 14.5F;
            } else {
                this.rowHeight = (float) this.viewHeight / 14.0F;
            }

            this.topHeight = this.rowHeight;
        } else if (this.newStockDetail) {
            if (this.itemCount == 5) {
                this.rowHeight = ((float) this.viewHeight - this.bsHeight - this.topHeight) / 6.0F;
            } else if (this.showTradeTip) {
                this.rowHeight = ((float) this.viewHeight - this.bsHeight - this.topHeight) / 11.5F;
            } else {
                this.rowHeight = ((float) this.viewHeight - this.bsHeight - this.topHeight) / 11.0F;
            }
        } else if (this.isOrderPage) {
            this.rowHeight = (float) this.viewHeight - this.bsHeight - this.topHeight;
            if (this.showTenPrice) {
                this.rowHeight /= 11.0F;
            } else {
                this.rowHeight /= 6.0F;
            }
        } else {
            this.rowHeight = ((float) this.viewHeight - this.bsHeight - this.topHeight) / 6.0F;
        }

        if (this.debugEnabled) {
            Log.i("BestFiveView", "RowHeight:" + this.rowHeight);
            Log.i("BestFiveView", "BsHeight:" + this.bsHeight);
            Log.i("BestFiveView", "TopHeight:" + this.topHeight);
        }

        this.textPaint.setTextSize(this.textSize);
        // Measures "H" at the current textSize; its width sets columnWidth for every draw method
        // this pass.
        this.textPaint.getTextBounds("H", 0, 1, this.textBounds);
        this.columnWidth = (float) this.textBounds.width() + this.padding * 8.0F;
        // Levels start just under the header; the classic tip line pushes them down half a row.
        this.currentY = this.topHeight;
        if (CommonInfo.stockIndex == 0 && !this.isOrderPage) {
            if (this.showTradeTip) {
                this.currentY += this.rowHeight / 2.0F;
            }

            this.drawLevelsWithBars(canvas);
        } else {
            this.drawLevels(canvas);
        }

        // The headers are drawn after the levels at the top of the view, so they sit on top of any
        // row that scrolling moved into the header band.
        this.currentY = 0.0F;
        if (CommonInfo.stockIndex == 0 && !this.isOrderPage) {
            this.drawBuySellHeader(canvas);
        } else {
            this.drawTopBarCompact(canvas);
        }

        // Moves the cursor below the level rows. In the classic layout this is added to the half
        // row drawBuySellHeader may already have added for the tip.
        if (CommonInfo.stockIndex == 0 && !this.isOrderPage) {
            if (this.itemCount == 5) {
                this.currentY += this.rowHeight * 5.0F + this.topHeight;
            } else {
                this.currentY += this.rowHeight * 10.0F + this.topHeight;
            }

            this.drawVolumeBarDouble(canvas);
        } else {
            if (this.isOrderPage) {
                float sectionHeight;
                if (this.showTenPrice) {
                    sectionHeight = this.rowHeight * 10.0F;
                } else {
                    sectionHeight = this.rowHeight * 5.0F;
                }

                this.currentY += this.topHeight + sectionHeight;
            } else {
                this.currentY += this.topHeight + this.rowHeight * 5.0F;
            }

            this.drawVolumeBar(canvas);
        }

        this.currentY += this.bsHeight;
        this.drawTotalVolume(canvas);
        if (this.virtualEnabled) {
            // The fictitious section begins one row below the totals row.
            this.currentY += this.rowHeight;
            if (CommonInfo.stockIndex != 0 || this.newStockDetail || this.isOrderPage) {
                this.drawFictitiousRows(canvas);
            } else {
                this.drawNormalFictitiousRows(canvas);
            }
        }

        this.fillPaint.reset();
        this.fillPaint.setColor(-16777216);
        // In the classic layout the cursor is moved past the last row drawn so far, and the
        // inside/outside rows go there. Other layouts instead get a 1-pixel line under the header
        // and a vertical centre line through the level rows (10 rows on the ten-level order page,
        // otherwise 5).
        if (CommonInfo.stockIndex == 0 && !this.newStockDetail && !this.isOrderPage) {
            this.currentY += this.rowHeight;
            this.drawInsideOutside(canvas);
        } else {
            canvas.drawRect(0.0F, this.topHeight, (float) this.viewWidth, this.topHeight + 1.0F, this.fillPaint);
            this.fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            this.fillPaint.setStrokeWidth(2.0F * this.scale);
            float lineHeight;
            if (this.isOrderPage) {
                if (this.showTenPrice) {
                    lineHeight = this.rowHeight * 10.0F;
                } else {
                    lineHeight = this.rowHeight * 5.0F;
                }
            } else {
                lineHeight = this.rowHeight * 5.0F;
            }

            // The centre line starts at the top of the view and passes through the header as well
            // as the levels.
            canvas.drawLine(this.centerX, 0.0F, this.centerX, this.topHeight + lineHeight, this.fillPaint);
        }

    }

    /**
     * Every touch goes to the gesture detector. Its onDown returns true, so the view keeps
     * receiving the rest of the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return this.gestureDetector.onTouchEvent(event);
    }

    public void setIsOddLotView(boolean isOdd) {
        this.isOddLot = isOdd;
    }

    public void setIsOrderPage(boolean orderPage) {
        this.isOrderPage = orderPage;
    }

    /**
     * Copies the item's fields into this view's fields, choosing the odd-lot fields when isOddLot
     * is set. The string arrays are kept by reference, so later changes to them appear at the next
     * draw. The BigDecimal values stay as they were parsed in this call until it runs again.
     */
    public void setItemData(STKItem item) {
        if (item != null) {
            this.stockItem = item;
        }

        if (!this.newStockDetail) {
            // Unless newStockDetail is set, the ten-level choice comes from configuration for this
            // item's market and type, replacing any value from setShowTenPrice.
            this.showTenPrice = AppConfigHelper.shouldShowTenPrice(this.getContext(), this.stockItem.marketType, this.stockItem.type);
        }

        // itemCount follows showTenPrice, which sets how many rows onDraw draws and the tap
        // handler tests.
        this.itemCount = this.showTenPrice ? 10 : 5;
        if (this.isOddLot) {
            this.buyPrices = this.stockItem.oddIntraBuyPrice5;
        } else {
            this.buyPrices = this.stockItem.buyPrice5;
        }

        if (this.buyPrices == null) {
            this.buyPriceValues = null;
        } else {
            this.buyPriceValues = new BigDecimal[this.buyPrices.length];

            // Each entry is parsed on its own; a failure, including a null entry, becomes zero
            // without affecting the other entries.
            for (int index = 0; index < this.buyPrices.length; ++index) {
                try {
                    this.buyPriceValues[index] = new BigDecimal(this.buyPrices[index]);
                } catch (Exception e) {
                    this.buyPriceValues[index] = new BigDecimal("0");
                }
            }
        }

        if (this.isOddLot) {
            this.buyVolumes = this.stockItem.oddIntraBuyVolume5;
        } else {
            this.buyVolumes = this.stockItem.buyVolume5;
        }

        if (this.isOddLot) {
            this.sellPrices = this.stockItem.oddIntraSellPrice5;
        } else {
            this.sellPrices = this.stockItem.sellPrice5;
        }

        if (this.sellPrices == null) {
            this.sellPriceValues = null;
        } else {
            this.sellPriceValues = new BigDecimal[this.sellPrices.length];

            for (int index = 0; index < this.sellPrices.length; ++index) {
                try {
                    this.sellPriceValues[index] = new BigDecimal(this.sellPrices[index]);
                } catch (Exception e) {
                    this.sellPriceValues[index] = new BigDecimal("0");
                }
            }
        }

        if (this.isOddLot) {
            this.sellVolumes = this.stockItem.oddIntraSellVolume5;
        } else {
            this.sellVolumes = this.stockItem.sellVolume5;
        }

        // Every scalar below falls back to zero when its source string is null or not a number.
        try {
            this.referencePrice = new BigDecimal(this.stockItem.yClose);
        } catch (Exception e) {
            this.referencePrice = new BigDecimal("0");
        }

        try {
            if (this.isOddLot) {
                this.dealVolume = new BigDecimal(this.stockItem.oddIntraDeal);
            } else {
                this.dealVolume = new BigDecimal(this.stockItem.deal);
            }
        } catch (Exception e) {
            this.dealVolume = new BigDecimal("0");
        }

        try {
            this.upLimitPrice = new BigDecimal(this.stockItem.upPrice);
        } catch (Exception e) {
            this.upLimitPrice = new BigDecimal("0");
        }

        try {
            this.downLimitPrice = new BigDecimal(this.stockItem.downPrice);
        } catch (Exception e) {
            this.downLimitPrice = new BigDecimal("0");
        }

        try {
            if (this.isOddLot) {
                this.highPrice = new BigDecimal(this.stockItem.oddIntraHi);
            } else {
                this.highPrice = new BigDecimal(this.stockItem.hi);
            }
        } catch (Exception e) {
            this.highPrice = new BigDecimal("0");
        }

        try {
            if (this.isOddLot) {
                this.lowPrice = new BigDecimal(this.stockItem.oddIntraLow);
            } else {
                this.lowPrice = new BigDecimal(this.stockItem.low);
            }
        } catch (Exception e) {
            this.lowPrice = new BigDecimal("0");
        }

        try {
            if (this.isOddLot) {
                this.buyVolumeTotal = new BigDecimal(this.stockItem.oddIntraBuyVolumeTotal);
            } else {
                this.buyVolumeTotal = new BigDecimal(this.stockItem.buyVolumeTotal);
            }
        } catch (Exception e) {
            this.buyVolumeTotal = new BigDecimal("0");
        }

        try {
            if (this.isOddLot) {
                this.sellVolumeTotal = new BigDecimal(this.stockItem.oddIntraSellVolumeTotal);
            } else {
                this.sellVolumeTotal = new BigDecimal(this.stockItem.sellVolumeTotal);
            }
        } catch (Exception e) {
            this.sellVolumeTotal = new BigDecimal("0");
        }

        // When both totals are zero or missing, totalVolume is zero and the volume bar takes its
        // neutral branch.
        this.totalVolume = this.buyVolumeTotal.add(this.sellVolumeTotal);

        // A null or short fictitious array makes the exception path set zero here, and the same
        // array then shows "--" in the draw methods.
        try {
            this.fictitiousBuy = new BigDecimal(this.stockItem.fictitious[0]);
        } catch (Exception e) {
            this.fictitiousBuy = new BigDecimal("0");
        }

        try {
            this.fictitiousSell = new BigDecimal(this.stockItem.fictitious[2]);
        } catch (Exception e) {
            this.fictitiousSell = new BigDecimal("0");
        }

    }

    public void setNewStockDetail(boolean enabled) {
        this.newStockDetail = enabled;
    }

    public void setOnBuySellClick(OnBuySellClickListener listener) {
        this.buySellClickListener = listener;
    }

    public void setOnDoubleClick(OnDoubleClickListener listener) {
        this.doubleClickListener = listener;
    }

    /**
     * Keeps itemCount in step with the flag; setItemData can overwrite both unless newStockDetail
     * is set.
     */
    public void setShowTenPrice(boolean show) {
        this.showTenPrice = show;
        this.itemCount = show ? 10 : 5;
    }

    public void setShowTradeTip(boolean showTradeTip) {
        this.showTradeTip = showTradeTip;
    }

    public void setStageMode(int mode) {
        this.stageMode = mode;
    }

    /**
     * On the order page the argument is ignored and 18 dp is used, so setIsOrderPage must be
     * called first.
     */
    public void setTextSize(float size) {
        if (this.isOrderPage) {
            this.textSize = (float) DisplayUtil.dpToPx(this.context, 18);
        } else {
            this.textSize = size;
        }

    }

    /**
     * On the order page the header is two thirds of the given height; for example, 90 becomes 60.
     */
    public void setTopHeight(float height) {
        if (this.isOrderPage) {
            this.topHeight = height / 3.0F * 2.0F;
        } else {
            this.topHeight = height;
        }

    }

    public void setTopTextSize(float size) {
        this.topTextSize = size;
    }

    public void setVirtual(boolean enabled) {
        this.virtualEnabled = enabled;
    }

    public void setVirtualTextSize(float size) {
        this.virtualTextSize = size;
    }

    /**
     * Receives the stock item, the level index and the raw price string at that index. The price
     * is null when the array is missing or too short.
     */
    public interface OnBuySellClickListener {
        void onBuyClick(STKItem item, int index, String price);

        void onSellClick(STKItem item, int index, String price);
    }

    /**
     * Fired on every double tap while a listener is set.
     */
    public interface OnDoubleClickListener {
        void onDoubleClick();
    }

    /**
     * Turns gestures into scroll and fling of the ten-level list, double-tap callbacks and
     * buy/sell tap callbacks.
     */
    private class BestFiveGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Set on each touch-down and read by onScroll and onFling, so only drags that start over
         * the level band scroll the list.
         */
        private boolean inPriceRange = false;
        /**
         * Y of the last touch seen: set in onDown and updated in onScroll, so each scroll step
         * moves by the finger's travel since the previous event.
         */
        private float lastY;

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            // The double tap is always consumed by returning true, even when no listener is set.
            if (BestFiveView.this.doubleClickListener != null) {
                BestFiveView.this.doubleClickListener.onDoubleClick();
            }

            return true;
        }

        @Override
        public boolean onDown(MotionEvent event) {
            // A running fling is stopped. Returning true lets the detector track this gesture.
            if (!BestFiveView.this.scroller.isFinished()) {
                BestFiveView.this.scroller.abortAnimation();
            }

            this.lastY = event.getY();
            // The scroll band is the first five row slots under the header. It ignores
            // showTradeTip and scrollOffset; a drag that starts anywhere else never scrolls.
            if (this.lastY > BestFiveView.this.topHeight && this.lastY < BestFiveView.this.topHeight + BestFiveView.this.rowHeight * 5.0F) {
                this.inPriceRange = true;
            } else {
                this.inPriceRange = false;
            }

            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Flings along Y only: the scroller starts at the current offset with velocityY
            // truncated to int and scaled by 2/3, bounded between -5 * rowHeight and 0, with 50
            // pixels of overscroll. Example: velocityY 1500.9 becomes 1500 * 2 / 3 = 1000.
            if (this.inPriceRange && BestFiveView.this.showTenPrice) {
                BestFiveView.this.scroller.fling(0, (int) BestFiveView.this.scrollOffset, (int) velocityX, (int) velocityY * 2 / 3, 0, 0, (int) (-BestFiveView.this.rowHeight * 5.0F), 0, 0, 50);
                BestFiveView.this.invalidate();
                return true;
            } else {
                return super.onFling(e1, e2, velocityX, velocityY);
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (this.inPriceRange && BestFiveView.this.showTenPrice) {
                // The step is the Y difference since lastY rather than distanceY, and the result
                // is clamped to the scroll range. Example: with rowHeight 30, offsets stay between
                // -150 and 0.
                BestFiveView.this.scrollOffset = BestFiveView.this.scrollOffset + (e2.getY() - this.lastY);
                if (BestFiveView.this.scrollOffset > 0.0F) {
                    BestFiveView.this.scrollOffset = 0.0F;
                } else if (BestFiveView.this.scrollOffset < -BestFiveView.this.rowHeight * 5.0F) {
                    BestFiveView.this.scrollOffset = -BestFiveView.this.rowHeight * 5.0F;
                }

                this.lastY = e2.getY();
                BestFiveView.this.invalidate();
                return true;
            } else {
                // A drag that does not scroll the list is still consumed by returning true.
                return true;
            }
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            if (BestFiveView.this.buySellClickListener != null) {
                int index;
                // When CommonInfo.stockIndex is 3, fixed row slots under the header are used,
                // ignoring scrollOffset and showTradeTip. The first slot maps to level 0 and the
                // loop maps the next four slots to levels 1 to 4. A tap in the left half reports
                // buy and one in the right half reports sell.
                if (CommonInfo.stockIndex == 3) {
                    float currentX = event.getX(0);
                    float currentY = event.getY(0);
                    if (currentX >= 0.0F && currentX <= (float) BestFiveView.this.viewWidth && currentY >= BestFiveView.this.topHeight && currentY < BestFiveView.this.topHeight + BestFiveView.this.rowHeight) {
                        if (currentX < (float) (BestFiveView.this.viewWidth / 2)) {
                            try {
                                // A missing array or index throws here, and the listener then gets
                                // the level index with a null price.
                                BestFiveView.this.buySellClickListener.onBuyClick(BestFiveView.this.stockItem, 0, BestFiveView.this.buyPrices[0]);
                            } catch (Exception e) {
                                BestFiveView.this.buySellClickListener.onBuyClick(BestFiveView.this.stockItem, 0, null);
                            }
                        } else {
                            try {
                                BestFiveView.this.buySellClickListener.onSellClick(BestFiveView.this.stockItem, 0, BestFiveView.this.sellPrices[0]);
                            } catch (Exception e) {
                                BestFiveView.this.buySellClickListener.onSellClick(BestFiveView.this.stockItem, 0, null);
                            }
                        }
                    } else {
                        // Each of the four slots is tested separately; a tap below the fifth slot
                        // reports nothing.
                        for (index = 0; index < 4; ++index) {
                            if (currentX >= 0.0F && currentX <= (float) BestFiveView.this.viewWidth && currentY >= BestFiveView.this.topHeight + BestFiveView.this.rowHeight * (float) (index + 1) && currentY < BestFiveView.this.topHeight + BestFiveView.this.rowHeight * (float) (index + 2)) {
                                if (currentX < (float) (BestFiveView.this.viewWidth / 2)) {
                                    try {
                                        BestFiveView.this.buySellClickListener.onBuyClick(BestFiveView.this.stockItem, index + 1, BestFiveView.this.buyPrices[index + 1]);
                                    } catch (Exception e) {
                                        BestFiveView.this.buySellClickListener.onBuyClick(BestFiveView.this.stockItem, index + 1, null);
                                    }
                                } else {
                                    try {
                                        BestFiveView.this.buySellClickListener.onSellClick(BestFiveView.this.stockItem, index + 1, BestFiveView.this.sellPrices[index + 1]);
                                    } catch (Exception e) {
                                        BestFiveView.this.buySellClickListener.onSellClick(BestFiveView.this.stockItem, index + 1, null);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Row bounds relative to the top of the list, shifted by the scroll offset
                    float[] startY = new float[BestFiveView.this.itemCount];
                    float[] endY = new float[BestFiveView.this.itemCount];
                    startY[0] = BestFiveView.this.scrollOffset;
                    endY[0] = startY[0] + BestFiveView.this.rowHeight;

                    for (index = 1; index < BestFiveView.this.itemCount; ++index) {
                        startY[index] = endY[index - 1];
                        endY[index] = startY[index] + BestFiveView.this.rowHeight;
                    }

                    float currentX = event.getX(0);
                    float currentY = event.getY(0);
                    // The tap must fall in a band ten rows tall below the header and any tip line,
                    // whatever itemCount is. The Y is then made relative to that band and matched
                    // against startY/endY. Example: topHeight 40, rowHeight 30, scrollOffset -60
                    // and no tip; a tap at y 100 becomes 60, which lies in row 4 (60 to 90), so
                    // level 4 is reported.
                    if (currentX >= 0.0F && currentX <= (float) BestFiveView.this.viewWidth && currentY >= BestFiveView.this.topHeight + (BestFiveView.this.showTradeTip ? BestFiveView.this.rowHeight / 2.0F : 0.0F) && currentY < BestFiveView.this.topHeight + BestFiveView.this.rowHeight * 10.0F + (BestFiveView.this.showTradeTip ? BestFiveView.this.rowHeight / 2.0F : 0.0F)) {
                        int selectIndex = -1;
                        currentY = currentY - BestFiveView.this.topHeight - (BestFiveView.this.showTradeTip ? BestFiveView.this.rowHeight / 2.0F : 0.0F);

                        for (int itemIndex = 0; itemIndex < BestFiveView.this.itemCount; ++itemIndex) {
                            if (currentY >= startY[itemIndex] && currentY < endY[itemIndex]) {
                                selectIndex = itemIndex;
                                break;
                            }
                        }

                        // selectIndex stays -1 when no row matched, for example below the last of
                        // five rows, and then no callback fires.
                        if (selectIndex >= 0) {
                            if (currentX < (float) (BestFiveView.this.viewWidth / 2)) {
                                try {
                                    BestFiveView.this.buySellClickListener.onBuyClick(BestFiveView.this.stockItem, selectIndex, BestFiveView.this.buyPrices[selectIndex]);
                                } catch (Exception e) {
                                    // If the lookup throws, the listener gets the tapped index and
                                    // a null price.
                                    BestFiveView.this.buySellClickListener.onBuyClick(BestFiveView.this.stockItem, selectIndex, null);
                                }
                            } else {
                                try {
                                    BestFiveView.this.buySellClickListener.onSellClick(BestFiveView.this.stockItem, selectIndex, BestFiveView.this.sellPrices[selectIndex]);
                                } catch (Exception e) {
                                    BestFiveView.this.buySellClickListener.onSellClick(BestFiveView.this.stockItem, selectIndex, null);
                                }
                            }
                        }
                    }
                }

                // Single taps are always consumed, with or without a listener.
                return true;
            } else {
                return true;
            }
        }

    }
}
