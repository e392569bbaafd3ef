package drag;

import android.view.View;

/**
 * Runs a drag: the view follows the finger until it is let go over a drop target.
 */
public interface DragController {
    /**
     * Starts dragging view for source; dragInfo goes to the drop targets, dragAction tells them
     * what kind of drag it is (0: move).
     */
    void startDrag(View view, DragSource source, Object dragInfo, int dragAction);
}
