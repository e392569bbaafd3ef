/*
 * Opens a list dialog, titled with the MSG_FUNC string, of the page's price-type names for its
 * current mode. It keeps that list in items so SideSelectItemClick can map the tapped row back to
 * a price type.
 */
package com.drateto.trade.order;

import android.view.View;

import app.dialog.DialogHelper;

import com.drateto.securities.object.ACCInfo;

class SideSelectClick implements View.OnClickListener {
    String[] items;
    final FoStopOrderPage page;

    SideSelectClick(FoStopOrderPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View view) {
        this.items = this.page.getNamesByType(this.page.mode);
        this.page.alertDialog = DialogHelper.createListDialog(this.page.activity, this.items, ACCInfo.getString("MSG_FUNC"), false, new SideSelectItemClick(this));
        this.page.alertDialog.show();
    }
}
