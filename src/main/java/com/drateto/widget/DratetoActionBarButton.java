package com.drateto.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;

/**
 * A button of the action bar (back, edit, save, zoom ...): one line of white text on the bar's own
 * background, cut at the end when the label is too long.
 */
public class DratetoActionBarButton extends Button {

    public DratetoActionBarButton(Context context) {
        super(context);
        init();
    }

    public DratetoActionBarButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DratetoActionBarButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.TRANSPARENT);
        setPadding(getPaddingLeft(), 0, getPaddingRight(), 0);
    }
}
