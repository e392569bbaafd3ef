/*
 * Draws a chart view that overrides drawGridLines and drawVolume with empty bodies and instead
 * draws one or two polylines of per-column values, with a column of labels on each side.
 * drawOverlay reads srcData.points from the highest index down, parses each text value and hands
 * it to buildSeriesPoint or buildVolumePoint. Those two map the value onto the reference lines
 * gridY[1], [3], [5], [7] and [9] by piecewise linear interpolation between five reference values
 * held in srcData's series arrays. The period field picks which of four columns (0 to 3) of those
 * arrays is used, and srcData.enabled switches between a two-line integer overlay and a one-line
 * float overlay. drawVerticalLabels prints the same reference values the points are scaled against
 * beside those lines, and drawAxisLabels prints further values chosen by period, priceType and
 * highlightFirst.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import java.util.ArrayList;

/**
 * No method here assigns a field: each reads the inherited state (srcData, period, periodOptions,
 * gridX, gridY, dataX, verticalDivideNum, the labels and paints) and draws on the given Canvas.
 * Paint colours change only through resetLabelPaint, applyLabelColor, resetSideLabelPaint and
 * applyHighlightColor.
 */
public class AfterMarketSecuritiesOver extends AfterMarketSecuritiesStock {
    private final boolean overlayEnabled = false;
    private final String logTag = "AfterMarketSecuritiesOver";
    
