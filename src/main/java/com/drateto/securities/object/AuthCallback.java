/*
 * Declares the three outcomes an authentication attempt reports: cancelled, failed or succeeded.
 */
package com.drateto.securities.object;

/** Authentication result callback. */
public interface AuthCallback {
    void onCancel();
    void onError();
    void onSuccess();
}
