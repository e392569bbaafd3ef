/*
 * Shows a list dialog whose labels come from the page according to page.listMode: 0 order types, 1
 * markets, 2 prices, 3 price buttons. The dialog is stored on the page so PopupItemClickListener
 * can dismiss it, and the chosen array is kept in items so that listener can index the same
 * labels.
 */
package com.drateto.trade.order;

import android.view.View;

import com.drateto.securities.object.ACCInfo;

import app.dialog.DialogHelper;

class PopupClickListener implements View.OnClickListener {

    final FoStopOrderPage page;
    String[] items;

    PopupClickListener(FoStopOrderPage p) {
        page = p;
    }

    @Override
    public void onClick(View view) {
        // Cleared on each click; a listMode outside 0 to 3 leaves items null when the dialog is
        // built.
        items = null;
        if (page.listMode == 0) {
            items = page.orderTypeLabels;
        } else if (page.listMode == 1) {
            items = page.marketLabels;
        } else if (page.listMode == 2) {
            items = page.priceLabels;
        } else if (page.listMode == 3) {
            items = page.priceButtonLabels;
        }

        page.alertDialog = DialogHelper.showListDialog(page.activity, items, ACCInfo.getMessage("MSG_FUNC"), false, new PopupItemClickListener(this));
        page.alertDialog.show();
    }
}
