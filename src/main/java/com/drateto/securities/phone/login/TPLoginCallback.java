/*
 * Contract with two notifications, onLoginStart and onLoginFinish, and setters through which
 * callers supply a state listener, a login mode, a remember-password flag, a notification target,
 * user detail and a fingerprint account.
 */
package com.drateto.securities.phone.login;

import com.drateto.securities.object.FingerprintAuthenticator;
import com.drateto.securities.object.UserDetailInfo;

public interface TPLoginCallback {

    public void onLoginFinish();

    public void onLoginStart();

    public void setStateListener(LoginStateListener listener);

    public void setLoginMode(int mode);

    public void setRememberPassword(boolean remember);

    public void setNotification(ITPNotification notify);

    public void setUserDetail(UserDetailInfo user);

    public void setAccountInfo(FingerprintAuthenticator account);

}
