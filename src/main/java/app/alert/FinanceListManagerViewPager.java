/*
 * Shows stock quotes as an expandable list spread over horizontally swiped pages; each page shows
 * three of the data columns in columnKeys, stock rows are the groups, and alert bundles stored
 * under "PUSH_DATA" are their children. The configBundle "Custom" flag picks one of two modes.
 * Custom mode queries the codes of a saved group per service type through queryGroups and keeps
 * each stock in the customItems bundle keyed by code. Market mode pages through a market with
 * queryCurrentPage and keeps rows in the items list. Query replies reach uiHandler or dataHandler,
 * which rebuild adapters and redraw rows, while pushListener maps each push to a row through
 * positionIndex and hands it to stockUpdateHandler. Sorting reorders items or groupCodes, so
 * positionIndex and groupCodes must be rebuilt after every reorder, or pushes would land on the
 * wrong row.
 */
package app.alert;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.ScrollerCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.function.AnimIds;
import com.drateto.function.BaseStockFragment;
import com.drateto.function.DrawableRes;
import com.drateto.function.FlagResourceIds;
import com.drateto.function.LayoutRes;
import com.drateto.function.ResourceIds;
import com.drateto.function.ResourceIntegers;
import com.drateto.function.ViewIds;
import com.drateto.function.kernal.TradeMainActivity;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.DeviceConfig;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.SqliteCacheUtil;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.CustomDialog;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.FinanceTextView;
import com.drateto.widget.InOutBar;
import com.drateto.widget.KBar;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.DratetoViewPagerFinance;

import app.crashreport.CrashLogWriter;
import app.dialog.DialogHelper;
import app.events.OnValueChangedListener;
import app.events.SettingsStore;
import app.finance.StockBatch;
import app.navigation.AddCustomDialog;
import app.navigation.PopupHelper;
import app.navigation.FlagStore;
import app.navigation.StockAppUtils;
import app.navigation.StockStatusStyler;
import app.net.Listener;
import app.net.NetworkManager;
import app.net.Record;
import app.net.ResponseHandler;
import app.net.TelegramResponse;
import app.plugin.MessageReceiver;
import app.plugin.OrderController;
import app.plugin.PluginHost;
import app.plugin.PluginRegistry;
import app.prefs2.EncryptedPreferences;
import app.telegram.QueryBuilder;
import favorite.FinanceSpeaker;
import app.ui.colors.ThemeColors;
import ui.fingerprint.FingerprintHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * ColumnCounter is met by getColumnCount, which returns the shown page, so each GroupListAdapter
 * can tell whether it draws the current page. MessageReceiver is met by handleMessage, which
 * switches the list to a my-stocks code string and reports that load's progress.
 */
