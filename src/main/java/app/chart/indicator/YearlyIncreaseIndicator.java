/*
 * Plots one column of a table as a line series in an indicator band, along with a grid, a vertical
 * line at the selected row and a price axis given a two-decimal format. setData or loadData parse
 * the first cell of each row into values; only setData resets the inherited enabled flag that draw
 * passes to the series renderer. computeRange scans the visible rows for both bounds, so the
 * vertical range follows negative values as well as positive ones. The indicator takes no
 * parameters: the Param methods return null or ignore their input.
 */
package app.chart.indicator;

import android.graphics.Canvas;
import android.graphics.Paint;

import app.chart.data.ChartDataTable;

import com.drateto.finance.chart.ChartArea;
import com.drateto.finance.chart.ChartData;
import com.drateto.finance.chart.ChartRenderer;
import com.drateto.finance.chart.PricePoint;
import com.drateto.finance.chart.SelectionState;

import indicator.BaseChart;
import indicator.Param;

import java.text.DecimalFormat;

/**
 * 年增率
 *
 * col0:年增率
 *
 */

public class YearlyIncreaseIndicator extends BaseChart {

    public YearlyIncreaseIndicator()
    {
        labels = new String[] { yearlyIncreaseLabel + ":%s" };

    }

    //區間最大、最小值
    private double maxValue = 0;
    private double minValue = 0;
    //資料來源
    private ChartDataTable data2;
    //資料暫存
    private double values[][];
    //資料筆數
    private int rowCount;
    //繪圖
    private Paint paint = new Paint();
    /**
     * Only column 0 of the table is parsed.
     */
    private int columnCount = 1;
    //線寬
    private int drawWidth = 4;
    //顯示設定
    private DecimalFormat valueFormat4 = new DecimalFormat("0.00");

    @Override
    public void draw(Canvas canvas, ChartArea chartArea, SelectionState selection, PricePoint yrange) {
        ChartRenderer.drawGrid(canvas, chartArea, drawWidth);

        // Without a table or rows, only the grid is drawn.
        if (data2 == null) return;
        if (rowCount <= 0) return;
        if (values == null) return;

        paint.reset();
        ChartRenderer.drawMatrixLineSeriesEx(canvas, ChartRenderer.paletteColor(0), chartArea.width, chartArea.height, selection, yrange, values, 0, enabled);

        int pos = selection.startPos;
        int factor = selection.step;
        int idx = selection.index;
        if (idx != -1){
            // Int arithmetic puts the line in the middle of the slot: step 10 and a row 1 slot
            // past startPos give (20 + 9) / 2 = 14.
            float x = (factor * 2 * (idx - pos) + factor - 1) / 2;
            paint.setColor(-18944);
            paint.setStrokeWidth(ChartRenderer.strokeWidth);
            canvas.drawLine(x, 0, x, chartArea.height, paint);
        }
    }

    @Override
    public void loadData(ChartData chartData, int period) {
        // A non-table input is ignored and the previous data stays; unlike setData, this path
        // leaves enabled as it was.
        if (chartData instanceof ChartDataTable){
            data2 = (ChartDataTable)chartData;

            maxValue = 0;
            minValue = 0;

            rowCount = data2.getEndIndex();
            values = new double[rowCount][columnCount];
            for (int r = 0; r < rowCount; r++){
                for (int c = 0; c < columnCount; c++){
                    // A cell that does not parse is stored as 0.
                    try{
                        values[r][c] = Double.parseDouble(data2.getCell(r, c));
                    }catch(Exception ex){
                        values[r][c] = 0;
                    }

                    if (c == 0 && maxValue < values[r][c])
                        maxValue = values[r][c];

                    if (c == 0 && maxValue > values[r][c])
                        minValue = values[r][c];
                }
            }
        }
    }

    @Override
    public void drawValue(Canvas canvas, ChartArea chartArea, SelectionState selection, PricePoint yrange) {
        // The axis is drawn only after a table is set, and it is passed the two-decimal format.
        if (data2 != null)
            ChartRenderer.drawPriceAxis(canvas, chartArea, selection, yrange, bandIndex, drawWidth, valueFormat4);
    }

