/*
 * Shows a plain list holding one hard-coded row, hiding the expandable list that shares the
 * layout. onCreateView builds priceItems with a single TextTriple and hands it to NewsAdapter,
 * whose title and date cells show the item's value and note.
 */
package app.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.function.BaseStockFragment;
import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;
import com.drateto.variable.utility.AppConfigHelper;

import java.util.ArrayList;

public class PriceListFragment extends BaseStockFragment {

	private final boolean enabled = false;
	private View mainView;
	private ListView priceListView;
	private ArrayList<TextTriple> priceItems;
	private NewsAdapter adapter;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Config Loading
		layoutProperties = AppConfigHelper.getMessages(activity);
		stringProperties = AppConfigHelper.getConfig(activity);

		mainView = inflater
				.inflate(LayoutRes.price_list_mainlayout, container, false);

		((ExpandableListView) mainView.findViewById(ViewIds.price_expandlist))
				.setVisibility(View.GONE);

		// The expandable list from the same layout is hidden just above; this flat list is the one
		// made visible.
		priceListView = (ListView) mainView.findViewById(ViewIds.price_listview);
		priceListView.setVisibility(View.VISIBLE);
		// getView shows only value and note, so the label set here does not reach the row.
		TextTriple tmp = new TextTriple();
		tmp.label = "123";
		tmp.value = " 你我他";
		tmp.note = "20160101";
		priceItems = new ArrayList<TextTriple>();
		priceItems.add(tmp);
		adapter = new NewsAdapter(priceItems);
		priceListView.setAdapter(adapter);

		return mainView;
	}

	private class NewsRowHolder {
		TextView titleText;
		TextView dateText;
	}

	/**
	 * Reads the fragment's priceItems in getCount, getItem and getView rather than its own items;
	 * both refer to the same list, passed in onCreateView.
	 */
	private class NewsAdapter extends BaseAdapter {

		private ArrayList<TextTriple> items = new ArrayList<TextTriple>();

		public NewsAdapter(ArrayList<TextTriple> newItems) {
			items = newItems;
		}

		@Override
		public int getCount() {
			return priceItems.size();
		}

		@Override
		public Object getItem(int position) {
			return priceItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			NewsRowHolder tmp;
			View v = convertView;
			// Inflates and caches the two cells only for a new row; a recycled view brings its
			// holder in the tag.
			if (convertView == null) {
				tmp = new NewsRowHolder();
				v = LayoutInflater.from(activity).inflate(
						LayoutRes.easy_news_adapter_layout, parent, false);
				tmp.titleText = (TextView) v.findViewById(ViewIds.mail_title);
				tmp.dateText = (TextView) v.findViewById(ViewIds.mail_date);

				v.setTag(tmp);
			} else {
				tmp = (NewsRowHolder) convertView.getTag();
			}
			// The title cell shows value and the date cell shows note.
			tmp.titleText.setText(priceItems.get(position).value);
			tmp.dateText.setText(priceItems.get(position).note);

			return v;
		}

	}

}
