/*
 * Runs the onResume step by calling resume on the host's presenter. Its rank of 5 is the highest,
 * so the discards in onPause, onStop and onDestroy all drop it.
 */
package app.lifecycle.delegate;

final class ResumeAction implements LifecycleDelegate.PendingAction {
    private final LifecycleDelegate host;

    ResumeAction(LifecycleDelegate host) {
        this.host = host;
    }

    public final void apply( FragmentLifecycle presenter) {
        host.presenter.resume();
    }

    public final int getState() {
        return 5;
    }
}
