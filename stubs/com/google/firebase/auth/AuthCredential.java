// Stand-in for Firebase Auth's AuthCredential: a credential of one sign-in provider.
package com.google.firebase.auth;

import android.os.Parcelable;

public abstract class AuthCredential implements Parcelable {
    /** The provider id ("password", "phone", "google.com" ...). */
    public abstract String getProvider();

    public abstract String getSignInMethod();

    /** The same as getProvider(); the name some callers use. */
    public String o() {
        return getProvider();
    }
}
