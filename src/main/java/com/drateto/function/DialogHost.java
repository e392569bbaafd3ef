/*
 * Presents a four-tab stock picker and, when a stock row is tapped, asks functionHost to open a
 * stock-detail or alert-notification screen for it. Each tab owns a ResultAdapter, a LayerStack
 * and a button, all stored at index page id minus pageSearch. A stack level is either a String[]
 * of labels or an ArrayList<STKItem> of quoted stocks. Query listeners parse replies into the
 * shared items and lastItems fields, and results reach the views through uiHandler or
 * resultHandler messages. onDestroyView saves tab and search state to EncryptedPreferences, and
 * restoreState reads it back only after a session that ended by opening a stock.
 */
package com.drateto.function;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.navigation.StockAppUtils;
import app.net.Listener;
import app.net.TelegramResponse;
import app.prefs2.EncryptedPreferences;
import app.telegram.QueryBuilder;
import app.finance.StockBatch;
import app.ui.colors.ThemeColors;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.SqliteCacheUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.DratetoEditText;

import java.util.ArrayList;

/**
 * activity, functionHost, configBundle, the two property sets, both data sources and
 * handleResultCode are not declared in this class and are inherited from BaseStockFragment.
 */
public class DialogHost extends BaseStockFragment {
	private final String prefName = "AlertSetting";
	/**
	 * Fallback for the stored normal-exit flag in restoreState, so a first run with nothing stored
	 * goes through resetState.
	 */
	private final boolean defaultFlag = false;
	private FrameLayout resultContainer;
	private Button rightButton, backButton;
	private View rootView = null;
	private View headerView;
	/**
	 * Concatenation of the CommonInfo server flags, filled in loadMarketConfig; searchProducts
	 * searches it for the substring "06" to decide whether to add that market code.
	 */
	private StringBuffer serverFlags = new StringBuffer();
	/**
	 * "NO" means the category tables are not loaded yet, which lets loadMarketConfig fill them
	 * only once; afterwards it is "CN" or "TW" and selects the market codes in searchProducts.
	 */
	private String marketType = "NO";
	/**
	 * typeNames and typeCodes are parallel comma-split arrays, so the category row at position p
	 * has code typeCodes[p].
	 */
	private String[] typeNames;
	private String[] typeCodes;
	/**
	 * Codes of the second-level categories under the chosen top-level category, indexed by the row
	 * position at level two.
	 */
	private String[] subCodes;
	private ArrayList<STKItem> subItems;
	/**
	 * items holds the latest parsed query reply and is shared by every tab; uiHandler and
	 * ResultAdapter.getView read it to choose between stock rows and the empty message. lastItems
	 * is the list sent as ItemSet to the stock-detail screen.
	 */
	private ArrayList<STKItem> items, lastItems;

	/**
	 * The page ids also serve as what codes for uiHandler. Subtracting pageSearch turns them into
	 * array indexes, for example pageCategory 103 minus 101 gives 2.
	 */
	private final int pageSearch = 101, pageCustomList = 102, pageCategory = 103, pageHistory = 104;
	/**
	 * Message codes are kept distinct from the page ids so that one uiHandler switch can serve
	 * both kinds of message.
	 */
	private final int msgShowButton = 501, msgHideButton = 502;
	private final int msgDetail = 201, msgSearchDone = 202, msgShowList = 203;
	private final int msgLoading = 9, msgUpdateList = 13;
	private final int[] pageIds = new int[] { pageSearch, pageCustomList, pageCategory, pageHistory };
	private int currentPage = pageIds[0];
	/**
	 * Last submitted search text; buildPageView reruns it whenever the search tab is rebuilt and
	 * the text is not empty.
	 */
	private String searchCommand = "";

	/**
	 * 1 while the custom tab lists group names and 2 while it lists a group's stocks; getView and
	 * uiHandler read it to pick the row layout and the data source.
	 */
	private int customLayer = 1;
	/**
	 * One-based group id built as position + 1 from the tapped group row, so the third row gives
	 * "3".
	 */
	private String customGid = "";

	private int categoryLayer = 1;

	/**
	 * -99 marks "no category selected" at that level; goBackLayer and resetState put this value
	 * back.
	 */
	private int subCategoryOnePosition = -99;
	private int subCategoryTwoPosition = -99;

	private int selectedPosition = -99;// 按哪一個商品，

	private TextView titleView;

	/**
	 * Set true by openStockItem and stored by onDestroyView; restoreState turns it back to false
	 * and saves that, so state is restored only once per opened stock.
	 */
	private boolean isNormalExit = true;
	private int searchCount = 0;
	/**
	 * All four arrays are indexed by page id minus pageSearch, in pageIds order.
	 */
	private Button[] pageButtons = new Button[4];
	private Button[] layerBackButtons = new Button[4];
	private ResultAdapter[] adapters = new ResultAdapter[4];
	private LayerStack[] layerStacks = new LayerStack[4];

	/**
	 * Pops the top level of one tab's stack. For the custom and category tabs it then shows the
	 * level beneath by posting getStringLayer(former - 2). For example, a category stack of three
	 * levels drops index 2, sets categoryLayer to 2 and redisplays the second-level labels at
	 * index 1.
	 */
	private void goBackLayer(int pageType) {
		switch (pageType) {
		case pageSearch:
			if (layerStacks[0].layerCount() != 0)
				layerStacks[0].removeLayer(layerStacks[0].layerCount() - 1);
			break;
		case pageCustomList:
			if (this.layerStacks[1].layerCount() != 0) {
				int former = this.layerStacks[1].layerCount();
				this.layerStacks[1].removeLayer(former - 1);
				// Keeping customLayer equal to the stack size makes getView switch back to the
				// group-row layout once level 1 is reached.
				this.customLayer = this.layerStacks[1].layerCount();
				// The custom back button is hidden on every pop, because the custom stack only
				// goes two levels deep.
				this.uiHandler.sendMessage(Message.obtain(this.uiHandler, msgHideButton, this.layerBackButtons[1]));
				this.uiHandler.sendMessage(Message.obtain(this.uiHandler, pageCustomList, this.layerStacks[1].getStringLayer(former - 2)));
			}
			break;
		case pageCategory:
			if (this.layerStacks[2].layerCount() != 0) {
				int former = this.layerStacks[2].layerCount();
				this.layerStacks[2].removeLayer(former - 1);
				this.categoryLayer = this.layerStacks[2].layerCount();
				// Clearing the position of each level that was left keeps the values saved in
				// onDestroyView in step with what is on screen.
				if (this.categoryLayer == 2) {
					this.subCategoryTwoPosition = -99;
				} else if (this.categoryLayer == 1) {
					this.subCategoryOnePosition = -99;
					this.subCategoryTwoPosition = -99;
				}
				// With two or more levels left there is still a parent level to return to, so the
				// button stays visible.
				if (this.layerStacks[2].layerCount() < 2) {
					this.uiHandler.sendMessage(Message.obtain(this.uiHandler, msgHideButton, this.layerBackButtons[2]));
				}
				this.uiHandler.sendMessage(Message.obtain(this.uiHandler, pageCategory, this.layerStacks[2].getStringLayer(former - 2)));
			}
			break;
		case pageHistory:
			if (this.layerStacks[3].layerCount() != 0)
				this.layerStacks[3].removeLayer(this.layerStacks[3].layerCount() - 1);
			break;
		default:
			break;
		}
	}

