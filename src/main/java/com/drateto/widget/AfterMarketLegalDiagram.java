/*
 * Draws a custom view as a grid of shaded columns, with a bar per column scaled against band
 * levels, a line through per-column values, seven level labels on each side and text under a few
 * columns. setData stores a BandData and a period, and setPeriod, on the UI thread, makes the
 * period the column division count, rebuilds the column arrays and asks for a redraw. onLayout
 * records the size. onDraw derives the row and column positions, then calls drawVolumeBar,
 * drawVolumeLabel and addPathPoint for each column. Level values come from BandData's four-entry
 * arrays, picked by matching the period against periodOptions. The view must be created with an
 * Activity context.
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

import com.drateto.variable.object.BandData;
import com.drateto.variable.utility.BandCalculator;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;

import java.util.ArrayList;

import app.ui.colors.ThemeColors;

/**
 * Draws volume bars and a value line for a period of days, with level labels on both sides.
 */
public class AfterMarketLegalDiagram extends View {
	/**
	 * Diagram can show the data of this period counts.
	 */
	public static final int[] periodOptions = {20, 60, 120, 240};

	private final boolean showBorder = false;
	private final boolean showGrid = false;
	private final boolean showLegend = false;

	private final String tag = AfterMarketLegalDiagram.class.getSimpleName();
	private final int zeroValue = 0;
	private final int defaultLineWidth = 1;
	private final int defaultVerticalCount = 1;
	/**
	 * Nine divisions give eleven row positions, 0 to 10; the label, bar and line code index these
	 * rows directly, with row 5 as the baseline, so changing this count breaks that layout.
	 */
	private final int defaultHorizontalCount = 9;
	private final int defaultHorizontalLineWidth = 1;
	private final int defaultHorizontalColor = Color.DKGRAY;
	private final int defaultTopTextColor = Color.WHITE;
	private final int defaultTopTextSize = 10;
	private final int defaultBottomTextColor = 0xFF8F690A;
	private final int defaultBottomTextSize = 10;
	/**
	 * With 19 divisions the view has 20 columns until setPeriod replaces the count with the
	 * period.
	 */
	private final int defaultVerticalDivide = 19;
	private final int defaultVolumeGap = 2;
	private final int defaultVolumeLineColor = 0xFF444444;
	private final int defaultVolumeTextSize = 10;
	private final int defaultBarTextSize = 10;
	private final int defaultPriceLineColor = 0xFF009E99;
	private final int defaultPriceLineWidth = 1;
	private final int defaultPricePointColor = 0xFFCF9608;
	private final int defaultRedWidth = 1;
	private final int defaultRedColor = Color.RED;
	private final int defaultGreenWidth = 1;
	private final int defaultGreenColor = Color.GREEN;
	private final int defaultBlueWidth = 1;
	private final int defaultBlueColor = 0xFFA63F1B;
	private final int defaultVolumeTextColor = Color.DKGRAY;
	private final int defaultLabelTextSize = 10;
	private final int defaultTopBottomMargin = 5;
	private final int defaultDataBgColor = SkinUtility.getSkinColor(ThemeColors.dataBackground);

	/**
	 * Horizontal line paint.
	 */
	private Paint horizontalLinePaint;
	/**
	 * Line color to draw, default is {@link Color#DKGRAY}.
	 */
	private int horizontalLineColor;
	/**
	 * Line width to draw.
	 */
	private int horizontalLineWidth;
	/**
	 * Draw lines number.
	 */
	private int horizontalDivideNum;

	/**
	 * top text paint.
	 */
	private Paint topTextPaint;
	/**
	 * text color, default is {@link Color#WHITE}.
	 */
	private int topTextColor;
	/**
	 * text size.
	 */
	private int topTextSize;

	/**
	 * bottom text paint.
	 */
	private Paint bottomTextPaint;
	/**
	 * text color, default is {@link #defaultBottomTextColor}.
	 */
	private int bottomTextColor;
	/**
	 * text size.
	 */
	private int bottomTextSize;

	/**
	 * volume line paint.
	 */
	private Paint volumeLinePaint;
	/**
	 * Gap between volume bars, also the volume line width.
	 */
	private int volumeBarGap;
	/**
	 * Line color to Volume, default is {@link Color#DKGRAY}.
	 */
	private int volumeLineColor;
	/**
	 * Draw horizontal volume lines number.
	 */
	private int verticalDivideNum;

	/**
	 * Volume bar paint.
	 */
	private Paint volumeBarPaint;
	/**
	 * Volume bar color.
	 */
	private int priceLineColor;

	private Paint priceLinePaint;
	private int priceLineWidth;
	private int pricePointColor;
	private Paint pricePointPaint;
	private boolean pricePointShow;
	/**
	 * Shared left x of every row and the y of rows 0 to 10, recomputed at the start of each
	 * onDraw.
	 */
	private float[] xPositions;
	private float[] yPositions;
	/**
	 * Column left edges and data-area bottoms, recomputed in each onDraw and reallocated by
	 * setVerticalDivideNum when the period changes.
	 */
	private float[] columnXs;
	private float[] columnYs;
	/**
	 * Size from the last onLayout, in pixels; onDraw sizes every column and row from these two
	 * fields.
	 */
	private int width;
	private int height;
	// number of days shown, one of periodOptions
	private int period;
	private int[] periodArray;
	private int lastIndex;
	private int downIndex;
	private int pressedColumn;
	private int selectedColumn;
	/**
	 * Band levels and per-item values; while null, onDraw draws only column backgrounds and
	 * placeholder labels, with no bars and no line.
	 */
	private BandData data;
	/**
	 * Screen points of the value line for the current pass, in column order; both lists are
	 * rebuilt on every draw.
	 */
	private ArrayList<Float> pathXs;
	private ArrayList<Float> pathYs;
	private Activity activity;
	private int redWidth;
	private int redColor;
	private Paint redPaint;
	private Paint redPointPaint;
	private int greenWidth;
	private int greenColor;
	private Paint greenPaint;
	private Paint greenPointPaint;
	private int blueWidth;
	private int blueColor;
	private Paint bluePaint;
	private Paint bluePointPaint;
	private int dragStartX;
	private int dragStartY;
	private int touchX;
	private int touchY;
	private int tabIndex;
	private boolean firstPathPoint;
	/**
	 * When false, drawVolumeBar returns at once, so the bars vanish but the labels and the value
	 * line are still drawn.
	 */
	private boolean hasVol = true;

	private int volumeTextColor;
	private int volumeTextSize;
	private Paint volumeTextPaint;

	private int dataBgColor;
	private Paint dataBgPaint;

	/**
	 * Gap above the data area and, together with one text line, below it.
	 */
	private int topBottomMargin;

	/**
	 * Free text for the top and bottom label slots on each side; a null label is drawn as "-".
	 */
	private String leftTopLabel = null;
	private String leftBottomLabel = null;
	private String rightTopLabel = null;
	private String rightBottomLabel = null;