public class FinanceListManagerViewPager extends BaseStockFragment implements ColumnCounter,
        MessageReceiver {

    /**
     * Stock codes in display order for custom mode; row position i is looked up as
     * customItems.getParcelable(groupCodes[i]), so this array and positionIndex must always
     * describe the same order.
     */
    private String[] groupCodes;
    protected ArrayList<View> pages;
    /**
     * Code order before any sort; rebuildCodeIndex copies it back into groupCodes when sortState
     * is 0, and each row view gets it through setStkCode when the row is first inflated.
     */
    private String[] cachedCodes;
    protected FinanceListPagerAdapter pagerAdapter;
    protected String[] columnKeys;
    private ArrayList<GroupListAdapter> groupAdapters;
    /**
     * Rows for market and my-stocks mode. MSG_RELOAD_DATA and sortItems refill this list in place,
     * so the adapters and the detail screen keep holding the same list object.
     */
    protected ArrayList<STKItem> items;
    protected LinearLayout dotLayout;
    /**
     * Items of the last successful market or my-stocks query; MSG_RELOAD_DATA copies them into
     * items.
     */
    protected ArrayList<STKItem> fetchedItems;
    /**
     * Set by queryGroups so that the first batch dataHandler receives after a query round rebuilds
     * the adapters once; later batches of the same round only refresh rows.
     */
    protected boolean pendingReload;
    /**
     * Arrival-order copy of the last query, used by applySortIndicator to restore the unsorted
     * order when sortState returns to 0.
     */
    protected ArrayList<STKItem> unsortedItems;
    OrderController callBack;
    private PublishTelegram.MarketName marketName;
    String[] customNameEntries;
    protected float screenWidth;
    protected float screenHeight;
    String[] unusedNames;
    protected float smallFontSize;
    protected float textMarginSize;
    private ArrayList<STKItem> soundData;
    protected float minPadding;
    protected int columnWidth;
    protected float fontSize;
    protected int scrollDistance;
    protected float titleHeight;
    protected int nameColumnWidth;
    protected float twoLineFontSize;
    private int nameWidth;
    protected float dataHeight;
    private int nameHeight;
    protected float iconSize;
    protected int dataWidth;
    private int delayBubbleWidth;
    private int delayBubbleHeight;
    private Bundle positionBundle;
    String groupId;
    String[] groupIds;
    protected View rootView;
    private View actionBarView;
    CustomDialog groupPopup;
    private View zoomLeftButton;
    private View zoomRightButton;
    protected ScrollerCompat scroller;
    private FinanceSpeaker soundManager;
    protected LinearLayout pullDownHeader;
    protected boolean isDragging;
    protected boolean isLongPressing;
    protected boolean isRefreshing;
    protected int arrowSize;
    private String marketType; // 目前市場別
    /**
     * Result of mergeStocksByServiceType: per row, column 0 is the code used to pick the service
     * type, column 1 the comma list of codes queried, and column 2 "NO" or "YES" for whether that
     * row's reply has already loaded the sound data.
     */
    private String[][] queryTable;
    Bundle customBundle;
    /**
     * Custom-mode store of STKItem values keyed by stock code; its size is the group count in
     * custom mode, and refreshItemRow and stockUpdateHandler merge updates into these entries.
     */
    private Bundle customItems;
    /**
     * Maps a stock code to its row position. pushListener drops pushes whose code is missing, and
     * Bundle.getInt returns 0 for a missing key, so a stale map sends updates to row 0.
     */
    private Bundle positionIndex;
    /**
     * When non-null, the fragment shows a my-stocks code list; every "Custom && myStocksKey ==
     * null" check then takes the items path even though the Custom flag is set.
     */
    String myStocksKey;
    private ArrayList<STKItem> sortedItems;
    boolean isMyStocksMode;
    protected String sortColumn;
    String[] groupTitles;
    protected DratetoViewPagerFinance viewPager;

    private final String tagName = "FinanceListManagerViewPager";
    private final boolean debugEnabled = false;
    /**
     * Data columns per page: setupPager builds columnKeys.length / 3 pages, so 9 keys give 3
     * pages, and with 10 keys the tenth is never shown.
     */
    protected final int dataPageSize = 3;
    private final int delayTagDuration = 3000;
    /**
     * Upper bound for the invalidation schedule in stockUpdateHandler; with animStepMs at 250 the
     * delays are 0, 250, 500, 750, 1000 and 1250 ms, six redraws per changed row.
     */
    protected final int titleAnimMs = 1500;
    protected final int refreshDoneDelay = 3000;
    private final int refreshThreshold = 100;
    private final int maxAnimationDelay = 1500;
    private int animationDelay = 0;
    private boolean hasPendingUpdate = false;
    private final int animStepMs = 250;
    protected boolean leftMenuOpen = false;
    protected boolean pullDownEnabled = false;
    protected int maxPullDistance = 0;
    protected int pullDownThreshold = 0;
    private int mDataColumnCount = 0;
    protected int scrollPosition = 0;
    protected int scrollYTop = 0;
    protected boolean isDataLoaded = false;
    private double zoomScale = 0.0;
    private double zoomStep = 2.0;
    private boolean isItemClickable = true;
    protected int sortState = 0;
    private boolean needsReload = true;
    private String groupNameDraft = "";
    String groupDisplayName = "";
    /**
     * Five slots indexed by group id minus one in groupHandler, so group ids there must parse to 1
     * through 5.
     */
    private TextView[] groupCountViews = new TextView[5];
    /**
     * Message codes for groupHandler; renameGroupWhat is what GroupEditCallback sends after the
     * server accepts a group change.
     */
    private final int addGroupWhat = 101;
    private final int renameGroupWhat = 102;
    /**
     * Modes for reloadGroup: entryAction only registers the codes, modeSingle also queries and
     * closes the group picker, modeFull also queries and redraws every page.
     */
    private final int entryAction = 0;
    private final int modeSingle = 1;
    private final int modeFull = 2;
    private boolean keepBarVisible = false;
    private boolean flashingEnabled = true;
    private boolean crossExchangeEnabled = false;
    private boolean isSpecialMarket = false;
    boolean dataReady = false;
    private boolean showDescriptionTag = true;

    /**
     * 查詢的股票總數
     */
    private int totalCount = 0;

    /**
     * 查詢結果的股票數
     */
    private int resultCount = 0;

    /**
     * Number of market pages, the ceiling of totalCount / pageSize; updateZoomButtonState uses it
     * to disable the next button on the last page.
     */
    private int totalPages = 0;

    /**
     * 起始筆數,ex. 0,（第一次查詢為0，第二次查詢為10，第三次20，...） 最多筆數（每次查詢的數）
     */
    private int pageSize = 0;
    /**
     * Zero-based market page; the range query starts at pageIndex * pageSize, so page 2 with 20
     * rows per page starts at 40.
     */
    private int pageIndex = 0;

    /**
     * Comma-terminated list of queryTable column-0 codes that have push subscriptions;
     * unsubscribeQuotes clears each one when marketName is null.
     */
    private String subscribedCodes = "";
    private boolean isOverSea = false;
    private boolean isUSQuote = false;
    private boolean isCNQuote = false;
    private boolean isHKQuote = false;
    protected int currentPage = 0;

    /**
     * What codes for uiHandler; the row-update paths post MSG_INVALIDATE_ROW with delays, so any
     * removeCallbacksAndMessages(null) on uiHandler also cancels pending row animations.
     */
    protected final int MSG_RELOAD_DATA = 0;
    protected final int MSG_NOTIFY_ROWS = 4;
    protected final int MSG_DELETE_ALERT = 5;
    protected final int MSG_SCROLL_TOP = 6;
    protected final int MSG_REFRESH_DONE = 7;
    protected final int MSG_HIDE_PULL_HEADER = 8;
    protected final int MSG_UPDATE_DELAY = 9;
    protected final int MSG_INVALIDATE_ROW = 12;
    protected final int MSG_OPEN_ALERT = 13;
    protected final int MSG_RESTORE_SCROLL = 14;
    protected final int MSG_RELOAD_CUSTOM = 15;
    protected final int MSG_ENABLE_PULLDOWN = 16;
    protected final int MSG_TOAST = 18;
    protected final int MSG_ALERT_DIALOG = 19;
    protected final int MSG_TIMEOUT = 20;
    protected final int MSG_RELOAD_SORTED = 21;
    protected final int MSG_RESERVED = 22;

    protected boolean specialMode = false;

    /**
     * The main dispatcher for list redraws, scroll restores, pull-down state, alerts and dialogs;
     * the callback returns false for every message.
     */
    protected Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
            // Clears and refills items instead of replacing the list, because adapters and
            // sortItems read this same object.
            case MSG_RELOAD_DATA:
                if (items != null) {
                    items.clear();
                } else {
                    items = new ArrayList<STKItem>();
                }

                if (fetchedItems != null) {
                    for (int i = 0; i < fetchedItems.size(); i++) {
                        items.add(fetchedItems.get(i));
                    }
                }

                // rebuildAdapters sets new adapters on every page, and those adapters have no
                // items yet, so setItems below must follow.
                rebuildAdapters();

                if (groupAdapters == null) {
                    return false;
                }
                // Only the current page's adapter is checked, but the loop then feeds items to
                // every page and restores each one to the saved scroll position.
                if (groupAdapters.get(currentPage) != null) {
                    int pageNums = pages.size();
                    for (int i = 0; i < pageNums; i++) {
                        groupAdapters.get(i).setItems(items);
                        groupAdapters.get(i).notifyDataSetChanged();
                        ((FinanceListExpanableListView) pages.get(i).findViewById(
                                ViewIds.expanablelistview)).setSelectionFromTop(scrollPosition,
                                scrollYTop);
                    }
                }

                // isDataLoaded lets the column-header taps sort; before it is set those taps are
                // ignored.
                isDataLoaded = true;
                refreshPagerButtons();
                break;
            case MSG_NOTIFY_ROWS: // Push更新後繪製啟圖
                for (int i = 0; i < pages.size(); i++) {
                    groupAdapters.get(i).notifyDataSetChanged();
                }
                break;

            // arg1 is the group position and arg2 the child index of the alert row. The alert is
            // removed from the list stored under that stock code, and the list is written back
            // under "PUSH_DATA".
            case MSG_DELETE_ALERT: {
                Bundle temp = SettingsStore.extras.getBundle("PUSH_DATA");
                if (temp != null) {
                    ArrayList<Bundle> array = temp.getParcelableArrayList(groupCodes[msg.arg1]);
                    if (array != null) {
                        array.remove(msg.arg2);
                        temp.putSerializable(groupCodes[msg.arg1], array);
                        SettingsStore.extras.putBundle("PUSH_DATA", temp);
                        for (int i = 0; i < pages.size(); i++) {
                            groupAdapters.get(i).notifyDataSetChanged();
                        }
                    }
                }
                break;
            }

            case MSG_SCROLL_TOP:
                for (int i = 0; i < pages.size(); i++) {
                    ((FinanceListExpanableListView) pages.get(i).findViewById(
                            ViewIds.expanablelistview)).setSelection(0);
                    groupAdapters.get(i).notifyDataSetChanged();
                }
                break;

            // Sent refreshDoneDelay (3000 ms) after a pull-down release.
            // removeCallbacksAndMessages(null) drops every pending uiHandler message, including
            // queued row invalidations, before the header collapses to height 0.
            case MSG_REFRESH_DONE: {
                isRefreshing = false;

                uiHandler.removeCallbacksAndMessages(null);

                pullDownHeader.setVisibility(View.GONE);

                RelativeLayout.LayoutParams headParams = (RelativeLayout.LayoutParams) pullDownHeader
                        .getLayoutParams();
                headParams.height = 0;
                headParams.bottomMargin = 0;

                int pageNums = pages.size();
                for (int i = 0; i < pageNums; i++) {
                    ((FinanceListExpanableListView) pages.get(i).findViewById(
                            ViewIds.expanablelistview)).setRefreshingStatus(false);
                }
                break;
            }

            // Collapses the pull-down header without touching isRefreshing; onPullDownCancel sends
            // it.
            case MSG_HIDE_PULL_HEADER: {
                pullDownHeader.setVisibility(View.GONE);

                RelativeLayout.LayoutParams headParams = (RelativeLayout.LayoutParams) pullDownHeader
                        .getLayoutParams();
                headParams.height = 0;
                headParams.bottomMargin = 0;
                break;
            }
            case MSG_UPDATE_DELAY:
                updateErrorTags();
                break;
            case MSG_INVALIDATE_ROW:
                ((ItemViewHolder) msg.obj).rightDataView.postInvalidate();
                break;

            // SN and TYPE are read before the alert is removed, because removing it shifts later
            // indexes. The pair is then sent to the PersonalMessageDetail event under the keys
            // "Act" and "Sn".
            case MSG_OPEN_ALERT: {
                Bundle pushDatas = SettingsStore.extras.getBundle("PUSH_DATA");
                if (pushDatas != null) {
                    ArrayList<Bundle> array = pushDatas.getParcelableArrayList(groupCodes[msg.arg1]);
                    if (array != null) {
                        String sn = array.get(msg.arg2).getString("SN");
                        String act = array.get(msg.arg2).getString("TYPE");

                        array.remove(msg.arg2);
                        pushDatas.putSerializable(groupCodes[msg.arg1], array);
                        SettingsStore.extras.putBundle("PUSH_DATA", pushDatas);

                        Bundle eventData = new Bundle();
                        eventData.putString("Act", act);
                        eventData.putString("Sn", sn);
                        sendEventManagerEvent("PersonalMessageDetail", eventData);
                    }
                }
                break;
            }

            // Puts every page's list at the saved first row and top offset, so all pages show the
            // same rows.
            case MSG_RESTORE_SCROLL: {
                int pageNums = pages.size();
                for (int i = 0; i < pageNums; i++) {
                    ((FinanceListExpanableListView) pages.get(i).findViewById(
                            ViewIds.expanablelistview)).setSelectionFromTop(scrollPosition,
                            scrollYTop);
                }
                break;
            }

            case MSG_RELOAD_CUSTOM:
                // Re-reads the saved group and queries it again; groupHandler sends this after a
                // group edit in custom group mode.
                reloadGroup(modeFull);
                break;

            case MSG_ENABLE_PULLDOWN: // 有支持Level2帳號進行群組時
                functionHost.setVisible(pullDownEnabled);
                break;

            case MSG_TOAST:
                // onStop2 ends the loading state before the toast; a null obj shows an empty
                // toast.
                functionHost.onStop2();
                Toast.makeText(activity, msg.obj != null ? msg.obj.toString() : "", Toast.LENGTH_SHORT)
                        .show();
                break;

            case MSG_ALERT_DIALOG:
                functionHost.onStop2();
                DialogHelper.createAlertDialog(activity,
                        android.R.drawable.ic_dialog_alert,
                        getLayoutProperties(activity).getProperty("MSG_NOTIFICATION", ""),
                        getLayoutProperties(activity).getProperty("ADD_CUSTOM_NO_MATCH_DATA", ""),
                        getLayoutProperties(activity).getProperty("CLOSE", "關閉"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, false).show();
                break;
            // After the timeout dialog, every pending uiHandler message is dropped, so queued
            // reloads and animations do not run behind the dialog.
            case MSG_TIMEOUT:
                functionHost.onStop2();
                DialogHelper
                        .createMessageDialog(activity,
                                getLayoutProperties(activity).getProperty(
                                        "WITH_SERVER_EXCHANGE_DATA_TIMEOUT"), null).show();
                uiHandler.removeCallbacksAndMessages(null);
                break;

            // Unlike MSG_RELOAD_DATA, this keeps the current adapters, copies nothing from
            // fetchedItems and leaves scroll alone; it follows a market-mode sort that reordered
            // items in place.
            case MSG_RELOAD_SORTED:
                if (groupAdapters.get(currentPage) != null) {
                    int pageNums = pages.size();
                    for (int i = 0; i < pageNums; i++) {
                        groupAdapters.get(i).setItems(items);
                        groupAdapters.get(i).notifyDataSetChanged();
                    }
                }
                break;
            default:
                break;
            }

            return false;
        }
    });

    /**
     * Reply handler for the market range query and the my-stocks code query sent by
     * queryCurrentPage.
     */
    private Listener queryCallback = new Listener() {

        @Override
        public void onMessage(TelegramResponse response) {
            functionHost.onStop2();
            if (response.resultCode == 0 && response.errorCode == 0) {
                StockBatch batch = ParserTelegram.parse(ParserTelegram.ParserType.QUERY,
                        AppConfigHelper.copyAll(response.rawData));
                // totalCount takes the batch's startIndex and resultCount its totalCount; paging
                // buttons and totalPages use totalCount, while resultCount only decides whether
                // the rows are replaced.
                totalCount = batch.startIndex;
                resultCount = batch.totalCount;
                // For example, totalCount 45 with pageSize 20 gives ceil(2.25) = 3 pages.
                totalPages = (int) Math.ceil((double) totalCount / pageSize);
                if (resultCount > 0) {
                    fetchedItems = batch.items;
                    String[] _itemSet = new String[fetchedItems.size()];

                    // Code positions are rebuilt from this batch in arrival order; any sort
                    // position from before is dropped here.
                    positionIndex.clear();

                    // cachedCodes is only refilled when a reload was requested or none is cached,
                    // so sorted order kept in it survives a plain requery.
                    if (needsReload || cachedCodes == null) {
                        // needsReload is forced on whenever the cache is refilled, so the loop
                        // below writes every code into the new array.
                        needsReload = true;
                        cachedCodes = new String[fetchedItems.size()];
                    }

                    unsortedItems = new ArrayList<STKItem>();
                    for (int i = 0; i < fetchedItems.size(); i++) {

                        unsortedItems.add(fetchedItems.get(i));

                        // Pull-down turns on the first time any returned item passes
                        // hasLevel2Access, and it is pushed to every page's list.
                        // MSG_ENABLE_PULLDOWN then shows the host bar with the same flag.
                        if (!pullDownEnabled && CommonInfo.hasLevel2Access(fetchedItems.get(i))) { // 有支援Level2的帳號
                            pullDownEnabled = true;
                            int pageNums = pages.size();
                            for (int index = 0; index < pageNums; index++) {
                                ((FinanceListExpanableListView) pages.get(index).findViewById(
                                        ViewIds.expanablelistview)).setPullDownEnable(pullDownEnabled);
                            }
                            uiHandler.sendEmptyMessage(MSG_ENABLE_PULLDOWN);
                        }

                        _itemSet[i] = fetchedItems.get(i).code; // 新增股票代碼索引

                        // Each returned code is mapped to its row index, so pushes for this batch
                        // reach the right row.
                        positionIndex.putInt(fetchedItems.get(i).code, i);

                        if (needsReload) {
                            cachedCodes[i] = fetchedItems.get(i).code;
                        }

                    }
                    // Cleared after the copy, so a later requery without a page change keeps
                    // cachedCodes as it is.
                    needsReload = false;

                    // The push listener is registered once, and the market subscription below then
                    // asks for pushes on exactly the codes in this batch.
                    if (!NetworkManager.getInstance().containsPushListener(pushListener)) {
                        NetworkManager.getInstance().addPushListener(pushListener);
                    }
                    PublishTelegram publish = PublishTelegram.getInstance();
                    publish.sendStockArray(publish.getMarketServiceType(marketName, false), _itemSet);
                    // Opens the gate in stockUpdateHandler; pushes that arrive before this are
                    // dropped.
                    dataReady = true;
                }
                // Sent even when resultCount is 0; fetchedItems is then not replaced, so the
                // reload shows whatever it held before.
                uiHandler.sendEmptyMessage(MSG_RELOAD_DATA);
            } else {
                ToastUtil.show(activity, response.message);
                functionHost.onStop2();
            }
        }

        @Override
        public void onDisconnect() {
            ToastUtil.show(activity,
                    getLayoutProperties(activity).getProperty(
                            "WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            functionHost.onStop2();
        }
    };

    /**
     * Receives notices and quote pushes from NetworkManager; it is added after a successful query
     * and removed in onDestroyView or before a custom-mode sort.
     */
    protected ResponseHandler pushListener = new ResponseHandler() {
        @Override
        public void onNotice(String t, String response) {
            // Every notice is shown first. The body after the first ';' is then split on "@@", and
            // field 6 is checked against positionIndex to decide whether custom group rows need a
            // redraw. Any exception from a short message is only printed.
            functionHost.showAlert(activity, response);
            try {
                String[] datas = response.split(";")[1].split("@@");
                if (configBundle.getBoolean("Custom", false) && myStocksKey == null
                        && positionIndex != null && positionIndex.containsKey(datas[6])) {
                    uiHandler.sendEmptyMessage(MSG_NOTIFY_ROWS);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPayload(String code, String serviceKey, byte[] payload) {
            // Only the first parsed item is used. Its row position rides in Message.what, and
            // pushes for codes not in positionIndex are dropped.
            STKItem item = ParserTelegram.parse(ParserTelegram.ParserType.PUSH,
                    AppConfigHelper.copyAll(payload)).items.get(0);
            if (positionIndex.containsKey(item.code)) {
                Message msg = new Message();
                msg.what = positionIndex.getInt(item.code);
                msg.obj = item;
                stockUpdateHandler.sendMessage(msg);
            }
        }
    };

    /**
     * Applies one push, with msg.what as the row position and msg.obj as the new STKItem: it
     * optionally flags sound, restyles the row if visible, merges into the stored item and
     * schedules the change animation.
     */
    private Handler stockUpdateHandler = new Handler(new Handler.Callback() {

        // Flags the columns whose value changed so the row can animate them.
        private void markChangedColumns(ItemViewHolder holder, STKItem receiveItem, STKItem stockItem) {
            for (int i = 0; i < columnKeys.length; i++) {
                if (StockItemHelper.getValue(receiveItem, columnKeys[i]) != null
                        && !StockItemHelper.getValue(receiveItem, columnKeys[i]).equals(
                                StockItemHelper.getValue(stockItem, columnKeys[i]))) {
                    hasPendingUpdate = true;
                    // For items of type "ZZ" the BUY and SELL columns are not flagged for
                    // animation, but they still set hasPendingUpdate.
                    if (stockItem.type != null && stockItem.type.equals("ZZ")) {
                        if (!columnKeys[i].equals("BUY") && !columnKeys[i].equals("SELL")) {
                            holder.rightDataView.addChangedColumn(receiveItem.code, columnKeys[i]);
                        }
                    } else {
                        holder.rightDataView.addChangedColumn(receiveItem.code, columnKeys[i]);
                    }
                }
            }
        }

        @Override
        public boolean handleMessage(Message msg) {
            // Returns early until a query has finished, so pushes during a group switch or
            // my-stocks load are dropped.
            if (!dataReady) {
                return true;
            }
            int position = msg.what;
            STKItem receiveItem = (STKItem) msg.obj;

            // Sound is flagged only in custom group mode with sound on, for a position inside
            // groupCodes whose code is enabled in FlagStore for groupId, and only when the deal
            // value changed.
            if (configBundle.getBoolean("Custom", false) && myStocksKey == null && CommonInfo.soundEnabled
                    && position < groupCodes.length
                    && FlagStore.isEnabled(activity, groupId,
                            ((STKItem) customItems.getParcelable(groupCodes[position])).code)
                    && !receiveItem.deal.equals(((STKItem) customItems
                            .getParcelable(groupCodes[position])).deal)) {
                ((STKItem) customItems.getParcelable(groupCodes[position])).soundOn = true;
                soundManager.setItem(position, (STKItem) customItems.getParcelable(groupCodes[position]));
            }

            // Every exception in this block is caught and ignored, so a failed lookup skips the
            // rest of the update, including the merge into the stored item if it had not run yet.
            try {
                FinanceListExpanableListView listView = (FinanceListExpanableListView) pages
                        .get(currentPage).findViewById(ViewIds.expanablelistview);
                // Alert children sit between stock groups, so the group position is turned into a
                // flat list position. Example: group 0 with two alerts puts group 1 at flat
                // position 3.
                int flatListPosition = listView.getFlatListPosition(ExpandableListView
                        .getPackedPositionForGroup(position));
                ItemViewHolder holder;

                // Only on-screen rows are touched. With the first visible position at 10 and 8
                // children, flat positions 10 to 17 map to children 0 to 7.
                if (flatListPosition >= listView.getFirstVisiblePosition()
                        && flatListPosition < listView.getFirstVisiblePosition() + listView.getChildCount()) {
                    int viewPosition = flatListPosition - listView.getFirstVisiblePosition();

                    holder = (ItemViewHolder) listView.getChildAt(viewPosition).getTag();

                    STKItem stockItem = (STKItem) (configBundle.getBoolean("Custom", false)
                            && myStocksKey == null ? customItems.getParcelable(groupCodes[position])
                            : items.get(position));

                    if (flashingEnabled) {
                        StockAppUtils.hideViewWithAnimation(activity, holder.backgroundView,
                                AnimIds.push_fade_in_out);
                    }

                    // Recycled rows carry the group position they were last bound to as a tag, so
                    // a view now showing another stock is not restyled with this one's data.
                    if (((Integer) holder.inOutBar.getTag()).intValue() == position) {
                        StockStatusStyler.updateInOutBar(activity, holder.inOutBar, stockItem);
                    }
                    if (CommonInfo.combinedStatusMode) {
                        if (((Integer) holder.kBar.getTag()).intValue() == position
                                && ((Integer) holder.nameView.getTag()).intValue() == position
                                && ((Integer) holder.nameSub1View.getTag()).intValue() == position
                                && ((Integer) holder.nameSub1View.getTag()).intValue() == position
                                && ((Integer) holder.stateIcon1.getTag()).intValue() == position
                                && ((Integer) holder.stateIcon2.getTag()).intValue() == position) {
                            StockStatusStyler.updateStatus(activity, stockItem, holder.kBar,
                                    holder.beforeMatchLayout, holder.nameView, holder.nameSub1View,
                                    holder.nameSub1View, holder.stateIcon2);
                        }
                    } else {
                        if (((Integer) holder.kBar.getTag()).intValue() == position) {
                            StockStatusStyler.updateMarketBar(activity, stockItem, holder.kBar,
                                    holder.beforeMatchLayout);
                        }
                        if (((Integer) holder.nameView.getTag()).intValue() == position
                                && ((Integer) holder.nameSub1View.getTag()).intValue() == position
                                && ((Integer) holder.nameSub1View.getTag()).intValue() == position
                                && ((Integer) holder.stateIcon1.getTag()).intValue() == position
                                && ((Integer) holder.stateIcon2.getTag()).intValue() == position) {
                            StockStatusStyler.updateIcons(activity, stockItem, holder.nameView,
                                    holder.nameSub1View, holder.nameSub1View, holder.stateIcon1,
                                    holder.stateIcon2, showDescriptionTag);
                        }
                    }
                    // The incoming item is formatted before markChangedColumns compares it, and
                    // the merge below runs after that, so the comparison sees the old stored
                    // values.
                    StockItemHelper.formatItem(receiveItem);
                    markChangedColumns(holder, receiveItem, stockItem);
                } else {
                    holder = null;
                }

                // The stored item is merged whether or not its row is visible, so off-screen rows
                // show current data when scrolled in.
                if (configBundle.getBoolean("Custom", false) && myStocksKey == null) {
                    StockItemHelper.updateItem((STKItem) customItems
                            .getParcelable(groupCodes[position]), receiveItem); // 儲存更新資料至全域item
                } else {
                    StockItemHelper.updateItem(items.get(position), receiveItem); // 儲存更新資料至全域item
                }

                if (holder != null) {
                    animationDelay = 0;
                    // With a change pending, one invalidation is queued every 250 ms until 1500
                    // ms: delays 0 to 1250, six messages. The flag is cleared afterwards so the
                    // next push starts fresh.
                    while (hasPendingUpdate && animationDelay < titleAnimMs) {

                        holder.rightDataView.setStkItem((STKItem) (configBundle.getBoolean(
                                "Custom", false) && myStocksKey == null ? customItems
                                .getParcelable(groupCodes[position]) : items
                                .get(position)));
                        Message msgInvalid = Message.obtain();
                        msgInvalid.what = MSG_INVALIDATE_ROW;
                        msgInvalid.obj = holder;
                        uiHandler.sendMessageDelayed(msgInvalid, animationDelay);

                        animationDelay += animStepMs;
                    }
                    hasPendingUpdate = false;
                }
            } catch (Exception e) {
            }
            return true;
        }
    });

    /**
     * Receives query batches from the queryGroups listeners, with msg.obj as a StockBatch, and
     * applies each item to the shown page and its neighbours.
     */
    private Handler dataHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            // The first batch of a query round rebuilds the adapters, because registerCodes may
            // have changed the group count, and then restores the saved scroll on every page.
            if (pendingReload) {
                pendingReload = false;
                rebuildAdapters();

                int pageNums = pages.size();
                for (int i = 0; i < pageNums; i++) {
                    ((FinanceListExpanableListView) pages.get(i).findViewById(
                            ViewIds.expanablelistview)).setSelectionFromTop(scrollPosition,
                            scrollYTop);
                }
            }
            // ViewPager keeps the pages beside the current one laid out, so those are refreshed
            // too. Example: 3 pages with currentPage 2 refreshes pages 1 and 2.
            for (STKItem data : ((StockBatch) msg.obj).items) {
                // Bundle.getInt returns 0 for a code not in the map, so such data updates row 0.
                int index = positionIndex.getInt(data.code);
                if (currentPage == 0) {
                    refreshItemRow(index, data, currentPage);
                    refreshItemRow(index, data, currentPage + 1);
                } else if (currentPage == pages.size() - 1) {
                    refreshItemRow(index, data, currentPage - 1);
                    refreshItemRow(index, data, currentPage);
                } else {
                    refreshItemRow(index, data, currentPage - 1);
                    refreshItemRow(index, data, currentPage);
                    refreshItemRow(index, data, currentPage + 1);
                }
            }

            refreshPagerButtons();
            return true;
        }
    });

    /**
     * Consuming the click keeps the group picker's only header group expanded.
     */
    private ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            return true;
        }
    };

    /**
     * Picking a group in the picker switches the list to that group: it saves the choice,
     * re-registers the codes, requeries and resets sorting.
     */
    private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                int childPosition, long id) {
            dataReady = false;
            groupId = groupIds[childPosition];
            // Saved under the same "GID_" key that reloadGroup reads, so the choice survives a
            // restart of the fragment.
            SqliteCacheUtil.saveString(activity, "GID_" + CommonInfo.appVersion + "_" + CommonInfo.token,
                    groupId);
            ((TextView) actionBarView.findViewById(ViewIds.actionbar_title)).setText(customBundle
                    .getString(groupId));
            groupCodes = primaryDataSource.getGroupBundle(activity).getStringArray(groupId);
            // Both fields now share one array, so later writes through groupCodes in
            // rebuildCodeIndex also change cachedCodes.
            cachedCodes = groupCodes;
            pullDownEnabled = false;
            // Cleared before registerCodes so codes of the previous group leave no rows or
            // positions behind.
            customItems.clear();
            positionIndex.clear();
            registerCodes(groupCodes);
            int pageNums = pages.size();
            for (int i = 0; i < pageNums; i++) {
                ((FinanceListExpanableListView) pages.get(i).findViewById(
                        ViewIds.expanablelistview)).setPullDownEnable(pullDownEnabled);
            }
            queryGroups(true);
            if (groupPopup.isShowing()) {
                groupPopup.dismiss();
            }
            // A null tag resets sortState and sortColumn and clears every header arrow, because
            // the new group starts unsorted.
            applySortIndicator(null);
            return true;
        }
    };

    /**
     * 加入自選股的 Listener
     */
    private Handler groupHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // obj carries three strings, a stock name, a code line and a group id, as built in
            // GroupEditCallback; "GSN" in the data bundle is the timestamp sent with the edit.
            String[] value = (String[]) msg.obj;
            if (msg.what == addGroupWhat) {
                primaryDataSource.saveGroup(activity, msg.getData().getString("GSN"), value[1], null);
                secondaryDataSource.updateList(activity, CommonInfo.appVersion, CommonInfo.token,
                        value[1], groupId);
                secondaryDataSource.initialize(activity);
                // The count slot is picked by the group id in value[2] minus one, so id "3"
                // updates groupCountViews[2].
                groupCountViews[Integer.valueOf(value[2]).intValue() - 1].setText(String
                        .valueOf(primaryDataSource.countGroupStocks(value[2])));
                Toast.makeText(activity,
                        String.format(getLayoutProperties(activity).getProperty(
                                "ADD_PRODUCT_TO_GROUP_COMPLETE"), value[0],
                                secondaryDataSource.getListName(activity, value[2])),
                        Toast.LENGTH_SHORT).show();
                // At exactly 30 stocks the group's slot gets the phone_alarm_d background.
                if (primaryDataSource.countGroupStocks(value[2]) == 30) {
                    ((FrameLayout) groupCountViews[Integer.valueOf(value[2]).intValue() - 1].getParent())
                            .setBackgroundResource(DrawableRes.phone_alarm_d);
                }
                // With cached stock names on, the names cache and this group's list are dropped so
                // they are built again from the edited group.
                if (true == CommonInfo.cacheStockNames) {
                    SqliteCacheUtil.deleteCache(activity,
                            "LIST_STK_NAME_" + CommonInfo.appVersion + "_" + CommonInfo.token);
                    secondaryDataSource.removeList(activity, groupId);
                }
            } else if (msg.what == renameGroupWhat) {
                primaryDataSource.saveGroup(activity, msg.getData().getString("GSN"), value[1], null);
                secondaryDataSource.updateList(activity, CommonInfo.appVersion, CommonInfo.token,
                        value[1], groupId);
                secondaryDataSource.initialize(activity);
                if (true == CommonInfo.cacheStockNames) {
                    SqliteCacheUtil.deleteCache(activity,
                            "LIST_STK_NAME_" + CommonInfo.appVersion + "_" + CommonInfo.token);
                    secondaryDataSource.removeList(activity, groupId);
                }
                // Resetting column 2 to "NO" makes the next queryGroups reply reload the sound
                // list, then MSG_RELOAD_CUSTOM re-reads and requeries the group.
                if (configBundle.getBoolean("Custom", false) && myStocksKey == null) {
                    if (queryTable != null) {
                        for (int i = 0; i < queryTable.length; i++) {
                            queryTable[i][2] = "NO";
                        }
                    }
                    uiHandler.sendEmptyMessage(MSG_RELOAD_CUSTOM);
                }
            }
            functionHost.onStop2();
        }
    };

    /**
     * The right action-bar button is re-enabled after each load. Paging buttons show only when
     * there are more rows than one page, for example totalCount 45 with pageSize 20.
     */
    private void refreshPagerButtons() {
        if (actionBarView.findViewById(ViewIds.actionbar_right) != null) {
            actionBarView.findViewById(ViewIds.actionbar_right).setEnabled(true);
        }

        if (totalCount > pageSize) {
            showZoomButtons();
            updateZoomButtonState();
        } else {
            hideZoomButtons();
        }
    }

    private void hideZoomButtons() {
        // Custom mode and the special-market cross-exchange bar have no paging buttons in their
        // action bar, so nothing is hidden for them.
        if ((isSpecialMarket && crossExchangeEnabled) || configBundle.getBoolean("Custom")) {
            return;
        }
        actionBarView.findViewById(ViewIds.actionbar_zoom_left).setVisibility(View.INVISIBLE);
        actionBarView.findViewById(ViewIds.actionbar_zoom_right).setVisibility(View.INVISIBLE);
    }

    /**
     * Starts the query for the current state: the my-stocks code query, the custom group queries,
     * or a market range query when marketType is set.
     */
    private void queryCurrentPage() {
        if (configBundle.getBoolean("Custom", false)) {
            if (myStocksKey != null) {
                // An empty key or a key that is just two quote characters means no codes, so the
                // list is emptied locally without a query.
                if (myStocksKey.length() > 0 && !myStocksKey.equals("\"\"")) {
                    PublishTelegram.getInstance().sendStockQuery("S",
                            QueryBuilder.getInstance().buildCommonStockQuery(myStocksKey, null),
                            queryCallback);
                } else {
                    totalCount = 0;
                    resultCount = 0;
                    totalPages = 0;
                    // With fetchedItems null, MSG_RELOAD_DATA clears items and adds nothing, which
                    // leaves the list empty.
                    fetchedItems = null;
                    unsortedItems = new ArrayList<STKItem>();
                    functionHost.onStop2();
                    uiHandler.sendEmptyMessage(MSG_RELOAD_DATA);
                }
            } else {
                queryGroups(true);
            }
        } else if (marketType != null) {
            functionHost.start2();

            PublishTelegram publish = PublishTelegram.getInstance();
            String serviceType = publish.getMarketServiceType(marketName, true);

            // Requests pageSize rows starting at pageIndex * pageSize; handleResultCode receives
            // the send's result code.
            handleResultCode(publish.sendStockQuery(
                    serviceType,
                    QueryBuilder.getInstance().buildRangeDefault(
                            marketType, pageIndex * pageSize, pageSize), queryCallback));
        }
    }

    /**
     * Puts a placeholder STKItem with only a code into customItems for each code and maps each
     * code to its array index, so rows exist before any data arrives.
     */
    private void registerCodes(String[] _codes) {
        if (_codes != null) {
            for (int i = 0; i < _codes.length; i++) {
                STKItem item = new STKItem();
                item.code = _codes[i];
                if (!pullDownEnabled && CommonInfo.hasLevel2Access(item)) {
                    pullDownEnabled = true;
                }

                customItems.putParcelable(_codes[i], item);
                positionIndex.putInt(_codes[i], i);
            }

            // The pull-down flag is pushed to every page only when the current page has a list
            // view.
            if (((FinanceListExpanableListView) pages.get(currentPage).findViewById(
                    ViewIds.expanablelistview)) != null) {
                int pageNums = pages.size();
                for (int i = 0; i < pageNums; i++) {
                    ((FinanceListExpanableListView) pages.get(i).findViewById(
                            ViewIds.expanablelistview)).setPullDownEnable(pullDownEnabled);
                }
            }
        }
    }

    /**
     * Re-reads the saved group id and its codes, then rebuilds customItems and positionIndex from
     * them; type chooses whether to also query and redraw.
     */
    final void reloadGroup(int type) {
        groupId = SqliteCacheUtil.loadString(activity,
                "GID_" + CommonInfo.appVersion + "_" + CommonInfo.token);

        BaseBundle resultBundle = primaryDataSource.getGroupBundle(activity);

        if (resultBundle != null) {
            // customItems is cleared only while no group was loaded; otherwise it is replaced by a
            // new empty Bundle.
            if (groupCodes == null && customItems != null) {
                customItems.clear();
            } else {
                customItems = new Bundle();
            }

            if (positionIndex != null) {
                positionIndex.clear();
            } else {
                positionIndex = new Bundle();
            }

            // A group id not in the bundle gives null here, and registerCodes(null) then adds
            // nothing.
            groupCodes = resultBundle.getStringArray(groupId);
            cachedCodes = groupCodes;

            registerCodes(groupCodes); // 將股票物件，加到bundle物件管理中

            switch (type) {
            // modeSingle also closes the group picker and resets sorting, so groupPopup must
            // already exist on this path.
            case modeSingle:
                queryGroups(false);

                if (groupPopup.isShowing()) {
                    groupPopup.dismiss();
                }
                applySortIndicator(null);
                break;

            case modeFull:
                queryGroups(false);
                for (int i = 0; i < pages.size(); i++) {
                    groupAdapters.get(i).notifyDataSetChanged();
                }
                break;
            // entryAction only registers the codes; onCreateView uses it, and the query comes
            // later from onResume.
            case entryAction:
            default:
                break;
            }

        } else { // there is no data or data is broken
            groupCodes = null;
            cachedCodes = null;
            registerCodes(null);
        }
    }

    /**
     * Creates a new adapter for each page with that page's index and this fragment as host. It
     * expands every group so alert children show and leaves items unset, so callers must set them.
     */
    private void rebuildAdapters() {
        int pageCount = pages.size();
        groupAdapters = new ArrayList<GroupListAdapter>();
        for (int i = 0; i < pageCount; i++) {
            GroupListAdapter gAdapter = new GroupListAdapter();
            gAdapter.setPageIndex2(i);
            gAdapter.setHost(this);
            groupAdapters.add(gAdapter);

            ((FinanceListExpanableListView) pages.get(i).findViewById(
                    ViewIds.expanablelistview)).setAdapter(gAdapter);

            if (pages.get(i).findViewById(ViewIds.expanablelistview) != null) {
                for (int index = 0; index < gAdapter.getGroupCount(); index++) {
                    ((FinanceListExpanableListView) pages.get(i).findViewById(
                            ViewIds.expanablelistview)).expandGroup(index);
                }
            }
        }
    }

    /**
     * Shows or hides the error text of rows on the current page whose item has an error, hidden
     * while the left columns are open. Group index i is used as the child index.
     */
    private void updateErrorTags() {
        for (int i = 0; i < groupAdapters.get(currentPage).getGroupCount(); i++) {
            if (((STKItem) groupAdapters.get(currentPage).getGroup(i)).error != null) {
                ItemViewHolder view = (ItemViewHolder) ((FinanceListExpanableListView) pages
                        .get(currentPage).findViewById(ViewIds.expanablelistview)).getChildAt(i)
                        .getTag();
                if (leftMenuOpen) {
                    view.errorView.setVisibility(View.GONE);
                } else {
                    view.errorView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Shows the paging buttons and sets their listeners again on each call. Both start disabled;
     * refreshPagerButtons enables the right ones right after through updateZoomButtonState.
     */
    private void showZoomButtons() {
        if ((isSpecialMarket && crossExchangeEnabled) || configBundle.getBoolean("Custom")) {
            return;
        }
        zoomLeftButton = actionBarView.findViewById(ViewIds.actionbar_zoom_left);
        zoomRightButton = actionBarView.findViewById(ViewIds.actionbar_zoom_right);
        zoomLeftButton.setVisibility(View.VISIBLE);
        zoomRightButton.setVisibility(View.VISIBLE);
        ((DratetoActionBarButton) zoomRightButton).setText(activity.getResources().getString(
                ResourceIds.BtnPageDown));
        ((DratetoActionBarButton) zoomLeftButton).setText(activity.getResources().getString(
                ResourceIds.BtnPageUp));

        zoomLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zoomLeftButton.setEnabled(false);
                zoomRightButton.setEnabled(false);

                // Changing page resets sorting and drops cachedCodes, so the next reply caches the
                // new page's order. Pending uiHandler messages are dropped and scroll returns to
                // the top before the query.
                applySortIndicator(null);
                needsReload = true;
                cachedCodes = null;

                pageIndex--;
                uiHandler.removeCallbacksAndMessages(null);
                scrollPosition = 0;
                scrollYTop = 0;
                queryCurrentPage();
            }
        });

        zoomRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageIndex++;
                zoomLeftButton.setEnabled(false);
                zoomRightButton.setEnabled(false);

                applySortIndicator(null);
                needsReload = true;
                cachedCodes = null;
                uiHandler.removeCallbacksAndMessages(null);
                scrollPosition = 0;
                scrollYTop = 0;
                queryCurrentPage();
            }
        });

        zoomLeftButton.setEnabled(false);
        zoomRightButton.setEnabled(false);
    }

    /**
     * Example with totalPages 3: page 0 enables only next, page 2 only previous, page 1 both.
     * refreshPagerButtons calls this only when totalCount > pageSize, so there are at least two
     * pages.
     */
    private void updateZoomButtonState() {
        if (pageIndex == 0) {
            zoomLeftButton.setEnabled(false);
            zoomRightButton.setEnabled(true);
        } else if (pageIndex == totalPages - 1) {
            zoomLeftButton.setEnabled(true);
            zoomRightButton.setEnabled(false);
        } else {
            zoomLeftButton.setEnabled(true);
            zoomRightButton.setEnabled(true);
        }
    }

    /**
     * Text that does not parse, null included, counts as 0.0. Type 1 divides lhs by 1000, type 2
     * rhs and type 3 both. Example: lhs "2500" with type 1 becomes 2.5 and sorts below rhs "3".
     * inc false reverses the order.
     */
    private int compareNumeric(String _lhs, String _rhs, boolean inc, int type) {
        Double lhs;
        Double rhs;
        try {
            try {
                lhs = Double.parseDouble(_lhs);
            } catch (Exception exception) {
                lhs = 0.0;
            }

            try {
                rhs = Double.parseDouble(_rhs);
            } catch (Exception exception) {
                rhs = 0.0;
            }

            if (type == 1) {
                lhs = lhs / 1000.0;
            }
            if (type == 2) {
                rhs = rhs / 1000.0;
            }
            if (type == 3) {
                lhs = lhs / 1000.0;
                rhs = rhs / 1000.0;
            }

            if (inc) {
                return lhs.compareTo(rhs);
            } else {
                return rhs.compareTo(lhs);
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Joins groupCodes with commas and no trailing comma, so {"A","B","C"} gives "A,B,C";
     * groupCodes must not be null.
     */
    private String joinCodes() {
        String str = "";
        for (int i = 0; i < groupCodes.length; i++) {
            str += groupCodes[i];

            if (i != groupCodes.length - 1) {
                str += ",";
            }
        }
        return str;
    }

    /**
     * Custom-mode row refresh for one page: merges item into customItems under
     * groupCodes[position], then restyles the visible row if its tags still point at this
     * position. Any exception is printed and the row left as is.
     */
    private void refreshItemRow(final int position, final STKItem item, final int pageIndex) {
        try {
            int flatListPosition = ((FinanceListExpanableListView) pages.get(pageIndex).findViewById(
                    ViewIds.expanablelistview)).getFlatListPosition(ExpandableListView
                    .getPackedPositionForGroup(position));

            // The incoming item is flagged for sound before the merge, so the stored item takes
            // the flag with the rest of the data.
            if (CommonInfo.soundAlertActive
                    && FlagStore.isEnabled(activity, groupId, item.code)) {
                item.soundOn = true;
            }
            StockItemHelper.updateItem((STKItem) customItems.getParcelable(groupCodes[position]), item); // 儲存更新資料至全域item

            if (flatListPosition >= ((FinanceListExpanableListView) pages.get(pageIndex)
                    .findViewById(ViewIds.expanablelistview)).getFirstVisiblePosition()
                    && flatListPosition < ((FinanceListExpanableListView) pages.get(pageIndex)
                            .findViewById(ViewIds.expanablelistview)).getFirstVisiblePosition()
                            + ((FinanceListExpanableListView) pages.get(pageIndex)
                                    .findViewById(ViewIds.expanablelistview)).getChildCount()) {
                // Turns the flat position into a child index within the on-screen children for
                // getChildAt.
                flatListPosition = flatListPosition
                        - ((FinanceListExpanableListView) pages.get(pageIndex)
                                .findViewById(ViewIds.expanablelistview)).getFirstVisiblePosition();

                ItemViewHolder view = (ItemViewHolder) ((FinanceListExpanableListView) pages
                        .get(pageIndex).findViewById(ViewIds.expanablelistview)).getChildAt(
                        flatListPosition).getTag();

                STKItem stockItem = (STKItem) customItems.getParcelable(groupCodes[position]);
                if (((Integer) view.description.getTag()).intValue() == position) {
                    String productStatus = stockItem.productStatus;
                    if (productStatus != null) {
                        long productStatusLength;
                        try {
                            // A non-numeric status counts as 0, which matches none of the tested
                            // bits, so the description keeps its text.
                            productStatusLength = Long.parseLong(productStatus);
                        } catch (Exception exception) {
                            exception.printStackTrace();
                            productStatusLength = 0L;
                        }
                        // Bit 128 chooses between CAN_REALTIME_SELL (bit 512 also set) and
                        // CAN_FIRST_SELL; otherwise bit 8 chooses DELAY_CLOSE. Example: "640" is
                        // 512 + 128 and gives CAN_REALTIME_SELL.
                        if ((productStatusLength & 128L) > 0L) { // 是否還可以賣
                            String val;
                            if ((productStatusLength & 512L) > 0L) {
                                val = getLayoutProperties(activity)
                                        .getProperty("CAN_REALTIME_SELL");
                            } else {
                                val = getLayoutProperties(activity).getProperty("CAN_FIRST_SELL");
                            }

                            view.description.setText(val);
                            view.description.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                    twoLineFontSize);
                            view.description.postInvalidate();
                        } else if ((productStatusLength & 8L) > 0L) {
                            view.description.setText(getLayoutProperties(activity).getProperty(
                                    "DELAY_CLOSE"));
                            view.description.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                    twoLineFontSize);
                            view.description.postInvalidate();
                        }
                    }
                }
                if (((Integer) view.nameView.getTag()).intValue() == position
                        && ((Integer) view.nameSub1View.getTag()).intValue() == position
                        && ((Integer) view.nameSub2View.getTag()).intValue() == position) {
                    view.nameView.setSTKItem(stockItem);
                    view.nameView.postInvalidate();
                }

                if (((Integer) view.inOutBar.getTag()).intValue() == position) {
                    StockStatusStyler.updateInOutBar(activity, view.inOutBar, stockItem);
                }

                if (CommonInfo.combinedStatusMode) {
                    if (((Integer) view.kBar.getTag()).intValue() == position) {
                        StockStatusStyler.updateStatus(activity, stockItem, view.kBar,
                                view.beforeMatchLayout, view.nameView, view.nameSub1View,
                                view.nameSub1View, view.stateIcon2);
                    }
                } else {
                    if (((Integer) view.kBar.getTag()).intValue() == position) {
                        StockStatusStyler.updateMarketBar(activity, stockItem, view.kBar,
                                view.beforeMatchLayout);
                    }
                    StockStatusStyler.updateIcons(activity, stockItem, view.nameView,
                            view.nameSub1View, view.nameSub1View, view.stateIcon1,
                            view.stateIcon2, showDescriptionTag);
                }

                if (((Integer) view.rightDataView.getTag()).intValue() == position) {
                    view.rightDataView.setStkItem((STKItem) customItems.getParcelable(groupCodes[position]));
                    view.rightDataView.postInvalidate();
                }

                // A row with an error hides its data view and delay bubble and shows the error,
                // fitted to three quarters of the screen width; otherwise the data view is shown
                // and the error hidden.
                if (((Integer) view.errorView.getTag()).intValue() == position) {
                    if (stockItem.error != null) {
                        view.rightDataView.setVisibility(View.GONE);
                        view.delayBubble.setVisibility(View.GONE);
                        DisplayUtil.fitText(view.errorView, stockItem.error, (int) screenWidth * 3 / 4,
                                fontSize);
                        view.errorView.setVisibility(View.VISIBLE);
                    } else {
                        view.rightDataView.setVisibility(View.VISIBLE);
                        view.rightDataView.setStkItem(stockItem);
                        view.rightDataView.invalidate();
                        view.errorView.setVisibility(View.GONE);

                        // The delay bubble flashes only for items passing hasLevel2Access in
                        // custom group mode, and only once per item, while it has no running
                        // animation.
                        if (CommonInfo.hasLevel2Access(stockItem)
                                && configBundle.getBoolean("Custom", false) && myStocksKey == null) {
                            if (!stockItem.isDelayTagShown && view.delayBubble.getAnimation() == null) {
                                StockStatusStyler.flashTextView(stockItem, view.delayBubble,
                                        layoutProperties.getProperty("DELAY_TEXT", ""),
                                        delayTagDuration);
                            }
                        } else {
                            view.delayBubble.setVisibility(View.GONE);
                        }
                    }
                }

                // The delay bubble is checked by its own tag, so it updates even when the error
                // view's tag points at another row.
                if (((Integer) view.delayBubble.getTag()).intValue() == position) {
                    if (CommonInfo.hasLevel2Access(stockItem)
                            && configBundle.getBoolean("Custom", false) && myStocksKey == null) {
                        if (!stockItem.isDelayTagShown && view.delayBubble.getAnimation() == null) {
                            StockStatusStyler.flashTextView(stockItem, view.delayBubble,
                                    getLayoutProperties(activity).getProperty("DELAY_TEXT", "延遲"),
                                    delayTagDuration);
                        }
                    } else {
                        view.delayBubble.setVisibility(View.GONE);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queries again on each resume, so returning from another screen shows current data and sets
     * up subscriptions again.
     */
    @Override
    public void onResume() {
        super.onResume();
        FingerprintHelper.getInstance().setEnabled(true);
        queryCurrentPage();
        // The floating overlay is set up only in custom mode when the stock service reports
        // isActiveBack.
        if (PluginRegistry.stockService.isActiveBack() && configBundle.getBoolean("Custom", false)) {
            setupOverlayWindow();
        }
    }

    /**
     * Saves the state that onCreate restores; some keys differ from field names, for example "len"
     * holds pageSize and "startIndex" holds pageIndex.
     */
    @Override
    public void onSaveInstanceState(Bundle saveInstanceState) {
        super.onSaveInstanceState(saveInstanceState);
        saveInstanceState.putStringArray("ColumnName", columnKeys);
        saveInstanceState.putBundle("PositionTW", positionBundle);
        saveInstanceState.putBundle("mCustomItemData", customItems);
        saveInstanceState.putBundle("Position", positionIndex);
        saveInstanceState.putSerializable("SoundData", soundData);
        saveInstanceState.putInt("scrollYPos", scrollPosition);
        saveInstanceState.putInt("scrollYTop", scrollYTop);
        saveInstanceState.putBoolean("isTouchName", leftMenuOpen);
        saveInstanceState.putBoolean("enablePullDown", pullDownEnabled);
        saveInstanceState.putInt("titleTapCount", sortState);
        saveInstanceState.putString("titleTag", sortColumn);

        saveInstanceState.putInt("total", totalCount);
        saveInstanceState.putInt("count", resultCount);
        saveInstanceState.putInt("len", pageSize);
        saveInstanceState.putInt("startIndex", pageIndex);
        saveInstanceState.putInt("totalPage", totalPages);

        saveInstanceState.putBoolean("isUSQuote", isUSQuote);
        saveInstanceState.putBoolean("isCNQuote", isCNQuote);
        saveInstanceState.putBoolean("isHKQuote", isHKQuote);
        saveInstanceState.putBoolean("isOverSea", isOverSea);

        saveInstanceState.putString("MyStocks", myStocksKey);
    }

    /**
     * Builds one page: a title row and header, and a list view whose callbacks drive the shared
     * horizontal scroll and the pull-down header. dataWidth here is the width of the page's data
     * header.
     */
    protected View createPageView(LayoutInflater inflater, ViewGroup container, int dataWidth,
            int columnNameHeight) {
        final View page = inflater.inflate(LayoutRes.view_finance_list_manager_viewpager,
                container, false);

        // One scroller is shared by every title row and item row, so all pages and rows slide
        // their name columns together.
        if (scroller == null) {
            scroller = ScrollerCompat.create(activity);
        }

        FinanceRowLayout rowLayout = (FinanceRowLayout) page
                .findViewById(ViewIds.finance_list_manager_main_title);
        rowLayout.setScroller(scroller);
        rowLayout.setIsTitle(true);
        rowLayout.initLayout();
        // Two columns plus the name and data widths; with a 1080-pixel screen that is 270*2 + 540
        // + 810 = 1890 pixels, wider than the screen by design of the scroll.
        rowLayout.getLayoutParams().width = columnWidth * 2 + nameColumnWidth + this.dataWidth;

        ((LinearLayout.LayoutParams) page.findViewById(ViewIds.title_column_name_layout)
                .getLayoutParams()).width = columnWidth;

        final ImageView columnArrow = (ImageView) page.findViewById(ViewIds.title_column_description_arrow);
        columnArrow.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams arrowParams = (RelativeLayout.LayoutParams) columnArrow
                .getLayoutParams();
        // The arrow icons are square, one third of the title height.
        arrowParams.width = columnNameHeight;
        arrowParams.height = columnNameHeight;

        ((TextView) page.findViewById(ViewIds.title_column_description))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // leftMenuOpen is set false before the test, so this click always takes
                        // the closing branch: it scrolls from 0 to scrollDistance over 1500 ms.
                        leftMenuOpen = false;
                        viewPager.setIsOpenLeftMenu(false);
                        if (leftMenuOpen) {
                            columnArrow.setVisibility(View.VISIBLE);
                            page.findViewById(ViewIds.title_column_name_arrow)
                                    .setVisibility(View.GONE);
                            scroller.startScroll(scrollDistance, 0, -scrollDistance, 0, 1500);
                        } else {
                            columnArrow.setVisibility(View.GONE);
                            page.findViewById(ViewIds.title_column_name_arrow)
                                    .setVisibility(View.VISIBLE);
                            scroller.startScroll(0, 0, scrollDistance, 0, 1500);
                        }
                        invalidateCurrentPage();
                    }
                });

        final ImageView nameArrow = (ImageView) page.findViewById(ViewIds.title_column_name_arrow);
        final TextView title = (TextView) page.findViewById(ViewIds.title_column_name);
        nameArrow.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams nameArrowParams = (RelativeLayout.LayoutParams) nameArrow
                .getLayoutParams();
        nameArrowParams.width = columnNameHeight;
        nameArrowParams.height = columnNameHeight;
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name header toggles: opening scrolls from scrollDistance back to 0, closing
                // from 0 to scrollDistance, each over 1500 ms, and the arrows swap to match.
                leftMenuOpen = !leftMenuOpen;
                viewPager.setIsOpenLeftMenu(leftMenuOpen);
                if (leftMenuOpen) {
                    columnArrow.setVisibility(View.VISIBLE);
                    page.findViewById(ViewIds.title_column_name_arrow)
                            .setVisibility(View.GONE);
                    scroller.startScroll(scrollDistance, 0, -scrollDistance, 0, 1500);
                } else {
                    columnArrow.setVisibility(View.GONE);
                    page.findViewById(ViewIds.title_column_name_arrow)
                            .setVisibility(View.VISIBLE);
                    scroller.startScroll(0, 0, scrollDistance, 0, 1500);
                }
                invalidateCurrentPage();
            }
        });
        columnArrow.setVisibility(View.GONE);
        nameArrow.setVisibility(View.VISIBLE);

        FinanceDataLayout dataLayout = (FinanceDataLayout) page
                .findViewById(ViewIds.title_column_data);
        dataLayout.getLayoutParams().width = dataWidth;
        dataLayout.setIsTitle(true);
        dataLayout.initLayout();

        final FinanceListExpanableListView listView = (FinanceListExpanableListView) page
                .findViewById(ViewIds.expanablelistview);
        listView.setPullDownHeaderLayoutParams((RelativeLayout.LayoutParams) pullDownHeader
                .getLayoutParams());
        listView.setColumnNameWidth(columnWidth);
        listView.setup(activity,
                new FinanceListExpanableListView.ScrollListener() {

                    @Override
                    public void onColumnsOpened() {
                        leftMenuOpen = true;
                        viewPager.setIsOpenLeftMenu(true);
                        columnArrow.setVisibility(View.VISIBLE);
                        nameArrow.setVisibility(View.GONE);
                        scroller.startScroll(scrollDistance, 0, -scrollDistance, 0, 1500);

                        // From SDK 17 the whole list is invalidated on the UI thread; below that
                        // each on-screen row layout is posted for redraw.
                        if (DeviceConfig.sdkVersion >= 17) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    listView.invalidateViews();
                                }
                            });
                        } else {
                            for (int index = listView.getFirstVisiblePosition(); index < listView
                                    .getChildCount(); index++) {
                                listView.getChildAt(index)
                                        .findViewById(ViewIds.finance_list_item_row_layout)
                                        .postInvalidate();
                            }
                        }
                    }

                    @Override
                    public void onDragStart(float touchX, float touchY) {
                    }

                    @Override
                    public void onDragEnd(int duration) {
                    }

                    @Override
                    public void onDragMove(float rawx, float rawy) {
                    }

                    @Override
                    public void onFling(int firstVisibleItem, int visibleItemCount,
                            int totalItemCount, int llX, int llY, int llWidth, int llHeight,
                            int sX, int sY, int eX) {
                    }

                    @Override
                    public void onPullDownMove(int deltaY, String tag_txt) {
                        // Ignored while pull-down is off or a refresh is running.
                        if (!pullDownEnabled) {
                            return;
                        }
                        if (isRefreshing) {
                            return;
                        }
                        RelativeLayout.LayoutParams headParams = (RelativeLayout.LayoutParams) pullDownHeader
                                .getLayoutParams();
                        int bottomMargin = headParams.bottomMargin;
                        // The header grows by the drag: with bottomMargin 20 and deltaY -10 it
                        // becomes 30. It is then held between 0 and maxPullDistance, for example
                        // 128 on a 1920-pixel screen.
                        headParams.height = bottomMargin - deltaY;
                        headParams.bottomMargin = bottomMargin - deltaY;

                        // The header text is updated before the clamp, so it sees the unclamped
                        // margin.
                        updatePullDownHeader(tag_txt);
                        if (headParams.bottomMargin > maxPullDistance) {
                            headParams.height = maxPullDistance;
                            headParams.bottomMargin = maxPullDistance;
                        } else if (headParams.bottomMargin <= 0) {
                            headParams.height = 0;
                            headParams.bottomMargin = 0;
                        }
                    }

                    @Override
                    public void onPullDownRelease(int topMargin, String tag_txt) {
                        if (!pullDownEnabled) {
                            return;
                        }
                        // The release shows the spinner and leaves the header open;
                        // MSG_REFRESH_DONE after 3000 ms collapses it. This handler itself sends
                        // no query.
                        isRefreshing = true;
                        RelativeLayout.LayoutParams headParams = (RelativeLayout.LayoutParams) pullDownHeader
                                .getLayoutParams();
                        headParams.height = topMargin;
                        headParams.bottomMargin = topMargin;

                        pullDownHeader.findViewById(ViewIds.finance_list_maamger_header_progressbar)
                                .setVisibility(View.VISIBLE);
                        ((TextView) pullDownHeader
                                .findViewById(ViewIds.finance_list_maamger_header_text))
                                .setText(tag_txt);
                        uiHandler.sendEmptyMessageDelayed(MSG_REFRESH_DONE, refreshDoneDelay);
                    }

                    @Override
                    public void onPullDownCancel() {
                        if (!pullDownEnabled) {
                            return;
                        }
                        uiHandler.sendEmptyMessage(MSG_HIDE_PULL_HEADER);
                    }

                    @Override
                    public void onColumnsClosed() {
                        leftMenuOpen = false;
                        viewPager.setIsOpenLeftMenu(false);
                        columnArrow.setVisibility(View.GONE);
                        nameArrow.setVisibility(View.VISIBLE);
                        scroller.startScroll(0, 0, scrollDistance, 0, 1500);
                        if (DeviceConfig.sdkVersion >= 17) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    listView.invalidateViews();
                                }
                            });
                        } else {
                            for (int index = listView.getFirstVisiblePosition(); index < listView
                                    .getChildCount(); index++) {
                                listView.getChildAt(index)
                                        .findViewById(ViewIds.finance_list_item_row_layout)
                                        .postInvalidate();
                            }
                        }
                    }
                });
        listView.setMaxPullDownDistance(maxPullDistance);
        listView.setPullDownEnable(pullDownEnabled);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The first visible row is saved only when scrolling stops (state 0); the top
                // offset is saved on every state change. onPageScrolled then aligns the other
                // pages to these values.
                if (scrollState == 0) {
                    scrollPosition = listView.getFirstVisiblePosition();
                }

                if (listView != null) {
                    View itemView = listView.getChildAt(0);
                    scrollYTop = itemView != null ? itemView.getTop() : 0;
                }
            }
        });

        // setCacheColorHint(0) makes the scroll cache transparent so the list background shows
        // while scrolling.
        listView.setGroupIndicator(null);
        listView.setCacheColorHint(0);
        listView.setOnGroupExpandListener(null);

        return page;
    }

    /**
     * Builds the ViewPager, one dot and one page per three columns, and keeps every page's list
     * aligned while swiping.
     */
    protected void setupPager(LayoutInflater inflater, ViewGroup container) {

        viewPager = (DratetoViewPagerFinance) rootView.findViewById(ViewIds.viewpager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {

                // currentPage drives getColumnCount, dataHandler's neighbour refresh and which
                // page stockUpdateHandler touches.
                currentPage = position;

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int pageCount = dotLayout.getChildCount();
                        for (int index = 0; index < pageCount; index++) {
                            ((ImageView) dotLayout.getChildAt(index))
                                    .setImageResource(DrawableRes.ic_dot_gray);
                        }
                        ((ImageView) dotLayout.getChildAt(currentPage))
                                .setImageResource(DrawableRes.ic_dot_white);
                    }
                });
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                int pageNums = pages.size();
                for (int i = 0; i < pageNums; i++) {
                    ((FinanceListExpanableListView) pages.get(i).findViewById(
                            ViewIds.expanablelistview)).setSelectionFromTop(scrollPosition,
                            scrollYTop);
                }
            }
        });

        viewPager.setColumnNameWidth(columnWidth);
        viewPager.setLeftMenuListener(new DratetoViewPagerFinance.LeftMenuListener() {
            @Override
            public void onLeftMenuOpen() {
            }
        });

        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Dots are a quarter of the title height wide and high, 8 dp apart.
        lineParams.height = (int) titleHeight / 4;
        lineParams.width = (int) titleHeight / 4;
        lineParams.leftMargin = DisplayUtil.dpToPx(activity, 8);

        dotLayout = (LinearLayout) rootView.findViewById(ViewIds.dot_layout);

        pages = new ArrayList<View>();

        // Integer division: 9 keys give 3 pages, and leftover keys get no page.
        int grupCount = columnKeys.length / dataPageSize;
        // Passed to setupColumnHeader as the width of the description header, two columns wide.
        int nameColumnNameHeight = columnWidth * 2;
        int dataHeaderWidth = columnWidth * dataPageSize;
        int columnNameHeight = (int) titleHeight / 3;

        for (int i = 0; i < grupCount; i++) {
            ImageView iv = new ImageView(activity);
            iv.setLayoutParams(lineParams);
            // Dot and page take the same id, their page index.
            iv.setId(i);
            if (i == currentPage) {
                iv.setImageResource(DrawableRes.ic_dot_white);
            } else {
                iv.setImageResource(DrawableRes.ic_dot_gray);
            }

            dotLayout.addView(iv);
            View page = createPageView(inflater, container, dataHeaderWidth, columnNameHeight);

            page.setId(i);

            setupColumnHeader(i, page, nameColumnNameHeight);
            pages.add(page);
        }

        pagerAdapter = new FinanceListPagerAdapter(pages);
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Saves the current page's first visible row and its top offset, so MSG_RESTORE_SCROLL and
     * adapter rebuilds can return to them.
     */
    @Override
    public void onStop() {
        super.onStop();
        if ((FinanceListExpanableListView) pages.get(currentPage).findViewById(
                ViewIds.expanablelistview) != null) {
            scrollPosition = ((FinanceListExpanableListView) pages.get(currentPage).findViewById(
                    ViewIds.expanablelistview)).getFirstVisiblePosition();
            View itemView = ((FinanceListExpanableListView) pages.get(currentPage).findViewById(
                    ViewIds.expanablelistview)).getChildAt(0);
            scrollYTop = itemView != null ? itemView.getTop() : 0;
        }
    }

    /**
     * Redraws the current page's rows after a horizontal scroll starts, with the same SDK 17 split
     * as the list callbacks.
     */
    protected void invalidateCurrentPage() {
        final FinanceListExpanableListView listView = (FinanceListExpanableListView) pages
                .get(currentPage).findViewById(ViewIds.expanablelistview);
        if (DeviceConfig.sdkVersion >= 17) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listView.invalidateViews();
                }
            });
        } else {
            for (int index = listView.getFirstVisiblePosition(); index < listView
                    .getChildCount(); index++) {
                listView.getChildAt(index)
                        .findViewById(ViewIds.finance_list_item_row_layout)
                        .postInvalidate();
            }
        }
    }

    /**
     * Groups groupCodes by service type and sends one common query per row with codes; each reply
     * is applied through dataHandler and then subscribed for pushes. The reload argument is not
     * read here.
     */
    protected void queryGroups(boolean reload) {
        if (groupCodes != null) {
            PublishTelegram publish = PublishTelegram.getInstance();
            queryTable = publish.mergeStocksByServiceType(groupCodes, true);
            pendingReload = true;
            // result holds only the last send's code, and that code goes to handleResultCode.
            int result = 0;
            for (int i = 0; i < queryTable.length; i++) {
                if (queryTable[i][1].length() > 0) {
                    final int index = i;
                    result = publish.sendStockQuery(publish.getCodeServiceType(queryTable[i][0], true),
                            QueryBuilder.getInstance().buildCommonStockQuery(queryTable[i][1], null),
                            new Listener() {
                                @Override
                                public void onMessage(TelegramResponse response) {
                                    functionHost.onStop2();
                                    if (response.resultCode == 0 && response.errorCode == 0) {
                                        StockBatch batch = ParserTelegram.parse(
                                                ParserTelegram.ParserType.QUERY,
                                                AppConfigHelper.copyAll(response.rawData));
                                        // Replies with no items are ignored: no redraw, no
                                        // subscription, and dataReady stays as it was.
                                        if (batch.totalCount > 0) {
                                            // The first reply for a row still marked "NO" clears
                                            // soundData, fills it with this batch and gives it to
                                            // the sound manager, then marks the row "YES".
                                            if (true == queryTable[index][2].equalsIgnoreCase("NO")
                                                    && configBundle.getBoolean("Custom", false)) {
                                                soundData.clear();
                                                soundData.addAll(batch.items);
                                                soundManager.setItems(soundData);
                                                queryTable[index][2] = "YES";
                                            }
                                            Message msg = new Message();
                                            msg.what = 0;
                                            msg.obj = batch;
                                            dataHandler.sendMessage(msg);
                                            try {
                                                // Caches the returned stocks for this group; a
                                                // failure here is printed and does not stop the
                                                // redraw or the subscription.
                                                secondaryDataSource.addStocks(activity, groupId, groupIds,
                                                        batch.items);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            isDataLoaded = true;
                                            if (!NetworkManager.getInstance().containsPushListener(
                                                    pushListener)) {
                                                NetworkManager.getInstance().addPushListener(pushListener);
                                            }
                                            PublishTelegram register = PublishTelegram.getInstance();
                                            register.sendStocksByList(register.getCodeServiceType(
                                                    queryTable[index][0], false), queryTable[index][1]);
                                            // Each column-0 code is appended once with a trailing
                                            // comma, so "A," becomes "A,B,"; unsubscribeQuotes
                                            // splits this list.
                                            if (subscribedCodes.indexOf(queryTable[index][0]) == -1) {
                                                subscribedCodes = subscribedCodes + (queryTable[index][0] + ",");
                                            }
                                            dataReady = true;
                                        }
                                    }
                                }

                                @Override
                                public void onDisconnect() {
                                    ToastUtil.show(activity,
                                            getLayoutProperties(activity).getProperty(
                                                    "WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                                    functionHost.onStop2();
                                }
                            });
                }
            }
            handleResultCode(result);
            return;
        }
        // With no group codes there is nothing to query, so only the loading state is ended.
        functionHost.onStop2();
    }

    @Override
    protected void setupOverlayViews() {
        overlayImage.setImageResource(DrawableRes.tendy_info);
        overlayImage.setAlpha(120);

        overlayImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String codes = joinCodes();
                PluginRegistry.actionHandler.openSession(activity, 0, codes);
            }
        });

        overlayParams.gravity = Gravity.RIGHT | Gravity.TOP;
        overlayParams.y = 960;
    }

    /**
     * Detaching and attaching the same fragment recreates its view through onCreateView;
     * commitAllowingStateLoss allows this after state has been saved.
     */
    @Override
    public void onRefresh() {
        getFragmentManager().beginTransaction().detach(selfFragment)
                .attach(selfFragment).commitAllowingStateLoss();
    }

    /**
     * Sets the header from its current margin. Example with a threshold of 80: margin 100 or 40
     * shows the text, margin 0 hides the header and clears it. The spinner stays hidden on every
     * branch; only release shows it.
     */
    protected void updatePullDownHeader(String tag_txt) {
        int topMargin = ((RelativeLayout.LayoutParams) pullDownHeader.getLayoutParams()).bottomMargin;
        if (topMargin > pullDownThreshold) {
            pullDownHeader.setVisibility(View.VISIBLE);
            ((ProgressBar) pullDownHeader
                    .findViewById(ViewIds.finance_list_maamger_header_progressbar))
                    .setVisibility(View.GONE);
            ((TextView) pullDownHeader.findViewById(ViewIds.finance_list_maamger_header_text))
                    .setText(tag_txt);
        } else if (topMargin <= 0) {
            pullDownHeader.setVisibility(View.GONE);
            ((ProgressBar) pullDownHeader
                    .findViewById(ViewIds.finance_list_maamger_header_progressbar))
                    .setVisibility(View.GONE);
            ((TextView) pullDownHeader.findViewById(ViewIds.finance_list_maamger_header_text))
                    .setText("");
        } else {
            pullDownHeader.setVisibility(View.VISIBLE);
            ((ProgressBar) pullDownHeader
                    .findViewById(ViewIds.finance_list_maamger_header_progressbar))
                    .setVisibility(View.GONE);
            ((TextView) pullDownHeader.findViewById(ViewIds.finance_list_maamger_header_text))
                    .setText(tag_txt);
        }
    }

    /**
     * Clears every header arrow, then sets the arrow and order for tag. Taps give sortState 1, 2,
     * 0: 1 sorts descending under ic_arrow_toward_down, 2 ascending under ic_arrow_toward_up, 0
     * restores arrival order. A new column always starts at 1.
     */
    protected void applySortIndicator(String tag) {

        for (int p = 0; p < pages.size(); p++) {
            // Page p owns header cells for columnKeys[3p] to columnKeys[3p + 2], as
            // setupColumnHeader built them.
            for (int i = p * 3; i < p * 3 + 3; i++) {
                if (pages != null) {
                    if (pages.get(p).findViewById(ViewIds.title_column_data) != null
                            && pages.get(p).findViewById(ViewIds.title_column_data)
                                    .findViewWithTag(columnKeys[i]) != null) {
                        ((TextView) pages.get(p).findViewById(ViewIds.title_column_data)
                                .findViewWithTag(columnKeys[i]))
                                .setCompoundDrawables(null, null, null, null);
                    }
                }
            }
        }
        // A null tag is the reset that group switches, page changes and view creation use.
        if (tag == null) {
            sortState = 0;
            sortColumn = null;
            return;
        }
        if ((sortColumn != null) && (sortColumn.equals(tag))) {

            switch (sortState) {
            case 0:
                ((TextView) pages.get(currentPage)
                        .findViewById(ViewIds.title_column_data).findViewWithTag(tag))
                        .setCompoundDrawables(null, null, null, null);

                // Arrival order comes back from unsortedItems; nothing is restored when no market
                // query has filled it yet.
                if (unsortedItems != null) {
                    items.clear();
                    for (int i = 0; i < unsortedItems.size(); i++) {
                        items.add(unsortedItems.get(i)); // default value
                    }
                }
                break;
            case 1:
                Drawable up = activity.getResources().getDrawable(DrawableRes.ic_arrow_toward_down);

                up.setBounds(0, 0, arrowSize, arrowSize);

                ((TextView) pages.get(currentPage)
                        .findViewById(ViewIds.title_column_data).findViewWithTag(tag))
                        .setCompoundDrawables(null, null, up, null);

                sortItems(tag, false);
                break;
            default:
                Drawable down = activity.getResources()
                        .getDrawable(DrawableRes.ic_arrow_toward_up);

                down.setBounds(0, 0, arrowSize, arrowSize);

                ((TextView) pages.get(currentPage)
                        .findViewById(ViewIds.title_column_data).findViewWithTag(tag))
                        .setCompoundDrawables(null, null, down, null);

                sortItems(tag, true);
                break;
            }
        } else {
            // A different column starts descending whatever sortState the caller passed, and
            // sortState is forced to 1.
            sortItems(tag, false);

            sortState = 1;
            Drawable up = activity.getResources().getDrawable(DrawableRes.ic_arrow_toward_down);

            up.setBounds(0, 0, arrowSize, arrowSize);

            ((TextView) pages.get(currentPage)
                    .findViewById(ViewIds.title_column_data).findViewWithTag(tag))
                    .setCompoundDrawables(null, null, up, null);
        }

        sortColumn = tag;
    }

    /**
     * Copies the rows into sortedItems (customItems in groupCodes order, or items), then sorts the
     * copy by one column with a stable sort. inc true is ascending.
     */
    public void sortItems(final String sortKey, final boolean inc) {

        if (sortedItems == null) {
            sortedItems = new ArrayList<STKItem>();
        } else {
            sortedItems.clear();
        }

        if (configBundle.getBoolean("Custom", false) && myStocksKey == null) {
            for (int i = 0; i < customItems.size(); i++) {
                sortedItems.add((STKItem) customItems.getParcelable(groupCodes[i]));
            }
        } else {
            for (int i = 0; i < items.size(); i++) {
                sortedItems.add(items.get(i));
            }
        }

        Collections.sort(sortedItems, new Comparator<STKItem>() {
            @Override
            public int compare(STKItem lhs, STKItem rhs) {
                // compareNumeric catches its own parse errors, so this catch fires only if an item
                // itself is null.
                if (sortKey.equals("DEAL")) {
                    try {
                        return compareNumeric(lhs.deal, rhs.deal, inc, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (lhs == null || rhs == null) {
                            return compareNumeric("0", "0", inc, 0);
                        } else {
                            return compareNumeric(lhs.deal, rhs.deal, inc, 0);
                        }
                    }
                } else if (sortKey.equals("UPDN_PRICE")) {
                    // The change is signed by its flag: "*" or "+" keep it, "/" or "-" negate it,
                    // any other flag gives "--", which counts as 0. Example: "1.5" with "-" gives
                    // "-1.5".
                    String lhsStr;
                    try {
                        if (lhs.upDnPrice != null && !(lhs.upDnPrice).equals("--")) {
                            if (lhs.upDnFlag.equals("*") || lhs.upDnFlag.equals("+")) {
                                lhsStr = lhs.upDnPrice;
                            } else if (lhs.upDnFlag.equals("/") || lhs.upDnFlag.equals("-")) {
                                lhsStr = "-" + lhs.upDnPrice;
                            } else {
                                lhsStr = "--";
                            }
                        } else {
                            lhsStr = lhs.upDnPrice;
                            if (lhsStr == null) {
                                lhsStr = "--";
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        lhsStr = "--";
                    }
                    String rhsStr;
                    try {
                        if (rhs.upDnPrice != null && !(rhs.upDnPrice).equals("--")) {
                            if (rhs.upDnFlag.equals("*") || rhs.upDnFlag.equals("+")) {
                                rhsStr = rhs.upDnPrice;
                            } else if (rhs.upDnFlag.equals("/") || rhs.upDnFlag.equals("-")) {
                                rhsStr = "-" + rhs.upDnPrice;
                            } else {
                                rhsStr = "--";
                            }
                        } else {
                            rhsStr = rhs.upDnPrice;

                            if (rhsStr == null) {
                                rhsStr = "--";
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        rhsStr = "--";
                    }
                    return compareNumeric(lhsStr, rhsStr, inc, 0);
                } else if (sortKey.equals("RANGE")) {
                    String lhsStr;
                    String rhsStr;
                    try {
                        if (lhs.range.indexOf("%") > -1) {
                            lhsStr = lhs.range.substring(0, lhs.range.indexOf("%"));
                        } else {
                            lhsStr = lhs.range;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        lhsStr = "--";
                    }

                    try {
                        if (lhsStr != null && !lhsStr.equals("--")) {
                            if (!lhs.upDnFlag.equals("*") && !lhs.upDnFlag.equals("+")
                                    && (lhs.upDnFlag.equals("/") || lhs.upDnFlag.equals("-"))) {
                                lhsStr = "-" + lhsStr;
                            }
                        } else if (lhsStr == null) {
                            lhsStr = "--";
                        }

                    } catch (Exception e1) {
                        e1.printStackTrace();
                        lhsStr = "--";
                    }

                    try {
                        if (rhs.range.indexOf("%") > -1) {
                            rhsStr = rhs.range.substring(0, rhs.range.indexOf("%"));
                        } else {
                            rhsStr = rhs.range;
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        rhsStr = "--";
                    }

                    try {
                        if (rhsStr != null && !rhsStr.equals("--")) {
                            if (!rhs.upDnFlag.equals("*") && !rhs.upDnFlag.equals("+")
                                    && (rhs.upDnFlag.equals("/") || rhs.upDnFlag.equals("-"))) {
                                rhsStr = "-" + rhsStr;
                            }
                        } else if (rhsStr == null) {
                            rhsStr = "--";
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        rhsStr = "--";
                    }

                    return compareNumeric(lhsStr, rhsStr, inc, 0);
                } else if (sortKey.equals("BUY")) {
                    try {
                        return compareNumeric(lhs.buy, rhs.buy, inc, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return compareNumeric("0", "0", inc, 0);
                    }
                } else if (sortKey.equals("SELL")) {
                    try {
                        return compareNumeric(lhs.sell, rhs.sell, inc, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return compareNumeric("0", "0", inc, 0);
                    }
                } else if (sortKey.equals("STARTDAY")) {
                    try {
                        lhs.marketType.equals("06");
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    // Flag 2 when rhs has market type "06", 1 when only lhs does, 3 when both, so
                    // the matching sides are divided by 1000 before comparing.
                    int flag = 0;
                    try {
                        flag = rhs.marketType.equals("06") ? 2 : (lhs.marketType.equals("06") ? 1 : 0);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    try {
                        if (lhs.marketType.equals("06") && rhs.marketType.equals("06")) {
                            flag = 3;
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }

                    return compareNumeric(lhs.startDay, rhs.startDay, inc, flag);
                } else if (sortKey.equals("VOLUME")) {
                    // Items of type "ZZ" compare their buy value in place of volume, scaled like
                    // the start-day column.
                    String lhsStr;
                    try {
                        if (lhs.type != null && lhs.type.equals("ZZ")) {
                            lhsStr = lhs.buy;
                        } else {
                            lhsStr = lhs.volume;
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        lhsStr = "--";
                    }
                    String rhsStr = "--";
                    try {
                        if (rhs.type != null && rhs.type.equals("ZZ")) {
                            rhsStr = rhs.buy;
                        } else {
                            rhsStr = rhs.volume;
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }

                    return compareNumeric(lhsStr, rhsStr, inc, volumeFlag(lhs, rhs));
                } else if (sortKey.equals("CB_VOLUME")) {
                    return compareNumeric(lhs.cBVolume, rhs.cBVolume, inc, volumeFlag(lhs, rhs));
                } else if (sortKey.equals("CS_VOLUME")) {
                    return compareNumeric(lhs.cSVolume, rhs.cSVolume, inc, volumeFlag(lhs, rhs));
                } else if (sortKey.equals("HI")) {
                    try {
                        return compareNumeric(lhs.hi, rhs.hi, inc, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return compareNumeric("0", "0", inc, 0);
                    }
                } else if (sortKey.equals("LOW")) {
                    try {
                        return compareNumeric(lhs.low, rhs.low, inc, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return compareNumeric("0", "0", inc, 0);
                    }
                } else if (sortKey.equals("OPEN")) {
                    try {
                        return compareNumeric(lhs.open, rhs.open, inc, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return compareNumeric("0", "0", inc, 0);
                    }
                } else if (sortKey.equals("FLAP")) {

                    // Same percent handling as RANGE but with no sign from the flag.
                    String lhsStr;
                    try {
                        if (lhs.flap.indexOf("%") > -1) {
                            lhsStr = lhs.flap.substring(0, lhs.flap.indexOf("%"));
                        } else {
                            lhsStr = lhs.flap;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        lhsStr = "--";
                    }

                    String rhsStr = "--";
                    try {
                        if (rhs.flap.indexOf("%") > -1) {
                            rhsStr = rhs.flap.substring(0, rhs.flap.indexOf("%"));
                        } else {
                            rhsStr = rhs.flap;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return compareNumeric(lhsStr, rhsStr, inc, 0);
                } else if (sortKey.equals("YCLOSE")) {
                    try {
                        return compareNumeric(lhs.yClose, rhs.yClose, inc, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return compareNumeric("0", "0", inc, 0);
                    }
                } else if (sortKey.equals("DATE")) {
                    // Plain string order, so only values of equal length in the same format sort
                    // as numbers would: "9" sorts after "10".
                    if (inc) {
                        try {
                            return lhs.date.compareTo(rhs.date);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return 0;
                        }
                    }
                    try {
                        return rhs.date.compareTo(lhs.date);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return 0;
                    }
                }

                // Any other key makes every comparison return the same negative value.
                return -79979;
            }

            // 1: only lhs is market "06", 2: rhs is "06", 3: both; kept as far as computed on error.
            private int volumeFlag(STKItem lhs, STKItem rhs) {
                int flag = 0;
                try {
                    if (lhs.marketType.equals("06")) {
                        flag = 1;
                    }
                    if (rhs.marketType.equals("06")) {
                        flag = 2;
                    }
                    if (lhs.marketType.equals("06") && rhs.marketType.equals("06")) {
                        flag = 3;
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                return flag;
            }
        });

        // Only market and my-stocks mode write the order back into items; custom mode relies on
        // rebuildCodeIndex to reorder groupCodes.
        if (!configBundle.getBoolean("Custom", false) || myStocksKey != null) {
            items.clear();
            for (int i = 0; i < sortedItems.size(); i++) {
                items.add(sortedItems.get(i));
            }
        }
    }

    /**
     * Rewrites positionIndex and groupCodes to the current display order, so pushes and
     * groupCodes[position] lookups follow the sorted rows. Example: A, B, C sorted to C, A, B maps
     * C to 0, A to 1, B to 2.
     */
    protected void rebuildCodeIndex() {
        if (positionIndex != null) {
            positionIndex.clear();
        }

        if (configBundle.getBoolean("Custom", false) && myStocksKey == null) {
            // A new array is made only when none exists; otherwise entries are overwritten in
            // place.
            if (groupCodes == null || groupCodes.length == 0) {
                groupCodes = new String[customItems.size()];
            }
        } else {
            if (groupCodes == null || groupCodes.length == 0) {
                groupCodes = new String[sortedItems.size()];
            }
        }

        // Unsorted order comes from cachedCodes, which must hold at least as many codes as there
        // are rows.
        if (sortState == 0) {
            for (int i = 0; i < (configBundle.getBoolean("Custom", false)
                    && myStocksKey == null ? customItems.size()
                    : items.size()); i++) {
                positionIndex.putInt(cachedCodes[i], i);
                groupCodes[i] = cachedCodes[i];
            }
        } else {
            for (int i = 0; i < sortedItems.size(); i++) {
                positionIndex.putInt(sortedItems.get(i).code, i);
                groupCodes[i] = sortedItems.get(i).code;
            }
        }
    }

    @Override
    public boolean canShowTips() {
        return true;
    }

    @Override
    protected void onDataReceived(Record record) {
        if (record.count == 0) {
            queryCurrentPage();
        } else {
            functionHost.onStop2();
        }
    }

    @Override
    public void onActivityResult(int reqCode, int resCode, Intent data) {
        super.onActivityResult(reqCode, resCode, data);
        if (paused) {
            return;
        }
        if (!configBundle.getBoolean("Custom") && reqCode == addGroupWhat) {
            // 先檢查items是否已經完成初始化，完成才能進行儲存
            if (items == null) {
                ToastUtil.show(activity,
                        getLayoutProperties(activity).getProperty("DATA_LOADING_PLEASE_WAIT"));
                return;
            }
            // 已完成初始化即會存入資訊
            Bundle eventData = new Bundle();
            eventData.putString("FunctionType", "EventManager");
            eventData.putString("FunctionEvent", "AddCustomList");

            Bundle eventDataConfig = new Bundle();
            eventDataConfig.putParcelableArrayList("ItemSet", items);
            eventData.putBundle("Config", eventDataConfig);

            functionHost.loadState(eventData);
        } else if (reqCode == 100) {
            for (int i = 0; i < groupAdapters.size(); i++) {
                groupAdapters.get(i).notifyDataSetChanged();
            }
        } else {
            AddCustomDialog.show3(activity, new AddCustomDialog.Callback() {
                @Override
                public void onResult(ArrayList<STKItem> items) {

                    Bundle eventData = new Bundle();
                    eventData.putString("FunctionType", "EventManager");
                    eventData.putString("FunctionEvent", "AddCustomList");

                    Bundle eventDataConfig = new Bundle();
                    eventDataConfig.putParcelableArrayList("ItemSet", items);
                    eventData.putBundle("Config", eventDataConfig);

                    functionHost.loadState(eventData);
                }

                @Override
                public void onError() {
                    functionHost.start2();
                }

                @Override
                public void onDismiss() {
                    functionHost.onStop2();
                }
            });
        }
    }

    @Override
    public void handleMessage(final Message msg) {
        switch (msg.what) {
        case 1:
            myStocksKey = (String) msg.obj;
            isMyStocksMode = true;
            dataReady = false;
            marketType = "01";
            groupCodes = null;
            cachedCodes = null; // 用來快取資料，檢查是否需要重畫表格，並記錄新排序

            customItems = new Bundle();
            positionIndex = new Bundle();

            ((TextView) actionBarView.findViewById(ViewIds.actionbar_title))
                    .setText(PluginRegistry.stockService.getLocalized("BACK_LIST_TITLE"));
            actionBarView.findViewById(ViewIds.actionbar_right).setVisibility(View.INVISIBLE);
            pullDownEnabled = false;

            int pageNums = pages.size();
            for (int i = 0; i < pageNums; i++) {
                ((FinanceListExpanableListView) pages.get(i).findViewById(
                        ViewIds.expanablelistview)).setPullDownEnable(pullDownEnabled);
            }
            uiHandler.sendEmptyMessageDelayed(MSG_SCROLL_TOP, 500L);
            queryCurrentPage();
            break;
        // Messages 2 and 3 report failure and loading for that my-stocks load.
        case 2: // MyStocks Failed;
            ToastUtil.show(activity, (String) msg.obj);
            functionHost.onStop2();
            break;
        case 3: // MyStocks Loading
            functionHost.start2();
            break;
        default:
            break;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        screenWidth = DisplayUtil.getScreenWidth(activity);
        screenHeight = DisplayUtil.getScreenHeight(activity);
        FinanceRowLayout.initHeights(activity, screenWidth, screenHeight);
        FinanceDataLayout.initHeights(activity, screenWidth, screenHeight);
        FinanceTextView.setDefaultSizes(activity, screenWidth, screenHeight);
        smallFontSize = DisplayUtil.getRatioSize(screenWidth, screenHeight, 12, true);
        textMarginSize = DisplayUtil.getRatioSize(screenWidth, screenHeight, 10, true);
        minPadding = DisplayUtil.getRatioSize(screenWidth, screenHeight, 3, true);
        fontSize = DisplayUtil.getRatioSize(screenWidth, screenHeight,
                getResources().getInteger(ResourceIntegers.list_font_size), true);
        titleHeight = DisplayUtil.getRatioSize(screenWidth, screenHeight,
                getResources().getInteger(ResourceIntegers.list_title_height), true);
        twoLineFontSize = DisplayUtil.getRatioSize(screenWidth, screenHeight,
                getResources().getInteger(ResourceIntegers.list_two_line_font_size), true);
        dataHeight = DisplayUtil.getRatioSize(screenWidth, screenHeight,
                getResources().getInteger(ResourceIntegers.list_data_height2), true);
        iconSize = DisplayUtil.getRatioSize(screenWidth, screenHeight,
                getResources().getInteger(ResourceIntegers.list_Alert_Pic_size), true);

        layoutProperties = AppConfigHelper.getMessages(activity);
        stringProperties = AppConfigHelper.getConfig(activity);
        if (bundle == null) {
            positionBundle = new Bundle();

            positionIndex = new Bundle();
            customItems = new Bundle();

            // Mode 0 column set; its length decides the page count in setupPager.
            columnKeys = StockItemHelper.loadColumnsForMode(activity, 0);

            if (configBundle.getBoolean("Custom", false)) {
                soundData = new ArrayList<STKItem>();
                soundManager = new FinanceSpeaker(activity);
            }

            scrollPosition = 0;
            scrollYTop = 0;
            leftMenuOpen = false;
            pullDownEnabled = false;

            totalCount = 0;
            resultCount = 0;
            totalPages = 0;

            /*
             * 從Property 的ListCount 取得單頁列表顯示筆數
             */
            String listCountStr;
            // ListCount is read with getProperty, then with a raw get; Integer.parseInt throws
            // NumberFormatException when the value is missing or not a whole number.
            try {
                listCountStr = stringProperties.getProperty("ListCount");
            } catch (Exception e) {
                listCountStr = (String) stringProperties.get("ListCount");
            }
            pageSize = Integer.parseInt(listCountStr);
            pageIndex = 0;

            isUSQuote = configBundle.getBoolean("isUSQuote");
            isCNQuote = configBundle.getBoolean("isCNQuote");
            isHKQuote = configBundle.getBoolean("isHKQuote");
            isOverSea = configBundle.getBoolean("isOverSea");
        } else {

            if (configBundle.getBoolean("Custom", false) && soundManager == null) {
                soundManager = new FinanceSpeaker(activity);
            }
            // The sound list and caches come back from the saved bundle; column keys must be
            // restored here because setupPager divides their length.
            soundData = bundle.getParcelableArrayList("SoundData");

            columnKeys = bundle.getStringArray("ColumnName");
            positionBundle = bundle.getBundle("PositionTW");
            positionIndex = bundle.getBundle("Position");
            customItems = bundle.getBundle("mCustomItemData");

            scrollPosition = bundle.getInt("scrollYPos");
            scrollYTop = bundle.getInt("scrollYTop");
            leftMenuOpen = bundle.getBoolean("isTouchName");

            pullDownEnabled = bundle.getBoolean("enablePullDown");

            totalCount = bundle.getInt("total");
            resultCount = bundle.getInt("count");
            pageSize = bundle.getInt("len");
            pageIndex = bundle.getInt("startIndex");
            totalPages = bundle.getInt("totalPage");

            isUSQuote = bundle.getBoolean("isUSQuote");
            isCNQuote = bundle.getBoolean("isCNQuote");
            isHKQuote = bundle.getBoolean("isHKQuote");
            isOverSea = bundle.getBoolean("isOverSea");
            myStocksKey = bundle.getString("MyStocks");
        }

        isDragging = false;
        isLongPressing = false;
        isRefreshing = false;

        // On a 1920-pixel-high screen the pull-down stops at 128 pixels and shows its text past
        // 80.
        maxPullDistance = (int) (screenHeight / 15.0F);
        pullDownThreshold = (int) (screenHeight / 24.0F);

        mDataColumnCount = columnKeys.length - 3;

        // One third of 48 dp, 16 dp, for the sort arrows in the header.
        arrowSize = DisplayUtil.dpToPx(activity, 48) / 3;

        EncryptedPreferences localStorage = new EncryptedPreferences(activity);
        localStorage.initDefault();
        // Decides whether the horn and state icons start visible in rows; the stored setting
        // defaults to false.
        showDescriptionTag = localStorage.getBoolean3("StockDescriptionTagSetting", false);

        if (activity instanceof TradeMainActivity) {
            callBack = ((PluginHost) activity).createOrderController(this);
        }
        // Market priority is HK, CN, US, then OSF, with TW when none is set. Custom mode leaves
        // marketName null, which makes unsubscribeQuotes clear code by code.
        if (!configBundle.getBoolean("Custom", false)) {
            marketName = PublishTelegram.MarketName.TW;
            if (isHKQuote) {
                marketName = PublishTelegram.MarketName.HK;
            } else if (isCNQuote) {
                marketName = PublishTelegram.MarketName.CN;
            } else if (isUSQuote) {
                marketName = PublishTelegram.MarketName.US;
            } else if (isOverSea) {
                marketName = PublishTelegram.MarketName.OSF;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before the base call so the base fragment sees it while building the view.
        shouldRegister = true;
        super.onCreateView(inflater, container, savedInstanceState);

        // Group name entries are '@'-separated; the title lookup below searches them.
        customNameEntries = primaryDataSource.getStockData(activity).getGroupName(false).split("@");

        functionHost.setCancelable(true);

        // With a 1080-pixel screen: columns 270, name 540, data 810, scroll distance 810, name
        // width 270 minus the small font size.
        columnWidth = (int) (screenWidth / 4.0F);
        scrollDistance = (int) (screenWidth * 3.0F / 4.0F);
        nameColumnWidth = columnWidth * 2;

        nameWidth = columnWidth - (int) smallFontSize;

        nameHeight = (int) (dataHeight - minPadding);

        dataWidth = columnWidth * 3;

        delayBubbleWidth = columnWidth * 3 / 4;
        delayBubbleHeight = (int) dataHeight * 3 / 4;

        rootView = inflater.inflate(LayoutRes.fragment_finance_list_manager_viewpager_v3, container, false);
        rootView.findViewById(ViewIds.finance_list_manager_main_layout).getLayoutParams().width = (int) screenWidth;
        rootView.setBackgroundColor(Color.BLACK);

        pullDownHeader = (LinearLayout) rootView.findViewById(ViewIds.finance_list_manager_header);
        pullDownHeader.getLayoutParams().height = (int) (screenHeight / 8.0F);
        pullDownHeader.getLayoutParams().width = columnWidth * 4;
        ProgressBar progressBar = (ProgressBar) pullDownHeader
                .findViewById(ViewIds.finance_list_maamger_header_progressbar);
        LinearLayout.LayoutParams progressParams = (LinearLayout.LayoutParams) progressBar
                .getLayoutParams();
        progressParams.width = columnWidth / 4;
        progressParams.height = columnWidth / 4;
        progressBar.setLayoutParams(progressParams);
        DisplayUtil.fitText((TextView) pullDownHeader
                .findViewById(ViewIds.finance_list_maamger_header_text), getLayoutProperties(
                activity).getProperty("PULL_REFRESH_HEADER_PULL_TO_UPDATE", "下拉可刷新"),
                columnWidth * 2, DisplayUtil.dpToPx(activity, 14));
        // setupPager needs columnKeys, the widths above and pullDownHeader's layout params, so it
        // must run after them.
        setupPager(inflater, container);

        if (configBundle.getBoolean("Custom", false)) {
            SettingsStore.extras.putBoolean("IS_CUSTOM", true);
            // Registers the saved group's codes without querying; onResume runs the query.
            reloadGroup(entryAction);
            EnumSet.CustomListType type = EnumSet.CustomListType.ALL;
            customBundle = secondaryDataSource.getListBundle(activity, type);
            ArrayList<String> groupValues = secondaryDataSource.getListNames(activity, type);
            groupIds = groupValues.toArray(new String[groupValues.size()]);
            if (soundManager != null) {
                soundManager.start7();
            }
            groupTitles = new String[groupIds.length];
            for (int i = 0; i < groupIds.length; i++) {
                groupTitles[i] = customBundle.getString(groupIds[i]);
            }

        } else {

            if (items == null) {
                items = new ArrayList<STKItem>();
            }
            if (items.size() > 0) {
                items.clear();
            }
            if (configBundle.containsKey("MarketType")) {
                try {
                    marketType = configBundle.getString("MarketType");
                } catch (Exception e) {
                    marketType = (String) configBundle.get("MarketType");
                }
            }
            // The market type "0501" marks the special market, which together with the
            // cross-exchange switch gets the simpler action bar.
            if (marketType.equals("0501")) {
                isSpecialMarket = true;
            }

            // The switch is read with a raw get first, then getProperty with "false"; a missing
            // value means off.
            String flag;
            try {
                flag = (String) stringProperties.get("CROSS_EXCHANGE_DEFAULT_SWITCH");
            } catch (Exception e) {
                flag = stringProperties.getProperty("CROSS_EXCHANGE_DEFAULT_SWITCH", "false");
            }
            if (flag == null) {
                crossExchangeEnabled = false;
            } else {
                crossExchangeEnabled = Boolean.parseBoolean(flag);
            }
            functionHost.start2();
        }
        String flashingFlag = SqliteCacheUtil.loadString(activity, "FlashingItemNameSetting");
        try {
            // Boolean.parseBoolean gives true only for "true" in any case, so an unset setting
            // turns row flashing off.
            flashingEnabled = Boolean.parseBoolean(flashingFlag);
        } catch (Exception e) {
            flashingEnabled = false;
        }

        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);
        if (configBundle.getBoolean("Custom", false)) { // 自選股
            TextView titleText;
            View rightButton;
            // Layout version 3 finds title and button by tag; other versions use view ids.
            if (CommonInfo.layoutVersion == 3) {
                actionBarView = inflater.inflate(LayoutRes.actionbar_normal_v3,
                        container, false);
                titleText = (TextView) actionBarView.findViewWithTag("Text");
                rightButton = actionBarView.findViewWithTag("BtnRight");
            } else {
                actionBarView = inflater.inflate(
                        LayoutRes.actionbar_finance_list_manager_v1, container, false);
                titleText = (TextView) actionBarView.findViewById(ViewIds.actionbar_title);
                rightButton = actionBarView.findViewById(ViewIds.actionbar_right);
            }
            if (isMyStocksMode) {
                titleText.setText(PluginRegistry.stockService.getLocalized("BACK_LIST_TITLE"));

                if (CommonInfo.layoutVersion == 3) {
                    rightButton.setVisibility(View.GONE);
                } else {
                    rightButton.setVisibility(View.INVISIBLE);
                }
            } else if (primaryDataSource.isGroupEditable(activity)) {
                for (int i = 0; i < customNameEntries.length; i++) {
                    if (customNameEntries[i].indexOf("name" + groupId + ":") != -1) {
                        int index = customNameEntries[i].indexOf(":");
                        groupDisplayName = customBundle.getString(groupId);
                        try {
                            groupDisplayName = URLDecoder
                                    .decode(
                                            customNameEntries[i].substring(index + 1,
                                                    customNameEntries[i].length()), "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                titleText.setText(groupDisplayName);
            } else {
                titleText.setText(customBundle.getString(groupId));
            }
            Drawable drawable = activity.getResources().getDrawable(DrawableRes.ic_link);
            if (drawable != null) {
                drawable.setBounds(0, 0, DisplayUtil.dpToPx(activity, 25),
                        DisplayUtil.dpToPx(activity, 25));
                titleText.setCompoundDrawablePadding(DisplayUtil.dpToPx(activity, 5));
                titleText.setCompoundDrawables(null, null, drawable, null);
            }

            if (CommonInfo.layoutVersion == 3) {
                ((Button) rightButton).setText(layoutProperties.getProperty(
                        "FINANCE_LIST_MANAGER_EDIT", ""));
            } else {
                ((DratetoActionBarButton) rightButton).setText(layoutProperties.getProperty(
                        "FINANCE_LIST_MANAGER_EDIT", ""));
            }
            // Opens the group editor with the group id, its name, the codes in current order and
            // the customItems bundle.
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle eventData = new Bundle();
                    eventData.putString("FunctionType", "EventManager");
                    eventData.putString("FunctionEvent", "FinanceListEditManager");
                    Bundle eventDataConfig = new Bundle();
                    eventDataConfig.putString("Gid", groupId);
                    eventDataConfig.putString("GroupName", customBundle.getString(groupId));
                    eventDataConfig.putStringArray("GroupItemCode", groupCodes);
                    eventDataConfig.putParcelable("GroupItemData", customItems);
                    eventData.putBundle("Config", eventDataConfig);
                    functionHost.loadState(eventData);
                }
            });
            // Tapping the title opens the group picker built in ShowColumnsClickListener.
            titleText.setOnClickListener(new ShowColumnsClickListener(this, titleText,
                    rightButton));
        } else {
            if (isSpecialMarket && crossExchangeEnabled) {
                actionBarView = inflater.inflate(LayoutRes.actionbar_style_simple, container, false);
                DratetoActionBarButton rightButton = (DratetoActionBarButton) actionBarView
                        .findViewById(ViewIds.actionbar_right);
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setText(getLayoutProperties(activity).getProperty(
                        "CrossExchangeFragment", "交叉匯率"));
                rightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Item clicks are blocked until onDestroyView resets the flag.
                        isItemClickable = false;
                        Bundle eventData = new Bundle();
                        eventData.putString("FunctionType", "EventManager");
                        eventData.putString("FunctionEvent", "CrossExchangeV2");
                        Bundle eventDataConfig = new Bundle();
                        eventDataConfig.putParcelableArrayList("ItemSet", items);
                        eventDataConfig.putString("MarketType", marketType);
                        eventDataConfig.putString("FunctionName", configBundle.getString("FunctionName"));
                        eventData.putBundle("Config", eventDataConfig);
                        functionHost.loadState(eventData);
                    }
                });
            } else {
                actionBarView = inflater.inflate(LayoutRes.actionbar_style_zoom, container, false);
                actionBarView.findViewById(ViewIds.actionbar_zoom_left).setVisibility(View.INVISIBLE);
                actionBarView.findViewById(ViewIds.actionbar_zoom_right).setVisibility(View.INVISIBLE);
            }
            DratetoTextView titleText = (DratetoTextView) actionBarView
                    .findViewById(ViewIds.actionbar_title);
            titleText.setTextSize(DisplayUtil.dpToPx(activity, 20));
            titleText.setGravity(Gravity.CENTER);
            titleText.setText(configBundle.getString("FunctionName"));
        }

        DratetoActionBarButton backButton = (DratetoActionBarButton) actionBarView
                .findViewById(ViewIds.actionbar_left);
        backButton.setText(getLayoutProperties(activity).getProperty("BACK", "返回"));
        // Back clears subscriptions and every pending handler message before popping, so no queued
        // update touches views of a fragment being left.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonInfo.fingerprintEnabled) {
                    FingerprintHelper.getInstance().reset();
                    FingerprintHelper.getInstance().hide();
                }
                unsubscribeQuotes();
                uiHandler.removeCallbacksAndMessages(null);
                stockUpdateHandler.removeCallbacksAndMessages(null);
                dataHandler.removeCallbacksAndMessages(null);
                if (getFragmentManager() != null) {
                    getFragmentManager().popBackStack();
                }
            }
        });

        getActionBar().setCustomView(actionBarView);

        // Each new view starts unsorted with no header arrows.
        applySortIndicator(null);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        functionHost.setVisible(false);
        keepBarVisible = false;
        if (configBundle.getBoolean("Custom")) {
            CommonInfo.soundAlertActive = false;
            if (soundManager != null) {
                soundManager.stop();
                soundManager.setItems(null);
            }
            if (soundData != null) {
                soundData.clear();
            }
        }
        SettingsStore.extras.putBoolean("IS_CUSTOM", false);

        unsubscribeQuotes();

        NetworkManager.getInstance().removePushListener(pushListener);
        groupHandler.removeCallbacksAndMessages(null);
        uiHandler.removeCallbacksAndMessages(null);
        stockUpdateHandler.removeCallbacksAndMessages(null);
        dataHandler.removeCallbacksAndMessages(null);
        isItemClickable = true;
        needsReload = true;
        if (queryTable != null) {
            for (int i = 0; i < queryTable.length; i++) {
                queryTable[i][2] = "NO";
            }
        }
        leftMenuOpen = false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (queryTable != null) {
            for (int i = 0; i < queryTable.length; i++) {
                queryTable[i][2] = "NO";
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            if (leftMenuOpen) {
                leftMenuOpen = !leftMenuOpen;
                viewPager.setIsOpenLeftMenu(leftMenuOpen);
                pages.get(currentPage).findViewById(ViewIds.title_column_description_arrow)
                        .setVisibility(View.GONE);
                pages.get(currentPage).findViewById(ViewIds.title_column_name_arrow).setVisibility(
                        View.VISIBLE);
                scroller.startScroll(0, 0, scrollDistance, 0, 1500);
                final FinanceListExpanableListView listView = (FinanceListExpanableListView) pages
                        .get(currentPage).findViewById(ViewIds.expanablelistview);
                if (DeviceConfig.sdkVersion >= 17) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listView.invalidateViews();
                        }
                    });
                } else {
                    for (int index = listView.getFirstVisiblePosition(); index < listView
                            .getChildCount(); index++) {
                        listView.getChildAt(index)
                                .findViewById(ViewIds.finance_list_item_row_layout)
                                .postInvalidate();
                    }
                }

                return true;
            } else {
                unsubscribeQuotes();
                uiHandler.removeCallbacksAndMessages(null);
                stockUpdateHandler.removeCallbacksAndMessages(null);
                dataHandler.removeCallbacksAndMessages(null);

                return super.onKeyDown(keyCode, event);
            }

        default:
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!keepBarVisible) { // Fingerprint
            FingerprintHelper.getInstance().setEnabled(false);
        }
    }

    /**
     * Fills page index's header: product, description and code labels, then one tappable cell per
     * column key 3*index to 3*index + 2. Each cell is tagged with its key, which
     * applySortIndicator finds.
     */
    protected void setupColumnHeader(int index, View page, int widthSize) {

        TextView productText = (TextView) page.findViewById(ViewIds.title_column_name);
        FinanceDataLayout dataPanel = (FinanceDataLayout) page.findViewById(ViewIds.title_column_data);
        RelativeLayout.LayoutParams params0 = (RelativeLayout.LayoutParams) productText
                .getLayoutParams();
        params0.width = columnWidth;
        productText.setLayoutParams(params0);
        DisplayUtil.fitTextWithColor(productText, layoutProperties.getProperty("STKITEM_PRODUCT", ""),
                columnWidth, fontSize, -1);

        ((LinearLayout.LayoutParams) page.findViewById(
                ViewIds.title_column_description_layout).getLayoutParams()).width = widthSize;

        TextView descriptionText = (TextView) page.findViewById(ViewIds.title_column_description);
        descriptionText.setText(layoutProperties.getProperty("DESCRIPTION", ""));
        descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

        ((LinearLayout.LayoutParams) page.findViewById(
                ViewIds.title_column_code).getLayoutParams()).width = columnWidth;
        TextView codeText = (TextView) page.findViewById(ViewIds.title_column_code);
        codeText.setText(layoutProperties.getProperty("STKITEM_CODE", ""));
        codeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

        int mainHeight = dataPanel.getLayoutParams().height;

        for (int i = index * 3; i < index * 3 + 3; i++) {
            TextView itemContext = new TextView(activity);

            itemContext.setTextColor(Color.WHITE);
            itemContext.setGravity(Gravity.CENTER);
            DisplayUtil.fitText(itemContext, layoutProperties.getProperty(columnKeys[i], ""), columnWidth,
                    fontSize);

            itemContext.setTag(columnKeys[i]);
            itemContext.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, mainHeight));

            itemContext.setCompoundDrawables(null, null, null, null);

            itemContext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sorting waits for the first load, since there are no rows to order before
                    // it.
                    if (!isDataLoaded) {
                        return;
                    }
                    // In custom mode pushes stop before the reorder, and queryGroups below
                    // subscribes again with the new positions.
                    if (configBundle.getBoolean("Custom", false)) {
                        unsubscribeQuotes();
                        NetworkManager.getInstance().removePushListener(pushListener);
                    }

                    // Each tap moves sortState 0 to 1 to 2 and back to 0; applySortIndicator
                    // resets it to 1 when the column changes.
                    sortState++;
                    if (sortState > 2) {
                        sortState = 0;
                    }

                    applySortIndicator(view.getTag().toString());

                    rebuildCodeIndex();
                    if (!configBundle.getBoolean("Custom", false)) {
                        uiHandler.sendEmptyMessage(MSG_RELOAD_SORTED);
                    } else {
                        queryGroups(true);
                    }
                }
            });
            dataPanel.addView(itemContext);
        }

        // The title row starts at the same horizontal scroll as the rows: 0 with the name columns
        // open, scrollDistance otherwise.
        page.findViewById(ViewIds.finance_list_manager_main_title).scrollTo(leftMenuOpen ? 0
                : scrollDistance, 0);
    }

    /**
     * With no market, each code recorded in subscribedCodes is cleared through its own service
     * type; with a market, that market's service is cleared once.
     */
    protected void unsubscribeQuotes() {
        if (marketName == null) {
            if (subscribedCodes != null) {
                String[] uncast = subscribedCodes.split(",");
                for (int i = 0; i < uncast.length; i++) {
                    if (uncast[i].length() > 0) {
                        PublishTelegram send = PublishTelegram.getInstance();
                        send.sendClearMessage(send.getCodeServiceType(uncast[i], false));
                    }
                }
            }
        } else {
            PublishTelegram send = PublishTelegram.getInstance();
            send.sendClearMessage(send.getMarketServiceType(marketName, false));
        }
    }

    @Override
    public int getColumnCount() {
        return currentPage;
    }

    /**
     * Serves a fixed list of prebuilt page views; each view is its own key object, and
     * instantiateItem adds it at index 0.
     */
    protected class FinanceListPagerAdapter extends PagerAdapter {

        private ArrayList<View> pages;

        public FinanceListPagerAdapter(ArrayList<View> _pages) {
            this.pages = _pages;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pages.get(position));
        }

        @Override
        public int getCount() {
            return pages != null ? pages.size() : 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return Integer.toString(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pages.get(position), 0);
            return pages.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }
    }

    /**
     * Adapter for one page: groups are stocks from customItems or items, children are alerts from
     * "PUSH_DATA" under the stock's code, and pageIndex picks this page's three columns.
     */
    protected class GroupListAdapter extends BaseExpandableListAdapter {
        private ArrayList<STKItem> items;
        private ColumnCounter host;
        private int pageIndex = 0;

        public void setHost(ColumnCounter host) {
            this.host = host;
        }

        public void setItems(ArrayList<STKItem> _items) {
            items = _items;
        }

        public void setPageIndex2(int index) {
            pageIndex = index;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            Bundle pushDatas = SettingsStore.extras.getBundle("PUSH_DATA");
            ArrayList<Bundle> array = pushDatas.getParcelableArrayList(groupCodes[groupPosition]);
            if (array == null) {
                return null;
            }
            return pushDatas.getParcelableArrayList(groupCodes[groupPosition]).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                View convertView, ViewGroup parent) {
            Bundle child = (Bundle) getChild(groupPosition, childPosition);
            AlertViewHolder holder;
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(LayoutRes.list_item_alert_v2, parent, false);
                convertView.setBackgroundResource(android.R.drawable.list_selector_background);
                holder = new AlertViewHolder();

                holder.alertNameView = (DratetoTextView) convertView.findViewById(ViewIds.text_alert_name);
                holder.alertNameView.setGravity(Gravity.CENTER);
                holder.alertNameView.setTextSize(fontSize);
                holder.alertNameView.setTextColor(-8383872);
                RelativeLayout.LayoutParams nameParams = (RelativeLayout.LayoutParams) holder.alertNameView
                        .getLayoutParams();
                nameParams.width = (int) (columnWidth * 1.25 - iconSize);
                nameParams.height = (int) dataHeight;
                holder.alertNameView.setLayoutParams(nameParams);

                RelativeLayout.LayoutParams deleteParams = (RelativeLayout.LayoutParams) convertView
                        .findViewById(ViewIds.ic_alert_delete).getLayoutParams();
                deleteParams.width = (int) iconSize;
                deleteParams.height = (int) iconSize;
                ((ImageView) convertView.findViewById(ViewIds.ic_alert_delete)).setLayoutParams(deleteParams);

                holder.alertStatusView = (DratetoTextView) convertView.findViewById(ViewIds.text_alert_status);
                holder.alertStatusView.setGravity(Gravity.LEFT);
                holder.alertStatusView.setTextSize(fontSize);
                holder.alertStatusView.setTextColor(SkinUtility.getColor(ThemeColors.alertTextColor));
                LinearLayout.LayoutParams statusParams = (LinearLayout.LayoutParams) holder.alertStatusView
                        .getLayoutParams();
                statusParams.width = (int) (columnWidth * 2.75);
                statusParams.height = (int) dataHeight;
                holder.alertStatusView.setLayoutParams(statusParams);

                holder.alertDateView = (DratetoTextView) convertView.findViewById(ViewIds.text_alert_date);
                holder.alertDateView.setGravity(Gravity.LEFT);
                holder.alertDateView.setTextSize(fontSize);
                holder.alertDateView.setTextColor(SkinUtility.getColor(ThemeColors.alertTextColor));
                LinearLayout.LayoutParams dateParams = (LinearLayout.LayoutParams) holder.alertStatusView
                        .getLayoutParams();
                dateParams.width = (int) (columnWidth * 2.75);
                dateParams.height = (int) dataHeight;
                holder.alertDateView.setLayoutParams(dateParams);

                convertView.setLayoutParams(new AbsListView.LayoutParams((int) screenWidth, (int) dataHeight));
                convertView.setTag(holder);
            } else {
                holder = (AlertViewHolder) convertView.getTag();
            }
            // Tags hold "group_child" positions, and text is cleared first so a recycled row never
            // shows a previous alert.
            holder.alertNameView.setTag(groupPosition + "_" + childPosition);
            holder.alertStatusView.setTag(groupPosition + "_" + childPosition);
            holder.alertNameView.setText("");
            holder.alertNameView.postInvalidate();
            holder.alertStatusView.setText("");
            holder.alertStatusView.postInvalidate();
            if (child != null) {
                holder.alertNameView.setText(StockAppUtils.getMailCenterName(activity, child.getString("TYPE")));
                holder.alertNameView.postInvalidate();
                convertView.findViewById(ViewIds.alert_name_layout)
                        .setBackgroundResource(android.R.drawable.list_selector_background);
                convertView.findViewById(ViewIds.alert_name_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Message msg = new Message();
                        msg.what = MSG_DELETE_ALERT;
                        msg.arg1 = groupPosition;
                        msg.arg2 = childPosition;
                        uiHandler.sendMessage(msg);
                    }
                });
                convertView.findViewById(ViewIds.text_alert)
                        .setBackgroundResource(android.R.drawable.list_selector_background);
                holder.alertStatusView.setText(String.format("%s", child.getString("MESSAGE")));
                holder.alertDateView.setText(String.format("%s/%s %s:%s:%s", child.getString("MONTH"),
                        child.getString("DAY"), child.getString("HOUR"), child.getString("MINUTE"),
                        child.getString("SECOND")));
                convertView.findViewById(ViewIds.text_alert).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Message msg = new Message();
                        msg.what = MSG_OPEN_ALERT;
                        msg.arg1 = groupPosition;
                        msg.arg2 = childPosition;
                        uiHandler.sendMessage(msg);
                    }
                });
                holder.alertStatusView.postInvalidate();
            }
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            if (configBundle.getBoolean("Custom", false) && myStocksKey == null) {
                Bundle pushDatas = SettingsStore.extras.getBundle("PUSH_DATA");
                if (pushDatas != null) {
                    ArrayList<Bundle> array = pushDatas.getParcelableArrayList(groupCodes[groupPosition]);
                    if (array != null) {
                        return array.size();
                    }
                }
            }
            return 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            if (configBundle.getBoolean("Custom", false) && myStocksKey == null) {
                try {
                    return customItems == null ? new STKItem()
                            : (STKItem) customItems.getParcelable(groupCodes[groupPosition]);
                } catch (Exception e) {
                    e.printStackTrace();
                    return new STKItem(); // empty item
                }
            }
            try {
                return items == null ? new STKItem() : items.get(groupPosition);
            } catch (Exception e) {
                e.printStackTrace();
                return new STKItem();
            }
        }

        @Override
        public int getGroupCount() {
            if (configBundle.getBoolean("Custom", false) && myStocksKey == null) {
                return customItems != null ? customItems.size() : 0;
            }
            return items != null ? items.size() : 0;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
                ViewGroup parent) {
            final STKItem item = (STKItem) getGroup(groupPosition);
            ItemViewHolder holder;
            View layout;

            if (convertView == null) {
                layout = activity.getLayoutInflater().inflate(LayoutRes.list_item_v2, parent, false);
                layout.setBackgroundResource(android.R.drawable.list_selector_background);

                FinanceRowLayout rowLayout = (FinanceRowLayout) layout
                        .findViewById(ViewIds.finance_list_item_row_layout);
                rowLayout.setScroller(scroller);
                rowLayout.setIsTitle(false);
                rowLayout.initLayout();
                // Row width matches the title row, so header and rows scroll as one.
                rowLayout.getLayoutParams().width = columnWidth * 2 + nameColumnWidth + dataWidth;
                layout.getLayoutParams().width = rowLayout.getLayoutParams().width;
                layout.getLayoutParams().height = rowLayout.getLayoutParams().height;

                holder = new ItemViewHolder();

                holder.description = (TextView) layout
                        .findViewById(ViewIds.finance_list_item_description);
                holder.description.setTextSize(TypedValue.COMPLEX_UNIT_PX, twoLineFontSize);
                holder.description.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

                holder.codeView = (DratetoTextView) layout.findViewById(ViewIds.finance_list_item_code);
                holder.codeView.setStkItemKey("CODE");
                holder.codeView.setGravity(Gravity.CENTER);
                holder.codeView.setTextSize(fontSize);
                holder.codeView.setTextMargin((int) textMarginSize);
                holder.beforeMatchLayout = (LinearLayout) layout.findViewById(ViewIds.view_before_match);
                holder.kBar = (KBar) layout.findViewById(ViewIds.view_kbar);
                holder.inOutBar = (InOutBar) layout.findViewById(ViewIds.view_inoutbar);
                holder.backgroundView = (TextView) layout.findViewById(ViewIds.text_bg);

                holder.nameView = (DratetoTextView) layout.findViewById(ViewIds.text_name);
                holder.nameView.setStkItemKeyAndType("NAME", "Portfolio");
                holder.nameView.setGravity(Gravity.CENTER);
                holder.nameView.setTextSize(fontSize);

                holder.nameSub1View = (TextView) layout.findViewById(ViewIds.text_name_sub_1);
                holder.nameSub2View = (TextView) layout.findViewById(ViewIds.text_name_sub_2);
                holder.hornIcon = (ImageView) layout.findViewById(ViewIds.image_horn);
                holder.stateIcon1 = (ImageView) layout.findViewById(ViewIds.image_product_states_1);
                holder.stateIcon2 = (ImageView) layout.findViewById(ViewIds.image_product_states_2);

                LinearLayout.LayoutParams lParamsStatus = (LinearLayout.LayoutParams) holder.description
                        .getLayoutParams();
                lParamsStatus.width = nameColumnWidth;
                holder.description.setLayoutParams(lParamsStatus);

                LinearLayout.LayoutParams lParamsCode = (LinearLayout.LayoutParams) holder.codeView
                        .getLayoutParams();
                lParamsCode.width = columnWidth;
                holder.codeView.setLayoutParams(lParamsCode);

                RelativeLayout.LayoutParams lParamsHorn = (RelativeLayout.LayoutParams) holder.hornIcon
                        .getLayoutParams();
                lParamsHorn.width = (int) smallFontSize;
                lParamsHorn.height = (int) smallFontSize;
                holder.hornIcon.setLayoutParams(lParamsHorn);

                RelativeLayout.LayoutParams lParamsPstates1 = (RelativeLayout.LayoutParams) holder.stateIcon1
                        .getLayoutParams();
                lParamsPstates1.width = (int) smallFontSize;
                lParamsPstates1.height = (int) smallFontSize;
                holder.stateIcon1.setLayoutParams(lParamsPstates1);

                RelativeLayout.LayoutParams lParamsPstates2 = (RelativeLayout.LayoutParams) holder.stateIcon2
                        .getLayoutParams();
                lParamsPstates2.width = (int) smallFontSize;
                lParamsPstates2.height = (int) smallFontSize;
                holder.stateIcon2.setLayoutParams(lParamsPstates2);

                if (showDescriptionTag) {
                    holder.hornIcon.setVisibility(View.VISIBLE);
                    holder.stateIcon1.setVisibility(View.VISIBLE);
                    holder.stateIcon2.setVisibility(View.VISIBLE);
                } else {
                    holder.hornIcon.setVisibility(View.INVISIBLE);
                    holder.stateIcon1.setVisibility(View.INVISIBLE);
                    holder.stateIcon2.setVisibility(View.INVISIBLE);
                }

                RelativeLayout.LayoutParams lParamsName = (RelativeLayout.LayoutParams) holder.nameView
                        .getLayoutParams();
                lParamsName.width = nameWidth;
                lParamsName.height = nameHeight;
                holder.nameView.setLayoutParams(lParamsName);

                lParamsName = (RelativeLayout.LayoutParams) layout.findViewById(ViewIds.view_name)
                        .getLayoutParams();
                lParamsName.width = nameWidth;
                lParamsName.height = nameHeight;
                layout.findViewById(ViewIds.view_name).setLayoutParams(lParamsName);

                lParamsName = (RelativeLayout.LayoutParams) layout.findViewById(ViewIds.text_name_sub_layout)
                        .getLayoutParams();
                lParamsName.width = nameWidth;
                lParamsName.height = nameHeight;
                layout.findViewById(ViewIds.text_name_sub_layout).setLayoutParams(lParamsName);

                lParamsName = (RelativeLayout.LayoutParams) holder.inOutBar.getLayoutParams();
                lParamsName.width = nameWidth;
                holder.inOutBar.setLayoutParams(lParamsName);

                FinanceDataLayout rightDataLayout = (FinanceDataLayout) layout
                        .findViewById(ViewIds.right_data);
                rightDataLayout.initLayout();
                holder.rightDataView = (FinanceTextView) rightDataLayout
                        .findViewById(ViewIds.right_data_textview);
                holder.rightDataView.setPageIndex(pageIndex);

                if (specialMode) {
                    holder.rightDataView.setUsingSpecialMode(true);
                }
                holder.rightDataView.setIsViewPagerMode(true);
                holder.rightDataView.setStkItem(item);
                holder.rightDataView.setColumnWidth(columnWidth);
                // The code order is given to the row only when it is inflated; a recycled row
                // keeps the array it got then.
                holder.rightDataView.setStkCode(cachedCodes);
                holder.rightDataView.setColumnKey(columnKeys);
                holder.rightDataView.setTotalAnimationTime(titleAnimMs);
                holder.rightDataView.setAnimationLineHeight(2);
                LinearLayout.LayoutParams rMainLayoutParams = (LinearLayout.LayoutParams) rightDataLayout
                        .getLayoutParams();
                rMainLayoutParams.width = dataWidth;
                rightDataLayout.setLayoutParams(rMainLayoutParams);

                LinearLayout.LayoutParams mainLayoutParams = (LinearLayout.LayoutParams) layout
                        .findViewById(ViewIds.left_name).getLayoutParams();
                mainLayoutParams.width = columnWidth;
                layout.findViewById(ViewIds.left_name).setLayoutParams(mainLayoutParams);

                holder.delayBubble = (TextView) layout.findViewById(ViewIds.text_delay_bubble);
                RelativeLayout.LayoutParams delayParams = (RelativeLayout.LayoutParams) holder.delayBubble
                        .getLayoutParams();
                delayParams.width = delayBubbleWidth;
                delayParams.height = delayBubbleHeight;
                delayParams.leftMargin = columnWidth * 3 + (columnWidth / 4);
                holder.delayBubble.setLayoutParams(delayParams);

                holder.errorView = (TextView) layout.findViewById(ViewIds.text_error);
                LinearLayout.LayoutParams errorParams = (LinearLayout.LayoutParams) holder.errorView
                        .getLayoutParams();
                errorParams.width = dataWidth;
                holder.errorView.setLayoutParams(errorParams);

                layout.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
                layout = convertView;
            }

            if (CommonInfo.nameClickEnabled) {
                // Tapping the name opens the order screen; the click flag stays false after a
                // successful call until onDestroyView resets it.
                layout.findViewById(ViewIds.left_name).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isItemClickable) {
                            isItemClickable = false;
                            if (((STKItem) groupAdapters.get(pageIndex).getGroup(groupPosition)).error != null) {
                                isItemClickable = true;
                                return;
                            }
                            if (!PluginRegistry.stockActionHandler.placeOrder(activity, item, 0, "")) {
                                isItemClickable = true;
                            }
                        }
                    }
                });
            }
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isItemClickable) {
                        isItemClickable = false;
                        if (((STKItem) groupAdapters.get(pageIndex).getGroup(groupPosition)).error != null) {
                            isItemClickable = true;
                            return;
                        }

                        // Taps are ignored while the horizontal scroll is still running.
                        if (!scroller.isFinished()) {
                            isItemClickable = true;
                            return;
                        }

                        Bundle eventData = new Bundle();
                        eventData.putString("FunctionType", "EventManager");
                        eventData.putString("FunctionEvent", "StockDetail");

                        Bundle eventDataConfig = new Bundle();
                        // Custom group mode passes the items in groupCodes order, so ItemPosition
                        // matches the tapped row.
                        if (configBundle.getBoolean("Custom", false) && myStocksKey == null) {
                            ArrayList<STKItem> list = new ArrayList<STKItem>();
                            for (String c : groupCodes) {
                                list.add((STKItem) customItems.getParcelable(c));
                            }
                            eventDataConfig.putParcelableArrayList("ItemSet", list);
                            eventDataConfig.putBoolean("Custom", true);
                        } else {
                            eventDataConfig.putParcelableArrayList("ItemSet",
                                    FinanceListManagerViewPager.this.items);
                        }
                        eventDataConfig.putInt("ItemPosition", groupPosition);
                        eventData.putBundle("Config", eventDataConfig);
                        functionHost.loadState(eventData);
                    }
                }
            });
            layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (!isLongPressing && !isDragging && scroller.isFinished()) {
                        FinanceListExpanableListView listView = (FinanceListExpanableListView) pages
                                .get(pageIndex).findViewById(ViewIds.expanablelistview);
                        ImageView trendIcon;
                        // The group position is compared with the flat visible range; outside it a
                        // detached ImageView stands in for the horn icon.
                        if (groupPosition >= listView.getFirstVisiblePosition()
                                && groupPosition < ((FinanceListExpanableListView) pages
                                        .get(pageIndex).findViewById(ViewIds.expanablelistview))
                                        .getFirstVisiblePosition()
                                        + ((FinanceListExpanableListView) pages.get(pageIndex)
                                                .findViewById(ViewIds.expanablelistview)).getChildCount()) {
                            trendIcon = ((ItemViewHolder) v.getTag()).hornIcon;
                        } else {
                            trendIcon = new ImageView(activity);
                        }
                        new ItemLongClickListener(
                                (STKItem) groupAdapters.get(pageIndex).getGroup(groupPosition),
                                trendIcon, groupPosition).onLongClick(v);
                        return true;
                    }
                    return false;
                }
            });

            View rowLayout = layout.findViewById(ViewIds.finance_list_item_row_layout);
            // Matches the shared scroll: 0 with the name columns open, three quarters of the
            // screen width otherwise.
            rowLayout.scrollTo(leftMenuOpen ? 0 : (int) (screenWidth * 3.0F / 4.0F), 0);

            holder.beforeMatchLayout.setTag(groupPosition);
            holder.description.setTag(groupPosition);
            holder.codeView.setTag(groupPosition);
            holder.kBar.setTag(groupPosition);
            holder.inOutBar.setTag(groupPosition);
            holder.backgroundView.setTag(groupPosition);
            holder.nameView.setTag(groupPosition);
            holder.nameSub1View.setTag(groupPosition);
            holder.nameSub2View.setTag(groupPosition);
            holder.stateIcon1.setTag(groupPosition);
            holder.stateIcon2.setTag(groupPosition);
            holder.delayBubble.setTag(groupPosition);
            holder.errorView.setTag(groupPosition);
            holder.rightDataView.setTag(groupPosition);
            // Page 0 is set here and this page's index is set again below for rows without errors.
            holder.rightDataView.setPageIndex(0);

            layout.findViewById(ViewIds.right_data_textview).setVisibility(View.VISIBLE);

            holder.errorView.setText("");
            holder.errorView.setVisibility(View.GONE);
            holder.description.setText("");
            holder.description.postInvalidate();
            holder.codeView.setText("");
            holder.codeView.postInvalidate();
            holder.delayBubble.setVisibility(View.GONE);
            holder.stateIcon1.setVisibility(View.INVISIBLE);
            holder.stateIcon2.setVisibility(View.INVISIBLE);
            holder.beforeMatchLayout.setVisibility(View.GONE);
            if (holder.backgroundView.getAnimation() != null) {
                holder.backgroundView.clearAnimation();
            }

            holder.backgroundView.setVisibility(View.INVISIBLE);
            // For US quotes, or codes containing ".US", the name cell shows the code.
            if (!isUSQuote) {
                if (item.code == null || !item.code.contains(".US")) {
                    holder.nameView.setStkItemKey("NAME");
                } else {
                    holder.nameView.setStkItemKey("CODE");
                }
            } else {
                holder.nameView.setStkItemKey("CODE");
            }
            holder.nameView.setSTKItem(item);
            holder.nameView.postInvalidate();

            if (CommonInfo.combinedStatusMode) {
                StockStatusStyler.updateStatus(activity, item, holder.kBar,
                        holder.beforeMatchLayout, holder.nameView, holder.nameSub1View,
                        holder.nameSub1View, holder.stateIcon2);
            } else {
                StockStatusStyler.updateMarketBar(activity, item, holder.kBar,
                        holder.beforeMatchLayout);
                StockStatusStyler.updateIcons(activity, item, holder.nameView, holder.nameSub1View,
                        holder.nameSub1View, holder.stateIcon1, holder.stateIcon2, showDescriptionTag);
            }
            StockStatusStyler.updateInOutBar(activity, holder.inOutBar, item);

            // The horn shows only in custom group mode for codes enabled in FlagStore, with the on
            // or off icon following the sound setting.
            if (CommonInfo.hornEnabled) {
                if (configBundle.getBoolean("Custom") && myStocksKey == null) {
                    if (FlagStore.isEnabled(activity, groupId, item.code)) {
                        holder.hornIcon.setVisibility(View.VISIBLE);
                        if (!CommonInfo.soundEnabled) {
                            holder.hornIcon.setImageResource(DrawableRes.ic_voice_off);
                        } else {
                            holder.hornIcon.setImageResource(DrawableRes.ic_voice_on);
                        }
                    } else {
                        holder.hornIcon.setVisibility(View.INVISIBLE);
                    }
                } else {
                    holder.hornIcon.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.hornIcon.setVisibility(View.INVISIBLE);
            }

            holder.codeView.setSTKItem(item);
            holder.codeView.postInvalidate();

            if (item.productStatus != null) {
                try {
                    Long.parseLong(item.productStatus);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The description comes from getStatusCharSequence using the same messages as
                // refreshItemRow.
                holder.description.setText(StockAppUtils.getStatusCharSequence(item,
                        getLayoutProperties(activity)));
                holder.description.setTextSize(TypedValue.COMPLEX_UNIT_PX, twoLineFontSize);
                holder.description.invalidate();
            }

            if (item.error == null) {
                holder.rightDataView.setPageIndex(pageIndex);
                holder.rightDataView.setStkItem(item);
                holder.rightDataView.postInvalidate();

                if (holder.delayBubble != null && !CommonInfo.hasLevel2Access(item)
                        && holder.delayBubble.getAnimation() != null) {
                    holder.delayBubble.clearAnimation();
                }

                if (CommonInfo.hasLevel2Access(item) && configBundle.getBoolean("Custom", false)
                        && myStocksKey == null) {
                    // The delay bubble flashes only on the shown page, and the item is marked
                    // shown below, so it flashes once.
                    if (!item.isDelayTagShown && holder.delayBubble.getAnimation() == null
                            && pageIndex == host.getColumnCount()) {
                        StockStatusStyler.flashTextView(item, holder.delayBubble,
                                getLayoutProperties(activity).getProperty("DELAY_TEXT", ""),
                                delayTagDuration);
                    }
                } else {
                    holder.delayBubble.setVisibility(View.GONE);
                }
            } else {
                layout.findViewById(ViewIds.right_data_textview).setVisibility(View.GONE);
                holder.delayBubble.setVisibility(View.GONE);

                DisplayUtil.fitText(holder.errorView, item.error, scrollDistance, fontSize);
                holder.errorView.setVisibility(View.VISIBLE);
            }
            if (pageIndex == host.getColumnCount()) {
                item.isDelayTagShown = true;
            }
            return layout;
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
     * Holds the views of one stock row; each view's tag holds the group position it was last bound
     * to.
     */
    private class ItemViewHolder {
        TextView description;
        DratetoTextView codeView;
        LinearLayout beforeMatchLayout;
        KBar kBar;
        InOutBar inOutBar;
        TextView backgroundView;
        DratetoTextView nameView;
        TextView nameSub1View;
        TextView nameSub2View;
        ImageView hornIcon;
        ImageView stateIcon1;
        ImageView stateIcon2;
        FinanceTextView rightDataView;
        TextView delayBubble;
        TextView errorView;
    }

    /**
     * Handles the reply to a group-stocks update; on success it turns sound off for the item and
     * sends renameGroupWhat to groupHandler with name, codes and group id, and the timestamp as
     * "GSN".
     */
    public class GroupEditCallback implements Listener {

        private String codes;
        private String sn;
        private STKItem item;

        public GroupEditCallback(String _codes, String sn, STKItem item) {
            this.codes = _codes;
            this.sn = sn;
            this.item = item;
        }

        @Override
        public void onMessage(TelegramResponse _response) {
            if (_response.errorCode == 0 && _response.resultCode == 0) {
                if (configBundle.getBoolean("Custom") && myStocksKey == null) {
                    // positionIndex gives the row and groupCodes that row's code, which finds the
                    // stored item to update.
                    STKItem backup = (STKItem) customItems.getParcelable(groupCodes[positionIndex
                            .getInt(item.code)]);
                    backup.soundOn = false;
                    if (soundManager != null) {
                        soundManager.setItem(positionIndex.getInt(item.code), backup);
                    }
                }

                String[] value = new String[] { item.name, codes, groupId };
                Message msg = new Message();
                msg.what = renameGroupWhat;
                msg.obj = value;
                Bundle data = new Bundle();
                data.putString("GSN", sn);
                msg.setData(data);
                groupHandler.sendMessage(msg);
            }
        }

        @Override
        public void onDisconnect() {
            functionHost.onStop2();
            DialogHelper
                    .createMessageDialog(activity,
                            getLayoutProperties(activity).getProperty(
                                    "WITH_SERVER_EXCHANGE_DATA_TIMEOUT"), null).show();
        }
    }

    /**
     * Opens the long-press menu for one stock. CUSTOM_DELETE rebuilds the group without this stock
     * and sends the update; other actions go to handleItemAction with the right list for the mode.
     */
    class ItemLongClickListener implements View.OnLongClickListener {

        private String timestamp = "";
        STKItem item;
        ImageView iconView;
        private int position;

        public ItemLongClickListener(STKItem _item, ImageView _imageView, int position) {
            this.item = _item;
            this.iconView = _imageView;
            this.position = position;
        }

        @Override
        public boolean onLongClick(View v) {

            // The property value "N" turns the menu off while still consuming the long press.
            if (stringProperties.getProperty("ENABLE_LONGCLICK_SUBMENU", "").equals("N")) {
                return true;
            }

            PopupHelper.showStockLongPressMenu(activity, item, functionHost, configBundle);
            PopupHelper.setItemClickListener(new OnValueChangedListener() {
                @Override
                public void onValueChanged(String action, int value) {
                    if (action.equals("CUSTOM_DELETE")) {
                        String[] gidBooks = secondaryDataSource.getStockNamesByGroup(activity, groupId);
                        // Each kept code is followed by a comma, so removing B from A, B, C gives
                        // "A,C,".
                        StringBuilder builder = new StringBuilder("");
                        for (String code : gidBooks) {
                            if (!code.equals(item.code)) {
                                builder.append(code);
                                builder.append(",");
                            }
                        }
                        String codes = primaryDataSource.buildGroupLine(activity, groupId, builder.toString());
                        functionHost.start2();
                        timestamp = StockAppUtils.formatCurrentDateTime(NetworkManager.getInstance()
                                .serverTimeDiff);

                        StringBuilder allGroupNames = new StringBuilder();
                        if (customNameEntries != null) {
                            for (String s : customNameEntries) {
                                allGroupNames.append(s);
                                allGroupNames.append("@");
                            }
                        } else {
                            allGroupNames.append("");
                        }

                        // Both flags are evaluated with the non-short-circuit '&'; the line is
                        // joined with all group name entries only when the flag allows it.
                        groupNameDraft = StockAppUtils.concatIf(activity.getResources().getBoolean(
                                FlagResourceIds.IsOpenEditGroupName) & !CommonInfo.nameClickEnabled,
                                codes, allGroupNames.toString());

                        // A non-null translation replaces both the line sent and the codes given
                        // to the callback.
                        String s = PluginRegistry.actionHandler.translate(groupNameDraft);
                        if (s != null) {
                            groupNameDraft = s;
                            codes = s; // Update codes as well
                        }
                        // An empty code line is recorded in the crash log with the service key and
                        // the stored gstk value; the request is still sent.
                        if (codes != null && codes.equals("")) {
                            CrashLogWriter.writeExceptionLog(
                                    new Exception("Custom Empty : FinanceListManagerViewPager"),
                                    secondaryDataSource.getServiceKey() + ","
                                            + primaryDataSource.getStockData(activity).gstk);
                        }

                        PublishTelegram.getInstance().sendStockQuery("S",
                                QueryBuilder.getInstance().buildSetGroupStocks(activity, CommonInfo.appVersion,
                                        timestamp, groupNameDraft,
                                        secondaryDataSource.getListValue(activity, groupId, item.code)),
                                new GroupEditCallback(codes, timestamp, item));

                    } else if (configBundle.getBoolean("Custom")) {
                        ArrayList<STKItem> list = new ArrayList<STKItem>();
                        for (String c : groupCodes) {
                            list.add((STKItem) customItems.getParcelable(c));
                        }
                        StockAppUtils.handleItemAction(activity, groupId, action, position,
                                configBundle, groupCodes, customItems, list, functionHost, item, iconView);
                    } else {
                        StockAppUtils.handleItemAction(activity, groupId, action, position,
                                configBundle, groupCodes, customItems, items, functionHost, item, iconView);
                    }
                }
            });
            return true;
        }
    }

    /**
     * Holds the three text views of an alert row.
     */
    protected class AlertViewHolder {
        DratetoTextView alertNameView;
        DratetoTextView alertStatusView;
        DratetoTextView alertDateView;
    }

    /**
     * The custom group title's click: opens the group picker (built on the first click), one
     * header row and a row per custom group; picking a row switches the page to that group
     * (childClickListener). The edit button beside the title keeps its own click.
     */
    static class ShowColumnsClickListener implements View.OnClickListener {
        private final FinanceListManagerViewPager page;
        private final TextView titleText;

        ShowColumnsClickListener(FinanceListManagerViewPager page, TextView titleText, View rightButton) {
            this.page = page;
            this.titleText = titleText;
        }

        @Override
        public void onClick(View v) {
            // With no groups there is nothing to pick, so the tap is ignored.
            if (page.groupIds == null || page.groupIds.length == 0) {
                return;
            }
            // The picker is built once and reused; its adapter reads page.groupIds on each draw,
            // so later changes to that array show in the list.
            if (page.groupPopup == null) {
                ExpandableListView list = new ExpandableListView(page.activity);
                list.setGroupIndicator(null);
                list.setCacheColorHint(0);
                list.setOnGroupClickListener(page.groupClickListener);
                list.setOnChildClickListener(page.childClickListener);
                list.setBackgroundColor(Color.WHITE);
                list.setAdapter(new GroupPickerAdapter());
                // Expanding the only group shows every group row at once; groupClickListener keeps
                // it from collapsing.
                list.expandGroup(0);
                page.groupPopup = (CustomDialog) DialogHelper.create(page.activity).setView(list)
                        .setNegativeButton(page.layoutProperties.getProperty("BACK", ""), null).create();
            }
            page.groupPopup.show();
        }

        /** One header row, then the custom groups' titles. */
        private class GroupPickerAdapter extends BaseExpandableListAdapter {
            /**
             * Restyles the row on every bind, so a recycled view can switch between header look
             * (white on dark gray, 24 dip) and row look (black on transparent, 20 dip); rows are
             * 48 dp high.
             */
            private View row(View convertView, ViewGroup parent, String text, boolean header) {
                if (convertView == null) {
                    convertView = page.activity.getLayoutInflater().inflate(LayoutRes.list_finance_list_manager_group, parent, false);
                    convertView.setLayoutParams(new AbsListView.LayoutParams(-1, DisplayUtil.dpToPx(page.activity, 48)));
                }
                TextView label = (TextView) convertView.findViewWithTag("Text");
                label.setTextColor(header ? Color.WHITE : Color.BLACK);
                label.setBackgroundColor(header ? Color.DKGRAY : Color.TRANSPARENT);
                label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, header ? 24 : 20);
                label.setText(text);
                return convertView;
            }

            @Override
            public int getGroupCount() {
                return 1;
            }

            @Override
            public int getChildrenCount(int groupPosition) {
                // One row per custom group id, with its title read from customBundle.
                return page.groupIds.length;
            }

            /**
             * The header repeats the action-bar title text.
             */
            @Override
            public Object getGroup(int groupPosition) {
                return titleText.getText();
            }

            @Override
            public Object getChild(int groupPosition, int childPosition) {
                return page.customBundle.getString(page.groupIds[childPosition]);
            }

            @Override
            public long getGroupId(int groupPosition) {
                return groupPosition;
            }

            @Override
            public long getChildId(int groupPosition, int childPosition) {
                return childPosition;
            }

            @Override
            public boolean hasStableIds() {
                return false;
            }

            @Override
            public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
                return row(convertView, parent, String.valueOf(getGroup(groupPosition)), true);
            }

            @Override
            public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                    ViewGroup parent) {
                return row(convertView, parent, (String) getChild(groupPosition, childPosition), false);
            }

            @Override
            public boolean isChildSelectable(int groupPosition, int childPosition) {
                return true;
            }
        }
    }
}
