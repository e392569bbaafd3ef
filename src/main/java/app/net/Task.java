/*
 * Single-method interface with a no-argument, no-result run operation; it does not extend
 * Runnable.
 */
package app.net;

public interface Task {
    void run();
}
