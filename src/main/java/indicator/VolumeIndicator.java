/*
 * Draws a volume panel. It has one bar per visible stock bar, drawn with a per-bar trend value,
 * plus the moving averages of volume selected in VolumeParam. calculateAt fills per-bar values
 * lazily and caches them in parallel arrays guarded by the computed flags. loadData, setData and
 * setParam reallocate those arrays whenever they replace the data or the set of lines, which
 * discards the cache. computeRange sets the vertical range from zero to the highest visible
 * volume. The cursor line in draw and the value tag in drawValue scale volumes against that range.
 * getLabel and getDirection compute the indices they need on demand, for the selected bar or the
 * last one.
 */
package indicator;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;

import app.chart.data.StockChartData;

import com.drateto.finance.chart.ChartArea;
import com.drateto.finance.chart.ChartData;
import com.drateto.finance.chart.ChartRenderer;
import com.drateto.finance.chart.PricePoint;
import com.drateto.finance.chart.SelectionState;
import com.drateto.finance.chart.TextRenderer;
import com.drateto.variable.utility.PriceFormatUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class VolumeIndicator extends BaseChart {
    public static String name = "VOL";

    /**
     * Maps each drawn line to its slot in VolumeParam; with only the first and third selected it
     * holds {0, 2}.
     */
    private int[] lineIndices;
    private int maLineCount;
    private int[] periods; // 參考值


    private byte[] trends;          // 1向上,0平盤,-1向下
    private double[] volumes;
    private double maxVolume;
    private int dataSize;
    /**
     * One flag per bar. Once it is set, calculateAt skips that bar, so cached values stay until
     * the arrays are reallocated.
     */
    private boolean[] computed;
    private DecimalFormat volumeFormat;
    private DecimalFormat decimalFormat;
    /**
     * One row per selected average. Entries before a line's period minus one stay 0 because
     * calculateAt skips them.
     */
    private double[][] maValues;
    private StockChartData stockData;
    private Paint linePaint;
    private int gridCount;
    private VolumeParam volumeParam;

    public VolumeIndicator() {
        stockData = null;
        volumeFormat = new DecimalFormat("0");
        decimalFormat = new DecimalFormat("0.00");
        maxVolume = 0;
        linePaint = new Paint();
        gridCount = 4;
        setParam(new VolumeParam());
    }

    /**
     * Fills volume, trend and every average for one bar, at most once. Out-of-range indices return
     * silently, which lets callers pass startPos - 1 or -1 without checking.
     */
    private void calculateAt(int index) {
        if (index < 0 || index >= computed.length || computed[index]) {
            return;
        }
        volumes[index] = stockData.getVolume(index);
        if (index == 0) {
            trends[index] = 0;
        } else {
            // Trend compares highs, not closes. A previous high of 10 and a current high of 11
            // gives 1, 11 then 10 gives -1, and equal highs give 0.
            double preHigh = stockData.getHigh(index - 1);
            double curHigh = stockData.getHigh(index);
            if (preHigh > curHigh) {
                trends[index] = -1;
            } else if (preHigh < curHigh) {
                trends[index] = 1;
            } else {
                trends[index] = 0;
            }
        }

        for (int j = 0; j < maLineCount; ++j) {
            // A period-p average needs p bars ending here, so indices below p - 1 are skipped.
            // Example: period 5 at index 6 sums volumes 6, 5, 4, 3 and 2 and divides by 5.
            if (index < periods[j] - 1)
                continue;

            double sum = 0;
            for (int k = 0; k < periods[j]; ++k) {
                sum += stockData.getVolume(index - k);
            }

            maValues[j][index] = sum / periods[j];
        }

        computed[index] = true;
    }

    @Override
    public void draw(Canvas canvas, ChartArea area, SelectionState sel, PricePoint price) {
        linePaint.reset();
        linePaint.setColor(0xff3a3a3a);
        linePaint.setStyle(Paint.Style.STROKE);
        // The frame is drawn one pixel in from the width and height so it fits inside the area.
        canvas.drawRect(0, 0, area.width - 1, area.height - 1, linePaint);

        linePaint.setPathEffect(new DashPathEffect(new float[]{2, 2}, 0));
        // gridCount lines split the height into gridCount + 1 bands. With height 101 and gridCount
        // 4 the spacing is 20, and lines fall at 20, 40, 60 and 80.
        float gridSpacing = (area.height - 1) / (gridCount + 1);
        for (int i = 1; i <= gridCount; ++i) {
            float yPos = gridSpacing * i;
            canvas.drawLine(0, yPos, area.width, yPos, linePaint);
        }

        if (stockData != null && dataSize > 0) {
            linePaint.reset();
            // Only bars that can appear in view are computed, from one before startPos to the last
            // bar that fits, capped at the final bar. With startPos 10, width 300 and step 6 that
            // is indices 9 to 61.
            int val2 = Math.min(dataSize - 1, sel.startPos + area.width / sel.step + 1);
            for (int i = sel.startPos - 1; i <= val2; ++i) {
                calculateAt(i);
            }

            ChartRenderer.drawDirectionBars(canvas, area.width, area.height, sel, price, volumes, trends);

            // 均線
            for (int i = 0; i < maLineCount; i++) {
                // Colors follow the parameter slot through lineIndices, so a line keeps its color
                // when other lines are switched off.
                ChartRenderer.drawLineSeries(canvas, ChartRenderer.paletteColor(lineIndices[i]), area.width, area.height, sel, price, maValues[i], periods[i]);
            }

            if (sel.index != -1) {
                int idx = sel.index;

                // Centre of the selected bar's column. With step 6 and the bar 3 columns after
                // startPos: (36 + 5) / 2 = 20.
                int x = (sel.step * 2 * (idx - sel.startPos) + sel.step - 1) / 2;
                linePaint.setColor(0xffffb600);
                linePaint.setStrokeWidth(ChartRenderer.strokeWidth);
                canvas.drawLine(x, 0, x, area.height, linePaint);

                long volume = stockData.getVolume(sel.index);
                // Maps the selected volume into the range set by computeRange: a volume equal to
                // price.xValue lands at y 0, and one equal to price.yValue at the bottom edge.
                int y = (int) (area.height - area.height * (volume - price.yValue) / (price.xValue - price.yValue));
                canvas.drawLine(0, y, area.width, y, linePaint);
            }
        }
    }

    @Override
    public void loadData(ChartData data, int setIndex) {
        if (data instanceof StockChartData) {
            stockData = (StockChartData) data;
            // Replaces the data and empties every cache; values are calculated later on demand.
            // maxVolume covers all bars, not only the visible ones.
            dataSize = stockData.getEndIndex();
            volumes = new double[dataSize];
            trends = new byte[dataSize];
            maValues = new double[maLineCount][dataSize];
            computed = new boolean[dataSize];
            if (dataSize > 0) {
                maxVolume = stockData.getVolume(0);

                for (int i = 1; i < dataSize; ++i) {
                    maxVolume = Math.max(maxVolume, stockData.getVolume(i));
                }
            }
        }
    }

    @Override
    public void setData(ChartData data) {
        if (data instanceof StockChartData) {
            stockData = (StockChartData) data;
            dataSize = stockData.getEndIndex();
            volumes = new double[dataSize];
            trends = new byte[dataSize];
            maValues = new double[maLineCount][dataSize];
            computed = new boolean[dataSize];
            if (dataSize > 0) {
                maxVolume = stockData.getVolume(0);
                lowerBound = stockData.getLow(0);
                upperBound = stockData.getClose(0);

                for (int i = 1; i < dataSize; ++i) {
                    maxVolume = Math.max(maxVolume, stockData.getVolume(i));
                    lowerBound = Math.max(lowerBound, stockData.getHigh(i));
                    upperBound = Math.min(lowerBound, stockData.getClose(i));
                }
            }

            text1 = Double.toString(maxVolume);
            text2 = decimalFormat.format(lowerBound);

            NumberFormat format = NumberFormat.getInstance();
            format.setGroupingUsed(false);
            // text3 is formatted without grouping from whichever of maxVolume and lowerBound has
            // the longer text. Example: maxVolume 1500000 ("1500000.0", 9 chars) against
            // lowerBound 12.5 ("12.50") gives "1500000".
            if (text1.length() > text2.length()) {
                text3 = format.format(maxVolume);
            } else {
                text3 = format.format(lowerBound);
            }
        }
    }

    @Override
    public void computeRange(ChartArea area, ChartArea area2, SelectionState sel, PricePoint price) {
        if (stockData == null || dataSize <= 0) {
            return;
        }

        // Same window as draw, clamped at 0 on the left. The lower end is fixed at 0, so bars grow
        // from the bottom edge.
        int val1 = Math.max(0, sel.startPos);
        int val2 = Math.min(dataSize - 1, sel.startPos + area.width / sel.step + 1);
        price.xValue = stockData.getVolume(val1);
        // The loop raises i before testing it, so it reads val1+1 through val2; val1 itself is
        // already covered.
        for (int i = val1; ++i <= val2; ) {
            price.xValue = Math.max(price.xValue, stockData.getVolume(i));
        }

        price.yValue = 0;
    }

    @Override
    public void drawValue(Canvas canvas, ChartArea area, SelectionState sel, PricePoint price) {
        if (stockData == null) return;

        // gridCount is passed so the number of axis labels follows the same setting as the dashed
        // grid lines.
        ChartRenderer.drawYAxisLabels(canvas, area, sel, price, bandIndex, gridCount, volumeFormat, stock != null ? stock.marketType : null);

        Paint textPaint = new Paint();
        textPaint.setTextSize(bandIndex);

        if (dataSize > 0) {
            if (sel.index != -1) {
                String str;
                Rect rect;
                int y;


                rect = new Rect(0, 0, area.width, area.height);
                long volume = stockData.getVolume(sel.index);

                BigDecimal volumeDecimal = new BigDecimal(volume);
                str = PriceFormatUtils.formatAbbreviated(stock != null ? stock.marketType : null, String.valueOf(volumeDecimal));
                // The abbreviated formatter's "--" result is shown as "0".
                if (str.equals("--")) {
                    str = "0";
                }
                // Same scaling as the horizontal cursor line in draw, so the tag sits at that
                // line's height.
                y = (int) (area.height - (area.height * (volume - price.yValue)) / (price.xValue - price.yValue));

                TextRenderer.drawTextAligned(canvas, textPaint, 4, Color.BLACK, 0xffffb600, str,
                        2, area.width, 0,
                        y, makeBounds(area), null, TextRenderer.maxWidth, false);
            }
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getLabelCount() {
        return maLineCount;
    }

    @Override
    public int getDirection(int index, SelectionState sel) {
        if (stockData != null && dataSize > 0) {
            // With no selection (index -1) the last bar is used. The result is 1 if the average
            // rose from the previous bar, -1 if it fell, and 0 if it is equal or this is the first
            // bar.
            int idx = sel.index != -1 ? sel.index : dataSize - 1;
            calculateAt(idx);
            double curVal = maValues[index][idx];
            if (idx > 0) {
                calculateAt(idx - 1);
                double preVal = maValues[index][idx - 1];
                if (preVal > curVal) {
                    return -1;
                } else if (preVal < curVal) {
                    return 1;
                }
            }
        }

        return 0;
    }

    @Override
    public String getLabel(int index, SelectionState sel) {
        int idx = sel.index != -1 ? sel.index : dataSize - 1;
        StringBuffer labelText = new StringBuffer();
        labelText.append(periods[index]);
        labelText.append("T:");
        if (stockData != null && dataSize > 0) {
            calculateAt(idx);
            // Guards against a selected index outside the arrays; the label then stays as just the
            // period and "T:", such as "20T:".
            if (idx >= 0 && idx < maValues[index].length) {
                double value = maValues[index][idx];
                String str = PriceFormatUtils.formatAbbreviated(stock != null ? stock.marketType : null, volumeFormat.format(value));
                labelText.append(str);
            }
        }
        return labelText.toString();
    }

    @Override
    public int mapIndex(int index) {
        // Converts a displayed line number back to its VolumeParam slot.
        return lineIndices[index];
    }

    @Override
    public Param getParam() {
        return volumeParam;
    }

    @Override
    public Param createParam() {
        return new VolumeParam();
    }

    @Override
    public void setParam(Param p) {
        // Counts the selected slots, then packs their indices and periods in slot order. selects
        // {true, false, true} with values {5, 10, 20} gives lineIndices {0, 2} and periods {5,
        // 20}.
        volumeParam = (VolumeParam) p;
        maLineCount = 0;
        for (boolean s : volumeParam.selects) {
            if (s)
                maLineCount++;
        }

        lineIndices = new int[maLineCount];
        periods = new int[maLineCount];

        int k = 0;
        for (int i = 0; i < 3; ++i) {
            if (volumeParam.selects[i]) {
                lineIndices[k] = i;
                periods[k] = volumeParam.values[i];
                ++k;
            }
        }

        // 重建資料儲存
        if (stockData != null) {
            // Reallocating discards averages cached with the old periods. Before any data is set
            // this is skipped, and loadData or setData allocates the arrays later.
            dataSize = stockData.getEndIndex();
            volumes = new double[dataSize];
            trends = new byte[dataSize];
            maValues = new double[maLineCount][dataSize];
            computed = new boolean[dataSize];
        }
    }

    @Override
    public void setStyle(int newStyle) {
        // The style number is used directly as the count of dashed grid lines.
        gridCount = newStyle;
    }
}
