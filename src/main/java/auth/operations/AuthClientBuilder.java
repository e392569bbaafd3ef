/*
 * Creates the auth service client: the options object passed in is cast to ApiKeyOptions and
 * handed, with the context, looper, settings and listeners, to a new AuthServiceClientImpl.
 */
package auth.operations;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;

import gmsapi.ConnectionCallbacks;
import gmsapi.ConnectionFailedListener;
import gmscommon.ClientSettings;

final class AuthClientBuilder extends Api.AbstractClientBuilder {
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object obj, ConnectionCallbacks connectionCallbacks, ConnectionFailedListener connectionFailedListener) {
        ApiKeyOptions apiKeyOptions = (ApiKeyOptions) obj;
        return new AuthServiceClientImpl(context, looper, clientSettings, apiKeyOptions, connectionCallbacks, connectionFailedListener);
    }
}
