package app.events;

/**
 * Told when a popup function closes.
 */
public interface FunctionListener {

	void onClose();
}
