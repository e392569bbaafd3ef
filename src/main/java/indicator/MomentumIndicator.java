/*
 * Computes a momentum line from the data's high series and a moving average of it, then draws both
 * in a framed band with dashed grid lines, a cursor line and axis labels. setParam takes the
 * periods from MtmParams, and loadData and setData swap in StockChartData; each of them
 * recalculates, so values and dataCount always match the last such call. computeRange writes the
 * visible maximum into minMax.xValue and the minimum into minMax.yValue, then mirrors them so the
 * range is symmetric around zero.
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

public class MomentumIndicator extends BaseChart {
	public static String NAME = "MTM"; // NON-NLS

	/**
	 * Row 0 holds the momentum and row 1 its average; indexes before each row's start index stay
	 * 0.
	 */
	private double[][] values;

	private StockChartData stockData = null;
	private DecimalFormat labelFormat = new DecimalFormat("0.00"); // NON-NLS
	private DecimalFormat rangeFormat = new DecimalFormat("0.00"); // NON-NLS

	/**
	 * Number of rows scanned by computeRange and shown as labels.
	 */
	private int rowCount = 2;

	private MtmParams params;
	private int dataCount;

	/**
	 * Same array object as params.values, so later edits to those values take effect on the next
	 * recalculation.
	 */
	private int[] periods;

	private Paint linePaint = new Paint();
	/**
	 * Number of dashed grid lines; setStyle overwrites it.
	 */
	private int gridLines = 4;

	public MomentumIndicator() {
		setParam(new MtmParams());
	}

	/**
	 * With p0 = 12, momentum at bar i is high(i) - high(i - 12), starting at bar 12 so the back
	 * index never goes below 0. With p1 = 6, the average at bar 18 is the mean of momentum bars 13
	 * to 18, so each average window lies within bars where momentum has already been computed.
	 */
	private synchronized void recalculate() {
		dataCount = 0;
		if (stockData == null) {
			return;
		}

		dataCount = stockData.getEndIndex();
		values = new double[3][dataCount];

		for (int i = periods[0]; i < dataCount; i++) {
			values[0][i] = stockData.getHigh(i)
					- stockData.getHigh(i - periods[0]);
		}

		for (int i = periods[0] + periods[1]; i < dataCount; i++) {
			double sum = 0.0;
			for (int period = 0; period < periods[1]; period++) {
				sum += values[0][i - period];
			}
			values[1][i] = sum / periods[1];
		}
	}

	@Override
	public void draw(Canvas canvas, ChartArea chartArea,
			SelectionState selection, PricePoint minMax) {
		linePaint.reset();
		linePaint.setColor(0xFF3A3A3A);
		linePaint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(0, 0, chartArea.width - 1, chartArea.height - 1, linePaint);

		linePaint.setPathEffect(new DashPathEffect(new float[]{2f, 2f}, 0f));
		// grid spacing is computed in whole pixels
		float gridStep = (chartArea.height - 1) / (gridLines + 1);

		// With a height of 101 and 4 grid lines the step is 100 / 5 = 20, giving lines at y = 20,
		// 40, 60 and 80.
		for (int i = 1; i <= gridLines; i++) {
			float y = gridStep * i;
			canvas.drawLine(0, y, chartArea.width, y, linePaint);
		}

		// The frame and grid are drawn even when there is no data.
		if (stockData == null || dataCount <= 0) {
			return;
		}
		linePaint.reset();

		// Each series is passed the index where its computed values begin: p0 for momentum and p0
		// + p1 for the average.
		ChartRenderer.drawLineSeries(canvas, ChartRenderer.paletteColor(0),
				chartArea.width, chartArea.height, selection, minMax,
				values[0], periods[0]);

		ChartRenderer.drawLineSeries(canvas, ChartRenderer.paletteColor(1),
				chartArea.width, chartArea.height, selection, minMax,
				values[1], periods[0] + periods[1]);

		if (selection.index != -1) {
			int offset = selection.index - selection.startPos;
			// Places the cursor at the middle of the selected bar's slot, that is offset * step
			// plus half of (step - 1).
			float x = (selection.step * 2 * offset + selection.step - 1) / 2;
			linePaint.setColor(0xFFFFB600);
			linePaint.setStrokeWidth(ChartRenderer.strokeWidth);
			canvas.drawLine(x, 0, x, chartArea.height, linePaint);
		}
	}

	@Override
	public void loadData(ChartData data, int index) {
		if (data instanceof StockChartData) {
			this.stockData = (StockChartData) data;
			recalculate();
		}
	}

	@Override
	public void setData(ChartData data) {
		if (data instanceof StockChartData) {
			this.stockData = (StockChartData) data;
			recalculate();
		}
	}

	@Override
	public void computeRange(ChartArea chartArea, ChartArea chartAreaFull, SelectionState selection, PricePoint minMax) {
		if (stockData == null || dataCount <= 0) {
			return;
		}

		// The visible window ends at startPos + width / step + 1, clamped to the last bar; with
		// startPos 50, width 300 and step 10 it covers bars 50 to 81.
		int first = Math.max(0, selection.startPos);
		int last = Math.min(dataCount - 1,
				selection.startPos + chartArea.width / selection.step + 1);

		minMax.xValue = -Double.MAX_VALUE;
		minMax.yValue = Double.MAX_VALUE;
		for (int row = 0; row < rowCount; row++) {
			for (int pos = first; pos <= last; pos++) {
				minMax.xValue = Math.max(minMax.xValue, values[row][pos]);
				minMax.yValue = Math.min(minMax.yValue, values[row][pos]);
			}
		}

		// If the window is empty the sentinels remain, become 100 and 0, and the mirroring below
		// then turns them into -100 and 100.
		if (minMax.xValue == -Double.MAX_VALUE) {
			minMax.xValue = (double) 100;
		}
		if (minMax.yValue == Double.MAX_VALUE) {
			minMax.yValue = (double) 0;
		}

		// make the range symmetric around zero
		if (Math.abs(minMax.yValue) > Math.abs(minMax.xValue)) {
			minMax.yValue = Math.abs(minMax.yValue) * -1;
			minMax.xValue = Math.abs(minMax.yValue);
		} else {
			minMax.yValue = Math.abs(minMax.xValue) * -1;
			minMax.xValue = Math.abs(minMax.xValue);
		}
	}

	@Override
	public void drawValue(Canvas canvas, ChartArea chartArea,
			SelectionState selection, PricePoint minMax) {
		if (stockData == null) {
			return;
		}

		rangeFormat.setRoundingMode(RoundingMode.HALF_UP);

		ChartRenderer.drawPriceAxis(canvas, chartArea, selection, minMax,
				bandIndex, gridLines, rangeFormat);
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public int getLabelCount() {
		return rowCount;
	}

	/**
	 * Compares the selected bar, or the last bar when nothing is selected, with the bar before it:
	 * -1 for a fall, 1 for a rise, and 0 for no change or at bar 0.
	 */
	@Override
	public int getDirection(int i, SelectionState selection) {
		if (stockData == null || dataCount <= 0) {
			return 0;
		}
		int j = (selection.index != -1) ? selection.index
				: dataCount - 1;

		if (j > 0) {
			if (values[i][j - 1] > values[i][j])
				return -1;
			if (values[i][j - 1] < values[i][j])
				return 1;
		}

		return 0;
	}

	/**
	 * With periods {12, 6} and an average of 1.234 at the bar, row 1 reads "MA6:1.23"; without
	 * data only "MA6:" is returned.
	 */
	@Override
	public String getLabel(int i, SelectionState selection) {
		int j = (selection.index != -1) ? selection.index
				: dataCount - 1;

		StringBuffer sb = new StringBuffer();
		switch (i) {
			case 0:
				sb.append("MTM"); // NON-NLS
				break;
			case 1:
				sb.append("MA"); // NON-NLS
				break;
		}

		sb.append(periods[i]);
		sb.append(":"); // NON-NLS

		if (stockData != null && dataCount > 0) {
			double value = values[i][j];
			sb.append(labelFormat.format(value));
		}
		return sb.toString();
	}

	@Override
	public Param getParam() {
		return params;
	}

	@Override
	public Param createParam() {
		return new MtmParams();
	}

	/**
	 * The cast throws ClassCastException for anything other than MtmParams.
	 */
	@Override
	public void setParam(Param newParam) {
		params = (MtmParams) newParam;
		rowCount = 2;
		periods = params.values;
		recalculate();
	}

	/**
	 * The style number is used as the grid line count.
	 */
	@Override
	public void setStyle(int style) {
		this.gridLines = style;
	}
}
