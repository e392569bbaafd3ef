package app.net;

import android.util.Log;

/**
 * Debug log of the network layer and the screens. Nothing is written while the level is 0.
 * <p>
 * The level is set under three names by the callers ({@code level}, {@code logLevel} from the
 * "ShowDebug" setting, {@code debugLevel} at login); a message is written when any of them is
 * above 0.
 */
public class AppLog {
    private static final String TAG = "AppLog";

    public static int level = 0;
    public static int logLevel = 0;
    public static int debugLevel = 0;
    /**
     * Lets {@link #debug} messages through while logging is on.
     */
    public static boolean debugEnabled = false;

    private static int currentLevel() {
        return Math.max(level, Math.max(logLevel, debugLevel));
    }

    public static boolean isEnabled() {
        return currentLevel() > 0;
    }

    public static boolean isLoggable() {
        return isEnabled();
    }

    public static boolean isLogEnabled() {
        return isEnabled();
    }

    public static boolean isDebugEnabled() {
        return isEnabled() && debugEnabled;
    }

    public static boolean isDebug() {
        return isDebugEnabled();
    }

    public static void log(String message) {
        if (isEnabled()) {
            Log.i(TAG, String.valueOf(message));
        }
    }

    /**
     * Logs a message of one server or tag with the server time ("yyyyMMddHHmmss", from the time
     * difference to the server).
     */
    public static void log(String tag, String message, long serverTimeDiff) {
        if (isEnabled()) {
            Log.i(TAG, "[" + PacketCodec2.formatTimestamp(serverTimeDiff) + "][" + tag + "] " + message);
        }
    }

    public static void log(String tag, String message) {
        if (isEnabled()) {
            Log.i(tag, String.valueOf(message));
        }
    }

    public static void debug(String message) {
        if (isDebugEnabled()) {
            Log.d(TAG, String.valueOf(message));
        }
    }

    public static void debug(String tag, String message) {
        if (isDebugEnabled()) {
            Log.d(tag, String.valueOf(message));
        }
    }

    public static void d(String message) {
        debug(message);
    }

    public static void info(String message) {
        log(message);
    }

    public static void logInfo(String tag, String message) {
        log(tag, message);
    }

    public static void print(String message) {
        log(message);
    }

    public static void printTagged(String tag, String message) {
        log(tag, message);
    }

    public static void warn(String message) {
        if (isEnabled()) {
            Log.w(TAG, String.valueOf(message));
        }
    }

    public static void logError(String message) {
        if (isEnabled()) {
            Log.e(TAG, String.valueOf(message));
        }
    }

    /**
     * User behaviour events (screens opened, settings used) go to their own tag.
     */
    public static void logBehavior(String message) {
        log("Behavior", message);
    }

    /**
     * Marks an entry (such as a test phone's account) in the log; there is no log server here,
     * so it is written to the local log only.
     */
    public static void upload(String message) {
        log("Upload", message);
    }
}
