/*
 * Reauthenticates the current user with a PhoneAuthCredential: the constructor builds a zzdu
 * request from credential.t(false) and credentialData, createRequest sends it by code 123 or, on
 * the legacy path, request.o() by code 23, and processResult keeps the result only when it belongs
 * to the signed-in user.
 */
package auth.operations;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.firebase_auth.zzdu;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.internal.zzj;
import com.google.firebase.auth.internal.zzp;

import authinternal.FirebaseFeatures;
import gmsapi.TaskApiCall;
import checks.Preconditions;
import user.parcel.UserTokenCallback;

final class ReauthenticatePhoneCall extends BaseAuthCall<AuthResult, UserTokenCallback> {
    private final zzdu request;

    public ReauthenticatePhoneCall(PhoneAuthCredential credential, String credentialData) {
        super(2);
        Preconditions.checkNotNull(credential, "credential cannot be null");
        // The request is built from the value t(false) returns, not from credential itself.
        PhoneAuthCredential credentialCopy = credential.t(false);
        request = new zzdu(credentialCopy, credentialData);
    }

    @Override
    public final String getOperationName() {
        return "reauthenticateWithPhoneCredentialWithData";
    }

    @Override
    public final TaskApiCall<AuthServiceClient, AuthResult> createRequest() {
        // The feature list is null, and AUTH_FEATURE not required, whenever useLegacyRequest or
        // skipFeatureCheck is true.
        return TaskApiCall.builder().setAutoResolveMissingFeatures(false).setFeatures((useLegacyRequest || skipFeatureCheck) ? null : new Feature[]{FirebaseFeatures.AUTH_FEATURE}).run((authServiceClient, taskCompletionSource) -> {
            // Set before the service call so the listener refers to this run's
            // taskCompletionSource.
            resultListener = new ResultListener<>(ReauthenticatePhoneCall.this, taskCompletionSource);
            // Legacy requests send the bare phone credential
            if (useLegacyRequest) {
                authServiceClient.getService().signInWithPhoneCredential(request.o(), serviceCallbacks);
            } else {
                authServiceClient.getService().sendEmailVerification(request, serviceCallbacks);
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
