/*
 * Connects to the credentials service through GmsClient: the constructor fixes the options that v
 * returns as a Bundle, and createServiceInterface turns the bound IBinder into either the
 * in-process CredentialsService or a CredentialsServiceProxy. The string returned by z is the same
 * descriptor queried in createServiceInterface, so the two must change together.
 */
package credentials.service;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.GmsClient;

import auth.CredentialsApi;
import client.ClientSettings;

// Credentials client.
public final class CredentialsClient extends GmsClient {
    private final CredentialsApi.CredentialsOptions options;

    public CredentialsClient(Context context, Looper looper, ClientSettings clientSettings,
                             CredentialsApi.CredentialsOptions options, GoogleApiClient.ConnectionCallbacks connectionCallbacks,
                             GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
        super(context, looper, 68, clientSettings, connectionCallbacks, connectionFailedListener);
        // Null options fall back to DEFAULT, and either way the builder makes a new options object
        // with a fresh random token, so each client instance carries its own token.
        this.options = new CredentialsApi.CredentialsOptions.CredentialsOptionsBuilder(options != null ? options : CredentialsApi.CredentialsOptions.DEFAULT)
                .withToken(RandomTokens.randomBase64Token())
                .build();
    }

    @Override
    protected final String A() {
        return "com.google.android.gms.auth.api.credentials.service.START";
    }

    @Override
    public final int e() {
        return 12800000;
    }

    @Override
    protected final IInterface createServiceInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }

        final IInterface service = binder.queryLocalInterface("com.google.android.gms.auth.api.credentials.internal.ICredentialsService");
        // A binder in the same process yields the local object directly; any other binder is
        // wrapped in the proxy.
        return service instanceof CredentialsService ? (CredentialsService) service : new CredentialsServiceProxy(binder);
    }

    @Override
    protected final Bundle v() {
        return options.toBundle();
    }

    @Override
    protected final String z() {
        return "com.google.android.gms.auth.api.credentials.internal.ICredentialsService";
    }
}
