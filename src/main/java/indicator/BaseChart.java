/*
 * Base for chart indicators. It holds the chart data reference, the number of lines, label format
 * strings, number formatting and display style, and gives subclasses helpers for their labels,
 * trends and value ranges. Series come in two layouts: data[line][point] for formatValue, trendOf
 * and the range methods, and data[point][line] for trendAt and formatIndexValue. A cursor index of
 * -1 means the last point. Each label is a format string whose placeholder receives the formatted
 * value, or "--" when no value can be read.
 */
package indicator;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import app.messages.MessageProperties;

import com.drateto.finance.chart.ChartArea;
import com.drateto.finance.chart.ChartData;
import com.drateto.finance.chart.ChartIndicator;
import com.drateto.finance.chart.ChartRenderer;
import com.drateto.finance.chart.PricePoint;
import com.drateto.finance.chart.SelectionState;
import com.drateto.variable.object.STKItem;

import java.text.DecimalFormat;
import java.util.Properties;

public abstract class BaseChart implements ChartIndicator {
	/**
	 * Loaded once when the class initializes and shared by all charts. pageName reads from it, so
	 * this field must stay declared before pageName.
	 */
	protected static Properties props = MessageProperties.getMessages();
	public static final String pageName = props.getProperty("PAGE");
	protected ChartData data;
	protected int count = 0;
	protected int lineCount;
	protected int decimals;
	protected String[] labels;
	protected String[] altLabels;
	protected int bandIndex;
	protected DecimalFormat intFormat = new DecimalFormat("0");
	protected DecimalFormat defaultFormat = new DecimalFormat("0.00");
	protected DecimalFormat valueFormat;
	protected Paint paint = new Paint();
	protected int lineWidth = 4;
	protected String text1;
	protected String text2;
	protected String text3;
	protected STKItem stock;
	protected double lowerBound;
	protected double upperBound;
	protected double spacing;
	protected double offset;
	protected int style;
	protected Param param;
	protected boolean enabled;
	protected boolean pageable;

	public BaseChart() {
		decimals = 2;
		valueFormat = defaultFormat;
		text1 = "";
		text2 = "";
		text3 = "";
		lowerBound = 0.0;
		upperBound = 0.0;
		spacing = 0.0;
		offset = 0.0;
		style = 0;
		param = null;
		enabled = false;
		pageable = false;
	}

	public void setStock(STKItem item) {
		stock = item;
	}

	/** bandIndex holds the text size of the value texts */
	@Override
	public void setTextSize(int index) {
		bandIndex = index;
	}

	/** The display mode of a chart is its style */
	@Override
	public void setMode(int mode) {
		setStyle(mode);
	}

	@Override
	public void drawValue(Canvas canvas, ChartArea chartArea, SelectionState selectionState, PricePoint pricePoint) {
		ChartRenderer.drawPriceAxis(canvas, chartArea, selectionState, pricePoint, bandIndex, style, valueFormat);
	}

