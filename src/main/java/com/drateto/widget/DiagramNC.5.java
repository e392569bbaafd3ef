package com.drateto.widget;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.Log;
import android.view.View;

import com.drateto.variable.object.NCData;

import java.math.BigDecimal;

public class DiagramNC extends View {

    public static boolean DEBUG;

    private Path path;
    private LinearGradient priceGradient;
    private Bounds bounds;
    private LinearGradient downGradient;
    private int gridMode;
    private float lineTop;
    private float lineBottom;
    private double basePrice;
    private double maxPrice2;
    private double minPrice;
    private BigDecimal highPrice2;
    private BigDecimal lowPrice2;
    private BigDecimal indicatorOnGraph;
    private float priceTop;
    private float priceTop2;
    private float borderBottom;
    private float priceBottom2;
    private float lowMarkY;
    private float centerLabelX;
    private String priceText2;
    private String volumeText;
    private NCData data;
    private OddViewType oddViewType;
    private float pixelsPerMinute;
    private int interval;
    private float crossX;
    private float lineX;
    private Paint linePaint;
    private Paint fillPaint;
    private int selectedIndex;
    private int compareIndex;
    private float lastPrice2;
    private float lastLineX;
    private BigDecimal bidPrice;
    float invalidValue;
    private boolean animating;
    private float strokeWidth;
    private boolean monochrome;
    private boolean fillEnabled;
    private boolean hasLimitPrice;
    private boolean hideVolume;

    public enum OddViewType {
        ODD_FULL,
        ODD_SMALL
    }

    class Bounds {
        public float left;
        public float top;
        public float right;
        public float baseline;
        public float bottomRightX;
        public float bottomRightY;
        public float bottomLeftX;
        public float bottom;
    }

