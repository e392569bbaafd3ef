/*
 * Draws an intraday chart for one STKItem: a price line over a price area, one-pixel volume bars
 * below it, an hour axis built from trading sessions, and a readout row for a selected minute. The
 * price area is scaled either to the item's limit prices or to the day's high and low. setData
 * loads the series and parses the sessions, addPoint folds the item's live fields into the latest
 * minute and schedules redraws, and onDraw recomputes every label and coordinate through
 * layoutChart on each frame before painting. The parallel arrays hours, minutes, prices and
 * volumes, counted by pointCount, are shared by all of these, and onTouchEvent picks selectedIndex
 * from the xPositions filled by the last draw. setData has to run before the other methods,
 * because they read item and tradingSessions.
 */
package app.alert;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.drateto.variable.object.DiagramData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.PriceFormatUtils;
import com.drateto.widget.ChartViewUtils;

import java.util.Properties;

public class ProductDiagramView extends View {
    /**
     * The *_INDEX constants are slots in labels: upper bound, lower bound, previous close, largest
     * volume, and the two midpoints between the close and each bound.
     */
    private static final int LOWER_INDEX = 1;
    private static final int CLOSE_INDEX = 2;
    private static final int VOLUME_INDEX = 3;
    private static final int UPPER_MID_INDEX = 4;
    private static final int LOWER_MID_INDEX = 5;
    private static final int UPPER_INDEX = 0;
    /**
     * MODE_* values decide how layoutChart places the close line. MODE_HIGHLIGHT is set whenever
     * series data exists and stays when the item's limit prices define the scale; onDraw then
     * paints filled boxes behind the bound labels.
     */
    private static final int MODE_NORMAL = 1;
    private static final int MODE_RISE = 2;
    private static final int MODE_FALL = 3;
    private static final int MODE_FLAT = 4;
    private static final int MODE_HIGHLIGHT = 0;
    /**
     * Pixel size of label text, recomputed at the start of every onDraw before layoutChart reads
     * it.
     */
    private int textSize;
    private String[] labels = new String[6];
    /**
     * x positions of the readout columns for time, price and volume, drawn in the row between the
     * two plot areas.
     */
    private float[] labelX = new float[4];

    private int priceHeight;
    private int volumeHeight;
    /**
     * The first index selects the area, 0 for price and 1 for volume; the second is 0 for the left
     * or top edge and 1 for the right or bottom edge.
     */
    private int[][] plotXRanges = new int[2][2];
    private int[][] plotYRanges = new int[2][2];

    private boolean selected = false;
    /**
     * Index into the series arrays whose time, price and volume the readout shows; it is 0 after
     * construction or setScrollEnabled, so the first point is shown until another is picked.
     */
    private int selectedIndex;
    /**
     * Pixel y that refPrice maps to; prices are plotted at chartTop + (refPrice - price) *
     * priceHeight / priceRange.
     */
    private int chartTop;
    private double priceRange;
    /**
     * Start as the item's day high and low from setData, and are replaced by the series' own
     * maximum and minimum once addPoint runs.
     */
    private double highPrice;
    private double lowPrice;
    private int closeY;
    private double refPrice;
    private double prevClose;
    private float labelWidth = 0;

    /**
     * Largest per-minute volume; it scales the volume bars and feeds the volume label.
     */
    private long maxVolume;
    /**
     * Parallel arrays read up to pointCount; addPoint reallocates them to grow.
     */
    private double[] prices;
    private long[] volumes;
    private String[] hours;
    private String[] minutes;
    private int pointCount;
    /**
     * Pixel x of each point, rebuilt on every draw and searched by onTouchEvent, so touch
     * selection follows the last drawn layout.
     */
    private int[] xPositions;

    private int mode;
    private STKItem item;
    /**
     * Each row holds start hour, start minute, end hour, end minute; totalMinutes is the summed
     * length of all rows and is the width of the time axis in minutes.
     */
    private int[][] tradingSessions;
    private int totalMinutes;
    /**
     * Cumulative volume baseline that addPoint subtracts from the item's running total.
     */
    private long lastVolume;

    private PageChangeListener listener;
    /**
     * While false, the first touch inside the chart only enables selection and notifies the
     * listener instead of selecting a point.
     */
    private boolean touchEnabled;

    /**
     * The listener is called with 0 from onTouchEvent when a touch arrives while selection is
     * disabled.
     */
    public ProductDiagramView(Context context, PageChangeListener listener) {
        super(context);
        this.listener = listener;
    }

