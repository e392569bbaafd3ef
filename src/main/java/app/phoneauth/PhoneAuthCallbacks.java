/*
 * Abstract receiver for phone-number verification events. Subclasses must handle completion, which
 * delivers a credential, and failure, which delivers a FirebaseException. By default onCodeSent
 * does nothing and the auto-retrieval timeout only logs an error.
 */
package app.phoneauth;

import com.google.firebase.FirebaseException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider.ForceResendingToken;

import logging.TagLogger;

/**
 * 전화번호 인증 진행 상황을 전달받는 콜백.
 */
public abstract class PhoneAuthCallbacks {
    private static final TagLogger logger = new TagLogger("PhoneAuthProvider");

    public abstract void onVerificationCompleted(PhoneAuthCredential credential);

    public abstract void onVerificationFailed(FirebaseException firebaseException);

    public void onCodeSent(String verificationToken, ForceResendingToken forceResendingToken) {
    }

    public void onCodeAutoRetrievalTimeOut(String verificationToken) {
        logger.e("Sms auto retrieval timed-out.");
    }
}
