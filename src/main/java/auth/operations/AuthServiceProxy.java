/*
 * Client-side binder stub for the auth service: each method packs its arguments into a Parcel from
 * obtainParcel, appends the AuthCallbacks binder last, sends it with transact under a fixed code,
 * and returns nothing. The sixteen codes form eight pairs N and N+100, where the higher code
 * always carries exactly one request parcelable and the lower one other arguments. The
 * Reauthenticate calls choose between such a pair through useLegacyRequest. Parcel contents are
 * positional, so changing the write order or a code changes what the receiving side reads.
 */
package auth.operations;

import android.os.IBinder;
import android.os.Parcel;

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

import authinternal.BaseServiceProxy;
import authinternal.ParcelWriter;

public final class AuthServiceProxy extends BaseServiceProxy implements AuthService {
    AuthServiceProxy(IBinder binder) {
        super(binder, "com.google.firebase.auth.api.internal.IFirebaseAuthService");
    }

    @Override
    public final void signInWithPhone(String phoneNumber, PhoneAuthCredential phoneCredential, AuthCallbacks authCallbacks) {
        Parcel obtain = obtainParcel();
        // The phone number string is written before the credential; code 23 sends the same
        // credential without it.
        obtain.writeString(phoneNumber);
        ParcelWriter.writeParcelable(obtain, phoneCredential);
        ParcelWriter.writeBinder(obtain, authCallbacks);
        transact(24, obtain);
    }

    @Override
    public final void linkWithEmail(EmailAuthCredential emailCredential, AuthCallbacks authCallbacks) {
        Parcel obtain = obtainParcel();
        ParcelWriter.writeParcelable(obtain, emailCredential);
        ParcelWriter.writeBinder(obtain, authCallbacks);
        // Pairs with code 129, which sends a request parcelable in place of the bare
        // EmailAuthCredential.
        transact(29, obtain);
    }

    @Override
    public final void linkFederatedCredential(String uid, zzgc credentialRequest, AuthCallbacks authCallbacks) {
        Parcel obtain = obtainParcel();
        // Unlike code 3, this call puts a uid string ahead of the zzgc parcelable.
        obtain.writeString(uid);
        ParcelWriter.writeParcelable(obtain, credentialRequest);
        ParcelWriter.writeBinder(obtain, authCallbacks);
        transact(12, obtain);
    }

    @Override
    public final void linkPhoneAuthCredential(zzcy request, AuthCallbacks authCallbacks) {
        Parcel obtain = obtainParcel();
        ParcelWriter.writeParcelable(obtain, request);
        ParcelWriter.writeBinder(obtain, authCallbacks);
        // Pairs with code 24, which sends a phone number and a PhoneAuthCredential instead of one
        // request.
        transact(124, obtain);
    }

    @Override
    public final void getAccessTokenLegacy(String token, AuthCallbacks authCallbacks) {
        Parcel obtain = obtainParcel();
        // The only call whose sole argument is a string; its paired code 101 sends a request
        // parcelable instead.
        obtain.writeString(token);
        ParcelWriter.writeBinder(obtain, authCallbacks);
        transact(1, obtain);
    }

    @Override
    public final void createUserWithEmail(zzdm request, AuthCallbacks authCallbacks) {
        Parcel obtain = obtainParcel();
        ParcelWriter.writeParcelable(obtain, request);
        ParcelWriter.writeBinder(obtain, authCallbacks);
        // Pairs with code 3; ReauthenticateCredentialCall sends here when useLegacyRequest is
        // false.
        transact(103, obtain);
    }

    @Override
    public final void resetPassword(String email, String password, AuthCallbacks authCallbacks) {
        Parcel obtain = obtainParcel();
        // Email then password: Parcel values are read back by position, so swapping these writes
        // swaps them on arrival.
        obtain.writeString(email);
        obtain.writeString(password);
        ParcelWriter.writeBinder(obtain, authCallbacks);
        // Code 8 pairs with 108; ReauthenticateEmailPasswordCall uses it on the legacy path.
        transact(8, obtain);
    }

    @Override
    public final void updateProfile(zzdq request, AuthCallbacks authCallbacks) {
        Parcel obtain = obtainParcel();
        ParcelWriter.writeParcelable(obtain, request);
        ParcelWriter.writeBinder(obtain, authCallbacks);
        // Reached from ReauthenticateEmailPasswordCall when useLegacyRequest is false.
        transact(108, obtain);
    }

    @Override
    public final void linkEmailCredential(zzds request, AuthCallbacks authCallbacks) {
        Parcel obtain = obtainParcel();
        ParcelWriter.writeParcelable(obtain, request);
        ParcelWriter.writeBinder(obtain, authCallbacks);
        // Reached from ReauthenticateEmailLinkCall when useLegacyRequest is false; its legacy path
        // uses code 29.
        transact(129, obtain);
    }

    @Override
    public final void signInWithPhoneCredential(PhoneAuthCredential phoneCredential, AuthCallbacks authCallbacks) {
        Parcel obtain = obtainParcel();
        ParcelWriter.writeParcelable(obtain, phoneCredential);
        ParcelWriter.writeBinder(obtain, authCallbacks);
        // Legacy path of ReauthenticatePhoneCall; code 123 is the request-object counterpart.
        transact(23, obtain);
    }

    @Override
    public final void signInWithFederatedCredential(zzgc credential, AuthCallbacks authCallbacks) {
        Parcel obtain = obtainParcel();
        ParcelWriter.writeParcelable(obtain, credential);
        ParcelWriter.writeBinder(obtain, authCallbacks);
        // Legacy path of ReauthenticateCredentialCall.
        transact(3, obtain);
    }

    @Override
    public final void sendEmailVerification(zzdu request, AuthCallbacks authCallbacks) {
        Parcel obtain = obtainParcel();
        ParcelWriter.writeParcelable(obtain, request);
        ParcelWriter.writeBinder(obtain, authCallbacks);
        // Reached from ReauthenticatePhoneCall when useLegacyRequest is false.
        transact(123, obtain);
    }

    @Override
    public final void linkWithFederatedCredential(zzcw request, AuthCallbacks authCallbacks) {
        Parcel obtain = obtainParcel();
        ParcelWriter.writeParcelable(obtain, request);
        ParcelWriter.writeBinder(obtain, authCallbacks);
        // Request-object counterpart of code 12.
        transact(112, obtain);
    }

    @Override
    public final void refreshIdToken(zzcq request, AuthCallbacks authCallbacks) {
        Parcel obtain = obtainParcel();
        ParcelWriter.writeParcelable(obtain, request);
        ParcelWriter.writeBinder(obtain, authCallbacks);
        transact(101, obtain);
    }

    @Override
    public final void getAccountInfo(zzcu request, AuthCallbacks authCallbacks) {
        Parcel obtain = obtainParcel();
        ParcelWriter.writeParcelable(obtain, request);
        ParcelWriter.writeBinder(obtain, authCallbacks);
        // Request-object counterpart of code 11.
        transact(111, obtain);
    }

    @Override
    public final void updateEmailAndPasswordLegacy(String currentEmail, String newEmail, String password, AuthCallbacks authCallbacks) {
        Parcel obtain = obtainParcel();
        // Three strings in the order current email, new email, password; the receiver tells them
        // apart only by position.
        obtain.writeString(currentEmail);
        obtain.writeString(newEmail);
        obtain.writeString(password);
        ParcelWriter.writeBinder(obtain, authCallbacks);
        transact(11, obtain);
    }
}
