/*
 * Resizes an activity's content view when the visible window area shrinks, as when a soft keyboard
 * opens. The constructor takes the first child of android.R.id.content and its layout params.
 * After attach, each global layout runs updateLayout; the first one also records the full content
 * height. updateLayout compares the visible display frame with the root view height and sets the
 * content height either to the shrunk visible height or to the recorded full height. detach
 * unregisters the listener and restores the size captured at construction.
 */
package app.settings;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class WindowResizeHelper {
    private Activity activity;
    private int statusBarHeight;
    private View content;
    private FrameLayout.LayoutParams contentParams;
    private int fullHeight;
    private int visibleHeight;
    private LayoutListener layoutListener;
    private boolean firstLayout = true;
    private FrameLayout.LayoutParams originalParams;

    class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        @Override
        public void onGlobalLayout() {
            if (firstLayout) {
                // remember max available height
                fullHeight = content.getHeight();
                firstLayout = false;
            }
            updateLayout();
        }
    }

    public WindowResizeHelper(Activity activity) {
        // Status bar height, added to the content height when it is shrunk
        int resourceId = activity.getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);

        this.activity = activity;
        FrameLayout frameLayout = activity.findViewById(android.R.id.content);
        content = frameLayout.getChildAt(0);
        layoutListener = new LayoutListener();
        contentParams = (FrameLayout.LayoutParams) content.getLayoutParams();
        // The width and height are copied now because updateLayout changes contentParams in place,
        // and detach needs the untouched values.
        originalParams = new FrameLayout.LayoutParams(contentParams.width, contentParams.height);
    }

    private int computeVisibleHeight() {
        Rect rect = new Rect();
        content.getWindowVisibleDisplayFrame(rect);
        return rect.bottom - rect.top;
    }

    private void updateLayout() {
        int currentVisibleHeight = computeVisibleHeight();

        // visibleHeight starts at 0, so the first layout always sets a height; later calls act
        // only when the visible height has changed.
        if (currentVisibleHeight != visibleHeight) {
            int rootHeight = content.getRootView().getHeight();
            // Example: root 2000 and visible 1100 give a difference of 900, which is over 2000/4 =
            // 500, so the height becomes 1100 plus the status bar height.
            int heightDifference = rootHeight - currentVisibleHeight;

            // keyboard shown
            if (heightDifference > (rootHeight / 4)) {
                // shrink content to the visible area
                contentParams.height = rootHeight - heightDifference + statusBarHeight;
            } else {
                // keyboard hidden
                contentParams.height = fullHeight;
            }

            content.requestLayout();
            visibleHeight = currentVisibleHeight;
        }
    }

    public void attach() {
        content.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public void detach() {
        content.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        contentParams.width = originalParams.width;
        contentParams.height = originalParams.height;
        content.setLayoutParams(contentParams);
        content.requestLayout();
    }
}
