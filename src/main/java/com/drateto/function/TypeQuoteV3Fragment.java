/*
 * A tabbed market quote screen: each tab is a ListView that shows either a list of market or stock
 * names taken from string properties, or, for tabs "01" and "02" in index mode, live rows from a
 * range query. onCreate chooses the tab ids and names and each tab's item arrays, onCreateView
 * builds the pager, and selectTab (from onResume and page swipes) either sends the query or
 * rebuilds the item arrays. The query listener fills quoteItems and posts MSG_LOAD_DONE, which
 * subscribes to pushes and starts a polling thread. onPayload marks changes, and that thread folds
 * them into quoteItems before asking uiHandler to redraw. The UI thread, the listener callback and
 * the polling thread all share quoteItems, stockItems, requestedFields, the flags and the two
 * maxima.
 */
package com.drateto.function;

import app.finance.StockBatch;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.customlist2.ListenerView;
import app.navigation.PopupHelper;
import app.navigation.StockAppUtils;
import app.net.ResponseHandler;
import app.net.Listener;
import app.net.NetworkManager;
import app.net.Record;
import app.net.TelegramResponse;
import app.prefs2.EncryptedPreferences;
import app.telegram.QueryBuilder;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AlertItemInfo;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.StockSelectListener;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.MenuView;
import com.drateto.widget.PagerSlidingTabStrip;
import com.drateto.widget.PercentBar;

import java.util.ArrayList;

public class TypeQuoteV3Fragment extends BaseStockFragment implements ResponseHandler {
	/**
	 * Key passed to showTips in onResume to pick this page's tips.
	 */
	private final String pageTag = "TypeQuoteV3";

	private final boolean isFixedLayout = false;
	/**
	 * uiHandler dispatches on these codes; MSG_LOAD_DONE has no initializer, so its value is 0.
	 */
	private static int MSG_REFRESH = 1;
	private static int MSG_PUSH_UPDATE = 2;
	private static int MSG_LOAD_DONE;
	private static int MSG_TIMEOUT = 3;

	// data
	private QuoteItem[] quoteItems; // 單一報價指標格式
	/**
	 * Items from the last range query; onPayload matches pushed codes against it, and the polling
	 * thread reads it to update quoteItems.
	 */
	private ArrayList<STKItem> stockItems; // 資料封包解析結果
	/**
	 * Codes of the queried rows, sent with sendStockArray on MSG_LOAD_DONE to subscribe to their
	 * pushes.
	 */
	private String[] quoteCodes;
	/**
	 * Replaced by onPayload with the names of fields that changed among NAME, BUY, RANGE and
	 * UPDN_PRICE; the polling thread only applies a row while this still contains "NAME", and
	 * removes it after the first matching row.
	 */
	private ArrayList<String> requestedFields = new ArrayList<String>();
	/**
	 * Adapter that MSG_LOAD_DONE installs on the selected tab's list; MSG_REFRESH, MSG_PUSH_UPDATE
	 * and refreshList notify it.
	 */
	private StockListAdapter listAdapter; // 指標報價列表
	// layout
	private ImageView rightImageButton;
	private Button leftButton; // 左上按鈕
	private LinearLayout headerLayout;
	private String[] tabNames; // 各市場類型名稱
	private ArrayList<View> tabViews;
	private ArrayList<String> tabTitles;
	/**
	 * One id per page; the same index is used in tabNames, tabViews, listAdapters and the rows of
	 * itemCodes and itemNames.
	 */
	private String[] tabIds;
	/**
	 * "01ZZ" or "02ZZ" for the queried index tabs and null otherwise; it picks the service type
	 * for queries, subscriptions and clear messages.
	 */
	private String currentCode;
	private TabPagerAdapter pagerAdapter;
	private ViewPager viewPager;
	/**
	 * One adapter per tab, in tab order, each created with its tab index as its position.
	 */
	private ArrayList<StockListAdapter> listAdapters;
	/**
	 * Starts at -1, but onCreate always ends by setting it to 0.
	 */
	private int selectedTabIndex = -1;
	private View rootView;
	private ListView listView;
	private String currentTabId; // 目前的タグID

	// runtime
	private int viewMode = 1; // 列表畫面模式(0:名稱,1:資金,2:漲跌)
	private int lastViewMode = 1; // 前一個列表模式
	private int screenWidth = 0;
	/**
	 * Fill and text color of the fund bar.
	 */
	private int upColor = 0xFFFFB400;
	/**
	 * Background color of the percent bar in fund and range modes.
	 */
	private int neutralColor = 0xFF292F32;
	private int refreshInterval = 10000; // 畫面刷新時間(10秒)
	/**
	 * The polling thread only applies pushed changes once the clock is more than refreshInterval
	 * ms past this value.
	 */
	private long lastUpdateTime;
	/**
	 * Set by MSG_LOAD_DONE and cleared by onPause; the polling thread keeps looping only while it
	 * is true.
	 */
	private boolean isActive;
	/**
	 * Volatile so the polling thread sees each increment; every MSG_LOAD_DONE bumps it, and a
	 * thread whose captured generation no longer matches exits.
	 */
	private volatile int pollGeneration;
	/**
	 * While true, the polling loop skips pending updates but keeps sleeping and checking.
	 */
	private boolean isPaused;
	/**
	 * Set by onPayload when a row other than the first changes, and cleared by the refresh
	 * messages after a redraw.
	 */
	private boolean hasPendingUpdate;
	/**
	 * Largest raw buy amount among the rows, used as the divisor for fund bars; it starts at 1 so
	 * the division has a nonzero divisor, and it is reset to 1 before each new query.
	 */
	private double maxBuyAmount = 1;
	/**
	 * Largest range value (percent times 100) among the rows, used to scale range bars; it also
	 * starts at 1 and is reset before each query.
	 */
	private int maxRangeValue = 1;
	/**
	 * One row of item codes per tab, matching itemNames; the STK4834 tab replaces both with one
	 * single-item row.
	 */
	private String[][] itemCodes;
	private String[][] itemNames;
	/**
	 * True once query rows exist; it switches the adapter to quoteItems and tells selectTab to
	 * send a clear message before it switches tabs.
	 */
	private boolean isDataLoaded = false;
	/**
	 * Set by selectTab when the current tab id is "CN".
	 */
	private boolean isChinaMarket = false;

	// style
	private String fundLabel; // 文字: FUND
	private String updownLabel; // 文字: UPDOWN
	private int totalColumnWeight = 20; // 全部寬度切20分
	/**
	 * Column widths are weights out of totalColumnWeight; for example, on a 1080 px screen the
	 * name gets 1080*10/20 = 540 px, the value label 108 px and the bar text 162 px.
	 */
	private int nameColumnWeight = 10;
	private int valueColumnWeight = 2;
	private int barColumnWeight = 3;

