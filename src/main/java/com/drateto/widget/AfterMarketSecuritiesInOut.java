/*
 * Renders a banded chart view's text labels and data overlays on an Android Canvas, reading every
 * value from inherited state: srcData, period, the grid coordinate arrays and the paints. Four
 * overridden draw methods write the left and right label columns, two polylines from each point's
 * in and out ratios, a line from each point's line value, and a pair of bars from each point's in
 * and out volumes. Each method picks column 0 to 3 of the per-period series arrays by comparing
 * period with periodOptions[0..2], and anything else takes column 3. The plotting loops walk
 * srcData.points backwards, so screen column i shows point verticalDivideNum - i, centred between
 * dataX[i] and dataX[i + 1].
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.drateto.variable.utility.BandCalculator;

import java.util.ArrayList;

/**
 * Holds no drawing state of its own: each override reads superclass fields at draw time. The null
 * checks cover only srcData and the four corner label strings, while priceType, the grid arrays
 * and the paints are used directly, so they must be populated before any draw method runs.
 */
public class AfterMarketSecuritiesInOut extends AfterMarketSecuritiesStock {

    private final String logTag = "AfterMarketSecuritiesInOut";
    private final boolean enabled = false;

    /**
     * Has the (Context, AttributeSet) signature that Android's layout inflater calls for views
     * declared in XML, and only forwards both arguments to the superclass.
     */
    public AfterMarketSecuritiesInOut(Context context, AttributeSet set) {
        super(context, set);
    }