	/**
	 * Returns false when either array is null or seriesData is empty. Otherwise it reads the flag
	 * at the cursor point, using the last row of seriesData for index -1, so flagData needs at
	 * least as many rows as seriesData.
	 */
	protected boolean isFlagged(int index, SelectionState cursor, double[][] seriesData, boolean[][] flagData) {
		if (seriesData != null) {
			if (flagData != null) {
				if (seriesData.length == 0) {
					return false;
				} else {
					int cursorIdx = cursor.index;
					int dataIdx = cursorIdx;
					if (cursorIdx == -1) {
						dataIdx = seriesData.length - 1;
					}
					return flagData[dataIdx][index];
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	public abstract String getLabel(int index, SelectionState cursor);

	public int getLabelCount() {
		return labels.length;
	}

	/**
	 * Returns no trend unless a subclass overrides it.
	 */
	public int getDirection(int index, SelectionState cursor) {
		return 0;
	}

	/**
	 * Compares the value at the cursor point with the one before it: -1 if it fell, 1 if it rose,
	 * 0 if equal. At point 0, or on a null array or bad index, the read throws and 0 is returned.
	 */
	protected int trendOf(int index, SelectionState cursor, double[][] data) {
		try {
			int dataIdx;
			if (cursor.hasIndex()) {
				dataIdx = cursor.index;
			} else {
				dataIdx = data[0].length - 1;
			}

			double[] array = data[index];
			double currentVal = array[dataIdx];
			double previousVal = array[dataIdx - 1];
			if (previousVal > currentVal) {
				return -1;
			} else if (previousVal < currentVal) {
				return 1;
			} else {
				return 0;
			}
		} catch (Exception ignored) {
			return 0;
		}
	}

	protected String formatValue(int index, SelectionState cursor, double[][] data) {
		if (data != null) {
			if (data.length == 0) {
				return String.format(labels[index], "--");
			} else {
				try {
					int dataIdx;
					if (cursor.hasIndex()) {
						dataIdx = cursor.index;
					} else {
						dataIdx = data[0].length - 1;
					}

					if (dataIdx < 0) {
						return String.format(labels[index], "--");
					}

					double value = data[index][dataIdx];
					String formatted = valueFormat.format(value);
					return String.format(labels[index], formatted);
				} catch (Exception ex) {
					ex.printStackTrace();
					return String.format(labels[index], "--");
				}
			}
		} else {
			return String.format(labels[index], "--");
		}
	}

	/**
	 * Uses the same rising and falling rule as trendOf, but on point-first data. Index -1 picks
	 * the last row, and the first row always gives 0.
	 */
	protected int trendAt(int index, SelectionState cursor, double[][] data) {
		try {
			int dataIdx = cursor.index;
			if (dataIdx == -1) {
				dataIdx = data.length - 1;
			}

			double[] array = data[dataIdx];
			double currentVal = array[index];
			if (dataIdx > 0) {
				double previousVal = data[dataIdx - 1][index];
				if (previousVal > currentVal) {
					return -1;
				} else if (previousVal < currentVal) {
					return 1;
				} else {
					return 0;
				}
			} else {
				return 0;
			}
		} catch (Exception ignored) {
			return 0;
		}
	}

	/**
	 * For stock codes POW00 and OTC00, altLabels is used when it is set, both for the value and
	 * for the "--" shown after a failed read.
	 */
	protected String formatIndexValue(int index, SelectionState cursor, double[][] data) {
		try {
			int dataIdx = cursor.index;
			if (dataIdx == -1) {
				dataIdx = data.length - 1;
			}

			double value = data[dataIdx][index];
			String formatted = valueFormat.format(value);
			if (altLabels != null && stock != null) {
				if (stock.code.equals("POW00") || stock.code.equals("OTC00")) {
					return String.format(altLabels[index], formatted);
				}
			}

			return String.format(labels[index], formatted);
		} catch (Exception ex) {
			if (altLabels != null && stock != null) {
				if (stock.code.equals("POW00") || stock.code.equals("OTC00")) {
					return String.format(altLabels[index], "--");
				}
			}

			return String.format(labels[index], "--");
		}
	}

	/**
	 * hasNoData returns false by default, so only an override can force the plain labels for those
	 * two codes.
	 */
	protected String formatEmpty(int index) {
		if (hasNoData(index)) {
			return String.format(labels[index], "--");
		} else {
			if (altLabels != null && stock != null) {
				if (stock.code.equals("POW00") || stock.code.equals("OTC00")) {
					return String.format(altLabels[index], "--");
				}
			}

			return String.format(labels[index], "--");
		}
	}

	public int mapIndex(int index) {
		return index;
	}

	public Param getParam() {
		return param;
	}

	public abstract Param createParam();

	public abstract void setParam(Param param);

	public boolean hasNoData(int index) {
		return false;
	}

	/**
	 * The bounds are local to the area and start at 0,0. A null area gives null.
	 */
	protected Rect makeBounds(ChartArea area) {
		return area == null ? null : new Rect(0, 0, area.width, area.height);
	}

	/**
	 * Writes the visible maximum to xValue and the minimum to yValue. The window runs from
	 * startPos to about width/step+1 points later, capped at the last point. Example: startPos 10,
	 * width 300, step 6 gives points 10..61. The maximum starts at the most negative double, so an
	 * all-negative window still gives its true maximum.
	 */
	public void computeDataRange(ChartArea area, ChartArea other, SelectionState cursor, PricePoint pricePoint,
			double[][] data) {
		// The guard checks the data field, while the values themselves come from the data
		// argument.
		if (this.data != null) {
			int i = 0;
			int start = Math.max(0, cursor.startPos);
			int end = Math.min(data[0].length - 1, cursor.startPos + area.width / cursor.step + 1);
			pricePoint.xValue = -Double.MAX_VALUE;
			pricePoint.yValue = Double.MAX_VALUE;

			for (; i < lineCount; ++i) {
				for (int j = start; j <= end; ++j) {
					try {
						pricePoint.xValue = Math.max(pricePoint.xValue, data[i][j]);
						pricePoint.yValue = Math.min(pricePoint.yValue, data[i][j]);
					} catch (Exception ignored) {
						// A failed read sets the range to 0..1 and stops only the current line.
						// Later lines keep widening from those values.
						pricePoint.yValue = 0.0D;
						pricePoint.xValue = 1.0D;
						break;
					}
				}
			}
		}
	}

	/**
	 * Finds the minimum and maximum the same way computeDataRange does, then widens the range so
	 * it is symmetric around zero.
	 */
	public void computeSymmetricRange(ChartArea area, ChartArea other, SelectionState cursor, PricePoint pricePoint,
			double[][] data) {
		if (this.data != null) {
			int i = 0;
			int start = Math.max(0, cursor.startPos);
			int end = Math.min(data[0].length - 1, cursor.startPos + area.width / cursor.step + 1);
			pricePoint.xValue = Double.MIN_VALUE;
			pricePoint.yValue = Double.MAX_VALUE;

			for (; i < lineCount; ++i) {
				for (int j = start; j <= end; ++j) {
					try {
						pricePoint.xValue = Math.max(pricePoint.xValue, data[i][j]);
						pricePoint.yValue = Math.min(pricePoint.yValue, data[i][j]);
					} catch (Exception ignored) {
						pricePoint.yValue = 0.0D;
						pricePoint.xValue = 1.0D;
						break;
					}
				}
			}

			// Make the range symmetric around zero
			if (Math.abs(pricePoint.yValue) > Math.abs(pricePoint.xValue)) {
				// Example: min -5 and max 3 become -5..5. In the else branch, min -2 and max 4
				// become -4..4.
				pricePoint.yValue = Math.abs(pricePoint.yValue);
				pricePoint.yValue *= -1.0D;
				pricePoint.xValue = Math.abs(pricePoint.yValue);
			} else {
				pricePoint.yValue = Math.abs(pricePoint.xValue);
				pricePoint.yValue *= -1.0D;
				pricePoint.xValue = Math.abs(pricePoint.xValue);
			}
		}
	}

	/**
	 * Zero gives "0". A positive count n gives "0." followed by n zeros, so 3 gives "0.000". A
	 * negative count falls back to two decimals.
	 */
	public void setPrecision(int decimals) {
		this.decimals = decimals;
		if (decimals == 0) {
			valueFormat = new DecimalFormat("0");
		} else if (decimals > 0) {
			String pattern = "0.";

			for (int i = 0; i < this.decimals; ++i) {
				pattern = pattern + "0";
			}

			valueFormat = new DecimalFormat(pattern);
		} else {
			valueFormat = new DecimalFormat("0.00");
		}
	}

	/**
	 * setMode routes here, so an override changes what the display mode controls.
	 */
	public void setStyle(int style) {
		this.style = style;
	}

	/**
	 * The Boolean is unboxed, so a null argument throws.
	 */
	public void setPageable(Boolean checked) {
		pageable = checked;
	}
}
