/*
 * Draws an intraday chart inside a custom Android View. The chart has a price line split and
 * tinted at the reference price, gradient fills, optional volume or spread bars, a price scale,
 * hour grid lines, high and low markers, and a crosshair info box. setItem parses the stock's
 * prices into BigDecimals at one shared scale, and setNCData and setNCData2 store the main and
 * compare series while widening the extremes they track. setItem, setNCData and
 * setIsShowOddViewMainDeal can clear isOddEnabled, so the next onDraw reruns updatePriceRange and
 * copies its result into the drawing fields. onDraw then calls the drawing steps in a fixed order,
 * because later steps read positions and scales that earlier steps leave in shared fields such as
 * bounds, pixelsPerMinute, the marker positions and selectedIndex. Touches go through onTouchEvent
 * and a GestureDetector, which toggle crosshairVisible, move crossX and call invalidate.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.MotionEventCompat;

import com.drateto.variable.object.NCData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.StockTypes;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.PriceFormatUtils;
import com.drateto.variable.utility.SkinUtility;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.dialog.PriceTextRenderer;
import app.ui.colors.ThemeColors;
import layout.TextMetrics;
import render.ArrowDrawer;
import touch.TouchPoint;


/**
 * 即時走勢圖元件。
 */
public class DiagramNC extends View {

    /**
     * Receives a long press when the gesture does not toggle the crosshair, that is, when the view
     * is neither in normal mode nor in the full odd-lot view. It also receives a finger lift
     * inside the info box while the crosshair shows, when the view is not in normal mode.
     */
    public interface LongClickListener {
        void onLongClick(View view);
    }

    /**
     * Selects the odd-lot layout used while fillEnabled is set. ODD_FULL adds the bottom captions
     * and mirrors the left label column on the right. It greys out the line and labels when
     * hasLimitPrice or hideVolume is set, and lets a long press toggle the crosshair outside
     * normal mode. ODD_SMALL draws the high and low labels 2 dp smaller.
     */
    public enum OddViewType {
        ODD_FULL,
        ODD_SMALL
    }

    /**
     * Chooses how updatePriceRange frames the chart. PRICE_UP_DOWN on a tradable item frames it
     * between the down and up limits when a non-zero up limit is known. Every other case centres
     * the range on the previous close, or on the average when the close is missing. A single tap
     * in normal mode, outside the info box, flips between the two.
     */
    public enum PriceType {
        PRICE_HIGH_LOW,
        PRICE_UP_DOWN
    }

    /**
     * Told of crosshair changes. The argument is cursorHidden, so true means the crosshair has
     * just been hidden and false that it has just appeared.
     */
    public interface DiagramToggleListener {
        void onStateChanged(boolean isOpen);
    }

    /**
     * Called on a confirmed single tap, including taps on an empty chart and the tap that closes
     * the info box.
     */
    public interface DiagramRefreshListener {
        void onSingleClick();
    }

    /** 四個角落的座標：左上、右上、右下、左下。 */
    class Bounds {
        /**
         * left/top is the top-left corner, right/topRightY the top-right,
         * bottomRightX/bottomRightY the bottom-right, and bottomLeftX/bottom the bottom-left.
         * Every box the view fills in (bounds, volumeBox, currentBounds and its copy touchBounds)
         * is axis-aligned. So topRightY equals top, bottomLeftX equals left, bottomRightX equals
         * right and bottomRightY equals bottom. The gesture hit tests read only bottomLeftX, the
         * bottom-right corner and topRightY.
         */
        public float left;
        public float top;
        public float right;
        public float topRightY;
        public float bottomRightX;
        public float bottomRightY;
        public float bottomLeftX;
        public float bottom;
    }

    /**
     * VOLUME_IN draws volume bars in the lower 40% of the price frame. VOLUME_OUT gives them
     * volumeBox, a separate panel below the price frame with its own scale, which drawDiagram lays
     * out only when the data has isSecond set.
     */
    public enum VolumeType {
        VOLUME_IN,
        VOLUME_OUT
    }

    /**
     * Turns on the layout and vertex logs of updatePriceRange, drawPriceVertex, drawVolume and
     * drawPriceLine; debugEnabled controls the logs of the other methods.
     */
    public static boolean DEBUG;
    private Path path;
    private LinearGradient priceGradient;
    private Bounds bounds;
    private LinearGradient downGradient;
    /**
     * 0 means the range is treated as balanced around the centre, and drawDiagram2 draws the
     * five-row scale. 1 means the distance to the up limit is larger and 2 the distance to the
     * down limit. In those cases drawScale places the base line proportionally and divides only
     * the wider side into rows.
     */
    private int gridMode;
    private Bounds volumeBox;
    private BigDecimal minCrossPrice;
    /**
     * Top and bottom y of the whole price frame. The inner bounds may sit a tenth of the frame
     * height inside them, and every plotted price y is clamped into this span.
     */
    private float lineTop;
    private float lineBottom;
    /**
     * Returned by isVolumeVisible. When false, the scale labels, volume bars and query box are
     * left out, and the label column shrinks to the width of one digit.
     */
    private boolean isDrawable;
    /**
     * Set by setShowRange. When true, the percentage labels move into a column at the right of the
     * chart, and drawDiagram reserves percentWidth for it in bounds.right.
     */
    private boolean isShowAverage;
    /**
     * Previous close parsed in setItem. It is null when it cannot be formatted or parsed, and
     * updatePriceRange then falls back to avgPrice.
     */
    private BigDecimal yClosePrice;
    private String codeText;
    private BigDecimal highPrice;
    private String dateText;
    private BigDecimal lowPrice;
    private String volumeText;
    private BigDecimal highLimit;
    private double centerValue;
    private BigDecimal lowLimit;
    private double maxValue;
    private BigDecimal upLimitPrice;
    private double minValue;
    private BigDecimal downLimitPrice;
    /**
     * Acts as the "range is up to date" flag. onDraw reruns updatePriceRange and copies the result
     * only while this is false or isAutoScale is set. setItem, setNCData and
     * setIsShowOddViewMainDeal clear it to force that.
     */
    private boolean isOddEnabled;
    /**
     * Used as the centre, with 0 to avgPrice × priceTick as the range, when yClosePrice is null or
     * no high, low or limit is available.
     */
    private BigDecimal avgPrice;

    /**
     * Set by setIsDrawClassical. In this mode the line takes a single colour, gradient fills are
     * skipped, and VOLUME_OUT bars switch colour.
     */
    private boolean monochrome = false;
    private BigDecimal referencePrice;
    /**
     * Current item from setItem. Its marketType is passed to every price and amount format call.
     */
    private STKItem stockItem;
    /**
     * Range output of updatePriceRange (top, bottom and centre price). onDraw copies them into
     * currentPrice, highPrice2, lowPrice2, basePrice2, indicatorOnGraph and their double forms for
     * drawing.
     */
    private BigDecimal maxPrice;
    private boolean useCustomText;
    private BigDecimal minPrice;
    private DiagramRefreshListener refreshListener;
    private BigDecimal centerPrice;
    private DiagramUpdateListener doubleClickListener;
    private BigDecimal upperPrice;
    private DiagramToggleListener stateListener;
    private BigDecimal lowerBound;
    private LongClickListener longClickListener;
    private BigDecimal priceDifference;
    /**
     * Index into data of the vertex nearest crossX, chosen by drawPriceVertex, or -1 when none was
     * found. drawPriceLine sets it to -1 when a compare vertex takes over, and drawQueryPriceLine
     * treats a negative value as a blank main selection.
     */
    private int selectedIndex;
    /**
     * x and y of the high vertex recorded by drawPriceVertex, reset to -1 at each onDraw.
     * drawPriceLabels shifts cursorX to the label's start as it aligns the label.
     */
    private float cursorX;
    private float cursorY;
    /**
     * x of the crosshair in view pixels. Touches set it, and onDraw and onDown clamp it into the
     * price frame.
     */
    private float crossX;
    private float crossY;
    private float previousPrice;
    private BigDecimal closePrice = BigDecimal.valueOf(2);
    private String priceValue;
    private BigDecimal comparePrice;
    private String volumeValue;
    /**
     * Measured width and height of the widest scale label. updatePriceRange and
     * drawGridAndTimeAxis fill them and then copy them into labelGap and labelHeight.
     */
    private int priceWidth;
    private NCData data;
    private int priceHeight;
    /**
     * Colour of the fallback hour labels drawn by drawGridAndTimeAxis when the data has no session
     * layout; set by setTimeTextColor.
     */
    private int timeTextColor = -1;
    /**
     * Second series from setNCData2. drawPriceLine draws it, and the info box reads it for the
     * compare price rows.
     */
    private NCData compareData;
    private int timeWidth;
    /**
     * Index into compareData of the compare vertex nearest crossX, set by drawPriceLine.
     * drawPriceVertex resets it to -1 each frame, so it is non-negative only when the compare
     * search found a point.
     */
    private int compareIndex;
    private int timeHeight;
    private PriceType priceType;
    private long lastUpdateTime;
    private VolumeType volumeType;
    private String timeText;
    private OddViewType oddViewType;
    private int bottomPadding;
    private GestureDetector gestureDetector;
    /**
     * View height, refreshed at the start of each onDraw. The time labels are drawn just above it,
     * and drawDiagram measures the frame up from it.
     */
    private int baselineY;
    /**
     * Horizontal scale in pixels per minute of trading time, recomputed each frame by drawTimeLine
     * or by drawGridAndTimeAxis. The bars and lines drawn after it depend on it. drawTimeLine
     * briefly uses it to sum break minutes or pixels before turning it into a scale.
     */
    private float pixelsPerMinute;
    private int topPadding;
    /**
     * True after setNCData with non-null data. onDraw draws the high and low markers only when it
     * is set.
     */
    private boolean hasData;
    private int leftPadding;
    private float touchX;
    private float touchY;
    private Paint linePaint;
    private Paint fillPaint;
    private int touchIndex;
    /** 文字繪製工具與樣式設定。 */
    private Paint textPaint;
    private int lastTouchIndex;
    private Paint areaPaint;
    private float touchDownX;
    private Rect textBounds;
    private boolean isTouching;
    /**
     * Out-parameter for PriceTextRenderer.layoutPrice. Each layout call overwrites totalWidth,
     * totalHeight and fractionWidth, so these must be read before the next call.
     */
    private TextMetrics textMetrics;
    private final int colorGray = -2565928;// 輕灰線
    private int colorYellow = Color.YELLOW;
    private int colorRed = Color.RED;
    private int colorGreen = Color.GREEN;
    private final int gridLineColor = -13355980;
    private final int axisColor = -16513787;
    private final String tag = "DiagramNC";
    /**
     * 2-pixel dash and 2-pixel gap, used for the breaks between trading sessions when sessionGap
     * is a fixed pixel width.
     */
    private final DashPathEffect dashEffect = new DashPathEffect(new float[]{2.0F, 2.0F}, 0.0F);
    private float textSize = 12;
    private float padding = 5;

    private BigDecimal zeroValue = BigDecimal.valueOf(0);
    private BigDecimal maxTick;
    /**
     * initDefaults sets this to 2. It multiplies the centre for the 0-to-twice fallback range and
     * divides the spread bounds for the half-way labels of the spread column.
     */
    private BigDecimal priceTick;
    /**
     * Fraction of the previous close added above and below when high, low and close coincide. With
     * 0.1, a close of 100 frames the chart from 90 to 110.
     */
    private BigDecimal bidPrice = BigDecimal.valueOf(0.1);
    /**
     * Turns a ratio into a percentage, e.g. 0.1000 × 100 = 10.00.
     */
    private BigDecimal percentScale = BigDecimal.valueOf(100);
    private int timeTextGap;
    /**
     * Smallest distance found so far between crossX and a vertex x in the nearest-vertex search;
     * -1 means no vertex has been checked yet. drawPriceVertex resets it, and drawPriceLine
     * continues the same search with it.
     */
    float invalidValue = -1;
    /**
     * Set by setIsOddView. It switches on the odd-lot layouts, the per-frame spread bounds from
     * updatePriceRange2 and the captioned info box, and lets touches work outside normal mode.
     */
    private boolean fillEnabled = false;

    private String emptyText = "";
    private float emptyTextSize = 16;
    private int maxPriceLines = 5;

    private float strokeWidth = 1;
    private boolean isLongPressed;
    private boolean showCrossLine;
    private boolean isDrawPriceLine;

    /**
     * Width of "+999.99%" at the text size. This is the space reserved for the percentage labels
     * in the right column and under the scale labels.
     */
    private float percentWidth = 0;
    /**
     * Info box rectangle from the last drawQueryPriceLine. onDown copies it to touchBounds, so
     * taps and lifts are tested against the box the user last saw.
     */
    private Bounds currentBounds = new Bounds();
    private Bounds touchBounds = new Bounds();

    private boolean isDrawGrid = true;
    private float dragStartX = 0;
    private float dragOffset;
    /**
     * Horizontal distance in pixels between downX and dragStartX above which a long press is
     * ignored while the crosshair shows.
     */
    private float dragDeltaY = 20;

    private boolean animating = false;

    /**
     * Set by setIsShowOddViewMainDeal. With fillEnabled it picks the info box layouts that show
     * compare rows, and in ODD_FULL onDraw then draws the compare line. With ODD_FULL and
     * hideVolume it also lets updatePriceRange take highLimit and lowLimit into the range.
     */
    private boolean hasLimitPrice = false;
    /**
     * Set by setShowSpread. In the odd-lot views it brings in the spread: drawVolume draws spread
     * bars, drawDiagram2 adds the spread column, and the info box shows a spread row.
     */
    private boolean hideVolume;
    /**
     * Mirror of !crosshairVisible, passed to stateListener on each change.
     */
    private boolean cursorHidden;
    private float lineX;
    private final int modeNone = 0;
    private final int modeSingle = 1;
    private final int modeDouble = 2;
    /**
     * Number of intermediate grid rows drawScale puts on the wider side. With the default of 1,
     * that side is split in two.
     */
    private int displayMode;
    private boolean touchEnabled;

    /**
     * Code-only constructor. Both constructors end in initDefaults, which builds the paints, so
     * nothing can be drawn before it has run.
     */
    public DiagramNC(Context context) {
        super(context);
        initDefaults();
    }

    /** The defaults both constructors start from; the paints last. */
    private void initDefaults() {
        // The colour fields get their defaults again here. drawPriceLabels rewrites colorYellow,
        // colorRed and colorGreen on each call according to the odd-lot mode.
        colorYellow = -256;
        colorRed = -65536;
        colorGreen = -16711936;
        textSize = 12.0F;
        padding = 5.0F;
        zeroValue = BigDecimal.valueOf(0L);
        // With priceTick at 2, the fallback range is 0 to twice the centre, and the spread
        // column's half-way labels are the spread bounds divided by 2.
        maxTick = BigDecimal.valueOf(1L);
        priceTick = BigDecimal.valueOf(2L);
        bidPrice = BigDecimal.valueOf(0.1);
        percentScale = BigDecimal.valueOf(100L);
        timeTextGap = 2;
        invalidValue = -1.0F;
        fillEnabled = false;
        emptyText = "";
        emptyTextSize = 16.0F;
        maxPriceLines = 5;
        strokeWidth = 1.0F;
        isLongPressed = false;
        showCrossLine = true;
        isDrawPriceLine = false;
        percentWidth = 0.0F;
        currentBounds = new Bounds();
        touchBounds = new Bounds();
        isDrawGrid = true;
        dragStartX = 0.0F;
        dragOffset = 0.0F;
        dragDeltaY = 20.0F;
        animating = false;
        hasLimitPrice = false;
        hideVolume = false;
        cursorHidden = false;
        lineX = 0.0F;
        // One intermediate row on the wider side of drawScale.
        displayMode = 1;
        touchEnabled = true;
        isDrawable = true;
        // initPaints reads the context's resources and builds the GestureDetector, so it runs
        // after super(context) and after the defaults above.
        initPaints();
    }

    /**
     * Derives maxPrice, minPrice and centerPrice from the parsed prices and flags, sets gridMode
     * and isCollapsed, and measures the label column into priceWidth, priceHeight, labelGap and
     * labelHeight. onDraw calls it inside a try block. If a needed price is null here and a call
     * throws, onDraw clears isOddEnabled and draws only the empty frame.
     */
    private void updatePriceRange() {
        // Start from zero so each measurement below can only widen or heighten the column.
        priceWidth = 0;
        priceHeight = 0;
        // At this point isCollapsed stands for "tradable". Below, it ends true only when the limit
        // prices frame the chart.
        isCollapsed = true;
        if (!StockTypes.isTradable(stockItem)) {
            isCollapsed = false;
        }
        // Limit framing applies only to PRICE_UP_DOWN on tradable items. Everything else takes the
        // outer else branch, which always leaves gridMode 0.
        if (priceType != PriceType.PRICE_HIGH_LOW && isCollapsed) {
            if (yClosePrice == null) {
                // Without a previous close, the chart runs from 0 to avgPrice × priceTick around
                // avgPrice, e.g. 0 to 100 around 50.
                maxPrice = avgPrice.multiply(priceTick);
                minPrice = zeroValue;
                centerPrice = avgPrice;
            } else {
                centerPrice = yClosePrice;
            }
            // A known, non-zero up limit frames the chart from the down limit to the up limit,
            // with the previous close as its centre.
            if (upLimitPrice != null && upLimitPrice.floatValue() != 0.0F) {
                isCollapsed = true;
                maxPrice = upLimitPrice;
                minPrice = downLimitPrice;
                // Each ratio is the distance from the centre to one limit divided by the centre,
                // to 2 decimals, rounded half up. Example: centre 100, up 110 and down 92 give
                // 0.10 and 0.08, so the up side is wider and gridMode becomes 1.
                BigDecimal upRatio = centerPrice.subtract(maxPrice).abs().divide(centerPrice, 2, RoundingMode.HALF_UP);
                BigDecimal downRatio = centerPrice.subtract(minPrice).abs().divide(centerPrice, 2, RoundingMode.HALF_UP);
                // Market type "04" and warrant items keep gridMode 0, so they get the evenly
                // spaced scale even when the limits are uneven.
                if (!stockItem.marketType.equals("04") && !StockTypes.isWarrantItem(getContext(), stockItem.type)) {
                    if (upRatio.compareTo(downRatio) > 0) {
                        gridMode = 1;
                    } else if (upRatio.compareTo(downRatio) < 0) {
                        gridMode = 2;
                    } else {
                        gridMode = 0;
                    }
                } else {
                    gridMode = 0;
                }

                // In an uneven frame the ratio texts, such as "+0.10" and "-0.08", are measured so
                // the column can also hold them.
                if (gridMode != 0) {
                    String upText = "+" + upRatio.toPlainString();
                    textPaint.getTextBounds(upText, 0, upText.length(), textBounds);
                    if (textBounds.width() > priceWidth) {
                        priceWidth = textBounds.width();
                    }
                    if (textBounds.height() > priceHeight) {
                        priceHeight = textBounds.height();
                    }

                    String downText = "-" + downRatio.toPlainString();
                    textPaint.getTextBounds(downText, 0, downText.length(), textBounds);
                    if (textBounds.width() > priceWidth) {
                        priceWidth = textBounds.width();
                    }
                    if (textBounds.height() > priceHeight) {
                        priceHeight = textBounds.height();
                    }
                }
            } else {
                // No usable up limit: the chart is framed around the previous close from the high
                // and the low, and the limits play no part.
                isCollapsed = false;
                if (DEBUG) {
                    Log.d("DiagramNC", "hi==" + highPrice + "==yClose==" + yClosePrice + "==low==" + lowPrice);
                }
                if (highPrice != null && lowPrice != null) {
                    maxPrice = highPrice.subtract(yClosePrice);
                    minPrice = yClosePrice.subtract(lowPrice);
                    // The larger distance is mirrored on the other side. Example: close 100, high
                    // 105 and low 97 give distances 5 and 3, so the frame is 95 to 105.
                    if (maxPrice.compareTo(minPrice) > 0) {
                        minPrice = yClosePrice.subtract(maxPrice);
                        maxPrice = highPrice;
                    } else if (maxPrice.compareTo(minPrice) < 0) {
                        maxPrice = yClosePrice.add(minPrice);
                        minPrice = lowPrice;
                    } else {
                        maxPrice = highPrice;
                        minPrice = lowPrice;
                    }
                } else {
                    // Without both a high and a low the frame collapses onto the previous close,
                    // so maxPrice and minPrice are equal.
                    minPrice = maxPrice = yClosePrice;
                }
            }
            // Raising the centre's scale to the bound's scale is exact, since it only appends
            // zeros, so all three values print with the same number of decimals.
            if (maxPrice.scale() > centerPrice.scale()) {
                centerPrice = centerPrice.setScale(maxPrice.scale());
            }
        } else {
            // High/low framing: centred on the previous close and made symmetric around it where
            // possible.
            isCollapsed = false;
            if (yClosePrice == null) {
                maxPrice = avgPrice.multiply(priceTick);
                minPrice = zeroValue;
                centerPrice = avgPrice;
            } else {
                if (highPrice != null && lowPrice != null) {
                    maxPrice = highPrice.subtract(yClosePrice);
                    minPrice = yClosePrice.subtract(lowPrice);
                    // With hasLimitPrice, ODD_FULL and hideVolume all set and both limits present,
                    // the distances to highLimit and lowLimit also count, so the frame covers
                    // them.
                    if (hasLimitPrice && oddViewType == OddViewType.ODD_FULL && hideVolume && highLimit != null && lowLimit != null) {
                        BigDecimal upLimitDiff = highLimit.subtract(yClosePrice);
                        BigDecimal downLimitDiff = yClosePrice.subtract(lowLimit);
                        maxPrice = maxPrice.max(upLimitDiff);
                        minPrice = minPrice.max(downLimitDiff);
                    }
                    // The larger distance is applied on both sides. Example: close 100, high 104
                    // and low 98 give distances 4 and 2, so the frame runs from 96 to 104.
                    if (maxPrice.compareTo(minPrice) > 0) {
                        minPrice = yClosePrice.subtract(maxPrice);
                        maxPrice = yClosePrice.add(maxPrice);
                    } else if (maxPrice.compareTo(minPrice) < 0) {
                        maxPrice = yClosePrice.add(minPrice);
                        minPrice = yClosePrice.subtract(minPrice);
                    } else {
                        // High, low and close are equal, so the frame opens by bidPrice × close on
                        // each side. Example: close 100.0 gives 110.00 and 90.00, which the step
                        // below cuts back to 110.0 and 90.0.
                        if (maxPrice.compareTo(zeroValue) == 0) {
                            maxPrice = highPrice.add(yClosePrice.multiply(bidPrice));
                        } else {
                            maxPrice = yClosePrice.add(maxPrice);
                        }
                        if (minPrice.compareTo(zeroValue) == 0) {
                            minPrice = lowPrice.subtract(yClosePrice.multiply(bidPrice));
                        } else {
                            minPrice = yClosePrice.subtract(minPrice);
                        }
                    }
                    centerPrice = yClosePrice;
                    // The bounds are cut to the close's scale with RoundingMode.DOWN, which drops
                    // extra digits toward zero. For example, 110.55 at scale 1 becomes 110.5.
                    maxPrice = maxPrice.setScale(centerPrice.scale(), RoundingMode.DOWN);
                    minPrice = minPrice.setScale(centerPrice.scale(), RoundingMode.DOWN);
                } else if (hasLimitPrice && oddViewType == OddViewType.ODD_FULL && hideVolume && highLimit != null && lowLimit != null) {
                    //以昨收計算
                    maxPrice = highLimit.subtract(yClosePrice);
                    // Same symmetric framing as above, with the limit prices in place of a missing
                    // high and low.
                    minPrice = yClosePrice.subtract(lowLimit);
                    if (maxPrice.compareTo(minPrice) > 0) {
                        minPrice = yClosePrice.subtract(maxPrice);
                        maxPrice = yClosePrice.add(maxPrice);
                    } else if (maxPrice.compareTo(minPrice) < 0) {
                        maxPrice = yClosePrice.add(minPrice);
                        minPrice = yClosePrice.subtract(minPrice);
                    } else {
                        if (maxPrice.compareTo(zeroValue) == 0) {
                            maxPrice = highPrice.add(yClosePrice.multiply(bidPrice));
                        } else {
                            maxPrice = yClosePrice.add(maxPrice);
                        }
                        if (minPrice.compareTo(zeroValue) == 0) {
                            minPrice = lowPrice.subtract(yClosePrice.multiply(bidPrice));
                        } else {
                            minPrice = yClosePrice.subtract(minPrice);
                        }
                    }
                    centerPrice = yClosePrice;
                    maxPrice = maxPrice.setScale(centerPrice.scale(), RoundingMode.DOWN);
                    minPrice = minPrice.setScale(centerPrice.scale(), RoundingMode.DOWN);
                } else {
                    // Neither a high/low pair nor limits: fall back to 0 to twice the average, or
                    // to 0 to twice the close, centred on that value.
                    if (avgPrice != null) {
                        maxPrice = avgPrice.multiply(priceTick);
                        minPrice = zeroValue;
                        centerPrice = avgPrice;
                    } else {
                        maxPrice = yClosePrice.multiply(priceTick);
                        minPrice = zeroValue;
                        centerPrice = yClosePrice;
                    }
                }
            }
            // Framing from this branch never uses the proportional scale, so onDraw draws it with
            // drawDiagram2.
            gridMode = 0;
        }
        centerValue = centerPrice.doubleValue();
        maxValue = maxPrice.doubleValue();
        minValue = minPrice.doubleValue();
        if (DEBUG) {
            Log.i("DiagramNC", "IsRealUpDown:" + isCollapsed);
            Log.i("DiagramNC", "MaxPrice:" + maxPrice + " = CenterPrice:" + centerPrice + " = MinPrice:" + minPrice);
        }

        // Custom text, chosen per frame by AppConfigHelper.isMarketType10, is measured with
        // PriceTextRenderer. Both bounds go through the shrinking loop below, and the column keeps
        // the larger width and the larger height of the two results.
        if (useCustomText) {
            float maxTextSize = this.textSize;
            PriceTextRenderer.layoutPrice(
                    PriceFormatUtils.formatByMarket(stockItem.marketType, maxPrice.toPlainString()),
                    stockItem,
                    maxTextSize,
                    textPaint,
                    textMetrics,
                    null
            );
            priceWidth = textMetrics.totalWidth;
            priceHeight = textMetrics.totalHeight;
            int maxLimitHeight = priceHeight * 3 / 4;
            // 逐步縮小字級，直到文字高度不超過原本的四分之三
            while (priceHeight > maxLimitHeight) {
                maxTextSize -= 1.0F;
                PriceTextRenderer.layoutPrice(
                        PriceFormatUtils.formatByMarket(stockItem.marketType, maxPrice.toPlainString()),
                        stockItem,
                        maxTextSize,
                        textPaint,
                        textMetrics,
                        null
                );
                priceWidth = textMetrics.totalWidth;
                priceHeight = textMetrics.totalHeight;
            }
            // Keep the upper label's size, because the measurements below reuse priceWidth and
            // priceHeight for the lower label.
            int width1 = priceWidth;
            int height1 = priceHeight;

            float minTextSize = this.textSize;
            PriceTextRenderer.layoutPrice(
                    PriceFormatUtils.formatByMarket(stockItem.marketType, minPrice.toPlainString()),
                    stockItem,
                    minTextSize,
                    textPaint,
                    textMetrics,
                    null
            );
            priceWidth = textMetrics.totalWidth;
            priceHeight = textMetrics.totalHeight;
            // The same shrinking loop runs for the lower bound's text.
            int minLimitHeight = priceHeight * 3 / 4;
            while (priceHeight > minLimitHeight) {
                minTextSize -= 1.0F;
                PriceTextRenderer.layoutPrice(
                        PriceFormatUtils.formatByMarket(stockItem.marketType, minPrice.toPlainString()),
                        stockItem,
                        minTextSize,
                        textPaint,
                        textMetrics,
                        null
                );
                priceWidth = textMetrics.totalWidth;
                priceHeight = textMetrics.totalHeight;
            }
            int width2 = priceWidth;
            int height2 = priceHeight;
            priceWidth = width1 > width2 ? width1 : width2;
            priceHeight = height1 > height2 ? height1 : height2;
        } else {
            String upperText = PriceFormatUtils.formatByMarket(stockItem.marketType, maxPrice.toPlainString());
            // With hasLimitPrice, an upper bound shorter than six characters is measured as
            // "000.00". For example, "9.5" reserves the width of "000.00", so the column does not
            // narrow for short prices.
            if (hasLimitPrice && upperText.length() < 6) {
                upperText = "000.00";
            }
            textPaint.getTextBounds(upperText, 0, upperText.length(), textBounds);
            if (textBounds.width() > priceWidth) {
                priceWidth = textBounds.width();
            }
            if (textBounds.height() > priceHeight) {
                priceHeight = textBounds.height();
            }
            String lowerText = PriceFormatUtils.formatByMarket(stockItem.marketType, minPrice.toPlainString());
            textPaint.getTextBounds(lowerText, 0, lowerText.length(), textBounds);
            if (textBounds.width() > priceWidth) {
                priceWidth = textBounds.width();
            }
            if (textBounds.height() > priceHeight) {
                priceHeight = textBounds.height();
            }
        }

        // In the separate volume panel the column must also hold the formatted peak volume, which
        // drawPriceAxis writes into it.
        if (volumeType == VolumeType.VOLUME_OUT) {

            String volumeText = PriceFormatUtils.formatAmount(getContext(),
                    stockItem.marketType, String.valueOf(data.maxVolume));
            textPaint.getTextBounds(volumeText, 0, volumeText.length(), textBounds);
            if (textBounds.width() > priceWidth) priceWidth = textBounds.width();
            if (textBounds.height() > priceHeight) priceHeight = textBounds.height();
        }
        // Back to the configured size before the fixed-text measurements.
        textPaint.setTextSize(textSize);
        textPaint.getTextBounds("00", 0, 2, textBounds);
        timeWidth = textBounds.width();
        // getIsShowTime returns true, so timeHeight is always the height of "00".
        if (true == getIsShowTime()) {                //設定掛保證要不要顯示時間軸字樣
            timeHeight = textBounds.height();
        } else {
            timeHeight = 0;
        }
        // percentWidth budgets the widest expected percentage label.
        textPaint.getTextBounds("+999.99%", 0, 8, textBounds);
        percentWidth = textBounds.width();
        // With labels hidden, the column shrinks to a single digit so the chart takes almost the
        // full width.
        if (!isVolumeVisible()) {
            textPaint.setTextSize(textSize);
            textPaint.getTextBounds("0", 0, 1, textBounds);
            priceWidth = textBounds.width();
            priceHeight = textBounds.height();
        }
        // the scale column the drawing lays out and fits its labels in (labelGap, labelHeight) is the one measured here
        labelGap = priceWidth;
        labelHeight = priceHeight;
        if (DEBUG) {
            Log.i("DiagramNC", "PriceWidth:" + priceWidth + " = PriceHeight:" + priceHeight);
            Log.i("DiagramNC", "TimeWidth:" + timeWidth + " = TimeHeight:" + timeHeight);
            Log.i("DiagramNC", "UpDownPriceDistance:" + percentWidth);
        }
    }

