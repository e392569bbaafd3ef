package app.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import com.drateto.variable.object.STKItem;

import java.math.BigDecimal;

// Text drawing helpers for price cells: fitting text into a box, aligning it,
// and drawing a value with its fractional part shown as a ratio.
public class PriceTextRenderer {

    private static BigDecimal parsedValue;
    private static int firstWidth;
    private static int columnGap;
    private static int columnIndex;
    private static int cellPadding;
    private static int denomGap;
    private static int denomWidth;
    private static int measuredHeight;
    private static Rect textBounds = new Rect();
    private static Paint badgePaint = new Paint();
    static boolean enabled = false;

    /**
     * Shorthand for the overload below with no prefix before the whole-number part.
     */
    public static void drawValueWithRatio(Canvas canvas, String text, STKItem item,
                                          float x, float y, float w, float h,
                                          float textSize, Paint paint, int align) {
        drawValueWithRatio(canvas, text, item, x, y, w, h, textSize, paint, align, null);
    }

    /**
     * Draws a decimal price as "whole fraction/cBuy", for example 12.5 with cBuy "8" becomes "12"
     * followed by "4/8". Text that is not a number is drawn fitted as plain text instead.
     */
    public static void drawValueWithRatio(Canvas canvas, String text, STKItem item,
                                          float x, float y, float w, float h,
                                          float textSize, Paint paint, int align,
                                          String ratioPrefix) {
        // Only the STKItem fields cBuy and specialTag are read here. specialTag is read but not
        // used further down.
        Bundle specialTag = item.specialTag;
        BigDecimal decimal;
        try {
            // stripTrailingZeros drops the zeros after the point, so "12.50" gives scale 1 and
            // "12.00" gives scale 0, which then takes the plain-text path.
            decimal = parsedValue = new BigDecimal(text).stripTrailingZeros();
        } catch (NumberFormatException e) {
            drawFittedText(canvas, text, x, y, w, h, textSize, align, paint);
            return;
        }

        String plain = decimal.toPlainString();
        // The gap unit is one fifth of the text size in whole pixels; a size below 5 gives 0 and
        // no gap.
        int denomSize = (int) textSize / 5;

        // The ratio form needs a fractional part and a cBuy other than null, empty or "1"; in any
        // other case the stripped plain number is drawn.
        if (parsedValue.scale() <= 0 || item.cBuy == null ||
                item.cBuy.equals("") || item.cBuy.equals("1")) {
            drawFittedText(canvas, plain, x, y, w, h, textSize, align, paint);
        } else {
            String prefix = ratioPrefix == null ? "" : ratioPrefix;
            // intValue truncates toward zero, so -3.25 gives -3 and only its absolute value 3 is
            // shown; the minus sign is not drawn. A value between -1 and 1 gives 0 and leaves the
            // whole part empty.
            int sign = parsedValue.intValue();
            String part1 = (sign != 0) ? String.valueOf(Math.abs(sign)) : "";
            String displayText = prefix + part1;

            // Digits after the decimal point, scaled by cBuy to form the numerator
            String fractionDigits = plain.substring(plain.length() - parsedValue.scale(), plain.length());
            BigDecimal bd1 = new BigDecimal(fractionDigits);
            BigDecimal bd2 = new BigDecimal(item.cBuy);
            BigDecimal bd3 = new BigDecimal(10);
            // Numerator is fraction digits times cBuy over 10^scale. For 12.375 with cBuy "8": 375
            // * 8 = 3000, 3000 / 1000 = 3, so the text is "3/8". cBuy must parse as a number or
            // BigDecimal throws here.
            BigDecimal bd4 = bd1.multiply(bd2);
            bd3 = bd3.pow(parsedValue.scale());
            // Ten decimal places with ROUND_DOWN, so a fraction that does not divide evenly is cut
            // off rather than rounded, for example 0.1 with cBuy "3" gives 0.3.
            BigDecimal quotient = bd4.divide(bd3, 10, BigDecimal.ROUND_DOWN);

            String fraction = quotient.stripTrailingZeros().toPlainString();

            paint.setTextSize(textSize);
            paint.getTextBounds(displayText, 0, displayText.length(), textBounds);
            int tw1 = textBounds.width();
            int th1 = textBounds.height();
            int ty1 = textBounds.bottom;
            String denomText = fraction + "/" + item.cBuy;

            // The ratio is drawn at two thirds of the main size, and its width is measured at that
            // size.
            paint.setTextSize(textSize * 2 / 3);
            measureText(denomText, paint);
            int tw2 = denomWidth;
            int gap;

            // Shrinks the font by one pixel a step until both parts and the gap fit the width. It
            // stops at size 0 even if the text still does not fit.
            while (true) {
                gap = denomSize * 2;
                if (!(tw1 + tw2 + gap > w)) {
                    break;
                }
                textSize -= 1;
                if (textSize <= 0) {
                    break;
                }
                denomSize = (int) textSize / 5;
                paint.setTextSize(textSize);
                textBounds.setEmpty();
                paint.getTextBounds(displayText, 0, displayText.length(), textBounds);
                tw1 = textBounds.width();
                th1 = textBounds.height();
                ty1 = textBounds.bottom;
                paint.setTextSize(textSize * 2 / 3);
                measureText(denomText, paint);
                tw2 = denomWidth;
            }

            // Restores the main size before drawing the whole part, since the loop leaves the
            // paint at the smaller ratio size.
            paint.setTextSize(textSize);

            // An align of 3 and the default branch both lay out from the left; 5 lays out from the
            // right edge. These are compared as plain numbers, not as Gravity bit flags.
            if (align == 3) {
                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(displayText, x + denomSize,
                        y + h / 2 + th1 / 2 - ty1, paint);
                paint.setTextSize(textSize * 2 / 3);
                // Both parts use the descent of the whole-number text (ty1) so their baselines
                // line up.
                canvas.drawText(denomText, x + tw1 + gap,
                        y + h / 2 + measuredHeight / 2 - ty1, paint);
            } else if (align == 5) {
                paint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(displayText, x + w - tw2 - gap,
                        y + h / 2 + th1 / 2 - ty1, paint);
                paint.setTextSize(textSize * 2 / 3);
                canvas.drawText(denomText, x + w - denomSize,
                        y + h / 2 + measuredHeight / 2 - ty1, paint);
            } else {
                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(displayText, x + denomSize,
                        y + h / 2 + th1 / 2 - ty1, paint);
                paint.setTextSize(textSize * 2 / 3);
                canvas.drawText(denomText, x + tw1 + gap,
                        y + h / 2 + measuredHeight / 2 - ty1, paint);
            }
        }
    }

