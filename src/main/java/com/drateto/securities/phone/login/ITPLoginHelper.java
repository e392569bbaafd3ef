/*
 * Contract for the object that drives the login screen. The login flow, account pages and
 * certificate pages call it to show status and dialogs, read cached data, check certificates,
 * handle server responses and telegrams, and manage session and auto-login settings. Extending
 * Serializable lets an implementation be stored or passed as a Serializable value, provided its
 * fields are serializable. Every default method only forwards to an abstract one: key lookups go
 * to getCachedData, progress and message calls go to hideLoginProgress or showStatus, and the size
 * getters go to getStatusCode. An implementation therefore only supplies the abstract methods.
 */
package com.drateto.securities.phone.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;

import app.ca.model.KeyRecord;
import app.ca.model.LoginView;

import com.drateto.securities.certificate.ICACallBack;
import com.drateto.securities.certificate.ICAOrder;
import com.drateto.securities.model.TPLoginAction;
import com.drateto.securities.object.FingerprintAuthenticator;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.tpparser.TPTelegramData;


import java.io.Serializable;

/**
 * TPLogin的輔助介面
 *
 */
public interface ITPLoginHelper extends Serializable {

    ICAOrder.StatusCallback getOrderResult();

    void showLoginMessage(String message);

    void showAlert(String title, String message);

    int parseResultCode(String code);

    void refreshUi();

    void checkAccounts();

    /**
     * Also answers the getSize and getTextSize aliases, so overriding it changes both.
     */
    int getStatusCode(String code);

    /**
     * Target of the showProgress, showProgressDialog and showMessage aliases.
     */
    void showStatus(String message);

    void startLogin(String code, TPLogin.ServerBackListener listener);

    /**
     * This is the single lookup behind every key-based default method; any null it returns counts
     * as an absent key, whatever the cause.
     */
    Object getCachedData(String keyPathResolver);

    void showInfo(String message);

    String formatMessage(String title, String message);

    void setAccountAndId(String account, String id);

    void setStatusText(String paramString);

    void dismissDialog();

    Activity getActivity();

    Dialog getDialog();

    void onLoginCallback(LoginStateListener keyPathResolver, String message);

    void notifyPermissions(String[] permissions);

    void handleMissingPermissions(String[] permissions);

    void saveCredentials(String account, String id);

    void showLoginError();

    /**
     * Target of all three progress-closing aliases; none of them calls dismissDialog.
     */
    void hideLoginProgress();

    void setCertificateRequired(boolean required);

    boolean isCertificateRequired();

    boolean initCertificate(Context context, LoginController controller);

    void showCertificateDialog(String paramString1, String paramString2, String paramString3);

    boolean verifyCertificate(UserInfo userInfo, KeyRecord KeyRecord, ICACallBack.CAType caType, String paramString, int paramInt);

    void handleServerResponse(TelegramListener telegramListener, int paramInt, String paramString1, String paramString2, String paramString3);

    /**
     * Target of the sendTelegram and sendSubCommand aliases.
     */
    void updateUserData(TelegramListener telegramListener, String message);

    boolean isSessionValid();

    void disconnect();

    /**
     * Also answers getLoginView and getTelegramSender.
     */
    LoginView getCertificateData();

    TPLoginCallback createLoginTask(TPLoginInfo loginInfo, UserInfo userInfo, FingerprintAuthenticator fpAuth);

    TPLoginDialog createLoginDialog(LoginStateListener resolver, ITPNotification notificationHandler, FingerprintAuthenticator fingerprintAuthenticator);

    boolean handleMessage(Message paramMessage, Object paramObject);

    void showMessageDialog(String message, DialogInterface.OnDismissListener itemData);

    void sendMessage(Message paramMessage);

    void release();

    TPLoginAction getLoginAction();

    void setUserInfo(UserInfo userInfo);

    String getCurrentMessage();

    String getAccountNumber();

    void setAccountNumber(String accountNumber);

    boolean isAutoLogin();

    void setAutoLoginEnabled(boolean b);

    ICAOrder.OrderCallback getCertificateOrder();

    void cancelLogin();

    void attachContext(Context context);

    boolean handleCertificateStatus(ICAOrder.Status orderStatus, Object data);

    void requestLoginPermissions(String loginAccount, LoginStateListener resolver, String[] accountId);

    void onResultReceived(Object result);

    Object getLoginResult();

    void onActionResult(int code, TPLoginAction.Status sendStatus, Object message);

    boolean isCertificateValid();

    boolean handleNotification(int code, ITPNotification notificationHandler, FingerprintAuthenticator fingerprintAuthenticator);

    boolean isNetworkAvailable();
    void setTitle(String message);

    /**
     * Also returned by getServerTime.
     */
    long getLoginTime();

    void saveLoginInfo(String paramString1, String paramString2, String paramString3, String paramString4);