    private void drawPriceVertex(Canvas canvas) {
        if (DEBUG) {
            Log.i("DiagramNC", "--------------------StartDrawPriceVertex--------------------");
        }
        float bottom = this.bounds.bottom;
        float top = this.bounds.top;
        float height = bottom - top;
        float halfHeight = height / 2.0f;

        // Per-frame state is reset: no selected vertex, no crossing, and invalidValue marks that
        // no distance has been recorded yet.
        this.invalidValue = -1.0f;
        this.animating = false;
        this.compareIndex = -1;
        this.lineX = -1.0f;
        float middleY;
        if (this.gridMode == 0) {
            middleY = top + halfHeight;
        } else {
            // The middle line is placed where basePrice falls in minPrice..maxPrice2. Example:
            // base 100, min 90, max 110 and height 200 put middleY 100 px above the bottom.
            middleY = bottom - (float) ((this.basePrice - this.minPrice) / (this.maxPrice2 - this.minPrice) * (bottom - top));
        }

        int fillColor;
        int positiveColor;
        int negativeColor;
        // In the full view with a limit price or hidden volume, every colour becomes the same
        // grey. The fill is also suppressed later under this same condition.
        if (this.fillEnabled && this.oddViewType == OddViewType.ODD_FULL && (this.hasLimitPrice || this.hideVolume)) {
            negativeColor = -8946047;
            fillColor = -8946047;
            positiveColor = -8946047;
        } else {
            fillColor = -256;
            if (this.monochrome) {
                negativeColor = -256;
                positiveColor = -256;
            } else {
                negativeColor = -65536;
                positiveColor = -16711936;
            }
        }

        // A zero high–low spread is checked before every y mapping. This avoids dividing by a zero
        // span.
        double highLowDiff = this.highPrice2.subtract(this.lowPrice2).doubleValue();
        this.path.reset();
        this.linePaint.reset();
        this.linePaint.setFlags(1);
        this.linePaint.setStyle(Paint.Style.STROKE);
        this.linePaint.setStrokeWidth(this.strokeWidth);

        // positiveMax and negativeMin are the largest rise and the deepest fall of any close from
        // the base price. Both stay 0 when no close lies on that side.
        double positiveMax = 0.0d;
        double negativeMin = 0.0d;
        for (int index = 0; index < this.data.closePrices.size(); index++) {
            double deviation = this.data.closePrices.get(index).doubleValue() - this.basePrice;
            if (deviation > 0.0d) {
                if (positiveMax < deviation) {
                    positiveMax = deviation;
                }
            } else if (deviation < 0.0d && negativeMin > deviation) {
                negativeMin = deviation;
            }
        }

        // The fraction of the upper half actually reached, so the gradient spans only the used
        // height. Example: a largest rise of 2 against a range of 4 gives 0.5, so the gradient
        // starts halfway between middleY and the top. It stays 1 when the range is zero, which
        // avoids dividing by zero.
        float maxDeviation = 1.0f;
        if (this.maxPrice2 - this.basePrice != 0.0d) {
            maxDeviation = (float) (positiveMax / (this.maxPrice2 - this.basePrice));
        }
        float minDeviation = 1.0f;
        if (this.maxPrice2 - this.basePrice != 0.0d) {
            minDeviation = (float) (negativeMin / (this.minPrice - this.basePrice));
        }

        // Gradients are rebuilt only for a positive height. Otherwise the previous shaders are
        // kept.
        if (height > 0.0f) {
            this.priceGradient = new LinearGradient(0.0f, middleY - ((middleY - this.bounds.top) * maxDeviation), 0.0f, middleY,
                    new int[]{Color.argb(200, 150, 0, 0), Color.argb(150, 150, 0, 0), Color.argb(35, 150, 0, 0)},
                    new float[]{0.0f, 0.7f, 1.0f}, Shader.TileMode.CLAMP);
            this.downGradient = new LinearGradient(0.0f, middleY + ((this.bounds.bottom - middleY) * minDeviation), 0.0f, middleY,
                    new int[]{Color.argb(200, 0, 80, 0), Color.argb(150, 0, 80, 0), Color.argb(35, 0, 80, 0)},
                    new float[]{0.0f, 0.7f, 1.0f}, Shader.TileMode.CLAMP);
        }

        float currentX = this.bounds.bottomLeftX;
        // The upper and lower spans are measured from indicatorOnGraph, not basePrice. Both are
        // reused for each point and for the markers.
        double highMinusIndicator = this.highPrice2.subtract(this.indicatorOnGraph).doubleValue();
        double indicatorMinusLow = this.indicatorOnGraph.subtract(this.lowPrice2).doubleValue();

        float lastY = middleY;
        int rangeEnd = 0;
        int rangeStart = 0;
        int segmentStart = 0;
        boolean vertexFound = false;
        int nextIndex = 0;
        float lastCloseX = 0.0f;

        // One pass per session label. marks gives the number of minutes each segment covers in the
        // index space.
        for (int i = 0; i < this.data.labels.size(); i++) {
            if (i != 0) {
                segmentStart = rangeEnd;
            }
            // rangeEnd is the last index of this segment. Points up to and including it are drawn
            // here.
            rangeEnd += this.data.marks.get(i).intValue();
            this.path.reset();
            boolean startNewPath = true;

            while (nextIndex < this.data.indexes.size() && this.data.indexes.get(nextIndex).intValue() <= rangeEnd) {
                int currentIndex = this.data.indexes.get(nextIndex).intValue();
                double currentPrice = this.data.closePrices.get(nextIndex).doubleValue();

                // Stops this segment as soon as the indexes stop ascending. Every step below
                // assumes indexes are non-decreasing.
                if (nextIndex > 0 && currentIndex < this.data.indexes.get(nextIndex - 1).intValue()) {
                    break;
                }

                // points before the current segment are skipped
                if (this.data.indexes.get(nextIndex).intValue() < segmentStart) {
                    nextIndex++;
                    continue;
                }

                float closeY;
                if (highLowDiff == 0.0d) {
                    closeY = (float) this.basePrice;
                } else if (currentPrice == this.basePrice) {
                    closeY = middleY;
                } else if (currentPrice > this.basePrice) {
                    // Above the base, the price maps linearly between middleY and the top. The
                    // full span is highPrice2 − indicatorOnGraph.
                    closeY = middleY - (float) ((currentPrice - this.basePrice) / highMinusIndicator * (middleY - this.bounds.top));
                } else {
                    // Below the base, the price maps between middleY and the bottom. The span is
                    // indicatorOnGraph − lowPrice2.
                    closeY = (float) ((this.basePrice - currentPrice) / indicatorMinusLow * (this.bounds.bottom - middleY)) + middleY;
                }

                // The plotted y is kept within lineTop..lineBottom. Markers and the selected
                // vertex use the clamped value, not the raw one.
                float clampedClose = closeY;
                if (closeY < this.lineTop) {
                    clampedClose = this.lineTop;
                } else if (closeY > this.lineBottom) {
                    clampedClose = this.lineBottom;
                }

                // First point drawn in a segment. If it sits exactly on rangeStart, the path
                // starts there. Otherwise the path is joined from the previous level lastY at the
                // segment's left edge, and the fill is anchored at that edge.
                if (startNewPath) {
                    lastCloseX = this.pixelsPerMinute * (this.data.indexes.get(nextIndex).intValue() - rangeStart) + currentX;
                    this.data.indexes.get(nextIndex).intValue();
                    if (this.data.indexes.get(nextIndex).intValue() == rangeStart) {
                        this.path.moveTo(lastCloseX, clampedClose);
                    } else {
                        this.path.moveTo(currentX, lastY);
                        this.path.lineTo(lastCloseX, clampedClose);
                        lastCloseX = currentX;
                    }

                    // The starting colour and shader follow the side of the base price. When the
                    // price equals the base, the previous level lastY decides.
                    if (this.monochrome) {
                        this.linePaint.setColor(fillColor);
                    } else if (currentPrice > this.basePrice) {
                        this.fillPaint.setShader(this.priceGradient);
                        this.linePaint.setColor(negativeColor);
                    } else if (currentPrice < this.basePrice) {
                        this.fillPaint.setShader(this.downGradient);
                        this.linePaint.setColor(positiveColor);
                    } else if (lastY < middleY) {
                        this.linePaint.setColor(negativeColor);
                    } else if (lastY > middleY) {
                        this.linePaint.setColor(positiveColor);
                    } else {
                        this.linePaint.setColor(fillColor);
                    }

                    startNewPath = false;
                }

                float tailX;
                // This is the last point overall, or the next point falls beyond this segment. In
                // both cases the open path is stroked and its fill closed here.
                if (nextIndex == this.data.indexes.size() - 1 || this.data.indexes.get(nextIndex + 1).intValue() > rangeEnd) {
                    // last point of the segment: draw the line and close the fill area
                    tailX = currentX + ((this.data.indexes.get(nextIndex).intValue() - rangeStart) * this.pixelsPerMinute);
                    this.path.lineTo(tailX, clampedClose);

                    if (this.monochrome) {
                        this.linePaint.setColor(fillColor);
                    } else if (clampedClose < middleY) {
                        this.linePaint.setColor(negativeColor);
                    } else if (clampedClose > middleY) {
                        this.linePaint.setColor(positiveColor);
                    } else if (lastY < middleY) {
                        this.linePaint.setColor(negativeColor);
                    } else if (lastY > middleY) {
                        this.linePaint.setColor(positiveColor);
                    } else {
                        this.linePaint.setColor(fillColor);
                    }

                    canvas.drawPath(this.path, this.linePaint);
                    // Closes the fill polygon. It runs down to the middle half a step past the
                    // tail, back along middleY to the segment start, then closes. The stroke was
                    // drawn before these lines, so they never appear in the line.
                    this.path.lineTo((this.pixelsPerMinute / 2.0f) + tailX, middleY);
                    this.path.lineTo(tailX, middleY);
                    this.path.lineTo(lastCloseX, middleY);
                    this.path.close();

                    // The fill is skipped under the same full-view condition that greys all
                    // colours, and in monochrome.
                    if ((!this.fillEnabled || (!this.hasLimitPrice && !this.hideVolume)) && !this.monochrome) {
                        canvas.drawPath(this.path, this.fillPaint);
                    }

                    this.linePaint.setStyle(Paint.Style.STROKE);
                    this.path.reset();
                    // lastY carries the final level to the next segment, so its first point is
                    // joined from this height.
                    lastY = clampedClose;
                } else {
                    tailX = ((this.data.indexes.get(nextIndex).intValue() - rangeStart) * this.pixelsPerMinute) + currentX;
                    double nextPrice = this.data.closePrices.get(nextIndex + 1).doubleValue();
                    float nextY;

                    if (currentPrice > this.basePrice) {
                        // Case: above indicator
                        if (nextPrice < this.basePrice) {
                            // drop below
                            this.path.lineTo(tailX, clampedClose);
                            if (highLowDiff == 0.0d) {
                                nextY = (float) this.basePrice;
                            } else {
                                float lowRange = this.indicatorOnGraph.subtract(this.lowPrice2).floatValue();
                                // Same mapping as the below-base case of closeY, but the next
                                // point is left unclamped, so the crossing uses the true slope.
                                nextY = middleY + (float) ((this.basePrice - nextPrice) / lowRange * (this.bounds.bottom - middleY));
                            }

                            // x where the line crosses the middle
                            float lineLength = (this.data.indexes.get(nextIndex + 1).intValue() - this.data.indexes.get(nextIndex).intValue()) * this.pixelsPerMinute;
                            float offset = clampedClose - middleY;
                            // Linear interpolation of where the segment meets middleY. Example: a
                            // point 30 px above the middle, the next point 10 px below, and a step
                            // 8 px wide give split = tailX + 8·30/40 = tailX + 6.
                            float split = tailX + lineLength * Math.abs(offset) / (Math.abs(offset) + Math.abs(nextY - middleY));

                            // The stroke ends exactly on the middle line. The outline is then
                            // closed back to lastCloseX along middleY, so the fill covers only the
                            // part on this side of the base.
                            this.path.lineTo(split, middleY);
                            this.linePaint.setStyle(Paint.Style.STROKE);
                            canvas.drawPath(this.path, this.linePaint);
                            this.path.lineTo(lastCloseX, middleY);
                            this.path.close();

                            if ((!this.fillEnabled || (!this.hasLimitPrice && !this.hideVolume)) && !this.monochrome) {
                                canvas.drawPath(this.path, this.fillPaint);
                            }

                            this.linePaint.setStyle(Paint.Style.STROKE);
                            this.path.reset();
                            // The next path starts at the crossing point, so the line and the fill
                            // on the other side continue without a gap.
                            this.path.moveTo(split, middleY);

                            if (this.monochrome) {
                                this.linePaint.setColor(fillColor);
                            } else {
                                this.fillPaint.setShader(this.downGradient);
                                this.linePaint.setColor(positiveColor);
                            }
                            lastCloseX = split;
                        } else if (nextPrice == this.basePrice) {
                            // exactly equal to indicator
                            this.path.lineTo(tailX, clampedClose);
                            float finalX = tailX + ((this.data.indexes.get(nextIndex + 1).intValue() - this.data.indexes.get(nextIndex).intValue()) * this.pixelsPerMinute);
                            this.path.lineTo(finalX, middleY);
                            this.linePaint.setStyle(Paint.Style.STROKE);

                            if (this.monochrome) {
                                this.linePaint.setColor(fillColor);
                            } else {
                                this.linePaint.setColor(negativeColor);
                            }

                            canvas.drawPath(this.path, this.linePaint);
                            this.linePaint.setColor(fillColor);
                        } else {
                            // continue above indicator
                            this.path.lineTo(tailX, clampedClose);

                            if (this.monochrome) {
                                this.linePaint.setColor(fillColor);
                            } else {
                                this.linePaint.setColor(negativeColor);
                            }
                        }
                        lastY = clampedClose;
                    } else if (!(currentPrice < this.basePrice)) {
                        // Case: Equal to indicator
                        if (nextPrice > this.basePrice) {
                            this.linePaint.setStyle(Paint.Style.STROKE);

                            if (lastY > middleY) {
                                this.path.lineTo(lastCloseX, middleY);
                                this.path.close();

                                if ((!this.fillEnabled || (!this.hasLimitPrice && !this.hideVolume)) && !this.monochrome) {
                                    this.fillPaint.setShader(this.downGradient);
                                    canvas.drawPath(this.path, this.fillPaint);
                                }
                                lastCloseX = tailX;
                            } else if (!(lastY < middleY)) {
                                canvas.drawPath(this.path, this.linePaint);
                            } else {
                                this.path.lineTo(lastCloseX, middleY);
                                this.path.close();

                                if ((!this.fillEnabled || (!this.hasLimitPrice && !this.hideVolume)) && !this.monochrome) {
                                    this.fillPaint.setShader(this.priceGradient);
                                    canvas.drawPath(this.path, this.fillPaint);
                                }
                                lastCloseX = tailX;
                            }

                            this.path.reset();
                            this.path.moveTo(tailX, middleY);

                            if (this.monochrome) {
                                this.linePaint.setColor(fillColor);
                            } else {
                                this.linePaint.setColor(negativeColor);
                                this.fillPaint.setShader(this.priceGradient);
                            }
                        } else if (nextPrice < this.basePrice) {
                            this.linePaint.setStyle(Paint.Style.STROKE);

                            if (lastY > middleY) {
                                this.path.lineTo(lastCloseX, middleY);
                                this.path.close();

                                if ((!this.fillEnabled || (!this.hasLimitPrice && !this.hideVolume)) && !this.monochrome) {
                                    this.fillPaint.setShader(this.downGradient);
                                    canvas.drawPath(this.path, this.fillPaint);
                                }
                                lastCloseX = tailX;
                            } else if (!(lastY < middleY)) {
                                canvas.drawPath(this.path, this.linePaint);
                            } else {
                                this.path.lineTo(lastCloseX, middleY);
                                this.path.close();

                                if ((!this.fillEnabled || (!this.hasLimitPrice && !this.hideVolume)) && !this.monochrome) {
                                    this.fillPaint.setShader(this.priceGradient);
                                    canvas.drawPath(this.path, this.fillPaint);
                                }
                                lastCloseX = tailX;
                            }

                            this.path.reset();
                            this.path.moveTo(tailX, middleY);

                            if (this.monochrome) {
                                this.linePaint.setColor(fillColor);
                            } else {
                                this.linePaint.setColor(positiveColor);
                                this.fillPaint.setShader(this.downGradient);
                            }
                        } else if (lastY > middleY) {
                            this.path.lineTo(lastCloseX, middleY);
                            this.path.close();

                            if ((!this.fillEnabled || (!this.hasLimitPrice && !this.hideVolume)) && !this.monochrome) {
                                this.fillPaint.setShader(this.downGradient);
                                canvas.drawPath(this.path, this.fillPaint);
                            }

                            this.path.reset();
                            this.path.moveTo(tailX, middleY);
                            this.path.lineTo(((this.data.indexes.get(nextIndex + 1).intValue() - this.data.indexes.get(nextIndex).intValue()) * this.pixelsPerMinute) + tailX, middleY);
                            lastCloseX = tailX;
                        } else if (!(lastY < middleY)) {
                            this.path.lineTo(tailX + ((this.data.indexes.get(nextIndex + 1).intValue() - this.data.indexes.get(nextIndex).intValue()) * this.pixelsPerMinute), middleY);
                            this.linePaint.setColor(fillColor);
                        } else {
                            this.path.lineTo(lastCloseX, middleY);
                            this.path.close();

                            if ((!this.fillEnabled || (!this.hasLimitPrice && !this.hideVolume)) && !this.monochrome) {
                                this.fillPaint.setShader(this.priceGradient);
                                canvas.drawPath(this.path, this.fillPaint);
                            }

                            this.path.reset();
                            this.path.moveTo(tailX, middleY);
                            this.path.lineTo(((this.data.indexes.get(nextIndex + 1).intValue() - this.data.indexes.get(nextIndex).intValue()) * this.pixelsPerMinute) + tailX, middleY);
                            lastCloseX = tailX;
                        }
                        // A point on the base leaves the running level exactly at the middle.
                        lastY = middleY;
                    } else {
                        // Case: Below indicator
                        if (nextPrice > this.basePrice) {
                            // cross above
                            this.path.lineTo(tailX, clampedClose);

                            if (highLowDiff == 0.0d) {
                                nextY = (float) this.basePrice;
                            } else {
                                float highRange = this.highPrice2.subtract(this.indicatorOnGraph).floatValue();
                                double ratio = (nextPrice - this.basePrice) / highRange;
                                // Same mapping as the above-base case of closeY, applied to the
                                // next point to find where the line crosses the middle.
                                nextY = middleY - (float) ((middleY - this.bounds.top) * ratio);
                            }

                            // x where the line crosses the middle
                            float lineLength = (this.data.indexes.get(nextIndex + 1).intValue() - this.data.indexes.get(nextIndex).intValue()) * this.pixelsPerMinute;
                            float offset = clampedClose - middleY;
                            float split = tailX + lineLength * Math.abs(offset) / (Math.abs(offset) + Math.abs(nextY - middleY));

                            this.path.lineTo(split, middleY);
                            this.linePaint.setStyle(Paint.Style.STROKE);
                            canvas.drawPath(this.path, this.linePaint);
                            this.path.lineTo(lastCloseX, middleY);
                            this.path.close();

                            if ((!this.fillEnabled || (!this.hasLimitPrice && !this.hideVolume)) && !this.monochrome) {
                                canvas.drawPath(this.path, this.fillPaint);
                            }

                            this.linePaint.setStyle(Paint.Style.STROKE);
                            this.path.reset();
                            this.path.moveTo(split, middleY);

                            if (this.monochrome) {
                                this.linePaint.setColor(fillColor);
                            } else {
                                this.fillPaint.setShader(this.priceGradient);
                                this.linePaint.setColor(negativeColor);
                            }
                            lastCloseX = split;
                        } else if (nextPrice == this.basePrice) {
                            // exactly equal to indicator
                            this.path.lineTo(tailX, clampedClose);
                            float finalX = tailX + ((this.data.indexes.get(nextIndex + 1).intValue() - this.data.indexes.get(nextIndex).intValue()) * this.pixelsPerMinute);
                            this.path.lineTo(finalX, middleY);
                            this.linePaint.setStyle(Paint.Style.STROKE);

                            if (this.monochrome) {
                                this.linePaint.setColor(fillColor);
                            } else {
                                this.linePaint.setColor(positiveColor);
                            }

                            canvas.drawPath(this.path, this.linePaint);
                            this.linePaint.setColor(fillColor);
                        } else {
                            // continue below indicator
                            this.path.lineTo(tailX, clampedClose);

                            if (this.monochrome) {
                                this.linePaint.setColor(fillColor);
                            } else {
                                this.linePaint.setColor(positiveColor);
                            }
                        }
                        lastY = clampedClose;
                    }
                }

                // High marker: its position, its label text, and a y computed from the high price
                // with the same mapping as the line.
                if (this.data.highIndex != -1 && currentIndex == this.data.highIndex) {
                    this.priceTop = tailX;
                    this.priceTop2 = clampedClose;

                    // If the high price is 0 or cannot be read, the date of that point is shown
                    // instead.
                    try {
                        if (this.data.highPrices.get(nextIndex).doubleValue() == 0.0d) {
                            this.priceText2 = this.data.dates.get(nextIndex);
                        } else {
                            this.priceText2 = this.data.highLabel;
                        }
                    } catch (Exception e) {
                        this.priceText2 = this.data.dates.get(nextIndex);
                    }

                    double highPriceValue = this.data.highPrices.get(nextIndex).doubleValue();
                    if (highLowDiff == 0.0d) {
                        this.borderBottom = (float) this.basePrice;
                    } else if (highPriceValue == this.basePrice) {
                        this.borderBottom = middleY;
                    } else if (highPriceValue > this.basePrice) {
                        this.borderBottom = middleY - (float) ((middleY - this.bounds.top) * ((highPriceValue - this.basePrice) / highMinusIndicator));
                    } else {
                        this.borderBottom = ((float) ((this.basePrice - highPriceValue) / indicatorMinusLow * (this.bounds.bottom - middleY))) + middleY;
                    }
                }

                // Low marker, handled like the high marker. It falls back to the point's date when
                // the low price is 0 or cannot be read.
                if (this.data.lowIndex != -1 && currentIndex == this.data.lowIndex) {
                    this.priceBottom2 = tailX;
                    this.lowMarkY = clampedClose;

                    try {
                        if (this.data.lowPrices.get(nextIndex).doubleValue() == 0.0d) {
                            this.volumeText = this.data.dates.get(nextIndex);
                        } else {
                            this.volumeText = this.data.lowLabel;
                        }
                    } catch (Exception e) {
                        this.volumeText = this.data.dates.get(nextIndex);
                    }

                    double lowPriceValue = this.data.lowPrices.get(nextIndex).doubleValue();
                    if (highLowDiff == 0.0d) {
                        this.centerLabelX = (float) this.basePrice;
                    } else if (lowPriceValue == this.basePrice) {
                        this.centerLabelX = middleY;
                    } else if (lowPriceValue > this.basePrice) {
                        this.centerLabelX = middleY - ((float) ((lowPriceValue - this.basePrice) / highMinusIndicator * (middleY - this.bounds.top)));
                    } else {
                        this.centerLabelX = ((float) ((this.basePrice - lowPriceValue) / indicatorMinusLow * (this.bounds.bottom - middleY))) + middleY;
                    }
                }

                // remember the vertex nearest to the queried x position
                if (Math.abs(tailX - this.crossX) <= this.invalidValue || this.invalidValue < 0.0f) {
                    if (DEBUG) {
                        Log.d("DiagramNC", "QueryPriceLinePosition:" + this.crossX);
                        Log.d("DiagramNC", "VertexPosition:" + tailX);
                    }

                    this.selectedIndex = nextIndex;
                    this.lastPrice2 = clampedClose;
                    this.lineX = tailX;
                    this.invalidValue = Math.abs(tailX - this.crossX);
                    vertexFound = true;
                }

                nextIndex++;
            }

            // vertexFound is not reset per segment, so the selection is cleared only while no
            // segment so far has produced a candidate.
            if (!vertexFound) {
                this.selectedIndex = -1;
                this.lastPrice2 = -1.0f;
            }

            // Moves x past this segment's width in minutes before any gap is added.
            currentX += this.data.marks.get(i).intValue() * this.pixelsPerMinute;

            // Runs only between labels, not after the last counted one. Labels must be at least 8
            // characters long, or substring throws.
            if (i < this.data.endTime - 1) {
                int currentHour = Integer.parseInt(this.data.labels.get(i).substring(4, 6));
                int currentMinute = Integer.parseInt(this.data.labels.get(i).substring(6, 8));
                int nextHour = Integer.parseInt(this.data.labels.get(i + 1).substring(0, 2));
                int nextMinute = Integer.parseInt(this.data.labels.get(i + 1).substring(2, 4));

                if (DEBUG) {
                    Log.d("DiagramNC", "NowHour:" + currentHour + " = NowMinute:" + currentMinute);
                    Log.d("DiagramNC", "AfterHour:" + nextHour + " = AfterMinute:" + nextMinute);
                }

                // Minutes of break between this session and the next. Characters 4–8 of label i
                // hold its end hour and minute, and characters 0–4 of label i+1 hold the next
                // start. A negative result means the gap crosses midnight. For example, 23:30 to
                // 00:30 gives (0−23)·60 + 30 − 30 = −1380, then +1440 = 60.
                int timeRange = ((nextHour - currentHour) * 60) + nextMinute - currentMinute;
                if (timeRange < 0) {
                    timeRange = (24 * 60) + timeRange;
                }

                // mode −1 draws the break at its real width in minutes. A positive mode adds that
                // many pixels instead. Mode 0 adds no gap, so segments sit side by side.
                if (this.data.mode == -1) {
                    currentX += timeRange * this.pixelsPerMinute;
                } else if (this.data.mode > 0) {
                    currentX += this.data.mode;
                }

                if (DEBUG) {
                    Log.d("DiagramNC", "Range:" + timeRange);
                }

                // The index space counts break minutes too, so both ends move past the gap.
                // rangeStart then becomes the first index of the next segment, which is the index
                // that lines up with the new currentX.
                rangeEnd += timeRange;
                rangeStart = rangeEnd;
            }
        }

        if (DEBUG) {
            Log.i("DiagramNC", "--------------------EndDrawPriceVertex--------------------");
        }
    }
}
