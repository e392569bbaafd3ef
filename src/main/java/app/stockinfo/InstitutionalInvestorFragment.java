/*
 * Builds the institutional investors page: its header text comes from the INSTITUTIONAL_INVESTORS
 * layout property, and the page it creates for a stock item depends on that item's type.
 */
package app.stockinfo;

import com.drateto.function.BaseStockFragment;
import stockinfo.DealerPageListener;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.StockTypes;

public class InstitutionalInvestorFragment extends DealerPageListener {

    @Override
    protected String getHeaderTitle() {
        return getLayoutProperties(activity).getProperty("INSTITUTIONAL_INVESTORS");
    }

    @Override
    protected BaseStockFragment createItemFragment(STKItem item) {
        BaseStockFragment fragment;
        // Warrant items get a CorpTradeFragment, and every other type gets a SpNewCorpFragment.
        if(StockTypes.isWarrantItem(activity, item.type)) {
            fragment = new CorpTradeFragment();
        } else {
            fragment = new SpNewCorpFragment();
        }
        return fragment;
    }
}
