/*
 * Handles the in-out dialog being cancelled without a button, putting the switch back on just as
 * the Cancel button does.
 */
package com.drateto.function;

import android.content.DialogInterface;

class InOutShowOffDismissListener implements DialogInterface.OnCancelListener {
	final InOutShowSwitchListener listener;
	
	InOutShowOffDismissListener(InOutShowSwitchListener listener) {
		this.listener = listener;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		dialog.dismiss();
		
		listener.switchButton.switchOn();
	}
}
