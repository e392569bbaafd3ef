/*
 * Draws one open-high-low-close style bar per visible day in a dashed grid, then labels the
 * window's extremes and marks the last bar's high and the selection. setData rebuilds maxPrice and
 * minPrice from all bars through recalculateRange, while loadData only folds a single bar into
 * them. computeRange sets range.xValue and range.yValue from the visible window's largest low and
 * smallest close, padded by one text height. draw and drawValue then map every price to a y
 * coordinate through that range, and setPrecision controls the number format.
 */
package indicator;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;

import app.chart.data.StockChartData;

import com.drateto.finance.chart.ChartArea;
import com.drateto.finance.chart.ChartData;
import com.drateto.finance.chart.ChartRenderer;
import com.drateto.finance.chart.PricePoint;
import com.drateto.finance.chart.SelectionState;
import com.drateto.finance.chart.TextRenderer;

import java.text.DecimalFormat;

public class OhlcIndicator extends BaseChart {
	/** 指标名称 */
	public static String NAME = props.getProperty("FORMULA_NAME_OHLC");

	/** 股价数据 */
	private StockChartData stockData = null;
	/** 高价 */
	private double maxPrice = 0;
	/** 低价 */
	private double minPrice = 0;
	/** 数据个数 */
	private int dataCount;

	/** 显示格式 */
	private DecimalFormat format = new DecimalFormat("0.00");

	private Paint linePaint = new Paint();
	private int lineCount = 3;


	public OhlcIndicator() {
		super();
	}

	/**
	 * 重新计算最高最低价, 如果数据更新调用
	 */
	private synchronized void recalculateRange() {
		dataCount = 0;
		if (stockData != null) {
			dataCount = stockData.getEndIndex();
			// Both extremes are seeded from bar 0 before the rest are scanned, so maxPrice ends as
			// the largest low and minPrice as the smallest close. With null data dataCount becomes
			// 0 but the old extremes are kept.
			maxPrice = stockData.getLow(0);
			minPrice = stockData.getClose(0);
			for (int x = 1; x < dataCount; x++) {
				double low = stockData.getLow(x);
				if (maxPrice < low) {
					maxPrice = low;
				}
				double close = stockData.getClose(x);
				if (minPrice > close) {
					minPrice = close;
				}
			}
		}
	}

