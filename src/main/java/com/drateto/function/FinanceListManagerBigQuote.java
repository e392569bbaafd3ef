/*
 * Shows a list of instruments as large quote rows, each with a price block and an intraday
 * diagram, in one of four modes chosen by configBundle: custom watchlist groups ("Custom"), hot
 * lists ("Hot"), international tabs ("Internation") or a paged market list. Custom mode fills
 * customItems through requestQuotes and singleQuoteHandler; the other modes fill fetchedItems and
 * stockItems through pageQuoteCallback. Each row then asks requestStockQuote for diagram data,
 * which reaches ncDataHandler and is repeated through retryHandler. Live pushes reach
 * pushQuoteHandler via pushCallback. positionIndex maps each code to its row index and ties these
 * paths together. reloadGroupState, onDestroyView and onKeyDown unsubscribe and empty the handler
 * queues before state is rebuilt or left.
 */
package com.drateto.function;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.NCData;
import app.prefs.PrefKeys;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.CloudSyncOperations;
import com.drateto.variable.object.trade.ICloudSyncListener;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.PriceFormatUtils;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.SqliteCacheUtil;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.CustomDialog;
import com.drateto.widget.DiagramBigNC;
import com.drateto.widget.DiagramNC;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.InOutBar;
import com.drateto.widget.KBar;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoTextView;

import app.customlist.CustomListUtility;
import app.dialog.DialogHelper;
import app.events.OnStockSelectedListener;
import app.events.OnValueChangedListener;
import ui.fingerprint.FingerprintHelper;
import app.navigation.AddCustomDialog;
import app.navigation.StockAppUtils;
import app.navigation.PopupHelper;
import app.navigation.BehaviorUtility;
import app.navigation.FlagStore;
import app.navigation.StockStatusStyler;
import app.customlist2.BaseCommonAddCustomView;
import app.net.ResponseHandler;
import app.net.Record;
import app.net.Listener;
import app.net.NetworkManager;
import app.net.TelegramResponse;
import app.plugin.PluginRegistry;
import app.telegram.QueryBuilder;
import app.finance.StockBatch;
import app.prefs2.SettingsStore;
import favorite.FinanceSpeaker;
import theme.ThemeColor;

import java.util.ArrayList;

/**
 * Fragment that owns one quote list screen; the mode is fixed by configBundle when the view is
 * created, and switching group or tab either rebuilds state in place (custom) or asks functionHost
 * to load a fresh FinanceListManager state (hot and international).
 */
public class FinanceListManagerBigQuote extends BaseStockFragment {
    /**
     * Header above the list that grows with the pull gesture; its height and bottomMargin always
     * move together and are set back to 0 by msgEndPullRefresh and msgHideHeader.
     */
    private LinearLayout pullDownHeader;
    /**
     * Market code taken from configBundle "MarketType"; it stays null in custom mode, which makes
     * loadCurrentPage and onResume skip the paged market query.
     */
    private String marketType;
    /**
     * True from onPullDownRelease until msgEndPullRefresh runs; while set, onPullDownMove ignores
     * finger movement so the header stays at its release height.
     */
    private boolean refreshing;
    /**
     * Read from configBundle "HotTab" in selectGroup and built into the next MarketType as "HT" +
     * hotTab + the chosen hot code.
     */
    private String hotTab;
    /**
     * Codes that received a push, created on first push; cleared on pause, destroy and group
     * switch, and an entry is removed after a delete from the group.
     */
    private Bundle flashingCodes;
    /**
     * 自選股類別名稱清單。
     */
    private Bundle groupNames;
    /**
     * When set and its indexes list is not empty, requestStockQuote asks only for data after its
     * last index, built from its labels, title and endTime; it is cleared to null when a reply's
     * symbol does not match the requested code, and it survives onSaveInstanceState.
     */
    private NCData lastNcData;
    /**
     * Custom-mode row data keyed by instrument code; reloadGroupState fills it with placeholder
     * items, and the push and single-quote handlers merge live values into those same objects,
     * which the adapter reads back through groupItemCodes.
     */
    private Bundle customItems;
    /**
     * One NCData per row, index-aligned with positionIndex; rows must be added before
     * ncDataHandler can replace an entry with set, which reloadGroupState and pageQuoteCallback do
     * with one empty NCData per code.
     */
    private ArrayList<NCData> ncDataList;
    /**
     * Created empty in onCreate and only carried through onSaveInstanceState under "PositionTW".
     */
    private Bundle savedPositionBundle;
    /**
     * Maps an instrument code to its row index; every asynchronous path (pushes, list replies,
     * diagram replies, retries) looks the row up here, and a code missing from it is dropped by
     * onPayload and by the requestStockQuote callbacks.
     */
    private Bundle positionIndex;
    /**
     * Codes of the selected custom group in display order; row i shows
     * customItems[groupItemCodes[i]], and the alert children of row i come from the PUSH_DATA list
     * stored under the same code.
     */
    private String[] groupItemCodes;
    /**
     * Full international list split from the comma-joined CUSTOMERINTERNATIONLIST* cache value; it
     * is passed to the list editor.
     */
    private String[] originalInternationalNames;
    /**
     * Names chosen for display, split from the SHOWINTERNATIONLIST* cache value; when present,
     * pageQuoteCallback keeps only results whose name matches one of these, in this order.
     */
    private String[] showInternationalNames;
    /**
     * 當前自選股/指數類別的商品代碼。
     */
    private String[] currentCodes;
    /**
     * Result of groupStocksByMarket: one row per market with [0] the market code, [1] that
     * market's codes for the query and [2] "NO" or "YES" for whether that row's items were already
     * handed to soundManager; edits, destroy and detach set every [2] back to "NO".
     */
    private String[][] groupCodeTable;
    /**
     * Rows shown outside custom mode; msgRefreshGroupList clears it and refills it from
     * fetchedItems, and the same list is passed to the detail, cross-exchange and add-to-list
     * screens.
     */
    private ArrayList<STKItem> stockItems;
    private LinearLayout groupTabLayout;
    /**
     * Latest items from a page reply, filtered by showInternationalNames in the international
     * branch.
     */
    private ArrayList<STKItem> fetchedItems;
    private ArrayList<STKItem> pageItems;
    /**
     * Custom-mode items collected from the first reply of each market row and given to
     * soundManager as a list.
     */
    private ArrayList<STKItem> soundItems;
    /**
     * Half the screen width, set in onCreateView; most row, header and tab sizes are derived from
     * it, for example a 1080 px screen gives 540.
     */
    private int columnWidth;
    private HorizontalScrollView groupTabScroll;
    /**
     * Selected custom group id, stored under "GID_" + appVersion + "_" + token; reloadGroupState
     * parses it as an integer and subtracts 1 to get selectedGroupIndex, so "3" becomes index 2.
     */
    private String groupId;
    /**
     * Custom list ids; tab i, popup child i and groupNames lookups all use groupIds[i] as the key.
     */
    private String[] groupIds;
    private String[] groupInfos;
    private FinanceSpeaker soundManager;
    private String[] internationalNames;
    private String[] internationalCodes;
    /**
     * Null until an international list has been cached; pageQuoteCallback treats null as the first
     * load and then writes the joined names under three cache keys.
     */
    private String originalGroupList;
    private int normalTabColor;
    private String showGroupList;
    private View rootView;
    private View actionBarView;
    private TextView actionBarTitle;
    /**
     * Popup for choosing a custom group, built once in onCreateView around groupPopupList.
     */
    private CustomDialog groupDialog;
    private ExpandableListView groupPopupList;
    private GroupSelectAdapter groupSelectAdapter;
    /**
     * Previous-page button, looked up by tag only in setupPageButtons, so it is null until a list
     * has more items than one page.
     */
    private DratetoButton prePage;
    private RelativeLayout tabItemLayout;
    private DratetoButton nextPage;
    private FinanceListExpanableListView stockListView;
    private BigQuoteAdapter bigQuoteAdapter;
    private final String screenTag = "FinanceListManagerBigQuoteV3";
    private final boolean debugMode = false;
    /**
     * Resolved from the skin when the fragment is constructed and used for the selected tab text
     * and the tab underline.
     */
    private final int selectedTextColor = SkinUtility.getSkinColor(ThemeColor.selectedText);
    /**
     * Message codes for uiHandler; each case of its handleMessage is keyed on one of these values.
     */
    private final int msgRefreshGroupList = 0;
    private final int msgHideLoading = 1;
    private final int msgReserved2 = 2;
    private final int msgNotifyAdapter = 3;
    private final int msgNotifyChildAdapter = 4;
    private final int msgRemovePushItem = 5;
    private final int msgScrollToTop = 6;
    private final int msgEndPullRefresh = 7;
    private final int msgHideHeader = 8;
    private final int msgBuildAdapter = 10;
    private final int msgReloadPage = 11;
    private final int msgOpenPushDetail = 13;
    private final int msgRestoreScroll = 14;
    private final int msgRefreshAll = 15;
    private final int msgEnablePullDown = 16;
    private final int msgUpdateQuotes = 17;
    private final int msgShowToast = 18;
    private final int msgShowNoMatchDialog = 19;
    private final int msgShowTimeoutDialog = 20;
    private final int msgScrollGroupTabs = 21;
    /**
     * Has the same value as msgRestoreScroll, so uiHandler handles it in that case and scrolls the
     * list to scrollPosition and scrollTop.
     */
    private final int msgSelectFromTop = 14;
    /**
     * How long singleQuoteHandler shows the delay bubble when it flashes it.
     */
    private final int delayTipMillis = 3000;
    /**
     * After a diagram reply whose symbol matches, the same row is asked again after this many
     * milliseconds; failures retry after 5000 ms instead.
     */
    private final int retryDelayMillis = 60000;
    /**
     * Delay after a pull release before msgEndPullRefresh hides the header.
     */
    private final int refreshDelayMillis = 3000;
    /**
     * Used by loadCurrentPage as the delay in milliseconds before msgReloadPage in custom mode.
     */
    private final int itemLimit = 100;
    /**
     * Turns true once any item passes CommonInfo.hasLevel2Access and is pushed to both the list
     * view and functionHost.setVisible; group switches set it back to false.
     */
    private boolean pullDownEnabled = false;
    /**
     * Largest header height during a pull, screen height / 15; on a 1920 px screen that is 128 px.
     */
    private int maxPullDownDistance = 0;
    /**
     * Header margin above which updateHeaderText treats the pull as past the threshold, screen
     * height / 24; on a 1920 px screen that is 80 px.
     */
    private int pullDownHeaderThreshold = 0;
    /**
     * First visible list position, saved when scrolling goes idle and reapplied by
     * msgRestoreScroll.
     */
    private int scrollPosition = 0;
    /**
     * Top offset of the first visible child, so a restore lands on the same pixel row.
     */
    private int scrollTop = 0;
    private boolean scrollToPending = false;
    /**
     * Blocks a second tap while a detail or editor state is loading; set false when one opens and
     * back to true in onDestroyView or when the tapped item carries an error.
     */
    private boolean detailClickable = true;
    private int titleTapCount = 0;
    /**
     * While true, pageQuoteCallback writes the fetched codes into currentCodes; the first
     * successful reply sets it false and the paging buttons and onDestroyView set it true again.
     */
    private boolean needReload = true;
    /**
     * 編輯分組名稱。
     */
    private String editedGroupName = "";
    /**
     * Five count labels indexed by group id minus 1 in addResultHandler, so group "2" uses slot 1.
     */
    private TextView[] tabCountViews = new TextView[5];
    /**
     * Message code for an add result in addResultHandler; onActivityResult compares requestCode
     * against the literal 101 instead.
     */
    private final int addRequestCode = 101;
    private final int editRequestCode = 102;
    /**
     * When false, onPause turns the FingerprintHelper off.
     */
    private boolean leavingForSubPage = false;
    /**
     * Read from the "FlashingItemNameSetting" cache; on a price change pushQuoteHandler animates
     * the row background when true and the line under the deal price when false.
     */
    private boolean flashingNameEnabled = true;
    /**
     * pushQuoteHandler drops every push while this is false; it becomes true after a list reply is
     * indexed and false again in unsubscribeQuotes and on group switches, so pushes never touch
     * half-built rows.
     */
    private boolean dataReady = false;
    private boolean autoRefreshEnabled = true;
    private boolean showDescriptionTag = true;
    /**
     * Whether the tab strip under the title is shown; each title tap flips it and swaps the arrow
     * icon and title color.
     */
    private boolean headerGroupExpanded = false;
    /**
     * International tab from configBundle "tabIndex"; it selects the code and name from
     * internationalCodes and internationalNames.
     */
    private int tabIndex = 0;
    /**
     * From the CROSS_EXCHANGE_DEFAULT_SWITCH property; only in the 0501 tab does it add the
     * cross-exchange button and the long-button action bar layout.
     */
    private boolean crossExchangeEnabled = false;
    /**
     * Set in onCreateView from the code of the chosen international tab; these flags pick the
     * action bar layout, the cache keys and the international branch of pageQuoteCallback.
     */
    private boolean isInternational0501 = false;
    private boolean isTab0502 = false;
    private boolean isTab0504 = false;
    private int tabCount = 0;
    private boolean editClickable = true;
    /**
     * Paging figures from the last page reply; for example totalCount 245 with pageSize 100 gives
     * totalPages 3, with pageIndex running from 0 to 2 and each query starting at pageIndex *
     * pageSize.
     */
    private int totalCount = 0;
    private int fetchCount = 0;
    //填入分頁總頁數
    private int totalPages = 0;
    private int pageSize = 0;
    private int pageIndex = 0;
    /**
     * Set true at construction, in onCreate and in onCreateView; while true, list queries carry
     * the explicit field string.
     */
    private boolean useFieldMask = true;
    /**
     * Hot-list codes and names split from HOT_SUB_Code and HOT_SUB_Name; tab i uses index i of
     * both arrays.
     */
    String[] hotCodes = null;
    String[] hotNames = null;
    private boolean singleQuoteReceived = false;
    private boolean singleQuoteRequesting = false;
    private boolean pendingSubscription = false;
    private boolean subscribeFlag = false;
    /**
     * Id returned by the last diagram query in requestStockQuote.
     */
    private int lastRequestId = -999;
    /**
     * Market codes already subscribed for pushes, joined with a trailing comma such as "X,01,";
     * membership is tested with indexOf on the whole string, and unsubscribeQuotes sends one clear
     * per non-empty entry.
     */
    private String subscribedTelegrams = "";
    private boolean isOverSea = false;
    /**
     * When true, rows show the instrument code instead of its name, as they do for any code
     * containing ".US".
     */
    private boolean isUSQuote = false;
    /**
     * Estimated strip width, the sum over custom tabs of label length × 14 dp; msgScrollGroupTabs
     * divides it by tabCount to get an average tab width.
     */
    private int customTabsWidth = 0;
    private int selectedTabIndex = 0;
    private String internationalGroupCode = null;
    /**
     * groupId minus 1, used to find the selected custom tab by tag and to refresh its count label.
     */
    private int selectedGroupIndex = 0;

