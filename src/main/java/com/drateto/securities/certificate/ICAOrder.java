/*
 * Contract for a certificate order flow. A caller sets it up with start6, passing the login view,
 * user info and key record, and may also set whether to check the certificate and which type to
 * use. Each setter returns an ICAOrder, so the calls can be chained. Progress reaches the caller
 * through the nested callbacks, each keyed by a Status value. Their boolean results tell the order
 * whether the caller handled or intercepted a step.
 */
package com.drateto.securities.certificate;

import android.os.Bundle;

import app.ca.model.KeyRecord;
import app.ca.model.LoginView;

import com.drateto.securities.object.UserInfo;
import com.drateto.securities.tpparser.TPTelegramData;

public interface ICAOrder {
    
    /**
     * 設定憑證流程所需的資訊
     *
     * @param loginView 登入的各項資訊
     * @param userInfo 登入交易的帳號資訊
     */
    public ICAOrder start6(LoginView loginView, UserInfo userInfo, KeyRecord keyRecord);
    
    public ICAOrder setCheckCa(boolean isCheckCa);

    /**
     * caType is a plain int here, unlike the CAType enum that CAOrderFactory switches on.
     */
    public ICAOrder setCaType(int caType);

    /**
     * PasswordConfirmListener calls shouldInterceptStatus with caUpdateValidateFailed after a
     * failed password check, and returns before showing its retry dialog when this answers true.
     */
    public static interface OrderCallback {
        /**
         * 接受回覆的telegram
         */
        public boolean onTelegram(TPTelegramData tpTelegramData, ICAOrder order);
        
        /**
         * 通知錯誤訊息
         */
        public boolean onStatusMessage(Status status, String message);
        
        /**
         * 通知目前狀態
         */
        public boolean onStatus(Status status);
        
        /**
         * 取消動作
         */
        public void onCancel();
        
        /**
         * 是否中斷一般憑證流程
         * @param status
         * @return true表示會中斷憑證啟程 ， false表示不攔截憑證流程
         */
        public boolean shouldInterceptStatus(Status status);
    }

    /** Told of each status of a certificate order; returning true stops the default handling. */
    public static interface StatusCallback {
        public boolean onStatusChanged(Status status, Object order, Bundle extras);
    }

    /** The status callback a login or page hands to a certificate order. */
    public static interface CaStatusHandler extends StatusCallback {
    }

    /** The order callback a login or page hands to a certificate order. */
    public static interface CaOrderListener extends OrderCallback {
    }

    /**
     * Same shape as StatusCallback under a different method name, with data in the place of the
     * order.
     */
    public static interface StatusHandler {
        public boolean handleStatus(Status status, Object data, Bundle extras);
    }
    
    /**
     * Values are grouped by flow step: checking, applying, updating, registering, renewing,
     * getting and uploading certificates. Most steps have start, success and failure values, and
     * some also have cancel and validation values. These are followed by dialog requests and
     * general signals such as exception and changeDialogMessage.
     */
    public static enum Status {
        onCaTelegramCallback,
        startCaCheck,//CA檢查流程開始
        caCheckSuccess,
        caCheckFailed,
        caCheckNoCA,//確認本機無CA憑證
        caCheckImport,
        caCheckUpdate,
        showCaDialog,
        showTWCAOrderDialog,
        startOpenCa,
        cancelCaOpen,
        startCaApply,
        cancelCaApply,
        caApplySuccess,
        caApplyFailed,
        caApplyValidateFailed,
            
        startCaUpdate,
        showCaUpdateDialog,
        cancelCaUpdate,
        caUpdateSuccess,
        caUpdateFailed,
        caUpdateValidateFailed,
            
        startCaRegister,
        caRegSuccess,
        caApplyRegSuccess,
        caRegFailed,
            
        startCaReNew,
        caReNewSuccess,
        caReNewFailed,
            
        startCaGet,
        caGetSuccess,
        caGetFailed,
        caGetValidateFailed,
            
            startCaUpload,
            caUploadSuccess,
            caUploadFailed,
        caUploadValidateFailed,
            
        showCaDateInputDialog,
            showCaPwInputDialog,
            showCaPwAndDateDialog,
            showCaUpdateDateInputDialog,
            showCaUpdatePwInputDialog, 
            showCaUpdatePwAndDateInputDialog,
            showCaApplyPwInputDialog,
            showCaApplyDateInputDialog,
            showCaApplyPwAndDateInputDialog,
        showLoginGetCaDialog,
        cancelLoginGetCaDialog,
        cancelCaGet,
        showLoginOrderCaDialog,
        cancelLoginOrderCaDialog,
        /**
         * PasswordConfirmListener sends this value and validateCaInputSuccess to report the result
         * of a password check.
         */
        validateCaInputFailed,
        validateCaInputSuccess,
        
        fscaRunOrderFailed,
        caImportFailed,
        caImportSuccess,
        showCaQueryDialog,
        showFscaCaPwInputDialog,
        fscaCaInputValidateFailed,
        cancelFscaCaInputDialog,
        showOpenCaDialog,
        onHandlerMessage,
        fscaCheckCaResultDialogCancel,
        telegramCallbackFailed,
        exception,
            
        startServerApplyCa,
        cancelServerApplyCa,
        serverApplyCaFailed,
        serverApplyCaValidateFailed,
        showApplyCaDialog,
        
        noReNewMsg,
        keepProgressDialog, //Dialog需要繼續存在
            
        showCaApplySuccessDialog,
        showCaApplyFailedDialog,
        changeDialogMessage,//更換dialog的文字
        hasCA,
        
        showCaDialogFinish;
	};
}
