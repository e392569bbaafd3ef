/*
 * Handles the K-bar dialog being cancelled without a button, putting the switch back on just as
 * the Cancel button does.
 */
package com.drateto.function;

import android.content.DialogInterface;

class KBarShowOffDismissListener implements DialogInterface.OnCancelListener {
	final KBarShowSwitchListener listener;
	
	KBarShowOffDismissListener(KBarShowSwitchListener listener) {
		this.listener = listener;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		dialog.dismiss();
		
		listener.switchButton.switchOn();
	}
}