    /**
     * Fills labels, sets mode, refPrice and priceRange, then derives the two plot rectangles and
     * closeY from the given size. onDraw calls it on every frame, so these values always reflect
     * the latest item and series.
     */
    private void layoutChart(int width, int height) {
        // Parsed with Float.parseFloat and widened, so prevClose carries float precision.
        prevClose = (Float.parseFloat(item.yClose));

        if (prices != null && prices.length > 0) {
            labels[CLOSE_INDEX] = String.format("%1.2f", prevClose);
            mode = MODE_HIGHLIGHT;

            // These item kinds, and the case with both limit prices "0", get a scale from the
            // day's high and low through computeReference, which also sets mode.
            if (item.type.equals("0C")) {
                refPrice = computeReference();
            } else if (item.type.equals("ZZ")) {
                refPrice = computeReference();
            } else if (item.marketType.equals("06")) {
                refPrice = computeReference();
            } else if (item.marketType.equals("03")
                    && !item.upDnFlag.equals("*")
                    && !item.upDnFlag.equals("/")) {
                refPrice = computeReference();
            } else if (item.marketType.equals("04")) {
                refPrice = computeReference();
            } else if (item.upPrice.equals("0") && item.downPrice.equals("0")) {
                refPrice = computeReference();
            } else {
                // Otherwise the limit-up and limit-down prices become the top and bottom of the
                // scale, and mode stays MODE_HIGHLIGHT.
                double lmtup = Float.parseFloat(item.upPrice);
                double lmtlow = Float.parseFloat(item.downPrice);
                double diff;

                refPrice = lmtup;
                String up = String.format("%1.2f", lmtup);
                String lu = String.format("%1.2f", lmtlow);
                labels[UPPER_INDEX] = up;
                labels[LOWER_INDEX] = lu;
                priceRange = lmtup - lmtlow;


                // If either limit lies more than 20 percent from the previous close, the high/low
                // scale replaces it. Example: prevClose 100 and limit-up 125 give diff 25, so
                // computeReference runs; limit-up 110 gives 10 and the limits stay. The int cast
                // truncates, so 20.9 percent counts as 20 and keeps the limits.
                diff = (lmtup - prevClose) / prevClose * 100;
                if ((int) diff > 20) {
                    refPrice = computeReference();
                } else {
                    diff = (prevClose - lmtlow) / prevClose * 100;
                    if ((int) diff > 20) {
                        refPrice = computeReference();
                    }
                }
            }

            // For market type "06" the volume label shows maxVolume divided by 1000, matching the
            // per-point readout in onDraw.
            if (true == item.marketType.equals("06")) {
                long temp = maxVolume / 1000;
                labels[VOLUME_INDEX] = PriceFormatUtils.formatAmount(getContext(), item.marketType, Long.toString(temp));
            } else {
                labels[VOLUME_INDEX] = PriceFormatUtils.formatAmount(getContext(), item.marketType, Long.toString(maxVolume));
            }
        } else {
            // With no series the bound and close labels come straight from the item, a null or "0"
            // field giving the label "0"; MODE_FLAT then centres the close line.
            if (item.upPrice != null && !item.upPrice.equals("0")) {
                String temp = String.format("%1.2f",
                        Float.parseFloat(item.upPrice));
                labels[UPPER_INDEX] = temp;
            } else {
                labels[UPPER_INDEX] = "0";
            }

            if (item.downPrice != null && !item.downPrice.equals("0")) {
                String temp = String.format("%1.2f",
                        Float.parseFloat(item.downPrice));
                labels[LOWER_INDEX] = temp;
            } else {
                labels[LOWER_INDEX] = "0";
            }

            labels[VOLUME_INDEX] = "0";

            if (item.yClose != null && !item.yClose.equals("0")) {
                String temp = String.format("%1.2f",
                        Float.parseFloat(item.yClose));
                labels[CLOSE_INDEX] = temp;
            } else {
                labels[CLOSE_INDEX] = "0";
            }

            mode = MODE_FLAT;
        }

        // The bounds are read back from the formatted labels, so they carry two-decimal rounding;
        // this local lowPrice shadows the field for the rest of the method.
        float upPrice = Float.parseFloat(labels[UPPER_INDEX]);
        float lowPrice = Float.parseFloat(labels[LOWER_INDEX]);

        if (upPrice != 0) {
            // Each midpoint is the average of its bound and the previous close: upper 110 with
            // close 100 gives 105, and lower 90 gives 95. Both midpoint labels are blank when the
            // upper label is 0.
            double mid = upPrice - (upPrice - prevClose) / 2;
            labels[UPPER_MID_INDEX] = String.format("%1.2f", mid);
        } else {
            labels[UPPER_MID_INDEX] = "";
        }

        if (upPrice != 0) {
            double mid = prevClose - (prevClose - lowPrice) / 2;
            labels[LOWER_MID_INDEX] = String.format("%1.2f", mid);
        } else {
            labels[LOWER_MID_INDEX] = "";
        }

        // labelWidth is the widest of the volume, upper, lower and close labels; the midpoint
        // labels are not measured. The left margin of both plot areas follows it.
        labelWidth = Math.max(DisplayUtil.measureTextWidth(labels[VOLUME_INDEX], textSize),
                Math.max(DisplayUtil.measureTextWidth(labels[UPPER_INDEX], textSize),
                        Math.max(DisplayUtil.measureTextWidth(labels[LOWER_INDEX], textSize), DisplayUtil.measureTextWidth(labels[CLOSE_INDEX], textSize))));

        // Example: view height 400 and textSize 20 give height 356 here, priceHeight 249 and
        // volumeHeight 106; the volume area then runs from 273 to 379, leaving one text row above
        // it for the readout and one below for the hour labels.
        priceHeight = height * 70 / 100;
        volumeHeight = height * 30 / 100;
        plotXRanges[0][0] = (int) labelWidth + 10;
        // This simplifies to width - 28.
        plotXRanges[0][1] = plotXRanges[0][0] + (width - plotXRanges[0][0] - 28);

        plotYRanges[0][0] = 0;
        plotYRanges[0][1] = priceHeight;
        plotXRanges[1][0] = plotXRanges[0][0];
        plotXRanges[1][1] = plotXRanges[0][1];
        // The gap of textSize + 4 between the areas holds the readout row drawn at
        // plotYRanges[1][0] - 4.
        plotYRanges[1][0] = plotYRanges[0][1] + textSize + 4;
        plotYRanges[1][1] = plotYRanges[1][0] + volumeHeight;

        // labelX[0] first holds a third of the plot width as the step for the other two columns,
        // then is overwritten with the left edge.
        labelX[0] = (plotXRanges[0][1] - plotXRanges[0][0]) / 3;
        labelX[1] = plotXRanges[0][0] + labelX[0];
        labelX[2] = plotXRanges[0][0] + labelX[0] * 2;

        labelX[0] = plotXRanges[0][0];

        // In MODE_FALL the scale starts one text row down with the close line at its top; in
        // MODE_RISE the close line sits one text row above the bottom. Both shrink priceHeight by
        // that row so the whole range still fits.
        if (mode == MODE_FALL) {
            // prices never rose above the previous close
            chartTop = plotYRanges[0][0] + textSize;
            priceHeight -= textSize;
            closeY = chartTop;
        } else if (mode == MODE_RISE) {
            // prices never fell below the previous close
            chartTop = plotYRanges[0][0];
            priceHeight -= textSize;
            closeY = plotYRanges[0][1] - textSize;

        } else if (mode == MODE_FLAT) {
            // With no series the close line sits at half the price height.
            closeY = plotYRanges[0][0] + (priceHeight / 2);

        } else {
            chartTop = plotYRanges[0][0];
            // Example: a scale of 90 to 110 (refPrice 110, priceRange 20), prevClose 100 and
            // priceHeight 200 give closeY 100.
            closeY = (int) (chartTop + ((refPrice - prevClose) * priceHeight / priceRange));
        }
    }

