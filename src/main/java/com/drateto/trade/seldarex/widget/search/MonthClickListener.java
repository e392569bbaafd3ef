/*
 * Opens the month picker when the month selector is tapped. Each month key is labelled through
 * formatMonth in list order, so a picked row index maps straight back into the dialog's months
 * list.
 */
package com.drateto.trade.seldarex.widget.search;

import android.view.View;
import android.widget.TextView;

class MonthClickListener implements View.OnClickListener {
    final OptionSearchWindow searchWindow;
    final TextView monthView;

    MonthClickListener(OptionSearchWindow searchWindow, TextView monthView) {
        this.searchWindow = searchWindow;
        this.monthView = monthView;
    }

    @Override
    public void onClick(View v) {
        String[] items = new String[searchWindow.months.size()];
        int i = 0;

        for (String s : searchWindow.months) {
            items[i++] = searchWindow.formatMonth(s);
        }

        searchWindow.showPickerDialog("月份", items, new MonthItemClickListener(this));
    }
}
