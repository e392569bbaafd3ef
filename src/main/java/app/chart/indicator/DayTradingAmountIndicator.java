/*
 * Draws a single-column indicator as centered bars on a scale that runs from 0 up to the largest
 * value in the visible window, with a grid and a selection cursor. loadData or setData parse each
 * table cell into a one-column matrix, and unparsable text becomes 0. computeRange sets the
 * pricePoint bounds that draw and drawValue then use, so it must run before them on each frame.
 */
package app.chart.indicator;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.drateto.finance.chart.ChartArea;
import com.drateto.finance.chart.ChartData;
import com.drateto.finance.chart.ChartRenderer;
import com.drateto.finance.chart.PricePoint;
import com.drateto.finance.chart.SelectionState;

import app.chart.data.ChartDataTable;
import indicator.BaseChart;
import indicator.Param;

import java.lang.reflect.Array;
import java.text.DecimalFormat;

public class DayTradingAmountIndicator extends BaseChart {
    /**
     * Holds one row per table row with a single column, the only series drawn and ranged.
     */
    private double[][] values;
    private int columnCount = 1;
    private ChartDataTable table = null;
    /**
     * Holds the row count from getEndIndex. A value of 0 makes draw and computeRange skip their
     * work.
     */
    private int count = 0;
    /**
     * Holds the largest parsed value, floored at 0 by its starting value.
     */
    private double maxValue = 0.0D;
    private Paint cursorPaint = new Paint();
    /**
     * Sets the layout style for drawGrid and drawPriceAxis, replaced by setStyle.
     */
    private int position = 4;
    public static String dayTradingAmountName = props.getProperty("DayTradingAmount");
    public static String dayTradingAmountLabel1 = props.getProperty("DayTradingAmountLabel1");

    public DayTradingAmountIndicator() {
        valueFormat = (new DecimalFormat("0.###"));
        // The single label is "label:%s" followed by pageName.
        labels = (new String[] {
                dayTradingAmountLabel1+":%s"+pageName
        });
    }

    @Override
    public void draw(Canvas canvas, ChartArea area, SelectionState selection, PricePoint pricePoint) {
        // The grid is drawn even when there is no data to show.
        ChartRenderer.drawGrid(canvas, area, this.position);

        if ((this.table == null) || (this.count <= 0) || (this.values == null))
            return;

        this.cursorPaint.reset();

        // Draws the bars directly on the shared pricePoint scale, with no second scale.
        ChartRenderer.drawCenteredBars(canvas, area.width, area.height, selection, pricePoint, this.values, 0);

        // vertical cursor line at the selected index
        int i = selection.startPos;
        int j = selection.step;
        int k = selection.index;
        if (k != -1) {
            // Centers the cursor in slot (index - startPos) using integer math. For example, step
            // 4, startPos 20 and index 25 give (40 + 3) / 2 = 21.
            float f = (j * 2 * (k - i) + j - 1) / 2;
            this.cursorPaint.setColor(-18944);
            this.cursorPaint.setStrokeWidth(ChartRenderer.highlightStrokeWidth);
            canvas.drawLine(f, 0.0F, f, area.height, this.cursorPaint);
        }
    }

    @Override
    public void loadData(ChartData chartData, int index) {
        // Input of any other ChartData type leaves the current state unchanged.
        if ((chartData instanceof ChartDataTable)) {
            this.table = ((ChartDataTable) chartData);
            this.maxValue = 0.0D;
            this.count = this.table.getEndIndex();
            // A new matrix is built on each load, sized by the new row count.
            this.values = ((double[][]) Array.newInstance(Double.TYPE, new int[]{this.count, this.columnCount}));
            for (int i = 0; i < this.count; i++)
                for (int j = 0; j < this.columnCount; j++) {
                    // An unparsable cell is stored as 0, as in updateData.
                    try {
                        this.values[i][j] = Double.parseDouble(this.table.getCell(i, j));
                    } catch (Exception e) {
                        this.values[i][j] = 0.0D;
                    }
                    if ((j == 0) && (this.maxValue < this.values[i][j]))
                        this.maxValue = this.values[i][j];
                }
        }
    }

    @Override
    public void setData(ChartData chartData) {
        // Null input clears the table, count and values, so drawing stops until new data arrives.
        if (chartData == null) {
            this.table = null;
            this.maxValue = 0.0D;
            this.count = 0;
            this.values = null;
        } else if ((chartData instanceof ChartDataTable)) {
            // Parses exactly as loadData does, cell by cell, with 0 for any failure.
            this.table = ((ChartDataTable) chartData);
            this.maxValue = 0.0D;
            this.count = this.table.getEndIndex();
            this.values = ((double[][]) Array.newInstance(Double.TYPE, new int[]{this.count, this.columnCount}));
            for (int i = 0; i < this.count; i++)
                for (int j = 0; j < this.columnCount; j++) {
                    try {
                        this.values[i][j] = Double.parseDouble(this.table.getCell(i, j));
                    } catch (Exception e) {
                        this.values[i][j] = 0.0D;
                    }
                    if ((j == 0) && (this.maxValue < this.values[i][j]))
                        this.maxValue = this.values[i][j];
                }
        }
    }

    @Override
    public void computeRange(ChartArea area, ChartArea otherArea, SelectionState selection, PricePoint pricePoint) {
        try {
            if ((this.table != null) && (this.count > 0)) {
                // The start is clamped to the last row, count-1.
                int i = this.count - 1;
                // j is startPos clamped into 0 to count-1. k reaches one window of width/step
                // slots plus one, capped at the last row.
                int j = Math.min(i, Math.max(0, selection.startPos));
                int k = Math.min(this.count - 1, selection.startPos + area.width / selection.step + 1);
                // xValue starts at row j and rises to the window maximum. For example, visible
                // values 3, 8 and 5 give xValue 8.
                pricePoint.xValue = this.values[j][0];
                for (int m = j + 1; m <= k; m++)
                    if (pricePoint.xValue < this.values[m][0])
                        pricePoint.xValue = this.values[m][0];
                // The lower bound is fixed at 0 whatever the data, so the bars are measured from
                // zero.
                pricePoint.yValue = 0.0D;
            }
        } catch (Exception e) {
            // Any exception, such as a step of 0, gives a scale of 0 to 1.
            pricePoint.yValue = 0.0D;
            pricePoint.xValue = 1.0D;
        }
    }

    @Override
    public void drawValue(Canvas canvas, ChartArea area, SelectionState selection, PricePoint pricePoint) {
        if (this.table != null)
            ChartRenderer.drawPriceAxis(canvas, area, selection, pricePoint, this.bandIndex, this.position, this.valueFormat);
    }

    @Override
    public String getName() {
        return dayTradingAmountName;
    }

    @Override
    public Param createParam() {
        // The indicator has no parameters: createParam and getParam return null and setParam does
        // nothing.
        return null;
    }

    @Override
    public void setParam(Param param) {
    }

    @Override
    public int getLabelCount() {
        return this.columnCount;
    }

    @Override
    public int getDirection(int index, SelectionState selection) {
        // Passes the whole values matrix to the inherited trendAt helper.
        return trendAt(index, selection, this.values);
    }

    @Override
    public String getLabel(int index, SelectionState selection) {
        // Passes the whole values matrix to the inherited formatIndexValue helper.
        return formatIndexValue(index, selection, this.values);
    }

    @Override
    public Param getParam() {
        return null;
    }

    @Override
    public void setStyle(int style) {
        this.position = style;
    }
}
