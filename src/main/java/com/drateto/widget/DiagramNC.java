package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;

import com.drateto.variable.object.NCData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.StockTypes;
import com.drateto.variable.utility.PriceFormatUtils;
import com.drateto.variable.utility.SkinUtility;

import java.math.BigDecimal;
import java.math.RoundingMode;

import layout.TextMetrics;
import app.dialog.PriceTextRenderer;
import app.ui.colors.ThemeColors;

/**
 * 即時走勢圖元件。
 */
public class DiagramNC extends View {

    public interface LongClickListener {
        void onLongClick(View view);
    }

    public enum OddViewType {
        ODD_FULL,
        ODD_SMALL
    }

    public enum PriceType {
        PRICE_HIGH_LOW,
        PRICE_UP_DOWN
    }

    public interface DiagramToggleListener {
        void onStateChanged(boolean isOpen);
    }

    public interface DiagramRefreshListener {
        void onSingleClick();
    }

    public interface DoubleClickListener {
        void onDoubleClick();
    }

    /** 四個角落的座標：左上、右上、右下、左下。 */
    class Bounds {
        public float left;
        public float top;
        public float right;
        public float topRightY;
        public float bottomRightX;
        public float bottomRightY;
        public float bottomLeftX;
        public float bottom;
    }

    public enum VolumeType {
        VOLUME_IN,
        VOLUME_OUT
    }

    public static boolean DEBUG;
    private Path path;
    private LinearGradient priceGradient;
    private Bounds bounds;
    private LinearGradient downGradient;
    private int gridMode;
    private Bounds volumeBox;
    private BigDecimal minCrossPrice;
    private float lineTop;
    private float lineBottom;
    private boolean isDrawable;
    private boolean isShowAverage;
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
    private boolean isOddEnabled;
    private BigDecimal avgPrice;
    private boolean monochrome;
    private BigDecimal referencePrice;
    private STKItem stockItem;
    private BigDecimal maxPrice;
    private boolean useCustomText;
    private BigDecimal minPrice;
    private DiagramRefreshListener refreshListener;
    private BigDecimal centerPrice;
    private DoubleClickListener doubleClickListener;
    private BigDecimal upperPrice;
    private DiagramToggleListener stateListener;
    private BigDecimal lowerBound;
    private LongClickListener longClickListener;
    private BigDecimal priceDifference;
    private int selectedIndex;
    private float cursorX;
    private float lastPrice;
    private float cursorY;
    private float crossX;
    private float crossY;
    private float previousPrice;
    private BigDecimal closePrice;
    private String priceValue;
    private BigDecimal comparePrice;
    private String volumeValue;
    private int priceWidth;
    private NCData data;
    private int priceHeight;
    private int timeTextColor;
    private NCData compareData;
    private int timeWidth;
    private int compareIndex;
    private int timeHeight;
    private boolean isRealUpDown;
    private PriceType priceType;
    private long lastUpdateTime;
    private VolumeType volumeType;
    private String timeText;
    private OddViewType oddViewType;
    private int bottomPadding;
    private GestureDetector gestureDetector;
    private int baselineY;
    private int labelPadding;
    private float pixelsPerMinute;
    private int topPadding;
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
    private TextMetrics textMetrics;
    private final int colorGray;
    private int colorYellow;
    private int colorRed;
    private int colorGreen;
    private final int gridLineColor;
    private final int axisColor;
    private final String tag;
    private final DashPathEffect dashEffect;
    private float textSize;
    private float padding;
    private BigDecimal zeroValue;
    private BigDecimal maxTick;
    private BigDecimal priceTick;
    private BigDecimal bidPrice;
    private BigDecimal percentScale;
    private int timeTextGap;
    float invalidValue;
    private boolean fillEnabled;
    private String emptyText;
    private float emptyTextSize;
    private int maxPriceLines;
    private float strokeWidth;
    private boolean isLongPressed;
    private boolean showCrossLine;
    private boolean isDrawPriceLine;
    private float percentWidth;
    private Bounds currentBounds;
    private Bounds touchBounds;
    private boolean isDrawGrid;
    private float dragStartX;
    private float dragOffset;
    private float dragDeltaY;
    private boolean animating;
    private boolean hasLimitPrice;
    private boolean hideVolume;
    private boolean cursorHidden;
    private float lineX;
    private final int modeNone;
    private final int modeSingle;
    private final int modeDouble;
    private int displayMode;
    private boolean touchEnabled;

