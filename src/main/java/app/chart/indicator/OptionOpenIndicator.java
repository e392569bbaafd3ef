/*
 * Draws four line series, one for each column of a ChartDataTable, over a grid, with a vertical
 * cursor line at the selected row. setData or loadData parses every cell into valueMatrix and
 * stores 0 for a cell that does not parse. computeRange sets p1 to the lowest and highest values
 * across all four columns of the visible rows, and draw and drawValue scale to that range. Until a
 * table is loaded, draw shows only the grid and drawValue draws nothing; setData(null) returns the
 * chart to that state.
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

public class OptionOpenIndicator extends BaseChart {
	public static String optionOpenTitle = props.getProperty("OptionOpen");
	public static String optionOpenLabel1 = props.getProperty("OptionOpenLabel1");
	public static String optionOpenLabel2 = props.getProperty("OptionOpenLabel2");
	public static String optionOpenLabel3 = props.getProperty("OptionOpenLabel3");
	public static String optionOpenLabel4 = props.getProperty("OptionOpenLabel4");
	private ChartDataTable chartData = null;
	private double maxValue = 0;

	/**
	 * rowCount rows by four columns, rebuilt on each load.
	 */
	private double[][] valueMatrix;
	private Paint linePaint = new Paint();
	private int rowCount;
	private int columnCount = 4;
	private int lineWidth2 = 4;
	/**
	 * Axis values always show two decimals; for example, 12.5 is drawn as 12.50.
	 */
	private DecimalFormat valueFormat2 = new DecimalFormat("0.00");

	public OptionOpenIndicator() {
		// Four labels, one per column, in column order.
		labels = new String[]{
				optionOpenLabel1 + ":%s",
				optionOpenLabel2 + ":%s",
				optionOpenLabel3 + ":%s",
				optionOpenLabel4 + ":%s"
		};
	}

	@Override
	public void draw(Canvas canvas, ChartArea r, SelectionState selection, PricePoint p1) {
		ChartRenderer.drawGrid(canvas, r, lineWidth2);
		if (chartData == null || rowCount <= 0 || valueMatrix == null) {
			return;
		}
		
		linePaint.reset();
		
		// draw line
		ChartRenderer.drawMatrixLineSeries(canvas, ChartRenderer.paletteColor(0), r.width, r.height, selection, p1, valueMatrix, 0);
		ChartRenderer.drawMatrixLineSeries(canvas, ChartRenderer.paletteColor(1), r.width, r.height, selection, p1, valueMatrix, 1);
		ChartRenderer.drawMatrixLineSeries(canvas, ChartRenderer.paletteColor(2), r.width, r.height, selection, p1, valueMatrix, 2);
		ChartRenderer.drawMatrixLineSeries(canvas, ChartRenderer.paletteColor(3), r.width, r.height, selection, p1, valueMatrix, 3);

		// 加上指示線
		int firstIndex = selection.startPos;
		int barSpacing = selection.step;
		int idx = selection.index;
		if (idx != -1) {
			// Integer arithmetic puts x at the centre of the selected slot. Example: step 6 and a
			// selected row 1 after startPos give (6 + 12 - 1) / 2 = 8.
			float x = (barSpacing + (barSpacing * 2) * (idx - firstIndex) - 1) / 2;
			linePaint.setColor(Color.rgb(255, 182, 0));
			linePaint.setStrokeWidth(ChartRenderer.strokeWidth);
			canvas.drawLine(x, 0, x, r.height, linePaint);
		}
	}

	@Override
	public void loadData(ChartData data, int instNumber) {
		// As in setData, a cell that cannot be parsed is stored as 0.
		if (data instanceof ChartDataTable) {
			chartData = (ChartDataTable) data;
			maxValue = 0;
			rowCount = chartData.getEndIndex();
			valueMatrix = new double[rowCount][columnCount];
			for (int i = 0; i < rowCount; i++) {
				for (int i2 = 0; i2 < columnCount; i2++) {
					try{
						valueMatrix[i][i2] = Double.parseDouble(chartData.getCell(i, i2));
					}catch(Exception ex){
						valueMatrix[i][i2] = 0;
					}
					if (maxValue < valueMatrix[i][i2]) {
						maxValue = valueMatrix[i][i2];
					}
				}
			}
		}
	}

	@Override
	public void setData(ChartData data) {
		// A null table drops all loaded values.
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
			// Sized by the table's end index, so rows beyond it are never read.
			valueMatrix = new double[rowCount][columnCount];
			for (int i = 0; i < rowCount; i++) {
				for (int i2 = 0; i2 < columnCount; i2++) {
					try {
						valueMatrix[i][i2] = Double.parseDouble(chartData.getCell(i, i2));
					}
					catch (Exception e) {
						valueMatrix[i][i2] = 0;
					}
					if (maxValue < valueMatrix[i][i2]) {
						maxValue = valueMatrix[i][i2];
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
				int n2 = r.width;
				int barSpacing = selection.step;
				// Clamped to 0..rowCount-2; a single-row table still starts at row 0.
				startPosition = Math.max(0, Math.min(rowCount - 2, startPosition));
				// the visible end is measured from the unclamped start position
				int n3 = Math.min(rowCount - 1, selection.startPos + n2 / barSpacing + 1);
				// Sentinels that the first scanned value replaces; zero values count toward the
				// minimum like any other value.
				p1.xValue = -9223372036854775808d;
				p1.yValue = 9223372036854775807d;
				// Example: visible rows [1, 2, 3, 4] and [0, 5, 2, 1] give a range of 0..5.
				for (; startPosition <= n3; ++startPosition) {
					for (int i = 0; i < columnCount; ++i) {
						if (p1.xValue < valueMatrix[startPosition][i]) {
							p1.xValue = valueMatrix[startPosition][i];
						}
						if (p1.yValue > valueMatrix[startPosition][i]) {
							p1.yValue = valueMatrix[startPosition][i];
						}
					}
				}
				// The sentinels remain only when the loop did not run, as when endPosition falls
				// below 0; the range then becomes 0..1.
				if (p1.yValue == 9223372036854775807d) {
					p1.yValue = 0.0D;
				}
				if (p1.xValue == -9223372036854775808d) {
					p1.xValue = p1.yValue + 1.0D;
				}
			}
		}
		catch (Exception e) {
			// Any exception, such as step 0 dividing by zero, falls back to 0..1.
			p1.yValue = 0.0D;
			p1.xValue = 1.0D;
		}
	}

	@Override
	public void drawValue(Canvas canvas, ChartArea r, SelectionState selection, PricePoint p1) {
		if (chartData != null) {
			// Axis labels use valueFormat2 and the width from setStyle.
			ChartRenderer.drawPriceAxis(canvas, r, selection, p1, bandIndex, lineWidth2, valueFormat2);
		}
	}

	@Override
	public String getName() {
		return optionOpenTitle;
	}

	@Override
	public int getLabelCount() {
		return columnCount;
	}

	@Override
	public String getLabel(int index, SelectionState selection) {
		return formatValue(index, selection, valueMatrix);
	}


	@Override
	public Param getParam() {
		// No user settings: no Param is created, returned or applied.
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
		lineWidth2 = lineWidth_;
	}
}
