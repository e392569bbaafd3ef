package touch;

import android.view.MotionEvent;

/**
 * Reads the position of one pointer of a touch event.
 */
public class TouchPoint {

    public static float getX(MotionEvent event, int pointerIndex) {
        return event.getX(pointerIndex);
    }

    public static float getY(MotionEvent event, int pointerIndex) {
        return event.getY(pointerIndex);
    }
}
