/*
 * Plots two columns together: column 1 as bars scaled by its own range, and column 0 as a line
 * drawn over the bars, plus a cursor line. setData or loadData parse the table into values.
 * computeRange writes the window's column-0 bounds into graphics and the column-1 bounds into the
 * seriesRange field. draw then hands each range to its own renderer. seriesRange is state shared
 * between computeRange and draw, so the bars follow whichever window the last computeRange call
 * scanned.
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
 * 法人期貨
 */
public class LegalFuturesChart extends BaseChart {

	public static String futuresName = props.getProperty("LegalFutures");
	public static String futuresLabel1 = props.getProperty("LegalFuturesLabel1");
	public static String futuresLabel2 = props.getProperty("LegalFuturesLabel2");

	private int rowCount;

	private double[][] values;
	
	private ChartDataTable dataTable = null;

	private double maxValue = 0.0;
	
	/**
	 * Reset on each draw before its colour and stroke width are set for the cursor.
	 */
	private Paint cursorPaint = new Paint();
	
	/**
	 * 線條段數
	 */
	private int seriesCount = 2;
	/**
	 * 邊界距離
	 */
	private int margin = 4;
	
	/**
	 * Column-1 bounds, with xValue holding the maximum and yValue the minimum, matching how
	 * graphics is filled.
	 */
	private PricePoint seriesRange = new PricePoint();	
	
	/**
	 * 建構子
	 */
	public LegalFuturesChart(){
		// The inherited valueFormat uses "0.##", which drops trailing zeros, so 12.50 shows as
		// 12.5.
		valueFormat = new DecimalFormat("0.##");
		labels = new String[]{futuresLabel1 + ":%s",futuresLabel2 + ":%s"};
	}		
	
	@Override
	public void draw(Canvas c,ChartArea area,SelectionState state,PricePoint graphics) {
		int x;
		ChartRenderer.drawGrid(c, area, margin);
		if(dataTable == null || rowCount <= 0 || values == null) {
			return;
		}
		cursorPaint.reset();
		// Bars take column 1 with seriesRange, and the line takes column 0 with graphics, so the
		// two series are scaled independently.
		ChartRenderer.drawCenteredBars(c, area.width, area.height, state, seriesRange, values, 1);
		// The enabled flag that setData derives from the last row is passed to the line renderer.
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
			rowCount = dataTable.getEndIndex();
			values = new double[this.rowCount][seriesCount];
			for (int i = 0; i < rowCount; i++) {				
				for (int j = 0; j < seriesCount; j++) {
					try{
						values[i][j] = Double.parseDouble(dataTable.getCell(i, j));
					}catch(Exception ex){
						values[i][j] = 0;
					}
					// maxValue here takes the largest value across both columns, not column 0
					// alone.
					if (maxValue < values[i][j]) {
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
			// enabled is cleared before parsing and set only when a cell of the last row fails to
			// parse; loadData leaves it as it was.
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
					if (maxValue < values[i][j]) {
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
			int max = Math.min(rowCount - 1, state.startPos + bounds.width
					/ state.step + 1);
			// Sentinels: any real value replaces them, and the checks after the loop detect a
			// bound that no row replaced.
			graphics.xValue = -Long.MAX_VALUE;
			graphics.yValue = Long.MAX_VALUE;
			seriesRange.xValue = -Long.MAX_VALUE;
			seriesRange.yValue = Long.MAX_VALUE;
			for (int i = min; i <= max; i++) {
				if(graphics.xValue < values[i][0]) {
					graphics.xValue = values[i][0];
				}
				// A last row whose two columns are both zero is left out of the minimum, so a
				// blank trailing row does not drag the lower bound to zero; it can still raise the
				// maximum.
				if(graphics.yValue > values[i][0] && !((i == rowCount - 1) && (values[i][0] == 0) && (values[i][1] == 0))) {
					graphics.yValue = values[i][0];
					
				}
				// seriesRange is reset above, so its bounds cover only the current window.
				if(seriesRange.xValue < values[i][1]) {
					seriesRange.xValue = values[i][1];
				}
				if(seriesRange.yValue > values[i][1] && !((i == rowCount - 1) && (values[i][0] == 0) && (values[i][1] == 0))) {
					seriesRange.yValue = values[i][1];
					
				}
			}			
			// A missing minimum becomes 0, and a missing maximum becomes minimum + 1, so each
			// range has a nonzero height.
			if(graphics.yValue == Long.MAX_VALUE) {
				graphics.yValue = 0;
			}
			if(seriesRange.yValue == Long.MAX_VALUE) {
				seriesRange.yValue = 0;
			}
			if(seriesRange.xValue == -Long.MAX_VALUE) {
				seriesRange.xValue = seriesRange.yValue + 1;
			}
			if(graphics.xValue == -Long.MAX_VALUE) {
				graphics.xValue = graphics.yValue + 1;
			}
		} catch (Exception e) {
			graphics.yValue = 0;
			graphics.xValue = 1;
			seriesRange.yValue = 0;
			seriesRange.xValue = 1;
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
		// The axis is drawn from graphics only, so its labels follow the column-0 line scale.
		ChartRenderer.drawPriceAxis(c, area, state, graphics, bandIndex, margin, valueFormat);
	}
	
	/**
	 * 取得指標名稱
	 * 
	 * @return 名稱
	 */
	@Override
	public String getName() {
		return futuresName;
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
