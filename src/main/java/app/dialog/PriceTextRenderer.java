/*
 * Draws the values of a quote item as text inside rectangular table cells on an Android Canvas,
 * choosing text colour, background and font size for each column type. The main entry,
 * drawPriceCell, branches on a cell-type string. It reads the value from the STKItem or from an
 * overriding value string, picks colours, paints the background and passes the text to a fitting
 * helper. A second, array-based drawCell overload does the same for a smaller set of column codes.
 * When the market-type-10 check passes, decimal prices are drawn as an integer part plus a
 * fraction over the item's cBuy, either stacked (drawPriceRounded) or inline (drawValueWithRatio).
 * All methods share static scratch objects (textBounds, parsedValue, textPaint, backgroundPaint,
 * the measured-size ints and the enabled flag), so each call overwrites what the previous call
 * left in them.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;

import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.PriceFormatUtils;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.widget.ResourceIds;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import app.stock.util.NumberUtil;
import app.ui.colors.ThemeColors;
import layout.TextMetrics;

/**
 * Every member is static; the class is used as a set of drawing functions, and its scratch objects
 * are reused across calls rather than allocated per draw.
 */
public class PriceTextRenderer {
    /**
     * Scratch rectangle filled by almost every Paint.getTextBounds call in this class. Callers
     * read its width, height and bottom right after measuring. drawText's non-fitting branch uses
     * whatever the last measurement left here, so a caller must measure the text it passes before
     * that call.
     */
    private static Rect textBounds = new Rect();
    private static TextMetrics sharedMetrics = new TextMetrics();

    public static int decimalPlaces;

    /**
     * Last decimal parsed by formatPriceString, layoutPrice, drawPriceRounded or
     * drawValueWithRatio. Each of these assigns it before reading its scale or intValue in the
     * same call, so the value from an earlier call is not what they read.
     */
    private static BigDecimal parsedValue;

    /**
     * Delegates to PriceFormatUtils.getCompareColor with the reference value first and the
     * compared value second. The returned int is used directly as a paint colour by the cell
     * drawers.
     */
    public static int compareNumbers(double a, double b) {
        return PriceFormatUtils.getCompareColor(a,b);
    }

    /**
     * Parses both strings as doubles and compares them through compareNumbers. A string that fails
     * to parse counts as 0. If either string is null, neither is parsed and 0 is compared with 0.
     * Example: ("10", "10.5") compares 10 with 10.5, and ("10", "abc") compares 10 with 0.
     */
    public static int compareNumericStrings(String str1, String str2) {
        double a = 0;
        double b = 0;

        // Both the null path and the parsed path end in the same compareNumbers call; only the
        // values differ.
        if (str1 != null && str2 != null) {
            try {
                a = Double.parseDouble(str1);
            } catch (NumberFormatException e) {}

            try {
                b = Double.parseDouble(str2);
            } catch (NumberFormatException e) {}

            return compareNumbers(a,b);
        }
        return compareNumbers(a,b);
    }

    /**
     * The double is converted with String.valueOf, so the text follows Double's rendering. 12.25
     * becomes "12.25", while 12.0 becomes "12.0", which has scale 1 and a zero fraction; with cBuy
     * "32" it encodes as "12@0|32".
     */
    public static String formatPrice(double val,STKItem info,String cSign){
        return formatPriceString(String.valueOf(val),info,cSign);
    }
    /**
     * Encodes a decimal price as "integer@numerator|denominator" when the price has digits after
     * the point and the item's cBuy is set and not "1". Otherwise, or when the text is not a
     * decimal number, it returns the input unchanged. Example: "12.25" with cBuy "32" and no sign
     * gives "12@8|32", since 25 × 32 / 100 = 8.
     */
    public static String formatPriceString(String price, STKItem info,String cSign){
        try {
            // An unparsable text such as "--" is caught here and returned as it came in.
            parsedValue = new BigDecimal(price);
        } catch (NumberFormatException e) {
            return price;
        }

        // Scale is the number of digits after the point. "12" (scale 0) skips the encoding, and
        // the string is not stripped here, so "12.50" keeps scale 2.
        if(parsedValue.scale()>0 && info.cBuy != null && !info.cBuy.equals("") && !info.cBuy.equals("1")) {
            // The optional sign text goes first; a null or empty cSign adds nothing.
            String intPart = TextUtils.isEmpty(cSign)?"":cSign;
            // The integer part is written without its sign and left out when it is zero. So "-0.5"
            // gives an empty integer part, and any sign must come from cSign.
            intPart += parsedValue.intValue()!=0? String.valueOf(Math.abs(parsedValue.intValue())) : "";
            // Relies on plain notation: the last scale characters of the input are the digits
            // after the point, e.g. "25" from "12.25" or "50" from "12.50".
            String decValue = price.substring(price.length() - parsedValue.scale(), price.length());  // 原分子
            // Numerator = fractional digits × cBuy / 10^scale, truncated to 10 places and stripped
            // of trailing zeros. "25" with cBuy "32" is 800 / 100 = 8; "3" (from "1.3") with cBuy
            // "8" is 24 / 10 = 2.4.
            decValue = new BigDecimal(decValue).multiply(new BigDecimal(info.cBuy)).divide(new BigDecimal(10).pow(parsedValue.scale()),10, BigDecimal.ROUND_DOWN).stripTrailingZeros().toPlainString();

            // The '@' and '|' separate the three parts. Example: "1.5" with cBuy "4" and cSign "+"
            // returns "+1@2|4", because 5 × 4 / 10 = 2.
            return intPart+"@"+decValue+"|"+info.cBuy;
        } else {
            return price;
        }
    }

    /**
     * Scratch measurements written by measureTextPair and measureText. drawValueWithRatio reads
     * columnGap (the width) and measuredHeight (the height) right after measureText. drawPriceCell
     * and the array-based drawCell store a 2 dp pixel size in cellPadding.
     */
    private static int firstWidth,denomWidth,columnGap,columnIndex,denomGap,cellPadding,measuredHeight;

    /**
     * Result of measureTextPair for a numerator/denominator pair. firstHeight and bottomMargin
     * hold the first text's height and width; rightMargin and leftMargin hold the second text's
     * height and width.
     */
    static class CellLayout2 {
        int leftMargin;
        int rightMargin;
        int firstHeight;
        int bottomMargin;
        Rect bounds;

        /**
         * Keeps the caller's Rect itself, with no copy, so after measureTextPair returns it holds
         * the second text's bounds.
         */
        public CellLayout2(Rect original) {
            this.bounds = original;
        }
    }

    /**
     * Measures two strings with one paint into one shared Rect and returns their widths and
     * heights in a new CellLayout2. drawPriceRounded passes the numerator first and cBuy second,
     * then takes the wider of the two widths as the fraction column width.
     */
    private static CellLayout2 measureTextPair(String denominatorText, String suffixText, Paint paint, Rect bounds) {
        // Measured at the paint's current size; drawPriceRounded sets the fraction paint's size
        // before each call.
        paint.getTextBounds(denominatorText, 0, denominatorText.length(), bounds);

        CellLayout2 layout = new PriceTextRenderer.CellLayout2(bounds);
        denomWidth = bounds.height();
        firstWidth = bounds.width();
        // The first text's height goes to firstHeight and its width to bottomMargin; the static
        // copies above are written in the same order.
        layout.firstHeight = denomWidth;
        layout.bottomMargin = firstWidth;

        // The same Rect is reused for the second text, which overwrites the first measurement.
        // That is why the first values were copied out before this call.
        paint.getTextBounds(suffixText, 0, suffixText.length(), bounds);
        columnIndex = bounds.width();
        denomGap = bounds.height();
        // The second text's width goes to leftMargin and its height to rightMargin.
        layout.leftMargin = columnIndex;
        layout.rightMargin = denomGap;

        return layout;
    }

    /**
     * Measures text with the given paint at its current size into textBounds. It leaves the height
     * in measuredHeight and the width in columnGap, where the caller reads them before the next
     * measurement.
     */
    private static void measureText(String text, Paint paint) {
        paint.getTextBounds(text, 0, text.length(), textBounds);
        measuredHeight = textBounds.height();
        columnGap = textBounds.width();
    }

    /**
     * True if any character lies in the range U+4E00 to U+9FA5. The note wrapping in drawPriceCell
     * calls it one character at a time to give such characters double weight.
     */
    private static boolean containsChinese(String text) {
        Matcher m = Pattern.compile("[\\u4e00-\\u9fa5]").matcher(text);
        return m.find();
    }

    /**
     * Measures, without drawing, how large a price would be at fontSize and writes the result into
     * tm. For the fraction form it stores the integer, numerator and denominator sizes plus
     * totals; otherwise only the text's own size. The range cells use tm.totalWidth and
     * tm.totalHeight to decide whether price and range fit side by side. All three parts are
     * measured at the full fontSize.
     */
    public static void layoutPrice(String price, STKItem info, float fontSize,Paint mPaint,TextMetrics tm,String cSign){
        String cFractionSign;
        // Gap unit is a tenth of the font size truncated to int: 0 below size 10, 2 at size 25. It
        // separates the two fraction rows and pads each side of the fraction.
        int spaceSize = (int)fontSize/10;
        Bundle b = info.specialTag;

        try {
            // A text that is not a number (such as "--") is measured as plain text instead;
            // tm.reset() clears the fields of an earlier measurement before only the totals are
            // set.
            parsedValue = new BigDecimal(price);
        } catch (NumberFormatException e) {
            mPaint.setTextSize(fontSize);
            mPaint.getTextBounds(price, 0, price.length(), textBounds);
            tm.reset();
            tm.totalWidth = textBounds.width();
            // Height minus bottom equals -top, the extent of the glyphs above the baseline, so
            // descenders are left out of the total.
            tm.totalHeight = textBounds.height() - textBounds.bottom;
            return;
        }

        // The fraction form applies only when the price has digits after the point and cBuy is set
        // and not "1", the same test formatPriceString uses.
        if(parsedValue.scale()>0 && info.cBuy != null && !info.cBuy.equals("") && !info.cBuy.equals("1")){
            //有分子分母 且为非cBuy1

            String leftText = TextUtils.isEmpty(cSign)?"":cSign;
            // Sign text first, then the unsigned integer part, which is omitted when it is zero.
            leftText += parsedValue.intValue()!=0?String.valueOf( Math.abs(parsedValue.intValue())) : "";
            // Takes the raw fractional digits from the unstripped text, e.g. "50" from "12.50".
            cFractionSign = price.substring(price.length() - parsedValue.scale(), price.length());  // 原分子

            try {
                // A numerator whose digits parse to zero, such as "00", is left as the raw digits.
                // Any parse or arithmetic failure is swallowed and also leaves the raw digits, so
                // measuring still goes ahead.
                if (Float.parseFloat(cFractionSign) != 0) {
                    cFractionSign = new BigDecimal(cFractionSign).multiply(new BigDecimal(info.cBuy)).divide(new BigDecimal(10).pow(parsedValue.scale()),10, BigDecimal.ROUND_DOWN).stripTrailingZeros().toPlainString();
                }
            }catch (Exception ignored){

            }



            // Fields are reset only once the fraction text is final; each part is then measured at
            // fontSize and copied into tm.
            tm.reset();        // 整數
            mPaint.setTextSize(fontSize);
            mPaint.getTextBounds(leftText, 0, leftText.length(), textBounds);
            tm.intWidth = textBounds.width();
            tm.intHeight = textBounds.height();
            // intBottom is the glyph extent below the baseline, kept for callers that centre on
            // the glyph box.
            tm.intBottom = textBounds.bottom;

            mPaint.setTextSize(fontSize);
            mPaint.getTextBounds(cFractionSign, 0, cFractionSign.length(), textBounds);
            tm.numeratorHeight = textBounds.height();
            tm.numeratorWidth = textBounds.width();


            mPaint.setTextSize(fontSize);
            // The denominator is measured from cBuy itself, the same text the renderers draw under
            // the line.
            mPaint.getTextBounds(info.cBuy, 0, info.cBuy.length(), textBounds);
            tm.denominatorWidth = textBounds.width();
            tm.denominatorHeight = textBounds.height();


            // The fraction column is as wide as its wider row: numerator 24 px and denominator 30
            // px give 30 px.
            tm.fractionWidth = Math.max(tm.numeratorWidth,tm.denominatorWidth);

            // Rows stack with one gap between them: heights 12 and 12 at font 25 give 12 + 12 + 2
            // = 26.
            tm.fractionHeight=tm.numeratorHeight+tm.denominatorHeight+spaceSize;

            // Total width adds one gap on each side of the fraction: integer 40, fraction 30, font
            // 25 → 40 + 30 + 4 = 74.
            tm.totalWidth=tm.intWidth+tm.fractionWidth+2*spaceSize;
            // Height is whichever is taller, the integer text or the stacked fraction.
            tm.totalHeight=Math.max(tm.intHeight,tm.fractionHeight);
        } else {

            // 沒有分子分母
            mPaint.setTextSize(fontSize);
            // Plain price: measured as one string at fontSize, with the reset after measuring;
            // only tm is touched by that order.
            mPaint.getTextBounds(price, 0, price.length(), textBounds);
            tm.reset();
            tm.intWidth = textBounds.width();
            tm.intHeight = textBounds.height();
            tm.intBottom = textBounds.bottom;
            tm.totalWidth= tm.intWidth;
            // As in the failure path, total height is the extent above the baseline (height minus
            // bottom).
            tm.totalHeight=tm.intHeight-tm.intBottom;
        }

    }


    /**
     * Returns the largest size at which text's bounds fit within width and height, starting at
     * textSize and stepping down by 1. A null paint is replaced by a new Paint. Stepping stops
     * once the size is 0 or below, and that value is returned: starting at 3.5 in a box nothing
     * fits, it returns -0.5. The paint keeps the last size set before the loop ended.
     */
    public static float fitTextSize(String text, Paint p, int width, int height, float textSize) {
        if (p == null) {
            p = new Paint();
        }
        p.setTextSize(textSize);
        float fit = textSize;
        // First measurement is at the requested size, so text that already fits returns textSize
        // unchanged.
        p.getTextBounds(text, 0, text.length(), textBounds);

        while(textBounds.width() > width || textBounds.height() > height) {
            --fit;
            // The check comes before setTextSize, so the paint is never given a size of zero or
            // less.
            if (fit <= 0.0F) {
                break;
            }

            p.setTextSize(fit);
            p.getTextBounds(text, 0, text.length(), textBounds);
        }

        return fit;
    }

    /**
     * Fraction layout with no prefix and fraction numerators truncated to 10 places; it passes
     * through drawPriceWithPrefix to drawPriceRounded.
     */
    public static void drawPrice(Canvas canvas, String text, STKItem info, float x, float y, float w, float h, float minSize, Paint p, int gravity) {
        drawPriceWithPrefix(canvas, text, info, x, y, w, h, minSize, p, gravity, null);
    }

    private static Paint p1 = new Paint();
    private static Paint p2 = new Paint();
    private static Paint p3 = new Paint();

    /**
     * Same as drawPriceRounded with no rounding mode, which selects truncation to 10 places.
     * margin is prefix text, such as a sign or marker, placed before the integer part.
     */
    public static void drawPriceWithPrefix(Canvas canvas, String priceRaw, STKItem info, float x1, float y2, float w, float h, float minTextSize, Paint p, int gravity,String margin) {
        drawPriceRounded(canvas,priceRaw,info,x1,y2,w,h,minTextSize,p,gravity,margin,  null,10);
    }

    /**
     * Draws priceRaw in the w × h box at (x1, y2). The fraction form needs a price with digits
     * after the point, an item whose cBuy is set and not "1", and a non-zero value. It draws the
     * integer part, then a numerator over a denominator at two-thirds of that size, split by a
     * horizontal line. Anything else goes to drawFittedText as one string. The first measurement
     * uses the paint's own size; if that does not fit, the size steps down by 1 from minTextSize.
     */
    public static void drawPriceRounded(Canvas canvas, String priceRaw, STKItem info, float x1, float y2, float w, float h, float minTextSize, Paint p, int gravity,String margin, RoundingMode roundingMode,int showNum) {
        String price = priceRaw;
        String str1;
        String cFractionSign;
        // The item's specialTag is read here but takes no part in the layout.
        Bundle b = info.specialTag;

        // Copy of the caller's paint, made with Paint's copy constructor, so setTextSize and
        // setTextAlign below leave the caller's paint as it was.
        Paint tp_price = new Paint(p);
        TextPaint tp_denominator1;
        // Thousands separators are removed so "1,234.5" parses as 1234.5. The comma-free text is
        // also what the plain branch draws when it starts with a sign.
        if (!TextUtils.isEmpty(priceRaw) && priceRaw.contains(",")) {
            try{
                priceRaw = priceRaw.replaceAll(",", "");
            }catch (NumberFormatException ignored){
                drawFittedText(canvas,priceRaw,x1,y2,w,h,minTextSize,gravity,tp_price);
                return;
            }
        }

        try {
            // stripTrailingZeros turns "12.50" into scale 1 and "100" into 1E+2 with scale -2, so
            // stripped whole numbers never reach the fraction form. An unparsable text such as
            // "--" or a marker-prefixed change is drawn whole.
            parsedValue = new BigDecimal(priceRaw).stripTrailingZeros();
        } catch (NumberFormatException e) {
            drawFittedText(canvas,priceRaw,x1,y2,w,h,minTextSize,gravity,tp_price);
            return;
        }
        // toPlainString writes the stripped value without an exponent: 1E+2 becomes "100" and
        // 12.50 becomes "12.5".
        price = parsedValue.toPlainString();

        // Gap unit for padding and row offsets is a tenth of the starting size, truncated; it is
        // not recomputed as the size shrinks.
        int spaceSize = (int)minTextSize/10;

        // Matches only unsigned zero texts such as "0", "000" or "0.00". These are drawn plainly
        // even when cBuy is set, so no zero-over-denominator fraction appears.
        boolean isZero= !TextUtils.isEmpty(priceRaw) && priceRaw.matches("^[0]+(\\.[0]+)?$");

        if(parsedValue.scale()>0 && info.cBuy != null && !info.cBuy.equals("") && !info.cBuy.equals("1") && !isZero){
            //有分子分母 且为非cBuy1

            String leftText = TextUtils.isEmpty(margin)?"":margin;
            // Integer part after the prefix, unsigned and left out when zero: "0.25" with margin
            // "+" gives just "+".
            leftText += parsedValue.intValue()!=0?String.valueOf( Math.abs(parsedValue.intValue())) : "";
            // price is the stripped plain form, so the digits taken are the stripped fraction.
            // "12.50" gives "5", and 5 × cBuy / 10 equals 50 × cBuy / 100, so stripping does not
            // change the numerator.
            cFractionSign = price.substring(price.length() - parsedValue.scale(), price.length());  // 原分子

            // With no rounding mode the numerator is truncated to 10 places. With one, it is
            // rounded to showNum places in that mode: "1.3" with cBuy "3" is 9 / 10 = 0.9, and
            // with showNum 0 and HALF_UP it becomes "1".
            if(roundingMode==null) {
                cFractionSign = new BigDecimal(cFractionSign).multiply(new BigDecimal(info.cBuy)).divide(new BigDecimal(10).pow(parsedValue.scale()),10, BigDecimal.ROUND_DOWN).stripTrailingZeros().toPlainString();
            }else {
                cFractionSign = new BigDecimal(cFractionSign).multiply(new BigDecimal(info.cBuy)).divide(
                        new BigDecimal(10).pow(parsedValue.scale()),showNum, roundingMode).stripTrailingZeros().toPlainString();
            }

            // Numerator and denominator share one bold, anti-aliased paint that takes the price
            // paint's colour and alignment.
            tp_denominator1 = new TextPaint();
            tp_denominator1.setAntiAlias(true);
            tp_denominator1.setTypeface(Typeface.DEFAULT_BOLD);
            // Fraction text is two-thirds of the price size, e.g. 24 → 16; the shrink loop keeps
            // this ratio.
            tp_denominator1.setTextSize(tp_price.getTextSize()/1.5f);
            tp_denominator1.setColor(tp_price.getColor());
            tp_denominator1.setTextAlign(tp_price.getTextAlign());

            // Integer-part metrics at the starting size. price_bm, the glyph extent below the
            // baseline, is used to centre the integer text vertically.
            tp_price.getTextBounds(leftText, 0, leftText.length(), textBounds);
            int price_w = textBounds.width();
            int price_h = textBounds.height();
            int price_bm = textBounds.bottom;

            // Numerator first and cBuy second, so bottomMargin and firstHeight are the numerator's
            // width and height, and leftMargin and rightMargin are the denominator's.
            CellLayout2 lay = measureTextPair(cFractionSign, info.cBuy, tp_denominator1,textBounds);
            // Fraction width is the wider of the two rows. Example: integer 40 px, numerator 20
            // px, denominator 28 px → fraction 28 and font_w 68, so the loop needs 68 + 2 × gap ≤
            // w.
            int fraction_w = Math.max(lay.bottomMargin, lay.leftMargin);
            int font_w = price_w + fraction_w;
            // Needed height is both row heights plus two gap units, which must fit h.
            int font_h = lay.firstHeight + lay.rightMargin+2*spaceSize;

            // shrink the text by one step until integer part and fraction fit the cell, with a space on each side
            while (font_w + 2*spaceSize > w || font_h>h){
                // The starting size becomes the running size here; once it reaches 0 the loop
                // stops and drawing uses the last layout measured.
                minTextSize -= 1;
                if (minTextSize <= 0f) {
                    break;
                }
                // Both paints shrink together, the fraction paint staying at size / 1.5.
                tp_price.setTextSize(minTextSize);
                tp_denominator1.setTextSize(tp_price.getTextSize()/1.5f);


                // Old bounds are cleared before remeasuring the integer part at the new size.
                textBounds.setEmpty();
                tp_price.getTextBounds(leftText, 0, leftText.length(), textBounds);
                price_w = textBounds.width();
                price_h = textBounds.height();
                price_bm = textBounds.bottom;

                // The fraction is remeasured with the shrunken fraction paint; lay is replaced,
                // not updated.
                lay = measureTextPair(cFractionSign, info.cBuy, tp_denominator1,textBounds);
                fraction_w = Math.max(lay.bottomMargin, lay.leftMargin);
                font_w = price_w + fraction_w;
                font_h = lay.firstHeight +  lay.rightMargin+2*spaceSize;
            }

            // Gravity tests are bitwise. LEFT is 3 and RIGHT is 5, so 5 & 3 = 1 keeps right
            // gravity out of this branch, while START, which includes LEFT's bits, enters it.
            if ((gravity & Gravity.LEFT) == Gravity.LEFT) {
                tp_price.setTextAlign(Paint.Align.LEFT);
                // Baseline that centres the integer text: box middle plus half the text height
                // minus its bottom. With y2 0, h 40, height 14 and bottom 2 → 20 + 7 − 2 = 25.
                float y_ = (y2 + h/2) + price_h/2 - price_bm;
                canvas.drawText(leftText, x1, y_, tp_price);

                // The fraction column starts one gap after the integer text's right edge.
                float x_ = x1 + price_w + spaceSize;
                tp_denominator1.setTextAlign(Paint.Align.CENTER);
                // The numerator is centred over the fraction column, with its baseline one gap
                // above the box's middle, where the line is drawn.
                canvas.drawText(cFractionSign, x_+fraction_w/2 + spaceSize, (y2 + h/2)-spaceSize, tp_denominator1);
                // The denominator's baseline sits its own height plus one gap below the middle, so
                // its glyphs hang just under the line.
                canvas.drawText(info.cBuy, x_+fraction_w/2 + spaceSize,(y2+h/2)+lay.rightMargin+spaceSize , tp_denominator1);
                // Line thickness is a tenth of the final size, truncated; the line runs across the
                // fraction column at the box's vertical middle.
                tp_denominator1.setStrokeWidth((int)minTextSize/10);
                canvas.drawLine(x_+spaceSize, y2+h/2, x_+spaceSize+fraction_w, y2+h/2, tp_denominator1);


            }else if ((gravity & Gravity.RIGHT) == Gravity.RIGHT) {
                // Right gravity: the integer text is right-aligned, so its x is its right edge.
                tp_price.setTextAlign(Paint.Align.RIGHT);
                // The fraction takes the rightmost fraction_w pixels of the box; the integer text
                // ends two gaps to the left of it.
                float x_ = (x1 + w) - fraction_w;
                float y_ = (y2 + h/2) + price_h/2 - price_bm;
                canvas.drawText(leftText, x_-2*spaceSize, y_, tp_price);

                tp_denominator1.setTextAlign(Paint.Align.CENTER);
                // The numerator offset here is minTextSize/10 as a float, the exact tenth of the
                // final size, rather than the truncated starting gap.
                canvas.drawText(cFractionSign, (x1 + w)-fraction_w/2, (y2 + h/2)-minTextSize/10, tp_denominator1);
                canvas.drawText(info.cBuy, (x1 + w)-fraction_w/2,(y2+h/2)+lay.rightMargin+spaceSize , tp_denominator1);
                tp_denominator1.setStrokeWidth((int)minTextSize/10);
                // The line runs from the fraction's left edge to the box's right edge.
                canvas.drawLine(x_, y2+h/2, x1+w, y2+h/2, tp_denominator1);

            }else {
                // Any other gravity centres the whole integer-plus-fraction width on the box.
                tp_price.setTextAlign(Paint.Align.LEFT);
                // The integer text starts half of font_w left of the box centre, drawn one gap
                // further left.
                float x_ = x1 + w/2 - font_w/2;
                float y_ = (y2 + h/2) + price_h/2 - price_bm;
                canvas.drawText(leftText, x_-spaceSize, y_, tp_price);
                // lineStart is where the fraction line begins, one gap after the integer text's
                // right edge.
                float lineStart = x_ + price_w + spaceSize;

                // x_ becomes the fraction column's right edge: box centre + font_w/2 + one gap.
                // Example: x1 0, w 100, font_w 60, gap 2 → integer at 18, fraction right edge 82,
                // rows centred at 82 − fraction_w/2.
                x_ = x1 + w/2 + font_w/2 + spaceSize;
                tp_denominator1.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(cFractionSign, x_-fraction_w/2, (y2 + h/2)-spaceSize, tp_denominator1);
                canvas.drawText(info.cBuy, x_-fraction_w/2, (y2 + h/2)+lay.rightMargin+spaceSize, tp_denominator1);
                tp_denominator1.setStrokeWidth((int)minTextSize/10);
                canvas.drawLine(lineStart, y2+h/2, x_, y2+h/2, tp_denominator1);
            }

        }else{
            // 沒有分子分母
            if(priceRaw.startsWith("+") || priceRaw.startsWith("-")){
                // A signed input keeps its own sign and digits: "+1.50" is drawn as "+1.50", not
                // stripped.
                str1 = priceRaw;
            }else{
                // An unsigned input uses the stripped plain form, e.g. "1.50" becomes "1.5".
                str1 = price;
            }
            if(!TextUtils.isEmpty(margin) && !priceRaw.startsWith("+") && !priceRaw.startsWith("-"))
                 str1 = margin + str1;
            drawFittedText(canvas,str1,x1,y2,w,h,minTextSize,gravity,tp_price);
        }
    }


