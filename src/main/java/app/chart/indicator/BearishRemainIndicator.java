/*
 * Draws a two-column series from a ChartDataTable: column 1 as centred bars scaled by a private
 * range, and column 0 as a line scaled by the caller's yRange, plus an orange cursor line and axis
 * labels. setData or loadData parse the cells into _values. computeRange must run before draw,
 * because it fills both yRange and the range field that draw reads for the bars. Each range covers
 * the min and max of its column over the visible rows.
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

public class BearishRemainIndicator extends BaseChart {

	public static String bearishRemainName = props.getProperty("BearishRemain");
	public static String bearishRemainLabel1 = props.getProperty("BearishRemainLabel1");
	public static String bearishRemainLabel2 = props.getProperty("BearishRemainLabel2");
	
	private ChartDataTable dataSet = null;
	
	private double[][] _values;
	private int _rowCount;
	private double maxValue = 0;
	
	private Paint paint5 = new Paint();
	
	private int dataCount = 2;
	
	private int lineWidth8 = 4;
	
	/**
	 * Holds the min (yValue) and max (xValue) of column 1 over the visible rows; computeRange
	 * writes it and draw reads it.
	 */
	private PricePoint range = new PricePoint();
	
	public BearishRemainIndicator(){
		// Values print with up to three decimals.
		valueFormat = new DecimalFormat("0.###");
		// Gives one label per column, each with a %s slot; labels end in pageName and altLabels
		// end in the WANPAGE property text.
		this.labels = new String[]{props.getProperty("BearishRemainLabel1")+":%s"+pageName, props.getProperty("BearishRemainLabel2")+":%s"+pageName};
		this.altLabels = new String[]{bearishRemainLabel1+":%s"+props.getProperty("WANPAGE"),bearishRemainLabel2+":%s"+props.getProperty("WANPAGE")};
	}
	@Override
	public void draw(Canvas canvas, ChartArea area, SelectionState selection,
			PricePoint yRange) {
		
		ChartRenderer.drawGrid(canvas, area, lineWidth8);
				
		if(dataSet == null)
			return;
		
		if(_rowCount<=0)
			return;
		
		if(_values == null)
			return;
		
		paint5.reset();
		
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
			// Float division keeps the half: index 7, selPos 5, step 6 gives 29/2.0 = 14.5.
			x = ((index - selPos) * 2 * step + step - 1) / 2.0f;
			paint5.setColor(Color.rgb(255, 182, 0));
			paint5.setStrokeWidth(ChartRenderer.strokeWidth);
			canvas.drawLine(x, 0, x, area.height, paint5);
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
			
			int min = Math.max(0, Math.min(_rowCount - 2, selection.startPos));
			int max = Math.min(_rowCount - 1, selection.startPos + area.width
					/ selection.step + 1);
			// Both ranges are seeded from the first visible row, so they always hold real data
			// values and need no sentinel check afterwards.
			double[] minValue = _values[min];
			//計算最大值與最小值
			yRange.yValue = yRange.xValue = minValue[0];			
			range.yValue = range.xValue = minValue[1];
						
			// Starts from min+1, the row after the seed row.
			for(int i=min+1 ; i<=max ; i++)
			{
				if(yRange.xValue < _values[i][0])
					yRange.xValue = _values[i][0];					
				if(yRange.yValue > _values[i][0])	
				{
					// If the last row has both columns at 0, it can still raise a max but never
					// lowers a min, so a trailing empty row does not pull the bottom down to 0.
					// Example: visible column 0 values 5, 3, 0, with that 0 in an all-zero last
					// row, give a range of 3 to 5.
					if(i== _rowCount-1 && _values[i][0]==0 && _values[i][1]==0)
					{
					}						
					else
						yRange.yValue = _values[i][0];
				}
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
				
		} catch (Exception e) {
				// On any failure, both ranges fall back to 0 to 1.
				yRange.yValue = 0;
				yRange.xValue = yRange.yValue + 1;
				range.yValue = 0;
				range.xValue = range.yValue + 1;
		}
	}
	@Override
	public void drawValue(Canvas canvas, ChartArea area,
			SelectionState selection, PricePoint yRange) {
		if(dataSet != null)
		{
			// 繪製標籤
			ChartRenderer.drawPriceAxis(canvas, area, selection, yRange, bandIndex, lineWidth8, valueFormat);			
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
			// A null or non-table argument is ignored here, and the previous data stays in place.
			dataSet = (ChartDataTable)data;
			maxValue = 0;
			_rowCount = dataSet.getEndIndex();	 //幾筆
			_values = new double[_rowCount][dataCount];
			enabled = false;
			for(int i=0 ; i<_rowCount ; i++)
			{
				for(int j=0 ; j<dataCount ; j++)
				{
					// Parse errors give 0, as in setData.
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
		return bearishRemainName;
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
		// Stored in lineWidth8, which draw and drawValue pass on.
		lineWidth8 = style;
	} 
}
