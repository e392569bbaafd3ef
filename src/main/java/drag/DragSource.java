package drag;

public interface DragSource {
}
