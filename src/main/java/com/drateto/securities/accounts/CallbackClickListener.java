/*
 * Relays the second dialog's positive click to the original AccountActionListener with the stored
 * account number and name; a null listener is skipped.
 */
package com.drateto.securities.accounts;

import android.content.DialogInterface;

class CallbackClickListener implements DialogInterface.OnClickListener {
    final CaMissingClickListener outer;
    CallbackClickListener(CaMissingClickListener outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (outer.listener!=null) {
            outer.listener.onAction(outer.accountNo, outer.accountName);
        }
    }
}
