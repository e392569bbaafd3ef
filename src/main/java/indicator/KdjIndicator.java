/*
 * Computes KDJ stochastic lines from a StockChartData series and draws them in a sub-chart with a
 * fixed 0 to 100 scale that can widen. Loading data and setting parameters both end in
 * computeValues, which fills values with one row each for K, D and J. computeRange then sets the
 * vertical scale from the visible slice, and draw, drawValue, getLabel and getDirection read the
 * same rows using the index and scroll position in SelectionState. The parameter values are read
 * as period, K smoothing, D smoothing and J variant. computeValues is synchronized, but the
 * drawing methods read values and count without locking.
 */
package indicator;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;

import com.drateto.finance.chart.ChartArea;
import com.drateto.finance.chart.ChartData;
import com.drateto.finance.chart.ChartRenderer;
import com.drateto.finance.chart.PricePoint;
import com.drateto.finance.chart.SelectionState;
import com.drateto.finance.chart.TextRenderer;

import app.chart.data.StockChartData;

import java.text.DecimalFormat;

public class KdjIndicator extends BaseChart {
    /**
     * Null until loadData or setData receives a StockChartData; any other data type is ignored and
     * the previous series stays in place.
     */
    private StockChartData stockData = null;

    private DecimalFormat format = new DecimalFormat("0.00");
    private DecimalFormat intFormat = new DecimalFormat("0");

    private KdjParams param;//KDJ參數設定
    private int[] smoothing = new int[2];//K&D平滑度

    private double[][] values;//K&D&J數值
    private int count;//sample的總天數
    private int lineCount = 3;//要顯示K&D&J的線
    private int period;//通用週期
    private int variant = 0;//0: J=3K-2D；1: J=3D-2K
    private Paint paint = new Paint();//畫線的paint
    private int gridLines = 4;//灰色直線的數目

    public KdjIndicator() {
        setParam(new KdjParams());
    }

    /**
     * Slots before period - 1 stay 0 because the loop starts there. K and D both start at 50 and
     * carry over from one slot to the next. Worked with smoothing 3 and 3, K and D at 50 and an
     * RSV of 80: K = 80/3 + 2*50/3 = 60, D = 60/3 + 2*50/3 = 53.33, and variant 0 gives J = 180 -
     * 106.67 = 73.33.
     */
    private synchronized void computeValues() {
        count = 0;
        // With no data count stays 0, and every reader checks count before indexing values; this
        // is also the path taken when the constructor calls setParam before any data arrives.
        if (stockData != null) {
            count = stockData.getEndIndex();
            values = new double[3][count];

            double K = 50, D = 50, rsv, h, l, max, min;

            for (int i = period - 1; i < count; i++) {
                //這個步驟為了計算RSV
                h = Double.MIN_VALUE;
                // Within the window h keeps the largest low and l keeps the smallest close; RSV
                // then places the day's high between them.
                l = Double.MAX_VALUE;

                for (int j = 0; j < period; j++) {
                    //把N天內最高與最低值取出< Low及 Close >
                    min = stockData.getLow(i - j);
                    max = stockData.getClose(i - j);

                    if (h < min)
                        h = min;
                    if (l > max)
                        l = max;
                }

                //這個步驟為了計算K
                if (h > l)
                    rsv = 100.0 * (stockData.getHigh(i) - l) / (h - l);
                else
                    //最高值不比最低值大時
                    rsv = 0;

                // A smoothing of 1 makes K follow RSV exactly; larger values weight the previous K
                // by (n - 1) / n, and D smooths K the same way.
                K = rsv / smoothing[0] + ((smoothing[0] - 1) * K / smoothing[0]);
                D = K / smoothing[1] + ((smoothing[1] - 1) * D / smoothing[1]);

                //values array的意義是
                // 0---->每天的K值
                // 1---->每天的D值
                // 2---->每天的J值
                //日期的地方存actual的K&D&J值
                values[0][i] = K;
                values[1][i] = D;
                if (variant == 0)
                    values[2][i] = 3 * K - 2 * D;
                else
                    values[2][i] = 3 * D - 2 * K;
            }
        }
    }

