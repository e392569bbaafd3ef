/*
 * Answers Confirm in the dialog shown before in-out display is turned off. It closes the dialog,
 * saves false under inOutShowEnable and under the parent listener's key, and sends the off text to
 * the handler with arg1 10.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.os.Message;

class InOutShowOffConfirmListener implements DialogInterface.OnClickListener {
	final InOutShowSwitchListener listener;
	
	InOutShowOffConfirmListener(InOutShowSwitchListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		
		// Both keys are written, matching the two keys the switch listener saves on its on path.
		listener.fragment.saveSwitch("inOutShowEnable", false);
		listener.fragment.saveSwitch(listener.key, false);
		
		Message msg = Message.obtain();
		msg.what = 3;
		msg.arg1 = 10;
		msg.obj = listener.fragment.getLayoutProperties(listener.fragment.activity).getProperty("SYSTEM_SETTING_FINANCE_IN_OUT_DESCRIPTION_OFF", "");

		listener.fragment.messageHandler.sendMessage(msg);
	}
}
