/*
 * Handles a tap in that list: priceTypeIndex turns the tapped name into a price-type index, and
 * the page's price-mode UI is applied again only when that index differs from priceType. The
 * dialog is then dismissed.
 */
package com.drateto.trade.order;

import android.view.View;
import android.widget.AdapterView;

class SideSelectItemClick implements AdapterView.OnItemClickListener {
    final SideSelectClick click;

    SideSelectItemClick(SideSelectClick click) {
        this.click = click;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        int type = this.click.page.priceTypeIndex(this.click.items[position]);
        if (this.click.page.priceType != type) {
            this.click.page.applyPriceModeUi(type);
        }
        this.click.page.alertDialog.dismiss();
    }
}
