/*
 * Computes two percentage series over bar data, one per period, and draws them against a fixed
 * scale with a negative-value axis. setParam sets the periods and two lines, loadData or setData
 * attach a StockChartData, and each runs recalc to refill values and count. computeRange does not
 * scan the data but pins the range to 0 and -100. The label and direction methods read the value
 * at the selected or last bar.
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

public class WmsrIndicator extends BaseChart
{
	/**
	 * Read from props when the class loads, so the display name follows that property.
	 */
	public static String NAME = props.getProperty("WMSR");
	private StockChartData data = null;
	private DecimalFormat labelFormat = new DecimalFormat("0.00");
	private int lineCount = 0;
	private int levels = 4;
	private int[] periods;
	/**
	 * One row per line with count entries; bars before a full window or with no spread stay 0.
	 */
	private double[][] values;
	private Paint paint = new Paint();
	private WmsParams params;
	private int count;
	
	public WmsrIndicator()
	{
		setParam(new WmsParams());
	}
	
	private synchronized void recalc()
	{	
		count = 0;

		if (data == null)
			return;
		
		count = data.getEndIndex();
		
		values = new double[2][count];

		for (int m=0; m<periods.length; m++)
		{
			// Starts at the first full window, so i-j never drops below 0.
			for (int i = periods[m] - 1; i < count ; i++)
			{
				// ls collects the highest low and ss the lowest close in the window ending at i.
				double ls = Double.MIN_VALUE;			
				double ss = Double.MAX_VALUE;

				for (int j=0 ; j < periods[m] ; j++)
				{
					if (data.getLow(i-j) > ls)
						ls = data.getLow(i-j);
						
					if (data.getClose(i-j) < ss)
						ss = data.getClose(i-j);	
				}

				// Computed only when ls > ss, so the divisor is positive; high 12, ls 10 and ss 6
				// give (12 - 10) / (10 - 6) * 100 = 50.
				if (ls > ss) 
					values[m][i] = (data.getHigh(i) - ls)/(ls - ss) * 100f;
			}
		}
	}

	@Override
	public void draw(Canvas canvas, ChartArea mainArea, SelectionState selection, PricePoint point)
	{
		ChartRenderer.drawGrid(canvas, mainArea, levels);

		if (data == null)
			return;
		
		if (count <= 0)
			return;
		
		paint.reset();
		// Each line starts at its period index and is drawn into height minus one.
		for (int i=0 ; i< lineCount; i++)
			ChartRenderer.drawLineSeries(canvas, ChartRenderer.paletteColor(i), mainArea.width, mainArea.height-1, selection, point, values[i], periods[i]);
		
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
		// Fixed scale whatever the values: top 0, bottom -100, with the inherited spacing and
		// offset set to match.
		point.xValue = 0;
		point.yValue = -100;
		this.spacing = 0;
		this.offset = -100;
	}

	@Override
	public void drawValue(Canvas canvas, ChartArea mainArea, SelectionState selection, PricePoint point)
	{
		if (data == null)
			return;
		
		// Labels the axis with labelFormat over the fixed range from computeRange.
		ChartRenderer.drawNegativeAxis(canvas, mainArea, selection, point, bandIndex, levels, labelFormat, false);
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
		
		// Returns -1 on a fall from the previous bar, 1 on a rise, and 0 when flat or at the first
		// bar.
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
		
		// The label is the period, "T:" and the value at the selected or last bar; without data
		// only the prefix is returned.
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
		return new WmsParams();
	}

	@Override
	public void setParam(Param param)
	{
		params = (WmsParams) param;
		// Fixed at two, matching the two rows of values; periods shares the parameter array.
		lineCount = 2;
		periods = params.values;
		recalc();
	}
	
	@Override
	public void setStyle(int levels)
	{
		this.levels = levels;
	}
}
