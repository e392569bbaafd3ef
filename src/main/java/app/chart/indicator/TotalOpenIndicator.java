/*
 * Draws a two-column series from a ChartDataTable: column 1 as centred bars scaled by a private
 * range, and column 0 as a line scaled by yRange, with an orange cursor line at the selection and
 * axis labels to two decimals. setData or loadData parse every cell into _values. computeRange
 * scans the visible rows to set both ranges, which draw then reads, so computeRange must run
 * first. A last row with both columns at 0 is never allowed to lower either minimum.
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

public class TotalOpenIndicator extends BaseChart {

	public static String totalOpenName = props.getProperty("TotalOpen");
	public static String totalOpenLabel1 = props.getProperty("TotalOpenLabel1");
	public static String totalOpenLabel2 = props.getProperty("TotalOpenLabel2");
	
	private ChartDataTable dataSet = null;
	
	private double[][] _values;
	private int _rowCount;
	private double maxValue = 0;
	
	private Paint paint2 = new Paint();
	
	private int dataCount = 2;
	
	private int lineWidth5 = 4;
	
	/**
	 * Holds the min (yValue) and max (xValue) of column 1 for the bars; computeRange sets it and
	 * draw reads it.
	 */
	private PricePoint range = new PricePoint();
	
	
	
	public TotalOpenIndicator(){
		valueFormat = new DecimalFormat("0.##");
		// One label per column, each with a %s slot.
		this.labels = new String[]{totalOpenLabel1+":%s",totalOpenLabel2+":%s"};
	}
	@Override
	public void draw(Canvas canvas, ChartArea area, SelectionState selection,
			PricePoint yRange) {
		
		ChartRenderer.drawGrid(canvas, area, lineWidth5);
		
		if(dataSet == null)
			return;
		
		if(_rowCount<=0)
			return;
		
		if(_values == null)
			return;
		
		paint2.reset();
		
		// Bars come from column 1 and are scaled by range, not by yRange.
		ChartRenderer.drawCenteredBars(canvas, area.width, area.height, selection, range, _values,1);
		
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
			// Centre of the selected slot in pixels, as the line series. Example: index 7, selPos
			// 5, step 6 gives (2*2*6+6-1)/2 = 14.5.
			x = ((index - selPos) * 2 * step + step - 1) / 2.0f;
			paint2.setColor(Color.rgb(255, 182, 0));
			paint2.setStrokeWidth(ChartRenderer.strokeWidth);
			canvas.drawLine(x, 0, x, area.height, paint2);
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
			
			// Visible window, clamped to the data. Example: 50 rows, startPos 10, width 120, step
			// 4 gives min 10 and max min(49, 10+30+1) = 41.
			int min = Math.max(0, Math.min(_rowCount - 2, selection.startPos));
			int max = Math.min(_rowCount - 1, selection.startPos + area.width
					/ selection.step + 1);
			
			//計算最大值與最小值
			yRange.xValue = Long.MIN_VALUE;	
			yRange.yValue = Long.MAX_VALUE;
			range.xValue = Long.MIN_VALUE;
			range.yValue = Long.MAX_VALUE;
			
			for(int i=min ; i<=max ; i++)
			{
				if(yRange.xValue < _values[i][0])
					yRange.xValue = _values[i][0];					
				if(yRange.yValue > _values[i][0])	
				{
					// A trailing row with both columns at 0 is skipped for the minimum only.
					// Example: visible column 0 values 8, 6, 0, with the last row all zero, give a
					// range of 6 to 8.
					if(i== _rowCount-1 && _values[i][0]==0 && _values[i][1]==0)
					{
					}						
					else
						yRange.yValue = _values[i][0];
				}
				// range is reset before the loop, so its max and min cover only the visible rows.
				if(range.xValue < _values[i][1])
					range.xValue = _values[i][1];					
				if(range.yValue > _values[i][1])	
				{
					if(i== _rowCount-1 && _values[i][0]==0 && _values[i][1]==0)
					{
					}						
					else
						range.yValue = _values[i][1];
				}
			}
			
			// If no row lowered the min, yRange bottoms at 0; if the loop read no row at all, it
			// becomes 0 to 1.
			if(yRange.yValue == Long.MAX_VALUE)
				yRange.yValue = 0;
			
			if(yRange.xValue == Long.MIN_VALUE)	
				yRange.xValue = yRange.yValue + 1;		
			
			
		} catch (Exception e) {
				// On failure, only yRange is reset to 0 to 1, and range keeps whatever values it
				// held.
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
			ChartRenderer.drawPriceAxis(canvas, area, selection, yRange, bandIndex, lineWidth5, valueFormat);			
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
			// enabled becomes true only when a cell in the last row fails to parse.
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

					
					// Here maxValue takes both columns into account.
					if(maxValue < _values[i][j])
					{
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
			// A null argument is ignored. Cells parse as in setData, with 0 for a value that does
			// not parse, and maxValue spans both columns.
			dataSet = (ChartDataTable)data;
			maxValue = 0;
			_rowCount = dataSet.getEndIndex();	 //幾筆
			_values = new double[_rowCount][dataCount];

			for(int i=0 ; i<_rowCount ; i++)
			{
				for(int j=0 ; j<dataCount ; j++)
				{
					try{
						_values[i][j] = Double.parseDouble(dataSet.getCell(i, j));
					}catch(Exception ex){
						_values[i][j] = 0;
					}
						if(maxValue < _values[i][j])
							maxValue = _values[i][j];
				}
			}
		}
	}
	@Override
	public String getName() {	
		return totalOpenName;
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
		// Stored in lineWidth5, which draw and drawValue pass on.
		lineWidth5 = style;
	} 
}
