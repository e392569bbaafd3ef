/*
 * Draws a single-column series as bars through ChartRenderer.drawCenteredBars in an indicator
 * band, along with a grid, a vertical line at the selected row and a price axis. setData or
 * loadData parse each row's first cell into values, with rowCount taken from the table's end
 * index. draw, drawValue and computeRange read that shared state and skip their data steps until a
 * table is set. computeRange makes the vertical range symmetric around zero from the largest
 * magnitude visible, so bars on both sides of zero share one scale. The indicator has no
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
 * 指數交易總金額
 *
 * col0:交易總金額
 *
 */

public class BullishDealIndicator extends BaseChart {

    public BullishDealIndicator()
    {
        labels = new String[] { bullishDealLabel + ":%s" };

    }

    //區間最大值
    private double maxValue = 0;
    // 資料
    private ChartDataTable data3;
    // 資料暫存
    private double values[][];
    // 資料筆數
    private int rowCount;
    // 繪圖
    private Paint paint7 = new Paint();
    /**
     * Only column 0 is read from the table, so each row of values has one slot.
     */
    private int columnCount = 1;
    //顯示型態
    private int drawWidth = 4;
    //顯示設定
    private DecimalFormat valueFormat5 = new DecimalFormat("0.00");

    @Override
    public void draw(Canvas canvas, ChartArea chartArea, SelectionState selection, PricePoint yrange) {
        ChartRenderer.drawGrid(canvas, chartArea, drawWidth);

        // These checks stop drawing when no table is set or it has no rows; the grid is drawn
        // first so the band still shows when empty.
        if (data3 == null) return;
        if (rowCount <= 0) return;
        if (values == null) return;

        paint7.reset();
        ChartRenderer.drawCenteredBars(canvas, chartArea.width, chartArea.height, selection, yrange, values, 0);

        int pos = selection.startPos;
        int factor = selection.step;
        int idx = selection.index;
        if (idx != -1){
            // All terms are int, so the middle of the selected slot is found with integer division
            // before the float conversion: step 6 and a row 3 slots past startPos give (36 + 5) /
            // 2 = 20.
            float x = (factor * 2 * (idx - pos) + factor - 1) / 2;
            paint7.setColor(-18944);
            paint7.setStrokeWidth(ChartRenderer.strokeWidth);
            canvas.drawLine(x, 0, x, chartArea.height, paint7);
        }
    }

    @Override
    public void loadData(ChartData chartData, int period) {
        // Input that is not a ChartDataTable is ignored and the previous data stays in place.
        if (chartData instanceof ChartDataTable){
            data3 = (ChartDataTable)chartData;

            maxValue = 0;

            rowCount = data3.getEndIndex();
            values = new double[rowCount][columnCount];
            for (int r = 0; r < rowCount; r++){
                for (int c = 0; c < columnCount; c++){
                    // A cell that does not parse is stored as 0, as in updateData.
                    try{
                        values[r][c] = Double.parseDouble(data3.getCell(r, c));
                    }catch(Exception ex){
                        values[r][c] = 0;
                    }

                    if (c == 0 && maxValue < values[r][c])
                        maxValue = values[r][c];

                }
            }
        }
    }

    @Override
    public void drawValue(Canvas canvas, ChartArea chartArea, SelectionState selection, PricePoint yrange) {
        // The axis is skipped until a table has been set; it is handed a two-decimal format.
        if (data3 != null)
        ChartRenderer.drawPriceAxis(canvas, chartArea, selection, yrange, bandIndex, drawWidth, valueFormat5);
    }

    @Override
    public String getName() {
        return bullishDealTitle;
    }

    //指標名稱

    public static String bullishDealTitle = props.getProperty("BullishDeal");
    public static String bullishDealLabel = props.getProperty("BullishDealLabel1");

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
        try{
            if (data3 != null && rowCount > 0){
                // visible range (start to end index)
                int startPos = Math.max(0, Math.min(rowCount - 2, selection.startPos));
                // endPos reaches one row more than fits in the frame width and is capped at the
                // last row: 100 rows, startPos 120, width 300 and step 6 give startPos 98 and
                // endPos min(99, 171) = 99. A step of 0 throws ArithmeticException, which the
                // catch turns into the 0 to 1 range.
                int endPos = Math.min(rowCount - 1, selection.startPos + indicatorframe.width / selection.step + 1);

                // determine highest value
                highestValue = Math.abs(values[startPos][0]);
                // The scan starts at startPos + 1, so a startPos past the last rows gives an
                // empty loop.
                for (int i = startPos + 1; i <= endPos; i++){
                    if (highestValue < Math.abs(values[i][0])) highestValue = Math.abs(values[i][0]);
                }

                // set pricepoint, symmetric around zero
                pricePoint.xValue = highestValue;
                // The range runs from minus the highest magnitude to plus it: a highest magnitude
                // of 250 gives -250 to 250.
                pricePoint.yValue = -1*highestValue;
            }
        }catch (Exception ex){
            // fall back to a default range
            pricePoint.yValue = 0.0;
            pricePoint.xValue = 1.0;
        }
    }

    @Override
    public void setData(ChartData chartData) {

        // A null input clears all state so draw, drawValue and computeRange take their no-data
        // paths.
        if (chartData == null)
        {
            data3 = null;

            maxValue = 0;

            rowCount = 0;
            values = null;
            return;
        }

        if (chartData instanceof ChartDataTable){
            data3 = (ChartDataTable)chartData;

            maxValue = 0;

            // getEndIndex is used as the row count, so rows 0 to getEndIndex() - 1 are parsed.
            rowCount = data3.getEndIndex();

            values = new double[rowCount][columnCount];

            for (int r = 0; r < rowCount; r++){
                for (int c = 0; c < columnCount; c++){
                    try{
                        values[r][c] = Double.parseDouble(data3.getCell(r, c));
                    }catch(Exception ex){
                        values[r][c] = 0;
                    }

                    if (c == 0 && maxValue < values[r][c])
                        maxValue = values[r][c];

                }
            }
        }
    }
}