	/**
	 * Runs on the main thread and owns every adapter and view change. For a page-id message,
	 * msg.obj is a String[] of row labels, and a null obj shows a no-match toast together with a
	 * one-row placeholder. When items holds stocks for that tab's stock level, names and codes are
	 * taken from items instead, so those rows show code and name. Each page case finishes by
	 * dismissing the progress dialog.
	 */
	private Handler uiHandler = new Handler(new Handler.Callback() {
		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case pageSearch: {
				// Placeholder row, used only when msg.obj is null and items has no stocks to show.
				String[] items = new String[] { layoutProperties.getProperty("NO_FIND_MATCH_ITEM", "") };
				if (msg.obj == null) {
					ToastUtil.createToast(activity, layoutProperties.getProperty("NO_MATCH_PRODUCT")).show();
				} else {
					items = (String[]) msg.obj;
				}
				// The search tab uses items whenever it is non-empty, even if obj came from the
				// no-match path.
				if ((DialogHost.this.items != null) && (DialogHost.this.items.size() != 0)) {
					updateAdapter(extractNames(DialogHost.this.items.size(), DialogHost.this.items), extractCodes(DialogHost.this.items.size(), DialogHost.this.items), pageSearch);
				} else {
					updateAdapter(items, null, pageSearch);
				}
				functionHost.dismissProgressDialog();
			}
				return true;
			case pageCustomList: {

				String[] items = new String[] { layoutProperties.getProperty("NO_FIND_MATCH_ITEM", "") };
				if (msg.obj == null) {
					ToastUtil.createToast(activity, layoutProperties.getProperty("NO_MATCH_PRODUCT")).show();
				} else {
					items = (String[]) msg.obj;
				}
				// In the custom tab, items is used only at the stock level, because level 1 shows
				// group names that are not in items.
				if ((customLayer == 2) && (DialogHost.this.items != null) && (DialogHost.this.items.size() != 0)) {

					updateAdapter(extractNames(DialogHost.this.items.size(), DialogHost.this.items), extractCodes(DialogHost.this.items.size(), DialogHost.this.items), pageCustomList);
				} else {
					updateAdapter(items, null, pageCustomList);
				}
				functionHost.dismissProgressDialog();
			}
				return true;
			case pageCategory: {
				String[] items = new String[] { layoutProperties.getProperty("NO_FIND_MATCH_ITEM", "") };
				if (msg.obj == null) {
					ToastUtil.createToast(activity, layoutProperties.getProperty("NO_MATCH_PRODUCT")).show();
				} else {
					items = (String[]) msg.obj;
				}
				// The category tab reads stocks only when its stack holds all three levels; at
				// levels 1 and 2 the rows are category labels.
				if ((DialogHost.this.layerStacks[2].layerCount() == 3) && (DialogHost.this.items != null) && (DialogHost.this.items.size() != 0)) {
					updateAdapter(extractNames(DialogHost.this.items.size(), DialogHost.this.items), extractCodes(DialogHost.this.items.size(), DialogHost.this.items), pageCategory);
				} else {
					updateAdapter(items, null, pageCategory);
				}
				functionHost.dismissProgressDialog();
			}
				return true;
			case pageHistory: {

				String[] items = new String[] { layoutProperties.getProperty("NO_FIND_MATCH_ITEM", "") };
				if (msg.obj == null) {
					ToastUtil.createToast(activity, layoutProperties.getProperty("NO_MATCH_PRODUCT")).show();
				} else {
					items = (String[]) msg.obj;
				}
				// Unlike the other tabs, after a successful history query (arg1 is 1) an empty but
				// non-null items list is still used here, which gives an empty list rather than the
				// placeholder.
				if ((msg.arg1 == 1) && (DialogHost.this.items != null)) {
					updateAdapter(extractNames(DialogHost.this.items.size(), DialogHost.this.items), extractCodes(DialogHost.this.items.size(), DialogHost.this.items), pageHistory);
				} else {
					updateAdapter(items, null, pageHistory);
				}
				functionHost.dismissProgressDialog();
			}
				return true;
			// The values 0, 4 and 8 match View.VISIBLE, INVISIBLE and GONE, so these cases show
			// the list, show the button and hide the button while keeping its space.
			case msgShowList:
				((ListView) msg.obj).setVisibility(0);
				return true;
			case msgShowButton:
				((Button) msg.obj).setVisibility(0);
				return true;
			case msgHideButton:
				((Button) msg.obj).setVisibility(4);
				return true;
			// Full-screen progress shown before each network query; the page cases and the
			// listeners dismiss it.
			case msgLoading:
				functionHost.showFullScreenProgress(null);
				return true;
			// obj is the stock list and arg1 the target page id; the current page view is then
			// added to resultContainer again.
			case msgUpdateList:
				updateAdapter(extractNames(((ArrayList<STKItem>) msg.obj).size(), (ArrayList<STKItem>) msg.obj), extractCodes(((ArrayList<STKItem>) msg.obj).size(), (ArrayList<STKItem>) msg.obj), msg.arg1);
				showPage(currentPage);
				functionHost.dismissProgressDialog();
				return true;
			default:
				return false;
			}
		}
	});

	/**
	 * Receives the results that the query listeners hand over. msgDetail opens the single quoted
	 * stock; msgSearchDone turns the search results into the search tab's only stack level.
	 */
	private Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case msgDetail:
				functionHost.dismissProgressDialog();
				DialogHost.this.openStockItem((STKItem) msg.obj, true, DialogHost.this.selectedPosition);
				break;
			case msgSearchDone:
				// searchCount was set from items.size() in the search listener, so it bounds the
				// loop over items.
				if (searchCount > 0) {
					String[] searchItems = new String[searchCount];
					for (int ii = 0; ii < searchCount; ii++) {
						searchItems[ii] = items.get(ii).name;
					}
					// The old level is removed before the new one is inserted, which keeps the
					// search stack at one level at most; ItemClickListener relies on a count of
					// exactly 1.
					if (layerStacks[0].layerCount() > 0)
						layerStacks[0].removeLayer(0);
					layerStacks[0].insertLayer(0, items);
					uiHandler.sendMessage(Message.obtain(uiHandler, pageSearch, searchItems));
					functionHost.dismissProgressDialog();
				} else {
					// With no results the stack is left empty, so taps on the placeholder row do
					// nothing.
					if (layerStacks[0].layerCount() > 0)
						layerStacks[0].removeLayer(0);
					functionHost.dismissProgressDialog();
					sendNoMatch(pageSearch);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Tapping a tab disables its own button and enables the rest, records currentPage and rebuilds
	 * that page view from scratch. The rebuild reruns the saved search for the search tab and a
	 * fresh history query for the history tab.
	 */
	private void bindPageButton(final int index) {
		pageButtons[index].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (View tabButton : pageButtons) {
					if (tabButton == pageButtons[index]) {
						currentPage = pageIds[index];
						tabButton.setEnabled(false);
					} else {
						tabButton.setEnabled(true);
					}
				}
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				resultContainer.removeAllViews();
				resultContainer.addView(buildPageView(pageIds[index]), params);
			}
		});
	}

	/**
	 * Inflates the page layout and wires the adapter, the item listener and the back button. The
	 * first level is filled only while the tab's stack is empty; otherwise the adapter keeps the
	 * data it already had and only the back button is made visible again.
	 */
	private View buildPageView(int pageId) {
		View page = null;
		switch (pageId) {
		case pageSearch:
			page = LayoutInflater.from(activity).inflate(LayoutRes.layout_add_new_conditions_with_searchbar, null);
			ListView searchListView = (ListView) page.findViewById(ViewIds.search_result_listview);
			searchListView.setTag("FUNCTION_SEARCH");
			searchListView.setOnItemClickListener(new ItemClickListener(pageSearch));
			searchListView.setAdapter(adapters[0]);
			final DratetoEditText searchEditText = (DratetoEditText) page.findViewById(ViewIds.search_edittext);
			searchEditText.setHint(layoutProperties.getProperty("SEARCH_HINT", ""));
			searchEditText.setTextColor(Color.BLACK);
			// The edit text and search button are both set to 36dp high so that they line up.
			searchEditText.getLayoutParams().height = (int) DisplayUtil.dpToPixel(activity, 36);
			((Button) page.findViewById(ViewIds.search_btn)).getLayoutParams().height = (int) DisplayUtil.dpToPixel(activity, 36);
			((Button) page.findViewById(ViewIds.search_btn)).setBackgroundResource(SkinUtility.getSkinColor(ThemeColors.SEARCH_BUTTON_BACKGROUND));
			DisplayUtil.setAutoSizeTextWithColor((Button) page.findViewById(ViewIds.search_btn), layoutProperties.getProperty("SEARCH", ""), (int) (DisplayUtil.getScreenWidth(activity) / 5.0F),
					DisplayUtil.dpToPixel(activity, 16), SkinUtility.getSkinColor(ThemeColors.SEARCH_BUTTON_TEXT));
			((Button) page.findViewById(ViewIds.search_btn)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					StockAppUtils.hideKeyboard(activity, v);
					searchCommand = searchEditText.getText().toString().trim();
					searchProducts(searchCommand);
					// The field is cleared after submit; the text lives on in searchCommand.
					searchEditText.setText(null);
				}
			});
			// Reruns the previous search when the page is rebuilt or restored.
			if (!"".equals(searchCommand))
				searchProducts(searchCommand);
			break;
		case pageCustomList:
			page = LayoutInflater.from(activity).inflate(LayoutRes.layout_add_new_conditions_search_content, null);
			ListView customListView = (ListView) page.findViewById(ViewIds.search_result_listview);
			DisplayUtil.setAutoSizeText((TextView) page.findViewById(ViewIds.search_function_header),
					layoutProperties.getProperty("CUSTOM_QUOTE_PRICE", "自選報價"), (int) DisplayUtil.getScreenWidth(activity),
					DisplayUtil.dpToPixel(activity, getResources().getInteger(ResourceIntegers.list_font_size)));
			layerBackButtons[1] = (Button) page.findViewById(ViewIds.back_to_former_layer_button);
			layerBackButtons[1].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goBackLayer(pageCustomList);
				}
			});
			customListView.setAdapter(adapters[1]);
			customListView.setOnItemClickListener(new ItemClickListener(pageCustomList));
			// Level 0 of the custom stack is the list of group names from secondaryDataSource;
			// data[ii] is copied from the list one index at a time.
			if (layerStacks[1].layerCount() == 0) {
				String[] data = new String[secondaryDataSource.getListItems(activity, EnumSet.CustomListType.ALL).size()];
				for (int ii = 0; ii < data.length; ii++) {
					data[ii] = secondaryDataSource.getListItems(activity, EnumSet.CustomListType.ALL).get(ii);
				}
				layerStacks[1].insertLayer(0, data);
				updateAdapter(layerStacks[1].getStringLayer(0), null, pageCustomList);
			} else if (layerStacks[1].layerCount() == 1) {
			} else {
				// The back button is shown only when a group's stocks (level 2) are on screen.
				if (layerStacks[1].layerCount() == 2) {
					layerBackButtons[1].setVisibility(View.VISIBLE);
				}
			}
			break;
		case pageCategory:
			page = LayoutInflater.from(activity).inflate(LayoutRes.layout_add_new_conditions_search_content, null);
			ListView categoryListView = (ListView) page.findViewById(ViewIds.search_result_listview);
			DisplayUtil.setAutoSizeText((TextView) page.findViewById(ViewIds.search_function_header),
					layoutProperties.getProperty("ALERT_SETTING_TYPE_TITLE", "類股報價"), (int) DisplayUtil.getScreenWidth(activity),
					DisplayUtil.dpToPixel(activity, getResources().getInteger(ResourceIntegers.list_font_size)));
			layerBackButtons[2] = (Button) page.findViewById(ViewIds.back_to_former_layer_button);
			layerBackButtons[2].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goBackLayer(pageCategory);
				}
			});
			categoryListView.setAdapter(adapters[2]);
			categoryListView.setOnItemClickListener(new ItemClickListener(pageCategory));
			// Level 0 of the category stack is typeNames, which loadMarketConfig must have filled
			// first.
			if (layerStacks[2].layerCount() == 0) {
				layerStacks[2].insertLayer(0, typeNames);
				updateAdapter(layerStacks[2].getStringLayer(0), null, pageCategory);
			} else if (layerStacks[2].layerCount() == 1) {
			} else if (layerStacks[2].layerCount() == 2) {
				layerBackButtons[2].setVisibility(View.VISIBLE);
			} else if (layerStacks[2].layerCount() == 3) {
				layerBackButtons[2].setVisibility(View.VISIBLE);
			}
			break;
		case pageHistory:
			page = LayoutInflater.from(activity).inflate(LayoutRes.layout_add_new_conditions_search_content, null);
			ListView historyListView = (ListView) page.findViewById(ViewIds.search_result_listview);
			historyListView.setAdapter(adapters[3]);
			historyListView.setOnItemClickListener(new ItemClickListener(pageHistory));
			DisplayUtil.setAutoSizeText((TextView) page.findViewById(ViewIds.search_function_header), layoutProperties.getProperty("RECENT_BROWSE", "最近瀏覽"),
					(int) DisplayUtil.getScreenWidth(activity), DisplayUtil.dpToPixel(activity, getResources().getInteger(ResourceIntegers.list_font_size)));

			// A null history string posts one NO_HISTORY label; arg1 stays 0, so uiHandler shows
			// the label rather than items.
			if (layerStacks[3].getHistoryString() == null) {
				String[] empty = new String[] { layoutProperties.getProperty("NO_HISTORY", "") };
				uiHandler.sendMessage(Message.obtain(uiHandler, pageHistory, empty));
			} else {
				// The history is stored oldest first, so it is reversed before the query and the
				// list shows the newest first.
				uiHandler.sendEmptyMessage(msgLoading);
				String historyStr = reverseCsv(layerStacks[3].getHistoryString());
				handleResultCode(PublishTelegram.getInstance().sendStockQuery("S", QueryBuilder.getInstance().buildDefaultStockQuery(historyStr), new Listener() {
					@Override
					public void onMessage(TelegramResponse response) {
						if ((response.resultCode == 0) && (response.errorCode == 0)) {
							StockBatch batch = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, AppConfigHelper.copyAll(response.rawData));
							items = batch.items;
							lastItems = items;
							String[] data = new String[items.size()];
							for (int i = 0; i < items.size(); i++) {
								data[i] = items.get(i).name;
							}
							// Clicks read layer 0, so the newest reply is placed at the front.
							layerStacks[3].insertLayer(0, items);
							// arg1 = 1 marks a successful history reply for uiHandler.
							uiHandler.sendMessage(Message.obtain(uiHandler, pageHistory, 1, 0, data));

						} else {
							ToastUtil.showToast(activity, response.message);
							functionHost.dismissProgressDialog();
						}
					}

					@Override
					public void onDisconnect() {
						// On disconnect the timeout text becomes the only row, and uiHandler
						// dismisses the progress.
						uiHandler.sendMessage(Message.obtain(uiHandler, pageHistory,
								new String[] { layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT", "與伺服器交換資料逾時!") }));

					}
				}));
			}

			break;
		default:
			break;
		}
		return page;
	}

	/**
	 * Disables the page's tab button and adds the page view to resultContainer without removing
	 * what it already holds; onCreateView and msgUpdateList call it.
	 */
	private void showPage(int pageId) {
		switch (pageId) {
		case pageSearch:
			pageButtons[0].setEnabled(false);
			resultContainer.addView(buildPageView(pageSearch), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			break;
		case pageCustomList:
			pageButtons[1].setEnabled(false);
			resultContainer.addView(buildPageView(pageCustomList), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			break;
		case pageCategory:
			pageButtons[2].setEnabled(false);
			resultContainer.addView(buildPageView(pageCategory), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			break;
		case pageHistory:
			pageButtons[3].setEnabled(false);
			resultContainer.addView(buildPageView(pageHistory), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			break;
		default:
			break;
		}
	}

	/**
	 * Copies the first size codes; size must not exceed items.size(), or get throws.
	 */
	private String[] extractCodes(int size, ArrayList<STKItem> items) {
		String[] output = new String[size];
		for (int ii = 0; ii < size; ii++) {
			output[ii] = items.get(ii).code;
		}
		return output;
	}

	/**
	 * Same as extractCodes but takes the display names, keeping both arrays in the same order.
	 */
	private String[] extractNames(int size, ArrayList<STKItem> items) {
		String[] output = new String[size];
		for (int ii = 0; ii < size; ii++) {
			output[ii] = items.get(ii).name;
		}
		return output;
	}

	/**
	 * restoreState runs on every call, but the server flags and category tables load only while
	 * marketType is still "NO". When CommonInfo.productType equals 100002 the CN_Name/CN_Code
	 * properties are read, otherwise the TW_ ones.
	 */
	private void loadMarketConfig() {
		restoreState();
		if (marketType.equals("NO")) {
			String[] serverFlag = CommonInfo.getServerFlags();
			for (int ii = 0; ii < serverFlag.length; ii++) {
				serverFlags.append(serverFlag[ii]);
			}
			if (CommonInfo.productType == 100002) {
				typeNames = stringProperties.getProperty("CN_Name").split(",");
				typeCodes = stringProperties.getProperty("CN_Code").split(",");
				marketType = "CN";
			} else {
				typeNames = stringProperties.getProperty("TW_Name").split(",");
				typeCodes = stringProperties.getProperty("TW_Code").split(",");
				marketType = "TW";
			}
		}

	}

	/**
	 * Reverses the order of a comma-separated list, so "a,b,c" becomes "c,b,a". split drops
	 * trailing empty tokens, so "a,b," becomes "b,a".
	 */
	private String reverseCsv(String historyStr) {
		String[] reversedStr = historyStr.split(",");
		String[] reversedStr2 = new String[reversedStr.length];
		StringBuffer reversedSb = new StringBuffer();
		for (int index = reversedStr.length - 1, count = 0; index >= 0; index--) {
			reversedStr2[count] = reversedStr[index];
			count++;
		}
		for (int i = 0; i < reversedStr.length; i++) {
			if (i == reversedStr.length - 1) {
				reversedSb.append(reversedStr2[i]);
			} else {
				reversedSb.append(reversedStr2[i]);
				reversedSb.append(",");
			}
		}
		return reversedSb.toString();
	}

	/**
	 * Marks the exit as normal so that the next restoreState brings this view's state back, and
	 * adds the code to history when save is true. Depending on ReplaceAlertSettingAsStockDetail it
	 * loads either StockDetail with the whole list or AlertNotification with the single item.
	 */
	private void openStockItem(STKItem stkItem, boolean save, int position) {
		isNormalExit = true;
		if (save) {
			layerStacks[3].addHistory(stkItem.code);
		}
		if (configBundle.getBoolean("ReplaceAlertSettingAsStockDetail", false)) {
			Bundle tmpBundle = new Bundle();
			tmpBundle.putString("FunctionType", "EventManager");
			tmpBundle.putString("FunctionEvent", "StockDetail");
			Bundle paraBundle = new Bundle();
			ArrayList<STKItem> stockList = new ArrayList<STKItem>(1);
			stockList.add(stkItem);
			// position indexes into lastItems, so each caller sets lastItems to the list that the
			// tapped row came from before calling.
			paraBundle.putParcelableArrayList("ItemSet", lastItems);
			paraBundle.putInt("ItemPosition", position);
			tmpBundle.putBundle("Config", paraBundle);
			functionHost.loadState(tmpBundle);
		} else {
			Bundle tmpBundle = new Bundle();
			tmpBundle.putString("FunctionType", "EventManager");
			tmpBundle.putString("FunctionEvent", "AlertNotification");
			Bundle paraBundle = new Bundle();
			paraBundle.putParcelable("stkItem", stkItem);
			tmpBundle.putBundle("Config", paraBundle);
			functionHost.loadState(tmpBundle);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * The property sets are loaded here because onCreateView and every page read them.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		layoutProperties = AppConfigHelper.getMessages(activity);
		stringProperties = AppConfigHelper.getConfig(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * Routes data to the tab's adapter; codes may be null for label-only levels such as group or
	 * category names.
	 */
	public void updateAdapter(String[] titles, String[] codes, int pageType) {
		switch (pageType) {
		case pageSearch:
			adapters[0].setData(titles, codes);
			break;
		case pageCustomList:
			adapters[1].setData(titles, codes);
			break;
		case pageCategory:
			adapters[2].setData(titles, codes);
			break;
		case pageHistory:
			adapters[3].setData(titles, codes);
			break;
		default:
			break;
		}
	}

	/**
	 * When the stored flag says the last exit opened a stock, the flag is saved back as false and
	 * the tab, search text, group id and category positions are restored. Otherwise only
	 * resetState runs, leaving currentPage at its current value.
	 */
	private void restoreState() {
		EncryptedPreferences preferences = new EncryptedPreferences(activity);
		preferences.initDefault();

		isNormalExit = preferences.getBoolean("AlertSettingIsNormalExit", defaultFlag);
		if (isNormalExit) {
			isNormalExit = false;
			preferences.putBoolean("AlertSettingIsNormalExit", isNormalExit);
			currentPage = preferences.getInt("AlertSettingDefaultPage", pageSearch);
			searchCommand = preferences.getString("AlertSettingSearchCommand", "");
			// customLayer starts at 1 because the custom stack is rebuilt empty in onCreateView,
			// so the group list comes first.
			customLayer = 1;
			customGid = preferences.getString("AlertSettingCustomGid", "");
			subCategoryOnePosition = preferences.getInt("AlertSettingSubCategoryLayerOnePosition", -99);
			subCategoryTwoPosition = preferences.getInt("AlertSettingSubCategoryLayerTwoPosition", -99);
		} else {
			resetState();
		}
	}

	/**
	 * Clears the search and drill-down state but keeps currentPage, so the last tab stays
	 * selected.
	 */
	private void resetState() {
		searchCommand = "";
		customLayer = 1;
		categoryLayer = 1;
		subCategoryOnePosition = -99;
		subCategoryTwoPosition = -99;
		customGid = "";
	}

	/**
	 * A null obj makes uiHandler show the NO_MATCH_PRODUCT toast and the placeholder row on the
	 * search tab.
	 */
	private void sendNoMatch(int targetPage) {
		uiHandler.sendMessage(Message.obtain(uiHandler, pageSearch, null));
	}

	/**
	 * An empty command only shows a prompt toast. Otherwise the market list is chosen from
	 * marketType and the query reply goes to resultHandler. For example, with marketType "TW" and
	 * "06" among the server flags the list is "01,02,03,04,06".
	 */
	private void searchProducts(String command) {
		if (command.length() > 0) {
			uiHandler.sendEmptyMessage(msgLoading);
			String marketCode;
			if (marketType.equals("CN")) {
				marketCode = "07,08";
			} else if (marketType.equals("09")) {
				marketCode = "09";
			} else {
				marketCode = "01,02,03,04";
			}
			if (serverFlags.indexOf("06") > -1) {
				marketCode += ",06";
			}
			handleResultCode(PublishTelegram.getInstance().sendStockQuery("S", QueryBuilder.getInstance().buildQueryDefault(command, "0123", 0, marketCode), new Listener() {
				@Override
				public void onMessage(TelegramResponse response) {
					// resultCode and errorCode must both be 0 before the reply is parsed; any
					// other reply shows its message and closes the progress dialog.
					if ((response.resultCode == 0) && (response.errorCode == 0)) {
						StockBatch batch = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, AppConfigHelper.copyAll(response.rawData));
						items = batch.items;
						lastItems = items;
						// searchCount is taken from the same list stored in items, which
						// resultHandler then indexes.
						searchCount = items.size();
						resultHandler.sendMessage(Message.obtain(resultHandler, msgSearchDone, items));
					} else {
						ToastUtil.showToast(activity, response.message);
						functionHost.dismissProgressDialog();
					}
				}

				@Override
				public void onDisconnect() {
					ToastUtil.showToast(activity,layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
					functionHost.dismissProgressDialog();
				}
			}));
		} else {
			ToastUtil.createToast(activity, layoutProperties.getProperty("PROMPT_INPOUT_PRODUCT_INFO")).show();
		}
	}

	/**
	 * Builds the action-bar header for one of two styles, then calls loadMarketConfig so that
	 * currentPage and the category tables are ready. The adapters and stacks are created before
	 * showPage, because buildPageView reads them; the tab listeners are bound last.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Common header

		if (CommonInfo.actionBarStyle == 3) {
			headerView = inflater.inflate(LayoutRes.actionbar_normal_v2, container, false);
			backButton = (Button) headerView.findViewById(ViewIds.left);
			backButton.setBackgroundResource(DrawableRes.btn_back_2);
			titleView = (TextView) headerView.findViewById(ViewIds.text);

		} else {
			headerView = inflater.inflate(LayoutRes.actionbar_normal, container, false);
			backButton = (Button) headerView.findViewWithTag("BtnLeft");
			backButton.setText(layoutProperties.getProperty("BACK", ""));
			rightButton = (Button) headerView.findViewWithTag("BtnRight");
			rightButton.setVisibility(View.GONE);
			titleView = (TextView) headerView.findViewWithTag("Text");
		}
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing state before popping means the values that onDestroyView saves next are
				// the reset ones.
				resetState();
				getFragmentManager().popBackStack();
			}
		});
		titleView.setTextColor(Color.WHITE);
		if (configBundle.getBoolean("ReplaceAlertSettingAsStockDetail", false)) {
			titleView.setText(layoutProperties.getProperty("ALERT_SETTING_SEARCH_TITLE", "搜尋"));
		} else {
			titleView.setText(layoutProperties.getProperty("ALERT_SETTING_NEW_ADD_TITLE", "新增商品條件"));
		}
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setBackgroundDrawable(null);
		getActionBar().setCustomView(headerView);
		// Must come before showPage, which uses the restored currentPage and, for the category
		// tab, typeNames.
		loadMarketConfig();

		// Main content

		rootView = inflater.inflate(LayoutRes.fragment_alert_add_new_condition_layout, container, false);
		resultContainer = (FrameLayout) rootView.findViewById(ViewIds.search_result_linearlayout);

		// Each tab button is a quarter of the screen wide and a tenth of it high; on a 1080px
		// screen that gives 270 by 108. The right margin of overlap is 2px and the bottom margin
		// is 1px.
		int overlap = 2;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) DisplayUtil.getScreenWidth(activity) / 4, (int) (DisplayUtil.getScreenWidth(activity)) / 10);
		params.setMargins(0, 0, overlap, 1);

		// Search
		pageButtons[0] = (Button) rootView.findViewById(ViewIds.search_func_btn);
		pageButtons[0].setLayoutParams(params);
		DisplayUtil.setAutoSizeText(pageButtons[0], layoutProperties.getProperty("SEARCH", ""), (int) (DisplayUtil.getScreenWidth(activity) / 4.0F), DisplayUtil.dpToPixel(activity, 18));
		adapters[0] = new ResultAdapter(pageSearch);
		// pageSearch - pageIds[0] is 0; the later tabs follow as 1, 2 and 3.
		layerStacks[pageSearch - pageIds[0]] = new LayerStack(pageSearch);

		// Custom
		pageButtons[1] = (Button) rootView.findViewById(ViewIds.custom_list_func_btn);
		pageButtons[1].setLayoutParams(params);
		DisplayUtil.setAutoSizeText(pageButtons[1], layoutProperties.getProperty("ALERT_SETTING_CUSTOM_BTN", ""), (int) (DisplayUtil.getScreenWidth(activity) / 4.0F), DisplayUtil.dpToPixel(activity, 18));
		adapters[1] = new ResultAdapter(pageCustomList);
		layerStacks[pageCustomList - pageIds[0]] = new LayerStack(pageCustomList);

		// Category
		pageButtons[2] = (Button) rootView.findViewById(ViewIds.category_func_btn);
		pageButtons[2].setLayoutParams(params);
		DisplayUtil.setAutoSizeText(pageButtons[2], layoutProperties.getProperty("ALERT_SETTING_TYPE_BTN", ""), (int) (DisplayUtil.getScreenWidth(activity) / 4.0F), DisplayUtil.dpToPixel(activity, 18));
		adapters[2] = new ResultAdapter(pageCategory);
		layerStacks[pageCategory - pageIds[0]] = new LayerStack(pageCategory);

		// History
		pageButtons[3] = (Button) rootView.findViewById(ViewIds.history_func_btn);
		pageButtons[3].setLayoutParams(params);
		DisplayUtil.setAutoSizeText(pageButtons[3], layoutProperties.getProperty("ALERT_SETTING_HISTORY_BTN", ""), (int) (DisplayUtil.getScreenWidth(activity) / 4.0F), DisplayUtil.dpToPixel(activity, 18));
		adapters[3] = new ResultAdapter(pageHistory);
		layerStacks[pageHistory - pageIds[0]] = new LayerStack(pageHistory);

		// The first page is added before the listeners exist; later tab switches go through
		// bindPageButton.
		showPage(currentPage);

		for (int ii = 0; ii < pageIds.length; ii++) {
			bindPageButton(ii);
		}

		return rootView;
	}

	/**
	 * Persists the state that restoreState reads. isNormalExit is true here only if a stock was
	 * opened after the last restore.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EncryptedPreferences preferences = new EncryptedPreferences(activity);
		preferences.initDefault();
		preferences.putInt("AlertSettingDefaultPage", currentPage);
		preferences.putString("AlertSettingSearchCommand", searchCommand);
		preferences.putInt("AlertSettingCustomLayer", customLayer);
		preferences.putString("AlertSettingCustomGid", customGid);
		preferences.putInt("AlertSettingSubCategoryLayerOnePosition", subCategoryOnePosition);
		preferences.putInt("AlertSettingSubCategoryLayerTwoPosition", subCategoryTwoPosition);
		preferences.putBoolean("AlertSettingIsNormalExit", isNormalExit);
		functionHost.dismissProgressDialog();

	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Back on a stock or sub-category level steps up one level and consumes the key: custom level
	 * 2, or category levels 2 and 3. In every other case the state is reset and the key goes to
	 * the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			int currentLayer;
			switch (currentPage) {
			case pageSearch:
				currentLayer = layerStacks[pageSearch - pageIds[0]].layerCount();
				resetState();
				return super.onKeyDown(keyCode, event);
			case pageCustomList:
				currentLayer = layerStacks[pageCustomList - pageIds[0]].layerCount();
				if (currentLayer == 2) {
					goBackLayer(pageCustomList);
					return true;
				} else {
					resetState();
					return super.onKeyDown(keyCode, event);
				}
			case pageCategory:
				currentLayer = layerStacks[pageCategory - pageIds[0]].layerCount();
				if (currentLayer == 2) {
					goBackLayer(pageCategory);
					return true;
				} else if (currentLayer == 3) {
					goBackLayer(pageCategory);
					return true;
				} else {
					resetState();
					return super.onKeyDown(keyCode, event);
				}
			case pageHistory:
				resetState();
				return super.onKeyDown(keyCode, event);
			default:
				break;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * One instance per tab; pageType chooses how a tap is handled at the tab's current stack
	 * depth.
	 */
	private class ItemClickListener implements AdapterView.OnItemClickListener {
		int pageType;

		public ItemClickListener(int type) {
			pageType = type;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
			// Saved so that resultHandler can pass the tapped position to openStockItem when the
			// detail reply arrives.
			selectedPosition = position;
			switch (pageType) {
			case pageSearch: {
				// A search tap asks for a fresh quote of the tapped code, then resultHandler opens
				// the first item of the reply.
				if (layerStacks[0].layerCount() == 1) {
					uiHandler.sendEmptyMessage(msgLoading);
					ArrayList<STKItem> tmpData = (ArrayList<STKItem>) layerStacks[0].getLayer(0);
					lastItems = tmpData;
					int requestId = PublishTelegram.getInstance().sendStockQuery("S", QueryBuilder.getInstance().buildDefaultStockQuery(tmpData.get(position).code), new Listener() {
						@Override
						public void onMessage(TelegramResponse response) {
							if ((response.resultCode == 0) && (response.errorCode == 0)) {
								StockBatch batch = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, AppConfigHelper.copyAll(response.rawData));
								items = batch.items;
								resultHandler.sendMessage(Message.obtain(resultHandler, msgDetail, items.get(0)));
							} else {
								ToastUtil.showToast(activity, response.message);
								functionHost.dismissProgressDialog();
							}
						}

						@Override
						public void onDisconnect() {
							ToastUtil.showToast(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
							functionHost.dismissProgressDialog();
						}
					});
					handleResultCode(requestId);
				}
				break;
			}
			case pageCustomList: {
				// Level 1 is the group list: group id position + 1 is checked for stocks, and a
				// non-empty group is queried. The reply is shown, stored as level 1 (replacing an
				// existing level or appending a new one), and the back button is shown.
				if (layerStacks[1].layerCount() == 1) {
					// Set to 2 before the request so that uiHandler and getView treat the reply as
					// stock rows; an empty group, an error or a disconnect set it back to the
					// stack size.
					customLayer = 2;
					customGid = String.valueOf(position + 1);

					if (primaryDataSource.countGroupStocks(customGid) == 0) {
						ToastUtil.createToast(activity, layoutProperties.getProperty("NO_ITEM_IN_THIS_GROUP")).show();
						customLayer = layerStacks[1].layerCount();
					} else {
						uiHandler.sendEmptyMessage(msgLoading);
						int requestId = PublishTelegram.getInstance().sendStockQuery("S", QueryBuilder.getInstance().buildStockList(primaryDataSource.getGroupStrings(activity, customGid)), new Listener() {
							@Override
							public void onMessage(TelegramResponse response) {
								if ((response.resultCode == 0) && (response.errorCode == 0)) {
									StockBatch batch = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, AppConfigHelper.copyAll(response.rawData));
									items = batch.items;
									lastItems = items;
									String[] data = new String[items.size()];
									for (int ii = 0; ii < items.size(); ii++) {
										data[ii] = items.get(ii).name;
									}
									uiHandler.sendMessage(Message.obtain(uiHandler, pageCustomList, data));
									if (layerStacks[1].layerCount() == 2) {
										layerStacks[1].setLayer(1, items);
									} else {
										layerStacks[1].addLayer(items);
									}
									customLayer = layerStacks[1].layerCount();
									uiHandler.sendMessage(Message.obtain(uiHandler, msgShowButton, layerBackButtons[1]));
									functionHost.dismissProgressDialog();
								} else {
									customLayer = layerStacks[1].layerCount();
									ToastUtil.showToast(activity, response.message);
									functionHost.dismissProgressDialog();
								}
							}

							@Override
							public void onDisconnect() {
								customLayer = layerStacks[1].layerCount();
								ToastUtil.showToast(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
								functionHost.dismissProgressDialog();
							}
						});
						handleResultCode(requestId);
					}
				} else if ((layerStacks[1].layerCount() == 2) && (layerStacks[1].getItemAt(1, position) != null)) {
					// At level 2 the tapped row indexes the stock list in layer 1, which is also
					// made the list passed to the detail screen.
					lastItems = (ArrayList<STKItem>) layerStacks[1].getLayer(1);
					openStockItem(layerStacks[1].getItemAt(1, position), true, position);
				}
				break;
			}
			case pageCategory: {
				// Level 1 of a category: the property keys are the tapped type code plus "_Name"
				// and "_Code", so code X gives X_Name and X_Code. The names become level 2 and the
				// codes are kept in subCodes for the next tap.
				if (layerStacks[2].layerCount() == 1) {
					categoryLayer = layerStacks[2].layerCount();
					subCategoryOnePosition = position;
					String category_order_name = typeCodes[subCategoryOnePosition] + "_Name";
					String category_order_code = typeCodes[subCategoryOnePosition] + "_Code";
					if (stringProperties.getProperty(category_order_name) != null) {
						String tmp = stringProperties.getProperty(category_order_name, "");
						String[] dataSet = tmp.split(",");
						layerStacks[2].addLayer(dataSet);
					} else {
						// Properties.getProperty returns null for a missing or non-String value,
						// so the raw object from Hashtable.get is pushed as the level instead.
						layerStacks[2].addLayer(stringProperties.get(category_order_name));
					}
					categoryLayer = layerStacks[2].layerCount();
					String smallerType = null;
					if (stringProperties.getProperty(category_order_code) != null) {
						smallerType = stringProperties.getProperty(category_order_code);
						subCodes = smallerType.split(",");
					} else {
						subCodes = (String[]) stringProperties.get(category_order_code);
					}
					uiHandler.sendMessage(Message.obtain(uiHandler, msgShowButton, layerBackButtons[2]));
					uiHandler.sendMessage(Message.obtain(uiHandler, pageCategory, layerStacks[2].getStringLayer(1)));
				} else if (layerStacks[2].layerCount() == 2) {
					// At level 2 the stocks of subCodes[position] are requested, and the reply
					// becomes level 3 of the category stack.
					categoryLayer = layerStacks[2].layerCount();
					subCategoryTwoPosition = position;
					uiHandler.sendEmptyMessage(msgLoading);
					int requestId = PublishTelegram.getInstance().sendStockQuery(
							"S",
							QueryBuilder.getInstance().buildRangeDefault(subCodes[position],
									0,
									100),
							new Listener() {
								@Override
								public void onMessage(TelegramResponse response) {
									if ((response.resultCode == 0) && (response.errorCode == 0)) {
										StockBatch batch = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, AppConfigHelper.copyAll(response.rawData));
										items = batch.items;
										lastItems = items;
										subItems = items;
										// Results with one or more items are shown as stocks; an
										// empty result becomes a label level.
										if (items.size() > 0) {
											layerStacks[2].addLayer(subItems);
											categoryLayer = layerStacks[2].layerCount();
											String[] data = new String[subItems.size()];
											for (int ii = 0; ii < subItems.size(); ii++) {
												data[ii] = subItems.get(ii).name;
											}
											uiHandler.sendMessage(Message.obtain(uiHandler, pageCategory, data));
											functionHost.dismissProgressDialog();
										} else {
											String[] emptyStr = { layoutProperties.getProperty("ALERT_SETTING_NO_ITEM", "") };
											layerStacks[2].addLayer(emptyStr);
											categoryLayer = layerStacks[2].layerCount();
											uiHandler.sendMessage(Message.obtain(uiHandler, pageCategory, emptyStr));
											functionHost.dismissProgressDialog();
										}
									} else {
										ToastUtil.showToast(activity, response.message);
										functionHost.dismissProgressDialog();
									}
								}

								@Override
								public void onDisconnect() {
									ToastUtil.showToast(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
									functionHost.dismissProgressDialog();
								}
							});
					handleResultCode(requestId);
				} else if (layerStacks[2].layerCount() == 3) {
					// Layer 2 is filled from items when items holds stocks; getItemAt gives null
					// for the no-item label level, so tapping that row does nothing.
					if (items != null && items.size() != 0)
						layerStacks[2].insertLayer(2, items);
					if (layerStacks[2].getItemAt(2, position) != null) {
						lastItems = (ArrayList<STKItem>) layerStacks[2].getLayer(2);
						openStockItem(layerStacks[2].getItemAt(2, position), true, position);
					}
				}

				break;
			}
			case pageHistory: {
				// History taps pass save false because the code is already in the history list.
				if (layerStacks[3].layerCount() > 0) {
					lastItems = (ArrayList<STKItem>) layerStacks[3].getLayer(0);
					openStockItem(layerStacks[3].getItemAt(0, position), false, position);
				}
				break;
			}
			default:
				break;
			}
		}
	}

	/**
	 * Builds a new row view for every position with no recycling. There are three layouts: custom
	 * group rows with a stock-count badge, code-and-name stock rows, and centred label rows.
	 * titles holds the names and subtitles the codes.
	 */
	private class ResultAdapter extends BaseAdapter {
		/**
		 * Default one-row placeholder shown until setData is called.
		 */
		String[] titles = new String[] { "沒有符合之項目!" };
		String[] subtitles = new String[] { "" };
		private int adapterType;

		public String[] getSubtitles() {
			return subtitles;
		}

		public String[] getTitles() {
			return titles;
		}

		/**
		 * Replaces both arrays and redraws; newSubtitles may be null for label levels, and
		 * getCount follows titles alone.
		 */
		public void setData(String[] newTitles, String[] newSubtitles) {
			titles = newTitles;
			subtitles = newSubtitles;
			notifyDataSetChanged();
		}

		public ResultAdapter(int pageType) {
			adapterType = pageType;
		}

		@Override
		public int getCount() {
			return getTitles().length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Group row: the name on the left and, on the right, a badge with the group's stock
			// count, looked up with the same one-based id as customGid.
			if ((adapterType == pageCustomList) && (customLayer == 1)) {
				int leftPadding = (int) DisplayUtil.dpToPixel(activity, 26);
				int height = (int) DisplayUtil.dpToPixel(activity, 32);
				RelativeLayout container = new RelativeLayout(activity);
				TextView textView = new TextView(activity);
				textView.setText(getTitles()[position]);
				textView.setTextColor(Color.DKGRAY);
				DisplayUtil.setAutoSizeText(textView, getTitles()[position], (int) DisplayUtil.getScreenWidth(activity), DisplayUtil.dpToPixel(activity, 20));
				textView.setPadding(12, 20, 12, 20);
				textView.setGravity(Gravity.CENTER);
				RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				textViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				textViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
				textViewParams.leftMargin = leftPadding;
				FrameLayout rightWrapper = new FrameLayout(activity);
				rightWrapper.setBackgroundResource(DrawableRes.phone_alarm_n);
				TextView numberView = new TextView(activity);
				DisplayUtil.setAutoSizeTextWithColor(numberView, String.valueOf(primaryDataSource.countGroupStocks(formatIndex(position))), (int) DisplayUtil.getScreenWidth(activity), DisplayUtil.dpToPixel(activity, 20), Color.WHITE);
				numberView.setGravity(Gravity.CENTER);
				FrameLayout.LayoutParams numberViewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				numberViewParams.gravity = Gravity.CENTER;
				rightWrapper.addView(numberView, numberViewParams);
				// The badge is 8/6 of the row height wide: 32dp high gives about 42dp after
				// integer division.
				RelativeLayout.LayoutParams rightViewParams = new RelativeLayout.LayoutParams(height * 8 / 6, height);
				rightViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				rightViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
				rightViewParams.rightMargin = leftPadding;
				container.addView(textView, textViewParams);
				container.addView(rightWrapper, rightViewParams);
				container.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) DisplayUtil.dpToPixel(activity, 48)));
				addRelativeDivider(container);
				return container;
			} else if ((adapterType == pageSearch) || (adapterType == pageHistory) || (adapterType == pageCategory && layerStacks[2].layerCount() == 3)
					|| (adapterType == pageCustomList && customLayer == 2)) {
				// Stock rows split the width 3:5 between code and name; an empty or null items
				// list gives the no-match text instead.
				LinearLayout wrapper = new LinearLayout(activity);
				if ((items == null) || ((items != null) && (items.size() == 0))) {
					TextView emptyView = new TextView(activity);
					DisplayUtil.setAutoSizeTextWithColor(emptyView, layoutProperties.getProperty("NO_FIND_MATCH_ITEM", "沒有符合之項目!"), (int) DisplayUtil.getScreenWidth(activity), DisplayUtil.dpToPixel(activity, 20), Color.DKGRAY);
					emptyView.setPadding(12, 12, 12, 12);
					emptyView.setGravity(Gravity.CENTER);
					wrapper.addView(emptyView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				} else {
					// getSubtitles() is null when the level was set without codes; the exception
					// is caught and logged, and the row stays empty.
					try {
						TextView codeView = new TextView(activity);
						DisplayUtil.setAutoSizeTextWithColor(codeView, getSubtitles()[position], (int) DisplayUtil.getScreenWidth(activity) / 3, DisplayUtil.dpToPixel(activity, 20), Color.DKGRAY);
						codeView.setPadding(12, 12, 12, 12);
						codeView.setGravity(Gravity.LEFT);
						TextView titleView = new TextView(activity);
						DisplayUtil.setAutoSizeTextWithColor(titleView, getTitles()[position], (int) DisplayUtil.getScreenWidth(activity) * 2 / 3, DisplayUtil.dpToPixel(activity, 20), Color.DKGRAY);
						titleView.setPadding(12, 12, 12, 12);
						titleView.setGravity(Gravity.LEFT);
						LinearLayout.LayoutParams codeParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 3.0F);
						LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 5.0F);
						wrapper.addView(codeView, codeParams);
						wrapper.addView(titleView, titleParams);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return wrapper;
			} else {
				// Label rows are 48dp high with centred text and a 1px divider at the bottom.
				FrameLayout wrapper = new FrameLayout(activity);
				AbsListView.LayoutParams wrapperParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
				wrapper.setLayoutParams(wrapperParams);
				TextView textView = new TextView(activity);
				DisplayUtil.setAutoSizeTextWithColor(textView, getTitles()[position], (int) DisplayUtil.getScreenWidth(activity) / 3, DisplayUtil.dpToPixel(activity, 20), Color.DKGRAY);
				textView.setPadding(12, 20, 12, 20);
				textView.setGravity(Gravity.CENTER);
				wrapper.addView(textView);
				wrapper.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) DisplayUtil.dpToPixel(activity, 48)));
				addDivider(wrapper);
				return wrapper;
			}
		}

		/**
		 * Turns a zero-based row position into the one-based group id that countGroupStocks
		 * expects.
		 */
		private String formatIndex(int index) {
			return String.valueOf(index + 1);
		}

		/**
		 * Adds a 1px black line at the bottom of the row.
		 */
		private void addDivider(FrameLayout parent) {
			View divider = new LinearLayout(activity);
			LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
			lineParams.gravity = Gravity.BOTTOM;
			divider.setBackgroundColor(Color.BLACK);
			parent.addView(divider, lineParams);
		}

		private void addRelativeDivider(RelativeLayout parent) {
			View divider = new LinearLayout(activity);
			LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
			lineParams.gravity = Gravity.BOTTOM;
			divider.setBackgroundColor(Color.BLACK);
			parent.addView(divider, lineParams);
		}
	}

	/**
	 * Ordered levels for one tab, where index 0 is the first level and the last index is the level
	 * on screen. The history tab's stack also keeps the viewed codes, persisted under
	 * ADDING_ALERT_HISTORY in SqliteCacheUtil.
	 */
	private class LayerStack {
		ArrayList<Object> layers = new ArrayList<Object>();
		ArrayList<String> history = new ArrayList<String>();
		int maxHistory = 30;
		int layerType;

		public LayerStack(int pageId) {
			layerType = pageId;
			// Only the history stack loads the saved codes; the other tabs start with an empty
			// history.
			if ((pageId == pageHistory) && (SqliteCacheUtil.loadString(activity, "ADDING_ALERT_HISTORY") != null)) {
				String[] historyItems = SqliteCacheUtil.loadString(activity, "ADDING_ALERT_HISTORY").split(",");
				for (String historyItem : historyItems) {
					history.add(historyItem);
				}
			}
		}

		/**
		 * Only the history stack records codes. A code is always appended at the end; once the
		 * list holds 30 the oldest codes at the front are dropped first.
		 */
		public void addHistory(String code) {
			// Calls on the other tabs' stacks return without recording anything.
			if (getLayerType() != pageHistory) {
				return;
			}
			if (history.size() < maxHistory) {
				history.add(code);
			} else {
				while (history.size() >= maxHistory) {
					history.remove(0);
				}
				history.add(code);
			}
			// The list is joined with commas and saved after every add, so "a" then "b" is stored
			// as "a,b".
			StringBuilder tmp = new StringBuilder("");
			for (int ii = 0; ii < history.size(); ii++) {
				if (ii == history.size() - 1) {
					tmp.append(history.get(ii));
				} else {
					tmp.append(history.get(ii));
					tmp.append(",");
				}
			}
			SqliteCacheUtil.saveString(activity, "ADDING_ALERT_HISTORY", tmp.toString());
		}

		public void insertLayer(int index, Object layer) {
			layers.add(index, layer);
		}

		public void addLayer(Object layer) {
			layers.add(layer);
		}

		/**
		 * Tests the type by attempting the cast; a null object casts without error and so counts
		 * as a String[].
		 */
		public boolean isStringArray(Object obj) {
			boolean output = false;
			try {
				String[] tmp = (String[]) obj;
				output = true;
			} catch (ClassCastException e) {
				output = false;
			}
			return output;
		}

		public int getLayerType() {
			return layerType;
		}

		/**
		 * Reads the stored string directly from the cache rather than from the history list; it is
		 * null for every stack other than history.
		 */
		public String getHistoryString() {
			if (getLayerType() != pageHistory) {
				return null;
			} else {
				return SqliteCacheUtil.loadString(activity, "ADDING_ALERT_HISTORY");
			}
		}

		/**
		 * Throws ClassCastException if that level holds stocks rather than labels.
		 */
		public String[] getStringLayer(int layerNumber) {
			return (String[]) layers.get(layerNumber);
		}

		public int layerCount() {
			return layers.size();
		}

		public Object getLayer(int layerNumber) {
			return layers.get(layerNumber);
		}

		/**
		 * Returns null for a label level; otherwise position must be within the stock list, or get
		 * throws.
		 */
		public STKItem getItemAt(int layerCount, int position) {
			Object targetObj = getLayer(layerCount);
			boolean isStringArray = isStringArray(targetObj);
			if (isStringArray) {
				return null;
			} else {
				ArrayList<STKItem> items = (ArrayList<STKItem>) targetObj;
				return items.get(position);
			}
		}

		/**
		 * The int argument selects ArrayList.remove by index, not by object.
		 */
		public void removeLayer(int layerCount) {
			layers.remove(layerCount);
		}

		public void setLayer(int layerCount, Object layer) {
			layers.set(layerCount, layer);
		}
	}

}
