/*
 * Plots two columns together: column 1 as bars scaled by seriesRange, and column 0 as a line
 * scaled by graphics, plus a cursor line. setData or loadData parse the table into values, storing
 * the row count in the inherited count field. computeRange fills both ranges from the visible
 * window, and draw reads them. The row count and the cursor paint are inherited fields rather than
 * fields declared here.
 */
package app.chart.indicator;

import android.graphics.Canvas;

import com.drateto.finance.chart.ChartArea;
import com.drateto.finance.chart.ChartData;
import com.drateto.finance.chart.ChartRenderer;
import com.drateto.finance.chart.PricePoint;
import com.drateto.finance.chart.SelectionState;

import app.chart.data.ChartDataTable;

import indicator.BaseChart;
import indicator.Param;

import java.text.DecimalFormat;

/** 法人流向
*/
public class LegalIoChart extends BaseChart{
	
	public static String ioName = props.getProperty("LegalIO");
	public static String ioLabel1 = props.getProperty("LegalIOLabel1");
	public static String ioLabel2 = props.getProperty("LegalIOLabel2");
	
	private ChartDataTable dataTable = null;

	private double[][] values;

	private double maxValue = 0.0;
	
	/**
	 * 線條段數
	 */
	private int seriesCount;
	/**
	 * 邊界距離
	 */
	private int margin = 4;
	
	private PricePoint seriesRange = new PricePoint();
	
	/**
	 * 建構子
	 */
	public LegalIoChart(){
		valueFormat = new DecimalFormat("0.###");
		// Each label pairs a name with %s and the inherited pageName; altLabels use the
		// HUNDMILLION property text instead of pageName.
		labels = new String[]{ioLabel1 + ":%s" + pageName, ioLabel2 + ":%s" + pageName};
		altLabels = new String[]{ioLabel1 + ":%s" + props.getProperty("HUNDMILLION"), ioLabel2 + ":%s" + props.getProperty("HUNDMILLION")};
		// seriesCount follows the label array, so it is 2 and changes if a label is added.
		seriesCount = labels.length;
	}		
	
	@Override
	public void draw(Canvas c,ChartArea area,SelectionState state,PricePoint graphics) {
		int x;
		ChartRenderer.drawGrid(c, area, margin);
		if(dataTable == null || count <= 0 || values == null) {
			return;
		}
		// paint is the inherited Paint, reset before the cursor colour and stroke width are
		// applied.
		paint.reset();
		ChartRenderer.drawCenteredBars(c, area.width, area.height, state, seriesRange, values, 1);
		ChartRenderer.drawMatrixLineSeriesEx(c, ChartRenderer.paletteColor(0), area.width, area.height, state, graphics, values, 0, enabled);
		x = state.startPos;
		int step = state.step;
		// 游標垂直線
		if(state.index != -1) {
			int xx = step * 2 * (state.index - x) + step - 1;
			xx /= 2;
			paint.setColor(0xFFFFB600);
			paint.setStrokeWidth(ChartRenderer.strokeWidth);
			c.drawLine(xx, 0, xx, area.height, paint);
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
			count = dataTable.getEndIndex();
			// One row per table row and one column per label; the array is rebuilt on every load.
			values = new double[this.count][seriesCount];
			for (int i = 0; i < count; i++) {				
				for (int j = 0; j < seriesCount; j++) {
					try{
						values[i][j] = Double.parseDouble(dataTable.getCell(i, j));
					}catch(Exception ex){
						values[i][j] = 0;
					}
					// maxValue tracks column 0 only and starts at 0.0, so it never goes below 0.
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
			count = 0;
			values = null;
			return;
		}
		if (data instanceof ChartDataTable) {
			dataTable = (ChartDataTable) data;
			maxValue = 0.0;
			count = dataTable.getEndIndex();
			values = new double[this.count][seriesCount];
			// enabled is cleared here and set when any cell in any row fails to parse, then passed
			// to the line renderer in draw.
			enabled = false;
			for (int i = 0; i < count; i++) {				
				for (int j = 0; j < seriesCount; j++) {
					try{
						values[i][j] = Double.parseDouble(dataTable.getCell(i, j));						
					}catch(Exception e){
						values[i][j] = 0;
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
			if(dataTable == null || count <= 0) {
				return;
			}			
			int min = Math.max(0, Math.min(count - 2, state.startPos));
			int max = Math.min(count - 1, state.startPos + bounds.width
					/ state.step + 1);
			// firstValue is read but never used afterwards.
			double firstValue = values[min][0];
			// Sentinels: real values replace them, and the checks after the loop catch bounds that
			// were never replaced.
			graphics.xValue = -Long.MAX_VALUE;
			graphics.yValue = Long.MAX_VALUE;
			seriesRange.xValue = -Long.MAX_VALUE;
			seriesRange.yValue = Long.MAX_VALUE;
			for (int i = min; i <= max; i++) {
				if(graphics.xValue < values[i][0]) {
					graphics.xValue = values[i][0];
				}
				// A last row with both columns at zero is left out of the minimum, so a blank
				// trailing row does not force the lower bound to zero.
				if(graphics.yValue > values[i][0] && !((i == count - 1) && (values[i][0] == 0) && (values[i][1] == 0))) {
					graphics.yValue = values[i][0];
					
				}
				
				// seriesRange is recomputed on each call from the visible column 1 values.
				if(seriesRange.xValue < values[i][1]) {
					seriesRange.xValue = values[i][1];
				}
				if(seriesRange.yValue > values[i][1] && !((i == count - 1) && (values[i][0] == 0) && (values[i][1] == 0))) {
					seriesRange.yValue = values[i][1];
					
				}
			}			
			// Only graphics receives these fallbacks (minimum 0, maximum = minimum + 1);
			// seriesRange keeps whatever the loop produced.
			if(graphics.yValue == Long.MAX_VALUE) {
				graphics.yValue = 0;
			}
			if(graphics.xValue == -Long.MAX_VALUE) {
				graphics.xValue = graphics.yValue + 1;
			}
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
		// Axis labels use up to three decimals and the column-0 range held in graphics.
		ChartRenderer.drawPriceAxis(c, area, state, graphics, bandIndex, margin, valueFormat);
	}
	
	/**
	 * 取得指標名稱
	 * 
	 * @return 名稱
	 */
	@Override
	public String getName() {
		return ioName;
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
