/*
 * Single-method callback that takes one string message to post.
 */
package app.plugin;

public interface MessageSink {
    void post(String message);
}
