/*
 * Extends ListView so that each drag is classified once per gesture as horizontal or vertical,
 * then handled to match. dispatchTouchEvent sees every event first: it feeds the velocity tracker,
 * records the down point and, on moves, locks a direction once the raw-coordinate slop is crossed.
 * onInterceptTouchEvent then takes locked moves and lifts away from children. onTouchEvent turns
 * horizontal drags that start right of columnNameWidth into onHorizontalScroll deltas and, on lift
 * or cancel, into an onFling; other motion goes to the ListView. init should run before touches
 * arrive, and setUnlockTouch(true) bypasses all of this.
 */
package com.drateto.function.classical;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.ListView;

public class FinanceTickListView extends ListView {

    private final String TAG = "FinanceTickListView";
    private final boolean debug = false;
    /**
     * Raw-X boundary: a drag whose down point is at or left of it never scrolls horizontally or
     * flings.
     */
    private int columnNameWidth;

    /**
     * Positions use raw screen coordinates, so they stay comparable while the list itself scrolls.
     */
    private float downRawX;
    private float downRawY;
    private float upX;
    private float upY;
    private float lastRawX;
    private float lastRawY;
    private int deltaY;
    private int touchXSlop;
    private int touchYSlop;
    /**
     * Passed to onFling in the overX slot; init resets it to 50.
     */
    private int flingDuration = 50;

    private boolean allowScroll;
    private boolean edgeReached;
    private boolean edgeBlocked;
    /**
     * When true, all three touch methods defer straight to ListView and velocity tracking is
     * skipped.
     */
    private boolean unlockTouch;
    /**
     * At most one of the two drag flags is set at a time; both are cleared on each ACTION_DOWN and
     * after a fling.
     */
    private boolean verticalDrag;
    private boolean horizontalDrag;

    /**
     * When true, horizontal scrolling and fling are suppressed wherever the drag began.
     */
    private boolean isTouchName;

    private Activity activity;
    private TouchCallback listener;
    private VelocityTracker velocityTracker;

    public FinanceTickListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Receives gesture results; every call is skipped while no listener is set.
     */
    public interface TouchCallback {
        void onTouchDown(float x, float y);
        void onHorizontalScroll(int deltaX);
        void onTouchUp(float x, float y);
        void onFling(int scrollX, int scrollY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overX, int overY);
    }

