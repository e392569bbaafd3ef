package com.drateto.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.Button;

import com.drateto.function.DrawableRes;

public class DratetoButton extends Button
{
    public DratetoButton(Context context)
    {
        super(context);
        init();
    }

    private void init()
    {
        setTextColor(Color.WHITE);
        // The theme's face lends the button its padding (12dp a side); the dark face has none, so
        // what the old face lent goes with it. A padding the layout gives stays.
        Rect lent = new Rect();
        if (getBackground() != null && getBackground().getPadding(lent)) {
            setPadding(getPaddingLeft() == lent.left ? 0 : getPaddingLeft(), getPaddingTop() == lent.top ? 0 : getPaddingTop(),
                    getPaddingRight() == lent.right ? 0 : getPaddingRight(), getPaddingBottom() == lent.bottom ? 0 : getPaddingBottom());
        }
        setBackgroundResource(DrawableRes.drateto_button_dkgray);
    }

    public DratetoButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public DratetoButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    /** Text color in place of the default white. */
    public void setCustomTextColor(int color)
    {
        setTextColor(color);
    }

    /** Background in place of the default dark gray one. */
    public void setCustomBackgroundResource(int resId)
    {
        setBackgroundResource(resId);
    }
}
