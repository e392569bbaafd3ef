/*
 * Turns raw touch events on a view into higher-level gesture callbacks on a GestureListener: down,
 * up, single and double tap, long press, drag, fling and two-finger zoom. init must be called
 * first, because onTouch returns false until then. One-pointer events move through touchMode: a
 * down arms a LongPressTask, a move past the touch slop turns into a drag, and an up becomes a
 * fling, a single tap or a delayed check for a double tap. Two-pointer events compute a zoom count
 * from the chart's visible width and how far the fingers have spread. A TouchStateListener is told
 * false while two fingers are down and true when a touch ends or a long press is cancelled, unless
 * interceptMode is 3.
 */
package com.drateto.finance.chart.widget;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.drateto.finance.chart.ChartView;

public class OnTouchListenerImp1 implements View.OnTouchListener
{
    public static enum TouchMode
    {
        MODE_NONE, MODE_ONE_DRAG, MODE_ONE_FLING, MODE_ONE_TOUCH,
        MODE_TWO_TOUCH,MODE_TWO_ZOOM_IN,MODE_TWO_ZOOM_OUT;
    }
    
    public static interface TouchStateListener
    {
        void onTouchStateChanged(boolean active);
    }
    
    public static interface GestureListener
    {
        boolean onSingleTap(View view, float x, float y);
        boolean onDoubleTap(View view, float x, float y);
        boolean onDown(View view, float x, float y);
        boolean onUp(View view);
        boolean onLongPress(View view, float x, float y);
        boolean onZoomIn(View view, float pos_x, int count);
        boolean onZoomOut(View view, float pos_x, int count);
        boolean onDrag(View view, float sx, float sy, float ex, float ey);
        boolean onFling(View view, float vx, float vy);
    }
    
    /**
     * Read once for the whole class and used as the default long-press delay for each instance.
     */
    private static final long longPressTimeout;
    
    static
    {
        longPressTimeout = ViewConfiguration.getLongPressTimeout();
    }
    
    private Scroller scroller;
    private VelocityTracker velocityTracker;
    
    private int minFlingVelocity, maxFlingVelocity;
    
    private int touchSlop;
    
    /**
     * The anchor point for drag deltas. It is reset on down, after each drag the listener accepts,
     * and on the first one-finger move after a pinch.
     */
    private float downX, downY;
    
    private GestureListener gestureListener;
    private LongPressTask longPressTask;
    
    public TouchStateListener touchStateListener;
    
    private boolean initialized = false;
    
    /**
     * The value 3 suppresses the touch-state notifications sent on up and by LongPressTask.cancel.
     */
    private int interceptMode = -1;
    
    /**
     * longPressDelay also sets the tap threshold: an up that comes before a third of it counts as
     * a quick tap. lastDownTime is the wall-clock time of the latest down.
     */
    private long longPressDelay = longPressTimeout, lastDownTime;
    
    private TouchMode touchMode = TouchMode.MODE_NONE;
    
    /**
     * The finger distance at the last zoom step. It is updated only when a step fires, so small
     * changes add up until they pass the touch slop.
     */
    private double lastSpacing;
    
    /**
     * Counts quick taps waiting to be resolved into a single or double tap. It is shared with the
     * delayed Runnable posted on up.
     */
    private int tapCount = 0;
    
    private boolean disallowIntercept = false;
    
    //----双指缩放----//
    private boolean zooming = false;
    /**
     * The pinch baseline: innerWidth divided by step at the start, together with the finger x
     * positions at that moment. A value of -1 means no pinch is active.
     */
    private int zoomBaseIndex = -1;
    private float zoomStartX = -1;
    private float zoomEndX = -1;
    
    public OnTouchListenerImp1()
    {
        longPressTask = new LongPressTask();
    }
    
    /**
     * The touch slop and fling velocity limits are scaled for the device density through
     * ViewConfiguration.
     */
    public void init(Context context, GestureListener gsl)
    {
        initialized = true;
        
        scroller = new Scroller(context);
        
        ViewConfiguration c = ViewConfiguration.get(context);
        
        touchSlop = c.getScaledTouchSlop();
        minFlingVelocity = c.getScaledMinimumFlingVelocity();
        maxFlingVelocity = c.getScaledMaximumFlingVelocity();
        
        gestureListener = gsl;
    }
    
