/*
 * Draws a single-series bar chart from the first column of a ChartDataTable, over a grid, with a
 * value axis and a vertical cursor line at the selected row. setData or loadData parses the first
 * cell of every row into valueMatrix. computeRange then fills p1 with a range that is symmetric
 * around zero for the visible rows, and draw and drawValue render with that range. Until one of
 * the loaders has run, draw shows only the grid and drawValue draws nothing.
 */
package app.chart.indicator;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.drateto.finance.chart.ChartArea;
import com.drateto.finance.chart.ChartData;
import com.drateto.finance.chart.ChartRenderer;
import com.drateto.finance.chart.PricePoint;
import com.drateto.finance.chart.SelectionState;

import app.chart.data.ChartDataTable;

import indicator.BaseChart;
import indicator.Param;

import java.text.DecimalFormat;

/**
 * 空方成交比重
 */
public class BearishDealIndicator extends BaseChart {
	public static String bearishDealTitle = props.getProperty("BearishDeal");
	public static String bearishDealLabel = props.getProperty("BearishDealLabel1");
	private ChartDataTable chartData = null;
	private double maxValue = 0;
	/**
	 * Rows by columns, with one column here; filled by setData or loadData and read by draw,
	 * computeRange, getDirection and getLabel.
	 */
	private double[][] valueMatrix;
	private Paint linePaint = new Paint();
	private int rowCount;
	private int columnCount = 1;
	private int lineWidth3 = 4;
	private DecimalFormat valueFormat3 = new DecimalFormat();

	public BearishDealIndicator() {

		valueFormat3.setMaximumFractionDigits(2);
		// One label, matching the single column that getLabelCount reports.
		labels = new String[]{
				bearishDealLabel + ":%s"
		};
	}

	@Override
	public void draw(Canvas canvas, ChartArea r, SelectionState selection, PricePoint p1) {
		// The grid is drawn before the data check, so an empty chart still shows it.
		ChartRenderer.drawGrid(canvas, r, lineWidth3);
		
		if (chartData == null || rowCount <= 0 || valueMatrix == null) {
			return;
		}
		
		linePaint.reset();
		
		//draw bar 
		ChartRenderer.drawCenteredBars(canvas, r.width, r.height, selection, p1, valueMatrix, 0);

		// 加上指示線
		int firstIndex = selection.startPos;
		int barSpacing = selection.step;
		int idx = selection.index;
		if (idx != -1) {
			// Integer arithmetic puts x at the centre of the selected row's slot, counted from the
			// first visible row. Example: step 5 and a selected row 3 rows after startPos give (5
			// + 10*3 - 1) / 2 = 17.
			float x = (barSpacing + (barSpacing * 2) * (idx - firstIndex) - 1) / 2;
			linePaint.setColor(Color.rgb(255, 182, 0));
			linePaint.setStrokeWidth(ChartRenderer.strokeWidth);
			canvas.drawLine(x, 0, x, r.height, linePaint);
		}
	}

	@Override
	public void loadData(ChartData data, int instNumber) {
		// A value that cannot be parsed is stored as 0, as in setData.
		if (data instanceof ChartDataTable) {
			chartData = (ChartDataTable) data;
			maxValue = 0;
			rowCount = chartData.getEndIndex();
			valueMatrix = new double[rowCount][columnCount];
			for (int i = 0; i < rowCount; i++) {
				for (int i2 = 0; i2 < columnCount; i2++) {
					try {
						valueMatrix[i][i2] = Double.parseDouble(chartData.getCell(i, i2));
					}
					catch (Exception e) {
						valueMatrix[i][i2] = 0;
					}
					if (i2 == 0) {
						if (maxValue < valueMatrix[i][i2]) {
							maxValue = valueMatrix[i][i2];
						}
					}
				}
			}
		}
	}