    /**
     * Draws the frame, the centre and quarter lines, the previous-close label and an hour axis,
     * without any price line. onDraw uses it as the whole frame when the item or data is missing
     * and when updatePriceRange throws. It measures its own label column, because updatePriceRange
     * may not have run.
     */
    private void drawGridAndTimeAxis(Canvas canvas) {

        // Without an item or a previous close, the column is sized to "00".
        if (stockItem == null || stockItem.yClose == null || stockItem.marketType == null) {
            textPaint.setTextSize(textSize);
            textPaint.getTextBounds("00", 0, 2, textBounds);
            priceWidth = textBounds.width();
            priceHeight = textBounds.height();
        } else if (!isVolumeVisible()) {
            textPaint.setTextSize(textSize);
            textPaint.getTextBounds("0", 0, 1, textBounds);
            priceWidth = textBounds.width();
            priceHeight = textBounds.height();
        } else if (useCustomText) {
            // Custom text measures the previous close with PriceTextRenderer at the configured
            // size.
            float textSize = this.textSize;
            PriceTextRenderer.layoutPrice(
                    PriceFormatUtils.formatByMarket(stockItem.marketType, stockItem.yClose),
                    stockItem,
                    textSize,
                    textPaint,
                    textMetrics,
                    null
            );
            priceWidth = textMetrics.totalWidth;
            priceHeight = textMetrics.totalHeight;
        } else {
            String priceText = PriceFormatUtils.formatByMarket(stockItem.marketType, stockItem.yClose);
            textPaint.getTextBounds(priceText, 0, priceText.length(), textBounds);
            priceWidth = textBounds.width();
            priceHeight = textBounds.height();
        }
        textPaint.getTextBounds("00", 0, 2, textBounds);
        timeWidth = textBounds.width();
        if (true == getIsShowTime()) {                //設定掛保證要不要顯示時間軸字樣
            timeHeight = textBounds.height();
        } else {
            timeHeight = 0;
        }
        // drawDiagram lays the chart out beside the scale column measured here
        labelGap = priceWidth;

        // drawDiagram must run after labelGap is set, because it positions the frame to the right
        // of the label column.
        drawDiagram(canvas);

        // The previous close is written in the left column, centred at mid-height, unless it is
        // "0" or "--".
        if (true == isVolumeVisible()) {
            if (stockItem != null && stockItem.yClose != null && stockItem.marketType != null
                    && !stockItem.yClose.equals("0") && !stockItem.yClose.equals("--")) {
                textPaint.setTextAlign(Paint.Align.RIGHT);
                textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                textPaint.setTextSize(textSize);
                textPaint.setColor(-1);
                float yCenter = (bounds.top + bounds.bottom) / 2.0F;
                if (useCustomText) {
                    String priceText = PriceFormatUtils.formatByMarket(stockItem.marketType, stockItem.yClose);
                    PriceTextRenderer.drawPrice(canvas, priceText, stockItem,
                            bounds.left - rightPadding - priceWidth,
                            yCenter - priceHeight / 2,
                            priceWidth,
                            priceHeight,
                            textSize,
                            textPaint,
                            5);
                } else {
                    PriceTextRenderer.drawTextInRect(getContext(), bounds.left - rightPadding - priceWidth,
                            yCenter - priceHeight / 2, bounds.left - rightPadding + 2.0F,
                            yCenter + priceHeight / 2, canvas, textSize, textPaint,
                            PriceFormatUtils.formatByMarket(stockItem.marketType, stockItem.yClose), 5);
                }
            }
            // The volume scale uses the volumeBox that drawDiagram has just placed.
            if (volumeType == VolumeType.VOLUME_OUT && data != null && data.hasVolumeData && true == isVolumeVisible()) {
                drawPriceAxis(canvas);
            }
            // quarterHeight is a quarter of the frame height. Grid lines go at 1/4 and 3/4 in the
            // current grid colour, and the centre line between them in its own colour.
            float quarterHeight = (bounds.bottom - bounds.top) / 2.0F / 2;
            canvas.drawLine(bounds.left, bounds.top + quarterHeight, bounds.right, bounds.top + quarterHeight, linePaint);
            linePaint.setColor(-12608831);
            canvas.drawLine(bounds.left, (bounds.top + bounds.bottom) / 2.0F, bounds.right, (bounds.top + bounds.bottom) / 2.0F, linePaint);
            linePaint.setColor(-13355980);
            float y = (bounds.top + bounds.bottom) / 2.0F;
            textPaint.setTextSize(textSize);
            canvas.drawLine(bounds.left, y + quarterHeight, bounds.right, y + quarterHeight, linePaint);
        } else {
            float yCenter = (bounds.top + bounds.bottom) / 2.0F;
            // The centre line takes the theme's centre-line colour.
            linePaint.setColor(SkinUtility.getSkinColor(ThemeColors.centerLineColor));
            canvas.drawLine(bounds.left, yCenter, bounds.right, yCenter, linePaint);
        }

        if (true == getIsShowTime()) {                //設定掛保證要不要顯示時間軸字樣
            // With session data (endTime non-zero), drawTimeLine lays out the real hours.
            // Otherwise a fixed axis from 09 to 13 is drawn.
            if (data != null && data.endTime != 0) {
                drawTimeLine(canvas);
            } else {
                textPaint.setColor(timeTextColor);
                textPaint.setTextAlign(Paint.Align.LEFT);
                if (volumeType == VolumeType.VOLUME_OUT && data != null && data.hasVolumeData && true == isVolumeVisible()) {
                    // The "09" label sits at the left edge, below the volume panel when that panel
                    // is in use and below the price frame otherwise.
                    canvas.drawText("09", bounds.bottomLeftX, volumeBox.bottom + timeHeight + timeTextGap, textPaint);
                } else {
                    canvas.drawText("09", bounds.bottomLeftX, lineBottom + timeHeight + timeTextGap, textPaint);
                }
                // The fallback axis assumes 270 minutes across the frame. Example: a frame 540
                // pixels wide gives 2 pixels per minute, so hour 10 falls 120 pixels from the
                // left.
                pixelsPerMinute = (bounds.bottomRightX - bounds.bottomLeftX) / 270.0F;
                textPaint.setTextAlign(Paint.Align.CENTER);
                textPaint.setColor(timeTextColor);
                int index = 0;
                Float nowTime = 0f;
                // Four ticks: hours 10, 11, 12 and 13, each 60 minutes further right, with a grid
                // line from the bottom edge to lineTop.
                for (int hour = 10; index < 4; hour++) {
                    nowTime = (float) hour;
                    float x = bounds.bottomLeftX + (hour - 9) * 60 * pixelsPerMinute;
                    if (volumeType == VolumeType.VOLUME_OUT && data != null && data.hasVolumeData && true == isVolumeVisible()) {
                        canvas.drawLine(x, volumeBox.bottom, x, lineTop, linePaint);
                        canvas.drawText(String.format("%02d", (int) nowTime.floatValue()), x, volumeBox.bottom + timeHeight + timeTextGap, textPaint);
                    } else {
                        canvas.drawLine(x, lineBottom, x, lineTop, linePaint);
                        canvas.drawText(String.format("%02d", (int) nowTime.floatValue()), x, lineBottom + timeHeight + timeTextGap, textPaint);
                    }

                    ++index;
                }
            }
        }
    }

    private int maxLength;
    public static boolean debugEnabled = false;
    /**
     * Space in pixels between the label column and the frame; 5 from initPaints.
     */
    private int rightPadding;
    /**
     * True when the limit prices frame the chart. The frame then has no tenth-height inset, the
     * top and bottom scale labels get red and green boxes, and drawPriceLabels uses its
     * limit-framing placement rules.
     */
    private boolean isCollapsed;
    /**
     * Spacing in pixels between the frame and the right-hand column, and between the price and
     * volume panels; 5 from initPaints.
     */
    private int gap;
    /**
     * Height reserved below the frame for the time labels, read from a dimension resource in
     * initPaints.
     */
    private int bottomMargin;
    /**
     * Right inset of the frame in pixels when neither the percentage column nor the odd-lot mirror
     * column applies.
     */
    private int bottomOffset;
    private int maxData;
    /**
     * View width, refreshed at each onDraw. The frame's right edge is measured back from it.
     */
    private int oddIndex;

    /**
     * Marker positions that drawPriceVertex records and drawPriceLabels reads. cursorX/cursorY and
     * chartTop are the high vertex and the y of its high price; bottomY/lowMarkY and centerLabelX
     * are the same for the low; priceText2 and volumeText are their label texts. onDraw resets all
     * of them to -1 or null before drawing.
     */
    private float centerLabelX;
    private float chartTop;
    private float bottomY;
    private float lowMarkY;
    private String priceText2;

    private boolean drawPriceLine;
    private boolean drawVolumeLine;
    /**
     * Width and height of the left label column, copied from priceWidth and priceHeight. Every
     * scale label is drawn in a box of this size.
     */
    private int labelGap;
    private int labelHeight;

    /**
     * Lays out bounds (the price frame) and, in the two-panel volume layout, volumeBox, and paints
     * their dark backgrounds and outlines. All scale, line and label drawing that follows takes
     * its positions from these boxes.
     */
    private void drawDiagram(Canvas canvas) {

        // All drawing steps share the paints, so each step resets them first.
        linePaint.reset();
        linePaint.setColor(0xff343434);
        linePaint.setStyle(Paint.Style.STROKE);

        if (debugEnabled)
            Log.i("DiagramNC", "VolumeType:" + this.volumeType + " = NeedDrawVolume:" + (null == this.data ? "false" : this.data.isSecond));

        // Two panels are used only for VOLUME_OUT data flagged isSecond with labels visible;
        // otherwise one frame fills the height.
        if (volumeType == VolumeType.VOLUME_OUT && null != this.data && this.data.isSecond && isVolumeVisible()) {

            // The free height is split two thirds for prices and one third for volume. Example:
            // height 600, gap 5, bottomMargin 40, bottomPadding 5 and padding 5 leave 540, which
            // gives 360 and 180.
            float heightPrice = ((baselineY - gap - bottomMargin - bottomPadding - padding * 2.0f) * 2.0f / 3);
            float heightVolume = ((baselineY - gap - bottomMargin - bottomPadding - padding * 2.0f) / 3);

            if (debugEnabled)
                Log.i("DiagramNC", "HeightPrice:" + heightPrice + " = HeightVolume:" + heightVolume);

            lineTop = padding;
            lineBottom = padding + heightPrice;
            bounds.left = labelGap + rightPadding + padding;
            // Outside limit framing, the price area is inset by a tenth of the frame height at top
            // and bottom, leaving room above and below the extremes for labels. Example: a frame
            // from 5 to 365 gives an inset of 36.
            bounds.top = padding + ((isCollapsed) ? 0 : (((lineBottom - lineTop) / 10)));

            // The right edge depends on the mode. The percentage column takes percentWidth, the
            // full odd-lot view mirrors the left column's width, and otherwise bottomOffset is
            // left free.
            if (isShowAverage) {
                bounds.right = oddIndex - bottomOffset - percentWidth;
            } else if (fillEnabled && oddViewType == OddViewType.ODD_FULL) {
                bounds.right = oddIndex - (labelGap + rightPadding + padding);
            } else {
                bounds.right = oddIndex - bottomOffset;
            }

            bounds.topRightY = padding + ((isCollapsed) ? 0 : (((lineBottom - lineTop) / 10)));
            bounds.bottomLeftX = labelGap + rightPadding + padding;
            bounds.bottom = (lineBottom - ((isCollapsed) ? 0 : (((lineBottom - lineTop) / 10))));
            bounds.bottomRightX = bounds.right;
            bounds.bottomRightY = bounds.bottom;

            if (debugEnabled) {
                Log.i("DiagramNC", "HeightPrice:" + heightPrice + " = HeightVolume:" + heightVolume);

                Log.i("DiagramNC", "PriceTopLeftX:" + bounds.left + " = PriceTopLeftY:" + bounds.top);
                Log.i("DiagramNC", "PriceTopRightX:" + bounds.right + " = PriceTopRightY:" + bounds.topRightY);
                Log.i("DiagramNC", "PriceBottomLeftX:" + bounds.bottomLeftX + " = PriceBottomLeftY:" + bounds.bottom);
                Log.i("DiagramNC", "PriceBottomRightX:" + bounds.bottomRightX + " = PriceBottomRightY:" + bounds.bottomRightY);
            }

            linePaint.setColor(0xff040505);
            linePaint.setStyle(Paint.Style.FILL);
            canvas.drawRect(bounds.bottomLeftX, lineTop, bounds.bottomRightX, lineBottom, linePaint);
            linePaint.setColor(0xff343434);
            linePaint.setStyle(Paint.Style.STROKE);
            path.reset();
            path.moveTo(bounds.left, lineTop);
            path.lineTo(bounds.right, lineTop);
            path.lineTo(bounds.bottomRightX, lineBottom);
            path.lineTo(bounds.bottomLeftX, lineBottom);
            path.close();
            canvas.drawPath(path, linePaint);


            volumeBox.left = bounds.bottomLeftX;
            // Adding the inset back puts the top of the volume panel at lineBottom + gap, whether
            // or not the frame is inset.
            volumeBox.top = bounds.bottom + gap + ((!isCollapsed) ? (((lineBottom - lineTop) / 10)) : 0);
            volumeBox.right = bounds.bottomRightX;
            volumeBox.topRightY = volumeBox.top;
            volumeBox.bottomLeftX = bounds.bottomLeftX;
            // The volume panel is heightVolume tall plus one more gap.
            volumeBox.bottom = volumeBox.top + gap + heightVolume;
            volumeBox.bottomRightX = bounds.bottomRightX;
            volumeBox.bottomRightY = volumeBox.bottom;

            linePaint.setColor(0xff040505);
            linePaint.setStyle(Paint.Style.FILL);
            canvas.drawRect(volumeBox.bottomLeftX, volumeBox.top, volumeBox.bottomRightX, volumeBox.bottomRightY, linePaint);
            linePaint.setColor(0xff343434);
            linePaint.setStyle(Paint.Style.STROKE);
            path.reset();
            path.moveTo(volumeBox.left, volumeBox.top);
            path.lineTo(volumeBox.right, volumeBox.topRightY);
            path.lineTo(volumeBox.bottomRightX, volumeBox.bottomRightY);
            path.lineTo(volumeBox.bottomLeftX, volumeBox.bottom);
            path.close();
            canvas.drawPath(path, linePaint);

            if (debugEnabled) {
                Log.i("DiagramNC", "VolumeTopLeftX:" + volumeBox.left + " = VolumeTopLeftY:" + volumeBox.top);
                Log.i("DiagramNC", "VolumeTopRightX:" + volumeBox.right + " = VolumeTopRightY:" + volumeBox.topRightY);
                Log.i("DiagramNC", "VolumeBottomLeftX:" + volumeBox.bottomLeftX + " = VolumeBottomLeftY:" + volumeBox.bottom);
                Log.i("DiagramNC", "VolumeBottomRightX:" + volumeBox.bottomRightX + " = VolumeBottomLeftY:" + volumeBox.bottomRightY);
            }

        } else {

            // Single panel: the frame runs from padding down to the time band above bottomMargin.
            lineTop = padding;
            lineBottom = baselineY - bottomMargin - padding;
            bounds.left = labelGap + rightPadding + padding;

            if (isCollapsed) {
                bounds.top = padding;
            } else {
                // Inset by a tenth of the frame height, as in the two-panel case.
                bounds.top = padding + (lineBottom - padding) / 10;
            }

            if (isShowAverage) {
                bounds.right = oddIndex - bottomOffset - percentWidth;
            } else if (fillEnabled && oddViewType == OddViewType.ODD_FULL) {
                bounds.right = oddIndex - (labelGap + rightPadding + padding);
            } else {
                bounds.right = oddIndex - bottomOffset;
            }

            bounds.topRightY = bounds.top;
            bounds.bottomLeftX = labelGap + rightPadding + padding;

            if (isCollapsed) {
                bounds.bottom = lineBottom;
            } else {
                bounds.bottom = lineBottom - (lineBottom - padding) / 10;
            }

            bounds.bottomRightX = bounds.right;
            bounds.bottomRightY = bounds.bottom;


            // With labels hidden, the price area first gets the theme's background colour.
            if (!isVolumeVisible()) {
                linePaint.setColor(SkinUtility.getSkinColor(ThemeColors.priceAreaBackground));
                linePaint.setStyle(Paint.Style.FILL);
                canvas.drawRect(bounds.left, bounds.top, bounds.bottomRightX, bounds.bottomRightY, linePaint);
            }

            if (debugEnabled) {
                Log.i("DiagramNC", "PriceTopWidth:" + labelGap);
                Log.i("DiagramNC", "PriceTopLeftX:" + bounds.left + " = PriceTopLeftY:" + bounds.top);
                Log.i("DiagramNC", "PriceTopRightX:" + bounds.right + " = PriceTopRightY:" + bounds.topRightY);
                Log.i("DiagramNC", "PriceBottomLeftX:" + bounds.bottomLeftX + " = PriceBottomLeftY:" + bounds.bottom);
                Log.i("DiagramNC", "PriceBottomRightX:" + bounds.bottomRightX + " = PriceBottomLeftY:" + bounds.bottomRightY);
            }

            linePaint.setColor(0xff040505);
            linePaint.setStyle(Paint.Style.FILL);
            canvas.drawRect(bounds.bottomLeftX, lineTop, bounds.bottomRightX, lineBottom, linePaint);
            linePaint.setColor(0xff343434);
            linePaint.setStyle(Paint.Style.STROKE);
            path.reset();
            path.moveTo(bounds.left, lineTop);
            path.lineTo(bounds.right, lineTop);
            path.lineTo(bounds.bottomRightX, lineBottom);
            path.lineTo(bounds.bottomLeftX, lineBottom);
            path.close();
            canvas.drawPath(path, linePaint);

        }


        // draw partitionLine
        if (null != this.data && !isCollapsed) {
            // These two lines mark the inset edges, where the range's top and bottom prices are
            // plotted.
            canvas.drawLine(bounds.left, bounds.top, bounds.right, bounds.topRightY, linePaint);
        }

        if (null != this.data && !isCollapsed) {
            canvas.drawLine(bounds.bottomLeftX, bounds.bottom, bounds.bottomRightX, bounds.bottomRightY, linePaint);
        }

    }


    /**
     * draw priceLabel
     */
    private void drawPriceLabels(Canvas canvas) {

        // Draws the high and low markers recorded by drawPriceVertex. Each is a vertical line from
        // the vertex's close to the y of its high or low price, red above the middle of the frame
        // and green below, followed by the label text. It must run after drawPriceVertex in the
        // same frame, and it moves cursorX, chartTop, bottomY and centerLabelX to the label
        // positions as it goes.
        textPaint.reset();
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        // The small odd-lot view draws the labels 2 dp smaller.
        if (fillEnabled && oddViewType == OddViewType.ODD_SMALL) {
            textPaint.setTextSize(textSize - DisplayUtil.dpToPx(getContext(), 2));
        } else {
            textPaint.setTextSize(textSize);
        }

        // The grey full odd-lot modes draw both marker lines in one grey. These fields are
        // rewritten on every call, so their earlier values do not survive it.
        if (fillEnabled && oddViewType == OddViewType.ODD_FULL && (hasLimitPrice || hideVolume)) {
            colorYellow = 0xff777e81;
            colorRed = 0xff777e81;
            colorGreen = 0xff777e81;
        } else {
            colorYellow = 0xffffff00;
            colorRed = 0xffff0000;
            colorGreen = 0xff00ff00;
        }

        // The reference is the previous close, or the open when there is none; both are parsed
        // from strings as floats.
        float refPrice = (stockItem.yClose == null) ? Float.parseFloat(stockItem.open) : Float.parseFloat(stockItem.yClose);
        drawPriceLine = false;
        drawVolumeLine = false;
        Paint pen = new Paint();
        pen.setStyle(Paint.Style.STROKE);
        pen.setStrokeWidth(strokeWidth);
        textPaint.setColor(0xffd8d8d8);

        // At most one of these becomes true, and only when the data's high equals its low, i.e.
        // there is a single traded price.
        boolean belowRef = false;
        boolean atRef = false;
        boolean aboveRef = false;

        // where a single traded price (high == low) sits against the reference price
        if (data.highPrice == data.lowPrice) {
            if (data.highPrice == refPrice) {
                atRef = true;
            } else if (!(data.highPrice < refPrice)) {
                aboveRef = true;
            } else {
                belowRef = true;
            }
        }

        // priceText2 is non-null only when drawPriceVertex met the high vertex in this frame.
        if (null != this.priceText2) {

            if (useCustomText) {
                float fontSize = textSize;
                String value = PriceFormatUtils.formatByMarket(stockItem.marketType, priceText2);
                PriceTextRenderer.layoutPrice(value, stockItem, fontSize, textPaint, textMetrics, null);
                int labelWidth = textMetrics.totalWidth;
                int labelNormalHeight = textMetrics.totalHeight;

                // Only text with a fraction part is shrunk, one size step at a time, until its
                // height fits labelHeight.
                if (textMetrics.fractionWidth != 0) {
                    while (labelHeight < labelNormalHeight) {
                        fontSize--;
                        value = PriceFormatUtils.formatByMarket(stockItem.marketType, priceText2);
                        PriceTextRenderer.layoutPrice(value, stockItem, fontSize, textPaint, textMetrics, null);
                        labelNormalHeight = textMetrics.totalHeight;
                        labelWidth = textMetrics.totalWidth;
                    }
                }

                // the marker line stays at the original x even when the label is shifted
                float anchorX = cursorX;
                // Label alignment: left-aligned from the vertex when centring would cross the left
                // edge, shifted left by its full width when it would cross the right edge, and
                // centred otherwise. Example: vertex x 20, width 40 and left edge 30 give 20 - 20
                // = 0 < 30, so the label is LEFT.
                int align = Gravity.LEFT;
                if (cursorX - (labelWidth / 2) < bounds.left) {
                    align = Gravity.LEFT;
                } else if (cursorX + labelWidth / 2 > bounds.right) {
                    align = Gravity.RIGHT;
                    cursorX = cursorX - labelWidth;
                } else {
                    align = Gravity.CENTER;
                    cursorX = cursorX - labelWidth / 2;
                }

                // No marker line is drawn when the label y equals the vertex y. quarterRight is
                // the vertical middle of the frame.
                boolean needDrawPriceLine = cursorY == chartTop ? false : true;
                float quarterRight = (bounds.top + bounds.bottom) / 2;

                if (needDrawPriceLine) {
                    // A marker entirely above the middle is one red segment. A marker running from
                    // below the middle up past it is drawn as a red upper part and a green lower
                    // part. Any other case is green.
                    if (cursorY <= quarterRight && chartTop < quarterRight) {
                        pen.setColor(colorRed);
                        canvas.drawLine(anchorX, cursorY, anchorX, chartTop, pen);
                    } else if (cursorY > quarterRight && chartTop < quarterRight) {
                        pen.setColor(colorRed);
                        canvas.drawLine(anchorX, quarterRight, anchorX, chartTop, pen);
                        pen.setColor(colorGreen);
                        canvas.drawLine(anchorX, cursorY, anchorX, quarterRight, pen);
                    } else {
                        pen.setColor(colorGreen);
                        canvas.drawLine(anchorX, cursorY, anchorX, chartTop, pen);
                    }
                }

                // The high label moves up by its own height so that it sits above the high. A
                // single price below the reference moves it 5 pixels more, and a single price at
                // the reference puts it just above the middle line.
                if (priceType == PriceType.PRICE_HIGH_LOW || !isCollapsed) {
                    if (belowRef) {
                        chartTop = chartTop - labelNormalHeight - 5;
                    } else if (atRef) {
                        chartTop = quarterRight - labelNormalHeight - 5;
                    } else {
                        chartTop = chartTop - labelNormalHeight;
                    }
                } else {
                    // In limit framing, a centred label above the frame is pinned one label height
                    // above bounds.top, and a label that would run past the bottom is lifted to
                    // end at bounds.bottom.
                    if (chartTop < bounds.top) {
                        if (align == Gravity.CENTER) {
                            chartTop = bounds.top - labelNormalHeight;
                        }
                    } else if ((chartTop + labelNormalHeight) > bounds.bottom) {
                        chartTop = bounds.bottom - labelNormalHeight;
                    }
                }

                value = PriceFormatUtils.formatByMarket(stockItem.marketType, priceText2);
                // drawPrice lays the text out in a labelGap × labelHeight box at the adjusted
                // position, with the chosen alignment.
                PriceTextRenderer.drawPrice(canvas, value, stockItem, cursorX, chartTop, labelGap, labelHeight, textSize, textPaint, align);

            } else {
                // Plain-text path: drawText takes a baseline y, so the placement rules below
                // differ from the custom-text ones.
                String value = PriceFormatUtils.formatByMarket(stockItem.marketType, priceText2);
                textPaint.getTextBounds(value, 0, value.length(), textBounds);
                int labelWidth = textBounds.width();
                int labelNormalHeight = textBounds.height();

                // the marker line stays at the original x even when the label is shifted
                float anchorX = cursorX;
                // Same alignment rule as above, with 5 more pixels of shift at the right edge. The
                // paint keeps its default left alignment after reset, so the text starts at
                // cursorX.
                if (cursorX - (labelWidth / 2) < bounds.left) {
                    // draw left
                } else if (cursorX + labelWidth / 2 > bounds.right) {
                    // draw right
                    cursorX = cursorX - labelWidth - 5;
                } else {
                    // draw center
                    cursorX = cursorX - labelWidth / 2;
                }

                boolean needDrawPriceLine = cursorY == chartTop ? false : true;
                float quarterRight = (bounds.top + bounds.bottom) / 2;

                if (needDrawPriceLine) {
                    if (cursorY <= quarterRight && chartTop < quarterRight) {
                        pen.setColor(colorRed);
                        canvas.drawLine(anchorX, cursorY, anchorX, chartTop, pen);
                    } else if (cursorY > quarterRight && chartTop < quarterRight) {
                        pen.setColor(colorRed);
                        canvas.drawLine(anchorX, quarterRight, anchorX, chartTop, pen);
                        pen.setColor(colorGreen);
                        canvas.drawLine(anchorX, cursorY, anchorX, quarterRight, pen);
                    } else {
                        pen.setColor(colorGreen);
                        canvas.drawLine(anchorX, cursorY, anchorX, chartTop, pen);
                    }
                }

                // Limit framing only. A single price below the reference lifts the baseline,
                // further if the label would cross the bottom. A single price at the reference
                // puts the label above the middle. Otherwise, a label that would cross the top is
                // pushed down to fit inside.
                if (priceType != PriceType.PRICE_HIGH_LOW && isCollapsed) {
                    if (belowRef) {
                        if (chartTop + labelNormalHeight > bounds.bottom) {
                            chartTop = bounds.bottom - labelNormalHeight * 2 - 5;
                        } else {
                            chartTop = chartTop - 5;
                        }
                    } else if (atRef) {
                        chartTop = quarterRight - labelNormalHeight - 5;
                    } else if ((chartTop - labelNormalHeight) < bounds.top) {
                        chartTop = bounds.top + labelNormalHeight;
                    }
                }

                // The grey odd-lot modes keep the marker line but draw no high text.
                if (!(fillEnabled && oddViewType == OddViewType.ODD_FULL && (hasLimitPrice || hideVolume))) {
                    canvas.drawText(value, cursorX, chartTop, textPaint);
                }
            }
        }

        // Low marker: the same steps as for the high, with bottomY as the vertex x, lowMarkY as
        // the vertex y and centerLabelX as the y of the low price.
        if (null != this.volumeText) {

            int align = Gravity.LEFT;

            if (useCustomText) {

                float fontSize = textSize;
                String value = PriceFormatUtils.formatByMarket(stockItem.marketType, volumeText);
                PriceTextRenderer.layoutPrice(value, stockItem, fontSize, textPaint, textMetrics, null);
                int labelWidth = textMetrics.totalWidth;
                int labelNormalHeight = textMetrics.totalHeight;

                while (labelHeight < labelNormalHeight) {
                    fontSize--;
                    value = PriceFormatUtils.formatByMarket(stockItem.marketType, volumeText);
                    PriceTextRenderer.layoutPrice(value, stockItem, fontSize, textPaint, textMetrics, null);
                    labelNormalHeight = textMetrics.totalHeight;
                    labelWidth = textMetrics.totalWidth;
                }

                // the marker line stays at the original x even when the label is shifted
                float anchorX = bottomY;
                if (bottomY - labelWidth / 2 < bounds.left) {
                    // draw left
                } else if (bottomY + labelWidth / 2 > bounds.right) {
                    // draw right
                    align = Gravity.RIGHT;
                    // Unlike the high label, a low label at the right edge is pinned so that it
                    // ends exactly at bounds.right.
                    bottomY = bounds.right - labelWidth;
                } else {
                    // draw center
                    align = Gravity.CENTER;
                    bottomY = bottomY - labelWidth / 2;
                }

                boolean needDrawVolumeLine = lowMarkY == centerLabelX ? false : true;
                float quarterRight = (bounds.top + bounds.bottom) / 2;

                if (needDrawVolumeLine) {
                    // Colour split: a marker from a vertex above the middle to a label position
                    // also above it is red. One that crosses the middle downward is red above and
                    // green below. Anything else is green.
                    if (lowMarkY < quarterRight && centerLabelX <= quarterRight) {
                        pen.setColor(colorRed);
                        canvas.drawLine(anchorX, lowMarkY, anchorX, centerLabelX, pen);
                    } else if (lowMarkY < quarterRight && centerLabelX > quarterRight) {
                        pen.setColor(colorRed);
                        canvas.drawLine(anchorX, lowMarkY, anchorX, quarterRight, pen);
                        pen.setColor(colorGreen);
                        canvas.drawLine(anchorX, quarterRight, anchorX, centerLabelX, pen);
                    } else {
                        pen.setColor(colorGreen);
                        canvas.drawLine(anchorX, lowMarkY, anchorX, centerLabelX, pen);
                    }
                }

                // A single price above the reference puts the low label just under the top edge,
                // and a single price at the reference puts it just under the middle line.
                if (priceType == PriceType.PRICE_HIGH_LOW || !isCollapsed) {
                    if (aboveRef) {
                        centerLabelX = bounds.top + 5;
                    } else if (atRef) {
                        centerLabelX = quarterRight + 5;
                    }
                } else {
                    // Limit framing keeps the label from running past the bottom edge.
                    if (centerLabelX + labelNormalHeight > bounds.bottom) {
                        centerLabelX = bounds.bottom - labelNormalHeight;
                    }
                }

                value = PriceFormatUtils.formatByMarket(stockItem.marketType, volumeText);
                PriceTextRenderer.drawPrice(canvas, value, stockItem, bottomY, centerLabelX, labelGap, labelHeight, textSize, textPaint, align);

            } else {

                String value = PriceFormatUtils.formatByMarket(stockItem.marketType, volumeText);
                textPaint.getTextBounds(value, 0, value.length(), textBounds);
                int labelWidth = textBounds.width();
                int labelNormalHeight = textBounds.height();

                // the marker line stays at the original x even when the label is shifted
                float anchorX = bottomY;
                if (bottomY - labelWidth / 2 < bounds.left) {
                    // draw left
                } else if (bottomY + labelWidth / 2 > bounds.right) {
                    // draw right
                    bottomY = bottomY - labelWidth - 5;
                } else {
                    // draw center
                    bottomY = bottomY - labelWidth / 2;
                }

                boolean needDrawVolumeLine = lowMarkY == centerLabelX ? false : true;
                float quarterRight = (bounds.top + bounds.bottom) / 2;

                if (needDrawVolumeLine) {
                    if (lowMarkY < quarterRight && centerLabelX <= quarterRight) {
                        pen.setColor(colorRed);
                        canvas.drawLine(anchorX, lowMarkY, anchorX, centerLabelX, pen);
                    } else if (lowMarkY < quarterRight && centerLabelX > quarterRight) {
                        pen.setColor(colorRed);
                        canvas.drawLine(anchorX, lowMarkY, anchorX, quarterRight, pen);
                        pen.setColor(colorGreen);
                        canvas.drawLine(anchorX, quarterRight, anchorX, centerLabelX, pen);
                    } else {
                        pen.setColor(colorGreen);
                        canvas.drawLine(anchorX, lowMarkY, anchorX, centerLabelX, pen);
                    }
                }


                // Baseline placement in limit framing. For a single price above the reference, the
                // label first moves below the top edge. Then, unless the price is at the
                // reference, the baseline drops one label height so the text sits under the low,
                // clamped at the bottom. Outside limit framing it simply drops one label height.
                if (priceType != PriceType.PRICE_HIGH_LOW && isCollapsed) {
                    if (aboveRef) {
                        if ((centerLabelX - labelNormalHeight) < bounds.top) {
                            centerLabelX = bounds.top + labelNormalHeight * 2 + 5;
                        } else {
                            centerLabelX = centerLabelX + labelNormalHeight + 5;
                        }
                    }
                    if (atRef) {
                        centerLabelX = quarterRight + 5;
                    } else {
                        if ((centerLabelX + labelNormalHeight) > bounds.bottom) {
                            centerLabelX = bounds.bottom;
                        } else {
                            centerLabelX = centerLabelX + labelNormalHeight;
                        }
                    }
                } else {
                    centerLabelX = centerLabelX + labelNormalHeight;
                }

                // The grey odd-lot modes keep the marker line but draw no low text.
                if (!(fillEnabled && oddViewType == OddViewType.ODD_FULL && (hasLimitPrice || hideVolume))) {
                    canvas.drawText(value, bottomY, centerLabelX, textPaint);
                }
            }
        }

    }

