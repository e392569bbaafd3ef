package drag;

import android.view.View;

/**
 * A view whose children can be dragged away. When the drag ends, it hears the view dropped on
 * (null if none) and whether the drop was taken.
 */
public interface DragSource {
    void onDropCompleted(View target, boolean success);
}
