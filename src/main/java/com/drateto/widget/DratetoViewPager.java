/*
 * A ViewPager whose swiping can be switched off. When pagingEnabled is false, both touch handlers
 * return false, so the pager neither intercepts nor consumes touches. Both constructors start with
 * paging enabled.
 */
package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class DratetoViewPager extends ViewPager {
    private final String logTag = "DratetoViewPager";
    private final boolean debugEnabled = false;
    private boolean pagingEnabled;

    public DratetoViewPager(Context context) {
        super(context);
        enablePaging();
    }

    public DratetoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        enablePaging();
    }

    private void enablePaging() {
        pagingEnabled = true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (pagingEnabled) {
            // An IllegalArgumentException from ViewPager's touch handling is caught and the event
            // is reported as not handled.
            try {
                return super.onInterceptTouchEvent(event);
            } catch (IllegalArgumentException e) {

                return false;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pagingEnabled) {
            try {
                return super.onTouchEvent(event);
            } catch (IllegalArgumentException e) {

                return false;
            }
        }
        return false;
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }
}
