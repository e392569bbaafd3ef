/*
 * Declares the result callbacks that an auth service invokes to report the outcome of a request.
 * AuthCallbacksStub decodes each incoming transaction code into one of these calls. The call
 * classes hand an instance to AuthService methods, so the reply arrives here asynchronously.
 */
package auth.operations;

import android.os.IInterface;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.firebase_auth.zzek;
import com.google.android.gms.internal.firebase_auth.zzem;
import com.google.android.gms.internal.firebase_auth.zzeq;
import com.google.android.gms.internal.firebase_auth.zzfa;
import com.google.android.gms.internal.firebase_auth.zzff;
import com.google.android.gms.internal.firebase_auth.zzfq;
import com.google.firebase.auth.PhoneAuthCredential;

public interface AuthCallbacks extends IInterface {

  void onAccountResult(zzff status);

  void onSignInResult(zzff status, zzfa response);

  void onTokenResult(zzeq response);

  void onUserInfo(zzem response);

  void onFailure(Status status);

  void onSuccess();

  void onSignOut();

  void onComplete();

  void onCodeSent(String sessionInfo);

  void onEmailLinkSent(zzek response);

  void onVerificationId(String verificationId);

  void onTokenRefresh(String token);

  void onRecaptchaParams(zzfq status);

  void onPhoneCredentialVerified(PhoneAuthCredential response);

  /**
   * Carries both a status and a credential in one call, decoded in that order.
   */
  void onPhoneAuthResult(Status status, PhoneAuthCredential response);
}
