package com.drateto.securities.widget.textview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text until it fits its width and line limit, through an
 * {@link AutofitTextHelper} (attributes sizeToFit, minTextSize and precision).
 */
public class AutoResizeTextView extends TextView {

    private AutofitTextHelper helper;

    public AutoResizeTextView(Context context) {
        super(context);
        init(null, 0);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        helper = AutofitTextHelper.create(this, attrs, defStyle);
    }

    /** A size set from outside becomes the size that fitting starts from. */
    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        if (helper != null) {
            helper.setOriginalTextSize(unit, size);
        }
    }

    @Override
    public void setLines(int lines) {
        super.setLines(lines);
        if (helper != null) {
            helper.setMaxLines(lines);
        }
    }

    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        if (helper != null) {
            helper.setMaxLines(maxLines);
        }
    }

    /** The smallest size, in pixels, that fitting may shrink the text to. */
    public void setMinTextSize(float size) {
        helper.setMinTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public AutofitTextHelper getAutofitHelper() {
        return helper;
    }
}