	@Override
	public void setData(ChartData data) {
		// A null table clears all state, so later draw calls show only the grid and computeRange
		// leaves p1 untouched.
		if (data == null) {
			chartData = null;
			maxValue = 0;
			rowCount = 0;
			valueMatrix = null;
		}
		else if (data instanceof ChartDataTable) {
			chartData = (ChartDataTable) data;
			maxValue = 0;
			// A fresh matrix for each load, sized by the table's end index; an end index of 0
			// leaves rowCount at 0, so draw and computeRange skip their work.
			rowCount = chartData.getEndIndex();
			valueMatrix = new double[rowCount][columnCount];
			for (int i = 0; i < rowCount; i++) {
				for (int i2 = 0; i2 < columnCount; i2++) {
					try {
						valueMatrix[i][i2] = Double.parseDouble(chartData.getCell(i, i2));
					}
					catch (Exception e) {
						valueMatrix[i][i2] = 0;
					}
					if (i2 == 0) {
						if (maxValue < valueMatrix[i][i2]) {
							maxValue = valueMatrix[i][i2];
						}
					}
				}
			}
		}
	}

	@Override
	public void computeRange(ChartArea r, ChartArea r2, SelectionState selection, PricePoint p1) {
		try {
			if (chartData != null && rowCount > 0) {
				int startPosition = selection.startPos;
				int drawWidth = r.width;
				int barSpacing = selection.step;
				// Clamped to 0..rowCount-2 so the scan starts on a real row; with a single row,
				// min gives -1 and max lifts it back to 0.
				int firstPosition = Math.max(0, Math.min(rowCount - 2, startPosition));
				// Measured from the unclamped start. Example: startPos 10, width 300 and step 6
				// give 10 + 50 + 1 = 61, then cut to rowCount-1.
				int endPosition = Math.min(rowCount - 1, startPosition + drawWidth / barSpacing + 1);
				
				// symmetric range around zero, sized by the largest visible magnitude
				p1.xValue = Math.abs(valueMatrix[firstPosition][0]);
				startPosition = firstPosition;
				while (++startPosition <= endPosition) {
					if (p1.xValue < Math.abs(valueMatrix[startPosition][0])) {
						p1.xValue = Math.abs(valueMatrix[startPosition][0]);
					}
				}
				// Example: if the largest visible magnitude is 8, the range is -8..8, also
				// when every value is negative.
				p1.yValue = p1.xValue * -1;
			}
		}
		catch (Exception e) {
			// Any failure, such as step 0 dividing by zero or an index outside the matrix, falls
			// back to the range 0..1.
			p1.yValue = 0.0D;
			p1.xValue = 1.0D;
		}
	}

	@Override
	public void drawValue(Canvas canvas, ChartArea r, SelectionState selection, PricePoint p1) {
		if (chartData != null) {
			// Axis labels use valueFormat3, which allows at most two fraction digits, and the line
			// width set by setStyle.
			ChartRenderer.drawPriceAxis(canvas, r, selection, p1, bandIndex, lineWidth3, valueFormat3);
		}
	}

	@Override
	public String getName() {
		return bearishDealTitle;
	}

	@Override
	public int getLabelCount() {
		return columnCount;
	}

	@Override
	public int getDirection(int index, SelectionState selection) {
		// With no selection, the last row is compared with the one before it.
		int i = selection.index;
		if (i == -1) {
			i = rowCount - 1;
		}
		if (chartData != null && rowCount > 0) {
			if (i < rowCount) {
				double current = valueMatrix[i][index];
				if (i > 0) {
					// Returns 1 when the value rose against the previous row and -1 when it fell,
					// for the column given by index.
					if (current > valueMatrix[i - 1][index]) {
						return 1;
					}
					if (current < valueMatrix[i - 1][index]) {
						return -1;
					}
				}
			}
		}
		// Row 0, equal values, no data, or a selection at or past rowCount all give 0.
		return 0;
	}

	@Override
	public String getLabel(int index, SelectionState selection) {
		return formatIndexValue(index, selection, valueMatrix);
	}

	@Override
	public Param getParam() {
		// No user settings: getParam and createParam both return null, and setParam ignores its
		// argument.
		return null;
	}

	@Override
	public Param createParam() {
		return null;
	}

	@Override
	public void setParam(Param param) {
	}

	@Override
	public void setStyle(int lineWidth_) {
		// Width used for both the grid and the axis.
		lineWidth3 = lineWidth_;
	}
}
