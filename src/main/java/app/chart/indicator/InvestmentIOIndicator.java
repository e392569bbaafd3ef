/*
 * Plots two columns of a numeric table in one band: column 1 as bars scaled by its own range, and
 * column 0 as a line scaled by the range the caller passes in. setData or loadData parse both
 * columns into values and set the inherited enabled flag when a cell fails to parse; draw then
 * hands that flag to the line renderer. computeRange scans the visible rows once and fills range
 * from column 0 and secondaryRange from column 1. When the final row holds 0 in both columns, it
 * is left out of both minimums. The legend has two template sets: one ends in pageName and the
 * other in the HUNDMILLION property.
 */
package app.chart.indicator;

import android.graphics.Canvas;
import android.graphics.Paint;

import app.chart.data.ChartDataTable;

import com.drateto.finance.chart.ChartArea;
import com.drateto.finance.chart.ChartData;
import com.drateto.finance.chart.ChartRenderer;
import com.drateto.finance.chart.PricePoint;
import com.drateto.finance.chart.SelectionState;

import indicator.BaseChart;
import indicator.Param;

import java.text.DecimalFormat;

public class InvestmentIOIndicator extends BaseChart 
{		
	/**
	 * Names are read from the shared props when the class loads; the two labels go into both
	 * template sets.
	 */
	public static String investmentIOName = props.getProperty("InvestmentIO");    // 指標的名稱
	public static String investmentIOLabel1 = props.getProperty("InvestmentIOLabel1");    // 線一名稱
	public static String investmentIOLabel2 = props.getProperty("InvestmentIOLabel2");    // 線二名稱    
	private int rowCount;    // 資料筆數
    private double [][] values;  // 指標的值
    private ChartDataTable dataTable = null;
    /**
     * Largest column-0 value from the last load; column 1 is not counted, and the value restarts
     * at 0 on each load.
     */
    private double maxValue = 0; // 最大值
    private Paint linePaint = new Paint();
	/**
	 * Column 0 feeds the line and column 1 feeds the bars.
	 */
	private int columnCount = 2;	//欄位個數   
    private int lineWidth = 4; // 線條的寬度    
    /**
     * Separate range for the bar column; reset at the start of each computeRange pass.
     */
    private PricePoint secondaryRange = new PricePoint();
    public InvestmentIOIndicator() {
    	// Axis values show at most three decimal places, without trailing zeros.
    	valueFormat = new DecimalFormat("0.###");
        // Both arrays hold one template per column, in column order; labels end with pageName, and
        // altLabels end with the HUNDMILLION property text.
        labels = new String[]{investmentIOLabel1 + ":%s" + pageName, investmentIOLabel2 + ":%s" + pageName};
        altLabels = new String[]{investmentIOLabel1 + ":%s" + props.getProperty("HUNDMILLION"), investmentIOLabel2 + ":%s" + props.getProperty("HUNDMILLION")};      
    }

