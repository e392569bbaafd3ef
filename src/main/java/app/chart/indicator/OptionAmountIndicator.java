/*
 * Draws four line series from a four-column ChartDataTable over a grid, with a value axis and a
 * vertical cursor at the selected slot. loadData and setData parse each cell into the values
 * array, store 0 for any cell that fails to parse, and set the row count in the inherited count
 * field. computeRange then takes the maximum and minimum of all four columns across the visible
 * window into price.xValue and price.yValue, which draw and drawValue use. The paint, value format
 * and count used here are inherited fields, and setStyle sets the decimal places for the grid and
 * the axis.
 */
package app.chart.indicator;

import android.graphics.Canvas;

import app.chart.data.ChartDataTable;

import com.drateto.finance.chart.ChartArea;
import com.drateto.finance.chart.ChartData;
import com.drateto.finance.chart.ChartRenderer;
import com.drateto.finance.chart.PricePoint;
import com.drateto.finance.chart.SelectionState;

import indicator.BaseChart;
import indicator.Param;

import java.text.DecimalFormat;

public class OptionAmountIndicator extends BaseChart
{
	public static String optionAmountTitle = props.getProperty("OptionAmount");
	public static String optionAmountLabel1 = props.getProperty("OptionAmountLabel1");
	public static String optionAmountLabel2 = props.getProperty("OptionAmountLabel2");
	public static String optionAmountLabel3 = props.getProperty("OptionAmountLabel3");
	public static String optionAmountLabel4 = props.getProperty("OptionAmountLabel4");

	private ChartDataTable chartData = null;
	/**
	 * Rows by data index, with four columns each: one per drawn series and per label.
	 */
	private double[][] values;
	/**
	 * Largest value across all columns; it starts at 0, so it never drops below 0.
	 */
	private double maxValue = 0;
	private int columnCount = 4;
	private int decimalPlaces = 4;

	public OptionAmountIndicator()
	{
		// Sets the inherited value format that drawValue passes to the axis, which drops trailing
		// zeros: 2.0 shows as 2 and 1.23456 as 1.235.
		valueFormat = new DecimalFormat("0.###");

		labels = new String[columnCount];
		// Each label puts the inherited pageName after its %s placeholder.
		labels[0] = optionAmountLabel1 + ":%s" + pageName;
		labels[1] = optionAmountLabel2 + ":%s" + pageName;
		labels[2] = optionAmountLabel3 + ":%s" + pageName;
		labels[3] = optionAmountLabel4 + ":%s" + pageName;
	}

	@Override
	public void draw(Canvas canvas, ChartArea area, SelectionState selection, PricePoint price)
	{
		ChartRenderer.drawGrid(canvas, area, decimalPlaces);
		// Uses the inherited count, which loadData and setData set.
		if (chartData != null && count > 0 && values != null)
		{
			// Resets the inherited paint before the cursor uses it, so its earlier settings don't
			// carry over.
			paint.reset();

			// One series per column, colored by palette entries 0 to 3 in column order.
			ChartRenderer.drawMatrixLineSeries(canvas, ChartRenderer.paletteColor(0), area.width, area.height, selection, price, values, 0);
			ChartRenderer.drawMatrixLineSeries(canvas, ChartRenderer.paletteColor(1), area.width, area.height, selection, price, values, 1);
			ChartRenderer.drawMatrixLineSeries(canvas, ChartRenderer.paletteColor(2), area.width, area.height, selection, price, values, 2);
			ChartRenderer.drawMatrixLineSeries(canvas, ChartRenderer.paletteColor(3), area.width, area.height, selection, price, values, 3);

			int startPos = selection.startPos;
			int step = selection.step;
			int index = selection.index;
			// No cursor is drawn when nothing is selected (index -1).
			if (index != -1)
			{
				// Centre of the selected slot, as the line series: step 4 with index three past
				// startPos gives (4*2*3+4-1)/2 = 13.5.
				float x = (step * 2 * (index - startPos) + step - 1) / 2.0f;
				paint.setColor(-18944);
				paint.setStrokeWidth(ChartRenderer.strokeWidth);
				canvas.drawLine(x, 0, x, area.height, paint);
			}
		}
	}

	@Override
	public void loadData(ChartData data, int year)
	{
		// Other data types leave the current table and values in place.
		if (data instanceof ChartDataTable)
		{
			chartData = (ChartDataTable) data;
			maxValue = 0;
			this.count = chartData.getEndIndex();
			values = new double[this.count][columnCount];
			for (int i = 0; i < this.count; i++)
			{
				for (int j = 0; j < columnCount; j++)
				{
					// As in setData, a cell that fails to parse counts as 0.
					try
					{
						values[i][j] = Double.parseDouble(chartData.getCell(i, j));
					}
					catch (Exception e)
					{
						values[i][j] = 0;
					}

					// The maximum is taken over every column, not only the first.
					if (maxValue < values[i][j]) maxValue = values[i][j];
				}
			}
		}
	}

	@Override
	public void setData(ChartData data)
	{
		// Null clears the data, so draw, computeRange and drawValue skip their work.
		if (data == null)
		{
			chartData = null;
			maxValue = 0;
			this.count = 0;
			values = null;
		}
		else if (data instanceof ChartDataTable)
		{
			// Parses the same way as loadData; the inherited enabled flag is left as it was.
			chartData = (ChartDataTable) data;
			maxValue = 0;
			this.count = chartData.getEndIndex();
			values = new double[this.count][columnCount];
			for (int i = 0; i < this.count; i++)
			{
				for (int j = 0; j < columnCount; j++)
				{
					try
					{
						values[i][j] = Double.parseDouble(chartData.getCell(i, j));
					}
					catch (Exception e)
					{
						values[i][j] = 0;
					}

					if (maxValue < values[i][j]) maxValue = values[i][j];
				}
			}
		}
	}

	@Override
	public void computeRange(ChartArea area, ChartArea scale, SelectionState selection, PricePoint price)
	{
		// A zero step or any other exception falls back to the range 0 to 1.
		try
		{
			if (chartData != null && this.count > 0)
			{
				// The start is clamped to 0..count-2 and the end to count-1. With 30 rows,
				// startPos 0, width 200 and step 4, the end would be 0+50+1 = 51, so it is capped
				// at row 29.
				int startIndex = Math.max(0, Math.min(this.count - 2, selection.startPos));
				int endIndex = Math.min(this.count - 1, selection.startPos + area.width / selection.step + 1);

				price.xValue = -9.223372036854776E18;
				price.yValue = 9.223372036854776E18;

				// Every column of each row in the window feeds both bounds; a window holding only
				// the row 3, 5, -1, 2 gives a max of 5 and a min of -1.
				for (int j = startIndex; j <= endIndex; j++)
				{
					for (int i = 0; i < columnCount; i++)
					{
						if (price.xValue < values[j][i]) price.xValue = values[j][i];
						if (price.yValue > values[j][i]) price.yValue = values[j][i];
					}
				}

				// An untouched minimum becomes 0, and an untouched maximum becomes the minimum
				// plus 1.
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
		// The axis is drawn only once data exists, using the inherited value format.
		if (chartData != null) ChartRenderer.drawPriceAxis(canvas, area, selection, price, bandIndex, decimalPlaces, valueFormat);
	}

	@Override
	public String getName()
	{
		return optionAmountTitle;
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
		// There are no parameters: both getters return null, and setParam ignores its input.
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
		// Decimal places for the grid and the axis.
		this.decimalPlaces = value;
	}
}
