/*
 * Runs when the offline-push confirm dialog is cancelled without a button. It closes the dialog,
 * resets the switch to off, saves false under offlinePushStatus and the parent listener's key, and
 * sends the off text with arg1 3.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.os.Message;

class OfflinePushOffCancelListener implements DialogInterface.OnCancelListener {
	final OfflinePushSwitchListener listener;
	
	OfflinePushOffCancelListener(OfflinePushSwitchListener listener) {
		this.listener = listener;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		dialog.dismiss();
		
		// The switch shows on here, because the dialog opens only after the user turned it on.
		listener.switchButton.switchOff();
		
		
		listener.fragment.saveSwitch("offlinePushStatus", false);
		listener.fragment.saveSwitch(listener.key, false);
		
		Message msg = Message.obtain();
		msg.what = 3;
		msg.arg1 = 3;
		msg.obj = listener.fragment.getLayoutProperties(listener.fragment.activity).getProperty("OFFLINE_PUSH_OFF", "");

		listener.fragment.messageHandler.sendMessage(msg);
	}
}
