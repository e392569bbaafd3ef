/*
 * Shows a stock quote list in an expandable list, in one of several modes chosen by configBundle
 * flags: a user's custom group, international market tabs, hot sub-groups, or one market's paged
 * listing. onCreate and onCreateView restore state and build the tabs, action bar, frozen name
 * column and sideways-scrolling data columns. onResume then calls requestGroupData, whose reply
 * fills the list and subscribes its codes for pushes. Replies and pushes reach rows through
 * itemPositions (code to group position) as Message.what on uiHandler, and uiHandler2 runs the
 * MSG_ commands. backgroundHandler re-queries pushed codes every minute, and column-title taps
 * cycle a three-state sort.
 */
package com.drateto.function;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ExpandableListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.CustomDialog;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.MultipleOrientationSlidingDrawer;
import favorite.FinanceSpeaker;
import app.net.Listener;
import app.net.ResponseHandler;
import app.plugin.StatusQuery;
import java.util.ArrayList;
import android.content.DialogInterface;
import android.os.Message;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.Toast;
import app.dialog.DialogHelper;
import app.events.SettingsStore;
import app.finance.StockBatch;
import app.navigation.FlagStore;
import app.navigation.StockAppUtils;
import app.navigation.StockStatusStyler;
import app.net.NetworkManager;
import app.net.TelegramResponse;
import app.prefs2.EncryptedPreferences;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import app.prefs.PrefKeys;
import com.drateto.variable.object.trade.CloudSyncOperations;
import com.drateto.variable.object.trade.ICloudSyncListener;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SqliteCacheUtil;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.FinanceTextView;
import com.drateto.widget.InOutBar;
import com.drateto.widget.KBar;
import com.drateto.widget.DratetoTextView;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import ui.fingerprint.FingerprintHelper;
import app.telegram.QueryBuilder;
import android.view.MotionEvent;
import com.drateto.variable.object.EnumSet.CustomListType;
import com.drateto.variable.utility.SkinUtility;
import app.ui.colors.ThemeColors;
import android.widget.AbsListView;
import androidx.core.widget.ScrollerCompat;
import app.net.PacketCodec2;
import com.drateto.variable.object.DeviceConfig;
import com.drateto.widget.FinanceRowLayout;
import android.graphics.Color;
import android.view.LayoutInflater;
import app.navigation.BehaviorUtility;
import theme.ThemeColor;
import app.plugin.PluginRegistry;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.widget.ProgressBar;
import app.customlist.CustomListService;
import app.navigation.AddCustomDialog;
import app.navigation.FunctionRouter;
import app.net.Record;
import java.util.Collections;
import app.settings.LayoutIds;
import android.view.KeyEvent;
import android.widget.BaseExpandableListAdapter;
import com.drateto.widget.NotePopup;
import app.db.model.StockGroupRecord;
import android.os.Looper;
import app.customlist2.BaseCommonAddCustomView;
import app.events.OnStockSelectedListener;
import app.events.OnValueChangedListener;
import app.navigation.PopupHelper;

public class FinanceListFragment extends BaseStockFragment implements StatusQuery{

	private StockListAdapter customAdapter;
	private String currentGroupKey;
	private DratetoButton nextButton;

	/**
	 * Hot sub-group codes, split from the HOT_SUB_Code property in selectTab and indexed by tab
	 * position alongside groupNamesList.
	 */
	String[] groupCodes = null;
	private DratetoButton previousButton;
	private Handler delayHandler;
	/**
	 * Drives the sideways scroll of the data columns. The title's data layout and every row's
	 * right_data2 layout share it, so a fling moves them together. setupListViews creates it once
	 * and reuses it across view recreation.
	 */
	private androidx.core.widget.ScrollerCompat dataScroller;
	/**
	 * Drives the row-level scroll that shows or hides the name and description area. The title row
	 * and every row's FinanceRowLayout share it.
	 */
	private androidx.core.widget.ScrollerCompat listScroller;
	private FinanceListExpanableListView listView;
	private FinanceSpeaker speaker;
	private GroupMenuAdapter adapter;
	private TextView titleView;
	private TextView subtitleText;
	private FinanceDataLayout dataLayout;
	private LinearLayout contentLayout;
	private MultipleOrientationSlidingDrawer slidingDrawer;
	private boolean isOption;
	private String[] internationalCodes;
	private boolean isFutures;
	private String[] internationalNames;
	private boolean isCodeDisplay;
	/**
	 * Comma-joined names of the international list, read from SQLite in onCreateView. While it is
	 * null the first reply's names are joined and saved under the tab's keys (see isAdd in
	 * internationalQueryListener).
	 */
	private String currentCode;
	private String currentName;
	private ImageView downArrow;
	private ImageView descriptionArrow;
	private int currentPage;
	private RelativeLayout headerLayout;
	/**
	 * Names to keep from an international reply. When set, the reply is filtered and reordered to
	 * follow it.
	 */
	private String[] codeList;
	private Bundle checkedBundle;
	private Bundle pendingArgs;
	private String lastCode;
	private Bundle extras;
	/**
	 * Items from the latest query reply. MSG_REFRESH_LIST copies them into displayItems, which the
	 * adapter shows.
	 */
	private ArrayList<STKItem> backupItems;
	/**
	 * Id of the custom group on screen, kept in SQLite under a key built from app version and
	 * token. loadGroupItems parses it as an integer.
	 */
	private String groupId;
	private String custom_key;
	private String[] alertKeys;
	/**
	 * Custom-mode items keyed by stock code. StockListAdapter reads them in customKeys order, so
	 * arguments.size() is the group count.
	 */
	private Bundle arguments;
	/**
	 * Custom group ids in tab order. Tab i and menu child i both map to columnNames[i].
	 */
	private String[] columnNames;
	private String[][] tableData;
	/**
	 * Stock codes of the current custom group. Index i is group position i in the list and in
	 * uiHandler messages.
	 */
	private String[] customKeys;
	private String[] customInternationalCodes;
	private LinearLayout bottomLayout;
	private int pageIndex = 0;
	String[] groupNamesList = null;
	/**
	 * Data column keys shown right of the name column. A SMALL_NC entry turns on customFilter, and
	 * length - 3 gives titleOffset, the number of columns the data area can scroll.
	 */
	private String[] columnKeys2;
	/**
	 * Working copy that sortItems sorts. Outside custom mode it is copied back into displayItems.
	 */
	private ArrayList<STKItem> allItems;
	private View headerView;
	/**
	 * Unsorted copy of the last non-custom page. updateSortArrow restores it when a column's sort
	 * cycles back to state 0.
	 */
	private ArrayList<STKItem> allItems2;
	private View actionBarView;
	/**
	 * Items shown outside custom mode. The list object keeps its identity while replies refill it,
	 * and row clicks pass it on as ItemSet.
	 */
	private ArrayList<STKItem> displayItems;
	private TextView titleNameText;
	/**
	 * Items handed to the speech adapter in custom mode. The first reply after a load collects
	 * them while customRows[0][2] is "NO".
	 */
	private ArrayList<STKItem> customItems;
	private CustomDialog backDialog;
	/**
	 * Index of the selected international tab, from config "tabIndex". It picks MarketType and
	 * FunctionName in onCreateView and the underlined tab in setupTabs.
	 */
	private int groupCount;
	private ExpandableListView expandableListView;
	private Bundle stateBundle;
	private HorizontalScrollView headerScroll;

	private final String TAG = "FinanceListManagerV3";
	private final boolean DEBUG = false;

	// uiHandler2 message codes
	private final int MSG_REFRESH_LIST = 0;
	private final int MSG_DISMISS_PROGRESS = 1;

	// customCountHandler message codes
	private final int MSG_ADD_CUSTOM = 101;
	/**
	 * From here to MSG_SCROLL_TAB the codes are switched on by uiHandler2. customCountHandler only
	 * handles MSG_ADD_CUSTOM and MSG_REMOVE_CUSTOM.
	 */
	private final int MSG_NOTIFY_LIST = 3;
	private final int MSG_NOTIFY_CUSTOM = 4;
	private final int MSG_REMOVE_PUSH = 5;
	private final int MSG_SCROLL_TOP = 6;
	private final int MSG_STOP_REFRESH = 7;
	private final int MSG_HIDE_REFRESH_BAR = 8;
	private final int MSG_LOAD_GROUP = 9;
	private final int MSG_BUILD_ADAPTER = 10;
	private final int MSG_REFRESH_DATA = 11;
	private final int MSG_INVALIDATE_HOLDER = 12;
	private final int MSG_OPEN_DETAIL = 13;
	private final int MSG_RESET_LIST = 15;
	private final int MSG_PULL_DOWN = 16;
	private final int MSG_CHECK_RESULT = 17;
	private final int MSG_SHOW_TOAST = 18;
	private final int MSG_NO_MATCH_DIALOG = 19;
	private final int MSG_TIMEOUT_DIALOG = 20;
	private final int MSG_SCROLL_TAB = 21;
	/**
	 * Handled by uiHandler2: moves the list to savedFirstPosition/savedTopOffset. It is sent after
	 * each query check and at the end of onCreateView.
	 */
	private final int MSG_ALT_SCROLL_RESTORE = 14;
	private final int MSG_REMOVE_CUSTOM = 102;
	private int pageCount = 0;
	/**
	 * Set from config "isOverSea" and returned by isOverSea. When true, onResume requests data
	 * only if connection "E" is up.
	 */
	private boolean eventFlag;
	/**
	 * Loaded from the cached FlashingItemNameSetting string. When true, each push fades a visible
	 * row's bgView.
	 */
	private boolean animateUpdates;
	/**
	 * True when the selected international code equals "0502". It makes the list use the SQLite
	 * keys without a suffix.
	 */
	private boolean hasCustomList = false;
	private int columnWidth;
	/**
	 * Number of tabs built by setupTabs. It also divides scrollXPos in MSG_SCROLL_TAB, which is
	 * skipped when it is 0.
	 */
	private int cacheSize = 0;
	private int customSelectedIndex = 0;
	private int columnWidth2;
	private int count;
	private int colIndex;
	/**
	 * Gate for push updates. ItemLoaderThread's handler drops every message until a reply or
	 * requestQuotes sets it.
	 */
	private boolean dataReady = false;
	/**
	 * Comma-separated record of group keys already subscribed. The indexOf check keeps a key from
	 * being appended twice.
	 */
	private String accumulatedText = "";

	/**
	 * While true, the next reply copies its codes into columnKeys. The reply clears it, and the
	 * page buttons set it again.
	 */
	private boolean firstLoad = true;
	private double minValue;
	private double maxValue;
	/**
	 * Column-title taps do nothing until a reply has filled the list and set this.
	 */
	private boolean dataLoaded = false;
	private int selectedIndex;
	/**
	 * While true, long presses on rows are ignored.
	 */
	private boolean hasData;
	private TextView[] headerTextViews;
	/**
	 * Period of the backgroundHandler loop: 60 000 ms, one re-query per minute.
	 */
	private final int CHECK_INTERVAL_MS = 60000;
	/**
	 * Set by notifyChangedFields when any column value changed. It makes ItemLoaderThread queue a
	 * burst of redraws, then it is cleared.
	 */
	private boolean inverted;
	private boolean isCompact = true;
	/**
	 * Read from the CROSS_EXCHANGE_DEFAULT_SWITCH property. Together with isFirstLoad it adds the
	 * cross-exchange button.
	 */
	private boolean crossExchangeSwitch;
	private boolean isFirstLoad = false;
	private boolean isSliding;
	private boolean autoRefresh = true;
	/**
	 * True from a pull-down release until MSG_STOP_REFRESH. While set, pull moves are ignored.
	 */
	private boolean refreshing;
	private boolean hasFilter;
	/**
	 * Id (group position) of the row last touched. onSwipeEnd does nothing while it is negative.
	 */
	private int editingRow;
	private int colIndex2;
	/**
	 * Tab index that refreshCustomCount uses to pick which custom tab's count text to rewrite.
	 */
	private int errorCode = 0;
	private boolean isCollapsed;

	/**
	 * True when columnKeys2 contains SMALL_NC. It makes quotes ask for the long field lists, and
	 * the background re-check runs only when it is set.
	 */
	private boolean customFilter = false;
	/**
	 * Whether the title tap has expanded the group tab strip. It also sets the title's arrow and
	 * color.
	 */
	private boolean headerExpanded;
	/**
	 * Set when a rightward swipe reaches the left edge while already at scroll 0. The next
	 * onSwipeEnd opens that row's drawer and clears it.
	 */
	private boolean drawerOpenPending;
	/**
	 * Page length read from the ListCount property. Range queries start at pageIndex * gridOffset.
	 */
	private int gridOffset;
	private boolean layoutReady;
	private int drawerItemId;
	/**
	 * Screen height / 15, set in onCreate. It caps the pull-down header height and is passed to
	 * setMaxPullDownDistance.
	 */
	private int firstVisibleGroup;
	private int lastVisibleGroup;
	private int scrollOffsetX;
	private int scrollOffsetY;
	private boolean pushRegistered;
	/**
	 * These two fields have package access, unlike the private fields around them. Any class in
	 * com.drateto.function can read or replace them directly.
	 */
	String[] groupKeys;
	/**
	 * Maps each custom group id to its display name for tabs, title and menu.
	 */
	Bundle groupNames;
	private String errorMessage;
	private boolean needsRefresh;
	private boolean isVisible;
	private boolean isPaused = false;
	private boolean isResumed;
	private boolean pendingUpdate;
	private boolean listLocked;
	private int lastFirstVisible;
	private int lastTopOffset;
	private String marketType;
	private int marketIndex;
	private Listener customQueryListener;
	private Listener internationalQueryListener;
	/**
	 * Receives pushes. onNotice shows server notices, and onPayload turns each quote push into a
	 * uiHandler message whose what is the item's group position.
	 */
	private ResponseHandler pushListener;
	/**
	 * Per-item update handler; Message.what is a group position and obj the new STKItem.
	 * ItemLoaderThread reassigns this field to a handler on its own looper once it starts.
	 */
	private Handler uiHandler;
	/**
	 * Runs the MSG_ commands listed above (list refresh, scroll, pull-down bar, dialogs).
	 */
	private Handler uiHandler2;
	/**
	 * One-message loop (what 0) that re-requests every 60 s the codes pushes marked in
	 * checkedStates.
	 */
	private Handler backgroundHandler;
	private ExpandableListView.OnGroupClickListener groupClickListener;
	private ExpandableListView.OnChildClickListener childClickListener;
	/**
	 * Applies a group edit after the server accepts it: saves the group, updates counts and starts
	 * a cloud sync.
	 */
	private Handler customCountHandler;
	private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
	private final int MSG_UPDATE = 2;
	private final int MSG_RESTORE_POSITION = 14;

	private final int ANIM_DELAY_MS = 3000;
	private final int SHORT_DELAY_MS = 1500;
	private final int LONG_DELAY_MS = 3000;
	private final int TICK_DELAY_MS = 100;
	private final int REFRESH_DELAY_MS = 1500;
	private final int SCROLL_DURATION_MS = 250;

	private StockListAdapter listAdapter;
	private GroupMenuAdapter groupMenuAdapter;
	private String[] columnKeys;
	/**
	 * Output of groupStocksByMarket: row i holds a market in [i][0], a code string in [i][1] and a
	 * loaded flag "NO"/"YES" in [i][2]. requestQuotes(boolean) reads rows 0 to 4.
	 */
	private String[][] customRows;
	/**
	 * Code to position in the current sort order, rebuilt by updateItemPositions.
	 */
	private Bundle itemPositions;
	private Handler pushHandler;
	/**
	 * Five count labels indexed by custom group number minus one, so group "1" maps to slot 0 and
	 * "5" to slot 4.
	 */
	private TextView[] groupCountViews = new TextView[5];

	/**
	 * Codes updated by pushes since the last re-check, each marked true by ItemLoaderThread.
	 * backgroundHandler turns them into alertKeys, and a reply clears them.
	 */
	private Bundle checkedStates;

	private int currentGroupPosition;
	private int scrollOffset = 0;
	private boolean isScrolling = false;
	private boolean editMode = false;
	private boolean pullDownEnabled = false;
	private int pullDownHeight = 0;
	private int touchStartY = 0;
	private int refreshBarHeight = 0;
	/**
	 * First visible list position saved when scrolling settles. With savedTopOffset it restores
	 * the list and is saved in state.
	 */
	private int savedFirstPosition = 0;
	private int savedTopOffset = 0;
	private int lastVisiblePosition = 0;
	private boolean isLoading = false;
	private String sortKey = "";
	private double lastTouchY = 0.0;
	private double scaleFactor = 2.0;
	private int sortType = 0;
	private boolean showHeader = true;
	private boolean headerEnabled = true;
	/**
	 * True while no background re-query is pending. The loop clears it when sending, and the reply
	 * or a disconnect sets it again.
	 */
	private boolean checkPending = true;
	private boolean isSorting = false;
	private boolean isTradeMode = false;
	private int sortColumnIndex = -1;
	private int lastSortColumnIndex = -1;
	private int tabIndex = 0;
	private boolean isQuerying = false;
	private boolean hasShowList = false;
	private boolean needReload = true;

	private int startIndex = 0;
	private int totalCount = 0;
	private int pageSize = 0;
	private boolean isLandscape = false;
	private boolean isEditMode = false;
	private boolean isReordering = false;
	private boolean isSearchMode = false;
	private boolean isDetached = false;
	private boolean isRestored = false;
	/**
	 * Sideways scroll of the data columns in pixels. Touch and fling keep it, rows copy it when
	 * bound, and it is saved in state.
	 */
	private int scrollXPos = 0;
	private String lastQueryKey = null;

	/**
	 * Caches a row's child views. getGroupView fills it once per inflated row and stores it as the
	 * row's tag, and the update paths read it back through listView.getChildAt(...).getTag().
	 */
	private class ItemHolder {
		TextView nameView;
		DratetoTextView priceView;
		DratetoTextView changeView;
		TextView changeView2;
		TextView lowView;
		MultipleOrientationSlidingDrawer drawer;
		KBar kbar;
		TextView bgView;
		ImageView bellIcon;
		ImageView alertIcon;
		InOutBar inOutBar;
		LinearLayout rowLayout;
		FinanceTextView dataText;
		TextView dealTimeView;
		TextView dealVolumeView;
		View drawerHandle;
		ImageView chartIcon;
		ImageView arrowIcon;
		ImageView alarmIcon;
		ImageView content1Icon;
		ImageView content2Icon;
		ImageView bellIcon2;
		ImageView content4Icon;
		ImageView content5Icon;
		TextView product_name;
		DratetoTextView info_px_data;
		LinearLayout rowSelfLayout;
		KBar mKBar;
		InOutBar mInOutBar;
		TextView info_px_data_compare;
		DratetoTextView item_px_bg;
		TextView info_px_label_compare;
		TextView product_low;
		ImageView addToMySelectedImg;
		ImageView removeImg;
		ImageView alertImg;
		FinanceTextView dataTextView;
		MultipleOrientationSlidingDrawer itemDrawer;
		ImageView infoImg_1;
		ImageView infoImg_2;
		ImageView infoImg_3;
		ImageView infoImg_4;
		ImageView infoImg_5;
		ImageView alarmImg;
		ImageView show_stock_arrow;
		TextView dealTime;
		TextView dealVolume;
	}

	private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

