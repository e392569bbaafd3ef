/*
 * Plots one column of per-row values as bars around a zero line, with a vertical cursor line at
 * the selected row. setData or loadData parse column 0 of a ChartDataTable into values.
 * computeRange then sets a y range that is symmetric about zero, using the largest absolute value
 * in the visible window. draw and drawValue render the grid, bars, cursor and axis from that
 * range. Until a table has been loaded, draw stops after the grid and drawValue draws nothing.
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

/** 法人買賣超
 */
public class LegalDealChart extends BaseChart{
	
	public static String dealName = props.getProperty("LegalDeal");
	public static String dealLabel = props.getProperty("LegalDealLabel1");

	private int rowCount;

	/**
	 * Parsed cells, one row per table row and seriesCount columns; a cell that fails to parse
	 * holds 0.0.
	 */
	private double[][] values;
	
	private ChartDataTable dataTable = null;

	/**
	 * Largest and smallest column-0 values of the last load; both start at 0.0, so maxValue is
	 * never below 0 and minValue never above 0.
	 */
	private double maxValue = 0.0;
	private double minValue = 0.0;
	
	private Paint cursorPaint = new Paint();
	
	/**
	 * 線條段數
	 */
	private int seriesCount = 1;
	/**
	 * 邊界距離
	 */
	private int margin = 4;
	
	/**
	 * 數值格式化
	 */
	private DecimalFormat format = new DecimalFormat("0.00");
	
	/**
	 * 建構子
	 */
	public LegalDealChart(){
		format = new DecimalFormat("0.00");
		// One label pattern, whose %s receives the formatted value of the selected row.
		labels = new String[]{dealLabel + ":%s"};
	}		
	
	@Override
	public void draw(Canvas c,ChartArea area,SelectionState state,PricePoint graphics) {
		int x;
		ChartRenderer.drawGrid(c, area, margin);
		// The grid is drawn before this check, so an empty chart still shows its frame.
		if(dataTable == null || rowCount <= 0 || values == null) {
			return;
		}
		cursorPaint.reset();
		ChartRenderer.drawCenteredBars(c, area.width, area.height, state, graphics, values, 0);
		x = state.startPos;
		int step = state.step;
		// 游標垂直線
		if(state.index != -1) {
			// Pixel centre of the selected bar: with step 10 and the cursor three rows past
			// startPos, 10*2*3+9 = 69, and 69/2 = 34 lies inside that bar's 30..39 span.
			int xx = step * 2 * (state.index - x) + step - 1;
			xx /= 2;
			cursorPaint.setColor(0xFFFFB600);
			cursorPaint.setStrokeWidth(ChartRenderer.strokeWidth);
			c.drawLine(xx, 0, xx, area.height, cursorPaint);
		}		
	}

	/**
	 * 輸入資料
	 * 
	 * @param dv
	 *            輸入資料
	 * @param reset
	 *            重設
	 */
	@Override
	public void loadData(ChartData dv, int reset) {
		if (dv instanceof ChartDataTable) {
			dataTable = (ChartDataTable) dv;
			maxValue = 0.0;			
			minValue = 0.0;
			// The row count comes from the table's end index, and values is rebuilt at that size
			// on every call, so earlier rows are dropped.
			rowCount = dataTable.getEndIndex();
			values = new double[this.rowCount][seriesCount];
			for (int i = 0; i < rowCount; i++) {				
				for (int j = 0; j < seriesCount; j++) {
					// As in setData, an unparsable cell is read as 0.0.
					try{
						values[i][j] = Double.parseDouble(dataTable.getCell(i, j));
					}catch(Exception e){
						values[i][j] = 0.0;
					}
					if (j == 0 && maxValue < values[i][j]) {
						maxValue = values[i][j];
					}
					if (j == 0 && minValue > values[i][j]) {
						minValue = values[i][j];
					}
				}
			}
		}
	}
	
	@Override
	public void setData(ChartData data) {
		// A null table clears every field, so draw, computeRange and drawValue all return early
		// afterwards.
		if(data == null) {
			dataTable = null;			
			maxValue = 0.0;
			minValue = 0.0;
			rowCount = 0;
			values = null;
			return;
		}
		if (data instanceof ChartDataTable) {
			dataTable = (ChartDataTable) data;
			maxValue = 0.0;
			minValue = 0.0;
			rowCount = dataTable.getEndIndex();
			values = new double[this.rowCount][seriesCount];
			for (int i = 0; i < rowCount; i++) {
				
				for (int j = 0; j < seriesCount; j++) {
					try{
						values[i][j] = Double.parseDouble(dataTable.getCell(i, j));
					}catch(Exception e){
						values[i][j] = 0.0;
					}
					if (j == 0 && maxValue < values[i][j]) {
						maxValue = values[i][j];
					}
					if (j == 0 && minValue > values[i][j]) {
						minValue = values[i][j];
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
			// The first row index is kept at 0 or above, so a single row is still read.
			int min = Math.max(0, Math.min(rowCount - 2, state.startPos));
			// Last visible row is the window start plus the bars that fit in the width plus one,
			// capped at the last row; with 100 rows, startPos 90, width 200 and step 10 this is
			// min(99, 111) = 99.
			int max = Math.min(rowCount - 1, state.startPos + bounds.width
					/ state.step + 1);
			// The window is scanned from startPos + 1; the seed row and the rest all count
			// by absolute value.
			graphics.xValue = Math.abs(values[min][0]);
			for (int i = state.startPos + 1; i <= max; i++) {
				if(graphics.xValue < Math.abs(values[i][0])) {
					graphics.xValue = Math.abs(values[i][0]);
				}
			}
			// Mirroring the maximum centres the range on zero; a largest magnitude of 300 gives a
			// range of 300 down to -300.
			graphics.yValue = graphics.xValue * -1;
		} catch (Exception e) {
			graphics.yValue = 0;
			graphics.xValue = 1;
		}
	}
	
	/**
	 * 繪製數值
	 */
	@Override
	public void drawValue(Canvas c,ChartArea area, SelectionState state, PricePoint graphics) {
		if(dataTable == null) {
			return;
		}
		// The axis labels use the two-decimal format over the range that computeRange left in
		// graphics.
		ChartRenderer.drawPriceAxis(c, area, state, graphics, bandIndex, margin, format);
	}
	
	/**
	 * 取得指標名稱
	 * 
	 * @return 名稱
	 */
	@Override
	public String getName() {
		return dealName;
	}	
	
	/**
	 * 取得數值標籤數量
	 * 
	 * @return 數值標籤數量
	 */
	@Override
	public int getLabelCount() {		
		return seriesCount;
	}
	
	@Override
	public int getDirection(int idx, SelectionState state) {
		// trendAt and formatIndexValue are inherited and read the same values array that the load
		// methods fill.
		return trendAt(idx, state, values);
	}
	
	@Override
	public String getLabel(int idx, SelectionState state) {		
		return formatIndexValue(idx, state, values);
	}
	
	@Override
	public Param getParam() {	
		// The chart has no parameters, so getParam and createParam return null and setParam
		// ignores its input.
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
		// The style value becomes the margin passed to both grid and axis drawing.
		this.margin = style;
	}	
}
