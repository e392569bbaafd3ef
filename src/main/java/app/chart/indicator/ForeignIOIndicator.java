/*
 * Draws two series from a ChartDataTable on separate scales, with column 1 as centered bars and
 * column 0 as a line on top. setData or loadData parses both columns into values, and setData also
 * sets the inherited enabled flag when a cell in the last row fails to parse. computeRange scans
 * the visible rows, putting column 0's min and max into the caller's PricePoint and column 1's
 * into secondaryRange. draw reads both, so computeRange must run for the current view first.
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
 * 外資進出
 *
 */
public class ForeignIOIndicator extends BaseChart
{
    public static String displayName = props.getProperty("ForeignIO");
    public static String label1  = props.getProperty("ForeignIOLabel1");
    public static String label2  = props.getProperty("ForeignIOLabel2");
    
    private ChartDataTable data       = null;
    private Paint          paint      = new Paint();
    /**
     * Column 0 feeds the line and the caller's range, and column 1 feeds the bars and
     * secondaryRange. It is null before data and after setData(null).
     */
    private double[][]     values;
    /**
     * getLabelCount returns this, matching the two entries in labels and altLabels.
     */
    private int  columns      = 2; // 幾個欄位
    private int  rows         = 0; // 幾筆
    private int  lineWidth    = 4; // 線條寬度
    private double maxValue   = 0.0;
    /**
     * The same object is reused, and computeRange resets its bounds on each call.
     */
    private PricePoint secondaryRange = new PricePoint(); // 第二欄資料的範圍值
    
    public ForeignIOIndicator()
    { 
    	// "0.###" shows up to three decimals without trailing zeros, for example 1.200 prints as
    	// 1.2.
    	valueFormat = new DecimalFormat("0.###");
    	// labels end with the inherited pageName, while altLabels end with the HUNDMILLION
    	// property text; %s takes the selected row's value.
    	labels = new String[] {
    			label1 + ":%s" +pageName, 
    			label2 + ":%s" +pageName,};
    	
    	altLabels = new String[] { 
    			label1 + ":%s" +props.getProperty("HUNDMILLION"),
    			label2 + ":%s" +props.getProperty("HUNDMILLION"),

    	};
    }
    
    @Override
    public void draw(Canvas g, ChartArea region, SelectionState state, PricePoint range)
    {
        ChartRenderer.drawGrid(g, region, lineWidth);
        
        if( data != null && rows>0 && values!=null )
        {
            paint.reset();

            // The bars go first and the line is drawn over them; each uses its own range, so
            // column 1's magnitude does not squeeze column 0's line.
            ChartRenderer.drawCenteredBars(g, region.width, region.height, state, secondaryRange, values, 1);
            ChartRenderer.drawMatrixLineSeriesEx(g, ChartRenderer.paletteColor(0), region.width, region.height, state, range, values, 0,enabled);
      
            // 畫選取線
            int startPos = state.startPos;
            int step     = state.step;
            int index    = state.index;
            // An index of -1 draws no highlight line.
            if( index!=-1 )
            {
                // Example: index 9, startPos 6 and step 5 give (30 + 4)/2 = 17.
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
            if( dataTable instanceof ChartDataTable )
            {
                data = (ChartDataTable)dataTable;
                
                // maxValue starts at 0, so it never ends below 0; only column 0 affects it.
                maxValue  = 0;
                rows      = data.getEndIndex();
                values    = new double[rows][columns];
                for( int row=0; row<rows; row++ )
                {
                    for( int col=0; col<columns; col++)
                    {
                        // A cell that fails to parse is counted as 0.
                        try {
                            values[row][col] = Double.parseDouble( data.getCell(row,col) );
                        }
                        catch (Exception exc)
                        {
                            values[row][col] = 0;
                        }
                        
                        if( col==0 && maxValue < values[row][col] ) maxValue  = values[row][col];
                        
                    }
                }
            }
    }
    
    @Override
    public void setData( ChartData dataTable )
    {
            if( dataTable==null )
            {
                data = null;

                maxValue  = 0;
                rows      = 0;
                values    = null;
                return;
            }
            
            if( dataTable instanceof ChartDataTable )
            {
                data = (ChartDataTable)dataTable;
                
                maxValue  = 0;
                rows      = data.getEndIndex();
                values    = new double[rows][columns];
                // enabled is cleared and then raised only if a final-row cell fails to parse;
                // loadData leaves it as it was.
                enabled = false;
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
                            // Failures in earlier rows only store 0 and do not touch the flag.
                            if(  (row==(rows-1)) ) enabled = true;
                        }
                        
                        if( col==0 && maxValue < values[row][col] ) maxValue  = values[row][col];
                        
                    }
                }
            }
    }
    
    @Override
    public void computeRange(ChartArea mainRegion, ChartArea refRegion, SelectionState state, PricePoint range)
    {
        try {
            if( data!=null && rows>0 )
            {
                // Clamped to 0..rows-2, and endPos spans one screen of slots plus one. For
                // example, width 100, step 2, state.startPos 0 and rows 30 give min(29, 51) = 29.
                int startPos = Math.max(0, Math.min(rows-2, state.startPos) );
                int endPos = Math.min(rows-1, state.startPos+(mainRegion.width)/state.step +1);
                
                // The bounds start at opposite extremes (as doubles) so the first visible value
                // replaces them.
                range.xValue = -Long.MAX_VALUE;
                range.yValue = Long.MAX_VALUE;
                secondaryRange.xValue = -Long.MAX_VALUE;
                secondaryRange.yValue = Long.MAX_VALUE;
                for( int row=startPos+0; row<=endPos; row++ )
                {
                    if( range.xValue< values[row][0])    range.xValue  = values[row][0];
                    // A final row with both columns 0 is kept out of the minima but still counts
                    // for the maxima. For example, column 0 values {5, 2, 0}, with the last row
                    // all 0, give 5 and 2.
                    if( range.yValue > values[row][0] && !(row==(rows-1) && values[row][0]==0 && values[row][1]==0)) range.yValue = values[row][0];
                    // secondaryRange is reset on each call, so its bounds follow the visible rows.
                    if( secondaryRange.xValue < values[row][1] ) secondaryRange.xValue = values[row][1];
                    if( secondaryRange.yValue > values[row][1] && !(row==(rows-1) && values[row][0]==0 && values[row][1]==0)) secondaryRange.yValue= values[row][1];
                }
                // With no visible rows, endPos below startPos, the range becomes 0 to 1.
                if( range.yValue==Long.MAX_VALUE ) range.yValue =0.0;
                if( range.xValue==-Long.MAX_VALUE ) range.xValue =range.yValue+1;
    
            }
        } catch (Exception exc) {
            // Any exception, such as a zero step, falls back to 0 to 1.
            range.yValue = 0.0;
            range.xValue = 1.0;
        }
        
    }

    @Override
    public void drawValue(Canvas g, ChartArea region, SelectionState state, PricePoint range)
    {
            if( data!=null )
            {
                // The axis uses valueFormat and the inherited bandIndex, and only once data is
                // set.
                ChartRenderer.drawPriceAxis(g, region, state, range, bandIndex, lineWidth, valueFormat);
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
