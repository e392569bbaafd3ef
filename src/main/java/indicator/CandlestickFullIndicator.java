/*
 * Draws every loaded bar as a candlestick stretched across the whole chart width, with a
 * translucent yellow band over a chosen index range. setData and setParam rescan the data through
 * updateRange, which sets dataCount to the data's end index, while loadData folds newer bars into
 * the stored extremes without moving dataCount. computeRange writes the vertical range into
 * pricePoint, with xValue at the top edge and yValue at the bottom, and draw maps prices to pixels
 * with that range, so computeRange must run before draw. Labels, parameters and styles are empty,
 * null or no-ops here.
 */
package indicator;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.drateto.finance.chart.ChartArea;
import com.drateto.finance.chart.ChartData;
import com.drateto.finance.chart.PricePoint;
import com.drateto.finance.chart.SelectionState;

import app.chart.data.StockChartData;

import java.text.DecimalFormat;

/**
 * 蠟燭圖，佔滿整個圖版
 */
public class CandlestickFullIndicator extends BaseChart{
	public static String formulaName = props.getProperty("CandlestickFull");

	private StockChartData data27 = null;
	private DecimalFormat format = new DecimalFormat("0.00");
	private double maxPrice = 0.0;
	private double minPrice = 0.0;
	private int dataCount;

	private Paint paint31 = new Paint();

	private int highlightEnd = -1;		//高亮End
	private int highlightStart = -1;	//高亮Start

	/**
	 * Rescans from scratch: maxPrice becomes the largest low and minPrice the smallest close over
	 * indices 0 to dataCount - 1. With no data, dataCount drops to 0 and the old extremes stay.
	 * Index 0 is read before the loop, so at least one bar is expected when data is present.
	 */
	private synchronized void updateRange() {
		dataCount = 0;
		if(data27 != null){
			dataCount = data27.getEndIndex();
			maxPrice = data27.getLow(0);
			minPrice = data27.getClose(0);
			for (int i = 1; i < dataCount; i++) {
				double value = data27.getLow(i);
				if (maxPrice < value) {
					maxPrice = value;
				}
				value = data27.getClose(i);
				if (minPrice > value) {
					minPrice = value;
				}
			}
		}
	}

	public int getHighlightEnd() {
		return highlightEnd;
	}

	public int getHighlightStart() {
		return highlightStart;
	}

	/**
	 * Stores the highlighted bar range inclusive at both ends; draw shades it on its next call.
	 */
	public void setHighlight(int start, int end) {
		highlightStart = start;
		highlightEnd = end;
	}

	/**
	 * Draws the frame, then, when bars exist, one candle for each bar from index 0 to dataCount -
	 * 1 with no scroll offset, and last the highlight band over them.
	 */
	@Override
	public void draw(Canvas canvas, ChartArea location, SelectionState selection, PricePoint pricePoint) {

		// 畫出外框
		paint31.reset();
		paint31.setColor(0xFF3A3A3A);
		paint31.setStyle(Paint.Style.STROKE);
		canvas.drawRect(0, 0, location.width - 1, location.height - 1, paint31);

		if (data27 != null) {
			if(dataCount > 0){
				paint31.reset();
				paint31.setTextSize(bandIndex);

				int firstIdx = data27.getStartIndex();
				int lastIdx = dataCount - 1;
				float maxX = location.width;

				float unit;
				if(data27.getVisibleCount() >= 0){
					// Horizontal slot per bar. Example: width 300, count 1, visible count 0 and 30
					// bars give 300 / 30 = 10 px, so bar 3 spans x 30 to 39 with its centre at
					// 34.5.
					unit = (maxX - (data27.getCount() - 1) * data27.getVisibleCount()) / dataCount;//每一距離的刻度距離
				}else{
					unit = maxX / firstIdx;//每一距離的刻度距離
				}

				// pricePoint must already hold the range from computeRange. Example: height 200
				// with xValue 110 and yValue 100 gives 20 px per unit, so a price of 105 lands at
				// y = 200 - 20 * 5 = 100.
				double unit2 = (1.0 * location.height) / (pricePoint.xValue - pricePoint.yValue); // 垂直Y軸刻度

				for (int j = 0; j <= lastIdx; j++) {
					float x = unit * j;
					float ax = unit * (j + 1) - 1;
					float cx = 0.5f * (x + ax);
					
					double open = data27.getOpen(j);
					int y1 = (int) (location.height - unit2 * (open - pricePoint.yValue));

					double high = data27.getHigh(j);
					int m0 = (int) (location.height - unit2 * (high - pricePoint.yValue));
					
					double low = data27.getLow(j);
					int m1 = (int) (location.height - unit2 * (low - pricePoint.yValue));

					double close = data27.getClose(j);
					int y3 = (int) (location.height - unit2 * (close - pricePoint.yValue));

					// Colour comes from comparing open with high: red when open is below it, green
					// when above, white when equal. In the coloured cases the wick joins the low
					// and the close and the body spans open to high; in the white case a
					// horizontal line marks the high.
					if (open < high) {
						paint31.setColor(0xFFFF0000);
						canvas.drawLine(cx, m1, cx, y3, paint31);
						canvas.drawRect(x, y1, ax, m0, paint31);						
					} else if (open > high) {
						paint31.setColor(0xFF00FF00);
						canvas.drawLine(cx, m1, cx, y3, paint31);						
						canvas.drawRect(x, y1, ax, m0, paint31);						
					} else {
						//else 就是黑點，十字
						paint31.setColor(Color.WHITE);
						canvas.drawLine(cx, m1, cx, y3, paint31);
						canvas.drawLine(x, m0, ax, m0, paint31);
					}
				}// for
				
				//畫出選到的
				float left = unit * highlightStart;
				// The band covers slots highlightStart through highlightEnd inclusive with the
				// same slot width as the candles; the 0x50 alpha leaves the candles visible
				// beneath it.
				float right = unit * (highlightEnd + 1) - 1;
				paint31.reset();
				paint31.setStyle(Paint.Style.FILL);
				paint31.setColor(0x50FFFF00);
				canvas.drawRect(left, 0, right, location.height, paint31);
			}//if
		}//if


	}// draw

