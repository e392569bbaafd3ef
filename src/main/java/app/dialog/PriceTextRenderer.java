package app.dialog;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;

import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.PriceFormatUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import layout.TextMetrics;

/**
 * Measurement scratch shared by every static method, so each call overwrites the bounds of the one
 * before.
 */
public class PriceTextRenderer {
    private static Rect textBounds = new Rect();
    private static TextMetrics sharedMetrics = new TextMetrics();

    static boolean enabled = false;

    public static int decimalPlaces;

    private static BigDecimal parsedValue;

    /**
     * Delegates the whole comparison; the returned int is whatever getCompareColor yields for a
     * against b.
     */
    public static int compareNumbers(double a, double b) {
        return PriceFormatUtils.getCompareColor(a,b);
    }

    /**
     * A null string leaves both sides at 0, and an unparseable one counts as 0, so "abc" against
     * "0" compares 0 with 0.
     */
    public static int compareNumericStrings(String str1, String str2) {
        double a = 0;
        double b = 0;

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

    public static String formatPrice(double val,STKItem info,String cSign){
        return formatPriceString(String.valueOf(val),info,cSign);
    }
    /**
     * Splits the decimal digits into a fraction over cBuy, e.g. "12.5" with cBuy "32": numerator 5
     * × 32 / 10 = 16, giving "12@16|32". Text that is not a number comes back unchanged.
     */
    public static String formatPriceString(String price, STKItem info,String cSign){
        try {
            parsedValue = new BigDecimal(price);
        } catch (NumberFormatException e) {
            return price;
        }

        // A scale of 0 or less, or a cBuy that is null, empty or "1", means no fraction, so the
        // price is returned as given.
        if(parsedValue.scale()>0 && info.cBuy != null && !info.cBuy.equals("") && !info.cBuy.equals("1")) {
            String intPart = TextUtils.isEmpty(cSign)?"":cSign;
            // The integer part is taken without its sign and left out when it is 0, so "0.5"
            // yields only cSign plus the fraction.
            intPart += parsedValue.intValue()!=0? String.valueOf(Math.abs(parsedValue.intValue())) : "";
            String decValue = price.substring(price.length() - parsedValue.scale(), price.length());  // 原分子
            // The numerator is kept to 10 places rounded down, and trailing zeros are dropped so
            // whole results print without a decimal point.
            decValue = new BigDecimal(decValue).multiply(new BigDecimal(info.cBuy)).divide(new BigDecimal(10).pow(parsedValue.scale()),10, BigDecimal.ROUND_DOWN).stripTrailingZeros().toPlainString();

            return intPart+"@"+decValue+"|"+info.cBuy;
        } else {
            return price;
        }
    }

    private static int firstWidth,denomWidth,columnGap,columnIndex,denomGap,cellPadding,measuredHeight;

    static class CellLayout2 {
        int leftMargin;
        int rightMargin;
        int firstHeight;
        int bottomMargin;
        Rect bounds;

        public CellLayout2(Rect original) {
            this.bounds = original;
        }
    }

    /**
     * Measures numerator and denominator with the same paint. firstHeight and bottomMargin receive
     * the numerator's height and width, and leftMargin and rightMargin the denominator's width and
     * height.
     */
    private static CellLayout2 measureTextPair(String denominatorText, String suffixText, Paint paint, Rect bounds) {
        paint.getTextBounds(denominatorText, 0, denominatorText.length(), bounds);

        CellLayout2 layout = new PriceTextRenderer.CellLayout2(bounds);
        denomWidth = bounds.height();
        firstWidth = bounds.width();
        layout.firstHeight = denomWidth;
        layout.bottomMargin = firstWidth;

        // bounds is reused, so after this call the layout's bounds hold only the suffix
        // measurement.
        paint.getTextBounds(suffixText, 0, suffixText.length(), bounds);
        columnIndex = bounds.width();
        denomGap = bounds.height();
        layout.leftMargin = columnIndex;
        layout.rightMargin = denomGap;

        return layout;
    }

    private static void measureText(String text, Paint paint) {
        paint.getTextBounds(text, 0, text.length(), textBounds);
        measuredHeight = textBounds.height();
        columnGap = textBounds.width();
    }

    private static boolean containsChinese(String text) {
        Matcher m = Pattern.compile("[\\u4e00-\\u9fa5]").matcher(text);
        return m.find();
    }

    /**
     * Fills tm with the size the price would take at fontSize without drawing it; the same
     * fraction rule as formatPriceString applies.
     */
    public static void layoutPrice(String price, STKItem info, float fontSize,Paint mPaint,TextMetrics tm,String cSign){
        String cFractionSign;
        // Gap between the parts, one tenth of the font size, e.g. 25 → 2 px.
        int spaceSize = (int)fontSize/10;
        Bundle b = info.specialTag;

        try {
            parsedValue = new BigDecimal(price);
        } catch (NumberFormatException e) {
            // Non-numeric text is measured as one run, with its descent taken off the height.
            mPaint.setTextSize(fontSize);
            mPaint.getTextBounds(price, 0, price.length(), textBounds);
            tm.reset();
            tm.totalWidth = textBounds.width();
            tm.totalHeight = textBounds.height() - textBounds.bottom;
            return;
        }

        if(parsedValue.scale()>0 && info.cBuy != null && !info.cBuy.equals("") && !info.cBuy.equals("1")){
            //有分子分母 且为非cBuy1

            String leftText = TextUtils.isEmpty(cSign)?"":cSign;
            leftText += parsedValue.intValue()!=0?String.valueOf( Math.abs(parsedValue.intValue())) : "";
            cFractionSign = price.substring(price.length() - parsedValue.scale(), price.length());  // 原分子

            try {
                // A numerator of 0 is left as its raw digits; if the parse fails, the raw digits
                // are kept as well.
                if (Float.parseFloat(cFractionSign) != 0) {
                    cFractionSign = new BigDecimal(cFractionSign).multiply(new BigDecimal(info.cBuy)).divide(new BigDecimal(10).pow(parsedValue.scale()),10, BigDecimal.ROUND_DOWN).stripTrailingZeros().toPlainString();
                }
            }catch (Exception ignored){

            }



            tm.reset();        // 整數
            mPaint.setTextSize(fontSize);
            mPaint.getTextBounds(leftText, 0, leftText.length(), textBounds);
            tm.intWidth = textBounds.width();
            tm.intHeight = textBounds.height();
            tm.intBottom = textBounds.bottom;

            mPaint.setTextSize(fontSize);
            mPaint.getTextBounds(cFractionSign, 0, cFractionSign.length(), textBounds);
            tm.numeratorHeight = textBounds.height();
            tm.numeratorWidth = textBounds.width();


            mPaint.setTextSize(fontSize);
            mPaint.getTextBounds(info.cBuy, 0, info.cBuy.length(), textBounds);
            tm.denominatorWidth = textBounds.width();
            tm.denominatorHeight = textBounds.height();


            // The fraction is as wide as the wider of numerator and denominator, stacked with one
            // gap between them.
            tm.fractionWidth = Math.max(tm.numeratorWidth,tm.denominatorWidth);

            tm.fractionHeight=tm.numeratorHeight+tm.denominatorHeight+spaceSize;

            tm.totalWidth=tm.intWidth+tm.fractionWidth+2*spaceSize;
            tm.totalHeight=Math.max(tm.intHeight,tm.fractionHeight);
        } else {

            // 沒有分子分母
            mPaint.setTextSize(fontSize);
            mPaint.getTextBounds(price, 0, price.length(), textBounds);
            tm.reset();
            tm.intWidth = textBounds.width();
            tm.intHeight = textBounds.height();
            tm.intBottom = textBounds.bottom;
            tm.totalWidth= tm.intWidth;
            tm.totalHeight=tm.intHeight-tm.intBottom;
        }

    }


    /**
     * Lowers the size one unit at a time until the text fits width and height. If it never fits,
     * the returned size is 0 or below.
     */
    public static float fitTextSize(String text, Paint p, int width, int height, float textSize) {
        if (p == null) {
            p = new Paint();
        }
        p.setTextSize(textSize);
        float fit = textSize;
        p.getTextBounds(text, 0, text.length(), textBounds);

        while(textBounds.width() > width || textBounds.height() > height) {
            --fit;
            if (fit <= 0.0F) {
                break;
            }

            p.setTextSize(fit);
            p.getTextBounds(text, 0, text.length(), textBounds);
        }

        return fit;
    }

    public static void drawPrice(Canvas canvas, String text, STKItem info, float x, float y, float w, float h, float minSize, Paint p, int gravity) {
        drawPriceWithPrefix(canvas, text, info, x, y, w, h, minSize, p, gravity, null);
    }

    private static Paint p1 = new Paint();
    private static Paint p2 = new Paint();
    private static Paint p3 = new Paint();

    public static void drawPriceWithPrefix(Canvas canvas, String priceRaw, STKItem info, float x1, float y2, float w, float h, float minTextSize, Paint p, int gravity,String magin) {
        drawPriceRounded(canvas,priceRaw,info,x1,y2,w,h,minTextSize,p,gravity,magin,  null,10);
    }

    public static void drawPriceRounded(Canvas canvas, String priceRaw, STKItem info, float x1, float y2, float w, float h, float minTextSize, Paint p, int gravity,String magin, RoundingMode roundingMode,int showNum) {
        String price = priceRaw;
        String str1;
        String cFractionSign;
        Bundle b = info.specialTag;

        // Copy so size and alignment changes here do not leak into the caller's paint.
        Paint tp_price = new Paint(p);
        TextPaint tp_denominator1;
        if (!TextUtils.isEmpty(priceRaw) && priceRaw.contains(",")) {
            try{
                priceRaw = priceRaw.replaceAll(",", "");
            }catch (NumberFormatException ignored){
                drawFittedText(canvas,priceRaw,x1,y2,w,h,minTextSize,gravity,tp_price);
                return;
            }
        }

        try {
            // Trailing zeros are stripped first, so "12.50" is handled as scale 1. "1200" gets a
            // negative scale and takes the plain branch.
            parsedValue = new BigDecimal(priceRaw).stripTrailingZeros();
        } catch (NumberFormatException e) {
            drawFittedText(canvas,priceRaw,x1,y2,w,h,minTextSize,gravity,tp_price);
            return;
        }
        // toPlainString drops a leading "+", which is why the plain branch falls back to priceRaw
        // for signed input.
        price = parsedValue.toPlainString();

        int spaceSize = (int)minTextSize/10;

        // Values made only of zeros, such as "0.00", are drawn as plain text and never as a
        // fraction.
        boolean isZero= !TextUtils.isEmpty(priceRaw) && priceRaw.matches("^[0]+(\\.[0]+)?$");

        if(parsedValue.scale()>0 && info.cBuy != null && !info.cBuy.equals("") && !info.cBuy.equals("1") && !isZero){
            //有分子分母 且为非cBuy1

            String leftText = TextUtils.isEmpty(magin)?"":magin;
            leftText += parsedValue.intValue()!=0?String.valueOf( Math.abs(parsedValue.intValue())) : "";
            // Example with cBuy "8": "12.5" gives leftText "12" and numerator 5 × 8 / 10 = 4,
            // drawn as 12 with 4 over 8.
            cFractionSign = price.substring(price.length() - parsedValue.scale(), price.length());  // 原分子

            // Without a rounding mode, 10 places rounded down are kept; otherwise showNum places
            // with the given mode.
            if(roundingMode==null) {
                cFractionSign = new BigDecimal(cFractionSign).multiply(new BigDecimal(info.cBuy)).divide(new BigDecimal(10).pow(parsedValue.scale()),10, BigDecimal.ROUND_DOWN).stripTrailingZeros().toPlainString();
            }else {
                cFractionSign = new BigDecimal(cFractionSign).multiply(new BigDecimal(info.cBuy)).divide(
                        new BigDecimal(10).pow(parsedValue.scale()),showNum, roundingMode).stripTrailingZeros().toPlainString();
            }

            tp_denominator1 = new TextPaint();
            tp_denominator1.setAntiAlias(true);
            tp_denominator1.setTypeface(Typeface.DEFAULT_BOLD);
            // Fraction digits are drawn at two thirds of the price size, and they shrink together
            // with it in the loop below.
            tp_denominator1.setTextSize(tp_price.getTextSize()/1.5f);
            tp_denominator1.setColor(tp_price.getColor());
            tp_denominator1.setTextAlign(tp_price.getTextAlign());

            tp_price.getTextBounds(leftText, 0, leftText.length(), textBounds);
            int price_w = textBounds.width();
            int price_h = textBounds.height();
            int price_bm = textBounds.bottom;

            CellLayout2 lay = measureTextPair(cFractionSign, info.cBuy, tp_denominator1,textBounds);
            int fraction_w = Math.max(lay.bottomMargin, lay.leftMargin);
            int font_w = price_w + fraction_w;
            int font_h = lay.firstHeight + lay.rightMargin+2*spaceSize;

            // shrink the text by one step until integer part and fraction fit the cell, with a space on each side
            while (font_w + 2*spaceSize > w || font_h>h){
                // The loop starts from minTextSize, not the paint's size, so any change here
                // affects both the spacing and the stroke width used later.
                minTextSize -= 1;
                if (minTextSize <= 0f) {
                    break;
                }
                tp_price.setTextSize(minTextSize);
                tp_denominator1.setTextSize(tp_price.getTextSize()/1.5f);


                // Cleared before remeasuring because textBounds is also the buffer that
                // measureTextPair writes into.
                textBounds.setEmpty();
                tp_price.getTextBounds(leftText, 0, leftText.length(), textBounds);
                price_w = textBounds.width();
                price_h = textBounds.height();
                price_bm = textBounds.bottom;

                lay = measureTextPair(cFractionSign, info.cBuy, tp_denominator1,textBounds);
                fraction_w = Math.max(lay.bottomMargin, lay.leftMargin);
                font_w = price_w + fraction_w;
                font_h = lay.firstHeight +  lay.rightMargin+2*spaceSize;
            }

            if ((gravity & Gravity.LEFT) == Gravity.LEFT) {
                tp_price.setTextAlign(Paint.Align.LEFT);
                // Vertically centres the integer part on the cell's middle line, corrected by its
                // descent.
                float y_ = (y2 + h/2) + price_h/2 - price_bm;
                canvas.drawText(leftText, x1, y_, tp_price);

                float x_ = x1 + price_w + spaceSize;
                tp_denominator1.setTextAlign(Paint.Align.CENTER);
                // The numerator sits above the middle line and the denominator below it, both
                // centred on the fraction column.
                canvas.drawText(cFractionSign, x_+fraction_w/2 + spaceSize, (y2 + h/2)-spaceSize, tp_denominator1);
                canvas.drawText(info.cBuy, x_+fraction_w/2 + spaceSize,(y2+h/2)+lay.rightMargin+spaceSize , tp_denominator1);
                tp_denominator1.setStrokeWidth((int)minTextSize/10);
                // The fraction bar runs along the cell's vertical centre, as wide as the fraction.
                canvas.drawLine(x_+spaceSize, y2+h/2, x_+spaceSize+fraction_w, y2+h/2, tp_denominator1);


            }else if ((gravity & Gravity.RIGHT) == Gravity.RIGHT) {
                tp_price.setTextAlign(Paint.Align.RIGHT);
                // Right aligned: the fraction is pushed to the right edge, and the integer part
                // ends two gaps to its left.
                float x_ = (x1 + w) - fraction_w;
                float y_ = (y2 + h/2) + price_h/2 - price_bm;
                canvas.drawText(leftText, x_-2*spaceSize, y_, tp_price);

                tp_denominator1.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(cFractionSign, (x1 + w)-fraction_w/2, (y2 + h/2)-minTextSize/10, tp_denominator1);
                canvas.drawText(info.cBuy, (x1 + w)-fraction_w/2,(y2+h/2)+lay.rightMargin+spaceSize , tp_denominator1);
                tp_denominator1.setStrokeWidth((int)minTextSize/10);
                canvas.drawLine(x_, y2+h/2, x1+w, y2+h/2, tp_denominator1);

            }else {
                tp_price.setTextAlign(Paint.Align.LEFT);
                // Centred: the block of integer and fraction is centred on the cell, using the
                // width measured after shrinking.
                float x_ = x1 + w/2 - font_w/2;
                float y_ = (y2 + h/2) + price_h/2 - price_bm;
                canvas.drawText(leftText, x_-spaceSize, y_, tp_price);
                float lineStart = x_ + price_w + spaceSize;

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
                str1 = priceRaw;
            }else{
                str1 = price;
            }
            // The prefix is added only to unsigned values, so a sign and the prefix are never
            // shown together.
            if(!TextUtils.isEmpty(magin) && !priceRaw.startsWith("+") && !priceRaw.startsWith("-"))
                 str1 = magin + str1;
            drawFittedText(canvas,str1,x1,y2,w,h,minTextSize,gravity,tp_price);
        }
    }

}
