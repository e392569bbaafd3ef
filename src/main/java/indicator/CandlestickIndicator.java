/*
 * Draws candlesticks for the scrolled window of bars chosen by SelectionState, over a dashed grid,
 * with tags for the window's largest low and smallest close, a line at the last bar's high and a
 * crosshair at the selected bar. computeRange scans that same window, pads it by one font height
 * at each end and writes it into pricePoint; draw and drawValue convert prices to pixels with it,
 * so computeRange has to run first. drawValue paints the price axis and value tags in a separate
 * area. setData rebuilds dataCount and the extremes through updateRange, while loadData folds in
 * one bar by index.
 */
package indicator;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;

import com.drateto.finance.chart.ChartArea;
import com.drateto.finance.chart.ChartData;
import com.drateto.finance.chart.ChartRenderer;
import com.drateto.finance.chart.PricePoint;
import com.drateto.finance.chart.SelectionState;
import com.drateto.finance.chart.TextRenderer;

import app.chart.data.StockChartData;

import java.text.DecimalFormat;

/**
 * 蠟燭圖
 */
public class CandlestickIndicator extends BaseChart {
	public static String formulaName = props.getProperty("FORMULA_NAME_CANDLESTICK");

	private StockChartData data26 = null;
	private double maxPrice = 0.0;
	private double minPrice = 0.0;
	private int dataCount;

	private Paint paint30 = new Paint();
	
	private int gridCount = 3; //格線數量

	/**
	 * Copies of the padded range from the last computeRange.
	 */
	private double visibleMax = 1.0;//垂直最大值
	private double visibleMin = 0.0;

	/**
	 * Full rescan: dataCount takes the data's end index, maxPrice the largest low and minPrice the
	 * smallest close; index 0 is read outside the loop, so at least one bar is expected.
	 */
	private synchronized void updateRange() {
		dataCount = 0;
		if (data26 != null) {
			dataCount = data26.getEndIndex();
			maxPrice = data26.getLow(0);
			minPrice = data26.getClose(0);
			for (int i = 1; i < dataCount; i++) {
				double value = data26.getLow(i);
				if (maxPrice < value) {
					maxPrice = value;
				}
				value = data26.getClose(i);
				if (minPrice > value) {
					minPrice = value;
				}
			}
		}
	}