    /**
     * Adds the view's scroll offset, so the listener receives content coordinates. Only a count of
     * 1 reaches onSingleTap.
     */
    public void dispatchSingleTap(View view, int count, MotionEvent event)
    {
        int x = (int)(event.getX() + view.getScrollX());
        int y = (int)(event.getY() + view.getScrollY());
        
        if(count == 1) gestureListener.onSingleTap(view, x, y);
    }
    
    public void setInterceptMode(int iSet)
    {
        interceptMode = iSet;
    }
    
    public void setTouchStateListener(TouchStateListener tsl)
    {
        touchStateListener = tsl;
    }
    
    @Override
    public boolean onTouch(final View view, MotionEvent event)
    {
        // Returning false leaves the event to the view's own handling. After init, every event is
        // consumed, because the method ends by returning true.
        if(!initialized) return false;
        
        if(event.getAction() == MotionEvent.ACTION_DOWN)
        {
            if(disallowIntercept && view.getParent() != null)
                view.getParent().requestDisallowInterceptTouchEvent(true);
        }
        
        // Only single-pointer events feed the velocity tracker, so fling speed ignores movement
        // made during a pinch.
        if(event.getPointerCount() == 1)
        {
            if(velocityTracker == null) velocityTracker = VelocityTracker.obtain();
            
            velocityTracker.addMovement(event);
            
            switch(event.getAction())
            {
            case MotionEvent.ACTION_DOWN:
                // A new down stops any fling animation the scroller is still running.
                if(!scroller.isFinished()) scroller.abortAnimation();
                
                downX = event.getX();
                downY = event.getY();
                
                lastDownTime = System.currentTimeMillis();
                
                // The long press fires after longPressDelay unless a drag, an up or a cancel stops
                // it first, or the touch has left MODE_ONE_TOUCH.
                longPressTask.schedule(view, event.getX() + view.getScrollX(),
                    event.getY() + view.getScrollY());
                
                touchMode = TouchMode.MODE_ONE_TOUCH;
                
                gestureListener.onDown(view, event.getX() + view.getScrollX(),
                    event.getY() + view.getScrollY());
                
                break;
            case MotionEvent.ACTION_MOVE:
                
                // The first one-finger move after a pinch moves the anchor to the current point,
                // so the drag does not jump by the distance the fingers covered while zooming.
                if(zooming)
                {
                	downX = event.getX();
                    downY = event.getY();
                    
                    zoomBaseIndex = -1;
                    zoomStartX = -1;
                    zoomEndX = -1;
                    
                    zooming = false;
                }
                {
                	int flippedX = (int)Math.abs(event.getX() - downX),
                        flippedY = (int)Math.abs(event.getY() - downY);
                    
                    // Once dragging, each move reports the delta from the anchor. If the listener
                    // returns true, the anchor moves to the current point and the next delta is
                    // incremental. If it returns false, the anchor stays, and the deltas grow from
                    // the old point.
                    if(touchMode == TouchMode.MODE_ONE_DRAG)
                    {
                        boolean hooked = gestureListener.onDrag(view, downX, downY,
                            event.getX(), event.getY());
                        
                        if(hooked)
                        {
                            longPressTask.cancel();
                            
                            downX = event.getX();
                            downY = event.getY();
                        }
                    }
                    else if(flippedX > touchSlop || flippedY > touchSlop)
                    {
                        // The drag starts as soon as either axis passes touchSlop. This first
                        // onDrag already carries the whole movement since the down.
                        if(touchMode != TouchMode.MODE_ONE_DRAG) touchMode = TouchMode.MODE_ONE_DRAG;
                        
                        boolean hooked = gestureListener.onDrag(view, downX, downY,
                            event.getX(), event.getY());
                        
                        if(hooked)
                        {
                            longPressTask.cancel();
                            
                            downX = event.getX();
                            downY = event.getY();
                        }
                    }
                }
                
                break;
            case MotionEvent.ACTION_UP:
                
                if(zooming)
	            {
	            	zooming = false;
	                
	                zoomBaseIndex = -1;
	                zoomStartX = -1;
	                zoomEndX = -1;
	            }
                
                longPressTask.cancel();
                
                if(touchMode == TouchMode.MODE_ONE_DRAG)
                {
                    VelocityTracker vt = velocityTracker;
                    
                    // Units of 1000 give pixels per second, capped at maxFlingVelocity. A fling
                    // needs either axis above minFlingVelocity, and the velocities are passed
                    // negated.
                    vt.computeCurrentVelocity(1000, maxFlingVelocity);
                    
                    float vX = vt.getXVelocity();
                    float vY = vt.getYVelocity();
                    
                    if((Math.abs(vY) > minFlingVelocity)
                        || (Math.abs(vX) > minFlingVelocity))
                    {
                    	gestureListener.onFling(view, -vX, -vY);
                    }
                    
                    touchMode = TouchMode.MODE_NONE;
                }
                else
                {
                    if(touchMode == TouchMode.MODE_ONE_TOUCH)
                    {
                        // Example: with a 500 ms delay, an up within 166 ms is a quick tap. A
                        // slower up that comes before the long press fires goes to the else branch
                        // and becomes an immediate single tap.
                        if((System.currentTimeMillis() - lastDownTime) < (longPressDelay / 3))
                        {
                            tapCount++;
                            
                            final MotionEvent tapEvent = MotionEvent.obtain(event);
                            
                            // The first quick tap waits two thirds of the double-tap timeout. If a
                            // second quick tap arrives first, tapCount becomes 2 and the else
                            // branch reports a double tap and resets the count, so the delayed
                            // Runnable only recycles its copy of the event.
                            if(tapCount == 1) new Handler().postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if(tapCount == 1)
                                    {
                                        tapCount = 0;
                                        
                                        dispatchSingleTap(view, 1, tapEvent);
                                    }
                                    
                                    tapEvent.recycle();
                                }
                            }, ViewConfiguration.getDoubleTapTimeout() * 2 / 3);
                            else
                            {
                                tapEvent.recycle();
                                
                                tapCount = 0;
                                
                                gestureListener.onDoubleTap(view, event.getX() + view.getScrollX(),
                                    event.getY() + view.getScrollY());
                            }
                            
                            touchMode = TouchMode.MODE_NONE;
                        }
                        else
                        {
                            dispatchSingleTap(view, 1, event);
                            
                            touchMode = TouchMode.MODE_NONE;
                        }
                    }
                }
                