	private boolean isSecondLayer = false; // 第二層市場列表
	private boolean isIndexMode = false; // 指數模式

	/**
	 * One display row derived from an STKItem: rangeText is the signed percentage with "%",
	 * rangeValue is that percentage times 100 (so "1.23%" gives 123), color reflects the up/down
	 * flag, buyAmount is the raw buy value, and amountValue and amountText are it divided by
	 * 100,000,000.
	 */
	private class QuoteItem {
		public String code;
		public String name;
		public String rangeText;
		public int rangeValue;
		public int color;
		public String amountText;
		public int amountValue;
		public double buyAmount;
		public String ratioText;
	}

	/**
	 * Cached views of one recycled row; code, name and position are rewritten in each getView, so
	 * the click listeners read the row that is currently shown.
	 */
	private class ItemViewHolder {
		String code;
		String name;
		int position;
		int itemHeight;
		TextView nameView;
		LinearLayout barArea;
		TextView typeDescView;
		PercentBar percentBar;
		TextView barDataView;
		LinearLayout nextFragmentLayout;
		ImageView nextFragmentArrow;
	}

	/**
	 * Serves the per-tab ListViews built in onCreateView as the pager's pages, with titles taken
	 * from tabNames.
	 */
	private class TabPagerAdapter extends PagerAdapter {
		private ArrayList<View> views;
		private ArrayList<String> titles;

		public TabPagerAdapter(ArrayList<View> views, ArrayList<String> tabs) {
			this.views = views;
			titles = tabs;
		}

		@Override
		public int getCount() {
			// The count follows the titles, which onCreateView builds from tabNames, while the
			// views are built from tabIds, so both arrays are expected to have the same length.
			if (views == null) {
				return 0;
			}
			return titles.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is its view itself, as returned by instantiateItem.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// When the page is created again, its list is rebound to that tab's adapter, because
			// MSG_LOAD_DONE may have swapped in a different adapter; the position is restored
			// first so the adapter reads the right row of itemCodes.
			container.addView(views.get(position), 0);
			listAdapters.get(position).setPosition(position);
			((ListView) tabViews.get(position)).setAdapter(listAdapters.get(position));
			listAdapters.get(position).notifyDataSetChanged();

			return views.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the view; the ListView stays in tabViews for reuse.
			container.removeView(views.get(position));
		}
	}

	/**
	 * Row source for one tab; its position is the tab index and selects the row of itemCodes and
	 * itemNames, unless query data is loaded for tabs "01" or "02", in which case quoteItems is
	 * used.
	 */
	private class StockListAdapter extends BaseAdapter {
		private int position = 0;

		public void setPosition(int position) {
			this.position = position;
		}

		@Override
		public int getCount() {
			// 指數模式且資料已載入時回傳報價筆數
			if (isDataLoaded && (currentTabId.equals("01") || currentTabId.equals("02"))) {
				// Row count of the loaded index query.
				return quoteItems != null ? quoteItems.length : 0;
			} else if(currentTabId.equals("STK4834")) {
				// selectTab gives the STK4834 tab a single-row array, so row 0 is used instead of
				// this adapter's position.
				return itemCodes != null ? itemCodes[0].length : 0;
			} else {
				return itemCodes != null ? itemCodes[position].length : 0;
			}
		}