    /**
     * Draws the left label column at x = gridX[0] as seven text rows whose baselines sit on or
     * between gridY lines, so gridY needs at least 11 entries. Rows 1 to 5 show series41,
     * series42, series45, series44 and series43 for the selected period column, and rows 0 and 6
     * show leftTopLabel and rightTopLabel.
     */
    @Override
    public void drawGridLines(Canvas canvas) {
        // Pass i doubles as the row number handed to applyLabelColor; cases 0 to 5 are explicit
        // and the default case handles the last pass, i = 6.
        for (int i = 0; i < 7; i++) {
            // Runs at the top of every row, before that row's optional applyLabelColor call; rows
            // that skip applyLabelColor draw with labelPaint as resetLabelPaint leaves it.
            resetLabelPaint();
            switch (i) {
                case 0:
                    // A null leftTopLabel prints a dash with no row colour. The y value is the
                    // midpoint of gridY[0] and gridY[1] plus textSize / 2, the same in every
                    // branch; with gridY[0] = 0, gridY[1] = 40 and textSize = 20 the baseline is
                    // 20 + 10 = 30.
                    if (leftTopLabel == null) {
                        canvas.drawText("-", gridX[0], (gridY[0] + gridY[1]) / 2 + textSize / 2, labelPaint);
                    } else {
                        // With highlightFirst set the label keeps the reset paint; otherwise row
                        // 0's colour is applied first.
                        if (highlightFirst) {
                            canvas.drawText(leftTopLabel, gridX[0], (gridY[0] + gridY[1]) / 2 + textSize / 2, labelPaint);
                        } else {
                            applyLabelColor(priceType, i, labelPaint);
                            canvas.drawText(leftTopLabel, gridX[0], (gridY[0] + gridY[1]) / 2 + textSize / 2, labelPaint);
                        }
                    }

                    break;
                case 1:
                    // A zero entry prints "-" instead of 0, and a null srcData prints "-" without
                    // any row colour.
                    if (srcData != null) {
                        applyLabelColor(priceType, i, labelPaint);
                        // period is matched with == against the first three periodOptions entries
                        // in turn, and a value matching none of them reads index 3; for example
                        // period == periodOptions[1] shows series41[1].
                        if (period == periodOptions[0]) {
                            canvas.drawText((srcData.series41[0] != 0 ? "" + srcData.series41[0] : "-"), gridX[0], (gridY[1] + gridY[2]) / 2 + textSize / 2, labelPaint);
                        } else if (period == periodOptions[1]) {
                            canvas.drawText((srcData.series41[1] != 0 ? "" + srcData.series41[1] : "-"), gridX[0], (gridY[1] + gridY[2]) / 2 + textSize / 2, labelPaint);
                        } else if (period == periodOptions[2]) {
                            canvas.drawText((srcData.series41[2] != 0 ? "" + srcData.series41[2] : "-"), gridX[0], (gridY[1] + gridY[2]) / 2 + textSize / 2, labelPaint);
                        } else {
                            canvas.drawText((srcData.series41[3] != 0 ? "" + srcData.series41[3] : "-"), gridX[0], (gridY[1] + gridY[2]) / 2 + textSize / 2, labelPaint);
                        }
                    } else {
                        canvas.drawText("-", gridX[0], (gridY[1] + gridY[2]) / 2 + textSize / 2, labelPaint);
                    }

                    break;
                case 2:
                    // Row 2 is anchored on the gridY[3] line itself rather than between two lines;
                    // zero still shows as "-".
                    if (srcData != null) {
                        applyLabelColor(priceType, i, labelPaint);
                        if (period == periodOptions[0]) {
                            canvas.drawText((srcData.series42[0] != 0 ? "" + srcData.series42[0] : "-"), gridX[0], gridY[3] + textSize / 2, labelPaint);
                        } else if (period == periodOptions[1]) {
                            canvas.drawText((srcData.series42[1] != 0 ? "" + srcData.series42[1] : "-"), gridX[0], gridY[3] + textSize / 2, labelPaint);
                        } else if (period == periodOptions[2]) {
                            canvas.drawText((srcData.series42[2] != 0 ? "" + srcData.series42[2] : "-"), gridX[0], gridY[3] + textSize / 2, labelPaint);
                        } else {
                            canvas.drawText((srcData.series42[3] != 0 ? "" + srcData.series42[3] : "-"), gridX[0], gridY[3] + textSize / 2, labelPaint);
                        }
                    } else {
                        canvas.drawText("-", gridX[0], gridY[3] + textSize / 2, labelPaint);
                    }
                    break;
                case 3:
                    // Unlike the other data rows, row 3 prints its series45 value even when it is
                    // zero, and a null srcData prints "0" rather than a dash; the row is anchored
                    // on gridY[5].
                    if (srcData != null) {
                        applyLabelColor(priceType, i, labelPaint);
                        if (period == periodOptions[0]) {
                            canvas.drawText(srcData.series45[0] + "", gridX[0], gridY[5] + textSize / 2, labelPaint);
                        } else if (period == periodOptions[1]) {
                            canvas.drawText(srcData.series45[1] + "", gridX[0], gridY[5] + textSize / 2, labelPaint);
                        } else if (period == periodOptions[2]) {
                            canvas.drawText(srcData.series45[2] + "", gridX[0], gridY[5] + textSize / 2, labelPaint);
                        } else {
                            canvas.drawText(srcData.series45[3] + "", gridX[0], gridY[5] + textSize / 2, labelPaint);
                        }
                    } else {
                        canvas.drawText("0", gridX[0], gridY[5] + textSize / 2, labelPaint);
                    }

                    break;
                case 4:
                    // Row 4 is anchored on gridY[7] and follows the same zero-to-dash rule with
                    // series44.
                    if (srcData != null) {
                        applyLabelColor(priceType, i, labelPaint);
                        if (period == periodOptions[0]) {
                            canvas.drawText((srcData.series44[0] != 0 ? "" + srcData.series44[0] : "-"), gridX[0], gridY[7] + textSize / 2, labelPaint);
                        } else if (period == periodOptions[1]) {
                            canvas.drawText((srcData.series44[1] != 0 ? "" + srcData.series44[1] : "-"), gridX[0], gridY[7] + textSize / 2, labelPaint);
                        } else if (period == periodOptions[2]) {
                            canvas.drawText((srcData.series44[2] != 0 ? "" + srcData.series44[2] : "-"), gridX[0], gridY[7] + textSize / 2, labelPaint);
                        } else {
                            canvas.drawText((srcData.series44[3] != 0 ? "" + srcData.series44[3] : "-"), gridX[0], gridY[7] + textSize / 2, labelPaint);
                        }
                    } else {
                        canvas.drawText("-", gridX[0], gridY[7] + textSize / 2, labelPaint);
                    }

                    break;
                case 5:
                    // Row 5 is centred between gridY[8] and gridY[9] and shows series43 with the
                    // zero-to-dash rule.
                    if (srcData != null) {
                        applyLabelColor(priceType, i, labelPaint);
                        if (period == periodOptions[0]) {
                            canvas.drawText((srcData.series43[0] != 0 ? "" + srcData.series43[0] : "-"), gridX[0], (gridY[8] + gridY[9]) / 2 + textSize / 2, labelPaint);
                        } else if (period == periodOptions[1]) {
                            canvas.drawText((srcData.series43[1] != 0 ? "" + srcData.series43[1] : "-"), gridX[0], (gridY[8] + gridY[9]) / 2 + textSize / 2, labelPaint);
                        } else if (period == periodOptions[2]) {
                            canvas.drawText((srcData.series43[2] != 0 ? "" + srcData.series43[2] : "-"), gridX[0], (gridY[8] + gridY[9]) / 2 + textSize / 2, labelPaint);
                        } else {
                            canvas.drawText((srcData.series43[3] != 0 ? "" + srcData.series43[3] : "-"), gridX[0], (gridY[8] + gridY[9]) / 2 + textSize / 2, labelPaint);
                        }
                    } else {
                        canvas.drawText("-", gridX[0], (gridY[8] + gridY[9]) / 2 + textSize / 2, labelPaint);
                    }

                    break;
                default:
                    // Row 6 needs both srcData and rightTopLabel; if either is null it prints a
                    // dash centred between gridY[9] and gridY[10].
                    if (srcData != null && rightTopLabel != null) {
                        // With srcData.enabled off, the label is drawn without applying a row
                        // colour.
                        if (srcData.enabled) {
                            // With srcData.enabled and highlightFirst both set the label keeps the
                            // reset paint; only enabled without highlightFirst gets row 6's
                            // colour.
                            if (highlightFirst) {
                                canvas.drawText(rightTopLabel, gridX[0], (gridY[9] + gridY[10]) / 2 + textSize / 2, labelPaint);
                            } else {
                                applyLabelColor(priceType, i, labelPaint);
                                canvas.drawText(rightTopLabel, gridX[0], (gridY[9] + gridY[10]) / 2 + textSize / 2, labelPaint);
                            }
                        } else {
                            canvas.drawText(rightTopLabel, gridX[0], (gridY[9] + gridY[10]) / 2 + textSize / 2, labelPaint);
                        }
                    } else {
                        canvas.drawText("-", gridX[0], (gridY[9] + gridY[10]) / 2 + textSize / 2, labelPaint);
                    }
                    break;
            }
        }
    }