    public DiagramNC(Context context) {
        super(context);
        colorGray = -2565928;
        colorYellow = -256;
        colorRed = -65536;
        colorGreen = -16711936;
        gridLineColor = -13355980;
        axisColor = -16513787;
        tag = "DiagramNC";
        dashEffect = new DashPathEffect(new float[]{2.0F, 2.0F}, 0.0F);
        textSize = 12.0F;
        padding = 5.0F;
        zeroValue = BigDecimal.valueOf(0L);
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
        modeNone = 0;
        modeSingle = 1;
        modeDouble = 2;
        displayMode = 1;
        touchEnabled = true;
        initPaints();
    }

    /**
     * Derives the vertical price scale (maxPrice, centerPrice, minPrice) and the label sizes
     * (priceWidth/priceHeight, timeWidth/timeHeight, percentWidth). Callers must set priceType,
     * stockItem and either yClosePrice or avgPrice first, or the unguarded dereferences throw.
     */
    private void updatePriceRange() {
        priceWidth = 0;
        priceHeight = 0;
        isRealUpDown = true;
        if (!StockTypes.isTradable(stockItem)) {
            isRealUpDown = false;
        }
        // The limit-price branch runs only for PRICE_UP_DOWN on a tradable item. Every other case
        // falls through to the symmetric range below and leaves gridMode at 0.
        if (priceType != PriceType.PRICE_HIGH_LOW && isRealUpDown) {
            // With no previous close, the axis spans 0 to twice the average. For example, an
            // average of 50 gives a range of 0 to 100 centred on 50.
            if (yClosePrice == null) {
                maxPrice = avgPrice.multiply(priceTick);
                minPrice = zeroValue;
                centerPrice = avgPrice;
            } else {
                centerPrice = yClosePrice;
            }
            // When an up-limit price exists, the limits become the chart edges. downLimitPrice is
            // then assumed non-null.
            if (upLimitPrice != null && upLimitPrice.floatValue() != 0.0F) {
                isRealUpDown = true;
                maxPrice = upLimitPrice;
                minPrice = downLimitPrice;
                // The ratios are the distances to each limit as a fraction of the centre, rounded
                // to 2 places. For example, a centre of 100 with limits 110 and 90 gives 0.10 and
                // 0.10. A zero centre would throw ArithmeticException.
                BigDecimal upRatio = centerPrice.subtract(maxPrice).abs().divide(centerPrice, 2, RoundingMode.HALF_UP);
                BigDecimal downRatio = centerPrice.subtract(minPrice).abs().divide(centerPrice, 2, RoundingMode.HALF_UP);
                // Market "04" and warrant items always use gridMode 0. For other items, a larger
                // up ratio gives mode 1 and a larger down ratio gives mode 2.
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

                // In an asymmetric grid the ratio labels are drawn, so the label box must be wide
                // and tall enough for both signed ratio strings.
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
                // Without limit prices, the range is built around the previous close. The wider of
                // the high and low excursions is mirrored onto the other side. For example, with a
                // previous close of 100, a high of 106 and a low of 97, the range becomes 94 to
                // 106.
                isRealUpDown = false;
                if (DEBUG) {
                    Log.d("DiagramNC", "hi==" + highPrice + "==yClose==" + yClosePrice + "==low==" + lowPrice);
                }
                if (highPrice != null && lowPrice != null) {
                    // This path needs yClosePrice to be non-null even though only the high and low
                    // are checked.
                    maxPrice = highPrice.subtract(yClosePrice);
                    minPrice = yClosePrice.subtract(lowPrice);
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
                    // With no high or low, the range collapses to a single price, so maxValue
                    // equals minValue.
                    minPrice = maxPrice = yClosePrice;
                }
            }
            // Widen the centre's scale to match the limit prices so that formatted labels share
            // the same number of decimals.
            if (maxPrice.scale() > centerPrice.scale()) {
                centerPrice = centerPrice.setScale(maxPrice.scale());
            }
        } else {
            isRealUpDown = false;
            if (yClosePrice == null) {
                maxPrice = avgPrice.multiply(priceTick);
                minPrice = zeroValue;
                centerPrice = avgPrice;
            } else {
                if (highPrice != null && lowPrice != null) {
                    maxPrice = highPrice.subtract(yClosePrice);
                    minPrice = yClosePrice.subtract(lowPrice);
                    // This applies only to the full odd-lot view with the volume pane hidden. It
                    // stretches the symmetric range so that both daily limits stay on screen.
                    if (hasLimitPrice && oddViewType == OddViewType.ODD_FULL && hideVolume && highLimit != null && lowLimit != null) {
                        BigDecimal upLimitDiff = highLimit.subtract(yClosePrice);
                        BigDecimal downLimitDiff = yClosePrice.subtract(lowLimit);
                        maxPrice = maxPrice.max(upLimitDiff);
                        minPrice = minPrice.max(downLimitDiff);
                    }
                    // The larger one-sided excursion is mirrored around the previous close to keep
                    // the centre line in the middle. For example, with a previous close of 50, a
                    // high of 52 and a low of 49, the range becomes 48 to 52.
                    if (maxPrice.compareTo(minPrice) > 0) {
                        minPrice = yClosePrice.subtract(maxPrice);
                        maxPrice = yClosePrice.add(maxPrice);
                    } else if (maxPrice.compareTo(minPrice) < 0) {
                        maxPrice = yClosePrice.add(minPrice);
                        minPrice = yClosePrice.subtract(minPrice);
                    } else {
                        // An equal zero excursion means high equals low equals the previous close.
                        // Padding by 10% of the previous close keeps the range from collapsing.
                        // For example, with a previous close of 20, the range becomes 18 to 22.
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
                    // Truncating to the previous close's scale keeps the axis labels at the
                    // price's own precision. RoundingMode.DOWN can trim the mirrored edge slightly
                    // inward.
                    maxPrice = maxPrice.setScale(centerPrice.scale(), RoundingMode.DOWN);
                    minPrice = minPrice.setScale(centerPrice.scale(), RoundingMode.DOWN);
                } else if (hasLimitPrice && oddViewType == OddViewType.ODD_FULL && hideVolume && highLimit != null && lowLimit != null) {
                    //以昨收計算
                    maxPrice = highLimit.subtract(yClosePrice);
                    minPrice = yClosePrice.subtract(lowLimit);
                    if (maxPrice.compareTo(minPrice) > 0) {
                        minPrice = yClosePrice.subtract(maxPrice);
                        maxPrice = yClosePrice.add(maxPrice);
                    } else if (maxPrice.compareTo(minPrice) < 0) {
                        maxPrice = yClosePrice.add(minPrice);
                        minPrice = yClosePrice.subtract(minPrice);
                    } else {
                        // This branch dereferences highPrice and lowPrice, which are null on this
                        // path, so it relies on the limit differences never both being zero.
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
                    // Fallback range of 0 to twice the reference, preferring the average over the
                    // previous close.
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
            gridMode = 0;
        }
        // Cached as doubles for the drawing math, which converts prices to pixel positions.
        centerValue = centerPrice.doubleValue();
        maxValue = maxPrice.doubleValue();
        minValue = minPrice.doubleValue();
        if (DEBUG) {
            Log.i("DiagramNC", "IsRealUpDown:" + isRealUpDown);
            Log.i("DiagramNC", "MaxPrice:" + maxPrice + " = CenterPrice:" + centerPrice + " = MinPrice:" + minPrice);
        }

        // Custom rendering shrinks the font one point at a time. It stops once the height is at
        // most three quarters of the height at the starting size. The wider and taller of the max
        // and min labels wins.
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
            // With limit prices, the upper label is padded to at least a six-character sample.
            // This keeps the axis width from jumping as prices change.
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

        // The external volume axis shares the left label column, so its largest value must also
        // fit.
        if (volumeType == VolumeType.VOLUME_OUT) {

            String volumeText = PriceFormatUtils.formatAmount(getContext(),
                    stockItem.marketType, data.maxVolume);
            textPaint.getTextBounds(volumeText, 0, volumeText.length(), textBounds);
            if (textBounds.width() > priceWidth) priceWidth = textBounds.width();
            if (textBounds.height() > priceHeight) priceHeight = textBounds.height();
        }
        // Restores the base size, because the custom renderer may have left textPaint at a reduced
        // size.
        textPaint.setTextSize(textSize);
        textPaint.getTextBounds("00", 0, 2, textBounds);
        timeWidth = textBounds.width();
        if (true == getIsShowTime()) {                //設定掛保證要不要顯示時間軸字樣
            timeHeight = textBounds.height();
        } else {
            timeHeight = 0;
        }
        // Reserves width for the widest expected percentage label.
        textPaint.getTextBounds("+999.99%", 0, 8, textBounds);
        percentWidth = textBounds.width();
        // When the volume area is hidden, the price column collapses to the width of one digit.
        if (!isVolumeVisible()) {
            textPaint.setTextSize(textSize);
            textPaint.getTextBounds("0", 0, 1, textBounds);
            priceWidth = textBounds.width();
            priceHeight = textBounds.height();
        }
        if (DEBUG) {
            Log.i("DiagramNC", "PriceWidth:" + priceWidth + " = PriceHeight:" + priceHeight);
            Log.i("DiagramNC", "TimeWidth:" + timeWidth + " = TimeHeight:" + timeHeight);
            Log.i("DiagramNC", "UpDownPriceDistance:" + percentWidth);
        }
    }

    /**
     * Sizes the label column from the previous-close text, then draws the diagram, the grid lines,
     * the previous-close label and the time axis. The label column must be sized before
     * drawDiagram, which lays out against it.
     */
    private void drawGridAndTimeAxis(Canvas canvas) {

        // Missing quote data falls back to a two-digit placeholder size so that the layout still
        // has non-zero margins.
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

        drawDiagram(canvas);

        if (true == isVolumeVisible()) {
            // A previous close of "0" or "--" means there is no reference price, so the centre
            // label is skipped.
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
                            bounds.left - labelPadding - priceWidth,
                            yCenter - priceHeight / 2,
                            priceWidth,
                            priceHeight,
                            textSize,
                            textPaint,
                            5);
                } else {
                    PriceTextRenderer.drawTextInRect(getContext(), bounds.left - labelPadding - priceWidth,
                            yCenter - priceHeight / 2, bounds.left - labelPadding + 2.0F,
                            yCenter + priceHeight / 2, canvas, textSize, textPaint,
                            PriceFormatUtils.formatByMarket(stockItem.marketType, stockItem.yClose), 5);
                }
            }
            if (volumeType == VolumeType.VOLUME_OUT && data != null && data.hasVolumeData && true == isVolumeVisible()) {
                drawPriceAxis(canvas);
            }
            // A quarter of the plot height, used to place the dashed lines at 25% and 75% around
            // the centre line.
            float quarterHeight = (bounds.bottom - bounds.top) / 2.0F / 2;
            canvas.drawLine(bounds.left, bounds.top + quarterHeight, bounds.right, bounds.top + quarterHeight, linePaint);
            // The centre line is drawn in a distinct colour and then the grid colour is restored
            // for the remaining lines. The order of the setColor calls matters.
            linePaint.setColor(-12608831);
            canvas.drawLine(bounds.left, (bounds.top + bounds.bottom) / 2.0F, bounds.right, (bounds.top + bounds.bottom) / 2.0F, linePaint);
            linePaint.setColor(-13355980);
            float y = (bounds.top + bounds.bottom) / 2.0F;
            textPaint.setTextSize(textSize);
            canvas.drawLine(bounds.left, y + quarterHeight, bounds.right, y + quarterHeight, linePaint);
        } else {
            float yCenter = (bounds.top + bounds.bottom) / 2.0F;
            // This sets the text colour, not linePaint, so the centre line here uses whatever
            // colour linePaint last had.
            textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.centerLineColor));
            canvas.drawLine(bounds.left, yCenter, bounds.right, yCenter, linePaint);
        }

