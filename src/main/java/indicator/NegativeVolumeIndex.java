/*
 * Computes a negative volume index from the data's highs and volumes and draws it as one line,
 * with the grid, cursor line and price axis from ChartRenderer. The index starts at 100 and moves
 * only on bars whose volume is below the previous bar's, by the percentage change in the high;
 * otherwise it carries the previous value forward. The indicator has no parameters: createParam
 * returns null and setParam ignores its argument.
 */
package indicator;

import android.graphics.Canvas;

import app.chart.data.StockChartData;
import com.drateto.finance.chart.ChartArea;
import com.drateto.finance.chart.ChartData;
import com.drateto.finance.chart.ChartRenderer;
import com.drateto.finance.chart.PricePoint;
import com.drateto.finance.chart.SelectionState;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class NegativeVolumeIndex extends BaseChart {
	public static String NAME = "NVI"; // NON-NLS
	private double[][] values;

	private DecimalFormat labelFormat = new DecimalFormat("0.00"); // NON-NLS

	public NegativeVolumeIndex() {
		super();
		this.valueFormat = defaultFormat;
		lineCount = 1;
		labels = new String[] { "%s" }; // NON-NLS
	}

	/**
	 * count follows the data's end index; for empty data the array is empty and the starting value
	 * of 100 is not set.
	 */
	private synchronized void recalculate() {
		count = 0;
		if (data == null)
			return;

		StockChartData stockData = (StockChartData) data;
		count = stockData.getEndIndex();
		values = new double[1][stockData.getEndIndex()];

		if (stockData.getEndIndex() > 0) {
			values[0][0] = 100;
		}

		for (int i = 1; i < stockData.getEndIndex(); i++) {
			// A zero high, as on a halted day, gives no change ratio, so the index carries over
			// unchanged.
			if (stockData.getHigh(i - 1) == 0 || stockData.getHigh(i) == 0) {
				values[0][i] = values[0][i - 1];
			} else if (stockData.getVolume(i - 1) > stockData.getVolume(i)) {
				values[0][i] = values[0][i - 1]
						+ (stockData.getHigh(i) - stockData.getHigh(i - 1))
						* values[0][i - 1] / stockData.getHigh(i - 1);
			} else {
				values[0][i] = values[0][i - 1];
			}
		}
	}

	@Override
	public void draw(Canvas canvas, ChartArea chartArea,
			SelectionState selection, PricePoint minMax) {
		// The grid is drawn before the null check, so a band without data still shows it.
		ChartRenderer.drawGrid(canvas, chartArea, style);

		if (data == null)
			return;
		paint.reset();

		for (int i = 0; i < lineCount; i++) {
			ChartRenderer.drawLineSeries(canvas, ChartRenderer.paletteColor(i),
					chartArea.width, chartArea.height, selection, minMax,
					values[i], 0);
		}

		ChartRenderer.drawCursorLine(canvas, chartArea, selection);
	}

	@Override
	public void loadData(ChartData data, int index) {
		if (data instanceof StockChartData) {
			this.data = (StockChartData) data;
			recalculate();
		}
	}

	@Override
	public void setData(ChartData data) {
		if (data instanceof StockChartData) {
			this.data = (StockChartData) data;
			recalculate();
		}
	}

	@Override
	public void computeRange(ChartArea chartArea, ChartArea chartAreaFull, SelectionState selection, PricePoint minMax) {
		computeDataRange(chartArea, chartAreaFull, selection, minMax, values);
	}

	@Override
	public void drawValue(Canvas canvas, ChartArea chartArea,
			SelectionState selection, PricePoint minMax) {
		if (data == null) {
			return;
		}

		// Axis values are rounded half up to two decimals.
		labelFormat.setRoundingMode(RoundingMode.HALF_UP);

		ChartRenderer.drawPriceAxis(canvas, chartArea, selection, minMax,
				bandIndex, style, labelFormat);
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
	public int getDirection(int i, SelectionState selection) {
		return trendOf(i, selection, values);
	}

	@Override
	public String getLabel(int i, SelectionState selection) {
		return formatValue(i, selection, values);
	}

	@Override
	public Param createParam() {
		return null;
	}

	@Override
	public void setParam(Param newParam) {
	}
}
