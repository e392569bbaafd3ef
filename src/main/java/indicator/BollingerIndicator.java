/*
 * Computes band lines over bar highs lazily. allocate sizes the arrays and clears the computed
 * flags, and computeAt fills a bar the first time a reader asks for it. draw, computeRange,
 * getLabel and getDirection each call computeAt for the bars they read, so only visible or queried
 * bars are computed. Changing the data or the parameters calls allocate, which drops every cached
 * value.
 */
package indicator;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.drateto.finance.chart.ChartArea;
import com.drateto.finance.chart.ChartData;
import com.drateto.finance.chart.ChartRenderer;
import com.drateto.finance.chart.PricePoint;
import com.drateto.finance.chart.SelectionState;

import app.chart.data.StockChartData;

import java.text.DecimalFormat;

public class BollingerIndicator extends BaseChart
{
	public static String NAME = "BBand";
	public static String UP_LABEL = props.getProperty("UP");
	public static String DOWN_LABEL = props.getProperty("DOWN");

	/**
	 * The rows hold the mean, upper band, lower band and standard deviation, each indexed by bar.
	 */
	private double[][] bands;
	/**
	 * Marks bars already filled, including early bars that have no full window and keep zero in
	 * every row.
	 */
	private boolean[] computed;
	private StockChartData stockData = null;
	private BollingerParam bollingerParam;
	private int period;
	private int count;
	private DecimalFormat largeValueFormat = new DecimalFormat("0");
	Paint paint = new Paint();

	public BollingerIndicator() {
		Param param = new BollingerParam();
		setParam(param);
	}

	private void computeAt(int pos) {
		// Negative positions arrive from draw, which starts one bar before startPos, and are
		// ignored.
		if (pos < 0 || computed[pos]) {
			return;
		}

		if (pos < period - 1) {
			computed[pos] = true;
			return;
		}

		double average = 0;
		double sd = 0;
		double key;
		double temp;

		for (int i = 0; i < period; i++) {
			temp = stockData.getHigh(pos - i);
			key = temp;
			average += key;
			sd += Math.pow(key, 2);
		}

		bands[0][pos] = key = average / period;
		// Variance is the mean of squares minus the squared mean, floored at zero so that rounding
		// cannot feed sqrt a negative. Example: period 3 with highs 2, 4 and 6 gives mean 4, mean
		// square 18.67, variance 2.67 and deviation about 1.63.
		bands[3][pos] = Math.sqrt(Math.max(0, sd / period - Math.pow(key, 2)));
		// Upper band uses values[0] and lower band values[1], so the two can differ.
		bands[1][pos] = bands[0][pos] + bollingerParam.values[0] * bands[3][pos];
		bands[2][pos] = bands[0][pos] - bollingerParam.values[1] * bands[3][pos];

		computed[pos] = true;
	}

	private void allocate() {
		count = 0;
		if (stockData != null) {
			bands = new double[4][count = stockData.getEndIndex()];
			computed = new boolean[count];
		}
	}

	@Override
	public void draw(Canvas canvas, ChartArea area, SelectionState state, PricePoint range) {
		if (stockData == null || count <= 0) {
			return;
		}

		int end = Math.min(count - 1, state.startPos + (area.width / state.step) + 1);
		for (int i = state.startPos - 1; i <= end; ++i) {
			computeAt(i);
		}

		paint.reset();
		paint.setStrokeWidth(2.0f);
		// Only the first three rows are drawn. The deviation row serves just to build the bands.
		for (int i = 0; i < 3; i++) {
			ChartRenderer.drawLineSeries(canvas, ChartRenderer.paletteColor(i), area.width, area.height, state, range, bands[i], period);
		}

		// marker under the first bar of the latest period
		int start = count - 1 - period + 1 - state.startPos;
		float x1 = start * state.step;
		float x2 = (start + 1) * state.step - 1;
		float mid = (x1 + x2) / 2.0f;

		paint.setColor(ChartRenderer.paletteColor(1));
		// The two lines meet at a peak half a step above the bottom edge of that slot.
		canvas.drawLine(x1, area.height, mid, area.height - (state.step / 2), paint);
		canvas.drawLine(x2, area.height, mid, area.height - (state.step / 2), paint);
	}

	@Override
	public void drawValue(Canvas canvas, ChartArea area, SelectionState state, PricePoint range) {
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public int getLabelCount() {
		return 3;
	}

	@Override
	public void loadData(ChartData data, int type) {
		if (data instanceof StockChartData) {
			stockData = (StockChartData) data;
			allocate();
		}
	}

	@Override
	public void setData(ChartData data) {
		if (data instanceof StockChartData) {
			stockData = (StockChartData) data;
			allocate();
		}
	}

	@Override
	public int getDirection(int line, SelectionState state) {
		if (stockData == null || count <= 0)
			return 0;

		int index = state.index;
		if (index == -1)
			index = count - 1;

		computeAt(index);
		double value = bands[line][index];

		if (index > 0) {
			computeAt(index - 1);
			double prevValue = bands[line][index - 1];
			if (prevValue > value)
				return -1;

			if (prevValue < value)
				return 1;
		}
		return 0;
	}

	@Override
	public String getLabel(int line, SelectionState state) {
		StringBuffer sb = new StringBuffer();
		switch (line) {
			case 0: {
				sb.append(period);
				sb.append("T:");
				break;
			}
			case 1: {
				sb.append(UP_LABEL + ":");
				break;
			}
			case 2: {
				sb.append(DOWN_LABEL + ":");
				break;
			}
		}
		if (stockData != null) {
			if (count <= 0)
				return sb.toString();

			int index = state.index;
			if (index == -1)
				index = count - 1;

			computeAt(index);
			double value = bands[line][index];
			// Values of 10000 and above are printed without decimals.
			if (value < 10000d) {
				sb.append(valueFormat.format(value));
			} else {
				sb.append(largeValueFormat.format(value));
			}
		}
		return sb.toString();
	}

	@Override
	public void computeRange(ChartArea area, ChartArea area2, SelectionState state, PricePoint range) {
		if (stockData == null || count <= 0) {
			return;
		}
		// Widens whatever range the caller passed in rather than resetting it, so the bands are
		// fitted together with the values it already holds.
		for (int i = 0; i < 3; i++) {
			// Starts no lower than period, so the zero bars before the first full window do not
			// pull the minimum down.
			int start = Math.max(period, state.startPos);
			int end = Math.min(count - 1, state.startPos + (area.width / state.step) + 1);
			for (int j = start; j <= end; ++j) {
				computeAt(j);
				range.xValue = Math.max(range.xValue, bands[i][j]);
				range.yValue = Math.min(range.yValue, bands[i][j]);
			}
		}
	}

	@Override
	public Param getParam() {
		return bollingerParam;
	}

	@Override
	public Param createParam() {
		return new BollingerParam();
	}

	@Override
	public void setParam(Param param) {
		// Any other Param type throws ClassCastException. allocate clears the cache so every bar
		// is recomputed with the new period and multipliers.
		bollingerParam = (BollingerParam) param;
		period = bollingerParam.duration;
		allocate();
	}
}
