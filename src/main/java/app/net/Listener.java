/*
 * Receives decoded responses through onMessage and a disconnect notice through onDisconnect.
 */
package app.net;

public interface Listener {
    void onMessage(TelegramResponse response);
    void onDisconnect();
}
