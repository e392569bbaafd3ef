/*
 * Confirm button handler for the certificate password prompt of CertificateOrder2. It accepts the
 * input when the check type is "LOGINPW" and the text matches the current user's stored value, or
 * when the type is "CAPW" and the text matches the certificate id. On success it reports
 * validateCaInputSuccess. If nothing handles that, it goes to the expiry date dialog for broker
 * "TCS" and starts renewal otherwise. On failure it reports the failure and, unless the listener
 * intercepts, shows a dialog wired to RetryClickListener and CancelUpdateClickListener.
 */
package com.drateto.securities.certificate;

import app.util.CertificateUtils;

import android.content.DialogInterface;
import android.widget.EditText;

import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;

class PasswordConfirmListener implements DialogInterface.OnClickListener {
    /**
     * 檢類型
     */
    final String checkType;
    /**
     * 產生物件
     */
    final CertificateOrder2 order;
    /**
     * 密碼輸入框
     */
    final EditText input;

    PasswordConfirmListener(CertificateOrder2 order, String checkType, EditText input) {
        this.order = order;
        this.checkType = checkType;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        UserInfo userInfo = UserGroup.getInstance().getCurrentUser();
        // The else branch runs only for "LOGINPW" with a matching entry; every other case,
        // including "CAPW", falls in here. For other check types getMp is not read.
        if (!checkType.equals("LOGINPW") || !input.getText().toString().equals(userInfo.getMp())) {
            if (checkType.equals("CAPW")) {
                String newInput = input.getText().toString();
                String certId = CertificateUtils.getCertId(order.context, order.caParams.brokerId, UserGroup.getInstance().getCurrentUser().getDecodedId());
                if (newInput.equals(certId)) {
                    // A true result means a listener took the step, so the default next dialog is
                    // skipped. Either way the method returns before reaching the failure path.
                    if (!order.notifyCaStatus(ICAOrder.Status.validateCaInputSuccess, order)) {
                        // brokerId is upper-cased first, so "tcs" also leads to the expiry date
                        // dialog.
                        if (order.caParams.brokerId.toUpperCase().equals("TCS"))
                            order.showExpiryDateDialog();
                        else
                            order.startCaRenew();
                    }

                    return;
                }
            }

            order.notifyCaStatus(ICAOrder.Status.validateCaInputFailed, order);
            // Failure is reported as validateCaInputFailed, but the intercept question is asked
            // for caUpdateValidateFailed; a true answer ends here with no dialog shown.
            if (order.orderListener != null && order.orderListener.shouldInterceptStatus(ICAOrder.Status.caUpdateValidateFailed)) {
                return;
            }

            String message = order.accInfo.getMessage("TWCA_GENKEY_LOGINPW_ALETR_MSG");
            // Broker "MLS" gets a fixed message instead of the looked-up text; this comparison is
            // case-sensitive, unlike the "TCS" check.
            if (order.accInfo.getBrokerId().equals("MLS")) {
                message = "密碼輸入錯誤";
            }
            String positiveButton = order.accInfo.getMessage("OK");
            String negativeButton = order.accInfo.getMessage("CANCEL");


            // Retry reopens the prompt with the same check type, and cancel reports cancelCaUpdate
            // and closes the dialog.
            CertificateOrder2.caDialogHost.newDialogBuilder().setTitle("訊息").setMessage(message).setPositiveButton(positiveButton, new RetryClickListener(this)).setNegativeButton(negativeButton, new CancelUpdateClickListener(this)).show();
        } else {
            if (!order.notifyCaStatus(ICAOrder.Status.validateCaInputSuccess, order)) {
                if (order.caParams.brokerId.toUpperCase().equals("TCS"))
                    order.showExpiryDateDialog();
                else
                    order.startCaRenew();
            }
        }
    }
}
