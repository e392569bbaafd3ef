// Stand-in for Google Play services' GooglePlayServicesNotAvailableException: Play services are
// missing; errorCode is a ConnectionResult code.
package com.google.android.gms.common;

public final class GooglePlayServicesNotAvailableException extends Exception {
    public final int errorCode;

    public GooglePlayServicesNotAvailableException(int errorCode) {
        this.errorCode = errorCode;
    }
}
