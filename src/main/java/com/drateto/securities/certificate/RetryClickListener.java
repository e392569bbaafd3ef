/*
 * Retry button of the password-failure dialog: asks the owning listener's certificate order to
 * show the password input again with the same check type.
 */
package com.drateto.securities.certificate;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener {
    final PasswordConfirmListener owner;

    RetryClickListener(PasswordConfirmListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.owner.order.showLoginPwInput(this.owner.checkType);
    }
}
