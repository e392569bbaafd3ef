/*
 * Runs a stock detail screen made of a header with the stock's name and code, a popup list for
 * switching stocks, up to three group buttons, and a scrollable tab strip bound to a ViewPager of
 * per-page fragments. loadMenuConfig reads string arrays chosen for the current stock into
 * per-group page names, codes and item ids. loadGroupData then picks the group and position whose
 * code equals functionID, and setupTabs binds that group to the adapter and tabs. Page loading
 * goes through handler3 messages, so the lookup of the visible page fragment and its
 * showItem/showLoading calls happen after the current UI work finishes. Switching stock reruns
 * menu loading and checks whether "StockInfoMenu" is among the stock's default functions.
 */
package com.drateto.function;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.ResultHandler;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoTabLayout;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.DratetoViewPager;

import app.events.SettingsStore;
import app.net.NetworkManager;
import app.navigation.BehaviorUtility;
import app.navigation.StockAppUtils;
import app.prefs.PrefKeys;
import app.prefs2.EncryptedPreferences;
import app.stockinfo.BrokerBuySellPaidFragment;
import app.stockinfo.BalanceSheetFragment;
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
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on inherited state that is not declared here, such as activity, compositeKey,
 * configBundle, hasFullView and isComposite, plus helpers such as getStringArray2,
 * hasStringProperty and selectItemAndNotify.
 */
public class StockDetailFragment2 extends BaseChartFragment {

    /**
     * Created once, on the first setupTabs call. Later calls only hand it new lists through
     * updateData.
     */
    private DetailPagerAdapter pagerAdapter;
    private DratetoViewPager viewPager;
    private DratetoTabLayout tabLayout;
    private ArrayList<View> viewList;

    /**
     * Stocks the header popup can switch between. itemPosition indexes into this list. itemExtras
     * maps a stock code to its index when the list is rebuilt from saved state.
     */
    protected ArrayList<STKItem> stockItemList;
    protected int itemPosition;
    protected Bundle itemExtras;

    /**
     * The stock currently shown. Every page load passes it to the visible page fragment through
     * showItem.
     */
    private STKItem stockItem;

    /**
     * These three fields describe the selected page. loadGroupData matches functionID against
     * pageCodeArrays to recover both the group and the position inside it.
     */
    private String functionName;
    private String functionID;
    private String functionItem;

    private int nameTextSize;
    /**
     * Filled only from the extras of request 1031.
     */
    private int nativeBackGroup = 0;
    private int nativeBackIndex = 0;

    private TextView nameCodeText;
    /**
     * Modal list of stockItemList anchored under the header. It is rebuilt on every onCreateView,
     * but its adapter is reused.
     */
    private ListPopupWindow itemPopup;
    private StockItemListAdapter itemAdapter2;
    private ImageView stockMenuIcon;

    private DratetoButton bargainingChipButton;
    private DratetoButton financeButton;
    private DratetoButton baseButton;

    private View rootView;
    /**
     * Index into the outer dimension of the page arrays. The group buttons set it to 0, 1 or 2,
     * and loadGroupData resets it to 0 when it is out of range.
     */
    private int selectedGroup = 0;

    View unsupportedView;
    /**
     * One title per group, in the same order as the outer index of pageNameArrays, pageCodeArrays
     * and pageItemArrays.
     */
    private String[] groupTitles;
    /**
     * Indexed as [group][page]. loadMenuConfig gives all three arrays the same outer length, so
     * one group index selects matching rows from each.
     */
    private String[][] pageNameArrays;
    private String[][] pageCodeArrays;
    private String[][] pageItemArrays;
    /**
     * Fresh copies of the selected group's rows. Tab titles, pager codes and functionItem are read
     * from these lists by position.
     */
    private ArrayList<String> pageNames;
    private ArrayList<String> pageCodes;
    private ArrayList<String> pageItemIds;
    /**
     * Page index within the selected group. It is clamped to 0 in setupTabs when the group has
     * fewer pages.
     */
    private int currentPosition = 0;
    /**
     * Set by onPageSelected and cleared by msgPageScrolled. This makes a page load happen once per
     * selection, after scrolling has stopped.
     */
    private boolean pageChangePending = false;
    private int lastSwipedPage = 0;
    /**
     * Last state reported by the pager. The value 0 is ViewPager.SCROLL_STATE_IDLE, which
     * msgPageScrolled waits for.
     */
    private int scrollState = 0;

    /**
     * Toggled by the menu icon. The popup's dismiss listener forces it back to false, so the next
     * tap always reopens the popup.
     */
    private boolean popupShowing = false;
    /**
     * Filled by request 1032 and copied into the arguments of the next BrokerBuySellPaidFragment
     * that getItem creates. The flag is then cleared, so the popup settings are passed once.
     */
    private boolean showCmpPopup = false;
    private int popDType = 0;
    private int popFType = 0;
    private int popPosition = 0;

    /**
     * Read from configBundle key "isshowStockmenu", default true. It only controls whether the
     * menu icon is visible.
     */
    private boolean showStockMenu = true;
    /**
     * Set by request 1031 so that the next msgSetTab is ignored once and then the flag resets.
     */
    private boolean suppressTabMessage = false;

    /**
     * Message codes handled by handler3. Each is a distinct constant so that removeMessages can
     * target a single kind.
     */
    private final int msgSetTab = 0;
    private final int msgPageScrolled = 1;
    private final int msgLoadPage = 2;
    private final int msgRefreshTabs = 3;

    /**
     * Only records the stock and its code. No page is reloaded until showLoading or a handler
     * message runs.
     */
    @Override
    public void showItem(STKItem item) {
        stockItem = item;
        stkId = item.code;
    }

    /**
     * While the header row is GONE from onCreateView, this shows it again whenever
     * CommonInfo.orientation() returns 0. In composite mode it also hides the action bar.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (CommonInfo.orientation() == 0 && isComposite) {
            getActionBar().hide();
        }
        if (CommonInfo.orientation() == 0) {
            rootView.findViewById(ViewIds.stock_detail_name_code_root).setVisibility(View.VISIBLE);
            rootView.findViewById(ViewIds.stock_detail_name_code_root).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Code of the current stock, saved and restored under the key "stkID".
     */
    private String stkId = "";
    private String pendingText = "";

