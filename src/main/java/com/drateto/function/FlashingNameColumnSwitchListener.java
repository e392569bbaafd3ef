/*
 * Reacts to the flashing-name-column switch. Turning it on opens a confirm dialog. Its Confirm
 * button, its Cancel button and a cancel without a button are each handled by a listener that
 * holds this object and reads its fragment, key and switchButton fields. Turning the switch off
 * saves false at once and posts the off text with no dialog. Every path ends by sending the
 * fragment's handler a message with what 3 and arg1 13.
 */
package com.drateto.function;

import android.app.Dialog;
import android.os.Message;

import app.dialog.DialogHelper;
import com.drateto.widget.SwitchButton;

class FlashingNameColumnSwitchListener implements SwitchButton.CheckedChangeListener {
	/**
	 * These fields are package-private, so the dialog listeners in this package can reach the
	 * fragment, key and switch through this object.
	 */
	final SystemSettingCustomFragment fragment;
	final String key;
	final SwitchButton switchButton;
	
	
	FlashingNameColumnSwitchListener(SystemSettingCustomFragment fragment, String key, SwitchButton switchButton) {
		this.fragment = fragment;
		this.key = key;
		this.switchButton = switchButton;
	}

	@Override
	public void onCheckedChanged(boolean switchStatus) {
		if (switchStatus) {
			// Turning on needs the user's confirmation first
			Dialog dialog = DialogHelper.createConfirmDialog(fragment.activity, fragment.getLayoutProperties(fragment.activity).getProperty("FLASHING_NAME_COLUMN_DESCRIPTION", ""), fragment.getLayoutProperties(fragment.activity).getProperty("CONFIRM"), new FlashingNameColumnOnConfirmListener(this), fragment.getLayoutProperties(fragment.activity).getProperty("CANCEL"), new FlashingNameColumnOffCancelListener(this), new FlashingNameColumnOffDismissListener(this));								
			dialog.show();
		} else {
			fragment.saveSwitch(key, false);
			
			Message msg = Message.obtain();
			msg.what = 3;
			msg.arg1 = 13;
			msg.obj = fragment.getLayoutProperties(fragment.activity).getProperty("FLASHING_NAME_COLUMN_OFF", "");
			
			fragment.messageHandler.sendMessage(msg);
		}
	}
}
