/*
 * Draws volume as filled sticks. The scale is set so the tallest visible stick reaches one fifth
 * of the panel height. It keeps a lazy per-bar cache: calculateAt fills volumes, high-based trends
 * and moving averages of volume once per bar. loadData, setData and setParam reallocate those
 * arrays. The scale lives in its own range field, which draw recomputes first each time, and the
 * public computeRange and drawValue overrides do nothing. Labels and directions read the moving
 * averages for the selected bar or the last one.
 */
package indicator;

import android.graphics.Canvas;
import android.graphics.Paint;

import app.chart.data.StockChartData;

import com.drateto.finance.chart.ChartArea;
import com.drateto.finance.chart.ChartData;
import com.drateto.finance.chart.PricePoint;
import com.drateto.finance.chart.SelectionState;

import java.text.DecimalFormat;

public class VolumeStickIndicator extends BaseChart {
    public static String NAME = "VOLSTICK";

    private int[] lineIndices;
    private int maLineCount;
    private int[] periods; // 參考值
    private byte[] trends;          // 1向上,0平盤,-1向下
    private double[] volumes;
    private double maxVolume;
    private int dataSize;
    private boolean[] computed;
    private DecimalFormat volumeFormat;
    private DecimalFormat decimalFormat;
    private double[][] maValues;
    private StockChartData stockData;
    private Paint linePaint;
    private int gridCount;
    private VolumeParam volumeParam;
    /**
     * Private scale for the sticks: xValue is the top volume and yValue the bottom. It is separate
     * from the PricePoint that callers pass in.
     */
    private PricePoint range = new PricePoint();

    public VolumeStickIndicator() {
        stockData = null;
        volumeFormat = new DecimalFormat("0");
        decimalFormat = new DecimalFormat("0.00");
        maxVolume = 0;
        linePaint = new Paint();
        gridCount = 4;
        setParam(new VolumeParam());
    }

