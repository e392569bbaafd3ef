/*
 * Shows a tabbed menu of per-stock functions whose labels, row names, ids and item values come
 * from string-array properties looked up with a stock-specific fallback. onCreateView builds the
 * tabs for the item taken from the stored list position or from composite data. onItemChanged
 * checks whether this menu is offered for the new item, then rebuilds the tabs for it. One shared
 * StockMenuAdapter serves every tab's list and shows the rows of currentTab, which the tab-change
 * listener keeps equal to selectedTab. Tapping a row sends a WebAfterViewV2 event carrying that
 * row's function item, id and name, the stock code and the IsOld flag.
 */
package com.drateto.function;

import app.settings.ColorRes;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.events.SettingsStore;
import app.navigation.StockAppUtils;
import app.prefs.PrefKeys;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.TabHost;

import java.util.ArrayList;

public class StockInfoMenuFragment extends BaseChartFragment {

    /**
     * setItemList and setItemPosition store these, and onCreateView reads
     * stockList.get(stockIndex) when IsStockDetailFrame is set, so both must be set before the
     * view is created.
     */
    protected ArrayList<STKItem> stockList;
    protected int stockIndex;
    protected Bundle extras;
    private STKItem stockItem;
    private ListView listView;
    private TabHost tabHost;
    private RelativeLayout notSupportView;
    private StockMenuAdapter adapter;
    /**
     * True only when the item's type equals 0C ignoring case; it is sent with each row tap as
     * IsOld.
     */
    private boolean isOld;

    /**
     * Parallel per-tab arrays indexed [tab][row] that give one row's display name, function id and
     * function item, so the click handler reads all three at the same indexes.
     */
    private String[][] functionNames;
    private String[][] functionIds;
    private String[][] functionItems;

    /**
     * Tab the click handler reads; in this class it is assigned only by the tab-change listener
     * set in onCreateView.
     */
    public int selectedTab = 0;
    /**
     * Matched against the codes from getRightMenuCodes to decide support, and sent with every row
     * event.
     */
    private final String eventFrom = "StockInfoMenu";

    /**
     * Reset to the plain value at the start of onItemChanged and onCreateView because the version
     * suffix is appended with +=; without the reset a second build would give DETAIL_MENU_V2_V2.
     */
    private String menuKey = "DETAIL_MENU";

    /**
     * Tab whose rows the shared adapter returns.
     */
    private int currentTab = 0;