  /**
   * Drawing copies of the range made in onDraw: basePrice2 is the centre, lowPrice2 the bottom,
   * and basePrice, maxPrice2 and minPriceValue the double forms of centre, top and bottom.
   * lastPrice holds the top spread bound from updatePriceRange2 instead, and setItem zeroes it for
   * a new code.
   */
  private BigDecimal basePrice2;
  private BigDecimal lastPrice;
  /**
   * Last deal price parsed in setItem and truncated to decimalScale.
   */
  private BigDecimal closePrice3;
  private BigDecimal lowPrice2;
  private double basePrice;
  private double maxPrice2;
  private double minPriceValue;

  /**
   * Proportional scale for uneven limit framing (gridMode 1 or 2). It draws the top and bottom
   * labels with their percentages, evenly spaced rows on the wider side only, and the base line at
   * the previous close's true height. paddingTopY and paddingBottomY record how far the top and
   * bottom labels reach, so the base label can be pushed clear of them at the end.
   */
  private void drawScale(final Canvas canvas) {
    // The top of the scale is the range maximum of this frame, as in drawDiagram2.
    final BigDecimal lastPrice = currentPrice;
    linePaint.reset();
    float paddingTopY = bounds.top;
    float paddingBottomY = bounds.bottom;
    float baseY;
    textPaint.setTextAlign(Paint.Align.RIGHT);
    textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
    textPaint.setTextSize(this.textSize);
    // Maps basePrice linearly between minPriceValue (at bounds.bottom) and maxPrice2 (at bounds.top).
    // Example: min 90, max 110, base 100, top 0, bottom 200 gives baseY 100. If maxPrice2 equals
    // minPriceValue the division is by zero and baseY becomes NaN or infinite.
    baseY = bounds.bottom - (float) ((basePrice - minPriceValue) / (maxPrice2 - minPriceValue) * (bounds.bottom - bounds.top));
    // In limit framing the top price is drawn white on a red box sized to the text; otherwise the
    // text itself is red.
    if (isCollapsed) {
      linePaint.setColor(Color.RED);
      linePaint.setStyle(Paint.Style.FILL);
      textPaint.setColor(Color.WHITE);
      if (isVolumeVisible()) {
        if (useCustomText) {
          // Measures the last-price text into textMetrics, whose width and height size the
          // red box below.
          PriceTextRenderer.layoutPrice(
            lastPrice.toPlainString(),
            stockItem,
            textSize,
            textPaint,
            textMetrics,
            null
          );
          canvas.drawRect(
              bounds.left - rightPadding - textMetrics.totalWidth,
              bounds.top,
              bounds.left - rightPadding,
              bounds.top + textMetrics.totalHeight,
              linePaint
            );
        } else {
          // Plain text: the red box is the text bounds grown by 2 pixels on each side.
          textPaint.getTextBounds(lastPrice.toPlainString(), 0, lastPrice.toPlainString().length(), textBounds);
          canvas.drawRect(
              bounds.left - rightPadding - (float) textBounds.width() - 2,
              bounds.top - 2,
              bounds.left - rightPadding + 2,
              bounds.top + (float) textBounds.height() + 2,
              linePaint
            );
        }
      }
    } else {
      textPaint.setColor(Color.RED);
    }
    textPaint.setTextSize(this.textSize);
    if (isVolumeVisible()) {
      if (useCustomText) {
        PriceTextRenderer.drawPrice(
          canvas,
          PriceFormatUtils.formatByMarket(stockItem.marketType, lastPrice.toPlainString()),
          stockItem,
          bounds.left - rightPadding - labelGap,
          bounds.top,
          labelGap,
          labelHeight,
          textSize,
          textPaint,
          5
        );
        // Record the lower edge of the top label for the overlap check at the end.
        paddingTopY = bounds.top + labelHeight;
      } else {
        PriceTextRenderer.drawTextInRect(
          getContext(),
          bounds.left - rightPadding - labelGap,
          bounds.top - 2,
          bounds.left - rightPadding + 2,
          bounds.top + labelHeight + 2,
          canvas,
          this.textSize,
          this.textPaint,
          PriceFormatUtils.formatByMarket(stockItem.marketType, lastPrice.toPlainString()),
          5
        );
        paddingTopY = bounds.top + labelHeight + 2;
      }
    }
    textPaint.setColor(0xFFF18427);
    // Percentage of the top over the base: the ratio is cut to 4 places, multiplied by 100 and cut
    // to 2. Example: top 110 and base 100 give 0.1000, then 10.0000, then "+10.00%".
    final String s = "+" + lastPrice.subtract(basePrice2).divide(basePrice2, 4, BigDecimal.ROUND_DOWN)
      .multiply(percentScale)
      .setScale(2, BigDecimal.ROUND_DOWN).toPlainString() + "%";
    // Without the right column, the percentage goes under the top label at two thirds of the text
    // size, and paddingTopY moves below it.
    if (!isShowAverage) {
      PriceTextRenderer.drawTextInRect(getContext(),
        bounds.left - percentWidth - gap,
        bounds.topRightY + labelHeight + 2,
        bounds.left,
        bounds.topRightY + labelHeight * 2 + 2,
        canvas,
        this.textSize * 2 / 3,
        textPaint,
        PriceFormatUtils.formatByMarket(stockItem.marketType, s),
        5);
      paddingTopY = bounds.top + labelHeight * 2 + 2;
    }
    if (isShowAverage) {
      textPaint.setTextSize(this.textSize);
      textPaint.setColor(Color.RED);

      PriceTextRenderer.drawTextInRect(getContext(),
        bounds.right + gap,
        bounds.topRightY - 2,
        bounds.right + percentWidth + gap,
        bounds.topRightY + labelHeight + 2,
        canvas,
        this.textSize,
        textPaint,
        PriceFormatUtils.formatByMarket(stockItem.marketType, s),
        5);
    }

    textPaint.setColor(Color.RED);

    linePaint.setStyle(Paint.Style.STROKE);
    linePaint.setColor(0xFF343434);
    // Up side wider: base to top is split into displayMode + 1 equal steps, in price and in
    // pixels. Example: top 110, base 100 and displayMode 1 give a step of 5 and one row at 105,
    // halfway between baseY and the top edge.
    if (gridMode == 1) {
      final BigDecimal delta = lastPrice.subtract(basePrice2)
        .divide(BigDecimal.valueOf(displayMode + 1), lastPrice.scale(), RoundingMode.DOWN);
      final float gridSize = (baseY - bounds.top) / (displayMode + 1);
      BigDecimal latestPrice = basePrice2;
      float latestY = baseY;
      for (int i = 0; i < displayMode; ++i) {
        textPaint.setTextSize(this.textSize);
        latestPrice = latestPrice.add(delta);
        latestY -= gridSize;
        if (isVolumeVisible()) {
          if (useCustomText) {
            PriceTextRenderer.drawPrice(
              canvas,
              PriceFormatUtils.formatByMarket(stockItem.marketType, latestPrice.toPlainString()),
              stockItem,
              bounds.left - rightPadding - labelGap,
              latestY - labelHeight / 2,
              labelGap,
              labelHeight,
              textSize,
              textPaint,
              5
            );
          } else {
            PriceTextRenderer.drawTextInRect(
              getContext(),
              bounds.left - rightPadding - labelGap,
              latestY - labelHeight / 2,
              bounds.left - rightPadding + 2,
              latestY + labelHeight / 2,
              canvas,
              this.textSize, this.textPaint,
              PriceFormatUtils.formatByMarket(stockItem.marketType, latestPrice.toPlainString()),
              5
            );
          }
          canvas.drawLine(bounds.left, latestY, bounds.right, latestY, linePaint);
        }
        // With the right column, each row also gets its percentage relative to the base.
        if (isShowAverage) {
          textPaint.setTextSize(this.textSize);

          final String s2 = "+" + latestPrice.subtract(basePrice2).divide(basePrice2, 4, BigDecimal.ROUND_DOWN)
            .multiply(percentScale)
            .setScale(2, BigDecimal.ROUND_DOWN).toPlainString() + "%";
          PriceTextRenderer.drawTextInRect(getContext(),
            bounds.right + gap,
            latestY - labelHeight / 2,
            bounds.right + percentWidth + gap,
            latestY + labelHeight / 2,
            canvas,
            this.textSize,
            textPaint,
            PriceFormatUtils.formatByMarket(stockItem.marketType, s2),
            5);
        }
      }
    }

    // Down side wider: the same stepping runs from the base down to the low. Example: base 100,
    // low 92 and displayMode 1 give a step of 4 and one row at 96.
    if (gridMode == 2) {
      textPaint.setColor(Color.GREEN);
      linePaint.setColor(0xFF343434);
      final BigDecimal delta = basePrice2.subtract(lowPrice2).divide(BigDecimal.valueOf(displayMode + 1), basePrice2.scale(), RoundingMode.DOWN);
      final float gridSize = (bounds.bottom - baseY) / (displayMode + 1);
      BigDecimal latestPrice = basePrice2;
      float latestY = baseY;
      for (int i = 0; i < displayMode; ++i) {
        textPaint.setTextSize(this.textSize);
        latestPrice = latestPrice.subtract(delta);
        latestY += gridSize;
        if (isVolumeVisible()) {
          if (useCustomText) {
            PriceTextRenderer.drawPrice(
              canvas,
              PriceFormatUtils.formatByMarket(stockItem.marketType, latestPrice.toPlainString()),
              stockItem,
              bounds.left - rightPadding - labelGap,
              latestY - labelHeight / 2,
              labelGap,
              labelHeight,
              textSize,
              textPaint,
              5
            );
          } else {
            PriceTextRenderer.drawTextInRect(
              getContext(),
              bounds.left - rightPadding - labelGap,
              latestY - labelHeight / 2,
              bounds.left - rightPadding + 2,
              latestY + labelHeight / 2,
              canvas, this.textSize, this.textPaint,
              PriceFormatUtils.formatByMarket(stockItem.marketType, latestPrice.toPlainString()),
              5
            );
          }
          canvas.drawLine(bounds.left, latestY, bounds.right, latestY, linePaint);
        }
        if (isShowAverage) {
          textPaint.setTextSize(textSize);

          final String s2 = "-" + basePrice2.subtract(latestPrice).divide(basePrice2, 4, BigDecimal.ROUND_DOWN)
            .multiply(percentScale)
            .setScale(2, BigDecimal.ROUND_DOWN).toPlainString() + "%";
          PriceTextRenderer.drawTextInRect(getContext(),
            bounds.right + gap,
            latestY - labelHeight / 2,
            bounds.right + gap + percentWidth,
            latestY + labelHeight / 2,
            canvas,
            textSize,
            textPaint,
            PriceFormatUtils.formatByMarket(stockItem.marketType, s2),
            5);

        }
      }
    }

    // low
    if (isCollapsed) {
      // In limit framing the low label gets a green box 2 pixels larger on each side than its
      // plain text bounds.
      linePaint.setColor(0xFF008000);
      linePaint.setStyle(Paint.Style.FILL);
      textPaint.setColor(Color.WHITE);
      if (isVolumeVisible()) {
        textPaint.getTextBounds(lowPrice2.toPlainString(), 0, lowPrice2.toPlainString().length(), textBounds);
        canvas.drawRect(
          bounds.bottomLeftX - rightPadding - textBounds.width() - 2,
          bounds.bottom - textBounds.height() - 2,
          bounds.bottomLeftX - rightPadding + 2,
          bounds.bottom + 2,
          linePaint);
      }
    } else {
      textPaint.setColor(Color.GREEN);
    }
    textPaint.setTextSize(this.textSize);
    if (isVolumeVisible()) {
      if (useCustomText) {
        PriceTextRenderer.drawPrice(canvas,
          PriceFormatUtils.formatByMarket(stockItem.marketType,
            lowPrice2.toPlainString()),
            stockItem,
          bounds.bottomLeftX - rightPadding - labelGap,
          bounds.bottom - labelHeight,
          labelGap,
          labelHeight,
          textSize,
          textPaint,
          5);
        paddingBottomY = bounds.bottom - labelHeight;
      } else {
        PriceTextRenderer.drawTextInRect(getContext(),
          bounds.bottomLeftX - rightPadding - labelGap,
          bounds.bottom - labelHeight,
          bounds.bottomLeftX - rightPadding + 2,
          bounds.bottom + 2,
          canvas,
          this.textSize, this.textPaint,
          PriceFormatUtils.formatByMarket(stockItem.marketType,
            lowPrice2.toPlainString()),
          5);
        paddingBottomY = bounds.bottom - labelHeight;
      }
    }

    textPaint.setColor(0xFFF18427);

    // Percentage of the low under the base, cut the same way. Example: base 100 and low 92 give
    // "-8.00%".
    final String s2 = "-" + basePrice2.subtract(lowPrice2).divide(basePrice2, 4, BigDecimal.ROUND_DOWN).multiply(percentScale)
      .setScale(2, BigDecimal.ROUND_DOWN).toPlainString() + "%";
    // Without the right column, this percentage goes just above the low label, and paddingBottomY
    // moves above it.
    if (!isShowAverage) {
      PriceTextRenderer.drawTextInRect(getContext(),
        bounds.bottomLeftX - rightPadding - percentWidth,
        bounds.bottom - labelHeight * 2,
        bounds.bottomLeftX - rightPadding,
        bounds.bottom - labelHeight - 2,
        canvas,
        this.textSize * 2 / 3,
        textPaint,
        PriceFormatUtils.formatByMarket(stockItem.marketType, s2),
        5);
      paddingBottomY = bounds.bottom - labelHeight * 2;
    }
    if (isShowAverage) {
      textPaint.setTextSize(this.textSize);
      textPaint.setColor(Color.GREEN);
      final String lowPercent = "-" + basePrice2.subtract(lowPrice2).divide(basePrice2, 4, BigDecimal.ROUND_DOWN).multiply(percentScale)
        .setScale(2, BigDecimal.ROUND_DOWN).toPlainString() + "%";
      PriceTextRenderer.drawTextInRect(getContext(),
        bounds.bottomRightX + gap,
        bounds.bottom - labelHeight,
        bounds.bottomRightX + rightPadding + percentWidth,
        bounds.bottom + 2,
        canvas,
        this.textSize,
        textPaint,
        PriceFormatUtils.formatByMarket(stockItem.marketType, lowPercent),
        5);
    }

    // base
    textPaint.setColor(Color.WHITE);
    textPaint.setTextSize(this.textSize);
    linePaint.setColor(0xFF3F9AC1);
    if (isVolumeVisible()) {
      // The base line is drawn at the true base height before the label position is adjusted, so
      // only the label moves.
      canvas.drawLine(bounds.left, baseY, bounds.right, baseY, linePaint);

      // keep the base label clear of the labels at the top and bottom edges
      if (gridMode == 1) {
        // Example: paddingBottomY 380, labelHeight 20 and baseY 375 give 375 + 10 > 380, so the
        // label centre moves to 380 - 10 - padding.
        if (baseY + labelHeight / 2 > paddingBottomY)
          baseY = paddingBottomY - labelHeight / 2 - padding;
      } else if (gridMode == 2) {
        if (baseY - labelHeight / 2 < paddingTopY)
          baseY = paddingTopY + labelHeight / 2 + padding;
      }

      if (useCustomText) {
        PriceTextRenderer.drawPrice(
          canvas,
          PriceFormatUtils.formatByMarket(stockItem.marketType, basePrice2.toPlainString()),
          stockItem,
          bounds.left - rightPadding - labelGap,
          baseY - labelHeight / 2,
          labelGap,
          labelHeight,
          textSize,
          textPaint,
          5);
      } else {
        PriceTextRenderer.drawTextInRect(
          getContext(),
          bounds.left - rightPadding - labelGap,
          baseY - labelHeight / 2,
          bounds.left - rightPadding + 2,
          baseY + labelHeight / 2,
          canvas,
          this.textSize, this.textPaint,
          PriceFormatUtils.formatByMarket(stockItem.marketType, basePrice2.toPlainString()),
          5);
      }
    }
  }
    /**
     * Top of the range (maxPrice) as copied by onDraw. Both scale painters label the top row with
     * it.
     */
    private BigDecimal currentPrice;
    /**
     * Largest absolute spread from updatePriceRange2, with lowerBound as its negative bound.
     * setItem zeroes both for a new code, and drawDiagram2 shows the spread column values only
     * when both are non-zero.
     */
    private BigDecimal maxAbs;
    private int captionOffset;