    /**
     * 畫圖
     */
    @Override
    public void draw(Canvas canvas, ChartArea area, SelectionState sel, PricePoint range) 
    {
        ChartRenderer.drawGrid(canvas, area, lineWidth);
        if(dataTable != null && rowCount > 0 && values != null)
        {
            linePaint.reset();  

            // Bars are drawn first so the line is painted over them; each series gets its own
            // range, so the two columns need not share a scale.
            ChartRenderer.drawCenteredBars(canvas, area.width, area.height, sel, secondaryRange, values, 1);            
            // The enabled flag set while parsing is passed along with column 0 to the line
            // renderer.
            ChartRenderer.drawMatrixLineSeriesEx(canvas, ChartRenderer.paletteColor(0), area.width, area.height, sel, range, values, 0, enabled);

            int pos = sel.startPos;
            int step = sel.step;
            if (sel.index != -1) {
            	float x = (step * 2 * (sel.index - pos) + step - 1) / 2.0f;
                linePaint.setColor(0xFFFFB600);
                linePaint.setStrokeWidth(ChartRenderer.strokeWidth);
                canvas.drawLine(x, 0, x, area.height, linePaint);
            }
        }
    }
    /**
     * 讀入資料
     */
    @Override
    public void loadData(ChartData data, int startIndex) 
    {
        if (data instanceof ChartDataTable) {	        	
            dataTable = (ChartDataTable)data;	            
            maxValue = 0;            
            // startIndex is not used; every row up to getEndIndex is parsed.
            rowCount = dataTable.getEndIndex() ;
            values = new double[rowCount][columnCount];

            for(int i = 0;i < rowCount;i ++){
                for(int j = 0;j < columnCount;j ++){
                    try{
                        values[i][j] = Double.parseDouble(dataTable.getCell(i, j));
                    }catch(Exception ex){
                        values[i][j] = 0;
                        // loadData only ever sets enabled to true and never clears it; setData
                        // clears it before its loop.
                        enabled = true;
                    }
                    if(j == 0)
                    {
	                    if(maxValue < values[i][j]){
	                        maxValue = values[i][j];
	                    }
                    }
                }
            }
        }
       
    }
    /**
     * 設定資料
     */
    @Override
    public void setData(ChartData data) 
    {
        if (data == null) {
            dataTable = null;
            maxValue = 0;
            rowCount = 0;
            values = null;
        } else if (data instanceof ChartDataTable) 
        {
        	
            dataTable = (ChartDataTable)data;	            
            maxValue = 0;            
            rowCount = dataTable.getEndIndex() ;
            values = new double[rowCount][columnCount];
            // Cleared before parsing, so after the loop the flag is true only if this table had a
            // cell that failed to parse.
            enabled = false;
            for(int i = 0;i < rowCount;i ++){
                for(int j = 0;j < columnCount;j ++){
                	try{
                		 values[i][j] = Double.parseDouble(dataTable.getCell(i, j));
                	}catch(Exception ex){
                		values[i][j] = 0;
                		enabled = true;
                	}	                    
                    if(j == 0)
                    {
	                    if(maxValue < values[i][j]){
	                        maxValue = values[i][j];
	                    }
                    }
                }
            }
        }
    }
    /**
     * 計算數值範圍
     */
    @Override
    public void computeRange(ChartArea area, ChartArea mainArea, SelectionState sel, PricePoint range) 
    {    
    	try{
    		if(dataTable != null && rowCount > 0)
    		{
	            // The window runs from the clamped start to startPos + width / step + 1, capped at
	            // the last row: rowCount 30, startPos 25, width 60 and step 10 give i = 25 and to
	            // = min(29, 32) = 29.
	            int i = Math.max(0, Math.min(rowCount - 2, sel.startPos));
	            int to = Math.min(rowCount - 1, sel.startPos + area.width / sel.step + 1);
	            
	            double minRefValue = 0;
	            if(values == null) return;
                // Read at the clamped start.
                minRefValue = values[i][0];               
	           		             
	            // Both ranges are seeded with the extremes of long, so the first scanned row
	            // replaces all four ends.
	            range.xValue = Long.MIN_VALUE;
	            range.yValue = Long.MAX_VALUE;
	            secondaryRange.xValue = Long.MIN_VALUE;
	            secondaryRange.yValue = Long.MAX_VALUE;
	            while (i <= to) {  	            	    	
	                {
	                    if (range.xValue < values[i][0])
	                    {
	                        range.xValue = values[i][0];
	                    }
	                    
	                   
	                    // 最後一筆兩欄皆為 0 時不列入最小值
	                    if (range.yValue > values[i][0])
	                    {	                    		
		                    // A last row holding 0 in both columns is left out of the minimum but
		                    // still counts for the maximum: column-0 values 5, 7 and a final 0,
		                    // with that final row's other cell also 0, give a bottom of 5 and a
		                    // top of 7.
		                    if(i == rowCount - 1 && values[i][0]==0 && values[i][1]==0)
		                    {
		                    	
		                    }
		                    else
		                    {		                	
		                    	range.yValue = values[i][0];
		                    }
	                    }  
	                    
	                	            	
	                    // Column 1 gets the same top and bottom scan, kept in secondaryRange for
	                    // the bars.
	                    if (secondaryRange.xValue < values[i][1]) {
	                    	secondaryRange.xValue = values[i][1];
	                    }
	                    if (secondaryRange.yValue > values[i][1]) {
		                    
		                    // The same all-zero last-row rule applies here, so that row is skipped
		                    // for the bar minimum too.
		                    if(i == rowCount - 1 && values[i][0]==0 && values[i][1]==0)
		                    {
		                    	
		                    }
		                    
		                    else
		                    {		                    
		                    	secondaryRange.yValue = values[i][1];
		                    }
	                    }     
	                    
	                }
	                i++;
	            }
	            // A bottom still at its seed means no row set it, and 0 is used instead.
	            if(range.yValue == Long.MAX_VALUE) {
	                range.yValue = 0;
	            }
	            if(secondaryRange.yValue == Long.MAX_VALUE) {
	                secondaryRange.yValue = 0;
	            }
	            if(range.xValue == Long.MIN_VALUE){
	            	// A missing top for the line is set one unit above its bottom.
	            	range.xValue=range.yValue+1;	            	
	            }	  
	        }
    	}catch(Exception ex){
    		// On failure only the caller's range is reset, to 0 to 1; secondaryRange is left as
    		// the scan had set it.
    		range.yValue = 0;
            range.xValue = 1;
    	}	    		    		    	    			
    }

    /**
     * 畫值
     */
    @Override
    public void drawValue(Canvas canvas, ChartArea area, SelectionState sel, PricePoint range) {
        if(dataTable != null) {
            // The axis uses valueFormat, set in the constructor, rather than a fixed two-decimal
            // format.
            ChartRenderer.drawPriceAxis(canvas, area, sel, range, bandIndex, lineWidth, valueFormat);
        }
    }
	    

    @Override
    public String getName() {
        return investmentIOName;
    }
    @Override
    public int getLabelCount() {
        // Two labels, one per column.
        return columnCount;
    }
    
    @Override
    public int getDirection(int index, SelectionState sel)
    {
        // The inherited helper derives the trend at the selected row from values.
        return trendAt(index, sel, values);                
    }
    /*
     * 取得標籤值
     */
    
    @Override
    public String getLabel(int index, SelectionState sel) 
    {       
        // The inherited formatter fills the template at index with the selected row's value.
        return formatIndexValue(index,sel,values);                
    }


    @Override
    public void setParam(Param param) {
    }
    @Override
    public Param getParam() {
        return null;
    }
    @Override
    public Param createParam() {
        return null;
    }
	@Override
	public void setStyle(int style)
	{
	   // The style number is used as the line width for the grid and the axis.
	   lineWidth = style;
	}
}
