package app.navigation;

import android.util.Log;

/** Network diagnostics logger that emits messages when {@link #level} has the enabled bit set. */
public class NetLog {
    /**
     * Bit flags; only bit value 2 is read here, so level 2 or 3 logs and 0 or 1 stays silent.
     */
    public static int level = 0;

    /** @param msg message to log */
    public static void log(String msg) {
        NetLog.logWithTag("DratetoNetwork", msg);
    }

    /**
     * @param tag logcat tag
     * @param msg message to log when the logging level is enabled
     */
    public static void logWithTag(String tag, String msg) {
        // Tests the bit alone, so other bits set in level never affect logging.
        if ((NetLog.level & 2) > 0) {
            Log.d(tag, msg);
        }
    }
}
