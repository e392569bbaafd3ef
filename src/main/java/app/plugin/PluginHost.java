package app.plugin;

import android.app.Activity;

/**
 * Host services that plugins call back into; the main activity implements them.
 */
public interface PluginHost {

    OrderController createOrderController(MessageReceiver callback);

    /**
     * Opens the trade function of the given menu code and function id.
     */
    void sendRequest(String action, int type, String message);

    /**
     * A host value for the key, or null when the host keeps none.
     */
    String getCustomValue(String key);

    /**
     * Opens the quote menu of the stock with this code and name.
     */
    void showStockMenu(String code, String name, Activity activity);

    String getCurrentUser();
}
