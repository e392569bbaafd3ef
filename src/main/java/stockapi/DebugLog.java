package stockapi;

import android.util.Log;

/**
 * Logs are dropped unless enabled is true; setLogLevel with a level above 0 turns them on.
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

	public static void setLogLevel(int level) {
		enabled = level > 0;
	}
}
