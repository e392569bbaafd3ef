/*
 * Runs the onCreate step, either at once or from the queue: apply calls create on the host's
 * presenter with the captured Bundle. Its rank of 1 lets onDestroy drop it while it is still
 * queued.
 */
package app.lifecycle.delegate;

import android.os.Bundle;

final class CreateAction implements LifecycleDelegate.PendingAction {
    private final LifecycleDelegate host;
    private final Bundle bundle;

    CreateAction(LifecycleDelegate host, Bundle bundle) {
        this.host = host;
        this.bundle = bundle;
    }

    public final void apply( FragmentLifecycle presenter) {
        host.presenter.create(bundle);
    }

    public final int getState() {
        return 1;
    }
}
