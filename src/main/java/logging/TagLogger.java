package logging;

import android.util.Log;

/**
 * Writes messages to the Android log under one fixed tag.
 */
public class TagLogger {
    private final String tag;

    public TagLogger(String tag) {
        this.tag = tag;
    }

    /** Logs an error message under this logger's tag. */
    public void e(String message) {
        Log.e(tag, message);
    }
}
