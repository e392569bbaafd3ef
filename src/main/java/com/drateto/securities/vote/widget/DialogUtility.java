package com.drateto.securities.vote.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.widget.DratetoDialog;
import com.drateto.widget.StyleId;

/**
 * Plain message dialogs of the e-voting screens.
 */
public class DialogUtility {
	/** Shows message with one OK button that closes the dialog. */
	public static void showSimpleAlertDialog(Context context, String message) {
		new AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
	}

	/** Builds a dialog with message and one OK button that runs okListener; the caller shows it. */
	public static AlertDialog showSimpleAlertDialog(Context context, String message, DialogInterface.OnClickListener okListener) {
		return new AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, okListener).create();
	}

	/**
	 * Builds a dialog with a title, the given content view and one button that runs listener (the
	 * dialog then closes); the caller shows it, and may show it again later.
	 */
	public static DratetoDialog showOneButtonAlertDialog(Activity activity, String title, View content, String buttonText,
			final DialogInterface.OnClickListener listener, boolean cancelable) {
		final LinearLayout layout = new LinearLayout(activity);
		final DratetoDialog dialog = new DratetoDialog(activity, StyleId.DratetoDialogStyle) {
			{
				contentView = layout; // what CustomDialog.onCreate puts up as the dialog shows
			}
		};
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(0xFFFFFFFF); // the dialog's window is clear (DratetoDialogStyle): the dialog's own ground
		TextView titleView = new TextView(activity);
		titleView.setText(title);
		titleView.setTextColor(0xFF222222);
		titleView.setTextSize(18);
		titleView.setPadding(24, 24, 24, 24);
		layout.addView(titleView);
		if (content.getParent() instanceof ViewGroup) {
			((ViewGroup) content.getParent()).removeView(content);
		}
		layout.addView(content);
		Button button = new Button(activity);
		button.setText(buttonText);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
				}
				dialog.dismiss();
			}
		});
		layout.addView(button);
		dialog.setCancelable(cancelable);
		return dialog;
	}
}
