/*
 * Each pick becomes a FinanceListItem with the STKItem's code and name. It is marked checked when
 * its category is already saved under BestFive.modeSecond, and a checked item's name gets the
 * suffix "全" once. The item then goes to the listener.
 */
package seldarex.ui;

import android.content.Context;

import app.bradelix.FinanceListHelper.FinanceListConfig;
import app.bradelix.FinanceListHelper.FinanceListItem;
import app.bradelix.FinanceListHelper;
import app.cyrenor.SeldaRexSearchDialog;
import app.cyrenor.SeldaRexSearchDialog.SearchItem;

import com.drateto.trade.widget.BestFive;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.SeldaRexMarket;

/**
 * Edit view that picks items from SeldaRexSearchDialog and records the search category and group
 * details on each item.
 */
public class StockSearchEditView extends BaseFinanceEditView {
    public StockSearchEditView(Context context, FinanceListConfig orderData, SeldaRexMarket market) {
        super(context, orderData, market);
    }

    @Override
    protected void openSearchDialog(final OnStockSelectedListener listener) {
        SeldaRexSearchDialog dialog = new SeldaRexSearchDialog(getContext(), new SeldaRexSearchDialog.SearchListener() {
            @Override
            public void onItemSelected(int mainIndex, String category, SearchItem subItem, STKItem item) {
                // With no listener the pick is dropped and no saved-state lookup is made.
                if (listener != null) {
                    FinanceListItem i = new FinanceListItem(item.code, item.name, 0);
                    i.category = category;
                    i.subCategory = subItem.groupName;
                    i.alias = subItem.displayName;
                    i.tag = subItem.displayCode;
                    // The lookup is by category, so every item picked from a saved category is
                    // marked checked.
                    i.checked = FinanceListHelper.hasFinanceItem(getContext(), category, BestFive.modeSecond);
                    String name = item.name;

                    if (i.checked && !name.endsWith("全")) {
                        i.name = name + "全";
                    }

                    listener.onStockSelected(item, i);
                }
            }

            @Override
            public void onCancel() {
            }
        });

        dialog.show();
    }
}
