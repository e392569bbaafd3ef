/*
 * Builds a one-column menu of international markets from two comma-separated config lists and
 * sends a tapped row to the host as an event bundle. onCreate loads the message and config
 * property sets, and onCreateView needs both. onCreateView turns on the host's side menu, builds
 * one of two action bars depending on CommonInfo.stockIndex, and binds MarketAdapter to the grid.
 * The adapter shows marketNames, while the click handler reads marketCodes at the same position,
 * so the two lists must line up entry for entry. Codes with certain prefixes open a fixed quote
 * event, and all other codes open a finance list set up with that code and name.
 */
package com.drateto.function;

import android.app.ActionBar;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

public class InternationalMenuFragment extends BaseStockFragment {

	private final String frameTag = "InternationalFrame";

	private final boolean enabled = false;

	/**
	 * Parallel arrays: index i of marketCodes must describe index i of marketNames, because rows
	 * are counted from names but clicks look up codes. If names has more entries than codes, a tap
	 * on a later row throws ArrayIndexOutOfBoundsException.
	 */
	private String[] marketCodes;
	private String[] marketNames;
	private GridView gridView;
	private MarketAdapter adapter;

	private View menuView = null;
	private View actionBarView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both property sets must be loaded here, before onCreateView reads the
		// INTERNATIONAL_Code, INTERNATIONAL_Name and title keys.
		layoutProperties = AppConfigHelper.getMessages(activity);
		stringProperties = AppConfigHelper.getConfig(activity);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		functionHost.setMenuEnabled(true);
		
		// String.split(",") keeps the order of the list, so "A,B" gives two entries. If the key is
		// missing, getProperty returns null and the split throws NullPointerException.
		marketCodes = stringProperties.getProperty("INTERNATIONAL_Code").split(",");
		marketNames = stringProperties.getProperty("INTERNATIONAL_Name").split(",");

		menuView = inflater.inflate(LayoutRes.fragment_menu_common, container, false);

		// When stockIndex is 3, the bar gets an icon button that calls functionHost.goBack(). Any
		// other value gets a text BACK button that pops the fragment back stack.
		if (CommonInfo.stockIndex == 3) {
			actionBarView = inflater.inflate(LayoutRes.actionbar_normal_v2, container, false);

			// The margin and size are given in dp and converted to pixels, so the 30x30 button
			// with a 5 dp left inset keeps the same physical size on every screen density.
			Button back = (Button) actionBarView.findViewById(ViewIds.left);
			back.setBackgroundResource(DrawableRes.btn_menu);
			((ViewGroup.MarginLayoutParams) back.getLayoutParams()).leftMargin = DisplayUtil.dpToPx(activity, 5);
			((ViewGroup.MarginLayoutParams) back.getLayoutParams()).width = DisplayUtil.dpToPx(activity, 30);
			((ViewGroup.MarginLayoutParams) back.getLayoutParams()).height = DisplayUtil.dpToPx(activity, 30);
			back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					functionHost.goBack();

				}
			});

			TextView title = (TextView) actionBarView.findViewById(ViewIds.text);
			title.setTextColor(Color.WHITE);
			title.setText(layoutProperties.getProperty("INTERNATIONAL_TITLE", ""));

		} else {
			actionBarView = inflater.inflate(LayoutRes.actionbar_style_simple, container, false);

			DratetoActionBarButton left = (DratetoActionBarButton) actionBarView.findViewById(ViewIds.actionbar_left);
			left.setText(layoutProperties.getProperty("BACK", ""));
			left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getFragmentManager().popBackStack();
				}
			});

			DratetoTextView title = (DratetoTextView) actionBarView.findViewById(ViewIds.actionbar_title);
			title.setGravity(Gravity.CENTER);
			title.setTextSize(DisplayUtil.dpToPx(activity, 20));
			title.setText(layoutProperties.getProperty("INTERNATIONAL_TITLE", ""));
		}
		// Passing only DISPLAY_SHOW_CUSTOM clears the other display flags, so the inflated bar is
		// the only content of the action bar.
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(actionBarView);

		gridView = (GridView) menuView.findViewById(ViewIds.content);
		gridView.setContentDescription("GridView");

		adapter = new MarketAdapter();
		gridView.setAdapter(adapter);
		gridView.setCacheColorHint(0);
		gridView.setNumColumns(1);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The prefix checks run in the order HK, US, CN, and the first match wins. These
				// three branches send only a fixed event name and do not pass the market name.
				if (marketCodes[position].startsWith("HK")) {//港股
					Bundle bundle = new Bundle();
					bundle.putString("FunctionType", "EventManager");
					bundle.putString("FunctionEvent", "TypeQuoteHK");
					functionHost.loadState(bundle);
				} else if (marketCodes[position].startsWith("US")) {
					Bundle bundle = new Bundle();
					bundle.putString("FunctionType", "EventManager");
					bundle.putString("FunctionEvent", "TypeQuoteUS");
					functionHost.loadState(bundle);
				} else if (marketCodes[position].startsWith("CN")) {
					Bundle bundle = new Bundle();
					bundle.putString("FunctionType", "EventManager");
					bundle.putString("FunctionEvent", "TypeQuoteCN");
					functionHost.loadState(bundle);
				} else {

					// Any other code opens FinanceListManager. The nested Config bundle carries
					// the code, the name at the same position and the Internation flag.
					Bundle bundle = new Bundle();
					bundle.putString("FunctionType", "EventManager");
					Bundle config = new Bundle();
					config.putString("MarketType", marketCodes[position]);
					config.putString("FunctionName", marketNames[position]);
					config.putBoolean("Internation", true);

					// The Global flag is added only for the exact code "0502". For every other
					// code the key is absent.
					if (marketCodes[position].equals("0502")) {
						config.putBoolean("Global", true);
					}

					bundle.putString("FunctionEvent", "FinanceListManager");
					bundle.putBundle("Config", config);
					functionHost.loadState(bundle);
				}

			}
		});

		return menuView;
	}
	
	/**
	 * Reads the fragment's arrays directly, so the arrays must be set before setAdapter is called.
	 */
	class MarketAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// The null guard gives zero rows until marketNames has been split.
			return marketNames == null ? 0 : marketNames.length;
		}

		@Override
		public Object getItem(int position) {
			return marketNames[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View view, ViewGroup parent) {

			// A recycled row is reused as it is. Every property is set again below, so a reused
			// row never keeps the text or style of the market it showed before.
			if (view == null) {
				view = activity.getLayoutInflater().inflate(LayoutRes.item_menu_common, parent, false);
			}

			DratetoTextView item = (DratetoTextView) view.findViewById(ViewIds.item);
			item.getLayoutParams().height = DisplayUtil.dpToPx(activity, 36);
			item.setGravity(Gravity.CENTER);
			// The integer resource is passed through dpToPx before it reaches setTextSize.
			item.setTextSize(DisplayUtil.dpToPx(activity, getResources().getInteger(ResourceIntegers.list_font_size)));
			item.setTextColor(Color.BLACK);
			item.setBackgroundColor(Color.LTGRAY);
			item.setText(marketNames[position]);
			item.invalidate();

			return view;
		}
	}
}
