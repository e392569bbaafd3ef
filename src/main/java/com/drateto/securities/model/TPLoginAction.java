package com.drateto.securities.model;

import android.os.Message;

import app.ca.model.CertificateInfo;

import com.drateto.securities.certificate.CaOrderHandler;
import com.drateto.securities.certificate.ICAOrder;
import com.drateto.securities.object.FingerprintAuthenticator;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.ITPLoginHelper;
import com.drateto.securities.phone.login.LoginController;
import com.drateto.securities.phone.login.LoginOption;
import com.drateto.securities.tpparser.TPTelegramData;

/**
 * Callbacks a login flow can use to customise account checks, CA apply and verify steps, and
 * handling of login responses.
 */
public interface TPLoginAction {


    //定義登入狀態
    enum Status {
        loginCallback,          //設定回呼狀態
        loginCallbackFinish,    //結束回呼狀態
        startCaApply,           //開始申請CA
        cancelCaApply,          //取消CA申請
        caCheckSuccess,         //CA驗證成功
        caCheckFailed           //CA驗證失敗
    }

    /***
     * 是否為有效的帳號
     * @param enterText
     * @return
     */
    boolean isAccountValid(String enterText);

    /***
     * 進行登入畫面的呈現
     * @param loginPresenter
     */
    boolean runLoginHelper(ITPLoginHelper loginPresenter, String itemName, int position);

    /***
     * 確認是否進行登入
     */
    boolean isLoginEnabled();

    /***
     * 賦予自定義密碼檢核機制
     * @param pwd 輸入的登入密碼
     * @return
     */
    boolean checkPassword(UserInfo mItem,String pwd);

    /***
     * 是否需要進行CA登入驗證
     * @return
     */
    boolean isCaRequired(UserInfo mItem);

    /***
     * 帳號密碼填入後，可透過此函式進行驗證
     * @param pwd
     * @return
     */
    boolean checkAccountPassword(String pwd, UserInfo mItem);

    /**
     * Checks a selected account identifier. The rule for validity is left to the implementation.
     */
    boolean isValidId(String selectAccount);

    /***
     * 申請CA
     * @param caPwd CA密碼
     * @return
     */
    boolean requestCaApply(UserInfo mItem, String caPwd, CertificateInfo certificateInfo, CaOrderHandler mFetchCAOrder);

    /***
     * CA相關狀態改變時，提供狀態資訊
     * @param status CA狀態
     * @param args 狀態相關資訊
     * @return
     */
    boolean onCaStatus(ICAOrder.Status status, Object args);

    /***
     * 自訂登入流程
     * @param mItem   使用者登入資訊
     * @param newPassword   輸入的登入密碼
     * @param getTPTelegramData  登入電文
     * @return
     */
    boolean verifyLoginTelegram(UserInfo mItem, String newPassword, TPTelegramData getTPTelegramData);

    /**
     * The int comes first and the Status second; both overloads of onLoginResult and this method
     * report state, so keep argument order straight.
     */
    void onLoginStatus(int loginCallback, Status loginCallbackFinish, Object args);

    /***
     * 處理登入請求
     * @param loginController 登入相關控制
     */
    boolean handleLoginRequest(LoginController loginController);

    /***
     * 透過TPTelegramData檢核伺服器回傳結果
     * @param getTPTelegramData
     * @return
     */
    boolean checkTelegram(TPTelegramData getTPTelegramData);

    /***
     * 處理登入回應於不同狀態下的訊息
     * @param msg
     * @return
     */
    boolean onLoginMessage(Message msg, Object obj);


    /***
     * 套用登入選項
     * @param option
     * @param mItem
     */
    boolean applyLoginOption(UserInfo mItem, LoginOption option);
    /**
     * Overload taking a numeric result code. The boolean overload below takes the response object
     * and a fingerprint authenticator.
     */
    void onLoginResult(int resultCode, Object args);
    /***
     * 登入成功後動作
     * @param mItem
     */
    void onLoginSuccess(UserInfo mItem);

    /**
     * Counterpart of onLoginSuccess, given the same UserInfo for the failed attempt.
     */
    void onLoginFailed(UserInfo mItem);

    /***
     * 登入結果
     * @param getTPTelegramData
     * @param mFingerprintAuth
     */
    boolean onLoginResult(Object getTPTelegramData, FingerprintAuthenticator mFingerprintAuth);


    /***
     * 檢查登入等級
     * @param level  登入等級
     * @return  true:可進行登入流程
     *         false:結束登入流程
     */
    boolean checkLoginLevel(UserInfo mItem, int level);

    /***
     * 取得User資料
     * @param userInfo
     */
    void onUserLogin(UserInfo userInfo);


    /***
     * 檢核登入回應電文
     * @param getTPTelegramData
     * @return
     */
    boolean isTelegramValid(TPTelegramData getTPTelegramData);

    /**
     * Checks the certificate against the login password entered, for the given user.
     */
    boolean checkCertificate(UserInfo mItem, String mLoginPassword);

}
