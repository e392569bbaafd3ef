/*
 * Callback interface that hands the newly selected page position to its listener.
 */
package app.alert;

public interface PageChangeListener {
    void onPageChanged(int position);
}
