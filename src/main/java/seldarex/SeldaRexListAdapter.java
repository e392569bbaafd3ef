/*
 * Price adapter variant for the list view: it passes every constructor argument to the parent
 * unchanged and gives each row a bottom line.
 */
package seldarex;

import android.content.Context;

import com.daltafen.R;
import com.drateto.trade.seldarex.model.Price;
import com.drateto.trade.seldarex.model.SeldaRexPreference;
import com.drateto.variable.object.STKItem;

import java.util.List;

import cyrenor.SeldaRexPriceAdapter;

public class SeldaRexListAdapter extends SeldaRexPriceAdapter {

    public SeldaRexListAdapter(Context mContext, List<Price> mMarketPrice, STKItem mCurrentItem, SeldaRexPreference mSeldaRexPreference) {
        super(mContext, mMarketPrice, mCurrentItem, mSeldaRexPreference);
    }

    @Override
    protected void applyLineColor(ViewHolder holder, int position) {
        // Every position gets the same divider color resource, whatever its index.
        setBottomLine(holder, R.color.seldarex_listview_divider_color);
    }
}