    // 畫出兩條數值曲線及其節點
    @Override
    public void drawOverlay(Canvas canvas) {
        // Because of this guard, every collectPoints call made below reaches its typeCodes[0] with
        // highlightFirst branch and maps values onto the fixed 0 to 80 scale rather than the
        // srcData level series.
        if (srcData == null || !priceType.equals(typeCodes[0]) || !highlightFirst) {
            return;
        }
        Path path = new Path();
        Path path2 = new Path();
        int number = verticalDivideNum;
        ArrayList<Float> xArray = new ArrayList<>();
        ArrayList<Float> yArray = new ArrayList<>();
        ArrayList<Float> Sten_xArray = new ArrayList<>();
        ArrayList<Float> Sten_yArray = new ArrayList<>();
        // number runs from verticalDivideNum down to 0 while i runs up, so both conditions end
        // together after verticalDivideNum + 1 passes; with verticalDivideNum = 4, column 0 reads
        // points.get(4) and column 4 reads points.get(0). srcData.points therefore needs at least
        // verticalDivideNum + 1 entries.
        for (int i = 0; i < verticalDivideNum + 1 && number >= 0; i++, number--) {
            // Both values restart at 0 on each pass, so a ratio that fails to parse plots as 0,
            // which collectPoints places on the gridY[5] midline.
            double BandL_value = 0;

            double BandR_value = 0;
            // 去掉最後一個字元後再轉成數值
            if (srcData.enabled) {
                // The text is trimmed, stripped of commas and cut by its last character before
                // parsing, so " 1,250.5x " becomes 1250.5. An empty string makes substring throw
                // and a one-character string makes parseFloat throw, and the empty catch leaves 0.
                // The StringBuilder is built outside the try, so inRatio and outRatio must not be
                // null.
                StringBuilder factor6 = new StringBuilder(srcData.points.get(number).inRatio.trim().replaceAll(",", ""));
                try {
                    BandL_value = Float.parseFloat(factor6.substring(0, factor6.toString().length() - 1));
                } catch (Exception e) {
                }
                StringBuilder factor_2 = new StringBuilder(srcData.points.get(number).outRatio.trim().replaceAll(",", ""));
                try {
                    BandR_value = Float.parseFloat(factor_2.substring(0, factor_2.toString().length() - 1));
                } catch (Exception e) {
                }
            } else {
                StringBuilder factor6 = new StringBuilder(srcData.points.get(number).inRatio.trim().replaceAll(",", ""));
                try {
                    BandL_value = Float.parseFloat(factor6.substring(0, factor6.toString().length() - 1));
                } catch (Exception e) {
                }

                StringBuilder factor_2 = new StringBuilder(srcData.points.get(number).outRatio.trim().replaceAll(",", ""));
                try {
                    BandR_value = Float.parseFloat(factor_2.substring(0, factor_2.toString().length() - 1));
                } catch (Exception e) {
                }
            }

            // The point sits midway between the column's two edges, so dataX needs
            // verticalDivideNum + 2 entries; with dataX[i] = 100 and dataX[i + 1] = 140 it lands
            // at x = 120.
            float Bandx = (dataX[i] + dataX[i + 1]) / 2;
            int idx = 0;
            // idx selects the level column passed to collectPoints, mirroring the period match in
            // the label methods; the in ratio feeds the first lists and path, the out ratio the
            // Sten_ lists and path2.
            if (period == periodOptions[idx]) {
                collectPoints(idx, i, xArray, yArray, (float) (BandL_value), Bandx, path);
                collectPoints(idx, i, Sten_xArray, Sten_yArray, (float) (BandR_value), Bandx, path2);
            } else if (period == periodOptions[idx + 1]) {
                idx += 1;
                collectPoints(idx, i, xArray, yArray, (float) (BandL_value), Bandx, path);
                collectPoints(idx, i, Sten_xArray, Sten_yArray, (float) (BandR_value), Bandx, path2);
            } else if (period == periodOptions[idx + 2]) {
                idx += 2;
                collectPoints(idx, i, xArray, yArray, (float) (BandL_value), Bandx, path);
                collectPoints(idx, i, Sten_xArray, Sten_yArray, (float) (BandR_value), Bandx, path2);
            } else {
                idx += 3;
                collectPoints(idx, i, xArray, yArray, (float) (BandL_value), Bandx, path);
                collectPoints(idx, i, Sten_xArray, Sten_yArray, (float) (BandR_value), Bandx, path2);
            }
        }

        // Every collectPoints call appends exactly one x and one y, so after one pair per loop
        // pass xArray and yArray have equal length and can be indexed together.
        int length = xArray.size();
        for (int j = 0; j < length; j++) {
            // The first point starts the path with moveTo and each later one extends it with
            // lineTo; if the loop ran zero times the path stays empty and nothing visible is
            // drawn.
            if (j == 0) {
                path.moveTo(xArray.get(j), yArray.get(j));
            } else {
                path.lineTo(xArray.get(j), yArray.get(j));
            }
        }

        // The line is drawn before the dots so each dot is painted over it.
        canvas.drawPath(path, otherTwoLinePaint);

        for (int j = 0; j < length; j++) {
            canvas.drawPoint(xArray.get(j), yArray.get(j), otherTwoFillPaint);
        }

        // The out-ratio series repeats the same build-then-draw sequence with its own lists, path2
        // and the otherThree paints.
        int Sten_length = Sten_xArray.size();

        for (int i = 0; i < Sten_length; i++) {
            if (i == 0) {
                path2.moveTo(Sten_xArray.get(i), Sten_yArray.get(i));
            } else {
                path2.lineTo(Sten_xArray.get(i), Sten_yArray.get(i));
            }
        }

        canvas.drawPath(path2, otherThreeLinePaint);

        for (int i = 0; i < Sten_length; i++) {
            canvas.drawPoint(Sten_xArray.get(i), Sten_yArray.get(i), otherThreeFillPaint);
        }
    }

