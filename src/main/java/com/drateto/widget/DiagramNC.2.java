package com.drateto.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import app.dialog.PriceTextRenderer;

import app.ui.colors.ThemeColors;

import com.drateto.variable.object.NCData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.PriceFormatUtils;
import com.drateto.variable.utility.SkinUtility;

import java.math.BigDecimal;

public class DiagramNC extends View {

    private final int maxLength;
    public static boolean debugEnabled = false;
    private NCData data;
    private STKItem stockItem;
    private int baselineY;
    private float lineTop;
    private float lineBottom;
    private int rightPadding;
    private Bounds bounds;
    private Bounds volumeBox;
    private VolumeType volumeType;
    private boolean hasData;
    private boolean hasLimitPrice;
    private boolean isDrawable;
    private boolean isCollapsed;
    private PriceType priceType;
    private boolean monochrome;
    private boolean fillEnabled;
    private OddViewType oddViewType;

    private float textSize;
    private float strokeWidth;
    private float padding;
    private int gap;
    private int bottomMargin;
    private int bottomPadding;
    private int bottomOffset;
    private int maxData;
    private BigDecimal zeroValue;
    private BigDecimal closePrice;
    private int oddIndex;
    private float percentWidth;
    private boolean isShowAverage;

    private float centerLabelX;
    private float chartTop;
    private float bottomY;
    private float lowMarkY;
    private float cursorX;
    private float cursorY;
    private String priceText2;
    private String volumeText;

    private float dragDeltaY;

    private boolean drawPriceLine;
    private boolean drawVolumeLine;

    private int colorYellow;
    private int colorRed;
    private int colorGreen;
    private int labelGap;
    private int labelHeight;

    private Paint linePaint;    /* for line */
    private Paint textPaint;    /* for text */

    private Rect textBounds;
    private Path path;

    private metrics.TextMetrics textMetrics;
    private boolean useCustomText;
    private boolean hideVolume;