		@Override
		public Object getItem(int position) {
			// Returns the display name, from quoteItems or from this tab's row of itemNames,
			// following the same branch rule as getCount.
			if (isDataLoaded && (currentTabId.equals("01") || currentTabId.equals("02"))) {
				return quoteItems[position].name;// name
			} else {
				return itemNames[this.position][position];
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ItemViewHolder holder;
			if (convertView == null) {
				holder = new ItemViewHolder();

				// Rows have a fixed height of 48 dp.
				convertView = activity.getLayoutInflater().inflate(LayoutRes.item_type_quote_v3, parent, false);
				convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
						DisplayUtil.dpToPx(activity, 48)));
				// A freshly inflated view has not been laid out yet, so this reads 0.
				holder.itemHeight = convertView.getHeight();

				holder.position = position;
				holder.nameView = (TextView) convertView.findViewById(ViewIds.itemName);
				holder.barArea = (LinearLayout) convertView.findViewById(ViewIds.itemBarArea);
				holder.typeDescView = (TextView) convertView.findViewById(ViewIds.itemTypeDescription);
				holder.typeDescView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 11));
				holder.percentBar = (PercentBar) convertView.findViewById(ViewIds.itemPercentBar);
				// Padding of the bar inside its area, in the units PercentBar uses.
				holder.percentBar.setPaddingTopBottom(20);
				holder.percentBar.setPaddingLeftRight(10);
				holder.barDataView = (TextView) convertView.findViewById(ViewIds.itemBarData);
				holder.barDataView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));
				holder.nextFragmentLayout = (LinearLayout) convertView.findViewById(ViewIds.itemGoToNextFragmentLayout);
				holder.nextFragmentArrow = (ImageView) convertView.findViewById(ViewIds.itemGoToNextFragmentArrow);

				holder.nextFragmentArrow.getLayoutParams().height = DisplayUtil.dpToPx(activity, 16);
				holder.nextFragmentArrow.getLayoutParams().width = DisplayUtil.dpToPx(activity, 16);

				// Stores the holder so that recycled rows skip the lookups above.
				convertView.setTag(holder);
			} else {
				holder = (ItemViewHolder) convertView.getTag();
				// The recycled holder must take the new position, because the click handler stores
				// it.
				holder.position = position;
			}

			// In index mode a tap on the bar area switches between fund and range views; otherwise
			// a tap anywhere on the row opens the next screen.
			if (isIndexMode) {
				holder.barArea.setClickable(true);
				holder.barArea.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						toggleViewMode();
					}
				});
			} else {
				convertView.setClickable(true);
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// ChinaHot rows open a stock list whose MarketType joins "HT", the tab id
						// and the row code; for example, tab "A1" and code "B2" give "HTA1B2".
						if (true == configBundle.containsKey("TypeKey")
								&& configBundle.getString("TypeKey").equalsIgnoreCase("ChinaHot")) {
							Bundle result = new Bundle();
							result.putString("FunctionType", "EventManager");
							Bundle bundle = new Bundle();
							bundle.putString("MarketType", "HT" + currentTabId + holder.code);
							bundle.putString("HotTab", currentTabId);
							bundle.putString("FunctionName", holder.name);
							bundle.putBoolean("Hot", true);
							result.putString("FunctionEvent", "FinanceListManager");
							result.putBundle("Config", bundle);
							functionHost.loadState(result);
						} else {
							// A code that has its own "_Code" property (a comma string or a stored
							// value) is a market with sub-lists: the clicked position is saved
							// under the key this class reads when isSecondLayer is true, and a
							// second-layer screen opens with the current tab as its Market.
							if (stringProperties.getProperty(holder.code + "_Code") != null
									|| stringProperties.get(holder.code + "_Code") != null) {
								EncryptedPreferences tempPrefs = new EncryptedPreferences(activity);
								tempPrefs.initDefault();
								tempPrefs.putInt("TypeQuoteThreeCNMarketClickPosition", holder.position);
								Bundle result = new Bundle();
								result.putString("FunctionType", "EventManager");
								result.putString("FunctionEvent", "TypeQuoteFrameStageThree");
								Bundle bundle = new Bundle();
								bundle.putString("MarketType", holder.code);
								bundle.putString("FunctionName", holder.name);
								bundle.putBoolean("isSecondLayer", true);
								bundle.putString("Market", currentTabId);
								result.putBundle("Config", bundle);
								functionHost.loadState(result);
							} else {
								// Any other code opens the plain stock list for that code.
								Bundle result = new Bundle();
								result.putString("FunctionType", "EventManager");
								Bundle bundle = new Bundle();
								bundle.putString("MarketType", holder.code);
								bundle.putString("FunctionName", holder.name);
								result.putString("FunctionEvent", "FinanceListManager");
								result.putBundle("Config", bundle);
								functionHost.loadState(result);
							}
						}
					}
				});
			}
			// Runs for every row: loaded data on the first two tabs in index mode restores the
			// last fund or range mode (1 if none); any other case forces name-only mode 0 and
			// remembers the previous nonzero mode in lastViewMode.
			if (isDataLoaded && ((selectedTabIndex == 0 || selectedTabIndex == 1)) && isIndexMode) {
				if (lastViewMode != 0) {
					viewMode = lastViewMode;
				} else {
					viewMode = 1;
					lastViewMode = 1;
				}
			} else {
				if (viewMode != 0) {
					lastViewMode = viewMode;
				}
				viewMode = 0;
			}

			// Name-only rows read the code and name from the item arrays and clear the bar and
			// value texts.
			if (viewMode == 0) { // 僅名稱
				if (currentTabId.equals("STK4834")) {
					holder.code = itemCodes[0][position];
					holder.name = itemNames[0][position];
				} else {
					holder.code = itemCodes[this.position][position];
					holder.name = itemNames[this.position][position];
				}
				// The name width is the name column minus 15 px, with text up to 18 dp; for
				// example, 1080*10/20-15 = 525 px.
				DisplayUtil.fitText(holder.nameView, holder.name,
						screenWidth * nameColumnWeight / totalColumnWeight - 15,
						DisplayUtil.dpToPx(activity, 18));
				holder.typeDescView.setText("");
				holder.percentBar.setColors(0, 0);
				holder.percentBar.setRange(0, 1f);
				holder.percentBar.invalidate();
				holder.barDataView.setText("");
			} else if (viewMode == 1) { // 資金
				holder.code = quoteItems[position].code;
				holder.name = quoteItems[position].name;

				DisplayUtil.fitText(holder.nameView, quoteItems[position].name,
						screenWidth * nameColumnWeight / totalColumnWeight,
						DisplayUtil.dpToPx(activity, 14));
				DisplayUtil.fitText(holder.typeDescView, fundLabel,
						screenWidth * valueColumnWeight / totalColumnWeight,
						DisplayUtil.dpToPx(activity, 11));

				// The fund bar fills from 0 to this row's share of the largest buy; for example, a
				// buy of 5e8 against a maximum of 2e9 gives a bar from 0 to 0.25.
				double buyAmount = quoteItems[position].buyAmount;
				float buyAmountRatio = ((float) quoteItems[position].buyAmount) / ((float) maxBuyAmount);
				holder.percentBar.setColors(upColor, neutralColor);
				holder.percentBar.setRange(0f, buyAmountRatio);
				holder.percentBar.invalidate();
				holder.barDataView.setTextColor(upColor);
				DisplayUtil.fitText(holder.barDataView, quoteItems[position].amountText,
						screenWidth * barColumnWeight / totalColumnWeight,
						DisplayUtil.dpToPx(activity, 12));
			} else if (viewMode == 2) { // 漲跌幅
				holder.code = quoteItems[position].code;
				holder.name = quoteItems[position].name;

				DisplayUtil.fitText(holder.nameView, quoteItems[position].name,
						screenWidth * nameColumnWeight / totalColumnWeight,
						DisplayUtil.dpToPx(activity, 14));
				DisplayUtil.fitText(holder.typeDescView, updownLabel,
						screenWidth * valueColumnWeight / totalColumnWeight,
						DisplayUtil.dpToPx(activity, 11));

				// Range bars start from the middle: white (flat) or red (up) rows extend right by
				// rangeValue/maxRangeValue/2, and green (down) rows extend left; for example, 150
				// against a maximum of 300 spans 0.5 to 0.75, or 0.25 to 0.5 when green.
				if (quoteItems[position].color == 0xffffffff || quoteItems[position].color == 0xffff0000) {
					float barLeft = 0.5f;
					float barRight = barLeft
							+ ((float) quoteItems[position].rangeValue) / ((float) maxRangeValue) / 2.0f;
					holder.percentBar.setColors(quoteItems[position].color, neutralColor);
					holder.percentBar.setRange(barLeft, barRight);
				} else if (quoteItems[position].color == 0xff00ff00) {
					float barRight = 0.5f;
					float barLeft = barRight
							- ((float) quoteItems[position].rangeValue) / ((float) maxRangeValue) / 2.0f;
					holder.percentBar.setColors(quoteItems[position].color, neutralColor);
					holder.percentBar.setRange(barLeft, barRight);
				}
				holder.percentBar.invalidate();
				holder.barDataView.setTextColor(quoteItems[position].color);
				DisplayUtil.fitText(holder.barDataView, quoteItems[position].rangeText,
						screenWidth * barColumnWeight / totalColumnWeight,
						DisplayUtil.dpToPx(activity, 12));
			}
			// The arrow area is wired in every mode and navigates like the row click, except that
			// the ChinaHot case does not add the HotTab and Hot extras.
			holder.nextFragmentLayout.setClickable(true);
			holder.nextFragmentLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (true == configBundle.containsKey("TypeKey")
							&& configBundle.getString("TypeKey").equalsIgnoreCase("ChinaHot")) {
						Bundle result = new Bundle();
						result.putString("FunctionType", "EventManager");
						Bundle bundle = new Bundle();
						bundle.putString("MarketType", "HT" + currentTabId + holder.code);
						bundle.putString("FunctionName", holder.name);
						result.putString("FunctionEvent", "FinanceListManager");
						result.putBundle("Config", bundle);
						functionHost.loadState(result);
					} else {
						if (stringProperties.getProperty(holder.code + "_Code") != null
								|| stringProperties.get(holder.code + "_Code") != null) {
							EncryptedPreferences tempPrefs = new EncryptedPreferences(activity);
							tempPrefs.initDefault();
							tempPrefs.putInt("TypeQuoteThreeCNMarketClickPosition", holder.position);
							Bundle result = new Bundle();
							result.putString("FunctionType", "EventManager");
							result.putString("FunctionEvent", "TypeQuoteFrameStageThree");
							Bundle bundle = new Bundle();
							bundle.putString("MarketType", holder.code);
							bundle.putString("FunctionName", holder.name);
							bundle.putBoolean("isSecondLayer", true);
							bundle.putString("Market", currentTabId);
							result.putBundle("Config", bundle);
							functionHost.loadState(result);
						} else {
							Bundle result = new Bundle();
							result.putString("FunctionType", "EventManager");
							Bundle bundle = new Bundle();
							bundle.putString("MarketType", holder.code);
							bundle.putString("FunctionName", holder.name);
							result.putString("FunctionEvent", "FinanceListManager");
							result.putBundle("Config", bundle);
							functionHost.loadState(result);
						}
					}
				}
			});

			// Even and odd rows alternate between two background selectors.
			if (position % 2 == 0) {
				convertView.findViewById(ViewIds.quoteV3Item).setBackgroundResource(DrawableRes.selector_item2);
			} else {
				convertView.findViewById(ViewIds.quoteV3Item).setBackgroundResource(DrawableRes.selector_item1);
			}
			return convertView;
		}
	}

	/**
	 * Search popup shown by the right action button in the stockIndex 3 layout; it is dismissed
	 * when a stock is picked.
	 */
	private PopupWindow popupWindow;
	/**
	 * Search callback: checkItem always declines, and onStockSelected opens StockDetail with a
	 * one-item ItemSet at position 0, then closes the popup and the title menu.
	 */
	private StockSelectListener itemClickListener2 = new StockSelectListener() {
		@Override
		public boolean checkItem(STKItem item, AlertItemInfo alertItemInfo, int rowIndex) {
			return false;
		}

		@Override
		public void onStockSelected(STKItem item, int rowIndex) {
			Bundle result = new Bundle();
			result.putString("FunctionType", "EventManager");
			result.putString("FunctionEvent", "StockDetail");

			Bundle config = new Bundle();
			ArrayList<STKItem> items = new ArrayList<STKItem>();
			items.add(item);
			config.putParcelableArrayList("ItemSet", items);
			config.putInt("ItemPosition", 0);
			result.putBundle("Config", config);

			functionHost.loadState(result);
			popupWindow.dismiss();
			((MenuView)functionHost.getTitleView()).closeMenu();
		}
	};

	public TypeQuoteV3Fragment() {
		super();
	}

	/**
	 * Keeps the activity and, when arguments exist, uses them as configBundle; otherwise
	 * configBundle keeps whatever value it already has.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;

		if (getArguments() != null) {
			this.configBundle = getArguments();
		}
	}

	/**
	 * Picks the tabs and each tab's item arrays on a fresh start, or restores the tab fields from
	 * saved state.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen width drives all the column width calculations in getView.
		this.screenWidth = (int) DisplayUtil.getScreenWidth(this.activity);
		this.fundLabel = this.layoutProperties.getProperty("FUND");
		this.updownLabel = this.layoutProperties.getProperty("UPDOWN");
		this.isSecondLayer = this.configBundle.getBoolean("isSecondLayer", false);

		if (savedInstanceState == null) {
			EncryptedPreferences prefs = new EncryptedPreferences(this.activity);
			prefs.initDefault();

			// Second-layer tabs come from the parent market's "_Code" and "_Name" properties,
			// given either as a comma-separated string or as a String[] stored directly as the
			// value.
			if (this.isSecondLayer) {
				String market = configBundle.getString("Market");
				if (stringProperties.getProperty(market + "_Code") != null) {
					this.tabIds = stringProperties.getProperty(market + "_Code").split(",");
				} else if (stringProperties.get(market + "_Code") != null) {
					this.tabIds = (String[]) stringProperties.get((market + "_Code"));
				}

				if (stringProperties.getProperty(market + "_Name") != null) {
					this.tabNames = stringProperties.getProperty(market + "_Name").split(",");
				} else if (stringProperties.get(market + "_Name") != null) {
					this.tabNames = (String[]) stringProperties.get(market + "_Name");
				}

				// The second layer restores the row position that the first layer saved when it
				// was clicked.
				selectedTabIndex = prefs.getInt("TypeQuoteThreeCNMarketClickPosition", 0);
			} else {

				// TypeKey ChinaHot uses the HOT lists and CNMarket uses the CN lists; without
				// TypeKey, getMarketCodeArrays supplies the codes at index 0 and the names at
				// index 1.
				if (true == configBundle.containsKey("TypeKey")) {
					if (configBundle.getString("TypeKey").equalsIgnoreCase("ChinaHot")) {
						this.tabIds = stringProperties.getProperty("HOT_Code", "").split(",");
						this.tabNames = stringProperties.getProperty("HOT_Name", "").split(",");
					} else if (configBundle.getString("TypeKey").equalsIgnoreCase("CNMarket")) {
						this.tabIds = stringProperties.getProperty("CN_Code", "").split(",");
						this.tabNames = stringProperties.getProperty("CN_Name", "").split(",");
					}
				} else {
					String[] s = StockAppUtils.getMarketCodeArrays(activity);
					tabIds = s[0].split(",");
					tabNames = s[1].split(",");
				}

				selectedTabIndex = prefs.getInt("TypeQuoteThreeMarketClickPosition", 0);
			}

			// A stored position beyond the tab count is reset to 0 and written back under the
			// first-layer key.
			if (selectedTabIndex >= tabIds.length) {
				selectedTabIndex = 0;
				prefs.putInt("TypeQuoteThreeMarketClickPosition", selectedTabIndex);
			}

			currentTabId = tabIds[selectedTabIndex];

			// ChinaHot gives every tab the same HOT_SUB lists; otherwise, if the current tab has
			// its own lists, each tab gets its own "_Code" and "_Name" row.
			if (true == configBundle.containsKey("TypeKey")
					&& configBundle.getString("TypeKey").equalsIgnoreCase("ChinaHot")) {

				int tabCount = this.tabIds.length;
				this.itemCodes = new String[tabCount][];
				this.itemNames = new String[tabCount][];
				for (int tabIdx = 0; tabIdx < tabCount; ++tabIdx) {
					this.itemCodes[tabIdx] = this.stringProperties.getProperty("HOT_SUB_Code").split(",");
					this.itemNames[tabIdx] = this.stringProperties.getProperty("HOT_SUB_Name").split(",");
				}
			} else if (stringProperties.getProperty(currentTabId + "_Code") != null
					|| stringProperties.getProperty(currentTabId + "_Name") != null) {
				int tabCount = this.tabIds.length;
				this.itemCodes = new String[tabCount][];
				this.itemNames = new String[tabCount][];
				for (int tabIdx = 0; tabIdx < tabCount; ++tabIdx) {
					this.itemCodes[tabIdx] = this.stringProperties.getProperty(tabIds[tabIdx] + "_Code", "")
							.split(",");
					this.itemNames[tabIdx] = this.stringProperties.getProperty(tabIds[tabIdx] + "_Name", "")
							.split(",");
				}
			}
		} else {
			// Restores the four values that onSaveInstanceState wrote; selectTab rebuilds the item
			// arrays later.
			this.tabIds = savedInstanceState.getStringArray("TabIDs");
			this.tabNames = savedInstanceState.getStringArray("TabNames");
			this.currentTabId = savedInstanceState.getString("TabID");
			this.selectedTabIndex = savedInstanceState.getInt("RecordedUserLastTab");
		}
		this.selectedTabIndex = 0; // 所有分頁都固定從第一項開始
	}

	/**
	 * Builds the action bar for the current layout variant, then a ListView and adapter per tab
	 * inside the pager with a sliding tab strip.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Set before super so the base class sees it during its own view setup.
		shouldRegister = true;
		super.onCreateView(inflater, container, savedInstanceState);
		this.functionHost.setMenuEnabled(true);

		// Variant 3 uses a menu button and a search popup on the right; any other value uses a
		// back button and an alert-setting search.
		if (CommonInfo.stockIndex == 3) {
			View action = inflater.inflate(LayoutRes.actionbar_normal_v2, container, false);
			// Action Button - Left
			leftButton = (Button) action.findViewById(ViewIds.left);
			leftButton.setBackgroundResource(DrawableRes.btn_menu);
			((ViewGroup.MarginLayoutParams) leftButton.getLayoutParams())
					.leftMargin = DisplayUtil.dpToPx(activity, 5);
			((ViewGroup.MarginLayoutParams) leftButton.getLayoutParams()).width = DisplayUtil
					.dpToPx(activity, 30);
			((ViewGroup.MarginLayoutParams) leftButton.getLayoutParams()).height = DisplayUtil
					.dpToPx(activity, 30);
			leftButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					functionHost.showMenu();
				}
			});

			// Action Button - Right
			Button rightButton = (Button) action.findViewById(ViewIds.right);
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setBackgroundResource(DrawableRes.tbar_search_n);

			rightButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The popup and ListenerView both receive itemClickListener2, so a selection
					// from either path runs the same navigation.
					popupWindow = PopupHelper.showDefaultPopup(activity, functionHost, configBundle,
							itemClickListener2);
					ListenerView.setListener(itemClickListener2);
				}
			});
			if (isSecondLayer) {
				rightButton.setVisibility(View.GONE);
			}
			
			// Action Text
			TextView actionText = (TextView) action.findViewById(ViewIds.text);
			actionText.setTextColor(Color.WHITE);

			// A TitleName in the configuration overrides the default title.
			if (true == configBundle.containsKey("TitleName")) {
				actionText.setText(configBundle.getString("TitleName"));
			} else {
				actionText.setText(this.layoutProperties.getProperty("TYPE_QUOTE_FRAME_TITLE", ""));
			}

			// On the second layer, a "market" value of CN or US replaces the title with that
			// market's label.
			if (this.isSecondLayer) {
				if (configBundle.getString("market") != null && configBundle.getString("market").equals("CN")) {
					actionText.setText(this.layoutProperties.getProperty("CHINA_MARKET", ""));
				} else if (configBundle.getString("market") != null && configBundle.getString("market").equals("US")) {
					actionText.setText(this.layoutProperties.getProperty("US_MARKET", ""));
				}
			}

			// The inflated layout becomes the whole action bar, with no home icon and no
			// background.
			this.getActionBar().setDisplayShowCustomEnabled(true);
			this.getActionBar().setDisplayShowHomeEnabled(false);
			this.getActionBar().setBackgroundDrawable(null);
			this.getActionBar().setCustomView(action);
		} else {
			View action = inflater.inflate(LayoutRes.actionbar_normal, container, false);
			// Action Button - Left
			leftButton = (Button) action.findViewWithTag("BtnLeft");
			leftButton.setText(this.layoutProperties.getProperty("BACK", ""));
			leftButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View paramAnonymousView) {
					// The keyboard is hidden before the fragment is popped.
					StockAppUtils.hideKeyboard(activity, paramAnonymousView);
					getParentFragmentManager().popBackStack();
				}
			});

			// Action Button - Right
			View rightButton = action.findViewWithTag("BtnRight");
			rightButton.setVisibility(View.GONE);

			// Action ImageButton - Right
			rightImageButton = (ImageView) action.findViewWithTag("ImgBtnRight");
			rightImageButton.setVisibility(View.VISIBLE);
			rightImageButton.setImageResource(DrawableRes.tbar_search_n);
			rightImageButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Search here opens AlertSetting, flagged to act as stock detail.
					Bundle result = new Bundle();
					result.putString("FunctionType", "EventManager");
					result.putString("FunctionEvent", "AlertSetting");

					Bundle config = new Bundle();
					config.putBoolean("ReplaceAlertSettingAsStockDetail", true);
					result.putBundle("Config", config);

					functionHost.loadState(result);
				}
			});
			
			if (isSecondLayer) {
				rightImageButton.setVisibility(View.GONE);
			}
			
			// Action Text
			TextView actionText = (TextView) action.findViewWithTag("Text");
			actionText.setTextColor(Color.WHITE);
			actionText.setText(this.layoutProperties.getProperty("TYPE_QUOTE_FRAME_TITLE", ""));

			if (this.isSecondLayer) {
				// On the second layer the title is the China market label, with a built-in
				// fallback.
				actionText.setText(this.layoutProperties.getProperty("CHINA_MARKET", "陸股"));
			}

			this.getActionBar().setDisplayShowCustomEnabled(true);
			this.getActionBar().setDisplayShowHomeEnabled(false);
			this.getActionBar().setBackgroundDrawable(null);
			this.getActionBar().setCustomView(action);
		}

		rootView = inflater.inflate(LayoutRes.fragment_quote_v3, container, false);
		rootView.setBackgroundColor(Color.BLACK);

		viewPager = (ViewPager) rootView.findViewById(ViewIds.viewpager);
		tabViews = new ArrayList<View>();
		listAdapters = new ArrayList<StockListAdapter>();

		// One list per tab id; a cache color hint of 0 keeps scrolling transparent over the black
		// root.
		for (int i = 0; i < tabIds.length; i++) {
			ListView temView = new ListView(activity);
			temView.setCacheColorHint(0x00);
			StockListAdapter adapter = new StockListAdapter();
			adapter.setPosition(i);
			temView.setDividerHeight(0);
			listAdapters.add(adapter);
			temView.setAdapter(adapter);
			tabViews.add(temView);
		}

		// The titles come from tabNames, and the pager's count follows them.
		tabTitles = new ArrayList<String>();
		for (int i = 0; i < tabNames.length; i++) {
			tabTitles.add(tabNames[i]);
		}

		pagerAdapter = new TabPagerAdapter(tabViews, tabTitles);
		viewPager.setAdapter(pagerAdapter);

		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) rootView.findViewById(ViewIds.tabs);
		tabs.setViewPager(viewPager);

		// Swiping or tapping a tab runs selectTab for the new page.
		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
		});

		return rootView;
	}

	/**
	 * Reselects the tab on every resume, which sends a new query or rebuilds the lists, then shows
	 * the page tips anchored on the tab strip.
	 */
	@Override
	public void onResume() {
		super.onResume();
		EncryptedPreferences prefs = new EncryptedPreferences(this.activity);
		prefs.initDefault();
		// The stored first-layer position is read but then overridden to 0; only the second layer
		// keeps its stored position.
		selectedTabIndex = prefs.getInt("TypeQuoteThreeMarketClickPosition", 0);
		selectedTabIndex = 0; // 所有分頁都固定從第一項開始

		if (this.isSecondLayer) {
			selectedTabIndex = prefs.getInt("TypeQuoteThreeCNMarketClickPosition", 0);
		}

		selectTab(selectedTabIndex);

		tipViews = new ArrayList<View>();
		tipViews.add(0, rootView.findViewById(ViewIds.tabs));
		showTips(pageTag);
	}

	/**
	 * Saves the tab arrays, the current id and the index that onCreate reads back.
	 */
	@Override
	public void onSaveInstanceState(Bundle outData) {
		super.onSaveInstanceState(outData);
		outData.putStringArray("TabIDs", this.tabIds);
		outData.putStringArray("TabNames", this.tabNames);
		outData.putString("TabID", this.currentTabId);
		outData.putInt("RecordedUserLastTab", this.selectedTabIndex);
	}

	/**
	 * Clearing isActive ends the polling thread; if a load was still in progress, its dialog is
	 * closed and the back button, which requestQuoteData disabled, is enabled again.
	 */
	@Override
	public void onPause() {
		super.onPause();
		StockAppUtils.hideKeyboard(activity, headerLayout);
		isActive = false;
		if (functionHost.isLoading()) {
			functionHost.dismissProgressDialog();
			leftButton.setClickable(true);
			leftButton.setEnabled(true);
		}
		NetworkManager.getInstance().removePushListener(this);
	}

	/**
	 * Handler created with the no-argument constructor, so it runs on the Looper of the thread
	 * that creates the fragment; the listener and the polling thread post to it.
	 */
	@SuppressLint("HandlerLeak")
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Loading finished: shows the rows on the selected tab's list, subscribes to pushes,
			// enables the back button and starts a new polling thread.
			if (MSG_LOAD_DONE == msg.what) {
				listView = (ListView) tabViews.get(selectedTabIndex);
				listAdapter = new StockListAdapter();
				listView.setAdapter(listAdapter);
				listAdapter.notifyDataSetChanged();

				// The check keeps the fragment from being registered twice as a push listener when
				// loads repeat.
				if (!NetworkManager.getInstance().containsPushListener(TypeQuoteV3Fragment.this)) {
					NetworkManager.getInstance().addPushListener(TypeQuoteV3Fragment.this);
				}

				// Subscribes to pushes for every queried code under the non-query service type of
				// currentCode.
				PublishTelegram pt = PublishTelegram.getInstance();
				pt.sendStockArray(PublishTelegram.getInstance().getCodeServiceType(currentCode, false), quoteCodes);

				leftButton.setClickable(true);
				leftButton.setEnabled(true);
				leftButton.setTextColor(Color.WHITE);

				functionHost.dismissProgressDialog();
				listAdapter = new StockListAdapter();
				listView.setAdapter(listAdapter);
				listAdapter.notifyDataSetChanged();

				isActive = true;
				// The new thread captures this generation, so any older thread stops at its next
				// check.
				final int generation = ++pollGeneration;

				// 定時把推播收到的變動套用到報價列表
				new Thread(new Runnable() {
					@Override
					public void run() {
						int i, j, length;

						// This loop polls once a second while isActive is true. It applies pushed
						// changes no more often than refreshInterval after lastUpdateTime. It
						// stops when onPause clears isActive or when a later MSG_LOAD_DONE starts
						// another such thread.
						while (true == isActive && generation == pollGeneration) {
							if (!isPaused && true == hasPendingUpdate) {
								if (System.currentTimeMillis() - lastUpdateTime > refreshInterval) {
									// For each pushed stock, finds the quote row with the same
									// code and recomputes its fields with the same rules the query
									// listener uses.
									for (i = 0, length = stockItems.size(); i < length; i++) {
										for (j = 0; j < quoteItems.length; j++) {
											if (containsField(requestedFields, "NAME")) {
												if (quoteItems[j].code.equals(stockItems.get(i).code)) {
													quoteItems[j].rangeText = stockItems.get(i).range;

													String temp = quoteItems[j].rangeText;
													if (temp.indexOf("%") > -1) {
														temp = temp.substring(0, temp.indexOf("%"));
													}

													// Example: "1.23%" is cut to "1.23" and stored as
													// 123.
													quoteItems[j].rangeValue = (int) (Double.parseDouble(temp) * 100);
													if (maxRangeValue < quoteItems[j].rangeValue) {
														maxRangeValue = quoteItems[j].rangeValue;
													}

													quoteItems[j].color = 0xffffffff;
													if (stockItems.get(i).upDnFlag.equals("+")
															|| stockItems.get(i).upDnFlag.equals("*")) {
														quoteItems[j].rangeText = "+" + quoteItems[j].rangeText;
														quoteItems[j].color = 0xffff0000;
													} else if (stockItems.get(i).upDnFlag.equals("-")
															|| stockItems.get(i).upDnFlag.equals("/")) {
														quoteItems[j].rangeText = "-" + quoteItems[j].rangeText;
														quoteItems[j].color = 0xff00ff00;
													}

													if (quoteItems[j].rangeText.indexOf("%") < 0) {
														quoteItems[j].rangeText = quoteItems[j].rangeText + "%";
													}

													// The buy value is shown in units of 100,000,000;
													// for example, 250000000 becomes "2.50" followed by
													// the BILLION label.
													double buy = Double.parseDouble(stockItems.get(i).buy);
													double buyActual = buy / 100000000;
													quoteItems[j].buyAmount = buy;
													quoteItems[j].amountValue = (int) buyActual;
													quoteItems[j].amountText = String.format("%1.2f", buyActual)
															+ layoutProperties.getProperty("BILLION");
													
													// Ratio against the first stock's buy; for example,
													// 5e8 against 2e9 gives "25.00%".
													quoteItems[j].ratioText = String
															.format("%1.2f",
																	100 * buy
																			/ Double.parseDouble(
																					stockItems.get(0).buy))
											+ "%";

													if (maxBuyAmount < buy) {
														maxBuyAmount = buy;
													}

													requestedFields.remove("NAME");
													isDataLoaded = true;
													break;
												}
											}
										}
									}
									// Posted once per pass in which the interval has elapsed and
									// an update was pending, even when no row matched.
									uiHandler.sendEmptyMessage(MSG_REFRESH);
								}
							}
							try {
								// The loop checks again every second.
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}).start();
			} else if (MSG_REFRESH == msg.what) {
				// Both refresh messages redraw the list and clear the pending flag set by
				// onPayload.
				listAdapter.notifyDataSetChanged();
				hasPendingUpdate = false;
			} else if (MSG_PUSH_UPDATE == msg.what) {
				listAdapter.notifyDataSetChanged();
				hasPendingUpdate = false;
			} else if (MSG_TIMEOUT == msg.what) {
				leftButton.setClickable(true);
				leftButton.setEnabled(true);
				ToastUtil.createToast(activity, layoutProperties.getProperty("TYPE_QUOTE_3_TIMEOUT")).show();
			}
		}
	};

	@Override
	public void onNotice(String stockCode, String packetData) {
	}

	/**
	 * Parses one pushed item and looks for its code in the last query results; a change to the
	 * first row redraws at once, while changes to other rows are left for the polling thread.
	 */
	@Override
	public void onPayload(String stockCode, String serviceType, byte[] pushData) {
		String[] filedName = { "NAME", "BUY", "RANGE", "UPDN_PRICE" };

		// Parsing works on a copy of the push bytes.
		byte temp[] = AppConfigHelper.copyAll(pushData);

		StockBatch pushParser = ParserTelegram.parse(ParserTelegram.ParserType.PUSH, temp);
		STKItem newItem = pushParser.items.get(0);
		STKItem oldItem;

		if (this.stockItems != null) {
			for (int i = 0; i < this.stockItems.size(); i++) {
				oldItem = this.stockItems.get(i);

				if (oldItem.code.equals(newItem.code)) {
					this.requestedFields = StockAppUtils.collectChangedFields(oldItem, newItem, filedName);

					if (i == 0) {
						uiHandler.sendEmptyMessage(MSG_PUSH_UPDATE);
					} else {
						hasPendingUpdate = true;
					}
					break;
				}
			}
		}
	}

	/**
	 * An "S" record with count 0 while data is loaded resets the maxima and sends the query again.
	 */
	@Override
	protected void onDataReceived(Record record) {
		super.onDataReceived(record);

		if (record.name.equals("S") && record.count == 0 && isDataLoaded) {
			maxBuyAmount = 1;
			maxRangeValue = 1;
			requestQuoteData();
		}
	}

	/**
	 * A null field list counts as not containing the field.
	 */
	private boolean containsField(ArrayList<String> fields, String field) {
		return (fields == null) ? false : fields.contains(field);
	}

	/**
	 * Shows progress and disables back navigation until MSG_LOAD_DONE or MSG_TIMEOUT, then queries
	 * rows 0 to 999 of currentCode; the listener turns the reply into quoteItems.
	 */
	protected void requestQuoteData() {
		functionHost.showFullScreenProgress(null);

		leftButton.setClickable(false);
		leftButton.setEnabled(false);
		leftButton.setTextColor(Color.GRAY);

		final Listener listener = new Listener() {
			@Override
			public void onMessage(TelegramResponse response) {
				byte temp[] = AppConfigHelper.copyAll(response.rawData);

				StockBatch parser = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, temp);
				ArrayList<STKItem> items = parser.items;
				// The parsed list replaces stockItems, and isDataLoaded is set before the rows are
				// built.
				stockItems = items;
				quoteItems = new QuoteItem[items.size()];

				quoteCodes = new String[items.size()];
				isDataLoaded = true;

				for (int i = 0; i < items.size(); i++) {
					quoteItems[i] = new QuoteItem();
					quoteItems[i].code = items.get(i).code;
					quoteItems[i].name = items.get(i).name;

					quoteItems[i].rangeText = items.get(i).range;
					quoteCodes[i] = quoteItems[i].code;

					String temp2 = quoteItems[i].rangeText;

					if (temp2.indexOf("%") > -1) {
						temp2 = temp2.substring(0, temp2.indexOf("%"));
					}

					quoteItems[i].rangeValue = (int) (Double.parseDouble(temp2) * 100);
					if (maxRangeValue < quoteItems[i].rangeValue) {
						maxRangeValue = quoteItems[i].rangeValue;
					}

					// Flags "+" or "*" give a "+" prefix and red, "-" or "/" give a "-" prefix and
					// green, and any other flag stays white with no prefix; "%" is appended if it
					// is missing; for example, "0.85" with flag "-" becomes "-0.85%" in green.
					quoteItems[i].color = 0xffffffff;
					if (items.get(i).upDnFlag.equals("+") || items.get(i).upDnFlag.equals("*")) {
						quoteItems[i].rangeText = "+" + quoteItems[i].rangeText;
						quoteItems[i].color = 0xffff0000;
					} else if (items.get(i).upDnFlag.equals("-") || items.get(i).upDnFlag.equals("/")) {
						quoteItems[i].rangeText = "-" + quoteItems[i].rangeText;
						quoteItems[i].color = 0xff00ff00;
					}

					if (quoteItems[i].rangeText.indexOf("%") < 0) {
						quoteItems[i].rangeText = quoteItems[i].rangeText + "%";
					}

					double buyAmount = Double.parseDouble(items.get(i).buy);
					double buyAmountActual = buyAmount / 100000000;
					quoteItems[i].buyAmount = buyAmount;
					quoteItems[i].amountValue = (int) buyAmountActual;
					quoteItems[i].amountText = String.format("%1.2f", buyAmountActual)
							+ layoutProperties.getProperty("BILLION");
					if (maxBuyAmount < buyAmount) {
						maxBuyAmount = buyAmount;
					}
				}

				for (int i = 0; i < quoteItems.length; i++) {
				}

				// The rest of the work, including showing the rows, runs on uiHandler.
				uiHandler.sendEmptyMessage(MSG_LOAD_DONE);
			}

			@Override
			public void onDisconnect() {
				functionHost.dismissProgressDialog();
				uiHandler.sendEmptyMessage(MSG_TIMEOUT);
			}
		};

		PublishTelegram pt = PublishTelegram.getInstance();
		pt.sendStockQuery(PublishTelegram.getInstance().getCodeServiceType(currentCode, true),
				QueryBuilder.getInstance().buildRangeDefault(currentCode, 0, 999), listener);
	}

	/**
	 * Switches to a tab: ends the old subscription and push listening, stores the position, then
	 * either queries index data or rebuilds the name lists, and finally moves the pager.
	 */
	private void selectTab(int position) {

		if (isDataLoaded) {
			// The clear uses the previous currentCode, so it must run before currentCode is
			// replaced below.
			PublishTelegram pt = PublishTelegram.getInstance();
			pt.sendClearMessage(PublishTelegram.getInstance().getCodeServiceType(currentCode, false));
			isDataLoaded = false;
		}

		NetworkManager.getInstance().removePushListener(this);

		selectedTabIndex = position;
		EncryptedPreferences prefs = new EncryptedPreferences(this.activity);
		prefs.initDefault();

		// The position is stored under the key for the current layer, matching what onCreate and
		// onResume read.
		if (this.isSecondLayer) {
			prefs.putInt("TypeQuoteThreeCNMarketClickPosition", selectedTabIndex);
		} else {
			prefs.putInt("TypeQuoteThreeMarketClickPosition", selectedTabIndex);
		}

		// The index must be inside tabIds. Callers pass either a pager position or a stored
		// preference that onCreate has already clamped.
		currentTabId = tabIds[selectedTabIndex];

		if (currentTabId.equals("CN")) {
			isChinaMarket = true;
		} else {
			isChinaMarket = false;
		}

		// Index tabs "01" and "02" query their index code with fresh maxima.
		if (currentTabId.equals("01") && isIndexMode) {
			currentCode = "01ZZ";
			maxBuyAmount = 1;
			maxRangeValue = 1;
			requestQuoteData();
		} else if (currentTabId.equals("02") && isIndexMode) {
			currentCode = "02ZZ";
			maxBuyAmount = 1;
			maxRangeValue = 1;
			requestQuoteData();
		} else {
			// Other tabs fall back to the name lists, with no query code.
			currentCode = null;
			isDataLoaded = false;

			// The STK4834 tab shows a single item with the same code.
			if(currentTabId.equals("STK4834")) {
				this.itemCodes = new String[1][];
				this.itemNames = new String[1][];
				this.itemCodes[0] = new String[] { "STK4834" };
				this.itemNames[0] = new String[] { "滬港通" };
			} else if (true == this.configBundle.containsKey("TypeKey")
					&& this.configBundle.getString("TypeKey").equalsIgnoreCase("ChinaHot")) {
				int tabCount = this.tabIds.length;
				this.itemCodes = new String[tabCount][];
				this.itemNames = new String[tabCount][];
				for (int tabIdx = 0; tabIdx < tabCount; ++tabIdx) {
					this.itemCodes[tabIdx] = this.stringProperties.getProperty("HOT_SUB_Code").split(",");
					this.itemNames[tabIdx] = this.stringProperties.getProperty("HOT_SUB_Name").split(",");
				}
			} else if (stringProperties.getProperty(currentTabId + "_Code") == null
					&& stringProperties.getProperty(currentTabId + "_Name") == null) {
				// A tab with no lists of its own whose id starts with "STK" opens that stock list
				// directly, and this screen goes back to the first tab.
				if (currentTabId.indexOf("STK") == 0) {
					Bundle result = new Bundle();
					result.putString("FunctionType", "EventManager");
					Bundle bundle = new Bundle();
					bundle.putString("MarketType", currentTabId);
					bundle.putString("FunctionName", tabNames[selectedTabIndex]);
					result.putString("FunctionEvent", "FinanceListManager");
					result.putBundle("Config", bundle);
					functionHost.loadState(result);
					selectedTabIndex = 0;
					prefs.putInt("TypeQuoteThreeMarketClickPosition", selectedTabIndex);
					currentTabId = tabIds[selectedTabIndex];
				}
			} else {
				int tabCount = this.tabIds.length;
				this.itemCodes = new String[tabCount][];
				this.itemNames = new String[tabCount][];
				for (int tabIdx = 0; tabIdx < tabCount; ++tabIdx) {
					this.itemCodes[tabIdx] = this.stringProperties.getProperty(tabIds[tabIdx] + "_Code", "")
							.split(",");
					this.itemNames[tabIdx] = this.stringProperties.getProperty(tabIds[tabIdx] + "_Name", "")
							.split(",");
				}
			}
		}

		// The pager follows selectedTabIndex, which may have been reset to 0 above, while the
		// refresh below uses the original position.
		this.viewPager.setCurrentItem(selectedTabIndex, true);
		this.listAdapters.get(position).setPosition(position);
		this.listAdapters.get(position).notifyDataSetChanged();
	}

	/**
	 * Relies on listAdapter, which is only set by MSG_LOAD_DONE.
	 */
	private void refreshList() {
		this.listAdapter.notifyDataSetChanged();
	}

	/**
	 * Switches between fund (1) and range (2) mode, leaves name mode 0 as it is, and maps any
	 * other value to 1; lastViewMode is changed with it so getView keeps the choice.
	 */
	private void toggleViewMode() {
		switch (this.viewMode) {
		case 0:
			break;
		case 1:
			this.viewMode = 2;
			this.lastViewMode = 2;
			break;
		case 2:
			this.viewMode = 1;
			this.lastViewMode = 1;
			break;
		default:
			this.viewMode = 1;
			this.lastViewMode = 1;
		}
		refreshList();
	}

}
