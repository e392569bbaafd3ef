/*
 * Static logging gate: one level value decides whether messages reach the Android log under a
 * fixed tag, with text passed through SecretMasker and an optional stack trace appended.
 */
package app.prefs2;

import android.util.Log;

public class DebugLog {

	private static final String TAG = "Acme";
	private static int level = 0;

	public static void logDebug(String component, String message) {
		// Only bit 0x2 of the level turns output on, while isEnabled is true for any positive
		// level, so level 1 reports enabled yet writes nothing.
		if ((level & 0x2) > 0) {
			Log.d(TAG, message);
		}
	}

	public static void log(String message) {
		logWithError(message, null);
	}

	public static void logWithError(String message, Throwable err) {
		if ((level & 0x2) > 0) {
			Log.d(TAG, formatMessage(message, err));
		}
	}

	public static boolean isEnabled() {
		return level > 0;
	}

	private static String formatMessage(String message, Throwable err) {
		String m = message;
		if (m == null) {
			m = "";
		} else {
			m = SecretMasker.maskSensitive(message);
		}
		return err != null ? (m + "\n" + Log.getStackTraceString(err)) : m;
	}

	public static void setLevel(int l) {
		level = l;
	}

	/** Same as log. */
	public static void write(String message) {
		log(message);
	}
}
