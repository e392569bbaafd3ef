/*
 * Builds and runs a search panel: the user picks a left or right side tab, enters a product
 * keyword by typing or by speech, and queries a telegram service. The parsed results appear in a
 * paged list with a count badge for each side. The constructor loads message and config
 * properties, derives the market and tab tables from authorization codes, then inflates and wires
 * the views that getView returns. Clicks and the text watcher change shared fields such as
 * searchKeyword, sideIndex, tradeSide and pageNo, then call doSearch. Its reply listeners hand
 * each SearchResult to messageHandler, which updates the badges (MSG_SHOW_COUNTS) before it fills
 * or extends the adapter (MSG_UPDATE_LIST).
 */
package app.customview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.function.DrawableRes;
import com.drateto.function.ViewIds;
import com.drateto.function.LayoutRes;
import com.drateto.function.kernal.BaseActivity;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.SearchResult;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoEditText;

import app.navigation.StockAppUtils;

import app.navigation.InputValidator;

import app.customlist2.SearchItemAdapter;

import app.auth.CarrierSession;

import app.events.OnActivityResultListener;

import app.telegram.QueryBuilder;

import app.net.Listener;

import app.net.TelegramResponse;

import app.ui.colors.ThemeColors;

import java.util.ArrayList;
import java.util.Properties;
import java.util.regex.Pattern;

public class CommonSearchView extends View {

	private final boolean legacyMode = false;
	private final String logTag = "BaseSearchViewV3";
	private final int defaultTab = 0;
	private final int hideDelayMs = 200;
	private final int progressSizeDp = 36;
	/**
	 * Starts at 0, so onScroll requests no further page until a reply has set it.
	 */
	private int totalCount = 0;
	private final String defaultPageSize = "100";
	private final String overlayColor = "#77000000";

	/**
	 * Slot passed to the constructor. It indexes marketCodes, tabNames and tabCodes, so it must be
	 * below the number of markets that getMarketMenuInfo keeps.
	 */
	private int tabIndex = 0;
	/**
	 * 0 means the left tab and 1 the right. The two tab listeners and resetSearch keep it in step
	 * with tradeSide ("A" or "B").
	 */
	private int sideIndex = 0;
	/**
	 * The accepted keyword. doSearch clears the edit box, so tab switches and paging re-query with
	 * this value rather than with the box text.
	 */
	private String searchKeyword = "";
	/**
	 * Mirrors the clear button's visibility, so MSG_SHOW_CLEAR and MSG_HIDE_CLEAR act only when
	 * the state actually changes.
	 */
	private boolean clearButtonVisible = false;
	/**
	 * MSG_SET_ADAPTER and MSG_UPDATE_LIST act only while this is 0.
	 */
	private int requestState = 0;
	/**
	 * Set true after each list update and false when onScroll requests the next page. One scroll
	 * burst therefore asks for at most one page until that reply lands.
	 */
	private boolean canLoadMore = false;
	private boolean speechReady = false;

	/**
	 * Codes for msg.what on messageHandler. Only the codes named in its switch have an effect; any
	 * other code makes handleMessage return false.
	 */
	private final int MSG_HIDE_CLEAR = 0;
	private final int MSG_SHOW_CLEAR = 1;
	private final int MSG_RESERVED_1 = 1;
	private final int MSG_RESERVED_0 = 0;
	private final int MSG_RESERVED_2 = 1;
	private final int MSG_RESERVED_3 = 3;
	private final int MSG_RESET_VIEW = 4;
	private final int MSG_UPDATE_LIST = 6;
	private final int MSG_SET_ADAPTER = 7;
	private final int MSG_SHOW_PROGRESS = 8;
	private final int MSG_HIDE_PROGRESS = 9;
	private final int MSG_RESET_LIST = 10;
	private final int MSG_REFRESH_TABS = 12;
	private final int MSG_CLEAR_COUNTS = 13;
	private final int MSG_SHOW_COUNTS = 14;
	private final int MSG_NOTIFY_CHANGED = 15;
	private final int MSG_ENABLE_CONFIRM = 16;
	private final int MSG_SPEECH_RESULT = 17;

	/**
	 * Passed on, together with bundle, to the SearchItemAdapter built in initViews.
	 */
	IFunction function;
	Activity activity;
	Bundle bundle;

	private Properties configProps;
	private ListView resultListView;
	private LinearLayout footerLayout;
	private SearchItemAdapter adapter;

	/**
	 * Lets MSG_UPDATE_LIST jump to the right tab only once per confirmed search. The confirm
	 * button and resetSearch clear it.
	 */
	private boolean autoSwitched;
	/**
	 * Wanted enabled state of the confirm button. Writers set it and then send MSG_ENABLE_CONFIRM
	 * to apply it.
	 */
	private boolean confirmEnabled;

	/**
	 * Codes of the markets kept by getMarketMenuInfo, in config order, one per market the user is
	 * allowed.
	 */
	private String[] marketCodes;
	private String[] marketNames;
	/**
	 * Per market, the left and right entries split from config. tabNames[tabIndex][0] and [1]
	 * label the two side tabs, and a "-" name hides the tab rows.
	 */
	private String[][] tabCodes;
	private String[][] tabNames;
	/**
	 * "A" for the left side and "B" for the right. It is sent with each query, and doSearch also
	 * tells the stock parser whether it equals "A".
	 */
	private String tradeSide;
	/**
	 * Query type code. setSearchTypeForMarket overwrites it from the market before each query, and
	 * MSG_UPDATE_LIST auto-switches tabs only when it is "1" or "2".
	 */
	private String searchType;
	/**
	 * Page number and page size are kept as decimal strings because they go straight into the
	 * query text; readers parse them with Integer.parseInt.
	 */
	private String pageNo;
	private String pageSize;
	/**
	 * MSG_SHOW_COUNTS reads this only for a non-null result. Such a result comes from a reply,
	 * after doSearch has already set the value.
	 */
	private String marketFilter;

	private TextView errorText;
	private DratetoEditText searchEditText;
	private ImageView searchIcon;
	private ImageView clearButton;
	private DratetoButton searchConfirmButton;
	private DratetoButton leftTabButton;
	private DratetoButton rightTabButton;
	private DratetoButton leftCountButton;
	private DratetoButton rightCountButton;
	private FrameLayout progressBarLayout;
	private ImageButton voiceButton;

	private View contentView;
	private Properties stringProps;
	private int headerHeight;
	private int tabWidth;
	private int buttonHeight;
	private int editWidth;

