/*
 * Shows one list of stock items in two forms, a single-column list and a two-column grid, each
 * with its own adapter over the shared stockItems list. onCreateView inflates the layout and
 * attaches both adapters, then refills stockItems with three identical sample entries. The
 * adapters read the list each time they bind a row, so both views show those entries. One holder
 * class serves both row layouts, and each adapter fills only the fields its own layout has.
 */
package app.home;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.function.BaseStockFragment;
import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;

import java.util.ArrayList;

public class SelfChooseGroupFragment extends BaseStockFragment {

    private final boolean initFlag = false;

	private View rootView;
    private ListView listView;
    private GridView gridView;
    private SelfPageListAdapter listAdapter;
    private SelfPageGridAdapter gridAdapter;
    /**
     * Backing list for both adapters; each adapter's count and rows come straight from it, so a
     * change here shows in both views after a redraw.
     */
    private ArrayList<STKItem> stockItems = new ArrayList<STKItem>();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layoutProperties = AppConfigHelper.getMessages(activity);
		stringProperties = AppConfigHelper.getConfig(activity);

        rootView = inflater.inflate(LayoutRes.selfchoose_each_mainlayout, container, false);

        listView = (ListView) rootView.findViewById(ViewIds.self_group_listview);
        gridView = (GridView) rootView.findViewById(ViewIds.self_group_gridview);

        listAdapter = new SelfPageListAdapter(activity);
        gridAdapter = new SelfPageGridAdapter(activity);

        // Two cards per grid row, so the three items fill one full row and half of the next.
        gridView.setNumColumns(2);
        gridView.setCacheColorHint(0xFF1A2125);

        listView.setAdapter(listAdapter);
        gridView.setAdapter(gridAdapter);
        // Cleared before refilling, so a recreated view doesn't add a second set of samples to the
        // list the fragment keeps.
        stockItems.clear();

        // Fills the lists with placeholder rows
        for (int i = 0; i < 3; i++) {
            STKItem item = new STKItem();
            item.name = "樣本";
            item.code = "Sample";
            item.marketType = "1";
            item.buy = "100";
            item.sell = "100";
            item.upDnPrice = "10";
            item.range = "1";
            stockItems.add(item);
        }

		return rootView;
	}

    /**
     * List rows: binds the name, code, buy price, change and range of the item at the given
     * position into the list row layout.
     */
    private class SelfPageListAdapter extends BaseAdapter {
        /**
         * Activity whose layout inflater builds new rows.
         */
        private Activity context;

        public SelfPageListAdapter(Activity activity) {
            this.context = activity;
        }

        @Override
        public int getCount() {
            return stockItems.size();
        }

        @Override
        public Object getItem(int position) {
            return stockItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	ItemViewHolder holder;
            View view;

            // A row is inflated and its views looked up only when no recycled view is passed in;
            // otherwise the holder stored in the view's tag is reused.
            if (convertView == null) {
                holder = new ItemViewHolder();

                view = context.getLayoutInflater().inflate(LayoutRes.easy_selfpage_adapter_layout, parent, false);
                holder.nameText = (TextView) view.findViewById(ViewIds.easy_list_productname);
                holder.codeText = (TextView) view.findViewById(ViewIds.easy_list_productcode);
                holder.priceText = (TextView) view.findViewById(ViewIds.self_price_txt);
                holder.changeText = (TextView) view.findViewById(ViewIds.self_updn_txt);
                holder.rangeText = (TextView) view.findViewById(ViewIds.self_range_txt);
                holder.priceLine = view.findViewById(ViewIds.easy_price_line);
                holder.changeLine = view.findViewById(ViewIds.easy_updn_line);
                holder.rangeLine = view.findViewById(ViewIds.easy_range_line);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ItemViewHolder) view.getTag();
            }
            holder.nameText.setText(stockItems.get(position).name);
            holder.codeText.setText(stockItems.get(position).code);
            // The price cell shows the item's buy value.
            holder.priceText.setText(stockItems.get(position).buy);
            holder.changeText.setText(stockItems.get(position).upDnPrice);
            holder.rangeText.setText(stockItems.get(position).range);

            return view;
        }
    }

    /**
     * Grid cards show the same fields as the list rows but use the grid layout's view ids. Here
     * the holder's trendIcon and priceLine are looked up, while changeLine and rangeLine stay
     * null.
     */
    private class SelfPageGridAdapter extends BaseAdapter {
        private Activity context;

        public SelfPageGridAdapter(Activity activity) {
            this.context = activity;
        }

        @Override
        public int getCount() {
            return stockItems.size();
        }

        @Override
        public Object getItem(int position) {
            return stockItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	ItemViewHolder holder;
            View view;
            if (convertView == null) {
                holder = new ItemViewHolder();
                view = context.getLayoutInflater().inflate(LayoutRes.easy_selfpage_gridadapter_layout, parent, false);
                holder.nameText = (TextView) view.findViewById(ViewIds.gridproduct_name);
                holder.codeText = (TextView) view.findViewById(ViewIds.gridproduct_code);
                holder.trendIcon = (ImageView) view.findViewById(ViewIds.updn_img);
                holder.priceText = (TextView) view.findViewById(ViewIds.easy_product_price);
                holder.changeText = (TextView) view.findViewById(ViewIds.easy_gridupdn);
                holder.rangeText = (TextView) view.findViewById(ViewIds.easy_gridchangepercent);
                holder.priceLine = view.findViewById(ViewIds.price_refreshline);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ItemViewHolder) view.getTag();
            }
            holder.nameText.setText(stockItems.get(position).name);
            holder.codeText.setText(stockItems.get(position).code);
            holder.priceText.setText(stockItems.get(position).buy);
            holder.changeText.setText(stockItems.get(position).upDnPrice);
            holder.rangeText.setText(stockItems.get(position).range);
            
            return view;
        }
    }
    

    /**
     * Shared view holder; fields a layout doesn't have remain null, so any code reading them must
     * know which adapter made the row.
     */
    private class ItemViewHolder {
        TextView nameText;
        TextView codeText;
        TextView priceText;
        TextView changeText;
        TextView rangeText;
        ImageView trendIcon;
        View priceLine;
        View changeLine;
        View rangeLine;
    }
}
