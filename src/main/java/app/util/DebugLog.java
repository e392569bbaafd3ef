package app.util;

import android.util.Log;

import app.prefs2.SecretMasker;

/**
 * Just write the message to Log.d if this is for Debug mode.
 */
public class DebugLog
{
	private static int level;

	/**
	 * @param msg
	 */
	public static void log(String msg)
	{
		logWithError(msg, null);
	}

	/**
	 * @param msg
	 */
	public static void logWithError(String msg, Throwable e)
	{
		// Messages are written only when bit 2 of the level is set; for example, levels 2, 3 and 6
		// log, while levels 1 and 4 do not.
		if ((level & 2) > 0)
		{
			Log.d("SecApp", formatMessage(msg, e));
		}
	}

	private static String formatMessage(String message, Throwable e)
	{
		// Masks sensitive content before logging; a null message logs as empty.
		String safeMessage = message == null ? "" : SecretMasker.maskSensitive(message);
		return e == null ? safeMessage : safeMessage + "\n" + Log.getStackTraceString(e);
	}
	
	public static int getLevel(){
		return level;
	}
	
	/**
	 * Set the debugging level.
	 * 
	 * @param level
	 *            Debug messages are written when bit value 2 is set.
	 */
	public static void setLevel(int level)
	{
		DebugLog.level = level;
	}

}
