/*
 * Returns RuntimeVersion.CURRENT as text, or null when that class cannot be loaded.
 */
package component;

import runtime.RuntimeVersion;

public final class LibraryVersionReader {
    public static String getLibraryVersion() {
        try {
            return RuntimeVersion.CURRENT.toString();
        } catch (NoClassDefFoundError e) {
            return null;
        }
    }
}
