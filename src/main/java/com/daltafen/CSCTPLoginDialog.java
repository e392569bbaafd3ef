package com.daltafen;

import com.drateto.securities.object.FingerprintAuthenticator;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.phone.login.ITPLoginHelper;
import com.drateto.securities.phone.login.ITPNotification;
import com.drateto.securities.phone.login.LoginStateListener;
import com.drateto.securities.phone.login.TPLogin;
import com.drateto.securities.phone.login.TPLoginDialog;
import com.drateto.securities.phone.login.TPLoginInfo;

/**
 * The product's trade login dialog: instead of the library's form it hands the running login to
 * the login helper, which keeps it (TPLibAdapter.currentLogin) and opens the product's own login
 * page (CustomTpLogin, CSCTPLogin). The library's form is shown only when the helper declines.
 * The page's login button resumes the login here (startLogin): the page sends its own login
 * request when it is the current page (the helper's auto login, CSCTPLogin.isFlagged). Where no
 * login is handed in, the dialog starts one.
 */
public class CSCTPLoginDialog extends TPLoginDialog {
    private final ITPNotification notification;
    private final FingerprintAuthenticator fingerprintAuthenticator;

    public CSCTPLoginDialog(ITPLoginHelper helper, LoginStateListener listener, ITPNotification notification,
            TPLoginInfo loginInfo, FingerprintAuthenticator fingerprintAuthenticator) {
        super(helper, listener, notification, loginInfo, fingerprintAuthenticator);
        this.notification = notification;
        this.fingerprintAuthenticator = fingerprintAuthenticator;
    }

    @Override
    public void showDefaultLoginDialog() {
        if (notification == null) {
            // no running login handed in (加入帳號): start one, as TPLibAdapter.startLogin does,
            // whose own dialog brings up the login page
            new TPLogin(loginHelper, loginInfo, fingerprintAuthenticator).restartFlow(8);
        } else if (!loginHelper.handleNotification(0, notification, fingerprintAuthenticator)) {
            super.showDefaultLoginDialog();
        }
    }

    @Override
    public void startLogin() {
        if (!loginHelper.isAutoLogin()) {
            // the login page not the current page (its fingerprint prompt, left over the menu after
            // the quick login was turned on, took a finger): the login checks the certificate of the
            // user logged in
            if (UserGroup.getInstance().getCurrentUser() != null) {
                setLoginName(UserGroup.getInstance().getCurrentUser().getDecodedId());
            }
            super.startLogin();
        }
    }
}
