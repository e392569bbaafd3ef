// Stand-in for Firebase Auth's AuthResult: the outcome of a sign-in, with the signed-in user.
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
