/*
 * Draws a line chart of the newest rows of one of two data sets, each row a list with a date
 * string at index 0 and a numeric string at index 1. Callers pass the sets through setMonData and
 * setYearData, then call loadData with a range constant and a mode. loadData keeps the tail of the
 * chosen set, finds its minimum and maximum, and derives a midpoint. Each onDraw measures label
 * sizes, lays out PlotBounds, and draws the background, grid and title, plus the value labels,
 * date labels and line once loadData has found a row. loadData does not trigger a redraw itself.
 */
package com.drateto.function.fondation.detail;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.drateto.variable.utility.DisplayUtil;

import java.math.BigDecimal;
import java.util.ArrayList;

public class FondationTrendView extends View {

    /**
     * Each range constant is both a selector and the number of newest rows kept: the MONTH values
     * read monthData, the WEEK values read yearData.
     */
    public static int RANGE_MONTH_21 = 21;
    public static int RANGE_MONTH_61 = 61;
    public static int RANGE_MONTH_121 = 121;
    public static int RANGE_WEEK_13 = 13;
    public static int RANGE_WEEK_25 = 25;
    public static int RANGE_WEEK_37 = 37;

    private Paint linePaint;
    private Paint gridPaint;

    /**
     * Bounds of the loaded rows after truncation to the mode's decimals; both stay null until
     * loadData sees a row, and measureText uses that null state to choose sample strings.
     */
    BigDecimal maxValue;
    BigDecimal minValue;
    BigDecimal midValue;

    private Paint textPaint;

    private Path linePath;
    private Path gridPath;

    private Rect textBounds;

    private int textWidth;
    private int textHeight;
    private int valueWidth;
    private int valueHeight;
    private int dateWidth;
    private int dateHeight;

    private float textSize = 12;

    ArrayList<ArrayList<String>> monthData;
    ArrayList<ArrayList<String>> yearData;
    ArrayList<ArrayList<String>> displayData;

    private boolean hasRange = false;

    /**
     * "1" selects the value chart with valueDecimals; any other mode uses percentDecimals, and "2"
     * also appends a percent sign to the value labels.
     */
    private String mode = "1";

    private int valueDecimals = 2;
    private int percentDecimals = 2;

    int padding;
    float topY = 0f;
    float bottomY = 0f;

    private PlotBounds plotBounds;

    private int width;
    private int height;

    boolean isSingleValue = false;

