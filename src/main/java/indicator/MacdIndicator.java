/*
 * Computes MACD from a StockChartData series and draws it as a histogram with two lines, on a
 * scale symmetric about zero. computeValues fills six rows per slot: fast EMA, slow EMA, DIF,
 * signal, histogram and the weighted price. The label, direction and range code reads only rows 2
 * to 4, offset by 2 from the label number. setParam and both data setters recompute, and periods
 * is read as the fast, slow and signal periods.
 */
package indicator;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

import com.drateto.finance.chart.ChartArea;
import com.drateto.finance.chart.ChartData;
import com.drateto.finance.chart.ChartRenderer;
import com.drateto.finance.chart.PricePoint;
import com.drateto.finance.chart.SelectionState;

import app.chart.data.StockChartData;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class MacdIndicator extends BaseChart {
    private StockChartData stockData = null;

    private DecimalFormat format = new DecimalFormat("0.00");
    private DecimalFormat roundedFormat = new DecimalFormat("0.00");

    private MacdParams param;//MACD參數設定

    private double[][] values;//計算出來的數值(MACD)
    private int count;//數據的總天數

    private int[] periods;//通用週期

    private Paint paint = new Paint();//畫線的paint
    private int gridLines = 4;//灰色直線的數目

    public MacdIndicator() {
        setParam(new MacdParams());
    }

    private synchronized void computeValues() {
        count = 0;
        if (stockData != null) {
            //利用< High + Low + 2 * Close >/4 來求出每天的股價指數。
            count = stockData.getEndIndex();
            // Row order: 0 fast EMA, 1 slow EMA, 2 DIF, 3 signal, 4 DIF minus signal, 5 weighted
            // price.
            values = new double[6][count];

            //利用兩個依天數而定的index0與index1來求ema(0)與ema(1)
            //再將ema(0)減去ema(1)求dif(2)，DEA/signal(3)則是平均dif(2)
            //再將dif(2)與DEA(3)的差值求macd指數(4)
            for (int i = 0; i < count; i++) {
                // The weighted price counts Close twice: low 10, close 12 and high 14 give (14 + 10
                // + 24) / 4 = 12.
                double close = (stockData.getHigh(i) + stockData.getLow(i) + 2 * stockData.getClose(i)) / 4;
                values[5][i] = close;

                // Smoothing factors are 2 / (period + 1), so a period of 12 gives 2/13. Both EMAs
                // start at the first weighted price. After that, with a previous EMA of 10, a
                // price of 12.6 and a factor of 2/13, the next EMA is 10 + 2/13 * 2.6 = 10.4.
                double k1 = 2.0 / (periods[0] + 1.0);
                double k2 = 2.0 / (periods[1] + 1.0);
                if (i == 0) {
                    values[0][i] = close;
                    values[1][i] = close;
                } else {
                    values[0][i] = values[0][i - 1] + k1 * (close - values[0][i - 1]);
                    values[1][i] = values[1][i - 1] + k2 * (close - values[1][i - 1]);
                }
                double value = values[0][i] - values[1][i];
                values[2][i] = value;

                // At the first slot both EMAs equal the price, so DIF is 0 and the signal starts
                // at 0 to match; later slots smooth DIF with 2 / (signal period + 1).
                if (i == 0)
                    values[3][i] = 0;
                else
                    values[3][i] = values[3][i - 1] + (value - values[3][i - 1]) * 2 / (periods[2] + 1.0);
                values[4][i] = values[2][i] - values[3][i];
            }
        }
    }

    @Override
    public void draw(Canvas canvas, ChartArea area, SelectionState state, PricePoint range) {
        paint.reset();
        paint.setColor(0xff3a3a3a);
        paint.setStyle(Paint.Style.STROKE);

        //外廓線
        canvas.drawRect(0, 0, area.width - 1, area.height - 1, paint);

        //灰色的虛線
        paint.setPathEffect(new DashPathEffect(
                new float[]{2, 2}, 0));
        // The spacing is an integer: a height of 101 with 4 grid lines gives 20, so lines fall at
        // 20, 40, 60 and 80.
        for (int i = 1, s = (area.height - 1) / (gridLines + 1); i <= gridLines; i++) {
            canvas.drawLine(0, s * i, area.width, s * i, paint);
        }

        if (stockData != null && count > 0) {
            paint.reset();

            int m = Math.max(periods[0], periods[1]);

            int n = periods[2];

            //MACD柱狀圖
            ChartRenderer.drawRangeBars(canvas, area.width, area.height, state, range,
                    values[4], 0, 1);

            //DIF與MACD線
            ChartRenderer.drawLineSeries(canvas, ChartRenderer.paletteColor(0), area.width,
                    area.height, state, range, values[2], 1);
            ChartRenderer.drawLineSeries(canvas, ChartRenderer.paletteColor(1), area.width,
                    area.height, state, range, values[3], 1);

            //在選取的位置畫一條直線
            int index = state.index;
            // An index of -1 draws nothing; otherwise the marker goes at the slot relative to
            // startPos.
            if (index != -1) {
                index -= state.startPos;
                float x = (index * state.step * 2 + state.step - 1) / 2;

                paint.setColor(0xffffb600);
                paint.setStrokeWidth(ChartRenderer.strokeWidth);
                canvas.drawLine(x, 0, x, area.height, paint);
            }
        }
    }

    @Override
    public void loadData(ChartData data, int position) {
        if (data instanceof StockChartData) {
            this.stockData = (StockChartData) data;
            computeValues();
        }
    }

    @Override
    public void setData(ChartData data) {
        if (data instanceof StockChartData) {
            this.stockData = (StockChartData) data;
            computeValues();
        }
    }

    @Override
    public void computeRange(ChartArea area, ChartArea mainarea, SelectionState state, PricePoint range) {
        //必須等到有數據進來後才可計算要顯示正負子
        if (stockData != null && count > 0) {
            int startCount = Math.max(0, state.startPos);
            int endCount = Math.min(count - 1, state.startPos + area.width / state.step + 1);

            // -Double.MAX_VALUE is the most negative double, so the top can drop below 0.
            range.xValue = -Double.MAX_VALUE;
            range.yValue = Double.MAX_VALUE;

            for (int i = 2; i < 5; i++) {
                for (int j = startCount; j <= endCount; j++) {
                    range.xValue = Math.max(range.xValue, values[i][j]);
                    range.yValue = Math.min(range.yValue, values[i][j]);
                }
            }

            if (range.xValue == -Double.MAX_VALUE)
                range.xValue = 1;
            if (range.yValue == Double.MAX_VALUE)
                range.yValue = -1;
        }

        //讓上下範圍對稱
        if (Math.abs(range.yValue) > Math.abs(range.xValue)) {
            range.yValue = -1 * Math.abs(range.yValue);
            range.xValue = Math.abs(range.yValue);
        } else {
            range.xValue = Math.abs(range.xValue);
            range.yValue = -1 * Math.abs(range.xValue);
        }

        spacing = range.xValue;
        offset = range.yValue;
    }

    @Override
    public void drawValue(Canvas canvas, ChartArea area, SelectionState state, PricePoint range) {
        if (stockData != null) {
            // HALF_UP is set on every call before the axis labels are formatted across gridLines
            // divisions.
            roundedFormat.setRoundingMode(RoundingMode.HALF_UP);
            ChartRenderer.drawPriceAxis(canvas, area, state, range, bandIndex, gridLines, roundedFormat);
        }
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public int getLabelCount() {
        return 3;
    }

    //當指數大於前一天，會回傳1;等於前一天，會回傳0;小於前一天，會回傳-1
    @Override
    public int getDirection(int l, SelectionState args) {
        if (stockData != null && count > 0) {

            int i = args.index;
            if (i == -1)
                //表示現在要show最新的值
                i = count - 1;

            // Row l + 2 maps label 0 to DIF, 1 to the signal and 2 to the histogram. Returns 1
            // when the value at i is above the one before it and -1 when it is below.
            double yesterdayVal = values[l + 2][i];
            if (i > 0) {
                double todayVal = values[l + 2][i - 1];

                if (todayVal > yesterdayVal)
                    return -1;
                else if (todayVal < yesterdayVal)
                    return 1;
            }
            return 0;
        }
        return 0;
    }

    @Override
    public String getLabel(int l, SelectionState x) {
        StringBuffer sb = new StringBuffer();

        switch (l) {
            case 0:
                sb.append("DIF");
                // Labels embed the current periods, so periods of 12 and 26 give DIF12-26.
                sb.append(periods[0]);
                sb.append("-");
                sb.append(periods[1]);
                sb.append(":");
                break;

            case 1:
                sb.append("MACD");
                sb.append(periods[2]);
                sb.append(":");
                break;

            case 2:
                sb.append("DIF-MACD:");
                break;
        }

        if (stockData != null) {
            int i = x.index;
            if (i == -1)
                //表示現在要show最新的值
                i = count - 1;

            if (count > 0) {
                double t = values[l + 2][i];
                sb.append(format.format(t));
            }
        }
        return sb.toString();
    }

    @Override
    public Param getParam() {
        return param;
    }

    @Override
    public Param createParam() {
        return new MacdParams();
    }

    @Override
    public void setParam(Param args) {
        param = (MacdParams) args;
        // periods refers to the same array as param.values. Writes to that array change the labels
        // at once, but the rows change only after the next computeValues.
        periods = param.values;
        computeValues();
    }

    @Override
    public void setStyle(int style) {
        gridLines = style;
    }

    static public String NAME = "MACD";
}