    // ==================== 繪圖方法 ====================
    private void drawDiagram2(Canvas canvas) {
        // ===== 1. 繪圖前初始化 =====
        this.linePaint.reset();
        // Even scale for gridMode 0: five rows at 0, 1/4, 1/2, 3/4 and the full frame height. They
        // are labelled with the top, the midpoint between top and base, the base, the midpoint
        // between base and low, and the low. Percentages go to the right column when isShowAverage
        // is set, and the spread column and odd-lot captions are added in their modes.
        this.textPaint.setTextAlign(Paint.Align.RIGHT);
        // Flag 1 is Paint.ANTI_ALIAS_FLAG.
        this.textPaint.setFlags(1);
        this.textPaint.setTextSize(this.textSize);

        // ===== 2. 最新價標籤背景（紅色）=====
        if (this.isCollapsed) {
            this.linePaint.setColor(Color.RED);
            this.linePaint.setStyle(Paint.Style.FILL);
            this.textPaint.setColor(Color.WHITE);
            if (this.isVolumeVisible()) {
                if (this.useCustomText) {
                    // layoutPrice fills textMetrics with the rendered size; the box below is
                    // sized from that width and height, so this call must come before drawRect.
                    PriceTextRenderer.layoutPrice(currentPrice.toPlainString(), this.stockItem, this.textSize, this.textPaint, textMetrics, null);
                    float left = this.bounds.left - rightPadding - textMetrics.totalWidth;
                    float top = this.bounds.top;
                    float right = this.bounds.left - rightPadding;
                    float bottom = this.bounds.top + textMetrics.totalHeight;
                    canvas.drawRect(left, top, right, bottom, this.linePaint);
                } else {

                    // Plain text: the red box is the text bounds grown by 2 pixels on each side.
                    this.textPaint.getTextBounds(currentPrice.toPlainString(), 0, currentPrice.toPlainString().length(), this.textBounds);
                    final float left = this.bounds.left - rightPadding - textBounds.width() - 2.0F;
                    final float top = this.bounds.top - 2.0F;
                    final float right = this.bounds.left - rightPadding + 2.0F;
                    final float bottom = this.bounds.top + textBounds.height() + 2.0F;
                    canvas.drawRect(left, top, right, bottom, this.linePaint);
                }
            }
        } else {
            this.textPaint.setColor(Color.RED);
        }

        // ===== 3. 繪製最新價文字 + 右側漲跌幅 =====
        this.textPaint.setTextSize(textSize);
        if (this.isVolumeVisible()) {
            if (this.useCustomText) {


                String priceText = PriceFormatUtils.formatByMarket(stockItem.marketType, currentPrice.toPlainString());
                PriceTextRenderer.drawPrice(canvas, priceText, this.stockItem,
                        this.bounds.left - rightPadding - labelGap,
                        this.bounds.top,
                        labelGap, labelHeight, textSize, this.textPaint, 5);

            } else {
                PriceTextRenderer.drawTextInRect(this.getContext(),
                        this.bounds.left - rightPadding - labelGap,
                        this.bounds.top - 2, this.bounds.left - rightPadding + 2, this.bounds.top + labelHeight + 2,
                        canvas, textSize, this.textPaint, PriceFormatUtils.formatByMarket(stockItem.marketType, currentPrice.toPlainString()), 5);

            }
        }

        if (this.isShowAverage) {
            // A zero base would make the percentage division throw, so the percentage is skipped
            // then.
            if (basePrice2.compareTo(BigDecimal.ZERO) != 0) {
                this.textPaint.setTextSize(textSize);
                this.textPaint.setColor(Color.RED);
                String percentStr = "+" + currentPrice.subtract(basePrice2).divide(basePrice2, 4, RoundingMode.DOWN).multiply(percentScale).setScale(2, RoundingMode.DOWN).toPlainString() + "%";
                PriceTextRenderer.drawTextInRect(this.getContext(),
                        this.bounds.right + gap, this.bounds.topRightY - 2, this.bounds.right + percentWidth
                                + gap,
                        this.bounds.topRightY + labelHeight + 2, canvas, textSize, this.textPaint,
                        PriceFormatUtils.formatByMarket(stockItem.marketType, percentStr), 5);
            }
        }

        // ===== 4. 繪製上半部中間價（紅色）與水平線 =====
        this.textPaint.setColor(Color.RED);
        this.linePaint.setStyle(Paint.Style.STROKE);
        this.linePaint.setColor(Color.argb(255, 52, 52, 52));
        // 最新價與 basePrice2 差額的一半
        BigDecimal upperHalf = currentPrice.subtract(basePrice2)
                .divide(BigDecimal.valueOf(2L), currentPrice.scale(), RoundingMode.DOWN);
        // A quarter of the frame height: the midpoint rows sit one quarter from the top and one
        // quarter from the bottom.
        float quarterHeight = (this.bounds.bottom - this.bounds.top) / 2.0F / 2;
        this.textPaint.setTextSize(textSize);
        // Example: top 110 and base 100 give a half-difference of 5 and a row price of 105. The
        // division keeps the top's scale and rounds down.
        BigDecimal upperMidPrice = currentPrice.subtract(upperHalf);
        float upperMidY = this.bounds.top + quarterHeight;
        if (this.isVolumeVisible()) {
            if (this.useCustomText) {

                PriceTextRenderer.drawPrice(canvas,
                        PriceFormatUtils.formatByMarket(stockItem.marketType, upperMidPrice.toPlainString()), this.stockItem, this.bounds.left - rightPadding - labelGap, upperMidY - labelHeight / 2, labelGap, labelHeight, textSize, this.textPaint, 5);

            } else {
                PriceTextRenderer.drawTextInRect(this.getContext(),
                        this.bounds.left - rightPadding - labelGap, upperMidY - labelHeight / 2, this.bounds.left - rightPadding + 2, upperMidY + labelHeight / 2,
                        canvas, textSize, this.textPaint,
                        PriceFormatUtils.formatByMarket(stockItem.marketType,
                                upperMidPrice.toPlainString()),
                        5);
            }
            canvas.drawLine(bounds.left, upperMidY, bounds.right, upperMidY, this.linePaint);
        }

        if (this.isShowAverage) {
            if (basePrice2.compareTo(BigDecimal.ZERO) != 0) {
                this.textPaint.setTextSize(textSize);
                String percentStr = "+" + upperMidPrice.subtract(basePrice2).divide(basePrice2, 4, RoundingMode.DOWN).multiply(percentScale).setScale(2, RoundingMode.DOWN).toPlainString() + "%";
                PriceTextRenderer.drawTextInRect(this.getContext(),
                        this.bounds.right + gap, upperMidY - labelHeight / 2,
                        this.bounds.right + percentWidth + gap,
                        upperMidY + labelHeight / 2, canvas, textSize, this.textPaint,
                        PriceFormatUtils.formatByMarket(stockItem.marketType,
                                percentStr), 5);
            }
        }

        // ===== 5. 繪製中線價格與水平線 =====
        this.textPaint.setColor(Color.WHITE);
        this.textPaint.setTextSize(textSize);
        this.linePaint.setColor(Color.argb(255, 63, 154, 193));
        float midY = (this.bounds.top + this.bounds.bottom) / 2.0F;
        if (isVolumeVisible()) {
            if (this.useCustomText) {
                PriceTextRenderer.drawPrice(canvas,
                        PriceFormatUtils.formatByMarket(stockItem.marketType,
                                basePrice2.toPlainString()), this.stockItem,
                        this.bounds.left - rightPadding - labelGap, midY - labelHeight / 2, labelGap, labelHeight, textSize, this.textPaint, 5);

            } else {
                PriceTextRenderer.drawTextInRect(this.getContext(),
                        this.bounds.left - rightPadding - labelGap, midY - labelHeight / 2, this.bounds.left - rightPadding + 2, midY + labelHeight / 2,
                        canvas, textSize, this.textPaint,
                        PriceFormatUtils.formatByMarket(stockItem.marketType,
                                basePrice2.toPlainString()), 5);
            }
            canvas.drawLine(bounds.left, midY, bounds.right, midY, this.linePaint);

        }

        // ===== 6. 繪製下半部中間價（綠色）與水平線 =====
        this.textPaint.setColor(Color.GREEN);
        this.linePaint.setColor(Color.argb(255, 52, 52, 52));
        // basePrice2 與低價差額的一半
        BigDecimal lowerHalf = basePrice2.subtract(lowPrice2)
                .divide(BigDecimal.valueOf(2L), basePrice2.scale(), RoundingMode.DOWN);
        float centerY = (this.bounds.top + this.bounds.bottom) / 2.0F;

        this.textPaint.setTextSize(textSize);
        // Example: base 100 and low 90 give a half-difference of 5 and a row price of 95.
        BigDecimal lowerMidPrice = basePrice2.subtract(lowerHalf);
        float lowerMidY = centerY + quarterHeight;
        if (this.isVolumeVisible()) {
            if (this.useCustomText) {

                PriceTextRenderer.drawPrice(canvas,
                        PriceFormatUtils.formatByMarket(stockItem.marketType, lowerMidPrice.toPlainString()), this.stockItem, this.bounds.left - rightPadding - labelGap, lowerMidY - labelHeight / 2, labelGap, labelHeight, textSize, this.textPaint, 5);

            } else {
                PriceTextRenderer.drawTextInRect(this.getContext(),
                        this.bounds.left - rightPadding - labelGap, lowerMidY - labelHeight / 2,
                        this.bounds.left - rightPadding + 2, lowerMidY + labelHeight / 2,
                        canvas, textSize, this.textPaint,
                        PriceFormatUtils.formatByMarket(stockItem.marketType, lowerMidPrice.toPlainString()),
                        5);
            }
            canvas.drawLine(bounds.left, lowerMidY, bounds.right, lowerMidY, this.linePaint);

        }

        if (isShowAverage) {
            if (basePrice2.compareTo(BigDecimal.ZERO) != 0) {
                this.textPaint.setTextSize(textSize);
                String percentStr = "-" + basePrice2.subtract(lowerMidPrice).divide(basePrice2, 4, RoundingMode.DOWN).multiply(percentScale).setScale(2, RoundingMode.DOWN).toPlainString() + "%";
                PriceTextRenderer.drawTextInRect(this.getContext(),
                        this.bounds.right + gap, lowerMidY - labelHeight / 2,
                        this.bounds.right + gap + percentWidth,
                        lowerMidY + labelHeight / 2, canvas, textSize, this.textPaint,
                        PriceFormatUtils.formatByMarket(stockItem.marketType, percentStr), 5);
            }
        }

        // ===== 7. 繪製底部最低價標籤（綠色）=====
        if (this.isCollapsed) {
            this.linePaint.setColor(Color.argb(255, 0, 128, 0));
            this.linePaint.setStyle(Paint.Style.FILL);
            this.textPaint.setColor(Color.WHITE);
            if (this.isVolumeVisible()) {
                this.textPaint.getTextBounds(lowPrice2.toPlainString(), 0, lowPrice2.toPlainString().length(), this.textBounds);
                final float left = this.bounds.bottomLeftX - rightPadding - textBounds.width() - 2.0F;
                final float top = this.bounds.bottom - this.textBounds.height() - 2.0F;
                final float right = this.bounds.bottomLeftX - rightPadding + 2.0F;
                final float bottom = this.bounds.bottom + 2.0F;
                canvas.drawRect(left, top, right, bottom, this.linePaint);
            }
        } else {
            this.textPaint.setColor(Color.GREEN);
        }

        this.textPaint.setTextSize(textSize);
        if (this.isVolumeVisible()) {
            if (this.useCustomText) {
                PriceTextRenderer.drawPrice(canvas,
                        PriceFormatUtils.formatByMarket(stockItem.marketType,
                                lowPrice2.toPlainString()), this.stockItem,
                        this.bounds.bottomLeftX - rightPadding - labelGap,
                        this.bounds.bottom - labelHeight, labelGap, labelHeight, textSize, this.textPaint, 5);

            } else {
                PriceTextRenderer.drawTextInRect(this.getContext(),
                        this.bounds.bottomLeftX - rightPadding - labelGap,
                        this.bounds.bottom - labelHeight, this.bounds.bottomLeftX - rightPadding + 2,
                        this.bounds.bottom + 2, canvas, textSize, this.textPaint,
                        PriceFormatUtils.formatByMarket(stockItem.marketType,
                                lowPrice2.toPlainString()), 5);

            }

        }


        if (this.isShowAverage) {
            if (basePrice2.compareTo(BigDecimal.ZERO) != 0) {
                this.textPaint.setTextSize(textSize);
                this.textPaint.setColor(Color.GREEN);
                String percentStr = "-" + basePrice2.subtract(lowPrice2).divide(basePrice2, 4, RoundingMode.DOWN).multiply(percentScale).setScale(2, RoundingMode.DOWN).toPlainString() + "%";
                PriceTextRenderer.drawTextInRect(this.getContext(),
                        this.bounds.bottomRightX + gap,
                        this.bounds.bottom - (labelHeight), this.bounds.bottomRightX + rightPadding + percentWidth,
                        this.bounds.bottom + 2, canvas, textSize, this.textPaint,
                        PriceFormatUtils.formatByMarket(stockItem.marketType,
                                percentStr), 5);

            }
        }


        // ===== 8. 繪製右側刻度數值 =====
        if (!this.isShowAverage && hideVolume) {
            // Spread column, drawn only when spreads are shown and the percentage column is not.
            // highLimit here holds the negative bound from updatePriceRange2, so maxAbs 4 gives
            // 4.00, 2.00, 0, -2.00 and -4.00 from top to bottom. Dividing by priceTick without a
            // rounding mode works because division by 2 always terminates.
            if (this.maxAbs != null && this.lowerBound != null && !this.maxAbs.equals(this.zeroValue)
                    && !this.lowerBound.equals(this.zeroValue)) {
                this.textPaint.setColor(Color.RED);
                // The right-hand label column is split into four equal steps, giving five rows
                // from top to bottom: lastPrice, lastPrice/priceTick, "0", highLimit/priceTick
                // and highLimit.
                float step = (this.bounds.bottomRightY - this.bounds.topRightY) / 4.0F;
                PriceTextRenderer.drawTextInRect(this.getContext(),
                        this.bounds.right + gap, this.bounds.topRightY - 2,
                        this.bounds.right + labelGap + this.rightPadding,
                        this.bounds.topRightY + labelHeight + 2, canvas, textSize, this.textPaint,
                        lastPrice.toPlainString(), 5);
                PriceTextRenderer.drawTextInRect(this.getContext(),
                        this.bounds.right + gap, this.bounds.topRightY - 2 + step,
                        this.bounds.right + labelGap + this.rightPadding,
                        this.bounds.topRightY + labelHeight + 2 + step, canvas, textSize, this.textPaint,
                        lastPrice.divide(this.priceTick).setScale(2, RoundingMode.DOWN).toPlainString(), 5);

                this.textPaint.setColor(Color.argb(255, 218, 218, 218));
                PriceTextRenderer.drawTextInRect(this.getContext(),
                        this.bounds.right + gap, this.bounds.topRightY - 2 + step * 2.0F,
                        this.bounds.right + labelGap + this.rightPadding,
                        this.bounds.topRightY + labelHeight + 2 + step * 2.0F, canvas, textSize, this.textPaint,
                        "0", 5);
                this.textPaint.setColor(Color.argb(255, 0, 200, 0));
                PriceTextRenderer.drawTextInRect(this.getContext(),
                        this.bounds.right + gap, this.bounds.topRightY - 2 + step * 3.0F,
                        this.bounds.right + labelGap + this.rightPadding,
                        this.bounds.topRightY + labelHeight + 2 + step * 3.0F, canvas, textSize, this.textPaint,
                        highLimit.divide(this.priceTick).setScale(2, RoundingMode.DOWN).toPlainString(), 5);
                PriceTextRenderer.drawTextInRect(this.getContext(),
                        this.bounds.right + gap, this.bounds.topRightY - 2 + step * 4.0F,
                        this.bounds.right + labelGap + this.rightPadding,
                        this.bounds.topRightY + labelHeight + 2 + step * 4.0F, canvas, textSize, this.textPaint, highLimit.toPlainString(),
                        5);
            } else {
                // An empty spread range still shows the zero row at mid-height.
                this.textPaint.setColor(Color.argb(255, 218, 218, 218));
                float step = (this.bounds.bottomRightY - this.bounds.topRightY) / 4.0F;
                PriceTextRenderer.drawTextInRect(this.getContext(),
                        this.bounds.right + gap, this.bounds.topRightY - 2 + step * 2.0F,
                        this.bounds.right + labelGap + this.rightPadding,
                        this.bounds.topRightY + labelHeight + 2 + step * 2.0F, canvas, textSize, this.textPaint,
                        "0", 5);
            }
        }

        // ===== 9. ODD Lot 模式下的「成交價」「價差」標籤（小字）=====
        if (fillEnabled && oddViewType == OddViewType.ODD_FULL) {
            // Full odd-lot view: two small captions along the bottom, the right one only when
            // spreads are shown.
            this.textPaint.setColor(Color.argb(255, 163, 174, 178));
            this.textPaint.setTextSize(DisplayUtil.toScaledSize(this.getContext(), 9));
            this.textPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText("成交價", this.gap, this.baselineY - this.captionOffset * 2, this.textPaint);
            this.textPaint.setTextAlign(Paint.Align.RIGHT);
            if (this.hideVolume) {
                canvas.drawText("價 差", this.oddIndex - this.gap, this.baselineY - this.captionOffset * 2, this.textPaint);
            }
        }
    }
    /**
     * highPrice2 is the top and indicatorOnGraph the centre of the range, as copied by onDraw.
     * drawPriceVertex scales prices above and below the centre against them.
     */
    private BigDecimal highPrice2;
    private BigDecimal indicatorOnGraph;
    private float priceTop;
    private float priceTop2;
    private float borderBottom;
    private float priceBottom2;
    private int interval;
    private float lastPrice2;
    private float lastLineX;

    /**
     * Draws the main price line session by session, tinting and filling each run of points on one
     * side of the base and splitting segments exactly where they cross it. Along the way it
     * records the high and low vertex positions for drawPriceLabels and the vertex nearest crossX
     * for drawQueryPriceLine. It needs pixelsPerMinute from this frame's drawTimeLine.
     */
    private void drawPriceVertex(Canvas canvas) {
        if (DEBUG) {
            Log.i("DiagramNC", "--------------------StartDrawPriceVertex--------------------");
        }
        float bottom = this.bounds.bottom;
        float top = this.bounds.top;
        float height = bottom - top;
        float halfHeight = height / 2.0f;

        // Reset the nearest-vertex search; drawPriceLine continues it after this method.
        this.invalidValue = -1.0f;
        this.animating = false;
        this.compareIndex = -1;
        this.lineX = -1.0f;
        float middleY;
        // gridMode 0 puts the base at mid-height, matching drawDiagram2's middle row.
        if (this.gridMode == 0) {
            middleY = top + halfHeight;
        } else {
            // The middle line is placed where basePrice falls in minPriceValue..maxPrice2. Example:
            // base 100, min 90, max 110 and height 200 put middleY 100 px above the bottom.
            middleY = bottom - (float) ((this.basePrice - this.minPriceValue) / (this.maxPrice2 - this.minPriceValue) * (bottom - top));
        }

        int fillColor;
        int positiveColor;
        int negativeColor;
        // Grey odd-lot modes use one grey for everything. Otherwise negativeColor is used for
        // segments above the base and positiveColor for segments below; in monochrome mode both
        // equal fillColor.
        if (this.fillEnabled && this.oddViewType == OddViewType.ODD_FULL && (this.hasLimitPrice || this.hideVolume)) {
            negativeColor = -8946047;
            fillColor = -8946047;
            positiveColor = -8946047;
        } else {
            fillColor = -256;
            if (this.monochrome) {
                negativeColor = -256;
                positiveColor = -256;
            } else {
                negativeColor = -65536;
                positiveColor = -16711936;
            }
        }

        // A zero spread between top and low sends every point to the same fallback y.
        double highLowDiff = this.highPrice2.subtract(this.lowPrice2).doubleValue();
        this.path.reset();
        this.linePaint.reset();
        this.linePaint.setFlags(1);
        this.linePaint.setStyle(Paint.Style.STROKE);
        this.linePaint.setStrokeWidth(this.strokeWidth);

        // Largest rise and fall of any close relative to the base. These decide where the
        // gradients end, so the fill fades over the span the data actually reaches.
        double positiveMax = 0.0d;
        double negativeMin = 0.0d;
        for (int index = 0; index < this.data.closePrices.size(); index++) {
            double deviation = this.data.closePrices.get(index).doubleValue() - this.basePrice;
            if (deviation > 0.0d) {
                if (positiveMax < deviation) {
                    positiveMax = deviation;
                }
            } else if (deviation < 0.0d && negativeMin > deviation) {
                negativeMin = deviation;
            }
        }

        // Share of the upper half the data reaches. Example: base 100, top 110 and highest close
        // 105 give 0.5, so the red gradient starts halfway between the middle and the top edge.
        float maxDeviation = 1.0f;
        if (this.maxPrice2 - this.basePrice != 0.0d) {
            maxDeviation = (float) (positiveMax / (this.maxPrice2 - this.basePrice));
        }
        float minDeviation = 1.0f;
        if (this.maxPrice2 - this.basePrice != 0.0d) {
            minDeviation = (float) (negativeMin / (this.minPriceValue - this.basePrice));
        }

        // The gradients are rebuilt only for a frame with positive height; otherwise the previous
        // ones stay in use.
        if (height > 0.0f) {
            this.priceGradient = new LinearGradient(0.0f, middleY - ((middleY - this.bounds.top) * maxDeviation), 0.0f, middleY,
                    new int[]{Color.argb(200, 150, 0, 0), Color.argb(150, 150, 0, 0), Color.argb(35, 150, 0, 0)},
                    new float[]{0.0f, 0.7f, 1.0f}, Shader.TileMode.CLAMP);
            this.downGradient = new LinearGradient(0.0f, middleY + ((this.bounds.bottom - middleY) * minDeviation), 0.0f, middleY,
                    new int[]{Color.argb(200, 0, 80, 0), Color.argb(150, 0, 80, 0), Color.argb(35, 0, 80, 0)},
                    new float[]{0.0f, 0.7f, 1.0f}, Shader.TileMode.CLAMP);
        }

        // x of the current session's left edge. Each session adds its own minutes and the break
        // after it.
        float currentX = this.bounds.bottomLeftX;
        // Price spans above and below the centre, used to map closes to y.
        double highMinusIndicator = this.highPrice2.subtract(this.indicatorOnGraph).doubleValue();
        double indicatorMinusLow = this.indicatorOnGraph.subtract(this.lowPrice2).doubleValue();

        // lastY carries the y where the previous run ended, so the next session can start from it.
        // lastCloseX is where the current fill area begins along the middle line.
        float lastY = middleY;
        int rangeEnd = 0;
        int rangeStart = 0;
        int segmentStart = 0;
        boolean vertexFound = false;
        int nextIndex = 0;
        float lastCloseX = 0.0f;

        // One pass per session label. rangeEnd is the last minute index of the session and
        // segmentStart its first, and marks holds the session lengths in minutes.
        for (int i = 0; i < this.data.labels.size(); i++) {
            if (i != 0) {
                segmentStart = rangeEnd;
            }
            rangeEnd += this.data.marks.get(i).intValue();
            this.path.reset();
            boolean startNewPath = true;

            // Consume every point whose minute index falls inside this session. The index is a
            // running minute count that includes the breaks added at the end of each pass.
            while (nextIndex < this.data.indexes.size() && this.data.indexes.get(nextIndex).intValue() <= rangeEnd) {
                int currentIndex = this.data.indexes.get(nextIndex).intValue();
                double currentPrice = this.data.closePrices.get(nextIndex).doubleValue();

                // An index smaller than the one before stops the loop without advancing nextIndex,
                // so no later session draws any further points.
                if (nextIndex > 0 && currentIndex < this.data.indexes.get(nextIndex - 1).intValue()) {
                    break;
                }

                // points before the current segment are skipped
                if (this.data.indexes.get(nextIndex).intValue() < segmentStart) {
                    nextIndex++;
                    continue;
                }

                float closeY;
                // Above the base a close is mapped over the upper half, and below it over the
                // lower half. Example: base 100, top 110, middle 200, top edge 0 and close 105
                // give y = 200 - 5/10 × 200 = 100. With a zero spread, y takes the raw basePrice
                // value, which the clamp below then limits.
                if (highLowDiff == 0.0d) {
                    closeY = (float) this.basePrice;
                } else if (currentPrice == this.basePrice) {
                    closeY = middleY;
                } else if (currentPrice > this.basePrice) {
                    closeY = middleY - (float) ((currentPrice - this.basePrice) / highMinusIndicator * (middleY - this.bounds.top));
                } else {
                    closeY = (float) ((this.basePrice - currentPrice) / indicatorMinusLow * (this.bounds.bottom - middleY)) + middleY;
                }

                // Closes outside the range are drawn on the frame edge.
                float clampedClose = closeY;
                if (closeY < this.lineTop) {
                    clampedClose = this.lineTop;
                } else if (closeY > this.lineBottom) {
                    clampedClose = this.lineBottom;
                }

                // First point of a session. Its x is the session's left edge plus its minute
                // offset: 2 pixels per minute, offset 95 and an edge at 50 give 240.
                if (startNewPath) {
                    lastCloseX = this.pixelsPerMinute * (this.data.indexes.get(nextIndex).intValue() - rangeStart) + currentX;
                    this.data.indexes.get(nextIndex).intValue();
                    // A point on the session's first minute starts the path there. A later first
                    // point is joined from the session's left edge at lastY, and the fill then
                    // starts at that edge.
                    if (this.data.indexes.get(nextIndex).intValue() == rangeStart) {
                        this.path.moveTo(lastCloseX, clampedClose);
                    } else {
                        this.path.moveTo(currentX, lastY);
                        this.path.lineTo(lastCloseX, clampedClose);
                        lastCloseX = currentX;
                    }

                    // The colour and fill shader come from the side of the base the first point
                    // lies on. At the base itself they come from the side the previous run ended
                    // on.
                    if (this.monochrome) {
                        this.linePaint.setColor(fillColor);
                    } else if (currentPrice > this.basePrice) {
                        this.fillPaint.setShader(this.priceGradient);
                        this.linePaint.setColor(negativeColor);
                    } else if (currentPrice < this.basePrice) {
                        this.fillPaint.setShader(this.downGradient);
                        this.linePaint.setColor(positiveColor);
                    } else if (lastY < middleY) {
                        this.linePaint.setColor(negativeColor);
                    } else if (lastY > middleY) {
                        this.linePaint.setColor(positiveColor);
                    } else {
                        this.linePaint.setColor(fillColor);
                    }

                    startNewPath = false;
                }

                // Last point of this session or of the whole series: finish the stroke and close
                // the fill along the middle line.
                float tailX;
                if (nextIndex == this.data.indexes.size() - 1 || this.data.indexes.get(nextIndex + 1).intValue() > rangeEnd) {
                    // last point of the segment: draw the line and close the fill area
                    tailX = currentX + ((this.data.indexes.get(nextIndex).intValue() - rangeStart) * this.pixelsPerMinute);
                    this.path.lineTo(tailX, clampedClose);

                    if (this.monochrome) {
                        this.linePaint.setColor(fillColor);
                    } else if (clampedClose < middleY) {
                        this.linePaint.setColor(negativeColor);
                    } else if (clampedClose > middleY) {
                        this.linePaint.setColor(positiveColor);
                    } else if (lastY < middleY) {
                        this.linePaint.setColor(negativeColor);
                    } else if (lastY > middleY) {
                        this.linePaint.setColor(positiveColor);
                    } else {
                        this.linePaint.setColor(fillColor);
                    }

                    canvas.drawPath(this.path, this.linePaint);
                    // The fill runs half a minute past the last point, then back along the middle
                    // line to lastCloseX, so the area is bounded by the base.
                    this.path.lineTo((this.pixelsPerMinute / 2.0f) + tailX, middleY);
                    this.path.lineTo(tailX, middleY);
                    this.path.lineTo(lastCloseX, middleY);
                    this.path.close();

                    // Fills are left out in monochrome and whenever fillEnabled is set together
                    // with hasLimitPrice or hideVolume.
                    if ((!this.fillEnabled || (!this.hasLimitPrice && !this.hideVolume)) && !this.monochrome) {
                        canvas.drawPath(this.path, this.fillPaint);
                    }

                    this.linePaint.setStyle(Paint.Style.STROKE);
                    this.path.reset();
                    lastY = clampedClose;
                } else {
                    // Not the last point: look ahead to the next close to see whether the segment
                    // crosses the base.
                    tailX = ((this.data.indexes.get(nextIndex).intValue() - rangeStart) * this.pixelsPerMinute) + currentX;
                    double nextPrice = this.data.closePrices.get(nextIndex + 1).doubleValue();
                    float nextY;

                    // Above the base with the next close below it: stroke up to the crossing, fill
                    // back to lastCloseX, then start a new down-tinted run at the crossing.
                    if (currentPrice > this.basePrice) {
                        // Case: above indicator
                        if (nextPrice < this.basePrice) {
                            // drop below
                            this.path.lineTo(tailX, clampedClose);
                            if (highLowDiff == 0.0d) {
                                nextY = (float) this.basePrice;
                            } else {
                                float lowRange = this.indicatorOnGraph.subtract(this.lowPrice2).floatValue();
                                nextY = middleY + (float) ((this.basePrice - nextPrice) / lowRange * (this.bounds.bottom - middleY));
                            }

                            // x where the line crosses the middle
                            float lineLength = (this.data.indexes.get(nextIndex + 1).intValue() - this.data.indexes.get(nextIndex).intValue()) * this.pixelsPerMinute;
                            float offset = clampedClose - middleY;
                            // Linear interpolation. Example: the next point is 2 minutes later at
                            // 3 pixels per minute (6 pixels), this y is 30 pixels above the middle
                            // and the next is 10 below, so the crossing lies 6 × 30 / 40 = 4.5
                            // pixels right of tailX.
                            float split = tailX + lineLength * Math.abs(offset) / (Math.abs(offset) + Math.abs(nextY - middleY));

                            this.path.lineTo(split, middleY);
                            this.linePaint.setStyle(Paint.Style.STROKE);
                            canvas.drawPath(this.path, this.linePaint);
                            this.path.lineTo(lastCloseX, middleY);
                            this.path.close();

                            if ((!this.fillEnabled || (!this.hasLimitPrice && !this.hideVolume)) && !this.monochrome) {
                                canvas.drawPath(this.path, this.fillPaint);
                            }

                            this.linePaint.setStyle(Paint.Style.STROKE);
                            this.path.reset();
                            this.path.moveTo(split, middleY);

                            if (this.monochrome) {
                                this.linePaint.setColor(fillColor);
                            } else {
                                this.fillPaint.setShader(this.downGradient);
                                this.linePaint.setColor(positiveColor);
                            }
                            lastCloseX = split;
                        } else if (nextPrice == this.basePrice) {
                            // exactly equal to indicator
                            this.path.lineTo(tailX, clampedClose);
                            // Next close on the base: the stroke runs to the next point's x on the
                            // middle line and is drawn in the above-base colour. The path is kept
                            // for the following point.
                            float finalX = tailX + ((this.data.indexes.get(nextIndex + 1).intValue() - this.data.indexes.get(nextIndex).intValue()) * this.pixelsPerMinute);
                            this.path.lineTo(finalX, middleY);
                            this.linePaint.setStyle(Paint.Style.STROKE);

                            if (this.monochrome) {
                                this.linePaint.setColor(fillColor);
                            } else {
                                this.linePaint.setColor(negativeColor);
                            }

                            canvas.drawPath(this.path, this.linePaint);
                            this.linePaint.setColor(fillColor);
                        } else {
                            // continue above indicator
                            this.path.lineTo(tailX, clampedClose);

                            if (this.monochrome) {
                                this.linePaint.setColor(fillColor);
                            } else {
                                this.linePaint.setColor(negativeColor);
                            }
                        }
                        lastY = clampedClose;
                    } else if (!(currentPrice < this.basePrice)) {
                        // Case: Equal to indicator
                        if (nextPrice > this.basePrice) {
                            // Point on the base with the next close above it. Any pending fill is
                            // closed on the side lastY ended on, or, when lastY is on the middle,
                            // only the stroke is drawn. The path then restarts at this point on
                            // the middle line with the above-base colour.
                            this.linePaint.setStyle(Paint.Style.STROKE);

                            if (lastY > middleY) {
                                this.path.lineTo(lastCloseX, middleY);
                                this.path.close();

                                if ((!this.fillEnabled || (!this.hasLimitPrice && !this.hideVolume)) && !this.monochrome) {
                                    this.fillPaint.setShader(this.downGradient);
                                    canvas.drawPath(this.path, this.fillPaint);
                                }
                                lastCloseX = tailX;
                            } else if (!(lastY < middleY)) {
                                canvas.drawPath(this.path, this.linePaint);
                            } else {
                                this.path.lineTo(lastCloseX, middleY);
                                this.path.close();

                                if ((!this.fillEnabled || (!this.hasLimitPrice && !this.hideVolume)) && !this.monochrome) {
                                    this.fillPaint.setShader(this.priceGradient);
                                    canvas.drawPath(this.path, this.fillPaint);
                                }
                                lastCloseX = tailX;
                            }

                            this.path.reset();
                            this.path.moveTo(tailX, middleY);

                            if (this.monochrome) {
                                this.linePaint.setColor(fillColor);
                            } else {
                                this.linePaint.setColor(negativeColor);
                                this.fillPaint.setShader(this.priceGradient);
                            }
                        } else if (nextPrice < this.basePrice) {
                            this.linePaint.setStyle(Paint.Style.STROKE);

                            if (lastY > middleY) {
                                this.path.lineTo(lastCloseX, middleY);
                                this.path.close();

                                if ((!this.fillEnabled || (!this.hasLimitPrice && !this.hideVolume)) && !this.monochrome) {
                                    this.fillPaint.setShader(this.downGradient);
                                    canvas.drawPath(this.path, this.fillPaint);
                                }
                                lastCloseX = tailX;
                            } else if (!(lastY < middleY)) {
                                canvas.drawPath(this.path, this.linePaint);
                            } else {
                                this.path.lineTo(lastCloseX, middleY);
                                this.path.close();

                                if ((!this.fillEnabled || (!this.hasLimitPrice && !this.hideVolume)) && !this.monochrome) {
                                    this.fillPaint.setShader(this.priceGradient);
                                    canvas.drawPath(this.path, this.fillPaint);
                                }
                                lastCloseX = tailX;
                            }

                            this.path.reset();
                            this.path.moveTo(tailX, middleY);

                            if (this.monochrome) {
                                this.linePaint.setColor(fillColor);
                            } else {
                                this.linePaint.setColor(positiveColor);
                                this.fillPaint.setShader(this.downGradient);
                            }
                        } else if (lastY > middleY) {
                            // Point and next close both on the base: close any fill left from the
                            // previous side, then run a flat line along the middle to the next
                            // point.
                            this.path.lineTo(lastCloseX, middleY);
                            this.path.close();

                            if ((!this.fillEnabled || (!this.hasLimitPrice && !this.hideVolume)) && !this.monochrome) {
                                this.fillPaint.setShader(this.downGradient);
                                canvas.drawPath(this.path, this.fillPaint);
                            }

                            this.path.reset();
                            this.path.moveTo(tailX, middleY);
                            this.path.lineTo(((this.data.indexes.get(nextIndex + 1).intValue() - this.data.indexes.get(nextIndex).intValue()) * this.pixelsPerMinute) + tailX, middleY);
                            lastCloseX = tailX;
                        } else if (!(lastY < middleY)) {
                            this.path.lineTo(tailX + ((this.data.indexes.get(nextIndex + 1).intValue() - this.data.indexes.get(nextIndex).intValue()) * this.pixelsPerMinute), middleY);
                            this.linePaint.setColor(fillColor);
                        } else {
                            this.path.lineTo(lastCloseX, middleY);
                            this.path.close();

                            if ((!this.fillEnabled || (!this.hasLimitPrice && !this.hideVolume)) && !this.monochrome) {
                                this.fillPaint.setShader(this.priceGradient);
                                canvas.drawPath(this.path, this.fillPaint);
                            }

                            this.path.reset();
                            this.path.moveTo(tailX, middleY);
                            this.path.lineTo(((this.data.indexes.get(nextIndex + 1).intValue() - this.data.indexes.get(nextIndex).intValue()) * this.pixelsPerMinute) + tailX, middleY);
                            lastCloseX = tailX;
                        }
                        // A point on the base always leaves lastY on the middle line.
                        lastY = middleY;
                    } else {
                        // Case: Below indicator
                        if (nextPrice > this.basePrice) {
                            // cross above
                            this.path.lineTo(tailX, clampedClose);

                            // Below the base with the next close above it: the mirror of the
                            // downward crossing, with the next y mapped over the upper half.
                            if (highLowDiff == 0.0d) {
                                nextY = (float) this.basePrice;
                            } else {
                                float highRange = this.highPrice2.subtract(this.indicatorOnGraph).floatValue();
                                double ratio = (nextPrice - this.basePrice) / highRange;
                                nextY = middleY - (float) ((middleY - this.bounds.top) * ratio);
                            }

                            // x where the line crosses the middle
                            float lineLength = (this.data.indexes.get(nextIndex + 1).intValue() - this.data.indexes.get(nextIndex).intValue()) * this.pixelsPerMinute;
                            float offset = clampedClose - middleY;
                            float split = tailX + lineLength * Math.abs(offset) / (Math.abs(offset) + Math.abs(nextY - middleY));

                            this.path.lineTo(split, middleY);
                            this.linePaint.setStyle(Paint.Style.STROKE);
                            canvas.drawPath(this.path, this.linePaint);
                            this.path.lineTo(lastCloseX, middleY);
                            this.path.close();

                            if ((!this.fillEnabled || (!this.hasLimitPrice && !this.hideVolume)) && !this.monochrome) {
                                canvas.drawPath(this.path, this.fillPaint);
                            }

                            this.linePaint.setStyle(Paint.Style.STROKE);
                            this.path.reset();
                            this.path.moveTo(split, middleY);

                            if (this.monochrome) {
                                this.linePaint.setColor(fillColor);
                            } else {
                                this.fillPaint.setShader(this.priceGradient);
                                this.linePaint.setColor(negativeColor);
                            }
                            lastCloseX = split;
                        } else if (nextPrice == this.basePrice) {
                            // exactly equal to indicator
                            this.path.lineTo(tailX, clampedClose);
                            float finalX = tailX + ((this.data.indexes.get(nextIndex + 1).intValue() - this.data.indexes.get(nextIndex).intValue()) * this.pixelsPerMinute);
                            this.path.lineTo(finalX, middleY);
                            this.linePaint.setStyle(Paint.Style.STROKE);

                            if (this.monochrome) {
                                this.linePaint.setColor(fillColor);
                            } else {
                                this.linePaint.setColor(positiveColor);
                            }

                            canvas.drawPath(this.path, this.linePaint);
                            this.linePaint.setColor(fillColor);
                        } else {
                            // continue below indicator
                            this.path.lineTo(tailX, clampedClose);

                            if (this.monochrome) {
                                this.linePaint.setColor(fillColor);
                            } else {
                                this.linePaint.setColor(positiveColor);
                            }
                        }
                        lastY = clampedClose;
                    }
                }

                // The high vertex: remember its x and clamped close y, its label text, and the y
                // of its high price for drawPriceLabels.
                if (this.data.highIndex != -1 && currentIndex == this.data.highIndex) {
                    this.cursorX = tailX;
                    this.cursorY = clampedClose;

                    // A zero high entry, or any failure reading it, takes the label from the dates
                    // list at the same index.
                    try {
                        if (this.data.highPrices.get(nextIndex).doubleValue() == 0.0d) {
                            this.priceText2 = this.data.dates.get(nextIndex);
                        } else {
                            this.priceText2 = this.data.highLabel;
                        }
                    } catch (Exception e) {
                        this.priceText2 = this.data.dates.get(nextIndex);
                    }

                    // chartTop is the high price mapped with the same rules as the closes, but
                    // without the clamp.
                    double highPriceValue = this.data.highPrices.get(nextIndex).doubleValue();
                    if (highLowDiff == 0.0d) {
                        this.chartTop = (float) this.basePrice;
                    } else if (highPriceValue == this.basePrice) {
                        this.chartTop = middleY;
                    } else if (highPriceValue > this.basePrice) {
                        this.chartTop = middleY - (float) ((middleY - this.bounds.top) * ((highPriceValue - this.basePrice) / highMinusIndicator));
                    } else {
                        this.chartTop = ((float) ((this.basePrice - highPriceValue) / indicatorMinusLow * (this.bounds.bottom - middleY))) + middleY;
                    }
                }

                // The low vertex, recorded the same way into bottomY, lowMarkY, volumeText and
                // centerLabelX.
                if (this.data.lowIndex != -1 && currentIndex == this.data.lowIndex) {
                    this.bottomY = tailX;
                    this.lowMarkY = clampedClose;

                    try {
                        if (this.data.lowPrices.get(nextIndex).doubleValue() == 0.0d) {
                            this.volumeText = this.data.dates.get(nextIndex);
                        } else {
                            this.volumeText = this.data.lowLabel;
                        }
                    } catch (Exception e) {
                        this.volumeText = this.data.dates.get(nextIndex);
                    }

                    double lowPriceValue = this.data.lowPrices.get(nextIndex).doubleValue();
                    if (highLowDiff == 0.0d) {
                        this.centerLabelX = (float) this.basePrice;
                    } else if (lowPriceValue == this.basePrice) {
                        this.centerLabelX = middleY;
                    } else if (lowPriceValue > this.basePrice) {
                        this.centerLabelX = middleY - ((float) ((lowPriceValue - this.basePrice) / highMinusIndicator * (middleY - this.bounds.top)));
                    } else {
                        this.centerLabelX = ((float) ((this.basePrice - lowPriceValue) / indicatorMinusLow * (this.bounds.bottom - middleY))) + middleY;
                    }
                }

                // remember the vertex nearest to the queried x position
                if (Math.abs(tailX - this.crossX) <= this.invalidValue || this.invalidValue < 0.0f) {
                    if (DEBUG) {
                        Log.d("DiagramNC", "QueryPriceLinePosition:" + this.crossX);
                        Log.d("DiagramNC", "VertexPosition:" + tailX);
                    }

                    // A tie with the best distance so far also replaces it, so the later of two
                    // equally near vertices wins.
                    this.selectedIndex = nextIndex;
                    this.lastPrice2 = clampedClose;
                    this.lineX = tailX;
                    this.invalidValue = Math.abs(tailX - this.crossX);
                    vertexFound = true;
                }

                nextIndex++;
            }

            // vertexFound is not reset per session, so once any vertex has been chosen this never
            // clears the selection.
            if (!vertexFound) {
                this.selectedIndex = -1;
                this.lastPrice2 = -1.0f;
            }

            // Advance past this session's minutes.
            currentX += this.data.marks.get(i).intValue() * this.pixelsPerMinute;

            // Add the break before the next session. Labels are read as "HHMMHHMM": this session's
            // end is in characters 4-8 and the next session's start in characters 0-4. Example:
            // end 1130 and next start 1330 give 120 minutes; a negative result crosses midnight
            // and gets 1440 added.
            if (i < this.data.endTime - 1) {
                int currentHour = Integer.parseInt(this.data.labels.get(i).substring(4, 6));
                int currentMinute = Integer.parseInt(this.data.labels.get(i).substring(6, 8));
                int nextHour = Integer.parseInt(this.data.labels.get(i + 1).substring(0, 2));
                int nextMinute = Integer.parseInt(this.data.labels.get(i + 1).substring(2, 4));

                if (DEBUG) {
                    Log.d("DiagramNC", "NowHour:" + currentHour + " = NowMinute:" + currentMinute);
                    Log.d("DiagramNC", "AfterHour:" + nextHour + " = AfterMinute:" + nextMinute);
                }

                int timeRange = ((nextHour - currentHour) * 60) + nextMinute - currentMinute;
                if (timeRange < 0) {
                    timeRange = (24 * 60) + timeRange;
                }

                // mode -1 draws the break at minute scale, a positive mode draws it that many
                // pixels wide, and 0 draws no gap.
                if (this.data.mode == -1) {
                    currentX += timeRange * this.pixelsPerMinute;
                } else if (this.data.mode > 0) {
                    currentX += this.data.mode;
                }

                if (DEBUG) {
                    Log.d("DiagramNC", "Range:" + timeRange);
                }

                // The break minutes count in the index space too, so the next session's indexes
                // start after them.
                rangeEnd += timeRange;
                rangeStart = rangeEnd;
            }
        }

        if (DEBUG) {
            Log.i("DiagramNC", "--------------------EndDrawPriceVertex--------------------");
        }
    }
    private String date;
    /**
     * Value texts of the info box, rebuilt on every drawQueryPriceLine.
     */
    private String closePriceText;
    private String code;
    private float volumeHighest;
    private String stockCode;
    private int dayMinutes;
    private int labelTextSize;
    private Paint fillPaint2;
    private boolean isDown;
    private float selfTouchLineX;
    private float selfTouchLineY;