        if (true == getIsShowTime()) {                //設定掛保證要不要顯示時間軸字樣
            // With no session end time, a default axis from 09 to 13 is drawn over 270 minutes.
            // Labels go at every hour from 10 to 13.
            if (data != null && data.endTime != 0) {
                drawTimeAxis(canvas);
            } else {
                textPaint.setColor(timeTextColor);
                textPaint.setTextAlign(Paint.Align.LEFT);
                if (volumeType == VolumeType.VOLUME_OUT && data != null && data.hasVolumeData && true == isVolumeVisible()) {
                    canvas.drawText("09", bounds.bottomLeftX, volumeBox.bottom + timeHeight + timeTextGap, textPaint);
                } else {
                    canvas.drawText("09", bounds.bottomLeftX, lineBottom + timeHeight + timeTextGap, textPaint);
                }
                // For example, a 540-pixel-wide plot gives 2 pixels per minute, so 10:00 sits 120
                // pixels from the left edge.
                pixelsPerMinute = (bounds.bottomRightX - bounds.bottomLeftX) / 270.0F;
                textPaint.setTextAlign(Paint.Align.CENTER);
                textPaint.setColor(timeTextColor);
                int index = 0;
                Float nowTime = 0f;
                // The loop is bounded by index rather than hour and produces exactly four labels,
                // 10 through 13.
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

}
