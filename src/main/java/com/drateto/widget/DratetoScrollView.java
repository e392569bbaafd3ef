package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A scroll view that also hands its touches to a gesture detector (e.g. the news page's swipe to
 * the next article); the scrolling goes on as usual.
 */
public class DratetoScrollView extends ScrollView {

    private GestureDetector gestureDetector;

    public DratetoScrollView(Context context) {
        super(context);
    }

    public DratetoScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGestureDetector(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }
}
