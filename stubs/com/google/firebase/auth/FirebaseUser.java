// Stand-in for Firebase Auth's FirebaseUser: a signed-in user (its id, its linked providers and its
// current access token).
package com.google.firebase.auth;

import java.util.List;

public abstract class FirebaseUser {
    public abstract String getUid();

    /** Ids of the providers linked to this user. */
    public abstract List<String> getProviderIds();

    /** The user's current access token. */
    public abstract String getAccessToken();

    /** The same as getUid(); the name some callers use. */
    public String t() {
        return getUid();
    }

    /** The same as getProviderIds(); the name some callers use. */
    public List<String> x() {
        return getProviderIds();
    }

    /** The same as getAccessToken(); the name some callers use. */
    public String N() {
        return getAccessToken();
    }
}
