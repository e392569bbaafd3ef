/*
 * Builds a per-stock function menu as tabbed pages of lists and opens the chosen function.
 * refreshMenu picks a menu key from the item type, SettingsStore.menuVersion, the login type, the
 * native flag and VIP status, and reads page codes and names through resolveMenuKey. For each page
 * it loads parallel name, id and item arrays into a ListView, and the ListViews are paged by a
 * ViewPager with a tab strip. A row tap packs the matching id, item and name with the stock code
 * into a Bundle and routes it one of three ways. Item changes go through handler5, and
 * currentPage, isOld and supportsStockInfoMenu survive recreation through the saved-state Bundle.
 */
package com.drateto.function;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.alert.ClassicalQuotedMainFragment;

import theme.ThemeColor;
import app.prefs.PrefKeys;
import app.net.AppLog;
import app.events.SettingsStore;
import app.navigation.StockAppUtils;
import app.navigation.BehaviorUtility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.StockTypes;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.DratetoViewPager;
import com.drateto.widget.PagerSlidingTabStrip;

import java.util.ArrayList;

public class StockDetailMenuFragment extends BaseChartFragment {
    private final boolean isEnabled = false;
    private final String pageTag = "StockInfoMenuV2";
    private View rootView;
    private DratetoViewPager viewPager;
    private MenuPagerAdapter pagerAdapter;
    private PagerSlidingTabStrip tabStrip;
    private View notSupportView;

    /**
     * Set true by refreshMenu only for warrant items, false on its other branches; it is sent as
     * "IsOld" with every row tap and kept in the saved state.
     */
    protected boolean isOld;

