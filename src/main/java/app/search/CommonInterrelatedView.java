/*
 * Shows, inside a popup, the products related to one item code on three tabs: future, option and
 * warrant, with warrant split into left and right sub-tabs. The constructor loads messages and
 * config, computes row sizes, inflates the layout, wires the tabs and sends the first query. Each
 * query goes through sendStockQuery. Its callback drops replies for a tab or sub-tab the user has
 * left, parses the rest and posts them to messageHandler, which fills the adapters and toggles the
 * progress overlay. StockListAdapter backs both the future and warrant lists and chooses its rows
 * from the outer currentTab and warrantSubTab. A row tap records the code as recent, then either
 * hands the item to the static pendingSelectListener or opens the stock detail and closes the
 * popups.
 */
package app.search;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.function.DrawableRes;
import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AlertItemInfo;
import com.drateto.variable.object.CatalogQuery;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.StockSelectListener;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.MenuView;
import com.drateto.widget.DratetoButton;

import app.events.SettingsStore;
import app.net.Listener;
import app.net.TelegramResponse;
import app.navigation.PopupHelper;
import app.navigation.StockAppUtils;
import app.telegram.QueryBuilder;
import app.ui.colors.ThemeColors;

import java.util.ArrayList;
import java.util.Properties;

/**
 * A custom view for displaying products interrelated to an item, divided into
 * three tabs (future, option, and warrant).
 *
 * <p>Features:
 * <ul>
 *   <li>Loads and displays product lists for the selected tab</li>
 *   <li>Handles network requests for product data and updates the UI with
 *       results</li>
 *   <li>Supports tab switching and sub-tab selection (warrant
 *       left/right)</li>
 *   <li>Reports a selected product to the selection listener, or opens its
 *       details</li>
 *   <li>Manages progress indicators and closes the popup after
 *       user interactions</li>
 * </ul>
 */
public class CommonInterrelatedView extends View {

    private final String tag = "BaseCommonInterrelatedView";

    // ========================================
    // Interface
    // ========================================

    /**
     * Listener for this view; it declares no callbacks.
     */
    public interface CommonInterrelatedViewListener {

    }

    /**
     * Static, so it is shared by every instance, and each constructor overwrites it. A row tap
     * clears it once the listener returns true, so later taps in any instance open the detail
     * screen until a new view is built with a listener.
     */
    private static StockSelectListener pendingSelectListener = null;

    public static void setBaseCommonInterrelatedViewListener(CommonInterrelatedViewListener l) {

    }

    // ========================================
    // Fields
    // ========================================

    private Bundle args;

    /**
     * Root of the inflated popup layout; getView returns it, and every child lookup and tag search
     * goes through it.
     */
    protected View contentView;
    private TextView titleView;

    private DratetoButton futureTabButton;
    private DratetoButton optionTabButton;
    private DratetoButton warrantTabButton;
    private LinearLayout warrantContent;
    private FrameLayout progressLayout;

    /**
     * futureListView and warrantListView are both bound to the single stockAdapter; only
     * optionListView has its own adapter.
     */
    private ListView futureListView;
    private ExpandableListView optionListView;
    private ListView warrantListView;

    private DratetoButton backButton;

    /**
     * Taken from the constructor's context by a cast, so the context must be an Activity or
     * construction throws ClassCastException.
     */
    private Activity activity;
    private Properties strings;
    private Properties config;
    private IFunction function;

    /**
     * Parallel to topTabCodes and indexed by tabFuture, tabOption and tabWarrant, so the config
     * list needs at least three entries or initTopTabs goes out of bounds.
     */
    private String[] topTabNames;
    /**
     * Each code is set as the tag of its tab button, and updateTopTabs finds the buttons again by
     * that tag.
     */
    private String[] topTabCodes;

    /**
     * Indexed by subTabLeft and subTabRight, like warrantSubTabCodes, so each config list needs at
     * least two entries.
     */
    private String[] warrantSubTabNames;
    private String[] warrantSubTabCodes;

    private LinearLayout futureContent;
    private LinearLayout optionContent;

    private final boolean enabled = false;
    /**
     * A size in dp, converted with dpToPx and applied to both the width and height of the progress
     * bar in initView.
     */
    private final int progressSize = 36;
    private final int itemHeightPx = 200;
    /**
     * Parsed with Color.parseColor and used as the background of the progress overlay.
     */
    private final String overlayColor = "#77000000";

    /**
     * Used as the rowCount value passed to the query builder for every request.
     */
    private final String maxRows = "100";
    /**
     * Each top tab or sub-tab sets its own category before requesting data: future uses A, option
     * B, warrant left C and warrant right D.
     */
    private final String categoryA = "A";
    private final String categoryB = "B";
    private final String categoryC = "C";
    private final String categoryD = "D";
    /**
     * These indices select entries in topTabCodes and topTabNames and are compared with currentTab
     * throughout the adapters.
     */
    private final int tabFuture = 0;
    private final int tabOption = 1;
    private final int tabWarrant = 2;
    /**
     * Sub-tab indices into warrantSubTabCodes and warrantSubTabNames; warrantSubTab holds one of
     * them.
     */
    private final int subTabLeft = 0;
    private final int subTabRight = 1;
    /**
     * The what codes understood by messageHandler; any other code falls through and returns false.
     */
    private final int MSG_SHOW_PROGRESS = 0;
    private final int MSG_HIDE_PROGRESS = 1;
    private final int MSG_REFRESH_TAB = 2;
    private final int MSG_REFRESH_SUB_TAB = 3;
    private final int MSG_UPDATE_DATA = 4;
    private final int MSG_NOTIFY_DATA = 5;
    private final int MSG_CLOSE = 6;
    private final int MSG_NO_DATA = 7;

    // ========================================
    // Query Parameters
    // ========================================

    private String itemCode;
    /**
     * Together with itemCode and rowCount, these are read by requestData at send time, so a tab
     * click must set category before it calls requestData.
     */
    private String marketCode;
    private String category;
    private String queryMode;
    private String rowCount;
    private String title;