	/**
	 * Adopts the data object when it is a StockChartData different from the current one; other
	 * types are ignored.
	 */
	@Override
	public void loadData(ChartData data, int type) {
		if (data instanceof StockChartData) {
			if (this.data27 != data)
				this.data27 = (StockChartData) data;
			// Extremes change only for type >= 0, from each bar added since the last scan.
			for (int i = dataCount; i < data27.getEndIndex(); i++) {
				if (type >= 0) {
					double value = data27.getLow(i);
					if (maxPrice < value) {
						maxPrice = value;
					}
					value = data27.getClose(i);
					if (minPrice > value) {
						minPrice = value;
					}
				}
			}
		}
	}

	@Override
	public String getLabel(int index, SelectionState selection) { return ""; }

	@Override
	public int getLabelCount() { return 0; }

	@Override
	public int getDirection(int index, SelectionState selection) { return 0; }

	@Override
	public Param createParam() { return null; }

	@Override
	public Param getParam() { return null; }

	/**
	 * Null clears the data and resets dataCount to 0 through updateRange; a StockChartData
	 * replaces the data and triggers a full rescan; other types are ignored.
	 */
	@Override
	public void setData(ChartData data) {
		if (data == null) {
			data27 = null;
			updateRange();
		} else if (data instanceof StockChartData) {
			this.data27 = (StockChartData) data;
			updateRange();
		}
	}
	
	@Override
	public void setStyle(int num) {
	}

	/**
	 * The parameter itself is ignored; the call only rescans the current data.
	 */
	@Override
	public void setParam(Param param) {
		updateRange();
	}

	@Override
	public void drawValue(Canvas canvas, ChartArea area, SelectionState selection, PricePoint pricePoint) {
	}

	/**
	 * Sets pricePoint.xValue to the largest low and pricePoint.yValue to the smallest close over
	 * all dataCount bars, with no margin added at either end.
	 */
	@Override
	public void computeRange(ChartArea location, ChartArea location2, SelectionState selection, PricePoint pricePoint) {
		if (data27 != null) {
			if (dataCount > 0){
				int firstIdx = data27.getStartIndex();
				int lastIdx = dataCount - 1;
				float maxX = location.width;
				float unit;
				if(data27.getVisibleCount() >= 0){
					unit = (maxX - (data27.getCount() - 1) * data27.getVisibleCount()) / dataCount;//每一距離的刻度距離
				}else{
					unit = maxX / firstIdx;//每一距離的刻度距離
				}

				//設定可視範圍的像素資料，由左到右
				pricePoint.xValue = data27.getLow(0);
				pricePoint.yValue = data27.getClose(0);
				for (int i = 1; i <= lastIdx; i++) {
					pricePoint.xValue = Math.max(pricePoint.xValue, data27.getLow(i));
					pricePoint.yValue = Math.min(pricePoint.yValue, data27.getClose(i));
				}
			}//if
		}//if
	}

	@Override
	public String getName() {
		return formulaName;
	}
	
}//class
