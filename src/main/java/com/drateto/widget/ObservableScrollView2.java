/*
 * A horizontal scroll view that reports every change of scroll position to one optional listener,
 * passing itself along with the new and old offsets. The listener is registered through
 * setScrollViewListener.
 */
package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import app.expandable.ScrollViewListener;

public class ObservableScrollView2 extends HorizontalScrollView {
    private ScrollViewListener scrollListener = null;

    /**
     * This override and the two that follow only delegate to HorizontalScrollView and add no
     * behaviour.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent evt) {
        return super.onInterceptTouchEvent(evt);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);

        // When no listener is set, scrolling behaves exactly as in the base class.
        if (scrollListener != null) {
            scrollListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Every path returns the base handler's result. If the first child is not a
        // ScrollTableLayout, the cast throws and the catch makes the same call.
        try {
            ScrollTableLayout layout = (ScrollTableLayout) this.getChildAt(0);

            if (ev.getAction() != MotionEvent.ACTION_MOVE || layout == null) {
                ev.getAction();
            }
        } catch (Exception ex) {
            return super.onTouchEvent(ev);
        }

        return super.onTouchEvent(ev);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollListener = scrollViewListener;
    }

    protected ObservableScrollView2() {
        super(null);
    }

    public ObservableScrollView2(Context context) {
        super(context);
    }

    public ObservableScrollView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
