/*
 * Builds a four-tab stock picker (search, custom lists, category, records) on an inflated layout
 * and shows one content panel at a time as the tab buttons are tapped. The constructor loads
 * message and config properties, derives column sizes and tab data from them, from the custom list
 * service and from encrypted preferences, then inflates the root view with the action bar, tab
 * buttons and search panel. The custom, category and record panels are built only on the first tap
 * of their tab. Progress overlay, tab highlighting, panel visibility and record list contents all
 * change through messages on one Handler. The record tab queries quotes for saved codes and fills
 * a ResultAdapter, whose rows either open stock details or pass the picked item to the selection
 * listener.
 */
package app.customlist2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.IFunction;
import app.prefs.PrefKeys;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.StockSelectListener;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.MenuView;
import com.drateto.widget.DratetoButton;

import app.customlist.CustomListService;
import app.customlist.CustomStockStore;
import app.customview.CommonTypeListView;
import app.customview.ContentTabView;
import app.customview.CustomView;
import app.customview.SearchTabsView;
import app.events.SettingsStore;
import app.finance.StockBatch;
import app.navigation.PopupHelper;
import app.navigation.StockAppUtils;
import app.net.Listener;
import app.net.TelegramResponse;
import app.prefs2.EncryptedPreferences;
import app.telegram.QueryBuilder;
import app.ui.colors.ThemeColors;

import java.util.ArrayList;
import java.util.Properties;

/**
 * ClassName:BaseCommonSearchViewV3
 * Function:搜股介面第三版
 */
public class CommonSearchView extends View {

    private final String _className = "BaseCommonSearchViewV3";
    private final boolean _debug = false;

    /**
     * Width and height of the progress spinner in dp, converted to pixels in buildRootView.
     */
    private final int _progressSize = 36;
    /**
     * Milliseconds that hideProgress(true) waits before hiding the overlay after a successful
     * record query.
     */
    private final int _delay = 200;
    /**
     * ARGB string for Color.parseColor: black with alpha 0x77, so the overlay dims the content
     * behind the spinner.
     */
    private final String _progressBarBackgroundColor = "#77000000";
    private final String _pageSize = "100";

    /**
     * Inflated layout that getView hands to the host; the tab panels are added inside it rather
     * than drawn by this View.
     */
    protected View rootView;
    /**
     * Set from functionHost.getModel(); loadTabData reads the stock codes of each custom list from
     * its group bundle.
     */
    protected CustomStockStore resourceProvider;
    /**
     * Set from functionHost.getPresenter(); supplies the keys and display names of all custom
     * lists.
     */
    protected CustomListService customListManager;

    /**
     * Every UI change in this view is posted here, and each tab switch clears all of its pending
     * messages before posting new ones.
     */
    private Handler messageHandler;
    private Activity activity;
    private Bundle arguments;
    private IFunction functionHost;
    private StockSelectListener selectionListener;
    /**
     * Display strings looked up by key, such as the title, toast texts and the related-button
     * label; loaded by preferences() before any view is built.
     */
    private Properties textProperties;
    /**
     * Tab definitions as comma- and @-separated strings; loadTabData splits them and throws if a
     * key is missing, because getProperty then returns null.
     */
    private Properties configProperties;

    private DratetoButton backButton;
    private TextView titleView;
    private DratetoButton searchTabButton;
    private DratetoButton customTabButton;
    private DratetoButton typeTabButton;
    private DratetoButton recordTabButton;
    /**
     * Labels of the four top buttons. Index 3 also names the record tab in its no-data toast.
     */
    private String[] topTabNames;
    /**
     * Used as view tags on the four top buttons, so positions 0 to 3 must line up with tabSearch
     * to tabRecord and every code must be distinct.
     */
    private String[] topTabCodes;
    private String[] searchSecondNames;
    private String[] searchSecondCodes;
    /**
     * One row per second-level search code, each row holding the labels of that code's content
     * tabs.
     */
    private String[][] searchContentTabNames;
    private String[][] searchContentTabCodes;
    private String[] customTabNames;
    /**
     * Stock codes of each custom list, index-aligned with customTabKeys and customTabNames; a row
     * is null when the group bundle lacks that key.
     */
    private String[][] customTabItems;
    private String[] customTabKeys;
    private Bundle customTabBundle;
    /**
     * Codes queried for the record tab; null when the preference string is empty.
     */
    private String[] savedCodes;

    private FrameLayout progressBarLayout;

    /**
     * Pixel sizes computed in loadTabData and copied into ResultAdapter when it is constructed.
     */
    private int rowHeight;
    private int codeColumnWidth;
    private int tabHeight;
    private int nameColumnWidth;

    private LinearLayout searchContentLayout;
    private CustomView customPanel;
    private ContentTabView typePanel;
    private SearchTabsView searchPanel;

    /**
     * Tab indices; they index topTabCodes and are compared with currentTab.
     */
    private final int tabSearch = 0;
    private final int tabCustom = 1;
    private final int tabType = 2;
    private final int tabRecord = 3;
    private final int defaultMode = 0;
    private final int secondMode = 1;
    private final int thirdMode = 1;

    private ListView recordListView;
    private ResultAdapter recordAdapter;

    private boolean loading = false;
    /**
     * One of the tab constants, starting on search. Click handlers change it before posting
     * msgUpdateTab, because the handler reads it only when the message runs.
     */
    private int currentTab = 0;
    /**
     * Indexes customTabItems and customTabNames in requestSearchData; nothing in this class
     * assigns it, so it stays 0.
     */
    private int currentSubTab = 0;