    // 依數值落在中線上方或下方換算出Y座標
    private void collectPoints(final int idx, final int date, final ArrayList<Float> xArray,
                               final ArrayList<Float> yArray, final float value,
                               final float x, final Path path) {
        // Level values for the fixed scale: 80 and 60 above, 40 as the midline, 20 and 0 below.
        // This method only appends one x and one y to the given lists per call; drawOverlay builds
        // and draws the paths from those lists afterwards.
        float defaltResistance2 = 80;// 壓力2價
        float defaltResistance1 = 60;// 壓力1價
        float defaltBaseline = 40;
        float defaltSupport1 = 20;
        float defaltSupport2 = 0;

        // The five levels start at 0 and stay 0 when priceType matches neither typeCodes[0] nor
        // typeCodes[1].
        float Resistance2 = 0;
        float Resistance1 = 0;
        float Baseline = 0; // 波段中線價
        float Support1 = 0;
        float Support2 = 0;

        if (priceType.equals(typeCodes[0])) {
            if (highlightFirst) {
                Resistance2 = defaltResistance2;
                Resistance1 = defaltResistance1;
                Baseline = defaltBaseline;
                Support1 = defaltSupport1;
                Support2 = defaltSupport2;
            } else {
                // Without highlightFirst the levels come from the idx column of series16,
                // series17, series20, series19 and series18, the same arrays drawAxisLabels prints
                // in rows 1 to 5.
                Resistance2 = srcData.series16[idx];
                Resistance1 = srcData.series17[idx];
                Baseline = srcData.series20[idx];
                Support1 = srcData.series19[idx];
                Support2 = srcData.series18[idx];
            }
        } else if (priceType.equals(typeCodes[1])) {
            Resistance2 = srcData.series26[idx];
            Resistance1 = srcData.series27[idx];
            Baseline = srcData.series30[idx];
            Support1 = srcData.series29[idx];
            Support2 = srcData.series28[idx];
        } else if (priceType.equals(typeCodes[2])) {
        }

        float topYPosition = 0f;
        float downYPosition = 0f;
        // Only values strictly above Baseline map into the upper half between gridY[1] and
        // gridY[5]. A value equal to Baseline takes the lower branch, where with the defaults 40
        // works out to 40 / 0.25 = 160 pixels above gridY[9], which is gridY[5] when gridY[9] =
        // 360 and gridY[5] = 200.
        if (value > Baseline) {
            // An exact float match with Resistance2 or Resistance1 snaps the point onto gridY[1]
            // or gridY[3] instead of using the linear scale.
            if (value == Resistance2) {
                topYPosition = gridY[1];
                yArray.add(topYPosition);
            } else if (value == Resistance1) {
                topYPosition = gridY[3];
                yArray.add(topYPosition);
            } else {
                if (priceType.equals(typeCodes[0]) && highlightFirst) {
                    // (Resistance2 - Baseline) / (gridY[5] - gridY[1]) is value units per pixel,
                    // and the value's distance above Baseline is divided by it to get a pixel
                    // offset above gridY[5]. With the defaults 80 and 40, gridY[5] = 200 and
                    // gridY[1] = 40, that is 40 / 160 = 0.25, so a value of 70 gives an offset of
                    // 120. The int cast truncates the offset to whole pixels.
                    topYPosition = gridY[5] - (int) ((value - Baseline) / ((Resistance2 - Baseline) / (gridY[5] - gridY[1])));
                    yArray.add(topYPosition);
                } else if (priceType.equals(typeCodes[1])) {
                    topYPosition = gridY[5] - (int) (value / ((Resistance2 - Baseline) / (gridY[1] - gridY[5])));
                    yArray.add(topYPosition);
                } else {
                    topYPosition =
                            gridY[1] + (int) (value / ((Resistance2 - Baseline) / (gridY[5] - gridY[1])));
                    yArray.add(topYPosition);
                }
            }
            // x is appended after the y in every upper-half case, keeping the two lists paired.
            xArray.add(x);

        } else {
            // Zero is tested before Support2, so with the default Support2 of 0 a zero value lands
            // on the gridY[5] midline rather than on gridY[9]; this also covers ratios that failed
            // to parse in drawOverlay.
            if (value == 0) {// 價格是 0
                xArray.add(x);
                downYPosition = gridY[5];
                yArray.add(downYPosition);
            } else {
                // Exact matches with Support2 or Support1 snap the point to gridY[9] or gridY[7].
                if (value == Support2) {
                    downYPosition = gridY[9];
                    yArray.add(downYPosition);
                } else if (value == Support1) {
                    downYPosition = gridY[7];
                    yArray.add(downYPosition);
                } else {
                    // With the defaults the divisor is (40 - 0) / (gridY[9] - gridY[5]); for
                    // gridY[5] = 200 and gridY[9] = 360 that is 0.25 units per pixel, so a value
                    // of 30 maps to 360 - 120 = 240. A negative value gives a negative offset and
                    // lands below gridY[9].
                    if (priceType.equals(typeCodes[0]) && highlightFirst) {
                        downYPosition = gridY[9] - (int) ((value - Support2) / ((Baseline - Support2) / (gridY[9] - gridY[5])));
                        yArray.add(downYPosition);
                    } else if (priceType.equals(typeCodes[1])) {
                        downYPosition = gridY[5] + (int) (value / ((Baseline - Support2) / (gridY[5] - gridY[9])));
                        yArray.add(downYPosition);
                    } else {
                        downYPosition =
                                gridY[5] + (int) (value / ((Baseline - Support2) / (gridY[9] - gridY[5])));
                        yArray.add(downYPosition);
                    }
                }
                xArray.add(x);

            }
        }
    }

