/*
 * Builds one series per point from the high, low, close and volume of StockChartData and draws it
 * as a single line over a grid. The base helpers supply its value range, trend and label. Data
 * arrives through loadData or setData, which both recalculate the series, and any other ChartData
 * type is ignored, keeping the previous data. The chart has no settings, so createParam returns
 * null and setParam does nothing.
 */
package indicator;

import android.graphics.Canvas;

import app.chart.data.StockChartData;

import com.drateto.finance.chart.ChartArea;
import com.drateto.finance.chart.ChartData;
import com.drateto.finance.chart.ChartRenderer;
import com.drateto.finance.chart.PricePoint;
import com.drateto.finance.chart.SelectionState;

import java.text.DecimalFormat;

public class VolumeAccumulationChart extends BaseChart {

	public static String chartName = "VAO";

	/**
	 * Axis values use this whole-number format, while labels use the two-decimal valueFormat.
	 */
	private DecimalFormat format = new DecimalFormat("0");
	private double[][] oscillator;

	public VolumeAccumulationChart() {
		this.valueFormat = this.defaultFormat;
		this.lineCount = 1;
		// The label shows only the formatted value.
		this.labels = new String[] { "%s" };
	}

	/**
	 * Rebuilds oscillator with one entry per point up to getEndIndex. With no data, count becomes
	 * 0 and the previous array is kept.
	 */
	private synchronized void recalculate() {
		this.count = 0;
		if (this.data != null) {
			StockChartData stockData = (StockChartData) this.data;
			this.count = stockData.getEndIndex();
			this.oscillator = new double[lineCount][stockData.getEndIndex()];

			for (int i = 0; i < stockData.getEndIndex(); ++i) {
				double range = stockData.getLow(i) - stockData.getClose(i);
				// When low equals close the divisor is zero, so the point is set to 0 instead of
				// dividing.
				if (range == 0) {
					this.oscillator[0][i] = 0;

				} else {
					this.oscillator[0][i] = (stockData.getHigh(i) * 2.0 - stockData.getClose(i)
							- stockData.getLow(i)) / range
							* stockData.getVolume(i);
				}
			}
		}
	}

	@Override
	public void draw(Canvas canvas, ChartArea chartArea, SelectionState selectionState, PricePoint pricePoint) {
		ChartRenderer.drawGrid(canvas, chartArea, style);

		// Only the grid is drawn until data has been loaded.
		if (this.data != null) {
			this.paint.reset();
			for (int i = 0; i < this.lineCount; ++i) {
				ChartRenderer.drawLineSeries(canvas, ChartRenderer.paletteColor(i), chartArea.width,
						chartArea.height, selectionState, pricePoint,
						this.oscillator[i], 0);
			}

			ChartRenderer.drawCursorLine(canvas, chartArea, selectionState);
		}
	}

	@Override
	public void loadData(ChartData chartData, int type) {
		if (chartData instanceof StockChartData) {
			this.data = (StockChartData) chartData;
			recalculate();
		}
	}

	@Override
	public void setData(ChartData chartData) {
		if (chartData instanceof StockChartData) {
			this.data = (StockChartData) chartData;
			recalculate();
		}
	}

	@Override
	public void computeRange(ChartArea chartArea, ChartArea other, SelectionState selectionState,
			PricePoint pricePoint) {
		// The base method checks the data field, so without data the range is left as it was.
		this.computeDataRange(chartArea, other, selectionState, pricePoint, this.oscillator);
	}

	@Override
	public void drawValue(Canvas canvas, ChartArea chartArea, SelectionState selectionState, PricePoint pricePoint) {
		if (this.data != null) {
			ChartRenderer.drawPriceAxis(canvas, chartArea, selectionState, pricePoint,
					this.bandIndex, this.style, this.format);
		}
	}

	@Override
	public String getName() {
		return chartName;
	}

	@Override
	public int getLabelCount() {
		return this.lineCount;
	}

	@Override
	public int getDirection(int index, SelectionState selectionState) {
		return this.trendOf(index, selectionState, this.oscillator);
	}

	@Override
	public String getLabel(int lineIndex, SelectionState selectionState) {
		return this.formatValue(lineIndex, selectionState, this.oscillator);
	}

	@Override
	public Param createParam() {
		return null;
	}

	@Override
	public void setParam(Param param) {
		// no-op
	}

}
