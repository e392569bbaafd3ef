/*
 * Answers Confirm in the dialog shown before K-bar display is turned off. It closes the dialog,
 * saves false under kBarShowEnable and the parent listener's key, and sends the off text to the
 * handler with arg1 11.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.os.Message;

class KBarShowOffConfirmListener implements DialogInterface.OnClickListener {
	final KBarShowSwitchListener listener;
	
	KBarShowOffConfirmListener(KBarShowSwitchListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		
		listener.fragment.saveSwitch("kBarShowEnable", false);
		listener.fragment.saveSwitch(listener.key, false);
		
		Message msg = Message.obtain();
		msg.what = 3;
		msg.arg1 = 11;
		msg.obj = listener.fragment.getLayoutProperties(listener.fragment.activity).getProperty("SYSTEM_SETTING_FINANCE_KBAR_DESCRIPTION_OFF", "");

		listener.fragment.messageHandler.sendMessage(msg);
	}
}
