/*
 * Draws a two-column indicator panel: a grid, column 1 as centered bars on its own scale, column 0
 * as a line on the shared price scale, and a vertical cursor at the selected index. loadData or
 * setData parse every table cell into the values matrix, and each unparsable cell becomes 0.
 * computeRange then scans the rows visible in the current window and sets two scales: pricePoint
 * for column 0 and the range field for column 1. draw and drawValue both read those scales, so
 * computeRange must run before them for each frame, and nothing is drawn until a table has been
 * loaded.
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

public class BullishRemainIndicator extends BaseChart {
    /**
     * Holds one row per table row with columnCount columns. Column 0 feeds the line series and the
     * pricePoint scale, and column 1 feeds the bars and the range scale.
     */
    private double[][] values;
    /**
     * Sets the width of the parsed matrix and is also the value returned by getLabelCount, so it
     * must match the number of labels.
     */
    private int columnCount = 2;
    private ChartDataTable table = null;
    /**
     * Holds the row count taken from getEndIndex, so rows 0 to count-1 are read. A count of 0
     * makes draw and computeRange do nothing.
     */
    private int count = 0;
    /**
     * Holds the largest column-0 value seen while parsing. It starts at 0, so an all-negative
     * column leaves it at 0.
     */
    private double maxValue = 0.0D;
    private Paint cursorPaint = new Paint();
    /**
     * Sets the layout style passed to drawGrid and drawPriceAxis. setStyle replaces it.
     */
    private int position = 4;
    /**
     * Holds the vertical scale for the column-1 bars, with xValue as the upper bound and yValue as
     * the lower bound. computeRange fills it and draw reads it.
     */
    private PricePoint range = new PricePoint();
    /**
     * The display name and both column labels are read once from props when the class loads.
     */
    public static String bullishRemainName = props.getProperty("BullishRemain");
    public static String bullishRemainLabel1 = props.getProperty("BullishRemainLabel1");
    public static String bullishRemainLabel2 = props.getProperty("BullishRemainLabel2");

    public BullishRemainIndicator() {
        valueFormat = (new DecimalFormat("0.###"));
        // Builds one label per column, in column order, as "label:%s" followed by pageName. The %s
        // is left to be filled with the formatted value.
        labels = (new String[] {
                bullishRemainLabel1+":%s"+pageName,
                bullishRemainLabel2+":%s"+pageName
        });
        // Builds the same labels with the HUNDMILLION property text in place of pageName.
        altLabels = (new String[] {
                bullishRemainLabel1+":%s"+props.getProperty("HUNDMILLION"),
                bullishRemainLabel2+":%s"+props.getProperty("HUNDMILLION")
        });
    }

    @Override
    public void draw(Canvas canvas, ChartArea area, SelectionState selection, PricePoint pricePoint) {
        // The grid is drawn before the data check, so an empty panel still shows its grid.
        ChartRenderer.drawGrid(canvas, area, this.position);
        if ((this.table == null) || (this.count <= 0) || (this.values == null))
            return;

        // Clears color and stroke settings from an earlier frame before this frame sets its own.
        this.cursorPaint.reset();

        // Draws the bars first, from column 1 and scaled by range, so the column-0 line drawn next
        // sits on top of them.
        ChartRenderer.drawCenteredBars(canvas, area.width, area.height, selection, this.range, this.values, 1);

        // Passes enabled, which parsing sets only when a cell in the last row failed to parse.
        ChartRenderer.drawMatrixLineSeriesEx(canvas, ChartRenderer.paletteColor(0), area.width, area.height, selection, pricePoint, this.values, 0, this.enabled);

        // vertical cursor line at the selected index
        int i = selection.startPos;
        int j = selection.step;
        int k = selection.index;
        if (k != -1) {
            // Finds the center of slot (index - startPos) in integer arithmetic, so the half pixel
            // is dropped. For example, step 6, startPos 10 and index 12 give (24 + 5) / 2 = 14.
            float f = (j * 2 * (k - i) + j - 1) / 2;
            // Uses a fixed color constant and the renderer's highlight stroke width for the
            // cursor.
            this.cursorPaint.setColor(-18944);
            this.cursorPaint.setStrokeWidth(ChartRenderer.highlightStrokeWidth);
            canvas.drawLine(f, 0.0F, f, area.height, this.cursorPaint);
        }
    }

    @Override
    public void loadData(ChartData chartData, int index) {
        // Input that is not a ChartDataTable leaves every field as it was.
        if ((chartData instanceof ChartDataTable)) {
            this.table = ((ChartDataTable) chartData);
            this.maxValue = 0.0D;
            this.count = this.table.getEndIndex();
            // Allocates a fresh count by columnCount matrix on each load, so values from an
            // earlier table never remain.
            this.values = ((double[][]) Array.newInstance(Double.TYPE, new int[]{this.count, this.columnCount}));
            this.enabled = false;
            for (int i = 0; i < this.count; i++)
                for (int j = 0; j < this.columnCount; j++) {
                    // A cell that does not parse is stored as 0, as in updateData.
                    try {
                        this.values[i][j] = Double.parseDouble(this.table.getCell(i, j));
                    } catch (Exception e) {
                        this.values[i][j] = 0.0D;
                        // enabled is cleared at the start of each load and set only by a failed
                        // cell in the final row. A failure in an earlier row just stores 0.
                        if (i == this.count - 1)
                            this.enabled = true;
                    }
                    // Only column 0 updates maxValue. Column 1 is parsed but not tracked.
                    if ((j == 0) && (this.maxValue < this.values[i][j]))
                        this.maxValue = this.values[i][j];
                }
        }
    }

    @Override
    public void setData(ChartData chartData) {
        // Null input clears the table, count and matrix, which turns draw and computeRange into
        // no-ops. It does not change enabled.
        if (chartData == null) {
            this.table = null;
            this.maxValue = 0.0D;
            this.count = 0;
            this.values = null;
        } else if ((chartData instanceof ChartDataTable)) {
            this.table = ((ChartDataTable) chartData);
            this.maxValue = 0.0D;
            this.count = this.table.getEndIndex();
            this.values = ((double[][]) Array.newInstance(Double.TYPE, new int[]{this.count, this.columnCount}));
            this.enabled = false;
            for (int i = 0; i < this.count; i++)
                for (int j = 0; j < this.columnCount; j++) {
                    try {
                        this.values[i][j] = Double.parseDouble(this.table.getCell(i, j));
                    } catch (Exception e) {
                        this.values[i][j] = 0.0D;
                        if (i == this.count - 1)
                            this.enabled = true;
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
                // j is startPos clamped into 0 to count-1. k covers one window of width/step slots
                // plus one more, capped at the last row. For example, count 100, startPos 90,
                // width 300 and step 10 give j = 90 and k = min(99, 121) = 99.
                int j = Math.min(i, Math.max(0, selection.startPos));
                int k = Math.min(this.count - 1, selection.startPos + area.width / selection.step + 1);
                // Seeds each scale with row j, so xValue holds the running maximum and yValue the
                // running minimum. pricePoint tracks column 0 and range tracks column 1.
                pricePoint.yValue = (pricePoint.xValue = this.values[j][0]);
                this.range.yValue = (this.range.xValue = this.values[j][1]);
                // Scanning starts from the row after the clamped j.
                for (int m = j + 1; m <= k; m++) {
                    // The maxima include every row in the window, including an all-zero final row.
                    if (pricePoint.xValue < this.values[m][0])
                        pricePoint.xValue = this.values[m][0];
                    // an all-zero last row does not lower the minimum
                    if ((pricePoint.yValue > this.values[m][0] )
                            && ((m != this.count - 1) || (this.values[m][0] != 0.0D) || (this.values[m][1] != 0.0D)))
                        pricePoint.yValue = this.values[m][0];
                    if (this.range.xValue < this.values[m][1])
                        this.range.xValue = this.values[m][1];
                    if ((this.range.yValue > this.values[m][1])
                            && ((m != this.count - 1) || (this.values[m][0] != 0.0D) || (this.values[m][1] != 0.0D)))
                        this.range.yValue = this.values[m][1];
                }
            }
        } catch (Exception e) {
            // If any step throws, for example a step of 0 in the division, both scales fall back
            // to 0 to 1.
            pricePoint.yValue = 0.0D;
            pricePoint.xValue = 1.0D;
            this.range.yValue = 0.0D;
            this.range.xValue = 1.0D;
        }
    }

    @Override
    public void drawValue(Canvas canvas, ChartArea area, SelectionState selection, PricePoint pricePoint) {
        // The axis is labelled from pricePoint, so it shows the column-0 scale and not the bar
        // scale.
        if (this.table != null)
            ChartRenderer.drawPriceAxis(canvas, area, selection, pricePoint, this.bandIndex, this.position, this.valueFormat);
    }

    @Override
    public String getName() {
        return bullishRemainName;
    }

    @Override
    public Param createParam() {
        // The indicator has no parameters: createParam and getParam return null and setParam
        // ignores its argument.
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
        // The new style takes effect on the next draw and drawValue, through the position field.
        this.position = style;
    }
}