    /**
     * Builds a scale from the day's high and low padded by one tick and picks mode from where they
     * lie against prevClose. It writes the upper and lower labels and priceRange as side effects
     * and returns the price mapped to chartTop. All tick sizes are taken at prevClose.
     */
    private double computeReference() {
        double tickSize;
        double refPrice;
        mode = MODE_NORMAL;
        // The whole day at or below the close: the scale runs from prevClose down to low - tick,
        // while the upper label shows prevClose + tick.
        if (highPrice <= prevClose) {
            mode = MODE_FALL;
            refPrice = prevClose;
            tickSize = PriceFormatUtils.getTickSize(prevClose);
            double up = prevClose + tickSize;
            tickSize = PriceFormatUtils.getTickSize(prevClose);
            double lu = lowPrice - tickSize;
            labels[UPPER_INDEX] = String.format("%1.2f", up);
            labels[LOWER_INDEX] = String.format("%1.2f", lu);
            priceRange = prevClose - lu;
        } else if (lowPrice >= prevClose) {
            mode = MODE_RISE;
            tickSize = PriceFormatUtils.getTickSize(prevClose);
            double up = highPrice + tickSize;
            tickSize = PriceFormatUtils.getTickSize(prevClose);
            double lu = prevClose - tickSize;
            refPrice = up;
            labels[UPPER_INDEX] = String.format("%1.2f", up);
            labels[LOWER_INDEX] = String.format("%1.2f", lu);
            priceRange = up - prevClose;
        } else {
            // Example: prevClose 50, high 52, low 49 and a tick of 0.5 give labels 52.50 and
            // 48.50, refPrice 52.5 and priceRange 4.
            double tickSize1 = PriceFormatUtils.getTickSize(prevClose);
            double up = highPrice + tickSize1;
            double tickSize2 = PriceFormatUtils.getTickSize(prevClose);
            double lu = lowPrice - tickSize2;
            refPrice = up;
            labels[UPPER_INDEX] = String.format("%1.2f", up);
            labels[LOWER_INDEX] = String.format("%1.2f", lu);
            priceRange = up - lu;
        }
        return refPrice;
    }

    /**
     * Scales value to coef relative to max and drops the sign, returning 0 when max is 0. Example:
     * volume 500, max 2000 and coef 106 give 26.5.
     */
    private float scaledAbs(float value, float max, float coef) {
        if (max == 0) {
            return 0;
        }
        value = value * coef / max;
        return value < 0 ? value * -1 : value;
    }

    /**
     * Clears any selection; type 1 disables touch selection and any other value enables it. Always
     * returns true.
     */
    public boolean setScrollEnabled(int type) {
        selected = false;
        selectedIndex = 0;
        if (type == 1) {
            touchEnabled = false;
        } else {
            touchEnabled = true;
        }
        return true;
    }

    /**
     * Replaces the item, the series and the trading sessions. pointCount comes from
     * data.columnCount, and the drawing loops index the series arrays up to it.
     */
    public void setData(STKItem item, DiagramData data) {
        this.item = item;
        pointCount = data.columnCount;
        highPrice = 0;
        lowPrice = 0;
        if (null != item) {
            if (null != item.hi) {
                highPrice = Double.parseDouble(item.hi);
            }
            if (null != item.low) {
                lowPrice = Double.parseDouble(item.low);
            }
        }
        // maxVolume starts from data.timestamp, and addPoint only ever raises it.
        maxVolume = data.timestamp;
        hours = data.tags;
        minutes = data.units;
        prices = data.closePrices;
        volumes = data.volumes;
        // The baseline is item.buy for type "ZZ" and item.volume otherwise, the same totals
        // addPoint reads later.
        if (this.item.type.equals("ZZ")) {
            lastVolume = Long.parseLong(this.item.buy);
        } else {
            lastVolume = (long) (Double.parseDouble(this.item.volume));
        }

        // each session entry is "HHmmHHmm": start hour/minute, end hour/minute
        tradingSessions = new int[Integer.parseInt(data.colors[0])][4];
        // Example: colors {"1", "09001330"} gives one row 9, 0, 13, 30 and adds (13 - 9) * 60 + 30
        // - 0 = 270 to totalMinutes. This loop adds to totalMinutes and does not reset it.
        for (int i = 0; i < tradingSessions.length; i++) {
            tradingSessions[i][0] = Integer.parseInt(data.colors[i + 1]
                    .substring(0, 2));
            tradingSessions[i][1] = Integer.parseInt(data.colors[i + 1]
                    .substring(2, 4));
            tradingSessions[i][2] = Integer.parseInt(data.colors[i + 1]
                    .substring(4, 6));
            tradingSessions[i][3] = Integer.parseInt(data.colors[i + 1]
                    .substring(6, 8));
            totalMinutes += ((tradingSessions[i][2] - tradingSessions[i][0]) * 60
                    + tradingSessions[i][3] - tradingSessions[i][1]);
        }
    }

