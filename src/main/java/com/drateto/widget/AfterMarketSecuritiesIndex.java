/*
 * Draws a chart view with shaded column cells, a column of values on each side, a date axis
 * underneath and two polylines across the grid. Callers pass an IndicatorSet and a period through
 * setData or setPeriod, which update the view on the UI thread and resize the per-column arrays so
 * there is one column per point. onLayout records the size that onDraw divides into columns and
 * eleven row boundaries. The period picks which slot of every series array is read: PERIODS[0] to
 * PERIODS[2] select slots 0 to 2, and any other value selects slot 3.
 */
package com.drateto.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.drateto.variable.object.IndicatorSet;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import app.ui.colors.ThemeColors;

import java.util.ArrayList;

public class AfterMarketSecuritiesIndex extends View {
	private final String defaultTag = "AfterMarketSecuritiesIndex";

	private final boolean defaultHasVol = false;
	private final boolean defaultShowPricePoint = false;
	private final boolean defaultShowLabel = false;

	private final int defaultHorizontalLineWidth = 0;
	private final int defaultVerticalLineWidth = 1;
	private final int defaultLineWidth = 1;
	private final int defaultDivideCount = 9;
	private final int defaultTopBottomMargin = 1;

	private final int defaultGridColor = Color.DKGRAY;
	private final int defaultPriceTextColor = Color.WHITE;
	private final int defaultPriceTextSize = 10;
	private final int defaultRightTextColor = Color.WHITE;
	private final int defaultRightTextSize = 10;
	private final int defaultVerticalDivideCount = 19;
	private final int defaultVerticalLineCount = 2;
	private final int defaultVerticalGridColor = Color.DKGRAY;
	private final int defaultBorderWidth = 1;
	private final int defaultBorderColor = 0xffcf9608;
	/**
	 * These are resolved from the current skin when the view is built, because field initializers
	 * run before the constructor body. A later skin change reaches the curves only through the
	 * color setters.
	 */
	private final int defaultTopLineColor = SkinUtility.getSkinColor(ThemeColors.topLine);
	private final int defaultOtherLineColor = SkinUtility.getSkinColor(ThemeColors.otherLine);
	private final int defaultAxisTextColor = Color.DKGRAY;
	private final int defaultAxisTextSize = 10;
	private final int defaultMarginValue = 5;
	private final int defaultDataBGColor = SkinUtility.getSkinColor(ThemeColors.chartBackground);
	/**
	 * A period's position in this array is the slot read from every series array. PERIODS[0] is
	 * also the divisor that spaces the date-axis labels in drawAxisLabel.
	 */
	public static final int[] PERIODS = {20, 60, 120, 240};
	public static final String[] PRICE_AXIS_LABELS = {"80", "60", "40", "20", "0"};
	public static final String[] LEGEND_LETTERS = { "A", "B", "C" }; 
	
	private Paint gridPaint;
	private int horizontalDivideNum;
	private int horizontalLineWidth;
	private int gridColor;
	private boolean labelVisible;
	private boolean enabled;
	private String label;

	private int verticalLineWidth;
	private int verticalDivideCount;
	private Paint verticalGridPaint;
	private int verticalGridColor;

	private int lineWidth;

	private Paint priceTextPaint;
	private int priceTextSize;
	private int priceTextColor;

	private Paint rightTextPaint;
	private int rightTextSize;
	private int rightTextColor;

	private Paint axisTextPaint;
	private Paint borderPaint;
	private int borderColor;

	private int topBottomMargin;
	private Paint dataPaint;
	private int dataBGColor;
	private int axisTextColor;
	private int axisTextSize;

	private Paint topLinePaint;
	private int topLineColor;

	private Paint otherLinePaint;
	private int otherLineColor;
	
	private Paint dotPaint;
	private Paint topLineDotPaint;
	private Paint otherLineDotPaint;

	/**
	 * Set in onLayout and zero until the first layout pass, so onDraw only gives a usable chart
	 * after layout has run.
	 */
	private int width;
	private int height;
	/**
	 * Holds eleven row boundaries (horizontalDivideNum + 2), refilled at the start of each onDraw.
	 * The label and curve code read them by fixed indices 0 to 10, and every xPositions entry is
	 * the grid's left edge.
	 */
	private float[] xPositions;
	private float[] yPositions;

	/**
	 * Holds column boundaries, one more than the number of columns. Its length must stay
	 * verticalDivideCount + 2, because onDraw writes that many entries.
	 */
	private float[] columnX;
	private float[] columnY;

	/**
	 * Holds the raw period value, which is compared against PERIODS to choose a series slot.
	 */
	private int period;

	private String topLeftText;
	private String bottomLeftText;
	private String topRightText;
	private String bottomRightText;

	private boolean showPricePoint;

	/**
	 * Null until setData runs. While it is null, onDraw draws placeholder text only, with no date
	 * labels and no curves.
	 */
	private IndicatorSet data;
	private boolean hasVol;

	private Activity activity;

