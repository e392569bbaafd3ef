package com.drateto.widget.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * The grid of the shown columns: as tall as all its rows, and a long press on an item lets it be
 * dragged to another place. The adapter moves the data when it implements {@link DragAdapter}.
 * With the limit on, the first item stays first: it is not dragged and nothing is dropped before it.
 */
public class DragGrid extends OtherGridView {

    /** An adapter whose items can be moved. */
    public interface DragAdapter extends ListAdapter {
        void exchange(int from, int to);
    }

    private boolean limit;
    private int dragPosition = AdapterView.INVALID_POSITION;
    private View dragView;

    public DragGrid(Context context) {
        super(context);
        init();
    }

    public DragGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (!(getAdapter() instanceof DragAdapter) || (limit && position == 0)) {
                    return false;
                }
                dragPosition = position;
                dragView = view;
                view.setAlpha(0.5f);
                return true;
            }
        });
    }

    public void setLimit(boolean limit) {
        this.limit = limit;
    }

    public boolean isLimit() {
        return limit;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragPosition == AdapterView.INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            int to = pointToPosition((int) ev.getX(), (int) ev.getY());
            if (action == MotionEvent.ACTION_UP && to != AdapterView.INVALID_POSITION && to != dragPosition
                    && !(limit && to == 0)) {
                ((DragAdapter) getAdapter()).exchange(dragPosition, to);
            }
            if (dragView != null) {
                dragView.setAlpha(1f);
            }
            dragView = null;
            dragPosition = AdapterView.INVALID_POSITION;
        }
        return true;
    }
}
