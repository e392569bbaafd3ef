/*
 * Reacts to the K-bar display switch. Turning it on takes effect at once: kBarShowEnable and the
 * given key are both saved true, and the on text goes to the fragment's handler with what 3 and
 * arg1 11. Turning it off only opens a confirm dialog. Its Confirm, Cancel and cancel listeners
 * then decide whether false is saved or the switch returns to on.
 */
package com.drateto.function;

import android.app.Dialog;
import android.os.Message;

import app.dialog.DialogHelper;
import com.drateto.widget.SwitchButton;

class KBarShowSwitchListener implements SwitchButton.CheckedChangeListener {
	final SystemSettingCustomFragment fragment;
	final String key;
	final SwitchButton switchButton;
	
	
	KBarShowSwitchListener(SystemSettingCustomFragment fragment, String key, SwitchButton switchButton) {
		this.fragment = fragment;
		this.key = key;
		this.switchButton = switchButton;
	}

	@Override
	public void onCheckedChanged(boolean switchStatus) {
		if (switchStatus) {
			fragment.saveSwitch("kBarShowEnable", true);
			fragment.saveSwitch(key, true);
			Message msg = Message.obtain();
			msg.what = 3;
			msg.arg1 = 11;
			msg.obj = fragment.getLayoutProperties(fragment.activity).getProperty("SYSTEM_SETTING_FINANCE_KBAR_DESCRIPTION_ON", "");

			fragment.messageHandler.sendMessage(msg);
		} else {
			// Turning off needs the user's confirmation first
			Dialog dialog = DialogHelper.createConfirmDialog(fragment.activity, fragment.getLayoutProperties(fragment.activity).getProperty("SYSTEM_SETTING_FINANCE_KBAR_DESCRIPTION", ""), fragment.getLayoutProperties(fragment.activity).getProperty("CONFIRM"), new KBarShowOffConfirmListener(this), fragment.getLayoutProperties(fragment.activity).getProperty("CANCEL"), new KBarShowOffCancelListener(this), new KBarShowOffDismissListener(this));								
			dialog.show();
		}
	}
}
