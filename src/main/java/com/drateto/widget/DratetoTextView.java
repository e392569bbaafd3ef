/*
 * A custom View that shows one text value, usually a price cell. All drawing is left to
 * PriceTextRenderer.drawRoundedPriceCell, which gets the text, stock item, keys, colors, bounds
 * and flags. XML attributes set the starting size, color, gravity, text and stkItemKey, and
 * setters change the same fields. Setters that affect size or content also call requestLayout and
 * invalidate. onMeasure works out a wrap-content size itself: either the plain text width, or,
 * when showFraction is on for a decimal value with a stock item, a split layout of a whole part
 * plus two half-size lines built from the item's cBuy.
 */
package com.drateto.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;

import java.math.BigDecimal;
import java.math.RoundingMode;

import app.dialog.PriceTextRenderer;

public class DratetoTextView extends View {
    private final String logTag = "DratetoTextView";

    /**
     * The constructor's setTextColor call creates this through applyTextColor, so it exists from
     * construction on; later setters change this one instance.
     */
    private Paint paint;

    private String text;
    private STKItem stkItem;
    private String stkItemKey;
    private String columnKey;

    private int gravity;
    /**
     * Used by onMeasure and passed to the renderer; it reaches paint only when stkItemKey is
     * SIMPLE_PRICE_TEXT.
     */
    private float textSize;
    /**
     * Inset in pixels on all four sides of the drawing bounds.
     */
    private int textMargin;
    private Rect textBounds;

    private int viewWidth;
    private int viewHeight;

    private boolean debug = false;
    private RoundingMode roundingMode;
    /**
     * Switches onMeasure to the split fraction width; set directly or by setSTKItem.
     */
    private boolean showFraction;

    private boolean showTopQuoteFrame = false,
            oneLineName = false,
            showUpDnArrow = false,
            showLeftRightRect = false;

    /**
     * Stored as given by setTextColorArray and handed to the renderer unchanged.
     */
    private int[] textColors;
    /**
     * Passed with roundingMode to the renderer at each draw.
     */
    private int scale = 10;
    private boolean debugTrace = false;

    public DratetoTextView(Context context) {
        this(context, null);
    }

