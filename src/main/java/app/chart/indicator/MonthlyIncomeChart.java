/*
 * Plots two columns together: column 1 as bars and column 0 as a line, plus a cursor line at the
 * selected row. setData or loadData parse the table into values. computeRange then gives the line
 * a range from 0 up to the window's column-0 maximum, and writes the column-1 minimum and maximum
 * into the seriesRange field. draw reads both ranges. seriesRange is state shared between
 * computeRange and draw and keeps its last values when computeRange exits early.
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
 * 月營收
 */
public class MonthlyIncomeChart extends BaseChart{

	public static String incomeName = props.getProperty("MonthlyIncome");
	public static String incomeLabel1 = props.getProperty("MonthlyIncomeLabel1");
	public static String incomeLabel2 = props.getProperty("MonthlyIncomeLabel2");

	private int rowCount;
	
	private ChartDataTable dataTable = null;

	private double[][] values;

	private double maxValue = 0.0;
	
	private Paint cursorPaint = new Paint();
	
	/**
	 * 線條段數
	 */
	private int seriesCount = 2;
	/**
	 * 邊界距離
	 */
	private int margin = 4;
	
	private PricePoint seriesRange = new PricePoint();
	
	/**
	 * 數值格式化
	 */
	private DecimalFormat format = new DecimalFormat("0.00");
	
	/**
	 * 建構子
	 */
	public MonthlyIncomeChart(){
		// Two patterns, one per column, and seriesCount is fixed at 2 to match them.
		labels = new String[]{incomeLabel1 + ":%s", incomeLabel2 + ":%s"};
	}		
	
	@Override
	public void draw(Canvas c,ChartArea area,SelectionState state,PricePoint graphics) {
		int x;
		ChartRenderer.drawGrid(c, area, margin);
		if(dataTable == null || rowCount <= 0 || values == null) {
			return;
		}
		cursorPaint.reset();
		// Bars use column 1 with seriesRange, and the line uses column 0 with graphics, so each
		// series has its own vertical scale.
		ChartRenderer.drawCenteredBars(c, area.width, area.height, state, seriesRange, values, 1);
		ChartRenderer.drawMatrixLineSeriesEx(c, ChartRenderer.paletteColor(0), area.width, area.height, state, graphics, values, 0, enabled);
		
		x = state.startPos;
		int step = state.step;
		// 游標垂直線
		if(state.index != -1) {
			int xx = step * 2 * (state.index - x) + step - 1;
			xx /= 2;
			cursorPaint.setColor(0xFFFFB600);
			cursorPaint.setStrokeWidth(ChartRenderer.strokeWidth);
			c.drawLine(xx, 0, xx, area.height, cursorPaint);
		}		
	}
	
	/**
	 * 輸入資料
	 * @param dv 輸入資料 
	 * @param reset 重設
	 */	
	@Override
	public void loadData(ChartData dv,int reset) {
		if (dv instanceof ChartDataTable) {
			dataTable = (ChartDataTable) dv;
			maxValue = 0.0;			
			rowCount = dataTable.getEndIndex();
			values = new double[this.rowCount][seriesCount];
			for (int i = 0; i < rowCount; i++) {				
				for (int j = 0; j < seriesCount; j++) {
					try{
						values[i][j] = Double.parseDouble(dataTable.getCell(i, j));
					}catch(Exception ex){
						values[i][j] = 0;
					}
					// maxValue tracks column 0 only, starting at 0.0, so it never goes below 0.
					if (j == 0 && maxValue < values[i][j]) {
						maxValue = values[i][j];
					}					
				}
			}
		}
	}	
	
	@Override
	public void setData(ChartData data) {
		if(data == null) {
			dataTable = null;			
			maxValue = 0.0;
			rowCount = 0;
			values = null;
			return;
		}
		if (data instanceof ChartDataTable) {
			dataTable = (ChartDataTable) data;
			maxValue = 0.0;			
			rowCount = dataTable.getEndIndex();
			values = new double[this.rowCount][seriesCount];
			// enabled is cleared here and set only when a cell of the last row fails to parse;
			// draw passes it to the line renderer.
			enabled = false;
			for (int i = 0; i < rowCount; i++) {				
				for (int j = 0; j < seriesCount; j++) {
					try{
						values[i][j] = Double.parseDouble(dataTable.getCell(i, j));
					}catch(Exception e){
						values[i][j] = 0.0;	
						if(i == rowCount - 1)
							enabled = true;
					}
					if (j == 0 && maxValue < values[i][j]) {
						maxValue = values[i][j];
					}					
				}
			}
		}
	}	
	
	/**
	 * 計算y軸最大值與最小值
	 */
	@Override
	public void computeRange(ChartArea bounds, ChartArea seriesRect, SelectionState state, PricePoint graphics) {
		try {
			if(dataTable == null || rowCount <= 0) {
				return;
			}			
			int min = Math.max(0, Math.min(rowCount - 2, state.startPos));
			int max = Math.min(rowCount - 1, state.startPos + bounds.width / state.step + 1);
			
			// Both maxima are seeded from the first window row, and the minimum of column 1 starts
			// from the same cell.
			graphics.xValue = values[min][0];
			seriesRange.yValue = seriesRange.xValue = values[min][1];
			for (int i = state.startPos + 1; i <= max; i++) {
				if(graphics.xValue < values[i][0]) {
					graphics.xValue = values[i][0];
				}				
				if(seriesRange.xValue < values[i][1]) {
					seriesRange.xValue = values[i][1];
				}
				// A last row whose two columns are both zero is left out of the column-1 minimum,
				// so a blank trailing row does not pull it to zero.
				if(seriesRange.yValue > values[i][1] && !((i == rowCount - 1) && (values[i][0] == 0) && (values[i][1] == 0))) {
					seriesRange.yValue = values[i][1];
					
				}				
			}
						
			// The line's lower bound is pinned at zero: column-0 values 50, 80 and 65 give a range
			// of 0 to 80.
			graphics.yValue = 0.0;
		} catch (Exception e) {
			graphics.yValue = 0.0;
			graphics.xValue = 1;
		}
	}
	
	/**
	 * 繪製數值
	 */		
	@Override
	public void drawValue(Canvas c,ChartArea area,SelectionState state,PricePoint graphics){
		if(dataTable == null) {
			return;
		}
		// The axis is drawn from graphics, so its labels follow the column-0 scale.
		ChartRenderer.drawPriceAxis(c, area, state, graphics, bandIndex, margin, format);
	}
	
	/**
	 * 取得指標名稱
	 * @return 　名稱
	 */	
	@Override
	public String getName() {
	    return incomeName;
	}
	
	/**
	 * 取得數值標籤數量
	 * @return 數值標籤數量 
	 */	
	@Override
	public int getLabelCount() {		
	    return seriesCount;
	}
		
	@Override
	public int getDirection(int idx,SelectionState state) {		
	    return trendAt(idx, state, values);
	}
	
	@Override
	public String getLabel(int idx, SelectionState state) {		
	    return formatIndexValue(idx, state, values);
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
	public void setParam(Param param) {
		
	}	
	
	@Override
	public void setStyle(int style) {		
		this.margin = style;
	}	
}
