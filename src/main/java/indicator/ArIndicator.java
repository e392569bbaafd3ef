/*
 * Computes two ratio series over bar data and draws them in a chart pane with a border, a dashed
 * grid and a cursor line. setParam takes the periods and sets two lines, loadData or setData
 * attach a StockChartData, and each of these calls recalc to refill values and count. draw,
 * computeRange, drawValue, getLabel and getDirection then read those arrays, returning early or
 * giving defaults while data is null or count is zero.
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

public class ArIndicator extends BaseChart
{
	public static String NAME = "AR";
	private StockChartData data = null;
	private DecimalFormat labelFormat = new DecimalFormat("0.00");
	private DecimalFormat drawFormat = new DecimalFormat("0.00");
	private int lineCount = 0;
	/**
	 * The same array as params.values, set in setParam; entry m is the window length of line m and
	 * also the first index drawn for that line.
	 */
	private int[] periods;
	/**
	 * One row per line with count entries each; entries before a line's first full window stay 0.
	 */
	private double[][] values;
	private Paint paint = new Paint();
	private ArParam params;
	/**
	 * Number of inner dashed grid lines; setStyle changes it.
	 */
	private int levels = 4;
	/**
	 * Bar count taken from data.getEndIndex() at the last recalc; 0 means there is nothing to draw
	 * or label.
	 */
	private int count;
	
	public ArIndicator()
	{	
		setParam(new ArParam());
	}
	
	/**
	 * Rebuilds values from scratch on every data or parameter change; the constructor call runs
	 * before any data is set, so it only resets count.
	 */
	private synchronized void recalc()
	{
		count = 0;
		
		if (data == null)
			return;
		
		count = data.getEndIndex();
		
		values = new double[2][count];
		
		for (int m=0; m<periods.length; m++)
		{
			// Starts at the first bar with a full window, so i-j never drops below 0.
			for (int i=periods[m]-1; i < count; i++)
			{
				if (i>periods[m]-2)
				{
					float UP = 0;
					float DOWN = 0;
					// Over the periods[m] bars ending at i, UP sums low minus open and DOWN sums
					// open minus close.
					for (int j=0; j<periods[m]; j++)
					{
						UP += data.getLow(i-j) - data.getOpen(i-j);
						DOWN +=  data.getOpen(i-j) - data.getClose(i-j);			
					}
					// A zero DOWN would divide by zero, so the value is set to 0 instead;
					// otherwise UP 3 and DOWN 6 give 50.
					if ( DOWN == 0f)
						values[m][i] = 0;
					else
						values[m][i] = (UP*100f)/DOWN;
				}
			}
		}
	}

	@Override
	public void draw(Canvas canvas, ChartArea mainArea, SelectionState selection, PricePoint point)
	{
		paint.reset();
		paint.setColor(-12961222);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(0, 0, mainArea.width-1, mainArea.height-1, paint);		

		paint.setPathEffect(new DashPathEffect(new float[] {2, 2}, 0));
				
		// Splits the pane into levels+1 bands: height 101 with levels 4 gives stepY 20 and lines
		// at 20, 40, 60 and 80.
		float stepY = (mainArea.height - 1)/(levels + 1);
		
		for (int i=1; i<=levels; i++)
			canvas.drawLine(0f, stepY*i, mainArea.width, stepY*i, paint);

		if (data == null)
			return;
		
		if (count <= 0)
			return;
		
		// Clears the dash effect and colour so the series lines are drawn solid.
		paint.reset();
		
		// Each line starts at its own period index, where its first real value sits.
		for (int i=0 ; i< lineCount; i++)
			ChartRenderer.drawLineSeries(canvas, ChartRenderer.paletteColor(i), mainArea.width, mainArea.height, selection, point, values[i], periods[i]);
		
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
			this.data =  (StockChartData) _data;
			recalc();
		}
	}

	@Override
	public void setData(ChartData _data)
	{
		if (_data instanceof StockChartData)
		{
			this.data =  (StockChartData) _data;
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
		
		// Scans only the visible bars, from the first shown bar to width/step+1 bars further on,
		// capped at the last bar.
		int startPos = Math.max(0, selection.startPos);
		int endPos = Math.min(count - 1, selection.startPos + mainArea.width / selection.step + 1);

		// xValue collects the maximum and yValue the minimum; if these starting values survive the
		// scan, the range falls back to 0..100.
		point.xValue = Double.MIN_VALUE;
		point.yValue = Double.MAX_VALUE;
		
		for (int j=0; j< lineCount; j++)
			for (int i=startPos; i<=endPos; i++)
			{
				point.xValue = Math.max(point.xValue, values[j][i]);
				point.yValue = Math.min(point.yValue, values[j][i]);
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
		ChartRenderer.drawPriceAxis(canvas, mainArea, selection, point, bandIndex, levels,drawFormat);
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
		int trendIndex = selection.index == -1? count-1: selection.index;
		
		double v = values[labelIndex][trendIndex];
		
		// Returns -1 when the value fell from the previous bar, 1 when it rose, and 0 when it is
		// flat or at the first bar.
		if (trendIndex > 0)
		{
			if (values[labelIndex][trendIndex - 1] > v)
			{
				return -1;
			}
			else if (values[labelIndex][trendIndex - 1] < v)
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
		
		// The label is the period, "T:" and the value at the selected or last bar, so period 26
		// with value 45.2 gives "26T:45.20"; without data only the prefix is returned.
		str.append(periods[index]);
		str.append("T:");
		if ((data == null) || (count <= 0))
		{
			return str.toString();
		}
		
		int labelIndex = selection.index == -1? count-1: selection.index;
		
		double v = values[index][labelIndex];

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
		return new ArParam();
	}

	@Override
	public void setParam(Param param)
	{
		params = (ArParam) param;
		// Fixed at two, matching the two rows of values.
		lineCount = 2;
		// Shares the parameter array, so edits to it take effect at the next recalc.
		periods = params.values;
		recalc();
	}
	
	@Override
	public void setStyle(int levels)
	{
		this.levels = levels;
	}
}
