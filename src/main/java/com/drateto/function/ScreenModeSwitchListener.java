/*
 * Reacts to the screen-mode switch. Turning it on opens a confirm dialog. Confirm goes to
 * ScreenModeOnConfirmListener, the Cancel button to ScreenModeOffConfirmListener, and a cancel
 * without a button to ScreenModeOffCancelListener, so only the first keeps the mode on. Turning
 * the switch off saves false under screenOn and the given key, calls StockAppUtils.setKeepScreenOn
 * with false and posts the SCREEN_MODE_OFF text at once. Every path sends what 3 and arg1 7 to the
 * fragment's handler.
 */
package com.drateto.function;

import android.app.Dialog;
import android.os.Message;

import app.navigation.StockAppUtils;
import app.dialog.DialogHelper;
import com.drateto.widget.SwitchButton;

class ScreenModeSwitchListener implements SwitchButton.CheckedChangeListener {
	final SystemSettingCustomFragment fragment;
	final String key;
	final SwitchButton switchButton;
	
	
	ScreenModeSwitchListener(SystemSettingCustomFragment fragment, String key, SwitchButton switchButton) {
		this.fragment = fragment;
		this.key = key;
		this.switchButton = switchButton;
	}

	@Override
	public void onCheckedChanged(boolean switchStatus) {
		if (switchStatus) {
			// Turning on needs the user's confirmation first
			Dialog dialog = DialogHelper.createConfirmDialog(fragment.activity, fragment.getLayoutProperties(fragment.activity).getProperty("SCREEN_MODE_DESCRIPTION", ""), fragment.getLayoutProperties(fragment.activity).getProperty("CONFIRM"), new ScreenModeOnConfirmListener(this), fragment.getLayoutProperties(fragment.activity).getProperty("CANCEL"), new ScreenModeOffConfirmListener(this), new ScreenModeOffCancelListener(this));								
			dialog.show();
		} else {
			fragment.saveSwitch("screenOn", false);
			fragment.saveSwitch(key, false);
			
			StockAppUtils.setKeepScreenOn(fragment.activity, false);
			
			Message msg = Message.obtain();
			msg.what = 3;
			msg.arg1 = 7;
			// This direct off path posts SCREEN_MODE_OFF, while the dialog's refusal paths post
			// SCREEN_MODE_OFF_COMPLETE.
			msg.obj = fragment.getLayoutProperties(fragment.activity).getProperty("SCREEN_MODE_OFF", "");

			fragment.messageHandler.sendMessage(msg);
		}
	}
}
