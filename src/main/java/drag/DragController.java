package drag;

public interface DragController {
}
