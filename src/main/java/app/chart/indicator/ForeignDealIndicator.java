/*
 * Shows one series, column 0 of a ChartDataTable, as bars around zero on a range that is symmetric
 * about zero. Parsing in setData or loadData fills values. computeRange finds the largest absolute
 * value among visible rows and stores plus and minus that value in the caller's PricePoint, which
 * draw uses to scale the bars. Each frame also gets a grid and, when a row is selected, a vertical
 * highlight line, and drawValue renders the axis with two decimals.
 */
package app.chart.indicator;

import android.graphics.Canvas;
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

/**
 *
 * 外資買賣超
 *
 */
public class ForeignDealIndicator extends BaseChart
{
    /**
     * getName returns displayName, and label1 prefixes the only label; both are loaded from props
     * once, at class initialisation.
     */
    public static String displayName = props.getProperty("ForeignDeal");
    public static String label1  = props.getProperty("ForeignDealLabel1");
    
    private ChartDataTable data = null;
    private double maxValue   = 0.0;
    private double minValue   = 0.0;
    private Paint  paint      = new Paint();
    /**
     * Holds one row per table row and a single column. It is null before data and after
     * setData(null).
     */
    private double[][] values;
    /**
     * Only column 0 is used, and getLabelCount returns this value, matching labels.
     */
    private int  columns      = 1; // 幾個欄位
    private int  rows         = 0; // 幾筆
    /**
     * Read by drawGrid and drawPriceAxis; setStyle changes it.
     */
    private int  lineWidth    = 4; // 線條寬度
    /**
     * Two fixed decimals, for example 0.5 prints as 0.50.
     */
    private DecimalFormat scaleFormat = new DecimalFormat("0.00");
    
    public ForeignDealIndicator()
    { 
    	// %s is filled with the selected row's formatted value.
    	labels = new String[]{ 
    			label1 + ":%s",
    			};
    }
    
    
    @Override
    public void draw(Canvas g, ChartArea region, SelectionState state, PricePoint range)
    {
        // The grid is drawn even when no data is set.
        ChartRenderer.drawGrid(g, region, lineWidth);
        
        if( data != null && rows>0 && values!=null )
        {
            // Clearing the reused paint drops settings from the previous frame before the
            // highlight line sets its color and width.
            paint.reset();
            // Bars are scaled by the symmetric range from computeRange, so zero sits midway and
            // both signs share one scale.
            ChartRenderer.drawCenteredBars(g, region.width, region.height, state, range, values, 0);
            
            // 畫選取線
            int startPos = state.startPos;
            int step     = state.step;
            int index    = state.index;
            // An index of -1 draws no highlight line.
            if( index!=-1 )
            {
                    // Example: index 3, startPos 0 and step 10 give (60 + 9)/2 = 69/2, which
                    // integer division turns into 34 before the conversion to float.
                    float x = ( ( (index-startPos)*(2*step) ) + step-1 )/2;
                    paint.setColor(-0x4a00);
                    paint.setStrokeWidth(ChartRenderer.highlightStrokeWidth);
                    g.drawLine(x, 0, x, region.height, paint);
            }
            
        }
        
    }
    
    
    
    @Override
    public void loadData( ChartData dataTable, int areaWidth )
	{
            // A bad cell is stored as 0; other ChartData types are ignored.
            if( dataTable instanceof ChartDataTable )
            {
                data = (ChartDataTable)dataTable;
                
                // Starting both bounds at 0 keeps maxValue at or above 0 and minValue at or below
                // 0. For example, {-4, -1} give max 0 and min -4.
                maxValue  = 0;
                minValue  = 0;
                // getEndIndex sets how many rows are read and the size of values.
                rows      = data.getEndIndex();
                values    = new double[rows][columns];
                for( int row=0; row<rows; row++ )
                {
                    for( int col=0; col<columns; col++)
                    {
                        try{
                            values[row][col] = Double.parseDouble( data.getCell(row,col) );
                        }catch(Exception ex){
                            values[row][col] = 0;
                        }
                        
                        if( col==0 && maxValue < values[row][col] ) maxValue  = values[row][col];
                        if( col==0 && minValue > values[row][col] ) minValue  = values[row][col];
                        
                    }
                }
            }
	}
    
    @Override
    public void setData( ChartData dataTable )
	{
            // A null table clears data, the bounds, rows and values, so drawing and range methods
            // skip data work.
            if( dataTable==null )
            {
                data = null;

                maxValue  = 0;
                minValue  = 0;
                rows      = 0;
                values    = null;
                return;
            }
            
            // Input of another ChartData type keeps the earlier data.
            if( dataTable instanceof ChartDataTable )
            {
                data = (ChartDataTable)dataTable;
                
                maxValue  = 0;
                minValue  = 0;
                rows      = data.getEndIndex();
                values    = new double[rows][columns];
                for( int row=0; row<rows; row++ )
                {
                    for( int col=0; col<columns; col++)
                    {
                        try {
                             values[row][col] = Double.parseDouble( data.getCell(row,col) );
                        }
                        catch (Exception exc)
                        {
                            values[row][col] = 0;
                        }
                        
                        if( col==0 && maxValue < values[row][col] ) maxValue  = values[row][col];
                        if( col==0 && minValue > values[row][col] ) minValue  = values[row][col];
                        
                    }
                }
            }
	}

    @Override
    public void computeRange(ChartArea mainRegion, ChartArea refRegion, SelectionState state, PricePoint range)
    {
        try {
            
            // The values check also guards the array reads below when no data has been set.
            if( data!=null && values!=null && rows>0 )
            {
                // Clamped to 0..rows-2, so with rows 1 the start is 0.
                int startPos = Math.max(0, Math.min(rows-2, state.startPos) );
                // Example: width 240, step 4, state.startPos 20 and rows 50 give min(49, 20+60+1)
                // = 49. A step of 0 throws and is caught below.
                int endPos   = Math.min(rows-1, state.startPos+(mainRegion.width)/state.step +1);
            
                // 以可見範圍內的最大絕對值做上下對稱的範圍
                range.xValue = Math.abs(values[startPos][0]);
                // The loop starts after the clamped startPos.
                for( int row=startPos+1; row<=endPos; row++ )
                {
                    if( range.xValue < Math.abs(values[row][0]) ) range.xValue = Math.abs(values[row][0]);
                }
                // Example: visible values {6, -9, 1} give xValue 9 and yValue -9.
                range.yValue = range.xValue *-1;
            }
        } catch (Exception exc) {
            // Any exception inside the scan leaves the range 0 to 1.
            range.yValue = 0.0;
            range.xValue = 1.0;
        }
    }
    
    @Override
    public void drawValue(Canvas g, ChartArea region, SelectionState state, PricePoint range)
    {
            if( data!=null )
            {
                // The axis appears only once data is set and uses scaleFormat and the inherited
                // bandIndex.
                ChartRenderer.drawPriceAxis(g, region, state, range, bandIndex, lineWidth, scaleFormat);
            }
    }
    
    @Override
    public void setParam(Param param)
	{
	}
	
    @Override
    public void setStyle( int lineWidth )
	{
            // Only the grid and axis calls read this width.
            this.lineWidth = lineWidth;
	}
    
	@Override
	public Param getParam(){ return null; }
	@Override
	public Param createParam(){ return null; }
    @Override
    public String getName(){ return displayName; }
    @Override
    public int getLabelCount(){ return columns; }
    @Override
    public int getDirection(int index, SelectionState state){ return trendAt(index, state, values); }
    @Override
    public String getLabel( int index, SelectionState state){ return formatIndexValue(index, state, values); }
    
}
