/*
 * Builds a broker-trade list for one stock that shows at most five dealer rows with a tappable
 * "see more" footer, on top of the list and view set up by BrokerageBuySellFragment. onCreateView
 * reads the function id, lets the parent build the view, then swaps in a capped adapter and the
 * footer. Tapping the footer notifies the grandparent fragment and asks functionHost to load a
 * full broker view. That request carries the stock, the function id and the composite key.
 */
package app.stockinfo;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.object.nativeafter.NativeSpNewDealer;

public class NativeSpNewDealerFragment extends BrokerageBuySellFragment {

    private String funId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read before super.onCreateView so funId is already set before the parent builds the
        // view.
        funId = configBundle.getString("fun_id");
        super.onCreateView(inflater, container, savedInstanceState);
        listView = (ListView) rootView.findViewById(ViewIds.basedata_listview);

        dealerAdapter = new LimitedDealerAdapter();
        LayoutInflater inflater1 = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater1.inflate(LayoutRes.diagram_footer, null, false);
        view.setOnClickListener(seeMoreListener);
        view.findViewById(ViewIds.notification_patent_text).setVisibility(View.GONE);
        TextView hintView = (TextView) view.findViewById(ViewIds.hint_message);
        // -1 is MATCH_PARENT, so the hint spans the whole footer width.
        hintView.getLayoutParams().width = -1;
        hintView.getLayoutParams().height = DisplayUtil.dpToPx(activity, 32);
        hintView.setGravity(Gravity.CENTER);
        hintView.setTextColor(-0x7B706D);
        hintView.setText(AppConfigHelper.getMessages(activity).getProperty("SEE_MORE"));
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, matching the pixel value from dpToPx.
        hintView.setTextSize(0, DisplayUtil.dpToPx(activity, 12));
        // The footer is added before setAdapter, which older Android releases require for ListView
        // headers and footers.
        listView.addFooterView(view);
        listView.setAdapter(dealerAdapter);
        listView.setFocusable(false);
        listView.setFocusableInTouchMode(false);

        return rootView;
    }

    @Override
    public void showDealerSummary(NativeSpNewDealer dealer) {
        dealerSummaryText.setText(dealer.date);
        dealerSummaryText.setGravity(Gravity.RIGHT);
    }

    private class LimitedDealerAdapter extends DealerListAdapter {

        @Override
        public int getCount() {
            // Caps the list at five rows: with 8 dealers only 5 show, while with 3 the parent's
            // count of 3 is used.
            return items != null && items.size() > 5 ? 5 : super.getCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            // Each row takes a sixth of the list's current height, for example 100 px rows in a
            // 600 px list.
            v.getLayoutParams().height = listView.getHeight() / 6 ;
            return v;
        }
    }

    private View.OnClickListener seeMoreListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Request code 1002 is sent to the grandparent fragment before the new state is
            // loaded.
            getParentFragment().getParentFragment().onActivityResult(1002, 0, null);
            Bundle eventBundle = new Bundle();
            eventBundle.putString("FunctionEvent", "NewStockDetail_NativeSpBroker");
            eventBundle.putString("FunctionType", "EventManager");

            Bundle config = new Bundle();
            config.putString("stkID", stockCode);
            config.putParcelable("stkItem", stockItem);
            config.putBoolean("isSeeMore", true);
            config.putBoolean("NewStockDetail", false);
            config.putBoolean("back", true);
            config.putString("fun_id", NativeSpNewDealerFragment.this.funId);
            config.putInt("CompositeKey", NativeSpNewDealerFragment.this.compositeKey);
            eventBundle.putBundle("Config", config);
            functionHost.loadState(eventBundle);
        }
    };
}
