/*
 * Links an email credential to the current user and returns the updated user as an AuthResult.
 */
package auth.operations;

import com.google.android.gms.common.Feature;
import com.google.android.gms.internal.firebase_auth.zzds;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.EmailAuthCredential;
import com.google.firebase.auth.internal.zzj;
import com.google.firebase.auth.internal.zzp;

import apicall.ApiCall;
import checks.Preconditions;
import support.AuthFeatures;
import user.parcel.RefreshHandler;

final class LinkEmailCredentialCall extends FinanceAnalysisPage<AuthResult, RefreshHandler> {

  private final EmailAuthCredential emailCredential;

  public LinkEmailCredentialCall(EmailAuthCredential credential) {
    super(2);
    emailCredential = Preconditions.checkNotNull(credential, "credential cannot be null");
  }

  @Override
  public final String getOperationName() {
    return "linkEmailAuthCredential";
  }

  @Override
  public final ApiCall<AuthServiceClient, AuthResult> createApiCall() {
    return ApiCall.builder()
        .autoResolveFeatures(false)
        .features(!useLegacy && !noFeatures ? new Feature[] { AuthFeatures.AUTH_API } : null)
        .run(
            (api, callback) -> {
              taskCallback = new CallbackBridge<>(this, callback);
              // The request is built from the credential's r() applied to currentUser, so
              // currentUser must be set before the call runs.
              zzds request =
                  new zzds(emailCredential.r(currentUser));
              if (useLegacy) {
                // The legacy path unwraps the request with o() and calls the deprecated
                // linkWithEmail; otherwise the whole request goes to linkEmailCredential.
                api.getService().linkWithEmail(request.o(), callbacks);
              } else {
                api.getService().linkEmailCredential(request, callbacks);
              }
            })
        .build();
  }

  @Override
  public final void doExecute() {
    // Builds the user from the app and the server's user response, hands the token response and
    // that user to the updater, then completes with the user wrapped in zzj.
    zzp user = FirebaseAuthOperations.buildUser(app, userResponse);
    updater.onTokenUpdated(tokenResponse, user);
    setResult(new zzj(user));
  }
}
