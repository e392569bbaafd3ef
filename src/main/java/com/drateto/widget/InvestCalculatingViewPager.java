package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager of the investment calculator's lists (holding, closed): the pages change by their
 * tabs, not by a swipe, so the sideways moves stay with the lists' rows.
 */
public class InvestCalculatingViewPager extends ViewPager {

    public InvestCalculatingViewPager(Context context) {
        super(context);
    }

    public InvestCalculatingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
