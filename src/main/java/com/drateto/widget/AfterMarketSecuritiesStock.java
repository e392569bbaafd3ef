/*
 * Draws a column chart on an Android View: a row of column backgrounds, eleven horizontal grid
 * rows, date-style labels under the columns, and helpers that turn price values and volumes into y
 * positions around a middle row. The view size arrives in onLayout, and each onDraw derives column
 * width, row positions and column x positions from it before calling five abstract hooks in a
 * fixed order, so subclasses always see filled gridY and dataX arrays. Callers hand in an
 * IndicatorSet and a period through setData; setPeriod resizes the per-column arrays on the UI
 * thread. Style setters rebuild their paint from stored fields and request a redraw, while flag
 * setters only store a value for the next draw.
 */
package com.drateto.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.drateto.variable.object.IndicatorSet;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import app.ui.colors.ThemeColors;

import java.util.ArrayList;

/**
 * Subclasses supply the grid, axis labels, vertical labels, volume and overlay drawing; this class
 * owns geometry, paints and the value-to-pixel mapping they share.
 */
public abstract class AfterMarketSecuritiesStock extends View {

    /**
     * The first entry is the base unit: drawLabel divides period by it to space labels, and onDraw
     * compares period with the first three entries to pick a branch.
     */
    public static final int[] periodOptions = {20, 60, 120, 240};
    /**
     * Match the fixed bounds 80, 60, 40, 20 and 0 that computePricePath uses for type code "A"
     * when highlightFirst is set.
     */
    public static final String[] priceLabels = {"80", "60", "40", "20", "0"};
    /**
     * priceType and the colorType arguments are compared with these by equals; index 0 selects the
     * fixed or primary scale, index 1 the secondary arrays.
     */
    public static final String[] typeCodes = {"A", "B", "C", "D"};

    private final boolean useAutoScale = false;
    private final boolean showGrid = false;
    private final boolean enableCache = false;
    private final String TAG = "AfterMarketSecuritiesStock";
    private final int minValue = 0;
    private final int defaultPeriod = 1;

    protected final int viewMarginDefault = 1;
    protected final int verticalLinesDefault = 7;
    private final int horizontalLinesDefault = 9;
    private final int lineStrokeDefault = 1;
    private final int gridColorDefault = Color.DKGRAY;
    private final int textColorDefault = Color.WHITE;
    private final int textSizeDefault = 10;
    private final int sideColorDefault = -7378678;
    private final int sideTextSizeDefault = 10;
    private final int verticalDivideDefault = 19;
    private final int barGapDefault = 2;
    private final int borderColorDefault = Color.DKGRAY;
    private final int labelSizeDefault = 10;
    private final int tickSizeDefault = 10;
    private final int thinStrokeDefault = 1;
    private final int pointColorDefault = -3172856;
    /**
     * Field initializers run before the constructor body, so the skin colors in force when the
     * view is built are captured here.
     */
    private final int otherTwoColorDefault = SkinUtility.getSkinColor(ThemeColors.otherTwoLine);
    private final int otherThreeColorDefault = SkinUtility.getSkinColor(ThemeColors.otherThreeLine);
    private final int firstStrokeDefault = 1;
    private final int firstColorDefault = 0xffff0000;
    private final int secondStrokeDefault = 1;
    private final int secondColorDefault = 0xff00ff00;
    private final int fourthStrokeDefault = 1;
    private final int fourthColorDefault = -5882085;
    private final int grayColorDefault = 0xff444444;
    private final int labelSizeDefault2 = 10;
    private final int topBottomMarginDefault = 5;
    private final int dataBgColorDefault = SkinUtility.getSkinColor(ThemeColors.dataBackground);

    /**
     * Set from the constructor context and needed by DisplayUtil.toPixels and runOnUiThread, so it
     * must be assigned before initPaints runs.
     */
    protected Activity activity;
    /**
     * Null until setData; onDraw skips the bottom labels while it is null, but computePricePath
     * and drawVolumeBar read its arrays directly and need it set.
     */
    protected IndicatorSet srcData;

    /**
     * Written only in onLayout; onDraw uses it for column width, so drawing before the first
     * layout sees 0.
     */
    protected int viewWidth;
    private int viewHeight;

    /**
     * Recomputed on every onDraw as four times the label text size; it is the x of the first
     * column and of every gridX entry.
     */
    protected float labelAreaWidth;
    protected float priceRightMargin;
    /**
     * Width of one column in pixels, recomputed in onDraw; drawLabel receives it and drawVolumeBar
     * callers pass it as dataLength.
     */
    protected float gridBarWidth;

    private Paint horizontalLinePaint;
    /**
     * Private and assigned only in initPaints, so gridX and gridY always hold 11 entries.
     */
    private int horizontalLineCount;
    private int horizontalLineWidth;
    private int horizontalLineColor;

    protected Paint labelPaint;
    private int labelColor;
    protected int labelPaintSize;

    protected Paint sideLabelPaint;
    private int sideLabelColor;
    private int sideLabelPaintSize;

    // 間格數量
    protected int verticalDivideNum;
    /**
     * Pixels cut from the right edge of every column background and volume bar, leaving a visible
     * gap between neighbours.
     */
    protected int barGap;
    private Paint volBorderPaint;
    private int volBorderColor;

    protected Paint riseVolumePaint;
    private int riseColor;
    private Paint fallVolumePaint;
    private int fallColor;

    protected Paint priceLinePaint;
    protected Paint pricePointPaint;
    private int lineWidth;
    private int pointColor;

    private Paint firstLinePaint, firstLinePointPaint;
    private int firstLineWidth, firstLineColor;
    private Paint secondLinePaint, secondLinePointPaint;
    private int secondLineWidth, secondLineColor;
    private Paint fourthLinePaint, fourthLinePointPaint;
    private int fourthLineWidth, fourthLineColor;

    private int topBottomMargin;

    private int dataBgColor;
    private Paint dataBgPaint;

    private int textColor;
    protected int textSize;
    private Paint textPaint;

    /**
     * Indices 0 to 10 are evenly spaced rows; computePricePath and drawVolumeBar treat 1 as the
     * top, 3 as the upper margin, 5 as the middle, 7 as the lower margin and 9 as the bottom, and
     * 10 is the baseline for the bottom labels.
     */
    protected float[] gridX;
    protected float[] gridY;
    /**
     * Hold verticalDivideNum + 2 entries, one x per column edge, filled in onDraw;
     * setVerticalDivideNum replaces them when the period changes.
     */
    protected float[] dataX;
    protected float[] dataY;

    /**
     * Number of columns shown; verticalDivideNum is kept at period - 1.
     */
    protected int period;
    private int[] periodArray;

    private int scrollOffset;
    private int sideOffsetA, sideOffsetB, sideOffsetC, sideOffsetD;
    private int sizeHint;
    private int stateY, stateZ;
    private int tabIndex;

    private boolean drawReady;
    protected boolean hasVolume;
    protected boolean showPricePoints;

