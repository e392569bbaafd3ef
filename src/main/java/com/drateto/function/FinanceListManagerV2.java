/*
 * Shows a quote list of securities from one source at a time: a paged market list, a custom or
 * cloud group, a strategy ("smart") group, a market group picked from the title menu, or a broker
 * holdings list. Choosing a source fills positionList with codes and placeholder rows, then sends
 * query telegrams. Parsed replies reach handler or queryDataHandler, which copy them into itemData
 * (display order) and originalItemData (load order). Replied codes are then subscribed for push,
 * and pushHandler patches single rows through positionBundle, the code-to-row map that must stay
 * in step with positionList. onCreate must run before onCreateView, because it creates
 * listController and restores the counters that onCreateView reads.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ui.fingerprint.FingerprintHelper;
import app.crashreport.CrashLogWriter;
import app.customlist.CustomGroupManager;
import app.customlist.ListLimits;
import app.dialog.DialogHelper;
import app.customlist2.ItemActionListener;
import financelist.FinanceListController;
import app.customlist2.FinanceGridFragment;
import financelist.FinanceSortableListView;
import app.navigation.AddCustomDialog;
import app.navigation.FunctionRouter;
import app.customlist.CustomListUtility;
import stockapi.DebugLog;
import app.navigation.PopupHelper;
import app.navigation.FlagStore;
import app.navigation.StockAppUtils;
import app.net.Listener;
import app.net.ResponseHandler;
import app.net.AppLog;
import app.navigation.BehaviorUtility;
import app.net.NetworkManager;
import app.net.Record;
import app.net.PacketCodec;
import app.net.TelegramResponse;
import app.finance.StockBatch;
import app.finance.PacketDecoder;
import app.prefs2.EncryptedPreferences;
import app.telegram.MessagePackRequests;
import app.events.DataObserver;
import app.events.SettingsStore;
import app.events.OnValueChangedListener;
import app.telegram.QueryBuilder;
import favorite.FinanceSpeaker;
import app.plugin.CloudSyncResult;
import app.plugin.MessageReceiver;
import app.plugin.OrderController;
import app.plugin.PluginHost;
import app.plugin.PluginRegistry;
import app.plugin.StatusQuery;

import com.drateto.function.kernal.MainActivity;
import com.drateto.function.kernal.TradeMainActivity;
import com.drateto.function.mtksmart.SmartStrategyStore;
import com.drateto.telegram.kotlin.subbrokerage.SubBrokerageManager;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.DeviceInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.EnumSet.CustomListType;
import com.drateto.variable.object.EnumSet.ObserverType;
import com.drateto.variable.object.MarketType;
import com.drateto.variable.object.PreferenceKey;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.ScreenInfo;
import com.drateto.variable.object.trade.CloudSyncOperations;
import com.drateto.variable.object.trade.ICloudSyncListener;
import com.drateto.variable.object.trade.MyStockParams;
import com.drateto.variable.utility.SqliteCacheUtil;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.FinanceTextView;
import com.drateto.widget.CustomDialog;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoTextView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Besides its base fragment, this object is passed as the cloud sync listener to performAction,
 * handed to createOrderController, registered with SettingsStore for call-state changes through
 * onNotify, and receives numbered messages in handleMessage(Message).
 */