	/**
	 * Builds all listeners and handlers before onCreate. A Handler made here binds to the looper
	 * of the thread that constructs the fragment.
	 */
	public FinanceListFragment() {
		customQueryListener = new Listener() {
			@Override
			public void onMessage(TelegramResponse response) {
				functionHost.dismissProgress();
				// The reply is parsed only when both transport codes are 0 and its return code is
				// "000". The progress indicator is dismissed either way.
				String resultCode = ParserTelegram.parseReturnCode(StockAppUtils.bytesToString(response.rawData));
				if (response.errorCode == 0 && response.resultCode == 0 && resultCode.equals("000")) {
					ParserTelegram.parse(ParserTelegram.ParserType.QUERY, response.rawData);
				}
			}

			@Override
			public void onDisconnect() {
				ToastUtil.show(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
				functionHost.dismissProgress();
			}
		};

		internationalQueryListener = new Listener() {
			@Override
			public void onMessage(TelegramResponse response) {
				functionHost.dismissProgress();
				// the full-screen progress the page put up (onCreateView) ends with the reply too
				functionHost.dismissProgressDialog();
				if (response.errorCode == 0 && response.resultCode == 0) {
					// International list tabs filter and reorder the reply by codeList. Every
					// other market takes the reply page as it is and tracks paging.
					if (hasCustomList || isFirstLoad || hasShowList) {

						StockBatch result = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, AppConfigHelper.copyAll(response.rawData));
						ArrayList<STKItem> items = result.items;

						// The same list object is cleared and reused when it exists.
						if (backupItems == null) {
							backupItems = new ArrayList<STKItem>();
						} else {
							backupItems.clear();
						}

						if (items.size() > 0) {
							// Keeps codeList order and drops items whose name is not listed. For
							// example codeList [B, A] and reply [A, B, C] give backupItems [B, A];
							// a name matching two items adds both.
							if (codeList != null) {

								for (int index = 0; index < codeList.length; index++) {
									for (int i = 0; i < items.size(); i++) {
										if (items.get(i).name.equals(codeList[index])) {
											backupItems.add(items.get(i));
										}
									}
								}
							} else {
								// Without a cached name list the reply list itself becomes
								// backupItems.
								backupItems = items;
							}

							String[] codes = new String[backupItems.size()];

							// Positions are rebuilt from scratch for each reply, so a code is
							// looked up by its place in this reply only.
							itemPositions.clear();

							columnKeys = new String[backupItems.size()];
							StringBuilder addCodes = new StringBuilder();
							// A missing cached name string means this reply defines the list; its
							// names are then joined and stored below.
							Boolean isAdd = false;
							if (currentCode == null) {
								isAdd = true;
							}

							for (int index = 0; index < backupItems.size(); index++) {
								// The first delayed item turns on pull-down, once per reply.
								// MSG_PULL_DOWN then shows the host's indicator on the UI thread.
								if (pullDownEnabled == false && CommonInfo.isDelayItem(backupItems.get(index))) {
									pullDownEnabled = true;
									listView.setPullDownEnable(pullDownEnabled);
									uiHandler2.sendEmptyMessage(MSG_PULL_DOWN);
								}
								// Joins names with commas but none after the last one, so X, Y, Z
								// give "X,Y,Z".
								if(isAdd) {
									if (index == backupItems.size() - 1) {
										addCodes.append(backupItems.get(index).name);
									} else {
										addCodes.append(backupItems.get(index).name);
										addCodes.append(",");
									}
								}

								codes[index] = backupItems.get(index).code;
								// Push payloads are routed to rows through this code-to-index map.
								itemPositions.putInt(backupItems.get(index).code, index);

								// columnKeys is captured only from the first reply after a load or
								// page change.
								if (firstLoad) {
									columnKeys[index] = backupItems.get(index).code;
								}
							}

							// The same string is saved under three keys whose suffix names the
							// tab. The checks run in order hasCustomList, isFirstLoad,
							// hasShowList, and only the first true flag writes.
							if(isAdd) {

								if (hasCustomList) {
									SqliteCacheUtil.saveString(activity, "ORIGNALINTERNATIONLIST", addCodes.toString());
									SqliteCacheUtil.saveString(activity, "CUSTOMERINTERNATIONLIST", addCodes.toString());
									SqliteCacheUtil.saveString(activity, "SHOWINTERNATIONLIST", addCodes.toString());
									currentCode = addCodes.toString();
								}else if (isFirstLoad) {
									SqliteCacheUtil.saveString(activity, "ORIGNALINTERNATIONLIST0501", addCodes.toString());
									SqliteCacheUtil.saveString(activity, "CUSTOMERINTERNATIONLIST0501", addCodes.toString());
									SqliteCacheUtil.saveString(activity, "SHOWINTERNATIONLIST0501", addCodes.toString());
									currentCode = addCodes.toString();
								}else if (hasShowList) {
									SqliteCacheUtil.saveString(activity, "ORIGNALINTERNATIONLIST0504", addCodes.toString());
									SqliteCacheUtil.saveString(activity, "CUSTOMERINTERNATIONLIST0504", addCodes.toString());
									SqliteCacheUtil.saveString(activity, "SHOWINTERNATIONLIST0504", addCodes.toString());
									currentCode = addCodes.toString();
								}
							}
							// Later replies keep the columnKeys captured here.
							firstLoad = false;

							// Registers the push listener once; a repeat reply does not add it
							// again.
							if(!NetworkManager.getInstance().containsPushListener(pushListener)) {
								NetworkManager.getInstance().addPushListener(pushListener);
							}

							// Subscribes the reply's codes for pushes with service type "P".
							PublishTelegram.getInstance().sendStockArray("P", codes);

							// Records "01" once in the comma list of subscribed keys.
							if(accumulatedText.indexOf("01") == -1) {
								accumulatedText += "01" + ",";
							}

							dataReady = true;
						}
						// Sent even when the reply was empty, so displayItems is emptied too.
						uiHandler2.sendEmptyMessage(MSG_REFRESH_LIST);
					} else {
						StockBatch result = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, AppConfigHelper.copyAll(response.rawData));
						// A null parse result returns before MSG_REFRESH_LIST and MSG_CHECK_RESULT
						// are sent.
						if (result == null)
							return;

						startIndex = result.startIndex;
						totalCount = result.totalCount;
						// Page count from the reply's startIndex, rounded up: startIndex 45 with
						// pageSize 20 gives ceil(2.25) = 3.
						pageCount = (int) Math.ceil((double) startIndex / pageSize);
						backupItems = result.items;
						if (backupItems.size() > 0) {
							String[] codes = new String[backupItems.size()];
							itemPositions.clear();
							if (columnKeys == null) {
								columnKeys = new String[backupItems.size()];
							}

							// Fresh unsorted copy of this page, restored when a column's sort
							// returns to state 0.
							allItems2 = new ArrayList<>();
							for (int index = 0; index < backupItems.size(); index++) {
								allItems2.add(backupItems.get(index));
								if (pullDownEnabled == false && CommonInfo.isDelayItem(backupItems.get(index))) {
									pullDownEnabled = true;
									listView.setPullDownEnable(pullDownEnabled);
									uiHandler2.sendEmptyMessage(MSG_PULL_DOWN);
								}
								codes[index] = backupItems.get(index).code;
								itemPositions.putInt(backupItems.get(index).code, index);

								if (firstLoad) {
									columnKeys[index] = backupItems.get(index).code;
								}
							}

							firstLoad = false;
							if(!NetworkManager.getInstance().containsPushListener(pushListener)) {
								NetworkManager.getInstance().addPushListener(pushListener);
							}
							PublishTelegram pt = PublishTelegram.getInstance();
							// Subscribes the page's codes with the push service type of
							// currentGroupKey (the false variant).
							pt.sendStockArray(pt.getCodeServiceType(currentGroupKey, false), codes);

							if(accumulatedText.indexOf(currentGroupKey) == -1) {
								accumulatedText += currentGroupKey + ",";
							}

							dataReady = true;
						}
						uiHandler2.sendEmptyMessage(MSG_REFRESH_LIST);
					}

					// Runs for both branches: enables action buttons, shows or hides page buttons
					// and scrolls to the top.
					uiHandler2.sendEmptyMessage(MSG_CHECK_RESULT);
				} else {
					// A failed reply shows the server's message as a toast and leaves the list as
					// it was.
					ToastUtil.show(activity, response.message);
					functionHost.dismissProgress();
				}
			}

			@Override
			public void onDisconnect() {
				ToastUtil.show(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
				functionHost.dismissProgress();
				functionHost.dismissProgressDialog();
			}
		};

		pushListener = new ResponseHandler() {
			@Override
			public void onNotice(String type, String text) {
				// The alert is shown first. The parsing below then only decides whether the list
				// redraws.
				functionHost.showAlert(activity, text);
				try {

					// Expects text with a ';' whose second part holds at least seven
					// '@@'-separated fields. Shorter text throws and is caught, so only the alert
					// remains.
					String[] msgArray = text.split(";");
					msgArray = msgArray[1].split("@@");

					// Only custom mode redraws, and only when field 7 names a code in the current
					// list.
					if (configBundle.getBoolean("Custom", false)) {
						if (itemPositions != null) {
							if (itemPositions.containsKey(msgArray[6])) {
								uiHandler2.sendEmptyMessage(MSG_NOTIFY_CUSTOM);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onPayload(String type, String sn, byte[] data) {
				ArrayList<STKItem> items = null;
				// Only the first item of a push is used.
				StockBatch result = ParserTelegram.parse(ParserTelegram.ParserType.PUSH, AppConfigHelper.copyAll(data));
				items = result.items;

				STKItem item = items.get(0);
				// Pushes for codes not in this page's map are dropped.
				if (itemPositions.containsKey(item.code)) {
					Message msg = new Message();
					msg.what = itemPositions.getInt(item.code);
					msg.obj = item;
					uiHandler.sendMessage(msg);
				}
			}
		};

		uiHandler2 = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
					// Reloads the custom group from the databases, re-queries without the
					// scroll-to-top, then redraws.
					case MSG_RESET_LIST:
					{
						loadGroupItems();
						requestQuotes(false);
						listAdapter.notifyDataSetChanged();
						break;
					}
					case MSG_REFRESH_LIST:
					{
						// displayItems keeps its identity; backupItems is copied into it, so a
						// later reply that replaces backupItems changes nothing on screen until
						// this runs again.
						if (displayItems != null)
							displayItems.clear();

						if (backupItems != null)
						{
							for (int i = 0; i < backupItems.size(); i++)
								displayItems.add(backupItems.get(i));
						}

						if (listAdapter != null)
						{
							listAdapter.setItems(displayItems);
							listAdapter.notifyDataSetChanged();
						}

						// From here on, column-title taps can sort.
						dataLoaded = true;

						break;
					}
					case MSG_NOTIFY_LIST:
					{
						listAdapter.notifyDataSetChanged();
						dataLoaded = true;
						break;
					}
					case MSG_NOTIFY_CUSTOM:
					{
						listAdapter.notifyDataSetChanged();
						break;
					}
					case MSG_DISMISS_PROGRESS:
					{
						functionHost.dismissProgress();
						break;
					}
					case MSG_REMOVE_PUSH :
					{
						// arg1 is the group position and arg2 the child index of an alert entry.
						// The entry is removed from PUSH_DATA under that group's code and the
						// bundle is written back.
						Bundle bundle = SettingsStore.extras.getBundle("PUSH_DATA");
						if(bundle != null)
						{
							String custom = customKeys[msg.arg1];

							ArrayList<Bundle> stkItems = bundle.getParcelableArrayList(custom);
							if (stkItems == null)
							{
								break;
							}
							// remove(int) removes by index, so arg2 must be the child's current
							// position.
							stkItems.remove(msg.arg2);
							bundle.putSerializable(custom, stkItems);
							SettingsStore.extras.putBundle("PUSH_DATA", bundle);

							listAdapter.notifyDataSetChanged();
						}
						break;
					}
					case MSG_SCROLL_TOP :
					{
						// Jumps to the first row and aligns it to the top edge.
						listView.setSelection(0);
						listView.setSelectionFromTop(0, 0);
						listAdapter.notifyDataSetChanged();
						break;
					}
					case MSG_STOP_REFRESH :
					{
						// Ends a pull-down refresh: collapses the header to zero height and tells
						// the list the refresh is over.
						refreshing = false;
						// Drops every pending uiHandler2 message, including a queued scroll-to-top
						// or restore.
						uiHandler2.removeCallbacksAndMessages(null);
						contentLayout.setVisibility(View.GONE);
						RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) (contentLayout).getLayoutParams();
						relativeParams.height = 0;
						relativeParams.bottomMargin = 0;
						listView.setRefreshingStatus(false);
						break;
					}
					case MSG_HIDE_REFRESH_BAR :
					{
						contentLayout.setVisibility(View.GONE);
						RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) (contentLayout).getLayoutParams();
						relativeParams.height = 0;
						relativeParams.bottomMargin = 0;
						break;
					}
					case MSG_LOAD_GROUP:
					{
						refreshErrorVisibility();
						break;
					}
					case MSG_BUILD_ADAPTER:
					{
						// A new adapter is set, then every group is expanded so each stock's alert
						// children stay visible.
						listAdapter = new StockListAdapter();
						listView.setAdapter(listAdapter);

						if(listView != null)
						{
							if(listAdapter != null)
								for (int i=0; i<listAdapter.getGroupCount(); i++)
								{
									listView.expandGroup(i);
								}
						}
						break;
					}
					case MSG_REFRESH_DATA:
					{
						requestQuotes(true);
						break;
					}
					case MSG_INVALIDATE_HOLDER:
					{
						// Redraws one row's data text. Update paths queue this instead of drawing
						// directly, so the draw runs on uiHandler2's thread.
						ItemHolder holder = (ItemHolder) msg.obj;
						holder.dataText.invalidate();
						break;
					}
					case MSG_OPEN_DETAIL:
					{
						// Opens an alert's detail page: the entry is read, removed from PUSH_DATA,
						// and its TYPE and SN are passed as Act and Sn.
						Bundle bundle = SettingsStore.extras.getBundle("PUSH_DATA");
						if(bundle != null)
						{
							String custom = customKeys[msg.arg1];

							ArrayList<Bundle> stkItems = bundle.getParcelableArrayList(custom);

							if (stkItems == null)
								break;

							// Read before remove, because removal shifts later entries down one
							// index.
							String sn = stkItems.get(msg.arg2).getString("SN");
							String act = stkItems.get(msg.arg2).getString("TYPE");

							stkItems.remove(msg.arg2);
							bundle.putSerializable(custom, stkItems);
							SettingsStore.extras.putBundle("PUSH_DATA", bundle);

							Bundle mBundle = new Bundle();
							mBundle.putString("Act", act);
							mBundle.putString("Sn", sn);
							sendEventManagerEvent("PersonalMessageDetail", mBundle);
						}
						break;
					}
					case MSG_ALT_SCROLL_RESTORE:
					{
						listView.setSelectionFromTop(savedFirstPosition, savedTopOffset);
						break;
					}
					case MSG_PULL_DOWN:
					{
						// Shows or hides the host's pull-down indicator to match pullDownEnabled.
						functionHost.setVisible(pullDownEnabled);
						break;
					}
					case MSG_CHECK_RESULT:
					{
						enableActionButtons();

						// Page buttons appear only when startIndex exceeds pageSize, e.g.
						// startIndex 45 with pageSize 20 shows them.
						if (startIndex > pageSize) {
							setupPageButtons();
							updatePageButtons();
						}
						else {
							hidePageButtons();
						}

						// Restore position is reset to the top before MSG_ALT_SCROLL_RESTORE is
						// queued.
						savedFirstPosition = 0;
						savedTopOffset = 0;

						uiHandler2.sendEmptyMessage(MSG_ALT_SCROLL_RESTORE);
						break;
					}
					case MSG_SHOW_TOAST:
					{
						functionHost.dismissProgress();
						Toast.makeText(activity, msg.obj != null ? msg.obj.toString() : "", Toast.LENGTH_SHORT).show();
						break;
					}
					case MSG_NO_MATCH_DIALOG:
					{
						functionHost.dismissProgress();
						DialogHelper.showAlertDialog(activity, android.R.drawable.ic_dialog_alert, layoutProperties.getProperty("MSG_NOTIFICATION", ""), layoutProperties.getProperty("ADD_CUSTOM_NO_MATCH_DATA", ""), layoutProperties.getProperty("CLOSE", "關閉"), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}, false).show();
						break;
					}
					case MSG_TIMEOUT_DIALOG:
					{
						functionHost.dismissProgress();
						DialogHelper.showMessageDialog(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"), null).show();
						uiHandler2.removeCallbacksAndMessages(null);
						break;
					}
					case MSG_SCROLL_TAB:
					{
						// Scrolls the tab strip to (scrollXPos / cacheSize) × (selected index − 1,
						// or 0 for tab 0), in integer division: scrollXPos 900, 5 tabs, tab 3
						// gives 180 × 2 = 360.
						if(cacheSize != 0) {
							int value = customSelectedIndex !=0 ? customSelectedIndex-1 : customSelectedIndex;
							int pos = (scrollXPos / cacheSize) * value;
							headerScroll.scrollTo(pos, 0);
						}
						// Only this case returns true. The others end at return false, after which
						// Handler calls its own empty handleMessage.
						return true;
					}
				}
				return false;
			}
		});

		backgroundHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// Each early exit reschedules itself, so the loop keeps ticking every
				// CHECK_INTERVAL_MS until the handler is cleared.
				if (checkPending == false) {
					backgroundHandler.sendEmptyMessageDelayed(0, CHECK_INTERVAL_MS);
					return true;
				}

				if (!customFilter) {
					backgroundHandler.sendEmptyMessageDelayed(0, CHECK_INTERVAL_MS);
					return true;
				}

				if (checkedStates == null) {
					backgroundHandler.sendEmptyMessageDelayed(0, CHECK_INTERVAL_MS);
					return true;
				} else if (checkedStates.size() == 0) {
					backgroundHandler.sendEmptyMessageDelayed(0, CHECK_INTERVAL_MS);
					return true;
				}

				// Blocks new re-queries until requestQuotes' reply or disconnect sets checkPending
				// again.
				checkPending = false;
				int j = 0;
				// Sized to all marked codes. Marked codes that are not in the current list leave
				// their slots null.
				alertKeys = new String[checkedStates.size()];

				// Custom mode scans the group by customKeys; other modes scan displayItems.
				// Bundle.getBoolean is false for unmarked codes.
				if (configBundle.getBoolean("Custom", false)) {
					for (int i = 0; i < customKeys.length; i++) {
						STKItem stkItem = (STKItem) arguments.getParcelable(customKeys[i]);
						if (checkedStates.getBoolean(stkItem.code)) {
							alertKeys[j] = stkItem.code;
							j++;
						}
					}
				} else {
					for (int i = 0; i < displayItems.size(); i++) {

						STKItem stkItem = displayItems.get(i);
						if (checkedStates.getBoolean(stkItem.code)) {
							alertKeys[j] = stkItem.code;
							j++;
						}
					}
				}

				if (alertKeys != null) {
					requestQuotes(alertKeys, Boolean.FALSE);
				}