    /**
     * Folds the item's current time, deal price and volume into the series. A time outside every
     * session is ignored; a time equal to the last point's hour and minute overwrites that point;
     * any other time appends. It then refreshes high, low and maxVolume and requests a redraw.
     */
    public void addPoint() {
        int hour = 0;
        int minute = 0;
        // An unparsable hour or minute becomes 0:00, which falls inside a session only if one
        // starts at midnight.
        try {
            hour = Integer.parseInt(item.hour.trim());
            minute = Integer.parseInt(item.minute.trim());
        } catch (NumberFormatException e) {
            e.printStackTrace();
            hour = 0;
            minute = 0;
        }

        int now = hour * 60 + minute;
        boolean plus2volume = true;

        // Both ends of a session are inclusive, so 13:30 still counts for a session ending at
        // 1330.
        for (int i = 0, len = tradingSessions.length; i < len; i++) {
            if ((tradingSessions[i][0] * 60 + tradingSessions[i][1] <= now)
                    && (tradingSessions[i][2] * 60 + tradingSessions[i][3] >= now)) {
                int pos = pointCount;
                if (pointCount == 0) {
                    pointCount = 1;
                    hours = new String[1];
                    minutes = new String[1];
                    prices = new double[1];
                    volumes = new long[1];
                } else if (hours[pointCount - 1].equals(item.hour)
                        && minutes[pointCount - 1].equals(item.minute)) {
                    // same minute as the last point: update it in place
                    pos = pointCount - 1;
                    plus2volume = false;
                } else {
                    // Each new minute grows all four arrays by one slot through a copy; the new
                    // last slot is pos, the old pointCount.
                    pointCount += 1;

                    String[] temp = hours;
                    hours = null;
                    hours = new String[pointCount];
                    System.arraycopy(temp, 0, hours, 0, temp.length);

                    temp = minutes;
                    minutes = null;
                    minutes = new String[pointCount];
                    System.arraycopy(temp, 0, minutes, 0, temp.length);

                    double[] temp1 = prices;
                    prices = null;
                    prices = new double[pointCount];
                    System.arraycopy(temp1, 0, prices, 0, temp1.length);

                    long[] temp2 = volumes;
                    volumes = null;
                    volumes = new long[pointCount];
                    System.arraycopy(temp2, 0, volumes, 0, temp2.length);
                }

                // The raw item strings are stored untrimmed, and the same-minute check compares
                // against them with equals.
                hours[pos] = item.hour;
                minutes[pos] = item.minute;
                prices[pos] = Float.parseFloat(item.deal);

                // High and low are recomputed over the whole series, with j == 0 seeding both, so
                // the day high and low from setData are replaced by the series range.
                for (int j = 0; j < pointCount; j++) {
                    if (j == 0) {
                        lowPrice = highPrice = prices[j];
                    }
                    if (highPrice < prices[j]) {
                        highPrice = prices[j];
                    }
                    if (lowPrice > prices[j]) {
                        lowPrice = prices[j];
                    }
                }

                long nowVolume = 0;

                if (item.type.equals("ZZ")) {
                    nowVolume = Long.parseLong(item.buy);
                } else {
                    nowVolume = Double.valueOf(this.item.volume).longValue();
                }

                // Only a rise in the cumulative total sets the bar. For "ZZ" the bar is the rise
                // in millions, e.g. 5,000,000 to 8,000,000 gives 3; other types take
                // item.minVolume. An appended slot with no rise keeps volume 0.
                if (nowVolume > lastVolume) {
                    if (item.type.equals("ZZ")) {
                        volumes[pos] = (nowVolume - lastVolume) / 1000000;
                    } else {
                        volumes[pos] = Double.valueOf(item.minVolume).longValue();
                    }
                    if (volumes[pos] > maxVolume) {
                        maxVolume = volumes[pos];
                    }

                    // lastVolume moves only when a new minute was started, so later updates in
                    // that minute measure from the total at the minute's first update.
                    if (plus2volume) {
                        lastVolume = nowVolume;
                    }
                }

                // Redraws now and again after 1500 ms.
                this.postInvalidate();
                this.postInvalidateDelayed(1500);
                // Stops at the first session that contains the time.
                break;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        textSize = DisplayUtil.toPixels((Activity) getContext(), 14);

        Properties p = AppConfigHelper.getMessageProperties();
        Paint paint = new Paint();
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setAntiAlias(true);
        // Two text rows and 4 pixels come off the height, for the readout row and the hour labels.
        layoutChart(getWidth(), getHeight() - textSize * 2 - 4);

        int y = plotYRanges[0][0] + textSize;
        paint.setTextAlign(Paint.Align.LEFT);

        // Market types "07", "08", "09" and type "ZZ" draw labels in white. Others use red for the
        // upper bound, green for the lower and 0xFF0099FF for the close, with filled boxes under
        // the bound labels in MODE_HIGHLIGHT.
        if (item.marketType.equals("07") || item.marketType.equals("08")
                || item.marketType.equals("09") || (item.type.equals("ZZ"))) {
            paint.setColor(Color.WHITE);
            paint.setTextSize(textSize);
        } else {
            if (mode == MODE_HIGHLIGHT) {
                paint.setColor(Color.RED);
                paint.setStyle(Paint.Style.FILL);
                paint.setTextSize(textSize);
                canvas.drawRect(0, plotYRanges[0][0], labelWidth + 5, plotYRanges[0][0] + textSize, paint);
                paint.setColor(Color.WHITE);
            } else {
                paint.setColor(Color.RED);
                paint.setTextSize(textSize);
            }
        }

        paint.setStyle(Paint.Style.FILL);
        String text = labels[UPPER_INDEX];
        // Labels are right-aligned to labelWidth by subtracting their measured width.
        canvas.drawText(text, (labelWidth - DisplayUtil.measureTextWidth(text, textSize)), y - 1, paint);

        if (item.marketType.equals("07") || item.marketType.equals("08")
                || item.marketType.equals("09") || (item.type.equals("ZZ"))) {
            paint.setColor(Color.WHITE);
        } else {
            paint.setColor(Color.RED);
        }

        canvas.drawRect(plotXRanges[0][0] - 3, plotYRanges[0][0], plotXRanges[0][1] + 4, plotYRanges[0][0] + 1, paint);

        y = plotYRanges[0][1];

        if (item.marketType.equals("07") || item.marketType.equals("08")
                || item.marketType.equals("09") || (item.type.equals("ZZ"))) {
            paint.setColor(Color.WHITE);
            paint.setTextSize(textSize);
        } else {
            if (mode == MODE_HIGHLIGHT) {
                paint.setColor(0xFF009900);
                paint.setStyle(Paint.Style.FILL);
                paint.setTextSize(textSize);
                canvas.drawRect(0, plotYRanges[0][1] - textSize + 2, labelWidth + 5, plotYRanges[0][1] + 2, paint);
                paint.setColor(Color.WHITE);
            } else {
                paint.setColor(Color.GREEN);
                paint.setTextSize(textSize);
            }
        }


        paint.setStyle(Paint.Style.FILL);
        text = labels[LOWER_INDEX];
        canvas.drawText(text, (labelWidth - DisplayUtil.measureTextWidth(text, textSize)), y, paint);

        if (item.marketType.equals("07") || item.marketType.equals("08")
                || item.marketType.equals("09") || (item.type.equals("ZZ"))) {
            paint.setColor(Color.WHITE);
        } else {
            paint.setColor(Color.GREEN);
        }
        canvas.drawRect(plotXRanges[0][0] - 3, plotYRanges[0][1], plotXRanges[0][1] + 4, plotYRanges[0][1] + 1, paint);

        if (item.marketType.equals("07") || item.marketType.equals("08")
                || item.marketType.equals("09") || (item.type.equals("ZZ"))) {
            paint.setColor(Color.WHITE);
        } else {
            paint.setColor(0xFF0099FF);
        }

        paint.setStyle(Paint.Style.FILL);
        // The close label baseline starts half a text row below the close line.
        y = closeY + textSize / 2;

        // keep the close label clear of the upper and lower limit labels
        while (y - (plotYRanges[0][0] + textSize) <= textSize) {
            y += textSize / 5;
        }
        // Example: textSize 20, top 0 and closeY 10 start y at 20; the first loop steps by 4 to
        // 44, the first value more than a text row below the upper label baseline at 20. This loop
        // then pulls y up until it is more than a text row above the bottom.
        while ((plotYRanges[0][1] - y) <= textSize) {
            y -= textSize / 5;
        }
        text = labels[CLOSE_INDEX];
        canvas.drawText(text, (labelWidth - DisplayUtil.measureTextWidth(text, textSize)), y, paint);
        // The close line itself stays at closeY; only its label is shifted.
        canvas.drawRect(plotXRanges[0][0] - 3, closeY, plotXRanges[0][1] + 4, closeY + 1, paint);

        // Unless all prices lie below the close, the span above the close line is cut into four
        // bands with dashed lines at the quarters. The upper midpoint label goes on the middle
        // line when that line is more than a text row below the upper label. dt is divided as an
        // int before it becomes a float.
        if (mode != MODE_FALL) {
            int splitCount = 4;
            float dt = (closeY - plotYRanges[0][0]) / splitCount;

            paint.setColor(0xFF3A3A3A);
            paint.setStyle(Paint.Style.FILL);
            int curY;

            for (int i = 1; i < splitCount; i++) {
                curY = (int) (plotYRanges[0][0] + (dt * i));

                ChartViewUtils.drawDashedLine(canvas, 0xFF3A3A3A,
                        plotXRanges[0][0], curY,
                        plotXRanges[0][1], curY + 1);
                if (i == splitCount / 2) {
                    if ((curY - (plotYRanges[0][0] + textSize)) > textSize) {
                        if (item.marketType.equals("07")
                                || item.marketType.equals("08")
                                || item.marketType.equals("09")
                                || (item.type.equals("ZZ"))) {
                            paint.setColor(Color.WHITE);
                        } else {
                            paint.setColor(Color.RED);
                        }

                        text = labels[UPPER_MID_INDEX];
                        canvas.drawText(text, (labelWidth - DisplayUtil.measureTextWidth(text, textSize)), curY + textSize / 2, paint);
                    }
                }
            }
        }

        // Same grid below the close line, skipped in MODE_RISE; the lower midpoint label needs
        // more than a text row of space above the bottom.
        if (mode != MODE_RISE) {
            int bottomSplitCount = 4;
            float dt = (plotYRanges[0][1] - closeY) / bottomSplitCount;

            paint.setColor(0xFF3A3A3A);
            paint.setStyle(Paint.Style.FILL);
            int curY;

            for (int i = 1; i < bottomSplitCount; i++) {
                curY = (int) (closeY + (dt * i));

                ChartViewUtils.drawDashedLine(canvas, 0xFF3A3A3A,
                        plotXRanges[0][0], curY,
                        plotXRanges[0][1], curY + 1);
                if (i == bottomSplitCount / 2) {
                    if ((plotYRanges[0][1] - curY) > textSize) {
                        if (item.marketType.equals("07")
                                || item.marketType.equals("08")
                                || item.marketType.equals("09")
                                || (item.type.equals("ZZ"))) {
                            paint.setColor(Color.WHITE);
                        } else {
                            paint.setColor(Color.GREEN);
                        }

                        text = labels[LOWER_MID_INDEX];
                        canvas.drawText(text, (labelWidth - DisplayUtil.measureTextWidth(text, textSize)), curY + textSize / 2, paint);
                    }
                }
            }
        }

        // The volume area gets two dashed lines, at its thirds.
        int splitCount = 3;
        float dt = (plotYRanges[1][1] - plotYRanges[1][0]) / splitCount;

        for (int i = 1; i < splitCount; i++) {
            int curY = (int) (plotYRanges[1][0] + (dt * i));

            ChartViewUtils.drawDashedLine(canvas, 0xFF3A3A3A,
                    plotXRanges[1][0], curY,
                    plotXRanges[0][1], curY + 1);
        }

        paint.setColor(Color.YELLOW);
        paint.setStyle(Paint.Style.FILL);
        text = labels[VOLUME_INDEX];
        canvas.drawText(text, (labelWidth - DisplayUtil.measureTextWidth(text, textSize)), plotYRanges[1][0] + textSize / 2, paint);

        // The unit caption at the bottom-left comes from the message properties, keyed by item
        // type.
        if (item.type != null) {
            if (item.type.equals("ZZ")) {
                canvas.drawText(p.getProperty("BAIWAN"), 2,
                        plotYRanges[1][1], paint);
            } else {
                canvas.drawText(p.getProperty("VOLUM_NAME"), 2,
                        plotYRanges[1][1], paint);
            }
        }

        // off counts minutes from the left edge of the time axis; pix turns it into pixels as
        // width * off / totalMinutes.
        int off = 0;
        int pix = 0;
        // minute offset at which each trading session starts on the time axis
        int[] time = new int[tradingSessions.length];

        for (int i = 0, len = tradingSessions.length; i < len; i++) {
            // One label and one vertical grid line per hour, from the start hour to the end hour
            // inclusive.
            for (int j = 0, l = tradingSessions[i][2] - tradingSessions[i][0] + 1; j < l; j++) {
                text = Integer.toString(tradingSessions[i][0] + j);
                pix = (plotXRanges[1][1] - plotXRanges[1][0]) * off
                        / totalMinutes + plotXRanges[1][0];

                if ((i != tradingSessions.length - 1)
                        && (j == tradingSessions[i][2] - tradingSessions[i][0])
                        && (tradingSessions[i][3] == 0)) {
                    // the next session labels this hour
                } else {
                    paint.setColor(0xFFFFFFFF);
                    canvas.drawText(text, pix - DisplayUtil.measureTextWidth(text, textSize) / 2,
                            plotYRanges[1][1] + textSize, paint);
                    paint.setColor(0xFF3A3A3A);
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawRect(pix, plotYRanges[0][0] + 1, pix + 1,
                            plotYRanges[0][1], paint);
                    canvas.drawRect(pix, plotYRanges[1][0] + 1, pix + 1,
                            plotYRanges[1][1], paint);
                }

                // A first session that starts mid-hour reaches its next hour after 60 - start
                // minutes, and so does a later session. At the last hour the end
                // minute is added and becomes the next session's starting offset.
                if (j == 0 && tradingSessions[i][1] > 0) {
                    if (i == 0) {
                        off += 60 - tradingSessions[i][1];
                    } else {
                        off += 60 - tradingSessions[i][1];
                    }
                } else if (j == tradingSessions[i][2] - tradingSessions[i][0]) {
                    // Example: sessions 0900-1130 and 1300-1500 (totalMinutes 270) put 9, 10 and
                    // 11 at offsets 0, 60 and 120; the last hour adds 30, so time[1] is 150 and
                    // 13, 14 and 15 fall at 150, 210 and 270, the right edge.
                    off += tradingSessions[i][3];
                    if (i != tradingSessions.length - 1) {
                        time[i + 1] = off;
                    }
                } else {
                    off += 60;
                }
            }
        }

        // Points are placed only when the series is not empty, and xPositions is rebuilt here.
        if (pointCount > 0) {
            xPositions = new int[pointCount];

            for (int i = 0; i < pointCount; i++) {
                int pH = Integer.parseInt(hours[i]);
                int pM = Integer.parseInt(minutes[i]);
                // Each point goes into the first session containing its time; a point outside all
                // sessions keeps x 0 and is not drawn.
                for (int j = 0, len = tradingSessions.length; j < len; j++) {
                    if ((tradingSessions[j][0] * 60 + tradingSessions[j][1] <= pH
                            * 60 + pM)
                            && (tradingSessions[j][2] * 60 + tradingSessions[j][3] >= pH
                            * 60 + pM)) {
                        // The offset is the session's start offset plus minutes since the session
                        // began.
                        off = time[j] + (pH - tradingSessions[j][0]) * 60
                                + (pM - tradingSessions[j][1]);

                        xPositions[i] = plotXRanges[0][0]
                                + (plotXRanges[1][1] - plotXRanges[1][0]) * off
                                / totalMinutes;
                        paint.setAntiAlias(false);
                        paint.setColor(0xFFFF8000);
                        // Volume bar one pixel wide, rising volume / maxVolume of volumeHeight
                        // from the bottom.
                        canvas.drawRect(xPositions[i],
                                (int) (plotYRanges[1][1] - scaledAbs(
                                        (float) volumes[i], maxVolume,
                                        volumeHeight)), xPositions[i] + 1,
                                plotYRanges[1][1], paint);
                        paint.setColor(Color.YELLOW);
                        // Example: refPrice 110, price 105, priceHeight 200 and priceRange 20 give
                        // y = chartTop + 50.
                        y = (int) (chartTop + (refPrice - prices[i])
                                * priceHeight / priceRange);

                        // A lone point gets a lead-in along the close line from the left edge,
                        // then a vertical segment to its price.
                        if (1 == pointCount) {
                            canvas.drawLine(plotXRanges[0][0], closeY,
                                    xPositions[i], closeY, paint);
                            canvas.drawLine(xPositions[i], y, xPositions[i],
                                    closeY, paint);
                        } else if (i != pointCount - 1
                                && tradingSessions[j][2] * 60
                                + tradingSessions[j][3] >= (Integer
                                .parseInt(hours[i + 1]) * 60 + Integer
                                .parseInt(minutes[i + 1]))) {
                            // The first point gets the same lead-in only when its time is later
                            // than the session start.
                            if (i == 0) {
                                if (tradingSessions[j][0] < pH
                                        || tradingSessions[j][1] < pM) {
                                    canvas.drawLine(plotXRanges[0][0],
                                            closeY, xPositions[i],
                                            closeY, paint);
                                    canvas.drawLine(xPositions[i], y,
                                            xPositions[i], closeY,
                                            paint);
                                }
                            }

                            off = time[j]
                                    + (Integer.parseInt(hours[i + 1]) - tradingSessions[j][0])
                                    * 60
                                    + Integer.parseInt(minutes[i + 1])
                                    - tradingSessions[j][1];

                            int nextY = (int) (chartTop + (refPrice - prices[i + 1])
                                    * priceHeight / priceRange);
                            int nextPix = plotXRanges[0][0]
                                    + (plotXRanges[1][1] - plotXRanges[1][0])
                                    * off / totalMinutes;

                            // A next point exactly one minute later gets a straight segment; a
                            // later one gets a hold and a step; the same or an earlier minute gets
                            // nothing.
                            if ((off - time[j]) == ((pH - tradingSessions[j][0])
                                    * 60 + (pM - tradingSessions[j][1]) + 1)) {
                                canvas.drawLine(xPositions[i], y, nextPix, nextY, paint);
                            } else if ((off - time[j]) > ((pH - tradingSessions[j][0])
                                    * 60 + (pM - tradingSessions[j][1]) + 1)) {
                                // gap of minutes without trades: hold the price, then step
                                canvas.drawLine(xPositions[i], y, nextPix, y,
                                        paint);
                                canvas.drawLine(nextPix, y, nextPix, nextY,
                                        paint);
                            }
                        } else {
                            // The last point, or one whose next point is past this session's end,
                            // gets a zero-length line, so no segment reaches into the next
                            // session.
                            canvas.drawLine(xPositions[i], y,
                                    xPositions[i], y, paint);
                        }

                        break;
                    }
                }
            }
            paint.setAntiAlias(true);
            // The selected point gets a white vertical line through both areas.
            if (true == selected) {
                paint.setColor(Color.WHITE);
                canvas.drawRect(xPositions[selectedIndex],
                        plotYRanges[0][0] + 1,
                        xPositions[selectedIndex] + 1,
                        plotYRanges[0][1], paint);

                canvas.drawRect(xPositions[selectedIndex],
                        plotYRanges[1][0], xPositions[selectedIndex] + 1,
                        plotYRanges[1][1], paint);
            }

            paint.setColor(Color.WHITE);
            // The readout row between the areas shows the time, price and volume of selectedIndex
            // in the three labelX columns.
            canvas.drawText(p.getProperty("PRODUCT_RT_TIME")
                    + hours[selectedIndex] + ":" + minutes[selectedIndex],
                    labelX[0], plotYRanges[1][0] - 4, paint);

            // The price colour comes from comparing with the previous close; both branches use
            // yClose, one through the float-parsed prevClose.
            if (selectedIndex == 0) {
                paint.setColor(PriceFormatUtils.getCompareColor(prevClose, prices[selectedIndex]));
            } else {
                paint.setColor(PriceFormatUtils.getCompareColor(Double.parseDouble(item.yClose), prices[selectedIndex]));
            }
            // Long formatted prices get smaller text: 10 or more characters lose 4, exactly 9 lose
            // 2.
            if (PriceFormatUtils.formatByMarket(item.marketType, String.format("%1.4f", prices[selectedIndex])).length() >= 10) {
                paint.setTextSize(textSize - 4);
            } else if (PriceFormatUtils.formatByMarket(item.marketType, String.format("%1.4f", prices[selectedIndex])).length() >= 9) {
                paint.setTextSize(textSize - 2);
            }

            canvas.drawText(
                    p.getProperty("PRODUCT_RT_PRICE")
                            + PriceFormatUtils.formatByMarket(item.marketType,
                            String.format("%1.4f",
                                    prices[selectedIndex])),
                    labelX[1], plotYRanges[1][0] - 4, paint);

            paint.setColor(Color.YELLOW);
            paint.setTextSize(textSize);
            // For "06" the volume is divided by 1000, as in the volume label.
            if (true == item.marketType.equals("06")) {
                canvas.drawText(
                        p.getProperty("PRODUCT_RT_VOLUME")
                                + PriceFormatUtils.formatAmount(
                                getContext(),
                                item.marketType,
                                Long.toString(volumes[selectedIndex] / 1000)),
                        labelX[2], plotYRanges[1][0] - 4, paint);
            } else {
                canvas.drawText(
                        p.getProperty("PRODUCT_RT_VOLUME")
                                + PriceFormatUtils.formatAmount(
                                getContext(),
                                item.marketType,
                                Long.toString(volumes[selectedIndex])),
                        labelX[2], plotYRanges[1][0] - 4, paint);
            }
        }

        // chart borders
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        // Only the sides of the price area are drawn here, since its top and bottom edges were
        // drawn earlier in the bound-label colours; the next four rectangles outline the volume
        // area.
        canvas.drawRect(plotXRanges[0][0] - 3, plotYRanges[0][0], plotXRanges[0][0] - 2, plotYRanges[0][1] + 1, paint);
        canvas.drawRect(plotXRanges[0][1] + 3, plotYRanges[0][0], plotXRanges[0][1] + 4, plotYRanges[0][1] + 1, paint);
        canvas.drawRect(plotXRanges[1][0] - 3, plotYRanges[1][0], plotXRanges[1][1] + 4, plotYRanges[1][0] + 1, paint);
        canvas.drawRect(plotXRanges[1][1] + 3, plotYRanges[1][0], plotXRanges[1][1] + 4, plotYRanges[1][1] + 1, paint);
        canvas.drawRect(plotXRanges[1][0] - 3, plotYRanges[1][0], plotXRanges[1][0] - 2, plotYRanges[1][1] + 1, paint);
        canvas.drawRect(plotXRanges[1][0] - 3, plotYRanges[1][1], plotXRanges[1][1] + 4, plotYRanges[1][1] + 1, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        int x = (int) evt.getX();
        int y = (int) evt.getY();

        if (evt.getAction() == MotionEvent.ACTION_DOWN) {
            if (pointCount > 0) {
                if (plotXRanges[0][0] <= x && plotXRanges[0][1] >= x && plotYRanges[0][0] <= y && plotYRanges[1][1] >= y) {
                    if (true == touchEnabled) {
                        // Selects a point at exactly x, else the point just left of the first
                        // point to the right of the touch. Example: xPositions 100, 105, 110 and a
                        // touch at 107 select index 1; a touch at 102 selects 0.
                        for (int i = 0; i < xPositions.length; i++) {
                            if (xPositions[i] == x) {
                                selected = true;
                                selectedIndex = i;
                                this.postInvalidate();
                                return true;
                            } else if (xPositions[i] > x) {
                                if (i - 1 > -1) {
                                    selected = true;
                                    selectedIndex = i - 1;
                                    this.postInvalidate();
                                    return true;
                                }
                            }
                        }
                        // A touch right of the last point selects that point.
                        if (xPositions[xPositions.length - 1] < x) {
                            selected = true;
                            selectedIndex = xPositions.length - 1;
                            this.postInvalidate();
                        }
                        return true;
                    } else {
                        // While selection is disabled, the first press only enables it and
                        // notifies the listener with 0.
                        touchEnabled = true;
                        listener.onPageChanged(0);
                        return true;
                    }
                }
            }
        } else if ((evt.getAction() == MotionEvent.ACTION_UP)
                || (evt.getAction() == MotionEvent.ACTION_CANCEL)) {
            // UP and CANCEL are consumed and leave the selection in place.
            return true;
        } else if (evt.getAction() == MotionEvent.ACTION_MOVE) {
            if (pointCount > 0) {
                if (plotXRanges[0][0] <= x && plotXRanges[0][1] >= x && plotYRanges[0][0] <= y && plotYRanges[1][1] >= y) {
                    if (true == touchEnabled) {
                        if (null == xPositions) {
                            return true;
                        }
                        // Dragging selects only a point within one pixel of the finger; other
                        // positions keep the previous selection, and every ACTION_MOVE returns
                        // true.
                        for (int i = 0; i < xPositions.length; i++) {
                            if ((xPositions[i] == x)
                                    || (xPositions[i] == x + 1)
                                    || (xPositions[i] == x - 1)) {
                                selected = true;
                                selectedIndex = i;
                                this.postInvalidate();
                                return true;
                            }
                        }
                    } else {
                        touchEnabled = true;
                        listener.onPageChanged(0);
                        return true;
                    }
                }
            }
            return true;
        }

        // Other actions, and an ACTION_DOWN outside the plot or with no points, are not consumed.
        return false;
    }
}