    /**
     * Rebuilds the menu for a new item. It shows the not-supported view and stops unless this
     * menu's name is among the item's codes. Otherwise it recomputes the key suffix and the three
     * arrays, rebuilds the tabs over the existing adapter and queues a refresh.
     */
    @Override
    protected void onItemChanged(STKItem stkItem) {

        menuKey = "DETAIL_MENU";

        this.stockItem = stkItem;

        boolean isContain = false;
        String[] noSupport = StockAppUtils.getRightMenuCodes(activity, stkItem.marketType, stkItem.type, stkItem.code);
        if (noSupport != null) {
            for (int i = 0; i < noSupport.length; i++) {
                if (noSupport[i].equals(eventFrom)) {
                    isContain = true;
                    break;
                }
            }
        }

        // clearAllTabs runs before the support branch, so it also runs when the method returns
        // early.
        tabHost.setCurrentTab(0);
        tabHost.clearAllTabs();

        // Only a code list containing StockInfoMenu hides the not-supported view and continues;
        // any other result, null included, shows the view and returns.
        if (isContain) {
            notSupportView.setVisibility(View.INVISIBLE);
        } else {
            notSupportView.setVisibility(View.VISIBLE);
            return;
        }

        String KEY = "";

        // Type 0C keeps the plain DETAIL_MENU and sets isOld. Otherwise, with
        // SettingsStore.version above 1, a LoginType starting with Y appends _V2 and anything else
        // appends _V plus the version, so version 3 gives DETAIL_MENU_V3. Version 1 or below adds
        // nothing.
        if( stockItem != null &&
                stockItem.type.equalsIgnoreCase( "0C" )) {
            isOld = true;
        } else if ( SettingsStore.version > 1 ) {
            isOld = false;

            String[] loginType = getStringArray2("LoginType");

            if( loginType != null && loginType.length > 0 && loginType[0].equals("Y")) {
                menuKey += "_V2";
            } else {
                menuKey += "_V" + Integer.toString(SettingsStore.version);
            }
        } else isOld = false;

        String[] menuCodes, menuNames;

        // the most specific existing key wins: code, market + type, type, market, then the plain key
        KEY = menuKey + "_Code";
        // Example with code 1234, market M and type T for DETAIL_MENU_Code: the checks run
        // 1234_DETAIL_MENU_Code, MT_DETAIL_MENU_Code, _T_DETAIL_MENU_Code and M_DETAIL_MENU_Code,
        // and the plain key is used if none exists. The type-only form carries a leading
        // underscore.
        KEY = ((hasStringProperty(stockItem.code + "_" + KEY)) ? stockItem
                .code + "_" + KEY
                : ((hasStringProperty(stockItem.marketType
                + stockItem.type + "_" + KEY)) ? stockItem.marketType
                + stockItem.type + "_" + KEY
                : ((hasStringProperty("_" + stockItem.type + "_" + KEY)) ? "_" + stockItem.type + "_" + KEY
                : ((hasStringProperty(stockItem.marketType + "_" + KEY)) ? stockItem.marketType + "_" + KEY : KEY))));
        // Each menu code becomes one tab, and its value names the per-tab properties read in the
        // loop below.
        menuCodes = getStringArray2(KEY);

        KEY = menuKey + "_Name";

        KEY = ((hasStringProperty(stockItem.code + "_" + KEY)) ? stockItem.code + "_"
                + KEY
                : ((hasStringProperty(stockItem.marketType + stockItem.type
                + "_" + KEY)) ? stockItem.marketType
                + stockItem.type + "_" + KEY
                : (hasStringProperty("_" + stockItem.type + "_" + KEY)) ? "_" + stockItem.type + "_" + KEY
                : ((hasStringProperty(stockItem.marketType + "_" + KEY)) ? stockItem.marketType + "_"
                + KEY : KEY)));

        // menuNames supplies the tab labels, matched to menuCodes by index.
        menuNames = getStringArray2(KEY);

        functionNames = new String[menuCodes.length][];
        functionIds = new String[menuCodes.length][];
        functionItems = new String[menuCodes.length][];
        // For each tab, that tab's code plus _Name, _Code and _Item goes through the same
        // four-step fallback, giving the tab's row names, ids and items.
        for (int i = 0; i < menuNames.length; i++) {

            KEY = menuCodes[i] + "_Name";
            KEY = ((hasStringProperty(stockItem.code + "_" + KEY)) ? stockItem.code + "_" + KEY
                    : ((hasStringProperty(stockItem.marketType + stockItem.type + "_"
                    + KEY)) ? stockItem.marketType + stockItem.type + "_" + KEY
                    : (hasStringProperty("_" + stockItem.type + "_" + KEY)) ? "_" + stockItem.type + "_" + KEY
                    : ((hasStringProperty(stockItem.marketType + "_" + KEY)) ? stockItem.marketType + "_"
                    + KEY : KEY)));
            functionNames[i] = getStringArray2(KEY);

            KEY = menuCodes[i] + "_Code";
            KEY = ((hasStringProperty(stockItem.code + "_" + KEY)) ? stockItem.code + "_"
                    + KEY
                    : ((hasStringProperty(stockItem.marketType + stockItem.type + "_"
                    + KEY)) ? stockItem.marketType + stockItem.type + "_" + KEY
                    : (hasStringProperty("_" + stockItem.type + "_" + KEY)) ? "_" + stockItem.type + "_" + KEY
                    : ((hasStringProperty(stockItem.marketType + "_" + KEY)) ? stockItem.marketType + "_"
                    + KEY : KEY)));
            functionIds[i] = getStringArray2(KEY);

            KEY = menuCodes[i] + "_Item";
            KEY = ((hasStringProperty(stockItem.code + "_" + KEY)) ? stockItem.code + "_" + KEY
                    : ((hasStringProperty(stockItem.marketType + stockItem.type + "_"
                    + KEY)) ? stockItem.marketType + stockItem.type + "_" + KEY
                    : (hasStringProperty("_" + stockItem.type + "_" + KEY)) ? "_" + stockItem.type + "_" + KEY
                    : ((hasStringProperty(stockItem.marketType + "_" + KEY)) ? stockItem.marketType + "_"
                    + KEY : KEY)));
            functionItems[i] = getStringArray2(KEY);
        }

        tabHost.clearAllTabs();

        // Inflates the list containers into the tab content view with attachToRoot true, so they
        // are added there directly.
        LayoutInflater.from(
                activity).inflate(LayoutRes.include_stock_info_tabcontent,
                tabHost.getTabContentView(), true);

        tabHost.requestLayout();
        tabHost.invalidate();
        currentTab = 0;

        int i;
        // Tab 0 uses tabcontent_01, tab 1 uses tabcontent_02, and every later index uses
        // tabcontent_03.
        for( i = 0; i < menuCodes.length; i++ ) {
            listView = (ListView) tabHost.findViewById(
                    ((i == 0) ? ViewIds.tabcontent_01 : ((i == 1) ? ViewIds.tabcontent_02
                            : ViewIds.tabcontent_03))).findViewById(ViewIds.list);
            // The adapter object is not replaced here; the one built in onCreateView is attached to
            // each new list and refilled through updateHandler at the end.
            adapter.setData(functionNames);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int pos, long id) {
                    // Rows are looked up with selectedTab rather than the loop index, so a tap
                    // reads the tab shown when it happens; the bundle keys and the WebAfterViewV2
                    // name are what the event receiver gets.
                    Bundle bundle = new Bundle();
                    bundle.putString("functionItem",
                            functionItems[selectedTab][pos]);
                    bundle.putString("functionID",
                            functionIds[selectedTab][pos]);
                    bundle.putString("functionName",
                            functionNames[selectedTab][pos]);
                    bundle.putString("stkID", stockItem.code);
                    bundle.putBoolean("IsOld", isOld);
                    bundle.putString("eventFrom", eventFrom);

                    sendEventManagerEvent(
                            "WebAfterViewV2",
                            bundle);
                }
            });
            listView.requestFocus();
            listView.setVisibility(View.VISIBLE);

