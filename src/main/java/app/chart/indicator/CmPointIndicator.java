/*
 * Draws a three-column indicator whose column 0 appears as centered bars, drawn only where a cell
 * parsed, on a scale kept symmetric around zero. Parsing fills a values matrix together with a
 * valid matrix of the same shape, which records which cells parsed. computeRange scans the valid
 * column-0 cells in the visible window and widens the scale to plus and minus the larger
 * magnitude. draw, getLabel and getDirection all consult valid, so the two matrices must always
 * come from the same table.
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

public class CmPointIndicator extends BaseChart {
    private double[][] values;
    /**
     * Marks each cell true only when its text parsed. A false cell keeps the value 0 in values.
     */
    private boolean[][] valid;
    /**
     * Sets the number of parsed columns and the label count. All three columns are parsed, but
     * only column 0 is drawn or ranged.
     */
    private int columnCount = 3;
    private ChartDataTable table = null;
    private int count = 0;
    private double maxValue = 0.0D;
    private Paint cursorPaint = new Paint();
    private int position = 4;
    /**
     * The name and the three column labels are read once from props.
     */
    public static String cmPointName = props.getProperty("CMPoint");
    public static String cmPointLabel1 = props.getProperty("CMPointLabel1");
    public static String cmPointLabel2 = props.getProperty("CMPointLabel2");
    public static String cmPointLabel3 = props.getProperty("CMPointLabel3");

    public CmPointIndicator() {
        // Uses a format with no decimal places for the axis values.
        valueFormat = (new DecimalFormat("0"));
        labels = (new String[] {
                cmPointLabel1+":%s"+pageName,
                cmPointLabel2+":%s"+pageName,
                cmPointLabel3+":%s"+pageName
        });
    }

    @Override
    public void draw(Canvas canvas, ChartArea area, SelectionState selection, PricePoint pricePoint) {
        ChartRenderer.drawGrid(canvas, area, this.position);
        // Skips drawing until both matrices exist. A null clear through setData leaves valid set
        // but nulls values, and this check still stops the draw.
        if ((this.table == null) || (this.count <= 0) || (this.values == null) || (this.valid == null))
            return;
        this.cursorPaint.reset();
        // Passes valid so the renderer can filter the bars by it. Column 0 is drawn against
        // pricePoint.
        ChartRenderer.drawFilteredCenteredBars(canvas, area.width, area.height, selection, pricePoint, this.values, this.valid, 0);

        // vertical cursor line at the selected index
        int i = selection.startPos;
        int j = selection.step;
        int k = selection.index;
        if (k != -1) {
        // Finds the center of the selected slot in integer arithmetic. For example, step 8,
        // startPos 0 and index 3 give (48 + 7) / 2 = 27.
        float f = (j * 2 * (k - i) + j - 1) / 2;
        this.cursorPaint.setColor(-18944);
        this.cursorPaint.setStrokeWidth(ChartRenderer.highlightStrokeWidth);
        canvas.drawLine(f, 0.0F, f, area.height, this.cursorPaint);
        }

    }

    @Override
    public void loadData(ChartData chartData, int index) {
        if ((chartData instanceof ChartDataTable)) {
            this.table = ((ChartDataTable) chartData);
            this.maxValue = 0.0D;
            this.count = this.table.getEndIndex();
            // Both matrices are allocated fresh at the same size, so valid starts all false and
            // values all 0.
            this.values = ((double[][]) Array.newInstance(Double.TYPE, new int[]{this.count, this.columnCount}));
            this.valid = ((boolean[][]) Array.newInstance(Boolean.TYPE, new int[]{this.count, this.columnCount}));
            for (int i = 0; i < this.count; i++)
                for (int j = 0; j < this.columnCount; j++)
                    try {
                        this.values[i][j] = Double.parseDouble(this.table.getCell(i, j));
                        this.valid[i][j] = true;
                        // Here maxValue tracks the maximum over all three columns. setData tracks
                        // column 0 only.
                        if (this.maxValue < this.values[i][j])
                            this.maxValue = this.values[i][j];
                    } catch (Exception e) {
                        // A failed cell keeps its default value of 0, and the stack trace is
                        // printed for each one.
                        e.printStackTrace();
                        this.valid[i][j] = false;
                    }
        }
    }

    @Override
    public void setData(ChartData chartData) {
        if (chartData == null) {
            this.table = null;
            this.maxValue = 0.0D;
            this.count = 0;
            // valid is left in place, so later readers must check values first.
            this.values = null;
        } else if ((chartData instanceof ChartDataTable)) {
            // Parses into local arrays and assigns all the fields together at the end. A reader
            // therefore never sees a new table paired with old matrices.
            ChartDataTable dataTable = (ChartDataTable) chartData;
            int i = dataTable.getEndIndex();
            double[][] parsed = (double[][]) Array.newInstance(Double.TYPE, new int[]{i, this.columnCount});
            boolean[][] parsedValid = (boolean[][]) Array.newInstance(Boolean.TYPE, new int[]{i, this.columnCount});
            double d = 0.0D;
            for (int j = 0; j < i; j++)
                for (int k = 0; k < this.columnCount; k++) {
                    try {
                        parsed[j][k] = Double.parseDouble(dataTable.getCell(j, k));
                        parsedValid[j][k] = true;
                    } catch (Exception e) {
                        // A failed cell is stored explicitly as 0 and marked invalid, without
                        // printing anything.
                        parsed[j][k] = 0.0D;
                        parsedValid[j][k] = false;
                    }
                    // maxValue here covers column 0 only, floored at 0.
                    if ((k == 0) && (d < parsed[j][k]))
                        d = parsed[j][k];
                }
            this.table = dataTable;
            this.maxValue = d;
            this.count = i;
            this.values = parsed;
            this.valid = parsedValid;
        }
    }

    @Override
    public void computeRange(ChartArea area, ChartArea otherArea, SelectionState selection, PricePoint pricePoint) {
        try {
            if ((this.table != null) && (this.count > 0)) {
                int i = this.count - 1;
                // j is startPos clamped into 0 to count-1. k is one window of width/step slots
                // plus one, capped at the last row.
                int j = Math.min(i, Math.max(0, selection.startPos));
                int k = Math.min(this.count - 1, selection.startPos + area.width / selection.step + 1);
                // Both bounds start at 0, so the range always includes zero, even when every
                // visible value has the same sign.
                pricePoint.yValue = (pricePoint.xValue = 0.0D);
                int m = j;
                while (m <= k) {
                    // Invalid cells are skipped, so a failed parse never pulls the maximum or
                    // minimum toward 0.
                    if ((this.valid[m][0] && (pricePoint.xValue < this.values[m][0])))
                            pricePoint.xValue = this.values[m][0];
                    if ((this.valid[m][0]) && (pricePoint.yValue > this.values[m][0]) )
                            pricePoint.yValue = this.values[m][0];
                    m++;
                }
                // make the range symmetric around zero
                if ((pricePoint.xValue == 0.0D) && (pricePoint.yValue == 0.0D)) {
                    pricePoint.xValue = 100.0D;
                    pricePoint.yValue = -100.0D;
                } else {
                    // The scale becomes plus and minus the larger magnitude. For example, a
                    // maximum of 40 and a minimum of -75 give 75 and -75. When the magnitudes are
                    // equal, the second branch runs and gives the same result.
                    if (Math.abs(pricePoint.xValue) > Math.abs(pricePoint.yValue)) {
                        pricePoint.xValue = Math.abs(pricePoint.xValue);
                        pricePoint.yValue = (-Math.abs(pricePoint.xValue));
                        return;
                    }
                    pricePoint.xValue = Math.abs(pricePoint.yValue);
                    pricePoint.yValue = (-Math.abs(pricePoint.yValue));
                }
            }
        } catch (Exception e) {
            // Any exception, such as a step of 0 or a short valid row, gives the default scale of
            // plus and minus 100.
            pricePoint.yValue = -100.0D;
            pricePoint.xValue = 100.0D;
        }
    }

    @Override
    public void drawValue(Canvas canvas, ChartArea area, SelectionState selection, PricePoint pricePoint) {
        if (this.table != null)
            ChartRenderer.drawPriceAxis(canvas, area, selection, pricePoint, this.bandIndex, this.position, this.valueFormat);
    }

    @Override
    public String getName() {
        return cmPointName;
    }

    @Override
    public Param createParam() {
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
        // When the inherited isFlagged check fails for this index, the direction is 0 and trendAt
        // is not consulted.
        if (!isFlagged(index, selection, this.values, this.valid))
            return 0;
        return trendAt(index, selection, this.values);
    }

    @Override
    public String getLabel(int index, SelectionState selection) {
        // When the isFlagged check fails, the label comes from formatEmpty for this index instead
        // of from the values.
        if (!isFlagged(index, selection, this.values, this.valid))
            return formatEmpty(index);
        return formatIndexValue(index, selection, this.values);
    }

    @Override
    public Param getParam() {
        return null;
    }

    @Override
    public void setStyle(int style) {
        // Stores the style used by drawGrid and drawPriceAxis.
        this.position = style;
    }
}
