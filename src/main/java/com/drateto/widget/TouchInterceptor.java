package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * A list whose rows can be dragged to another place. A drag starts on the grabber, the right end
 * of a row (the last 64dp); while the finger moves, the {@link DragListener} hears each step, the
 * place the row left and the new place it is over, and when it is let go the {@link DropListener}
 * hears where it came from and where it went. The listeners move the data; the list only reports.
 */
public class TouchInterceptor extends ListView {

    /** The dragged row moved from position from (its last place) to position to; each name defaults to nothing. */
    public interface DragListener {
        default void drag(int from, int to) {}
        default void onDrag(int from, int to) {}
    }

    /** The row from position from was let go at position to; each name defaults to nothing. */
    public interface DropListener {
        default void drop(int from, int to) {}
        default void onDrop(int from, int to) {}
    }

    private DragListener dragListener;
    private DropListener dropListener;

    private final int grabberWidth;
    private int dragStartPosition = AdapterView.INVALID_POSITION;
    private int dragCurrentPosition = AdapterView.INVALID_POSITION;
    private View draggedView;

    public TouchInterceptor(Context context) {
        this(context, null);
    }

    public TouchInterceptor(Context context, AttributeSet attrs) {
        super(context, attrs);
        grabberWidth = (int) (64 * context.getResources().getDisplayMetrics().density);
    }

    public void setDragListener(DragListener listener) {
        this.dragListener = listener;
    }

    public void setDropListener(DropListener listener) {
        this.dropListener = listener;
    }

    /** A drag is reported to the listeners set here and to the ones of the subclass. */
    protected void onRowDragged(int from, int to) {
        if (dragListener != null) {
            dragListener.drag(from, to);
            dragListener.onDrag(from, to);
        }
    }

    protected void onRowDropped(int from, int to) {
        if (dropListener != null) {
            dropListener.drop(from, to);
            dropListener.onDrop(from, to);
        }
    }

    protected boolean hasDragListeners() {
        return dragListener != null || dropListener != null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && hasDragListeners()
                && ev.getX() >= getWidth() - grabberWidth) {
            int position = pointToPosition((int) ev.getX(), (int) ev.getY());
            if (position != AdapterView.INVALID_POSITION) {
                dragStartPosition = dragCurrentPosition = position;
                draggedView = getChildAt(position - getFirstVisiblePosition());
                if (draggedView != null) {
                    draggedView.setAlpha(0.5f);
                }
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragStartPosition == AdapterView.INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                int y = (int) ev.getY();
                int position = pointToPosition((int) ev.getX(), y);
                if (position == AdapterView.INVALID_POSITION) {
                    position = y < 0 ? getFirstVisiblePosition() : (y > getHeight() ? getLastVisiblePosition() : dragCurrentPosition);
                }
                if (position != dragCurrentPosition && position != AdapterView.INVALID_POSITION) {
                    onRowDragged(dragCurrentPosition, position);
                    dragCurrentPosition = position;
                }
                // Near the top or bottom edge the list scrolls on under the finger.
                int edge = getHeight() / 8;
                if (y < edge) {
                    smoothScrollBy(-edge / 2, 50);
                } else if (y > getHeight() - edge) {
                    smoothScrollBy(edge / 2, 50);
                }
                return true;
            }
            case MotionEvent.ACTION_UP: {
                int from = dragStartPosition;
                int to = dragCurrentPosition;
                endDrag();
                onRowDropped(from, to);
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                return true;
            default:
                return true;
        }
    }

    private void endDrag() {
        if (draggedView != null) {
            draggedView.setAlpha(1f);
            draggedView = null;
        }
        dragStartPosition = dragCurrentPosition = AdapterView.INVALID_POSITION;
    }
}
