package app.events;

import android.os.Bundle;

import com.drateto.variable.object.EnumSet;

/**
 * A page that wants to hear of a change (window, stock, push, notification ...): it registers
 * with the ObserverRegistry for the types it cares about and is told through onObserved.
 */
public interface StockObserver {

	void onObserved(EnumSet.ObserverType type, Bundle params, Bundle data);
}
