/*
 * Builds a tabbed futures menu in which each tab lists function ids. The ids come from a bundled
 * text file whose lines pair a tab title with comma-separated ids, and the names shown come from
 * an id-to-name Bundle built from properties. onCreate must run first, because it fills that
 * Bundle and the starting tab index, either from properties and stored preferences or from saved
 * state. onCreateView then parses the file, builds one ListView and TabListAdapter per tab inside
 * a ViewPager, and wires a search box with optional speech input. Row taps and searches hand a
 * Bundle to functionHost.loadState, and selectTab keeps the field, the pager and the stored index
 * in step.
 */
package com.drateto.function;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.PagerAdapter;

import app.auth.CarrierSession;
import app.navigation.InputValidator;
import app.navigation.StockAppUtils;
import app.prefs2.EncryptedPreferences;

import com.drateto.variable.object.CommonInfo;
import app.prefs.PrefKeys;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.DratetoEditText;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.PagerSlidingTabStrip;

import java.util.ArrayList;

import app.ui.colors.ThemeColors;

public abstract class FutureTabFrame extends BaseStockFragment {

	/** 預設tab */
	private final int initialPage = 0;
	/** 目前頁面 */
	private int selectedTab = 0;
	/** 舊的功能代碼 */
	private String[] olderFunctionIds;
	/** 舊的功能名稱 */
	private String[] olderMenuNames;
	/**
	 * Per-tab lists of the ids that have a non-empty name in idNameMapping, filled by
	 * parseTabConfig; it stays null until a parse completes, and TabListAdapter then reports no
	 * rows.
	 */
	private ArrayList<ArrayList<String>> tabIdLists;
	/**
	 * Names that match tabIdLists entry for entry, at the same tab and row index.
	 */
	private ArrayList<ArrayList<String>> tabNameLists;
	/** 頁面名稱 */
	protected String[] tabNames;
	/**
	 * Page titles for the pager, copied from tabNames up to the first null entry.
	 */
	private ArrayList<String> tabTitles;
	// 搜尋
	private TextView errorText;
	private EditText searchEdit;

