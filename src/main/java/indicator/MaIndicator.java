/*
 * Draws up to six moving-average lines of the bar highs over a stock chart. Each bar's averages
 * are computed only when a range, draw, label or direction call first needs them. setParam picks
 * the enabled slots and their periods, and loadData or setData binds the series; each of these
 * reallocates the value arrays and clears the per-bar flags, so later reads recompute on demand.
 * computeRange widens the price range to fit the visible averages before draw renders the lines
 * and their start markers. getLabel and getDirection report the value and slope at the cursor bar,
 * or at the last bar when nothing is selected.
 */
package indicator;

import android.graphics.Canvas;
import android.graphics.Paint;

import app.chart.data.StockChartData;
import com.drateto.finance.chart.ChartArea;
import com.drateto.finance.chart.ChartData;
import com.drateto.finance.chart.ChartRenderer;
import com.drateto.finance.chart.PricePoint;
import com.drateto.finance.chart.SelectionState;

import java.text.DecimalFormat;

public class MaIndicator extends BaseChart {
    /**
     * One row per active line, indexed by bar; entries before bar period-1 stay 0 because the
     * window does not fit there.
     */
    private double[][] maValues;
    /**
     * Parallel to the rows of maValues: period length per line.
     */
    private int[] periods;
    /**
     * Settings slot (0 to 5) each row came from, used for the palette colour and returned by
     * mapIndex.
     */
    private int[] maTypes;
    private int dataLength;
    private MovingAverageParams settings;
    private StockChartData stockData = null;
    /**
     * One flag per bar shared by all lines: once set, every line's value at that bar is filled.
     */
    private boolean[] computed;
    private int activeCount;

    private DecimalFormat priceFormat = new DecimalFormat("0.00");
    private DecimalFormat intFormat = new DecimalFormat("0");
    public static String NAME = "MA";
    Paint linePaint = new Paint();

    public MaIndicator() {
        setParam(new MovingAverageParams());
    }

    /**
     * Sizes the arrays to getEndIndex and clears all flags; with no data dataLength stays 0, which
     * every public reader checks before touching the arrays.
     */
    private synchronized void allocateBuffers() {
        dataLength = 0;
        if (stockData == null) return;

        dataLength = stockData.getEndIndex();
        // Arrays are replaced, so a period change through setParam starts from fresh zeroed rows
        // rather than stale values.
        maValues = new double[activeCount][dataLength];
        computed = new boolean[dataLength];
    }

    /**
     * Fills every line at one bar with the plain mean of the last period highs ending at index,
     * e.g. period 5 at bar 10 sums highs of bars 6 to 10 and divides by 5. A negative index, such
     * as draw's startPos-1 when startPos is 0, is ignored; callers keep index below dataLength.
     */
    private void computeMaAt(int index) {
        if (index < 0 || computed[index]) return;

        for (int s = 0; s < activeCount; s++) {
            // Bars with fewer than period earlier bars keep the zero from allocation.
            if (index >= periods[s] - 1) {
                double total = 0;
                for (int j = 0; j < periods[s]; j++) {
                    total += stockData.getHigh(index - j);
                }
                maValues[s][index] = total / periods[s];
            }
        }

        computed[index] = true;
    }

    /**
     * 绘图
     * @param canvas
     * @param dataArea
     * @param cursor
     * @param pricePoint
     */
    @Override
    public void draw(Canvas canvas, ChartArea dataArea, SelectionState cursor, PricePoint pricePoint) {
        if (stockData != null && dataLength > 0) {

            // Last visible bar is startPos plus the bars that fit in the width plus one, clamped
            // to the data; e.g. width 300, step 10, startPos 40 gives 71.
            int endIndex = Math.min(dataLength - 1, cursor.startPos + (dataArea.width / cursor.step) + 1);
            // Starts one bar before the first visible one so the segment entering the left edge
            // has its left point computed.
            for(int i=cursor.startPos - 1; i<=endIndex; i++) {
                computeMaAt(i);
            }



            linePaint.reset();
            linePaint.setStrokeWidth(2f);

            // Index of the last bar; the marker sits under the first bar of that bar's averaging
            // window.
            int yLabelMHighValue = dataLength-1;
            int xLabelPosition = 0;
            float xValue = 0, xValue1 = 0;
            for (int i=0; i<activeCount; i++) {

                ChartRenderer.drawLineSeries(canvas, ChartRenderer.paletteColor(maTypes[i]), dataArea.width, dataArea.height, cursor, pricePoint, maValues[i], periods[i]);


                // 在均線起算的那一筆下方畫三角標記
                xLabelPosition = yLabelMHighValue - periods[i] + 1 - cursor.startPos;
                // Example: 100 bars, period 20, startPos 50 gives slot 99-20+1-50 = 30, so the
                // marker's left edge is at 30*step and its right edge one pixel short of the next
                // slot.
                xValue = cursor.step * xLabelPosition;
                xValue1 = cursor.step * (xLabelPosition + 1) -1;

                // Apex of the triangle is the middle of the slot, half a step above the bottom
                // edge.
                float yLabelPosition = (xValue + xValue1) / 2;
                float yValue = dataArea.height;
                float yValue1 = dataArea.height - cursor.step/2;


                // The paint is reset once per draw and recoloured per line, so each marker matches
                // its line.
                linePaint.setColor(ChartRenderer.paletteColor(maTypes[i]));
                // 畫第一點到第二點 （ 左到右
                canvas.drawLine(xValue, yValue, yLabelPosition, yValue1, linePaint);
                // draw 最後一點
                canvas.drawLine(xValue1, yValue, yLabelPosition, yValue1, linePaint);
            }
        }
    }


