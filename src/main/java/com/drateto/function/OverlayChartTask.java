/*
 * Shows a grid of menu entries whose labels, layout, colors and column count come from subclass
 * hooks. Tapping an entry turns the market-type string at the same position into a Bundle passed
 * to functionHost.loadState. onCreateView fills the two parallel arrays, functionNames and
 * marketTypes, before the adapter and click listener read them. getMarketTypes therefore needs at
 * least as many entries as getFunctionNames, or a tap can index past the end.
 */
package com.drateto.function;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import app.prefs2.SettingsStore;

import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;

import java.util.ArrayList;

public abstract class OverlayChartTask extends BaseStockFragment {
	/**
	 * Set to the tapped position only when CommonInfo.timeout is not 100002; it starts at 0.
	 */
	protected int selectedIndex;
	protected GridView gridView;
	private MenuItemAdapter adapter;
	protected String[] functionNames;
	private final boolean hasLoaded = false;
	protected String[] marketTypes;
	private View rootView = null;
	private ProgressDialog progressDialog = null;
	private final String frameName = "IndexQuoteFrame";

	public OverlayChartTask() {
		selectedIndex = 0;
	}

	protected abstract int getColumnCount();

	protected abstract String[] getMarketTypes();

	protected abstract AbsListView.LayoutParams createItemLayoutParams();

	protected abstract int getItemLayoutId();

	protected abstract int getItemBackgroundColor(int position);

	protected abstract int getItemTextColor();

	protected abstract void bindItemView(View view, int position);

	protected abstract int getBackgroundColor();

	protected abstract String[] getFunctionNames();