    /**
     * Fill paint for the rounded badges under the *SIMPLE cell types. Its colour is set from
     * colorForStrings or a fixed constant every time before use.
     */
    private static Paint badgePaint = new Paint();

    /**
     * Inline ratio form with no prefix.
     */
    public static void drawValueWithRatio(Canvas canvas, String text, STKItem item,
                                          float x, float y, float w, float h,
                                          float textSize, Paint paint, int align) {
        drawValueWithRatio(canvas, text, item, x, y, w, h, textSize, paint, align, null);
    }

    /**
     * Draws a decimal as the integer part at textSize, followed on the same line by
     * "numerator/cBuy" at two-thirds of the size. Text that is not a number, has no digits after
     * the point, or belongs to an item without a usable cBuy is drawn whole by drawFittedText.
     * Only width drives the shrinking. The passed paint's size and alignment are changed and stay
     * changed after the call.
     */
    public static void drawValueWithRatio(Canvas canvas, String text, STKItem item,
                                          float x, float y, float w, float h,
                                          float textSize, Paint paint, int align,
                                          String ratioPrefix) {
        Bundle specialTag = item.specialTag;
        BigDecimal decimal;
        try {
            // Stripped first, so "12.50" is handled as 12.5 and "12.00" as 12, which has scale 0
            // and is drawn plainly.
            decimal = parsedValue = new BigDecimal(text).stripTrailingZeros();
        } catch (NumberFormatException e) {
            drawFittedText(canvas, text, x, y, w, h, textSize, align, paint);
            return;
        }

        String plain = decimal.toPlainString();
        // Side padding is a fifth of the size, truncated (3 at size 16); the gap between the two
        // parts is twice that.
        int denomSize = (int) textSize / 5;

        // Same fraction test as the other renderers, except that zero values are not excluded
        // here.
        if (parsedValue.scale() <= 0 || item.cBuy == null ||
                item.cBuy.equals("") || item.cBuy.equals("1")) {
            drawFittedText(canvas, plain, x, y, w, h, textSize, align, paint);
        } else {
            String prefix = ratioPrefix == null ? "" : ratioPrefix;
            // Integer part without its sign, left out when zero; the caller's prefix, usually a
            // sign, goes first, so "-0.75" with prefix "-" gives "-".
            int sign = parsedValue.intValue();
            String part1 = (sign != 0) ? String.valueOf(Math.abs(sign)) : "";
            String displayText = prefix + part1;

            // Digits after the decimal point, scaled by cBuy to form the numerator
            String fractionDigits = plain.substring(plain.length() - parsedValue.scale(), plain.length());
            // Numerator = fractional digits × cBuy / 10^scale, truncated to 10 places: "12.375"
            // with cBuy "8" gives 375 × 8 / 1000 = 3.
            BigDecimal bd1 = new BigDecimal(fractionDigits);
            BigDecimal bd2 = new BigDecimal(item.cBuy);
            BigDecimal bd3 = new BigDecimal(10);
            BigDecimal bd4 = bd1.multiply(bd2);
            bd3 = bd3.pow(parsedValue.scale());
            BigDecimal quotient = bd4.divide(bd3, 10, BigDecimal.ROUND_DOWN);

            // stripTrailingZeros removes the padding of the 10-place division, so 3.0000000000
            // becomes "3".
            String fraction = quotient.stripTrailingZeros().toPlainString();

            paint.setTextSize(textSize);
            paint.getTextBounds(displayText, 0, displayText.length(), textBounds);
            int tw1 = textBounds.width();
            int th1 = textBounds.height();
            int ty1 = textBounds.bottom;
            // The fraction text is numerator and denominator joined by a slash, e.g. "3/8".
            String denomText = fraction + "/" + item.cBuy;

            // The fraction is measured at two-thirds size; measureText leaves its width in
            // columnGap and its height in measuredHeight.
            paint.setTextSize(textSize * 2 / 3);
            measureText(denomText, paint);
            int tw2 = columnGap;
            int gap;

            while (true) {
                // The gap is recomputed from the current size before every test.
                gap = denomSize * 2;
                // Fits when integer width + fraction width + gap ≤ w. Example: w 80, widths 50 and
                // 30 at size 16 give 50 + 30 + 6 = 86 > 80, so size 15 is tried next.
                if (!(tw1 + tw2 + gap > w)) {
                    break;
                }
                textSize -= 1;
                // A size of 0 or below ends the loop, and the last measurements are used for
                // drawing.
                if (textSize <= 0) {
                    break;
                }
                // Padding follows the new size before both parts are remeasured.
                denomSize = (int) textSize / 5;
                paint.setTextSize(textSize);
                textBounds.setEmpty();
                paint.getTextBounds(displayText, 0, displayText.length(), textBounds);
                tw1 = textBounds.width();
                th1 = textBounds.height();
                ty1 = textBounds.bottom;
                paint.setTextSize(textSize * 2 / 3);
                measureText(denomText, paint);
                tw2 = columnGap;
            }

            // The integer text is drawn at the final full size; the fraction size is set again
            // just before its own drawText.
            paint.setTextSize(textSize);

            // 3 and 5 are the values of Gravity.LEFT and Gravity.RIGHT, compared by equality. Any
            // other value, centre included, takes the left layout.
            if (align == 3) {
                paint.setTextAlign(Paint.Align.LEFT);
                // The integer starts one pad in from the left edge and is vertically centred on
                // the box's middle.
                canvas.drawText(displayText, x + denomSize,
                        y + h / 2 + th1 / 2 - ty1, paint);
                paint.setTextSize(textSize * 2 / 3);
                // The fraction's baseline uses its own height (measuredHeight) but the integer's
                // bottom offset ty1, so both sit on the same middle line.
                canvas.drawText(denomText, x + tw1 + gap,
                        y + h / 2 + measuredHeight / 2 - ty1, paint);
            } else if (align == 5) {
                // The right layout mirrors the left. The paint stays right-aligned for both texts.
                paint.setTextAlign(Paint.Align.RIGHT);
                // The integer is right-aligned to end before the fraction width and the gap.
                canvas.drawText(displayText, x + w - tw2 - gap,
                        y + h / 2 + th1 / 2 - ty1, paint);
                paint.setTextSize(textSize * 2 / 3);
                // The fraction is right-aligned one pad in from the box's right edge.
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

    /**
     * Fitting entry used by most cells: it shrinks the text to the box, then draws it with the
     * given gravity.
     */
    private static void drawFittedText(Canvas canvas, String text, float x, float y,
                                       float w, float h, float textSize, int align,
                                       Paint paint) {
        drawText(canvas, text, x, y, w, h, textSize, align, paint, true);
    }

    /**
     * Draws text vertically centred in the box (x, y, w, h), placed horizontally by gravity bits.
     * With fitToWidth, the size starts at textSize and drops by 1 until the bounds fit w and h and
     * their right edge is within w. Without it the size is not touched, and textBounds is used as
     * the caller left it. Null text draws nothing.
     */
    private static void drawText(Canvas canvas, String text, float x, float y,
                                 float w, float h, float textSize, int align,
                                 Paint paint, boolean fitToWidth) {
        if (text == null) {
            return;
        }
        if (fitToWidth) {
            // The paint is set to the requested size first, so a caller's earlier size does not
            // carry into the fit.
            paint.setTextSize(textSize);
            paint.getTextBounds(text, 0, text.length(), textBounds);
            // The extra right > w test covers text whose bounds start right of the origin, where
            // the width alone fits but the glyphs would still pass the box edge.
            while (textBounds.width() > w || textBounds.height() > h
                    || textBounds.right > w) {
                textSize -= 1;
                // A size of 0 or below ends the loop, and the text is drawn at the last positive
                // size set.
                if (textSize <= 0) {
                    break;
                }
                paint.setTextSize(textSize);
                paint.getTextBounds(text, 0, text.length(), textBounds);
            }
            // LEFT (3) also matches START. RIGHT (5) is tested next, then TOP|CENTER_HORIZONTAL;
            // anything else, Gravity.CENTER included, is centred.
            if ((align & Gravity.LEFT) == Gravity.LEFT) {
                paint.setTextAlign(Paint.Align.LEFT);
                // Baseline = box middle + half the text height − bottom, which centres the glyph
                // box: y 100, h 40, height 16, bottom 3 → 120 + 8 − 3 = 125.
                canvas.drawText(text, x, y + h / 2 + textBounds.height() / 2 - textBounds.bottom, paint);
            } else if ((align & Gravity.RIGHT) == Gravity.RIGHT) {
                paint.setTextAlign(Paint.Align.RIGHT);
                // Right-aligned text uses the box's right edge as its x.
                canvas.drawText(text, x + w, y + h / 2 + textBounds.height() / 2 - textBounds.bottom, paint);
            } else if ((align & (Gravity.TOP | Gravity.CENTER_HORIZONTAL)) == (Gravity.TOP | Gravity.CENTER_HORIZONTAL)) {
                paint.setTextAlign(Paint.Align.CENTER);
                // The top-centre baseline is derived from the text's own centre and the font's top
                // and ascent metrics, not from h.
                canvas.drawText(text, x + w / 2,
                        y - textBounds.exactCenterY() * 2 - paint.getFontMetricsInt().top + paint.getFontMetricsInt().ascent,
                        paint);
            } else {
                paint.setTextAlign(Paint.Align.CENTER);
                // The centred x is shifted left by half the bounds' left offset.
                canvas.drawText(text, x + w / 2 - textBounds.left / 2,
                        y + h / 2 + textBounds.height() / 2 - textBounds.bottom, paint);
            }
        } else {
            // Non-fitting path: the same placements, using textBounds as last measured by the
            // caller.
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
                // The centred case here does not apply the left-offset shift used in the fitting
                // path.
                canvas.drawText(text, x + w / 2, y + h / 2 + textBounds.height() / 2 - textBounds.bottom, paint);
            }
        }
    }

    /**
     * Like drawText, except that gravity 3 (LEFT) and 5 (RIGHT) are compared by equality and any
     * other value is centred. With useSample, text of four characters or fewer is fitted by the
     * bounds of a fixed four-character sample, so every short name ends at the same size. The
     * first measurement uses the paint's current size, not textSize.
     */
    private static void drawTextSampled(Canvas canvas, String text, float x, float y,
                                        float w, float h, float textSize, int align,
                                        Paint paint, boolean fitToWidth, boolean useSample) {
        if (text == null) return;
        if (fitToWidth) {
            if (useSample) {
                // Short texts are fitted against a fixed four-character sample
                if (text.length() <= 4) {
                    // The sample's bounds stand in for the short text during fitting; the text
                    // drawn is still the caller's.
                    paint.getTextBounds("\u96e3\u96e3\u96e3\u96e3", 0, 4, textBounds);
                    // Shrinks by 1 until the sample fits; a size of 0 or below ends the loop.
                    while (textBounds.width() > w || textBounds.height() > h) {
                        textSize -= 1;
                        if (textSize <= 0) break;
                        paint.setTextSize(textSize);
                        paint.getTextBounds("\u96e3\u96e3\u96e3\u96e3", 0, 4, textBounds);
                    }
                } else {
                    // Longer text is fitted by its own bounds, as drawText does.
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
            // Baselines centre the glyph box vertically as in drawText; only horizontal placement
            // changes.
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
            // Without fitting, textBounds holds whatever was last measured, and the paint keeps
            // its current size.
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
     * Fits text in the rectangle between left, top, right and bottom, shrinking by 1 from
     * textSize. It then places the text by exact gravity: RIGHT, CENTER, LEFT, or TOP|RIGHT with
     * its baseline at a quarter of the height. Any other value, including flag combinations, draws
     * right-aligned and vertically centred. Null text draws nothing.
     */
    public static void drawTextInRect(Context ctx, float left, float top, float right, float bottom,
                                      Canvas canvas, float textSize, Paint paint,
                                      String text, int align) {
        if (text == null) return;
        paint.setTextSize(textSize);
        paint.getTextBounds(text, 0, text.length(), textBounds);
        float rw = right - left;
        float rh = bottom - top;
        // Fits both width and height; a size of 0 or below stops the loop.
        while (textBounds.width() > rw || textBounds.height() > rh) {
            textSize -= 1;
            if (textSize <= 0.0) break;
            paint.setTextSize(textSize);
            paint.getTextBounds(text, 0, text.length(), textBounds);
        }
        // Alignment is compared by equality, so RIGHT combined with another flag does not match
        // here.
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
            // Quarter-height baseline: top + rh/4 + half the text height − bottom puts the text in
            // the upper half of the rectangle.
            canvas.drawText(text, right, top + rh / 4 + textBounds.height() / 2 - textBounds.bottom, paint);
        } else {
            // The fallback is right-aligned and vertically centred.
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(text, right, top + rh / 2 + textBounds.height() / 2 - textBounds.bottom, paint);
        }
    }

    /**
     * Overload for an item with a value (upText) and a cell type (downText). The four floats are
     * handed on as left, top, right and bottom.
     */
    public static void drawItemText(Context ctx, STKItem item, String upText, String downText,
                                    float x, float y, float w, float h,
                                    Canvas canvas, float textSize, int valAlign,
                                    Paint paint) {
        drawItemTextWithBounds(ctx, item, upText, downText, x, y, w, h, canvas, textSize, valAlign, paint, null);
    }

    /**
     * Adds a colour array, passed on as colorCycle, with colorByTag off; the floats again go on as
     * left, top, right and bottom.
     */
    public static void drawItemTextWithBounds(Context ctx, STKItem item, String upText, String downText,
                                              float x, float y, float w, float h,
                                              Canvas canvas, float textSize, int valAlign,
                                              Paint paint, int[] tag) {
        drawCell(ctx, item, upText, downText, null, x, y, w, h, canvas, textSize, valAlign, paint, tag, false);
    }

    /**
     * fitText is passed as colorByTag and useSample as hideSecondName, with showTriangle off.
     */
    public static void drawItemTextFitted(Context ctx, STKItem item, String upText, String downText,
                                          float x, float y, float w, float h,
                                          Canvas canvas, float textSize, int valAlign,
                                          Paint paint, int[] tag,
                                          boolean fitText, boolean useSample) {
        drawCellWithFlags(ctx, item, upText, downText, null, x, y, w, h,
                canvas, textSize, valAlign, paint, tag, fitText, useSample, false);
    }

    /**
     * Arguments shift here: label becomes the value, name the cell type, upText the page tag, tag
     * the colour cycle and gapType the background colour. fitText, useSample, showBadge and
     * trimText fill colorByTag, hideSecondName, showTriangle and wrapParens.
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


    /**
     * Width of the last price-and-range pair drawn by the UPDN_PRICE_RANGE or
     * ODD_INTRA_UPDN_PRICE_RANGE cell, truncated to int. Only those two cells set it.
     */
    public static int drawnWidth;
    /**
     * Receives layoutPrice's measurements for the two range cells; it is reset on every
     * layoutPrice call.
     */
    private static TextMetrics helper = new TextMetrics();

    /**
     * Shared text paint, reset at the start of each drawPriceCell, array-based drawCell and
     * drawLabelCell value branch.
     */
    private static Paint textPaint = new Paint();
    /**
     * Shared background paint, reset at the start of each drawPriceCell and array-based drawCell
     * call, so a previous cell's colour does not carry over.
     */
    private static Paint backgroundPaint = new Paint();
    /**
     * Option flag set by drawLabelCellWithOption and kept until it is set again. When true, price
     * differences show unsigned as absolute values, equal prices use the FLAT colour, and the
     * combined volume cells draw their second part in TEXT.
     */
    static boolean enabled = false;

    /**
     * Draws one cell of the quote table for the column named by cellType. A non-null value
     * overrides the item field the cell type would otherwise read. backgroundColor -1 selects the
     * skin's cell background. Price columns use the limit-up or limit-down background when the
     * value equals upPrice or downPrice as a string. Drawing goes through drawFittedText, or
     * through the fraction renderers when the market-type-10 check passes. An unrecognised
     * cellType draws nothing.
     */
    public static void drawPriceCell(Context context, STKItem item, String value, String cellType, String pageTag, float cellLeft, float cellTop, float cellRight, float cellBottom,
                                     Canvas canvas, float baseTextSize, int textAlign, Paint externalPaint, int[] colorCycle, int backgroundColor,
                                     boolean colorByTag, boolean hideSecondName, boolean showTriangle, boolean wrapParens,
                                     RoundingMode roundingMode, int decimalDigits) {
        String currentValue = value;
        float cellWidth = cellRight - cellLeft;
        float cellHeight = cellBottom - cellTop;

        // Pixel size of 2 dp: density 3 gives 6.
        cellPadding = (int) (context.getResources().getDisplayMetrics().density * 2.0F);

        // Reset clears the flags, colour and size left by the previous cell before this cell's
        // defaults are applied.
        textPaint.reset();
        backgroundPaint.reset();

        // -1 is the no-override value; any other int, 0 (transparent) included, becomes the
        // background colour.
        if (backgroundColor != -1) {
            backgroundPaint.setColor(backgroundColor);
        } else {
            backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));
        }
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // Default text colour and size for this cell; most branches below replace the colour.
        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
        textPaint.setTextSize(baseTextSize);

        // 沒有 cellType，就預設用原本文字繪製
        if (cellType == null) {
            // With no cell type, the raw value is drawn through drawTextInRect without a
            // background, in the external paint when one is given.
            if (externalPaint == null) {
                drawTextInRect(context, cellLeft, cellTop, cellRight, cellBottom, canvas, baseTextSize, textPaint, value, textAlign);
            } else {
                drawTextInRect(context, cellLeft, cellTop, cellRight, cellBottom, canvas, baseTextSize, externalPaint, value, textAlign);
            }
        } else if (cellType.equals("SIMPLE_PRICE_TEXT")) {
            // This branch sets the size on externalPaint, so it needs a non-null paint.
            externalPaint.setTextSize(baseTextSize);
            String priceText;
            if (item != null) {
                // A missing value becomes "--" before the emptiness test.
                if (value == null) {
                    currentValue = "--";
                }
                // The texts "0", "--" and "-" all show "--"; other values are formatted for the
                // item's market by formatByMarket.
                if (!currentValue.equals("0") && !currentValue.equals("--") && !currentValue.equals("-")) {
                    priceText = PriceFormatUtils.formatByMarket(item.marketType, currentValue);
                } else {
                    priceText = "--";
                }
            } else {
                priceText = "--";
            }
            canvas.drawRect(cellLeft, cellTop, cellRight, cellBottom, backgroundPaint);
            // Market-type-10 items peel a leading "+" or "-" off the text and pass it as the
            // prefix, so the fraction renderer writes it before the integer part: "-12.25" becomes
            // prefix "-" and text "12.25". "--" is kept whole.
            if (AppConfigHelper.isMarketType10(context, item)) {
                String txt2;
                String txt;
                if (priceText.startsWith("-") && !priceText.equals("--") || priceText.startsWith("+")) {
                    txt2 = priceText.substring(0, 1);
                    txt = priceText.substring(1);
                } else {
                    txt = priceText;
                    txt2 = null;
                }
                // The rounding mode and digit count reach only this branch and drawPriceRounded;
                // other branches always truncate to 10 places.
                drawPriceRounded(canvas, txt, item, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, externalPaint, textAlign, txt2, roundingMode, decimalDigits);
            } else {
                // 依商品狀態內縮文字起點
                float localX;
                // Indent rule, repeated in several branches. It applies only when colorByTag is
                // set and the item's classes is present and not "0". A productStatus that fails to
                // parse counts as 0.
                if (item != null && colorByTag) {
                    String classes = item.classes;
                    if (classes != null && !classes.equals("0")) {
                        String productStatus = item.productStatus;
                        if (productStatus != null && !productStatus.equals("")) {
                            long status;
                            try {
                                status = Long.parseLong(item.productStatus);
                            } catch (Exception e) {
                                status = 0L;
                            }
                            // No indent when the status is 0 or less, or has bit 0x80, 0x100 or
                            // 0x200 set, as long as bit 0x400 is clear. Examples: 0x80 → no
                            // indent; 0x480 → indent, since 0x400 is set; 0x1 → indent.
                            if ((status <= 0L || (status & 0x80L) > 0L || (status & 0x100L) > 0L
                                    || (status & 0x200L) > 0L) && (status & 0x400L) <= 0L) {
                                localX = cellLeft;
                            } else {
                                // The indent moves the start 25 dp right and narrows the width by
                                // the same amount, so right-aligned and centred text stay inside
                                // the cell. context must be an Activity for this cast.
                                Activity activity = (Activity) context;
                                cellWidth -= DisplayUtil.dpToPx(activity, 25);
                                float offset = DisplayUtil.dpToPx(activity, 25);
                                localX = offset + cellLeft;
                            }
                        } else {
                            // An empty or missing productStatus also indents, when classes is set.
                            Activity activity = (Activity) context;
                            cellWidth -= DisplayUtil.dpToPx(activity, 25);
                            float offset = DisplayUtil.dpToPx(activity, 25);
                            localX = offset + cellLeft;
                        }
                    } else {
                        localX = cellLeft;
                    }
                } else {
                    localX = cellLeft;
                }
                // Drawn with the external paint and the possibly narrowed width; no background is
                // painted in this path beyond the rectangle above.
                drawFittedText(canvas, priceText, localX, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, externalPaint);
            }
        } else {
            // Defaults shared by the remaining cell types: "--" as the shown text and "-" as the
            // sign, which a branch keeps unless it changes it.
            String displayText = "--";
            String sign = "-";
            if (cellType.equals("RECOMMEND_NOTE")) {
                if (item != null) {
                    // The note is a JSON object stored as a string in specialTag under this key;
                    // its "note" field is the text. Invalid JSON or a missing field is caught and
                    // leaves "--".
                    String noteJson = (String) item.specialTag.get("I_A0");//個股推薦註記
                    if (!TextUtils.isEmpty(noteJson)) {
                        try {
                            String note = new JSONObject(noteJson).getString("note");
                            StringBuilder fmtStringBuilder = new StringBuilder();
                            char[] textChar = note.toCharArray();
                            int totalLength = 0;
                            // Wrapping counts characters in U+4E00–U+9FA5 as 2 and others as 1,
                            // and inserts a line break before the next character when the running
                            // count is exactly 24.
                            for (int index = 0; index < note.length(); index++) {
                                // Twelve double-width characters reach 24, so the thirteenth
                                // starts the second line. Twenty-three single-width characters
                                // followed by a double one jump from 23 to 25 and get no break.
                                // Only one break can occur, because the count only grows.
                                if (totalLength == 24) {
                                    fmtStringBuilder.append("\n");
                                }
                                if (containsChinese(String.valueOf(textChar[index]))) {
                                    totalLength += 2;
                                } else {
                                    totalLength++;
                                }
                                fmtStringBuilder.append(textChar[index]);
                            }
                            displayText = fmtStringBuilder.toString();
                        } catch (Exception e) {
                        }
                    }
                }
                // Notes are drawn in white on the skin cell background.
                textPaint.setColor(Color.WHITE);
                backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));
                // A wrapped note is laid out by StaticLayout, which honours the inserted break.
                // Its layout width is the whole canvas width, and the canvas is translated to the
                // cell's top-left corner; save and restore undo the translation.
                if (displayText.contains("\n")) {
                    TextPaint recTextPaint = new TextPaint();
                    recTextPaint.setColor(Color.WHITE);
                    recTextPaint.setTextSize(baseTextSize);
                    canvas.drawRect(cellLeft, cellTop, cellRight, cellBottom, backgroundPaint);
                    Layout staticLayout = new StaticLayout(displayText, recTextPaint, canvas.getWidth(),
                            Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
                    canvas.save();
                    recTextPaint.setTextAlign(Paint.Align.LEFT);
                    canvas.translate(cellLeft, cellTop);
                    staticLayout.draw(canvas);
                    canvas.restore();
                } else {
                    // A single-line note is fitted into the cell like any other text.
                    drawFittedText(canvas, displayText, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
                }
            } else if (cellType.equals("DEAL") || cellType.equals("ODD_INTRA_DEAL")) {
                String priceText = "--";
                // No item: "--" in primaryText when stockIndex is 3, otherwise emptyText. This
                // stockIndex choice recurs in most branches for empty values.
                if (item == null) {
                    if (CommonInfo.stockIndex == 3) {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
                    } else {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                    }
                    backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));
                } else {
                    String deal;
                    if (value == null) {
                        // The field read follows the cell type, oddIntraDeal for ODD_INTRA_DEAL
                        // and deal otherwise, unless value overrides both.
                        if (cellType.equals("ODD_INTRA_DEAL")) {
                            deal = item.oddIntraDeal;
                        } else {
                            deal = item.deal;
                        }
                    } else {
                        deal = currentValue;
                    }
                    // "0", "--" and "-" count as no deal and keep "--".
                    if (deal != null && !deal.equals("0") && !deal.equals("--") && !deal.equals("-")) {
                        // Limit checks compare strings, so "10.0" and "10.00" do not match each
                        // other. On a match the text takes primaryText over the limit background.
                        if (item.upPrice != null && item.upPrice.equals(deal)) {
                            textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));//設定字色
                            backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.limitUpBackground));//設定背景色
                        } else if (item.downPrice != null && item.downPrice.equals(deal)) {
                            textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));//設定字色
                            backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.limitDownBackground));//設定背景色
                        } else if (item.yClose != null) {
                            textPaint.setColor(compareNumericStrings(item.yClose, deal));//設定字色
                        } else {
                            backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));//設定背景色
                        }
                        priceText = PriceFormatUtils.formatByMarket(item.marketType, deal);
                    } else {
                        if (CommonInfo.stockIndex == 3) {
                            textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
                        } else {
                            textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                        }
                        backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));
                    }
                }
                canvas.drawRect(cellLeft, cellTop, cellRight, cellBottom, backgroundPaint);
                // Type-10 items draw the fraction form through drawPrice. Others apply the indent
                // rule and then fit the text.
                if (AppConfigHelper.isMarketType10(context, item)) {
                    drawPrice(canvas, priceText, item, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textPaint, textAlign);
                } else {
                    // 依商品狀態內縮文字起點
                    float localX;
                    if (item != null && colorByTag) {
                        String classes = item.classes;
                        if (classes != null && !classes.equals("0")) {
                            String productStatus = item.productStatus;
                            if (productStatus != null && !productStatus.equals("")) {
                                long status;
                                try {
                                    status = Long.parseLong(item.productStatus);
                                } catch (Exception e) {
                                    status = 0L;
                                }
                                if ((status <= 0L || (status & 0x80L) > 0L || (status & 0x100L) > 0L
                                        || (status & 0x200L) > 0L) && (status & 0x400L) <= 0L) {
                                    localX = cellLeft;
                                } else {
                                    Activity activity = (Activity) context;
                                    cellWidth -= DisplayUtil.dpToPx(activity, 25);
                                    float offset = DisplayUtil.dpToPx(activity, 25);
                                    localX = offset + cellLeft;
                                }
                            } else {
                                Activity activity = (Activity) context;
                                cellWidth -= DisplayUtil.dpToPx(activity, 25);
                                float offset = DisplayUtil.dpToPx(activity, 25);
                                localX = offset + cellLeft;
                            }
                        } else {
                            localX = cellLeft;
                        }
                    } else {
                        localX = cellLeft;
                    }
                    drawFittedText(canvas, priceText, localX, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
                }
            } else if (cellType.equals("DEAL_LAND")) {
                String priceText;
                if (item == null) {
                    if (CommonInfo.stockIndex == 3) {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
                    } else {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                    }
                    backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));
                    priceText = "--";
                } else {
                    // DEAL_LAND reads only item.deal; it has no odd-lot variant.
                    String deal = value == null ? item.deal : currentValue;
                    if (deal != null && !deal.equals("0") && !deal.equals("--") && !deal.equals("-")) {
                        if (item.upPrice != null && item.upPrice.equals(deal)) {
                            textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));//設定字色
                            backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.limitUpBackground));//設定背景色
                        } else if (item.downPrice != null && item.downPrice.equals(deal)) {
                            textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));//設定字色
                            backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.limitDownBackground));//設定背景色
                        } else if (item.yClose != null) {
                            int txtColor;
                            // Colour by upDnFlag: "+" or "*" red, "-" or "/" green, "=" yellow,
                            // and white for any other or a null flag.
                            if (item.upDnFlag != null) {
                                if (item.upDnFlag.equals("+") || item.upDnFlag.equals("*")) {
                                    txtColor = Color.RED;
                                } else if (item.upDnFlag.equals("-") || item.upDnFlag.equals("/")) {
                                    txtColor = Color.GREEN;
                                } else if (item.upDnFlag.equals("=")) {
                                    txtColor = Color.YELLOW;
                                } else {
                                    txtColor = Color.WHITE;
                                }
                            } else {
                                txtColor = Color.WHITE;
                            }
                            textPaint.setColor(txtColor);
                        } else {
                            backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));//設定背景色
                        }
                        priceText = PriceFormatUtils.formatByMarket(item.marketType, deal);
                    } else {
                        if (CommonInfo.stockIndex == 3) {
                            textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));//設定字色
                        } else {
                            textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.neutralText));
                        }
                        backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));//設定背景色
                        priceText = "--";
                    }
                }
                canvas.drawRect(cellLeft, cellTop, cellRight, cellBottom, backgroundPaint);
                if (AppConfigHelper.isMarketType10(context, item)) {
                    // For type 10, an external paint is used only when stockIndex is 0.
                    // drawValueWithRatio changes that paint's size and alignment.
                    if (externalPaint != null && CommonInfo.stockIndex == 0) {
                        drawValueWithRatio(canvas, priceText, item, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, externalPaint, textAlign);
                    } else {
                        drawValueWithRatio(canvas, priceText, item, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textPaint, textAlign);
                    }
                } else {
                    // 依商品狀態內縮文字起點
                    float localX;
                    if (item != null && colorByTag) {
                        String classes = item.classes;
                        if (classes != null && !classes.equals("0")) {
                            String productStatus = item.productStatus;
                            if (productStatus != null && !productStatus.equals("")) {
                                long status;
                                try {
                                    status = Long.parseLong(item.productStatus);
                                } catch (Exception e) {
                                    status = 0L;
                                }
                                if ((status <= 0L || (status & 0x80L) > 0L || (status & 0x100L) > 0L
                                        || (status & 0x200L) > 0L) && (status & 0x400L) <= 0L) {
                                    localX = cellLeft;
                                } else {
                                    Activity activity = (Activity) context;
                                    cellWidth -= DisplayUtil.dpToPx(activity, 25);
                                    float offset = DisplayUtil.dpToPx(activity, 25);
                                    localX = offset + cellLeft;
                                }
                            } else {
                                Activity activity = (Activity) context;
                                cellWidth -= DisplayUtil.dpToPx(activity, 25);
                                float offset = DisplayUtil.dpToPx(activity, 25);
                                localX = offset + cellLeft;
                            }
                        } else {
                            localX = cellLeft;
                        }
                    } else {
                        localX = cellLeft;
                    }
                    drawFittedText(canvas, priceText, localX, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
                }
            } else if (cellType.equals("DEAL_LAND_GRID")) {
                String priceText;
                if (item == null) {
                    if (CommonInfo.stockIndex == 3) {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
                    } else {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                    }
                    backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));
                    priceText = "--";
                } else {
                    // DEAL_LAND_GRID picks its value like DEAL_LAND but colours it differently
                    // below.
                    String deal = value == null ? item.deal : currentValue;
                    if (deal != null && !deal.equals("0") && !deal.equals("--") && !deal.equals("-")) {
                        int txtColor;
                        // Here "*" and "/" are excluded first and fall to white. "+" is red, "-"
                        // green, "=" the constant 0xFFFFB600, and anything else white.
                        if (item.upDnFlag != null && !item.upDnFlag.equals("*") && !item.upDnFlag.equals("/")) {
                            if (item.upDnFlag.equals("+")) {
                                txtColor = Color.RED;
                            } else if (item.upDnFlag.equals("-")) {
                                txtColor = Color.GREEN;
                            } else if (item.upDnFlag.equals("=")) {
                                txtColor = 0xFFFFB600;
                            } else {
                                txtColor = Color.WHITE;
                            }
                        } else {
                            txtColor = Color.WHITE;
                        }
                        textPaint.setColor(txtColor);
                        // No limit background in this branch; only the flag colour marks the
                        // value.
                        priceText = PriceFormatUtils.formatByMarket(item.marketType, deal);
                    } else {
                        if (CommonInfo.stockIndex == 3) {
                            textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
                        } else {
                            textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.neutralText));
                        }
                        backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));
                        priceText = "--";
                    }
                }
                canvas.drawRect(cellLeft, cellTop, cellRight, cellBottom, backgroundPaint);
                if (AppConfigHelper.isMarketType10(context, item)) {
                    drawValueWithRatio(canvas, priceText, item, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textPaint, textAlign);
                } else {
                    // 依商品狀態內縮文字起點
                    float localX;
                    if (item != null && colorByTag) {
                        String classes = item.classes;
                        if (classes != null && !classes.equals("0")) {
                            String productStatus = item.productStatus;
                            if (productStatus != null && !productStatus.equals("")) {
                                long status;
                                try {
                                    status = Long.parseLong(item.productStatus);
                                } catch (Exception e) {
                                    status = 0L;
                                }
                                if ((status <= 0L || (status & 0x80L) > 0L || (status & 0x100L) > 0L
                                        || (status & 0x200L) > 0L) && (status & 0x400L) <= 0L) {
                                    localX = cellLeft;
                                } else {
                                    Activity activity = (Activity) context;
                                    cellWidth -= DisplayUtil.dpToPx(activity, 25);
                                    float offset = DisplayUtil.dpToPx(activity, 25);
                                    localX = offset + cellLeft;
                                }
                            } else {
                                Activity activity = (Activity) context;
                                cellWidth -= DisplayUtil.dpToPx(activity, 25);
                                float offset = DisplayUtil.dpToPx(activity, 25);
                                localX = offset + cellLeft;
                            }
                        } else {
                            localX = cellLeft;
                        }
                    } else {
                        localX = cellLeft;
                    }
                    drawFittedText(canvas, priceText, localX, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
                }
            } else if (cellType.equals("DEAL_MINUTE")) {
                if (item == null) {
                    if (CommonInfo.stockIndex == 3) {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
                    } else {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                    }
                    backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));
                } else {
                    // The value is scaled by the item's specialTag and then formatted. The
                    // emptiness test uses the formatted text, while the limit and colour tests
                    // below use the raw value.
                    String txtStr = PriceFormatUtils.formatByMarket(item.marketType, StockItemHelper.scaleByTag(item.specialTag, value));
                    if (txtStr != null && !txtStr.equals("0") && !txtStr.equals("--") && !txtStr.equals("-")) {
                        if (item.upPrice != null && item.upPrice.equals(value)) {
                            textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));//設定字色
                            backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.limitUpBackground));//設定背景色
                        } else if (item.downPrice != null && item.downPrice.equals(value)) {
                            textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));//設定字色
                            backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.limitDownBackground));//設定背景色
                        } else {
                            // 0 is a fully transparent colour, so the rectangle drawn below leaves
                            // the canvas unchanged in this case.
                            backgroundPaint.setColor(0);//設定背景色
                            textPaint.setColor(compareNumericStrings(item.yClose, value));//設定字色
                        }
                        // displayText keeps its initial "--" unless this assignment runs.
                        displayText = txtStr;
                    } else {
                        if (CommonInfo.stockIndex == 3) {
                            textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
                        } else {
                            textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                        }
                        backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));
                    }
                }
                // The background uses left plus width, which equals cellRight in this branch.
                canvas.drawRect(cellLeft, cellTop, cellLeft + cellWidth, cellTop + cellHeight, backgroundPaint);
                if (AppConfigHelper.isMarketType10(context, item)) {
                    drawPrice(canvas, displayText, item, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textPaint, textAlign);
                } else {
                    drawFittedText(canvas, displayText, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
                }
            } else if (cellType.equals("CODE")) {
                int cellTextColor;
                // A text colour of 0 means the paint's colour is left alone. Market "05" and "04"
                // pick skin colours; other markets pick 0.
                if (item != null) {
                    if (item.marketType != null) {
                        if (item.marketType.equals("05")) {
                            cellTextColor = SkinUtility.getSkinColor(ThemeColors.specialMarketText);
                        } else if (item.marketType.equals("04")) {
                            cellTextColor = SkinUtility.getSkinColor(ThemeColors.primaryText);
                        } else {
                            cellTextColor = 0;
                        }
                    } else {
                        cellTextColor = 0;
                    }
                    // A classes other than "0" gives red and takes precedence over the product
                    // status.
                    if (item.classes != null && !item.classes.equals("0")) {
                        cellTextColor = Color.RED;
                    } else if (item.productStatus != null && item.productStatus.length() > 0) {
                        try {
                            long status = Long.parseLong(item.productStatus);
                            // Status bits: 0x20 or 0x40 set → red. Otherwise 0x400 set → white
                            // when CommonInfo.showHeader is on, yellow when it is off. Otherwise
                            // the market colour stays. A status that fails to parse keeps the
                            // market colour.
                            if ((status & 0x20L) <= 0L && (status & 0x40L) <= 0L) {
                                if ((status & 0x400L) > 0L) {
                                    if (CommonInfo.showHeader) {
                                        cellTextColor = Color.WHITE;
                                    } else {
                                        cellTextColor = Color.YELLOW;
                                    }
                                }
                            } else {
                                cellTextColor = Color.RED;
                            }
                        } catch (Exception e) {
                        }
                    }
                } else {
                    cellTextColor = 0;
                }
                // The code text is item.code, drawn by drawTextInRect with no background.
                if (externalPaint == null) {
                    if (cellTextColor != 0) {
                        textPaint.setColor(cellTextColor);//設定字色
                    }
                    drawTextInRect(context, cellLeft, cellTop, cellRight, cellBottom, canvas, baseTextSize, textPaint, item.code, textAlign);
                } else {
                    if (cellTextColor != 0) {
                        externalPaint.setColor(cellTextColor);//設定字色
                    }
                    drawTextInRect(context, cellLeft, cellTop, cellRight, cellBottom, canvas, baseTextSize, externalPaint, item.code, textAlign);
                }
            } else if (cellType.equals("UPDN_PRICE") || cellType.equals("ODD_INTRA_UPDN_PRICE")) {
                backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));
                String priceText;
                if (item == null) {
                    if (CommonInfo.stockIndex == 3) {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
                    } else {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                    }
                    priceText = "--";
                    sign = "";
                } else {
                    String flag;
                    // The flag source follows the cell type unless value overrides it. Here value
                    // stands for the flag, not for a price.
                    if (value == null) {
                        if (cellType.equals("ODD_INTRA_UPDN_PRICE")) {
                            flag = item.oddIntraUpDnFlag;
                        } else {
                            flag = item.upDnFlag;
                        }
                    } else {
                        flag = currentValue;
                    }
                    // "=" and "!" show "--". Any other non-null flag shows the item's change.
                    if (flag != null && !flag.equals("=") && !flag.equals("!")) {
                        int color;
                        // The colour comes from yClose against the matching deal, not from the
                        // flag.
                        if (cellType.equals("ODD_INTRA_UPDN_PRICE")) {
                            color = compareNumericStrings(item.yClose, item.oddIntraDeal);
                        } else {
                            color = compareNumericStrings(item.yClose, item.deal);
                        }
                        textPaint.setColor(color);
                        // sign starts as "-" and stays so for "-" and "/". "+" and "*" give "+",
                        // other flags give none. Example: flag "-" with upDnPrice "0.5" → "-0.5";
                        // flag "*" → "+0.5".
                        if (flag.equals("+") || flag.equals("*")) {
                            sign = "+";
                        } else if (!flag.equals("-") && !flag.equals("/")) {
                            sign = "";
                        }
                        if (cellType.equals("ODD_INTRA_UPDN_PRICE")) {
                            priceText = sign + PriceFormatUtils.formatByMarket(item.marketType, item.oddIntraUpDnPrice);
                        } else {
                            priceText = sign + PriceFormatUtils.formatByMarket(item.marketType, item.upDnPrice);
                        }
                        if (showTriangle) {
                            StringBuilder sb = new StringBuilder(priceText);
                            // 根據顏色插入不同的字元
                            if (color == SkinUtility.getSkinColor(ThemeColors.fallText)) {
                                sb.insert(0, context.getResources().getString(ResourceIds.TriangleDown));
                            } else if (color == SkinUtility.getSkinColor(ThemeColors.riseText)) {
                                sb.insert(0, context.getResources().getString(ResourceIds.TriangleUp));
                            } else {
                                sb.insert(0, context.getResources().getString(ResourceIds.Circle));
                            }
                            priceText = sb.toString();
                        }
                    } else {
                        if (CommonInfo.stockIndex == 3) {
                            textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
                        } else {
                            textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                        }
                        priceText = "--";
                        sign = "";
                    }
                }
                canvas.drawRect(cellLeft, cellTop, cellLeft + cellWidth, cellTop + cellHeight, backgroundPaint);
                if (AppConfigHelper.isMarketType10(context, item)) {
                    // The sign also goes in as the prefix. Since priceText already starts with it,
                    // drawPriceRounded's plain branch draws the signed text as it is, and its
                    // fraction branch writes the prefix before the unsigned integer. A text with a
                    // marker prefix does not parse as a number and is drawn whole.
                    drawPriceWithPrefix(canvas, priceText, item, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textPaint, textAlign, sign);
                } else {
                    drawFittedText(canvas, priceText, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
                }
            } else if (cellType.equals("ODD_INTRA_SPREAD")) {
                backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));//設定背景色
                if (item == null) {
                    if (CommonInfo.stockIndex == 3) {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
                    } else {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                    }
                } else {
                    // Colours come from the skin's rise, fall and flat colours. "+" and "*" add
                    // "+", "-" and "/" keep the default "-", and other flags get no sign.
                    String status = value == null ? item.oddIntraSpreadFlag : currentValue;
                    if (status != null && !status.equals("=") && !status.equals("!")) {
                        if (status.equals("+") || status.equals("*")) {
                            textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.riseText));
                            sign = "+";
                        } else if (status.equals("-") || status.equals("/")) {
                            textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.fallText));
                        } else {
                            if (CommonInfo.stockIndex == 3) {
                                textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
                            } else {
                                textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.flatText));
                            }
                            sign = "";
                        }
                        // displayText stays "--" for a missing flag or for "=" or "!".
                        displayText = sign + PriceFormatUtils.formatByMarket(item.marketType, item.oddIntraSpread);
                    } else if (CommonInfo.stockIndex == 3) {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
                    } else {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                    }
                }
                canvas.drawRect(cellLeft, cellTop, cellLeft + cellWidth, cellTop + cellHeight, backgroundPaint);
                drawFittedText(canvas, displayText, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
            } else if (cellType.equals("ODD_INTRA_SPREAD_RATE")) {
                backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));//設定背景色
                if (item == null) {
                    // Odd-lot spread rates use fixed colours, yellow for every empty or neutral
                    // case.
                    textPaint.setColor(Color.YELLOW);
                } else {
                    String rate = value == null ? item.oddIntraSpreadRate : currentValue;
                    // The regex rejects zero rates such as "0" or "0.00". A non-zero rate gets "%"
                    // appended only when the spread flag is set and is not "=" or "!".
                    if (rate != null && !rate.matches("^[0]+(\\.[0]+)?$")) {
                        String status = item.oddIntraSpreadFlag;
                        if (!TextUtils.isEmpty(status) && !status.equals("=") && !status.equals("!")) {
                            if (status.equals("+") || status.equals("*")) {
                                textPaint.setColor(Color.RED);
                            } else if (status.equals("-") || status.equals("/")) {
                                // The falling colour here is the constant 0xFF00C900.
                                textPaint.setColor(0xFF00C900);
                            } else {
                                textPaint.setColor(Color.YELLOW);
                            }
                            displayText = new StringBuffer().append(rate).append("%").toString();
                        } else {
                            textPaint.setColor(Color.YELLOW);
                        }
                    } else {
                        textPaint.setColor(Color.YELLOW);
                    }
                }
                canvas.drawRect(cellLeft, cellTop, cellLeft + cellWidth, cellTop + cellHeight, backgroundPaint);
                drawFittedText(canvas, displayText, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
            } else if (cellType.equals("UPDN_PRICE_LAND_GRID")) {
                backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));
                if (item == null) {
                    if (CommonInfo.stockIndex == 3) {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
                    } else {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                    }
                    sign = "";
                } else {
                    // The shown change comes from upDnPrice; the value only overrides the flag.
                    String flagText = value == null ? item.upDnFlag : currentValue;
                    if (flagText != null && !flagText.equals("=") && !flagText.equals("!")) {
                        // A "--" value whose item flag is "!" is shown as "--" in primaryText with
                        // no sign.
                        if (flagText.equals("--") && item.upDnFlag != null && item.upDnFlag.equals("!")) {
                            textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
                            sign = "";
                        } else {
                            int txtColor;
                            // Same flag colours as DEAL_LAND_GRID: "*" and "/" white, "+" red, "-"
                            // green, "=" 0xFFFFB600.
                            if (item.upDnFlag != null && !item.upDnFlag.equals("*") && !item.upDnFlag.equals("/")) {
                                if (item.upDnFlag.equals("+")) {
                                    txtColor = Color.RED;
                                } else if (item.upDnFlag.equals("-")) {
                                    txtColor = Color.GREEN;
                                } else if (item.upDnFlag.equals("=")) {
                                    txtColor = 0xFFFFB600;
                                } else {
                                    txtColor = Color.WHITE;
                                }
                            } else {
                                txtColor = Color.WHITE;
                            }
                            textPaint.setColor(txtColor);
                            if (flagText.equals("+") || flagText.equals("*")) {
                                sign = "+";
                            } else if (!flagText.equals("-") && !flagText.equals("/")) {
                                sign = "";
                            }
                            // Outside stockIndex 0 the sign is dropped, so only the colour shows
                            // the direction.
                            if (CommonInfo.stockIndex != 0) {
                                sign = "";
                            }
                            flagText = sign + PriceFormatUtils.formatByMarket(item.marketType, item.upDnPrice);
                            if (showTriangle) {
                                StringBuilder sb = new StringBuilder(flagText);
                                // The marker is chosen by comparing the fixed colours above with
                                // skin colours, so which marker appears depends on the skin's
                                // colour values.
                                if (txtColor == SkinUtility.getSkinColor(ThemeColors.fallText)) {
                                    sb.insert(0, context.getResources().getString(ResourceIds.TriangleDown));
                                } else if (txtColor == SkinUtility.getSkinColor(ThemeColors.riseText)) {
                                    sb.insert(0, context.getResources().getString(ResourceIds.TriangleUp));
                                } else {
                                    sb.insert(0, context.getResources().getString(ResourceIds.Circle));
                                }
                                flagText = sb.toString();
                            }
                        }
                        displayText = flagText;
                    } else {
                        if (CommonInfo.stockIndex == 3) {
                            textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
                        } else {
                            textPaint.setColor(0xFFFFB600);
                        }
                        sign = "";
                    }
                }
                canvas.drawRect(cellLeft, cellTop, cellLeft + cellWidth, cellTop + cellHeight, backgroundPaint);
                if (AppConfigHelper.isMarketType10(context, item)) {
                    // Type 10 draws inline ratios with the sign as prefix and returns early; other
                    // items fall through to fitted text.
                    if (externalPaint != null && CommonInfo.stockIndex == 0) {
                        drawValueWithRatio(canvas, displayText, item, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, externalPaint, textAlign, sign);
                        return;
                    }
                    drawValueWithRatio(canvas, displayText, item, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textPaint, textAlign, sign);
                    return;
                }
                drawFittedText(canvas, displayText, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
            } else if (cellType.equals("UPDN_PRICE_LAND") || cellType.equals("ODD_INTRA_UPDN_PRICE_LAND")) {
                backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));
                String priceText;
                if (item == null) {
                    if (CommonInfo.stockIndex == 3) {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
                    } else {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                    }
                    priceText = "--";
                    sign = "";
                } else {
                    String flag;
                    if (value == null) {
                        if (cellType.equals("ODD_INTRA_UPDN_PRICE_LAND")) {
                            flag = item.oddIntraUpDnFlag;
                        } else {
                            flag = item.upDnFlag;
                        }
                    } else {
                        flag = currentValue;
                    }
                    if (flag != null && !flag.equals("=") && !flag.equals("!")) {
                        int txtColor;
                        // Colours come from the flag itself: "+" or "*" red, "-" or "/" green, any
                        // other white.
                        if (flag.equals("+") || flag.equals("*")) {
                            txtColor = Color.RED;
                        } else if (flag.equals("-") || flag.equals("/")) {
                            txtColor = Color.GREEN;
                        } else if (flag.equals("=")) {
                            txtColor = Color.YELLOW;
                        } else {
                            txtColor = Color.WHITE;
                        }
                        textPaint.setColor(txtColor);
                        if (flag.equals("+") || flag.equals("*")) {
                            sign = "+";
                        } else if (!flag.equals("-") && !flag.equals("/")) {
                            sign = "";
                        }
                        // The sign is kept only at stockIndex 0.
                        if (CommonInfo.stockIndex != 0) {
                            sign = "";
                        }
                        if (cellType.equals("ODD_INTRA_UPDN_PRICE_LAND")) {
                            // The odd-lot variant never shows a sign, and its prefix is cleared
                            // too.
                            priceText = "" + PriceFormatUtils.formatByMarket(item.marketType, item.oddIntraUpDnPrice);
                            sign = "";
                        } else {
                            priceText = sign + PriceFormatUtils.formatByMarket(item.marketType, item.upDnPrice);
                        }

                        //替漲跌顯示
                        if (showTriangle) {
                            StringBuilder sb = new StringBuilder(priceText);
                            // 根據顏色插入不同的字元
                            if (txtColor == SkinUtility.getSkinColor(ThemeColors.fallText)) {
                                sb.insert(0, context.getResources().getString(ResourceIds.TriangleDown));
                            } else if (txtColor == SkinUtility.getSkinColor(ThemeColors.riseText)) {
                                sb.insert(0, context.getResources().getString(ResourceIds.TriangleUp));
                            } else {
                                sb.insert(0, context.getResources().getString(ResourceIds.Circle));
                            }
                            priceText = sb.toString();
                        }
                    } else {
                        if (CommonInfo.stockIndex == 3) {
                            textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
                        } else {
                            // Empty or neutral changes are drawn in yellow unless stockIndex is 3.
                            textPaint.setColor(Color.YELLOW);
                        }
                        priceText = "--";
                        sign = "";
                    }
                }
                canvas.drawRect(cellLeft, cellTop, cellLeft + cellWidth, cellTop + cellHeight, backgroundPaint);
                if (AppConfigHelper.isMarketType10(context, item)) {
                    if (externalPaint != null && CommonInfo.stockIndex == 0) {
                        drawValueWithRatio(canvas, priceText, item, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, externalPaint, textAlign, sign);
                        return;
                    }
                    drawValueWithRatio(canvas, priceText, item, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textPaint, textAlign, sign);
                    return;
                }
                drawFittedText(canvas, priceText, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
            } else if (cellType.equals("RANGE") || cellType.equals("ODD_INTRA_RANGE")) {
                String priceText = "--";
                backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));
                if (item == null) {
                    if (CommonInfo.stockIndex == 3) {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
                    } else {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                    }
                } else {
                    // RANGE and its odd-lot variant read range or oddIntraRange unless value
                    // overrides.
                    String range;
                    if (value == null) {
                        if (cellType.equals("ODD_INTRA_RANGE")) {
                            range = item.oddIntraRange;
                        } else {
                            range = item.range;
                        }
                    } else {
                        range = currentValue;
                    }
                    // Only "0" counts as empty here; "--" is drawn as given, in the comparison
                    // colour.
                    if (range != null && !range.equals("0")) {
                        if (cellType.equals("ODD_INTRA_RANGE")) {
                            textPaint.setColor(compareNumericStrings(item.yClose, item.oddIntraDeal));
                        } else {
                            textPaint.setColor(compareNumericStrings(item.yClose, item.deal));
                        }
                        // With wrapParens the range is put in parentheses: "1.25%" → "(1.25%)".
                        if (wrapParens) {
                            StringBuilder sb = new StringBuilder(range);
                            sb.insert(0, "(").insert(sb.toString().length(), ")");
                            priceText = sb.toString();
                        } else {
                            priceText = range;
                        }
                    } else if (CommonInfo.stockIndex == 3) {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
                    } else {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                    }
                }
                canvas.drawRect(cellLeft, cellTop, cellLeft + cellWidth, cellTop + cellHeight, backgroundPaint);
                drawFittedText(canvas, priceText, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
            } else if (cellType.equals("FLAP") || cellType.equals("ODD_INTRA_FLAP")) {
                String priceText = "--";
                backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));
                if (item == null) {
                    if (CommonInfo.stockIndex == 3) {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.neutralText));
                    } else {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                    }
                } else {
                    String flap;
                    if (value == null) {
                        if (cellType.equals("ODD_INTRA_FLAP")) {
                            flap = item.oddIntraFlap;
                        } else {
                            flap = item.flap;
                        }
                    } else {
                        flap = currentValue;
                    }
                    // Both outcomes use the same neutral or empty colours; the value only decides
                    // between itself and "--".
                    if (flap != null && !flap.equals("0")) {
                        if (CommonInfo.stockIndex == 3) {
                            textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.neutralText));
                        } else {
                            textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                        }
                        priceText = flap;
                    } else if (CommonInfo.stockIndex == 3) {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.neutralText));
                    } else {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                    }
                }
                canvas.drawRect(cellLeft, cellTop, cellLeft + cellWidth, cellTop + cellHeight, backgroundPaint);
                drawFittedText(canvas, priceText, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
            } else if (cellType.equals("VOLUME") || cellType.equals("ODD_INTRA_VOLUME")) {
                String priceText = "--";
                // emptyText is the default volume colour; the branches below refine it.
                textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));
                if (item == null) {
                    if (CommonInfo.stockIndex == 3) {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
                    } else if (cellType.equals("ODD_INTRA_VOLUME") && colorCycle != null) {
                        textPaint.setColor(colorCycle[0]);
                    } else {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                    }
                } else {
                    String volume;
                    if (value == null) {
                        if (cellType.equals("ODD_INTRA_VOLUME")) {
                            // ODD_INTRA_VOLUME uses colorCycle[0] or the constant 0xFFFFB600. Type
                            // "ZZ" items show item.buy in this column instead of the volume.
                            if (colorCycle != null) {
                                textPaint.setColor(colorCycle[0]);
                            } else {
                                textPaint.setColor(0xFFFFB600);
                            }
                            volume = item.oddIntraVolume;
                        } else if (item.type != null && item.type.equals("ZZ")) {
                            textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                            volume = item.buy;
                        } else {
                            textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                            volume = item.volume;
                        }
                    } else {
                        volume = currentValue;
                    }
                    if (volume != null && !volume.equals("0")) {
                        // formatValue turns the raw volume into display text for the market; zero
                        // or missing volume stays "--".
                        priceText = formatValue(context, volume, item.marketType, item.type, item.unit);
                    } else if (CommonInfo.stockIndex == 3) {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
                    } else {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                    }
                }
                canvas.drawRect(cellLeft, cellTop, cellLeft + cellWidth, cellTop + cellHeight, backgroundPaint);
                drawFittedText(canvas, priceText, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
            } else if (cellType.equals("BUY")) {
                if (item == null) {
                    if (CommonInfo.stockIndex == 3) {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
                    } else {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                    }
                    backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));
                } else {
                    String buy = value == null ? item.buy : currentValue;
                    // "0" and "--" count as no bid.
                    if (buy != null && !buy.equals("0") && !buy.equals("--")) {
                        // For type "ZZ" items the buy price is not shown: only the colours are
                        // set, and displayText stays "--".
                        if (item.type != null && item.type.equals("ZZ")) {
                            if (CommonInfo.stockIndex == 3) {
                                textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
                            } else {
                                textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                            }
                            backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));
                        } else {
                            if (item.upPrice != null && item.upPrice.equals(buy)) {
                                textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));//設定字色
                                backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.limitUpBackground));//設定背景色
                            } else if (item.downPrice != null && item.downPrice.equals(buy)) {
                                textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));//設定字色
                                backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.limitDownBackground));//設定背景色
                            } else {
                                textPaint.setColor(compareNumericStrings(item.yClose, buy));//設定字色
                                backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));//設定背景色
                            }
                            // 判斷市價訂單
                            String valueTmp = PriceFormatUtils.getPriceTextForItem(item, buy, "buy");
                            // When the text returned equals the market-order literal checked here,
                            // the limit and comparison colours give way to primaryText on the cell
                            // background.
                            if (valueTmp.equals("市價")) {
                                textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));//設定字色
                                backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));//設定背景色
                            }
                            displayText = valueTmp;
                        }
                    } else {
                        if (CommonInfo.stockIndex == 3) {
                            textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
                        } else {
                            textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                        }
                        backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));
                    }
                }
                canvas.drawRect(cellLeft, cellTop, cellLeft + cellWidth, cellTop + cellHeight, backgroundPaint);
                if (AppConfigHelper.isMarketType10(context, item)) {
                    drawPrice(canvas, displayText, item, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textPaint, textAlign);
                    return;
                }
                drawFittedText(canvas, displayText, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
            } else if (cellType.equals("SELL")) {
                if (item == null) {
                    if (CommonInfo.stockIndex == 3) {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
                    } else {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                    }
                    backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));
                } else {
                    // SELL mirrors BUY, using item.sell and the "sell" key.
                    String sell = value == null ? item.sell : currentValue;
                    if (sell != null && !sell.equals("0") && !sell.equals("--")) {
                        if (item.type != null && item.type.equals("ZZ")) {
                            if (CommonInfo.stockIndex == 3) {
                                textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
                            } else {
                                textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                            }
                            backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));
                        } else {
                            if (item.upPrice != null && item.upPrice.equals(sell)) {
                                textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));//設定字色
                                backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.limitUpBackground));//設定背景色
                            } else if (item.downPrice != null && item.downPrice.equals(sell)) {
                                textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));//設定字色
                                backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.limitDownBackground));//設定背景色
                            } else {
                                textPaint.setColor(compareNumericStrings(item.yClose, sell));//設定字色
                                backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));//設定背景色
                            }
                            // 判斷市價訂單
                            String valueTmp = PriceFormatUtils.getPriceTextForItem(item, sell, "sell");
                            if (valueTmp.equals("市價")) {
                                textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));//設定字色
                                backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));//設定背景色
                            }
                            displayText = valueTmp;
                        }
                    } else {
                        if (CommonInfo.stockIndex == 3) {
                            textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
                        } else {
                            textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                        }
                        backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));
                    }
                }
                canvas.drawRect(cellLeft, cellTop, cellLeft + cellWidth, cellTop + cellHeight, backgroundPaint);
                if (AppConfigHelper.isMarketType10(context, item)) {
                    drawPrice(canvas, displayText, item, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textPaint, textAlign);
                    return;
                }
                drawFittedText(canvas, displayText, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
            } else if (cellType.equals("OPEN") || cellType.equals("ODD_INTRA_OPEN")
                    || cellType.equals("HI") || cellType.equals("ODD_INTRA_HI")
                    || cellType.equals("LOW") || cellType.equals("ODD_INTRA_LOW")) {
                String priceText = "--";
                backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));
                if (item == null) {
                    if (CommonInfo.stockIndex == 3) {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
                    } else {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                    }
                } else {
                    String sValue;
                    // A null value selects the field named by the cell type: the ODD_INTRA_* types
                    // read the odd-lot fields, and LOW is the final fallback.
                    if (value == null) {
                        if (cellType.equals("ODD_INTRA_OPEN")) {
                            sValue = item.oddIntraOpen;
                        } else if (cellType.equals("OPEN")) {
                            sValue = item.open;
                        } else if (cellType.equals("ODD_INTRA_HI")) {
                            sValue = item.oddIntraHi;
                        } else if (cellType.equals("HI")) {
                            sValue = item.hi;
                        } else if (cellType.equals("ODD_INTRA_LOW")) {
                            sValue = item.oddIntraLow;
                        } else {
                            sValue = item.low;
                        }
                    } else {
                        sValue = currentValue;
                    }
                    // Same colour rules as DEAL: limit background on a string match, otherwise the
                    // comparison with yClose.
                    if (sValue != null && !sValue.equals("0") && !sValue.equals("--")) {
                        if (item.upPrice != null && item.upPrice.equals(sValue)) {
                            textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));//設定字色
                            backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.limitUpBackground));//設定背景色
                        } else if (item.downPrice != null && item.downPrice.equals(sValue)) {
                            textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));//設定字色
                            backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.limitDownBackground));//設定背景色
                        } else if (item.yClose != null) {
                            textPaint.setColor(compareNumericStrings(item.yClose, sValue));//設定字色
                        } else {
                            backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));//設定背景色
                        }
                        priceText = PriceFormatUtils.formatByMarket(item.marketType, sValue);
                    } else if (CommonInfo.stockIndex == 3) {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
                    } else {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                    }
                }
                canvas.drawRect(cellLeft, cellTop, cellLeft + cellWidth, cellTop + cellHeight, backgroundPaint);
                if (AppConfigHelper.isMarketType10(context, item)) {
                    drawPrice(canvas, priceText, item, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textPaint, textAlign);
                    return;
                }
                drawFittedText(canvas, priceText, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
            } else if (cellType.equals("YCLOSE")) {
                // The stockIndex colour is set first as the default, and an item with a usable
                // close keeps it.
                if (CommonInfo.stockIndex == 3) {
                    textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.neutralText));
                } else {
                    textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                }
                backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));
                if (item == null) {
                    if (CommonInfo.stockIndex == 3) {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
                    } else {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                    }
                } else {
                    String yClose = value == null ? item.yClose : currentValue;
                    // The close is formatted and tested, then passed through formatByMarket a
                    // second time for display.
                    String formatFmt = PriceFormatUtils.formatByMarket(item.marketType, yClose);
                    if (formatFmt != null && !formatFmt.equals("0") && !formatFmt.equals("--")) {
                        displayText = PriceFormatUtils.formatByMarket(item.marketType, formatFmt);
                    } else if (CommonInfo.stockIndex == 3) {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
                    } else {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                    }
                }
                canvas.drawRect(cellLeft, cellTop, cellLeft + cellWidth, cellTop + cellHeight, backgroundPaint);
                if (AppConfigHelper.isMarketType10(context, item)) {
                    drawPrice(canvas, displayText, item, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textPaint, textAlign);
                    return;
                }
                drawFittedText(canvas, displayText, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
            } else if (cellType.equals("YCLOSE_2")) {
                backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));
                if (item == null) {
                    // YCLOSE_2 always uses neutralText, whatever the value.
                    textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.neutralText));
                } else {
                    String yClose = value == null ? item.yClose : currentValue;
                    String formatFmt = PriceFormatUtils.formatByMarket(item.marketType, yClose);
                    textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.neutralText));
                    if (formatFmt != null && !formatFmt.equals("0") && !formatFmt.equals("--")) {
                        displayText = PriceFormatUtils.formatByMarket(item.marketType, formatFmt);
                    }
                }
                canvas.drawRect(cellLeft, cellTop, cellLeft + cellWidth, cellTop + cellHeight, backgroundPaint);
                if (AppConfigHelper.isMarketType10(context, item)) {
                    drawPrice(canvas, displayText, item, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textPaint, textAlign);
                    return;
                }
                drawFittedText(canvas, displayText, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
            } else if (cellType.equals("DATE") || cellType.equals("ODD_INTRA_DATE")) {
                backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));
                textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                String timeStr;
                if (value == null) {
                    String hour;
                    String minute;
                    String second;
                    if (cellType.equals("ODD_INTRA_DATE")) {
                        // The ODD_INTRA_DATE type reads the odd-lot time fields; a null item gives
                        // null parts.
                        hour = item == null ? null : item.oddIntraHour;
                        minute = item == null ? null : item.oddIntraMinute;
                        second = item == null ? null : item.oddIntraSecond;
                    } else {
                        hour = item == null ? null : item.hour;
                        minute = item == null ? null : item.minute;
                        second = item == null ? null : item.second;
                    }
                    // Builds hh:mm:ss from the time fields, with "00" for each missing one. The
                    // parts are not padded: hour "9", minute null, second "5" → "9:00:5". A null
                    // item gives "00:00:00".
                    timeStr = new StringBuilder()
                            .append(hour == null ? "00" : hour)
                            .append(":")
                            .append(minute == null ? "00" : minute)
                            .append(":")
                            .append(second == null ? "00" : second)
                            .toString();
                } else {
                    // A non-null value is drawn as the time text as it stands.
                    timeStr = currentValue;
                }
                canvas.drawRect(cellLeft, cellTop, cellLeft + cellWidth, cellTop + cellHeight, backgroundPaint);
                if (externalPaint == null) {
                    drawFittedText(canvas, timeStr, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
                    return;
                }
                externalPaint.setTextSize(baseTextSize);
                drawFittedText(canvas, timeStr, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, externalPaint);
            } else if (cellType.equals("CB_VOLUME") || cellType.equals("CS_VOLUME")) {
                backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));
                textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                String priceText;
                if (item == null) {
                    if (CommonInfo.stockIndex == 3) {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
                    } else {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                    }
                    priceText = "--";
                } else if (cellType.equals("CB_VOLUME")) {
                    // Buy-side or sell-side volume, chosen by the type, goes through formatValue
                    // like other volumes.
                    priceText = formatValue(context, value == null ? item.cBVolume : currentValue, item.marketType, item.type, item.unit);
                } else {
                    priceText = formatValue(context, value == null ? item.cSVolume : currentValue, item.marketType, item.type, item.unit);
                }
                canvas.drawRect(cellLeft, cellTop, cellLeft + cellWidth, cellTop + cellHeight, backgroundPaint);
                drawFittedText(canvas, priceText, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
            } else if (cellType.equals("STARTDAY") || cellType.equals("ODD_INTRA_STARTDAY")) {
                String priceText = "--";
                backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));
                if (item == null) {
                    textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
                } else {
                    boolean brightStatus = false;
                    if (cellType.equals("ODD_INTRA_STARTDAY")) {
                        String oddIntraProductStatus = item.oddIntraProductStatus;
                        // For the odd-lot variant, bit 0x100 of oddIntraProductStatus selects the
                        // constant 0xFFE1E1E1 and skips the flag colours.
                        if (oddIntraProductStatus != null && (Long.valueOf(oddIntraProductStatus) & 0x100L) > 0L) {
                            textPaint.setColor(0xFFE1E1E1);
                            brightStatus = true;
                        }
                    }
                    if (!brightStatus) {
                        // In/out flag colours: "0" green, "1" red, null primaryText, any other
                        // emptyText.
                        String ioDishFlag = cellType.equals("ODD_INTRA_STARTDAY") ? item.oddIntraIoDishFlag : item.ioDishFlag;
                        if (ioDishFlag == null) {
                            textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
                        } else if (ioDishFlag.equals("0")) {
                            textPaint.setColor(Color.GREEN);
                        } else if (ioDishFlag.equals("1")) {
                            textPaint.setColor(Color.RED);
                        } else {
                            textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                        }
                    }
                }
                if (item == null) {
                    if (CommonInfo.stockIndex == 3) {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
                    } else {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                    }
                } else {
                    String startDay;
                    if (value == null) {
                        if (cellType.equals("ODD_INTRA_STARTDAY")) {
                            startDay = item.oddIntraStartDay;
                        } else {
                            startDay = item.startDay;
                        }
                    } else {
                        startDay = currentValue;
                    }
                    // An empty start-day value overrides the flag colour with emptyText;
                    // formatValue then shows "--".
                    if (startDay == null || startDay.equals("0") || startDay.equals("--")) {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                    }
                    priceText = formatValue(context, startDay, item.marketType, item.type, item.unit);
                }
                canvas.drawRect(cellLeft, cellTop, cellLeft + cellWidth, cellTop + cellHeight, backgroundPaint);
                drawFittedText(canvas, priceText, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
            } else if (cellType.equals("ADV_PRICE") || cellType.equals("ODD_INTRA_ADV_PRICE")) {
                String priceText = "--";
                // calculateAdvDeal runs on the item before its average fields are read. This
                // branch reads item without a null check, so it needs an item.
                StockItemHelper.calculateAdvDeal(item);
                String advDeal;
                if (value == null) {
                    if (cellType.equals("ODD_INTRA_ADV_PRICE")) {
                        advDeal = item.oddIntraAdvDeal;
                    } else {
                        advDeal = item.advDeal;
                    }
                } else {
                    advDeal = currentValue;
                }
                if (advDeal != null && !advDeal.equals("0") && !advDeal.equals("--")) {
                    // getCompareColorByText compares yClose with the average price text.
                    textPaint.setColor(PriceFormatUtils.getCompareColorByText(item.yClose, advDeal));
                    priceText = advDeal;
                } else if (CommonInfo.stockIndex == 3) {
                    textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
                } else {
                    textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                }
                // No background rectangle is drawn for this cell type.
                drawFittedText(canvas, priceText, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
            } else if (cellType.equals("NOFFSET")) {
                // A non-empty offset is drawn in yellow; a missing, "0" or "--" offset becomes
                // "--" in white.
                String nOffset = value == null ? item.nOffset : currentValue;
                if (nOffset != null && !nOffset.equals("0") && !nOffset.equals("--")) {
                    textPaint.setColor(Color.YELLOW);
                } else {
                    textPaint.setColor(Color.WHITE);
                    nOffset = "--";
                }
                drawFittedText(canvas, nOffset, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
            } else if (cellType.equals("RECKON")) {
                // The same calculation runs before item.reckon is read.
                StockItemHelper.calculateAdvDeal(item);
                String reckon = value == null ? item.reckon : currentValue;
                // Missing, "0" and "--" all show "--"; the colour is always primaryText.
                String reckonText = reckon == null || reckon.equals("0") || reckon.equals("--") ? "--" : reckon;
                textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
                drawFittedText(canvas, reckonText, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
            } else if (cellType.equals("INSIDE") || cellType.equals("ODD_INTRA_INSIDE")) {
                String insideVolume;
                if (value == null) {
                    if (cellType.equals("ODD_INTRA_INSIDE")) {
                        insideVolume = item.oddIntraInsideVolume;
                    } else {
                        insideVolume = item.insideVolume;
                    }
                } else {
                    insideVolume = currentValue;
                }
                // Inside volume is drawn in green when present; the text goes through formatValue,
                // which shows "--" when it is absent.
                if (insideVolume != null && !insideVolume.equals("0") && !insideVolume.equals("--")) {
                    textPaint.setColor(Color.GREEN);
                } else {
                    textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
                }
                drawFittedText(canvas, formatValue(context, insideVolume, item.marketType, item.type, item.unit), cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
            } else if (cellType.equals("OUTSIDE") || cellType.equals("ODD_INTRA_OUTSIDE")) {
                String outsideVolume;
                if (value == null) {
                    if (cellType.equals("ODD_INTRA_OUTSIDE")) {
                        outsideVolume = item.oddIntraOutsideVolume;
                    } else {
                        outsideVolume = item.outsideVolume;
                    }
                } else {
                    outsideVolume = currentValue;
                }
                // Outside volume is drawn in red when present, otherwise in primaryText.
                if (outsideVolume != null && !outsideVolume.equals("0") && !outsideVolume.equals("--")) {
                    textPaint.setColor(Color.RED);
                } else {
                    textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
                }
                drawFittedText(canvas, formatValue(context, outsideVolume, item.marketType, item.type, item.unit), cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
            } else if (cellType.equals("NAME")) {
                int defaultColor = SkinUtility.getSkinColor(ThemeColors.primaryText);
                int nameColor;
                if (item != null) {
                    if (item.marketType != null) {
                        if (item.marketType.equals("05")) {
                            defaultColor = SkinUtility.getSkinColor(ThemeColors.specialMarketText);
                        } else if (item.marketType.equals("04")) {
                            defaultColor = SkinUtility.getSkinColor(ThemeColors.primaryText);
                        }
                    }
                    // Status colours apply only when pageTag is "Portfolio"; elsewhere the market
                    // colour is used.
                    if (pageTag != null && pageTag.equals("Portfolio")) {
                        if (item.classes != null && !item.classes.equals("0")) {
                            nameColor = Color.RED;
                        } else if (item.productStatus != null && item.productStatus.length() > 0) {
                            try {
                                long status = Long.parseLong(item.productStatus);
                                // Same rules as CODE: bits 0x20 or 0x40 → red; otherwise 0x400 →
                                // white or yellow by showHeader; otherwise the market colour. A
                                // parse failure gives the market colour.
                                nameColor = (status & 0x20L) <= 0L && (status & 0x40L) <= 0L
                                        ? (status & 0x400L) > 0L ? CommonInfo.showHeader ? Color.WHITE : Color.YELLOW : defaultColor
                                        : Color.RED;
                            } catch (Exception e) {
                                nameColor = defaultColor;
                            }
                        } else {
                            nameColor = defaultColor;
                        }
                    } else {
                        nameColor = defaultColor;
                    }
                } else {
                    nameColor = defaultColor;
                }
                if (externalPaint != null) {
                    // An external paint already set to yellow keeps that colour; otherwise it
                    // takes the computed one.
                    if (externalPaint.getColor() != Color.YELLOW) {
                        externalPaint.setColor(nameColor);
                    }
                } else {
                    textPaint.setColor(nameColor);
                }
                if (item != null) {
                    // Two-line names come from item.name2, and both entries are drawn unless
                    // hideSecondName is set.
                    if (item.name2 != null && !hideSecondName) {
                        float nameTextSize = baseTextSize;
                        textPaint.setTextSize(baseTextSize);
                        // A line of four characters or fewer is measured as the fixed
                        // four-character sample, so short names size as though four characters
                        // long.
                        if (item.name2[0].length() > 4) {
                            textPaint.getTextBounds(item.name2[0], 0, item.name2[0].length(), textBounds);
                        } else {
                            textPaint.getTextBounds("難難難難", 0, 4, textBounds);
                        }
                        int nameWidth = textBounds.width();
                        int firstHeight = textBounds.height();
                        if (item.name2[1].length() > 4) {
                            textPaint.getTextBounds(item.name2[1], 0, item.name2[1].length(), textBounds);
                        } else {
                            textPaint.getTextBounds("難難難難", 0, 4, textBounds);
                        }
                        if (textBounds.width() > nameWidth) {
                            nameWidth = textBounds.width();
                        }
                        int totalHeight = firstHeight + textBounds.height();
                        // Shrinks until the wider line fits the cell width and the two heights
                        // together fit the cell height.
                        while (nameWidth > cellWidth || totalHeight > cellHeight) {
                            nameTextSize -= 1.0F;
                            textPaint.setTextSize(nameTextSize);
                            if (item.name2[0].length() > 4) {
                                textPaint.getTextBounds(item.name2[0], 0, item.name2[0].length(), textBounds);
                            } else {
                                textPaint.getTextBounds("難難難難", 0, 4, textBounds);
                            }
                            nameWidth = textBounds.width();
                            int lineHeight = textBounds.height();
                            if (item.name2[1].length() > 4) {
                                textPaint.getTextBounds(item.name2[1], 0, item.name2[1].length(), textBounds);
                            } else {
                                textPaint.getTextBounds("難難難難", 0, 4, textBounds);
                            }
                            if (textBounds.width() > nameWidth) {
                                nameWidth = textBounds.width();
                            }
                            totalHeight = textBounds.height() + lineHeight;
                        }
                        if (textAlign == Gravity.LEFT) {
                            if (externalPaint != null) {
                                externalPaint.setTextSize(nameTextSize);
                                externalPaint.setTextAlign(Paint.Align.LEFT);
                                externalPaint.getTextBounds(item.name2[0], 0, item.name2[0].length(), textBounds);
                                // The first line's baseline centres it on the quarter line,
                                // cellTop + h/4; the second is centred on the three-quarter line.
                                canvas.drawText(item.name2[0], cellLeft, cellTop + cellHeight / 4.0F + textBounds.height() / 2 - textBounds.bottom, externalPaint);
                            } else {
                                textPaint.setTextAlign(Paint.Align.LEFT);
                                textPaint.getTextBounds(item.name2[0], 0, item.name2[0].length(), textBounds);
                                canvas.drawText(item.name2[0], cellLeft, cellTop + cellHeight / 4.0F + textBounds.height() / 2 - textBounds.bottom, textPaint);
                            }
                            // The second line is measured with textPaint even when externalPaint
                            // draws it. Both hold nameTextSize when an external paint is used.
                            textPaint.getTextBounds(item.name2[1], 0, item.name2[1].length(), textBounds);
                            // With stockIndex 3 and the time axis hidden, the second line is drawn
                            // 2 px lower.
                            if (CommonInfo.stockIndex == 3 && !CommonInfo.showTimeAxis) {
                                if (externalPaint != null) {
                                    canvas.drawText(item.name2[1], cellLeft, cellTop + cellHeight * 3.0F / 4.0F + textBounds.height() / 2 - textBounds.bottom + 2, externalPaint);
                                    return;
                                }
                                canvas.drawText(item.name2[1], cellLeft, cellTop + cellHeight * 3.0F / 4.0F + textBounds.height() / 2 - textBounds.bottom + 2, textPaint);
                                return;
                            }
                            if (externalPaint != null) {
                                canvas.drawText(item.name2[1], cellLeft, cellTop + cellHeight * 3.0F / 4.0F + textBounds.height() / 2 - textBounds.bottom, externalPaint);
                                return;
                            }
                            canvas.drawText(item.name2[1], cellLeft, cellTop + cellHeight * 3.0F / 4.0F + textBounds.height() / 2 - textBounds.bottom, textPaint);
                            return;
                        }
                        if (textAlign == Gravity.RIGHT) {
                            if (externalPaint != null) {
                                externalPaint.setTextSize(nameTextSize);
                                externalPaint.setTextAlign(Paint.Align.RIGHT);
                                externalPaint.getTextBounds(item.name2[0], 0, item.name2[0].length(), textBounds);
                                canvas.drawText(item.name2[0], cellLeft + cellWidth, cellTop + cellHeight / 4.0F + textBounds.height() / 2 - textBounds.bottom, externalPaint);
                            } else {
                                textPaint.setTextAlign(Paint.Align.RIGHT);
                                textPaint.getTextBounds(item.name2[0], 0, item.name2[0].length(), textBounds);
                                canvas.drawText(item.name2[0], cellLeft + cellWidth, cellTop + cellHeight / 4.0F + textBounds.height() / 2 - textBounds.bottom, textPaint);
                            }
                            textPaint.getTextBounds(item.name2[1], 0, item.name2[1].length(), textBounds);
                            if (CommonInfo.stockIndex == 3 && !CommonInfo.showTimeAxis) {
                                if (externalPaint != null) {
                                    canvas.drawText(item.name2[1], cellLeft + cellWidth, cellTop + cellHeight * 3.0F / 4.0F + textBounds.height() / 2 - textBounds.bottom + 2, externalPaint);
                                    return;
                                }
                                canvas.drawText(item.name2[1], cellLeft + cellWidth, cellTop + cellHeight * 3.0F / 4.0F + textBounds.height() / 2 - textBounds.bottom + 2, textPaint);
                                return;
                            }
                            if (externalPaint != null) {
                                canvas.drawText(item.name2[1], cellLeft + cellWidth, cellTop + cellHeight * 3.0F / 4.0F + textBounds.height() / 2 - textBounds.bottom, externalPaint);
                                return;
                            }
                            canvas.drawText(item.name2[1], cellLeft + cellWidth, cellTop + cellHeight * 3.0F / 4.0F + textBounds.height() / 2 - textBounds.bottom, textPaint);
                            return;
                        }
                        if (externalPaint != null) {
                            externalPaint.setTextSize(nameTextSize);
                            externalPaint.setTextAlign(Paint.Align.CENTER);
                            externalPaint.getTextBounds(item.name2[0], 0, item.name2[0].length(), textBounds);
                            canvas.drawText(item.name2[0], cellWidth / 2.0F + cellLeft, cellTop + cellHeight / 4.0F + textBounds.height() / 2 - textBounds.bottom, externalPaint);
                        } else {
                            textPaint.setTextAlign(Paint.Align.CENTER);
                            textPaint.getTextBounds(item.name2[0], 0, item.name2[0].length(), textBounds);
                            canvas.drawText(item.name2[0], cellWidth / 2.0F + cellLeft, cellTop + cellHeight / 4.0F + textBounds.height() / 2 - textBounds.bottom, textPaint);
                        }
                        textPaint.getTextBounds(item.name2[1], 0, item.name2[1].length(), textBounds);
                        if (CommonInfo.stockIndex == 3 && !CommonInfo.showTimeAxis) {
                            if (externalPaint != null) {
                                canvas.drawText(item.name2[1], cellLeft + cellWidth / 2.0F, cellTop + cellHeight * 3.0F / 4.0F + textBounds.height() / 2 - textBounds.bottom + 2, externalPaint);
                                return;
                            }
                            canvas.drawText(item.name2[1], cellLeft + cellWidth / 2.0F, cellTop + cellHeight * 3.0F / 4.0F + textBounds.height() / 2 - textBounds.bottom + 2, textPaint);
                            return;
                        }
                        if (externalPaint != null) {
                            canvas.drawText(item.name2[1], cellLeft + cellWidth / 2.0F, cellTop + cellHeight * 3.0F / 4.0F + textBounds.height() / 2 - textBounds.bottom, externalPaint);
                            return;
                        }
                        canvas.drawText(item.name2[1], cellLeft + cellWidth / 2.0F, cellTop + cellHeight * 3.0F / 4.0F + textBounds.height() / 2 - textBounds.bottom, textPaint);
                        return;
                    }
                    // A single-line name falls back to the code when name is null.
                    String nameText = item.name == null ? item.code : item.name;
                    // Items with an error are fitted normally. Without an external paint, others
                    // use the four-character sample, so short names share one size.
                    if (item.error != null) {
                        if (externalPaint != null) {
                            externalPaint.setTextSize(baseTextSize);
                            drawFittedText(canvas, nameText, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, externalPaint);
                            return;
                        }
                        drawFittedText(canvas, nameText, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
                        return;
                    }
                    if (externalPaint != null) {
                        externalPaint.setTextSize(baseTextSize);
                        // The external paint is fitted by its own bounds, without the sample.
                        drawText(canvas, nameText, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, externalPaint, true);
                        return;
                    }
                    drawTextSampled(canvas, nameText, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint, true, true);
                }
            } else if (cellType.equals("SIMPLE_VOLUME")) {
                if (externalPaint == null) {
                    // The raw value is formatted as a volume; this branch reads item without a
                    // null check.
                    drawFittedText(canvas, formatValue(context, value, item.marketType, item.type, item.unit), cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
                    return;
                }
                drawFittedText(canvas, formatValue(context, value, item.marketType, item.type, item.unit), cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, externalPaint);
            } else if (cellType.equals("TOTAL_VOLUME")) {
                // Wrapped in parentheses unless stockIndex is 0 and showFlag is off, e.g. "1200"
                // shown as "(1200)".
                String volumeText = CommonInfo.stockIndex == 0 && !CommonInfo.showFlag
                        ? formatValue(context, value, item.marketType, item.type, item.unit)
                        : String.format("(%s)", formatValue(context, value, item.marketType, item.type, item.unit));
                if (externalPaint == null) {
                    drawFittedText(canvas, volumeText, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
                    return;
                }
                drawFittedText(canvas, volumeText, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, externalPaint);
            } else if (cellType.equals("DESCRIPTION")) {
                // Drawn only when a colour array is given. value is split on commas, each segment
                // is drawn in the colour at the same index, and a comma in primaryText goes
                // between segments.
                if (colorCycle != null) {
                    String[] columns = value.split(",");
                    // The fitted size is computed for the whole value, commas included, and then
                    // used for every segment.
                    float newTextSize = fitTextSize(value, externalPaint, (int) cellWidth, (int) cellHeight, baseTextSize);
                    Paint target;
                    if (externalPaint == null) {
                        target = new Paint();
                    } else {
                        target = externalPaint;
                    }
                    target.setTextSize(newTextSize);
                    target.setTextAlign(Paint.Align.LEFT);
                    target.getTextBounds(value, 0, value.length(), textBounds);
                    int bodyHeight = textBounds.height();
                    // The start x places the whole value's width by alignment: left edge, right
                    // edge minus width, or centred.
                    float drawX = textAlign == Gravity.LEFT ? cellLeft
                            : textAlign == Gravity.RIGHT ? cellRight - textBounds.width()
                            : (cellLeft + cellRight) / 2.0F - textBounds.width() / 2;
                    // Segments beyond the number of colours are not drawn.
                    int visibleCount = Math.min(columns != null ? columns.length : 0, colorCycle.length);
                    float cursorX = drawX;

                    //字串色碼逐一繪製
                    for (int index = 0; index < visibleCount; index++) {
                        target.setColor(colorCycle[index]);
                        target.setTextSize(newTextSize);
                        target.getTextBounds(columns[index], 0, columns[index].length(), textBounds);
                        float columnWidth = textBounds.width();
                        // drawText without fitting uses the bounds just measured for this segment,
                        // so the segment keeps newTextSize.
                        drawText(canvas, columns[index], cursorX, cellTop, columnWidth, cellHeight, newTextSize, Gravity.LEFT, target, false);
                        float gap = newTextSize / 10.0F;
                        // After a segment the cursor moves on by its width plus a gap of a tenth
                        // of the size.
                        cursorX = cursorX + textBounds.width() + gap;
                        //字串加上,
                        if (index < columns.length - 1) {
                            target.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
                            target.setTextSize(newTextSize);
                            target.setTextAlign(Paint.Align.LEFT);
                            target.getTextBounds(",", 0, 1, textBounds);
                            // The comma goes one comma width plus a gap past the cursor, and the
                            // cursor moves past it by the same again. At size 20 the gap is 2: a
                            // 30 px segment at x 0 moves the cursor to 32, a 4 px comma lands at
                            // 38, and the next segment starts at 44.
                            float commaX = cursorX + textBounds.width() + gap;
                            // The comma's baseline uses the whole value's height and the comma's
                            // own bottom.
                            canvas.drawText(",", commaX, cellTop + cellHeight / 2.0F + bodyHeight / 2 - textBounds.bottom, target);
                            cursorX = commaX + textBounds.width() + gap;
                        }
                    }
                }
            } else if (cellType.equals("UPDN_PRICE_RANGE")) {
                String[] parts = new String[2];
                backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));
                String flagText;
                // Change part: the sign from the flag ("+" for "+" or "*", "-" kept for "-" or
                // "/", none otherwise) and the formatted change, coloured by yClose against deal.
                if (item != null && item.upDnFlag != null && !item.upDnFlag.equals("=") && !item.upDnFlag.equals("!")) {
                    textPaint.setColor(compareNumericStrings(item.yClose, item.deal));//設定字色
                    if (item.upDnFlag.equals("+") || item.upDnFlag.equals("*")) {
                        sign = "+";
                    } else if (!item.upDnFlag.equals("-") && !item.upDnFlag.equals("/")) {
                        sign = "";
                    }
                    parts[0] = PriceFormatUtils.formatByMarket(item.marketType, item.upDnPrice);
                    // The sign is kept apart in flagText so the type-10 path can pass it as a
                    // prefix.
                    flagText = sign;
                } else {
                    if (CommonInfo.stockIndex == 3) {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
                    } else {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                    }
                    parts[0] = "--";
                    flagText = "";
                }
                // Range part in parentheses; a non-zero range recolours the text, or the external
                // paint, by yClose against deal.
                if (item != null && item.range != null && !item.range.equals("0")) {
                    parts[1] = String.format("(%s)", item.range);
                    if (externalPaint == null) {
                        textPaint.setColor(compareNumericStrings(item.yClose, item.deal));//設定字色
                    } else {
                        externalPaint.setColor(compareNumericStrings(item.yClose, item.deal));//設定字色
                    }
                } else if (item != null && item.upDnFlag != null && !item.upDnFlag.equals("=") && !item.upDnFlag.equals("!")) {
                    // A zero range with a valid flag shows "(0.00%)"; anything else shows "(--%)".
                    parts[1] = "(0.00%)";
                } else {
                    parts[1] = "(--%)";
                }
                textPaint.setTextSize(baseTextSize);
                float textSize = baseTextSize;
                int priceWidth;
                int rangeWidth;
                int priceHeight;
                int rangeHeight;
                // Type 10 measures the change in fraction form with layoutPrice; other items
                // measure sign plus change as one string.
                if (AppConfigHelper.isMarketType10(context, item)) {
                    layoutPrice(parts[0], item, baseTextSize, textPaint, helper, flagText);
                    textPaint.getTextBounds(parts[1], 0, parts[1].length(), textBounds);
                    priceWidth = helper.totalWidth;
                    rangeWidth = textBounds.width();
                    priceHeight = helper.totalHeight;
                    rangeHeight = textBounds.height();
                } else {
                    textPaint.getTextBounds(flagText + parts[0], 0, (flagText + parts[0]).length(), textBounds);
                    priceWidth = textBounds.width();
                    priceHeight = textBounds.height();
                    textPaint.getTextBounds(parts[1], 0, parts[1].length(), textBounds);
                    rangeWidth = textBounds.width();
                    rangeHeight = textBounds.height();
                }
                while (true) {
                    float gap = textSize / 10.0F;
                    float totalWidth = priceWidth + rangeWidth + gap;
                    // Fits when change width + range width + a gap of a tenth of the size is
                    // within the cell width, and the change height is within the cell height.
                    // Widths 60 and 40 at size 20 give 102 > 100 in a 100 px cell, so size 19 is
                    // measured next.
                    if (!(totalWidth > cellWidth) && !(priceHeight > cellHeight)) {
                        if (AppConfigHelper.isMarketType10(context, item)) {
                            // Type 10 draws the change in a box as wide as its measured width and
                            // as tall as the range text, then the range to its right at the same
                            // size.
                            drawPriceWithPrefix(canvas, parts[0], item, cellLeft, cellTop, priceWidth, rangeHeight, textSize, textPaint, Gravity.LEFT, flagText);
                            drawText(canvas, parts[1], priceWidth + cellLeft + gap, cellTop, rangeWidth, rangeHeight, textSize, Gravity.LEFT, textPaint, false);
                        } else {
                            // Both parts are drawn left-aligned, without further fitting, at the
                            // size the loop settled on.
                            drawText(canvas, flagText + parts[0], cellLeft, cellTop, priceWidth, cellHeight, textSize, Gravity.LEFT, textPaint, false);
                            drawText(canvas, parts[1], priceWidth + cellLeft + gap, cellTop, rangeWidth, cellHeight, textSize, Gravity.LEFT, textPaint, false);
                        }
                        // The pair's total width is stored in drawnWidth before returning.
                        drawnWidth = (int) totalWidth;
                        return;
                    }
                    // Both measurements are repeated at the smaller size before the next test.
                    textSize -= 1.0F;
                    textPaint.setTextSize(textSize);
                    if (AppConfigHelper.isMarketType10(context, item)) {
                        layoutPrice(parts[0], item, textSize, textPaint, helper, flagText);
                        textPaint.getTextBounds(parts[1], 0, parts[1].length(), textBounds);
                        priceWidth = helper.totalWidth;
                        rangeWidth = textBounds.width();
                        priceHeight = helper.totalHeight;
                        rangeHeight = textBounds.height();
                        continue;
                    }
                    textPaint.getTextBounds(flagText + parts[0], 0, (flagText + parts[0]).length(), textBounds);
                    priceWidth = textBounds.width();
                    priceHeight = textBounds.height();
                    textPaint.getTextBounds(parts[1], 0, parts[1].length(), textBounds);
                    rangeWidth = textBounds.width();
                    rangeHeight = textBounds.height();
                }
            } else if (cellType.equals("ODD_INTRA_UPDN_PRICE_RANGE")) {
                String[] parts = new String[2];
                backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));
                // Odd-lot counterpart: the same layout with the odd-lot fields and no sign.
                if (item != null && item.oddIntraUpDnFlag != null && !item.oddIntraUpDnFlag.equals("=")
                        && !item.oddIntraUpDnFlag.equals("!")) {
                    textPaint.setColor(compareNumericStrings(item.yClose, item.oddIntraDeal));
                    parts[0] = PriceFormatUtils.formatByMarket(item.marketType, item.oddIntraUpDnPrice);
                } else {
                    if (CommonInfo.stockIndex == 3) {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
                    } else {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                    }
                    parts[0] = "--";
                }
                if (item != null && item.oddIntraRange != null && !item.oddIntraRange.equals("0")) {
                    parts[1] = String.format("(%s)", item.oddIntraRange);
                    if (externalPaint == null) {
                        textPaint.setColor(compareNumericStrings(item.yClose, item.oddIntraDeal));
                    } else {
                        externalPaint.setColor(compareNumericStrings(item.yClose, item.oddIntraDeal));
                    }
                } else if (item != null && item.oddIntraUpDnFlag != null && !item.oddIntraUpDnFlag.equals("=")
                        && !item.oddIntraUpDnFlag.equals("!")) {
                    parts[1] = "(0.00%)";
                } else {
                    parts[1] = "(--%)";
                }
                textPaint.setTextSize(baseTextSize);
                float textSize = baseTextSize;
                int priceWidth;
                int rangeWidth;
                int priceHeight;
                int rangeHeight;
                if (AppConfigHelper.isMarketType10(context, item)) {
                    // An empty prefix is passed, so no sign appears in the fraction form either.
                    layoutPrice(parts[0], item, baseTextSize, textPaint, helper, "");
                    textPaint.getTextBounds(parts[1], 0, parts[1].length(), textBounds);
                    priceWidth = helper.totalWidth;
                    rangeWidth = textBounds.width();
                    priceHeight = helper.totalHeight;
                    rangeHeight = textBounds.height();
                } else {
                    textPaint.getTextBounds("" + parts[0], 0, ("" + parts[0]).length(), textBounds);
                    priceWidth = textBounds.width();
                    priceHeight = textBounds.height();
                    textPaint.getTextBounds(parts[1], 0, parts[1].length(), textBounds);
                    rangeWidth = textBounds.width();
                    rangeHeight = textBounds.height();
                }
                while (true) {
                    float gap = textSize / 10.0F;
                    float totalWidth = priceWidth + rangeWidth + gap;
                    if (!(totalWidth > cellWidth) && !(priceHeight > cellHeight)) {
                        if (AppConfigHelper.isMarketType10(context, item)) {
                            drawPriceWithPrefix(canvas, parts[0], item, cellLeft, cellTop, priceWidth, rangeHeight, textSize, textPaint, Gravity.LEFT, "");
                            drawText(canvas, parts[1], priceWidth + cellLeft + gap, cellTop, rangeWidth, rangeHeight, textSize, Gravity.LEFT, textPaint, false);
                        } else if (textAlign == Gravity.RIGHT) {
                            // Right alignment uses left + width as the right edge, so the range
                            // ends at the cell's right edge.
                            float rightEdge = cellLeft + cellWidth;
                            drawText(canvas, "" + parts[0], rightEdge - priceWidth - rangeWidth - gap, cellTop, priceWidth, cellHeight, textSize, Gravity.LEFT, textPaint, false);
                            drawText(canvas, parts[1], rightEdge - rangeWidth, cellTop, rangeWidth, cellHeight, textSize, Gravity.LEFT, textPaint, false);
                        } else {
                            drawText(canvas, "" + parts[0], cellLeft, cellTop, priceWidth, cellHeight, textSize, Gravity.LEFT, textPaint, false);
                            drawText(canvas, parts[1], priceWidth + cellLeft + gap, cellTop, rangeWidth, cellHeight, textSize, Gravity.LEFT, textPaint, false);
                        }
                        drawnWidth = (int) totalWidth;
                        return;
                    }
                    textSize -= 1.0F;
                    textPaint.setTextSize(textSize);
                    if (AppConfigHelper.isMarketType10(context, item)) {
                        layoutPrice(parts[0], item, textSize, textPaint, helper, "");
                        textPaint.getTextBounds(parts[1], 0, parts[1].length(), textBounds);
                        priceWidth = helper.totalWidth;
                        rangeWidth = textBounds.width();
                        priceHeight = helper.totalHeight;
                        rangeHeight = textBounds.height();
                    } else {
                        textPaint.getTextBounds("" + parts[0], 0, ("" + parts[0]).length(), textBounds);
                        priceWidth = textBounds.width();
                        priceHeight = textBounds.height();
                        textPaint.getTextBounds(parts[1], 0, parts[1].length(), textBounds);
                        rangeWidth = textBounds.width();
                        rangeHeight = textBounds.height();
                    }
                }
            } else if (cellType.equals("TRIANGLE_AND_UPDN_PRICE")) {
                backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));
                String flag;
                if (item != null && item.upDnFlag != null && !item.upDnFlag.equals("=") && !item.upDnFlag.equals("!")) {
                    textPaint.setColor(compareNumericStrings(item.yClose, item.deal));
                    // "+" or "*" picks one fixed marker, "-" or "/" another, and other flags none.
                    if (item.upDnFlag.equals("+") || item.upDnFlag.equals("*")) {
                        flag = "\u25b2";
                    } else if (item.upDnFlag.equals("-") || item.upDnFlag.equals("/")) {
                        flag = "\u25bc";
                    } else {
                        flag = "";
                    }
                    displayText = flag + PriceFormatUtils.formatByMarket(item.marketType, item.upDnPrice);
                } else {
                    if (CommonInfo.stockIndex == 3) {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
                    } else {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                    }
                    flag = "";
                }
                canvas.drawRect(cellLeft, cellTop, cellLeft + cellWidth, cellTop + cellHeight, backgroundPaint);
                if (AppConfigHelper.isMarketType10(context, item)) {
                    // The marker also goes in as the prefix; the marked text does not parse as a
                    // number, so drawPriceRounded draws it whole.
                    drawPriceWithPrefix(canvas, displayText, item, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textPaint, textAlign, flag);
                    return;
                }
                drawFittedText(canvas, displayText, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
            } else if (cellType.equals("SIMPLE_PRICE")) {
                // Without an external paint, this branch sets colours and paints a background.
                // With one, it only formats the value and draws it in that paint's colour.
                if (externalPaint == null) {
                    //先判斷顏色
                    if (value != null && !value.equals("0") && !value.equals("--")) {
                        // Type "ZZ" items take emptyText. A value equal to a limit gets the limit
                        // background; otherwise it is coloured by yClose against the value.
                        if (item.type != null && item.type.equals("ZZ")) {
                            backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));
                            textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                        } else if (item.upPrice != null && item.upPrice.equals(value)) {
                            textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));//設定字色
                            backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.limitUpBackground));//設定背景色
                        } else if (item.downPrice != null && item.downPrice.equals(value)) {
                            textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));//設定字色
                            backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.limitDownBackground));//設定背景色
                        } else {
                            textPaint.setColor(PriceFormatUtils.getCompareColorByText(item.yClose, value));
                            backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));
                        }
                    } else {
                        if (CommonInfo.stockIndex == 3) {
                            textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
                        } else {
                            textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                        }
                        backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));
                    }
                    canvas.drawRect(cellLeft, cellTop, cellLeft + cellWidth, cellTop + cellHeight, backgroundPaint);
                    String priceTmp = PriceFormatUtils.formatByMarket(item.marketType, value);
                    if (AppConfigHelper.isMarketType10(context, item)) {
                        drawPrice(canvas, priceTmp, item, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textPaint, textAlign);
                        return;
                    }
                    drawFittedText(canvas, priceTmp, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
                    return;
                }
                String priceTmp = PriceFormatUtils.formatByMarket(item.marketType, value);
                if (AppConfigHelper.isMarketType10(context, item)) {
                    drawPrice(canvas, priceTmp, item, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, externalPaint, textAlign);
                    return;
                }
                drawFittedText(canvas, priceTmp, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, externalPaint);
            } else if (cellType.equals("RANGESIMPLE")) {
                textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));//設定字色
                backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));//設定背景色
                // The badge colour compares yClose with deal through colorForStrings: close above
                // deal → GREEN, below → RED, equal → GRAY. Without a usable deal, the fixed dark
                // constant is used.
                if (item != null && item.yClose != null && item.deal != null &&
                        !item.deal.equals("0") && !item.deal.equals("--")) {
                    badgePaint.setColor(colorForStrings(item.yClose, item.deal));
                } else {
                    badgePaint.setColor(0xFF0B0E0F);
                }
                if (item != null) {
                    // Shows the range, or the value override, when it is not "0"; otherwise "--".
                    String range = value == null ? item.range : currentValue;
                    if (range != null && !range.equals("0")) {
                        displayText = range;
                    }
                }
                badgePaint.setStyle(Paint.Style.FILL);
                badgePaint.setAntiAlias(true);
                // The badge is a filled rounded rectangle inset 10 px from the cell's top and
                // bottom, with 4 px corner radii.
                canvas.drawRoundRect(new RectF(cellLeft, cellTop + 10.0F, cellLeft + cellWidth, cellTop + cellHeight - 10.0F), 4.0F, 4.0F, badgePaint);
                canvas.drawRect(cellLeft, cellTop, cellLeft + cellWidth, cellTop + cellHeight, backgroundPaint);
                drawFittedText(canvas, displayText, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
            } else if (cellType.equals("FLAPSIMPLE")) {
                if (item != null && item.yClose != null && item.deal != null &&
                        !item.deal.equals("0") && !item.deal.equals("--")) {
                    badgePaint.setColor(colorForStrings(item.yClose, item.deal));
                } else {
                    badgePaint.setColor(0xFF0B0E0F);
                }
                textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));//設定字色
                backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));//設定背景色
                if (item != null) {
                    // FLAPSIMPLE shows the flap, or the override, when it is not "0".
                    String flap = value == null ? item.flap : currentValue;
                    if (flap != null && !flap.equals("0")) {
                        displayText = flap;
                    }
                }
                badgePaint.setStyle(Paint.Style.FILL);
                badgePaint.setAntiAlias(true);
                canvas.drawRoundRect(new RectF(cellLeft, cellTop + 10.0F, cellLeft + cellWidth, cellTop + cellHeight - 10.0F), 4.0F, 4.0F, badgePaint);
                canvas.drawRect(cellLeft, cellTop, cellLeft + cellWidth, cellTop + cellHeight, backgroundPaint);
                drawFittedText(canvas, displayText, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
            } else if (cellType.equals("VOLUMESIMPLE")) {//交易量
                if (item != null && item.yClose != null && item.deal != null &&
                        !item.deal.equals("0") && !item.deal.equals("--")) {
                    badgePaint.setColor(colorForStrings(item.yClose, item.deal));
                } else {
                    badgePaint.setColor(0xFF0B0E0F);
                }
                textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));//設定字色
                backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));//設定背景色
                if (item != null) {
                    String volume;
                    if (value == null) {
                        // 如果類型是 "ZZ"，則以買盤量為主
                        if (item.type != null && item.type.equals("ZZ")) {
                            volume = item.buy;
                        } else {
                            volume = item.volume;
                        }
                    } else {
                        volume = currentValue;
                    }
                    // A non-zero volume is formatted per market; "ZZ" items read the buy volume,
                    // as the comment above says.
                    if (volume != null && !volume.equals("0")) {
                        displayText = formatValue(context, volume, item.marketType, item.type, item.unit);
                    }
                }
                badgePaint.setStyle(Paint.Style.FILL);
                badgePaint.setAntiAlias(true);
                canvas.drawRoundRect(new RectF(cellLeft, cellTop + 10.0F, cellLeft + cellWidth, cellTop + cellHeight - 10.0F), 4.0F, 4.0F, badgePaint);
                canvas.drawRect(cellLeft, cellTop, cellLeft + cellWidth, cellTop + cellHeight, backgroundPaint);
                drawFittedText(canvas, displayText, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
            } else if (cellType.equals("BUYSIMPLE") || cellType.equals("SELLSIMPLE")) {//買價、賣價
                if (item != null && item.yClose != null && item.deal != null &&
                        !item.deal.equals("0") && !item.deal.equals("--")) {
                    badgePaint.setColor(colorForStrings(item.yClose, item.deal));
                } else {
                    badgePaint.setColor(0xFF0B0E0F);
                }
                textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));//設定字色
                if (item != null) {
                    String price;
                    if (value == null) {
                        // BUYSIMPLE reads buy and SELLSIMPLE reads sell unless value overrides.
                        price = cellType.equals("BUYSIMPLE") ? item.buy : item.sell;
                    } else {
                        price = currentValue;
                    }
                    if (price != null && !price.equals("0") && !price.equals("--")) {
                        // "ZZ" items keep "--". These two types paint no background rectangle.
                        if (item.type == null || !item.type.equals("ZZ")) {
                            displayText = PriceFormatUtils.formatByMarket(item.marketType, price);
                        }
                    }
                }
                badgePaint.setStyle(Paint.Style.FILL);
                badgePaint.setAntiAlias(true);
                canvas.drawRoundRect(new RectF(cellLeft, cellTop + 10.0F, cellLeft + cellWidth, cellTop + cellHeight - 10.0F), 4.0F, 4.0F, badgePaint);
                if (AppConfigHelper.isMarketType10(context, item)) {
                    drawPrice(canvas, displayText, item, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textPaint, textAlign);
                    return;
                }
                drawFittedText(canvas, displayText, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
            } else if (cellType.equals("OPENSIMPLE") || cellType.equals("YCLOSESIMPLE")
                    || cellType.equals("HISIMPLE") || cellType.equals("LOWSIMPLE")) {
                if (item != null && item.yClose != null && item.deal != null &&
                        !item.deal.equals("0") && !item.deal.equals("--")) {
                    badgePaint.setColor(colorForStrings(item.yClose, item.deal));
                } else {
                    badgePaint.setColor(0xFF0B0E0F);
                }
                textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));//設定字色
                backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));//設定背景色
                if (item != null) {
                    String price;
                    if (value == null) {
                        if (cellType.equals("OPENSIMPLE")) {
                            price = item.open;
                        } else if (cellType.equals("YCLOSESIMPLE")) {
                            price = item.yClose;
                        } else if (cellType.equals("HISIMPLE")) {
                            price = item.hi;
                        } else {
                            price = item.low;
                        }
                    } else {
                        price = currentValue;
                    }
                    // The price is formatted, tested, and formatted again for display, as in
                    // YCLOSE.
                    String priceFmt = PriceFormatUtils.formatByMarket(item.marketType, price);
                    if (priceFmt != null && !priceFmt.equals("0") && !priceFmt.equals("--")) {
                        displayText = PriceFormatUtils.formatByMarket(item.marketType, priceFmt);
                    }
                }
                badgePaint.setStyle(Paint.Style.FILL);
                badgePaint.setAntiAlias(true);
                canvas.drawRoundRect(new RectF(cellLeft, cellTop + 10.0F, cellLeft + cellWidth, cellTop + cellHeight - 10.0F), 4.0F, 4.0F, badgePaint);
                canvas.drawRect(cellLeft, cellTop, cellLeft + cellWidth, cellTop + cellHeight, backgroundPaint);
                if (AppConfigHelper.isMarketType10(context, item)) {
                    drawPrice(canvas, displayText, item, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textPaint, textAlign);
                    return;
                }
                drawFittedText(canvas, displayText, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
            } else if (cellType.equals("DATESIMPLE")) {
                if (item != null && item.yClose != null && item.deal != null &&
                        !item.deal.equals("0") && !item.deal.equals("--")) {
                    badgePaint.setColor(colorForStrings(item.yClose, item.deal));
                } else {
                    badgePaint.setColor(0xFF0B0E0F);
                }
                textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));//設定字色
                backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));//設定背景色
                String timeStr;
                if (value == null) {
                    // Same hh:mm:ss building as DATE, always from the regular time fields.
                    String hour = item == null ? null : item.hour;
                    String minute = item == null ? null : item.minute;
                    String second = item == null ? null : item.second;
                    timeStr = new StringBuilder()
                            .append(hour == null ? "00" : hour)
                            .append(":")
                            .append(minute == null ? "00" : minute)
                            .append(":")
                            .append(second == null ? "00" : second)
                            .toString();
                } else {
                    timeStr = currentValue;
                }
                badgePaint.setStyle(Paint.Style.FILL);
                badgePaint.setAntiAlias(true);
                canvas.drawRoundRect(new RectF(cellLeft, cellTop + 10.0F, cellLeft + cellWidth, cellTop + cellHeight - 10.0F), 4.0F, 4.0F, badgePaint);
                canvas.drawRect(cellLeft, cellTop, cellLeft + cellWidth, cellTop + cellHeight, backgroundPaint);
                drawFittedText(canvas, timeStr, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
            } else if (cellType.equals("CB_VOLUMESIMPLE") || cellType.equals("CS_VOLUMESIMPLE")) {
                if (item != null && item.yClose != null && item.deal != null &&
                        !item.deal.equals("0") && !item.deal.equals("--")) {
                    badgePaint.setColor(colorForStrings(item.yClose, item.deal));
                } else {
                    badgePaint.setColor(0xFF0B0E0F);
                }
                textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));//設定字色
                backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));//設定背景色
                String volumeText;
                if (item != null) {
                    String volume;
                    if (value == null) {
                        // With no item, the text stays "--".
                        volume = cellType.equals("CB_VOLUMESIMPLE") ? item.cBVolume : item.cSVolume;
                    } else {
                        volume = currentValue;
                    }
                    volumeText = formatValue(context, volume, item.marketType, item.type, item.unit);
                } else {
                    volumeText = displayText;
                }
                badgePaint.setStyle(Paint.Style.FILL);
                badgePaint.setAntiAlias(true);
                canvas.drawRoundRect(new RectF(cellLeft, cellTop + 10.0F, cellLeft + cellWidth, cellTop + cellHeight - 10.0F), 4.0F, 4.0F, badgePaint);
                canvas.drawRect(cellLeft, cellTop, cellLeft + cellWidth, cellTop + cellHeight, backgroundPaint);
                drawFittedText(canvas, volumeText, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
            } else if (cellType.equals("STARTDAYSIMPLE")) {
                if (item != null && item.yClose != null && item.deal != null &&
                        !item.deal.equals("0") && !item.deal.equals("--")) {
                    badgePaint.setColor(colorForStrings(item.yClose, item.deal));
                } else {
                    badgePaint.setColor(0xFF0B0E0F);
                }
                textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));//設定字色
                backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));//設定背景色
                if (item != null) {
                    String startDay = value == null ? item.startDay : currentValue;
                    if (startDay != null && !startDay.equals("0")) {
                        startDay.equals("--");
                    }
                    // formatValue shows "--" for a null, empty, "0" or "--" start day.
                    displayText = formatValue(context, startDay, item.marketType, item.type, item.unit);
                }
                badgePaint.setStyle(Paint.Style.FILL);
                badgePaint.setAntiAlias(true);
                canvas.drawRoundRect(new RectF(cellLeft, cellTop + 10.0F, cellLeft + cellWidth, cellTop + cellHeight - 10.0F), 4.0F, 4.0F, badgePaint);
                canvas.drawRect(cellLeft, cellTop, cellLeft + cellWidth, cellTop + cellHeight, backgroundPaint);
                drawFittedText(canvas, displayText, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
            } else if (cellType.equals("ADV_PRICESIMPLE")) {// 均價
                if (item != null && item.yClose != null && item.deal != null &&
                        !item.deal.equals("0") && !item.deal.equals("--")) {
                    badgePaint.setColor(colorForStrings(item.yClose, item.deal));
                } else {
                    badgePaint.setColor(0xFF0B0E0F);
                }
                textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));//設定字色
                // The average is calculated before it is read; item must be non-null here.
                StockItemHelper.calculateAdvDeal(item);
                String advPrice = value == null ? item.advDeal : currentValue;
                // Missing, zero and "--" averages all become "--" and take the empty colours
                // below.
                if (advPrice == null || advPrice.equals("0") || advPrice.equals("--")) {
                    advPrice = "--";
                }
                //設定顏色
                if (!advPrice.equals("0") && !advPrice.equals("--")) {
                    textPaint.setColor(PriceFormatUtils.getCompareColorByText(item.yClose, advPrice));//設定字色
                    displayText = advPrice;
                } else if (CommonInfo.stockIndex == 3) {
                    textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));//設定字色
                } else {
                    textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));//設定字色
                }
                badgePaint.setStyle(Paint.Style.FILL);
                badgePaint.setAntiAlias(true);
                canvas.drawRoundRect(new RectF(cellLeft, cellTop + 10.0F, cellLeft + cellWidth, cellTop + cellHeight - 10.0F), 4.0F, 4.0F, badgePaint);
                drawFittedText(canvas, displayText, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
            } else if (cellType.equals("INSIDESIMPLE")) {//內盤量
                if (item != null && item.yClose != null && item.deal != null &&
                        !item.deal.equals("0") && !item.deal.equals("--")) {
                    badgePaint.setColor(colorForStrings(item.yClose, item.deal));
                } else {
                    badgePaint.setColor(0xFF0B0E0F);
                }
                textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));//設定字色
                // Inside volume is formatted in primaryText over the badge, with no background
                // rectangle.
                String insideText = formatValue(context, value == null ? item.insideVolume : currentValue, item.marketType, item.type, item.unit);
                badgePaint.setStyle(Paint.Style.FILL);
                badgePaint.setAntiAlias(true);
                canvas.drawRoundRect(new RectF(cellLeft, cellTop + 10.0F, cellLeft + cellWidth, cellTop + cellHeight - 10.0F), 4.0F, 4.0F, badgePaint);
                drawFittedText(canvas, insideText, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
            } else if (cellType.equals("OUTSIDESIMPLE")) {//外盤量
                if (item != null && item.yClose != null && item.deal != null &&
                        !item.deal.equals("0") && !item.deal.equals("--")) {
                    badgePaint.setColor(colorForStrings(item.yClose, item.deal));
                } else {
                    badgePaint.setColor(0xFF0B0E0F);
                }
                textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));//設定字色
                // Outside volume follows the same pattern as INSIDESIMPLE.
                String outsideVolume = value == null ? item.outsideVolume : currentValue;
                badgePaint.setStyle(Paint.Style.FILL);
                badgePaint.setAntiAlias(true);
                canvas.drawRoundRect(new RectF(cellLeft, cellTop + 10.0F, cellLeft + cellWidth, cellTop + cellHeight - 10.0F), 4.0F, 4.0F, badgePaint);
                drawFittedText(canvas, formatValue(context, outsideVolume, item.marketType, item.type, item.unit), cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
            } else if (cellType.equals("SINGLE_NAME")) {
                int defaultColor = SkinUtility.getSkinColor(ThemeColors.primaryText);
                int cellTextColor;
                if (item != null) {
                    // Unlike the indent rule, bit 0x400 is not consulted. With classes set, a
                    // status of 0 or less or with bit 0x80, 0x100 or 0x200 keeps the default
                    // colour; any other status, or an empty one, gives red. Without classes, the
                    // market colour applies.
                    if (item.classes != null && !item.classes.equals("0")) {
                        if (item.productStatus != null && !item.productStatus.equals("")) {
                            long status;
                            try {
                                status = Long.parseLong(item.productStatus);
                            } catch (Exception e) {
                                status = 0L;
                            }
                            if (status <= 0L || (status & 0x80L) > 0L || (status & 0x100L) > 0L || (status & 0x200L) > 0L) {
                                cellTextColor = defaultColor;
                            } else {
                                cellTextColor = Color.RED;
                            }
                        } else {
                            cellTextColor = Color.RED;
                        }
                    } else if (item.marketType != null) {
                        if (item.marketType.equals("05")) {
                            cellTextColor = SkinUtility.getSkinColor(ThemeColors.specialMarketText);//設定字色
                        } else if (item.marketType.equals("04")) {
                            cellTextColor = SkinUtility.getSkinColor(ThemeColors.primaryText);//設定字色
                        } else {
                            cellTextColor = defaultColor;
                        }
                    } else {
                        cellTextColor = defaultColor;
                    }
                } else {
                    cellTextColor = defaultColor;
                }
                textPaint.setColor(cellTextColor);
                if (item != null) {
                    // A missing name falls back to the code; nothing is drawn without an item.
                    drawFittedText(canvas, item.name == null ? item.code : item.name, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
                }
            } else if (cellType.equals("DEAL_ADV")) {
                String strDealAdv;
                if (item.sell != null && !item.sell.equals("0")) {
                    // Volume divided by sell, with two decimals: volume "150" and sell "60" →
                    // "2.50". Both fields are parsed as floats, so they must be numeric when sell
                    // is set and not "0".
                    strDealAdv = String.format("%1.2f", Float.valueOf(Float.parseFloat(item.volume) / Float.parseFloat(item.sell)));
                } else {
                    strDealAdv = "--";
                }
                // White marks an empty value at stockIndex 0; every other case is yellow.
                if (CommonInfo.stockIndex == 0 && strDealAdv.equals("--")) {
                    textPaint.setColor(Color.WHITE);
                } else {
                    textPaint.setColor(Color.YELLOW);
                }
                drawFittedText(canvas, strDealAdv, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
            } else if (cellType.equals("BUY_ADV")) {//委買均價
                // calculateBuyAdv runs before buyAdv is read; a null result shows "--".
                StockItemHelper.calculateBuyAdv(item);
                String strBuyAdv = item.buyAdv == null ? "--" : item.buyAdv;
                if (CommonInfo.stockIndex == 0 && strBuyAdv.equals("--")) {
                    textPaint.setColor(Color.WHITE);
                } else {
                    textPaint.setColor(Color.YELLOW);
                }
                drawFittedText(canvas, strBuyAdv, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
            } else if (cellType.equals("SELL_ADV")) {//委賣均價
                // calculateSellAdv runs before sellAdv is read, as in BUY_ADV.
                StockItemHelper.calculateSellAdv(item);
                String strSellAdv = item.sellAdv == null ? "--" : item.sellAdv;
                if (CommonInfo.stockIndex == 0 && strSellAdv.equals("--")) {
                    textPaint.setColor(Color.WHITE);
                } else {
                    textPaint.setColor(Color.YELLOW);
                }
                drawFittedText(canvas, strSellAdv, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
            } else if (cellType.equals("BEST_PRICE")) {
                // Uses the value only, never an item price field. A limit-equal value gets the
                // limit background; others get the comparison colour on the default background.
                if (value != null && !value.equals("0") && !value.equals("--")) {
                    if (item.upPrice != null && item.upPrice.equals(value)) {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));//設定字色
                        backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.limitUpBackground));//設定背景色
                    } else if (item.downPrice != null && item.downPrice.equals(value)) {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));//設定字色
                        backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.limitDownBackground));//設定背景色
                    } else {
                        textPaint.setColor(compareNumericStrings(item.yClose, value));//設定字色
                    }
                    displayText = PriceFormatUtils.formatByMarket(item.marketType, value);
                } else {
                    if (CommonInfo.stockIndex == 3) {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
                    } else {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                    }
                    backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));
                }
                canvas.drawRect(cellLeft, cellTop, cellRight, cellBottom, backgroundPaint);
                if (AppConfigHelper.isMarketType10(context, item)) {
                    drawPrice(canvas, displayText, item, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textPaint, textAlign);
                    return;
                }
                drawFittedText(canvas, displayText, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
            } else if (cellType.equals("NEAR_MONTH") || cellType.equals("PRICE_DIFF")) {
                if (externalPaint == null) {
                    // These two columns always show "--", in the external paint when one is given.
                    drawFittedText(canvas, "--", cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
                    return;
                }
                drawFittedText(canvas, "--", cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, externalPaint);
            } else if (cellType.equals("NAME2")) {
                // The value's first line break splits it into two lines. The value must contain
                // one, since the second element is read.
                String[] name2 = value.split("\n", 2); // 用來存放名稱的兩行
                float nameTextSize = baseTextSize;
                textPaint.setTextSize(baseTextSize);
                if (name2[0].length() > 4) {
                    textPaint.getTextBounds(name2[0], 0, name2[0].length(), textBounds);
                } else {
                    textPaint.getTextBounds("難難難難", 0, 4, textBounds);
                }
                int nameWidth = textBounds.width();
                int firstHeight = textBounds.height();
                if (name2[1].length() > 4) {
                    textPaint.getTextBounds(name2[1], 0, name2[1].length(), textBounds);
                } else {
                    textPaint.getTextBounds("難難難難", 0, 4, textBounds);
                }
                if (textBounds.width() > nameWidth) {
                    nameWidth = textBounds.width();
                }
                int totalHeight = firstHeight + textBounds.height();
                while (nameWidth > cellWidth || totalHeight > cellHeight) {
                    nameTextSize -= 1.0F;
                    textPaint.setTextSize(nameTextSize);
                    if (name2[0].length() > 4) {
                        textPaint.getTextBounds(name2[0], 0, name2[0].length(), textBounds);
                    } else {
                        textPaint.getTextBounds("難難難難", 0, 4, textBounds);
                    }
                    int firstWidth = textBounds.width();
                    int lineHeight = textBounds.height();
                    if (name2[1].length() > 4) {
                        textPaint.getTextBounds(name2[1], 0, name2[1].length(), textBounds);
                    } else {
                        textPaint.getTextBounds("難難難難", 0, 4, textBounds);
                    }
                    // nameWidth becomes the wider of the two lines at the new size.
                    if (textBounds.width() > firstWidth) {
                        nameWidth = textBounds.width();
                    } else {
                        nameWidth = firstWidth;
                    }
                    // The summed height of the two lines is tested against the cell height on the
                    // next pass.
                    totalHeight = textBounds.height() + lineHeight;
                }
                if (textAlign == Gravity.LEFT) {
                    if (externalPaint != null) {
                        externalPaint.setTextSize(nameTextSize);
                        externalPaint.setTextAlign(Paint.Align.LEFT);
                        externalPaint.getTextBounds(name2[0], 0, name2[0].length(), textBounds);
                        canvas.drawText(name2[0], cellLeft, cellTop + cellHeight / 4.0F + textBounds.height() / 2 - textBounds.bottom, externalPaint);
                    } else {
                        textPaint.setTextAlign(Paint.Align.LEFT);
                        textPaint.getTextBounds(name2[0], 0, name2[0].length(), textBounds);
                        canvas.drawText(name2[0], cellLeft, cellTop + cellHeight / 4.0F + textBounds.height() / 2 - textBounds.bottom, textPaint);
                    }
                    textPaint.getTextBounds(name2[1], 0, name2[1].length(), textBounds);
                    if (CommonInfo.stockIndex == 3 && !CommonInfo.showTimeAxis) {
                        if (externalPaint != null) {
                            canvas.drawText(name2[1], cellLeft, cellTop + cellHeight * 3.0F / 4.0F + textBounds.height() / 2 - textBounds.bottom + 2, externalPaint);
                            return;
                        }
                        canvas.drawText(name2[1], cellLeft, cellTop + cellHeight * 3.0F / 4.0F + textBounds.height() / 2 - textBounds.bottom + 2, textPaint);
                        return;
                    }
                    if (externalPaint != null) {
                        canvas.drawText(name2[1], cellLeft, cellTop + cellHeight * 3.0F / 4.0F + textBounds.height() / 2 - textBounds.bottom, externalPaint);
                        return;
                    }
                    canvas.drawText(name2[1], cellLeft, cellTop + cellHeight * 3.0F / 4.0F + textBounds.height() / 2 - textBounds.bottom, textPaint);
                    return;
                }
                if (textAlign == Gravity.RIGHT) {
                    if (externalPaint != null) {
                        externalPaint.setTextSize(nameTextSize);
                        externalPaint.setTextAlign(Paint.Align.RIGHT);
                        externalPaint.getTextBounds(name2[0], 0, name2[0].length(), textBounds);
                        canvas.drawText(name2[0], cellLeft + cellWidth, cellTop + cellHeight / 4.0F + textBounds.height() / 2 - textBounds.bottom, externalPaint);
                    } else {
                        textPaint.setTextAlign(Paint.Align.RIGHT);
                        textPaint.getTextBounds(name2[0], 0, name2[0].length(), textBounds);
                        canvas.drawText(name2[0], cellLeft + cellWidth, cellTop + cellHeight / 4.0F + textBounds.height() / 2 - textBounds.bottom, textPaint);
                    }
                    textPaint.getTextBounds(name2[1], 0, name2[1].length(), textBounds);
                    if (CommonInfo.stockIndex == 3 && !CommonInfo.showTimeAxis) {
                        if (externalPaint != null) {
                            canvas.drawText(name2[1], cellLeft + cellWidth, cellTop + cellHeight * 3.0F / 4.0F + textBounds.height() / 2 - textBounds.bottom + 2, externalPaint);
                            return;
                        }
                        canvas.drawText(name2[1], cellLeft + cellWidth, cellTop + cellHeight * 3.0F / 4.0F + textBounds.height() / 2 - textBounds.bottom + 2, textPaint);
                        return;
                    }
                    if (externalPaint != null) {
                        canvas.drawText(name2[1], cellLeft + cellWidth, cellTop + cellHeight * 3.0F / 4.0F + textBounds.height() / 2 - textBounds.bottom, externalPaint);
                        return;
                    }
                    canvas.drawText(name2[1], cellLeft + cellWidth, cellTop + cellHeight * 3.0F / 4.0F + textBounds.height() / 2 - textBounds.bottom, textPaint);
                    return;
                }
                if (externalPaint != null) {
                    externalPaint.setTextSize(nameTextSize);
                    externalPaint.setTextAlign(Paint.Align.CENTER);
                    externalPaint.getTextBounds(name2[0], 0, name2[0].length(), textBounds);
                    canvas.drawText(name2[0], cellWidth / 2.0F + cellLeft, cellTop + cellHeight / 4.0F + textBounds.height() / 2 - textBounds.bottom, externalPaint);
                } else {
                    textPaint.setTextAlign(Paint.Align.CENTER);
                    textPaint.getTextBounds(name2[0], 0, name2[0].length(), textBounds);
                    canvas.drawText(name2[0], cellWidth / 2.0F + cellLeft, cellTop + cellHeight / 4.0F + textBounds.height() / 2 - textBounds.bottom, textPaint);
                }
                textPaint.getTextBounds(name2[1], 0, name2[1].length(), textBounds);
                // With stockIndex 3 and the time axis hidden, the second line is drawn 2 px lower,
                // as in NAME.
                if (CommonInfo.stockIndex == 3 && !CommonInfo.showTimeAxis) {
                    if (externalPaint != null) {
                        canvas.drawText(name2[1], cellLeft + cellWidth / 2.0F, cellTop + cellHeight * 3.0F / 4.0F + textBounds.height() / 2 - textBounds.bottom + 2, externalPaint);
                        return;
                    }
                    canvas.drawText(name2[1], cellLeft + cellWidth / 2.0F, cellTop + cellHeight * 3.0F / 4.0F + textBounds.height() / 2 - textBounds.bottom + 2, textPaint);
                    return;
                }
                if (externalPaint != null) {
                    canvas.drawText(name2[1], cellLeft + cellWidth / 2.0F, cellTop + cellHeight * 3.0F / 4.0F + textBounds.height() / 2 - textBounds.bottom, externalPaint);
                    return;
                }
                canvas.drawText(name2[1], cellLeft + cellWidth / 2.0F, cellTop + cellHeight * 3.0F / 4.0F + textBounds.height() / 2 - textBounds.bottom, textPaint);
            } else if (cellType.equals("SIMPLE_UPDN_PRICE")) {
                if (externalPaint == null) {
                    if (value != null && !value.equals("0") && !value.equals("--")) {
                        if (item.type != null && item.type.equals("ZZ")) {
                            backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));
                            textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                        } else {
                            // The colour compares "0" with the value, so positive and negative
                            // changes get opposite colours.
                            textPaint.setColor(PriceFormatUtils.getCompareColorByText("0", value));
                            backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));
                        }
                    } else {
                        if (CommonInfo.stockIndex == 3) {
                            textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
                        } else {
                            textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                        }
                        backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));
                    }
                    canvas.drawRect(cellLeft, cellTop, cellLeft + cellWidth, cellTop + cellHeight, backgroundPaint);
                    String priceTmp = PriceFormatUtils.formatByMarket(item.marketType, value);
                    // sign keeps its default "-" only for a formatted value below zero; "--" or a
                    // non-negative value clears it. The formatted text must be "--" or a number
                    // here.
                    if (TextUtils.equals("--", priceTmp) || !(Double.parseDouble(priceTmp) < 0.0)) {
                        sign = "";
                    }
                    if (AppConfigHelper.isMarketType10(context, item)) {
                        // For a negative value the text already starts with "-".
                        // drawPriceRounded's plain branch draws it unchanged, and its fraction
                        // branch writes "-" before the unsigned integer: "-1.25" with cBuy "32"
                        // draws "-1" beside 8 over 32.
                        drawPriceWithPrefix(canvas, priceTmp, item, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textPaint, textAlign, sign);
                        return;
                    }
                    drawFittedText(canvas, priceTmp, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
                    return;
                }
                String priceTmp = PriceFormatUtils.formatByMarket(item.marketType, value);
                if (AppConfigHelper.isMarketType10(context, item)) {
                    drawPrice(canvas, priceTmp, item, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, externalPaint, textAlign);
                    return;
                }
                drawFittedText(canvas, priceTmp, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, externalPaint);
            } else if (cellType.equals("TEXT")) {
                // Draws the value as given over the background, with no formatting.
                canvas.drawRect(cellLeft, cellTop, cellRight, cellBottom, backgroundPaint);
                if (externalPaint == null) {
                    drawFittedText(canvas, value, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
                    return;
                }
                drawFittedText(canvas, value, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, externalPaint);
            } else if (cellType.equals("CURRENT_PRICE")) {
                backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.cellBackground));
                if (item != null) {
                    // The current price comes from item.currentPrice unless value overrides; a
                    // missing one leaves "--".
                    if (value == null) {
                        if (item.currentPrice != null) {
                            displayText = item.currentPrice;
                        }
                    } else {
                        displayText = currentValue;
                    }
                    // Limit checks compare the shown text with upPrice and downPrice.
                    if (item.upPrice != null && item.upPrice.equals(displayText)) {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
                        backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.limitUpBackground));
                    } else if (item.downPrice != null && item.downPrice.equals(displayText)) {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.primaryText));
                        backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.limitDownBackground));
                    } else if (item.yesterdayReceive != null && item.currentPrice != null) {
                        textPaint.setColor(compareNumericStrings(item.yesterdayReceive, displayText));
                    } else {
                        textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.emptyText));
                    }
                }
                canvas.drawRect(cellLeft, cellTop, cellLeft + cellWidth, cellTop + cellHeight, backgroundPaint);
                drawFittedText(canvas, displayText, cellLeft, cellTop, cellWidth, cellHeight, baseTextSize, textAlign, textPaint);
            }
        }
    }

    /**
     * pageTag is accepted but not passed on (null goes on in its place).
     */
    public static void drawCell(Context context, STKItem item, String value, String cellType, String pageTag, float cellLeft, float cellTop, float cellRight,
                                float cellBottom, Canvas canvas, float baseTextSize, int textAlign, Paint externalPaint, int[] colorCycle, boolean colorByTag) {
        // Leaves hideSecondName and showTriangle off.
        drawCellWithFlags(context, item, value, cellType, null, cellLeft, cellTop, cellRight, cellBottom, canvas, baseTextSize, textAlign, externalPaint, colorCycle, colorByTag, false, false);
    }

    /**
     * Adds the hide-second-name and marker options; wrapParens stays off.
     */
    public static void drawCellWithFlags(Context context, STKItem item, String value, String cellType, String pageTag, float cellLeft, float cellTop, float cellRight,
                                         float cellBottom, Canvas canvas, float baseTextSize, int textAlign, Paint externalPaint, int[] colorCycle, boolean colorByTag,
                                         boolean hideSecondName, boolean showTriangle) {
        drawCellWithAllFlags(context, item, value, cellType, pageTag, cellLeft, cellTop, cellRight, cellBottom, canvas, baseTextSize, textAlign, externalPaint, colorCycle,
                colorByTag, hideSecondName, showTriangle, false);
    }

    /**
     * Full flag set with the default background (-1), truncating fraction arithmetic (no rounding
     * mode) and 10 places.
     */
    public static void drawCellWithAllFlags(Context context, STKItem item, String value, String cellType, String pageTag, float cellLeft, float cellTop, float cellRight,
                                            float cellBottom, Canvas canvas, float baseTextSize, int textAlign, Paint externalPaint, int[] colorCycle, boolean colorByTag,
                                            boolean hideSecondName, boolean showTriangle, boolean wrapParens) {
        drawPriceCell(context, item, value, cellType, pageTag, cellLeft, cellTop, cellRight, cellBottom, canvas, baseTextSize, textAlign, externalPaint, colorCycle,
                -1, colorByTag, hideSecondName, showTriangle, wrapParens, null, 10);
    }

    /**
     * Same as drawCellWithAllFlags, but the caller picks the rounding mode and digit count for
     * type-10 fraction numerators.
     */
    public static void drawRoundedPriceCell(Context context, STKItem item, String value, String cellType, String pageTag, float cellLeft, float cellTop, float cellRight,
                                            float cellBottom, Canvas canvas, float baseTextSize, int textAlign, Paint externalPaint, int[] colorCycle, boolean colorByTag,
                                            boolean hideSecondName, boolean showTriangle, boolean wrapParens, RoundingMode roundingMode, int decimalDigits) {
        drawPriceCell(context, item, value, cellType, pageTag, cellLeft, cellTop, cellRight, cellBottom, canvas, baseTextSize, textAlign, externalPaint, colorCycle, -1,
                colorByTag, hideSecondName, showTriangle, wrapParens, roundingMode, decimalDigits);
    }

    /**
     * Only the UPDN_PRICE column, with an item, is handled here. Every other column goes to the
     * array-based drawCell with no external paint, where the final int becomes the starting text
     * colour.
     */
    public static void drawLabelCell(Context context, String text, String[] texts, String cellType, STKItem item, float cellLeft, float cellTop, float cellRight,
                                     float cellBottom, Canvas canvas, float baseTextSize, int textAlign, int color) {
        // The change column: each tick's own change, the deal it is given (cellType) less the previous close, worked
        // out as drawCell's per-tick branch does (none shown where there is no change or no value; with the label
        // option, set for FinanceTickView's new-detail and odd-lot rows, unsigned, its colour telling the side).
        if ("UPDN_PRICE".equals(text) && item != null) {
            // A value counts only if it is not "--", "0" or "0.0", yClose is present, and the item
            // is not a market "06" item whose close is "0". Otherwise the difference is taken as 0
            // and an empty text is drawn.
            boolean valued = cellType != null && !cellType.equals("--") && !cellType.equals("0") && !cellType.equals("0.0") && item.yClose != null
                    && (item.marketType == null || !item.marketType.equals("06") || !item.yClose.equals("0"));
            // Difference in doubles between the value and the previous close.
            double priceDiff = valued ? Double.parseDouble(cellType) - Double.parseDouble(item.yClose) : 0D;
            // The shared text paint is reset here too, so no earlier cell's size or alignment
            // carries over.
            textPaint.reset();
            textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            // Equal prices use FLAT when enabled and TEXT otherwise; a non-zero difference takes
            // the comparison colour of yClose against the value.
            textPaint.setColor(priceDiff == 0D ? SkinUtility.getSkinColor(enabled ? ThemeColors.FLAT : ThemeColors.TEXT) : PriceFormatUtils.getCompareColorByText(item.yClose, cellType));
            // DecimalFormat with up to nine optional places trims binary noise before market
            // formatting: 10.3 − 10.1 = 0.20000000000000107 gives "0.2". That shows as "+0.2"
            // unless enabled, where it is unsigned; a fall keeps its own minus unless enabled.
            drawFittedText(canvas, priceDiff == 0D ? "" : (priceDiff > 0D && !enabled ? "+" : "") + PriceFormatUtils.formatByMarket(item.marketType,
                    new DecimalFormat("#.#########").format(enabled ? Math.abs(priceDiff) : priceDiff)), cellLeft, cellTop, cellRight - cellLeft, cellBottom - cellTop, baseTextSize, textAlign, textPaint);
            return;
        }
        // Arguments go on in the array-based drawCell's order: text as the column code, texts as
        // the array, cellType as the column value, and textAlign as the alignment.
        drawCell(context, text, texts, cellType, item, cellLeft, cellTop, cellRight, cellBottom, canvas, baseTextSize, textAlign, null, color);
    }

    public static void drawLabelCellWithOption(Context context, String text, String[] texts, String cellType, STKItem item, float cellLeft, float cellTop, float cellRight,
                                               float cellBottom, Canvas canvas, float baseTextSize, int textAlign, int color, boolean optionEnabled) {
        // The flag is static and stays set after this call, so it also affects later drawLabelCell
        // and array-based drawCell calls.
        PriceTextRenderer.enabled = optionEnabled;
        drawLabelCell(context, text, texts, cellType, item, cellLeft, cellTop, cellRight, cellBottom, canvas, baseTextSize, textAlign, color);
    }


	public static int displayMode;
	private static int firstColumnWidth;


	/**
	 * 依欄位代碼繪製報價格內的文字
	 * 
	 * @param context
	 *            Android Context
	 * @param localized
	 *            欄位代碼，為 null 時改以 drawTextInRect 繪製
	 * @param txts
	 *            各欄位的字串資料
	 * @param columnValues
	 *            欄位數值
	 * @param item
	 *            報價物件
	 * @param left
	 *            左邊界
	 * @param top
	 *            上邊界
	 * @param right
	 *            右邊界
	 * @param bottom
	 *            下邊界
	 * @param canvas
	 *            繪圖對象
	 * @param textSize
	 *            文字大小
	 * @param paint
	 *            指定的畫筆，為 null 時依欄位內容決定顏色
	 * @param textColor
	 *            預設文字顏色
	 */
	public static void drawCell(Context context, String localized, String[] txts, String columnValues, STKItem item, float left, float top, float right, float bottom, Canvas canvas, float textSize, int firstWidth, Paint paint, int textColor) {
		// Array-based cell drawer; nothing is drawn without an item. firstWidth is the alignment
		// passed to every draw helper, and textColor is the starting text colour. DATE reads slot
		// 0 of txts, BUY 1, SELL 2, DEAL 3, STARTDAY's colour flag 5, SPREAD and INDEX_PRICE 7,
		// and the count columns slots 1 to 6.
		if (item == null) {
			return;
		}
		if (localized == null) {
			// A null column code draws columnValues plainly in the given paint.
			drawTextInRect(context, left, top, right, bottom, canvas, textSize, paint, columnValues, firstWidth);
			return;
		}
		float cellWidth = right - left;
		float cellHeight = bottom - top;

		// Same 2 dp pixel size as in drawPriceCell.
		cellPadding = (int) (context.getResources().getDisplayMetrics().density * 2.0F);
		textPaint.reset();
		backgroundPaint.reset();
		backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.BACKGROUND));
		// Flag value 1 is Paint.ANTI_ALIAS_FLAG.
		textPaint.setFlags(1);
		textPaint.setColor(textColor);
		textPaint.setTextSize(textSize);
		if (localized.equals("DATE")) {
			// A missing time, or "--" when stockIndex is 0, becomes "--:--:--"; the caller's array
			// slot itself is overwritten.
			if (txts[0] == null || (CommonInfo.stockIndex == 0 && txts[0].equals("--"))) {
				txts[0] = "--" + ":" + "--" + ":" + "--";
			}
			if (paint == null) {
				textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.TEXT));
				drawFittedText(canvas, txts[0].trim(), left, top, cellWidth, cellHeight, textSize, firstWidth, textPaint);
			} else {
				drawFittedText(canvas, txts[0].trim(), left, top, cellWidth, cellHeight, textSize, firstWidth, paint);
			}
		} else if (localized.equals("BUY")) {
			String text;
			// With stockIndex 0 a "--" bid becomes empty; otherwise the text is scaled by
			// specialTag.
			if ((CommonInfo.stockIndex == 0) && txts[1] != null && txts[1].equals("--")) {
				text = "";
			} else {
				text = StockItemHelper.scaleByTag(item.specialTag, txts[1]);
			}
			// "ZZ" items always show an empty bid.
			if (item.type != null && item.type.equals("ZZ")) {
				text = "";
			}

			if (paint == null) {
				// A "--" bid at stockIndex 0 is drawn in TEXT.
				if ((CommonInfo.stockIndex == 0) && text != null && text.equals("--")) {
					textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.TEXT));
				} else if (text != null && !text.equals("0") && !text.equals("--")) {
					if (item.upPrice != null && item.upPrice.equals(text)) {
						textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.TEXT));
						backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.LIMIT_UP));
					} else if (item.downPrice != null && item.downPrice.equals(text)) {
						textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.TEXT));
						backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.LIMIT_DOWN));
					} else {
						textPaint.setColor(compareNumericStrings(item.yClose, text));
					}

					// The subscription price text then replaces the value; an empty result goes
					// back to TEXT on BACKGROUND.
					text = PriceFormatUtils.getSubscriptionPriceText(item, text);

					if (text.equals("")) {
						textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.TEXT));
						backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.BACKGROUND));
					}
				} else {
					// Empty or zero prices use TEXT or FLAT by stockIndex and are formatted for
					// the market.
					if (CommonInfo.stockIndex == 3) {
						textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.TEXT));
					} else {
						textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.FLAT));
					}
					backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.BACKGROUND));
					text = PriceFormatUtils.formatByMarket(item.marketType, text);
				}

				float density = context.getResources().getDisplayMetrics().density;
				// The background is inset by one density unit (1 dp) on every side, 2 px at
				// density 2, leaving a thin gap to neighbouring cells.
				float rectLeft = left + density;
				float rectTop = top + density;
				float rectRight = left + cellWidth - density;
				float rectBottom = top + cellHeight - density;
				canvas.drawRect(rectLeft, rectTop, rectRight, rectBottom, backgroundPaint);
				if (AppConfigHelper.isMarketType10(context, item)) {
					drawPrice(canvas, text, item, left, top, cellWidth, cellHeight, textSize, textPaint, firstWidth);
				} else {
					drawFittedText(canvas, text, left, top, cellWidth, cellHeight, textSize, firstWidth, textPaint);
				}
			} else {
				// With an external paint no background is drawn. Type 10 draws the
				// market-formatted text, and others draw the subscription text, falling back to
				// TEXT colour when it is empty.
				if (AppConfigHelper.isMarketType10(context, item)) {
					drawPrice(canvas, PriceFormatUtils.formatByMarket(item.marketType, text), item, left, top, cellWidth, cellHeight, textSize, paint, firstWidth);
				} else {
					String subscriptionText = PriceFormatUtils.getSubscriptionPriceText(item, text);
					if (subscriptionText.equals("")) {
						paint.setColor(SkinUtility.getSkinColor(ThemeColors.TEXT));
					}

					drawFittedText(canvas, subscriptionText, left, top, cellWidth, cellHeight, textSize, firstWidth, paint);
				}
			}
		} else if (localized.equals("SELL")) {
			String text;
			// SELL mirrors BUY using slot 2.
			if ((CommonInfo.stockIndex == 0) && txts[2] != null && txts[2].equals("--")) {
				text = "";
			} else {
				text = StockItemHelper.scaleByTag(item.specialTag, txts[2]);
			}
			if (item.type != null && item.type.equals("ZZ")) {
				text = "";
			}

			if (paint == null) {
				if ((CommonInfo.stockIndex == 0) && text != null && text.equals("--")) {
					textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.TEXT));
				} else if (text != null && !text.equals("0") && !text.equals("--")) {
					if (item.upPrice != null && item.upPrice.equals(text)) {
						textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.TEXT));
						backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.LIMIT_UP));
					} else if (item.downPrice != null && item.downPrice.equals(text)) {
						textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.TEXT));
						backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.LIMIT_DOWN));
					} else {
						textPaint.setColor(compareNumericStrings(item.yClose, text));
					}

					text = PriceFormatUtils.getSubscriptionPriceText(item, text);
					if (text.equals("")) {
						textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.TEXT));
						backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.BACKGROUND));
					}
				} else {
					if (CommonInfo.stockIndex == 3) {
						textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.TEXT));
					} else {
						textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.FLAT));
					}
					backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.BACKGROUND));
					text = PriceFormatUtils.formatByMarket(item.marketType, text);
				}

				float density = context.getResources().getDisplayMetrics().density;
				float rectLeft = left + density;
				float rectTop = top + density;
				float rectRight = left + cellWidth - density;
				float rectBottom = top + cellHeight - density;
				canvas.drawRect(rectLeft, rectTop, rectRight, rectBottom, backgroundPaint);
				if (AppConfigHelper.isMarketType10(context, item)) {
					drawPrice(canvas, text, item, left, top, cellWidth, cellHeight, textSize, textPaint, firstWidth);
				} else {
					drawFittedText(canvas, text, left, top, cellWidth, cellHeight, textSize, firstWidth, textPaint);
				}
			} else {
				if (AppConfigHelper.isMarketType10(context, item)) {
					drawPrice(canvas, PriceFormatUtils.formatByMarket(item.marketType, text), item, left, top, cellWidth, cellHeight, textSize, paint, firstWidth);
				} else {
					String subscriptionText = PriceFormatUtils.getSubscriptionPriceText(item, text);
					if (subscriptionText.equals("")) {
						paint.setColor(SkinUtility.getSkinColor(ThemeColors.TEXT));
					}
					drawFittedText(canvas, subscriptionText, left, top, cellWidth, cellHeight, textSize, firstWidth, paint);
				}
			}
		} else if (localized.equals("DEAL")) {
			String text;
			// DEAL has no subscription-text step and no "ZZ" rule, and formats with formatByMarket
			// only when drawing.
			if ((CommonInfo.stockIndex == 0) && txts[3] != null && txts[3].equals("--")) {
				text = "";
			} else {
				text = StockItemHelper.scaleByTag(item.specialTag, txts[3]);
			}
			if (paint == null) {
				if ((CommonInfo.stockIndex == 0) && text != null && text.equals("--")) {
					textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.TEXT));
				} else if (text != null && !text.equals("0") && !text.equals("--")) {
					if (item.upPrice != null && item.upPrice.equals(text)) {
						textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.TEXT));
						backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.LIMIT_UP));
					} else if (item.downPrice != null && item.downPrice.equals(text)) {
						textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.TEXT));
						backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.LIMIT_DOWN));
					} else {
						textPaint.setColor(compareNumericStrings(item.yClose, text));
					}
				} else {
					if (CommonInfo.stockIndex == 3) {
						textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.TEXT));
					} else {
						textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.FLAT));
					}
					backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.BACKGROUND));
				}
				
				float density = context.getResources().getDisplayMetrics().density;
				float rectLeft = left + density;
				float rectTop = top + density;
				float rectRight = left + cellWidth - density;
				float rectBottom = top + cellHeight - density;
				canvas.drawRect(rectLeft, rectTop, rectRight, rectBottom, backgroundPaint);

				if (AppConfigHelper.isMarketType10(context, item)) {
					drawPrice(canvas, PriceFormatUtils.formatByMarket(item.marketType, text), item, left, top, cellWidth, cellHeight, textSize, textPaint, firstWidth);
				} else {
					drawFittedText(canvas, PriceFormatUtils.formatByMarket(item.marketType, text), left, top, cellWidth, cellHeight, textSize, firstWidth, textPaint);
				}
			} else {
				if (AppConfigHelper.isMarketType10(context, item)) {
					drawPrice(canvas, PriceFormatUtils.formatByMarket(item.marketType, text), item, left, top, cellWidth, cellHeight, textSize, paint, firstWidth);
				} else {
					drawFittedText(canvas, PriceFormatUtils.formatByMarket(item.marketType, text), left, top, cellWidth, cellHeight, textSize, firstWidth, paint);
				}
			}
		} else if (localized.equals("STARTDAY") || localized.equals("ODD_STARTDAY") || localized.equals("ODD_STARTDAY_AFTER")) {
			// The start-day figure comes from columnValues, formatted as a volume.
			String text = formatValue(context, columnValues, item.marketType, item.type, item.unit);
			if (paint == null) {
				// ODD_STARTDAY_AFTER uses the constant 0xFFFFB600. Other start-day columns colour
				// by slot 5: "0" green, "1" red, null TEXT, "--" at stockIndex 0 TEXT, anything
				// else STATUS.
				if (localized.equals("ODD_STARTDAY_AFTER")) {
					textPaint.setColor(0xFFFFB600);
				} else {
					String flag = txts[5];
					if (flag == null) {
						textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.TEXT));
					} else if (flag.equals("0")) {
						textPaint.setColor(Color.GREEN);
					} else if (txts[5].equals("1")) {
						textPaint.setColor(Color.RED);
					} else {
						if ((CommonInfo.stockIndex == 0) && txts[5].equals("--")) {
							textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.TEXT));
						} else {
							textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.STATUS));
						}
					}
				}
				drawFittedText(canvas, text, left, top, cellWidth, cellHeight, textSize, firstWidth, textPaint);
			} else {
				drawFittedText(canvas, text, left, top, cellWidth, cellHeight, textSize, firstWidth, paint);
			}
		}  else if (localized.equals("")) {
			String text;
			// Empty column code: the change of columnValues against yClose, under the same
			// validity rules as drawLabelCell.
			if (columnValues != null
					&& (!columnValues.equals("--"))
					&& (!columnValues.equals("0"))
					&& (!columnValues.equals("0.0"))
					&& (item.marketType == null || !item.marketType.equals("06") || item.yClose == null
							|| !item.yClose.equals("0"))) {
				if ((item.yClose != null)) {	
					// A zero difference shows nothing, coloured FLAT when enabled and TEXT
					// otherwise.
					double priceDiff = Double.parseDouble(columnValues) - Double.parseDouble(item.yClose);
					if (0D == priceDiff) {
						if (enabled) {
							textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.FLAT));
						} else {
							textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.TEXT));
						}
						text = "";
					} else {
						textPaint.setColor(PriceFormatUtils.getCompareColorByText(item.yClose, columnValues));
						// A non-zero change clears the background to transparent, so only the text
						// marks it.
						backgroundPaint.setColor(Color.TRANSPARENT);
						// Same nine-place DecimalFormat as drawLabelCell. enabled shows the
						// absolute value unsigned; otherwise a rise gets "+".
						NumberFormat nf = new DecimalFormat("#.#########");
						if (enabled) {
							text = PriceFormatUtils.formatByMarket(
									item.marketType, nf.format(Math.abs(priceDiff)));
						} else {
							text = (priceDiff > 0D ? "+" : "")
									+ PriceFormatUtils.formatByMarket(item.marketType,
											nf.format(priceDiff));
						}
					}

				} else {
					textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.TEXT));
					text = "";
				}
			} else {
				textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.TEXT));
				text = "";
			}

			// Both outcomes draw with textPaint; only the background rectangle depends on whether
			// a paint was passed.
			if (paint == null) {
				canvas.drawRect(left, top, left + cellWidth, top + cellHeight,
						backgroundPaint);
				if (AppConfigHelper.isMarketType10(context, item)) {

					drawPrice(canvas, text, item, left, top, cellWidth, cellHeight, textSize, textPaint, firstWidth); 

				} else {
					drawFittedText(canvas, text, left, top, cellWidth, cellHeight, textSize, firstWidth, textPaint);
				}
			} else {
				// 漲跌值一律使用依漲跌設定顏色的畫筆
				if (AppConfigHelper.isMarketType10(context, item)) {
					drawPrice(canvas, text, item, left, top, cellWidth, cellHeight, textSize, textPaint, firstWidth);
				} else {
					drawFittedText(canvas, text, left, top, cellWidth, cellHeight, textSize, firstWidth, textPaint);
				}
			}
		} else if (localized.equals("RANGE")) {
			String text;
			if (columnValues != null && !columnValues.equals("0") && !columnValues.equals("0.0") && !columnValues.equals("--")) {
				// No close, or a market "06" item whose close is "0", shows nothing.
				if ((item.yClose == null) || ((item.marketType != null) && item.marketType.equals("06") && item.yClose.equals("0"))) {
					textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.TEXT));
					text = "";
				} else {
					double fYCloseP = Double.parseDouble(item.yClose);
					// delta is the value minus the close. A fall is drawn in green and a rise in
					// red, and the rate uses the absolute change.
					double delta = Double.parseDouble(columnValues) - fYCloseP;
					textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.TEXT));
					
					double deltaRate = 0;
					if (delta < 0) {
						deltaRate = delta * -1;
						textPaint.setColor(Color.GREEN);
					} else if (delta > 0) {
						deltaRate = delta;
						textPaint.setColor(Color.RED);
					}
					
					// The rate is the absolute change as a percentage of yClose: close 50 and
					// value 52 give delta 2 and a rate of 4.
					deltaRate = deltaRate * 100d / fYCloseP;
					
					// Rates outside the range (0, 100000) show nothing, so an unchanged price is
					// blank.
					if ((deltaRate > 0) && (deltaRate < 100000)) {
						if (CommonInfo.stockIndex == 0) {
							text = String.format("", deltaRate) + "%";
						} else {
							text = (delta > 0 ? "+" : "") + String.format("", deltaRate) + "%";
						}
					} else {
						text = "";
					}
				}
			} else {
				textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.TEXT));
				text = "";
			}

			if (paint == null) {
				drawFittedText(canvas, text, left, top, cellWidth, cellHeight, textSize, firstWidth, textPaint);
			} else {
				drawFittedText(canvas, text, left, top, cellWidth, cellHeight, textSize, firstWidth, paint);
			}
		} else if (localized.equals("VOLUME")) {
			// VOLUME shows columnValues through formatValue, in either paint.
			String text = formatValue(context, columnValues, item.marketType, item.type, item.unit);
			if (paint == null) {
				drawFittedText(canvas, text, left, top, cellWidth, cellHeight, textSize, firstWidth, textPaint);
			} else {
				drawFittedText(canvas, text, left, top, cellWidth, cellHeight, textSize, firstWidth, paint);
			}
		} else if (localized.equals("UP_STOCK_COUNT")) {
			// At stockIndex 0, a "--" column value or a "0" count in slot 1 shows empty; otherwise
			// slot 1 is shown as it is.
			String text = (CommonInfo.stockIndex == 0 && (columnValues != null && columnValues.equals("--") || txts[1].equals("0")) ? "" : txts[1]);
			if (paint == null) { 
				if ((CommonInfo.stockIndex == 0) && (columnValues != null && columnValues.equals("--") || txts[1].equals("0"))) {
					textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.TEXT));
				} else {
					// Advancing counts use the UP colour.
					textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.UP));
				}
				drawFittedText(canvas, text, left, top, cellWidth, cellHeight, textSize, firstWidth, textPaint);
			} else {
				drawFittedText(canvas, text, left, top, cellWidth, cellHeight, textSize, firstWidth, paint);
			}
		} else if (localized.equals("DN_STOCK_COUNT")) {
			String text = (CommonInfo.stockIndex == 0 && (columnValues != null && columnValues.equals("--") || txts[2].equals("0")) ? "" : txts[2]);
			if (paint == null) { 
				if ((CommonInfo.stockIndex == 0) && (columnValues != null && columnValues.equals("--") || txts[2].equals("0"))) {
					textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.TEXT));
				} else {
					// Declining counts use the DOWN colour.
					textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.DOWN));
				}
				drawFittedText(canvas, text, left, top, cellWidth, cellHeight, textSize, firstWidth, textPaint);
			} else {
				drawFittedText(canvas, text, left, top, cellWidth, cellHeight, textSize, firstWidth, paint);
			}
		} else if (localized.equals("UP_STOP_COUNT")) {
			String text = (CommonInfo.stockIndex == 0 && (columnValues != null && columnValues.equals("--") || txts[3].equals("0")) ? "" : txts[3]);
			if (paint == null) { 
				if ((CommonInfo.stockIndex == 0) && (columnValues != null && columnValues.equals("--") || txts[3].equals("0"))) {
					textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.TEXT));
				} else if (CommonInfo.stockIndex == 0) {
					textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.UP));
				} else {
					textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.LIMIT_UP));
				}
				drawFittedText(canvas, text, left, top, cellWidth, cellHeight, textSize, firstWidth, textPaint);
			} else {
				drawFittedText(canvas, text, left, top, cellWidth, cellHeight, textSize, firstWidth, paint);
			}
		} else if (localized.equals("DN_STOP_COUNT")) {
			String text = (CommonInfo.stockIndex == 0 && (columnValues != null && columnValues.equals("--") || txts[4].equals("0")) ? "" : txts[4]);
			if (paint == null) { 
				if (CommonInfo.stockIndex == 0 && (columnValues != null && columnValues.equals("--") || txts[4].equals("0"))) {
					textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.TEXT));
				} else if (CommonInfo.stockIndex == 0) {
					// Limit-down counts use DOWN at stockIndex 0 and LIMIT_DOWN elsewhere.
					textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.DOWN));
				} else {
					textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.LIMIT_DOWN));
				}
				drawFittedText(canvas, text, left, top, cellWidth, cellHeight, textSize, firstWidth, textPaint);
			} else {
				drawFittedText(canvas, text, left, top, cellWidth, cellHeight, textSize, firstWidth, paint);
			}
		} else if (localized.equals("MID_STOCK_COUNT")) {
			String text = (CommonInfo.stockIndex == 0 && (columnValues != null && columnValues.equals("--") || txts[5].equals("0")) ? "" : txts[5]);
			if (paint == null) { 
				if ((CommonInfo.stockIndex == 0) && (columnValues != null && columnValues.equals("--") || txts[5].equals("0"))) {
					textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.TEXT));
				} else {
					// Unchanged counts use the FLAT colour.
					textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.FLAT));
				}
				drawFittedText(canvas, text, left, top, cellWidth, cellHeight, textSize, firstWidth, textPaint);
			} else {
				drawFittedText(canvas, text, left, top, cellWidth, cellHeight, textSize, firstWidth, paint);
			}
		} else if (localized.equals("TOTAL_DEAL_MONEY") || localized.equals("SIMPLE_TOTAL_DEAL_MONEY")) {
			// Shows slot 4 instead of slot 6 for "ZZ" items on markets "07", "08" or "09" and for
			// market "05" with type "02" or "03". At stockIndex 0, a "--" value or a "0" in slot 6
			// yields an empty text, which formatValue turns into "--".
			String text = (CommonInfo.stockIndex == 0 && (columnValues != null && columnValues.equals("--") || txts[6].equals("0")) ? "" : (item.marketType == null || item.type == null ? txts[6] : (item.type.equals("ZZ") && (item.marketType.equals("07") || item.marketType.equals("08") || item.marketType.equals("09")) || item.marketType.equals("05") && (item.type.equals("02") || item.type.equals("03")) ? txts[4] : txts[6])));
			if (paint == null) {
				if ((CommonInfo.stockIndex == 0) && (columnValues != null && columnValues.equals("--") || txts[6].equals("0"))) {
					textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.TEXT));
				} else if (CommonInfo.stockIndex == 0) {
					textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.TEXT));
				} else {
					// Amounts use TEXT at stockIndex 0 and the AMOUNT colour elsewhere.
					textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.AMOUNT));
				}
				drawFittedText(canvas, formatValue(context, text, item.marketType, item.type, item.unit), left, top, cellWidth, cellHeight, textSize, firstWidth, textPaint);
			} else {
				drawFittedText(canvas, formatValue(context, text, item.marketType, item.type, item.unit), left, top, cellWidth, cellHeight, textSize, firstWidth, paint);
			}
		} else if (localized.equals("INDEX_PRICE")) {
			// Slot 7 is read only when the array has more than seven entries; otherwise an empty
			// text is formatted and drawn.
			String text = (CommonInfo.stockIndex == 0 && (columnValues != null && columnValues.equals("--")) || txts.length <= 7 ? "" : txts[7]);
			if (paint == null) {
				String compare = txts.length > 7 ? text : "";
				if ((CommonInfo.stockIndex == 0) && (columnValues != null && columnValues.equals("--"))) {
					textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.TEXT));
				} else {
					// The colour compares yClose with the index price text.
					textPaint.setColor(PriceFormatUtils.getCompareColorByText(item.yClose, compare));
				}
				drawFittedText(canvas, PriceFormatUtils.formatByMarket(item.marketType,
						(txts.length > 7 ? text : "")), left, top, cellWidth, cellHeight,
						textSize, firstWidth, textPaint);
			} else {
				drawFittedText(canvas,
						PriceFormatUtils.formatByMarket(item.marketType,
								(txts.length > 7 ? text : "")), left, top, cellWidth, cellHeight,
						textSize, firstWidth, paint);
			}
		} else if (localized.equals("SIMPLE_VOLUME")) {
			String text = formatValue(context, columnValues, item.marketType, item.type, item.unit);
			if (paint == null) {
				drawFittedText(canvas, text, left, top, cellWidth, cellHeight, textSize, firstWidth, textPaint);
			} else {
				drawFittedText(canvas, text, left, top, cellWidth, cellHeight, textSize, firstWidth, paint);
			}
		} else if (localized.equals("COMBINE_VOLUME")) {
			if (columnValues == null)
				return;
			// The first part is the item's start-day figure, the second the formatted column value
			// followed by ")".
			String firstString = formatValue(context, item.startDay, item.marketType, item.type, item.unit);
			String secondString = "" + formatValue(context, columnValues, item.marketType, item.type, item.unit) + ")";
			// The fitted size is computed for both parts together and then used for each.
			float fittedSize = fitTextSize(firstString + secondString, paint == null ? textPaint : paint, (int) cellWidth, (int) cellHeight, textSize);
			if (paint == null) {
				textPaint.setTextSize(fittedSize);
				textPaint.getTextBounds(firstString, 0, firstString.length(), textBounds);
				int width = textBounds.width();
				if (item.ioDishFlag == null) {
					// no in/out flag: the default text colour is kept
				} else if (item.ioDishFlag.equals("0")) {
					if (CommonInfo.stockIndex == 0 && !CommonInfo.showFlag) {
						textPaint.setColor(0xFF009900);
					} else {
						textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.DOWN));
					}
				} else {
					if (CommonInfo.stockIndex == 0 && !CommonInfo.showFlag) {
						textPaint.setColor(0xFF990000);
					} else {
						textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.UP));
					}
				}
				
				// The first part is drawn in a box exactly its width, so the fit keeps the size;
				// the second part starts 5 px after it and 1 px lower.
				drawFittedText(canvas, firstString, left, top, (float) width, cellHeight, fittedSize, firstWidth, textPaint);
				textPaint.setTextSize(fittedSize); // 恢復字級大小
				// The second part is drawn in TEXT when enabled or when stockIndex is not 0, and
				// in SECONDARY_TEXT otherwise.
				if (enabled) textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.TEXT));
				else if (CommonInfo.stockIndex != 0) textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.TEXT));
				else textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.SECONDARY_TEXT));
				
				drawFittedText(canvas, secondString, left + width + 5f, top + 1f, cellWidth - width, cellHeight, fittedSize, firstWidth, textPaint);
			} else {
				// With an external paint both parts are drawn as one string, starting from the
				// original size, which drawFittedText then fits.
				drawFittedText(canvas, firstString + secondString, left, top, cellWidth, cellHeight, textSize, firstWidth, paint);
			}
		} else if (localized.equals("COMBINE_ODD_VOLUME")) {
			if (columnValues == null)
				return;
			
			String firstString;
			// The first part comes from txts[0] when the array has entries, otherwise from
			// columnValues.
			if (txts != null && txts.length > 0) {
				firstString = formatValue(context, txts[0], item.marketType, item.type, item.unit);
			} else {
				firstString = formatValue(context, columnValues, item.marketType, item.type, item.unit);
			}
			String secondString = "" + formatValue(context, columnValues, item.marketType, item.type, item.unit) + ")";
			float fittedSize = fitTextSize(firstString + secondString, paint == null ? textPaint : paint, (int) cellWidth, (int) cellHeight, textSize);
			if (paint == null) {
				textPaint.setTextSize(fittedSize);
				textPaint.getTextBounds(firstString, 0, firstString.length(), textBounds);
				int width = textBounds.width();
				
				// Colour follows oddIntraIoDishFlag only when it is non-empty; otherwise textColor
				// stays.
				if (!TextUtils.isEmpty(item.oddIntraIoDishFlag)) {
					if (item.oddIntraIoDishFlag.equals("0")) {
						if (CommonInfo.stockIndex == 0 && !CommonInfo.showFlag) {
							textPaint.setColor(0xFF009900);
						} else {
							textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.DOWN));
						}
					} else {
						if (CommonInfo.stockIndex == 0 && !CommonInfo.showFlag) {
							textPaint.setColor(0xFF990000);
						} else {
							textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.UP));
						}
					}
				}
				
				drawFittedText(canvas, firstString, left, top, (float) width, cellHeight, fittedSize, firstWidth, textPaint);
				textPaint.setTextSize(fittedSize); // 恢復字級大小
				if (enabled) textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.TEXT));
				else if (CommonInfo.stockIndex != 0) textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.TEXT));
				else textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.SECONDARY_TEXT));
				
				drawFittedText(canvas, secondString, left + width + 5f, top + 1f, cellWidth - width, cellHeight, fittedSize, firstWidth, textPaint);
			} else {
				drawFittedText(canvas, firstString + secondString, left, top, cellWidth, cellHeight, textSize, firstWidth, paint);
			}
		} else if (localized.equals("SPREAD")) {
			String text;
			// Slot 7 is read only when txts has at least eight entries; otherwise the spread is
			// empty.
			if (txts != null && txts.length >= 8) {
				if (CommonInfo.stockIndex == 0 && (txts[7] != null && txts[7].equals("--"))) {
					text = "";
				} else {
					text = StockItemHelper.scaleByTag(item.specialTag, txts[7]);
				}
			} else {
				text = "";
			}
			if (paint == null) {
				if (text != null && !text.equals("0") && !text.equals("--")) {
					// The colour compares 0 with the spread, so the spread's sign decides the
					// colour.
					textPaint.setColor(compareNumericStrings("0", text));
				} else {
					if (CommonInfo.stockIndex == 3) {
						textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.TEXT));
					} else {
						textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.FLAT));
					}
					backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.BACKGROUND));
				}

				float density = context.getResources().getDisplayMetrics().density;
				float rectLeft = left + density;
				float rectTop = top + density;
				float rectRight = left + cellWidth - density;
				float rectBottom = top + cellHeight - density;
				canvas.drawRect(rectLeft, rectTop, rectRight, rectBottom, backgroundPaint);
				String formatted = PriceFormatUtils.formatByMarketWithZero(item.marketType, text, true);
				// Formatted "0" shows "--"; "--" and negative texts pass through; anything else
				// gets a leading "+", e.g. "0.5" → "+0.5".
				String intraSpread = (formatted.equals("0") ? "--" : (formatted.equals("--") || (formatted.startsWith("-")) || formatted.equals("0") ? formatted : "+" + formatted));
				drawFittedText(canvas, intraSpread, left, top, cellWidth, cellHeight, textSize, firstWidth, textPaint);
			} else {
				// With an external paint the scaled text is drawn without market formatting or a
				// "+" prefix, and with no background.
				drawFittedText(canvas, text, left, top, cellWidth, cellHeight, textSize, firstWidth, paint);
			}
		}
	}

	/**
	 * Formats a volume or amount text for display by market and type. Null, empty, "0" and "--"
	 * give "--". Type "ZZ" formats the value as an amount directly. Market "06" first divides the
	 * value by unit through NumberUtil.divide, passing unit's length minus one as the third
	 * argument ("1000" → 3), then formats. Other markets format directly. Any exception is
	 * printed, and the input text is returned unchanged.
	 */
	public static String formatValue(Context context,
			String columnValue, String marketType, String type, String unit) {
		String result = columnValue;
		if (columnValue != null && !columnValue.equals("0")
				&& columnValue.length() != 0 && (!columnValue.equals("--"))) {
			try {
				if (type != null && type.equals("ZZ")) {
					result = PriceFormatUtils.formatAmount(context, marketType, columnValue);
				} else if (marketType != null && marketType.equals("06")) {
					// The third argument never drops below 0, so a single-character unit passes 0.
					String tmpResult = NumberUtil.divide(
							columnValue,
							unit,
							Math.max(0, (unit.length() - 1)));
					result = PriceFormatUtils.formatAmount(context, marketType, tmpResult);
				} else {
					if (CommonInfo.stockIndex == 0) {
						result = PriceFormatUtils.formatAmount(context, marketType, columnValue);
					} else {
						result = PriceFormatUtils.formatAmount(context, marketType, columnValue);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			result = "--";
		}

		return result;
	}

	/**
	 * Dark badge colours returned by colorForComparison. GRAY is also the fixed badge colour used
	 * when a cell has no usable deal.
	 */
	private static final int GREEN = 0xFF004200;

	private static final int RED = 0xFF580000;

	private static final int GRAY = 0xFF0B0E0F;

	/**
	 * Returns GREEN when f1 > f2, RED when f1 < f2, and GRAY otherwise; NaN also gives GRAY, since
	 * both comparisons fail. With f1 the close and f2 the deal, a deal below the close gives
	 * GREEN.
	 */
	public static int colorForComparison(float f1, float f2) {
		if (f1 > f2) {
			return GREEN; 
		} else if (f1 < f2) {
			return RED; 
		}
		return GRAY; 
	}

	/**
	 * Parses both strings as floats, treating unparsable text as 0, and compares them through
	 * colorForComparison: ("50", "52") → RED, ("50", "abc") → GREEN, since 50 > 0. Both arguments
	 * must be non-null, because Float.parseFloat throws NullPointerException for null and only
	 * NumberFormatException is caught.
	 */
	public static int colorForStrings(String first, String second) {
		float f1 = 0, f2 = 0;
		try {
			f1 = Float.parseFloat(first);
		} catch (NumberFormatException e) {
		}
		try {
			f2 = Float.parseFloat(second);
		} catch (NumberFormatException e) {
		}
		return colorForComparison(f1, f2);
	}
	
}
