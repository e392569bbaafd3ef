/*
 * Computes RSI series from the changes between successive bar highs, one row per period in the
 * parameter values, and draws them on a fixed 0 to 100 scale. The constructor installs a default
 * RsiParam through setParam, which assigns periods and fixes lineCount at 2 before any
 * recalculation. setData and loadData store the data and rebuild every series. computeRange pins
 * the scale, while draw, getLabel and getDirection read rsiValues at the selected bar or the last
 * one.
 */
package indicator;

import android.graphics.Canvas;
import android.graphics.Paint;

import app.chart.data.StockChartData;

import com.drateto.finance.chart.ChartArea;
import com.drateto.finance.chart.ChartData;
import com.drateto.finance.chart.ChartRenderer;
import com.drateto.finance.chart.PricePoint;
import com.drateto.finance.chart.SelectionState;

import java.text.DecimalFormat;

public class RsiIndicator extends BaseChart {
	/** 指标名称 */
	public static String NAME = "RSI";

	/** 股价数据 */
	private StockChartData stockData = null;
	/** 各个RSI */
	private double[][] rsiValues;
	/** 比较期间个数 */
	private int[] periods;
	/** 数据个数 */
	private int dataCount;

	/** 显示格式 */
	private DecimalFormat format = new DecimalFormat("0.00");

	/** 指标参数 */
	private RsiParam params;
	private int lineCount = 0;
	private Paint paint = new Paint();
	private int width = 4;

	public RsiIndicator() {
		super();
		// This must run before any data arrives, because recalculate reads periods, which only
		// setParam assigns.
		setParam(new RsiParam());
	}

	/**
	 * 重新计算RSI, 如果数据更新或者比较期间变更调用
	 */
	private synchronized void recalculate() {
		dataCount = 0;
		if (stockData != null) {
			dataCount = stockData.getEndIndex();
			// Three rows are always allocated. Entries before a line's period stay 0, and a period
			// not below dataCount leaves that row all zeros, since the seed is stored at index
			// periods[x].
			rsiValues = new double[3][dataCount];
			// 所有线
			for (int x = 0; x < periods.length; x++) {
				if (periods[x] < dataCount) {
					// 计算基本涨跌幅
					float totalIncv = 0;
					float totalDecv = 0;
					// The seed sums the periods[x] differences up to index periods[x] and stores
					// its result there.
					for (int n = 0; n < periods[x]; n++) {
						if (stockData.getHigh(n + 1) > stockData.getHigh(n)) {
							totalIncv += stockData.getHigh(n + 1) - stockData.getHigh(n);
						} else if (stockData.getHigh(n + 1) < stockData.getHigh(n)) {
							totalDecv += stockData.getHigh(n) - stockData.getHigh(n + 1);
						}
					}
					// The seed at index p comes from p high differences: 0 with no gains (flat
					// data included), 100 with no losses, otherwise 100 - 100/(gain/loss + 1).
					// Example: p 2 and highs 10, 12, 11 give gain 2, loss 1, RSI 66.67.
					if (totalIncv == 0) {
						rsiValues[x][periods[x]] = 0;
					} else if (totalDecv == 0) {
						rsiValues[x][periods[x]] = 100;
					} else {
						rsiValues[x][periods[x]] = 100 - 100 / (totalIncv / totalDecv + 1);
					}

					// 以后根据今日高价计算rsi
					float totalIncvAve = totalIncv / periods[x];
					float totalDecvAve = totalDecv / periods[x];
					for (int n = periods[x] + 1; n < dataCount; n++) {
						if (stockData.getHigh(n) > stockData.getHigh(n - 1)) {
							totalIncvAve = (float) ((totalIncvAve * (periods[x] - 1) + (stockData
									.getHigh(n) - stockData.getHigh(n - 1))) / periods[x]);
							totalDecvAve = totalDecvAve * (periods[x] - 1) / periods[x];
						} else {
							totalIncvAve = totalIncvAve * (periods[x] - 1) / periods[x];
							totalDecvAve = (float) ((totalDecvAve * (periods[x] - 1) + (stockData
									.getHigh(n - 1) - stockData.getHigh(n))) / periods[x]);
						}
						// When both averages are zero the value is set to the neutral 50.
						if (totalIncvAve + totalDecvAve != 0) {
							rsiValues[x][n] = totalIncvAve * 100 / (totalIncvAve + totalDecvAve);
						} else {
							rsiValues[x][n] = 50;
						}
					}
				}
			}
		}
	}