    /**
     * The visible top tab. Both adapters read it on every call, so changing it changes what
     * StockListAdapter counts and returns.
     */
    private int currentTab;
    /**
     * Kept when the user leaves the warrant tab, so returning to warrant shows the sub-tab chosen
     * last.
     */
    private int warrantSubTab;
    /**
     * Pixel sizes computed in loadConfig. The adapters copy them in their constructors, so the
     * adapters must be created after loadConfig.
     */
    private int rowHeight;
    private int codeWidth;
    private int iconSize;
    private int nameWidth;

    private StockListAdapter stockAdapter;
    private OptionListAdapter optionAdapter;

    /**
     * Built with the Handler(Callback) constructor, so it runs on the looper of the thread that
     * builds this view. Network callbacks post here, and tab clicks clear its queue to drop work
     * left over from the previous tab.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case MSG_SHOW_PROGRESS:
                    progressLayout.setVisibility(View.VISIBLE);
                    return true;
                case MSG_HIDE_PROGRESS:
                    progressLayout.setVisibility(View.GONE);
                    return true;
                // Re-styles the top tabs and swaps the visible container. The warrant sub-tab
                // highlight is applied here on entry because initWarrantList leaves both sub-tabs
                // unhighlighted.
                case MSG_REFRESH_TAB:
                    updateTopTabs();
                    updateContentVisibility();
                    if (currentTab == tabWarrant) {
                        updateWarrantSubTabs();
                    }
                    return true;
                case MSG_REFRESH_SUB_TAB:
                    updateWarrantSubTabs();
                    return true;
                case MSG_UPDATE_DATA:
                    // A null payload shows the no-data toast and leaves the adapters unchanged.
                    CatalogQuery queryData = (CatalogQuery) message.obj;
                    if (queryData == null) {
                        ToastUtil.show(activity, strings.getProperty("LISTVIEW_NO_DATA"));
                        return true;
                    }
                    // The branch follows currentTab when the message is handled. Tab clicks clear
                    // pending messages, so an update queued for an old tab is not applied to a new
                    // one.
                    if (currentTab == tabFuture) {
                        // On the future tab, setData stores the catalog and ignores the boolean.
                        stockAdapter.setData(queryData, true);
                        stockAdapter.notifyDataSetChanged();
                    } else if (currentTab == tabOption) {
                        optionAdapter.setData(queryData);
                        optionAdapter.notifyDataSetChanged();
                        // Every group is expanded after a refresh, so all option rows show without
                        // tapping a header (initOptionList also removes the group indicator).
                        int gcount = optionAdapter.getGroupCount();
                        for (int i = 0; i < gcount; i++) {
                            optionListView.expandGroup(i);
                        }
                    } else if (currentTab == tabWarrant) {
                        // The sub-tab decides whether the items are cached as leftItems or
                        // rightItems. For example, a reply on the right sub-tab becomes rightItems
                        // and switches the list to show it.
                        if (warrantSubTab == subTabLeft) {
                            stockAdapter.setData(queryData, true);
                        } else if (warrantSubTab == subTabRight) {
                            stockAdapter.setData(queryData, false);
                        }
                        stockAdapter.notifyDataSetChanged();
                    }
                    return true;
                case MSG_NOTIFY_DATA:
                    // Sub-tab clicks send this after changing which cached list the adapter shows;
                    // on other tabs it does nothing.
                    if (currentTab == tabWarrant) {
                        stockAdapter.notifyDataSetChanged();
                    }
                    return true;
                case MSG_CLOSE:
                    // Clicking the close button runs its listener, which dismisses all popups, and
                    // dismissAll is then called once more.
                    contentView.findViewById(ViewIds.actionbar_close).performClick();
                    PopupHelper.dismissAll();
                    return true;
                case MSG_NO_DATA:
                    // Used for empty, unparsable, failed and disconnected replies. hideProgress
                    // queues the hide after this message.
                    ToastUtil.show(activity, strings.getProperty("LISTVIEW_NO_DATA"));
                    hideProgress();
                    return true;
            }
            return false;
        }
    });

    // ========================================
    // View
    // ========================================

    /**
     * Constructor to initialize the view and its components.
     *
     * @param context  The context for the view.
     * @param function The current function managing the view.
     * @param args     The arguments passed to the view.
     * @param listener The listener for selection events.
     */
    public CommonInterrelatedView(Context context, IFunction function, Bundle args,
                                  StockSelectListener listener) {
        // The order matters: loadStrings also loads config, loadConfig reads config and args, and
        // initView needs all of it before it sends the first request.
        super(context);
        this.activity = (Activity) context;
        this.args = args;
        this.function = function;
        // Replaces the static listener for every instance, including older ones that are still
        // open.
        pendingSelectListener = listener;
        loadStrings();
        loadConfig();
        initView();
    }

    /**
     * Returns the root content view.
     */
    public View getView() {
        return contentView;
    }

