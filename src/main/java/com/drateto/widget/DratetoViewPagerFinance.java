/*
 * Extends ViewPager so that a drag starting in a thin strip at the left edge can open a side menu
 * instead of paging. Every decision compares raw screen x positions with columnNameWidth. A touch
 * that starts in the first fifth of that width is an edge gesture, and on release a rightward drag
 * longer than a third of the width opens the menu through LeftMenuListener. While leftMenuOpen is
 * set, or paging is disabled, both handlers keep the pager still.
 */
package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class DratetoViewPagerFinance extends ViewPager {

    private final String logTag = "DratetoViewPagerFinance";
    private final boolean debugEnabled = false;
    /**
     * The edge zone is columnNameWidth / edgeDivisor in integer arithmetic: a width of 300 gives
     * 60, so only touches that go down at raw x 60 or less count as menu-edge gestures.
     */
    private final int edgeDivisor = 5;
    /**
     * The opening distance is columnNameWidth / slopDivisor: with a width of 300, the finger must
     * lift more than 100 px to the right of where it went down.
     */
    private final int slopDivisor = 3;

    private boolean pagingEnabled;
    /**
     * Set to true only when onTouchEvent opens the menu or when the host calls setIsOpenLeftMenu.
     * Nothing in this class sets it back to false, so the host must pass false once its menu
     * closes, or the pager keeps ignoring swipes.
     */
    private boolean leftMenuOpen;
    private float lastRawX;
    private float downX;
    /**
     * Stays 0 until setColumnNameWidth is called. While it is 0, MOVE events never reach
     * ViewPager, so the pager cannot be swiped.
     */
    private int columnNameWidth;
    private LeftMenuListener leftMenuListener;

    public DratetoViewPagerFinance(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        pagingEnabled = true;
        leftMenuOpen = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // 按下時取得 x 座標
                downX = event.getRawX();
                // downX is recorded before this check so that later events can measure from it.
                // While the menu is open, the whole gesture is left to the children.
                if (leftMenuOpen == true) {
                    return false;
                }
                return super.onInterceptTouchEvent(event);
            case MotionEvent.ACTION_MOVE:
                // 鎖定滑動
                if (pagingEnabled == false) {
                    // 鎖定viewpaging滑動
                    return false;
                } else {
                    if (downX > columnNameWidth && columnNameWidth != 0 && leftMenuOpen == false) {
                        return super.onInterceptTouchEvent(event);
                    }
                    // 狀態鎖定
                    if (true == leftMenuOpen) {
                        return false;
                    }
                    if (columnNameWidth == 0) {
                        // 鎖定viewpaging滑動
                        return false;
                    }
                    // A move that starts in the edge zone is not intercepted. A touch that starts
                    // between the edge zone and columnNameWidth falls through to normal
                    // interception.
                    if (downX <= columnNameWidth / edgeDivisor) {
                        // 鎖定viewpaging滑動
                        return false;
                    }
                    return super.onInterceptTouchEvent(event);
                }
            case MotionEvent.ACTION_UP:
                // 監聽滑動距離
                lastRawX = event.getRawX();
                if (downX < columnNameWidth / edgeDivisor && leftMenuListener != null &&
					leftMenuOpen == false) {
                    // Example with width 300: down at x 40 and up at x 150 gives 110, which is
                    // more than 100, so the release is not intercepted. Up at x 120 gives 80, and
                    // ViewPager sees the release as usual.
                    if (lastRawX - downX > columnNameWidth / slopDivisor) {
                        // 鎖定viewpaging滑動
                        return false;
                    } else {
                        return super.onInterceptTouchEvent(event);
                    }
                }
                // 手指離開螢幕時
                if (lastRawX - downX < 0 && leftMenuListener != null && true == leftMenuOpen) {
                    // 鎖定viewpaging滑動
                    return false;
                }
                // 狀態鎖定
                if (true == leftMenuOpen) {
                    return false;
                }
                return super.onInterceptTouchEvent(event);
            default:
                return super.onInterceptTouchEvent(event);
        }
    }

    /**
     * Mirrors onInterceptTouchEvent, but here returning true consumes the event without calling
     * ViewPager, which is what keeps the pager still. Only this handler opens the menu.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 按下時取得 x 座標
                downX = event.getRawX();
                return super.onTouchEvent(event);
            case MotionEvent.ACTION_MOVE:
                // 鎖定滑動
                if (pagingEnabled == false) {
                   return true;
                } else {
                    if (downX > columnNameWidth && columnNameWidth != 0 && leftMenuOpen == false) {
                        return super.onTouchEvent(event);
                    }
                    // 狀態鎖定
                    if (true == leftMenuOpen) {
                        return true;
                    }
                    if (columnNameWidth == 0) {
                        return true;
                    }
                    if (downX <= columnNameWidth / edgeDivisor) {
                        if (!leftMenuOpen) {
                            return super.onTouchEvent(event);
                        } else {
                            return true;
                        }
                    }
                    return super.onTouchEvent(event);
                }
            case MotionEvent.ACTION_UP:
                // 監聽滑動距離
                lastRawX = event.getRawX();
                if (downX < columnNameWidth / edgeDivisor && leftMenuListener != null &&
					leftMenuOpen == false) {
                    // 滑動距離足夠時開啟左側選單
                    if (lastRawX - downX > columnNameWidth / slopDivisor) {
                        // Worked case: width 300 gives an edge of 60 and a distance of 100. Down
                        // at x 30 and up at x 140 travels 110, so the flag flips to open before
                        // the listener runs, and the release is consumed.
                        leftMenuOpen = true;
                        leftMenuListener.onLeftMenuOpen();
                        return true;
                    } else {
                        return super.onTouchEvent(event);
                    }
                }
                // 手指離開螢幕時
                if (lastRawX - downX < 0 && leftMenuListener != null &&
					true == leftMenuOpen) {
                    // 鎖定viewpaging滑動
                    return true;
                }
                // 狀態鎖定
                if (true == leftMenuOpen) {
                    return true;
                }
                return super.onTouchEvent(event);
            default:
                return super.onTouchEvent(event);
        }
    }

    public void setColumnNameWidth(int columnNameWidth) {
        this.columnNameWidth = columnNameWidth;
    }

    public void setIsOpenLeftMenu(boolean isOpen) {
        leftMenuOpen = isOpen;
    }

    public void setLeftMenuListener(LeftMenuListener l) {
        leftMenuListener = l;
    }

    public void setPagingEnabled(boolean b) {
        pagingEnabled = b;
    }

    public interface LeftMenuListener {
        public abstract void onLeftMenuOpen();
    }
}
