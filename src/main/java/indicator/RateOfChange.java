/*
 * Computes the percentage change of the high over a set number of bars and draws it as one line,
 * with the grid, cursor line and price axis from ChartRenderer. setParam reads the period from the
 * parameter's first value text, rebuilds the label and recalculates. The constructor calls
 * setParam, so the period is set before any data arrives.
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

public class RateOfChange extends BaseChart {
	public static String NAME = "ROC"; // NON-NLS
	private double[][] values;
	private int period = 0;
	private DecimalFormat labelFormat = new DecimalFormat(
			"0.00");

	public RateOfChange() {
		lineCount = 1;
		setParam(createParam());
	}

	/**
	 * With period 10, high(20) = 55 and high(10) = 50, bar 20 gets (55 - 50) * 100 / 50 = 10.0;
	 * bars before the period keep 0.
	 */
	public synchronized void recalculate() {
		count = 0;
		if (data == null)
			return;

		StockChartData stockData = (StockChartData) data;
		count = stockData.getEndIndex();
		values = new double[lineCount][stockData.getEndIndex()];

		for (int i = period; i < stockData.getEndIndex(); i++) {
			if (i >= values[0].length) {
				break;
			}
			// A zero base would divide by zero and give an infinite or NaN value, so such bars are
			// left at 0.
			if (stockData.getHigh(i - period) == 0) {
				continue;
			}
			values[0][i] = (stockData.getHigh(i) - stockData.getHigh(i - period)) * 100.0
					/ stockData.getHigh(i - period);
		}
	}

	@Override
	public void draw(Canvas canvas, ChartArea chartArea,
			SelectionState selection, PricePoint minMax) {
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
		computeSymmetricRange(chartArea, chartAreaFull, selection, minMax, values);
	}

	@Override
	public void drawValue(Canvas canvas, ChartArea chartArea,
			SelectionState selection, PricePoint minMax) {
		if (data == null) {
			return;
		}

		labelFormat.setRoundingMode(RoundingMode.HALF_UP);

		ChartRenderer.drawPriceAxis(canvas, chartArea, selection, minMax,
				bandIndex, style, labelFormat);
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public String getLabel(int i, SelectionState selection) {
		return formatValue(i, selection, values);
	}

	@Override
	public Param createParam() {
		return new RocParam();
	}

	/**
	 * The first value text must parse as an int, or NumberFormatException propagates to the
	 * caller; a period of 12 gives the label template "12:%s".
	 */
	@Override
	public void setParam(Param newParam) {
		this.param = newParam;
		period = Integer.parseInt(newParam.getValueText(0));
		labels = new String[] { newParam.getValueText(0) + ":%s" };
		recalculate();
	}
}
