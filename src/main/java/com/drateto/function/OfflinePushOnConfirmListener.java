/*
 * Answers Confirm in the offline-push dialog. It closes the dialog, saves true under
 * offlinePushStatus and the parent listener's key, and sends the on text to the fragment's handler
 * with what 3 and arg1 3. The switch is left on, as the user set it.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.os.Message;

class OfflinePushOnConfirmListener implements DialogInterface.OnClickListener {
	final OfflinePushSwitchListener listener;
	
	OfflinePushOnConfirmListener(OfflinePushSwitchListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		
		listener.fragment.saveSwitch("offlinePushStatus", true);
		listener.fragment.saveSwitch(listener.key, true);
		
		Message msg = Message.obtain();
		msg.what = 3;
		msg.arg1 = 3;
		msg.obj = listener.fragment.getLayoutProperties(listener.fragment.activity).getProperty("OFFLINE_PUSH_ON", "");

		listener.fragment.messageHandler.sendMessage(msg);
	}
}
