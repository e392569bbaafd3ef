package app.events;

import android.os.Bundle;

import com.drateto.variable.object.EnumSet;

/**
 * A StockObserver told of changes through onNotify.
 */
public interface DataObserver extends StockObserver {

	void onNotify(EnumSet.ObserverType type, Bundle params, Bundle data);

	@Override
	default void onObserved(EnumSet.ObserverType type, Bundle params, Bundle data) {
		onNotify(type, params, data);
	}
}
