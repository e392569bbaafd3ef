/*
 * Receives a dialog's outcome: confirm flag, checked flag and value.
 */
package app.garriro;

/** 對話方塊結果的回呼介面。 */
public interface ResultCallback {

	void onResult(boolean confirm, boolean checked, String value);
}