    /**
     * Dispatches on request code. Codes 1002 and 1003 go to selectItemAndNotify with true and
     * false respectively. The other handled codes read extras from the returned intent and change
     * state used later by the handler and adapter.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1002) {
            selectItemAndNotify(resultCode, true);
        } else if (requestCode == 1003) {
            selectItemAndNotify(resultCode, false);
        } else if (requestCode == 1004) {
            // Switches to the stock at the returned position, then queues msgLoadPage 100 ms later
            // so the visible page reloads with it.
            itemPosition = data.getIntExtra("ItemPosition", 0);
            stockItem = stockItemList.get(itemPosition);
            handler3.sendEmptyMessageDelayed(msgLoadPage, 100);
        } else if (requestCode == 1031) {
            // The return from request 1031 swallows the next msgSetTab through suppressTabMessage
            // and stores the group and index extras.
            suppressTabMessage = true;
            nativeBackGroup = data.getIntExtra("NativeBackGroup", 0);
            nativeBackIndex = data.getIntExtra("NativeBackIndex", 0);
        } else if (requestCode == 1032) {
            // Stores the popup settings that getItem hands to the next BrokerBuySellPaidFragment
            // it creates.
            showCmpPopup = true;
            popFType = data.getIntExtra("popFType", 0);
            popDType = data.getIntExtra("popDType", 0);
            popPosition = data.getIntExtra("popPosition", 0);
        }
    }

    /**
     * Forwards a permission result to the fragment of the current page. It returns false when that
     * page has no attached fragment.
     */
    @Override
    public boolean onResult(int requestCode, String permissions[], int[] grantResults) {
        BaseStockFragment fragment = pagerAdapter.findPageFragment(getChildFragmentManager(), currentPosition);
        if (fragment != null) {
            return fragment.onResult(requestCode, permissions, grantResults);
        }
        return false;
    }