    /**
     * Constructor with the signature used when the view is inflated from layout XML; all setup is
     * left to the parent constructor.
     */
    public AfterMarketSecuritiesOver(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Left empty, so this chart draws no grid lines through this method.
     */
    @Override
    public void drawGridLines(Canvas canvas) {
    }
    
    /**
     * Left empty, so this chart draws no volume through this method.
     */
    @Override
    public void drawVolume(Canvas canvas) {
    }
    
    /**
     * Draws nothing while srcData is null. Otherwise it builds one vertex per column for
     * verticalDivideNum + 1 columns, then strokes the vertices as a polyline and dots each one.
     * Enabled data yields two lines, from primaryValue and secondaryValue parsed as ints; other
     * data yields one line, from primaryValue parsed as a float.
     */
    @Override
    public void drawOverlay(Canvas canvas) {
        if (srcData != null) {
            // The enabled branch plots two series and keeps a separate Path and point-list pair
            // for each; the else branch further down plots one.
            if (srcData.enabled) {
                // Both paths are filled only after the column loop, from the point lists, so the
                // lists are what the loop actually produces.
                Path spath_35 = new Path();
                Path spath_51 = new Path();
                int verticalIndex = verticalDivideNum;
                float tmpcircleX;
                int tmp_35, tmp_51;
                // Parallel lists: entry k of pointX and entry k of pointY form one vertex. The _51
                // pair holds the secondary line, and every build call appends to both lists of its
                // pair, so the two lists always have the same length.
                ArrayList<Float> pointX = new ArrayList<Float>();
                ArrayList<Float> pointY = new ArrayList<Float>();
                ArrayList<Float> pointX_51 = new ArrayList<Float>();
                ArrayList<Float> pointY_51 = new ArrayList<Float>();

                // i counts up from 0 while verticalIndex counts down from verticalDivideNum, and
                // both limits are reached together. Screen column 0 therefore shows
                // points.get(verticalDivideNum) and the last column shows points.get(0), so points
                // must hold at least verticalDivideNum + 1 entries.
                for(int i = 0; i < this.verticalDivideNum + 1 && verticalIndex >= 0; verticalIndex--, i++){
                    if(srcData.enabled){
                        // Spaces are trimmed and commas stripped before parsing, so " 1,250 "
                        // becomes 1250. trim() runs outside the try, so primaryValue and
                        // secondaryValue must be non-null; only parse failures are caught.
                        StringBuilder sbTmp_35 = new StringBuilder(srcData.points.get(verticalIndex).primaryValue.trim().replaceAll(",", ""));
                        try {
                            tmp_35 = Integer.parseInt(sbTmp_35.toString());
                        }catch (Exception ex){
                            // Any text Integer.parseInt rejects, such as a decimal like 12.5 or a
                            // number beyond int range, is plotted as 0. buildVolumePoint normally
                            // puts that on the centre line gridY[5].
                            tmp_35 = 0;
                        }
                        // The builder is replaced with the secondary value, and the same trimming,
                        // comma stripping and fallback to 0 apply.
                        sbTmp_35 = new StringBuilder(srcData.points.get(verticalIndex).secondaryValue.trim().replaceAll(",", ""));
                        try {
                            tmp_51 = Integer.parseInt(sbTmp_35.toString());
                        }catch (Exception ex){
                            tmp_51 = 0;
                        }
                    }else {
                        StringBuilder sbTmp_35 = new StringBuilder(srcData.points.get(verticalIndex).primaryValue.trim().replaceAll(",", ""));
                        try {
                            tmp_35 = Integer.parseInt(sbTmp_35.toString());
                        }catch (Exception ex){
                            tmp_35 = 0;
                        }
                        sbTmp_35 = new StringBuilder(srcData.points.get(verticalIndex).secondaryValue.trim().replaceAll(",", ""));
                        try {
                            tmp_51 = Integer.parseInt(sbTmp_35.toString());
                        }catch (Exception ex){
                            tmp_51 = 0;
                        }
                    }

                    // Each vertex sits halfway between two adjacent column edges: dataX[2] = 40
                    // and dataX[3] = 60 give x = 50. dataX therefore needs verticalDivideNum + 2
                    // entries.
                    tmpcircleX = (this.dataX[i] + this.dataX[i + 1]) / 2;
                    // period selects the column, 0 to 3, of the reference arrays that scales this
                    // point. A period matching none of periodOptions[0..2] falls to column 3. The
                    // test uses ==, so if these are objects it compares references rather than
                    // calling equals().
                    if(period == periodOptions[0]){
                        // tag true scales the primary value against the series51 to series55 set.
                        // tag false scales the secondary value against the series26 to series30
                        // set.
                        buildVolumePoint(0, i, pointX, pointY, tmp_35, true, tmpcircleX, spath_35);
                        buildVolumePoint(0, i, pointX_51, pointY_51, tmp_51, false, tmpcircleX, spath_51);
                    }else if(period == periodOptions[1]){
                        buildVolumePoint(1, i, pointX, pointY, tmp_35, true, tmpcircleX, spath_35);
                        buildVolumePoint(1, i, pointX_51, pointY_51, tmp_51, false, tmpcircleX, spath_51);
                    }else if(period == periodOptions[2]){
                        buildVolumePoint(2, i, pointX, pointY, tmp_35, true, tmpcircleX, spath_35);
                        buildVolumePoint(2, i, pointX_51, pointY_51, tmp_51, false, tmpcircleX, spath_35);
                    }else{
                        buildVolumePoint(3, i, pointX, pointY, tmp_35, true, tmpcircleX, spath_35);
                        buildVolumePoint(3, i, pointX_51, pointY_51, tmp_51, false, tmpcircleX, spath_51);
                    }
                }
                // The polyline is rebuilt from the lists: moveTo starts at the first vertex and
                // lineTo joins each later one. An empty list leaves the path empty.
                int count = pointX.size();
                for(int i = 0; i < count; i++){
                    if(i == 0)
                        spath_35.moveTo(pointX.get(i), pointY.get(i));
                    else
                        spath_35.lineTo(pointX.get(i), pointY.get(i));
                }
                // The line is drawn before the vertex dots, so the dots are painted on top of it.
                canvas.drawPath(spath_35, otherTwoLinePaint);
                for(int i = 0; i < count; i++){    //draw endPoint
                    canvas.drawPoint(pointX.get(i), pointY.get(i), otherTwoFillPaint);
                }
                // The secondary line repeats the same steps from its own lists and is drawn with
                // the otherThree paints.
                count = pointX_51.size();
                for(int i = 0; i < count; i++){
                    if(i == 0)
                        spath_51.moveTo(pointX_51.get(i), pointY_51.get(i));
                    else
                        spath_51.lineTo(pointX_51.get(i), pointY_51.get(i));
                }
                canvas.drawPath(spath_51, otherThreeLinePaint);
                for(int i = 0; i < count; i++){    //draw endPoint
                    canvas.drawPoint(pointX_51.get(i), pointY_51.get(i), otherThreeFillPaint);
                }
            }else{
                // Single-line mode: only primaryValue is read. It is parsed as a float, so
                // fractions survive, and "1,234.5" after comma stripping becomes 1234.5. Text that
                // fails to parse becomes 0.
                Path spath = new Path();
                float tmp;
                int verticalIndex = verticalDivideNum;
                float tmpcircleX;
                ArrayList<Float> pointX = new ArrayList<Float>();
                ArrayList<Float> pointY = new ArrayList<Float>();

                for(int i = 0; i < this.verticalDivideNum + 1 && verticalIndex >= 0; verticalIndex--, i++){
                    // As in the enabled branch, trim() runs before the try, so a null primaryValue
                    // is not caught.
                    StringBuilder sbTmp = new StringBuilder(srcData.points.get(verticalIndex).primaryValue.trim().replaceAll(",", ""));
                    try {
                        tmp = Float.parseFloat(sbTmp.toString());
                    }catch (Exception ex){
                        tmp = 0;
                    }
                    tmpcircleX = (this.dataX[i] + this.dataX[i + 1]) / 2;
                    // The column selection matches the enabled branch, but each point goes through
                    // buildSeriesPoint and its series31 to series35 set.
                    if(period == periodOptions[0]){
                        buildSeriesPoint(0, i, pointX, pointY, tmp, tmpcircleX, spath);
                    }else if(period == periodOptions[1]){
                        buildSeriesPoint(1, i, pointX, pointY, tmp, tmpcircleX, spath);
                    }else if(period == periodOptions[2]){
                        buildSeriesPoint(2, i, pointX, pointY, tmp, tmpcircleX, spath);
                    }else{
                        buildSeriesPoint(3, i, pointX, pointY, tmp, tmpcircleX, spath);
                    }
                }
                // The path and dots come from the single list pair and use the otherTwo paints,
                // the same ones the primary line uses in enabled mode.
                int count = pointX.size();
                for(int i = 0; i < count; i++){
                    if(i == 0)
                        spath.moveTo(pointX.get(i), pointY.get(i));
                    else
                        spath.lineTo(pointX.get(i), pointY.get(i));
                }
                canvas.drawPath(spath, otherTwoLinePaint);
                for(int i = 0; i < count; i++){    //draw endPoint
                    canvas.drawPoint(pointX.get(i), pointY.get(i), otherTwoFillPaint);
                }
            }
        }

    }
    
    /**
     * Maps one value to a vertex using the five reference values in column index: series31 sits at
     * gridY[1], series32 at gridY[3], series35 at gridY[5], series34 at gridY[7] and series33 at
     * gridY[9]. Values above series35 go to the upper half, a zero that is not above it goes to
     * gridY[5], and other values go to the lower half. Each call appends exactly one x and one y.
     */
    private void buildSeriesPoint(int index, int tmpPositionY, ArrayList<Float> pointX, ArrayList<Float> pointY, float point, float tmpcircleX, Path spath){
        float tmpMax = srcData.series35[index];
        float tmpMin = srcData.series31[index];
        float tmpupPrice = srcData.series32[index];
        float tmpupPriceStop = srcData.series33[index];
        float tmpdownPriceStop = srcData.series34[index];
        // Upper half. An exact match with series31 or series32 snaps straight to its line without
        // any arithmetic.
        if(point > tmpMax){
            if(point == tmpMin){
                pointY.add(gridY[1]);
            }else if(point == tmpupPrice){
                pointY.add(gridY[3]);
            }else if(point < tmpupPrice){
                // Between series35 and series32 the offset below gridY[3] is the distance from
                // tmpupPrice divided by units per pixel. With tmpupPrice 110, tmpMax 100, gridY[3]
                // 100 and gridY[5] 200 there are 0.1 units per pixel, so point 105 gives 50 and y
                // = 150. The int cast truncates the offset.
                pointY.add(gridY[3] + (int) ((tmpupPrice - point) / ((tmpupPrice - tmpMax) / (gridY[5] - gridY[3]))));
            }else{
                // Above series32 the offset is measured from gridY[1] using the series31 to
                // series32 scale. With tmpMin 120, tmpupPrice 110, gridY[1] 0 and gridY[3] 100,
                // point 115 gives y = 50; a point above 120 gives a negative offset and lands
                // above gridY[1].
                pointY.add(gridY[1] + (int) ((tmpMin - point) / ((tmpMin - tmpupPrice) / (gridY[3] - gridY[1]))));
            }
            pointX.add(tmpcircleX);
        }else if(point == 0){
            pointX.add(tmpcircleX);
            pointY.add(gridY[5]);
        }else{
            // Lower half covers any nonzero value at or below series35. A value equal to series35
            // reaches the last formula with zero distance and lands on gridY[5].
            if(point == tmpupPriceStop){
                pointY.add(gridY[9]);
            }else if(point == tmpdownPriceStop){
                pointY.add(gridY[7]);
            }else if(point > tmpupPriceStop && point < tmpdownPriceStop){
                // Strictly between series33 and series34 the offset is measured down from
                // gridY[7]. If the two bounds of a band are equal, the scale is 0, float division
                // gives Infinity or NaN, and the int cast turns these into Integer.MAX_VALUE,
                // Integer.MIN_VALUE or 0.
                pointY.add(gridY[7] + (int) ((tmpdownPriceStop - point) / ((tmpdownPriceStop - tmpupPriceStop) / (gridY[9] - gridY[7]))));
            }else{
                // All remaining values, including those below series33, use the
                // series35-to-series34 scale measured from gridY[5]. Values below series33
                // therefore extrapolate with that band's scale.
                pointY.add(gridY[5] + (int) ((tmpMax - point) / ((tmpMax - tmpdownPriceStop) / (gridY[7] - gridY[5]))));
            }
            pointX.add(tmpcircleX);
        }
    }

    /**
     * Integer counterpart of buildSeriesPoint, with its reference set chosen by tag. true reads
     * series55 for gridY[5], series51 for gridY[1], series52 for gridY[3], series54 for gridY[7]
     * and series53 for gridY[9]; false reads series30, 26, 27, 29 and 28 for the same lines.
     * drawVerticalLabels prints the false set when enabled, and drawAxisLabels prints the true set
     * when priceType is typeCodes[1].
     */
    private void buildVolumePoint(int index, int tmpPositionY, ArrayList<Float> pointX, ArrayList<Float> pointY, int point, boolean tag, float tmpcircleX, Path spath){
        float tmpMax;
        float tmpupVolume;
        float tmpdownVolume;
        float tmpPlusVolumeDown;
        float tmpPlusVolumeUp;
        if(tag) {
            tmpMax = srcData.series55[index];
            tmpupVolume = srcData.series51[index];
            tmpdownVolume = srcData.series52[index];
            tmpPlusVolumeDown = srcData.series53[index];
            tmpPlusVolumeUp = srcData.series54[index];
        }else{
            tmpMax = srcData.series30[index];
            tmpupVolume = srcData.series26[index];
            tmpdownVolume = srcData.series27[index];
            tmpPlusVolumeDown = srcData.series28[index];
            tmpPlusVolumeUp = srcData.series29[index];
        }
        // The int point is widened to float for each comparison with the reference values, so
        // above 2^24 an exact-match snap can hit or miss through rounding.
        if(point > tmpMax){
            if(point == tmpupVolume){
                pointY.add(gridY[1]);
            }else if(point == tmpdownVolume){
                pointY.add(gridY[3]);
            }else if(point < tmpdownVolume){
                // Between tmpMax and tmpdownVolume the offset is measured down from gridY[3]. With
                // tmpdownVolume 500, tmpMax 100, gridY[3] 100 and gridY[5] 300 there are 2 units
                // per pixel, so point 300 sits 100 pixels lower, at y = 200.
                pointY.add(gridY[3] + (int) ((tmpdownVolume - point) / ((tmpdownVolume - tmpMax) / (gridY[5] - gridY[3]))));
            }else{
                // Values above tmpdownVolume, including those past tmpupVolume, are measured from
                // gridY[1] on the tmpupVolume-to-tmpdownVolume scale.
                pointY.add(gridY[1] + (int) ((tmpupVolume - point) / ((tmpupVolume - tmpdownVolume) / (gridY[3] - gridY[1]))));
            }
            pointX.add(tmpcircleX);
        }else if(point == 0){
            pointX.add(tmpcircleX);
            pointY.add(gridY[5]);
        }else{
            // Lower half, tested in order: an exact tmpPlusVolumeDown snaps to gridY[9] and an
            // exact tmpPlusVolumeUp snaps to gridY[7].
            if(point == tmpPlusVolumeDown){
                pointY.add(gridY[9]);
            }else if(point == tmpPlusVolumeUp){
                pointY.add(gridY[7]);
            }else if(point < tmpPlusVolumeUp){
                // This band test has no lower bound, so any value under tmpPlusVolumeUp uses the
                // gridY[7]-to-gridY[9] scale and can pass gridY[9]. With up 40, down 10, gridY[7]
                // 300 and gridY[9] 360 there are 0.5 units per pixel, so point 25 gives 30 and y =
                // 330.
                pointY.add(gridY[7] + (int) ((tmpPlusVolumeUp - point) / ((tmpPlusVolumeUp - tmpPlusVolumeDown) / (gridY[9] - gridY[7]))));
            }else{
                // Values between tmpPlusVolumeUp and tmpMax are measured down from the centre line
                // gridY[5].
                pointY.add(gridY[5] + (int) ((tmpMax - point) / ((tmpMax - tmpPlusVolumeUp) / (gridY[7] - gridY[5]))));
            }
            pointX.add(tmpcircleX);
        }
    }
    
    /**
     * Casting to long truncates toward zero: 1234.9f gives "1234" and -2.7f gives "-2". NaN casts
     * to 0.
     */
    private String wholePart(float value) {
        return String.valueOf((long) value);
    }

    /**
     * Draws seven left-hand labels at gridX[0], one per slot i. Slot 0 sits between gridY[0] and
     * gridY[1], slot 1 between gridY[1] and gridY[2], slots 2 to 4 on gridY[3], gridY[5] and
     * gridY[7], slot 5 between gridY[8] and gridY[9], and slot 6 between gridY[9] and gridY[10].
     * Adding half of textSize moves the baseline, which drawText places at y, down so the text
     * sits around that height.
     */
    @Override
    public void drawAxisLabels(Canvas canvas) {
        for(int i = 0; i < 7; i++) {
            // Called at the start of every slot, so each slot begins from resetLabelPaint's
            // settings rather than the colour applied for the previous slot.
            resetLabelPaint();
            if (i == 0) {
                // Slot 0 shows leftTopLabel, or a dash when it is null, whatever the state of
                // srcData.
                if(leftTopLabel == null)
                    canvas.drawText("-", gridX[0], (gridY[0] + gridY[1]) / 2 + textSize / 2, this.labelPaint);
                else{
                    // With highlightFirst set the label keeps the reset paint; otherwise
                    // applyLabelColor recolours it for slot 0.
                    if(highlightFirst){
                        canvas.drawText(leftTopLabel, gridX[0], (gridY[0] + gridY[1]) / 2 + textSize / 2, this.labelPaint);
                    }else {
                        applyLabelColor(priceType, i, labelPaint);
                        canvas.drawText(leftTopLabel, gridX[0], (gridY[0] + gridY[1]) / 2 + textSize / 2, this.labelPaint);
                    }
                }
            } else if (i == 1) {
                // Slots 1 to 5 show a dash while srcData is null. Once srcData is set, equals is
                // called on priceType, so priceType must be non-null. A priceType matching neither
                // typeCodes[1] nor typeCodes[2] leaves the slot without text, with only the colour
                // applied.
                if(srcData == null){
                    canvas.drawText("-", gridX[0], (gridY[1] + gridY[2]) / 2 + textSize / 2, this.labelPaint);
                }else {
                    applyLabelColor(priceType, i, labelPaint);
                    // The column rule is the same as in drawOverlay: periodOptions[0..2] select
                    // columns 0 to 2 and any other period selects column 3.
                    if (period == periodOptions[0]) {
                        // For typeCodes[1], enabled data prints series51 through string
                        // concatenation, so a float keeps its fraction, as in 1500.0. Other data
                        // prints series56 through wholePart, which drops the fraction.
                        if (priceType.equals(typeCodes[1])) {
                            if (srcData.enabled) {
                                canvas.drawText(srcData.series51[0] + "", gridX[0], (gridY[1] + gridY[2]) / 2 + textSize / 2, this.labelPaint);
                            } else {
                                canvas.drawText(wholePart(srcData.series56[0]), gridX[0], (gridY[1] + gridY[2]) / 2 + textSize / 2, this.labelPaint);
                            }
                        } else if (priceType.equals(typeCodes[2])) {
                            // For typeCodes[2], enabled data with highlightFirst prints series01
                            // and other data prints series06, each replaced by a dash when exactly
                            // 0. Enabled data without highlightFirst prints the ready-made string
                            // priceLabels[0].
                            if (srcData.enabled) {
                                if(highlightFirst){
                                    canvas.drawText((srcData.series01[0] != 0? srcData.series01[0] + "" : "-"), gridX[0], (gridY[1] + gridY[2]) / 2 + textSize / 2, this.labelPaint);
                                }else {
                                    canvas.drawText(priceLabels[0], gridX[0], (gridY[1] + gridY[2]) / 2 + textSize / 2, this.labelPaint);
                                }
                            } else {
                                canvas.drawText((srcData.series06[0] != 0? srcData.series06[0] + "" : "-"), gridX[0], (gridY[1] + gridY[2]) / 2 + textSize / 2, this.labelPaint);
                            }
                        }
                    } else if (period == periodOptions[1]) {
                        if (priceType.equals(typeCodes[1])) {
                            if (srcData.enabled) {
                                canvas.drawText(srcData.series51[1] + "", gridX[0], (gridY[1] + gridY[2]) / 2 + textSize / 2, this.labelPaint);
                            } else {
                                canvas.drawText(wholePart(srcData.series56[1]), gridX[0], (gridY[1] + gridY[2]) / 2 + textSize / 2, this.labelPaint);
                            }
                        } else if (priceType.equals(typeCodes[2])) {
                            if (srcData.enabled) {
                                if(highlightFirst){
                                    canvas.drawText((srcData.series01[1] != 0? srcData.series01[1] + "" : "-"), gridX[0], (gridY[1] + gridY[2]) / 2 + textSize / 2, this.labelPaint);
                                }else {
                                    canvas.drawText(priceLabels[0], gridX[0], (gridY[1] + gridY[2]) / 2 + textSize / 2, this.labelPaint);
                                }
                            } else {
                                canvas.drawText((srcData.series06[1] != 0? srcData.series06[1] + "" : "-"), gridX[0], (gridY[1] + gridY[2]) / 2 + textSize / 2, this.labelPaint);
                            }
                        }
                    } else if (period == periodOptions[2]) {
                        if (priceType.equals(typeCodes[1])) {
                            if (srcData.enabled) {
                                canvas.drawText(srcData.series51[2] + "", gridX[0], (gridY[1] + gridY[2]) / 2 + textSize / 2, this.labelPaint);
                            } else {
                                canvas.drawText(wholePart(srcData.series56[2]), gridX[0], (gridY[1] + gridY[2]) / 2 + textSize / 2, this.labelPaint);
                            }
                        } else if (priceType.equals(typeCodes[2])) {
                            if (srcData.enabled) {
                                if(highlightFirst){
                                    canvas.drawText((srcData.series01[2] != 0? srcData.series01[2] + "" : "-"), gridX[0], (gridY[1] + gridY[2]) / 2 + textSize / 2, this.labelPaint);
                                }else {
                                    canvas.drawText(priceLabels[0], gridX[0], (gridY[1] + gridY[2]) / 2 + textSize / 2, this.labelPaint);
                                }
                            } else {
                                canvas.drawText((srcData.series06[2] != 0? srcData.series06[2] + "" : "-"), gridX[0], (gridY[1] + gridY[2]) / 2 + textSize / 2, this.labelPaint);
                            }
                        }
                    } else {
                        // Column 3 also catches any period that matched none of
                        // periodOptions[0..2].
                        if (priceType.equals(typeCodes[1])) {
                            if (srcData.enabled) {
                                canvas.drawText(srcData.series51[3] + "", gridX[0], (gridY[1] + gridY[2]) / 2 + textSize / 2, this.labelPaint);
                            } else {
                                canvas.drawText(wholePart(srcData.series56[3]), gridX[0], (gridY[1] + gridY[2]) / 2 + textSize / 2, this.labelPaint);
                            }
                        } else if (priceType.equals(typeCodes[2])) {
                            if (srcData.enabled) {
                                if(highlightFirst){
                                    canvas.drawText((srcData.series01[3] != 0? srcData.series01[3] + "" : "-"), gridX[0], (gridY[1] + gridY[2]) / 2 + textSize / 2, this.labelPaint);
                                }else {
                                    canvas.drawText(priceLabels[0], gridX[0], (gridY[1] + gridY[2]) / 2 + textSize / 2, this.labelPaint);
                                }
                            } else {
                                canvas.drawText((srcData.series06[3] != 0? srcData.series06[3] + "" : "-"), gridX[0], (gridY[1] + gridY[2]) / 2 + textSize / 2, this.labelPaint);
                            }
                        }
                    }
                }
            } else if (i == 2) {
                // Slot 2 sits on gridY[3] and reads the second value of each set: series52,
                // series57, series02, series07 or priceLabels[1].
                if(srcData == null){
                    canvas.drawText("-", gridX[0], gridY[3] + textSize / 2, this.labelPaint);
                }else {
                    applyLabelColor(priceType, i, labelPaint);
                    if (period == periodOptions[0]) {
                        if (priceType.equals(typeCodes[1])) {
                            if (srcData.enabled) {
                                canvas.drawText(srcData.series52[0] + "", gridX[0], gridY[3] + textSize / 2, this.labelPaint);
                            } else {
                                canvas.drawText(wholePart(srcData.series57[0]), gridX[0], gridY[3] + textSize / 2, this.labelPaint);
                            }
                        } else if (priceType.equals(typeCodes[2])) {
                            if (srcData.enabled) {
                                if(highlightFirst){
                                    canvas.drawText((srcData.series02[0] != 0)? srcData.series02[0] + "" : "-", gridX[0], gridY[3] + textSize / 2, this.labelPaint);
                                }else {
                                    // In this case the text is drawn at gridY[3] itself, without
                                    // the half-textSize shift the other branches add.
                                    canvas.drawText(priceLabels[1], gridX[0], gridY[3], this.labelPaint);
                                }
                            } else {
                                canvas.drawText((srcData.series07[0] != 0)? srcData.series07[0] + "" : "-", gridX[0], gridY[3] + textSize / 2, this.labelPaint);
                            }
                        }
                    } else if (period == periodOptions[1]) {
                        if (priceType.equals(typeCodes[1])) {
                            if (srcData.enabled) {
                                canvas.drawText(srcData.series52[1] + "", gridX[0], gridY[3] + textSize / 2, this.labelPaint);
                            } else {
                                canvas.drawText(wholePart(srcData.series57[1]), gridX[0], gridY[3] + textSize / 2, this.labelPaint);
                            }
                        } else if (priceType.equals(typeCodes[2])) {
                            if (srcData.enabled) {
                                if(highlightFirst){
                                    canvas.drawText((srcData.series02[1] != 0)? srcData.series02[1] + "" : "-", gridX[0], gridY[3] + textSize / 2, this.labelPaint);
                                }else {
                                    canvas.drawText(priceLabels[1], gridX[0], gridY[3], this.labelPaint);
                                }
                            } else {
                                canvas.drawText((srcData.series07[1] != 0)? srcData.series07[1] + "" : "-", gridX[0], gridY[3] + textSize / 2, this.labelPaint);
                            }
                        }
                    } else if (period == periodOptions[2]) {
                        if (priceType.equals(typeCodes[1])) {
                            if (srcData.enabled) {
                                canvas.drawText(srcData.series52[2] + "", gridX[0], gridY[3] + textSize / 2, this.labelPaint);
                            } else {
                                canvas.drawText(wholePart(srcData.series57[2]), gridX[0], gridY[3] + textSize / 2, this.labelPaint);
                            }
                        } else if (priceType.equals(typeCodes[2])) {
                            if (srcData.enabled) {
                                if(highlightFirst){
                                    canvas.drawText((srcData.series02[2] != 0)? srcData.series02[2] + "" : "-", gridX[0], gridY[3] + textSize / 2, this.labelPaint);
                                }else {
                                    canvas.drawText(priceLabels[1], gridX[0], gridY[3], this.labelPaint);
                                }
                            } else {
                                canvas.drawText((srcData.series07[2] != 0)? srcData.series07[2] + "" : "-", gridX[0], gridY[3] + textSize / 2, this.labelPaint);
                            }
                        }
                    } else {
                        if (priceType.equals(typeCodes[1])) {
                            if (srcData.enabled) {
                                canvas.drawText(srcData.series52[3] + "", gridX[0], gridY[3] + textSize / 2, this.labelPaint);
                            } else {
                                canvas.drawText(wholePart(srcData.series57[3]), gridX[0], gridY[3] + textSize / 2, this.labelPaint);
                            }
                        } else if (priceType.equals(typeCodes[2])) {
                            if (srcData.enabled) {
                                if(highlightFirst){
                                    canvas.drawText((srcData.series02[3] != 0)? srcData.series02[3] + "" : "-", gridX[0], gridY[3] + textSize / 2, this.labelPaint);
                                }else {
                                    canvas.drawText(priceLabels[1], gridX[0], gridY[3], this.labelPaint);
                                }
                            } else {
                                canvas.drawText((srcData.series07[3] != 0)? srcData.series07[3] + "" : "-", gridX[0], gridY[3] + textSize / 2, this.labelPaint);
                            }
                        }
                    }
                }
            } else if (i == 3) {
                // Slot 3 is the centre line gridY[5]. Without data it shows "0" rather than a
                // dash, the same line where drawOverlay places a zero value.
                if(srcData == null){
                    canvas.drawText("0", gridX[0], gridY[5] + textSize / 2, this.labelPaint);
                }else {
                    applyLabelColor(priceType, i, labelPaint);
                    if (period == periodOptions[0]) {
                        if (priceType.equals(typeCodes[1])) {
                            if (srcData.enabled) {
                                canvas.drawText(srcData.series55[0] + "", gridX[0], gridY[5] + textSize / 2, this.labelPaint);
                            } else {
                                canvas.drawText(wholePart(srcData.series60[0]), gridX[0], gridY[5] + textSize / 2, this.labelPaint);
                            }
                        } else if (priceType.equals(typeCodes[2])) {
                            // Here series05 and series10 are printed as they are, even when 0,
                            // with no dash in their place.
                            if (srcData.enabled) {
                                if(highlightFirst){
                                    canvas.drawText(srcData.series05[0] + "", gridX[0], gridY[5] + textSize / 2, this.labelPaint);
                                }else {
                                    canvas.drawText(priceLabels[2], gridX[0], gridY[5], this.labelPaint);
                                }
                            } else {
                                canvas.drawText(srcData.series10[0] + "", gridX[0], gridY[5] + textSize / 2, this.labelPaint);
                            }
                        }
                    } else if (period == periodOptions[1]) {
                        if (priceType.equals(typeCodes[1])) {
                            if (srcData.enabled) {
                                canvas.drawText(srcData.series55[1] + "", gridX[0], gridY[5] + textSize / 2, this.labelPaint);
                            } else {
                                canvas.drawText(wholePart(srcData.series60[1]), gridX[0], gridY[5] + textSize / 2, this.labelPaint);
                            }
                        } else if (priceType.equals(typeCodes[2])) {
                            if (srcData.enabled) {
                                if(highlightFirst){
                                    canvas.drawText(srcData.series05[1] + "", gridX[0], gridY[5] + textSize / 2, this.labelPaint);
                                }else {
                                    canvas.drawText(priceLabels[2], gridX[0], gridY[5], this.labelPaint);
                                }
                            } else {
                                canvas.drawText(srcData.series10[1] + "", gridX[0], gridY[5] + textSize / 2, this.labelPaint);
                            }
                        }
                    } else if (period == periodOptions[2]) {
                        if (priceType.equals(typeCodes[1])) {
                            if (srcData.enabled) {
                                canvas.drawText(srcData.series55[2] + "", gridX[0], gridY[5] + textSize / 2, this.labelPaint);
                            } else {
                                canvas.drawText(wholePart(srcData.series60[2]), gridX[0], gridY[5] + textSize / 2, this.labelPaint);
                            }
                        } else if (priceType.equals(typeCodes[2])) {
                            if (srcData.enabled) {
                                if(highlightFirst){
                                    canvas.drawText(srcData.series05[2] + "", gridX[0], gridY[5] + textSize / 2, this.labelPaint);
                                }else {
                                    canvas.drawText(priceLabels[2], gridX[0], gridY[5], this.labelPaint);
                                }
                            } else {
                                canvas.drawText(srcData.series10[2] + "", gridX[0], gridY[5] + textSize / 2, this.labelPaint);
                            }
                        }
                    } else {
                        if (priceType.equals(typeCodes[1])) {
                            if (srcData.enabled) {
                                canvas.drawText(srcData.series55[3] + "", gridX[0], gridY[5] + textSize / 2, this.labelPaint);
                            } else {
                                canvas.drawText(wholePart(srcData.series60[3]), gridX[0], gridY[5] + textSize / 2, this.labelPaint);
                            }
                        } else if (priceType.equals(typeCodes[2])) {
                            if (srcData.enabled) {
                                if(highlightFirst){
                                    canvas.drawText(srcData.series05[3] + "", gridX[0], gridY[5] + textSize / 2, this.labelPaint);
                                }else {
                                    canvas.drawText(priceLabels[2], gridX[0], gridY[5], this.labelPaint);
                                }
                            } else {
                                canvas.drawText(srcData.series10[3] + "", gridX[0], gridY[5] + textSize / 2, this.labelPaint);
                            }
                        }
                    }
                }
            } else if (i == 4) {
                // Slot 4 sits on gridY[7] and reads series54, series59, series04, series09 or
                // priceLabels[3], with a dash for a zero series04 or series09.
                if(srcData == null){
                    canvas.drawText("-", gridX[0], gridY[7] + textSize / 2, this.labelPaint);
                }else {
                    applyLabelColor(priceType, i, labelPaint);
                    if (period == periodOptions[0]) {
                        if (priceType.equals(typeCodes[1])) {
                            if (srcData.enabled) {
                                canvas.drawText(srcData.series54[0] + "", gridX[0], gridY[7] + textSize / 2, this.labelPaint);
                            } else {
                                canvas.drawText(wholePart(srcData.series59[0]), gridX[0], gridY[7] + textSize / 2, this.labelPaint);
                            }
                        } else if (priceType.equals(typeCodes[2])) {
                            if (srcData.enabled) {
                                if(highlightFirst){
                                    canvas.drawText((srcData.series04[0] != 0)? srcData.series04[0] + "" : "-", gridX[0], gridY[7] + textSize / 2, this.labelPaint);
                                }else {
                                    canvas.drawText(priceLabels[3], gridX[0], gridY[7], this.labelPaint);
                                }
                            } else {
                                canvas.drawText((srcData.series09[0] != 0)? srcData.series09[0] + "" : "-", gridX[0], gridY[7] + textSize / 2, this.labelPaint);
                            }
                        }
                    } else if (period == periodOptions[1]) {
                        if (priceType.equals(typeCodes[1])) {
                            if (srcData.enabled) {
                                canvas.drawText(srcData.series54[1] + "", gridX[0], gridY[7] + textSize / 2, this.labelPaint);
                            } else {
                                canvas.drawText(wholePart(srcData.series59[1]), gridX[0], gridY[7] + textSize / 2, this.labelPaint);
                            }
                        } else if (priceType.equals(typeCodes[2])) {
                            if (srcData.enabled) {
                                if(highlightFirst){
                                    canvas.drawText((srcData.series04[1] != 0)? srcData.series04[1] + "" : "-", gridX[0], gridY[7] + textSize / 2, this.labelPaint);
                                }else {
                                    canvas.drawText(priceLabels[3], gridX[0], gridY[7], this.labelPaint);
                                }
                            } else {
                                canvas.drawText((srcData.series09[1] != 0)? srcData.series09[1] + "" : "-", gridX[0], gridY[7] + textSize / 2, this.labelPaint);
                            }
                        }
                    } else if (period == periodOptions[2]) {
                        if (priceType.equals(typeCodes[1])) {
                            if (srcData.enabled) {
                                canvas.drawText(srcData.series54[2] + "", gridX[0], gridY[7] + textSize / 2, this.labelPaint);
                            } else {
                                canvas.drawText(wholePart(srcData.series59[2]), gridX[0], gridY[7] + textSize / 2, this.labelPaint);
                            }
                        } else if (priceType.equals(typeCodes[2])) {
                            if (srcData.enabled) {
                                if(highlightFirst){
                                    canvas.drawText((srcData.series04[2] != 0)? srcData.series04[2] + "" : "-", gridX[0], gridY[7] + textSize / 2, this.labelPaint);
                                }else {
                                    canvas.drawText(priceLabels[3], gridX[0], gridY[7], this.labelPaint);
                                }
                            } else {
                                canvas.drawText((srcData.series09[2] != 0)? srcData.series09[2] + "" : "-", gridX[0], gridY[7] + textSize / 2, this.labelPaint);
                            }
                        }
                    } else {
                        if (priceType.equals(typeCodes[1])) {
                            if (srcData.enabled) {
                                canvas.drawText(srcData.series54[3] + "", gridX[0], gridY[7] + textSize / 2, this.labelPaint);
                            } else {
                                canvas.drawText(wholePart(srcData.series59[3]), gridX[0], gridY[7] + textSize / 2, this.labelPaint);
                            }
                        } else if (priceType.equals(typeCodes[2])) {
                            if (srcData.enabled) {
                                if(highlightFirst){
                                    canvas.drawText((srcData.series04[3] != 0)? srcData.series04[3] + "" : "-", gridX[0], gridY[7] + textSize / 2, this.labelPaint);
                                }else {
                                    canvas.drawText(priceLabels[3], gridX[0], gridY[7], this.labelPaint);
                                }
                            } else {
                                canvas.drawText((srcData.series09[3] != 0)? srcData.series09[3] + "" : "-", gridX[0], gridY[7] + textSize / 2, this.labelPaint);
                            }
                        }
                    }
                }
            } else if (i == 5) {
                // Slot 5 sits between gridY[8] and gridY[9] and reads series53, series58,
                // series03, series08 or priceLabels[4].
                if(srcData == null){
                    canvas.drawText("-", gridX[0], (gridY[8] + gridY[9]) / 2 + textSize / 2, this.labelPaint);
                }else {
                    applyLabelColor(priceType, i, labelPaint);
                    if (period == periodOptions[0]) {
                        if (priceType.equals(typeCodes[1])) {
                            if (srcData.enabled) {
                                canvas.drawText(srcData.series53[0] + "", gridX[0], (gridY[8] + gridY[9]) / 2 + textSize / 2, this.labelPaint);
                            } else {
                                canvas.drawText(wholePart(srcData.series58[0]), gridX[0], (gridY[8] + gridY[9]) / 2 + textSize / 2, this.labelPaint);
                            }
                        } else if (priceType.equals(typeCodes[2])) {
                            if (srcData.enabled) {
                                if(highlightFirst){
                                    canvas.drawText((srcData.series03[0] != 0)? srcData.series03[0] + "" : "-", gridX[0], (gridY[8] + gridY[9]) / 2 + textSize / 2, this.labelPaint);
                                }else {
                                    canvas.drawText(priceLabels[4], gridX[0], (gridY[9] + gridY[8]) / 2 + textSize / 2, this.labelPaint);
                                }
                            } else {
                                canvas.drawText((srcData.series08[0] != 0)? srcData.series08[0] + "" : "-", gridX[0], (gridY[8] + gridY[9]) / 2 + textSize / 2, this.labelPaint);
                            }
                        }
                    } else if (period == periodOptions[1]) {
                        if (priceType.equals(typeCodes[1])) {
                            if (srcData.enabled) {
                                canvas.drawText(srcData.series53[1] + "", gridX[0], (gridY[8] + gridY[9]) / 2 + textSize / 2, this.labelPaint);
                            } else {
                                canvas.drawText(wholePart(srcData.series58[1]), gridX[0], (gridY[8] + gridY[9]) / 2 + textSize / 2, this.labelPaint);
                            }
                        } else if (priceType.equals(typeCodes[2])) {
                            if (srcData.enabled) {
                                if(highlightFirst){
                                    canvas.drawText((srcData.series03[1] != 0)? srcData.series03[1] + "" : "-", gridX[0], (gridY[8] + gridY[9]) / 2 + textSize / 2, this.labelPaint);
                                }else {
                                    canvas.drawText(priceLabels[4], gridX[0], (gridY[9] + gridY[8]) / 2 + textSize / 2, this.labelPaint);
                                }
                            } else {
                                canvas.drawText((srcData.series08[1] != 0)? srcData.series08[1] + "" : "-", gridX[0], (gridY[8] + gridY[9]) / 2 + textSize / 2, this.labelPaint);
                            }
                        }
                    } else if (period == periodOptions[2]) {
                        if (priceType.equals(typeCodes[1])) {
                            if (srcData.enabled) {
                                canvas.drawText(srcData.series53[2] + "", gridX[0], (gridY[8] + gridY[9]) / 2 + textSize / 2, this.labelPaint);
                            } else {
                                canvas.drawText(wholePart(srcData.series58[2]), gridX[0], (gridY[8] + gridY[9]) / 2 + textSize / 2, this.labelPaint);
                            }
                        } else if (priceType.equals(typeCodes[2])) {
                            if (srcData.enabled) {
                                if(highlightFirst){
                                    canvas.drawText((srcData.series03[2] != 0)? srcData.series03[2] + "" : "-", gridX[0], (gridY[8] + gridY[9]) / 2 + textSize / 2, this.labelPaint);
                                }else {
                                    canvas.drawText(priceLabels[4], gridX[0], (gridY[9] + gridY[8]) / 2 + textSize / 2, this.labelPaint);
                                }
                            } else {
                                canvas.drawText((srcData.series08[2] != 0)? srcData.series08[2] + "" : "-", gridX[0], (gridY[8] + gridY[9]) / 2 + textSize / 2, this.labelPaint);
                            }
                        }
                    } else {
                        if (priceType.equals(typeCodes[1])) {
                            if (srcData.enabled) {
                                canvas.drawText(srcData.series53[3] + "", gridX[0], (gridY[8] + gridY[9]) / 2 + textSize / 2, this.labelPaint);
                            } else {
                                canvas.drawText(wholePart(srcData.series58[3]), gridX[0], (gridY[8] + gridY[9]) / 2 + textSize / 2, this.labelPaint);
                            }
                        } else if (priceType.equals(typeCodes[2])) {
                            if (srcData.enabled) {
                                if(highlightFirst){
                                    canvas.drawText((srcData.series03[3] != 0)? srcData.series03[3] + "" : "-", gridX[0], (gridY[8] + gridY[9]) / 2 + textSize / 2, this.labelPaint);
                                }else {
                                    canvas.drawText(priceLabels[4], gridX[0], (gridY[9] + gridY[8]) / 2 + textSize / 2, this.labelPaint);
                                }
                            } else {
                                canvas.drawText((srcData.series08[3] != 0)? srcData.series08[3] + "" : "-", gridX[0], (gridY[8] + gridY[9]) / 2 + textSize / 2, this.labelPaint);
                            }
                        }
                    }
                }
            } else {
                // Slot 6 prints rightTopLabel, the same field drawVerticalLabels prints in its
                // slot 0, or a dash when srcData or rightTopLabel is null. Only enabled data
                // without highlightFirst recolours it through applyLabelColor.
                if(srcData == null || rightTopLabel == null){
                    canvas.drawText("-", gridX[0], (gridY[9] + gridY[10]) / 2 + textSize / 2, this.labelPaint);
                }else{
                    if(srcData.enabled) {
                        if(highlightFirst){
                            canvas.drawText(rightTopLabel, gridX[0], (gridY[9] + gridY[10]) / 2	+ textSize / 2, this.labelPaint);
                        }else {
                            applyLabelColor(priceType, i, labelPaint);
                            canvas.drawText(rightTopLabel, gridX[0], (gridY[9] + gridY[10]) / 2	+ textSize / 2, this.labelPaint);
                        }
                    }else {
                        canvas.drawText(rightTopLabel, gridX[0], (gridY[9] + gridY[10]) / 2	+ textSize / 2, this.labelPaint);
                    }
                }
            }
        }
    }

    /**
     * Draws the seven right-hand labels at gridX[0] + viewWidth - priceRightMargin, in the same
     * vertical slots as drawAxisLabels. Slots 1 to 5 print the reference values drawOverlay scales
     * against: series26 to series30 when enabled and series31 to series35 when not. Each value is
     * printed as a raw number, including zero.
     */
    @Override
    public void drawVerticalLabels(Canvas canvas) {
        for(int i = 0; i < 7; i++) {
            resetSideLabelPaint();
            // Each slot is reset and then recoloured for its index by applyHighlightColor, whether
            // or not srcData is set.
            applyHighlightColor(priceType, i, sideLabelPaint);
            if (i == 0) {
                // Slot 0 shows rightTopLabel, or a dash when it is null; this slot never reads
                // srcData.
                if(rightTopLabel == null){
                    canvas.drawText("-", gridX[0] + viewWidth - priceRightMargin, (gridY[0] + gridY[1]) / 2 + textSize / 2, this.sideLabelPaint);
                }else{
                    applyHighlightColor(priceType, i, sideLabelPaint);
                    canvas.drawText(rightTopLabel, gridX[0] + viewWidth - priceRightMargin, (gridY[0] + gridY[1]) / 2 + textSize / 2, this.sideLabelPaint);
                }
            } else if (i == 1) {
                if(srcData == null){
                    canvas.drawText("-", gridX[0] + viewWidth - priceRightMargin, (gridY[1] + gridY[2]) / 2 + textSize / 2, this.sideLabelPaint);
                }else {
                    // Slot 1 shows the value scaled to gridY[1]: series26, the secondary line's
                    // top reference, when enabled, or series31 for buildSeriesPoint.
                    if (period == periodOptions[0]) {
                        if (srcData.enabled) {
                            canvas.drawText(srcData.series26[0] + "", gridX[0] + viewWidth - priceRightMargin, (gridY[1] + gridY[2]) / 2 + textSize / 2, this.sideLabelPaint);
                        } else {
                            canvas.drawText(srcData.series31[0] + "", gridX[0] + viewWidth - priceRightMargin, (gridY[1] + gridY[2]) / 2 + textSize / 2, this.sideLabelPaint);
                        }
                    } else if (period == periodOptions[1]) {
                        if (srcData.enabled) {
                            canvas.drawText(srcData.series26[1] + "", gridX[0] + viewWidth - priceRightMargin, (gridY[1] + gridY[2]) / 2 + textSize / 2, this.sideLabelPaint);
                        } else {
                            canvas.drawText(srcData.series31[1] + "", gridX[0] + viewWidth - priceRightMargin, (gridY[1] + gridY[2]) / 2 + textSize / 2, this.sideLabelPaint);
                        }
                    } else if (period == periodOptions[2]) {
                        if (srcData.enabled) {
                            canvas.drawText(srcData.series26[2] + "", gridX[0] + viewWidth - priceRightMargin, (gridY[1] + gridY[2]) / 2 + textSize / 2, this.sideLabelPaint);
                        } else {
                            canvas.drawText(srcData.series31[2] + "", gridX[0] + viewWidth - priceRightMargin, (gridY[1] + gridY[2]) / 2 + textSize / 2, this.sideLabelPaint);
                        }
                    } else {
                        if (srcData.enabled) {
                            canvas.drawText(srcData.series26[3] + "", gridX[0] + viewWidth - priceRightMargin, (gridY[1] + gridY[2]) / 2 + textSize / 2, this.sideLabelPaint);
                        } else {
                            canvas.drawText(srcData.series31[3] + "", gridX[0] + viewWidth - priceRightMargin, (gridY[1] + gridY[2]) / 2 + textSize / 2, this.sideLabelPaint);
                        }
                    }
                }
            } else if (i == 2) {
                // Slot 2 on gridY[3] shows series27 when enabled or series32 otherwise.
                if(srcData == null){
                    canvas.drawText("-", gridX[0] + viewWidth - priceRightMargin, gridY[3] + textSize / 2, this.sideLabelPaint);
                }else {
                    if (period == periodOptions[0]) {
                        if (srcData.enabled) {
                            canvas.drawText(srcData.series27[0] + "", gridX[0] + viewWidth - priceRightMargin, gridY[3] + textSize / 2, this.sideLabelPaint);
                        } else {
                            canvas.drawText(srcData.series32[0] + "", gridX[0] + viewWidth - priceRightMargin, gridY[3] + textSize / 2, this.sideLabelPaint);
                        }
                    } else if (period == periodOptions[1]) {
                        if (srcData.enabled) {
                            canvas.drawText(srcData.series27[1] + "", gridX[0] + viewWidth - priceRightMargin, gridY[3] + textSize / 2, this.sideLabelPaint);
                        } else {
                            canvas.drawText(srcData.series32[1] + "", gridX[0] + viewWidth - priceRightMargin, gridY[3] + textSize / 2, this.sideLabelPaint);
                        }
                    } else if (period == periodOptions[2]) {
                        if (srcData.enabled) {
                            canvas.drawText(srcData.series27[2] + "", gridX[0] + viewWidth - priceRightMargin, gridY[3] + textSize / 2, this.sideLabelPaint);
                        } else {
                            canvas.drawText(srcData.series32[2] + "", gridX[0] + viewWidth - priceRightMargin, gridY[3] + textSize / 2, this.sideLabelPaint);
                        }
                    } else {
                        if (srcData.enabled) {
                            canvas.drawText(srcData.series27[3] + "", gridX[0] + viewWidth - priceRightMargin, gridY[3] + textSize / 2, this.sideLabelPaint);
                        } else {
                            canvas.drawText(srcData.series32[3] + "", gridX[0] + viewWidth - priceRightMargin, gridY[3] + textSize / 2, this.sideLabelPaint);
                        }
                    }
                }
            } else if (i == 3) {
                // Slot 3 on gridY[5] shows series30 or series35, the values drawOverlay treats as
                // the middle of the scale, and "0" while there is no data.
                if(srcData == null){
                    canvas.drawText("0", gridX[0] + viewWidth - priceRightMargin, gridY[5] + textSize / 2, this.sideLabelPaint);
                }else {
                    if (period == periodOptions[0]) {
                        if (srcData.enabled) {
                            canvas.drawText(srcData.series30[0] + "", gridX[0] + viewWidth - priceRightMargin, gridY[5] + textSize / 2, this.sideLabelPaint);
                        } else {
                            canvas.drawText(srcData.series35[0] + "", gridX[0] + viewWidth - priceRightMargin, gridY[5] + textSize / 2, this.sideLabelPaint);
                        }
                    } else if (period == periodOptions[1]) {
                        if (srcData.enabled) {
                            canvas.drawText(srcData.series30[1] + "", gridX[0] + viewWidth - priceRightMargin, gridY[5] + textSize / 2, this.sideLabelPaint);
                        } else {
                            canvas.drawText(srcData.series35[1] + "", gridX[0] + viewWidth - priceRightMargin, gridY[5] + textSize / 2, this.sideLabelPaint);
                        }
                    } else if (period == periodOptions[2]) {
                        if (srcData.enabled) {
                            canvas.drawText(srcData.series30[2] + "", gridX[0] + viewWidth - priceRightMargin, gridY[5] + textSize / 2, this.sideLabelPaint);
                        } else {
                            canvas.drawText(srcData.series35[2] + "", gridX[0] + viewWidth - priceRightMargin, gridY[5] + textSize / 2, this.sideLabelPaint);
                        }
                    } else {
                        if (srcData.enabled) {
                            canvas.drawText(srcData.series30[3] + "", gridX[0] + viewWidth - priceRightMargin, gridY[5] + textSize / 2, this.sideLabelPaint);
                        } else {
                            canvas.drawText(srcData.series35[3] + "", gridX[0] + viewWidth - priceRightMargin, gridY[5] + textSize / 2, this.sideLabelPaint);
                        }
                    }
                }
            } else if (i == 4) {
                // Slot 4 on gridY[7] shows series29 when enabled or series34 otherwise.
                if(srcData == null){
                    canvas.drawText("-", gridX[0] + viewWidth - priceRightMargin, gridY[7] + textSize / 2, this.sideLabelPaint);
                }else {
                    if (period == periodOptions[0]) {
                        if (srcData.enabled) {
                            canvas.drawText(srcData.series29[0] + "", gridX[0] + viewWidth - priceRightMargin, gridY[7] + textSize / 2, this.sideLabelPaint);
                        } else {
                            canvas.drawText(srcData.series34[0] + "", gridX[0] + viewWidth - priceRightMargin, gridY[7] + textSize / 2, this.sideLabelPaint);
                        }
                    } else if (period == periodOptions[1]) {
                        if (srcData.enabled) {
                            canvas.drawText(srcData.series29[1] + "", gridX[0] + viewWidth - priceRightMargin, gridY[7] + textSize / 2, this.sideLabelPaint);
                        } else {
                            canvas.drawText(srcData.series34[1] + "", gridX[0] + viewWidth - priceRightMargin, gridY[7] + textSize / 2, this.sideLabelPaint);
                        }
                    } else if (period == periodOptions[2]) {
                        if (srcData.enabled) {
                            canvas.drawText(srcData.series29[2] + "", gridX[0] + viewWidth - priceRightMargin, gridY[7] + textSize / 2, this.sideLabelPaint);
                        } else {
                            canvas.drawText(srcData.series34[2] + "", gridX[0] + viewWidth - priceRightMargin, gridY[7] + textSize / 2, this.sideLabelPaint);
                        }
                    } else {
                        if (srcData.enabled) {
                            canvas.drawText(srcData.series29[3] + "", gridX[0] + viewWidth - priceRightMargin, gridY[7] + textSize / 2, this.sideLabelPaint);
                        } else {
                            canvas.drawText(srcData.series34[3] + "", gridX[0] + viewWidth - priceRightMargin, gridY[7] + textSize / 2, this.sideLabelPaint);
                        }
                    }
                }
            } else if (i == 5) {
                // Slot 5 next to gridY[9] shows series28 when enabled or series33 otherwise, the
                // values that snap to gridY[9] in drawOverlay.
                if(srcData == null){
                    canvas.drawText("-", gridX[0] + viewWidth - priceRightMargin, (gridY[8] + gridY[9]) / 2 + textSize / 2, this.sideLabelPaint);
                }else {
                    if (period == periodOptions[0]) {
                        if (srcData.enabled) {
                            canvas.drawText(srcData.series28[0] + "", gridX[0] + viewWidth - priceRightMargin, (gridY[8] + gridY[9]) / 2 + textSize / 2, this.sideLabelPaint);
                        } else {
                            canvas.drawText(srcData.series33[0] + "", gridX[0] + viewWidth - priceRightMargin, (gridY[8] + gridY[9]) / 2 + textSize / 2, this.sideLabelPaint);
                        }
                    } else if (period == periodOptions[1]) {
                        if (srcData.enabled) {
                            canvas.drawText(srcData.series28[1] + "", gridX[0] + viewWidth - priceRightMargin, (gridY[8] + gridY[9]) / 2 + textSize / 2, this.sideLabelPaint);
                        } else {
                            canvas.drawText(srcData.series33[1] + "", gridX[0] + viewWidth - priceRightMargin, (gridY[8] + gridY[9]) / 2 + textSize / 2, this.sideLabelPaint);
                        }
                    } else if (period == periodOptions[2]) {
                        if (srcData.enabled) {
                            canvas.drawText(srcData.series28[2] + "", gridX[0] + viewWidth - priceRightMargin, (gridY[8] + gridY[9]) / 2 + textSize / 2, this.sideLabelPaint);
                        } else {
                            canvas.drawText(srcData.series33[2] + "", gridX[0] + viewWidth - priceRightMargin, (gridY[8] + gridY[9]) / 2 + textSize / 2, this.sideLabelPaint);
                        }
                    } else {
                        if (srcData.enabled) {
                            canvas.drawText(srcData.series28[3] + "", gridX[0] + viewWidth - priceRightMargin, (gridY[8] + gridY[9]) / 2 + textSize / 2, this.sideLabelPaint);
                        } else {
                            canvas.drawText(srcData.series33[3] + "", gridX[0] + viewWidth - priceRightMargin, (gridY[8] + gridY[9]) / 2 + textSize / 2, this.sideLabelPaint);
                        }
                    }
                }
            } else {
                // Slot 6 shows rightBottomLabel, or a dash when it or srcData is null. Enabled
                // data shows it only with highlightFirst or when priceType equals typeCodes[1];
                // other data always shows it.
                if(srcData == null || rightBottomLabel == null){
                    canvas.drawText("-", gridX[0] + viewWidth - priceRightMargin, (gridY[9] + gridY[10]) / 2 + textSize / 2, this.sideLabelPaint);
                }else{
                    if(srcData.enabled) {
                        if(highlightFirst){
                            canvas.drawText(rightBottomLabel, gridX[0] + viewWidth - priceRightMargin, (gridY[9] + gridY[10]) / 2 + textSize / 2, this.sideLabelPaint);
                        }else if(priceType.equals(typeCodes[1])){
                            canvas.drawText(rightBottomLabel, gridX[0] + viewWidth - priceRightMargin, (gridY[9] + gridY[10]) / 2 + textSize / 2, this.sideLabelPaint);
                        }else {
                            canvas.drawText("", gridX[0] + viewWidth - priceRightMargin, (gridY[9] + gridY[10]) / 2 + textSize / 2, this.sideLabelPaint);
                        }
                    }else {
                        canvas.drawText(rightBottomLabel, gridX[0] + viewWidth - priceRightMargin, (gridY[9] + gridY[10]) / 2 + textSize / 2, this.sideLabelPaint);
                    }
                }
            }
        }
    }
}
