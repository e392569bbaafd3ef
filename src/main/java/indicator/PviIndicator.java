/*
 * Computes a single positive-volume index line that starts at 100 and moves only on bars whose
 * volume rose, by the percent change of the high. It works on state shared through BaseChart
 * (data, count, lineCount, labels, formats), and range, label and direction are delegated to
 * BaseChart helpers that are given the values array. There are no parameters, so the values are
 * recomputed only when data is loaded or set.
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

public class PviIndicator extends BaseChart {
    /**
     * One row of index values, one entry per bar.
     */
    private double[][] values;
    private DecimalFormat priceFormat = new DecimalFormat("0.00");
    public static String NAME = "PVI";

    public PviIndicator() {
        valueFormat = defaultFormat;
        // One line whose label template is just the value.
        lineCount = 1;
        labels = new String[] {"%s"};
    }

    /**
     * Example: previous index 100, high 50 to 55 with higher volume gives 100 + 5*100/50 = 110;
     * equal or lower volume keeps 100.
     */
    private synchronized void computePvi() {
        count = 0;
        if (data == null) return;

        count = ((StockChartData)data).getEndIndex();
        values = new double[1][((StockChartData)data).getEndIndex()];

        if (((StockChartData)data).getEndIndex() > 0) {
            // Bar 0 seeds the index at 100 so every later bar scales from it.
            values[0][0] = 100.0;
        }

        for (int i=1; i<((StockChartData)data).getEndIndex(); i++) {
            // A zero high, as on a halted day, gives no change ratio, so the previous value
            // carries forward.
            if (((StockChartData)data).getHigh(i-1) == 0 || ((StockChartData)data).getHigh(i) == 0) {
                values[0][i] = values[0][i-1];
            } else {
                if (((StockChartData)data).getVolume(i-1) < ((StockChartData)data).getVolume(i)) {
                    values[0][i] = values[0][i-1] + ((((StockChartData)data).getHigh(i) - ((StockChartData)data).getHigh(i-1))* values[0][i-1])/((StockChartData)data).getHigh(i-1);
                } else {
                    values[0][i] = values[0][i-1];
                }
            }
        }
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
        ChartRenderer.drawGrid(canvas, dataArea, style);
        if (data != null) {
            paint.reset();
            for (int i=0; i<lineCount; i++) {
                // Offset 0 draws from the first bar, since every entry is filled.
                ChartRenderer.drawLineSeries(canvas, ChartRenderer.paletteColor(i), dataArea.width, dataArea.height, cursor, pricePoint, values[i], 0);
            }

            ChartRenderer.drawCursorLine(canvas, dataArea, cursor);
        }
    }

    @Override
    public void loadData(ChartData data, int position) {

        if ( !(data instanceof StockChartData )) {
            return;
        }

        this.data = (StockChartData) data;
        computePvi();
    }

    @Override
    public void setData(ChartData data) {

        if ( data instanceof StockChartData ) {
            this.data = (StockChartData) data;
            computePvi();
        }
    }

    @Override
    public void computeRange(ChartArea dataArea, ChartArea overlayArea, SelectionState cursor, PricePoint pricePoint) {
        // Range fitting is left to the shared BaseChart helper over the single row.
        computeDataRange(dataArea, overlayArea, cursor, pricePoint, values);
    }

    @Override
    public void drawValue(Canvas canvas, ChartArea dataArea, SelectionState cursor, PricePoint pricePoint) {
        if (data != null) {
            // Halves are rounded up when axis values are formatted.
            priceFormat.setRoundingMode(RoundingMode.HALF_UP);
            ChartRenderer.drawPriceAxis(canvas, dataArea, cursor, pricePoint, bandIndex, style, priceFormat);
        }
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
    public int getDirection(int index, SelectionState cursor) {
        return trendOf(index, cursor, values);
    }

    @Override
    public String getLabel(int index, SelectionState cursor) {
        return formatValue(index, cursor, values);
    }

    @Override
    public Param createParam() {
        // No settings exist; setParam below accepts and ignores any value.
        return null;
    }

    @Override
    public void setParam(Param param) {
    }

}
