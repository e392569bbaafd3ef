/*
 * Computes K and D lines from stock bars and draws them, with a cursor line, on a fixed-scale
 * band. setParam, setData and loadData all rerun calculate, which rebuilds values as two rows over
 * data.getEndIndex() bars. Drawing and labels read those rows together with size. The window and
 * the two smoothing lengths come from the first three KdParams values.
 */
package indicator;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.drateto.finance.chart.ChartArea;
import com.drateto.finance.chart.ChartData;
import com.drateto.finance.chart.ChartRenderer;
import com.drateto.finance.chart.PricePoint;
import com.drateto.finance.chart.SelectionState;

import app.chart.data.StockChartData;

import java.text.DecimalFormat;

public class StochasticIndicator extends BaseChart
{
	public static String name = "KD";
	private StockChartData data = null;
	private DecimalFormat format = new DecimalFormat("0.00");
	private DecimalFormat intFormat = new DecimalFormat("0");
	private KdParams params;
	private double[][] values;
	/**
	 * The window length and the two smoothing lengths, taken from KdParams values 0, 1 and 2.
	 */
	private int kPeriod, kSmoothing, dSmoothing;
	private int size = 0;
	private int seriesCount = 0;
	private Paint cursorPaint = new Paint();
	/**
	 * Set by setStyle and passed to both the grid drawing and the level-axis drawing.
	 */
	private int lineWidth = 4;

	public StochasticIndicator()
	{
		setParam(new KdParams());
	}

	private synchronized void calculate()
	{
		size = 0;
		if (data != null)
		{
			size = data.getEndIndex();
			values = new double[2][size];

			// The first bar with a full window. Earlier entries of both rows stay zero, and with
			// fewer than kPeriod bars nothing is written.
			int start = kPeriod - 1;
			// Both lines start from 50 and are then smoothed forward bar by bar.
			double k = 50;
			double d = 50;
			for (int i = start; i < size; i++)
			{
				double max = Double.MIN_VALUE;
				double min = Double.MAX_VALUE;
				// Across the window, the largest low becomes max and the smallest close becomes
				// min.
				for (int j = 0; j < kPeriod; j++)
				{
					double low = data.getLow(i - j);
					double high = data.getClose(i - j);
					if (max < low)
						max = low;
					if (min > high)
						min = high;
				}
				double rsv = 0d;
				// A flat window, where max is not above min, yields an rsv of 0 instead of
				// dividing by zero.
				if (max > min)
				{
					rsv = (data.getHigh(i) - min) * 100 / (max - min);
				}
				// Example with both smoothings set to 3 and an rsv of 80: k = 50*2/3 + 80/3 = 60,
				// then d = 50*2/3 + 60/3 = 53.33.
				k = k * (kSmoothing - 1) / kSmoothing + rsv / kSmoothing;
				d = d * (dSmoothing - 1) / dSmoothing + k / dSmoothing;

				values[0][i] = k;
				values[1][i] = d;
			}
		}
	}

	@Override
	public void draw(Canvas canvas, ChartArea area, SelectionState state, PricePoint point)
	{
		ChartRenderer.drawFixedGrid(canvas, area, lineWidth);
		if (data != null && size > 0)
		{
			cursorPaint.reset();
			for (int i = 0; i < seriesCount; i++)
			{
				ChartRenderer.drawLineSeries(canvas, ChartRenderer.paletteColor(i), area.width, area.height, state, point, values[i],
						kPeriod);
			}
			int index = state.index;
			if (index != -1)
			{
				// Centre of the selected bar. With step 10 and three bars after startPos, (60 + 9)
				// / 2 = 34 in integer division.
				int x = (2 * state.step * (index - state.startPos) + state.step - 1) / 2;
				cursorPaint.setColor(0xFFFFB600);
				cursorPaint.setStrokeWidth(ChartRenderer.strokeWidth);
				canvas.drawLine(x, 0, x, area.height, cursorPaint);
			}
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
		// Fixed scale values, independent of the computed rows.
		point.xValue = 100;
		point.yValue = 0.0;
		spacing = 100.0;
		offset = 0;
	}

	@Override
	public void drawValue(Canvas canvas, ChartArea area, SelectionState state, PricePoint point)
	{
		if (data != null)
			ChartRenderer.drawLevelAxis(canvas, area, state, point, bandIndex, lineWidth, format);
	}

	@Override
	public int getLabelCount()
	{
		return seriesCount;
	}

	@Override
	public int getDirection(int labelIndex, SelectionState state)
	{
		if (data == null || size <= 0)
			return 0;
		int i = state.index;
		// No selection (-1) means the last bar. The first bar has no previous bar and reports 0.
		if (i == -1)
		{
			i = size - 1;
		}
		double[] ds = values[labelIndex];
		double last = ds[i];
		if (i <= 0)
			return 0;
		double prev = ds[i - 1];
		if (prev > last)
			return -1;
		if (prev < last)
			return 1;
		return 0;
	}

	@Override
	public String getLabel(int labelIndex, SelectionState state)
	{
		int i = state.index;
		if (i == -1)
		{
			i = size - 1;
		}
		// Example: kPeriod 9 and a K of 60 give 9K:60.00. The D label also uses kPeriod. Without
		// data, only the prefix is returned.
		StringBuffer sb = new StringBuffer();
		switch (labelIndex)
		{
			case 0:
				sb.append(kPeriod);
				sb.append("K:");
				break;
			case 1:
				sb.append(kPeriod);
				sb.append("D:");
				break;
		}
		double v;
		if (data != null && size > 0)
		{
			v = values[labelIndex][i];
			sb.append(format.format(v));
		}
		return sb.toString();
	}

	@Override
	public Param getParam()
	{
		return params;
	}

	@Override
	public Param createParam()
	{
		return new KdParams();
	}

	@Override
	public void setParam(Param param)
	{
		// Throws ClassCastException for any Param that is not a KdParams.
		this.params = (KdParams) param;
		int[] values = params.values;
		this.kPeriod = values[0];
		this.kSmoothing = values[1];
		this.dSmoothing = values[2];
		// There are always two series: K in row 0 and D in row 1.
		seriesCount = 2;
		calculate();
	}

	@Override
	public void setStyle(int style)
	{
		this.lineWidth = style;
	}
}
