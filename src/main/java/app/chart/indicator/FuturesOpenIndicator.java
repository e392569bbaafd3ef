/*
 * Reads a four-column numeric table into a [row][column] array and draws the columns as four lines
 * that share one vertical range. setData or loadData fill values, rowCount and dataTable.
 * computeRange then reads those fields to set the range for the rows currently visible, and draw
 * and drawValue use that range to plot the lines, the selection marker and the axis. Unparseable
 * cells are stored as 0, and a null table clears everything, so the band then shows only its grid.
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

/*
 * 未平倉量
 */
public class FuturesOpenIndicator extends BaseChart{
	/**
	 * Names are looked up in the shared props when the class loads; the four labels are used for
	 * the legend templates.
	 */
	public static String futuresOpenName = props.getProperty("FuturesOpen"); // 指標的名稱
    public static String futuresOpenLabel1 = props.getProperty("FuturesOpenLabel1"); // 線一名稱
    public static String futuresOpenLabel2 = props.getProperty("FuturesOpenLabel2"); // 線二名稱
    public static String futuresOpenLabel3 = props.getProperty("FuturesOpenLabel3"); // 線三名稱
    public static String futuresOpenLabel4 = props.getProperty("FuturesOpenLabel4"); // 線四名稱

    /**
     * Taken from getEndIndex on each load; it sizes values and bounds every loop and index clamp
     * below.
     */
    private int rowCount;	// 資料筆數
    private double[][] values;	// 指標的值
    private ChartDataTable dataTable = null;
    private double maxValue = 0;	// 最大值
    /**
     * Paint for the selection line only, reset before each use.
     */
    private Paint linePaint = new Paint();
    
    private int columnCount = 4;	//欄位個數
    private int lineWidth = 4; // 線條的寬度
    
    private DecimalFormat numberFormat = new DecimalFormat("0.00"); // 數值顯示格式

    public FuturesOpenIndicator() {
    	// Templates follow column order, so label index n describes column n.
    	labels = new String[]{futuresOpenLabel1 + ":%s", futuresOpenLabel2 + ":%s", futuresOpenLabel3 + ":%s", futuresOpenLabel4 + ":%s"};  
    }
    /**
     * 畫圖
     */
    @Override
    public void draw(Canvas canvas, ChartArea area, SelectionState sel, PricePoint range) {
        // The grid comes first, so the lines and marker are painted over it, and it appears even
        // when no data is set.
        ChartRenderer.drawGrid(canvas, area, lineWidth);
        if(dataTable != null && rowCount > 0 && values != null){
            linePaint.reset();
            // All four columns receive the same range, so their heights are directly comparable;
            // only the palette colour differs.
            ChartRenderer.drawMatrixLineSeries(canvas, ChartRenderer.paletteColor(0), area.width, area.height, sel, range, values, 0);
            ChartRenderer.drawMatrixLineSeries(canvas, ChartRenderer.paletteColor(1), area.width, area.height, sel, range, values, 1);
            ChartRenderer.drawMatrixLineSeries(canvas, ChartRenderer.paletteColor(2), area.width, area.height, sel, range, values, 2);
            ChartRenderer.drawMatrixLineSeries(canvas, ChartRenderer.paletteColor(3), area.width, area.height, sel, range, values, 3);

            int pos = sel.startPos;
            int step = sel.step;
            if (sel.index != -1) {
            	// Horizontal centre of the selected bar relative to the first visible row: step 8
            	// and offset 2 give (32 + 7) / 2 = 19.5.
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
            // startIndex plays no part; the whole table up to getEndIndex is reloaded each time.
            rowCount = dataTable.getEndIndex() ;
            values = new double[rowCount][columnCount];

            for(int i = 0;i < rowCount;i ++){
                for(int j = 0;j < columnCount;j ++){
                    try{
                        // Any parse failure, including a missing cell, becomes 0, and that 0 still
                        // takes part in the maximum check below.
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
        // Clearing dataTable and values makes draw, computeRange and drawValue skip their data
        // work until a new table is set.
        if (data == null) {
            dataTable = null;
            maxValue = 0;
            rowCount = 0;
            values = null;
        } else if (data instanceof ChartDataTable) {	        	
            // Any type other than ChartDataTable is ignored and keeps the current data.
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
	            // First visible row, limited to rowCount - 2 and never below 0.
	            int i = Math.max(0, Math.min(rowCount - 2, sel.startPos));
	            // The visible window ends at startPos plus width / step plus one, never past the
	            // last row: startPos 0, width 200 and step 10 with 15 rows give to = min(14, 21) =
	            // 14.
	            int to = Math.min(rowCount - 1, sel.startPos + area.width / sel.step + 1);

	            // Seeds are the extremes of long, so any real value replaces them on the first
	            // comparison.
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
	            // A bottom still at its seed means nothing was scanned, and 0 is used instead.
	            if(range.yValue == Long.MAX_VALUE) {
	                range.yValue = 0;
	            }
	            
	            if(range.xValue == Long.MIN_VALUE){
	            	
	            	// A missing top is placed one unit above the bottom so the band never has zero
	            	// height.
	            	range.xValue=range.yValue+1;
	            }	  
	        }
    	}catch(Exception ex){
    		// Errors such as a step of 0 or a row outside values fall back to a band from 0 to 1.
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
            // The axis uses two decimal places and the inherited bandIndex.
            ChartRenderer.drawPriceAxis(canvas, area, sel, range, bandIndex ,lineWidth, numberFormat);
        }
    }	    

    @Override
    public String getName() {
        return futuresOpenName;
    }
    @Override
    public int getLabelCount() {
        // The label count equals the column count of four.
        return columnCount;
    }
    /*
     * 取得標籤值
     */
    @Override
    public String getLabel(int index, SelectionState sel) {
        // The inherited formatter reads the selected row from values to fill the template at
        // index.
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
        // setStyle only changes the line width used by the grid and the axis.
        lineWidth = style;
    }   
}
