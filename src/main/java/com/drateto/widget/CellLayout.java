/*
 * Arranges its children in a grid of square cells, five per row, and records which child a touch
 * started on so that a caller can hand it to a DragController. onInterceptTouchEvent stores the
 * touched child in a TouchState and sets that state as this view's tag. startDrag takes such a
 * state to begin the drag. onDropCompleted forwards the result to the drop view when that view is
 * a DragSource.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import drag.DragController;
import drag.DragSource;

public class CellLayout extends FrameLayout implements DragSource {
	private final String label = "CellLayout";
	private final boolean locked = false;

	private int cellPadding = 10;
	private int cellSize;

	private DragController dragger;

	private TouchState touchState;
	private Rect hitRect = new Rect();

	public CellLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CellLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchState = new TouchState();
	}

	private View draggedView;

	/**
	 * setDragger must have been called and touchState.touchedView must be non-null. The dragged
	 * view's own tag is passed as the drag info.
	 */
	public void startDrag(TouchState touchState) {
		// 將拖動item傳出
		View targetView = touchState.touchedView;
		// 記錄現在拖動的View
		draggedView = targetView;
		dragger.startDrag(targetView, this, targetView.getTag(), 0);
		invalidate();
	}

	@Override
	public void onDropCompleted(View transinfo, boolean success) {
		// Passes the view this layout dragged, not transinfo, to the other source, then clears it.
		if (transinfo != null && transinfo instanceof DragSource) {
			((DragSource) transinfo).onDropCompleted(draggedView, success);
		}
		draggedView = null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		final TouchState state = touchState;
		// When children overlap, the last one containing the point wins, because the loop keeps
		// overwriting touchedView.
		if (action == MotionEvent.ACTION_DOWN) {
			final Rect r = hitRect;
			final int x = (int) ev.getX();
			final int y = (int) ev.getY();
			boolean found = false;
			int count = getChildCount();
			for (int i = 0; i < count; i++) {
				View child = getChildAt(i);
				child.getHitRect(r);
				if (r.contains(x, y)) {
					state.touchedView = child;
					found = true;
				}
			}
			if (!found) {
				state.touchedView = null;
			}
			this.setTag(state);
		} else if (action == MotionEvent.ACTION_UP) {
			state.touchedView = null;
			this.setTag(state);
		}
		// Always returns false, so touches still reach the children; this method only records
		// state.
		return false;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			int childWidth = child.getMeasuredWidth();
			int childHeight = child.getMeasuredHeight();
			int row = i / 5;
			int column = i % 5;

			// Padding comes before every cell. For index 7, which is row 1 and column 2, with 204
			// px cells and 10 px padding, the cell starts at 438, 224.
			int childl = column * cellSize + (column + 1) * cellPadding;
			int childt = row * cellSize + (row + 1) * cellPadding;
			child.layout(childl, childt, childl + cellSize, childt + cellSize);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int count = getChildCount();
		// Five cells and six gaps fill the width: 1080 px with 10 px padding gives (1080 - 60) / 5
		// = 204 px per cell. The height from the spec is used unchanged.
		cellSize = (width - (6 * cellPadding)) / 5;
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(cellSize,
					MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(cellSize,
					MeasureSpec.AT_MOST));
		}
		this.setMeasuredDimension(width, height);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		return super.onTouchEvent(event);
	}

	public void setDragger(DragController dragger) {
		this.dragger = dragger;
	}

	/**
	 * This one-argument overload changes only the gap between cells, which is used at the next
	 * measure and layout, not the view's own padding.
	 */
	public void setPadding(int padding) {
		cellPadding = padding;
	}

	public static class TouchState {
		public View touchedView;
	}
}
