/*
 * Reauthenticates the current user with an EmailAuthCredential: the constructor wraps it in a zzds
 * request, createRequest sends that request by code 129 or, on the legacy path, request.o() by
 * code 29, and processResult accepts the reply only when it matches the signed-in user.
 */
package auth.operations;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.firebase_auth.zzds;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.EmailAuthCredential;
import com.google.firebase.auth.internal.zzj;
import com.google.firebase.auth.internal.zzp;

import authinternal.FirebaseFeatures;
import gmsapi.TaskApiCall;
import checks.Preconditions;
import user.parcel.UserTokenCallback;

final class ReauthenticateEmailLinkCall extends BaseAuthCall<AuthResult, UserTokenCallback> {
    private final zzds request;

    public ReauthenticateEmailLinkCall(EmailAuthCredential credential) {
        super(2);
        // Once checkNotNull accepts it, the credential is passed straight to the zzds constructor.
        Preconditions.checkNotNull(credential, "credential cannot be null or empty");
        request = new zzds(credential);
    }

    @Override
    public final String getOperationName() {
        return "reauthenticateWithEmailLinkWithData";
    }

    @Override
    public final TaskApiCall<AuthServiceClient, AuthResult> createRequest() {
        // Without useLegacyRequest or skipFeatureCheck the call requires AUTH_FEATURE; either flag
        // drops the requirement.
        return TaskApiCall.builder().setAutoResolveMissingFeatures(false).setFeatures((useLegacyRequest || skipFeatureCheck) ? null : new Feature[]{FirebaseFeatures.AUTH_FEATURE}).run((authServiceClient, taskCompletionSource) -> {
            // Replaced on every run so the listener points at this run's taskCompletionSource.
            resultListener = new ResultListener<>(ReauthenticateEmailLinkCall.this, taskCompletionSource);
            // Legacy requests send the bare email credential
            if (useLegacyRequest) {
                authServiceClient.getService().linkWithEmail(request.o(), serviceCallbacks);
            } else {
                authServiceClient.getService().linkEmailCredential(request, serviceCallbacks);
            }
        }).build();
    }

    @Override
    public final void processResult() {
        zzp updatedUser = FirebaseAuthOperations.buildUser(firebaseApp, accountInfo);
        // Reauthentication only succeeds for the user who is already signed in
        if (currentUser.t().equalsIgnoreCase(updatedUser.t())) {
            userCallback.onUserTokenUpdated(tokenResponse, updatedUser);
            setResult(new zzj(updatedUser));
            return;
        }
        setFailure(new Status(17024));
    }
}
