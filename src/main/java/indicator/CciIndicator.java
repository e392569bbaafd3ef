/*
 * Computes Commodity Channel Index lines from a StockChartData's high, low and close, with one
 * line per configured period, and draws them in a pane whose vertical range is centred on zero.
 * setParam reads the periods and label patterns, and recalculate rebuilds cciValues. As a result,
 * setData, loadData and setParam each recompute the whole series at once. draw, computeRange,
 * getLabel and getDirection only read cciValues, which holds one row per line and one column per
 * bar up to getEndIndex. The constructor runs setParam before any data exists, so that first
 * recalculate only leaves count at 0.
 */
package indicator;

import android.graphics.Canvas;

import app.chart.data.StockChartData;
import com.drateto.finance.chart.ChartArea;
import com.drateto.finance.chart.ChartData;
import com.drateto.finance.chart.ChartRenderer;
import com.drateto.finance.chart.PricePoint;
import com.drateto.finance.chart.SelectionState;

import java.math.RoundingMode;
import java.text.DecimalFormat;

// CCI指標
public class CciIndicator extends BaseChart {
    /**
     * Returned by getName as the pane's title.
     */
    public static String displayName = "CCI";

    /**
     * Two-decimal pattern for the price axis in drawValue, kept apart from the inherited
     * valueFormat.
     */
    private DecimalFormat format;

    /**
     * Indexed [line][bar]; bars before a line's first full window stay 0.
     */
    private double[][] cciValues;
    /**
     * Window length, in bars, of each line; parsed from the first four parameter values.
     */
    private int[] periods;

    public CciIndicator() {
        this.format = new DecimalFormat("0.00");
        this.valueFormat = defaultFormat;

        // Installs the default parameters, so lineCount, periods and labels are set before any
        // data arrives.
        this.setParam(this.createParam());
    }

    private synchronized void recalculate() {
        // Reset first so that, without data, the base class sees no bars.
        count = 0;
        if (data == null) return;

        StockChartData chartData = (StockChartData)data;

        // count and the array width both follow getEndIndex, so bars at or past that index are
        // never computed.
        count = chartData.getEndIndex();
        int size = chartData.getEndIndex();

        // ary receives the CCI values, mAry the moving mean of the typical price
        // (high+low+close)/3, and dAry the mean deviation; all start at zero.
        double[][] ary = new double[lineCount][size];
        double[][] mAry = new double[lineCount][size];
        double[][] dAry = new double[lineCount][size];
        // centering data
        for (int i = 0; i < lineCount; i++) {
            for (int j = 0; j < size; j++) {
                // j > period-2 means j >= period-1, the first bar with a full window; with period
                // 14 the first value is at j=13, averaging bars 0..13.
                if (j > periods[i]-2) {
                    for (int k = 0; k < periods[i]; k++) {
                        if (mAry[i].length>j) {
                            mAry[i][j] += (chartData.getHigh(j-k)+chartData.getLow(j-k)+chartData.getClose(j-k))/3;
                        }
                    }

                    // Turns the window sum into the mean typical price for bar j.
                    mAry[i][j] /= periods[i];
                }
            }
        }
        for (int i = 0; i < lineCount; i++) {
            for (int j = 0; j < size; j++) {
                // Same window rule as above, so dAry and ary are filled only where mAry holds a
                // mean.
                if (j > periods[i]-2 && dAry.length>i && mAry[i].length>j) {
                    for (int k = 0; k < periods[i]; k++) {
                        try {
                            // Mean deviation compares each bar's typical price in the window
                            // with the mean of the window ending at j.
                            dAry[i][j] += Math.abs(mAry[i][j]-(chartData.getHigh(j-k)+chartData.getLow(j-k)+chartData.getClose(j-k))/3);
                        } catch (IndexOutOfBoundsException ex) {
                            ex.printStackTrace();
                            dAry[i][j] = 0;
                        }
                    }
                    // Averages the absolute deviations over the window.
                    dAry[i][j] /= periods[i];
                    // Flat prices give zero deviation; writing 0 avoids a division by zero, which
                    // would give an infinite or NaN value.
                    if (dAry[i][j] == 0) {
                        ary[i][j] = 0;
                    }
                    else {
                        // CCI = (typical price - window mean) / (0.015 x mean deviation); for
                        // example, typical price 105, mean 100 and deviation 2 give 5 / 0.03,
                        // about 166.67.
                        ary[i][j] = ((chartData.getHigh(j)
                                + chartData.getLow(j)
                                + chartData.getClose(j))/3 - mAry[i][j])/(0.015*dAry[i][j]);
                    }
                }
            }
        }
        // The finished array replaces the previous one in a single assignment.
        cciValues = ary;
    }

