/*
 * Computes five CDP pivot levels for every bar from the previous bar's high, low and close, and
 * draws them as five lines. Levels are filled lazily: ensureComputed fills one bar and marks it in
 * computed. draw, computeRange, getLabel and getDirection call it only for the bars they touch.
 * allocate sizes both arrays to getEndIndex and clears the cache; it runs whenever stock data is
 * set and from setParam. There are no settings, so getParam and createParam return null.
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

// CDP指標
public class CdpIndicator extends BaseChart {
    public static String displayName = "CDP";

    /**
     * Per-bar flag telling ensureComputed that the bar's five levels are already filled; cleared
     * by allocate.
     */
    private boolean[] computed;

    /**
     * Rows in label order AH, NH, CDP, NL, AL; columns are bars.
     */
    private double[][] levels;
    /**
     * Bars available, from getEndIndex; 0 without data, which makes draw and computeRange return
     * early.
     */
    private int size;
    private StockChartData stockData = null;

    private DecimalFormat format = new DecimalFormat("0");
    Paint linePaint = new Paint();

    public CdpIndicator() {
        // Only allocates, so size stays 0 until data arrives.
        setParam(null);
    }

    // levels of a bar come from the previous bar's high, low and close
    private void ensureComputed(int pos) {
        // Bar 0 has no previous bar, so its levels stay 0 and it is never marked; pos must be
        // below size.
        if (pos > 0) {
            if (computed[pos] == false) {
                double chartClose = stockData.getClose(pos - 1);
                double chartHigh = stockData.getHigh(pos - 1);
                double chartLow = stockData.getLow(pos - 1);
                // With high 110, low 90 and close 100 the levels are AH 120, NH 110, CDP 100, NL
                // 90 and AL 80. AH and AL are CDP plus and minus the range, NH is 2 x CDP - low
                // and NL is 2 x CDP - high.
                levels[0][pos] = (chartHigh * 5 - 3 * chartLow
                        + chartClose * 2) / 4;
                levels[1][pos] = (chartHigh - chartLow + chartClose * 2) / 2;
                levels[2][pos] = (chartHigh + chartLow + chartClose * 2) / 4;
                levels[3][pos] = (-chartHigh + chartLow + chartClose * 2) / 2;
                levels[4][pos] = (chartHigh * -3 + chartLow * 5 + chartClose * 2) / 4;
                computed[pos] = true;
            }
        }
    }

    /**
     * Fresh arrays drop every cached level, so values from earlier data are never reused.
     */
    private void allocate() {
        size = 0;
        if (stockData != null) {
            size = stockData.getEndIndex();
            levels = new double[5][size];
            computed = new boolean[size];
        }
    }

    @Override
    public void draw(Canvas canvas, ChartArea chartArea, SelectionState state, PricePoint pricePoint) {
        if (stockData == null || size <= 0) return;

        // Last visible bar, clamped to the data; startPos 100, width 600 and step 10 give 161.
        int endIndex = Math.min(size - 1, state.startPos + chartArea.width / state.step + 1);

        // Fills from one bar before startPos through endIndex before drawing, because
        // drawLineSeries reads levels directly; ensureComputed skips pos 0 and below.
        for (int i = state.startPos - 1; i <= endIndex; i++) {
            ensureComputed(i);
        }

        linePaint.reset();
        linePaint.setStrokeWidth(2.0f);

        // Five lines, palette colours 0 to 4, in the same order as the rows of levels.
        for (int i = 0; i < 5; i++) {
            ChartRenderer.drawLineSeries(canvas, ChartRenderer.paletteColor(i), chartArea.width,
                    chartArea.height, state, pricePoint, levels[i], 2);
        }
    }

    @Override
    public void loadData(ChartData stockChartData, int pos) {
        if (stockChartData instanceof StockChartData) {
            stockData = (StockChartData) stockChartData;
            allocate();
        }
    }

    @Override
    public void setData(ChartData stockChartData) {
        if (stockChartData instanceof StockChartData) {
            stockData = (StockChartData) stockChartData;
            allocate();
        }
    }

    @Override
    public void computeRange(ChartArea chartArea, ChartArea fullArea, SelectionState state, PricePoint pricePoint) {
        if (stockData == null || size <= 0) return;

        int endIndex, startIndex;
        int i, j;
        for (i = 0; i < levels.length; i++) {
            // Starts at bar 1 because bar 0 keeps zero levels, which would drag the lower bound to
            // 0.
            startIndex = Math.max(1, state.startPos);
            endIndex = Math.min(size - 1, state.startPos + chartArea.width / state.step + 1);

            for (j = startIndex; j <= endIndex; j++) {
                this.ensureComputed(j);
                // Only widens the bounds already in pricePoint: xValue keeps the maximum and
                // yValue the minimum.
                pricePoint.xValue = Math.max(pricePoint.xValue, levels[i][j]);
                pricePoint.yValue = Math.min(pricePoint.yValue, levels[i][j]);
            }
        }
    }

    /**
     * Draws nothing, so this pane shows no axis values.
     */
    @Override
    public void drawValue(Canvas canvas, ChartArea chartArea, SelectionState state, PricePoint pricePoint) {
    }

    @Override
    public String getName() {
        return CdpIndicator.displayName;
    }

    @Override
    public int getLabelCount() {
        return 5;
    }

    /**
     * pos is the line index 0 to 4. The selected bar, or the last bar when state.index is -1, is
     * compared with the bar before it. The result is 1 if the level rose, -1 if it fell, and 0
     * when equal, at bar 0 or without data.
     */
    @Override
    public int getDirection(int pos, SelectionState state) {
        int i = 0;
        if (stockData != null && size > 0) {
            int index = size - 1;
            if (state.index != -1) index = state.index;
            ensureComputed(index);

            double pre = levels[pos][index];
            if (index > 0) {
                ensureComputed(index - 1);
                if (levels[pos][index - 1] > pre) {
                    i = -1;
                } else if (levels[pos][index - 1] < pre) {
                    i = 1;
                }
            }
        }
        return i;
    }

    @Override
    public String getLabel(int pos, SelectionState state) {
        // Same bar choice as getDirection: the selected bar, else the last one.
        int index = size - 1;
        if (state.index != -1) {
            index = state.index;
        }

        StringBuffer buf = new StringBuffer();
        // A pos outside 0 to 4 appends no name, leaving only the colon and value.
        switch (pos) {
            case 0:
                buf.append("AH");
                break;
            case 1:
                buf.append("NH");
                break;
            case 2:
                buf.append("CDP");
                break;
            case 3:
                buf.append("NL");
                break;
            case 4:
                buf.append("AL");
                break;
        }
        buf.append(":");

        if (stockData != null && size > 0) {
            ensureComputed(index);
            double orig = levels[pos][index];

            if (orig < 10000) {
                buf.append(valueFormat.format(orig));
            } else {
                buf.append(valueFormat.format(orig));
            }
        }
        return buf.toString();
    }

    @Override
    public Param getParam() {
        return null;
    }

    @Override
    public Param createParam() {
        return null;
    }

    /**
     * The argument is ignored; this only rebuilds the empty cache.
     */
    @Override
    public void setParam(Param param) {
        this.allocate();
    }
}