                // The tracker is released at the end of each gesture, and the next down obtains a
                // new one.
                if(velocityTracker != null)
                {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                
                gestureListener.onUp(view);
                
                if((touchStateListener != null) && (interceptMode != 3))
                {
                    touchStateListener.onTouchStateChanged(true);
                }
                
                break;
            // Any other single-pointer action, such as a cancel, drops the tracker.
            default:
                if(velocityTracker != null)
                {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                
                // Any pending long press is cancelled.
                longPressTask.cancel();
            }
        }
        else if(event.getPointerCount() == 2)
        {
        	// The two pointers are ordered so that x1 is always the left one, no matter which
        	// finger went down first.
        	float x1, x2;
        	
            if(event.getX(0) <= event.getX(1))
            {
            	x1 = event.getX(0);
            	x2 = event.getX(1);
            }
            else
            {
            	x1 = event.getX(1);
            	x2 = event.getX(0);
            }
            
            if(view instanceof ChartView && !zooming)
            {
            	// A pinch baseline is recorded only once the fingers are more than 100 px apart
            	// horizontally. Moves with a smaller gap are ignored below.
            	if((x2 - x1) > 100)
            	{
	            	ChartView chartView = (ChartView)view;
	            	
	            	zooming = true;
	            	
	            	// Example: an innerWidth of 600 and a step of 10 give a base of 60, and the
	            	// baseline is taken with the fingers at x 100 and 300.
	            	zoomBaseIndex = chartView.chartRect.innerWidth / chartView.timeScale.step;
	            	zoomStartX = x1;
	            	zoomEndX = x2;
            	}
            }
            
            float effectX = (x2 + x1) / 2.0f;
            
            // Every two-pointer event sets MODE_TWO_TOUCH, so the final one-finger up after a
            // pinch never turns into a tap or a fling.
            if(touchStateListener != null) touchStateListener.onTouchStateChanged(false);
            
            touchMode = TouchMode.MODE_TWO_TOUCH;
            
            // Straight-line distance between the fingers. It decides between zoom in and zoom out,
            // while count uses only the horizontal gap.
            double spacing = (Math.sqrt(Math.pow(Math.abs(event.getX(0) - event.getX(1)), 2)
                + Math.pow(Math.abs(event.getY(0) - event.getY(1)), 2)));
            
            switch(event.getAction())
            {
            case MotionEvent.ACTION_POINTER_2_DOWN:
                lastSpacing = spacing;
                
                break;
            case MotionEvent.ACTION_MOVE:
            	if(!(view instanceof ChartView)) return true;
                
                if((x2 - x1) < 100) return true;
                
                if (Math.abs(lastSpacing - spacing) > touchSlop)
                {
                	// The count scales the base by the baseline gap over the current gap. With the
                	// baseline above, 60 × 200 / 300 = 40 when the fingers spread to 300 px apart.
                	// The count is never below 1.
                	int count = (int)(zoomBaseIndex * (zoomEndX - zoomStartX) / (x2 - x1));
                	
                	if(count < 1) count = 1;
                	
                    if (lastSpacing < spacing)
                    {
                        boolean hooked = gestureListener.onZoomIn(view, effectX / 1,
                            count);
                        
                        // If the listener declines the zoom, the baseline is taken again from the
                        // chart's current state and the current finger positions. If it accepts,
                        // later counts stay relative to the original baseline.
                        if(!hooked)
                        {
                        	ChartView chartView = (ChartView)view;
                        	
                        	zoomBaseIndex = chartView.chartRect.innerWidth / chartView.timeScale.step;
                        	zoomStartX = x1;
                        	zoomEndX = x2;
                        }
                    }
                    else if (lastSpacing > spacing)
                    {
                        boolean hooked = gestureListener.onZoomOut(view, effectX / 1,
                            count);
                        
                        if(!hooked)
                        {
                        	ChartView chartView = (ChartView)view;
                        	
                        	zoomBaseIndex = chartView.chartRect.innerWidth / chartView.timeScale.step;
                        	zoomStartX = x1;
                        	zoomEndX = x2;
                        }
                    }
                    
                    lastSpacing = spacing;
                }
                
                break;
            case MotionEvent.ACTION_POINTER_2_UP:
                // The switch tests getAction() without masking, so this case matches only when the
                // pointer at index 1 goes up.
                touchMode = TouchMode.MODE_NONE;
                
                break;
            }
        }
        