	public AfterMarketSecuritiesIndex(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AfterMarketSecuritiesIndex(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The cast requires an Activity context, and any other Context throws ClassCastException
		// here. The Activity is used both for dp-to-pixel conversion and for runOnUiThread in the
		// setters.
		activity = (Activity) context;

		initPaints();
	}

	/**
	 * Builds every paint and sets the defaults. Sizes given in dp are converted to pixels once
	 * here, so the later setters take pixel values.
	 */
	private void initPaints() {
		gridPaint = new Paint();
		resetGridPaint();
		horizontalDivideNum = defaultDivideCount;
		horizontalLineWidth = defaultLineWidth;
		gridPaint.setStrokeWidth(horizontalLineWidth);
		gridColor = defaultGridColor;
		gridPaint.setColor(gridColor);
		priceTextPaint = new Paint();
		resetPriceTextPaint();
		priceTextColor = defaultPriceTextColor;
		// This pixel size sets the left band (four times it) and the band under the grid, and it
		// gives the vertical offset of every label on both sides.
		priceTextSize = DisplayUtil.dpToPx(activity, defaultPriceTextSize);
		priceTextPaint.setColor(priceTextColor);
		priceTextPaint.setTextSize(priceTextSize);

		rightTextPaint = new Paint();
		resetRightTextPaint();
		rightTextColor = defaultRightTextColor;
		rightTextSize = DisplayUtil.dpToPx(activity, defaultRightTextSize);
		rightTextPaint.setColor(rightTextColor);
		rightTextPaint.setTextSize(rightTextSize);

		verticalGridPaint = new Paint();
		resetVerticalGridPaint();
		verticalDivideCount = defaultVerticalDivideCount;
		// The value 2 from defaultVerticalLineCount becomes the gap, in pixels, that onDraw leaves
		// between neighbouring background cells.
		verticalLineWidth = defaultVerticalLineCount;
		verticalGridPaint.setStrokeWidth(verticalLineWidth);
		verticalGridColor = defaultVerticalGridColor;
		verticalGridPaint.setColor(verticalGridColor);
		borderPaint = new Paint();
		resetBorderPaint();
		// A 1 dp stroke, shared by the border paint and both curve paints.
		lineWidth = DisplayUtil.dpToPx(activity, defaultLineWidth);
		borderPaint.setStrokeWidth(lineWidth);
		borderColor = defaultBorderColor;
		borderPaint.setColor(borderColor);
		borderPaint.setStyle(Paint.Style.STROKE);
		
		dotPaint = new Paint();
		dotPaint.setAntiAlias(true);
		dotPaint.setStrokeWidth(DisplayUtil.dpToPx(activity, 2));
		dotPaint.setColor(borderColor);
		dotPaint.setStyle(Paint.Style.FILL);
		
		topBottomMargin = DisplayUtil.dpToPx(activity, defaultMarginValue);

		dataBGColor = defaultDataBGColor;
		dataPaint = new Paint();
		resetDataPaint();
		dataPaint.setColor(dataBGColor);
		axisTextColor = defaultAxisTextColor;
		axisTextSize = DisplayUtil.dpToPx(activity, defaultAxisTextSize);
		axisTextPaint = new Paint();
		resetAxisTextPaint();
		axisTextPaint.setColor(axisTextColor);
		axisTextPaint.setTextSize(axisTextSize);
		// Eleven entries. onDraw reads up to yPositions[10], which fits only while
		// horizontalDivideNum is 9.
		xPositions = new float[horizontalDivideNum + 2];
		yPositions = new float[horizontalDivideNum + 2];

		// Twenty-one entries, matching the period of 20 set below. setVerticalDivideNum keeps the
		// length at period + 1.
		columnX = new float[verticalDivideCount + 2];
		columnY = new float[verticalDivideCount + 2];

		period = 20;

		hasVol = true;
		showPricePoint = false;

		topLeftText = null;
		bottomLeftText = null;
		topRightText = null;
		bottomRightText = null;

		labelVisible = defaultShowLabel;
		label = "";

		enabled = true;

		topLineColor = defaultTopLineColor;
		topLinePaint = new Paint();
		resetTopLinePaint();
		topLinePaint.setStrokeWidth(lineWidth);
		topLinePaint.setColor(topLineColor);
		topLineDotPaint = new Paint();
		resetTopLineDotPaint();
		topLineDotPaint.setColor(topLineColor);

		otherLineColor = defaultOtherLineColor;
		otherLinePaint = new Paint();
		resetOtherLinePaint();
		otherLinePaint.setStrokeWidth(lineWidth);
		otherLinePaint.setColor(otherLineColor);
		otherLineDotPaint = new Paint();
		resetOtherLineDotPaint();
		otherLineDotPaint.setColor(otherLineColor);
	}

	/**
	 * Each step reads arrays filled by an earlier step, so the order must hold: cells and
	 * yPositions first, then both label columns, then columnX, the date axis and finally the
	 * curves. Moving a step above its inputs would draw with positions from the previous frame.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each side band is four text sizes wide. Example: width 1000 and both text sizes 30 give
		// left 120 and right 120; with period 20, gridWidth = (1000 - 240) / 20 = 38.
		float left = 4 * priceTextSize;
		float right = 4 * rightTextSize;
		float top = topBottomMargin;
		// The band under the grid is the margin plus one text height, which leaves room for the
		// date axis.
		float bottom = top + priceTextSize;
		float gridWidth = (width - (left + right)) / (verticalDivideCount + 1);
		for (int i = 0; i < verticalDivideCount + 1; i++) {
			// Each cell stops verticalLineWidth pixels short of the next cell, so a thin separator
			// shows between columns.
			canvas.drawRect(left + i * gridWidth, top, left + i * gridWidth + gridWidth - verticalLineWidth, height - (top + bottom), dataPaint);
		}
		// Splits the height into ten equal rows. yPositions[0] is top, and yPositions[10] works
		// out to height - bottom.
		float gridHeight = (height - (top + bottom)) / (horizontalDivideNum + 1);
		for (int j = 0; j < horizontalDivideNum + 2; j++) {
			xPositions[j] = left;
			yPositions[j] = j * gridHeight + top;
		}

		// 畫左邊軸上的值
		for (int j = 0; j < 7; j++) {
			// Reset on every row because applyPriceColor may have changed the color. The reset
			// also restores right alignment, so each label ends at xPositions[0], the grid's left
			// edge.
			resetPriceTextPaint();
			// Rows 0 and 6 show caller text, and rows 1 to 5 show series46, series47, series50,
			// series49 and series48. They sit between boundaries 0 and 1, between 1 and 2, on
			// boundaries 3, 5 and 7, between 8 and 9, and between 9 and 10. Adding priceTextSize /
			// 2 (integer division) lowers the baseline so the text roughly centres on that y.
			if (j == 0) {
				if (topLeftText == null) {

					canvas.drawText("-", xPositions[0], (yPositions[0] + yPositions[1]) / 2 + priceTextSize / 2, priceTextPaint);
				} else {
					applyPriceColor(label, j, priceTextPaint);
					canvas.drawText(topLeftText, xPositions[0], (yPositions[0] + yPositions[1]) / 2 + priceTextSize / 2, priceTextPaint);
				}

			} else if (j == 1) {
				if (data != null) {
					applyPriceColor(label, j, priceTextPaint);
					// Each series array needs at least four entries, because slots 0 to 3 are
					// read. Any period outside PERIODS[0] to PERIODS[2] falls through to slot 3.
					if (period == PERIODS[0]) {
						String p1 = "";

						// A zero value is shown as "-". The series50 and series48 rows below print
						// zero as it is.
						if (data.series46[0] != 0)
							p1 = p1 + data.series46[0];
						else
							p1 = "-";

						canvas.drawText(p1, xPositions[0], (yPositions[1] + yPositions[2]) / 2 + priceTextSize / 2, priceTextPaint);
					} else if (period == PERIODS[1]) {
						String p1 = "";
						if (data.series46[1] != 0)
							p1 = p1 + data.series46[1];
						else
							p1 = "-";

						canvas.drawText(p1, xPositions[0], (yPositions[1] + yPositions[2]) / 2 + priceTextSize / 2, priceTextPaint);
					} else if (period == PERIODS[2]) {
						String p1 = "";
						if (data.series46[2] != 0)
							p1 = p1 + data.series46[2];
						else
							p1 = "-";
						canvas.drawText(p1, xPositions[0], (yPositions[1] + yPositions[2]) / 2 + priceTextSize / 2, priceTextPaint);
					} else {
						String p1 = "";
						if (data.series46[3] != 0)
							p1 = p1 + data.series46[3];
						else
							p1 = "-";
						canvas.drawText(p1, xPositions[0], (yPositions[1] + yPositions[2]) / 2 + priceTextSize / 2, priceTextPaint);
					}
				} else {
					canvas.drawText("-", xPositions[0], (yPositions[1] + yPositions[2]) / 2 + priceTextSize / 2, priceTextPaint);
				}

			} else if (j == 2) {
				if (data != null) {
					applyPriceColor(label, j, priceTextPaint);
					if (period == PERIODS[0]) {
						String p2 = "";
						if (data.series47[0] != 0)
							p2 = p2 + data.series47[0];
						else
							p2 = "-";
						canvas.drawText(p2, xPositions[0], yPositions[3] + priceTextSize / 2, priceTextPaint);

					} else if (period == PERIODS[1]) {
						String p2 = "";
						if (data.series47[1] != 0)
							p2 = p2 + data.series47[1];
						else
							p2 = "-";
						canvas.drawText(p2, xPositions[0], yPositions[3] + priceTextSize / 2, priceTextPaint);
					} else if (period == PERIODS[2]) {
						String p2 = "";
						if (data.series47[2] != 0)
							p2 = p2 + data.series47[2];
						else
							p2 = "-";
						canvas.drawText(p2, xPositions[0], yPositions[3] + priceTextSize / 2, priceTextPaint);
					} else {
						String p2 = "";
						if (data.series47[3] != 0)
							p2 = p2 + data.series47[3];
						else
							p2 = "-";
						canvas.drawText(p2, xPositions[0], yPositions[3] + priceTextSize / 2, priceTextPaint);
					}
				} else {
					canvas.drawText("-", xPositions[0], yPositions[3] + priceTextSize / 2, priceTextPaint);
				}
			} else if (j == 3) {
				if (data != null) {
					applyPriceColor(label, j, priceTextPaint);
					if (period == PERIODS[0]) {
						canvas.drawText("" + data.series50[0], xPositions[0], yPositions[5] + priceTextSize / 2, priceTextPaint);
					} else if (period == PERIODS[1]) {
						canvas.drawText("" + data.series50[1], xPositions[0], yPositions[5] + priceTextSize / 2, priceTextPaint);
					} else if (period == PERIODS[2]) {
						canvas.drawText("" + data.series50[2], xPositions[0], yPositions[5] + priceTextSize / 2, priceTextPaint);
					} else {
						canvas.drawText("" + data.series50[3], xPositions[0], yPositions[5] + priceTextSize / 2, priceTextPaint);
					}
				} else {
					// With no data, the middle row shows "0" where the other rows show "-".
					canvas.drawText("0", xPositions[0], yPositions[5] + priceTextSize / 2, priceTextPaint);
				}

			} else if (j == 4) {
				if (data != null) {
					applyPriceColor(label, j, priceTextPaint);
					if (period == PERIODS[0]) {
						String p3 = "";
						if (data.series49[0] != 0)
							p3 = p3 + data.series49[0];
						else
							p3 = "-";
						canvas.drawText(p3, xPositions[0], yPositions[7] + priceTextSize / 2, priceTextPaint);

					} else if (period == PERIODS[1]) {
						String p3 = "";
						if (data.series49[1] != 0)
							p3 = p3 + data.series49[1];
						else
							p3 = "-";
						canvas.drawText(p3, xPositions[0], yPositions[7] + priceTextSize / 2, priceTextPaint);
					} else if (period == PERIODS[2]) {
						String p3 = "";
						if (data.series49[2] != 0)
							p3 = p3 + data.series49[2];
						else
							p3 = "-";
						canvas.drawText(p3, xPositions[0], yPositions[7] + priceTextSize / 2, priceTextPaint);

					} else {
						String p3 = "";
						if (data.series49[3] != 0)
							p3 = p3 + data.series49[3];
						else
							p3 = "-";
						canvas.drawText(p3, xPositions[0], yPositions[7] + priceTextSize / 2, priceTextPaint);
					}
				} else {
					canvas.drawText("-", xPositions[0], yPositions[7] + priceTextSize / 2, priceTextPaint);
				}
			} else if (j == 5) {
				if (data != null) {
					applyPriceColor(label, j, priceTextPaint);
					if (period == PERIODS[0]) {
						String p4 = "";
						p4 = p4 + data.series48[0];
						canvas.drawText(p4, xPositions[0], (yPositions[8] + yPositions[9]) / 2 + priceTextSize / 2, priceTextPaint);
					} else if (period == PERIODS[1]) {
						String p4 = "";
						p4 = p4 + data.series48[1];
						canvas.drawText(p4, xPositions[0], (yPositions[8] + yPositions[9]) / 2 + priceTextSize / 2, priceTextPaint);
					} else if (period == PERIODS[2]) {
						String p4 = "";
						p4 = p4 + data.series48[2];
						canvas.drawText(p4, xPositions[0], (yPositions[8] + yPositions[9]) / 2 + priceTextSize / 2, priceTextPaint);
					} else {
						String p4 = "";
						p4 = p4 + data.series48[3];
						canvas.drawText(p4, xPositions[0], (yPositions[8] + yPositions[9]) / 2 + priceTextSize / 2, priceTextPaint);
					}
				} else {
					canvas.drawText("-", xPositions[0], (yPositions[8] + yPositions[9]) / 2 + priceTextSize / 2, priceTextPaint);
				}

			} else {
				if (bottomLeftText == null) {
					canvas.drawText("-", xPositions[0], (yPositions[9] + yPositions[10]) / 2 + priceTextSize / 2, priceTextPaint);
				} else {
					applyPriceColor(label, j, priceTextPaint);
					canvas.drawText(bottomLeftText, xPositions[0], (yPositions[9] + yPositions[10]) / 2 + priceTextSize / 2, priceTextPaint);
				}

			}

		}

		// 畫右邊軸上的值
		for (int j = 0; j < 7; j++) {
			// Every right row is reset and recolored here, so all right labels follow the
			// label-based color rule. In the left column, the placeholder rows skip
			// applyPriceColor and keep priceTextColor.
			resetRightTextPaint();
			applyRightColor(label, j, rightTextPaint);
			if (j == 0) {
				if (topRightText == null) {

					// The right-aligned text ends at left + width - right. In the example above
					// that is 120 + 1000 - 120 = 1000, the view's right edge, and it lands there
					// only while the two text sizes match. The vertical offset still uses
					// priceTextSize.
					canvas.drawText("-", xPositions[0] + width - right, (yPositions[0] + yPositions[1]) / 2 + priceTextSize / 2, rightTextPaint);
				} else {
					applyRightColor(label, j, rightTextPaint);
					canvas.drawText(topRightText, xPositions[0] + width - right, (yPositions[0] + yPositions[1]) / 2 + priceTextSize / 2, rightTextPaint);
				}

			} else if (j == 1) {
				// The right column reads series21 to series25 and prints zeros as they are,
				// without the "-" substitution used on the left.
				if (data != null) {
					if (period == PERIODS[0]) {
						String p5 = "";
						p5 = p5 + data.series21[0];
						canvas.drawText(p5, xPositions[0] + width - right, (yPositions[1] + yPositions[2]) / 2 + priceTextSize / 2, rightTextPaint);
					} else if (period == PERIODS[1]) {
						String p5 = "";
						p5 = p5 + data.series21[1];
						canvas.drawText(p5, xPositions[0] + width - right, (yPositions[1] + yPositions[2]) / 2 + priceTextSize / 2, rightTextPaint);
					} else if (period == PERIODS[2]) {
						String p5 = "";
						p5 = p5 + data.series21[2];
						canvas.drawText(p5, xPositions[0] + width - right, (yPositions[1] + yPositions[2]) / 2 + priceTextSize / 2, rightTextPaint);
					} else {
						String p5 = "";
						p5 = p5 + data.series21[3];
						canvas.drawText(p5, xPositions[0] + width - right, (yPositions[1] + yPositions[2]) / 2 + priceTextSize / 2, rightTextPaint);
					}

				} else {

					canvas.drawText("-", xPositions[0] + width - right, (yPositions[1] + yPositions[2]) / 2 + priceTextSize / 2, rightTextPaint);
				}
			} else if (j == 2) {
				if (data != null) {
					if (period == PERIODS[0]) {
						canvas.drawText("" + data.series22[0], xPositions[0] + width - right, yPositions[3] + priceTextSize / 2, rightTextPaint);
					} else if (period == PERIODS[1]) {
						canvas.drawText("" + data.series22[1], xPositions[0] + width - right, yPositions[3] + priceTextSize / 2, rightTextPaint);
					} else if (period == PERIODS[2]) {
						canvas.drawText("" + data.series22[2], xPositions[0] + width - right, yPositions[3] + priceTextSize / 2, rightTextPaint);
					} else {
						canvas.drawText("" + data.series22[3], xPositions[0] + width - right, yPositions[3] + priceTextSize / 2, rightTextPaint);
					}
				} else {
					canvas.drawText("-", xPositions[0] + width - right, yPositions[3] + priceTextSize / 2, rightTextPaint);
				}
			} else if (j == 3) {
				if (data != null) {
					if (period == PERIODS[0]) {
						canvas.drawText("" + data.series25[0], xPositions[0] + width - right, yPositions[5] + priceTextSize / 2, rightTextPaint);
					} else if (period == PERIODS[1]) {
						canvas.drawText("" + data.series25[1], xPositions[0] + width - right, yPositions[5] + priceTextSize / 2, rightTextPaint);
					} else if (period == PERIODS[2]) {
						canvas.drawText("" + data.series25[2], xPositions[0] + width - right, yPositions[5] + priceTextSize / 2, rightTextPaint);
					} else {
						canvas.drawText("" + data.series25[3], xPositions[0] + width - right, yPositions[5] + priceTextSize / 2, rightTextPaint);
					}
				} else {
					canvas.drawText("0", xPositions[0] + width - right, yPositions[5] + priceTextSize / 2, rightTextPaint);
				}

			} else if (j == 4) {
				if (data != null) {
					if (period == PERIODS[0]) {
						canvas.drawText("" + data.series24[0], xPositions[0] + width - right, yPositions[7] + priceTextSize / 2, rightTextPaint);
					} else if (period == PERIODS[1]) {
						canvas.drawText("" + data.series24[1], xPositions[0] + width - right, yPositions[7] + priceTextSize / 2, rightTextPaint);
					} else if (period == PERIODS[2]) {
						canvas.drawText("" + data.series24[2], xPositions[0] + width - right, yPositions[7] + priceTextSize / 2, rightTextPaint);
					} else {
						canvas.drawText("" + data.series24[3], xPositions[0] + width - right, yPositions[7] + priceTextSize / 2, rightTextPaint);
					}
				} else {
					canvas.drawText("-", xPositions[0] + width - right, yPositions[7] + priceTextSize / 2, rightTextPaint);
				}
			} else if (j == 5) {
				if (data != null) {
					if (period == PERIODS[0]) {
						String p4 = "";
						p4 = p4 + data.series23[0];
						canvas.drawText(p4, xPositions[0] + width - right, (yPositions[8] + yPositions[9]) / 2 + priceTextSize / 2, rightTextPaint);
					} else if (period == PERIODS[1]) {
						String p4 = "";
						p4 = p4 + data.series23[1];
						canvas.drawText(p4, xPositions[0] + width - right, (yPositions[8] + yPositions[9]) / 2 + priceTextSize / 2, rightTextPaint);
					} else if (period == PERIODS[2]) {
						String p4 = "";
						p4 = p4 + data.series23[2];
						canvas.drawText(p4, xPositions[0] + width - right, (yPositions[8] + yPositions[9]) / 2 + priceTextSize / 2, rightTextPaint);
					} else {
						String p4 = "";
						p4 = p4 + data.series23[3];

						canvas.drawText(p4, xPositions[0] + width - right, (yPositions[8] + yPositions[9]) / 2 + priceTextSize / 2, rightTextPaint);
					}
				} else {
					canvas.drawText("-", xPositions[0] + width - right, (yPositions[8] + yPositions[9]) / 2 + priceTextSize / 2, rightTextPaint);
				}
			} else {
				if (bottomRightText == null) {
					canvas.drawText("-", xPositions[0] + width - right, (yPositions[9] + yPositions[10]) / 2 + priceTextSize / 2, rightTextPaint);
				} else {
					canvas.drawText(bottomRightText, xPositions[0] + width - right, (yPositions[9] + yPositions[10]) / 2 + priceTextSize / 2, rightTextPaint);
				}

			}

		}

		// Fills all verticalDivideCount + 2 boundaries of columnX, one more than the number of
		// columns.
		for (int k = 0; k < verticalDivideCount + 2; k++) {
			columnX[k] = left + k * gridWidth;
			columnY[k] = height - (top + bottom);
		}
		//處理時間軸的值
		if (data != null) {
			// index walks the columns from left to right while m walks the points downward from
			// verticalDivideCount. So points.get(0) lands in the rightmost column; with period 20,
			// point 19 lands in column 0.
			for (int index = 0, m = verticalDivideCount; index < verticalDivideCount + 1 && m >= 0; index++, m--) {
				String date = "-";
				// Any failure here, such as an index past the list or a null label, leaves "-".
				// Commas are stripped from the label.
				try {
					date = data.points.get(m).label.trim().replaceAll(",", "");
				} catch (Exception e) {
				}
				// The slot number passed in follows the same period rule as the labels.
				// drawAxisLabel spaces its labels using the period field.
				if (period == PERIODS[0]) {
					drawAxisLabel(0, index, m, date, left, gridWidth, canvas);
				}
				else if (period == PERIODS[1]) {
					drawAxisLabel(1, index, m, date, left, gridWidth, canvas);
				}
				else if (period == PERIODS[2]) {
					drawAxisLabel(2, index, m, date, left, gridWidth, canvas);
				}
				else {
					drawAxisLabel(3, index, m, date, left, gridWidth, canvas);
				}
			}
		}
		
		if (data != null) {
			Path sline = new Path();
			Path vline = new Path();
			int i = verticalDivideCount;
			ArrayList<Float> sxList = new ArrayList<Float>();
			ArrayList<Float> syList = new ArrayList<Float>();
			ArrayList<Float> vxList = new ArrayList<Float>();
			ArrayList<Float> vyList = new ArrayList<Float>();
			// Columns with no point, or whose point has no price, are left empty.
			for (int j = 0; j < verticalDivideCount + 1 && i >= 0; j++, i--) {
				// Column j shows point i = verticalDivideCount - j, the same mapping the date axis
				// uses.
				if (i >= data.points.size() || data.points.get(i).price == null)
					continue;
				// Commas are removed so grouped digits parse. A price that fails to parse leaves p
				// at 0, and that 0 is still plotted.
				StringBuilder price = new StringBuilder(data.points.get(i).price.trim().replaceAll(",", ""));
				float p = 0.f;
				try {
					p = Float.parseFloat(price.toString());
				} catch (Exception e) {
				}
				// Only price is checked for null. volume is trimmed directly, so a point with a
				// price is expected to carry a volume string. A volume that fails to parse plots
				// as 0.
				StringBuilder volume = new StringBuilder(data.points.get(i).volume.trim().replaceAll(",", ""));
				float v = 0.f;
				try {
					v = Float.parseFloat(volume.toString());
				} catch (Exception e) {
				}
				// Places each vertex at its column's midpoint. Example: left 120 and gridWidth 38
				// put column 0 at 139.
				float positionX = (columnX[j] + columnX[j + 1]) / 2;
				// Each point adds one vertex to the price lists, on the series46 to series50
				// scale, and one to the volume lists, on the series21 to series25 scale. The
				// continue skips the slot-3 fallback below.
				if (period == PERIODS[0]) {
					addCurvePoint(0, j, sxList, syList, p, true, positionX, sline);
					addCurvePoint(0, j, vxList, vyList, v, false, positionX, vline);
					continue;
				}
				if (period == PERIODS[1]) {
					addCurvePoint(1, j, sxList, syList, p, true, positionX, sline);
					addCurvePoint(1, j, vxList, vyList, v, false, positionX, vline);
					continue;
				}
				if (period == PERIODS[2]) {
					addCurvePoint(2, j,sxList, syList, p, true, positionX, sline);
					addCurvePoint(2, j,vxList, vyList, v, false, positionX, vline);
					continue;
				}
				addCurvePoint(3, j,sxList, syList, p, true, positionX, sline);
				addCurvePoint(3, j,vxList, vyList, v, false, positionX, vline);

			}
			// The paths are built here from the collected lists: the first vertex uses moveTo and
			// the rest use lineTo. Skipped columns are therefore bridged by a straight segment
			// between their neighbours.
			int sSize = sxList.size();
			int vSize = vxList.size();
			for (int j = 0; j < sSize; j++) {
				if (j == 0) {
					sline.moveTo(sxList.get(j), syList.get(j));
				} else {
					sline.lineTo(sxList.get(j), syList.get(j));
				}
			}
			canvas.drawPath(sline, topLinePaint);
			for (int j = 0; j < sSize; j++) {
				// The dots are drawn after the line, so they sit on top of it, at the dot paint's
				// 2 dp stroke width.
				canvas.drawPoint(sxList.get(j), syList.get(j), topLineDotPaint);
			}
			for (int m = 0; m < vSize; m++) {
				if (m == 0) {
					vline.moveTo(vxList.get(m), vyList.get(m));
				} else {
					vline.lineTo(vxList.get(m), vyList.get(m));
				}
			}
			canvas.drawPath(vline, otherLinePaint);
			for (int j = 0; j < vSize; j++) {
				canvas.drawPoint(vxList.get(j), vyList.get(j), otherLineDotPaint);
			}
		}
		
		
	}

	/**
	 * Maps one value to a y coordinate and appends it, with x = sx, to the given lists. Five
	 * reference values from the chosen slot are pinned to rows: p1 to yPositions[1], p2 to [3], p5
	 * to [5], p3 to [7] and p4 to [9]. Values above p5 scale linearly between p5 and p1, and lower
	 * values scale between p5 and p4. It reads yPositions as filled earlier in the same onDraw.
	 */
	private void addCurvePoint(int period, int j,ArrayList<Float> sxList, ArrayList<Float> syList, float price, boolean sline,float sx, Path path) {
		float p3 = 0;
		float p2 = 0;
		float p1 = 0;
		float p4 = 0;
		float p5 = 0;
		if(sline){
			p5 = data.series50[period];
			p1 = data.series46[period];
			p2 = data.series47[period];
			p3 = data.series49[period];
			p4 = data.series48[period];
			
		}else{
			p5 = data.series25[period];
			p1 = data.series21[period];
			p2 = data.series22[period];
			p3 = data.series24[period];
			p4 = data.series23[period];
		}
			// Example: p5 50, p1 90, yPositions[1] 100 and yPositions[5] 500 give sDistance 40 /
			// 400 = 0.1 per pixel. A price of 70 then gives cDistance 200 and y 300. A price above
			// p1 gives a negative cDistance, which puts the point above row 1.
			if (price > p5) {
				// Exact matches snap to their pinned row, so a value equal to p2 lands on
				// yPositions[3] even when p2 is not halfway between p1 and p5.
				if (price == p1) {
					syList.add(yPositions[1]);
				} else if (price == p2) {
					syList.add(yPositions[3]);
				} else {
					float yDistance = yPositions[5] - yPositions[1];
					float sDistance = (p1 - p5) / yDistance;
					float cDistance = (p1 - price) / sDistance;
					if (cDistance != 0) {
						syList.add(yPositions[1] + cDistance);
					} else {
						syList.add(yPositions[1]);
					}
				}
				// Every branch appends exactly one x and one y, so the two lists stay the same
				// length.
				sxList.add(sx);
			} else if (price == p5) {
				sxList.add(sx);
				syList.add(yPositions[5]);
			} else {
				if (price == p4) {
					syList.add(yPositions[9]);
				} else if (price == p3) {
					syList.add(yPositions[7]);
				} else {
					// Example: p5 50 and p4 10, with rows 5 and 9 at 500 and 900, give sDistance
					// 0.1. A price of 30 then gives cDistance 200 and y 700. A price below p4
					// lands beneath row 9.
					float yDistance = yPositions[9] - yPositions[5];
					float sDistance = (p5 - p4) / yDistance;
					float cDistance = (p5 - price) / sDistance;
					if (cDistance != 0) {
						syList.add(yPositions[5] + cDistance);
					} else {
						syList.add(yPositions[9]);
					}
				}
				sxList.add(sx);
		}
	}
	
	/**
	 * 畫時間軸
	 */
	private void drawAxisLabel(int periodType,int index, int m, String date, float left, float gridWidth, Canvas canvas) {
		// An empty date draws nothing for that column.
		if (date != null && date.length() > 0) {
			StringBuilder sb = new StringBuilder(date);
			resetAxisTextPaint();
			// Labels appear only at index 0, 5k, 10k and 15k, where k = period / PERIODS[0] with
			// integer division. For example, period 60 gives 0, 15, 30 and 45.
			if (index == 0 || index == (period / PERIODS[0]) * 5 || index == (period / PERIODS[0]) * 10 || index ==(period / PERIODS[0]) * 15) {
				if (date.equals("-")) {
					canvas.drawText("-", columnX[index], yPositions[10] + priceTextSize, axisTextPaint);
				} else {
					// Drops the first three characters and draws at the column's left boundary,
					// one text size below row 10. The date must be at least three characters long,
					// or substring throws.
					canvas.drawText(sb.substring(3, date.length()).toString(), columnX[index], yPositions[10] + priceTextSize, axisTextPaint);
				}
			
			} else if (index == (period / PERIODS[0]) * 17) {
				String lastDate = "-";
				try {
					//最後交易日顯示在右下
					lastDate = data.points.get(0).label.trim().replaceAll(",", "");
				} catch (Exception e) {
				}
				resetAxisTextPaint();
				Rect rect = new Rect();
				// Measured with the freshly reset axis paint, which has the same size the text is
				// drawn with; rect.right sets the box's right edge.
				axisTextPaint.getTextBounds(lastDate, 0, lastDate.length(), rect); //求宽度
				// The reset leaves STROKE style, so the box needs FILL to be solid.
				axisTextPaint.setStyle(Paint.Style.FILL);
				//畫底圖
				axisTextPaint.setColor(SkinUtility.getSkinColor(ThemeColors.highlightBackground));
				canvas.drawRect(columnX[index] + (columnX[index] - columnX[index - 1]) / 2 - priceTextSize / 2, yPositions[10], columnX[index] + (columnX[index] - columnX[index - 1]) / 2 + rect.right + priceTextSize / 2, yPositions[10] + priceTextSize + priceTextSize / 3,
						axisTextPaint);
				// Resets again so the text is drawn with the default axis style and size, then
				// takes its own color.
				resetAxisTextPaint();
				//畫最後交易日文字
				axisTextPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
				canvas.drawText(lastDate, columnX[index] + (columnX[index] - columnX[index - 1]) / 2, yPositions[10] + priceTextSize, axisTextPaint);
			}
		}

	}
	
	/**
	 * Keeps the laid-out size for onDraw. All drawing positions derive from width and height.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		width = right - left;
		height = bottom - top;
	}

	/**
	 * In the drawing code, the label only decides text colors. A non-empty label uses the
	 * configured text colors, while null or empty uses the theme's primary text color. No redraw
	 * is requested, so a change shows at the next draw.
	 */
	public void setLabel(String label, boolean labelVisible) {

		this.label = label;
		this.labelVisible = labelVisible;
	}

	/** The left column's top and bottom texts (as setTopTexts). */
	public void setLeftTitle(String top, String bottom) {
		setTopTexts(top, bottom);
	}

	/** The right column's top and bottom texts (as setRightTexts). */
	public void setRightTitle(String top, String bottom) {
		setRightTexts(top, bottom);
	}

	/**
	 * Sets the left column's top and bottom rows. A null value shows "-" in that row.
	 */
	public void setTopTexts(String top, String bottom) {
		topLeftText = top;
		bottomLeftText = bottom;
		requestLayout();
		postInvalidate();
	}

	/**
	 * textsize is in pixels. It also sets the left band width, the bottom band height and every
	 * label's vertical offset, so it changes the layout of the whole chart.
	 */
	public void setPriceTextStyle(int textsize, int color) {
		this.priceTextSize = textsize;
		this.priceTextColor = color;
		resetPriceTextPaint();
		priceTextPaint.setTextSize(textsize);
		priceTextPaint.setColor(color);
		requestLayout();
		postInvalidate();
	}

	/**
	 * This color fills the background cells drawn at the start of onDraw.
	 */
	public void setDataBGColor(int color) {
		this.dataBGColor = color;
		resetDataPaint();
		dataPaint.setColor(color);
		requestLayout();
		postInvalidate();
	}

	public void setHasVol(boolean hasVol) {
		this.hasVol = hasVol;
	}

	public void setHorizontalLineWidth(int width) {
		horizontalLineWidth = width;
		resetGridPaint();
		gridPaint.setStrokeWidth(width);
		requestLayout();
		postInvalidate();
	}

	/**
	 * Recolors only the volume curve's line paint. otherLineDotPaint keeps its color, so the dots
	 * on that curve are unchanged.
	 */
	public void setOtherThreeLineColor(int color) {
		otherLineColor = color;
		otherLinePaint.setColor(color);
		otherLinePaint.setStrokeWidth(lineWidth);
		requestLayout();
		postInvalidate();
	}

	/**
	 * Recolors only the price curve's line paint. topLineDotPaint keeps its color.
	 */
	public void setOtherTwoLineColor(int color) {
		topLineColor = color;
		topLinePaint.setColor(color);
		topLinePaint.setStrokeWidth(lineWidth);
		requestLayout();
		postInvalidate();
	}

	/**
	 * This resizes the column arrays to the period, one column per point. It is safe to call off
	 * the UI thread because the resize, layout and invalidate requests are posted to it.
	 */
	public void setPeriod(final int period) {
		// Sets the period before resizing, so the next onDraw sees both together. Example: period
		// 60 gives verticalDivideCount 59, 60 columns and 61 boundaries.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				AfterMarketSecuritiesIndex.this.period = period;
				setVerticalDivideNum(period);
				requestLayout();
				postInvalidate();

			}
		});

	}

	public void setPricePointShow(boolean isShow) {
		showPricePoint = isShow;
	}

	/**
	 * Takes pixels, unlike the 5 dp default. No redraw is requested, so the margin applies at the
	 * next draw.
	 */
	public void setTopBottomMargin(int margin) {
		this.topBottomMargin = margin;
	}

	/**
	 * data is assigned on the UI thread, and only then is setPeriod called. runOnUiThread runs its
	 * action at once when called on the UI thread, so data and column count change within one
	 * task.
	 */
	public void setData(final IndicatorSet set, final int period) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				data = set;
				setPeriod(period);
			}
		});
	}

	public void setRightTexts(String top, String bottom) {
		topRightText = top;
		bottomRightText = bottom;
		requestLayout();
		postInvalidate();
	}

	/**
	 * textsize is in pixels and sets the right band width (four times it). The right rows still
	 * take their vertical offset from priceTextSize.
	 */
	public void setRightTextStyle(int textsize, int color) {
		this.rightTextSize = textsize;
		this.rightTextColor = color;
		resetRightTextPaint();
		rightTextPaint.setTextSize(textsize);
		rightTextPaint.setColor(color);
		requestLayout();
		postInvalidate();
	}

	/**
	 * Restores antialiasing and FILL style after reset() clears the paint; the caller sets the
	 * color afterwards.
	 */
	private void resetDataPaint() {
		dataPaint.reset();
		dataPaint.setAntiAlias(true);
		dataPaint.setStyle(Paint.Style.FILL);
	}

	/**
	 * Restores STROKE style, size and the default axis color. drawAxisLabel calls this before each
	 * label, so the highlight box's fill and colors do not carry into the next label.
	 */
	private void resetAxisTextPaint() {
		axisTextPaint.reset();
		axisTextPaint.setAntiAlias(true);
		axisTextPaint.setStyle(Paint.Style.STROKE);
		axisTextPaint.setTextSize(axisTextSize);
		axisTextPaint.setColor(axisTextColor);

	}

	private void resetGridPaint() {
		gridPaint.reset();
		gridPaint.setAntiAlias(true);
	}

	/**
	 * Right alignment makes the x passed to drawText the right end of the label.
	 */
	private void resetPriceTextPaint() {
		priceTextPaint.reset();
		priceTextPaint.setAntiAlias(true);
		priceTextPaint.setTextAlign(Paint.Align.RIGHT);
		priceTextPaint.setColor(priceTextColor);
		priceTextPaint.setTextSize(priceTextSize);
	}

	/**
	 * Unlike the other reset helpers, this does not call reset(), so it only overwrites these four
	 * settings.
	 */
	private void resetOtherLinePaint() {
		otherLinePaint.setAntiAlias(true);
		otherLinePaint.setStrokeWidth(lineWidth);
		otherLinePaint.setColor(otherLineColor);
		otherLinePaint.setStyle(Paint.Style.STROKE);
	}
	
	private void resetOtherLineDotPaint() {
		otherLineDotPaint.setAntiAlias(true);
		otherLineDotPaint.setStrokeWidth(DisplayUtil.dpToPx(activity, 2));
		otherLineDotPaint.setColor(otherLineColor);
		otherLineDotPaint.setStyle(Paint.Style.FILL);
	}

	private void resetTopLinePaint() {
		topLinePaint.setAntiAlias(true);
		topLinePaint.setStrokeWidth(lineWidth);
		topLinePaint.setColor(topLineColor);
		topLinePaint.setStyle(Paint.Style.STROKE);
	}
	private void resetTopLineDotPaint() {
		topLineDotPaint.setAntiAlias(true);
		topLineDotPaint.setStrokeWidth(DisplayUtil.dpToPx(activity, 2));
		topLineDotPaint.setColor(topLineColor);
		topLineDotPaint.setStyle(Paint.Style.FILL);
	}

	private void resetRightTextPaint() {
		rightTextPaint.reset();
		rightTextPaint.setAntiAlias(true);
		rightTextPaint.setTextAlign(Paint.Align.RIGHT);
		rightTextPaint.setColor(rightTextColor);
		rightTextPaint.setTextSize(rightTextSize);
	}

	private void resetVerticalGridPaint() {
		verticalGridPaint.reset();
		verticalGridPaint.setAntiAlias(true);
	}

	private void resetBorderPaint() {
		borderPaint.reset();
		borderPaint.setAntiAlias(true);
		borderPaint.setStyle(Paint.Style.STROKE);
	}
	
	/**
	 * The color depends only on whether the label is empty.
	 */
	private void applyPriceColor(String label, int j, Paint priceTextPaint) {

			if (label != null && !label.equals("")) {
				priceTextPaint.setColor(priceTextColor);
			} else {
				priceTextPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
			}

	}
	/**
	 * Reallocates the column arrays to i + 1 entries and sets verticalDivideCount to i - 1. This
	 * keeps columnX at the verticalDivideCount + 2 entries that onDraw writes.
	 */
	private void setVerticalDivideNum(int i) {
		verticalDivideCount = i - 1;
		columnX = new float[i + 1];
		columnY = new float[i + 1];
	}
	/**
	 * Uses the same rule as applyPriceColor, for the right column.
	 */
	private void applyRightColor(String label, int j,  Paint rightTextPaint) {

		if (label != null && !label.equals("")) {
			rightTextPaint.setColor(rightTextColor);
		} else {
			rightTextPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
		}

}
}
