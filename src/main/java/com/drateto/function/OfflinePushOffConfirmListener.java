/*
 * Serves as the Cancel button of the dialog shown before offline push is turned on. It closes the
 * dialog, resets the switch to off, saves false under offlinePushStatus and the parent's key, and
 * posts the off text with arg1 3. These are the same steps as the dialog's cancel listener.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.os.Message;

class OfflinePushOffConfirmListener implements DialogInterface.OnClickListener {
	final OfflinePushSwitchListener listener;
	
	OfflinePushOffConfirmListener(OfflinePushSwitchListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		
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