    // Draws the query price line and the info box (time, price, change and volume) beside it.
    private void drawQueryPriceLine(Canvas canvas, boolean indexBlank, boolean compareIndexBlank) {
        double price = -1.0;
        if (debugEnabled) {
            Log.i("DiagramNC", "--------------------StartDrawQueryPriceLine--------------------");
        }

        linePaint.reset();
        linePaint.setStrokeWidth(strokeWidth);
        linePaint.setColor(0xFFFFB600); // 255 182 00

        linePaint.setStyle(Paint.Style.FILL);
        float chgHeight = 0.0f;

        // A positive lineX snaps the line to the chosen vertex; otherwise it follows the raw
        // crosshair.
        if (lineX > 0) {
            canvas.drawLine(lineX, lineTop, lineX, lineBottom, linePaint);
        } else {
            canvas.drawLine(crossX, lineTop, crossX, lineBottom, linePaint);
        }

        // The line continues through the volume panel.
        if (VolumeType.VOLUME_OUT == volumeType) {
            if (lineX > 0) {
                canvas.drawLine(lineX, volumeBox.top, lineX, volumeBox.bottom, linePaint);
            } else {
                canvas.drawLine(crossX, volumeBox.top, crossX, volumeBox.bottom, linePaint);
            }
        }

        // Set Text Info
        if ((!animating && this.selectedIndex < data.indexes.size()) || (animating && this.compareIndex < compareData.indexes.size())) {
            if (debugEnabled) {
                Log.i("DiagramNC", "QueryPriceLineIndex:" + selectedIndex);
            }

            // drawPriceVertex clears animating each frame, so in onDraw's order the first clause
            // of the check above decides; a selectedIndex of -1 passes it too. singleMinute is the
            // minute index of the selection: -1 with nothing selected, the compare vertex's index
            // when only that was found, and the main vertex's index otherwise.
            int singleMinute;
            if (indexBlank && compareIndexBlank) {
                singleMinute = -1;
            } else if (indexBlank) {
                singleMinute = compareData.indexes.get(this.compareIndex).intValue();
            } else {
                singleMinute = data.indexes.get(selectedIndex).intValue();
                price = data.closePrices.get(selectedIndex).doubleValue();
            }

            // Middle of the frame, used to pick the half the box goes in and to centre it
            // vertically.
            float centerX = (bounds.right + bounds.bottomLeftX) / 2.0f;
            float centerY = (bounds.top + bounds.bottom) / 2.0f;

            // lastPrice2 is the selected vertex's y, or -1 when none. When a vertex is selected, a
            // tag with its price is drawn in the left column at that height.
            if (this.lastPrice2 >= 0) {
                // Draw white line
                textPaint.setTextAlign(Paint.Align.RIGHT);
                textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                textPaint.setTextSize(textSize);
                textPaint.setColor(Color.BLACK);
                // Horizontal crosshair line at the vertex height, in the crosshair colour.
                canvas.drawLine(bounds.bottomLeftX, lastPrice2, bounds.bottomRightX, lastPrice2, linePaint);
                linePaint.setColor(0xFFFFB600); // 255 182 00
                if (isVolumeVisible()) {
                    String raw;
                    // The tag text is the selected point's dates entry, formatted as a price; a
                    // blank selection shows "--".
                    if (indexBlank) {
                        raw = "--";
                    } else {
                        raw = data.dates.get(this.selectedIndex);
                    }
                    if (useCustomText) {
                        PriceTextRenderer.layoutPrice(
                                PriceFormatUtils.formatByMarket(stockItem.marketType, raw),
                                stockItem,
                                textSize,
                                textPaint,
                                textMetrics,
                                null);
                        // The rectangle is sized from textMetrics after layoutPrice has
                        // filled it, so layoutPrice must run before this call.
                        canvas.drawRect(bounds.left - rightPadding - textMetrics.totalWidth,
                                        lastPrice2 - padding,
                                        padding + (bounds.left - rightPadding),
                                        lastPrice2 + textMetrics.totalHeight,
                                        linePaint);
                        String closePrice4 = PriceFormatUtils.formatByMarket(stockItem.marketType, raw);
                        PriceTextRenderer.drawPrice(canvas, closePrice4, stockItem,
                                bounds.left - rightPadding - labelGap,
                                lastPrice2,
                                labelGap, labelHeight, textSize, textPaint, 5);
                    } else {
                        // Plain-text tag: a rectangle one column wide, from padding above the
                        // vertex to one label height below it.
                        canvas.drawRect(bounds.left - rightPadding - labelGap,
                                        lastPrice2 - padding,
                                        padding + (bounds.left - rightPadding),
                                        lastPrice2 + labelHeight + 2.0f,
                                        linePaint);
                        PriceTextRenderer.drawTextInRect(this.getContext(), bounds.left - rightPadding - labelGap, lastPrice2, bounds.left - rightPadding, lastPrice2 + labelHeight, canvas, textSize, textPaint, PriceFormatUtils.formatByMarket(stockItem.marketType, raw), 5);
                    }
                }
            }

            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setColor(Color.WHITE);
            textPaint.setTextSize(textSize);
            fillPaint2.setTextAlign(Paint.Align.CENTER);
            fillPaint2.setColor(Color.WHITE);
            fillPaint2.setTextSize(textSize);
            linePaint.setColor(Color.argb(255, 0, 0, 0));

            // Calculate hour/min
            int hour = Integer.parseInt(data.labels.get(0).substring(0, 2));
            int minute = Integer.parseInt(data.labels.get(0).substring(2, 4));

            hour = hour + singleMinute / 60;
            minute = minute + singleMinute % 60;

            // minute can reach at most 118, so a single carry is enough.
            if (minute >= 60) {
                hour += 1;
                minute -= 60;
            }

            if (hour >= 24) {
                hour -= 24;
            }

            // instruction box
            textPaint.getTextBounds("時", 0, 1, textBounds);
            float FtoH = textBounds.height() / 2;
            float BtoF = textBounds.width();

            // goodBound is the width of the caption column, measured on the widest caption of the
            // layout in use.
            if (fillEnabled) {
                textPaint.getTextBounds("零(量) : ", 0, 7, textBounds);
            } else {
                textPaint.getTextBounds("時 : ", 0, 4, textBounds);
            }
            float goodBound = textBounds.width();
            // The box width starts from the time text and grows to fit the widest value row.
            if (indexBlank && compareIndexBlank) {
                date = "--:--";
                textPaint.getTextBounds("00:00", 0, 5, textBounds);
            } else {
                String finder = String.format("%02d:%02d", hour, minute);
                date = finder;
                textPaint.getTextBounds(finder, 0, finder.length(), textBounds);
            }
            int rectWidth = textBounds.width();
            int rectHeight = textBounds.height();

            String rawPrice;
            if (indexBlank) {
                rawPrice = "--";
            } else {
                rawPrice = data.dates.get(this.selectedIndex);
            }
            // Custom text keeps the raw string for PriceTextRenderer; plain text is formatted
            // here.
            if (useCustomText) {
                closePriceText = rawPrice;
            } else {
                closePriceText = PriceFormatUtils.formatByMarket(stockItem.marketType, rawPrice);
            }

            float volumeHeight;
            if (useCustomText) {
                PriceTextRenderer.layoutPrice(closePriceText, stockItem, textSize, textPaint, textMetrics, null);
                if (textMetrics.totalWidth > rectWidth) {
                    rectWidth = textMetrics.totalWidth;
                }
                volumeHeight = textMetrics.totalHeight > rectHeight ? (float) textMetrics.totalHeight : rectHeight;
            } else {
                textPaint.getTextBounds(closePriceText, 0, closePriceText.length(), textBounds);
                if (textBounds.width() > rectWidth) {
                    rectWidth = textBounds.width();
                }
                volumeHeight = 0.0f;
            }

            int price_color;
            String chg;
            // 1 = up, 2 = down, 0 = unchanged
            int thirdHand;
            // Change against the base. Above it: the difference (plus the percentage in odd-lot
            // mode), direction 1, red. Below it and non-zero: the same with direction 2, green.
            // Otherwise "--". Example: base 100 and price 103.5 give a difference of 3.5 and, in
            // odd-lot mode, 3.50%.
            if (this.isVolumeVisible()) {
                String _volume = indexBlank ? "0" : data.dates.get(this.selectedIndex);
                // The selected price string is parsed as a BigDecimal. With nothing selected, "0"
                // is used, which falls into the "--" case.
                BigDecimal bigOpenPrice = new BigDecimal(_volume);
                if (bigOpenPrice.compareTo(basePrice2) > 0) {
                    String diff = PriceFormatUtils.formatByMarket(stockItem.marketType, bigOpenPrice.subtract(basePrice2).toPlainString());
                    chg = fillEnabled ? diff + "(" + bigOpenPrice.subtract(basePrice2).divide(basePrice2, 4, BigDecimal.ROUND_DOWN).
                            multiply(percentScale).setScale(2, BigDecimal.ROUND_DOWN).toPlainString() + "%)" : diff;
                    thirdHand = 1;
                    price_color = Color.RED;
                } else if (bigOpenPrice.compareTo(basePrice2) < 0 && bigOpenPrice.compareTo(BigDecimal.ZERO) != 0) {
                    chg = PriceFormatUtils.formatByMarket(stockItem.marketType, basePrice2.subtract(bigOpenPrice).toPlainString());
                    if (fillEnabled) {
                        chg = chg + "(" + basePrice2.subtract(bigOpenPrice).divide(basePrice2, 4, BigDecimal.ROUND_DOWN).
                                multiply(percentScale).setScale(2, BigDecimal.ROUND_DOWN).toPlainString() + "%)";
                    }
                    thirdHand = 2;
                    price_color = Color.GREEN;
                } else {
                    chg = "--";
                    thirdHand = 0;
                    price_color = Color.YELLOW;
                }

                if (useCustomText) {
                    PriceTextRenderer.layoutPrice(chg, stockItem, textSize, textPaint, textMetrics, null);
                    if (textMetrics.totalWidth > rectWidth) {
                        rectWidth = textMetrics.totalWidth;
                    }
                    chgHeight = textMetrics.totalHeight > rectHeight ? (float) textMetrics.totalHeight : rectHeight;
                } else {
                    textPaint.getTextBounds(chg, 0, chg.length(), textBounds);
                    if (textBounds.width() > rectWidth) {
                        rectWidth = textBounds.width();
                    }
                }
            } else {
                chg = "";
                price_color = Color.WHITE;
                thirdHand = 0;
            }

            // Box height is one row per line plus padding units and room for the close caption.
            // Example, plain text with volume: rectHeight 20 and FtoH 6 give 80 + 30 + 35 = 145.
            float boxHeight;
            if (this.data.reversed && true == this.isVolumeVisible()) {
                if (indexBlank) {
                    code = "--";
                } else {
                    // A volume of zero is shown as "--".
                    if (data.volumes.get(this.selectedIndex).floatValue() == 0) {
                        code = "--";
                    } else {
                        code = PriceFormatUtils.formatAmount(this.getContext(), stockItem.marketType, String.valueOf(data.volumes.get(this.selectedIndex)));
                    }
                }
                // The volume string also counts toward the box width.
                textPaint.getTextBounds(code, 0, code.length(), textBounds);
                if (textBounds.width() > rectWidth) {
                    rectWidth = textBounds.width();
                }
                if (!useCustomText) {
                    boxHeight = rectHeight * 4 + FtoH * 5.0f + rectHeight * 7 / 4;
                } else {
                    boxHeight = rectHeight * 2 + volumeHeight + chgHeight + FtoH * 5.0f + rectHeight * 7 / 4;
                }
            } else if (!useCustomText) {
                boxHeight = rectHeight * 3 + FtoH * 4.0f + rectHeight * 7 / 4;
            } else {
                boxHeight = rectHeight + volumeHeight + chgHeight + FtoH * 4.0f + rectHeight * 7 / 4;
            }
            // The box is centred vertically on the frame.
            float offsetY = centerY - boxHeight / 2.0f;

            // Put the box on the half of the chart away from the cursor
            float offsetX;
            if (this.crossX < centerX) {
                // Example: left 50 and right 450 give centerX 250, so a crosshair at 100 centres
                // the box at 350.
                offsetX = (centerX + bounds.right) / 2.0f;
            } else {
                offsetX = (bounds.left + centerX) / 2.0f;
            }

            // The box spans the caption column plus the widest value.
            float textWidth = rectWidth;
            float allBox = textWidth + goodBound;
            float halfBox = allBox / 2.0f;
            float quarterLabel = goodBound / 4.0f;
            // Rectangle
            float rectLeft = offsetX - halfBox - quarterLabel;
            // currentBounds, the tap target that onDown copies, extends a quarter of the caption
            // width beyond the text on each side. The drawn frame, captionLeft to captionRight,
            // extends FtoH on each side instead.
            currentBounds.left = rectLeft;
            currentBounds.top = offsetY;
            float rectRight = offsetX + halfBox + quarterLabel;
            currentBounds.right = rectRight;
            currentBounds.topRightY = offsetY;
            currentBounds.bottomLeftX = rectLeft;
            currentBounds.bottomRightX = rectRight;
            float rectBottom = boxHeight + offsetY;
            currentBounds.bottom = rectBottom;
            currentBounds.bottomRightY = rectBottom;
            float gap = FtoH * 2.0f;
            float captionWidth = allBox + gap;
            float captionLeft = offsetX - captionWidth / 2.0f;
            float captionRight = offsetX + captionWidth / 2.0f;
            // Fill the box black first, then outline the same rectangle in white.
            canvas.drawRect(captionLeft, offsetY, captionRight, rectBottom, linePaint);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setColor(Color.WHITE);
            canvas.drawRect(captionLeft, offsetY, captionRight, rectBottom, linePaint);
            // Odd-lot layouts, with captions centred in their column by fillPaint2. The four cases
            // follow hasLimitPrice and hideVolume. Neither flag shows price, change and volume.
            // Only hasLimitPrice shows price, odd volume and compare price. Only hideVolume shows
            // price and spread. Both show price, compare price and spread.
            if (fillEnabled) {
                textPaint.setTextSize(textSize);
                float textLeft = captionLeft + FtoH;
                float halfLabel = goodBound / 2.0f;
                float labelCenterX = textLeft + halfLabel;
                float firstRowY = offsetY + FtoH + rectHeight;
                canvas.drawText("時: ", labelCenterX, firstRowY, fillPaint2);
                textPaint.setColor(0xFFF18427);
                float valueX = textLeft + goodBound;
                canvas.drawText(date, valueX, firstRowY, textPaint);
                textPaint.setTextSize(textSize);
                textPaint.setColor(Color.WHITE);

                if (!hasLimitPrice && !hideVolume) {
                    float secondRowTop = offsetY + rectHeight * 2;
                    float priceY = secondRowTop + gap;
                    canvas.drawText("價: ", labelCenterX, priceY, fillPaint2);
                    if (indexBlank) {
                        textPaint.setColor(Color.WHITE);
                    } else if (price > basePrice2.floatValue()) {
                        textPaint.setColor(Color.RED);
                    } else if (price < basePrice2.floatValue()) {
                        textPaint.setColor(Color.GREEN);
                    } else {
                        textPaint.setColor(Color.YELLOW);
                    }
                    textPaint.setTextSize(textSize);
                    canvas.drawText(closePriceText, valueX, priceY, textPaint);
                    textPaint.setTextSize(textSize);
                    linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    linePaint.setFlags(Paint.ANTI_ALIAS_FLAG);

                    // With nothing selected, a yellow dot and "--" replace the direction marker
                    // and change.
                    if (indexBlank) {
                        linePaint.setColor(Color.YELLOW);
                        float markerOffset = FtoH * 3.0f;
                        canvas.drawCircle(textLeft + FtoH + halfLabel, secondRowTop + markerOffset + FtoH, FtoH, linePaint);
                        textPaint.setColor(Color.WHITE);
                        textPaint.setTextAlign(Paint.Align.LEFT);
                        canvas.drawText("--", valueX, offsetY + rectHeight * 3 + markerOffset, textPaint);
                    } else {
                        linePaint.setColor(price_color);
                        // ArrowDrawer receives direction 1 for up and 2 for down. Unchanged draws
                        // a plain circle of the same radius.
                        if (thirdHand == 1) {
                            ArrowDrawer.drawArrow(textLeft + FtoH + halfLabel, secondRowTop + FtoH * 3.0f + FtoH, FtoH, 1, linePaint, canvas);
                        } else if (thirdHand == 2) {
                            ArrowDrawer.drawArrow(textLeft + FtoH + halfLabel, secondRowTop + FtoH * 3.0f + FtoH, FtoH, 2, linePaint, canvas);
                        } else {
                            canvas.drawCircle(textLeft + FtoH + halfLabel, secondRowTop + FtoH * 3.0f + FtoH, FtoH, linePaint);
                        }

                        textPaint.setColor(price_color);
                        textPaint.setTextAlign(Paint.Align.LEFT);
                        canvas.drawText(chg, valueX, offsetY + rectHeight * 3 + FtoH * 3.0f, textPaint);
                    }

                    textPaint.setTextAlign(Paint.Align.LEFT);
                    textPaint.setTextSize(textSize);
                    textPaint.setColor(Color.WHITE);
                    float fourthRowTop = offsetY + rectHeight * 4;
                    float volumeY = FtoH * 4.0f + fourthRowTop;
                    canvas.drawText("量(股): ", labelCenterX, volumeY, fillPaint2);
                    textPaint.setColor(Color.YELLOW);
                    canvas.drawText(code, valueX, volumeY, textPaint);

                    textPaint.setColor(0xFF636363);
                    float separatorY = fourthRowTop + FtoH * 5.0f;
                    canvas.drawLine(rectLeft, separatorY, rectRight, separatorY, textPaint);
                    textPaint.setTextSize(textSize - 2.0f);
                    // The close caption's x is offset left of the box centre by a fifth of the
                    // text width plus 1.5 caption widths.
                    canvas.drawText("關閉", offsetX - (textWidth + goodBound * 3.0f / 2.0f) / 5.0f,
                            fourthRowTop + rectHeight * 7 / 4 + FtoH * 17.0f / 4.0f, textPaint);
                } else if (hasLimitPrice && !hideVolume) {
                    float priceY = offsetY + rectHeight * 2 + gap;
                    canvas.drawText("零: ", labelCenterX, priceY, fillPaint2);
                    if (indexBlank) {
                        textPaint.setColor(Color.WHITE);
                    } else if (price > basePrice2.floatValue()) {
                        textPaint.setColor(Color.RED);
                    } else if (price < basePrice2.floatValue()) {
                        textPaint.setColor(Color.GREEN);
                    } else {
                        textPaint.setColor(Color.YELLOW);
                    }
                    textPaint.setTextSize(textSize);
                    canvas.drawText(closePriceText, valueX, priceY, textPaint);

                    textPaint.setTextAlign(Paint.Align.LEFT);
                    textPaint.setTextSize(textSize);
                    textPaint.setColor(Color.WHITE);
                    float oddLotVolumeY = offsetY + rectHeight * 3 + FtoH * 3.0f;
                    canvas.drawText("零(量): ", labelCenterX, oddLotVolumeY, fillPaint2);
                    textPaint.setColor(Color.YELLOW);
                    canvas.drawText(code, valueX, oddLotVolumeY, textPaint);

                    float fourthRowTop = offsetY + rectHeight * 4;
                    float boardLotY = FtoH * 4.0f + fourthRowTop;
                    canvas.drawText("整: ", labelCenterX, boardLotY, fillPaint2);
                    int g_index;

                    if (compareIndexBlank) {
                        textPaint.setColor(Color.WHITE);
                        g_index = -1;
                    } else {
                        // Look up the compare data point at the same minute
                        g_index = -1;
                        // Linear search for the compare point at the same minute. It stops at the
                        // first larger index, so compareData indexes are read as ascending.
                        if (singleMinute >= 0) {
                            for (int i = 0; i < compareData.indexes.size(); i++) {
                                int x = compareData.indexes.get(i).intValue();
                                if (x == singleMinute) {
                                    g_index = i;
                                    break;
                                }
                                if (x > singleMinute) {
                                    textPaint.setColor(Color.WHITE);
                                    break;
                                }
                            }
                        }

                        if (g_index >= 0) {
                            double p = compareData.closePrices.get(g_index).doubleValue();

                            if (p > basePrice2.floatValue()) {
                                textPaint.setColor(Color.RED);
                            } else if (p < basePrice2.floatValue()) {
                                textPaint.setColor(Color.GREEN);
                            } else {
                                textPaint.setColor(Color.YELLOW);
                            }
                        }
                    }
                    textPaint.setTextSize(textSize);
                    // The compare price is shown only when a compare point matched the minute.
                    if (!compareIndexBlank && this.compareIndex != -1 && this.selectedIndex < compareData.dates.size() && g_index >= 0) {
                        canvas.drawText(PriceFormatUtils.formatByMarket(stockItem.marketType, compareData.dates.get(g_index)), valueX, boardLotY, textPaint);
                    } else {
                        canvas.drawText("--", valueX, boardLotY, textPaint);
                    }

                    textPaint.setColor(0xFF636363);
                    float separatorY = fourthRowTop + FtoH * 5.0f;
                    canvas.drawLine(rectLeft, separatorY, rectRight, separatorY, textPaint);
                    textPaint.setTextSize(textSize - 2.0f);
                    canvas.drawText("關閉", offsetX - (textWidth + goodBound * 3.0f / 2.0f) / 5.0f,
                            fourthRowTop + rectHeight * 7 / 4 + FtoH * 17.0f / 4.0f, textPaint);
                } else if (!hasLimitPrice && hideVolume) {
                    float priceY = offsetY + rectHeight * 2 + gap;
                    canvas.drawText("零: ", labelCenterX, priceY, fillPaint2);
                    if (indexBlank) {
                        textPaint.setColor(Color.WHITE);
                    } else if (price > basePrice2.floatValue()) {
                        textPaint.setColor(Color.RED);
                    } else if (price < basePrice2.floatValue()) {
                        textPaint.setColor(Color.GREEN);
                    } else {
                        textPaint.setColor(Color.YELLOW);
                    }
                    textPaint.setTextSize(textSize);
                    canvas.drawText(closePriceText, valueX, priceY, textPaint);

                    float spreadY = offsetY + rectHeight * 3 + FtoH * 3.0f;
                    canvas.drawText("價差: ", labelCenterX, spreadY, fillPaint2);
                    double indiY = 0.0f;

                    // Spread row: coloured by the sign of the extraValues entry at the selection,
                    // and labelled from extraLabels with a "+" for positive values.
                    if (indexBlank || data == null || data.extraValues == null) {
                        textPaint.setColor(Color.WHITE);
                    } else {
                        indiY = data.extraValues.get(this.selectedIndex).doubleValue();
                        if (indiY > 0) {
                            textPaint.setColor(Color.RED);
                        } else if (indiY < 0) {
                            textPaint.setColor(Color.GREEN);
                        } else {
                            textPaint.setColor(Color.YELLOW);
                        }
                    }
                    textPaint.setTextSize(textSize);
                    if (this.selectedIndex < data.dates.size() && !indexBlank && data != null && data.extraLabels != null && this.selectedIndex >= 0) {
                        canvas.drawText(indiY > 0.0 ? "+" + data.extraLabels.get(this.selectedIndex) : data.extraLabels.get(this.selectedIndex),
                                valueX, spreadY, textPaint);
                    } else {
                        canvas.drawText("--", valueX, spreadY, textPaint);
                    }

                    textPaint.setTextAlign(Paint.Align.LEFT);

                    if (this.data.reversed && true == this.isVolumeVisible()) {
                        textPaint.setColor(0xFF636363);
                        float fourthRowTop = offsetY + rectHeight * 4;
                        float separatorY = fourthRowTop + FtoH * 5.0f;
                        canvas.drawLine(rectLeft, separatorY, rectRight, separatorY, textPaint);
                        textPaint.setTextSize(textSize - 2.0f);
                        canvas.drawText("關閉", offsetX - (textWidth + goodBound * 3.0f / 2.0f) / 5.0f,
                                fourthRowTop + rectHeight * 7 / 4 + FtoH * 17.0f / 4.0f, textPaint);
                    } else {
                        textPaint.setColor(0xFF636363);
                        float fourthRowTop = offsetY + rectHeight * 4;
                        float separatorY = fourthRowTop + gap;
                        canvas.drawLine(rectLeft, separatorY, rectRight, separatorY, textPaint);
                        textPaint.setTextSize(textSize - 2.0f);
                        canvas.drawText("關閉", offsetX - (textWidth + goodBound * 3.0f / 2.0f) / 5.0f,
                                fourthRowTop + rectHeight + FtoH * 5.0f / 2.0f, textPaint);
                    }
                } else {
                    float priceY = offsetY + rectHeight * 2 + gap;
                    canvas.drawText("零: ", labelCenterX, priceY, fillPaint2);
                    if (indexBlank) {
                        textPaint.setColor(Color.WHITE);
                    } else if (price > basePrice2.floatValue()) {
                        textPaint.setColor(Color.RED);
                    } else if (price < basePrice2.floatValue()) {
                        textPaint.setColor(Color.GREEN);
                    } else {
                        textPaint.setColor(Color.YELLOW);
                    }
                    textPaint.setTextSize(textSize);
                    canvas.drawText(closePriceText, valueX, priceY, textPaint);

                    float boardLotY = offsetY + rectHeight * 3 + FtoH * 3.0f;
                    canvas.drawText("整: ", labelCenterX, boardLotY, fillPaint2);
                    int g_index;

                    if (compareIndexBlank) {
                        textPaint.setColor(Color.WHITE);
                        g_index = -1;
                    } else {
                        // Look up the compare data point at the same minute
                        g_index = -1;
                        if (singleMinute >= 0) {
                            for (int i = 0; i < compareData.indexes.size(); i++) {
                                int x = compareData.indexes.get(i).intValue();
                                if (x == singleMinute) {
                                    g_index = i;
                                    break;
                                }
                                if (x > singleMinute) {
                                    textPaint.setColor(Color.WHITE);
                                    break;
                                }
                            }
                        }

                        if (g_index >= 0) {
                            double p = compareData.closePrices.get(g_index).doubleValue();

                            if (p > basePrice2.floatValue()) {
                                textPaint.setColor(Color.RED);
                            } else if (p < basePrice2.floatValue()) {
                                textPaint.setColor(Color.GREEN);
                            } else {
                                textPaint.setColor(Color.YELLOW);
                            }
                        }
                    }
                    textPaint.setTextSize(textSize);
                    if (!compareIndexBlank && this.compareIndex != -1 && this.compareIndex < compareData.dates.size() && g_index >= 0) {
                        canvas.drawText(PriceFormatUtils.formatByMarket(stockItem.marketType, compareData.dates.get(g_index)), valueX, boardLotY, textPaint);
                    } else {
                        canvas.drawText("--", valueX, boardLotY, textPaint);
                    }

                    float fourthRowTop = offsetY + rectHeight * 4;
                    float spreadY = FtoH * 4.0f + fourthRowTop;
                    canvas.drawText("價差: ", labelCenterX, spreadY, fillPaint2);
                    double indiY;

                    if (indexBlank) {
                        textPaint.setColor(Color.WHITE);
                        indiY = 0.0;
                    } else {
                        indiY = data.extraValues.get(this.selectedIndex).doubleValue();
                        if (indiY > 0) {
                            textPaint.setColor(Color.RED);
                        } else if (indiY < 0) {
                            textPaint.setColor(Color.GREEN);
                        } else {
                            textPaint.setColor(Color.YELLOW);
                        }
                    }
                    textPaint.setTextSize(textSize);
                    // A spread label of "0" is shown as "--".
                    if (this.selectedIndex < data.extraValues.size() && !indexBlank && data != null && data.extraLabels != null && this.selectedIndex >= 0 && !data.extraLabels.get(this.selectedIndex).equals("0")) {
                        canvas.drawText(indiY > 0.0 ? "+" + data.extraLabels.get(this.selectedIndex) : data.extraLabels.get(this.selectedIndex),
                                valueX, spreadY, textPaint);
                    } else {
                        canvas.drawText("--", valueX, spreadY, textPaint);
                    }

                    textPaint.setColor(0xFF636363);
                    float separatorY = fourthRowTop + FtoH * 5.0f;
                    canvas.drawLine(rectLeft, separatorY, rectRight, separatorY, textPaint);
                    textPaint.setTextSize(textSize - 2.0f);
                    canvas.drawText("關閉", offsetX - (textWidth + goodBound * 3.0f / 2.0f) / 5.0f,
                            fourthRowTop + rectHeight * 7 / 4 + FtoH * 17.0f / 4.0f, textPaint);
                }
            } else {
                // Normal layout: captions start one padding unit inside the box, values start at
                // textLeft + goodBound, and custom-text rows are stacked by their measured
                // heights.
                textPaint.setTextSize(textSize);
                float textLeft = captionLeft + FtoH;
                float firstRowY = offsetY + FtoH + rectHeight;
                canvas.drawText("時: ", textLeft, firstRowY, textPaint);
                textPaint.setColor(0xFFF18427);
                float valueX = textLeft + goodBound;
                canvas.drawText(date, valueX, firstRowY, textPaint);
                textPaint.setTextSize(textSize);
                textPaint.setColor(Color.WHITE);

                if (useCustomText) {
                    canvas.drawText("價: ", textLeft, offsetY + rectHeight + volumeHeight + gap, textPaint);
                } else {
                    canvas.drawText("價: ", textLeft, offsetY + rectHeight * 2 + gap, textPaint);
                }

                if (indexBlank) {
                    textPaint.setColor(Color.WHITE);
                } else if (price > basePrice2.floatValue()) {
                    textPaint.setColor(Color.RED);
                } else if (price < basePrice2.floatValue()) {
                    textPaint.setColor(Color.GREEN);
                } else {
                    textPaint.setColor(Color.YELLOW);
                }
                textPaint.setTextSize(textSize);
                if (useCustomText) {
                    PriceTextRenderer.drawPrice(canvas, closePriceText, stockItem, valueX, offsetY + rectHeight + gap, textWidth, volumeHeight, textSize, textPaint, 3);
                } else {
                    canvas.drawText(closePriceText, valueX, offsetY + rectHeight * 2 + gap, textPaint);
                }
                textPaint.setTextSize(textSize);
                if (useCustomText) {
                    linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    linePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                    linePaint.setColor(price_color);
                    if (thirdHand == 1) {
                        ArrowDrawer.drawArrow(textLeft + FtoH, offsetY + rectHeight + volumeHeight + chgHeight / 2.0f + FtoH * 3.0f, FtoH, 1, linePaint, canvas);
                    } else if (thirdHand == 2) {
                        ArrowDrawer.drawArrow(textLeft + FtoH, offsetY + rectHeight + volumeHeight + chgHeight / 2.0f + FtoH * 3.0f, FtoH, 2, linePaint, canvas);
                    } else {
                        canvas.drawCircle(textLeft + FtoH, offsetY + rectHeight + volumeHeight + chgHeight / 2.0f + FtoH * 3.0f, FtoH, linePaint);
                    }
                    textPaint.setColor(price_color);
                    textPaint.setTextAlign(Paint.Align.LEFT);
                    PriceTextRenderer.drawPrice(canvas, chg, stockItem, valueX, offsetY + rectHeight + volumeHeight + FtoH * 3.0f, textWidth, chgHeight, textSize, textPaint, 3);
                } else {
                    linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    linePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                    if (indexBlank) {
                        linePaint.setColor(Color.YELLOW);
                        float markerOffset = FtoH * 3.0f;
                        canvas.drawCircle(textLeft + FtoH, offsetY + rectHeight * 2 + markerOffset + FtoH, FtoH, linePaint);
                        textPaint.setColor(Color.WHITE);
                        textPaint.setTextAlign(Paint.Align.LEFT);
                        canvas.drawText("--", valueX, offsetY + rectHeight * 3 + markerOffset, textPaint);
                    } else {
                        linePaint.setColor(price_color);
                        if (thirdHand == 1) {
                            ArrowDrawer.drawArrow(textLeft + FtoH, offsetY + rectHeight * 2 + FtoH * 3.0f + FtoH, FtoH, 1, linePaint, canvas);
                        } else if (thirdHand == 2) {
                            ArrowDrawer.drawArrow(textLeft + FtoH, offsetY + rectHeight * 2 + FtoH * 3.0f + FtoH, FtoH, 2, linePaint, canvas);
                        } else {
                            canvas.drawCircle(textLeft + FtoH, offsetY + rectHeight * 2 + FtoH * 3.0f + FtoH, FtoH, linePaint);
                        }
                        textPaint.setColor(price_color);
                        textPaint.setTextAlign(Paint.Align.LEFT);
                        canvas.drawText(chg, valueX, offsetY + rectHeight * 3 + FtoH * 3.0f, textPaint);
                    }
                }

                textPaint.setTextAlign(Paint.Align.LEFT);

                // data.reversed gates the volume row here, as it gates the volume bars in onDraw.
                if (this.data.reversed && true == this.isVolumeVisible()) {
                    textPaint.setTextSize(textSize);
                    if (useCustomText) {
                        textPaint.setColor(Color.WHITE);
                        float chgBottom = offsetY + rectHeight + volumeHeight + chgHeight;
                        float volumeRowTop = chgBottom + rectHeight;
                        float volumeY = FtoH * 4.0f + volumeRowTop;
                        canvas.drawText("量: ", textLeft, volumeY, textPaint);
                        textPaint.setColor(Color.YELLOW);
                        canvas.drawText(code, valueX, volumeY, textPaint);
                        textPaint.setColor(0xFF636363);
                        float separatorY = volumeRowTop + FtoH * 5.0f;
                        canvas.drawLine(rectLeft, separatorY, rectRight, separatorY, textPaint);
                        textPaint.setTextSize(textSize - 2.0f);
                        canvas.drawText("關閉 ", (captionRight + captionLeft) / 2.0f - BtoF, chgBottom + rectHeight * 7 / 4 + FtoH * 6.0f,
                                textPaint);
                    } else {
                        textPaint.setColor(Color.WHITE);
                        float fourthRowTop = offsetY + rectHeight * 4;
                        float volumeY = FtoH * 4.0f + fourthRowTop;
                        canvas.drawText("量: ", textLeft, volumeY, textPaint);
                        textPaint.setColor(Color.YELLOW);
                        canvas.drawText(code, valueX, volumeY, textPaint);
                        textPaint.setColor(0xFF636363);
                        float separatorY = fourthRowTop + FtoH * 5.0f;
                        canvas.drawLine(rectLeft, separatorY, rectRight, separatorY, textPaint);
                        textPaint.setTextSize(textSize - 2.0f);
                        canvas.drawText("關閉", offsetX - (textWidth + goodBound * 3.0f / 2.0f) / 5.0f,
                                fourthRowTop + rectHeight * 7 / 4 + FtoH * 17.0f / 4.0f, textPaint);
                    }
                } else if (useCustomText) {
                    textPaint.setColor(0xFF636363);
                    float lastRowTop = offsetY + rectHeight + volumeHeight + chgHeight + rectHeight;
                    float separatorY = lastRowTop + gap;
                    canvas.drawLine(rectLeft, separatorY, rectRight, separatorY, textPaint);
                    textPaint.setTextSize(textSize - 2.0f);
                    canvas.drawText("關閉 ", offsetX - (textWidth + goodBound * 3.0f / 2.0f) / 5.0f, lastRowTop + FtoH * 5.0f / 2.0f,
                            textPaint);
                } else {
                    textPaint.setColor(0xFF636363);
                    float fourthRowTop = offsetY + rectHeight * 4;
                    float separatorY = fourthRowTop + gap;
                    canvas.drawLine(rectLeft, separatorY, rectRight, separatorY, textPaint);
                    textPaint.setTextSize(textSize - 2.0f);
                    canvas.drawText("關閉", offsetX - (textWidth + goodBound * 3.0f / 2.0f) / 5.0f, fourthRowTop + rectHeight + FtoH * 5.0f / 2.0f,
                            textPaint);
                }
            }
        }

        if (debugEnabled) {
            Log.i("DiagramNC", "--------------------EndDrawQueryPriceLine--------------------");
        }
    }


