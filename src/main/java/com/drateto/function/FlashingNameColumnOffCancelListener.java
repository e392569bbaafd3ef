/*
 * Answers the Cancel button of the dialog that asks before the flashing name column is turned on,
 * undoing the change: it closes the dialog, stores false under the parent listener's key and sends
 * the off text to the fragment's handler.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.os.Message;

class FlashingNameColumnOffCancelListener implements DialogInterface.OnClickListener {
	final FlashingNameColumnSwitchListener listener;

	FlashingNameColumnOffCancelListener(FlashingNameColumnSwitchListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		
		// The switch already shows on here, because the dialog opens only after the user turned it
		// on.
		listener.switchButton.switchOff();
		
		listener.fragment.saveSwitch(listener.key, false);
		
		Message msg = Message.obtain();
		msg.what = 3;
		msg.arg1 = 13;
		msg.obj = listener.fragment.getLayoutProperties(listener.fragment.activity).getProperty("FLASHING_NAME_COLUMN_OFF", "");

		listener.fragment.messageHandler.sendMessage(msg);
	}
}
