package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;

public class DratetoScrollView extends android.widget.ScrollView {
    public DratetoScrollView(Context context) {
        super(context);
    }

    public DratetoScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
