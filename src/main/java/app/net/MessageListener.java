/*
 * Callback interface whose single method receives one Record object.
 */
package app.net;

public interface MessageListener {
    void onMessage(Record rec);
}
