/*
 * Runs when the flashing-name-column confirm dialog is cancelled without a button. It repeats the
 * Cancel button's steps, so either way out leaves the switch off, the stored value false and the
 * off text sent to the handler.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.os.Message;

class FlashingNameColumnOffDismissListener implements DialogInterface.OnCancelListener {
	final FlashingNameColumnSwitchListener listener;
	
	FlashingNameColumnOffDismissListener(FlashingNameColumnSwitchListener listener) {
		this.listener = listener;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		dialog.dismiss();
		
		listener.switchButton.switchOff();
		
		// Saving false keeps storage in step with the switch reset just above.
		listener.fragment.saveSwitch(listener.key, false);
		
		Message msg = Message.obtain();
		msg.what = 3;
		msg.arg1 = 13;
		msg.obj = listener.fragment.getLayoutProperties(listener.fragment.activity).getProperty("FLASHING_NAME_COLUMN_OFF", "");

		listener.fragment.messageHandler.sendMessage(msg);
	}
}