    private final Listener quoteCallback = new Listener() {
        @Override
        public void onMessage(TelegramResponse response) {
            functionHost.onStop2();
            String resultCode = ParserTelegram.parseReturnCode(response.content);
            if (response.resultCode == 0 && response.errorCode == 0 && resultCode.equals("000")) {
                ParserTelegram.parse(ParserTelegram.ParserType.QUERY, response.content);
            }
        }

        @Override
        public void onDisconnect() {
            ToastUtil.show(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            functionHost.onStop2();
        }
    };

    /**
     * Handles the reply to a page query from loadCurrentPage: it indexes the rows, asks for each
     * row's diagram, subscribes pushes for the page codes and posts msgRefreshGroupList and
     * msgUpdateQuotes to redraw.
     */
    private final Listener pageQuoteCallback = new Listener() {
        @SuppressLint("LongLogTag")
        @Override
        public void onMessage(TelegramResponse response) {
            functionHost.onStop2();
            if (response.resultCode == 0 && response.errorCode == 0) {
                // Plain market and hot lists take the first branch; the three international tabs
                // take the second, which filters by saved names and caches the list.
                if (!isTab0502 && !isInternational0501 && !isTab0504) {
                    StockBatch result = ParserTelegram.parse(ParserTelegram.ParserType.QUERY,
                            AppConfigHelper.copyAll(response.rawData));
                    // Example: totalCount 245 and pageSize 100 give ceil(2.45) = 3 pages; a
                    // pageSize of 0 makes the division infinite and the cast yields
                    // Integer.MAX_VALUE.
                    totalCount = result.totalCount;
                    fetchCount = result.items.size();
                    totalPages = (int) Math.ceil((double) totalCount / pageSize);
                    fetchedItems = result.items;
                    if (fetchedItems.size() > 0) {
                        String[] items = new String[fetchedItems.size()];
                        // Only this page's codes may route pushes and diagram replies, so the
                        // previous page's mapping is dropped first.
                        positionIndex.clear();
                        // The paging buttons set currentCodes to null, so a new array sized to
                        // this page is made here.
                        if (currentCodes == null) {
                            currentCodes = new String[fetchedItems.size()];
                        }
                        pageItems = new ArrayList<STKItem>();
                        for (int i = 0; i < fetchedItems.size(); i++) {
                            pageItems.add(fetchedItems.get(i));
                            // The first item with level 2 access turns the pull-down on once;
                            // later items skip this because pullDownEnabled is already true.
                            if (!pullDownEnabled && CommonInfo.hasLevel2Access(fetchedItems.get(i))) {
                                pullDownEnabled = true;
                                stockListView.setPullDownEnable(pullDownEnabled);
                                uiHandler.sendEmptyMessage(msgEnablePullDown);
                            }
                            items[i] = fetchedItems.get(i).code;
                            positionIndex.putInt(fetchedItems.get(i).code, i);
                            if (needReload) {
                                currentCodes[i] = fetchedItems.get(i).code;
                            }
                            // One empty diagram slot is appended per item so later ncDataHandler
                            // set calls have an index to replace.
                            ncDataList.add(new NCData());
                        }
                        // Diagram requests go out only after positionIndex is complete, because
                        // their callbacks drop any code not yet in it.
                        for (int i = 0; i < fetchedItems.size(); i++) {
                            requestStockQuote(fetchedItems.get(i));
                        }
                        needReload = false;
                        // 註冊推送通知。
                        if (!NetworkManager.getInstance().containsPushListener(pushCallback)) {
                            NetworkManager.getInstance().addPushListener(pushCallback);
                        }
                        PublishTelegram telegram = PublishTelegram.getInstance();
                        // Subscribes pushes for this page's codes and records the market so
                        // unsubscribeQuotes can clear it later.
                        telegram.sendStockArray(telegram.getCodeServiceType(marketType, false), items);
                        if (subscribedTelegrams.indexOf(marketType) == -1) {
                            subscribedTelegrams += marketType + ",";
                        }
                        dataReady = true;
                    }
                    // Sent even for an empty reply, so stockItems always matches the latest fetch.
                    uiHandler.sendEmptyMessage(msgRefreshGroupList);
                } else {
                    ArrayList<STKItem> result = ParserTelegram.parse(ParserTelegram.ParserType.QUERY,
                            AppConfigHelper.copyAll(response.rawData)).items;
                    // The list object is reused across replies, so stockItems and the adapter keep
                    // pointing at current data after the refresh.
                    if (fetchedItems == null) {
                        fetchedItems = new ArrayList<STKItem>();
                    } else {
                        fetchedItems.clear();
                    }
                    if (result.size() > 0) {
                        // The outer loop runs over the saved names, so rows follow the user's
                        // order; for example saved ["B","A"] with results [A,B,C] gives [B,A] and
                        // drops C.
                        if (showInternationalNames != null) {
                            for (int j = 0; j < showInternationalNames.length; j++) {
                                for (int i = 0; i < result.size(); i++) {
                                    if (result.get(i).name.equals(showInternationalNames[j])) {
                                        fetchedItems.add(result.get(i));
                                    }
                                }
                            }
                        } else {
                            // With no saved selection every result is shown, and fetchedItems now
                            // refers to the parser's list itself.
                            fetchedItems = result;
                        }
                        String[] items = new String[fetchedItems.size()];
                        positionIndex.clear();
                        currentCodes = new String[fetchedItems.size()];
                        Boolean internationalNameUpdated = false;
                        // 尚未設定過原始的清單
                        if (originalGroupList == null) {
                            internationalNameUpdated = true;
                        }
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < fetchedItems.size(); i++) {
                            if (!pullDownEnabled && CommonInfo.hasLevel2Access(fetchedItems.get(i))) {
                                pullDownEnabled = true;
                                stockListView.setPullDownEnable(pullDownEnabled);
                                uiHandler.sendEmptyMessage(msgEnablePullDown);
                            }
                            // Names are joined with commas and no trailing comma, for example A, B
                            // and C become "A,B,C".
                            if (internationalNameUpdated) {
                                if (i == fetchedItems.size() - 1) {
                                    sb.append(fetchedItems.get(i).name);
                                } else {
                                    sb.append(fetchedItems.get(i).name);
                                    sb.append(",");
                                }
                            }
                            items[i] = fetchedItems.get(i).code;
                            positionIndex.putInt(fetchedItems.get(i).code, i);
                            if (needReload) {
                                currentCodes[i] = fetchedItems.get(i).code;
                            }
                            ncDataList.add(new NCData());
                        }
                        for (int i = 0; i < fetchedItems.size(); i++) {
                            requestStockQuote(fetchedItems.get(i));
                        }
                        // The same joined string seeds the original, customer and shown lists for
                        // the active tab; the editor buttons in setupActionBar later read the
                        // customer and shown keys.
                        if (internationalNameUpdated) {
                            // 儲存原始的指數族群商品清單
                            if (isTab0502) {
                                SqliteCacheUtil.saveString(activity, "ORIGNALINTERNATIONLIST", sb.toString());
                                SqliteCacheUtil.saveString(activity, "CUSTOMERINTERNATIONLIST", sb.toString());
                                SqliteCacheUtil.saveString(activity, "SHOWINTERNATIONLIST", sb.toString());
                                originalGroupList = sb.toString();
                            } else if (isInternational0501) {
                                SqliteCacheUtil.saveString(activity, "ORIGNALINTERNATIONLIST0501", sb.toString());
                                SqliteCacheUtil.saveString(activity, "CUSTOMERINTERNATIONLIST0501", sb.toString());
                                SqliteCacheUtil.saveString(activity, "SHOWINTERNATIONLIST0501", sb.toString());
                                originalGroupList = sb.toString();
                            } else if (isTab0504) {
                                SqliteCacheUtil.saveString(activity, "ORIGNALINTERNATIONLIST0504", sb.toString());
                                SqliteCacheUtil.saveString(activity, "CUSTOMERINTERNATIONLIST0504", sb.toString());
                                SqliteCacheUtil.saveString(activity, "SHOWINTERNATIONLIST0504", sb.toString());
                                originalGroupList = sb.toString();
                            }
                        }
                        needReload = false;
                        if (!NetworkManager.getInstance().containsPushListener(pushCallback)) {
                            NetworkManager.getInstance().addPushListener(pushCallback);
                        }
                        // International rows are subscribed with the "P" service type and recorded
                        // as "01" in subscribedTelegrams.
                        PublishTelegram.getInstance().sendStockArray("P", items);
                        if (subscribedTelegrams.indexOf("01") == -1) {
                            subscribedTelegrams += "01,";
                        }
                        dataReady = true;
                    }
                    uiHandler.sendEmptyMessage(msgRefreshGroupList);
                }
                // After either branch succeeds this enables the action bar buttons and shows or
                // hides the paging buttons.
                uiHandler.sendEmptyMessage(msgUpdateQuotes);
            } else {
                // A failed reply shows the server message and stops the loading indicator.
                ToastUtil.show(activity, response.message);
                functionHost.onStop2();
            }
        }

        @Override
        public void onDisconnect() {
            ToastUtil.show(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            functionHost.onStop2();
        }
    };

    private ResponseHandler pushCallback = new ResponseHandler() {
        @Override
        public void onNotice(String topic, String payload) {
            functionHost.showAlert(activity, payload);
            try {
                String[] alertInfo = payload.split(";")[1].split("@@");
                if (configBundle.getBoolean("Custom", false) && positionIndex != null
                        && positionIndex.containsKey(alertInfo[6])) {
                    uiHandler.sendEmptyMessage(msgNotifyChildAdapter);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Parses the first pushed item and forwards it to pushQuoteHandler with its row index as
        // message.what; pushes for codes not on the current page or group are dropped here.
        @Override
        public void onPayload(String topic, String payload, byte[] data) {
            STKItem item = ParserTelegram.parse(ParserTelegram.ParserType.PUSH, AppConfigHelper.copyAll(data)).items
                    .get(0);
            if (positionIndex.containsKey(item.code)) {
                Message message = new Message();
                message.what = positionIndex.getInt(item.code);
                message.obj = item;
                pushQuoteHandler.sendMessage(message);
            }
        }
    };

    /**
     * Main dispatcher for UI work posted from network callbacks and delays; every case is keyed on
     * one of the msg* codes, and only msgScrollGroupTabs returns true.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case msgRefreshGroupList:
                    // Clears and refills the shared stockItems list from fetchedItems, then
                    // rebinds the adapter to it.
                    if (stockItems != null) {
                        stockItems.clear();
                    }
                    if (fetchedItems != null) {
                        for (int i = 0; i < fetchedItems.size(); i++) {
                            stockItems.add(fetchedItems.get(i));
                        }
                    }
                    if (bigQuoteAdapter != null) {
                        bigQuoteAdapter.setStockItems(stockItems);
                        bigQuoteAdapter.notifyDataSetChanged();
                    }
                    break;
                case msgHideLoading:
                    functionHost.onStop2();
                    break;
                case msgNotifyAdapter:
                    bigQuoteAdapter.notifyDataSetChanged();
                    break;
                case msgNotifyChildAdapter:
                    bigQuoteAdapter.notifyDataSetChanged();
                    break;
                // arg1 is the row and arg2 the alert index; ArrayList.remove(int) removes by
                // position, and the shortened list is written back under the row's code so
                // getChildrenCount sees it.
                case msgRemovePushItem: {
                    Bundle bundle = app.events.SettingsStore.extras.getBundle("PUSH_DATA");
                    if (bundle != null) {
                        ArrayList<Bundle> list = bundle.getParcelableArrayList(groupItemCodes[message.arg1]);
                        if (list != null) {
                            list.remove(message.arg2);
                            bundle.putSerializable(groupItemCodes[message.arg1], list);
                            app.events.SettingsStore.extras.putBundle("PUSH_DATA", bundle);
                            bigQuoteAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                }
                // Jumps to the first row; requestQuotes posts this 500 ms after a group switch.
                case msgScrollToTop:
                    stockListView.setSelection(0);
                    stockListView.setSelectionFromTop(0, 0);
                    bigQuoteAdapter.notifyDataSetChanged();
                    break;
                // Hides the pull header and clears the refreshing state so a new pull can start.
                case msgEndPullRefresh: {
                    refreshing = false;
                    // This clears only a pending end-of-refresh message, so a queued reload or
                    // scroll restore still runs.
                    uiHandler.removeMessages(msgEndPullRefresh);
                    pullDownHeader.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pullDownHeader.getLayoutParams();
                    params.height = 0;
                    params.bottomMargin = 0;
                    stockListView.setRefreshingStatus(false);
                    break;
                }
                case msgHideHeader: {
                    pullDownHeader.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pullDownHeader.getLayoutParams();
                    params.height = 0;
                    params.bottomMargin = 0;
                    break;
                }
                // The adapter is created on a handler turn after setupListView, and all groups are
                // expanded so each row's alert children appear below it.
                case msgBuildAdapter:
                    bigQuoteAdapter = new BigQuoteAdapter();
                    stockListView.setAdapter(bigQuoteAdapter);
                    if (stockListView != null && bigQuoteAdapter != null) {
                        for (int i = 0; i < bigQuoteAdapter.getGroupCount(); i++) {
                            stockListView.expandGroup(i);
                        }
                    }
                    break;
                // Posted by loadCurrentPage in custom mode; reloads the group quotes and scrolls
                // to the top.
                case msgReloadPage:
                    requestQuotes(true);
                    break;
                // Opens the alert's detail: SN and TYPE are read, the alert is removed from
                // PUSH_DATA like msgRemovePushItem does, and a PersonalMessageDetail event is sent
                // with Act and Sn.
                case msgOpenPushDetail: {
                    Bundle bundle = app.events.SettingsStore.extras.getBundle("PUSH_DATA");
                    if (bundle != null) {
                        ArrayList<Bundle> list = bundle.getParcelableArrayList(groupItemCodes[message.arg1]);
                        if (list != null) {
                            String sn = list.get(message.arg2).getString("SN");
                            String type = list.get(message.arg2).getString("TYPE");
                            list.remove(message.arg2);
                            bundle.putSerializable(groupItemCodes[message.arg1], list);
                            app.events.SettingsStore.extras.putBundle("PUSH_DATA", bundle);
                            Bundle config = new Bundle();
                            config.putString("Act", type);
                            config.putString("Sn", sn);
                            sendEventManagerEvent("PersonalMessageDetail", config);
                        }
                    }
                    break;
                }
                case msgRestoreScroll:
                    stockListView.setSelectionFromTop(scrollPosition, scrollTop);
                    break;
                // reloadGroupState also empties this handler's own queue before requestQuotes
                // posts new work.
                case msgRefreshAll:
                    reloadGroupState();
                    requestQuotes(false);
                    bigQuoteAdapter.notifyDataSetChanged();
                    break;
                case msgEnablePullDown:
                    functionHost.setVisible(pullDownEnabled);
                    break;
                // Runs after each successful list reply: buttons are enabled, and paging shows
                // only when more items exist than one page holds, for example 245 > 100. Custom
                // mode never sets totalCount, so its paging stays hidden.
                case msgUpdateQuotes:
                    enableActionBarButtons();
                    if (totalCount > pageSize) {
                        setupPageButtons();
                        updatePageButtons();
                    } else {
                        hidePageButtons();
                    }
                    // Resetting the saved position makes the following msgRestoreScroll return to
                    // the first row.
                    scrollPosition = 0;
                    scrollTop = 0;
                    uiHandler.sendEmptyMessage(msgRestoreScroll);
                    break;
                case msgShowToast: {
                    functionHost.onStop2();
                    Object obj = message.obj;
                    Toast.makeText(activity, obj != null ? obj.toString() : "", Toast.LENGTH_SHORT).show();
                    break;
                }
                case msgShowNoMatchDialog:
                    functionHost.onStop2();
                    DialogHelper.createMessageDialog(activity, android.R.drawable.ic_dialog_alert,
                            layoutProperties.getProperty("MSG_NOTIFICATION", ""),
                            layoutProperties.getProperty("ADD_CUSTOM_NO_MATCH_DATA", ""),
                            layoutProperties.getProperty("CLOSE", "\u95dc\u9589"),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }, false).show();
                    break;
                // After the timeout dialog every queued uiHandler message is discarded.
                case msgShowTimeoutDialog:
                    functionHost.onStop2();
                    DialogHelper.createAlertDialog(activity,
                            layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"), null).show();
                    uiHandler.removeCallbacksAndMessages(null);
                    break;
                // Scrolls the strip so the tab before the selected one is at the left edge, using
                // the average tab width; for example width 1200, 5 tabs and selected 3 give (3 -
                // 1) × 240 = 480 px.
                case msgScrollGroupTabs:
                    if (tabCount != 0) {
                        groupTabScroll.scrollTo((selectedTabIndex == 0 ? selectedTabIndex : selectedTabIndex - 1)
                                * (customTabsWidth / tabCount), 0);
                    }
                    return true;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Applies one pushed item to its row: it marks the code as flashing, may trigger sound,
     * animates a visible row when deal, change or range differ, merges the values into the stored
     * item and redraws the price texts. Any exception while updating views is dropped and the
     * message still counts as handled.
     */
    private Handler pushQuoteHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Pushes that arrive before the list is indexed, or during a group switch, are
            // ignored.
            if (!dataReady) {
                return true;
            }
            if (null == flashingCodes) {
                flashingCodes = new Bundle();
            }
            int position = msg.what;
            // 解析推播商品代碼．
            STKItem item = (STKItem) msg.obj;
            flashingCodes.putBoolean(item.code, true);
            // In custom mode with histogram display on, a row flagged for sound whose deal price
            // changed is marked soundOn and handed to soundManager.
            if (configBundle.getBoolean("Custom", false) && CommonInfo.showHistogram) {
                // 是否開啟音效提示。
                if (FlagStore.isEnabled(activity, groupId,
                        ((STKItem) customItems.getParcelable(groupItemCodes[position])).code)
                        && !item.deal.equals(((STKItem) customItems.getParcelable(groupItemCodes[position])).deal)) {
                    ((STKItem) customItems.getParcelable(groupItemCodes[position])).soundOn = true;
                    soundManager.setItem(position, (STKItem) customItems.getParcelable(groupItemCodes[position]));
                }
            }
            // Alert children take list rows too, so the group position is turned into a flat
            // position before checking whether the row is on screen.
            int flatPosition = stockListView.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(position));
            try {
                StockViewHolder h;
                if (flatPosition >= stockListView.getFirstVisiblePosition()
                        && flatPosition < stockListView.getFirstVisiblePosition() + stockListView.getChildCount()) {
                    // Visible rows are found by their offset from the first visible position, and
                    // the holder is read from the view tag.
                    View convertView = stockListView.getChildAt(flatPosition - stockListView.getFirstVisiblePosition());
                    h = (StockViewHolder) convertView.getTag();
                    STKItem infoX = (STKItem) (configBundle.getBoolean("Custom", false)
                            ? customItems.getParcelable(groupItemCodes[position])
                            : stockItems.get(position));
                    // The new item is compared with the stored one before
                    // StockItemHelper.updateItem below merges them; if that order were swapped, no
                    // change would be seen and nothing would flash.
                    if (flashingNameEnabled && infoX != null && (!item.deal.equals(infoX.deal)
                            || !item.upDnPrice.equals(infoX.upDnPrice) || !item.range.equals(infoX.range))) {
                        StockAppUtils.hideViewWithAnimation(activity, h.flashBackground, AnimIds.push_fade_in_out);
                    }
                    if (!flashingNameEnabled && infoX != null && (!item.deal.equals(infoX.deal)
                            || !item.upDnPrice.equals(infoX.upDnPrice) || !item.range.equals(infoX.range))) {
                        StockAppUtils.hideViewWithAnimation(activity, h.dealLine, AnimIds.push_fade_in_out);
                    }
                    // Each view's tag holds the group position it was last bound to, so a recycled
                    // view now showing another row is left alone.
                    if (((Integer) h.inOutBar.getTag()).intValue() == position) {
                        // 更新內外盤資料區塊。
                        StockStatusStyler.updateInOutBar(activity, h.inOutBar, infoX);
                    }
                    if (CommonInfo.showHeader) {
                        if (((Integer) h.kBar.getTag()).intValue() == position
                                && ((Integer) h.nameText.getTag()).intValue() == position
                                && ((Integer) h.nameSub1.getTag()).intValue() == position
                                && ((Integer) h.nameSub1.getTag()).intValue() == position
                                && ((Integer) h.statusImage1.getTag()).intValue() == position
                                && ((Integer) h.statusImage2.getTag()).intValue() == position) {
                            StockStatusStyler.updateStatus(activity, infoX, h.kBar, h.beforeMatchLayout, h.nameText,
                                    h.nameSub1, h.nameSub2, h.statusImage2);
                        }
                    } else {
                        if (((Integer) h.kBar.getTag()).intValue() == position) {
                            // 更新市場資料區塊。
                            StockStatusStyler.updateMarketBar(activity, infoX, h.kBar, h.beforeMatchLayout);
                        }
                        if (((Integer) h.nameText.getTag()).intValue() == position
                                && ((Integer) h.nameSub1.getTag()).intValue() == position
                                && ((Integer) h.nameSub1.getTag()).intValue() == position
                                && ((Integer) h.statusImage1.getTag()).intValue() == position
                                && ((Integer) h.statusImage2.getTag()).intValue() == position) {
                            // 更新暫緩圖示區塊。
                            StockStatusStyler.updateIcons(activity, infoX, h.nameText, h.nameSub1, h.nameSub2,
                                    h.statusImage1, h.statusImage2, showDescriptionTag);
                        }
                    }
                } else {
                    h = null;
                }
                // The stored item is updated even when the row is off screen, so getGroupView
                // shows the latest values when it is bound again.
                if (configBundle.getBoolean("Custom", false)) {
                    StockItemHelper.updateItem((STKItem) customItems.getParcelable(groupItemCodes[position]), item);
                } else {
                    StockItemHelper.updateItem(stockItems.get(position), item);
                }
                // Only a visible row gets its deal, change and range texts pointed at the updated
                // item and redrawn.
                if (h != null) {
                    h.dealText.setSTKItem((STKItem) (configBundle.getBoolean("Custom", false)
                            ? customItems.getParcelable(groupItemCodes[position]) : stockItems.get(position)));
                    h.dealText.postInvalidate();
                    h.upDownText.setSTKItem((STKItem) (configBundle.getBoolean("Custom", false)
                            ? customItems.getParcelable(groupItemCodes[position]) : stockItems.get(position)));
                    h.upDownText.postInvalidate();
                    h.rangeText.setSTKItem((STKItem) (configBundle.getBoolean("Custom", false)
                            ? customItems.getParcelable(groupItemCodes[position]) : stockItems.get(position)));
                    h.rangeText.postInvalidate();
                }
            } catch (Exception e) {
            }
            return true;
        }
    });