    /**
     * Restores state in two passes. Saved state or composite data is read first, and
     * restoreArguments reads it again. After that, configBundle always overrides the stock code,
     * group and page position.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            stockItem = savedInstanceState.getParcelable("stkItem");
            functionItem = savedInstanceState.getString("functionItem");
            functionName = savedInstanceState.getString("functionName");
            functionID = savedInstanceState.getString("functionID");
            stkId = savedInstanceState.getString("stkID");
        } else {
            // Without saved state, the list, position and code table come from the composite
            // bundle shared under compositeKey. If the bundle is missing, the thrown exception is
            // printed and these fields keep their previous values.
            Bundle bundle = StockAppUtils.getCompositeData(compositeKey);
            try {
                stockItemList = bundle.getParcelableArrayList(PrefKeys.COMPOSITE_ITEM_LIST);
                itemPosition = bundle.getInt(PrefKeys.COMPOSITE_ITEM_POSITION);
                itemExtras = bundle.getBundle(PrefKeys.COMPOSITE_ITEM_TABLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        functionIdArg = configBundle.getString("functionID");

        if (stockItem == null) {
            stockItem = new STKItem();
        }

        // Reads saved state in its string form and, when a list string exists, rebuilds
        // stockItemList and itemExtras.
        restoreArguments(savedInstanceState);

        functionIdArg = configBundle.getString("functionID");

        if (stockItem == null) {
            stockItem = new STKItem();
        }

        // The stock code from configBundle replaces any restored code. Bundle.getString returns
        // null when the key is absent.
        stockItem.code = configBundle.getString("stkID");
        stkId = configBundle.getString("stkID");

        // Bundle.getInt returns 0 for missing keys, so the first group and first page are the
        // defaults.
        selectedGroup = configBundle.getInt("NativeCurrentPage");
        currentPosition = configBundle.getInt("NativePosition");

        // Both flags default to true when configBundle lacks the key.
        hasFullView = configBundle.getBoolean("isNeedCreateSlidingView", true);
        showStockMenu = configBundle.getBoolean("isshowStockmenu", true);
    }

    /**
     * Builds the header, popup, group buttons and tabs in a required order. loadMenuConfig must
     * fill groupTitles and the page arrays before loadGroupData, setupGroupButtons and setupTabs
     * read them. rootView must be inflated before any of them run.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass view is built only when hasFullView is set, and its return value is not
        // used. This fragment always returns its own rootView.
        if (hasFullView) {
            super.onCreateView(inflater, container, savedInstanceState);
        }

        // Repeats the same restore as onCreate, so stockItemList and itemPosition are set before
        // the header text reads them.
        if (savedInstanceState != null) {
            stockItem = STKItem.simpleStringToSTKItem(savedInstanceState.getString("stkItemString"));
            functionItem = savedInstanceState.getString("functionItem");
            functionName = savedInstanceState.getString("functionName");
            functionID = savedInstanceState.getString("functionID");
            stkId = savedInstanceState.getString("stkID");
        } else {
            Bundle bundle = StockAppUtils.getCompositeData(compositeKey);
            try {
                stockItemList = bundle.getParcelableArrayList(PrefKeys.COMPOSITE_ITEM_LIST);
                itemPosition = bundle.getInt(PrefKeys.COMPOSITE_ITEM_POSITION);
                itemExtras = bundle.getBundle(PrefKeys.COMPOSITE_ITEM_TABLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        getActionBar().show();

        nameTextSize = DisplayUtil.dpToPx(activity, 14);

        rootView = inflater.inflate(LayoutRes.stockinfo_native_fullscreen, container, false);
        // Header height is screen height × 0.042 × 1.5. For a 2000 px screen that is 84 × 1.5 =
        // 126 px. The row starts GONE and onActivityCreated may show it.
        rootView.findViewById(ViewIds.stock_detail_name_code_root).getLayoutParams().height = (int) (DisplayUtil.getScreenHeight(activity) * 0.042f * 1.5f);
        rootView.findViewById(ViewIds.stock_detail_name_code_root).setVisibility(View.GONE);

        nameCodeText = (TextView) rootView.findViewById(ViewIds.stock_detail_name_code);
        nameCodeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 16));
        // Requires stockItemList to be non-null and itemPosition to be inside it. Otherwise
        // building the header text throws.
        nameCodeText.setText(stockItemList.get(itemPosition).name + "(" + stockItemList.get(itemPosition).code + ")");


        stockMenuIcon = (ImageView) rootView.findViewById(ViewIds.stock_detail_name_code_menu);
        if (showStockMenu) {
            stockMenuIcon.setVisibility(View.VISIBLE);
        } else {
            stockMenuIcon.setVisibility(View.GONE);
        }
        // The menu icon is square with a side of 0.042 × screen height. For a 2000 px screen that
        // is 84 px.
        LayoutParams itemMenuParam = stockMenuIcon.getLayoutParams();
        itemMenuParam.width = (int) (0.042f * DisplayUtil.getScreenHeight(activity));
        itemMenuParam.height = (int) (0.042f * DisplayUtil.getScreenHeight(activity));

        // The adapter survives view recreation. It reads the fragment's list directly, so a newly
        // restored list still shows.
        if (itemAdapter2 == null) {
            itemAdapter2 = new StockItemListAdapter();
            itemAdapter2.setItems(stockItemList);
        }
        itemPopup = new ListPopupWindow(activity);
        itemPopup.setAdapter(itemAdapter2);
        itemPopup.setModal(true);

        // Tapping the row already selected does nothing. Any other row closes the popup and
        // switches stock.
        itemPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view2, int position, long id) {
                if (itemPosition != position) {
                    itemPopup.dismiss();
                    itemPosition = position;
                    stockItem = stockItemList.get(itemPosition);

                    // Writes the new position and stock back into the shared composite bundle so
                    // its other readers see the switch.
                    Bundle bundle = StockAppUtils.getCompositeData(compositeKey);
                    bundle.putInt(PrefKeys.COMPOSITE_ITEM_POSITION, itemPosition);
                    STKItem objStkItem = stockItemList.get(itemPosition);
                    bundle.putParcelable(PrefKeys.COMPOSITE_ITEM_DATA, objStkItem);
                    // msgLoadPage is queued for 100 ms later. showLoading then posts an immediate
                    // msgSetTab, which rebuilds the tabs before that load runs.
                    handler3.sendEmptyMessageDelayed(msgLoadPage, 100);
                    showLoading();
                }
            }
        });

        ColorDrawable itemPopupBackground = new ColorDrawable(0xF0505050);
        itemPopup.setBackgroundDrawable(itemPopupBackground);

        // Each tap flips popupShowing. The popup is shown at a horizontal offset of 2/3 of the
        // screen width with a width of 1/3. For a 1080 px screen that is an offset of 720 px and a
        // width of 360 px.
        stockMenuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickView) {
                popupShowing = !popupShowing;
                if (popupShowing) {
                    nameCodeText.setTextColor(0xFF0C8BCF);
                    stockMenuIcon.setImageResource(DrawableRes.btn_tbar_itemlist_pressed);
                    itemAdapter2.notifyDataSetChanged();
                    if (itemPopup != null) {
                        itemPopup.setHorizontalOffset((int) ((2.0f * DisplayUtil.getScreenWidth(activity)) / 3.0f));
                        itemPopup.setWidth((int) ((DisplayUtil.getScreenWidth(activity) / 3.0f)));
                        itemPopup.setAnchorView(rootView.findViewById(ViewIds.stock_detail_name_code_root));
                        itemPopup.show();
                        // ListPopupWindow creates its ListView only in show(). For that reason,
                        // the selection, divider and padding are set after show() is called.
                        itemPopup.getListView().setSelection(itemPosition);
                        itemPopup.getListView().setDivider(new ColorDrawable(0xFF000000));
                        itemPopup.getListView().setDividerHeight(DisplayUtil.dpToPx(activity, 1));
                        itemPopup.getListView().setCacheColorHint(0x00000000);
                        itemPopup.getListView().setPadding(DisplayUtil.dpToPx(activity, 5), 0, DisplayUtil.dpToPx(activity, 5), 0);
                    }
                } else {
                    nameCodeText.setTextColor(0xFFFFFFFF);
                    stockMenuIcon.setImageResource(DrawableRes.btn_tbar_itemlist_normal);
                    itemPopup.dismiss();
                }
            }
        });

        // Runs for every dismissal, whether it comes from an item tap, an outside tap or the icon.
        // This keeps popupShowing and the header colours in step with the popup.
        itemPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupShowing = false;
                nameCodeText.setTextColor(0xFFFFFFFF);
                stockMenuIcon.setImageResource(DrawableRes.btn_tbar_itemlist_normal);
            }
        });

        // Order matters here. loadMenuConfig fills groupTitles and the page arrays, and
        // loadGroupData then picks the group and page from functionID.
        loadMenuConfig();
        loadGroupData();

        // View shown instead of the pager and tabs when the stock does not support the menu. Its
        // text comes from the "STOCK_DETAIL_NOT_SUPPORT" message property.
        unsupportedView = rootView.findViewById(ViewIds.view_not_support);
        ((TextView) unsupportedView.findViewById(ViewIds.text)).setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 16));
        ((TextView) unsupportedView.findViewById(ViewIds.text)).setText(AppConfigHelper.getMessages(activity).getProperty("STOCK_DETAIL_NOT_SUPPORT"));
        setupGroupButtons();

        viewList = new ArrayList<View>();
        setupTabs();

        // A non-zero start page is selected through the pager, whose onPageSelected queues the
        // load. Page 0 triggers no selection callback, so its load is queued directly. If its
        // fragment is not attached when the message runs, nothing is loaded.
        if (currentPosition > 0) {
            viewPager.setCurrentItem(currentPosition);
        } else {
            handler3.sendEmptyMessageDelayed(msgLoadPage, 100);
        }

        return rootView;
    }

    /**
     * Removes two preference entries whenever the view is destroyed, so a new view does not see
     * their old values.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EncryptedPreferences pref = new EncryptedPreferences(activity);
        pref.removeKey("NativeAfterSP");
        pref.removeEntry("commonFourSeasonTimeIndex");
    }

    /**
     * These overrides let the base class read and replace the stock list, the selected position
     * and the code-to-index bundle.
     */
    @Override
    protected ArrayList<STKItem> getItemList() {
        return stockItemList;
    }

