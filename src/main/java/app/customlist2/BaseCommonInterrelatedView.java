/*
 * Builds a panel of products related to one item code, split into three top tabs whose lists are
 * filled from a network query. The constructor loads label and config properties, then initParams
 * derives row sizes and tab arrays, then initView inflates the layout and sends the first
 * requestData for the first tab. Tab and sub-tab clicks change the shared currentTab, warrantSide
 * and tabType state, then either reuse data the adapters already hold or call requestData again.
 * The response listener parses the reply and posts it to uiHandler, whose messages drive the
 * progress overlay, tab highlights and list refreshes; both adapters read currentTab and
 * warrantSide to pick what they show. Tapping a row either hands the item to the static selection
 * listener or loads a stock detail state, then closes the popups.
 */
package app.customlist2;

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
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.StockSelectListener;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.MenuView;
import com.drateto.widget.DratetoButton;

import app.events.SettingsStore;
import app.navigation.PopupHelper;
import app.navigation.StockAppUtils;
import app.net.Listener;
import app.net.TelegramResponse;
import app.telegram.QueryBuilder;

import app.ui.colors.ThemeColors;

import java.util.ArrayList;
import java.util.Properties;

/**
 * The content callers display is rootView, the inflated layout returned by getView, not this
 * View's own drawing.
 */
public class BaseCommonInterrelatedView extends View {
    private final String logTag = "BaseCommonInterrelatedView";
    private Activity activity;
    protected View rootView;
    /**
     * labels supplies user-visible strings by key and settings supplies the comma-separated tab
     * lists; loadStrings fills both before initParams reads them.
     */
    private Properties labels;
    private Properties settings;
    private Bundle arguments;
    private IFunction function;

    /**
     * Static, so the listener passed to the most recent constructor replaces any earlier one
     * across instances; row taps clear it after delivering one item, so later taps open the stock
     * detail instead.
     */
    private static StockSelectListener selectionCallback;

    private final boolean enabled = false;
    private FrameLayout progressLayout;
    private LinearLayout futureContent;
    private LinearLayout optionContent;
    private LinearLayout warrantContent;

    private DratetoButton backButton;
    private TextView titleView;
    private DratetoButton futureTab;
    private DratetoButton optionTab;
    private DratetoButton warrantTab;

    private StockListAdapter stockAdapter;
    private ListView futureListView;
    private ListView warrantListView;

    private OptionGroupAdapter optionAdapter;
    private ExpandableListView optionListView;

    /**
     * Pixel sizes computed once in initParams; StockListAdapter copies them in its constructor, so
     * initParams must run before the adapters are created.
     */
    private int rowHeight;
    private int codeWidth;
    private int nameWidth;
    private int iconSize;
    /**
     * progressSize is in dp and is converted in initView; hideDelayMillis is the delay before the
     * overlay hides after a successful reply.
     */
    private final int progressSize = 36;
    private final int hideDelayMillis = 200;
    private final String overlayColor = "#77000000";
    private final String defaultCount = "100";
    private final String defaultCodeA = "A";
    private final String defaultCodeB = "B";
    private final String defaultCodeC = "C";
    private final String defaultCodeD = "D";

    /**
     * Tab modes double as indices into tabCodes and tabNames, so 0, 1 and 2 must match the order
     * of the configured code list and the tags set in initTabs.
     */
    private final int modeFuture = 0;
    private final int modeOption = 1;
    private final int modeWarrant = 2;

    /**
     * Sides index subTabCodes, so left must stay 0 and right 1 to match the tags set in
     * initWarrantList.
     */
    private final int sideLeft = 0;
    private final int sideRight = 1;

    /**
     * Message codes for uiHandler; tab clicks clear the whole queue with
     * removeCallbacksAndMessages(null), so any of these still pending from the previous tab is
     * dropped.
     */
    private final int msgShowProgress = 0;
    private final int msgHideProgress = 1;
    private final int msgRefreshTab = 2;
    private final int msgRefreshTabs = 3;
    private final int msgShowData = 4;
    private final int msgNotifyData = 5;
    private final int msgClose = 6;
    private final int msgNoData = 7;

