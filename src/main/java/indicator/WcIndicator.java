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
	private DecimalFormat format = new DecimalFormat("0.00");

	public WcIndicator()
	{
		// A single series. The {@code %s} in the label takes the formatted value.
		seriesCount = 1;
		valueFormat = defaultFormat;
		labels = new String[] { "WC:%s" };
	}

	public synchronized void recalc()
	{
		dataCount = 0;

		ChartData source = chartData;
		if (source == null)
			return;

		StockChartData data = (StockChartData) source;

		dataCount = data.getEndIndex();

		// One row per series, one entry per bar up to getEndIndex.
		values = new double[seriesCount][data.getEndIndex()];

		for (int i = 0; i < data.getEndIndex(); i++)
		{
			// High counts twice, so the weights are 2:1:1 over 4. H=10, L=6, C=8 gives (20+6+8)/4
			// = 8.5.
			values[0][i] = (data.getHigh(i) * 2 + data.getLow(i) + data.getClose(i)) / 4;
		}
	}

	@Override
	public void draw(Canvas canvas, ChartArea mainArea, SelectionState selection, PricePoint point)
	{
		// draw background
		ChartRenderer.drawBackground(canvas, mainArea, style);

		if (chartData != null)
		{
			// draw lines
			seriesPaint.reset();
			for (int i = 0; i < seriesCount; i++)
				ChartRenderer.drawSeries(canvas, ChartRenderer.getLineColor(i), mainArea.width, mainArea.height, selection, point, values[i], 0);
			ChartRenderer.drawSelectionLine(canvas, mainArea, selection);
		}
	}

	@Override
	public void bindData(ChartData _data, int instrumentIndex)
	{
		if (_data instanceof StockChartData)
		{
			this.chartData = (StockChartData) _data;
			recalc();
		}
	}

	@Override
	public void setData(ChartData _data)
	{
		if (_data instanceof StockChartData)
		{
			this.chartData = (StockChartData) _data;
			recalc();
		}
	}

	@Override
	public void updateRange(ChartArea mainArea, ChartArea subArea, SelectionState selection, PricePoint point)
	{
		// The shared helper finds min and max over the visible part of values.
		computeRange(mainArea, subArea, selection, point, values);
	}

	@Override
	public void drawLabel(Canvas canvas, ChartArea mainArea, SelectionState selection, PricePoint point)
	{
		if (chartData == null)
			return;

		format.setRoundingMode(RoundingMode.HALF_UP);
		ChartRenderer.drawValueLabels(canvas, mainArea, selection, point, bandIndex, style, format);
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
		// No parameters are set, so none are created and setParam does nothing.
		return null;
	}

	@Override
	public void setParam(Param param)
	{
	}
}