    protected String leftTopLabel, rightTopLabel;
    protected String leftBottomLabel, rightBottomLabel;
    /**
     * When true, type code "A" uses the fixed 0 to 80 scale in computePricePath and the skin or
     * white colors in the two color helpers.
     */
    protected boolean highlightFirst;
    /**
     * Starts as an empty string so the equals checks in computePricePath fall to the last branch
     * instead of failing.
     */
    protected String priceType;
    protected boolean showVerticalData;
    private boolean isStock;

    private int otherTwoLineColor;
    protected Paint otherTwoLinePaint;
    protected Paint otherTwoFillPaint;
    private int otherThreeLineColor;
    protected Paint otherThreeLinePaint;
    protected Paint otherThreeFillPaint;

    /**
     * Passes a defStyle of 0 to the three-argument constructor.
     */
    public AfterMarketSecuritiesStock(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AfterMarketSecuritiesStock(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The context must be an Activity, or this cast throws ClassCastException; it has to come
        // before initPaints, which converts dp with it.
        activity = (Activity) context;

        initPaints();
    }

    /**
     * initial data
     */
    private void initPaints() {
        // Each paint is reset to its base style first and then given its stored width and color,
        // the same order the setters use later.
        this.horizontalLinePaint = new Paint();
        resetHorizontalLinePaint();
        // Nine inner lines plus the top and bottom rows give the 11 gridY entries.
        this.horizontalLineCount = 9;
        this.horizontalLineWidth = 1;
        this.horizontalLinePaint.setStrokeWidth(1);
        this.horizontalLineColor = Color.DKGRAY;
        this.horizontalLinePaint.setColor(Color.DKGRAY);

        this.labelPaint = new Paint();
        this.resetLabelPaint();
        this.labelColor = Color.WHITE;
        // Text sizes are converted from dp here, whereas setLabelStyle and setSideLabelStyle take
        // pixel sizes as given.
        this.labelPaintSize = DisplayUtil.toPixels(activity, 10);
        this.labelPaint.setColor(this.labelColor);
        this.labelPaint.setTextSize(this.labelPaintSize);

        this.sideLabelPaint = new Paint();
        this.resetSideLabelPaint();
        this.sideLabelColor = -7378678;
        this.sideLabelPaintSize = DisplayUtil.toPixels(activity, 10);
        this.sideLabelPaint.setColor(this.sideLabelColor);
        this.sideLabelPaint.setTextSize(this.sideLabelPaintSize);

        this.volBorderPaint = new Paint();
        this.resetVolBorderPaint();
        // 19 divisions means 20 columns, matching the initial period of 20 set further down.
        this.verticalDivideNum = 19;
        this.barGap = 2;
        this.volBorderPaint.setStrokeWidth(2);
        this.volBorderColor = Color.DKGRAY;
        this.volBorderPaint.setColor(Color.DKGRAY);
        this.riseVolumePaint = new Paint();
        this.resetRiseVolumePaint();
        // The same constant is used by applyLabelColor for index 0 of type "A" when highlightFirst
        // is off.
        this.riseColor = -16736615;
        this.riseVolumePaint.setColor(-16736615);
        this.fallVolumePaint = new Paint();
        resetFallVolumePaint();
        this.fallColor = -6539773;
        this.fallVolumePaint.setColor(-6539773);
        this.priceLinePaint = new Paint();
        resetPriceLinePaint();

        // This pixel width is shared by the price line and the other-two and other-three line
        // paints.
        this.lineWidth = DisplayUtil.toPixels(activity, 1);
        this.priceLinePaint.setStrokeWidth(lineWidth);
        this.pointColor = -3172856;
        this.priceLinePaint.setColor(-3172856);
        this.priceLinePaint.setStyle(Paint.Style.STROKE);

        // All four point paints use the price point color and a 2 dp stroke, which sets the dot
        // size drawn by drawPoint.
        pricePointPaint = new Paint();
        pricePointPaint.setAntiAlias(true);
        pricePointPaint.setStrokeWidth(DisplayUtil.toPixels(activity, 2));
        pricePointPaint.setColor(pointColor);
        pricePointPaint.setStyle(Paint.Style.FILL);

        this.firstLinePaint = new Paint();
        resetFirstLinePaint();
        this.firstLineWidth = DisplayUtil.toPixels(activity, firstStrokeDefault);
        this.firstLinePaint.setStrokeWidth(firstLineWidth);
        this.firstLineColor = firstColorDefault;
        this.firstLinePaint.setColor(firstColorDefault);
        this.firstLinePaint.setStyle(Paint.Style.STROKE);

        firstLinePointPaint = new Paint();
        firstLinePointPaint.setAntiAlias(true);
        firstLinePointPaint.setStrokeWidth(DisplayUtil.toPixels(activity, 2));
        firstLinePointPaint.setColor(pointColor);
        firstLinePointPaint.setStyle(Paint.Style.FILL);

        this.secondLinePaint = new Paint();
        resetSecondLinePaint();
        this.secondLineWidth = DisplayUtil.toPixels(activity, secondStrokeDefault);
        this.secondLinePaint.setStrokeWidth(secondLineWidth);
        this.secondLineColor = secondColorDefault;
        this.secondLinePaint.setColor(secondColorDefault);
        this.secondLinePaint.setStyle(Paint.Style.STROKE);
        secondLinePointPaint = new Paint();

        secondLinePointPaint.setAntiAlias(true);
        secondLinePointPaint.setStrokeWidth(DisplayUtil.toPixels(activity, 2));
        secondLinePointPaint.setColor(pointColor);
        secondLinePointPaint.setStyle(Paint.Style.FILL);

        this.fourthLinePaint = new Paint();
        resetFourthLinePaint();
        this.fourthLineWidth = DisplayUtil.toPixels(activity, fourthStrokeDefault);
        this.fourthLinePaint.setStrokeWidth(fourthLineWidth);
        this.fourthLineColor = fourthColorDefault;
        this.fourthLinePaint.setColor(fourthColorDefault);
        this.fourthLinePaint.setStyle(Paint.Style.STROKE);

        fourthLinePointPaint = new Paint();
        fourthLinePointPaint.setAntiAlias(true);
        fourthLinePointPaint.setStrokeWidth(DisplayUtil.toPixels(activity, 2));
        fourthLinePointPaint.setColor(pointColor);
        fourthLinePointPaint.setStyle(Paint.Style.FILL);

        // Used in onDraw both as the top offset of the grid and as part of the strip reserved
        // under it for bottom labels.
        this.topBottomMargin = DisplayUtil.toPixels(activity, 5);

        this.dataBgColor = dataBgColorDefault;
        this.dataBgPaint = new Paint();
        resetDataBgPaint();
        this.dataBgPaint.setColor(dataBgColor);

        // textPaint draws the bottom labels; resetTextPaint restores this color and size before
        // each label.
        this.textColor = grayColorDefault;
        this.textSize = DisplayUtil.toPixels(activity, labelSizeDefault2);
        this.textPaint = new Paint();
        this.resetTextPaint();
        this.textPaint.setColor(textColor);
        this.textPaint.setTextSize(textSize);

        // Sized from horizontalLineCount, so both hold 11 entries.
        gridX = new float[horizontalLineCount + 2];
        gridY = new float[horizontalLineCount + 2];

        // 21 entries for the initial 19 divisions, the same verticalDivideNum + 2 that onDraw
        // fills.
        dataX = new float[verticalDivideNum + 2];
        dataY = new float[verticalDivideNum + 2];

        period = 20;
        scrollOffset = 0;
        sideOffsetA = 0;
        sideOffsetB = 0;
        sideOffsetC = 0;
        sideOffsetD = 0;
        sizeHint = 0;

        stateY = 0;
        stateZ = 0;

        tabIndex = 0;

        drawReady = true;

        hasVolume = true;
        showPricePoints = false;

        leftTopLabel = null;
        rightTopLabel = null;
        leftBottomLabel = null;
        rightBottomLabel = null;

        highlightFirst = false;
        // An empty type makes computePricePath use the primary price arrays.
        priceType = "";
        showVerticalData = true;
        this.isStock = true;

        this.otherTwoLineColor = otherTwoColorDefault;
        this.otherThreeLineColor = otherThreeColorDefault;

        // These paints are built before their reset methods run because those methods set
        // attributes without calling reset().
        this.otherTwoLinePaint = new Paint();
        resetOtherTwoLinePaint();
        this.otherTwoLinePaint.setStrokeWidth(lineWidth);
        this.otherTwoLinePaint.setColor(otherTwoLineColor);

        this.otherTwoFillPaint = new Paint();
        resetOtherTwoFillPaint();
        this.otherTwoFillPaint.setColor(otherTwoLineColor);

        this.otherThreeLinePaint = new Paint();
        resetOtherThreeLinePaint();
        this.otherThreeLinePaint.setStrokeWidth(lineWidth);
        this.otherThreeLinePaint.setColor(otherThreeLineColor);

        this.otherThreeFillPaint = new Paint();
        resetOtherThreeFillPaint();
        this.otherThreeFillPaint.setColor(otherThreeLineColor);
    }

    /** The left column's top and bottom labels. */
    public void setLeftTitles(String top, String bottom) {
        // Stored for the subclass hooks to draw; requestLayout and postInvalidate make the change
        // show on the next pass.
        this.leftTopLabel = top;
        this.leftBottomLabel = bottom;
        requestLayout();
        postInvalidate();
    }

    /** The right column's top and bottom labels. */
    public void setRightTitles(String top, String bottom) {
        this.rightTopLabel = top;
        this.rightBottomLabel = bottom;
        requestLayout();
        postInvalidate();
    }

    /**
     * Alias of setLeftTitles with the same arguments.
     */
    public void setLeftTitle(String top, String bottom) {
        setLeftTitles(top, bottom);
    }

    /**
     * Alias of setRightTitles with the same arguments.
     */
    public void setRightTitle(String top, String bottom) {
        setRightTitles(top, bottom);
    }

    // The names the securities pages call these by.
    public void setType(String type, boolean highlight) {
        setPriceType(type, highlight);
    }

    public void setLeftTextStyle(int size, int color) {
        setLabelStyle(size, color);
    }

    public void setRightTextStyle(int size, int color) {
        setSideLabelStyle(size, color);
    }

    /**
     * Alias of setData, so the period also goes through setPeriod.
     */
    public void setChartData(IndicatorSet data, int period) {
        setData(data, period);
    }

    /**
     * Replaces only the bottom pair and keeps the top labels already set.
     */
    public void setBottomLabels(String left, String right) {
        this.leftBottomLabel = left;
        this.rightBottomLabel = right;

        requestLayout();
        postInvalidate();
    }

    /**
     * Stores the data without its own redraw; setPeriod then resizes the column arrays and posts
     * the layout and redraw.
     */
    public void setData(IndicatorSet data, int period) {
        this.srcData = data;
        this.period = period;
        this.setPeriod(period);
    }

    /**
     * No redraw is requested, so the new type shows on the next draw; type must not be null
     * because computePricePath calls equals on it.
     */
    public void setPriceType(String type, boolean highlight) {
        this.priceType = type;
        this.highlightFirst = highlight;
    }

    /**
     * 設定個別顏色
     *
     * @param colorType
     */
    protected void applyLabelColor(String colorType, int index, Paint paint) {

        // A null or empty type, an unknown code, or an index outside 0 to 6 falls through to the
        // skin's default text color.
        if (colorType != null && !colorType.equals("")) {
            // For type "A", index 0 uses the rising color and index 6 the falling color unless
            // highlightFirst is set; indices 1 to 5 use the default text color.
            if (index == 0) {
                if (colorType.equals(typeCodes[0])) {
                    if (this.highlightFirst) {
                        paint.setColor(SkinUtility.getSkinColor(ThemeColors.defaultText));
                    } else {
                        paint.setColor(-16736615);
                    }
                } else if (colorType.equals(typeCodes[1])) {
                    // Codes "B", "C" and "D" use labelColor at every index from 0 to 6.
                    paint.setColor(labelColor);
                } else if (colorType.equals(typeCodes[2])) {
                    paint.setColor(labelColor);
                } else if (colorType.equals(typeCodes[3])) {
                    paint.setColor(labelColor);
                } else {
                    paint.setColor(SkinUtility.getSkinColor(ThemeColors.defaultText));
                }

            } else if (index == 1) {

                if (colorType.equals(typeCodes[0])) {
                    paint.setColor(SkinUtility.getSkinColor(ThemeColors.defaultText));
                } else if (colorType.equals(typeCodes[1])) {
                    paint.setColor(labelColor);
                } else if (colorType.equals(typeCodes[2])) {
                    paint.setColor(labelColor);
                } else if (colorType.equals(typeCodes[3])) {
                    paint.setColor(labelColor);
                } else {
                    paint.setColor(SkinUtility.getSkinColor(ThemeColors.defaultText));
                }
            } else if (index == 2) {

                if (colorType.equals(typeCodes[0])) {
                    paint.setColor(SkinUtility.getSkinColor(ThemeColors.defaultText));
                } else if (colorType.equals(typeCodes[1])) {
                    paint.setColor(labelColor);
                } else if (colorType.equals(typeCodes[2])) {
                    paint.setColor(labelColor);
                } else if (colorType.equals(typeCodes[3])) {
                    paint.setColor(labelColor);
                } else {
                    paint.setColor(SkinUtility.getSkinColor(ThemeColors.defaultText));
                }
            } else if (index == 3) {
                if (colorType.equals(typeCodes[0])) {
                    paint.setColor(SkinUtility.getSkinColor(ThemeColors.defaultText));
                } else if (colorType.equals(typeCodes[1])) {
                    paint.setColor(labelColor);
                } else if (colorType.equals(typeCodes[2])) {
                    paint.setColor(labelColor);
                } else if (colorType.equals(typeCodes[3])) {
                    paint.setColor(labelColor);
                } else {
                    paint.setColor(SkinUtility.getSkinColor(ThemeColors.defaultText));
                }
            } else if (index == 4) {
                if (colorType.equals(typeCodes[0])) {
                    paint.setColor(SkinUtility.getSkinColor(ThemeColors.defaultText));
                } else if (colorType.equals(typeCodes[1])) {
                    paint.setColor(labelColor);
                } else if (colorType.equals(typeCodes[2])) {
                    paint.setColor(labelColor);
                } else if (colorType.equals(typeCodes[3])) {
                    paint.setColor(labelColor);
                } else {
                    paint.setColor(SkinUtility.getSkinColor(ThemeColors.defaultText));
                }
            } else if (index == 5) {
                if (colorType.equals(typeCodes[0])) {
                    paint.setColor(SkinUtility.getSkinColor(ThemeColors.defaultText));
                } else if (colorType.equals(typeCodes[1])) {
                    paint.setColor(labelColor);
                } else if (colorType.equals(typeCodes[2])) {
                    paint.setColor(labelColor);
                } else if (colorType.equals(typeCodes[3])) {
                    paint.setColor(labelColor);
                } else {
                    paint.setColor(SkinUtility.getSkinColor(ThemeColors.defaultText));
                }
            } else if (index == 6) {
                if (colorType.equals(typeCodes[0])) {
                    if (this.highlightFirst) {
                        paint.setColor(SkinUtility.getSkinColor(ThemeColors.defaultText));
                    } else {
                        // Same constant as fallVolumePaint's color in initPaints.
                        paint.setColor(-6539773);
                    }

                } else if (colorType.equals(typeCodes[1])) {
                    paint.setColor(labelColor);
                } else if (colorType.equals(typeCodes[2])) {
                    paint.setColor(labelColor);
                } else if (colorType.equals(typeCodes[3])) {
                    paint.setColor(labelColor);
                } else {
                    paint.setColor(SkinUtility.getSkinColor(ThemeColors.defaultText));
                }
            } else {
                paint.setColor(SkinUtility.getSkinColor(ThemeColors.defaultText));
            }
        } else {
            paint.setColor(SkinUtility.getSkinColor(ThemeColors.defaultText));
        }
    }

    private void setVerticalDivideNum(int period) {
        // For a period of 60 this gives 59 divisions and arrays of 61 entries, the
        // verticalDivideNum + 2 that onDraw writes into; a period below -1 would make the array
        // sizes negative.
        this.verticalDivideNum = period - 1;

        this.dataX = new float[period + 1];
        this.dataY = new float[period + 1];
    }

    /**
     * Draws a bottom label for column i only at fixed column positions, using dataX for x and
     * gridY[10] plus the text size for the baseline.
     */
    private void drawLabel(int page, int i, int dataIndex, String s, float fsLeft, float itemLength, Canvas canvas) {

        // Null or empty strings draw nothing for the column.
        if (s != null && s.length() > 0) {
            StringBuilder sbData = new StringBuilder(s);

            // With k = period / 20, labels appear at i = 0, 5k, 10k and 15k; a period of 60 gives
            // columns 0, 15, 30 and 45, and a period under 20 gives k = 0, so only column 0 is
            // labelled.
            this.resetTextPaint();
            String d = "-";

            // 標籤位置依目前週期相對最短週期的倍數排列
            if (i == 0 || i == period / periodOptions[0] * 5
                    || i == period / periodOptions[0] * 10
                    || i == period / periodOptions[0] * 15) {

                // A plain dash is drawn as is; any other string drops its first three characters,
                // so it must have at least three.
                if (s.equals("-")) {
                    canvas.drawText("-",
                            dataX[i], gridY[10] + labelPaintSize, textPaint);
                } else {

                    canvas.drawText(
                            (sbData.substring(3, s.length())) + "",
                            dataX[i], gridY[10] + labelPaintSize, textPaint);
                }
            }


            else if (i == (period / periodOptions[0] * 17)) {

                // Column 17k ignores s and shows the first point's value with commas removed; any
                // exception, such as no data or an empty list, leaves the dash.
                try {
                    d = srcData.points.get(0).value.trim().replaceAll(",", "");
                } catch (Exception e) {
                }

                this.resetTextPaint();

                // The measured text bounds set how far the background box reaches to the right.
                Rect rect = new Rect();
                textPaint.getTextBounds(d, 0, d.length(), rect);

                // The box needs FILL; resetTextPaint leaves the paint in STROKE.
                textPaint.setStyle(Style.FILL);
                textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.labelBackground)); // 背景

                // The box starts half a column right of dataX[i], which needs i of at least 1;
                // with dataX[i] = 200, dataX[i - 1] = 184 and text size 20, it spans from x 198 to
                // 218 plus the text width and is 20 + 6 = 26 px tall.
                canvas.drawRect(
                        (dataX[i] + ((dataX[i] - dataX[i - 1]) / 2)) - labelPaintSize / 2,
                        gridY[10],
                        dataX[i] + ((dataX[i] - dataX[i - 1]) / 2) + rect.right + labelPaintSize / 2,
                        gridY[10] + ((float) labelPaintSize) + ((float) (labelPaintSize / 3)), textPaint);

                // Reset again so the fill style and background color do not carry over into the
                // text.
                this.resetTextPaint();
                textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.defaultText));

