/*
 * Draws two line series, one for each column of a ChartDataTable, over a grid, with a vertical
 * cursor line at the selected row. setData or loadData parses each row's two cells into
 * valueMatrix. computeRange sets p1 to the lowest and highest values of both columns over the
 * visible rows, and draw and drawValue render with that range. setData also drives the enabled
 * flag passed to both line series; loadData leaves that flag as it is. Until a table is loaded,
 * draw shows only the grid and drawValue draws nothing.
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
 * 空方餘量
 */
public class BearishIoIndicator extends BaseChart {
	public static String bearishIoTitle = props.getProperty("BearishIO");
	public static String bearishIoLabel1 = props
			.getProperty("BearishIOLabel1");
	public static String bearishIoLabel2 = props
			.getProperty("BearishIOLabel2");
	private ChartDataTable chartData = null;
	private double maxValue = 0;

	private double[][] valueMatrix;
	private Paint linePaint = new Paint();
	private int rowCount;
	private int columnCount = 2;
	private int lineWidth4 = 4;

	public BearishIoIndicator() {
		// Axis values drawn by drawValue show up to three fraction digits and no trailing zeros.
		valueFormat = new DecimalFormat("0.###");
		// Two labels, one per column, each ending in pageName; altLabels carry the same text with
		// the WANPAGE property in its place.
		labels = new String[] {
				// labels
				bearishIoLabel1 + ":%s" + pageName,
				bearishIoLabel2 + ":%s" + pageName 
		};
		
		altLabels = new String[] {
				// labels
				bearishIoLabel1 + ":%s" + props.getProperty("WANPAGE"),
				bearishIoLabel2 + ":%s" + props.getProperty("WANPAGE")
		};
	}

	@Override
	public void draw(Canvas canvas, ChartArea r, SelectionState selection, PricePoint p1) {
		ChartRenderer.drawGrid(canvas, r, lineWidth4);
		
		if (chartData == null || rowCount <= 0 || valueMatrix == null) {
			return;
		}
		
		linePaint.reset();
		
		// draw line
		ChartRenderer.drawMatrixLineSeriesEx(canvas, ChartRenderer.paletteColor(0), r.width, r.height, selection, p1, valueMatrix, 0, enabled);
		// Column 1 gets the second palette colour; both series share the range in p1 from
		// computeRange.
		ChartRenderer.drawMatrixLineSeriesEx(canvas, ChartRenderer.paletteColor(1), r.width, r.height, selection, p1, valueMatrix, 1, enabled);

		// 加上指示線
		int firstIndex = selection.startPos;
		int barSpacing = selection.step;
		int idx = selection.index;
		
		if (idx != -1) {
			// Integer arithmetic puts x at the centre of the selected row's slot. Example: step 4
			// and a selected row 2 after startPos give (4 + 16 - 1) / 2 = 9.
			float x = (barSpacing + (barSpacing * 2) * (idx - firstIndex) - 1) / 2;
			linePaint.setColor(Color.rgb(255, 182, 0));
			linePaint.setStrokeWidth(ChartRenderer.strokeWidth);
			canvas.drawLine(x, 0, x, r.height, linePaint);
		}
	}

	@Override
	public void loadData(ChartData data, int instNumber) {
		if (data instanceof ChartDataTable) {
			chartData = (ChartDataTable) data;
			maxValue = 0;
			rowCount = chartData.getEndIndex();
			valueMatrix = new double[rowCount][columnCount];
			for (int i = 0; i < rowCount; i++) {
				for (int i2 = 0; i2 < columnCount; i2++) {
					try {
						valueMatrix[i][i2] = Double.parseDouble(chartData.getCell(i, i2));
						// Only cells that parse take part in the maximum; a failed cell is stored
						// as 0 without being compared.
						if (maxValue < valueMatrix[i][i2]) {
							maxValue = valueMatrix[i][i2];
						}
					}
					catch (Exception e) {
						valueMatrix[i][i2] = 0;
					}
				}
			}
		}
	}

