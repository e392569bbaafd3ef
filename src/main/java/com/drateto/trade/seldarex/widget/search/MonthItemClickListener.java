/*
 * Applies a month picked from the list. Picking the current month again does nothing. Otherwise
 * the strike list is emptied, and the month is stored in the index, the search state and the
 * label. That month's already loaded strikes are then shown with no strike or side pre-checked,
 * and no new request is sent.
 */
package com.drateto.trade.seldarex.widget.search;

import android.view.View;
import android.widget.AdapterView;

class MonthItemClickListener implements AdapterView.OnItemClickListener {
    final MonthClickListener monthListener;

    MonthItemClickListener(MonthClickListener monthListener) {
        this.monthListener = monthListener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position == monthListener.searchWindow.monthIndex) {
            return;
        }

        monthListener.searchWindow.clearOptionSelection();

        monthListener.searchWindow.monthIndex = position;

        String month = monthListener.searchWindow.months.get(position);

        monthListener.searchWindow.currentState.setMonth(month);
        monthListener.monthView.setText(
                monthListener.searchWindow.formatMonth(month)
        );

        monthListener.searchWindow.showStrikeList(month, "", null);
    }
}
