/*
 * Click listener for the cancel button of the unrealized-row delete dialog that
 * UnrealizedMenuHandler builds. A click only dismisses the dialog, so the record, the server and
 * the stored handler are left untouched.
 */
package com.drateto.function.fondation;

import android.view.View;

class CancelDialogClickListener
        implements View.OnClickListener {
    final UnrealizedMenuHandler handler;
    final FondationListHelper.FondationDialog modalDialog;

    public void onClick(View v) {
        modalDialog.dismiss();
    }

    CancelDialogClickListener(UnrealizedMenuHandler handler, FondationListHelper.FondationDialog modalDialog) {

        super();
        this.handler = handler;
        this.modalDialog = modalDialog;
    }
}