    public DratetoTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initDefaults runs first so textBounds and gravity exist before the setters below. An absent
     * gravity attribute gives -1, which replaces the RIGHT default. setTextSize runs before the
     * key is known, so for SIMPLE_PRICE_TEXT the size reaches paint later, through the createPaint
     * call in setStkItemKey. The TypedArray is recycled in finally even if a read throws.
     */
    public DratetoTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDefaults();
        TypedArray attributes = context.obtainStyledAttributes(attrs, ResourceIds.DratetoTextView, 0, 0);
        try {
            int typefaceIndex = attributes.getInt(ResourceIds.DratetoTextView_android_typeface, -1);
            int textStyle = attributes.getInt(ResourceIds.DratetoTextView_android_textStyle, -1);
            textSize = attributes.getDimensionPixelSize(ResourceIds.DratetoTextView_android_textSize, 10);
            setTextSize(textSize);
            setTextColor(attributes.getInt(ResourceIds.DratetoTextView_android_textColor, Color.WHITE));

            text = attributes.getString(ResourceIds.DratetoTextView_android_text);
            setGravity(attributes.getInt(ResourceIds.DratetoTextView_android_gravity, -1));
            String key = attributes.getString(ResourceIds.DratetoTextView_stkItemKey);
            if (!TextUtils.isEmpty(key))
                setStkItemKey(key);
            setText(text);

        } finally {
            attributes.recycle();
        }
    }

    /**
     * Applies textSize through setPaintTextSize, which works on the paint field and creates it if
     * needed. It fills textBounds from the new paint using a two-letter sample. setKeys and
     * setStkItemKey do not keep the returned Paint.
     */
    private Paint createPaint() {
        if (debugTrace)
            Log.d(logTag, this + "：createPaint()");
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        setPaintTextSize(textSize);
        paint.getTextBounds("Wg", 0, 2, textBounds);
        return paint;
    }

    private void initDefaults() {
        gravity = Gravity.RIGHT;
        textSize = 10;
        textMargin = 5;
        showTopQuoteFrame = false;
        oneLineName = false;
        showUpDnArrow = false;
        showLeftRightRect = false;

        textBounds = new Rect();
    }

    public void setTextWithGravity(String text, int gravity) {
        setTextAndColor(text, gravity, false);
    }

    /**
     * Both branches end with a white color, isPaint only choosing whether paint is colored
     * directly or through applyTextColor; unlike setText, nothing is remeasured or redrawn here.
     */
    public void setTextAndColor(String text, int gravity, boolean isPaint) {
        this.text = text;
        this.gravity = gravity;
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
        }

        if (isPaint) {
            paint.setColor(Color.WHITE);
        } else {
            applyTextColor(Color.WHITE, false);
        }
    }

    /**
     * Centers the text, makes it white, and asks for layout and redraw.
     */
    public void showNormalText(String text, boolean isPaint) {
        this.text = text;
        this.gravity = Gravity.CENTER;
        if (paint == null)
            paint = createPaint();

        if (isPaint)
            paint.setColor(Color.WHITE);
        else
            applyTextColor(Color.WHITE, false);

        requestLayout();
        invalidate();
    }

    /**
     * Changes only the drawing paint's size; textSize stays as it was, so onMeasure keeps
     * measuring with it. With isPaint, setFlags replaces all paint flags with anti-aliasing alone.
     */
    public void applyPaintTextSize(float paintTextSize, boolean isPaint) {
        if (debugTrace)
            Log.d(logTag, this + "：setPaintTextSize(" + paintTextSize + "," + isPaint + ")" + " ,, paint=" + paint);
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
        }
        if (isPaint)
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(paintTextSize);

        requestLayout();
        invalidate();
    }

    /**
     * Used at the next draw; nothing here triggers a redraw.
     */
    public void setRoundingAndScale(RoundingMode roundingMode, int scale) {
        this.roundingMode = roundingMode;
        this.scale = scale;
    }

    public STKItem getStkItem() {
        return stkItem;
    }

    public String getStkItemKey() {
        return stkItemKey;
    }

    /**
     * Never returns null, so onMeasure can measure and take the length without a null check.
     */
    public String getText() {
        return text == null ? "" : text;
    }

    /**
     * Same as setStkItemKey plus columnKey, and neither triggers a redraw.
     */
    public void setKeys(String stkItemKey, String columnKey) {
        this.stkItemKey = stkItemKey;
        this.columnKey = columnKey;

        if ("SIMPLE_PRICE_TEXT".equals(stkItemKey))
            createPaint();
    }


    public void applyTextColor(int color, boolean isPaint) {
        if (debugTrace)
            Log.d(logTag, this + "：setTextColor() == color=" + color + ", isPaint=" + isPaint);
        if (paint == null) {
            paint = createPaint();
        }

        if (isPaint)
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
    }

    /**
     * The array is stored in every case; paint is touched only when isPaint is true, so
     * setTextColorArray only stores it.
     */
    public void applyTextColors(int[] textColor, boolean isPaint) {
        this.textColors = textColor;

        if (isPaint) {
            if (paint == null) {
                paint = new Paint();
            }

            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
        }
    }

    /**
     * Returns the input unchanged when it is null or blank, has any non-digit character, or parses
     * to zero. In onMeasure, txt_scale "4" passes all checks and, having no '.', comes back as
     * "4".
     */
    public String trimTrailingZeros(String number) {
        if (number == null || number.trim().equals("")) {
            return number;
        }

        if (!TextUtils.isDigitsOnly(number))
            return number;

        if (Double.parseDouble(number) == 0)
            return number;

        if (number.indexOf(".") > -1) {
            String tar = number;
            int length = tar.length(), index = length;
            char[] chars = tar.toCharArray();
            // Scanning from the end, the first character that is not '0' is kept, and a '.'
            // reached first is dropped along with the zeros after it.
            for (int i = length - 1; i > -1; i--) {
                char c = chars[i];
                if (c == '.') {
                    index = i;
                    break;
                }
                if (c != '0') {
                    index = i + 1;
                    break;
                }
            }
            if (index != length)
                tar = tar.substring(0, index);
            return tar;
        } else {
            return number;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        viewWidth = getWidth();
        viewHeight = getHeight();
        if (debugTrace) {
            Log.d(logTag, this + "：onDraw() == "
                    + "Width=" + (viewWidth - textMargin) + ","
                    + "Height=" + viewHeight + ","
                    + "gravity=" + gravity + ","
                    + "paint=" + paint + ","
                    + "textColor=" + paint.getColor() + ","
                    + "textSize=" + textSize + ","
                    + "columnKey=" + stkItemKey);
        }
        // Bounds are inset by textMargin on each side: with width 100 and textMargin 5, text is
        // drawn between x 5 and 95.
        PriceTextRenderer.drawRoundedPriceCell(
                getContext(), stkItem, text,
                stkItemKey, columnKey, textMargin, textMargin,
                viewWidth - textMargin, viewHeight - textMargin, canvas, textSize, gravity, paint, textColors,
                showTopQuoteFrame, oneLineName, showUpDnArrow, showLeftRightRect, roundingMode, scale);
    }


    /**
     * A dimension with an EXACTLY spec keeps the spec size. Otherwise the size is built from
     * margins, padding and text, then clamped to the spec for AT_MOST or used as it is for
     * UNSPECIFIED. Those paths cast the layout params to MarginLayoutParams, so the parent must
     * supply that type.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // A fresh paint at textSize keeps measuring apart from the drawing paint, whose size can
        // differ.
        Paint measurePaint = new Paint();
        measurePaint.setAntiAlias(true);
        measurePaint.setTextSize(textSize);
        Rect rText = new Rect(), rBuy = new Rect(), rScale = new Rect(), rInt = new Rect(), rSign = new Rect();
        boolean showBigSmallBuy = false;

        measurePaint.getTextBounds(getText(), 0, getText().length(), rText);

        if (debugTrace) {
            String itemCode = this.stkItem != null ? this.stkItem.code : "";
            Log.d(logTag, this + "：onMeasure(" + itemCode + ", " + text + ", Key=" + stkItemKey + ") == "
                    + widthSpecMode + "=" + width + ","
                    + heightSpecMode + "=" + height);
        }

        // A decimal price is measured as its whole part plus the fraction scaled by cBuy
        if (widthSpecMode != MeasureSpec.EXACTLY && showFraction) {
            String txt = getText();

            // Needs a stock item and a signed or unsigned number with a decimal point, such as
            // "12.5"; whole numbers like "12" use the plain width.
            if (this.stkItem != null && (!TextUtils.isEmpty(txt) && txt.matches("^(\\-|\\+)?\\d+(\\.\\d+)?$") && txt.indexOf(".") > -1)) {
                try {
                    TextPaint textPaint = new TextPaint();
                    textPaint.setTypeface(Typeface.DEFAULT_BOLD);
                    textPaint.setAntiAlias(true);
                    // The two fraction lines are bold and half the main text size.
                    textPaint.setTextSize(measurePaint.getTextSize() / 2);

                    String sign = "";
                    if (txt.startsWith("+") || txt.startsWith("–")) {
                        sign = txt.substring(0, 1);
                        measurePaint.getTextBounds(sign, 0, 1, rSign);
                        txt = txt.substring(1);
                    }
                    // Example: text "12.5" with cBuy "8" gives txt_int "12" and dou "0.5". 0.5 × 8
                    // = 4.0, which becomes "4" after setScale(10, DOWN) and stripTrailingZeros.
                    String txt_int = txt.substring(0, txt.indexOf("."));

                    String cprice = this.stkItem.cBuy;
                    String dou = txt.substring(txt.indexOf("."));
                    dou = "0" + dou;
                    BigDecimal bd_num = new BigDecimal(dou);
                    BigDecimal bd_scale = new BigDecimal(cprice);
                    String txt_scale = bd_num.multiply(bd_scale).setScale(10, RoundingMode.DOWN).stripTrailingZeros().toPlainString();

                    try {
                        txt_scale = trimTrailingZeros(txt_scale);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // An integer part of only zeros, as in "0.5", leaves rInt empty, so it adds no
                    // width.
                    if (!txt_int.matches("^[0]+(\\.[0]+)?$"))
                        measurePaint.getTextBounds(txt_int, 0, txt_int.length(), rInt);
                    textPaint.getTextBounds(cprice, 0, cprice.length(), rBuy);
                    textPaint.getTextBounds(txt_scale, 0, txt_scale.length(), rScale);
                    // Reached only if every step above succeeded; any exception, such as cBuy not
                    // parsing as a BigDecimal, skips this and the plain width is used.
                    showBigSmallBuy = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (widthSpecMode != MeasureSpec.EXACTLY) {
            ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) getLayoutParams();

            int calculatedWidth = mp.leftMargin + mp.rightMargin + getPaddingLeft() + getPaddingRight();

            if (showBigSmallBuy) {
                int maxWidth = Math.max(rBuy.width(), rScale.width());
                // Example: rSign 0, rInt 20, rBuy 10 and rScale 8 give 0 + 20 + 2 + (10 + 10 + 4)
                // = 46, plus margins and padding.
                calculatedWidth += rSign.width() + rInt.width() + 2 + (maxWidth + maxWidth + 4);
            } else {
                if (!TextUtils.isEmpty(getText())) {
                    String txt = getText();
                    int lll = 0;
                    // Widths are summed one character at a time, and each += truncates the running
                    // total to an int.
                    for (int i = 0; i < txt.length(); i++) {
                        String sub = i == txt.length() - 1 ? txt.substring(i) : txt.substring(i, i + 1);
                        lll += measurePaint.measureText(sub);
                    }
                    calculatedWidth += lll;
                }
            }
            if (widthSpecMode == MeasureSpec.AT_MOST) {
                width = Math.min(calculatedWidth, width);
            } else {
                width = calculatedWidth;
            }
        }

        if (heightSpecMode != MeasureSpec.EXACTLY) {
            ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) getLayoutParams();

            int calculatedHeight = mp.topMargin + mp.bottomMargin;

            int paddingTop = getPaddingTop();
            int paddingBottom = getPaddingBottom();

            int textHeight = (int) (measurePaint.descent() - measurePaint.ascent());
            if (showBigSmallBuy) {
                // The extra gap is textSize cast to int then divided by 10, so textSize 35.7 adds
                // 3.
                calculatedHeight = calculatedHeight + paddingTop + paddingBottom + rBuy.height() + rScale.height() + (int) textSize / 10;
            } else {
                calculatedHeight += textHeight + paddingTop + paddingBottom;
            }

            if (heightSpecMode == MeasureSpec.AT_MOST) {
                height = Math.min(calculatedHeight, height);
            } else {
                height = calculatedHeight;
            }
        }

        if (debugTrace)
            Log.d(logTag, this + "：after onMeasure() == width=" + width + ", height=" + height);
        setMeasuredDimension(width, height);
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setDebugTrace(boolean debug) {
        this.debugTrace = debug;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setIsOneLineName(boolean show) {
        this.oneLineName = show;
    }

    public void setIsShowLeftRightRect(boolean show) {
        this.showLeftRightRect = show;
    }

    public void setIsShowUpDnArrow(boolean show) {
        this.showUpDnArrow = show;
    }

    public void setIsStockDetailTopQuoteFrame(boolean show) {
        this.showTopQuoteFrame = show;
    }

    public void setNormalText(String text) {
        showNormalText(text, false);
    }

    public void setPaintTextSize(float paintTextSize) {
        applyPaintTextSize(paintTextSize, false);
    }

    public void setRoundingMode(RoundingMode roundingMode) {
        this.roundingMode = roundingMode;
    }

    /**
     * showFraction changes only for an overseas item with a non-empty cBuy; otherwise it keeps its
     * previous value, including one from setShowFraction. Nothing is remeasured here.
     */
    public void setSTKItem(STKItem stkItem) {
        this.stkItem = stkItem;
        if (stkItem != null && STKItem.isOverseasItem(stkItem) && !TextUtils.isEmpty(stkItem.cBuy))
            showFraction = AppConfigHelper.isTradable(stkItem.cBuy);
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public void setShowFraction(boolean showFraction) {
        this.showFraction = showFraction;
    }

    public void setStkItemKey(String stkItemKey) {
        this.stkItemKey = stkItemKey;

        // Only this key sends textSize into paint, through createPaint.
        if ("SIMPLE_PRICE_TEXT".equals(stkItemKey))
            createPaint();
    }

    /**
     * The content description follows the text so accessibility reads the same value.
     */
    public void setText(String text) {
        this.text = text;
        setContentDescription(text);

        requestLayout();
        invalidate();
    }

    public void setTextColor(int textColor) {
        applyTextColor(textColor, false);
    }

    public void setTextColorArray(int[] textColor) {
        applyTextColors(textColor, false);
    }


    /**
     * Used at the next draw; nothing here triggers a redraw.
     */
    public void setTextMargin(int textMargin) {
        this.textMargin = textMargin;
    }

    /**
     * The field drives measuring and is passed to the renderer; paint changes size only for
     * SIMPLE_PRICE_TEXT.
     */
    public void setTextSize(float textSize) {
        this.textSize = textSize;
        if ("SIMPLE_PRICE_TEXT".equals(stkItemKey))
            setPaintTextSize(textSize);

        requestLayout();
        invalidate();
    }

    // The names some pages call these by.
    public void setAlignedText(String text, int gravity) {
        setTextWithGravity(text, gravity);
    }

    public void setFixedTextColor(int color, boolean isPaint) {
        applyTextColor(color, isPaint);
    }

    public void setStkItemKeyAndType(String stkItemKey, String columnKey) {
        setKeys(stkItemKey, columnKey);
    }
}