	@Override
	public void draw(Canvas g, ChartArea area, SelectionState state, PricePoint range) {
		linePaint.reset();
		linePaint.setColor(-12961222);
		linePaint.setStyle(Paint.Style.STROKE);
		g.drawRect(0, 0, area.width - 1, area.height - 1, linePaint);
		// draw dash line
		float dash[] = { 2, 2 };
		DashPathEffect dashPathEffect = new DashPathEffect(dash, 0);
		linePaint.setPathEffect(dashPathEffect);
		float spacing = (area.height - 1) / (lineCount + 1);
		for (int x = 1; x <= lineCount; x++) {
			float y = spacing * x;
			g.drawLine(0, y, area.width, y, linePaint);
		}

		if ((stockData == null) || (dataCount <= 0)) {
			return;
		}

		linePaint.reset();
		linePaint.setTextSize(bandIndex);

		// 循环绘制每一天
		double rate = area.height / (range.xValue - range.yValue);
		int startIndex = Math.max(0, state.startPos);
		int endIndex = Math.min(dataCount - 1, state.startPos + area.width / state.step + 1);
		// 历史最高价, 历史最低价, 历史最高价x坐标, 历史最低价x坐标
		double highPrice = Double.MIN_VALUE, lowPrice = Double.MAX_VALUE;
		float highPriceX = 0f, lowPriceX = 0f;
		for (int x = startIndex; x <= endIndex; x++) {
			// [Y = area.height - (p - range.yValue) * area.height / (range.xValue - range.yValue)]

			// 方格左右边界x坐标
			float xw = (state.step * (x - state.startPos + 0));
			float xe = (state.step * (x - state.startPos + 1) - 1);
			// 方格中间线x
			float xm = (xw + xe) / 2;

			// 计算各个价格对应的y坐标
			int ow, hw, lw, cw;
			// These are the y coordinates of open, high, low and close. The bar is a vertical
			// stroke at xm from the low to the close, a left tick at the open and a right tick at
			// the high.
			ow = (int) (area.height - (stockData.getOpen(x) - range.yValue) * rate);
			hw = (int) (area.height - (stockData.getHigh(x) - range.yValue) * rate);
			lw = (int) (area.height - (stockData.getLow(x) - range.yValue) * rate);
			cw = (int) (area.height - (stockData.getClose(x) - range.yValue) * rate);

			// 设定阴阳线颜色
			if (stockData.getOpen(x) < stockData.getHigh(x)) {
				linePaint.setColor(Color.RED); // 红色
			} else if (stockData.getOpen(x) > stockData.getHigh(x)) {
				linePaint.setColor(Color.GREEN); // 绿色
			} else {
				linePaint.setColor(Color.WHITE); // 白色
			}
			// lw - cw vertical
			g.drawLine(xm, lw, xm, cw, linePaint);
			// ow Horizontal
			g.drawLine(xw, ow, xm, ow, linePaint);
			// hw Horizontal
			g.drawLine(xm, hw, xe, hw, linePaint);

			// 记录历史最高、最低
			if (highPrice < stockData.getLow(x)) {
				// Tracks the largest low and smallest close in the window together with their
				// column centres, which position the labels drawn after the loop.
				highPrice = stockData.getLow(x);
				highPriceX = xm;
			}
			if (lowPrice > stockData.getClose(x)) {
				lowPrice = stockData.getClose(x);
				lowPriceX = xm;
			}
		}// 循环完毕

		// 绘制历史最高
		Rect bounds = new Rect(area.left, area.top, area.left + area.width, area.top + area.height);
		// bounds is the panel rectangle offset by area.left and area.top; the high label goes at
		// the top edge and the low label at the bottom.
		TextRenderer.drawTextInBounds(g, linePaint, 4, Color.RED, Color.TRANSPARENT,
				format.format(highPrice), 0, highPriceX, 1, 0, bounds, null);
		// 绘制历史最低
		TextRenderer.drawTextInBounds(g, linePaint, 4, Color.GREEN, Color.TRANSPARENT,
				format.format(lowPrice), 0, lowPriceX, 2, area.height, bounds,
				null);

		// 绘制最后一天最高价
		int lastIndex = dataCount;
		// The last bar is at dataCount - 1, and a full-width line marks its high.
		double lastPrice = stockData.getHigh(lastIndex - 1);
		int y = (int) (area.height - (lastPrice - range.yValue) * rate);
		linePaint.setColor(-4671304);
		g.drawLine(0, y, area.width, y, linePaint);

		// 绘制选取示意图
		if (state.index != -1) {
			float x = (state.step * (2 * (state.index - state.startPos)) + state.step - 1) / 2;
			// For a selection, crosshair lines pass through the selected bar's high and its column
			// centre.
			int currentPrice = (int) (area.height - (stockData.getHigh(state.index) - range.yValue) * rate);
			linePaint.setColor(-18944);
			linePaint.setStrokeWidth(ChartRenderer.strokeWidth);
			g.drawLine(0, currentPrice, area.width, currentPrice, linePaint);
			g.drawLine(x, 0, x, area.height, linePaint);
		}
	}

	@Override
	public void loadData(ChartData data, int index) {
		// Null clears the data, and recalculateRange then sets dataCount to 0.
		if (data == null) {
			stockData = null;
			recalculateRange();
		} else if (data instanceof StockChartData) {
			if (stockData != data) {
				stockData = (StockChartData) data;
			}
			// Only the bar at index is folded in, so the extremes accumulate across calls and can
			// widen but never narrow; setData is what rebuilds them. Replacing the data object
			// here keeps the previous extremes.
			double low = stockData.getLow(index);
			if (maxPrice < low) {
				maxPrice = low;
			}
			double close = stockData.getClose(index);
			if (minPrice > close) {
				minPrice = close;
			}
			dataCount = stockData.getEndIndex();
		}
	}

	@Override
	public void setData(ChartData data) {
		if (data == null) {
			stockData = null;
			recalculateRange();
		} else if (data instanceof StockChartData) {
			stockData = (StockChartData) data;
			recalculateRange();
		}
	}

