package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The {@link TouchInterceptor} with the listener names some pages use (OnDragListener,
 * OnDropListener); a drag is reported to the listeners of both kinds.
 */
public class TouchInterceptorListView extends TouchInterceptor {

    public interface OnDragListener {
        default void drag(int from, int to) {}
        default void onDrag(int from, int to) {}
    }

    public interface OnDropListener {
        default void drop(int from, int to) {}
        default void onDrop(int from, int to) {}
    }

    private OnDragListener onDragListener;
    private OnDropListener onDropListener;

    public TouchInterceptorListView(Context context) {
        super(context);
    }

    public TouchInterceptorListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragListener(OnDragListener listener) {
        this.onDragListener = listener;
    }

    public void setDropListener(OnDropListener listener) {
        this.onDropListener = listener;
    }

    @Override
    protected boolean hasDragListeners() {
        return super.hasDragListeners() || onDragListener != null || onDropListener != null;
    }

    @Override
    protected void onRowDragged(int from, int to) {
        super.onRowDragged(from, to);
        if (onDragListener != null) {
            onDragListener.drag(from, to);
            onDragListener.onDrag(from, to);
        }
    }

    @Override
    protected void onRowDropped(int from, int to) {
        super.onRowDropped(from, to);
        if (onDropListener != null) {
            onDropListener.drop(from, to);
            onDropListener.onDrop(from, to);
        }
    }
}