    @Override
    public void draw(Canvas canvas, ChartArea area, SelectionState state, PricePoint range) {
        // reset clears the dash effect and stroke width left over from the previous call.
        paint.reset();
        paint.setColor(0xff3a3a3a);
        paint.setStyle(Paint.Style.STROKE);

        //外廓線
        canvas.drawRect(0, 0, area.width - 1, area.height - 1, paint);

        //灰色虛線：80、50、20
        paint.setPathEffect(new DashPathEffect(
                new float[]{2, 2}, 0));
        // Y for a level v is (top - v) * height / (top - bottom); with a range of 100 over 0 and a
        // height of 200, the 80 line sits at 40 pixels.
        canvas.drawLine(0, (float) ((range.xValue - 80) * area.height / (range.xValue - range.yValue)),
                area.width, (float) ((range.xValue - 80) * area.height / (range.xValue - range.yValue)), paint);

        canvas.drawLine(0, (float) ((range.xValue - 50) * area.height / (range.xValue - range.yValue)),
                area.width, (float) ((range.xValue - 50) * area.height / (range.xValue - range.yValue)), paint);

        canvas.drawLine(0, (float) ((range.xValue - 20) * area.height / (range.xValue - range.yValue)),
                area.width, (float) ((range.xValue - 20) * area.height / (range.xValue - range.yValue)), paint);


        // Each line is drawn with period as its start argument, which matches the first slot
        // computeValues fills.
        if (stockData != null && count > 0) {
            paint.reset();

            //畫K、D、J線
            for (int j = 0; j < lineCount; j++) {
                ChartRenderer.drawLineSeries(canvas, ChartRenderer.paletteColor(j), area.width,
                        area.height, state, range, values[j], period);
            }

            //在選取的位置畫一條直線
            int index = state.index;
            // An index of -1 means nothing is selected; otherwise it is shifted by startPos to a
            // visible slot, and the marker goes near the middle of that slot's step width.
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
        //表格要印出K線、D線、J線、還有80、20、50...
        range.xValue = 100;
        // The scale starts at 100 over 0 and only widens. Each visible value pushes the top to its
        // truncated value plus 1 and the bottom to its truncated value minus 1, so a value of 0
        // lowers the bottom to -1.
        range.yValue = 0;

        if (stockData != null && count > 0) {
            // The window runs from the first visible slot to the last slot that fits area.width at
            // step pixels each, plus one, clipped to the data.
            int startCount = Math.max(0, state.startPos);
            int endCount = Math.min(count - 1, state.startPos
                    + area.width / state.step + 1);

            for (int i = 0; i < lineCount; i++) {
                for (int j = startCount; j <= endCount; j++) {
                    range.xValue = Math.max(range.xValue, (int) values[i][j] + 1);
                    range.yValue = Math.min(range.yValue, (int) values[i][j] - 1);
                }
            }
        }
        // When either bound leaves 0..100, the range is made symmetric about 50: a top of 113 and
        // a bottom of -1 give a spread of max(63, 51) = 63, so the range becomes 113 over -13.
        if (range.xValue > 100 || range.yValue < 0) {
            double spread = Math.max(range.xValue - 50, Math.abs(range.yValue) + 50);
            range.xValue = 50 + spread;
            range.yValue = 50 - spread;
        }
        // spacing and offset are inherited from BaseChart and receive the final top and bottom.
        spacing = range.xValue;
        offset = range.yValue;
    }

    //80、50、20的刻度文字
    @Override
    public void drawValue(Canvas canvas, ChartArea area, SelectionState state, PricePoint range) {
        // The labels use the same y formula as the dashed lines in draw, so each label sits beside
        // its line. After the first label, lastRect holds its bounds, each later label's bounds
        // are merged into it, and that running rectangle is passed to every following call.
        if (stockData != null) {
            TextPaint textPaint = new TextPaint();

            double t;
            Rect rect, lastRect[] = new Rect[1];

            t = range.xValue - range.yValue;

            // bandIndex is inherited and is used here as the text size.
            textPaint.setTextSize(bandIndex);
            rect = TextRenderer.drawTextAligned(canvas, textPaint, 4, -1, 0, "80", 2,
                    area.width, 0, (float) ((range.xValue - 80) * area.height / t),
                    null, lastRect, TextRenderer.maxWidth, false);

            lastRect[0] = rect;

            //合併文字所佔的範圍
            textPaint.setTextSize(bandIndex);
            rect = TextRenderer.drawTextAligned(canvas, textPaint, 4, -1, 0, "50", 2,
                    area.width, 0, (float) ((range.xValue - 50) * area.height / t),
                    null, lastRect, TextRenderer.maxWidth, false);
            if (rect != null) {
                if (lastRect[0].left > rect.left)
                    lastRect[0].left = rect.left;

                if (lastRect[0].right < rect.right)
                    lastRect[0].right = rect.right;

                if (lastRect[0].top > rect.top)
                    lastRect[0].top = rect.top;

                if (lastRect[0].bottom < rect.bottom)
                    lastRect[0].bottom = rect.bottom;
            }

            textPaint.setTextSize(bandIndex);
            rect = TextRenderer.drawTextAligned(canvas, textPaint, 4, -1, 0, "20", 2,
                    area.width, 0, (float) ((range.xValue - 20) * area.height / t),
                    null, lastRect, TextRenderer.maxWidth, false);
            if (rect != null) {
                if (lastRect[0].left > rect.left)
                    lastRect[0].left = rect.left;

                if (lastRect[0].right < rect.right)
                    lastRect[0].right = rect.right;

                if (lastRect[0].top > rect.top)
                    lastRect[0].top = rect.top;

                if (lastRect[0].bottom < rect.bottom)
                    lastRect[0].bottom = rect.bottom;
            }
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
    public int getDirection(int line, SelectionState args) {
        if (stockData != null && count > 0) {

            // With no selection the latest slot is used. Returns 1 when the value at i is above
            // the one at i - 1, -1 when it is below, and 0 when they are equal or at the first
            // slot.
            int i = args.index;
            if (i == -1)
                //表示現在要show最新的值
                i = count - 1;

            double yesterdayVal = values[line][i];
            if (i > 0) {
                double todayVal = values[line][i - 1];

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
        // Unlike getDirection, the index is resolved before the data check; an l outside 0..2 gets
        // no prefix.
        int i = x.index;
        if (i == -1)
            //表示現在要show最新的值
            i = count - 1;

        StringBuffer sb = new StringBuffer();
        switch (l) {
            case 0:
                sb.append("K:");
                break;

            case 1:
                sb.append("D:");
                break;

            case 2:
                sb.append("J:");
                break;
        }
        if (stockData != null && count > 0) {
            double t = values[l][i];
            sb.append(format.format(t));
        }
        return sb.toString();
    }

    @Override
    public Param getParam() {
        return param;
    }

    @Override
    public Param createParam() {
        return new KdjParams();
    }

    @Override
    public void setParam(Param args) {
        // The cast requires a KdjParams. Its values are read as period, K smoothing, D smoothing
        // and J variant, in that order, and the rows are rebuilt at once.
        param = (KdjParams) args;
        int[] values = param.values;
        period = values[0];
        smoothing[0] = values[1];
        smoothing[1] = values[2];
        variant = values[3];
        computeValues();
    }

    @Override
    public void setStyle(int style) {
        gridLines = style;
    }

    static public String NAME = "KDJ";
}
