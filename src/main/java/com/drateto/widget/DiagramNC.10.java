package com.drateto.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.MotionEventCompat;

import com.drateto.variable.object.NCData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.PriceFormatUtils;

import java.math.BigDecimal;

public class DiagramNC extends View {
	
	public interface DiagramRefreshListener{
		public void onSingleClick();
	}
	public interface DiagramUpdateListener{
		public void onDoubleClick();
	}
	public interface DiagramToggleListener{
		public void onStateChanged(boolean isCursorHidden);
	}	
	public interface LongClickListener{
		public void onLongClick(View view);
	}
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

    public DiagramNC(Context context, AttributeSet attrs) {        
		super(context, attrs);
		initPaints();	
	}

	/**
	 * Keeps the widest high/low seen across calls: maxPrice2 only grows and minPrice2 only
	 * shrinks, so a later narrower data2 never tightens the range. Passing null is the only way to
	 * reset both bounds.
	 */
	public void setNCData2(NCData data2) {
        this.compareData = data2;

        if (data2 == null) {
            this.maxPrice2 = null;
            this.minPrice2 = null;
        }

        // Without a stock item or market type nothing is parsed, so compareData is stored but the
        // compare range stays as it was.
        if (this.stockItem != null && this.stockItem.marketType != null) {

            if (data2 != null) {

                String maxString2 = null;

                // highPrice is read only when the highPrices list is non-empty; an empty list
                // leaves maxPrice2 unchanged.
                if (data2.highPrices.size() > 0) {

                    maxString2 = PriceFormatUtils.formatByMarket(
                            this.stockItem.marketType, String.valueOf(data2.highPrice));
                }

                if (maxString2 != null) {
                    // The string comes from the market-specific formatter, so its scale follows
                    // the market's tick precision, and that scale is what feeds decimalScale
                    // below.
                    BigDecimal m = new BigDecimal(maxString2);

                    if (this.maxPrice2 == null || m.compareTo(this.maxPrice2) > 0) {
                        this.maxPrice2 = m;
                        // Clearing rangeCalculated makes the axis range be recomputed on the next
                        // draw whenever a bound widens.
                        this.rangeCalculated = false;
                    }

                    // decimalScale only ever rises, so labels keep the finest precision seen. For
                    // example, a max of 12.345 (scale 3) lifts a scale of 2 to 3.
                    if (this.maxPrice2 != null && this.maxPrice2.scale() > this.decimalScale) {
                        this.decimalScale = this.maxPrice2.scale();
                    }
                }

                String minString2 = null;

                if (data2.lowPrices.size() > 0) {

                    minString2 = PriceFormatUtils.formatByMarket(
                            this.stockItem.marketType, String.valueOf(data2.lowPrice));
                }

                if (minString2 != null) {
                    BigDecimal min = new BigDecimal(minString2);

                    // The comparison is reversed here: a new value replaces minPrice2 only when it
                    // is lower than the current minimum.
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

        // postInvalidate is used rather than invalidate, so this setter may be called from a
        // non-UI thread.
        postInvalidate();
    }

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

    public void setPadding(int padding) {
        // The int is widened to float before comparing, so the view only redraws when the value
        // really changes.
        float value = padding;
        if (this.padding != value) {
            this.padding = value;
            invalidate();
        }
    }

    public void setPriceRangeCount(int count) {
        priceRangeCount = count;
    }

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

    public void setShowRange(boolean showRange) {
        this.showRange = showRange;
    }

    public void setShowSpread(boolean showSpread) {
        this.showSpread = showSpread;
    }

    public void setTextSize(float textSize) {
        if (this.textSize != textSize) {
            this.textSize = textSize;
            invalidate();
        }
    }

    public void setTimeTextColor(int timeTextColor) {
        this.timeTextColor = timeTextColor;
    }

    public void setVolumeType(VolumeType volumeType) {
        if (volumeType != null && this.volumeType != volumeType) {
            this.volumeType = volumeType;
            NCData data = this.data;
            // A volume type change only redraws when volume data is present and can be shown;
            // otherwise the new type just waits for the next redraw.
            if (data != null && data.hasVolume && true == canShowVolume()) {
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

    public static enum OddViewType {
        ODD_FULL,
        ODD_SMALL;
    }

    private class GestureHandler extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

            // With no close prices, every tap goes straight to the refresh listener and no
            // crosshair or price-type handling runs.
            if (data == null || data.closePrices == null || data.closePrices.size() == 0) {
                if (refreshListener != null) {
                    refreshListener.onSingleClick();
                }
                return true;
            }

            if (true == getIsNormalDiagramNC()) {

                // The hit test uses touchBounds, which onDown copies from currentBounds. The edges
                // are strict, so a tap exactly on a border counts as outside.
                if (MotionEventCompat.getX(e, 0) < touchBounds.bottomRightX && MotionEventCompat.getY(e, 0) < touchBounds.bottomRightY
                        && MotionEventCompat.getX(e, 0) > touchBounds.bottomLeftX
                        && MotionEventCompat.getY(e, 0) > touchBounds.topRightY) {
                    // A tap inside the chart while the crosshair is shown only hides it and
                    // restores the grid; it returns before the price-type toggle below.
                    if (crosshairVisible) {
                        if (refreshListener != null) {
                            refreshListener.onSingleClick();
                        }
                        crosshairVisible = false;
                        isDrawGrid = true;
                        invalidate();
                        // cursorHidden is always the inverse of crosshairVisible and is reported
                        // to stateListener each time it changes.
                        cursorHidden = !crosshairVisible;
                        if (stateListener != null) {
                            stateListener.onStateChanged(cursorHidden);
                        }
                        return true;
                    }
                }
                
                if (data != null) {
                    // Each single tap outside the crosshair case switches between the high/low and
                    // up/down price displays.
                    if (priceType == PriceType.PRICE_HIGH_LOW) {
                        priceType = PriceType.PRICE_UP_DOWN;
                    } else {
                        priceType = PriceType.PRICE_HIGH_LOW;
                    }
                    if (!crosshairVisible) {
                        // A rescale redraw is requested only when the grid is showing and the
                        // crosshair is off.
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
                // The non-normal diagram only hides the crosshair when fillEnabled is set;
                // otherwise a tap just notifies the refresh listener.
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
            // Bounds are snapshotted at touch-down so onSingleTapConfirmed hit-tests against the
            // layout that was on screen when the gesture began.
            if (true == getIsNormalDiagramNC() || fillEnabled) {
                touchBounds.bottomLeftX = currentBounds.bottomLeftX;
                touchBounds.bottom = currentBounds.bottom;
                touchBounds.bottomRightX = currentBounds.bottomRightX;
                touchBounds.bottomRightY = currentBounds.bottomRightY;
                touchBounds.left = currentBounds.left;
                touchBounds.top = currentBounds.top;
                touchBounds.right = currentBounds.right;
                touchBounds.topRightY = currentBounds.topRightY;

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
                    // A touch-down inside the chart returns before invalidate; only touches
                    // outside it force an immediate redraw.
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
            // The double-tap listener fires even when there is no data, but the normal diagram
            // only turns on auto-scale when close prices exist.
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

            if (crosshairVisible) {
                // While the crosshair is shown, a horizontal drift larger than dragDeltaY (20 px)
                // since dragStartX cancels the long press, so a drag is not taken as a toggle. A
                // dragStartX of 0 means no drag start has been recorded.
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

            // A long press toggles the crosshair on the normal diagram, or on a filled diagram in
            // full odd view. Any other diagram passes the press to longClickListener instead.
            if ((data != null && true == getIsNormalDiagramNC())
                    || (fillEnabled && (oddViewType == OddViewType.ODD_FULL))) {

                crosshairVisible = !crosshairVisible;

                if (crosshairVisible) {
                    isDrawGrid = false;
                    // The crosshair starts at the press position. onDown and onScroll then move it
                    // along.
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
                // Scrolling moves the crosshair only while it is shown on the normal diagram. Any
                // other scroll is handed to the default handler.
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

    public static enum PriceType {
        /** 顯示最高與最低價 */
        PRICE_HIGH_LOW,
        PRICE_UP_DOWN
    }

    /** 成交量顯示 */
    public static enum VolumeType {
        /** 內盤 */
        VOLUME_IN, VOLUME_OUT
    }

    public static boolean debugEnabled;

    private final int colorGray = 0xffd8d8d8;// 輕灰線
    private int colorYellow = Color.YELLOW;
    private int colorRed = Color.RED;
    private int colorGreen = Color.GREEN;
    private final int colorDarkGray = 0xff343434;
    private final int axisColor = 0xff040505;

    private final String logTag = "DiagramNC";

    /**
     * The dash pattern is 2 px on and 2 px off, starting with no phase offset.
     */
    private final DashPathEffect dashEffect = new DashPathEffect(
            new float[] { 2, 2 }, 0);

    private Bounds bounds;
    /**
     * currentBounds holds the latest drawn layout and touchBounds holds the copy taken at
     * touch-down. They are kept separate so a redraw during a gesture does not move the hit area.
     */
    private Bounds currentBounds = new Bounds();
    private Bounds touchBounds = new Bounds();
    private float textSize = 12;
    private float padding = 5;

    private DiagramRefreshListener refreshListener;
    private DiagramUpdateListener doubleClickListener;
    private DiagramToggleListener stateListener;
    private LongClickListener longClickListener;

    private NCData data;
    private NCData compareData;
    private STKItem stockItem;
    private Paint paint;
    private String infoText;

    private PriceType priceType;
    private VolumeType volumeType;
    private OddViewType oddViewType;

    private long volumeUnit;
    private String volumeUnitText;
    private int timeTextColor;

    private BigDecimal zeroValue = BigDecimal.valueOf(0);
    private BigDecimal rate = BigDecimal.valueOf(1);
    private BigDecimal closePrice = BigDecimal.valueOf(2);
    private BigDecimal bidPrice = BigDecimal.valueOf(0.1);
    private BigDecimal percentScale = BigDecimal.valueOf(100);
    private int precision = 2; // 預設到小數點二位
    private BigDecimal maxPrice;
    private BigDecimal minPrice;
    private BigDecimal minPrice2;
    private BigDecimal maxPrice2;
    float invalidValue = -1;

    private boolean rangeCalculated;
    private boolean isAutoScale;

    private boolean animating = false;

    /**
     * This is the largest BigDecimal scale seen among the compare bounds. It only increases.
     */
    private int decimalScale;

    private String emptyText = "";
    private float emptyTextSize = 16;
    private int maxPriceLines = 5;

    private float strokeWidth = 1;

    private boolean showMaxMin = false;
    private boolean showPrice = true;
    private boolean showRange = false;

    private float percentWidth = 0;

    private boolean crosshairVisible;
    private float crossX;
    private boolean cursorHidden;

    private boolean isDrawGrid = true;

    private float downX = 0;
    private float dragStartX = 0;
    private float dragDeltaY = 20;

    private boolean monochrome = false;
    private boolean fillEnabled = false;

    private boolean hasLimitPrice = false;
    private boolean showSpread = false;

    private float lastScale = 0;
   
    private final int modeNone = 0;
    private final int modeSingle = 1;
    private final int modeDouble = 2;

    private int priceRangeCount = 1;
    private boolean enabled = true;
    
}
