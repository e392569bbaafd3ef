package gesture;

import android.content.Context;
import android.view.GestureDetector;

/**
 * The gesture detector of the chart views (taps, double taps, long presses, scrolls and flings
 * go to the listener; a listener that also handles double taps gets them).
 */
public class GestureHelper extends GestureDetector {

    public GestureHelper(Context context, OnGestureListener listener) {
        super(context, listener);
        if (listener instanceof OnDoubleTapListener) {
            setOnDoubleTapListener((OnDoubleTapListener) listener);
        }
    }

    /** false stops long presses being detected, so a held finger can scroll (setIsLongpressEnabled). */
    public void setLongPressEnabled(boolean enabled) {
        setIsLongpressEnabled(enabled);
    }
}
