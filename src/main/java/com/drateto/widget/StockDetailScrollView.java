/*
 * A ScrollView whose touch scrolling can be switched off and which forwards each scroll change to
 * a single listener. While pagingEnabled is false both touch hooks return false, so the view
 * neither takes touches from its children nor scrolls by drag; scrolling done from code still
 * passes through onScrollChanged and so reaches the listener.
 */
package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class StockDetailScrollView extends ScrollView {
	private ScrollViewListener scrollListener = null; // 滾動的事件listener，內部使用
	private boolean pagingEnabled = true; // 是否可滑動


	public int scrollPosition = 0;

	public StockDetailScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (pagingEnabled) {
			return super.onInterceptTouchEvent(ev);
		} else {
			return false;
		}
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);

		if (scrollListener != null) {
			scrollListener.onScrollChanged2(this, x, y, oldx, oldy);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (pagingEnabled) {
			return super.onTouchEvent(ev);
		} else {
			return false;
		}
	}



	/**
	 * Starts as true; the flag is read on every touch event, so a change applies from the next
	 * event.
	 */
	public void setPagingEnabled(boolean enable) {
		this.pagingEnabled = enable;
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollListener = scrollViewListener;
	}

	public interface ScrollViewListener {
		void onScrollChanged2(StockDetailScrollView scrollView, int x, int y, int oldx, int oldy);
	}
}
