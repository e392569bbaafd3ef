package app.lifecycle.delegate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.LinkedList;

import playservices.ErrorStrings;

/**
 * Defers lifecycle calls until an asynchronously loaded presenter is ready, replaying queued
 * actions in arrival order once it arrives.
 */
public abstract class LifecycleDelegate< T extends FragmentLifecycle> {

    /**
     * Shows the Google Play services availability error message and, when a
     * resolution intent is available, a button that opens it.
     */
    public static void showGooglePlayError(FrameLayout parent) {
        // The availability object's methods are short-named; the error code from g drives both the
        // message text and the optional resolution intent.
        com.google.android.gms.common.GoogleApiAvailability googleApiAvailability = com.google.android.gms.common.GoogleApiAvailability.m();
        Context context = parent.getContext();
        int errorCode = googleApiAvailability.g(context);
        String errorString = ErrorStrings.getMessage(context, errorCode);
        String errorButtonString = ErrorStrings.getButtonText(context, errorCode);

        LinearLayout layout = new LinearLayout(parent.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(params);
        parent.addView(layout);

        TextView textView = new TextView(parent.getContext());
        params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(params);
        textView.setText(errorString);
        layout.addView(textView);

        // A null intent means the error has no resolution, so only the message is shown.
        Intent intent = googleApiAvailability.b(context, errorCode, null);
        if (intent != null) {
            Button button = new Button(context);
            // A fixed id lets callers or tests find the resolution button.
            button.setId(android.R.id.button1);
            params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            button.setLayoutParams(params);
            button.setText(errorButtonString);
            layout.addView(button);

            button.setOnClickListener(new IntentClickListener(context, intent));
        }
    }

    /**
     * A lifecycle call recorded while no presenter exists; getState is its ordering rank, used to
     * drop actions the host has moved back past.
     */
    interface PendingAction {
        void apply(FragmentLifecycle presenter);
        int getState();
    }

    /**
     * Must eventually call the callback with the presenter; it is called again on every queued
     * event until the presenter is set.
     */
    protected abstract void loadPresenter(final StateCallback<T> callback);

    T presenter;
    Bundle savedState;
    LinkedList<PendingAction> pendingActions;

    private final StateCallback<T> readyCallback = new ReadyCallback(this);

    /**
     * Runs the action now if the presenter exists, otherwise queues it, merges the state into
     * savedState and requests loading again.
     */
    private void dispatchOrQueue( Bundle state,  PendingAction pendingAction) {
        if (presenter != null) {
            pendingAction.apply(presenter);
        } else {
            if (pendingActions == null) {
                pendingActions = new LinkedList<>();
            }
            pendingActions.add(pendingAction);
            if (state != null) {
                if (savedState == null) {
                    // The first state is cloned so later merges do not alter the caller's Bundle;
                    // later states overwrite matching keys.
                    savedState = (Bundle) state.clone();
                } else {
                    savedState.putAll(state);
                }
            }
            loadPresenter(readyCallback);
        }
    }

    /**
     * Pops trailing actions ranked at or above state, so a teardown cancels queued setup that
     * never ran. Example: queue create(1), view(2), resume(5); onStop discards with 4, removing
     * resume and keeping view and create.
     */
    private void discardPendingActions( int state) {
        // pendingActions is only created in dispatchOrQueue, so this assumes some queuing call
        // came first.
        while (!pendingActions.isEmpty() && pendingActions.getLast().getState() >= state) {
            pendingActions.removeLast();
        }
    }

    /**
     * Null until the load callback has run.
     */
    public T getPresenter() {
        return presenter;
    }

    /**
     * A subclass that implements LifecycleDelegate should override this
     * if they want to customize handling of the unavailability of Google Play service.
     */
    protected void addErrorView( FrameLayout frameLayout) {
        showGooglePlayError(frameLayout);
    }

    /**
     * Call this from onCreate().
     *
     * @param state {@link Bundle}
     */
    public void onCreate( Bundle state) {
        dispatchOrQueue(state, new CreateAction(this, state));
    }

    /**
     * Call this from onCreateView() and return the FrameLayout.
     *
     * @param inflater  {@link LayoutInflater}
     * @param container {@link ViewGroup}
     * @param state     {@link Bundle}
     * @return  {@link FrameLayout}
     */
    public  View onCreateView( LayoutInflater inflater,  ViewGroup container,  Bundle state) {
        FrameLayout frameLayout = new FrameLayout(inflater.getContext());
        PendingAction pendingAction = new ViewAction(this, frameLayout, inflater, container, state);
        dispatchOrQueue(state, pendingAction);
        // Shows the availability error when no presenter is ready yet; ViewAction clears it once
        // the presenter arrives.
        if (presenter == null) {
            addErrorView(frameLayout);
        }
        return frameLayout;
    }

    /**
     * Call this from onDestroy().
     */
    public void onDestroy() {
        if (presenter != null) {
            presenter.onDestroy();
        } else {
            // Rank 1 also drops a queued create, leaving only ranks below 1.
            discardPendingActions(1);
        }
    }

    /**
     * Call this from onStart().
     */
    public void onStart() {
        dispatchOrQueue(null, new PendingAction() {
            @Override
            public void apply(FragmentLifecycle presenter) {
                presenter.start();
            }

            @Override
            public int getState() {
                return 4;
            }
        });
    }

    /**
     * Call this from onActivityCreated().
     *
     * @param activity {@link Activity}
     * @param state    {@link Bundle}
     */
    public void onActivityCreated( final Activity activity,  final Bundle state,  final Bundle forSave) {
        dispatchOrQueue(forSave, new InitAction(this, activity, state, forSave));
    }

    /**
     * Call this from onLowMemory().
     */
    public void onLowMemory() {
        if (presenter != null) {
            presenter.onLowMemory();
        }
    }

    /**
     * Call this from onPause().
     */
    public void onPause() {
        if (presenter != null) {
            presenter.onPause();
        } else {
            discardPendingActions(5);
        }
    }

    /**
     * Call this from onResume().
     */
    public void onResume() {
        dispatchOrQueue(null, new ResumeAction(this));
    }

    /**
     * Call this from onSaveInstanceState().
     *
     * @param outState {@link Bundle}
     */
    public void onSaveInstanceState( Bundle outState) {
        // Without a presenter, the states merged while waiting are passed on so they survive
        // recreation.
        if (presenter != null) {
            presenter.saveState(outState);
        } else if (savedState != null) {
            outState.putAll(savedState);
        }
    }

    /**
     * Call this from onDestroyView().
     */
    public void onDestroyView() {
        dispatchOrQueue(null, new DestroyViewAction(this));
    }

    /**
     * Call this from onStop().
     */
    public void onStop() {
        if (presenter != null) {
            presenter.onStop();
        } else {
            discardPendingActions(4);
        }
    }
}
