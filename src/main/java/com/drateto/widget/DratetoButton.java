package com.drateto.widget;

import android.content.Context;
import android.graphics.Color;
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
