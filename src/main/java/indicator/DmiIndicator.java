/*
 * Computes three lines per bar from a StockChartData series and draws them in one panel: index 0
 * and 1 are directional ratios labeled +DI and -DI, and index 2 is their smoothed average labeled
 * ADX. setParam, setData and loadData all rebuild every array through updateValues. computeRange
 * finds the visible minimum and maximum across the three lines, and draw and drawValue render them
 * against that range. Entries before index period, and ADX entries before 2*period, stay 0 because
 * the arrays are freshly allocated.
 */
package indicator;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;

import app.chart.data.StockChartData;

import com.drateto.finance.chart.ChartArea;
import com.drateto.finance.chart.ChartData;
import com.drateto.finance.chart.ChartRenderer;
import com.drateto.finance.chart.PricePoint;
import com.drateto.finance.chart.SelectionState;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class DmiIndicator extends BaseChart {
    public static String indicatorName = "DMI";
    /**
     * Three arrays of length count: [0] and [1] are ratios in percent of the smoothed range, and
     * [2] is the smoothed average of their normalized absolute difference.
     */
    private double[][] dmi;
    private int count;
    /**
     * Copied from params in setParam; updateValues needs it.
     */
    private int period;
    private StockChartData series = null;
    private DecimalFormat formatter = new DecimalFormat("0.00");
    /**
     * Used for the axis labels, with HALF_UP set before each use in drawValue.
     */
    private DecimalFormat roundingFormatter = new DecimalFormat("0.00");
    /**
     * Number of lines drawn, scanned and labeled; it must not exceed the three arrays in dmi.
     */
    private int lineCount = 3;
    private Paint paint = new Paint();
    private int gridLines = 4;
    private DmiParam params;

    public DmiIndicator() {
        this.setParam(new DmiParam());
    }

    /**
     * Rebuilds all three arrays from scratch, carrying nothing over between calls. When count <=
     * period the loop never runs and every value stays 0.
     */
    private synchronized void updateValues() {
        this.count = 0;
        if (this.series != null) {
            this.count = this.series.getEndIndex();
            this.dmi = new double[][]{new double[this.count], new double[this.count], new double[this.count]};
            // smoothed true range, +DM and -DM
            double[] sums = new double[]{0, 0, 0};
            // preDmi[0] accumulates the seed sum for ADX; preDmi[1] holds one bar's absolute
            // difference ratio.
            double[] preDmi = new double[]{0, 0};
            for (int i = this.period; i < this.count; i++) {
                // At the first computable bar, the sums are seeded with a plain average over bars
                // j = period down to 1, each reading bar j - 1, so i must start at period for j -
                // 1 to stay at 0 or above.
                if (i == this.period) {
                    sums[0] = 0;
                    sums[1] = 0;
                    sums[2] = 0;
                    for (int j = i; j > i - this.period; j--) {
                        // The range term for bar j is the largest of getLow(j)-getClose(j),
                        // getLow(j)-getHigh(j-1) and getHigh(j-1)-getClose(j), floored at 0.
                        double trMax = this.series.getLow(j) - this.series.getClose(j) > 0 ? this.series.getLow(j) - this.series.getClose(j) : 0;
                        if (this.series.getLow(j) - this.series.getHigh(j - 1) > trMax) {
                            trMax = this.series.getLow(j) - this.series.getHigh(j - 1);
                        }
                        if (this.series.getHigh(j - 1) - this.series.getClose(j) > trMax) {
                            trMax = this.series.getHigh(j - 1) - this.series.getClose(j);
                        }
                        sums[0] += trMax;
                        // The first move counts only when it is positive and larger than the
                        // opposing move; ties add to neither sum.
                        if (this.series.getLow(j) - this.series.getLow(j - 1) > 0 && this.series.getLow(j) - this.series.getLow(j - 1) > this.series.getClose(j - 1) - this.series.getClose(j)) {
                            sums[1] += this.series.getLow(j) - this.series.getLow(j - 1);
                        }
                        if (this.series.getClose(j - 1) - this.series.getClose(j) > 0 && this.series.getLow(j) - this.series.getLow(j - 1) < this.series.getClose(j - 1) - this.series.getClose(j)) {
                            sums[2] += this.series.getClose(j - 1) - this.series.getClose(j);
                        }
                    }
                    sums[0] /= this.period;
                    sums[1] /= this.period;
                    sums[2] /= this.period;
                    // When the range average is 0, double division yields NaN or infinity rather
                    // than throwing.
                    this.dmi[0][i] = sums[1] * 100 / sums[0];
                    this.dmi[1][i] = sums[2] * 100 / sums[0];
                } else {
                    double trMax = this.series.getLow(i) - this.series.getClose(i) > 0 ? this.series.getLow(i) - this.series.getClose(i) : 0;
                    if (this.series.getLow(i) - this.series.getHigh(i - 1) > trMax) {
                        trMax = this.series.getLow(i) - this.series.getHigh(i - 1);
                    }
                    if (this.series.getHigh(i - 1) - this.series.getClose(i) > trMax) {
                        trMax = this.series.getHigh(i - 1) - this.series.getClose(i);
                    }
                    // Later bars blend in with weight 1/period: new = ((period-1)*old + current) /
                    // period. With period 14, old 2.0 and current 3.0: (26 + 3) / 14 ≈ 2.071.
                    sums[0] = (this.period - 1) * sums[0] + trMax;
                    sums[0] /= this.period;
                    if (this.series.getLow(i) - this.series.getLow(i - 1) > 0 && this.series.getLow(i) - this.series.getLow(i - 1) > this.series.getClose(i - 1) - this.series.getClose(i)) {
                        sums[1] = (sums[1] * (this.period - 1) + (this.series.getLow(i) - this.series.getLow(i - 1))) / this.period;
                    } else {
                        // Without a qualifying move, the sum simply decays by (period-1)/period.
                        sums[1] *= (this.period - 1);
                        sums[1] /= this.period;
                    }
                    if (this.series.getClose(i - 1) - this.series.getClose(i) > 0 && this.series.getLow(i) - this.series.getLow(i - 1) < this.series.getClose(i - 1) - this.series.getClose(i)) {
                        sums[2] = (sums[2] * (this.period - 1) + this.series.getClose(i - 1) - this.series.getClose(i)) / this.period;
                    } else {
                        sums[2] *= (this.period - 1);
                        sums[2] /= this.period;
                    }
                    this.dmi[0][i] = sums[1] * 100 / sums[0];
                    this.dmi[1][i] = sums[2] * 100 / sums[0];
                    // ADX is seeded at i = 2*period as the mean over bars period+1 through
                    // 2*period, all of which already have ratios.
                    if (i == this.period * 2) {
                        preDmi[0] = 0;
                        for (int j = i; j > i - this.period; j--) {
                            // Absolute value of (first - second) / (first + second) in percent; if
                            // both ratios are 0 the result is NaN.
                            preDmi[1] = (this.dmi[0][j] - this.dmi[1][j]) * 100 / (this.dmi[0][j] + this.dmi[1][j]);
                            if (preDmi[1] < 0.0f) {
                                preDmi[1] = preDmi[1] * (-1);
                            }
                            preDmi[0] = preDmi[0] + preDmi[1];
                        }
                        this.dmi[2][i] = preDmi[0] / this.period;
                    } else if (i > this.period * 2) {
                        preDmi[1] = (this.dmi[0][i] - this.dmi[1][i]) * 100 / (this.dmi[0][i] + this.dmi[1][i]);
                        if (preDmi[1] < 0.0f) {
                            preDmi[1] = preDmi[1] * (-1);
                        }
                        // After the seed, ADX is smoothed with the same 1/period weight from the
                        // previous bar's ADX.
                        this.dmi[2][i] = (this.dmi[2][i - 1] * (this.period - 1) + preDmi[1]) / this.period;
                    }
                }
            }
        }
    }

    @Override
    public void draw(Canvas canvas, ChartArea area, SelectionState selectionState, PricePoint pricePoint) {
        paint.reset();
        paint.setColor(0xff3a3a3a);
        paint.setStyle(Paint.Style.STROKE);

        int right = area.width;
        int bottom = area.height;
        canvas.drawRect(0, 0, right - 1, bottom - 1, paint);
        PathEffect pathEffect = new DashPathEffect(new float[]{2, 2}, 0);
        paint.setPathEffect(pathEffect);
        // integer spacing between the dashed grid lines
        float gridStep = (area.height - 1) / (gridLines + 1);
        // With height 101 and the default 4 lines, the step is 100 / 5 = 20.
        for (int i = 1; i <= gridLines; i++) {
            float y = gridStep * i;
            canvas.drawLine(0, y, area.width, y, paint);
        }
        if (series != null && count > 0) {
            paint.reset();
            for (int line = 0; line < lineCount; line++) {
                // Each line gets its palette color and the range in pricePoint; period, the first
                // index updateValues fills, is passed along.
                ChartRenderer.drawLineSeries(canvas, ChartRenderer.paletteColor(line), area.width, area.height, selectionState, pricePoint, dmi[line], period);
            }
            if (selectionState.index != -1) {
                // Integer slot center: step 6 and index 3 past startPos give (36 + 5) / 2 = 20.
                float pointX = (selectionState.step * 2 * (selectionState.index - selectionState.startPos) + selectionState.step - 1) / 2;
                paint.setColor(0xffffb600);
                paint.setStrokeWidth(ChartRenderer.strokeWidth);
                canvas.drawLine(pointX, 0, pointX, area.height, paint);
            }
        }
    }

    @Override
    public void loadData(ChartData data, int dmiType) {
        // dmiType is ignored. Any stock series triggers a full rebuild, and null or another
        // ChartData keeps the current series.
        if (data instanceof StockChartData) {
            this.series = (StockChartData) data;
            updateValues();
        }
    }

    @Override
    public void setData(ChartData data) {
        if (data instanceof StockChartData) {
            this.series = (StockChartData) data;
            updateValues();
        }
    }

    @Override
    public void computeRange(ChartArea area, ChartArea prevArea, SelectionState selectionState, PricePoint pricePoint) {
        if (series != null && count > 0) {
            int start = Math.max(0, selectionState.startPos);
            // Runs from the first visible slot to one past the last slot that fits, clamped to the
            // data.
            int end = Math.min(count - 1, selectionState.startPos + area.width / selectionState.step + 1);
            pricePoint.xValue = Double.MIN_VALUE;
            pricePoint.yValue = Double.MAX_VALUE;
            for (int line = 0; line < lineCount; line++) {
                for (int pos = start; pos <= end; pos++) {
                    pricePoint.xValue = Math.max(pricePoint.xValue, dmi[line][pos]);
                    pricePoint.yValue = Math.min(pricePoint.yValue, dmi[line][pos]);
                }
            }
            // A window of only zeros, such as bars before period, leaves xValue at
            // Double.MIN_VALUE because max(MIN_VALUE, 0) keeps that tiny positive value, so the
            // top falls back to 99.
            if (pricePoint.xValue == Double.MIN_VALUE) {
                pricePoint.xValue = 99;
            }
            // yValue stays at this sentinel only if no position was scanned.
            if (pricePoint.yValue == Double.MAX_VALUE) {
                pricePoint.yValue = -0.0;
            }
            // spacing and offset are BaseChart fields that receive the final range.
            this.spacing = pricePoint.xValue;
            this.offset = pricePoint.yValue;
        }
    }

    @Override
    public void drawValue(Canvas canvas, ChartArea area, SelectionState selectionState, PricePoint pricePoint) {
        if (series != null) {
            roundingFormatter.setRoundingMode(RoundingMode.HALF_UP);
            ChartRenderer.drawPriceAxis(canvas, area, selectionState, pricePoint, bandIndex, gridLines, roundingFormatter);
        }
    }

    @Override
    public Param getParam() {
        return params;
    }

    @Override
    public Param createParam() {
        return new DmiParam();
    }

    @Override
    public void setParam(Param param) {
        // param must be a DmiParam; the cast throws otherwise.
        this.params = (DmiParam) param;
        period = this.params.period;
        updateValues();
    }

    @Override
    public String getName() {
        return indicatorName;
    }

    @Override
    public int getLabelCount() {
        return lineCount;
    }

    /**
     * Builds text such as "+DI14:25.31" for the selected bar, or for the last bar when nothing is
     * selected. A dmiType outside 0..2 adds no name, and the value part is left off when there is
     * no data.
     */
    @Override
    public String getLabel(int dmiType, SelectionState selectionState) {
        int pos = selectionState.index;
        if (pos == -1) {
            pos = count - 1;
        }
        StringBuffer buffer = new StringBuffer();
        switch (dmiType) {
            case 0: {
                buffer.append("+DI");
                break;
            }
            case 1: {
                buffer.append("-DI");
                break;
            }
            case 2: {
                buffer.append("ADX");
                break;
            }
        }
        String periodText = Integer.toString(period);
        buffer.append(periodText);
        buffer.append(":");
        if (series != null && count > 0) {
            double value = dmi[dmiType][pos];
            String result = formatter.format(value);
            buffer.append(result);
        }
        return buffer.toString();
    }

    /**
     * Returns 1 if the chosen line rose from the previous bar and -1 if it fell. It returns 0 when
     * the value is flat, at bar 0, or without data.
     */
    @Override
    public int getDirection(int dmiType, SelectionState selectionState) {
        int pos;
        if (series != null && count > 0) {
            pos = selectionState.index;
            if (pos == -1) {
                pos = count - 1;
            }
            double value = dmi[dmiType][pos];
            if (pos > 0) {
                double value2 = dmi[dmiType][pos - 1];
                if (value2 > value) {
                    return -1;
                }
                if (value2 < value) {
                    return 1;
                }
            }
        }
        return 0;
    }

    @Override
    public void setStyle(int style) {
        // The style value is taken as the grid line count.
        if (gridLines != style) {
            gridLines = style;
        }
    }
}
