/*
 * Answers the Confirm button of the flashing-name-column dialog. It closes the dialog, stores true
 * under the parent listener's key and sends the on text to the fragment's handler, with the same
 * what 3 and arg1 13 as the off paths.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.os.Message;

import com.drateto.variable.utility.AppConfigHelper;

class FlashingNameColumnOnConfirmListener implements DialogInterface.OnClickListener {
	final FlashingNameColumnSwitchListener listener;
	
	FlashingNameColumnOnConfirmListener(FlashingNameColumnSwitchListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		
		// Unlike the cancel paths, nothing touches the switch here, since it already shows on.
		listener.fragment.saveSwitch(listener.key, true);
		
		Message msg = Message.obtain();
		msg.what = 3;
		msg.arg1 = 13;
		// Load the messages if they are not loaded yet
		if(listener.fragment.layoutProperties == null) {
			listener.fragment.layoutProperties = AppConfigHelper.getMessages(listener.fragment.activity);
		}
		msg.obj = listener.fragment.getLayoutProperties(listener.fragment.activity).getProperty("FLASHING_NAME_COLUMN_ON", "");

		listener.fragment.messageHandler.sendMessage(msg);
	}
}