    private float afterTotalLimitVolume;

    private BigDecimal highestPrice;
    private BigDecimal lowestPrice;
    private LinearGradient priceLinearGradient;
    private LinearGradient downLinearGradient;
    private String unitText;

    /**
     * 畫統計圖
     *
     * @param canvas
     */
    private void drawVolume(Canvas canvas) {
        if (DEBUG) {
            Log.i("DiagramNC", "--------------------StartDrawSpreadVertex--------------------");
        }
        // Spread bars need a non-zero range from updatePriceRange2: lastPrice is the top spread
        // bound and highLimit the bottom one.
        if (lastPrice == null
                || highLimit == null
                || lastPrice.equals(zeroValue)
                || highLimit.equals(zeroValue))
            return;

        linePaint.reset();
        linePaint.setStyle(Paint.Style.STROKE);

        // Draws the spread bars of the full odd-lot spread view: one bar per point from the middle
        // line, up for a positive extraValues entry and down for a negative one, with sessions and
        // breaks laid out as in drawPriceVertex.
        float originX = bounds.bottomLeftX;
        float beforeLimitedHeight = lastPrice.floatValue();
        float afterLimitedHeight = highLimit.floatValue();

        int intervalBefore = 0;
        int offset = 0;
        int i = 0;
        float mid = ((bounds.bottom - bounds.top) / 2f) + bounds.top;

        for (int labelIndex = 0; labelIndex < data.labels.size(); labelIndex++) {
            intervalBefore += data.marks.get(labelIndex).intValue();
            for (; i < data.indexes.size() && data.indexes.get(i) <= intervalBefore; i++) {
                double diff = data.extraValues.get(i).doubleValue();

                if (diff > 0) {
                    float x = originX + ((data.indexes.get(i) - offset) * pixelsPerMinute);
                    linePaint.setColor(Color.rgb(117, 11, 12));
                    linePaint.setStyle(Paint.Style.FILL);
                    // Positive spreads are scaled against lastPrice over the upper half. Example:
                    // spread 2, lastPrice 4 and an upper half of 150 pixels give a bar 75 pixels
                    // tall.
                    float height = (float) diff / beforeLimitedHeight * (mid - bounds.top);
                    // Each bar is 2.4 minutes wide and centred on the point: 4.8 pixels at 2
                    // pixels per minute.
                    canvas.drawRect(x - (1.2f * pixelsPerMinute)
                            , mid - height, x + (1.2f * pixelsPerMinute)
                            , mid, linePaint);
                } else if (diff < 0) {
                    float x = originX + ((data.indexes.get(i) - offset) * pixelsPerMinute);
                    linePaint.setColor(Color.rgb(9, 95, 12));
                    linePaint.setStyle(Paint.Style.FILL);
                    // Negative values are scaled against highLimit over the lower half. diff is
                    // negative here, so height is negative as well.
                    float height = (float) diff / afterLimitedHeight * (bounds.bottom - mid);
                    // With the bounds from updatePriceRange2, highLimit is negative, so a negative
                    // spread divided by it gives a positive height and the bar runs down from mid.
                    canvas.drawRect(x - (1.2f * pixelsPerMinute)
                            , mid
                            , x + (1.2f * pixelsPerMinute)
                            , mid + height, linePaint);
                }
            }
            // Session advance and break handling match drawPriceVertex.
            originX += (data.marks.get(labelIndex).intValue() * pixelsPerMinute);
            if (labelIndex < data.endTime - 1) {
                int nowHour = Integer.parseInt(data.labels.get(labelIndex).substring(4, 6));
                int nowMinute = Integer.parseInt(data.labels.get(labelIndex).substring(6, 8));

                int duringHour = Integer.parseInt(data.labels.get(labelIndex + 1).substring(0, 2));
                int duringMinute = Integer.parseInt(data.labels.get(labelIndex + 1).substring(2, 4));

                int range = ((duringHour - nowHour) * 60) + duringMinute - nowMinute;
                if (range < 0)
                    range += 1440;
                if (data.mode == -1) {
                    originX += range * pixelsPerMinute;
                } else if (data.mode > 0) {
                    originX += data.mode;
                }
                if (DEBUG) {
                    Log.d("DiagramNC", "Range:" + range);
                }
                intervalBefore += range;
                offset = intervalBefore;
            }
        }
        if (DEBUG) {
            Log.i("DiagramNC", "--------------------EndDrawVolumeVertex--------------------");
        }
    }
    private boolean animation;
    private BigDecimal limitedPrice;
    private BigDecimal firstPrice;

