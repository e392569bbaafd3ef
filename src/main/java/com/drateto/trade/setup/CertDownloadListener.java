/*
 * On any button of its dialog, starts the certificate download through the owner's adapter,
 * passing the owner's decoded user ID, getMp value and service ID.
 */
package com.drateto.trade.setup;

import android.content.DialogInterface;

class CertDownloadListener implements DialogInterface.OnClickListener {

    final CertNoticeListener owner;

    CertDownloadListener(CertNoticeListener cnl) {
        owner = cnl;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.adapter.loginHelper.startCaDownload(
                owner.userInfo.getDecodedId(),
                owner.userInfo.getMp(),
                owner.accInfo.getServiceId()
        );
    }

}
