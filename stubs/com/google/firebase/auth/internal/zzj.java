// Stand-in for a Firebase Auth internal class (zzj): the AuthResult of a finished sign-in.
package com.google.firebase.auth.internal;

import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseUser;

public class zzj implements AuthResult {
    private final zzp user;

    public zzj(zzp user) {
        this.user = user;
    }

    @Override
    public FirebaseUser getUser() {
        return user;
    }
}