// 標籤名稱
            TextView tabIndicator = null;
            tabIndicator = new TextView(activity);
            // Indicator text and height are scaled by DisplayUtil from 24 and 48, and 48 is also
            // the row height the adapter uses.
            tabIndicator.setTextSize(0, DisplayUtil.getScaledSize(activity, 24));
            tabIndicator.setHeight((int) DisplayUtil.getScaledSize(activity,
                    48));
            tabIndicator.setText(menuNames[i]);
            tabIndicator.setGravity(Gravity.CENTER);
            tabIndicator.setBackgroundResource(DrawableRes.cht_tab_indicator_background);
            tabIndicator.setTextColor(activity.getResources()
                    .getColorStateList(ColorRes.cht_tab_intent_indicator_text));

            // The tab tag is the tab's display name, and its content is the same container chosen
            // for the list above.
            tabHost.addTab(
                    tabHost.newTabSpec(menuNames[i])
                            .setIndicator(tabIndicator)
                            .setContent(
                                    ((i == 0) ? ViewIds.tabcontent_01 : ((i == 1) ? ViewIds.tabcontent_02
                                            : ViewIds.tabcontent_03))));
            tabHost.setCurrentTab( 0 );
        }
        // The refresh is queued rather than run inline, so setData and notifyDataSetChanged happen
        // after this method returns.
        updateHandler.sendEmptyMessage(0);
    }

    /**
     * Uses the looper of the thread that constructs the fragment. Message 0 reloads functionNames
     * into the adapter and runs the change notice on the UI thread; any other what value returns
     * false as unhandled.
     */
    private Handler updateHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage( Message msg ) {
            switch ( msg.what ) {
                case 0:
                    adapter.setData(functionNames);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });

                    return true;
            }
            return false;
        }
    });

    public StockInfoMenuFragment() {

    }

    /**
     * layoutProperties is loaded here, before onCreateView reads the not-supported text from it.
     */
    @Override
    public void onAttach( Activity activity ) {
        super.onAttach(activity);
        layoutProperties = AppConfigHelper.getMessages(activity);
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the view, creates the shared adapter and registers the tab-change listener. Unlike
     * onItemChanged, it does not check getRightMenuCodes, so the not-supported view keeps its
     * layout visibility.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {

        menuKey = "DETAIL_MENU";

        // 如果 stockDetail 的 Layout 設定有 Fragment
        if (configBundle.getBoolean("IsStockDetailFrame")) {
            // 讓 hasFullView = true;
            hasFullView = true;
            super.onCreateView(inflater, container, savedInstanceState);

            // In composite mode the item instead comes from the parcelable under
            // COMPOSITE_ITEM_DATA. In neither mode, the item set earlier by showItem or
            // onItemChanged is kept.
            stockItem = stockList.get(stockIndex);
        } else if (isComposite) {
            Parcelable p = StockAppUtils.getCompositeData(
                    compositeKey).getParcelable(PrefKeys.COMPOSITE_ITEM_DATA);

            stockItem = (STKItem) p;
        }

        // Inflated with no parent; the caller attaches the returned view.
        View view = inflater.inflate(LayoutRes.fragment_stock_info, null);

        tabHost = (TabHost) view.findViewById(android.R.id.tabhost);
        // setup runs before any tab is added below.
        tabHost.setup();

        // FUNCTION_NOT_SUPPORT_1 serves as a format pattern with STOCK_INFO_MENU as its argument.
        notSupportView = (RelativeLayout) view.findViewWithTag("ViewNotSupport");
        ((TextView) notSupportView.findViewWithTag("Text")).setTextSize(0, DisplayUtil.getScaledSize(activity, 16));
        ((TextView) notSupportView.findViewWithTag("Text")).setText( String.format(layoutProperties
                .getProperty("FUNCTION_NOT_SUPPORT_1"), layoutProperties.getProperty("STOCK_INFO_MENU") ) );

        String KEY = "";
        // Same suffix and fallback rules as in onItemChanged, applied to the item chosen above.
        if( stockItem != null && stockItem.type.equalsIgnoreCase( "0C" )) {
            isOld = true;
        } else if ( SettingsStore.version > 1 ) {
            isOld = false;

            String[] loginType = getStringArray2("LoginType");

            if( loginType != null && loginType.length > 0 && loginType[0].equals("Y")) {
                menuKey += "_V2";
            } else {
                menuKey += "_V" + Integer.toString(SettingsStore.version);
            }
        } else isOld = false;

        String[] menuCodes, menuNames;

        // the most specific existing key wins: code, market + type, type, market, then the plain key
        KEY = menuKey + "_Code";
        KEY = ((hasStringProperty(stockItem.code + "_" + KEY)) ? stockItem
                .code + "_" + KEY
                : ((hasStringProperty(stockItem.marketType + stockItem.type
                + "_" + KEY)) ? stockItem.marketType
                + stockItem.type + "_" + KEY
                : ((hasStringProperty("_" + stockItem.type + "_" + KEY)) ? "_" + stockItem.type + "_" + KEY
                : ((hasStringProperty(stockItem.marketType + "_" + KEY)) ? stockItem.marketType + "_" + KEY : KEY))));
        menuCodes = getStringArray2(KEY);

        KEY = menuKey + "_Name";

        KEY = ((hasStringProperty(stockItem.code + "_" + KEY)) ? stockItem.code + "_"
                + KEY
                : ((hasStringProperty(stockItem.marketType + stockItem.type
                + "_" + KEY)) ? stockItem.marketType
                + stockItem.type + "_" + KEY
                : (hasStringProperty("_" + stockItem.type + "_" + KEY)) ? "_" + stockItem.type + "_" + KEY
                : ((hasStringProperty(stockItem.marketType + "_" + KEY)) ? stockItem.marketType + "_"
                + KEY : KEY)));

        menuNames = getStringArray2(KEY);

        functionNames = new String[menuCodes.length][];
        functionIds = new String[menuCodes.length][];
        functionItems = new String[menuCodes.length][];
        for (int i = 0; i < menuNames.length; i++) {

            KEY = menuCodes[i] + "_Name";
            KEY = ((hasStringProperty(stockItem.code + "_" + KEY)) ? stockItem.code + "_" + KEY
                    : ((hasStringProperty(stockItem.marketType + stockItem.type + "_"
                    + KEY)) ? stockItem.marketType + stockItem.type + "_" + KEY
                    : (hasStringProperty("_" + stockItem.type + "_" + KEY)) ? "_" + stockItem.type + "_" + KEY
                    : ((hasStringProperty(stockItem.marketType + "_" + KEY)) ? stockItem.marketType + "_"
                    + KEY : KEY)));
            functionNames[i] = getStringArray2(KEY);

            KEY = menuCodes[i] + "_Code";
            KEY = ((hasStringProperty(stockItem.code + "_" + KEY)) ? stockItem.code + "_"
                    + KEY
                    : ((hasStringProperty(stockItem.marketType + stockItem.type + "_"
                    + KEY)) ? stockItem.marketType + stockItem.type + "_" + KEY
                    : (hasStringProperty("_" + stockItem.type + "_" + KEY)) ? "_" + stockItem.type + "_" + KEY
                    : ((hasStringProperty(stockItem.marketType + "_" + KEY)) ? stockItem.marketType + "_"
                    + KEY : KEY)));
            functionIds[i] = getStringArray2(KEY);

            KEY = menuCodes[i] + "_Item";
            KEY = ((hasStringProperty(stockItem.code + "_" + KEY)) ? stockItem.code + "_" + KEY
                    : ((hasStringProperty(stockItem.marketType + stockItem.type + "_"
                    + KEY)) ? stockItem.marketType + stockItem.type + "_" + KEY
                    : (hasStringProperty("_" + stockItem.type + "_" + KEY)) ? "_" + stockItem.type + "_" + KEY
                    : ((hasStringProperty(stockItem.marketType + "_" + KEY)) ? stockItem.marketType + "_"
                    + KEY : KEY)));
            functionItems[i] = getStringArray2(KEY);
        }

        // No clearAllTabs is needed before this, since the tab host was just inflated.
        LayoutInflater.from(
                activity).inflate(LayoutRes.include_stock_info_tabcontent,
                tabHost.getTabContentView(), true);
        int i;
        for( i = 0; i < menuCodes.length; i++ ) {
            listView = (ListView) tabHost.findViewById(
                    ((i == 0) ? ViewIds.tabcontent_01 : ((i == 1) ? ViewIds.tabcontent_02
                            : ViewIds.tabcontent_03))).findViewById(ViewIds.list);
            // All lists share one adapter, so refreshes through the field reach every list.
            if (i == 0) adapter = new StockMenuAdapter();
            adapter.setData(functionNames);
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int pos, long id) {
                    Bundle bundle = new Bundle();
                    bundle.putString("functionItem",
                            functionItems[selectedTab][pos]);
                    bundle.putString("functionID",
                            functionIds[selectedTab][pos]);
                    bundle.putString("functionName",
                            functionNames[selectedTab][pos]);
                    bundle.putString("stkID", stockItem.code);
                    bundle.putBoolean("IsOld", isOld);
                    bundle.putString("eventFrom", eventFrom);

                    sendEventManagerEvent(
                            "WebAfterViewV2",
                            bundle);

                }
            });
            listView.requestFocus();
            listView.setVisibility(View.VISIBLE);

