package com.drateto.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import com.drateto.variable.object.NCData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.PriceFormatUtils;

import java.math.BigDecimal;

import layout.TextMetrics;
import app.dialog.PriceTextRenderer;
import render.TrendMarker;

public class DiagramNC extends View {
    public static boolean debugEnabled;
    private Bounds bounds;
    private Bounds volumeBox;
    private float lineTop;
    private float lineBottom;
    private String date;
    private String closePrice;
    private String code;
    private BigDecimal referencePrice;
    private STKItem mLastStockItem;
    private boolean useCustomText;
    private BigDecimal basePrice2;
    private float volumeHighest;
    private String stockCode;
    private int labelGap;
    private NCData data;
    private int labelHeight;
    private int dayMinutes;
    private NCData compareData;
    private VolumeType volumeType;
    private int rightPading;
    private int labelTextSize;
    private float crossX;
    private float lineX;
    private Paint linePaint;
    private int selectedIndex;
    private Paint textPaint;
    private int compareIndex;
    private Paint fillPaint2;
    private float lastPrice2;
    private Rect textBounds;
    private TextMetrics closeButtonStyle;
    private float textSize;
    private float padding;
    private BigDecimal percentScale;
    private boolean animating;
    private float strokeWidth;
    private boolean isDown;
    private Bounds currentBounds;
    private float selfTouchLineX;
    private float selfTouchLineY;
    private boolean fillEnabled;
    private boolean hasLimitPrice;
    private boolean hideVolume;

    // Corner coordinates of a rectangular area.
    class Bounds {
        public float topLeftX;
        public float topLeftY;
        public float topRightX;
        public float topRightY;
        public float bottomRightX;
        public float bottomRightY;
        public float bottomLeftX;
        public float bottomLeftY;
    }

    /******************************************
     - Diagram Parameter
     ******************************************/
    public enum VolumeType {
        VOLUME_IN,
        VOLUME_OUT
    }

