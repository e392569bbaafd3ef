/*
 * Plots one column of a table as a line series in an indicator band, along with a grid, a vertical
 * line at the selected row and a price axis given a two-decimal format. setData or loadData parse
 * the first column of each row into values and reset the inherited enabled flag, which draw hands
 * to the series renderer. computeRange pins the bottom of the vertical range at zero and takes the
 * top from the highest visible value. No parameters are offered: the Param methods return null or
 * ignore their input.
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
 * 指數紅盤率
 *
 * col0:紅盤率
 *
 */

public class BullishRateIndicator extends BaseChart {

    public BullishRateIndicator()
    {
        labels = new String[] { bullishRateLabel + ":%s" };

    }

    //區間最大值
    private double maxValue = 0;
    // 資料
    private ChartDataTable data5;
    // 資料暫存
    private double values[][];
    // 資料筆數
    private int rowCount;
    // 繪圖
    private Paint paint9 = new Paint();
    /**
     * One column is read from the table, so each row of values holds a single number.
     */
    private int columnCount = 1;
    //顯示型態
    private int drawWidth = 4;
    //顯示設定
    private DecimalFormat valueFormat6 = new DecimalFormat("0.00");

    @Override
    public void draw(Canvas canvas, ChartArea chartArea, SelectionState selection, PricePoint yrange) {
        ChartRenderer.drawGrid(canvas, chartArea, drawWidth);

        // Drawing stops after the grid when no table is set or it has no rows.
        if (data5 == null) return;
        if (rowCount <= 0) return;
        if (values == null) return;

        paint9.reset();
        ChartRenderer.drawMatrixLineSeriesEx(canvas, ChartRenderer.paletteColor(0), chartArea.width, chartArea.height, selection, yrange, values, 0, enabled);


        int pos = selection.startPos;
        int factor = selection.step;
        int idx = selection.index;
        if (idx != -1){
            // The line's x is computed in int arithmetic before becoming a float: step 4 and a row
            // 5 slots past startPos give (40 + 3) / 2 = 21.
            float x = (factor * 2 * (idx - pos) + factor - 1) / 2;
            paint9.setColor(-18944);
            paint9.setStrokeWidth(ChartRenderer.strokeWidth);
            canvas.drawLine(x, 0, x, chartArea.height, paint9);
        }
    }

    @Override
    public void loadData(ChartData chartData, int period) {
        if (chartData instanceof ChartDataTable){
            data5 = (ChartDataTable)chartData;

            maxValue = 0;

            rowCount = data5.getEndIndex();
            values = new double[rowCount][columnCount];
            // enabled starts false on each load and turns true only if the last row's cell fails
            // to parse.
            enabled = false;
            for (int r = 0; r < rowCount; r++){
                for (int c = 0; c < columnCount; c++){
                    // A cell that does not parse is stored as 0, as in updateData.
                    try{
                        values[r][c] = Double.parseDouble(data5.getCell(r, c));
                    }catch(Exception ex){
                        values[r][c] = 0;
                        if(r == rowCount - 1)
                            enabled = true;
                    }

                    if (c == 0 && maxValue < values[r][c])
                        maxValue = values[r][c];

                }
            }
        }
    }

    @Override
    public void drawValue(Canvas canvas, ChartArea chartArea, SelectionState selection, PricePoint yrange) {
        // The axis appears only once a table is set, and it is passed the two-decimal format.
        if (data5 != null)
        ChartRenderer.drawPriceAxis(canvas, chartArea, selection, yrange, bandIndex, drawWidth, valueFormat6);
    }

    @Override
    public String getName() {
        return bullishRateTitle;
    }

    //指標名稱

    public static String bullishRateTitle = props.getProperty("BullishRate");
    public static String bullishRateLabel = props.getProperty("BullishRateLabel1");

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
            if (data5 != null && rowCount > 0){
                // visible range (start to end index)
                int startPos = Math.max(0, Math.min(rowCount - 2, selection.startPos));
                // The window is capped at the last row and starts no later than the second-to-last
                // row: 30 rows with startPos 40 give startPos 28 and endPos 29.
                int endPos = Math.min(rowCount - 1, selection.startPos + indicatorframe.width / selection.step + 1);

                // determine highest value, lowest is fixed at 0
                highestValue = -9.223372036854776E18;

                // highestValue starts at a sentinel that any parsed value exceeds; an empty scan
                // leaves it in place, and it then becomes 1 below.
                for (int i = startPos; i <= endPos; i++){
                    for (int j = 0; j < columnCount; j++){
                        if (highestValue < values[i][j]) highestValue = values[i][j];
                    }
                }

                // The bottom stays at 0 even when visible values are negative, so a window holding
                // -2 and 6 gives a range of 0 to 6, with -2 lying below it.
                lowestValue = 0.0;
                if (highestValue == -9.223372036854776E18) highestValue = lowestValue + 1.0;

                // set pricepoint
                pricePoint.xValue = highestValue;
                // xValue carries the top of the range and yValue the bottom.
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

        // Null input clears the table, row count and values, so draw shows only the grid and
        // drawValue draws nothing.
        if (chartData == null)
        {
            data5 = null;

            maxValue = 0;

            rowCount = 0;
            values = null;
            return;
        }

        if (chartData instanceof ChartDataTable){
            data5 = (ChartDataTable)chartData;

            maxValue = 0;

            rowCount = data5.getEndIndex();

            values = new double[rowCount][columnCount];

            enabled = false;

            for (int r = 0; r < rowCount; r++){
                for (int c = 0; c < columnCount; c++){
                    try{
                        values[r][c] = Double.parseDouble(data5.getCell(r, c));
                    }catch(Exception ex){
                        values[r][c] = 0;
                        if(r == rowCount - 1)
                            enabled = true;
                    }

                    if (c == 0 && maxValue < values[r][c])
                        maxValue = values[r][c];

                }
            }
        }
    }
}