	/**
	 * Delegates with default style 0; this is the constructor Android calls when the view is
	 * inflated from layout XML.
	 */
	public AfterMarketLegalDiagram(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AfterMarketLegalDiagram(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The context must be an Activity: it is cast here and later used for pixel conversion,
		// volume formatting and runOnUiThread, so any other Context throws ClassCastException.
		this.activity = (Activity) context;
		/* Initiate variables */
		this.initPaints();
	}

	/**
	 * Creates each Paint and applies its default colour and size, then sizes the position arrays
	 * and clears the touch and selection state. Each Paint is created before its reset helper
	 * runs, because the helpers call reset() on the field and would otherwise hit null. Text
	 * sizes, the line and point widths and the top/bottom margin pass through
	 * DisplayUtil.toPixels, while the horizontal line width and the bar gap stay in raw pixels.
	 */
	private void initPaints() {
		/* Initiate horizontal line paint */
		this.horizontalLinePaint = new Paint();
		resetHorizontalPaint();
		this.horizontalDivideNum = this.defaultHorizontalCount;
		this.horizontalLineWidth = this.defaultHorizontalLineWidth;
		this.horizontalLinePaint.setStrokeWidth(this.horizontalLineWidth);
		this.horizontalLineColor = this.defaultHorizontalColor;
		this.horizontalLinePaint.setColor(this.horizontalLineColor);

		this.topTextPaint = new Paint();
		resetTopTextPaint();
		this.topTextColor = this.defaultTopTextColor;
		this.topTextSize = DisplayUtil.toPixels(this.activity, this.defaultTopTextSize);
		this.topTextPaint.setColor(this.topTextColor);
		this.topTextPaint.setTextSize(this.topTextSize);

		this.bottomTextPaint = new Paint();
		resetBottomTextPaint();
		this.bottomTextColor = this.defaultBottomTextColor;
		this.bottomTextSize = DisplayUtil.toPixels(this.activity, this.defaultBottomTextSize);
		this.bottomTextPaint.setColor(this.bottomTextColor);
		this.bottomTextPaint.setTextSize(this.bottomTextSize);
		/* Initiate volume bar paint */
		this.volumeLinePaint = new Paint();
		resetVolumeLinePaint();
		this.verticalDivideNum = this.defaultVerticalDivide;
		this.volumeBarGap = this.defaultVolumeGap;
		// The bar gap doubles as the stroke width of the volume line paint, so changing
		// defaultVolumeGap changes both.
		this.volumeLinePaint.setStrokeWidth(this.volumeBarGap);
		this.volumeLineColor = this.defaultVolumeLineColor;
		this.volumeLinePaint.setColor(this.volumeLineColor);

		this.volumeBarPaint = new Paint();
		resetVolumeBarPaint();
		this.priceLineColor = this.defaultPriceLineColor;
		// Bars are filled with priceLineColor, while the value line set up below is stroked in
		// pricePointColor.
		this.volumeBarPaint.setColor(this.priceLineColor);

		this.priceLinePaint = new Paint();
		resetPriceLinePaint();
		this.priceLineWidth = DisplayUtil.toPixels(this.activity, this.defaultPriceLineWidth);
		this.priceLinePaint.setStrokeWidth(this.priceLineWidth);
		this.pricePointColor = this.defaultPricePointColor;
		this.priceLinePaint.setColor(this.pricePointColor);
		this.priceLinePaint.setStyle(Paint.Style.STROKE);
		this.pricePointPaint = new Paint();
		this.pricePointPaint.setAntiAlias(true);
		this.pricePointPaint.setStrokeWidth(DisplayUtil.toPixels(this.activity, 2));
		this.pricePointPaint.setColor(this.pricePointColor);
		this.pricePointPaint.setStyle(Paint.Style.FILL);

		this.redPaint = new Paint();
		resetRedPaint();
		this.redWidth = DisplayUtil.toPixels(this.activity, this.defaultRedWidth);
		this.redPaint.setStrokeWidth(this.redWidth);
		this.redColor = this.defaultRedColor;
		this.redPaint.setColor(this.redColor);
		this.redPaint.setStyle(Paint.Style.STROKE);
		this.redPointPaint = new Paint();
		this.redPointPaint.setAntiAlias(true);
		this.redPointPaint.setStrokeWidth(DisplayUtil.toPixels(this.activity, 2));
		// All four point paints take pricePointColor; redColor, greenColor and blueColor reach
		// only their line paints.
		this.redPointPaint.setColor(this.pricePointColor);
		this.redPointPaint.setStyle(Paint.Style.FILL);

		this.greenPaint = new Paint();
		resetGreenPaint();
		this.greenWidth = DisplayUtil.toPixels(this.activity, this.defaultGreenWidth);
		this.greenPaint.setStrokeWidth(this.greenWidth);
		this.greenColor = this.defaultGreenColor;
		this.greenPaint.setColor(this.greenColor);
		this.greenPaint.setStyle(Paint.Style.STROKE);
		this.greenPointPaint = new Paint();
		this.greenPointPaint.setAntiAlias(true);
		this.greenPointPaint.setStrokeWidth(DisplayUtil.toPixels(this.activity, 2));
		this.greenPointPaint.setColor(this.pricePointColor);
		this.greenPointPaint.setStyle(Paint.Style.FILL);

		this.bluePaint = new Paint();
		resetBluePaint();
		this.blueWidth = DisplayUtil.toPixels(this.activity, this.defaultBlueWidth);
		this.bluePaint.setStrokeWidth(this.blueWidth);
		this.blueColor = this.defaultBlueColor;
		this.bluePaint.setColor(this.blueColor);
		this.bluePaint.setStyle(Paint.Style.STROKE);
		this.bluePointPaint = new Paint();
		this.bluePointPaint.setAntiAlias(true);
		this.bluePointPaint.setStrokeWidth(DisplayUtil.toPixels(this.activity, 2));
		this.bluePointPaint.setColor(this.pricePointColor);
		this.bluePointPaint.setStyle(Paint.Style.FILL);

		this.topBottomMargin = DisplayUtil.toPixels(this.activity, this.defaultTopBottomMargin);

		this.dataBgColor = this.defaultDataBgColor;
		this.dataBgPaint = new Paint();
		resetDataBgPaint();
		this.dataBgPaint.setColor(this.dataBgColor);

		// Size and colour are assigned before resetVolumeTextPaint because that helper reapplies
		// both after clearing the paint.
		this.volumeTextColor = this.defaultVolumeTextColor;
		this.volumeTextSize = DisplayUtil.toPixels(this.activity, this.defaultVolumeTextSize);
		this.volumeTextPaint = new Paint();
		resetVolumeTextPaint();
		this.volumeTextPaint.setColor(this.volumeTextColor);
		this.volumeTextPaint.setTextSize(this.volumeTextSize);

		// Two slots more than the divisions: with nine divisions onDraw fills rows 0 to 10, and
		// drawVolumeLabel reads row 10 to place text under the columns.
		this.xPositions = new float[this.horizontalDivideNum + 2];
		this.yPositions = new float[this.horizontalDivideNum + 2];
		// Also two more than the divisions, because onDraw reads columnXs[count + 1] with count
		// going up to verticalDivideNum, i.e. the right edge of the last column.
		this.columnXs = new float[this.verticalDivideNum + 2];
		this.columnYs = new float[this.verticalDivideNum + 2];

		// default period
		this.period = 20;

		this.lastIndex = 0;
		this.downIndex = 0;
		this.pressedColumn = 0;
		this.selectedColumn = 0;
		this.dragStartX = 0;
		this.dragStartY = 0;
		this.touchX = 0;
		this.touchY = 0;
		this.tabIndex = 0;
		// Stays true until the first zero-valued point of a pass positions the path; onDraw sets
		// it back before each pass.
		this.firstPathPoint = true;
		this.hasVol = true;
		this.pricePointShow = false;
	}

	/**
	 * Each reset helper clears every attribute with Paint.reset() and restores anti-aliasing, plus
	 * style or alignment where needed; callers must reapply colour and width afterwards, as
	 * initPaints and the setters do.
	 */
	private void resetHorizontalPaint() {
		this.horizontalLinePaint.reset();
		this.horizontalLinePaint.setAntiAlias(true);
	}

	/**
	 * Right alignment makes the x given to drawText the label's right edge, so left labels end at
	 * the data area's left border.
	 */
	private void resetTopTextPaint() {
		this.topTextPaint.reset();
		this.topTextPaint.setAntiAlias(true);
		this.topTextPaint.setTextAlign(Paint.Align.RIGHT);
	}

	private void resetBottomTextPaint() {
		this.bottomTextPaint.reset();
		this.bottomTextPaint.setAntiAlias(true);
		this.bottomTextPaint.setTextAlign(Paint.Align.RIGHT);
	}

	private void resetVolumeTextPaint() {
		this.volumeTextPaint.reset();
		this.volumeTextPaint.setAntiAlias(true);
		this.volumeTextPaint.setStyle(Paint.Style.STROKE);
		this.volumeTextPaint.setTextSize(this.volumeTextSize);
		this.volumeTextPaint.setColor(this.volumeTextColor);
	}

	private void resetDataBgPaint() {
		this.dataBgPaint.reset();
		this.dataBgPaint.setAntiAlias(true);
		this.dataBgPaint.setStyle(Paint.Style.FILL);
	}

	private void resetVolumeLinePaint() {
		this.volumeLinePaint.reset();
		this.volumeLinePaint.setAntiAlias(true);
	}

	private void resetVolumeBarPaint() {
		this.volumeBarPaint.reset();
		this.volumeBarPaint.setAntiAlias(true);
	}

	private void resetPriceLinePaint() {
		this.priceLinePaint.reset();
		this.priceLinePaint.setAntiAlias(true);
		this.priceLinePaint.setStyle(Paint.Style.STROKE);
	}

	private void resetRedPaint() {
		this.redPaint.reset();
		this.redPaint.setAntiAlias(true);
		this.redPaint.setStyle(Paint.Style.STROKE);
	}

	private void resetGreenPaint() {
		this.greenPaint.reset();
		this.greenPaint.setAntiAlias(true);
		this.greenPaint.setStyle(Paint.Style.STROKE);
	}

	private void resetBluePaint() {
		this.bluePaint.reset();
		this.bluePaint.setAntiAlias(true);
		this.bluePaint.setStyle(Paint.Style.STROKE);
	}

	/**
	 * Reallocates both column arrays with num + 2 entries; onDraw overwrites every entry before
	 * reading it, so old contents need not be kept.
	 */
	private void setVerticalDivideNum(int num) {
		this.verticalDivideNum = num;
		this.columnXs = new float[num + 2];
		this.columnYs = new float[num + 2];
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Layers are drawn in order, column backgrounds, side labels, bars, then the line, so each
		// later layer paints over the earlier ones.
		super.onDraw(canvas);

		// Each side reserves four text sizes for labels. Example: if both text sizes convert to 30
		// px, a 1000 px view with 21 columns gets (1000 - 240) / 21 = 36 px per column, the
		// remainder of 4 px being dropped by integer division.
		int leftX = this.topTextSize * 4;
		int rightX = this.bottomTextSize * 4;
		int topY = this.topBottomMargin;
		// bottomY is the margin plus one text line; the data area ends at height - (margin +
		// bottomY), leaving room below it for the column labels.
		int bottomY = this.topBottomMargin + this.topTextSize;
		int x = leftX;
		int barWidth = (this.width - (leftX + rightX))
				/ (this.verticalDivideNum + 1);

		// background
		for (int i = 0; i < this.verticalDivideNum + 1; i++) {
			// Each background is narrowed by volumeBarGap on its right, so the gaps show as
			// separators between columns.
			x = i * barWidth + leftX;
			canvas.drawRect(x, topY, x + barWidth - this.volumeBarGap,
					this.height - (this.topBottomMargin + bottomY),
					this.dataBgPaint);
		}


		/* Initiate for simple using index */
		int startY = 0;
		// Rows are spaced evenly over the data height. Example: height 530, margin 10 and 30 px
		// text give bottomY 40, a data height of 480 and unitHeight 48, so rows 0 to 10 sit at 10,
		// 58, 106 … 490, with row 5, the baseline for bars and line, at 250.
		int unitHeight = (this.height - (this.topBottomMargin + bottomY))
				/ (this.horizontalDivideNum + 1);
		for (int i = 0; i < this.horizontalDivideNum + 2; i++) {
			// Every row shares x = leftX, so xPositions[0] serves as the x for all left labels and
			// as the origin for the right ones.
			this.xPositions[i] = leftX;
			this.yPositions[i] = startY + i * unitHeight + topY;
		}

		/* Draw Texts on background */
		for (int i = 0; i < 7; i++) {
			// Left labels, top to bottom: the free top label between rows 0 and 1, then spread,
			// halfSpread, zeroLevels, halfNegSpread and negSpread at rows 1–2, 3, 5, 7 and 8–9,
			// then the free bottom label between rows 9 and 10. Adding half the text size to the
			// baseline roughly centres each label on its row.
			if (i == 0) {
				if (leftTopLabel == null) {
					canvas.drawText("-", this.xPositions[i], ((this.yPositions[0] + this.yPositions[1])/2) + (topTextSize/2), this.topTextPaint);
				} else {
					canvas.drawText(leftTopLabel, this.xPositions[i], ((this.yPositions[0] + this.yPositions[1])/2) + (topTextSize/2), this.topTextPaint);
				}
			} else if (i == 1) {
				String band = "-";
				if (this.data != null) {
					// The period picks the index into BandData's four-entry arrays: 20, 60, 120
					// and 240 map to 0, 1, 2 and 3, and any other period falls through to index 3.
					if (this.period == periodOptions[0]) {
						// A zero level is shown as "-" rather than as a number.
						if (this.data.spread[0] != 0) {
							band = "" + this.data.spread[0];
						}
						canvas.drawText(band, this.xPositions[0], ((this.yPositions[1] + this.yPositions[2])/2) + (topTextSize/2), this.topTextPaint);
					} else if (this.period == periodOptions[1]) {
						if (this.data.spread[1] != 0) {
							band = "" + this.data.spread[1];
						}
						canvas.drawText(band, this.xPositions[0], ((this.yPositions[1] + this.yPositions[2])/2) + (topTextSize/2), this.topTextPaint);
					} else if (this.period == periodOptions[2]) {
						if (this.data.spread[2] != 0) {
							band = "" + this.data.spread[2];
						}
						canvas.drawText(band, this.xPositions[0], ((this.yPositions[1] + this.yPositions[2])/2) + (topTextSize/2), this.topTextPaint);
					} else {
						if (this.data.spread[3] != 0) {
							band = "" + this.data.spread[3];
						}
						canvas.drawText(band, this.xPositions[0], ((this.yPositions[1] + this.yPositions[2])/2) + (topTextSize/2), this.topTextPaint);
					}
				} else {
					canvas.drawText(band, this.xPositions[0], ((this.yPositions[1] + this.yPositions[2])/2) + (topTextSize/2), this.topTextPaint);
				}
			} else if (i == 2) {
				String band = "-";
				if (this.data != null) {
					if (this.period == periodOptions[0]) {
						if (this.data.halfSpread[0] != 0) {
							band = "" + this.data.halfSpread[0];
						}
						canvas.drawText(band, this.xPositions[0], this.yPositions[3] + (topTextSize/2), this.topTextPaint);
					} else if (this.period == periodOptions[1]) {
						if (this.data.halfSpread[1] != 0) {
							band = "" + this.data.halfSpread[1];
						}
						canvas.drawText(band, this.xPositions[0], this.yPositions[3] + (topTextSize/2), this.topTextPaint);
					} else if (this.period == periodOptions[2]) {
						if (this.data.halfSpread[2] != 0) {
							band = "" + this.data.halfSpread[2];
						}
						canvas.drawText(band, this.xPositions[0], this.yPositions[3] + (topTextSize/2), this.topTextPaint);
					} else {
						if (this.data.halfSpread[3] != 0) {
							band = "" + this.data.halfSpread[3];
						}
						canvas.drawText(band, this.xPositions[0], this.yPositions[3] + (topTextSize/2), this.topTextPaint);
					}
				} else {
					canvas.drawText(band, this.xPositions[0], this.yPositions[3] + (topTextSize/2), this.topTextPaint);
				}
			} else if (i == 3) {
				// The baseline label defaults to "0" and, unlike the other levels, prints
				// zeroLevels even when it is zero.
				String band = "0";
				if (this.data != null) {
					if (this.period == periodOptions[0]) {
						band = "" + this.data.zeroLevels[0];
						canvas.drawText(band, this.xPositions[0], this.yPositions[5] + (topTextSize/2), this.topTextPaint);
					} else if (this.period == periodOptions[1]) {
						band = "" + this.data.zeroLevels[1];
						canvas.drawText(band, this.xPositions[0], this.yPositions[5] + (topTextSize/2), this.topTextPaint);
					} else if (this.period == periodOptions[2]) {
						band = "" + this.data.zeroLevels[2];
						canvas.drawText(band, this.xPositions[0], this.yPositions[5] + (topTextSize/2), this.topTextPaint);
					} else {
						band = "" + this.data.zeroLevels[3];
						canvas.drawText(band, this.xPositions[0], this.yPositions[5] + (topTextSize/2), this.topTextPaint);
					}
				} else {
					canvas.drawText(band, this.xPositions[0], this.yPositions[5] + (topTextSize/2), this.topTextPaint);
				}
			} else if (i == 4) {
				String band = "-";
				if (this.data != null) {
					if (this.period == periodOptions[0]) {
						if (this.data.halfNegSpread[0] != 0) {
							band = "" + this.data.halfNegSpread[0];
						}
						canvas.drawText(band, this.xPositions[0], this.yPositions[7] + (topTextSize/2), this.topTextPaint);
					} else if (this.period == periodOptions[1]) {
						if (this.data.halfNegSpread[1] != 0) {
							band = "" + this.data.halfNegSpread[1];
						}
						canvas.drawText(band, this.xPositions[0], this.yPositions[7] + (topTextSize/2), this.topTextPaint);
					} else if (this.period == periodOptions[2]) {
						if (this.data.halfNegSpread[2] != 0) {
							band = "" + this.data.halfNegSpread[2];
						}
						canvas.drawText(band, this.xPositions[0], this.yPositions[7] + (topTextSize/2), this.topTextPaint);
					} else {
						if (this.data.halfNegSpread[3] != 0) {
							band = "" + this.data.halfNegSpread[3];
						}
						canvas.drawText(band, this.xPositions[0], this.yPositions[7] + (topTextSize/2), this.topTextPaint);
					}
				} else {
					canvas.drawText(band, this.xPositions[0], this.yPositions[7] + (topTextSize/2), this.topTextPaint);
				}
			} else if (i == 5) {
				String band = "-";
				if (this.data != null) {
					if (this.period == periodOptions[0]) {
						if (this.data.negSpread[0] != 0) {
							band = "" + this.data.negSpread[0];
						}
						canvas.drawText(band, this.xPositions[0], ((this.yPositions[8] + this.yPositions[9])/2) + (topTextSize/2), this.topTextPaint);
					} else if (this.period == periodOptions[1]) {
						if (this.data.negSpread[1] != 0) {
							band = "" + this.data.negSpread[1];
						}
						canvas.drawText(band, this.xPositions[0], ((this.yPositions[8] + this.yPositions[9])/2) + (topTextSize/2), this.topTextPaint);
					} else if (this.period == periodOptions[2]) {
						if (this.data.negSpread[2] != 0) {
							band = "" + this.data.negSpread[2];
						}
						canvas.drawText(band, this.xPositions[0], ((this.yPositions[8] + this.yPositions[9])/2) + (topTextSize/2), this.topTextPaint);
					} else {
						if (this.data.negSpread[3] != 0) {
							band = "" + this.data.negSpread[3];
						}
						canvas.drawText(band, this.xPositions[0], ((this.yPositions[8] + this.yPositions[9])/2) + (topTextSize/2), this.topTextPaint);
					}
				} else {
					canvas.drawText(band, this.xPositions[0], ((this.yPositions[8] + this.yPositions[9])/2) + (topTextSize/2), this.topTextPaint);
				}
			} else {
				if (leftBottomLabel == null) {
					canvas.drawText("-", this.xPositions[0], ((this.yPositions[9] + this.yPositions[10])/2) + (topTextSize/2), this.topTextPaint);
				} else {
					canvas.drawText(leftBottomLabel, this.xPositions[0], ((this.yPositions[9] + this.yPositions[10])/2) + (topTextSize/2), this.topTextPaint);
				}
			}
		}

		// Right labels use the same rows as the left ones but show highLevels, midHigh, mid,
		// midLow and lowLevels formatted by BandCalculator.formatVolume, with no zero-to-dash
		// swap. Their x of leftX + width - rightX puts the right edge of the text at the view's
		// right edge when both margins are equal, as they are with the default text sizes.
		for (int i = 0; i < 7; i++) {
			if (i == 0) {
				if (rightTopLabel == null) {
					canvas.drawText("-", this.xPositions[0] + this.width - rightX, ((this.yPositions[0] + this.yPositions[1])/2) + (topTextSize/2), this.bottomTextPaint);
				} else {
					canvas.drawText(rightTopLabel, this.xPositions[0] + this.width - rightX, ((this.yPositions[0] + this.yPositions[1])/2) + (topTextSize/2), this.bottomTextPaint);
				}
			} else if (i == 1) {
				String band;
				if (this.data != null) {
					if (this.period == periodOptions[0]) {
						band = BandCalculator.formatVolume(this.activity, this.data.highLevels[0]);
						canvas.drawText(band, this.xPositions[0] + this.width - rightX, ((this.yPositions[1] + this.yPositions[2])/2) + (topTextSize/2), this.bottomTextPaint);
					} else if (this.period == periodOptions[1]) {
						band = BandCalculator.formatVolume(this.activity, this.data.highLevels[1]);
						canvas.drawText(band, this.xPositions[0] + this.width - rightX, ((this.yPositions[1] + this.yPositions[2])/2) + (topTextSize/2), this.bottomTextPaint);
					} else if (this.period == periodOptions[2]) {
						band = BandCalculator.formatVolume(this.activity, this.data.highLevels[2]);
						canvas.drawText(band, this.xPositions[0] + this.width - rightX, ((this.yPositions[1] + this.yPositions[2])/2) + (topTextSize/2), this.bottomTextPaint);
					} else {
						band = BandCalculator.formatVolume(this.activity, this.data.highLevels[3]);
						canvas.drawText(band, this.xPositions[0] + this.width - rightX, ((this.yPositions[1] + this.yPositions[2])/2) + (topTextSize/2), this.bottomTextPaint);
					}
				} else {
					canvas.drawText("-", this.xPositions[0] + this.width - rightX, ((this.yPositions[1] + this.yPositions[2])/2) + (topTextSize/2), this.bottomTextPaint);
				}
			} else if (i == 2) {
				if (this.data != null) {
					if (this.period == periodOptions[0]) {
						canvas.drawText(BandCalculator.formatVolume(this.activity, this.data.midHigh[0]), this.xPositions[0] + this.width - rightX, this.yPositions[3] + (topTextSize/2), this.bottomTextPaint);
					} else if (this.period == periodOptions[1]) {
						canvas.drawText(BandCalculator.formatVolume(this.activity, this.data.midHigh[1]), this.xPositions[0] + this.width - rightX, this.yPositions[3] + (topTextSize/2), this.bottomTextPaint);
					} else if (this.period == periodOptions[2]) {
						canvas.drawText(BandCalculator.formatVolume(this.activity, this.data.midHigh[2]), this.xPositions[0] + this.width - rightX, this.yPositions[3] + (topTextSize/2), this.bottomTextPaint);
					} else {
						canvas.drawText(BandCalculator.formatVolume(this.activity, this.data.midHigh[3]), this.xPositions[0] + this.width - rightX, this.yPositions[3] + (topTextSize/2), this.bottomTextPaint);
					}
				} else {
					canvas.drawText("-", this.xPositions[0] + this.width - rightX, this.yPositions[3] + (topTextSize/2), this.bottomTextPaint);
				}
			} else if (i == 3) {
				if (this.data != null) {
					if (this.period == periodOptions[0]) {
						canvas.drawText(BandCalculator.formatVolume(this.activity, this.data.mid[0]), this.xPositions[0] + this.width - rightX, this.yPositions[5] + (topTextSize/2), this.bottomTextPaint);
					} else if (this.period == periodOptions[1]) {
						canvas.drawText(BandCalculator.formatVolume(this.activity, this.data.mid[1]), this.xPositions[0] + this.width - rightX, this.yPositions[5] + (topTextSize/2), this.bottomTextPaint);
					} else if (this.period == periodOptions[2]) {
						canvas.drawText(BandCalculator.formatVolume(this.activity, this.data.mid[2]), this.xPositions[0] + this.width - rightX, this.yPositions[5] + (topTextSize/2), this.bottomTextPaint);
					} else {
						canvas.drawText(BandCalculator.formatVolume(this.activity, this.data.mid[3]), this.xPositions[0] + this.width - rightX, this.yPositions[5] + (topTextSize/2), this.bottomTextPaint);
					}
				} else {
					// Without data the middle right label shows "0", matching the left baseline
					// label.
					canvas.drawText("0", this.xPositions[0] + this.width - rightX, this.yPositions[5] + (topTextSize/2), this.bottomTextPaint);
				}
			} else if (i == 4) {
				if (this.data != null) {
					if (this.period == periodOptions[0]) {
						canvas.drawText(BandCalculator.formatVolume(this.activity, this.data.midLow[0]), this.xPositions[0] + this.width - rightX, this.yPositions[7] + (topTextSize/2), this.bottomTextPaint);
					} else if (this.period == periodOptions[1]) {
						canvas.drawText(BandCalculator.formatVolume(this.activity, this.data.midLow[1]), this.xPositions[0] + this.width - rightX, this.yPositions[7] + (topTextSize/2), this.bottomTextPaint);
					} else if (this.period == periodOptions[2]) {
						canvas.drawText(BandCalculator.formatVolume(this.activity, this.data.midLow[2]), this.xPositions[0] + this.width - rightX, this.yPositions[7] + (topTextSize/2), this.bottomTextPaint);
					} else {
						canvas.drawText(BandCalculator.formatVolume(this.activity, this.data.midLow[3]), this.xPositions[0] + this.width - rightX, this.yPositions[7] + (topTextSize/2), this.bottomTextPaint);
					}
				} else {
					canvas.drawText("-", this.xPositions[0] + this.width - rightX, this.yPositions[7] + (topTextSize/2), this.bottomTextPaint);
				}
			} else if (i == 5) {
				String band;
				if (this.data != null) {
					if (this.period == periodOptions[0]) {
						band = BandCalculator.formatVolume(this.activity, this.data.lowLevels[0]);
						canvas.drawText(band, this.xPositions[0] + this.width - rightX, ((this.yPositions[8] + this.yPositions[9])/2) + (topTextSize/2), this.bottomTextPaint);
					} else if (this.period == periodOptions[1]) {
						band = BandCalculator.formatVolume(this.activity, this.data.lowLevels[1]);
						canvas.drawText(band, this.xPositions[0] + this.width - rightX, ((this.yPositions[8] + this.yPositions[9])/2) + (topTextSize/2), this.bottomTextPaint);
					} else if (this.period == periodOptions[2]) {
						band = BandCalculator.formatVolume(this.activity, this.data.lowLevels[2]);
						canvas.drawText(band, this.xPositions[0] + this.width - rightX, ((this.yPositions[8] + this.yPositions[9])/2) + (topTextSize/2), this.bottomTextPaint);
					} else {
						band = BandCalculator.formatVolume(this.activity, this.data.lowLevels[3]);
						canvas.drawText(band, this.xPositions[0] + this.width - rightX, ((this.yPositions[8] + this.yPositions[9])/2) + (topTextSize/2), this.bottomTextPaint);
					}
				} else {
					canvas.drawText("-", this.xPositions[0] + this.width - rightX, ((this.yPositions[8] + this.yPositions[9])/2) + (topTextSize/2), this.bottomTextPaint);
				}
			} else {
				if (rightBottomLabel == null) {
					canvas.drawText("-", this.xPositions[0] + this.width - rightX, ((this.yPositions[9] + this.yPositions[10])/2) + (topTextSize/2), this.bottomTextPaint);
				} else {
					canvas.drawText(rightBottomLabel, this.xPositions[0] + this.width - rightX, ((this.yPositions[9] + this.yPositions[10])/2) + (topTextSize/2), this.bottomTextPaint);
				}
			}
		}

		// draw Vol and price
		/* Initiate for simple using index */
		for (int i = 0; i < this.verticalDivideNum + 2; i++) {
			// columnXs[i] is the left edge of column i, and the extra last entry is the right edge
			// of the last column; every columnYs entry holds the data-area bottom.
			this.columnXs[i] = i * barWidth + leftX;
			this.columnYs[i] = this.height - (this.topBottomMargin + bottomY);
		}


		int count = 0;
		int j = 0;

		/* Draw volume bar */
		if (this.data != null) {
			count = 0;
			String baseNum;
			String dayVolume;
			j = this.verticalDivideNum;
			// Columns are filled in reverse data order: count rises from 0 while j falls from
			// verticalDivideNum, so item verticalDivideNum lands in column 0 and item 0 in the
			// last column, and both loops stop after verticalDivideNum + 1 steps.
			while (count < this.verticalDivideNum + 1 && j >= 0) {
				int dayVolInteger = zeroValue;
				try {
					// A missing item or an unparsable value4 (commas stripped first) is caught and
					// leaves the volume at zero, so that column draws no bar.
					dayVolume = this.data.items.get(j).value4.trim().replaceAll(",", "");
					dayVolInteger = Integer.parseInt(dayVolume);
				} catch (Exception e) {
					dayVolInteger = zeroValue;
				}
				try {
					// A missing item or label gives the "-" placeholder, which drawVolumeLabel
					// draws unchanged.
					baseNum = this.data.items.get(j).label.trim().replaceAll(",", "");
				} catch (Exception e) {
					baseNum = "-";
				}
				if (this.period == periodOptions[0]) {
					drawVolumeBar(0, count, dayVolInteger, leftX, barWidth, canvas);
					drawVolumeLabel(0, count, j, baseNum, leftX, barWidth, canvas);
				} else if (this.period == periodOptions[1]) {
					drawVolumeBar(1, count, dayVolInteger, leftX, barWidth, canvas);
					drawVolumeLabel(1, count, j, baseNum, leftX, barWidth, canvas);
				} else if (this.period == periodOptions[2]) {
					drawVolumeBar(2, count, dayVolInteger, leftX, barWidth, canvas);
					drawVolumeLabel(2, count, j, baseNum, leftX, barWidth, canvas);
				} else {
					drawVolumeBar(3, count, dayVolInteger, leftX, barWidth, canvas);
					drawVolumeLabel(3, count, j, baseNum, leftX, barWidth, canvas);
				}

				count++;
				j--;
			}
		}

		if (this.data != null) {
			Path myPath = new Path();
			// Path state is rebuilt on every pass, so points from an earlier draw or another
			// period never carry over.
			this.firstPathPoint = true;
			this.pathXs = new ArrayList<Float>();
			this.pathYs = new ArrayList<Float>();
			int listColumnIndex = 0;
			float volumePriceX;
			count = 0;
			String baseDouble;
			float dayInteger = 0;
			j = this.verticalDivideNum;
			while (count < this.verticalDivideNum + 1 && j >= 0) {
				try {
					// value5 is parsed as a float after removing commas; a parse failure or a
					// missing item counts as zero, which addPathPoint puts on row 5.
					baseDouble = this.data.items.get(j).value5.trim().replaceAll(",", "");
					dayInteger = Float.parseFloat(baseDouble);
				} catch (Exception e) {
					dayInteger = zeroValue;
				}
				// Each point sits at the horizontal centre of its column, halfway between its left
				// edge and the next column's left edge.
				volumePriceX = (this.columnXs[count] + this.columnXs[count + 1]) / 2;

				if (this.period == periodOptions[0]) {
					addPathPoint(0, count, dayInteger, volumePriceX, canvas, myPath);
				} else if (this.period == periodOptions[1]) {
					addPathPoint(1, count, dayInteger, volumePriceX, canvas, myPath);
				} else if (this.period == periodOptions[2]) {
					addPathPoint(2, count, dayInteger, volumePriceX, canvas, myPath);
				} else {
					addPathPoint(3, count, dayInteger, volumePriceX, canvas, myPath);
				}

				count++;
				j--;
			}
			// draw the line
			listColumnIndex = this.pathXs.size();
			// Joins the collected points in column order: the first starts a new contour and each
			// later one extends it with a straight segment.
			for (int m = 0; m < listColumnIndex; m++) {
				if (m == 0) {
					myPath.moveTo(this.pathXs.get(m), this.pathYs.get(m));
				} else {
					myPath.lineTo(this.pathXs.get(m), this.pathYs.get(m));
				}
			}
			canvas.drawPath(myPath, this.priceLinePaint);
			// draw points

			if (this.pricePointShow) {
				for (int m = 0; m < listColumnIndex; m++) {
					canvas.drawPoint(this.pathXs.get(m), this.pathYs.get(m),
							this.pricePointPaint);
				}
			}
		}

	}

	/**
	 * Maps a value to a y position. Values above the base fall between row 1 and row 5, exact
	 * matches of the top or upper level snap to rows 1 and 3, and other values are offset from row
	 * 1 by their distance below the top level times the pixel-per-unit ratio. Values at or below
	 * the base go to rows 5 to 9, offset from row 5 by their distance below the base, with bottom
	 * and lower snapping to rows 9 and 7.
	 */
	private void addPathPoint(int number, int count, float price, float priceX,
			Canvas canvas, Path myPath) {
		// The comparison is strict, so a value equal to mid goes to the lower branch, where mid -
		// price is zero and it lands on row 5.
		if (price > this.data.mid[number]) {
			// highest
			if (price == this.data.highLevels[number]) {
				// Snapping uses exact float equality, so only values identical to a level are
				// placed on that level's row; all others take the scaled branch.
				this.pathYs.add(this.yPositions[1]);
			} else {
				if (price == this.data.midHigh[number]) {
					this.pathYs.add(this.yPositions[3]);
				} else {
					// innerHeight is pixels per unit between mid and the top level. Example:
					// highLevels 110, mid 100 and rows 1 and 5 at 58 and 250 give 19.2; a price of
					// 105 gives diff (int)(5 × 19.2) = 96, so y = 154, row 3.
					float innerHeight = (this.yPositions[5] - this.yPositions[1])
							/ (this.data.highLevels[number] - this.data.mid[number]);
					int diff = (int) ((this.data.highLevels[number] - price) * innerHeight);
					this.pathYs.add(this.yPositions[1] + diff);
				}
			}
			this.pathXs.add(priceX);

		} else {
			// A zero value skips the scaling and goes straight to the baseline; it is also written
			// into myPath here, with firstPathPoint choosing between starting and extending the
			// contour.
			if (price == zeroValue) {
				// zero
				if (this.firstPathPoint) {
					this.firstPathPoint = false;
					myPath.moveTo(priceX, this.yPositions[5]);
				} else {
					myPath.lineTo(priceX, this.yPositions[5]);
				}
				this.pathXs.add(priceX);
				this.pathYs.add(this.yPositions[5]);
			} else {
				// middle
				if (price == this.data.lowLevels[number]) {
					this.pathYs.add(this.yPositions[9]);
				} else {
					if (price == this.data.midLow[number]) {
						this.pathYs.add(this.yPositions[7]);
					} else {
						// Same mapping below the baseline: with mid 100, lowLevels 90 and rows 5
						// and 9 at 250 and 442, innerHeight is 19.2, and a price of 95 gives diff
						// 96, so y = 346, row 7.
						float innerHeight = (this.yPositions[9] - this.yPositions[5])
								/ (this.data.mid[number] - this.data.lowLevels[number]);
						int diff = (int) ((this.data.mid[number] - price) * innerHeight);
						this.pathYs.add(this.yPositions[5] + diff);
					}
				}
				this.pathXs.add(priceX);

			}

		}
	}

	/**
	 * Draws text one text size below row 10 under a few columns only: column 0, the columns at 5,
	 * 10 and 15 times period / 20, and a boxed label at 17 times period / 20. For period 60 that
	 * is columns 0, 15, 30 and 45, with the box at column 51; every other column gets no text.
	 */
	private void drawVolumeLabel(int number, int count, int j, String baseNum, int leftX, int barWidth, Canvas canvas){
		if (baseNum != null && baseNum.length() > 0) {
			StringBuilder sbBaseNum = new StringBuilder(baseNum);
			// The paint is reset for each label because the boxed branch below leaves it with the
			// label-text colour.
			resetVolumeTextPaint();

			// first column and every fifth of the period
			if (count == 0
					|| count == this.period / periodOptions[0] * 5
					|| count == this.period / periodOptions[0] * 10
					|| count == this.period / periodOptions[0] * 15) {
				if (baseNum.equals("-")) {
					canvas.drawText("-",
							this.columnXs[count],
							this.yPositions[10] + this.topTextSize,
							this.volumeTextPaint);
				} else {
					// Labels other than "-" are drawn without their first three characters, so
					// such labels need at least three characters or substring throws.
					canvas.drawText(sbBaseNum.substring(3, baseNum.length())
							.toString(), this.columnXs[count],
							this.yPositions[10] + this.topTextSize,
							this.volumeTextPaint);
				}
			} else if (count == this.period / periodOptions[0] * 17) {
				// label of the first record, on a filled box
				String todayVolume = "-";
				// The boxed label always shows item 0's label, whichever item this column holds; a
				// missing item or label gives "-".
				try {
					todayVolume = this.data.items.get(0).label.trim()
							.replaceAll(",", "");
				} catch (Exception e) {
					todayVolume = "-";
				}
				resetVolumeTextPaint();
				// draw base rect
				Rect result = new Rect();
				// getTextBounds measures the text so the box can reach its right edge, with half a
				// text size of padding on each side.
				this.volumeTextPaint.getTextBounds(todayVolume, 0, todayVolume.length(), result);
				this.volumeTextPaint.setStyle(Paint.Style.FILL);
				volumeTextPaint.setColor(SkinUtility.getSkinColor(ThemeColors.labelBackground));
				// The box starts half a column width right of this column's left edge, less half a
				// text size; columnXs[count - 1] is in range because count here is at least 17.
				canvas.drawRect((this.columnXs[count] - this.columnXs[count - 1])/2 + this.columnXs[count] - this.topTextSize/2,
						this.yPositions[10],
						(this.columnXs[count] - this.columnXs[count - 1])/2 + this.columnXs[count] + result.right + this.topTextSize/2,
						this.yPositions[10] + this.topTextSize + this.topTextSize/3,
						this.volumeTextPaint);

				// Reset again to drop the fill style and box colour before the text itself is
				// drawn in the label colour.
				resetVolumeTextPaint();
				volumeTextPaint.setColor(SkinUtility.getSkinColor(ThemeColors.labelText));
				canvas.drawText(todayVolume, (this.columnXs[count] - this.columnXs[count - 1])/2 + this.columnXs[count],
						this.yPositions[10] + this.topTextSize,
						this.volumeTextPaint);
			}
		}
	}

	/**
	 * Draws one column's bar between its left edge and the gap, running from a level row to the
	 * baseline row 5. Values above zeroLevels grow upward, scaled over rows 1 to 5 against spread
	 * when above halfSpread and over rows 3 to 5 against halfSpread otherwise. Values at or below
	 * it grow downward against halfNegSpread or negSpread. A value exactly equal to a level snaps
	 * to that level's row.
	 */
	private void drawVolumeBar(int number, int col, int vol, int leftX, int barWidth, Canvas canvas) {
		if (this.hasVol == false) {
			return;
		}
		if (vol > this.data.zeroLevels[number]) {
			if (vol > this.data.halfSpread[number]) {
				if (vol == this.data.spread[number]) {
					canvas.drawRect(barWidth * col + leftX,
							this.yPositions[1], barWidth * col + leftX
									+ barWidth - this.volumeBarGap,
							this.yPositions[5], this.volumeBarPaint);
				} else {
					// Top edge = row 1 plus (spread - vol) divided by units per pixel. Example
					// with halfSpread 500: spread 1000 over rows 58 to 250 gives about 5.21 units
					// per pixel, so vol 750 gives 250 / 5.21 = 48 and the bar spans 106 to 250.
					canvas.drawRect(barWidth * col + leftX,
							(this.yPositions[1] + (this.data.spread[number] - vol) / (this.data.spread[number] / (this.yPositions[5] - this.yPositions[1]))),
							barWidth * col + leftX + barWidth
									- this.volumeBarGap, this.yPositions[5],
							this.volumeBarPaint);
				}
			} else {
				if (vol == this.data.halfSpread[number]) {
					canvas.drawRect(barWidth * col + leftX,
							this.yPositions[3], barWidth * col + leftX
									+ barWidth - this.volumeBarGap,
							this.yPositions[5], this.volumeBarPaint);
				} else {
					// Same scaling over rows 3 to 5: halfSpread 500 over 96 px gives about 5.21
					// units per pixel, so vol 250 puts the top at 154 + 48 = 202.
					float baseWidth = (this.data.halfSpread[number] - vol) / (this.data.halfSpread[number] / (this.yPositions[5] - this.yPositions[3]));
					// When the offset comes out as exactly zero, a bar one converted unit tall
					// just above row 5 is drawn instead of a bar from row 3.
					if (baseWidth == 0) {
						baseWidth = DisplayUtil.toPixels(this.activity, 1);
						canvas.drawRect(barWidth * col + leftX, this.yPositions[5] - baseWidth, barWidth
								* col + leftX + barWidth - this.volumeBarGap,
								this.yPositions[5], this.volumeBarPaint);
					} else {
						canvas.drawRect(barWidth * col + leftX,
								this.yPositions[3] + baseWidth, barWidth * col + leftX
										+ barWidth - this.volumeBarGap,
								this.yPositions[5], this.volumeBarPaint);
					}
				}
			}
		} else {
			// A zero volume draws nothing, leaving the column empty.
			if (vol == zeroValue) {
				return;
			}
			if (vol == this.data.negSpread[number]) {
				canvas.drawRect(barWidth * col + leftX, this.yPositions[5],
						barWidth * col + leftX + barWidth - this.volumeBarGap,
						this.yPositions[9], this.volumeBarPaint);
			} else {
				if (vol == this.data.halfNegSpread[number]) {
					canvas.drawRect(barWidth * col + leftX,
							this.yPositions[5], barWidth * col + leftX
									+ barWidth - this.volumeBarGap,
							this.yPositions[7], this.volumeBarPaint);
				} else {
					float baseWidth = 0;
					// Values between halfNegSpread and zeroLevels scale over rows 5 to 7 against
					// halfNegSpread, lower ones over rows 5 to 9 against negSpread. Example with
					// halfNegSpread -500 over 96 px: vol -250 gives -250 / (-500 / 96) = 48, so
					// the bar runs from 250 down to 298.
					if (vol > this.data.halfNegSpread[number]) {
						// above the lower level
						baseWidth = vol / (this.data.halfNegSpread[number] / (this.yPositions[7] - this.yPositions[5]));
					} else {
						baseWidth = vol / (this.data.negSpread[number] / (this.yPositions[9] - this.yPositions[5]));
					}
					// A zero height is replaced by one converted unit in the negative direction,
					// putting the bar's far edge just above row 5.
					if (baseWidth == 0) {
						baseWidth = -DisplayUtil.toPixels(this.activity, 1);
					}
					canvas.drawRect(barWidth * col + leftX,
							this.yPositions[5], barWidth * col + leftX
									+ barWidth - this.volumeBarGap,
							this.yPositions[5] + baseWidth, this.volumeBarPaint);
				}
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// onDraw sizes every column and row from these two fields, so its output follows the most
		// recent layout.
		this.width = right - left;
		this.height = bottom - top;
	}

	/**
	 * Stores the data and period, then relies on setPeriod to rebuild the column arrays and
	 * request the redraw on the UI thread; the period also becomes verticalDivideNum, giving
	 * period + 1 columns.
	 */
	public void setData(BandData data, int period) {
		this.data = data;
		this.period = period;
		this.setPeriod(period);
	}

	/**
	 * Takes effect on the next draw, since no redraw is requested here; a null label shows "-".
	 */
	public void setLeftLabels(String leftTopLabel, String leftBottomLabel){
		this.leftTopLabel = leftTopLabel;
		this.leftBottomLabel = leftBottomLabel;
	}

	/**
	 * Same as setLeftLabels, for the right-hand top and bottom slots.
	 */
	public void setRightLabels(String rightTopLabel, String rightBottomLabel) {
		this.rightTopLabel = rightTopLabel;
		this.rightBottomLabel = rightBottomLabel;
	}

	public void setDataBGColor(int color) {
		this.dataBgColor = color;
		resetDataBgPaint();
		this.dataBgPaint.setColor(this.dataBgColor);

		// The new colour shows on the next draw; postInvalidate may be called from any thread.
		requestLayout();
		postInvalidate();
	}

	/**
	 * Read only by drawVolumeBar; no redraw is requested, so the change appears on the next draw.
	 */
	public void setHasVol(boolean hasVol) {
		this.hasVol = hasVol;
	}

	public void setHorizontalLineWidth(int width) {
		this.horizontalLineWidth = width;
		resetHorizontalPaint();
		this.horizontalLinePaint.setStrokeWidth(this.horizontalLineWidth);

		requestLayout();
		postInvalidate();
	}

	public void setPeriod(final int period) {
		// Layout and redraw are posted through the activity so this setter can be called from a
		// worker thread; the fields are changed on the UI thread when the Runnable runs.
		this.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AfterMarketLegalDiagram.this.period = period;
				// verticalDivideNum becomes the period itself, so period 20 yields 21 columns and
				// 21 items read per pass.
				setVerticalDivideNum(period);
				requestLayout();
				postInvalidate();
			}
		});
	}

	public void setPeriodArray(int[] number) {
		this.periodArray = number;
	}

	/**
	 * Read by onDraw on its next pass; no redraw is requested here.
	 */
	public void setPricePointShow(boolean show) {
		this.pricePointShow = show;
	}

	public void setTabIndex(int index) {
		this.tabIndex = index;
	}

	/**
	 * The value is used as pixels, unlike the default, which passes through DisplayUtil.toPixels;
	 * it takes effect on the next draw.
	 */
	public void setTopBottomMargin(int margin) {
		this.topBottomMargin = margin;
	}
}
