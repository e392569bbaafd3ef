/*
 * Reports mostly horizontal swipes to a SwipeListener while unlockTouch is set, and still lets
 * WebView handle every touch. With the flag unset, touch behaves as in a plain WebView. D-pad left
 * and right keys are reported regardless of the flag. init or setSwipeListener must run before any
 * key or swipe event, because the listener and activity are used without null checks.
 */
package com.drateto.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.drateto.variable.utility.DisplayUtil;

public class NewsDetailWebView extends WebView {
    private final String tag = "NewsDetailWebView";
    private final boolean debugEnabled = false;

	private Activity activity;
	private boolean unlockTouch = false;
	private SwipeListener swipeListener;
	private float downX, upX, downY, upY;

	public NewsDetailWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(Activity activity, SwipeListener swipeListener){
		this.swipeListener = swipeListener;
		this.activity = activity;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if(unlockTouch){
			if(ev.getAction() == MotionEvent.ACTION_DOWN){
				// These raw screen positions are replaced by view-local ones when onTouchEvent
				// sees the same DOWN, so the swipe math uses local coordinates.
				downX = ev.getRawX();
				downY = ev.getRawY();
			}
			return super.dispatchTouchEvent(ev);
		}else{
			return super.dispatchTouchEvent(ev);
		}
	}

	@Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
		if(unlockTouch){
			switch(ev.getAction()){
				case MotionEvent.ACTION_DOWN:
					return super.onInterceptTouchEvent(ev);
				case MotionEvent.ACTION_MOVE:
					return super.onInterceptTouchEvent(ev);
				case MotionEvent.ACTION_UP:
					return super.onInterceptTouchEvent(ev);
				default:
					// While unlocked, action types not listed above are intercepted.
					return true;
			}
		}else{
			return super.onInterceptTouchEvent(ev);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			swipeListener.onKeyLeft();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			swipeListener.onKeyRight();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 处理左右滑动效果
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if(unlockTouch){            
			int action = ev.getAction();
			switch (action) {
				case MotionEvent.ACTION_DOWN:
					downX = ev.getX();
					downY = ev.getY();
					return super.onTouchEvent(ev);
				case MotionEvent.ACTION_UP:
					upX = ev.getX();
					upY = ev.getY();
					float moveX = Math.abs(upX - downX);
					float moveY = Math.abs(upY - downY);
					// The angle is measured from horizontal in degrees. Moving 100 px across and
					// 30 px down gives c ≈ 104.4 and asin(0.287) ≈ 17°, which is under 30. On a
					// 1080 px screen the 54 px minimum is also passed, and upX < downX makes it a
					// left swipe. A tap with no movement yields NaN, which Math.round turns into
					// 0, but a moveX of 0 fails the distance test.
					double c = Math.sqrt(moveX * moveX + moveY * moveY);
                    int a = Math.round((float) (Math.asin(moveY / c) / Math.PI * 180));
					    /* 如果角度小, 表示滑動角度偏小, 是左右方向, 距离也够长 */
					float screenWidth = DisplayUtil.getScreenWidth(activity);
					if (a < 30 && Math.abs(moveX) > screenWidth / 20.0F) {
					    /* 往左滑 */
						if(upX < downX){
							swipeListener.onSwipeLeft();
						}else{
							swipeListener.onSwipeRight();
						}
					}
					return super.onTouchEvent(ev);
				case MotionEvent.ACTION_MOVE:
					return super.onTouchEvent(ev);
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_OUTSIDE:
					return super.onTouchEvent(ev);
				default:
					// While unlocked, action types not listed above are consumed without reaching
					// WebView.
					return true;
			}
		}else{
			return super.onTouchEvent(ev);
		}
		
	}
	
	public void setUnlockTouch(boolean isUnlock){
		unlockTouch = isUnlock;
	}
	
	public interface SwipeListener{
		public void onSwipeLeft();
		public void onSwipeRight();
		public void onKeyLeft();
		public void onKeyRight();
	}
	

	public void setSwipeListener(Activity activity, SwipeListener swipeListener) {
		init(activity, swipeListener);
	}
}
