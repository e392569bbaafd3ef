/*
 * Draws a two-axis chart as a custom Android view: up to twelve evenly spaced slots across the
 * view, each holding a stacked bar, a positive/negative stacked bar or a point of one or more line
 * series, with tick labels for a left and a right value axis. The constructor computes the
 * geometry from screen metrics. setData then reads the JSON item list to set visibleCount, the
 * bottom labels and the series counts. setLeftData or setRightData has to follow, because they
 * size their scales from visibleCount and the series counts. onDraw paints the slot grid, then
 * bars, then lines, then text, and the line pass leaves the selected point's position and value in
 * fields that the text pass reads; touches and the public selection methods translate between slot
 * positions and item indexes, which run in opposite directions because item 0 sits in the
 * rightmost filled slot.
 */
package app.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.dialog.PriceTextRenderer;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;

/**
 * Keeps a parallel set of left and right fields for the two axes, and most left-axis methods have
 * a right-axis twin that follows the same steps on the right fields.
 */
public class DualAxisChart extends View {
    /**
     * Layout mode numbers 0 to 3; their values coincide with the first four series mode numbers
     * below, so a bare int does not show which group it belongs to.
     */
    public final int modeNormal   = 0;
    public final int modeDual   = 1;

    public final int modeStacked   = 2;

    public final int modeOverlay = 3;

    /**
     * Series mode numbers passed as the mode argument of the setters; computeAxisScale compares
     * them to pick range padding, and drawLabels compares them to pick the tick label format.
     */
    public final int modeLine = 0;
    public final int modeArea = 1;
    public final int modeScatter = 2;
    public final int modeRange = 3;
    public final int modeBand = 4;
    public final int modeStep = 5;
    public final int modeSpline = 6;
    public final int modeFill = 7;
    public final int modeBox = 8;

    /**
     * Packed ARGB colours: drawGrid fills every slot with slotColor and then repaints the selected
     * slot with selectColor on top.
     */
    protected final int slotColor = -15262947;			//Field bg Color
    protected final int selectColor = -14142664;			//select Color

    //繪圖使用
    protected Context context;

    /**
     * Pixel y that bottom labels and axis titles are drawn relative to; computeLayout takes it
     * from a third of the screen width less twice the 14 dimension, and plotBottom sits
     * labelHeight above it.
     */
    protected int baseline;
    /**
     * Screen height from DisplayUtil, read once in computeLayout; plotHeight, and so every slot
     * width, follows from it.
     */
    protected int totalHeight;
    protected float sideMargin;			//左右兩邊邊距
    /**
     * Pixel y of the bottom edge of the slot backgrounds and plain bars; the last tick of each
     * value axis lands exactly here, and positive/negative stacks put their zero band at half this
     * value.
     */
    protected float plotBottom;
    /**
     * Screen height less two side margins; computeLayout splits this span into the slots laid out
     * along x.
     */
    protected float plotHeight;
    protected float gap;                     //間隔
    /**
     * Width of one slot in pixels; slots are separated by gap, and touch hit-testing divides by
     * slotWidth + gap.
     */
    protected float slotWidth;
    /**
     * Number of slot positions, fixed at 12 by init; setData caps visibleCount at this value.
     */
    protected int slotCount;
    /**
     * Tick values from top to bottom: index 0 is the axis maximum and the last index is the
     * minimum; computeAxisScale replaces this array with one of the requested segment count.
     */
    protected float[] leftScale = new float[7];	//左軸刻度
    /**
     * Pixel y per tick, index 0 nearest the top; setLeftData sizes it like leftScale, and
     * leftValueToY and the bar height helpers read only its first and last entries.
     */
    protected float[] leftAxisY;			    //左軸最大最小位置
    /**
     * Indexed [series][slot]; the setters and the bar pass read leftSeriesCount rows and
     * visibleCount columns, and column k is drawn in slot k.
     */
    protected float[][] leftValues;			        //左軸數值
    /**
     * Same shape as the line data; a false entry hides that point and stops lines from being drawn
     * to or from it.
     */
    protected boolean[][] leftFlags;			//左軸數值是否顯示
    protected int leftMode =0;			    //左軸繪圖型態
    protected boolean leftEnabled = false;	//顯示左軸刻度
    /**
     * Filled once by computeLayout; each entry is slotWidth + gap to the right of the one before.
     */
    protected float[] slotX;			        //矩形左下端X
    protected float labelHeight;			    //文字長度

    protected float[] rightScale = new float[7];	//右軸刻度
    protected float[] rightAxisY;			//右軸最大最小位置
    /**
     * Same layout as leftValues, with rightSeriesCount rows.
     */
    protected float[][] rightValues;			//右軸數值
    protected boolean[][] rightFlags;			//右軸數值是否顯示
    protected int rightMode =0;				//右軸繪圖型態
    protected boolean rightEnabled =false;	//顯示右軸刻度

    protected String[] leftLabels;			//標籤名稱列表
    protected String[] rightLabels;			//標籤名稱列表
    protected String[] bottomLabels;			//底部標籤名稱列表

    /**
     * Per-line point counts used by the line selection methods; while this is null,
     * setSelectLineIndex bounds the index by leftSeriesCount and getSelectLineItem returns -1.
     */
    protected int[] lineLengths;					//折線長度

    /**
     * Slot index counted from the left; the public bar selection methods expose the reversed item
     * index visibleCount - selectedIndex - 1 instead.
     */
    protected int selectedIndex =-1;			//被選取的欄，-1為無選取
    protected boolean showSelection =true;	//顯示選擇特效圖
    protected int selectedLine = -1;			//被選取的線索引，-1為無選取

    protected boolean selectLineOnLeft = true;	//顯示線被選取效果
    protected boolean selectLineOnRight = true;	//被選取的線在左軸，false為右軸
    /**
     * drawLeftSeries fills these during each draw and drawLabels reads them later in the same
     * draw; -1 means no point has been recorded for this axis.
     */
    protected float leftSelectY =-1;				//線被選取的點在左軸
    protected String leftSelectText="";			//顯示文字
    protected float rightSelectY =-1;				//線被選取的點在右軸
    protected String rightSelectText="";			//顯示文字

    protected int leftType =0;		    //左軸繪圖模式，0為柱狀圖，1為堆疊柱狀圖，2為基本折線圖，3為特殊折線圖(整數的調整)
    protected int rightType =0;		    //右軸繪圖模式，0為柱狀圖，1為堆疊柱狀圖，2為基本折線圖，3為特殊折線圖(整數的調整)
    /**
     * Number of filled slots, set by setData to the item count capped at slotCount; while it is
     * zero, onDraw draws nothing but the grid.
     */
    protected int visibleCount = 0;

    /**
     * onDraw goes past the grid if either this is true or dataItems has been set.
     */
    protected boolean hasData = false;
    protected String leftTitle = "";
    protected String rightTitle = "";
    /**
     * Formats with exactly two decimals; used for tick labels in the area, step and fill modes and
     * for the selected point value.
     */
    private DecimalFormat valueFormat = new DecimalFormat("0.00");

