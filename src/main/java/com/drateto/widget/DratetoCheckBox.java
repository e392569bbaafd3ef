/*
 * Draws a checkbox whose native box is hidden and replaced by a left compound picture, white or
 * black, sized and spaced in proportion to the screen. Sizes come from getRatioWidth, which scales
 * a length given against a 320-unit-wide layout to real pixels. The picture is chosen in init,
 * which every constructor runs and setStyle runs again.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.CheckBox;

import com.drateto.securities.vote.util.VoteInfo;

import com.drateto.function.DrawableRes;

public class DratetoCheckBox extends CheckBox
{
    public static final int CHECKBOX_WHITE_STYLE = 0;
    public static final int CHECKBOX_BLACK_STYLE = 1;
    /**
     * -1 means no style chosen, so init falls back to the vote show mode.
     */
    private int mStyle = -1;

    public static float getHeight(Context context)
    {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE));
        Display display = wm.getDefaultDisplay();
        display.getMetrics(dm);
        return dm.heightPixels;
    }

    public static float getRatioWidth(Context context, int groundWidth)
    {
        return getRatioWidth(context, groundWidth, true);
    }

    public static float getRatioWidth(Context context, int groundWidth, boolean needMinEdge)
    {
        if (needMinEdge)
        {
            // Scales by the shorter screen side so rotation keeps sizes: 20 on a 1080x1920 screen
            // gives 20*1080/320 = 67.5.
            return groundWidth * Math.min(getWidth(context), getHeight(context)) / 320;
        }
        else
        {
            return groundWidth * getWidth(context) / 320;
        }

    }

    public static float getWidth(Context context)
    {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE));
        Display display = wm.getDefaultDisplay();
        display.getMetrics(dm);
        return dm.widthPixels;
    }

    public DratetoCheckBox(Context context)
    {
        super(context);
        init();
    }

    public DratetoCheckBox(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    @Override
    public int getCompoundPaddingLeft()
    {
        // Text starts 25 scaled units in, past the 20-unit picture, whatever the padding: 84 px on
        // a 1080-px short side.
        return (int) getRatioWidth(getContext(), 25);
    }

    public DratetoCheckBox(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    public void init()
    {
        setButtonDrawable(android.R.color.transparent);
        Drawable leftCheckBoxPic = null;
        // An explicit style wins; with none set, show mode 3 picks the white picture and any other
        // mode the black.
        if (mStyle == CHECKBOX_WHITE_STYLE || (mStyle != CHECKBOX_BLACK_STYLE && VoteInfo.getInstance().getShowMode() == 3))
        {
            leftCheckBoxPic = getResources().getDrawable(DrawableRes.background_checkbox);
        }
        else
        {
            leftCheckBoxPic = getResources().getDrawable(DrawableRes.background_checkbox_black);
        }
        if (leftCheckBoxPic != null && getContext() != null)
        {
            // setCompoundDrawables draws nothing without bounds, so the picture is first set to a
            // 20-unit square.
            leftCheckBoxPic.setBounds(0, 0, (int) getRatioWidth(getContext(), 20), (int) getRatioWidth(getContext(), 20));
        }
        setCompoundDrawables(leftCheckBoxPic, null, null, null);
        setPadding(0, 0, 0, 0);
    }

    public void setStyle(int mStyle)
    {
        this.mStyle = mStyle;
        init();
    }
}