    // All view updates are funnelled through this handler so network callbacks can post to it
    private Handler uiHandler = new Handler(new Handler.Callback() {
        // Runs on the looper of the thread that built this view, because the handler is created
        // without an explicit looper during construction. Handled codes return true; any other
        // code returns false so the Handler's own handleMessage gets it.
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case msgShowProgress:
                    progressLayout.setVisibility(VISIBLE);
                    return true;

                case msgHideProgress:
                    progressLayout.setVisibility(GONE);
                    return true;

                // Full refresh after a top-tab switch: tab highlight, panel visibility, and the
                // sub-tab highlight only when the warrant panel is the one shown.
                case msgRefreshTab:
                    updateTabHighlight();
                    updateContentVisibility();
                    if (currentTab == modeWarrant) {
                        updateSubTabHighlight();
                    }
                    return true;

                // Posted by the warrant sub-tab clicks, which change only warrantSide and so need
                // only the sub-tab highlight redone.
                case msgRefreshTabs:
                    updateSubTabHighlight();
                    return true;

                // message.obj carries the parsed CatalogQuery; the response listener posts this
                // code only with a non-null query, and a null one shows the no-data label instead
                // of reaching the cast.
                case msgShowData: {
                    Object data = message.obj;
                    if (data == null) {
                        ToastUtil.showMessage(activity, labels.getProperty("LISTVIEW_NO_DATA"));
                        return true;
                    }
                    CatalogQuery query = (CatalogQuery) data;
                    // The query is routed by the tab current when the message runs; stale replies
                    // are dropped in requestData and tab clicks clear the queue, so this is
                    // normally the tab that sent it.
                    if (currentTab == modeFuture) {
                        stockAdapter.setData(query, true);
                        stockAdapter.notifyDataSetChanged();
                    } else if (currentTab == modeOption) {
                        optionAdapter.setData(query);
                        optionAdapter.notifyDataSetChanged();
                        // Every group is expanded after the refresh so all option children show
                        // without the user opening each header.
                        int count = optionAdapter.getGroupCount();
                        for (int index = 0; index < count; index++) {
                            optionListView.expandGroup(index);
                        }
                    } else if (currentTab == modeWarrant) {
                        // The reply is stored as the left or right warrant side according to
                        // warrantSide; setData's second argument picks which cache receives it.
                        if (warrantSide == sideLeft) {
                            stockAdapter.setData(query, true);
                        } else if (warrantSide == sideRight) {
                            stockAdapter.setData(query, false);
                        }
                        stockAdapter.notifyDataSetChanged();
                    }
                    return true;
                }

                // Posted after a sub-tab click swaps the adapter's side; if the user has left the
                // warrant tab by the time it runs, nothing is refreshed.
                case msgNotifyData:
                    if (currentTab == modeWarrant) {
                        stockAdapter.notifyDataSetChanged();
                    }
                    return true;

                // Clicks the action bar close button, whose listener from setupActionBar dismisses
                // all popups, and then calls PopupHelper.dismissAll as well.
                case msgClose:
                    rootView.findViewById(ViewIds.actionbar_close).performClick();
                    PopupHelper.dismissAll();
                    return true;

                // Shows the generic no-data label and hides the progress overlay by posting a
                // second, immediate hide message.
                case msgNoData:
                    ToastUtil.showMessage(activity, labels.getProperty("LISTVIEW_NO_DATA"));
                    dismissProgress();
                    return true;

                default:
                    return false;
            }
        }
    });

    /**
     * Parallel arrays split from comma-separated config values: tabNames[i] is the label and
     * tabCodes[i] the tag of top tab i, and the sub-tab pair works the same way for the two
     * warrant sides.
     */
    private String[] tabNames;
    private String[] tabCodes;
    private String[] subTabNames;
    private String[] subTabCodes;

    /**
     * Shared state read by the handler, both adapters and the response listener; it must be set
     * before calling requestData or any adapter method that branches on it.
     */
    private int currentTab;
    private int warrantSide;
    private String title;
    private String itemCode;
    private String category;
    /**
     * Query parameters passed to QueryBuilder on every requestData. Tab clicks change tabType
     * before sending a request, while category, rangeType and count keep the values set in
     * initParams.
     */
    private String tabType;
    private String rangeType;
    private String count;

    /**
     * The context must be an Activity, since it is cast directly. The three steps run in this
     * order because initParams reads the properties loaded by loadStrings and initView needs the
     * sizes and arrays from initParams.
     */
    public BaseCommonInterrelatedView(Context context, IFunction function, Bundle bundle, StockSelectListener stockSelectListener) {
        super(context);
        this.activity = (Activity) context;
        this.arguments = bundle;
        this.function = function;
        selectionCallback = stockSelectListener;

        loadStrings();
        initParams();
        initView();
    }

    /**
     * Wires the header's title, back and close buttons; both buttons dismiss all popups, and the
     * handler's close message works by clicking the close button set up here.
     */
    private void setupActionBar() {
        View header = rootView.findViewById(ViewIds.actionbar);
        titleView = (TextView) header.findViewById(ViewIds.actionbar_title);
        // The title is fitted to half the screen width at 16 dp text; the close button below gets
        // a quarter of the width at 14 dp.
        DisplayUtil.setTextToFit(titleView, title, (int) (DisplayUtil.getScreenWidth(activity) / 2.0f), DisplayUtil.dpToPx(activity, 16), SkinUtility.getSkinColor(ThemeColors.primaryText));

        backButton = (DratetoButton) header.findViewById(ViewIds.actionbar_back);
        backButton.setBackgroundResource(DrawableRes.btn_back_2);
        backButton.getLayoutParams().height = DisplayUtil.dpToPx(activity, 30);
        backButton.getLayoutParams().width = DisplayUtil.dpToPx(activity, 30);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupHelper.dismissAll();
            }
        });

        DratetoButton closeButton = (DratetoButton) header.findViewById(ViewIds.actionbar_close);
        closeButton.getLayoutParams().height = DisplayUtil.dpToPx(activity, 30);
        DisplayUtil.setTextToFit(closeButton, labels.getProperty("CLOSE"), (int) (DisplayUtil.getScreenWidth(activity) / 4.0f), DisplayUtil.dpToPx(activity, 14), SkinUtility.getSkinColor(ThemeColors.primaryText));
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupHelper.dismissAll();
            }
        });
    }

    /**
     * Finds each sub-tab button by the tag set in initWarrantList, resets all to the normal
     * background, then marks the one at index warrantSide as pressed; each code must match a
     * tagged button in rootView.
     */
    private void updateSubTabHighlight() {
        int count = subTabCodes.length;
        for (int index = 0; index < count; index++) {
            DratetoButton button = (DratetoButton) rootView.findViewWithTag(subTabCodes[index]);
            button.setBackgroundResource(DrawableRes.tab_interrelated);
        }
        DratetoButton button = (DratetoButton) rootView.findViewWithTag(subTabCodes[warrantSide]);
        button.setBackgroundResource(DrawableRes.tab_interrelated_pressed);
    }

    /**
     * Shows one of the three content panels for currentTab and hides the other two; a value
     * outside the three modes leaves visibility unchanged.
     */
    private void updateContentVisibility() {
        if (currentTab == modeFuture) {
            futureContent.setVisibility(VISIBLE);
            optionContent.setVisibility(GONE);
            warrantContent.setVisibility(GONE);
        } else if (currentTab == modeOption) {
            futureContent.setVisibility(GONE);
            optionContent.setVisibility(VISIBLE);
            warrantContent.setVisibility(GONE);
        } else if (currentTab == modeWarrant) {
            futureContent.setVisibility(GONE);
            optionContent.setVisibility(GONE);
            warrantContent.setVisibility(VISIBLE);
        }
    }

    /**
     * Same pattern as the sub-tabs, indexed by currentTab: for example, with currentTab 2 every
     * top button is reset and then the button tagged with tabCodes[2] gets the pressed background.
     */
    private void updateTabHighlight() {
        int count = tabCodes.length;
        for (int index = 0; index < count; index++) {
            DratetoButton button = (DratetoButton) rootView.findViewWithTag(tabCodes[index]);
            button.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        }
        DratetoButton button = (DratetoButton) rootView.findViewWithTag(tabCodes[currentTab]);
        button.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
    }

    /**
     * Immediate hide, used on errors and tab switches.
     */
    private void dismissProgress() {
        hideProgress(false);
    }

    /**
     * Hiding goes through the handler so it can be called from the network callback; a delayed
     * hide is discarded if a tab click clears the queue first, and that click then sends its own
     * immediate hide.
     */
    private void hideProgress(boolean delayed) {
        if (delayed) {
            uiHandler.sendEmptyMessageDelayed(msgHideProgress, hideDelayMillis);
        } else {
            uiHandler.sendEmptyMessage(msgHideProgress);
        }
    }

    /**
     * Must run after stockAdapter exists, since the list takes it here; the future list and the
     * warrant list share that one adapter.
     */
    private void initFutureList() {
        futureContent = (LinearLayout) rootView.findViewById(ViewIds.future_content);
        futureListView = (ListView) rootView.findViewById(ViewIds.future_listview);
        // A zero cache color hint keeps the list's scroll cache transparent over the skinned
        // background.
        futureListView.setCacheColorHint(0);
        futureListView.setAdapter(stockAdapter);
    }

    private void loadStrings() {
        labels = AppConfigHelper.getMessages(activity);
        settings = AppConfigHelper.getConfig(activity);
    }

    /**
     * Row width is the screen width minus six 5 dp margins, split into a quarter for the code
     * column, an icon column and the rest for the name. For example, on a 1080 px screen where
     * dpToPx gives 15 for 5 and 90 for 30, width is 1080 - 90 = 990, codeWidth is 990 / 4 = 247
     * and nameWidth is 990 - 247 - 90 = 653.
     */
    private void initParams() {
        int width = (int) (DisplayUtil.getScreenWidth(activity) - DisplayUtil.dpToPx(activity, 5) * 6.0f);
        rowHeight = DisplayUtil.dpToPx(activity, 48);
        codeWidth = width / 4;
        int iconSize = this.iconSize = DisplayUtil.dpToPx(activity, 30);
        nameWidth = width - codeWidth - iconSize;
        // The four config values are split on commas; the top-tab lists need at least three
        // entries and the sub-tab lists at least two, since initTabs and initWarrantList index
        // them directly.
        tabNames = settings.getProperty("BASE_COMMON_SEARCH_VIEW_V2_INTERRELATED_TOP_TAB_NAMES").split(",");
        tabCodes = settings.getProperty("BASE_COMMON_SEARCH_VIEW_V2_INTERRELATED_TOP_TAB_CODES").split(",");
        subTabNames = settings.getProperty("BASE_COMMON_SEARCH_VIEW_V2_INTERRELATED_WARRANT_SUB_TAB_NAMES").split(",");
        subTabCodes = settings.getProperty("BASE_COMMON_SEARCH_VIEW_V2_INTERRELATED_WARRANT_SUB_TAB_CODES").split(",");
        category = defaultCodeA;
        tabType = defaultCodeA;
        rangeType = "1";
        count = defaultCount;
        // The title joins the caller's actionbarTitleString argument with the related-product
        // label.
        title = arguments.getString("actionbarTitleString") + labels.getProperty("BASE_COMMON_INTERRELATED_VIEW_INTERRELATED_PRODUCT_TITLE");
        itemCode = arguments.getString("itemCode", "");
        // Start on the first tab and the left side, which is what the first request sent from
        // initView asks for.
        currentTab = modeFuture;
        warrantSide = sideLeft;
    }

    /**
     * Order matters: the action bar and tabs are set up before updateTabHighlight because it finds
     * buttons by the tags set in initTabs.
     */
    private void initView() {
        rootView = activity.getLayoutInflater().inflate(LayoutRes.popupwindow_common_interrelated_view, null);
        rootView.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors.background));

        progressLayout = (FrameLayout) rootView.findViewById(ViewIds.progress_bar_layout);
        // The overlay behind the spinner takes the fixed overlayColor, and the spinner is sized to
        // a progressSize dp square.
        progressLayout.setBackgroundColor(Color.parseColor(overlayColor));
        progressLayout.findViewById(ViewIds.progress_bar).getLayoutParams().width = DisplayUtil.dpToPx(activity, progressSize);
        progressLayout.findViewById(ViewIds.progress_bar).getLayoutParams().height = DisplayUtil.dpToPx(activity, progressSize);
        setupActionBar();
        initTabs();
        updateTabHighlight();

        // Adapters are created after initParams so they copy the computed sizes, and before the
        // lists so each list can be given its adapter. With currentTab on the future tab,
        // setData(null, true) only clears futureData.
        stockAdapter = new StockListAdapter();
        stockAdapter.setData(null, true);
        optionAdapter = new OptionGroupAdapter();
        optionAdapter.setData(null);

        initFutureList();
        initOptionList();
        initWarrantList();
        // Visibility is set once all three panels are looked up, and the first request goes last
        // so its messages find every view and adapter in place.
        updateContentVisibility();
        requestData();
    }

    /**
     * setGroupIndicator(null) removes the default expand arrow; groups are expanded in code when
     * option data arrives.
     */
    private void initOptionList() {
        optionContent = (LinearLayout) rootView.findViewById(ViewIds.option_content);
        optionListView = (ExpandableListView) rootView.findViewById(ViewIds.option_listview);
        optionListView.setCacheColorHint(0);
        optionListView.setGroupIndicator(null);
        optionListView.setAdapter(optionAdapter);
    }

    /**
     * Sends one query for the current tab and side and routes the outcome to uiHandler as data,
     * no-data or an error toast.
     */
    private void requestData() {
        showProgress();
        // The tab and side at send time are captured so a reply that lands after the user switched
        // is ignored; for example, a left-side warrant reply is dropped if warrantSide is 1 when
        // it arrives.
        final int requestTab = currentTab;
        final int requestSide = warrantSide;
        // A negative return is treated as a failed send and handled after the call; otherwise the
        // outcome arrives through the listener.
        int result = PublishTelegram.getInstance().sendStockQuery("S", QueryBuilder.getInstance().buildQueryWithDefault(category, itemCode, tabType, rangeType, count), new Listener() {
            @Override
            public void onMessage(TelegramResponse telegramResponse) {
                // A stale reply returns here without touching the overlay; the tab click that made
                // it stale already hid it.
                if (requestTab != currentTab || requestSide != warrantSide) {
                    return;
                }
                // A non-zero result code or error code counts as failure: the server's message is
                // shown, the handler shows the no-data label, and the overlay hides without delay.
                if (telegramResponse.resultCode != 0 || telegramResponse.errorCode != 0) {
                    Message message = Message.obtain();
                    message.what = msgNoData;
                    uiHandler.sendMessage(message);
                    ToastUtil.showMessage(activity, telegramResponse.message);
                    dismissProgress();
                    return;
                }

                // Parse failures are caught and leave query null, which the checks below report as
                // no data.
                CatalogQuery query = null;
                try {
                    // The option tab's reply is parsed as a grouped page and other tabs' replies
                    // as a flat item list.
                    if (currentTab == modeOption) {
                        query = ParserTelegram.parseCatalogPage(new String(telegramResponse.content));
                    } else {
                        query = ParserTelegram.parseCatalogQuery(new String(telegramResponse.content), true);
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }

                // Option data is grouped by tags, the other tabs use a flat item list
                if (currentTab == modeOption) {
                    // A reply counts as data only if it has at least one tag on the option tab or
                    // at least one item elsewhere; an empty reply is reported the same way as a
                    // parse failure.
                    if (query != null && query.tags.size() > 0) {
                        Message message = Message.obtain();
                        message.what = msgShowData;
                        message.obj = query;
                        uiHandler.sendMessage(message);
                    } else {
                        Message message = Message.obtain();
                        message.what = msgNoData;
                        uiHandler.sendMessage(message);
                    }
                } else {
                    if (query != null && query.items.size() > 0) {
                        Message message = Message.obtain();
                        message.what = msgShowData;
                        message.obj = query;
                        uiHandler.sendMessage(message);
                    } else {
                        Message message = Message.obtain();
                        message.what = msgNoData;
                        uiHandler.sendMessage(message);
                    }
                }
                // Both branches reach this delayed hide; the no-data message also hides the
                // overlay at once when handled.
                hideProgress(true);
            }

            // A lost connection is reported with the timeout label and then handled as no data.
            @Override
            public void onDisconnect() {
                ToastUtil.showMessage(activity, labels.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                Message message = Message.obtain();
                message.what = msgNoData;
                uiHandler.sendMessage(message);
                dismissProgress();
            }
        });
        // A send failure shows the message for the returned code and hides the overlay
        // immediately.
        if (result < 0) {
            ToastUtil.showMessage(activity, StockAppUtils.getErrorMessage(activity, result));
            dismissProgress();
        }
    }

    /**
     * Posted rather than set directly, like the hide, so callers on any thread can use it.
     */
    private void showProgress() {
        uiHandler.sendEmptyMessage(msgShowProgress);
    }

    /**
     * Sets up the three top tab buttons; each is tagged with its configured code so
     * updateTabHighlight can find it, and a tap on the tab already shown does nothing.
     */
    private void initTabs() {
        futureTab = (DratetoButton) rootView.findViewById(ViewIds.tab_future);
        futureTab.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        futureTab.setTag(tabCodes[0]);
        DisplayUtil.setTextToFit(futureTab, tabNames[0], (int) (DisplayUtil.getScreenWidth(activity) / 4.0f), DisplayUtil.dpToPx(activity, 14), SkinUtility.getSkinColor(ThemeColors.tabText));
        futureTab.getLayoutParams().height = DisplayUtil.dpToPx(activity, 30);
        futureTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentTab == modeFuture) {
                    return;
                }
                // Clearing the queue drops pending data, hide and refresh messages from the
                // previous tab, so a reply already queued cannot fill the new tab's list; the
                // immediate hide then clears an overlay the dropped messages would have hidden.
                uiHandler.removeCallbacksAndMessages(null);
                dismissProgress();
                // currentTab is set before the check below because getCurrentList answers for the
                // current tab; the future list is fetched only while futureData holds no items.
                currentTab = modeFuture;
                tabType = defaultCodeA;
                uiHandler.sendEmptyMessage(msgRefreshTab);
                if (stockAdapter.getCurrentList() == null) {
                    requestData();
                }
            }
        });

        optionTab = (DratetoButton) rootView.findViewById(ViewIds.tab_option);
        optionTab.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        optionTab.setTag(tabCodes[1]);
        DisplayUtil.setTextToFit(optionTab, tabNames[1], (int) (DisplayUtil.getScreenWidth(activity) / 4.0f), DisplayUtil.dpToPx(activity, 14), SkinUtility.getSkinColor(ThemeColors.tabText));
        optionTab.getLayoutParams().height = DisplayUtil.dpToPx(activity, 30);
        optionTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentTab == modeOption) {
                    return;
                }
                uiHandler.removeCallbacksAndMessages(null);
                dismissProgress();
                currentTab = modeOption;
                tabType = defaultCodeB;
                uiHandler.sendEmptyMessage(msgRefreshTab);
                // getConfigBundle is non-null only after option data with a state bundle has been
                // stored, so the option tab is fetched once and then reused.
                if (optionAdapter.getConfigBundle() == null) {
                    requestData();
                }
            }
        });

        warrantTab = (DratetoButton) rootView.findViewById(ViewIds.tab_warrant);
        warrantTab.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        warrantTab.setTag(tabCodes[2]);
        DisplayUtil.setTextToFit(warrantTab, tabNames[2], (int) (DisplayUtil.getScreenWidth(activity) / 4.0f), DisplayUtil.dpToPx(activity, 14), SkinUtility.getSkinColor(ThemeColors.tabText));
        warrantTab.getLayoutParams().height = DisplayUtil.dpToPx(activity, 30);
        warrantTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentTab == modeWarrant) {
                    return;
                }
                // Here currentTab is set before the queue is cleared; the outcome matches the
                // other tabs because nothing is posted in between.
                currentTab = modeWarrant;
                uiHandler.removeCallbacksAndMessages(null);
                dismissProgress();
                uiHandler.sendEmptyMessage(msgRefreshTab);
                // Only query the side of the warrant list that has not been loaded yet
                if (stockAdapter.getCurrentList() == null) {
                    // With no warrant data held, the left-side code is used; otherwise the side
                    // selected by warrantSide is fetched only when its cached list is missing,
                    // using C for left and D for right.
                    tabType = defaultCodeC;
                    requestData();
                } else if (warrantSide == sideLeft) {
                    if (stockAdapter.getFutureList() == null) {
                        tabType = defaultCodeC;
                        requestData();
                    }
                } else if (stockAdapter.getWarrantRightList() == null) {
                    tabType = defaultCodeD;
                    requestData();
                }
            }
        });
    }

    /**
     * Sets up the left and right sub-tabs and the warrant list, which shares stockAdapter with the
     * future list; the adapter caches each side, so a side already loaded is shown again without a
     * query.
     */
    private void initWarrantList() {
        warrantContent = (LinearLayout) rootView.findViewById(ViewIds.warrant_content);
        LinearLayout tabLayout = (LinearLayout) rootView.findViewById(ViewIds.tab_left_right_layout);
        tabLayout.getLayoutParams().height = DisplayUtil.dpToPx(activity, 30);

        DratetoButton leftTab = (DratetoButton) rootView.findViewById(ViewIds.tabWarrentLeft);
        leftTab.setTag(subTabCodes[0]);
        leftTab.setBackgroundResource(DrawableRes.tab_interrelated);
        DisplayUtil.setTextToFit(leftTab, subTabNames[0], (int) (DisplayUtil.getScreenWidth(activity) / 6.0f), DisplayUtil.dpToPx(activity, 14), SkinUtility.getSkinColor(ThemeColors.primaryText));
        leftTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switching to the left side either reuses cached left items or clears the list
                // and queries.
                if (warrantSide == sideLeft) {
                    return;
                }
                uiHandler.removeCallbacksAndMessages(null);
                dismissProgress();
                tabType = defaultCodeC;
                warrantSide = sideLeft;
                uiHandler.sendEmptyMessage(msgRefreshTabs);
                // setData(null, true) on the warrant tab nulls warrantData, so getCount returns 0
                // and the list shows no rows while the left query runs.
                if (stockAdapter.getFutureList() == null) {
                    stockAdapter.setData(null, true);
                    uiHandler.sendEmptyMessage(msgNotifyData);
                    requestData();
                } else {
                    // Scrolls back to the first row before the cached side is shown; runOnUiThread
                    // runs it at once when already on the UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            warrantListView.setSelectionFromTop(0, 0);
                        }
                    });
                    // Points the adapter's visible data at the stored left reply, then the posted
                    // notify redraws the list.
                    stockAdapter.setLeftSide(true);
                    uiHandler.sendEmptyMessage(msgNotifyData);
                }
            }
        });

        DratetoButton rightTab = (DratetoButton) rootView.findViewById(ViewIds.tabWarrentRight);
        rightTab.setTag(subTabCodes[1]);
        rightTab.setBackgroundResource(DrawableRes.tab_interrelated);
        DisplayUtil.setTextToFit(rightTab, subTabNames[1], (int) (DisplayUtil.getScreenWidth(activity) / 6.0f), DisplayUtil.dpToPx(activity, 14), SkinUtility.getSkinColor(ThemeColors.primaryText));
        rightTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (warrantSide == sideRight) {
                    return;
                }
                uiHandler.removeCallbacksAndMessages(null);
                dismissProgress();
                tabType = defaultCodeD;
                warrantSide = sideRight;
                uiHandler.sendEmptyMessage(msgRefreshTabs);
                // Mirrors the left tab: cached right items are shown again, otherwise the list is
                // cleared and the right-side code is queried.
                if (stockAdapter.getWarrantRightList() == null) {
                    stockAdapter.setData(null, false);
                    uiHandler.sendEmptyMessage(msgNotifyData);
                    requestData();
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            warrantListView.setSelectionFromTop(0, 0);
                        }
                    });
                    stockAdapter.setLeftSide(false);
                    uiHandler.sendEmptyMessage(msgNotifyData);
                }
            }
        });

        warrantListView = (ListView) rootView.findViewById(ViewIds.warrant_listview);
        warrantListView.setCacheColorHint(0);
        warrantListView.setAdapter(stockAdapter);
    }

    /**
     * Returns the inflated layout that callers place on screen.
     */
    public View getView() {
        return rootView;
    }

    public static void setBaseCommonInterrelatedViewListener(InterrelatedViewListener interrelatedViewListener) {
    }

    public interface InterrelatedViewListener {
    }

    private class GroupViewHolder {
        TextView label;
    }

    private class ChildViewHolder {
        ImageView icon;
        TextView label;
    }

    private class ItemViewHolder {
        ImageView icon;
        TextView code;
        TextView name;
    }

    // Shared by the future list and the two warrant sub lists
    private class StockListAdapter extends BaseAdapter {
        /**
         * futureData holds the future tab's reply, and warrantData the reply for the warrant side
         * on show; leftData with leftItems and rightData with rightItems cache each side
         * separately so switching sides does not refetch.
         */
        private CatalogQuery futureData;
        private CatalogQuery warrantData;
        private CatalogQuery leftData;
        private CatalogQuery rightData;
        private ArrayList<AlertItemInfo> leftItems;
        private ArrayList<AlertItemInfo> rightItems;
        private int rowHeight;
        private int codeWidth;
        private int iconSize;
        private int nameWidth;
        /**
         * Chooses which warrant cache getCount and getItem read; setData on the future tab resets
         * it to true.
         */
        private boolean useLeftList;

        /**
         * Copies the outer sizes, so it must be constructed after initParams has run.
         */
        public StockListAdapter() {
            rowHeight = BaseCommonInterrelatedView.this.rowHeight;
            codeWidth = BaseCommonInterrelatedView.this.codeWidth;
            iconSize = BaseCommonInterrelatedView.this.iconSize;
            nameWidth = BaseCommonInterrelatedView.this.nameWidth;
            useLeftList = true;
        }

        /**
         * Returns the list the current tab and side would show, or null when it has not been
         * loaded; the tab clicks use null to decide whether to query. The warrant branch picks the
         * side by warrantSide, and the option tab always gets null because its data lives in
         * optionAdapter.
         */
        public ArrayList<AlertItemInfo> getCurrentList() {
            if (currentTab == modeFuture) {
                if (futureData == null) {
                    return null;
                }
                ArrayList<AlertItemInfo> items = futureData.items;
                if (items == null) {
                    return null;
                }
                return items;
            } else if (currentTab == modeWarrant) {
                if (warrantData == null) {
                    return null;
                }
                if (warrantSide == sideLeft) {
                    if (leftItems == null) {
                        return null;
                    }
                    return leftItems;
                } else {
                    if (rightItems == null) {
                        return null;
                    }
                    return rightItems;
                }
            }
            return null;
        }

        /**
         * Returns the cached left warrant items, or null before the left side has loaded; the
         * warrant tab and left sub-tab clicks use it to decide whether to query.
         */
        public ArrayList<AlertItemInfo> getFutureList() {
            if (leftItems != null) {
                return leftItems;
            }
            return null;
        }

        /**
         * Returns the cached right warrant items, or null before the right side has loaded.
         */
        public ArrayList<AlertItemInfo> getWarrantRightList() {
            if (rightItems != null) {
                return rightItems;
            }
            return null;
        }

        /**
         * Stores a reply according to currentTab. On the future tab it replaces futureData. On the
         * warrant tab warrantData is always replaced, and a reply with items is also cached as the
         * side chosen by useLeft; a null reply keeps both caches but empties the visible list. On
         * the option tab nothing is stored.
         */
        public void setData(CatalogQuery catalogQuery, boolean useLeft) {
            if (currentTab == modeFuture) {
                useLeftList = true;
                futureData = catalogQuery;
            } else if (currentTab == modeWarrant) {
                warrantData = catalogQuery;
                if (catalogQuery != null && catalogQuery.items != null) {
                    useLeftList = useLeft;
                    if (useLeft) {
                        leftItems = catalogQuery.items;
                        leftData = catalogQuery;
                    } else {
                        rightItems = catalogQuery.items;
                        rightData = catalogQuery;
                    }
                    return;
                }
                useLeftList = true;
            }
        }

        /**
         * Switches the visible warrant side to a cache filled earlier by setData; if that side was
         * never stored, warrantData becomes null and the list shows no rows.
         */
        public void setLeftSide(boolean useLeft) {
            useLeftList = useLeft;
            warrantData = useLeft ? leftData : rightData;
        }

        /**
         * Row count for the current tab. The warrant branch needs warrantData non-null, then
         * counts the side chosen by useLeftList: with 12 left items and 5 right items and
         * useLeftList false, it returns 5. The option tab gets 0.
         */
        @Override
        public int getCount() {
            if (currentTab == modeFuture) {
                if (futureData != null) {
                    ArrayList<AlertItemInfo> items = futureData.items;
                    if (items != null) {
                        return items.size();
                    }
                }
                return 0;
            } else if (currentTab == modeWarrant) {
                if (warrantData == null) {
                    return 0;
                }
                if (useLeftList) {
                    if (leftItems != null) {
                        return leftItems.size();
                    }
                    return 0;
                }
                if (rightItems != null) {
                    return rightItems.size();
                }
            }
            return 0;
        }

        /**
         * Returns the AlertItemInfo at index from the list being shown, or the index boxed as an
         * Integer when that list is missing.
         */
        @Override
        public Object getItem(int index) {
            if (currentTab == modeFuture) {
                if (futureData != null && futureData.items != null) {
                    return futureData.items.get(index);
                }
                return Integer.valueOf(index);
            } else if (currentTab == modeWarrant) {
                if (useLeftList) {
                    if (leftItems != null) {
                        return leftItems.get(index);
                    }
                    return Integer.valueOf(index);
                } else if (rightItems != null) {
                    return rightItems.get(index);
                } else {
                    return Integer.valueOf(index);
                }
            } else {
                return Integer.valueOf(index);
            }
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        /**
         * Reuses a recycled row through its ItemViewHolder, sizing a new row only once from the
         * copied widths; every bind then clears the text and icon and sets fresh listeners that
         * capture this position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            ItemViewHolder holder;
            if (convertView == null) {
                holder = new ItemViewHolder();
                view = activity.getLayoutInflater().inflate(LayoutRes.item_common_search_v2, parent, false);
                view.getLayoutParams().height = rowHeight;
                holder.icon = (ImageView) view.findViewById(ViewIds.add_custom);
                holder.icon.getLayoutParams().width = iconSize;
                holder.icon.getLayoutParams().height = iconSize;
                holder.code = (TextView) view.findViewById(ViewIds.code);
                holder.code.getLayoutParams().width = codeWidth;
                holder.code.getLayoutParams().height = rowHeight;
                holder.code.setGravity(Gravity.CENTER_VERTICAL);
                holder.name = (TextView) view.findViewById(ViewIds.name);
                holder.name.getLayoutParams().width = nameWidth;
                holder.name.getLayoutParams().height = rowHeight;
                holder.name.setGravity(Gravity.CENTER_VERTICAL);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ItemViewHolder) view.getTag();
            }

            holder.icon.setBackgroundResource(0);
            holder.code.setText("");
            holder.name.setText("");
            holder.icon.setBackgroundResource(DrawableRes.btn_add);
            // The add icon opens the stock action popup for this row's code and name; the item is
            // looked up at click time, so it reflects the adapter's data then, not at bind time.
            holder.icon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    STKItem stkItem = new STKItem();
                    stkItem.code = ((AlertItemInfo) stockAdapter.getItem(position)).code;
                    stkItem.name = ((AlertItemInfo) stockAdapter.getItem(position)).name;
                    PopupHelper.showStockActions(activity, function, arguments, stkItem, false);
                }
            });

            // Code and name are each fitted to their column width at 16 dp text.
            DisplayUtil.setTextToFit(holder.code, ((AlertItemInfo) getItem(position)).code, codeWidth, DisplayUtil.dpToPx(activity, 16), SkinUtility.getSkinColor(ThemeColors.primaryText));
            DisplayUtil.setTextToFit(holder.name, ((AlertItemInfo) getItem(position)).name, nameWidth, DisplayUtil.dpToPx(activity, 16), SkinUtility.getSkinColor(ThemeColors.primaryText));
            // Records the code as a recent item, then either hands the row to the selection
            // listener or opens the stock detail.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppConfigHelper.recordRecentItem(activity, ((AlertItemInfo) stockAdapter.getItem(position)).code);
                    // A pending selection listener takes the item instead of opening the stock detail
                    if (selectionCallback != null) {
                        STKItem stkItem = new STKItem();
                        stkItem.code = ((AlertItemInfo) stockAdapter.getItem(position)).code;
                        stkItem.name = ((AlertItemInfo) stockAdapter.getItem(position)).name;
                        stkItem.marketType = ((AlertItemInfo) stockAdapter.getItem(position)).marketType;
                        // The listener receives code, name and market type with the fixed value 2
                        // and is then cleared, so it takes one item only.
                        selectionCallback.onStockSelected(stkItem, 2);
                        selectionCallback = null;
                        ((MenuView) function.getTitleView()).dismiss();
                        uiHandler.sendEmptyMessage(msgClose);
                        PopupHelper.dismissAll();
                        return;
                    }
                    // The detail request is a bundle naming the event, with a Config bundle that
                    // holds a one-item ItemSet, position 0 and the Back flag from SettingsStore;
                    // only the code is set on that item.
                    Bundle bundle = new Bundle();
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "StockDetail");
                    Bundle stateBundle = new Bundle();
                    ArrayList<STKItem> itemList = new ArrayList<>();
                    STKItem stkItem = new STKItem();
                    stkItem.code = ((AlertItemInfo) stockAdapter.getItem(position)).code;
                    itemList.add(stkItem);
                    stateBundle.putParcelableArrayList("ItemSet", itemList);
                    stateBundle.putInt("ItemPosition", 0);
                    stateBundle.putBoolean("Back", SettingsStore.backEnabled);
                    bundle.putBundle("Config", stateBundle);
                    // After the state is loaded, the title menu is dismissed and the close message
                    // posted, which clicks the close button and dismisses all popups.
                    function.loadState(bundle);
                    ((MenuView) function.getTitleView()).dismiss();
                    uiHandler.sendEmptyMessage(msgClose);
                    PopupHelper.dismissAll();
                }
            });
            return view;
        }
    }

    /**
     * Shows option data as groups keyed by data.tags: for each tag the state bundle holds the
     * child labels and the extras bundle the child codes, read at the same group and child
     * position.
     */
    private class OptionGroupAdapter extends BaseExpandableListAdapter {
        private CatalogQuery data;
        /**
         * Children use the outer row height and icon size; the label takes the full screen width
         * minus the icon.
         */
        private int childHeight = BaseCommonInterrelatedView.this.rowHeight;
        private int iconSize = BaseCommonInterrelatedView.this.iconSize;
        private int nameWidth = (int) (DisplayUtil.getScreenWidth(BaseCommonInterrelatedView.this.activity) - this.iconSize);

        public OptionGroupAdapter() {
        }

        /**
         * Returns the code for a child from data.extras, or the child index as a string when no
         * data or bundles are held.
         */
        private Object getChildCode(int groupPosition, int childPosition) {
            if (data == null) {
                return Integer.toString(childPosition);
            }
            if (data.tags == null || data.extras == null) {
                return Integer.toString(childPosition);
            }
            return data.extras.getStringArrayList(data.tags.get(groupPosition)).get(childPosition);
        }

        /**
         * Returns the state bundle of the stored data, or null when nothing is stored; the option
         * tab click treats null as not yet loaded.
         */
        public Bundle getConfigBundle() {
            if (data != null && data.state != null) {
                return data.state;
            }
            return null;
        }

        public void setData(CatalogQuery catalogQuery) {
            data = catalogQuery;
        }

        /**
         * Returns the child label from the state bundle list under the group's tag, or the boxed
         * child index when data, state or tags are missing.
         */
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            if (data == null || data.state == null || data.tags == null) {
                return Integer.valueOf(childPosition);
            }
            return data.state.getStringArrayList(data.tags.get(groupPosition)).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        /**
         * Reuses a recycled child row through its ChildViewHolder; a new row is sized once, and
         * every bind resets the icon and label and sets listeners capturing this group and child
         * position.
         */
        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View view;
            ChildViewHolder holder;
            if (convertView == null) {
                holder = new ChildViewHolder();
                view = activity.getLayoutInflater().inflate(LayoutRes.item_common_search_interrelated_v2, parent, false);
                view.getLayoutParams().height = childHeight;
                holder.icon = (ImageView) view.findViewById(ViewIds.add_custom);
                holder.icon.getLayoutParams().width = iconSize;
                holder.icon.getLayoutParams().height = iconSize;
                holder.label = (TextView) view.findViewById(ViewIds.name);
                holder.label.getLayoutParams().width = nameWidth;
                holder.label.getLayoutParams().height = childHeight;
                holder.label.setGravity(Gravity.CENTER_VERTICAL);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ChildViewHolder) view.getTag();
            }

            // Resets the icon and label before filling them for this child.
            holder.icon.setBackgroundResource(0);
            holder.label.setText("");
            holder.icon.setBackgroundResource(DrawableRes.btn_add);
            holder.icon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    STKItem stkItem = new STKItem();
                    stkItem.code = (String) getChildCode(groupPosition, childPosition);
                    stkItem.name = (String) getChild(groupPosition, childPosition);
                    PopupHelper.showStockActions(activity, function, arguments, stkItem, false);
                }
            });

            DisplayUtil.setTextToFit(holder.label, (String) getChild(groupPosition, childPosition), nameWidth, DisplayUtil.dpToPx(activity, 16), SkinUtility.getSkinColor(ThemeColors.primaryText));
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppConfigHelper.recordRecentItem(activity, (String) getChildCode(groupPosition, childPosition));
                    // Option children carry only a code and a label here, so the item passed on
                    // has no market type set.
                    if (selectionCallback != null) {
                        STKItem selectedItem = new STKItem();
                        selectedItem.code = (String) getChildCode(groupPosition, childPosition);
                        selectedItem.name = (String) getChild(groupPosition, childPosition);
                        selectionCallback.onStockSelected(selectedItem, 2);
                        selectionCallback = null;
                        ((MenuView) function.getTitleView()).dismiss();
                        uiHandler.sendEmptyMessage(msgClose);
                        return;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "StockDetail");
                    Bundle stateBundle = new Bundle();
                    ArrayList<STKItem> itemList = new ArrayList<>();
                    STKItem stkItem = new STKItem();
                    stkItem.code = (String) getChildCode(groupPosition, childPosition);
                    itemList.add(stkItem);
                    stateBundle.putParcelableArrayList("ItemSet", itemList);
                    stateBundle.putInt("ItemPosition", 0);
                    stateBundle.putBoolean("Back", SettingsStore.backEnabled);
                    bundle.putBundle("Config", stateBundle);
                    function.loadState(bundle);
                    ((MenuView) function.getTitleView()).dismiss();
                    uiHandler.sendEmptyMessage(msgClose);
                }
            });
            return view;
        }

        /**
         * Counts the labels under the group's tag in the state bundle; 0 until data with state and
         * tags is set.
         */
        @Override
        public int getChildrenCount(int groupPosition) {
            if (data != null && data.state != null && data.tags != null) {
                return data.state.getStringArrayList(data.tags.get(groupPosition)).size();
            }
            return 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            if (data == null || data.tags == null) {
                return Integer.valueOf(groupPosition);
            }
            return data.tags.get(groupPosition);
        }

        /**
         * One group per tag, or none before data is set.
         */
        @Override
        public int getGroupCount() {
            if (data == null || data.tags == null) {
                return 0;
            }
            return data.tags.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /**
         * Group headers are half a child row tall, use a fixed background color and show the tag
         * text fitted to nameWidth at 14 dp.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            View view;
            GroupViewHolder holder;
            if (convertView == null) {
                holder = new GroupViewHolder();
                view = activity.getLayoutInflater().inflate(LayoutRes.item_common_search_interrelated_option_group, parent, false);
                view.getLayoutParams().height = childHeight / 2;
                holder.label = (TextView) view.findViewById(ViewIds.name);
                holder.label.getLayoutParams().height = childHeight / 2;
                holder.label.setGravity(Gravity.CENTER_VERTICAL);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (GroupViewHolder) view.getTag();
            }

            holder.label.setText("");
            view.setOnClickListener(null);
            view.setBackgroundColor(Color.parseColor("#ff060909"));
            DisplayUtil.setTextToFit(holder.label, (String) getGroup(groupPosition), nameWidth, DisplayUtil.dpToPx(activity, 14), SkinUtility.getSkinColor(ThemeColors.tabText));
            return view;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * Children report as not selectable; taps are handled by the click listener set on each
         * child row in getChildView.
         */
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }
    }
}
