package app.auth2;

import android.content.Context;

import liteauth.AuthResult2;

/**
 * Stand-in for the carrier's network authentication service (subscriber recognition over the
 * carrier's cell network). That service can't be reached from this machine, so every attempt
 * ends without a subscriber: the result fails with the carrier's code 011 (no subscriber number).
 */
public class AuthClient {
    private AuthResult2 authResult;

    public void authenticate(String osVersion, String deviceType, Context context) {
        authResult = new AuthResult2(false, "", "011");
    }

    /**
     * The result of the last authenticate call, or null before the first.
     */
    public AuthResult2 getAuthResult() {
        return authResult;
    }
}
