/*
 * Draws a one-column series from a ChartDataTable as a line over a grid, with an orange cursor
 * line at the selected slot and axis labels printed to two decimals. setData or loadData parse
 * every cell into _values. computeRange scans the visible rows for the largest value, which
 * becomes the top of yRange while the bottom stays at 0. draw and drawValue then read that range.
 * Drawing stops after the grid when no table is loaded or it has no rows.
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

public class TotalRateIndicator extends BaseChart {

	public static String totalRateName = props.getProperty("TotalRate");
	public static String totalRateLabel1 = props.getProperty("TotalRateLabel1");	
	
	private ChartDataTable dataSet = null;
	
	/**
	 * Indexed as [row][column]; a cell that fails to parse is stored as 0.
	 */
	private double[][] _values;
	private int _rowCount;
	private double maxValue = 0;
	
	private Paint paint4 = new Paint();
	
	/**
	 * Columns per row; it also gives the label count and bounds the inner loops.
	 */
	private int dataCount = 1;
	private int lineWidth7 = 4;
	
	private DecimalFormat format = new DecimalFormat("0.00");
	
	
	
	public TotalRateIndicator(){
		// One label, with a %s slot for the value.
		this.labels = new String[]{totalRateLabel1+":%s"};
	}
	@Override
	public void draw(Canvas canvas, ChartArea area, SelectionState selection,
			PricePoint yRange) {
		
		ChartRenderer.drawGrid(canvas, area, lineWidth7);
		
		if(dataSet == null)
			return;
		
		if(_rowCount<=0)
			return;
		
		if(_values == null)
			return;
		
		paint4.reset();
		
		ChartRenderer.drawMatrixLineSeriesEx(canvas, 
				ChartRenderer.paletteColor(0), 
				area.width, area.height, 
				selection, yRange, _values, 0,enabled);							
		
		
		//選取位置的游標線
		int selPos = selection.startPos;
		int step = selection.step;
		int index = selection.index;
		float x;
		if (index != -1)
		{
			// Float division keeps the half: index 9, selPos 4, step 4 gives (40+3)/2.0 = 21.5.
			x = ((index - selPos) * 2 * step + step - 1) / 2.0f;
			paint4.setColor(Color.rgb(255, 182, 0));
			paint4.setStrokeWidth(ChartRenderer.strokeWidth);
			canvas.drawLine(x, 0, x, area.height, paint4);
			}
		
	}
	@Override
	public void computeRange(ChartArea area, ChartArea volumeArea,
			SelectionState selection, PricePoint yRange) {
		try {
			if(dataSet == null)
				return;
			
			if(_rowCount <= 0)
				return;
			
			// Visible window, clamped to the data. Example: 30 rows, startPos 25, width 200, step
			// 5 gives min min(28, 25) = 25 and max min(29, 25+40+1) = 29.
			int min = Math.max(0, Math.min(_rowCount - 2, selection.startPos));
			int max = Math.min(_rowCount - 1, selection.startPos + area.width
					/ selection.step + 1);
			
			//計算最大值與最小值
			yRange.xValue = Long.MIN_VALUE;	
			// The bottom is fixed at 0 and only the top follows the data.
			yRange.yValue = 0;
			
			for(int i=min ; i<=max ; i++)
			{
				for(int j=0;j<dataCount;j++)
					if(yRange.xValue < _values[i][j])
						yRange.xValue = _values[i][j];					
			}
			
			// The top is still the seed only when the loop read no row; the range then becomes 0
			// to 1.
			if(yRange.xValue == Long.MIN_VALUE)	
				yRange.xValue = yRange.yValue + 1;		
			
			
		} catch (Exception e) {
				// Any failure, such as a zero step, gives a range of 0 to 1.
				yRange.yValue = 0;
				yRange.xValue = yRange.yValue + 1;
		}
	}
	@Override
	public void drawValue(Canvas canvas, ChartArea area,
			SelectionState selection, PricePoint yRange) {
		if(dataSet != null)
		{
			// 繪製標籤
			ChartRenderer.drawPriceAxis(canvas, area, selection, yRange, bandIndex, lineWidth7, format);			
		}
	}
	@Override
	public void setData(ChartData data) {
		if(data ==null)
		{
			dataSet = null;
			maxValue = 0;
			_rowCount = 0;
			_values = null;
		}
		else if(data instanceof ChartDataTable)
		{
			dataSet = (ChartDataTable)data;
			maxValue = 0;
			_rowCount = dataSet.getEndIndex();	 //幾筆
			_values = new double[_rowCount][dataCount];
			// enabled becomes true only when a cell in the last row fails to parse; draw passes it
			// to the line drawing.
			enabled = false;
			for(int i=0 ; i<_rowCount ; i++)
			{
				for(int j=0 ; j<dataCount ; j++)
				{
					try
					{						
						_values[i][j] = Double.parseDouble(dataSet.getCell(i, j));
					}
					catch(Exception e)
					{
						_values[i][j] = 0;
						if(i==_rowCount-1)
						enabled = true;
					}
					// maxValue follows column 0 only.
					if(j==0)
					{
						if(maxValue < _values[i][j])
							maxValue = _values[i][j];
					}
				}
			}
		}
	}
	@Override
	public void loadData(ChartData data, int index) {
		if(data instanceof ChartDataTable)
		{
			// A null argument is ignored here, and the enabled flag is left as it was.
			dataSet = (ChartDataTable)data;
			maxValue = 0;
			_rowCount = dataSet.getEndIndex();	 //幾筆
			_values = new double[_rowCount][dataCount];

			for(int i=0 ; i<_rowCount ; i++)
			{
				for(int j=0 ; j<dataCount ; j++)
				{
					// A value that does not parse is stored as 0.
					try
					{
						_values[i][j] = Double.parseDouble(dataSet.getCell(i, j));
					}
					catch(Exception e)
					{
						_values[i][j] = 0;
					}
					if(j==0)
					{
						if(maxValue < _values[i][j])
							maxValue = _values[i][j];
					}
				}
			}
		}
	}
	@Override
	public String getName() {	
		return totalRateName;
	}
	@Override
	public int getDirection(int i, SelectionState selection) {
		return trendAt(i, selection, _values);
	}
	@Override
	public int getLabelCount() {
		return dataCount;
	}
	@Override
	public String getLabel(int i, SelectionState selection) {
		return formatIndexValue(i, selection, _values);
	}
	@Override
	public void setParam(Param param) {}
	@Override
	public Param getParam() { return null; }
	@Override
	public Param createParam() { return null; }	
	@Override
	public void setStyle(int style) 
	{
		// Stored in lineWidth7, which draw and drawValue pass on.
		lineWidth7 = style; 
	} 
}
