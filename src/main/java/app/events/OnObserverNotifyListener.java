package app.events;

import android.os.Bundle;

import com.drateto.variable.object.EnumSet;

/**
 * Callback for an observer event carrying two Bundles: the StockObserver contract under the name
 * its pages implement, so they register with the ObserverRegistry as they are.
 */
public interface OnObserverNotifyListener extends StockObserver
{
	public void onObserved(EnumSet.ObserverType observerType, Bundle bundle, Bundle eventData);
}
