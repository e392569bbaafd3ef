/*
 * Plots one column of values as bars with drawCenteredBars, against a range made symmetric about
 * zero. setData or loadData parse column 0 of the table into values and record its largest and
 * smallest entries. computeRange takes the largest magnitude among the rows in view and mirrors it
 * for the bottom. draw then scales the bars and the selection marker against that range.
 * getDirection and getLabel pass the same array to inherited helpers for the selected row's trend
 * and text.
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

public class InvestmentDealIndicator extends BaseChart{
		public static String investmentDealName = props.getProperty("InvestmentDeal"); // 指標的名稱
	    /**
	     * Single legend name, used to build the one label template.
	     */
	    public static String investmentDealLabel1 = props.getProperty("InvestmentDealLabel1");	
	    private int rowCount;	// 資料筆數
	    private double[][] values;	// 指標的值
	    private ChartDataTable dataTable = null;
	    private double maxValue = 0;	// 最大值
	    /**
	     * Smallest value from the last load; it restarts at 0 each time, so it never rises above
	     * 0.
	     */
	    private double minValue=0;
	    private Paint linePaint = new Paint();
	    /**
	     * Only one column is kept per row, so values is rowCount by 1.
	     */
	    private int columnCount = 1;	//欄位個數
	    private int lineWidth = 4; // 線條的寬度	    
	    private DecimalFormat numberFormat = new DecimalFormat("0.00"); // 數值顯示格式

	    public InvestmentDealIndicator() {
	        labels = new String[]{investmentDealLabel1 + ":%s"};	      
	    }
	    /**
	     * 畫圖
	     */
	    @Override
	    public void draw(Canvas canvas, ChartArea area, SelectionState sel, PricePoint range) {
	        ChartRenderer.drawGrid(canvas, area, lineWidth);
	        if(dataTable != null && rowCount > 0 && values != null){
	            linePaint.reset();       	
	            // Column 0 is drawn as bars against the symmetric range that computeRange
	            // produced.
	            ChartRenderer.drawCenteredBars(canvas, area.width, area.height, sel, range, values, 0);

	            int pos = sel.startPos;
	            int step = sel.step;
	            if (sel.index != -1) {
	            	// Integer division truncates the centre: step 10 and offset 3 give (60 + 9) /
	            	// 2 = 34.
	            	int x = (step * 2 * (sel.index - pos) + step - 1) / 2;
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
	            minValue=0;
	            // startIndex is not used; all rows up to getEndIndex are parsed on every load.
	            rowCount = dataTable.getEndIndex() ;
	            values = new double[rowCount][columnCount];
	            for(int i = 0;i < rowCount;i ++){	               
	                    // Only column 0 is read.
	                    try{
	                    	values[i][0] = Double.parseDouble(dataTable.getCell(i, 0));
	                    }catch(Exception ex){
	                    	// A cell that cannot be parsed becomes 0, which still takes part in
	                    	// both the maximum and minimum checks.
	                    	values[i][0] = 0;
	                    }
	                    if(maxValue < values[i][0]){
	                        maxValue = values[i][0];
	                    }
	                    if(minValue > values[i][0]){
	                        minValue = values[i][0];
	                    }
	                                 
	            }
	        }
	    }
	    /**
	     * 設定資料
	     */
	    @Override
	    public void setData(ChartData data) {
	        // A null table clears all fields, so draw paints only the grid and computeRange leaves
	        // the range unchanged.
	        if (data == null) {
	            dataTable = null;
	            maxValue = 0;
	            minValue=0;
	            rowCount = 0;
	            values = null;
	        } else if (data instanceof ChartDataTable) {	        	
	            dataTable = (ChartDataTable)data;	            
	            maxValue = 0;
	            minValue=0;
	            rowCount = dataTable.getEndIndex() ;
	            values = new double[rowCount][columnCount];

	            for(int i = 0;i < rowCount;i ++){
	                for(int j = 0;j < columnCount;j ++){
	                	try{
	                		 values[i][j] = Double.parseDouble(dataTable.getCell(i, j));
	                	}catch(Exception ex){
	                		values[i][j] = 0;
	                	}	                    
	                    // With columnCount 1 only j == 0 occurs, so these checks track column 0,
	                    // as loadData does.
	                    if(j==0)
	                    {
		                    if(maxValue < values[i][j]){
		                        maxValue = values[i][j];
		                    }
	                    }
	                    if(j==0)
	                    {
		                    if(minValue > values[i][j]){
		                        minValue = values[i][j];
		                    }
	                    }
	                }
	            }
	        }
	    }
	    /**
	     * 計算數值範圍(以絕對值最大者為上下界)
	     */
	    @Override
	    public void computeRange(ChartArea area, ChartArea mainArea, SelectionState sel, PricePoint range) {
	    	try{
	    		if(dataTable != null && rowCount > 0){
		            int i = Math.max(0, Math.min(rowCount - 2, sel.startPos));
		            // The window runs from the clamped start to startPos + width / step + 1,
		            // capped at the last row: rowCount 50, startPos 40, width 100 and step 10 give
		            // i = 40 and to = min(49, 51) = 49.
		            int to = Math.min(rowCount - 1, sel.startPos + area.width / sel.step + 1);
		            // Initial bound is the absolute value of the first value; the loop replaces
		            // it with any larger magnitude.
		            range.xValue = Math.abs(values[i][0]);
	               
		            int pos = sel.startPos;
		            // The scan starts at the row after startPos and runs through to, raising the
		            // top whenever a larger magnitude appears.
		            while (++pos <= to) 
		            {
		                if (range.xValue < Math.abs(values[pos][0])) 
		                {
		                    range.xValue =Math.abs(values[pos][0]);
		                }		                   
		            }
		            
		                // The bottom mirrors the top so zero sits in the middle of the band:
		                // values -5 and 3 give a top of 5 and a bottom of -5.
		                range.yValue = range.xValue*-1;
		              
		           	           
		            
		        }
	    	}catch(Exception ex){
	    		// Any failure, such as a row outside values or a step of 0, resets the band to 0
	    		// to 1.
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
	            // The axis uses two-decimal formatting and the inherited bandIndex.
	            ChartRenderer.drawPriceAxis(canvas, area, sel, range, bandIndex , lineWidth, numberFormat);
	        }
	    }	    

	    @Override
	    public String getName() {
	        return investmentDealName;
	    }
	    @Override
	    public int getLabelCount() {
	        // One label, for the single column.
	        return columnCount;
	    }
	    @Override
	    public int getDirection(int index, SelectionState sel)
	    {
	        // The inherited helper works out the trend at the selected row from values.
	        return trendAt(index, sel, values);
	    }
	    /*
	     * 取得標籤值
	     */
	    @Override
	    public String getLabel(int index, SelectionState sel) {
	        // Fills the single template with the selected row's value through the inherited
	        // formatter.
	        return formatIndexValue(index, sel, values);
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
	        // The style number becomes the line width for the grid and the axis.
	        lineWidth = style;
	    }
}
