package dragdrop;

public interface DropTarget {
}
