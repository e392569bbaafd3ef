package com.drateto.variable.object.trade;

/**
 * Handed to a cloud sync of the custom stock lists (CloudSyncOperations.performAction); the kind
 * of the sync is its ActionType.
 */
public interface ICloudSyncListener {

	enum ActionType {
		/** A group was edited. */
		Edit,
		/** The shown group was switched. */
		Switch,
		/** The state of the sync button is to be refreshed. */
		SyncButtonState
	}

	/**
	 * Told once the sync that was handed this listener has finished; synced says whether the
	 * lists were synced. A listener that only starts a sync leaves it as it is.
	 */
	default void onSynced(boolean synced) {
	}
}
