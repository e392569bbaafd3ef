package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ScrollView;

/**
 * A scroll view that also hands its touches to a gesture detector (e.g. the news page's swipe to
 * the next article); the scrolling goes on as usual.
 */
public class DratetoScrollView extends ScrollView {

    private GestureDetector gestureDetector;
    private WebView nestedWebView;

    public DratetoScrollView(Context context) {
        super(context);
    }

    public DratetoScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGestureDetector(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }

    /**
     * The web view laid out inside this scroll view: a touch that lands on it while it can still
     * scroll its own content is left to it; otherwise this view scrolls.
     */
    public void setNestedWebView(WebView webView) {
        this.nestedWebView = webView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (nestedWebView != null && nestedWebView.isShown()
                && (nestedWebView.canScrollVertically(1) || nestedWebView.canScrollVertically(-1))) {
            Rect bounds = new Rect();
            nestedWebView.getHitRect(bounds);
            offsetDescendantRectToMyCoords((android.view.View) nestedWebView.getParent(), bounds);
            if (bounds.contains((int) ev.getX() + getScrollX(), (int) ev.getY() + getScrollY())) {
                return false;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }
}
