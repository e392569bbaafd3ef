/*
 * Turns the tapped position into a label from the array last shown by PopupClickListener, maps it
 * through page.priceTypeOf, applies it, and then dismisses the dialog stored on the page.
 */
package com.drateto.trade.order;

import android.view.View;
import android.widget.AdapterView;

class PopupItemClickListener implements AdapterView.OnItemClickListener {

    final PopupClickListener outer;

    PopupItemClickListener(PopupClickListener popupclicklistener) {
        outer = popupclicklistener;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterview, View view, int i, long l) {
        outer.page.applyPriceType(outer.page.priceTypeOf(outer.items[i]));
        outer.page.alertDialog.dismiss();
    }
}
