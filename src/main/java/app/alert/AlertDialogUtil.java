package app.alert;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import app.dialog.DialogHelper;

/**
 * Puts the app's simple alerts on screen: a message with one OK button, a message with two
 * buttons, and messages already formatted (HTML) with a title. The plain ones are the app's own
 * {@link com.drateto.widget.CustomDialog}s built by {@link DialogHelper}; formatted text keeps its
 * styles in a framework AlertDialog.
 */
public class AlertDialogUtil {

	private AlertDialogUtil() {
	}

	/** Shows message with one OK button that closes it. */
	public static Dialog showAlert(Context context, String message) {
		Dialog dialog = DialogHelper.createMessageDialog(context, message);
		dialog.show();
		return dialog;
	}

	public static Dialog show(Context context, String message) {
		return showAlert(context, message);
	}

	public static Dialog showMessage(Context context, String message) {
		return showAlert(context, message);
	}

	/** Shows message under title with one OK button. */
	public static Dialog showDialog(Context context, String title, String message) {
		return showDialog(context, title, message, null, null, null);
	}

	/**
	 * Shows message under title with an OK button (listener, or just close when null) and, when
	 * negativeButtonTitle is given, a second button calling listener2.
	 */
	public static Dialog showDialog(Context context, String title, String message,
			DialogInterface.OnClickListener listener, String negativeButtonTitle,
			DialogInterface.OnClickListener listener2) {
		String ok = com.drateto.variable.utility.AppConfigHelper.getMessages(context).getProperty("CONFIRM", "確定");
		Dialog dialog = DialogHelper.createDialog(context, -999, title, message, null, ok, listener,
				negativeButtonTitle, listener2, null, null, true);
		dialog.show();
		return dialog;
	}

	/** Shows a formatted message (e.g. from Html.fromHtml) under title with one OK button. */
	public static Dialog showAlert(Context context, String title, CharSequence message) {
		String ok = com.drateto.variable.utility.AppConfigHelper.getMessages(context).getProperty("CONFIRM", "確定");
		AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(ok, null).create();
		dialog.show();
		return dialog;
	}

	public static Dialog showMessageDialog(Context context, String title, CharSequence message) {
		return showAlert(context, title, message);
	}

	public static Dialog showHtmlAlert(Context context, String title, CharSequence message) {
		return showAlert(context, title, message);
	}

	/** Shows a dialog built elsewhere; null is ignored. */
	public static void show(Dialog dialog) {
		if (dialog != null) {
			dialog.show();
		}
	}
}