    /**
     * Initializes the action bar and its components.
     */
    private void initActionBar() {
        // Title and buttons are all found inside the action bar view, not the root, so the layout
        // must nest them there.
        View actionbar = contentView.findViewById(ViewIds.actionbar);
        titleView = (TextView) actionbar.findViewById(ViewIds.actionbar_title);
        // The title (item title plus the related-products suffix) is auto-sized to fit half the
        // screen width, starting from 16dp.
        DisplayUtil.setAutoSizeText(
                titleView,
                title,
                (int) ((DisplayUtil.getScreenWidth(activity)) / 2.0f),
                DisplayUtil.dpToPx(activity, 16),
                SkinUtility.getSkinColor(ThemeColors.itemTextColor)
        );

        backButton = (DratetoButton) actionbar.findViewById(ViewIds.actionbar_back);
        backButton.setBackgroundResource(DrawableRes.btn_back_2);
        backButton.getLayoutParams().height = DisplayUtil.dpToPx(activity, 30);
        backButton.getLayoutParams().width = DisplayUtil.dpToPx(activity, 30);
        // Back does not return to a previous tab; like close, it dismisses every open popup.
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupHelper.dismissAll();
            }
        });

        // MSG_CLOSE relies on this button's listener, since the handler closes the popup by
        // calling performClick on it.
        DratetoButton closeButton = (DratetoButton) actionbar.findViewById(ViewIds.actionbar_close);
        closeButton.getLayoutParams().height = DisplayUtil.dpToPx(activity, 30);
        DisplayUtil.setAutoSizeText(
                closeButton,
                strings.getProperty("CLOSE"),
                (int) ((DisplayUtil.getScreenWidth(activity)) / 4.0f),
                DisplayUtil.dpToPx(activity, 14),
                SkinUtility.getSkinColor(ThemeColors.itemTextColor)
        );
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupHelper.dismissAll();
            }
        });
    }

    /**
     * Updates the appearance of warrant sub-tabs.
     */
    private void updateWarrantSubTabs() {
        // All sub-tab buttons are reset to the normal background, and then the one at
        // warrantSubTab gets the pressed one. The lookup by tag needs the tags set in
        // initWarrantList.
        int count = warrantSubTabCodes.length;
        for (int i = 0; i < count; i++) {
            DratetoButton button = (DratetoButton) contentView.findViewWithTag(warrantSubTabCodes[i]);
            button.setBackgroundResource(DrawableRes.tab_interrelated);
        }
        DratetoButton selectedButton = (DratetoButton) contentView.findViewWithTag(warrantSubTabCodes[warrantSubTab]);
        selectedButton.setBackgroundResource(DrawableRes.tab_interrelated_pressed);
    }

    /**
     * Updates the visibility of content views based on the selected tab.
     */
    private void updateContentVisibility() {
        // Exactly one of the three containers is visible for a valid currentTab; any other value
        // leaves the visibilities as they were.
        if (currentTab == tabFuture) {
            futureContent.setVisibility(View.VISIBLE);
            optionContent.setVisibility(View.GONE);
            warrantContent.setVisibility(View.GONE);
        } else if (currentTab == tabOption) {
            futureContent.setVisibility(View.GONE);
            optionContent.setVisibility(View.VISIBLE);
            warrantContent.setVisibility(View.GONE);
        } else if (currentTab == tabWarrant) {
            futureContent.setVisibility(View.GONE);
            optionContent.setVisibility(View.GONE);
            warrantContent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Updates the appearance of top tabs.
     */
    private void updateTopTabs() {
        // Same pattern as the sub-tabs: reset every tab found by its code tag, then highlight
        // topTabCodes[currentTab]. It needs the tags set in initTopTabs.
        int count = topTabCodes.length;
        for (int i = 0; i < count; i++) {
            DratetoButton button = (DratetoButton) contentView.findViewWithTag(topTabCodes[i]);
            button.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        }
        DratetoButton selectedButton = (DratetoButton) contentView.findViewWithTag(topTabCodes[currentTab]);
        selectedButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
    }

    /**
     * Hides the progress bar.
     */
    private void hideProgress() {
        // Hiding goes through the handler, like showing, so overlay changes stay ordered with the
        // data messages queued around them.
        sendHideProgress(false);
    }

    /**
     * Sends a message to hide the progress bar.
     *
     * @param delayed Whether to delay the message.
     */
    private void sendHideProgress(boolean delayed) {
        // The delayed form is used after a successful reply, so the overlay stays up for 200 ms
        // after the update or no-data message queued just before. A tab click that clears the
        // queue also drops this delayed hide, which is why each click calls hideProgress again.
        if (delayed) {
            messageHandler.sendEmptyMessageDelayed(MSG_HIDE_PROGRESS, 200);
        } else {
            messageHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
        }
    }

    /**
     * Initializes the future product list view.
     */
    private void initFutureList() {
        futureContent = (LinearLayout) contentView.findViewById(ViewIds.future_content);
        futureListView = (ListView) contentView.findViewById(ViewIds.future_listview);
        // A transparent cache hint stops the list painting a default background color behind rows
        // while scrolling over the skinned background.
        futureListView.setCacheColorHint(Color.TRANSPARENT);
        // stockAdapter must already exist; initView creates it before calling this method.
        futureListView.setAdapter(stockAdapter);
    }

    /**
     * Loads the message and configuration properties.
     */
    private void loadStrings() {
        // Loads both the message texts and the config properties; loadConfig needs config, so this
        // must run first.
        strings = AppConfigHelper.getMessages(activity);
        config = AppConfigHelper.getConfig(activity);
    }

    /**
     * Loads configuration settings for the view.
     */
    private void loadConfig() {
        // Usable width is the screen width minus six 5dp gaps. For example, a 1080px screen at
        // density 3 gives 1080 - 90 = 990, so codeWidth is 247, iconSize is 90 and nameWidth is
        // 990 - 247 - 90 = 653.
        int totalWidth = (int) (DisplayUtil.getScreenWidth(activity) - DisplayUtil.dpToPx(activity, 5) * 6.0f);
        rowHeight = DisplayUtil.dpToPx(activity, 48);
        codeWidth = totalWidth / 4;
        iconSize = DisplayUtil.dpToPx(activity, 30);
        nameWidth = totalWidth - codeWidth - iconSize;

        // Each config key must be present, since a missing property returns null and split would
        // throw. The names and codes lists are split on commas and matched by position.
        topTabNames = config.getProperty("BASE_COMMON_SEARCH_VIEW_V2_INTERRELATED_TOP_TAB_NAMES").split(",");
        topTabCodes = config.getProperty("BASE_COMMON_SEARCH_VIEW_V2_INTERRELATED_TOP_TAB_CODES").split(",");
        warrantSubTabNames = config.getProperty("BASE_COMMON_SEARCH_VIEW_V2_INTERRELATED_WARRANT_SUB_TAB_NAMES").split(",");
        warrantSubTabCodes = config.getProperty("BASE_COMMON_SEARCH_VIEW_V2_INTERRELATED_WARRANT_SUB_TAB_CODES").split(",");

        // The initial category A is the future tab's category, matching the starting tab set
        // below.
        marketCode = "A";  // default market
        category = "A";    // default category
        queryMode = "1";   // default query mode
        rowCount = maxRows;

        title = args.getString("actionbarTitleString")
                + strings.getProperty("BASE_COMMON_INTERRELATED_VIEW_INTERRELATED_PRODUCT_TITLE");
        // A missing itemCode becomes an empty string, which is still sent in the query.
        itemCode = args.getString("itemCode", "");
        // The view opens on the future tab with the left warrant sub-tab preselected.
        currentTab = tabFuture;
        warrantSubTab = subTabLeft;
    }

    /**
     * Initializes the view layout and its components.
     */
    private void initView() {

        // Inflated without a parent; this layout is what callers show via getView.
        contentView = activity.getLayoutInflater().inflate(LayoutRes.popupwindow_common_interrelated_view, null);
        contentView.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors.backgroundColor));

        progressLayout = (FrameLayout) contentView.findViewById(ViewIds.progress_bar_layout);
        progressLayout.setBackgroundColor(Color.parseColor(overlayColor));
        progressLayout.findViewById(ViewIds.progress_bar).getLayoutParams().width = DisplayUtil.dpToPx(activity, progressSize);
        progressLayout.findViewById(ViewIds.progress_bar).getLayoutParams().height = DisplayUtil.dpToPx(activity, progressSize);

        // The action bar needs title from loadConfig. initTopTabs must tag the buttons before
        // updateTopTabs looks them up by tag.
        initActionBar();
        initTopTabs();
        updateTopTabs();

        // The adapters are created before the list init methods that attach them. With currentTab
        // on future, setData(null, true) just clears the future data.
        stockAdapter = new StockListAdapter();
        stockAdapter.setData(null, true);
        optionAdapter = new OptionListAdapter();
        optionAdapter.setData(null);

        initFutureList();
        initOptionList();
        initWarrantList();
        updateContentVisibility();
        // Last, so every view and adapter the reply handlers touch already exists.
        requestData();
    }

    /**
     * Initializes the option product list view.
     */
    private void initOptionList() {
        optionContent = (LinearLayout) contentView.findViewById(ViewIds.option_content);
        optionListView = (ExpandableListView) contentView.findViewById(ViewIds.option_listview);
        optionListView.setCacheColorHint(Color.TRANSPARENT);
        // Null removes the expand/collapse arrow; groups are expanded in code when data arrives.
        optionListView.setGroupIndicator(null);
        optionListView.setAdapter(optionAdapter);
    }

    /**
     * Requests product data from the server.
     */
    private void requestData() {

        // Queues MSG_SHOW_PROGRESS; tab clicks queue their own hide before calling this, so the
        // overlay ends up visible.
        showProgress();

        // The tab and sub-tab are captured at send time so the reply can be checked against the
        // view's state when it arrives.
        final int requestTab = currentTab;
        final int requestSubTab = warrantSubTab;

        // sendStockQuery returns an identifier, and a negative value means the send failed
        // (checked below). The query is built from the fields as they are now, so category must
        // already be set for the target tab.
        int identify = PublishTelegram.getInstance().sendStockQuery("S",
                QueryBuilder.getInstance().buildQueryWithDefault(marketCode, itemCode, category, queryMode, rowCount),
                new Listener() {
            @Override
            public void onMessage(TelegramResponse resp) {
                // A reply is dropped if the top tab changed, or, on warrant, if the sub-tab
                // changed. For example, a left request answered after the user tapped right is
                // ignored, so left results are never cached as rightItems. No progress hide is
                // needed here because the click already hid it.
                if (requestTab != currentTab || (requestTab == tabWarrant && requestSubTab != warrantSubTab)) {
                    return;
                }
                // Success needs both resultCode and errorCode to be zero; anything else takes the
                // error branch below.
                if (resp.resultCode == 0 && resp.errorCode == 0) {
                    CatalogQuery catalog = null;
                    try {
                        // Option replies are parsed as a page of tags with state and extras
                        // bundles; future and warrant replies are parsed as an item list.
                        if (currentTab == tabOption) {
                            catalog = ParserTelegram.parseCatalogPage(new String(resp.content));
                        } else {
                            catalog = ParserTelegram.parseCatalogQuery(new String(resp.content), true);
                        }
                    } catch (Exception e) {
                        // A parse failure leaves catalog null, which falls into the no-data branch
                        // below.
                        e.getStackTrace();
                    }

                    if (currentTab == tabOption) {
                        // The option tab counts as having data when it has at least one tag; the
                        // other tabs need at least one item.
                        if (catalog != null && catalog.tags.size() > 0) {
                            Message msg = Message.obtain();
                            msg.what = MSG_UPDATE_DATA;
                            msg.obj = catalog;
                            messageHandler.sendMessage(msg);
                        } else {
                            Message msg = Message.obtain();
                            msg.what = MSG_NO_DATA;
                            messageHandler.sendMessage(msg);
                        }

                    } else {
                        if (catalog != null && catalog.items.size() > 0) {
                            Message msg = Message.obtain();
                            msg.what = MSG_UPDATE_DATA;
                            msg.obj = catalog;
                            messageHandler.sendMessage(msg);
                        } else {
                            Message msg = Message.obtain();
                            msg.what = MSG_NO_DATA;
                            messageHandler.sendMessage(msg);
                        }
                    }
                    // Queued after the data message, so the list is filled before the overlay goes
                    // away.
                    sendHideProgress(true);
                } else {
                    // The generic no-data toast is followed by the server's own message, and the
                    // overlay is hidden.
                    Message msg = Message.obtain();
                    msg.what = MSG_NO_DATA;
                    messageHandler.sendMessage(msg);
                    ToastUtil.show(activity, resp.message);
                    hideProgress();
                }
            }

            @Override
            public void onDisconnect() {
                ToastUtil.show(activity, strings.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                Message msg = Message.obtain();
                msg.what = MSG_NO_DATA;
                messageHandler.sendMessage(msg);
                hideProgress();
            }
        });

        // When the send fails at once, no callback follows, so the error message is shown and the
        // overlay is hidden here.
        if (identify < 0) {
            ToastUtil.show(activity, StockAppUtils.getErrorMessage(activity, identify));
            hideProgress();
        }
    }

    /**
     * Shows the progress bar.
     */
    private void showProgress() {
        messageHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
    }

    /**
     * Initializes the top tabs for future, option, and warrant.
     */
    private void initTopTabs() {
        futureTabButton = (DratetoButton) contentView.findViewById(ViewIds.tab_future);
        futureTabButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        // The tag lets updateTopTabs find this button; the label is auto-sized to a quarter of the
        // screen width, starting from 14dp.
        futureTabButton.setTag(topTabCodes[tabFuture]);
        DisplayUtil.setAutoSizeText(
                futureTabButton,
                topTabNames[tabFuture],
                (int) ((DisplayUtil.getScreenWidth(activity)) / 4.0f),
                DisplayUtil.dpToPx(activity, 14),
                SkinUtility.getSkinColor(ThemeColors.tabTextColor)
        );
        futureTabButton.getLayoutParams().height = DisplayUtil.dpToPx(activity, 30);
        futureTabButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on the current tab does nothing, so the same tab never requests twice.
                if (currentTab != tabFuture) {
                    // Clearing the queue drops a pending update or delayed hide from the previous
                    // tab before the overlay is hidden and the new tab is drawn.
                    messageHandler.removeCallbacksAndMessages(null);
                    hideProgress();
                    currentTab = tabFuture;
                    category = categoryA;
                    messageHandler.sendEmptyMessage(MSG_REFRESH_TAB);
                    // currentTab is already future here, so getFutureItems reports the cached
                    // future list. Future data lives in its own field that warrant updates don't
                    // touch, so it is fetched only once.
                    if (stockAdapter.getFutureItems() == null) {
                        requestData();
                    }
                }
            }
        });

        optionTabButton = (DratetoButton) contentView.findViewById(ViewIds.tab_option);
        optionTabButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        optionTabButton.setTag(topTabCodes[tabOption]);
        DisplayUtil.setAutoSizeText(
                optionTabButton,
                topTabNames[tabOption],
                (int) ((DisplayUtil.getScreenWidth(activity)) / 4.0f),
                DisplayUtil.dpToPx(activity, 14),
                SkinUtility.getSkinColor(ThemeColors.tabTextColor)
        );

        optionTabButton.getLayoutParams().height = DisplayUtil.dpToPx(activity, 30);
        optionTabButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentTab != tabOption) {
                    messageHandler.removeCallbacksAndMessages(null);
                    hideProgress();
                    currentTab = tabOption;
                    category = categoryB;
                    messageHandler.sendEmptyMessage(MSG_REFRESH_TAB);
                    // The option state bundle doubles as the loaded marker: it is null until a
                    // reply with tags has been stored.
                    if (optionAdapter.getExtraBundle() == null) {
                        requestData();
                    }
                }
            }
        });

        warrantTabButton = (DratetoButton) contentView.findViewById(ViewIds.tab_warrant);
        warrantTabButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        warrantTabButton.setTag(topTabCodes[tabWarrant]);
        DisplayUtil.setAutoSizeText(
                warrantTabButton,
                topTabNames[tabWarrant],
                (int) ((DisplayUtil.getScreenWidth(activity)) / 4.0f),
                DisplayUtil.dpToPx(activity, 14),
                SkinUtility.getSkinColor(ThemeColors.tabTextColor)
        );

        warrantTabButton.getLayoutParams().height = DisplayUtil.dpToPx(activity, 30);
        warrantTabButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentTab != tabWarrant) {
                    // Here currentTab is set before the queue is cleared, the reverse of the other
                    // two tabs. Nothing between the two steps reads it, so the effect is the same.
                    currentTab = tabWarrant;
                    messageHandler.removeCallbacksAndMessages(null);
                    hideProgress();
                    messageHandler.sendEmptyMessage(MSG_REFRESH_TAB);
                    if (stockAdapter.getFutureItems() == null) {
                        // With no warrant data yet, the current sub-tab's category is requested. The
                        // result is then stored according to the current sub-tab.
                        category = warrantSubTab == subTabLeft ? categoryC : categoryD;
                        requestData();
                    } else {
                        // category is changed only when a request is sent; otherwise it keeps the
                        // value from the last tab.
                        if (warrantSubTab == subTabLeft) {
                            if (stockAdapter.getLeftItems() == null) {
                                category = categoryC;
                                requestData();
                            }
                        } else {
                            if (stockAdapter.getRightItems() == null) {
                                category = categoryD;
                                requestData();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Initializes the warrant product list view with left/right sub-tabs.
     */
    private void initWarrantList() {
        warrantContent = (LinearLayout) contentView.findViewById(ViewIds.warrant_content);
        LinearLayout tabLeftRightLayout = (LinearLayout) contentView.findViewById(ViewIds.tab_left_right_layout);
        tabLeftRightLayout.getLayoutParams().height = DisplayUtil.dpToPx(activity, 30);

        DratetoButton tabLeftButton = (DratetoButton) contentView.findViewById(ViewIds.tabWarrentLeft);
        // The tag links this button to updateWarrantSubTabs; the label is auto-sized to a sixth of
        // the screen width.
        tabLeftButton.setTag(warrantSubTabCodes[subTabLeft]);
        tabLeftButton.setBackgroundResource(DrawableRes.tab_interrelated);
        DisplayUtil.setAutoSizeText(
                tabLeftButton,
                warrantSubTabNames[subTabLeft],
                (int) ((DisplayUtil.getScreenWidth(activity)) / 6.0f),
                DisplayUtil.dpToPx(activity, 14),
                SkinUtility.getSkinColor(ThemeColors.itemTextColor)
        );
        tabLeftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-tapping the active sub-tab does nothing; otherwise the queue is cleared and
                // the overlay hidden, as for top tabs.
                if (warrantSubTab != subTabLeft) {
                    messageHandler.removeCallbacksAndMessages(null);
                    hideProgress();
                    category = categoryC;
                    warrantSubTab = subTabLeft;
                    messageHandler.sendEmptyMessage(MSG_REFRESH_SUB_TAB);
                    // Passing null clears warrantData so getCount returns 0 and the list empties
                    // while loading. The cached rightItems survive, because null data leaves both
                    // cached lists untouched.
                    if (stockAdapter.getLeftItems() == null) {
                        stockAdapter.setData(null, true);
                        messageHandler.sendEmptyMessage(MSG_NOTIFY_DATA);
                        requestData();
                    } else {
                        // Scrolls back to the top so the position from the other sub-tab's list is
                        // not carried over to this one.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                warrantListView.setSelectionFromTop(0, 0);
                            }
                        });
                        // Cached left items are shown without a request; the notify message
                        // redraws the list.
                        stockAdapter.setShowLeft(true);
                        messageHandler.sendEmptyMessage(MSG_NOTIFY_DATA);
                    }
                }
            }
        });

        DratetoButton tabRightButton = (DratetoButton) contentView.findViewById(ViewIds.tabWarrentRight);
        tabRightButton.setTag(warrantSubTabCodes[subTabRight]);
        tabRightButton.setBackgroundResource(DrawableRes.tab_interrelated);
        DisplayUtil.setAutoSizeText(
                tabRightButton,
                warrantSubTabNames[subTabRight],
                (int) ((DisplayUtil.getScreenWidth(activity)) / 6.0f),
                DisplayUtil.dpToPx(activity, 14),
                SkinUtility.getSkinColor(ThemeColors.itemTextColor));
        tabRightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (warrantSubTab != subTabRight) {
                    messageHandler.removeCallbacksAndMessages(null);
                    hideProgress();
                    category = categoryD;
                    warrantSubTab = subTabRight;
                    messageHandler.sendEmptyMessage(MSG_REFRESH_SUB_TAB);
                    if (stockAdapter.getRightItems() == null) {
                        // With null data, setData forces showLeft to true whatever the flag, but
                        // warrantData is null, so the list still shows no rows until the reply
                        // lands.
                        stockAdapter.setData(null, false);
                        messageHandler.sendEmptyMessage(MSG_NOTIFY_DATA);
                        requestData();
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                warrantListView.setSelectionFromTop(0, 0);
                            }
                        });
                        // Switches display to the cached right items without fetching.
                        stockAdapter.setShowLeft(false);
                        messageHandler.sendEmptyMessage(MSG_NOTIFY_DATA);
                    }
                }
            }
        });

        warrantListView = (ListView) contentView.findViewById(ViewIds.warrant_listview);
        warrantListView.setCacheColorHint(Color.TRANSPARENT);
        // The same adapter instance as the future list, so its rows depend on currentTab.
        warrantListView.setAdapter(stockAdapter);
    }

    /**
     * One adapter for two lists. It keeps the future catalog in data, the latest warrant reply in
     * warrantData, and the cached warrant lists in leftItems and rightItems. It picks among them
     * using the outer currentTab, and showLeft or warrantSubTab.
     */
    private class StockListAdapter extends BaseAdapter {

        private int rowHeight;
        private int codeWidth;
        private int iconSize;
        private int nameWidth;
        private CatalogQuery data;
        private CatalogQuery warrantData;
        private boolean showLeft;
        private ArrayList<AlertItemInfo> leftItems;
        private ArrayList<AlertItemInfo> rightItems;

        public StockListAdapter() {
            // The sizes are copied once at construction, so they reflect loadConfig and do not
            // follow later changes to the outer fields.
            rowHeight = CommonInterrelatedView.this.rowHeight;
            codeWidth = CommonInterrelatedView.this.codeWidth;
            iconSize = CommonInterrelatedView.this.iconSize;
            nameWidth = CommonInterrelatedView.this.nameWidth;
            showLeft = true;
        }

        /**
         * Returns the list the current tab would show: data.items on future, or the current
         * sub-tab's cached list on warrant when warrantData is set. It returns null on the option
         * tab or when nothing is loaded, and the tab buttons use that null to decide whether to
         * fetch.
         */
        public ArrayList<AlertItemInfo> getFutureItems() {
            if (currentTab == tabFuture) {
                if (data == null) {
                    return null;
                } else if (data.items == null) {
                    return null;
                } else {
                    return data.items;
                }
            } else if (currentTab == tabWarrant) {
                if (warrantData == null) {
                    return null;
                } else {
                    if (warrantSubTab == subTabLeft) {
                        if (leftItems == null) {
                            return null;
                        } else {
                            return leftItems;
                        }
                    } else {
                        if (rightItems == null) {
                            return null;
                        } else {
                            return rightItems;
                        }
                    }
                }
            }
            return null;
        }

        /**
         * Callers use the null return as "left sub-tab not yet loaded".
         */
        public ArrayList<AlertItemInfo> getLeftItems() {
            if (leftItems != null) {
                return leftItems;
            } else {
                return null;
            }
        }

        public ArrayList<AlertItemInfo> getRightItems() {
            if (rightItems != null) {
                return rightItems;
            } else {
                return null;
            }
        }

        /**
         * What is stored depends on currentTab, and the option tab is ignored. On warrant, a reply
         * with items is cached on the side given by showLeft and that side is displayed. A null or
         * item-less reply only replaces warrantData.
         */
        public void setData(CatalogQuery data, boolean showLeft) {
            if (currentTab == tabFuture) {
                this.showLeft = true;
                this.data = data;
            } else if (currentTab == tabWarrant) {
                this.warrantData = data;
                if (warrantData == null || warrantData.items == null) {
                    this.showLeft = true;
                } else {
                    this.showLeft = showLeft;
                    if (showLeft) {
                        leftItems = warrantData.items;
                    } else {
                        rightItems = warrantData.items;
                    }
                }
            }
        }

        /**
         * Selects which cached warrant list getCount and getItem use, without changing the cache.
         */
        public void setShowLeft(boolean showLeft) {
            this.showLeft = showLeft;
        }

        @Override
        public int getCount() {
            // The warrant side is chosen by showLeft, not warrantSubTab. While warrantData is null
            // the count is 0 even if lists are cached.
            if (currentTab == tabFuture) {
                if (data != null && data.items != null) {
                    return data.items.size();
                } else {
                    return 0;
                }
            } else if (currentTab == tabWarrant) {
                if (warrantData == null) {
                    return 0;
                } else {
                    if (showLeft) {
                        if (leftItems != null) {
                            return leftItems.size();
                        } else {
                            return 0;
                        }
                    } else {
                        if (rightItems != null) {
                            return rightItems.size();
                        } else {
                            return 0;
                        }
                    }
                }
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the AlertItemInfo at position, or the boxed position when no list exists.
            // getView casts the result, so it relies on being called only for positions below
            // getCount.
            if (currentTab == tabFuture) {
                if (data != null && data.items != null) return data.items.get(position);
                else return position;
            } else if (currentTab == tabWarrant) {
                if (showLeft) {
                    if (leftItems != null) return leftItems.get(position);
                    else return position;
                } else {
                    if (rightItems != null) return rightItems.get(position);
                    else return position;
                }
            } else {
                return position;
            }
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions, so they are not stable across data changes.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final StockRowHolder holder;
            // View holder reuse: a new row is inflated and its fixed sizes are set once, while a
            // recycled row gets its holder back from the tag.
            if (convertView == null) {
                holder = new StockRowHolder();
                convertView = activity.getLayoutInflater().inflate(LayoutRes.item_common_search_v2, parent, false);
                convertView.getLayoutParams().height = rowHeight;
                holder.addIcon = (ImageView) convertView.findViewById(ViewIds.add_custom);
                holder.addIcon.getLayoutParams().width = iconSize;
                holder.addIcon.getLayoutParams().height = iconSize;
                holder.codeView = (TextView) convertView.findViewById(ViewIds.code);
                holder.codeView.getLayoutParams().width = codeWidth;
                holder.codeView.getLayoutParams().height = rowHeight;
                holder.codeView.setGravity(Gravity.CENTER_VERTICAL);
                holder.nameView = (TextView) convertView.findViewById(ViewIds.name);
                holder.nameView.getLayoutParams().width = nameWidth;
                holder.nameView.getLayoutParams().height = rowHeight;
                holder.nameView.setGravity(Gravity.CENTER_VERTICAL);
                convertView.setTag(holder);
            } else {
                holder = (StockRowHolder) convertView.getTag();
            }

            // A recycled row is cleared first. The add icon keeps its drawable but is INVISIBLE,
            // so it still takes its layout space and the columns line up.
            holder.addIcon.setBackgroundResource(0);
            holder.codeView.setText("");
            holder.nameView.setText("");

            holder.addIcon.setBackgroundResource(DrawableRes.btn_add);
            holder.addIcon.setVisibility(View.INVISIBLE);

            // The code is auto-sized into codeWidth and the name into nameWidth, both starting
            // from 16dp.
            DisplayUtil.setAutoSizeText(
                    holder.codeView,
                    ((AlertItemInfo) getItem(position)).code,
                    codeWidth,
                    DisplayUtil.dpToPx(activity, 16),
                    SkinUtility.getSkinColor(ThemeColors.itemTextColor)
            );

            DisplayUtil.setAutoSizeText(
                    holder.nameView,
                    ((AlertItemInfo) getItem(position)).name,
                    nameWidth,
                    DisplayUtil.dpToPx(activity, 16),
                    SkinUtility.getSkinColor(ThemeColors.itemTextColor)
            );

            // A new listener is attached on each bind so it captures this row's position.
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped code is recorded as recent before either branch runs.
                    AppConfigHelper.recordRecentItem(activity, ((AlertItemInfo) StockListAdapter.this.getItem(position)).code);
                    // With a selection listener, only code, name, market type and type are copied
                    // into the STKItem. The popup closes and the listener is cleared only if
                    // onItemSelected returns true; false keeps both.
                    if (pendingSelectListener != null) {
                        STKItem item = new STKItem();
                        AlertItemInfo info = ((AlertItemInfo) StockListAdapter.this.getItem(position));
                        item.code = info.code;
                        item.name = info.name;
                        item.marketType = info.marketType;
                        item.type = info.type;
                        if (pendingSelectListener.onItemSelected(item, info, position)) {
                            pendingSelectListener = null;
                            PopupHelper.dismissAll();
                        }
                    } else {
                        // Otherwise the stock detail is opened through function.loadState, with a
                        // one-item ItemSet at position 0 and the Back flag from SettingsStore.
                        Bundle bundleX1 = new Bundle();
                        bundleX1.putString("FunctionType", "EventManager");
                        bundleX1.putString("FunctionEvent", "StockDetail");

                        Bundle configX1 = new Bundle();
                        ArrayList<STKItem> items = new ArrayList<STKItem>();
                        STKItem item = new STKItem();
                        item.code = ((AlertItemInfo) StockListAdapter.this.getItem(position)).code;
                        items.add(item);

                        configX1.putParcelableArrayList("ItemSet", items);
                        configX1.putInt("ItemPosition", 0);
                        configX1.putBoolean("Back", SettingsStore.backEnabled);
                        bundleX1.putBundle("Config", configX1);
                        function.loadState(bundleX1);

                        // close menu action
                        MenuView menuView = (MenuView) function.getTitleView();
                        menuView.closeMenu();
                        messageHandler.sendEmptyMessage(MSG_CLOSE);

                        PopupHelper.dismissAll();
                    }
                }
            });

            return convertView;
        }
    }

    /**
     * Groups are the entries of data.tags. Each group's children are display strings from
     * data.state and codes from data.extras, both stored under the tag as the key. Row taps always
     * open the detail screen and never consult pendingSelectListener.
     */
    private class OptionListAdapter extends BaseExpandableListAdapter {

        private int rowHeight;
        private int iconSize;
        private int nameWidth;
        private CatalogQuery data;

        public OptionListAdapter() {
            rowHeight = CommonInterrelatedView.this.rowHeight;
            iconSize = CommonInterrelatedView.this.iconSize;
            // Children have no code column, so the name spans the screen width minus the icon.
            nameWidth = (int) (DisplayUtil.getScreenWidth(activity) - iconSize);
        }

        /**
         * Returns the state bundle of the stored page, or null before a page with state is loaded.
         */
        public Bundle getExtraBundle() {
            if (data != null && data.state != null) {
                return data.state;
            } else {
                return null;
            }
        }

        /**
         * Replaces the page as given; the handler expands groups after this.
         */
        public void setData(CatalogQuery data) {
            this.data = data;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            if (data != null && data.state != null && data.tags != null) {
                // Every tag must have a string list in state, since a missing key gives null and
                // this line would throw.
                return data.state.getStringArrayList(data.tags.get(groupPosition)).get(childPosition);
            } else {
                return childPosition;
            }
        }

        /**
         * Gives the code for a child from extras at the same group and index as the display text
         * in state. It falls back to the index as a string when nothing is loaded.
         */
        private Object getChildText(int groupPosition, int childPosition) {
            if (data == null) {
                return Integer.toString(childPosition);
            } else if (data.tags == null || data.extras == null) {
                return Integer.toString(childPosition);
            } else {
                ArrayList<String> values = data.extras.getStringArrayList(data.tags.get(groupPosition));
                return values.get(childPosition);
            }
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, View convertView, ViewGroup parent) {
            final OptionChildHolder holder;
            if (convertView == null) {
                holder = new OptionChildHolder();
                // Same holder pattern as the stock rows, but there is no code view, only the icon
                // and name.
                convertView = activity.getLayoutInflater().inflate(LayoutRes.item_common_search_interrelated_v2, parent, false);
                convertView.getLayoutParams().height = rowHeight;
                holder.addIcon = (ImageView) convertView.findViewById(ViewIds.add_custom);
                holder.addIcon.getLayoutParams().width = iconSize;
                holder.addIcon.getLayoutParams().height = iconSize;
                holder.nameView = (TextView) convertView.findViewById(ViewIds.name);
                holder.nameView.getLayoutParams().width = nameWidth;
                holder.nameView.getLayoutParams().height = rowHeight;
                holder.nameView.setGravity(Gravity.CENTER_VERTICAL);
                convertView.setTag(holder);
            } else {
                holder = (OptionChildHolder) convertView.getTag();
            }

            // The icon is hidden but keeps its space, as in the stock rows, and the text is
            // cleared before rebinding.
            holder.addIcon.setBackgroundResource(0);
            holder.nameView.setText("");
            holder.addIcon.setBackgroundResource(DrawableRes.btn_add);
            holder.addIcon.setVisibility(View.INVISIBLE);
            DisplayUtil.setAutoSizeText(
                    holder.nameView,
                    (String) getChild(groupPosition, childPosition),
                    nameWidth,
                    DisplayUtil.dpToPx(activity, 16),
                    SkinUtility.getSkinColor(ThemeColors.itemTextColor)
            );

            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The code recorded and the code opened both come from extras, not from the
                    // displayed state text.
                    AppConfigHelper.recordRecentItem(activity, (String) OptionListAdapter.this.getChildText(groupPosition, childPosition));

                    Bundle bundleX2 = new Bundle();
                    bundleX2.putString("FunctionType", "EventManager");
                    bundleX2.putString("FunctionEvent", "StockDetail");

                    Bundle configX2 = new Bundle();
                    ArrayList<STKItem> items2 = new ArrayList<STKItem>();
                    STKItem item2 = new STKItem();
                    item2.code = (String) OptionListAdapter.this.getChildText(groupPosition, childPosition);
                    items2.add(item2);

                    configX2.putParcelableArrayList("ItemSet", items2);
                    configX2.putInt("ItemPosition", 0);
                    configX2.putBoolean("Back", SettingsStore.backEnabled);
                    bundleX2.putBundle("Config", configX2);
                    function.loadState(bundleX2);

                    //close menu action
                    MenuView menuView = (MenuView) function.getTitleView();
                    // No direct dismiss here: MSG_CLOSE clicks the close button and calls
                    // dismissAll from the handler.
                    menuView.closeMenu();
                    messageHandler.sendEmptyMessage(MSG_CLOSE);
                }
            });

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            if (data != null && data.state != null && data.tags != null) {
                // Uses the state list's size, so extras needs at least as many entries for
                // getChildText to find a code for every row.
                return data.state.getStringArrayList(data.tags.get(groupPosition)).size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getGroup(int groupPosition) {
            if (data != null && data.tags != null) {
                // Returns the tag as the header text, or the boxed index when no tags exist;
                // getGroupView casts it to String.
                return data.tags.get(groupPosition);
            } else {
                return groupPosition;
            }
        }

        @Override
        public int getGroupCount() {
            if (data != null && data.tags != null) {
                return data.tags.size();
            } else {
                return 0;
            }
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            final OptionGroupHolder holder;
            if (convertView == null) {
                holder = new OptionGroupHolder();
                convertView = activity.getLayoutInflater().inflate(LayoutRes.item_common_search_interrelated_option_group, parent, false);
                // Headers are half a row tall and drawn over a fixed background color, with 14dp
                // text in the tab text color.
                convertView.getLayoutParams().height = rowHeight / 2;
                holder.nameView = (TextView) convertView.findViewById(ViewIds.name);
                holder.nameView.getLayoutParams().height = rowHeight / 2;
                holder.nameView.setGravity(Gravity.CENTER_VERTICAL);
                convertView.setTag(holder);
            } else {
                holder = (OptionGroupHolder) convertView.getTag();
            }

            holder.nameView.setText("");
            convertView.setOnClickListener(null);
            convertView.setBackgroundColor(Color.parseColor("#ff060909"));
            DisplayUtil.setAutoSizeText(
                    holder.nameView,
                    (String) getGroup(groupPosition),
                    nameWidth,
                    DisplayUtil.dpToPx(activity, 14),
                    SkinUtility.getSkinColor(ThemeColors.tabTextColor)
            );

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            // False because ids are plain positions that change when the data is replaced.
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // The list's own child-click handling stays off, so a tap reaches only the row
            // listener set in getChildView.
            return false;
        }

    }

    /**
     * Cached view references for a stock row, stored in the row's tag and reused across binds.
     */
    private class StockRowHolder {

        ImageView addIcon;
        TextView codeView;
        TextView nameView;

    }

    /**
     * Cached header text view for an option group row.
     */
    private class OptionGroupHolder {

        TextView nameView;

    }

    /**
     * Cached icon and name views for an option child row.
     */
    private class OptionChildHolder {

        ImageView addIcon;
        TextView nameView;

    }
}
