/*
 * Serves as the Cancel button of the dialog shown before screen mode is turned on. It closes the
 * dialog, resets the switch to off and calls StockAppUtils.setKeepScreenOn with false. It then
 * saves false under screenOn and the parent's key and posts SCREEN_MODE_OFF_COMPLETE with what 3
 * and arg1 7.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.os.Message;

import app.navigation.StockAppUtils;

class ScreenModeOffConfirmListener implements DialogInterface.OnClickListener {
	final ScreenModeSwitchListener listener;
	
	ScreenModeOffConfirmListener(ScreenModeSwitchListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		
		listener.switchButton.switchOff();
		
		StockAppUtils.setKeepScreenOn(listener.fragment.activity, false);
		
		listener.fragment.saveSwitch("screenOn", false);
		listener.fragment.saveSwitch(listener.key, false);
		
		Message msg = Message.obtain();
		msg.what = 3;
		msg.arg1 = 7;
		msg.obj = listener.fragment.getLayoutProperties(listener.fragment.activity).getProperty("SCREEN_MODE_OFF_COMPLETE", "");

		listener.fragment.messageHandler.sendMessage(msg);
	}
}
