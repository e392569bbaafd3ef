/*
 * Receives the presenter once loadPresenter has it; ReadyCallback implements it.
 */
package app.lifecycle.delegate;

public interface StateCallback<T extends FragmentLifecycle> {
    void onPresenterReady(T presenter);
}
