/*
 * Edit view whose search dialog is an OsfSearchWindow backed by EOCatalogManager. A confirmed pick
 * becomes a plain FinanceListItem with the STKItem's code and name and type 0, and is passed to
 * the listener.
 */
package seldarex.ui;

import android.content.Context;

import app.bradelix.FinanceListHelper.FinanceListConfig;
import app.bradelix.FinanceListHelper.FinanceListItem;

import com.drateto.securities.object.EOCatalogManager;
import com.drateto.securities.object.EOSubCatalog;
import com.drateto.trade.seldarex.widget.search.OsfSearchWindow;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.SeldaRexMarket;

public class OsfSearchEditView extends BaseFinanceEditView {
    public OsfSearchEditView(Context context, FinanceListConfig orderData, SeldaRexMarket market) {
        super(context, orderData, market);
    }

    @Override
    protected void openSearchDialog(final OnStockSelectedListener listener) {
        OsfSearchWindow window = new OsfSearchWindow(getContext(), EOCatalogManager.getInstance(),
                new OsfSearchWindow.SearchCallback() {
            @Override
            public void onConfirm(OsfSearchWindow.TradeMarketInfo tm, EOSubCatalog.Entry entry,
                                  OsfSearchWindow.SearchItem si, STKItem item) {
                // With no listener the pick is dropped. Only the STKItem argument feeds the new
                // entry.
                if (listener != null) {
                    FinanceListItem i = new FinanceListItem(item.code, item.name, 0);
                    listener.onStockSelected(item, i);
                }
            }

            @Override
            public void onBack() {
            }
        });

        window.show();
    }
}
