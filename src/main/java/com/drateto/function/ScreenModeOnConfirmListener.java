/*
 * Answers Confirm in the screen-mode dialog. It closes the dialog, saves true under screenOn and
 * the parent listener's key, then calls StockAppUtils.setKeepScreenOn with true and posts the
 * SCREEN_MODE_ON text with what 3 and arg1 7.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.os.Message;

import app.navigation.StockAppUtils;

class ScreenModeOnConfirmListener implements DialogInterface.OnClickListener {
	final ScreenModeSwitchListener listener;
	
	ScreenModeOnConfirmListener(ScreenModeSwitchListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		
		// The switch is not touched, since it already shows on.
		listener.fragment.saveSwitch("screenOn", true);
		listener.fragment.saveSwitch(listener.key, true);
		
		StockAppUtils.setKeepScreenOn(listener.fragment.activity, true);
		
		Message msg = Message.obtain();
		msg.what = 3;
		msg.arg1 = 7;
		msg.obj = listener.fragment.getLayoutProperties(listener.fragment.activity).getProperty("SCREEN_MODE_ON", "");

		listener.fragment.messageHandler.sendMessage(msg);
	}
}