    private static void drawFittedText(Canvas canvas, String text, float x, float y,
                                       float w, float h, float textSize, int align,
                                       Paint paint) {
        drawText(canvas, text, x, y, w, h, textSize, align, paint, true);
    }

    /**
     * Draws text vertically centred in the box. With fitToWidth the size is reduced one step at a
     * time until the bounds fit. Without it, the size and the bounds from the last measurement are
     * reused as they are.
     */
    private static void drawText(Canvas canvas, String text, float x, float y,
                                 float w, float h, float textSize, int align,
                                 Paint paint, boolean fitToWidth) {
        if (text == null) {
            return;
        }
        if (fitToWidth) {
            paint.setTextSize(textSize);
            paint.getTextBounds(text, 0, text.length(), textBounds);
            // textBounds.right is checked as well because glyphs can go past the advance width
            // when left is not zero.
            while (textBounds.width() > w || textBounds.height() > h
                    || textBounds.right > w) {
                textSize -= 1;
                if (textSize <= 0) {
                    break;
                }
                paint.setTextSize(textSize);
                paint.getTextBounds(text, 0, text.length(), textBounds);
            }
            // align is treated as Gravity flags; LEFT is tested first, so a value with both LEFT
            // and RIGHT set draws at the left.
            if ((align & Gravity.LEFT) == Gravity.LEFT) {
                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(text, x, y + h / 2 + textBounds.height() / 2 - textBounds.bottom, paint);
            } else if ((align & Gravity.RIGHT) == Gravity.RIGHT) {
                paint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(text, x + w, y + h / 2 + textBounds.height() / 2 - textBounds.bottom, paint);
            } else if ((align & (Gravity.TOP | Gravity.CENTER_HORIZONTAL)) == (Gravity.TOP | Gravity.CENTER_HORIZONTAL)) {
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(text, x + w / 2,
                        y - textBounds.exactCenterY() * 2 - paint.getFontMetricsInt().top + paint.getFontMetricsInt().ascent,
                        paint);
            } else {
                paint.setTextAlign(Paint.Align.CENTER);
                // The horizontal shift by half of the bounds' left offset happens only in this
                // fitted centre case.
                canvas.drawText(text, x + w / 2 - textBounds.left / 2,
                        y + h / 2 + textBounds.height() / 2 - textBounds.bottom, paint);
            }
        } else {
            if ((align & Gravity.LEFT) == Gravity.LEFT) {
                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(text, x, y + h / 2 + textBounds.height() / 2 - textBounds.bottom, paint);
            } else if ((align & Gravity.RIGHT) == Gravity.RIGHT) {
                paint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(text, x + w, y + h / 2 + textBounds.height() / 2 - textBounds.bottom, paint);
            } else if ((align & (Gravity.TOP | Gravity.CENTER_HORIZONTAL)) == (Gravity.TOP | Gravity.CENTER_HORIZONTAL)) {
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(text, x + w / 2,
                        y - textBounds.exactCenterY() * 2 - paint.getFontMetricsInt().top + paint.getFontMetricsInt().ascent,
                        paint);
            } else {
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(text, x + w / 2, y + h / 2 + textBounds.height() / 2 - textBounds.bottom, paint);
            }
        }
    }

