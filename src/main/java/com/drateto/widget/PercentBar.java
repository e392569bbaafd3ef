package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;

public class PercentBar extends android.view.View {
    public PercentBar(Context context) {
        super(context);
    }

    public PercentBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
