/*
 * Replays onActivityCreated by passing the activity and both Bundles to activityCreated on the
 * host's presenter. Its rank of 0 is below every discard threshold in LifecycleDelegate (1, 4 and
 * 5), so a discard never removes it and stops when it reaches it.
 */
package app.lifecycle.delegate;

import android.app.Activity;
import android.os.Bundle;

final class InitAction implements LifecycleDelegate.PendingAction {
    private final LifecycleDelegate host;
    private final  Activity activity;
    private final  Bundle bundle;
    private final  Bundle savedState;

    InitAction(LifecycleDelegate lifecycleDelegate,  Activity activity,  Bundle bundle,  Bundle savedState) {
        host = lifecycleDelegate;
        this.activity = activity;
        this.bundle = bundle;
        this.savedState = savedState;
    }

    public final void apply( FragmentLifecycle presenter) {
        host.presenter.activityCreated(activity, bundle, savedState);
    }

    public final int getState() {
        return 0;
    }
}
