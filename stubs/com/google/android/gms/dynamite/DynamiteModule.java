// Stand-in for Google Play services' DynamiteModule: looks up the version of a module that Play
// services could load. This machine has no Play services and the app bundles no module, so every
// module has version 0 (not present).
package com.google.android.gms.dynamite;

import android.content.Context;

public final class DynamiteModule {
    private DynamiteModule() {
    }

    /** Version of the module bundled with the app (getLocalVersion): none here. */
    public static int a(Context context, String moduleId) {
        return getLocalVersion(context, moduleId);
    }

    /** Version of the module in Play services (getRemoteVersion): none here. */
    public static int c(Context context, String moduleId) {
        return getRemoteVersion(context, moduleId);
    }

    public static int getLocalVersion(Context context, String moduleId) {
        return 0;
    }

    public static int getRemoteVersion(Context context, String moduleId) {
        return 0;
    }
}
