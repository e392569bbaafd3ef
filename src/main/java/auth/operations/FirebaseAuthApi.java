/*
 * Wires the internal auth Api: a shared client key and an AuthClientBuilder link ApiKeyOptions to
 * the client it builds, while createClient wraps a context and options in FirebaseAuthOperations.
 */
package auth.operations;

import android.content.Context;

import com.google.android.gms.common.api.Api;

public final class FirebaseAuthApi {
    private static final Api.ClientKey<AuthServiceClient> CLIENT_KEY = new Api.ClientKey<>();
    private static final Api.AbstractClientBuilder<AuthServiceClient, ApiKeyOptions> CLIENT_BUILDER = new AuthClientBuilder();
    public static final Api<ApiKeyOptions> FIREBASE_AUTH_API = new Api<>("InternalFirebaseAuth.FIREBASE_AUTH_API", CLIENT_BUILDER, CLIENT_KEY);

    public static FirebaseAuthOperations createClient(Context context, ApiKeyOptions apiKey) {
        return new FirebaseAuthOperations(context, apiKey);
    }
}
