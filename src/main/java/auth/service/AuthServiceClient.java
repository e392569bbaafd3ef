/*
 * Google Play services client for the auth service. It supplies the start action, the interface
 * descriptor and a fixed version number, and turns the connected binder into an AuthService. The
 * constructor passes its listeners and settings straight to GmsClient and keeps one empty extras
 * Bundle for the whole connection.
 */
package auth.service;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.text.TextUtils;

import auth.api.AuthApis;
import auth.api.AuthOptions;
import client.ClientSettings;

/**
 * The client class for common services related to Authentication.
 */
public final class AuthServiceClient extends com.google.android.gms.common.internal.GmsClient {

    private final Bundle extras;

    public AuthServiceClient(Context context, Looper looper, ClientSettings clientSettings,
                             AuthOptions signInOptions,
                             com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks connectedListener,
                             com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
        super(context, looper, 16, clientSettings, connectedListener, connectionFailedListener);

        // Any non-null AuthOptions throws NoSuchMethodError, so callers must pass null.
        if (signInOptions != null) {
            throw new NoSuchMethodError();
        }
        // Created once; v() returns this same empty instance on every call.
        this.extras = new Bundle();
    }

    @Override
    protected final String A() {
        return "com.google.android.gms.auth.service.START";
    }

    @Override
    public final int e() {
        return 12451000;
    }

    @Override
    public final boolean l() {
        // True only when the settings name an account and hold at least one scope for
        // AuthApis.API.
        ClientSettings clientSettings = b0();
        return !TextUtils.isEmpty(clientSettings.getAccountName()) &&
                !clientSettings.getScopesFor(AuthApis.API).isEmpty();
    }

    @Override
    protected final IInterface o(IBinder binder) {
        if (binder == null) {
            return null;
        }
        // A service in the same process returns its local object here, which is used directly;
        // otherwise the binder is wrapped in AuthServiceProxy. A null binder gives null.
        IInterface queryLocalInterface = binder.queryLocalInterface("com.google.android.gms.auth.api.internal.IAuthService");
        if (queryLocalInterface instanceof AuthService) {
            return (AuthService) queryLocalInterface;
        }
        return new AuthServiceProxy(binder);
    }

    @Override
    protected final Bundle v() {
        return this.extras;
    }

    @Override
    protected final String z() {
        // Must stay identical to the descriptor queried in o(), or the local-object lookup fails.
        return "com.google.android.gms.auth.api.internal.IAuthService";
    }
}
