package com.drateto.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.drateto.variable.object.NCData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.StockTypes;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.PriceFormatUtils;
import com.drateto.variable.utility.SkinUtility;

import touch.TouchPoint;
import app.ui.colors.ThemeColors;
import layout.TextMetrics;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DiagramNC extends View {
    public static boolean debugEnabled;
    private Path path;
    private boolean fillEnabled;
    private Paint linePaint;
    private Paint fillPaint;
    private Paint textPaint;
    private Paint fillPaint2;
    private NCData data;
    private NCData compareData;
    private boolean hasData;
    private boolean enabled;
    private boolean monochrome;
    private Bounds bounds;
    private Bounds volumeBox;
    private TextMetrics closeButtonStyle;
    private Bounds touchBounds;
    private int labelHeight;
    private int bottomOffset;
    private float halfPricePadding;
    private float emptyTextSize;
    private int gap;
    private int bottomPadding;
    private int rightPadding;
    private float cursorX;
    private float cursorY;
    private float bottomY;
    private float lowMarkY;
    private float chartTop;
    private float centerLabelX;
    private float pixelsPerMinute;
    private float strokeWidth;
    private float textSize;
    private float crossX;
    private float downX;
    private float dragStartX;
    private float dragDeltaY;
    private float lineTop;
    private float lineBottom;
    private int displayHour;
    private int gridMode;
    private PriceType priceType;
    private VolumeType volumeType;
    private int oddIndex;
    private int baselineY;
    private STKItem stockItem;
    private int decimalScale;
    private int selectedIndex;
    private int compareIndex;
    private float lastPrice2;
    private BigDecimal percentScale;
    private BigDecimal maxTick;
    private BigDecimal priceTick;
    private BigDecimal zeroValue;
    private BigDecimal downLimit;
    private BigDecimal referencePrice;
    private BigDecimal bidPrice;
    private BigDecimal highLimit;
    private BigDecimal lowLimit;
    private BigDecimal lastPrice;
    private BigDecimal lowPrice;
    private BigDecimal closePrice;
    private BigDecimal closePrice2;
    private BigDecimal closePrice3;
    private BigDecimal maxPrice;
    private BigDecimal highPrice;
    private BigDecimal highestPrice;
    private BigDecimal lowestPrice;
    private BigDecimal maxAbs;
    private BigDecimal lowerBound;
    private BigDecimal avgPrice;
    private boolean isAutoScale;
    private boolean hasLimitPrice;
    private boolean hideVolume;
    private boolean drawPriceLine;
    private boolean drawVolumeLine;
    private boolean isOddEnabled;
    private boolean isCollapsed;
    private boolean crosshairVisible;
    private boolean cursorHidden;
    private boolean isDrawable;
    private boolean isDrawGrid;
    private OddViewType oddViewType;
    private int gridLineCount;
    private DiagramToggleListener stateListener;
    private LongClickListener longClickListener;
    private long lastUpdateTime;
    private Rect textBounds;
    private GestureDetector gestureDetector;
    private String emptyText;
    private String priceText2;
    private String volumeText;
    private boolean isShowAverage;
    private boolean useCustomText;
    private float paddingAdjust;

    public interface LongClickListener {
        void onLongClick(View view);
    }

    public interface DiagramToggleListener {
        void onStateChanged(boolean hidden);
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

    public enum PriceType {
        PRICE_HIGH_LOW,
        PRICE_UP_DOWN
    }

    public enum VolumeType {
        VOLUME_IN,
        VOLUME_OUT
    }

    public enum OddViewType {
        ODD_FULL,
        ODD_SMALL
    }

    private void drawVolumeBars(Canvas canvas) {
        if(debugEnabled)
        {
            Log.i("DiagramNC", "--------------------StartDrawVolumeVertex--------------------");
        }

        linePaint.reset();
        linePaint.setStyle(Paint.Style.STROKE);

        float start_x = bounds.bottomLeftX;
        float peakVolume = data.peakValue;

        float vot = 0;
        float volh = 0;
        float zeroy;
        if (volumeType == VolumeType.VOLUME_IN) {
            if (isCollapsed) {
                // In the inset layout the volume area is the lower 40 percent of the price area;
                // zeroy is the top of that band and volh its base.
                zeroy = bounds.bottom - (float) Math.abs(bounds.top - bounds.bottom) * 4 / 10;
                volh= bounds.bottom;
            }else
            {
                zeroy = lineBottom - (float) Math.abs(lineTop - lineBottom) * 4/10;
                volh=lineBottom;
            }

            vot = zeroy;
            linePaint.setColor(-16734242);
        } else {
            // In the separate layout the bars fill the dedicated volume box from its top to its
            // bottom edge.
            vot = volumeBox.top;
            volh = volumeBox.bottomRightY;

            if (monochrome)
                linePaint.setColor(-32768);
            else
                linePaint.setColor(-16734242);
        }
        int dotTime=0;
        // Walks the sessions in label order while j walks the volume samples; j is never reset, so
        // each sample is drawn at most once and indexes must be ascending for all of them to be
        // reached.
        for (int i = 0, j = 0,time=0; i < data.labels.size(); i++) {
            // time is the cumulative minute count at the end of session i, including any gaps
            // folded in below.
            time+=data.marks.get(i).intValue();
            // Samples whose index falls at or before the end of this session belong to it; later
            // ones wait for the next session.
            while (j < data.indexes.size() && data.indexes.get(j).intValue()<=time) {
                float volume = data.volumes.get(j).floatValue();
                // Zero volume draws nothing, but j still advances so the loop cannot stall on it.
                if(volume ==0)
                {
                    j++;
                    continue;
                }

                // dotTime is the index at which the current session starts, so tmp is the minute
                // offset within the session that is scaled to pixels.
                float tmp = (float)(data.indexes.get(j).intValue()-dotTime);
                float x = start_x + pixelsPerMinute * tmp;
                // Bar height is proportional to volume over peakVolume, spanning from volh up to
                // vot; with peakVolume 0 the division yields infinity or NaN.
                float y = volh - ((volume / peakVolume) * (volh-vot));

                canvas.drawLine(x, y, x, volh-1, linePaint);
                j++;
            }
            // Moves the drawing origin past this session's width so the next session starts to its
            // right.
            start_x += data.marks.get(i).intValue() * pixelsPerMinute;

            // Gaps are only added between sessions, never after the last one counted by endTime.
            if(i<data.endTime-1) {
                // Each label holds a start HHmm then an end HHmm; the end hour and minute of this
                // session are compared with the start of the next one.
                int start_H = Integer.parseInt(data.labels.get(i).substring(4, 6));
                int start_m = Integer.parseInt(data.labels.get(i).substring(6, 8));
                int dist_H = Integer.parseInt(data.labels.get(i+1).substring(0,2)) - start_H;
                int dist_m = Integer.parseInt(data.labels.get(i + 1).substring(2, 4));

                // For example an end of 13:30 and next start of 08:45 gives 5*-60... that is -5*60
                // + 15 = -285, which is then wrapped by adding 1440 to 1155 minutes.
                int timeRange = dist_H * 60 + (dist_m-start_m);
                // A negative range means the next session starts after midnight, so a full day is
                // added.
                if(timeRange<0)
                    timeRange =  60*24 + timeRange;

                // mode -1 draws the gap at its true width in minutes; a positive mode adds that
                // many fixed pixels; mode 0 draws sessions touching.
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
     * Returns the minutes from h1:m1 to h2:m2, adding a day when nextDay is set; for example
     * nextDay with 23:30 to 00:15 gives 45. Any parse failure returns 0 rather than throwing.
     */
    public static long minutesBetween(boolean nextDay, int h1 , int m1, int h2, int m2) {
        DateFormat dateFormat = new SimpleDateFormat("MM/dd HH:mm");
        try {

            Date date1;
            Date date2;

            if(nextDay)
            {
                // With nextDay the end time is parsed on the following calendar day so an
                // overnight span comes out positive.
                date1 = dateFormat.parse("01/02 "+h2+":"+m2);
                date2 = dateFormat.parse("01/01 "+h1+":"+m1);
            }else
            {
                date1 = dateFormat.parse("01/01 "+h2+":"+m2);
                date2 = dateFormat.parse("01/01 "+h1+":"+m1);
            }

            // Both dates share the same fixed year and default time zone, so only the day and
            // clock difference count.
            long diff = date1.getTime() - date2.getTime();
            long seconds = diff / 1000;
            long minutes = seconds / 60;

            return minutes;
        } catch (Exception e) {
            return 0;
        }
    }

    private void initPaints()
    {
        linePaint = new Paint();
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        textPaint = new Paint();
        fillPaint2 = new Paint();
        textBounds = new Rect();
        closeButtonStyle = new TextMetrics();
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
        gridLineCount = getContext().getResources().getDimensionPixelSize(ResDimen.diagram_nc_time_text_range);
        displayHour = SkinUtility.getSkinColor(ThemeColors.diagramColor);
        gridMode = 0;
    }

    /**
     * Builds a symmetric range around zero from the compare series, so the largest magnitude sets
     * both ends; for example max 3.2 and min -5.1 give +5.10 and -5.10.
     */
    private void updatePriceRange2() {

        // Either series missing leaves the previous range unchanged.
        if(this.data==null||this.data.indexes==null)
            return;

        if(this.compareData==null||this.compareData.indexes==null)
            return;

        if (lowLimit == null)
            lowLimit = new BigDecimal("1");

        maxAbs = new BigDecimal(data.maxValueOd);
        lowerBound = new BigDecimal(data.minValueOd);

        // maxAbs takes the larger magnitude, then lowerBound is pushed down to at least its
        // negative, keeping zero centred.
        maxAbs = maxAbs.max(lowerBound.abs());
        lowerBound = lowerBound.min(maxAbs.negate());

        lastPrice = maxAbs;
        // Both ends are held to two decimals for labelling.
        lastPrice = lastPrice.setScale(2,BigDecimal.ROUND_HALF_DOWN);
        highLimit = lowerBound;
        highLimit = highLimit.setScale(2,BigDecimal.ROUND_HALF_DOWN);
    }

    public boolean isCrosshairVisible() {
        return crosshairVisible;
    }
    public boolean isVolumeVisible() {
        return isDrawable;
    }

    public void hideCrosshair() {
        crosshairVisible = false;
        cursorHidden = true;
        this.isDrawGrid = true;
        invalidate();
        if(this.stateListener!=null)
            stateListener.onStateChanged(cursorHidden);
    }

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

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The market type flag is re-read every frame, so changes to the item take effect on the
        // next draw.
        useCustomText = AppConfigHelper.isMarketType10(getContext(), stockItem);
        drawPriceLine = false;
        drawVolumeLine = false;

        //reset paints
        linePaint.reset();
        textPaint.reset();

        oddIndex = this.getWidth();
        baselineY = this.getHeight();

        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);

        // Marker positions are reset to -1 each frame so values from an earlier frame are never
        // reused; drawing code sets the ones it needs.
        cursorX = -1;
        cursorY = -1;
        bottomY = -1;
        lowMarkY = -1;
        chartTop = -1;
        centerLabelX = -1;
        priceText2 = null;
        volumeText = null;

        // Without an item or series data only the grid and time axis are drawn, and the range is
        // marked stale so it is rebuilt once data arrives.
        if (stockItem == null || data==null||data.indexes==null) {
            labelHeight = 10;
            bottomOffset = 10;
            isOddEnabled = false;

            drawGridAndTimeAxis(canvas);
            return;
        }
        if(debugEnabled)
            Log.i("DiagramNC", "Width:"+oddIndex+" = Height:"+baselineY);


        // The price range is rebuilt only when it is marked stale or auto scale is requested, not
        // on every frame.
        if(!isOddEnabled||this.isAutoScale)
        {
            isOddEnabled = true;
            this.isAutoScale = false;
            try {
                updatePriceRange();
            } catch (Exception e) {
                e.printStackTrace();
                this.isOddEnabled = false;
                this.drawGridAndTimeAxis(canvas);
                return;
            }
        }

        if(this.fillEnabled)
        {
            updatePriceRange2();
        }

        drawDiagram(canvas);

        // The crosshair is clamped to the chart's horizontal bounds after the diagram has set them
        // for this frame.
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

        drawTimeLine(canvas);

        // In the odd view, bars are drawn inline unless the full layout hides volume, in which
        // case the separate volume panel below is drawn instead.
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

        if (fillEnabled && data.reversed && oddViewType == OddViewType.ODD_FULL && hideVolume) {
            drawVolume(canvas);
        }

        drawPriceVertex(canvas);

        if(fillEnabled) {
            if(oddViewType==OddViewType.ODD_FULL&&hasLimitPrice&&this.compareData!=null&&this.compareData.indexes!=null&&this.compareData.indexes.size()>0)
                drawPriceCurve(canvas,1);
        }

        if((hasData&&true == this.isVolumeVisible())||(hasData&&fillEnabled))
            drawPriceLabels(canvas);

        // The two flags tell the query line whether no selected or compare index exists yet.
        if(crosshairVisible&&true == this.isVolumeVisible())
            drawQueryPriceLine(canvas, selectedIndex < 0, compareIndex < 0 ? true : false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // With no close prices there is nothing to track, so touches only go to the gesture
        // detector.
        if(data==null||data.closePrices==null||data.closePrices.size()==0) {
            return gestureDetector.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                // While the crosshair is shown a drag moves it and consumes the event so the
                // gesture detector does not also react.
                if(crosshairVisible)
                {
                    crossX = TouchPoint.getX(event, 0);
                    dragStartX = TouchPoint.getX(event, 0);
                    invalidate();
                    return true;
                }

                break;
            case MotionEvent.ACTION_UP:
                downX = 0;
                dragStartX = 0;
                // A release only counts when it lands strictly inside touchBounds; the data checks
                // repeat the guard above.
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
            // Cancel or outside hides the crosshair and tells the listener that it is now hidden.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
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
     * Changing this option marks the price range stale so it is rebuilt on the next draw.
     */
    public void setIsShowOddViewMainDeal(boolean isShow)
    {
        this.hasLimitPrice = isShow;
        this.isOddEnabled = false;
    }

    public void setItem(STKItem item) {
        if(item == null || item.marketType == null)
            return;
        // Range values and the selection are reset only when the stock code changes, so refreshing
        // the same stock keeps them.
        if (this.stockItem == null || !this.stockItem.code.equals(item.code)) {
            this.maxAbs = new BigDecimal("0");
            this.lowerBound = new BigDecimal("0");
            this.lastPrice = new BigDecimal("0");
            this.highLimit = new BigDecimal("0");

            this.selectedIndex = -1;
            lastPrice2 = -1;
        }
        this.stockItem = item;
        // Any new item marks the range stale and restarts the decimal scale at 0, so it grows to
        // the widest scale of the prices read below.
        this.isOddEnabled = false;
        decimalScale = 0;

        // For these market types a missing or zero previous close becomes 0 instead of being
        // formatted.
        if (this.stockItem.marketType.equals("01") || this.stockItem.marketType.equals("02") || this.stockItem.marketType.equals("06")) {
            if (this.stockItem.yClose == null || this.stockItem.yClose.equals("0")) {
                closePrice = new BigDecimal(0);
            } else {
                String formattedTemp = PriceFormatUtils.formatByMarket(this.stockItem.marketType, this.stockItem.yClose);
                // An unformattable previous close stops the update here, leaving the other prices
                // as they were.
                if(formattedTemp==null){
                    closePrice = null;
                    return;
                }
                try{
                    closePrice = new BigDecimal(formattedTemp);
                }catch (NumberFormatException e){
                    closePrice = null;
                }
            }
        }else {
            String formattedTemp = PriceFormatUtils.formatByMarket(this.stockItem.marketType, this.stockItem.yClose);
            if(formattedTemp==null){
                closePrice = null;
                return;
            }
            try{
                closePrice = new BigDecimal(formattedTemp);
            }catch (NumberFormatException e){
                closePrice = null;
            }
        }
        if (closePrice != null && closePrice.scale() > decimalScale) {
            decimalScale = closePrice.scale();
        }
        {
            String formattedTemp = PriceFormatUtils.formatByMarket(this.stockItem.marketType, this.stockItem.hi);
            if(formattedTemp==null) {
                // When the high cannot be formatted this multiplies by priceTick, which needs both
                // closePrice and priceTick to be non-null.
                lowPrice = closePrice.multiply(priceTick);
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
            String formattedTemp = PriceFormatUtils.formatByMarket(this.stockItem.marketType, this.stockItem.low);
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
            // Limit prices are read only for tradable items; otherwise the up limit falls back to
            // close times priceTick, or 0 without a close.
            String formattedTemp = StockTypes.isTradable(this.stockItem) ? PriceFormatUtils.formatByMarket(this.stockItem.marketType, this.stockItem.upPrice) : null;
            if(formattedTemp==null) {
                if (closePrice != null) {
                    referencePrice = closePrice.multiply(priceTick);
                } else {
                    referencePrice = new BigDecimal("0");
                }
            }else{
                try{
                    referencePrice = new BigDecimal(formattedTemp);
                }catch (NumberFormatException e){
                    referencePrice = null;
                }
            }
        }
        if (referencePrice != null && referencePrice.scale() > decimalScale) {
            decimalScale = referencePrice.scale();
        }
        {
            String formattedTemp = StockTypes.isTradable(this.stockItem) ? PriceFormatUtils.formatByMarket(this.stockItem.marketType, this.stockItem.downPrice) : null;
            if(formattedTemp==null)
            {
                downLimit = new BigDecimal("0");
            }else{
                try{
                    downLimit = new BigDecimal(formattedTemp);
                }catch (NumberFormatException e){
                    downLimit = null;
                }
            }
        }
        if (downLimit != null && downLimit.scale() > decimalScale) {
            decimalScale = downLimit.scale();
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
        // All prices are truncated to the common scale so labels share one number of decimals; for
        // example 10.5 at scale 2 becomes 10.50.
        if (closePrice != null) {
            closePrice = closePrice.setScale(decimalScale, RoundingMode.DOWN);
        }
        if (highestPrice != null) {
            highestPrice = highestPrice.setScale(decimalScale, RoundingMode.DOWN);
        }
        if (lowestPrice != null) {
            lowestPrice = lowestPrice.setScale(decimalScale, RoundingMode.DOWN);
        }
        if (referencePrice != null) {
            referencePrice = referencePrice.setScale(decimalScale, RoundingMode.DOWN);
        }
        if (downLimit != null) {
            downLimit = downLimit.setScale(decimalScale, RoundingMode.DOWN);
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
     * A null series also drops the cached extremes and compare data so old values are not drawn.
     */
    public void setNCData(NCData ncData) {
        data = ncData;
        String formattedTemp;
        if(ncData==null) {
            highestPrice = null;
            lowestPrice = null;
            compareData = null;
            maxPrice = null;
            closePrice2 = null;
        }

        if (stockItem != null && stockItem.marketType != null && ncData != null) {
            // Only series with samples contribute a high or low.
            if (this.data.highPrices.size() > 0) {
                formattedTemp = PriceFormatUtils.formatByMarket(this.stockItem.marketType, String.valueOf(this.data.highPrice));
            }else{
                formattedTemp = null;
            }
            if(formattedTemp!=null) {
                BigDecimal temp = new BigDecimal(formattedTemp);
                // The highest price only grows and the lowest only shrinks across updates, and
                // each change marks the range stale.
                if(this.highestPrice == null || temp.compareTo(this.highestPrice) > 0)
                {
                    this.highestPrice = temp;
                    this.isOddEnabled = false;
                }
                // The scale may grow here but existing prices are not rescaled until the next
                // setItem.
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
        // postInvalidate allows this to be called from a thread other than the UI thread.
        postInvalidate();
    }

}
