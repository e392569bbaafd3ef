package app.events;

import android.os.Bundle;

import com.drateto.variable.object.EnumSet;

/**
 * Callback for an observer event carrying two Bundles.
 */
public interface OnObserverNotifyListener
{
	public void onObserved(EnumSet.ObserverType observerType, Bundle bundle, Bundle eventData);
}