	/**
	 * Each grid cell reuses convertView when one is given. Base styling is applied first, then the
	 * subclass's bindItemView, then fresh layout params.
	 */
	private class MenuItemAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// A null array yields an empty grid rather than an exception, for example if the grid
			// is asked to draw before onCreateView has filled the array.
			return functionNames == null ? 0 : functionNames.length;
		}

		@Override
		public Object getItem(int position) {
			return functionNames[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = activity.getLayoutInflater().inflate(getItemLayoutId(), parent, false);
			}

			view.setContentDescription(functionNames[position]);

			TextView item = (TextView) view.findViewById(ViewIds.item);
			item.setTextColor(getItemTextColor());
			item.setBackgroundColor(getItemBackgroundColor(position));

			String itemLabel = (String) getItem(position);
			// Text is fitted to half the screen width less a 10 dp margin. For example, with a
			// 1080 px screen and dpToPx(activity, 10) returning 30, subWidth is 540 - 30 = 510.
			int subWidth = (int) ((DisplayUtil.getScreenWidth(activity) / 2.0F) - DisplayUtil.dpToPx(activity, 10));
			DisplayUtil.setAutoFitText(item, itemLabel, subWidth, DisplayUtil.dpToPx(activity, getResources().getInteger(ResourceIntegers.list_font_size)));

			ImageView arrow = (ImageView) view.findViewById(ViewIds.arrow);
			arrow.getLayoutParams().height = DisplayUtil.dpToPx(activity, 16);
			arrow.getLayoutParams().width = DisplayUtil.dpToPx(activity, 16);

			// Runs after the base colors and text are set, so a subclass can override them for a
			// given position.
			bindItemView(view, position);
			view.setLayoutParams(createItemLayoutParams());

			return view;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Loaded here so both property sets exist before onCreateView. The FF_ branch of the click
		// handler reads layoutProperties.
		layoutProperties = AppConfigHelper.getMessages(activity);
		stringProperties = AppConfigHelper.getConfig(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		functionHost.setMenuEnabled(true);

		// Both arrays are fetched each time the view is rebuilt. The adapter and listener read
		// these fields rather than local copies.
		marketTypes = getMarketTypes();
		functionNames = getFunctionNames();
		rootView = inflater.inflate(LayoutRes.fragment_menu_common, container, false);
		rootView.setBackgroundColor(getBackgroundColor());

		gridView = (GridView) rootView.findViewById(ViewIds.content);
		gridView.setContentDescription("GridView");
		adapter = new MenuItemAdapter();

		gridView.setAdapter(adapter);
		gridView.setCacheColorHint(0);
		gridView.setNumColumns(getColumnCount());
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// In this mode the raw market-type string is sent to FinanceListManager unchanged,
				// with no prefix parsing.
				if (CommonInfo.timeout == 100002) {
					Bundle config = new Bundle();
					config.putString("FunctionType", "EventManager");
					config.putString("FunctionEvent", "FinanceListManager");

					Bundle bundle = new Bundle();
					bundle.putString("MarketType", marketTypes[arg2]);
					bundle.putString("FunctionName", functionNames[arg2]);
					config.putBundle("Config", bundle);
					functionHost.loadState(config);
				} else {
					selectedIndex = arg2;
					final String marketType = marketTypes[arg2];

					final Bundle config = new Bundle();
					config.putString("FunctionType", "EventManager");
					Bundle bundle = null;

					// Prefixes are checked in the order RD_, RG_, FF_, JB_, and indexOf matches
					// them anywhere in the string. An entry matching none of them sends nothing.
					// For example, "RD_OTC00" yields code "OTC00".
					if (marketType.indexOf("RD_") > -1) {
						final String code = marketType.substring(marketType.indexOf("RD_") + 3);
						bundle = new Bundle();
						bundle.putString("FunctionName", functionNames[selectedIndex]);

						ArrayList<STKItem> item = new ArrayList<>();
						STKItem item1 = new STKItem();
						item1.code = code;


						// Each of the three known codes fixes the item's marketType and type. Any
						// other code leaves both unset.
						if(item1.code.equals("POW00") == true)
						{
							config.putString("FunctionEvent", "StockDetail");
							item1.marketType = "01";
							item1.type = "ZZ";
						}
						else if(item1.code.equals("OTC00") == true)
						{
							config.putString("FunctionEvent", "StockDetail");
							item1.marketType = "02";
							item1.type = "ZZ";
						}
						else if(item1.code.equals("TAIWANVIX") == true)
						{
							// TVIX_CAUTION defaults to true when it has never been stored. The
							// rule-confirmation event is chosen until the stored flag is false.
							SettingsStore store = new SettingsStore(getContext());
							store.load();
							if(store.getBoolean("TVIX_CAUTION", true))
							{
								config.putString("FunctionEvent", "RuleConfirmV2");
							}else
							{
								config.putString("FunctionEvent", "StockDetail");
							}
							item1.marketType = "05";
							item1.type = "02";
						}

						item.add(item1);
						bundle.putParcelableArrayList("ItemSet", item);
						config.putBundle("Config", bundle);
						functionHost.loadState(config);
					} else if (marketType.indexOf("RG_") > -1) {
						bundle = new Bundle();
						final String market = marketType.substring(marketType.indexOf("RG_") + 3);
						bundle.putString("MarketType", marketType.substring(marketType.indexOf("RG_") + 3));
						bundle.putString("FunctionName", functionNames[arg2]);
						config.putString("FunctionEvent", "FinanceListManager");
						config.putBundle("Config", bundle);
						functionHost.loadState(config);
					} else if (marketType.indexOf("FF_") > -1) {
						bundle = new Bundle();
						// Unlike the other branches, this takes substring(3), which assumes FF_ is
						// at the very start. "FF_01ZZ" gives "01ZZ" and the POW_FUNDS_FLOW label;
						// any other market gets OTC_FUNDS_FLOW. The label comes from
						// layoutProperties, not functionNames.
						final String market = marketType.substring(3);
						bundle.putString("MarketType", market);
						bundle.putString("FunctionName", market.equals("01ZZ") ? layoutProperties.getProperty("POW_FUNDS_FLOW") : layoutProperties.getProperty("OTC_FUNDS_FLOW"));
						config.putString("FunctionEvent", "IndexFundsFlowPortrait");
						config.putBundle("Config", bundle);
						functionHost.loadState(config);
					} else if (marketType.indexOf("JB_") > -1) {
						bundle = new Bundle();
						// Same extraction as RG_, but the event is JiangBoDiagram.
						final String market = marketTypes[arg2];
						bundle.putString("MarketType", market.substring(market.indexOf("JB_") + 3));
						bundle.putString("FunctionName", functionNames[arg2]);
						config.putString("FunctionEvent", "JiangBoDiagram");
						config.putBundle("Config", bundle);
						functionHost.loadState(config);
					}
				}
			}
		});

		return rootView;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}
}
