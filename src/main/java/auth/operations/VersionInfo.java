/*
 * Looks up the firebase-auth version through VersionSource, falling back to "-1".
 */
package auth.operations;

import android.text.TextUtils;

import gmscommon.VersionSource;

public final class VersionInfo {
    static String getVersion() {
        return getVersionFor("firebase-auth");
    }

    private static String getVersionFor(String artifactId) {
        String version = VersionSource.getInstance().getVersion(artifactId);
        // Null, empty and "UNKNOWN" all map to "-1"; any other string is returned unchanged.
        return (TextUtils.isEmpty(version) || version.equals("UNKNOWN")) ? "-1" : version;
    }
}