    /**
     * Like drawText, but with align compared as the raw values 3 and 5. The paint size is not
     * reset before measuring, so fitting starts from the paint's current size.
     */
    private static void drawTextSampled(Canvas canvas, String text, float x, float y,
                                        float w, float h, float textSize, int align,
                                        Paint paint, boolean fitToWidth, boolean useSample) {
        if (text == null) return;
        if (fitToWidth) {
            if (useSample) {
                // Short texts are fitted against a fixed four-character sample
                if (text.length() <= 4) {
                    paint.getTextBounds("\u96e3\u96e3\u96e3\u96e3", 0, 4, textBounds);
                    while (textBounds.width() > w || textBounds.height() > h) {
                        textSize -= 1;
                        if (textSize <= 0) break;
                        paint.setTextSize(textSize);
                        paint.getTextBounds("\u96e3\u96e3\u96e3\u96e3", 0, 4, textBounds);
                    }
                } else {
                    paint.getTextBounds(text, 0, text.length(), textBounds);
                    while (textBounds.width() > w || textBounds.height() > h) {
                        textSize -= 1;
                        if (textSize <= 0) break;
                        paint.setTextSize(textSize);
                        paint.getTextBounds(text, 0, text.length(), textBounds);
                    }
                }
            } else {
                paint.getTextBounds(text, 0, text.length(), textBounds);
                while (textBounds.width() > w || textBounds.height() > h) {
                    textSize -= 1;
                    if (textSize <= 0) break;
                    paint.setTextSize(textSize);
                    paint.getTextBounds(text, 0, text.length(), textBounds);
                }
            }
            if (align == 3) {
                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(text, x, y + h / 2 + textBounds.height() / 2 - textBounds.bottom, paint);
            } else if (align == 5) {
                paint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(text, x + w, y + h / 2 + textBounds.height() / 2 - textBounds.bottom, paint);
            } else {
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(text, x + w / 2, y + h / 2 + textBounds.height() / 2 - textBounds.bottom, paint);
            }
        } else {
            if (align == 3) {
                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(text, x, y + h / 2 + textBounds.height() / 2 - textBounds.bottom, paint);
            } else if (align == 5) {
                paint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(text, x + w, y + h / 2 + textBounds.height() / 2 - textBounds.bottom, paint);
            } else {
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(text, x + w / 2, y + h / 2 + textBounds.height() / 2 - textBounds.bottom, paint);
            }
        }
    }

