/*
 * Builds one series as the mean of four simple moving averages of the high price, and draws it
 * with a dashed grid, a value axis and a cursor line. setParam supplies the four periods and
 * loadData or setData supply a StockChartData; each calls recalc to rebuild values and count. The
 * drawing, range, label and direction methods read those fields, returning early or giving
 * defaults while data is null or count is zero.
 */
package indicator;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

import com.drateto.finance.chart.ChartArea;
import com.drateto.finance.chart.ChartData;
import com.drateto.finance.chart.ChartRenderer;
import com.drateto.finance.chart.PricePoint;
import com.drateto.finance.chart.SelectionState;

import app.chart.data.StockChartData;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class BbiIndicator extends BaseChart
{
	public static String NAME = "BBI";
	private StockChartData data = null;
	private DecimalFormat labelFormat = new DecimalFormat("0.00");
	private DecimalFormat drawFormat = new DecimalFormat("0.00");
	private int lineCount = 1;
	/**
	 * Shares params.values; the code reads exactly four entries, indices 0 to 3.
	 */
	private int[] periods;
	/**
	 * One value per bar; entries before the longest period's first full window stay 0.
	 */
	private double[] values;
	private Paint paint = new Paint();
	private int levels = 4;
	private BbiParam params;
	private int count;

	public BbiIndicator()
	{
		setParam(new BbiParam());
	}

	/**
	 * Rebuilds values whenever data or periods change; the constructor call runs with no data and
	 * only resets count.
	 */
	private synchronized void recalc()
	{
		count = 0;

		if (data == null)
			return;

		count = data.getEndIndex();

		values = new double[count];

		// Reused for every bar and zeroed at the top of each pass, since each average is summed in
		// place.
		float[] mas = new float[4];

		// The loop starts at the first bar where the longest period's window is complete, so every
		// average is available.
		for (int i = Math.max(Math.max(periods[0], periods[1]), Math.max(periods[2], periods[3])) - 1; i < count; i++)
		{
			mas[0] = 0;mas[1] = 0;mas[2] = 0;mas[3] = 0;
			// Each average is computed once its window is complete, from index periods[k]-1
			// onwards.
			if (i >= periods[0] - 1)
			{
				// Sums the high of the periods[0] bars ending at i; the three blocks below do the
				// same for the other periods.
				for (int j = i; j > i - periods[0]; j--)
					mas[0] += data.getHigh(j);
				mas[0] /= periods[0];
			}

			if (i >= periods[1] - 1)
			{
				for (int j = i; j > i - periods[1]; j--)
					mas[1] += data.getHigh(j);
				mas[1] /= periods[1];
			}

			if (i >= periods[2] - 1)
			{
				for (int j = i; j > i - periods[2]; j--)
					mas[2] += data.getHigh(j);
				mas[2] /= periods[2];
			}

			if (i >= periods[3] - 1)
			{
				for (int j = i; j > i - periods[3]; j--)
					mas[3] += data.getHigh(j);

				mas[3] /= periods[3];
			}

			// Averages 10, 11, 12 and 13 give (10 + 11 + 12 + 13) / 4 = 11.5.
			values[i] = (mas[0] + mas[1] + mas[2] + mas[3]) / 4;
		}
	}

	@Override
	public void draw(Canvas canvas, ChartArea mainArea, SelectionState selection, PricePoint point)
	{
		paint.reset();

		paint.setColor(-12961222);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(0, 0, mainArea.width - 1, mainArea.height - 1, paint);

		paint.setPathEffect(new DashPathEffect(new float[] { 2, 2 }, 0));

		// Height 101 with levels 4 gives stepY 20 and dashed lines at 20, 40, 60 and 80.
		float stepY = (mainArea.height - 1) / (levels + 1);

		for (int i = 1; i <= levels; i++)
			canvas.drawLine(0f, stepY * i, mainArea.width, stepY * i, paint);

		if (data == null)
			return;

		if (count <= 0)
			return;

		// Clears the dash effect and colour before the series is drawn.
		paint.reset();

		// The same start index as in recalc, so the line begins at the first bar holding a real
		// value.
		int startPos = Math.max(Math.max(periods[0], periods[1]), Math.max(periods[2], periods[3])) - 1;

		ChartRenderer.drawLineSeries(canvas, ChartRenderer.paletteColor(0), mainArea.width, mainArea.height, selection, point, values, startPos);

		// draw center line when selected index
		if (selection.index != -1)
		{
			int selectIndex = selection.index - selection.startPos;
			// Centre of the selected bar's slot: selectIndex 3 with step 9 gives (54 + 9 - 1) / 2
			// = 31.
			float centerX = (selectIndex * 2 * selection.step + selection.step - 1) / 2;

			paint.setColor(-18944);
			paint.setStrokeWidth(ChartRenderer.strokeWidth);
			canvas.drawLine(centerX, 0, centerX, mainArea.height, paint);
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
		if (data == null)
			return;
		if (count <= 0)
			return;

		// Limits the scan to the visible bars, capped at the last bar.
		int startPos = Math.max(0, selection.startPos);
		int endPos = Math.min(count - 1, selection.startPos + mainArea.width / selection.step + 1);

		// xValue collects the maximum and yValue the minimum; unchanged starting values fall back
		// to a 0..100 range.
		point.xValue = Double.MIN_VALUE;
		point.yValue = Double.MAX_VALUE;

		for (int i = startPos; i <= endPos; i++)
		{
			point.xValue = Math.max(point.xValue, values[i]);
			point.yValue = Math.min(point.yValue, values[i]);
		}

		if (point.xValue == Double.MIN_VALUE)
			point.xValue = 100;

		if (point.yValue == Double.MAX_VALUE)
			point.yValue = 0;
	}

	@Override
	public void drawValue(Canvas canvas, ChartArea mainArea, SelectionState selection, PricePoint point)
	{
		if (data == null)
			return;

		drawFormat.setRoundingMode(RoundingMode.HALF_UP);

		ChartRenderer.drawPriceAxis(canvas, mainArea, selection, point, bandIndex, levels, drawFormat);
	}

	@Override
	public String getName()
	{
		return NAME;
	}

	@Override
	public int getLabelCount()
	{
		return lineCount;
	}

	@Override
	public int getDirection(int labelIndex, SelectionState selection)
	{
		if (data == null)
			return 0;
		if (count <= 0)
			return 0;

		// Uses the selected bar, or the last bar when nothing is selected.
		int trendIndex = selection.index == -1 ? count - 1 : selection.index;

		double v = values[trendIndex];

		// Returns -1 on a fall from the previous bar, 1 on a rise, and 0 when flat or at the first
		// bar.
		if (trendIndex > 0)
		{
			if (values[trendIndex - 1] > v)
			{
				return -1;
			}
			else if (values[trendIndex - 1] < v)
			{
				return 1;
			}
			return 0;
		}
		return 0;
	}

	@Override
	public String getLabel(int index, SelectionState selection)
	{
		StringBuffer str = new StringBuffer();

		// Without data only "BBI:" is returned; otherwise the value at the selected or last bar
		// follows with two decimals.
		str.append("BBI:");
		if ((data == null) || (count <= 0))
		{
			return str.toString();
		}

		int labelIndex = selection.index == -1 ? count - 1 : selection.index;

		double v = values[labelIndex];

		str.append(labelFormat.format(v));
		return str.toString();
	}

	@Override
	public Param getParam()
	{
		return params;
	}

	@Override
	public Param createParam()
	{
		return new BbiParam();
	}

	@Override
	public void setParam(Param param)
	{
		params = (BbiParam) param;
		// Shares the parameter array, so edits to it take effect at the next recalc.
		periods = params.values;
		recalc();
	}

	@Override
	public void setStyle(int levels)
	{
		// Read by draw for the grid and by drawValue for the axis.
		this.levels = levels;
	}
}
