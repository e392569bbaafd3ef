/*
 * Click listener for the cancel button of the realized-row delete dialog that RealizedMenuHandler
 * builds. A click only dismisses the dialog, and nothing is sent to the server or removed.
 */
package com.drateto.function.fondation;

import android.view.View;

class CancelRealizedDialogClickListener
        implements View.OnClickListener {
    final RealizedMenuHandler handler;
    final FondationListHelper.FondationDialog modalDialog;

    public void onClick(View v) {
        modalDialog.dismiss();
    }

    CancelRealizedDialogClickListener(RealizedMenuHandler handler, FondationListHelper.FondationDialog modalDialog) {

        super();
        this.handler = handler;
        this.modalDialog = modalDialog;
    }
}
