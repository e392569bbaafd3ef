package app.auth;

import android.os.Bundle;

/**
 * Receives the steps of the start-up flow (FlowManager) on the main thread.
 */
public interface ProgressListener {
    /**
     * A step is under way (sent in order with the flow).
     */
    void onStateChanged(ProgressState state);

    /**
     * A message for the user.
     */
    void onMessage(String message);

    /**
     * A step is done.
     */
    void onFinished(ProgressState state);

    /**
     * Data the flow hands on to the host (events, settings).
     */
    void handleEvent(Bundle bundle);
}