    /**
     * The grid is painted before the data check, so an empty pane still shows its background; each
     * line gets palette colour i, and the cursor line is drawn last, over the series.
     */
    @Override
    public void draw(Canvas canvas, ChartArea chartArea, SelectionState state, PricePoint pricePoint) {
        // draw back color
        ChartRenderer.drawGrid(canvas, chartArea, style);
        if (data == null) return;

        paint.reset();

        // draw multi line
        for (int i=0; i<lineCount; i++) {
            ChartRenderer.drawLineSeries(canvas, ChartRenderer.paletteColor(i), chartArea.width,
                                chartArea.height, state, pricePoint, cciValues[i],0);
        }

        ChartRenderer.drawCursorLine(canvas, chartArea, state);
    }

    /**
     * pos is not used; any StockChartData triggers a full recalculation, while other ChartData
     * types are ignored and the previous series stays.
     */
    @Override
    public void loadData(ChartData data, int pos) {
        if (data instanceof StockChartData) {
            this.data = (StockChartData)data;
            this.recalculate();
        }
    }

    @Override
    public void setData(ChartData data) {
        if (data instanceof StockChartData) {
            this.data = (StockChartData)data;
            this.recalculate();
        }
    }

    /**
     * After the data range is computed, the larger of the two magnitudes becomes both bounds, with
     * yValue negative and xValue positive; yValue -80 and xValue 150 become -150 and 150.
     */
    @Override
    public void computeRange(ChartArea chartArea, ChartArea fullArea, SelectionState state, PricePoint pricePoint) {
        this.computeDataRange(chartArea, fullArea, state, pricePoint, cciValues);

        // make the range symmetric around zero
        if (Math.abs(pricePoint.yValue) > Math.abs(pricePoint.xValue)) {
            pricePoint.yValue = Math.abs(pricePoint.yValue) * -1;
            pricePoint.xValue = Math.abs(pricePoint.yValue);
        }
        else {
            pricePoint.yValue = Math.abs(pricePoint.xValue) * -1;
            pricePoint.xValue = Math.abs(pricePoint.xValue);
        }
    }

    /**
     * The rounding mode is set on each call before the two-decimal format goes to the axis
     * renderer, so 12.346 shows as 12.35.
     */
    @Override
    public void drawValue(Canvas canvas, ChartArea chartArea, SelectionState state, PricePoint pricePoint) {
        if (data == null) return;
        this.format.setRoundingMode(RoundingMode.HALF_UP);
        ChartRenderer.drawPriceAxis(canvas, chartArea, state, pricePoint, bandIndex,
                                            style, this.format);
    }

    @Override
    public String getName() {
        return CciIndicator.displayName;
    }

    @Override
    public String getLabel(int pos, SelectionState state) {
        return this.formatValue(pos, state, cciValues);
    }

    /**
     * One label per line, so the count follows the parameter count.
     */
    @Override
    public int getLabelCount() {
        return lineCount;
    }

    @Override
    public int getDirection(int pos, SelectionState state) {
        return this.trendOf(pos, state, cciValues);
    }

    @Override
    public Param createParam() {
        return new CciParams();
    }

    /**
     * Precondition: param yields at least four values as integer text; Integer.parseInt throws
     * NumberFormatException on anything else.
     */
    @Override
    public void setParam(Param param) {
        this.param = param;

        lineCount = param.getParamCount();
        periods = new int[] {
                Integer.parseInt(param.getValueText(0)),
                Integer.parseInt(param.getValueText(1)),
                Integer.parseInt(param.getValueText(2)),
                Integer.parseInt(param.getValueText(3))
        };
        // Each label is the period text followed by a pattern whose %s takes the value; period 14
        // gives "14T:%s".
        labels = new String[]{
                param.getValueText(0) + "T:%s",
                param.getValueText(1) + "T:%s",
                param.getValueText(2) + "T:%s",
                param.getValueText(3) + "T:%s"
        };
        // Recomputes so the new periods apply at once; without data this only resets count.
        this.recalculate();
    }
}
