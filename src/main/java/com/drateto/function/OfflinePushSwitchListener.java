/*
 * Reacts to the offline-push switch. Turning it on opens a confirm dialog. Confirm goes to
 * OfflinePushOnConfirmListener, the Cancel button to OfflinePushOffConfirmListener, and a cancel
 * without a button to OfflinePushOffCancelListener, so only Confirm keeps push on. Turning the
 * switch off saves false under offlinePushStatus and the given key at once, with no dialog. Each
 * path posts what 3 and arg1 3 to the fragment's handler.
 */
package com.drateto.function;

import android.app.Dialog;
import android.os.Message;

import app.dialog.DialogHelper;
import com.drateto.widget.SwitchButton;

class OfflinePushSwitchListener implements SwitchButton.CheckedChangeListener {
	final SystemSettingCustomFragment fragment;
	final String key;
	final SwitchButton switchButton;
	
	
	OfflinePushSwitchListener(SystemSettingCustomFragment fragment, String key, SwitchButton switchButton) {
		this.fragment = fragment;
		this.key = key;
		this.switchButton = switchButton;
	}

	@Override
	public void onCheckedChanged(boolean switchStatus) {
		if (switchStatus) {
			// Turning on needs the user's confirmation first
			Dialog dialog = DialogHelper.createConfirmDialog(fragment.activity, fragment.getLayoutProperties(fragment.activity).getProperty("SYSTEM_SETTING_OFFLINE_PUSH_DESCRIPTION", ""), fragment.getLayoutProperties(fragment.activity).getProperty("CONFIRM"), new OfflinePushOnConfirmListener(this), fragment.getLayoutProperties(fragment.activity).getProperty("CANCEL"), new OfflinePushOffConfirmListener(this), new OfflinePushOffCancelListener(this));								
			dialog.show();
		} else {
			fragment.saveSwitch("offlinePushStatus", false);
			fragment.saveSwitch(key, false);
			Message msg = Message.obtain();
			msg.what = 3;
			msg.arg1 = 3;
			msg.obj = fragment.getLayoutProperties(fragment.activity).getProperty("OFFLINE_PUSH_OFF", "");
			
			fragment.messageHandler.sendMessage(msg);
		}
	}
	
	
}
