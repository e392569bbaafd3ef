/*
 * Links a phone credential to the current user through the auth service and completes with the
 * rebuilt user.
 */
package auth.operations;

import com.google.android.gms.common.Feature;
import com.google.android.gms.internal.firebase_auth.zzcy;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.internal.zzj;
import com.google.firebase.auth.internal.zzp;

import apicall.ApiCall;
import checks.Preconditions;
import support.AuthFeatures;
import user.parcel.RefreshHandler;

final class LinkPhoneCredentialCall extends FinanceAnalysisPage<AuthResult, RefreshHandler> {
  private final PhoneAuthCredential phoneCredential;

  public LinkPhoneCredentialCall(PhoneAuthCredential credential) {
    super(2);
    // A null credential fails here with the message shown, rather than later inside the request.
    this.phoneCredential = Preconditions.checkNotNull(credential, "credential cannot be null");
  }

  @Override
  public final String getOperationName() {
    return "linkPhoneAuthCredential";
  }

  @Override
  public final ApiCall<AuthServiceClient, AuthResult> createApiCall() {
    return ApiCall.builder()
        .autoResolveFeatures(false)
        .features(!useLegacy && !noFeatures
            ? new Feature[] { AuthFeatures.AUTH_API }
            : null)
        .run(
            (api, callback) -> {
              taskCallback = new CallbackBridge<>(this, callback);
              if (useLegacy) {
                // The legacy path reuses signInWithPhone with the current user's N() value and the
                // credential; the current path sends the same pair wrapped in zzcy to
                // linkPhoneAuthCredential.
                api.getService().signInWithPhone(currentUser.N(), phoneCredential, callbacks);
              } else {
                api.getService()
                    .linkPhoneAuthCredential(
                        new zzcy(currentUser.N(), phoneCredential), callbacks);
              }
            })
        .build();
  }

  @Override
  public final void doExecute() {
    // Builds the user from userResponse via buildUser, passes it with tokenResponse to the
    // updater, and completes with the user wrapped in zzj.
    zzp user = FirebaseAuthOperations.buildUser(app, userResponse);
    updater.onTokenUpdated(tokenResponse, user);
    setResult(new zzj(user));
  }
}