    private void calculateAt(int index) {
        // Negative indices, such as startPos - 1 when startPos is 0, return at once; a bar already
        // flagged in computed is not recalculated.
        if (index < 0 || computed[index]) {
            return;
        }
        volumes[index] = stockData.getVolume(index);
        if (index == 0) {
            trends[index] = 0;
        } else {
            // Trend compares consecutive highs: a rising high gives 1, a falling one -1, and an
            // equal one 0.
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
            // A period-p average needs p bars ending here. Period 10 is first filled at index 9,
            // from volumes 9 down to 0.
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

    // Stick heights are scaled against five times the visible maximum volume
    private void computeRange(ChartArea area, SelectionState sel) {
        if (stockData == null || dataSize <= 0) {
            return;
        }

        int val1 = Math.max(0, sel.startPos);
        int val2 = Math.min(dataSize - 1, sel.startPos + area.width / sel.step + 1);
        range.xValue = stockData.getVolume(val1);
        // The counter is raised before the test, so bars val1 + 1 through val2 are compared
        // against val1's starting volume.
        for (int i = val1; ++i <= val2; ) {
            range.xValue = Math.max(range.xValue, stockData.getVolume(i));
        }

        // A highest visible volume of 2000 gives a top of 10000, so that stick reaches one fifth
        // of the height.
        range.xValue *= 5;
        range.yValue = 0;
    }

    public void drawSticks(Canvas canvas, int width, int height, SelectionState selection, PricePoint range, double[] data, byte[] trends) {
        Paint fillPaint = new Paint();
        int start = Math.max(0, selection.startPos);
        // end is clamped to data.length - 1, so the last column never reads past the array.
        int end = Math.min(data.length - 1, selection.startPos + width / selection.step + 1);
        // Pixels per unit of volume. Height 200 over 0 to 10000 gives 0.02, so a volume of 2000 is
        // 40 pixels tall and its top sits at y 160.
        double scale = height / (range.xValue - range.yValue);

        for (int i = start; i <= end; i++) {
            int x = i - selection.startPos;

            double stickPeak = data[i];

            // Each stick fills its step-wide column minus one pixel, leaving a gap. With step 6
            // and column 2 it spans 12 to 17.
            float leftX = (float) (selection.step * x);
            float rightX = (float) (selection.step * (x + 1) - 1);
            float topY = (float) (height - scale * (stickPeak - range.yValue));
            byte stickTrends = trends[i];

            // Trends -1, 1 and 0 each get their own fixed ARGB color.
            if (stickTrends == -1) {
                fillPaint.setColor(-16760832);
            } else if (stickTrends == 1) {
                fillPaint.setColor(-11272192);
            } else {
                fillPaint.setColor(-3046399);
            }
            canvas.drawRect(leftX, topY, rightX, height, fillPaint);
        }
    }

    @Override
    public void draw(Canvas canvas, ChartArea area, SelectionState sel, PricePoint price) {
        // range is refreshed before anything is drawn, so the sticks scale to the current window.
        computeRange(area, sel);

        linePaint.reset();
        // Grid lines use a freshly reset paint. With height 101 and gridCount 4 they fall at 20,
        // 40, 60 and 80.
        float gridSpacing = (area.height - 1) / (gridCount + 1);
        for (int i = 1; i <= gridCount; ++i) {
            float yPos = gridSpacing * i;
            canvas.drawLine(0, yPos, area.width, yPos, linePaint);
        }

        if (stockData != null && dataSize > 0) {
            linePaint.reset();
            // Computes the bars that can be visible, from startPos - 1 to the last one that fits,
            // so volumes and trends are filled before drawSticks reads them.
            int val2 = Math.min(dataSize - 1, sel.startPos + area.width / sel.step + 1);
            for (int i = sel.startPos - 1; i <= val2; ++i) {
                calculateAt(i);
            }

            drawSticks(canvas, area.width, area.height, sel, range, volumes, trends);
        }
    }

    @Override
    public void loadData(ChartData data, int setIndex) {
        if (data instanceof StockChartData) {
            stockData = (StockChartData) data;
            // Replaces the data and empties every cache; bars are calculated later by draw or the
            // label methods.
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

                for (int i = 1; i < dataSize; ++i) {
                    maxVolume = Math.max(maxVolume, stockData.getVolume(i));
                }
            }
        }
    }

    /**
     * Left empty: the stick scale is computed privately in draw, and the caller's PricePoint is
     * not touched.
     */
    @Override
    public void computeRange(ChartArea area, ChartArea area2, SelectionState sel, PricePoint price) {

    }

    /**
     * No value tag or axis labels are drawn for this panel.
     */
    @Override
    public void drawValue(Canvas canvas, ChartArea area, SelectionState sel, PricePoint price) {

    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public int getLabelCount() {
        return maLineCount;
    }

    @Override
    public int getDirection(int index, SelectionState sel) {
        if (stockData != null && dataSize > 0) {
            // With no selection the last bar is used. The result is 1 if the average rose from the
            // previous bar, -1 if it fell, and 0 if it is equal or this is the first bar.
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
        // The label is the period, "T:" and the average with no decimals. Period 5 with average
        // 1234.6 gives "5T:1235".
        labelText.append(periods[index]);
        labelText.append("T:");
        if (stockData != null && dataSize > 0) {
            calculateAt(idx);
            double value = maValues[index][idx];
            String str = volumeFormat.format(value);
            labelText.append(str);
        }
        return labelText.toString();
    }

    @Override
    public int mapIndex(int index) {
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
        // Counts the selected slots and packs their indices and periods in slot order. selects
        // {false, true, true} with values {5, 10, 20} gives lineIndices {1, 2} and periods {10,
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
            // Reallocating discards averages cached with the old periods; before data is set,
            // loadData or setData allocates the arrays instead.
            dataSize = stockData.getEndIndex();
            volumes = new double[dataSize];
            trends = new byte[dataSize];
            maValues = new double[maLineCount][dataSize];
            computed = new boolean[dataSize];
        }
    }

    @Override
    public void setStyle(int newStyle) {
        // The style number is used directly as the number of grid lines.
        gridCount = newStyle;
    }
}