	@Override
	public void setData(ChartData data) {
		if (data == null) {
			chartData = null;
			maxValue = 0;
			rowCount = 0;
			valueMatrix = null;
		}
		else if (data instanceof ChartDataTable) {
			chartData = (ChartDataTable) data;
			maxValue = 0;
			rowCount = chartData.getEndIndex();
			valueMatrix = new double[rowCount][columnCount];
			// enabled stays false while rows are parsed and becomes true once the last row is
			// reached, so a table with no rows leaves it false.
			enabled=false;
			for (int i = 0; i < rowCount; i++) {
				for (int i2 = 0; i2 < columnCount; i2++) {
					try {
						valueMatrix[i][i2] = Double.parseDouble(chartData.getCell(i, i2));
						if (maxValue < valueMatrix[i][i2]) {
							maxValue = valueMatrix[i][i2];
						}
					}
					catch (Exception e) {
						valueMatrix[i][i2] = 0;
					}
					if(i==rowCount-1) {
						enabled=true;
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
				// Clamped to 0..rowCount-2; with a single row this still yields 0.
				startPosition = Math.max(0, Math.min(rowCount - 2, startPosition));
				// the visible end is measured from the unclamped start position
				int endPosition = Math.min(rowCount - 1, selection.startPos + drawWidth / barSpacing + 1);
				
				// xValue keeps its sentinel only when no row is scanned; yValue also keeps its
				// sentinel when the only row scanned is an all-zero last row.
				p1.xValue = -9223372036854775808d;
				p1.yValue = 9223372036854775807d;
				// Example: visible rows [3, 5] and [2, 7] plus a last row [0, 0] give a maximum of
				// 7 and a minimum of 2.
				for (; startPosition <= endPosition; ++startPosition) {
					for (int i = 0; i < 2; ++i) {
						if (p1.xValue < valueMatrix[startPosition][i]) {
							p1.xValue = valueMatrix[startPosition][i];
						}
						if (p1.yValue > valueMatrix[startPosition][i]) {
							// an all-zero last row does not lower the minimum
							if (!(startPosition == rowCount - 1
									&& valueMatrix[startPosition][0] == 0 && valueMatrix[startPosition][1] == 0)) {
								p1.yValue = valueMatrix[startPosition][i];
							}
						}
					}
				}
				// Example: a startPos far enough below 0 makes endPosition negative, so the loop
				// never runs and the range becomes 0..1.
				if (p1.yValue == 9223372036854775807d) {
					p1.yValue = 0.0D;
				}
				if (p1.xValue == -9223372036854775808d) {
					p1.xValue = p1.yValue + 1.0D;
				}
			}
		}
		catch (Exception e) {
			// Failures such as step 0 fall back to the range 0..1.
			p1.yValue = 0.0D;
			p1.xValue = 1.0D;
		}
	}

	@Override
	public void drawValue(Canvas canvas, ChartArea r, SelectionState selection, PricePoint p1) {
		if (chartData != null) {
			// Axis labels use valueFormat and the width set by setStyle.
			ChartRenderer.drawPriceAxis(canvas, r, selection, p1, bandIndex, lineWidth4, valueFormat);
		}
	}

	@Override
	public String getName() {
		return bearishIoTitle;
	}

	@Override
	public int getLabelCount() {
		return columnCount;
	}

	@Override
	public int getDirection(int index, SelectionState selection) {
		// The trend for column index at the selection is computed by trendAt from valueMatrix.
		return trendAt(index, selection, valueMatrix);
	}

	@Override
	public String getLabel(int index, SelectionState selection) {
		return formatIndexValue(index, selection, valueMatrix);
	}

	@Override
	public Param getParam() {
		// No user settings: no Param is returned or created, and setParam ignores its argument.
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
		lineWidth4 = lineWidth_;
	}
}