                canvas.drawText(d,
                        dataX[i] + (dataX[i] - dataX[i - 1]) / 2, gridY[10] + labelPaintSize, textPaint);
            }
        }

    }

    /**
     * 設置主標籤
     *
     * @param left
     * @param right
     */
    public void setTopLabels(String left, String right) {
        // Replaces only the top pair and keeps the bottom labels already set.
        this.leftTopLabel = left;
        this.rightTopLabel = right;

        requestLayout();
        postInvalidate();
    }

    private void resetDataBgPaint() {
        this.dataBgPaint.reset();
        this.dataBgPaint.setAntiAlias(true);
        this.dataBgPaint.setStyle(Style.FILL);
    }

    /**
     * reset() also returns alignment to the default left, so bottom labels start at their x rather
     * than end there.
     */
    private void resetTextPaint() {
        this.textPaint.reset();
        this.textPaint.setAntiAlias(true);
        this.textPaint.setStyle(Style.STROKE);
        this.textPaint.setTextSize(textSize);
        this.textPaint.setColor(textColor);
    }

    /**
     * Unlike the other reset methods this one does not call reset(), so only the four listed
     * attributes are overwritten.
     */
    private void resetOtherTwoLinePaint() {
        this.otherTwoLinePaint.setAntiAlias(true);
        this.otherTwoLinePaint.setStrokeWidth(lineWidth);
        this.otherTwoLinePaint.setColor(otherTwoLineColor);
        this.otherTwoLinePaint.setStyle(Paint.Style.STROKE);
    }

    private void resetOtherTwoFillPaint() {
        this.otherTwoFillPaint.setAntiAlias(true);
        this.otherTwoFillPaint.setStrokeWidth(DisplayUtil.toPixels(activity, 2));
        this.otherTwoFillPaint.setColor(otherTwoLineColor);
        this.otherTwoFillPaint.setStyle(Paint.Style.FILL);
    }

    private void resetOtherThreeLinePaint() {
        this.otherThreeLinePaint.setAntiAlias(true);
        this.otherThreeLinePaint.setStrokeWidth(lineWidth);
        this.otherThreeLinePaint.setColor(otherThreeLineColor);
        this.otherThreeLinePaint.setStyle(Paint.Style.STROKE);
    }

    private void resetOtherThreeFillPaint() {
        this.otherThreeFillPaint.setAntiAlias(true);
        this.otherThreeFillPaint.setStrokeWidth(DisplayUtil.toPixels(activity, 2));
        this.otherThreeFillPaint.setColor(otherThreeLineColor);
        this.otherThreeFillPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Only antialiasing is restored; the caller sets the color right after.
     */
    private void resetRiseVolumePaint() {
        this.riseVolumePaint.reset();
        this.riseVolumePaint.setAntiAlias(true);
    }

    private void resetFallVolumePaint() {
        this.fallVolumePaint.reset();
        this.fallVolumePaint.setAntiAlias(true);
    }

    private void resetVolBorderPaint() {
        this.volBorderPaint.reset();
        this.volBorderPaint.setAntiAlias(true);
    }

    private void resetFirstLinePaint() {
        this.firstLinePaint.reset();
        this.firstLinePaint.setAntiAlias(true);
        this.firstLinePaint.setStyle(Style.STROKE);
    }

    private void resetHorizontalLinePaint() {
        this.horizontalLinePaint.reset();
        this.horizontalLinePaint.setAntiAlias(true);
    }

    private void resetSecondLinePaint() {
        this.secondLinePaint.reset();
        this.secondLinePaint.setAntiAlias(true);
        this.secondLinePaint.setStyle(Style.STROKE);
    }

    private void resetFourthLinePaint() {
        this.fourthLinePaint.reset();
        this.fourthLinePaint.setAntiAlias(true);
        this.fourthLinePaint.setStyle(Style.STROKE);
    }

    private void resetPriceLinePaint() {
        this.priceLinePaint.reset();
        this.priceLinePaint.setAntiAlias(true);
        this.priceLinePaint.setStyle(Style.STROKE);
    }

    /**
     * 依類型代碼設定側邊標籤顏色
     *
     * @param colorType
     */
    protected void applyHighlightColor(String colorType, int index, Paint paint) {
        // For indices 0 to 6, type "A" gives white when highlightFirst is set and sideLabelColor
        // otherwise, and codes "B", "C" and "D" always give sideLabelColor; null, empty, unknown
        // codes and other indices get the skin's default text color.
        if (colorType != null && !colorType.equals("")) {

            if (index == 0) {

                if (colorType.equals(typeCodes[0])) {
                    if (this.highlightFirst) {
                        paint.setColor(Color.WHITE);
                    } else {
                        paint.setColor(sideLabelColor);
                    }

                } else if (colorType.equals(typeCodes[1])) {
                    paint.setColor(sideLabelColor);

                } else if (colorType.equals(typeCodes[2])) {
                    paint.setColor(sideLabelColor);

                } else if (colorType.equals(typeCodes[3])) {
                    paint.setColor(sideLabelColor);

                } else {
                    paint.setColor(SkinUtility.getSkinColor(ThemeColors.defaultText));
                }

            } else if (index == 1) {
                if (colorType.equals(typeCodes[0])) {
                    if (this.highlightFirst) {
                        paint.setColor(Color.WHITE);

                    } else {
                        paint.setColor(sideLabelColor);
                    }

                } else if (colorType.equals(typeCodes[1])) {
                    paint.setColor(sideLabelColor);

                } else if (colorType.equals(typeCodes[2])) {
                    paint.setColor(sideLabelColor);

                } else if (colorType.equals(typeCodes[3])) {
                    paint.setColor(sideLabelColor);

                } else {
                    paint.setColor(SkinUtility.getSkinColor(ThemeColors.defaultText));
                }

            } else if (index == 2) {

                if (colorType.equals(typeCodes[0])) {
                    if (this.highlightFirst) {
                        paint.setColor(Color.WHITE);

                    } else {
                        paint.setColor(sideLabelColor);
                    }

                } else if (colorType.equals(typeCodes[1])) {
                    paint.setColor(sideLabelColor);

                } else if (colorType.equals(typeCodes[2])) {
                    paint.setColor(sideLabelColor);

                } else if (colorType.equals(typeCodes[3])) {
                    paint.setColor(sideLabelColor);

                } else {
                    paint.setColor(SkinUtility.getSkinColor(ThemeColors.defaultText));
                }

            } else if (index == 3) {
                if (colorType.equals(typeCodes[0])) {
                    if (this.highlightFirst) {
                        paint.setColor(Color.WHITE);

                    } else {
                        paint.setColor(sideLabelColor);
                    }

                } else if (colorType.equals(typeCodes[1])) {
                    paint.setColor(sideLabelColor);

                } else if (colorType.equals(typeCodes[2])) {
                    paint.setColor(sideLabelColor);

                } else if (colorType.equals(typeCodes[3])) {
                    paint.setColor(sideLabelColor);

                } else {
                    paint.setColor(SkinUtility.getSkinColor(ThemeColors.defaultText));
                }

            } else if (index == 4) {

                if (colorType.equals(typeCodes[0])) {
                    if (this.highlightFirst) {
                        paint.setColor(Color.WHITE);

                    } else {
                        paint.setColor(sideLabelColor);
                    }

                } else if (colorType.equals(typeCodes[1])) {
                    paint.setColor(sideLabelColor);

                } else if (colorType.equals(typeCodes[2])) {
                    paint.setColor(sideLabelColor);

                } else if (colorType.equals(typeCodes[3])) {
                    paint.setColor(sideLabelColor);

                } else {
                    paint.setColor(SkinUtility.getSkinColor(ThemeColors.defaultText));
                }

            } else if (index == 5) {

                if (colorType.equals(typeCodes[0])) {
                    if (this.highlightFirst) {
                        paint.setColor(Color.WHITE);

                    } else {
                        paint.setColor(sideLabelColor);
                    }

                } else if (colorType.equals(typeCodes[1])) {
                    paint.setColor(sideLabelColor);

                } else if (colorType.equals(typeCodes[2])) {
                    paint.setColor(sideLabelColor);

                } else if (colorType.equals(typeCodes[3])) {
                    paint.setColor(sideLabelColor);

                } else {
                    paint.setColor(SkinUtility.getSkinColor(ThemeColors.defaultText));
                }

            } else if (index == 6) {

                if (colorType.equals(typeCodes[0])) {
                    if (this.highlightFirst) {
                        paint.setColor(Color.WHITE);

                    } else {
                        paint.setColor(sideLabelColor);
                    }

                } else if (colorType.equals(typeCodes[1])) {
                    paint.setColor(sideLabelColor);

                } else if (colorType.equals(typeCodes[2])) {
                    paint.setColor(sideLabelColor);

                } else if (colorType.equals(typeCodes[3])) {
                    paint.setColor(sideLabelColor);

                } else {
                    paint.setColor(SkinUtility.getSkinColor(ThemeColors.defaultText));

                }
            } else {
                paint.setColor(SkinUtility.getSkinColor(ThemeColors.defaultText));
            }

        } else {
            paint.setColor(SkinUtility.getSkinColor(ThemeColors.defaultText));
        }
    }

    /*
     * 設定標籤樣式
     */
    public void setLabelStyle(int size, int color) {
        // The size is applied in pixels as given, and the next onDraw widens the left label area
        // to four times it.
        this.labelPaintSize = size;
        this.labelColor = color;

        this.resetLabelPaint();
        this.labelPaint.setTextSize(size);
        this.labelPaint.setColor(color);

        requestLayout();
        postInvalidate();
    }

    /**
     * As with setLabelStyle, the pixel size also sets the right margin to four times its value on
     * the next onDraw.
     */
    public void setSideLabelStyle(int size, int color) {
        this.sideLabelPaintSize = size;
        this.sideLabelColor = color;

        this.resetSideLabelPaint();
        this.sideLabelPaint.setTextSize(size);
        this.sideLabelPaint.setColor(color);

        requestLayout();
        postInvalidate();
    }

    // 依數值所在區間換算 Y 座標，並加入座標列
    protected void computePricePath(int index, int seqIndex, float value, ArrayList<Float> arrX,
                                    ArrayList<Float> arrY, float fsLeft, Path path) {
        // Appends one x/y pair per call, x always fsLeft, so arrX and arrY stay the same length
        // for drawPriceLine; index picks the bounds entry for this point.
        float yValue = 0;
        float maxValue = 0;
        float middleValue = 0;
        float minValue = 0;
        float maxMargin = 0;
        float minMargin = 0;

        // Type "A" with highlightFirst uses fixed bounds 80, 60, 40, 20 and 0; type "B" reads the
        // secondary arrays; every other type, including "C" and the empty default, reads the
        // primary arrays.
        if (this.priceType.equals(typeCodes[0])) {
            if (this.highlightFirst) {
                maxValue = 80;
                maxMargin = 60;
                middleValue = 40;
                minMargin = 20;
                minValue = 0;
            } else {
                middleValue = srcData.priceMiddle[index];
                maxValue = srcData.priceMax[index];
                maxMargin = srcData.priceUpper[index];
                minValue = srcData.priceMin[index];
                minMargin = srcData.priceLower[index];
            }
        } else if (this.priceType.equals(typeCodes[1])) {

            middleValue = srcData.secondaryMiddle[index];
            maxValue = srcData.secondaryMax[index];
            maxMargin = srcData.secondaryUpper[index];
            minValue = srcData.secondaryMin[index];
            minMargin = srcData.secondaryLower[index];

        } else if (this.priceType.equals(typeCodes[2])) {
            middleValue = srcData.priceMiddle[index];
            maxValue = srcData.priceMax[index];
            maxMargin = srcData.priceUpper[index];
            minValue = srcData.priceMin[index];
            minMargin = srcData.priceLower[index];

        } else {

            middleValue = srcData.priceMiddle[index];
            maxValue = srcData.priceMax[index];
            maxMargin = srcData.priceUpper[index];
            minValue = srcData.priceMin[index];
            minMargin = srcData.priceLower[index];

        }

        // Values above the middle map into the upper half between gridY[1] and gridY[5], with the
        // upper half's own scale.
        if (value > middleValue) {
            // Exact equality with the maximum or the upper margin snaps to gridY[1] or gridY[3]
            // rather than using the ratio.
            if (value == maxValue) {
                yValue = this.gridY[1];

            } else if (value == maxMargin) {
                yValue = this.gridY[3];

            } else {
                // Converts the distance above the middle into pixels using the unit-per-pixel
                // ratio of the upper half; for the fixed scale, a 28 px row gives 112 px over 40
                // units, so a value of 60 gives (60 - 40) / (40 / 112) = 56 px, truncated to int.
                yValue = (int) ((value - middleValue) / ((maxValue - middleValue) / (this.gridY[5] - this.gridY[1])));
                // Both scales measure the pixel offset upwards from the middle row.
                yValue = this.gridY[5] - yValue;
            }

            arrY.add(yValue);
            arrX.add(fsLeft);

        } else if (value == 0) {
            // A value of exactly 0 that is not above the middle is plotted on the middle row
            // gridY[5].
            arrX.add(fsLeft);
            arrY.add(this.gridY[5]);

        } else { // <= 中間

            // Exact equality with the minimum or lower margin snaps to gridY[9] or gridY[7].
            if (value == minValue) {
                arrY.add(this.gridY[9]);

            } else if (value == minMargin) {
                arrY.add(this.gridY[7]);

            } else {
                // With the fixed scale and a 112 px lower half, a value of 30 gives (40 - 30) /
                // (40 / 112) = 28 px below the middle row, truncated to int.
                yValue = (int) ((middleValue - value) / ((middleValue - minValue) / (this.gridY[9] - this.gridY[5])));
                arrY.add(this.gridY[5] + yValue);
            }

            arrX.add(fsLeft);
        }
    }

    /**
     * Joins the collected points in list order; both lists must be the same length, and an empty
     * list draws an empty path.
     */
    protected void drawPriceLine(Canvas canvas, Path path, ArrayList<Float> arrX, ArrayList<Float> arrY) {
        int length = arrX.size();
        for (int j = 0; j < length; j++) {
            // The first point starts the path with moveTo, later ones extend it with lineTo; the
            // path is appended to, so a reused Path keeps its earlier segments.
            if (j == 0) {
                path.moveTo(arrX.get(j), arrY.get(j));

            } else {
                path.lineTo(arrX.get(j), arrY.get(j));
            }
        }

        canvas.drawPath(path, this.priceLinePaint);

        // Dots are drawn only when setPricePointShow enabled them, on top of the line.
        if (showPricePoints) {
            for (int k = 0; k < length; k++) {
                canvas.drawPoint(arrX.get(k), arrY.get(k), pricePointPaint);
            }
        }
    }

    // 依量值相對各分層門檻換算長條高度並繪製
    protected void drawVolumeBar(int index, int dataIndex, int volume, float fsLeft, float dataLength, boolean isRise, Canvas canvas) {
        // With setHasVol(false) nothing is drawn.
        if (!this.hasVolume) {
            return;
        }

        // Volumes above the base grow up from the middle row gridY[5]; non-zero volumes at or
        // below it grow down; zero draws nothing. Each bar spans x from fsLeft + dataIndex *
        // dataLength to that plus dataLength minus barGap.
        if (volume > srcData.volumeBase[index]) {
            if (volume > srcData.volumeUpper[index]) {
                // A volume equal to the maximum fills the upper half up to gridY[1].
                if (volume == srcData.volumeMax[index]) {

                    if (isRise) {
                        canvas.drawRect(fsLeft + dataIndex * dataLength, gridY[1],
                                fsLeft + dataIndex * dataLength + dataLength - barGap, this.gridY[5], riseVolumePaint);

                    } else {
                        canvas.drawRect(fsLeft + dataIndex * dataLength, gridY[1],
                                fsLeft + dataIndex * dataLength + dataLength - barGap, this.gridY[5], fallVolumePaint);
                    }

                } else {
                    // The top moves down from gridY[1] in proportion to the shortfall from the
                    // maximum; with a maximum of 2000 and a 112 px half, a volume of 1500 gives
                    // 500 / (2000 / 112) = 28 px, so the top is gridY[1] + 28.
                    float item = (srcData.volumeMax[index] - (float) volume) / (srcData.volumeMax[index] / (this.gridY[5] - gridY[1]));

                    if (isRise) {
                        canvas.drawRect(fsLeft + dataIndex * dataLength, gridY[1] + item,
                                fsLeft + dataIndex * dataLength + dataLength - barGap, this.gridY[5], riseVolumePaint);

                    } else {
                        canvas.drawRect(fsLeft + dataIndex * dataLength, gridY[1] + item,
                                fsLeft + dataIndex * dataLength + dataLength - barGap, this.gridY[5], fallVolumePaint);
                    }
                }

            } else if (volume == srcData.volumeUpper[index]) {

                // A volume equal to the upper margin reaches exactly gridY[3].
                if (isRise) {
                    canvas.drawRect(fsLeft + dataIndex * dataLength, gridY[3],
                            fsLeft + dataIndex * dataLength + dataLength - barGap, this.gridY[5], riseVolumePaint);

                } else {
                    canvas.drawRect(fsLeft + dataIndex * dataLength, gridY[3],
                            fsLeft + dataIndex * dataLength + dataLength - barGap, this.gridY[5], fallVolumePaint);
                }

            } else {
                // The top moves down from gridY[3] by the shortfall from the upper margin; with a
                // margin of 1000 and 56 px between gridY[3] and gridY[5], a volume of 500 gives 28
                // px.
                float item = (srcData.volumeUpper[index] - (float) volume) / (srcData.volumeUpper[index] / (this.gridY[5] - gridY[3]));

                // A zero offset is replaced by a bar one dp tall just above the middle row.
                if (item == 0) {
                    int value = DisplayUtil.toPixels(activity, 1);

                    if (isRise) {
                        canvas.drawRect(fsLeft + dataIndex * dataLength, gridY[5] - value,
                                fsLeft + dataIndex * dataLength + dataLength - barGap, this.gridY[5], riseVolumePaint);

                    } else {
                        canvas.drawRect(fsLeft + dataIndex * dataLength, gridY[5] - value,
                                fsLeft + dataIndex * dataLength + dataLength - barGap, this.gridY[5], fallVolumePaint);
                    }

                } else {
                    if (isRise) {
                        canvas.drawRect(fsLeft + dataIndex * dataLength, gridY[3] + item,
                                fsLeft + dataIndex * dataLength + dataLength - barGap, this.gridY[5], riseVolumePaint);

                    } else {
                        canvas.drawRect(fsLeft + dataIndex * dataLength, gridY[3] + item,
                                fsLeft + dataIndex * dataLength + dataLength - barGap, this.gridY[5], fallVolumePaint);
                    }
                }
            }

        } else if (volume != 0) {
            // A volume equal to the minimum fills down to gridY[9], and one equal to the lower
            // margin down to gridY[7].
            if (volume == srcData.volumeMin[index]) {

                if (isRise) {
                    canvas.drawRect(fsLeft + dataIndex * dataLength,
                            this.gridY[5], fsLeft + dataIndex * dataLength + dataLength - barGap, this.gridY[9], riseVolumePaint);

                } else {
                    canvas.drawRect(fsLeft + dataIndex * dataLength,
                            this.gridY[5], fsLeft + dataIndex * dataLength + dataLength - barGap, this.gridY[9], fallVolumePaint);
                }

            } else if (volume == srcData.volumeLower[index]) {

                if (isRise) {
                    canvas.drawRect(fsLeft + dataIndex * dataLength,
                            this.gridY[5], fsLeft + dataIndex * dataLength + dataLength - barGap, this.gridY[7], riseVolumePaint);

                } else {
                    canvas.drawRect(fsLeft + dataIndex * dataLength,
                            this.gridY[5], fsLeft + dataIndex * dataLength + dataLength - barGap, this.gridY[7], fallVolumePaint);
                }

            } else {

                float item = 0;
                // Above the lower margin the height scales against the gridY[5] to gridY[7] span,
                // otherwise against gridY[5] to gridY[9]; with a lower margin of 300 and a 56 px
                // span, a volume of 400 gives 400 / (300 / 56) ≈ 74.7 px downward.
                if (volume > srcData.volumeLower[index]) {
                    item = volume / (srcData.volumeLower[index] / (this.gridY[7] - this.gridY[5]));
                } else {
                    item = volume / (srcData.volumeMin[index] / (this.gridY[9] - this.gridY[5]));
                }

                // A zero height becomes minus one dp, so the bar rises one dp above the middle
                // row.
                if (item == 0) {
                    int value = DisplayUtil.toPixels(activity, 1);
                    item = -value;
                }

                if (isRise) {
                    canvas.drawRect(fsLeft + dataIndex * dataLength, this.gridY[5],
                            fsLeft + dataIndex * dataLength + dataLength - barGap, this.gridY[5] + item, riseVolumePaint);

                } else {
                    canvas.drawRect(fsLeft + dataIndex * dataLength, this.gridY[5],
                            fsLeft + dataIndex * dataLength + dataLength - barGap, this.gridY[5] + item, fallVolumePaint);
                }
            }
        }
    }

    /**
     * Rebuilds from labelColor and labelPaintSize, so those fields must be set before this is
     * called; text is right-aligned.
     */
    protected void resetLabelPaint() {
        this.labelPaint.reset();
        this.labelPaint.setAntiAlias(true);
        this.labelPaint.setTextAlign(Align.RIGHT);
        this.labelPaint.setColor(labelColor);
        this.labelPaint.setTextSize(labelPaintSize);
    }

    /**
     * View繪製方法開始
     *
     * @param canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Every pass recomputes margins, column width, rows and column edges from the current view
        // size and text sizes before any hook draws.
        super.onDraw(canvas);
        // With 20 px label text on both sides, the left area and right margin are each 80 px.
        this.labelAreaWidth = labelPaintSize * 4;
        this.priceRightMargin = sideLabelPaintSize * 4;
        // initLeft is the top offset; initRight is the bottom strip, the margin plus one line of
        // label text, which holds the bottom labels.
        float initLeft = this.topBottomMargin;
        float initRight = this.topBottomMargin + this.labelPaintSize;
        float fsLeft = this.labelAreaWidth;
        float fsRight = this.priceRightMargin;
        // For a 480 px wide view with 80 px on each side and 19 divisions, each of the 20 columns
        // is 320 / 20 = 16 px wide.
        gridBarWidth = (viewWidth - (fsLeft + fsRight)) / (verticalDivideNum + 1);

        // One background column per period entry, each barGap short of the next, from the top
        // margin down to viewHeight minus both margins and the label height.
        for (int i = 0; i < verticalDivideNum + 1; i++) {
            canvas.drawRect(fsLeft + i * gridBarWidth, initLeft, fsLeft + i
                            * gridBarWidth + gridBarWidth - barGap,
                    viewHeight - (initLeft + initRight), this.dataBgPaint);
        }

        float initHeight = viewHeight;
        float lineH = initLeft + initRight;
        // For a 300 px tall view with a 10 px margin and 20 px text, lineH is 40 and each row is
        // 260 / 10 = 26 px, so gridY runs 10, 36, ... 270 and gridY[10] sits at viewHeight minus
        // initRight.
        float lineV = (initHeight - lineH) / (horizontalLineCount + 1);

        for (int i = 0; i < horizontalLineCount + 2; i++) {
            gridX[i] = this.labelAreaWidth;
            gridY[i] = i * lineV + initLeft;
        }

        // These two hooks run after gridY is filled but before dataX is refreshed for this pass.
        drawGridLines(canvas);
        drawAxisLabels(canvas);

        // dataX[i] is the left edge of column i; the extra last entry is the right edge of the
        // final column.
        for (int i = 0; i < verticalDivideNum + 2; i++) {
            this.dataX[i] = gridBarWidth * i + this.labelAreaWidth;
            this.dataY[i] = viewHeight - lineH;
        }

        drawVerticalLabels(canvas);

        // Labels are only drawn once data is set; the grid above is drawn either way.
        if (this.srcData != null) {
            int page = verticalDivideNum;

            // Column i shows point verticalDivideNum - i, so the last point in the list lands in
            // column 0.
            for (int i = 0; i < verticalDivideNum + 1 && page >= 0; i++, page--) {
                String pointData = "-";

                try {
                    // A missing index or any other exception leaves the dash for that column.
                    pointData = srcData.points.get(page).value.trim().replaceAll(",", "");

                } catch (Exception e) {
                }

                // Periods other than the first three options, such as 240 or a custom value, take
                // the last branch.
                if (this.period == periodOptions[0]) {
                    drawLabel(0, i, page, pointData, this.labelAreaWidth, this.gridBarWidth, canvas);

                } else if (this.period == periodOptions[1]) {
                    drawLabel(1, i, page, pointData, this.labelAreaWidth, this.gridBarWidth, canvas);

                } else if (this.period == periodOptions[2]) {
                    drawLabel(2, i, page, pointData, this.labelAreaWidth, this.gridBarWidth, canvas);

                } else {
                    drawLabel(3, i, page, pointData, this.labelAreaWidth, this.gridBarWidth, canvas);
                }
            }
        }

        // The volume and overlay hooks run last, over the backgrounds and bottom labels.
        drawVolume(canvas);
        drawOverlay(canvas);
    }

    /**
     * Called from onDraw once gridY is filled and before the axis labels.
     */
    public abstract void drawGridLines(Canvas canvas);

    public abstract void drawAxisLabels(Canvas canvas);

    /**
     * Called from onDraw after dataX and dataY have been filled for this pass.
     */
    public abstract void drawVerticalLabels(Canvas canvas);

    public abstract void drawVolume(Canvas canvas);

    public abstract void drawOverlay(Canvas canvas);


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The bounds give the size onDraw lays out against; no arrays are rebuilt here.
        super.onLayout(changed, left, top, right, bottom);

        viewWidth = right - left;
        viewHeight = bottom - top;
    }

    /**
     * Rebuilds from sideLabelColor and sideLabelPaintSize, so those fields must be set first; text
     * is right-aligned.
     */
    protected void resetSideLabelPaint() {
        this.sideLabelPaint.reset();
        this.sideLabelPaint.setAntiAlias(true);
        this.sideLabelPaint.setTextAlign(Align.RIGHT);
        this.sideLabelPaint.setColor(sideLabelColor);
        this.sideLabelPaint.setTextSize(sideLabelPaintSize);
    }

    /**
     * Setter
     */
    public void setDataBGColor(int dataColor) {
        // The new color is stored before the paint is reset so the reset paint picks it up in the
        // next draw.
        this.dataBgColor = dataColor;

        this.resetDataBgPaint();
        this.dataBgPaint.setColor(this.dataBgColor);

        requestLayout();
        postInvalidate();
    }

    /**
     * Stores the flag only; the change shows on the next redraw.
     */
    public void setHasVol(boolean hasAdd) {
        hasVolume = hasAdd;
    }

    /**
     * The stored width goes into the stroke after resetHorizontalLinePaint, because reset() clears
     * it.
     */
    public void setHorizontalLineWidth(int width) {
        this.horizontalLineWidth = width;

        this.resetHorizontalLinePaint();
        this.horizontalLinePaint.setStrokeWidth(this.horizontalLineWidth);

        requestLayout();
        postInvalidate();
    }

    public void setIsStock(boolean isStock) {
        this.isStock = isStock;
    }

    /**
     * Sets the color directly on the existing paint without a reset, so its other attributes stay.
     */
    public void setOtherThreeLineColor(int color) {
        this.otherThreeLineColor = color;

        this.otherThreeLinePaint.setColor(color);

        otherThreeLinePaint.setStrokeWidth(lineWidth);

        requestLayout();
        postInvalidate();
    }

    public void setOtherTwoLineColor(int twoColor) {
        this.otherTwoLineColor = twoColor;

        this.otherTwoLinePaint.setColor(twoColor);
        otherTwoLinePaint.setStrokeWidth(lineWidth);

        requestLayout();
        postInvalidate();
    }

    /**
     * Resizes the arrays and runs the layout and redraw on the UI thread, so this may be called
     * from a worker thread; the arrays are resized before the redraw is posted.
     */
    public void setPeriod(final int period) {
        // period changes on the calling thread at once, while verticalDivideNum and the arrays
        // change only when the runnable runs.
        this.period = period;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setVerticalDivideNum(period);
                requestLayout();
                postInvalidate();
            }
        });
    }

    /**
     * Stores the array only; no redraw is requested.
     */
    public void setPeriodArray(int[] arrays) {
        this.periodArray = arrays;
    }

    /**
     * Read by drawPriceLine; no redraw is requested.
     */
    public void setPricePointShow(boolean enable) {
        this.showPricePoints = enable;
    }

    public void setShowVerticalData(boolean show) {
        this.showVerticalData = show;
    }

    public void setTabIndex(int index) {
        tabIndex = index;
    }

    /**
     * Taken in pixels as given, unlike the dp conversion in initPaints, and used from the next
     * onDraw for both the top offset and the bottom strip.
     */
    public void setTopBottomMargin(int margin) {
        this.topBottomMargin = margin;
    }

}
