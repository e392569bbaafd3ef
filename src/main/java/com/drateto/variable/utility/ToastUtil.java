package com.drateto.variable.utility;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short messages at the bottom of the screen. The show methods show the message at once (from any
 * thread: off the main thread they post to it); the make and create methods return the toast for
 * the caller to show. An empty or missing message shows nothing.
 */
public class ToastUtil {

	public static Toast makeText(Context context, String message, int duration) {
		return Toast.makeText(context, message == null ? "" : message, duration);
	}

	public static Toast makeText(Context context, String message) {
		return makeText(context, message, Toast.LENGTH_SHORT);
	}

	public static Toast makeToast(Context context, String message, int duration) {
		return makeText(context, message, duration);
	}

	public static Toast makeToast(Context context, String message) {
		return makeText(context, message, Toast.LENGTH_SHORT);
	}

	public static Toast createToast(Context context, String message) {
		return makeText(context, message, Toast.LENGTH_SHORT);
	}

	public static Toast createMessage(Context context, String message) {
		return makeText(context, message, Toast.LENGTH_SHORT);
	}

	public static Toast makeMessage(Context context, String message) {
		return makeText(context, message, Toast.LENGTH_SHORT);
	}

	public static Toast make(Context context, String message) {
		return makeText(context, message, Toast.LENGTH_SHORT);
	}

	public static void show(final Context context, final String message) {
		if (context == null || message == null || message.length() == 0) {
			return;
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			makeText(context, message, Toast.LENGTH_SHORT).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					makeText(context, message, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	public static void showMessage(Context context, String message) {
		show(context, message);
	}

	public static void showToast(Context context, String message) {
		show(context, message);
	}

	public static void showError(Context context, String message) {
		show(context, message);
	}

	public static void c(Context context, String message) {
		show(context, message);
	}
}
