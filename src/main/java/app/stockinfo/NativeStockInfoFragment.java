/*
 * Shows a compact dealer table of at most seven rows with a tappable "see more" footer, built on
 * DealerFragment's table and list adapter. onCreateView reads funId before calling the superclass.
 * It then hides the tab and chart areas and fills the list from InfoListAdapter. A footer tap
 * notifies the grandparent fragment and hands a "see more" request for the same stock to
 * functionHost.loadState.
 */
package app.stockinfo;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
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

import app.net.AppLog;

public class NativeStockInfoFragment extends DealerFragment {
    
    @Override
    public void fillTableTitles() {
        // Row 0 of tableData holds the five column headings shown above the list.
        tableData[0] = new String[] { "日期", "主力增減", "10日累計", "收盤價", "股價幅度" };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.log("onCreateView, Fragment: " + getClass().getSimpleName() + " {" + compositeKey + "}");
        // funId is read here and later copied into the see-more request by seeMoreListener.
        funId = configBundle.getString("fun_id");
        super.onCreateView(inflater, container, savedInstanceState);
        isChartShown = false;
        tabLayout.setVisibility(View.GONE);
        chartLayout.setVisibility(View.GONE);
        listView = (ListView) rootView.findViewById(ViewIds.basedata_listview);
        listAdapter = new InfoListAdapter();
        // The footer is inflated without a parent so it is not attached yet; addFooterView below
        // attaches it to the list.
        View footerView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutRes.diagram_footer, null, false);
        footerView.setOnClickListener(seeMoreListener); 
        View view = footerView.findViewById(ViewIds.notification_patent_text);
        view.setVisibility(View.GONE);
        TextView tv = (TextView) footerView.findViewById(ViewIds.hint_message);
        // -1 is MATCH_PARENT, so the hint spans the full footer width.
        tv.getLayoutParams().width = -1; 
        tv.getLayoutParams().height = DisplayUtil.dpToPx(activity, 30);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(-8089709);
        tv.setText(AppConfigHelper.getMessages(activity).getProperty("SEE_MORE"));
        // The size is passed in pixels because dpToPx has already converted it, so 12 dp is not
        // scaled a second time.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12)); 
        // The footer is added before setAdapter, since older Android versions reject addFooterView
        // after an adapter is set.
        listView.addFooterView(footerView);
        listView.setAdapter(listAdapter);
        listView.setFocusable(false); 
        listView.setFocusableInTouchMode(false); 
        secondTitle.setTextColor(-8946047);
        thirdTitle.setTextColor(-8946047);
        fourthTitle.setTextColor(-8946047);
        return rootView;
    }
    
    private View.OnClickListener seeMoreListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getParentFragment().getParentFragment().onActivityResult(1002, 0, null);
            Bundle b = new Bundle();
            // The Config keys stkItem, isSeeMore, NewStockDetail and fun_id match the keys
            // NativeStockPage.onCreate reads back.
            b.putString("FunctionEvent", "NewStockDetail_NativeStockInfo_V2");
            b.putString("FunctionType", "EventManager");
            Bundle config = new Bundle();
            config.putString("stkID", stockItem.code);
            config.putParcelable("stkItem", stockItem);
            config.putBoolean("isSeeMore", true);
            config.putBoolean("NewStockDetail", false);
            config.putBoolean("back", true);
            config.putString("fun_id", funId);
            config.putInt("CompositeKey", compositeKey);
            b.putBundle("Config", config);
            functionHost.loadState(b);
        }
    };
    
    /**
     * 資料展示用的 Adapter
     */
    private class InfoListAdapter extends DealerFragment.DealerListAdapter {
        @Override
        public int getCount() {
            // 超過 7 筆只顯示 7 筆, 下方顯示 "查看更多"
            return rows != null && rows.length() > 7 ? 7 : super.getCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            // The height is read at bind time, so a list 800 px tall gives 100 px rows. Before
            // layout getHeight() is 0.
            v.getLayoutParams().height = listView.getHeight() / 8; // 均分
            return v;
        }

    }

    /**
     * Filled in onCreateView and used only when building the see-more request.
     */
    private String funId;

}
