/*
 * Computes and draws two ratio lines, one per configured period. Each line divides the summed gaps
 * from a bar's low to the previous high by the summed gaps from the previous high to the bar's
 * close, over a window of bars. setParam and both data setters rerun compute, which refills values
 * and count; the drawing, label, direction and range methods only read them. computeRange keeps
 * the raw minimum and maximum of the visible bars.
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
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class BrIndicator extends BaseChart {
	public static String NAME = "BR";

	private double[][] values;
	private StockChartData stockData = null;

	/**
	 * Uses US symbols because compute parses this format's output with Float.parseFloat, which
	 * needs a dot as the decimal separator.
	 */
	private DecimalFormat labelFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
	private DecimalFormat axisFormat = new DecimalFormat("0.00");

	private BrParams brParams;
	private int count;
	private int lineCount = 0;

	private Paint paint = new Paint();

	private int divisions = 4;
	private int[] periods;

	public BrIndicator() {
		Param param = new BrParams();
		setParam(param);
	}

	private synchronized void compute() {
		count = 0;
		if (stockData != null) {
			values = new double[2][count = stockData.getEndIndex()];

			// A scratch pair reused for each bar: the first slot holds the numerator sum and the
			// second the denominator sum.
			float[] arr = new float[2];

			for (int p = 0; p < periods.length; p++) {
				// Starts at period rather than period - 1 because each step reads the previous
				// bar's high. The oldest bar read is i - period, which must be at least 0.
				for (int i = periods[p]; i < count; i++) {
					arr[0] = 0;
					arr[1] = 0;
					for (int k = i; k > i - periods[p]; k--) {
						arr[0] += stockData.getLow(k) - stockData.getHigh(k - 1);
						arr[1] += stockData.getHigh(k - 1) - stockData.getClose(k);
					}
					// sums are rounded to two decimals before the ratio is taken
					arr[0] = Float.parseFloat(labelFormat.format(arr[0]));
					arr[1] = Float.parseFloat(labelFormat.format(arr[1]));

					// When either rounded sum is zero, the value is zero. Example: period 1 with
					// low 9, previous high 10 and close 12 gives sums -1 and -2, so the value is
					// 50.
					if (arr[1] == 0 || arr[0] == 0) {
						values[p][i] = 0;
					} else {
						values[p][i] = arr[0] / arr[1] * 100;
					}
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
		if (stockData == null || count <= 0) {
			return 0;
		}
		// With no selection (-1), the last bar is used. The result is 1 for a rise, -1 for a fall,
		// and 0 when flat or on bar 0.
		int index = state.index;
		if (index == -1)
			index = count - 1;

		double value = values[line][index];

		if (index > 0) {
			double prevValue = values[line][index - 1];
			if (prevValue > value) {
				return -1;
			}
			if (prevValue < value) {
				return 1;
			}
		}
		return 0;
	}

	@Override
	public String getLabel(int line, SelectionState state) {

		StringBuffer sb = new StringBuffer();
		// The label is the period, "T:" and a two-decimal value with a dot separator, such as
		// "26T:85.40".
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

		// -Double.MAX_VALUE lets the maximum follow values that are zero or negative.
		range.xValue = -Double.MAX_VALUE;
		range.yValue = Double.MAX_VALUE;

		for (int j = 0; j < lineCount; j++) {
			for (int index = start; index <= end; index++) {
				range.xValue = Math.max(range.xValue, values[j][index]);
				range.yValue = Math.min(range.yValue, values[j][index]);
			}
		}

		// The fallbacks of 100 and 0 apply only when no bar was scanned.
		if (range.xValue == -Double.MAX_VALUE)
			range.xValue = 100;

		if (range.yValue == Double.MAX_VALUE) {
			range.yValue = 0;
		}
	}

	@Override
	public Param getParam() {
		return brParams;
	}

	@Override
	public Param createParam() {
		return new BrParams();
	}

	@Override
	public void setParam(Param param) {
		// Any other Param type throws ClassCastException. Two lines are always drawn, and periods
		// shares the param's array.
		brParams = (BrParams) param;
		lineCount = 2;
		periods = brParams.periods;
		compute();
	}

	@Override
	public void setStyle(int style) {
		// The style number becomes the count of dashed grid lines.
		divisions = style;
	}
}
