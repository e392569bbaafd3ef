/*
 * Computes an on-balance-volume style series and draws it as one line in a dashed grid panel.
 * setData or loadData stores the stock data and rebuilds the whole series. computeRange then scans
 * the visible window for the vertical scale, while draw, drawValue, getLabel and getDirection read
 * the cached obvValues and dataCount. Each step adds the bar's volume when its high rises above
 * the previous high, subtracts it when the high falls, and carries the total over when the high is
 * unchanged.
 */
package indicator;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

import app.chart.data.StockChartData;

import com.drateto.finance.chart.ChartArea;
import com.drateto.finance.chart.ChartData;
import com.drateto.finance.chart.ChartRenderer;
import com.drateto.finance.chart.PricePoint;
import com.drateto.finance.chart.SelectionState;
import com.drateto.variable.utility.PriceFormatUtils;

import java.text.DecimalFormat;

public class ObvIndicator extends BaseChart {
	/** 指标名称 */
	public static String NAME = "OBV";

	/** 股价数据 */
	private StockChartData stockData = null;
	/** 各个OBV */
	private double[] obvValues;
	/** 数据个数 */
	private int dataCount;

	/** 显示格式 */
	private DecimalFormat format = new DecimalFormat("0");

	private Paint linePaint = new Paint();
	private int lineCount = 4;

	public ObvIndicator() {
		super();
	}

	/**
	 * 重新计算OBV, 如果数据更新或者比较期间变更调用
	 */
	private synchronized void recalculate() {
		// dataCount is reset first so that without data every reader sees zero bars and returns
		// early. The array takes its default 0 at index 0, which is why the loop starts at 1.
		dataCount = 0;
		if (stockData != null) {
			dataCount = stockData.getEndIndex();
			obvValues = new double[dataCount];
			for (int n = 1; n < dataCount; n++) {
				// The three comparisons are explicit, so highs matching none of them (such as NaN)
				// leave the value at 0 instead of carrying the total. Example: highs 10, 11, 11, 9
				// with volumes 5, 7, 3, 4 give 0, 7, 7, 3.
				if (stockData.getHigh(n) > stockData.getHigh(n - 1)) {
					obvValues[n] = obvValues[n - 1] + stockData.getVolume(n);
				} else if (stockData.getHigh(n) < stockData.getHigh(n - 1)) {
					obvValues[n] = obvValues[n - 1] - stockData.getVolume(n);
				} else if (stockData.getHigh(n) == stockData.getHigh(n - 1)) {
					obvValues[n] = obvValues[n - 1];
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
		DashPathEffect pe = new DashPathEffect(dash, 0);
		linePaint.setPathEffect(pe);
		// The height is split into lineCount + 1 bands with a dashed line at each inner boundary;
		// height 101 and lineCount 4 put lines at y 20, 40, 60 and 80.
		float spacing = (area.height - 1) / (float) (lineCount + 1);
		for (int x = 1; x <= lineCount; x++) {
			float y = spacing * x;
			g.drawLine(0, y, area.width, y, linePaint);
		}

		if ((stockData == null) || (dataCount <= 0)) {
			return;
		}

		// 绘制OBV线
		linePaint.reset();
		ChartRenderer.drawLineSeries(g, ChartRenderer.paletteColor(0), area.width, area.height, state, range, obvValues, 1);

		// 绘制选取示意图
		if (state.index != -1) {
			// Centre of the selected column: with i = index - startPos the column spans step*i to
			// step*(i+1)-1, and their mean is (2*step*i + step - 1)/2.
			float x = (state.step * (2 * (state.index - state.startPos)) + state.step - 1) / 2;
			linePaint.setColor(-18944);
			linePaint.setStrokeWidth(ChartRenderer.strokeWidth);
			g.drawLine(x, 0, x, area.height, linePaint);
		}
	}

	@Override
	public void loadData(ChartData data, int index) {
		// Other ChartData types are ignored; index is not used because the full series is always
		// rebuilt.
		if (data instanceof StockChartData) {
			stockData = (StockChartData) data;
			recalculate();
		}
	}

	@Override
	public void setData(ChartData data) {
		if (data instanceof StockChartData) {
			stockData = (StockChartData) data;
			recalculate();
		}
	}

	@Override
	public void computeRange(ChartArea area, ChartArea chartArea, SelectionState state, PricePoint range) {
		if ((stockData == null) || (dataCount <= 0)) {
			return;
		}

		// 计算范围
		int startIndex = Math.max(0, state.startPos);
		// The window holds the bars that fit in area.width at state.step pixels each, plus one,
		// clamped to the data; 50 bars, startPos 40, width 300 and step 10 scan bars 40 to 49.
		int endIndex = Math.min(dataCount - 1, state.startPos +
				area.width / state.step + 1);
		// xValue receives the maximum and yValue the minimum; the sentinels survive only when the
		// window is empty, and the scale then falls back to 0 to 100.
		range.xValue = -1E20;
		range.yValue = 1E20;
		for (int x = startIndex; x <= endIndex; x++) {
			// 最大值
			range.xValue = Math.max(range.xValue, obvValues[x]);
			// 最小值
			range.yValue = Math.min(range.yValue, obvValues[x]);
		}

		// 补齐默认值
		if (range.xValue == -1E20) {
			range.xValue = 100;
		}
		if (range.yValue == 1E20) {
			range.yValue = 0;
		}
	}

	@Override
	public void drawValue(Canvas g, ChartArea area, SelectionState state, PricePoint range) {
		if (stockData == null) {
			return;
		}
		ChartRenderer.drawPriceAxis(g, area, state, range, bandIndex, lineCount, format);
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public int getLabelCount() {
		return 1;
	}

	@Override
	public int getDirection(int lineIndex, SelectionState state) {
		if ((stockData == null) || (dataCount <= 0)) {
			return 0;
		}

		// 如果未选取, 则取最后一笔资料
		int pos = state.index;
		// With no selection the last bar is used; the result is 1 if the value rose from the
		// previous bar, -1 if it fell, and 0 when equal or at index 0.
		if (pos == -1) {
			pos = dataCount - 1;
		}

		// 取得资料
		double price = obvValues[pos];
		if (pos > 0) {
			// compare
			double priceB = obvValues[pos - 1];
			if (priceB > price) {
				return -1;
			} else if (priceB < price) {
				return 1;
			}
		}

		return 0;
	}

	@Override
	public String getLabel(int lineIndex, SelectionState state) {
		StringBuffer str = new StringBuffer();
		str.append("OBV");
		str.append(":");

		if ((stockData == null) || (dataCount <= 0)) {
			return str.toString();
		}

		// 如果未选取, 则取最后一笔资料
		int pos = state.index;
		if (pos == -1) {
			pos = dataCount - 1;
		}

		// 取得资料
		double data = obvValues[pos];
		str.append(PriceFormatUtils.formatAbbreviated(stock.marketType,
				valueFormat.format(data)));

		return str.toString();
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
		// The argument is ignored and the series is simply rebuilt.
		recalculate();
	}

	@Override
	public void setStyle(int type) {
		// The style value becomes the number of dashed grid lines used by draw and drawValue.
		lineCount = type;

	}

}
