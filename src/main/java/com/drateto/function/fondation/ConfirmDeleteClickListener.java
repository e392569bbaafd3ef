/*
 * Confirm-button listener for the unrealized delete dialog. It reads the row's "idx" from the item
 * map the menu handler captured when the menu opened. It asks the manager to delete that record on
 * the server, then closes the dialog.
 */
package com.drateto.function.fondation;

import android.view.View;

class ConfirmDeleteClickListener
        implements View.OnClickListener {
    final UnrealizedMenuHandler handler;
    final FondationListHelper.FondationDialog modalDialog;

    public void onClick(View v) {
        FondationRealizedProfitCalculatorManager manager = handler.controller.manager;
        // The tab passed here is the one current at click time, and the manager's callback uses it
        // to decide whether to rebind the unrealized rows.
        manager.deleteUnrealizedRecord((String) handler.item.get("idx"), manager.selectedTab);
        modalDialog.dismiss();
    }

    ConfirmDeleteClickListener(UnrealizedMenuHandler handler, FondationListHelper.FondationDialog modalDialog) {

        super();
        this.handler = handler;
        this.modalDialog = modalDialog;
    }
}
