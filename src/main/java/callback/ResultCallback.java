package callback;

/**
 * Reports an item added or removed at a given position.
 */
public interface ResultCallback {
    void onAdd(int position, Object items);

    void onRemove(int position, Object items);
}