    /**
     * Fits text into the rectangle given by its edges. align must equal one of the listed Gravity
     * values exactly; any other value is drawn right-aligned.
     */
    public static void drawTextInRect(Context ctx, float left, float top, float right, float bottom,
                                      Canvas canvas, float textSize, Paint paint,
                                      String text, int align) {
        if (text == null) return;
        paint.setTextSize(textSize);
        paint.getTextBounds(text, 0, text.length(), textBounds);
        float rw = right - left;
        float rh = bottom - top;
        while (textBounds.width() > rw || textBounds.height() > rh) {
            textSize -= 1;
            if (textSize <= 0.0) break;
            paint.setTextSize(textSize);
            paint.getTextBounds(text, 0, text.length(), textBounds);
        }
        if (align == Gravity.RIGHT) {
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(text, right, top + rh / 2 + textBounds.height() / 2 - textBounds.bottom, paint);
        } else if (align == Gravity.CENTER) {
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(text, left + rw / 2, top + rh / 2 + textBounds.height() / 2 - textBounds.bottom, paint);
        } else if (align == Gravity.LEFT) {
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(text, left, top + rh / 2 + textBounds.height() / 2 - textBounds.bottom, paint);
        } else if (align == (Gravity.TOP | Gravity.RIGHT)) {
            paint.setTextAlign(Paint.Align.RIGHT);
            // TOP | RIGHT centres the text on the upper quarter line of the rectangle, not the
            // middle.
            canvas.drawText(text, right, top + rh / 4 + textBounds.height() / 2 - textBounds.bottom, paint);
        } else {
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(text, right, top + rh / 2 + textBounds.height() / 2 - textBounds.bottom, paint);
        }
    }

    public static void drawItemText(Context ctx, STKItem item, String upText, String downText,
                                    float x, float y, float w, float h,
                                    Canvas canvas, float textSize, int valAlign,
                                    Paint paint) {
        drawItemTextWithBounds(ctx, item, upText, downText, x, y, w, h, canvas, textSize, valAlign, paint, null);
    }

    /**
     * Passes through with no third text and the final flag false.
     */
    public static void drawItemTextWithBounds(Context ctx, STKItem item, String upText, String downText,
                                              float x, float y, float w, float h,
                                              Canvas canvas, float textSize, int valAlign,
                                              Paint paint, int[] tag) {
        drawCellBasic(ctx, item, upText, downText, null, x, y, w, h, canvas, textSize, valAlign, paint, tag, false);
    }

    public static void drawItemTextFitted(Context ctx, STKItem item, String upText, String downText,
                                          float x, float y, float w, float h,
                                          Canvas canvas, float textSize, int valAlign,
                                          Paint paint, int[] tag,
                                          boolean fitText, boolean useSample) {
        drawCellWithFlags(ctx, item, upText, downText, null, x, y, w, h,
                canvas, textSize, valAlign, paint, tag, fitText, useSample, false);
    }

    /**
     * Passes through with no extra object and a last argument of 10.
     */
    public static void drawItemTextExtended(Context ctx, STKItem item,
                                            String label, String name, String upText,
                                            float x, float y, float w, float h,
                                            Canvas canvas, float textSize, int valAlign,
                                            Paint paint, int[] tag, int gapType,
                                            boolean fitText, boolean useSample,
                                            boolean showBadge, boolean trimText) {
        drawPriceCell(ctx, item, label, name, upText, x, y, w, h,
                canvas, textSize, valAlign, paint, tag, gapType,
                fitText, useSample, showBadge, trimText, null, 10);
    }

}