    // Draws the query price line and the info box (time, price, change and volume) beside it.
    private void drawQueryPriceLine(Canvas canvas, boolean indexBlank, boolean compareIndexBlank) {
        // Stays -1 unless the selected point has data; the price colour branches test indexBlank
        // first, so -1 is never compared with the base price.
        double price = -1.0;
        if (debugEnabled) {
            Log.i("DiagramNC", "--------------------StartDrawQueryPriceLine--------------------");
        }

        linePaint.reset();
        linePaint.setStrokeWidth(strokeWidth);
        linePaint.setColor(0xFFFFB600); // 255 182 00

        linePaint.setStyle(Paint.Style.FILL);
        float chgHeight = 0.0f;

        // A positive lineX takes precedence over the cursor position crossX; a lineX of zero or
        // below falls back to crossX.
        if (lineX > 0) {
            canvas.drawLine(lineX, lineTop, lineX, lineBottom, linePaint);
        } else {
            canvas.drawLine(crossX, lineTop, crossX, lineBottom, linePaint);
        }

        // With the volume panel drawn outside the price area, the vertical line is repeated across
        // the volume box as well.
        if (VolumeType.VOLUME_OUT == volumeType) {
            if (lineX > 0) {
                canvas.drawLine(lineX, volumeBox.topLeftY, lineX, volumeBox.bottomLeftY, linePaint);
            } else {
                canvas.drawLine(crossX, volumeBox.topLeftY, crossX, volumeBox.bottomLeftY, linePaint);
            }
        }

        // Set Text Info
        if ((!animating && this.selectedIndex < data.indexes.size()) || (animating && this.compareIndex < compareData.indexes.size())) {
            if (debugEnabled) {
                Log.i("DiagramNC", "QueryPriceLineIndex:" + selectedIndex);
            }

            int singleMinute;
            // A minute offset of -1 marks "no point on either series"; it also disables the
            // compare lookup further down.
            if (indexBlank && compareIndexBlank) {
                singleMinute = -1;
            } else if (indexBlank) {
                singleMinute = compareData.indexes.get(this.compareIndex).intValue();
            } else {
                // price is only read from the main series; when only the compare series has a
                // point, the minute comes from it but price stays -1.
                singleMinute = data.indexes.get(selectedIndex).intValue();
                price = data.closePrices.get(selectedIndex).doubleValue();
            }

            float centerX = (bounds.topRightX + bounds.bottomLeftX) / 2.0f;
            float centerY = (bounds.topLeftY + bounds.bottomLeftY) / 2.0f;

            // A negative lastPrice2 means there is no reference line to draw, so the label beside
            // it is skipped too.
            if (this.lastPrice2 >= 0) {
                // Draw white line
                textPaint.setTextAlign(Paint.Align.RIGHT);
                textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                textPaint.setTextSize(textSize);
                textPaint.setColor(Color.BLACK);
                canvas.drawLine(bounds.bottomLeftX, lastPrice2, bounds.bottomRightX, lastPrice2, linePaint);
                linePaint.setColor(0xFFFFB600); // 255 182 00
                if (isVolumeVisible()) {
                    String raw;
                    if (indexBlank) {
                        raw = "--";
                    } else {
                        raw = data.dates.get(this.selectedIndex);
                    }
                    if (useCustomText) {
                        PriceTextRenderer.layoutPrice(
                                PriceFormatUtils.formatByMarket(mLastStockItem.marketType, raw),
                                mLastStockItem,
                                textSize,
                                textPaint,
                                closeButtonStyle,
                                null);
                        // The rectangle is sized from closeButtonStyle after layoutPrice has
                        // filled it, so layoutPrice must run before this call.
                        canvas.drawRect(bounds.topLeftX - rightPading - closeButtonStyle.totalWidth,
                                        lastPrice2 - padding,
                                        padding + (bounds.topLeftX - rightPading),
                                        lastPrice2 + closeButtonStyle.totalHeight,
                                        linePaint);
                        String closePrice4 = PriceFormatUtils.formatByMarket(mLastStockItem.marketType, raw);
                        PriceTextRenderer.drawPrice(canvas, closePrice4, mLastStockItem,
                                bounds.topLeftX - rightPading - labelGap,
                                lastPrice2,
                                labelGap, labelHeight, textSize, textPaint, 5);
                    } else {
                        canvas.drawRect(bounds.topLeftX - rightPading - labelGap,
                                        lastPrice2 - padding,
                                        padding + (bounds.topLeftX - rightPading),
                                        lastPrice2 + labelHeight + 2.0f,
                                        linePaint);
                        PriceTextRenderer.drawTextInRect(this.getContext(), bounds.topLeftX - rightPading - labelGap, lastPrice2, bounds.topLeftX - rightPading, lastPrice2 + labelHeight, canvas, textSize, textPaint, PriceFormatUtils.formatByMarket(mLastStockItem.marketType, raw), 5);
                    }
                }
            }

            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setColor(Color.WHITE);
            textPaint.setTextSize(textSize);
            fillPaint2.setTextAlign(Paint.Align.CENTER);
            fillPaint2.setColor(Color.WHITE);
            fillPaint2.setTextSize(textSize);
            linePaint.setColor(Color.argb(255, 0, 0, 0));

            // Calculate hour/min
            int hour = Integer.parseInt(data.labels.get(0).substring(0, 2));
            int minute = Integer.parseInt(data.labels.get(0).substring(2, 4));

            hour = hour + singleMinute / 60;
            minute = minute + singleMinute % 60;

            // Both minute parts are below 60, so their sum is below 120 and a single carry is
            // enough.
            if (minute >= 60) {
                hour += 1;
                minute -= 60;
            }

            // Wraps sessions that run past midnight; one subtraction covers any offset under a
            // day.
            if (hour >= 24) {
                hour -= 24;
            }

            // instruction box
            textPaint.getTextBounds("時", 0, 1, textBounds);
            // Half the height of one CJK glyph, used as the basic vertical spacing unit. The int
            // division happens before the float conversion, so a height of 25 gives 12.
            float FtoH = textBounds.height() / 2;
            // The width of one CJK glyph, used to shift the custom-text close label.
            float BtoF = textBounds.width();

            // The label column width comes from the widest label text for the mode. The counts 7
            // and 4 are the full lengths of these strings.
            if (fillEnabled) {
                textPaint.getTextBounds("零(量) : ", 0, 7, textBounds);
            } else {
                textPaint.getTextBounds("時 : ", 0, 4, textBounds);
            }
            // goodBound is the label column width. Every value column starts this far to the right
            // of the text origin.
            float goodBound = textBounds.width();
            if (indexBlank && compareIndexBlank) {
                date = "--:--";
                // The placeholder is measured as "00:00" so the box keeps the same width whether a
                // time is shown or not.
                textPaint.getTextBounds("00:00", 0, 5, textBounds);
            } else {
                String finder = String.format("%02d:%02d", hour, minute);
                date = finder;
                textPaint.getTextBounds(finder, 0, finder.length(), textBounds);
            }
            // rectWidth grows below to the widest value text (time, price, change, volume).
            // rectHeight stays the height of the time text and acts as the row pitch.
            int rectWidth = textBounds.width();
            int rectHeight = textBounds.height();

            String rawPrice;
            if (indexBlank) {
                rawPrice = "--";
            } else {
                rawPrice = data.dates.get(this.selectedIndex);
            }
            if (useCustomText) {
                // In custom-text mode the raw string is kept, because PriceTextRenderer formats it
                // itself.
                closePrice = rawPrice;
            } else {
                closePrice = PriceFormatUtils.formatByMarket(mLastStockItem.marketType, rawPrice);
            }

            float volumeHeight;
            if (useCustomText) {
                PriceTextRenderer.layoutPrice(closePrice, mLastStockItem, textSize, textPaint, closeButtonStyle, null);
                if (closeButtonStyle.totalWidth > rectWidth) {
                    rectWidth = closeButtonStyle.totalWidth;
                }
                // In custom-text mode the price row is as tall as its laid-out text or one
                // standard row, whichever is taller. Zero in the other mode means the fixed row
                // layout is used.
                volumeHeight = closeButtonStyle.totalHeight > rectHeight ? (float) closeButtonStyle.totalHeight : rectHeight;
            } else {
                textPaint.getTextBounds(closePrice, 0, closePrice.length(), textBounds);
                if (textBounds.width() > rectWidth) {
                    rectWidth = textBounds.width();
                }
                volumeHeight = 0.0f;
            }

            int price_color;
            String chg;
            // 1 = up, 2 = down, 0 = unchanged
            int thirdHand;
            if (this.isVolumeVisible()) {
                // A blank point is parsed as "0", which falls through to the unchanged branch and
                // shows "--".
                String _volume = indexBlank ? "0" : data.dates.get(this.selectedIndex);
                BigDecimal bigOpenPrice = new BigDecimal(_volume);
                // The percentage is the difference divided by the base, cut down to 4 decimal
                // places, scaled by percentScale, then cut to 2 places. For example, base 50 and
                // price 51.37 give 1.37 / 50 = 0.0274.
                if (bigOpenPrice.compareTo(basePrice2) > 0) {
                    String diff = PriceFormatUtils.formatByMarket(mLastStockItem.marketType, bigOpenPrice.subtract(basePrice2).toPlainString());
                    chg = fillEnabled ? diff + "(" + bigOpenPrice.subtract(basePrice2).divide(basePrice2, 4, BigDecimal.ROUND_DOWN).
                            multiply(percentScale).setScale(2, BigDecimal.ROUND_DOWN).toPlainString() + "%)" : diff;
                    thirdHand = 1;
                    price_color = Color.RED;
                } else if (bigOpenPrice.compareTo(basePrice2) < 0 && bigOpenPrice.compareTo(BigDecimal.ZERO) != 0) {
                    chg = PriceFormatUtils.formatByMarket(mLastStockItem.marketType, basePrice2.subtract(bigOpenPrice).toPlainString());
                    if (fillEnabled) {
                        chg = chg + "(" + basePrice2.subtract(bigOpenPrice).divide(basePrice2, 4, BigDecimal.ROUND_DOWN).
                                multiply(percentScale).setScale(2, BigDecimal.ROUND_DOWN).toPlainString() + "%)";
                    }
                    thirdHand = 2;
                    price_color = Color.GREEN;
                } else {
                    chg = "--";
                    thirdHand = 0;
                    price_color = Color.YELLOW;
                }

                if (useCustomText) {
                    PriceTextRenderer.layoutPrice(chg, mLastStockItem, textSize, textPaint, closeButtonStyle, null);
                    if (closeButtonStyle.totalWidth > rectWidth) {
                        rectWidth = closeButtonStyle.totalWidth;
                    }
                    // chgHeight is only set in custom-text mode; otherwise it stays 0 from the top
                    // of the method.
                    chgHeight = closeButtonStyle.totalHeight > rectHeight ? (float) closeButtonStyle.totalHeight : rectHeight;
                } else {
                    textPaint.getTextBounds(chg, 0, chg.length(), textBounds);
                    if (textBounds.width() > rectWidth) {
                        rectWidth = textBounds.width();
                    }
                }
            } else {
                // Without the volume or price info the change row is empty and white, and no trend
                // marker direction is set.
                chg = "";
                price_color = Color.WHITE;
                thirdHand = 0;
            }

            float boxHeight;
            // Reversed data with visible volume adds a volume row, so the box has one more row of
            // height and one more FtoH gap.
            if (this.data.reversed && true == this.isVolumeVisible()) {
                if (indexBlank) {
                    code = "--";
                } else {
                    // A volume string of exactly "0" is shown as "--".
                    if (data.volumes.get(this.selectedIndex).equals("0")) {
                        code = "--";
                    } else {
                        code = PriceFormatUtils.formatAmount(this.getContext(), mLastStockItem.marketType, data.volumes.get(this.selectedIndex));
                    }
                }
                textPaint.getTextBounds(code, 0, code.length(), textBounds);
                if (textBounds.width() > rectWidth) {
                    rectWidth = textBounds.width();
                }
                if (!useCustomText) {
                    // rectHeight * 7 / 4 is integer arithmetic, so a row height of 18 adds 31 for
                    // the close-button area, not 31.5.
                    boxHeight = rectHeight * 4 + FtoH * 5.0f + rectHeight * 7 / 4;
                } else {
                    boxHeight = rectHeight * 2 + volumeHeight + chgHeight + FtoH * 5.0f + rectHeight * 7 / 4;
                }
            } else if (!useCustomText) {
                boxHeight = rectHeight * 3 + FtoH * 4.0f + rectHeight * 7 / 4;
            } else {
                boxHeight = rectHeight + volumeHeight + chgHeight + FtoH * 4.0f + rectHeight * 7 / 4;
            }
            // The box is centred vertically on the chart.
            float offsetY = centerY - boxHeight / 2.0f;

            // Put the box on the half of the chart away from the cursor
            float offsetX;
            // The box goes on the half of the chart away from the cursor, centred in that half, so
            // it does not cover the line being inspected.
            if (this.crossX < centerX) {
                offsetX = (centerX + bounds.topRightX) / 2.0f;
            } else {
                offsetX = (bounds.topLeftX + centerX) / 2.0f;
            }

            float textWidth = rectWidth;
            float allBox = textWidth + goodBound;
            float halfBox = allBox / 2.0f;
            float quarterLabel = goodBound / 4.0f;
            // Rectangle
            float rectLeft = offsetX - halfBox - quarterLabel;
            currentBounds.topLeftX = rectLeft;
            currentBounds.topLeftY = offsetY;
            float rectRight = offsetX + halfBox + quarterLabel;
            currentBounds.topRightX = rectRight;
            currentBounds.topRightY = offsetY;
            currentBounds.bottomLeftX = rectLeft;
            currentBounds.bottomRightX = rectRight;
            float rectBottom = boxHeight + offsetY;
            currentBounds.bottomLeftY = rectBottom;
            currentBounds.bottomRightY = rectBottom;
            float gap = FtoH * 2.0f;
            float captionWidth = allBox + gap;
            float captionLeft = offsetX - captionWidth / 2.0f;
            float captionRight = offsetX + captionWidth / 2.0f;
            // The box is filled in black first and then outlined in white with the same paint. The
            // style and colour changes stay on linePaint for the drawing that follows.
            canvas.drawRect(captionLeft, offsetY, captionRight, rectBottom, linePaint);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setColor(Color.WHITE);
            canvas.drawRect(captionLeft, offsetY, captionRight, rectBottom, linePaint);
            // fillEnabled uses centred labels from fillPaint2. The four sub-layouts below depend
            // on the hasLimitPrice and hideVolume combination.
            if (fillEnabled) {
                textPaint.setTextSize(textSize);
                float textLeft = captionLeft + FtoH;
                float halfLabel = goodBound / 2.0f;
                float labelCenterX = textLeft + halfLabel;
                float firstRowY = offsetY + FtoH + rectHeight;
                // fillPaint2 is centre-aligned, so labels are drawn at the middle of the label
                // column.
                canvas.drawText("時: ", labelCenterX, firstRowY, fillPaint2);
                textPaint.setColor(0xFFF18427);
                float valueX = textLeft + goodBound;
                canvas.drawText(date, valueX, firstRowY, textPaint);
                textPaint.setTextSize(textSize);
                textPaint.setColor(Color.WHITE);

                // Regular layout: time, price, change with trend marker, volume, then the close
                // row.
                if (!hasLimitPrice && !hideVolume) {
                    float secondRowTop = offsetY + rectHeight * 2;
                    float priceY = secondRowTop + gap;
                    canvas.drawText("價: ", labelCenterX, priceY, fillPaint2);
                    if (indexBlank) {
                        textPaint.setColor(Color.WHITE);
                    } else if (price > basePrice2.floatValue()) {
                        textPaint.setColor(Color.RED);
                    } else if (price < basePrice2.floatValue()) {
                        textPaint.setColor(Color.GREEN);
                    } else {
                        textPaint.setColor(Color.YELLOW);
                    }
                    textPaint.setTextSize(textSize);
                    canvas.drawText(closePrice, valueX, priceY, textPaint);
                    textPaint.setTextSize(textSize);
                    linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    linePaint.setFlags(Paint.ANTI_ALIAS_FLAG);

                    // With no point, a yellow dot and "--" take the place of the trend marker and
                    // change text.
                    if (indexBlank) {
                        linePaint.setColor(Color.YELLOW);
                        float markerOffset = FtoH * 3.0f;
                        canvas.drawCircle(textLeft + FtoH + halfLabel, secondRowTop + markerOffset + FtoH, FtoH, linePaint);
                        textPaint.setColor(Color.WHITE);
                        textPaint.setTextAlign(Paint.Align.LEFT);
                        canvas.drawText("--", valueX, offsetY + rectHeight * 3 + markerOffset, textPaint);
                    } else {
                        linePaint.setColor(price_color);
                        // TrendMarker receives direction 1 for up and 2 for down. Unchanged draws
                        // a plain circle of the same radius.
                        if (thirdHand == 1) {
                            TrendMarker.draw(textLeft + FtoH + halfLabel, secondRowTop + FtoH * 3.0f + FtoH, FtoH, 1, linePaint, canvas);
                        } else if (thirdHand == 2) {
                            TrendMarker.draw(textLeft + FtoH + halfLabel, secondRowTop + FtoH * 3.0f + FtoH, FtoH, 2, linePaint, canvas);
                        } else {
                            canvas.drawCircle(textLeft + FtoH + halfLabel, secondRowTop + FtoH * 3.0f + FtoH, FtoH, linePaint);
                        }

                        textPaint.setColor(price_color);
                        textPaint.setTextAlign(Paint.Align.LEFT);
                        canvas.drawText(chg, valueX, offsetY + rectHeight * 3 + FtoH * 3.0f, textPaint);
                    }

                    textPaint.setTextAlign(Paint.Align.LEFT);
                    textPaint.setTextSize(textSize);
                    textPaint.setColor(Color.WHITE);
                    float fourthRowTop = offsetY + rectHeight * 4;
                    float volumeY = FtoH * 4.0f + fourthRowTop;
                    canvas.drawText("量(股): ", labelCenterX, volumeY, fillPaint2);
                    textPaint.setColor(Color.YELLOW);
                    canvas.drawText(code, valueX, volumeY, textPaint);

                    textPaint.setColor(0xFF636363);
                    float separatorY = fourthRowTop + FtoH * 5.0f;
                    // The separator spans currentBounds, not the caption, so its ends follow the
                    // goodBound / 4 margins.
                    canvas.drawLine(rectLeft, separatorY, rectRight, separatorY, textPaint);
                    textPaint.setTextSize(textSize - 2.0f);
                    // The close label is pulled left of the box centre by a fifth of the text
                    // width plus 1.5 label widths, so the text looks roughly centred.
                    canvas.drawText("關閉", offsetX - (textWidth + goodBound * 3.0f / 2.0f) / 5.0f,
                            fourthRowTop + rectHeight * 7 / 4 + FtoH * 17.0f / 4.0f, textPaint);
                } else if (hasLimitPrice && !hideVolume) {
                    float priceY = offsetY + rectHeight * 2 + gap;
                    canvas.drawText("零: ", labelCenterX, priceY, fillPaint2);
                    if (indexBlank) {
                        textPaint.setColor(Color.WHITE);
                    } else if (price > basePrice2.floatValue()) {
                        textPaint.setColor(Color.RED);
                    } else if (price < basePrice2.floatValue()) {
                        textPaint.setColor(Color.GREEN);
                    } else {
                        textPaint.setColor(Color.YELLOW);
                    }
                    textPaint.setTextSize(textSize);
                    canvas.drawText(closePrice, valueX, priceY, textPaint);

                    textPaint.setTextAlign(Paint.Align.LEFT);
                    textPaint.setTextSize(textSize);
                    textPaint.setColor(Color.WHITE);
                    float oddLotVolumeY = offsetY + rectHeight * 3 + FtoH * 3.0f;
                    canvas.drawText("零(量): ", labelCenterX, oddLotVolumeY, fillPaint2);
                    textPaint.setColor(Color.YELLOW);
                    canvas.drawText(code, valueX, oddLotVolumeY, textPaint);

                    float fourthRowTop = offsetY + rectHeight * 4;
                    float boardLotY = FtoH * 4.0f + fourthRowTop;
                    canvas.drawText("整: ", labelCenterX, boardLotY, fillPaint2);
                    int g_index;

                    if (compareIndexBlank) {
                        textPaint.setColor(Color.WHITE);
                        g_index = -1;
                    } else {
                        // Look up the compare data point at the same minute
                        g_index = -1;
                        // The scan assumes compareData.indexes is in ascending order. It stops at
                        // the first minute past the target and leaves g_index at -1, which later
                        // shows "--".
                        if (singleMinute >= 0) {
                            for (int i = 0; i < compareData.indexes.size(); i++) {
                                int x = compareData.indexes.get(i).intValue();
                                if (x == singleMinute) {
                                    g_index = i;
                                    break;
                                }
                                if (x > singleMinute) {
                                    textPaint.setColor(Color.WHITE);
                                    break;
                                }
                            }
                        }

                        // The colour uses the matched compare close price against the same base as
                        // the main series.
                        if (g_index >= 0) {
                            double p = compareData.closePrices.get(g_index).doubleValue();

                            if (p > basePrice2.floatValue()) {
                                textPaint.setColor(Color.RED);
                            } else if (p < basePrice2.floatValue()) {
                                textPaint.setColor(Color.GREEN);
                            } else {
                                textPaint.setColor(Color.YELLOW);
                            }
                        }
                    }
                    textPaint.setTextSize(textSize);
                    if (!compareIndexBlank && this.compareIndex != -1 && this.selectedIndex < compareData.dates.size() && g_index >= 0) {
                        canvas.drawText(PriceFormatUtils.formatByMarket(mLastStockItem.marketType, compareData.dates.get(g_index)), valueX, boardLotY, textPaint);
                    } else {
                        canvas.drawText("--", valueX, boardLotY, textPaint);
                    }

                    textPaint.setColor(0xFF636363);
                    float separatorY = fourthRowTop + FtoH * 5.0f;
                    canvas.drawLine(rectLeft, separatorY, rectRight, separatorY, textPaint);
                    textPaint.setTextSize(textSize - 2.0f);
                    canvas.drawText("關閉", offsetX - (textWidth + goodBound * 3.0f / 2.0f) / 5.0f,
                            fourthRowTop + rectHeight * 7 / 4 + FtoH * 17.0f / 4.0f, textPaint);
                } else if (!hasLimitPrice && hideVolume) {
                    float priceY = offsetY + rectHeight * 2 + gap;
                    canvas.drawText("零: ", labelCenterX, priceY, fillPaint2);
                    if (indexBlank) {
                        textPaint.setColor(Color.WHITE);
                    } else if (price > basePrice2.floatValue()) {
                        textPaint.setColor(Color.RED);
                    } else if (price < basePrice2.floatValue()) {
                        textPaint.setColor(Color.GREEN);
                    } else {
                        textPaint.setColor(Color.YELLOW);
                    }
                    textPaint.setTextSize(textSize);
                    canvas.drawText(closePrice, valueX, priceY, textPaint);

                    float spreadY = offsetY + rectHeight * 3 + FtoH * 3.0f;
                    canvas.drawText("價差: ", labelCenterX, spreadY, fillPaint2);
                    double indiY = 0.0f;

                    if (indexBlank || data == null || data.extraValues == null) {
                        textPaint.setColor(Color.WHITE);
                    } else {
                        indiY = data.extraValues.get(this.selectedIndex).doubleValue();
                        // A positive spread is red and gets an explicit "+" sign. Negative spreads
                        // already carry their own sign in the label.
                        if (indiY > 0) {
                            textPaint.setColor(Color.RED);
                        } else if (indiY < 0) {
                            textPaint.setColor(Color.GREEN);
                        } else {
                            textPaint.setColor(Color.YELLOW);
                        }
                    }
                    textPaint.setTextSize(textSize);
                    if (this.selectedIndex < data.dates.size() && !indexBlank && data != null && data.extraLabels != null && this.selectedIndex >= 0) {
                        canvas.drawText(indiY > 0.0 ? "+" + data.extraLabels.get(this.selectedIndex) : data.extraLabels.get(this.selectedIndex),
                                valueX, spreadY, textPaint);
                    } else {
                        canvas.drawText("--", valueX, spreadY, textPaint);
                    }

                    textPaint.setTextAlign(Paint.Align.LEFT);

                    // The close row sits lower when the box has the extra volume row. This keeps
                    // the row in line with the boxHeight chosen above.
                    if (this.data.reversed && true == this.isVolumeVisible()) {
                        textPaint.setColor(0xFF636363);
                        float fourthRowTop = offsetY + rectHeight * 4;
                        float separatorY = fourthRowTop + FtoH * 5.0f;
                        canvas.drawLine(rectLeft, separatorY, rectRight, separatorY, textPaint);
                        textPaint.setTextSize(textSize - 2.0f);
                        canvas.drawText("關閉", offsetX - (textWidth + goodBound * 3.0f / 2.0f) / 5.0f,
                                fourthRowTop + rectHeight * 7 / 4 + FtoH * 17.0f / 4.0f, textPaint);
                    } else {
                        textPaint.setColor(0xFF636363);
                        float fourthRowTop = offsetY + rectHeight * 4;
                        float separatorY = fourthRowTop + gap;
                        canvas.drawLine(rectLeft, separatorY, rectRight, separatorY, textPaint);
                        textPaint.setTextSize(textSize - 2.0f);
                        canvas.drawText("關閉", offsetX - (textWidth + goodBound * 3.0f / 2.0f) / 5.0f,
                                fourthRowTop + rectHeight + FtoH * 5.0f / 2.0f, textPaint);
                    }
                } else {
                    float priceY = offsetY + rectHeight * 2 + gap;
                    canvas.drawText("零: ", labelCenterX, priceY, fillPaint2);
                    if (indexBlank) {
                        textPaint.setColor(Color.WHITE);
                    } else if (price > basePrice2.floatValue()) {
                        textPaint.setColor(Color.RED);
                    } else if (price < basePrice2.floatValue()) {
                        textPaint.setColor(Color.GREEN);
                    } else {
                        textPaint.setColor(Color.YELLOW);
                    }
                    textPaint.setTextSize(textSize);
                    canvas.drawText(closePrice, valueX, priceY, textPaint);

                    float boardLotY = offsetY + rectHeight * 3 + FtoH * 3.0f;
                    canvas.drawText("整: ", labelCenterX, boardLotY, fillPaint2);
                    int g_index;

                    if (compareIndexBlank) {
                        textPaint.setColor(Color.WHITE);
                        g_index = -1;
                    } else {
                        // Look up the compare data point at the same minute
                        g_index = -1;
                        if (singleMinute >= 0) {
                            for (int i = 0; i < compareData.indexes.size(); i++) {
                                int x = compareData.indexes.get(i).intValue();
                                if (x == singleMinute) {
                                    g_index = i;
                                    break;
                                }
                                if (x > singleMinute) {
                                    textPaint.setColor(Color.WHITE);
                                    break;
                                }
                            }
                        }

                        if (g_index >= 0) {
                            double p = compareData.closePrices.get(g_index).doubleValue();

                            if (p > basePrice2.floatValue()) {
                                textPaint.setColor(Color.RED);
                            } else if (p < basePrice2.floatValue()) {
                                textPaint.setColor(Color.GREEN);
                            } else {
                                textPaint.setColor(Color.YELLOW);
                            }
                        }
                    }
                    textPaint.setTextSize(textSize);
                    if (!compareIndexBlank && this.compareIndex != -1 && this.compareIndex < compareData.dates.size() && g_index >= 0) {
                        canvas.drawText(PriceFormatUtils.formatByMarket(mLastStockItem.marketType, compareData.dates.get(g_index)), valueX, boardLotY, textPaint);
                    } else {
                        canvas.drawText("--", valueX, boardLotY, textPaint);
                    }

                    float fourthRowTop = offsetY + rectHeight * 4;
                    float spreadY = FtoH * 4.0f + fourthRowTop;
                    canvas.drawText("價差: ", labelCenterX, spreadY, fillPaint2);
                    double indiY;

                    if (indexBlank) {
                        textPaint.setColor(Color.WHITE);
                        indiY = 0.0;
                    } else {
                        indiY = data.extraValues.get(this.selectedIndex).doubleValue();
                        if (indiY > 0) {
                            textPaint.setColor(Color.RED);
                        } else if (indiY < 0) {
                            textPaint.setColor(Color.GREEN);
                        } else {
                            textPaint.setColor(Color.YELLOW);
                        }
                    }
                    textPaint.setTextSize(textSize);
                    // A spread label of exactly "0" is shown as "--".
                    if (this.selectedIndex < data.extraValues.size() && !indexBlank && data != null && data.extraLabels != null && this.selectedIndex >= 0 && !data.extraLabels.get(this.selectedIndex).equals("0")) {
                        canvas.drawText(indiY > 0.0 ? "+" + data.extraLabels.get(this.selectedIndex) : data.extraLabels.get(this.selectedIndex),
                                valueX, spreadY, textPaint);
                    } else {
                        canvas.drawText("--", valueX, spreadY, textPaint);
                    }

                    textPaint.setColor(0xFF636363);
                    float separatorY = fourthRowTop + FtoH * 5.0f;
                    canvas.drawLine(rectLeft, separatorY, rectRight, separatorY, textPaint);
                    textPaint.setTextSize(textSize - 2.0f);
                    canvas.drawText("關閉", offsetX - (textWidth + goodBound * 3.0f / 2.0f) / 5.0f,
                            fourthRowTop + rectHeight * 7 / 4 + FtoH * 17.0f / 4.0f, textPaint);
                }
            } else {
                textPaint.setTextSize(textSize);
                float textLeft = captionLeft + FtoH;
                float firstRowY = offsetY + FtoH + rectHeight;
                canvas.drawText("時: ", textLeft, firstRowY, textPaint);
                textPaint.setColor(0xFFF18427);
                float valueX = textLeft + goodBound;
                canvas.drawText(date, valueX, firstRowY, textPaint);
                textPaint.setTextSize(textSize);
                textPaint.setColor(Color.WHITE);

                if (useCustomText) {
                    // In custom-text mode the price row starts at one row height plus the measured
                    // price height, matching the boxHeight formula.
                    canvas.drawText("價: ", textLeft, offsetY + rectHeight + volumeHeight + gap, textPaint);
                } else {
                    canvas.drawText("價: ", textLeft, offsetY + rectHeight * 2 + gap, textPaint);
                }

                if (indexBlank) {
                    textPaint.setColor(Color.WHITE);
                } else if (price > basePrice2.floatValue()) {
                    textPaint.setColor(Color.RED);
                } else if (price < basePrice2.floatValue()) {
                    textPaint.setColor(Color.GREEN);
                } else {
                    textPaint.setColor(Color.YELLOW);
                }
                textPaint.setTextSize(textSize);
                if (useCustomText) {
                    PriceTextRenderer.drawPrice(canvas, closePrice, mLastStockItem, valueX, offsetY + rectHeight + gap, textWidth, volumeHeight, textSize, textPaint, 3);
                } else {
                    canvas.drawText(closePrice, valueX, offsetY + rectHeight * 2 + gap, textPaint);
                }
                textPaint.setTextSize(textSize);
                if (useCustomText) {
                    linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    linePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                    linePaint.setColor(price_color);
                    if (thirdHand == 1) {
                        // The marker is centred on the change row: half of chgHeight below the end
                        // of the price row, plus the FtoH gaps.
                        TrendMarker.draw(textLeft + FtoH, offsetY + rectHeight + volumeHeight + chgHeight / 2.0f + FtoH * 3.0f, FtoH, 1, linePaint, canvas);
                    } else if (thirdHand == 2) {
                        TrendMarker.draw(textLeft + FtoH, offsetY + rectHeight + volumeHeight + chgHeight / 2.0f + FtoH * 3.0f, FtoH, 2, linePaint, canvas);
                    } else {
                        canvas.drawCircle(textLeft + FtoH, offsetY + rectHeight + volumeHeight + chgHeight / 2.0f + FtoH * 3.0f, FtoH, linePaint);
                    }
                    textPaint.setColor(price_color);
                    textPaint.setTextAlign(Paint.Align.LEFT);
                    PriceTextRenderer.drawPrice(canvas, chg, mLastStockItem, valueX, offsetY + rectHeight + volumeHeight + FtoH * 3.0f, textWidth, chgHeight, textSize, textPaint, 3);
                } else {
                    linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    linePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                    if (indexBlank) {
                        linePaint.setColor(Color.YELLOW);
                        float markerOffset = FtoH * 3.0f;
                        canvas.drawCircle(textLeft + FtoH, offsetY + rectHeight * 2 + markerOffset + FtoH, FtoH, linePaint);
                        textPaint.setColor(Color.WHITE);
                        textPaint.setTextAlign(Paint.Align.LEFT);
                        canvas.drawText("--", valueX, offsetY + rectHeight * 3 + markerOffset, textPaint);
                    } else {
                        linePaint.setColor(price_color);
                        if (thirdHand == 1) {
                            TrendMarker.draw(textLeft + FtoH, offsetY + rectHeight * 2 + FtoH * 3.0f + FtoH, FtoH, 1, linePaint, canvas);
                        } else if (thirdHand == 2) {
                            TrendMarker.draw(textLeft + FtoH, offsetY + rectHeight * 2 + FtoH * 3.0f + FtoH, FtoH, 2, linePaint, canvas);
                        } else {
                            canvas.drawCircle(textLeft + FtoH, offsetY + rectHeight * 2 + FtoH * 3.0f + FtoH, FtoH, linePaint);
                        }
                        textPaint.setColor(price_color);
                        textPaint.setTextAlign(Paint.Align.LEFT);
                        canvas.drawText(chg, valueX, offsetY + rectHeight * 3 + FtoH * 3.0f, textPaint);
                    }
                }

                textPaint.setTextAlign(Paint.Align.LEFT);

                if (this.data.reversed && true == this.isVolumeVisible()) {
                    textPaint.setTextSize(textSize);
                    if (useCustomText) {
                        textPaint.setColor(Color.WHITE);
                        float chgBottom = offsetY + rectHeight + volumeHeight + chgHeight;
                        float volumeRowTop = chgBottom + rectHeight;
                        float volumeY = FtoH * 4.0f + volumeRowTop;
                        canvas.drawText("量: ", textLeft, volumeY, textPaint);
                        textPaint.setColor(Color.YELLOW);
                        canvas.drawText(code, valueX, volumeY, textPaint);
                        textPaint.setColor(0xFF636363);
                        float separatorY = volumeRowTop + FtoH * 5.0f;
                        canvas.drawLine(rectLeft, separatorY, rectRight, separatorY, textPaint);
                        textPaint.setTextSize(textSize - 2.0f);
                        // Here the close label is centred on the caption and shifted left by one
                        // glyph width, unlike the other layouts.
                        canvas.drawText("關閉 ", (captionRight + captionLeft) / 2.0f - BtoF, chgBottom + rectHeight * 7 / 4 + FtoH * 6.0f,
                                textPaint);
                    } else {
                        textPaint.setColor(Color.WHITE);
                        float fourthRowTop = offsetY + rectHeight * 4;
                        float volumeY = FtoH * 4.0f + fourthRowTop;
                        canvas.drawText("量: ", textLeft, volumeY, textPaint);
                        textPaint.setColor(Color.YELLOW);
                        canvas.drawText(code, valueX, volumeY, textPaint);
                        textPaint.setColor(0xFF636363);
                        float separatorY = fourthRowTop + FtoH * 5.0f;
                        canvas.drawLine(rectLeft, separatorY, rectRight, separatorY, textPaint);
                        textPaint.setTextSize(textSize - 2.0f);
                        canvas.drawText("關閉", offsetX - (textWidth + goodBound * 3.0f / 2.0f) / 5.0f,
                                fourthRowTop + rectHeight * 7 / 4 + FtoH * 17.0f / 4.0f, textPaint);
                    }
                } else if (useCustomText) {
                    textPaint.setColor(0xFF636363);
                    // Row tops accumulate the measured heights, so a taller laid-out price or
                    // change pushes the separator down.
                    float lastRowTop = offsetY + rectHeight + volumeHeight + chgHeight + rectHeight;
                    float separatorY = lastRowTop + gap;
                    canvas.drawLine(rectLeft, separatorY, rectRight, separatorY, textPaint);
                    textPaint.setTextSize(textSize - 2.0f);
                    canvas.drawText("關閉 ", offsetX - (textWidth + goodBound * 3.0f / 2.0f) / 5.0f, lastRowTop + FtoH * 5.0f / 2.0f,
                            textPaint);
                } else {
                    textPaint.setColor(0xFF636363);
                    float fourthRowTop = offsetY + rectHeight * 4;
                    float separatorY = fourthRowTop + gap;
                    canvas.drawLine(rectLeft, separatorY, rectRight, separatorY, textPaint);
                    textPaint.setTextSize(textSize - 2.0f);
                    canvas.drawText("關閉", offsetX - (textWidth + goodBound * 3.0f / 2.0f) / 5.0f, fourthRowTop + rectHeight + FtoH * 5.0f / 2.0f,
                            textPaint);
                }
            }
        }

        if (debugEnabled) {
            Log.i("DiagramNC", "--------------------EndDrawQueryPriceLine--------------------");
        }
    }
}
