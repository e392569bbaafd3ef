/*
 * Plots a single series from column 0 of a ChartDataTable as bars centered on zero, on a vertical
 * range that is symmetric about zero. setData or loadData parses the table into values.
 * computeRange scans the visible rows for the largest absolute value and writes plus and minus
 * that value into the caller's PricePoint. draw then paints the grid, the bars against that range
 * and, when a row is selected, a vertical highlight line. drawValue adds the axis, and getLabel
 * and getDirection read the same values array through inherited helpers.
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
 * 自營商買賣超
 *
 */
public class DealersDealIndicator extends BaseChart
{
    /**
     * getName returns displayName, and label1 becomes the prefix of the only entry in labels; both
     * are read from props once, when the class is initialised.
     */
    public static String displayName = props.getProperty("DealersDeal");
    public static String label1  = props.getProperty("DealersDealLabel1");
    
    private ChartDataTable data = null;
    private double maxValue   = 0.0;
    private double minValue   = 0.0;
    private Paint  paint      = new Paint();
    /**
     * Holds one row per table row with columns entries each. It is null until data arrives and
     * again after setData(null), and draw and computeRange index it directly.
     */
    private double[][] values;
    /**
     * Only column 0 is ever parsed or plotted, and getLabelCount returns this value, which matches
     * the single entry in labels.
     */
    private int  columns      = 1; // 幾個欄位
    private int  rows         = 0; // 幾筆
    /**
     * Passed to drawGrid and drawPriceAxis; setStyle replaces it.
     */
    private int  lineWidth    = 4; // 線條寬度
    /**
     * Axis text always shows two decimals, for example 1234.5 prints as 1234.50.
     */
    private DecimalFormat scaleFormat = new DecimalFormat("0.00");
    
    public DealersDealIndicator()
    { 
    	// The %s slot takes the formatted column 0 value of the selected row.
    	labels = new String[]{
    			label1 + ":%s",
    			};
    }
    
    
    @Override
    public void draw(Canvas g, ChartArea region, SelectionState state, PricePoint range)
    {
        // The grid is drawn before the data check, so a panel without data still shows it.
        ChartRenderer.drawGrid(g, region, lineWidth);
        
        if( data != null && rows>0 && values!=null )
        {
            // paint is kept between frames, so reset clears whatever the previous call left before
            // the highlight line sets its own color and stroke width.
            paint.reset();
            // The bars are scaled by range, which computeRange has made symmetric, so positive and
            // negative values use the same distance per unit on each side of zero.
            ChartRenderer.drawCenteredBars(g, region.width, region.height, state, range, values, 0);
            
            // 畫選取線
            int startPos = state.startPos;
            int step     = state.step;
            int index    = state.index;
            // An index of -1 skips the highlight line.
            if( index!=-1 )
            {
                    // Example: index 12, startPos 10 and step 6 give (2*12 + 5)/2 = 29/2. Integer
                    // division yields 14 before the conversion to float.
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
            // Any other ChartData type leaves the previous data in place. As in setData, an
            // unparsable cell counts as 0.
            if( dataTable instanceof ChartDataTable )
            {
                data = (ChartDataTable)dataTable;
                
                // Both bounds start at 0, so maxValue never ends below 0 and minValue never ends
                // above 0. For example, values {2, 5} give max 5 and min 0, while {3, -2} give 3
                // and -2.
                maxValue  = 0;
                minValue  = 0;
                // rows comes from getEndIndex and sizes the array; getCell is read for every row
                // below it.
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
    public void setData( ChartData dataTable )
	{
            // A null table clears all data state, after which draw, computeRange and drawValue
            // skip their data work.
            if( dataTable==null )
            {
                data = null;

                maxValue  = 0;
                minValue  = 0;
                rows      = 0;
                values    = null;
                return;
            }
            
            // A ChartData of any other type leaves the previous table and values untouched.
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

    /**
     * The range follows only the rows on screen, so it changes as state.startPos scrolls.
     */
    @Override
    public void computeRange(ChartArea mainRegion, ChartArea refRegion, SelectionState state, PricePoint range)
    {
        try {
            
            if( data!=null && rows>0 )
            {
                // startPos is clamped to 0..rows-2. With one row, max(0, min(-1, s)) gives 0.
                int startPos = Math.max(0, Math.min(rows-2, state.startPos) );
                // Example: width 300, step 6, state.startPos 98 and rows 100 give min(99, 98+50+1)
                // = 99. A step of 0 throws ArithmeticException and lands in the catch.
                int endPos   = Math.min(rows-1, state.startPos+(mainRegion.width)/state.step +1);
                
                // 以可見範圍內的最大絕對值做上下對稱的範圍
                range.xValue = Math.abs(values[startPos][0]);
                for( int row=startPos+1; row<=endPos; row++ )
                {
                    if( range.xValue < Math.abs(values[row][0]) ) range.xValue = Math.abs(values[row][0]);
                }
                // Example: visible values {-3, 5, 2} give xValue 5 and yValue -5, so the range
                // runs from -5 to 5.
                range.yValue = range.xValue * -1;
            }
            
        } catch (Exception exc) {
            
            // Any exception in the scan, such as an index past the end of values, leaves the range
            // 0 to 1.
            range.yValue = 0.0;
            range.xValue = 1.0;
        }
        
    }
    
    @Override
    public void drawValue(Canvas g, ChartArea region, SelectionState state, PricePoint range)
    {
            if( data!=null )
            {
                // The axis is drawn only once data is set, using scaleFormat and the inherited
                // bandIndex.
                ChartRenderer.drawPriceAxis(g, region, state, range, bandIndex, lineWidth, scaleFormat);
            }
    }
    
    @Override
    public void setParam( Param param )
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