    /**
     * Lays out and paints the chart frame. It fills in bounds (and volumeBox in split mode), which
     * drawPriceLabels reads afterwards, so this must run first in each frame.
     */
    private void drawDiagram(Canvas canvas) {

        linePaint.reset();
        linePaint.setColor(0xff343434);
        linePaint.setStyle(Paint.Style.STROKE);

        if (debugEnabled)
            Log.i("DiagramNC", "VolumeType:" + this.volumeType + " = NeedDrawVolume:" + (null == this.data ? "false" : this.data.isSecond));

        // The split layout is used only when volume is drawn outside, data is present and marked
        // isSecond, and volume is visible. Any other case, including null data, gets a single
        // price area.
        if (volumeType == VolumeType.VOLUME_OUT && null != this.data && this.data.isSecond && isVolumeVisible()) {

            // The usable height is split 2:1 between price and volume. For example, baselineY 400,
            // gap 10, bottomMargin 20, bottomPadding 10 and padding 5 leave 350, giving a price
            // height of 233.3 and a volume height of 116.7.
            float heightPrice = ((baselineY - gap - bottomMargin - bottomPadding - padding * 2.0f) * 2.0f / 3);
            float heightVolume = ((baselineY - gap - bottomMargin - bottomPadding - padding * 2.0f) / 3);

            if (debugEnabled)
                Log.i("DiagramNC", "HeightPrice:" + heightPrice + " = HeightVolume:" + heightVolume);

            lineTop = padding;
            lineBottom = padding + heightPrice;
            bounds.left = labelGap + rightPadding + padding;
            // When not collapsed, the top and bottom edges are inset by a tenth of the price
            // height (23.3 for a 233.3 height). The partition lines are drawn at these insets.
            // When collapsed, the edges sit on the frame.
            bounds.top = padding + ((isCollapsed) ? 0 : (((lineBottom - lineTop) / 10)));

            // The right edge has three cases in priority order: the average-column width is
            // reserved first, then a full odd view mirrors the left margin, and otherwise only
            // bottomOffset is subtracted from oddIndex.
            if (isShowAverage) {
                bounds.right = oddIndex - bottomOffset - percentWidth;
            } else if (fillEnabled && oddViewType == OddViewType.ODD_FULL) {
                bounds.right = oddIndex - (labelGap + rightPadding + padding);
            } else {
                bounds.right = oddIndex - bottomOffset;
            }

            bounds.topRightY = padding + ((isCollapsed) ? 0 : (((lineBottom - lineTop) / 10)));
            bounds.bottomLeftX = labelGap + rightPadding + padding;
            bounds.bottom = (lineBottom - ((isCollapsed) ? 0 : (((lineBottom - lineTop) / 10))));
            bounds.bottomRightX = bounds.right;
            bounds.bottomRightY = bounds.bottom;

            if (debugEnabled) {
                Log.i("DiagramNC", "HeightPrice:" + heightPrice + " = HeightVolume:" + heightVolume);

                Log.i("DiagramNC", "PriceTopLeftX:" + bounds.left + " = PriceTopLeftY:" + bounds.top);
                Log.i("DiagramNC", "PriceTopRightX:" + bounds.right + " = PriceTopRightY:" + bounds.topRightY);
                Log.i("DiagramNC", "PriceBottomLeftX:" + bounds.bottomLeftX + " = PriceBottomLeftY:" + bounds.bottom);
                Log.i("DiagramNC", "PriceBottomRightX:" + bounds.bottomRightX + " = PriceBottomRightY:" + bounds.bottomRightY);
            }

            // The dark fill goes down before the stroked outline so the outline is not painted
            // over.
            linePaint.setColor(0xff040505);
            linePaint.setStyle(Paint.Style.FILL);
            // The fill spans lineTop to lineBottom, not the inset top and bottom, so the inset
            // bands stay inside the dark area.
            canvas.drawRect(bounds.bottomLeftX, lineTop, bounds.bottomRightX, lineBottom, linePaint);
            linePaint.setColor(0xff343434);
            linePaint.setStyle(Paint.Style.STROKE);
            path.reset();
            path.moveTo(bounds.left, lineTop);
            path.lineTo(bounds.right, lineTop);
            path.lineTo(bounds.bottomRightX, lineBottom);
            path.lineTo(bounds.bottomLeftX, lineBottom);
            path.close();
            canvas.drawPath(path, linePaint);


            volumeBox.left = bounds.bottomLeftX;
            // The volume box starts below the price box's inset bottom, plus gap, plus the same
            // tenth inset when not collapsed. This places it clear of lineBottom.
            volumeBox.top = bounds.bottom + gap + ((!isCollapsed) ? (((lineBottom - lineTop) / 10)) : 0);
            volumeBox.right = bounds.bottomRightX;
            volumeBox.topRightY = volumeBox.top;
            volumeBox.bottomLeftX = bounds.bottomLeftX;
            // The box height adds gap a second time on top of heightVolume.
            volumeBox.bottom = volumeBox.top + gap + heightVolume;
            volumeBox.bottomRightX = bounds.bottomRightX;
            volumeBox.bottomRightY = volumeBox.bottom;

            linePaint.setColor(0xff040505);
            linePaint.setStyle(Paint.Style.FILL);
            // The volume box reuses the price box's left and right x, so both boxes always share
            // the same width.
            canvas.drawRect(volumeBox.bottomLeftX, volumeBox.top, volumeBox.bottomRightX, volumeBox.bottomRightY, linePaint);
            linePaint.setColor(0xff343434);
            linePaint.setStyle(Paint.Style.STROKE);
            path.reset();
            path.moveTo(volumeBox.left, volumeBox.top);
            path.lineTo(volumeBox.right, volumeBox.topRightY);
            path.lineTo(volumeBox.bottomRightX, volumeBox.bottomRightY);
            path.lineTo(volumeBox.bottomLeftX, volumeBox.bottom);
            path.close();
            canvas.drawPath(path, linePaint);

            if (debugEnabled) {
                Log.i("DiagramNC", "VolumeTopLeftX:" + volumeBox.left + " = VolumeTopLeftY:" + volumeBox.top);
                Log.i("DiagramNC", "VolumeTopRightX:" + volumeBox.right + " = VolumeTopRightY:" + volumeBox.topRightY);
                Log.i("DiagramNC", "VolumeBottomLeftX:" + volumeBox.bottomLeftX + " = VolumeBottomLeftY:" + volumeBox.bottom);
                Log.i("DiagramNC", "VolumeBottomRightX:" + volumeBox.bottomRightX + " = VolumeBottomLeftY:" + volumeBox.bottomRightY);
            }

        } else {

            // The single-area layout uses all of the height above baselineY less bottomMargin and
            // padding. bottomPadding and gap do not apply here.
            lineTop = padding;
            lineBottom = baselineY - bottomMargin - padding;
            bounds.left = labelGap + rightPadding + padding;

            if (isCollapsed) {
                bounds.top = padding;
            } else {
                // Here the tenth is taken of (lineBottom - padding), which is the same span as
                // lineBottom - lineTop because lineTop equals padding.
                bounds.top = padding + (lineBottom - padding) / 10;
            }

            if (isShowAverage) {
                bounds.right = oddIndex - bottomOffset - percentWidth;
            } else if (fillEnabled && oddViewType == OddViewType.ODD_FULL) {
                bounds.right = oddIndex - (labelGap + rightPadding + padding);
            } else {
                bounds.right = oddIndex - bottomOffset;
            }

            bounds.topRightY = bounds.top;
            bounds.bottomLeftX = labelGap + rightPadding + padding;

            if (isCollapsed) {
                bounds.bottom = lineBottom;
            } else {
                bounds.bottom = lineBottom - (lineBottom - padding) / 10;
            }

            bounds.bottomRightX = bounds.right;
            bounds.bottomRightY = bounds.bottom;


            if (!isVolumeVisible()) {
                // The theme background is painted only when volume is hidden.
                linePaint.setColor(SkinUtility.getSkinColor(ThemeColors.priceAreaBackground));
                linePaint.setStyle(Paint.Style.FILL);
                canvas.drawRect(bounds.left, bounds.top, bounds.bottomRightX, bounds.bottomRightY, linePaint);
            }

            if (debugEnabled) {
                Log.i("DiagramNC", "PriceTopWidth:" + labelGap);
                Log.i("DiagramNC", "PriceTopLeftX:" + bounds.left + " = PriceTopLeftY:" + bounds.top);
                Log.i("DiagramNC", "PriceTopRightX:" + bounds.right + " = PriceTopRightY:" + bounds.topRightY);
                Log.i("DiagramNC", "PriceBottomLeftX:" + bounds.bottomLeftX + " = PriceBottomLeftY:" + bounds.bottom);
                Log.i("DiagramNC", "PriceBottomRightX:" + bounds.bottomRightX + " = PriceBottomLeftY:" + bounds.bottomRightY);
            }

            linePaint.setColor(0xff040505);
            linePaint.setStyle(Paint.Style.FILL);
            canvas.drawRect(bounds.bottomLeftX, lineTop, bounds.bottomRightX, lineBottom, linePaint);
            linePaint.setColor(0xff343434);
            linePaint.setStyle(Paint.Style.STROKE);
            path.reset();
            path.moveTo(bounds.left, lineTop);
            path.lineTo(bounds.right, lineTop);
            path.lineTo(bounds.bottomRightX, lineBottom);
            path.lineTo(bounds.bottomLeftX, lineBottom);
            path.close();
            canvas.drawPath(path, linePaint);

        }


        // draw partitionLine
        if (null != this.data && !isCollapsed) {
            canvas.drawLine(bounds.left, bounds.top, bounds.right, bounds.topRightY, linePaint);
        }

        if (null != this.data && !isCollapsed) {
            canvas.drawLine(bounds.bottomLeftX, bounds.bottom, bounds.bottomRightX, bounds.bottomRightY, linePaint);
        }

    }


