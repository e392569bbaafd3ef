// Stand-in for Google Play services' GmsClient: the client side of a bound Play services API.
// This machine has no Play services, so connect() never binds: it tells the failure listener
// SERVICE_MISSING and the client stays disconnected. Subclasses name their service through the
// methods below (the short names are the ones the callers override).
package com.google.android.gms.common.internal;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public abstract class GmsClient implements Api.Client {
    private final Context context;
    private final Looper looper;
    private final int serviceId;
    private final Object clientSettings;
    private final GoogleApiClient.ConnectionCallbacks connectionCallbacks;
    private final GoogleApiClient.OnConnectionFailedListener connectionFailedListener;

    protected GmsClient(Context context, Looper looper, int serviceId, Object clientSettings,
            GoogleApiClient.ConnectionCallbacks connectionCallbacks,
            GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
        this.context = context;
        this.looper = looper;
        this.serviceId = serviceId;
        this.clientSettings = clientSettings;
        this.connectionCallbacks = connectionCallbacks;
        this.connectionFailedListener = connectionFailedListener;
    }

    public final Context getContext() {
        return context;
    }

    public final Looper getLooper() {
        return looper;
    }

    public final int getServiceId() {
        return serviceId;
    }

    /** The client settings given at construction, typed as the caller expects. */
    @SuppressWarnings("unchecked")
    protected final <T> T b0() {
        return (T) clientSettings;
    }

    /** The action that starts the service (getStartServiceAction). */
    protected abstract String A();

    /** The interface descriptor of the service binder (getServiceDescriptor). */
    protected abstract String z();

    /** Extra arguments of the service request (getGetServiceRequestExtraArgs). */
    protected Bundle v() {
        return new Bundle();
    }

    /** Lowest Play services version the client needs (getMinApkVersion). */
    public int e() {
        return GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE;
    }

    /** Whether the client needs a signed-in account (requiresSignIn). */
    public boolean l() {
        return false;
    }

    /** Wraps the service binder in its interface (createServiceInterface). */
    protected IInterface o(IBinder binder) {
        return createServiceInterface(binder);
    }

    /** Wraps the service binder in its interface: the binder's local interface for z(). */
    protected IInterface createServiceInterface(IBinder binder) {
        return binder == null ? null : binder.queryLocalInterface(z());
    }

    @Override
    public void connect() {
        new Handler(looper != null ? looper : Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (connectionFailedListener != null) {
                    connectionFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
                }
            }
        });
    }

    /** The client never connects, so there is no connection to close. */
    @Override
    public void disconnect() {
    }

    public GoogleApiClient.ConnectionCallbacks getConnectionCallbacks() {
        return connectionCallbacks;
    }

    @Override
    public boolean isConnected() {
        return false;
    }
}
