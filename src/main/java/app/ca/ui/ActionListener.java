/*
 * Receives message and warning text, plus a signal when work completes.
 */
package app.ca.ui;

public interface ActionListener {

    void onMessage(String message);
    void onWarning(String message);
    void onComplete();
}
