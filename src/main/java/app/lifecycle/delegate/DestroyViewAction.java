/*
 * Runs the onDestroyView step by calling destroyView on the host's presenter. Its rank of 4 lets
 * the onStop and onDestroy discards remove it from the end of the queue.
 */
package app.lifecycle.delegate;

final class DestroyViewAction implements LifecycleDelegate.PendingAction {
    private final LifecycleDelegate host;

    DestroyViewAction(LifecycleDelegate host) {
        this.host = host;
    }

    public final void apply( FragmentLifecycle presenter) {
        host.presenter.destroyView();
    }

    public final int getState() {
        return 4;
    }
}
