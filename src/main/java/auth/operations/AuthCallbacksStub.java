/*
 * Receives binder transactions for the auth callback interface and forwards each one to the
 * matching AuthCallbacks method, which a concrete subclass supplies. The transaction code alone
 * selects the method. Arguments are read from the data parcel in the order they were written.
 */
package auth.operations;

import android.os.Parcel;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.firebase_auth.zzek;
import com.google.android.gms.internal.firebase_auth.zzem;
import com.google.android.gms.internal.firebase_auth.zzeq;
import com.google.android.gms.internal.firebase_auth.zzfa;
import com.google.android.gms.internal.firebase_auth.zzff;
import com.google.android.gms.internal.firebase_auth.zzfq;
import com.google.firebase.auth.PhoneAuthCredential;

import support.BinderStub;
import support.ParcelUtils;

/** Dispatches incoming transactions to the callback methods by transaction code. */
public abstract class AuthCallbacksStub extends BinderStub implements AuthCallbacks {

  public AuthCallbacksStub() {
    // Passes the interface descriptor string to BinderStub, tying this stub to the auth callbacks
    // interface.
    super("com.google.firebase.auth.api.internal.IFirebaseAuthCallbacks");
  }

  @Override
  protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
    // Codes do not follow the declaration order in AuthCallbacks: 4 goes to onRecaptchaParams and
    // 13 to onComplete, so the mapping must be kept exactly as written.
    switch (code) {
      case 1:
        onAccountResult(ParcelUtils.readParcelable(data, zzff.CREATOR));
        break;
      case 2:
        {
          // Reads the zzff value before the zzfa value; swapping the reads would decode the wrong
          // bytes for both.
          onSignInResult(
                  ParcelUtils.readParcelable(data, zzff.CREATOR),
                  ParcelUtils.readParcelable(data, zzfa.CREATOR));
          break;
        }
      case 3:
        onTokenResult(ParcelUtils.readParcelable(data, zzeq.CREATOR));
        break;
      case 4:
        onRecaptchaParams(ParcelUtils.readParcelable(data, zzfq.CREATOR));
        break;
      case 5:
        onFailure(ParcelUtils.readParcelable(data, Status.CREATOR));
        break;
      case 6:
        onSignOut();
        break;
      case 7:
        onSuccess();
        break;
      case 8:
        // Codes 8, 9 and 11 carry a bare string rather than a parcelable.
        onVerificationId(data.readString());
        break;
      case 9:
        onCodeSent(data.readString());
        break;
      case 10:
        onPhoneCredentialVerified(ParcelUtils.readParcelable(data, PhoneAuthCredential.CREATOR));
        break;
      case 11:
        onTokenRefresh(data.readString());
        break;
      case 12:
        // Status is read first, then the credential.
        onPhoneAuthResult(
            ParcelUtils.readParcelable(data, Status.CREATOR),
            ParcelUtils.readParcelable(data, PhoneAuthCredential.CREATOR));
        break;
      case 13:
        onComplete();
        break;
      case 14:
        onEmailLinkSent(ParcelUtils.readParcelable(data, zzek.CREATOR));
        break;
      case 15:
        onUserInfo(ParcelUtils.readParcelable(data, zzem.CREATOR));
        break;
      default:
        // Any code outside 1 to 15 is reported as unhandled; every mapped code returns true after
        // its callback runs.
        return false;
    }
    return true;
  }
}
