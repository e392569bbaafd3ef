package com.drateto.securities.widget.datetimepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import adapters.NumberWheelAdapter;
import app.wheel.WheelChangeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain picker wheel for the date and time pickers: it shows the adapter's current item; a tap
 * on its upper half steps to the previous item, on its lower half to the next one (wrapping
 * around when cyclic). Listeners hear each change.
 */
public class WheelView extends LinearLayout {
    private NumberWheelAdapter adapter;
    private int currentItem;
    private boolean cyclic;
    private final List<WheelChangeListener> listeners = new ArrayList<WheelChangeListener>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setViewAdapter(NumberWheelAdapter adapter) {
        this.adapter = adapter;
        currentItem = Math.max(0, Math.min(currentItem, adapter.getItemsCount() - 1));
        refresh();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count == 0) {
            currentItem = Math.max(0, index);
            return;
        }
        if (cyclic) {
            index = ((index % count) + count) % count;
        } else {
            index = Math.max(0, Math.min(index, count - 1));
        }
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            refresh();
            for (WheelChangeListener listener : new ArrayList<WheelChangeListener>(listeners)) {
                listener.onChanged(this, old, index);
            }
        } else {
            refresh();
        }
    }

    public void addChangingListener(WheelChangeListener listener) {
        listeners.add(listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            setCurrentItem(currentItem + (event.getY() < getHeight() / 2f ? -1 : 1));
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void refresh() {
        View old = getChildCount() > 0 ? getChildAt(0) : null;
        View item = adapter == null ? null : adapter.getItem(currentItem, old, this);
        if (item != old) {
            removeAllViews();
            if (item != null) {
                addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
        }
    }
}