    /**
     * Stores diagram data for one row (message.what) and redraws that row's diagram if it is
     * visible, with the volume unit and suffix derived from the row's market type and
     * maxVolumeText.
     */
    private Handler ncDataHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            int position = msg.what;
            NCData data = (NCData) msg.obj;
            // set needs the row to exist already; this call is outside the try, so an out-of-range
            // row is not caught here.
            ncDataList.set(position, data);
            bigQuoteAdapter.setNCDataList(ncDataList);
            int flatPosition = stockListView.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(position));
            try {
                if (flatPosition >= stockListView.getFirstVisiblePosition()
                        && flatPosition < stockListView.getFirstVisiblePosition() + stockListView.getChildCount()) {
                    View convertView = stockListView.getChildAt(flatPosition - stockListView.getFirstVisiblePosition());
                    StockViewHolder h = (StockViewHolder) convertView.getTag();
                    // The diagram tag is checked so a recycled view bound to another row keeps its
                    // own data.
                    if (((Integer) h.diagram.getTag()).intValue() == position) {
                        h.diagram.setVolumeUnit(PriceFormatUtils.getUnitFactor(
                                ((STKItem) bigQuoteAdapter.getGroup(position)).marketType, data.maxVolumeText));
                        h.diagram.setVolumeUnitText(PriceFormatUtils.getUnitSuffix(activity,
                                ((STKItem) bigQuoteAdapter.getGroup(position)).marketType, data.maxVolumeText));
                        h.diagram.setNCData(data);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
    });

    /**
     * Handles each item from a requestQuotes reply, requestQuotes being the only sender, so it
     * always works on customItems: it starts the row's diagram request, merges the item into the
     * stored row, refreshes a visible row and then notifies the adapter.
     */
    private Handler singleQuoteHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            int what = message.what;
            int flatPosition = stockListView.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(what));
            try {
                STKItem item = (STKItem) message.obj;
                // The diagram is requested with the freshly received item before the merge, since
                // requestStockQuote needs only code and marketType.
                requestStockQuote(item);
                // 是否開啟音效提示。
                if (CommonInfo.showFlag && FlagStore.isEnabled(activity, groupId, item.code)) {
                    item.soundOn = true;
                }
                StockItemHelper.updateItem((STKItem) customItems.getParcelable(groupItemCodes[what]), item);
                if (flatPosition >= stockListView.getFirstVisiblePosition()
                        && flatPosition < stockListView.getFirstVisiblePosition() + stockListView.getChildCount()) {
                    View convertView = stockListView.getChildAt(flatPosition - stockListView.getFirstVisiblePosition());
                    StockViewHolder h = (StockViewHolder) convertView.getTag();
                    STKItem infoX = (STKItem) customItems.getParcelable(groupItemCodes[what]);
                    // The name is redrawn only when the name and both sub-line views still belong
                    // to this row.
                    if (((Integer) h.nameText.getTag()).intValue() == what
                            && ((Integer) h.nameSub1.getTag()).intValue() == what
                            && ((Integer) h.nameSub2.getTag()).intValue() == what) {
                        h.nameText.setSTKItem(infoX);
                        h.nameText.invalidate();
                    }
                    if (((Integer) h.inOutBar.getTag()).intValue() == what) {
                        // 更新內外盤資料區塊。
                        StockStatusStyler.updateInOutBar(activity, h.inOutBar, infoX);
                    }
                    if (CommonInfo.showHeader) {
                        if (((Integer) h.kBar.getTag()).intValue() == what) {
                            StockStatusStyler.updateStatus(activity, infoX, h.kBar, h.beforeMatchLayout, h.nameText,
                                    h.nameSub1, h.nameSub2, h.statusImage2);
                        }
                    } else {
                        if (((Integer) h.kBar.getTag()).intValue() == what) {
                            // 更新市場資料區塊。
                            StockStatusStyler.updateMarketBar(activity, infoX, h.kBar, h.beforeMatchLayout);
                        }
                        StockStatusStyler.updateIcons(activity, infoX, h.nameText, h.nameSub1, h.nameSub2,
                                h.statusImage1, h.statusImage2, showDescriptionTag);
                    }
                    if (((Integer) h.diagram.getTag()).intValue() == what) {
                        h.diagram.setItem(infoX);
                        h.diagram.setPriceType(DiagramNC.PriceType.PRICE_HIGH_LOW);
                    }
                    // With level 2 access in custom mode the delay bubble flashes once per item,
                    // unless it is already animating; otherwise it is hidden.
                    if (((Integer) h.delayBubble.getTag()).intValue() == what) {
                        if (CommonInfo.hasLevel2Access(infoX) && configBundle.getBoolean("Custom", false)) {
                            if (!infoX.isDelayTagShown && h.delayBubble.getAnimation() == null) {
                                StockStatusStyler.flashTextView(infoX, h.delayBubble,
                                        layoutProperties.getProperty("DELAY_TEXT", "\u5ef6\u9072"), delayTipMillis);
                            }
                        } else {
                            h.delayBubble.setVisibility(View.GONE);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The adapter is notified even if the view update above failed, so the next bind shows
            // the merged data.
            bigQuoteAdapter.notifyDataSetChanged();
            return true;
        }
    });

    /**
     * Consumes the click on the popup's only header so it cannot collapse.
     */
    private ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            return true;
        }
    };

    /**
     * Handles a group chosen in the popup, where the child index equals the group index: the
     * choice is stored, the title is renamed, state is rebuilt, quotes are requested and the popup
     * closes.
     */
    private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                    int childPosition, long id) {
            // Pushes are dropped until the new group's first reply marks the data ready.
            dataReady = false;
            groupId = groupIds[childPosition];
            // 更新群組ID．
            SqliteCacheUtil.saveString(activity, "GID_" + CommonInfo.appVersion + "_" + CommonInfo.token, groupId);
            ((TextView) actionBarView.findViewById(ViewIds.text)).setText(groupNames.getString(groupId));
            groupItemCodes = primaryDataSource.getGroupBundle(activity).getStringArray(groupId);
            currentCodes = groupItemCodes;
            pullDownEnabled = false;
            stockListView.setPullDownEnable(pullDownEnabled);
            reloadGroupState();
            requestQuotes(true);
            if (groupDialog.isShowing()) {
                groupDialog.dismiss();
            }
            return true;
        }
    };

    /**
     * Applies the result of a group edit posted by EditToGroupCallback: it saves the new group
     * data locally and on the device, notifies cloud sync and refreshes the list and count labels.
     */
    private Handler addResultHandler = new Handler() {
        // Sets every market row's sound flag back to "NO" so sound items are collected again,
        // posts msgRefreshAll, and relabels the selected custom tab as "name(count/kind)".
        private void updateGroupCountLabels() {
            if (configBundle.getBoolean("Custom", false)) {
                if (groupCodeTable != null) {
                    for (int i = 0; i < groupCodeTable.length; i++) {
                        groupCodeTable[i][2] = "NO";
                    }
                }
                uiHandler.sendEmptyMessage(msgRefreshAll);
                if (configBundle.getBoolean("Custom", false) && groupId.equals(groupIds[selectedGroupIndex])) {
                    ArrayList<String> gidArray = secondaryDataSource.getListNames(activity, EnumSet.CustomListType.ALL);
                    TextView tab = (TextView) rootView.findViewWithTag("Custom" + selectedGroupIndex);
                    String name = groupNames.getString(groupIds[selectedGroupIndex]);
                    tab.setText(name + "(" + String.valueOf(primaryDataSource.countGroupStocks(gidArray.get(selectedGroupIndex)))
                            + "/" + CustomListUtility.getListKind(gidArray.get(selectedGroupIndex)) + ")");
                }
            }
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.obj holds [0] the stock name, [1] the new group data and [2] the group id; msg
            // data holds the session id under "GSN".
            String[] strs = (String[]) msg.obj;
            switch (msg.what) {
                case addRequestCode:
                    primaryDataSource.saveGroup(activity, msg.getData().getString("GSN"), strs[1], null);
                    StockAppUtils.updateToPhoneDatabase(activity, msg.getData().getString("GSN"), strs[1]);
                    // The group id doubles as a 1-based index into tabCountViews, so "2" updates
                    // slot 1.
                    tabCountViews[Integer.valueOf(strs[2]).intValue() - 1].setText(String.valueOf(primaryDataSource.countGroupStocks(strs[2])));
                    Toast.makeText(activity, String.format(layoutProperties.getProperty("ADD_PRODUCT_TO_GROUP_COMPLETE"),
                            strs[0], secondaryDataSource.getListName(activity, strs[2])), Toast.LENGTH_SHORT).show();
                    // When the group holds exactly 30 items, the count label's parent switches to
                    // a different background.
                    if (primaryDataSource.countGroupStocks(strs[2]) == 30) {
                        ((FrameLayout) tabCountViews[Integer.valueOf(strs[2]).intValue() - 1].getParent())
                                .setBackgroundResource(DrawableRes.phone_alarm_d);
                    }
                    // With crosshair display on, the cached name list for this version and token
                    // and the group's list entry are removed so they are rebuilt.
                    if (CommonInfo.showCrosshair) {
                        SqliteCacheUtil.deleteCache(activity, "LIST_STK_NAME_" + CommonInfo.appVersion + "_" + CommonInfo.token);
                        secondaryDataSource.removeList(activity, groupId);
                    }
                    // An activity that implements CloudSyncOperations is told the current group
                    // was edited, with an empty listener.
                    if (activity instanceof CloudSyncOperations) {
                        ((CloudSyncOperations) activity).performAction(groupId, ICloudSyncListener.ActionType.Edit,
                                new ICloudSyncListener() {
                                });
                    }
                    if (activity instanceof CloudSyncOperations) {
                        ((CloudSyncOperations) activity).performAction(groupId, ICloudSyncListener.ActionType.Edit,
                                new ICloudSyncListener() {
                                });
                    }
                    break;
                // The edit path saves the same way as the add path, then resets sound flags and
                // refreshes through updateGroupCountLabels.
                case editRequestCode:
                    String group = msg.getData().getString("GSN");
                    String data = strs[1];
                    primaryDataSource.saveGroup(activity, group, data, null);
                    StockAppUtils.updateToPhoneDatabase(activity, group, data);
                    if (CommonInfo.showCrosshair) {
                        SqliteCacheUtil.deleteCache(activity, "LIST_STK_NAME_" + CommonInfo.appVersion + "_" + CommonInfo.token);
                        secondaryDataSource.removeList(activity, groupId);
                    }
                    if (activity instanceof CloudSyncOperations) {
                        ((CloudSyncOperations) activity).performAction(groupId, ICloudSyncListener.ActionType.Edit,
                                new ICloudSyncListener() {
                                });
                    }
                    updateGroupCountLabels();
                    break;
            }
        }
    };

    /**
     * Delayed repeat of a row's diagram request; message.what is the row index, so
     * removeMessages(row) cancels only that row's pending retry.
     */
    private Handler retryHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            STKItem item = (STKItem) msg.obj;
            requestStockQuote(item);
            return true;
        }
    });

    /**
     * Starts loading the current view: in custom mode it posts msgReloadPage after itemLimit ms,
     * otherwise it queries one page of the market from pageIndex * pageSize, for example page 2 of
     * size 100 starts at 200, and pageQuoteCallback handles the reply.
     */
    private void loadCurrentPage() {
        // The popup's single header is kept expanded so its group list stays visible.
        if (groupPopupList != null) {
            for (int i = 0; i < groupSelectAdapter.getGroupCount(); i++) {
                groupPopupList.expandGroup(i);
            }
        }
        if (configBundle.getBoolean("Custom", false)) {
            uiHandler.sendEmptyMessageDelayed(msgReloadPage, itemLimit);
        } else if (marketType != null) {
            functionHost.showLoading();
            PublishTelegram telegram = PublishTelegram.getInstance();
            int requestId;
            // Each branch sends the same start and length and differs only in the field list and
            // service type.
            if (useFieldMask) {
                requestId = telegram.sendStockQuery(telegram.getCodeServiceType(marketType, true),
                        QueryBuilder.getInstance().buildRangeQuery(marketType,
                                "012345abcdefghijklmnopqtyBCDEFGKLMWRSTUVN", pageIndex * pageSize, pageSize),
                        pageQuoteCallback);
            } else if (isOverSea) {
                PublishTelegram t1 = PublishTelegram.getInstance();
                requestId = t1.sendStockQuery("E", QueryBuilder.getInstance().buildRangeDefault(marketType,
                        pageIndex * pageSize, pageSize), pageQuoteCallback);
            } else {
                PublishTelegram t2 = PublishTelegram.getInstance();
                requestId = t2.sendStockQuery(telegram.getCodeServiceType(marketType, true),
                        QueryBuilder.getInstance().buildRangeDefault(marketType, pageIndex * pageSize, pageSize),
                        pageQuoteCallback);
            }
            handleResultCode(requestId);
        }
    }

    /**
     * Inflates and wires the custom action bar for the mode. The right-hand buttons start disabled
     * and are enabled by enableActionBarButtons once a list reply arrives, so no editor opens
     * before data exists.
     */
    private void setupActionBar(LayoutInflater inflater, ViewGroup container) {
        getActionBar().show();
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);

        // Custom mode: the title shows the group name with a drop-down arrow, right_two cycles the
        // quote layout and right opens the group editor.
        if (configBundle.getBoolean("Custom", false)) {
            actionBarView = inflater.inflate(LayoutRes.actionbar_normal_v2, container, false);
            actionBarView.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.background));
            actionBarTitle = (TextView) actionBarView.findViewById(ViewIds.text);
            actionBarTitle.setText(groupNames.getString(groupId));
            Drawable rd = activity.getResources().getDrawable(DrawableRes.btn_more_down_v3);
            rd.setBounds(0, 0, (int) DisplayUtil.toPixel(activity, 16),
                    (int) DisplayUtil.toPixel(activity, 16));
            actionBarTitle.setCompoundDrawablePadding((int) DisplayUtil.toPixel(activity, 5));
            actionBarTitle.setCompoundDrawables(null, null, rd, null);
            actionBarTitle.setTextColor(Color.WHITE);
            actionBarView.findViewById(ViewIds.right_two).setBackgroundResource(DrawableRes.icon_big_quote);
            actionBarView.findViewById(ViewIds.right_two).setVisibility(View.VISIBLE);
            // Kept disabled until msgUpdateQuotes enables it.
            actionBarView.findViewById(ViewIds.right_two).setEnabled(false);
            actionBarView.findViewById(ViewIds.right_two).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSettings();
                }
            });
            // 編輯模式。
            ((Button) actionBarView.findViewById(ViewIds.right)).setBackgroundResource(DrawableRes.btn_actionbar_setting);
            ((Button) actionBarView.findViewById(ViewIds.right)).setVisibility(View.VISIBLE);
            ((Button) actionBarView.findViewById(ViewIds.right)).setEnabled(false);
            ((Button) actionBarView.findViewById(ViewIds.right)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // editClickable blocks a second tap until onDestroyView resets it.
                    if (editClickable) {
                        editClickable = false;
                        Bundle actionStatus = new Bundle();
                        actionStatus.putString("FunctionType", "EventManager");
                        actionStatus.putString("FunctionEvent", "FinanceListEditManager");
                        Bundle config = new Bundle();
                        config.putString("Gid", groupId);
                        config.putString("GroupName", groupNames.getString(groupId));
                        config.putStringArray("GroupItemCode", groupItemCodes);
                        // The editor receives the live customItems bundle along with the codes in
                        // display order.
                        config.putParcelable("GroupItemData", customItems);
                        actionStatus.putBundle("Config", config);
                        functionHost.loadState(actionStatus);
                    }
                }
            });

            actionBarTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap toggles the tab strip and swaps the arrow and title color to match.
                    headerGroupExpanded = !headerGroupExpanded;
                    if (headerGroupExpanded) {
                        Drawable rd = activity.getResources().getDrawable(DrawableRes.btn_more_up_v3);
                        rd.setBounds(0, 0, (int) DisplayUtil.toPixel(activity, 16),
                                (int) DisplayUtil.toPixel(activity, 16));
                        actionBarTitle.setCompoundDrawables(null, null, rd, null);
                        actionBarTitle.setTextColor(0xFF00AEFF);
                        rootView.findViewById(ViewIds.finance_list_manager_header_group).setVisibility(View.VISIBLE);
                    } else {
                        Drawable rd = activity.getResources().getDrawable(
                                DrawableRes.btn_more_down_v3);
                        rd.setBounds(0, 0, (int) DisplayUtil.toPixel(activity, 16),
                                (int) DisplayUtil.toPixel(activity, 16));
                        actionBarTitle.setCompoundDrawables(null, null, rd, null);
                        actionBarTitle.setTextColor(Color.WHITE);
                        rootView.findViewById(ViewIds.finance_list_manager_header_group).setVisibility(View.GONE);
                    }
                }
            });
            actionBarTitle.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // On press the title shows the color it is about to switch to; returning false
                    // lets the click listener still run.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (headerGroupExpanded) {
                            ((TextView) v).setTextColor(Color.WHITE);
                        } else {
                            ((TextView) v).setTextColor(0xFF00AEFF);
                        }
                    }
                    return false;
                }
            });
        } else if (configBundle.getBoolean("Hot", false)) {
            actionBarView = inflater.inflate(LayoutRes.actionbar_normal_v2, container, false);
            actionBarView.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.background));
            actionBarTitle = (TextView) actionBarView.findViewById(ViewIds.text);
            actionBarTitle.setText(configBundle.getString("FunctionName"));
            actionBarTitle.setTextColor(Color.WHITE);
            Drawable rd = activity.getResources().getDrawable(DrawableRes.btn_more_down_v3);
            rd.setBounds(0, 0, (int) DisplayUtil.toPixel(activity, 16),
                    (int) DisplayUtil.toPixel(activity, 16));
            actionBarTitle.setCompoundDrawablePadding((int) DisplayUtil.toPixel(activity, 5));
            actionBarTitle.setCompoundDrawables(null, null, rd, null);
            actionBarView.findViewById(ViewIds.right_two).setBackgroundResource(DrawableRes.icon_big_quote);
            actionBarView.findViewById(ViewIds.right_two).setVisibility(View.VISIBLE);
            actionBarView.findViewById(ViewIds.right_two).setEnabled(false);
            actionBarView.findViewById(ViewIds.right_two).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSettings();
                }
            });
            // 編輯模式。
            ((Button) actionBarView.findViewById(ViewIds.right)).setBackgroundResource(DrawableRes.btn_actionbar_setting);
            ((Button) actionBarView.findViewById(ViewIds.right)).setVisibility(View.INVISIBLE);
            ((Button) actionBarView.findViewById(ViewIds.right)).setEnabled(false);
            ((Button) actionBarView.findViewById(ViewIds.right)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editClickable) {
                        editClickable = false;
                        Bundle actionStatus = new Bundle();
                        actionStatus.putString("FunctionType", "EventManager");
                        actionStatus.putString("FunctionEvent", "FinanceListEditManager");
                        Bundle config = new Bundle();
                        config.putString("Gid", groupId);
                        config.putString("GroupName", groupNames.getString(groupId));
                        config.putStringArray("GroupItemCode", groupItemCodes);
                        config.putParcelable("GroupItemData", customItems);
                        actionStatus.putBundle("Config", config);
                        functionHost.loadState(actionStatus);
                    }
                }
            });

            actionBarTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    headerGroupExpanded = !headerGroupExpanded;
                    if (headerGroupExpanded) {
                        Drawable rd = activity.getResources().getDrawable(DrawableRes.btn_more_up_v3);
                        rd.setBounds(0, 0, (int) DisplayUtil.toPixel(activity, 16),
                                (int) DisplayUtil.toPixel(activity, 16));
                        actionBarTitle.setCompoundDrawables(null, null, rd, null);
                        actionBarTitle.setTextColor(0xFF00AEFF);
                        rootView.findViewById(ViewIds.finance_list_manager_header_group).setVisibility(View.VISIBLE);
                    } else {
                        Drawable rd = activity.getResources().getDrawable(
                                DrawableRes.btn_more_down_v3);
                        rd.setBounds(0, 0, (int) DisplayUtil.toPixel(activity, 16),
                                (int) DisplayUtil.toPixel(activity, 16));
                        actionBarTitle.setCompoundDrawables(null, null, rd, null);
                        actionBarTitle.setTextColor(Color.WHITE);
                        rootView.findViewById(ViewIds.finance_list_manager_header_group).setVisibility(View.GONE);
                    }
                }
            });
            actionBarTitle.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (headerGroupExpanded) {
                            ((TextView) v).setTextColor(Color.WHITE);
                        } else {
                            ((TextView) v).setTextColor(0xFF00AEFF);
                        }
                    }
                    return false;
                }
            });
        } else {
            // The long-button layout is used only for the 0501 tab with cross-exchange on.
            if (isInternational0501 && crossExchangeEnabled) { //國際指數看盤才加入交叉匯率
                actionBarView = inflater.inflate(LayoutRes.actionbar_normal_v2_long_button, container, false);
            } else if (isTab0502 || isTab0504) {
                actionBarView = inflater.inflate(LayoutRes.actionbar_normal_v2, container, false);
            } else {
                actionBarView = inflater.inflate(LayoutRes.actionbar_normal_v2, container, false);
            }
            actionBarTitle = (TextView) actionBarView.findViewById(ViewIds.text);
            // Outside custom and hot modes the tab strip is always shown.
            rootView.findViewById(ViewIds.finance_list_manager_header_group).setVisibility(View.VISIBLE);
            if (configBundle.getBoolean("Internation", false)) {
                actionBarTitle.setText(layoutProperties.getProperty("INTERNATIONAL_TITLE"));
            } else {
                actionBarTitle.setText(configBundle.getString("FunctionName"));
            }
            // In the 0501 tab the edit button moves to right_two, leaving right free for the
            // cross-exchange button.
            View rightLayout = ((Button) actionBarView.findViewById(ViewIds.right));
            if (isInternational0501) {
                rightLayout.setVisibility(View.GONE);
                rightLayout = ((Button) actionBarView.findViewById(ViewIds.right_two));
                rightLayout.setVisibility(View.VISIBLE);
            }
            if (isInternational0501) {
                if (crossExchangeEnabled) { //國際指數看盤才加入交叉匯率
                    Button crossExchangeBtn = (Button) actionBarView.findViewById(ViewIds.right);
                    crossExchangeBtn.setVisibility(View.VISIBLE);
                    crossExchangeBtn.setEnabled(false);
                    crossExchangeBtn.setBackgroundResource(SkinUtility.getSkinColor(ThemeColor.buttonBackground));
                    crossExchangeBtn.setText(layoutProperties.getProperty("CrossExchangeFragment", "\u4ea4\u53c9\u532f\u7387"));
                    crossExchangeBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The cross-exchange screen receives the current stockItems along with
                            // market type, name and group code.
                            detailClickable = false;
                            Bundle actionStatus = new Bundle();
                            actionStatus.putString("FunctionType", "EventManager");
                            actionStatus.putString("FunctionEvent", "CrossExchangeV2");
                            Bundle config = new Bundle();
                            config.putParcelableArrayList("ItemSet", stockItems);
                            config.putString("MarketType", configBundle.getString("MarketType"));
                            config.putString("FunctionName", configBundle.getString("FunctionName"));
                            config.putString("InternationalGroupCode", internationalGroupCode);
                            actionStatus.putBundle("Config", config);
                            functionHost.loadState(actionStatus);
                        }
                    });
                }
                rightLayout.setBackgroundResource(DrawableRes.btn_actionbar_setting);
                rightLayout.setVisibility(View.VISIBLE);
                rightLayout.setEnabled(false);
                rightLayout.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("LongLogTag")
                    @Override
                    public void onClick(View v) {
                        // The editor gets the cached full and shown lists for 0501, split on
                        // commas.
                        detailClickable = false;
                        String customerInternation = SqliteCacheUtil.loadString(activity, "CUSTOMERINTERNATIONLIST0501");
                        originalInternationalNames = customerInternation.split(",");
                        String showList = SqliteCacheUtil.loadString(activity, "SHOWINTERNATIONLIST0501");
                        showInternationalNames = showList.split(",");
                        Bundle actionStatus = new Bundle();
                        actionStatus.putString("FunctionType", "EventManager");
                        actionStatus.putString("FunctionEvent", "InternationalListEditManager");
                        Bundle config = new Bundle();
                        config.putStringArray("OrignalInternationalName", originalInternationalNames);
                        config.putStringArray("ShowInternationalName", showInternationalNames);
                        config.putString("InternationalGroupCode", internationalGroupCode);
                        actionStatus.putBundle("Config", config);
                        // 編輯指數商品。
                        functionHost.loadState(actionStatus);
                    }
                });
                // In the 0501 tab right and right_two are both taken, so the layout button uses
                // right_three.
                View charBtn = actionBarView.findViewById(ViewIds.right_three);
                charBtn.setBackgroundResource(DrawableRes.icon_big_quote);
                charBtn.setVisibility(View.VISIBLE);
                charBtn.setEnabled(false);
                charBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openSettings();
                    }
                });
            } else if (isTab0502) {
                rightLayout.setBackgroundResource(DrawableRes.btn_actionbar_setting);
                rightLayout.setVisibility(View.VISIBLE);
                rightLayout.setEnabled(false);
                rightLayout.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("LongLogTag")
                    @Override
                    public void onClick(View v) {
                        detailClickable = false;
                        String customerInternation = SqliteCacheUtil.loadString(activity, "CUSTOMERINTERNATIONLIST");
                        originalInternationalNames = customerInternation.split(",");
                        String show = SqliteCacheUtil.loadString(activity, "SHOWINTERNATIONLIST");
                        showInternationalNames = show.split(",");
                        Bundle actionStatus = new Bundle();
                        actionStatus.putString("FunctionType", "EventManager");
                        actionStatus.putString("FunctionEvent", "InternationalListEditManager");
                        Bundle config = new Bundle();
                        config.putStringArray("OrignalInternationalName", originalInternationalNames);
                        config.putStringArray("ShowInternationalName", showInternationalNames);
                        config.putString("InternationalGroupCode", internationalGroupCode);
                        actionStatus.putBundle("Config", config);
                        // 編輯指數商品。
                        functionHost.loadState(actionStatus);
                    }
                });
                View charBtn = actionBarView.findViewById(ViewIds.right_two);
                charBtn.setBackgroundResource(DrawableRes.icon_big_quote);
                charBtn.setVisibility(View.VISIBLE);
                charBtn.setEnabled(false);
                charBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openSettings();
                    }
                });
            } else if (isTab0504) {
                rightLayout.setBackgroundResource(DrawableRes.btn_actionbar_setting);
                rightLayout.setVisibility(View.VISIBLE);
                rightLayout.setEnabled(false);
                rightLayout.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("LongLogTag")
                    @Override
                    public void onClick(View v) {
                        detailClickable = false;
                        String customerInternation = SqliteCacheUtil.loadString(activity, "CUSTOMERINTERNATIONLIST0504");
                        originalInternationalNames = customerInternation.split(",");
                        String showList = SqliteCacheUtil.loadString(activity, "SHOWINTERNATIONLIST0504");
                        showInternationalNames = showList.split(",");
                        Bundle actionStatus = new Bundle();
                        actionStatus.putString("FunctionType", "EventManager");
                        actionStatus.putString("FunctionEvent", "InternationalListEditManager");
                        Bundle config = new Bundle();
                        config.putStringArray("OrignalInternationalName", originalInternationalNames);
                        config.putStringArray("ShowInternationalName", showInternationalNames);
                        config.putString("InternationalGroupCode", internationalGroupCode);
                        actionStatus.putBundle("Config", config);
                        // 編輯指數商品。
                        functionHost.loadState(actionStatus);
                    }
                });
                View charBtn = actionBarView.findViewById(ViewIds.right_two);
                charBtn.setBackgroundResource(DrawableRes.icon_big_quote);
                charBtn.setVisibility(View.VISIBLE);
                charBtn.setEnabled(false);
                charBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openSettings();
                    }
                });
            } else {
                rightLayout.setBackgroundResource(DrawableRes.icon_big_quote);
                rightLayout.setVisibility(View.VISIBLE);
                rightLayout.setEnabled(false);
                rightLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openSettings();
                    }
                });
            }
        }
        getActionBar().setCustomView(actionBarView);
    }

    /**
     * Drops every subscription, listener and queued handler message, then rebuilds custom-group
     * state from the stored group id: codes, placeholder items, the row index and one empty
     * diagram slot per row. Clearing first stops late replies from the previous group from landing
     * on the new rows.
     */
    @SuppressLint("LongLogTag")
    private void reloadGroupState() {
        unsubscribeQuotes();
        // 取消註冊推送通知。
        NetworkManager.getInstance().removePushListener(pushCallback);
        ncDataHandler.removeCallbacksAndMessages(null);
        retryHandler.removeCallbacksAndMessages(null);
        addResultHandler.removeCallbacksAndMessages(null);
        uiHandler.removeCallbacksAndMessages(null);
        pushQuoteHandler.removeCallbacksAndMessages(null);
        singleQuoteHandler.removeCallbacksAndMessages(null);

        // The group id is read from the cache, not from the field, so selectGroup and the popup
        // must save it first; Integer.parseInt throws on a null or non-numeric id.
        groupId = SqliteCacheUtil.loadString(activity, "GID_" + CommonInfo.appVersion + "_" + CommonInfo.token);
        BehaviorUtility.getInstance().addSimpleEvent("FinanceListManagerD", "grp_id", groupId);
        selectedGroupIndex = Integer.parseInt(groupId) - 1;

        // Without stock data the group has no codes, and the adapter then shows no rows.
        if (primaryDataSource.getStockData(activity) != null) {
            groupItemCodes = primaryDataSource.getGroupBundle(activity).getStringArray(groupId);
            currentCodes = groupItemCodes;
        } else {
            groupItemCodes = null;
            currentCodes = null;
        }
        // The bundle is only cleared when the group has no codes and a bundle exists; in every
        // other case a new bundle replaces it.
        if (groupItemCodes == null && customItems != null) {
            customItems.clear();
        } else {
            customItems = new Bundle();
        }
        if (positionIndex != null) {
            positionIndex.clear();
        } else {
            positionIndex = new Bundle();
        }

        if (groupItemCodes != null) {
            String[] names = secondaryDataSource.getStockNamesByGroup(activity, groupId);
            String[] markets = secondaryDataSource.getMarketTypesByGroup(activity, groupId);
            if (ncDataList != null && !ncDataList.isEmpty()) {
                ncDataList.clear();
            }
            // Each code gets a placeholder item so the row can draw before quotes arrive; the name
            // comes from the stored names and name2 is derived from the name and market type.
            for (int i = 0; i < groupItemCodes.length; i++) {
                STKItem item = new STKItem();
                item.code = groupItemCodes[i];
                if (!pullDownEnabled && CommonInfo.hasLevel2Access(item)) {
                    pullDownEnabled = true;
                }
                if (null != stockListView) {
                    stockListView.setPullDownEnable(pullDownEnabled);
                }
                if (names == null) {
                    item.name = groupItemCodes[i];
                } else {
                    try {
                        item.name = names[i];
                        if (markets != null) {
                            item.name2 = AppConfigHelper.splitStockCode(item.name, markets[i], item);
                        }
                    } catch (IndexOutOfBoundsException e) {
                        item.name2 = null;
                        names = null;
                    }
                }
                customItems.putParcelable(groupItemCodes[i], item);
                positionIndex.putInt(groupItemCodes[i], i);
                ncDataList.add(new NCData());
            }
        }
    }

    /**
     * Enables whichever right-hand buttons the inflated layout contains; the lookups are
     * null-checked because the layouts differ by mode.
     */
    private void enableActionBarButtons() {
        if (null != actionBarView.findViewWithTag("BtnRight")) {
            actionBarView.findViewWithTag("BtnRight").setEnabled(true);
        }
        if (null != actionBarView.findViewWithTag("ImgBtnRight")) {
            actionBarView.findViewWithTag("ImgBtnRight").setEnabled(true);
        }
        if (null != actionBarView.findViewById(ViewIds.right)) {
            actionBarView.findViewById(ViewIds.right).setEnabled(true);
        }
        if (null != actionBarView.findViewById(ViewIds.right_two)) {
            actionBarView.findViewById(ViewIds.right_two).setEnabled(true);
        }
        if (null != actionBarView.findViewById(ViewIds.right_two)) {
            actionBarView.findViewById(ViewIds.right_two).setEnabled(true);
        }
        if (null != actionBarView.findViewById(ViewIds.right_three)) {
            actionBarView.findViewById(ViewIds.right_three).setEnabled(true);
        }
    }

    /**
     * Finds the list view, wires the pull-to-refresh callbacks and the scroll tracking, and posts
     * msgBuildAdapter so the adapter is created on the next uiHandler turn.
     */
    @SuppressLint("LongLogTag")
    private void setupListView() {
        stockListView = (FinanceListExpanableListView) rootView.findViewById(ViewIds.expanablelistview);
        // The list moves the same layout params object that the header uses, so both see the same
        // height and bottomMargin.
        stockListView.setPullDownHeaderLayoutParams((RelativeLayout.LayoutParams) pullDownHeader.getLayoutParams());
        stockListView.setColumnNameWidth(columnWidth);
        stockListView.init(activity, new FinanceListExpanableListView.ScrollListener() {
            // Shows the header with text while its margin is positive and hides it with empty text
            // at 0 or below; with a threshold of 80, a margin of 100 or 40 shows the text and a
            // margin of 0 hides the header.
            @SuppressLint("LongLogTag")
            private void updateHeaderText(String text) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pullDownHeader.getLayoutParams();
                if (params.bottomMargin > pullDownHeaderThreshold) {
                    pullDownHeader.setVisibility(View.VISIBLE);
                    ((ProgressBar) pullDownHeader.findViewById(ViewIds.finance_list_maamger_header_progressbar)).setVisibility(View.GONE);
                    ((TextView) pullDownHeader.findViewById(ViewIds.finance_list_maamger_header_text)).setText(text);
                } else if (params.bottomMargin <= 0) {
                    pullDownHeader.setVisibility(View.GONE);
                    ((ProgressBar) pullDownHeader.findViewById(ViewIds.finance_list_maamger_header_progressbar)).setVisibility(View.GONE);
                    ((TextView) pullDownHeader.findViewById(ViewIds.finance_list_maamger_header_text)).setText("");
                } else {
                    pullDownHeader.setVisibility(View.VISIBLE);
                    ((ProgressBar) pullDownHeader.findViewById(ViewIds.finance_list_maamger_header_progressbar)).setVisibility(View.GONE);
                    ((TextView) pullDownHeader.findViewById(ViewIds.finance_list_maamger_header_text)).setText(text);
                }
            }

            @Override
            public void onScrollFinished() {
            }

            @Override
            public void onPullDownChanged(float prevPullDownY, float nowPullDownY) {
            }

            @Override
            public void onCellHeightChanged(int cellHeight) {
            }

            @Override
            public void onScrollChanged(float preY1, float preY2) {
            }

            @Override
            public void onCellLayoutChanged(int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7, int cellWidth, int i9) {
            }

            // Grows the header by the inverse of offsetY and clamps it to 0..maxPullDownDistance;
            // the text is updated before clamping, so margin 100 with offsetY -50 first shows the
            // text at 150 and is then cut to 128.
            @Override
            public void onPullDownMove(int offsetY, String text) {
                if (refreshing) {
                    return;
                }
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pullDownHeader.getLayoutParams();
                int bottomMargin = params.bottomMargin;
                int delta = -offsetY;
                params.height = bottomMargin + delta;
                params.bottomMargin = bottomMargin + delta;
                updateHeaderText(text);
                if (params.bottomMargin > maxPullDownDistance) {
                    params.height = maxPullDownDistance;
                    params.bottomMargin = maxPullDownDistance;
                } else if (params.bottomMargin <= 0) {
                    params.height = 0;
                    params.bottomMargin = 0;
                }
            }

            // Holds the header at the release height with a spinner, reloads the page and
            // schedules msgEndPullRefresh after refreshDelayMillis.
            @SuppressLint("LongLogTag")
            @Override
            public void onPullDownRelease(int height, String text) {
                refreshing = true;
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pullDownHeader.getLayoutParams();
                params.height = height;
                params.bottomMargin = height;
                ((ProgressBar) pullDownHeader.findViewById(ViewIds.finance_list_maamger_header_progressbar)).setVisibility(View.VISIBLE);
                ((TextView) pullDownHeader.findViewById(ViewIds.finance_list_maamger_header_text)).setText(text);
                // The current page is reloaded, and the refresh header is hidden after
                // refreshDelayMillis.
                loadCurrentPage();
                uiHandler.sendEmptyMessageDelayed(msgEndPullRefresh, refreshDelayMillis);
            }

            @SuppressLint("LongLogTag")
            @Override
            public void onPullDownCancel() {
                uiHandler.sendEmptyMessage(msgHideHeader);
            }

            @Override
            public void onRefreshComplete() {
            }
        });
        stockListView.setMaxPullDownDistance(maxPullDownDistance);
        stockListView.setPullDownEnable(pullDownEnabled);
        stockListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            // The position is saved only when scrolling stops, but the top offset is taken on
            // every state change.
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    scrollPosition = stockListView.getFirstVisiblePosition();
                }
                if (null != stockListView) {
                    View item = stockListView.getChildAt(0);
                    scrollTop = (item == null) ? 0 : item.getTop();
                }
            }
        });
        stockListView.setGroupIndicator(null);
        stockListView.setCacheColorHint(0);
        stockListView.setOnGroupExpandListener(null);
        uiHandler.sendEmptyMessage(msgBuildAdapter);
    }

    /**
     * Shows the paging buttons at a tenth of the screen width each. A tap disables both, asks for
     * fresh codes, moves pageIndex, drops queued uiHandler work and reloads; updatePageButtons
     * enables them again after the reply.
     */
    private void setupPageButtons() {
        actionBarView.findViewWithTag("ZoomBtnRight").setVisibility(View.VISIBLE);
        prePage = (DratetoButton) actionBarView.findViewWithTag("BtnZoomDown");
        prePage.getLayoutParams().width = (int) (DisplayUtil.getScreenWidth(activity) / 10.0F);
        prePage.setText(ResourceIds.BtnPageUp);
        prePage.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("LongLogTag")
            @Override
            public void onClick(View v) {
                prePage.setEnabled(false);
                nextPage.setEnabled(false);
                needReload = true;
                currentCodes = null;
                pageIndex--;
                uiHandler.removeCallbacksAndMessages(null);
                loadCurrentPage();
            }
        });
        nextPage = (DratetoButton) actionBarView.findViewWithTag("BtnZoomUp");
        nextPage.getLayoutParams().width = (int) (DisplayUtil.getScreenWidth(activity) / 10.0F);
        nextPage.setText(ResourceIds.BtnPageDown);
        nextPage.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("LongLogTag")
            @Override
            public void onClick(View v) {
                prePage.setEnabled(false);
                nextPage.setEnabled(false);
                needReload = true;
                currentCodes = null;
                pageIndex++;
                uiHandler.removeCallbacksAndMessages(null);
                loadCurrentPage();
            }
        });
        // Both start disabled until updatePageButtons runs for the current page.
        prePage.setEnabled(false);
        nextPage.setEnabled(false);
    }

    // 切換看盤模式 (0 -> 1 -> 2 -> 0) 後重新開啟看盤頁。
    private void openSettings() {
        // Any stored mode other than 0 or 1 wraps to 0.
        SettingsStore settings = new SettingsStore(activity);
        settings.initDefault();
        int mode = settings.getInt("FinanceListMode", 0);
        if (mode == 0) {
            settings.putInt("FinanceListMode", 1);
        } else if (mode == 1) {
            settings.putInt("FinanceListMode", 2);
        } else {
            settings.putInt("FinanceListMode", 0);
        }
        // The same list is reopened as a new FinanceListManager state with Back false, and
        // "Custom" is written back with its current value.
        Bundle actionStatus = new Bundle();
        actionStatus.putString("FunctionType", "EventManager");
        actionStatus.putString("FunctionEvent", "FinanceListManager");
        if (configBundle == null) {
            configBundle = new Bundle();
        }
        configBundle.putBoolean("Back", false);
        Bundle b = configBundle;
        b.putBoolean("Custom", b.getBoolean("Custom", false));
        actionStatus.putBundle("Config", configBundle);
        functionHost.loadState(actionStatus);
    }

    /**
     * Example with totalPages 3: index 0 enables only next, index 2 enables only previous and
     * index 1 enables both; it is only called when totalCount exceeds pageSize, so there are at
     * least two pages.
     */
    private void updatePageButtons() {
        int index = pageIndex;
        if (index == 0) {
            prePage.setEnabled(false);
            nextPage.setEnabled(true);
        } else if (index == totalPages - 1) {
            prePage.setEnabled(true);
            nextPage.setEnabled(false);
        } else {
            prePage.setEnabled(true);
            nextPage.setEnabled(true);
        }
    }

    /**
     * Marks data as not ready, then sends a clear for each market recorded in subscribedTelegrams;
     * split drops the trailing empty field, so "X,01," gives X and 01.
     */
    private void unsubscribeQuotes() {
        dataReady = false;
        if (subscribedTelegrams != null) {
            String[] subType = subscribedTelegrams.split(",");
            for (int i = 0; i < subType.length; i++) {
                if (subType[i].length() > 0) {
                    PublishTelegram telegram = PublishTelegram.getInstance();
                    telegram.sendClearMessage(telegram.getCodeServiceType(subType[i], false));
                }
            }
        }
    }

    /**
     * Joins the group codes with commas and no trailing comma, for example A, B and C become
     * "A,B,C", and an empty group gives an empty string.
     */
    private String joinItemCodes() {
        String codes = "";
        for (int i = 0; i < groupItemCodes.length; i++) {
            codes += groupItemCodes[i];
            if (i != groupItemCodes.length - 1) {
                codes += ",";
            }
        }
        return codes;
    }

    /**
     * With an empty back stack it asks for the Menu state with Back false; otherwise it pops the
     * top fragment.
     */
    private void goBack() {
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            Bundle config = new Bundle();
            config.putBoolean("Back", false);
            sendEventManagerEvent("Menu", config);
        } else {
            getFragmentManager().popBackStack();
        }
    }

    private void hidePageButtons() {
        actionBarView.findViewWithTag("ZoomBtnRight").setVisibility(View.GONE);
    }

    /**
     * Plain market lists get a back button that unsubscribes and navigates back; custom and
     * international lists get a 30 dp menu button that opens the host menu.
     */
    private void setupBackButton() {
        View back = (Button) actionBarView.findViewById(ViewIds.left);
        if (!configBundle.getBoolean("Custom", false) && !configBundle.getBoolean("Internation", false)) {
            back.setBackgroundResource(DrawableRes.btn_back_2);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (CommonInfo.showMacd) {
                        FingerprintHelper.getInstance().reset();
                        FingerprintHelper.getInstance().hide();
                    }
                    unsubscribeQuotes();
                    goBack();
                    activity.onBackPressed();
                }
            });
        } else {
            back.setBackgroundResource(DrawableRes.btn_menu);
            ((ViewGroup.MarginLayoutParams) back.getLayoutParams()).leftMargin = (int) DisplayUtil.toPixel(activity, 5);
            ((ViewGroup.MarginLayoutParams) back.getLayoutParams()).width = (int) DisplayUtil.toPixel(activity, 30);
            ((ViewGroup.MarginLayoutParams) back.getLayoutParams()).height = (int) DisplayUtil.toPixel(activity, 30);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    functionHost.showMenu();
                }
            });
        }
    }

    /**
     * Sizes the pull header to an eighth of the screen height and two columns wide, with a
     * half-column spinner, and fits the pull text into that width at 14 dp.
     */
    private void setupHeader() {
        pullDownHeader = (LinearLayout) rootView.findViewById(ViewIds.finance_list_manager_header);
        pullDownHeader.getLayoutParams().height = (int) (DisplayUtil.getScreenHeight(activity) / 8.0F);
        pullDownHeader.getLayoutParams().width = columnWidth * 2;
        ProgressBar pb = (ProgressBar) pullDownHeader.findViewById(ViewIds.finance_list_maamger_header_progressbar);
        LinearLayout.LayoutParams pbParams = (LinearLayout.LayoutParams) pb.getLayoutParams();
        pbParams.width = columnWidth / 2;
        pbParams.height = columnWidth / 2;
        pb.setLayoutParams(pbParams);
        DisplayUtil.fitText((TextView) pullDownHeader.findViewById(ViewIds.finance_list_maamger_header_text),
                layoutProperties.getProperty("PULL_REFRESH_HEADER_PULL_TO_UPDATE", "\u4e0b\u62c9\u53ef\u5237\u65b0"),
                columnWidth * 2, DisplayUtil.toPixel(activity, 14));
    }

    /**
     * Builds the tab strip for the mode: custom groups, hot sub-lists or international tabs, while
     * other modes hide it. A one-shot layout listener restores the scroll offset that selectGroup
     * saved.
     */
    private void setupGroupTabs() {
        tabCount = 0;
        customTabsWidth = 0;
        ArrayList<String> gidArray = secondaryDataSource.getListNames(activity, EnumSet.CustomListType.ALL);
        groupTabScroll = (HorizontalScrollView) rootView.findViewById(ViewIds.finance_list_manager_header_group);
        groupTabScroll.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself so the saved offset is applied only on the
                        // first layout pass.
                        groupTabScroll.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        SettingsStore settings = new SettingsStore(activity);
                        settings.initDefault();
                        // Restores the tab scroll offset saved in selectGroup on the first layout
                        // pass.
                        groupTabScroll.scrollTo(settings.getInt(PrefKeys.GROUP_TAB_SCROLL_X, 0), 0);
                    }
                }
        );

        // tabCount stays 0 in plain market mode, so neither loop below adds tabs.
        if (configBundle.getBoolean("Custom", false)) {
            tabCount = groupIds.length;
        } else if (configBundle.getBoolean("Internation", false)) {
            tabCount = internationalNames.length;
        } else if (configBundle.getBoolean("Hot", false)) {
            hotCodes = stringProperties.getProperty("HOT_SUB_Code").split(",");
            hotNames = stringProperties.getProperty("HOT_SUB_Name").split(",");
            tabCount = hotCodes.length;
        } else {
            groupTabScroll.setVisibility(View.GONE);
        }
        // International tabs are a third of the screen wide with an underline; the text is tagged
        // "tabindex1"+i and the underline "tabindex2"+i, which selectGroup uses to restyle them.
        if (configBundle.getBoolean("Internation", false)) {
            for (int i = 0; i < tabCount; i++) {
                LinearLayout tabLayout = (LinearLayout) rootView.findViewById(ViewIds.finance_list_manager_header_group2);
                tabLayout.setPadding(0, 5, 0, 0);
                tabItemLayout = new RelativeLayout(activity);
                tabItemLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT));
                RelativeLayout.LayoutParams textParams =
                        new RelativeLayout.LayoutParams((int) (DisplayUtil.getScreenWidth(activity) / 3.0F),
                                (int) DisplayUtil.toPixel(activity, 48));
                textParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                TextView groupTabItem = new TextView(activity);
                groupTabItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.toPixel(activity, 18));
                groupTabItem.setGravity(Gravity.CENTER);
                groupTabItem.setHeight((int) DisplayUtil.toPixel(activity, 18));
                groupTabItem.setWidth((int) (DisplayUtil.getScreenWidth(activity) / 3.0F));
                // The view id is the tab index, which the click listener passes to selectGroup.
                groupTabItem.setId(i);
                groupTabItem.setTag("tabindex1" + i);
                groupTabItem.setTextColor(normalTabColor);
                groupTabItem.setBackgroundColor(-14867931);
                LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
                        (int) (DisplayUtil.getScreenWidth(activity) / 3.0F), (int) DisplayUtil.toPixel(activity, 48));
                if (configBundle.getBoolean("Custom", false)) {
                    groupTabItem.setText(groupNames.getString(groupIds[i]) + "("
                            + String.valueOf(primaryDataSource.countGroupStocks(gidArray.get(i))) + "/30)");
                } else {
                    groupTabItem.setText(internationalNames[i]);
                }
                groupTabItem.setOnTouchListener(
                        new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                // The press highlight is set on down and removed on up, cancel or
                                // outside; returning false keeps the click listener working.
                                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                    v.setBackgroundColor(0x6633B5E5);
                                    return false;
                                } else if (event.getAction() == MotionEvent.ACTION_UP
                                        || event.getAction() == MotionEvent.ACTION_CANCEL
                                        || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                                    v.setBackgroundColor(-14867931);
                                }
                                return false;
                            }
                        }
                );
                groupTabItem.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                selectGroup(view.getId());
                            }
                        }
                );
                RelativeLayout.LayoutParams borderParams =
                        new RelativeLayout.LayoutParams((int) (DisplayUtil.getScreenWidth(activity) / 3.0F),
                                (int) DisplayUtil.toPixel(activity, 3));
                borderParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                View tabBorder = new View(activity);
                tabBorder.setBackgroundColor(selectedTextColor);
                tabBorder.setTag("tabindex2" + i);
                // Only the tab at tabIndex starts with a visible underline and the selected color.
                if (tabIndex == i) {
                    tabBorder.setVisibility(View.VISIBLE);
                    groupTabItem.setTextColor(selectedTextColor);
                } else {
                    tabBorder.setVisibility(View.INVISIBLE);
                    groupTabItem.setTextColor(normalTabColor);
                }
                tabItemLayout.addView(groupTabItem, textParams);
                tabItemLayout.addView(tabBorder, borderParams);
                tabLayout.addView(tabItemLayout, itemParams);
            }
        } else {
            // Custom and hot tabs are single-line, wrap their text and sit 10 dp apart, and the
            // last tab gets a 10 dp right margin.
            for (int i = 0; i < tabCount; i++) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        (int) DisplayUtil.toPixel(activity, 36));
                lp.leftMargin = (int) DisplayUtil.toPixel(activity, 10);
                groupTabLayout = (LinearLayout) rootView.findViewById(ViewIds.finance_list_manager_header_group2);
                TextView groupTabItem = new TextView(activity);
                groupTabItem.setSingleLine(true);
                groupTabItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.toPixel(activity, 14));
                groupTabItem.setGravity(Gravity.CENTER);
                groupTabItem.setId(i);
                groupTabItem.setTag("Custom" + i);
                groupTabItem.setTextColor(SkinUtility.getSkinColor(ThemeColor.normalText));
                groupTabItem.setClickable(true);
                // The selected custom tab is colored and its index kept for msgScrollGroupTabs.
                if (configBundle.getBoolean("Custom", false) && groupId.equals(groupIds[i])) {
                    groupTabItem.setTextColor(selectedTextColor);
                    selectedTabIndex = i;
                }
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) DisplayUtil.toPixel(activity, 48));
                if (configBundle.getBoolean("Custom", false)) {
                    groupTabItem.setText(groupNames.getString(groupIds[i]) + "("
                            + String.valueOf(primaryDataSource.countGroupStocks(gidArray.get(i))) + "/30)");
                    // The width estimate is label length × 14 dp; a 12-character label adds 168
                    // dp.
                    customTabsWidth += groupTabItem.getText().length() * (int) DisplayUtil.toPixel(activity, 14);
                } else if (configBundle.getBoolean("Hot", false)) {
                    groupTabItem.setText(hotNames[i]);
                } else {
                    groupTabItem.setText(internationalNames[i]);
                }
                groupTabItem.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Every tab is reset to the normal color by its id before the
                                // tapped one is highlighted.
                                for (int i = 0; i < tabCount; i++) {
                                    ((TextView) groupTabLayout.findViewById(i)).setTextColor(SkinUtility.getSkinColor(ThemeColor.normalText));
                                }
                                ((TextView) view).setTextColor(selectedTextColor);
                                selectGroup(view.getId());
                            }
                        }
                );
                if (i == tabCount - 1) {
                    lp.rightMargin = (int) DisplayUtil.toPixel(activity, 10);
                    groupTabLayout.addView(groupTabItem, lp);
                } else {
                    groupTabLayout.addView(groupTabItem, lp);
                }
            }
        }
    }

    /**
     * Splits the group codes by market and sends one query per market that has codes. Each reply
     * sends its items one by one to singleQuoteHandler by row, stores them, subscribes pushes for
     * that market, marks data ready and posts msgUpdateQuotes.
     */
    private void requestQuotes(boolean scrollToTop) {
        if (groupItemCodes != null) {
            PublishTelegram telegram = PublishTelegram.getInstance();
            groupCodeTable = telegram.groupStocksByMarket(groupItemCodes);
            int reqID = 0;
            for (int i = 0; i < groupCodeTable.length; i++) {
                if (groupCodeTable[i][1].length() > 0) {
                    // The market row index is copied to a final local so the callback reads the
                    // matching row of groupCodeTable.
                    final int j = i;
                    reqID = telegram.sendStockQuery(telegram.getCodeServiceType(groupCodeTable[i][0], true),
                            QueryBuilder.getInstance().buildCommonStockQuery(groupCodeTable[i][1],
                                    useFieldMask ? "012345abcdefghijklmnopqtyBCDEFGKLMWRSTUVN" : null),
                            new Listener() {
                                @Override
                                public void onMessage(TelegramResponse response) {
                                    functionHost.onStop2();
                                    if (response.resultCode == 0 && response.errorCode == 0) {
                                        StockBatch quoteResult = ParserTelegram.parse(ParserTelegram.ParserType.QUERY,
                                                AppConfigHelper.copyAll(response.rawData));
                                        if (quoteResult.items.size() > 0) {
                                            for (STKItem item : quoteResult.items) {
                                                Message message = new Message();
                                                message.what = positionIndex.getInt(item.code);
                                                message.obj = item;
                                                singleQuoteHandler.sendMessage(message);
                                                // Sound items are gathered only while this market
                                                // row is still "NO", and only in custom mode.
                                                if (groupCodeTable[j][2].equalsIgnoreCase("NO")
                                                        && configBundle.getBoolean("Custom", false)) {
                                                    soundItems.add(item);
                                                }
                                            }
                                            secondaryDataSource.saveStocks(activity, groupId, quoteResult.items);
                                            // The first reply per market row flips it to "YES" and
                                            // hands the gathered list to soundManager; later
                                            // replies skip this.
                                            if (groupCodeTable[j][2].equalsIgnoreCase("NO")) {
                                                groupCodeTable[j][2] = "YES";
                                                soundManager.setItems(soundItems);
                                            }
                                            // 註冊推送通知。
                                            if (!NetworkManager.getInstance().containsPushListener(pushCallback)) {
                                                NetworkManager.getInstance().addPushListener(pushCallback);
                                            }
                                            PublishTelegram telegram = PublishTelegram.getInstance();
                                            telegram.sendStocksByList(telegram.getCodeServiceType(groupCodeTable[j][0], false),
                                                    groupCodeTable[j][1]);
                                            // The market is added to subscribedTelegrams once so
                                            // unsubscribeQuotes can clear it.
                                            if (subscribedTelegrams.indexOf(groupCodeTable[j][0]) == -1) {
                                                subscribedTelegrams += groupCodeTable[j][0] + ",";
                                            }
                                            dataReady = true;
                                            uiHandler.sendEmptyMessage(msgUpdateQuotes);
                                        }
                                    }
                                }

                                @Override
                                public void onDisconnect() {
                                    ToastUtil.show(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                                    functionHost.onStop2();
                                }
                            });
                }
            }
            // Only the id of the last query sent reaches handleResultCode, and it is 0 when no
            // market had codes.
            handleResultCode(reqID);
        } else {
            functionHost.onStop2();
        }
        // The scroll to top is delayed 500 ms so it runs after the first replies have redrawn the
        // list.
        if (scrollToTop) {
            uiHandler.sendEmptyMessageDelayed(msgScrollToTop, 500);
        }
    }

    //for自選，取得商品即時資料。
    private void requestStockQuote(final STKItem item) {
        // Requests one row's diagram data and keeps it refreshing: a matching reply is sent to
        // ncDataHandler and the same row is asked again after retryDelayMillis; a symbol mismatch,
        // a parse error or a disconnect retries after 5000 ms. A reply with a nonzero result or
        // error code schedules nothing.
        if (null == item) {
            return;
        }
        String request;
        if (lastNcData != null && !lastNcData.indexes.isEmpty()) {
            // The labels are joined without a separator, for example "a" and "b" give "ab".
            StringBuilder values = new StringBuilder();
            for (int i = 0; i < lastNcData.labels.size(); i++) {
                values.append(lastNcData.labels.get(i));
            }
            request = QueryBuilder.getInstance().buildNcexQuery(true, item.code, item.marketType, String.valueOf(values),
                    lastNcData.title, String.valueOf(lastNcData.endTime),
                    String.valueOf(lastNcData.indexes.get(lastNcData.indexes.size() - 1)));
        } else {
            request = QueryBuilder.getInstance().buildNcexQuery(true, item.code, item.marketType, "", "", "", "");
        }
        PublishTelegram telegram = PublishTelegram.getInstance();
        int requestId = telegram.sendStockQuery(telegram.getExchangeServiceType(item.code, true), request, new Listener() {
            @SuppressLint("LongLogTag")
            @Override
            public void onMessage(TelegramResponse response) {
                singleQuoteRequesting = false;
                // When isComposite is set the loading indicator is hidden through uiHandler,
                // otherwise directly.
                if (isComposite) {
                    uiHandler.sendEmptyMessage(msgHideLoading);
                } else {
                    functionHost.onStop2();
                }
                // Replies for codes no longer in positionIndex, such as a row from a previous
                // group, are dropped.
                if (!positionIndex.containsKey(item.code)) {
                    return;
                }
                if (response.resultCode == 0 && response.errorCode == 0) {
                    byte[] resData = AppConfigHelper.copyAll(response.rawData);
                    try {
                        NCData ncData = ParserTelegram.parseNcData(item, resData).get(0);
                        if (item.code.equals(ncData.symbol)) {
                            Message message = Message.obtain();
                            message.what = positionIndex.getInt(item.code);
                            message.obj = ncData;
                            ncDataHandler.sendMessage(message);
                            // The retry queue is cleared by the row index in message.what, so this
                            // removes only the pending retry for this row, not every message.
                            retryHandler.removeMessages(positionIndex.getInt(item.code));
                            singleQuoteReceived = true;
                            Message message2 = Message.obtain();
                            message2.what = positionIndex.getInt(item.code);
                            message2.obj = item;
                            retryHandler.sendMessageDelayed(message2, retryDelayMillis);
                        } else {
                            retryHandler.removeMessages(positionIndex.getInt(item.code));
                            // A reply for another symbol discards the incremental state, so the
                            // retry asks for full data.
                            lastNcData = null;
                            singleQuoteReceived = true;
                            Message message3 = Message.obtain();
                            message3.what = positionIndex.getInt(item.code);
                            message3.obj = item;
                            retryHandler.sendMessageDelayed(message3, 5000);
                        }
                    } catch (Exception e) {
                        retryHandler.removeMessages(positionIndex.getInt(item.code));
                        singleQuoteReceived = true;
                        Message message4 = Message.obtain();
                        message4.what = positionIndex.getInt(item.code);
                        message4.obj = item;
                        retryHandler.sendMessageDelayed(message4, 5000);
                    }
                }
            }

            @SuppressLint("LongLogTag")
            @Override
            public void onDisconnect() {
                singleQuoteRequesting = false;
                if (isComposite) {
                    uiHandler.sendEmptyMessage(msgHideLoading);
                } else {
                    functionHost.onStop2();
                }
                if (!positionIndex.containsKey(item.code)) {
                    return;
                }
                retryHandler.removeMessages(positionIndex.getInt(item.code));
                singleQuoteReceived = true;
                Message message = Message.obtain();
                message.what = positionIndex.getInt(item.code);
                message.obj = item;
                retryHandler.sendMessageDelayed(message, 5000);
            }
        });
        lastRequestId = requestId;
        // A negative id means the query was not sent, so no callback will stop the loading
        // indicator and it is stopped here.
        if (requestId < 0) {
            handleResultCode(requestId);
            if (isComposite) {
                uiHandler.sendEmptyMessage(msgHideLoading);
            } else {
                functionHost.onStop2();
            }
        }
    }

    /**
     * On resume custom mode always reloads; a market list reloads only if (isOverSea and "E" is
     * connected) or the market's own service type is connected, following Java's && before ||
     * precedence.
     */
    @Override
    public void onResume() {
        super.onResume();
        FingerprintHelper.getInstance().setEnabled(true);
        if (configBundle.getBoolean("Custom", false)) {
            loadCurrentPage();
        } else if (marketType != null) {
            if (isOverSea && NetworkManager.getInstance().isConnected("E")
                    || NetworkManager.getInstance().isConnected(PublishTelegram.getInstance().getCodeServiceType(marketType, true))) {
                loadCurrentPage();
            }
        }
        // 開啟懸浮圖示。
        if (PluginRegistry.stockService.isActiveBack() && configBundle.getBoolean("Custom", false)) {
            setupOverlayWindow();
        }
        // 設定圖層說明
        tipViews = new ArrayList<View>();
        tipViews.add(0, actionBarView.findViewById(ViewIds.left));
        tipViews.add(1, rootView.findViewById(ViewIds.finance_list_manager_header_group));
        showTips("FinanceListManagerBigQuoteV3");
    }

    /**
     * Saves paging, scroll, row index, row data, sound and diagram state under the keys that
     * onCreate reads back when restoring.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle("PositionTW", savedPositionBundle);
        outState.putBundle("mCustomItemData", customItems);
        outState.putBundle("Position", positionIndex);
        outState.putSerializable("SoundData", soundItems);
        outState.putBoolean("isScrollTo", scrollToPending);
        outState.putInt("scrollYPos", scrollPosition);
        outState.putInt("scrollYTop", scrollTop);
        outState.putBoolean("enablePullDown", pullDownEnabled);
        outState.putInt("titleTapCount", titleTapCount);
        // 分頁記錄
        outState.putInt("total", totalCount);
        outState.putInt("count", fetchCount);
        outState.putInt("len", pageSize);
        outState.putInt("startIndex", pageIndex);
        outState.putInt("totalPage", totalPages);
        outState.putBoolean("isUSQuote", isUSQuote);
        if (lastNcData != null) {
            outState.putParcelable("NcData", lastNcData);
        }
        outState.putParcelableArrayList("ncDatas", ncDataList);
    }

    /**
     * The overlay icon sits at the top right, and tapping it opens a session with the group codes
     * joined by joinItemCodes.
     */
    @Override
    protected void setupOverlayViews() {
        overlayImage.setImageResource(DrawableRes.tendy_info);
        overlayImage.setAlpha(120);
        overlayImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String codes = joinItemCodes();
                PluginRegistry.actionHandler.openSession(activity, 0, codes);
            }
        });
        overlayParams.gravity = Gravity.TOP | Gravity.RIGHT;
        overlayParams.y = 960;
    }

    @Override
    public boolean canShowTips() {
        return true;
    }

    @SuppressLint("LongLogTag")
    @Override
    protected void onDataReceived(Record data) {
        if (data.count == 0) {
            loadCurrentPage();
        } else {
            functionHost.onStop2();
        }
    }

    /**
     * The tab strip scroll is posted so it runs after the view is attached.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        uiHandler.sendEmptyMessage(msgScrollGroupTabs);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (!configBundle.getBoolean("Custom") && requestCode == 101) {
            if (stockItems == null) {
                ToastUtil.show(activity, layoutProperties.getProperty("DATA_LOADING_PLEASE_WAIT"));
                return;
            }
            Bundle setStatus = new Bundle();
            setStatus.putString("FunctionType", "EventManager");
            setStatus.putString("FunctionEvent", "AddCustomList");
            Bundle config = new Bundle();
            config.putParcelableArrayList("ItemSet", stockItems);
            setStatus.putBundle("Config", config);
            functionHost.loadState(setStatus);
        } else if (requestCode == 100) {
            bigQuoteAdapter.notifyDataSetChanged();
        } else {
            AddCustomDialog.show3(activity, new AddCustomDialog.Callback() {
                @Override
                public void onResult(ArrayList<STKItem> result) {
                    Bundle setStatus = new Bundle();
                    setStatus.putString("FunctionType", "EventManager");
                    setStatus.putString("FunctionEvent", "AddCustomList");
                    Bundle config = new Bundle();
                    config.putParcelableArrayList("ItemSet", result);
                    setStatus.putBundle("Config", config);
                    functionHost.loadState(setStatus);
                }

                @Override
                public void onError() {
                    functionHost.showLoading();
                }

                @Override
                public void onDismiss() {
                    functionHost.onStop2();
                }
            });
        }
    }

    /**
     * Reads the message and config properties and then either starts fresh, with paging taken from
     * "ListCount", or restores the state saved by onSaveInstanceState; both paths end with the
     * pull distances and display settings.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 設定多語系字串。
        layoutProperties = AppConfigHelper.getMessages(activity);
        stringProperties = AppConfigHelper.getConfig(activity);
        // 國際行情進入時初始"市場子項"
        if (configBundle != null && configBundle.getInt("tabIndex") >= 0) {
            tabIndex = configBundle.getInt("tabIndex");
        } else {
            tabIndex = 0;
        }
        if (savedInstanceState == null) {
            savedPositionBundle = new Bundle();
            positionIndex = new Bundle();
            customItems = new Bundle();
            // The sound list and speaker exist only in custom mode.
            if (configBundle.getBoolean("Custom", false)) {
                soundItems = new ArrayList<STKItem>();
                soundManager = new FinanceSpeaker(activity);
            }
            scrollToPending = false;
            scrollPosition = 0;
            scrollTop = 0;
            pullDownEnabled = false;
            totalCount = 0;
            fetchCount = 0;
            totalPages = 0;
            String len;
            try {
                len = stringProperties.getProperty("ListCount");
            } catch (Exception e) {
                len = (String) stringProperties.get("ListCount");
            }
            // ListCount becomes the page size; a missing or non-numeric value makes parseInt
            // throw.
            pageSize = Integer.parseInt(len);
            pageIndex = 0;
            isUSQuote = configBundle.getBoolean("isUSQuote");
            ncDataList = new ArrayList<NCData>();
        } else {
            if (configBundle.getBoolean("Custom", false) && soundManager == null) {
                soundManager = new FinanceSpeaker(activity);
            }
            soundItems = savedInstanceState.getParcelableArrayList("SoundData");
            savedPositionBundle = savedInstanceState.getBundle("PositionTW");
            positionIndex = savedInstanceState.getBundle("Position");
            customItems = savedInstanceState.getBundle("mCustomItemData");
            scrollToPending = savedInstanceState.getBoolean("isScrollTo");
            scrollPosition = savedInstanceState.getInt("scrollYPos");
            scrollTop = savedInstanceState.getInt("scrollYTop");
            pullDownEnabled = savedInstanceState.getBoolean("enablePullDown");
            totalCount = savedInstanceState.getInt("total");
            fetchCount = savedInstanceState.getInt("count");
            pageSize = savedInstanceState.getInt("len");
            pageIndex = savedInstanceState.getInt("startIndex");
            totalPages = savedInstanceState.getInt("totalPage");
            isUSQuote = savedInstanceState.getBoolean("isUSQuote");
            if (savedInstanceState.containsKey("NcData")) {
                lastNcData = (NCData) savedInstanceState.getParcelable("NcData");
            }
            ncDataList = savedInstanceState.getParcelableArrayList("ncDatas");
        }
        refreshing = false;
        // On a 1920 px tall screen the maximum pull is 128 px and the header threshold 80 px.
        maxPullDownDistance = (int) (DisplayUtil.getScreenHeight(activity) / 15.0F);
        pullDownHeaderThreshold = (int) (DisplayUtil.getScreenHeight(activity) / 24.0F);
        useFieldMask = true;
        SettingsStore settings = new SettingsStore(activity);
        settings.initDefault();
        showDescriptionTag = settings.getBoolean("StockDescriptionTagSetting", false);
        normalTabColor = SkinUtility.getSkinColor(ThemeColor.normalText);
    }

    /**
     * Builds the screen in a fixed order: international flags, root view, pull header, mode state,
     * tab strip, action bar, back button, list and the custom popup. The action bar needs rootView
     * and groupNames, and the list needs pullDownHeader, so these setup calls must keep this
     * order.
     */
    @SuppressLint("LongLogTag")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.shouldRegister = true;
        super.onCreateView(inflater, container, savedInstanceState);
        functionHost.resetState();
        functionHost.setCancelable(true);
        this.isTab0502 = false;
        this.isTab0504 = false;
        useFieldMask = true;

        //國際群組代碼
        if (configBundle.getBoolean("Internation", false)) {
            internationalCodes = stringProperties.getProperty("INTERNATIONAL_Code").split(",");
            internationalNames = stringProperties.getProperty("INTERNATIONAL_Name").split(",");
            configBundle.putString("MarketType", internationalCodes[tabIndex]);
            configBundle.putString("FunctionName", internationalNames[tabIndex]);
            if (internationalCodes[tabIndex].equals("0502")) {
                isTab0502 = true;
                internationalGroupCode = "0502";
            } else {
                isTab0502 = false;
            }
            if (internationalCodes[tabIndex].equals("0504")) {
                isTab0504 = true;
                internationalGroupCode = "0504";
            } else {
                isTab0504 = false;
            }
            if (internationalCodes[tabIndex].equals("0501")) {
                isInternational0501 = true;
                internationalGroupCode = "0501";
            }
        }

        columnWidth = (int) (DisplayUtil.getScreenWidth(activity) / 2.0F);
        rootView = inflater.inflate(LayoutRes.fragment_finance_list_manager_big_quote_v3, container, false);
        setupHeader();
        rootView.findViewById(ViewIds.finance_list_manager_main_layout).getLayoutParams().width = (int) DisplayUtil
                .getScreenWidth(activity);
        rootView.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.background));

        // Custom state is rebuilt before groupNames and groupIds are loaded; the tabs and the
        // title set up below need both.
        if (configBundle.getBoolean("Custom", false)) {
            app.events.SettingsStore.extras.putBoolean("IS_CUSTOM", true);
            reloadGroupState();
            groupNames = secondaryDataSource.getListBundle(activity, EnumSet.CustomListType.ALL);
            ArrayList<String> gidArray = secondaryDataSource.getListNames(activity, EnumSet.CustomListType.ALL);
            groupIds = gidArray.toArray(new String[gidArray.size()]);
            if (soundManager != null) {
                soundManager.start7();
            }
        } else {
            functionHost.showLoading();
            // Each international tab restores its saved full and shown name lists from its own
            // cache keys.
            if (isTab0502) {
                originalGroupList = SqliteCacheUtil.loadString(activity, "CUSTOMERINTERNATIONLIST");
                showGroupList = SqliteCacheUtil.loadString(activity, "SHOWINTERNATIONLIST");
                if (originalGroupList != null) {
                    originalInternationalNames = originalGroupList.split(",");
                }
                if (showGroupList != null) {
                    showInternationalNames = showGroupList.split(",");
                }
            } else if (isInternational0501) {
                originalGroupList = SqliteCacheUtil.loadString(activity, "CUSTOMERINTERNATIONLIST0501");
                showGroupList = SqliteCacheUtil.loadString(activity, "SHOWINTERNATIONLIST0501");
                if (originalGroupList != null) {
                    originalInternationalNames = originalGroupList.split(",");
                }
                if (showGroupList != null) {
                    showInternationalNames = showGroupList.split(",");
                }
            } else if (isTab0504) {
                originalGroupList = SqliteCacheUtil.loadString(activity, "CUSTOMERINTERNATIONLIST0504");
                showGroupList = SqliteCacheUtil.loadString(activity, "SHOWINTERNATIONLIST0504");
                if (originalGroupList != null) {
                    originalInternationalNames = originalGroupList.split(",");
                }
                if (showGroupList != null) {
                    showInternationalNames = showGroupList.split(",");
                }
            }
            if (stockItems == null) {
                stockItems = new ArrayList<STKItem>();
            }
            if (stockItems.size() > 0) {
                stockItems.clear();
            }
            if (configBundle.containsKey("MarketType")) {
                try {
                    marketType = configBundle.getString("MarketType");
                } catch (Exception e) {
                    marketType = (String) configBundle.get("MarketType");
                }
            }
            if (configBundle.containsKey("isOverSea")) {
                isOverSea = configBundle.getBoolean("isOverSea");
            }
            // A missing property leaves cross exchange off; parseBoolean is true only for "true",
            // ignoring case.
            String crossExchangeEnabledStr;
            try {
                crossExchangeEnabledStr = (String) stringProperties.get("CROSS_EXCHANGE_DEFAULT_SWITCH");
            } catch (Exception e) {
                crossExchangeEnabledStr = stringProperties.getProperty("CROSS_EXCHANGE_DEFAULT_SWITCH", "false");
            }
            if (crossExchangeEnabledStr == null) {
                crossExchangeEnabled = false;
            } else {
                crossExchangeEnabled = Boolean.parseBoolean(crossExchangeEnabledStr);
            }
            functionHost.showLoading();
        }

        // Boolean.parseBoolean returns false for null, so a missing setting turns the name flash
        // off.
        String flashingNameEnabledStr = SqliteCacheUtil.loadString(activity, "FlashingItemNameSetting");
        try {
            flashingNameEnabled = Boolean.parseBoolean(flashingNameEnabledStr);
        } catch (Exception e) {
            flashingNameEnabled = false;
        }
        this.setupGroupTabs();
        this.setupActionBar(inflater, container);
        this.setupBackButton();
        this.setupListView();

        // The group popup is built only once, in custom mode, and is reused while the fragment
        // lives.
        if (configBundle.getBoolean("Custom", false) && groupPopupList == null) {
            groupPopupList = new ExpandableListView(activity);
            groupSelectAdapter = new GroupSelectAdapter();
            groupPopupList.setGroupIndicator(null);
            groupPopupList.setOnGroupClickListener(groupClickListener);
            groupPopupList.setCacheColorHint(0);
            groupPopupList.setOnGroupExpandListener(null);
            groupPopupList.setOnChildClickListener(childClickListener);
            groupPopupList.setChildDivider(new ColorDrawable(Color.LTGRAY));
            groupPopupList.setAdapter(groupSelectAdapter);
            groupPopupList.setBackgroundColor(Color.WHITE);
            if (groupDialog == null) {
                groupDialog = (CustomDialog) DialogHelper.newBuilder(activity)
                        .setContentView(groupPopupList)
                        .setNegativeButton(layoutProperties.getProperty("BACK", ""), null)
                        .create();
            }
        }

        if (CommonInfo.appVersion.equalsIgnoreCase("MTK") && configBundle.getBoolean("Custom") && CommonInfo.showMacd) {
            FingerprintHelper.getInstance().show(activity);
        }
        // This value equals msgRestoreScroll, so the list returns to the saved scroll position
        // once the view is built.
        uiHandler.sendEmptyMessage(msgSelectFromTop);
        return rootView;
    }

    /**
     * Stops sound, unsubscribes pushes and empties every handler queue, then resets the click
     * guards, needReload and the sound flags so the next view starts clean.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        functionHost.setVisible(false);
        leavingForSubPage = false;
        if (configBundle.getBoolean("Custom")) {
            CommonInfo.showFlag = false;
            if (soundManager != null) {
                soundManager.stop();
                soundManager.setItems(null);
            }
            if (soundItems != null) {
                soundItems.clear();
            }
        }
        app.events.SettingsStore.extras.putBoolean("IS_CUSTOM", false);
        unsubscribeQuotes();
        // 取消註冊推送通知。
        NetworkManager.getInstance().removePushListener(pushCallback);
        ncDataHandler.removeCallbacksAndMessages(null);
        retryHandler.removeCallbacksAndMessages(null);
        if (null != flashingCodes) {
            flashingCodes.clear();
        }
        addResultHandler.removeCallbacksAndMessages(null);
        uiHandler.removeCallbacksAndMessages(null);
        pushQuoteHandler.removeCallbacksAndMessages(null);
        singleQuoteHandler.removeCallbacksAndMessages(null);
        ncDataHandler.removeCallbacksAndMessages(null);
        detailClickable = true;
        needReload = true;
        if (groupCodeTable != null) {
            for (int i = 0; i < groupCodeTable.length; i++) {
                groupCodeTable[i][2] = "NO";
            }
        }
        editClickable = true;
        functionHost.onStop2();
    }

    /**
     * Market rows are marked "NO" again so sound items are collected on the next load.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (groupCodeTable != null) {
            for (int i = 0; i < groupCodeTable.length; i++) {
                groupCodeTable[i][2] = "NO";
            }
        }
    }

    @SuppressLint("LongLogTag")
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                unsubscribeQuotes();
                uiHandler.removeCallbacksAndMessages(null);
                pushQuoteHandler.removeCallbacksAndMessages(null);
                singleQuoteHandler.removeCallbacksAndMessages(null);
                ncDataHandler.removeCallbacksAndMessages(null);
                retryHandler.removeCallbacksAndMessages(null);
                goBack();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Pending diagram updates and flash marks are dropped; retryHandler keeps its scheduled
     * retries, so diagram requests still run while paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (ncDataHandler.hasMessages(0)) {
            ncDataHandler.removeMessages(0);
        }
        ncDataHandler.removeCallbacksAndMessages(null);
        if (null != flashingCodes) {
            flashingCodes.clear();
        }
        if (!leavingForSubPage) {
            FingerprintHelper.getInstance().setEnabled(false);
        }
    }

    /**
     * Applies a tab choice: a custom group is switched in place and its strip offset saved, while
     * hot and international tabs load a new FinanceListManager state with that tab's market.
     * Returns true in every branch.
     */
    public boolean selectGroup(int pos) {
        if (null != flashingCodes) {
            flashingCodes.clear();
        }
        if (configBundle.getBoolean("Custom", false)) {
            dataReady = false;
            groupId = groupIds[pos];
            //將群組ID記錄到DB．
            SqliteCacheUtil.saveString(activity, "GID_" + CommonInfo.appVersion + "_" + CommonInfo.token, groupId);
            ((TextView) actionBarView.findViewById(ViewIds.text)).setText(groupNames.getString(groupId));
            SettingsStore settings = new SettingsStore(activity);
            settings.initDefault();
            // The saved strip offset is the group name length × (pos - 1) × 14 dp; for a
            // 4-character name at pos 3 that is 4 × 2 × 14 dp.
            if (pos == 0) {
                settings.putInt(PrefKeys.GROUP_TAB_SCROLL_X, 0);
            } else {
                settings.putInt(PrefKeys.GROUP_TAB_SCROLL_X,
                        (int) (groupNames.getString(groupId).length() * (pos - 1) * DisplayUtil.toPixel(activity, 14)));
            }
            groupItemCodes = primaryDataSource.getGroupBundle(activity).getStringArray(groupId);
            currentCodes = primaryDataSource.getGroupBundle(activity).getStringArray(groupId);
            pullDownEnabled = false;
            stockListView.setPullDownEnable(false);
            reloadGroupState();
            requestQuotes(true);
            if (groupDialog != null && groupDialog.isShowing()) {
                groupDialog.dismiss();
            }
        } else if (configBundle.getBoolean("Hot", false)) {
            hotTab = configBundle.getString("HotTab");
            Bundle actionStatus = new Bundle();
            actionStatus.putString("FunctionType", "EventManager");
            hotCodes = stringProperties.getProperty("HOT_SUB_Code").split(",");
            hotNames = stringProperties.getProperty("HOT_SUB_Name").split(",");
            Bundle config = new Bundle();
            config.putString("MarketType", "HT" + hotTab + hotCodes[pos]);
            config.putString("FunctionName", hotNames[pos]);
            config.putString("HotTab", hotTab);
            config.putBoolean("Hot", true);
            actionStatus.putString("FunctionEvent", "FinanceListManager");
            actionStatus.putBundle("Config", config);
            config.putBoolean("Back", false);
            functionHost.loadState(actionStatus);
        } else {
            // The international tab index is persisted under INTERNATION_TAB_INDEX and the tab
            // styling updated before the new state loads.
            tabIndex = pos;
            SettingsStore settings = new SettingsStore(activity);
            settings.initDefault();
            settings.putInt("INTERNATION_TAB_INDEX", tabIndex);
            for (int i = 0; i < internationalNames.length; i++) {
                if (i == pos) {
                    ((TextView) rootView.findViewWithTag("tabindex1" + i)).setTextColor(selectedTextColor);
                    rootView.findViewWithTag("tabindex2" + i).setVisibility(View.VISIBLE);
                } else {
                    ((TextView) rootView.findViewWithTag("tabindex1" + i)).setTextColor(normalTabColor);
                    rootView.findViewWithTag("tabindex2" + i).setVisibility(View.INVISIBLE);
                }
            }
            functionHost.showLoading();
            Bundle actionStatus = new Bundle();
            actionStatus.putString("FunctionType", "EventManager");
            Bundle config = new Bundle();
            config.putString("MarketType", internationalCodes[pos]);
            config.putString("FunctionName", internationalNames[pos]);
            config.putBoolean("Internation", true);
            config.putInt("tabIndex", tabIndex);
            // The 0502 tab also passes Global true.
            if (internationalCodes[pos].equals("0502")) {
                config.putBoolean("Global", true);
            }
            actionStatus.putString("FunctionEvent", "FinanceListManager");
            config.putBoolean("Back", false);
            actionStatus.putBundle("Config", config);
            functionHost.loadState(actionStatus);
        }
        return true;
    }

    /**
     * Adapter where each group is a quote row and its children are the alert bundles stored in
     * PUSH_DATA under that row's code, which exist only in custom mode; custom rows come from
     * customItems in groupItemCodes order, other rows from stockItemList.
     */
    private class BigQuoteAdapter extends BaseExpandableListAdapter {
        private ArrayList<STKItem> stockItemList;
        private ArrayList<NCData> ncList;
        private final int rowHeight = 80;
        private final int dealTextSize = 32;
        private final int textSize = 16;
        private final int iconSize = 12;
        private final int margin = 3;
        private final int lineHeight = 2;

        /**
         * Returns null while the list is empty, otherwise the entry at the row, which must exist.
         */
        private NCData getItemData(int stockIndex) {
            if (ncList != null && !ncList.isEmpty()) {
                return ncList.get(stockIndex);
            }
            return null;
        }

        /**
         * Opens the detail screen once per tap; an item with an error re-arms the guard and opens
         * nothing. In custom mode the item list is rebuilt from groupItemCodes, so ItemPosition
         * matches the displayed order.
         */
        private void openStockDetail(int groupPosition) {
            if (detailClickable) {
                detailClickable = false;
                if (((STKItem) bigQuoteAdapter.getGroup(groupPosition)).error != null) {
                    detailClickable = true;
                    return;
                }
                Bundle dataStatus = new Bundle();
                dataStatus.putString("FunctionType", "EventManager");
                dataStatus.putString("FunctionEvent", "StockDetail");
                Bundle config = new Bundle();
                if (configBundle.getBoolean("Custom", false)) {
                    ArrayList<STKItem> stockList = new ArrayList<STKItem>();
                    for (String code : groupItemCodes) {
                        stockList.add((STKItem) customItems.getParcelable(code));
                    }
                    config.putParcelableArrayList("ItemSet", stockList);
                    config.putBoolean("Custom", true);
                } else {
                    config.putParcelableArrayList("ItemSet", stockItems);
                }
                config.putInt("ItemPosition", groupPosition);
                dataStatus.putBundle("Config", config);
                functionHost.loadState(dataStatus);
            }
        }

        /**
         * Uses the row's horn view when the position is inside the visible range and a fresh
         * ImageView otherwise, then runs the long-press menu directly.
         */
        private void showLongClickMenu(StockViewHolder holder, int position) {
            ImageView image;
            if (position >= stockListView.getFirstVisiblePosition()
                    && position < stockListView.getFirstVisiblePosition() + stockListView.getChildCount()) {
                image = holder.hornImage;
            } else {
                image = new ImageView(activity);
            }
            new ItemLongClickListener((STKItem) bigQuoteAdapter.getGroup(position), image, position).onLongClick(image);
        }

        public void setStockItems(ArrayList<STKItem> stockItems) {
            this.stockItemList = stockItems;
        }

        public void setNCDataList(ArrayList<NCData> list) {
            this.ncList = list;
        }

        /**
         * Reads the alert bundle from the PUSH_DATA list stored under the row's code.
         */
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return app.events.SettingsStore.extras.getBundle("PUSH_DATA").getParcelableArrayList(groupItemCodes[groupPosition])
                    .get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        /**
         * Binds one alert: tapping its name posts msgRemovePushItem and tapping its text posts
         * msgOpenPushDetail, both with the group and child positions.
         */
        @Override
        public View getChildView(final int groupPosition, final int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            Bundle data = (Bundle) getChild(groupPosition, childPosition);
            AlertViewHolder holder;
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(LayoutRes.list_item_alert_v2, parent, false);
                convertView.setBackgroundResource(android.R.drawable.list_selector_background);
                holder = new AlertViewHolder();
                holder.alertName = (DratetoTextView) convertView.findViewById(ViewIds.text_alert_name);
                holder.alertName.setGravity(Gravity.CENTER);
                holder.alertName.setTextSize(DisplayUtil.toPixel(activity, getResources().getInteger(ResourceIntegers.list_font_size)));
                holder.alertName.setTextColor(SkinUtility.getSkinColor(ThemeColor.alertText));
                RelativeLayout.LayoutParams alertNameParams =
                        (RelativeLayout.LayoutParams) holder.alertName.getLayoutParams();
                alertNameParams.width = (int) (columnWidth * 1.25
                        - DisplayUtil.toPixel(activity, getResources().getInteger(ResourceIntegers.list_Alert_Pic_size)));
                alertNameParams.height =
                        (int) DisplayUtil.toPixel(activity, getResources().getInteger(ResourceIntegers.list_data_height));
                holder.alertName.setLayoutParams(alertNameParams);

                RelativeLayout.LayoutParams paramsAlertImage = (RelativeLayout.LayoutParams)
                        ((ImageView) convertView.findViewById(ViewIds.ic_alert_delete)).getLayoutParams();
                paramsAlertImage.width =
                        (int) DisplayUtil.toPixel(activity, getResources().getInteger(ResourceIntegers.list_Alert_Pic_size));
                paramsAlertImage.height =
                        (int) DisplayUtil.toPixel(activity, getResources().getInteger(ResourceIntegers.list_Alert_Pic_size));
                ((ImageView) convertView.findViewById(ViewIds.ic_alert_delete)).setLayoutParams(paramsAlertImage);

                holder.alertStatus = (DratetoTextView) convertView.findViewById(ViewIds.text_alert_status);
                holder.alertStatus.setGravity(Gravity.LEFT);
                holder.alertStatus.setTextSize(DisplayUtil.toPixel(activity, getResources().getInteger(ResourceIntegers.list_font_size)));
                holder.alertStatus.setTextColor(SkinUtility.getSkinColor(ThemeColor.alertText));
                LinearLayout.LayoutParams paramsAlertStatusText = (LinearLayout.LayoutParams) holder.alertStatus.getLayoutParams();
                paramsAlertStatusText.width = (int) (columnWidth * 2.75);
                paramsAlertStatusText.height = (int) DisplayUtil.toPixel(activity, getResources().getInteger(ResourceIntegers.list_data_height));
                holder.alertStatus.setLayoutParams(paramsAlertStatusText);

                holder.alertDate = (DratetoTextView) convertView.findViewById(ViewIds.text_alert_date);
                holder.alertDate.setGravity(Gravity.LEFT);
                holder.alertDate.setTextSize(DisplayUtil.toPixel(activity, getResources().getInteger(ResourceIntegers.list_font_size)));
                holder.alertDate.setTextColor(SkinUtility.getSkinColor(ThemeColor.alertText));
                LinearLayout.LayoutParams paramsAlertDateText = (LinearLayout.LayoutParams) holder.alertStatus.getLayoutParams();
                paramsAlertDateText.width = (int) (columnWidth * 2.75);
                paramsAlertDateText.height = (int) DisplayUtil.toPixel(activity, getResources().getInteger(ResourceIntegers.list_data_height));
                holder.alertDate.setLayoutParams(paramsAlertDateText);

                convertView.setLayoutParams(new AbsListView.LayoutParams(
                        (int) DisplayUtil.getScreenWidth(activity),
                        (int) DisplayUtil.toPixel(activity, getResources().getInteger(ResourceIntegers.list_data_height))));
                convertView.setTag(holder);
            } else {
                holder = (AlertViewHolder) convertView.getTag();
            }
            holder.alertName.setTag(groupPosition + "_" + childPosition);
            holder.alertStatus.setTag(groupPosition + "_" + childPosition);
            holder.alertName.setText("");
            holder.alertName.invalidate();
            holder.alertStatus.setText("");
            holder.alertStatus.invalidate();
            holder.alertName.setText(StockAppUtils.getMailCenterName(activity, data.getString("TYPE")));
            holder.alertName.invalidate();

            convertView.findViewById(ViewIds.alert_name_layout).setBackgroundResource(android.R.drawable.list_selector_background);
            convertView.findViewById(ViewIds.alert_name_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Message msg = new Message();
                    msg.what = msgRemovePushItem;
                    msg.arg1 = groupPosition;
                    msg.arg2 = childPosition;
                    uiHandler.sendMessage(msg);
                }
            });
            convertView.findViewById(ViewIds.text_alert).setBackgroundResource(android.R.drawable.list_selector_background);
            holder.alertStatus.setText(String.format("%s", data.getString("MESSAGE")));
            // The date is built from five separate string fields, for example month "3", day "7",
            // 9, 05 and 01 give "3/7 9:05:01".
            holder.alertDate.setText(String.format("%s/%s %s:%s:%s",
                    data.getString("MONTH"),
                    data.getString("DAY"),
                    data.getString("HOUR"),
                    data.getString("MINUTE"),
                    data.getString("SECOND")));
            convertView.findViewById(ViewIds.text_alert).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Message msg = new Message();
                    msg.what = msgOpenPushDetail;
                    msg.arg1 = groupPosition;
                    msg.arg2 = childPosition;
                    uiHandler.sendMessage(msg);
                }
            });
            holder.alertStatus.invalidate();
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Non-custom rows never have children, and custom rows with no stored list have none
            // either.
            int count = 0;
            if (configBundle.getBoolean("Custom", false)) {
                Bundle bundle = app.events.SettingsStore.extras.getBundle("PUSH_DATA");
                if (bundle != null) {
                    ArrayList<Bundle> list = bundle.getParcelableArrayList(groupItemCodes[groupPosition]);
                    if (list != null) {
                        count = list.size();
                    }
                }
            }
            return count;
        }

        @Override
        public Object getGroup(int groupPosition) {
            // In custom mode the row's item is looked up by its code in customItems.
            if (configBundle.getBoolean("Custom", false)) {
                return customItems == null
                        ? new Bundle()
                        : customItems.getParcelable(groupItemCodes[groupPosition]);
            }
            return stockItemList == null
                    ? new STKItem()
                    : stockItemList.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            int groupCount = 0;
            // In custom mode the count is the number of keys in customItems, which equals the
            // group size when codes are unique.
            if (configBundle.getBoolean("Custom", false)) {
                return customItems != null ? customItems.size() : groupCount;
            }
            return stockItemList != null ? stockItemList.size() : groupCount;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        /**
         * Inflates and sizes a row once per recycled view, then rebinds it for each position: it
         * tags every view with the position for the handlers' checks, clears leftover animations
         * and shows either the diagram or the item's error text.
         */
        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            STKItem item = (STKItem) getGroup(groupPosition);
            StockViewHolder holder;
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(LayoutRes.list_item_big_quote_v3, parent, false);
                holder = new StockViewHolder();
                convertView.findViewById(ViewIds.left_name).getLayoutParams().width = columnWidth;
                convertView.findViewById(ViewIds.left_name).getLayoutParams().height = (int) DisplayUtil.toPixel(activity, 80);
                holder.beforeMatchLayout = (LinearLayout) convertView.findViewById(ViewIds.view_before_match);
                holder.kBar = (KBar) convertView.findViewById(ViewIds.view_kbar);
                holder.inOutBar = (InOutBar) convertView.findViewById(ViewIds.view_inoutbar);
                holder.flashBackground = (TextView) convertView.findViewById(ViewIds.text_bg);
                holder.nameText = (DratetoTextView) convertView.findViewById(ViewIds.text_name);
                holder.nameText.setStkItemKey("NAME");
                holder.nameText.setGravity(Gravity.LEFT);
                holder.nameText.setIsOneLineName(true);
                holder.nameText.setTextSize(DisplayUtil.toPixel(activity, 16));
                holder.nameSub1 = (TextView) convertView.findViewById(ViewIds.text_name_sub_1);
                holder.nameSub2 = (TextView) convertView.findViewById(ViewIds.text_name_sub_2);
                holder.hornImage = (ImageView) convertView.findViewById(ViewIds.image_horn);
                holder.statusImage1 = (ImageView) convertView.findViewById(ViewIds.image_product_states_1);
                holder.statusImage2 = (ImageView) convertView.findViewById(ViewIds.image_product_states_2);
                RelativeLayout.LayoutParams lp;
                lp = (RelativeLayout.LayoutParams) holder.hornImage.getLayoutParams();
                lp.width = (int) DisplayUtil.toPixel(activity, 12);
                lp.height = (int) DisplayUtil.toPixel(activity, 12);
                holder.hornImage.setLayoutParams(lp);
                lp = (RelativeLayout.LayoutParams) holder.statusImage1.getLayoutParams();
                lp.width = (int) DisplayUtil.toPixel(activity, 12);
                lp.height = (int) DisplayUtil.toPixel(activity, 12);
                holder.statusImage1.setLayoutParams(lp);
                lp = (RelativeLayout.LayoutParams) holder.statusImage2.getLayoutParams();
                lp.width = (int) DisplayUtil.toPixel(activity, 12);
                lp.height = (int) DisplayUtil.toPixel(activity, 12);
                holder.statusImage2.setLayoutParams(lp);
                if (showDescriptionTag) {
                    holder.hornImage.setVisibility(View.VISIBLE);
                    holder.statusImage1.setVisibility(View.VISIBLE);
                    holder.statusImage2.setVisibility(View.VISIBLE);
                } else {
                    holder.hornImage.setVisibility(View.INVISIBLE);
                    holder.statusImage1.setVisibility(View.INVISIBLE);
                    holder.statusImage2.setVisibility(View.INVISIBLE);
                }

                lp = (RelativeLayout.LayoutParams) holder.nameText.getLayoutParams();
                lp.width = columnWidth - (int) DisplayUtil.toPixel(activity, 24);
                lp.height = (int) (DisplayUtil.toPixel(activity, 20)
                        - (int) DisplayUtil.toPixel(activity, 3));
                holder.nameText.setLayoutParams(lp);

                lp = (RelativeLayout.LayoutParams)
                        convertView.findViewById(ViewIds.view_name).getLayoutParams();
                lp.width = columnWidth - (int) DisplayUtil.toPixel(activity, 24);
                lp.height = (int) (DisplayUtil.toPixel(activity, 20)
                        - (int) DisplayUtil.toPixel(activity, 3));
                convertView.findViewById(ViewIds.view_name).setLayoutParams(lp);

                lp = (RelativeLayout.LayoutParams)
                        convertView.findViewById(ViewIds.text_name_sub_layout).getLayoutParams();
                lp.width = columnWidth - (int) DisplayUtil.toPixel(activity, 12);
                lp.height = (int) (DisplayUtil.toPixel(activity, 20)
                        - (int) DisplayUtil.toPixel(activity, 3));
                convertView.findViewById(ViewIds.text_name_sub_layout).setLayoutParams(lp);

                lp = (RelativeLayout.LayoutParams) holder.inOutBar.getLayoutParams();
                lp.width = columnWidth - (int) DisplayUtil.toPixel(activity, 12);
                holder.inOutBar.setLayoutParams(lp);

                holder.dealText = (DratetoTextView) convertView.findViewById(ViewIds.deal_price);
                holder.dealText.setStkItemKey("DEAL");
                holder.dealText.setGravity(Gravity.CENTER);
                holder.dealText.getLayoutParams().width = columnWidth - (int) DisplayUtil.toPixel(activity, 24);
                holder.dealText.getLayoutParams().height = (int) (DisplayUtil.toPixel(activity, 40)
                        - DisplayUtil.toPixel(activity, 3));
                holder.dealLine = (TextView) convertView.findViewById(ViewIds.deal_price_line);
                holder.dealLine.getLayoutParams().width = columnWidth - (int) DisplayUtil.toPixel(activity, 24);
                holder.dealLine.getLayoutParams().height = (int) DisplayUtil.toPixel(activity, 2);

                holder.upDownText = (DratetoTextView) convertView.findViewById(ViewIds.up_down_value);
                holder.upDownText.setStkItemKey("UPDN_PRICE");
                holder.upDownText.setGravity(Gravity.LEFT);
                holder.upDownText.setTextSize(DisplayUtil.toPixel(activity, 16));
                holder.upDownText.setIsShowUpDnArrow(true);
                holder.upDownText.getLayoutParams().width = (int) (columnWidth / 2 - DisplayUtil.toPixel(activity, 12));
                holder.upDownText.getLayoutParams().height = (int) (DisplayUtil.toPixel(activity, 20)
                        - DisplayUtil.toPixel(activity, 3));

                holder.rangeText = (DratetoTextView) convertView.findViewById(ViewIds.range);
                holder.rangeText.setStkItemKey("RANGE");
                holder.rangeText.setGravity(Gravity.RIGHT);
                holder.rangeText.setTextSize(DisplayUtil.toPixel(activity, 16));
                holder.rangeText.setIsShowLeftRightRect(true);
                holder.rangeText.getLayoutParams().width = (int) (columnWidth / 2 - DisplayUtil.toPixel(activity, 12));
                holder.rangeText.getLayoutParams().height = (int) DisplayUtil.toPixel(activity, 20);

                holder.diagramLayout = (RelativeLayout) convertView.findViewById(ViewIds.diagram_layout);
                holder.diagramLayout.getLayoutParams().width = columnWidth;
                holder.diagramLayout.getLayoutParams().height = (int) DisplayUtil.toPixel(activity, 80);
                holder.diagram = (DiagramBigNC) convertView.findViewById(ViewIds.diagram_big_nc);
                holder.diagram.setShowMaxMin(stringProperties.getProperty("SHOW_DIAGRAM_MAX_MIN", "Y").equals("Y"));
                holder.diagram.setLineWidth(DisplayUtil.toPixel(activity, 1));
                holder.diagram.setTextSize(DisplayUtil.toPixel(activity, 6));
                holder.diagram.setEmptyTextSize(DisplayUtil.toPixel(activity, 6));
                holder.diagram.setTimeTextColor(SkinUtility.getSkinColor(ThemeColor.normalText));
                holder.diagram.setItem(null);
                holder.diagram.setNCData(null);

                holder.delayBubble = (TextView) convertView.findViewById(ViewIds.text_delay_bubble);
                holder.delayBubble.getLayoutParams().width = (int) (DisplayUtil.getScreenWidth(activity) / 4.0F * 3.0F / 4.0F);
                holder.delayBubble.getLayoutParams().height = (int) DisplayUtil.toPixel(activity, 80) * 3 / 4;
                holder.errorText = (TextView) convertView.findViewById(ViewIds.text_error);
                holder.errorText.getLayoutParams().width = columnWidth;
                convertView.setTag(holder);
            } else {
                holder = (StockViewHolder) convertView.getTag();
            }
            final StockViewHolder h = holder;
            convertView.setId(groupPosition);
            convertView.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("LongLogTag")
                @Override
                public void onClick(View v) {
                    openStockDetail(groupPosition);
                }
            });
            h.diagram.setOnSingleClick(new DiagramNC.OnSingleClickListener() {
                @Override
                public void onSingleClick() {
                    openStockDetail(groupPosition);
                }
            });
            h.diagram.setOnLongClick(new DiagramNC.LongClickListener() {
                @Override
                public void onLongClick(View v) {
                    showLongClickMenu(h, groupPosition);
                }
            });
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showLongClickMenu(h, groupPosition);
                    return true;
                }
            });
            convertView.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("LongLogTag")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });

            // These tags are what the push, diagram and single-quote handlers compare against the
            // row they are updating.
            h.beforeMatchLayout.setTag(groupPosition);
            h.kBar.setTag(groupPosition);
            h.inOutBar.setTag(groupPosition);
            h.flashBackground.setTag(groupPosition);
            h.nameText.setTag(groupPosition);
            h.dealText.setTag(groupPosition);
            h.upDownText.setTag(groupPosition);
            h.rangeText.setTag(groupPosition);
            h.dealLine.setTag(groupPosition);
            h.nameSub1.setTag(groupPosition);
            h.nameSub2.setTag(groupPosition);
            h.statusImage1.setTag(groupPosition);
            h.statusImage2.setTag(groupPosition);
            h.delayBubble.setTag(groupPosition);
            h.errorText.setTag(groupPosition);
            h.diagram.setTag(groupPosition);

            h.errorText.setText("");
            h.errorText.setVisibility(View.GONE);
            h.delayBubble.setVisibility(View.GONE);
            h.diagramLayout.setVisibility(View.VISIBLE);
            h.diagram.setItem(null);
            h.diagram.setNCData(null);

            // A recycled view may still carry the flash from another row, so its animations are
            // cleared and the flash views hidden.
            if (h.flashBackground.getAnimation() != null) {
                h.flashBackground.clearAnimation();
            }
            h.flashBackground.setVisibility(View.INVISIBLE);

            if (h.dealLine.getAnimation() != null) {
                h.dealLine.clearAnimation();
            }
            h.dealLine.setVisibility(View.INVISIBLE);

            // US quotes and codes containing ".US" show the code, everything else shows the name.
            if (!isUSQuote && !item.code.contains(".US")) {
                h.nameText.setStkItemKey("NAME");
            } else {
                h.nameText.setStkItemKey("CODE");
            }
            h.nameText.setSTKItem(item);
            h.nameText.invalidate();
            if (CommonInfo.showHeader) {
                StockStatusStyler.updateStatus(activity, item, h.kBar, h.beforeMatchLayout, h.nameText, h.nameSub1,
                        h.nameSub2, h.statusImage2);
            } else {
                StockStatusStyler.updateMarketBar(activity, item, h.kBar, h.beforeMatchLayout);
                StockStatusStyler.updateIcons(activity, item, h.nameText, h.nameSub1, h.nameSub2, h.statusImage1,
                        h.statusImage2, showDescriptionTag);
            }
            StockStatusStyler.updateInOutBar(activity, h.inOutBar, item);

            // 設定喇叭選項背景狀態。
            if (CommonInfo.showVolumeBar) {
                if (configBundle.getBoolean("Custom")) {
                    if (FlagStore.isEnabled(activity, groupId, item.code)) {
                        h.hornImage.setVisibility(View.VISIBLE);
                        h.hornImage.setImageResource(CommonInfo.showHistogram ? DrawableRes.ic_voice_on : DrawableRes.ic_voice_off);
                    } else {
                        h.hornImage.setVisibility(View.INVISIBLE);
                    }
                } else {
                    h.hornImage.setVisibility(View.INVISIBLE);
                }
            } else {
                h.hornImage.setVisibility(View.INVISIBLE);
            }

            h.dealText.setSTKItem(item);
            h.dealText.setTextSize(DisplayUtil.toPixel(activity, 32));
            h.dealText.invalidate();
            h.upDownText.setSTKItem(item);
            h.upDownText.setTextSize(DisplayUtil.toPixel(activity, 16));
            h.upDownText.invalidate();
            h.rangeText.setSTKItem(item);
            h.rangeText.setTextSize(DisplayUtil.toPixel(activity, 16));
            h.rangeText.invalidate();

            // A valid item gets its diagram and stored diagram data; an item with an error hides
            // the diagram and shows the error fitted to one column.
            if (item != null && item.error == null) {
                h.diagram.setItem(item);
                h.diagram.setNCData(getItemData(groupPosition));
                if (h.delayBubble != null && !CommonInfo.hasLevel2Access(item)
                        && h.delayBubble.getAnimation() != null) {
                    h.delayBubble.clearAnimation();
                }
                if (CommonInfo.hasLevel2Access(item) && configBundle.getBoolean("Custom", false)) {
                    if (!item.isDelayTagShown && h.delayBubble.getAnimation() == null) {
                        StockStatusStyler.flashTextView(item, h.delayBubble,
                                layoutProperties.getProperty("DELAY_TEXT", ""), 3000);
                    }
                } else {
                    h.delayBubble.setVisibility(View.GONE);
                }
            } else {
                convertView.findViewById(ViewIds.diagram_layout).setVisibility(View.GONE);
                h.delayBubble.setVisibility(View.GONE);
                DisplayUtil.fitText(h.errorText, item.error, columnWidth, DisplayUtil.toPixel(activity, 16));
                h.errorText.setVisibility(View.VISIBLE);
            }
            // Marking the item after the first bind makes the delay bubble flash only once per
            // item object.
            item.isDelayTagShown = true;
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
     * Popup adapter with one header and five children; child i shows the name of groupIds[i], so
     * groupIds must hold at least five ids.
     */
    private class GroupSelectAdapter extends BaseExpandableListAdapter {

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return groupNames.getString(groupIds[childPosition]);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(LayoutRes.list_finance_list_manager_group, parent, false);
                ((TextView) convertView.findViewWithTag("Text")).setTextColor(Color.BLACK);
                ((TextView) convertView.findViewWithTag("Text")).setTextSize(
                        TypedValue.COMPLEX_UNIT_DIP, 20);
                convertView.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        (int) DisplayUtil.toPixel(activity, 48)));
            }
            ((TextView) convertView.findViewWithTag("Text")).setText(
                    (String) getChild(groupPosition, childPosition));
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return 5;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public int getGroupCount() {
            return 1;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(LayoutRes.list_finance_list_manager_group, parent, false);
                ((TextView) convertView.findViewWithTag("Text")).setBackgroundResource(android.R.drawable.title_bar);
                ((TextView) convertView.findViewWithTag("Text")).setTextColor(Color.WHITE);
                ((TextView) convertView.findViewWithTag("Text")).setTextSize(
                        TypedValue.COMPLEX_UNIT_DIP, 24);
                convertView.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        (int) DisplayUtil.toPixel(activity, 48)));
            }
            /**
             * 自選群組選單。
             */
            ((TextView) convertView.findViewWithTag("Text")).setText("\u81ea\u9078\u7fa4\u7d44\u9078\u55ae");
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
     * Reply to the group update sent after a delete from the long-press menu; on success it clears
     * the row's sound and flash state and posts editRequestCode to addResultHandler with [name,
     * group data, groupId] and the session id as GSN.
     */
    public class EditToGroupCallback implements Listener {
        private String temp;
        private String gsn;
        private STKItem stock;

        public EditToGroupCallback(String temp, String gsn, STKItem stock) {
            this.temp = temp;
            this.gsn = gsn;
            this.stock = stock;
        }

        @Override
        public void onMessage(TelegramResponse response) {
            if (response.errorCode == 0 && response.resultCode == 0) {
                if (configBundle.getBoolean("Custom")) {
                    // The row is found through positionIndex, so the deleted stock must still be
                    // indexed when the reply arrives.
                    STKItem oldItem = (STKItem) customItems.getParcelable(groupItemCodes[positionIndex.getInt(stock.code)]);
                    oldItem.soundOn = false;
                    if (soundManager != null) {
                        soundManager.setItem(positionIndex.getInt(stock.code), oldItem);
                    }
                }
                if (null != flashingCodes) {
                    flashingCodes.remove(((STKItem) customItems.getParcelable(groupItemCodes[positionIndex.getInt(stock.code)])).code);
                }
                String[] strs = {stock.name, temp, groupId};
                Message msg = new Message();
                msg.what = editRequestCode;
                msg.obj = strs;
                Bundle bundle = new Bundle();
                bundle.putString("GSN", gsn);
                msg.setData(bundle);
                addResultHandler.sendMessage(msg);
            } else {
                functionHost.onStop2();
                ToastUtil.show(activity, response.message);
            }
        }

        @Override
        public void onDisconnect() {
            functionHost.onStop2();
            DialogHelper.createAlertDialog(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"), null).show();
        }
    }

    /**
     * Long-press menu for one row; it does nothing when ENABLE_LONGCLICK_SUBMENU is "N".
     * CUSTOM_DELETE rebuilds the group without this code and sends it to the server; every other
     * action goes to StockAppUtils.handleItemAction.
     */
    class ItemLongClickListener implements View.OnLongClickListener {
        private String sessionId = "";
        STKItem stock;
        ImageView hornImage;
        private int position;

        public ItemLongClickListener(STKItem stock, ImageView hornImage, int position) {
            this.stock = stock;
            this.hornImage = hornImage;
            this.position = position;
        }

        @Override
        public boolean onLongClick(View view) {
            if (stringProperties.getProperty("ENABLE_LONGCLICK_SUBMENU", "").equals("N")) {
                return true;
            }
            PopupHelper.showStockLongPressMenu(activity, stock, functionHost, configBundle);
            PopupHelper.setItemClickListener(new OnValueChangedListener() {
                @Override
                public void onValueChanged(String action, int index) {
                    if (action.equals("CUSTOM_DELETE")) {
                        // Every code but the deleted one is kept, each followed by a comma;
                        // deleting B from A, B, C gives "A,C,".
                        String[] codes = primaryDataSource.getGroupStrings(activity, groupId);
                        StringBuilder builder = new StringBuilder("");
                        for (String code : codes) {
                            if (!code.equals(stock.code)) {
                                builder.append(code);
                                builder.append(",");
                            }
                        }
                        String groupData = primaryDataSource.insertStockEntry(activity, groupId, builder.toString());
                        functionHost.showLoading();
                        sessionId = StockAppUtils.formatCurrentDateTime(NetworkManager.getInstance().serverTimeDiff);
                        StringBuilder infoBuilder = new StringBuilder();
                        if (primaryDataSource.isGroupEditable(activity)) {
                            // Editable group names are re-joined with "@" after each one, so "x@y"
                            // becomes "x@y@".
                            groupInfos = primaryDataSource.getStockData(activity).getGroupName(false).split("@");
                            for (int i = 0; i < groupInfos.length; i++) {
                                infoBuilder.append(groupInfos[i]);
                                infoBuilder.append("@");
                            }
                        } else {
                            infoBuilder.append("");
                        }
                        editedGroupName = StockAppUtils.concatIf(
                                activity.getResources().getBoolean(FlagResourceIds.IsOpenEditGroupName) & !CommonInfo.disableEditGroupName,
                                groupData, infoBuilder.toString());
                        // A non-null translation replaces both the group-name string and the group
                        // data that the reply handler will save.
                        String converted = PluginRegistry.actionHandler.translate(editedGroupName);
                        if (converted != null) {
                            editedGroupName = converted;
                            groupData = converted;
                        }
                        PublishTelegram telegram = PublishTelegram.getInstance();
                        telegram.sendStockQuery("S", QueryBuilder.getInstance().buildSetGroupStocks(activity, CommonInfo.appVersion,
                                sessionId, editedGroupName,
                                primaryDataSource.formatEntry(activity, groupId, stock.code)),
                                new EditToGroupCallback(groupData, sessionId, stock));
                    } else {
                        StockAppUtils.handleItemAction(activity, groupId, action, position, configBundle, groupItemCodes,
                                customItems, stockItems, functionHost, stock, hornImage);
                    }
                }
            });
            // After an add from the menu, the matching custom tab is relabeled "name(count/max)".
            BaseCommonAddCustomView.setOnAddCustomListener(new OnStockSelectedListener() {
                @Override
                public void onStockSelected(String code, int index, STKItem item, String count, String max) {
                    if (configBundle.getBoolean("Custom", false)) {
                        ((TextView) groupTabLayout.findViewWithTag("Custom" + index))
                                .setText(groupNames.getString(groupIds[index]) + "(" + count + "/" + max + ")");
                    }
                }
            });
            return true;
        }
    }

    /**
     * Views of one alert child row, reused through the convertView tag.
     */
    private class AlertViewHolder {
        DratetoTextView alertName;
        DratetoTextView alertStatus;
        DratetoTextView alertDate;
    }

    /**
     * Views of one quote row, reused through the convertView tag; every field is tagged with the
     * row position on each bind.
     */
    private class StockViewHolder {
        LinearLayout beforeMatchLayout;
        KBar kBar;
        InOutBar inOutBar;
        TextView flashBackground;
        DratetoTextView nameText;
        TextView nameSub1;
        TextView nameSub2;
        ImageView hornImage;
        ImageView statusImage1;
        ImageView statusImage2;
        DratetoTextView dealText;
        TextView dealLine;
        DratetoTextView upDownText;
        DratetoTextView rangeText;
        DiagramBigNC diagram;
        RelativeLayout diagramLayout;
        TextView delayBubble;
        TextView errorText;
    }
}
