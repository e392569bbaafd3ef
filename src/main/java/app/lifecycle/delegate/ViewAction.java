/*
 * Runs the onCreateView step: it fills the FrameLayout that onCreateView has already returned with
 * the view the presenter creates. Its rank of 2 survives the onPause and onStop discards but not
 * the onDestroy discard.
 */
package app.lifecycle.delegate;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

final class ViewAction implements LifecycleDelegate.PendingAction {
    private final LifecycleDelegate host;
    private final  FrameLayout container;
    private final LayoutInflater inflater;
    private final ViewGroup parent;
    private final Bundle bundle;

    ViewAction( LifecycleDelegate lifecycleDelegate,  FrameLayout frameLayout,  LayoutInflater inflater,  ViewGroup viewGroup,  Bundle bundle) {
        host = lifecycleDelegate;
        container = frameLayout;
        this.inflater = inflater;
        parent = viewGroup;
        this.bundle = bundle;
    }

    @Override
    public final void apply( FragmentLifecycle presenter) {
        // Removes the error view that onCreateView added while the presenter was missing, so only
        // the presenter's view remains.
        container.removeAllViews();
        container.addView(host.presenter.createView(inflater, parent, bundle));
    }

    @Override
    public final int getState() {
        return 2;
    }
}