	/**
	 * One adapter per tab, stored at the tab's index, so a row click can look up the selected
	 * tab's adapter.
	 */
	private ArrayList<TabListAdapter> listAdapters;
	/**
	 * The ListView of each tab, handed to TabPagerAdapter, which adds and removes these same
	 * instances.
	 */
	private ArrayList<View> pageViews;
	private TabPagerAdapter pagerAdapter;
	private ViewPager viewPager;
	private final String logTag = "BaseFutureFrame";
	// 將語音辨識結果填入搜尋框
	private Handler speechHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Message 0 carries the recognizer's result list from onActivityResult, and its first
			// candidate fills the search box, which also fires the TextWatcher; a null list shows
			// the error toast, and any other what value returns false as unhandled.
			switch (msg.what) {
			case 0: {
				if (msg.obj != null) {
					ArrayList<String> associatedWords = (ArrayList<String>) msg.obj;
					searchEdit.setText(associatedWords.get(0));
				} else {
					ToastUtil.show(activity, layoutProperties.getProperty("SPEECH_TO_TEXT_ERROR"));
				}
			}
				break;
			default:
				return false;
			}
			return true;
		}
	});
	private final boolean autoSelect = false;
	private boolean initialized = false;
	/**
	 * Side of the square speech button in dp, matching the 36dp height given to the search box and
	 * the search button.
	 */
	private static int speechButtonSize = 36;
	/**
	 * Passed to startActivityForResult for speech input and checked in onActivityResult to pick
	 * out that result.
	 */
	private final int speechRequestCode = 1001;
	protected View titleView;

	protected View rootView;

	/** 載入的ID與名稱對照表 */
	private Bundle idNameMapping;

	/** 更換頁面 */
	private void selectTab(int nv) {
		// The stored TAB_INDEX is what onCreate reads on the next fresh start, so the menu reopens
		// on the last tab; onPageSelected also calls this, so setCurrentItem may target the page
		// already shown.
		selectedTab = nv;
		viewPager.setCurrentItem(nv);
		EncryptedPreferences p = new EncryptedPreferences(activity);
		p.initDefault();
		p.putInt(PrefKeys.TAB_INDEX, nv);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves everything onCreate needs to restore without re-reading properties; tabNames is
		// included so a restored instance keeps its titles even if the config file is not parsed
		// later.
		outState.putStringArray("olderFunctionIDs", olderFunctionIds);
		outState.putStringArray("olderMenuNames", olderMenuNames);
		outState.putBundle("idNameMapping", idNameMapping);
		outState.putInt("tabIndex", selectedTab);
		outState.putStringArray("tabNames", tabNames);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the speech request is handled here; a cancelled or failed result, or a missing data
		// Intent, shows the error toast instead of posting to speechHandler.
		if (requestCode == speechRequestCode) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				ArrayList<String> associatedWords = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				Message msg = Message.obtain();
				msg.what = 0;
				msg.obj = associatedWords;
				speechHandler.sendMessage(msg);
			} else {
				ToastUtil.show(activity, layoutProperties.getProperty("SPEECH_TO_TEXT_ERROR"));
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On a fresh start, the id and name arrays come from comma-separated properties and are
		// paired by index. The name array must be at least as long as the id array. The selected
		// tab starts at the stored last tab.
		if (savedInstanceState == null) {
			// 沒有stack
			olderFunctionIds = stringProperties.getProperty("03_Code").split(",");
			olderMenuNames = stringProperties.getProperty("03_Name").split(",");
			int length = olderFunctionIds.length;
			idNameMapping = new Bundle();
			// The loop runs over the ids, so extra names are ignored, and a repeated id keeps the
			// name of its last occurrence; for example, ids "A,B" with names "x,y" give A→x and
			// B→y.
			for (int i = 0; i < length; ++i) {
				idNameMapping.putString(olderFunctionIds[i], olderMenuNames[i]);
			}
			EncryptedPreferences p = new EncryptedPreferences(activity);
			p.initDefault();
			// The stored index can exceed the tabs configured now; parseTabConfig resets it to 0
			// in that case.
			selectedTab = p.getInt(PrefKeys.TAB_INDEX, initialPage);
		} else {
			// 由stack復原。
			olderFunctionIds = savedInstanceState.getStringArray("olderFunctionIDs");
			olderMenuNames = savedInstanceState.getStringArray("olderMenuNames");
			idNameMapping = savedInstanceState.getBundle("idNameMapping");
			selectedTab = savedInstanceState.getInt("tabIndex");
			tabNames = savedInstanceState.getStringArray("tabNames");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		functionHost.setActive(true);
		// If the file is absent or cannot be converted to text, parseTabConfig is skipped and
		// tabNames keeps whatever onCreate restored, or null.
		byte[] buffer = AppConfigHelper.loadFile(activity, "common_FUTCATN.txt");
		if (buffer != null) {
			String futCATN = null;
			try {
				futCATN = StockAppUtils.bytesToString(buffer);
			} catch (Exception e) {

			}
			if (futCATN != null) {
				parseTabConfig(futCATN);
			}
		}
		// inflateContent must assign titleView, because the code below casts it and writes to it
		// straight away.
		inflateContent(inflater, container);
		if (getArguments() != null) {
			// The order-page variant shows a "please select" title; otherwise the futures title is
			// set, with the view cast to TextView when stockIndex is 3 and to DratetoTextView in
			// every other case.
			if (getArguments().getBoolean("isOrderPageV2", false)) {
				((TextView) titleView).setText(layoutProperties.getProperty("SELECT_PLEASE", "請選擇"));
			} else {

				if (CommonInfo.stockIndex == 3)
					((TextView) titleView).setText(layoutProperties.getProperty("FUTURE_TITLE"));
				else
					((DratetoTextView) titleView).setText(layoutProperties.getProperty("FUTURE_TITLE"));
			}
		} else {
			if (CommonInfo.stockIndex == 3)
				((TextView) titleView).setText(layoutProperties.getProperty("FUTURE_TITLE"));
			else
				((DratetoTextView) titleView).setText(layoutProperties.getProperty("FUTURE_TITLE"));
		}
		// listView init...
		listAdapters = new ArrayList<TabListAdapter>();
		// 真正的頁面內容
		rootView = inflater.inflate(LayoutRes.fragment_option_frame_list_v3, container, false);
		// Subclasses decide whether the search bar appears; the listeners below are wired either
		// way.
		rootView.findViewById(ViewIds.upper_search_layout).setVisibility(getSearchVisibility());
		errorText = (TextView) rootView.findViewById(ViewIds.error_text);
		errorText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));
		searchEdit = (DratetoEditText) rootView.findViewById(ViewIds.search_edittext);
		searchEdit.setHint(layoutProperties.getProperty("SEARCH_HINT", ""));
		searchEdit.setText("");
		searchEdit.setSingleLine();
		searchEdit.getLayoutParams().height = DisplayUtil.dpToPx(activity, 36);
		// 監聽輸入框字改變事件
		searchEdit.addTextChangedListener(new TextWatcher() {

			// 變化前
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			// 變化後
			@Override
			public void afterTextChanged(Editable s) {

			}

			// 變化時
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Clears the error state of a failed search as soon as the text changes, so the
				// error shows only until the next edit.
				if (errorText.getVisibility() == View.VISIBLE) {
					// 恢復error訊息
					errorText.setVisibility(View.GONE);
					// 恢復輸入框輸入文字顏色
					searchEdit.setTextColor(SkinUtility.resolve(ThemeColors.INPUT_TEXT_COLOR));
				}
			}
		});
		((Button) rootView.findViewById(ViewIds.search_btn)).getLayoutParams().height = DisplayUtil.dpToPx(activity, 36);
		((Button) rootView.findViewById(ViewIds.search_btn)).setBackgroundResource(SkinUtility.resolve(ThemeColors.SEARCH_BUTTON_BACKGROUND));

		DisplayUtil.setButtonTextFitWidth((Button) rootView.findViewById(ViewIds.search_btn), layoutProperties.getProperty("SEARCH", ""), (int) (DisplayUtil.getScreenWidth(activity) / 5f), DisplayUtil
				.dpToPx(activity, 16), SkinUtility.resolve(ThemeColors.SEARCH_BUTTON_TEXT_COLOR));
		((Button) rootView.findViewById(ViewIds.search_btn)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StockAppUtils.hideKeyboard(activity, v);
				// Trimmed text is checked against the KEY_IN_RULE3/INPUT_RULE3 properties. A
				// failure shows the text in the error color and makes errorText visible; a pass
				// opens the FutureSearchFrame event with the text under Config "in". Blank input
				// only shows a prompt toast.
				if (searchEdit.getText().toString().trim().length() > 0) {

					if (!InputValidator.isValid(searchEdit.getText().toString().trim(),
							stringProperties.getProperty("KEY_IN_RULE3"),
							stringProperties.getProperty("INPUT_RULE3"))) {
						searchEdit.setTextColor(SkinUtility.resolve(ThemeColors.ERROR_TEXT_COLOR));
						errorText.setVisibility(View.VISIBLE);
						return;
					}
					Bundle bundle = new Bundle();
					bundle.putString("FunctionType", "EventManager");
					bundle.putString("FunctionEvent", "FutureSearchFrame");
					Bundle bundleConfig = new Bundle();
					bundleConfig.putString("in", searchEdit.getText().toString().trim());
					bundle.putBundle("Config", bundleConfig);
					functionHost.loadState(bundle);
				} else {
					ToastUtil.make(activity,
							layoutProperties.getProperty("PROMPT_INPOUT_PRODUCT_INFO")).show();
				}
			}
		});

		// Speech input is offered only when AppConfigHelper allows it for the current carrier; the
		// search text is 14dp beside the speech button and 16dp without it.
		if (AppConfigHelper.canRecognizeSpeech(activity, CarrierSession.getCarrierName())) {
			ImageButton speechToTextButton = (ImageButton) rootView.findViewById(ViewIds.speak_now);
			speechToTextButton.setBackgroundResource(SkinUtility.resolve(ThemeColors.SPEECH_BUTTON_BACKGROUND));
			speechToTextButton.getLayoutParams().height = speechToTextButton.getLayoutParams().width = DisplayUtil.dpToPx(activity, speechButtonSize);

			speechToTextButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
					intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
							RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
					try {
						// The box is cleared once the recognizer starts, so the posted result
						// replaces empty text; without a recognizer app the call throws
						// ActivityNotFoundException and a toast is shown instead.
						startActivityForResult(intent, speechRequestCode);
						searchEdit.setText("");
					} catch (ActivityNotFoundException e) {
						ToastUtil.show(activity,
								layoutProperties.getProperty("DIVICE_NOT_SUPPORT_SPEECH_TO_TEXT"));
					}
				}
			});

			speechToTextButton.setVisibility(View.VISIBLE);
			searchEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 14));
			searchEdit.setPrivateImeOptions("nm");
		} else {
			searchEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 16));
		}

		// 如果沒有標籤資料就顯示一個空白頁面
		if (tabNames == null) {
			// Without tab data the search area still works, but viewPager, pageViews, tabTitles
			// and pagerAdapter stay unset and selectTab is never called.
			return rootView;
		}
		viewPager = (ViewPager) rootView.findViewById(ViewIds.viewpager);
		pageViews = new ArrayList<View>();
		int len = tabNames.length;

		// One ListView and one adapter per tab name, with each adapter bound to its tab index so
		// that it reads tabIdLists at that index.
		for (int i = 0; i < len; ++i) {
			// list view
			ListView lView = new ListView(activity);
			lView.setCacheColorHint(0);
			lView.setDividerHeight(0);
			TabListAdapter larray = new TabListAdapter();
			larray.setTabIndex(i);
			listAdapters.add(larray);
			lView.setAdapter(larray);
			lView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					// The row index picks the id and the name from the selected tab, which
					// selectTab keeps in step with the page shown; the id goes out as MarketType
					// and the name as FunctionName.
					Bundle absFutureConfig = new Bundle();
					absFutureConfig.putString("FunctionType", "EventManager");
					Bundle absFuture = new Bundle();
					absFuture.putString("MarketType",
							tabIdLists.get(selectedTab).get(arg2));
					absFuture.putString("FunctionName",
							(String) listAdapters.get(selectedTab).getItem(arg2));
					absFuture.putBoolean("isFutures", true);
					absFutureConfig.putString("FunctionEvent", "FinanceListManager");
					absFutureConfig.putBundle("Config", absFuture);
					functionHost.loadState(absFutureConfig);
				}
			});
			lView.setContentDescription("ListView");
			pageViews.add(lView);
		}
		tabTitles = new ArrayList<String>();
		int i = 0;
		// Names are split on "=" again, and copying stops at the first null entry, so tabTitles
		// can hold fewer entries than pageViews; TabPagerAdapter counts its pages from the titles.
		while (i < tabNames.length) {
			if (tabNames[i] != null) {
				tabTitles.add(tabNames[i].split("=")[0]);
				i++;
			} else {
				break;
			}
		}
		pagerAdapter = new TabPagerAdapter(pageViews, tabTitles);
		viewPager.setAdapter(pagerAdapter);
		// tab strip
		PagerSlidingTabStrip pagerSlidingTabStrip = (PagerSlidingTabStrip) rootView.findViewById(ViewIds.tabs);
		pagerSlidingTabStrip.setVisibility(View.VISIBLE);
		pagerSlidingTabStrip.setViewPager(viewPager);
		// Both swipes and tab taps reach selectTab here, which stores the index each time.
		pagerSlidingTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				selectTab(arg0);
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// Opens the saved or stored tab once the pager has its adapter.
		selectTab(selectedTab);
		return rootView;
	}

	/**
	 * 解析tab資料，每行格式為「標題=代碼,代碼,...」。
	 * 只保留對照表中有名稱的代碼。
	 * 
	 * @param easyTradeContent
	 *            以\r\n分行的設定內容
	 */
	private void parseTabConfig(String easyTradeContent) {
		// Reads idNameMapping, so onCreate must have run first. For example, with A1 mapped to "x"
		// and B2 absent, "指數=A1,B2" gives the tab name "指數" and lists only A1 named "x". A line
		// with no "=", including an empty line, throws on index 1; this sets tabNames to null,
		// leaves tabIdLists as it was, and no tabs are shown.
		String[] str = easyTradeContent.split("\r\n");
		int length = str.length;
		tabNames = new String[length];

		String[][] isEnableAndTradePlatExchangeKey = new String[length][];
		String[][] tradePlatExchangeKey = new String[length][];

		for (int i = 0; i < length; ++i) {
			try {
				tabNames[i] = str[i].split("=")[0];
				ArrayList<String> list = new ArrayList<String>();
				isEnableAndTradePlatExchangeKey[i] = str[i].split("=")[1].split(",");
				tradePlatExchangeKey[i] = str[i].split("=")[1].split(",");
			} catch (Exception e) {
				tabNames = null;
				e.printStackTrace();
				return;
			}
		}
		// Clamps an index stored when there were more tabs; for example, 5 with three lines
		// becomes 0.
		if (selectedTab >= tabNames.length) {
			selectedTab = 0;
		}
		tabIdLists = new ArrayList<ArrayList<String>>();
		tabNameLists = new ArrayList<ArrayList<String>>();
		for (int i = 0; i < length; ++i) {
			ArrayList<String> tabIdArray = new ArrayList<String>();
			ArrayList<String> tabNameArray = new ArrayList<String>();
			for (int j = 0; j < tradePlatExchangeKey[i].length; ++j) {
				String name30;
				// A key is kept only when the mapping holds it with a non-empty name, which keeps
				// tabIdLists and tabNameLists the same length.
				if (tradePlatExchangeKey[i][j] != null && idNameMapping.containsKey(tradePlatExchangeKey[i][j])
						&& !(name30 = idNameMapping.getString((tradePlatExchangeKey[i][j]))).isEmpty()) {
					tabIdArray.add(tradePlatExchangeKey[i][j]);
					tabNameArray.add(name30);
				}
			}
			tabIdLists.add(tabIdArray);
			tabNameLists.add(tabNameArray);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Hides the keyboard through the search button's window when the view is torn down.
		StockAppUtils.hideKeyboard(activity, rootView.findViewById(ViewIds.search_btn));
	}

	/**
	 * 列表顯示的資料Adapter
	 */
	protected class TabListAdapter extends BaseAdapter {

		/**
		 * Tab this adapter reads from; set once, right after construction.
		 */
		private int tabIndex = 0;

		public void setTabIndex(int index) {
			tabIndex = index;
		}

		public TabListAdapter() {
			super();
		}

		@Override
		public int getCount() {
			// tabIdLists is null when tabNames came from saved state but the config file was not
			// parsed, so each tab then shows no rows.
			if (tabIdLists == null)
				return 0;
			else
				return tabIdLists.get(tabIndex).size();
		}

		@Override
		public Object getItem(int position) {
			// The name comes from idNameMapping rather than tabNameLists; parseTabConfig stored
			// the same non-empty name in both for every listed id.
			String orgMapDetailName = idNameMapping.getString(tabIdLists.get(tabIndex).get(position));
			return orgMapDetailName;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemViewHolder holder;
			// A row and its holder are created once, and recycled rows reuse the holder from the
			// tag, so the steps below must reset the text, description and background on every
			// bind.
			if (convertView == null) {
				holder = new ItemViewHolder();
				int itemRes = getItemLayoutRes();
				convertView = activity.getLayoutInflater().inflate(itemRes, parent, false);
				convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
						DisplayUtil.dpToPx(activity, 48)));
				holder.itemText = (TextView) convertView.findViewById(ViewIds.item);
				holder.itemText.setTextColor(getItemTextColor());
				holder.arrowImage = (ImageView) convertView.findViewById(ViewIds.arrow);
				holder.arrowImage.getLayoutParams().height = DisplayUtil.dpToPx(activity, 16);
				holder.arrowImage.getLayoutParams().width = DisplayUtil.dpToPx(activity, 16);

				holder.arrowImage.setVisibility(getArrowVisibility());
				convertView.setTag(holder);
			} else {
				holder = (ItemViewHolder) convertView.getTag();
			}
			convertView.setVisibility(View.VISIBLE);
			holder.itemText.setText("");
			// Text is fitted to half the screen width less 10dp, using the list_font_size integer
			// resource as dp; for example, a 1080px-wide screen gives 540px less 10dp.
			DisplayUtil.setTextFitWidth(holder.itemText, (String) getItem(position), (int) (DisplayUtil
					.getScreenWidth(activity) / 2f - DisplayUtil.dpToPx(activity, 10)),
					DisplayUtil
							.dpToPx(activity, getResources().getInteger(ResourceIntegers.list_font_size)));
			holder.itemText.setContentDescription((String) getItem(position));
			holder.itemText.setBackgroundColor(getItemBackgroundColor(position));
			onItemViewReady(convertView, position);
			// On every bind, the subclass's layout params replace the 48dp height set when the row
			// was created.
			convertView.setLayoutParams(getItemLayoutParams());
			return convertView;
		}

		private class ItemViewHolder {
			TextView itemText;
			ImageView arrowImage;
		}
	}

	private class TabPagerAdapter extends PagerAdapter {

		private ArrayList<View> pageViews;
		private ArrayList<String> titles;

		public TabPagerAdapter(ArrayList<View> pageViews, ArrayList<String> titles) {
			super();
			this.pageViews = pageViews;
			this.titles = titles;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Pages are the views built in onCreateView; each is added at child index 0 and used
			// as its own key, which isViewFromObject checks by identity.
			container.addView(pageViews.get(position), 0);
			return pageViews.get(position);
		}

		@Override
		public int getCount() {
			// The page count follows the titles, so it matches pageViews only when no tab name was
			// null.
			return pageViews == null ? 0 : titles.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The view is removed from the pager but kept in pageViews, so instantiateItem can add
			// the same instance again.
			container.removeView(pageViews.get(position));
		}
	}

	/**
	 * 取得搜尋區域用的View顯示狀態
	 * 
	 * @return 子類別只能回傳 {@link View#VISIBLE} 和{@link View#GONE}
	 */
	protected abstract int getSearchVisibility();

	/**
	 * 取得搜尋區域下方列表項目每個項目的箭頭圖案。
	 * 
	 * @return 子類別只能回傳 {@link View#VISIBLE} 和{@link View#GONE}
	 */
	protected abstract int getArrowVisibility();

	/**
	 * 取得 {@link ListView} 的每個項目的layout id
	 */
	protected abstract int getItemLayoutRes();

	/**
	 * 取得列表內容
	 */
	protected abstract void inflateContent(LayoutInflater inflater, ViewGroup container);

	/**
	 * 取得列表每個項目的背景色
	 */
	protected abstract int getItemBackgroundColor(int position);

	/**
	 * 取得列表每個項目的文字顏色
	 */
	protected abstract int getItemTextColor();

	/**
	 * 取得列表每個項目的layout parareter
	 */
	protected abstract AbsListView.LayoutParams getItemLayoutParams();

	/**
	 * 項目資源初始化後呼叫。
	 * 
	 * @param itemView
	 *            項目view
	 * @param position
	 *            項目index
	 */
	protected abstract void onItemViewReady(View itemView, int position);
}
