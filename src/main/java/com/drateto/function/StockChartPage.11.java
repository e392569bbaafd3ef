package com.drateto.function;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;
import com.drateto.finance.chart.ChartView;
import com.drateto.variable.object.nativeafter.NativeCMPointTechAgentData;
import com.drateto.variable.utility.DisplayUtil;
import java.util.ArrayList;

public class StockChartPage extends BaseChartFragment implements StockDataCenter.StockObserver, View.OnClickListener, ChartView.OnChartEventListener, ItemListFragment.ItemListener {
    protected ListPopupWindow pointPopup;
    private UiHandler uiHandler;
    private int textSize = 12;
    private int selectedIndex = -1;

    protected class AgentListAdapter extends BaseAdapter {
        String prefix = "";
        ArrayList<NativeCMPointTechAgentData> agents;
        boolean showDetail;
        int selectedPosition;

        public AgentListAdapter(ArrayList<NativeCMPointTechAgentData> agentList, boolean showDetail2) {
            this.agents = agentList;
            this.showDetail = showDetail2;
            // Copies the page's current selection once, so a selection changed elsewhere is not
            // seen until a new adapter is built.
            this.selectedPosition = outerPage().selectedIndex;
        }

        @Override
        public int getCount() {
            return this.agents.size();
        }

        @Override
        public Object getItem(int position) {
            return this.agents.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = StockChartPage.this.activity.getLayoutInflater().inflate(LayoutRes.listpopup_item_left_right_no_padding, parent, false);
            }
            TextView itemTextView = (TextView) convertView.findViewById(ViewIds.textview_item);
            // unit 0 is TypedValue.COMPLEX_UNIT_PX
            itemTextView.setTextSize(0, DisplayUtil.toPixelSize(StockChartPage.this.activity, StockChartPage.this.textSize));
            // The prefix defaults to an empty string, so names show unchanged unless a caller sets
            // it.
            itemTextView.setText(this.prefix + this.agents.get(position).agentName);
            if (position == this.selectedPosition) {
                itemTextView.setBackgroundColor(-15954994);
            } else {
                itemTextView.setBackgroundColor(-13815242);
            }
            // The position is copied into a final local because the anonymous listener must
            // capture it, and the listener is re-set on every bind since rows are recycled.
            final int i = position;
            itemTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tapping the already selected row does nothing: no message is sent and the
                    // popup stays open.
                    if (AgentListAdapter.this.selectedPosition != i) {
                        AgentListAdapter.this.selectedPosition = i;
                        // The page field is updated too, so the choice survives dismissal and
                        // seeds the next adapter created for the popup.
                        AgentListAdapter.this.outerPage().selectedIndex = i;
                        // Message 10 is posted to the UI handler rather than handled inline; the
                        // popup is dismissed right after posting.
                        StockChartPage.this.uiHandler.sendEmptyMessage(10);
                        StockChartPage.this.pointPopup.dismiss();
                    }
                }
            });
            return convertView;
        }

        final StockChartPage outerPage() {
            return StockChartPage.this;
        }
    }

}
