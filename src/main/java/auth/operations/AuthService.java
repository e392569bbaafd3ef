/*
 * Declares the requests that can be sent to the auth service, each taking the request data plus an
 * AuthCallbacks that later receives the outcome. The call classes choose between a current method
 * and a deprecated one through their useLegacy flag: refreshIdToken or getAccessTokenLegacy,
 * linkEmailCredential or linkWithEmail, linkWithFederatedCredential or linkFederatedCredential,
 * and linkPhoneAuthCredential or signInWithPhone.
 */
package auth.operations;

import android.os.IInterface;

import com.google.android.gms.internal.firebase_auth.zzcq;
import com.google.android.gms.internal.firebase_auth.zzcu;
import com.google.android.gms.internal.firebase_auth.zzcw;
import com.google.android.gms.internal.firebase_auth.zzcy;
import com.google.android.gms.internal.firebase_auth.zzdm;
import com.google.android.gms.internal.firebase_auth.zzdq;
import com.google.android.gms.internal.firebase_auth.zzds;
import com.google.android.gms.internal.firebase_auth.zzdu;
import com.google.android.gms.internal.firebase_auth.zzgc;
import com.google.firebase.auth.EmailAuthCredential;
import com.google.firebase.auth.PhoneAuthCredential;

public interface AuthService extends IInterface {

  void getAccountInfo(zzcu request, AuthCallbacks callback);

  @Deprecated
  void getAccessTokenLegacy(String accessToken, AuthCallbacks callback);

  void refreshIdToken(zzcq request, AuthCallbacks callback);

  @Deprecated
  void signInWithPhoneCredential(PhoneAuthCredential credential, AuthCallbacks callback);

  /**
   * Receives a zzcw built from the current user's N() value and the federated credential; the
   * legacy linkFederatedCredential takes those same two values as separate arguments.
   */
  void linkWithFederatedCredential(
      zzcw request, AuthCallbacks callback);

  void linkPhoneAuthCredential(zzcy request, AuthCallbacks callback);

  void linkEmailCredential(zzds request, AuthCallbacks callback);

  @Deprecated
  void linkWithEmail(
      EmailAuthCredential credential,
      AuthCallbacks callback);

  @Deprecated
  void linkFederatedCredential(
      String tenantId, zzgc credential, AuthCallbacks callback);

  @Deprecated
  void signInWithFederatedCredential(zzgc credential, AuthCallbacks callback);

  /**
   * LinkPhoneCredentialCall uses this as its legacy path, passing the current user's N() value
   * first.
   */
  @Deprecated
  void signInWithPhone(
      String requestCredential, PhoneAuthCredential phoneCredential, AuthCallbacks callback);

  void sendEmailVerification(zzdu request, AuthCallbacks callback);

  void updateProfile(zzdq request, AuthCallbacks callback);

  @Deprecated
  void resetPassword(String email, String code, AuthCallbacks callback);

  void createUserWithEmail(zzdm request, AuthCallbacks callback);

  @Deprecated
  void updateEmailAndPasswordLegacy(
      String currentPassword, String newEmail, String newPassword, AuthCallbacks callback);
}