				// Queues the next tick one minute later.
				backgroundHandler.sendEmptyMessageDelayed(0, CHECK_INTERVAL_MS);
				return true;
			}
		});

		uiHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// Maps the group position to the list's flat position, which is compared with the
				// visible range below.
				int flatListPosition = listView.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(msg.what));
		        try
		        {
		        	STKItem newItem = (STKItem) msg.obj;
		        	// Marks the item for sound when its code's flag is set in FlagStore for this
		        	// group.
		        	if(CommonInfo.showFlag) {
			        	if (FlagStore.isEnabled(activity, groupId, newItem.code))
			        	{
							newItem.soundOn = true;
			        	}
		        	}
                    // Merges the pushed values into the stored custom item, whether or not its row
                    // is on screen.
                    StockItemHelper.updateItem((STKItem) arguments.getParcelable(customKeys[msg.what]), newItem);
        			// Only a row on screen is redrawn: its flat position must lie within first
        			// visible .. first visible + child count − 1.
        			if(flatListPosition >= listView.getFirstVisiblePosition() && flatListPosition < listView.getFirstVisiblePosition() + listView.getChildCount())
        			{
        				ItemHolder holder = (ItemHolder) listView.getChildAt(flatListPosition - listView.getFirstVisiblePosition()).getTag();
        				STKItem stockItem = (STKItem) arguments.getParcelable(customKeys[msg.what]);

						// Each view's tag is the group position it was last bound to. A recycled
						// row bound to another stock fails this check and is left alone.
						if (((Integer) holder.nameView.getTag()).intValue() == msg.what && stockItem.productStatus != null) {
							holder.nameView.setText(StockAppUtils.getStatusCharSequence(stockItem, layoutProperties));
							holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.getScaledFontSize(activity, getResources().getInteger(ResourceIntegers.list_two_line_font_size)));
							holder.nameView.invalidate();
						}

						if (((Integer) holder.changeView.getTag()).intValue() == msg.what
								&& ((Integer) holder.changeView2.getTag()).intValue() == msg.what
								&& ((Integer) holder.lowView.getTag()).intValue() == msg.what) {
							holder.changeView.setSTKItem(stockItem);
							holder.changeView.invalidate();
						}

						// 內外盤比例更新
						if (((Integer) holder.inOutBar.getTag()).intValue() == msg.what) {
							StockStatusStyler.updateInOutBar(activity, holder.inOutBar, stockItem);
						}

						// showHeader picks one combined status update; otherwise the market bar
						// and icons are updated separately.
						if (CommonInfo.showHeader) {
							// 更新市場狀態
							if (((Integer) holder.kbar.getTag()).intValue() == msg.what) {
								StockStatusStyler.updateStatus(activity, stockItem, holder.kbar, holder.rowLayout, holder.changeView, holder.changeView2, holder.changeView2, holder.alertIcon);
							}
						} else {
							// 更新市場狀態
							if (((Integer) holder.kbar.getTag()).intValue() == msg.what) {
								StockStatusStyler.updateMarketBar(activity, stockItem, holder.kbar, holder.rowLayout);
							}

							// 更新圖片icon
							StockStatusStyler.updateIcons(activity, stockItem, holder.changeView, holder.changeView2, holder.changeView2, holder.bellIcon, holder.alertIcon, isCompact);
						}

						// 更新FinanceTextView
						if (((Integer) holder.dataText.getTag()).intValue() == msg.what) {
							holder.dataText.setStkItem((STKItem) (arguments.getParcelable(customKeys[msg.what])));
							holder.dataText.invalidate();
						}

						// The delay bubble flashes once per item in custom mode (isDelayTagShown);
						// for other items it is hidden.
						if (((Integer) holder.dealTimeView.getTag()).intValue() == msg.what) {
							if (CommonInfo.isDelayItem(stockItem) && configBundle.getBoolean("Custom", false)) {
								if (!stockItem.isDelayTagShown) {
									if (holder.dealTimeView.getAnimation() == null) {
										StockStatusStyler.flashTextView(stockItem, holder.dealTimeView, layoutProperties.getProperty("DELAY_TEXT", "延遲15分"), ANIM_DELAY_MS);
									}
								}
							} else {
								holder.dealTimeView.setVisibility(View.GONE);
							}
						}
        			}
		        }
		        catch (Exception exception)
		        {
		        	exception.printStackTrace();
		        }
				// Redraws the whole list after every push, visible or not.
				listAdapter.notifyDataSetChanged();
		        return true;
			}
		});

		groupClickListener = new ExpandableListView.OnGroupClickListener() {
				@Override
				public boolean onGroupClick(ExpandableListView parent, View v,
						int groupPosition, long id) {
					// Consumes group clicks, so the one menu group never collapses.
					return true;
				}
			};

		childClickListener = new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {

				dataReady = false;
				// The menu lists columnNames by child position, so child i selects group
				// columnNames[i].
				groupId = columnNames[childPosition];

				// The chosen group is stored under the version/token key that loadGroupItems
				// reads.
				SqliteCacheUtil.saveString(activity,
						"GID_" + CommonInfo.appVersion + "_" + CommonInfo.token, groupId);

				((TextView)actionBarView.findViewById(ViewIds.text)).setText(groupNames.getString(groupId));
				customKeys = primaryDataSource.getGroupBundle(activity).getStringArray(groupId);
				// columnKeys is pointed at the same array as customKeys.
				columnKeys = customKeys;

				pullDownEnabled = false;
				listView.setPullDownEnable(pullDownEnabled);

				loadGroupItems();
				requestQuotes(true);

				if (backDialog.isShowing()) {
					backDialog.dismiss();
				}

				updateSortArrow(null);

				return true;
			}
		};

		customCountHandler = new Handler() {
			// Marks every market row not loaded, so the next reply recollects speech items, and
			// reloads the list. The current tab's label is then rewritten as name(count/total).
			private void refreshCustomCount() {
				if (configBundle.getBoolean("Custom", false)) {
					if (customRows != null) {
						for (int i = 0; i < customRows.length; i++) {
							customRows[i][2] = "NO";
						}
					}

					uiHandler2.sendEmptyMessage(MSG_RESET_LIST);
					if (configBundle.getBoolean("Custom", false)) {
						// Only the label of the tab at errorCode is rewritten, and only if that
						// tab is the current group.
						if (groupId.equals(columnNames[errorCode])) {
							int allItemCount = secondaryDataSource.getListCount(groupId);
							ArrayList customList = secondaryDataSource.getListNames(activity, EnumSet.CustomListType.ALL);
							TextView header = (TextView) headerView.findViewWithTag("Custom" + errorCode);
							header.setText(groupNames.getString(columnNames[errorCode]) + "(" + primaryDataSource.countGroupStocks((String) customList.get(errorCode)) + "/" + allItemCount + ")");
						}
					}
				}
			}

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// args comes from GroupSaveCallback as {item name, group key, group id}; the
				// message data carries "GSN".
				String[] args = (String[]) msg.obj;
				switch (msg.what) {
					case MSG_ADD_CUSTOM : {
						primaryDataSource.saveGroup(activity, msg.getData().getString("GSN"), args[1], null);
						secondaryDataSource.updateList(activity, CommonInfo.appVersion, CommonInfo.token, args[1], args[2]);
						secondaryDataSource.clearLists(activity);

						// The label slot is the group id minus one: group "3" updates
						// groupCountViews[2].
						groupCountViews[Integer.valueOf(args[2]).intValue() - 1].setText(String.valueOf(primaryDataSource.countGroupStocks(args[2])));
						Toast.makeText(activity, String.format(layoutProperties.getProperty("ADD_PRODUCT_TO_GROUP_COMPLETE"), args[0], secondaryDataSource.getListName(activity, args[2])), Toast.LENGTH_SHORT).show();

						// A group that reaches 30 stocks gets the full background on its label,
						// matching the "/30" shown in tab text.
						if (primaryDataSource.countGroupStocks(args[2]) == 30) {
							FrameLayout parent = ((FrameLayout) groupCountViews[Integer.valueOf(args[2]).intValue() - 1].getParent());
							parent.setBackgroundResource(DrawableRes.phone_alarm_d);
						}

						// When showCrosshair is set, the cached stock-name entry and the list
						// record are removed, so they are rebuilt later.
						if (true == CommonInfo.showCrosshair)
						{
							SqliteCacheUtil.deleteCache(activity, "LIST_STK_NAME_" + CommonInfo.appVersion + "_" + CommonInfo.token);
							secondaryDataSource.removeList(activity, groupId);
						}

						// Only activities that implement CloudSyncOperations get the edit pushed
						// to cloud sync.
						if (activity instanceof CloudSyncOperations) {
							((CloudSyncOperations) activity).performAction(groupId, ICloudSyncListener.ActionType.Edit, new ICloudSyncListener() {
							});
						}
						break;
					}
					case MSG_REMOVE_CUSTOM : {
						primaryDataSource.saveGroup(activity, msg.getData().getString("GSN"), args[1], null);
						StockAppUtils.updateToPhoneDatabase(activity, msg.getData().getString("GSN"), args[1]);

						if (true == CommonInfo.showCrosshair)
						{
							SqliteCacheUtil.deleteCache(activity, "LIST_STK_NAME_" + CommonInfo.appVersion + "_" + CommonInfo.token);
							secondaryDataSource.removeList(activity, groupId);
						}
						if (activity instanceof CloudSyncOperations) {
							((CloudSyncOperations) activity).performAction(groupId, ICloudSyncListener.ActionType.Edit, new ICloudSyncListener() {
							});
						}

						// Runs after the save, so the counts it reads include the removal.
						refreshCustomCount();

						break;
					}
				}
			}
		};

		layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Restores the tab strip's saved scroll on every global layout; onDestroyView
				// removes this listener.
				EncryptedPreferences sp = new EncryptedPreferences(activity);
				sp.initDefault();
				headerScroll.scrollTo(sp.getInt(PrefKeys.LIST_SCROLL_X, 0), 0);
			}
		};
	}
	private DratetoButton pageUpButton;
	private DratetoButton pageDownButton;
	private TextView titleName;
	/**
	 * The row drawer that is open now, or null. closeDrawer closes it and unlocks touch.
	 */
	private MultipleOrientationSlidingDrawer activeDrawer; //用來改變箭頭圖片大小
	private Bundle customBundle;
	/** Item position */
	private Bundle itemPos = new Bundle();
	private ArrayList<STKItem> sortedItems;
	private String lastCode2;
	/**
	 * Filled by updateItemPositions in the current sort order and joined by joinItemCodes for the
	 * overlay session.
	 */
	private String arg[]; //目前所有商品代號
	private int defaultTabColor;
	/**
	 * True while the name and description area is shown (rows scrolled to 0). Title taps, onToggle
	 * and Back toggle it, and it is saved as isTouchName.
	 */
	private boolean dataReady2;
	private double lastValue;
	/**
	 * Sort state of the current column: 0 unsorted, 1 descending with the down arrow, 2 ascending
	 * with the up arrow.
	 */
	private int lastRequestId2;

	/**
	 * 當選擇按下欄位改變排序狀態後，重新顯示箭頭
	 */
	private void updateSortArrow(String tag) {
		
		//清除所有欄位的排序箭頭
		for (int i = 0; i < dataLayout.getChildCount(); i++) {
			TextView row = (TextView) dataLayout.findViewWithTag(columnKeys2[i]);
			row.setCompoundDrawables(null, null, null, null);
		} 
		
		// A null tag resets state to 0 with no last column. Group, page and view changes use it.
		if (tag == null) {
			lastRequestId2 = 0;
			lastCode2 = null;
			return;
		}

		// Same column again: the caller has already advanced the state. Tapping X three times
		// gives 1 (set in the else branch), then 2 (ascending), then 3 wrapped to 0 (unsorted).
		if (lastCode2 != null && lastCode2.equals(tag)){
			
			// State 0 restores the unsorted page order, only for plain market lists with allItems2
			// loaded.
			if (lastRequestId2 == 0) {
				//非正反漲序狀態
				TextView row = (TextView) dataLayout.findViewWithTag(tag);
				row.setCompoundDrawables(null, null, null, null);
				
				if(!configBundle.getBoolean("Custom", false) && !hasCustomList && allItems2 != null){
					displayItems.clear();
					for (int i = 0; i < allItems2.size(); i++)
						displayItems.add(allItems2.get(i));
				}
			}else if (lastRequestId2 == 1) {
				
				// SMALL_NC never sorts; a tap clears its arrow and resets the state to 0.
				if (tag.equals("SMALL_NC")){
					TextView row = (TextView) dataLayout.findViewWithTag(tag);
					row.setCompoundDrawables(null, null, null, null);
					
					lastRequestId2 = 0;
				} else {
					//正漲序狀態
					TextView row = (TextView) dataLayout.findViewWithTag(tag);
					
					Drawable drawable = activity.getResources().getDrawable(R.drawable.ic_arrow_toward_down);
					drawable.setBounds(0, 0, selectedIndex, selectedIndex);
					row.setCompoundDrawables(null, null, drawable, null);
					
					// false means descending: compareValues then returns second.compareTo(first).
					sortItems(tag, false);
				}
			}else {
				//反漲序狀態
				TextView row = (TextView) dataLayout.findViewWithTag(tag);
				
				Drawable drawable = activity.getResources().getDrawable(R.drawable.ic_arrow_toward_up);
				drawable.setBounds(0, 0, selectedIndex, selectedIndex);
				row.setCompoundDrawables(null, null, drawable, null);
				
				// Third state: ascending with the up arrow.
				sortItems(tag, true);
			}
			
		}else {
			
			if (tag.equals("SMALL_NC")){
				TextView row = (TextView) dataLayout.findViewWithTag(tag);
				row.setCompoundDrawables(null, null, null, null);
				
				lastRequestId2 = 0;
			} else {
				// A new column always starts at state 1, descending, whatever the caller's counter
				// held.
				sortItems(tag, false);
				
				lastRequestId2 = 1;
				
				//正漲序狀態
				TextView row = (TextView) dataLayout.findViewWithTag(tag);
				
				Drawable drawable = activity.getResources().getDrawable(R.drawable.ic_arrow_toward_down);
				drawable.setBounds(0, 0, selectedIndex, selectedIndex);
				row.setCompoundDrawables(null, null, drawable, null);
			}
		}

		// Remembered so the next tap can tell whether the same column was tapped.
		lastCode2 = tag;
	}

	/**
	 * 資料錯誤的商品列，依狀態顯示或隱藏 dealVolume
	 */
	private void refreshErrorVisibility() {
		// For each group whose item has an error text, that row's dealVolume view is hidden while
		// names are shown (dataReady2) and shown otherwise.
		for (int i = 0; i < listAdapter.getGroupCount(); i++) {
			STKItem item = (STKItem) listAdapter.getGroup(i);
			/* Error */
			if (item.error != null) {
				ItemHolder viewHolder = (ItemHolder) listView.getChildAt(i).getTag();

				if(dataReady2)
					viewHolder.dealVolume.setVisibility(View.GONE);
				else 
					viewHolder.dealVolume.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Page buttons use the zoom button slots, each a tenth of the screen wide. They start
	 * disabled, and updatePageButtons enables them after the next reply.
	 */
	private void setupPageButtons() {
		actionBarView.findViewWithTag("ZoomBtnRight").setVisibility(View.VISIBLE);

		pageUpButton = (DratetoButton) actionBarView.findViewWithTag("BtnZoomDown");
		pageUpButton.getLayoutParams().width = (int) (DisplayUtil.getScreenWidth(activity) / 10f);
		pageUpButton.setText(R.string.BtnPageUp);
		pageUpButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both buttons are disabled until the reply's MSG_CHECK_RESULT runs
				// updatePageButtons, so one tap sends one request.
				pageUpButton.setEnabled(false);
				pageDownButton.setEnabled(false);
				
				updateSortArrow(null);
				
				// firstLoad with a null columnKeys makes the next reply capture the new page's
				// codes.
				firstLoad = true;
				columnKeys = null;
				pageIndex--;
				uiHandler2.removeCallbacksAndMessages(null);
				
				requestGroupData();
			}
		});

		pageDownButton = (DratetoButton) actionBarView.findViewWithTag("BtnZoomUp");
		pageDownButton.getLayoutParams().width = (int) (DisplayUtil.getScreenWidth(activity) / 10f);
		pageDownButton.setText(R.string.BtnPageDown);
		pageDownButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pageUpButton.setEnabled(false);
				pageDownButton.setEnabled(false);
				
				updateSortArrow(null);
				
				firstLoad = true;
				columnKeys = null;
				pageIndex++;
				uiHandler2.removeCallbacksAndMessages(null); //將先前的request從handler中移除
				
				requestGroupData();

			} 
		});
		// Disabled until the first reply reports the page position.
		pageUpButton.setEnabled(false);
		pageDownButton.setEnabled(false);
	}

	/**
	 * 依序切換列表模式 0 -> 1 -> 2 -> 0
	 */
	private void switchListMode() {
		EncryptedPreferences preferences = new EncryptedPreferences(activity);
		preferences.load();
		int mode = preferences.getInt("FinanceListMode", 0);
		if (mode == 0) {
			preferences.putInt("FinanceListMode", 1);
		} else if (mode == 1) {
			preferences.putInt("FinanceListMode", 2);
		} else {
			preferences.putInt("FinanceListMode", 0);
		}
		Bundle bundle = new Bundle();
		bundle.putString("FunctionType", "EventManager");
		bundle.putString("FunctionEvent", "FinanceListManager");
		if (configBundle == null) {
			configBundle = new Bundle();
		}
		// Reopens this list function with Back false and the same Custom flag, so a new instance
		// applies the new mode.
		configBundle.putBoolean("Back", false);
		configBundle.putBoolean("Custom", configBundle.getBoolean("Custom", false));
		bundle.putBundle("Config", configBundle);
		functionHost.loadState(bundle);
	}

	private void openColumnSetting() {
		EncryptedPreferences preferences = new EncryptedPreferences(activity);
		preferences.load();
		// The column editor gets MutipleMode true only in list mode 0.
		boolean multipleMode = preferences.getInt("FinanceListMode", 0) == 0;
		Bundle bundle = new Bundle();
		bundle.putString("FunctionType", "EventManager");
		bundle.putString("FunctionEvent", "FinanceListColumn");
		Bundle config = new Bundle();
		config.putString("functionName", layoutProperties.getProperty("FinanceListColumn"));
		config.putString("functionID", "FinanceListColumn");
		config.putBoolean("MutipleMode", multipleMode);
		bundle.putBundle("Config", config);
		functionHost.loadState(bundle);
	}

	private void updatePageButtons() {
		// With pageCount 3: page 0 enables only Down, page 2 only Up, page 1 both.
		if (pageIndex == 0) {
			pageUpButton.setEnabled(false);
			pageDownButton.setEnabled(true);
		} else if (pageIndex == pageCount - 1) {
			pageUpButton.setEnabled(true);
			pageDownButton.setEnabled(false);
		} else {
			pageUpButton.setEnabled(true);
			pageDownButton.setEnabled(true);
		}
	}

	/**
	 * 依目前排序狀態重建商品代號與位置的對應
	 */
	private void updateItemPositions() {
		if (itemPos != null) {
			itemPos.clear();
		}
		// For custom lists arg keeps its earlier length once it is allocated, and
		// arguments.size() sets the length only on the first call.
		if (configBundle.getBoolean("Custom", false)) {
			if (arg == null) {
				arg = new String[arguments.size()];
			}
		} else {
			arg = new String[displayItems.size()];
		}
		// State 0 takes positions from columnKeys, the reply or group order. Other states take
		// them from the sorted allItems.
		if (lastRequestId2 == 0) {
			for (int i = 0; i < (configBundle.getBoolean("Custom", false) ? arguments.size() : displayItems.size()); i++) {
				itemPos.putInt(columnKeys[i], i);
				arg[i] = columnKeys[i];
			}
			// International lists in state 0 also refill displayItems from allItems.
			if (hasCustomList) {
				displayItems.clear();
				for (int i = 0; i < allItems.size(); i++) {
					displayItems.add(allItems.get(i));
				}
			}
		} else {
			// Positions follow the sorted list, so arg lists codes in display order.
			for (int i = 0; i < allItems.size(); i++) {
				itemPos.putInt(allItems.get(i).code, i);
				arg[i] = allItems.get(i).code;
			}
		}
	}

	/**
	 * Returns TRUE when a drawer was open and has been closed. A row tap uses that to only close
	 * the drawer.
	 */
	private Boolean closeDrawer() {
		MultipleOrientationSlidingDrawer drawer = activeDrawer;
		if (drawer != null) {
			drawer.close();
			activeDrawer = null;
			listView.setUnlockTouch(false);
			return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}

	/**
	 * Plain numeric comparison, no scaling.
	 */
	private int compareValues(String value1, String value2, boolean ascending) {
		return compareValuesScaled(value1, value2, ascending, 0);
	}

	/**
	 * 比較兩個數值字串，無法解析時視為0
	 * 
	 * @param scaleMode 1: 第一個值除以1000, 2: 第二個值除以1000, 3: 兩者皆除以1000
	 */
	private int compareValuesScaled(String value1, String value2, boolean ascending, int scaleMode) {
		try {
			Double first;
			try {
				// Text that does not parse, such as "--", counts as 0.0, so it sorts among zeros.
				first = Double.parseDouble(value1);
			} catch (Exception e) {
				first = 0.0;
			}
			Double second;
			try {
				second = Double.parseDouble(value2);
			} catch (Exception e) {
				second = 0.0;
			}
			// Scaling puts thousands-based values on the same footing: mode 1 with "1500" vs "2"
			// compares 1.5 with 2.0.
			if (scaleMode == 1) {
				first = first / 1000.0;
			}
			if (scaleMode == 2) {
				second = second / 1000.0;
			}
			if (scaleMode == 3) {
				first = first / 1000.0;
				second = second / 1000.0;
			}
			// Ascending compares first to second; otherwise the operands swap to give descending
			// order.
			if (ascending) {
				return first.compareTo(second);
			}
			return second.compareTo(first);
		} catch (Exception e) {
			return 0;
		}
	}

	private void setupTitleColumns() {
		// The name title takes one column, the description two and the code one. Then one tagged
		// TextView is added per columnKeys2 entry.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleNameText.getLayoutParams();
		layoutParams.width = columnWidth2;
		titleNameText.setLayoutParams(layoutParams);
		DisplayUtil.setFitTextColored(titleNameText, layoutProperties.getProperty("STKITEM_PRODUCT", "\u5546\u54c1"), columnWidth2,
				DisplayUtil.dpToPx(activity, getResources().getInteger(R.integer.list_font_size)), defaultTabColor);

		((LinearLayout.LayoutParams) headerView.findViewById(R.id.title_column_description_layout).getLayoutParams()).width = columnWidth2
				* 2;
		((TextView) headerView.findViewById(R.id.title_column_description)).setText(layoutProperties.getProperty("DESCRIPTION", "\u8aaa\u660e"));
		((TextView) headerView.findViewById(R.id.title_column_description))
				.setTextSize(0, DisplayUtil.dpToPx(activity, getResources().getInteger(R.integer.list_font_size)));
		((TextView) headerView.findViewById(R.id.title_column_description)).setPadding(5, 0, 0, 0);

		RelativeLayout.LayoutParams descriptionArrowParams = (RelativeLayout.LayoutParams) headerView
				.findViewById(R.id.title_column_description_arrow).getLayoutParams();
		headerView.findViewById(R.id.title_column_description_arrow).setBackgroundResource(R.drawable.btn_more_left);
		descriptionArrowParams.leftMargin = 15;
		descriptionArrowParams.height = DisplayUtil.dpToPx(activity, 18);
		descriptionArrowParams.width = DisplayUtil.dpToPx(activity, 12);

		RelativeLayout.LayoutParams nameArrowParams = (RelativeLayout.LayoutParams) headerView
				.findViewById(R.id.title_column_name_arrow).getLayoutParams();
		headerView.findViewById(R.id.title_column_name_arrow).setBackgroundResource(R.drawable.btn_more_right);
		nameArrowParams.leftMargin = 15;
		nameArrowParams.height = DisplayUtil.dpToPx(activity, 18);
		nameArrowParams.width = DisplayUtil.dpToPx(activity, 12);

		((LinearLayout.LayoutParams) headerView.findViewById(R.id.title_column_code).getLayoutParams()).width = columnWidth2;
		((TextView) headerView.findViewById(R.id.title_column_code)).setText(layoutProperties.getProperty("STKITEM_CODE", ""));
		((TextView) headerView.findViewById(R.id.title_column_code))
				.setTextSize(0, DisplayUtil.dpToPx(activity, getResources().getInteger(R.integer.list_font_size)));
		// Long-pressing the code title opens the column settings, like the other titles.
		headerView.findViewById(R.id.title_column_code).setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				openColumnSetting();
				return true;
			}
		});
		new RelativeLayout.LayoutParams(columnWidth2, DisplayUtil.dpToPx(activity, 18)).addRule(RelativeLayout.CENTER_VERTICAL);

		//每個欄位標題，點擊切換排序，長按開啟欄位設定
		for (int i = 0; i < columnKeys2.length; i++) {
			TextView column = new TextView(activity);
			column.setTextColor(defaultTabColor);
			column.setGravity(Gravity.CENTER);
			DisplayUtil.setFitText(column, layoutProperties.getProperty(columnKeys2[i], ""), columnWidth2,
					DisplayUtil.dpToPx(activity, getResources().getInteger(R.integer.list_font_size)));
			// The tag is the column key, so updateSortArrow finds the title with findViewWithTag.
			column.setTag(columnKeys2[i]);
			column.setLayoutParams(new LinearLayout.LayoutParams(columnWidth2, LinearLayout.LayoutParams.MATCH_PARENT));
			column.setTag(columnKeys2[i]);
			column.setCompoundDrawables(null, null, null, null);
			column.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					closeDrawer();
					// Taps before any reply arrives are ignored, since there is nothing to sort.
					if (!dataLoaded) {
						return;
					}
					// In custom mode the push subscription and listener are dropped before
					// reordering; requestQuotes(true) below then re-queries and resubscribes.
					if (configBundle.getBoolean("Custom", false)) {
						cancelTelegramPublish();
						NetworkManager.getInstance().removePushListener(pushListener);
					}
					// The state cycles 0 → 1 → 2 → 0 on each tap.
					lastRequestId2++;
					if (lastRequestId2 > 2) {
						lastRequestId2 = 0;
					}
					// Sorting happens inside updateSortArrow, before updateItemPositions rebuilds
					// positions from the sorted list.
					updateSortArrow(v.getTag().toString());
					updateItemPositions();
					if (!configBundle.getBoolean("Custom", false)) {
						uiHandler2.sendEmptyMessage(MSG_NOTIFY_LIST);
					} else {
						requestQuotes(true);
					}
				}
			});
			column.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					openColumnSetting();
					return true;
				}
			});
			dataLayout.addView(column);
		}
	}

	private void cancelTelegramPublish() {
		autoRefresh = false;
		// A push reset is sent only while pushRegistered is set, and that flag is cleared first.
		if (pushRegistered) {
			pushRegistered = false;
			PublishTelegram.getInstance().sendRdxMergePush(QueryBuilder.getInstance().buildPushReset(), null);
		}
	}

	/**
	 * 將商品代號以逗號串接
	 */
	private String joinItemCodes() {
		String codes = "";
		// Joins with commas and none at the end: {A, B, C} gives "A,B,C", an empty array gives "".
		// arg must already be built.
		for (int i = 0; i < arg.length; i++) {
			codes = codes + arg[i];
			if (i != arg.length - 1) {
				codes = codes + ",";
			}
		}
		return codes;
	}

	private void goBack() {
		// With an empty back stack the host is sent a Menu event; otherwise the top fragment is
		// popped.
		if (getFragmentManager().getBackStackEntryCount() == 0) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("Back", false);
			sendEventManagerEvent("Menu", bundle);
		} else {
			getFragmentManager().popBackStack();
		}
	}

	private void hidePageButtons() {
		actionBarView.findViewWithTag("ZoomBtnRight").setVisibility(View.GONE);
	}

	private void setupLeftButton() {
		Button back = (Button) actionBarView.findViewById(R.id.left);
		// Custom and international lists show a 30 dp menu button that opens the host menu.
		if (configBundle.getBoolean("Custom", false) || configBundle.getBoolean("Internation", false)) {
			back.setBackgroundResource(R.drawable.btn_menu);

			((ViewGroup.MarginLayoutParams) back.getLayoutParams()).leftMargin = DisplayUtil.dpToPx(activity, 5);
			((ViewGroup.MarginLayoutParams) back.getLayoutParams()).width = DisplayUtil.dpToPx(activity, 30);
			((ViewGroup.MarginLayoutParams) back.getLayoutParams()).height = DisplayUtil.dpToPx(activity, 30);
			back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					functionHost.showMenu();
				}
			});
		} else {
			// Other lists get a back button: it hides the fingerprint helper when showMacd is set,
			// cancels pushes, then navigates back.
			back.setBackgroundResource(R.drawable.btn_back_2);
			back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (CommonInfo.showMacd) {
						FingerprintHelper.getInstance().reset();
						FingerprintHelper.getInstance().hide();
					}
					cancelTelegramPublish();
					goBack();
					activity.onBackPressed(); //回上一頁
				}
			});
		}
	}

	/**
	 * Builds the header tabs for the custom, international or hot group lists.
	 */
	private void setupTabs() {
        cacheSize = 0;

        ArrayList list = secondaryDataSource.getListNames(activity, EnumSet.CustomListType.ALL);

        headerScroll = (HorizontalScrollView) headerView.findViewById(ViewIds.finance_list_manager_header_group);
        // Removed again in onDestroyView.
        headerScroll.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        // One tab per group, international name or hot sub-group. With no mode the strip is
        // hidden, and cacheSize stays 0, so no tabs are built.
        if (configBundle.getBoolean("Custom", false))
            cacheSize = columnNames.length;
        else if (configBundle.getBoolean("Internation", false))
            cacheSize = internationalNames.length;
        else if (configBundle.getBoolean("Hot", false)) {
            HOTHOME_GROUP = stringProperties.getProperty("HOT_SUB_Code").split(",");
            HOTHOME_GROUP_NAMES = stringProperties.getProperty("HOT_SUB_Name").split(",");
            cacheSize = HOTHOME_GROUP.length;
        } else {
            headerScroll.setVisibility(View.GONE);
        }

        if (configBundle.getBoolean("Internation", false)) {

            // International tabs are a third of the screen wide each, with a 3 dp underline along
            // the bottom.
            for (int i = 0; i < cacheSize; i++) {

                LinearLayout headerLayout2 = (LinearLayout) headerView.findViewById(ViewIds.finance_list_manager_header_group2);

                headerLayout2.setPadding(0, 5, 0, 0);

                headerLayout = new RelativeLayout(activity);
                headerLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                        (int) (DisplayUtil.getScreenWidth(activity) / 3f), DisplayUtil.dpToPx(activity, 48));
                param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                TextView child = new TextView(activity);
                child.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        DisplayUtil.dpToPx(activity, 18));
                child.setGravity(Gravity.CENTER);
                child.setHeight(DisplayUtil.dpToPx(activity, 18));
                child.setWidth((int) (DisplayUtil.getScreenWidth(activity) / 3f));
                // The tab's id is its index, which the click handler passes to selectTab.
                child.setId(i);
                // The "tabindex1"/"tabindex2" tags let selectTab recolor the text and show the
                // underline.
                child.setTag("tabindex1" + i);
                child.setTextColor(defaultTabColor);

                child.setBackgroundColor(0xff1d2225);

                LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(
                        (int) (DisplayUtil.getScreenWidth(activity) / 3f), DisplayUtil
                        .dpToPx(activity, 48));

                // Custom lists would show name(count/30); otherwise the international name.
                if (configBundle.getBoolean("Custom", false))
                    child.setText(groupNames.getString(columnNames[i])
                            + "("
                            + String.valueOf(primaryDataSource.countGroupStocks((String) list.get(i))) + "/30)");
                else
                    child.setText(internationalNames[i]);

                child.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Highlights while pressed. Returning false lets the click listener still
                        // fire.
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            v.setBackgroundColor(0x6633b5e5);
                        } else if (event.getAction() == MotionEvent.ACTION_UP
                                || event.getAction() == MotionEvent.ACTION_CANCEL
                                || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                            v.setBackgroundColor(0xff1d2225);
                        }
                        return false;
                    }
                });

                child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        closeDrawer();
                        selectTab(v.getId());
                    }
                });

                RelativeLayout.LayoutParams param3 = new RelativeLayout.LayoutParams(
                        (int) (DisplayUtil.getScreenWidth(activity) / 3f), DisplayUtil
                        .dpToPx(activity, 3));
                param3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                // Underline shown under the selected tab
                View v = new View(activity);
                v.setBackgroundColor(0xff01abfb);
                v.setTag("tabindex2" + i);

                // groupCount, the config tabIndex, picks the tab drawn as selected.
                if (groupCount == i) {
                    v.setVisibility(View.VISIBLE);
                    child.setTextColor(0xff01abfb);
                } else {
                    v.setVisibility(View.INVISIBLE);
                    child.setTextColor(defaultTabColor);
                }

                headerLayout.addView(child, param);
                headerLayout.addView(v, param3);

                headerLayout2.addView(headerLayout, param2);
            }
        } else {

            // Custom and hot tabs are 36 dp chips with a 10 dp left margin.
            for (int i = 0; i < cacheSize; i++) {

                LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, DisplayUtil.dpToPx(activity, 36));
                param2.leftMargin = DisplayUtil.dpToPx(activity, 10);

                bottomLayout = (LinearLayout) headerView.findViewById(ViewIds.finance_list_manager_header_group2);

                TextView child = new TextView(activity);
                child.setSingleLine(true);
                child.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        DisplayUtil.dpToPx(activity, 14));
                child.setGravity(Gravity.CENTER);
                child.setId(i);
                // The "Custom"+index tag lets refreshCustomCount and onStockSelected rewrite the
                // label.
                child.setTag("Custom" + i);
                child.setTextColor(SkinUtility.getColor(ThemeColors.normalText));

                child.setClickable(true);

                if (configBundle.getBoolean("Custom", false)) {
                    // Highlights the current group and records its index for MSG_SCROLL_TAB.
                    if (groupId.equals(columnNames[i])) {

                        child.setTextColor(SkinUtility.getColor(ThemeColors.highlightText));
                        customSelectedIndex = i;
                    }

                }

                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        DisplayUtil.dpToPx(activity, 48));
                if (configBundle.getBoolean("Custom", false)) {
                    child.setText(groupNames.getString(columnNames[i])
                            + "("
                            + String.valueOf(primaryDataSource.countGroupStocks((String) list.get(i))) + "/30)");

                    pageCount += child.getText().length() * DisplayUtil.dpToPx(activity, 14);

                } else if (configBundle.getBoolean("Hot", false)) {
                    child.setText(HOTHOME_GROUP_NAMES[i]);

                } else {
                    child.setText(internationalNames[i]);
                }

                child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeDrawer();

                        // Every chip is reset to normal color by id 0..cacheSize−1 before the
                        // tapped one is highlighted.
                        for (int i = 0; i < cacheSize; i++) {
                            TextView item = ((TextView) bottomLayout.findViewById(i));
                            item.setTextColor(SkinUtility.getColor(ThemeColors.normalText));
                        }

                        ((TextView) v).setTextColor(SkinUtility.getColor(ThemeColors.highlightText));

                        selectTab(v.getId());
                    }
                });

                // The last chip also gets a 10 dp right margin so the strip ends with padding.
                if (i == (cacheSize - 1)) {
                    param2.rightMargin = DisplayUtil.dpToPx(activity, 10);

                    bottomLayout.addView(child, param2);
                }else{
                    bottomLayout.addView(child, param2);
                }
            }
        }
    }
    String[] HOTHOME_GROUP;
    String[] HOTHOME_GROUP_NAMES;
	/**
	 * In custom mode onCreate assigns it the same FinanceSpeaker object as soundManager.
	 */
	private FinanceSpeaker customListAdapter;

	private Bundle savedState;
	private String groupName;

	/**
	 * True when the last sideways drag was held at an edge. It is saved as isScrollTo and picks
	 * scrollTo or scrollBy in onCreateView.
	 */
	private boolean isDragging;
	/**
	 * Screen height / 24. Above this height the pull header shows its text.
	 */
	private int	firstVisibleChild;

	private void setupListViews() {
		// Created only once, so a recreated view keeps the same scrollers.
		if (dataScroller == null) {
			dataScroller = ScrollerCompat.create(activity);
		}
		((FinanceDataLayout) headerView.findViewById(ViewIds.title_column_data)).setScroller(dataScroller);
		if (listScroller == null) {
			listScroller = ScrollerCompat.create(activity);
		}
		// The header row shares listScroller with the rows so names open and close together.
		FinanceRowLayout headerRow = (FinanceRowLayout) headerView.findViewById(ViewIds.finance_list_manager_main_title);
		headerRow.setScroller(listScroller);
		headerRow.setIsV3Version(true);
		headerRow.setIsTitle(true);
		headerRow.updateHeight();

		LinearLayout.LayoutParams columnTitleParam = (LinearLayout.LayoutParams) headerView.findViewById(ViewIds.title_column_name_layout).getLayoutParams();
		columnTitleParam.width = columnWidth2;

			descriptionArrow = (ImageView) headerView.findViewById(ViewIds.title_column_description_arrow);
			descriptionArrow.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams descriptionArrowParams = (RelativeLayout.LayoutParams) descriptionArrow.getLayoutParams();
			descriptionArrowParams.width = DisplayUtil.dpToPx(activity, getResources().getInteger(ResourceIntegers.list_title_height)) / 3;
			descriptionArrowParams.height = DisplayUtil.dpToPx(activity, getResources().getInteger(ResourceIntegers.list_title_height)) / 3;

		subtitleText = (TextView) headerView.findViewById(ViewIds.title_column_description);
		subtitleText.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				openColumnSetting();
				return true;
			}

		});

		subtitleText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap flips dataReady2 and slides 3/4 of the screen width over 1500 ms. On a
				// 1080 px screen that is 810 px back to 0 to show names, or 0 to 810 to hide them.
				dataReady2 = !dataReady2;
				if (dataReady2) {
					descriptionArrow.setVisibility(View.VISIBLE);
					downArrow.setVisibility(View.GONE);
					// Scrolling from +810 by −810 ends at 0, where the name area is visible.
					listScroller.startScroll((int) (DisplayUtil.getScreenWidth(activity) * 3.0F / 4.0F), 0, -(int) (DisplayUtil.getScreenWidth(activity) * 3.0F / 4.0F), 0, 1500);
				} else {
					descriptionArrow.setVisibility(View.GONE);
					downArrow.setVisibility(View.VISIBLE);
					listScroller.startScroll(0, 0, (int) (DisplayUtil.getScreenWidth(activity) * 3.0F / 4.0F), 0, 1500);
				}
				// SDK 17 and up redraws all rows at once; older versions invalidate row layouts
				// one by one.
				if (DeviceConfig.sdkVersion >= 17) {
					listView.invalidateViews();
				} else {
					int startId = listView.getFirstVisiblePosition();
					for (int i = startId; i < listView.getChildCount(); i++) {
						RelativeLayout listViewRowLayout = (RelativeLayout) listView.getChildAt(i);
						listViewRowLayout.findViewById(ViewIds.finance_list_item_row_layout).invalidate();
					}
				}
			}
		});

		downArrow = (ImageView) headerView.findViewById(ViewIds.title_column_name_arrow);
		titleNameText = (TextView) headerView.findViewById(ViewIds.title_column_name);
		downArrow.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams downArrowParams = (RelativeLayout.LayoutParams) downArrow.getLayoutParams();
		downArrowParams.width = DisplayUtil.dpToPx(activity, getResources().getInteger(ResourceIntegers.list_title_height)) / 3;
		downArrowParams.height = DisplayUtil.dpToPx(activity, getResources().getInteger(ResourceIntegers.list_title_height)) / 3;

		titleNameText.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				openColumnSetting();
				return true;
			}

		});

		titleNameText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dataReady2 = !dataReady2;
				if (dataReady2) {
					descriptionArrow.setVisibility(View.VISIBLE);
					downArrow.setVisibility(View.GONE);
					listScroller.startScroll((int) (DisplayUtil.getScreenWidth(activity) * 3.0F / 4.0F), 0, -(int) (DisplayUtil.getScreenWidth(activity) * 3.0F / 4.0F), 0, 1500);
				} else {
					descriptionArrow.setVisibility(View.GONE);
					downArrow.setVisibility(View.VISIBLE);
					listScroller.startScroll(0, 0, (int) (DisplayUtil.getScreenWidth(activity) * 3.0F / 4.0F), 0, 1500);
				}
				if (DeviceConfig.sdkVersion >= 17) {
					listView.invalidateViews();
				} else {
					int startId = listView.getFirstVisiblePosition();
					for (int i = startId; i < listView.getChildCount(); i++) {
						RelativeLayout listViewRowLayout = (RelativeLayout) listView.getChildAt(i);
						listViewRowLayout.findViewById(ViewIds.finance_list_item_row_layout).invalidate();
					}
				}
			}

		});

			// Sets the arrows to match the restored dataReady2.
			if (dataReady2) {
				descriptionArrow.setVisibility(View.VISIBLE);
				downArrow.setVisibility(View.GONE);
			} else {
				descriptionArrow.setVisibility(View.GONE);
				downArrow.setVisibility(View.VISIBLE);
			}

		dataLayout = (FinanceDataLayout) headerView.findViewById(ViewIds.title_column_data);
		// The data title area is three columns wide, the width visible beside the name column.
		dataLayout.getLayoutParams().width = columnWidth2 * 3;
		dataLayout.setIsTitle(true);
		dataLayout.updateHeight();

		listView = (FinanceListExpanableListView) headerView.findViewById(ViewIds.expanablelistview);
		listView.setPullDownHeaderLayoutParams((RelativeLayout.LayoutParams) contentLayout.getLayoutParams());

		listView.setColumnNameWidth(columnWidth2);
		// The list reports gestures here; each callback keeps the title and all visible rows at
		// the same sideways offset.
		listView.initialize(activity, new FinanceListExpanableListView.ScrollListener() {

			@Override
			public void onFling(int onLeftOut, int left, int top, int right, int bottom, int dataFirstLoc, int maxScrollValue, int listFirstLoc, int listMaxScrollValue, int minDistanceToFling) {
				// The fling starts from the current title scroll and is bounded by the same right
				// limit as manual scrolling, titleOffset * columnWidth2.
				dataScroller.fling(dataLayout.getScrollX(), left, top, right, bottom, titleOffset * columnWidth2, maxScrollValue, listFirstLoc, listMaxScrollValue, minDistanceToFling);
				dataLayout.invalidate();
				for (int i = 0; i < listView.getChildCount(); i++) {
					RelativeLayout listViewRowLayout = (RelativeLayout) listView.getChildAt(i);
					if (listViewRowLayout.findViewById(ViewIds.right_data2) != null) {
						((RelativeLayout) listView.getChildAt(i)).findViewById(ViewIds.right_data2).invalidate();
					}
				}
				// Saves the fling's end so rows bound later start at the same offset.
				scrollXPos = dataScroller.getFinalX();
			}

			@Override
			public void onSwipeEnd(float filledDistance, float currentDistance) {
				// No row has been touched yet, so there is no drawer to open.
				if (editingRow < 0) {
					return;
				}
				// Opens the touched row's drawer only after a swipe that hit the left edge, and
				// not for rows with an error.
				if (true == drawerOpenPending) {
					if (null != listView) {
						// Rows carry their group position as view id (set in getGroupView), so the
						// touched row is found by editingRow.
						RelativeLayout backgroundLayout = (RelativeLayout) listView.findViewById(editingRow);
						if (backgroundLayout.findViewById(ViewIds.finance_drawer) != null && ((STKItem) listAdapter.getGroup(editingRow)).error == null) {
							activeDrawer = (MultipleOrientationSlidingDrawer) ((RelativeLayout) listView.findViewById(editingRow)).
									findViewById(ViewIds.finance_drawer);
							drawerItemId = editingRow;
							if (!activeDrawer.isOpened()) {
								activeDrawer.open();
							}
							listView.setUnlockTouch(true);
						}
					}
					drawerOpenPending = false;
				}
			}

			@Override
			public void onHorizontalScroll(int isOnScroll) {
				// clamp at either edge, otherwise scroll every row together with the title
				if (dataLayout.getScrollX() <= 0 && isOnScroll < 0) {
					// The drawer opens only if the columns were already at 0 before this swipe.
					if (scrollXPos == 0) {
						drawerOpenPending = true;
					}
					for (int i = 0; i < listView.getChildCount(); i++) {
						RelativeLayout listViewRowLayout = (RelativeLayout) listView.getChildAt(i);
						if (listViewRowLayout.findViewById(ViewIds.right_data2) != null) {
							((RelativeLayout) listView.getChildAt(i)).findViewById(ViewIds.right_data2).scrollTo(0, 0);
						}
					}
					dataLayout.scrollTo(0, 0);
					scrollXPos = 0;
					isDragging = true;
				} else if (dataLayout.getScrollX() > titleOffset * columnWidth2 && isOnScroll > 0) {
					for (int i = 0; i < listView.getChildCount(); i++) {
						RelativeLayout listViewRowLayout = (RelativeLayout) listView.getChildAt(i);
						if (listViewRowLayout.findViewById(ViewIds.right_data2) != null) {
							((RelativeLayout) listView.getChildAt(i)).findViewById(ViewIds.right_data2).scrollTo(titleOffset * columnWidth2, 0);
						}
					}
					dataLayout.scrollTo(titleOffset * columnWidth2, 0);
					scrollXPos = titleOffset * columnWidth2;
					isDragging = true;
				} else {
					for (int i = 0; i < listView.getChildCount(); i++) {
						RelativeLayout listViewRowLayout = (RelativeLayout) listView.getChildAt(i);
						if (listViewRowLayout.findViewById(ViewIds.right_data2) != null) {
							((RelativeLayout) listView.getChildAt(i)).findViewById(ViewIds.right_data2).scrollBy(isOnScroll, 0);
						}
					}
					dataLayout.scrollBy(isOnScroll, 0);
					scrollXPos += isOnScroll;
					isDragging = false;
				}
			}

			@Override
			public void onTouchUp(float down, float up) {
				refreshing = false;
				dataScroller.abortAnimation();
				dataLayout.invalidate();
				listView.setIsTouchName(dataReady2);
				for (int i = 0; i < listView.getChildCount(); i++) {
					RelativeLayout listViewRowLayout = (RelativeLayout) listView.getChildAt(i);
					if (listViewRowLayout.findViewById(ViewIds.right_data2) != null) {
						((RelativeLayout) listView.getChildAt(i)).findViewById(ViewIds.right_data2).invalidate();
					}
				}
			}


			@Override
            public void onPullDownRelease(int height, String pullTitle) {
                // On release the header keeps its height, shows the progress bar and the title,
                // and MSG_STOP_REFRESH collapses it after 3000 ms.
                refreshing = true;
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
                lp.height = height;
                lp.bottomMargin = height;
                contentLayout.findViewById(ViewIds.finance_list_maamger_header_progressbar).setVisibility(View.VISIBLE);
                ((TextView) contentLayout.findViewById(ViewIds.finance_list_maamger_header_text)).setText(pullTitle);
                // This delay is the only thing that ends the refresh state here.
                uiHandler2.sendEmptyMessageDelayed(MSG_STOP_REFRESH, 3000);
            }

			@Override
			public void onPullDownMove(int nowHeight, String pullTitle) {
				// Moves during a refresh are ignored so the header stays put.
				if (refreshing) {
					return;
				}
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
				// Height and margin both grow by −nowHeight: margin 40 with nowHeight −30 becomes
				// 70.
				lp.height = lp.bottomMargin-nowHeight;
				lp.bottomMargin = lp.bottomMargin - nowHeight;
				updatePullHeader(pullTitle);
				// Clamped to 0..firstVisibleGroup; updatePullHeader above has already seen the
				// unclamped margin.
				if (lp.bottomMargin > firstVisibleGroup) {
					lp.height = firstVisibleGroup;
					lp.bottomMargin = firstVisibleGroup;
				}
				else if (lp.bottomMargin <= 0) {
					lp.height = 0;
					lp.bottomMargin = 0;
				}
			}

		
            // Past firstVisibleChild the header shows the title without progress; at 0 or less it
            // is hidden and cleared.
            private void updatePullHeader(String title) {
                RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
                if (lps.bottomMargin > firstVisibleChild) {
                    contentLayout.setVisibility(View.VISIBLE);
                    (contentLayout.findViewById(ViewIds.finance_list_maamger_header_progressbar)).setVisibility(View.GONE);
                    ((TextView) contentLayout.findViewById(ViewIds.finance_list_maamger_header_text)).setText(title);
                } else if (lps.bottomMargin <= 0) {
                    contentLayout.setVisibility(View.GONE);
                    contentLayout.findViewById(ViewIds.finance_list_maamger_header_progressbar).setVisibility(View.GONE);
                    ((TextView) contentLayout.findViewById(ViewIds.finance_list_maamger_header_text)).setText("");
                } else {
                    contentLayout.setVisibility(View.VISIBLE);
                    contentLayout.findViewById(ViewIds.finance_list_maamger_header_progressbar).setVisibility(View.GONE);
                    ((TextView) contentLayout.findViewById(ViewIds.finance_list_maamger_header_text)).setText(title);
                }
            }


            @Override
			public void onToggle() {
				// Same toggle as tapping the name or description title.
				dataReady2 = !dataReady2;
				if (dataReady2) {
					descriptionArrow.setVisibility(View.VISIBLE);
					downArrow.setVisibility(View.GONE);
					listScroller.startScroll((int) (DisplayUtil.getScreenWidth(activity) * 3.0F / 4.0F), 0, -(int) (DisplayUtil.getScreenWidth(activity) * 3.0F / 4.0F), 0, 1500);
				} else {
					descriptionArrow.setVisibility(View.GONE);
					downArrow.setVisibility(View.VISIBLE);
					listScroller.startScroll(0, 0, (int) (DisplayUtil.getScreenWidth(activity) * 3.0F / 4.0F), 0, 1500);
				}
				if (DeviceConfig.sdkVersion >= 17) {
					listView.invalidateViews();
				} else {
					int startId = listView.getFirstVisiblePosition();
					for (int i = startId; i < listView.getChildCount(); i++) {
						RelativeLayout listViewRowLayout = (RelativeLayout) listView.getChildAt(i);
						listViewRowLayout.findViewById(ViewIds.finance_list_item_row_layout).invalidate();
					}
				}
			}

			@Override
			public void onPullDownCancel() {
				uiHandler2.sendEmptyMessage(MSG_HIDE_REFRESH_BAR);
            }

			@Override
			public void onColumnsClosed() {
				// Always slides the name area closed and shows the down arrow.
				dataReady2 = !dataReady2;
				descriptionArrow.setVisibility(View.GONE);
				downArrow.setVisibility(View.VISIBLE);
				listScroller.startScroll(0, 0, (int) (DisplayUtil.getScreenWidth(activity) * 3.0F / 4.0F), 0, 1500);
				if (DeviceConfig.sdkVersion >= 17) {
					listView.invalidateViews();
				}
				
			}
		});
		// Pull distance is capped at screen height / 15.
		listView.setMaxPullDownDistance(firstVisibleGroup);
		listView.setPullDownEnable(pullDownEnabled);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The first visible position is saved only when scrolling settles; the top offset
				// on every state change.
				if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
					savedFirstPosition = listView.getFirstVisiblePosition();
				}
				if(listView != null){
					View v =listView.getChildAt(0);
					savedTopOffset=(v==null)?0:v.getTop();
				}
			}
		});
		listView.setGroupIndicator(null);
		listView.setCacheColorHint(0);
		listView.setOnGroupExpandListener(null);
		// The adapter is built through the queue, after this setup finishes.
		uiHandler2.sendEmptyMessage(MSG_BUILD_ADAPTER);
	}
	/**
	 * 開啟預警 Notification
	 * 
	 * @param alertItem
	 */
	private void sendAlertNotification(STKItem alertItem) {
		// Opens the alert settings page for one item through the host's state loader.
		Bundle result = new Bundle();
		result.putString("FunctionType", "EventManager");
		result.putString("FunctionEvent", "AlertNotification");
		Bundle config = new Bundle();
		config.putParcelable("stkItem", alertItem);
		result.putBundle("Config", config);
		functionHost.loadState(result);
	}
	
	private void requestQuotes(boolean needAddDelay) {
		// Custom mode only: with no group keys the progress dialog is just dismissed.
		if (customKeys != null) {
			customRows = PublishTelegram.getInstance().groupStocksByMarket(customKeys);
			// The first five market rows' code strings joined, used both as the query and as the
			// push subscription list.
			String fieldIds = customRows[0][1] + customRows[1][1] + customRows[2][1] + customRows[3][1] + customRows[4][1];
			// Drops the old subscription before asking again, then re-arms autoRefresh.
			cancelTelegramPublish();
			autoRefresh = true;
			// dataReady opens the push gate now, and MSG_CHECK_RESULT enables buttons before the
			// reply arrives.
			dataReady = true;
			uiHandler2.sendEmptyMessage(MSG_CHECK_RESULT);
			// The long field list is requested only when SMALL_NC is shown; otherwise the builder
			// gets null.
			PublishTelegram.getInstance().sendStockQuery(PublishTelegram.getInstance().getCodeServiceType(customRows[0][0], true), QueryBuilder.getInstance().buildFieldsQuery(fieldIds, customFilter ? "0009,0005,0001,0101,0102,0010,0107,0110,0104,0116,0115,0105,0106,0112,"
					+ "0113,0002,0003,0004,0103,0108,0111,0124,0125,0114,0206,0109,0119,0120,0121,0122,0006,0301,0302,0008,0123,0138,0139,0140,0141,0131,0130,"
					+ "0012,0501,0502,0503,0504,0505,0506,0507,0508,0509,0510,0511,0512,0513,0514,0515,0516,0517,0518,0519,0520,0521,0522,0523,0524,0525,0526,"
					+ "0527,0528,0529,0530,0531,0532,0533,0534,0535,0536" : null), new Listener() {
				@Override
				public void onMessage(TelegramResponse teleRsp) {
					functionHost.dismissProgressDialog();
					if (teleRsp.resultCode == 0 && teleRsp.errorCode == 0) {
						// This reply is passed through PacketCodec2.decodeString before parsing,
						// unlike the other replies.
						StockBatch stockBatch = ParserTelegram.parse(ParserTelegram.ParserType.QUERY,
								PacketCodec2.decodeString(AppConfigHelper.copyAll(teleRsp.rawData)));
						Message delayMsg;
						if (stockBatch.totalCount > 0) {
							for (STKItem item : stockBatch.items) {
								delayMsg = new Message();
								delayMsg.what = itemPositions.getInt(item.code);
								delayMsg.obj = item;
								uiHandler.sendMessage(delayMsg);
								// Speech items are collected only on the first reply after a load,
								// while the first row's flag is "NO".
								if (true == customRows[0][2].equalsIgnoreCase("NO") && configBundle.getBoolean("Custom", false)) {
									customItems.add(item);
								}
							}
							secondaryDataSource.saveStocks(activity, groupId, stockBatch.items);
							// Flips the flag so later replies don't add duplicates, and hands the
							// list to the speech adapter.
							if (true == customRows[0][2].equalsIgnoreCase("NO")) {
								customRows[0][2] = "YES";
								customListAdapter.setItems(customItems);
							}
							dataLoaded = true;
							// register the push listener only once
							if (!NetworkManager.getInstance().containsPushListener(pushListener))
							{
								NetworkManager.getInstance().addPushListener(pushListener);
							}
							// the quote server's reply subscribes nothing (the RDX merge push did): the codes' pushes are asked of the push server
							PublishTelegram.getInstance().sendStocksByList(PublishTelegram.getInstance().getCodeServiceType(customRows[0][0], false), fieldIds);
							dataReady = true;
							uiHandler2.sendEmptyMessage(MSG_CHECK_RESULT);
						}
					}
				}

				@Override
				public void onDisconnect() {
					ToastUtil.showMessage(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
					functionHost.dismissProgressDialog();
				}
			});
			handleResultCode(0);
		} else {
			functionHost.dismissProgressDialog();
		}
		// Scrolls to the top 500 ms later, after the reply has had time to arrive.
		if (true == needAddDelay) {
			uiHandler2.sendEmptyMessageDelayed(MSG_SCROLL_TOP, 500);
		}
	}

    /********** Request Flow Method **********************************************************************************************************************************************************************************/
    // Queries each server's code list and updates the visible rows with the returned data.
    private void requestQuotes(String[] codes, Boolean isClaView) {
        if (codes != null) {
            int resultCode = 0;
            PublishTelegram publishTelegram = PublishTelegram.getInstance();
            customRows = publishTelegram.groupStocksByMarket(codes);
            // One query per market row with a non-empty code string. Only the last send's result
            // code reaches handleResultCode.
            for (int i = 0; i < customRows.length; i++) {
                if (customRows[i][1].length() > 0) {
                    resultCode = publishTelegram.sendStockQuery(publishTelegram.getCodeServiceType(customRows[i][0], true), QueryBuilder.getInstance().buildCommonStockQuery(customRows[i][1], true == customFilter ? "0001,0009,0005,0011,0012,0501,0502,0503,0504,0505,0506,0507,0508,0509,0510,0511,0512,0513,0514,0515,0516,0517,0518,0519,0520,0521,0522,0523,0524,0525,0526,0527,0528,0529,0530,0531,0532,0533,0534,0535,0536" : null), new Listener() {
                        @Override
                        public void onMessage(TelegramResponse telegramResponse) {
                            functionHost.dismissProgress();
                            if (telegramResponse.errorCode == 0 && telegramResponse.resultCode == 0) {
                                StockBatch sb = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, AppConfigHelper.copyAll(telegramResponse.rawData));
                                if (sb.items.size() > 0) {
                                    for (STKItem stkItem : sb.items) {
                                        // Row position of the returned code; uiHandler and row
                                        // views use the same index.
                                        int groupIndex = itemPositions.getInt(stkItem.code);
                                        int itemIndex = listView.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(groupIndex));
                                        ItemHolder itemHolder = null;
                                        if (itemIndex >= listView.getFirstVisiblePosition() && itemIndex < listView.getFirstVisiblePosition() + listView.getChildCount()) {
                                            itemHolder = (ItemHolder) listView.getChildAt(itemIndex - listView.getFirstVisiblePosition()).getTag();
                                        }
                                        // Only codes marked by pushes since the last cycle get
                                        // their nData copied into the stored item.
                                        if (checkedStates.containsKey(stkItem.code)) {
                                            if (stkItem.nData != null) {
                                                if (configBundle.getBoolean("Custom", false)) {
                                                    ((STKItem) arguments.getParcelable(customKeys[groupIndex])).nData = stkItem.nData;
                                                } else {
                                                    displayItems.get(groupIndex).nData = stkItem.nData;
                                                }
                                            }
                                            if (itemHolder != null) {
                                                // Binds the stored item, then queues
                                                // MSG_INVALIDATE_HOLDER so the redraw runs on
                                                // uiHandler2.
                                                itemHolder.dataText.setStkItem(configBundle.getBoolean("Custom", false) ? (STKItem) arguments.getParcelable(customKeys[groupIndex]) : displayItems.get(groupIndex));
                                                Message message = Message.obtain();
                                                message.what = MSG_INVALIDATE_HOLDER;
                                                message.obj = itemHolder;
                                                uiHandler2.sendMessage(message);
                                            }
                                        }
                                    }
                                }
                                // Any successful reply clears every marked code.
                                checkedStates.clear();
                            }
                            // Re-arms the background loop whatever the reply held.
                            checkPending = true;
                        }

                        @Override
                        public void onDisconnect() {
                            ToastUtil.show(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                            checkPending = true;
                            functionHost.dismissProgress();
                        }
                    });
                }
            }
            handleResultCode(resultCode);
        } else {
            // Nothing to query: the loop is re-armed at once.
            checkPending = true;
        }

        if (true == isClaView) {
            uiHandler2.sendEmptyMessageDelayed(MSG_SCROLL_TOP, 500);
        }
    }

    /**
     * This method sends quote request depends on current status.
     */
    private void requestGroupData() {
        if (expandableListView != null) {
            // Keeps the group menu's single group expanded.
            for (int i = 0; i < groupMenuAdapter.getGroupCount(); i++) {
                expandableListView.expandGroup(i);
            }
        }
        // Custom lists re-query through MSG_REFRESH_DATA after 100 ms; other lists ask for one
        // page.
        if (configBundle.getBoolean("Custom", false)) {
            uiHandler2.sendEmptyMessageDelayed(MSG_REFRESH_DATA, 100);
        } else {
            if (currentGroupKey != null) {
                functionHost.showLoading();
                int resultCode;
                PublishTelegram.getInstance();
                if (customFilter) {
                    // Range query from pageIndex × gridOffset for gridOffset items: page 2 of 20
                    // starts at 40.
                    resultCode = PublishTelegram.getInstance().sendStockQuery(PublishTelegram.getInstance().getCodeServiceType(currentGroupKey, true), QueryBuilder.getInstance().buildRangeDefault(currentGroupKey, pageIndex * gridOffset, gridOffset), internationalQueryListener);
                } else {
                    if (eventFlag) {
                        resultCode = PublishTelegram.getInstance().sendStockQuery(PublishTelegram.getInstance().getCodeServiceType(currentGroupKey, true), QueryBuilder.getInstance().buildRangeDefault(currentGroupKey, pageIndex * gridOffset, gridOffset), internationalQueryListener);
                    } else {
                        resultCode = PublishTelegram.getInstance().sendStockQuery(PublishTelegram.getInstance().getCodeServiceType(currentGroupKey, true), QueryBuilder.getInstance().buildRangeDefault(currentGroupKey, pageIndex * gridOffset, gridOffset), internationalQueryListener);
                    }
                }
                // Passes the send result on to the base class.
                handleResultCode(resultCode);
            }
        }
    }
	private String[] customKeysGroup;
	private Bundle mPosition;
	private String[] originalCustomKeys;
	private Bundle mPositionTW;
	private int groupOffset;
	private boolean crossExchangeFlag;
	private int lastRequestId;
	private boolean isHKQuote;
	private String internationalGroupCode;
	private int groupIndex;
	private Handler handler;

	private void setupActionBar(LayoutInflater inflater, ViewGroup container) {
		// The system action bar shows only the custom view built below.
		getActionBar().show();
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setBackgroundDrawable(null);
		if (configBundle.getBoolean("Custom", false)) {
			// Custom lists: the title is the group name with an arrow; right_two switches list
			// mode and right opens the editor.
			actionBarView = inflater.inflate(LayoutRes.actionbar_normal_v2, container, false);
			actionBarView.setBackgroundColor(SkinUtility.resolve(ThemeColor.actionBarBackground));

			titleView = (TextView) actionBarView.findViewById(ViewIds.text);
			titleView.setText(groupNames.getString(groupId));

			Drawable rightArrow = activity.getResources().getDrawable(DrawableRes.btn_more_down_v3);
			rightArrow.setBounds(0, 0, DisplayUtil.dpToPx(activity, 16), DisplayUtil.dpToPx(activity, 16));

			titleView.setCompoundDrawablePadding(DisplayUtil.dpToPx(activity, 5));
			titleView.setCompoundDrawables(null, null, rightArrow, null);
			titleView.setTextColor(Color.WHITE);

			actionBarView.findViewById(ViewIds.right_two).setBackgroundResource(DrawableRes.icon_mutiple_quote);
			actionBarView.findViewById(ViewIds.right_two).setVisibility(View.VISIBLE);
			// The action buttons start disabled; enableActionButtons turns them on after the first
			// check.
			actionBarView.findViewById(ViewIds.right_two).setEnabled(false);
			actionBarView.findViewById(ViewIds.right_two).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					switchListMode();
				}
			});

			((Button) actionBarView.findViewById(ViewIds.right)).setBackgroundResource(DrawableRes.btn_actionbar_setting);
			((Button) actionBarView.findViewById(ViewIds.right)).setVisibility(View.VISIBLE);
			((Button) actionBarView.findViewById(ViewIds.right)).setEnabled(false);

			((Button) actionBarView.findViewById(ViewIds.right)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The editor opens only while editMode is set, and the flag is cleared on
					// entry.
					if (editMode) {
						editMode = false;
						Bundle intents = new Bundle();
						intents.putString("FunctionType", "EventManager");
						intents.putString("FunctionEvent", "FinanceListEditManager");
						Bundle config = new Bundle();
						config.putString("Gid", groupId);
						config.putString("GroupName", groupNames.getString(groupId));
						config.putStringArray("GroupItemCode", customKeys);
						config.putParcelable("GroupItemData", arguments);
						intents.putBundle("Config", config);
						functionHost.loadState(intents);
					}
				}
			});

			titleView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closeDrawer();

					// Each title tap flips the tab strip between shown and hidden, swapping arrow
					// and color.
					headerExpanded = !headerExpanded; // 設定是否展開
					if (headerExpanded) {
						Drawable rightArrow = activity.getResources().getDrawable(DrawableRes.btn_more_up_v3);
						rightArrow.setBounds(0, 0, DisplayUtil.dpToPx(activity, 16), DisplayUtil.dpToPx(activity, 16));

						titleView.setCompoundDrawables(null, null, rightArrow, null);
						titleView.setTextColor(0xff00aeff);

						headerView.findViewById(ViewIds.finance_list_manager_header_group).setVisibility(View.VISIBLE);

					} else {
						Drawable rightArrow = activity.getResources().getDrawable(DrawableRes.btn_more_down_v3);
						rightArrow.setBounds(0, 0, DisplayUtil.dpToPx(activity, 16), DisplayUtil.dpToPx(activity, 16));

						titleView.setCompoundDrawables(null, null, rightArrow, null);
						titleView.setTextColor(Color.WHITE);

						headerView.findViewById(ViewIds.finance_list_manager_header_group).setVisibility(View.GONE);
					}
				}
			});

			titleView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// On touch down the title already takes the color the click will set, and
					// false lets the click run.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						if (headerExpanded) {
							((TextView) v).setTextColor(Color.WHITE);
						} else {
							((TextView) v).setTextColor(0xff00aeff);
						}
					}
					return false;
				}
			});

		} else if (configBundle.getBoolean("Hot", false)) {
			// Hot lists share the custom layout. The settings button exists but stays invisible.
			actionBarView = inflater.inflate(LayoutRes.actionbar_normal_v2, container, false);
			actionBarView.setBackgroundColor(SkinUtility.resolve(ThemeColor.actionBarBackground));

			titleView = (TextView) actionBarView.findViewById(ViewIds.text);
			titleView.setText(configBundle.getString("FunctionName"));

			titleView.setTextColor(Color.WHITE);
			Drawable rightArrow = activity.getResources().getDrawable(DrawableRes.btn_more_down_v3);
			rightArrow.setBounds(0, 0, DisplayUtil.dpToPx(activity, 16), DisplayUtil.dpToPx(activity, 16));

			titleView.setCompoundDrawablePadding(DisplayUtil.dpToPx(activity, 5));
			titleView.setCompoundDrawables(null, null, rightArrow, null);

			actionBarView.findViewById(ViewIds.right_two).setBackgroundResource(DrawableRes.icon_mutiple_quote);
			actionBarView.findViewById(ViewIds.right_two).setVisibility(View.VISIBLE);
			actionBarView.findViewById(ViewIds.right_two).setEnabled(false);
			actionBarView.findViewById(ViewIds.right_two).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					switchListMode();
				}
			});

			((Button) actionBarView.findViewById(ViewIds.right)).setBackgroundResource(DrawableRes.btn_actionbar_setting);
			((Button) actionBarView.findViewById(ViewIds.right)).setVisibility(View.INVISIBLE);
			((Button) actionBarView.findViewById(ViewIds.right)).setEnabled(false);
			((Button) actionBarView.findViewById(ViewIds.right)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (editMode) {
						editMode = false;
						Bundle intents = new Bundle();
						intents.putString("FunctionType", "EventManager");
						intents.putString("FunctionEvent", "FinanceListEditManager");
						Bundle config = new Bundle();

						config.putString("Gid", groupId);
						config.putString("GroupName", groupNames.getString(groupId));
						config.putStringArray("GroupItemCode", customKeys);
						config.putParcelable("GroupItemData", arguments);

						intents.putBundle("Config", config);
						functionHost.loadState(intents);
					}
				}
			});

			titleView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closeDrawer();

					headerExpanded = !headerExpanded; // 設定是否展開
					if (headerExpanded) {
						Drawable rightArrow = activity.getResources().getDrawable(DrawableRes.btn_more_up_v3);
						rightArrow.setBounds(0, 0, DisplayUtil.dpToPx(activity, 16), DisplayUtil.dpToPx(activity, 16));

						titleView.setCompoundDrawables(null, null, rightArrow, null);
						titleView.setTextColor(0xff00aeff);

						headerView.findViewById(ViewIds.finance_list_manager_header_group).setVisibility(View.VISIBLE);

					} else {
						Drawable rightArrow = activity.getResources().getDrawable(DrawableRes.btn_more_down_v3);
						rightArrow.setBounds(0, 0, DisplayUtil.dpToPx(activity, 16), DisplayUtil.dpToPx(activity, 16));

						titleView.setCompoundDrawables(null, null, rightArrow, null);
						titleView.setTextColor(Color.WHITE);

						headerView.findViewById(ViewIds.finance_list_manager_header_group).setVisibility(View.GONE);
					}

				}
			});
			titleView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						if (headerExpanded) {
							((TextView) v).setTextColor(Color.WHITE);
						} else {
							((TextView) v).setTextColor(0xff00aeff);
						}
					}
					return false;
				}
			});

		} else {

			// A cross-exchange list with isFirstLoad uses the long-button layout.
			if (isFirstLoad && crossExchangeSwitch) {
				actionBarView = inflater.inflate(LayoutRes.actionbar_normal_v2_long_button, container, false);
			} else if (hasCustomList || hasShowList) {
				actionBarView = inflater.inflate(LayoutRes.actionbar_normal_v2, container, false);
			} else {
				actionBarView = inflater.inflate(LayoutRes.actionbar_normal_v2, container, false);
			}
			titleView = (TextView) actionBarView.findViewById(ViewIds.text);
			headerView.findViewById(ViewIds.finance_list_manager_header_group).setVisibility(View.VISIBLE);

			if (configBundle.getBoolean("Internation", false)) {
				titleView.setText(layoutProperties.getProperty("INTERNATIONAL_TITLE"));
			} else {
				titleView.setText(configBundle.getString("FunctionName"));
			}

			Button btnRight = (Button) actionBarView.findViewById(ViewIds.right);

			// For isFirstLoad the settings button moves to right_two, freeing right for
			// cross-exchange.
			if (isFirstLoad) {
				btnRight.setVisibility(View.GONE);
				btnRight = (Button) actionBarView.findViewById(ViewIds.right_two);
				btnRight.setVisibility(View.VISIBLE);
			}

			if (isFirstLoad) {
				if (crossExchangeSwitch) {

					Button btnRightFour = (Button) actionBarView.findViewById(ViewIds.right);

					btnRightFour.setVisibility(View.VISIBLE);
					btnRightFour.setEnabled(false);
					btnRightFour.setBackgroundResource(SkinUtility.resolve(ThemeColor.longButtonBackground));
					btnRightFour.setText(layoutProperties.getProperty("CrossExchangeFragment", "\u4ea4\u53c9\u532f\u7387"));

					btnRightFour.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Cross-exchange opens with the current displayItems and market.
							crossExchangeFlag = false;
							Bundle intents = new Bundle();
							intents.putString("FunctionType", "EventManager");
							intents.putString("FunctionEvent", "CrossExchangeV2");
							Bundle config = new Bundle();
							config.putParcelableArrayList("ItemSet", displayItems);
							config.putString("MarketType", configBundle.getString("MarketType"));
							config.putString("FunctionName", configBundle.getString("FunctionName"));
							config.putString("InternationalGroupCode", internationalGroupCode);
							intents.putBundle("Config", config);
							functionHost.loadState(intents);
						}
					});

				}

				btnRight.setBackgroundResource(DrawableRes.btn_actionbar_setting);
				btnRight.setVisibility(View.VISIBLE);
				btnRight.setEnabled(false);
				btnRight.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						crossExchangeFlag = false;
						// The editor gets the stored lists under the "0501"-suffixed keys.
						String customValue = SqliteCacheUtil.loadString(activity, "CUSTOMERINTERNATIONLIST0501");
						customInternationalCodes = customValue.split(",");

						String logoValue = SqliteCacheUtil.loadString(activity, "SHOWINTERNATIONLIST0501");
						codeList = logoValue.split(",");

						Bundle intents = new Bundle();
						intents.putString("FunctionType", "EventManager");
						intents.putString("FunctionEvent", "InternationalListEditManager");
						Bundle config = new Bundle();
						config.putStringArray("OrignalInternationalName", customInternationalCodes);
						config.putStringArray("ShowInternationalName", codeList);
						config.putString("InternationalGroupCode", internationalGroupCode);
						intents.putBundle("Config", config);
						functionHost.loadState(intents);
					}
				});

				actionBarView.findViewById(ViewIds.right_three).setBackgroundResource(DrawableRes.icon_mutiple_quote);
				actionBarView.findViewById(ViewIds.right_three).setVisibility(View.VISIBLE);
				actionBarView.findViewById(ViewIds.right_three).setEnabled(false);
				actionBarView.findViewById(ViewIds.right_three).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						switchListMode();
					}
				});

			} else {
				if (hasCustomList) {
					btnRight.setBackgroundResource(DrawableRes.btn_actionbar_setting);
					btnRight.setVisibility(View.VISIBLE);
					btnRight.setEnabled(false);

					btnRight.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							crossExchangeFlag = false;
							// This variant uses the unsuffixed keys, matching what
							// internationalQueryListener saves for hasCustomList.
							String customValue = SqliteCacheUtil.loadString(activity, "CUSTOMERINTERNATIONLIST");
							customInternationalCodes = customValue.split(",");

							String logoValue = SqliteCacheUtil.loadString(activity, "SHOWINTERNATIONLIST");
							codeList = logoValue.split(",");

							Bundle intents = new Bundle();
							intents.putString("FunctionType", "EventManager");
							intents.putString("FunctionEvent", "InternationalListEditManager");
							Bundle config = new Bundle();
							config.putStringArray("OrignalInternationalName", customInternationalCodes);
							config.putStringArray("ShowInternationalName", codeList);
							config.putString("InternationalGroupCode", internationalGroupCode);
							intents.putBundle("Config", config);
							functionHost.loadState(intents);

						}
					});

					actionBarView.findViewById(ViewIds.right_two).setBackgroundResource(DrawableRes.icon_mutiple_quote);
					actionBarView.findViewById(ViewIds.right_two).setVisibility(View.VISIBLE);
					actionBarView.findViewById(ViewIds.right_two).setEnabled(false);
					actionBarView.findViewById(ViewIds.right_two).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							switchListMode();
						}
					});

				} else {

					if (hasShowList) {
						btnRight.setBackgroundResource(DrawableRes.btn_actionbar_setting);
						btnRight.setVisibility(View.VISIBLE);
						btnRight.setEnabled(false);

						btnRight.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								crossExchangeFlag = false;
								// This variant uses the "0504"-suffixed keys.
								String customValue = SqliteCacheUtil.loadString(activity, "CUSTOMERINTERNATIONLIST0504");
								customInternationalCodes = customValue.split(",");

								String logoValue = SqliteCacheUtil.loadString(activity, "SHOWINTERNATIONLIST0504");
								codeList = logoValue.split(",");

								Bundle intents = new Bundle();
								intents.putString("FunctionType", "EventManager");
								intents.putString("FunctionEvent", "InternationalListEditManager");
								Bundle config = new Bundle();
								config.putStringArray("OrignalInternationalName", customInternationalCodes);
								config.putStringArray("ShowInternationalName", codeList);
								config.putString("InternationalGroupCode", internationalGroupCode);
								intents.putBundle("Config", config);
								functionHost.loadState(intents);

							}
						});

						actionBarView.findViewById(ViewIds.right_two).setBackgroundResource(DrawableRes.icon_mutiple_quote);
						actionBarView.findViewById(ViewIds.right_two).setVisibility(View.VISIBLE);
						actionBarView.findViewById(ViewIds.right_two).setEnabled(false);
						actionBarView.findViewById(ViewIds.right_two).setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								switchListMode();
							}
						});

					} else {
						// A plain market list only gets the list-mode button.
						btnRight.setBackgroundResource(DrawableRes.icon_mutiple_quote);
						btnRight.setVisibility(View.VISIBLE);
						btnRight.setEnabled(false);
						btnRight.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								switchListMode();
							}
						});
					}
				}
			}

		}

		getActionBar().setCustomView(actionBarView);
	}

	private void loadGroupItems() {
		// The group id comes from the key written by selectTab and childClickListener.
		groupId = SqliteCacheUtil.loadString(activity, "GID_" + CommonInfo.appVersion + "_" + CommonInfo.token);

		BehaviorUtility.getInstance().addSimpleEvent("FinanceListManagerB", "grp_id", groupId);
		// Integer.valueOf needs decimal text, so groupId "3" gives groupIndex 2.
		groupIndex = Integer.valueOf(groupId) - 1;

		if (primaryDataSource.getGroupBundle(activity) != null) {
			// Both fields point at the same stored array.
			originalCustomKeys = customKeys = primaryDataSource.getGroupBundle(activity).getStringArray(groupId);
		} else {
			customKeys = null;
			originalCustomKeys = null;
		}

		// With no keys an existing bundle is emptied; otherwise a new bundle is made.
		if (customKeys == null && arguments != null) {
			arguments.clear();
		} else {
			arguments = new Bundle();
		}
		// Positions are rebuilt in group order.
		if (itemPositions != null) {
			itemPositions.clear();
		} else {
			itemPositions = new Bundle();
		}

		if (customKeys != null) {

			STKItem data = null;
			String[] columnValue = secondaryDataSource.getStockNamesByGroup(activity, groupId);
			String[] columnValue2 = secondaryDataSource.getMarketTypesByGroup(activity, groupId);

			for (int i = 0; i < customKeys.length; i++) {
				data = new STKItem();
				data.code = customKeys[i];

				// The first Level-2 stock turns on pull-down, and it stays on for the rest of the
				// loop.
				if (!pullDownEnabled) {
					if (CommonInfo.isLevel2Stock(data)) {
						pullDownEnabled = true;
					}
				}

				if (listView != null) {
					listView.setPullDownEnable(pullDownEnabled);
				}

				if (null == columnValue) {
					data.name = customKeys[i];
				} else {
					// Cached names fill the placeholder items. If the cached arrays are shorter
					// than customKeys, the catch below handles the overrun.
					try {

						data.name = columnValue[i];
						if (null != columnValue2) {
							data.name2 = AppConfigHelper.splitStockCode(columnValue[i], columnValue2[i], data);
						}
					} catch (IndexOutOfBoundsException e2) {
						// After the first overrun columnValue is null, so every later item uses
						// its code as its name.
						data.name2 = null;
						columnValue = null;
					}
				}

				arguments.putParcelable(customKeys[i], data);
				itemPositions.putInt(customKeys[i], i);
			}
		}
	}

	private void enableActionButtons() {
		// Enables whichever action buttons this layout has, by tag or by id.
		if (actionBarView.findViewWithTag("BtnRight") != null) {
			actionBarView.findViewWithTag("BtnRight").setEnabled(true);
		}
		if (actionBarView.findViewWithTag("ImgBtnRight") != null) {
			actionBarView.findViewWithTag("ImgBtnRight").setEnabled(true);
		}
		if (actionBarView.findViewById(ViewIds.right) != null) {
			actionBarView.findViewById(ViewIds.right).setEnabled(true);
		}
		if (actionBarView.findViewById(ViewIds.right_two) != null) {
			actionBarView.findViewById(ViewIds.right_two).setEnabled(true);
		}
		if (actionBarView.findViewById(ViewIds.right_two) != null) {
			actionBarView.findViewById(ViewIds.right_two).setEnabled(true);
		}
		if (actionBarView.findViewById(ViewIds.right_three) != null) {
			actionBarView.findViewById(ViewIds.right_three).setEnabled(true);
		}
	}

	/** Asked by the host after a setting is saved: the current group is requested again. */
	@Override
	public void onRefresh() {
		requestGroupData();
	}

	@Override
	public void onResume() {
		super.onResume();
		// A row opens its stock page once per showing of the list (see the row's click).
		crossExchangeFlag = true;
		// Starts the one-minute re-check loop unless a tick is already queued.
		if (!backgroundHandler.hasMessages(0)) {
			checkPending = true;
			backgroundHandler.sendEmptyMessageDelayed(0, 60 * 1000);
		}
		FingerprintHelper.getInstance().setEnabled(true);
		// Custom lists always reload. Other lists reload only when the market's push connection,
		// or "E" for overseas, is up.
		if (configBundle.getBoolean("Custom", false)) {
			requestGroupData();
		} else {
			if (currentGroupKey != null) {
				if (eventFlag && NetworkManager.getInstance().isConnected("E")) {
					requestGroupData();
				} else if (NetworkManager.getInstance().isConnected(PublishTelegram.getInstance().getCodeServiceType(currentGroupKey, true))) {
					requestGroupData();
				}
			}
		}
		// The overlay is added only for custom lists while the stock service is back in the
		// foreground.
		if (PluginRegistry.stockService.isActiveBack() && configBundle.getBoolean("Custom", false)) {
			setupOverlayWindow();
		}

		// The tips point at the left button and the tab strip, in that order.
		tipViews = new ArrayList<View>();
		tipViews.add(0, actionBarView.findViewById(ViewIds.left));
		tipViews.add(1, headerView.findViewById(ViewIds.finance_list_manager_header_group));
		showTips("FinanceListManagerV3");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// onCreate reads these keys back in place of defaults when state exists.
		outState.putStringArray("ColumnName", columnKeys2);
		outState.putBundle("PositionTW", mPositionTW);
		outState.putBundle("mCustomItemData", arguments);
		outState.putBundle("Position", itemPositions);
		outState.putSerializable("SoundData", customItems);
		outState.putBoolean("isScrollTo", isDragging);
		outState.putInt("scrollYPos", savedFirstPosition);
		outState.putInt("scrollYTop", savedTopOffset);
		outState.putInt("scrollXPos", scrollXPos);

		outState.putBoolean("isTouchName", dataReady2);
		outState.putBoolean("enablePullDown", pullDownEnabled);

		outState.putInt("titleTapCount", lastRequestId);
		outState.putString("titleTag", lastCode);

		// Key names differ from the fields: "total" holds columnWidth, "len" gridOffset,
		// "startIndex" pageIndex.
		outState.putInt("total", columnWidth);
		outState.putInt("count", count);
		outState.putInt("len", gridOffset);
		outState.putInt("startIndex", pageIndex);
		outState.putInt("totalPage", colIndex);

		outState.putBoolean("isUSQuote", isCodeDisplay);
		outState.putBoolean("isCNQuote", hasFilter);
		outState.putBoolean("isHKQuote", isHKQuote);
		outState.putBoolean("isFutures", isFutures);
		outState.putBoolean("isOption", isOption);
	}
    /**
     * sortItems' comparator returns this for a key it has no rule for.
     */
    private static final int DEFAULT_SORT_ORDER = -79979;
    private FinanceSpeaker soundManager;
    private boolean isRefreshing;
    private int groupHeight;
    private Bundle customListBundle;
    private Bundle positionBundle;
    private int currentIndex;
    private boolean isTouchName;
    private int titleOffset;
    private String sortField;
    private boolean isAscending;
    private boolean stockDescTagSetting;
    private int totalPage;
    private boolean isUSQuote;
    private boolean isCNQuote;
    private String internationalMarket;

    @Override
    public boolean isOverSea() {
        return eventFlag;
    }

    @Override
    public boolean isSupportedQuote() {
        return secondaryDataSource.isListEnabled(getActivity());
    }

    @Override
    public boolean isFutures() {
        return isFutures;
    }

    @Override
    public boolean shouldShowBusy() {
        return true;
    }

    @Override
    protected void onDataReceived(Record response) {
        // An empty record triggers a new request; otherwise the progress dialog is closed.
        if ((response.count == 0)) {
            requestGroupData();
        } else {
            functionHost.dismissProgressDialog();
        }
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Restores the tab strip scroll once the activity exists.
        uiHandler2.sendEmptyMessage(MSG_SCROLL_TAB);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request 101 outside custom mode opens the add dialog with the listed items, or asks to
        // wait while nothing is loaded.
        if (!configBundle.getBoolean("Custom") && requestCode == 101) {
            if (displayItems == null) {
                ToastUtil.show(activity,
                        layoutProperties.getProperty("DATA_LOADING_PLEASE_WAIT"));
                return;
            }
            Bundle b = new Bundle();
            b.putString("FunctionType", "EventManager");
            b.putString("FunctionEvent", "AddCustomList");
            Bundle c = new Bundle();
            FunctionRouter.putFuturesOptionFlags(c, selfFragment);
            c.putParcelableArrayList("ItemSet", displayItems);
            b.putBundle("Config", c);
            functionHost.loadState(b);
        } else if (requestCode == 100) {
            listAdapter.notifyDataSetChanged();
        } else {
            // Other request codes use the add-custom popup, which returns the chosen items itself.
            AddCustomDialog.show3(activity, new AddCustomDialog.Callback() {

                @Override
                public void onResult(ArrayList<STKItem> result) {
                    Bundle b = new Bundle();
                    b.putString("FunctionType", "EventManager");
                    b.putString("FunctionEvent", "AddCustomList");
                    Bundle c = new Bundle();
                    c.putParcelableArrayList("ItemSet", result);
                    b.putBundle("Config", c);
                    functionHost.loadState(b);
                }

                @Override
                public void onError() {
                    functionHost.showFullScreenProgress(null);
                }

                @Override
                public void onDismiss() {
                    functionHost.dismissProgressDialog();
                }
            });
        }
    }

    @Override
    public boolean isLetterMarket() {
        // True only for a one-letter uppercase id: "A" yes, "AB" or "3" no.
        return !TextUtils.isEmpty(groupId) && groupId.matches("[A-Z]");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hash identifies this fragment's entry registered in StockAppUtils for the chart
        // page.
        compositeKey = hashCode();
        float screenWidth = DisplayUtil.getWidth(activity);
        float screenHeight = DisplayUtil.getHeight(activity);
        FinanceRowLayout.setScreenSize(activity, screenWidth, screenHeight);
        FinanceDataLayout.setScreenSize(activity, screenWidth, screenHeight);
        FinanceTextView.setScreenSize(activity, screenWidth, screenHeight);
        layoutProperties = AppConfigHelper.getMessageProperties(activity);
        stringProperties = AppConfigHelper.getConfigProperties(activity);
        // The thread installs its own looper and replaces uiHandler, so push updates run off the
        // main thread from then on.
        new ItemLoaderThread().start();
        // Bundle.getInt gives 0 for a missing key, so the default tab is 0.
        if (configBundle != null && configBundle.getInt("tabIndex") >= 0)
            groupCount = configBundle.getInt("tabIndex");
        else
            groupCount = 0;
        // A fresh start builds defaults; a restored one reads the keys written in
        // onSaveInstanceState.
        if (savedInstanceState == null) {
            pendingArgs = new Bundle();
            itemPositions = new Bundle();
            arguments = new Bundle();
            columnKeys2 = StockItemHelper.loadColumnNamesForMode(activity, 0);
            if (configBundle.getBoolean("Custom", false)) {
                customItems = new ArrayList<STKItem>();
                // The speech object serves as both sound manager and custom list adapter.
                customListAdapter = soundManager = new FinanceSpeaker(activity);
            }
            isDragging = false;
            savedFirstPosition = 0;
            savedTopOffset = 0;
            scrollXPos = 0;
            isTouchName = false;
            pullDownEnabled = false;
            columnWidth = 0;
            count = 0;
            totalPage = 0;
            String len = null;
            // ListCount must be present and decimal, or parseInt throws.
            try {
                len = stringProperties.getProperty("ListCount");
            } catch (Exception e) {
                len = (String) stringProperties.get("ListCount");
            }
            // The page length is also the per-request range size.
            gridOffset = Integer.parseInt(len);
            pageIndex = 0;
            isUSQuote = configBundle.getBoolean("isUSQuote");
            isFutures = configBundle.getBoolean("isFutures");
            isOption = configBundle.getBoolean("isOption");
            isHKQuote = configBundle.getBoolean("isHKQuote");// 是否港股报价
            isCNQuote = configBundle.getBoolean("isCNQuote");// 是否大陆指数
        } else {
            if (configBundle.getBoolean("Custom", false)) {
                if (soundManager == null)
                    customListAdapter = soundManager = new FinanceSpeaker(activity);
            }
            // Restored state replaces the bundles and lists with the saved copies.
            customItems = savedInstanceState.getParcelableArrayList("SoundData");
            columnKeys2 = savedInstanceState.getStringArray("ColumnName");
            pendingArgs = savedInstanceState.getBundle("PositionTW");
            itemPositions = savedInstanceState.getBundle("Position");
            arguments = savedInstanceState.getBundle("mCustomItemData");
            isDragging = savedInstanceState.getBoolean("isScrollTo");
            savedFirstPosition = savedInstanceState.getInt("scrollYPos");
            savedTopOffset = savedInstanceState.getInt("scrollYTop");
            scrollXPos = savedInstanceState.getInt("scrollXPos");
            isTouchName = savedInstanceState.getBoolean("isTouchName");
            pullDownEnabled = savedInstanceState.getBoolean("enablePullDown");
            columnWidth = savedInstanceState.getInt("total");
            count = savedInstanceState.getInt("count");
            gridOffset = savedInstanceState.getInt("len");
            pageIndex = savedInstanceState.getInt("startIndex");
            totalPage = savedInstanceState.getInt("totalPage");
            isUSQuote = savedInstanceState.getBoolean("isUSQuote");
            isFutures = savedInstanceState.getBoolean("isFutures");
            isOption = savedInstanceState.getBoolean("isOption");
            isCNQuote = savedInstanceState.getBoolean("isCNQuote");// 是否大陆指数
            isHKQuote = savedInstanceState.getBoolean("isHKQuote");
        }
        isSliding = false;
        hasData = false;
        isRefreshing = false;
        // Pull-down limit and text threshold, derived from the screen height.
        firstVisibleGroup = (int) (DisplayUtil.getHeight(activity) / 15.0f);
        firstVisibleChild = (int) (DisplayUtil.getHeight(activity) / 24.0f);
        customFilter = false;
        // The background re-check and long field lists depend on showing SMALL_NC.
        for (String key : columnKeys2) {
            if (key.equals("SMALL_NC")) {
                customFilter = true;
            }
        }
        // Columns beyond the first three can be scrolled to: 7 columns give 4, 2 columns clamp to
        // 0.
        titleOffset = columnKeys2.length - 3;
        if (titleOffset < 0) {
            titleOffset = 0;
        }
        // One third of 48 dp.
        groupHeight = DisplayUtil.dpToPx(activity, 48) / 3;
        EncryptedPreferences preferences = new EncryptedPreferences(activity);
        preferences.load();
        stockDescTagSetting = preferences.getBoolean("StockDescriptionTagSetting", false);
        defaultTabColor = SkinUtility.getColor(ThemeColors.TAB_COLOR);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before the base view is created.
        shouldRegister = true;
        super.onCreateView(inflater, container, savedInstanceState);
        hasCustomList = false;
        hasShowList = false;
        // The column list is reread on each view creation, replacing any restored list.
        String[] columnKeys = StockItemHelper.loadColumnNamesForMode(activity, 0);
        columnKeys2 = columnKeys;
        customFilter = false;
        for (String key : columnKeys) {
            if (key.equals("SMALL_NC")) {
                customFilter = true;
            }
        }
        titleOffset = columnKeys2.length - 3;
        if (titleOffset < 0) {
            titleOffset = 0;
        }
        functionHost.resetState();
        functionHost.setCancelable(true);
        //国际站
        if (configBundle.getBoolean("Internation", false)) {
            // 国际站大盘分类代码表
            internationalCodes = stringProperties.getProperty("INTERNATIONAL_Code").split(",");
            // 国际站大盘分类
            internationalNames = stringProperties.getProperty("INTERNATIONAL_Name").split(",");
            // The selected tab fills MarketType and FunctionName used later as currentGroupKey and
            // title.
            configBundle.putString("MarketType", internationalCodes[groupCount]);
            configBundle.putString("FunctionName", internationalNames[groupCount]);
            // The market code picks which cached list keys the page uses.
            if (internationalCodes[groupCount].equals("0502")) {
                hasCustomList = true;
                internationalMarket = "0502";
            } else {
                hasCustomList = false;
            }
            if (internationalCodes[groupCount].equals("0504")) {
                hasShowList = true;
                internationalMarket = "0504";
            } else {
                hasShowList = false;
            }
            if (internationalCodes[groupCount].equals("0501")) {
                firstLoad = true;
                internationalMarket = "0501";
            }
        }
        // The screen is split into four columns: 1080 px gives 270 px each.
        columnWidth2 = (int) (DisplayUtil.getWidth(activity) / 4);
        View rootView = inflater.inflate(LayoutRes.fragment_finance_list_manager_v3, container, false);
        headerView = rootView;
        View mainLayout = headerView.findViewById(ViewIds.finance_list_manager_main_layout);
        mainLayout.getLayoutParams().width = (int) DisplayUtil.getWidth(activity);
        headerView.setBackgroundColor(SkinUtility.getColor(ThemeColors.BACKGROUND_COLOR));
        //pulltoRefresh上拉下拉刷新的布局
		LinearLayout headerLayout = (LinearLayout) headerView.findViewById(ViewIds.finance_list_manager_header);
		contentLayout = headerLayout;
		// The pull header is an eighth of the screen tall and four columns wide.
		headerLayout.getLayoutParams().height = (int) (DisplayUtil.getHeight(activity) / 8.0f);
        headerLayout.getLayoutParams().width = columnWidth2 * 4;
        ProgressBar progressBar = (ProgressBar) headerLayout.findViewById(ViewIds.finance_list_maamger_header_progressbar);
        LinearLayout.LayoutParams progressbarParams = (LinearLayout.LayoutParams) progressBar.getLayoutParams();
        progressbarParams.width = columnWidth2 / 4;
        progressbarParams.height = columnWidth2 / 4;
        progressBar.setLayoutParams(progressbarParams);
        TextView textView = (TextView) headerLayout.findViewById(ViewIds.finance_list_maamger_header_text);
        DisplayUtil.setAutoText(textView, layoutProperties.getProperty("PULL_REFRESH_HEADER_PULL_TO_UPDATE", "下拉可刷新"),
                columnWidth2 * 2, DisplayUtil.dpToPx(activity, 14));
        // Custom lists set IS_CUSTOM, load the group, then read names and ids and stop any speech
        // in progress.
        if (configBundle.getBoolean("Custom", false)) {
            SettingsStore.extras.putBoolean("IS_CUSTOM", true);
            loadGroupItems();
            CustomListService list = secondaryDataSource;
            groupNames = list.getListBundle(this.activity, EnumSet.CustomListType.ALL);
            ArrayList customGroupNames = list.getListNames(this.activity, EnumSet.CustomListType.ALL);
            columnNames = (String[]) customGroupNames.toArray(new String[customGroupNames.size()]);
            //clear sound
            FinanceSpeaker sm = soundManager;
            if (sm != null) {
                sm.stopPlayback();
            }
        } else {
            // Other lists show full-screen progress; internationalQueryListener closes it with the
            // reply.
            functionHost.showFullScreenProgress(null);
            // Reads the cached code and name lists for the tab, in order hasCustomList, firstLoad,
            // hasShowList.
            if (hasCustomList) {
                currentCode = SqliteCacheUtil.loadString(activity, "CUSTOMERINTERNATIONLIST");
                currentName = SqliteCacheUtil.loadString(activity, "SHOWINTERNATIONLIST");
                if (currentCode != null) {
                    customInternationalCodes = currentCode.split(",");
                }
                if (currentName != null) {
                    codeList = currentName.split(",");
                }
            }
            else if (firstLoad) {
                currentCode = SqliteCacheUtil.loadString(activity, "CUSTOMERINTERNATIONLIST0501");
                currentName = SqliteCacheUtil.loadString(activity, "SHOWINTERNATIONLIST0501");
                if (currentCode != null) {
                    customInternationalCodes = currentCode.split(",");
                }
                if (currentName != null) {
                    codeList = currentName.split(",");
                }
            }
            else if (hasShowList) {
                currentCode = SqliteCacheUtil.loadString(activity, "CUSTOMERINTERNATIONLIST0504");
                currentName = SqliteCacheUtil.loadString(activity, "SHOWINTERNATIONLIST0504");
                if (currentCode != null) {
                    customInternationalCodes = currentCode.split(",");
                }
                if (currentName != null) {
                    codeList = currentName.split(",");
                }
            }

            // displayItems is reused and emptied, keeping the adapter's list object.
            if (displayItems == null) {
                displayItems = new ArrayList<STKItem>();
            }
            if (displayItems.size() > 0) {
                displayItems.clear();
            }
            // MarketType becomes currentGroupKey, the key for queries and push subscriptions.
            if (configBundle.containsKey("MarketType")) {
                try {
                    currentGroupKey = configBundle.getString("MarketType");
                } catch (Exception e) {
                    currentGroupKey = (String) configBundle.get("MarketType");
                }
            }
            if (configBundle.containsKey("isOverSea")) {
                eventFlag = configBundle.getBoolean("isOverSea");
            }
            // A missing switch setting counts as false.
            String switchSetting = null;
            try {
                switchSetting = (String) stringProperties.get("CROSS_EXCHANGE_DEFAULT_SWITCH");
            } catch (Exception e) {
                switchSetting = stringProperties.getProperty("CROSS_EXCHANGE_DEFAULT_SWITCH", "false");
            }
            if (switchSetting == null) {
                crossExchangeSwitch = false;
            } else {
                crossExchangeSwitch = Boolean.parseBoolean(switchSetting);
            }
            functionHost.showFullScreenProgress(null);
        }
        // parseBoolean gives false for null or any text other than "true".
        String d = SqliteCacheUtil.loadString(activity, "FlashingItemNameSetting");
        try {
            animateUpdates = Boolean.parseBoolean(d);
        } catch (Exception e) {
            animateUpdates = false;
        }

        // Order matters: setupListViews creates dataLayout and listView, which setupTitleColumns
        // and the scroll restore below use.
        setupTabs();
        setupActionBar(inflater, container);
        setupLeftButton();
        setupListViews();
        setupTitleColumns();
        // The custom group menu dialog is built once and reused.
        if (this.configBundle.getBoolean("Custom",false)) {
            if (expandableListView == null) {
                expandableListView = new ExpandableListView(activity);
                groupMenuAdapter = new GroupMenuAdapter();
                expandableListView.setGroupIndicator(null);
                expandableListView.setOnGroupClickListener(groupClickListener);
                expandableListView.setCacheColorHint(0);
                expandableListView.setOnGroupExpandListener(null);
                expandableListView.setOnChildClickListener(childClickListener);
                expandableListView.setChildDivider(new ColorDrawable(Color.LTGRAY));
                expandableListView.setAdapter(groupMenuAdapter);
                expandableListView.setBackgroundColor(Color.WHITE);
                if (backDialog == null) {
                    backDialog = (CustomDialog) DialogHelper.create(activity)
                            .setView(expandableListView)
                            .setNegativeButton(layoutProperties.getProperty("BACK", ""), null)
                            .create();
                }
            }
        }
        // The fingerprint helper appears only for one product code in custom mode with fingerprint
        // enabled.
        if (CommonInfo.productCode.equalsIgnoreCase("MTK") && this.configBundle.getBoolean("Custom") && CommonInfo.fingerprintEnabled) {
            FingerprintHelper.getInstance().show(activity);
        }

        FinanceRowLayout titleLayout = (FinanceRowLayout) headerView.findViewById(ViewIds.finance_list_manager_main_title);
        // The title row starts with names shown (0) or hidden (3/4 screen width).
        int titleScrollX = isTouchName ? 0 : (int) (DisplayUtil.getWidth(activity) * 3.0F / 4.0F);
        titleLayout.scrollTo(titleScrollX, 0);
        // A held edge scroll is restored exactly; otherwise the offset is added to the fresh
        // view's 0.
        if (!isDragging) {
            dataLayout.scrollBy(scrollXPos, 0);
        } else {
            dataLayout.scrollTo(scrollXPos, 0);
        }
        // The list position restore is queued after the adapter build.
        uiHandler2.sendEmptyMessage(MSG_ALT_SCROLL_RESTORE);
        updateSortArrow(null);
        return headerView;
    }

	public void sortItems(final String key, final boolean ascending) {
		// The working list is reused and emptied.
		if (allItems == null) {
			allItems = new ArrayList<>();
		} else {
			allItems.clear();
		}
		Bundle b = configBundle;
		// Custom lists take items in customKeys order; others take displayItems.
		if (b.getBoolean("Custom", false)) {
			for (int n = 0; n < arguments.size(); n++) {
				allItems.add(arguments.getParcelable(customKeys[n]));
			}
		} else {
			for (int n = 0; n < displayItems.size(); n++) {
				allItems.add(displayItems.get(n));
			}
		}
		// Collections.sort is stable, so equal values keep their current order.
		Collections.sort(allItems, (arg0, arg1) -> {
			if (key.equals("DEAL")) {
				return compareValues(arg0.deal, arg1.deal, ascending);
			}
			// 涨跌
			else if (key.equals("UPDN_PRICE")) {
				// The sign comes from upDnFlag: "*" or "+" keeps the value, "/" or "-" negates it.
				// "0.5" with "-" gives "-0.5", and "--" parses as 0.
				String chg = "--";
				String chg2 = "--";
				if (arg0.upDnPrice != null && !arg0.upDnPrice.equals("--")) {
					if (arg0.upDnFlag.equals("*") || arg0.upDnFlag.equals("+")) {
						chg = arg0.upDnPrice;
					} else if (arg0.upDnFlag.equals("/") || arg0.upDnFlag.equals("-")) {
						chg = "-" + arg0.upDnPrice;
					}
				} else if (arg0.upDnPrice != null) {
					chg = arg0.upDnPrice;
				}
				if (arg1.upDnPrice != null && !arg1.upDnPrice.equals("--")) {
					if (arg1.upDnFlag.equals("*") || arg1.upDnFlag.equals("+")) {
						chg2 = arg1.upDnPrice;
					} else if (arg1.upDnFlag.equals("/") || arg1.upDnFlag.equals("-")) {
						chg2 = "-" + arg1.upDnPrice;
					}
				} else if (arg1.upDnPrice != null) {
					chg2 = arg1.upDnPrice;
				}
				return compareValues(chg, chg2, ascending);
			}
			// 幅度
			else if (key.equals("RANGE")) {
				// Strips the "%" and applies the same sign rule: "1.2%" with "/" gives "-1.2".
				String range0 = "";
				String range1 = "";
				if (arg0.range.indexOf("%") > -1) {
					range0 = arg0.range.substring(0, arg0.range.indexOf("%"));
				} else {
					range0 = arg0.range;
				}
				if (range0 != null && !range0.equals("--")) {
					if (arg0.upDnFlag.equals("*") || arg0.upDnFlag.equals("+")) {
						// a rising range keeps its sign
					} else if (arg0.upDnFlag.equals("/") || arg0.upDnFlag.equals("-")) {
						range0 = "-" + range0;
					}
				} else if (range0 != null) {
					range0 = "--";
				} else {
					range0 = "--";
				}
				if (arg1.range.indexOf("%") > -1) {
					range1 = arg1.range.substring(0, arg1.range.indexOf("%"));
				} else {
					range1 = arg1.range;
				}
				if (range1 != null && !range1.equals("--")) {
					if (arg1.upDnFlag.equals("*") || arg1.upDnFlag.equals("+")) {
						// a rising range keeps its sign
					} else if (arg1.upDnFlag.equals("/") || arg1.upDnFlag.equals("-")) {
						range1 = "-" + range1;
					}
				} else if (range1 != null) {
					range1 = "--";
				} else {
					range1 = "--";
				}
				return compareValues(range0, range1, ascending);
			} else if (key.equals("BUY")) {
				return compareValues(arg0.buy, arg1.buy, ascending);
			} else if (key.equals("SELL")) {
				return compareValues(arg0.sell, arg1.sell, ascending);
			} else if (key.equals("STARTDAY")) {
				// 0: neither item is in market 06, 1: only the first, 2: only the second, 3: both
				int calValue = 0;
				// Market "06" values are divided by 1000 before comparing: "5000" against a non-06
				// "4" compares 5.0 with 4.0.
				if (arg0.marketType.equals("06")) {
					calValue = 1;
				}
				if (arg1.marketType.equals("06")) {
					calValue = 2;
				}
				if (arg0.marketType.equals("06") && arg1.marketType.equals("06"))
					calValue = 3;
				return compareValuesScaled(arg0.startDay, arg1.startDay, ascending, calValue);
			} else if (key.equals("VOLUME")) {
				// Volume uses the same market scaling as STARTDAY.
				String vol0 = null;
				String vol1 = null;
				if (arg0.type != null && arg0.type.equals("ZZ")) {
					// type ZZ compares its buy value in place of the volume
					vol0 = arg0.buy;
				} else {
					vol0 = arg0.volume;
				}
				if (arg1.type != null && arg1.type.equals("ZZ")) {
					vol1 = arg1.buy;
				} else {
					vol1 = arg1.volume;
				}
				int calValue = 0;
				if (arg0.marketType.equals("06")) {
					calValue = 1;
				}
				if (arg1.marketType.equals("06")) {
					calValue = 2;
				}
				if (arg0.marketType.equals("06") && arg1.marketType.equals("06"))
					calValue = 3;
				return compareValuesScaled(vol0, vol1, ascending, calValue);
			} else if (key.equals("CB_VOLUME")) {
				int calValue = 0;
				if (arg0.marketType.equals("06")) {
					calValue = 1;
				}
				if (arg1.marketType.equals("06")) {
					calValue = 2;
				}
				if (arg0.marketType.equals("06") && arg1.marketType.equals("06"))
					calValue = 3;
				return compareValuesScaled(arg0.cBVolume, arg1.cBVolume, ascending, calValue);
			} else if (key.equals("CS_VOLUME")) {
				int calValue = 0;
				if (arg0.marketType.equals("06")) {
					calValue = 1;
				}
				if (arg1.marketType.equals("06")) {
					calValue = 2;
				}
				if (arg0.marketType.equals("06") && arg1.marketType.equals("06"))
					calValue = 3;
				return compareValuesScaled(arg0.cSVolume, arg1.cSVolume, ascending, calValue);
			} else if (key.equals("HI")) {
				return compareValues(arg0.hi, arg1.hi, ascending);
			} else if (key.equals("LOW")) {
				return compareValues(arg0.low, arg1.low, ascending);
			} else if (key.equals("OPEN")) {
				return compareValues(arg0.open, arg1.open, ascending);
			} else if (key.equals("FLAP")) {
				String flap0 = "";
				String flap1 = "";
				if (arg0.flap.indexOf("%") > -1) {
					flap0 = arg0.flap.substring(0, arg0.flap.indexOf("%"));
				} else {
					flap0 = arg0.flap;
				}
				if (arg1.flap.indexOf("%") > -1) {
					flap1 = arg1.flap.substring(0, arg1.flap.indexOf("%"));
				} else {
					flap1 = arg1.flap;
				}
				return compareValues(flap0, flap1, ascending);
			} else if (key.equals("YCLOSE")) {
				return compareValues(arg0.yClose, arg1.yClose, ascending);
			} else if (key.equals("DATE")) {
				// Dates compare as text, so their formats must sort lexically.
				if (ascending)
					return arg0.date.compareTo(arg1.date);
				else
					return arg1.date.compareTo(arg0.date);
			}
			// Unknown keys give the same negative result for every pair.
			return DEFAULT_SORT_ORDER;});
		// Only non-custom lists write the order back; custom lists keep the sorted copy in
		// allItems.
		if (!b.getBoolean("Custom", false)) {
			displayItems.clear();
			for (int n = 0; n < allItems.size(); n++) {
				displayItems.add(allItems.get(n));
			}
		}
	}

    @Override
    protected void setupOverlayViews() {
        // The overlay icon opens a session with the joined item codes, pinned to the top right.
        overlayImage.setImageResource(DrawableRes.tendy_info);
        overlayImage.setAlpha(120);
        overlayImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String list = joinItemCodes();
                PluginRegistry.actionHandler.openSession(activity, 0, list);
            }
        });
        overlayParams.gravity = Gravity.TOP | Gravity.RIGHT;
        overlayParams.y = 960;
    }
	private ScrollerCompat scroller;
	private ImageView upArrow;
	private int listPosition;
	private String selectedCode;
	private String hotTabName;
	private String[] itemCodes;
	private String[] allStockKeys;
	private View tabView;
	private ArrayList<STKItem> stockItems;
	private ArrayList<STKItem> allItems22;
	private HorizontalScrollView headerFrame;
	private boolean descUp;
	private boolean type;
	private boolean onlyUpdateInactiveTab;
	private boolean selected;
	private boolean customTab2;
	private boolean IsOption;
	private boolean interceptBack;
	private Handler customListHandler = new Handler();

	/**
	 * Groups are stocks; children are pending alert entries stored in PUSH_DATA under the stock's
	 * code, shown only in custom lists.
	 */
	private class StockListAdapter extends BaseExpandableListAdapter {
		private ArrayList<STKItem> items;

		public void setItems(ArrayList<STKItem> items) {
			this.items = items;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// getChildrenCount returns 0 when PUSH_DATA is missing, so this is only called when it
			// exists.
			return SettingsStore.extras.getBundle("PUSH_DATA").getParcelableArrayList(customKeys[groupPosition])
					.get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			// The child row shows an alert's type, message and time; its two taps remove or open
			// the entry.
			Bundle c = (Bundle) getChild(groupPosition, childPosition);
			final AlertItemHolder holder;
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(LayoutIds.list_item_alert_v2, parent, false);
				convertView.setBackgroundResource(android.R.drawable.list_selector_background);
				holder = new AlertItemHolder();
				holder.nameView = convertView.findViewById(ViewIds.text_alert_name);
				holder.nameView.setGravity(Gravity.CENTER);
				holder.nameView.setTextSize(DisplayUtil.scaleSize(activity, getResources().getInteger(ResourceIntegers.list_font_size)));
				holder.nameView.setTextColor(SkinUtility.getColor(ThemeColors.LIST_TEXT_COLOR));
				RelativeLayout.LayoutParams layoutname = (RelativeLayout.LayoutParams) holder.nameView.getLayoutParams();
				layoutname.width = (int) (columnWidth * 1.25 - DisplayUtil.scaleSize(activity,
						getResources().getInteger(ResourceIntegers.list_Alert_Pic_size)));
				layoutname.height = (int) DisplayUtil.scaleSize(activity,
						getResources().getInteger(ResourceIntegers.list_data_height));
				holder.nameView.setLayoutParams(layoutname);
				RelativeLayout.LayoutParams layoutpic = (RelativeLayout.LayoutParams) ((ImageView) convertView
						.findViewById(ViewIds.ic_alert_delete)).getLayoutParams();
				layoutpic.width = (int) DisplayUtil.scaleSize(activity,
						getResources().getInteger(ResourceIntegers.list_Alert_Pic_size));
				layoutpic.height = (int) DisplayUtil.scaleSize(activity,
						getResources().getInteger(ResourceIntegers.list_Alert_Pic_size));
				((ImageView) convertView.findViewById(ViewIds.ic_alert_delete)).setLayoutParams(layoutpic);

				holder.statusView = convertView.findViewById(ViewIds.text_alert_status);
				holder.statusView.setGravity(Gravity.LEFT);
				holder.statusView
						.setTextSize(DisplayUtil.scaleSize(activity, getResources().getInteger(ResourceIntegers.list_font_size)));
				holder.statusView.setTextColor(SkinUtility.getColor(ThemeColors.LIST_TEXT_COLOR));
				LinearLayout.LayoutParams layoutstatus = (LinearLayout.LayoutParams) holder.statusView.getLayoutParams();
				layoutstatus.width = (int) (columnWidth * 2.75);
				layoutstatus.height = (int) DisplayUtil.scaleSize(activity,
						getResources().getInteger(ResourceIntegers.list_data_height));
				holder.statusView.setLayoutParams(layoutstatus);
				holder.dateView = convertView.findViewById(ViewIds.text_alert_date);
				holder.dateView.setGravity(Gravity.LEFT);
				holder.dateView.setTextSize(DisplayUtil.scaleSize(activity, getResources().getInteger(ResourceIntegers.list_font_size)));
				holder.dateView.setTextColor(SkinUtility.getColor(ThemeColors.LIST_TEXT_COLOR));
				LinearLayout.LayoutParams layoutdate = (LinearLayout.LayoutParams) holder.statusView.getLayoutParams();
				layoutdate.width = (int) (columnWidth * 2.75);
				layoutdate.height = (int) DisplayUtil.scaleSize(activity,
						getResources().getInteger(ResourceIntegers.list_data_height));
				holder.dateView.setLayoutParams(layoutdate);

				convertView.setLayoutParams(new AbsListView.LayoutParams((int) DisplayUtil.getScreenWidth(activity),
						(int) DisplayUtil.scaleSize(activity, getResources().getInteger(ResourceIntegers.list_data_height))));
				convertView.setTag(holder);
			} else {
				holder = (AlertItemHolder) convertView.getTag();
			}
			// Tags record group_child so the row's binding can be checked later.
			holder.nameView.setTag(groupPosition + "_" + childPosition);
			holder.statusView.setTag(groupPosition + "_" + childPosition);

			holder.nameView.setText("");
			holder.nameView.invalidate();
			holder.statusView.setText("");
			holder.statusView.invalidate();
			holder.nameView.setText(StockAppUtils.getMailCenterName(activity, c.getString("TYPE")));

			holder.nameView.invalidate();
			convertView.findViewById(ViewIds.alert_name_layout).setBackgroundResource(android.R.drawable.list_selector_background);
			// Tapping the name removes the alert; tapping the text opens it.
			convertView.findViewById(ViewIds.alert_name_layout).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Message msg = new Message();
					msg.what = MSG_REMOVE_PUSH;
					msg.arg1 = groupPosition;
					msg.arg2 = childPosition;
					uiHandler2.sendMessage(msg);
				}
			});

			convertView.findViewById(ViewIds.text_alert).setBackgroundResource(android.R.drawable.list_selector_background);
			holder.statusView.setText(String.format("%s", c.getString("MESSAGE")));
			// Time shown as MONTH/DAY HOUR:MINUTE:SECOND, e.g. "03/14 09:05:30".
			holder.dateView.setText(String.format("%s/%s %s:%s:%s", c.getString("MONTH"), c.getString("DAY"), c.getString("HOUR"),
					c.getString("MINUTE"), c.getString("SECOND")));
			convertView.findViewById(ViewIds.text_alert).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Message msg = new Message();
					msg.what = MSG_OPEN_DETAIL;
					msg.arg1 = groupPosition;
					msg.arg2 = childPosition;
					uiHandler2.sendMessage(msg);
				}
			});
			holder.statusView.invalidate();
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Children exist only in custom lists, counted from PUSH_DATA under the group's code.
			if (configBundle.getBoolean("Custom")) {
				Bundle pushData = SettingsStore.extras.getBundle("PUSH_DATA");
				if (pushData != null) {
					ArrayList<Bundle> group = pushData.getParcelableArrayList(customKeys[groupPosition]);
					if (group != null)
						return group.size();
				}
				return 0;
			}
			return 0;
		}

		@Override
		public Object getGroup(int groupPosition) {
			if (configBundle.getBoolean("Custom")) {
				STKItem arguments2;
				// With no arguments this returns an empty item. That keeps group views from
				// receiving null, although getGroupCount reports 0 in that case.
				if (arguments == null)
					arguments2 = new STKItem();
				else
					arguments2 = arguments.getParcelable(customKeys[groupPosition]);
				return arguments2;
			}
			STKItem returnSTKItem;
			// With no items an empty STKItem is returned instead of null.
			if (items == null) {
				returnSTKItem = new STKItem();
				return returnSTKItem;
			}
			returnSTKItem = items.get(groupPosition);
			return returnSTKItem;
		}

		@Override
		public int getGroupCount() {
			// Custom lists count stored items; others count the set list.
			if (configBundle.getBoolean("Custom")) {
				return arguments != null ? arguments.size() : 0;
			}
			return items != null ? items.size() : 0;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Builds or reuses a stock row, then rebinds all its content and listeners for
            // groupPosition.
            final STKItem item = (STKItem) getGroup(groupPosition);
            final View view;
            ItemHolder holder;
            // Sizes and listeners that don't depend on the stock are set only when a row is first
            // inflated.
            if (convertView == null) {
                LayoutInflater lf = activity.getLayoutInflater();
                view = lf.inflate(LayoutRes.list_item_v3, parent, false);
                FinanceRowLayout scrollV = (FinanceRowLayout) view.findViewById(ViewIds.finance_list_item_row_layout);
                scrollV.setScroller(listScroller);
                scrollV.setIsTitle(false);
                scrollV.setIsV3Version(true);
                scrollV.updateHeight();
                holder = new ItemHolder();
                holder.nameView = (TextView) view
                        .findViewById(ViewIds.finance_list_item_description);
                holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    DisplayUtil.dpToPixels(activity, getResources()
                    				   .getInteger(ResourceIntegers.list_two_line_font_size)));
                holder.nameView.setGravity(Gravity.LEFT);
                holder.nameView.setPadding((int) DisplayUtil.dpToPixels(activity, 5), 0,
                        (int) DisplayUtil.dpToPixels(activity, 5), 0);
                holder.priceView = (DratetoTextView) view
                		.findViewById(ViewIds.finance_list_item_code);
                holder.priceView.setTextColor(Color.WHITE);
                holder.priceView.setGravity(Gravity.CENTER);
                holder.priceView.setTextSize(DisplayUtil.dpToPixels(
                        activity,
                        getResources().getInteger(
                                ResourceIntegers.list_font_size)));
                holder.priceView.setTextMargin((int) DisplayUtil.dpToPixels(
                        activity, 10));
                holder.rowLayout = (LinearLayout) view
                        .findViewById(ViewIds.view_before_match);
                holder.kbar = (KBar) view.findViewById(ViewIds.view_kbar);

                holder.inOutBar = (InOutBar) view.findViewById(ViewIds.view_inoutbar);
                holder.bgView = (TextView) view.findViewById(ViewIds.text_bg);
                holder.changeView = (DratetoTextView) view.findViewById(ViewIds.text_name);

                holder.changeView.setStkItemKey("NAME");
                holder.changeView.setGravity(Gravity.CENTER);
                holder.changeView.setTextSize(DisplayUtil.dpToPixels(
                        activity,
                        getResources().getInteger(
                                ResourceIntegers.list_font_size)));
                holder.changeView2 = (TextView) view.findViewById(ViewIds.text_name_sub_1);
                holder.lowView = (TextView) view.findViewById(ViewIds.text_name_sub_2);

                holder.alarmIcon = (ImageView) view.findViewById(ViewIds.image_horn);
                holder.bellIcon = (ImageView) view.findViewById(ViewIds.image_product_states_1);
                holder.alertIcon = (ImageView) view.findViewById(ViewIds.image_product_states_2);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.nameView.getLayoutParams();
                // The description takes two columns beside the frozen name column.
                params.width = columnWidth2 * 2;
                holder.nameView.setLayoutParams(params);

                params = (LinearLayout.LayoutParams) holder.priceView.getLayoutParams();
                params.width = columnWidth2;
                holder.priceView.setLayoutParams(params);

                RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) holder.alarmIcon.getLayoutParams();
                para.width = (int) DisplayUtil.dpToPixels(activity, 12);
                para.height = (int) DisplayUtil.dpToPixels(activity, 12);
                holder.alarmIcon.setLayoutParams(para);

                para = (RelativeLayout.LayoutParams) holder.bellIcon.getLayoutParams();
                para.width = (int) DisplayUtil.dpToPixels(activity, 12);
                para.height = (int) DisplayUtil.dpToPixels(activity, 12);
                holder.bellIcon.setLayoutParams(para);

                para = (RelativeLayout.LayoutParams) holder.alertIcon.getLayoutParams();
                para.width = (int) DisplayUtil.dpToPixels(activity, 12);
                para.height = (int) DisplayUtil.dpToPixels(activity, 12);
                holder.alertIcon.setLayoutParams(para);

                // Compact mode shows the three small status icons.
                if (isCompact) {
                    holder.alarmIcon.setVisibility(View.VISIBLE);
                    holder.bellIcon.setVisibility(View.VISIBLE);
                    holder.alertIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.alarmIcon.setVisibility(View.INVISIBLE);
                    holder.bellIcon.setVisibility(View.INVISIBLE);
                    holder.alertIcon.setVisibility(View.INVISIBLE);
                }
                RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) holder.changeView
                        .getLayoutParams();
                p.width = columnWidth2 - (int) DisplayUtil.dpToPixels(activity, 12);
                p.height = (int) (DisplayUtil.dpToPixels(activity, getResources()
                        .getInteger(ResourceIntegers.list_data_height)) - (int) DisplayUtil.dpToPixels(
                        activity, 3));
                holder.changeView.setLayoutParams(p);

                RelativeLayout.LayoutParams nameViewParams = (RelativeLayout.LayoutParams) view
                        .findViewById(ViewIds.view_name).getLayoutParams();
                nameViewParams.width = columnWidth2 - (int) DisplayUtil.dpToPixels(activity, 12);
                nameViewParams.height = (int) (DisplayUtil.dpToPixels(activity, getResources()
                        .getInteger(ResourceIntegers.list_data_height)) - (int) DisplayUtil.dpToPixels(
                        activity, 3));
                view.findViewById(ViewIds.view_name).setLayoutParams(nameViewParams);

                RelativeLayout.LayoutParams subLayoutParams = (RelativeLayout.LayoutParams) view
                        .findViewById(ViewIds.text_name_sub_layout).getLayoutParams();
                subLayoutParams.width = columnWidth2 - (int) DisplayUtil.dpToPixels(activity, 12);
                subLayoutParams.height = (int) (DisplayUtil.dpToPixels(activity, getResources()
                        .getInteger(ResourceIntegers.list_data_height)) - (int) DisplayUtil.dpToPixels(
                        activity, 3));
                view.findViewById(ViewIds.text_name_sub_layout).setLayoutParams(subLayoutParams);

                RelativeLayout.LayoutParams p2 = (RelativeLayout.LayoutParams) holder.inOutBar
                        .getLayoutParams();
                p2.width = columnWidth2 - (int) DisplayUtil.dpToPixels(activity, 12);
                holder.inOutBar.setLayoutParams(p2);

                FinanceDataLayout rowLayout = (FinanceDataLayout) view
                        .findViewById(ViewIds.right_data2);
                rowLayout.setScroller(dataScroller);
                rowLayout.updateHeight();
                holder.dataText = (FinanceTextView) rowLayout
                        .findViewById(ViewIds.right_data_textview);
                // The data text gets item codes (columnKeys) and column keys (columnKeys2) to draw
                // values.
                holder.dataText.setStkItem(item);
                holder.dataText.setColumnWidth(columnWidth2);
                holder.dataText.setStkCode(columnKeys);
                holder.dataText.setColumnKey(columnKeys2);
                holder.dataText.setTotalAnimationTime(1500);
                RelativeLayout rl = (RelativeLayout) view
                        .findViewById(ViewIds.right_data_relativy);
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) rl.getLayoutParams();
                // The data area is at least three columns wide: 2 columns give 3 × width, 7 give 7
                // × width.
                if (columnKeys2.length < 3) {
                    param.width = columnWidth2 * 3;
                } else {
                    param.width = columnWidth2 * columnKeys2.length;
                }
                rl.setLayoutParams(param);
                RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams) rowLayout
                        .getLayoutParams();
                if (columnKeys2.length < 3) {
                    mLayoutParams.width = columnWidth2 * 3;
                } else {
                    mLayoutParams.width = columnWidth2 * columnKeys2.length;
                }
                rowLayout.setLayoutParams(mLayoutParams);

                View nameLayout = view.findViewById(ViewIds.left_name);
                LinearLayout.LayoutParams nameParam = (LinearLayout.LayoutParams) nameLayout.getLayoutParams();
                nameParam.width = columnWidth2;
                nameLayout.setLayoutParams(nameParam);
                holder.drawer = (MultipleOrientationSlidingDrawer) view
                        .findViewById(ViewIds.finance_drawer);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.drawer
                        .getLayoutParams();
                // The drawer covers the row except the name column.
                layoutParams.width = (int) DisplayUtil.getScreenWidth(activity)
                        - columnWidth2;
                layoutParams.height = (int) (DisplayUtil.dpToPixels(
                        activity,
                        getResources().getInteger(
                                ResourceIntegers.list_data_height)) - (int) DisplayUtil
                        .dpToPixels(activity, 3));
                holder.drawer.setLayoutParams(layoutParams);
                holder.drawer.setVisibility(View.VISIBLE);
                holder.drawer.setContentSize(1);
                holder.drawer.setDirection(MultipleOrientationSlidingDrawer.Direction.LEFT);
                holder.drawer.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                holder.drawer.resetState();
                holder.drawerHandle = view.findViewById(ViewIds.finance_handle);
                holder.drawerHandle.setVisibility(View.GONE);
                holder.chartIcon = (ImageView) view
                        .findViewById(ViewIds.finance_content_0);
                holder.chartIcon.getLayoutParams().width = columnWidth2 / 5;
                holder.chartIcon.setVisibility(View.INVISIBLE);
                holder.content1Icon = (ImageView) view
                        .findViewById(ViewIds.finance_content_1);
                holder.content2Icon = (ImageView) view
                        .findViewById(ViewIds.finance_content_2);
                // Custom rows show the speech toggle, which narrows the alert icon.
                if (configBundle.getBoolean("Custom", false)) {
                    holder.content1Icon.setVisibility(View.VISIBLE);
                    holder.content1Icon.getLayoutParams().width = (columnWidth2 - columnWidth2 / 5);
                    holder.content2Icon.getLayoutParams().width = columnWidth2;
                } else {
                    holder.content1Icon.setVisibility(View.GONE);
                    holder.content1Icon.getLayoutParams().width = columnWidth2;
                    holder.content2Icon.getLayoutParams().width = (columnWidth2 - columnWidth2 / 5);
                }
                holder.bellIcon2 = (ImageView) view
                        .findViewById(ViewIds.finance_content_3);
                holder.bellIcon2.getLayoutParams().width = columnWidth2;
                holder.bellIcon2.setVisibility(View.GONE);
                holder.content4Icon = (ImageView) view
                        .findViewById(ViewIds.finance_content_4);
                holder.content4Icon.getLayoutParams().width = columnWidth2;
                holder.content4Icon.setVisibility(View.GONE);
                holder.content5Icon = (ImageView) view
                        .findViewById(ViewIds.finance_content_5);
                holder.content5Icon.getLayoutParams().width = columnWidth2;
                holder.arrowIcon = (ImageView) view
                        .findViewById(ViewIds.finance_content_6);
                holder.arrowIcon.getLayoutParams().width = columnWidth2;
                holder.arrowIcon.setVisibility(View.GONE);
                holder.drawer.setOnDrawerOpenListener(new MultipleOrientationSlidingDrawer.OnDrawerOpenListener() {
                    @Override
                    public void onDrawerOpened() {
                    }
                });
                holder.drawer.setOnDrawerCloseListener(new MultipleOrientationSlidingDrawer.OnDrawerCloseListener() {
                    @Override
                    public void onDrawerClosed() {
                    }
                });
                holder.dealTimeView = (TextView) view
                        .findViewById(ViewIds.text_delay_bubble);
                RelativeLayout.LayoutParams param2 = (RelativeLayout.LayoutParams) holder.dealTimeView
                        .getLayoutParams();
                param2.width = columnWidth2 * 3 / 4;
                param2.height = ((int) DisplayUtil.dpToPixels(activity, getResources()
                        .getInteger(ResourceIntegers.list_data_height)))
                        * 3 / 4;
                holder.dealTimeView.setLayoutParams(param2);

                holder.dealVolumeView = (TextView) view.findViewById(ViewIds.text_error);
                holder.dealVolumeView.getLayoutParams().width = columnWidth2 * 3;
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ItemHolder) view.getTag();
            }

            // Rows alternate even and odd colors by group position.
            String color = groupPosition % 2 == 0 ? ThemeColors.rowEvenColor
                    : ThemeColors.rowOddColor;
            FinanceRowLayout rowLayout = ((FinanceRowLayout) view.findViewById(ViewIds.finance_list_item_row_layout));
            rowLayout.setBackgroundColor(SkinUtility.getSkinColor(color));

            String type = null;
            if (((STKItem) listAdapter.getGroup(groupPosition)).marketType != null) {
                type = StockAppUtils.lookupAlertValue(activity, ((STKItem) listAdapter.getGroup(groupPosition)).marketType);
            }
            // The alert icon shows when lookupAlertValue finds a value for the market and
            // CommonInfo.timeout differs from 100003.
            if (type != null && CommonInfo.timeout != 100003) {
                holder.content2Icon.setVisibility(View.VISIBLE);
            } else {
                holder.content2Icon.setVisibility(View.GONE);
            }

            // The speech toggle shows its pressed image when the flag is on.
            if (configBundle.getBoolean("Custom", false)) {
                if (FlagStore.isEnabled(activity, groupId,
                        ((STKItem) listAdapter.getGroup(groupPosition)).code)) {
                    holder.content1Icon.setImageResource(DrawableRes.btn_slide_vol_press);
                } else {
                    holder.content1Icon.setImageResource(DrawableRes.btn_slide_vol_normal);
                }
            }

            holder.chartIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeDrawer();
                }
            });
            holder.content1Icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageView alarm = null;
                    // Rows outside the visible range get a throwaway icon
                    if (groupPosition >= listView.getFirstVisiblePosition()
                            && groupPosition < (listView.getFirstVisiblePosition()
                            + listView.getChildCount())) {
                        alarm = holder.alarmIcon;
                    } else {
                        alarm = new ImageView(activity);
                    }
                    // The tap turns the flag off or on, and the row's speaker icon follows it.
                    if (FlagStore.isEnabled(activity, groupId,
                            ((STKItem) listAdapter.getGroup(groupPosition)).code)) {
                        alarm.setVisibility(View.INVISIBLE);
                        ((ImageView) v).setImageResource(DrawableRes.btn_slide_vol_normal);
                        FlagStore.saveFlag(activity, groupId,
                                ((STKItem) listAdapter.getGroup(groupPosition)).code, Boolean.FALSE);
                    } else {
                        // Turning on is refused once TTS_Max_Limit codes have it: limit 5 with 5
                        // enabled shows the dialog.
                        if (FlagStore.countEnabled(activity, groupId) < Integer.parseInt(stringProperties
                                .getProperty("TTS_Max_Limit"))) {
                            ((ImageView) v).setImageResource(DrawableRes.btn_slide_vol_press);
                            if (CommonInfo.showHistogram) {
                                alarm.setImageResource(DrawableRes.ic_voice_on);
                            } else {
                                alarm.setImageResource(DrawableRes.ic_voice_off);
                            }
                            alarm.setVisibility(View.VISIBLE);
                            FlagStore.saveFlag(activity, groupId, item.code, Boolean.TRUE);
                        } else {
                            DialogHelper.createMessageDialog(
                                    activity,
                                    String.format(layoutProperties
                                            .getProperty("TTS_REACH_MAX_LIMIT"), stringProperties
                                            .getProperty("TTS_Max_Limit")), null).show();
                        }
                    }
                }
            });
            holder.content2Icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendAlertNotification((STKItem) listAdapter.getGroup(groupPosition));
                }
            });

            holder.content4Icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NotePopup dialog = new NotePopup(activity);
                    StockGroupRecord record = new StockGroupRecord();
                    record.setStkName(((STKItem) listAdapter.getGroup(groupPosition)).code);
                    record.setProductId(CommonInfo.appVersion);
                    record.setUserId(CommonInfo.token);
                    dialog.showEditor(record, new NotePopup.ResultCallback() {
                        @Override
                        public void onResult(Boolean success) {
                            if (!success) {
                                Toast.makeText(
                                        activity,
                                        layoutProperties.getProperty("ERROR_ADD_NOTE"),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, Boolean.TRUE);
                    dialog.showAtLocation(v);
                }
            });

            holder.content5Icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The chart page gets the whole item set, the tapped item and this fragment's
                    // key.
                    SettingsStore.extras.putBoolean(PrefKeys.IS_FULL_BACK, true);

                    Bundle data = new Bundle();
                    data.putString("FunctionType", "EventManager");
                    data.putString("FunctionEvent", "TechniqueDiagram");
                    Bundle config = new Bundle();
                    if (configBundle.getBoolean("Custom", false)) {
                        ArrayList<STKItem> items = new ArrayList<STKItem>();
                        for (String key : customKeys) {
                            items.add((STKItem) arguments.getParcelable(key));
                        }
                        config.putParcelableArrayList("ItemSet", items);
                        config.putBoolean("Custom", true);
                    } else {
                        config.putParcelableArrayList("ItemSet", displayItems);
                    }

                    config.putParcelable("stkItem", (STKItem) listAdapter.getGroup(groupPosition));
                    config.putInt("ItemPosition", groupPosition);
                    config.putBoolean("IsStockDetailFrame", true);
                    config.putInt("CompositeKey", compositeKey);
                    // Registers the config under compositeKey for the chart page.
                    StockAppUtils.addCompositeItem(compositeKey, config);
                    data.putBundle("Config", config);

                    functionHost.loadState(data);
                }
            });

            holder.arrowIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle data = new Bundle();
                    data.putString("FunctionType", "EventManager");
                    data.putString("FunctionEvent", "StockDetail");
                    Bundle config = new Bundle();
                    if (configBundle.getBoolean("Custom", false)) {
                        ArrayList<STKItem> items = new ArrayList<STKItem>();
                        for (String key : customKeys) {
                            items.add((STKItem) arguments.getParcelable(key));
                        }
                        config.putParcelableArrayList("ItemSet", items);
                        config.putBoolean("Custom", true);
                    } else {
                        config.putParcelableArrayList("ItemSet", displayItems);
                    }

                    config.putInt("ItemPosition", groupPosition);
                    data.putBundle("Config", config);
                    functionHost.loadState(data);
                }
            });
            // The id lets touch and swipe handlers find the row by group position.
            view.setId(groupPosition);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first tap on an open drawer only closes it.
                    if (closeDrawer()) {
                        return;
                    }

                    // Guards against opening the detail page twice
                    if (crossExchangeFlag) {
                        crossExchangeFlag = false;
                        // Error rows don't open; the flag is set back so the next tap works.
                        if (((STKItem) listAdapter.getGroup(groupPosition)).error != null) {
                            crossExchangeFlag = true;
                            return;
                        }
                        Bundle data = new Bundle();
                        data.putString("FunctionType", "EventManager");
                        data.putString("FunctionEvent", "StockDetail");
                        Bundle config = new Bundle();
                        if (configBundle.getBoolean("Custom", false)) {
                            ArrayList<STKItem> items = new ArrayList<STKItem>();
                            for (String key : customKeys) {
                                items.add((STKItem) arguments.getParcelable(key));
                            }
                            config.putParcelableArrayList("ItemSet", items);
                            config.putBoolean("Custom", true);
                        } else {
                            config.putParcelableArrayList("ItemSet", displayItems);
                        }
                        config.putInt("ItemPosition", groupPosition);
                        data.putBundle("Config", config);
                        functionHost.loadState(data);
                    }
                }
            });

            view.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {

                    // Long presses are ignored while sliding or while the name scroll is still
                    // running.
                    if (hasData || isSliding
                            || !listScroller.isFinished()) {
                        return false;
                    }
                    ImageView enable = null;
                    if (groupPosition >= listView.getFirstVisiblePosition()
                            && groupPosition < (listView.getFirstVisiblePosition()
                            + listView.getChildCount())) {
                        enable = ((ItemHolder) v.getTag()).alarmIcon;
                    } else {
                        enable = new ImageView(activity);
                    }

                    new ItemLongClickListener((STKItem) listAdapter.getGroup(groupPosition), enable,
                            groupPosition).onLongClick(v);

                    return true;
                }
            });

            view.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // Records the touched row. If another row's drawer is open it is closed and
                    // the touch consumed.
                    editingRow = view.getId();
                    if (activeDrawer != null && drawerItemId != editingRow) {
                        closeDrawer();
                        return true;
                    }
                    return false;
                }
            });

            FinanceRowLayout scrollV = (FinanceRowLayout) view
                    .findViewById(ViewIds.finance_list_item_row_layout);

            // Each bound row takes the shared name-area position.
            if (dataReady2) {
                scrollV.scrollTo(0, 0);
            } else {
                scrollV.scrollTo(
                        (int) (DisplayUtil.getScreenWidth(activity) * 3.0F / 4.0F), 0);
            }

            // Every view's tag is the group position, checked by update paths to skip recycled
            // rows.
            holder.rowLayout.setTag(groupPosition);
            holder.nameView.setTag(groupPosition);
            holder.priceView.setTag(groupPosition);
            holder.kbar.setTag(groupPosition);
            holder.inOutBar.setTag(groupPosition);
            holder.bgView.setTag(groupPosition);
            holder.changeView.setTag(groupPosition);
            holder.changeView2.setTag(groupPosition);
            holder.lowView.setTag(groupPosition);
            holder.bellIcon.setTag(groupPosition);
            holder.alertIcon.setTag(groupPosition);
            holder.dealTimeView.setTag(groupPosition);
            holder.dealVolumeView.setTag(groupPosition);
            holder.dataText.setTag(groupPosition);
            view.findViewById(ViewIds.right_data_textview).setVisibility(View.VISIBLE);
            // Error text and name are cleared before the new stock is bound.
            holder.dealVolumeView.setText("");
            holder.dealVolumeView.setVisibility(View.GONE);
            holder.nameView.setText("");
            holder.nameView.invalidate();
            holder.priceView.setText("");
            holder.priceView.invalidate();

            holder.dealTimeView.setVisibility(View.GONE);
            if (holder.bgView.getAnimation() != null) {
                holder.bgView.clearAnimation();
            }
            holder.bgView.setVisibility(View.INVISIBLE);

            // The code is shown instead of the name for code display or ".US" codes.
            if (isCodeDisplay
                    || item.code.contains(".US")) {
                holder.changeView
                        .setStkItemKey("CODE");
            } else {
                holder.changeView
                        .setStkItemKey("NAME");
            }
            holder.changeView.setSTKItem(item);
            holder.changeView.invalidate();
            if (CommonInfo.showHeader) {
                StockStatusStyler.updateStatus(activity, item, holder.kbar, holder.rowLayout,
                        holder.changeView, holder.changeView2, holder.changeView2, holder.alertIcon);
            } else {
                StockStatusStyler.updateMarketBar(activity, item, holder.kbar, holder.rowLayout);
                StockStatusStyler.updateIcons(activity, item,
                        holder.changeView, holder.changeView2, holder.changeView2,
                        holder.bellIcon, holder.alertIcon, isCompact);
            }

            StockStatusStyler.updateInOutBar(activity, holder.inOutBar, item);

            // The speaker icon appears only with volume bars on, in custom lists, for flagged
            // codes.
            if (CommonInfo.showVolumeBar) {
                if (configBundle.getBoolean("Custom")) {
                    if (FlagStore.isEnabled(activity, groupId, item.code)) {
                        holder.alarmIcon.setVisibility(View.VISIBLE);
                        if (CommonInfo.showHistogram) {
                            holder.alarmIcon.setImageResource(DrawableRes.ic_voice_on);
                        } else {
                            holder.alarmIcon.setImageResource(DrawableRes.ic_voice_off);
                        }
                    } else {
                        holder.alarmIcon.setVisibility(View.INVISIBLE);
                    }

                } else {
                    holder.alarmIcon.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.alarmIcon.setVisibility(View.INVISIBLE);
            }

            holder.priceView.setTextColor(Color.WHITE);
            holder.priceView.setText(item.code);
            holder.priceView.setTextSize(DisplayUtil.dpToPixels(
                    activity,
                    getResources().getInteger(
                            ResourceIntegers.list_font_size)));
            holder.priceView.invalidate();

            if (item.productStatus != null) {
                holder.nameView.setText(StockAppUtils.getStatusCharSequence(item, layoutProperties));
                holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        DisplayUtil.dpToPixels(activity, getResources()
                                .getInteger(ResourceIntegers.list_two_line_font_size)));
                holder.nameView.invalidate();
            }

            // Rows without error draw data; error rows hide data and show the error at 3/4 width.
            if (item.error == null) {
                holder.dataText.setStkItem(item);
                holder.dataText.invalidate();

                if (holder.dealTimeView != null) {
                    if (!CommonInfo.hasLevel2Access(item)) {
                        if (holder.dealTimeView.getAnimation() != null) {
                            holder.dealTimeView.clearAnimation();
                        }
                    }
                }

                if (CommonInfo.hasLevel2Access(item)
                        && configBundle.getBoolean("Custom", false)) {
                    if (!item.isDelayTagShown) {
                        if (holder.dealTimeView.getAnimation() == null) {
                            StockStatusStyler.flashTextView(item, holder.dealTimeView,
                                    layoutProperties.getProperty("DELAY_TEXT", ""),
                                    3000);
                        }
                    }
                } else {
                    holder.dealTimeView.setVisibility(View.GONE);
                }

            } else {
                view.findViewById(ViewIds.right_data_textview).setVisibility(View.GONE);
                holder.dealTimeView.setVisibility(View.GONE);
                DisplayUtil.setTextFitted(holder.dealVolumeView, item.error,
                        (int) DisplayUtil.getScreenWidth(activity) * 3 / 4,
                        DisplayUtil.dpToPixels(activity, getResources()
                                .getInteger(ResourceIntegers.list_font_size)));
                holder.dealVolumeView.setVisibility(View.VISIBLE);
            }

            // Marked after binding, so the delay bubble flashes only on an item's first bind.
            item.isDelayTagShown = true;

            // New rows take the current sideways offset, or the scroller's position when it is 0.
            if (scrollXPos != 0) {
                ((FinanceDataLayout) view.findViewById(ViewIds.right_data2)).scrollTo(
                        scrollXPos, 0);
            } else {
                ((FinanceDataLayout) view.findViewById(ViewIds.right_data2)).scrollTo(
                        dataScroller.getCurrX(), 0);
            }

            return view;
        }
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Hides the host's pull-down indicator.
		functionHost.setVisible(false);

		customTab2 = false;
		// Custom lists stop speech and drop its items.
		if (configBundle.getBoolean("Custom")) {
			CommonInfo.showFlag = false;
			if (customListAdapter != null) {
				customListAdapter.stop();
				customListAdapter.setItems(null);
			}
			if (allItems22 != null) {
				allItems22.clear();
			}
		}

		SettingsStore.extras.putBoolean("IS_CUSTOM", false);
		// Unsubscribes pushes and removes the listener before clearing the handlers.
		cancelTelegramPublish();
		NetworkManager.getInstance().removePushListener(pushListener);
		if (backgroundHandler.hasMessages(0)) {
			backgroundHandler.removeMessages(0);
		}
		// Clears every queued tick and message so nothing runs against the destroyed view.
		backgroundHandler.removeCallbacksAndMessages(null);
		if (checkedStates != null) {
			checkedStates.clear();
		}
		customCountHandler.removeCallbacksAndMessages(null);
		uiHandler2.removeCallbacksAndMessages(null);
		uiHandler.removeCallbacksAndMessages(null);
		customListHandler.removeCallbacksAndMessages(null);
		onlyUpdateInactiveTab = true;
		selected = true;
		// Pairs with the add in setupTabs.
		headerScroll.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);

		// 重置狀態
		if (customRows != null) {
			for (int i = 0; i < customRows.length; i++) {
				customRows[i][2] = "NO";
			}
		}
		// The editor button works again after the view returns.
		editMode = true;
		functionHost.onStop2();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Also resets the loaded flags when the page stops.
		if (customRows != null) {
			for (int i = 0; i < customRows.length; i++) {
				customRows[i][2] = "NO";
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The first Back press while the names are shown only folds them, by scrolling back
			// 3/4 of the screen width over 1.5 s. The page is left only on a later press.
			if (dataReady2) {
				dataReady2 = !dataReady2;
				descriptionArrow.setVisibility(View.GONE);
				downArrow.setVisibility(View.VISIBLE);
				listScroller.startScroll(0, 0, (int) (DisplayUtil.getScreenWidth(activity) * 3f / 4), 0, 1500);
				if (DeviceConfig.sdkVersion >= 17) {
					listView.invalidateViews();
				}
				return true;
			}
			// A second Back press cancels pushes and queued messages before leaving.
			cancelTelegramPublish();
			uiHandler2.removeCallbacksAndMessages(null);
			uiHandler.removeCallbacksAndMessages(null);
			customListHandler.removeCallbacksAndMessages(null);
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public boolean selectTab(int index) {

		// Pending re-check marks belong to the old tab.
		if (checkedStates != null) {
			checkedStates.clear();
		}
		// Custom tabs switch groups in place; hot and international tabs reopen the page.
		if (this.configBundle.getBoolean("Custom", false)) {
			IsOption = false;
			cancelTelegramPublish();
			groupId = columnNames[index];
			SqliteCacheUtil.saveString(activity, "GID_" + CommonInfo.appVersion + "_" + CommonInfo.token, groupId);
			((TextView) actionBarView.findViewById(ViewIds.text)).setText(groupNames.getString(groupId));
			EncryptedPreferences b1 = new EncryptedPreferences(activity);
			b1.initDefault();
			// Saves a tab scroll of name length × (index − 1) × scaled 14: length 4 at index 3
			// gives 8 × scaled 14.
			if (index == 0) {
				b1.putInt(PrefKeys.CUSTOM_TAB_SCROLL, 0);
			} else {
				b1.putInt(PrefKeys.CUSTOM_TAB_SCROLL,
						(int) (groupNames.getString(groupId).length() * (index - 1) * DisplayUtil.scaleSize(activity, 14)));
			}

			// The new group's codes feed loadGroupItems and the query.
			customKeys = primaryDataSource.getGroupBundle(activity).getStringArray(groupId);
			allStockKeys = customKeys;
			type = false;
			listView.setPullDownEnable(false);
			loadGroupItems();
			requestQuotes(true);
			if (backDialog != null && backDialog.isShowing()) {
				backDialog.dismiss();
			}
			updateSortArrow(null);

		} else if (this.configBundle.getBoolean("Hot", false)) {
			// Hot tabs reopen the page with MarketType "HT" + hot tab + sub-code.
			hotTabName = this.configBundle.getString("HotTab");
			Bundle f = new Bundle();
			f.putString("FunctionType", "EventManager");
			groupCodes = stringProperties.getProperty("HOT_SUB_Code").split(",");
			groupNamesList = stringProperties.getProperty("HOT_SUB_Name").split(",");
			Bundle sf = new Bundle();
			// The market key joins the hot tab name and the selected sub-code.
			sf.putString("MarketType", "HT" + hotTabName + groupCodes[index]);
			sf.putString("FunctionName", groupNamesList[index]);
			sf.putString("HotTab", hotTabName);
			sf.putBoolean("Hot", true);
			f.putString("FunctionEvent", "FinanceListManager");
			f.putBundle("Config", sf);
			sf.putBoolean("Back", false);
			functionHost.loadState(f);
		} else {
			// The selected international tab index is saved, recolored and passed on.
			selectedIndex = index;

			EncryptedPreferences b3 = new EncryptedPreferences(activity);
			b3.initDefault();
			b3.putInt("INTERNATION_TAB_INDEX", selectedIndex);

			// Only the chosen tab keeps its text color and underline.
			for (int i = 0; i < this.internationalNames.length; i++) {
				if (i == index) {
					((TextView) (headerView.findViewWithTag("tabindex1" + i))).setTextColor(0xFF01ABFB);
					headerView.findViewWithTag("tabindex2" + i).setVisibility(View.VISIBLE);

				} else {
					((TextView) (headerView.findViewWithTag("tabindex1" + i))).setTextColor(defaultTabColor);
					headerView.findViewWithTag("tabindex2" + i).setVisibility(View.INVISIBLE);

				}
			}

			functionHost.start2();
			Bundle f = new Bundle();
			f.putString("FunctionType", "EventManager");
			Bundle sf = new Bundle();
			sf.putString("MarketType", internationalCodes[index]);
			sf.putString("FunctionName", internationalNames[index]);
			sf.putBoolean("Internation", true);
			sf.putInt("tabIndex", selectedIndex);
			// Tab "0502" is also marked Global.
			if (internationalCodes[index].equals("0502")) {
				sf.putBoolean("Global", true);
			}
			f.putString("FunctionEvent", "FinanceListManager");
			sf.putBoolean("Back", false);
			f.putBundle("Config", sf);
			// Reopens the list for the new tab.
			functionHost.loadState(f);
		}
		return true;

	}

	public boolean shouldInterceptBack() {
		return interceptBack;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the re-check loop while paused; onResume restarts it.
		if (backgroundHandler.hasMessages(0)) {
			backgroundHandler.removeMessages(0);
		}
		backgroundHandler.removeCallbacksAndMessages(null);
		if (checkedStates != null) {
			checkedStates.clear();
		}
		// The fingerprint helper is disabled unless customTab2 is set.
		if (!customTab2) {
			FingerprintHelper.getInstance().setEnabled(false);
		}
	}

	/**
	 * Holds an alert child row's three text views.
	 */
	private class AlertItemHolder {
		DratetoTextView nameView;
		DratetoTextView statusView;
		DratetoTextView dateView;
	}
    private boolean isReady;

    private double priceLow;
    private String[] columnTitles;


    /**
     * Runs quote updates on a dedicated thread with its own message loop.
     */
    private class ItemLoaderThread extends Thread {

        @Override
        public void run() {

            // Looper.prepare lets this thread own a Handler; Looper.loop below then blocks,
            // serving uiHandler.
            Looper.prepare();

            uiHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // Pushes before the first query reply are dropped.
                    if (!dataReady) return true;
                    if (checkedStates == null) {
                        checkedStates = new Bundle();
                    }
                    int index = msg.what;
                    STKItem item = ((STKItem) msg.obj);
                    // Marks the code for the next background re-check.
                    checkedStates.putBoolean(item.code, true);
                    // Flagged custom items get sound on when their deal price changed.
                    if (configBundle.getBoolean("Custom", false) && CommonInfo.showHistogram)
                        if (FlagStore.isEnabled(activity, groupId, ((STKItem) arguments.getParcelable(customKeys[index])).code) && !item.deal.equals(((STKItem) arguments.getParcelable((customKeys[index]))).deal)) {
                            ((STKItem) arguments.getParcelable((customKeys[index]))).soundOn = true;
                            customListAdapter.setItem(index, ((STKItem) arguments.getParcelable((customKeys[index]))));
                        }

                    ItemHolder itemHolder = null;
                    try {
                        // Only rows currently on screen are redrawn directly.
                        final int position = listView.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(index));
                        // Only rows currently on screen are refreshed directly.
                        if (position >= listView.getFirstVisiblePosition() && position < listView.getFirstVisiblePosition() + listView.getChildCount()) {
                            final int viewIndex = position - listView.getFirstVisiblePosition();
                            itemHolder = (ItemHolder) listView.getChildAt(viewIndex).getTag();
                            // item becomes the stored version while msg.obj keeps the new values.
                            item = (configBundle.getBoolean("Custom", false)) ?
                                    (STKItem) arguments.getParcelable((customKeys[index]))
                                    : displayItems.get(index);

                            if (animateUpdates) {
                                StockAppUtils.hideViewWithAnimation(activity, itemHolder.bgView, AnimIds.push_fade_in_out);
                            }


                            if ((Integer) itemHolder.inOutBar.getTag() == index) {
                                StockStatusStyler.updateInOutBar(activity, itemHolder.inOutBar, item);
                            }

                            if (CommonInfo.showHeader) {
                                if (((Integer) itemHolder.kbar.getTag()).intValue() == index &&
                                        ((Integer) itemHolder.changeView.getTag()).intValue() == index &&
                                        ((Integer) itemHolder.changeView2.getTag()).intValue() == index &&
                                        ((Integer) itemHolder.changeView2.getTag()).intValue() == index &&
                                        ((Integer) itemHolder.bellIcon.getTag()).intValue() == index &&
                                        ((Integer) itemHolder.alertIcon.getTag()).intValue() == index) {
                                    StockStatusStyler.updateStatus(activity, item, itemHolder.kbar, itemHolder.rowLayout, itemHolder.changeView, itemHolder.changeView2, itemHolder.changeView2, itemHolder.alertIcon);
                                }

                            } else {

                                if (((Integer) itemHolder.kbar.getTag()).intValue() == index) {
                                    StockStatusStyler.updateMarketBar(activity, item, itemHolder.kbar, itemHolder.rowLayout);
                                }
                                if (((Integer) itemHolder.changeView.getTag()).intValue() == index &&
                                        ((Integer) itemHolder.changeView2.getTag()).intValue() == index &&
                                        ((Integer) itemHolder.changeView2.getTag()).intValue() == index &&
                                        ((Integer) itemHolder.bellIcon.getTag()).intValue() == index &&
                                        ((Integer) itemHolder.alertIcon.getTag()).intValue() == index) {
                                    StockStatusStyler.updateIcons(activity, item, itemHolder.changeView, itemHolder.changeView2, itemHolder.changeView2, itemHolder.bellIcon, itemHolder.alertIcon, isCompact);
                                }

                            }
                            // Derived fields are computed on the new values before comparing.
                            StockItemHelper.refreshDerivedFields(((STKItem) msg.obj));
                            notifyChangedFields(itemHolder, (STKItem) msg.obj, item);


                        }

                        // The stored item takes the new values only after the comparison.
                        if (configBundle.getBoolean("Custom", false)) {
                            StockItemHelper.merge(((STKItem) arguments.getParcelable((customKeys[index]))),
                                    ((STKItem) msg.obj));
                        } else {
                            StockItemHelper.merge(displayItems.get(index), ((STKItem) msg.obj));
                        }

                        if (itemHolder != null) {
                            // Schedule repeated redraws of the changed fields, 250 ms apart.
                            currentPage = 0;
                            // Six redraws 250 ms apart, at 0 to 1250 ms, while a value changed.
                            while (inverted && currentPage < 1500) {
                                itemHolder.dataText.setStkItem(((configBundle.getBoolean("Custom", false)) ?
                                        (STKItem) arguments.getParcelable((customKeys[index]))
                                        : displayItems.get(index)));
                                Message message = Message.obtain();
                                message.what = MSG_INVALIDATE_HOLDER;
                                message.obj = itemHolder;
                                uiHandler2.sendMessageDelayed(message, currentPage);
                                currentPage += 250;
                            }
                            // Cleared so the next push starts fresh.
                            inverted = false;
                        }
                    } catch (Exception e) {

                    }
                    return true;
                }
            });

            Looper.loop();
        }

        /**
         * Marks the visible data columns whose value changed so the row highlights them.
         */
        private void notifyChangedFields(final ItemHolder itemHolder, STKItem data1, final STKItem data2) {
            // The first visible column: scrollXPos 540 with width 270 gives 2, and priceLow then
            // covers columns 2 to 4.
            float x = (scrollXPos / columnWidth2);
            if (x == (int) x) {
                lastValue = (scrollXPos / columnWidth2);
                priceLow = lastValue + 2;
            } else {
                if (0 < x) {
                    if (x < 1) {
                        x = -1;
                    } else if (x == 1) {
                        x = 0;
                    } else {
                        x = 1;
                    }
                }
                lastValue = (scrollXPos / columnWidth2);
                priceLow = lastValue + 3;
            }
            // A column counts as changed when its new value is non-null and differs.
            for (int j = 0; j < columnKeys2.length; j++) {
                if (StockItemHelper.getValue(data1, columnKeys2[j]) != null && !StockItemHelper.getValue(data1, columnKeys2[j])
                        .equals(StockItemHelper.getValue(data2, columnKeys2[j]))) {
                    // Any change, visible or not, triggers the redraw burst.
                    inverted = true;
                    // Only columns within the visible range are highlighted.
                    if (j >= lastValue && j <= priceLow) {
                        // ZZ items skip marking BUY and SELL.
                        if (data2.type != null && data2.type.equals("ZZ")) {
                            if (columnKeys2[j].equals("BUY") || columnKeys2[j].equals("SELL")) {

                            } else {
                                itemHolder.dataText.markChanged(data1.code, columnKeys2[j]);
                            }
                        } else {
                            itemHolder.dataText.markChanged(data1.code, columnKeys2[j]);
                        }
                    }
                }
            }
        }
    }


    /**
     * The group menu: one fixed title group whose children are the custom group names.
     */
    private class GroupMenuAdapter extends BaseExpandableListAdapter {

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Child i shows columnNames[i], so columnNames needs at least five entries.
            return groupNames.getString(columnNames[childPosition]);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater layoutInflater = activity
                        .getLayoutInflater();
                convertView = layoutInflater.inflate(LayoutIds.list_finance_list_manager_group,
                        parent, false);
                ((TextView) convertView.findViewWithTag("Text"))
                        .setTextColor(0xff000000);
                ((TextView) convertView.findViewWithTag("Text")).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                convertView.setLayoutParams(new AbsListView.LayoutParams(-1, DisplayUtil.dpToPx(activity, 48)));
            }
            ((TextView) convertView.findViewWithTag("Text"))
                    .setText((String) getChild(groupPosition, childPosition));

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Always five children.
            return 5;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public int getGroupCount() {
            // Always one group.
            return 1;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater layoutInflater = activity
                        .getLayoutInflater();
                convertView = layoutInflater.inflate(LayoutIds.list_finance_list_manager_group,
                        parent, false);
                ((TextView) convertView.findViewWithTag("Text"))
                        .setBackgroundResource(android.R.drawable.title_bar);
                ((TextView) convertView.findViewWithTag("Text"))
                        .setTextColor(0xffffffff);
                ((TextView) convertView.findViewWithTag("Text")).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
                convertView.setLayoutParams(new AbsListView.LayoutParams(-1, DisplayUtil.dpToPx(activity, 48)));
            }
            ((TextView) convertView.findViewWithTag("Text"))
                    .setText("自選群組選單");
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

    }

    /**
     * Opens a stock's long-press menu and handles the action chosen.
     */
    class ItemLongClickListener implements View.OnLongClickListener {

        STKItem item;
        ImageView menuIcon;
        private String groupsText = "";
        private int position;


        public ItemLongClickListener(STKItem data, ImageView menuIcon, int position) {
            this.item = data;
            this.menuIcon = menuIcon;
            this.position = position;
        }

        @Override
        public boolean onLongClick(View paramView) {
            // The property value "N" turns the menu off.
            if (stringProperties.getProperty("ENABLE_LONGCLICK_SUBMENU", "").equals("N"))
                return true;
            PopupHelper.showStockLongPressMenu(activity, item,
                    functionHost, configBundle);

            PopupHelper.setItemClickListener(new OnValueChangedListener() {

                @Override
                public void onValueChanged(String text, int index) {
                    if (text.equals("CUSTOM_DELETE")) {
                        // Rebuild the group's code list without this stock and send it to the server.
                        String[] codes = primaryDataSource.getGroupStrings(activity, groupId);
                        StringBuilder ids = new StringBuilder("");
                        for (String code : codes) {
                            // Rebuilds the codes without this stock, each followed by a comma: A,
                            // B, C minus B gives "A,C,".
                            if (!code.equals(item.code))
                                ids.append(code).append(",");
                        }
                        // The new list is stored first and returns the group serial used below.
                        String groupSN = primaryDataSource.insertStockEntry(activity, groupId, ids.toString());
                        functionHost.showFullScreenProgress(null);
                        groupsText = (StockAppUtils.formatCurrentDateTime(NetworkManager.getInstance().serverTimeDiff));

                        StringBuilder groupId_s = new StringBuilder();
                        // Group names are joined with "@" when groups are editable.
                        if (primaryDataSource.isGroupEditable(activity)) {
                            columnTitles = primaryDataSource.getStockData(activity).getGroupName(false).split("@");
                            for (String columnTitle : columnTitles) {
                                groupId_s.append(columnTitle).append("@");
                            }
                        } else {
                            groupId_s.append("");
                        }
                        sortField = StockAppUtils.concatIf(activity.getResources().getBoolean(FlagResourceIds.IsOpenEditGroupName) & !CommonInfo.disableGroupNameEdit, groupSN, groupId_s.toString());
                        // A translated value replaces both the serial and sortField.
                        String temp = PluginRegistry.actionHandler.translate(sortField);
                        if (temp != null) {
                            sortField = temp;
                            groupSN = temp;
                        }


                        // Sends the new list with service "S"; GroupSaveCallback finishes the
                        // removal.
                        PublishTelegram.getInstance().sendStockQuery("S",
                                QueryBuilder.getInstance().buildSetGroupStocks(activity,
                                        CommonInfo.appVersion, groupsText,
                                        sortField, primaryDataSource.formatEntry(activity, groupId, item.code)),
                                new GroupSaveCallback(groupSN, groupsText, item));

                    } else {


                        // Other actions go to the shared handler with this list's data.
                        StockAppUtils.handleItemAction(activity, groupId, text, position,
                                configBundle, customKeys, arguments, displayItems, functionHost, item, menuIcon);
                    }
                }

            });

            // Adding a stock rewrites the matching custom tab's count label.
            BaseCommonAddCustomView.setOnAddCustomListener(new OnStockSelectedListener() {

                @Override
                public void onStockSelected(String code, int index,
                                            STKItem stkItem, String group, String location) {

                    if (configBundle.getBoolean("Custom", false)) {
                        ((TextView) bottomLayout.findViewWithTag("Custom" + index)).
                                setText(groupNames.getString(columnNames[index]) +
                                        "(" + group + "/" + location + ")");
                    }
                }
            });

            return true;
        }

    }

    /**
     * Finishes a stock removal after the server accepts the new group list.
     */
    public class GroupSaveCallback implements Listener {

        private String groupKey;
        private String gsnCode;
        private STKItem item;

        public GroupSaveCallback(String groupSN, String groupsText, STKItem data) {
            // The serial is kept as groupKey and the timestamp as gsnCode.
            this.groupKey = groupSN;
            this.gsnCode = groupsText;
            this.item = data;
        }

        @Override
        public void onMessage(TelegramResponse message) {
            // A failed reply changes nothing.
            if (message.resultCode != 0 || message.errorCode != 0) {
                return;
            }
            // The removed item's sound is turned off in custom lists.
            if (configBundle.getBoolean("Custom")) {
                STKItem item1 = (STKItem) arguments.getParcelable(
                        customKeys[itemPositions.getInt(item.code)]);
                item1.soundOn = false;
                if (customListAdapter != null)
                    customListAdapter.setItem(itemPositions.getInt(item.code), item1);
            }
            // The code is no longer re-checked.
            if (checkedStates != null)
                checkedStates.remove(((STKItem) arguments.getParcelable(customKeys[itemPositions.getInt(item.code)])).code);

            // params is {name, group key, group id} for MSG_REMOVE_CUSTOM.
            String[] params = {item.name, groupKey, groupId};
            Message msg = new Message();
            msg.what = MSG_REMOVE_CUSTOM;
            msg.obj = params;
            Bundle bundle = new Bundle();
            bundle.putString("GSN", gsnCode);
            msg.setData(bundle);

            // customCountHandler saves the group and refreshes counts.
            customCountHandler.sendMessage(msg);
        }

        @Override
        public void onDisconnect() {
            // A disconnect closes progress and shows a timeout alert.
            functionHost.dismissProgressDialog();
            DialogHelper.createAlert(activity, stringProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"), null).show();
        }
    }
}