        return true;
    }
    
    /**
     * Posts itself to the target view as a delayed Runnable, and remembers the content coordinates
     * of the down for the callback.
     */
    class LongPressTask implements Runnable
    {
        private boolean pending = false;
        
        private View target = null;
        
        private float targetX = 0f, targetY = 0f;
        
        /**
         * This notifies the state listener, when one is set, unless interceptMode is 3.
         */
        private void cancel()
        {
            // Removal needs a view, so the callback is removed only after schedule has set one.
            // The state notification is sent on every call.
            if(target != null)
            {
                target.removeCallbacks(this);
                pending = false;
            }
            
            if((interceptMode != 3) && (touchStateListener != null))
                touchStateListener.onTouchStateChanged(true);
        }
        
        /**
         * A callback that is still pending is removed before the new one is posted, so at most one
         * long press is queued per view.
         */
        private void schedule(View view, float x, float y)
        {
            if(pending) view.removeCallbacks(this);
            
            targetX = x;
            targetY = y;
            
            target = view;
            
            view.postDelayed(this, longPressDelay);
            
            pending = true;
        }
        
        @Override
        public void run()
        {
            // Nothing happens if the touch has become a drag or has already ended. Setting
            // MODE_NONE after firing keeps the following up from also producing a tap.
            if(touchMode == TouchMode.MODE_ONE_TOUCH)
            {
                gestureListener.onLongPress(target, targetX, targetY);
                
                touchMode = TouchMode.MODE_NONE;
            }
            
            pending = false;
        }
    }
}
