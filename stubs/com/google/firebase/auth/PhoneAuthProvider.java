// Stand-in for Firebase Auth's PhoneAuthProvider: only its ForceResendingToken, the token that
// lets a caller ask for the verification SMS again.
package com.google.firebase.auth;

public class PhoneAuthProvider {
    public static final String PROVIDER_ID = "phone";

    private PhoneAuthProvider() {
    }

    /** Token for sending the verification code again. */
    public static class ForceResendingToken {
        ForceResendingToken() {
        }

        /** A new token (zza in the library); the name some callers use. */
        public static ForceResendingToken o() {
            return new ForceResendingToken();
        }
    }
}
