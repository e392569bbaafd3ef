package com.drateto.securities.widget.textview;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.SingleLineTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import res.Styleable;

/**
 * Utility class to resize text to fit within the boundaries of a TextView.
 */
public class AutofitTextHelper {

    /**
     * The view being fitted. Each fit reads its size with getTextSize before and after, and sets
     * the new size in pixels.
     */
    private TextView textView;

    private TextPaint textPaint; // paint object re-used during text size calculations

    /**
     * The properties related to text size, initialized from the textview's properties when this
     * helper is created. They are kept separately so as to be able to execute the auto resize
     * procedure over and over again without the originating values being overwritten.
     */
    private float originalTextSize;
    /**
     * Line limit used for fitting. A value of 0, a negative value or Integer.MAX_VALUE turns
     * fitting off inside fitTextToView.
     */
    private int maxLines;

    /**
     * Minimum text size for this text view, in pixels.
     */
    private float minTextSize;

    /**
     * Maximum text size for this text view, in pixels.
     */
    private float maxTextSize;

    /**
     * How precise we want to be when reaching the target textview height. Generally more precise
     * means more calculations. The default is 0.5 pixels.
     */
    private float precision;

    /**
     * Holds the text listener that is attached to the textview while auto resize is enabled,
     * see {@link #setEnabled(boolean)}.
     */
    private TextWatcher textWatcher = new AutofitTextWatcher();

    /**
     * Holds the layout listener that is attached to the textview while auto resize is enabled,
     * see {@link #setEnabled(boolean)}.
     */
    private View.OnLayoutChangeListener layoutListener = new AutofitLayoutListener();

    /**
     * Listeners to be invoked when the text size changes.
     */
    private ArrayList<OnTextSizeChangeListener> listeners;

    /**
     * True while the watcher and layout listener are attached. It starts false, so
     * setEnabled(false) on a new helper does nothing.
     */
    private boolean enabled;

    /**
     * True only while fitTextToView runs inside resizeText. setOriginalTextSize ignores calls
     * while it is set.
     */
    private boolean resizing;

    /**
     * Creates an AutofitTextHelper for the given textview, taking its current text size and
     * max lines as starting values.
     *
     * @param textView The {@link TextView} we're attaching this {@link AutofitTextHelper} to.
     */
    private AutofitTextHelper(TextView textView) {

        // Retrieve the display density
        Context ctx = textView.getContext();
        // scaledDensity converts sp to pixels and includes the user's font scale.
        float sp = ctx.getResources().getDisplayMetrics().scaledDensity;

        this.textView = textView;
        this.textPaint = new TextPaint();

        // The original text size is the text size that the textview was constructed with.
        setOriginalTextSizePx(textView.getTextSize());

        this.maxLines = getEffectiveMaxLines(textView);

        // Default floor of 8 sp, stored in pixels. For example, a scaledDensity of 2.0 gives 16
        // px.
        this.minTextSize = 8 * sp;

        // The default maximum size is the original text size.
        this.maxTextSize = this.originalTextSize;

        // The search stops once the bracket between low and high is narrower than this many
        // pixels.
        this.precision = 0.5f;
    }

    /**
     * Resizes the text of the {@link TextView} to fit within its boundaries and notifies the
     * listeners when the text size changed.
     */
    private void resizeText() {
        // Read before fitting so that listeners receive the real old size.
        final float initialTextSize = textView.getTextSize();

        resizing = true;
        fitTextToView(textView, textPaint, minTextSize, maxTextSize, maxLines, precision);
        resizing = false;

        final float currentTextSize = textView.getTextSize();

        // Exact float comparison. fitTextToView may return early without setting a size, and then
        // no one is notified.
        if (currentTextSize != initialTextSize) {
            notifyListeners(currentTextSize, initialTextSize);
        }
    }

