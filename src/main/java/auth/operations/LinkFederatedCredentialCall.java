/*
 * Links a credential that is neither email nor phone to the current user, converting it to a
 * federated request up front.
 */
package auth.operations;

import com.google.android.gms.common.Feature;
import com.google.android.gms.internal.firebase_auth.zzcw;
import com.google.android.gms.internal.firebase_auth.zzgc;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.internal.zzj;
import com.google.firebase.auth.internal.zzp;

import apicall.ApiCall;
import checks.Preconditions;
import support.AuthFeatures;
import user.parcel.CredentialConverter;
import user.parcel.RefreshHandler;

final class LinkFederatedCredentialCall extends FinanceAnalysisPage<AuthResult, RefreshHandler> {
  private final zzgc federatedCredential;

  public LinkFederatedCredentialCall(AuthCredential credential) {
    super(2);
    Preconditions.checkNotNull(credential, "credential cannot be null");
    // Converts once at construction, with null as the second argument, so both request paths reuse
    // the same converted credential.
    this.federatedCredential = CredentialConverter.toRequest(credential, null);
  }

  @Override
  public final String getOperationName() {
    return "linkFederatedCredential";
  }

  @Override
  public final ApiCall<AuthServiceClient, AuthResult> createApiCall() {
    return ApiCall.builder()
        .autoResolveFeatures(false)
        .features(!useLegacy && !noFeatures ? new Feature[] { AuthFeatures.AUTH_API } : null)
        .run(
            (api, callback) -> {
              taskCallback = new CallbackBridge<>(this, callback);
              if (useLegacy) {
                // Both paths need currentUser to be set, since its N() value is sent with the
                // credential. The legacy method takes the two values separately; the current one
                // wraps them in zzcw.
                api.getService().linkFederatedCredential(currentUser.N(), federatedCredential, callbacks);
              } else {
                api.getService()
                    .linkWithFederatedCredential(
                        new zzcw(currentUser.N(), federatedCredential), callbacks);
              }
            })
        .build();
  }

  @Override
  public final void doExecute() {
    // Completion mirrors the other link calls: build the user, notify the updater with the token
    // response, then return the user wrapped in zzj.
    zzp user = FirebaseAuthOperations.buildUser(app, userResponse);
    updater.onTokenUpdated(tokenResponse, user);
    setResult(new zzj(user));
  }
}
