/*
 * Runs when the screen-mode dialog is cancelled without a button. It closes the dialog, resets the
 * switch to off and calls StockAppUtils.setKeepScreenOn with false. It then saves false under
 * screenOn and the parent's key and posts the SCREEN_MODE_OFF_COMPLETE text with arg1 7.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.os.Message;

import app.navigation.StockAppUtils;

class ScreenModeOffCancelListener implements DialogInterface.OnCancelListener {
	final ScreenModeSwitchListener listener;

	ScreenModeOffCancelListener(ScreenModeSwitchListener listener) {
		this.listener = listener;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		dialog.dismiss();

		// The switch shows on here, because the dialog opens only after the user turned it on.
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