    /**
     * Set the text size of the textview to the largest possible size so that the text fits
     * completely within the bounds of the TextView. For simplicity, the text is constrained by the
     * width of the view.
     *
     * @param textView   The {@link TextView} on which to modify the property
     * @param textPaint  Object that will be used to measure the width of text that is added to
     *                   the {@link TextView}
     * @param minTextSize The minimum size to use for the {@link TextView}
     * @param maxTextSize The maximum size to use for the {@link TextView}
     * @param maxLines The max number of lines allowed
     * @param precision The size difference, in pixels, below which the search for a fitting
     *                  size stops.
     */
     private static void fitTextToView(TextView textView, TextPaint textPaint,
                                    float minTextSize, float maxTextSize,
                                    int maxLines, float precision) {
        // With 0, a negative value or Integer.MAX_VALUE, the current size is left as it is, not
        // reset to the maximum.
        if (maxLines <= 0 || maxLines == Integer.MAX_VALUE) {
            // If max lines not specified, we don't auto resize.
            return;
        }

        // Width available to the text. For example, a 300 px view with 16 px padding on each side
        // leaves 268 px.
        int maxWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();

        // Do not resize if the view is not correctly set up yet
        if (maxWidth <= 0) {
            // Before the first layout the width is 0. The layout listener calls resizeText again
            // once the view has bounds.
            return;
        }

        CharSequence text = textView.getText();
        TransformationMethod method = textView.getTransformationMethod();
        // Measure what is drawn, since a transformation can change which characters take up width.
        if (method != null) {
            text = method.getTransformation(text, textView);
        }

        Context context = textView.getContext();
        // Falls back to system resources when the view has no context.
        Resources r = Resources.getSystem();
        DisplayMetrics dm;

        if (context != null) {
            r = context.getResources();
        }
        dm = r.getDisplayMetrics();

        // Copies the typeface, style and flags from the view's paint so measurements match. The
        // view's own paint is never resized here.
        textPaint.set(textView.getPaint());
        textPaint.setTextSize(maxTextSize);

        // The search runs only when the text overflows at the maximum size. For one line, the raw
        // width decides; otherwise the wrapped line count does. If the text fits, the maximum size
        // is used unchanged.
        if ((maxLines == 1 && textPaint.measureText(text, 0, text.length()) > maxWidth)
                || countLines(text, textPaint, maxTextSize, maxWidth, dm) > maxLines) {
            // Bisects between 0 and the maximum, so the result can fall below minTextSize.
            maxTextSize = findFittingSize(text, textPaint, maxWidth, maxLines,
                    0, maxTextSize, precision, dm);
        }

        //Still too long?  Force set to minTextSize
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize < minTextSize ? minTextSize : maxTextSize);
    }

    /**
     * Creates a helper for the given textview, reads the autofit attributes (size to fit,
     * min text size and precision) and enables auto resizing when size to fit is set.
     *
     * @param textView The {@link TextView} to attach the helper to.
     * @param attrs    The attributes of the view, may be null.
     * @param defStyle The default style attribute.
     * @return The created helper.
     */
    public static AutofitTextHelper create(TextView textView, AttributeSet attrs, int defStyle) {
        // The constructor reads the view's current size and max lines, so create must run after
        // those are set.
        AutofitTextHelper helper = new AutofitTextHelper(textView);
        // Fitting is on by default, both when attrs is null and when the attribute is absent.
        boolean sizeToFit = true;
        if (attrs != null) {
            Context context = textView.getContext();
            // The cast truncates the pixel value, e.g. 16.8 becomes 16. It serves as the fallback
            // when the attribute is missing.
            int minTextSize = (int) helper.getMinTextSize();
            float precision = helper.getPrecision();

            TypedArray ta = context.obtainStyledAttributes(attrs, Styleable.AutofitTextView, defStyle, 0);
            sizeToFit = ta.getBoolean(Styleable.AutofitTextView_sizeToFit, true);
            minTextSize = ta.getDimensionPixelSize(Styleable.AutofitTextView_minTextSize, minTextSize);
            precision = ta.getFloat(Styleable.AutofitTextView_precision, precision);
            // The values are already copied to locals, since the TypedArray must not be read after
            // recycle.
            ta.recycle();

            // Each setter runs a fit when its value changes, even though the helper is not yet
            // enabled.
            helper.setMinTextSize(TypedValue.COMPLEX_UNIT_PX, minTextSize)
                    .setPrecision(precision);
        }
        // When sizeToFit is true, this attaches the listeners and performs the first fit.
        helper.setEnabled(sizeToFit);

        return helper;
    }

    /**
     * Searches, by bisection, the text size at which the text fits within the given width and
     * number of lines.
     *
     * @param text       Text to measure
     * @param textPaint  Paint that needs to be used to measure the text
     * @param targetWidth Width of the view
     * @param maxLines Max number of allowed lines
     * @param low        Lowest possible size for the text
     * @param high       Highest possible size for the text
     * @param precision  How precise we want to be when reaching the target textview height
     * @param dm         DisplayMetrics to be used for converting the size to pixels
     * @return the textSize required
     */
    private static float findFittingSize(CharSequence text, TextPaint textPaint,
                                           float targetWidth, int maxLines,
                                           float low, float high, float precision,
                                           DisplayMetrics dm) {
        // Each call halves the bracket. For example, 0 to 48 with precision 0.5 narrows 48, 24,
        // 12, 6, 3, 1.5, 0.75, 0.375, so the precision test passes on the eighth call.
        float mid = (low + high) / 2.0f;
        // For a single line no layout is built. lineCount stays 1, so only the measured width
        // steers the search.
        int lineCount = 1;
        StaticLayout layout = null;

        // With COMPLEX_UNIT_PX, applyDimension returns mid unchanged, so dm has no effect on the
        // size.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, mid, dm));
        if (maxLines != 1) {
            // StaticLayout wraps at the width truncated to an int, e.g. 267.9 becomes 267.
            layout = new StaticLayout(text, textPaint, (int) targetWidth, Layout.Alignment.ALIGN_NORMAL,
                    1.0f, 0.0f, true);
            lineCount = layout.getLineCount();
        }

        if (lineCount > maxLines) {
            if ((high - low) < precision) {
                // Returns the lower bound of the bracket, preferring a slightly small size over
                // one that overflows.
                return low;
            } else {
                return findFittingSize(text, textPaint, targetWidth, maxLines, low, mid, precision, dm);
            }
        } else if (lineCount < maxLines) {
            return findFittingSize(text, textPaint, targetWidth, maxLines, mid, high, precision, dm);
        } else {
            // The line count matches, so the widest line now decides which half to keep.
            float maxLineWidth = 0;

            if (maxLines == 1) {
                maxLineWidth = textPaint.measureText(text, 0, text.length());
            } else {
                for (int i = 0; i < lineCount; i++) {
                    if (layout.getLineWidth(i) > maxLineWidth) {
                        maxLineWidth = layout.getLineWidth(i);
                    }
                }
            }

            if ((high - low) < precision) {
                return low;
            } else if (maxLineWidth > targetWidth) {
                return findFittingSize(text, textPaint, targetWidth, maxLines, low, mid, precision, dm);
            } else if (maxLineWidth < targetWidth) {
                return findFittingSize(text, textPaint, targetWidth, maxLines, mid, high, precision, dm);
            } else {
                // An exact width match ends the search early at mid.
                return mid;
            }
        }
    }

    /**
     * @return Lines of text if the {@link TextView} was limited to {@code width}.
     */
    private static int countLines(CharSequence text, TextPaint paint,
                                    float size, float width, DisplayMetrics dm) {
        // Leaves the paint at this size. findFittingSize sets its own size on every call.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, size, dm));
        final StaticLayout layout = new StaticLayout(text, paint, (int) width,
                Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
        return layout.getLineCount();
    }

    /**
     * A view made single-line through SingleLineTransformationMethod counts as one line, whatever
     * getMaxLines reports.
     */
    private static int getEffectiveMaxLines(TextView textView) {
        TransformationMethod method = textView.getTransformationMethod();
        if (method != null && method instanceof SingleLineTransformationMethod) {
            return 1;
        } else {
            return textView.getMaxLines();
        }
    }

    /**
     * The list is created on the first addListener call. Until then there is nothing to notify.
     */
    private void notifyListeners(float textSizePx, float oldTextSizePx) {
        if (listeners == null) {
            return;
        }

        for (OnTextSizeChangeListener listener : listeners) {
            // Sizes are in pixels, new size first, then old.
            listener.onTextSizeChanged(textSizePx, oldTextSizePx);
        }
    }

    /**
     * Set the max text size, in pixels, and resize the text if it changed.
     *
     * @param size The size in pixels.
     */
    private void setMaxTextSizePx(float size) {
        // Only a changed value triggers a fit. This setter and the others below refit even while
        // disabled.
        if (size != maxTextSize) {
            maxTextSize = size;
            resizeText();
        }
    }

    /**
     * Set the min text size, in pixels, and resize the text if it changed.
     *
     * @param size The size in pixels.
     */
    private void setMinTextSizePx(float size) {
        if (size != minTextSize) {
            minTextSize = size;
            resizeText();
        }
    }

    /**
     * Set the original text size that the view falls back to when the auto resize function is
     * disabled.
     *
     * @param size The desired text size in pixels, not using any complex units.
     */
    private void setOriginalTextSizePx(float size) {
        if (originalTextSize != size) {
            originalTextSize = size;
        }
    }

    // //////////////////////////////////////////////////////////////////////
    // ///////////////////////// Public Methods ///////////////////////////
    // //////////////////////////////////////////////////////////////////////

    public AutofitTextHelper addListener(OnTextSizeChangeListener listener) {
        // Created lazily. A listener added twice is called twice.
        if (listeners == null) {
            listeners = new ArrayList<>();
        }

        listeners.add(listener);
        return this;
    }

    public float getMaxTextSize() {
        return maxTextSize;
    }

    public float getMinTextSize() {
        return minTextSize;
    }

    public float getPrecision() {
        return precision;
    }

    /**
     * Repeated calls with the same value do nothing, so listeners are never attached twice.
     */
    public AutofitTextHelper setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;

            if (enabled) {
                textView.addTextChangedListener(textWatcher);
                textView.addOnLayoutChangeListener(layoutListener);

                // Fits now instead of waiting for the next text or layout change.
                resizeText();
            } else {
                textView.removeTextChangedListener(textWatcher);
                textView.removeOnLayoutChangeListener(layoutListener);

                // Restores the size read at construction or last passed to setOriginalTextSize.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
            }
        }

        return this;
    }

    /**
     * Set the maximum number of lines the text may use and resize the text if it changed.
     *
     * @param maxLines The maximum number of lines.
     */
    public AutofitTextHelper setMaxLines(int maxLines) {
        // Storing 0, a negative value or Integer.MAX_VALUE stops fitting but does not restore the
        // original size.
        if (this.maxLines != maxLines) {
            this.maxLines = maxLines;
            resizeText();
        }

        return this;
    }

    /**
     * Converts through scaledDensity, so the user's font scale applies.
     */
    public AutofitTextHelper setMaxTextSizeInSp(float size) {
        return setMaxTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    /**
     * Set the max text size to the given unit and value. See {@link TypedValue} for the possible
     * dimension units.
     *
     * @param unit The desired dimension unit.
     * @param size The desired size in the given units.
     */
    public AutofitTextHelper setMaxTextSize(int unit, float size) {
        Context ctx = textView.getContext();
        // System resources are used when the view has no context.
        Resources r = Resources.getSystem();

        if (ctx != null) {
            r = ctx.getResources();
        }

        setMaxTextSizePx(TypedValue.applyDimension(unit, size, r.getDisplayMetrics()));

        return this;
    }

    /**
     * Set the min text size to the given unit and value. See {@link TypedValue} for the possible
     * dimension units.
     *
     * @param unit The desired dimension unit.
     * @param size The desired size in the given units.
     */
    public AutofitTextHelper setMinTextSize(int unit, float size) {
        Context ctx = textView.getContext();
        Resources r = Resources.getSystem();

        if (ctx != null) {
            r = ctx.getResources();
        }

        setMinTextSizePx(TypedValue.applyDimension(unit, size, r.getDisplayMetrics()));

        return this;
    }

    public AutofitTextHelper setPrecision(float precision) {
        if (this.precision != precision) {
            this.precision = precision;
            resizeText();
        }

        return this;
    }

    /**
     * Set the initial text size for the AutofitTextHelper. Calls made while the text is being
     * resized are ignored.
     *
     * @param unit The desired dimension unit.
     * @param size The desired text size in the given units.
     */
    public void setOriginalTextSize(int unit, float size) {
        // During resizeText the size being set is a fitted one. Ignoring it keeps originalTextSize
        // at the size to restore on disable.
        if (resizing) {
            return;
        }

        Context ctx = textView.getContext();
        Resources r = Resources.getSystem();

        if (ctx != null) {
            r = ctx.getResources();
        }

        setOriginalTextSizePx(TypedValue.applyDimension(unit, size, r.getDisplayMetrics()));
    }

    /**
     * Only onTextChanged acts. Every edit refits the whole text.
     */
    private class AutofitTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            resizeText();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Refits on each layout change, which includes the first layout after the width was 0.
     */
    private class AutofitLayoutListener implements View.OnLayoutChangeListener {

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            resizeText();
        }
    }

    /**
     * Listener for resize events.
     */
    public interface OnTextSizeChangeListener {
        /**
         * Called when the text size changes.
         *
         * @param textSize    The new size.
         * @param oldTextSize The old size.
         */
        void onTextSizeChanged(float textSize, float oldTextSize);
    }

}