    @Override
    protected int getItemPosition() {
        return itemPosition;
    }

    @Override
    protected Bundle getItemTable() {
        return itemExtras;
    }

    @Override
    protected void setItemList(ArrayList<STKItem> list) {
        stockItemList = list;
    }

    @Override
    protected void setItemPosition(int position) {
        itemPosition = position;
    }

    @Override
    protected void restoreItemTable(Bundle bundle) {
        itemExtras = bundle;
    }

    /**
     * Reloads the menu for the new stock. Unlike showLoading, it rebuilds the tabs directly and
     * queues msgLoadPage itself. It also leaves the header text and itemPosition unchanged.
     */
    @Override
    protected void onItemChanged(STKItem item) {
        stockItem = item;
        loadMenuConfig();

        // A stock without "StockInfoMenu" among its default functions gets the unsupported view
        // and no page load.
        List<String> functionList = Arrays.asList(StockAppUtils.getV1NewDefaultFunctions(activity, stockItem));
        if (functionList.contains("StockInfoMenu")) {
            loadGroupData();
            setupGroupButtons();
            setupTabs();
            viewPager.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.VISIBLE);
            unsupportedView.setVisibility(View.GONE);
            handler3.sendEmptyMessageDelayed(msgLoadPage, 100);
        } else {
            viewPager.setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);
            unsupportedView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The first call builds the adapter from copies of the page lists. Later calls reload group
     * data, hand the new lists to the adapter by reference, and clamp currentPosition. For
     * example, a position of 6 becomes 0 in a group with 4 pages.
     */
    private void setupTabs() {
        if (pagerAdapter == null) {
            pagerAdapter = new DetailPagerAdapter(this.getChildFragmentManager(), pageCodes, pageNames);
        } else {
            loadGroupData();
            pagerAdapter.updateData(pageCodes, pageNames);
            if (currentPosition >= pageItemIds.size()) {
                currentPosition = 0;
            }
            functionItem = pageItemIds.get(currentPosition);
            functionName = pageNames.get(currentPosition);
            functionID = pageCodes.get(currentPosition);
        }

        // Setting the adapter again, together with getItemPosition returning POSITION_NONE, makes
        // the pager create fresh page fragments for the new lists.
        viewPager = (DratetoViewPager) rootView.findViewById(ViewIds.viewpager);
        viewPager.setAdapter(pagerAdapter);

        tabLayout = (DratetoTabLayout) rootView.findViewById(ViewIds.drateto_tabs);
        LayoutParams layoutParams = tabLayout.getLayoutParams();
        layoutParams.height = DisplayUtil.dpToPx(activity, 28);
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);
        tabLayout.setTabTextSize(DisplayUtil.dpToPx(activity, 16));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setTabTextColors(normalTextColor, 0xFF0C8BCF);

