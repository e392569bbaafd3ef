/*
 * Computes a volume ratio line for each of two periods taken from a VrParam and draws them over a
 * dashed grid, with a cursor line at the selected point. Each point compares the volume on bars
 * whose high rose with the volume on bars whose high fell, over the trailing window of that
 * period. setParam and setData both call recalculate, so periods and data can arrive in either
 * order. computeRange, getDirection and getLabel then read the ratios array, using the last point
 * when the cursor index is -1.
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

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class VolumeRatioChart extends BaseChart {

	public static String chartName = "VR";

	private VrParam vrParam;

	private StockChartData stockData = null;
	private DecimalFormat format = new DecimalFormat("0.00");
	private DecimalFormat ratioFormat = new DecimalFormat("0.00");
	private int periodCount = 0;
	/**
	 * This is the same array as the param's values, so changes to those values take effect at the
	 * next recalculation.
	 */
	private int[] periods;
	private int dataLength;
	private double[][] ratios;
	private Paint gridPaint = new Paint();
	private int gridLines = 4;

	public VolumeRatioChart() {
		// Runs recalculate before any data exists, and that pass only sets dataLength to 0.
		this.setParam(new VrParam());
	}

	private synchronized void recalculate() {
		this.dataLength = 0;
		if (this.stockData != null) {
			this.dataLength = this.stockData.getEndIndex();
			// Two rows, matching the period count set in setParam.
			this.ratios = new double[2][this.dataLength];

			for (int i = 0; i < this.periodCount; ++i) {
				// Points before the first full window keep the value 0.
				for (int j = this.periods[i] - 1; j < this.dataLength; ++j) {
					float upVolume = 0.0F;
					float downVolume = 0.0F;
					float flatVolume = 0.0F;

					for (int k = 0; k < this.periods[i]; ++k) {
						int index = j - k;
						// Point 0 has no earlier high to compare with, so it is left out of every
						// window.
						if (index > 0) {
							if (this.stockData.getHigh(index) > this.stockData.getHigh(index - 1)) {
								upVolume += (float) this.stockData.getVolume(index);
							} else if (this.stockData.getHigh(index) < this.stockData.getHigh(index - 1)) {
								downVolume += (float) this.stockData.getVolume(index);
							} else {
								flatVolume += (float) this.stockData.getVolume(index);
							}
						}
					}

					// With no down or flat volume the ratio stays 0. Example: up 300, down 100 and
					// flat 200 give (300+100)*100/(100+100) = 200.
					if (downVolume > 0.0F || flatVolume > 0.0F) {
						this.ratios[i][j] = (upVolume + flatVolume / 2.0F) * 100.0F / (downVolume + flatVolume / 2.0F);
					}
				}
			}
		}

	}

	@Override
	public void draw(Canvas canvas, ChartArea chartArea, SelectionState selectionState, PricePoint pricePoint) {
		this.gridPaint.reset();
		this.gridPaint.setColor(0xFF3A3A3A);
		this.gridPaint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(0.0F, 0.0F, (float) (chartArea.width - 1), (float) (chartArea.height - 1), this.gridPaint);
		this.gridPaint.setPathEffect(new DashPathEffect(new float[] { 2.0F, 2.0F }, 0.0F));
		// The integer division happens before the float conversion. For example, height 201 with 4
		// lines gives a spacing of 40.
		float spacing = (chartArea.height - 1) / (this.gridLines + 1);

		for (int i = 1; i <= this.gridLines; ++i) {
			canvas.drawLine(0.0F, spacing * (float) i, (float) chartArea.width, spacing * (float) i, this.gridPaint);
		}

		if (this.stockData != null && this.dataLength > 0) {
			this.gridPaint.reset();

			for (int i = 0; i < this.periodCount; ++i) {
				ChartRenderer.drawLineSeries(canvas, ChartRenderer.paletteColor(i), chartArea.width, chartArea.height,
						selectionState, pricePoint, this.ratios[i], this.periods[i]);
			}

			if (selectionState.index != -1) {
				// Marks the middle of the selected bar. Index 5, startPos 2 and step 6 give
				// (36+5)/2 = 20 with integer division.
				float centerX = (2 * (selectionState.index - selectionState.startPos) * selectionState.step
						+ selectionState.step - 1) / 2;
				this.gridPaint.setColor(0xFFFFB600);
				this.gridPaint.setStrokeWidth(ChartRenderer.strokeWidth);
				canvas.drawLine(centerX, 0.0F, centerX, (float) chartArea.height, this.gridPaint);
			}
		}
	}

	@Override
	public void loadData(ChartData data, int type) {
		if (data instanceof StockChartData) {
			this.stockData = (StockChartData) data;
			this.recalculate();
		}
	}

	@Override
	public void setData(ChartData data) {
		if (data instanceof StockChartData) {
			this.stockData = (StockChartData) data;
			this.recalculate();
		}
	}

	@Override
	public void computeRange(ChartArea chartArea, ChartArea other, SelectionState selectionState,
			PricePoint pricePoint) {
		if (this.stockData != null && this.dataLength > 0) {
			int startIndex = Math.max(0, selectionState.startPos);
			int endIndex = Math
					.min(this.dataLength - 1, selectionState.startPos + chartArea.width / selectionState.step + 1);
			pricePoint.xValue = Double.MIN_VALUE;
			pricePoint.yValue = Double.MAX_VALUE;

			for (int i = 0; i < this.periodCount; ++i) {
				for (int j = startIndex; j <= endIndex; ++j) {
					pricePoint.xValue = Math.max(pricePoint.xValue, this.ratios[i][j]);
					pricePoint.yValue = Math.min(pricePoint.yValue, this.ratios[i][j]);
				}
			}

			// These fallbacks apply when no ratio moved the starting values. For example, all-zero
			// ratios give a range of 0..100.
			if (pricePoint.xValue == Double.MIN_VALUE) {
				pricePoint.xValue = 100.0D;
			}

			if (pricePoint.yValue == Double.MAX_VALUE) {
				pricePoint.yValue = 0.0D;
			}

		}
	}

	@Override
	public void drawValue(Canvas canvas, ChartArea chartArea, SelectionState selectionState, PricePoint pricePoint) {
		if (this.stockData != null) {
			// Axis values are rounded half up to two decimals.
			this.ratioFormat.setRoundingMode(RoundingMode.HALF_UP);
			// Passes gridLines where the base class passes style, because setStyle stores into
			// gridLines here.
			ChartRenderer.drawPriceAxis(canvas, chartArea, selectionState, pricePoint,
					this.bandIndex, this.gridLines, this.ratioFormat);
		}
	}

	@Override
	public String getName() {
		return chartName;
	}

	@Override
	public int getLabelCount() {
		return this.periodCount;
	}

	@Override
	public int getDirection(int index, SelectionState selectionState) {
		if (this.stockData != null && this.dataLength > 0) {
			// Compares the value with the previous point. Point 0, or having no data, gives 0.
			int dataIndex = selectionState.index == -1 ? this.dataLength - 1 : selectionState.index;
			double currentValue = this.ratios[index][dataIndex];
			if (dataIndex > 0) {
				double previousValue = this.ratios[index][dataIndex - 1];
				if (previousValue > currentValue) {
					return -1;
				} else if (previousValue < currentValue) {
					return 1;
				} else {
					return 0;
				}
			} else {
				return 0;
			}
		} else {
			return 0;
		}
	}

	@Override
	public String getLabel(int lineIndex, SelectionState selectionState) {
		StringBuffer buffer = new StringBuffer();
		// Builds text such as "26T:150.00". Without data, only the period and "T:" appear.
		buffer.append(this.periods[lineIndex]);
		buffer.append("T:");
		if (this.stockData != null && this.dataLength > 0) {
			int dataIndex = selectionState.index == -1 ? this.dataLength - 1 : selectionState.index;
			buffer.append(this.format.format(this.ratios[lineIndex][dataIndex]));
		}

		return buffer.toString();
	}

	@Override
	public Param getParam() {
		return this.vrParam;
	}

	@Override
	public Param createParam() {
		return new VrParam();
	}

	@Override
	public void setParam(Param param) {
		// Any Param that is not a VrParam throws ClassCastException. Only the first two values are
		// used as periods.
		this.vrParam = (VrParam) param;
		this.periodCount = 2;
		this.periods = this.vrParam.values;
		this.recalculate();
	}

	@Override
	public void setStyle(int style) {
		// The style number becomes this chart's grid line count, and the inherited style field is
		// left unchanged.
		this.gridLines = style;
	}

}