	@Override
	public void draw(Canvas g, ChartArea area, SelectionState state, PricePoint range) {
		ChartRenderer.drawGrid(g, area, width);
		if ((stockData == null) || (dataCount <= 0)) {
			return;
		}

		// 绘制各条RSI线
		paint.reset();
		for (int x = 0; x < lineCount; x++) {
			// Only lineCount series are drawn, and each is passed its period, the index where its
			// values begin.
			ChartRenderer.drawLineSeries(g, ChartRenderer.paletteColor(x), area.width, area.height, state, range,
					rsiValues[x], periods[x]);
		}

		// 绘制选取示意图
		if (state.index != -1) {
			float x = (state.step * (2 * (state.index - state.startPos)) + state.step - 1) / 2;
			paint.setColor(-18944);
			paint.setStrokeWidth(ChartRenderer.strokeWidth);
			g.drawLine(x, 0, x, area.height, paint);
		}
	}

	@Override
	public void loadData(ChartData data, int index) {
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
	public void computeRange(ChartArea area, ChartArea chartArea, SelectionState state, PricePoint pricePoint) {
		// The scale is set to 0 to 100 whatever the data, and the inherited spacing and offset are
		// set to match.
		pricePoint.xValue = 100;
		pricePoint.yValue = 0;
		spacing = 100;
		offset = 0;
	}

	@Override
	public void drawValue(Canvas g, ChartArea area, SelectionState state, PricePoint range) {
		if (stockData == null) {
			return;
		}
		ChartRenderer.drawPercentAxis(g, area, state, range, bandIndex, width, format);
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public int getLabelCount() {
		return lineCount;
	}

	@Override
	public int getDirection(int lineIndex, SelectionState state) {
		if ((stockData == null) || (dataCount <= 0)) {
			return 0;
		}

		// 如果未选取, 则取最后一笔资料
		int pos = state.index;
		// Without a selection the last bar is used; the result is 1 if the line rose from the
		// previous bar, -1 if it fell, else 0.
		if (pos == -1) {
			pos = dataCount - 1;
		}

		// 取得资料
		double price = rsiValues[lineIndex][pos];
		if (pos > 0) {
			// compare
			double priceB = rsiValues[lineIndex][pos - 1];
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
		// The label is the period, then "T:", then the formatted value when data exists, such as
		// 6T:66.67.
		str.append(periods[lineIndex]);
		str.append("T:");

		if ((stockData == null) || (dataCount <= 0)) {
			return str.toString();
		}

		// 如果未选取, 则取最后一笔资料
		int pos = state.index;
		if (pos == -1) {
			pos = dataCount - 1;
		}

		// 取得资料
		double data = rsiValues[lineIndex][pos];
		str.append(format.format(data));

		return str.toString();
	}

	@Override
	public Param getParam() {
		return params;
	}

	@Override
	public Param createParam() {
		return new RsiParam();
	}

	@Override
	public void setParam(Param param) {
		params = (RsiParam) param;
		// Fixed at two, so getLabelCount, draw and getLabel use only the first two periods.
		lineCount = 2;
		periods = params.values;
		recalculate();
	}

	@Override
	public void setStyle(int type) {
		// The style value is stored as the width passed to drawGrid and drawPercentAxis.
		width = type;
	}


}
