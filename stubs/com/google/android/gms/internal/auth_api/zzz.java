// Stand-in for a Google Play services credentials-API internal class (zzz): a holder of one
// Credential, as read back from a service reply.
package com.google.android.gms.internal.auth_api;

import com.google.android.gms.auth.api.credentials.Credential;

public final class zzz {
    private final Credential credential;

    public zzz(Credential credential) {
        this.credential = credential;
    }

    public Credential getCredential() {
        return credential;
    }
}
