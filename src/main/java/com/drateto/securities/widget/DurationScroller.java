/*
 * Scroller whose scrolls all last the duration stored here, 500 ms unless setDuration changes it;
 * both startScroll overloads replace any duration the caller passes.
 */
package com.drateto.securities.widget;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * 用來取代預設的 Scroller，以此控制 Duration 長短。
 */
public class DurationScroller extends Scroller {
    private int duration = 500;

    public DurationScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, this.duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, duration);
    }
}
