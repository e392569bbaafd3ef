package com.drateto.securities.object;

import android.app.Dialog;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;

import androidx.fragment.app.FragmentActivity;

/**
 * Fingerprint authentication operations.
 */
public interface FingerprintAuthenticator {
    boolean isListening();

    void cancel();

    void showDialog(Dialog d);

    boolean verifyCredentials(String userId, String pin);

    void setCallback(AuthCallback cb);

    void start();

    void stop();

    void attach(FragmentActivity host);

    void setSecure(boolean enable);

    void release();

    void init(Context activity);

    void authenticate(FingerprintManager.CryptoObject cryptoObject);

    boolean isAvailable();

    boolean isSupported();

    boolean isEnrolled();

    void setEnabled(boolean v);
    boolean isEnabled();
    /** Marks the running authentication as failed (the login it guards was refused). */
    void setFailed(boolean failed);
    /** Tells the authenticator that no credentials are stored for it to unlock. */
    void setNoStoredCredentials(boolean none);
}