        // The old listener is removed before a new one is added, so repeated setupTabs calls do
        // not stack callbacks.
        viewPager.removeOnPageChangeListener(pageChangeListener);
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // Records the scroll state and replaces any queued msgPageScrolled. The handler
                // then checks whether the pager has come to rest.
                scrollState = state;
                handler3.removeMessages(msgPageScrolled);
                handler3.sendEmptyMessageDelayed(msgPageScrolled, 0);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                // The load is only marked pending here. It runs from msgPageScrolled once
                // scrollState is idle, so swiping across pages does not load each one in between.
                pageChangePending = true;
                lastSwipedPage = position;
                currentPosition = position;
                functionItem = pageItemIds.get(currentPosition);
                functionName = pageNames.get(currentPosition);
                functionID = pageCodes.get(currentPosition);
                handler3.removeMessages(msgPageScrolled);
                handler3.sendEmptyMessageDelayed(msgPageScrolled, 0);
            }
        };
        viewPager.addOnPageChangeListener(pageChangeListener);

        // Tab selection first logs the page code through reportStockInfo. It then stores the tab
        // in selectedTab, which msgPageScrolled compares against, and moves both the pager and the
        // tab strip.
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
                reportStockInfo(pageCodes.get(tab.f()));

                currentPosition = tab.f();
                selectedTab = tab;
                viewPager.setCurrentItem(currentPosition);
                tabLayout.getTabAt(currentPosition).k();
                tabLayout.setCurrentTab(currentPosition);
            }
        });

        // Queued rather than run directly, so the tab highlight is applied after this setup
        // returns.
        handler3.sendEmptyMessage(msgRefreshTabs);
    }

    /**
     * Read from configBundle key "functionID" in onCreate.
     */
    private String functionIdArg;

    /**
     * Restores the stock, the page fields and the position from the strings written by
     * onSaveInstanceState. Without saved state, it falls back to the shared composite bundle.
     */
    private void restoreArguments(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            stockItem = STKItem.simpleStringToSTKItem(savedInstanceState.getString("stkItemString"));
            functionItem = savedInstanceState.getString("functionItem");
            functionName = savedInstanceState.getString("functionName");
            functionID = savedInstanceState.getString("functionID");
            stkId = savedInstanceState.getString("stkID");
            itemPosition = savedInstanceState.getInt("mItemPosition");
            if (savedInstanceState.containsKey("ItemSetString")) {
                stockItemList = STKItem.simpleStringToSTKItemList(savedInstanceState
                        .getString("ItemSetString"));
                // Rebuilds the code-to-index table. For example, codes [A, B] give {A: 0, B: 1}.
                // If a code appears twice, the later index overwrites the earlier one.
                itemExtras = new Bundle();
                for (int i = 0; i < stockItemList.size(); i++) {
                    itemExtras.putInt(stockItemList.get(i).code, i);
                }
            }
        } else {
            Bundle bundle = StockAppUtils.getCompositeData(compositeKey);
            try {
                stockItemList = bundle.getParcelableArrayList(PrefKeys.COMPOSITE_ITEM_LIST);
                itemPosition = bundle.getInt(PrefKeys.COMPOSITE_ITEM_POSITION);
                itemExtras = bundle.getBundle(PrefKeys.COMPOSITE_ITEM_TABLE);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    // Maps a page code to the fragment that shows it
    private BaseStockFragment createPageFragment(String pageCode) {

        // Some codes share a fragment class, namely n24 with paid03 and n19 with paid02. Any code
        // not listed also gets NativeProfitAbilityFragment.
        if ("n20".equals(pageCode)) {
            return new StockBaseDataFragment();
        } else if ("n04".equals(pageCode)) {
            return new NativeProjectionPortfolioFragment();
        } else if ("n01".equals(pageCode)) {
            return new NativeSupportPressureFragment();
        } else if ("n02".equals(pageCode)) {
            return new NativeEveryYearDividendFragment();
        } else if ("n03".equals(pageCode)) {
            return new DividendListFragment();
        } else if ("n25".equals(pageCode)) {
            return new NativeRelateProductFragment();
        } else if ("n05".equals(pageCode)) {
            return new NativeTransInvestFragment();
        } else if ("n24".equals(pageCode)) {
            return new NativeStockJornalFragment();
        } else if ("paid03".equals(pageCode)) {
            return new NativeStockJornalFragment();
        } else if ("n15".equals(pageCode)) {
            return new MonthlyIncomeFragment();
        } else if ("n16".equals(pageCode)) {
            return new ProfitLossListFragment();
        } else if ("n17".equals(pageCode)) {
            return new BalanceSheetFragment();
        } else if ("n18".equals(pageCode)) {
            return new NativeCashFlowFragment();
        } else if ("n19".equals(pageCode)) {
            return new NativeProfitAbilityFragment();
        } else if ("paid02".equals(pageCode)) {
            return new NativeProfitAbilityFragment();
        } else if ("n22".equals(pageCode)) {
            return new NativeSolvencyFragment();
        } else if ("n23".equals(pageCode)) {
            return new OperatingCapacityFragment();
        } else if ("n26".equals(pageCode)) {
            return new SpNewChipFragment();
        } else if ("n26paid".equals(pageCode)) {
            return new ChipPaidFragment();
        } else if ("n06".equals(pageCode)) {
            return new SpNewCorpFragment();
        } else if ("n07".equals(pageCode)) {
            return new NativeSpNewLoanFragment();
        } else if ("n13".equals(pageCode)) {
            return new BrokerageBuySellFragment();
        } else if ("paid01".equals(pageCode)) {
            return new BrokerBuySellPaidFragment();
        } else if ("n08".equals(pageCode)) {
            return new DealerFragment();
        } else if ("n21".equals(pageCode)) {
            return new NativeSpNewDepositFragment();
        } else if ("n27".equals(pageCode)) {
            return new DirectorStockFragment();
        } else if ("n14".equals(pageCode)) {
            return new StockDistributionFragment();
        } else if ("n09".equals(pageCode)) {
            return new HoldStockTransFragment();
        } else if ("n10".equals(pageCode)) {
            return new DirectorQualityFragment();
        } else if ("n11".equals(pageCode)) {
            return new NativeTreasuryStockFragment();
        } else if ("S2".equals(pageCode)) {
            return new NativeSpNewWPriceFragment();
        } else if ("S5".equals(pageCode)) {
            return new CorpTradeFragment();
        } else if ("S8".equals(pageCode)) {
            return new SpNewCompanyFragment();
        } else if ("S11".equals(pageCode)) {
            return new DealerNetFragment();
        } else {
            return new NativeProfitAbilityFragment();
        }
    }

    /**
     * Returns the most specific key for which a string property exists. The order is code, then
     * marketType+type, then type, then marketType, then the bare base. For code "X1", marketType
     * "M", type "T" and base "B", it tries "X1_B", "MT_B", "_T_B" and "M_B", then returns "B".
     */
    private String resolveKey(STKItem stkItem, String base) {
        if (hasStringProperty(stkItem.code + "_" + base)) {
            return stkItem.code + "_" + base;
        } else if (hasStringProperty(stkItem.marketType + stkItem.type + "_" + base)) {
            return stkItem.marketType + stkItem.type + "_" + base;
        } else if (hasStringProperty("_" + stkItem.type + "_" + base)) {
            return "_" + stkItem.type + "_" + base;
        } else if (hasStringProperty(stkItem.marketType + "_" + base)) {
            return stkItem.marketType + "_" + base;
        } else {
            return base;
        }
    }

    /**
     * Queues a "stockInfoContent" behaviour event carrying the page code and the current stock
     * code. The stock code is empty when there is no stock. The local stkId hides the field of the
     * same name.
     */
    private void reportStockInfo(String code) {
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
     * Turns page codes into fragments. Pages are removed outright when the pager releases them and
     * are rebuilt on every adapter refresh, so a page never keeps state across a tab switch or
     * group change.
     */
    private class DetailPagerAdapter extends FragmentPagerAdapter {

        private FragmentManager fragmentManager;
        private ArrayList<String> pageTitles;
        private ArrayList<String> pageCodeList;

        /**
         * Copies both lists element by element. Changes to the caller's lists made after
         * construction do not reach this adapter, while updateData keeps the caller's lists.
         */
        public DetailPagerAdapter(FragmentManager fm, ArrayList<String> codeArrayList, ArrayList<String> titleArrayList) {
            super(fm);
            fragmentManager = fm;
            pageTitles = new ArrayList<String>();
            for (int i = 0; i < titleArrayList.size(); i++) {
                String title = titleArrayList.get(i);
                pageTitles.add(title);
            }
            pageCodeList = new ArrayList<String>();
            for (int i = 0; i < codeArrayList.size(); i++) {
                String code = codeArrayList.get(i);
                pageCodeList.add(code);
            }
        }

        public void updateData(ArrayList<String> newCodes, ArrayList<String> newTitles) {
            pageCodeList = newCodes;
            pageTitles = newTitles;
        }

        @Override
        public int getCount() {
            return pageCodeList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles.get(position);
        }

        /**
         * Creates a new fragment on every call and passes it the composite key and paging flags as
         * arguments.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment f = createPageFragment(pageCodeList.get(position));
            Bundle arg = new Bundle();

            arg.putBoolean("Composite", true);
            arg.putString("FRAME", "FRAME_DOWN ");
            arg.putInt("PAGE ", position);
            arg.putBoolean("IsFirst", true);

            // Stores the fragment's currentPosition at creation time, not the position argument.
            arg.putInt("NativeGroupPos", currentPosition);
            // Popup settings go only to BrokerBuySellPaidFragment. Clearing the flag afterwards
            // means only the first such page created after request 1032 shows the popup.
            if (f instanceof BrokerBuySellPaidFragment) {
                arg.putBoolean("needShowCMPintPop", showCmpPopup);
                arg.putInt("CMPintPopDType", popDType);
                arg.putInt("CMPintPopFType", popFType);
                arg.putInt("CMPintPopPosition", popPosition);
                showCmpPopup = false;
            }

            arg.putInt("CompositeKey", compositeKey);

            f.setArguments(arg);
            return f;
        }

        // Pages are tagged as android:switcher:<pager id>:<position>
        public BaseStockFragment findPageFragment(FragmentManager fragmentManager, int position) {
            // Returns null when no fragment with that tag is attached yet. Every caller checks for
            // null before using the result.
            return (BaseStockFragment) fragmentManager.findFragmentByTag("android:switcher:" + ViewIds.viewpager + ":" + position);
        }

        @Override
        public void destroyItem(ViewGroup viewGroup, int position, Object object) {
            Fragment fragment = (Fragment) object;
            fragmentManager.beginTransaction().remove(fragment).commitNowAllowingStateLoss();
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Caches the name view of a recycled popup row.
     */
    private class ItemViewHolder {
        DratetoTextView nameView;
    }

    /**
     * Both the count and the rows are read straight from the fragment's stockItemList, so the
     * popup follows list replacements without extra calls. getItemId returns 0 for every row.
     */
    private class StockItemListAdapter extends BaseAdapter {

        private ArrayList<STKItem> items;

        public void setItems(ArrayList<STKItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return stockItemList == null ? 0 : stockItemList.size();
        }

        @Override
        public Object getItem(int i) {
            return stockItemList == null ? null : stockItemList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * Inflates a row and its holder only when no view is recycled, and then reconfigures it
         * for position i each time.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ItemViewHolder h;
            View r;
            if (view == null) {
                h = new ItemViewHolder();
                r = activity.getLayoutInflater().inflate(LayoutRes.list_stock_detail_popup, viewGroup, false);

                h.nameView = (DratetoTextView) r.findViewWithTag("TextName");
                h.nameView.setTextSize(DisplayUtil.dpToPx(activity, 16));
                h.nameView.setGravity(Gravity.CENTER);
                h.nameView.setStkItemKey("NAME");

                AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(activity, 48));
                r.setLayoutParams(param);

                r.setTag(h);
            } else {
                h = (ItemViewHolder) view.getTag();
                r = view;
            }
            h.nameView.setStkItemKey("NAME");

            // The row at itemPosition gets a different text colour from the rest, which marks the
            // current stock in the list.
            h.nameView.applyTextColor(i == itemPosition ? 0xFFFFFF00 : 0xFFFFFFFF, true);

            // Shows the code instead of the name when the name is null or marketType is "11", "12"
            // or "13". Any exception, such as a null marketType, also falls back to the code.
            try {
                if (((STKItem) getItem(i)).name == null) {
                    h.nameView.setStkItemKey("CODE");
                } else if (((STKItem) getItem(i)).marketType.equals("11") || ((STKItem) getItem(i)).marketType.equals("12") || ((STKItem) getItem(i)).marketType.equals("13")) {
                    h.nameView.setStkItemKey("CODE");
                } else {
                    h.nameView.setStkItemKey("NAME");
                }
            } catch (Exception e) {
                h.nameView.setStkItemKey("CODE");
            }

            h.nameView.setSTKItem((STKItem) getItem(i));

            h.nameView.invalidate();
            return r;
        }
    }

    /**
     * With a single group, only baseButton is shown, stretched to the screen width minus 10 px
     * (1070 px on a 1080 px screen), and it is always marked selected. With more groups, the three
     * buttons map to groups 0, 1 and 2 in order, each one screen width / 3 − 10 px wide (350 px on
     * a 1080 px screen).
     */
    private void setupGroupButtons() {

        if (groupTitles.length == 1) {
            bargainingChipButton = (DratetoButton) rootView.findViewById(ViewIds.btn_bargaining_chip);
            bargainingChipButton.setVisibility(View.GONE);
            financeButton = (DratetoButton) rootView.findViewById(ViewIds.btn_finance);
            financeButton.setVisibility(View.GONE);
            baseButton = (DratetoButton) rootView.findViewById(ViewIds.btn_base);
            baseButton.setVisibility(View.VISIBLE);
            baseButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
            baseButton.setTextColor(normalTextColor);
            LayoutParams layoutParamCustom = baseButton.getLayoutParams();
            layoutParamCustom.width = (int) (DisplayUtil.getScreenWidth(activity) - 10);
            layoutParamCustom.height = DisplayUtil.dpToPx(activity, 30);
            baseButton.setText(groupTitles[0]);
            baseButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
            baseButton.setTextColor(selectedTextColor);
            baseButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    baseButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
                    baseButton.setTextColor(selectedTextColor);
                    financeButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                    financeButton.setTextColor(normalTextColor);
                    bargainingChipButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                    bargainingChipButton.setTextColor(normalTextColor);
                    selectedGroup = 0;
                    // Each button selects its group's first page. msgSetTab then calls setupTabs,
                    // whose loadGroupData finds this functionID and sets the group and position 0.
                    functionID = pageCodeArrays[selectedGroup][0];
                    currentPosition = 0;

                    // The position is boxed into msg.obj, and msgSetTab casts it back to int.
                    Message msg = handler3.obtainMessage();
                    msg.what = msgSetTab;
                    msg.obj = currentPosition;
                    handler3.sendMessage(msg);
                }
            });
        } else {
            bargainingChipButton = (DratetoButton) rootView.findViewById(ViewIds.btn_bargaining_chip);
            bargainingChipButton.setVisibility(View.VISIBLE);
            bargainingChipButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
            bargainingChipButton.setTextColor(normalTextColor);
            LayoutParams layoutParamCustom = bargainingChipButton.getLayoutParams();
            layoutParamCustom.width = (int) (DisplayUtil.getScreenWidth(activity) / 3 - 10);
            layoutParamCustom.height = DisplayUtil.dpToPx(activity, 30);
            bargainingChipButton.setText(groupTitles[0]);
            bargainingChipButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    bargainingChipButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
                    bargainingChipButton.setTextColor(selectedTextColor);
                    financeButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                    financeButton.setTextColor(normalTextColor);
                    baseButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                    baseButton.setTextColor(normalTextColor);
                    selectedGroup = 0;
                    functionID = pageCodeArrays[selectedGroup][0];
                    currentPosition = 0;

                    Message msg = handler3.obtainMessage();
                    msg.what = msgSetTab;
                    msg.obj = currentPosition;
                    handler3.sendMessage(msg);
                }
            });

            financeButton = (DratetoButton) rootView.findViewById(ViewIds.btn_finance);
            financeButton.setVisibility(View.VISIBLE);
            financeButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
            financeButton.setTextColor(normalTextColor);
            LayoutParams layoutParamFinance = financeButton.getLayoutParams();
            layoutParamFinance.width = (int) (DisplayUtil.getScreenWidth(activity) / 3 - 10);
            layoutParamFinance.height = DisplayUtil.dpToPx(activity, 30);
            financeButton.setText(groupTitles[1]);
            financeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    financeButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
                    financeButton.setTextColor(selectedTextColor);
                    bargainingChipButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                    bargainingChipButton.setTextColor(normalTextColor);
                    baseButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                    baseButton.setTextColor(normalTextColor);
                    selectedGroup = 1;
                    functionID = pageCodeArrays[selectedGroup][0];
                    currentPosition = 0;

                    Message msg = handler3.obtainMessage();
                    msg.what = msgSetTab;
                    msg.obj = currentPosition;
                    handler3.sendMessage(msg);
                }
            });

            baseButton = (DratetoButton) rootView.findViewById(ViewIds.btn_base);
            baseButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
            baseButton.setTextColor(normalTextColor);
            LayoutParams layoutParamCustom2 = baseButton.getLayoutParams();
            layoutParamCustom2.width = (int) (DisplayUtil.getScreenWidth(activity) / 3 - 10);
            layoutParamCustom2.height = DisplayUtil.dpToPx(activity, 30);
            // The third button exists only when there are at least three group titles. Otherwise
            // it is hidden with empty text.
            baseButton.setVisibility(groupTitles.length > 2 ? View.VISIBLE : View.GONE);
            baseButton.setText(groupTitles.length > 2 ? groupTitles[2] : "");
            baseButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    baseButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
                    baseButton.setTextColor(selectedTextColor);
                    financeButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                    financeButton.setTextColor(normalTextColor);
                    bargainingChipButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                    bargainingChipButton.setTextColor(normalTextColor);
                    selectedGroup = 2;
                    functionID = pageCodeArrays[selectedGroup][0];
                    currentPosition = 0;

                    Message msg = handler3.obtainMessage();
                    msg.what = msgSetTab;
                    msg.obj = currentPosition;
                    handler3.sendMessage(msg);
                }
            });

            // The initial highlight follows selectedGroup, so a restored or configured group shows
            // as pressed.
            if (selectedGroup == 0) {
                bargainingChipButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
                bargainingChipButton.setTextColor(selectedTextColor);
            } else if (selectedGroup == 1) {
                financeButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
                financeButton.setTextColor(selectedTextColor);
            } else if (selectedGroup == 2) {
                baseButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
                baseButton.setTextColor(selectedTextColor);
            }
        }
    }

    /**
     * Finds functionID in the per-group code arrays and copies the matching group's rows. The
     * break leaves only the inner loop, so if the same code is in several groups the last group
     * scanned wins. If nothing matches, including when functionID is null, selectedGroup and
     * currentPosition keep their values.
     */
    private void loadGroupData() {
        for (int i = 0; i < pageCodeArrays.length; i++) {
            for (int j = 0; j < pageCodeArrays[i].length; j++) {
                if (pageCodeArrays[i][j].equals(functionID)) {
                    selectedGroup = i;
                    currentPosition = j;
                    break;
                }
            }
        }
        // Falls back to group 0 when the group index is past the end. For example, 2 groups with
        // selectedGroup 2 gives 0. currentPosition is not clamped here.
        selectedGroup = selectedGroup <= pageCodeArrays.length - 1 ? selectedGroup : 0;

        pageCodes = new ArrayList<String>(Arrays.asList(pageCodeArrays[selectedGroup]));
        pageNames = new ArrayList<String>(Arrays.asList(pageNameArrays[selectedGroup]));
        pageItemIds = new ArrayList<String>(Arrays.asList(pageItemArrays[selectedGroup]));
    }

    /**
     * Reads the group list and each group's pages from string arrays. Each key is resolved for the
     * current stock by resolveKey. The base key becomes "DETAIL_MENU_V3" when
     * SettingsStore.menuVersion is above 1 or CommonInfo.useV3Menu() is true.
     */
    private void loadMenuConfig() {
        String menuKey = "DETAIL_MENU";
        if (SettingsStore.menuVersion > 1 || CommonInfo.useV3Menu()) {
            getStringArray2("LoginType");
            menuKey += "_V3";
        }

        // When the current stock has no type, the entry with the same code from stockItemList is
        // used, so that resolveKey has marketType and type to work with.
        if (stockItem.type == null) {
            for (int i = 0; i < stockItemList.size(); i++) {
                if (stockItemList.get(i).code.equals(stockItem.code)) {
                    stockItem = stockItemList.get(i);
                    break;
                }
            }
        }
        String[] detailmenu = getStringArray2(resolveKey(stockItem, menuKey + "_Code"));
        String[] detailnames = getStringArray2(resolveKey(stockItem, menuKey + "_Name"));

        // The first entry is moved to the end of both lists
        ArrayList<String> subCodes = new ArrayList<String>(Arrays.asList(detailmenu));
        // Requires at least one entry in each array. Moving the first entry to the end turns ["A",
        // "B", "C"] into ["B", "C", "A"], and the names are rotated the same way so titles stay
        // matched to codes.
        subCodes.add(detailmenu[0]);
        subCodes.remove(0);
        String[] detailitems = subCodes.toArray(new String[subCodes.size()]);
        // Clearing the list happens after toArray has copied it, so detailitems is not affected.
        subCodes.clear();
        ArrayList<String> groupNames = new ArrayList<String>(Arrays.asList(detailnames));
        groupNames.add(detailnames[0]);
        groupNames.remove(0);
        groupTitles = groupNames.toArray(new String[groupNames.size()]);

        // The outer length comes from the code list, so groupTitles and the page arrays line up
        // only when the code and name arrays have equal lengths.
        pageNameArrays = new String[detailitems.length][];
        pageCodeArrays = new String[detailitems.length][];
        pageItemArrays = new String[detailitems.length][];
        for (int i = 0; i < detailitems.length; i++) {
            // For each group code, the names, codes and item ids of its pages are looked up as
            // <group>_Name, <group>_Code and <group>_Item.
            String[] pageNames = getStringArray2(resolveKey(stockItem, detailitems[i] + "_Name"));
            pageNameArrays[i] = pageNames;
            String[] pageCodes = getStringArray2(resolveKey(stockItem, detailitems[i] + "_Code"));
            pageCodeArrays[i] = pageCodes;
            String[] pageIds = getStringArray2(resolveKey(stockItem, detailitems[i] + "_Item"));
            pageItemArrays[i] = pageIds;
        }
    }

    /**
     * Writes the string forms that restoreArguments and onCreateView read back. The list and stock
     * are written only when they are non-null.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (stockItemList != null) {
            outState.putString("ItemSetString", STKItem.getSimpleListString(stockItemList));
        }

        if (stockItem != null) {
            outState.putString("stkItemString", stockItem.getSimpleString());
        }
        outState.putInt("mItemPosition", itemPosition);
        outState.putString("functionItem", functionItem);
        outState.putString("functionName", functionName);
        outState.putString("functionID", functionID);
        outState.putString("stkID", stkId);
    }

    /**
     * Reloads the menu for the current stock and updates the header. When the stock supports the
     * menu, it re-marks the group buttons, finds the stock's index by code and posts msgSetTab to
     * rebuild the tabs at currentPosition. Otherwise it only shows the unsupported view.
     */
    @Override
    public void showLoading() {
        loadMenuConfig();
        nameCodeText.setText(stockItem.name + "(" + stockItem.code + ")");

        List<String> functionList = Arrays.asList(StockAppUtils.getV1NewDefaultFunctions(activity, stockItem));
        if (functionList.contains("StockInfoMenu")) {
            loadGroupData();
            setupGroupButtons();

            viewPager.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.VISIBLE);
            unsupportedView.setVisibility(View.GONE);

            // If no entry has the same code, itemPosition keeps its old value.
            for (int i = 0; i < stockItemList.size(); i++) {
                if (stockItem != null && stockItem.code != null && stockItem.code.equals(stockItemList.get(i).code)) {
                    itemPosition = i;
                    break;
                }
            }

            Message msg = handler3.obtainMessage();
            msg.what = msgSetTab;
            msg.obj = currentPosition;
            handler3.sendMessage(msg);
        } else {
            viewPager.setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);
            unsupportedView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Built with the no-looper constructor, so it uses the looper of the thread that creates the
     * fragment. Messages it does not recognise return false.
     */
    Handler handler3 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case msgSetTab:
                    // A msgSetTab arriving right after request 1031 is dropped, and only that one
                    // is dropped.
                    if (suppressTabMessage) {
                        suppressTabMessage = false;
                        return true;
                    }
                    // Rebuilds the tabs for the requested position and then moves the pager there.
                    // msgLoadPage is queued 100 ms later to load the visible page.
                    currentPosition = (int) msg.obj;
                    setupTabs();
                    viewPager.setCurrentItem(currentPosition);
                    NetworkManager.getInstance().isConnected("S");
                    handler3.sendEmptyMessageDelayed(msgLoadPage, 100);
                    return true;
                case msgPageScrolled:
                    // Loads only when the pager is idle and a selection is waiting. A settle that
                    // follows no selection changes nothing.
                    if (scrollState == 0 && pageChangePending) {
                        pageChangePending = false;

                        BaseStockFragment fragment = pagerAdapter.findPageFragment(getChildFragmentManager(), currentPosition);
                        if (fragment != null) {
                            fragment.showItem(stockItem);
                            fragment.showLoading();
                        }

                        // Resyncs the tab strip when no tab has been recorded or the recorded tab
                        // does not match currentPosition, such as after a swipe.
                        if (selectedTab == null || selectedTab.f() != currentPosition) {
                            tabLayout.getTabAt(currentPosition).k();
                            tabLayout.setCurrentTab(currentPosition);
                        }
                    }
                    return true;
                case msgLoadPage:
                    // Pushes the current stock into the visible page and starts its loading. If
                    // the fragment is not attached, nothing happens.
                    BaseStockFragment fragment = pagerAdapter.findPageFragment(getChildFragmentManager(), currentPosition);
                    if (fragment != null) {
                        fragment.showItem(stockItem);
                        fragment.showLoading();
                    }
                    return true;
                case msgRefreshTabs:
                    // Reapplies the current tab on the strip and redraws it. This runs after
                    // setupTabs has bound new tabs.
                    tabLayout.getTabAt(currentPosition).k();
                    tabLayout.setCurrentTab(currentPosition);
                    tabLayout.invalidate();
                    return true;
            }
            return false;
        }
    });

    /**
     * Last tab passed to onTabSelected. msgPageScrolled compares it with currentPosition.
     */
    private TabLayout.Tab selectedTab;
    /**
     * Kept in a field so that setupTabs can remove the previous listener before adding a new one.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;

    /**
     * Text colours for unselected and selected group buttons. The first is also used for
     * unselected tabs.
     */
    private final int normalTextColor = 0xFFA3AEB2;
    private final int selectedTextColor = 0xFFE1E1E1;
}
