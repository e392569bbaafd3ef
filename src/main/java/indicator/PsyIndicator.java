/*
 * Computes PSY for two periods: the percentage of bars in each window whose high exceeded the
 * previous bar's high. Values are computed eagerly for every bar whenever data or parameters
 * change, so draw, getLabel and getDirection only read the arrays. The chart uses a fixed 0 to 100
 * scale with a grid whose division count comes from setStyle, plus a vertical line at the selected
 * bar.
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

public class PsyIndicator extends BaseChart {
    /**
     * Two rows, one per period; bars before index period stay 0.
     */
    private double[][] psyValues;
    private int[] periods;
    private PsyParams settings;
    private int dataCount;
    private StockChartData stockData = null;
    private DecimalFormat priceFormat = new DecimalFormat("0.00");
    private int outputCount = 0;
    public static String NAME = "PSY";
    private Paint linePaint = new Paint();
    /**
     * Grid division count, passed to drawGrid and drawPercentAxis.
     */
    private int periodLength = 4;

    public PsyIndicator() {
        setParam(new PsyParams());
    }

    /**
     * Each bar from index period on counts rises of high over the previous bar within the window;
     * starting at period keeps j-1 at 0 or above. Example: period 12 at bar 20 compares bars 20
     * down to 9 with their predecessors; 7 rises give 7*100/12, about 58.33.
     */
    private synchronized void computePsy() {
        dataCount = 0;

        if (stockData == null)
            return;

        StockChartData chart = stockData;
        dataCount = chart.getEndIndex();
        // The row count is fixed at two, matching outputCount.
        psyValues = new double[2][dataCount];
        for (int s = 0; s < periods.length; s++) {
            for (int i = periods[s]; i < dataCount; i++) {
                int upValue = 0;
                for (int j = i; j > (i - periods[s]); j--) {
                    if (chart.getHigh(j) > chart.getHigh(j - 1)) {
                        upValue++;
                    }
                }
                psyValues[s][i] = (upValue * 100f) / (float) (periods[s]);
            }
        }
    }


    @Override
    public void draw(Canvas canvas, ChartArea area, SelectionState cursor, PricePoint pricePoint) {
        ChartRenderer.drawGrid(canvas, area, periodLength);

        if (stockData != null && dataCount > 0) {
            linePaint.reset();
            // Line i takes palette colour i and skips its first periods[i] unfilled bars.
            for (int i=0; i<outputCount; i++) {
                ChartRenderer.drawLineSeries(canvas, ChartRenderer.paletteColor(i), area.width, area.height, cursor, pricePoint, psyValues[i], periods[i]);
            }
            // The cursor line is drawn only when a bar is selected.
            if( cursor.index != -1) {

                int centerIndex = (cursor.index - cursor.startPos );
                // Places the line at the middle of the selected bar's slot, counted from the first
                // visible bar.
                float xValue = (cursor.step * 2 *centerIndex+ cursor.step -1) / 2 ;

                linePaint.setColor(0xFFFFB600);
                linePaint.setStrokeWidth(ChartRenderer.strokeWidth);
                canvas.drawLine(xValue, 0f, xValue, area.height, linePaint);
            }
        }
    }

    @Override
    public void loadData(ChartData data, int position) {

        if ( !(data instanceof StockChartData )) {
            return;
        }

        stockData = (StockChartData) data;
        computePsy();
    }

    @Override
    public void setData(ChartData data) {

        if (data instanceof StockChartData) {
            stockData = (StockChartData) data;
            computePsy();
        }
    }

    @Override
    public void computeRange(ChartArea dataArea, ChartArea overlayArea, SelectionState cursor, PricePoint pricePoint) {
        // PSY 圖形固定為 0-100
        pricePoint.xValue = 100;
        pricePoint.yValue = 0;
        // The bounds are fixed as well, independent of the data.
        upperBound = 100;
        lowerBound = 0;
    }

    @Override
    public void drawValue(Canvas canvas, ChartArea dataArea, SelectionState cursor, PricePoint pricePoint) {

        if (stockData != null) {
            ChartRenderer.drawPercentAxis(canvas, dataArea, cursor, pricePoint, bandIndex, periodLength, priceFormat);
        }
    }


    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public int getLabelCount() {
        return outputCount;
    }


    @Override
    public int getDirection(int index, SelectionState cursor) {

        // Compares the selected bar, or the last bar with no selection, with the bar before it: 1
        // for a rise, -1 for a fall, otherwise 0.
        if (stockData == null || dataCount <= 0) return 0;

        int position = cursor.index;
        if (position == -1) {
            position = dataCount - 1;
        }

        if (position > 0 && psyValues[index][position - 1] > psyValues[index][position]) {
            return -1;
        } else if (position > 0 && psyValues[index][position - 1] < psyValues[index][position]) {
            return 1;
        } else {
            return 0;
        }
    }


    @Override
    public String getLabel(int index, SelectionState cursor) {
        StringBuffer buf = new StringBuffer();
        buf.append(periods[index]);
        buf.append("T:");
        if (stockData != null && dataCount > 0) {
            int position = cursor.index;
            if (position == -1) {
                // A cursor index of -1 means no selection, so the last bar is shown.
                position = dataCount - 1;
            }

            double val = psyValues[index][position];
            buf.append(priceFormat.format(val));
        }
        return buf.toString();
    }

    @Override
    public Param getParam() {
        return settings;
    }

    @Override
    public Param createParam() {
        return new PsyParams();
    }

    @Override
    public void setParam(Param param) {
        this.settings = (PsyParams)param;

        // Always two outputs, so two labels and two lines.
        outputCount = 2;

        // periods refers to the settings' own values array, so the period order follows the
        // settings.
        periods = this.settings.values;
        computePsy();
    }

    @Override
    public void setStyle(int indexSize) {
        // Only changes the grid division count; no recompute is needed.
        periodLength = indexSize;
    }
}
