/*
 * Shows two tabbed lists in a ViewPager for the odd-lot area: a ranking list built from
 * configuration keyed by the market code, and a list of custom groups taken from the secondary
 * data source or, failing that, from configuration. onCreate loads the properties and the market
 * code, then onCreateView builds both pages through createPages and buildSectionMaps, routes tab
 * clicks and swipes to selectPage, and opens page 0. selectPage keeps currentPage and currentType
 * in step with the shown page and stores its index in encrypted preferences. Tapping an entry
 * packs its name, code and position, along with the page's full code and name lists, into a Bundle
 * and hands it to the function host.
 */
package com.drateto.function;

import android.graphics.Color;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.navigation.BehaviorUtility;
import app.navigation.StockAppUtils;
import app.prefs2.EncryptedPreferences;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OddSectionTabFrame extends BaseStockFragment {

	/**
	 * pageTag followed by "TAB" is the preferences key under which selectPage stores the selected
	 * page index.
	 */
	private final String pageTag = "OddQuoteTabPageFrame";
	private final boolean debugMode = false;

	private View rootView = null;
	private View actionBarView = null;
	private View actionBarLeft;
	private int currentPage;// 目前的頁面
	private String currentType;
	/**
	 * sectionKeys, sectionTitles, pageViews and pageAdapters are index-matched: index 0 is the
	 * ranking page and index 1 is the custom-list page.
	 */
	private String[] sectionKeys = { "OdRanking", "FinanceList" };
	private String[] sectionTitles = { "零股排行", "自選報價的商品" };
	private ArrayList<View> pageViews;
	private ArrayList<MenuItemAdapter> pageAdapters;
	private String marketCode;
	private Map<Integer, List<String>> codeGroups;
	private Map<Integer, List<String>> nameGroups;

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}

	};
	private SectionPagerAdapter pagerAdapter;
	private ViewPager viewPager;
	private List<String> tabTitles;
	private TextView noteView;

	/**
	 * Reached from both tab clicks and swipes, so it may run for the page already shown; each call
	 * sets the column count and adapter on that page's GridView again.
	 */
	private void selectPage(int position) {
		currentPage = position;
		// The item click listener reads sectionKeys[currentPage], so currentPage has to be updated
		// here before any tap on the new page.
		currentType = sectionKeys[position];
		viewPager.setCurrentItem(position);
		((GridView) pageViews.get(position)).setNumColumns(1);
		((GridView) pageViews.get(position)).setAdapter(pageAdapters.get(position));
		// Only the custom-list page at index 1 shows the note; on the ranking page GONE removes it
		// from the layout.
		if (position == 1) {			
			noteView.setVisibility(View.VISIBLE);
		}else{
			noteView.setVisibility(View.GONE);
		}
		pageAdapters.get(position).notifyDataSetChanged();
		// The index is written on every selection, including the first selectPage(0) from
		// onCreateView.
		EncryptedPreferences epf = new EncryptedPreferences(activity);
		epf.initDefault();
		epf.putInt(pageTag + "TAB", position);
	}

	/**
	 * 建立各分頁的列表
	 */
	private void createPages() {
		// rootView must already be inflated, because the ViewPager is looked up from it; the maps
		// come back in the same order as sectionKeys.
		List<LinkedHashMap<String, String>> maps = buildSectionMaps();
		viewPager = (ViewPager) rootView.findViewById(ViewIds.viewpager);
		// pageViews is replaced with a new list, and SectionPagerAdapter is only built after this
		// method has run, so the adapter holds this list.
		pageViews = new ArrayList<View>();
		pageAdapters.clear();
		for (int i = 0; i < sectionKeys.length; i++) {
			GridView tabPage = new GridView(activity);
			tabPage.setContentDescription("GridView");
			tabPage.setCacheColorHint(0);// 拖曳時背景顏色
			MenuItemAdapter adapter = new MenuItemAdapter(maps.get(i));
			// pageAdapters is cleared before this loop, so calling createPages twice keeps it
			// index-matched with pageViews.
			pageAdapters.add(adapter);
			tabPage.setNumColumns(1);
			tabPage.setAdapter(adapter);
			tabPage.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
					// The adapter comes from the GridView that was tapped, so codes and names
					// belong to that page, while FunctionType and Custom come from currentPage.
					MenuItemAdapter adapter = (MenuItemAdapter) arg0.getAdapter();

					Bundle fBundle = new Bundle();
					fBundle.putString("FunctionType", "EventManager");
					
					Bundle config = new Bundle();
					config.putString("FunctionName", (String) adapter.getItem(position));
					config.putString("FunctionCode", adapter.getCode(position));
					config.putString("FunctionType", sectionKeys[currentPage]);
					// Custom is true only when the current page is FinanceList.
					config.putBoolean("Custom", sectionKeys[currentPage].equals("FinanceList"));
					// For example, with the default configuration a tap on the second ranking
					// entry sends FunctionCode "1", the code array "0" to "3" with its four names,
					// and position 1.
					config.putStringArray("GroupCodeArray", adapter.getCodes().toArray(new String[0]));
					config.putStringArray("GroupNameArray", adapter.getNames().toArray(new String[0]));
					config.putInt("position", position);
					
					fBundle.putString("FunctionEvent", "OddFinanceListManager");
					fBundle.putBundle("Config", config);
					// The outer bundle names OddFinanceListManager for both pages; the two pages
					// differ only in the nested Config.
					functionHost.loadState(fBundle);

				}

			});
			pageViews.add(tabPage);

		}
	}

	private void trackTab(int position) {

		// Any position other than 0 is logged as the finance-list tab.
		if (position == 0) {
			BehaviorUtility.getInstance().addEvent(activity, "OddRankingTab");
		} else {
			BehaviorUtility.getInstance().addEvent(activity, "OddFinanceListTab");

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 接受語系
		layoutProperties = AppConfigHelper.getMessages(activity);

		// 接受名稱 Code Name
		stringProperties = AppConfigHelper.getConfig(activity);
		currentPage = 0;
		currentType = sectionKeys[0];

		codeGroups = new HashMap<Integer, List<String>>();
		nameGroups = new HashMap<Integer, List<String>>();
		pageViews = new ArrayList<View>();
		tabTitles = Arrays.asList(sectionTitles);
		pageAdapters = new ArrayList<OddSectionTabFrame.MenuItemAdapter>();
		// A saved MarketCode takes priority; otherwise MarketType from the config bundle is used,
		// defaulting to "OD", which createRankingMap then uses as the prefix for its config keys.
		if (savedInstanceState != null) {
			marketCode = savedInstanceState.getString("MarketCode");
		} else {
			marketCode = configBundle.getString("MarketType", "OD");
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		functionHost.setMenuEnabled(true);
		rootView = inflater.inflate(LayoutRes.fragment_odd_section_tab_page, container, false);
		StockAppUtils.hideKeyboard(activity, rootView);
		actionBarView = inflater.inflate(LayoutRes.actionbar_style_simple, container, false);
		actionBarLeft = actionBarView.findViewById(ViewIds.actionbar_left);
		noteView = (TextView) rootView.findViewById(ViewIds.note);
		((DratetoActionBarButton) actionBarLeft).setText(getLayoutProperties(activity).getProperty("BACK", ""));
		DratetoTextView title = (DratetoTextView) actionBarView.findViewById(ViewIds.actionbar_title);
		title.setTextSize(DisplayUtil.getScaledSize(activity, 20));
		title.setGravity(Gravity.CENTER);
		title.setText("零股專區");
		actionBarLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}

		});
		this.getActionBar().setDisplayOptions(16);
		this.getActionBar().setCustomView(actionBarView);
		// createPages must run before the pager adapter is built, since it assigns viewPager and
		// fills pageViews.
		createPages();

		// 初始化 viewpager
		pagerAdapter = new SectionPagerAdapter(pageViews, tabTitles);
		viewPager.setAdapter(pagerAdapter);
		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) rootView.findViewById(ViewIds.tabs);
		// Tab clicks log a tracking event and then select the page, while swipes only reach
		// selectPage through the page-change listener below.
		tabs.setOnTabListener(new PagerSlidingTabStrip.OnTabListener() {

			@Override
			public void onTabClick(int position) {
				trackTab(position);
				OddSectionTabFrame.this.selectPage(position);
			}

		});
		tabs.setViewPager(viewPager);
		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				OddSectionTabFrame.this.selectPage(arg0);
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
		});
		// The first page is tracked and selected directly, so the note visibility, the stored
		// index and currentType are set before any user input.
		trackTab(0);
		selectPage(0);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 *
	 * 處理返回鈕功能，return true 表示攔截此按鈕的原本行為
	 *
	 * */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true for every key, so no key event reaches the default handling; only Back
		// acts, by popping the back stack.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			getFragmentManager().popBackStack();
		}
		return true;
	}

	protected LinkedHashMap<String, String> createCustomList() {
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		// Lookup order is DRATETO groups, then SECURITIES groups, then the configured name and code
		// lists. A null or empty bundle moves on to the next source.
		BaseBundle bundle = secondaryDataSource.getListBundle(activity, EnumSet.CustomListType.DRATETO);

		if (bundle == null || bundle.isEmpty()) {
			bundle = secondaryDataSource.getListBundle(activity, EnumSet.CustomListType.SECURITIES);
		}
		if (bundle == null || bundle.isEmpty()) {
			// In the fallback, codes and names are paired by index, so the default "1,2,3,4,5"
			// maps "1" to the first group name, and the length of the code list sets the number of
			// entries.
			String names = stringProperties.getProperty("CUSTOMER_Name", "自選群組一,自選群組二,自選群組三,自選群組四,自選群組五");
			String codes = stringProperties.getProperty("CUSTOMER_Code", "1,2,3,4,5");
			String[] tempNames = names.split(",");
			String[] tempCodes = codes.split(",");
			for (int i = 0; i < tempCodes.length; i++) {
				map.put(tempCodes[i], tempNames[i]);
			}
		} else {
			// Each bundle key becomes a code and its string value becomes the name, in the order
			// the bundle's key set gives.
			for (String key : bundle.keySet()) {
				map.put(key, bundle.getString(key));
			}
		}
		return map;
	}

	/**
	 * The order of this list decides which map each page gets: ranking at index 0 and custom list
	 * at index 1, matching sectionKeys.
	 */
	protected List<LinkedHashMap<String, String>> buildSectionMaps() {
		LinkedHashMap<String, String> ranking = createRankingMap();
		LinkedHashMap<String, String> customList = createCustomList();

		ArrayList<LinkedHashMap<String, String>> list = new ArrayList<LinkedHashMap<String, String>>();
		list.add(ranking);
		list.add(customList);
		return list;
	}

	protected LinkedHashMap<String, String> createRankingMap() {
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();

		// Keys are built from marketCode, for example "OD_Name" and "OD_Code"; the defaults give
		// four ranking entries with codes 0 to 3.
		String mktName = stringProperties.getProperty(marketCode + "_Name", "盤中零股單量排行,盤中零股總量排行,盤中零股成交價差排行,盤中零股成交價差%排行");
		String mktCode = stringProperties.getProperty(marketCode + "_Code", "0,1,2,3");

		String[] nameValues = mktName.split(",");
		String[] coedValues = mktCode.split(",");
		// Codes and names are paired by index; a repeated code keeps its first place in the
		// LinkedHashMap but takes the later name.
		for (int i = 0; i < coedValues.length; i++) {

			map.put(coedValues[i], nameValues[i]);
		}

		return map;
	}

	/**
	 * Flattens a code-to-name map into two parallel lists in the map's iteration order, so index i
	 * in values and in codes refers to the same entry.
	 */
	private class MenuItemAdapter extends BaseAdapter {

		private List<String> values;
		private List<String> codes;

		public MenuItemAdapter(LinkedHashMap<String, String> data) {
			values = new ArrayList<String>();
			codes = new ArrayList<String>();
			for (Map.Entry<String, String> entry : data.entrySet()) {
				values.add(entry.getValue());
				codes.add(entry.getKey());
			}
		}

		/**
		 * A position past the end returns an empty string instead of throwing.
		 */
		public String getCode(int position) {
			if (codes != null && position < codes.size()) {
				return codes.get(position);
			} else {
				return "";
			}
		}

		/**
		 * These return the adapter's own lists, and the click listener copies them into arrays for
		 * the Bundle.
		 */
		public List<String> getCodes() {
			return codes;
		}

		public List<String> getNames() {
			return values;
		}

		@Override
		public int getCount() {
			return values == null ? 0 : values.size();
		}

		@Override
		public Object getItem(int position) {
			return values != null && position < values.size() ? values.get(position) : "";
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled convertView is reused as it is; colour, gravity, size and text are all
			// set again below, so a row never keeps another row's text.
			if (convertView == null) {
				LayoutInflater inflater = activity.getLayoutInflater();
				convertView = inflater.inflate(LayoutRes.item_menu_common_v5, parent, false);
			}
			DratetoTextView item = (DratetoTextView) convertView.findViewById(ViewIds.item);
			item.setTextColor(Color.BLACK);
			item.setBackgroundColor(Color.LTGRAY);
			item.setGravity(Gravity.CENTER);

			RelativeLayout.LayoutParams itemParams = (RelativeLayout.LayoutParams) item.getLayoutParams();
			itemParams.height = (int) DisplayUtil.getScaledSize(activity, 36);
			itemParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
			// The text size is the list_font_size integer resource passed through DisplayUtil
			// scaling.
			item.setTextSize(DisplayUtil.getScaledSize(activity, getResources().getInteger(ResourceIntegers.list_font_size)));
			item.setText((String) getItem(position));
			item.invalidate();

			return convertView;
		}

	}

	/**
	 * Serves page views that were built in advance and are held by reference; instantiateItem adds
	 * a view and returns that same view as the page key, which isViewFromObject compares by
	 * identity.
	 */
	private class SectionPagerAdapter extends androidx.viewpager.widget.PagerAdapter {

		private List<View> pageViews;
		private List<String> titles;

		public SectionPagerAdapter(ArrayList<View> pageViews, List<String> titles) {
			super();

			this.pageViews = pageViews;
			this.titles = titles;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the view from the container; it stays in pageViews and can be added
			// again when the page comes back.
			container.removeView(pageViews.get(position));
		}

		@Override
		public int getCount() {
			return pageViews == null ? 0 : pageViews.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// titles must have at least as many entries as pageViews, since titles are looked up
			// by the same position.
			return titles.get(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = pageViews.get(position);
			container.addView(page, 0);

			return page;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

	}
}