    /**
     * Draws a second series over the chart with the same run and crossing logic as
     * drawPriceVertex. onDraw calls it with mode 1, which draws compareData in one colour and
     * returns early when that series has no points. It also continues the nearest-vertex search,
     * so a nearer compare point can take over the crosshair.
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
        // The vertical scale comes from highestPrice and lowestPrice, which setNCData tracks, not
        // from the range used for the main line.
        double beforeLimitedHeight = highestPrice.subtract(lowestPrice).doubleValue();
        double beforeHeight = 0;
        double afterHeight = 0;

        path.reset();
        linePaint.reset();
        linePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(strokeWidth);

        double diff;
        // Finds the largest rise above basePrice and the largest fall below it, measured on the
        // main data.
        for (int labelSize = 0; labelSize < data.closePrices.size(); labelSize++) {
            diff = data.closePrices.get(labelSize).doubleValue() - basePrice;
            if (diff > 0) {
                if (beforeHeight < diff)
                    beforeHeight = diff;
            } else if (diff < 0) {
                if (afterHeight > diff)
                    afterHeight = diff;
            }
        }
        //畫線段漸層
        float percent = maxPrice2 - basePrice != 0 ? (float) (beforeHeight / (maxPrice2 - basePrice)) : 1;
        float percent2 = maxPrice2 - basePrice != 0 ? (float) (afterHeight / (minPriceValue - basePrice)) : 1;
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
        // pointBottom starts on the middle line, so a first point away from the session edge is
        // joined from there.
        float testBottom, testTop, pointBottom = mid, pointTop = 0, nextTop;

        float originX = bounds.bottomLeftX;
        // Spans above and below the centre that map a price onto each half; scale is half the
        // frame height.
        double beforeLimitedData = highestPrice.subtract(indicatorOnGraph).doubleValue();
        double afterLimitedData = indicatorOnGraph.subtract(lowestPrice).doubleValue();

        int intervalBefore = 0;
        int intervalAfter = 0;

        float pointX = 0;

        int offset = 0;
        boolean firstPoint;
        float interval = 0;
        // Session loop as in drawPriceVertex, over the compare data's labels and marks.
        for (int labelIndex = 0; labelIndex < tempData.labels.size(); labelIndex++) {

            if (labelIndex != 0)
                intervalAfter = intervalBefore;
            intervalBefore += tempData.marks.get(labelIndex).intValue();

            firstPoint = true;
            path.reset();
            for (; i < tempData.indexes.size() && tempData.indexes.get(i) <= intervalBefore; i++) {
                int minute = tempData.indexes.get(i);
                double price = tempData.closePrices.get(i).doubleValue();
                // An index smaller than the previous one ends this session's loop.
                if (i > 0 && minute < tempData.indexes.get(i - 1))
                    break;

                // Points inside the break before this session are skipped.
                if (tempData.indexes.get(i) < intervalAfter) {
                    continue;
                }
                switch (beforeLimitedHeight > 0 ? 1 : beforeLimitedHeight == 0 ? 0 : -1) {
                    case 0:
                        // With zero spread, y is set to basePrice as a raw value rather than to a
                        // pixel position. The clamp that follows keeps it inside
                        // lineTop..lineBottom.
                        pointTop = (float) basePrice;
                        break;
                    default:
                        if (price == basePrice) {
                            pointTop = mid;
                        } else if (price > basePrice) {
                            pointTop = mid - (float) ((price - basePrice) / beforeLimitedData * scale);
                        } else {
                            pointTop = (float) ((basePrice - price) / afterLimitedData * scale) + mid;
                        }
                        break;
                }
                if (pointTop < lineTop) {
                    pointTop = lineTop;
                } else if (pointTop > lineBottom) {
                    pointTop = lineBottom;
                }
                if (firstPoint) {
                    pointX = originX + ((tempData.indexes.get(i) - offset) * pixelsPerMinute);

                    if (tempData.indexes.get(i) == offset) { //第一個點位置對齊左側
                        path.moveTo(pointX, pointTop);
                    } else {
                        path.moveTo(originX, pointBottom);
                        path.lineTo(pointX, pointTop);
                        pointX = originX;
                    }
                    if (monochrome) {
                        linePaint.setColor(fillColor);
                    } else if (price > basePrice) {
                        fillPaint.setShader(priceLinearGradient);
                        linePaint.setColor(beforeColor);
                    } else if (price < basePrice) {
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

                if (i != tempData.indexes.size() - 1
                        && tempData.indexes.get(i + 1) <= intervalBefore) {
                    //試算下個點大約的位置
                    double priceInterval = tempData.closePrices.get(i + 1).doubleValue();
                    testBottom = originX + (tempData.indexes.get(i) - offset) * pixelsPerMinute;
                    testTop = originX + (tempData.indexes.get(i) - offset) * pixelsPerMinute;

                    if (price > basePrice) {
                        if (priceInterval < basePrice) {
                            path.lineTo(testBottom, pointTop);
                            switch (beforeLimitedHeight > 0 ? 1 : beforeLimitedHeight == 0 ? 0 : -1) {
                                case 0:
                                    nextTop = (float) basePrice;
                                    break;
                                default:
                                    nextTop = (float) ((basePrice - priceInterval) / indicatorOnGraph.subtract(lowestPrice).floatValue() * scale) + mid;
                                    break;
                            }
                            interval = (tempData.indexes.get(i + 1) - tempData.indexes.get(i)) * pixelsPerMinute;
                            // Crossing point by linear interpolation, as in drawPriceVertex.
                            testBottom += interval * Math.abs(pointTop - mid) / (Math.abs(pointTop - mid) + Math.abs(nextTop - mid));
                            path.lineTo(testBottom, mid);
                            linePaint.setStyle(Paint.Style.STROKE);
                            canvas.drawPath(path, linePaint);

                            path.lineTo(pointX, mid);
                            path.close();
                            // Fill is left out in monochrome mode, and also when fillEnabled is set
                            // together with hasLimitPrice or hideVolume.
                            if (fillEnabled && (hasLimitPrice || hideVolume) || monochrome) {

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
                        } else if (priceInterval == basePrice) {
                            //試算到基本線大約的位置
                            path.lineTo(testBottom, pointTop);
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
                    } else if (price < basePrice) {
                        if (priceInterval > basePrice) {
                            //試算到基本線大約的位置
                            path.lineTo(testBottom, pointTop);
                            switch (beforeLimitedHeight > 0 ? 1 : beforeLimitedHeight == 0 ? 0 : -1) {
                                case 0:
                                    nextTop = (float) basePrice;
                                    break;
                                default:
                                    nextTop = mid - (float) (scale * ((priceInterval - basePrice) / highestPrice.subtract(indicatorOnGraph).floatValue()));
                                    break;
                            }
                            interval = (tempData.indexes.get(i + 1) - tempData.indexes.get(i)) * pixelsPerMinute;
                            testBottom += interval * Math.abs(pointTop - mid) / (Math.abs(pointTop - mid) + Math.abs(nextTop - mid));
                            path.lineTo(testBottom, mid);
                            linePaint.setStyle(Paint.Style.STROKE);
                            canvas.drawPath(path, linePaint);
                            path.lineTo(pointX, mid);
                            path.close();
                            if (fillEnabled && (hasLimitPrice || hideVolume) || monochrome) {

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
                        } else if (priceInterval == basePrice) {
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
                        if (priceInterval > basePrice) {
                            // A point on the base: close the fill pending from the previous side,
                            // then restart on the middle line with the tint of the side the next
                            // close lies on.
                            linePaint.setStyle(Paint.Style.STROKE);
                            if (pointBottom > mid) {
                                path.lineTo(pointX, mid);
                                path.close();
                                if (fillEnabled && (hasLimitPrice || hideVolume) || monochrome) {

                                } else {
                                    fillPaint.setShader(downLinearGradient);
                                    canvas.drawPath(path, fillPaint);
                                }
                                pointX = testBottom;
                            } else if (pointBottom < mid) {
                                path.lineTo(pointX, mid);
                                path.close();
                                if (fillEnabled && (hasLimitPrice || hideVolume) || monochrome) {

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
                        } else if (priceInterval < basePrice) {
                            linePaint.setStyle(Paint.Style.STROKE);
                            if (pointBottom > mid) {
                                path.lineTo(pointX, mid);
                                path.close();
                                if (fillEnabled && (hasLimitPrice || hideVolume) || monochrome) {

                                } else {
                                    fillPaint.setShader(downLinearGradient);
                                    canvas.drawPath(path, fillPaint);
                                }
                                pointX = testBottom;
                            } else if (pointBottom < mid) {
                                path.lineTo(pointX, mid);
                                path.close();
                                if (fillEnabled && (hasLimitPrice || hideVolume) || monochrome) {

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
                            if (fillEnabled && (hasLimitPrice || hideVolume) || monochrome) {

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
                            if (fillEnabled && (hasLimitPrice || hideVolume) || monochrome) {

                            } else {
                                fillPaint.setShader(priceLinearGradient);
                                canvas.drawPath(path, fillPaint);
                            }
                            path.reset();
                            path.moveTo(testBottom, mid);
                            path.lineTo(testBottom + ((tempData.indexes.get(i + 1) - tempData.indexes.get(i)) * pixelsPerMinute), mid);
                            pointX = testBottom;
                        } else {
                            path.lineTo(testBottom + ((tempData.indexes.get(i + 1) - tempData.indexes.get(i)) * pixelsPerMinute), mid);
                            linePaint.setColor(fillColor);
                        }
                        pointTop = mid;
                    }
                } else {
                    /**
                     * 已經是最後一個點
                     * */
                    testBottom = originX + (tempData.indexes.get(i) - offset) * pixelsPerMinute;
                    testTop = originX + (tempData.indexes.get(i) - offset) * pixelsPerMinute;
                    // Last point of the session: stroke it, then close the fill half a minute to
                    // the right along the middle line.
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
                    path.lineTo(testBottom + (pixelsPerMinute / 2), mid);
                    path.lineTo(testBottom, mid);
                    path.lineTo(pointX, mid);
                    path.close();
                    if (fillEnabled && (hasLimitPrice || hideVolume) || monochrome) {

                    } else {
                        canvas.drawPath(path, fillPaint);
                    }
                    linePaint.setStyle(Paint.Style.STROKE);
                    path.reset();
                }
                // Operator precedence makes this read as (hasLimitPrice and within the best
                // distance) or no distance yet. A compare point at exactly the best distance only
                // sets compareIndex. A nearer one also clears selectedIndex and moves lineX, so
                // the info box shows the compare row without a main price. Either way lastPrice2
                // becomes -1, which suppresses the horizontal line and price tag.
                if (hasLimitPrice && Math.abs(testTop - crossX) <= invalidValue || invalidValue < 0) {
                    if (DEBUG) {
                        Log.d("DiagramNC", "QueryPriceLinePosition:" + crossX);
                        Log.d("DiagramNC", "VertexPosition:" + testTop);
                    }
                    animation = true;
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
                // pointBottom carries this point's y to the next one, like lastY in
                // drawPriceVertex.
                pointBottom = pointTop;
            }
            // x advances by the main data's session length, while the index bookkeeping uses the
            // compare data's labels and marks.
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
    private int displayHour;
    private int precision = 2;

    /**
     * Computes pixelsPerMinute from the session layout in data.timeRanges and draws the hour grid
     * lines and labels. The volume bars, spread bars and both price lines use the scale it leaves,
     * later in onDraw. There are three layouts: a single closed range, a single range, and several
     * ranges with breaks. Items whose code starts with "*" get their own labelling of the
     * several-range layout.
     */
    private void drawTimeLine(Canvas canvas) {
        if (debugEnabled) {
            Log.i("DiagramNC", "--------------------StartDrawTimeLine--------------------");
        }

        this.linePaint.reset();
        // 判斷是否要顯示時間線和時間文字
        if (!this.getIsShowTime()) {
            // Colour 0 is fully transparent, so when time is hidden the lines and labels are still
            // laid out but do not show.
            this.linePaint.setColor(0);
            this.textPaint.setColor(0);
        } else {
            this.linePaint.setColor(-13355980);
            this.textPaint.setColor(-1);
        }

        this.textPaint.setTextSize(this.textSize);
        this.textPaint.setFlags(1);
        this.textPaint.setTextAlign(Paint.Align.LEFT);

        float left = this.bounds.left;
        // Ranges are read as "HHMMHHMM": start hour, start minute, end hour, end minute.
        int startHour2 = Integer.parseInt(this.data.timeRanges.get(0).substring(0, 2));
        int startMinute = Integer.parseInt(this.data.timeRanges.get(0).substring(2, 4));
        if (this.data.closed && this.data.endTime == 1) {
            this.linePaint.reset();
            this.linePaint.setColor(-13355980);

            // Example: 480 pixels across for a count of 240 minutes gives 2 pixels per minute.
            this.pixelsPerMinute = (this.bounds.right - left) / this.data.count;
            float labelEnd = left - this.bottomOffset;

            // A range that does not start on the hour gets its first line at the next full hour.
            // Example: a start of 09:30 puts hour 10 at 30 minutes in.
            if (startMinute != 0) {
                left += (60 - startMinute) * this.pixelsPerMinute;
                startHour2++;
            }

            while (left <= this.bounds.bottomRightX) {
                // No line on the left edge, which the frame already draws.
                if (left != this.bounds.bottomLeftX) {
                    if (this.volumeType == VolumeType.VOLUME_OUT) {
                        canvas.drawLine(left, this.volumeBox.top, left, this.volumeBox.bottom, this.linePaint);
                    }
                    canvas.drawLine(left, this.lineTop, left, this.lineBottom, this.linePaint);
                }

                if (debugEnabled) {
                    Log.d("DiagramNC", "DrawHour:" + startHour2 + " = DrawX:" + left);
                }

                String drawHour2 = String.format("%02d", startHour2);
                this.textPaint.getTextBounds(drawHour2, 0, drawHour2.length(), this.textBounds);
                int tw2 = this.textBounds.width();
                this.textBounds.height();

                // A label is drawn only if it starts past the end of the previous one, so crowded
                // labels are skipped rather than overlapped.
                if (left - this.bottomOffset >= labelEnd) {
                    canvas.drawText(drawHour2, left - tw2 / 2, this.baselineY - this.precision, this.textPaint);
                    labelEnd = tw2 + left;
                }

                float right = this.bounds.bottomRightX;
                if (left == right) {
                    break;
                }
                startHour2++;
                if (startHour2 == 24) {
                    startHour2 = 0;
                }
                left += this.pixelsPerMinute * 60.0F;
                // An overshoot of less than one minute snaps to the right edge, so a range ending
                // on the hour gets its last line exactly there.
                if (left > right && Math.abs(left - right) < this.pixelsPerMinute) {
                    left = this.bounds.bottomRightX;
                }
            }
        } else {
            this.pixelsPerMinute = 0.0F;
            float labelEnd = this.bounds.left;

            if (this.data.endTime <= 1) {
                if (debugEnabled) {
                    Log.d("DiagramNC", "ThisRange:" + this.data.timeRanges.get(0));
                }

                // Single range: the scale runs from bounds.left to the right edge over the range's
                // count of minutes.
                this.pixelsPerMinute = (this.bounds.bottomRightX - this.bounds.left) / this.data.count;

                if (startMinute != 0) {
                    left += (60 - startMinute) * this.pixelsPerMinute;
                    if (++startHour2 == 24) {
                        startHour2 = 0;
                    }
                }

                while (left <= this.bounds.bottomRightX) {
                    if (left != this.bounds.bottomLeftX) {
                        if (this.volumeType == VolumeType.VOLUME_OUT) {
                            canvas.drawLine(left, this.volumeBox.top, left, this.volumeBox.bottom, this.linePaint);
                        }
                        canvas.drawLine(left, this.lineTop, left, this.lineBottom, this.linePaint);
                    }

                    String drawHour2 = String.format("%02d", startHour2);
                    this.textPaint.getTextBounds(drawHour2, 0, drawHour2.length(), this.textBounds);
                    int tw2 = this.textBounds.width();
                    this.textBounds.height();

                    if (left >= labelEnd) {
                        float halfWidth = tw2 / 2;
                        canvas.drawText(drawHour2, left - halfWidth, this.baselineY - this.precision, this.textPaint);
                        // The next label must start half a label width past the end of this one.
                        labelEnd = tw2 + left + halfWidth;
                    }

                    float right = this.bounds.bottomRightX;
                    if (left == right) {
                        break;
                    }
                    if (++startHour2 == 24) {
                        startHour2 = 0;
                    }
                    left += this.pixelsPerMinute * 60.0F;
                    if (left > right && Math.abs(left - right) < this.pixelsPerMinute) {
                        left = this.bounds.bottomRightX;
                    }
                }
            } else {
                // 先累計各時段之間的間隔
                for (int i = 1; i < this.data.timeRanges.size(); i++) {
                    String past = this.data.timeRanges.get(i - 1);
                    String current = this.data.timeRanges.get(i);
                    if (!current.substring(0, 4).equals(past.substring(4, 8))) {
                        int sessionGap = this.data.sessionGap;
                        if (sessionGap == -1) {
                            // With sessionGap -1 the break between two ranges is the minutes from
                            // the previous end to the next start; a negative span crosses midnight.
                            // pixelsPerMinute holds this running minute total until it is turned
                            // into a scale further down.
                            int gapMinutes = (Integer.parseInt(current.substring(0, 2)) - Integer.parseInt(past.substring(4, 6))) * 60
                                    + Integer.parseInt(current.substring(2, 4)) - Integer.parseInt(past.substring(6, 8));
                            this.pixelsPerMinute += gapMinutes < 0 ? gapMinutes + 24 * 60 : gapMinutes;
                        } else if (sessionGap > 0) {
                            this.pixelsPerMinute += (float) sessionGap;
                        }
                    }
                }

                int sessionGap = this.data.sessionGap;
                if (sessionGap == -1) {
                    // Breaks counted as minutes: scale = width / (trading minutes + break
                    // minutes). Example: 600 pixels, count 270 and one 90-minute break give 600 /
                    // 360 ≈ 1.67. With breaks as fixed pixels, the break pixels are taken off the
                    // width first; with sessionGap 0 there are no breaks.
                    this.pixelsPerMinute = (this.bounds.bottomRightX - this.bounds.bottomLeftX) / (this.data.count + this.pixelsPerMinute);
                } else if (sessionGap > 0) {
                    this.pixelsPerMinute = (this.bounds.bottomRightX - this.bounds.bottomLeftX - this.pixelsPerMinute) / this.data.count;
                } else {
                    this.pixelsPerMinute = (this.bounds.bottomRightX - this.bounds.bottomLeftX) / this.data.count;
                }

                String drawTime1 = "";
                for (int i = 0; i < this.data.timeRanges.size(); i++) {
                    this.linePaint.reset();
                    this.linePaint.setColor(-13355980);

                    String thisRange = this.data.timeRanges.get(i);
                    int hour = Integer.parseInt(thisRange.substring(0, 2));
                    int minute = Integer.parseInt(thisRange.substring(2, 4));
                    int rangeStartHour = Integer.parseInt(thisRange.substring(0, 2));
                    int rangeStartMinute = Integer.parseInt(thisRange.substring(2, 4));
                    int endHour = Integer.parseInt(thisRange.substring(4, 6));
                    int endMinute = Integer.parseInt(thisRange.substring(6, 8));

                    if (debugEnabled) {
                        Log.d("DiagramNC", "ThisRange:" + thisRange);
                        Log.d("DiagramNC", "Hour:" + hour + " = Minute:" + minute);
                        Log.d("DiagramNC", "StartHour:" + rangeStartHour + " = StartMinute:" + rangeStartMinute);
                        Log.d("DiagramNC", "EndHour:" + endHour + " = EndMinute:" + endMinute);
                    }

                    // Codes starting with "*" label the first range's start, the second range's
                    // start as "end/start", and the second range's end, with grid lines every
                    // three hours in between.
                    if (this.stockItem != null && this.stockItem.code.startsWith("*")) {
                        float drawX2;
                        if (i == 0) {
                            if (this.volumeType == VolumeType.VOLUME_OUT) {
                                canvas.drawLine(left, this.volumeBox.top, left, this.volumeBox.bottom, this.linePaint);
                            }
                            canvas.drawLine(left, this.lineTop, left, this.lineBottom, this.linePaint);

                            StringBuilder builder = new StringBuilder();
                            String str2 = String.format("%02d", hour);
                            String str3 = String.format("%02d", minute);
                            builder.append(str2);
                            builder.append(":");
                            builder.append(str3);
                            this.textPaint.getTextBounds(builder.toString(), 0, builder.toString().length(), this.textBounds);
                            int tw2 = this.textBounds.width();

                            if (left >= labelEnd) {
                                labelEnd = left + tw2;
                                canvas.drawText(builder.toString(), left, this.baselineY - this.precision, this.textPaint);
                            }

                            // An end hour before the start hour means the range crosses midnight.
                            drawX2 = endHour < rangeStartHour
                                    ? minutesBetween(true, rangeStartHour, rangeStartMinute, endHour, endMinute) * this.pixelsPerMinute + left
                                    : minutesBetween(false, rangeStartHour, rangeStartMinute, endHour, endMinute) * this.pixelsPerMinute + left;
                            drawTime1 = String.format("%02d", endHour) + ":" + String.format("%02d", endMinute);
                        } else {
                            drawX2 = 0.0F;
                        }

                        if (i == 1) {
                            Paint paint = new Paint();
                            paint.setColor(-13355980);
                            paint.setStrokeWidth(this.strokeWidth * 1.5F);

                            if (this.volumeType == VolumeType.VOLUME_OUT) {
                                canvas.drawLine(left, this.volumeBox.top, left, this.volumeBox.bottom, paint);
                            }
                            canvas.drawLine(left, this.lineTop, left, this.lineBottom, paint);

                            StringBuilder builder = new StringBuilder();
                            String str2 = String.format("%02d", hour);
                            String str3 = String.format("%02d", minute);
                            builder.append(drawTime1);
                            builder.append("/");
                            builder.append(str2);
                            builder.append(":");
                            builder.append(str3);
                            this.textPaint.getTextBounds(builder.toString(), 0, builder.toString().length(), this.textBounds);
                            int tw2 = this.textBounds.width();

                            if (left >= labelEnd) {
                                labelEnd = left + tw2;
                                canvas.drawText(builder.toString(), left - tw2 / 2,
                                        this.baselineY - this.precision, this.textPaint);
                            }

                            float spanMinutes;
                            if (endHour < rangeStartHour) {
                                spanMinutes = minutesBetween(true, rangeStartHour, rangeStartMinute, endHour, endMinute);
                            } else {
                                spanMinutes = minutesBetween(false, rangeStartHour, rangeStartMinute, endHour, endMinute);
                            }
                            drawX2 = left + spanMinutes * this.pixelsPerMinute;
                        }

                        // 每三小時畫一條格線
                        float gridX = left + this.pixelsPerMinute * 180.0F;
                        int gridHour = hour + 3;
                        for (; gridX <= drawX2; gridX += this.pixelsPerMinute * 180.0F) {
                            if (this.volumeType == VolumeType.VOLUME_OUT) {
                                canvas.drawLine(gridX, this.volumeBox.top, gridX, this.volumeBox.bottom, this.linePaint);
                            }
                            canvas.drawLine(gridX, this.lineTop, gridX, this.lineBottom, this.linePaint);
                            if (gridX >= drawX2) {
                                break;
                            }
                            int nextHour = gridHour + 3;
                            if (nextHour >= 24) {
                                // Wraps past midnight: 21 + 3 = 24 becomes 0, and 22 + 3 becomes
                                // 1.
                                gridHour -= 21;
                            } else {
                                gridHour = nextHour;
                            }
                        }

                        // Step back from the last grid x to the range's end, by the minutes
                        // between the grid hour (at the start minute) and the end, times the
                        // scale.
                        left = gridX - (gridHour * 60 + minute - (endHour * 60 + endMinute)) * this.pixelsPerMinute;
                        if (i == 1) {
                            if (this.volumeType == VolumeType.VOLUME_OUT) {
                                canvas.drawLine(left, this.volumeBox.top, left, this.volumeBox.bottom, this.linePaint);
                            }
                            canvas.drawLine(left, this.lineTop, left, this.lineBottom, this.linePaint);

                            StringBuilder builder = new StringBuilder();
                            String str2 = String.format("%02d", endHour);
                            String str3 = String.format("%02d", endMinute);
                            builder.append(str2);
                            builder.append(":");
                            builder.append(str3);
                            this.textPaint.getTextBounds(builder.toString(), 0, builder.toString().length(), this.textBounds);
                            int tw2 = this.textBounds.width();
                            float textWidth = tw2;

                            // The end label is right-aligned to the frame edge when centring it
                            // would run past.
                            if (left + textWidth > this.bounds.bottomRightX) {
                                canvas.drawText(builder.toString(), this.bounds.bottomRightX - textWidth,
                                        this.baselineY - this.precision, this.textPaint);
                            } else {
                                canvas.drawText(builder.toString(), left - tw2 / 2,
                                        this.baselineY - this.precision, this.textPaint);
                            }
                        }
                    } else {
                        // Not on the hour: label the start hour (except for the first range) and
                        // move on to the next full hour.
                        if (minute != 0) {
                            if (i != 0) {
                                if (debugEnabled) {
                                    Log.d("DiagramNC", "DrawHour:" + hour + " = DrawX:" + left);
                                }

                                String str2 = String.format("%02d", hour);
                                this.textPaint.getTextBounds(str2, 0, str2.length(), this.textBounds);
                                int tw2 = this.textBounds.width();
                                this.textBounds.height();

                                if (left >= labelEnd) {
                                    labelEnd = left + tw2;
                                    canvas.drawText(str2, left - tw2 / 2,
                                            this.baselineY - this.precision, this.textPaint);
                                }
                            }

                            left += (60 - minute) * this.pixelsPerMinute;
                            if (++hour == 24) {
                                hour = 0;
                            }
                        }

                        // Hour lines up to the end hour. The second clause lets a range that
                        // crosses midnight keep going from hours of 12 and above until it wraps.
                        // Example: 22 to 02 draws 22, 23, 0, 1 and 2.
                        while (hour <= endHour || hour > endHour && hour / 12 > 0) {
                            if (left != this.bounds.bottomLeftX) {
                                if (this.volumeType == VolumeType.VOLUME_OUT) {
                                    canvas.drawLine(left, this.volumeBox.top, left, this.volumeBox.bottom, this.linePaint);
                                }
                                canvas.drawLine(left, this.lineTop, left, this.lineBottom, this.linePaint);
                            }

                            if (debugEnabled) {
                                Log.d("DiagramNC", "DrawHour:" + hour + " = DrawX:" + left);
                            }

                            String str2 = String.format("%02d", hour);
                            this.textPaint.getTextBounds(str2, 0, str2.length(), this.textBounds);
                            int tw2 = this.textBounds.width();
                            this.textBounds.height();

                            // 非最後時段且整點結束時，結束小時不畫文字
                            boolean showLabel = !(i != this.data.timeRanges.size() - 1 && hour == endHour && endMinute == 0);
                            if (left >= labelEnd && showLabel) {
                                labelEnd = tw2 + left;
                                canvas.drawText(str2, left - tw2 / 2,
                                        this.baselineY - this.precision, this.textPaint);
                            }

                            if (hour == endHour) {
                                break;
                            }
                            left += this.pixelsPerMinute * 60.0F;
                            hour++;
                            if (hour == 24) {
                                hour = 0;
                            }

                            if (debugEnabled) {
                                Log.d("DiagramNC", "NowHour:" + hour + " = EndHour:" + endHour);
                            }
                        }

                        // A range ending mid-hour gets a line and label at its last full hour,
                        // then moves on by the remaining minutes.
                        if (endMinute != 0) {
                            if (this.volumeType == VolumeType.VOLUME_OUT) {
                                canvas.drawLine(left, this.volumeBox.top, left, this.volumeBox.bottom, this.linePaint);
                            }
                            canvas.drawLine(left, this.lineTop, left, this.lineBottom, this.linePaint);

                            String str2 = String.format("%02d", hour);
                            this.textPaint.getTextBounds(str2, 0, str2.length(), this.textBounds);
                            int tw2 = this.textBounds.width();
                            this.textBounds.height();

                            if (left >= labelEnd) {
                                labelEnd = left + tw2;
                                canvas.drawText(str2, left - tw2 / 2,
                                        this.baselineY - this.precision, this.textPaint);
                            }
                            left += endMinute * this.pixelsPerMinute;
                        }

                        if (debugEnabled) {
                            Log.d("DiagramNC", "DrawEndHour:" + hour + " = DrawEndX:" + left);
                        }

                        // Line at the range's end.
                        if (this.volumeType == VolumeType.VOLUME_OUT) {
                            canvas.drawLine(left, this.volumeBox.top, left, this.volumeBox.bottom, this.linePaint);
                        }
                        canvas.drawLine(left, this.lineTop, left, this.lineBottom, this.linePaint);

                        // When breaks are drawn, the end of the range is labelled as well.
                        if (this.data.sessionGap != 0) {
                            String str2 = String.format("%02d", hour);
                            this.textPaint.getTextBounds(str2, 0, str2.length(), this.textBounds);
                            int tw2 = this.textBounds.width();
                            this.textBounds.height();

                            if (left >= labelEnd) {
                                labelEnd = left + tw2;
                                canvas.drawText(str2, left,
                                        this.baselineY - this.precision, this.textPaint);
                            }
                        }

                        // 時段之間的休息區間以虛線表示
                        if (i != this.data.timeRanges.size() - 1) {
                            int rangeGap = this.data.sessionGap;
                            if (rangeGap == -1) {
                                String nextRange = this.data.timeRanges.get(i + 1);
                                // The break runs from this range's end to the next range's start,
                                // in minutes scaled to pixels; a negative span crosses midnight.
                                int gapMinutes = (Integer.parseInt(nextRange.substring(0, 2)) - endHour) * 60
                                        + Integer.parseInt(nextRange.substring(2, 4)) - endMinute;
                                if (gapMinutes < 0) {
                                    gapMinutes += 24 * 60;
                                }
                                // Example: a 90-minute break at 2 pixels per minute is 180 pixels
                                // wide.
                                float gapWidth = gapMinutes * this.pixelsPerMinute;

                                int iGapWidth = (int) gapWidth;
                                for (int step = 0; step < iGapWidth; step++) {
                                    // A line every other pixel, drawn only when the break width
                                    // has a fractional part; left then moves past the whole break.
                                    if (step % 2 == 1 && gapWidth != iGapWidth) {
                                        if (this.volumeType == VolumeType.VOLUME_OUT) {
                                            float stepX = left + step;
                                            canvas.drawLine(stepX, this.volumeBox.top, stepX, this.volumeBox.bottom, this.linePaint);
                                        }
                                        float stepX = left + step;
                                        canvas.drawLine(stepX, this.lineTop, stepX, this.lineBottom, this.linePaint);
                                    }
                                }
                                left += gapWidth;
                            } else if (rangeGap > 0) {
                                // Fixed-width break: sessionGap one-pixel steps, with a dashed
                                // line on every odd step except the last.
                                this.linePaint.setPathEffect(this.dashEffect);
                                int step = 0;
                                while (step < this.data.sessionGap) {
                                    left += 1.0F;
                                    if (step % 2 == 1 && step != this.data.sessionGap - 1) {
                                        if (this.volumeType == VolumeType.VOLUME_OUT) {
                                            canvas.drawLine(left, this.volumeBox.top, left, this.volumeBox.bottom, this.linePaint);
                                        }
                                        canvas.drawLine(left, this.lineTop, left, this.lineBottom, this.linePaint);
                                    }
                                    step++;
                                }
                            }
                        }
                    }
                }
            }
        }

        if (debugEnabled) {
            Log.d("DiagramNC", "TotalMinute:" + this.data.count);
            Log.d("DiagramNC", "DrawPixel:" + this.pixelsPerMinute);
        }

        if (debugEnabled) {
            Log.i("DiagramNC", "--------------------EndDrawTimeLine--------------------");
        }
    }

    /**
     * Draws the volume panel's scale in the left label column, using the panel drawDiagram placed
     * and the peak volume text from the data.
     */
    private void drawPriceAxis(Canvas canvas) {
        this.linePaint.reset();
        // A quarter of the panel height; grid lines fall one and two quarters down.
        float unitHeight = (this.volumeBox.bottom - this.volumeBox.top) / 4.0F;
        BigDecimal value = BigDecimal.ZERO;

        this.textPaint.setColor(-394760);
        this.textPaint.setAntiAlias(true);
        this.textPaint.setTextAlign(Paint.Align.RIGHT);
        this.textPaint.setTextSize(this.textSize);
        this.linePaint.setColor(-13355980);

        BigDecimal step;
        // The step is maxVolumeText / 4. BigDecimal.divide with no rounding mode throws when the
        // result does not terminate, but dividing by 4 always terminates.
        if (this.data.maxVolume > 0.0F) {
            step = new BigDecimal(this.data.maxVolumeText).divide(new BigDecimal(4));
            PriceTextRenderer.drawTextInRect(
                    this.getContext(),
                    this.volumeBox.left - this.labelGap,
                    this.volumeBox.top,
                    this.volumeBox.left - this.padding,
                    this.volumeBox.top + this.labelHeight,
                    canvas,
                    this.textSize,
                    this.textPaint,
                    PriceFormatUtils.formatAmount(this.getContext(),
                            this.stockItem == null ? null : this.stockItem.marketType, this.data.maxVolumeText),
                    Gravity.RIGHT
            );
        } else {
            step = value;
        }

        float current = this.volumeBox.top;
        // The top label shows maxVolumeText. Each grid line below is labelled one step lower. For
        // example, a peak of 1000 gives 1000, 750 and 500.
        if (step.floatValue() != 0.0F) {
            value = new BigDecimal(this.data.maxVolumeText);
        }
        // Only the first two quarter lines are drawn and labelled.
        for (int i = 0; i < 2; i++) {
            current += unitHeight;
            canvas.drawLine(this.volumeBox.left, current, this.volumeBox.right, current, this.linePaint);
            if (step.floatValue() != 0.0F) {
                value = value.subtract(step);
                this.textPaint.setTextSize(this.textSize);
                float boxLeft = this.volumeBox.left;
                PriceTextRenderer.drawTextInRect(
                        this.getContext(),
                        boxLeft - this.labelGap,
                        current - this.labelHeight / 2,
                        boxLeft - this.padding,
                        current + this.labelHeight / 2,
                        canvas,
                        this.textSize,
                        this.textPaint,
                        PriceFormatUtils.formatAmount(this.getContext(),
                                this.stockItem == null ? null : this.stockItem.marketType, value.toString()),
                        Gravity.RIGHT
                );
            }
        }
    }
    private boolean enabled = true;
    private float halfPricePadding;

    private float downX = 0;
    private int decimalScale;
    private BigDecimal downLimit;
    private BigDecimal closePrice2;
    private boolean isAutoScale;
    private boolean crosshairVisible;
    private float paddingAdjust;

    /**
     * Draws one vertical bar per point with volume, rising from the baseline in proportion to the
     * peak volume. VOLUME_IN uses the lower 40% of the price frame: of bounds when isCollapsed is
     * set, of lineTop..lineBottom otherwise. VOLUME_OUT uses volumeBox. Sessions and breaks are
     * laid out as in drawPriceVertex.
     */
    private void drawVolumeBars(Canvas canvas) {
        if(debugEnabled)
        {
            Log.i("DiagramNC", "--------------------StartDrawVolumeVertex--------------------");
        }

        linePaint.reset();
        linePaint.setStyle(Paint.Style.STROKE);

        float start_x = bounds.bottomLeftX;
        float peakVolume = data.maxVolume;

        float vot = 0;
        float volh = 0;
        float zeroy;
        if (volumeType == VolumeType.VOLUME_IN) {
            if (isCollapsed) {
                // The bars may reach up to 40% of the frame height above its bottom.
                zeroy = bounds.bottom - Math.abs(bounds.top - bounds.bottom) * 4 / 10;
                volh= bounds.bottom;
            }else
            {
                zeroy = lineBottom - Math.abs(lineTop - lineBottom) * 4/10;
                volh=lineBottom;
            }

            vot = zeroy;
            linePaint.setColor(-16734242);
        } else {
            vot = volumeBox.top;
            volh = volumeBox.bottomRightY;

            if (monochrome)
                linePaint.setColor(-32768);
            else
                linePaint.setColor(-16734242);
        }
        int dotTime=0;
        for (int i = 0, j = 0,time=0; i < data.labels.size(); i++) {
            time+=data.marks.get(i).intValue();
            while (j < data.indexes.size() && data.indexes.get(j).intValue()<=time) {
                float volume = data.volumes.get(j).floatValue();
                // Zero volumes are skipped without a bar.
                if(volume ==0)
                {
                    j++;
                    continue;
                }

                // x is measured from dotTime, the first minute index of the session, which plays
                // the part of rangeStart in drawPriceVertex.
                float tmp = (float)(data.indexes.get(j).intValue()-dotTime);
                float x = start_x + pixelsPerMinute * tmp;
                // Example: volh 300, vot 180 and a volume of half the peak give 300 - 0.5 × 120 =
                // 240.
                float y = volh - ((volume / peakVolume) * (volh-vot));

                // Bars stop one pixel above the baseline.
                canvas.drawLine(x, y, x, volh-1, linePaint);
                j++;
            }
            start_x += data.marks.get(i).intValue() * pixelsPerMinute;

            if(i<data.endTime-1) {
                int start_H = Integer.parseInt(data.labels.get(i).substring(4, 6));
                int start_m = Integer.parseInt(data.labels.get(i).substring(6, 8));
                // dist_H is already the hour difference and dist_m the next start minute;
                // timeRange combines them.
                int dist_H = Integer.parseInt(data.labels.get(i+1).substring(0,2)) - start_H;
                int dist_m = Integer.parseInt(data.labels.get(i + 1).substring(2, 4));

                int timeRange = dist_H * 60 + (dist_m-start_m);
                if(timeRange<0)
                    timeRange =  60*24 + timeRange;

                if (data.mode == -1)
                    start_x += timeRange * pixelsPerMinute;
                else if (data.mode > 0)
                    start_x += data.mode;

                if(debugEnabled)
                    Log.d("DiagramNC", "Range:"+timeRange);

                // the gap between sessions counts as elapsed minutes
                dotTime = time + timeRange;
                time = dotTime;
            }
        }
        if(debugEnabled)
        {
            Log.i("DiagramNC", "--------------------EndDrawVolumeVertex--------------------");
        }
    }

    /**
     * Minutes from h1:m1 to h2:m2, found by parsing both times as dates. nextDay puts the end one
     * day later for ranges that cross midnight. Example: (false, 9, 0, 13, 30) gives 270 and
     * (true, 22, 0, 2, 0) gives 240. Any parse failure returns 0.
     */
    public static long minutesBetween(boolean nextDay, int h1 , int m1, int h2, int m2) {
        DateFormat dateFormat = new SimpleDateFormat("MM/dd HH:mm");
        try {

            Date date1;
            Date date2;

            if(nextDay)
            {
                date1 = dateFormat.parse("01/02 "+h2+":"+m2);
                date2 = dateFormat.parse("01/01 "+h1+":"+m1);
            }else
            {
                date1 = dateFormat.parse("01/01 "+h2+":"+m2);
                date2 = dateFormat.parse("01/01 "+h1+":"+m1);
            }

            long diff = date1.getTime() - date2.getTime();
            long seconds = diff / 1000;
            long minutes = seconds / 60;

            return minutes;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Creates the paints, text helpers, path, boxes and gesture detector, and sets the layout
     * defaults. The GestureDetector and the dimension resource need the view's context, so this
     * runs from the constructors after super().
     */
    private void initPaints()
    {
        linePaint = new Paint();
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        textPaint = new Paint();
        fillPaint2 = new Paint();
        textBounds = new Rect();
        textMetrics = new TextMetrics();
        path = new Path();
        priceType = PriceType.PRICE_HIGH_LOW;
        volumeType = VolumeType.VOLUME_OUT;
        rightPadding = 5;
        bottomPadding = 5;
        gap = 5;
        bounds = new Bounds();
        volumeBox = new Bounds();
        lastUpdateTime = 1;
        gestureDetector = new GestureDetector(getContext(), new GestureHandler());
        // The height of the time band below the frame comes from a dimension resource.
        bottomMargin = getContext().getResources().getDimensionPixelSize(ResDimen.diagram_nc_time_text_range);
        displayHour = SkinUtility.getSkinColor(ThemeColors.diagramColor);
        gridMode = 0;
    }

    /**
     * Builds a symmetric spread range for the odd-lot views. maxAbs is the larger of the top and
     * the absolute bottom, and lowerBound lies at least that far below zero. Example: top 3 and
     * bottom -5 give 5 and -5, kept as lastPrice 5.00 and highLimit -5.00 for drawVolume and the
     * spread column. Both series must be present, or nothing changes.
     */
    private void updatePriceRange2() {

        if(this.data==null||this.data.indexes==null)
            return;

        if(this.compareData==null||this.compareData.indexes==null)
            return;

        // lowLimit defaults to 1 when unset; updatePriceRange reads it in the spread framing.
        if (lowLimit == null)
            lowLimit = new BigDecimal("1");

        maxAbs = new BigDecimal(data.maxValueOd);
        lowerBound = new BigDecimal(data.minValueOd);

        maxAbs = maxAbs.max(lowerBound.abs());
        lowerBound = lowerBound.min(maxAbs.negate());

        lastPrice = maxAbs;
        // HALF_DOWN to 2 places: 4.125 becomes 4.12 and 4.126 becomes 4.13.
        lastPrice = lastPrice.setScale(2,BigDecimal.ROUND_HALF_DOWN);
        highLimit = lowerBound;
        highLimit = highLimit.setScale(2,BigDecimal.ROUND_HALF_DOWN);
    }

    public boolean isCrosshairVisible() {
        return crosshairVisible;
    }
    /**
     * isDrawable decides whether labels, volume and the info box are drawn; initDefaults sets it
     * to true.
     */
    public boolean isVolumeVisible() {
        return isDrawable;
    }

    /** Hides the crosshair (as hideCrosshair), e.g. when the data is cleared. */
    public void clearSelection() {
        hideCrosshair();
    }

    public void resetView() {
        hideCrosshair();
    }

    /** The listener names the pages use for setOnSingleClick, setOnDoubleClick and setOnViewMove. */
    public interface OnSingleClickListener extends DiagramRefreshListener {
    }

    public interface OnDoubleClickListener extends DiagramUpdateListener {
    }

    public interface OnViewMoveListener extends DiagramToggleListener {
    }

    /**
     * Hides the crosshair, restores grid drawing, redraws, and tells stateListener with true
     * (hidden).
     */
    public void hideCrosshair() {
        crosshairVisible = false;
        cursorHidden = true;
        this.isDrawGrid = true;
        invalidate();
        if(this.stateListener!=null)
            stateListener.onStateChanged(cursorHidden);
    }

    /**
     * True by default. Normal mode enables the tap, scroll and long-press crosshair behaviour and
     * the priceType toggle.
     */
    public boolean getIsNormalDiagramNC() {
        return enabled;
    }

    // Time labels are always shown.
    public boolean getIsShowTime() {
        return true;
    }

    public PriceType getPriceType() {
        return priceType;
    }

    /**
     * Per frame: reset shared state, fall back to the empty frame without data, and recompute the
     * range when needed. Then draw in dependency order: frame, scale, volume scale, time axis
     * (which sets pixelsPerMinute), bars, price line (which records vertices and the selection),
     * compare line (which may take over the selection), markers, and finally the info box on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Custom text is decided per frame from the current item.
        useCustomText = AppConfigHelper.isMarketType10(getContext(), stockItem);
        drawPriceLine = false;
        drawVolumeLine = false;

        //reset paints
        linePaint.reset();
        textPaint.reset();

        // Width and height are read from the view on every frame.
        oddIndex = this.getWidth();
        baselineY = this.getHeight();

        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);

        // Clear last frame's markers. drawPriceVertex sets them again only for vertices it meets,
        // and drawPriceLabels skips a null text.
        cursorX = -1;
        cursorY = -1;
        bottomY = -1;
        lowMarkY = -1;
        chartTop = -1;
        centerLabelX = -1;
        priceText2 = null;
        volumeText = null;

        // No item or no data: draw only the frame and axis, with fixed label and offset sizes.
        // isOddEnabled is cleared, so the range is computed once data arrives.
        if (stockItem == null || data==null||data.indexes==null) {
            labelHeight = 10;
            bottomOffset = 10;
            isOddEnabled = false;

            drawGridAndTimeAxis(canvas);
            return;
        }
        if(debugEnabled)
            Log.i("DiagramNC", "Width:"+oddIndex+" = Height:"+baselineY);


        // The range is recomputed only when it is marked stale or a tap or double tap asked for
        // auto-scaling; otherwise the copies from an earlier frame are reused.
        if(!isOddEnabled||this.isAutoScale)
        {
            isOddEnabled = true;
            this.isAutoScale = false;
            try {
                updatePriceRange();
                // the drawing reads the range under its own names: top, bottom and centre (the previous close)
                currentPrice = highPrice2 = maxPrice;
                lowPrice2 = minPrice;
                basePrice2 = indicatorOnGraph = centerPrice;
                maxPrice2 = maxPrice.doubleValue();
                minPriceValue = minPrice.doubleValue();
                basePrice = centerPrice.doubleValue();
            } catch (Exception e) {
                // Any failure, such as a missing price, leaves the range stale and draws the empty
                // frame instead.
                e.printStackTrace();
                this.isOddEnabled = false;
                this.drawGridAndTimeAxis(canvas);
                return;
            }
        }

        // Odd-lot mode refreshes the spread range on every frame.
        if(this.fillEnabled)
        {
            updatePriceRange2();
        }

        // drawDiagram fixes bounds first; the crosshair clamp and every later step read it.
        drawDiagram(canvas);

        // Keep the crosshair inside the price frame.
        if(crosshairVisible&&crossX<bounds.left)
        {
            crossX = bounds.left;
        }else if(crosshairVisible&&crossX>bounds.right)
        {
            crossX = bounds.right;
        }

        if(debugEnabled)
        {
            if(crosshairVisible)
                Log.i("DiagramNC", String.valueOf(crossX));
        }

        // Even framing gets the five-row scale, and uneven limit framing the proportional one.
        if(gridMode==0) {
            drawDiagram2(canvas);
        }else
        {
            drawScale(canvas);
        }

        if(volumeType == VolumeType.VOLUME_OUT)
        {
            if(data.reversed) {
                if (true == this.isVolumeVisible()) {
                    this.drawPriceAxis(canvas);
                }
            }
        }

        // drawTimeLine sets pixelsPerMinute, which everything drawn after it uses.
        drawTimeLine(canvas);

        // Volume bars: in odd-lot mode only for reversed data in the small view or without
        // spreads; otherwise for reversed data when labels are visible.
        if (fillEnabled) {
            if (data.reversed && (oddViewType == OddViewType.ODD_SMALL || !hideVolume))
                drawVolumeBars(canvas);
        } else {
            if (data.reversed) {
                if (true == this.isVolumeVisible()) {
                    drawVolumeBars(canvas);
                }
            }
        }

        // The full odd-lot spread view adds spread bars.
        if (fillEnabled && data.reversed && oddViewType == OddViewType.ODD_FULL && hideVolume) {
            drawVolume(canvas);
        }

        // The main line also records the high and low markers and the vertex nearest the
        // crosshair.
        drawPriceVertex(canvas);

        // The compare line runs after the main line so that its vertex search can take over the
        // selection.
        if(fillEnabled) {
            if(oddViewType==OddViewType.ODD_FULL&&hasLimitPrice&&this.compareData!=null&&this.compareData.indexes!=null&&this.compareData.indexes.size()>0)
                drawPriceLine(canvas,1);
        }

        // Markers need data and either visible labels or odd-lot mode.
        if((hasData&&true == this.isVolumeVisible())||(hasData&&fillEnabled))
            drawPriceLabels(canvas);

        // The info box is drawn last so it covers the chart. Its blank flags come from the two
        // selection indexes.
        if(crosshairVisible&&true == this.isVolumeVisible())
            drawQueryPriceLine(canvas, selectedIndex < 0, compareIndex < 0 ? true : false);
    }

    /**
     * A move while the crosshair shows, and a cancel that hides it, return before the
     * GestureDetector sees them; every other event reaches the detector.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if(data==null||data.closePrices==null||data.closePrices.size()==0) {
            return gestureDetector.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                if(crosshairVisible)
                {
                    // The crosshair follows the finger, and dragStartX records the move for the
                    // drag check in onLongPress.
                    crossX = TouchPoint.getX(event, 0);
                    dragStartX = TouchPoint.getX(event, 0);
                    invalidate();
                    return true;
                }

                break;
            case MotionEvent.ACTION_UP:
                // Lifting the finger clears the drag state.
                downX = 0;
                dragStartX = 0;
                // A lift inside the info box while the crosshair shows; outside normal mode it is
                // reported as a long click.
                if (crosshairVisible&&TouchPoint.getX(event, 0)<touchBounds.bottomRightX&&TouchPoint.getY(event, 0)<touchBounds.bottomRightY&&TouchPoint.getX(event, 0)>touchBounds.bottomLeftX&&TouchPoint.getY(event, 0)>touchBounds.topRightY) {
                    if(data==null)
                        return true;

                    if(data.closePrices==null||data.closePrices.size()==0)
                        return true;

                    if(debugEnabled)
                        Log.i("DiagramNC", "LongPress");
                    if ( this.data != null && true == this.getIsNormalDiagramNC()) {
                        if (crosshairVisible == false)
                            invalidate();
                    } else {
                        if (longClickListener != null) {
                            longClickListener.onLongClick(this);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                // A cancelled or outside touch hides a visible crosshair and notifies
                // stateListener.
                if(crosshairVisible)
                {
                    crosshairVisible = false;
                    invalidate();
                    cursorHidden = !crosshairVisible;

                    if(stateListener!=null)
                    {
                        stateListener.onStateChanged(cursorHidden);
                    }
                    return true;
                }
                break;
        }
        return gestureDetector.onTouchEvent(event);
    }

    public void setEmptyText(String emptyText)
    {
        this.emptyText = emptyText;
    }

    public void setEmptyTextSize(float size)
    {
        this.emptyTextSize = size;
    }

    public void setIsDrawClassical(boolean isDraw)
    {
        this.monochrome = isDraw;
    }

    public void setIsNormalDiagramNC(boolean isNormal)
    {
        this.enabled = isNormal;
    }

    public void setIsOddView(boolean isOdd)
    {
        this.fillEnabled = isOdd;
    }

    /**
     * Changes the info box layout and the range framing, so the range is marked stale.
     */
    public void setIsShowOddViewMainDeal(boolean isShow)
    {
        this.hasLimitPrice = isShow;
        this.isOddEnabled = false;
    }

    /**
     * Parses the item's prices into BigDecimals and brings them to one shared scale. The range is
     * recomputed on the next onDraw, since isOddEnabled is cleared here.
     */
    public void setItem(STKItem item) {
        if(item == null || item.marketType == null)
            return;
        // A new code, or the first item, resets the spread range and the selection; a refresh of
        // the same item keeps them.
        if (this.stockItem == null || !this.stockItem.code.equals(item.code)) {
            this.maxAbs = new BigDecimal("0");
            this.lowerBound = new BigDecimal("0");
            this.lastPrice = new BigDecimal("0");
            this.highLimit = new BigDecimal("0");

            this.selectedIndex = -1;
            lastPrice2 = -1;
        }
        this.stockItem = item;
        this.isOddEnabled = false;
        // decimalScale grows to the largest scale among the parsed prices, and every price is
        // truncated to it at the end.
        decimalScale = 0;

        // Market types "01", "02" and "06" treat a missing or "0" previous close as zero; other
        // markets go straight to formatting.
        if (this.stockItem.marketType.equals("01") || this.stockItem.marketType.equals("02") || this.stockItem.marketType.equals("06")) {
            if (this.stockItem.yClose == null || this.stockItem.yClose.equals("0")) {
                yClosePrice = new BigDecimal(0);
            } else {
                String formattedTemp = PriceFormatUtils.formatByMarket(this.stockItem.marketType, this.stockItem.yClose);
                if(formattedTemp==null){
                    yClosePrice = null;
                    // Returning here skips the other prices, which keep their previous values.
                    return;
                }
                try{
                    yClosePrice = new BigDecimal(formattedTemp);
                }catch (NumberFormatException e){
                    yClosePrice = null;
                }
            }
        }else {
            String formattedTemp = PriceFormatUtils.formatByMarket(this.stockItem.marketType, this.stockItem.yClose);
            if(formattedTemp==null){
                yClosePrice = null;
                return;
            }
            try{
                yClosePrice = new BigDecimal(formattedTemp);
            }catch (NumberFormatException e){
                yClosePrice = null;
            }
        }
        if (yClosePrice != null && yClosePrice.scale() > decimalScale) {
            decimalScale = yClosePrice.scale();
        }
        {
            String formattedTemp = PriceFormatUtils.formatByMarket(this.stockItem.marketType, this.stockItem.hi);
            if(formattedTemp==null) {
                // When the high cannot be formatted this multiplies by priceTick, which needs both
                // yClosePrice and priceTick to be non-null.
                highPrice = yClosePrice.multiply(priceTick);
            }else{

                try{
                    highPrice = new BigDecimal(formattedTemp);
                }catch (NumberFormatException e){
                    highPrice = null;
                }
            }
        }
        if (highPrice != null && highPrice.scale() > decimalScale) {
            decimalScale = highPrice.scale();
        }
        {
            String formattedTemp = PriceFormatUtils.formatByMarket(this.stockItem.marketType, this.stockItem.low);
            // An unformattable low becomes 0.
            if(formattedTemp==null)
            {
                lowPrice = new BigDecimal("0");
            }else{
                try{
                    lowPrice = new BigDecimal(formattedTemp);
                }catch (NumberFormatException e){
                    lowPrice = null;
                }
            }
        }
        if (lowPrice != null && lowPrice.scale() > decimalScale) {
            decimalScale = lowPrice.scale();
        }
        {
            // Non-tradable items skip the limit prices. The up limit then falls back to close ×
            // priceTick (or 0 without a close), and the down limit to 0.
            String formattedTemp = StockTypes.isTradable(this.stockItem) ? PriceFormatUtils.formatByMarket(this.stockItem.marketType, this.stockItem.upPrice) : null;
            if(formattedTemp==null) {
                if (yClosePrice != null) {
                    upLimitPrice = yClosePrice.multiply(priceTick);
                } else {
                    upLimitPrice = new BigDecimal("0");
                }
            }else{
                try{
                    upLimitPrice = new BigDecimal(formattedTemp);
                }catch (NumberFormatException e){
                    upLimitPrice = null;
                }
            }
        }
        if (upLimitPrice != null && upLimitPrice.scale() > decimalScale) {
            decimalScale = upLimitPrice.scale();
        }
        {
            String formattedTemp = StockTypes.isTradable(this.stockItem) ? PriceFormatUtils.formatByMarket(this.stockItem.marketType, this.stockItem.downPrice) : null;
            if(formattedTemp==null)
            {
                downLimitPrice = new BigDecimal("0");
            }else{
                try{
                    downLimitPrice = new BigDecimal(formattedTemp);
                }catch (NumberFormatException e){
                    downLimitPrice = null;
                }
            }
        }
        if (downLimitPrice != null && downLimitPrice.scale() > decimalScale) {
            decimalScale = downLimitPrice.scale();
        }
        {
            String formattedTemp = PriceFormatUtils.formatByMarket(this.stockItem.marketType, this.stockItem.deal);
            if(formattedTemp==null) {
                closePrice3 = null;
            }else{
                try{
                    closePrice3 = new BigDecimal(formattedTemp);
                }catch (NumberFormatException e){
                    closePrice3 = null;
                }
            }
        }
        if (closePrice3 != null && closePrice3.scale() > decimalScale) {
            decimalScale = closePrice3.scale();
        }
        // Truncate every price to decimalScale so they all print alike. Example: a parsed close of
        // 100.5 and high of 101.25 give scale 2, so the close becomes 100.50.
        if (yClosePrice != null) {
            yClosePrice = yClosePrice.setScale(decimalScale, RoundingMode.DOWN);
        }
        if (highPrice != null) {
            highPrice = highPrice.setScale(decimalScale, RoundingMode.DOWN);
        }
        if (lowPrice != null) {
            lowPrice = lowPrice.setScale(decimalScale, RoundingMode.DOWN);
        }
        if (upLimitPrice != null) {
            upLimitPrice = upLimitPrice.setScale(decimalScale, RoundingMode.DOWN);
        }
        if (downLimitPrice != null) {
            downLimitPrice = downLimitPrice.setScale(decimalScale, RoundingMode.DOWN);
        }
        if (avgPrice != null) {
            avgPrice = avgPrice.setScale(decimalScale, RoundingMode.DOWN);
        }
        if (closePrice3 != null) {
            closePrice3 = closePrice3.setScale(decimalScale, RoundingMode.DOWN);
        }
        if(debugEnabled) {
            Log.d("DiagramNC", "Hi:" + item.hi + "\nLow:" + item.low + "\nUp:" + item.upPrice + "\nDown:" + item.downPrice + "\nDeal:" + item.deal + "\nYClose:" + item.yClose);
        }
    }

    public void setLineWidth(float lineWidth) {
        this.strokeWidth = lineWidth;
    }

    /**
     * Stores the main series. highestPrice and lowestPrice only widen across calls, so a narrower
     * series never tightens them, and widening marks the range stale. A null series clears them
     * and also drops compareData and maxPrice. postInvalidate schedules the redraw and may be
     * called off the UI thread.
     */
    public void setNCData(NCData ncData) {
        data = ncData;
        hasData = ncData != null;
        String formattedTemp;
        if(ncData==null) {
            highestPrice = null;
            lowestPrice = null;
            compareData = null;
            maxPrice = null;
            closePrice2 = null;
        }

        if (stockItem != null && stockItem.marketType != null && ncData != null) {
            // The high is read only when the highPrices list is non-empty.
            if (this.data.highPrices.size() > 0) {
                formattedTemp = PriceFormatUtils.formatByMarket(this.stockItem.marketType, String.valueOf(this.data.highPrice));
            }else{
                formattedTemp = null;
            }
            if(formattedTemp!=null) {
                BigDecimal temp = new BigDecimal(formattedTemp);
                if(this.highestPrice == null || temp.compareTo(this.highestPrice) > 0)
                {
                    this.highestPrice = temp;
                    this.isOddEnabled = false;
                }
                if (this.highestPrice != null && this.highestPrice.scale() > decimalScale) {
                    decimalScale = this.highestPrice.scale();
                }
            }

            if (this.data.lowPrices.size() > 0) {
                formattedTemp = PriceFormatUtils.formatByMarket(this.stockItem.marketType, String.valueOf(this.data.lowPrice));
            }else{
                formattedTemp = null;
            }
            if(formattedTemp!=null) {
                BigDecimal temp = new BigDecimal(formattedTemp);
                if(this.lowestPrice == null || this.lowestPrice.compareTo(temp) > 0)
                {
                    this.lowestPrice = temp;
                    this.isOddEnabled = false;
                }

                if (this.lowestPrice != null && this.lowestPrice.scale() > decimalScale) {
                    decimalScale = this.lowestPrice.scale();
                }
            }
        }
        postInvalidate();
    }
	public interface DiagramUpdateListener{
		public void onDoubleClick();
	}

    /**
     * XML constructor, with the same defaults as the code-only one.
     */
    public DiagramNC(Context context, AttributeSet attrs) {        
		super(context, attrs);
		initDefaults();
	}

	/**
	 * Keeps the widest high/low seen across calls: maxPriceDecimal only grows and minPrice2 only
	 * shrinks, so a later narrower data2 never tightens the range. Passing null is the only way to
	 * reset both bounds.
	 */
	public void setNCData2(NCData data2) {
        this.compareData = data2;

        if (data2 == null) {
            this.maxPriceDecimal = null;
            this.minPrice2 = null;
        }

        if (this.stockItem != null && this.stockItem.marketType != null) {

            if (data2 != null) {

                String maxString2 = null;

                // highPrice is read only when the highPrices list is non-empty; an empty list
                // leaves maxPriceDecimal unchanged.
                if (data2.highPrices.size() > 0) {

                    maxString2 = PriceFormatUtils.formatByMarket(
                            this.stockItem.marketType, String.valueOf(data2.highPrice));
                }

                if (maxString2 != null) {
                    BigDecimal m = new BigDecimal(maxString2);

                    if (this.maxPriceDecimal == null || m.compareTo(this.maxPriceDecimal) > 0) {
                        this.maxPriceDecimal = m;
                        // rangeCalculated is cleared whenever the compare bounds widen.
                        this.rangeCalculated = false;
                    }

                    if (this.maxPriceDecimal != null && this.maxPriceDecimal.scale() > this.decimalScale) {
                        this.decimalScale = this.maxPriceDecimal.scale();
                    }
                }

                String minString2 = null;

                if (data2.lowPrices.size() > 0) {

                    minString2 = PriceFormatUtils.formatByMarket(
                            this.stockItem.marketType, String.valueOf(data2.lowPrice));
                }

                if (minString2 != null) {
                    BigDecimal min = new BigDecimal(minString2);

                    if (this.minPrice2 == null || this.minPrice2.compareTo(min) > 0) {
                        this.minPrice2 = min;
                        this.rangeCalculated = false;
                    }

                    if (this.minPrice2 != null && this.minPrice2.scale() > this.decimalScale) {
                        this.decimalScale = this.minPrice2.scale();
                    }
                }
            }
        }

        postInvalidate();
    }

    /**
     * Redraws only when the type actually changes; null is ignored.
     */
    public void setOddViewType(OddViewType oddViewType) {
        if (oddViewType != null && this.oddViewType != oddViewType) {
            this.oddViewType = oddViewType;
            invalidate();
        }
    }

    public void setOnDoubleClick(DiagramUpdateListener listener) {
        doubleClickListener = listener;
    }

    public void setOnLongClick(LongClickListener listener) {
        longClickListener = listener;
    }

    public void setOnSingleClick(DiagramRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnViewMove(DiagramToggleListener listener) {
        stateListener = listener;
    }

    /**
     * The int padding is kept as a float, and a redraw is requested only on change.
     */
    public void setPadding(int padding) {
        float value = padding;
        if (this.padding != value) {
            this.padding = value;
            invalidate();
        }
    }

    public void setPriceRangeCount(int count) {
        priceRangeCount = count;
    }

    /**
     * Switching framing does not mark the range stale, so the new type takes effect when the range
     * is next recomputed.
     */
    public void setPriceType(PriceType priceType) {
        if (priceType != null && this.priceType != priceType) {
            this.priceType = priceType;
            invalidate();
        }
    }

    public void setShowMaxMin(boolean showMaxMin) {
        this.showMaxMin = showMaxMin;
    }

    public void setShowPrice(boolean showPrice) {
        this.showPrice = showPrice;
    }

    /**
     * setShowRange drives isShowAverage, the right-hand percentage column.
     */
    public void setShowRange(boolean showRange) {
        this.isShowAverage = showRange;
    }

    /**
     * setShowSpread drives hideVolume, the spread mode of the odd-lot views.
     */
    public void setShowSpread(boolean showSpread) {
        this.hideVolume = showSpread;
    }

    /**
     * The label column is measured in updatePriceRange, which this setter does not trigger, so the
     * column picks up the new size once the range is recomputed.
     */
    public void setTextSize(float textSize) {
        if (this.textSize != textSize) {
            this.textSize = textSize;
            invalidate();
        }
    }

    public void setTimeTextColor(int timeTextColor) {
        this.timeTextColor = timeTextColor;
    }

    /**
     * Redraws only when the new type can change what is drawn: data with volume and visible
     * labels.
     */
    public void setVolumeType(VolumeType volumeType) {
        if (volumeType != null && this.volumeType != volumeType) {
            this.volumeType = volumeType;
            NCData data = this.data;
            if (data != null && data.hasVolumeData && true == isVolumeVisible()) {
                invalidate();
            }
        }
    }

    // Only positive units are accepted
    public void setVolumeUnit(long volumeUnit) {
        if (volumeUnit > 0L) {
            this.volumeUnit = volumeUnit;
        }
    }

    public void setVolumeUnitText(String volumeUnitText) {
        this.volumeUnitText = volumeUnitText;
    }

    /**
     * Gesture callbacks. A single tap closes the info box or flips priceType, a double tap
     * requests auto-scaling, a long press toggles the crosshair, and a scroll moves it.
     */
    private class GestureHandler extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

            // Without data, a tap only reports itself.
            if (data == null || data.closePrices == null || data.closePrices.size() == 0) {
                if (refreshListener != null) {
                    refreshListener.onSingleClick();
                }
                return true;
            }

            if (true == getIsNormalDiagramNC()) {

                // A tap inside the info box while it shows closes the box.
                if (MotionEventCompat.getX(e, 0) < touchBounds.bottomRightX && MotionEventCompat.getY(e, 0) < touchBounds.bottomRightY
                        && MotionEventCompat.getX(e, 0) > touchBounds.bottomLeftX
                        && MotionEventCompat.getY(e, 0) > touchBounds.topRightY) {
                    if (crosshairVisible) {
                        if (refreshListener != null) {
                            refreshListener.onSingleClick();
                        }
                        crosshairVisible = false;
                        isDrawGrid = true;
                        invalidate();
                        cursorHidden = !crosshairVisible;
                        if (stateListener != null) {
                            stateListener.onStateChanged(cursorHidden);
                        }
                        return true;
                    }
                }
                
                // Any other tap flips the framing. A rescale is requested only while the crosshair
                // is hidden and isDrawGrid is set; otherwise the new type waits for the next
                // recompute.
                if (data != null) {
                    if (priceType == PriceType.PRICE_HIGH_LOW) {
                        priceType = PriceType.PRICE_UP_DOWN;
                    } else {
                        priceType = PriceType.PRICE_HIGH_LOW;
                    }
                    if (!crosshairVisible) {
                        if (isDrawGrid) {
                            isAutoScale = true;
                            invalidate();
                        }
                    }
                }
                
                if (refreshListener != null) {
                    refreshListener.onSingleClick();
                }
            } else {
                // Outside normal mode, only the odd-lot views close the box by tapping it.
                if (fillEnabled && MotionEventCompat.getX(e, 0) < touchBounds.bottomRightX
                        && MotionEventCompat.getY(e, 0) < touchBounds.bottomRightY
                        && MotionEventCompat.getX(e, 0) > touchBounds.bottomLeftX
                        && MotionEventCompat.getY(e, 0) > touchBounds.topRightY) {
                    if (crosshairVisible) {
                        if (refreshListener != null) {
                            refreshListener.onSingleClick();
                        }
                        crosshairVisible = false;
                        isDrawGrid = true;
                        invalidate();
                        cursorHidden = !crosshairVisible;
                        if (stateListener != null) {
                            stateListener.onStateChanged(cursorHidden);
                        }
                        return true;
                    }
                }
                if (refreshListener != null) {
                    refreshListener.onSingleClick();
                }
            }
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {

            if (data == null || data.closePrices == null || data.closePrices.size() == 0) {
                return true;
            }
            // Snapshot of the box drawn in the last frame, used by the tap and lift hit tests.
            if (true == getIsNormalDiagramNC() || fillEnabled) {
                touchBounds.bottomLeftX = currentBounds.bottomLeftX;
                touchBounds.bottom = currentBounds.bottom;
                touchBounds.bottomRightX = currentBounds.bottomRightX;
                touchBounds.bottomRightY = currentBounds.bottomRightY;
                touchBounds.left = currentBounds.left;
                touchBounds.top = currentBounds.top;
                touchBounds.right = currentBounds.right;
                touchBounds.topRightY = currentBounds.topRightY;

                // With the crosshair shown, a touch jumps it to the finger, clamped into the
                // frame. A touch on the box itself still moves crossX but returns without
                // requesting a redraw.
                if (crosshairVisible) {
                    downX = MotionEventCompat.getX(e, 0);
                    crossX = MotionEventCompat.getX(e, 0);
                    // Keep the crosshair inside the chart area
                    if (crossX < bounds.left) {
                        crossX = bounds.left;
                    } else if (crossX > bounds.right) {
                        crossX = bounds.right;
                    }
                    if (debugEnabled) {
                        Log.i(logTag, String.valueOf((crossX)));
                    }
                    if (crosshairVisible) {
                        if (MotionEventCompat.getX(e, 0) < touchBounds.bottomRightX
                                && MotionEventCompat.getY(e, 0) < touchBounds.bottomRightY
                                && MotionEventCompat.getX(e, 0) > touchBounds.bottomLeftX
                                && MotionEventCompat.getY(e, 0) > touchBounds.topRightY) {
                            return true;
                        }
                    }

                    invalidate();
                }
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // A double tap reports itself and sets isAutoScale, so the next onDraw with data
            // recomputes the range. No redraw is requested here.
            if (true == getIsNormalDiagramNC()) {
                if (doubleClickListener != null) {
                    doubleClickListener.onDoubleClick();
                }

                if (data == null || data.closePrices == null || data.closePrices.size() == 0) {
                    return true;
                }
                
                isAutoScale = true;
            } else {
                if (doubleClickListener != null) {
                    doubleClickListener.onDoubleClick();
                }
                isAutoScale = true;
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {

            // While the crosshair shows, a long press after a drag of more than dragDeltaY pixels
            // is ignored.
            if (crosshairVisible) {
                if (dragStartX != 0) {
                    if (Math.abs(downX - dragStartX) > dragDeltaY) {
                        return;
                    }
                }
            }

            super.onLongPress(e);

            if (data == null || data.closePrices == null || data.closePrices.size() == 0) {
                return;
            }
            if (debugEnabled) {
                Log.i(logTag, "LongPress");
            }

            if ((data != null && true == getIsNormalDiagramNC())
                    || (fillEnabled && (oddViewType == OddViewType.ODD_FULL))) {

                crosshairVisible = !crosshairVisible;

                if (crosshairVisible) {
                    isDrawGrid = false;
                    crossX = MotionEventCompat.getX(e, 0);

                } else {
                    isDrawGrid = true;
                }

                cursorHidden = !crosshairVisible;

                if (stateListener != null) {
                    stateListener.onStateChanged(cursorHidden);
                }
                invalidate();

            } else {
                if (longClickListener != null) {
                    longClickListener.onLongClick(DiagramNC.this);
                }
                
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                float distanceY) {

            if (data == null || data.closePrices == null || data.closePrices.size() == 0) {
                return super.onScroll(e1, e2, distanceX, distanceY);
            }

            if (true == getIsNormalDiagramNC()) {
                if (crosshairVisible) {
                    crossX = MotionEventCompat.getX(e2, 0);
                    invalidate();
                    return true;
                }

                return super.onScroll(e1, e2, distanceX, distanceY);

            } else {
                return super.onScroll(e1, e2, distanceX, distanceY);
            }
        }
    }
    private final int colorDarkGray = 0xff343434;

    private final String logTag = "DiagramNC";
    private Paint paint;
    private String infoText;

    private long volumeUnit;
    private String volumeUnitText;
    private BigDecimal rate = BigDecimal.valueOf(1);
    private BigDecimal minPrice2;
    private BigDecimal maxPriceDecimal;

    private boolean rangeCalculated;

    private boolean showMaxMin = false;
    private boolean showPrice = true;

    private float lastScale = 0;

    private int priceRangeCount = 1;
}
