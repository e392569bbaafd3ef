package dragdrop;

import drag.DragSource;

/**
 * A view that takes dragged views. x, y are the finger's position in the target, xOffset, yOffset
 * where the view was grabbed, dragInfo what the source handed to the drag.
 */
public interface DropTarget {
    void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo);

    void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo);

    void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo);

    boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo);

    void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo);
}
