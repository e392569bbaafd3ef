/*
 * Draws a one-series line chart from a ChartDataTable, with a grid, a value axis and a vertical
 * cursor at the selected slot. loadData or setData parses each cell of the single column into the
 * values array, and any cell that fails to parse becomes 0. computeRange then scans the visible
 * window of that array and puts its maximum into price.xValue and its minimum into price.yValue,
 * and draw and drawValue render with that range. Label and trend lookups read the same array
 * through inherited helpers, and setStyle sets the decimal places passed to the grid and the axis.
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

public class MonthlyIncreaseIndicator extends BaseChart
{
	/**
	 * Resolved once, when the class loads, from the inherited props lookup.
	 */
	public static String monthlyIncreaseTitle = props.getProperty("MonthlyIncrease");
	public static String monthlyIncreaseLabel = props.getProperty("MonthlyIncreaseLabel1");

	private ChartDataTable chartData = null;
	private DecimalFormat decimalFormat;
	/**
	 * One row per data index with columnCount columns; null until data is loaded, and null again
	 * after setData(null).
	 */
	private double[][] values;
	/**
	 * Running max and min of column 0, both starting at 0, so maxValue never drops below 0 and
	 * minValue never rises above 0.
	 */
	private double maxValue = 0;
	private double minValue = 0;
	private int rowCount;
	/**
	 * Only one column is read from the table, and one label is built for it.
	 */
	private int columnCount = 1;
	private int decimalPlaces = 4;
	/**
	 * Reused on every draw and reset before each use, so earlier color or width settings don't
	 * carry over.
	 */
	private Paint cursorPaint = new Paint();

	public MonthlyIncreaseIndicator()
	{
		decimalFormat = new DecimalFormat("0.00");

		labels = new String[columnCount];
		labels[0] = monthlyIncreaseLabel + ":%s";
	}

	@Override
	public void draw(Canvas canvas, ChartArea area, SelectionState selection, PricePoint price)
	{
		// The grid is drawn even when there is no data, so an empty chart still shows it.
		ChartRenderer.drawGrid(canvas, area, decimalPlaces);
		// rowCount > 0 covers the empty-table case, where there is no series to draw.
		if (chartData != null && rowCount > 0 && values != null)
		{
			cursorPaint.reset();

			// Unlike the plain series call, this one also takes the enabled flag that setData
			// derives from the last row.
			ChartRenderer.drawMatrixLineSeriesEx(canvas, ChartRenderer.paletteColor(0), area.width, area.height, selection, price, values, 0, enabled);

			int startPos = selection.startPos;
			int step = selection.step;
			int index = selection.index;
			// An index of -1 means nothing is selected, so no cursor line is drawn.
			if (index != -1)
			{
				// Centre of the selected slot in pixels, as the line series: with step 5 and index
				// two past startPos x is (5*2*2+5-1)/2 = 12.
				float x = (step * 2 * (index - startPos) + step - 1) / 2.0f;
				cursorPaint.setColor(-18944);
				cursorPaint.setStrokeWidth(ChartRenderer.strokeWidth);
				canvas.drawLine(x, 0, x, area.height, cursorPaint);
			}
		}
	}

	@Override
	public void loadData(ChartData data, int year)
	{
		// Data of any other type is ignored, and the previous table and values stay in place.
		if (data instanceof ChartDataTable)
		{
			chartData = (ChartDataTable) data;
			maxValue = 0;
			minValue = 0;
			// getEndIndex sets how many rows are read, counting from row 0.
			this.rowCount = chartData.getEndIndex();
			values = new double[rowCount][columnCount];
			for (int i = 0; i < rowCount; i++)
			{
				for (int j = 0; j < columnCount; j++)
				{
					try
					{
						// Any failure, including a null or non-numeric cell, leaves 0 in that
						// slot.
						values[i][j] = Double.parseDouble(chartData.getCell(i, j));
					}
					catch(Exception e1)
					{
						values[i][j] = 0;
					}

					if (j == 0 && maxValue < values[i][j])
						maxValue = values[i][j];
					if (j == 0 && minValue > values[i][j])
						minValue = values[i][j];
				}
			}
		}
	}

	@Override
	public void setData(ChartData data)
	{
		if (data == null)
		{
			// Null clears the table, so draw, computeRange and drawValue all skip their work.
			chartData = null;
			maxValue = 0;
			rowCount = 0;
			values = null;
		}
		else if (data instanceof ChartDataTable)
		{
			chartData = (ChartDataTable) data;
			maxValue = 0;
			rowCount = chartData.getEndIndex();
			values = new double[rowCount][columnCount];
			// enabled stays false unless the last row's cell fails to parse: with 10 rows, a blank
			// row 9 sets it true, while a blank row 3 does not.
			enabled = false;
			for (int i = 0; i < rowCount; i++)
			{
				for (int j = 0; j < columnCount; j++)
				{
					try
					{
						values[i][j] = Double.parseDouble(chartData.getCell(i, j));
					}
					catch(Exception e)
					{
						values[i][j] = 0.0;
						if (i == rowCount - 1)
							enabled = true;
					}

					if (j == 0 && maxValue < values[i][j])
						maxValue = values[i][j];
					if (j == 0 && minValue > values[i][j])
						minValue = values[i][j];
				}
			}
		}
	}

	@Override
	public void computeRange(ChartArea area, ChartArea scale, SelectionState selection, PricePoint price)
	{
		// Any exception, such as a zero step in the division below, falls back to the range 0 to
		// 1.
		try
		{
			if (chartData != null && rowCount > 0)
			{
				// The start is clamped to 0..rowCount-2 and the end to the last row. With 100
				// rows, startPos 10, width 300 and step 5, the scan covers rows 10 to 71; with a
				// single row both bounds are 0.
				int startIndex = Math.max(0, Math.min(rowCount - 2, selection.startPos));
				int endIndex = Math.min(rowCount - 1, selection.startPos + area.width / selection.step + 1);

				// Extreme starting bounds, so the first cell read replaces both of them.
				price.xValue = -9.223372036854776E18;
				price.yValue = 9.223372036854776E18;

				for (int j = startIndex; j <= endIndex; j++)
				{
					for (int i = 0; i < columnCount; i++)
					{
						if (price.xValue < values[j][i]) price.xValue = values[j][i];
						// A 0 in the last row is not counted toward the minimum, though it still
						// counts toward the maximum.
						if (price.yValue > values[j][i] && !(j == rowCount - 1 && values[j][0] == 0)) price.yValue = values[j][i];
					}
				}

				// If no cell lowered the minimum it becomes 0, and an untouched maximum becomes
				// the minimum plus 1, so the range is never empty.
				if (price.yValue == 9.223372036854776E18) price.yValue = 0;
				if (price.xValue == -9.223372036854776E18) price.xValue = price.yValue + 1;
			}
		}
		catch (Exception e)
		{
			price.yValue = 0;
			price.xValue = 1.0;
		}
	}

	@Override
	public void drawValue(Canvas canvas, ChartArea area, SelectionState selection, PricePoint price)
	{
		// The axis is drawn only after data has been set.
		if (chartData != null) ChartRenderer.drawPriceAxis(canvas, area, selection, price, bandIndex, decimalPlaces, decimalFormat);
	}

	@Override
	public String getName()
	{
		return monthlyIncreaseTitle;
	}

	@Override
	public int getLabelCount()
	{
		return this.columnCount;
	}

	@Override
	public String getLabel(int index, SelectionState selection)
	{
		// Label text and trend come from inherited helpers that read the same values array.
		return formatIndexValue(index, selection, values);
	}

	@Override
	public int getDirection(int index, SelectionState selection)
	{
		return trendAt(index, selection, values);
	}

	@Override
	public Param getParam()
	{
		// There are no parameters: getParam and createParam return null, and setParam ignores its
		// argument.
		return null;
	}

	@Override
	public Param createParam()
	{
		return null;
	}

	@Override
	public void setParam(Param param)
	{
	}

	@Override
	public void setStyle(int value)
	{
		// The value becomes the decimal places passed to both drawGrid and drawPriceAxis.
		this.decimalPlaces = value;
	}
}