// 標籤名稱
            TextView tabIndicator = null;
            tabIndicator = new TextView(activity);
            tabIndicator.setTextSize(0, DisplayUtil.getScaledSize(activity, 24));
            tabIndicator.setHeight((int) DisplayUtil.getScaledSize(activity,
                    48));
            tabIndicator.setText(menuNames[i]);
            tabIndicator.setGravity(Gravity.CENTER);
            tabIndicator.setBackgroundResource(DrawableRes.cht_tab_indicator_background);
            tabIndicator.setTextColor(activity.getResources()
                    .getColorStateList(ColorRes.cht_tab_intent_indicator_text));

            tabHost.addTab(
                    tabHost.newTabSpec(menuNames[i])
                            .setIndicator(tabIndicator)
                            .setContent(
                                    ((i == 0) ? ViewIds.tabcontent_01 : ((i == 1) ? ViewIds.tabcontent_02
                                            : ViewIds.tabcontent_03))));
        }

        // Keeps selectedTab and currentTab equal and refreshes the adapter, because getCount and
        // getView read currentTab. The null check covers a build with no menu codes, where no
        // adapter was created.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangedListener() {
            @Override
            public void onTabChanged(String tabId) {
                selectedTab = currentTab = tabHost.getCurrentTab();
                if (adapter != null) adapter.notifyDataSetChanged();
            }
        });
        // Reopens the tab selected before the view was rebuilt. For example, after choosing tab 1,
        // recreating the view shows tab 1 again, while the first build shows tab 0.
        tabHost.setCurrentTab( currentTab = selectedTab );

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * These setters and the matching getters only store and return state; the list and position
     * feed onCreateView in detail-frame mode.
     */
    @Override
    protected void setItemList( ArrayList<STKItem> stockList ) {
        this.stockList = stockList;
    }

    @Override
    protected void setItemPosition( int stockIndex ) {
        this.stockIndex = stockIndex;
    }

    @Override
    protected void restoreItemTable( Bundle extras ) {
        this.extras = extras;
    }

    /**
     * Only records the item; the tabs are rebuilt by onItemChanged or the next onCreateView.
     */
    @Override
    public void showItem( STKItem stkItem ) {
        this.stockItem =  stkItem;
    }

    @Override
    protected ArrayList<STKItem> getItemList() {
        return this.stockList;
    }

    @Override
    protected int getItemPosition() {
        return this.stockIndex;
    }

    @Override
    protected Bundle getItemTable() {
        return extras;
    }

    /**
     * One instance backs every tab's list. data holds all tabs, but only the current tab's row
     * count and labels are used.
     */
    private class StockMenuAdapter extends BaseAdapter {

        private String[][] data;

        public StockMenuAdapter() {

        }

        public void setData(String[][] data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            // Before setData is called, the adapter reports no rows.
            if (data == null)
                return 0;

            return data[currentTab].length;
        }

        @Override
        public Object getItem(int pos) {
            // No row object is exposed; taps are handled from the parallel arrays by position.
            return null;
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            // Builds a new row on each call without reusing convertView: white text at scaled size
            // 20, height 48 and 30 pixels of left padding.
            LinearLayout ll = new LinearLayout(activity);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            ll.setGravity(Gravity.CENTER_VERTICAL);

            TextView menuItem = new TextView(activity);
            menuItem.setTextColor(Color.WHITE);
            menuItem.setTextSize(0, DisplayUtil.getScaledSize(activity,
                    20));
            menuItem.setHeight((int) DisplayUtil.getScaledSize(activity,
                    48));
            menuItem.setText(data[currentTab][pos]);
            menuItem.setGravity(Gravity.CENTER);
            menuItem.setPadding(30, 0, 0, 0);
            ll.addView(menuItem);
            return ll;
        }
    }
}
