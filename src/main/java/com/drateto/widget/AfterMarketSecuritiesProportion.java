/*
 * Draws a band chart on a grid whose row lines are gridY[0] to gridY[10]: a column of level labels
 * on each side, plus two lines, one stroked by drawOverlay and one handed by drawVolume to
 * drawPriceLine. Each line walks srcData.points backwards and parses one text field per point. It
 * turns each reading into a y coordinate with a piecewise-linear mapper that pins five levels to
 * gridY[1], [3], [5], [7] and [9]. priceType, srcData.enabled and highlightFirst choose the level
 * set, and period picks column 0 to 3 of each series; the label methods print the same sets.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.drateto.variable.utility.BandCalculator;

import java.util.ArrayList;

/**
 * Overrides five drawing hooks of AfterMarketSecuritiesStock and takes everything else from
 * inherited fields, such as gridX, gridY, dataX, srcData, priceLabels, period and the paints. Each
 * call builds a fresh Path and fresh point lists, so no drawing state carries over from one pass
 * to the next.
 */
public class AfterMarketSecuritiesProportion extends AfterMarketSecuritiesStock {
    private final boolean enabled = false;
    private final String offsetTag = "AfterMarketSecuritiesOffset";

    /**
     * Android's LayoutInflater calls this Context plus AttributeSet form when the view is declared
     * in XML; all setup is left to the parent.
     */
    public AfterMarketSecuritiesProportion(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    // Maps a value onto the five-level scale given by the fixed price labels.
    private void addScalePoints(int dataIndex, int gridIndex, ArrayList<Float> xPoints,
                                ArrayList<Float> yPoints, float value, float centerX, Path path) {
        // priceLabels[0] to priceLabels[4] are read top to bottom as the levels for gridY[1],
        // gridY[3], gridY[5], gridY[7] and gridY[9], so bandUpperTop is the middle level and
        // bandLowTop the one on gridY[7]. The labels are parsed again on every call. A label that
        // is not a plain number throws NumberFormatException out of this method and out of
        // drawOverlay, since neither catches it.
        float bandUpperTop = Float.parseFloat(priceLabels[2]);
        float bandOne = Float.parseFloat(priceLabels[0]);
        float bandTwo = Float.parseFloat(priceLabels[1]);
        float bandLow = Float.parseFloat(priceLabels[4]);
        float bandLowTop = Float.parseFloat(priceLabels[3]);

        // Readings above the middle level belong to the upper half. Exact matches snap to their
        // rows and anything else is interpolated inside its segment. After the y is chosen one x
        // is added, so every call grows xPoints and yPoints by one each and the two lists stay
        // index-aligned for drawOverlay.
        if (value > bandUpperTop) {
            // The == tests are exact float comparisons: they match only when the parsed reading
            // equals the parsed label bit for bit, e.g. 20 and 20.0 match but 19.9999 does not. A
            // near miss falls through to interpolation, which gives a y close to the row when the
            // difference is small next to the segment's units per pixel.
            if (value == bandOne) {
                yPoints.add(Float.valueOf(gridY[1]));
            } else if (value == bandTwo) {
                yPoints.add(Float.valueOf(gridY[3]));
            } else if (value < bandTwo) {
                // Between the middle level and priceLabels[1], the pixel offset below gridY[3] is
                // the level distance under bandTwo divided by the segment's level units per pixel.
                // Example: bandTwo 20, bandUpperTop 10, gridY[3] 60 and gridY[5] 100 give 10 / 40
                // = 0.25 units per pixel; a reading of 15 is 5 units down, which is 20 pixels, so
                // y = 80.
                float segment = bandTwo - bandUpperTop;
                float topHalf = gridY[5] - gridY[3];
                float delta = bandTwo - value;
                // The (int) cast truncates the offset toward zero before it is added, so a point
                // sits a whole number of pixels from its row; an offset of 20.9 becomes 20.
                yPoints.add(Float.valueOf(gridY[3] + (int) (delta / (segment / topHalf))));
            } else {
                // Any reading above priceLabels[1] ends here, including readings above
                // priceLabels[0]. Those give a negative offset and a y beyond gridY[1], because
                // the result is not clamped. Example: bandOne 40, bandTwo 20, gridY[1] 20 and
                // gridY[3] 60 give 0.5 units per pixel; 30 maps to y 40 and 50 maps to y 0.
                float ratioTop = bandOne - value;
                float ratioSpan = bandOne - bandTwo;
                float rangeTop = gridY[3] - gridY[1];
                yPoints.add(Float.valueOf(gridY[1] + (int) (ratioTop / (ratioSpan / rangeTop))));
            }
            xPoints.add(Float.valueOf(centerX));
            return;
        }

        // A reading equal to the middle level returns at once on gridY[5], so the lower-half code
        // below only handles readings that are not above or equal to the middle.
        if (value == bandUpperTop) {
            xPoints.add(Float.valueOf(centerX));
            yPoints.add(Float.valueOf(gridY[5]));
            return;
        }

        // The lower half mirrors the upper: priceLabels[4] is pinned to gridY[9] and
        // priceLabels[3] to gridY[7]. These are checked before the interpolating branches, so
        // exact matches skip the arithmetic.
        if (value == bandLow) {
            yPoints.add(Float.valueOf(gridY[9]));
        } else if (value == bandLowTop) {
            yPoints.add(Float.valueOf(gridY[7]));
        } else if (value > bandLow && value < bandLowTop) {
            // For a reading strictly between priceLabels[4] and priceLabels[3], the offset is
            // measured down from gridY[7]. Example: bandLowTop -10, bandLow -30, gridY[7] 140 and
            // gridY[9] 180 give 20 / 40 = 0.5 units per pixel; -20 is 10 units down, which is 20
            // pixels, so y = 160.
            float ratio = bandLowTop - value;
            float scale = bandLowTop - bandLow;
            float rangeDown = gridY[9] - gridY[7];
            yPoints.add(Float.valueOf(gridY[7] + (int) (ratio / (scale / rangeDown))));
        } else {
            // The offset is measured down from gridY[5], using the spacing between the middle
            // level and priceLabels[3]. Example: middle 0, bandLowTop -10, gridY[5] 100 and
            // gridY[7] 140 give 0.25 units per pixel; -4 is 16 pixels down, so y = 116. A NaN
            // reading fails every comparison above and lands here; the int cast turns the NaN
            // offset into 0, so it plots on gridY[5].
            float baseUp = bandUpperTop - value;
            float baseDown = bandUpperTop - bandLowTop;
            float downHalf = gridY[7] - gridY[5];
            yPoints.add(Float.valueOf(gridY[5] + (int) (baseUp / (baseDown / downHalf))));
        }
        // All four lower-half branches share this line, so exactly one x is added whichever y was
        // chosen.
        xPoints.add(Float.valueOf(centerX));
    }

    // Maps a value onto the five-level scale of the proportion series; the middle level is drawn on the middle line.
    private void addQuotePoints(int dataIndex, int gridIndex, ArrayList<Float> xPoints,
                                ArrayList<Float> yPoints, float value, float centerX, Path path) {
        // The levels come from srcData series at dataIndex, the period column the caller picked:
        // series11 for gridY[1], series12 for gridY[3], series15 for gridY[5], series14 for
        // gridY[7] and series13 for gridY[9]. drawGridLines prints the same arrays and columns on
        // the left for typeCodes[3], so a point on a row reads the same as that row's label. An
        // index past an array's length throws ArrayIndexOutOfBoundsException.
        float top = this.srcData.series15[dataIndex];
        float upper = this.srcData.series11[dataIndex];
        float lower = this.srcData.series12[dataIndex];
        float base = this.srcData.series13[dataIndex];
        float low = this.srcData.series14[dataIndex];

        // The branches and arithmetic match addScalePoints exactly; only the source of the levels
        // differs. Each (level - value) / (delta / half) term is the level units below the nearer
        // upper level, divided by the units per pixel, then truncated by the int cast.
        if (value > top) {
            if (value == upper) {
                yPoints.add(Float.valueOf(gridY[1]));
            } else if (value == lower) {
                yPoints.add(Float.valueOf(gridY[3]));
            } else if (value < lower) {
                // Example: lower 6, top 2, gridY[3] 60 and gridY[5] 92 give 4 / 32 = 0.125 units
                // per pixel; a reading of 5 is 1 unit under lower, which is 8 pixels, so y = 68.
                float delta = lower - top;
                float half = gridY[5] - gridY[3];
                yPoints.add(Float.valueOf(gridY[3] + (int) ((lower - value) / (delta / half))));
            } else {
                // This branch covers readings above series12, including ones above series11, which
                // plot past gridY[1]. Example: upper 8, lower 6, gridY[1] 20 and gridY[3] 52 give
                // 0.0625 units per pixel; a reading of 7 is 1 unit under upper, which is 16
                // pixels, so y = 36.
                float delta = upper - lower;
                float half = gridY[3] - gridY[1];
                yPoints.add(Float.valueOf(gridY[1] + (int) ((upper - value) / (delta / half))));
            }
            xPoints.add(Float.valueOf(centerX));
            return;
        }

        // A value equal to the middle level sits on the middle row, because the labels for
        // this type put that level there.
        if (value == top) {
            xPoints.add(Float.valueOf(centerX));
            yPoints.add(Float.valueOf(gridY[5]));
            return;
        }

        // In the lower half, series13 is pinned to gridY[9] and series14 to gridY[7]. A reading
        // strictly between them is interpolated down from gridY[7]; every other remaining reading
        // is scaled down from gridY[5], using the spacing between series15 and series14.
        if (value == base) {
            yPoints.add(Float.valueOf(gridY[9]));
        } else if (value == low) {
            yPoints.add(Float.valueOf(gridY[7]));
        } else if (value > base && value < low) {
            // Example: low 4, base 0, gridY[7] 140 and gridY[9] 172 give 0.125 units per pixel; a
            // reading of 1 is 3 units under low, which is 24 pixels, so y = 164.
            float delta = low - base;
            float half = gridY[9] - gridY[7];
            yPoints.add(Float.valueOf(gridY[7] + (int) ((low - value) / (delta / half))));
        } else {
            // Example: top 10, low 6, gridY[5] 100 and gridY[7] 132 give 0.125 units per pixel; a
            // reading of 9 is 1 unit under top, which is 8 pixels, so y = 108.
            float delta = top - low;
            float half = gridY[7] - gridY[5];
            yPoints.add(Float.valueOf(gridY[5] + (int) ((top - value) / (delta / half))));
        }
        xPoints.add(Float.valueOf(centerX));
    }

    // Maps a value onto the five-level scale of either the main or the alternate series.
    private void addBoundedPoints(int dataIndex, int gridIndex, ArrayList<Float> xPoints,
                                  ArrayList<Float> yPoints, float value, boolean altUpperCondition,
                                  float centerX, Path path) {
        // The five levels are declared without values, and exactly one of the two series groups
        // below fills them. Java's definite-assignment check therefore guarantees that the shared
        // mapping code never reads an unset level.
        float top;
        float upper;
        float lower;
        float base;
        float low;

        // The alternate set matches the figures printed by drawAxisLabels when srcData.enabled
        // is false, so the line lines up with those labels.
        if (altUpperCondition) {
            // Row order in the alternate group: series36 on gridY[1], series37 on gridY[3],
            // series40 on gridY[5], series39 on gridY[7] and series38 on gridY[9]. drawVolume
            // passes true for typeCodes[2] when srcData.enabled is false.
            top = this.srcData.series40[dataIndex];
            upper = this.srcData.series36[dataIndex];
            lower = this.srcData.series37[dataIndex];
            base = this.srcData.series38[dataIndex];
            low = this.srcData.series39[dataIndex];
        } else {
            // Main group: series06 on gridY[1], series07 on gridY[3], series10 on gridY[5],
            // series09 on gridY[7] and series08 on gridY[9]. drawGridLines prints these arrays on
            // the left for typeCodes[2] when srcData.enabled is false, and drawOverlay passes
            // false in that state for its value3 line.
            float[] topSeries = this.srcData.series10;
            top = topSeries[dataIndex];
            upper = this.srcData.series06[dataIndex];
            lower = this.srcData.series07[dataIndex];
            base = this.srcData.series08[dataIndex];
            low = this.srcData.series09[dataIndex];
        }

        // From here the code repeats addQuotePoints line for line against the chosen levels. A
        // change to the mapping rules has to be made in all three mappers to keep the lines
        // consistent with each other.
        if (value > top) {
            if (value == upper) {
                yPoints.add(Float.valueOf(gridY[1]));
            } else if (value == lower) {
                yPoints.add(Float.valueOf(gridY[3]));
            } else if (value < lower) {
                // Example: lower 6, top 2, gridY[3] 60 and gridY[5] 76 give 4 / 16 = 0.25 units
                // per pixel; a reading of 3 is 3 units under lower, which is 12 pixels, so y = 72.
                float delta = lower - top;
                float half = gridY[5] - gridY[3];
                yPoints.add(Float.valueOf(gridY[3] + (int) ((lower - value) / (delta / half))));
            } else {
                float delta = upper - lower;
                float half = gridY[3] - gridY[1];
                yPoints.add(Float.valueOf(gridY[1] + (int) ((upper - value) / (delta / half))));
            }
            xPoints.add(Float.valueOf(centerX));
            return;
        }

        // As in the other two mappers, an exact middle-level match returns on gridY[5] before the
        // lower-half tests run.
        if (value == top) {
            xPoints.add(Float.valueOf(centerX));
            yPoints.add(Float.valueOf(gridY[5]));
            return;
        }

        if (value == base) {
            yPoints.add(Float.valueOf(gridY[9]));
        } else if (value == low) {
            yPoints.add(Float.valueOf(gridY[7]));
        } else if (value > base && value < low) {
            // Example: low 4, base 0, gridY[7] 140 and gridY[9] 172 give 0.125 units per pixel; a
            // reading of 1 is 24 pixels under gridY[7], so y = 164.
            float delta = low - base;
            float half = gridY[9] - gridY[7];
            yPoints.add(Float.valueOf(gridY[7] + (int) ((low - value) / (delta / half))));
        } else {
            // Example: top 10, low 6, gridY[5] 100 and gridY[7] 132 give 0.125 units per pixel; a
            // reading of 9 is 1 unit under top, which is 8 pixels, so y = 108.
            float delta = top - low;
            float half = gridY[7] - gridY[5];
            yPoints.add(Float.valueOf(gridY[5] + (int) ((top - value) / (delta / half))));
        }
        xPoints.add(Float.valueOf(centerX));
    }

    /**
     * Prints the left label column at x gridX[0] with labelPaint, one cell per loop pass. Cells 1
     * to 5 show, from top to bottom, the five levels the line mappers use. Cell 0 shows
     * leftTopLabel in the band between gridY[0] and gridY[1], and cell 6 shows rightTopLabel
     * between gridY[9] and gridY[10].
     */
    @Override
    public void drawGridLines(Canvas canvas) {
        // There are seven passes, for cells 0 to 6. Cell 6 is handled by the final else branches,
        // so any cell number above 5 would draw there again.
        for (int cell = 0; cell < 7; cell++) {
            // The reset runs first in each pass, so when applyLabelColor is called for a cell it
            // is the last change to labelPaint before that cell's text is drawn.
            resetLabelPaint();
            // Cell 0 shows "-" when leftTopLabel is null; otherwise it shows the label, passed
            // through applyLabelColor only when highlightFirst is false. The baseline is the
            // midpoint of gridY[0] and gridY[1] plus half the text size; for example, gridY values
            // 0 and 40 with textSize 20 give 30.
            if (cell == 0) {
                if (leftTopLabel == null) {
                    canvas.drawText("-", gridX[0],
                            (gridY[0] + gridY[1]) / 2.0f + textSize / 2, labelPaint);
                } else if (highlightFirst) {
                    canvas.drawText(leftTopLabel, gridX[0],
                            (gridY[0] + gridY[1]) / 2.0f + textSize / 2, labelPaint);
                } else {
                    applyLabelColor(priceType, cell, labelPaint);
                    canvas.drawText(leftTopLabel, gridX[0],
                            (gridY[0] + gridY[1]) / 2.0f + textSize / 2, labelPaint);
                }
            } else if (cell == 1) {
                // Cell 1 is the gridY[1] level, drawn midway between gridY[1] and gridY[2]. A
                // period matching periodOptions[0], [1] or [2] selects column 0, 1 or 2 of each
                // series, and any other period selects column 3. For typeCodes[2] the text is
                // series01 when enabled with highlightFirst, priceLabels[0] when enabled without
                // it, and series06 when not enabled. typeCodes[3] uses series11. Any other
                // priceType draws nothing in cells 1 to 5, although applyLabelColor still runs.
                if (srcData != null) {
                    applyLabelColor(priceType, cell, labelPaint);
                    if (period == periodOptions[0] && priceType.equals(typeCodes[2])) {
                        if (srcData.enabled) {
                            if (highlightFirst) {
                                // A stored 0 shows as "-". Other values go through string
                                // concatenation, which uses Float.toString, so 12.5f prints "12.5"
                                // and 3f prints "3.0".
                                String value = srcData.series01[0] != 0.0f ? "" + srcData.series01[0] : "-";
                                canvas.drawText(value, gridX[0],
                                        (gridY[1] + gridY[2]) / 2.0f + textSize / 2, labelPaint);
                            } else {
                                // The label text is printed as stored; the zero-to-dash rule
                                // applies only to series values.
                                canvas.drawText(priceLabels[0], gridX[0],
                                        (gridY[1] + gridY[2]) / 2.0f + textSize / 2, labelPaint);
                            }
                        } else {
                            // series06 is the gridY[1] level of the main group that
                            // addBoundedPoints maps the value3 line against, so this label and
                            // that line agree.
                            String value = srcData.series06[0] != 0.0f ? "" + srcData.series06[0] : "-";
                            canvas.drawText(value, gridX[0],
                                    (gridY[1] + gridY[2]) / 2.0f + textSize / 2, labelPaint);
                        }
                    } else if (period == periodOptions[0] && priceType.equals(typeCodes[3])) {
                        // series11 values are printed without the zero check, so a 0 shows as
                        // "0.0" rather than "-".
                        canvas.drawText("" + srcData.series11[0], gridX[0],
                                (gridY[1] + gridY[2]) / 2.0f + textSize / 2, labelPaint);
                    } else if (period == periodOptions[1] && priceType.equals(typeCodes[2])) {
                        // The blocks for periodOptions[1], periodOptions[2] and the fallback
                        // repeat this logic with columns 1, 2 and 3. Only the index differs, so
                        // any edit must be copied into all four blocks.
                        if (srcData.enabled) {
                            if (highlightFirst) {
                                String value = srcData.series01[1] != 0.0f ? "" + srcData.series01[1] : "-";
                                canvas.drawText(value, gridX[0],
                                        (gridY[1] + gridY[2]) / 2.0f + textSize / 2, labelPaint);
                            } else {
                                canvas.drawText(priceLabels[0], gridX[0],
                                        (gridY[1] + gridY[2]) / 2.0f + textSize / 2, labelPaint);
                            }
                        } else {
                            String value = srcData.series06[1] != 0.0f ? "" + srcData.series06[1] : "-";
                            canvas.drawText(value, gridX[0],
                                    (gridY[1] + gridY[2]) / 2.0f + textSize / 2, labelPaint);
                        }
                    } else if (period == periodOptions[1] && priceType.equals(typeCodes[3])) {
                        canvas.drawText("" + srcData.series11[1], gridX[0],
                                (gridY[1] + gridY[2]) / 2.0f + textSize / 2, labelPaint);
                    } else if (period == periodOptions[2] && priceType.equals(typeCodes[2])) {
                        if (srcData.enabled) {
                            if (highlightFirst) {
                                String value = srcData.series01[2] != 0.0f ? "" + srcData.series01[2] : "-";
                                canvas.drawText(value, gridX[0],
                                        (gridY[1] + gridY[2]) / 2.0f + textSize / 2, labelPaint);
                            } else {
                                canvas.drawText(priceLabels[0], gridX[0],
                                        (gridY[1] + gridY[2]) / 2.0f + textSize / 2, labelPaint);
                            }
                        } else {
                            String value = srcData.series06[2] != 0.0f ? "" + srcData.series06[2] : "-";
                            canvas.drawText(value, gridX[0],
                                    (gridY[1] + gridY[2]) / 2.0f + textSize / 2, labelPaint);
                        }
                    } else if (period == periodOptions[2] && priceType.equals(typeCodes[3])) {
                        canvas.drawText("" + srcData.series11[2], gridX[0],
                                (gridY[1] + gridY[2]) / 2.0f + textSize / 2, labelPaint);
                    } else if (priceType.equals(typeCodes[2])) {
                        // This fallback handles any period that matches none of the first three
                        // options and uses column 3, so every series these labels read needs at
                        // least four entries.
                        if (srcData.enabled) {
                            if (highlightFirst) {
                                String value = srcData.series01[3] != 0.0f ? "" + srcData.series01[3] : "-";
                                canvas.drawText(value, gridX[0],
                                        (gridY[1] + gridY[2]) / 2.0f + textSize / 2, labelPaint);
                            } else {
                                canvas.drawText(priceLabels[0], gridX[0],
                                        (gridY[1] + gridY[2]) / 2.0f + textSize / 2, labelPaint);
                            }
                        } else {
                            String value = srcData.series06[3] != 0.0f ? "" + srcData.series06[3] : "-";
                            canvas.drawText(value, gridX[0],
                                    (gridY[1] + gridY[2]) / 2.0f + textSize / 2, labelPaint);
                        }
                    } else if (priceType.equals(typeCodes[3])) {
                        canvas.drawText("" + srcData.series11[3], gridX[0],
                                (gridY[1] + gridY[2]) / 2.0f + textSize / 2, labelPaint);
                    }
                } else {
                    // Without srcData the cell shows "-" and applyLabelColor is skipped.
                    canvas.drawText("-", gridX[0],
                            (gridY[1] + gridY[2]) / 2.0f + textSize / 2, labelPaint);
                }
            } else if (cell == 2) {
                // Cell 2 is the gridY[3] level, taken from series02, priceLabels[1], series07 or
                // series12 under the same conditions as cell 1. Its series values are anchored on
                // gridY[3] plus half the text size rather than on a midpoint between two lines.
                if (srcData != null) {
                    applyLabelColor(priceType, cell, labelPaint);
                    if (period == periodOptions[0] && priceType.equals(typeCodes[2])) {
                        if (srcData.enabled) {
                            if (highlightFirst) {
                                String value = srcData.series02[0] != 0.0f ? "" + srcData.series02[0] : "-";
                                canvas.drawText(value, gridX[0], gridY[3] + textSize / 2, labelPaint);
                            } else {
                                canvas.drawText(priceLabels[1], gridX[0], gridY[3], labelPaint);
                            }
                        } else {
                            String value = srcData.series07[0] != 0.0f ? "" + srcData.series07[0] : "-";
                            canvas.drawText(value, gridX[0], gridY[3] + textSize / 2, labelPaint);
                        }
                    } else if (period == periodOptions[0] && priceType.equals(typeCodes[3])) {
                        canvas.drawText("" + srcData.series12[0], gridX[0], gridY[3] + textSize / 2, labelPaint);
                    } else if (period == periodOptions[1] && priceType.equals(typeCodes[2])) {
                        if (srcData.enabled) {
                            if (highlightFirst) {
                                String value = srcData.series02[1] != 0.0f ? "" + srcData.series02[1] : "-";
                                canvas.drawText(value, gridX[0], gridY[3] + textSize / 2, labelPaint);
                            } else {
                                canvas.drawText(priceLabels[1], gridX[0], gridY[3], labelPaint);
                            }
                        } else {
                            String value = srcData.series07[1] != 0.0f ? "" + srcData.series07[1] : "-";
                            canvas.drawText(value, gridX[0], gridY[3] + textSize / 2, labelPaint);
                        }
                    } else if (period == periodOptions[1] && priceType.equals(typeCodes[3])) {
                        canvas.drawText("" + srcData.series12[1], gridX[0], gridY[3] + textSize / 2, labelPaint);
                    } else if (period == periodOptions[2] && priceType.equals(typeCodes[2])) {
                        if (srcData.enabled) {
                            if (highlightFirst) {
                                String value = srcData.series02[2] != 0.0f ? "" + srcData.series02[2] : "-";
                                canvas.drawText(value, gridX[0], gridY[3] + textSize / 2, labelPaint);
                            } else {
                                canvas.drawText(priceLabels[1], gridX[0], gridY[3], labelPaint);
                            }
                        } else {
                            String value = srcData.series07[2] != 0.0f ? "" + srcData.series07[2] : "-";
                            canvas.drawText(value, gridX[0], gridY[3] + textSize / 2, labelPaint);
                        }
                    } else if (period == periodOptions[2] && priceType.equals(typeCodes[3])) {
                        canvas.drawText("" + srcData.series12[2], gridX[0], gridY[3] + textSize / 2, labelPaint);
                    } else if (priceType.equals(typeCodes[2])) {
                        if (srcData.enabled) {
                            if (highlightFirst) {
                                String value = srcData.series02[3] != 0.0f ? "" + srcData.series02[3] : "-";
                                canvas.drawText(value, gridX[0], gridY[3] + textSize / 2, labelPaint);
                            } else {
                                canvas.drawText(priceLabels[1], gridX[0], gridY[3], labelPaint);
                            }
                        } else {
                            String value = srcData.series07[3] != 0.0f ? "" + srcData.series07[3] : "-";
                            canvas.drawText(value, gridX[0], gridY[3] + textSize / 2, labelPaint);
                        }
                    } else if (priceType.equals(typeCodes[3])) {
                        canvas.drawText("" + srcData.series12[3], gridX[0], gridY[3] + textSize / 2, labelPaint);
                    }
                } else {
                    canvas.drawText("-", gridX[0], gridY[3] + textSize / 2, labelPaint);
                }
            } else if (cell == 3) {
                // Cell 3 is the middle level on gridY[5], taken from series05, priceLabels[2],
                // series10 or series15. Unlike the other level cells, its series values print even
                // when they are 0, so a zero middle level reads "0.0".
                if (srcData != null) {
                    applyLabelColor(priceType, cell, labelPaint);
                    if (period == periodOptions[0] && priceType.equals(typeCodes[2])) {
                        if (srcData.enabled) {
                            if (highlightFirst) {
                                canvas.drawText("" + srcData.series05[0], gridX[0], gridY[5] + textSize / 2, labelPaint);
                            } else {
                                canvas.drawText(priceLabels[2], gridX[0], gridY[5], labelPaint);
                            }
                        } else {
                            canvas.drawText("" + srcData.series10[0], gridX[0], gridY[5] + textSize / 2, labelPaint);
                        }
                    } else if (period == periodOptions[0] && priceType.equals(typeCodes[3])) {
                        canvas.drawText("" + srcData.series15[0], gridX[0], gridY[5] + textSize / 2, labelPaint);
                    } else if (period == periodOptions[1] && priceType.equals(typeCodes[2])) {
                        if (srcData.enabled) {
                            if (highlightFirst) {
                                canvas.drawText("" + srcData.series05[1], gridX[0], gridY[5] + textSize / 2, labelPaint);
                            } else {
                                canvas.drawText(priceLabels[2], gridX[0], gridY[5], labelPaint);
                            }
                        } else {
                            canvas.drawText("" + srcData.series10[1], gridX[0], gridY[5] + textSize / 2, labelPaint);
                        }
                    } else if (period == periodOptions[1] && priceType.equals(typeCodes[3])) {
                        canvas.drawText("" + srcData.series15[1], gridX[0], gridY[5] + textSize / 2, labelPaint);
                    } else if (period == periodOptions[2] && priceType.equals(typeCodes[2])) {
                        if (srcData.enabled) {
                            if (highlightFirst) {
                                canvas.drawText("" + srcData.series05[2], gridX[0], gridY[5] + textSize / 2, labelPaint);
                            } else {
                                canvas.drawText(priceLabels[2], gridX[0], gridY[5], labelPaint);
                            }
                        } else {
                            canvas.drawText("" + srcData.series10[2], gridX[0], gridY[5] + textSize / 2, labelPaint);
                        }
                    } else if (period == periodOptions[2] && priceType.equals(typeCodes[3])) {
                        canvas.drawText("" + srcData.series15[2], gridX[0], gridY[5] + textSize / 2, labelPaint);
                    } else if (priceType.equals(typeCodes[2])) {
                        if (srcData.enabled) {
                            if (highlightFirst) {
                                canvas.drawText("" + srcData.series05[3], gridX[0], gridY[5] + textSize / 2, labelPaint);
                            } else {
                                canvas.drawText(priceLabels[2], gridX[0], gridY[5], labelPaint);
                            }
                        } else {
                            canvas.drawText("" + srcData.series10[3], gridX[0], gridY[5] + textSize / 2, labelPaint);
                        }
                    } else if (priceType.equals(typeCodes[3])) {
                        canvas.drawText("" + srcData.series15[3], gridX[0], gridY[5] + textSize / 2, labelPaint);
                    }
                } else {
                    // Without data the middle row still reads 0.
                    canvas.drawText("0", gridX[0], gridY[5] + textSize / 2, labelPaint);
                }
            } else if (cell == 4) {
                // Cell 4 is the gridY[7] level, taken from series04, priceLabels[3], series09 or
                // series14; zeros in series04 and series09 show as "-".
                if (srcData != null) {
                    applyLabelColor(priceType, cell, labelPaint);
                    if (period == periodOptions[0] && priceType.equals(typeCodes[2])) {
                        if (srcData.enabled) {
                            if (highlightFirst) {
                                String value = srcData.series04[0] != 0.0f ? "" + srcData.series04[0] : "-";
                                canvas.drawText(value, gridX[0], gridY[7] + textSize / 2, labelPaint);
                            } else {
                                canvas.drawText(priceLabels[3], gridX[0], gridY[7], labelPaint);
                            }
                        } else {
                            String value = srcData.series09[0] != 0.0f ? "" + srcData.series09[0] : "-";
                            canvas.drawText(value, gridX[0], gridY[7] + textSize / 2, labelPaint);
                        }
                    } else if (period == periodOptions[0] && priceType.equals(typeCodes[3])) {
                        canvas.drawText("" + srcData.series14[0], gridX[0], gridY[7] + textSize / 2, labelPaint);
                    } else if (period == periodOptions[1] && priceType.equals(typeCodes[2])) {
                        if (srcData.enabled) {
                            if (highlightFirst) {
                                String value = srcData.series04[1] != 0.0f ? "" + srcData.series04[1] : "-";
                                canvas.drawText(value, gridX[0], gridY[7] + textSize / 2, labelPaint);
                            } else {
                                canvas.drawText(priceLabels[3], gridX[0], gridY[7], labelPaint);
                            }
                        } else {
                            String value = srcData.series09[1] != 0.0f ? "" + srcData.series09[1] : "-";
                            canvas.drawText(value, gridX[0], gridY[7] + textSize / 2, labelPaint);
                        }
                    } else if (period == periodOptions[1] && priceType.equals(typeCodes[3])) {
                        canvas.drawText("" + srcData.series14[1], gridX[0], gridY[7] + textSize / 2, labelPaint);
                    } else if (period == periodOptions[2] && priceType.equals(typeCodes[2])) {
                        if (srcData.enabled) {
                            if (highlightFirst) {
                                String value = srcData.series04[2] != 0.0f ? "" + srcData.series04[2] : "-";
                                canvas.drawText(value, gridX[0], gridY[7] + textSize / 2, labelPaint);
                            } else {
                                canvas.drawText(priceLabels[3], gridX[0], gridY[7], labelPaint);
                            }
                        } else {
                            String value = srcData.series09[2] != 0.0f ? "" + srcData.series09[2] : "-";
                            canvas.drawText(value, gridX[0], gridY[7] + textSize / 2, labelPaint);
                        }
                    } else if (period == periodOptions[2] && priceType.equals(typeCodes[3])) {
                        canvas.drawText("" + srcData.series14[2], gridX[0], gridY[7] + textSize / 2, labelPaint);
                    } else if (priceType.equals(typeCodes[2])) {
                        if (srcData.enabled) {
                            if (highlightFirst) {
                                String value = srcData.series04[3] != 0.0f ? "" + srcData.series04[3] : "-";
                                canvas.drawText(value, gridX[0], gridY[7] + textSize / 2, labelPaint);
                            } else {
                                canvas.drawText(priceLabels[3], gridX[0], gridY[7], labelPaint);
                            }
                        } else {
                            String value = srcData.series09[3] != 0.0f ? "" + srcData.series09[3] : "-";
                            canvas.drawText(value, gridX[0], gridY[7] + textSize / 2, labelPaint);
                        }
                    } else if (priceType.equals(typeCodes[3])) {
                        canvas.drawText("" + srcData.series14[3], gridX[0], gridY[7] + textSize / 2, labelPaint);
                    }
                } else {
                    canvas.drawText("-", gridX[0], gridY[7] + textSize / 2, labelPaint);
                }
            } else if (cell == 5) {
                // Cell 5 is the bottom level, centred between gridY[8] and gridY[9] and taken from
                // series03, priceLabels[4], series08 or series13. Going down the five rows, each
                // group runs middle-last: 01, 02, 05, 04, 03, then 06, 07, 10, 09, 08, then 11,
                // 12, 15, 14, 13. The right side uses the same order for 16 to 20 and 36 to 40.
                if (srcData != null) {
                    applyLabelColor(priceType, cell, labelPaint);
                    if (period == periodOptions[0] && priceType.equals(typeCodes[2])) {
                        if (srcData.enabled) {
                            if (highlightFirst) {
                                String value = srcData.series03[0] != 0.0f ? "" + srcData.series03[0] : "-";
                                canvas.drawText(value, gridX[0],
                                        (gridY[8] + gridY[9]) / 2.0f + textSize / 2, labelPaint);
                            } else {
                                canvas.drawText(priceLabels[4], gridX[0],
                                        (gridY[9] + gridY[8]) / 2.0f + textSize / 2, labelPaint);
                            }
                        } else {
                            String value = srcData.series08[0] != 0.0f ? "" + srcData.series08[0] : "-";
                            canvas.drawText(value, gridX[0],
                                    (gridY[8] + gridY[9]) / 2.0f + textSize / 2, labelPaint);
                        }
                    } else if (period == periodOptions[0] && priceType.equals(typeCodes[3])) {
                        canvas.drawText("" + srcData.series13[0], gridX[0],
                                (gridY[8] + gridY[9]) / 2.0f + textSize / 2, labelPaint);
                    } else if (period == periodOptions[1] && priceType.equals(typeCodes[2])) {
                        if (srcData.enabled) {
                            if (highlightFirst) {
                                String value = srcData.series03[1] != 0.0f ? "" + srcData.series03[1] : "-";
                                canvas.drawText(value, gridX[0],
                                        (gridY[8] + gridY[9]) / 2.0f + textSize / 2, labelPaint);
                            } else {
                                canvas.drawText(priceLabels[4], gridX[0],
                                        (gridY[9] + gridY[8]) / 2.0f + textSize / 2, labelPaint);
                            }
                        } else {
                            String value = srcData.series08[1] != 0.0f ? "" + srcData.series08[1] : "-";
                            canvas.drawText(value, gridX[0],
                                    (gridY[8] + gridY[9]) / 2.0f + textSize / 2, labelPaint);
                        }
                    } else if (period == periodOptions[1] && priceType.equals(typeCodes[3])) {
                        canvas.drawText("" + srcData.series13[1], gridX[0],
                                (gridY[8] + gridY[9]) / 2.0f + textSize / 2, labelPaint);
                    } else if (period == periodOptions[2] && priceType.equals(typeCodes[2])) {
                        if (srcData.enabled) {
                            if (highlightFirst) {
                                String value = srcData.series03[2] != 0.0f ? "" + srcData.series03[2] : "-";
                                canvas.drawText(value, gridX[0],
                                        (gridY[8] + gridY[9]) / 2.0f + textSize / 2, labelPaint);
                            } else {
                                canvas.drawText(priceLabels[4], gridX[0],
                                        (gridY[9] + gridY[8]) / 2.0f + textSize / 2, labelPaint);
                            }
                        } else {
                            String value = srcData.series08[2] != 0.0f ? "" + srcData.series08[2] : "-";
                            canvas.drawText(value, gridX[0],
                                    (gridY[8] + gridY[9]) / 2.0f + textSize / 2, labelPaint);
                        }
                    } else if (period == periodOptions[2] && priceType.equals(typeCodes[3])) {
                        canvas.drawText("" + srcData.series13[2], gridX[0],
                                (gridY[8] + gridY[9]) / 2.0f + textSize / 2, labelPaint);
                    } else if (priceType.equals(typeCodes[2])) {
                        if (srcData.enabled) {
                            if (highlightFirst) {
                                String value = srcData.series03[3] != 0.0f ? "" + srcData.series03[3] : "-";
                                canvas.drawText(value, gridX[0],
                                        (gridY[8] + gridY[9]) / 2.0f + textSize / 2, labelPaint);
                            } else {
                                canvas.drawText(priceLabels[4], gridX[0],
                                        (gridY[9] + gridY[8]) / 2.0f + textSize / 2, labelPaint);
                            }
                        } else {
                            String value = srcData.series08[3] != 0.0f ? "" + srcData.series08[3] : "-";
                            canvas.drawText(value, gridX[0],
                                    (gridY[8] + gridY[9]) / 2.0f + textSize / 2, labelPaint);
                        }
                    } else if (priceType.equals(typeCodes[3])) {
                        canvas.drawText("" + srcData.series13[3], gridX[0],
                                (gridY[8] + gridY[9]) / 2.0f + textSize / 2, labelPaint);
                    }
                } else {
                    canvas.drawText("-", gridX[0],
                            (gridY[8] + gridY[9]) / 2.0f + textSize / 2, labelPaint);
                }
            } else if (srcData != null && rightTopLabel != null) {
                // Cell 6 is reached only when srcData and rightTopLabel are both non-null. The
                // label gets applyLabelColor only when srcData.enabled is true and highlightFirst
                // is false; otherwise it keeps the reset paint. Its baseline is the midpoint of
                // gridY[9] and gridY[10] plus half the text size.
                if (srcData.enabled) {
                    if (highlightFirst) {
                        canvas.drawText(rightTopLabel, gridX[0],
                                (gridY[9] + gridY[10]) / 2.0f + textSize / 2, labelPaint);
                    } else {
                        applyLabelColor(priceType, cell, labelPaint);
                        canvas.drawText(rightTopLabel, gridX[0],
                                (gridY[9] + gridY[10]) / 2.0f + textSize / 2, labelPaint);
                    }
                } else {
                    canvas.drawText(rightTopLabel, gridX[0],
                            (gridY[9] + gridY[10]) / 2.0f + textSize / 2, labelPaint);
                }
            } else {
                // When srcData or rightTopLabel is missing, the bottom band shows "-".
                canvas.drawText("-", gridX[0],
                        (gridY[9] + gridY[10]) / 2.0f + textSize / 2, labelPaint);
            }
        }
    }

    /**
     * Draws the overlay line and its dots only for typeCodes[2] and typeCodes[3]; with a null
     * srcData or any other priceType nothing is drawn. For typeCodes[2] it reads value5 against
     * priceLabels when srcData.enabled is true, and value3 against series06 to series10 otherwise.
     * For typeCodes[3] it reads value6 or value2 against series11 to series15.
     */
    @Override
    public void drawOverlay(Canvas canvas) {
        if (this.srcData != null) {
            if (this.priceType.equals(typeCodes[2])) {
                // When srcData.enabled is true the scale is priceLabels. For typeCodes[2] that
                // scale is printed on the left when highlightFirst is false and on the right when
                // it is true, so the line always has matching labels on one side.
                if (srcData.enabled) {
                    Path path = new Path();
                    // Walks the data backwards from index verticalDivideNum while n counts columns from the
                    // left, so column 0 holds the point at verticalDivideNum. The loop stops after verticalDivideNum + 1
                    // points or when the index drops below 0. srcData.points must hold at least
                    // verticalDivideNum + 1 entries.
                    int i = verticalDivideNum;
                    // The mapper fills xPoints and yPoints in step, one pair per column, so index
                    // j in both lists is the same point.
                    ArrayList<Float> xPoints = new ArrayList<>();
                    ArrayList<Float> yPoints = new ArrayList<>();
                    int n = 0;
                    while (n < verticalDivideNum + 1 && i >= 0) {
                        float value;
                        if (srcData.enabled) {
                            value = 0.0f;
                            // Whitespace is trimmed and every comma removed, so " 1,234.5 " reads
                            // as 1234.5. A missing list entry, a null value5 or non-numeric text
                            // throws inside the try and leaves value at 0. The column still gets a
                            // point, placed wherever 0 falls on the scale.
                            try {
                                value = Float.parseFloat(new StringBuilder(
                                        srcData.points.get(i).value5.trim().replaceAll(",", "")).toString());
                            } catch (Exception ignored) {
                            }
                        } else {
                            value = 0.0f;
                            try {
                                value = Float.parseFloat(new StringBuilder(
                                        srcData.points.get(i).value2.trim().replaceAll(",", "")).toString());
                            } catch (Exception ignored) {
                            }
                        }
                        // The point is centred in its column, so dataX needs at least n + 2
                        // entries.
                        float centerX = (dataX[n] + dataX[n + 1]) / 2.0f;
                        // period picks the column index as in drawGridLines: 0 to 2 for the first
                        // three options, 3 otherwise. addScalePoints takes its levels from
                        // priceLabels.
                        if (period == periodOptions[0]) {
                            addScalePoints(0, n, xPoints, yPoints, value, centerX, path);
                        } else if (period == periodOptions[1]) {
                            addScalePoints(1, n, xPoints, yPoints, value, centerX, path);
                        } else if (period == periodOptions[2]) {
                            addScalePoints(2, n, xPoints, yPoints, value, centerX, path);
                        } else {
                            addScalePoints(3, n, xPoints, yPoints, value, centerX, path);
                        }
                        // i and n move together, so i always equals verticalDivideNum - n and both
                        // loop tests fail on the same step. For example, verticalDivideNum 4 reads
                        // indices 4, 3, 2, 1, 0 into columns 0 to 4.
                        i--;
                        n++;
                    }
                    // The points are joined left column first: moveTo starts the path at the first
                    // point, and each later point extends it with lineTo. With no points, for
                    // example when verticalDivideNum is negative, the path stays empty and nothing
                    // visible is drawn.
                    int size = xPoints.size();
                    for (int j = 0; j < size; j++) {
                        if (j == 0) {
                            path.moveTo(xPoints.get(j).floatValue(), yPoints.get(j).floatValue());
                        } else {
                            path.lineTo(xPoints.get(j).floatValue(), yPoints.get(j).floatValue());
                        }
                    }
                    // The path is stroked before the dots, so the dots sit on top of the line.
                    canvas.drawPath(path, otherTwoLinePaint);
                    for (int j = 0; j < size; j++) {
                        canvas.drawPoint(xPoints.get(j).floatValue(), yPoints.get(j).floatValue(), otherTwoFillPaint);
                    }
                } else {
                    // When not enabled, this branch fills its own Path and lists with the same
                    // backward walk over points.
                    Path path2 = new Path();
                    int i2 = verticalDivideNum;
                    ArrayList<Float> xPoints2 = new ArrayList<>();
                    ArrayList<Float> yPoints2 = new ArrayList<>();
                    int n2 = 0;
                    while (n2 < verticalDivideNum + 1 && i2 >= 0) {
                        // base defaults to 0, so a failed read or parse plots the column where 0
                        // falls on the series06 to series10 scale.
                        float base = 0.0f;
                        try {
                            // The value3 reading drives this line, mapped against the series06 to
                            // series10 levels.
                            base = Float.parseFloat(new StringBuilder(
                                    srcData.points.get(i2).value3.trim().replaceAll(",", "")).toString());
                        } catch (Exception ignored) {
                        }
                        // The result of this parse is not stored, so the value4 field has no effect
                        // on the drawing.
                        try {
                            Float.parseFloat(new StringBuilder(
                                    srcData.points.get(i2).value4.trim().replaceAll(",", "")).toString());
                        } catch (Exception ignored) {
                        }
                        // The point is centred as in the first branch: dataX values 100 and 140
                        // give x 120.
                        float centerX2 = (dataX[n2] + dataX[n2 + 1]) / 2.0f;
                        // false selects series06 to series10, the figures drawGridLines prints on
                        // the left for typeCodes[2] when srcData.enabled is false.
                        if (period == periodOptions[0]) {
                            addBoundedPoints(0, n2, xPoints2, yPoints2, base, false, centerX2, path2);
                        } else if (period == periodOptions[1]) {
                            addBoundedPoints(1, n2, xPoints2, yPoints2, base, false, centerX2, path2);
                        } else if (period == periodOptions[2]) {
                            addBoundedPoints(2, n2, xPoints2, yPoints2, base, false, centerX2, path2);
                        } else {
                            addBoundedPoints(3, n2, xPoints2, yPoints2, base, false, centerX2, path2);
                        }
                        i2--;
                        n2++;
                    }
                    // The points are joined and drawn exactly as in the enabled branch, with the
                    // same two paints.
                    int size2 = xPoints2.size();
                    for (int j2 = 0; j2 < size2; j2++) {
                        if (j2 == 0) {
                            path2.moveTo(xPoints2.get(j2).floatValue(), yPoints2.get(j2).floatValue());
                        } else {
                            path2.lineTo(xPoints2.get(j2).floatValue(), yPoints2.get(j2).floatValue());
                        }
                    }
                    canvas.drawPath(path2, otherTwoLinePaint);
                    for (int j2 = 0; j2 < size2; j2++) {
                        canvas.drawPoint(xPoints2.get(j2).floatValue(), yPoints2.get(j2).floatValue(), otherTwoFillPaint);
                    }
                }
            } else if (this.priceType.equals(typeCodes[3])) {
                // The typeCodes[3] branch uses srcData.enabled only to choose which text field
                // each point is read from.
                Path path3 = new Path();
                int i3 = verticalDivideNum;
                ArrayList<Float> xPoints3 = new ArrayList<>();
                ArrayList<Float> yPoints3 = new ArrayList<>();
                int n3 = 0;
                while (n3 < verticalDivideNum + 1 && i3 >= 0) {
                    float value2;
                    // srcData.enabled chooses value6, otherwise value2. Both paths drop commas and
                    // every "%" before parsing, so "12.5%" reads as 12.5 and "1,250%" as 1250; any
                    // failure leaves the reading at 0.
                    if (srcData.enabled) {
                        value2 = 0.0f;
                        try {
                            value2 = Float.parseFloat(new StringBuilder(srcData.points.get(i3).value6.trim()
                                    .replaceAll(",", "")
                                    .replace("%", "")).toString());
                        } catch (Exception ignored) {
                        }
                    } else {
                        value2 = 0.0f;
                        try {
                            value2 = Float.parseFloat(new StringBuilder(srcData.points.get(i3).value2.trim()
                                    .replaceAll(",", "")
                                    .replace("%", "")).toString());
                        } catch (Exception ignored) {
                        }
                    }
                    // Column n3 reads points index verticalDivideNum - n3 and sits midway between
                    // dataX[n3] and dataX[n3 + 1].
                    float centerX3 = (dataX[n3] + dataX[n3 + 1]) / 2.0f;
                    if (period == periodOptions[0]) {
                        // Uses addQuotePoints, which puts a reading equal to the middle level on the middle row.
                        addQuotePoints(0, n3, xPoints3, yPoints3, value2, centerX3, path3);
                    } else if (period == periodOptions[1]) {
                        addQuotePoints(1, n3, xPoints3, yPoints3, value2, centerX3, path3);
                    } else if (period == periodOptions[2]) {
                        addQuotePoints(2, n3, xPoints3, yPoints3, value2, centerX3, path3);
                    } else {
                        addQuotePoints(3, n3, xPoints3, yPoints3, value2, centerX3, path3);
                    }
                    i3--;
                    n3++;
                }
                // The points are joined and drawn as in the typeCodes[2] branches with the same
                // paints, so the overlay variants differ only in data and scale.
                int size3 = xPoints3.size();
                for (int j3 = 0; j3 < size3; j3++) {
                    if (j3 == 0) {
                        path3.moveTo(xPoints3.get(j3).floatValue(), yPoints3.get(j3).floatValue());
                    } else {
                        path3.lineTo(xPoints3.get(j3).floatValue(), yPoints3.get(j3).floatValue());
                    }
                }
                canvas.drawPath(path3, otherTwoLinePaint);
                for (int j3 = 0; j3 < size3; j3++) {
                    canvas.drawPoint(xPoints3.get(j3).floatValue(), yPoints3.get(j3).floatValue(), otherTwoFillPaint);
                }
            }
        }
    }

    /**
     * Builds the second line. Column m reads points index verticalDivideNum - m, parses one field
     * and hands the reading to a point builder; the collected path and lists then go to
     * drawPriceLine. With a null srcData nothing is drawn.
     */
    @Override
    public void drawVolume(Canvas canvas) {
        if (this.srcData != null) {
            Path path = new Path();
            ArrayList<Float> xPoints = new ArrayList<>();
            ArrayList<Float> yPoints = new ArrayList<>();
            int i = verticalDivideNum;
            int m = 0;
            while (m < verticalDivideNum + 1 && i >= 0) {
                // value starts at 0, and any failure while reading or parsing leaves it at 0,
                // including an index past the end of points or a null field. Commas are removed
                // but "%" is not, so text such as "5%" fails to parse and plots as 0.
                float value = 0.0f;
                try {
                    if (srcData.enabled) {
                        // Both branches read value1, so highlightFirst does not change which field
                        // is parsed here.
                        if (priceType.equals(typeCodes[2]) && !highlightFirst) {
                            value = Float.parseFloat(srcData.points.get(i).value1.trim().replaceAll(",", ""));
                        } else {
                            value = Float.parseFloat(srcData.points.get(i).value1.trim().replaceAll(",", ""));
                        }
                    } else {
                        // value4 is read when srcData.enabled is false.
                        value = Float.parseFloat(srcData.points.get(i).value4.trim().replaceAll(",", ""));
                    }
                } catch (Exception ignored) {
                }
                // dataX needs at least verticalDivideNum + 2 entries, because column m reads both
                // dataX[m] and dataX[m + 1].
                float centerX = (dataX[m] + dataX[m + 1]) / 2.0f;
                // For typeCodes[2], each column goes to computePricePath when enabled without
                // highlightFirst, adds nothing when enabled with highlightFirst, and goes to
                // addBoundedPoints with the series36 to series40 set when not enabled. Every other
                // priceType goes to computePricePath. The two calls take their arguments in
                // different orders: value is third for computePricePath but fifth for
                // addBoundedPoints.
                if (period == periodOptions[0]) {
                    if (priceType.equals(typeCodes[2])) {
                        if (srcData.enabled) {
                            // When highlightFirst is true no point is added in any column, so for
                            // typeCodes[2] with srcData.enabled the lists reach drawPriceLine
                            // empty.
                            if (!highlightFirst) {
                                computePricePath(0, m, value, xPoints, yPoints, centerX, path);
                            }
                        } else {
                            // true selects series36 to series40, the figures drawAxisLabels prints
                            // on the right in this state.
                            addBoundedPoints(0, m, xPoints, yPoints, value, true, centerX, path);
                        }
                    } else {
                        computePricePath(0, m, value, xPoints, yPoints, centerX, path);
                    }
                } else if (period == periodOptions[1]) {
                    if (priceType.equals(typeCodes[2])) {
                        if (srcData.enabled) {
                            if (!highlightFirst) {
                                computePricePath(1, m, value, xPoints, yPoints, centerX, path);
                            }
                        } else {
                            addBoundedPoints(1, m, xPoints, yPoints, value, true, centerX, path);
                        }
                    } else {
                        computePricePath(1, m, value, xPoints, yPoints, centerX, path);
                    }
                } else if (period == periodOptions[2]) {
                    if (priceType.equals(typeCodes[2])) {
                        if (srcData.enabled) {
                            if (!highlightFirst) {
                                computePricePath(2, m, value, xPoints, yPoints, centerX, path);
                            }
                        } else {
                            addBoundedPoints(2, m, xPoints, yPoints, value, true, centerX, path);
                        }
                    } else {
                        computePricePath(2, m, value, xPoints, yPoints, centerX, path);
                    }
                } else if (priceType.equals(typeCodes[2])) {
                    if (srcData.enabled) {
                        if (!highlightFirst) {
                            computePricePath(3, m, value, xPoints, yPoints, centerX, path);
                        }
                    } else {
                        addBoundedPoints(3, m, xPoints, yPoints, value, true, centerX, path);
                    }
                } else {
                    computePricePath(3, m, value, xPoints, yPoints, centerX, path);
                }
                i--;
                m++;
            }
            // Unlike drawOverlay, this method does not join or draw the points itself; it passes
            // the path and both lists to drawPriceLine.
            drawPriceLine(canvas, path, xPoints, yPoints);
        }
    }

    /**
     * The method is overridden with an empty body, so calling it on this view draws nothing.
     */
    @Override
    public void drawVerticalLabels(Canvas canvas) {
    }

    /**
     * Right-hand counterpart of drawGridLines: seven cells with the same row anchors, drawn with
     * sideLabelPaint at x = gridX[0] + viewWidth - priceRightMargin. Example: gridX[0] 10,
     * viewWidth 300 and priceRightMargin 40 put every label at x 270.
     */
    @Override
    public void drawAxisLabels(Canvas canvas) {
        for (int cell = 0; cell < 7; cell++) {
            resetSideLabelPaint();
            // applyHighlightColor runs for every cell right after the reset, dashes and
            // placeholders included. On the left side, colouring depends on the branch taken.
            applyHighlightColor(priceType, cell, sideLabelPaint);
            if (cell == 0) {
                // Cell 0 shows leftBottomLabel, or "-" when it is null, midway between gridY[0]
                // and gridY[1].
                if (this.leftBottomLabel == null) {
                    canvas.drawText("-", (gridX[0] + this.viewWidth) - priceRightMargin,
                            (gridY[0] + gridY[1]) / 2.0f + textSize / 2, sideLabelPaint);
                } else {
                    applyHighlightColor(priceType, cell, sideLabelPaint);
                    canvas.drawText(leftBottomLabel, (gridX[0] + this.viewWidth) - priceRightMargin,
                            (gridY[0] + gridY[1]) / 2.0f + textSize / 2, sideLabelPaint);
                }
            } else if (cell == 1) {
                // For typeCodes[2], cell 1 shows priceLabels[0] when enabled with highlightFirst,
                // series16 through BandCalculator.formatVolume when enabled without it, and
                // series36 as Float text when not enabled. typeCodes[3] always shows formatted
                // series16. The left side uses priceLabels in the opposite highlightFirst case, so
                // for typeCodes[2] with srcData.enabled the priceLabels scale appears on exactly
                // one side.
                if (srcData != null) {
                    if (period == periodOptions[0] && priceType.equals(typeCodes[2])) {
                        if (srcData.enabled) {
                            if (highlightFirst) {
                                canvas.drawText(priceLabels[0], (gridX[0] + viewWidth) - priceRightMargin,
                                        (gridY[1] + gridY[2]) / 2.0f + textSize / 2, sideLabelPaint);
                            } else {
                                // formatVolume receives activity and the raw float. Only the
                                // enabled, non-highlight typeCodes[2] case and every typeCodes[3]
                                // case go through it; the not-enabled case prints plain Float
                                // text.
                                canvas.drawText(BandCalculator.formatVolume(activity, srcData.series16[0]),
                                        (gridX[0] + viewWidth) - priceRightMargin,
                                        (gridY[1] + gridY[2]) / 2.0f + textSize / 2, sideLabelPaint);
                            }
                        } else {
                            // This side has no zero-to-dash rule, so a 0 in series36 prints "0.0".
                            // series36 is the gridY[1] level that drawVolume maps against in this
                            // state.
                            String value = "" + srcData.series36[0];
                            canvas.drawText(value, (gridX[0] + viewWidth) - priceRightMargin,
                                    (gridY[1] + gridY[2]) / 2.0f + textSize / 2, sideLabelPaint);
                        }
                    } else if (period == periodOptions[0] && priceType.equals(typeCodes[3])) {
                        canvas.drawText(BandCalculator.formatVolume(activity, srcData.series16[0]),
                                (gridX[0] + viewWidth) - priceRightMargin,
                                (gridY[1] + gridY[2]) / 2.0f + textSize / 2, sideLabelPaint);
                    } else if (period == periodOptions[1] && priceType.equals(typeCodes[2])) {
                        // The blocks for periodOptions[1], periodOptions[2] and the fallback
                        // repeat this with columns 1, 2 and 3; keep all four in step when editing.
                        if (srcData.enabled) {
                            if (highlightFirst) {
                                canvas.drawText(priceLabels[0], (gridX[0] + viewWidth) - priceRightMargin,
                                        (gridY[1] + gridY[2]) / 2.0f + textSize / 2, sideLabelPaint);
                            } else {
                                canvas.drawText(BandCalculator.formatVolume(activity, srcData.series16[1]),
                                        (gridX[0] + viewWidth) - priceRightMargin,
                                        (gridY[1] + gridY[2]) / 2.0f + textSize / 2, sideLabelPaint);
                            }
                        } else {
                            String value = "" + srcData.series36[1];
                            canvas.drawText(value, (gridX[0] + viewWidth) - priceRightMargin,
                                    (gridY[1] + gridY[2]) / 2.0f + textSize / 2, sideLabelPaint);
                        }
                    } else if (period == periodOptions[1] && priceType.equals(typeCodes[3])) {
                        canvas.drawText(BandCalculator.formatVolume(activity, srcData.series16[1]),
                                (gridX[0] + viewWidth) - priceRightMargin,
                                (gridY[1] + gridY[2]) / 2.0f + textSize / 2, sideLabelPaint);
                    } else if (period == periodOptions[2] && priceType.equals(typeCodes[2])) {
                        if (srcData.enabled) {
                            if (highlightFirst) {
                                canvas.drawText(priceLabels[0], (gridX[0] + viewWidth) - priceRightMargin,
                                        (gridY[1] + gridY[2]) / 2.0f + textSize / 2, sideLabelPaint);
                            } else {
                                canvas.drawText(BandCalculator.formatVolume(activity, srcData.series16[2]),
                                        (gridX[0] + viewWidth) - priceRightMargin,
                                        (gridY[1] + gridY[2]) / 2.0f + textSize / 2, sideLabelPaint);
                            }
                        } else {
                            String value = "" + srcData.series36[2];
                            canvas.drawText(value, (gridX[0] + viewWidth) - priceRightMargin,
                                    (gridY[1] + gridY[2]) / 2.0f + textSize / 2, sideLabelPaint);
                        }
                    } else if (period == periodOptions[2] && priceType.equals(typeCodes[3])) {
                        canvas.drawText(BandCalculator.formatVolume(activity, srcData.series16[2]),
                                (gridX[0] + viewWidth) - priceRightMargin,
                                (gridY[1] + gridY[2]) / 2.0f + textSize / 2, sideLabelPaint);
                    } else if (priceType.equals(typeCodes[2])) {
                        if (srcData.enabled) {
                            if (highlightFirst) {
                                canvas.drawText(priceLabels[0], (gridX[0] + viewWidth) - priceRightMargin,
                                        (gridY[1] + gridY[2]) / 2.0f + textSize / 2, sideLabelPaint);
                            } else {
                                canvas.drawText(BandCalculator.formatVolume(activity, srcData.series16[3]),
                                        (gridX[0] + viewWidth) - priceRightMargin,
                                        (gridY[1] + gridY[2]) / 2.0f + textSize / 2, sideLabelPaint);
                            }
                        } else {
                            String value = "" + srcData.series36[3];
                            canvas.drawText(value, (gridX[0] + viewWidth) - priceRightMargin,
                                    (gridY[1] + gridY[2]) / 2.0f + textSize / 2, sideLabelPaint);
                        }
                    } else if (priceType.equals(typeCodes[3])) {
                        canvas.drawText(BandCalculator.formatVolume(activity, srcData.series16[3]),
                                (gridX[0] + viewWidth) - priceRightMargin,
                                (gridY[1] + gridY[2]) / 2.0f + textSize / 2, sideLabelPaint);
                    }
                } else {
                    canvas.drawText("-", (gridX[0] + viewWidth) - priceRightMargin,
                            (gridY[1] + gridY[2]) / 2.0f + textSize / 2, sideLabelPaint);
                }
            } else if (cell == 2) {
                // Cell 2 on gridY[3] shows priceLabels[1], formatted series17 or raw series37,
                // chosen as for cell 1.
                if (srcData != null) {
                    if (period == periodOptions[0] && priceType.equals(typeCodes[2])) {
                        if (srcData.enabled) {
                            if (highlightFirst) {
                                canvas.drawText(priceLabels[1], (gridX[0] + viewWidth) - priceRightMargin,
                                        gridY[3] + textSize / 2, sideLabelPaint);
                            } else {
                                canvas.drawText(BandCalculator.formatVolume(activity, srcData.series17[0]),
                                        (gridX[0] + viewWidth) - priceRightMargin,
                                        gridY[3] + textSize / 2, sideLabelPaint);
                            }
                        } else {
                            String value = "" + srcData.series37[0];
                            canvas.drawText(value, (gridX[0] + viewWidth) - priceRightMargin,
                                    gridY[3] + textSize / 2, sideLabelPaint);
                        }
                    } else if (period == periodOptions[0] && priceType.equals(typeCodes[3])) {
                        canvas.drawText(BandCalculator.formatVolume(activity, srcData.series17[0]),
                                (gridX[0] + viewWidth) - priceRightMargin,
                                gridY[3] + textSize / 2, sideLabelPaint);
                    } else if (period == periodOptions[1] && priceType.equals(typeCodes[2])) {
                        if (srcData.enabled) {
                            if (highlightFirst) {
                                canvas.drawText(priceLabels[1], (gridX[0] + viewWidth) - priceRightMargin,
                                        gridY[3] + textSize / 2, sideLabelPaint);
                            } else {
                                canvas.drawText(BandCalculator.formatVolume(activity, srcData.series17[1]),
                                        (gridX[0] + viewWidth) - priceRightMargin,
                                        gridY[3] + textSize / 2, sideLabelPaint);
                            }
                        } else {
                            String value = "" + srcData.series37[1];
                            canvas.drawText(value, (gridX[0] + viewWidth) - priceRightMargin,
                                    gridY[3] + textSize / 2, sideLabelPaint);
                        }
                    } else if (period == periodOptions[1] && priceType.equals(typeCodes[3])) {
                        canvas.drawText(BandCalculator.formatVolume(activity, srcData.series17[1]),
                                (gridX[0] + viewWidth) - priceRightMargin,
                                gridY[3] + textSize / 2, sideLabelPaint);
                    } else if (period == periodOptions[2] && priceType.equals(typeCodes[2])) {
                        if (srcData.enabled) {
                            if (highlightFirst) {
                                canvas.drawText(priceLabels[1], (gridX[0] + viewWidth) - priceRightMargin,
                                        gridY[3] + textSize / 2, sideLabelPaint);
                            } else {
                                canvas.drawText(BandCalculator.formatVolume(activity, srcData.series17[2]),
                                        (gridX[0] + viewWidth) - priceRightMargin,
                                        gridY[3] + textSize / 2, sideLabelPaint);
                            }
                        } else {
                            String value = "" + srcData.series37[2];
                            canvas.drawText(value, (gridX[0] + viewWidth) - priceRightMargin,
                                    gridY[3] + textSize / 2, sideLabelPaint);
                        }
                    } else if (period == periodOptions[2] && priceType.equals(typeCodes[3])) {
                        canvas.drawText(BandCalculator.formatVolume(activity, srcData.series17[2]),
                                (gridX[0] + viewWidth) - priceRightMargin,
                                gridY[3] + textSize / 2, sideLabelPaint);
                    } else if (priceType.equals(typeCodes[2])) {
                        if (srcData.enabled) {
                            if (highlightFirst) {
                                canvas.drawText(priceLabels[1], (gridX[0] + viewWidth) - priceRightMargin,
                                        gridY[3] + textSize / 2, sideLabelPaint);
                            } else {
                                canvas.drawText(BandCalculator.formatVolume(activity, srcData.series17[3]),
                                        (gridX[0] + viewWidth) - priceRightMargin,
                                        gridY[3] + textSize / 2, sideLabelPaint);
                            }
                        } else {
                            String value = "" + srcData.series37[3];
                            canvas.drawText(value, (gridX[0] + viewWidth) - priceRightMargin,
                                    gridY[3] + textSize / 2, sideLabelPaint);
                        }
                    } else if (priceType.equals(typeCodes[3])) {
                        canvas.drawText(BandCalculator.formatVolume(activity, srcData.series17[3]),
                                (gridX[0] + viewWidth) - priceRightMargin,
                                gridY[3] + textSize / 2, sideLabelPaint);
                    }
                } else {
                    canvas.drawText("-", (gridX[0] + viewWidth) - priceRightMargin,
                            gridY[3] + textSize / 2, sideLabelPaint);
                }
            } else if (cell == 3) {
                // Cell 3 on the middle row gridY[5] shows priceLabels[2], formatted series20 or
                // raw series40. series40 is the middle level of the set drawVolume maps against
                // when srcData.enabled is false.
                if (srcData != null) {
                    if (period == periodOptions[0] && priceType.equals(typeCodes[2])) {
                        if (srcData.enabled) {
                            if (highlightFirst) {
                                canvas.drawText(priceLabels[2], (gridX[0] + viewWidth) - priceRightMargin,
                                        gridY[5] + textSize / 2, sideLabelPaint);
                            } else {
                                canvas.drawText(BandCalculator.formatVolume(activity, srcData.series20[0]),
                                        (gridX[0] + viewWidth) - priceRightMargin,
                                        gridY[5] + textSize / 2, sideLabelPaint);
                            }
                        } else {
                            String value = "" + srcData.series40[0];
                            canvas.drawText(value, (gridX[0] + viewWidth) - priceRightMargin,
                                    gridY[5] + textSize / 2, sideLabelPaint);
                        }
                    } else if (period == periodOptions[0] && priceType.equals(typeCodes[3])) {
                        canvas.drawText(BandCalculator.formatVolume(activity, srcData.series20[0]),
                                (gridX[0] + viewWidth) - priceRightMargin,
                                gridY[5] + textSize / 2, sideLabelPaint);
                    } else if (period == periodOptions[1] && priceType.equals(typeCodes[2])) {
                        if (srcData.enabled) {
                            if (highlightFirst) {
                                canvas.drawText(priceLabels[2], (gridX[0] + viewWidth) - priceRightMargin,
                                        gridY[5] + textSize / 2, sideLabelPaint);
                            } else {
                                canvas.drawText(BandCalculator.formatVolume(activity, srcData.series20[1]),
                                        (gridX[0] + viewWidth) - priceRightMargin,
                                        gridY[5] + textSize / 2, sideLabelPaint);
                            }
                        } else {
                            String value = "" + srcData.series40[1];
                            canvas.drawText(value, (gridX[0] + viewWidth) - priceRightMargin,
                                    gridY[5] + textSize / 2, sideLabelPaint);
                        }
                    } else if (period == periodOptions[1] && priceType.equals(typeCodes[3])) {
                        canvas.drawText(BandCalculator.formatVolume(activity, srcData.series20[1]),
                                (gridX[0] + viewWidth) - priceRightMargin,
                                gridY[5] + textSize / 2, sideLabelPaint);
                    } else if (period == periodOptions[2] && priceType.equals(typeCodes[2])) {
                        if (srcData.enabled) {
                            if (highlightFirst) {
                                canvas.drawText(priceLabels[2], (gridX[0] + viewWidth) - priceRightMargin,
                                        gridY[5] + textSize / 2, sideLabelPaint);
                            } else {
                                canvas.drawText(BandCalculator.formatVolume(activity, srcData.series20[2]),
                                        (gridX[0] + viewWidth) - priceRightMargin,
                                        gridY[5] + textSize / 2, sideLabelPaint);
                            }
                        } else {
                            String value = "" + srcData.series40[2];
                            canvas.drawText(value, (gridX[0] + viewWidth) - priceRightMargin,
                                    gridY[5] + textSize / 2, sideLabelPaint);
                        }
                    } else if (period == periodOptions[2] && priceType.equals(typeCodes[3])) {
                        canvas.drawText(BandCalculator.formatVolume(activity, srcData.series20[2]),
                                (gridX[0] + viewWidth) - priceRightMargin,
                                gridY[5] + textSize / 2, sideLabelPaint);
                    } else if (priceType.equals(typeCodes[2])) {
                        if (srcData.enabled) {
                            if (highlightFirst) {
                                canvas.drawText(priceLabels[2], (gridX[0] + viewWidth) - priceRightMargin,
                                        gridY[5] + textSize / 2, sideLabelPaint);
                            } else {
                                canvas.drawText(BandCalculator.formatVolume(activity, srcData.series20[3]),
                                        (gridX[0] + viewWidth) - priceRightMargin,
                                        gridY[5] + textSize / 2, sideLabelPaint);
                            }
                        } else {
                            String value = "" + srcData.series40[3];
                            canvas.drawText(value, (gridX[0] + viewWidth) - priceRightMargin,
                                    gridY[5] + textSize / 2, sideLabelPaint);
                        }
                    } else if (priceType.equals(typeCodes[3])) {
                        canvas.drawText(BandCalculator.formatVolume(activity, srcData.series20[3]),
                                (gridX[0] + viewWidth) - priceRightMargin,
                                gridY[5] + textSize / 2, sideLabelPaint);
                    }
                } else {
                    // Without srcData the middle row reads "0" here too, matching the left column.
                    canvas.drawText("0", (gridX[0] + viewWidth) - priceRightMargin,
                            gridY[5] + textSize / 2, sideLabelPaint);
                }
            } else if (cell == 4) {
                // Cell 4 on gridY[7] shows priceLabels[3], formatted series19 or raw series39.
                if (srcData != null) {
                    if (period == periodOptions[0] && priceType.equals(typeCodes[2])) {
                        if (srcData.enabled) {
                            if (highlightFirst) {
                                canvas.drawText(priceLabels[3], (gridX[0] + viewWidth) - priceRightMargin,
                                        gridY[7] + textSize / 2, sideLabelPaint);
                            } else {
                                canvas.drawText(BandCalculator.formatVolume(activity, srcData.series19[0]),
                                        (gridX[0] + viewWidth) - priceRightMargin,
                                        gridY[7] + textSize / 2, sideLabelPaint);
                            }
                        } else {
                            String value = "" + srcData.series39[0];
                            canvas.drawText(value, (gridX[0] + viewWidth) - priceRightMargin,
                                    gridY[7] + textSize / 2, sideLabelPaint);
                        }
                    } else if (period == periodOptions[0] && priceType.equals(typeCodes[3])) {
                        canvas.drawText(BandCalculator.formatVolume(activity, srcData.series19[0]),
                                (gridX[0] + viewWidth) - priceRightMargin,
                                gridY[7] + textSize / 2, sideLabelPaint);
                    } else if (period == periodOptions[1] && priceType.equals(typeCodes[2])) {
                        if (srcData.enabled) {
                            if (highlightFirst) {
                                canvas.drawText(priceLabels[3], (gridX[0] + viewWidth) - priceRightMargin,
                                        gridY[7] + textSize / 2, sideLabelPaint);
                            } else {
                                canvas.drawText(BandCalculator.formatVolume(activity, srcData.series19[1]),
                                        (gridX[0] + viewWidth) - priceRightMargin,
                                        gridY[7] + textSize / 2, sideLabelPaint);
                            }
                        } else {
                            String value = "" + srcData.series39[1];
                            canvas.drawText(value, (gridX[0] + viewWidth) - priceRightMargin,
                                    gridY[7] + textSize / 2, sideLabelPaint);
                        }
                    } else if (period == periodOptions[1] && priceType.equals(typeCodes[3])) {
                        canvas.drawText(BandCalculator.formatVolume(activity, srcData.series19[1]),
                                (gridX[0] + viewWidth) - priceRightMargin,
                                gridY[7] + textSize / 2, sideLabelPaint);
                    } else if (period == periodOptions[2] && priceType.equals(typeCodes[2])) {
                        if (srcData.enabled) {
                            if (highlightFirst) {
                                canvas.drawText(priceLabels[3], (gridX[0] + viewWidth) - priceRightMargin,
                                        gridY[7] + textSize / 2, sideLabelPaint);
                            } else {
                                canvas.drawText(BandCalculator.formatVolume(activity, srcData.series19[2]),
                                        (gridX[0] + viewWidth) - priceRightMargin,
                                        gridY[7] + textSize / 2, sideLabelPaint);
                            }
                        } else {
                            String value = "" + srcData.series39[2];
                            canvas.drawText(value, (gridX[0] + viewWidth) - priceRightMargin,
                                    gridY[7] + textSize / 2, sideLabelPaint);
                        }
                    } else if (period == periodOptions[2] && priceType.equals(typeCodes[3])) {
                        canvas.drawText(BandCalculator.formatVolume(activity, srcData.series19[2]),
                                (gridX[0] + viewWidth) - priceRightMargin,
                                gridY[7] + textSize / 2, sideLabelPaint);
                    } else if (priceType.equals(typeCodes[2])) {
                        if (srcData.enabled) {
                            if (highlightFirst) {
                                canvas.drawText(priceLabels[3], (gridX[0] + viewWidth) - priceRightMargin,
                                        gridY[7] + textSize / 2, sideLabelPaint);
                            } else {
                                canvas.drawText(BandCalculator.formatVolume(activity, srcData.series19[3]),
                                        (gridX[0] + viewWidth) - priceRightMargin,
                                        gridY[7] + textSize / 2, sideLabelPaint);
                            }
                        } else {
                            String value = "" + srcData.series39[3];
                            canvas.drawText(value, (gridX[0] + viewWidth) - priceRightMargin,
                                    gridY[7] + textSize / 2, sideLabelPaint);
                        }
                    } else if (priceType.equals(typeCodes[3])) {
                        canvas.drawText(BandCalculator.formatVolume(activity, srcData.series19[3]),
                                (gridX[0] + viewWidth) - priceRightMargin,
                                gridY[7] + textSize / 2, sideLabelPaint);
                    }
                } else {
                    canvas.drawText("-", (gridX[0] + viewWidth) - priceRightMargin,
                            gridY[7] + textSize / 2, sideLabelPaint);
                }
            } else if (cell == 5) {
                // Cell 5, centred between gridY[8] and gridY[9], shows priceLabels[4], formatted
                // series18 or raw series38.
                if (srcData != null) {
                    if (period == periodOptions[0] && priceType.equals(typeCodes[2])) {
                        if (srcData.enabled) {
                            if (highlightFirst) {
                                canvas.drawText(priceLabels[4], (gridX[0] + viewWidth) - priceRightMargin,
                                        (gridY[8] + gridY[9]) / 2.0f + textSize / 2, sideLabelPaint);
                            } else {
                                canvas.drawText(BandCalculator.formatVolume(activity, srcData.series18[0]),
                                        (gridX[0] + viewWidth) - priceRightMargin,
                                        (gridY[8] + gridY[9]) / 2.0f + textSize / 2, sideLabelPaint);
                            }
                        } else {
                            String value = "" + srcData.series38[0];
                            canvas.drawText(value, (gridX[0] + viewWidth) - priceRightMargin,
                                    (gridY[8] + gridY[9]) / 2.0f + textSize / 2, sideLabelPaint);
                        }
                    } else if (period == periodOptions[0] && priceType.equals(typeCodes[3])) {
                        canvas.drawText(BandCalculator.formatVolume(activity, srcData.series18[0]),
                                (gridX[0] + viewWidth) - priceRightMargin,
                                (gridY[8] + gridY[9]) / 2.0f + textSize / 2, sideLabelPaint);
                    } else if (period == periodOptions[1] && priceType.equals(typeCodes[2])) {
                        if (srcData.enabled) {
                            if (highlightFirst) {
                                canvas.drawText(priceLabels[4], (gridX[0] + viewWidth) - priceRightMargin,
                                        (gridY[8] + gridY[9]) / 2.0f + textSize / 2, sideLabelPaint);
                            } else {
                                canvas.drawText(BandCalculator.formatVolume(activity, srcData.series18[1]),
                                        (gridX[0] + viewWidth) - priceRightMargin,
                                        (gridY[8] + gridY[9]) / 2.0f + textSize / 2, sideLabelPaint);
                            }
                        } else {
                            String value = "" + srcData.series38[1];
                            canvas.drawText(value, (gridX[0] + viewWidth) - priceRightMargin,
                                    (gridY[8] + gridY[9]) / 2.0f + textSize / 2, sideLabelPaint);
                        }
                    } else if (period == periodOptions[1] && priceType.equals(typeCodes[3])) {
                        canvas.drawText(BandCalculator.formatVolume(activity, srcData.series18[1]),
                                (gridX[0] + viewWidth) - priceRightMargin,
                                (gridY[8] + gridY[9]) / 2.0f + textSize / 2, sideLabelPaint);
                    } else if (period == periodOptions[2] && priceType.equals(typeCodes[2])) {
                        if (srcData.enabled) {
                            if (highlightFirst) {
                                canvas.drawText(priceLabels[4], (gridX[0] + viewWidth) - priceRightMargin,
                                        (gridY[8] + gridY[9]) / 2.0f + textSize / 2, sideLabelPaint);
                            } else {
                                canvas.drawText(BandCalculator.formatVolume(activity, srcData.series18[2]),
                                        (gridX[0] + viewWidth) - priceRightMargin,
                                        (gridY[8] + gridY[9]) / 2.0f + textSize / 2, sideLabelPaint);
                            }
                        } else {
                            String value = "" + srcData.series38[2];
                            canvas.drawText(value, (gridX[0] + viewWidth) - priceRightMargin,
                                    (gridY[8] + gridY[9]) / 2.0f + textSize / 2, sideLabelPaint);
                        }
                    } else if (period == periodOptions[2] && priceType.equals(typeCodes[3])) {
                        canvas.drawText(BandCalculator.formatVolume(activity, srcData.series18[2]),
                                (gridX[0] + viewWidth) - priceRightMargin,
                                (gridY[8] + gridY[9]) / 2.0f + textSize / 2, sideLabelPaint);
                    } else if (priceType.equals(typeCodes[2])) {
                        if (srcData.enabled) {
                            if (highlightFirst) {
                                canvas.drawText(priceLabels[4], (gridX[0] + viewWidth) - priceRightMargin,
                                        (gridY[8] + gridY[9]) / 2.0f + textSize / 2, sideLabelPaint);
                            } else {
                                canvas.drawText(BandCalculator.formatVolume(activity, srcData.series18[3]),
                                        (gridX[0] + viewWidth) - priceRightMargin,
                                        (gridY[8] + gridY[9]) / 2.0f + textSize / 2, sideLabelPaint);
                            }
                        } else {
                            String value = "" + srcData.series38[3];
                            canvas.drawText(value, (gridX[0] + viewWidth) - priceRightMargin,
                                    (gridY[8] + gridY[9]) / 2.0f + textSize / 2, sideLabelPaint);
                        }
                    } else if (priceType.equals(typeCodes[3])) {
                        canvas.drawText(BandCalculator.formatVolume(activity, srcData.series18[3]),
                                (gridX[0] + viewWidth) - priceRightMargin,
                                (gridY[8] + gridY[9]) / 2.0f + textSize / 2, sideLabelPaint);
                    }
                } else {
                    canvas.drawText("-", (gridX[0] + viewWidth) - priceRightMargin,
                            (gridY[8] + gridY[9]) / 2.0f + textSize / 2, sideLabelPaint);
                }
            } else if (srcData == null || rightBottomLabel == null) {
                // Cell 6 prints "-" when srcData or rightBottomLabel is null. srcData is tested
                // first, so the enabled checks below never see null.
                canvas.drawText("-", (gridX[0] + viewWidth) - priceRightMargin,
                        (gridY[9] + gridY[10]) / 2.0f + textSize / 2, sideLabelPaint);
            } else if (srcData.enabled) {
                // When srcData.enabled is true, rightBottomLabel shows if highlightFirst is set or
                // priceType is typeCodes[1]. Any other case draws an empty string, which leaves
                // the band blank.
                if (highlightFirst) {
                    canvas.drawText(rightBottomLabel, (gridX[0] + viewWidth) - priceRightMargin,
                            (gridY[9] + gridY[10]) / 2.0f + textSize / 2, sideLabelPaint);
                } else if (priceType.equals(typeCodes[1])) {
                    canvas.drawText(rightBottomLabel, (gridX[0] + viewWidth) - priceRightMargin,
                            (gridY[9] + gridY[10]) / 2.0f + textSize / 2, sideLabelPaint);
                } else {
                    canvas.drawText("", (gridX[0] + viewWidth) - priceRightMargin,
                            (gridY[9] + gridY[10]) / 2.0f + textSize / 2, sideLabelPaint);
                }
            } else {
                // When srcData.enabled is false, the label always shows.
                canvas.drawText(rightBottomLabel, (gridX[0] + viewWidth) - priceRightMargin,
                        (gridY[9] + gridY[10]) / 2.0f + textSize / 2, sideLabelPaint);
            }
        }
    }
}
