package app.net;

/**
 * Receives push messages of the sub-brokerage service (text pushes whose name starts with "@"
 * and the product id).
 */
public interface SubBrokerListener {
    void onPushReceived(String service, String serverName, String message);
}
