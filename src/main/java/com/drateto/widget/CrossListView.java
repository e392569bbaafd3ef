/*
 * Pairs two expandable lists so a gesture on either is replayed on the other. A touch starting
 * here (touchOwner null) is first forwarded to the partner, which marks this list as owner, then
 * intercepts and consumes the events itself. setOtherListView must link the partner before the
 * first touch.
 */
package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;

public class CrossListView extends ExpandableListView {
    private boolean dispatchedHere;
    private CrossListView otherListView;
    private View touchOwner;
    private boolean debugLog = false;

    public void forwardTouch(View source, MotionEvent event)
    {
        touchOwner = source;
        dispatchTouchEvent(event);
    }

    /**
     * True when the latest event began on this list rather than being forwarded to it.
     */
    public boolean isDispatchedHere() { return dispatchedHere; }

    public CrossListView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(debugLog) {
            if (touchOwner == null)
                Log.d("CrossListView", "dispatch ThisListView:" + ev.getAction());
            else
                Log.d("CrossListView", "dispatch OtherListView:" + ev.getAction());
        }

        if (touchOwner == null)
        {
                dispatchedHere = true;
                // The partner sees touchOwner set and does not forward back, so an event is never
                // bounced between the two.
                otherListView.forwardTouch(this, ev);
        }
        else
        {
                dispatchedHere = false;
        }

        // clean up
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL
                || ev.getAction() == MotionEvent.ACTION_OUTSIDE)
        {
            // Cleared before super.dispatchTouchEvent, so the closing event is handled as if not
            // forwarded.
            touchOwner = null;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(touchOwner != null)
        {
            super.onInterceptTouchEvent(ev);
            return true;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(touchOwner != null)
        {
            super.onTouchEvent(ev);
            return true;
        } else {
            return super.onTouchEvent(ev);
        }
    }

    public void setOtherListView(CrossListView otherListView) {
        this.otherListView = otherListView;
    }
}
