/*
 * Callback interface with two methods: one receives a Packet, the other a SocketClient.
 */
package app.net;

public interface SessionListener {
    void onLogin(Packet packet);
    void onServiceState(SocketClient client);
}
