package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;

public class SlidingTabStrip extends android.widget.LinearLayout {
    public SlidingTabStrip(Context context) {
        super(context);
    }

    public SlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
