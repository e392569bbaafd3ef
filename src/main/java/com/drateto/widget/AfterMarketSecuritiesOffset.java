/*
 * Draws a chart's overlay line, second line, band labels and bottom bars. It chooses between two
 * data layouts by srcData.enabled and reads column 0 to 3 of each series array according to which
 * periodOptions entry period matches. Each plotting loop walks srcData.points from position
 * verticalDivideNum down to 0 as the column index rises, so later entries land further left.
 * Parsed values are matched or interpolated against five thresholds on rows gridY[1], [3], [5],
 * [7] and [9], and the label methods print those thresholds beside their rows. Layout arrays,
 * paints and flags are inherited and must be filled before drawing.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.drateto.variable.utility.BandCalculator;
import com.drateto.variable.utility.DisplayUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

/**
 * Holds no mutable state of its own. Every draw method reads inherited fields such as srcData,
 * period, priceType, gridX, gridY, dataX and the paints, and none of the private helpers below
 * assigns a field. Those helpers are private and are called only from the five overridden draw
 * hooks.
 */
public class AfterMarketSecuritiesOffset extends AfterMarketSecuritiesStock {

    private final boolean offsetEnabled = false;
    private final String logTag = "AfterMarketSecuritiesOffset";

    /**
     * Android's layout inflater uses this two-argument form when the view is declared in XML. All
     * setup is left to the parent constructor, and this class adds nothing to it.
     */
    public AfterMarketSecuritiesOffset(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Draws the first line, with one point per column whose y comes from rawLast in the enabled
     * layout and from rawLow otherwise. Both branches then join the points into a single polyline
     * with otherTwoLinePaint and dot each point with otherTwoFillPaint. A null srcData draws
     * nothing. The enabled branch places values against the numeric priceLabels, and the other
     * branch places them against the price-side series columns chosen by period.
     */
    @Override
    public void drawOverlay(Canvas canvas) {
        if (srcData != null) {
            // The two branches share their loop shape and differ only in the text field they read
            // and the mapping helper they call, so a change to the column walk has to be made in
            // both.
            if (srcData.enabled) {
                // The helpers only append coordinates to xPoints and yPoints. This path is filled
                // from those lists after the loop finishes.
                Path nLineOne = new Path();
                ArrayList<Float> xPoints = new ArrayList<Float>();
                ArrayList<Float> yPoints = new ArrayList<Float>();
                // index counts columns from the left while position counts data entries from the
                // end. With verticalDivideNum 4, column 0 shows points[4], column 1 shows
                // points[3] and column 4 shows points[0].
                int index = 0;
                int position = verticalDivideNum;
                float xCenter = 0;
                float yValue = 0;

                // Both limits are reached on the same pass, after verticalDivideNum + 1 columns.
                // srcData.points needs at least that many entries, and dataX needs at least one
                // more because each column reads dataX[index + 1]. The list read here sits outside
                // the try, so a list that is too short is not turned into a zero.
                while ((index < (verticalDivideNum + 1)) && (position >= 0)) {
                    // Reset on every pass so that a failed parse plots 0 rather than the previous
                    // column's value.
                    yValue = 0;
                    StringBuilder rawValue;
                    // Thousands separators and edge spaces are removed before parsing, so "
                    // 1,234.5 " becomes "1234.5". Any other stray character still makes the parse
                    // fail and leaves 0.
                    if (srcData.enabled)
                        rawValue = new StringBuilder(
                                srcData.points.get(position).rawLast.trim().replaceAll(",", ""));
                    else
                        rawValue = new StringBuilder(
                                srcData.points.get(position).rawPrice.trim().replaceAll(",", ""));
                    try {
                        yValue = Float.parseFloat(rawValue.toString());
                    } catch (Exception e) {
                        // an unparsable value is drawn as 0
                    }
                    // The point sits at the middle of its column. With dataX[2] 60 and dataX[3] 90
                    // it is drawn at x 75.
                    xCenter = (dataX[index] + dataX[index + 1]) / 2;

                    // period is tested against the first three periodOptions entries in turn.
                    // Anything else, including a value matching none of them, falls to the last
                    // branch and column 3.
                    if (period == AfterMarketSecuritiesStock.periodOptions[0]) {
                        // collectLinePoints parses its thresholds from priceLabels on each call. A
                        // label holding a comma, a dash or other non-numeric text throws
                        // NumberFormatException out of this draw call, because no try surrounds
                        // it.
                        collectLinePoints(0, index, xPoints, yPoints, yValue, xCenter, nLineOne);

                    } else if (period == AfterMarketSecuritiesStock.periodOptions[1]) {
                        collectLinePoints(1, index, xPoints, yPoints, yValue, xCenter, nLineOne);

                    } else if (period == AfterMarketSecuritiesStock.periodOptions[2]) {
                        collectLinePoints(2, index, xPoints, yPoints, yValue, xCenter, nLineOne);

                    } else {
                        collectLinePoints(3, index, xPoints, yPoints, yValue, xCenter, nLineOne);
                    }

                    // Both counters step together: one column to the right and one data entry back
                    // toward the start of the list.
                    index++;
                    position--;
                }

                // Each helper call adds exactly one coordinate pair, so total equals the number of
                // passes. With verticalDivideNum below 0 the loop never runs, total is 0 and an
                // empty path is drawn.
                int total = xPoints.size();

                // The first pair starts the subpath with moveTo and every later pair extends it
                // with lineTo, giving one unbroken polyline in column order.
                for (int i = 0; i < total; i++) {
                    if (i == 0)
                        nLineOne.moveTo(xPoints.get(i), yPoints.get(i));
                    else
                        nLineOne.lineTo(xPoints.get(i), yPoints.get(i));
                }
                // The line is stroked before the dots, so each dot painted with otherTwoFillPaint
                // sits on top of the line where they overlap.
                canvas.drawPath(nLineOne, otherTwoLinePaint);
                for (int i = 0; i < total; i++) {
                    canvas.drawPoint(xPoints.get(i), yPoints.get(i), otherTwoFillPaint);
                }
            } else {

                // The other layout plots rawLow through collectCurvePoints, using the price-side
                // thresholds series06 to series10 read at the period's column.
                Path nLineOne = new Path();
                ArrayList<Float> xPoints = new ArrayList<Float>();
                ArrayList<Float> yPoints = new ArrayList<Float>();
                int index = 0;
                int position = verticalDivideNum;
                float xCenter = 0;
                float yValue = 0;

                // Same walk and bounds as the enabled branch: verticalDivideNum + 1 passes,
                // reading srcData.points backwards from position verticalDivideNum.
                while ((index < (verticalDivideNum + 1)) && (position >= 0)) {
                    yValue = 0;
                    // rawLow gets the same trimming and comma removal as rawLast above. A null
                    // field would throw on trim before the try is reached.
                    StringBuilder lowValue = new StringBuilder(
                            srcData.points.get(position).rawLow.trim().replaceAll(",", ""));
                    try {
                        yValue = Float.parseFloat(lowValue.toString());
                    } catch (Exception e) {
                        // an unparsable value is drawn as 0
                    }
                    StringBuilder highValue = new StringBuilder(
                            srcData.points.get(position).rawHigh.trim().replaceAll(",", ""));
                    try {
                        Float.parseFloat(highValue.toString());
                    } catch (Exception e) {
                        // the high value is only parsed, not used
                    }
                    xCenter = (dataX[index] + dataX[index + 1]) / 2;

                    // The period-to-column rule matches the enabled branch, so both overlay
                    // variants show the same period's data.
                    if (period == AfterMarketSecuritiesStock.periodOptions[0]) {
                        // false makes collectCurvePoints read series10, series06, series07,
                        // series08 and series09. These are the price-side thresholds the left
                        // labels print in this layout.
                        collectCurvePoints(0, index, xPoints, yPoints, yValue, false, xCenter, nLineOne);

                    } else if (period == AfterMarketSecuritiesStock.periodOptions[1]) {
                        collectCurvePoints(1, index, xPoints, yPoints, yValue, false, xCenter, nLineOne);

                    } else if (period == AfterMarketSecuritiesStock.periodOptions[2]) {
                        collectCurvePoints(2, index, xPoints, yPoints, yValue, false, xCenter, nLineOne);

                    } else {
                        collectCurvePoints(3, index, xPoints, yPoints, yValue, false, xCenter, nLineOne);
                    }

                    index++;
                    position--;
                }

                // total matches the pass count here too, because collectCurvePoints also adds one
                // pair on every call.
                int total = xPoints.size();

                for (int i = 0; i < total; i++) {
                    if (i == 0)
                        nLineOne.moveTo(xPoints.get(i), yPoints.get(i));
                    else
                        nLineOne.lineTo(xPoints.get(i), yPoints.get(i));
                }
                // The same two paints as the enabled branch are used, so both layouts draw this
                // line alike.
                canvas.drawPath(nLineOne, otherTwoLinePaint);
                for (int i = 0; i < total; i++) {
                    canvas.drawPoint(xPoints.get(i), yPoints.get(i), otherTwoFillPaint);
                }

            }
        }
    }

    /**
     * Draws the second line. In the enabled layout the value comes from rawVolume and goes to the
     * inherited computePricePath, unless highlightFirst is set, in which case the column adds no
     * point. Otherwise the value comes from rawHigh and goes to collectCurvePoints with isVolume
     * true, which compares it with series36 to series40. Joining and painting are left to the
     * inherited drawPriceLine.
     */
    @Override
    public void drawVolume(Canvas canvas) {
        if (srcData != null) {
            Path nNetLineTwo = new Path();
            ArrayList<Float> xPoints = new ArrayList<Float>();
            ArrayList<Float> yPoints = new ArrayList<Float>();
            int index = 0;
            int position = verticalDivideNum;
            float xCenter = 0;
            float yValue = 0;

            // Same column walk as drawOverlay, with verticalDivideNum + 1 passes reading
            // srcData.points from the end backwards.
            while ((index < (verticalDivideNum + 1)) && (position >= 0)) {
                yValue = 0;
                // Unlike drawOverlay, the list read and the trim happen inside the try. An index
                // past the list's end, a null text field or unparsable text all leave yValue at 0
                // for the column instead of ending the draw.
                try {
                    // replace with a plain "," removes every comma, giving the same result
                    // replaceAll gives in drawOverlay.
                    if (srcData.enabled)
                        yValue = Float.parseFloat(new StringBuilder(
                                srcData.points.get(position).rawVolume.trim().replace(",", ""))
                                .toString());
                    else
                        yValue = Float.parseFloat(new StringBuilder(
                                srcData.points.get(position).rawHigh.trim().replace(",", ""))
                                .toString());
                } catch (Exception e) {
                    // an unparsable value is drawn as 0
                }
                xCenter = (dataX[index] + dataX[index + 1]) / 2;

                // In each period block the enabled layout either hands the value to
                // computePricePath or, under highlightFirst, skips the column. The other layout
                // always adds one point through collectCurvePoints with isVolume true, which reads
                // series36 to series40, the arrays drawAxisLabels prints on the right in that
                // layout.
                if (period == AfterMarketSecuritiesStock.periodOptions[0]) {
                    if (srcData.enabled) {
                        // With highlightFirst set every column is skipped, so the coordinate lists
                        // stay empty and drawPriceLine receives no points.
                        if (!highlightFirst)
                            computePricePath(0, index, yValue, xPoints, yPoints, xCenter, nNetLineTwo);
                    } else
                        collectCurvePoints(0, index, xPoints, yPoints, yValue, true, xCenter, nNetLineTwo);
                } else if (period == AfterMarketSecuritiesStock.periodOptions[1]) {
                    if (srcData.enabled) {
                        if (!highlightFirst)
                            computePricePath(1, index, yValue, xPoints, yPoints, xCenter, nNetLineTwo);
                    } else
                        collectCurvePoints(1, index, xPoints, yPoints, yValue, true, xCenter, nNetLineTwo);
                } else if (period == AfterMarketSecuritiesStock.periodOptions[2]) {
                    if (srcData.enabled) {
                        if (!highlightFirst)
                            computePricePath(2, index, yValue, xPoints, yPoints, xCenter, nNetLineTwo);
                    } else
                        collectCurvePoints(2, index, xPoints, yPoints, yValue, true, xCenter, nNetLineTwo);
                } else {
                    if (srcData.enabled) {
                        if (!highlightFirst)
                            computePricePath(3, index, yValue, xPoints, yPoints, xCenter, nNetLineTwo);
                    } else
                        collectCurvePoints(3, index, xPoints, yPoints, yValue, true, xCenter, nNetLineTwo);
                }

                index++;
                position--;
            }
            // drawPriceLine gets the path together with both coordinate lists, so the points are
            // turned into drawn output there.
            drawPriceLine(canvas, nNetLineTwo, xPoints, yPoints);
        }
    }

    /**
     * Writes the seven left labels from top to bottom at x gridX[0]. Rows 0 and 6 show
     * leftTopLabel and rightTopLabel. Rows 1 to 5 show the threshold for the grid line beside
     * them, chosen by priceType, srcData.enabled, highlightFirst and the period's column. A
     * priceType equal to neither typeCodes[1] nor typeCodes[2] leaves rows 1 to 5 empty, and a
     * null srcData prints '-' there, except for '0' in row 3.
     */
    @Override
    public void drawGridLines(Canvas canvas) {
        // index is the row number, 0 at the top, and is also the row argument given to
        // applyLabelColor.
        for (int index = 0; index < 7; index++) {

            // The paint is reset at the start of every row. A row that skips applyLabelColor, such
            // as row 0 under highlightFirst, therefore draws with the reset state rather than the
            // previous row's color.
            resetLabelPaint();
            if (index == 0) {
                // Row Zero
                if (leftTopLabel == null) {
                    // Row 0 does not look at srcData; a null leftTopLabel alone gives the dash.
                    // Adding textSize / 2 to the midpoint of gridY[0] and gridY[1] sets the
                    // baseline, so with gridY 0 and 40 and textSize 20 it lands at y 30.
                    canvas.drawText("-", gridX[0], textSize / 2 + (gridY[0] + gridY[1]) / 2, labelPaint);

                } else {
                    // Under highlightFirst the label keeps the reset paint. Otherwise
                    // applyLabelColor recolors it for row 0 first.
                    if (highlightFirst)
                        canvas.drawText(leftTopLabel, gridX[0], textSize / 2 + (gridY[0] + gridY[1]) / 2, labelPaint);
                    else {
                        applyLabelColor(priceType, index, labelPaint);
                        canvas.drawText(leftTopLabel, gridX[0], textSize / 2 + (gridY[0] + gridY[1]) / 2, labelPaint);
                    }
                }

            } else if (index == 1) {
                // Row one
                if (srcData != null) {
                    // Color is applied once for the row before the period switch, so every branch
                    // below draws with it. priceType must not be null here, because equals is
                    // called on it.
                    applyLabelColor(priceType, index, labelPaint);
                    // Each period block reads column 0, 1, 2 or 3 of the same arrays. A period
                    // matching none of the first three entries uses column 3.
                    if (period == AfterMarketSecuritiesStock.periodOptions[0]) {
                        // For typeCodes[1] the enabled layout prints series51 by plain
                        // concatenation. The other layout prints series56 through wholeNumberText,
                        // which drops any fraction.
                        if (priceType.equals(AfterMarketSecuritiesStock.typeCodes[1])) {
                            if (srcData.enabled) {
                                canvas.drawText("" + srcData.series51[0], gridX[0], textSize / 2 + (gridY[1] + gridY[2]) / 2, labelPaint);
                            } else {
                                // series56 is also the threshold drawPrimaryBar maps to gridY[1],
                                // so this label names the value whose bar reaches this row.
                                canvas.drawText(wholeNumberText(srcData.series56[0]), gridX[0], textSize / 2 + (gridY[1] + gridY[2]) / 2, labelPaint);
                            }

                        } else if (priceType.equals(AfterMarketSecuritiesStock.typeCodes[2])) {
                            // For typeCodes[2] a zero series value prints as '-' instead of 0. The
                            // enabled layout shows series01 only under highlightFirst and the
                            // fixed priceLabels[0] otherwise.
                            if (srcData.enabled) {
                                if (highlightFirst) {
                                    // series01 is the threshold drawSecondaryBar maps to gridY[1].
                                    canvas.drawText(srcData.series01[0] == 0 ? "-" : "" + srcData.series01[0], gridX[0], textSize / 2 + (gridY[1] + gridY[2]) / 2, labelPaint);

                                } else {
                                    // priceLabels[0] is the threshold collectLinePoints maps to
                                    // gridY[1], so it labels the row the overlay line reaches for
                                    // that value.
                                    canvas.drawText(priceLabels[0], gridX[0], textSize / 2 + (gridY[1] + gridY[2]) / 2, labelPaint);
                                }

                            } else {
                                // series06 is the price-side threshold collectCurvePoints maps to
                                // gridY[1] in the other layout.
                                canvas.drawText(srcData.series06[0] == 0 ? "-" : "" + srcData.series06[0], gridX[0], textSize / 2 + (gridY[1] + gridY[2]) / 2, labelPaint);

                            }
                        }
                    } else if (period == AfterMarketSecuritiesStock.periodOptions[1]) {
                        if (priceType.equals(AfterMarketSecuritiesStock.typeCodes[1])) {
                            if (srcData.enabled) {
                                canvas.drawText("" + srcData.series51[1], gridX[0], textSize / 2 + (gridY[1] + gridY[2]) / 2, labelPaint);

                            } else {
                                canvas.drawText(wholeNumberText(srcData.series56[1]), gridX[0], textSize / 2 + (gridY[1] + gridY[2]) / 2, labelPaint);

                            }

                        } else if (priceType.equals(AfterMarketSecuritiesStock.typeCodes[2])) {
                            if (srcData.enabled) {
                                if (highlightFirst) {
                                    canvas.drawText(srcData.series01[1] == 0 ? "-" : "" + srcData.series01[1], gridX[0], textSize / 2 + (gridY[1] + gridY[2]) / 2, labelPaint);

                                } else {
                                    canvas.drawText(priceLabels[0], gridX[0], textSize / 2 + (gridY[1] + gridY[2]) / 2, labelPaint);

                                }
                            } else {
                                canvas.drawText(srcData.series06[1] == 0 ? "-" : "" + srcData.series06[1], gridX[0], textSize / 2 + (gridY[1] + gridY[2]) / 2, labelPaint);
                            }
                        }
                    } else if (period == AfterMarketSecuritiesStock.periodOptions[2]) {
                        if (priceType.equals(AfterMarketSecuritiesStock.typeCodes[1])) {
                            if (srcData.enabled) {
                                canvas.drawText("" + srcData.series51[2], gridX[0], textSize / 2 + (gridY[1] + gridY[2]) / 2, labelPaint);

                            } else {
                                canvas.drawText(wholeNumberText(srcData.series56[2]), gridX[0], textSize / 2 + (gridY[1] + gridY[2]) / 2, labelPaint);

                            }

                        } else if (priceType.equals(AfterMarketSecuritiesStock.typeCodes[2])) {
                            if (srcData.enabled) {

                                if (highlightFirst) {
                                    canvas.drawText(srcData.series01[2] == 0 ? "-" : "" + srcData.series01[2], gridX[0], textSize / 2 + (gridY[1] + gridY[2]) / 2, labelPaint);
                                } else {
                                    canvas.drawText(priceLabels[0], gridX[0], textSize / 2 + (gridY[1] + gridY[2]) / 2, labelPaint);
                                }

                            } else {
                                canvas.drawText(srcData.series06[2] == 0 ? "-" : "" + srcData.series06[2], gridX[0], textSize / 2 + (gridY[1] + gridY[2]) / 2, labelPaint);

                            }

                        }
                    } else {
                        if (priceType.equals(AfterMarketSecuritiesStock.typeCodes[1])) {
                            if (srcData.enabled) {
                                canvas.drawText("" + srcData.series51[3], gridX[0], textSize / 2 + (gridY[1] + gridY[2]) / 2, labelPaint);

                            } else {
                                canvas.drawText(wholeNumberText(srcData.series56[3]), gridX[0], textSize / 2 + (gridY[1] + gridY[2]) / 2, labelPaint);

                            }

                        } else if (priceType.equals(AfterMarketSecuritiesStock.typeCodes[2])) {
                            if (srcData.enabled) {

                                if (highlightFirst) {
                                    canvas.drawText(srcData.series01[3] == 0 ? "-" : "" + srcData.series01[3], gridX[0], textSize / 2 + (gridY[1] + gridY[2]) / 2, labelPaint);
                                } else {
                                    canvas.drawText(priceLabels[0], gridX[0], textSize / 2 + (gridY[1] + gridY[2]) / 2, labelPaint);

                                }

                            } else {
                                canvas.drawText(srcData.series06[3] == 0 ? "-" : "" + srcData.series06[3], gridX[0], textSize / 2 + (gridY[1] + gridY[2]) / 2, labelPaint);

                            }

                        }
                    }

                } else {
                    // With a null srcData, row 1 shows a dash in the same place a value would
                    // take.
                    canvas.drawText("-", gridX[0], textSize / 2 + (gridY[1] + gridY[2]) / 2, labelPaint);
                }
            } else if (index == 2) {
                // Row two
                if (srcData != null) {
                    // Row 2 labels the line at gridY[3], with the baseline textSize / 2 below it.
                    // Its arrays are series52 and series57 for typeCodes[1], and series02,
                    // priceLabels[1] and series07 for typeCodes[2].
                    applyLabelColor(priceType, index, labelPaint);
                    if (period == AfterMarketSecuritiesStock.periodOptions[0]) {
                        if (priceType.equals(AfterMarketSecuritiesStock.typeCodes[1])) {
                            if (srcData.enabled) {
                                canvas.drawText("" + srcData.series52[0], gridX[0], gridY[3] + textSize / 2, labelPaint);
                            } else {
                                // series57 is the threshold drawPrimaryBar maps to gridY[3].
                                canvas.drawText(wholeNumberText(srcData.series57[0]), gridX[0], gridY[3] + textSize / 2, labelPaint);

                            }

                        } else if (priceType.equals(AfterMarketSecuritiesStock.typeCodes[2])) {
                            if (srcData.enabled) {
                                if (highlightFirst) {
                                    canvas.drawText(srcData.series02[0] == 0 ? "-" : "" + srcData.series02[0], gridX[0], gridY[3] + textSize / 2, labelPaint);

                                } else {
                                    // priceLabels[1] is drawn at gridY[3] without the textSize / 2
                                    // shift the neighbouring branches add, so its baseline sits on
                                    // the line itself rather than below it.
                                    canvas.drawText(priceLabels[1], gridX[0], gridY[3], labelPaint);

                                }
                            } else {
                                // series07 is the threshold collectCurvePoints maps to gridY[3]
                                // when isVolume is false.
                                canvas.drawText(srcData.series07[0] == 0 ? "-" : "" + srcData.series07[0], gridX[0], gridY[3] + textSize / 2, labelPaint);

                            }

                        }
                    } else if (period == AfterMarketSecuritiesStock.periodOptions[1]) {
                        if (priceType.equals(AfterMarketSecuritiesStock.typeCodes[1])) {
                            if (srcData.enabled) {
                                canvas.drawText("" + srcData.series52[1], gridX[0], gridY[3] + textSize / 2, labelPaint);

                            } else {
                                canvas.drawText(wholeNumberText(srcData.series57[1]), gridX[0], gridY[3] + textSize / 2, labelPaint);
                            }

                        } else if (priceType.equals(AfterMarketSecuritiesStock.typeCodes[2])) {
                            if (srcData.enabled) {
                                if (highlightFirst) {
                                    canvas.drawText(srcData.series02[1] == 0 ? "-" : "" + srcData.series02[1], gridX[0], gridY[3] + textSize / 2, labelPaint);
                                } else {
                                    canvas.drawText(priceLabels[1], gridX[0], gridY[3], labelPaint);
                                }
                            } else {
                                canvas.drawText(srcData.series07[1] == 0 ? "-" : "" + srcData.series07[1], gridX[0], gridY[3] + textSize / 2, labelPaint);
                            }

                        }
                    } else if (period == AfterMarketSecuritiesStock.periodOptions[2]) {
                        if (priceType.equals(AfterMarketSecuritiesStock.typeCodes[1])) {
                            if (srcData.enabled) {
                                canvas.drawText("" + srcData.series52[2], gridX[0], gridY[3] + textSize / 2, labelPaint);

                            } else {
                                canvas.drawText(wholeNumberText(srcData.series57[2]), gridX[0], gridY[3] + textSize / 2, labelPaint);

                            }

                        } else if (priceType.equals(AfterMarketSecuritiesStock.typeCodes[2])) {
                            if (srcData.enabled) {
                                if (highlightFirst) {
                                    canvas.drawText(srcData.series02[2] == 0 ? "-" : "" + srcData.series02[2], gridX[0], gridY[3] + textSize / 2, labelPaint);

                                } else {
                                    canvas.drawText(priceLabels[1], gridX[0], gridY[3], labelPaint);

                                }
                            } else {
                                canvas.drawText(srcData.series07[2] == 0 ? "-" : "" + srcData.series07[2], gridX[0], gridY[3] + textSize / 2, labelPaint);

                            }

                        }
                    } else {
                        if (priceType.equals(AfterMarketSecuritiesStock.typeCodes[1])) {
                            if (srcData.enabled) {
                                canvas.drawText("" + srcData.series52[3], gridX[0], gridY[3] + textSize / 2, labelPaint);

                            } else {
                                canvas.drawText(wholeNumberText(srcData.series57[3]), gridX[0], gridY[3] + textSize / 2, labelPaint);

                            }

                        } else if (priceType.equals(AfterMarketSecuritiesStock.typeCodes[2])) {
                            if (srcData.enabled) {
                                if (highlightFirst) {
                                    canvas.drawText(srcData.series02[3] == 0 ? "-" : "" + srcData.series02[3], gridX[0], gridY[3] + textSize / 2, labelPaint);
                                } else {
                                    canvas.drawText(priceLabels[1], gridX[0], gridY[3], labelPaint);

                                }

                            } else {
                                canvas.drawText(srcData.series07[3] == 0 ? "-" : "" + srcData.series07[3], gridX[0], gridY[3] + textSize / 2, labelPaint);

                            }

                        }
                    }
                } else {

                    canvas.drawText("-", gridX[0], gridY[3] + textSize / 2, labelPaint);
                }
            } else if (index == 3) {
                // Row three
                if (srcData != null) {
                    // Row 3 sits on gridY[5], the row shared by series60, series05, series10 and
                    // priceLabels[2]. For typeCodes[1] it prints series55 or series60, and for
                    // typeCodes[2] it prints series05, priceLabels[2] or series10.
                    applyLabelColor(priceType, index, labelPaint);
                    if (period == AfterMarketSecuritiesStock.periodOptions[0]) {
                        if (priceType.equals(AfterMarketSecuritiesStock.typeCodes[1])) {
                            if (srcData.enabled) {
                                canvas.drawText("" + srcData.series55[0], gridX[0], gridY[5] + textSize / 2, labelPaint);
                            } else {
                                canvas.drawText(wholeNumberText(srcData.series60[0]), gridX[0], gridY[5] + textSize / 2, labelPaint);
                            }

                        } else if (priceType.equals(AfterMarketSecuritiesStock.typeCodes[2])) {
                            // Unlike rows 1, 2, 4 and 5, this row prints series05 and series10 as
                            // they are, so a zero shows as a number rather than '-'.
                            if (srcData.enabled) {
                                if (highlightFirst) {
                                    canvas.drawText("" + srcData.series05[0], gridX[0], gridY[5] + textSize / 2, labelPaint);
                                } else {
                                    // As in row 2, the priceLabels entry is drawn on gridY[5]
                                    // itself, without the half-text shift.
                                    canvas.drawText(priceLabels[2], gridX[0], gridY[5], labelPaint);
                                }
                            } else {
                                // series10 is the upper-extension threshold collectCurvePoints
                                // maps to gridY[5].
                                canvas.drawText("" + srcData.series10[0], gridX[0], gridY[5] + textSize / 2, labelPaint);
                            }

                        }
                    } else if (period == AfterMarketSecuritiesStock.periodOptions[1]) {
                        if (priceType.equals(AfterMarketSecuritiesStock.typeCodes[1])) {
                            if (srcData.enabled) {
                                canvas.drawText("" + srcData.series55[1], gridX[0], gridY[5] + textSize / 2, labelPaint);
                            } else {
                                canvas.drawText(wholeNumberText(srcData.series60[1]), gridX[0], gridY[5] + textSize / 2, labelPaint);

                            }
                        } else if (priceType.equals(AfterMarketSecuritiesStock.typeCodes[2])) {
                            if (srcData.enabled) {
                                if (highlightFirst) {
                                    canvas.drawText("" + srcData.series05[1], gridX[0], gridY[5] + textSize / 2, labelPaint);
                                } else {
                                    canvas.drawText(priceLabels[2], gridX[0], gridY[5], labelPaint);
                                }
                            } else {
                                canvas.drawText("" + srcData.series10[1], gridX[0], gridY[5] + textSize / 2, labelPaint);
                            }
                        }
                    } else if (period == AfterMarketSecuritiesStock.periodOptions[2]) {
                        if (priceType.equals(AfterMarketSecuritiesStock.typeCodes[1])) {
                            if (srcData.enabled) {
                                canvas.drawText("" + srcData.series55[2], gridX[0], gridY[5] + textSize / 2, labelPaint);
                            } else {
                                canvas.drawText(wholeNumberText(srcData.series60[2]), gridX[0], gridY[5] + textSize / 2, labelPaint);
                            }
                        } else if (priceType.equals(AfterMarketSecuritiesStock.typeCodes[2])) {
                            if (srcData.enabled) {
                                if (highlightFirst) {
                                    canvas.drawText("" + srcData.series05[2], gridX[0], gridY[5] + textSize / 2, labelPaint);
                                } else {
                                    canvas.drawText(priceLabels[2], gridX[0], gridY[5], labelPaint);
                                }
                            } else {
                                canvas.drawText("" + srcData.series10[2], gridX[0], gridY[5] + textSize / 2, labelPaint);
                            }
                        }
                    } else {
                        if (priceType.equals(AfterMarketSecuritiesStock.typeCodes[1])) {
                            if (srcData.enabled) {
                                canvas.drawText("" + srcData.series55[3], gridX[0], gridY[5] + textSize / 2, labelPaint);
                            } else {
                                canvas.drawText(wholeNumberText(srcData.series60[3]), gridX[0], gridY[5] + textSize / 2, labelPaint);
                            }
                        } else if (priceType.equals(AfterMarketSecuritiesStock.typeCodes[2])) {
                            if (srcData.enabled) {
                                if (highlightFirst) {
                                    canvas.drawText("" + srcData.series05[3], gridX[0], gridY[5] + textSize / 2, labelPaint);
                                } else {
                                    canvas.drawText(priceLabels[2], gridX[0], gridY[5], labelPaint);
                                }
                            } else {
                                canvas.drawText("" + srcData.series10[3], gridX[0], gridY[5] + textSize / 2, labelPaint);
                            }
                        }
                    }
                } else {

                    // Row 3 alone shows '0' rather than '-' when srcData is null.
                    canvas.drawText("0", gridX[0], gridY[5] + textSize / 2, labelPaint);
                }
            } else if (index == 4) {
                // Row four
                if (srcData != null) {
                    // Row 4 labels gridY[7], the row of series59, series04, series09 and
                    // priceLabels[3]. Its dash-for-zero rule matches rows 1 and 2.
                    applyLabelColor(priceType, index, labelPaint);
                    if (period == AfterMarketSecuritiesStock.periodOptions[0]) {
                        if (priceType.equals(AfterMarketSecuritiesStock.typeCodes[1])) {
                            if (srcData.enabled) {
                                canvas.drawText("" + srcData.series54[0], gridX[0], gridY[7] + textSize / 2, labelPaint);

                            } else {
                                // series59 is the threshold drawPrimaryBar maps to gridY[7].
                                canvas.drawText(wholeNumberText(srcData.series59[0]), gridX[0], gridY[7] + textSize / 2, labelPaint);
                            }

                        } else if (priceType.equals(AfterMarketSecuritiesStock.typeCodes[2])) {
                            if (srcData.enabled) {
                                if (highlightFirst) {
                                    canvas.drawText(srcData.series04[0] == 0 ? "-" : "" + srcData.series04[0], gridX[0], gridY[7] + textSize / 2, labelPaint);
                                } else {
                                    // priceLabels[3] is the threshold collectLinePoints maps to
                                    // gridY[7], drawn here without the half-text shift.
                                    canvas.drawText(priceLabels[3], gridX[0], gridY[7], labelPaint);

                                }
                            } else {
                                // series09 is the lower-extension threshold collectCurvePoints
                                // maps to gridY[7].
                                canvas.drawText(srcData.series09[0] == 0 ? "-" : "" + srcData.series09[0], gridX[0], gridY[7] + textSize / 2, labelPaint);
                            }
                        }

                    } else if (period == AfterMarketSecuritiesStock.periodOptions[1]) {
                        if (priceType.equals(AfterMarketSecuritiesStock.typeCodes[1])) {
                            if (srcData.enabled) {
                                canvas.drawText("" + srcData.series54[1], gridX[0], gridY[7] + textSize / 2, labelPaint);
                            } else {
                                canvas.drawText(wholeNumberText(srcData.series59[1]), gridX[0], gridY[7] + textSize / 2, labelPaint);
                            }
                        } else if (priceType.equals(AfterMarketSecuritiesStock.typeCodes[2])) {
                            if (srcData.enabled) {
                                if (highlightFirst) {
                                    canvas.drawText(srcData.series04[1] == 0 ? "-" : "" + srcData.series04[1], gridX[0], gridY[7] + textSize / 2, labelPaint);
                                } else {
                                    canvas.drawText(priceLabels[3], gridX[0], gridY[7], labelPaint);
                                }
                            } else {
                                canvas.drawText(srcData.series09[1] == 0 ? "-" : "" + srcData.series09[1], gridX[0], gridY[7] + textSize / 2, labelPaint);
                            }
                        }

                    } else if (period == AfterMarketSecuritiesStock.periodOptions[2]) {
                        if (priceType.equals(AfterMarketSecuritiesStock.typeCodes[1])) {
                            if (srcData.enabled) {
                                canvas.drawText("" + srcData.series54[2], gridX[0], gridY[7] + textSize / 2, labelPaint);

                            } else {
                                canvas.drawText(wholeNumberText(srcData.series59[2]), gridX[0], gridY[7] + textSize / 2, labelPaint);
                            }
                        } else if (priceType.equals(AfterMarketSecuritiesStock.typeCodes[2])) {
                            if (srcData.enabled) {
                                if (highlightFirst) {
                                    canvas.drawText(srcData.series04[2] == 0 ? "-" : "" + srcData.series04[2], gridX[0], gridY[7] + textSize / 2, labelPaint);
                                } else {
                                    canvas.drawText(priceLabels[3], gridX[0], gridY[7], labelPaint);
                                }
                            } else {
                                canvas.drawText(srcData.series09[2] == 0 ? "-" : "" + srcData.series09[2], gridX[0], gridY[7] + textSize / 2, labelPaint);
                            }

                        }
                    } else {
                        if (priceType.equals(AfterMarketSecuritiesStock.typeCodes[1])) {
                            if (srcData.enabled) {
                                canvas.drawText("" + srcData.series54[3], gridX[0], gridY[7] + textSize / 2, labelPaint);
                            } else {
                                canvas.drawText(wholeNumberText(srcData.series59[3]), gridX[0], gridY[7] + textSize / 2, labelPaint);
                            }

                        } else if (priceType.equals(AfterMarketSecuritiesStock.typeCodes[2])) {
                            if (srcData.enabled) {
                                if (highlightFirst) {
                                    canvas.drawText(srcData.series04[3] == 0 ? "-" : "" + srcData.series04[3], gridX[0], gridY[7] + textSize / 2, labelPaint);

                                } else {
                                    canvas.drawText(priceLabels[3], gridX[0], gridY[7], labelPaint);

                                }
                            } else {
                                canvas.drawText(srcData.series09[3] == 0 ? "-" : "" + srcData.series09[3], gridX[0], gridY[7] + textSize / 2, labelPaint);

                            }

                        }

                    }
                } else {
                    canvas.drawText("-", gridX[0], gridY[7] + textSize / 2, labelPaint);
                }

            } else if (index == 5) {
                // Row Five
                if (srcData != null) {
                    // Row 5 is placed between gridY[8] and gridY[9]; with those at 320 and 360 and
                    // textSize 20, the baseline is at 350. Its values are series53 or series58 for
                    // typeCodes[1], and series03, priceLabels[4] or series08 for typeCodes[2].
                    applyLabelColor(priceType, index, labelPaint);
                    if (period == AfterMarketSecuritiesStock.periodOptions[0]) {
                        if (priceType.equals(AfterMarketSecuritiesStock.typeCodes[1])) {
                            if (srcData.enabled) {
                                canvas.drawText("" + srcData.series53[0], gridX[0], (gridY[8] + gridY[9]) / 2 + textSize / 2, labelPaint);

                            } else {
                                // series58 is the threshold drawPrimaryBar places at gridY[10],
                                // though this label sits between gridY[8] and gridY[9].
                                canvas.drawText(wholeNumberText(srcData.series58[0]), gridX[0], (gridY[8] + gridY[9]) / 2 + textSize / 2, labelPaint);

                            }

                        } else if (priceType.equals(AfterMarketSecuritiesStock.typeCodes[2])) {
                            if (srcData.enabled) {
                                if (highlightFirst) {
                                    // series03 is the threshold drawSecondaryBar places at
                                    // gridY[10].
                                    canvas.drawText(srcData.series03[0] == 0 ? "-" : "" + srcData.series03[0], gridX[0], (gridY[8] + gridY[9]) / 2 + textSize / 2, labelPaint);
                                } else {
                                    // As in row 1, the priceLabels entry here keeps the textSize /
                                    // 2 shift. Only rows 2 to 4 draw it on the line itself.
                                    canvas.drawText(priceLabels[4], gridX[0], (gridY[9] + gridY[8]) / 2 + textSize / 2, labelPaint);

                                }
                            } else {
                                // series08 is the low threshold collectCurvePoints maps to
                                // gridY[9].
                                canvas.drawText(srcData.series08[0] == 0 ? "-" : "" + srcData.series08[0], gridX[0], (gridY[8] + gridY[9]) / 2 + textSize / 2, labelPaint);

                            }
                        }
                    } else if (period == AfterMarketSecuritiesStock.periodOptions[1]) {
                        if (priceType.equals(AfterMarketSecuritiesStock.typeCodes[1])) {
                            if (srcData.enabled) {
                                canvas.drawText("" + srcData.series53[1], gridX[0], (gridY[8] + gridY[9]) / 2 + textSize / 2, labelPaint);

                            } else {
                                canvas.drawText(wholeNumberText(srcData.series58[1]), gridX[0], (gridY[8] + gridY[9]) / 2 + textSize / 2, labelPaint);

                            }

                        } else if (priceType.equals(AfterMarketSecuritiesStock.typeCodes[2])) {
                            if (srcData.enabled) {
                                if (highlightFirst) {
                                    canvas.drawText(srcData.series03[1] == 0 ? "-" : "" + srcData.series03[1], gridX[0], (gridY[8] + gridY[9]) / 2 + textSize / 2, labelPaint);

                                } else {
                                    canvas.drawText(priceLabels[4], gridX[0], (gridY[9] + gridY[8]) / 2 + textSize / 2, labelPaint);

                                }
                            } else {
                                canvas.drawText(srcData.series08[1] == 0 ? "-" : "" + srcData.series08[1], gridX[0], (gridY[8] + gridY[9]) / 2 + textSize / 2, labelPaint);

                            }
                        }
                    } else if (period == AfterMarketSecuritiesStock.periodOptions[2]) {
                        if (priceType.equals(AfterMarketSecuritiesStock.typeCodes[1])) {
                            if (srcData.enabled) {
                                canvas.drawText("" + srcData.series53[2], gridX[0], (gridY[8] + gridY[9]) / 2 + textSize / 2, labelPaint);

                            } else {
                                canvas.drawText(wholeNumberText(srcData.series58[2]), gridX[0], (gridY[8] + gridY[9]) / 2 + textSize / 2, labelPaint);

                            }

                        } else if (priceType.equals(AfterMarketSecuritiesStock.typeCodes[2])) {
                            if (srcData.enabled) {
                                if (highlightFirst) {
                                    canvas.drawText(srcData.series03[2] == 0 ? "-" : "" + srcData.series03[2], gridX[0], (gridY[8] + gridY[9]) / 2 + textSize / 2, labelPaint);

                                } else {
                                    canvas.drawText(priceLabels[4], gridX[0], (gridY[9] + gridY[8]) / 2 + textSize / 2, labelPaint);

                                }
                            } else {
                                canvas.drawText(srcData.series08[2] == 0 ? "-" : "" + srcData.series08[2], gridX[0], (gridY[8] + gridY[9]) / 2 + textSize / 2, labelPaint);

                            }
                        }
                    } else {
                        if (priceType.equals(AfterMarketSecuritiesStock.typeCodes[1])) {
                            if (srcData.enabled) {
                                canvas.drawText("" + srcData.series53[3], gridX[0], (gridY[8] + gridY[9]) / 2 + textSize / 2, labelPaint);

                            } else {
                                canvas.drawText(wholeNumberText(srcData.series58[3]), gridX[0], (gridY[8] + gridY[9]) / 2 + textSize / 2, labelPaint);

                            }

                        } else if (priceType.equals(AfterMarketSecuritiesStock.typeCodes[2])) {
                            if (srcData.enabled) {
                                if (highlightFirst) {
                                    canvas.drawText(srcData.series03[3] == 0 ? "-" : "" + srcData.series03[3], gridX[0], (gridY[8] + gridY[9]) / 2 + textSize / 2, labelPaint);
                                } else {
                                    canvas.drawText(priceLabels[4], gridX[0], (gridY[9] + gridY[8]) / 2 + textSize / 2, labelPaint);
                                }
                            } else {
                                canvas.drawText(srcData.series08[3] == 0 ? "-" : "" + srcData.series08[3], gridX[0], (gridY[8] + gridY[9]) / 2 + textSize / 2, labelPaint);

                            }
                        }
                    }
                } else {
                    canvas.drawText("-", gridX[0], (gridY[8] + gridY[9]) / 2 + textSize / 2, labelPaint);
                }
            } else {
                // Last row
                if (srcData != null) {
                    // rightTopLabel is printed whenever it is non-null and srcData is set. Only
                    // the enabled layout without highlightFirst recolors it, through
                    // applyLabelColor for row 6. A null label or a null srcData gives '-'.
                    if (rightTopLabel != null) {
                        if (srcData.enabled) {
                            if (highlightFirst) {
                                canvas.drawText(rightTopLabel, gridX[0], (gridY[9] + gridY[10]) / 2 + textSize / 2, labelPaint);
                            } else {
                                applyLabelColor(priceType, index, labelPaint);
                                canvas.drawText(rightTopLabel, gridX[0], (gridY[9] + gridY[10]) / 2 + textSize / 2, labelPaint);
                            }
                        } else {
                            canvas.drawText(rightTopLabel, gridX[0], (gridY[9] + gridY[10]) / 2 + textSize / 2, labelPaint);
                        }
                    } else {
                        canvas.drawText("-", gridX[0], (gridY[9] + gridY[10]) / 2 + textSize / 2, labelPaint);
                    }
                } else {
                    canvas.drawText("-", gridX[0], (gridY[9] + gridY[10]) / 2 + textSize / 2, labelPaint);
                }
            }

        }
    }

    /**
     * Mirrors drawGridLines on the right side, anchored at x gridX[0] + viewWidth -
     * priceRightMargin with sideLabelPaint, and reads the series16 to series40 arrays. For
     * typeCodes[2] the enabled layout shows the fixed priceLabels under highlightFirst and
     * series16 to series20 through BandCalculator.formatVolume otherwise, the opposite of the left
     * side. A priceType matching neither code leaves rows 1 to 5 empty.
     */
    @Override
    public void drawAxisLabels(Canvas canvas) {
        for (int index = 0; index < 7; index++) {
            // The paint is reset and colored at the top of every row, before the row's branch
            // runs. Unlike drawGridLines, the branches do not touch it, apart from row 0, which
            // calls applyHighlightColor again before drawing leftBottomLabel.
            resetSideLabelPaint();
            applyHighlightColor(priceType, index, sideLabelPaint);

            if (index == 0) {
                // Row Zero
                if (leftBottomLabel == null) {
                    // The anchor is viewWidth - priceRightMargin to the right of gridX[0]; with
                    // gridX[0] 10, viewWidth 300 and priceRightMargin 60, it is x 250. Row 0
                    // checks only leftBottomLabel, not srcData.
                    canvas.drawText("-", gridX[0] + viewWidth - priceRightMargin, textSize / 2 + (gridY[0] + gridY[1]) / 2, sideLabelPaint);
                } else {
                    applyHighlightColor(priceType, index, sideLabelPaint);
                    canvas.drawText(leftBottomLabel, gridX[0] + viewWidth - priceRightMargin, textSize / 2 + (gridY[0] + gridY[1]) / 2, sideLabelPaint);
                }

            } else if (index == 1) {
                // Row one
                if (srcData != null) {
                    // Same period-to-column rule as the left side, so both label columns describe
                    // one period.
                    if (period == AfterMarketSecuritiesStock.periodOptions[0]) {
                        // typeCodes[1] prints series26 in the enabled layout and series31
                        // otherwise. Both are printed by plain concatenation with no fraction
                        // removal, unlike series56 on the left.
                        if (priceType.equals(AfterMarketSecuritiesStock.typeCodes[1])) {
                            if (srcData.enabled) {
                                canvas.drawText("" + srcData.series26[0], gridX[0] + viewWidth - priceRightMargin, textSize / 2 + (gridY[1] + gridY[2]) / 2, sideLabelPaint);

                            } else {
                                canvas.drawText("" + srcData.series31[0], gridX[0] + viewWidth - priceRightMargin,
                                        textSize / 2 + (gridY[1] + gridY[2]) / 2, sideLabelPaint);

                            }

                        } else if (priceType.equals(AfterMarketSecuritiesStock.typeCodes[2])) {
                            if (srcData.enabled) {
                                if (highlightFirst) {
                                    // Under highlightFirst the right side shows the fixed
                                    // priceLabels[0], while the left side's row 1 shows series01
                                    // in that state.
                                    canvas.drawText(priceLabels[0], gridX[0] + viewWidth - priceRightMargin,
                                            textSize / 2 + (gridY[1] + gridY[2]) / 2, sideLabelPaint);
                                } else {
                                    // Without highlightFirst, series16 goes through
                                    // BandCalculator.formatVolume with the activity context
                                    // instead of plain concatenation.
                                    canvas.drawText(BandCalculator.formatVolume(activity, srcData.series16[0]),
                                            gridX[0] + viewWidth - priceRightMargin, textSize / 2 + (gridY[1] + gridY[2]) / 2,
                                            sideLabelPaint);

                                }

                            } else {
                                // series36 is the threshold collectCurvePoints maps to gridY[1]
                                // when isVolume is true, so it labels the row the second line
                                // reaches for that value.
                                canvas.drawText("" + srcData.series36[0], gridX[0] + viewWidth - priceRightMargin,
                                        textSize / 2 + (gridY[1] + gridY[2]) / 2, sideLabelPaint);

                            }

                        }
                    } else if (period == AfterMarketSecuritiesStock.periodOptions[1]) {
                        if (priceType.equals(AfterMarketSecuritiesStock.typeCodes[1])) {
                            if (srcData.enabled) {
                                canvas.drawText("" + srcData.series26[1], gridX[0] + viewWidth - priceRightMargin,
                                        textSize / 2 + (gridY[1] + gridY[2]) / 2, sideLabelPaint);

                            } else {
                                canvas.drawText("" + srcData.series31[1], gridX[0] + viewWidth - priceRightMargin,
                                        textSize / 2 + (gridY[1] + gridY[2]) / 2, sideLabelPaint);

                            }

                        } else if (priceType.equals(AfterMarketSecuritiesStock.typeCodes[2])) {
                            if (srcData.enabled) {
                                if (highlightFirst) {
                                    canvas.drawText(priceLabels[0], gridX[0] + viewWidth - priceRightMargin,
                                            textSize / 2 + (gridY[1] + gridY[2]) / 2, sideLabelPaint);
                                } else {
                                    canvas.drawText(BandCalculator.formatVolume(activity, srcData.series16[1]),
                                            gridX[0] + viewWidth - priceRightMargin, textSize / 2 + (gridY[1] + gridY[2]) / 2,
                                            sideLabelPaint);

                                }
                            } else {
                                canvas.drawText("" + srcData.series36[1], gridX[0] + viewWidth - priceRightMargin,
                                        textSize / 2 + (gridY[1] + gridY[2]) / 2, sideLabelPaint);

                            }

                        }
                    } else if (period == AfterMarketSecuritiesStock.periodOptions[2]) {
                        if (priceType.equals(AfterMarketSecuritiesStock.typeCodes[1])) {
                            if (srcData.enabled) {
                                canvas.drawText("" + srcData.series26[2], gridX[0] + viewWidth - priceRightMargin,
                                        textSize / 2 + (gridY[1] + gridY[2]) / 2, sideLabelPaint);

                            } else {
                                canvas.drawText("" + srcData.series31[2], gridX[0] + viewWidth - priceRightMargin,
                                        textSize / 2 + (gridY[1] + gridY[2]) / 2, sideLabelPaint);

                            }

                        } else if (priceType.equals(AfterMarketSecuritiesStock.typeCodes[2])) {
                            if (srcData.enabled) {
                                if (highlightFirst) {
                                    canvas.drawText(priceLabels[0], gridX[0] + viewWidth - priceRightMargin,
                                            textSize / 2 + (gridY[1] + gridY[2]) / 2, sideLabelPaint);
                                } else {
                                    canvas.drawText(BandCalculator.formatVolume(activity, srcData.series16[2]),
                                            gridX[0] + viewWidth - priceRightMargin,
                                            textSize / 2 + (gridY[1] + gridY[2]) / 2, sideLabelPaint);

                                }
                            } else {
                                canvas.drawText("" + srcData.series36[2], gridX[0] + viewWidth - priceRightMargin,
                                        textSize / 2 + (gridY[1] + gridY[2]) / 2, sideLabelPaint);

                            }

                        }
                    } else {
                        if (priceType.equals(AfterMarketSecuritiesStock.typeCodes[1])) {
                            if (srcData.enabled) {
                                canvas.drawText("" + srcData.series26[3], gridX[0] + viewWidth - priceRightMargin,
                                        textSize / 2 + (gridY[1] + gridY[2]) / 2, sideLabelPaint);

                            } else {
                                canvas.drawText("" + srcData.series31[3], gridX[0] + viewWidth - priceRightMargin,
                                        textSize / 2 + (gridY[1] + gridY[2]) / 2, sideLabelPaint);

                            }

                        } else if (priceType.equals(AfterMarketSecuritiesStock.typeCodes[2])) {
                            if (srcData.enabled) {
                                if (highlightFirst) {
                                    canvas.drawText(priceLabels[0], gridX[0] + viewWidth - priceRightMargin,
                                            textSize / 2 + (gridY[1] + gridY[2]) / 2, sideLabelPaint);
                                } else {
                                    canvas.drawText(BandCalculator.formatVolume(activity, srcData.series16[3]),
                                            gridX[0] + viewWidth - priceRightMargin,
                                            textSize / 2 + (gridY[1] + gridY[2]) / 2, sideLabelPaint);
                                }
                            } else {
                                canvas.drawText("" + srcData.series36[3], gridX[0] + viewWidth - priceRightMargin,
                                        textSize / 2 + (gridY[1] + gridY[2]) / 2, sideLabelPaint);
                            }

                        }
                    }

                } else {
                    canvas.drawText("-", gridX[0] + viewWidth - priceRightMargin, textSize / 2 + (gridY[1] + gridY[2]) / 2, sideLabelPaint);
                }
            } else if (index == 2) {
                // Row two
                if (srcData != null) {
                    // Row 2 on the right prints series27 or series32, and priceLabels[1], series17
                    // or series37, all at gridY[3] + textSize / 2. Here priceLabels[1] keeps the
                    // half-text shift, unlike the left side's row 2.
                    if (period == AfterMarketSecuritiesStock.periodOptions[0]) {
                        if (priceType.equals(AfterMarketSecuritiesStock.typeCodes[1])) {
                            if (srcData.enabled) {
                                canvas.drawText("" + srcData.series27[0], gridX[0] + viewWidth - priceRightMargin, gridY[3] + textSize / 2, sideLabelPaint);
                            } else {
                                canvas.drawText("" + srcData.series32[0], gridX[0] + viewWidth - priceRightMargin, gridY[3] + textSize / 2, sideLabelPaint);
                            }

                        } else if (priceType.equals(AfterMarketSecuritiesStock.typeCodes[2])) {
                            if (srcData.enabled) {
                                if (highlightFirst) {
                                    canvas.drawText(priceLabels[1], gridX[0] + viewWidth - priceRightMargin, gridY[3] + textSize / 2, sideLabelPaint);
                                } else {
                                    canvas.drawText(BandCalculator.formatVolume(activity, srcData.series17[0]),
                                            gridX[0] + viewWidth - priceRightMargin, gridY[3] + textSize / 2, sideLabelPaint);
                                }
                            } else {
                                // series37 is the second-line threshold collectCurvePoints maps to
                                // gridY[3].
                                canvas.drawText("" + srcData.series37[0], gridX[0] + viewWidth - priceRightMargin, gridY[3] + textSize / 2, sideLabelPaint);
                            }

                        }
                    } else if (period == AfterMarketSecuritiesStock.periodOptions[1]) {
                        if (priceType.equals(AfterMarketSecuritiesStock.typeCodes[1])) {
                            if (srcData.enabled) {
                                canvas.drawText("" + srcData.series27[1], gridX[0] + viewWidth - priceRightMargin, gridY[3] + textSize / 2, sideLabelPaint);
                            } else {
                                canvas.drawText("" + srcData.series32[1], gridX[0] + viewWidth - priceRightMargin, gridY[3] + textSize / 2, sideLabelPaint);
                            }

                        } else if (priceType.equals(AfterMarketSecuritiesStock.typeCodes[2])) {
                            if (srcData.enabled) {
                                if (highlightFirst) {
                                    canvas.drawText(priceLabels[1], gridX[0] + viewWidth - priceRightMargin, gridY[3] + textSize / 2, sideLabelPaint);
                                } else {
                                    canvas.drawText(BandCalculator.formatVolume(activity, srcData.series17[1]),
                                            gridX[0] + viewWidth - priceRightMargin, gridY[3] + textSize / 2, sideLabelPaint);
                                }

                            } else {
                                canvas.drawText("" + srcData.series37[1], gridX[0] + viewWidth - priceRightMargin, gridY[3] + textSize / 2, sideLabelPaint);
                            }
                        }
                    } else if (period == AfterMarketSecuritiesStock.periodOptions[2]) {
                        if (priceType.equals(AfterMarketSecuritiesStock.typeCodes[1])) {
                            if (srcData.enabled) {
                                canvas.drawText("" + srcData.series27[2], gridX[0] + viewWidth - priceRightMargin, gridY[3] + textSize / 2, sideLabelPaint);
                            } else {
                                canvas.drawText("" + srcData.series32[2], gridX[0] + viewWidth - priceRightMargin, gridY[3] + textSize / 2, sideLabelPaint);

                            }

                        } else if (priceType.equals(AfterMarketSecuritiesStock.typeCodes[2])) {
                            if (srcData.enabled) {
                                if (highlightFirst) {
                                    canvas.drawText(priceLabels[1], gridX[0] + viewWidth - priceRightMargin, gridY[3] + textSize / 2, sideLabelPaint);
                                } else {
                                    canvas.drawText(BandCalculator.formatVolume(activity, srcData.series17[2]),
                                            gridX[0] + viewWidth - priceRightMargin, gridY[3] + textSize / 2, sideLabelPaint);

                                }

                            } else {
                                canvas.drawText("" + srcData.series37[2], gridX[0] + viewWidth - priceRightMargin, gridY[3] + textSize / 2, sideLabelPaint);
                            }
                        }
                    } else {
                        if (priceType.equals(AfterMarketSecuritiesStock.typeCodes[1])) {
                            if (srcData.enabled) {
                                canvas.drawText("" + srcData.series27[3], gridX[0] + viewWidth - priceRightMargin, gridY[3] + textSize / 2, sideLabelPaint);
                            } else {
                                canvas.drawText("" + srcData.series32[3], gridX[0] + viewWidth - priceRightMargin, gridY[3] + textSize / 2, sideLabelPaint);
                            }

                        } else if (priceType.equals(AfterMarketSecuritiesStock.typeCodes[2])) {
                            if (srcData.enabled) {
                                if (highlightFirst) {
                                    canvas.drawText(priceLabels[1], gridX[0] + viewWidth - priceRightMargin, gridY[3] + textSize / 2, sideLabelPaint);
                                } else {
                                    canvas.drawText(BandCalculator.formatVolume(activity, srcData.series17[3]),
                                            gridX[0] + viewWidth - priceRightMargin, gridY[3] + textSize / 2, sideLabelPaint);

                                }

                            } else {
                                canvas.drawText("" + srcData.series37[3], gridX[0] + viewWidth - priceRightMargin, gridY[3] + textSize / 2, sideLabelPaint);
                            }
                        }
                    }
                } else {

                    canvas.drawText("-", gridX[0] + viewWidth - priceRightMargin, gridY[3] + textSize / 2, sideLabelPaint);
                }
            } else if (index == 3) {
                // Row three
                if (srcData != null) {
                    // Row 3 on the right, on gridY[5], prints series30 or series35, and
                    // priceLabels[2], series20 or series40.
                    if (period == AfterMarketSecuritiesStock.periodOptions[0]) {
                        if (priceType.equals(AfterMarketSecuritiesStock.typeCodes[1])) {
                            if (srcData.enabled) {
                                canvas.drawText("" + srcData.series30[0], gridX[0] + viewWidth - priceRightMargin, gridY[5] + textSize / 2, sideLabelPaint);
                            } else {
                                canvas.drawText("" + srcData.series35[0], gridX[0] + viewWidth - priceRightMargin, gridY[5] + textSize / 2, sideLabelPaint);
                            }

                        } else if (priceType.equals(AfterMarketSecuritiesStock.typeCodes[2])) {
                            if (srcData.enabled) {
                                if (highlightFirst) {
                                    canvas.drawText(priceLabels[2], gridX[0] + viewWidth - priceRightMargin, gridY[5] + textSize / 2, sideLabelPaint);
                                } else {
                                    canvas.drawText(BandCalculator.formatVolume(activity, srcData.series20[0]),
                                            gridX[0] + viewWidth - priceRightMargin, gridY[5] + textSize / 2, sideLabelPaint);

                                }
                            } else {
                                // series40 is the second-line upper extension collectCurvePoints
                                // maps to gridY[5].
                                canvas.drawText("" + srcData.series40[0], gridX[0] + viewWidth - priceRightMargin, gridY[5] + textSize / 2, sideLabelPaint);
                            }

                        }
                    } else if (period == AfterMarketSecuritiesStock.periodOptions[1]) {
                        if (priceType.equals(AfterMarketSecuritiesStock.typeCodes[1])) {
                            if (srcData.enabled) {
                                canvas.drawText("" + srcData.series30[1], gridX[0] + viewWidth - priceRightMargin, gridY[5] + textSize / 2, sideLabelPaint);
                            } else {
                                canvas.drawText("" + srcData.series35[1], gridX[0] + viewWidth - priceRightMargin, gridY[5] + textSize / 2, sideLabelPaint);
                            }

                        } else if (priceType.equals(AfterMarketSecuritiesStock.typeCodes[2])) {
                            if (srcData.enabled) {
                                if (highlightFirst) {
                                    canvas.drawText(priceLabels[2], gridX[0] + viewWidth - priceRightMargin, gridY[5] + textSize / 2, sideLabelPaint);
                                } else {
                                    canvas.drawText(BandCalculator.formatVolume(activity, srcData.series20[1]),
                                            gridX[0] + viewWidth - priceRightMargin, gridY[5] + textSize / 2, sideLabelPaint);
                                }

                            } else {
                                canvas.drawText("" + srcData.series40[1], gridX[0] + viewWidth - priceRightMargin, gridY[5] + textSize / 2, sideLabelPaint);
                            }
                        }
                    } else if (period == AfterMarketSecuritiesStock.periodOptions[2]) {
                        if (priceType.equals(AfterMarketSecuritiesStock.typeCodes[1])) {
                            if (srcData.enabled) {
                                canvas.drawText("" + srcData.series30[2], gridX[0] + viewWidth - priceRightMargin, gridY[5] + textSize / 2, sideLabelPaint);

                            } else {
                                canvas.drawText("" + srcData.series35[2], gridX[0] + viewWidth - priceRightMargin, gridY[5] + textSize / 2, sideLabelPaint);

                            }

                        } else if (priceType.equals(AfterMarketSecuritiesStock.typeCodes[2])) {
                            if (srcData.enabled) {
                                if (highlightFirst) {
                                    canvas.drawText(priceLabels[2], gridX[0] + viewWidth - priceRightMargin, gridY[5] + textSize / 2, sideLabelPaint);

                                } else {
                                    canvas.drawText(BandCalculator.formatVolume(activity, srcData.series20[2]),
                                            gridX[0] + viewWidth - priceRightMargin, gridY[5] + textSize / 2, sideLabelPaint);

                                }
                            } else {
                                canvas.drawText("" + srcData.series40[2], gridX[0] + viewWidth - priceRightMargin, gridY[5] + textSize / 2, sideLabelPaint);

                            }

                        }
                    } else {
                        if (priceType.equals(AfterMarketSecuritiesStock.typeCodes[1])) {
                            if (srcData.enabled) {
                                canvas.drawText("" + srcData.series30[3], gridX[0] + viewWidth - priceRightMargin, gridY[5] + textSize / 2, sideLabelPaint);
                            } else {
                                canvas.drawText("" + srcData.series35[3], gridX[0] + viewWidth - priceRightMargin, gridY[5] + textSize / 2, sideLabelPaint);
                            }

                        } else if (priceType.equals(AfterMarketSecuritiesStock.typeCodes[2])) {
                            if (srcData.enabled) {
                                if (highlightFirst) {
                                    canvas.drawText(priceLabels[2], gridX[0] + viewWidth - priceRightMargin, gridY[5] + textSize / 2, sideLabelPaint);
                                } else {
                                    canvas.drawText(BandCalculator.formatVolume(activity, srcData.series20[3]),
                                            gridX[0] + viewWidth - priceRightMargin, gridY[5] + textSize / 2, sideLabelPaint);

                                }

                            } else {
                                canvas.drawText("" + srcData.series40[3], gridX[0] + viewWidth - priceRightMargin, gridY[5] + textSize / 2, sideLabelPaint);

                            }

                        }
                    }
                } else {

                    // As on the left, row 3 shows '0' rather than '-' when srcData is null.
                    canvas.drawText("0", gridX[0] + viewWidth - priceRightMargin, gridY[5] + textSize / 2, sideLabelPaint);
                }
            } else if (index == 4) {
                // Row four
                if (srcData != null) {
                    // Row 4 on the right, on gridY[7], prints series29 or series34, and
                    // priceLabels[3], series19 or series39.
                    if (period == AfterMarketSecuritiesStock.periodOptions[0]) {
                        if (priceType.equals(AfterMarketSecuritiesStock.typeCodes[1])) {
                            if (srcData.enabled) {
                                canvas.drawText("" + srcData.series29[0], gridX[0] + viewWidth - priceRightMargin, gridY[7] + textSize / 2, sideLabelPaint);
                            } else {
                                canvas.drawText("" + srcData.series34[0], gridX[0] + viewWidth - priceRightMargin, gridY[7] + textSize / 2, sideLabelPaint);
                            }

                        } else if (priceType.equals(AfterMarketSecuritiesStock.typeCodes[2])) {
                            if (srcData.enabled) {
                                if (highlightFirst) {
                                    canvas.drawText(priceLabels[3], gridX[0] + viewWidth - priceRightMargin, gridY[7] + textSize / 2, sideLabelPaint);
                                } else {
                                    canvas.drawText(BandCalculator.formatVolume(activity, srcData.series19[0]),
                                            gridX[0] + viewWidth - priceRightMargin, gridY[7] + textSize / 2, sideLabelPaint);

                                }
                            } else {
                                // series39 is the second-line lower extension collectCurvePoints
                                // maps to gridY[7].
                                canvas.drawText("" + srcData.series39[0], gridX[0] + viewWidth - priceRightMargin, gridY[7] + textSize / 2, sideLabelPaint);
                            }
                        }

                    } else if (period == AfterMarketSecuritiesStock.periodOptions[1]) {
                        if (priceType.equals(AfterMarketSecuritiesStock.typeCodes[1])) {
                            if (srcData.enabled) {
                                canvas.drawText("" + srcData.series29[1], gridX[0] + viewWidth - priceRightMargin, gridY[7] + textSize / 2, sideLabelPaint);
                            } else {
                                canvas.drawText("" + srcData.series34[1], gridX[0] + viewWidth - priceRightMargin, gridY[7] + textSize / 2, sideLabelPaint);
                            }

                        } else if (priceType.equals(AfterMarketSecuritiesStock.typeCodes[2])) {
                            if (srcData.enabled) {
                                if (highlightFirst) {
                                    canvas.drawText(priceLabels[3], gridX[0] + viewWidth - priceRightMargin, gridY[7] + textSize / 2, sideLabelPaint);
                                } else {
                                    canvas.drawText(BandCalculator.formatVolume(activity, srcData.series19[1]),
                                            gridX[0] + viewWidth - priceRightMargin, gridY[7] + textSize / 2, sideLabelPaint);

                                }
                            } else {
                                canvas.drawText("" + srcData.series39[1], gridX[0] + viewWidth - priceRightMargin, gridY[7] + textSize / 2, sideLabelPaint);
                            }
                        }

                    } else if (period == AfterMarketSecuritiesStock.periodOptions[2]) {
                        if (priceType.equals(AfterMarketSecuritiesStock.typeCodes[1])) {
                            if (srcData.enabled) {
                                canvas.drawText("" + srcData.series29[2], gridX[0] + viewWidth - priceRightMargin, gridY[7] + textSize / 2, sideLabelPaint);

                            } else {
                                canvas.drawText("" + srcData.series34[2], gridX[0] + viewWidth - priceRightMargin, gridY[7] + textSize / 2, sideLabelPaint);

                            }

                        } else if (priceType.equals(AfterMarketSecuritiesStock.typeCodes[2])) {
                            if (srcData.enabled) {
                                if (highlightFirst) {
                                    canvas.drawText(priceLabels[3], gridX[0] + viewWidth - priceRightMargin, gridY[7] + textSize / 2, sideLabelPaint);
                                } else {
                                    canvas.drawText(BandCalculator.formatVolume(activity, srcData.series19[2]),
                                            gridX[0] + viewWidth - priceRightMargin, gridY[7] + textSize / 2, sideLabelPaint);

                                }

                            } else {
                                canvas.drawText("" + srcData.series39[2], gridX[0] + viewWidth - priceRightMargin, gridY[7] + textSize / 2, sideLabelPaint);
                            }

                        }
                    } else {
                        if (priceType.equals(AfterMarketSecuritiesStock.typeCodes[1])) {
                            if (srcData.enabled) {
                                canvas.drawText("" + srcData.series29[3], gridX[0] + viewWidth - priceRightMargin, gridY[7] + textSize / 2, sideLabelPaint);
                            } else {
                                canvas.drawText("" + srcData.series34[3], gridX[0] + viewWidth - priceRightMargin, gridY[7] + textSize / 2, sideLabelPaint);

                            }

                        } else if (priceType.equals(AfterMarketSecuritiesStock.typeCodes[2])) {
                            if (srcData.enabled) {
                                if (highlightFirst) {
                                    canvas.drawText(priceLabels[3], gridX[0] + viewWidth - priceRightMargin, gridY[7] + textSize / 2, sideLabelPaint);

                                } else {
                                    canvas.drawText(BandCalculator.formatVolume(activity, srcData.series19[3]),
                                            gridX[0] + viewWidth - priceRightMargin, gridY[7] + textSize / 2, sideLabelPaint);
                                }

                            } else {
                                canvas.drawText("" + srcData.series39[3], gridX[0] + viewWidth - priceRightMargin, gridY[7] + textSize / 2, sideLabelPaint);
                            }
                        }

                    }
                } else {
                    canvas.drawText("-", gridX[0] + viewWidth - priceRightMargin, gridY[7] + textSize / 2, sideLabelPaint);
                }

            } else if (index == 5) {
                // Row Five
                if (srcData != null) {
                    // Row 5 on the right, between gridY[8] and gridY[9], prints series28 or
                    // series33, and priceLabels[4], series18 or series38.
                    if (period == AfterMarketSecuritiesStock.periodOptions[0]) {
                        if (priceType.equals(AfterMarketSecuritiesStock.typeCodes[1])) {
                            if (srcData.enabled) {
                                canvas.drawText("" + srcData.series28[0], gridX[0] + viewWidth - priceRightMargin,
                                        (gridY[8] + gridY[9]) / 2 + textSize / 2, sideLabelPaint);

                            } else {
                                canvas.drawText("" + srcData.series33[0], gridX[0] + viewWidth - priceRightMargin,
                                        (gridY[8] + gridY[9]) / 2 + textSize / 2, sideLabelPaint);
                            }

                        } else if (priceType.equals(AfterMarketSecuritiesStock.typeCodes[2])) {
                            if (srcData.enabled) {
                                if (highlightFirst) {
                                    canvas.drawText(priceLabels[4], gridX[0] + viewWidth - priceRightMargin, (gridY[8] + gridY[9]) / 2 + textSize / 2, sideLabelPaint);
                                } else {
                                    canvas.drawText(BandCalculator.formatVolume(activity, srcData.series18[0]),
                                            gridX[0] + viewWidth - priceRightMargin, (gridY[8] + gridY[9]) / 2 + textSize / 2, sideLabelPaint);

                                }
                            } else {
                                // series38 is the second-line low threshold collectCurvePoints
                                // maps to gridY[9].
                                canvas.drawText("" + srcData.series38[0], gridX[0] + viewWidth - priceRightMargin,
                                        (gridY[8] + gridY[9]) / 2 + textSize / 2, sideLabelPaint);

                            }

                        }
                    } else if (period == AfterMarketSecuritiesStock.periodOptions[1]) {
                        if (priceType.equals(AfterMarketSecuritiesStock.typeCodes[1])) {
                            if (srcData.enabled) {
                                canvas.drawText("" + srcData.series28[1], gridX[0] + viewWidth - priceRightMargin, (gridY[8] + gridY[9]) / 2 + textSize / 2, sideLabelPaint);
                            } else {
                                canvas.drawText("" + srcData.series33[1], gridX[0] + viewWidth - priceRightMargin,
                                        (gridY[8] + gridY[9]) / 2 + textSize / 2, sideLabelPaint);

                            }

                        } else if (priceType.equals(AfterMarketSecuritiesStock.typeCodes[2])) {
                            if (srcData.enabled) {
                                if (highlightFirst) {
                                    canvas.drawText(priceLabels[4], gridX[0] + viewWidth - priceRightMargin, (gridY[8] + gridY[9]) / 2 + textSize / 2, sideLabelPaint);
                                } else {
                                    canvas.drawText(BandCalculator.formatVolume(activity, srcData.series18[1]),
                                            gridX[0] + viewWidth - priceRightMargin, (gridY[8] + gridY[9]) / 2 + textSize / 2, sideLabelPaint);
                                }

                            } else {
                                canvas.drawText("" + srcData.series38[1], gridX[0] + viewWidth - priceRightMargin, (gridY[8] + gridY[9]) / 2 + textSize / 2, sideLabelPaint);
                            }

                        }
                    } else if (period == AfterMarketSecuritiesStock.periodOptions[2]) {
                        if (priceType.equals(AfterMarketSecuritiesStock.typeCodes[1])) {
                            if (srcData.enabled) {
                                canvas.drawText("" + srcData.series28[2], gridX[0] + viewWidth - priceRightMargin, (gridY[8] + gridY[9]) / 2 + textSize / 2, sideLabelPaint);
                            } else {
                                canvas.drawText("" + srcData.series33[2], gridX[0] + viewWidth - priceRightMargin, (gridY[8] + gridY[9]) / 2 + textSize / 2, sideLabelPaint);
                            }

                        } else if (priceType.equals(AfterMarketSecuritiesStock.typeCodes[2])) {
                            if (srcData.enabled) {
                                if (highlightFirst) {
                                    canvas.drawText(priceLabels[4], gridX[0] + viewWidth - priceRightMargin, (gridY[8] + gridY[9]) / 2 + textSize / 2, sideLabelPaint);
                                } else {
                                    canvas.drawText(BandCalculator.formatVolume(activity, srcData.series18[2]),
                                            gridX[0] + viewWidth - priceRightMargin, (gridY[8] + gridY[9]) / 2 + textSize / 2, sideLabelPaint);

                                }

                            } else {
                                canvas.drawText("" + srcData.series38[2], gridX[0] + viewWidth - priceRightMargin, (gridY[8] + gridY[9]) / 2 + textSize / 2, sideLabelPaint);

                            }

                        }
                    } else {
                        if (priceType.equals(AfterMarketSecuritiesStock.typeCodes[1])) {
                            if (srcData.enabled) {
                                canvas.drawText("" + srcData.series28[3], gridX[0] + viewWidth - priceRightMargin, (gridY[8] + gridY[9]) / 2 + textSize / 2, sideLabelPaint);
                            } else {
                                canvas.drawText("" + srcData.series33[3], gridX[0] + viewWidth - priceRightMargin, (gridY[8] + gridY[9]) / 2 + textSize / 2, sideLabelPaint);
                            }

                        } else if (priceType.equals(AfterMarketSecuritiesStock.typeCodes[2])) {
                            if (srcData.enabled) {
                                if (highlightFirst) {
                                    canvas.drawText(priceLabels[4], gridX[0] + viewWidth - priceRightMargin, (gridY[8] + gridY[9]) / 2 + textSize / 2, sideLabelPaint);

                                } else {
                                    canvas.drawText(BandCalculator.formatVolume(activity, srcData.series18[3]),
                                            gridX[0] + viewWidth - priceRightMargin, (gridY[8] + gridY[9]) / 2 + textSize / 2, sideLabelPaint);

                                }
                            } else {
                                canvas.drawText("" + srcData.series38[3], gridX[0] + viewWidth - priceRightMargin,
                                        (gridY[8] + gridY[9]) / 2 + textSize / 2, sideLabelPaint);

                            }

                        }
                    }
                } else {
                    canvas.drawText("-", gridX[0] + viewWidth - priceRightMargin, (gridY[8] + gridY[9]) / 2 + textSize / 2, sideLabelPaint);
                }

            } else {
                // Last row
                if (srcData != null) {
                    // rightBottomLabel is always printed in the other layout. In the enabled
                    // layout it shows under highlightFirst or for typeCodes[1]; any other
                    // priceType draws an empty string, leaving the row blank. A null label or a
                    // null srcData gives '-'.
                    if (rightBottomLabel != null) {
                        if (srcData.enabled) {
                            if (highlightFirst) {
                                canvas.drawText(rightBottomLabel, gridX[0] + viewWidth - priceRightMargin, (gridY[9] + gridY[10]) / 2 + textSize / 2, sideLabelPaint);
                            } else if (priceType.equals(AfterMarketSecuritiesStock.typeCodes[1])) {
                                canvas.drawText(rightBottomLabel, gridX[0] + viewWidth - priceRightMargin, (gridY[9] + gridY[10]) / 2 + textSize / 2, sideLabelPaint);
                            } else {
                                canvas.drawText("", gridX[0] + viewWidth - priceRightMargin, (gridY[9] + gridY[10]) / 2 + textSize / 2, sideLabelPaint);
                            }
                        } else {
                            canvas.drawText(rightBottomLabel, gridX[0] + viewWidth - priceRightMargin, (gridY[9] + gridY[10]) / 2 + textSize / 2, sideLabelPaint);
                        }
                    } else {
                        canvas.drawText("-", gridX[0] + viewWidth - priceRightMargin, (gridY[9] + gridY[10]) / 2 + textSize / 2, sideLabelPaint);
                    }
                } else {
                    canvas.drawText("-", gridX[0] + viewWidth - priceRightMargin, (gridY[9] + gridY[10]) / 2 + textSize / 2, sideLabelPaint);
                }
            }

        }
    }

    /**
     * Draws one bar per column along the bottom: drawSecondaryBar with the integer rawCount in the
     * enabled layout, and drawPrimaryBar with rawVolume otherwise. Returns at once when srcData is
     * null or showVerticalData is false. Each bar's slot starts at labelAreaWidth plus the column
     * index times gridBarWidth.
     */
    @Override
    public void drawVerticalLabels(Canvas canvas) {
        if (srcData != null) {
            if (showVerticalData == false) {
                return;
            }
            int index = 0;
            int position = verticalDivideNum;
            int yValue = 0;

            // Same column walk as the line methods: the column index rises from 0 while the data
            // position falls from verticalDivideNum.
            while ((index < (verticalDivideNum + 1)) && (position >= 0)) {
                yValue = 0;
                // The list read is inside the try, so an index past the list's end or a null field
                // gives 0. Integer.parseInt rejects a decimal point, so "12.5" also gives 0, while
                // "1,200" becomes 1200 once the comma is removed.
                try {
                    // The enabled layout bars rawCount, and the other layout bars rawVolume, the
                    // field the second line reads in the enabled layout.
                    if (srcData.enabled)
                        yValue = Integer.parseInt(srcData.points.get(position).rawCount.trim().replace(",", "").toString());
                    else
                        yValue = Integer.parseInt(srcData.points.get(position).rawVolume.trim().replace(",", "").toString());
                } catch (Exception e) {
                    // an unparsable value is drawn as 0
                }

                // period picks the threshold column: series01 to series05 for drawSecondaryBar, or
                // series56 to series60 for drawPrimaryBar.
                if (period == AfterMarketSecuritiesStock.periodOptions[0]) {
                    if (srcData.enabled) {
                        // gridBarWidth is passed as verticalStep, the width of one column slot,
                        // and barGap is subtracted from it inside the helper.
                        drawSecondaryBar(0, index, yValue, labelAreaWidth, gridBarWidth, canvas);
                    } else
                        drawPrimaryBar(0, index, yValue, labelAreaWidth, gridBarWidth, canvas);
                } else if (period == AfterMarketSecuritiesStock.periodOptions[1]) {
                    if (srcData.enabled) {
                        drawSecondaryBar(1, index, yValue, labelAreaWidth, gridBarWidth, canvas);
                    } else
                        drawPrimaryBar(1, index, yValue, labelAreaWidth, gridBarWidth, canvas);
                } else if (period == AfterMarketSecuritiesStock.periodOptions[2]) {
                    if (srcData.enabled) {
                        drawSecondaryBar(2, index, yValue, labelAreaWidth, gridBarWidth, canvas);
                    } else
                        drawPrimaryBar(2, index, yValue, labelAreaWidth, gridBarWidth, canvas);
                } else {
                    if (srcData.enabled) {
                        drawSecondaryBar(3, index, yValue, labelAreaWidth, gridBarWidth, canvas);
                    } else
                        drawPrimaryBar(3, index, yValue, labelAreaWidth, gridBarWidth, canvas);
                }

                index++;
                position--;
            }
        }
    }

    // Returns the value's text cut at the decimal point, written out in full digits.
    private static String wholeNumberText(float value) {
        // new BigDecimal throws NumberFormatException on the text "NaN" or "Infinity", so those
        // values return Float.toString's text unchanged.
        if (Float.isNaN(value) || Float.isInfinite(value)) {
            return Float.toString(value);
        }
        // Going through Float.toString keeps the shortest decimal text for the float, and
        // RoundingMode.DOWN truncates toward zero. So 12.99 gives "12", -2.7 gives "-2", -0.5
        // gives "0", and 1.5E7 gives "15000000" because toPlainString writes no exponent.
        return new BigDecimal(Float.toString(value)).setScale(0, RoundingMode.DOWN).toPlainString();
    }

    // Maps the value onto the grid rows, interpolating between the five band thresholds.
    private void collectCurvePoints(int position, int index, ArrayList<Float> xPoints, ArrayList<Float> yPoints, float yValue,
            boolean isVolume, float xCenter, Path nNetLineTwo) {

        // The five thresholds sit on rows as follows: high on gridY[1], middle on gridY[3], upper
        // extension on gridY[5], lower extension on gridY[7] and low on gridY[9]. The branches
        // below expect them to decrease in that order, so larger values plot nearer gridY[1].
        float main1_extend_upper_20 = 0;
        float main1_range_price_high_position_18 = 0;
        float main1_range_price_middle_position_17 = 0;
        float main1_range_price_low_position_16 = 0;
        // If two neighbouring thresholds are equal, a per-pixel divisor below becomes 0. The float
        // division then gives infinity or NaN, and the int cast turns those into
        // Integer.MAX_VALUE, Integer.MIN_VALUE or 0, placing the point far off the view or on the
        // band's starting row.
        float main1_extend_lower_20 = 0;

        // isVolume true reads the second-line arrays series36 to series40 at the period's column,
        // and false reads the price-side series06 to series10. The right and left labels print
        // these same arrays beside their rows.
        if (isVolume) {
            main1_extend_upper_20 = srcData.series40[position];
            main1_range_price_high_position_18 = srcData.series36[position];
            main1_range_price_middle_position_17 = srcData.series37[position];
            main1_range_price_low_position_16 = srcData.series38[position];
            main1_extend_lower_20 = srcData.series39[position];
        } else {
            main1_extend_upper_20 = srcData.series10[position];
            main1_range_price_high_position_18 = srcData.series06[position];
            main1_range_price_middle_position_17 = srcData.series07[position];
            main1_range_price_low_position_16 = srcData.series08[position];
            main1_extend_lower_20 = srcData.series09[position];
        }

        // Values above the upper extension fall in the top two bands. Exact matches with high or
        // middle snap to their row before any interpolation.
        if (yValue > main1_extend_upper_20) {
            // Exact float equality is used, so a value a hair off the threshold goes through
            // interpolation instead and ends within a pixel of the same row.
            if (yValue == main1_range_price_high_position_18) {
                xPoints.add(xCenter);
                yPoints.add(gridY[1]);
            } else if (yValue == main1_range_price_middle_position_17) {
                xPoints.add(xCenter);
                yPoints.add(gridY[3]);
            } else if (yValue < main1_range_price_middle_position_17) {
                // Between upper and middle, the distance below middle is divided by the band's
                // value per pixel. With middle 20, upper 10, gridY[3] 100 and gridY[5] 200 that is
                // 0.1 per pixel, so 15 gives count 50 and y 150. The int cast drops any fraction
                // of a pixel.
                int count = (int) ((main1_range_price_middle_position_17 - (yValue*1f))
                        / ((main1_range_price_middle_position_17 - (main1_extend_upper_20*1f)) / (gridY[5] - gridY[3])));
                xPoints.add(xCenter);
                yPoints.add(gridY[3] + count);
            } else {
                // Above middle, including past high: with high 30, middle 20, gridY[1] 0 and
                // gridY[3] 100, 25 gives y 50. A value of 35 gives count -50 and y -50, beyond the
                // top row, because nothing clamps the result.
                int count = (int) ((main1_range_price_high_position_18 - (yValue*1f))
                        / ((main1_range_price_high_position_18 - (main1_range_price_middle_position_17*1f)) / (gridY[3] - gridY[1])));
                xPoints.add(xCenter);
                yPoints.add(gridY[1] + count);
            }
        } else if (yValue == main1_extend_upper_20) {
            // An exact match with the upper extension snaps to gridY[5], and the low and lower
            // matches below snap to gridY[9] and gridY[7]. These tests come before the range
            // tests, so a match never goes through interpolation.
            xPoints.add(xCenter);
            yPoints.add(gridY[5]);
        } else if (yValue == main1_range_price_low_position_16) {
            xPoints.add(xCenter);
            yPoints.add(gridY[9]);
        } else if (yValue == main1_extend_lower_20) {
            xPoints.add(xCenter);
            yPoints.add(gridY[7]);
        } else if (yValue > main1_range_price_low_position_16 && yValue < main1_extend_lower_20) {
            // Between low and lower, the point is measured down from lower on gridY[7] toward
            // gridY[9]. With lower 6, low 2, gridY[7] 300 and gridY[9] 400, each pixel is 0.04, so
            // 4 gives count 50 and y 350.
            int count = (int) ((main1_extend_lower_20 - (yValue*1f))
                    / ((main1_extend_lower_20 - (main1_range_price_low_position_16*1f)) / (gridY[9] - gridY[7])));
            xPoints.add(xCenter);
            yPoints.add(gridY[7] + count);
        } else {
            // All remaining values, between lower and upper or below low, use the upper-to-lower
            // scale from gridY[5]. With upper 10, lower 6, gridY[5] 200 and gridY[7] 300, 8 gives
            // y 250. A value below low is extrapolated on this scale rather than the bottom
            // band's, so 1 gives y 425.
            int count = (int) ((main1_extend_upper_20 - (yValue*1f))
                    / ((main1_extend_upper_20 - (main1_extend_lower_20*1f)) / (gridY[7] - gridY[5])));
            xPoints.add(xCenter);
            yPoints.add(gridY[5] + count);
        }

    }

    // Maps the value onto the grid rows using the fixed price labels as thresholds.
    private void collectLinePoints(int position, int index, ArrayList<Float> xPoints, ArrayList<Float> yPoints, float yValue,
            float xCenter, Path nLineOne) {

        // The labels are parsed on every call, once per column. A null entry throws
        // NullPointerException and non-numeric text throws NumberFormatException, and drawOverlay
        // catches neither.
        float ref_high = Float.parseFloat(priceLabels[2]);
        // Row placement is priceLabels[0] on gridY[1], [1] on gridY[3], [2] on gridY[5], [3] on
        // gridY[7] and [4] on gridY[9], the same rows both label methods print them beside.
        float ref_avg = Float.parseFloat(priceLabels[0]);
        float ref_price = Float.parseFloat(priceLabels[1]);
        float ref_middle = Float.parseFloat(priceLabels[4]);
        float ref_low = Float.parseFloat(priceLabels[3]);

        // The branch order is the same as in collectCurvePoints. ref_avg, ref_price, ref_high,
        // ref_low and ref_middle take the roles of its high, middle, upper extension, lower
        // extension and low thresholds.
        if (yValue > ref_high) {
            if (yValue == ref_avg) {
                xPoints.add(xCenter);
                yPoints.add(gridY[1]);
            } else if (yValue == ref_price) {
                xPoints.add(xCenter);
                yPoints.add(gridY[3]);
            } else if (yValue < ref_price) {
                // Between ref_high and ref_price: with ref_price 50, ref_high 40, gridY[3] 100 and
                // gridY[5] 200, a value of 45 gives count 50 and y 150.
                int count = (int) ((ref_price - (yValue*1f))
                        / ((ref_price - (ref_high*1f)) / (gridY[5] - gridY[3])));
                xPoints.add(xCenter);
                yPoints.add(gridY[3] + count);
            } else {
                // Values above ref_price scale from gridY[1]. One above ref_avg gives a negative
                // count and plots beyond gridY[1].
                int count = (int) ((ref_avg - (yValue*1f))
                        / ((ref_avg - (ref_price*1f)) / (gridY[3] - gridY[1])));
                xPoints.add(xCenter);
                yPoints.add(gridY[1] + count);
            }
        } else if (yValue == ref_high) {
            xPoints.add(xCenter);
            yPoints.add(gridY[5]);
        } else if (yValue == ref_middle) {
            xPoints.add(xCenter);
            yPoints.add(gridY[9]);
        } else if (yValue == ref_low) {
            xPoints.add(xCenter);
            yPoints.add(gridY[7]);
        } else if (yValue > ref_middle && yValue < ref_low) {
            // Between ref_middle and ref_low, the point is scaled from gridY[7] toward gridY[9].
            // Exact ref_middle and ref_low matches were caught just above.
            int count = (int) ((ref_low - (yValue*1f))
                    / ((ref_low - (ref_middle*1f)) / (gridY[9] - gridY[7])));
            xPoints.add(xCenter);
            yPoints.add(gridY[7] + count);
        } else {
            // Remaining values, between ref_low and ref_high or below ref_middle, scale from
            // gridY[5] over the ref_high-to-ref_low band. Values below ref_middle are therefore
            // extrapolated on that band's scale.
            int count = (int) ((ref_high - (yValue*1f))
                    / ((ref_high - (ref_low*1f)) / (gridY[7] - gridY[5])));
            xPoints.add(xCenter);
            yPoints.add(gridY[5] + count);
        }

    }

    /**
     * This draws one column bar down to the fixed bottom edge at gridY[10] - textSize / 3. An
     * exact match with a threshold makes the bar reach that threshold's row. The thresholds in row
     * order are series58 at gridY[10], 59 at [7], 60 at [5], 57 at [3] and 56 at [1]. Nothing is
     * drawn when hasVolume is false.
     */
    private void drawPrimaryBar(int position, int index, int yBarValue, float labelAreaWidth, float verticalStep, Canvas canvas) {
        if (hasVolume == false) {
            return;
        }
        // middleStep holds the interpolated height in pixels. The bar's top is then gridY[10]
        // minus this step minus the gap between gridY[8] and gridY[9].
        float middleStep = 0;

        // Each bar is verticalStep wide minus barGap, starting at labelAreaWidth + index *
        // verticalStep. For example, with labelAreaWidth 10, step 30, gap 4 and index 2, the bar spans
        // x 70 to 96.
        if (yBarValue == srcData.series58[position]) {
            // The top and bottom here are both near gridY[10], so a matching bar is only
            // textSize / 3 tall.
            canvas.drawRect(labelAreaWidth + index * verticalStep, gridY[10], labelAreaWidth + index * verticalStep + verticalStep - barGap,
                    gridY[10] - textSize / 3, riseVolumePaint);
        } else if (yBarValue == srcData.series59[position]) {

            canvas.drawRect(labelAreaWidth + index * verticalStep, gridY[7], labelAreaWidth + index * verticalStep + verticalStep - barGap,
                    gridY[10] - textSize / 3, riseVolumePaint);
        } else if (yBarValue == srcData.series60[position]) {

            canvas.drawRect(labelAreaWidth + index * verticalStep, gridY[5], labelAreaWidth + index * verticalStep + verticalStep - barGap,
                    gridY[10] - textSize / 3, riseVolumePaint);
        } else if (yBarValue == srcData.series57[position]) {
            canvas.drawRect(labelAreaWidth + index * verticalStep, gridY[3], labelAreaWidth + index * verticalStep + verticalStep - barGap,
                    gridY[10] - textSize / 3, riseVolumePaint);

        } else if (yBarValue == srcData.series56[position]) {
            canvas.drawRect(labelAreaWidth + index * verticalStep, gridY[1], labelAreaWidth + index * verticalStep + verticalStep - barGap,
                    gridY[10] - textSize / 3, riseVolumePaint);

        } else if (yBarValue > srcData.series58[position] && yBarValue < srcData.series59[position]) {

            // The step scales yBarValue itself, not its distance above series58, by the band's
            // value per pixel. With series58 0, series59 100, gridY[10] 400 and gridY[7] 300, a
            // value of 50 gives step 50. With gridY[9] - gridY[8] of 20 the top is 400 - 50 - 20 =
            // 330, and with textSize 30 the bottom is 390.
            middleStep = yBarValue / ((srcData.series59[position] - srcData.series58[position]) / (gridY[10] - gridY[7]));

            // A step of exactly 0, as for a yBarValue of 0, is replaced by minus
            // DisplayUtil.dpToPx(activity, 1). This moves the top that much lower than a zero step
            // would.
            if (middleStep == 0) {
                middleStep = -DisplayUtil.dpToPx(activity, 1);
            }

            // The bottom, gridY[10] - textSize / 3, is the same for every bar, so all bars share
            // one base line and only the top varies.
            canvas.drawRect(labelAreaWidth + index * verticalStep, gridY[10] - middleStep - (gridY[9] - gridY[8]), labelAreaWidth + index
                    * verticalStep + verticalStep - barGap, gridY[10] - textSize / 3, riseVolumePaint);

        } else if (yBarValue > srcData.series59[position] && yBarValue < srcData.series60[position]) {

            // Same scaling on the band from series59 to series60, whose rows gridY[7] and gridY[5]
            // set the pixel span. The whole value is scaled again, and the top is still measured
            // from gridY[10], not from gridY[7].
            middleStep = yBarValue / ((srcData.series60[position] - srcData.series59[position]) / (gridY[7] - gridY[5]));

            if (middleStep == 0) {
                middleStep = -DisplayUtil.dpToPx(activity, 1);
            }

            canvas.drawRect(labelAreaWidth + index * verticalStep, gridY[10] - middleStep - (gridY[9] - gridY[8]), labelAreaWidth + index
                    * verticalStep + verticalStep - barGap, gridY[10] - textSize / 3, riseVolumePaint);

        } else if (yBarValue > srcData.series60[position] && yBarValue < srcData.series57[position]) {

            // This band runs from series60 to series57, spanning gridY[5] to gridY[3].
            middleStep = yBarValue / ((srcData.series57[position] - srcData.series60[position]) / (gridY[5] - gridY[3]));

            if (middleStep == 0) {
                middleStep = -DisplayUtil.dpToPx(activity, 1);
            }

            canvas.drawRect(labelAreaWidth + index * verticalStep, gridY[10] - middleStep - (gridY[9] - gridY[8]), labelAreaWidth + index
                    * verticalStep + verticalStep - barGap, gridY[10] - textSize / 3, riseVolumePaint);

        } else if (yBarValue > srcData.series57[position] && yBarValue < srcData.series56[position]) {

            // This band runs from series57 to series56, spanning gridY[3] to gridY[1]. A value
            // above series56 falls to the last branch.
            middleStep = yBarValue / ((srcData.series56[position] - srcData.series57[position]) / (gridY[3] - gridY[1]));

            if (middleStep == 0) {
                middleStep = -DisplayUtil.dpToPx(activity, 1);
            }

            canvas.drawRect(labelAreaWidth + index * verticalStep, gridY[10] - middleStep - (gridY[9] - gridY[8]), labelAreaWidth + index
                    * verticalStep + verticalStep - barGap, gridY[10] - textSize / 3, riseVolumePaint);

        } else {
            // outside every band: a minimal bar
            middleStep = -DisplayUtil.dpToPx(activity, 1);

            // With the step at minus one dp, the top is gridY[10] plus that amount minus the
            // gridY[8]-to-gridY[9] gap. If one dp were 3 pixels and the gap 20, the top would be
            // 17 pixels above gridY[10].
            canvas.drawRect(labelAreaWidth + index * verticalStep, gridY[10] - middleStep - (gridY[9] - gridY[8]), labelAreaWidth + index
                    * verticalStep + verticalStep - barGap, gridY[10] - textSize / 3, riseVolumePaint);
        }
    }

    /**
     * Uses the same geometry and interpolation as drawPrimaryBar, with the enabled layout's
     * thresholds: series03 on gridY[10], series04 on gridY[7], series05 on gridY[5], series02 on
     * gridY[3] and series01 on gridY[1]. These are the arrays drawGridLines prints beside rows 5
     * to 1 under highlightFirst.
     */
    private void drawSecondaryBar(int position, int index, int yBarValue, float labelAreaWidth, float verticalStep, Canvas canvas) {
        // The same hasVolume flag gates these bars, even though the enabled layout feeds them
        // rawCount rather than rawVolume.
        if (hasVolume == false) {
            return;
        }
        float middleStep = 0;

        // An exact series03 match gives a bar whose two vertical edges are gridY[10] and gridY[10]
        // - textSize / 3.
        if (yBarValue == srcData.series03[position]) {
            canvas.drawRect(labelAreaWidth + index * verticalStep, gridY[10], labelAreaWidth + index * verticalStep + verticalStep - barGap,
                    gridY[10] - textSize / 3, riseVolumePaint);
        } else if (yBarValue == srcData.series04[position]) {

            canvas.drawRect(labelAreaWidth + index * verticalStep, gridY[7], labelAreaWidth + index * verticalStep + verticalStep - barGap,
                    gridY[10] - textSize / 3, riseVolumePaint);
        } else if (yBarValue == srcData.series05[position]) {

            canvas.drawRect(labelAreaWidth + index * verticalStep, gridY[5], labelAreaWidth + index * verticalStep + verticalStep - barGap,
                    gridY[10] - textSize / 3, riseVolumePaint);
        } else if (yBarValue == srcData.series02[position]) {
            canvas.drawRect(labelAreaWidth + index * verticalStep, gridY[3], labelAreaWidth + index * verticalStep + verticalStep - barGap,
                    gridY[10] - textSize / 3, riseVolumePaint);

        } else if (yBarValue == srcData.series01[position]) {
            canvas.drawRect(labelAreaWidth + index * verticalStep, gridY[1], labelAreaWidth + index * verticalStep + verticalStep - barGap,
                    gridY[10] - textSize / 3, riseVolumePaint);

        } else if (yBarValue > srcData.series03[position] && yBarValue < srcData.series04[position]) {

            // With series03 10, series04 50, gridY[10] 400 and gridY[7] 300, the band holds 0.4
            // per pixel. A value of 30 then gives step 75 and, with a gridY[8]-to-gridY[9] gap of
            // 20, a top at 305.
            middleStep = yBarValue / ((srcData.series04[position] - srcData.series03[position]) / (gridY[10] - gridY[7]));

            if (middleStep == 0) {
                middleStep = -DisplayUtil.dpToPx(activity, 1);
            }

            canvas.drawRect(labelAreaWidth + index * verticalStep, gridY[10] - middleStep - (gridY[9] - gridY[8]), labelAreaWidth + index
                    * verticalStep + verticalStep - barGap, gridY[10] - textSize / 3, riseVolumePaint);

        } else if (yBarValue > srcData.series04[position] && yBarValue < srcData.series05[position]) {

            // This band runs from series04 to series05 over gridY[7] to gridY[5].
            middleStep = yBarValue / ((srcData.series05[position] - srcData.series04[position]) / (gridY[7] - gridY[5]));

            if (middleStep == 0) {
                middleStep = -DisplayUtil.dpToPx(activity, 1);
            }

            canvas.drawRect(labelAreaWidth + index * verticalStep, gridY[10] - middleStep - (gridY[9] - gridY[8]), labelAreaWidth + index
                    * verticalStep + verticalStep - barGap, gridY[10] - textSize / 3, riseVolumePaint);

        } else if (yBarValue > srcData.series05[position] && yBarValue < srcData.series02[position]) {

            // This band runs from series05 to series02 over gridY[5] to gridY[3].
            middleStep = yBarValue / ((srcData.series02[position] - srcData.series05[position]) / (gridY[5] - gridY[3]));

            if (middleStep == 0) {
                middleStep = -DisplayUtil.dpToPx(activity, 1);
            }

            canvas.drawRect(labelAreaWidth + index * verticalStep, gridY[10] - middleStep - (gridY[9] - gridY[8]), labelAreaWidth + index
                    * verticalStep + verticalStep - barGap, gridY[10] - textSize / 3, riseVolumePaint);

        } else if (yBarValue > srcData.series02[position] && yBarValue < srcData.series01[position]) {

            // This band runs from series02 to series01 over gridY[3] to gridY[1]. With increasing
            // thresholds, anything above series01 or below series03 ends in the minimal-bar branch
            // below.
            middleStep = yBarValue / ((srcData.series01[position] - srcData.series02[position]) / (gridY[3] - gridY[1]));

            if (middleStep == 0) {
                middleStep = -DisplayUtil.dpToPx(activity, 1);
            }

            canvas.drawRect(labelAreaWidth + index * verticalStep, gridY[10] - middleStep - (gridY[9] - gridY[8]), labelAreaWidth + index
                    * verticalStep + verticalStep - barGap, gridY[10] - textSize / 3, riseVolumePaint);

        } else {
            // outside every band: a minimal bar
            middleStep = -DisplayUtil.dpToPx(activity, 1);

            canvas.drawRect(labelAreaWidth + index * verticalStep, gridY[10] - middleStep - (gridY[9] - gridY[8]), labelAreaWidth + index
                    * verticalStep + verticalStep - barGap, gridY[10] - textSize / 3, riseVolumePaint);
        }
    }

}