    /**
     * Obtains a tracker lazily, so the first event after a release starts a fresh one.
     */
    private void trackVelocity(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    /**
     * A tracker must exist when this runs; onTouchEvent calls it right after firing a fling.
     */
    private void releaseVelocityTracker() {
        velocityTracker.recycle();
        velocityTracker = null;
    }

    /**
     * computeCurrentVelocity(1000) gives pixels per second; only the X component is returned,
     * truncated to int, e.g. 812.7 becomes 812.
     */
    private int getScrollVelocity() {
        int velocity = 0;
        velocityTracker.computeCurrentVelocity(1000);
        velocity = (int) velocityTracker.getXVelocity();
        return velocity;
    }

    /**
     * Before this runs both slops are 0, so the first ACTION_MOVE always counts as vertical,
     * because any |dy| is at least 0.
     */
    public void init(Activity activity, TouchCallback listener) {
        touchXSlop = 30;
        touchYSlop = 30;
        flingDuration = 50;
        this.listener = listener;
        allowScroll = false;
        this.activity = activity;
        isTouchName = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (unlockTouch) {
            return super.dispatchTouchEvent(event);
        }

        // Tracking here means every event that reaches the list is counted, including ones a child
        // ends up handling.
        trackVelocity(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                lastRawX = downRawX;
                lastRawY = downRawY;
                horizontalDrag = false;
                verticalDrag = false;
                if (listener != null) {
                    listener.onTouchDown(event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Vertical is tested first, so a move crossing both slops at once locks vertical.
                // With slop 30, dx 40 and dy 35 gives vertical, while dx 40 and dy 10 gives
                // horizontal. Each check is skipped once the other direction is locked.
                if (!horizontalDrag && Math.abs(downRawY - event.getRawY()) >= touchYSlop) {
                    horizontalDrag = false;
                    verticalDrag = true;
                }
                if (!verticalDrag && Math.abs(downRawX - event.getRawX()) >= touchXSlop) {
                    horizontalDrag = true;
                    verticalDrag = false;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    public int getTouchXSlop() {
        return touchXSlop;
    }

    public int getTouchYSlop() {
        return touchYSlop;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (unlockTouch) {
            return super.onInterceptTouchEvent(event);
        }
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                // Once a direction is locked the list takes over the rest of the gesture: the
                // child gets ACTION_CANCEL and later events come to onTouchEvent.
                if (horizontalDrag && !verticalDrag) {
                    return true;
                } else if (verticalDrag && !horizontalDrag) {
                    return true;
                } else if (!horizontalDrag && !verticalDrag) {
                    return super.onInterceptTouchEvent(event);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (horizontalDrag && !verticalDrag) {
                    return true;
                } else if (verticalDrag && !horizontalDrag) {
                    return true;
                } else if (!horizontalDrag && !verticalDrag) {
                    return super.onInterceptTouchEvent(event);
                }
                break;
            // Any other action value is intercepted, including pointer actions whose index bits
            // make getAction differ from the plain constants.
            default:
                return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (unlockTouch) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                // Deltas are previous minus current, so a finger moving left gives a positive
                // scrollX; e.g. last 200 and now 180 gives 20.
                int scrollX = (int) (lastRawX - event.getRawX());
                deltaY = (int) (lastRawY - event.getRawY());
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                // Horizontal scroll is claimed only if the drag began past columnNameWidth and
                // isTouchName is false; otherwise a horizontal drag lands in the else branch and
                // goes to ListView.
                if (listener != null && horizontalDrag && !verticalDrag && downRawX > columnNameWidth && !isTouchName) {
                    listener.onHorizontalScroll(scrollX);
                    return true;
                } else if (listener != null && verticalDrag && !horizontalDrag) {
                    // Every path in the vertical branch ends in super.onTouchEvent, either here or
                    // after the break below, so the list scrolls as usual.
                    if (!allowScroll) {
                        return super.onTouchEvent(event);
                    }
                    if (edgeReached && !edgeBlocked) {
                        return super.onTouchEvent(event);
                    } else if (event.getRawY() - downRawY < 0) {
                        /* User is dragging up */
                        return super.onTouchEvent(event);
                    }
                } else {
                    return super.onTouchEvent(event);
                }
                break;
            case MotionEvent.ACTION_UP:
                // No break: after onTouchUp, ACTION_UP falls through to the cancel handling, which
                // decides on a fling.
                upX = event.getX();
                upY = event.getY();
                if (listener != null) {
                    listener.onTouchUp(upX, upY);
                }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                if (listener != null && horizontalDrag  && downRawX > columnNameWidth && !isTouchName) {
                    // Velocity is negated to match the scroll sign and scaled by 2/3 in integer
                    // math, evaluated as (-v*2)/3; e.g. v = -900 px/s gives 600. All bounds are 0
                    // and only overX carries flingDuration.
                    listener.onFling(0, 0, -getScrollVelocity() * 2/3, 0, 0, 0, 0, 0, flingDuration, 0);
                    horizontalDrag = false;
                    verticalDrag = false;
                    releaseVelocityTracker();
                    return true;
                } else {
                    return super.onTouchEvent(event);
                }
            default:
                // Unlisted actions are consumed without reaching ListView.
                return true;
        }
        return super.onTouchEvent(event);
    }

    public void setColumnNameWidth(int columnNameWidth) {
        this.columnNameWidth = columnNameWidth;
    }

    public void setIsTouchName(boolean isTouchName) {
        this.isTouchName = isTouchName;
    }

    public void setTouchXSlop(int touchXSlop) {
        this.touchXSlop = touchXSlop;
    }

    public void setTouchYSlop(int touchYSlop) {
        this.touchYSlop = touchYSlop;
    }

    public void setUnlockTouch(boolean unlockTouch) {
        this.unlockTouch = unlockTouch;
    }
}
