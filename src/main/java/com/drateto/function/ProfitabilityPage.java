/*
 * Supplies the profitability variant of the financial frame for one stock. The base class drives
 * the overridden hooks below. Together they fill the header from each table entry's yq value, load
 * spinner choices from settings with a two-item default, and build the query command by VIP
 * status. They also switch the adapter between two item sets when a column is chosen.
 */
package com.drateto.function;

import android.content.Context;
import android.widget.LinearLayout;

import app.telegram.QueryBuilder;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.nativeafter.FinancialItem;
import com.drateto.variable.utility.DisplayUtil;

public class ProfitabilityPage extends BaseFinancialFrame {
    public ProfitabilityPage(Context context, String stockId) {
        super(context, stockId);
    }

    @Override
    protected void populateHeaderColumns(FinancialItem[] table) {
        // The title array is reused and reallocated when a later table has more entries.
        if (columnTitles == null || columnTitles.length < table.length) {
            columnTitles = new String[table.length];
        }

        // Only the first table.length slots are written, so a longer array kept from an earlier
        // call still holds its old trailing titles.
        for (int i = 0; i < table.length; i++) {
            columnTitles[i] = table[i].yq;
        }

        LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) titleNameView.getLayoutParams();
        titleNameView.setGravity(19);
        titleParams.width = columnWidth;
        titleNameView.setBackgroundColor(-16184821);
        DisplayUtil.setFitText(titleNameView, "科目", columnWidth, DisplayUtil.getScaledSize(activity, 12), -6050126);
        super.populateHeaderColumns(table);
        // This runs after the base call, so any row titles the base sets are replaced by these
        // seven.
        adapter.setRowTitles(new String[]{"a", "b", "c", "d", "g", "e", "f"});
    }

    @Override
    protected void initSpinner() {
        menuItems = appSettings.getProperty("STOCK_PROFIT_LOSS_ITEM", "當季合併,累計合併").split(",");
        super.initSpinner();
    }

    @Override
    protected String[] getRowtitle() {
        return labels.getProperty("PROFITABLITY_ROW", "").split(",");
    }

    @Override
    protected String get_header() {
        return labels.getProperty("PROFITABILITY");
    }

    @Override
    protected String getCommand() {
        // VIP users get the command built by concatTwo and others by concatPair, both from the
        // same procedure name and stock code.
        return CommonInfo.isVip() ? QueryBuilder.getInstance().concatTwo("SpNewFinRatio1", this.code) : QueryBuilder.getInstance().concatPair("SpNewFinRatio1", this.code);
    }

    @Override
    protected void onColumnSelected(int i) {
        // Column 0 shows typeAItems; any other index, including a negative one, shows typeBItems.
        if (i == 0) {
            adapter.setItems(typeAItems);
        } else {
            adapter.setItems(typeBItems);
        }
        adapter.notifyDataSetChanged();
    }
}
