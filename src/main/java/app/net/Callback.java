/*
 * Receives either a reply or an error code with message.
 */
package app.net;

public interface Callback {
    void callback(Reply reply);
    void exception(int code, String message);
}