	@Override
	public void draw(Canvas canvas, ChartArea location, SelectionState selection, PricePoint pricePoint) {

		// 畫出外框
		paint30.reset();
		paint30.setColor(0xFF3A3A3A);
		paint30.setStyle(Paint.Style.STROKE);
		canvas.drawRect(0, 0, location.width - 1, location.height - 1, paint30);
		// The dash pattern applies only to the grid lines below; the reset before the candles
		// clears it.
		paint30.setPathEffect(new DashPathEffect(new float[] { 2, 2 }, 0));
		
		//畫格線
		float gridH = (location.height - 1) / (gridCount + 1);
		for (int m = 1; m <= gridCount; m++) {
			float iY = gridH * m;
			canvas.drawLine(0, iY, location.width, iY, paint30);
		}

		if (data26 != null) {
			if (dataCount > 0) {
				paint30.reset();
				paint30.setTextSize(bandIndex);

				double unit = (1.0 * location.height) / (pricePoint.xValue - pricePoint.yValue); // 垂直Y軸刻度
				// 設定可視範圍的像素資料，由左到右
				int startIdx = Math.max(0, selection.startPos);
				// The window starts at the scroll position, clamped to 0, and ends one bar past
				// what the width holds, clamped to the last bar. Example: startPos 20, width 100
				// and step 5 give indices 20 to 41 when enough bars exist.
				int endIdx = Math.min(dataCount - 1, selection.startPos + location.width / selection.step + 1);
				// Starting values act as markers: the min and max tags are skipped unless some bar
				// replaced both.
				double maxLow = Double.MIN_VALUE;
				float maxIdx = 0;
				double minClose = Double.MAX_VALUE;
				float minIdx = 0;
				
				for (int i = startIdx; i <= endIdx; i++) { //畫線
					// Each bar gets step pixels, shifted by the scroll position; with step 5 and
					// startPos 20, bar 22 spans x 10 to 14 with its centre at 12.
					float x = (i - selection.startPos) * selection.step;//畫圖索引
					float ax = (i - selection.startPos + 1) * selection.step - 1;
					float cx = 0.5f * (x + ax);
					
					double open = data26.getOpen(i);
					int y1 = (int) (location.height - unit * (open - pricePoint.yValue));

					double high = data26.getHigh(i);
					int m0 = (int) (location.height - unit * (high - pricePoint.yValue));
					
					double low = data26.getLow(i);
					int m1 = (int) (location.height - unit * (low - pricePoint.yValue));

					double close = data26.getClose(i);
					int y3 = (int) (location.height - unit * (close - pricePoint.yValue));
					
					paint30.setColor(Color.WHITE);
					// The white wick, joining the low and the close, is drawn before the body so
					// the body paints over the part inside it.
					canvas.drawLine(cx, m1, cx, y3, paint30);

					if (open < high) {
						paint30.setColor(0xFFFF0000);
						while (y1 - m0 < 3) m0--;
						canvas.drawRect(x, m0, ax, y1, paint30);						
					} else if (open > high) {
						paint30.setColor(0xFF00FF00);
						while (m0 - y1 < 3) y1--;
						canvas.drawRect(x, y1, ax, m0, paint30);						
					} else {
						paint30.setColor(Color.WHITE);
						canvas.drawLine(x, m0, ax, m0, paint30);
					}
					
					if (maxLow < low) {
						maxLow = low;
						maxIdx = cx;
					}
					if (minClose > close) {
						minClose = close;
						minIdx = cx;
					}
				}// for

				//註釋boundary框起來
				Rect boundary = new Rect(location.left, location.top, location.left + location.width, location.top + location.height);

				// Draws the largest low in red at its bar's centre and the smallest close in
				// green, passing 0 and location.height as their vertical positions and boundary as
				// the chart's rectangle.
				if(maxLow!=Double.MIN_VALUE && minClose != Double.MAX_VALUE) {
					paint30.setTextSize(bandIndex);
					TextRenderer.drawFormattedTextDefault(canvas, paint30, 4, Color.RED, Color.TRANSPARENT, maxLow, 0, maxIdx, 1, 0f, boundary, null, valueFormat);
					paint30.setTextSize(bandIndex);
					TextRenderer.drawFormattedTextDefault(canvas, paint30, 4, Color.GREEN, Color.TRANSPARENT, minClose, 0, minIdx, 2, location.height, boundary, null, valueFormat);
				}
				
				// The last bar is index dataCount - 1; its high sets the grey reference line,
				// drawn only when the chart is not pageable.
				int lastI = dataCount;
				double lastPrev = data26.getHigh(lastI - 1);
				int lastPrevY = (int) (location.height - unit * (lastPrev - pricePoint.yValue));

				paint30.setColor(0xFFB8B8B8);

				if (!pageable){
					//最後一個數值的橫線
					canvas.drawLine(0, lastPrevY, location.width, lastPrevY, paint30);
				}

				if (selection.index != -1) {
					// Same bar centre as 0.5 * (x + ax) in the loop, since x + ax = 2 * (index -
					// startPos) * step + step - 1.
					float cx = (2 * (selection.index - selection.startPos) * selection.step + selection.step - 1) / 2;
					
					// The crosshair's horizontal line sits at the selected bar's high, and its
					// vertical line runs the full height through that bar's centre.
					double dataX6 = data26.getHigh(selection.index);
					int y6 = (int) (location.height - unit * (dataX6 - pricePoint.yValue));
					
					paint30.setColor(0xFFFFB600);
					paint30.setStrokeWidth(ChartRenderer.strokeWidth);	

					//點選數值的橫線
					canvas.drawLine(0, y6, location.width, y6, paint30);

					//點選的標記，從上到下
					canvas.drawLine(cx, 0, cx, location.height, paint30);
				}// if
			}//if
		}//if


	}// draw

