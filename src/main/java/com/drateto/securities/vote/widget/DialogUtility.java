package com.drateto.securities.vote.widget;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Plain message dialogs of the e-voting screens.
 */
public class DialogUtility {
	/** Shows message with one OK button that closes the dialog. */
	public static void showSimpleAlertDialog(Context context, String message) {
		new AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
	}
}
