/*
 * Reacts to the in-out display switch. Turning it on takes effect at once: inOutShowEnable and the
 * given key are both saved true, and the on text goes to the fragment's handler with what 3 and
 * arg1 10. Turning it off only opens a confirm dialog. Its Confirm, Cancel and cancel listeners
 * then decide whether the off state is saved or the switch returns to on.
 */
package com.drateto.function;

import android.app.Dialog;
import android.os.Message;

import app.dialog.DialogHelper;
import com.drateto.widget.SwitchButton;

class InOutShowSwitchListener implements SwitchButton.CheckedChangeListener {
	final SystemSettingCustomFragment fragment;
	final String key;
	final SwitchButton switchButton;
	
	
	InOutShowSwitchListener(SystemSettingCustomFragment fragment, String key, SwitchButton switchButton) {
		this.fragment = fragment;
		this.key = key;
		this.switchButton = switchButton;
	}

	@Override
	public void onCheckedChanged(boolean switchStatus) {
		if (switchStatus) {
			fragment.saveSwitch("inOutShowEnable", true);
			fragment.saveSwitch(key, true);
			Message msg = Message.obtain();
			msg.what = 3;
			msg.arg1 = 10;
			msg.obj = fragment.getLayoutProperties(fragment.activity).getProperty("SYSTEM_SETTING_FINANCE_IN_OUT_DESCRIPTION_ON", "");

			fragment.messageHandler.sendMessage(msg);
		} else {
			// Turning off needs the user's confirmation first
			Dialog dialog = DialogHelper.createConfirmDialog(fragment.activity, fragment.getLayoutProperties(fragment.activity).getProperty("SYSTEM_SETTING_FINANCE_IN_OUT_DESCRIPTION", ""), fragment.getLayoutProperties(fragment.activity).getProperty("CONFIRM"), new InOutShowOffConfirmListener(this), fragment.getLayoutProperties(fragment.activity).getProperty("CANCEL"), new InOutShowOffCancelListener(this), new InOutShowOffDismissListener(this));								
			dialog.show();
		}
	}
}
