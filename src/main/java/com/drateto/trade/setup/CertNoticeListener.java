/*
 * Handles the button of the notice that reports a missing certificate. When certificate download
 * is enabled, it opens a second notice, and the OK button of that notice starts the download
 * through CertDownloadListener. The context, account info, adapter and user are kept in
 * package-visible fields so that CertDownloadListener can read them.
 */
package com.drateto.trade.setup;

import android.content.Context;
import android.content.DialogInterface;

import app.dialog.DialogHelper;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserInfo;
import com.drateto.trade.account.TPLibAdapter;

class CertNoticeListener implements DialogInterface.OnClickListener {

    final Context context;
    final ACCInfo accInfo;
    final TPLibAdapter adapter;
    final UserInfo userInfo;

    CertNoticeListener(Context context, ACCInfo accInfo, TPLibAdapter adapter, UserInfo userInfo) {
        this.context = context;
        this.accInfo = accInfo;
        this.adapter = adapter;
        this.userInfo = userInfo;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The flag is read from the ACCInfo singleton, not the stored accInfo field; when it is
        // off, the click does nothing more.
        if (ACCInfo.getInstance().isCaDownloadEnabled()) {
            DialogHelper.createNoticeDialog(
                    context,
                    -999,
                    "下載行動憑證訊息",
                    ACCInfo.getMessage("CA_DL_FORWARD_W"),
                    ACCInfo.getMessage("OK"),
                    new CertDownloadListener(this),
                    true
            ).show();
        }
    }
}
