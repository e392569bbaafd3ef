/*
 * Answers Cancel in the dialog shown before in-out display is turned off, closing it and switching
 * the button back on.
 */
package com.drateto.function;

import android.content.DialogInterface;

class InOutShowOffCancelListener implements DialogInterface.OnClickListener {
	final InOutShowSwitchListener listener;

	InOutShowOffCancelListener(InOutShowSwitchListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		
		listener.switchButton.switchOn();
	}
}