    public FondationTrendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();

    }


    /**
     * Measures the title at 13dp for the space above the plot, then the widest value label and a
     * date label at 10dp. Before data is loaded it sizes fixed sample strings instead. Once
     * loaded, it uses the longer of the max and min strings, plus "%" in mode "2", and the first
     * row's date reformatted as formatDate does.
     */
    private void measureText(){
        textPaint.setTextSize(DisplayUtil.dpToPxFloat(getContext(), 13));
        textPaint.getTextBounds("\u6de8\u503c\u8d70\u52e2\u5716", 0, 5, textBounds);

        textWidth = textBounds.width();
        this.textHeight = textBounds.height();
        if( maxValue == null || minValue == null ){
            if( mode.equals("1") ) {
                textPaint.setTextSize(DisplayUtil.dpToPxFloat(getContext(), 10));
                textPaint.getTextBounds("100.0", 0, 5, textBounds);
                valueWidth = textBounds.width();
                valueHeight = textBounds.height();
            }else{
                textPaint.setTextSize(DisplayUtil.dpToPxFloat(getContext(), 10));
                textPaint.getTextBounds("10.00%", 0, 6, textBounds);
                valueWidth = textBounds.width();
                valueHeight = textBounds.height();
            }

            textPaint.getTextBounds("12/31", 0, 5, textBounds);
            dateWidth = textBounds.width();
            dateHeight = textBounds.height();
        }else{
            textPaint.setTextSize(DisplayUtil.dpToPxFloat(getContext(), 10));
            String maxString = maxValue.toString().length() > minValue.toString().length() ? maxValue.toString() : minValue.toString();
            if( mode.equals("2")){
                maxString += "%";
            }
            textPaint.getTextBounds(maxString, 0, maxString.length(), textBounds);
            valueWidth = textBounds.width();
            valueHeight = textBounds.height();

            // Safe to index here: maxValue is only non-null after loadData added at least one row
            // to displayData.
            StringBuffer dateTitle = new StringBuffer( displayData.get(0).get(0) );

            if( dateTitle.length() > 6 ){
                dateTitle.delete(0, 4 ).insert(2,"/");
            }else{
                dateTitle.insert(4,"/");
            }

            textPaint.getTextBounds(dateTitle.toString(), 0, dateTitle.toString().length(), textBounds);
            dateWidth = textBounds.width();
            dateHeight = textBounds.height();
        }
    }

    private void drawFrame(Canvas canvas) {

        linePaint.reset();

        // The plot spans from below the title to above the date row: for example with padding 10,
        // title height 20 and view height 300 with date height 20, topY is 40 and bottomY is 240.
        topY = (textHeight + (padding * 2));
        bottomY = height - dateHeight - (4 * padding);


        // The left edge leaves room for the right-aligned value labels; the right edge keeps half
        // a date width so the last date label, centred on the final point, stays inside the view.
        plotBounds.leftX = valueWidth + (padding * 2);
        plotBounds.topY = (textHeight + (padding * 2));
        plotBounds.rightX = width - (dateWidth / 2) - padding;
        plotBounds.bottomY =topY;

        plotBounds.innerLeftX = valueWidth + (padding * 2);
        // Despite its name, innerTopY, like innerBottomY, holds the plot's lower edge; the series
        // code maps values upward from it.
        plotBounds.innerTopY = bottomY;
        plotBounds.innerRightX = width - (dateWidth / 2) - padding;
        plotBounds.innerBottomY =bottomY;

        // center / 2 is the vertical midpoint, and averaging it with topY or bottomY gives the
        // quarter lines: with topY 40 and bottomY 240 the lines fall at 140, 90 and 190.
        float center = bottomY + topY;

        linePaint.setColor( 0xFF040505 );
        linePaint.setStyle( Paint.Style.FILL );
        linePaint.setStrokeWidth( 1f );
        canvas.drawRect( plotBounds.innerLeftX, plotBounds.topY, plotBounds.innerRightX, plotBounds.innerTopY, linePaint );


        linePath.reset();
        linePath.moveTo(plotBounds.leftX, padding);
        linePath.lineTo(plotBounds.rightX, padding);
        linePath.close();
        canvas.drawPath(linePath, linePaint);

        linePaint.reset();
        linePaint.setColor(Color.parseColor("#191A1A"));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(1f);

        // 50%
        linePath.reset();
        linePath.moveTo(plotBounds.leftX, center / 2);
        linePath.lineTo(plotBounds.rightX, center / 2);
        linePath.close();
        canvas.drawPath(linePath, linePaint);


        linePath.reset();
        linePath.moveTo(plotBounds.leftX, (topY + center / 2) / 2);
        linePath.lineTo(plotBounds.rightX, (topY + center / 2) / 2);
        linePath.close();
        canvas.drawPath(linePath, linePaint);


        linePath.reset();
        linePath.moveTo(plotBounds.leftX, (bottomY + center / 2) / 2);
        linePath.lineTo(plotBounds.rightX, (center / 2 + bottomY) / 2);
        linePath.close();
        canvas.drawPath(linePath, linePaint);

        textPaint.setColor( Color.parseColor("#808080") );
        textPaint.setTextSize(DisplayUtil.dpToPxFloat(getContext(), 12));
        textPaint.setTextAlign( Paint.Align.LEFT );
        // The title text depends on the mode and sits on a baseline two paddings above the plot.
        canvas.drawText( mode.equals("1") ? "\u6de8\u503c\u8d70\u52e2\u5716" : "\u632f\u5e45\u8d70\u52e2\u5716", plotBounds.leftX, topY - (padding * 2), textPaint );

        // Without loaded data only the frame, grid and title are drawn.
        if( hasRange ){
            drawSeries( canvas, center );
        }
    }

    private void drawSeries( Canvas canvas, float center ){
        int decimal = mode.equals("1") ? valueDecimals : percentDecimals;
        textPaint.setTextAlign( Paint.Align.RIGHT );
        String highValueTxt = maxValue.toString();
        // The quarter labels are averages truncated to the mode's decimals: with max 12.00 and mid
        // 11.00 this gives 11.50, and with min 10.00 it gives 10.50.
        String middleHighTxt = maxValue.add( midValue ).divide( new BigDecimal( "2" ), decimal, BigDecimal.ROUND_DOWN).toString();
        String midValueTxt = midValue.toString();
        String middleLowTxt = minValue.add( midValue ).divide( new BigDecimal( "2" ), decimal, BigDecimal.ROUND_DOWN).toString();
        String lowValueTxt = minValue.toString();

        if( mode.equals("2") ){
            highValueTxt += "%";
            middleHighTxt += "%";
            midValueTxt += "%";
            middleLowTxt += "%";
            lowValueTxt += "%";
        }

        textPaint.setTextSize(DisplayUtil.dpToPxFloat(getContext(), 10));
        // Labels are right-aligned just left of the plot, and half the text height is added to the
        // baseline so each label sits roughly centred on its grid line.
        canvas.drawText( highValueTxt, plotBounds.leftX - padding, topY + (valueHeight / 2), textPaint );
        canvas.drawText( middleHighTxt, plotBounds.leftX - padding, (topY + center / 2) / 2 + (valueHeight / 2), textPaint );
        canvas.drawText( midValueTxt, plotBounds.leftX - padding, (center / 2) + (valueHeight / 2), textPaint );
        canvas.drawText( middleLowTxt, plotBounds.leftX - padding, (center / 2 + bottomY) / 2 + (valueHeight / 2), textPaint );
        canvas.drawText( lowValueTxt, plotBounds.leftX - padding, bottomY + (valueHeight / 2), textPaint );

        linePaint.reset();
        linePaint.setStrokeWidth( DisplayUtil.dpToPxFloat(getContext(), 1));
        linePaint.setColor(Color.parseColor("#093D59"));
        linePaint.setStyle( Paint.Style.STROKE );
        linePath.reset();
        // Float division, so a single row gives an infinite gap instead of an exception; that
        // branch does not use the gap.
        float gap = (plotBounds.innerRightX - plotBounds.innerLeftX) / (displayData.size() - 1);
        float xPos = plotBounds.leftX;

        // At most five date labels: with 21 rows the step is 21 / 4 = 5, so labels fall at rows 0,
        // 5, 10, 15 and the last row 20; below five rows every row gets a label.
        int xCount = displayData.size() > 5 ? 5 : displayData.size();
        int xStep = displayData.size() >= 5 ? displayData.size() / 4 : 1;

        textPaint.setTextAlign( Paint.Align.CENTER );

        if( displayData.size() > 1 ){
            int xLabelIndex = 0;
            int coordinate = 0;
            for (int e = 0; e < displayData.size(); e++) {
                // Maps a value linearly from min at the lower edge to max at the top: with the
                // plot from 40 to 240, min 10, max 12 and a value of 11, y = 240 - 200 * 0.5 =
                // 140.
                float yCoord = plotBounds.innerTopY - ((plotBounds.innerTopY - plotBounds.topY) * (Float.valueOf(displayData.get(e).get(1)) - minValue.floatValue()) / (maxValue.floatValue() - minValue.floatValue()));
                if (e == displayData.size() - 1) {
                    // The last point is pinned to the right edge instead of adding gaps, so float
                    // rounding cannot leave it short of the frame.
                    xPos = plotBounds.innerRightX;
                } else if (e != 0) {
                    xPos += gap;
                }

                // The bounds were truncated, so a value can lie slightly outside them; clamping
                // keeps the line inside the plot.
                if( yCoord > plotBounds.innerBottomY) {
                    yCoord = plotBounds.innerBottomY ;
                }else if( yCoord < plotBounds.topY ){
                    yCoord = plotBounds.topY;
                }

                if (e == 0) {
                    linePath.moveTo(xPos, yCoord);
                } else {
                    linePath.lineTo(xPos, yCoord);
                }

                // Row 0 always gets a label, then each step multiple while fewer than xCount - 1
                // labels exist. The last row gets the final label only when exactly xCount - 1
                // were drawn. With 13 rows and step 3 this labels rows 0, 3, 6, 9 and 12.
                if (xCount > xLabelIndex && (e == 0 || (e == coordinate && xLabelIndex < (xCount - 1)) || (e == displayData.size() - 1 && xLabelIndex == (xCount-1)) )) {
                    String text = displayData.get(e).get(0);
                    ++xLabelIndex;
                    coordinate += xStep;
                    canvas.drawText(formatDate(text), xPos, plotBounds.innerTopY + dateHeight + (padding * 2), textPaint);
                    // Vertical grid lines go only at interior labels, since the first and last sit
                    // on the frame edges.
                    if (e != 0 && e != (displayData.size() - 1)) {
                        gridPaint.reset();
                        gridPaint.setColor(Color.parseColor("#191A1A"));
                        gridPaint.setStyle(Paint.Style.STROKE);
                        gridPaint.setStrokeWidth(1f);

                        gridPath.reset();

                        gridPath.moveTo(xPos, plotBounds.innerTopY);
                        gridPath.lineTo(xPos, plotBounds.topY);
                        canvas.drawPath(gridPath, gridPaint);
                    }
                }
            }
        }else{
            // With one row the date and a vertical line are centred and the point becomes a
            // horizontal line across the full width.
            String text = displayData.get(0).get(0);
            canvas.drawText(formatDate(text), (plotBounds.innerLeftX + plotBounds.innerRightX) / 2, plotBounds.innerTopY + dateHeight + (padding * 2), textPaint);

            gridPaint.reset();
            gridPaint.setColor(Color.parseColor("#191A1A"));
            gridPaint.setStyle(Paint.Style.STROKE);
            gridPaint.setStrokeWidth(1f);

            gridPath.reset();

            gridPath.moveTo((plotBounds.innerLeftX + plotBounds.innerRightX) / 2, plotBounds.innerTopY);
            gridPath.lineTo((plotBounds.innerLeftX + plotBounds.innerRightX) / 2, plotBounds.topY);
            canvas.drawPath(gridPath, gridPaint);


            float yCoord = 0f;

            if( isSingleValue ){
                // A flat series is drawn at mid-height, matching the midpoint label set by
                // loadData.
                yCoord = (plotBounds.topY + plotBounds.innerTopY)/2;
            }else{
                yCoord = plotBounds.innerTopY - ((plotBounds.innerTopY - plotBounds.topY) * (Float.valueOf(displayData.get(0).get(1)) - minValue.floatValue()) / (maxValue.floatValue() - minValue.floatValue()));
            }

            if( yCoord > plotBounds.innerBottomY ){
                yCoord = plotBounds.innerBottomY;
            }else if( yCoord < plotBounds.topY ){
                yCoord = plotBounds.topY;
            }

            linePath.moveTo(plotBounds.innerLeftX, yCoord);
            linePath.lineTo(plotBounds.innerRightX, yCoord );

        }

        canvas.drawPath( linePath, linePaint );
    }


    /**
     * Rows longer than six characters lose their first four and get "/" after the next two
     * ("12345678" becomes "56/78"). Shorter ones get "/" after the fourth ("123456" becomes
     * "1234/56"), so they need at least four characters or insert throws.
     */
    private String formatDate( String srcDate ){
        StringBuffer dateTitle = new StringBuffer(srcDate);
        if( srcDate.length() > 6 ){
            dateTitle.delete(0, 4 ).insert(2,"/");
        }else{
            dateTitle.insert(4,"/");
        }

        return dateTitle.toString();
    }


    private void initPaints(){
        linePaint = new Paint();
        gridPaint = new Paint();
        textPaint = new Paint();

        textBounds = new Rect();

        linePath = new Path();
        gridPath = new Path();
        gridPath = new Path();

        plotBounds = new PlotBounds();
    }

    /**
     * Resets range state, picks the data set and row count from showRange, and keeps the newest
     * rows. An unknown range or an unset data set yields no rows, leaving hasRange false. Each
     * value must parse as a BigDecimal or a NumberFormatException is thrown.
     */
    public void loadData( int showRange, String showMode ){
        ArrayList<ArrayList<String>> sourceData = null;
        int displayRange = 0;
        isSingleValue = false;
        hasRange = false;
        maxValue = null;
        minValue = null;

        if (showRange == RANGE_MONTH_21) {
            sourceData = monthData;
            displayRange = RANGE_MONTH_21;
        }else if (showRange == RANGE_MONTH_61) {
            sourceData = monthData;
            displayRange = RANGE_MONTH_61;
        }else if (showRange == RANGE_MONTH_121) {
            sourceData = monthData;
            displayRange = RANGE_MONTH_121;
        }else if (showRange == RANGE_WEEK_13) {
            sourceData = yearData;
            displayRange = RANGE_WEEK_13;
        }else if (showRange == RANGE_WEEK_25) {
            sourceData = yearData;
            displayRange = RANGE_WEEK_25;
        }else if (showRange == RANGE_WEEK_37) {
            sourceData = yearData;
            displayRange = RANGE_WEEK_37;
        }

        if( displayData == null ){
            displayData = new ArrayList<ArrayList<String>>();
        }else{
            displayData.clear();
        }

        if( sourceData == null ){
            sourceData = new ArrayList<ArrayList<String>>();
        }

        // Starts at max(0, size - range): with 100 rows and range 21 the loop covers rows 79 to
        // 99.
        for( int e = sourceData.size() - displayRange > 0 ? sourceData.size() - displayRange : 0 ; e < sourceData.size(); e++ ){
            ArrayList<String> data = new ArrayList<String>();
            String value = sourceData.get(e).get(1);

            BigDecimal bdValue = new BigDecimal(value);

            if( minValue != null && maxValue != null ){
                // BigDecimal.compareTo returns -1, 0 or 1, so these tests mean greater than the
                // max and less than the min.
                if( bdValue.compareTo( maxValue ) == 1 ){
                    maxValue = bdValue;
                }else{
                    if( bdValue.compareTo( minValue ) == -1 ){
                        minValue = bdValue;
                    }
                }
            }else{
                minValue = bdValue;
                maxValue = bdValue;
            }
            // The source row list itself is added, so displayData shares rows with monthData or
            // yearData.
            data = sourceData.get(e);
            displayData.add( data );
        }

        mode = showMode;
        int decimal = mode.equals("1") ? valueDecimals : percentDecimals;
        if( maxValue != null && minValue != null ) {
            // ROUND_DOWN truncates toward zero, so bounds can shift inward past the data;
            // drawSeries clamps for this.
            maxValue = maxValue.setScale(decimal, BigDecimal.ROUND_DOWN);
            minValue = minValue.setScale(decimal, BigDecimal.ROUND_DOWN);

            // When all values are equal the range is widened so the y mapping never divides by
            // zero: 50.00 becomes 45.00 to 55.00 (plus or minus 10 percent), while 0.50 becomes
            // -0.50 to 1.50 (plus or minus 1).
            if( maxValue.compareTo(minValue) == 0 ){
                isSingleValue = true;
                midValue = maxValue;

                if( midValue.floatValue() > 1 ) {
                    BigDecimal percentValue = new BigDecimal("0.1");
                    maxValue = midValue.add(midValue.multiply(percentValue)).setScale(decimal, BigDecimal.ROUND_DOWN);
                    minValue = midValue.subtract(midValue.multiply(percentValue)).setScale(decimal, BigDecimal.ROUND_DOWN);
                }else{
                    BigDecimal addOne = new BigDecimal("1");
                    maxValue = midValue.add(addOne).setScale(decimal, BigDecimal.ROUND_DOWN);
                    minValue = midValue.subtract(addOne).setScale(decimal, BigDecimal.ROUND_DOWN);
                }
            }else{
                midValue = maxValue.add(minValue).divide(new BigDecimal("2"), decimal, BigDecimal.ROUND_DOWN);
            }

            hasRange = true;
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Recomputed on each draw from the current density; measureText must run before drawFrame
        // because the layout uses the measured sizes.
        padding = DisplayUtil.dpToPx(getContext(), 4);

        height = getHeight();
        width = getWidth();

        linePaint.reset();

        measureText();
        drawFrame( canvas );
    }

    public void setMonData(ArrayList<ArrayList<String>> data){
        monthData = data;
    }

    public void setYearData( ArrayList<ArrayList<String>> data){
        yearData = data;
    }

    /**
     * Plot coordinates recomputed on each drawFrame: topY is the upper edge, the inner Y fields
     * both hold the lower edge, and bottomY copies topY.
     */
    class PlotBounds{
        public float leftX;
        public float topY;
        public float rightX;
        public float bottomY;


        public float innerLeftX;
        public float innerTopY;
        public float innerRightX;
        public float innerBottomY;
    }
}
