/*
 * Cancel button of the password-retry dialog: reports cancelCaUpdate to the owning listener's
 * certificate order, then dismisses the dialog.
 */
package com.drateto.securities.certificate;

import android.content.DialogInterface;

class CancelUpdateClickListener implements DialogInterface.OnClickListener {
    final PasswordConfirmListener owner;

    CancelUpdateClickListener(PasswordConfirmListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.owner.order.notifyCancel(ICAOrder.Status.cancelCaUpdate);
        dialog.dismiss();
    }
}
