/*
 * Derives one weighted price line from each bar's high, low and close and draws it over a grid
 * with a cursor line. Unlike the other chart classes here, it keeps data, count, lineCount,
 * labels, style and paint in BaseChart. It also passes range finding and label text to
 * computeDataRange and formatValue there. loadData and setData store a StockChartData and call
 * recalc. There are no parameters: createParam returns null and setParam ignores its argument.
 */
package indicator;

import android.graphics.Canvas;

import com.drateto.finance.chart.ChartArea;
import com.drateto.finance.chart.ChartData;
import com.drateto.finance.chart.ChartRenderer;
import com.drateto.finance.chart.PricePoint;
import com.drateto.finance.chart.SelectionState;

import app.chart.data.StockChartData;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class WcIndicator extends BaseChart
{
	public static String NAME = "WC";
	private double[][] values;
	/**
	 * Axis label format; drawValue sets half-up rounding before each use.
	 */
	private DecimalFormat format = new DecimalFormat("0.00");

	public WcIndicator()
	{
		lineCount = 1;
		valueFormat = defaultFormat;
		// One label template per line, matching lineCount 1.
		labels = new String[] { "WC:%s" };
	}

	public synchronized void recalc()
	{
		count = 0;

		// Reads the data field once so the whole pass works on one object; the local of the same
		// name below is that object cast to StockChartData.
		ChartData source = data;
		if (source == null)
			return;

		StockChartData data = (StockChartData) source;

		count = data.getEndIndex();

		// Every bar gets a value from index 0 onwards, because the formula needs no window.
		values = new double[lineCount][data.getEndIndex()];

		for (int i = 0; i < data.getEndIndex(); i++)
		{
			// Close counts twice, so the weights are 1:1:2 over 4. H=10, L=6, C=8 gives (10+6+16)/4
			// = 8.
			values[0][i] = (data.getHigh(i) + data.getLow(i) + data.getClose(i) * 2) / 4;
		}
	}

	@Override
	public void draw(Canvas canvas, ChartArea mainArea, SelectionState selection, PricePoint point)
	{
		// draw background
		ChartRenderer.drawGrid(canvas, mainArea, style);

		if (data != null)
		{
			// draw lines
			paint.reset();
			for (int i = 0; i < lineCount; i++)
				ChartRenderer.drawLineSeries(canvas, ChartRenderer.paletteColor(i), mainArea.width, mainArea.height, selection, point, values[i], 0);
			ChartRenderer.drawCursorLine(canvas, mainArea, selection);
		}
	}

	@Override
	public void loadData(ChartData _data, int instrumentIndex)
	{
		if (_data instanceof StockChartData)
		{
			this.data = (StockChartData) _data;
			recalc();
		}
	}

	@Override
	public void setData(ChartData _data)
	{
		if (_data instanceof StockChartData)
		{
			this.data = (StockChartData) _data;
			recalc();
		}
	}

	@Override
	public void computeRange(ChartArea mainArea, ChartArea subArea, SelectionState selection, PricePoint point)
	{
		computeDataRange(mainArea, subArea, selection, point, values);
	}

	@Override
	public void drawValue(Canvas canvas, ChartArea mainArea, SelectionState selection, PricePoint point)
	{
		if (data == null)
			return;

		format.setRoundingMode(RoundingMode.HALF_UP);
		ChartRenderer.drawPriceAxis(canvas, mainArea, selection, point, bandIndex, style, format);
	}

	@Override
	public String getName()
	{
		return NAME;
	}

	@Override
	public String getLabel(int index, SelectionState selection)
	{
		return formatValue(index, selection, values);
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
}