    /**
     * Reads one line value per column, from highlightLineValue when priceType equals typeCodes[0]
     * and highlightFirst is set and from lineValue otherwise, hands each to computePricePath with
     * the period column, and passes the gathered path and lists to drawPriceLine once after the
     * loop. It walks srcData.points in the same reverse order as drawOverlay.
     */
    @Override
    public void drawVolume(Canvas canvas) {
        if (srcData == null) return;

        Path path = new Path();
        ArrayList<Float> xArray = new ArrayList<>();
        ArrayList<Float> yArray = new ArrayList<>();

        float h = 0;
        int number = verticalDivideNum;
        for (int i = 0; i < verticalDivideNum + 1 && number >= 0; i++, number--) {
            // Here the whole expression, trim included, sits inside the try, so a null, empty or
            // non-numeric string gives h = 0 for that column and no earlier value carries over.
            // Commas are removed but no trailing character is dropped, so "1,250.5" parses to
            // 1250.5.
            try {
                h = Float.parseFloat(
                        priceType.equals(typeCodes[0]) && highlightFirst
                                ? srcData.points.get(number).highlightLineValue.trim().replaceAll(",", "")
                                : srcData.points.get(number).lineValue.trim().replaceAll(",", ""));
            } catch (Exception e) {
                h = 0;
            }
            // Same column-centre x as in drawOverlay, so the line's points share x positions with
            // the ratio dots.
            float x = (dataX[i] + dataX[i + 1]) / 2;
            int idx = 0;
            // idx is the series column for the current period, found by the same period match as
            // in the other methods.
            if (period == periodOptions[idx]) {
                computePricePath(idx, i, h, xArray, yArray, x, path);
            } else if (period == periodOptions[idx + 1]) {
                idx += 1;
                computePricePath(idx, i, h, xArray, yArray, x, path);
            } else if (period == periodOptions[idx + 2]) {
                idx += 2;
                computePricePath(idx, i, h, xArray, yArray, x, path);
            } else {
                idx += 3;
                computePricePath(idx, i, h, xArray, yArray, x, path);
            }
        }

        drawPriceLine(canvas, path, xArray, yArray);
    }

