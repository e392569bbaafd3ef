/*
 * Extends Callback with onResult, which receives the status, text and Reply together.
 */
package app.net;

public interface ResultCallback extends Callback {
    void onResult(int status, String text, Reply data);
}
