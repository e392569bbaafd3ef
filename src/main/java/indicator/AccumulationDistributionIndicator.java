/*
 * Builds one cumulative series from stock bars. For each bar, a ratio made from high, low and
 * close is multiplied by that bar's volume and added to the previous bar's total. Both loadData
 * and setData store the bars and then call calculate at once, so adValues is rebuilt before draw,
 * computeRange, getDirection or getLabel read it. Drawing hands the grid, line, cursor and price
 * axis to the shared renderer. Labels and trend direction come from base-class helpers over the
 * same array.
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

public class AccumulationDistributionIndicator extends BaseChart {
    public static String NAME = "AD";

    /**
     * One row per line (lineCount is 1) and one column per bar up to the data's end index; null
     * until data is supplied.
     */
    private double[][] adValues;
    private DecimalFormat format;

    public AccumulationDistributionIndicator() {
        format = new DecimalFormat("0.00");
        lineCount = 1;
        valueFormat = defaultFormat;
        labels = new String[]{"AD:%s"};
    }

    /**
     * synchronized, so two calls to calculate on the same indicator run one at a time while
     * adValues is being replaced.
     */
    private synchronized void calculate() {
        if (data == null)
            return;

        StockChartData stockDataTemp = (StockChartData) data;
        count = stockDataTemp.getEndIndex();

        try {
            // Reallocated on every call, so values from earlier data never remain; with an end
            // index of 0 the row is empty and the loop does nothing.
            adValues = new double[lineCount][stockDataTemp.getEndIndex()];

            for (int i = 0; i < stockDataTemp.getEndIndex(); i++) {
                // When low equals close the ratio is taken as 0, which keeps the division from
                // dividing by zero. Example: high 12, low 8, close 10 gives (24 - 8 - 10) / (8 -
                // 10) = 6 / -2 = -3, so a volume of 100 adds -300.
                double result0 = stockDataTemp.getLow(i) == stockDataTemp.getClose(i) ? 0 :
                        (2d * stockDataTemp.getHigh(i) - stockDataTemp.getLow(i) - stockDataTemp.getClose(i)) /
                                (stockDataTemp.getLow(i) - stockDataTemp.getClose(i));
                // The first bar starts the running sum; each later bar adds its own term to the
                // previous bar's total.
                if (i == 0) {
                    adValues[0][i] = stockDataTemp.getVolume(i) * result0;
                } else {
                    adValues[0][i] = adValues[0][i - 1] + stockDataTemp.getVolume(i) * result0;

                }
            }
        } catch (Exception E) {
            // A failure is only printed; adValues keeps whatever was allocated and filled before
            // the exception.
            E.printStackTrace();
        }
    }

    @Override
    public void draw(Canvas canvas, ChartArea area, SelectionState sel, PricePoint price) {
        ChartRenderer.drawGrid(canvas, area, style);

        if (data != null) {
            paint.reset();
            for (int i = 0; i < lineCount; i++) {
                ChartRenderer.drawLineSeries(canvas, ChartRenderer.paletteColor(i), area.width, area.height, sel, price, adValues[i], 0);
            }

            ChartRenderer.drawCursorLine(canvas, area, sel);
        }
    }

    @Override
    public void loadData(ChartData data, int setIndex) {
        if (data instanceof StockChartData) {
            this.data = (StockChartData) data;
            calculate();
        }
    }

    @Override
    public void setData(ChartData data) {
        if (data instanceof StockChartData) {
            this.data = (StockChartData) data;
            if (data.getEndIndex() > 0) {
                for (int i = 0; i < data.getEndIndex(); ++i) {
                    lowerBound = Math.max(((StockChartData) data).getLow(i), ((StockChartData) data).getHigh(i));
                }
            }

            calculate();
        }
    }

    @Override
    public void computeRange(ChartArea area, ChartArea area2, SelectionState sel, PricePoint price) {
        computeDataRange(area, area2, sel, price, adValues);
    }

    @Override
    public void drawValue(Canvas canvas, ChartArea area, SelectionState sel, PricePoint price) {
        if (data == null) return;

        // The rounding mode is set before the shared format goes to the axis renderer, so a value
        // such as 2.125 shows as 2.13.
        format.setRoundingMode(RoundingMode.HALF_UP);
        ChartRenderer.drawPriceAxis(canvas, area, sel, price, bandIndex, style,
                format);
    }

    @Override
    public Param createParam() {
        // No parameters: createParam returns null and setParam ignores its argument.
        return null;
    }

    @Override
    public void setParam(Param p) {
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public int getLabelCount() {
        return lineCount;
    }

    @Override
    public int getDirection(int index, SelectionState sel) {
        return trendOf(index, sel, adValues);
    }

    @Override
    public String getLabel(int index, SelectionState sel) {
        return formatValue(index, sel, adValues);
    }
}
