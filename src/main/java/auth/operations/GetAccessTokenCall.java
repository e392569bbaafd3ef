/*
 * Refreshes a user's token from a refresh token and reports the result as a TokenResult.
 */
package auth.operations;

import android.text.TextUtils;

import com.google.android.gms.common.Feature;
import com.google.android.gms.internal.firebase_auth.zzcq;

import apicall.ApiCall;
import checks.Preconditions;
import support.AuthFeatures;
import tokens.TokenResult;
import user.parcel.RefreshHandler;

final class GetAccessTokenCall
    extends FinanceAnalysisPage<
        TokenResult,
        RefreshHandler> {
  private final zzcq refreshTokenRequest;

  public GetAccessTokenCall(String refreshToken) {
    super(1);
    // Rejects a null or empty refresh token before wrapping it in the request.
    Preconditions.checkNotEmpty(refreshToken, "refresh token cannot be null");
    refreshTokenRequest = new zzcq(refreshToken);
  }

  @Override
  public final String getOperationName() {
    return "getAccessToken";
  }

  @Override
  public final ApiCall<AuthServiceClient, TokenResult> createApiCall() {
    // The AUTH_API feature is required only on the current path with noFeatures unset; otherwise
    // no features are requested.
    return ApiCall.builder()
        .autoResolveFeatures(false)
        .features(!useLegacy && !noFeatures ?  new Feature[] { AuthFeatures.AUTH_API } : null)
        .run(
            (api, callback) -> {
              // A fresh CallbackBridge is stored for each run, linking this call to the task
              // callback the builder supplies.
              taskCallback = new CallbackBridge<>(this, callback);
              if (useLegacy) {
                api.getService().getAccessTokenLegacy(refreshTokenRequest.o(), callbacks);
              } else {
                api.getService().refreshIdToken(refreshTokenRequest, callbacks);
              }
            })
        .build();
  }

  @Override
  public final void doExecute() {
    // When the response's r() is null or empty, it is filled from the request's own o() value
    // before the updater sees it.
    if (TextUtils.isEmpty(tokenResponse.r())) {
      tokenResponse.o(refreshTokenRequest.o());
    }
    updater.onTokenUpdated(tokenResponse, currentUser);
    setResult(com.google.firebase.auth.internal.b_2.a(tokenResponse.t()));
  }
}
