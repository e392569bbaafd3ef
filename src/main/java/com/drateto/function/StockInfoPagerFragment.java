/*
 * Hosts a tabbed pager of stock-information pages for one stock, grouped into menus read from
 * string resources. loadMenuConfig builds per-group arrays, and updateGroupSelection makes the
 * group holding functionId current by copying its codes, titles and items into per-page lists.
 * setupPager binds those lists to a FunctionPagerAdapter, the tab strip and the page listeners. A
 * popup under the title switches groups, and page and tab changes go through the handler, which
 * hands the stock to the visible page and calls its showLoading. Activity results 1031 and 1032
 * are recorded and forwarded to the parent fragment.
 */
package com.drateto.function;

import app.navigation.StockAppUtils;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.DratetoTabLayout;
import com.drateto.widget.DratetoViewPager;


import app.prefs2.SettingsStore;

import app.navigation.BehaviorUtility;

import app.stockinfo.BalanceSheetFragment;
import app.stockinfo.BrokerBuySellPaidFragment;
import app.stockinfo.BrokerageBuySellFragment;
import app.stockinfo.ChipPaidFragment;
import app.stockinfo.CorpTradeFragment;
import app.stockinfo.DealerFragment;
import app.stockinfo.DealerNetFragment;
import app.stockinfo.DirectorQualityFragment;
import app.stockinfo.DirectorStockFragment;
import app.stockinfo.DividendListFragment;
import app.stockinfo.HoldStockTransFragment;
import app.stockinfo.MonthlyIncomeFragment;
import app.stockinfo.NativeCashFlowFragment;
import app.stockinfo.NativeEveryYearDividendFragment;
import app.stockinfo.NativeProfitAbilityFragment;
import app.stockinfo.NativeProjectionPortfolioFragment;
import app.stockinfo.NativeRelateProductFragment;
import app.stockinfo.NativeSolvencyFragment;
import app.stockinfo.NativeSpNewDepositFragment;
import app.stockinfo.NativeSpNewLoanFragment;
import app.stockinfo.NativeSpNewWPriceFragment;
import app.stockinfo.NativeStockJornalFragment;
import app.stockinfo.NativeSupportPressureFragment;
import app.stockinfo.NativeTransInvestFragment;
import app.stockinfo.NativeTreasuryStockFragment;
import app.stockinfo.OperatingCapacityFragment;
import app.stockinfo.ProfitLossListFragment;
import app.stockinfo.SpNewChipFragment;
import app.stockinfo.SpNewCompanyFragment;
import app.stockinfo.SpNewCorpFragment;
import app.stockinfo.StockBaseDataFragment;
import app.stockinfo.StockDistributionFragment;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class StockInfoPagerFragment extends BaseStockFragment {

    /**
     * Dropdown anchored to titleText that lists the group names; it is built in onCreateView
     * before any title click can show it.
     */
    private ListPopupWindow optionsPopup;

    private RelativeLayout actionLayout;
    private View backButton;
    private TextView backText;
    private TextView titleText;
    private DratetoViewPager viewPager;
    private DratetoTabLayout tabLayout;
    private String functionId;
    private String functionItem;
    private String functionName;
    private View rootView;

    /**
     * groupIndex indexes groupCodes, groupNames and functionNames; pageIndex is the tab position
     * inside that group.
     */
    private int groupIndex = 0;
    private int pageIndex = 0;
    private int lastSelectedPage = 0;
    private String[] functionNames;
    /**
     * Parallel per-group arrays filled by loadMenuConfig: row i holds the page titles, codes and
     * items of group i.
     */
    private String[][] groupNames;
    private String[][] groupCodes;
    private String[][] groupItems;
    /**
     * Lists for the current group only, rebuilt by updateGroupSelection; pageCodes and pageTitles
     * feed the pager adapter.
     */
    private ArrayList<String> functionItems;
    private ArrayList<String> pageCodes;
    private ArrayList<String> pageTitles;
    private STKItem stockItem;
    private String stockId = "";
    private ArrayList<View> pageViews;
    private TextView noSupportText;
    private FunctionPagerAdapter pagerAdapter;
    private String pendingLabel = "";

    /**
     * Handler message codes: go to a page, react to a finished page change, reload the current
     * page and tabs, and switch to a newly chosen group.
     */
    private final int msgSetPage = 0;
    private final int msgPageChanged = 1;
    private final int msgRefreshTabs = 2;
    private final int msgSelectTab = 3;

    /**
     * Set by onPageSelected and cleared when msgPageChanged acts on it, so a scroll-state change
     * without a new selection reloads nothing.
     */
    private boolean userScrolled;
    private Drawable arrowOpenDrawable;
    private Drawable arrowCloseDrawable;
    /**
     * While true, setupPager returns at once; onCreateView sets it after the first setup, and
     * showLoading and msgSelectTab clear it to allow a rebuild.
     */
    private boolean pagerLocked = false;

    /**
     * Latest pager scroll state; msgPageChanged acts only once this is idle.
     */
    private int scrollState;

    /**
     * True from showLoading until the next msgRefreshTabs; while set, msgPageChanged does not
     * reload the page and leaves that to msgRefreshTabs.
     */
    private boolean reloadPending = false;

    /**
     * Values returned with request 1031 or restored in onCreate.
     */
    private boolean hasNativeBack;
    private int nativeBackGroup;
    private int nativeBackIndex;

    /**
     * Set by request 1032 and handed once to the next BrokerBuySellPaidFragment that getItem
     * builds, which then clears it.
     */
    private boolean hasPopup;

    private int popDType;

    private int popFType;

    private int popPosition;

    private int textSizePx;
    private FunctionMenuAdapter popupAdapter;
    /**
     * Last tab delivered to onTabSelected; msgPageChanged re-selects a tab only when this is null
     * or its f() differs from pageIndex.
     */
    private TabLayout.Tab selectedTab;
    /**
     * Kept so setupPager can remove the previous listener before adding a new one, which prevents
     * duplicate callbacks after repeated setup.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;

    /**
     * The first call creates the adapter from pageCodes and pageTitles. Later calls re-run
     * updateGroupSelection, clamp pageIndex to the group size and swap the adapter's lists. They
     * also refresh functionItem, functionName and functionId from the chosen position.
     */
    private void setupPager() {
        if (pagerLocked) {
            return;
        }

        if (pagerAdapter == null) {
            pagerAdapter = new FunctionPagerAdapter(getChildFragmentManager(), pageCodes, pageTitles);
        } else {
            updateGroupSelection();

            // An index past the end of the group, for example 5 in a 3-page group, restarts at
            // page 0.
            if (pageIndex >= functionItems.size()) {
                pageIndex = 0;
            }

            pagerAdapter.updateLists(pageCodes, pageTitles);
            functionItem = functionItems.get(pageIndex);
            functionName = pageTitles.get(pageIndex);
            functionId = pageCodes.get(pageIndex);
        }

        // pageIndex is saved here and written back after the tab configuration below, so whatever
        // those calls trigger leaves the starting page unchanged.
        int index = pageIndex;

        viewPager = rootView.findViewById(ViewIds.viewpager);
        viewPager.setAdapter(pagerAdapter);

        tabLayout = rootView.findViewById(ViewIds.drateto_tabs);
        tabLayout.getLayoutParams().height = (int) DisplayUtil.getScaledSize(activity, 22);
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);
        tabLayout.setTabTextSize((int) DisplayUtil.getScaledSize(activity, 13));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setTabTextColors(-6050126, -15954993);
        pageIndex = index;
        viewPager.removeOnPageChangeListener(pageChangeListener);
        viewPager.addOnPageChangeListener(pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // Each state change reschedules msgPageChanged 10 ms later and drops any pending
                // one, so it runs once after the state settles.
                scrollState = state;
                handler.removeMessages(msgPageChanged);
                handler.sendEmptyMessageDelayed(msgPageChanged, 10);
            }

            @Override
            public void onPageSelected(int position) {
                // Marks a real selection so that the next idle msgPageChanged reloads the page.
                userScrolled = true;
                lastSelectedPage = position;
                pageIndex = position;
                handler.removeMessages(msgPageChanged);
                handler.sendEmptyMessageDelayed(msgPageChanged, 0);
            }

            @Override
            public void onPageScrolled(int position, float offset, int pixels) {

            }
        });

        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                super.onTabReselected(tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                super.onTabUnselected(tab);
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tab's f() value serves as the page index for the logged code, pageIndex and
                // the pager.
                sendStockInfoEvent(pageCodes.get(tab.f()));
                pageIndex = tab.f();
                selectedTab = tab;
                viewPager.setCurrentItem(pageIndex);
                TabLayout.Tab newTab = tabLayout.getTabAt(pageIndex);
                newTab.k();
                tabLayout.updateSelectedTab(pageIndex);
            }
        });
        // Brings the pager and the tab highlight in line with the restored pageIndex.
        viewPager.setCurrentItem(pageIndex);
        tabLayout.updateSelectedTab(pageIndex);
    }

    /**
     * Maps a page code to a new fragment instance on every call. Any code not listed, including
     * null, falls back to NativeProfitAbilityFragment, the same class used for n19.
     */
    private BaseStockFragment createPage(String code) {
        if ("n20".equals(code)) {
            return new StockBaseDataFragment();
        }
        if ("n04".equals(code)) {
            return new NativeProjectionPortfolioFragment();
        }
        if ("n01".equals(code)) {
            return new NativeSupportPressureFragment();
        }
        if ("n02".equals(code)) {
            return new NativeEveryYearDividendFragment();
        }
        if ("n03".equals(code)) {
            return new DividendListFragment();
        }
        if ("n25".equals(code)) {
            return new NativeRelateProductFragment();
        }
        if ("n05".equals(code)) {
            return new NativeTransInvestFragment();
        }
        if ("n24".equals(code)) {
            return new NativeStockJornalFragment();
        }
        if ("n15".equals(code)) {
            return new MonthlyIncomeFragment();
        }
        if ("n16".equals(code)) {
            return new ProfitLossListFragment();
        }
        if ("n17".equals(code)) {
            return new BalanceSheetFragment();
        }
        if ("n18".equals(code)) {
            return new NativeCashFlowFragment();
        }
        if ("n19".equals(code)) {
            return new NativeProfitAbilityFragment();
        }
        if ("n22".equals(code)) {
            return new NativeSolvencyFragment();
        }
        if ("n23".equals(code)) {
            return new OperatingCapacityFragment();
        }
        if ("n26".equals(code)) {
            return new SpNewChipFragment();
        }
        if ("n26paid".equals(code)) {
            return new ChipPaidFragment();
        }
        if ("n06".equals(code)) {
            return new SpNewCorpFragment();
        }
        if ("n07".equals(code)) {
            return new NativeSpNewLoanFragment();
        }
        if ("n13".equals(code)) {
            return new BrokerageBuySellFragment();
        }
        if ("paid01".equals(code)) {
            return new BrokerBuySellPaidFragment();
        }
        if ("n08".equals(code)) {
            return new DealerFragment();
        }
        if ("n21".equals(code)) {
            return new NativeSpNewDepositFragment();
        }
        if ("n27".equals(code)) {
            return new DirectorStockFragment();
        }
        if ("n14".equals(code)) {
            return new StockDistributionFragment();
        }
        if ("n09".equals(code)) {
            return new HoldStockTransFragment();
        }
        if ("n10".equals(code)) {
            return new DirectorQualityFragment();
        }
        if ("n11".equals(code)) {
            return new NativeTreasuryStockFragment();
        }
        if ("S2".equals(code)) {
            return new NativeSpNewWPriceFragment();
        }
        if ("S5".equals(code)) {
            return new CorpTradeFragment();
        }
        if ("S8".equals(code)) {
            return new SpNewCompanyFragment();
        }
        if ("S11".equals(code)) {
            return new DealerNetFragment();
        }
        return new NativeProfitAbilityFragment();
    }

    // Picks the most specific configured key: stock code, market+type, type, market, then the bare suffix
    private String findResourceKey(STKItem item, String suffix) {
        String key = item.code + "_" + suffix;
        if (hasStringProperty(key)) {
            return key;
        }
        key = item.marketType + item.type + "_" + suffix;
        if (hasStringProperty(key)) {
            return key;
        }
        key = "_" + item.type + "_" + suffix;
        if (hasStringProperty(key)) {
            return key;
        }
        key = item.marketType + "_" + suffix;
        if (hasStringProperty(key)) {
            return key;
        }
        // The bare suffix is returned without checking that a property exists for it.
        return suffix;
    }

    /**
     * Queues a stockInfoContent behavior event with the page code and the current stock code, or
     * an empty stock id when no stock is set.
     */
    private void sendStockInfoEvent(String code) {
        JSONObject json = new JSONObject();
        String stkId = stockItem != null ? stockItem.code : "";

        try {
            json.put("code", code);
            json.put("stk_id", stkId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        BehaviorUtility.getInstance().queueEvent("stockInfoContent", json);
    }

    /**
     * The break leaves only the inner loop, so if functionId appears in several groups, the last
     * match wins. If it is absent or null, groupIndex and pageIndex keep their previous values.
     */
    private void updateGroupSelection() {
        for (int i = 0; i < groupCodes.length; i++) {
            for (int j = 0; j < groupCodes[i].length; j++) {
                if (groupCodes[i][j].equals(functionId)) {
                    groupIndex = i;
                    pageIndex = j;
                    break;
                }
            }
        }

        // Resets an out-of-range groupIndex, for example 4 with 3 groups becomes 0; pageIndex is
        // not clamped here.
        groupIndex = groupIndex < groupCodes.length ? groupIndex : 0;
        pageCodes = new ArrayList(Arrays.asList(groupCodes[groupIndex]));
        pageTitles = new ArrayList(Arrays.asList(groupNames[groupIndex]));
        functionItems = new ArrayList(Arrays.asList(groupItems[groupIndex]));
    }

    /**
     * Reads the top-level menu codes and names, rotates each list, then loads every group's name,
     * code and item arrays using the rotated codes as key prefixes.
     */
    private void loadMenuConfig() {
        String menuKey = "DETAIL_MENU";

        // A menu version above 1 or a VIP user switches to the _V3 key set.
        if (app.events.SettingsStore.menuVersion > 1 || CommonInfo.isVip()) {
            getStringArray2("LoginType");
            menuKey = menuKey + "_V3";
        }

        String[] codes = getStringArray2(findResourceKey(stockItem, menuKey + "_Code"));
        String[] names = getStringArray2(findResourceKey(stockItem, menuKey + "_Name"));

        // Move the first entry to the end of the list
        ArrayList<String> firstCodeGroup = new ArrayList(Arrays.asList(codes));
        firstCodeGroup.add(codes[0]);
        firstCodeGroup.remove(0);
        // For example, codes [A, B, C] become [B, C, A], so group 0 is B; names are rotated the
        // same way to keep indexes aligned. Both arrays need at least one entry, since element 0
        // is read.
        String[] groupKeys = firstCodeGroup.toArray(new String[firstCodeGroup.size()]);

        firstCodeGroup.clear();
        ArrayList<String> firstNameGroup = new ArrayList(Arrays.asList(names));
        firstNameGroup.add(names[0]);
        firstNameGroup.remove(0);
        functionNames = firstNameGroup.toArray(functionNames = new String[firstNameGroup.size()]);

        groupNames = new String[groupKeys.length][];
        groupCodes = new String[groupKeys.length][];
        groupItems = new String[groupKeys.length][];

        // Row i is looked up from groupKeys[i] and matches functionNames[i] when the code and name
        // lists line up.
        for (int i = 0; i < groupKeys.length; i++) {
            groupNames[i] = getStringArray2(findResourceKey(stockItem, groupKeys[i] + "_Name"));
            groupCodes[i] = getStringArray2(findResourceKey(stockItem, groupKeys[i] + "_Code"));
            groupItems[i] = getStringArray2(findResourceKey(stockItem, groupKeys[i] + "_Item"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("stkItem", stockItem);
        outState.putString("functionItem", functionItem);
        outState.putString("functionName", functionName);
        outState.putString("functionID", functionId);
        outState.putString("stkID", stockId);
    }

    @Override
    public void showLoading() {
        loadMenuConfig();

        if (!Arrays.asList(StockAppUtils.getV1NewDefaultFunctions(activity, stockItem)).contains("StockInfoMenu")) {
            titleText.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);
            noSupportText.setVisibility(View.VISIBLE);
            return;
        }

        updateGroupSelection();
        pagerLocked = false;
        setupPager();
        popupAdapter.setLabels(functionNames);
        titleText.setText(functionNames[groupIndex]);
        titleText.invalidate();
        popupAdapter.notifyDataSetInvalidated();

        titleText.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);
        tabLayout.setVisibility(View.VISIBLE);
        noSupportText.setVisibility(View.GONE);

        // Set before msgSetPage so the page-change path does not also load the page; the
        // msgRefreshTabs that msgSetPage posts does the load and clears the flag.
        reloadPending = true;
        Message msg = handler.obtainMessage();
        msg.what = msgSetPage;
        msg.obj = pageIndex;
        handler.sendMessage(msg);
    }

    @Override
    public void showItem(STKItem item) {
        stockItem = item;
        stockId = item.code;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null intent is ignored for every request code.
        if (data == null) {
            return;
        }

        if (requestCode == 1031) {
            hasNativeBack = true;
            // The returned group and index are kept for the native back view, and the current
            // functionId is added before the intent is passed on to getParentFragment().
            nativeBackGroup = data.getIntExtra("NativeBackGroup", 0);
            nativeBackIndex = data.getIntExtra("NativeBackIndex", 0);
            data.putExtra("functionID", functionId);
            if (getParentFragment() != null) {
                getParentFragment().onActivityResult(1031, 0, data);
            }
        } else if (requestCode == 1032) {
            // Stored for the next BrokerBuySellPaidFragment page that gets created, then forwarded
            // to the parent as with 1031.
            hasPopup = true;
            popFType = data.getIntExtra("popFType", 0);
            popDType = data.getIntExtra("popDType", 0);
            popPosition = data.getIntExtra("popPosition", 0);
            if (getParentFragment() != null) {
                getParentFragment().onActivityResult(1032, 0, data);
            }
        }
    }

    /**
     * Restores the same fields as onCreate and keeps the bundle in configBundle, but reads no
     * native-back values.
     */
    public void restoreFromBundle(Bundle bundle) {
        configBundle = bundle;
        stockItem = (STKItem) bundle.getParcelable("stkItem");
        functionItem = bundle.getString("functionItem");
        functionName = bundle.getString("functionName");
        functionId = bundle.getString("functionID");
        stockId = bundle.getString("stkID");
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Restores state written by onSaveInstanceState; on a fresh create these fields keep their
        // defaults.
        if (bundle != null) {
            stockItem = (STKItem) bundle.getParcelable("stkItem");
            functionItem = bundle.getString("functionItem");
            functionName = bundle.getString("functionName");
            functionId = bundle.getString("functionID");
            stockId = bundle.getString("stkID");
            if (bundle.getBoolean("needShowNativeBackView", false)) {
                hasNativeBack = true;
                nativeBackGroup = bundle.getInt("needShowNativeBackView", 0);
                nativeBackIndex = bundle.getInt("nativeBackIndex", 0);
            }
        }
    }

    @Override
    public View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, Bundle savedInstanceState) {
        shouldRegister = true;
        selectedTab = null;
        super.onCreateView(inflater, container, savedInstanceState);
        textSizePx = (int) DisplayUtil.getScaledSize(activity, 14);
        rootView = inflater.inflate(LayoutRes.stockinfo_nativer_viewpager, container, false);
        actionLayout = rootView.findViewById(ViewIds.action_layout);
        noSupportText = rootView.findViewById(ViewIds.function_no_support);
        noSupportText.setText(layoutProperties.getProperty("FUNCTION_NOT_SUPPORT_2"));
        loadMenuConfig();
        updateGroupSelection();

        actionLayout.getLayoutParams().height = (int) DisplayUtil.getScaledSize(activity, 28);
        backButton = rootView.findViewById(ViewIds.Btn_left);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back is reported to the parent as request 1026 with no data.
                getParentFragment().onActivityResult(1026, 0, null);
            }
        });

        backText = rootView.findViewById(ViewIds.Text_Back);
        backText.setTextSize(0, textSizePx);
        String backLabel = getLayoutProperties(activity).getProperty("BACK");
        backText.setText(backLabel);
        backText.setContentDescription("返回");
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getParentFragment().onActivityResult(1026, 0, null);
            }
        });

        titleText = rootView.findViewById(ViewIds.center_bar);
        arrowOpenDrawable = getResources().getDrawable(DrawableRes.stockinfo_btn_open);
        arrowOpenDrawable.setBounds(0, 0, (int) DisplayUtil.getScaledSize(activity, 15), (int) DisplayUtil.getScaledSize(activity, 15));
        arrowCloseDrawable = getResources().getDrawable(DrawableRes.stockinfo_btn_close);
        arrowCloseDrawable.setBounds(0, 0, (int) DisplayUtil.getScaledSize(activity, 15), (int) DisplayUtil.getScaledSize(activity, 15));

        titleText.setTextSize(0, textSizePx);
        titleText.setText(functionNames[groupIndex]);
        titleText.setCompoundDrawables(null, null, arrowOpenDrawable, null);
        titleText.setCompoundDrawablePadding((int) DisplayUtil.getScaledSize(activity, 5));
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionsPopup.show();
                titleText.setCompoundDrawables(null, null, arrowCloseDrawable, null);
            }
        });

        optionsPopup = new ListPopupWindow(activity);
        // The popup takes two thirds of the screen width and wraps its content height (-2).
        optionsPopup.setWidth((int) DisplayUtil.getScreenWidth(activity) * 2 / 3);
        optionsPopup.setHeight(-2);
        optionsPopup.setModal(true);
        optionsPopup.setAnchorView(titleText);
        // Offset is half the title width plus the scaled arrow size, minus a third of the screen
        // width, read at this moment in onCreateView.
        optionsPopup.setHorizontalOffset((titleText.getWidth() / 2 + (int) DisplayUtil.getScaledSize(activity, 15)) - (int) DisplayUtil.getScreenWidth(activity) / 3);
        popupAdapter = new FunctionMenuAdapter(functionNames);
        optionsPopup.setAdapter(popupAdapter);
        optionsPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                titleText.setCompoundDrawables(null, null, arrowOpenDrawable, null);
            }
        });

        pageViews = new ArrayList();
        pagerLocked = false;
        setupPager();
        pagerLocked = true;
        viewPager.setCurrentItem(pageIndex);
        handler.sendEmptyMessageDelayed(msgRefreshTabs, 100);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SettingsStore prefs = new SettingsStore(activity);
        prefs.openPreferences("NativeAfterSP");
        prefs.remove("commonFourSeasonTimeIndex");
    }

    /**
     * Pager and tab updates are posted to this handler, so they run after the current callback
     * returns. Unknown codes, and msgRefreshTabs while detached, return false.
     */
    Handler handler = new Handler(new android.os.Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case msgSetPage:
                    // msg.obj carries the target page index as an Integer.
                    int page = (Integer) msg.obj;
                    pageIndex = page;
                    viewPager.setCurrentItem(pageIndex);
                    handler.sendEmptyMessageDelayed(msgRefreshTabs, 100);
                    return true;
                case msgPageChanged:
                    // Acts only when scrolling is idle after a selection, so each settled swipe or
                    // tab change reloads the page once.
                    if (scrollState == ViewPager.SCROLL_STATE_IDLE &&
                        userScrolled) {
                        userScrolled = false;
                        // A detached fragment cannot use its child fragment manager, so nothing
                        // further is done.
                        if (!isAdded()) {
                            return false;
                        }
                        // Looks the page up by its pager tag; it is null when that page has not
                        // been created yet.
                        BaseStockFragment view =
                            pagerAdapter.findPageAt(getChildFragmentManager(), pageIndex);
                        if (view != null && !reloadPending) {
                            view.showItem(stockItem);
                            view.showLoading();
                        }
                        if (selectedTab == null ||
                            selectedTab.f() != pageIndex) {
                            TabLayout.Tab tabAt =
                                tabLayout.getTabAt(pageIndex);
                            tabAt.k();
                            tabLayout.updateSelectedTab(pageIndex);
                        }
                        // Keeps functionId in step with the shown page, so group rebuilds and
                        // saved state return to it.
                        functionId = pageCodes.get(pageIndex);
                    }
                    return true;
                case msgRefreshTabs:
                    if (isAdded()) {
                        BaseStockFragment view =
                            pagerAdapter.findPageAt(getChildFragmentManager(), pageIndex);
                        if (view != null) {
                            view.showItem(stockItem);
                            view.showLoading();
                        }
                        TabLayout.Tab tabAt = tabLayout.getTabAt(pageIndex);
                        tabAt.k();
                        tabLayout.updateSelectedTab(pageIndex);
                        tabLayout.invalidate();
                        reloadPending = false;
                        return true;
                    }
                    // While detached, it breaks out of the switch and returns false.
                    break;
                case msgSelectTab:
                    // Rebuilds the pager for the group picked in the popup, then reloads the page
                    // 100 ms later.
                    int pageIdx = (Integer) msg.obj;
                    pageIndex = pageIdx;
                    pagerLocked = false;
                    setupPager();
                    viewPager.setCurrentItem(pageIndex);
                    handler.sendEmptyMessageDelayed(msgRefreshTabs, 100);
                    return true;
            }
            return false;
        }
    });

    /**
     * Lists the group names in the title popup and highlights the current group; clicking another
     * group switches to its first page.
     */
    private class FunctionMenuAdapter extends BaseAdapter {
        String[] labels;

        public FunctionMenuAdapter(String[] labels) {
            this.labels = labels;
        }

        public void setLabels(String[] newLabels) {
            this.labels = newLabels;
        }

        @Override
        public int getCount() {
            return this.labels.length;
        }

        @Override
        public Object getItem(int i) {
            return this.labels[i];
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Row views are reused, so text, color and click listener are set again on every bind.
            if (view == null) {
                view = activity.getLayoutInflater().inflate(LayoutRes.listpopup_item, parent, false);
            }

            TextView textView = view.findViewById(ViewIds.textview_item);
            textView.setTextSize(0, textSizePx);
            textView.setText(labels[position]);
            textView.setContentDescription(labels[position]);

            if (position == groupIndex) {
                textView.setBackgroundColor(-15954994);
            } else {
                textView.setBackgroundColor(-13815242);
            }

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (groupIndex != position) {
                        // A position beyond the group arrays, which happens when there are more
                        // names than groups, falls back to group 0.
                        if (position >= groupCodes.length) {
                            groupIndex = 0;
                            functionId = groupCodes[0][0];
                            titleText.setText(functionNames[0]);
                        } else {
                            groupIndex = position;
                            functionId = groupCodes[position][0];
                            titleText.setText(functionNames[position]);
                        }

                        pageIndex = 0;
                        // functionId is set first so updateGroupSelection finds the new group's
                        // first page; msgSelectTab with page 0 then shows it.
                        loadMenuConfig();
                        updateGroupSelection();
                        Message msg = handler.obtainMessage();
                        msg.what = msgSelectTab;
                        msg.obj = 0;
                        handler.sendMessage(msg);
                    }
                    optionsPopup.dismiss();
                }
            });

            return view;
        }
    }

    /**
     * Serves one fragment per page code; the constructor copies the given lists, while updateLists
     * later stores the caller's lists directly.
     */
    private class FunctionPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
        private ArrayList<String> codes;
        private ArrayList<String> titles;
        private FragmentManager fragmentManager;

        public FunctionPagerAdapter(FragmentManager fm, ArrayList<String> pageCodes, ArrayList<String> pageTitles) {
            super(fm);
            fragmentManager = fm;
            titles = new ArrayList();

            for (int i = 0; i < pageTitles.size(); i++) {
                String title = pageTitles.get(i);
                titles.add(title);
            }

            codes = new ArrayList();
            for (int j = 0; j < pageCodes.size(); j++) {
                String code = pageCodes.get(j);
                codes.add(code);
            }
        }

        // Pages are always rebuilt when the data set changes
        @Override
        public int getItemPosition(Object object) {
            return -2;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the fragment outright with a synchronous commit that tolerates saved state,
            // instead of detaching it, so a rebuilt pager gets fresh pages from getItem.
            fragmentManager.beginTransaction().remove((Fragment) object).commitNowAllowingStateLoss();
        }

        @Override
        public Fragment getItem(final int position) {
            // NativeGroupPos carries pageIndex at creation time, which need not equal position.
            final Fragment fragment = createPage(codes.get(position));
            Bundle args = new Bundle();
            args.putBoolean("Composite", true);
            args.putString("FRAME", "FRAME_DOWN ");
            args.putInt("PAGE ", position);
            args.putBoolean("IsFirst", true);
            args.putInt("NativeGroupPos", pageIndex);
            args.putInt("CompositeKey", compositeKey);

            // Only the paid broker page gets the popup values, and hasPopup is then cleared, so
            // only the first such page built afterwards receives the true flag.
            if (fragment instanceof BrokerBuySellPaidFragment) {
                args.putBoolean("needShowCMPintPop", hasPopup);
                args.putInt("CMPintPopDType", popDType);
                args.putInt("CMPintPopFType", popFType);
                args.putInt("CMPintPopPosition", popPosition);
                hasPopup = false;
            }

            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            return codes.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        public BaseStockFragment findPageAt(FragmentManager manager, int position) {
            // Relies on the tag FragmentPagerAdapter gives the pages it adds, built from the
            // pager's view id and the item position.
            return (BaseStockFragment) manager.findFragmentByTag("android:switcher:" + ViewIds.viewpager + ":" + position);
        }

        public void updateLists(ArrayList<String> newCodes, ArrayList<String> newTitles) {
            // The pager sees the new lists once setupPager sets its adapter again right after this
            // call.
            codes = newCodes;
            titles = newTitles;
        }
    }
}
