/*
 * Loads a four-column table of numbers into a row-by-column array of doubles and plots each column
 * as its own line in one chart band. setData or loadData must run first, because they fill values,
 * rowCount and dataTable, which draw, computeRange, drawValue and getLabel then read. computeRange
 * scans only the rows in view to set the band's top and bottom. draw then passes that same range
 * to all four lines and to the selection marker. A cell that fails to parse becomes 0, so one bad
 * cell never stops a load.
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

public class FuturesAmountIndicator extends BaseChart{
		/**
		 * Display strings are read from the shared props once, when the class loads; the four line
		 * names become the legend templates in the constructor.
		 */
		public static String futuresAmountName = props.getProperty("FuturesAmount");    //指標名稱
	    public static String futuresAmountLabel1 = props.getProperty("FuturesAmountLabel1");    //線一名稱
	    public static String futuresAmountLabel2 = props.getProperty("FuturesAmountLabel2");    //線二名稱
	    public static String futuresAmountLabel3 = props.getProperty("FuturesAmountLabel3");    //線三名稱
	    public static String futuresAmountLabel4 = props.getProperty("FuturesAmountLabel4");    //線四名稱
	    /**
	     * Number of rows copied from the table, taken from getEndIndex; it is also the first
	     * dimension of values, and 0 whenever setData receives null.
	     */
	    private int rowCount;    //資料筆數
	    /**
	     * Parsed cells indexed as [row][column]; null until data arrives, which is why draw checks
	     * it before plotting.
	     */
	    private double [][] values;    //數值
	    private ChartDataTable dataTable = null;
	    /**
	     * Largest parsed value from the last load; it restarts at 0 each time, so it never falls
	     * below 0 even when every value is negative.
	     */
	    private double maxValue = 0;
	    /**
	     * Reused for the selection line and reset at the start of each draw, so no earlier setting
	     * carries over.
	     */
	    private Paint linePaint = new Paint();

	    private int columnCount = 4;
	    /**
	     * Passed to both the grid and the price axis; setStyle replaces it.
	     */
	    private int lineWidth = 4;    //線條的寬度
	   
	    private DecimalFormat numberFormat = new DecimalFormat("0.00");    //數字顯示格式
	    
	    
	    public FuturesAmountIndicator() {
	        // One template per column, in column order; the %s slot is where the selected row's
	        // value goes.
	        labels = new String[]{futuresAmountLabel1 + ":%s", futuresAmountLabel2 + ":%s", futuresAmountLabel3 + ":%s", futuresAmountLabel4 + ":%s"};
	    }
	    /**
	     * 畫圖
	     */
	    @Override
	    public void draw(Canvas canvas, ChartArea area, SelectionState sel, PricePoint range) {
	        // The grid is drawn even with no data, so an empty band still shows its frame.
	        ChartRenderer.drawGrid(canvas, area, lineWidth);
	        if(dataTable != null && rowCount > 0 && values != null){

	            linePaint.reset();
	            // Column n is drawn in palette colour n, and every call receives the same range
	            // object, so the four lines are scaled against one top and bottom.
	            ChartRenderer.drawMatrixLineSeries(canvas, ChartRenderer.paletteColor(0), area.width, area.height, sel, range, values, 0);
	            ChartRenderer.drawMatrixLineSeries(canvas, ChartRenderer.paletteColor(1), area.width, area.height, sel, range, values, 1);
	            ChartRenderer.drawMatrixLineSeries(canvas, ChartRenderer.paletteColor(2), area.width, area.height, sel, range, values, 2);
	            ChartRenderer.drawMatrixLineSeries(canvas, ChartRenderer.paletteColor(3), area.width, area.height, sel, range, values, 3);           
	            
	            //畫選取線
	            int pos = sel.startPos;
	            int step = sel.step;
	            // An index of -1 means nothing is selected, and no marker is drawn.
	            if (sel.index != -1) {
	            	// Centre of the selected bar: half of step * 2 * offset + step - 1, e.g. step
	            	// 10, offset 3 gives (60 + 9) / 2 = 34.5.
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
	    public void loadData(ChartData data, int startIndex) {
	        if (data instanceof ChartDataTable) {	        	
	            dataTable = (ChartDataTable)data;
	            maxValue = 0;
	            // Every row up to getEndIndex is parsed and startIndex is not used, so each load
	            // rebuilds the whole array.
	            rowCount = dataTable.getEndIndex() ;
	            values = new double[rowCount][columnCount];

	            for(int i = 0;i < rowCount;i ++){
	                for(int j = 0;j < columnCount;j ++) {
	                    // As in setData, a value that does not parse is stored as 0.
	                    try{
	                        values[i][j] = Double.parseDouble(dataTable.getCell(i, j));
	                    }catch(Exception ex){
	                        values[i][j] = 0;
	                    }
	                    if(maxValue < values[i][j]){
	                        maxValue = values[i][j];
	                    }                   
	                }
	            }
	        }
	    }

	    /**
	     * 設定資料
	     */
	    @Override
	    public void setData(ChartData data) {
	        // A null table clears all state; after that draw paints only the grid, and
	        // computeRange and drawValue do nothing.
	        if (data == null) {
	            dataTable = null;
	            maxValue = 0;
	            rowCount = 0;
	            values = null;
	        } else if (data instanceof ChartDataTable) {
	            // A ChartData that is neither null nor a ChartDataTable leaves the previous data
	            // in place.
	            dataTable = (ChartDataTable)data;
	            maxValue = 0;
	            rowCount = dataTable.getEndIndex() ;
	            values = new double[rowCount][columnCount];
	            for(int i = 0;i < rowCount;i ++){
	                for(int j = 0;j < columnCount;j ++){
	                	try{
	                		 values[i][j] = Double.parseDouble(dataTable.getCell(i, j));
	                	}catch(Exception ex){
	                		values[i][j] = 0;
	                	}	                    
	                    if(maxValue < values[i][j]){
	                        maxValue = values[i][j];
	                    }
	                }
	            }
	        }
	    }
	    /**
	     * 計算數值範圍
	     */
	    @Override
	    public void computeRange(ChartArea area, ChartArea mainArea, SelectionState sel, PricePoint range) {
	    	try{
	    		if(dataTable != null && rowCount > 0){
		            // Start is clamped to at least 0 and at most rowCount - 2.
		            int i = Math.max(0, Math.min(rowCount - 2, sel.startPos));
		            // The last row in view is the start plus the number of rows that fit in the
		            // width, plus one, capped at the last row: rowCount 100, startPos 95, width
		            // 300 and step 10 give i = 95 and to = min(99, 126) = 99.
		            int to = Math.min(rowCount - 1, sel.startPos + area.width / sel.step + 1);
		            
		            // Both ends are seeded with the extremes of long so the first value scanned
		            // replaces them; xValue ends as the band's top and yValue as its bottom.
		            range.xValue = Long.MIN_VALUE;
		            range.yValue = Long.MAX_VALUE;
		            while (i <= to) {		           
		                for(int j = 0;j < columnCount;j ++) {
		                    if (range.xValue < values[i][j]) {
		                        range.xValue = values[i][j];
		                    }

		                    if (range.yValue > values[i][j]) {
		                        range.yValue = values[i][j];
		                    }
		                }
		                i++;
		            }
		            // If the bottom still holds its seed, no row was scanned, and the bottom falls
		            // back to 0.
		            if(range.yValue == Long.MAX_VALUE) {
		                range.yValue = 0;
		            }
		            
		            if(range.xValue == Long.MIN_VALUE){
		            	
		            	// With no top found, the top is set one unit above the bottom so the band
		            	// keeps a nonzero height.
		            	range.xValue=range.yValue+1;
		            }
		        }
	    	}catch(Exception ex){
	    		// Any failure, such as a row index out of range or a step of 0 in the division
	    		// above, leaves a default band from 0 to 1.
	    		range.yValue = 0;
	            range.xValue = 1;
	    	}	    	
	    }

	    /**
	     * 畫值
	     */
	    @Override
	    public void drawValue(Canvas canvas, ChartArea area, SelectionState sel, PricePoint range) {
	        if(dataTable !=null) {
	            // Axis labels use the two-decimal numberFormat.
	            ChartRenderer.drawPriceAxis(canvas, area, sel, range, bandIndex ,lineWidth, numberFormat);
	        }
	    }	    

	    @Override
	    public String getName() {
	        return futuresAmountName;
	    }
	    @Override
	    public int getLabelCount() {
	        // One label per column, matching the four templates built in the constructor.
	        return columnCount;
	    }
	    /*
	     * 取得標籤值
	     */
	    @Override
	    public String getLabel(int index, SelectionState sel) {
	        // The inherited formatter fills the template at index with the selected row's value
	        // from values.
	        return formatValue(index, sel, values);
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
	        // The style number is used directly as the line width for the grid and the axis.
	        lineWidth = style;
	    }
	   
	}
