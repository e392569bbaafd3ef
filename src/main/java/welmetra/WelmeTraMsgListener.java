/*
 * Callbacks a message popup fires when a message is read, shown, or its symbol is tapped.
 */
package welmetra;

import android.app.Activity;

import com.drateto.securities.object.ActiveMessage;

public interface WelmeTraMsgListener {
	void onMessageRead(ActiveMessage message);
	void onSymbolClick(String symbolCode);
	void onMessageShown(Activity activity, ActiveMessage activeMessage);
}