	/**
	 * Selects the left side; the left count badge shares this listener. If the adapter already
	 * holds left-side items, it only switches the shown list. Otherwise, if there is a keyword, it
	 * queries page 1 again. In both cases MSG_REFRESH_TABS redraws the tab styling.
	 */
	private View.OnClickListener marketTabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			sideIndex = 0;
			tradeSide = "A";
			if (adapter != null && adapter.getPrimaryItems() != null) {
				adapter.setUseFirstList(true);
				messageHandler.sendEmptyMessage(MSG_NOTIFY_CHANGED);
			} else if (searchKeyword != null && searchKeyword.length() > 0) {
				pageNo = "1";
				doSearch();
			}
			messageHandler.sendEmptyMessage(MSG_REFRESH_TABS);
		}
	};

	/**
	 * Right-side twin of the left listener, checking getSecondaryItems; the right count badge
	 * shares it. MSG_UPDATE_LIST calls performClick on the right tab to reach this listener when
	 * it auto-switches.
	 */
	private View.OnClickListener rightTabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			sideIndex = 1;
			tradeSide = "B";
			if (adapter != null && adapter.getSecondaryItems() != null) {
				adapter.setUseFirstList(false);
				messageHandler.sendEmptyMessage(MSG_NOTIFY_CHANGED);
			} else if (searchKeyword != null && searchKeyword.length() > 0) {
				pageNo = "1";
				doSearch();
			}

			messageHandler.sendEmptyMessage(MSG_REFRESH_TABS);
		}
	};

	/**
	 * One or more ASCII digits, Latin letters, CJK ideographs U+4E00 to U+9FA5, '*', '.' or '-'.
	 * validateInput matches the whole input against it, so a space or a comma fails.
	 */
	private final Pattern allowedNamePattern = Pattern
			.compile("[0-9a-zA-Z\\u4e00-\\u9fa5\\*\\.\\-]+");

	/**
	 * Built with a callback and no explicit Looper, so it binds to the thread that constructs the
	 * view, and that thread must have a Looper. The reply listeners and the activity-result
	 * listener post here, so view changes run on that thread. Returning true marks a code as
	 * handled.
	 */
	private Handler messageHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// Clearing the text fires the TextWatcher, which queues another MSG_HIDE_CLEAR. By the
			// time that message runs the flag is already false, so it does nothing.
			case MSG_HIDE_CLEAR:
				if (clearButtonVisible) {
					clearButton.setVisibility(View.GONE);
					searchEditText.setText("");
					clearButtonVisible = false;
				}
				return true;
			case MSG_SHOW_CLEAR:
				if (!clearButtonVisible) {
					clearButton.setVisibility(View.VISIBLE);
					clearButtonVisible = true;
				}
				return true;
			// MSG_RESET_VIEW and MSG_RESET_LIST both run the same full resetSearch.
			case MSG_RESET_VIEW:
				resetSearch();
				return true;
			case MSG_RESET_LIST:
				resetSearch();
				return true;
			// Reattaching the adapter and scrolling to row 0 returns the list to its top after
			// resetList.
			case MSG_SET_ADAPTER:
				if (requestState == 0) {
					resultListView.setAdapter(adapter);
					resultListView.setSelectionFromTop(0, 0);
				}
				return true;
			case MSG_UPDATE_LIST:
				if (requestState == 0) {
					SearchResult result = null;
					try {
						result = (SearchResult) msg.obj;
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Page 2 or later appends the new rows to the current side's list and hides
					// the loading footer; page 1 replaces that side's query result. Example:
					// pageNo "2" with sideIndex 1 appends to the right-side list.
					if (Integer.parseInt(pageNo) >= 2) {
						if (sideIndex == 0) {
							adapter.appendResults(result.items, true);
						} else {
							adapter.appendResults(result.items, false);
						}

						footerLayout.setVisibility(View.GONE);
						adapter.notifyDataSetChanged();
					} else {

						if (sideIndex == 0) {
							adapter.setQueryResult(result, true);
						} else {
							adapter.setQueryResult(result, false);
						}
					}
					// Reopens paging for onScroll now that this page is in the adapter.
					canLoadMore = true;
					adapter.notifyDataSetChanged();
					// No left-side results: switch to the right tab once
					if (result != null && result.leftCount != null
							&& result.leftCount.equals("0") && !autoSwitched
							&& (searchType.equals("1") || searchType.equals("2"))) {
						autoSwitched = true;
						// performClick runs rightTabClickListener at once. That sets sideIndex to
						// 1 and either shows cached right-side items or queries page 1 again.
						rightTabButton.performClick();
						return true;
					}
					// The reverse case has no autoSwitched guard. Whenever the right side has no
					// hits and the left has some, the left tab is selected, for example leftCount
					// "5" with rightCount "0".
					if (result != null && result.rightCount != null
							&& result.rightCount.equals("0") && result.leftCount != null
							&& !result.leftCount.equals("0")
							&& (searchType.equals("1") || searchType.equals("2"))) {
						leftTabButton.performClick();
					}
				}
				return true;
			case MSG_SPEECH_RESULT:
				if (msg.obj != null) {
					// The recognizer returns a list of candidates and only the first is used.
					// Setting it fires the TextWatcher, which enables confirm and shows the clear
					// button.
					ArrayList<String> tokens = (ArrayList<String>) msg.obj;
					searchEditText.setText(tokens.get(0));
					searchEditText.postInvalidate();
				} else {
					ToastUtil.showMessage(activity,
							stringProps.getProperty("SPEECH_TO_TEXT_ERROR"));
				}

				return true;
			// Clears the badges and all three adapter lists but, unlike resetSearch, leaves the
			// text, tabs and paging fields alone. The confirm button sends this before each new
			// search.
			case MSG_CLEAR_COUNTS:
				leftCountButton.setText("");
				// Visibility 4 is View.INVISIBLE, which keeps the badge's space in the layout.
				// Elsewhere in this class 8 is GONE and 0 is VISIBLE.
				leftCountButton.setVisibility(4);
				rightCountButton.setText("");
				rightCountButton.setVisibility(4);
				adapter.setQueryResult(null, true);
				adapter.setPrimaryItems(null, true);
				adapter.setSecondaryItems(null, false);
				adapter.notifyDataSetChanged();
				return true;
			case MSG_SHOW_PROGRESS:
				progressBarLayout.setVisibility(View.VISIBLE);
				return true;
			case MSG_HIDE_PROGRESS:
				progressBarLayout.setVisibility(View.GONE);
				return true;
			case MSG_REFRESH_TABS:
				refreshTabs();
				return true;
			case MSG_NOTIFY_CHANGED:
				adapter.notifyDataSetChanged();
				return true;
			case MSG_SHOW_COUNTS:
				// showCountsForTab sends this code with no obj. That lands in the null branch,
				// which blanks both badges and disables both tabs.
				SearchResult result = (SearchResult) msg.obj;
				if (result == null) {
					leftCountButton.setText("");
					leftCountButton.setVisibility(4);
					rightCountButton.setText("");
					rightCountButton.setVisibility(4);
					leftTabButton.setEnabled(false);
					rightTabButton.setEnabled(false);
					return true;
				}
				// Smaller text once a count reaches the limit
				if ((result.leftCount == null || Integer.parseInt(result.leftCount) < result.countLimit)
						&& (result.rightCount == null || Integer.parseInt(result.rightCount) < result.countLimit)) {
					// Example with countLimit 100: counts "99" and "3" keep 14 sp, while "100" on
					// either side drops both badges to 12 sp. Unit 1 is
					// TypedValue.COMPLEX_UNIT_DIP.
					leftCountButton.setTextSize(1, 14.0F);
					rightCountButton.setTextSize(1, 14.0F);
				} else {
					leftCountButton.setTextSize(1, 12.0F);
					rightCountButton.setTextSize(1, 12.0F);
				}

				refreshTabs();
				leftCountButton.setVisibility(0);
				leftCountButton
						.setText(result.leftCount == null ? "" : result.leftCount);
				rightCountButton.setVisibility(0);
				rightCountButton
						.setText(result.rightCount == null ? "" : result.rightCount);
				// Both tabs are enabled first, then any side whose count is "0" is disabled so it
				// cannot be tapped. A null count leaves that tab enabled.
				leftTabButton.setEnabled(true);
				rightTabButton.setEnabled(true);
				if (result.leftCount != null && result.leftCount.equals("0")) {
					leftTabButton.setEnabled(false);
				}
				if (result.rightCount != null && result.rightCount.equals("0")) {
					rightTabButton.setEnabled(false);
				}
				// This copies the service filter from the last doSearch onto the result, as the
				// market type SearchItemAdapter gives a picked row. It does so after the badges
				// are set, on the same object that MSG_UPDATE_LIST will receive.
				if (!marketFilter.equals("")) {
					result.marketType = marketFilter;
				}
				return true;
			case MSG_ENABLE_CONFIRM:
				// Applies confirmEnabled as it reads when the message runs, so the last value
				// written before the handler runs wins.
				searchConfirmButton.setEnabled(confirmEnabled);
				return true;
			}
			return false;
		}
	});

	/**
	 * context must be an Activity, because it is cast and then used for inflation, toasts and
	 * startActivityForResult; slot becomes tabIndex. The three init calls must keep this order:
	 * properties feed the tab tables, and both feed the views.
	 */
	public CommonSearchView(Context context, IFunction func, Bundle b, int slot) {
		super(context);

		activity = (Activity) context;
		bundle = b;
		function = func;
		tabIndex = slot;

		loadProperties();
		initSizesAndTabs();
		initViews();
	}

	/**
	 * Restyles both tabs, marking the side at sideIndex with the pressed drawable and highlight
	 * colour, and shows or hides the tab and count rows by their "-" names. When a query result
	 * exists, it re-sets the selected side's list to itself and notifies the adapter so the list
	 * shows that side.
	 */
	private void refreshTabs() {
		LinearLayout mainTabLayout = (LinearLayout) contentView
				.findViewById(ViewIds.tab_left_right_layout);
		// When both names for the market are "-", the tab row is hidden here. The two checks at
		// the end of the method still decide the final visibility.
		if (tabNames[tabIndex][0].equals("-")
				&& tabNames[tabIndex][1].equals("-")) {
			mainTabLayout
					.setVisibility(8);
		} else {
			mainTabLayout.setVisibility(0);
		}

		leftTabButton
				.setBackgroundResource(DrawableRes.tab_common_search_view_v2);
		leftTabButton.setTextColor(SkinUtility.getSkinColor(ThemeColors.tabTextColor));
		leftTabButton.setText(tabNames[tabIndex][0]);

		rightTabButton
				.setBackgroundResource(DrawableRes.tab_common_search_view_v2);
		rightTabButton.setTextColor(SkinUtility.getSkinColor(ThemeColors.tabTextColor));
		rightTabButton.setText(tabNames[tabIndex][1]);

		if (sideIndex == 0) {
			leftTabButton
					.setBackgroundResource(DrawableRes.tab_common_search_view_v2_pressed);
			leftTabButton.setTextColor(SkinUtility.getSkinColor(ThemeColors.highlightTextColor));
			if (adapter != null && adapter.getQueryResult() != null) {
				adapter.setPrimaryItems(adapter.getPrimaryItems(), true);
				adapter.notifyDataSetChanged();
			}
		} else {
			rightTabButton
					.setBackgroundResource(DrawableRes.tab_common_search_view_v2_pressed);
			rightTabButton
					.setTextColor(SkinUtility.getSkinColor(ThemeColors.highlightTextColor));
			if (adapter != null && adapter.getQueryResult() != null) {
				adapter.setSecondaryItems(adapter.getSecondaryItems(), false);
				adapter.notifyDataSetChanged();
			}
		}

		LinearLayout countLayout = (LinearLayout) contentView
				.findViewById(ViewIds.tab_left_right_count_layout);
		// The second check overrides the first, so it also tests the left name. For example,
		// left "-" and right "Buy" ends with both layouts hidden.
		if ("-".equals(leftTabButton.getText().toString())) {
			mainTabLayout.setVisibility(8);
			countLayout.setVisibility(8);
		} else {
			mainTabLayout.setVisibility(0);
			countLayout.setVisibility(0);
		}
		if ("-".equals(rightTabButton.getText().toString())
				|| "-".equals(leftTabButton.getText().toString())) {
			mainTabLayout.setVisibility(8);
			countLayout.setVisibility(8);
		} else {
			mainTabLayout.setVisibility(0);
			countLayout.setVisibility(0);
		}
	}

	/**
	 * Queues a full reset and then a reattach of the adapter. The handler runs them in that order,
	 * so the list is emptied before it scrolls to the top.
	 */
	public void resetList() {
		messageHandler.sendEmptyMessage(MSG_RESET_LIST);
		messageHandler.sendEmptyMessage(MSG_SET_ADAPTER);
	}

	/**
	 * Returns all query state to the defaults (searchType "1", tradeSide "A", page 1, left side).
	 * It then clears the badges, adapter lists, clear button and text, and restyles the tabs. It
	 * runs on the handler thread through MSG_RESET_VIEW or MSG_RESET_LIST.
	 */
	private void resetSearch() {
		sideIndex = 0;
		searchType = "1";
		tradeSide = "A";
		pageNo = "1";
		pageSize = defaultPageSize;
		autoSwitched = false;
		leftCountButton.setText("");
		leftCountButton.setVisibility(4);
		rightCountButton.setText("");
		rightCountButton.setVisibility(4);
		adapter.setQueryResult(null, true);
		adapter.setPrimaryItems(null, true);
		adapter.setSecondaryItems(null, true);
		adapter.notifyDataSetChanged();
		clearButton.setVisibility(8);
		// Setting empty text fires the TextWatcher, which queues MSG_HIDE_CLEAR. That message does
		// nothing, because clearButtonVisible is set false below before the handler gets to it.
		searchEditText.setText("");
		searchKeyword = "";
		clearButtonVisible = false;
		refreshTabs();
	}

	/**
	 * Resets pageNo to "1" and queues MSG_SHOW_COUNTS without a result object, so the handler
	 * blanks both badges and disables both tabs.
	 */
	public void showCountsForTab(int tab) {
		pageNo = "1";
		Message msg = Message.obtain();
		msg.what = MSG_SHOW_COUNTS;
		messageHandler.sendMessage(msg);
	}

	/**
	 * True only when there is at least one char and every char lies in U+4E00 to U+9FA5. Both ""
	 * and "中a" give false.
	 */
	private boolean isChineseOnly(String str) {
		String pattern = "[\\u4E00-\\u9FA5]+";
		if (str.matches(pattern)) {
			return true;
		}
		return false;
	}

	/**
	 * Called only for the CHS language, before a search. It rejects empty input, input over 18
	 * length units (toast, then the box is cleared) and input outside allowedNamePattern (toast,
	 * box kept).
	 */
	private boolean validateInput(Activity activity, DratetoEditText editText,
			String input) {
		if (TextUtils.isEmpty(input)) {
			return false;
		}

		// One unit per non-zero byte of each code point
		int lengthCount = 0;
		// Example: "abc" counts 3 units. An ideograph such as U+4E2D counts 2 (0x4E2D, then 0x4E),
		// so nine ideographs make 18 and pass, while ten make 20 and are rejected.
		for (int i = 0; i < input.length(); i++) {
			int codePoint = Character.codePointAt(input, i);
			for (; codePoint > 0; codePoint >>= 8) {
				lengthCount++;
			}
		}
		if (lengthCount > 18) {
			ToastUtil.showMessage(activity, "輸入長度過長請重新輸入!");
			editText.setText("");
			return false;
		}

		if (!allowedNamePattern.matcher(input).matches()) {
			ToastUtil.showMessage(activity, "商品名稱僅可輸入英數中文及符號 . - *");
			return false;
		}
		return true;
	}

	/**
	 * The controls live in this inflated layout, not in the CommonSearchView instance, so hosts
	 * display the returned view.
	 */
	public View getView() {
		return contentView;
	}

	/**
	 * Puts cmd in the box, which runs the TextWatcher, then clicks confirm so the text goes
	 * through the same validation and search path as a tap.
	 */
	public void setSearchCommand(String cmd) {
		searchEditText.setText(cmd);
		searchConfirmButton.performClick();
	}

	/**
	 * Sends one query for searchKeyword on the current market, side and page. It maps the market
	 * code to a comma-separated service list and stops with a toast if that list is empty. It then
	 * picks the dealer-find query or the default stock query by CommonInfo.isMtkSearch. Each good
	 * reply is parsed and posted first as MSG_SHOW_COUNTS, then as MSG_UPDATE_LIST.
	 */
	private void doSearch() {
		if (searchKeyword == null) {
			return;
		}
		showProgress();
		// The box is cleared once the query starts; searchKeyword keeps the text for paging and
		// tab switches.
		searchEditText.setText("");
		String authorizedCode = CommonInfo.joinSymbols();
		String servicesQuery = "";
		// Matching is by substring and in this order, so a code containing "TW_STOCK" never
		// reaches the later branches. Example: with "06" among the authorized codes the list is
		// "01,02,06", otherwise it is "01,02".
		if (marketCodes[tabIndex].indexOf("TW_STOCK") > -1) {
			String serviceCodes = "01,02";
			if (authorizedCode.indexOf("06") > -1) {
				serviceCodes = serviceCodes.concat(",06");
			}
			servicesQuery = serviceCodes;
		} else if (marketCodes[tabIndex].indexOf("TW_FUTURE_OPTION") > -1) {
			// This market picks its service by side: "03" for the left tab and "04" for the right.
			servicesQuery = sideIndex == 0 ? "03" : "04";
		} else if (marketCodes[tabIndex].indexOf("US") > -1) {
			// Built from the authorized "11", "12" and "13"; with all three present the list is
			// "11,12,13".
			String str = "";
			if (authorizedCode.indexOf("11") > -1) {
				str = str + "11";
			}

			if (authorizedCode.indexOf("12") > -1) {
				str = str + ",12";
			}

			if (authorizedCode.indexOf("13") > -1) {
				str = str + ",13";
			}
			servicesQuery = str;
		} else if (marketCodes[tabIndex].indexOf("CN") > -1) {
			servicesQuery = "07,08";
		} else if (marketCodes[tabIndex].indexOf("HK") > -1) {
			servicesQuery = "09";
		} else if (marketCodes[tabIndex].indexOf("OCEAN") > -1) {
			servicesQuery = "10";
		} else {
			// Any other market code sends the whole authorized code string.
			servicesQuery = authorizedCode.toString();
		}

		if (servicesQuery.equals("")) {
			ToastUtil.showMessage(activity, stringProps.getProperty("A_ACCOUNT_UNAVAILBLE"));
			hideProgress(true);
			return;
		}
		// Example: "11,12" gives marketFilter "11", while "07,08" is kept whole.
		if (servicesQuery.contains("11")) {
			marketFilter = "11";
		} else {
			marketFilter = servicesQuery;
		}
		// searchType is set from the exact market code only after the service list is chosen.
		// isAll and isStock are captured as finals so the reply listener can use them.
		setSearchTypeForMarket();
		final boolean isAll = tradeSide.equals("A");
		final boolean isStock = searchType.equals("1");

		int connection;
		// The two paths differ in query builder, send call and parser; their listeners handle
		// replies the same way.
		if (CommonInfo.isMtkSearch()) {
			String cmdSD = QueryBuilder.getInstance().buildDealerFind(
					"MTK", searchKeyword, searchType,
					tradeSide, pageNo, pageSize);
			connection = PublishTelegram.getInstance().sendRdxGetQuery(cmdSD,
					new Listener() {

						@Override
						public void onMessage(TelegramResponse response) {
							// A non-zero result or error code shows the server message and hides
							// the overlay at once, without touching the list.
							if ((response.resultCode != 0) || (response.errorCode != 0)) {
								ToastUtil.showMessage(activity, response.message);
								hideProgressNow();
								return;
							}
							SearchResult searchResult = ParserTelegram
									.parseStockSearch(new String(response.rawData));
							// A null parse sends no messages, so the list and the badges keep
							// their previous content.
							if (searchResult != null) {
								// totalCount reflects the side selected when the reply arrives,
								// not when it was sent. It caps paging in onScroll. A null count
								// string gives 0.
								if (sideIndex == 0) {
									totalCount = parseCount(searchResult.leftCount);
								} else {
									totalCount = parseCount(searchResult.rightCount);
								}
								// MSG_SHOW_COUNTS is queued before MSG_UPDATE_LIST with the same
								// object, so the badges and marketType are set before the rows
								// load.
								Message countMsg = Message.obtain();
								countMsg.what = CommonSearchView.this.MSG_SHOW_COUNTS;
								countMsg.obj = searchResult;
								messageHandler.sendMessage(countMsg);
								Message refreshMsg = Message.obtain();
								refreshMsg.what = CommonSearchView.this.MSG_UPDATE_LIST;
								refreshMsg.obj = searchResult;
								messageHandler.sendMessage(refreshMsg);
							}
							// Success hides the overlay after 200 ms, while failures and
							// disconnects hide it at once.
							hideProgress(true);
						}

						@Override
						public void onDisconnect() {
							ToastUtil.showMessage(
									activity,
									stringProps
											.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
							hideProgressNow();
						}
					});
		} else {
			String cmd = QueryBuilder.getInstance().buildQueryWithDefault(
					searchType, searchKeyword, tradeSide, pageNo, pageSize);
			connection = PublishTelegram.getInstance().sendStockQuery("S", cmd,
					new Listener() {

						@Override
						public void onMessage(TelegramResponse response) {
							if ((response.resultCode != 0) || (response.errorCode != 0)) {
								ToastUtil.showMessage(activity, response.message);
								hideProgressNow();
								return;
							}
							SearchResult searchResult = ParserTelegram.parseSearchResult(
									new String(response.rawData), isStock, isAll);
							if (searchResult != null) {
								if (sideIndex == 0) {
									totalCount = parseCount(searchResult.leftCount);
								} else {
									totalCount = parseCount(searchResult.rightCount);
								}
								Message countMsg = Message.obtain();
								countMsg.what = CommonSearchView.this.MSG_SHOW_COUNTS;
								countMsg.obj = searchResult;
								messageHandler.sendMessage(countMsg);
								Message refreshMsg = Message.obtain();
								refreshMsg.what = CommonSearchView.this.MSG_UPDATE_LIST;
								refreshMsg.obj = searchResult;
								messageHandler.sendMessage(refreshMsg);
							}
							hideProgress(true);
						}

						@Override
						public void onDisconnect() {
							ToastUtil.showMessage(
									activity,
									stringProps
											.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
							hideProgressNow();
						}
					});
		}
		// A negative return from either send call is treated as a failure. StockAppUtils turns the
		// code into a message, and the overlay is hidden at once.
		if (connection < 0) {
			ToastUtil.showMessage(activity,
					StockAppUtils.getErrorMessage(activity, connection));
			hideProgressNow();
			return;
		}
	}

	/**
	 * Looks up the query type by exact market code. An unknown code leaves searchType unchanged,
	 * for example "A" from initSizesAndTabs or "1" after resetSearch. OCEAN maps to the
	 * two-character "05".
	 */
	private void setSearchTypeForMarket() {
		if (marketCodes[tabIndex].equals("TW_STOCK")) {
			searchType = "1";
		} else if (marketCodes[tabIndex].equals("TW_FUTURE_OPTION")) {
			searchType = "2";
		} else if (marketCodes[tabIndex].equals("US_STOCK")) {
			searchType = "5";
		} else if (marketCodes[tabIndex].equals("CN_STOCK")) {
			searchType = "3";
		} else if (marketCodes[tabIndex].equals("HK_STOCK")) {
			searchType = "4";
		} else if (marketCodes[tabIndex].equals("OCEAN")) {
			searchType = "05";
		}
	}

	/**
	 * Goes through the handler, so the overlay change runs on the handler's thread whichever
	 * thread calls it.
	 */
	private void showProgress() {
		messageHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
	}

	private void hideProgressNow() {
		hideProgress(false);
	}

	/**
	 * null gives 0. Any other text must be a decimal integer, or Integer.parseInt throws
	 * NumberFormatException.
	 */
	private int parseCount(String count) {
		return count == null ? 0 : Integer.parseInt(count);
	}

	/**
	 * With delayed true it waits 200 ms before MSG_HIDE_PROGRESS; with false the overlay hides on
	 * the next handler turn.
	 */
	private void hideProgress(boolean delayed) {
		if (delayed)
			messageHandler.sendEmptyMessageDelayed(MSG_HIDE_PROGRESS, 200L);
		else
			messageHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
	}

	/**
	 * Inflates the layout and sizes and skins each control. It wires the text watcher, voice
	 * input, clear, confirm and tab listeners, then builds the adapter and the list with its
	 * paging footer. It needs stringProps, configProps and tabNames to be set already.
	 */
	private void initViews() {
		// contentView is assigned inside this expression, so it is set before any later
		// findViewById.
		progressBarLayout = (FrameLayout) (contentView = activity
				.getLayoutInflater().inflate(
						LayoutRes.popupwindow_search_listview_v3,
						null)).findViewById(ViewIds.progress_bar_layout);
		progressBarLayout.setBackgroundColor(Color.parseColor("#77000000"));
		progressBarLayout.findViewById(ViewIds.progress_bar)
				.getLayoutParams().width = DisplayUtil.dpToPx(activity,
				36);
		progressBarLayout.findViewById(ViewIds.progress_bar)
				.getLayoutParams().height = DisplayUtil.dpToPx(activity,
				36);

		TextView divider = (TextView) contentView
				.findViewById(ViewIds.search_divide_under_line);
		divider.getLayoutParams().height = DisplayUtil
				.dpToPx(activity, 1);
		divider.setBackgroundResource(DrawableRes.bg_divide_under_line_v3);

		searchEditText = (DratetoEditText) contentView
				.findViewById(ViewIds.edittext_search);
		searchEditText.setContentDescription("警示收尋輸入");
		searchEditText
				.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors.searchBackgroundColor));
		searchEditText
				.setCursorColorDrawable(DrawableRes.bg_edittext_cursor_white);
		searchEditText.setHint(stringProps
				.getProperty("BASE_COMMON_SEARCH_VIEW_V2_SEARCH_HINT"));
		searchEditText.setSingleLine();
		searchEditText.setHintTextColor(SkinUtility
				.getSkinColor(ThemeColors.highlightTextColor));
		searchEditText.setPadding(DisplayUtil.dpToPx(
				activity, 24), 0, 0, 0);
		searchEditText.getLayoutParams().height = DisplayUtil
				.dpToPx(activity, 30);
		searchEditText
				.setTextColor(SkinUtility.getSkinColor(ThemeColors.highlightTextColor));
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any edit after a rejected input hides the error label and restores the normal
				// text colour.
				if (errorText.getVisibility() == 0) {
					errorText.setVisibility(8);
					searchEditText.setTextColor(SkinUtility
							.getSkinColor(ThemeColors.highlightTextColor));
				}
				String text = s.toString();
				int length = text.length();
				// Example: "a" disables confirm, while "中" or "ab" enables it. A non-empty box
				// shows the clear button, and an empty one hides it.
				if (length > 0) {
					if (length >= 2) {
						confirmEnabled = true;
						messageHandler.sendEmptyMessage(MSG_ENABLE_CONFIRM);
					} else if (isChineseOnly(s.toString())) {
						confirmEnabled = true;
						messageHandler.sendEmptyMessage(MSG_ENABLE_CONFIRM);
					} else {
						confirmEnabled = false;
						messageHandler.sendEmptyMessage(MSG_ENABLE_CONFIRM);
					}
					messageHandler.sendEmptyMessage(MSG_SHOW_CLEAR);
				} else {
					messageHandler.sendEmptyMessage(MSG_HIDE_CLEAR);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		errorText = (TextView) contentView
				.findViewById(ViewIds.error_text);
		searchIcon = (ImageView) contentView
				.findViewById(ViewIds.icon_search);
		searchIcon.setBackgroundResource(DrawableRes.tbar_search_n);
		searchIcon.getLayoutParams().width = DisplayUtil
				.dpToPx(activity, 16);
		searchIcon.getLayoutParams().height = DisplayUtil
				.dpToPx(activity, 16);
		// Voice input is set up only when AppConfigHelper allows it for the current carrier;
		// otherwise the box uses 16 sp text.
		if (AppConfigHelper.canRecognizeSpeech(activity,
				CarrierSession.getCarrierName())) {
			BaseActivity
					.setGlobalListener(new OnActivityResultListener() {
						@Override
						public void onActivityResult(int requestCode,
								int resultCode, Intent data) {
							// Request code 1 matches the startActivityForResult call below, and
							// result code -1 is Activity.RESULT_OK. The recognized list goes to
							// MSG_SPEECH_RESULT.
							if (requestCode == 1) {
								if ((resultCode == -1) && (data != null)) {
									ArrayList<String> text = data
											.getStringArrayListExtra(
													"android.speech.extra.RESULTS");
									Message m = Message.obtain();
									m.what = CommonSearchView.this.MSG_SPEECH_RESULT;
									m.obj = text;
									messageHandler.sendMessage(m);
								} else {
									ToastUtil.showMessage(
											activity,
											stringProps
													.getProperty("SPEECH_TO_TEXT_ERROR"));
								}
							}
						}
					});
			voiceButton = (ImageButton) contentView
					.findViewById(ViewIds.voice);
			voiceButton.getLayoutParams().width = DisplayUtil
					.dpToPx(activity, 35);
			voiceButton.getLayoutParams().height = DisplayUtil
					.dpToPx(activity, 35);
			voiceButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
			voiceButton.setBackgroundResource(SkinUtility.getSkinColor(ThemeColors.voiceButtonBackground));
			voiceButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
					intent.putExtra("android.speech.extra.LANGUAGE_MODEL",
							"free_form");
					try {
						// Starting the recognizer also clears the box. If no app handles the
						// intent, a toast appears and the text stays.
						activity.startActivityForResult(intent, 1);
						searchEditText.setText("");
					} catch (ActivityNotFoundException e) {
						ToastUtil.showMessage(activity,
								stringProps
										.getProperty("DIVICE_NOT_SUPPORT_SPEECH_TO_TEXT"));
					}
				}
			});
			voiceButton.setVisibility(0);
			searchEditText.setTextSize(1, 14.0F);
			searchEditText.setPrivateImeOptions("nm");
		} else {
			searchEditText.setTextSize(1, 16.0F);
		}

		clearButton = (ImageView) contentView
				.findViewById(ViewIds.clear_edittext);
		// clearButtonVisible is still false at this point, so the clear button starts hidden.
		if (!clearButtonVisible) {
			clearButton.setVisibility(8);
		}
		clearButton.getLayoutParams().width = DisplayUtil
				.dpToPx(activity, 20);
		clearButton.getLayoutParams().height = DisplayUtil
				.dpToPx(activity, 20);
		clearButton
				.setBackgroundResource(DrawableRes.btn_clear_edittext);
		// Disables confirm and queues MSG_HIDE_CLEAR, which empties the box and hides the button.
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmEnabled = false;
				messageHandler.sendEmptyMessage(MSG_ENABLE_CONFIRM);
				messageHandler.sendEmptyMessage(MSG_HIDE_CLEAR);
			}
		});
		searchConfirmButton = (DratetoButton) contentView
				.findViewById(ViewIds.button_search_confirm);
		searchConfirmButton.setContentDescription("警示收尋送出");
		searchConfirmButton.setEnabled(confirmEnabled);
		searchConfirmButton.setTextColor(SkinUtility
				.getSkinColor(ThemeColors.highlightTextColor));
		DisplayUtil.setFitText(
				searchConfirmButton,
				stringProps
						.getProperty("OK"),
				(int) (DisplayUtil.getScreenWidth(activity) / 6.0F),
				DisplayUtil.dpToPx(activity, 12),
				SkinUtility.getSkinColor(ThemeColors.highlightTextColor));
		searchConfirmButton.getLayoutParams().height = DisplayUtil
				.dpToPx(activity, 30);
		// Hides the keyboard and disables confirm until the text changes. CHS input must first
		// pass validateInput. Two or more chars must also pass InputValidator with the
		// KEY_IN_RULE2 and INPUT_RULE2 config values, while a single CJK char skips that check.
		// Passing input becomes searchKeyword and is searched from page 1.
		searchConfirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				StockAppUtils.hideKeyboard(activity, arg0);
				autoSwitched = false;
				confirmEnabled = false;
				messageHandler.sendEmptyMessage(MSG_ENABLE_CONFIRM);
				if (searchEditText.getText().toString().length() > 0) {

					String inputText = searchEditText.getText().toString();
					if ((CommonInfo.getLanguage().equals("CHS"))
							&& !validateInput(activity, searchEditText,
									inputText)) {
						return;
					}

					if (inputText.length() >= 2) {
						if (!InputValidator
								.isValid(inputText, configProps
										.getProperty("KEY_IN_RULE2"),
										configProps
												.getProperty("INPUT_RULE2"))) {
							searchEditText
									.setTextColor(SkinUtility
											.getSkinColor(ThemeColors.errorTextColor));
							errorText.setVisibility(0);
							return;
						}
						searchKeyword = searchEditText.getText().toString();
						messageHandler.sendEmptyMessage(MSG_HIDE_CLEAR);
						// Queued before doSearch, so the old badges and rows are cleared before
						// the reply's messages, which are queued later.
						messageHandler.sendEmptyMessage(MSG_CLEAR_COUNTS);
						pageNo = "1";
						doSearch();
					} else if (isChineseOnly(inputText)) {
						searchKeyword = searchEditText.getText().toString();
						messageHandler.sendEmptyMessage(MSG_HIDE_CLEAR);
						messageHandler.sendEmptyMessage(MSG_CLEAR_COUNTS);
						pageNo = "1";
						doSearch();
					} else {
						// Even a single non-CJK char is checked, so a disallowed char shows the
						// error label instead of the length toast.
						if (!InputValidator
								.isValid(inputText, configProps
										.getProperty("KEY_IN_RULE2"),
										configProps
												.getProperty("INPUT_RULE2"))) {
							searchEditText
									.setTextColor(SkinUtility
											.getSkinColor(ThemeColors.errorTextColor));
							errorText.setVisibility(0);
							return;
						}
						ToastUtil.showMessage(
								activity,
								stringProps
										.getProperty("BASE_COMMON_SEARCH_VIEW_V2_INPUT_LENGTH_ERROR"));
					}
				} else {
					ToastUtil.showMessage(
							activity,
							stringProps
									.getProperty("BASE_COMMON_SEARCH_VIEW_V2_SEARCH_HINT"));
				}
			}
		});

		leftTabButton = (DratetoButton) contentView
				.findViewById(ViewIds.tabSearchThirdLeft);
		leftTabButton
				.setBackgroundResource(DrawableRes.tab_common_search_view_v2);

		DisplayUtil.setFitText(
				leftTabButton,
				tabNames[tabIndex][0],
				(int) (DisplayUtil
						.getScreenWidth(activity) / 6.0F),
				DisplayUtil.dpToPx(
						activity, 14),
				SkinUtility.getSkinColor(ThemeColors.tabTextColor));
		leftTabButton.getLayoutParams().height = DisplayUtil
				.dpToPx(activity, 30);
		// Each tab shares one listener with its count badge, so tapping a badge selects that side.
		leftTabButton.setOnClickListener(marketTabClickListener);

		RelativeLayout btnLeft = (RelativeLayout) contentView
				.findViewById(ViewIds.tabSearchThirdLeftCountLayout);
		btnLeft.getLayoutParams().height = DisplayUtil
				.dpToPx(activity, 30);

		btnLeft = (RelativeLayout) contentView
				.findViewById(ViewIds.tabSearchThirdRightCountLayout);
		btnLeft.getLayoutParams().height = DisplayUtil
				.dpToPx(activity, 30);

		leftCountButton = (DratetoButton) contentView
				.findViewById(ViewIds.tabSearchThirdLeftCount);
		leftCountButton.getLayoutParams().width = DisplayUtil
				.dpToPx(activity, 22);
		leftCountButton.getLayoutParams().height = DisplayUtil
				.dpToPx(activity, 22);
		leftCountButton.setTextSize(1, 14.0F);
		leftCountButton.setTextColor(SkinUtility
				.getSkinColor(ThemeColors.highlightTextColor));
		leftCountButton
				.setBackgroundResource(DrawableRes.bg_common_search_view_v2_count);
		leftCountButton.setOnClickListener(marketTabClickListener);

		rightTabButton = (DratetoButton) contentView
				.findViewById(ViewIds.tabSearchThirdRight);
		rightTabButton
				.setBackgroundResource(DrawableRes.tab_common_search_view_v2);
		DisplayUtil.setFitText(
				rightTabButton,
				tabNames[tabIndex][1],
				(int) (DisplayUtil
						.getScreenWidth(activity) / 6.0F),
				DisplayUtil.dpToPx(
						activity, 14),
				SkinUtility.getSkinColor(ThemeColors.tabTextColor));
		rightTabButton.getLayoutParams().height = DisplayUtil
				.dpToPx(activity, 30);
		rightTabButton.setOnClickListener(rightTabClickListener);

		rightCountButton = (DratetoButton) contentView
				.findViewById(ViewIds.tabSearchThirdRightCount);
		rightCountButton.getLayoutParams().width = DisplayUtil
				.dpToPx(activity, 22);
		rightCountButton.getLayoutParams().height = DisplayUtil
				.dpToPx(activity, 22);
		rightCountButton.setTextSize(1, 14.0F);
		rightCountButton.setTextColor(SkinUtility
				.getSkinColor(ThemeColors.highlightTextColor));
		rightCountButton
				.setBackgroundResource(DrawableRes.bg_common_search_view_v2_count);

		rightCountButton.setOnClickListener(rightTabClickListener);

		// Tabs are styled once here, before the adapter exists; refreshTabs skips its adapter work
		// while adapter is null.
		refreshTabs();

		footerLayout = ((LinearLayout) activity.getLayoutInflater().inflate(
				LayoutRes.upmovefooterlayout, null));
		TextView footerText = (TextView) footerLayout
				.findViewById(ViewIds.upmove_text);
		footerText
				.setText(stringProps.getProperty("DATA_LOAD"));
		footerLayout.setVisibility(8);
		resultListView = (ListView) contentView
				.findViewById(ViewIds.search_listview);
		resultListView.setCacheColorHint(0);
		// The adapter starts with no result and is set on the list before the footer is added.
		adapter = new SearchItemAdapter(activity, function, bundle);
		adapter.setQueryResult(null, true);
		resultListView.setAdapter(adapter);
		resultListView.addFooterView(footerLayout);
		resultListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The footer is hidden on every scroll callback and shown again only when a page
				// is requested. The request needs a scrolled list (first visible index and visible
				// count both above 0), the last row in view, at least a full page loaded, and
				// fewer rows than totalCount.
				footerLayout.setVisibility(8);
				// Load the next page when the end of the list is reached
				if ((firstVisibleItem * visibleItemCount > 0)
						&& (firstVisibleItem + visibleItemCount >= totalItemCount)
						&& (totalItemCount >= Integer.parseInt(pageSize))
						&& (totalItemCount < totalCount)) {
					// Example with totalCount 250 and pageSize "100": maxPage is 250 / 100 + 1 =
					// 3. Pages 2 and 3 can then be fetched, each only after the previous reply has
					// set canLoadMore again.
					int maxPage = totalCount / 100 + 1;
					if ((Integer.parseInt(pageNo) < maxPage) && (canLoadMore)) {
						pageNo = String.valueOf(Integer.parseInt(pageNo) + 1);
						doSearch();
						canLoadMore = false;
						footerLayout.setVisibility(0);
					}
				}
			}
		});
	}

	/**
	 * Computes layout sizes, builds marketCodes through getMarketMenuInfo, splits the tab names
	 * and codes for each market, and sets query defaults. Example: a 1080 px screen at density 3
	 * gives 1080 - 6*15 = 990, so tabWidth is 247, buttonHeight 90 and editWidth 653.
	 */
	private void initSizesAndTabs() {
		int screenWidth = (int) (DisplayUtil.getScreenWidth(activity) - 6.0F * DisplayUtil
				.dpToPx(activity, 5));
		headerHeight = DisplayUtil.dpToPx(activity, 48);
		tabWidth = screenWidth / 4;
		buttonHeight = DisplayUtil
				.dpToPx(activity, 30);
		this.editWidth = (screenWidth - tabWidth - buttonHeight);
		getMarketMenuInfo();

		int marketCount = marketCodes.length;
		tabNames = new String[marketCount][];
		tabCodes = new String[marketCount][];

		// Config groups are separated by "@" and sides by ",". Group i is paired with the i-th
		// kept market, so each config needs at least as many groups as marketCodes has entries, or
		// indexing throws.
		String[] rawNames = configProps.getProperty(
				"BASE_COMMON_SEARCH_VIEW_V2_SEARCH_CONTENT_TAB_NAMES").split(
				"@");
		String[] rawCodes = configProps.getProperty(
				"BASE_COMMON_SEARCH_VIEW_V2_SEARCH_CONTENT_TAB_CODES").split(
				"@");
		for (int i = 0; i < marketCount; i++) {
			tabNames[i] = rawNames[i].split(",");
			tabCodes[i] = rawCodes[i].split(",");
		}
		// searchType stays "A" until doSearch sets it from the market.
		tradeSide = "A";
		searchType = "A";
		pageNo = "1";
		pageSize = this.defaultPageSize;
		confirmEnabled = false;
		autoSwitched = false;
	}

	/**
	 * Must run first: stringProps supplies the user messages, and configProps supplies the market,
	 * tab and input-rule settings.
	 */
	private void loadProperties() {
		stringProps = AppConfigHelper.getMessages(activity);
		configProps = AppConfigHelper.getConfig(activity);
	}

	/**
	 * Keeps the configured market slots the user may use, in slot order 0 to 5, and joins names
	 * and codes with commas. Slots 0, 1 and 5 depend on codes in CommonInfo.joinSymbols: slot 0 on
	 * "01", "02" or "06", slot 1 on "03" or "04", slot 5 on "10". Slots 2 to 4 need usStockMode,
	 * chinaStockMode and hkStockMode to be non-null and not "0". Example: codes with "01" and "10"
	 * and every mode "0" keep slots 0 and 5.
	 */
	private void getMarketMenuInfo() {
		String authorizedCode = CommonInfo.joinSymbols();
		// This local marketCodes shadows the field until the last line assigns this.marketCodes.
		String[] markets = configProps.getProperty(
				"BASE_COMMON_SEARCH_VIEW_V2_SEARCH_SECOND_NAMES").split(",");
		String[] marketCodes = configProps.getProperty(
				"BASE_COMMON_SEARCH_VIEW_V2_SEARCH_SECOND_CODES").split(",");

		String marketList = "";
		String marketCodeList = "";
		if (authorizedCode.indexOf("01") > -1 || authorizedCode.indexOf("02") > -1
				|| authorizedCode.indexOf("06") > -1) {
			marketList = marketList + markets[0];
			marketCodeList = marketCodeList + marketCodes[0];
		}
		if (authorizedCode.indexOf("03") > -1 || authorizedCode.indexOf("04") > -1) {
			if (marketList.length() == 0) {
				marketList = marketList + markets[1];
				marketCodeList = marketCodeList + marketCodes[1];
			} else {
				marketList = marketList + "," + markets[1];
				marketCodeList = marketCodeList + "," + marketCodes[1];
			}
		}

		if ((CommonInfo.usStockMode != null) && (!CommonInfo.usStockMode.equals("0"))) {
			if (marketList.length() == 0) {
				marketList = marketList + markets[2];
				marketCodeList = marketCodeList + marketCodes[2];
			} else {
				marketList = marketList + "," + markets[2];
				marketCodeList = marketCodeList + "," + marketCodes[2];
			}
		}

		if ((CommonInfo.chinaStockMode != null) && (!CommonInfo.chinaStockMode.equals("0"))) {
			if (marketList.length() == 0) {
				marketList = marketList + markets[3];
				marketCodeList = marketCodeList + marketCodes[3];
			} else {
				marketList = marketList + "," + markets[3];
				marketCodeList = marketCodeList + "," + marketCodes[3];
			}
		}

		if ((CommonInfo.hkStockMode != null) && (!CommonInfo.hkStockMode.equals("0"))) {
			if (marketList.length() == 0) {
				marketList = marketList + markets[4];
				marketCodeList = marketCodeList + marketCodes[4];
			} else {
				marketList = marketList + "," + markets[4];
				marketCodeList = marketCodeList + "," + marketCodes[4];
			}
		}

		if (authorizedCode.indexOf("10") > -1) {
			if (marketList.length() == 0) {
				marketList = marketList + markets[5];
				marketCodeList = marketCodeList + marketCodes[5];
			} else {
				marketList = marketList + "," + markets[5];
				marketCodeList = marketCodeList + "," + marketCodes[5];
			}
		}

		// With nothing kept, splitting "" yields one empty entry, so marketCodes still has length
		// 1.
		this.marketNames = marketList.split(",");
		this.marketCodes = marketCodeList.split(",");
	}

	/**
	 * Public form of the voice setup in initViews. Calling it registers a new result listener on
	 * BaseActivity and rewires the voice button, so contentView and searchEditText must already be
	 * built.
	 */
	public void setupVoiceInput() {
		if (AppConfigHelper.canRecognizeSpeech(activity,
				CarrierSession.getCarrierName())) {
			BaseActivity
					.setGlobalListener(new OnActivityResultListener() {
						@Override
						public void onActivityResult(int requestCode,
								int resultCode, Intent data) {
							if (requestCode == 1) {
								if ((resultCode == -1) && (data != null)) {
									ArrayList<String> text = data
											.getStringArrayListExtra("android.speech.extra.RESULTS");
									Message m = Message.obtain();
									m.what = CommonSearchView.this.MSG_SPEECH_RESULT;
									m.obj = text;
									messageHandler.sendMessage(m);
								} else {
									ToastUtil.showMessage(
											activity,
											stringProps
													.getProperty("SPEECH_TO_TEXT_ERROR"));
								}
							}
						}
					});
			voiceButton = (ImageButton) contentView
					.findViewById(ViewIds.voice);
			voiceButton.getLayoutParams().width = DisplayUtil
					.dpToPx(activity, 35);
			voiceButton.getLayoutParams().height = DisplayUtil
					.dpToPx(activity, 35);
			voiceButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
			voiceButton.setBackgroundResource(SkinUtility.getSkinColor(ThemeColors.voiceButtonBackground));
			voiceButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
					intent.putExtra("android.speech.extra.LANGUAGE_MODEL",
							"free_form");
					try {
						activity.startActivityForResult(intent, 1);
						searchEditText.setText("");
					} catch (ActivityNotFoundException e) {
						ToastUtil.showMessage(activity,
								stringProps.getProperty("DIVICE_NOT_SUPPORT_SPEECH_TO_TEXT"));
					}
				}
			});
			voiceButton.setVisibility(0);
			searchEditText.setTextSize(1, 14.0F);
			searchEditText.setPrivateImeOptions("nm");
		} else {
			searchEditText.setTextSize(1, 16.0F);
		}
	}
}
