/*
 * Installs the loaded presenter on the host and replays queued actions in the order they arrived.
 * It then empties the queue and drops the held saved state.
 */
package app.lifecycle.delegate;

final class ReadyCallback implements StateCallback {
    private final LifecycleDelegate host;

    ReadyCallback(LifecycleDelegate host) {
        this.host = host;
    }

    public final void onPresenterReady(FragmentLifecycle presenter) {
        host.presenter = presenter;

        for (Object action : host.pendingActions) {
            ((LifecycleDelegate.PendingAction) action).apply(host.presenter);
        }
        host.pendingActions.clear();
        host.savedState = null;
    }
}