    /**
     * Draws the right label column at x = gridX[0] + viewWidth - priceRightMargin, using the same
     * seven row positions as drawGridLines. Rows 1 to 5 show the five level values from top to
     * bottom: fixed priceLabels strings when highlightFirst is set, otherwise
     * BandCalculator.formatVolume of series16, series17, series20, series19 and series18 for the
     * period column.
     */
    @Override
    public void drawAxisLabels(Canvas canvas) {
        for (int i = 0; i < 7; i++) {
            resetSideLabelPaint();
            // Every row, dashes included, passes through applyHighlightColor with its row index
            // right after the reset and before the switch, unlike drawGridLines where colouring
            // depends on the branch.
            applyHighlightColor(priceType, i, sideLabelPaint);
            switch (i) {
                case 0:
                    if (leftBottomLabel == null) {
                        canvas.drawText("-", gridX[0] + viewWidth - priceRightMargin, (gridY[0] + gridY[1]) / 2 + textSize / 2, sideLabelPaint);
                    } else {
                        applyHighlightColor(priceType, i, sideLabelPaint);
                        canvas.drawText(leftBottomLabel, gridX[0] + viewWidth - priceRightMargin, (gridY[0] + gridY[1]) / 2 + textSize / 2, sideLabelPaint);
                    }

                    break;
                case 1:
                    if (srcData != null) {
                        // With highlightFirst set the label is priceLabels[0] whatever the period,
                        // so the period branches only matter for the formatted series value.
                        if (period == periodOptions[0]) {
                            if (highlightFirst) {
                                canvas.drawText(priceLabels[0], gridX[0] + viewWidth - priceRightMargin, (gridY[1] + gridY[2]) / 2 + textSize / 2, sideLabelPaint);
                            } else {
                                canvas.drawText(BandCalculator.formatVolume(activity, srcData.series16[0]), gridX[0] + viewWidth - priceRightMargin, (gridY[1] + gridY[2]) / 2 + textSize / 2, sideLabelPaint);
                            }
                        } else if (period == periodOptions[1]) {
                            if (highlightFirst) {
                                canvas.drawText(priceLabels[0], gridX[0] + viewWidth - priceRightMargin, (gridY[1] + gridY[2]) / 2 + textSize / 2, sideLabelPaint);
                            } else {
                                canvas.drawText(BandCalculator.formatVolume(activity, srcData.series16[1]), gridX[0] + viewWidth - priceRightMargin, (gridY[1] + gridY[2]) / 2 + textSize / 2, sideLabelPaint);
                            }
                        } else if (period == periodOptions[2]) {
                            if (highlightFirst) {
                                canvas.drawText(priceLabels[0], gridX[0] + viewWidth - priceRightMargin, (gridY[1] + gridY[2]) / 2 + textSize / 2, sideLabelPaint);
                            } else {
                                canvas.drawText(BandCalculator.formatVolume(activity, srcData.series16[2]), gridX[0] + viewWidth - priceRightMargin, (gridY[1] + gridY[2]) / 2 + textSize / 2, sideLabelPaint);
                            }
                        } else {
                            if (highlightFirst) {
                                canvas.drawText(priceLabels[0], gridX[0] + viewWidth - priceRightMargin, (gridY[1] + gridY[2]) / 2 + textSize / 2, sideLabelPaint);
                            } else {
                                canvas.drawText(BandCalculator.formatVolume(activity, srcData.series16[3]), gridX[0] + viewWidth - priceRightMargin, (gridY[1] + gridY[2]) / 2 + textSize / 2, sideLabelPaint);
                            }
                        }
                    } else {
                        canvas.drawText("-", gridX[0] + viewWidth - priceRightMargin, (gridY[1] + gridY[2]) / 2 + textSize / 2, sideLabelPaint);
                    }

                    break;
                case 2:
                    if (srcData != null) {
                        if (period == periodOptions[0]) {
                            if (highlightFirst) {
                                canvas.drawText(priceLabels[1], gridX[0] + viewWidth - priceRightMargin, gridY[3] + textSize / 2, sideLabelPaint);
                            } else {
                                canvas.drawText(BandCalculator.formatVolume(activity, srcData.series17[0]), gridX[0] + viewWidth - priceRightMargin, gridY[3] + textSize / 2, sideLabelPaint);
                            }
                        } else if (period == periodOptions[1]) {
                            if (highlightFirst) {
                                canvas.drawText(priceLabels[1], gridX[0] + viewWidth - priceRightMargin, gridY[3] + textSize / 2, sideLabelPaint);
                            } else {
                                canvas.drawText(BandCalculator.formatVolume(activity, srcData.series17[1]), gridX[0] + viewWidth - priceRightMargin, gridY[3] + textSize / 2, sideLabelPaint);
                            }
                        } else if (period == periodOptions[2]) {
                            if (highlightFirst) {
                                canvas.drawText(priceLabels[1], gridX[0] + viewWidth - priceRightMargin, gridY[3] + textSize / 2, sideLabelPaint);
                            } else {
                                canvas.drawText(BandCalculator.formatVolume(activity, srcData.series17[2]), gridX[0] + viewWidth - priceRightMargin, gridY[3] + textSize / 2, sideLabelPaint);
                            }
                        } else {
                            if (highlightFirst) {
                                canvas.drawText(priceLabels[1], gridX[0] + viewWidth - priceRightMargin, gridY[3] + textSize / 2, sideLabelPaint);
                            } else {
                                canvas.drawText(BandCalculator.formatVolume(activity, srcData.series17[3]), gridX[0] + viewWidth - priceRightMargin, gridY[3] + textSize / 2, sideLabelPaint);
                            }
                        }
                    } else {
                        canvas.drawText("-", gridX[0] + viewWidth - priceRightMargin, gridY[3] + textSize / 2, sideLabelPaint);
                    }
                    break;
                case 3:
                    if (srcData != null) {
                        if (period == periodOptions[0]) {
                            if (highlightFirst) {
                                canvas.drawText(priceLabels[2], gridX[0] + viewWidth - priceRightMargin, gridY[5] + textSize / 2, sideLabelPaint);
                            } else {
                                canvas.drawText(BandCalculator.formatVolume(activity, srcData.series20[0]), gridX[0] + viewWidth - priceRightMargin, gridY[5] + textSize / 2, sideLabelPaint);
                            }
                        } else if (period == periodOptions[1]) {
                            if (highlightFirst) {
                                canvas.drawText(priceLabels[2], gridX[0] + viewWidth - priceRightMargin, gridY[5] + textSize / 2, sideLabelPaint);
                            } else {
                                canvas.drawText(BandCalculator.formatVolume(activity, srcData.series20[1]), gridX[0] + viewWidth - priceRightMargin, gridY[5] + textSize / 2, sideLabelPaint);
                            }
                        } else if (period == periodOptions[2]) {
                            if (highlightFirst) {
                                canvas.drawText(priceLabels[2], gridX[0] + viewWidth - priceRightMargin, gridY[5] + textSize / 2, sideLabelPaint);
                            } else {
                                canvas.drawText(BandCalculator.formatVolume(activity, srcData.series20[2]), gridX[0] + viewWidth - priceRightMargin, gridY[5] + textSize / 2, sideLabelPaint);
                            }
                        } else {
                            if (highlightFirst) {
                                canvas.drawText(priceLabels[2], gridX[0] + viewWidth - priceRightMargin, gridY[5] + textSize / 2, sideLabelPaint);
                            } else {
                                canvas.drawText(BandCalculator.formatVolume(activity, srcData.series20[3]), gridX[0] + viewWidth - priceRightMargin, gridY[5] + textSize / 2, sideLabelPaint);
                            }
                        }
                    } else {
                        // A null srcData prints "0" in row 3, matching row 3 of drawGridLines; the
                        // other data rows print a dash.
                        canvas.drawText("0", gridX[0] + viewWidth - priceRightMargin, gridY[5] + textSize / 2, sideLabelPaint);
                    }

                    break;
                case 4:
                    if (srcData != null) {
                        if (period == periodOptions[0]) {
                            if (highlightFirst) {
                                canvas.drawText(priceLabels[3], gridX[0] + viewWidth - priceRightMargin, gridY[7] + textSize / 2, sideLabelPaint);
                            } else {
                                canvas.drawText(BandCalculator.formatVolume(activity, srcData.series19[0]), gridX[0] + viewWidth - priceRightMargin, gridY[7] + textSize / 2, sideLabelPaint);
                            }
                        } else if (period == periodOptions[1]) {
                            if (highlightFirst) {
                                canvas.drawText(priceLabels[3], gridX[0] + viewWidth - priceRightMargin, gridY[7] + textSize / 2, sideLabelPaint);
                            } else {
                                canvas.drawText(BandCalculator.formatVolume(activity, srcData.series19[1]), gridX[0] + viewWidth - priceRightMargin, gridY[7] + textSize / 2, sideLabelPaint);
                            }
                        } else if (period == periodOptions[2]) {
                            if (highlightFirst) {
                                canvas.drawText(priceLabels[3], gridX[0] + viewWidth - priceRightMargin, gridY[7] + textSize / 2, sideLabelPaint);
                            } else {
                                canvas.drawText(BandCalculator.formatVolume(activity, srcData.series19[2]), gridX[0] + viewWidth - priceRightMargin, gridY[7] + textSize / 2, sideLabelPaint);
                            }
                        } else {
                            if (highlightFirst) {
                                canvas.drawText(priceLabels[3], gridX[0] + viewWidth - priceRightMargin, gridY[7] + textSize / 2, sideLabelPaint);
                            } else {
                                canvas.drawText(BandCalculator.formatVolume(activity, srcData.series19[3]), gridX[0] + viewWidth - priceRightMargin, gridY[7] + textSize / 2, sideLabelPaint);
                            }
                        }
                    } else {
                        canvas.drawText("-", gridX[0] + viewWidth - priceRightMargin, gridY[7] + textSize / 2, sideLabelPaint);
                    }

                    break;
                case 5:
                    if (srcData != null) {
                        if (period == periodOptions[0]) {
                            if (highlightFirst) {
                                canvas.drawText(priceLabels[4], gridX[0] + viewWidth - priceRightMargin, (gridY[8] + gridY[9]) / 2 + textSize / 2, sideLabelPaint);
                            } else {
                                canvas.drawText(BandCalculator.formatVolume(activity, srcData.series18[0]), gridX[0] + viewWidth - priceRightMargin, (gridY[8] + gridY[9]) / 2 + textSize / 2, sideLabelPaint);
                            }
                        } else if (period == periodOptions[1]) {
                            if (highlightFirst) {
                                canvas.drawText(priceLabels[4], gridX[0] + viewWidth - priceRightMargin, (gridY[8] + gridY[9]) / 2 + textSize / 2, sideLabelPaint);
                            } else {
                                canvas.drawText(BandCalculator.formatVolume(activity, srcData.series18[1]), gridX[0] + viewWidth - priceRightMargin, (gridY[8] + gridY[9]) / 2 + textSize / 2, sideLabelPaint);
                            }
                        } else if (period == periodOptions[2]) {
                            if (highlightFirst) {
                                canvas.drawText(priceLabels[4], gridX[0] + viewWidth - priceRightMargin, (gridY[8] + gridY[9]) / 2 + textSize / 2, sideLabelPaint);
                            } else {
                                canvas.drawText(BandCalculator.formatVolume(activity, srcData.series18[2]), gridX[0] + viewWidth - priceRightMargin, (gridY[8] + gridY[9]) / 2 + textSize / 2, sideLabelPaint);
                            }
                        } else {
                            if (highlightFirst) {
                                canvas.drawText(priceLabels[4], gridX[0] + viewWidth - priceRightMargin, (gridY[8] + gridY[9]) / 2 + textSize / 2, sideLabelPaint);
                            } else {
                                canvas.drawText(BandCalculator.formatVolume(activity, srcData.series18[3]), gridX[0] + viewWidth - priceRightMargin, (gridY[8] + gridY[9]) / 2 + textSize / 2, sideLabelPaint);
                            }
                        }
                    } else {
                        canvas.drawText("-", gridX[0] + viewWidth - priceRightMargin, (gridY[8] + gridY[9]) / 2 + textSize / 2, sideLabelPaint);
                    }

                    break;
                default:
                    // Row 6 prints a dash unless srcData and rightBottomLabel are both present.
                    if (srcData != null && rightBottomLabel != null) {
                        if (srcData.enabled) {
                            if (highlightFirst) {
                                canvas.drawText(rightBottomLabel, gridX[0] + viewWidth - priceRightMargin, (gridY[9] + gridY[10]) / 2 + textSize / 2, sideLabelPaint);
                            } else {
                                // With enabled set and highlightFirst off, the label appears only
                                // for typeCodes[1]; any other priceType draws an empty string,
                                // leaving the row blank.
                                if (priceType.equals(typeCodes[1])) {
                                    canvas.drawText(rightBottomLabel, gridX[0] + viewWidth - priceRightMargin, (gridY[9] + gridY[10]) / 2 + textSize / 2, sideLabelPaint);
                                } else {
                                    canvas.drawText("", gridX[0] + viewWidth - priceRightMargin, (gridY[9] + gridY[10]) / 2 + textSize / 2, sideLabelPaint);
                                }
                            }
                        } else {
                            // With enabled off, rightBottomLabel is drawn regardless of
                            // highlightFirst and priceType.
                            canvas.drawText(rightBottomLabel, gridX[0] + viewWidth - priceRightMargin, (gridY[9] + gridY[10]) / 2 + textSize / 2, sideLabelPaint);
                        }
                    } else {
                        canvas.drawText("-", gridX[0] + viewWidth - priceRightMargin, (gridY[9] + gridY[10]) / 2 + textSize / 2, sideLabelPaint);
                    }

                    break;
            }
        }
    }