	/**
	 * Treats type as a bar index: that bar's low may raise maxPrice and its close may lower
	 * minPrice, then dataCount jumps to the end index without scanning the bars in between. Null
	 * clears the data through updateRange; other types are ignored.
	 */
	@Override
	public void loadData(ChartData data, int type) {
		if (data == null) {
			data26 = null;
			updateRange();
		} else if (data instanceof StockChartData) {
			if (this.data26 != data)
				this.data26 = (StockChartData) data;
			double value = data26.getLow(type);
			if (maxPrice < value) {
				maxPrice = value;
			}
			value = data26.getClose(type);
			if (minPrice > value) {
				minPrice = value;
			}
			dataCount = data26.getEndIndex();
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

	@Override
	public void setData(ChartData data) {
		if (data == null) {
			data26 = null;
			updateRange();
		} else if (data instanceof StockChartData) {
			this.data26 = (StockChartData) data;
			updateRange();
		}
	}

	/**
	 * The number becomes the count of dashed grid lines in draw and is also passed to
	 * drawPriceAxisEx.
	 */
	@Override
	public void setStyle(int num) {
		gridCount = num;
	}

	@Override
	public void setParam(Param param) {
	}

	/**
	 * Paints the axis scale, then up to two tags at the right edge of area: the last bar's high in
	 * a grey box when not pageable, and the selected bar's high in an orange box. fitTextSize
	 * adjusts each label against TextRenderer.maxWidth unless TextRenderer.plainNumbers is set.
	 */
	@Override
	public void drawValue(Canvas canvas, ChartArea area, SelectionState selection, PricePoint pricePoint) {
		if (data26 != null) {
			ChartRenderer.drawPriceAxisEx(canvas, area, selection, pricePoint, bandIndex, gridCount, valueFormat, true);

			Paint paintText = new TextPaint();
			paintText.setTextSize(bandIndex);
			
			if(dataCount > 0){
				// Same price-to-pixel mapping as draw, measured against the height of area instead
				// of the chart's.
				double unit = area.height / (pricePoint.xValue - pricePoint.yValue); // 垂直Y軸刻度
				
				double lastPrev = data26.getHigh(dataCount - 1);//高
				String label = valueFormat.format(lastPrev);
				int lastPrevY = (int) (area.height - unit * (lastPrev - pricePoint.yValue));

				if (!pageable){
					paintText.setTextSize(bandIndex);
					if (!TextRenderer.plainNumbers){
						ChartRenderer.fitTextSize(paintText, label, bandIndex, TextRenderer.maxWidth);
					}

					//最後一個數值，標籤在最右邊
					TextRenderer.drawFormattedText(canvas, paintText, 4, Color.BLACK, 0xFFB8B8B8, lastPrev, 2, area.width, 0, lastPrevY, null, new Rect[0], TextRenderer.maxWidth, true, valueFormat);
				}

				if (selection.index != -1) {
					double dataX6 = data26.getHigh(selection.index); //高
					String label6 = valueFormat.format(dataX6);
					int y6 = (int) (area.height - unit * (dataX6 - pricePoint.yValue));

					paintText.setTextSize(bandIndex);
					if (!TextRenderer.plainNumbers){
						ChartRenderer.fitTextSize(paintText, label6, bandIndex, TextRenderer.maxWidth);
					}

					//點選的數值label
					TextRenderer.drawFormattedText(canvas, paintText, 4, Color.BLACK, 0xFFFFB600, dataX6, 2, area.width, 0, y6, null, new Rect[0], TextRenderer.maxWidth, true, valueFormat);
				}
			}
		}
	}

	/**
	 * Builds the value pattern from the decimal count: 0 gives "0", 3 gives "0.000", and any
	 * negative count falls back to "0.00"; decimals keeps the raw count either way.
	 */
	@Override
	public void setPrecision(int in)
	{
		decimals = in;//小數點

		if (in == 0) {
			valueFormat = new DecimalFormat("0");
		}else{
			if(in > 0){
				String format = "0.";

				for (int i = 0; i < decimals; i++) {
					format += "0";
				}

				valueFormat = new DecimalFormat(format);
			}else{
				valueFormat = new DecimalFormat("0.00");
			}
		}
	}

	@Override
	public void computeRange(ChartArea location, ChartArea location2, SelectionState selection, PricePoint pricePoint) {
		// Line height at the label size, used below to reserve room for the top and bottom tags.
		Paint paint = new TextPaint();
		paint.setTextSize(bandIndex);
		Paint.FontMetrics metrics = paint.getFontMetrics();
		float fontHeight = metrics.bottom - metrics.top;

		if (data26 != null) {
			if (dataCount > 0) {
				//設定可視範圍的像素資料，由左到右
				int startIdx = Math.max(0, selection.startPos);
				int endIdx = Math.min(dataCount - 1, selection.startPos + location.width / selection.step + 1);

				// Raw window range: xValue becomes the largest low and yValue the smallest close
				// over the same bars draw shows.
				pricePoint.xValue = data26.getLow(startIdx);
				pricePoint.yValue = data26.getClose(startIdx);
				for (int i = startIdx + 1; i <= endIdx; i++) {
					pricePoint.xValue = Math.max(pricePoint.xValue, data26.getLow(i));
					pricePoint.yValue = Math.min(pricePoint.yValue, data26.getClose(i));
				}

				//增加上下幅度
				double span = pricePoint.xValue - pricePoint.yValue;
				// Pads each end so it takes exactly one font height of pixels after rescaling.
				// Example: range 100 to 110, height 200 and font height 20 give 20 * 10 / 160 =
				// 1.25, a range of 98.75 to 111.25, and 12.5 units over 200 px puts 1.25 units at
				// 20 px.
				span = fontHeight * (span / (location.height - 2.0f * fontHeight)); //只留上下標籤各一個高字大小
				pricePoint.xValue += span;
				pricePoint.yValue -= span;

				visibleMax = pricePoint.xValue;
				visibleMin = pricePoint.yValue;
			}//if
		}//if
	}
	
	@Override
	public String getName() {
		return formulaName;
	}

}//class
