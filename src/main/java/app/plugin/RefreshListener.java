/*
 * Callback with one no-argument method, registered through SettingsProvider.setRefreshListener.
 */
package app.plugin;

public interface RefreshListener {
    void onRefresh();
}