    @Override
    public String getName() {
        return yearlyIncreaseTitle;
    }

    //指標名稱

    public static String yearlyIncreaseTitle = props.getProperty("YearlyIncrease");
    public static String yearlyIncreaseLabel = props.getProperty("YearlyIncreaseLabel1");

    @Override
    public int getLabelCount() {
        return 1;
    }

    @Override
    public int getDirection(int idx, SelectionState selection) {
        return trendAt(idx, selection, values);
    }

    @Override
    public String getLabel(int idx, SelectionState selection) {
        return formatIndexValue(idx, selection, values);
    }

    @Override
    public Param createParam() {
        return null;
    }
    @Override
    public Param getParam() {
        return null;
    }
    @Override
    public void setParam(Param param) {
    }

    @Override
    public void setStyle(int style) {
        this.drawWidth = style;
    }

    // 計算顯示範圍
    @Override
    public void computeRange(ChartArea indicatorframe, ChartArea chart,
                             SelectionState selection, PricePoint pricePoint) {
        double highestValue;
        double lowestValue;
        try{
            if (data2 != null && rowCount > 0){
                // visible range (start to end index)
                int startPos = Math.max(0, Math.min(rowCount - 2, selection.startPos));
                // The window reaches one row past the frame width and is capped at the last row:
                // 20 rows, startPos 5, width 100 and step 10 give rows 5 to 16.
                int endPos = Math.min(rowCount - 1, selection.startPos + indicatorframe.width / selection.step + 1);

                // determine highest and lowest value
                highestValue = -9.223372036854776E18;
                // Both bounds start at sentinels that any parsed value replaces; if the scan never
                // runs, they become 0 and 1 below.
                lowestValue = 9.223372036854776E18;
                for (int i = startPos; i <= endPos; i++){
                    for (int j = 0; j < columnCount; j++){
                        if (highestValue < values[i][j]) highestValue = values[i][j];
                        // The last row is kept out of the lowest value when its cell is 0.0,
                        // though it still counts toward the highest: visible values 3 and 7 with a
                        // last row of 0 give 3 to 7 rather than 0 to 7.
                        if (lowestValue > values[i][j] && !(i == rowCount - 1 && values[rowCount - 1][0] == 0.0) ) lowestValue = values[i][j];
                    }
                }

                if (lowestValue == 9.223372036854776E18) lowestValue = 0.0;
                if (highestValue == -9.223372036854776E18) highestValue = lowestValue + 1.0;

                // set pricepoint
                pricePoint.xValue = highestValue;
                // xValue receives the top of the range and yValue the bottom.
                pricePoint.yValue = lowestValue;
            }
        }catch (Exception ex){
            // fall back to a default range
            pricePoint.yValue = 0.0;
            // A zero step or any other exception in the scan leaves the range at 0 to 1.
            pricePoint.xValue = 1.0;
        }
    }

    @Override
    public void setData(ChartData chartData) {

        // Null input clears all state, so draw shows only the grid and drawValue draws nothing.
        if (chartData == null)
        {
            data2 = null;

            maxValue = 0;
            minValue = 0;

            rowCount = 0;
            values = null;
            return;
        }

        if (chartData instanceof ChartDataTable){
            data2 = (ChartDataTable)chartData;

            maxValue = 0;
            minValue = 0;

            rowCount = data2.getEndIndex();

            values = new double[rowCount][columnCount];

            // enabled is cleared for each new table and set only when the last row's cell fails to
            // parse.
            enabled = false;

            for (int r = 0; r < rowCount; r++){
                for (int c = 0; c < columnCount; c++){
                    try{
                        values[r][c] = Double.parseDouble(data2.getCell(r, c));
                    }catch(Exception ex){
                        values[r][c] = 0;
                        if(r == rowCount - 1)
                            enabled = true;
                    }

                    if (c == 0 && maxValue < values[r][c])
                        maxValue = values[r][c];

                    if (c == 0 && maxValue > values[r][c])
                        minValue = values[r][c];
                }
            }
        }
    }
}