    private View contentBackgroundView;
    /**
     * Panel containers stay null until their tab is first tapped. Null serves as the not-yet-built
     * flag in each click handler, and setLayoutVisibility skips it.
     */
    private LinearLayout customContent = null;
    private LinearLayout typeContent = null;
    private LinearLayout recordContent = null;
    /**
     * Passed to every sub-panel; when it is 1, requestSearchData narrows results with
     * filterSupportedMarkets.
     */
    private int mode = 0;

    /**
     * What codes for messageHandler; the callback handles 2, 6, 7, 8 and 9.
     */
    private final int msgUpdateTab = 2;
    private final int msgSearchTab = 4;
    private final int msgSetData = 6;
    private final int msgResetList = 7;
    private final int msgShowProgress = 8;
    private final int msgHideProgress = 9;

    private final int msgTabSwitch = 10;

    /**
     * 自訂介面
     *
     * @param c 函式呼叫者
     * @param f 函式介面
     * @param b 狀態資料
     * @param l 查詢股票的監聽物件
     */
    public CommonSearchView(Context c, IFunction f, Bundle b, StockSelectListener l) {
        // Delegates with an empty initial code and mode 0.
        this(c, f, b, l, "", 0);
    }

    public CommonSearchView(Context c, IFunction f, Bundle b, StockSelectListener l, String itemCode, int mode) {
        super(c);

        // new Handler(Callback) binds to the constructing thread's Looper, and the callback
        // touches views, so the view must be built on the UI thread.
        messageHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                boolean ret = false;
                switch (msg.what) {
                    // Re-highlights the current tab button, then shows only that tab's panel.
                    case msgUpdateTab: // 0:search, 1:custom, 2:type , 3:record 上方tab更新狀態
                        updateTabBackgrounds();
                        updateVisibility();
                        ret = true;
                        break;
                    // Applies a batch only while the record tab is showing. updateVisibility posts
                    // this code with no obj for the search tab, and the check keeps that empty
                    // message from being cast and read.
                    case msgSetData: // 將回傳資料設置到adapter中
                        if (currentTab == tabRecord) {
                            StockBatch stockBatch = (StockBatch) msg.obj;
                            recordAdapter.setItems(stockBatch.items);
                            recordAdapter.notifyDataSetChanged();
                        }
                        ret = true;
                        break;
                    case msgResetList: // 列表捲回頂端
                        if (currentTab == tabRecord) {
                            recordListView.setSelectionFromTop(0, 0);
                        }
                        ret = true;
                        break;
                    case msgShowProgress: // show progress
                        progressBarLayout.setVisibility(View.VISIBLE);
                        ret = true;
                        break;
                    case msgHideProgress: // hide progress
                        progressBarLayout.setVisibility(View.GONE);
                        ret = true;
                        break;
                    default:
                        break;
                }
                return ret;
            }
        });

        // The Context must be an Activity, or this cast throws ClassCastException.
        this.activity = (Activity) c;
        this.arguments = b;
        this.functionHost = f;
        this.selectionListener = l;
        // Stored before the sub-panels are built; initSearchPanel passes it on to SearchTabsView.
        this.initialCode = itemCode;
        this.mode = mode;
        this.resourceProvider = f.getModel();
        this.customListManager = f.getPresenter();

        // Order matters. preferences fills the property sets that loadTabData splits, and
        // buildRootView needs topTabCodes and topTabNames to tag and label the buttons.
        preferences();
        loadTabData();
        buildRootView();
    }

    /**
     * Function: 定義監聽行為
     */
    public static interface SearchListener {
    }

    /**
     * static: setBaseCommonSearchViewV3Listener
     * Function: 設定回傳資料的監聽事件
     */
    public static void setBaseCommonSearchViewV3Listener(SearchListener listener) {
    }

    /**
     * 自訂的view
     */
    public View getView() {
        return rootView;
    }

    /**
     * initActionBar() 初始化actionBar
     */
    private void initActionBar() {
        // The title is fitted into half the screen width at 16dp and the close button into a
        // quarter at 14dp, both in the skin's text colour. The button height is fixed at 30dp.
        View actionBar = rootView.findViewById(ViewIds.actionbar);
        titleView = (TextView) actionBar.findViewById(ViewIds.actionbar_title);
        backButton = (DratetoButton) actionBar.findViewById(ViewIds.actionbar_back);
        DisplayUtil.setAutoSizeText(titleView, textProperties.getProperty("BASE_COMMON_SEARCH_VIEW_V2_TITLE"), (int) (DisplayUtil.getScreenWidth(activity) / 2f), DisplayUtil.dpToPx(activity, 16), SkinUtility.getSkinColor(ThemeColors.TEXT));
        DisplayUtil.setAutoSizeText(backButton, textProperties.getProperty("CLOSE"), (int) (DisplayUtil.getScreenWidth(activity) / 4f), DisplayUtil.dpToPx(activity, 14), SkinUtility.getSkinColor(ThemeColors.TEXT));
        backButton.getLayoutParams().height = DisplayUtil.dpToPx(activity, 30);
    }

    /**
     * updateVisibility() 更新各tab內容visibility
     */
    private void updateVisibility() {
        // Exactly one panel is made visible and the rest are set to GONE; panels not yet built are
        // null and skipped. The search branch also posts msgSetData, which the handler ignores
        // outside the record tab.
        if (currentTab == tabSearch) {
            setLayoutVisibility(searchContentLayout, View.VISIBLE);
            setLayoutVisibility(customContent, View.GONE);
            setLayoutVisibility(typeContent, View.GONE);
            setLayoutVisibility(recordContent, View.GONE);
            messageHandler.sendEmptyMessage(msgSetData);
        } else if (currentTab == tabCustom) {
            setLayoutVisibility(searchContentLayout, View.GONE);
            setLayoutVisibility(customContent, View.VISIBLE);
            setLayoutVisibility(recordContent, View.GONE);
            setLayoutVisibility(typeContent, View.GONE);
        } else if (currentTab == tabType) {
            setLayoutVisibility(searchContentLayout, View.GONE);
            setLayoutVisibility(customContent, View.GONE);
            setLayoutVisibility(recordContent, View.GONE);
            setLayoutVisibility(typeContent, View.VISIBLE);
        } else if (currentTab == tabRecord) {
            setLayoutVisibility(searchContentLayout, View.GONE);
            setLayoutVisibility(customContent, View.GONE);
            setLayoutVisibility(recordContent, View.VISIBLE);
            setLayoutVisibility(typeContent, View.GONE);
        }
    }

    /**
     * updateTabBackgrounds() 更新各tab背景顏色
     */
    private void updateTabBackgrounds() {
        // First gives all four buttons, found by their tags, the normal background, then marks the
        // button at currentTab as pressed. If a code has no tagged button, findViewWithTag returns
        // null and the call throws.
        for (int i = 0, size = topTabCodes.length; i < size; i++) {
            ((DratetoButton) rootView.findViewWithTag(topTabCodes[i])).setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        }
        ((DratetoButton) rootView.findViewWithTag(topTabCodes[currentTab])).setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
    }

    /**
     * setLayoutVisibility(LinearLayout layout, int visibility) 設置是否顯示
     *
     * @param layout     欲設置的layout物件
     * @param visibility 是否顯示
     */
    private void setLayoutVisibility(LinearLayout layout, int visibility) {
        // Lets updateVisibility run before the lazily built panels exist.
        if (layout != null) {
            layout.setVisibility(visibility);
        }
    }

    /**
     * initCustomPanel() 初始化自訂tab
     */
    private void initCustomPanel() {
        // Builds the custom-list panel inside its container on the first tap of the custom tab.
        customContent = (LinearLayout) rootView.findViewById(ViewIds.custom_contentv3);
        customPanel = new CustomView(activity, functionHost, arguments, mode);
        View view = customPanel.getView();
        customContent.addView(view);

        // SearchItemAdapter2 takes its listener through a static setter, so this view registers a
        // wrapper instead of passing its own field.
        if (selectionListener != null) {
            // The wrapper's checkItem always returns false. onStockSelected forwards to
            // onItemSelected and then nulls selectionListener, so later picks in this view's other
            // handlers see no listener.
            SearchItemAdapter2.setSelectionListener(new StockSelectListener() {
                @Override
                public boolean checkItem(STKItem item, AlertItemInfo info, int mode) {
                    return false;
                }

                @Override
                public void onStockSelected(STKItem item, int mode) {
                    selectionListener.onItemSelected(item, mode);
                    selectionListener = null;
                }
            });
        } else {
            SearchItemAdapter2.setSelectionListener(null);
        }
    }

    /**
     * hideProgressNow() 立即隱藏progress
     */
    private void hideProgressNow() {
        // Still asynchronous: the hide runs when messageHandler next processes its queue.
        hideProgress(false);
    }

    /**
     * hideProgress(boolean delay) 隱藏progress
     *
     * @param delay 是否延遲隱藏
     */
    private void hideProgress(boolean delay) {
        // A delayed hide can be dropped by a later tab switch's removeCallbacksAndMessages, which
        // is why each switch then calls hideProgressNow itself.
        if (delay) {
            messageHandler.sendEmptyMessageDelayed(msgHideProgress, _delay);
        } else {
            messageHandler.sendEmptyMessage(msgHideProgress);
        }
    }

    /**
     * preferences() 讀取config檔案
     */
    private void preferences() {
        textProperties = AppConfigHelper.getMessages(activity);
        configProperties = AppConfigHelper.getConfig(activity);
    }

    /**
     * loadTabData() 讀取config資料及檔案
     */
    private void loadTabData() {
        // Example: a 1080px screen at density 3 gives 5dp = 15px, so the width is 1080 - 90 = 990.
        // The code column is 247, tabHeight is 30dp = 90, and the name column is 990 - 247 - 90 =
        // 653.
        int _rootViewWidth = (int) ((DisplayUtil.getScreenWidth(activity) - DisplayUtil.dpToPx(activity, 5) * 6));
        rowHeight = DisplayUtil.dpToPx(activity, 48);
        codeColumnWidth = _rootViewWidth / 4;
        tabHeight = DisplayUtil.dpToPx(activity, 30);
        nameColumnWidth = _rootViewWidth - codeColumnWidth - tabHeight;

        // Each key must exist and yield at least four entries, since setupTabButtons reads indices
        // 0 to 3.
        topTabNames = configProperties.getProperty("BASE_COMMON_SEARCH_VIEW_V2_TOP_TAB_NAMES").split(",");
        topTabCodes = configProperties.getProperty("BASE_COMMON_SEARCH_VIEW_V2_TOP_TAB_CODES").split(",");
        searchSecondNames = configProperties.getProperty("BASE_COMMON_SEARCH_VIEW_V2_SEARCH_SECOND_NAMES").split(",");
        searchSecondCodes = configProperties.getProperty("BASE_COMMON_SEARCH_VIEW_V2_SEARCH_SECOND_CODES").split(",");

        // Both arrays are sized by the count of second-level codes, so the @-separated content
        // strings must hold at least that many groups.
        searchContentTabNames = new String[searchSecondCodes.length][];
        searchContentTabCodes = new String[searchSecondCodes.length][];
        // Example: "a,b@c" splits into groups "a,b" and "c", which then become rows ["a","b"] and
        // ["c"].
        String[] _contentTabNames = configProperties.getProperty("BASE_COMMON_SEARCH_VIEW_V2_SEARCH_CONTENT_TAB_NAMES").split("@");
        String[] _contentTabCodes = configProperties.getProperty("BASE_COMMON_SEARCH_VIEW_V2_SEARCH_CONTENT_TAB_CODES").split("@");

        for (int i = 0, size = searchSecondCodes.length; i < size; i++) {
            searchContentTabNames[i] = _contentTabNames[i].split(",");
            searchContentTabCodes[i] = _contentTabCodes[i].split(",");
        }

        // List keys come from the presenter, display names from the bundle under each key, and
        // stock codes from the model's group bundle under the same key.
        customTabBundle = customListManager.getListBundle(activity, EnumSet.CustomListType.ALL);
        ArrayList<String> list = customListManager.getListNames(activity, EnumSet.CustomListType.ALL);
        customTabKeys = list.toArray(new String[list.size()]);
        customTabNames = new String[customTabKeys.length];
        customTabItems = new String[customTabKeys.length][];

        for (int i = 0, size = customTabNames.length; i < size; i++) {
            customTabNames[i] = customTabBundle.getString(customTabKeys[i]);
            customTabItems[i] = resourceProvider.getGroupBundle(activity).getStringArray(customTabKeys[i]);
        }

        // initDefault runs before the read, so the store is prepared before getString is called.
        EncryptedPreferences screeningPreferences = new EncryptedPreferences(activity);
        screeningPreferences.initDefault();
        String codes = screeningPreferences.getString(PrefKeys.SEARCH_RECORD_CODES, "");

        // Example: "" gives null, which leads the record tab to its no-data toast; "x1,x2" gives
        // two codes; "x1" gives a one-element array.
        if (codes.equals("")) {
            savedCodes = null;
        } else if (codes.contains(",")) {
            savedCodes = codes.split(",");
        } else {
            savedCodes = new String[1];
            savedCodes[0] = codes;
        }
    }

    /**
     * buildRootView() 初始化rootView
     */
    private void buildRootView() {
        // Inflated with no parent, so the host decides where the root view is attached.
        LayoutInflater inflater = activity.getLayoutInflater();
        rootView = inflater.inflate(LayoutRes.popupwindow_common_search_view_v3, null);
        rootView.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors.BACKGROUND));
        progressBarLayout = (FrameLayout) rootView.findViewById(ViewIds.progress_bar_layout);
        progressBarLayout.setBackgroundColor(Color.parseColor(_progressBarBackgroundColor));
        progressBarLayout.findViewById(ViewIds.progress_bar).getLayoutParams().width = DisplayUtil.dpToPx(activity, _progressSize);
        progressBarLayout.findViewById(ViewIds.progress_bar).getLayoutParams().height = DisplayUtil.dpToPx(activity, _progressSize);
        // setupTabButtons must run before updateTabBackgrounds, which finds the buttons by the
        // tags it sets.
        initActionBar();
        setupTabButtons();
        updateTabBackgrounds();
        contentBackgroundView = rootView.findViewById(ViewIds.content_background_color_view);
        contentBackgroundView.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors.BACKGROUND));
        // Only the search panel is built up front, because currentTab starts on tabSearch.
        initSearchPanel();
    }

    /**
     * filterSupportedMarkets(StockBatch stocks) 依市場別過濾
     */
    private StockBatch filterSupportedMarkets(StockBatch stocks) {
        // Returns a new batch and leaves the input unchanged; an empty input gives an empty batch.
        int size = stocks.items.size();
        ArrayList<STKItem> items = new ArrayList<STKItem>();
        for (int i = 0; i < size; i++) {
            // Uses contains, not equals, so any marketType holding "01", "02" or "06" as a
            // substring is kept; a null marketType is dropped.
            if (stocks.items.get(i).marketType != null && (stocks.items.get(i).marketType.contains("01") || stocks.items.get(i).marketType.contains("02") || stocks.items.get(i).marketType.contains("06"))) {
                items.add(stocks.items.get(i));
            }
        }

        StockBatch _stocks = new StockBatch();
        _stocks.items = items;
        // startIndex and totalCount are both set to the kept count; for example, 3 of 10 items
        // kept gives 3 and 3.
        _stocks.startIndex = items.size();
        _stocks.totalCount = items.size();

        return _stocks;
    }

    /**
     * requestSearchData() 取得搜索資料
     */
    private void requestSearchData() {
        // The overlay is shown first, and every path below posts a hide: delayed on success,
        // immediate on an error reply, disconnect, send failure or missing codes.
        showProgress();

        // Only the custom and record tabs produce codes; for search and category, codes stays null
        // and only the overlay is hidden.
        String[] codes = null;
        if (currentTab == tabSearch) {
            // 搜股
        } else if (currentTab == tabCustom) {
            if (customTabItems != null) {
                codes = customTabItems[currentSubTab] == null ? null : customTabItems[currentSubTab];
            } else {
                codes = null;
            }
        } else if (currentTab == tabType) {
            // 類股
        } else if (currentTab == tabRecord) {
            codes = savedCodes;
        }

        // A non-null array is sent even if it is empty.
        if (codes != null) {
            // A negative return is treated as an immediate send failure and handled after this
            // call.
            int ret = PublishTelegram.getInstance().sendStockQuery("S", QueryBuilder.getInstance().buildStockList(codes), new Listener() {
                @Override
                public void onMessage(TelegramResponse response) {
                    // Both errorCode and resultCode must be 0. The raw bytes pass through
                    // AppConfigHelper.copyAll before parsing.
                    if (response.errorCode == 0 && response.resultCode == 0) {
                        StockBatch stocks = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, AppConfigHelper.copyAll(response.rawData));
                        if (mode == 1) {
                            stocks = filterSupportedMarkets(stocks);
                        }
                        // The batch reaches the adapter through messageHandler, so setItems and
                        // notifyDataSetChanged run on the handler's thread rather than the
                        // listener's.
                        Message msg = Message.obtain();
                        msg.obj = stocks;
                        msg.what = msgSetData;
                        messageHandler.sendMessage(msg);
                        hideProgress(true);
                    } else {
                        ToastUtil.show(activity, response.message);
                        hideProgressNow();
                    }
                }

                @Override
                public void onDisconnect() {
                    ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                    hideProgressNow();
                }
            });

            if (ret < 0) {
                ToastUtil.show(activity, StockAppUtils.getErrorMessage(activity, ret));
                hideProgressNow();
            }
        } else {
            // No codes: the custom tab names its current list in the toast, and the record tab
            // uses its top label at index 3.
            if (currentTab == tabSearch) {
                // 搜股
            } else if (currentTab == tabCustom) {
                ToastUtil.show(activity, customTabNames[currentSubTab] + textProperties.getProperty("BASE_COMMON_SEARCH_VIEW_V2_NO_DATA"));
            } else if (currentTab == tabType) {
                // 類股
            } else if (currentTab == tabRecord) {
                ToastUtil.show(activity, topTabNames[3] + textProperties.getProperty("BASE_COMMON_SEARCH_VIEW_V2_NO_DATA"));
            }

            hideProgressNow();
        }
    }

    /**
     * initRecordPanel() 初始化記錄操作
     */
    private void initRecordPanel() {
        // Runs on the first tap of the record tab and creates the adapter that the tap handler
        // then checks for items.
        recordContent = (LinearLayout) rootView.findViewById(ViewIds.record_content);
        TextView recordTitle = (TextView) rootView.findViewById(ViewIds.record_title);
        DisplayUtil.setAutoSizeText(recordTitle, textProperties.getProperty("BASE_COMMON_SEARCH_VIEW_V2_RECORD"), (int) DisplayUtil.getScreenWidth(activity), DisplayUtil.dpToPx(activity, 16), SkinUtility.getSkinColor(ThemeColors.TEXT));

        recordAdapter = new ResultAdapter();
        recordListView = (ListView) rootView.findViewById(ViewIds.record_listview);
        // A transparent cache colour hint keeps scrolling from painting a solid colour over the
        // skin background.
        recordListView.setCacheColorHint(android.graphics.Color.TRANSPARENT);
        recordListView.setAdapter(recordAdapter);
    }

    /**
     * Initial stock code given to the constructor and handed to SearchTabsView.
     */
    private String initialCode;

    /**
     * initSearchPanel() 初始化搜尋操作
     */
    private void initSearchPanel() {
        // Builds the search panel in its container; SearchItemAdapter's pick listener is
        // registered through a static setter.
        searchContentLayout = (LinearLayout) rootView.findViewById(ViewIds.search_contentv3);
        searchPanel = new SearchTabsView(activity, functionHost, arguments, initialCode, mode);
        View view = searchPanel.getView();
        searchContentLayout.addView(view);

        if (selectionListener != null) {
            // Unlike the custom and category wrappers, checkItem here asks the outer listener;
            // onStockSelected forwards the pick once and then clears selectionListener.
            SearchItemAdapter.setPickListener(new StockSelectListener() {
                @Override
                public boolean checkItem(STKItem item, AlertItemInfo info, int mode) {
                    return selectionListener.checkItem(item, info, mode);
                }

                @Override
                public void onStockSelected(STKItem item, int mode) {
                    selectionListener.onItemSelected(item, mode);
                    selectionListener = null;
                }
            });
        } else {
            SearchItemAdapter.setPickListener(null);
        }
    }

    /**
     * showProgress() 顯示progress
     */
    private void showProgress() {
        messageHandler.sendEmptyMessage(msgShowProgress);
    }

    /**
     * setupTabButtons() 初始化tabButton
     */
    private void setupTabButtons() {
        // Each of the four buttons gets a normal background, its tab code as tag, an auto-sized
        // label in a quarter of the screen width, and a height of 30dp.
        searchTabButton = (DratetoButton) rootView.findViewById(ViewIds.tab_search);
        searchTabButton.setContentDescription("搜尋tab");
        searchTabButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        searchTabButton.setTag(topTabCodes[0]);
        DisplayUtil.setAutoSizeText(searchTabButton, topTabNames[0], (int) (DisplayUtil.getScreenWidth(activity) / 4f), DisplayUtil.dpToPx(activity, 14), SkinUtility.getSkinColor(ThemeColors.TAB_TEXT));
        searchTabButton.getLayoutParams().height = DisplayUtil.dpToPx(activity, 30);
        // A tap on the tab that is already current does nothing.
        searchTabButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentTab != tabSearch) {
                    // Drops every pending message, including a delayed hide or a record batch, so
                    // nothing from the old tab lands on the new one; hideProgressNow then clears
                    // the overlay.
                    messageHandler.removeCallbacksAndMessages(null);
                    hideProgressNow();
                    messageHandler.sendEmptyMessage(msgTabSwitch);
                    StockAppUtils.hideKeyboard(activity, v);
                    // Set before msgUpdateTab is posted, because the handler reads currentTab when
                    // the message runs.
                    currentTab = tabSearch;
                    messageHandler.sendEmptyMessage(msgSearchTab);
                    messageHandler.sendEmptyMessage(msgUpdateTab);
                }
            }
        });

        customTabButton = (DratetoButton) rootView.findViewById(ViewIds.tab_custom);
        customTabButton.setContentDescription("自選tab");
        customTabButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        customTabButton.setTag(topTabCodes[1]);
        DisplayUtil.setAutoSizeText(customTabButton, topTabNames[1], (int) (DisplayUtil.getScreenWidth(activity) / 4f), DisplayUtil.dpToPx(activity, 14), SkinUtility.getSkinColor(ThemeColors.TAB_TEXT));
        customTabButton.getLayoutParams().height = DisplayUtil.dpToPx(activity, 30);
        customTabButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel is built on the first tap even when this tab is already current.
                if (customContent == null) {
                    initCustomPanel();
                }
                if (currentTab != tabCustom) {
                    messageHandler.removeCallbacksAndMessages(null);
                    hideProgressNow();
                    messageHandler.sendEmptyMessage(msgTabSwitch);
                    StockAppUtils.hideKeyboard(activity, v);
                    currentTab = tabCustom;
                    messageHandler.sendEmptyMessage(msgUpdateTab);
                }
            }
        });

        typeTabButton = (DratetoButton) rootView.findViewById(ViewIds.tab_type);
        typeTabButton.setContentDescription("類股tab");
        typeTabButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        typeTabButton.setTag(topTabCodes[2]);
        DisplayUtil.setAutoSizeText(typeTabButton, topTabNames[2], (int) (DisplayUtil.getScreenWidth(activity) / 4f), DisplayUtil.dpToPx(activity, 14), SkinUtility.getSkinColor(ThemeColors.TAB_TEXT));
        typeTabButton.getLayoutParams().height = DisplayUtil.dpToPx(activity, 30);
        typeTabButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (typeContent == null) {
                    initTypePanel();
                }
                if (currentTab != tabType) {
                    messageHandler.removeCallbacksAndMessages(null);
                    hideProgressNow();
                    messageHandler.sendEmptyMessage(msgTabSwitch);
                    StockAppUtils.hideKeyboard(activity, v);
                    currentTab = tabType;
                    messageHandler.sendEmptyMessage(msgUpdateTab);
                }
            }
        });

        recordTabButton = (DratetoButton) rootView.findViewById(ViewIds.tab_record);
        recordTabButton.setContentDescription("紀錄tab");
        recordTabButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        recordTabButton.setTag(topTabCodes[3]);
        DisplayUtil.setAutoSizeText(recordTabButton, topTabNames[3], (int) (DisplayUtil.getScreenWidth(activity) / 4f), DisplayUtil.dpToPx(activity, 14), SkinUtility.getSkinColor(ThemeColors.TAB_TEXT));
        recordTabButton.getLayoutParams().height = DisplayUtil.dpToPx(activity, 30);
        recordTabButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recordContent == null) {
                    initRecordPanel();
                }
                if (currentTab != tabRecord) {
                    messageHandler.removeCallbacksAndMessages(null);
                    hideProgressNow();
                    messageHandler.sendEmptyMessage(msgTabSwitch);
                    StockAppUtils.hideKeyboard(activity, v);
                    currentTab = tabRecord;
                    messageHandler.sendEmptyMessage(msgUpdateTab);
                    // Records are fetched only while the adapter holds no list. After a failed
                    // request the list stays null, so the next switch to this tab retries.
                    if (recordAdapter.getItems() == null) {
                        requestSearchData();
                    }
                }
            }
        });
    }

    /**
     * initTypePanel() 初始化類股tab
     */
    private void initTypePanel() {
        // Builds the category panel in its container on the first tap of the category tab.
        typeContent = (LinearLayout) rootView.findViewById(ViewIds.type_contentv3);
        typePanel = new ContentTabView(activity, functionHost, arguments, mode);
        View view = typePanel.getView();
        typeContent.addView(view);

        if (selectionListener != null) {
            // The wrapper's checkItem always returns false. onStockSelected forwards every pick
            // and does not clear selectionListener, unlike the other two panels.
            CommonTypeListView.setListener(new StockSelectListener() {
                @Override
                public boolean checkItem(STKItem item, AlertItemInfo info, int mode) {
                    return false;
                }

                @Override
                public void onStockSelected(STKItem item, int mode) {
                    selectionListener.onItemSelected(item, mode);
                }
            });
        } else {
            CommonTypeListView.setListener(null);
        }
    }

    /**
     * Binds the record rows. It also runs the related-button flow, which sends four queries and
     * shows a trade view or a no-match toast.
     */
    private class ResultAdapter extends BaseAdapter {
        private ArrayList<STKItem> items;
        /**
         * Counts the replies and disconnects from the four queries that getData sends; it resets
         * to 0 when a result is reported.
         */
        private int k = 0;
        /**
         * Set once a reply with items has been handled, which stops later replies from reporting
         * again.
         */
        private boolean hasMatch = false;

        public ResultAdapter() {
        }

        /**
         * Created when the adapter is built in a click handler, so it posts checkResults to the UI
         * thread's Looper.
         */
        private Handler handler = new Handler();
        private Runnable checkResults = new Runnable() {
            @Override
            public void run() {
                // Four replies and no match: shows the no-match toast and resets the count.
                if (k == 4 && !hasMatch) { // all responses received
                    k = 0;
                    String _msg = textProperties.getProperty("SEARCH_NO_MATCH_PRODUCT", "");
                    ToastUtil.show(activity, _msg);
                } else if (!hasMatch || (k == 4 && hasMatch)) {
                    PopupHelper.showTradeView(activity, functionHost, arguments, selectionListener);
                    hasMatch = true;
                    k = 0;
                }
            }
        };

        /**
         * Sends one query of the given type with fixed arguments "1" and "100". The code and type
         * feed the query; name is not used in this method.
         */
        private void getData(final String code, final String name, final String type) {
            int ret = PublishTelegram.getInstance().sendStockQuery("S", QueryBuilder.getInstance().buildQueryWithDefault("A", code, type, "1", "100"), new Listener() {
                @Override
                public void onMessage(TelegramResponse response) {
                    // Every reply, success or error, counts toward the four, just as a disconnect
                    // does.
                    k++;
                    if (response.resultCode == 0 && response.errorCode == 0) {
                        CatalogQuery query = null;
                        try {
                            // Type B replies are parsed as a catalog page, the others as a catalog
                            // query. A parse exception is printed and leaves query null, which
                            // counts as no match.
                            if (type.equals("B")) {
                                query = ParserTelegram.parseCatalogPage(new String(response.rawData));
                            } else {
                                query = ParserTelegram.parseCatalogQuery(new String(response.rawData), true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (query != null) {
                            if (query.items != null && query.items.size() > 0) {
                                // A match on the fourth reply sets hasMatch before posting, which
                                // steers checkResults to its k == 4 && hasMatch branch.
                                if (k == 4) {
                                    hasMatch = true;
                                }
                                handler.post(checkResults);
                            }
                        }
                    } else {
                        ToastUtil.show(activity, response.message);
                    }
                    // With no match so far, the fourth reply posts checkResults to report no
                    // match.
                    if (!hasMatch) {
                        if (k == 4) {
                            handler.post(checkResults);
                        }
                    }
                }

                @Override
                public void onDisconnect() {
                    k++;
                    if (!hasMatch) {
                        if (k == 4) {
                            handler.post(checkResults);
                        }
                    }
                    ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                }
            });

            // A negative return adds no count to k, so with that query lost the counter can stop
            // short of 4.
            if (ret < 0) {
                ToastUtil.show(activity, StockAppUtils.getErrorMessage(activity, ret));
            }
        }

        /**
         * Field initializers copy the outer sizes when the adapter is constructed; loadTabData has
         * already run in the constructor, so they are set.
         */
        private int rowHeight = CommonSearchView.this.rowHeight;
        private int codeWidth = CommonSearchView.this.codeColumnWidth;
        private int iconSize = CommonSearchView.this.tabHeight;
        private int nameWidth = CommonSearchView.this.nameColumnWidth;

        @Override
        public int getCount() {
            // A null list shows zero rows.
            return (items == null) ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            // Assumes a list exists, which holds whenever getCount is above zero.
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ResultViewHolder holder;
            // Sizes, label and colours are applied once at inflation; recycled rows reuse the
            // holder stored in the tag.
            if (convertView == null) {
                holder = new ResultViewHolder();

                convertView = activity.getLayoutInflater().inflate(LayoutRes.item_common_search_v2, parent, false);
                convertView.getLayoutParams().height = rowHeight;

                holder.iconView = (ImageView) convertView.findViewById(ViewIds.add_custom);
                holder.iconView.getLayoutParams().width = iconSize;
                holder.iconView.getLayoutParams().height = iconSize;

                holder.codeView = (TextView) convertView.findViewById(ViewIds.code);
                holder.codeView.getLayoutParams().width = codeWidth;
                holder.codeView.getLayoutParams().height = rowHeight;
                holder.codeView.setGravity(Gravity.CENTER_VERTICAL);

                holder.nameView = (TextView) convertView.findViewById(ViewIds.name);
                holder.nameView.getLayoutParams().width = nameWidth;
                holder.nameView.getLayoutParams().height = rowHeight;
                holder.nameView.setGravity(Gravity.CENTER_VERTICAL);

                holder.relatedButton = (DratetoButton) convertView.findViewById(ViewIds.interrelated);
                // Height of 12dp text plus 10dp padding on each side, each part converted
                // separately; at density 2 that is 24 + 40 = 64px.
                holder.relatedButton.getLayoutParams().height = (int) (DisplayUtil.dpToPx(activity, 12) + DisplayUtil.dpToPx(activity, 10) * 2f);
                holder.relatedButton.setTextColor(SkinUtility.getSkinColor(ThemeColors.TEXT));
                holder.relatedButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
                holder.relatedButton.setBackgroundResource(DrawableRes.btn_common_search_view_v2_interrelated);
                holder.relatedButton.setText(textProperties.getProperty("BASE_COMMON_SEARCH_VIEW_V2_SEARCH_INTERRELATED"));

                convertView.setTag(holder);
            } else {
                holder = (ResultViewHolder) convertView.getTag();
            }

            // Recycled rows keep their old text and visibility, so every bind resets them before
            // filling.
            holder.iconView.setBackgroundResource(0);
            holder.codeView.setText("");
            holder.nameView.setText("");
            holder.relatedButton.setVisibility(View.GONE);
            // Uses equals, not contains: the related button appears only for marketType exactly
            // "01", "02" or "ZZ".
            if (((STKItem) getItem(position)).marketType != null && (((STKItem) getItem(position)).marketType.equals("01") || ((STKItem) getItem(position)).marketType.equals("02") || ((STKItem) getItem(position)).marketType.equals("ZZ"))) {
                holder.relatedButton.setVisibility(View.VISIBLE);
            }

            holder.iconView.setBackgroundResource(DrawableRes.btn_add);
            // Listeners are created anew on each bind and capture the final position, so a
            // recycled row acts on its current item.
            holder.iconView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupHelper.showStockActions(activity, functionHost, arguments, (STKItem) getItem(position), false);
                }
            });
            DisplayUtil.setAutoSizeText(holder.codeView, ((STKItem) getItem(position)).code, codeWidth, DisplayUtil.dpToPx(activity, 16), SkinUtility.getSkinColor(ThemeColors.TEXT));
            DisplayUtil.setAutoSizeText(holder.nameView, ((STKItem) getItem(position)).name, nameWidth, DisplayUtil.dpToPx(activity, 16), SkinUtility.getSkinColor(ThemeColors.TEXT));
            // A row tap first records the code as recent. It then hands the item to
            // selectionListener with mode 3, or opens the detail screen when no listener is set.
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppConfigHelper.recordRecentItem(activity, ((STKItem) getItem(position)).code);
                    // The listener is used once and then cleared, so a later tap in this view
                    // opens details instead.
                    if (selectionListener != null) {
                        STKItem item = (STKItem) getItem(position);
                        selectionListener.onItemSelected(item, 3);
                        selectionListener = null;
                    } else {
                        // Builds a StockDetail event whose ItemSet holds only this item, at
                        // position 0, with Back from SettingsStore.
                        Bundle b = new Bundle();
                        b.putString("FunctionType", "EventManager");
                        b.putString("FunctionEvent", "StockDetail");

                        Bundle bConfig = new Bundle();
                        ArrayList<STKItem> items = new ArrayList<STKItem>();
                        items.add((STKItem) getItem(position));

                        bConfig.putParcelableArrayList("ItemSet", items);
                        bConfig.putInt("ItemPosition", 0);
                        bConfig.putBoolean("Back", SettingsStore.backEnabled);
                        b.putBundle("Config", bConfig);
                        functionHost.loadState(b);

                        // getTitleView must return a MenuView, or this cast throws. The menu is
                        // closed and all popups are dismissed after the screen loads.
                        MenuView menuView = (MenuView) functionHost.getTitleView();
                        menuView.closeMenu();
                        PopupHelper.dismissAll();
                    }
                }
            });

            // Starts the related-product lookup for the row's item.
            holder.relatedButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String title = ((STKItem) getItem(position)).name;
                    // Writes into the shared arguments bundle, which checkResults later passes to
                    // PopupHelper.showTradeView.
                    arguments.putString("actionbarTitleString", title);
                    arguments.putString("itemCode", ((STKItem) getItem(position)).code);
                    // Resets the counters before the four queries, so replies from an earlier
                    // lookup that arrive late still count toward the new total.
                    k = 0;
                    hasMatch = false;
                    // Types A, B, C and D are sent back to back, and their replies drive k up to
                    // 4.
                    getData(((STKItem) getItem(position)).code, ((STKItem) getItem(position)).name, "A");
                    getData(((STKItem) getItem(position)).code, ((STKItem) getItem(position)).name, "B");
                    getData(((STKItem) getItem(position)).code, ((STKItem) getItem(position)).name, "C");
                    getData(((STKItem) getItem(position)).code, ((STKItem) getItem(position)).name, "D");
                }
            });

            return convertView;
        }

        /**
         * Null until setItems gets a non-null list; the record tab handler checks it to decide
         * whether to fetch.
         */
        public ArrayList<STKItem> getItems() {
            return items;
        }

        /**
         * Copies into a new list, so the caller's list is never kept or changed.
         */
        public void setItems(ArrayList<STKItem> items) {
            // Clears the previous list in place, so anyone still holding it from getItems sees it
            // empty.
            if (this.items != null) {
                this.items.clear();
            }
            if (items == null) {
                this.items = null;
            } else {
                this.items = new ArrayList<STKItem>();
                // getBoolean gives false when the key is missing. When true, only items that pass
                // isAlertSupported are kept; an empty result still gives a non-null list.
                boolean isFromAlertSetting = arguments.getBoolean("IsFromAlertSetting");
                for (int i = 0; i < items.size(); i++) {
                    if (isFromAlertSetting) {
                        if (StockAppUtils.isAlertSupported(activity, items.get(i))) {
                            this.items.add(items.get(i));
                        }
                    } else {
                        this.items.add(items.get(i));
                    }
                }
            }
        }
    }

    /**
     * Row views cached in each row's tag so getView skips findViewById on recycled rows.
     */
    private class ResultViewHolder {
        ImageView iconView;
        TextView codeView;
        TextView nameView;
        DratetoButton relatedButton;
    }
}
