/*
 * Opens the category picker when the category selector is tapped. It passes the dialog's category
 * names and a listener that holds a reference back to this object and to its selector view.
 */
package com.drateto.trade.seldarex.widget.search;

import android.view.View;
import android.widget.TextView;

class CategoryClickListener implements View.OnClickListener {
    final OptionSearchWindow searchWindow;
    final TextView categoryView;

    CategoryClickListener(OptionSearchWindow searchWindow, TextView categoryView) {
        this.searchWindow = searchWindow;
        this.categoryView = categoryView;
    }

    @Override
    public void onClick(View v) {
        // 換類別
        searchWindow.showPickerDialog(
                "類別",
                searchWindow.categories,
                new CategoryItemClickListener(this)
        );
    }
}
