/*
 * Callbacks a presenter receives from LifecycleDelegate. Start, resume, create, view and activity
 * steps are queued until the presenter loads. Destroy, stop, pause, low-memory and save calls
 * reach it only when it already exists.
 */
package app.lifecycle.delegate;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface FragmentLifecycle {
    void onDestroy();

    void start();

    void onStop();

    void onPause();

    void resume();

    void onLowMemory();

    void destroyView();

    void saveState(Bundle state);

    void create(Bundle state);

    void activityCreated(Activity activity, Bundle state, Bundle forSave);

    View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
}
