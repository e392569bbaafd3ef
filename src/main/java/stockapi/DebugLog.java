package stockapi;

import android.util.Log;

/**
 * Logs are dropped unless enabled is true, and nothing shown sets it.
 */
public class DebugLog {
	private static boolean enabled = false;

	/**
	 * Writes under the "AppLogger" tag at info level.
	 */
	public static void log(String s) {
		if (enabled) {
			Log.i("AppLogger", s);
		}
	}
}
