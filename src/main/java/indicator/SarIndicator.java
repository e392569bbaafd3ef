/*
 * Computes a parabolic stop-and-reverse value for each bar in one forward pass. Trend direction,
 * acceleration and extreme are kept in local arrays; only the stop values are stored. The first
 * warmUp-1 bars are 0, bar warmUp-1 seeds the state from the earlier bars, and each later bar
 * builds on the previous bar, flipping direction when the previous high crosses the previous stop.
 * draw renders the values as ticks, computeRange raises only the upper bound, and getLabel and
 * getDirection read the value at the cursor bar.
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

public class SarIndicator extends BaseChart {
    private double[] sarValues;
    private SarParams settings;
    private StockChartData stockData = null;
    private int validCount;
    private DecimalFormat priceFormat = new DecimalFormat("0.00");
    private DecimalFormat intFormat = new DecimalFormat("0");
    public static String NAME = "SAR";
    /**
     * With 4, bars 0 to 2 hold 0 and bar 3 is the seed bar.
     */
    private int warmUp = 4;
    Paint linePaint = new Paint();

    public SarIndicator() {
        setParam(new SarParams());
    }

    private synchronized void computeSar() {
        validCount = 0;
        if (stockData == null) return;

        StockChartData chart = stockData;
        validCount = chart.getEndIndex();

        sarValues = new double[validCount];
        // Per-bar working state, kept only for the length of one computation.
        double[] trendAccel = new double[validCount];
        boolean[] trendUp = new boolean[validCount];
        double[] trendExtreme = new double[validCount];

        for (int i = 0; i < validCount; i++) {
            if (i > warmUp - 1) {
                int prev = i - 1;

                // 判斷趨勢
                if (trendUp[prev]) {
                    // An uptrend ends when the previous bar's high fell below the previous stop.
                    if (chart.getHigh(prev) < sarValues[prev]) {
                        trendUp[i] = false;
                    } else {
                        trendUp[i] = true;
                    }

                    // 趨勢改變
                    if (trendUp[i] != trendUp[prev]) {
                        // On a flip the stop jumps to the prior extreme, the extreme restarts from
                        // the previous close, and acceleration resets.
                        sarValues[i] = trendExtreme[prev];
                        trendExtreme[i] = chart.getClose(prev);
                        // 初始 Accel = 0.02
                        trendAccel[i] = 0.02;
                    } else {
                        // 計算 Extreme price
                        trendExtreme[i] = Math.max(chart.getLow(prev), trendExtreme[prev]);

                        if (chart.getLow(i) > chart.getLow(prev)) {
                            // Acceleration grows by settings.factor while lows rise, capped at
                            // 0.2; e.g. with factor 0.02 it climbs 0.02, 0.04, and so on, and
                            // stops at 0.2.
                            trendAccel[i] = trendAccel[prev] + settings.factor;
                            if (trendAccel[i] > 0.2) {
                                trendAccel[i] = 0.2;
                            }
                        } else {
                            trendAccel[i] = trendAccel[prev];
                        }

                        // 計算 =SAR + (PRIOR EXCEPTION -SAR) * Accel
                        sarValues[i] = sarValues[prev] + trendAccel[prev] * (trendExtreme[prev] - sarValues[prev]);
                    }
                } else {
                    // A downtrend flips up when the previous high rose above the previous stop.
                    if (chart.getHigh(prev) > sarValues[prev]) {
                        trendUp[i] = true;
                    } else {
                        trendUp[i] = false;
                    }

                    // 趨勢改變
                    if (trendUp[i] != trendUp[prev]) {
                        // Mirrors the uptrend flip, with the extreme restarting from the previous
                        // low.
                        sarValues[i] = trendExtreme[prev];
                        trendExtreme[i] = chart.getLow(prev);
                        // 初始 Accel = 0.02
                        trendAccel[i] = 0.02;
                    } else {
                        // 計算 Extreme price
                        trendExtreme[i] = Math.min(chart.getClose(prev), trendExtreme[prev]);

                        if (chart.getClose(i) < chart.getClose(prev)) {
                            // Acceleration grows while closes fall, with the same 0.2 cap.
                            trendAccel[i] = trendAccel[prev] + settings.factor;
                            if (trendAccel[i] > 0.2) {
                                trendAccel[i] = 0.2;
                            }
                        } else {
                            trendAccel[i] = trendAccel[prev];
                        }

                        // 計算 = SAR + （PIROR EXTREME -SAR）* Accel
                        sarValues[i] = sarValues[prev] + trendAccel[prev] * (trendExtreme[prev] - sarValues[prev]);
                    }
                }
            } else if (i == warmUp - 1) {
                // Seed direction compares the high of bar warmUp-2 with bar 0; with warmUp 4,
                // high(2) at least high(0) means up.
                trendAccel[i] = 0.02;
                if (chart.getHigh(i - 1) - chart.getHigh(0) >= 0.0) {
                    trendUp[i] = true;
                } else {
                    trendUp[i] = false;
                }

                // Scans bars 0 to warmUp-2 for the largest low and smallest close.
                double maxLow = chart.getLow(0);
                double minClose = chart.getClose(0);
                for (int y = 1; y < warmUp - 1; y++) {
                    maxLow = Math.max(maxLow, chart.getLow(y));
                    minClose = Math.min(minClose, chart.getClose(y));
                }

                // Up: extreme is the largest low and the stop is the smallest close; down: extreme
                // is the smallest close and the stop is the largest low.
                if (trendUp[i]) {
                    trendExtreme[i] = maxLow;
                    maxLow = minClose;
                } else {
                    trendExtreme[i] = minClose;
                }

                sarValues[i] = maxLow;
            } else {
                // Warm-up bars hold 0 and are skipped by computeRange.
                sarValues[i] = 0;
            }
        }
    }

    @Override
    public void draw(Canvas canvas, ChartArea area, SelectionState cursor, PricePoint pricePoint) {
        if (stockData != null && validCount > 0) {
            ChartRenderer.drawHorizontalTicks(canvas, area.width, area.height, cursor, pricePoint, sarValues);
        }
    }

    @Override
    public void loadData(ChartData data, int position) {

        if ( !(data instanceof StockChartData )) {
            return;
        }

        stockData = (StockChartData) data;
        computeSar();
    }

    @Override
    public void setData(ChartData data) {

        if (data instanceof StockChartData) {
            stockData = (StockChartData) data;
            computeSar();
        }
    }

    @Override
    public void computeRange(ChartArea dataArea, ChartArea overlayArea, SelectionState cursor, PricePoint pricePoint) {
        if (stockData != null && validCount > 0) {
            // The end may pass the data; the loop bound below clamps it.
            int end = cursor.startPos + (dataArea.width / cursor.step) + 1;

            // Starting at warmUp skips the zero warm-up bars; only the maximum is raised, and the
            // minimum is left to other series.
            for (int x = Math.max(warmUp, cursor.startPos); x <= Math.min(validCount - 1, end); x++) {
                pricePoint.xValue = Math.max(pricePoint.xValue, sarValues[x]);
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
        return 1;
    }

    @Override
    public int getDirection(int index, SelectionState cursor) {
        // Compares the selected bar, or the last bar with no selection, with its predecessor: 1
        // rising, -1 falling, otherwise 0.
        if (stockData == null || validCount <= 0) return 0;

        int position = cursor.index;
        if (position == -1) {
            position = validCount - 1;
        }

        if (position > 0 && sarValues[position - 1] > sarValues[position]) {
            return -1;
        } else if (position > 0 && sarValues[position - 1] < sarValues[position]) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public String getLabel(int index, SelectionState cursor) {
        // A single label with no period prefix, only the value.
        StringBuffer buf = new StringBuffer();
        if (stockData != null && validCount > 0) {
            int position = cursor.index;
            if (position == -1) {
                position = validCount - 1;
            }

            double val = sarValues[position];
            if (val < 10000.0) {
                buf.append(priceFormat.format(val));
            } else {
                buf.append(priceFormat.format(val));
            }
        }
        return buf.toString();
    }

    @Override
    public Param getParam() {
        return settings;
    }

    @Override
    public Param createParam() {
        return new SarParams();
    }

    @Override
    public void setParam(Param param) {
        settings = (SarParams)param;
        // Recomputes at once so a new factor takes effect on every bar.
        computeSar();
    }
}