    @Override
    public void loadData(ChartData data, int position) {

        // Other chart data is ignored and the previous series stays bound.
        if ( !(data instanceof StockChartData )) {
            return;
        }
        stockData = (StockChartData) data;
        allocateBuffers();
    }

    @Override
    public void setData(ChartData data) {
        if (data instanceof StockChartData) {
            stockData = (StockChartData) data;
            allocateBuffers();
        }
    }

    @Override
    public void computeRange(ChartArea dataArea, ChartArea overlayArea, SelectionState cursor, PricePoint pricePoint) {
        // xValue is used as a running maximum and yValue as a running minimum, so the caller must
        // seed them before this call.
        if (stockData != null && dataLength > 0) {
            for (int i=0; i<activeCount; i++) {
                // Same visible window as draw.
                int end = Math.min(dataLength-1, cursor.startPos + (dataArea.width / cursor.step) + 1);
                // Starts at N-1 or the first visible bar. Each bar is computed before it is read,
                // because the arrays are filled lazily.
                for (int x = Math.max(periods[i] - 1, cursor.startPos); x <= end; x ++) {
                    // Starting at max(period-1, startPos) keeps the unfilled leading zeros from
                    // dragging the minimum down to 0.
                    computeMaAt(x);
                    pricePoint.xValue = Math.max(pricePoint.xValue, maValues[i][x]);
                    pricePoint.yValue = Math.min(pricePoint.yValue, maValues[i][x]);
                }
            }
        }
    }

    @Override
    public void drawValue(Canvas canvas, ChartArea dataArea, SelectionState cursor, PricePoint pricePoint) {

    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public int getLabelCount() {
        return activeCount;
    }

    @Override
    public int getDirection(int index, SelectionState cursor) {
        // Returns 1 when the average rose from the previous bar, -1 when it fell, 0 when flat, at
        // bar 0 or with no data.
        if (stockData == null || dataLength <= 0) return 0;

        int position = cursor.index;
        // A cursor index of -1 means no selection, so the last bar is reported.
        if (position == -1) {
            position = dataLength - 1;
        }

        // A position at or past dataLength is rejected here.
        if ( position >= dataLength) return 0;

        computeMaAt(position);

        double dDay = maValues[index][position];

        // Bar 0 has no predecessor and reports 0.
        if (position > 0) {
            computeMaAt(position-1);
            double dDayPrior = maValues[index][position-1];

            if (dDayPrior > dDay) {
                return -1;
            } else if (dDayPrior < dDay) {
                return 1;
            }
        }

        return 0;
    }

    @Override
    public String getLabel(int index, SelectionState cursor) {
        // Label reads like "20T:" followed by the formatted value.
        StringBuffer buf = new StringBuffer();
        buf.append(periods[index]);
        buf.append("T:");

        if (stockData != null && dataLength > 0) {
            int position = cursor.index;
            if (position == -1) {
                position = dataLength - 1;
            }

            // Returns an empty string, not just the period prefix.
            if ( position >= dataLength) return "";

            computeMaAt(position);

            double val = maValues[index][position];

            // Values of 10000 or more drop their decimals; setPrecision changes only the
            // smaller-value format.
            if (val < 10000.0) {
                buf.append(priceFormat.format(val));
            } else {
                buf.append(intFormat.format(val));
            }
        }
        return buf.toString();
    }

    @Override
    public int mapIndex(int index) {
        // Maps a row back to its settings slot, e.g. with slots 1 and 4 enabled row 1 maps to 4.
        return maTypes[index];
    }

    @Override
    public Param getParam() {
        return settings;
    }

    @Override
    public Param createParam() {
        return new MovingAverageParams();
    }

    @Override
    public void setPrecision(int value) {
        // 0 gives pattern "0", a positive n gives "0." plus n zeros (3 gives "0.000"), and a
        // negative value falls back to "0.00".
        decimals = value;
        if (decimals == 0) {
            priceFormat = new DecimalFormat("0");
        }
        else if (decimals > 0) {
            String strPattern = "0.";
            for (int i=0; i<decimals; i++) {
                strPattern += "0";
            }
            priceFormat = new DecimalFormat(strPattern);
        } else {
            priceFormat = new DecimalFormat("0.00");
        }

    }

    @Override
    public void setParam(Param param) {
        this.settings = (MovingAverageParams)param;
        activeCount = 0;

        // Counts enabled slots to size the parallel arrays.
        for (boolean active : this.settings.enabled) {
            if (active) {
                activeCount++;
            }
        }

        maTypes = new int[activeCount];
        periods = new int[activeCount];

        int count = 0;
        // Walks six fixed slots, so enabled and values need at least six entries; rows keep slot
        // order.
        for (int i = 0; i < 6; ++i) {
            if (this.settings.enabled[i]) {
                maTypes[count] = i;
                periods[count] = this.settings.values[i];
                count++;
            }
        }
        // Reallocates so the row count matches the new activeCount; all bars become uncomputed.
        allocateBuffers();
    }
}
