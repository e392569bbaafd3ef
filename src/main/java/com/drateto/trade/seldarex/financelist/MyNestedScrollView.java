/*
 * Wraps NestedScrollView to log the action code and y position of every touch event it sees, then
 * hands each event to the parent unchanged, so scrolling and interception behave exactly as in
 * NestedScrollView.
 */
package com.drateto.trade.seldarex.financelist;

import app.util.DebugLog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.widget.NestedScrollView;

public class MyNestedScrollView extends NestedScrollView {

    public MyNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Each event is logged before the parent decides, whether or not it is intercepted.
        DebugLog.log("onInterceptTouchEvent === " + ev.getAction() + " , position y = " + ev.getY());
        return super.onInterceptTouchEvent(ev);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        DebugLog.log("onTouch === " + event.getAction() + " , position y = " + event.getY());
        return super.onTouchEvent(event);
    }
}
