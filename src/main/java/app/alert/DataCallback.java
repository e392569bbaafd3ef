package app.alert;

/**
 * Callback for refreshing data or resetting it.
 */
public interface DataCallback {
    void onRefresh();

    void onReset();
}
