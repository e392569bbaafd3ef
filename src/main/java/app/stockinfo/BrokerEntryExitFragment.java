/*
 * Builds the broker entry and exit page: its header text comes from the BROKERS_ENTRY_EXIT layout
 * property, and the page it creates for a stock item depends on that item's type.
 */
package app.stockinfo;

import com.drateto.function.BaseStockFragment;
import stockinfo.DealerPageListener;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.StockTypes;

public class BrokerEntryExitFragment extends DealerPageListener {

    @Override
    protected String getHeaderTitle() {
        return getLayoutProperties(activity).getProperty("BROKERS_ENTRY_EXIT");
    }

    @Override
    protected BaseStockFragment createItemFragment(STKItem item) {
        BaseStockFragment fragment;
        // Warrant items get a DealerNetFragment, and every other type gets a
        // BrokerageBuySellFragment.
        if(StockTypes.isWarrantItem(activity, item.type)) {
            fragment = new DealerNetFragment();
        } else {
            fragment = new BrokerageBuySellFragment();
        }
        return fragment;
    }
}
