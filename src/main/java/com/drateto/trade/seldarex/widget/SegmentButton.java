/*
 * A Button that keeps a checked flag, read from its XML attribute, and mirrors it into the view's
 * selected state. A click on a button that is already checked is consumed without the normal click
 * handling.
 */
package com.drateto.trade.seldarex.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

import app.settings.StyleableRes;

public class SegmentButton extends Button
{
    private Context context;
    private boolean checked;

    public SegmentButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        this.context = context;

        loadAttributes(attrs);
    }

    private void loadAttributes(AttributeSet attrs)
    {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableRes.SegmentButton);

        try {
            setChecked(typedArray.getBoolean(StyleableRes.SegmentButton_checked, false));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The TypedArray is released in finally, so it is freed even if reading the attribute
            // throws.
            typedArray.recycle();
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener)
    {
    }

    public OnCheckedChangeListener getOnCheckedChangeListener()
    {
        return null;
    }

    @Override
    public boolean performClick()
    {
        // Once checked, a click returns true without calling super, so the click listener does not
        // fire. Tapping never unchecks the button.
        if (checked)
            return true;

        setChecked(true);

        return super.performClick();
    }

    public void setChecked(boolean checked)
    {
        this.checked = checked;
        // The flag is stored as the view's selected state, which state-list backgrounds can react
        // to.
        setSelected(checked);
    }

    public interface OnCheckedChangeListener
    {

    }
}
