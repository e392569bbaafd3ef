// Stand-in for the Google Cloud Messaging client's GCMRegistrar. GCM needs the Google Services
// Framework package, which this machine lacks, so the device check fails as on such a device.
package com.google.android.gcm;

import android.content.Context;
import android.content.pm.PackageManager;

public final class GCMRegistrar {
    private static final String GSF_PACKAGE = "com.google.android.gsf";

    private GCMRegistrar() {
    }

    /** Throws UnsupportedOperationException when the device cannot use GCM (checkDevice). */
    public static void a(Context context) {
        try {
            context.getPackageManager().getPackageInfo(GSF_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new UnsupportedOperationException("Device does not have package " + GSF_PACKAGE);
        }
    }

    /** Checks the app's manifest for GCM (checkManifest); the package must be known to the system. */
    public static void b(Context context) {
        try {
            context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Application does not define package " + context.getPackageName());
        }
    }

    /** The stored registration id, "" when not registered (getRegistrationId). */
    public static String i(Context context) {
        return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE).getString("regId", "");
    }

    /** Asks GCM to register the given senders (register); only reached after a() passed. */
    public static void m(Context context, String... senderIds) {
        a(context);
    }
}
