// Stand-in for Google Play services' GoogleApiAvailability: this machine has no Play services, so
// every availability check answers SERVICE_MISSING, which a user cannot resolve here.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

public class GoogleApiAvailability {
    public static final int GOOGLE_PLAY_SERVICES_VERSION_CODE = 12451000;
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /** The same as getInstance(); the name some callers use. */
    public static GoogleApiAvailability m() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return isGooglePlayServicesAvailable(context, GOOGLE_PLAY_SERVICES_VERSION_CODE);
    }

    public int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        return ConnectionResult.SERVICE_MISSING;
    }

    /** The same as isGooglePlayServicesAvailable(Context); the name some callers use. */
    public int g(Context context) {
        return isGooglePlayServicesAvailable(context);
    }

    /** The same as isGooglePlayServicesAvailable(Context, int); the name some callers use. */
    public int h(Context context, int minApkVersion) {
        return isGooglePlayServicesAvailable(context, minApkVersion);
    }

    public boolean isUserResolvableError(int errorCode) {
        return false;
    }

    /** An intent that resolves the error, null when none can (no Play Store on this machine). */
    public Intent getErrorResolutionIntent(Context context, int errorCode, String trackingSource) {
        return null;
    }

    /** The same as getErrorResolutionIntent; the name some callers use. */
    public Intent b(Context context, int errorCode, String trackingSource) {
        return getErrorResolutionIntent(context, errorCode, trackingSource);
    }

    /** A plain dialog telling that Google Play services are not available. */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services are not available (" + errorCode + ")")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