	@Override
	public void computeRange(ChartArea area, ChartArea chartArea, SelectionState state, PricePoint range) {
		if ((stockData == null) || (dataCount <= 0)) {
			return;
		}

		TextPaint paint = new TextPaint();
		paint.setTextSize(bandIndex);
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		float textHeight = fontMetrics.bottom - fontMetrics.top;
		// 计算范围
		int startIndex = Math.max(0, state.startPos);
		int endIndex = Math.min(dataCount - 1, state.startPos +
				area.width / state.step + 1);
		// The scale is seeded from the window's first bar and widened over the rest, xValue taking
		// the largest low and yValue the smallest close.
		range.xValue = stockData.getLow(startIndex);
		range.yValue = stockData.getClose(startIndex);
		startIndex += 1;
		for (int x = startIndex; x <= endIndex; x++) {
			// 最大值
			range.xValue = Math.max(range.xValue, stockData.getLow(x));
			// 最小值
			range.yValue = Math.min(range.yValue, stockData.getClose(x));
		}
		// Both ends are padded so that one text height of pixels stays free above and below:
		// offset = textHeight*(max-min)/(height-2*textHeight). Example: 10 to 20, height 220 and
		// text 10 give offset 0.5 and range 9.5 to 20.5, where 0.5 units is 220/11*0.5 = 10
		// pixels.
		double diff = range.xValue - range.yValue;
		diff = (diff) / (area.height - 2 * textHeight);
		double offset = textHeight * diff;
		range.xValue = range.xValue + offset;
		range.yValue = range.yValue - offset;

	}

	/**
	 * 绘制价格刻度, 以及最后一笔与选取点的价格标签
	 */
	@Override
	public void drawValue(Canvas g, ChartArea area, SelectionState state, PricePoint range) {
		if (stockData == null) {
			return;
		}

		ChartRenderer.drawPriceAxis(g, area, state, range, bandIndex, lineCount, format);

		TextPaint paint = new TextPaint();
		paint.setTextSize(bandIndex);
		// 绘制今日最高价
		double dayHighPrice;
		int y;
		String str;
		if (dataCount > 0) {
			// 计算权重
			double rate = area.height / (range.xValue - range.yValue);
			// 有资料, 绘制当前交易最高价
			if ((stockData == null) || (dataCount <= 0)) {
				return;
			}

			// 设定阴影对象(上下各1)
			Rect[] shadows = new Rect[2];
			// The shadow rectangles sit just outside the top and bottom edges and are passed only
			// with the last-price label.
			shadows[0] = new Rect(0, -2, area.width, -1);
			shadows[1] = new Rect(0, area.height + 1, area.width, area.height + 2);

			// 绘制今日最高价
			dayHighPrice = stockData.getHigh(dataCount - 1);
			str = format.format(dayHighPrice);
			y = (int) (area.height - (dayHighPrice - range.yValue) * rate);
			TextRenderer.drawTextAligned(g, paint, 4, Color.BLACK, -4671304, str, 2, area.width, 0, y, makeBounds(area), shadows, TextRenderer.maxWidth, true);

			// 绘制选取点股价
			if (state.index != -1) {
				dayHighPrice = stockData.getHigh(state.index);
				str = format.format(dayHighPrice);
				y = (int) (area.height - (dayHighPrice - range.yValue) * rate);
				TextRenderer.drawTextAligned(g, paint, 4, Color.BLACK,
						-18944, str, 2, area.width, 0, y, makeBounds(area),
						null, TextRenderer.maxWidth, true);
			}
		}
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public int getLabelCount() {
		// There are no legend lines, so getDirection and getLabel return neutral values.
		return 0;
	}

	@Override
	public int getDirection(int lineIndex, SelectionState state) {
		return 0;
	}

	@Override
	public String getLabel(int lineIndex, SelectionState state) {
		return "";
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
	public void setPrecision(int decimal) {
		// A decimal count of 0 gives "0", a positive n gives "0." followed by n zeros (3 gives
		// "0.000"), and a negative value falls back to two decimals.
		decimals = decimal;
		if (decimal == 0) {
			format = new DecimalFormat("0");
		} else if (decimal > 0) {
			String temp = "0.";
			for (int i = 0; i < decimals; i++) {
				temp += "0";
			}
			format = new DecimalFormat(temp);
		} else {
			format = new DecimalFormat("0.00");
		}
	}

	@Override
	public void setParam(Param param) {
		// The argument is ignored and only the extremes are rebuilt.
		recalculateRange();
	}

	@Override
	public void setStyle(int type) {
		lineCount = type;
	}
}
