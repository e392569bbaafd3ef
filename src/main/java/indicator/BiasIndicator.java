/*
 * Computes and draws one bias line per configured period: the percentage by which each bar's high
 * sits above or below the mean high of the window ending at that bar. setParam and both data
 * setters rerun compute, which refills values and count. draw, getLabel, getDirection and
 * computeRange only read those fields and return early while count is zero. computeRange makes the
 * vertical range symmetric around zero.
 */
package indicator;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

import com.drateto.finance.chart.ChartArea;
import com.drateto.finance.chart.ChartData;
import com.drateto.finance.chart.ChartRenderer;
import com.drateto.finance.chart.PricePoint;
import com.drateto.finance.chart.SelectionState;

import app.chart.data.StockChartData;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class BiasIndicator extends BaseChart {
	public static String NAME = "BIAS";

	/**
	 * One row per line, indexed by bar. Entries before a period's first full window stay zero.
	 */
	private double[][] values;
	private StockChartData stockData = null;

	private DecimalFormat labelFormat = new DecimalFormat("0.00");
	private DecimalFormat axisFormat = new DecimalFormat("0.00");

	private BiasParam biasParam;
	private int count;
	private int lineCount = 0;

	private Paint paint = new Paint();

	private int divisions = 4;
	private int[] periods;

	/**
	 * Runs before any data is attached, so compute only clears count here.
	 */
	public BiasIndicator() {
		Param param = new BiasParam();
		setParam(param);
	}

	private synchronized void compute() {
		count = 0;
		if (stockData == null) {
			return;
		}
		// Reallocated on every call, so earlier results are dropped whenever the data or the
		// parameters change.
		values = new double[3][count = stockData.getEndIndex()];

		for (int k = 0; k < periods.length; k++) {
			// The first index is period - 1 so that the window of period highs ending at index
			// never reaches below bar 0.
			for (int index = this.periods[k] - 1; index < count; index++) {
				float sum = 0;
				for (int i = index; i > index - this.periods[k]; i--) {
					sum += stockData.getHigh(i);
				}
				float average = sum / this.periods[k];
				// A zero mean would divide by zero, so such bars read as zero. Example: period 3
				// with highs 10, 11 and 12 averages 11, so bar 2 gets (12 - 11) * 100 / 11, about
				// 9.09.
				if (average == 0) {
					values[k][index] = 0;
				} else {
					values[k][index] = (stockData.getHigh(index) - average) * 100 / average;
				}
			}
		}
	}

	@Override
	public void draw(Canvas canvas, ChartArea area, SelectionState s, PricePoint range) {
		paint.reset();
		paint.setColor(-12961222);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(0, 0, area.width - 1, area.height - 1, paint);//border

		// grid lines
		paint.setPathEffect(new DashPathEffect(new float[]{2, 2}, 0));
		// With the default four divisions, the height is cut into five bands with four dashed
		// lines between them.
		float delta = (area.height - 1) / (divisions + 1);
		for (int i = 1; i <= divisions; ++i) {
			float y = delta * i;
			canvas.drawLine(0, y, area.width, y, paint);
		}

		if (stockData != null) {
			if (count <= 0)
				return;

			paint.reset();

			for (int num = 0; num < lineCount; num++) {
				ChartRenderer.drawLineSeries(canvas, ChartRenderer.paletteColor(num), area.width, area.height, s, range, values[num], periods[num]);
			}

			if (s.index != -1) {
				int index = s.index - s.startPos;
				// Puts the cursor near the middle of the selected bar's slot. With step 10 at
				// visible slot 3, this gives (60 + 9) / 2, about 34.
				float x = ((s.step * 2 * index + s.step - 1) / 2);
				paint.setColor(0xFFFFB600);
				paint.setStrokeWidth(ChartRenderer.strokeWidth);
				canvas.drawLine(x, 0, x, area.height, paint);
			}
		}
	}

	@Override
	public void drawValue(Canvas canvas, ChartArea area, SelectionState s, PricePoint range) {
		if (stockData != null) {
			axisFormat.setRoundingMode(RoundingMode.HALF_UP);
			ChartRenderer.drawPriceAxis(canvas, area, s, range, bandIndex, divisions, axisFormat);
		}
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
	public void loadData(ChartData data, int type) {
		if (data instanceof StockChartData) {
			stockData = (StockChartData) data;
			compute();
		}
	}

	@Override
	public void setData(ChartData data) {
		if (data instanceof StockChartData) {
			stockData = (StockChartData) data;
			compute();
		}
	}

	@Override
	public int getDirection(int line, SelectionState state) {
		// Returns 1 when the line rose into the bar and -1 when it fell. It returns 0 when the
		// line is flat, on bar 0, or when there is no data. With no selection (-1), the last bar
		// is used.
		if (stockData == null || count <= 0)
			return 0;

		int index = state.index;
		if (index == -1)
			index = count - 1;

		double value = values[line][index];

		if (index > 0) {
			double prevValue = values[line][index - 1];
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
		// The label is the period, "T:" and the value, such as "6T:1.23". With no data, only the
		// prefix is returned.
		sb.append(this.periods[line]);
		sb.append("T:");
		if (stockData == null || count <= 0)
			return sb.toString();

		int index = state.index;
		if (index == -1)
			index = count - 1;

		double value = values[line][index];
		sb.append(labelFormat.format(value));
		return sb.toString();
	}

	@Override
	public void computeRange(ChartArea area, ChartArea area2, SelectionState state, PricePoint range) {
		if (stockData == null || count <= 0) {
			return;
		}

		int start = Math.max(0, state.startPos);
		// The window runs from startPos over the bars that fit in the width plus one, clipped to
		// the last bar.
		int end = Math.min(count - 1, state.startPos + (area.width / state.step) + 1);

		// -Double.MAX_VALUE is the lowest finite double, so any visible value, negative or not,
		// replaces it here.
		range.xValue = -Double.MAX_VALUE;
		range.yValue = Double.MAX_VALUE;

		for (int j = 0; j < lineCount; j++) {

			for (int index = start; index <= end; index++) {
				range.xValue = Math.max(range.xValue, values[j][index]);
				range.yValue = Math.min(range.yValue, values[j][index]);
			}
		}

		// The fallbacks apply only when no bar was scanned, for example when startPos lies past
		// the last bar.
		if (range.xValue == -Double.MAX_VALUE)
			range.xValue = 99;

		if (range.yValue == Double.MAX_VALUE) {
			range.yValue = 0;
		}

		// make the range symmetric around zero
		if (Math.abs(range.yValue) > Math.abs(range.xValue)) {
			// The larger magnitude wins. Max 3 and min -5 give a range of 5 to -5, while max 4 and
			// min -1 give 4 to -4.
			range.xValue = Math.abs(range.yValue) * -1;
			range.yValue = range.xValue;
			range.xValue *= -1;
		} else {
			range.yValue = Math.abs(range.xValue) * -1;
			range.xValue = Math.abs(range.xValue);
		}

		// The final top and bottom are also kept in the inherited spacing and offset fields.
		spacing = range.xValue;
		offset = range.yValue;
	}

	@Override
	public Param getParam() {
		return biasParam;
	}

	@Override
	public Param createParam() {
		return new BiasParam();
	}

	@Override
	public void setParam(Param param) {
		// Any other Param type throws ClassCastException. periods refers to the param's own array,
		// and the values are recomputed at once.
		biasParam = (BiasParam) param;
		lineCount = 3;
		periods = biasParam.periods;
		compute();
	}

	@Override
	public void setStyle(int style) {
		// The style number becomes the count of dashed grid lines.
		divisions = style;
	}
}
