/*
 * Plots two columns of a table as two line series in one indicator band, along with a grid, a
 * vertical line at the selected row and a price axis. setData or loadData parse both columns of
 * every row into values and set the inherited enabled flag, which draw passes to both series
 * calls. computeRange then scans the visible rows of both columns to find the vertical range.
 * Labels come in two sets: labels with pageName appended, and altLabels with the HUNDMILLION
 * property appended. There are no parameters: the Param methods return null or ignore their input.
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
 * 指數內外盤
 *
 * col0:外盤
 * col1:內盤
 *
 */

public class BullishIOIndicator extends BaseChart {

    public BullishIOIndicator()
    {
        // Values show up to three decimals with trailing zeros dropped, so 12.5 prints as 12.5 and
        // 3.14159 as 3.142.
        valueFormat = new DecimalFormat("0.###");
        labels = new String[] { bullishIOLabel1 + ":%s" + pageName, bullishIOLabel2 + ":%s" + pageName };
        altLabels =   new String[] { bullishIOLabel1 + ":%s" + props.getProperty("HUNDMILLION"),
        		bullishIOLabel2 + ":%s" + props.getProperty("HUNDMILLION") };
    }

    //區間最大值
    private double maxValue = 0;

    // 資料
    private ChartDataTable data4;
    // 資料暫存
    private double values[][];
    // 資料筆數
    private int rowCount;
    // 繪圖
    private Paint paint8 = new Paint();
    /**
     * Column 0 and column 1 of the table are read, one per line series.
     */
    private int columnCount = 2;
    //線寬
    private int drawWidth = 4;

    @Override
    public void draw(Canvas canvas, ChartArea chartArea, SelectionState selection, PricePoint yrange) {
        ChartRenderer.drawGrid(canvas, chartArea, drawWidth);

        if (data4 == null) return;
        if (rowCount <= 0) return;
        if (values == null) return;

        paint8.reset();
        // Series 0 takes palette color 0 and series 1 takes palette color 1, each reading its own
        // column of values.
        ChartRenderer.drawMatrixLineSeriesEx(canvas, ChartRenderer.paletteColor(0), chartArea.width, chartArea.height, selection, yrange, values, 0, enabled);
        ChartRenderer.drawMatrixLineSeriesEx(canvas, ChartRenderer.paletteColor(1), chartArea.width, chartArea.height, selection, yrange, values, 1, enabled);

        int pos = selection.startPos;
        int factor = selection.step;
        int idx = selection.index;
        if (idx != -1){
            // Integer arithmetic puts the line at the middle of the selected slot: step 8 and a
            // row 2 slots past startPos give (32 + 7) / 2 = 19.
            float x = (factor * 2 * (idx - pos) + factor - 1) / 2;
            paint8.setColor(-18944);
            paint8.setStrokeWidth(ChartRenderer.strokeWidth);
            canvas.drawLine(x, 0, x, chartArea.height, paint8);
        }
    }

    @Override
    public void loadData(ChartData chartData, int period) {
        if (chartData instanceof ChartDataTable){
            data4 = (ChartDataTable)chartData;

            maxValue = 0;

            rowCount = data4.getEndIndex();
            values = new double[rowCount][columnCount];
            // enabled is cleared on each load and set only when a cell of the last row fails to
            // parse; earlier rows never set it.
            enabled = false;
            for (int r = 0; r < rowCount; r++){
                for (int c = 0; c < columnCount; c++){
                    // Both columns go into maxValue; a cell that does not parse is stored as 0,
                    // as in setData.
                    try{
                        values[r][c] = Double.parseDouble(data4.getCell(r, c));
                    }catch(Exception ex){
                        values[r][c] = 0;
                        if(r == rowCount - 1)
                            enabled = true;
                    }

                    if (maxValue < values[r][c])
                        maxValue = values[r][c];

                }
            }
        }
    }

    @Override
    public void drawValue(Canvas canvas, ChartArea chartArea, SelectionState selection, PricePoint yrange) {
        // The axis is drawn only once a table has been set, using the three-decimal format from
        // the constructor.
        if (data4 != null)
        ChartRenderer.drawPriceAxis(canvas, chartArea, selection, yrange, bandIndex, drawWidth, valueFormat);
    }

    @Override
    public String getName() {
        return bullishIOTitle;
    }

    //指標名稱

    public static String bullishIOTitle = props.getProperty("BullishIO");
    public static String bullishIOLabel1 = props.getProperty("BullishIOLabel1");
    public static String bullishIOLabel2 = props.getProperty("BullishIOLabel2");

    @Override
    public int getLabelCount() {
        return 2;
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
            if (data4 != null && rowCount > 0){
                // visible range (start to end index)
                int startPos = Math.max(0, Math.min(rowCount - 2, selection.startPos));
                // The window ends one row past what fits in the frame width and is capped at the
                // last row; with 50 rows, startPos 10, width 200 and step 5, it covers rows 10 to
                // 51, capped to 49.
                int endPos = Math.min(rowCount - 1, selection.startPos + indicatorframe.width / selection.step + 1);

                // determine highest and lowest value
                highestValue = -9.223372036854776E18;
                // Both bounds start at sentinels that any real value replaces; if the loop never
                // runs, the checks below turn them into a 0 to 1 range.
                lowestValue = 9.223372036854776E18;
                for (int i = startPos; i <= endPos; i++){
                    for (int j = 0; j < 2; j++){
                        if (highestValue < values[i][j]) highestValue = values[i][j];
                        // The last row is left out of the lowest value only when both of its
                        // columns are 0.0, though it still counts toward the highest: rows at 5
                        // and 9 with a last row of 0 and 0 give a range of 5 to 9 instead of 0 to
                        // 9.
                        if (lowestValue > values[i][j] && !(i == rowCount - 1 && values[rowCount - 1][0] == 0.0 && values[rowCount - 1][1] == 0.0)) lowestValue = values[i][j];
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
            // Any exception in the scan, such as one from a zero step, leaves the fixed range 0 to
            // 1.
            pricePoint.xValue = 1.0;
        }
    }

    @Override
    public void setData(ChartData chartData) {

        // A null input clears the table, row count and values, so draw and drawValue skip their
        // data steps.
        if (chartData == null)
        {
            data4 = null;

            maxValue = 0;

            rowCount = 0;
            values = null;
            return;
        }

        if (chartData instanceof ChartDataTable){
            data4 = (ChartDataTable)chartData;

            maxValue = 0;

            rowCount = data4.getEndIndex();

            values = new double[rowCount][columnCount];

            enabled = false;

            for (int r = 0; r < rowCount; r++){
                for (int c = 0; c < columnCount; c++){
                    try{
                        values[r][c] = Double.parseDouble(data4.getCell(r, c));
                    }catch(Exception ex){
                        values[r][c] = 0;
                        if(r == rowCount - 1)
                            enabled = true;
                    }
					try{
                    if (maxValue < values[r][c])
                        maxValue = values[r][c];
					}catch(Exception ex){
						ex.printStackTrace();
                    }
                }
            }
        }
    }
}