    protected JSONArray dataItems;  // 保存 item 資料
    /**
     * setData sets these to 3 and 1; values passed to setLeftData and setRightData need at least
     * this many rows, each with at least visibleCount entries.
     */
    protected int leftSeriesCount;                // 左軸欄位數
    protected int rightSeriesCount;               // 右軸欄位數

    protected int leftTextColor = -1973791;        //刻度文字顏色
    protected int leftTitleColor = -1973791;       //左軸小標顏色
    protected int rightTitleColor = -1973791;      //右軸小標顏色
    /**
     * Series colours are chosen by series index modulo the array length, so a shorter array
     * repeats colours; each setter replaces the array with the one passed in.
     */
    protected int[] leftPalette = {-15954993, -1684162, -20736};
    protected int[] rightPalette = {-15954993, -1684162, -20736};

    /**
     * Stores the context before init, because computeLayout reads screen metrics through it; the
     * geometry comes from the screen, not from the view's measured size.
     */
    public DualAxisChart(Context context) {
        super(context);
        this.context = context;
        init();
    }

    /**
     * slotCount must be set before computeLayout, which sizes slotX and slotWidth from it.
     */
    protected void init() {
        slotCount = 12;  // 最多 12 格
        computeLayout();
    }

    /**
     * Returns "-" when the key is missing (optString then yields the "-" default), or when its
     * value is empty, "-" or "--"; any other string is returned as is.
     */
    protected String optText(JSONObject json, String key) {
        if (json.optString(key,"-").equals("-")||json.optString(key).equals("")
                ||json.optString(key).equals("--")) {
            return "-";
        } else {
            return json.optString(key);
        }
    }

