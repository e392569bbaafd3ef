package app.plugin;

import android.app.Activity;

/**
 * Host services that plugins call back into.
 */
public interface PluginHost {

    OrderController createOrderController(MessageReceiver callback);

    void sendRequest(String action, int type, String message);

    String resolvePath(String path);

    void openUrl(String url, String tag, Activity activity);

    String getCurrentUser();
}
