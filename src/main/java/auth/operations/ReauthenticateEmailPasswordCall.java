/*
 * Reauthenticates the current user by email and password: both are checked non-empty and packed
 * with credentialData into a zzdq request, sent by code 108, or on the legacy path as the two
 * strings request.o() and request.p() by code 8. processResult then accepts the reply only for the
 * user already signed in.
 */
package auth.operations;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.firebase_auth.zzdq;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.internal.zzj;
import com.google.firebase.auth.internal.zzp;

import authinternal.FirebaseFeatures;
import gmsapi.TaskApiCall;
import checks.Preconditions;
import user.parcel.UserTokenCallback;

final class ReauthenticateEmailPasswordCall extends BaseAuthCall<AuthResult, UserTokenCallback> {
    private final zzdq request;

    public ReauthenticateEmailPasswordCall(String email, String password, String credentialData) {
        super(2);
        Preconditions.checkNotEmpty(email, "email cannot be null or empty");
        Preconditions.checkNotEmpty(password, "password cannot be null or empty");
        // credentialData is not checked and goes into zzdq as given.
        request = new zzdq(email, password, credentialData);
    }

    @Override
    public final String getOperationName() {
        return "reauthenticateWithEmailPasswordWithData";
    }

    @Override
    public final TaskApiCall<AuthServiceClient, AuthResult> createRequest() {
        // AUTH_FEATURE is required only when neither useLegacyRequest nor skipFeatureCheck is set.
        return TaskApiCall.builder().setAutoResolveMissingFeatures(false).setFeatures((useLegacyRequest || skipFeatureCheck) ? null : new Feature[]{FirebaseFeatures.AUTH_FEATURE}).run((authServiceClient, taskCompletionSource) -> {
            resultListener = new ResultListener<>(ReauthenticateEmailPasswordCall.this, taskCompletionSource);
            // Legacy requests send email and password as plain strings
            if (useLegacyRequest) {
                // The proxy writes o() first and p() second, so the order of these arguments
                // decides which string the service receives first.
                authServiceClient.getService().resetPassword(request.o(), request.p(), serviceCallbacks);
            } else {
                authServiceClient.getService().updateProfile(request, serviceCallbacks);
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
