package com.drateto.widget.hlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * A scroll view whose child tagged "sticky" stays at the top once the page has scrolled past it.
 */
public class StickyScrollView extends ScrollView {

    private View stickyView;

    public StickyScrollView(Context context) {
        super(context);
    }

    public StickyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        stickyView = findViewWithTag("sticky");
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateSticky(t);
    }

    private void updateSticky(int scrollY) {
        if (stickyView == null) {
            return;
        }
        int top = 0;
        View v = stickyView;
        while (v != null && v != this) {
            top += v.getTop();
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        stickyView.setTranslationY(Math.max(0, scrollY - top));
    }
}
