/*
 * Callback taking an Android Message, as passed to PluginHost.createOrderController.
 */
package app.plugin;

import android.os.Message;

public interface MessageReceiver {
    void handleMessage(Message msg);
}
