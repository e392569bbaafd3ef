// Stand-in for Firebase's FirebaseInstanceId: the app instance's messaging token. There is no
// Firebase server to register with here, so no token is ever issued (null, as before
// registration completes).
package com.google.firebase.iid;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return null;
    }

    /** The same as getToken(); the name some callers use. */
    public String n() {
        return getToken();
    }
}
