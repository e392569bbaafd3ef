package com.drateto.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The quote list: an expandable list whose rows scroll their columns sideways together, with a
 * pull-down header at the top. Touches are reported to a {@link ScrollListener}: the list itself
 * only scrolls vertically; the rows move their columns by the horizontal distances it reports.
 */
public class FinanceListExpanableListView extends ExpandableListView {

    /**
     * Touch, scroll and pull-down events of the list. Every method has an empty default, so a
     * listener overrides only the events it handles; events that come in several forms (with and
     * without coordinates) are reported in each form.
     */
    public interface ScrollListener {
        /** A finger went down: the no-argument forms, then the ones with the touch point. */
        default void onTouchStart() {}
        default void onStart() {}
        default void onDown() {}
        default void onDown(float x, float y) {}
        default void onTouchDown(float x, float y) {}
        default void onDragStart(float touchX, float touchY) {}

        /** The finger moved; x, y within the list, rawX, rawY on the screen. */
        default void onTouchMove(float x, float y) {}
        default void onDragMove(float rawX, float rawY) {}

        /** A sideways move by distance pixels (positive: the finger went left). */
        default void onHorizontalScroll(int distance) {}
        default void onScrollX(int distance) {}
        default void onScrollBy(int distance) {}

        /** An up or down move, from the previous y to the new one, and the list's own scroll. */
        default void onScrollChanged(float previousY, float y) {}
        default void onVerticalScroll(float velocityX, float velocityY) {}

        /** The finger left the screen (velocities in pixels per second). */
        default void onTouchUp() {}
        default void onTouchUp(float x, float y) {}
        default void onStopScroll(float x, float y) {}
        default void onScrollEnd() {}
        default void onScrollEnd(float velocityX, float velocityY) {}
        default void onScrollFinished() {}
        default void onDragEnd(int duration) {}
        default void onCancel() {}

        /**
         * A sideways fling: start x and y, velocities, the x and y bounds and the overscroll
         * allowances, in the order of OverScroller.fling.
         */
        default void onFling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX,
                             int minY, int maxY, int overX, int overY) {}

        /** The list's bounds changed: new and old bounds, then the change of width and height. */
        default void onLayoutChange(int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                    int oldRight, int oldBottom, int deltaX, int deltaY) {}
        default void onCellLayoutChanged(int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                         int oldRight, int oldBottom, int deltaX, int deltaY) {}
        default void onCellHeightChanged(int cellHeight) {}

        /** A tap on the name column. */
        default void onNameClick() {}
        default void onToggle() {}
        default void onColumnsOpened() {}

        /** The header was pulled down to offsetY pixels; text is what the header shows. */
        default void onPullDownMove(int offsetY, String text) {}
        default void onPullDownChanged(float previousOffset, float offset) {}
        /** The pull was let go at currentDistance; filledDistance is the distance that refreshes. */
        default void onSwipeEnd(float filledDistance, float currentDistance) {}
        /** Refreshing has ended and the header closed. */
        default void onRefreshComplete() {}

