/*
 * Shows a compact, chart-free version of the parent fragment's list of three data groups, with a
 * tappable "see more" footer. onCreateView stores fun_id and turns the chart off before the
 * superclass builds its views. It then shrinks the tab bar, hides the icon background and chart
 * layout, and installs CorpListAdapter together with the footer. Tapping the footer notifies the
 * grandparent fragment and asks functionHost to load a detailed view for the same stock, passing
 * the stock code, stock item, fun_id and compositeKey. The remaining overrides recolour the group
 * titles and swap the backgrounds of the two toggle buttons.
 */
package app.stockinfo;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.function.DrawableRes;
import com.drateto.function.ViewIds;
import com.drateto.function.LayoutRes;
import com.drateto.variable.utility.DisplayUtil;

import org.json.JSONArray;

public class CorpInfoFragment extends SpNewCorpFragment {
    /**
     * Read from configBundle in onCreateView and passed on as "fun_id" when the see-more state is
     * loaded.
     */
    private String funId;
    private View.OnClickListener seeMoreListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Needs this fragment to sit two levels deep in nested fragments, because
            // getParentFragment is called twice with no null check.
            getParentFragment().getParentFragment().onActivityResult(1002, 0, null);

            Bundle bundle = new Bundle();
            bundle.putString("FunctionEvent", "NewStockDetail_NativeSpCorp");
            bundle.putString("FunctionType", "EventManager");
            Bundle config = new Bundle();
            config.putString("stkID", stockCode);
            config.putParcelable("stkItem", stockItem);
            config.putBoolean("isSeeMore", true);
            // The target state is opened with isSeeMore true and NewStockDetail false, so the full
            // view is requested rather than this compact one.
            config.putBoolean("NewStockDetail", false);
            config.putBoolean("back", true);
            config.putString("fun_id", funId);
            config.putInt("CompositeKey", compositeKey);

            bundle.putBundle("Config", config);

            functionHost.loadState(bundle);
        }

    };

    @Override
    protected void updateInvestTitle() {
        investTitle.setTextColor(0xff777e81);
        investTitle.setText("投信");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Both fields are set before super.onCreateView so they are already in place while the
        // superclass builds the views.
        funId = configBundle.getString("fun_id");
        showChart = false;
        super.onCreateView(inflater, container, savedInstanceState);
        ((LinearLayout) rootView.findViewById(ViewIds.tab_layout)).getLayoutParams().height = (int) DisplayUtil
                .getScaledSize(activity, 30);

        ((RelativeLayout) rootView.findViewById(ViewIds.icon_background)).setVisibility(View.GONE);
        chartLayout.setVisibility(View.GONE);
        // Overwrites the list view and adapter references that the superclass may have set, so the
        // custom adapter and footer below are the ones used.
        listView = (ListView) rootView.findViewById(ViewIds.basedata_listview);

        dataAdapter = new CorpListAdapter();

        View footer = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                LayoutRes.diagram_footer, null, false);
        footer.setOnClickListener(seeMoreListener);
        footer.findViewById(ViewIds.notification_patent_text).setVisibility(View.GONE);
        TextView messageTextView = (TextView) footer.findViewById(ViewIds.hint_message);
        messageTextView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        messageTextView.getLayoutParams().height = (int) DisplayUtil.getScaledSize(activity, 30);
        messageTextView.setGravity(Gravity.CENTER);
        messageTextView.setTextColor(0xff848f93);
        messageTextView.setText(getLayoutProperties(activity).getProperty("SEE_MORE"));
        messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.getScaledSize(activity, 12));
        // The footer is added before setAdapter, which older Android versions require.
        listView.addFooterView(footer);

        listView.setAdapter(dataAdapter);

        listView.setFocusable(false);
        listView.setFocusableInTouchMode(false);

        return rootView;
    }

    @Override
    protected void showHoldStyle() {
        // 按鈕樣式
        holdButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v3_pressed);
        inOutButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
    }

    @Override
    protected void showInOutStyle() {
        // 按鈕樣式
        inOutButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v3_pressed);
        holdButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
    }

    @Override
    protected void updateDealerTitle() {
        dealerTitle.setTextColor(0xff777e81);
        dealerTitle.setText("自營商");
    }

    @Override
    protected void updateForeignTitle() {
        foreignTitle.setTextColor(0xff777e81);
        foreignTitle.setText("外資");
    }

    private class CorpListAdapter extends DataListAdapter {

        @Override
        public int getCount() {
            // Caps the row count once enough data is present. In row mode 0, an array of 8 entries
            // gives 6 rows and an array of 3 entries gives the superclass count. In any other
            // mode, 8 entries give 5 rows.
            if (rowMode == 0) {
                JSONArray itemArray = this.itemArray;
                if (itemArray == null || itemArray.length() < 5) {
                    return super.getCount();
                } else {
                    return 6;
                }
            } else {
                JSONArray itemArray = this.itemArray;
                if (itemArray == null || itemArray.length() < 6) {
                    return super.getCount();
                } else {
                    return 5;
                }
            }
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            view = super.getView(position, view, parent);

            if (rowMode == 0) {
                // Each row is a fixed fraction of the list's current height. For a 700 px list,
                // rows are 100 px in mode 0 and 116 px otherwise, using integer division.
                view.getLayoutParams().height = listView.getHeight() / 7;
            } else {
                view.getLayoutParams().height = listView.getHeight() / 6;
            }

            // Relies on the superclass getView having stored a RowViewHolder as the row's tag.
            RowViewHolder holder = (RowViewHolder) view.getTag();
            holder.foreignSubView.setTextColor(0xff777e81);
            holder.investSubView.setTextColor(0xff777e81);
            holder.dealerSubView.setTextColor(0xff777e81);

            return view;
        }
    }
}
