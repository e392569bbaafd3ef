/*
 * Reauthenticates the current user with an AuthCredential: the constructor converts the credential
 * into a zzdm request, createRequest sends it by code 103 or, on the legacy path, sends
 * request.o() by code 3, and processResult accepts the reply only when it describes the same user.
 */
package auth.operations;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.firebase_auth.zzdm;
import com.google.android.gms.internal.firebase_auth.zzgc;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.internal.zzj;
import com.google.firebase.auth.internal.zzp;

import authinternal.FirebaseFeatures;
import gmsapi.TaskApiCall;
import checks.Preconditions;
import user.parcel.CredentialConverter;
import user.parcel.UserTokenCallback;

final class ReauthenticateCredentialCall extends BaseAuthCall<AuthResult, UserTokenCallback> {
    private final zzdm request;

    public ReauthenticateCredentialCall(AuthCredential credential, String credentialData) {
        super(2);
        Preconditions.checkNotNull(credential, "credential cannot be null");
        // Only credential is null-checked; credentialData goes into CredentialConverter as given,
        // and zzdm wraps what o(false) returns.
        zzgc credentialRequest = CredentialConverter.forCredential(credential, credentialData).o(false);
        request = new zzdm(credentialRequest);
    }

    @Override
    public final String getOperationName() {
        return "reauthenticateWithCredentialWithData";
    }

    @Override
    public final TaskApiCall<AuthServiceClient, AuthResult> createRequest() {
        // The feature list is null when useLegacyRequest or skipFeatureCheck is set, so
        // AUTH_FEATURE is required only on the non-legacy path with skipFeatureCheck false.
        return TaskApiCall.builder().setAutoResolveMissingFeatures(false).setFeatures((useLegacyRequest || skipFeatureCheck) ? null : new Feature[]{FirebaseFeatures.AUTH_FEATURE}).run((authServiceClient, taskCompletionSource) -> {
            // A new ResultListener ties this call to the current run's taskCompletionSource before
            // the service is called, replacing any earlier one.
            resultListener = new ResultListener<>(ReauthenticateCredentialCall.this, taskCompletionSource);
            // Legacy requests send the unwrapped credential request
            if (useLegacyRequest) {
                authServiceClient.getService().signInWithFederatedCredential(request.o(), serviceCallbacks);
            } else {
                authServiceClient.getService().createUserWithEmail(request, serviceCallbacks);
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
