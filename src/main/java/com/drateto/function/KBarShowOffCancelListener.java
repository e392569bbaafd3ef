/*
 * Answers Cancel in the dialog shown before K-bar display is turned off, closing it and switching
 * the button back on.
 */
package com.drateto.function;

import android.content.DialogInterface;

class KBarShowOffCancelListener implements DialogInterface.OnClickListener {
	final KBarShowSwitchListener listener;

	KBarShowOffCancelListener(KBarShowSwitchListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		
		listener.switchButton.switchOn();
	}
}
