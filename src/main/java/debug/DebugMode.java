package debug;

import app.net.AppLog;

/**
 * Whether debug output is on: the app's debug log switch (AppLog.debugEnabled).
 */
public final class DebugMode {

    private DebugMode() {
    }

    public static boolean isEnabled() {
        return AppLog.debugEnabled;
    }
}