    /**
     * Draws two bars per column when srcData is present and showVerticalData is true: one from the
     * point's inVolume passed with true and one from outVolume passed with false, both handed
     * labelAreaWidth and gridBarWidth by drawVolumeBar's caller here.
     */
    @Override
    public void drawVerticalLabels(Canvas canvas) {
        if (srcData == null || showVerticalData == false) return;

        // green holds the in volume and red the out volume; each is reassigned on every pass, by
        // the parse or by its catch.
        int green = 0;
        int red = 0;
        int number = verticalDivideNum;
        for (int i = 0; i < verticalDivideNum + 1 && number >= 0; i++, number--) {

            try {
                // Integer.parseInt accepts only whole numbers once commas are removed: "1,200"
                // gives 1200, while "12.5", an empty string or a null field gives 0 through the
                // catch.
                green = Integer.parseInt(srcData.points.get(number).inVolume.trim().replaceAll(",", ""));
            } catch (Exception e) {
                green = 0;
            }

            try {
                red = Integer.parseInt(srcData.points.get(number).outVolume.trim().replaceAll(",", ""));
            } catch (Exception e) {
                red = 0;
            }

            int idx = 0;
            if (period == periodOptions[idx]) {

                // The true bar is drawn before the false bar, so where they overlap the out-volume
                // bar is painted on top.
                drawVolumeBar(idx, i, green, labelAreaWidth, gridBarWidth, true, canvas);
                drawVolumeBar(idx, i, red, labelAreaWidth, gridBarWidth, false, canvas);
            } else if (period == periodOptions[idx + 1]) {
                idx += 1;
                drawVolumeBar(idx, i, green, labelAreaWidth, gridBarWidth, true, canvas);
                drawVolumeBar(idx, i, red, labelAreaWidth, gridBarWidth, false, canvas);
            } else if (period == periodOptions[idx + 2]) {
                idx += 2;
                drawVolumeBar(idx, i, green, labelAreaWidth, gridBarWidth, true, canvas);
                drawVolumeBar(idx, i, red, labelAreaWidth, gridBarWidth, false, canvas);
            } else {
                idx += 3;
                drawVolumeBar(idx, i, green, labelAreaWidth, gridBarWidth, true, canvas);
                drawVolumeBar(idx, i, red, labelAreaWidth, gridBarWidth, false, canvas);
            }
        }
    }

}