        /** The pull-down was let go past its full distance (the list refreshes), or short of it. */
        default void onPullDownRelease(int height, String text) {}
        default void onPullDownCancel() {}
        /** The host closed the extra columns again (it reports onColumnsOpened's counterpart). */
        default void onColumnsClosed() {}
    }

    private static final String PULL_TEXT = "下拉更新";
    private static final String RELEASE_TEXT = "放開更新";
    private static final String REFRESHING_TEXT = "更新中...";

    private Activity activity;
    private ScrollListener listener;

    private final TextView header;
    private boolean pullDownEnable = false;
    private int maxPullDownDistance;
    private boolean refreshing = false;

    private int columnNameWidth = 0;
    private boolean touchName = false;
    private boolean unlockTouch = true;

    private final int touchSlop;
    private VelocityTracker velocityTracker;
    private float downX, downY, lastX, lastY;
    private long downTime;
    private boolean horizontalDrag, verticalDrag, pulling;
    private int pullOffset;

    public FinanceListExpanableListView(Context context) {
        this(context, null);
    }

    public FinanceListExpanableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        maxPullDownDistance = (int) (80 * context.getResources().getDisplayMetrics().density);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        header.setVisibility(View.GONE);
        // the pages take every child of the list for a RelativeLayout row (and look their columns up in it)
        RelativeLayout headerRow = new RelativeLayout(context);
        headerRow.addView(header);
        addHeaderView(headerRow, null, false);
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (listener == null) {
                    return;
                }
                int dx = (right - left) - (oldRight - oldLeft);
                int dy = (bottom - top) - (oldBottom - oldTop);
                listener.onLayoutChange(left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom, dx, dy);
                listener.onCellLayoutChanged(left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom, dx, dy);
                if (getChildCount() > 0) {
                    listener.onCellHeightChanged(getChildAt(getChildCount() - 1).getHeight());
                }
            }
        });
    }

    // ==================== set up: one method under the names the pages call it by ====================

    public void init(Activity activity, ScrollListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void setListener(Activity activity, ScrollListener listener) {
        init(activity, listener);
    }

    public void setScrollListener(Activity activity, ScrollListener listener) {
        init(activity, listener);
    }

    public void setup(Activity activity, ScrollListener listener) {
        init(activity, listener);
    }

    public void setupScrollListener(Activity activity, ScrollListener listener) {
        init(activity, listener);
    }

    public void initialize(Activity activity, ScrollListener listener) {
        init(activity, listener);
    }

    public void initScrollListener(Activity activity, ScrollListener listener) {
        init(activity, listener);
    }

    public ScrollListener getListener() {
        return listener;
    }

    public Activity getActivity() {
        return activity;
    }

    /** Width of the name column on the left: a tap there is a name click and does not scroll columns. */
    public void setColumnNameWidth(int width) {
        this.columnNameWidth = width;
    }

    /** true when the touch began on a name (the page knows): a tap then counts as a name click. */
    public void setIsTouchName(boolean touchName) {
        this.touchName = touchName;
    }

    /** false stops reporting sideways moves, so the columns stay where they are. */
    public void setUnlockTouch(boolean unlockTouch) {
        this.unlockTouch = unlockTouch;
    }

    // ==================== pull down ====================

    public void setPullDownEnable(boolean enable) {
        this.pullDownEnable = enable;
        if (!enable && !refreshing) {
            setHeaderHeight(0);
        }
    }

    public void setMaxPullDownDistance(int distance) {
        this.maxPullDownDistance = distance;
    }

    public void setPullDownHeaderLayoutParams(ViewGroup.LayoutParams params) {
        header.setLayoutParams(new RelativeLayout.LayoutParams(params.width, header.getLayoutParams().height));
    }

    /** true keeps the header open with the refreshing text; false closes it and reports the end. */
    public void setRefreshingStatus(boolean refreshing) {
        boolean wasRefreshing = this.refreshing;
        this.refreshing = refreshing;
        if (refreshing) {
            header.setText(REFRESHING_TEXT);
            setHeaderHeight(maxPullDownDistance);
        } else {
            setHeaderHeight(0);
            if (wasRefreshing && listener != null) {
                listener.onRefreshComplete();
            }
        }
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = header.getLayoutParams();
        lp.height = Math.max(0, height);
        header.setLayoutParams(lp);
        header.setVisibility(height > 0 ? View.VISIBLE : View.GONE);
    }

    private boolean atTop() {
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
    }

    // ==================== touches ====================

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Sideways drags, pulls and taps on the name column belong to the list, not to the row under the finger.
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = Math.abs(ev.getX() - downX);
            float dy = ev.getY() - downY;
            if ((unlockTouch && dx > touchSlop && dx > Math.abs(dy))
                    || (pullDownEnable && !refreshing && dy > touchSlop && atTop())) {
                return true;
            }
        } else if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            handleDown(ev);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && columnNameWidth > 0 && downX < columnNameWidth
                && ev.getEventTime() - ev.getDownTime() < ViewConfiguration.getLongPressTimeout()) {
            // a tap on the name column: the list's own press ends (no item click) and handleUp toggles the column
            super.onInterceptTouchEvent(ev);
            onTouchEvent(ev);
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (downTime != ev.getDownTime()) {
                    handleDown(ev);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                boolean dragging = horizontalDrag || pulling;
                if (handleMove(ev)) {
                    if (!dragging) {
                        // the list's own press and long press end once the drag or pull begins
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(cancel);
                        cancel.recycle();
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                handleUp(ev);
                if (horizontalDrag || pulling) {
                    resetTouch();
                    return true;
                }
                resetTouch();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onCancel();
                }
                if (pulling && !refreshing) {
                    setHeaderHeight(0);
                }
                resetTouch();
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void handleDown(MotionEvent ev) {
        downTime = ev.getDownTime();
        downX = lastX = ev.getX();
        downY = lastY = ev.getY();
        horizontalDrag = verticalDrag = pulling = false;
        pullOffset = 0;
        if (listener != null) {
            listener.onTouchStart();
            listener.onStart();
            listener.onDown();
            listener.onDown(downX, downY);
            listener.onTouchDown(downX, downY);
            listener.onDragStart(downX, downY);
        }
    }

    private boolean handleMove(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        if (!horizontalDrag && !verticalDrag && !pulling) {
            float adx = Math.abs(x - downX);
            float ady = Math.abs(y - downY);
            if (unlockTouch && adx > touchSlop && adx > ady) {
                horizontalDrag = true;
            } else if (pullDownEnable && !refreshing && y - downY > touchSlop && atTop()) {
                pulling = true;
            } else if (ady > touchSlop) {
                verticalDrag = true;
            }
        }
        if (listener != null) {
            listener.onTouchMove(x, y);
            listener.onDragMove(ev.getRawX(), ev.getRawY());
        }
        boolean consumed = false;
        if (horizontalDrag) {
            int distance = (int) (lastX - x);
            if (distance != 0 && listener != null) {
                listener.onHorizontalScroll(distance);
                listener.onScrollX(distance);
                listener.onScrollBy(distance);
            }
            consumed = true;
        } else if (pulling) {
            int previous = pullOffset;
            pullOffset = (int) Math.min(maxPullDownDistance, Math.max(0, (y - downY) / 2));
            header.setText(pullOffset >= maxPullDownDistance ? RELEASE_TEXT : PULL_TEXT);
            setHeaderHeight(pullOffset);
            if (listener != null) {
                listener.onPullDownMove(pullOffset, header.getText().toString());
                listener.onPullDownChanged(previous, pullOffset);
            }
            consumed = true;
        } else if (verticalDrag && listener != null) {
            listener.onScrollChanged(lastY, y);
        }
        lastX = x;
        lastY = y;
        return consumed;
    }

    private void handleUp(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        velocityTracker.computeCurrentVelocity(1000);
        float vx = velocityTracker.getXVelocity();
        float vy = velocityTracker.getYVelocity();
        if (listener == null) {
            return;
        }
        if (!horizontalDrag && !verticalDrag && !pulling && (touchName || (columnNameWidth > 0 && downX < columnNameWidth))) {
            listener.onNameClick();
            listener.onToggle();
        }
        if (pulling) {
            listener.onSwipeEnd(maxPullDownDistance, pullOffset);
            if (pullOffset >= maxPullDownDistance) {
                listener.onPullDownRelease(pullOffset, REFRESHING_TEXT);
            } else {
                listener.onPullDownCancel();
            }
            if (!refreshing) {
                setHeaderHeight(0);
            }
        }
        if (horizontalDrag && Math.abs(vx) > ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity()) {
            listener.onFling((int) x, (int) y, (int) -vx, 0, 0, Integer.MAX_VALUE, 0, 0, 0, 0);
        }
        if (verticalDrag) {
            listener.onVerticalScroll(vx, vy);
        }
        listener.onTouchUp();
        listener.onTouchUp(x, y);
        listener.onStopScroll(x, y);
        listener.onScrollEnd();
        listener.onScrollEnd(vx, vy);
        listener.onScrollFinished();
        listener.onDragEnd((int) (ev.getEventTime() - downTime));
    }

    private void resetTouch() {
        horizontalDrag = verticalDrag = pulling = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
