/*
 * On each code-sent event, hands the callbacks the verification id captured at construction
 * together with ForceResendingToken.o(), regardless of the event's args.
 */
package auth.operations;

import com.google.firebase.auth.PhoneAuthProvider.ForceResendingToken;

import phoneauth.PhoneVerificationCallbacks;

final class ResendTokenListener implements CodeSentListener {
    private final String verificationId;

    ResendTokenListener(PhoneVerification phoneVerification, String verificationId) {
        this.verificationId = verificationId;
    }

    @Override
    public final void onCodeSent(PhoneVerificationCallbacks callbacks, Object... args) {
        callbacks.onCodeSent(verificationId, ForceResendingToken.o());
    }
}
