/*
 * Handles the positive click of the missing-certificate dialog from AccountHelper: when ACCInfo
 * allows certificate download it opens a second dialog whose positive button, a
 * CallbackClickListener, passes accountNo and accountName to listener; otherwise the click does
 * nothing further.
 */
package com.drateto.securities.accounts;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.drateto.securities.object.ACCInfo;

class CaMissingClickListener implements DialogInterface.OnClickListener {
    /**
     * Package-private so CallbackClickListener can read them.
     */
    final ACCInfo info;
    final AccountHelper.AccountActionListener listener;
    final Context context;
    final String accountNo;
    final String accountName;

    CaMissingClickListener(ACCInfo info, Context ctx,
                           AccountHelper.AccountActionListener listener,
                           String account, String name) {
        this.info = info;
        this.context = ctx;
        this.listener = listener;
        this.accountNo = account;
        this.accountName = name;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (this.info.isCertDownloadEnabled()) {
            new AlertDialog.Builder(context)
                    .setTitle("下載行動憑證訊息")
                    .setMessage(ACCInfo.getMessage(""))
                    .setPositiveButton(ACCInfo.getMessage(""),
                            new CallbackClickListener(this))
                    .show();
        }
    }
}