    boolean handleTelegram(TPTelegramData telegramData);

    int resolveCode(int code);

    void setProgressVisible(boolean visible);

    void setCancelable(boolean cancelable);

    void finishLoginFlow();

    boolean isLoginInProgress();

    // The same operations under the names some callers use.

    /** Whether the login's cached broker data holds key. */
    default boolean checkAccountFormat(String key) {
        return getCachedData(key) != null;
    }

    /**
     * hasProperty, hasParameter and containsKey each repeat this presence test rather than calling
     * checkAccountFormat, so changing one leaves the others unchanged.
     */
    default boolean hasProperty(String key) {
        return getCachedData(key) != null;
    }

    default boolean hasParameter(String key) {
        return getCachedData(key) != null;
    }

    default boolean containsKey(String key) {
        return getCachedData(key) != null;
    }

    /**
     * getProperty, getParameter and getValue return getCachedData's untyped result unchanged, null
     * included.
     */
    default Object getProperty(String key) {
        return getCachedData(key);
    }

    default Object getParameter(String key) {
        return getCachedData(key);
    }

    default Object getValue(String key) {
        return getCachedData(key);
    }

    default void dismissProgress() {
        hideLoginProgress();
    }

    default void hideProgress() {
        hideLoginProgress();
    }

    default void dismissProgressDialog() {
        hideLoginProgress();
    }

    default void showProgress(String message) {
        showStatus(message);
    }

    default void showProgressDialog(String message) {
        showStatus(message);
    }

    default void refresh() {
        refreshUi();
    }

    /**
     * Both getSize and getTextSize return the status code for the given key.
     */
    default int getSize(String key) {
        return getStatusCode(key);
    }

    default int getTextSize(String key) {
        return getStatusCode(key);
    }

    /**
     * Both getLoginView and getTelegramSender return the LoginView from getCertificateData.
     */
    default LoginView getLoginView() {
        return getCertificateData();
    }

    default LoginView getTelegramSender() {
        return getCertificateData();
    }

    default void showDialog(String title, String message) {
        showAlert(title, message);
    }

    /**
     * Hands the Message to sendMessage unchanged.
     */
    default void notifyMessage(Message message) {
        sendMessage(message);
    }

    // Members the login flow, the account pages and the certificate pages call.
    void retryGetServerBack(String serverToken);
    boolean isRestricted();
    void setBusy(boolean busy);
    boolean isLoginSuspended();
    void setProxyIPs(String[] proxyIPs);
    void addServerIP(String ip);
    void addGroupServerIP(String group, String ip);
    void connectServer(TPLogin.MessageListener listener);
    void setProdID(String prodID);
    boolean tryAutoLogin(int loginMode, TPLogin tpLogin, FingerprintAuthenticator authenticator);
    void setLoginMessage(String message);
    void applyAutoSettings();
    void processPendingItems();
    int getErrorMessageResId(int code);
    boolean processTelegram(TPTelegramData telegramData);
    void saveLoginId(String loginId);
    boolean isFirstLoginEnabled();
    void setLoginUser(UserInfo userInfo);
    void onTelegramHandled();
    void setAutoLogout(boolean autoLogout);
    boolean interceptMessage(Message message, String statusMessage);
    void closeApp();
    void switchPage(String page, Object data, Object extra);
    void clearLoginData();
    void onLogout();
    /**
     * Returns the login time from getLoginTime rather than a separate clock reading.
     */
    default long getServerTime() {
        return getLoginTime();
    }
    boolean isProgressShowing();
    void setLoginDone(boolean done);
    void setDisplayName(String name);
    /**
     * The three setLoginTarget overloads are chosen by argument type, so a bare null argument is
     * ambiguous and will not compile without a cast.
     */
    void setLoginTarget(String id);
    void setLoginTarget(String[] ids);
    void setLoginTarget(UserInfo userInfo);
    void startCaDownload(String id, String mp, String serviceId);
    /**
     * hasKey, hasPref and hasPropertyKey repeat the same non-null test on getCachedData.
     */
    default boolean hasKey(String key) {
        return getCachedData(key) != null;
    }
    default boolean hasPref(String key) {
        return getCachedData(key) != null;
    }
    default boolean hasPropertyKey(String key) {
        return getCachedData(key) != null;
    }
    default Object getPref(String key) {
        return getCachedData(key);
    }
    default Object getPropertyValue(String key) {
        return getCachedData(key);
    }
    default void showMessage(String message) {
        showStatus(message);
    }
    /**
     * Both sendTelegram and sendSubCommand forward the same listener and message to updateUserData
     * and send nothing themselves.
     */
    default void sendTelegram(TelegramListener listener, String message) {
        updateUserData(listener, message);
    }
    default void sendSubCommand(TelegramListener listener, String message) {
        updateUserData(listener, message);
    }
}