    /**
     * Returns true only when the right-menu codes for the current item contain "StockInfoMenu"; a
     * null item or a null code array gives false. The loop breaks on the first match, so later
     * entries cannot clear the flag. An empty non-null array never enters the loop, so the true
     * set just above is returned. The result is also cached in supportsStockInfoMenu for saving.
     */
    private boolean hasStockInfoMenu() {
        if (currentItem != null) {
            supportsStockInfoMenu = true;
            String[] menu = StockAppUtils.getRightMenuCodes(activity, currentItem.marketType, currentItem.type, currentItem.code);

            if (menu == null) {
                supportsStockInfoMenu = false;
                return false;
            } else {
                for (String item :
                        menu) {
                    if (item.equals("StockInfoMenu")) {
                        supportsStockInfoMenu = true;
                        break;
                    } else {
                        supportsStockInfoMenu = false;
                    }
                }
            }
        } else {
            supportsStockInfoMenu = false;
        }
        return supportsStockInfoMenu;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh start uses page 0 and both flags false; a restore reads back the same three keys
        // that onSaveInstanceState writes.
        if (savedInstanceState == null) {
            currentPage = 0;
            isOld = false;
            supportsStockInfoMenu = false;
        } else {
            currentPage = savedInstanceState.getInt("currentPage");
            isOld = savedInstanceState.getBoolean("isOld");
            supportsStockInfoMenu = savedInstanceState.getBoolean("isSupportStockInfoMenu");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("currentPage", currentPage);
        outState.putBoolean("isOld", isOld);
        outState.putBoolean("isSupportStockInfoMenu", supportsStockInfoMenu);
    }

    /**
     * Jumps without animation, used when restoring a page; setPage with update true animates the
     * move.
     */
    private void selectPage(int position) {
        setPage(position, false);
    }

    private void setPage(final int page, boolean update) {
        viewPager.setCurrentItem(page, update);
    }

    /**
     * Rebuilt by each refreshMenu that finds the menu supported; the pager adapter holds the same
     * list, and index i is the ListView of page i.
     */
    private ArrayList<View> pageViews;

    /**
     * Page count comes from the names list, not the views, so passing null names yields zero pages
     * while the views are kept; refreshMenu uses this to empty the pager before rebuilding.
     * instantiateItem adds the prebuilt view and returns that same view as the page key, which
     * isViewFromObject matches by identity.
     */
    private class MenuPagerAdapter extends PagerAdapter {
        private ArrayList<String> pageNames;
        private ArrayList<View> pageViews;

        public MenuPagerAdapter(ArrayList<View> pageViews, ArrayList<String> stockPageNames) {
            this.pageViews = pageViews;
            this.pageNames = stockPageNames;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }

        @Override
        public int getCount() {
            return this.pageNames == null ? 0 : this.pageNames.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return this.pageNames.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position), 0);
            return pageViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Holds one page's function names; setItems caches the length, and a null array gives a count
     * of zero, which is how refreshMenu blanks old pages.
     */
    private class MenuItemAdapter extends BaseAdapter {
        private String[] items;
        private int itemCount;

        public void setItems(String[] functionNames) {
            this.items = functionNames;
            if (functionNames == null) {
                this.itemCount = 0;
            } else {
                this.itemCount = functionNames.length;
            }
        }

        public int getCount() {
            return this.items == null ? 0 : itemCount;
        }

        public Object getItem(int position) {
            return this.items[position];
        }

        public long getItemId(int position) {
            return (long) position;
        }

        /**
         * A row view is inflated and styled only when no recycled view is passed: 48 dp rows, a
         * visible 16 dp arrow, and the theme text colour, with the holder stored as the tag.
         * Recycled rows reuse the holder and only get new text and background.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuItemViewHolder menuItemViewHolder;
            if (convertView == null) {
                menuItemViewHolder = new MenuItemViewHolder();
                convertView = StockDetailMenuFragment.this.activity.getLayoutInflater().inflate(LayoutRes.item_menu_common_v3, parent, false);
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(StockDetailMenuFragment.this.activity, 48)));
                menuItemViewHolder.textView = (TextView) convertView.findViewById(ViewIds.item);
                menuItemViewHolder.textView.setTextColor(SkinUtility.getSkinColor(ThemeColor.listItemText));
                menuItemViewHolder.arrowView = (ImageView) convertView.findViewById(ViewIds.arrow);
                menuItemViewHolder.arrowView.getLayoutParams().height = DisplayUtil.dpToPx(StockDetailMenuFragment.this.activity, 16);
                menuItemViewHolder.arrowView.getLayoutParams().width = DisplayUtil.dpToPx(StockDetailMenuFragment.this.activity, 16);
                menuItemViewHolder.arrowView.setVisibility(View.VISIBLE);
                convertView.setTag(menuItemViewHolder);
            } else {
                menuItemViewHolder = (MenuItemViewHolder) convertView.getTag();
            }
            menuItemViewHolder.textView.setText("");
            // The name is fitted into half the screen width minus 10 dp, at the list_font_size
            // integer resource passed through dpToPx.
            DisplayUtil.setTextWithinWidth(menuItemViewHolder.textView, (String) getItem(position), (int) ((DisplayUtil.getScreenWidth(StockDetailMenuFragment.this.activity) / 2.0f) - DisplayUtil.dpToPx(StockDetailMenuFragment.this.activity, 10)), DisplayUtil.dpToPx(StockDetailMenuFragment.this.activity, StockDetailMenuFragment.this.getResources().getInteger(ResourceIntegers.list_font_size)));
            // Rows alternate colours by position: 0, 2, 4 take the even-row colour and 1, 3, 5 the
            // odd-row colour, on both the text view and the row itself.
            if (position % 2 == 0) {
                menuItemViewHolder.textView.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.listEvenRowBackground));
                convertView.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.listEvenRowBackground));
            } else {
                menuItemViewHolder.textView.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.listOddRowBackground));
                convertView.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.listOddRowBackground));
            }
            return convertView;
        }
    }

    private class MenuItemViewHolder {
        TextView textView;
        ImageView arrowView;

        private MenuItemViewHolder() {
        }
    }

    protected int currentPage;

    private String[] pageCodes;
    private String[] pageNames;
    private ArrayList<String> pageTitles;
    private ArrayList<MenuItemAdapter> menuAdapters;

    private final int MSG_REFRESH = 0;
    private final int MSG_SET_PAGE = 1;

    /**
     * Runs refresh and page selection on a later pass of the looper, after onItemChanged has
     * returned. onItemChanged queues MSG_SET_PAGE before showLoading queues MSG_REFRESH. The page
     * is therefore first set on the pager as it stood, and refreshMenu then calls
     * selectPage(currentPage) again on the new pager.
     */
    private Handler handler5 = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH:
                    refreshMenu();
                    return true;
                case MSG_SET_PAGE:
                    selectPage(currentPage);
                    return true;
                default:
                    return false;
            }
        }
    });

    /**
     * Indexed [page][row] and filled together in refreshMenu. The row-click listener reads all
     * three at the same [currentPage][position].
     */
    protected String[][] functionNames;
    protected String[][] functionIds;
    protected String[][] functionItems;
    protected STKItem currentItem;

    /**
     * Reset to "DETAIL_MENU" at the start of every refreshMenu before any version suffix is added,
     * so suffixes never stack across refreshes.
     */
    private String menuKey = "DETAIL_MENU";
    private String menuKeyV3 = "DETAIL_MENU_V3";
    protected String isNative = "false";

    /**
     * Steps run in a fixed order. Old list adapters are blanked and the pager gets an empty
     * adapter. Only if a pager adapter already exists, the first call from onCreateView skips
     * this. A menu key is chosen, page codes and names are read, then the pages are built or the
     * not-supported view is shown. Exceptions while blanking are printed and ignored, so a rebuild
     * still follows.
     */
    private void refreshMenu() {
        menuKey = "DETAIL_MENU";

        try {
            if (null != menuAdapters) {
                for (int i = 0, length = menuAdapters.size(); i < length; i++) {
                    menuAdapters.get(i).setItems(null);
                    menuAdapters.get(i).notifyDataSetChanged();
                }
            }
        } catch (Exception o) {
            o.printStackTrace();
        }
        try {
            if (null != pagerAdapter && null != viewPager) {
                pagerAdapter = new MenuPagerAdapter(pageViews, null);
                viewPager.setAdapter(pagerAdapter);
            }
        } catch (Exception o) {
            o.printStackTrace();
        }

        // Warrant items keep the plain "DETAIL_MENU" key and only read the native flag. Example
        // with menuVersion 4: LoginType "Y" and native "false" gives "DETAIL_MENU_V2"; native
        // "true" gives "DETAIL_MENU_V3"; otherwise "DETAIL_MENU_V4". With menuVersion 1 or less
        // the key stays plain and isNative keeps its previous value.
        if (currentItem != null && currentItem.type != null && StockTypes.isWarrantItem(activity, currentItem.type)) {
            isOld = true;
            isNative = stringProperties.getProperty("IS_NATIVE_STOCK_INFO");
        } else if (SettingsStore.menuVersion > 1) {
            isOld = false;
            String[] loginTypes = getStringArray2("LoginType");
            isNative = stringProperties.getProperty("IS_NATIVE_STOCK_INFO");
            if (loginTypes != null && loginTypes.length > 0 && loginTypes[0].equals("Y") && "false".equals(isNative)) {
                menuKey = menuKey + "_V2";
            } else if ("true".equals(isNative)) {
                menuKey = menuKey + "_V3";
            } else {
                menuKey = menuKey + "_V" + Integer.toString(SettingsStore.menuVersion);
            }
        } else {
            isOld = false;
        }

        // Both lists resolve through resolveMenuKey, so currentItem must be non-null here. For VIP
        // users the V3 lists replace whatever the branch above chose.
        String[] pageCodesB = getStringArray2(resolveMenuKey(currentItem, menuKey + "_Code"));
        String[] pageNamesB = getStringArray2(resolveMenuKey(currentItem, menuKey + "_Name"));
        if (CommonInfo.isVip()) {
            pageCodesB = getStringArray2(resolveMenuKey(currentItem, menuKeyV3 + "_Code"));
            pageNamesB = getStringArray2(resolveMenuKey(currentItem, menuKeyV3 + "_Name"));
        }
        // Arrays are sized from the code list; the name list is assumed to be at least as long as
        // the code list. Fewer than three pages are copied in the configured order.
        pageCodes = new String[pageCodesB.length];
        pageNames = new String[pageCodesB.length];
        // With three or more codes, only the first three slots are filled, rotated left. For
        // example [A, B, C, D] becomes [B, C, A, null], so slots from index 3 on stay null.
        if (pageCodesB.length < 3) {
            System.arraycopy(pageCodesB, 0, pageCodes, 0, pageCodesB.length);
            System.arraycopy(pageNamesB, 0, pageNames, 0, pageCodesB.length);
        } else {
            pageCodes[0] = pageCodesB[1];
            pageCodes[1] = pageCodesB[2];
            pageCodes[2] = pageCodesB[0];
            pageNames[0] = pageNamesB[1];
            pageNames[1] = pageNamesB[2];
            pageNames[2] = pageNamesB[0];
        }

        // 頁面超出範圍時重設為第一頁
        if (currentPage >= pageCodes.length) {
            currentPage = 0;
        }
        // hasStockInfoMenu runs after the page lists are built, so pageCodes and pageNames are set
        // even when the menu is hidden.
        if (hasStockInfoMenu()) {
            pageTitles = new ArrayList<String>();
            viewPager.setVisibility(View.VISIBLE);
            tabStrip.setVisibility(View.VISIBLE);
            notSupportView.setVisibility(View.GONE);

            int codeLength = pageCodes.length;

            // Each page's rows come from keys built from its page code. For example, code P1 is
            // looked up as P1_Name for titles, P1_Code for ids and P1_Item for items, each through
            // resolveMenuKey.
            functionNames = new String[codeLength][];
            functionIds = new String[codeLength][];
            functionItems = new String[codeLength][];

            for (int i = 0; i < codeLength; i++) {
                functionNames[i] = getStringArray2(resolveMenuKey(currentItem, pageCodes[i] + "_Name"));
                functionIds[i] = getStringArray2(resolveMenuKey(currentItem, pageCodes[i] + "_Code"));
                functionItems[i] = getStringArray2(resolveMenuKey(currentItem, pageCodes[i] + "_Item"));
            }

            pageViews = new ArrayList<View>();

            menuAdapters = new ArrayList<MenuItemAdapter>();

            // Builds one ListView per page with no divider and a zero cache colour hint. The
            // page's adapter is kept in menuAdapters so the next refresh can blank it. All lists
            // share itemClickListener4, which tells pages apart through currentPage.
            for (int i = 0, length = pageCodes.length; i < length; i++) {
                ListView listView = new ListView(activity);
                listView.setCacheColorHint(0);
                listView.setDividerHeight(0);
                // The content description uses the same pageNames entry as the tab title.
                listView.setContentDescription("個股盤後-" + pageNames[i]);

                MenuItemAdapter adapter = new MenuItemAdapter();
                adapter.setItems(functionNames[i]);
                listView.setAdapter(adapter);
                menuAdapters.add(adapter);
                bindItemClick(listView);
                pageViews.add(listView);
                pageTitles.add(pageNames[i]);
            }

            // A new pager adapter is made on every refresh. The tab strip is bound only after the
            // adapter is set, so it reads the new titles.
            pagerAdapter = new MenuPagerAdapter(pageViews, pageTitles);
            viewPager.setAdapter(pagerAdapter);
            tabStrip.setViewPager(viewPager);
            tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int position) {
                }

                @Override
                public void onPageSelected(int position) {
                    // currentPage tracks the visible tab, and the click listener uses it to choose
                    // which row arrays to read.
                    currentPage = position;
                    setPage(position, true);
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }
            });
            // Shows the page held in currentPage, which is reset to 0 above if it is past the page
            // count.
            selectPage(currentPage);
        } else {
            // Unsupported items only swap visibility; pageViews, menuAdapters and the function
            // arrays from an earlier build are left in place.
            if (pageTitles != null) {
                pageTitles.clear();
            }
            notSupportView.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
            tabStrip.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the most specific key that exists in the string properties. The order is stock code,
     * market type plus type, underscore plus type, market type, then the bare prefix. Example:
     * code X1, marketType A, type B and prefix DETAIL_MENU_V4_Code try X1_DETAIL_MENU_V4_Code,
     * AB_DETAIL_MENU_V4_Code, _B_DETAIL_MENU_V4_Code and A_DETAIL_MENU_V4_Code, then fall back to
     * DETAIL_MENU_V4_Code. The item must be non-null.
     */
    private String resolveMenuKey(STKItem item, String prefix) {
        if (hasStringProperty(item.code + "_" + prefix)) {
            return item.code + "_" + prefix;
        } else if (hasStringProperty(item.marketType + item.type + "_" + prefix)) {
            return item.marketType + item.type + "_" + prefix;
        } else if (hasStringProperty("_" + item.type + "_" + prefix)) {
            return "_" + item.type + "_" + prefix;
        } else if (hasStringProperty("_" + item.type + "_" + prefix)) {
            return "_" + item.type + "_" + prefix;
        } else if (hasStringProperty(item.marketType + "_" + prefix)) {
            return item.marketType + "_" + prefix;
        } else {
            return prefix;
        }
    }

    protected ArrayList<STKItem> stockList;
    protected int stockIndex;
    protected Bundle savedBundle;
    private boolean supportsStockInfoMenu;

    /**
     * Drops any queued refresh or page message before switching items, so only the newest item's
     * work runs. The page is reset to 0 and MSG_SET_PAGE is queued; showLoading then queues
     * MSG_REFRESH.
     */
    @Override
    public void onItemChanged(STKItem item) {
        handler5.removeCallbacksAndMessages(null);
        currentItem = item;
        currentPage = 0;
        handler5.sendEmptyMessage(MSG_SET_PAGE);
        functionHost.start2();
        showLoading();
    }

    @Override
    public void showLoading() {
        handler5.sendEmptyMessage(MSG_REFRESH);
        functionHost.showLoading();
    }

    /**
     * Restarts the item flow through onItemChanged and updates the header. nameCodeText is
     * assigned only when CommonInfo.stockIndex is 0 in onCreateView. stockIndex is then read back
     * from the composite data that the stock popup writes to.
     */
    @Override
    public void hideLoading() {
        onItemChanged(currentItem);
        nameCodeText.setText(currentItem.name + "(" + currentItem.code + ")");
        Bundle bundle = StockAppUtils.getCompositeData(compositeKey);
        stockIndex = bundle.getInt(PrefKeys.COMPOSITE_ITEM_POSITION);
    }

    /**
     * setItemList, setItemPosition and restoreItemTable only store their arguments; getItemList,
     * getItemPosition and getItemTable return them unchanged.
     */
    @Override
    protected void setItemList(ArrayList<STKItem> list) {
        stockList = list;
    }

    @Override
    protected void setItemPosition(int position) {
        stockIndex = position;
    }

    @Override
    protected void restoreItemTable(Bundle itemTable) {
        savedBundle = itemTable;
    }

    @Override
    public void showItem(STKItem item) {
        currentItem = item;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Uses the same CommonInfo.stockIndex == 0 test that onCreateView uses to show the
        // name-and-code header.
        if (CommonInfo.stockIndex == 0) {
            getActionBar().show();
        }
    }

    public void bindItemClick(ListView listView) {
        listView.setOnItemClickListener(itemClickListener4);
    }

    /**
     * The tapped row indexes the three function arrays of the visible page. The _Code and _Item
     * arrays for that page must be at least as long as its _Name array, which sets the row count.
     * isNative "true" adds the page and row. There are three routes: when CommonInfo.stockIndex is
     * 0, a native menu loads a host state and a web menu shows a fragment; otherwise an
     * EventManager event is sent.
     */
    private AdapterView.OnItemClickListener itemClickListener4 = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            BehaviorUtility.getInstance().addStockInfoViewEvent(activity, functionIds[currentPage][position]);
            Bundle bundle = new Bundle();
            bundle.putString("functionItem", functionItems[currentPage][position]);
            bundle.putString("functionID", functionIds[currentPage][position]);
            bundle.putString("functionName", functionNames[currentPage][position]);
            bundle.putString("stkID", currentItem.code);
            bundle.putBoolean("IsOld", isOld);
            bundle.putInt("CompositeKey", compositeKey);
            if ("true".equals(isNative)) {
                bundle.putInt("NativeCurrentPage", currentPage);
                bundle.putInt("NativePosition", position);
            }
            if (0 == CommonInfo.stockIndex) {
                // For the native path the row bundle is nested under "Config" inside an outer
                // bundle that names the event, and that outer bundle goes to
                // functionHost.loadState.
                if ("true".equals(isNative)) {
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("FunctionEvent", "NewStockDetail_NativeAfterViewV2");
                    bundle1.putString("FunctionType", "EventManager");
                    bundle.putBoolean("back", true);
                    bundle.putBoolean("isNeedCreateSlidingView", false);
                    bundle.putBoolean("isshowStockmenu", true);
                    bundle1.putBundle("Config", bundle);
                    functionHost.loadState(bundle1);
                } else {
                    // The web path shows the after-view fragment in the
                    // classic_stock_main_fragment container, passing the row bundle with the
                    // composite flag.
                    EnumSet.EventType eventType = EnumSet.EventType.WEB_AFTER_VIEW_V2;
                    bundle.putString("FunctionEvent", "WebAfterViewV2");
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putBoolean("Composite", isComposite);
                    FragmentNavigator.showFragment(activity, getParentFragmentManager(), eventType, bundle, ViewIds.classic_stock_main_fragment);
                }

            } else {
                if ("true".equals(isNative)) {
                    sendEventManagerEvent("NativeAfterViewV2", bundle);
                } else {
                    sendEventManagerEvent("WebAfterViewV2", bundle);
                }
            }
        }
    };

    /**
     * currentItem comes from one of three places. In a stock detail frame it is stockList at
     * stockIndex, after the base view is created. In a composite it is the parcelable in the
     * composite data. Otherwise it is stockList at the stored position. The two stockList paths
     * need setItemList to have run first.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        AppLog.debug("onCreateView, Fragment: " + this.getClass().getSimpleName() + " {" + compositeKey + "}");
        functionCode = "StockInfoMenu";
        menuKey = "DETAIL_MENU";
        if (configBundle.getBoolean("IsStockDetailFrame")) {
            hasFullView = true;
            super.onCreateView(inflater, container, savedInstanceState);
            currentItem = stockList.get(stockIndex);
        } else {
            if (isComposite) {
                Bundle bundle = StockAppUtils.getCompositeData(compositeKey);
                currentItem = (STKItem) bundle.getParcelable(PrefKeys.COMPOSITE_ITEM_DATA);
            } else {
                Bundle bundle = StockAppUtils.getCompositeData(compositeKey);
                stockIndex = bundle.getInt(PrefKeys.COMPOSITE_ITEM_POSITION);
                currentItem = stockList.get(stockIndex);
            }
        }
        rootView = inflater.inflate(LayoutRes.fragment_stock_info_v2, null);
        tabStrip = (PagerSlidingTabStrip) rootView.findViewById(ViewIds.tabs);
        viewPager = (DratetoViewPager) rootView.findViewById(ViewIds.viewpager);

        notSupportView = rootView.findViewById(ViewIds.view_not_support);
        ((TextView) notSupportView.findViewById(ViewIds.text)).setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 16));
        ((TextView) notSupportView.findViewById(ViewIds.text)).setText(layoutProperties.getProperty("FUNCTION_NOT_SUPPORT_2"));

        // Must run after tabStrip, viewPager and notSupportView are found, because refreshMenu
        // changes their visibility and adapters.
        refreshMenu();

        if (CommonInfo.stockIndex == 0) {
            ((RelativeLayout) rootView.findViewById(ViewIds.stock_detail_name_code_root)).setVisibility(View.VISIBLE);
            // The header is sized from the screen height. On a 2000 px screen it is 2000 × 0.042 ×
            // 1.5 = 126 px tall, and the menu button below is 84 px square.
            rootView.findViewById(ViewIds.stock_detail_name_code_root).getLayoutParams().height =
                    (int) (DisplayUtil.getScreenHeight(activity) * 0.042F * 1.5F);

            nameCodeText = (TextView) rootView.findViewById(ViewIds.stock_detail_name_code);
            nameCodeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 16));
            nameCodeText.setText(currentItem.name + "(" + currentItem.code + ")");
            menuButton = (ImageView) rootView.findViewById(ViewIds.stock_detail_name_code_menu);


            ViewGroup.LayoutParams layoutParams = menuButton.getLayoutParams();
            layoutParams.width = (int) (DisplayUtil.getScreenHeight(activity) * 0.042F);
            layoutParams.height = (int) (DisplayUtil.getScreenHeight(activity) * 0.042F);
            // The popup adapter is made once and kept across view recreation; its count and items
            // are read from the fragment's stockList.
            if (popupAdapter == null) {
                popupAdapter = new StockPopupAdapter();
                popupAdapter.setStocks(stockList);
            }
            stockPopup = new ListPopupWindow(activity);
            stockPopup.setAdapter(popupAdapter);

            stockPopup.setModal(true);
            stockPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Choosing the stock already shown does nothing and leaves the popup open. Any
                    // other choice writes the new position and item into the composite Bundle
                    // before hideLoading, which reads the position back and rebuilds the menu.
                    if (stockIndex != position) {
                        stockPopup.dismiss();
                        stockIndex = position;
                        currentItem = stockList.get(stockIndex);

                        Bundle bundle = StockAppUtils.getCompositeData(compositeKey);
                        bundle.putInt(PrefKeys.COMPOSITE_ITEM_POSITION, stockIndex);
                        bundle.putParcelable(PrefKeys.COMPOSITE_ITEM_DATA, stockList.get(stockIndex));
                        hideLoading();
                    }
                }
            });

            ColorDrawable dw = new ColorDrawable(0xf0505050);

            stockPopup.setBackgroundDrawable(dw);//设置背景
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isMenuOpen flips on each tap; opening highlights the header text and swaps
                    // the button image, and closing restores both.
                    isMenuOpen = !isMenuOpen;
                    if (isMenuOpen) {
                        nameCodeText.setTextColor(0xff0c8bcf);
                        menuButton.setImageResource(DrawableRes.btn_tbar_itemlist_pressed);
                        popupAdapter.notifyDataSetChanged();
                        if (stockPopup != null) {
                            // The popup takes the right third of the screen: on a 1080 px screen
                            // the offset is 720 px and the width 360 px.
                            stockPopup.setHorizontalOffset((int) (DisplayUtil.getScreenWidth(activity) * 2.0f / 3.0f));
                            stockPopup.setWidth((int) (DisplayUtil.getScreenWidth(activity) / 3.0f));
                            stockPopup.setAnchorView(rootView.findViewById(ViewIds.stock_detail_name_code_root));
                            stockPopup.show();
                            // These list settings come after show() because ListPopupWindow
                            // creates its list view only when shown. The current stock is scrolled
                            // into view.
                            stockPopup.getListView().setSelection(stockIndex);
                            stockPopup.getListView().setDivider(new ColorDrawable(0xff000000));
                            stockPopup.getListView().setDividerHeight(DisplayUtil.dpToPx(activity, 1));
                            stockPopup.getListView().setCacheColorHint(0);
                            stockPopup.getListView().setPadding(DisplayUtil.dpToPx(activity, 5), 0, DisplayUtil.dpToPx(activity, 5), 0);
                        }
                    } else {
                        nameCodeText.setTextColor(0xffffffff);
                        menuButton.setImageResource(DrawableRes.btn_tbar_itemlist_normal);
                        stockPopup.dismiss();
                    }
                }
            });

            stockPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Any dismissal, including a touch outside the modal popup, resets the toggle
                    // and header so the next button tap opens the popup again.
                    isMenuOpen = false;
                    nameCodeText.setTextColor(0xffffffff);
                    menuButton.setImageResource(DrawableRes.btn_tbar_itemlist_normal);
                }
            });
        } else {
            ((RelativeLayout) rootView.findViewById(ViewIds.stock_detail_name_code_root)).setVisibility(View.GONE);
        }

        // The title is set only for composites, through the parent cast to
        // ClassicalQuotedMainFragment; a failed cast or lookup is swallowed and the title stays as
        // it was.
        if (CommonInfo.stockIndex == 0 && isComposite) {
            try {
                if (configBundle.containsKey("FunctionName")) {
                    ((ClassicalQuotedMainFragment) getParentFragment()).setTitleText(configBundle.getString("FunctionName"));
                }
            } catch (Exception e) {
            }
        }
        return rootView;
    }

    private boolean isMenuOpen;

    @Override
    protected ArrayList<STKItem> getItemList() {
        return stockList;
    }

    @Override
    protected int getItemPosition() {
        return stockIndex;
    }

    @Override
    protected Bundle getItemTable() {
        return savedBundle;
    }

    private TextView nameCodeText;
    private ImageView menuButton;
    private ListPopupWindow stockPopup;
    private StockPopupAdapter popupAdapter;

    private class StockPopupViewHolder {
        DratetoTextView nameView;
    }

    /**
     * Lists the stocks for the header popup, reading count and items from the fragment's
     * stockList. Every row id is 0.
     */
    private class StockPopupAdapter extends BaseAdapter {

        private ArrayList<STKItem> stocks;

        public void setStocks(ArrayList<STKItem> stocks) {
            this.stocks = stocks;
        }

        @Override
        public int getCount() {
            return stockList == null ? 0 : stockList.size();
        }

        @Override
        public Object getItem(int position) {
            return stockList == null ? null : stockList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            StockPopupViewHolder holder;
            if (convertView == null) {
                holder = new StockPopupViewHolder();
                convertView = activity.getLayoutInflater().inflate(LayoutRes.list_stock_detail_popup, parent, false);

                holder.nameView = (DratetoTextView) convertView.findViewWithTag("TextName");
                holder.nameView.setTextSize(DisplayUtil.dpToPx(activity, 16));
                holder.nameView.setGravity(Gravity.CENTER);
                holder.nameView.setStkItemKey("NAME");
                convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(activity, 48)));
                convertView.setTag(holder);
            } else {
                holder = (StockPopupViewHolder) convertView.getTag();
            }
            holder.nameView.setStkItemKey("NAME");
            // The row at stockIndex gets the highlight colour and all others the plain colour.
            holder.nameView.applyTextColor(position == stockIndex ? 0xffffff00 : 0xffffffff, true);
            try {
                // The row shows the code when the name is null, when marketType is "11", "12" or
                // "13", or when the check throws, for example on a null marketType; otherwise it
                // shows the name.
                if (((STKItem) getItem(position)).name == null) {
                    holder.nameView.setStkItemKey("CODE");
                } else if (((STKItem) getItem(position)).marketType.equals("11") ||
                        ((STKItem) getItem(position)).marketType.equals("12") ||
                        ((STKItem) getItem(position)).marketType.equals("13")) {
                    holder.nameView.setStkItemKey("CODE");
                } else {
                    holder.nameView.setStkItemKey("NAME");
                }
            } catch (Exception o) {
                holder.nameView.setStkItemKey("CODE");
            }
            holder.nameView.setSTKItem((STKItem) getItem(position));
            holder.nameView.invalidate();
            return convertView;
        }
    }

}