public class FinanceListManagerV2 extends BaseStockFragment implements StatusQuery, ICloudSyncListener,
        MessageReceiver, DataObserver {
    /**
     * When true, an exception thrown while pushHandler applies a push update is logged under the
     * QuoteList tag; otherwise it is dropped without a trace.
     */
    public static boolean DEBUG;
    /**
     * When true, the group menu dialog is built in drop-down form and MainActivity configures it
     * with dropDownMode before it shows. It also stops stockCodeBack from asking the activity for
     * a cloud sync on SET_DEFAULT_INIT.
     */
    public static boolean menuDropDownMode;
    /**
     * Set true once the group title with its menu listener is installed in the action bar, and
     * false when a plain market list title is shown instead.
     */
    public static boolean isGroupTitleShown;
    /**
     * Passed to MainActivity.configureDialog together with the group menu dialog when
     * menuDropDownMode is on.
     */
    public static String dropDownMode = "both";
    /**
     * Read in handleMessage when message code 3 asks for the full-screen progress.
     */
    public static boolean useCancelableProgress;

    protected final String TAG = "FinanceListManagerV2";
    /**
     * Codes for messages sent to handler; the switch in its callback dispatches on them, so each
     * value must stay distinct. The values 87 to 90 are used for strategy-group paging and group
     * tracking.
     */
    protected final int HANDLER_UPDATE_DATA = 0;
    protected final int HANDLER_UPDATE_PUSH_MESSAGE = 4;
    private final int HANDLER_REMOVE_PUSH_MESSAGE = 5;
    private final int HANDLER_NOTIFY_DATA_CHANGED = 6;
    private final int HANDLER_REFRESH_ITEM = 7;
    private final int HANDLER_HIDE_BOTTOM_LAYOUT = 8;
    private final int HANDLER_RESET_LIST = 9;
    protected final int SET_ADAPTER = 10;
    protected final int HANDLER_QUERY_CUSTOM_STOCK_DELAY = 11;
    private final int HANDLER_OPEN_PUSH_DETAIL = 13;
    protected final int HANDLER_UPDATE_LIST = 14;
    private final int HANDLER_SET_DEFAULT = 15;
    protected final int HANDLER_SHOW_DELAY_ICON = 16;
    private final int HANDLER_SHOW_MESSAGE_DIALOG = 17;
    private final int HANDLER_SHOW_TOAST = 18;
    private final int HANDLER_NO_MATCH_DATA = 19;
    private final int HANDLER_TIMEOUT = 20;
    protected final int HANDLER_ONLY_UPDATE_DATA = 21;
    protected final int SET_DEFAULT_INIT = 22;
    protected final int SET_DEFAULT_RESET = 23;
    protected final int SET_DEFAULT_SWITCH = 24;
    protected final int HANDLER_QUERY_STOCK_AFTER_SCROLL = 25;
    private final int HANDLER_QUERY_SMART_GROUP = 87;
    protected final int HANDLER_SMART_NEXT_PAGE = 88;
    protected final int HANDLER_SMART_PREV_PAGE = 89;
    protected final int HANDLER_TRACK_GROUP = 90;
    protected final int HANDLER_UPDATE_TITLE = 26;
    protected final int HANDLER_SEND_TELEGRAM = 27;
    private final int DELAY_TIME = 3000;
    /**
     * Request code that onActivityResult matches to reload the push alert badges from
     * SettingsStore into the list view.
     */
    protected final int REQUEST_PUSH_MESSAGE = 100;
    /**
     * Message codes for addToGroupHandler. DeleteCustomCallback posts MSG_DELETE_COMPLETE with a
     * String array of name, group id and codes, and the group serial under "GSN" in the message
     * data.
     */
    private final int MSG_ADD_TO_GROUP_COMPLETE = 101;
    private final int MSG_DELETE_COMPLETE = 102;

    /**
     * Holds one "smart<index>:<name>@" entry per saved strategy. loadSmartGroups builds it, and
     * loadGroupData and onCreateView split it on "@" to place the strategy groups after the custom
     * groups.
     */
    protected StringBuilder smartGroupBuffer;
    /**
     * Strategy group id (smart0, smart1, ...) to the display name read from preferences;
     * getGroupName returns an empty name for an id not in this table.
     */
    private Hashtable<String, String> smartGroupNames;
    /**
     * Broker order controller. It is created in onCreate only when the activity is a
     * TradeMainActivity, which is why every broker-list path checks it for null before use.
     */
    protected OrderController myStockManager;
    /**
     * Strategy group id to its comma-separated integer conditions, e.g. "3,7,12", which
     * querySmartGroup parses into an int array for the subscribe request.
     */
    private Hashtable<String, String> smartGroupParams;
    protected View prevPageButton;
    /**
     * Set in onCreate only for non-custom configurations. When non-null, unsubscribePush clears
     * the one service of this market instead of walking queriedMarkets.
     */
    protected PublishTelegram.MarketName marketName;
    protected View nextPageButton;
    /**
     * Extra menu titles mapped to their entries. appendMarketGroups adds each key to the group
     * menu with its own listener in groupListeners, and the main menu listener returns false for
     * these titles instead of switching group.
     */
    protected HashMap<String, ArrayList<GroupEntry>> marketGroupMap;
    protected View smartNextButton;
    /**
     * Number of mode-button clicks, persisted under FINANCE_LIST_MODE_COUNT. Once it passes 9 the
     * mode icons use the plain drawables instead of the dotted ones.
     */
    protected int modeClickCount;
    protected View smartPrevButton;
    /**
     * Side length in pixels of the square edit and mode buttons; onCreateView sets it to 30
     * ratio-width units before the buttons are set up.
     */
    protected int buttonSize;
    protected View editButton;
    protected View modeButton;
    private LinearLayout bottomLayout;
    /**
     * Group id to group name, loaded from secondaryDataSource in loadGroupData; getGroupName
     * starts from this value and the edit screen receives it as GroupName.
     */
    protected Bundle groupNames;
    /**
     * One listener per market-group title, rebuilt by appendMarketGroups on each menu opening and
     * handed to the group menu dialog.
     */
    protected Map<String, DratetoDialog.DialogBuilder.ItemSelectListener> groupListeners;
    /**
     * Code to STKItem, rebuilt together with the placeholder rows. On a custom list with a broker
     * selection in layout style 0, the detail screen reads it in positionList order instead of
     * itemData.
     */
    protected Bundle stockItemBundle;
    /**
     * Code to the I_A0 tag value from the last query reply; it is replaced on every reply, but
     * only when the configuration marks a special group.
     */
    protected HashMap<String, String> specialTagMap;
    /**
     * Code to row index in itemData. Push payloads and query replies find their row through it, so
     * it must be rebuilt whenever positionList changes order or contents; clearing it makes later
     * pushes for those codes find no row.
     */
    protected Bundle positionBundle;
    public Boolean isCustomList;
    /**
     * Codes in the order the rows are shown; sorting, paging and group switches replace the array.
     */
    protected String[] positionList;
    /**
     * Codes in load order, before any sort. Replies are merged into originalItemData by this
     * order, and it also sets the list view's columns; a page change sets it to null so the next
     * reply starts a new order.
     */
    protected String[] originalPositionList;
    /**
     * Rows as displayed, indexed by the values in positionBundle; several handlers replace the
     * list object itself, so code holding an old reference may see stale rows.
     */
    protected ArrayList<STKItem> itemData;
    /**
     * Items from the last market or broker query reply; HANDLER_UPDATE_DATA copies them into
     * itemData, and an empty reply leaves it null.
     */
    protected ArrayList<STKItem> queryData;
    /**
     * Unsorted master copy of the rows. updatePositionList sorts from it, pushes are mirrored into
     * it, and soundData is rebuilt from copies of it after a group switch.
     */
    protected ArrayList<STKItem> originalItemData;
    /**
     * Copies of the rows fed to FinanceSpeaker. Entries sit at the same indexes as positionBundle,
     * because the custom-query callback replaces them with soundData.set(position, item).
     */
    protected ArrayList<STKItem> soundData;
    /**
     * Only saved into and restored from the instance state.
     */
    private Bundle twPositionBundle;
    /**
     * Current group. "MyStock" marks the broker list, ids containing "smart" mark strategy groups,
     * and ids made only of upper-case letters are handled as cloud groups by getCustomLimit and
     * stockCodeBack.
     */
    protected String groupId;
    /**
     * Group ids in menu order, parallel to groupTitles; built by loadGroupData and indexed by menu
     * and page positions.
     */
    protected String[] groupIds;
    protected FinanceSpeaker soundManager;
    /**
     * Market code used for range queries and push subscription. handleMessage code 1 sets it to
     * "01", and the value "0501" turns on isCurrencyMarket in onCreateView.
     */
    protected String marketType;
    protected String queryFields;
    /**
     * Rows of [market key, comma-joined codes, flag] from mergeStocksByServiceType. While a row's
     * flag equals "NO" (ignoring case), the next reply for that row fills soundData and sets it to
     * "YES"; deletion, onDestroyView and onDetach set every flag back to "NO".
     */
    protected String[][] stockGroupTable;
    protected View actionBarView;
    /**
     * Group picker created anew on each title click; kept so that later steps, including
     * stockCodeBack on a switch, can dismiss it.
     */
    protected CustomDialog groupMenuDialog;
    /**
     * Titles parallel to groupIds; when logged in, the last entry is the localized BACK_LIST_TITLE
     * for the broker list.
     */
    protected String[] groupTitles;
    /**
     * Group info entries split on "@", read by getGroupName and getMenuTitles as "id:encodedName"
     * or "name<id>:encodedName", with the strategy entries appended. The text after the first ":"
     * is URL-decoded as UTF-8.
     */
    protected String[] groupInfoList;
    protected FinanceListController listController;
    /**
     * Plain titles of the most recent group menu, before market-group titles are appended.
     */
    protected String[] menuTitles;

    /**
     * Request ids of custom-stock queries in flight. A reply is applied only when its id is
     * listed, and a group change clears the list so replies for the old group are ignored.
     */
    protected List<Integer> pendingRequestIds = new ArrayList<>();
    /**
     * Group payload last sent by the long-press delete: the remaining codes, possibly followed by
     * the group info string, after optional translation.
     */
    protected String customListString = "";
    protected String groupName = "";
    protected boolean hasSmartGroups = false;
    /**
     * True means the next market or broker reply starts a new load order and rebuilds
     * originalPositionList from the reply; false means replies are merged into the existing order.
     */
    protected boolean isOriginal = true;
    /**
     * Count labels for up to five groups, indexed by group number minus one; group "2" uses slot
     * 1.
     */
    private TextView[] groupCountViews = new TextView[5];
    /**
     * While false, onPause turns the fingerprint helper off; onDestroyView resets it to false.
     */
    private boolean isAssistantKept = false;
    private boolean isFirstLoad = true;
    /**
     * Read from CROSS_EXCHANGE_DEFAULT_SWITCH. Together with isCurrencyMarket it shows the
     * cross-exchange button and keeps the page buttons from being set up or hidden.
     */
    protected boolean isCrossExchangeEnabled = false;
    protected boolean isCurrencyMarket = false;
    /**
     * pushHandler consumes and drops every push until a query reply sets this true; group switches
     * set it back to false.
     */
    protected boolean isDataReady = false;
    /**
     * Paging for market lists: totalCount is the server total, count the items on the current
     * page, pageLength the rows per page read from ListCount, startIndex the zero-based page, and
     * totalPage ceil(totalCount / pageLength). With 45 items and 20 per page there are 3 pages,
     * and startIndex 2 starts at offset 40.
     */
    protected int totalCount = 0;
    protected int count = 0;
    protected int totalPage = 0;
    protected int pageLength = 0;
    protected int startIndex = 0;
    /**
     * Markets already subscribed for push, each followed by a comma, e.g. "01,02,";
     * unsubscribePush walks it when marketName is null.
     */
    protected String queriedMarkets = "";
    protected boolean isOverSea = false;
    private boolean isUSQuote = false;
    private boolean isFutures = false;
    private boolean isOption = false;
    private boolean isCNQuote = false;
    private boolean isHKQuote = false;
    private boolean isFirstSwitch = true;
    /**
     * Shown through HANDLER_SHOW_DELAY_ICON. It becomes true only when a market list reply
     * contains a delayed item; custom replies and broker replies clear it.
     */
    protected boolean hasDelayItem = false;
    /**
     * True when the activity's cloud sync took over loading the group, in which case stockCodeBack
     * skips its own query.
     */
    private boolean isCloudSyncHandled = false;
    /**
     * Zero-based page within a strategy group. smartPageCount is the page total from the last
     * reply and starts at 1, so paging buttons stay hidden until a reply reports more pages.
     */
    private int smartPageIndex = 0;
    protected int smartPageCount = 1;
    protected View.OnClickListener titleClickListener;
    /**
     * Set through setExtraCloudGroup; isExtraCloudGroup also returns true when the opening config
     * carries ExtraCloudGroup.
     */
    protected boolean extraCloudGroupFlag = false;
    /**
     * Market-group title to the names of its entries, shown by the dialog as sub-items of that
     * title.
     */
    protected HashMap<String, ArrayList<String>> extraGroupCodes = new HashMap<>();
    /**
     * Handles replies to market range queries and broker-list queries; custom groups use per-row
     * listeners in queryCustomStock instead.
     */
    protected Listener queryCallback;
    /**
     * Receives push notices and payloads once it has been added to NetworkManager after a
     * successful reply; every teardown and group switch removes it.
     */
    protected ResponseHandler pushListener;
    /**
     * Main UI handler. Every case is skipped once the fragment is no longer added, and the
     * callback returns false so the message is not marked as consumed.
     */
    protected Handler handler;
    /**
     * Applies one push update; the message's what field carries the row index and obj the pushed
     * STKItem.
     */
    protected Handler pushHandler;
    /**
     * Merges custom-group query replies into itemData, originalItemData and the list view.
     */
    protected Handler queryDataHandler;
    /**
     * Returning true consumes the click, so an ExpandableListView using this listener does not
     * expand or collapse the group.
     */
    private ExpandableListView.OnGroupClickListener groupClickListener;
    /**
     * Finishes group edits on the main thread: after an add it updates counts, toasts and asks for
     * a sync; after a delete it reloads the group.
     */
    private Handler addToGroupHandler;
    /**
     * Receives list view actions by code: 1 layout complete, 2 open stock detail, 3 long-press
     * menu, 4 open a push alert, 5 remove a push alert, 6 group change, 7 sort, 8 re-query.
     */
    protected ItemActionListener financeEvent;

    /**
     * Builds every listener and handler before onCreate runs, so financeEvent can be attached to
     * the list view and the network callbacks exist before the first query is sent; no view or
     * data is touched here.
     */
    public FinanceListManagerV2() {
        titleClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The broker holdings entry is recognized by its localized title, not by its
                // position in the menu.
                final String backListTitle = PluginRegistry.stockService.getLocalized("BACK_LIST_TITLE");
                // menuTitles keeps the plain titles; appendMarketGroups then adds the market-group
                // titles and fills groupListeners and extraGroupCodes, which the dialog also
                // receives.
                String[] titles = menuTitles = getMenuTitles();
                final String[] menuItems = appendMarketGroups(titles);
                // Loaded on demand; it supplies the CUSTOMER_GROUP_MENU heading of the dialog.
                if (layoutProperties == null) {
                    layoutProperties = AppConfigHelper.getMessageProperties(activity);
                }
                // Asks the activity to refresh its sync button state before the dialog opens.
                if (activity instanceof CloudSyncOperations) {
                    ((CloudSyncOperations) activity).performAction(null, ICloudSyncListener.ActionType.SyncButtonState, null);
                }
                groupMenuDialog = DialogHelper.createListDialog(activity,
                        layoutProperties.getProperty("CUSTOMER_GROUP_MENU", ""), menuItems, extraGroupCodes, true,
                        new DratetoDialog.DialogBuilder.ItemSelectListener() {
                    // Returning true means the choice is handled; false is returned for
                    // market-group titles, whose own listeners in groupListeners do the switch.
                    @Override
                    public boolean onSelect(int position) {
                        // Before any switch, the old group's push subscriptions are cleared:
                        // overseas lists clear service "e", the others clear each market through
                        // unsubscribePush.
                        if (isOverSea) {
                            PublishTelegram.getInstance().sendClearMessage("e");
                        } else {
                            unsubscribePush();
                        }
                        // Removing the push listener and the pending ids keeps late replies and
                        // pushes for the old group away from the rows; leaving extra cloud mode
                        // resets the config flags.
                        NetworkManager.getInstance().removePushListener(pushListener);
                        pendingRequestIds.clear();
                        setExtraCloudGroup(false);
                        // Broker holdings entry: the account's stocks are requested instead of
                        // loading a group, and the sort field and speaker are reset.
                        if (myStockManager != null && myStockManager.isAvailable()
                                && menuItems[position].equals(backListTitle)) {
                            myStockManager.getStockAccount2();
                            if (groupMenuDialog.isShowing()) {
                                groupMenuDialog.dismiss();
                            }
                            // For list types 3 and 4 the list view is also moved to the chosen
                            // position; type 3 views are FinanceGridFragment instances and get the
                            // page directly.
                            if (listController.getListType() == 3) {
                                ((FinanceGridFragment) listController.getListView()).setCurrentPage(position);
                                listController.getListView().isPositionValid(position);
                            } else if (listController.getListType() == 4) {
                                listController.getListView().isPositionValid(position);
                            }
                            // A position equal to groupIds.length falls back to the last id: with
                            // four ids, position 4 maps to index 3.
                            groupId = groupIds[position == groupIds.length ? position - 1 : position];
                            listController.getListView().setSortField(groupId, groupIds);
                            soundData.clear();
                            soundManager.setItems(null);
                            return true;
                        }
                        // Market-group titles are left to their listeners in groupListeners, so
                        // nothing is switched here.
                        if (marketGroupMap != null && marketGroupMap.get(menuItems[position]) != null) {
                            return false;
                        }
                        // Subclasses can take over a title through onMenuItemSelected; when it
                        // returns true the dialog closes and no group switch happens.
                        if (onMenuItemSelected(menuItems[position])) {
                            if (groupMenuDialog != null && groupMenuDialog.isShowing()) {
                                groupMenuDialog.dismiss();
                            }
                            return true;
                        }
                        // Ordinary group: leave broker mode, start a fresh load order, and mark
                        // data not ready so pushes wait for the new reply.
                        isOriginal = true;
                        if (hasMyStock()) {
                            myStockManager.clearSelection();
                        }
                        listController.setMyStockList(false);
                        listController.setCustomList(true);
                        isDataReady = false;
                        groupId = groupIds[position];
                        listController.getListView().setSortField(groupId, groupIds);
                        // Stored under a key built from app version and token. setDefault reads
                        // the id back from this key, so the write must come before the setDefault
                        // call below.
                        SqliteCacheUtil.saveData(activity, "GID_" + CommonInfo.appVersion + "_" + CommonInfo.token, groupId);
                        groupName = getGroupName(groupId);
                        // Layout style 3 finds action bar views by tag; the other layout finds
                        // them by id and redraws the title through HANDLER_UPDATE_TITLE.
                        if (CommonInfo.layoutStyle == 3) {
                            ((TextView) actionBarView.findViewWithTag("Text")).setText(groupName);
                            actionBarView.findViewWithTag("BtnRight").setVisibility(View.VISIBLE);
                        } else {
                            handler.sendEmptyMessage(HANDLER_UPDATE_TITLE);
                            actionBarView.findViewById(R.id.actionbar_edit).setVisibility(View.VISIBLE);
                            setupEditButton();
                        }
                        // Strategy groups cannot be edited, so edit and mode buttons hide; the
                        // paging buttons show only when the last reply reported more than one
                        // page.
                        if (groupId.contains("smart")) {
                            if (smartPageCount > 1) {
                                if (editButton != null) {
                                    editButton.setVisibility(View.GONE);
                                }
                                if (modeButton != null) {
                                    modeButton.setVisibility(View.GONE);
                                }
                                if (smartNextButton != null) {
                                    smartNextButton.setVisibility(View.VISIBLE);
                                }
                                if (smartPrevButton != null) {
                                    smartPrevButton.setVisibility(View.VISIBLE);
                                }
                            } else {
                                if (editButton != null) {
                                    editButton.setVisibility(View.GONE);
                                }
                                if (modeButton != null) {
                                    modeButton.setVisibility(View.GONE);
                                }
                                if (smartNextButton != null) {
                                    smartNextButton.setVisibility(View.GONE);
                                }
                                if (smartPrevButton != null) {
                                    smartPrevButton.setVisibility(View.GONE);
                                }
                            }
                            updateSmartPageButtonState();
                        } else {
                            if (editButton != null) {
                                editButton.setVisibility(View.VISIBLE);
                            }
                            if (modeButton != null) {
                                modeButton.setVisibility(View.VISIBLE);
                            }
                            if (smartNextButton != null) {
                                smartNextButton.setVisibility(View.GONE);
                            }
                            if (smartPrevButton != null) {
                                smartPrevButton.setVisibility(View.GONE);
                            }
                        }
                        // setDefault(SET_DEFAULT_SWITCH) loads the stored id, builds placeholder
                        // rows for it and starts the query, the cloud sync or the strategy page
                        // request.
                        listController.getListView().setEditable(false);
                        setDefault(SET_DEFAULT_SWITCH);
                        listController.getListView().isPositionValid(position);
                        if (groupMenuDialog != null && groupMenuDialog.isShowing()) {
                            groupMenuDialog.dismiss();
                        }
                        listController.getListView().setTitle(null);
                        // soundData is rebuilt from the new placeholder rows so it has one entry
                        // per row before any reply arrives; the custom-query callback replaces its
                        // entries by row index.
                        soundData.clear();
                        soundManager.setItems(null);
                        if (originalItemData != null) {
                            for (int i = 0; i < originalItemData.size(); i++) {
                                STKItem item = new STKItem();
                                StockItemHelper.copy(item, originalItemData.get(i));
                                soundData.add(item);
                            }
                        }
                        return true;
                    }
                }, groupListeners, menuDropDownMode);
                // In drop-down mode the hosting MainActivity configures the dialog before it is
                // shown.
                if (menuDropDownMode) {
                    ((MainActivity) activity).configureDialog(groupMenuDialog, dropDownMode);
                }
                groupMenuDialog.show();
            }
        };
        queryCallback = new Listener() {
            @Override
            public void onMessage(TelegramResponse data) {
                // The progress is dismissed before the attachment check, so it closes even when
                // the reply is dropped.
                functionHost.dismissProgressDialog();
                if (!isAdded()) {
                    return;
                }
                // Success needs both errorCode and resultCode to be zero; anything else shows the
                // server's message as a toast.
                if (data.errorCode == 0 && data.resultCode == 0) {
                    // The raw bytes are copied before parsing.
                    StockBatch result = ParserTelegram.parse(ParserTelegram.ParserType.QUERY,
                            AppConfigHelper.copyAll(data.rawData));
                    int total = totalCount = result.totalCount;
                    count = result.items.size();
                    // Example: a total of 45 with pageLength 20 gives ceil(2.25) = 3 pages.
                    totalPage = (int) Math.ceil((double) total / pageLength);
                    // Special groups keep each code's I_A0 tag; the map is replaced on every
                    // reply.
                    if (isSpecialGroup()) {
                        specialTagMap = new HashMap<>();
                        for (int i = 0; i < result.items.size(); i++) {
                            specialTagMap.put(result.items.get(i).code, (String) result.items.get(i).specialTag.get("I_A0"));
                        }
                    }
                    if (count > 0) {
                        AppLog.log("FinanceListManagerV2::queryTW->isOriginal=" + isOriginal + ",originalPositionList="
                                + (originalPositionList == null ? "*null" : Arrays.toString(originalPositionList)));
                        queryData = result.items;
                        String[] codes = new String[queryData.size()];
                        positionBundle.clear();
                        Bundle originalPositions = new Bundle();
                        // An item of a market whose connect flag is "0" gets that market's
                        // not-connected text as its error; the detail action later refuses to open
                        // rows that carry an error.
                        for (int i = 0; i < queryData.size(); i++) {
                            STKItem item = queryData.get(i);
                            if (MarketType.isUS(item.marketType) && CommonInfo.usConnectFlag.equals("0")) {
                                item.error = AppConfigHelper.getMessageProperties(activity).getProperty("NO_CONNECT_US");
                            } else if (MarketType.isHK(item.marketType) && CommonInfo.hkConnectFlag.equals("0")) {
                                item.error = AppConfigHelper.getMessageProperties(activity).getProperty("NO_CONNECT_HK");
                            } else if (MarketType.isCN(item.marketType) && CommonInfo.cnConnectFlag.equals("0")) {
                                item.error = AppConfigHelper.getMessageProperties(activity).getProperty("NO_CONNECT_CN");
                            }
                        }
                        for (int i = 0; i < queryData.size(); i++) {
                            STKItem item = queryData.get(i);
                            if (MarketType.isUS(item.marketType) && CommonInfo.usConnectFlag.equals("0")) {
                                item.error = AppConfigHelper.getMessageProperties(activity).getProperty("NO_CONNECT_US");
                            } else if (MarketType.isHK(item.marketType) && CommonInfo.hkConnectFlag.equals("0")) {
                                item.error = AppConfigHelper.getMessageProperties(activity).getProperty("NO_CONNECT_HK");
                            } else if (MarketType.isCN(item.marketType) && CommonInfo.cnConnectFlag.equals("0")) {
                                item.error = AppConfigHelper.getMessageProperties(activity).getProperty("NO_CONNECT_CN");
                            }
                        }
                        // Merge or rebuild: with an existing load order, each code is mapped to
                        // its index in it; otherwise the reply's own order becomes the load order,
                        // the columns are set from it and originalItemData starts empty.
                        if (!isOriginal && originalPositionList != null) {
                            for (int i = 0; i < originalPositionList.length; i++) {
                                originalPositions.putInt(originalPositionList[i], i);
                            }
                        } else {
                            isOriginal = true;
                            originalPositionList = new String[queryData.size()];
                            int i = 0;
                            for (STKItem item : queryData) {
                                originalPositionList[i] = item.code;
                                i++;
                            }
                            listController.getListView().setColumns(originalPositionList);
                            originalItemData = new ArrayList<>();
                        }
                        // The delay icon applies only to market lists; custom and broker lists
                        // clear the flag.
                        boolean isCustom = listController.isCustomList();
                        for (int i = 0; i < queryData.size(); i++) {
                            STKItem item = new STKItem();
                            // Each row is a fresh copy, so later pushes into originalItemData do
                            // not reach queryData.
                            StockItemHelper.copyAll(item, queryData.get(i), Boolean.TRUE);
                            if (!isCustom && !listController.isMyStockList()) {
                                if (CommonInfo.isDelayItem(item)) {
                                    hasDelayItem = true;
                                }
                            } else {
                                hasDelayItem = false;
                            }
                            codes[i] = item.code;
                            // Row indexes follow the reply order, so push payloads are routed by
                            // the server's ordering.
                            positionBundle.putInt(item.code, i);
                            // The merge looks each code up by its original index. Codes not found
                            // (-1) are skipped, except on the broker list, where they are appended.
                            if (!isOriginal) {
                                int originalPosition = originalPositions.getInt(item.code, -1);
                                if (originalPosition != -1) {
                                    StockItemHelper.update(originalItemData.get(originalPosition), item);
                                } else if (listController.isMyStockList()) {
                                    originalPositionList = Arrays.copyOf(originalPositionList, originalPositionList.length + 1);
                                    originalPositionList[originalPositionList.length - 1] = item.code;
                                    originalPositions.putInt(item.code, originalPositionList.length - 1);
                                    originalItemData.add(item);
                                    listController.getListView().setColumns(originalPositionList);
                                }
                            } else {
                                originalPositionList[i] = item.code;
                                originalItemData.add(item);
                            }
                        }
                        AppLog.log("queryTW() == setup originalItemData finish == originalItemData size = "
                                + (originalItemData == null ? "null" : String.valueOf(originalItemData.size())));
                        // Posted once after the loop, so the icon reflects every item of the page.
                        handler.sendEmptyMessage(HANDLER_SHOW_DELAY_ICON);
                        // Later replies merge into this order until a page change or group switch
                        // sets isOriginal again.
                        isOriginal = false;
                        // containsPushListener keeps the listener from being added twice across
                        // pages.
                        if (!NetworkManager.getInstance().containsPushListener(pushListener)) {
                            NetworkManager.getInstance().addPushListener(pushListener);
                        }
                        // Subscribes the page's codes for push; overseas lists use service "e",
                        // the others the market's code service.
                        PublishTelegram telegram = PublishTelegram.getInstance();
                        if (isOverSea) {
                            telegram.sendStockArray("e", codes);
                        } else {
                            telegram.sendStockArray(telegram.getCodeServiceType(marketType, false), codes);
                        }
                        // Remembers the market for unsubscribePush: an empty string becomes "01,"
                        // and a second "01" adds nothing.
                        if (marketType != null && !queriedMarkets.contains(marketType)) {
                            queriedMarkets = queriedMarkets + marketType + ",";
                        }
                        isDataReady = true;
                    } else {
                        // An empty page leaves queryData null, so HANDLER_UPDATE_DATA shows an
                        // empty list.
                        queryData = null;
                    }
                    // Posted for both outcomes so the list view redraws on the handler's thread.
                    handler.sendEmptyMessage(HANDLER_UPDATE_DATA);
                } else {
                    ToastUtil.showMessage(activity, data.message);
                    functionHost.dismissProgressDialog();
                }
            }

            @Override
            public void onDisconnect() {
                functionHost.dismissProgressDialog();
                if (!isAdded()) {
                    return;
                }
                // A lost connection shows the timeout text as a toast if the fragment is still
                // added.
                ToastUtil.showMessage(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            }
        };
        pushListener = new ResponseHandler() {
            // Shows the notice, then takes the code from the seventh "@@" field of the part after
            // the first ";". For "N;a@@b@@c@@d@@e@@f@@X1" that is "X1", and a code on this list
            // triggers HANDLER_UPDATE_PUSH_MESSAGE. Content too short for this throws and is only
            // printed.
            @Override
            public void onNotice(String command, String content) {
                functionHost.showAlert(activity, content);
                try {
                    String[] fields = content.split(";")[1].split("@@");
                    if (listController.isActive()) {
                        if (positionBundle != null && positionBundle.containsKey(fields[6])) {
                            handler.sendEmptyMessage(HANDLER_UPDATE_PUSH_MESSAGE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Each payload is parsed as one item. Only codes present in positionBundle are
            // forwarded, with the row index as what, so pushHandler applies them on its own
            // thread.
            @Override
            public void onPayload(String command, String content, byte[] data) {
                STKItem item = ParserTelegram.parse(ParserTelegram.ParserType.PUSH, AppConfigHelper.copyAll(data)).items
                        .get(0);
                if (positionBundle.containsKey(item.code)) {
                    Message message = new Message();
                    message.what = positionBundle.getInt(item.code);
                    message.obj = item;
                    pushHandler.sendMessage(message);
                }
            }
        };
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                if (!isAdded()) {
                    return false;
                }
                switch (message.what) {
                    // Rebuilds itemData as fresh copies of queryData; a null queryData leaves an
                    // empty list.
                    case HANDLER_UPDATE_DATA: {
                        if (itemData != null) {
                            itemData.clear();
                        } else {
                            itemData = new ArrayList<>();
                        }
                        if (queryData != null) {
                            for (int i = 0; i < queryData.size(); i++) {
                                STKItem item = new STKItem();
                                StockItemHelper.copyAll(item, queryData.get(i), Boolean.TRUE);
                                itemData.add(item);
                            }
                        }
                        // This runs only on the first load that returns data.
                        if (stockItemBundle == null && positionList != null && queryData != null) {
                            // Entries are added in positionList order; codes missing from the
                            // reply get no entry.
                            stockItemBundle = new Bundle();
                            for (int i = 0; i < positionList.length; i++) {
                                for (STKItem item : queryData) {
                                    if (positionList[i].equals(item.code)) {
                                        stockItemBundle.putParcelable(positionList[i], item);
                                        break;
                                    }
                                }
                            }
                        }
                        AppLog.log("===== HANDLER_UPDATE_DATA(mItemData) =====");
                        if (itemData == null) {
                            AppLog.log("null");
                        } else if (itemData.isEmpty()) {
                            AppLog.log("empty");
                        } else {
                            AppLog.log("mItemData size == " + itemData.size());
                        }
                        AppLog.log("============================");
                        // The rows are handed to the view before the empty view is evaluated, the
                        // items appended and the redraw requested.
                        listController.getListView().setStockItems(itemData);
                        listController.getListView().showEmptyView();
                        listController.getListView().appendItems(itemData);
                        listController.getListView().notifyDataChanged();
                        // Paging buttons follow the totalCount of the reply just applied.
                        updatePageButtons();
                        break;
                    }
                    case HANDLER_HIDE_BOTTOM_LAYOUT: {
                        // Besides GONE, height and bottom margin are zeroed so the layout reserves
                        // no space.
                        bottomLayout.setVisibility(View.GONE);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
                        layoutParams.height = 0;
                        layoutParams.bottomMargin = 0;
                        break;
                    }
                    case HANDLER_UPDATE_PUSH_MESSAGE:
                        // Push alert badges live in SettingsStore under PUSH_DATA and are re-read
                        // into the view on each update.
                        listController.getListView().restoreState(SettingsStore.extras.getBundle("PUSH_DATA"));
                        listController.getListView().notifyDataChanged();
                        break;
                    case HANDLER_REMOVE_PUSH_MESSAGE: {
                        // arg1 is the row and arg2 the alert index within that row's list. The
                        // shortened list is written back before the view reloads it; errors such
                        // as an index out of range are ignored.
                        Bundle pushData = SettingsStore.extras.getBundle("PUSH_DATA");
                        if (pushData != null) {
                            try {
                                ArrayList<Bundle> alerts = pushData.getParcelableArrayList(positionList[message.arg1]);
                                if (alerts != null) {
                                    alerts.remove(message.arg2);
                                    pushData.putSerializable(positionList[message.arg1], alerts);
                                    SettingsStore.extras.putBundle("PUSH_DATA", pushData);
                                    listController.getListView().restoreState(SettingsStore.extras.getBundle("PUSH_DATA"));
                                    listController.getListView().notifyDataChanged();
                                }
                            } catch (Exception e) {}
                        }
                        break;
                    }
                    case HANDLER_NOTIFY_DATA_CHANGED:
                        listController.getListView().notifyDataChanged();
                        break;
                    // Resets the view to the current itemData, then sets button visibility by
                    // group kind: strategy, extra cloud or normal.
                    case SET_ADAPTER: {
                        AppLog.log("===== SET_ADAPTER(mItemData) =====");
                        if (itemData == null) {
                            AppLog.log("null");
                        } else if (itemData.isEmpty()) {
                            AppLog.log("empty");
                        } else {
                            AppLog.log("mItemData size == " + itemData.size());
                        }
                        AppLog.log("=====================");
                        if (listController != null) {
                            listController.getListView().clearData();
                            listController.getListView().setStockItems(itemData);
                            listController.getListView().showEmptyView();
                        }
                        if (groupId != null) {
                            if (groupId.contains("smart")) {
                                if (smartPageCount > 1) {
                                    if (editButton != null) {
                                        editButton.setVisibility(View.GONE);
                                    }
                                    if (modeButton != null) {
                                        modeButton.setVisibility(View.GONE);
                                    }
                                    if (smartNextButton != null) {
                                        smartNextButton.setVisibility(View.VISIBLE);
                                    }
                                    if (smartPrevButton != null) {
                                        smartPrevButton.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    if (editButton != null) {
                                        editButton.setVisibility(View.GONE);
                                    }
                                    if (modeButton != null) {
                                        modeButton.setVisibility(View.GONE);
                                    }
                                    if (smartNextButton != null) {
                                        smartNextButton.setVisibility(View.GONE);
                                    }
                                    if (smartPrevButton != null) {
                                        smartPrevButton.setVisibility(View.GONE);
                                    }
                                }
                                updateSmartPageButtonState();
                            } else if (isExtraCloudGroup()) {
                                if (editButton != null) {
                                    editButton.setVisibility(View.INVISIBLE);
                                }
                                if (modeButton != null) {
                                    modeButton.setVisibility(View.VISIBLE);
                                }
                                if (smartNextButton != null) {
                                    smartNextButton.setVisibility(View.GONE);
                                }
                                if (smartPrevButton != null) {
                                    smartPrevButton.setVisibility(View.GONE);
                                }
                            } else {
                                if (editButton != null) {
                                    editButton.setVisibility(View.VISIBLE);
                                }
                                if (modeButton != null) {
                                    modeButton.setVisibility(View.VISIBLE);
                                }
                                if (smartNextButton != null) {
                                    smartNextButton.setVisibility(View.GONE);
                                }
                                if (smartPrevButton != null) {
                                    smartPrevButton.setVisibility(View.GONE);
                                }
                                onShowNormalList();
                            }
                        }
                        break;
                    }
                    case HANDLER_QUERY_CUSTOM_STOCK_DELAY:
                        AppLog.log("HANDLER_QUERY_CUSTOM_STOCK_DELAY");
                        // true asks queryCustomStock for a redraw 500 ms after the requests are
                        // sent.
                        queryCustomStock(true);
                        break;
                    case HANDLER_OPEN_PUSH_DETAIL: {
                        // Opens the alert at index arg2 of row arg1: its SN and TYPE are read, the
                        // alert is removed and saved back, and a PersonalMessageDetail event is
                        // sent with Act and Sn.
                        Bundle pushData = SettingsStore.extras.getBundle("PUSH_DATA");
                        if (pushData != null) {
                            ArrayList<Bundle> alerts = pushData.getParcelableArrayList(positionList[message.arg1]);
                            if (alerts != null) {
                                String sn = alerts.get(message.arg2).getString("SN");
                                String type = alerts.get(message.arg2).getString("TYPE");
                                alerts.remove(message.arg2);
                                pushData.putSerializable(positionList[message.arg1], alerts);
                                SettingsStore.extras.putBundle("PUSH_DATA", pushData);
                                Bundle detail = new Bundle();
                                detail.putString("Act", type);
                                detail.putString("Sn", sn);
                                sendEventManagerEvent("PersonalMessageDetail", detail);
                            }
                        }
                        break;
                    }
                    case HANDLER_UPDATE_LIST:
                        if (listController != null) {
                            listController.getListView().notifyDataChanged();
                        }
                        break;
                    case HANDLER_SET_DEFAULT:
                        // Posted after a deletion so the group is reloaded from storage with
                        // SET_DEFAULT_INIT.
                        setDefault(SET_DEFAULT_INIT);
                        break;
                    case HANDLER_SHOW_DELAY_ICON:
                        // functionHost shows the delay icon only while hasDelayItem is true.
                        functionHost.setVisible(hasDelayItem);
                        break;
                    case HANDLER_SHOW_MESSAGE_DIALOG: {
                        // Empty or null text shows no dialog.
                        String text = (String) message.obj;
                        if (!TextUtils.isEmpty(text)) {
                            DialogHelper.createMessageDialog(activity, text).show();
                        }
                        break;
                    }
                    case HANDLER_SHOW_TOAST: {
                        functionHost.dismissProgressDialog();
                        String text = (String) message.obj;
                        if (!TextUtils.isEmpty(text)) {
                            Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
                        }
                        break;
                    }
                    case HANDLER_NO_MATCH_DATA:
                        // The progress closes before the no-match alert opens; its button only
                        // dismisses the dialog.
                        functionHost.dismissProgressDialog();
                        DialogHelper.createAlertDialog(activity, android.R.drawable.ic_dialog_alert,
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
                    case HANDLER_TIMEOUT:
                        functionHost.dismissProgressDialog();
                        DialogHelper.createMessageDialog(activity,
                                layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"), null).show();
                        // Removes every queued message, including delayed queries, so nothing runs
                        // after the timeout dialog.
                        handler.removeCallbacksAndMessages(null);
                        break;
                    case HANDLER_ONLY_UPDATE_DATA:
                        // message.obj, when given, replaces itemData (the sort action passes the
                        // view's rows); the view is redrawn without a new query.
                        if (listController != null) {
                            if (message.obj != null) {
                                itemData = (ArrayList<STKItem>) message.obj;
                            }
                            AppLog.log("===== HANDLER_ONLY_UPDATE_DATA(mItemData) =====");
                            if (itemData == null) {
                                AppLog.log("null");
                            } else if (itemData.isEmpty()) {
                                AppLog.log("empty");
                            } else {
                                AppLog.log("mItemData size == " + itemData.size());
                            }
                            AppLog.log("=================================");
                            listController.getListView().clearData();
                            listController.getListView().setStockItems(itemData);
                            listController.getListView().notifyDataChanged();
                        }
                        break;
                    case HANDLER_QUERY_STOCK_AFTER_SCROLL:
                        // false skips the delayed redraw; the strategy page buttons are refreshed
                        // because a page change also ends here.
                        AppLog.log("HANDLER_QUERY_STOCK_AFTER_SCROLL");
                        queryCustomStock(false);
                        updateSmartPageButtonState();
                        break;
                    case HANDLER_UPDATE_TITLE:
                        updateTitle(groupName);
                        break;
                    case HANDLER_SEND_TELEGRAM:
                        // Removing queued duplicates first means a burst of requests sends a
                        // single query.
                        handler.removeMessages(HANDLER_SEND_TELEGRAM);
                        sendTelegram();
                        break;
                    case HANDLER_QUERY_SMART_GROUP:
                        // Requests the current strategy page for the current groupId.
                        querySmartGroup(groupId);
                        break;
                    case HANDLER_SMART_NEXT_PAGE:
                        // Stays on the last page: with 3 pages, index 2 does not advance.
                        // positionBundle is cleared so pushes for the old page's codes find no row
                        // while the new page loads.
                        if (smartPageIndex + 1 < smartPageCount) {
                            smartPageIndex++;
                            positionBundle.clear();
                            handler.sendEmptyMessage(HANDLER_QUERY_SMART_GROUP);
                        }
                        break;
                    case HANDLER_SMART_PREV_PAGE:
                        // Equivalent to smartPageIndex > 0, so the first page does not go back.
                        if (smartPageIndex + 1 > 1) {
                            smartPageIndex--;
                            positionBundle.clear();
                            handler.sendEmptyMessage(HANDLER_QUERY_SMART_GROUP);
                        }
                        break;
                    case HANDLER_TRACK_GROUP:
                        // Records the shown group id as a behavior event.
                        BehaviorUtility.getInstance().addSimpleEvent("FinanceListManagerA", "grp_id", groupId);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        pushHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // Pushes arriving before a reply has set isDataReady are consumed and dropped.
                if (!isDataReady) {
                    return true;
                }
                int position = message.what;
                STKItem item = (STKItem) message.obj;
                try {
                    if (listController.isActive()) {
                        boolean isDealChanged;
                        // A sound is prepared only when sound is enabled, the row lies within
                        // positionList and FlagStore enables it for this group and code.
                        if (CommonInfo.enableSound && position < positionList.length
                                && FlagStore.isEnabled(activity, groupId, itemData.get(position).code)) {
                            String deal = item.deal;
                            if (AppConfigHelper.needFormatDeal(activity, itemData.get(position))) {
                                // The deal is reformatted from the row's tags unless the push
                                // itself carries the I_E3 tag.
                                if (item.specialTag == null || !item.specialTag.containsKey("I_E3")) {
                                    deal = StockItemHelper.formatDeal(itemData.get(position).specialTag, item.deal);
                                }
                            }
                            // A changed deal marks the row for sound and stores the new deal:
                            // 101.5 to 102 counts as a change, 102 to 102 does not.
                            if (!deal.equals(itemData.get(position).deal)) {
                                itemData.get(position).soundOn = true;
                                itemData.get(position).deal = deal;
                                isDealChanged = true;
                            } else {
                                isDealChanged = false;
                            }
                        } else {
                            isDealChanged = false;
                        }
                        // The speaker receives the current row merged with a copy of the push, and
                        // only when the deal changed.
                        STKItem pushItem = new STKItem();
                        STKItem soundItem = new STKItem();
                        StockItemHelper.copy(pushItem, item);
                        StockItemHelper.copy(soundItem, itemData.get(position));
                        StockItemHelper.update(soundItem, pushItem);
                        if (isDealChanged) {
                            soundManager.setItem(position, soundItem);
                        }
                    }
                    // Mirrors the push into every load-order entry with the same code, so a later
                    // sort shows current values.
                    if (originalPositionList != null) {
                        for (int i = 0; i < originalPositionList.length; i++) {
                            if (originalPositionList[i].equals(item.code)) {
                                StockItemHelper.copyAll(originalItemData.get(i), item, Boolean.TRUE);
                            }
                        }
                    }
                    // The row is redrawn with the push whether or not the list is active.
                    listController.getListView().updateItem(position, item, true);
                } catch (Exception e) {
                    // Failures such as a row index from an older list are swallowed.
                    if (DEBUG) {
                        Log.e("QuoteList", "Exception on handle push data!", e);
                    }
                }
                return true;
            }
        });
        queryDataHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // message.what is the request id, or 0 for a group built from a not-connected
                // market; it is only logged.
                AppLog.log("==handlerQueryData(" + message.what + ")==");
                StockBatch result = (StockBatch) message.obj;
                Bundle originalPositions = new Bundle();
                if (originalPositionList != null) {
                    for (int i = 0; i < originalPositionList.length; i++) {
                        originalPositions.putInt(originalPositionList[i], i);
                    }
                }
                for (STKItem item : result.items) {
                    // Bundle.getInt returns 0 for a code absent from positionBundle, so every code
                    // in the result is expected to be on the current list.
                    int position = positionBundle.getInt(item.code);
                    listController.getListView().updateItem(position, item, false);
                    // The reply updates the displayed row and, through the load-order map, the
                    // matching originalItemData entry.
                    StockItemHelper.update(itemData.get(position), item);
                    int originalPosition = originalPositions.getInt(item.code, -1);
                    if (originalPosition != -1) {
                        StockItemHelper.update(originalItemData.get(originalPosition), item);
                    }
                }
                // Custom group replies clear the delay flag and refresh the icon.
                hasDelayItem = false;
                handler.sendEmptyMessage(HANDLER_SHOW_DELAY_ICON);
                updatePageButtons();
                listController.getListView().refreshView();
                // Runs after the row updates, so the appended items carry the new values.
                listController.getListView().appendItems(result.items);
                return true;
            }
        });
        groupClickListener = new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
                return true;
            }
        };
        addToGroupHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                // obj is a String array whose layout depends on the message: after an add it is
                // name, codes, group index; after a delete it is name, group id, codes.
                String[] data = (String[]) message.obj;
                int what = message.what;
                if (what != MSG_ADD_TO_GROUP_COMPLETE) {
                    // A delete reloads only while a custom list is shown; the row flags go back to
                    // "NO" so the reload refills soundData.
                    if (what == MSG_DELETE_COMPLETE && listController.isCustomList()) {
                        if (stockGroupTable != null) {
                            for (int i = 0; i < stockGroupTable.length; i++) {
                                stockGroupTable[i][2] = "NO";
                            }
                        }
                        handler.sendEmptyMessage(HANDLER_SET_DEFAULT);
                    }
                } else {
                    // Saves the group locally and to the phone database, then shows the new count
                    // in the slot for the group number and toasts the stock and list names.
                    String gsn = message.getData().getString("GSN");
                    String codes = data[1];
                    String groupIndex = data[2];
                    primaryDataSource.saveGroup(activity, message.getData().getString("GSN"), data[1], null);
                    StockAppUtils.updateToPhoneDatabase(activity, gsn, codes);
                    groupCountViews[Integer.valueOf(groupIndex).intValue() - 1]
                            .setText(String.valueOf(primaryDataSource.countGroupStocks(groupIndex)));
                    String format = layoutProperties.getProperty("ADD_PRODUCT_TO_GROUP_COMPLETE");
                    Toast.makeText(activity, String.format(format, data[0], secondaryDataSource.getListName(activity, data[2])),
                            Toast.LENGTH_SHORT).show();
                    // When the count reaches the limit chosen by getCustomLimit, the count's frame
                    // gets the alarm background.
                    int limit = getCustomLimit();
                    if (primaryDataSource.countGroupStocks(groupIndex) == limit) {
                        ((FrameLayout) groupCountViews[Integer.valueOf(groupIndex).intValue() - 1].getParent())
                                .setBackgroundResource(R.drawable.phone_alarm_d);
                    }
                    // With showCrosshair the cached name list and the group's list entry are
                    // removed.
                    if (CommonInfo.showCrosshair) {
                        SqliteCacheUtil.deleteData(activity, "LIST_STK_NAME_" + CommonInfo.appVersion + "_" + CommonInfo.token);
                        secondaryDataSource.removeList(activity, groupIndex);
                    }
                    // Lets the activity sync the edited group.
                    if (activity instanceof CloudSyncOperations) {
                        ((CloudSyncOperations) activity).performAction(groupIndex, ICloudSyncListener.ActionType.Edit,
                                new ICloudSyncListener() {});
                    }
                }
                // The progress closes for every message, handled or not.
                functionHost.dismissProgressDialog();
            }
        };
        financeEvent = new ItemActionListener() {
            @Override
            public void onAction(int action, Bundle bundle, Object extra) {
                // Layout complete: a query is sent only if the market's server is connected;
                // overseas lists check server "E". Nothing is sent without a marketType.
                if (action == 1) {
                    AppLog.log("FinanceEventImpl.ACTION_LAYOUT_COMPLETE");
                    if (marketType != null) {
                        if (isOverSea && NetworkManager.getInstance().isConnected("E")) {
                            handler.sendEmptyMessage(HANDLER_SEND_TELEGRAM);
                        } else if (NetworkManager.getInstance().isConnected(
                                PublishTelegram.getInstance().getCodeServiceType(marketType, true))) {
                            handler.sendEmptyMessage(HANDLER_SEND_TELEGRAM);
                        }
                    }
                } else if (action == 2) {
                    // Opens stock detail with the rows as ItemSet and the tapped index. A row
                    // carrying an error, such as a not-connected market, does not open.
                    int position = bundle.getInt("ItemPosition");
                    Bundle event = new Bundle();
                    event.putString("FunctionType", "EventManager");
                    event.putString("FunctionEvent", "StockDetail");
                    Bundle config = new Bundle();
                    if (CommonInfo.layoutStyle == 0) {
                        // In layout style 0 a custom config with a broker selection builds the
                        // list from stockItemBundle in positionList order and marks the detail as
                        // Custom; otherwise itemData is passed.
                        if (configBundle.getBoolean("Custom", false) && hasMyStock()) {
                            ArrayList<STKItem> list = new ArrayList<>();
                            for (String code : positionList) {
                                list.add((STKItem) stockItemBundle.getParcelable(code));
                            }
                            config.putParcelableArrayList("ItemSet", list);
                            if (list.get(position).error != null) {
                                return;
                            }
                            config.putBoolean("Custom", true);
                        } else {
                            if (itemData.get(position).error != null) {
                                return;
                            }
                            config.putParcelableArrayList("ItemSet", itemData);
                        }
                    } else {
                        if (itemData.get(position).error != null) {
                            return;
                        }
                        config.putParcelableArrayList("ItemSet", itemData);
                    }
                    config.putInt("ItemPosition", position);
                    event.putBundle("Config", config);
                    functionHost.loadState(event);
                } else if (action == 5) {
                    // Removes one alert from the row's list in PUSH_DATA and redraws; an absent or
                    // empty list is left alone.
                    int position = bundle.getInt("ItemPosition");
                    int alertPosition = bundle.getInt("AlertPosition");
                    Bundle pushData = SettingsStore.extras.getBundle("PUSH_DATA");
                    if (pushData != null) {
                        ArrayList<Bundle> alerts = pushData.getParcelableArrayList(positionList[position]);
                        if (alerts != null && !alerts.isEmpty()) {
                            alerts.remove(alertPosition);
                            pushData.putSerializable(positionList[position], alerts);
                            SettingsStore.extras.putBundle("PUSH_DATA", pushData);
                            listController.getListView().notifyDataChanged();
                        }
                    }
                } else if (action == 4) {
                    // Same steps as HANDLER_OPEN_PUSH_DETAIL, but the row and alert positions come
                    // from the bundle.
                    int position = bundle.getInt("ItemPosition");
                    int alertPosition = bundle.getInt("AlertPosition");
                    Bundle pushData = SettingsStore.extras.getBundle("PUSH_DATA");
                    if (pushData != null) {
                        ArrayList<Bundle> alerts = pushData.getParcelableArrayList(positionList[position]);
                        if (alerts != null) {
                            String sn = alerts.get(alertPosition).getString("SN");
                            String type = alerts.get(alertPosition).getString("TYPE");
                            alerts.remove(alertPosition);
                            pushData.putSerializable(positionList[position], alerts);
                            SettingsStore.extras.putBundle("PUSH_DATA", pushData);
                            Bundle detail = new Bundle();
                            detail.putString("Act", type);
                            detail.putString("Sn", sn);
                            sendEventManagerEvent("PersonalMessageDetail", detail);
                        }
                    }
                } else if (action == 3) {
                    // The long-press menu is off when ENABLE_LONGCLICK_SUBMENU is "N".
                    if (stringProperties.getProperty("ENABLE_LONGCLICK_SUBMENU", "").equals("N")) {
                        return;
                    }
                    final int itemPosition = bundle.getInt("ItemPosition");
                    final STKItem item = itemData.get(itemPosition);
                    // The popup reads isSmart, isStock, isDelay and isOtherGroup from
                    // configBundle, so they are set before it opens.
                    if (groupId != null && groupId.contains("smart")) {
                        configBundle.putBoolean("isSmart", true);
                    } else {
                        configBundle.putBoolean("isSmart", false);
                    }
                    if (listController.isMyStockList()) {
                        // isStock is true only on the broker list while the title still shows the
                        // broker list title.
                        if (myStockManager != null && myStockManager.isAvailable()
                                && ((TextView) actionBarView.findViewById(R.id.actionbar_title)).getText()
                                .equals(PluginRegistry.stockService.getLocalized("BACK_LIST_TITLE"))) {
                            configBundle.putBoolean("isStock", true);
                        } else {
                            configBundle.putBoolean("isStock", false);
                        }
                    } else {
                        configBundle.putBoolean("isStock", false);
                    }
                    boolean isDelay = CommonInfo.isDelayItem(itemData.get(itemPosition));
                    configBundle.putBoolean("isDelay", isDelay);
                    configBundle.putBoolean("isOtherGroup", isOtherGroup());
                    PopupHelper.showStockLongPressMenu(activity, item, functionHost, configBundle);
                    PopupHelper.setItemClickListener(new OnValueChangedListener() {
                        @Override
                        public void onValueChanged(String menuAction, int index) {
                            // Builds the group without the pressed code: A,B,C minus B gives
                            // "A,C,". insertStockEntry turns that into newCodes, and the new set
                            // is sent with a timestamp as group serial. A group with no stored
                            // codes stops here.
                            if (menuAction.equals("CUSTOM_DELETE")) {
                                String[] codes = primaryDataSource.getGroupStrings(activity, groupId);
                                if (codes == null) {
                                    return;
                                }
                                StringBuilder builder = new StringBuilder("");
                                for (String code : codes) {
                                    if (!code.equals(item.code)) {
                                        builder.append(code);
                                        builder.append(",");
                                    }
                                }
                                String newCodes = primaryDataSource.insertStockEntry(activity, groupId, builder.toString());
                                functionHost.showFullScreenProgress(null);
                                // The serial is the current date and time corrected by the server
                                // time difference.
                                String gsn = app.navigation.StockAppUtils.formatCurrentDateTime(NetworkManager.getInstance().serverTimeDiff);
                                StringBuilder groupInfo = new StringBuilder();
                                // Editable groups rebuild their info entries joined by "@";
                                // concatIf receives the codes, that string and whether name
                                // editing is on by resource flag and not disabled.
                                if (primaryDataSource.isGroupEditable(activity)) {
                                    groupInfoList = primaryDataSource.getStockData(activity).getGroupName(false).split("@");
                                    for (String info : groupInfoList) {
                                        groupInfo.append(info);
                                        groupInfo.append("@");
                                    }
                                } else {
                                    groupInfo.append("");
                                }
                                customListString = StockAppUtils.concatIf(
                                        activity.getResources().getBoolean(R.bool.IsOpenEditGroupName)
                                        & !CommonInfo.disableEditGroupName, newCodes, groupInfo.toString());
                                // The action handler may rewrite the payload; a non-null result
                                // replaces both the payload and newCodes.
                                String converted = PluginRegistry.actionHandler.translate(customListString);
                                if (converted != null) {
                                    customListString = converted;
                                    newCodes = converted;
                                }
                                // An empty code list is written to the crash log with the service
                                // key and stored group data before the request goes out.
                                if (newCodes != null && newCodes.equals("")) {
                                    Exception exception = new Exception("Custom Empty : FinanceListManagerV2");
                                    String debugInfo = secondaryDataSource.getServiceKey();
                                    CrashLogWriter.writeExceptionLog(exception,
                                            debugInfo + "," + primaryDataSource.getStockData(activity).gstk);
                                }
                                PublishTelegram telegram = PublishTelegram.getInstance();
                                // Sent on service "S"; DeleteCustomCallback saves the codes only
                                // after a successful reply.
                                telegram.sendStockQuery("S",
                                        QueryBuilder.getInstance().buildSetGroupStocks(activity, CommonInfo.appVersion, gsn, customListString,
                                                primaryDataSource.formatEntry(activity, groupId, item.code)),
                                        new DeleteCustomCallback(gsn, newCodes, item));
                            } else if (menuAction.equals("UPDATE_DELAY_ITEM")) {
                                // Delay-item refresh: the list view is destroyed and the list
                                // queried again.
                                if (listController != null) {
                                    listController.getListView().destroy();
                                }
                                sendTelegram();
                            } else {
                                // Other menu actions are handled by StockAppUtils with the current
                                // rows and lookup tables.
                                StockAppUtils.handleItemAction(activity, groupId, menuAction, itemPosition, configBundle,
                                        positionList, stockItemBundle, itemData, functionHost, item, (ImageView) extra);
                            }
                        }
                    });
                } else if (action == 6) {
                    // Group change from the list view; PagePosition indexes groupTitles and
                    // groupIds.
                    int page = bundle.getInt("PagePosition");
                    AppLog.log("FinanceEventImpl.ACTION_GROUP_CHANGE == Gid=" + page);
                    String backListTitle = PluginRegistry.stockService.getLocalized("BACK_LIST_TITLE");
                    String[] titles = groupTitles;
                    if (isOverSea) {
                        PublishTelegram.getInstance().sendClearMessage("e");
                    } else {
                        unsubscribePush();
                    }
                    NetworkManager.getInstance().removePushListener(pushListener);
                    // The broker list is recognized by title, and custom mode is set to the
                    // opposite.
                    boolean isMyStock = titles[page].equals(backListTitle);
                    listController.setMyStockList(isMyStock);
                    listController.setCustomList(!isMyStock);
                    configBundle.putBoolean("Custom", !isMyStock);
                    groupId = groupIds[page];
                    listController.getListView().setSortField(groupId, groupIds);
                    // The broker id is not stored, so setDefault later restores the last ordinary
                    // group.
                    if (groupId != null && !groupId.equals("MyStock")) {
                        SqliteCacheUtil.saveData(activity, "GID_" + CommonInfo.appVersion + "_" + CommonInfo.token, groupId);
                    }
                    // Broker list: title set, groupId becomes "MyStock", and either the account is
                    // requested when no params exist yet or the back list is queried with the
                    // current params; the edit button becomes a refresh button.
                    if (myStockManager != null && myStockManager.isAvailable() && titles[page].equals(backListTitle)) {
                        ((TextView) actionBarView.findViewById(R.id.actionbar_title)).setText(backListTitle);
                        DisplayUtil.setAutoText((TextView) actionBarView.findViewById(R.id.actionbar_title), backListTitle,
                                (int) DisplayUtil.getWidth(activity) / 3, DisplayUtil.getRatioWidth(activity, 15));
                        groupId = "MyStock";
                        if (myStockManager.getCurrentParams() == null) {
                            myStockManager.getStockAccount2();
                        } else {
                            MyStockParams params = myStockManager.getCurrentParams();
                            myStockManager.queryBackList(params, true);
                        }
                        setupRefreshButton();
                    } else {
                        // Ordinary group: the same reset as the menu path, then
                        // setDefault(SET_DEFAULT_SWITCH) reloads it and soundData is rebuilt from
                        // the placeholders.
                        setupEditButton();
                        if (hasMyStock()) {
                            myStockManager.clearSelection();
                        }
                        isDataReady = false;
                        secondaryDataSource.getListNames(activity, EnumSet.CustomListType.ALL).size();
                        groupName = getGroupName(groupId);
                        if (CommonInfo.layoutStyle == 3) {
                            ((TextView) actionBarView.findViewWithTag("Text")).setText(groupName);
                            handler.sendEmptyMessage(HANDLER_UPDATE_TITLE);
                            actionBarView.findViewWithTag("BtnRight").setVisibility(View.VISIBLE);
                        } else {
                            ((TextView) actionBarView.findViewById(R.id.actionbar_title)).setText(groupName);
                            handler.sendEmptyMessage(HANDLER_UPDATE_TITLE);
                            // Strategy groups hide the edit and mode buttons.
                            if (groupId.contains("smart")) {
                                actionBarView.findViewById(R.id.actionbar_edit).setVisibility(View.GONE);
                                if (modeButton != null) {
                                    modeButton.setVisibility(View.GONE);
                                }
                            } else {
                                actionBarView.findViewById(R.id.actionbar_edit).setVisibility(View.VISIBLE);
                                if (modeButton != null) {
                                    modeButton.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        listController.getListView().setEditable(false);
                        setDefault(SET_DEFAULT_SWITCH);
                        listController.getListView().setTitle(null);
                        soundData.clear();
                        soundManager.setItems(null);
                        if (originalItemData != null) {
                            for (int i = 0; i < originalItemData.size(); i++) {
                                STKItem item = new STKItem();
                                StockItemHelper.copy(item, originalItemData.get(i));
                                soundData.add(item);
                            }
                        }
                    }
                } else if (action == 7) {
                    AppLog.log("ACTION_SORT == " + bundle.getInt("TitleTapCount"));
                    // Without loaded rows there is nothing to sort; only the sort header is reset.
                    if (originalItemData == null) {
                        listController.getListView().setTitle(null);
                    } else {
                        // itemData, positionList and positionBundle are rebuilt in the new order
                        // before the redraw below.
                        updatePositionList(bundle.getInt("TitleTapCount"), bundle.getString("TitleSortTag"));
                        // Both branches redraw from extra; custom and broker lists also query
                        // again, so replies land on the new row indexes.
                        if (!listController.isCustomList() && !listController.isMyStockList()) {
                            Message message = handler.obtainMessage();
                            message.obj = extra;
                            message.what = HANDLER_ONLY_UPDATE_DATA;
                            handler.sendMessage(message);
                        } else {
                            Message message = handler.obtainMessage();
                            message.obj = extra;
                            message.what = HANDLER_ONLY_UPDATE_DATA;
                            handler.sendMessage(message);
                            queryCustomStock(true);
                        }
                    }
                } else if (action == 8) {
                    // Re-query requested by the list view.
                    sendTelegram();
                }
            }
        };
    }

    /**
     * Ids made only of upper-case letters use the securities list limit, others the custom list
     * limit: "AB" gives maxSecuritiesListCount, "3" gives maxCustomListCount.
     */
    private int getCustomLimit() {
        return Pattern.compile("^[A-Z]+$").matcher(groupId).matches() ? ListLimits.maxSecuritiesListCount : ListLimits.maxCustomListCount;
    }

    /**
     * Joins positionList with commas: [A, B, C] gives "A,B,C" and an empty array gives "".
     * positionList must not be null.
     */
    private String getPositionString() {
        String codes = "";
        for (int i = 0; i < positionList.length; i++) {
            codes = codes + positionList[i];
            if (i != positionList.length - 1) {
                codes = codes + ",";
            }
        }
        return codes;
    }

    /**
     * Paging shows only when the total exceeds one page: 45 rows with pageLength 20 show the
     * buttons, exactly 20 hides them.
     */
    private void updatePageButtons() {
        actionBarView.findViewWithTag("BtnRight");
        if (totalCount > pageLength) {
            setupPageButtons();
            updatePageButtonState();
        } else {
            hidePageButtons();
        }
    }

    /**
     * Reads the current group's codes from the group bundle. A missing group gives an empty load
     * order and no rows; otherwise the load order is a copy, so sorting positionList later leaves
     * it intact.
     */
    private void setupPositionList(Bundle bundle) {
        String[] codes = bundle.getStringArray(groupId);
        positionList = codes;
        if (codes == null) {
            originalPositionList = new String[0];
            itemData = new ArrayList<>();
        } else {
            originalPositionList = Arrays.copyOf(codes, codes.length);
        }
        listController.getListView().setColumns(originalPositionList);
        // Placeholder rows and positionBundle are rebuilt before SET_ADAPTER is posted with the
        // bundle as data.
        createDefaultSTKItemAndPositionList(positionList);
        Message message = Message.obtain(handler, SET_ADAPTER);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    /**
     * Ids without saved conditions are ignored. Conditions such as "3,7,12" become an int array
     * and the current page is requested with 50 rows; a non-numeric condition throws
     * NumberFormatException.
     */
    private void querySmartGroup(String smartGroupId) {
        if (smartGroupParams != null && smartGroupParams.containsKey(smartGroupId)) {
            String[] params = smartGroupParams.get(smartGroupId).split(",");
            int[] conditions = new int[params.length];
            for (int i = 0; i < params.length; i++) {
                conditions[i] = Integer.parseInt(params[i]);
            }
            int page = smartPageIndex;
            PublishTelegram.getInstance().sendSmartRequest(MessagePackRequests.packSubscribeList(conditions, page, 50), new Listener() {
                @Override
                public void onMessage(TelegramResponse data) {
                    // The reply carries the page count as fontSize and one field per code.
                    ScreenInfo result = PacketDecoder.decodeSymbolInfoWithNames(data.rawData);
                    // Joins the codes with commas and splits them again without the trailing
                    // comma: [A, B] gives "A,B," then "A,B" then [A, B].
                    StringBuffer buffer = new StringBuffer();
                    String[] codes = null;
                    if (result.fields != null) {
                        codes = new String[result.fields.size()];
                        for (int i = 0; i < codes.length; i++) {
                            codes[i] = result.fields.get(i).label;
                        }
                    }
                    if (codes != null) {
                        smartPageCount = result.fontSize;
                        for (String code : codes) {
                            buffer.append(code);
                            buffer.append(",");
                        }
                        if (buffer.toString().endsWith(",")) {
                            positionList = buffer.toString().substring(0, buffer.toString().length() - 1).split(",");
                        } else {
                            positionList = buffer.toString().split(",");
                        }
                        if (positionList != null) {
                            for (int i = 0; i < positionList.length; i++) {
                                if (positionBundle != null) {
                                    positionBundle.putInt(positionList[i], i);
                                }
                            }
                        }
                    } else {
                        // A reply without fields still updates the page count and shows an empty
                        // list.
                        smartPageCount = result.fontSize;
                        positionList = new String[0];
                        if (itemData == null) {
                            itemData = new ArrayList<>();
                        }
                    }
                    // Rebuilds load order, placeholders and positionBundle, then soundData from
                    // the placeholders so it has one entry per row.
                    resetPositionList();
                    soundData.clear();
                    if (originalItemData != null) {
                        for (int i = 0; i < originalItemData.size(); i++) {
                            STKItem item = new STKItem();
                            StockItemHelper.copy(item, originalItemData.get(i));
                            soundData.add(item);
                        }
                    }
                    // The list is redrawn and then the page's codes are queried.
                    if (positionList != null) {
                        handler.sendEmptyMessage(HANDLER_UPDATE_LIST);
                        handler.sendEmptyMessage(HANDLER_QUERY_STOCK_AFTER_SCROLL);
                    }
                }

                @Override
                public void onDisconnect() {}
            });
        }
    }

    private void addPendingRequest(int requestId) {
        // Creates a synchronized list when the field is null.
        if (pendingRequestIds == null) {
            pendingRequestIds = Collections.synchronizedList(new ArrayList<>());
        }
        pendingRequestIds.add(Integer.valueOf(requestId));
    }

    /**
     * Same steps as setupPositionList, but for codes already in positionList, such as a strategy
     * page; null codes set itemData to null.
     */
    private void resetPositionList() {
        String[] codes = positionList;
        if (codes == null) {
            originalPositionList = new String[0];
            itemData = null;
        } else {
            originalPositionList = Arrays.copyOf(codes, codes.length);
        }
        listController.getListView().setColumns(originalPositionList);
        createDefaultSTKItemAndPositionList(positionList);
        Message message = Message.obtain(handler, SET_ADAPTER);
        handler.sendMessage(message);
    }

    /**
     * The first matching case wins: page 0 disables previous, the last page disables next. With 3
     * pages, page 0 allows next only, page 1 both, page 2 previous only. Clickability, blocked by
     * the page button clicks, is restored here.
     */
    private void updatePageButtonState() {
        if (prevPageButton != null && nextPageButton != null) {
            prevPageButton.setClickable(true);
            nextPageButton.setClickable(true);
            if (startIndex == 0) {
                prevPageButton.setEnabled(false);
                nextPageButton.setEnabled(true);
            } else if (startIndex == totalPage - 1) {
                prevPageButton.setEnabled(true);
                nextPageButton.setEnabled(false);
            } else {
                prevPageButton.setEnabled(true);
                nextPageButton.setEnabled(true);
            }
        }
    }

    private void stockCodeBack(Bundle bundle, int from) {
        // Called from setDefault; from tells which trigger ran: init, reset or switch.
        DebugLog.log("StockCodeBack(" + from + ") == Gid is " + groupId);
        setupPositionList(bundle);
        if (listController.isCustomList()) {
            // Ids made only of upper-case letters are cloud groups; a non-cloud group without
            // codes stops here.
            boolean isCloudGroup = groupId.matches("^[A-Z]+$");
            if (positionList == null && !isCloudGroup) {
                return;
            }
            switch (from) {
                case SET_DEFAULT_INIT:
                    // On init, cloud groups ask the activity for a sync unless in drop-down mode;
                    // when no sync took over and codes exist, the list is redrawn and queried.
                    if (isCloudGroup && !menuDropDownMode) {
                        if (activity instanceof CloudSyncOperations) {
                            isCloudSyncHandled = ((CloudSyncOperations) activity)
                                    .performAction(groupId, ICloudSyncListener.ActionType.Switch, this);
                        } else {
                            isCloudSyncHandled = false;
                        }
                    }
                    if (!isCloudSyncHandled && positionList != null) {
                        handler.sendEmptyMessage(HANDLER_UPDATE_LIST);
                        handler.sendEmptyMessage(HANDLER_QUERY_STOCK_AFTER_SCROLL);
                    }
                    break;
                case SET_DEFAULT_RESET:
                    // On reset, the sync is asked only on the first reset of this fragment; the
                    // query runs when the sync did not take over.
                    if (isFirstSwitch) {
                        if (activity instanceof CloudSyncOperations) {
                            isCloudSyncHandled = ((CloudSyncOperations) activity)
                                    .performAction(groupId, ICloudSyncListener.ActionType.Switch, this);
                        } else {
                            isCloudSyncHandled = false;
                        }
                        isFirstSwitch = false;
                    }
                    if (!isCloudSyncHandled) {
                        queryCustomStock(true);
                    }
                    listController.getListView().setTitle(null);
                    break;
                case SET_DEFAULT_SWITCH:
                    // On switch, the menu closes, the sort header resets, and the sync is always
                    // asked first.
                    if (groupMenuDialog != null && groupMenuDialog.isShowing()) {
                        groupMenuDialog.dismiss();
                    }
                    listController.getListView().setTitle(null);
                    if (activity instanceof CloudSyncOperations) {
                        isCloudSyncHandled = ((CloudSyncOperations) activity)
                                .performAction(groupId, ICloudSyncListener.ActionType.Switch, this);
                    } else {
                        isCloudSyncHandled = false;
                    }
                    if (!isCloudSyncHandled) {
                        queryCustomStock(true);
                    }
                    break;
                default:
                    break;
            }
        } else if (marketType != null) {
            // Non-custom lists query the market only when its server is connected; overseas lists
            // check server "E".
            if (isOverSea && NetworkManager.getInstance().isConnected("E")) {
                sendTelegram();
            } else if (NetworkManager.getInstance().isConnected(PublishTelegram.getInstance().getCodeServiceType(marketType, true))) {
                sendTelegram();
            }
        }
    }

    protected void unsubscribePush() {
        // With marketName set, one clear for that market's service; otherwise one clear per
        // non-empty entry in queriedMarkets, e.g. "01,02," clears "01" and "02". queriedMarkets
        // itself is not reset.
        if (marketName == null) {
            if (queriedMarkets != null) {
                String[] markets = queriedMarkets.split(",");
                for (int i = 0; i < markets.length; i++) {
                    if (markets[i].length() > 0) {
                        PublishTelegram telegram = PublishTelegram.getInstance();
                        telegram.sendClearMessage(telegram.getCodeServiceType(markets[i], false));
                    }
                }
            }
        } else {
            PublishTelegram telegram = PublishTelegram.getInstance();
            telegram.sendClearMessage(telegram.getMarketServiceType(marketName, false));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables the fingerprint helper, releases the list view and, for custom and broker
        // lists while stockService reports isActiveBack, sets up the overlay window.
        FingerprintHelper.getInstance().setEnabled(true);
        listController.getListView().release();
        if (PluginRegistry.stockService.isActiveBack() && (listController.isCustomList() || listController.isMyStockList())) {
            setupOverlayWindow();
        }
    }

    // Hook for subclasses; returns true when the selected menu item was handled.
    protected boolean onMenuItemSelected(String title) {
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (listController != null) {
            listController.getListView().saveState(bundle);
        }
        bundle.putBundle("PositionTW", twPositionBundle);
        bundle.putBundle("Position", positionBundle);
        // soundData is always saved in its simple string form, which onCreate restores; the
        // serialized list is added only below 110 items.
        bundle.putString("SoundDataString", STKItem.getSimpleListString(soundData));
        if (soundData != null && soundData.size() < 110) {
            bundle.putSerializable("SoundData", soundData);
        }
        bundle.putInt("total", totalCount);
        bundle.putInt("count", count);
        bundle.putInt("len", pageLength);
        bundle.putInt("startIndex", startIndex);
        bundle.putInt("totalPage", totalPage);
        bundle.putBoolean("isUSQuote", isUSQuote);
        bundle.putBoolean("isFutures", isFutures);
        bundle.putBoolean("isOption", isOption);
        bundle.putBoolean("isCNQuote", isCNQuote);
        bundle.putBoolean("isHKQuote", isHKQuote);
        bundle.putBoolean("isOverSea", isOverSea);
        bundle.putBoolean("showMyStockList", listController.isMyStockList());
        bundle.putBoolean("isCustomList", listController.isCustomList());
    }

    protected String getGroupName(String id) {
        String name;
        // Strategy ids map through smartGroupNames, empty if unknown. Others start from
        // groupNames; for editable groups an entry containing "name<id>:" yields the decoded text
        // after the first ":", e.g. "name3:My%20List" gives "My List", and an entry containing
        // "<id>:" returns the title at the same index.
        if (id.contains("smart")) {
            name = smartGroupNames.containsKey(id) ? smartGroupNames.get(id) : "";
        } else {
            name = groupNames.getString(id);
            if (primaryDataSource.isGroupEditable(activity)) {
                for (int i = 0; i < groupInfoList.length; i++) {
                    if (groupInfoList[i].indexOf("name" + id + ":") != -1) {
                        int index = groupInfoList[i].indexOf(":");
                        name = groupNames.getString(id);
                        // A decode failure keeps the groupNames value.
                        try {
                            String info = groupInfoList[i];
                            name = URLDecoder.decode(info.substring(index + 1, info.length()), "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (groupInfoList[i].indexOf(id + ":") != -1) {
                        return groupTitles[i];
                    }
                }
            }
        }
        return name;
    }

    @Override
    public void onStop() {
        super.onStop();
        listController.getListView().onPause();
    }

    protected void back() {
        // With an empty back stack, or when this is the first view, the menu is requested;
        // otherwise the back stack is popped.
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("Back", false);
            sendEventManagerEvent("Menu", bundle);
        } else if (configBundle.getBoolean("firstView", false)) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("Back", false);
            sendEventManagerEvent("Menu", bundle);
        } else {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    protected void setupOverlayViews() {
        overlayImage.setImageResource(R.drawable.tendy_info);
        overlayImage.setAlpha(120);
        // A tap on the overlay image opens a session with the current codes joined by commas.
        overlayImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String codes = getPositionString();
                PluginRegistry.actionHandler.openSession(activity, 0, codes);
            }
        });
        overlayParams.gravity = 53;
        overlayParams.y = 960;
    }

    protected boolean hasMyStock() {
        // True only with a broker controller that has a selection; many paths use it to tell
        // broker data from group data.
        return myStockManager != null && myStockManager.getSelectedStock() != null;
    }

    @Override
    public void onRefresh() {
        DebugLog.log("onRefresh()");
        // Runs only while added, and only without broker params or while paused: reloads the
        // group, its codes and title, clears the view, rebuilds soundData and queues a custom
        // query.
        if (isAdded()) {
            if (myStockManager == null || myStockManager.getCurrentParams() == null || paused) {
                setupPositionList(primaryDataSource.getGroupBundle(activity));
                loadGroupData();
                groupName = getGroupName(groupId);
                handler.sendEmptyMessage(HANDLER_UPDATE_TITLE);
                listController.getListView().clearData();
                soundData.clear();
                soundManager.setItems(null);
                if (originalItemData != null) {
                    for (int i = 0; i < originalItemData.size(); i++) {
                        STKItem item = new STKItem();
                        StockItemHelper.copy(item, originalItemData.get(i));
                        soundData.add(item);
                    }
                }
                handler.sendEmptyMessage(HANDLER_QUERY_CUSTOM_STOCK_DELAY);
            }
        }
    }

    protected void hidePageButtons() {
        // Layout style 3 hides the zoom group by tag; the other layout hides the zoom buttons only
        // on market lists outside cross-exchange mode.
        if (CommonInfo.layoutStyle == 3) {
            actionBarView.findViewWithTag("ZoomBtnRight").setVisibility(View.GONE);
        } else if ((!isCurrencyMarket || !isCrossExchangeEnabled) && !listController.isCustomList()
                && !listController.isMyStockList()) {
            if (actionBarView.findViewById(R.id.actionbar_zoom_left) != null) {
                actionBarView.findViewById(R.id.actionbar_zoom_left).setVisibility(View.INVISIBLE);
            }
            if (actionBarView.findViewById(R.id.actionbar_zoom_right) != null) {
                actionBarView.findViewById(R.id.actionbar_zoom_right).setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public boolean isOverSea() {
        return isOverSea;
    }

    protected boolean isExtraCloudGroup() {
        // True when the flag was set or the opening config marks an extra cloud group.
        if (extraCloudGroupFlag) {
            return true;
        }
        if (configBundle.getBoolean("ExtraCloudGroup", false)) {
            return true;
        }
        return false;
    }

    protected boolean isSpecialGroup() {
        if (configBundle.getBoolean("SpecialGroup", false)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isSupportedQuote() {
        return secondaryDataSource.isListEnabled(getActivity());
    }

    protected void loadSmartGroups() {
        // Reads saved strategies "name:conditions@..." from encrypted preferences: "X:3,7@Y:5@"
        // gives smart0 named "X" with "3,7" and smart1 named "Y" with "5". A trailing "@" is
        // stripped first, and hasSmartGroups reflects only whether the key exists.
        smartGroupBuffer = new StringBuilder();
        smartGroupParams = new Hashtable<>();
        smartGroupNames = new Hashtable<>();
        EncryptedPreferences preference = new EncryptedPreferences(activity);
        preference.initDefault();
        if (preference.contains(SmartStrategyStore.selfChooseGroupKey)) {
            hasSmartGroups = true;
            String strategies = preference.getString(SmartStrategyStore.selfChooseGroupKey, "");
            if (strategies.endsWith("@")) {
                strategies = strategies.substring(0, strategies.length() - 1);
            }
            if (strategies != null && !strategies.equals("")) {
                String[] entries = strategies.split("@");
                for (int i = 0; i < entries.length; i++) {
                    String[] parts = entries[i].split(":");
                    if (parts != null && parts.length > 0) {
                        String entry = "smart" + i + ":" + parts[0];
                        smartGroupBuffer.append(entry).append("@");
                        smartGroupNames.put("smart" + i, parts[0]);
                        smartGroupParams.put("smart" + i, parts[1]);
                    }
                }
            }
        } else {
            hasSmartGroups = false;
        }
    }

    protected void queryCustomStock(boolean notify) {
        AppLog.log("queryCustomStock() == Dump mPositionList == ");
        AppLog.log(Arrays.toString(positionList));
        AppLog.log(" ===== Finish Dump mPositionList =====");
        // positionList is split by service type. Each non-empty row is queried on its server,
        // while rows whose server is NOCN, NOHK or NOUS get error rows without any request.
        // Without codes only the progress closes.
        if (positionList != null) {
            PublishTelegram telegram = PublishTelegram.getInstance();
            stockGroupTable = telegram.mergeStocksByServiceType(positionList, true);
            hasDelayItem = false;
            int requestId = 0;
            for (int i = 0; i < stockGroupTable.length; i++) {
                if (stockGroupTable[i][1].length() > 0) {
                    String serverName = telegram.getCodeServiceType(stockGroupTable[i][0], true);
                    if (!serverName.equals("NOCN") && !serverName.equals("NOHK") && !serverName.equals("NOUS")) {
                        final int groupIndex = i;
                        requestId = telegram.sendStockQuery(serverName,
                                QueryBuilder.getInstance().buildCommonStockQuery(stockGroupTable[i][1], queryFields), new Listener() {
                            @Override
                            public void onMessage(TelegramResponse data) {
                                functionHost.dismissProgressDialog();
                                // A reply applies only while added, without a broker selection,
                                // when successful, and when its id is in pendingRequestIds.
                                if (isAdded() && !hasMyStock() && data.errorCode == 0 && data.resultCode == 0) {
                                    for (int j = 0; j < pendingRequestIds.size(); j++) {
                                        if (pendingRequestIds.get(j).intValue() == data.requestId) {
                                            AppLog.log("queryCustomStock callback (" + data.requestId + ") == (START)");
                                            final StockBatch result = ParserTelegram.parse(ParserTelegram.ParserType.QUERY,
                                                    AppConfigHelper.copyAll(data.rawData));
                                            if (result.items.size() > 0) {
                                                // The first reply for a row while the list is active
                                                // writes its items into soundData by row index and
                                                // hands them to the speaker; the flag then turns
                                                // "YES" so later replies skip this step.
                                                if (stockGroupTable[groupIndex][2].equalsIgnoreCase("NO")
                                                        && listController.isActive()) {
                                                    if (result.items != null) {
                                                        for (int k = 0; k < result.items.size(); k++) {
                                                            STKItem item = result.items.get(k);
                                                            int position = positionBundle.getInt(item.code);
                                                            soundData.set(position, item);
                                                        }
                                                        soundManager.setItems(soundData);
                                                    }
                                                    stockGroupTable[groupIndex][2] = "YES";
                                                }
                                                // Row updates run on queryDataHandler; for
                                                // non-broker lists the item names are stored by a
                                                // background thread.
                                                Message message = new Message();
                                                message.what = data.requestId;
                                                message.obj = result;
                                                queryDataHandler.sendMessage(message);
                                                if (!listController.isMyStockList()) {
                                                    new Thread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            try {
                                                                secondaryDataSource.addStocks(activity, groupId, groupIds,
                                                                        result.items);
                                                            } catch (Exception e) {}
                                                        }
                                                    }).start();
                                                }
                                                // The row's codes are subscribed for push on their
                                                // market's service (overseas lists use "e") and the
                                                // market is remembered for unsubscribing.
                                                if (!NetworkManager.getInstance().containsPushListener(pushListener)) {
                                                    NetworkManager.getInstance().addPushListener(pushListener);
                                                }
                                                PublishTelegram publish = PublishTelegram.getInstance();
                                                if (isOverSea) {
                                                    publish.sendStocksByList("e", stockGroupTable[groupIndex][1]);
                                                } else {
                                                    publish.sendStocksByList(publish.getCodeServiceType(stockGroupTable[groupIndex][0], false),
                                                            stockGroupTable[groupIndex][1]);
                                                }
                                                if (!queriedMarkets.contains(stockGroupTable[groupIndex][0])) {
                                                    queriedMarkets = queriedMarkets + stockGroupTable[groupIndex][0] + ",";
                                                }
                                                AppLog.log("queryCustomStock callback (" + data.requestId + ") == (END)");
                                                isDataReady = true;
                                            }
                                            // Stops scanning after the matching id.
                                            return;
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onDisconnect() {
                                functionHost.dismissProgressDialog();
                                if (!isAdded()) {
                                    return;
                                }
                                ToastUtil.showMessage(activity,
                                        layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                            }
                        });
                    } else {
                        // The market is not connected; show each stock with a connection error instead.
                        StockBatch result = new StockBatch();
                        result.items = new ArrayList<>();
                        String[] codes = stockGroupTable[i][1].split(",");
                        for (int j = 0; j < codes.length; j++) {
                            STKItem item = new STKItem();
                            item.code = codes[j];
                            if (serverName.equals("NOCN")) {
                                item.error = AppConfigHelper.getMessageProperties(activity).getProperty("NO_CONNECT_CN");
                            } else if (serverName.equals("NOHK")) {
                                item.error = AppConfigHelper.getMessageProperties(activity).getProperty("NO_CONNECT_HK");
                            } else if (serverName.equals("NOUS")) {
                                item.error = AppConfigHelper.getMessageProperties(activity).getProperty("NO_CONNECT_US");
                            }
                            result.items.add(item);
                        }
                        Message message = new Message();
                        message.what = 0;
                        message.obj = result;
                        queryDataHandler.sendMessage(message);
                    }
                }
                // Runs once per non-empty row with the most recent request id; negative ids are
                // not added to pendingRequestIds.
                handleResultCode(requestId);
                if (requestId >= 0) {
                    addPendingRequest(requestId);
                }
            }
        } else {
            functionHost.dismissProgressDialog();
        }
        // Schedules a redraw 500 ms later.
        if (notify) {
            handler.sendEmptyMessageDelayed(HANDLER_NOTIFY_DATA_CHANGED, 500L);
        }
    }

    @Override
    public void onNotify(EnumSet.ObserverType type, Bundle bundle, Bundle extra) {
        // Status 2 mutes and stops the speaker, 0 unmutes it, and other values leave it unchanged.
        if (type == EnumSet.ObserverType.CALL_CHANGE) {
            int callStatus = bundle.getInt("CALL_STATUS_TYPE");
            if (callStatus != 0) {
                if (callStatus == 2) {
                    if (soundManager != null) {
                        soundManager.muted = Boolean.TRUE;
                        soundManager.stop();
                    }
                }
            } else {
                if (soundManager != null) {
                    soundManager.muted = Boolean.FALSE;
                }
            }
        }
    }

    protected void sendTelegram() {
        // Three paths: a market list sends one range query for the current page, a broker
        // selection queries its codes per service, and custom lists queue a custom query in 100
        // ms.
        if (!isAdded()) {
            return;
        }
        boolean isCustom = listController.isCustomList();
        AppLog.log("sendTelegram() == isCustomList(" + isCustom + ") , isMyStockList(" + listController.isMyStockList() + ")");
        if (!isCustom && !listController.isMyStockList()) {
            if (!TextUtils.isEmpty(marketType)) {
                functionHost.showFullScreenProgress(null);
                PublishTelegram telegram = PublishTelegram.getInstance();
                String serverName = telegram.getMarketServiceType(marketName, true);
                // The offset is startIndex * pageLength: startIndex 2 with pageLength 20 passes
                // offset 40 and length 20.
                handleResultCode(telegram.sendStockQuery(serverName,
                        QueryBuilder.getInstance().buildRangeQuery(marketType, queryFields, startIndex * pageLength, pageLength),
                        queryCallback));
            }
        } else if (hasMyStock()) {
            String codes = myStockManager.getSelectedStock();
            // An empty selection, or one holding only a pair of double quotes, clears the counters
            // and shows an empty list.
            if (codes.length() > 0 && !codes.equals("\"\"")) {
                PublishTelegram telegram = PublishTelegram.getInstance();
                // positionList is used when set; otherwise the selection's codes are split.
                if (positionList != null) {
                    stockGroupTable = telegram.mergeStocksByServiceType(positionList, true);
                } else {
                    stockGroupTable = telegram.mergeStocksByServiceType(codes.split(","), true);
                }
                for (int i = 0; i < stockGroupTable.length; i++) {
                    if (stockGroupTable[i][1].length() > 0) {
                        PublishTelegram.getInstance().sendStockQuery(telegram.getCodeServiceType(stockGroupTable[i][0], true),
                                QueryBuilder.getInstance().buildCommonStockQuery(stockGroupTable[i][1], null), queryCallback);
                    }
                }
                return;
            }
            totalCount = 0;
            count = 0;
            totalPage = 0;
            queryData = null;
            originalItemData = new ArrayList<>();
            hasDelayItem = false;
            handler.sendEmptyMessage(HANDLER_SHOW_DELAY_ICON);
            functionHost.dismissProgressDialog();
            handler.sendEmptyMessage(HANDLER_UPDATE_DATA);
        } else {
            handler.sendEmptyMessageDelayed(HANDLER_QUERY_CUSTOM_STOCK_DELAY, 100L);
        }
    }

    // Hook for subclasses, called when a normal custom group is shown.
    protected void onShowNormalList() {}

    @Override
    public boolean isFutures() {
        return isFutures;
    }

    @Override
    public boolean shouldShowBusy() {
        return true;
    }

    protected void setupEditButton() {
        // Opens the edit screen with the group id, name, codes and a code-to-row bundle.
        // editButton must already be found in the action bar.
        editButton.setBackgroundResource(R.drawable.btn_edit);
        ViewGroup.LayoutParams layoutParams = editButton.getLayoutParams();
        layoutParams.height = layoutParams.width = buttonSize;
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle event = new Bundle();
                event.putString("FunctionType", "EventManager");
                event.putString("FunctionEvent", "FinanceListEditManager");
                Bundle config = new Bundle();
                config.putString("Gid", groupId);
                config.putString("GroupName", groupNames.getString(groupId));
                config.putStringArray("GroupItemCode", positionList);
                Bundle items = new Bundle();
                if (itemData != null) {
                    for (int i = 0; i < itemData.size(); i++) {
                        items.putParcelable(itemData.get(i).code, itemData.get(i));
                    }
                }
                config.putParcelable("GroupItemData", items);
                event.putBundle("Config", config);
                functionHost.loadState(event);
            }
        });
    }

    protected void setupModeButton() {
        // The icon follows the saved mode: 3 grid, 0 list, any other chart, with the dotted
        // variants until more than 9 clicks.
        EncryptedPreferences preference = new EncryptedPreferences(activity);
        preference.initDefault();
        AppConfigHelper.migrateFinanceListMode(activity);
        ViewGroup.LayoutParams layoutParams = modeButton.getLayoutParams();
        layoutParams.height = layoutParams.width = buttonSize;
        int mode = preference.getInt("FinanceListMode", 0);
        if (mode == 3) {
            modeButton.setBackgroundResource(modeClickCount > 9 ? R.drawable.btn_gridview : R.drawable.btn_gridview_dot);
        } else if (mode == 0) {
            modeButton.setBackgroundResource(modeClickCount > 9 ? R.drawable.btn_listview : R.drawable.btn_listview_dot);
        } else {
            modeButton.setBackgroundResource(modeClickCount > 9 ? R.drawable.btn_listchartview : R.drawable.btn_listchartview_dot);
        }
        // A click stores the next mode, then reloads this screen with Reset, the group and the
        // selected row; broker lists pass their params, extra cloud groups their market and share
        // name.
        modeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchListMode(view);
                int lastPosition = listController.getListView().getSelectedPosition();
                Bundle event = new Bundle();
                event.putString("FunctionType", "EventManager");
                event.putString("FunctionEvent", "FinanceListManager");
                Bundle config = new Bundle();
                config.putString("Gid", groupId);
                config.putInt("LastPostion", lastPosition);
                config.putBoolean("Custom", !listController.isMyStockList());
                config.putBoolean("Back", false);
                config.putBoolean("Reset", true);
                if (listController.isMyStockList()) {
                    config.putBoolean("showMyStockList", true);
                    config.putParcelable("QueryStockBackParams", myStockManager.getCurrentParams());
                } else if (isExtraCloudGroup()) {
                    config.putBoolean("Custom", false);
                    config.putBoolean("ExtraCloudGroup", true);
                    config.putString("MarketType", marketType);
                    config.putString("ShareName", groupName);
                }
                event.putBundle("Config", config);
                functionHost.loadState(event);
            }
        });
    }

    protected void setupRefreshButton() {
        // The edit button becomes a refresh for the broker list; taps are ignored while loading or
        // without params.
        editButton.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams layoutParams = editButton.getLayoutParams();
        layoutParams.height = layoutParams.width = buttonSize;
        editButton.setBackgroundResource(R.drawable.b_tbar_refresh);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (myStockManager != null) {
                    if (functionHost.isLoading()) {
                        return;
                    }
                    MyStockParams params = myStockManager.getCurrentParams();
                    if (params != null) {
                        myStockManager.queryBackList(params, true);
                        listController.getListView().setTitle(null);
                    }
                }
            }
        });
    }

    @Override
    protected void onDataReceived(Record status) {
        // A status count of 0 schedules one query 100 ms later, replacing any queued one; any
        // other count only closes the progress.
        if (status.count == 0) {
            handler.removeMessages(HANDLER_SEND_TELEGRAM);
            handler.sendEmptyMessageDelayed(HANDLER_SEND_TELEGRAM, 100L);
        } else {
            functionHost.dismissProgressDialog();
        }
    }

    protected void setDefault(int from) {
        // Restores the stored group id, which the hook sees first, and resets the load order.
        // Strategy groups refresh the strategy store and query the page, other groups go through
        // stockCodeBack, and the broker list builds rows from its selection and queries. Nothing
        // loads without stock data; the stored id must not be null.
        onGroupIdLoaded(groupId = SqliteCacheUtil.loadData(activity, "GID_" + CommonInfo.appVersion + "_" + CommonInfo.token));
        listController.getListView().setSortField(groupId, groupIds);
        handler.sendEmptyMessage(HANDLER_TRACK_GROUP);
        if (primaryDataSource.getStockData(activity) != null) {
            DebugLog.log("setDefault(" + from + ")");
            if (originalItemData == null) {
                originalItemData = new ArrayList<>();
            } else {
                originalItemData.clear();
            }
            if (!listController.isMyStockList()) {
                if (stockItemBundle != null) {
                    stockItemBundle.clear();
                }
                if (positionBundle != null) {
                    positionBundle.clear();
                }
                if (groupId.contains("smart")) {
                    PacketCodec strategyData = PacketCodec.getInstance();
                    String key = strategyData.getKey();
                    SmartStrategyStore.loadIfNewer(strategyData.getToken(), key);
                    handler.sendEmptyMessage(HANDLER_QUERY_SMART_GROUP);
                } else {
                    stockCodeBack(primaryDataSource.getGroupBundle(activity), from);
                }
            } else {
                if (hasMyStock()) {
                    String[] codes = myStockManager.getSelectedStock().split(",");
                    positionList = codes;
                    originalPositionList = Arrays.copyOf(codes, codes.length);
                } else {
                    positionList = null;
                    originalPositionList = null;
                }
                listController.getListView().setColumns(originalPositionList);
                createDefaultSTKItemAndPositionList(positionList);
                sendTelegram();
                handler.sendEmptyMessage(SET_ADAPTER);
            }
        }
    }

    protected void setExtraCloudGroup(boolean isExtra) {
        // Keeps the controller and configBundle in step; the config values are what
        // setupModeButton and a reload read.
        extraCloudGroupFlag = isExtra;
        listController.setExtraCloudGroup(isExtra);
        if (isExtra) {
            configBundle.putBoolean("Custom", false);
            configBundle.putBoolean("ExtraCloudGroup", true);
            configBundle.putString("MarketType", marketType);
            configBundle.putString("ShareName", groupName);
        } else {
            configBundle.putBoolean("Custom", true);
            configBundle.putBoolean("ExtraCloudGroup", false);
            configBundle.putString("MarketType", "");
            configBundle.putString("ShareName", "");
        }
    }

    protected void updateTitle(String title) {
        // In the layout other than style 3 the text comes from the groupName field, not from
        // title, so callers set groupName first.
        if (CommonInfo.layoutStyle == 3) {
            ((TextView) actionBarView.findViewWithTag("Text")).setText(title);
        } else {
            DisplayUtil.setAutoText((TextView) actionBarView.findViewById(R.id.actionbar_title), groupName,
                    (int) DisplayUtil.getWidth(activity) / 3, DisplayUtil.getRatioWidth(activity, 15));
        }
    }

    protected String[] filterMenuTitles(String[] titles) {
        // Subclass hook applied to the menu titles; returns them unchanged here.
        return titles;
    }

    protected String[] appendMarketGroups(String[] titles) {
        // Appends each market-group title after the group titles, in HashMap order. Choosing one
        // of its entries switches to extra cloud mode with that entry's market and name and sends
        // a market range query.
        HashMap<String, ArrayList<GroupEntry>> groups = marketGroupMap;
        if (groups != null && groups.size() > 0) {
            List<String> list = new ArrayList<>(Arrays.asList(titles));
            groupListeners = new HashMap<>();
            for (Map.Entry<String, ArrayList<GroupEntry>> entry : marketGroupMap.entrySet()) {
                String key = entry.getKey();
                final ArrayList<GroupEntry> entries = entry.getValue();
                list.add(key);
                ArrayList<String> names = new ArrayList<>();
                for (GroupEntry groupEntry : entries) {
                    names.add(groupEntry.name);
                }
                extraGroupCodes.put(key, names);
                groupListeners.put(key, new DratetoDialog.DialogBuilder.ItemSelectListener() {
                    @Override
                    public boolean onSelect(int position) {
                        marketType = entries.get(position).marketType;
                        groupName = entries.get(position).name;
                        listController.setCustomList(false);
                        listController.setMyStockList(false);
                        setExtraCloudGroup(true);
                        // The action bar views are looked up again so editButton and modeButton
                        // refer to the bar now shown.
                        if (CommonInfo.layoutStyle == 3) {
                            TextView title = (TextView) actionBarView.findViewWithTag("Text");
                            editButton = actionBarView.findViewWithTag("BtnRight");
                            modeButton = actionBarView.findViewById(R.id.actionbar_mode);
                            title.setText(groupName);
                        } else {
                            TextView title = (TextView) actionBarView.findViewById(R.id.actionbar_title);
                            editButton = actionBarView.findViewById(R.id.actionbar_edit);
                            modeButton = actionBarView.findViewById(R.id.actionbar_mode);
                            DisplayUtil.setAutoText(title, groupName, (int) DisplayUtil.getWidth(activity) / 3,
                                    DisplayUtil.getRatioWidth(activity, 15));
                        }
                        if (CommonInfo.layoutStyle == 3) {
                            editButton.setVisibility(View.GONE);
                        } else {
                            editButton.setVisibility(View.INVISIBLE);
                        }
                        sendTelegram();
                        return true;
                    }
                });
            }
            return filterMenuTitles(list.toArray(new String[list.size()]));
        }
        return filterMenuTitles(titles);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 101 on a non-custom list opens AddCustomList with the rows, or a wait toast while
        // they load; REQUEST_PUSH_MESSAGE reloads the alert badges; any other code opens
        // AddCustomDialog, whose result also opens AddCustomList.
        super.onActivityResult(requestCode, resultCode, data);
        if (!isAdded()) {
            return;
        }
        if (!listController.isCustomList() && requestCode == 101) {
            if (itemData == null) {
                ToastUtil.showMessage(activity, layoutProperties.getProperty("DATA_LOADING_PLEASE_WAIT"));
                return;
            }
            Bundle event = new Bundle();
            event.putString("FunctionType", "EventManager");
            event.putString("FunctionEvent", "AddCustomList");
            Bundle config = new Bundle();
            FunctionRouter.putFuturesOptionFlags(config, this);
            config.putParcelableArrayList("ItemSet", itemData);
            event.putBundle("Config", config);
            functionHost.loadState(event);
        } else if (requestCode == REQUEST_PUSH_MESSAGE) {
            Bundle pushData = SettingsStore.extras.getBundle("PUSH_DATA");
            listController.getListView().restoreState(pushData);
            listController.getListView().notifyDataChanged();
        } else {
            AddCustomDialog.show3(activity, new AddCustomDialog.Callback() {
                @Override
                public void onResult(ArrayList<STKItem> list) {
                    Bundle event = new Bundle();
                    event.putString("FunctionType", "EventManager");
                    event.putString("FunctionEvent", "AddCustomList");
                    Bundle config = new Bundle();
                    config.putParcelableArrayList("ItemSet", list);
                    event.putBundle("Config", config);
                    functionHost.loadState(event);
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

    protected String[] getMenuTitles() {
        // For editable groups numeric ids take decoded names from groupInfoList in order, other
        // ids keep groupTitles: ids [1, 2, smart0] with info ["1:A%20B", "2:C"] give ["A B", "C",
        // groupTitles[2]]. Otherwise a copy of groupTitles is returned.
        boolean isCloud = primaryDataSource.isGroupEditable(activity);
        String[] titles;
        if (isCloud) {
            titles = new String[groupTitles.length];
            int infoIndex = 0;
            for (int i = 0; i < groupIds.length; i++) {
                if (groupIds[i].matches("^[0-9]*$")) {
                    int index = groupInfoList[infoIndex].indexOf(":");
                    try {
                        titles[i] = URLDecoder.decode(groupInfoList[infoIndex].substring(index + 1), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        titles[i] = groupTitles[i];
                    }
                    infoIndex++;
                } else {
                    titles[i] = groupTitles[i];
                }
            }
            return titles;
        }
        titles = new String[groupTitles.length];
        System.arraycopy(groupTitles, 0, titles, 0, groupTitles.length);
        return titles;
    }

    protected void loadGroupData() {
        // Logged out: ids are the custom ids then the strategy ids, titles come from groupNames
        // and the text after ":" in each strategy entry, so [1, 2] plus "smart0:X" gives ids [1,
        // 2, smart0] and titles [name1, name2, X]. Logged in: custom ids plus "MyStock" with the
        // localized broker title, and strategy groups are left out.
        groupNames = secondaryDataSource.getListBundle(activity, EnumSet.CustomListType.ALL);
        ArrayList ids = secondaryDataSource.getListNames(activity, EnumSet.CustomListType.ALL);
        boolean isEmpty = smartGroupBuffer.toString().equals("");
        String[] smartGroups;
        if (!isEmpty) {
            smartGroups = smartGroupBuffer.toString().split("@");
        } else {
            smartGroups = new String[0];
        }
        Object loginState = PluginRegistry.actionHandler.getHost(activity);
        if (loginState == null || !PluginRegistry.actionHandler.isLoggedIn(loginState)) {
            String[] customIds = (String[]) ids.toArray(new String[ids.size()]);
            int smartCount = smartGroups.length;
            String[] smartIds = new String[smartCount];
            for (int i = 0; i < smartCount; i++) {
                int index = smartGroups[i].indexOf(":");
                // An entry without ":" or starting with it leaves a null id.
                if (index != -1 && index > 0) {
                    smartIds[i] = smartGroups[i].substring(0, index);
                }
            }
            groupIds = new String[customIds.length + smartCount];
            for (int i = 0; i < customIds.length; i++) {
                groupIds[i] = customIds[i];
            }
            for (int i = customIds.length; i < groupIds.length; i++) {
                groupIds[i] = smartIds[i - customIds.length];
            }
            int total = groupIds.length;
            groupTitles = new String[total];
            for (int i = 0; i < customIds.length; i++) {
                groupTitles[i] = groupNames.getString(groupIds[i]);
            }
            for (int i = customIds.length; i < total; i++) {
                int index = smartGroups[i - customIds.length].indexOf(":");
                if (index != -1) {
                    String smartGroup = smartGroups[i - customIds.length];
                    index++;
                    groupTitles[i] = smartGroup.substring(index, smartGroups[i - customIds.length].length());
                }
            }
            return;
        }
        groupIds = new String[ids.size() + 1];
        for (int i = 0; i < ids.size(); i++) {
            groupIds[i] = (String) ids.get(i);
        }
        groupIds[groupIds.length - 1] = "MyStock";
        int total = groupIds.length;
        groupTitles = new String[total];
        for (int i = 0; i < total - 1; i++) {
            groupTitles[i] = groupNames.getString(groupIds[i]);
        }
        groupTitles[groupIds.length - 1] = PluginRegistry.stockService.getLocalized("BACK_LIST_TITLE");
    }

    @Override
    public void handleMessage(Message message) {
        // Code 1 carries broker codes as a comma string: broker mode starts, marketType becomes
        // "01", rows and positionBundle are rebuilt and the codes queried. Codes 2, 3 and 5 show a
        // dialog, show the progress, and record a behavior.
        AppLog.log("===> handleMessage(" + message.what + ")");
        if (!isAdded()) {
            return;
        }
        int what = message.what;
        if (what == 1) {
            isOriginal = true;
            listController.setMyStockList(true);
            isDataReady = false;
            String codes;
            if (message.obj == null) {
                codes = null;
            } else {
                codes = message.obj.toString();
            }
            marketType = "01";
            if (TextUtils.isEmpty(codes)) {
                positionList = new String[0];
            } else {
                positionList = codes.split(",");
            }
            // When configured, the current group id is stored even on the broker list.
            if (activity.getResources().getBoolean(R.bool.keepShowMyStockListPortfolio)) {
                SqliteCacheUtil.saveData(activity, "GID_" + CommonInfo.appVersion + "_" + CommonInfo.token, groupId);
            }
            // Load order and display order share one array here.
            originalPositionList = positionList;
            listController.getListView().setColumns(originalPositionList);
            // Cleared so the next reply rebuilds them.
            stockItemBundle = null;
            itemData = null;
            positionBundle = new Bundle();
            for (int i = 0; i < positionList.length; i++) {
                positionBundle.putInt(positionList[i], i);
            }
            // Action bar changes are posted to the UI thread and check attachment again before
            // running.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) {
                        return;
                    }
                    listController.getListView().setTitle(null);
                    if (CommonInfo.layoutStyle == 3) {
                        ((TextView) actionBarView.findViewWithTag("Text")).setText(PluginRegistry.stockService.getLocalized("BACK_LIST_TITLE"));
                        DisplayUtil.setAutoText((TextView) actionBarView.findViewWithTag("Text"),
                                PluginRegistry.stockService.getLocalized("BACK_LIST_TITLE"),
                                (int) DisplayUtil.getWidth(activity) / 3, DisplayUtil.getRatioWidth(activity, 15));
                        actionBarView.findViewWithTag("BtnRight").setVisibility(View.GONE);
                    } else {
                        ((TextView) actionBarView.findViewById(R.id.actionbar_title))
                                .setText(PluginRegistry.stockService.getLocalized("BACK_LIST_TITLE"));
                        DisplayUtil.setAutoText((TextView) actionBarView.findViewById(R.id.actionbar_title),
                                PluginRegistry.stockService.getLocalized("BACK_LIST_TITLE"),
                                (int) DisplayUtil.getWidth(activity) / 3, DisplayUtil.getRatioWidth(activity, 15));
                        actionBarView.findViewById(R.id.actionbar_edit).setVisibility(View.VISIBLE);
                        actionBarView.findViewById(R.id.actionbar_edit).setBackgroundResource(R.drawable.b_tbar_refresh);
                        actionBarView.findViewById(R.id.actionbar_edit).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (myStockManager != null) {
                                    if (functionHost.isLoading()) {
                                        return;
                                    }
                                    MyStockParams params = myStockManager.getCurrentParams();
                                    if (params != null) {
                                        myStockManager.queryBackList(params, true);
                                        listController.getListView().setTitle(null);
                                    }
                                }
                            }
                        });
                        configBundle.putBoolean("Custom", !listController.isMyStockList());
                        listController.getListView().setTitle(null);
                    }
                }
            });
            // SET_ADAPTER and a delayed redraw are queued, then the query is sent directly.
            handler.sendEmptyMessage(SET_ADAPTER);
            handler.sendEmptyMessageDelayed(HANDLER_NOTIFY_DATA_CHANGED, 500L);
            sendTelegram();
            return;
        }
        if (what == 2) {
            handler.sendMessage(handler.obtainMessage(HANDLER_SHOW_MESSAGE_DIALOG, message.obj));
        } else if (what == 3) {
            if (useCancelableProgress) {
                functionHost.showFullScreenProgress(null);
            } else {
                functionHost.showFullScreenProgress(null);
            }
        } else if (what == 5) {
            Bundle bundle = (Bundle) message.obj;
            BehaviorUtility.getInstance();
            BehaviorUtility.addFunctionBehavior(activity, bundle);
        }
    }

    protected void showGuide() {
        // Shows the diagram guide image; the caller clears the preference that allows it.
        PopupHelper.showGuideBitmap(activity, BitmapFactory.decodeResource(activity.getResources(), R.drawable.diagram_guide));
    }

    protected void setupPageButtons() {
        // Each page button click blocks both buttons until updatePageButtonState, resets the sort
        // header and load order, moves startIndex, drops queued handler messages and queries the
        // new page. The buttons start disabled and updatePageButtons sets their state right after.
        if (CommonInfo.layoutStyle == 3) {
            actionBarView.findViewWithTag("ZoomBtnRight").setVisibility(View.VISIBLE);
            prevPageButton = (DratetoButton) actionBarView.findViewWithTag("BtnZoomDown");
            prevPageButton.getLayoutParams().width = (int) (DisplayUtil.getWidth(activity) / 10.0F);
            ((DratetoButton) prevPageButton).setText(R.string.BtnPageUp);
            prevPageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    prevPageButton.setClickable(false);
                    nextPageButton.setClickable(false);
                    listController.getListView().setTitle(null);
                    isOriginal = true;
                    originalPositionList = null;
                    listController.getListView().setColumns(originalPositionList);
                    startIndex--;
                    handler.removeCallbacksAndMessages(null);
                    sendTelegram();
                }
            });
            nextPageButton = (DratetoButton) actionBarView.findViewWithTag("BtnZoomUp");
            nextPageButton.getLayoutParams().width = (int) (DisplayUtil.getWidth(activity) / 10.0F);
            ((DratetoButton) nextPageButton).setText(R.string.BtnPageDown);
            nextPageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startIndex++;
                    prevPageButton.setClickable(false);
                    nextPageButton.setClickable(false);
                    listController.getListView().setTitle(null);
                    isOriginal = true;
                    originalPositionList = null;
                    listController.getListView().setColumns(originalPositionList);
                    handler.removeCallbacksAndMessages(null);
                    sendTelegram();
                }
            });
            prevPageButton.setEnabled(false);
            nextPageButton.setEnabled(false);
        } else if ((!isCurrencyMarket || !isCrossExchangeEnabled) && !listController.isCustomList()
                && !listController.isMyStockList()) {
            prevPageButton = actionBarView.findViewById(R.id.actionbar_zoom_left);
            nextPageButton = actionBarView.findViewById(R.id.actionbar_zoom_right);
            prevPageButton.setVisibility(View.VISIBLE);
            nextPageButton.setVisibility(View.VISIBLE);
            ((DratetoActionBarButton) nextPageButton).setText(activity.getResources().getString(R.string.BtnPageDown));
            ((DratetoActionBarButton) prevPageButton).setText(activity.getResources().getString(R.string.BtnPageUp));
            prevPageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    prevPageButton.setClickable(false);
                    nextPageButton.setClickable(false);
                    listController.getListView().setTitle(null);
                    isOriginal = true;
                    originalPositionList = null;
                    listController.getListView().setColumns(originalPositionList);
                    startIndex--;
                    handler.removeCallbacksAndMessages(null);
                    sendTelegram();
                }
            });
            nextPageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startIndex++;
                    prevPageButton.setClickable(false);
                    nextPageButton.setClickable(false);
                    listController.getListView().setTitle(null);
                    isOriginal = true;
                    originalPositionList = null;
                    listController.getListView().setColumns(originalPositionList);
                    handler.removeCallbacksAndMessages(null);
                    sendTelegram();
                }
            });
            prevPageButton.setEnabled(false);
            nextPageButton.setEnabled(false);
        }
    }

    @Override
    public boolean isLetterMarket() {
        return !TextUtils.isEmpty(groupId) && groupId.matches("[A-Z]");
    }

    protected void updateSmartPageButtonState() {
        // With 3 pages, index 0 allows next only, 1 both, 2 previous only; a single page hits the
        // first case.
        if (smartNextButton != null) {
            if (smartPrevButton != null) {
                smartPrevButton.setClickable(true);
                smartNextButton.setClickable(true);
                if (smartPageIndex == 0) {
                    smartPrevButton.setEnabled(false);
                    smartNextButton.setEnabled(true);
                } else if (smartPageIndex == smartPageCount - 1) {
                    smartPrevButton.setEnabled(true);
                    smartNextButton.setEnabled(false);
                } else {
                    smartPrevButton.setEnabled(true);
                    smartNextButton.setEnabled(true);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Sizes the list widgets to the screen, loads the property sets and the broker controller,
        // then builds listController once with the mode flags.
        super.onCreate(bundle);
        CommonInfo.financeListMode = Integer.parseInt(activity.getResources().getString(R.string.finance_list_mode));
        float width = DisplayUtil.getWidth(activity);
        float height = DisplayUtil.getHeight(activity);
        FinanceRowLayout.setScreenSize(activity, width, height);
        FinanceDataLayout.setScreenSize(activity, width, height);
        FinanceTextView.setScreenSize(activity, width, height);
        layoutProperties = AppConfigHelper.getMessageProperties(activity);
        stringProperties = AppConfigHelper.getConfigProperties(activity);
        if (activity instanceof TradeMainActivity) {
            myStockManager = ((PluginHost) activity).createOrderController(this);
        }
        // With keepShowMyStockListPortfolio, if the first group resolves to "MyStock" on a custom
        // config, the screen opens as the broker list instead.
        if (activity.getResources().getBoolean(R.bool.keepShowMyStockListPortfolio) && myStockManager != null) {
            String firstGroupId = primaryDataSource.getGroupNameList(activity).get(0);
            if ((groupId = myStockManager.resolveStockId(firstGroupId)).equals("MyStock") && configBundle.getBoolean("Custom", false)) {
                configBundle.putBoolean("showMyStockList", true);
                configBundle.putBoolean("Custom", false);
            }
        }
        boolean showMyStockList = configBundle.getBoolean("showMyStockList", false);
        isCustomList = configBundle.getBoolean("Custom", false);
        AppLog.log("FinanceListManagerV2::onCreate() == showMyStockList:" + showMyStockList + "; isCustomList:" + isCustomList);
        // Without a broker controller the broker view cannot open.
        if (myStockManager == null) {
            showMyStockList = false;
        }
        if (listController == null) {
            listController = new FinanceListController(activity, isCustomList || showMyStockList || isExtraCloudGroup());
        }
        listController.setCustomList(isCustomList);
        listController.setMyStockList(showMyStockList);
        listController.setExtraCloudGroup(isExtraCloudGroup());
        listController.getListView().setListener(financeEvent);
        if (isSpecialGroup()) {
            listController.getListView().setHeaderVisible(true);
        }
        // A saved LastPostion from a mode switch reselects that row.
        if (configBundle.getInt("LastPostion", 0) != 0) {
            listController.getListView().setSelectedPosition(configBundle.getInt("LastPostion", 0));
        }
        listController.getListView().init(activity, bundle);
        if (activity instanceof CloudSyncOperations) {
            ((CloudSyncOperations) activity).setCallback(new CloudSyncResult() {});
        }
        // Fresh start: new lookup tables and speaker, pageLength from ListCount, market flags from
        // the config. Restore: saved state wins, including soundData from its string form.
        if (bundle == null) {
            twPositionBundle = new Bundle();
            positionBundle = new Bundle();
            stockItemBundle = new Bundle();
            soundData = new ArrayList<>();
            soundManager = new FinanceSpeaker(activity);
            totalCount = 0;
            count = 0;
            totalPage = 0;
            String listCount;
            try {
                listCount = stringProperties.getProperty("ListCount");
            } catch (Exception e) {
                listCount = (String) stringProperties.get("ListCount");
            }
            pageLength = Integer.parseInt(listCount);
            startIndex = 0;
            isUSQuote = configBundle.getBoolean("isUSQuote");
            isFutures = configBundle.getBoolean("isFutures");
            isOption = configBundle.getBoolean("isOption");
            isCNQuote = configBundle.getBoolean("isCNQuote");
            isHKQuote = configBundle.getBoolean("isHKQuote");
            isOverSea = configBundle.getBoolean("isOverSea");
        } else {
            showMyStockList = bundle.getBoolean("showMyStockList", showMyStockList);
            isCustomList = bundle.getBoolean("isCustomList", isCustomList.booleanValue());
            listController.setMyStockList(showMyStockList);
            listController.setCustomList(isCustomList);
            if (isCustomList && soundManager == null) {
                soundManager = new FinanceSpeaker(activity);
            }
            String soundDataString = bundle.getString("SoundDataString");
            if (TextUtils.isEmpty(soundDataString)) {
                soundData = new ArrayList<>();
            } else {
                soundData = STKItem.simpleStringToSTKItemList(soundDataString);
            }
            twPositionBundle = bundle.getBundle("PositionTW");
            positionBundle = bundle.getBundle("Position");
            stockItemBundle = new Bundle();
            totalCount = bundle.getInt("total");
            count = bundle.getInt("count");
            pageLength = bundle.getInt("len");
            startIndex = bundle.getInt("startIndex");
            totalPage = bundle.getInt("totalPage");
            isUSQuote = bundle.getBoolean("isUSQuote");
            isFutures = bundle.getBoolean("isFutures");
            isOption = bundle.getBoolean("isOption");
            isCNQuote = bundle.getBoolean("isCNQuote");
            isHKQuote = bundle.getBoolean("isHKQuote");
            isOverSea = bundle.getBoolean("isOverSea");
        }
        // The broker view queries its back list with the passed params, or the controller's
        // current ones when none were passed.
        if (showMyStockList) {
            listController.setMyStockList(true);
            MyStockParams params = (MyStockParams) configBundle.getParcelable("QueryStockBackParams");
            if (params == null) {
                params = myStockManager.getCurrentParams();
            }
            if (params != null) {
                myStockManager.queryBackList(params, false);
            }
        }
        // Non-custom lists pick a market: TW by default, then HK, CN, US and OSF in that order of
        // precedence, so HK and US both set gives HK.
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
    public void onServerTypeChanged(String serverType) {
        // Custom lists query again on any server change; market lists only when the changed server
        // matches their market.
        super.onServerTypeChanged(serverType);
        if (isCustomList) {
            sendTelegram();
        } else if (serverType.equals(SubBrokerageManager.ServerType.US.name()) && isUSQuote) {
            sendTelegram();
        } else if (serverType.equals(SubBrokerageManager.ServerType.HK.name()) && isHKQuote) {
            sendTelegram();
        } else if (serverType.equals(SubBrokerageManager.ServerType.CN.name()) && isCNQuote) {
            sendTelegram();
        }
    }

    protected void switchListMode(View view) {
        // Mode 3 toggles between 0 and 3, mode 4 between 0 and 4, mode 5 cycles 0, 3, 4, 0 and
        // counts clicks; any other mode keeps the saved value. The icon shows the new mode.
        EncryptedPreferences preference = new EncryptedPreferences(activity);
        preference.initDefault();
        int newMode = 0;
        int currentMode = preference.getInt("FinanceListMode", 0);
        int listMode = CommonInfo.financeListMode;
        if (listMode == 3) {
            if (currentMode == 3) {
                view.setBackgroundResource(R.drawable.btn_listview);
            } else {
                view.setBackgroundResource(R.drawable.btn_gridview);
                newMode = 3;
            }
        } else if (listMode == 4) {
            if (currentMode == 4) {
                view.setBackgroundResource(R.drawable.btn_listview);
            } else {
                view.setBackgroundResource(R.drawable.btn_listchartview);
                newMode = 4;
            }
        } else if (listMode == 5) {
            if (currentMode == 4) {
                view.setBackgroundResource(modeClickCount > 9 ? R.drawable.btn_listview : R.drawable.btn_listview_dot);
            } else if (currentMode == 0) {
                view.setBackgroundResource(modeClickCount > 9 ? R.drawable.btn_gridview : R.drawable.btn_gridview_dot);
                newMode = 3;
            } else {
                view.setBackgroundResource(modeClickCount > 9 ? R.drawable.btn_listchartview : R.drawable.btn_listchartview_dot);
                newMode = 4;
            }
            int clickCount = ++modeClickCount;
            preference.putInt(PreferenceKey.FINANCE_LIST_MODE_COUNT, clickCount);
        } else {
            newMode = currentMode;
        }
        preference.putInt("FinanceListMode", newMode);
    }

    protected void updatePositionList(int tapCount, String sortTag) {
        // tapCount 0 restores load order; otherwise a sortable list view sorts originalItemData by
        // sortTag, passing false as third argument on the first tap and true after. itemData
        // becomes copies in that order and positionList and positionBundle are rebuilt to match.
        // originalItemData must not be null.
        AppLog.log("updatePositionList(" + tapCount + "," + sortTag + ") == originalItemData size = "
                + (originalItemData == null ? "null" : String.valueOf(originalItemData.size())));
        if (positionBundle != null) {
            positionBundle.clear();
        }
        positionList = new String[originalItemData.size()];
        ArrayList<STKItem> sortedList;
        if (tapCount == 0) {
            sortedList = originalItemData;
        } else if (listController.getListView() instanceof FinanceSortableListView) {
            sortedList = ((FinanceSortableListView) listController.getListView()).sortItems(originalItemData, sortTag, tapCount != 1);
        } else {
            sortedList = originalItemData;
        }
        // An empty sort result keeps the old itemData.
        if (sortedList != null && sortedList.size() > 0) {
            if (itemData != null) {
                itemData.clear();
            } else {
                itemData = new ArrayList<>();
            }
            for (int i = 0; i < sortedList.size(); i++) {
                STKItem item = new STKItem();
                StockItemHelper.copy(item, sortedList.get(i));
                itemData.add(item);
            }
        }
        for (int i = 0; i < itemData.size(); i++) {
            positionBundle.putInt(itemData.get(i).code, i);
            // When originalItemData was empty but itemData is not, positionList is resized to
            // itemData.
            if (positionList.length == 0) {
                positionList = new String[itemData.size()];
            }
            positionList[i] = itemData.get(i).code;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the list view and action bar for one of three cases: extra cloud group, market
        // list, or custom and broker list.
        shouldRegister = true;
        super.onCreateView(inflater, container, savedInstanceState);
        functionHost.resetState();
        functionHost.setCancelable(true);
        SettingsStore.helper.register(this, EnumSet.ObserverType.CALL_CHANGE);
        loadSmartGroups();
        // Strategy entries are appended to groupInfoList so index-based lookups also cover them.
        if (hasSmartGroups) {
            String[] groupInfo = primaryDataSource.getStockData(activity).getGroupName(false).split("@");
            String[] smartGroups;
            if (smartGroupBuffer.toString().equals("")) {
                smartGroups = new String[0];
            } else {
                smartGroups = smartGroupBuffer.toString().split("@");
            }
            groupInfoList = new String[groupInfo.length + smartGroups.length];
            for (int i = 0; i < groupInfo.length; i++) {
                groupInfoList[i] = groupInfo[i];
            }
            for (int i = groupInfo.length; i < groupInfoList.length; i++) {
                groupInfoList[i] = smartGroups[i - groupInfo.length];
            }
        } else {
            groupInfoList = primaryDataSource.getStockData(activity).getGroupName(false).split("@");
        }
        EncryptedPreferences preference = new EncryptedPreferences(activity);
        preference.initDefault();
        modeClickCount = preference.getInt(PreferenceKey.FINANCE_LIST_MODE_COUNT, 0);
        boolean isCustom = listController.isCustomList();
        boolean isMyStock = listController.isMyStockList();
        // A custom list without a broker selection shows the list view at once.
        if (isCustom && !hasMyStock()) {
            listController.getListView().setVisible(true);
        } else {
            listController.getListView().setVisible(false);
        }
        listController.getListView().reload();
        if (!isCustom && !isMyStock) {
            // Extra cloud group: loads groups, takes market and name from the config, and queries
            // for list types 3 and 4.
            if (isExtraCloudGroup()) {
                functionHost.showFullScreenProgress(null);
                loadGroupData();
                listController.getListView().setSortField(groupId, groupIds);
                marketType = configBundle.getString("MarketType", "");
                groupName = configBundle.getString("ShareName", "");
                listController.getListView().attachToContainer(container);
                handler.sendEmptyMessage(SET_ADAPTER);
                if (listController.getListType() == 3 || listController.getListType() == 4) {
                    sendTelegram();
                }
            } else {
                if (itemData == null) {
                    itemData = new ArrayList<>();
                }
                if (itemData.size() > 0) {
                    itemData.clear();
                }
                // Market list: reads the market, currency mode and cross-exchange switch, then
                // shows the progress.
                if (configBundle.containsKey("MarketType")) {
                    try {
                        marketType = configBundle.getString("MarketType");
                    } catch (Exception e) {
                        marketType = (String) configBundle.get("MarketType");
                    }
                }
                if (marketType != null && marketType.equals("0501")) {
                    isCurrencyMarket = true;
                }
                String crossExchangeSwitch;
                try {
                    crossExchangeSwitch = (String) stringProperties.get("CROSS_EXCHANGE_DEFAULT_SWITCH");
                } catch (Exception e) {
                    crossExchangeSwitch = stringProperties.getProperty("CROSS_EXCHANGE_DEFAULT_SWITCH", "false");
                }
                // A missing switch counts as false; parseBoolean accepts "true" in any case.
                if (crossExchangeSwitch == null) {
                    isCrossExchangeEnabled = false;
                } else {
                    isCrossExchangeEnabled = Boolean.parseBoolean(crossExchangeSwitch);
                }
                functionHost.showFullScreenProgress(null);
                listController.getListView().attachToContainer(container);
                handler.sendEmptyMessage(SET_ADAPTER);
            }
        } else {
            SettingsStore.extras.putBoolean("IS_CUSTOM", isCustom);
            // Custom lists restore their group through setDefault; broker lists take Gid from the
            // config when none is set.
            if (isCustom) {
                setDefault(SET_DEFAULT_INIT);
            } else if (groupId == null) {
                groupId = configBundle.getString("Gid");
            }
            loadGroupData();
            soundData.clear();
            // A speaker that fails to reset is replaced with a new one.
            try {
                soundManager.setItems(null);
            } catch (Exception e) {
                e.printStackTrace();
                soundManager = new FinanceSpeaker(activity);
            }
            if (originalItemData != null) {
                for (int i = 0; i < originalItemData.size(); i++) {
                    STKItem item = new STKItem();
                    StockItemHelper.copy(item, originalItemData.get(i));
                    soundData.add(item);
                }
            }
            listController.getListView().setSortField(groupId, groupIds);
            if (soundManager != null) {
                soundManager.start7();
            }
            listController.getListView().attachToContainer(container);
            // The guide shows only once, on SDK 17 or later with list mode 5.
            if (preference.getBoolean(PreferenceKey.SHOW_DIAGRAM_GUIDE, true) && DeviceInfo.sdkVersion >= 17
                    && CommonInfo.financeListMode == 5) {
                showGuide();
                preference.putBoolean(PreferenceKey.SHOW_DIAGRAM_GUIDE, false);
            }
        }
        getActionBar().show();
        getActionBar().setDisplayOptions(16);
        buttonSize = (int) DisplayUtil.getRatioWidth(activity, 30);
        if (!isCustom && !isMyStock) {
            if (isExtraCloudGroup()) {
                TextView title;
                if (CommonInfo.layoutStyle == 3) {
                    actionBarView = inflater.inflate(R.layout.actionbar_normal_v3, container, false);
                    title = (TextView) actionBarView.findViewWithTag("Text");
                    editButton = actionBarView.findViewWithTag("BtnRight");
                    modeButton = actionBarView.findViewById(R.id.actionbar_mode);
                } else {
                    actionBarView = inflater.inflate(R.layout.actionbar_finance_list_manager_v2, container, false);
                    title = (TextView) actionBarView.findViewById(R.id.actionbar_title);
                    editButton = actionBarView.findViewById(R.id.actionbar_edit);
                    modeButton = actionBarView.findViewById(R.id.actionbar_mode);
                }
                // Extra cloud groups hide the edit button, keep mode switching and give the title
                // the group menu.
                if (CommonInfo.layoutStyle == 3) {
                    editButton.setVisibility(View.GONE);
                } else {
                    editButton.setVisibility(View.INVISIBLE);
                }
                Drawable drawable = activity.getResources().getDrawable(R.drawable.b_btn_actionbar_down_n);
                if (drawable != null) {
                    drawable.setBounds(0, 0, (int) DisplayUtil.getRatioWidth(activity, 25),
                            (int) DisplayUtil.getRatioWidth(activity, 25));
                    title.setCompoundDrawablePadding((int) DisplayUtil.getRatioWidth(activity, 5));
                    title.setCompoundDrawables(null, null, drawable, null);
                }
                if (CommonInfo.layoutStyle == 3) {
                    title.setText(configBundle.getString("ShareName"));
                } else {
                    DisplayUtil.setAutoText(title, groupName, (int) DisplayUtil.getWidth(activity) / 3,
                            DisplayUtil.getRatioWidth(activity, 15));
                }
                setupModeButton();
                title.setOnClickListener(titleClickListener);
            } else {
                isGroupTitleShown = false;
                if (CommonInfo.layoutStyle == 3) {
                    actionBarView = inflater.inflate(R.layout.actionbar_normal_v3, container, false);
                    ((TextView) actionBarView.findViewWithTag("Text")).setText(configBundle.getString("FunctionName"));
                    Button button = (Button) actionBarView.findViewWithTag("BtnRight");
                    // A currency market with cross-exchange shows a button that opens
                    // CrossExchangeV2 with the rows.
                    if (isCurrencyMarket && isCrossExchangeEnabled) {
                        button.setVisibility(View.VISIBLE);
                        button.setEnabled(true);
                        button.setPadding(10, 0, 10, 0);
                        button.setText(layoutProperties.getProperty("CrossExchangeFragment", "\u4ea4\u53c9\u532f\u7387"));
                        actionBarView.findViewWithTag("BtnRight").setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Bundle event = new Bundle();
                                event.putString("FunctionType", "EventManager");
                                event.putString("FunctionEvent", "CrossExchangeV2");
                                Bundle config = new Bundle();
                                config.putParcelableArrayList("ItemSet", itemData);
                                config.putString("MarketType", marketType);
                                config.putString("FunctionName", configBundle.getString("FunctionName"));
                                event.putBundle("Config", config);
                                functionHost.loadState(event);
                            }
                        });
                    } else {
                        button.setVisibility(View.GONE);
                    }
                } else {
                    if (isCurrencyMarket && isCrossExchangeEnabled) {
                        actionBarView = inflater.inflate(R.layout.actionbar_style_simple, container, false);
                        DratetoActionBarButton button = (DratetoActionBarButton) actionBarView.findViewById(R.id.actionbar_right);
                        button.setVisibility(View.VISIBLE);
                        button.setText(layoutProperties.getProperty("CrossExchangeFragment", "\u4ea4\u53c9\u532f\u7387"));
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Bundle event = new Bundle();
                                event.putString("FunctionType", "EventManager");
                                event.putString("FunctionEvent", "CrossExchangeV2");
                                Bundle config = new Bundle();
                                config.putParcelableArrayList("ItemSet", itemData);
                                config.putString("MarketType", marketType);
                                config.putString("FunctionName", configBundle.getString("FunctionName"));
                                event.putBundle("Config", config);
                                functionHost.loadState(event);
                            }
                        });
                    } else {
                        // Plain market list: the zoom bar is used and its page buttons stay hidden
                        // until data spans more than one page.
                        actionBarView = inflater.inflate(R.layout.actionbar_style_zoom, container, false);
                        actionBarView.findViewById(R.id.actionbar_zoom_left).setVisibility(View.INVISIBLE);
                        actionBarView.findViewById(R.id.actionbar_zoom_right).setVisibility(View.INVISIBLE);
                    }
                    DratetoTextView title = (DratetoTextView) actionBarView.findViewById(R.id.actionbar_title);
                    title.setTextSize(DisplayUtil.getRatioWidth(activity, 20));
                    title.setGravity(17);
                    title.setText(configBundle.getString("FunctionName"));
                }
            }
        } else {
            TextView title;
            if (CommonInfo.layoutStyle == 3) {
                actionBarView = inflater.inflate(R.layout.actionbar_normal_v3, container, false);
                title = (TextView) actionBarView.findViewWithTag("Text");
                editButton = actionBarView.findViewWithTag("BtnRight");
                modeButton = actionBarView.findViewById(R.id.actionbar_mode);
            } else {
                actionBarView = inflater.inflate(R.layout.actionbar_finance_list_manager_v2, container, false);
                title = (TextView) actionBarView.findViewById(R.id.actionbar_title);
                editButton = actionBarView.findViewById(R.id.actionbar_edit);
                modeButton = actionBarView.findViewById(R.id.actionbar_mode);
                smartNextButton = actionBarView.findViewById(R.id.actionbar_zoom_smart_right);
                smartPrevButton = actionBarView.findViewById(R.id.actionbar_zoom_smart_left);
                ((DratetoActionBarButton) smartNextButton).setText(activity.getResources().getString(R.string.BtnPageDown));
                ((DratetoActionBarButton) smartPrevButton).setText(activity.getResources().getString(R.string.BtnPageUp));
            }
            setupEditButton();
            if (isMyStock) {
                title.setText(PluginRegistry.stockService.getLocalized("BACK_LIST_TITLE"));
                if (CommonInfo.layoutStyle == 3) {
                    editButton.setVisibility(View.GONE);
                } else {
                    editButton.setVisibility(View.INVISIBLE);
                }
                setupRefreshButton();
            } else {
                // A group id not in groupIds falls back to the first group, which is stored and
                // loaded with SET_DEFAULT_RESET.
                if (Arrays.asList(groupIds).contains(groupId)) {
                    updateTitle(groupName = getGroupName(groupId));
                } else {
                    if (hasMyStock()) {
                        myStockManager.clearSelection();
                    }
                    listController.setMyStockList(false);
                    listController.setCustomList(true);
                    isDataReady = false;
                    groupId = groupIds[0];
                    listController.getListView().setSortField(groupId, groupIds);
                    SqliteCacheUtil.saveData(activity, "GID_" + CommonInfo.appVersion + "_" + CommonInfo.token, groupId);
                    updateTitle(groupName = getGroupName(groupId));
                    editButton.setVisibility(View.VISIBLE);
                    hasDelayItem = false;
                    setDefault(SET_DEFAULT_RESET);
                    listController.getListView().setTitle(null);
                }
                if (groupId.contains("smart")) {
                    if (smartPageCount > 1) {
                        editButton.setVisibility(View.GONE);
                        modeButton.setVisibility(View.GONE);
                        // The smart paging buttons exist only in the non-v3 action bar. With
                        // layout style 3, these are null.
                        if (smartNextButton != null && smartPrevButton != null) {
                            smartNextButton.setVisibility(View.VISIBLE);
                            smartPrevButton.setVisibility(View.VISIBLE);
                        }
                    } else {
                        editButton.setVisibility(View.GONE);
                        modeButton.setVisibility(View.GONE);
                        if (smartNextButton != null && smartPrevButton != null) {
                            smartNextButton.setVisibility(View.GONE);
                            smartPrevButton.setVisibility(View.GONE);
                        }
                    }
                    updateSmartPageButtonState();
                } else {
                    editButton.setVisibility(View.VISIBLE);
                    modeButton.setVisibility(View.VISIBLE);
                    if (smartNextButton != null && smartPrevButton != null) {
                        smartNextButton.setVisibility(View.GONE);
                        smartPrevButton.setVisibility(View.GONE);
                    }
                }
            }
            // The drawable is sized to 25 ratio-width units square and placed right of the title
            // text.
            Drawable drawable = activity.getResources().getDrawable(R.drawable.b_btn_actionbar_down_n);
            if (drawable != null) {
                drawable.setBounds(0, 0, (int) DisplayUtil.getRatioWidth(activity, 25),
                        (int) DisplayUtil.getRatioWidth(activity, 25));
                title.setCompoundDrawablePadding((int) DisplayUtil.getRatioWidth(activity, 5));
                title.setCompoundDrawables(null, null, drawable, null);
            }
            // Layout style 3 labels the edit button with text; the other layout sets up the mode
            // button.
            if (CommonInfo.layoutStyle == 3) {
                ((Button) editButton).setText(layoutProperties.getProperty("FINANCE_LIST_MANAGER_EDIT", ""));
            } else {
                setupModeButton();
            }
            // On ordinary groups the edit button opens the edit screen.
            if (!isMyStock) {
                editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle event = new Bundle();
                        event.putString("FunctionType", "EventManager");
                        event.putString("FunctionEvent", "FinanceListEditManager");
                        Bundle config = new Bundle();
                        config.putString("Gid", groupId);
                        config.putString("GroupName", groupNames.getString(groupId));
                        config.putStringArray("GroupItemCode", positionList);
                        Bundle items = new Bundle();
                        if (itemData != null) {
                            for (int i = 0; i < itemData.size(); i++) {
                                items.putParcelable(itemData.get(i).code, itemData.get(i));
                            }
                        }
                        config.putParcelable("GroupItemData", items);
                        event.putBundle("Config", config);
                        functionHost.loadState(event);
                    }
                });
            }
            // Strategy paging buttons post to handler, which checks the page bounds.
            if (smartNextButton != null && smartPrevButton != null) {
                smartNextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handler.sendEmptyMessage(HANDLER_SMART_NEXT_PAGE);
                    }
                });
                smartPrevButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handler.sendEmptyMessage(HANDLER_SMART_PREV_PAGE);
                    }
                });
            }
            title.setOnClickListener(titleClickListener);
            isGroupTitleShown = true;
        }
        // Both back buttons unsubscribe, clear the handler queues and go back; style 3 also resets
        // the fingerprint helper when showMacd is set.
        if (CommonInfo.layoutStyle == 3) {
            ((Button) actionBarView.findViewWithTag("BtnLeft")).setText(layoutProperties.getProperty("BACK", "\u8fd4\u56de"));
            actionBarView.findViewWithTag("BtnLeft").setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (CommonInfo.showMacd) {
                        FingerprintHelper.getInstance().reset();
                        FingerprintHelper.getInstance().hide();
                    }
                    unsubscribePush();
                    handler.removeCallbacksAndMessages(null);
                    pushHandler.removeCallbacksAndMessages(null);
                    queryDataHandler.removeCallbacksAndMessages(null);
                    back();
                }
            });
        } else {
            DratetoActionBarButton button = (DratetoActionBarButton) actionBarView.findViewById(R.id.actionbar_left);
            button.setText(layoutProperties.getProperty("BACK", "\u8fd4\u56de"));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    unsubscribePush();
                    handler.removeCallbacksAndMessages(null);
                    pushHandler.removeCallbacksAndMessages(null);
                    queryDataHandler.removeCallbacksAndMessages(null);
                    back();
                }
            });
        }
        getActionBar().setCustomView(actionBarView);
        // The fingerprint overlay starts only for one product on custom lists.
        if (CommonInfo.appVersion.equalsIgnoreCase("MTK") && isCustom && CommonInfo.showMacd) {
            FingerprintHelper.getInstance().show(activity);
        }
        // Market lists redraw once after the bar is set.
        if (!isCustom && !listController.isMyStockList()) {
            handler.sendEmptyMessage(HANDLER_UPDATE_LIST);
        }
        // The broker list builds rows from its selection and queries them.
        if (groupId != null && groupId.equals("MyStock")) {
            if (hasMyStock()) {
                String[] codes = myStockManager.getSelectedStock().split(",");
                positionList = codes;
                originalPositionList = Arrays.copyOf(codes, codes.length);
            } else {
                positionList = null;
                originalPositionList = null;
            }
            listController.getListView().setColumns(originalPositionList);
            createDefaultSTKItemAndPositionList(positionList);
            sendTelegram();
            handler.sendEmptyMessage(SET_ADAPTER);
        }
        return listController.getListView().getView();
    }

    // Hook for subclasses, called with the group id loaded from storage.
    protected void onGroupIdLoaded(String id) {}

    @Override
    public void onDestroyView() {
        // Unregisters, hides the delay icon, stops the speaker for custom lists, unsubscribes
        // push, clears handler queues, destroys the list view and resets the row flags to "NO" so
        // the next load refills soundData.
        super.onDestroyView();
        SettingsStore.helper.unregister(this, EnumSet.ObserverType.CALL_CHANGE);
        functionHost.setVisible(false);
        isAssistantKept = false;
        if (listController.isCustomList()) {
            CommonInfo.isCustomListActive = false;
            if (soundManager != null) {
                soundManager.stop();
                soundManager.setItems(null);
            }
            if (soundData != null) {
                soundData.clear();
            }
        }
        SettingsStore.extras.putBoolean("IS_CUSTOM", false);
        // Overseas lists clear service "e".
        if (isOverSea) {
            PublishTelegram.getInstance().sendClearMessage("e");
        } else {
            unsubscribePush();
        }
        NetworkManager.getInstance().removePushListener(pushListener);
        addToGroupHandler.removeCallbacksAndMessages(null);
        handler.removeCallbacksAndMessages(null);
        pushHandler.removeCallbacksAndMessages(null);
        listController.getListView().destroy();
        isOriginal = true;
        if (stockGroupTable != null) {
            for (int i = 0; i < stockGroupTable.length; i++) {
                stockGroupTable[i][2] = "NO";
            }
        }
    }

    @Override
    public void onDetach() {
        // Resets the row flags as well.
        super.onDetach();
        if (stockGroupTable != null) {
            for (int i = 0; i < stockGroupTable.length; i++) {
                stockGroupTable[i][2] = "NO";
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Other keys pass through. On back the list view may consume the key first; otherwise the
        // same teardown as the back button runs, and the key is always consumed.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        if (listController.getListView().onKeyDown(keyCode, event)) {
            return true;
        }
        unsubscribePush();
        handler.removeCallbacksAndMessages(null);
        pushHandler.removeCallbacksAndMessages(null);
        queryDataHandler.removeCallbacksAndMessages(null);
        back();
        return true;
    }

    public boolean isOptionQuote() {
        return isOption;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The fingerprint helper stays on only while isAssistantKept is true.
        if (!isAssistantKept) {
            FingerprintHelper.getInstance().setEnabled(false);
        }
    }

    protected boolean isOtherGroup() {
        // Subclass hook; false here, passed to the long-press popup.
        return false;
    }

    protected void createDefaultSTKItemAndPositionList(String[] codes) {
        // Creates one code-only placeholder per code and puts the same instance into
        // stockItemBundle, originalItemData and itemData, so a change through one is seen in the
        // others. positionBundle maps each code to its index. Null codes leave everything as it
        // is; positionBundle must not be null.
        AppLog.log("FinanceListManagerV2:createDefaultSTKItemAndPositionList() == mPositioinList = " + codes);
        if (codes != null) {
            if (AppLog.isDebug()) {
                StringBuilder builder = new StringBuilder();
                for (String code : codes) {
                    builder.append(code);
                    builder.append(",");
                }
                AppLog.log("mPositionList == " + builder.toString());
            }
            itemData = new ArrayList<>();
            if (stockItemBundle == null) {
                stockItemBundle = new Bundle();
            } else {
                stockItemBundle.clear();
            }
            positionBundle.clear();
            if (originalItemData == null) {
                originalItemData = new ArrayList<>();
            }
            originalItemData.clear();
            for (int i = 0; i < codes.length; i++) {
                STKItem item = new STKItem();
                item.code = codes[i];
                stockItemBundle.putParcelable(item.code, item);
                originalItemData.add(item);
                itemData.add(item);
                positionBundle.putInt(codes[i], i);
            }
        }
    }

    /**
     * Market-group entry: the shown name and the market code used for its query.
     */
    private class GroupEntry {
        String name;
        String marketType;
    }

    /**
     * Finishes a long-press delete: stores the new codes on success and then reloads the list.
     */
    public class DeleteCustomCallback implements Listener {
        private String gsn;
        private String codes;
        private STKItem item;

        public DeleteCustomCallback(String gsn, String codes, STKItem item) {
            this.gsn = gsn;
            this.codes = codes;
            this.item = item;
        }

        /**
         * Silences the removed code's row on custom lists, then posts MSG_DELETE_COMPLETE with
         * name, group id and codes, and the serial as GSN.
         */
        private void onDeleteComplete(STKItem deletedItem, String groupSerialNumber, String newCodes, String deletedGroupId) {
            if (listController.isCustomList()) {
                // The row is found by code, so positionBundle must still hold it.
                STKItem target = itemData.get(positionBundle.getInt(deletedItem.code));
                target.soundOn = false;
                if (soundManager != null) {
                    soundManager.setItem(positionBundle.getInt(deletedItem.code), target);
                }
            }
            String[] data = {deletedItem.name, deletedGroupId, newCodes};
            Message message = new Message();
            message.what = MSG_DELETE_COMPLETE;
            message.obj = data;
            Bundle bundle = new Bundle();
            bundle.putString("GSN", groupSerialNumber);
            message.setData(bundle);
            addToGroupHandler.sendMessage(message);
        }

        @Override
        public void onMessage(TelegramResponse data) {
            if (!isAdded()) {
                return;
            }
            // Success stores the codes locally and in the phone database; if the activity's cloud
            // sync takes over, completion is left to it.
            if (data.resultCode == 0 && data.errorCode == 0) {
                primaryDataSource.saveGroup(activity, gsn, codes, null);
                StockAppUtils.updateToPhoneDatabase(activity, gsn, codes);
                if (CommonInfo.showCrosshair) {
                    SqliteCacheUtil.deleteData(activity, "LIST_STK_NAME_" + CommonInfo.appVersion + "_" + CommonInfo.token);
                    secondaryDataSource.removeList(activity, groupId);
                }
                if (!(activity instanceof CloudSyncOperations)
                        || !((CloudSyncOperations) activity).performAction(groupId, ICloudSyncListener.ActionType.Edit,
                        new ICloudSyncListener() {})) {
                    onDeleteComplete(item, gsn, codes, groupId);
                }
            } else {
                // Failure only closes the progress.
                functionHost.dismissProgressDialog();
            }
        }

        @Override
        public void onDisconnect() {
            // Timeout closes the progress and shows the timeout message if still added.
            functionHost.dismissProgressDialog();
            if (!isAdded()) {
                return;
            }
            DialogHelper.createMessageDialog(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"),
                    null).show();
        }
    }
}