    /**
     * Stores the left series and derives tick positions and tick values. It reads visibleCount and
     * leftSeriesCount, so setData has to run first. Any exception, for example values with fewer
     * rows than leftSeriesCount, is printed and leaves the fields assigned up to that point.
     */
    public void setLeftData(float[][] values, int[] colors, int type, int segments, int mode, String title) {
        try {
            leftEnabled = true;
            leftValues = values;
            leftMode = mode;
            leftPalette = colors;
            leftType = type;

            // Clamping to two ticks keeps the segments - 1 divisor below from being zero.
            segments = Math.max(segments, 2);
            leftAxisY = new float[segments];
            // The spacing puts the first tick one base unit down from the top and the last exactly
            // on plotBottom. Example: plotBottom 300, base 10, five segments: step = (300 - 50) /
            // 4 + 10 = 72.5, giving ticks at 10, 82.5, 155, 227.5 and 300.
            float step = (plotBottom - DisplayUtil.getDimension(context, 10) * segments) / (segments - 1) + DisplayUtil.getDimension(context, 10);

            for (int i = 0; i < leftAxisY.length; i++) {
                if (i == 0) {
                    leftAxisY[i] = DisplayUtil.getDimension(context, 10);
                } else {
                    leftAxisY[i] = leftAxisY[i - 1] + step;
                }
            }

            // Both start at 0, so a type outside 0 to 3 leaves a 0-to-0 range for
            // computeAxisScale.
            float maxVal = 0, minVal = 0;

            // Plain bars stack upward from zero, so the scale top is the largest sum of positive
            // values in a column and the bottom is fixed at 0.
            if (leftType == 0) {
                for (int k = 0; k < visibleCount; k++) {
                    float sum = 0;
                    for (int i = 0; i < leftSeriesCount; i++) {
                        if (leftValues[i][k] > 0) sum += leftValues[i][k];
                    }
                    if (sum > maxVal) maxVal = sum;
                }
                minVal = 0;
            } else if (leftType == 1) {
                // The positive and negative parts of each column are summed separately; the loop
                // walks columns from last to first, which covers the same columns. The scale is
                // then made symmetric: columns of +5/-2 and +3/-8 give 5 and -8, so the range
                // becomes 8 to -8 and zero sits mid-axis.
                for (int k = 0; k < visibleCount; k++) {
                    float maxPos = 0, minNeg = 0;
                    for (int i = 0; i < leftSeriesCount; i++) {
                        float v = leftValues[i][visibleCount - 1 - k];
                        if (v >= 0) maxPos += v;
                        else minNeg += v;
                    }
                    maxVal = Math.max(maxVal, maxPos);
                    minVal = Math.min(minVal, minNeg);
                }
                float absMax = Math.max(Math.abs(maxVal), Math.abs(minVal));
                maxVal = absMax;
                minVal = -absMax;
            } else if (leftType == 2 || leftType == 3) {
                // Seeding from the first point instead of 0 lets a line scale leave out zero, so
                // values between 40 and 45 give a 45-to-40 range before padding.
                maxVal = leftValues[0][0];
                minVal = leftValues[0][0];
                for (int i1 = 0; i1 < visibleCount; i1++) {
                    for (int i = 0; i < leftSeriesCount; i++) {
                        float v = leftValues[i][i1];
                        if (v > maxVal) maxVal = v;
                        if (v < minVal) minVal = v;
                    }
                }
            }

            // computeAxisScale may widen this range depending on type and mode; the result holds
            // one value per tick in leftAxisY.
            leftScale = computeAxisScale(maxVal, minVal, segments, leftType, mode);
            leftTitle = title;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Right-axis twin of setLeftData: same tick spacing and range rules, using rightSeriesCount
     * rows.
     */
    public void setRightData(float[][] values, int[] colors, int type, int segments, int mode, String title) {
        try {
            rightEnabled = true;
            rightValues = values;
            rightMode = mode;
            rightPalette = colors;
            rightType = type;

            segments = Math.max(segments, 2);
            rightAxisY = new float[segments];
            float step = (plotBottom - DisplayUtil.getDimension(context, 10) * segments) / (segments - 1) + DisplayUtil.getDimension(context, 10);

            for (int i = 0; i < rightAxisY.length; i++) {
                if (i == 0) {
                    rightAxisY[i] = DisplayUtil.getDimension(context, 10);
                } else {
                    rightAxisY[i] = rightAxisY[i - 1] + step;
                }
            }

            float maxVal = 0, minVal = 0;

            if (rightType == 0) {
                for (int k = 0; k < visibleCount; k++) {
                    float sum = 0;
                    for (int i = 0; i < rightSeriesCount; i++) {
                        if (rightValues[i][k] > 0) sum += rightValues[i][k];
                    }
                    if (sum > maxVal) maxVal = sum;
                }
                minVal = 0;
            } else if (rightType == 1) {
                for (int k = 0; k < visibleCount; k++) {
                    float maxPos = 0, minNeg = 0;
                    for (int i = 0; i < rightSeriesCount; i++) {
                        // Same reversed column walk as the left stack, covering every visible
                        // column.
                        float v = rightValues[i][visibleCount - 1 - k];
                        if (v >= 0) maxPos += v;
                        else minNeg += v;
                    }
                    maxVal = Math.max(maxVal, maxPos);
                    minVal = Math.min(minVal, minNeg);
                }
                float absMax = Math.max(Math.abs(maxVal), Math.abs(minVal));
                maxVal = absMax;
                minVal = -absMax;
            } else if (rightType == 2 || rightType == 3) {
                maxVal = rightValues[0][0];
                minVal = rightValues[0][0];
                for (int i1 = 0; i1 < visibleCount; i1++) {
                    for (int i = 0; i < rightSeriesCount; i++) {
                        float v = rightValues[i][i1];
                        if (v > maxVal) maxVal = v;
                        if (v < minVal) minVal = v;
                    }
                }
            }

            rightScale = computeAxisScale(maxVal, minVal, segments, rightType, mode);
            rightTitle = title;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets up the right axis as a list of named entries instead of a value scale: there is one
     * tick per label, counted as the shorter of labels and colors, and rightScale is left as it
     * was. When either array is null, rightAxisY keeps its old contents. drawLabels prints these
     * labels only when mode is modeBox.
     */
    public void setRightLabels(String[] labels, int[] colors, int mode, String title) {
        rightEnabled = true;
        rightLabels = labels;
        rightPalette = colors;
        rightMode = mode;
        rightTitle = title;

        if (labels != null && colors != null) {
            int n = Math.min(labels.length, colors.length);
            rightAxisY = new float[n];
            // The first tick sits two base units down and the last one base unit above plotBottom.
            // Example: plotBottom 300, base 10, three labels: step = (300 - 50) / 2 + 10 = 135,
            // giving 20, 155 and 290.
            float step = (plotBottom - DisplayUtil.getDimension(context, 10) * (n + 2)) / (n - 1) + DisplayUtil.getDimension(context, 10);
            for (int i = 0; i < rightAxisY.length; i++) {
                if (i == 0) {
                    rightAxisY[i] = DisplayUtil.getDimension(context, 10) * 2;
                } else {
                    rightAxisY[i] = rightAxisY[i - 1] + step;
                }
            }
        }
    }

    /**
     * Derives all slot geometry from screen metrics; it runs from init, and nothing here depends
     * on the view's own size.
     */
    protected void computeLayout() {
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null); //for關閉硬體加速
        baseline = (int) DisplayUtil.getScreenWidth(context) / 3 - (int) DisplayUtil.getDimension(context, 14) * 2;
        totalHeight = (int) DisplayUtil.getScreenHeight(context); //該元件在螢幕的高度

        // Both side margins are four base units wide; the left margin holds the left tick labels,
        // and the right tick labels start sideMargin in from the right edge.
        sideMargin = (int) DisplayUtil.getDimension(context, 10) * 4;   //左右兩側留空位邊界
        labelHeight = (int) DisplayUtil.getDimension(context, 12) + 6;           //文字下移一點點
        plotBottom = baseline - labelHeight;                              //底部文字
        plotHeight = totalHeight - sideMargin * 2;                        //繪圖表的高度
        gap = DisplayUtil.getDimension(context, 5);                                //方塊間隔小距離
        // Slots and gaps fill plotHeight exactly: slotCount slots plus slotCount + 1 gaps.
        // Example: plotHeight 920, gap 5, 12 slots: (920 - 65) / 12 = 71.25, so with sideMargin 40
        // slotX starts 45, 121.25, 197.5.
        slotWidth = (plotHeight - gap * (slotCount + 1)) / slotCount;       //方塊寬度
        slotX = new float[slotCount];
        for (int i = 0; i < slotCount; i++) {
            if (i == 0) {
                slotX[0] = sideMargin + gap;
            } else {
                slotX[i] = slotX[i - 1] + slotWidth + gap;
            }
        }
    }

    /**
     * Builds the tick values, top to bottom, for a data range after widening narrow ranges so a
     * few small values still spread over the axis. Plain bars start at 0; stacks and lines in
     * plain modes get 3 added above and below when the span is under 6. Example: type 0, modeLine,
     * max 4: 4 is under 7, so the top becomes 11, and five segments give 11, 8.25, 5.5, 2.75, 0.
     */
    protected float[] computeAxisScale(float maxVal, float minVal, int segments, int type, int mode) {
        float[] axis = new float[segments];
        if (type == 0) {  //柱狀圖
            if (isPlainMode(mode) && maxVal < 7) {  //刻度範圍小放大值為大一點
                maxVal += 7;
            }
            minVal = 0; //底部為0
        } else if (type == 1) { //堆疊柱狀圖
            if (isPlainMode(mode) && maxVal - minVal < 6) { //刻度範圍調整最大最小
                maxVal += 3;
                minVal -= 3;
            }
        } else if (type == 2 || type == 3) { //基本折線
            if (isPlainMode(mode)) { //刻度範圍調整最大最小
                if (maxVal - minVal < 6) {
                    // For spline and fill lines whose minimum is below 3, the narrow range is
                    // replaced by 0 to 6; for example, values from 1 to 2 get a 6-to-0 axis.
                    if (((mode == modeSpline) || (mode == modeFill)) && minVal < 3) {
                        minVal = 0;
                        maxVal = 6;
                    } else {
                        maxVal += 3;
                        minVal -= 3;
                    }
                }
            }
        }

        // The literal 3 equals modeRange here, so range-mode scales reach at least 100; for
        // instance, a padded maximum of 11 becomes 100.
        if (mode == 3) {
            maxVal = maxVal < 100 ? 100 : maxVal; //最大值至少為100
        }

        // Spline scales with all-positive data are pulled down to start at 0.
        if ((mode == modeSpline) && (minVal > 0)) { //從0開始畫起
            minVal = 0;
        }

        axis[0] = maxVal;
        axis[axis.length - 1] = minVal;
        // This local gap shadows the field of the same name and leaves it unchanged; the ticks are
        // evenly spaced between axis[0] and minVal.
        float gap = (axis[0] - minVal) / (segments - 1);

        for (int i = 1; i < axis.length - 1; i++) {
            axis[i] = maxVal - i * gap;
        }
        return axis;
    }

    //手動更新選取的位置
    public int getTouchedIndex(MotionEvent event) {
        // Updates selectedIndex from a touch x and returns the matching item index; it returns -1
        // until setData has produced bottom labels.
        if (bottomLabels == null) return -1;
        // Measured from the left edge of the first slot, so each slot plus its trailing gap covers
        // slotWidth + gap of x.
        float x = event.getX() - slotX[0];
        int previousIndex = selectedIndex;
        //計算點中那一個區間
        selectedIndex = (int) (x / (slotWidth + gap));
        // A hit inside a visible slot keeps the new index. A miss clears the selection only when
        // none was set; otherwise the previous selection stays. Example: slotX[0] 45, slotWidth
        // 71.25, gap 5, touch at 200: x = 155, 155 / 76.25 truncates to 2, and with 12 visible
        // slots the method returns 12 - 2 - 1 = 9.
        if (x > 0 && selectedIndex < visibleCount) { //陣列區間內
        } else if (previousIndex == -1) { //直接點中查價框外面
            selectedIndex = -1;
            return -1;
        } else { //點到查價框外面，保留舊值
            selectedIndex = previousIndex;
        }
        // Slots hold items in reverse, so slot s maps back to item visibleCount - s - 1.
        return visibleCount - selectedIndex - 1;
    }

    /**
     * Draw order matters: the grid goes first as background, then bars and lines, and text last.
     * drawLeftSeries also sets the selected-point fields that drawLabels reads, so it has to run
     * before drawLabels.
     */
    @Override
    public void onDraw(Canvas canvas) {

        drawGrid(canvas);                   //繪製背景格

        // The grid still shows with no data; everything else needs dataItems or hasData and at
        // least one visible slot.
        if (dataItems == null && !hasData) return;
        if (visibleCount <= 0) return;

        drawBars(canvas);                   //柱狀圖
        drawLeftSeries(canvas);             //折線圖
        drawLabels(canvas);                 //要繪製文字

    }

    /**
     * Paints all slotCount backgrounds, filled or not, from y = 0 to plotBottom with 8-pixel
     * corner radii, then repaints the selected slot in selectColor; selectedIndex has to be below
     * slotCount for that lookup.
     */
    protected void drawGrid(Canvas canvas) {
        Paint bgPaint = new Paint();
        bgPaint.setColor(slotColor);
        bgPaint.setStyle(Paint.Style.FILL);  //完整繪製
        float bottom = plotBottom + 0;

        //繪製背景格
        for (int i = 0; i < slotCount; i++) {
            float left = slotX[i];
            float right = slotX[i] + slotWidth;

            RectF bgRect = new RectF((int) left, 0, (int) right, (int) (bottom));
            canvas.drawRoundRect(bgRect, 8, 8, bgPaint);
        }

        //繪製選取的格子
        if (selectedIndex != -1 && showSelection) {
            bgPaint.setColor(selectColor);
            float left = slotX[selectedIndex];
            float right = slotX[selectedIndex] + slotWidth;

            RectF selRect = new RectF((int) left, 0, (int) right, (int) (bottom));
            canvas.drawRoundRect(selRect, 8, 8, bgPaint);
        }
    }

    /**
     * Step and band modes are the ones that skip the narrow-range padding in computeAxisScale.
     */
    private boolean isPlainMode(int mode) {
        return mode != modeStep && mode != modeBand;
    }

    /**
     * Draws the bar series of each axis whose type is 0 or 1; line types are left to
     * drawLeftSeries. Both axes share the slots, so right-axis bars are painted over left-axis
     * bars in the same slot.
     */
    protected void drawBars(Canvas canvas) {
        if (leftEnabled) {
            if (leftType == 0) {
                // 基本柱狀圖
                Paint[] bar = new Paint[leftSeriesCount];
                // One fill paint per series, coloured by series index.
                for(int i=0; i<leftSeriesCount; i++){
                    bar[i] = new Paint();
                    bar[i].setColor(leftPalette[i % leftPalette.length]);
                    bar[i].setStyle(Style.FILL);
                }

                // A single Path is reset before each rounded segment, so no outline carries over
                // from one segment to the next.
                Path path = new Path();
                for (int k = 0; k < visibleCount; k++) {
                    // find 1st & lst non zero item
                    int firstIndex = -1;
                    // The first and last series with a nonzero value in this column decide which
                    // segments get rounded corners; zeros and negatives take part in this search,
                    // but only positive values are drawn.
                    for ( int i = 0; i < leftSeriesCount; i++ ) {
                        if ( leftValues[i][k] != 0 ) {
                            firstIndex = i;
                            break;
                        }
                    }
                    int lastIndex = -1;
                    for ( int i = leftSeriesCount - 1; i > -1; i-- ) {
                        if ( leftValues[i][k] != 0 ) {
                            lastIndex = i;
                            break;
                        }
                    }
                    // Positive values stack upward from plotBottom in series order, each segment
                    // starting at the previous segment's top.
                    float bottom = plotBottom;

                    for ( int i = 0; i < leftSeriesCount; i++ ) {
                        if ( leftValues[i][k] > 0 ) {
                            // Example: axis from 10 to 300 (span 290) and scale top 11: a value of
                            // 4 gives 4 / 11 * 290 ≈ 105.5 pixels.
                            float h = valueToBarHeight(leftAxisY, leftScale, leftValues[i][k]);
                            float top = bottom - h;
                            RectF rect = new RectF(slotX[k], top, (int)slotX[k] + slotWidth, bottom);

                            // Radii come in pairs for top-left, top-right, bottom-right and
                            // bottom-left, so the first four entries round the top and the last
                            // four the bottom. A lone segment is rounded on all corners, the last
                            // series gets a rounded top, and the first gets a rounded bottom.
                            if ( i == lastIndex && i == firstIndex ) {
                                float radius = 8.0f;
                                float[] radii = { radius, radius, radius, radius, radius, radius, radius, radius };
                                path.reset();
                                path.addRoundRect(rect, radii, Path.Direction.CCW);
                                canvas.drawPath(path, bar[i]);
                            }
                            else if ( i == lastIndex ) {
                                float radius = 8.0f;
                                float[] radii = { radius, radius, radius, radius, 0, 0, 0, 0 };
                                path.reset();
                                path.addRoundRect(rect, radii, Path.Direction.CCW);
                                canvas.drawPath(path, bar[i]);
                            }
                            else if ( i == firstIndex ) {
                                float radius = 8.0f;
                                float[] radii = { 0, 0, 0, 0, radius, radius, radius, radius };
                                path.reset();
                                path.addRoundRect(rect, radii, Path.Direction.CCW);
                                canvas.drawPath(path, bar[i]);
                            }
                            else {
                                canvas.drawRect(rect, bar[i]);
                            }
                            bottom = top;
                        }
                    }
                }

            } else if (leftType == 1) {
                // 堆疊正負
                Paint[] bar = new Paint[leftSeriesCount];
                for(int i=0;i<leftSeriesCount;i++){
                    bar[i] = new Paint();
                    bar[i].setColor(leftPalette[i % leftPalette.length]);
                    bar[i].setStyle(Style.FILL);
                }

                Path path = new Path();
                // For each column the inner loop only checks whether any series is nonzero; the
                // first hit draws the whole column and the break ends the loop. All-zero columns
                // draw nothing, not even the zero band.
                for (int k = 0; k < visibleCount; k++) {
                    for (int ii = 0; ii < leftSeriesCount; ii++ ) {
                        if ( leftValues[ii][k] != 0 ) {
                            // find top positive & top negative item
                            int lastIndex = -1;
                            int firstIndex = -1;
                            // Scanning from the last series down, firstIndex ends on the
                            // highest-indexed positive series and lastIndex on the highest-indexed
                            // negative one; these are the outermost segments, since stacking
                            // proceeds in index order.
                            for ( int i = leftSeriesCount-1; i > -1; i-- ) {
                                if ( firstIndex == -1 && leftValues[i][k] > 0 ) {
                                    firstIndex = i;
                                }
                                if ( lastIndex == -1 && leftValues[i][k] < 0 ) {
                                    lastIndex = i;
                                }
                            }

                            // A white band two pixels high at plotBottom / 2 marks zero; positives
                            // stack up from its top edge and negatives down from its bottom edge.
                            float bottom = plotBottom / 2 - 1;
                            float top = plotBottom / 2 + 1;
                            RectF rect = new RectF(slotX[k], bottom, (int)slotX[k] + slotWidth, top);
                            Paint p = new Paint();
                            p.setColor(Color.WHITE);
                            p.setStyle(Style.FILL);
                            canvas.drawRect(rect, p);

                            float high = plotBottom / 2 - 1;
                            float low = plotBottom / 2 + 1;

                            for ( int i = 0; i < leftSeriesCount; i++ )
                            {
                                // Stack heights use half the axis span, so the scale maximum
                                // reaches from the zero band to one end of the axis.
                                float h = valueToStackHeight(leftAxisY, leftScale, leftValues[i][k]);

                                // Zero values take this branch with a height of 0, so they add an
                                // empty rectangle and do not move high.
                                if ( leftValues[i][k] >= 0 )
                                {
                                    RectF rect2 = new RectF(slotX[k], high - h, (int)slotX[k] + slotWidth, high);

                                    if ( i == firstIndex )
                                    {
                                        float radius = 8.0f;
                                        float[] radii = { radius, radius, radius, radius, 0, 0, 0, 0 };
                                        path.reset();
                                        path.addRoundRect(rect2, radii, Path.Direction.CCW);
                                        canvas.drawPath(path, bar[i]);
                                    }
                                    else
                                    {
                                        canvas.drawRect(rect2, bar[i]);
                                    }
                                    high -= h;
                                }
                                else
                                {
                                    RectF rect2 = new RectF(slotX[k], low, (int)slotX[k] + slotWidth, low + h);
                                    if ( i == lastIndex )
                                    {
                                        float radius = 8.0f;
                                        float[] radii = { 0, 0, 0, 0, radius, radius, radius, radius };
                                        path.reset();
                                        path.addRoundRect(rect2, radii, Path.Direction.CCW);
                                        canvas.drawPath(path, bar[i]);
                                    }
                                    else
                                    {
                                        canvas.drawRect(rect2, bar[i]);
                                    }
                                    low += h;
                                }
                            }
                            break;
                        }
                    }
                }
            }
        }

        // The right axis is drawn only when values were given; setRightLabels alone sets
        // rightEnabled without supplying rightValues.
        if (rightEnabled && rightValues != null) {
            if (rightType == 0) {
                // 基本柱狀圖
                Paint[] bar = new Paint[rightSeriesCount];
                for(int i=0;i<rightSeriesCount;i++){
                    bar[i] = new Paint();
                    bar[i].setColor(rightPalette[i % rightPalette.length]);
                    bar[i].setStyle(Style.FILL);
                }

                Path path = new Path();
                for (int k = 0; k < visibleCount; k++) {
                    // find 1st & lst non zero item
                    int firstIndex = -1;
                    for ( int i = 0; i < rightSeriesCount; i++ ) {
                        if ( rightValues[i][k] != 0 ) {
                            firstIndex = i;
                            break;
                        }
                    }
                    int lastIndex = -1;
                    for ( int i = rightSeriesCount - 1; i > -1; i-- ) {
                        if ( rightValues[i][k] != 0 ) {
                            lastIndex = i;
                            break;
                        }
                    }
                    float bottom = plotBottom;

                    for ( int i = 0; i < rightSeriesCount; i++ ) {
                        if ( rightValues[i][k] > 0 ) {
                            // Heights use the right axis's own scale, so the same value can get a
                            // different height than it would on the left.
                            float h = valueToBarHeight(rightAxisY, rightScale, rightValues[i][k]);
                            float top = bottom - h;
                            RectF rect = new RectF(slotX[k], top, (int)slotX[k] + slotWidth, bottom);

                            if ( i == lastIndex && i == firstIndex ) {
                                float radius = 8.0f;
                                float[] radii = { radius, radius, radius, radius, radius, radius, radius, radius };
                                path.reset();
                                path.addRoundRect(rect, radii, Path.Direction.CCW);
                                canvas.drawPath(path, bar[i]);
                            }
                            else if ( i == lastIndex ) {
                                float radius = 8.0f;
                                float[] radii = { radius, radius, radius, radius, 0, 0, 0, 0 };
                                path.reset();
                                path.addRoundRect(rect, radii, Path.Direction.CCW);
                                canvas.drawPath(path, bar[i]);
                            }
                            else if ( i == firstIndex ) {
                                float radius = 8.0f;
                                float[] radii = { 0, 0, 0, 0, radius, radius, radius, radius };
                                path.reset();
                                path.addRoundRect(rect, radii, Path.Direction.CCW);
                                canvas.drawPath(path, bar[i]);
                            }
                            else {
                                canvas.drawRect(rect, bar[i]);
                            }
                            bottom = top;
                        }
                    }
                }

            } else if (rightType == 1) {
                // 堆疊正負
                Paint[] bar = new Paint[rightSeriesCount];
                for(int i=0;i<rightSeriesCount;i++){
                    bar[i] = new Paint();
                    bar[i].setColor(rightPalette[i % rightPalette.length]);
                    bar[i].setStyle(Style.FILL);
                }

                Path path = new Path();
                for (int k = 0; k < visibleCount; k++) {
                    for (int ii = 0; ii < rightSeriesCount; ii++ ) {
                        if ( rightValues[ii][k] != 0 ) {
                            // find top positive & top negative item
                            int lastIndex = -1;
                            int firstIndex = -1;
                            for ( int i = rightSeriesCount-1; i > -1; i-- ) {
                                if ( firstIndex == -1 && rightValues[i][k] > 0 ) {
                                    firstIndex = i;
                                }
                                if ( lastIndex == -1 && rightValues[i][k] < 0 ) {
                                    lastIndex = i;
                                }
                            }

                            float bottom = plotBottom / 2 - 1;
                            float top = plotBottom / 2 + 1;
                            RectF rect = new RectF(slotX[k], bottom, (int)slotX[k] + slotWidth, top);
                            Paint p = new Paint();
                            p.setColor(Color.WHITE);
                            p.setStyle(Style.FILL);
                            canvas.drawRect(rect, p);

                            float high = plotBottom / 2 - 1;
                            float low = plotBottom / 2 + 1;

                            for ( int i = 0; i < rightSeriesCount; i++ )
                            {
                                float h = valueToStackHeight(rightAxisY, rightScale, rightValues[i][k]);

                                if ( rightValues[i][k] >= 0 )
                                {
                                    RectF rect2 = new RectF(slotX[k], high - h, (int)slotX[k] + slotWidth, high);
                                    if ( i == firstIndex )
                                    {
                                        float radius = 8.0f;
                                        float[] radii = { radius, radius, radius, radius, 0, 0, 0, 0 };
                                        path.reset();
                                        path.addRoundRect(rect2, radii, Path.Direction.CCW);
                                        canvas.drawPath(path, bar[i]);
                                    }
                                    else
                                    {
                                        canvas.drawRect(rect2, bar[i]);
                                    }
                                    high -= h;
                                }
                                else
                                {
                                    RectF rect2 = new RectF(slotX[k], low, (int)slotX[k] + slotWidth, low + h);

                                    if ( i == lastIndex )
                                    {
                                        float radius = 8.0f;
                                        float[] radii = { 0, 0, 0, 0, radius, radius, radius, radius };
                                        path.reset();
                                        path.addRoundRect(rect2, radii, Path.Direction.CCW);
                                        canvas.drawPath(path, bar[i]);
                                    }
                                    else
                                    {
                                        canvas.drawRect(rect2, bar[i]);
                                    }
                                    low += h;
                                }
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws the line series (types 2 and 3) of both axes and, as it goes, records the selected
     * slot's point position and text for drawLabels.
     */
    private void drawLeftSeries(Canvas canvas) {
        if (leftEnabled) {
            if (leftType == 2 || leftType == 3) {
                // All four selection fields are cleared only when the left axis is a line; the
                // right-axis loop below never clears them itself.
                leftSelectY =-1;
                leftSelectText="";
                rightSelectY =-1;
                rightSelectText="";
                //技術線
                for (int j = 0; j < leftValues.length; j++) {
                    // Dots use a stroke of 2 base units and connecting lines a stroke of 1. A
                    // series is drawn thicker (4 and 3) when it is selectedLine and both
                    // selectLineOnLeft and selectLineOnRight are true.
                    Paint p = new Paint();
                    p.setColor(leftPalette[j % leftPalette.length]);
                    p.setStyle(Style.FILL_AND_STROKE);
                    p.setStrokeWidth(DisplayUtil.getDimension(context, 2));
                    Paint p2 = new Paint();
                    p2.setColor(leftPalette[j % leftPalette.length]);
                    p2.setStyle(Style.FILL_AND_STROKE);
                    p2.setStrokeWidth(DisplayUtil.getDimension(context, 1));

                    //如果此線被選定，將點放大
                    if (j == selectedLine && selectLineOnLeft && selectLineOnRight) {
                        p.setStrokeWidth(DisplayUtil.getDimension(context, 4));
                        p2.setStrokeWidth(DisplayUtil.getDimension(context, 3));
                    }

                    // prev starts at the first slot, so a flagged first point can be joined to the
                    // next one.
                    float prevX = slotX[0];
                    float currX = slotX[0];
                    float prevY = leftValueToY(leftValues[j][0]);
                    float currY = leftValueToY(leftValues[j][0]);
                    // The first point is handled outside the loop because it has no predecessor to
                    // join.
                    if (leftFlags[j][0]) {
                        canvas.drawCircle(slotX[0] + slotWidth / 2, leftValueToY(leftValues[j][0]), 4, p);

                        //更新第一個框框 的左軸與文字顯示
                        if (selectedIndex == 0) {
                            leftSelectY = leftValueToY(leftValues[j][0]);
                            leftSelectText = valueFormat.format(leftValues[j][0]);
                        }

                    }


                    // Stops at the shorter of the series and the slot list, so data beyond
                    // slotCount is never drawn.
                    for (int i = 1; i < Math.min(leftValues[j].length, slotX.length); i++) {
                        if (leftFlags[j][i]) {
                            currX = slotX[i];
                            currY = leftValueToY(leftValues[j][i]);

                            //更新左軸顯示文字
                            if (i == selectedIndex) {
                                // Each series with a visible point at the selected slot overwrites
                                // the text, so the last such series wins.
                                leftSelectY = leftValueToY(leftValues[j][i]);
                                leftSelectText = valueFormat.format(leftValues[j][i]);
                            }
                            //畫點
                            canvas.drawCircle(currX + slotWidth / 2, currY, 4, p);
                            // A line is drawn only between two flagged neighbours, and prev moves
                            // only on flagged points. Example: flags true, false, true draw dots
                            // at slots 0 and 2 and no line at all.
                            if (leftFlags[j][i - 1]) {
                                canvas.drawLine(prevX + slotWidth / 2, prevY, currX + slotWidth / 2, currY, p2);
                            }
                            prevX = currX;
                            prevY = currY;
                        }
                    }
                }
            }
        }

        // 右軸折線圖
        if (rightEnabled) {
            if (rightType == 2 || rightType == 3) {
                for (int j = 0; j < rightValues.length; j++) {
                    // Right series are drawn thicker when selectedLine matches, selectLineOnLeft
                    // is true and selectLineOnRight is false.
                    Paint p = new Paint();
                    p.setColor(rightPalette[j % rightPalette.length]);
                    p.setStyle(Style.FILL_AND_STROKE);
                    p.setStrokeWidth(DisplayUtil.getDimension(context, 2));
                    Paint p2 = new Paint();
                    p2.setColor(rightPalette[j % rightPalette.length]);
                    p2.setStyle(Style.FILL_AND_STROKE);
                    p2.setStrokeWidth(DisplayUtil.getDimension(context, 1));

                    //如果此線被選定，將點放大
                    if (j == selectedLine && selectLineOnLeft && !selectLineOnRight) {
                        p.setStrokeWidth(DisplayUtil.getDimension(context, 4));
                        p2.setStrokeWidth(DisplayUtil.getDimension(context, 3));
                    }


                    float prevX = slotX[0];
                    float currX = slotX[0];
                    float prevY = rightValueToY(rightValues[j][0]);
                    float currY = rightValueToY(rightValues[j][0]);
                    if (rightFlags[j][0]) {
                        //取得中間的X軸
                        canvas.drawCircle(slotX[0] + slotWidth / 2, rightValueToY(rightValues[j][0]), 4, p);

                        //更新第一個框框 的右軸與文字顯示
                        if (selectedIndex == 0) {
                            rightSelectY = rightValueToY(rightValues[j][0]);
                            rightSelectText = valueFormat.format(rightValues[j][0]);
                        }


                    }


                    // Same walk as the left lines; an unflagged point breaks the line.
                    for (int i = 1; i < Math.min(rightValues[j].length, slotX.length); i++) {
                        if (rightFlags[j][i]) {
                            currX = slotX[i];
                            currY = rightValueToY(rightValues[j][i]);

                            //更新右軸顯示文字
                            if (i == selectedIndex) {
                                rightSelectY = rightValueToY(rightValues[j][i]);
                                rightSelectText = valueFormat.format(rightValues[j][i]);
                            }
                            //畫點
                            canvas.drawCircle(currX + slotWidth / 2, currY, 4, p);
                            if (rightFlags[j][i - 1]) {
                                canvas.drawLine(prevX + slotWidth / 2, prevY, currX + slotWidth / 2, currY, p2);
                            }
                            prevX = currX;
                            prevY = currY;
                        }
                    }
                }
            }
        }

    }



    /**
     * Draws tick labels and titles for each enabled axis, the value box for a type-3 selection,
     * and one centred label per visible slot.
     */
    protected void drawLabels(Canvas canvas) {
        int textSize = (int) DisplayUtil.getDimension(context, 12);
        Paint tp = new Paint();
        tp.setColor(leftTextColor);
        tp.setTextSize(textSize);

        // 左軸文字
        if (leftEnabled) {
            // Tick labels start from the 10 dimension. textSize keeps that value afterwards, and
            // it is also the start size and offset for the bottom labels when either axis is
            // enabled.
            textSize = (int) DisplayUtil.getDimension(context, 10);
            tp.setTextSize(textSize);
            for (int i = 0; i < leftAxisY.length; i++) {
                tp.setTextSize(textSize);

                String label = "";
                // Line, range, band and spline ticks are cut to int and passed through
                // AppConfigHelper.formatVolume, with any "--" replaced by "0". Area, step and fill
                // ticks get two decimals, box mode prints the named labels, and scatter mode
                // leaves the label empty.
                if (leftMode == modeLine || leftMode == modeRange || leftMode == modeBand || leftMode == modeSpline) {
                    label =  AppConfigHelper.formatVolume("01", String.valueOf((int)leftScale[i])).replace("--","0");
                } else if (leftMode == modeArea || leftMode == modeStep || leftMode == modeFill) {
                    label = valueFormat.format(leftScale[i]);
                } else if (leftMode == modeBox) {
                    // Box mode also changes the paint colour for each tick; the title colour is
                    // set only after the loop.
                    label = leftLabels[i];
                    tp.setColor(leftPalette[i % leftPalette.length]);
                }

                // 字體大小設定
                if (leftAxisY.length > 1) {
                    // The fitted size is bounded by the margin width less one gap and by the space
                    // between the first two ticks; with a single tick, the height bound passed is
                    // 999.
                    tp.setTextSize(PriceTextRenderer.fitTextSize(label, tp, (int) (sideMargin - gap),
                            (int) (leftAxisY[1] - leftAxisY[0]), textSize));
                } else {
                    tp.setTextSize(PriceTextRenderer.fitTextSize(label, tp, (int) (sideMargin - gap),
                            999, textSize));
                }

                tp.setTextAlign(Align.RIGHT);
                // Right-aligned at x = sideMargin, so each label ends at the left margin with its
                // baseline on the tick's y.
                canvas.drawText(label, sideMargin, leftAxisY[i], tp);
            }


            // 小標
            tp.setColor(leftTitleColor);
            // Drawn at the same y as the bottom slot labels, still right-aligned at sideMargin.
            canvas.drawText(leftTitle , sideMargin, baseline - textSize / 2 +10, tp);

            //選取時顯示數值在左側線上
            if (leftType == 3 && selectedIndex != -1 && leftSelectY != -1 && showSelection) {
                // Only type-3 lines show the value box: a fixed-colour rectangle from gap to just
                // past sideMargin, centred on the selected point's y, with the value right-aligned
                // on top of it.
                RectF rec = new RectF(gap, leftSelectY - DisplayUtil.getScaledSize(context, 7), sideMargin + gap / 2, leftSelectY + DisplayUtil.getScaledSize(context, 7));
                Paint bg = new Paint();
                bg.setColor(-20736);
                bg.setStyle(Style.FILL);
                canvas.drawRect(rec, bg);

                tp.setColor(-15657962);
                //往左寫入
                canvas.drawText(leftSelectText, sideMargin , leftSelectY + textSize / 2, tp);
            }

        }

        // 右軸文字
        if (rightEnabled) {
            // The paint may still carry a box-mode or selection colour, so the default text colour
            // is set again before the right ticks.
            tp.setColor(leftTextColor);
            textSize = (int) DisplayUtil.getDimension(context, 10);
            tp.setTextSize(textSize);
            for (int i = 0; i < rightAxisY.length; i++) {
                tp.setTextSize(textSize);

                String label = "";
                if (rightMode == modeLine || rightMode == modeRange || rightMode == modeBand || rightMode == modeSpline) {
                    label =  AppConfigHelper.formatVolume("01", String.valueOf((int)rightScale[i])).replace("--","0");
                } else if(rightMode == modeArea || rightMode == modeStep || rightMode == modeFill) {
                    label = valueFormat.format(rightScale[i]);
                } else if (rightMode == modeBox) {
                    label = rightLabels[i];
                    tp.setColor(rightPalette[i % rightPalette.length]);
                }

                // 字體大小設定
                if (rightAxisY.length > 1) {
                    tp.setTextSize(PriceTextRenderer.fitTextSize(label, tp, (int) (sideMargin - gap),
                            (int) (rightAxisY[1] - rightAxisY[0]), textSize));
                } else {
                    tp.setTextSize(PriceTextRenderer.fitTextSize(label, tp, (int) (sideMargin - gap),
                            999, textSize));
                }

                tp.setTextAlign(Align.LEFT);
                // Left-aligned at sideMargin in from the view's right edge; unlike the layout,
                // this uses the view's measured width.
                canvas.drawText(label, this.getWidth() - sideMargin, rightAxisY[i], tp);
            }

            // 小標
            tp.setColor(rightTitleColor);
            canvas.drawText(rightTitle, this.getWidth() - sideMargin, baseline - textSize / 2 + 10, tp);

            //選取時顯示數值在右側線上
            if (rightType == 3 && selectedIndex != -1 && rightSelectY != -1 && showSelection) {
                // Right-side twin of the left value box, running from just before the right margin
                // to one gap from the right edge.
                RectF rec = new RectF(this.getWidth() - sideMargin - gap / 2, rightSelectY - DisplayUtil.getScaledSize(context, 7), this.getWidth() - gap, rightSelectY + DisplayUtil.getScaledSize(context, 7));
                Paint bg = new Paint();
                bg.setColor(-20736);
                bg.setStyle(Style.FILL);
                canvas.drawRect(rec, bg);

                tp.setColor(-15657962);
                canvas.drawText(rightSelectText, this.getWidth() - sideMargin, rightSelectY + textSize / 2, tp);
            }
        }

        // 下方文字標籤
        tp.setColor(-1973791);
        // Bottom labels use the last textSize set above: the 10 dimension if either axis is
        // enabled, otherwise the 12 dimension.
        tp.setTextAlign(Align.LEFT);
        // bottomLabels has visibleCount entries from setData, and the min with slotX.length keeps
        // the loop inside both arrays.
        for (int i = 0; i < Math.min(visibleCount, slotX.length); i++) {
            tp.setTextSize(PriceTextRenderer.fitTextSize(bottomLabels[i], tp, (int) slotWidth, (int) labelHeight, textSize));
            float mm = 0;
            int width = 0;
            float widths[] = new float[bottomLabels[i].length()];
            // getTextWidths returns the number of character widths it wrote; their sum is the
            // label's width in pixels at the fitted size.
            width = tp.getTextWidths(bottomLabels[i], widths);
            // The sum centres the label in its slot: a 40-pixel label in a 71.25-pixel slot starts
            // (71.25 - 40) / 2 ≈ 15.6 pixels in.
            for (int j = 0; j < width; j++) {
                mm += widths[j];
            }
            // 置中
            canvas.drawText(bottomLabels[i], slotX[i] + (slotWidth - mm) / 2, baseline - textSize / 2 + 10, tp);
        }
    }

    /**
     * Maps a value linearly between the bottom tick (scale minimum) and the top tick (scale
     * maximum), then shifts it up by the 5 dimension. Example: ticks at y 10 and 300, scale 11 to
     * 0, value 5.5: 300 - 290 * 5.5 / 11 = 155, minus the shift.
     */
    private float leftValueToY(float val) {
        float yRange = leftAxisY[leftAxisY.length - 1] - leftAxisY[0];
        float valRange = leftScale[0] - leftScale[leftScale.length - 1];
        float baseY = leftAxisY[leftAxisY.length - 1];
        float y = baseY - (yRange * (val - leftScale[leftScale.length - 1])) / valRange;
        y -= DisplayUtil.getDimension(context, 5);
        return y;
    }


    /**
     * Same mapping as leftValueToY on the right axis arrays, with the shift folded into one
     * expression.
     */
    private float rightValueToY(float val) {
        float yRange = rightAxisY[rightAxisY.length - 1] - rightAxisY[0];
        float valRange = rightScale[0] - rightScale[rightScale.length - 1];
        float baseY = rightAxisY[rightAxisY.length - 1];
        float y = baseY - (yRange * (val - rightScale[rightScale.length - 1])) / valRange - DisplayUtil.getDimension(context, 5);
        return y;
    }

    /**
     * Converts a bar value to pixels as a share of scale[0] over the full axis span, ignoring the
     * sign and the scale minimum, which is 0 for plain bars. Nonzero values get at least 2% of the
     * span so they stay visible: with a span of 290 and scale top 11, a value of 0.05 maps to
     * about 1.3 pixels but is raised to 5.8.
     */
    protected float valueToBarHeight(float axis[], float scale[], float val) {

        if (val == 0) {
            return 0;
        }
        float range = axis[axis.length - 1] - axis[0];
        float scaleRange = scale[0];
        float h = Math.abs(val) / scaleRange * range; //轉換對映
        if ( h < range*0.02f )
            return range * 0.02f;
        else
            return Math.abs(val) / scaleRange * range; //轉換對映
    }

    /**
     * Works like valueToBarHeight but over half the axis span, since stacks grow both ways from
     * the middle, and with a 4% floor. A span of 290 gives 145, so a scale top of 10 and a value
     * of 3 yield 43.5, and tiny values get 5.8.
     */
    protected float valueToStackHeight(float axis[], float scale[], float val) {

        if (val == 0) {
            return 0;
        }

        float range = (float)((axis[axis.length - 1] - axis[0]) / 2.0);
        float scaleRange = scale[0];
        float h = Math.abs(val) / scaleRange * range; //轉換對映
        if ( h < range*0.04f )
            return range * 0.04f;
        else
            return Math.abs(val) / scaleRange * range; //轉換對映
    }

    /**
     * Reads the item list under root.item, fills at most slotCount bottom labels in reverse item
     * order, and allocates flag arrays for 3 left series and 1 right series. A null argument or a
     * missing root or item returns without changing anything; a JSON error is printed, and fields
     * set before it keep their new values.
     */
    public void setData(JSONObject data) {
        try {
            if (data == null || !data.has("root") || !data.getJSONObject("root").has("item")) return;
            dataItems = data.getJSONObject("root").getJSONArray("item");

            int len = dataItems.length();
            // Capped at the slot count: 20 items show 12, and 5 items show 5.
            visibleCount = len > slotCount ? slotCount : dataItems.length();

            // Fill bottom labels
            bottomLabels = new String[visibleCount];
            for (int i = 0; i < visibleCount; i++) {
                JSONObject item = dataItems.getJSONObject(i);
                String dateStr = item.getString("a");
                // Items are placed in reverse, so item 0 goes to the last slot. The first three
                // characters of field "a" are dropped, so it must be at least three characters
                // long; bottomLabels is sized to visibleCount above.
                bottomLabels[visibleCount - 1 - i] = dateStr.substring(3);
            }

            // Fixed counts that setLeftData, setRightData and drawBars iterate over.
            leftSeriesCount = 3;
            rightSeriesCount = 1;
            float[][] leftData = new float[leftSeriesCount][visibleCount];
            // Java fills new boolean arrays with false, so every line point stays hidden until its
            // flag is set to true.
            leftFlags = new boolean[leftSeriesCount][visibleCount];        // 初始化左軸資料旗標
            float[][] rightData = new float[rightSeriesCount][visibleCount];
            rightFlags = new boolean[rightSeriesCount][visibleCount];
            for (int i = 0; i < visibleCount; i++) {
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the selected slot as an item index, reversed as in setData, or -1 when nothing is
     * selected.
     */
    public int getSelectBarItem() {
        if (selectedIndex != -1) {
            return visibleCount - selectedIndex - 1;
        } else {
            return selectedIndex;
        }

    }

    /**
     * Selects the slot that shows a given item index; -1, or any item outside 0 to visibleCount -
     * 1, clears the selection.
     */
    public void setSelectBarItem(int selectBarItem) {
        if (selectBarItem == -1) {
            selectedIndex = selectBarItem;
        } else if (visibleCount - selectBarItem - 1 >= 0 && visibleCount - selectBarItem - 1 < visibleCount) {
            // Example: with 12 visible slots, item 0 maps to slot 11 and item 11 to slot 0.
            selectedIndex = visibleCount - selectBarItem - 1;
        } else {
            selectedIndex = -1;
        }
    }

    public int getSelectLineIndex() {
        return selectedLine;
    }

    /**
     * Only the upper bound is checked, against lineLengths.length when it is set and otherwise
     * against leftSeriesCount; too large an index clears the selection, and negative values are
     * stored unchanged.
     */
    public void setSelectLineIndex(int selectLineIndex) {
        if (lineLengths != null) {
            if (selectLineIndex >= lineLengths.length) {
                selectedLine = -1;
            } else {
                selectedLine = selectLineIndex;
            }
        } else {
            if (selectLineIndex >= leftSeriesCount) {
                selectedLine = -1;
            } else {
                selectedLine = selectLineIndex;
            }
        }
    }

    /**
     * Returns the selected slot as an index into the selected line counted from its end, or -1
     * when nothing is selected, no lineLengths are set, the slot lies past that line's length, or
     * the point is hidden.
     */
    public int getSelectLineItem() {
        try {
            // The array lookups can go out of range, for example when selectedLine is -1; that
            // case is caught below and also gives -1. Example: a line of length 12 with slot 3
            // selected returns 12 - 3 - 1 = 8.
            if (selectedIndex < 0 || lineLengths == null || selectedIndex >= lineLengths[selectedLine] || !leftFlags[selectedLine][selectedIndex]) {
                return -1;
            } else {
                return lineLengths[selectedLine] - selectedIndex - 1;
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            return -1;
        }
    }
}
