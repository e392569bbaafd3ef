/*
 * Computes one ease-of-movement style series from stock bars and draws it as a single line in its
 * own band. setParam, loadData and setData all run calculate, which fills values[0]; draw,
 * computeRange, getDirection and getLabel then read that shared array. The period comes from the
 * first parameter text, and calculate falls back to 14 only while periods is still null.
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

//簡易波動指標
public class EaseOfMovement extends BaseChart
{
	public static String name = "EOM";
	private double[][] values;
	private int periods[];
	private DecimalFormat format = new DecimalFormat("0.00");

	public EaseOfMovement()
	{
		valueFormat = new DecimalFormat("0.0000");
		setParam(createParam());
	}

	/**
	 * Recomputes the single series from this.data; count is reset first so a null data set leaves
	 * nothing to draw.
	 */
	private synchronized void calculate()
	{
		count = 0;
		if (this.data == null)
		{
			return;
		}
		StockChartData data = (StockChartData) this.data;
		count = data.getEndIndex();

		if (periods == null)
			periods = new int[] { 14 };

		try
		{
			// One row per line. Entries before the first full period are never written and stay
			// zero, as does vol[0].
			values = new double[1][data.getEndIndex()];
			// per-bar value: midpoint change divided by volume over the bar's range
			double[] vol = new double[count];

			// The warm-up pass fills vol for bars 1 to period-1, so the first window average at
			// index period has all its inputs. Bar 0 has no previous bar and is skipped.
			for (int j = 1; j < periods[0]; j++)
			{
				// A zero low-minus-close gap would make the scale zero, so the bar contributes 0
				// instead of dividing by it.
				if (data.getLow(j) - data.getClose(j) == 0)
				{
					vol[j] = 0;
				}
				else
				{
					// Zero volume is replaced by 1 in the ratio. Example: low 10 and close 9 after
					// low 9 and close 8 give a midpoint change of 9.5 - 8.5 = 1 and a scale of
					// 1/(1*10000), so vol = 10000.
					if (data.getVolume(j) == 0)
					{
						vol[j] = ((data.getLow(j) + data.getClose(j)) / 2 - (data.getLow(j - 1) + data.getClose(j - 1)) / 2)
								/ (1 / ((data.getLow(j) - data.getClose(j)) * 10000));
					}
					else
					{
						// Example: the same prices with volume 20000 give 20000/(1*10000) = 2, so
						// vol = 1 / 2 = 0.5.
						vol[j] = ((data.getLow(j) + data.getClose(j)) / 2 - (data.getLow(j - 1) + data.getClose(j - 1)) / 2)
								/ (data.getVolume(j) / ((data.getLow(j) - data.getClose(j)) * 10000));
					}
				}
			}

			for (int i = periods[0]; i < data.getEndIndex(); i++)
			{
				if (data.getLow(i) - data.getClose(i) == 0)
				{
					vol[i] = 0;
				}
				else
				{
					if (data.getVolume(i) == 0)
					{
						vol[i] = ((data.getLow(i) + data.getClose(i)) / 2 - (data.getLow(i - 1) + data.getClose(i - 1)) / 2)
								/ (1 / ((data.getLow(i) - data.getClose(i)) * 10000));
					}
					else
					{
						vol[i] = ((data.getLow(i) + data.getClose(i)) / 2 - (data.getLow(i - 1) + data.getClose(i - 1)) / 2)
								/ (data.getVolume(i) / ((data.getLow(i) - data.getClose(i)) * 10000));
					}
				}

				values[0][i] = 0;

				// Sums the current bar and the period-1 bars before it. With period 14,
				// values[0][20] averages vol[7] through vol[20].
				for (int j = 0; j < periods[0]; j++)
				{
					values[0][i] += vol[i - j];
				}

				values[0][i] /= periods[0];
			}
		}
		catch (Exception ex)
		{
			// An exception is only printed, and any entries not yet written stay zero. One example
			// is indexing vol past its end when there are fewer bars than one period.
			ex.printStackTrace();
		}
	}

	@Override
	public void draw(Canvas canvas, ChartArea area, SelectionState state, PricePoint point)
	{
		ChartRenderer.drawGrid(canvas, area, style);
		if (this.data != null)
		{
			paint.reset();
			for (int i = 0; i < lineCount; i++)
			{
				ChartRenderer.drawLineSeries(canvas, ChartRenderer.paletteColor(i), area.width, area.height, state, point, values[i],
						0);
			}
			ChartRenderer.drawCursorLine(canvas, area, state);
		}
	}

	@Override
	public void loadData(ChartData data, int mainIndicator)
	{
		if (data instanceof StockChartData)
		{
			this.data = (StockChartData) data;
			calculate();
		}
	}

	@Override
	public void setData(ChartData data)
	{
		if (data instanceof StockChartData)
		{
			this.data = (StockChartData) data;
			calculate();
		}
	}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public void computeRange(ChartArea area, ChartArea mainArea, SelectionState state, PricePoint point)
	{
		computeSymmetricRange(area, mainArea, state, point, values);
	}

	@Override
	public void drawValue(Canvas canvas, ChartArea area, SelectionState state, PricePoint point)
	{
		if (this.data != null)
		{
			// The rounding mode is set on every call, so 0.125 is shown as 0.13 on the axis.
			format.setRoundingMode(RoundingMode.HALF_UP);
			ChartRenderer.drawPriceAxis(canvas, area, state, point, bandIndex, style, format);
		}
	}

	@Override
	public int getLabelCount()
	{
		return lineCount;
	}

	@Override
	public int getDirection(int labelIndex, SelectionState state)
	{
		return trendOf(labelIndex, state, values);
	}

	@Override
	public String getLabel(int labelIndex, SelectionState state)
	{
		return formatValue(labelIndex, state, values);
	}

	@Override
	public Param createParam()
	{
		return new EomParam();
	}

	@Override
	public void setParam(Param param)
	{
		this.param = param;
		// A non-integer first value throws NumberFormatException here, after param is replaced but
		// before periods, lineCount and labels change.
		periods = new int[] { Integer.parseInt(param.getValueText(0)) };
		lineCount = param.getParamCount();
		// With a period of 14 the label template becomes 14EOM:%s.
		labels = new String[] { param.getValueText(0) + "EOM:%s" };
		calculate();
	}
}
