/*
 * Confirm-button listener for the realized delete dialog. The menu index chosen earlier sets the
 * scope. Index 0 deletes the row at the handler's position, index 1 passes null so the manager
 * deletes every realized record, and any other index only closes the dialog.
 */
package com.drateto.function.fondation;

import android.view.View;

import java.util.HashMap;

class ConfirmDeleteRealizedClickListener
        implements View.OnClickListener {
    final RealizedMenuHandler handler;
    final int index;
    final FondationListHelper.FondationDialog modalDialog;

    public void onClick(View v) {
        FondationRealizedProfitCalculatorManager manager = handler.controller.manager;

        if (index == 0) {
            // The position indexes the manager's filteredList, not realizedList, so the filtered
            // list must still be the one the tapped row was bound from.
            manager.deleteRealizedRecord((String) ((HashMap) manager.filteredList.get(handler.position)).get("idx"), manager.selectedTab);
        } else if (index == 1) {
            manager.deleteRealizedRecord(null, manager.selectedTab);
        }

        modalDialog.dismiss();
    }

    ConfirmDeleteRealizedClickListener(RealizedMenuHandler handler, int index, FondationListHelper.FondationDialog modalDialog) {

        super();
        this.handler = handler;
        this.index = index;
        this.modalDialog = modalDialog;
    }
}