    /**
     * draw priceLabel
     */
    private void drawPriceLabels(Canvas canvas) {

        textPaint.reset();
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        if (fillEnabled && oddViewType == OddViewType.ODD_SMALL) {
            // The small odd view uses text 2 dp smaller than textSize.
            textPaint.setTextSize(textSize - DisplayUtil.dpToPx(getContext(), 2));
        } else {
            textPaint.setTextSize(textSize);
        }

        // A full odd view with a limit price or hidden volume switches all three colours to one
        // grey. In that same case the plain-text labels are not drawn.
        if (fillEnabled && oddViewType == OddViewType.ODD_FULL && (hasLimitPrice || hideVolume)) {
            colorYellow = 0xff777e81;
            colorRed = 0xff777e81;
            colorGreen = 0xff777e81;
        } else {
            colorYellow = 0xffffff00;
            colorRed = 0xffff0000;
            colorGreen = 0xff00ff00;
        }

        // The reference is the previous close, falling back to the open price when yClose is null.
        // Float.parseFloat throws if the chosen string is null or not numeric.
        float refPrice = (stockItem.yClose == null) ? Float.parseFloat(stockItem.open) : Float.parseFloat(stockItem.yClose);
        drawPriceLine = false;
        drawVolumeLine = false;
        // A fresh Paint is created on every call for the marker lines, separate from linePaint and
        // textPaint.
        Paint pen = new Paint();
        pen.setStyle(Paint.Style.STROKE);
        pen.setStrokeWidth(strokeWidth);
        textPaint.setColor(0xffd8d8d8);

        boolean belowRef = false;
        boolean atRef = false;
        boolean aboveRef = false;

        // where a single traded price (high == low) sits against the reference price
        if (data.highPrice == data.lowPrice) {
            if (data.highPrice == refPrice) {
                atRef = true;
            } else if (!(data.highPrice < refPrice)) {
                aboveRef = true;
            } else {
                belowRef = true;
            }
        }

        if (null != this.priceText2) {

            if (useCustomText) {
                float fontSize = textSize;
                String value = PriceFormatUtils.formatByMarket(stockItem.marketType, priceText2);
                PriceTextRenderer.layoutPrice(value, stockItem, fontSize, textPaint, textMetrics, null);
                int labelWidth = textMetrics.totalWidth;
                int labelNormalHeight = textMetrics.totalHeight;

                // The font shrinks one unit at a time until the measured height fits labelHeight.
                // This loop runs only when fitMode is non-zero, while the volume loop below always
                // runs. Each pass must reduce the height, or the loop does not end.
                if (textMetrics.fractionWidth != 0) {
                    while (labelHeight < labelNormalHeight) {
                        fontSize--;
                        value = PriceFormatUtils.formatByMarket(stockItem.marketType, priceText2);
                        PriceTextRenderer.layoutPrice(value, stockItem, fontSize, textPaint, textMetrics, null);
                        labelNormalHeight = textMetrics.totalHeight;
                        labelWidth = textMetrics.totalWidth;
                    }
                }

                // the marker line stays at the original x even when the label is shifted
                float anchorX = cursorX;
                int align = Gravity.LEFT;
                // Near the left edge the label keeps its x and is left-aligned. Near the right
                // edge it is moved left by its full width. Otherwise it is centred on the marker.
                if (cursorX - (labelWidth / 2) < bounds.left) {
                    align = Gravity.LEFT;
                } else if (cursorX + labelWidth / 2 > bounds.right) {
                    align = Gravity.RIGHT;
                    cursorX = cursorX - labelWidth;
                } else {
                    align = Gravity.CENTER;
                    cursorX = cursorX - labelWidth / 2;
                }

                // No marker line is drawn when the label y equals the cursor y.
                boolean needDrawPriceLine = cursorY == chartTop ? false : true;
                // This is the midpoint of the price box. Line segments above it are red and
                // segments below it are green, so a line crossing the midpoint is drawn in two
                // colours.
                float quarterRight = (bounds.top + bounds.bottom) / 2;

                if (needDrawPriceLine) {
                    if (cursorY <= quarterRight && chartTop < quarterRight) {
                        pen.setColor(colorRed);
                        canvas.drawLine(anchorX, cursorY, anchorX, chartTop, pen);
                    } else if (cursorY > quarterRight && chartTop < quarterRight) {
                        pen.setColor(colorRed);
                        canvas.drawLine(anchorX, quarterRight, anchorX, chartTop, pen);
                        pen.setColor(colorGreen);
                        canvas.drawLine(anchorX, cursorY, anchorX, quarterRight, pen);
                    } else {
                        pen.setColor(colorGreen);
                        canvas.drawLine(anchorX, cursorY, anchorX, chartTop, pen);
                    }
                }

                // The label y is set relative to the reference position. Below the reference it
                // goes up by the height plus 5. At the reference it sits just above the midpoint.
                // Collapsed up/down charts are instead clamped to stay inside the box.
                if (priceType == PriceType.PRICE_HIGH_LOW || !isCollapsed) {
                    if (belowRef) {
                        chartTop = chartTop - labelNormalHeight - 5;
                    } else if (atRef) {
                        chartTop = quarterRight - labelNormalHeight - 5;
                    } else {
                        chartTop = chartTop - labelNormalHeight;
                    }
                } else {
                    if (chartTop < bounds.top) {
                        if (align == Gravity.CENTER) {
                            chartTop = bounds.top - labelNormalHeight;
                        }
                    } else if ((chartTop + labelNormalHeight) > bounds.bottom) {
                        chartTop = bounds.bottom - labelNormalHeight;
                    }
                }

                value = PriceFormatUtils.formatByMarket(stockItem.marketType, priceText2);
                PriceTextRenderer.drawPrice(canvas, value, stockItem, cursorX, chartTop, labelGap, labelHeight, textSize, textPaint, align);

            } else {
                String value = PriceFormatUtils.formatByMarket(stockItem.marketType, priceText2);
                textPaint.getTextBounds(value, 0, value.length(), textBounds);
                int labelWidth = textBounds.width();
                int labelNormalHeight = textBounds.height();

                // the marker line stays at the original x even when the label is shifted
                float anchorX = cursorX;
                if (cursorX - (labelWidth / 2) < bounds.left) {
                    // draw left
                } else if (cursorX + labelWidth / 2 > bounds.right) {
                    // draw right
                    cursorX = cursorX - labelWidth - 5;
                } else {
                    // draw center
                    cursorX = cursorX - labelWidth / 2;
                }

                boolean needDrawPriceLine = cursorY == chartTop ? false : true;
                float quarterRight = (bounds.top + bounds.bottom) / 2;

                if (needDrawPriceLine) {
                    if (cursorY <= quarterRight && chartTop < quarterRight) {
                        pen.setColor(colorRed);
                        canvas.drawLine(anchorX, cursorY, anchorX, chartTop, pen);
                    } else if (cursorY > quarterRight && chartTop < quarterRight) {
                        pen.setColor(colorRed);
                        canvas.drawLine(anchorX, quarterRight, anchorX, chartTop, pen);
                        pen.setColor(colorGreen);
                        canvas.drawLine(anchorX, cursorY, anchorX, quarterRight, pen);
                    } else {
                        pen.setColor(colorGreen);
                        canvas.drawLine(anchorX, cursorY, anchorX, chartTop, pen);
                    }
                }

                // In plain text, chartTop is the text baseline, so the clamps add or subtract the
                // label height accordingly.
                if (priceType != PriceType.PRICE_HIGH_LOW && isCollapsed) {
                    if (belowRef) {
                        if (chartTop + labelNormalHeight > bounds.bottom) {
                            chartTop = bounds.bottom - labelNormalHeight * 2 - 5;
                        } else {
                            chartTop = chartTop - 5;
                        }
                    } else if (atRef) {
                        chartTop = quarterRight - labelNormalHeight - 5;
                    } else if ((chartTop - labelNormalHeight) < bounds.top) {
                        chartTop = bounds.top + labelNormalHeight;
                    }
                }

                // The marker line above is still drawn when the text itself is suppressed.
                if (!(fillEnabled && oddViewType == OddViewType.ODD_FULL && (hasLimitPrice || hideVolume))) {
                    canvas.drawText(value, cursorX, chartTop, textPaint);
                }
            }
        }

        if (null != this.volumeText) {

            int align = Gravity.LEFT;

            if (useCustomText) {

                float fontSize = textSize;
                String value = PriceFormatUtils.formatByMarket(stockItem.marketType, volumeText);
                PriceTextRenderer.layoutPrice(value, stockItem, fontSize, textPaint, textMetrics, null);
                int labelWidth = textMetrics.totalWidth;
                int labelNormalHeight = textMetrics.totalHeight;

                while (labelHeight < labelNormalHeight) {
                    fontSize--;
                    value = PriceFormatUtils.formatByMarket(stockItem.marketType, volumeText);
                    PriceTextRenderer.layoutPrice(value, stockItem, fontSize, textPaint, textMetrics, null);
                    labelNormalHeight = textMetrics.totalHeight;
                    labelWidth = textMetrics.totalWidth;
                }

                // the marker line stays at the original x even when the label is shifted
                float anchorX = bottomY;
                if (bottomY - labelWidth / 2 < bounds.left) {
                    // draw left
                } else if (bottomY + labelWidth / 2 > bounds.right) {
                    // draw right
                    align = Gravity.RIGHT;
                    // With right alignment, the custom path pins the label to bounds.right instead
                    // of shifting it relative to the marker.
                    bottomY = bounds.right - labelWidth;
                } else {
                    // draw center
                    align = Gravity.CENTER;
                    bottomY = bottomY - labelWidth / 2;
                }

                boolean needDrawVolumeLine = lowMarkY == centerLabelX ? false : true;
                float quarterRight = (bounds.top + bounds.bottom) / 2;

                if (needDrawVolumeLine) {
                    // The colour split mirrors the price line: the part above the midpoint is red
                    // and the part below is green.
                    if (lowMarkY < quarterRight && centerLabelX <= quarterRight) {
                        pen.setColor(colorRed);
                        canvas.drawLine(anchorX, lowMarkY, anchorX, centerLabelX, pen);
                    } else if (lowMarkY < quarterRight && centerLabelX > quarterRight) {
                        pen.setColor(colorRed);
                        canvas.drawLine(anchorX, lowMarkY, anchorX, quarterRight, pen);
                        pen.setColor(colorGreen);
                        canvas.drawLine(anchorX, quarterRight, anchorX, centerLabelX, pen);
                    } else {
                        pen.setColor(colorGreen);
                        canvas.drawLine(anchorX, lowMarkY, anchorX, centerLabelX, pen);
                    }
                }

                // Above the reference the volume label goes just under the top edge. At the
                // reference it goes just under the midpoint. Otherwise, for collapsed up/down
                // charts, it is clamped to the bottom edge.
                if (priceType == PriceType.PRICE_HIGH_LOW || !isCollapsed) {
                    if (aboveRef) {
                        centerLabelX = bounds.top + 5;
                    } else if (atRef) {
                        centerLabelX = quarterRight + 5;
                    }
                } else {
                    if (centerLabelX + labelNormalHeight > bounds.bottom) {
                        centerLabelX = bounds.bottom - labelNormalHeight;
                    }
                }

                value = PriceFormatUtils.formatByMarket(stockItem.marketType, volumeText);
                PriceTextRenderer.drawPrice(canvas, value, stockItem, bottomY, centerLabelX, labelGap, labelHeight, textSize, textPaint, align);

            } else {

                String value = PriceFormatUtils.formatByMarket(stockItem.marketType, volumeText);
                textPaint.getTextBounds(value, 0, value.length(), textBounds);
                int labelWidth = textBounds.width();
                int labelNormalHeight = textBounds.height();

                // the marker line stays at the original x even when the label is shifted
                float anchorX = bottomY;
                if (bottomY - labelWidth / 2 < bounds.left) {
                    // draw left
                } else if (bottomY + labelWidth / 2 > bounds.right) {
                    // draw right
                    bottomY = bottomY - labelWidth - 5;
                } else {
                    // draw center
                    bottomY = bottomY - labelWidth / 2;
                }

                boolean needDrawVolumeLine = lowMarkY == centerLabelX ? false : true;
                float quarterRight = (bounds.top + bounds.bottom) / 2;

                if (needDrawVolumeLine) {
                    if (lowMarkY < quarterRight && centerLabelX <= quarterRight) {
                        pen.setColor(colorRed);
                        canvas.drawLine(anchorX, lowMarkY, anchorX, centerLabelX, pen);
                    } else if (lowMarkY < quarterRight && centerLabelX > quarterRight) {
                        pen.setColor(colorRed);
                        canvas.drawLine(anchorX, lowMarkY, anchorX, quarterRight, pen);
                        pen.setColor(colorGreen);
                        canvas.drawLine(anchorX, quarterRight, anchorX, centerLabelX, pen);
                    } else {
                        pen.setColor(colorGreen);
                        canvas.drawLine(anchorX, lowMarkY, anchorX, centerLabelX, pen);
                    }
                }


                // For collapsed up/down charts the label is first pushed below the top edge when
                // above the reference. It is then either placed at the midpoint or moved down one
                // height, capped at bounds.bottom. The two steps add together for the
                // above-reference case.
                if (priceType != PriceType.PRICE_HIGH_LOW && isCollapsed) {
                    if (aboveRef) {
                        if ((centerLabelX - labelNormalHeight) < bounds.top) {
                            centerLabelX = bounds.top + labelNormalHeight * 2 + 5;
                        } else {
                            centerLabelX = centerLabelX + labelNormalHeight + 5;
                        }
                    }
                    if (atRef) {
                        centerLabelX = quarterRight + 5;
                    } else {
                        if ((centerLabelX + labelNormalHeight) > bounds.bottom) {
                            centerLabelX = bounds.bottom;
                        } else {
                            centerLabelX = centerLabelX + labelNormalHeight;
                        }
                    }
                } else {
                    // The baseline is moved down one label height so that centerLabelX marks the
                    // top of the text.
                    centerLabelX = centerLabelX + labelNormalHeight;
                }

                if (!(fillEnabled && oddViewType == OddViewType.ODD_FULL && (hasLimitPrice || hideVolume))) {
                    canvas.drawText(value, bottomY, centerLabelX, textPaint);
                }
            }
        }

    }


    public enum PriceType {
        PRICE_HIGH_LOW,
        PRICE_UP_DOWN
    }

    public enum VolumeType {
        VOLUME_IN,
        VOLUME_OUT
    }

    public enum OddViewType {
        ODD_FULL,
        ODD_SMALL
    }

    /**
     * Corner coordinates of a box. left and top are the top-left corner, and the remaining fields
     * name the other corners, so the box may in principle be non-rectangular.
     */
    class Bounds {
        public float left, right;
        public float top, bottom;
        public float topRightY;
        public float bottomLeftX;
        public float bottomRightX, bottomRightY;
    }


}
