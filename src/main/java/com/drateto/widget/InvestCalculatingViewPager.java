package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;

public class InvestCalculatingViewPager extends androidx.viewpager.widget.ViewPager {
    public InvestCalculatingViewPager(Context context) {
        super(context);
    }

    public InvestCalculatingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
