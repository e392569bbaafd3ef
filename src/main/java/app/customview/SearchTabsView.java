/*
 * Builds a tabbed stock-search screen whose tabs depend on the search mode, the account's symbol
 * codes and the per-market mode flags. The constructor runs its steps in a fixed order:
 * loadProperties fills searchProperties, then initLayoutSizes reads it to fill tabNames and
 * tabCodes, then initPages turns those into CommonSearchView pages inside a ViewPager linked to a
 * sliding tab strip. Each page change goes through selectPage, which clears and refocuses the
 * search box of the page that was current, reloads the lists when needsReload allows it, and shows
 * counts for the new tab. A Handler maps message codes to overlay, hint, tab-style, button and
 * reset actions.
 */
package app.customview;

import com.drateto.function.LayoutRes;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.function.FlagResourceIds;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoEditText;

import java.util.ArrayList;
import java.util.Properties;

/**
 * The screen callers display is the inflated layout returned by getView, not this View itself.
 */
public class SearchTabsView extends android.view.View {

    private final boolean legacyMode = false;
    private final String tag = "BaseSearchViewV3";
    private final int initialTab = 0;
    private final int animDuration = 200;
    private final String rowCountDefault = "100";
    private final String overlayColor = "#77000000";

    /**
     * Sized to tabNames.length, but in search modes 3 and 5 only index 0 is created.
     */
    private CommonSearchView[] pages;
    private android.app.Activity activity;
    private Bundle args;
    private IFunction function;
    private int tabWidth;
    private int sideWidth;
    private int lastWidth;
    private int tabHeight;
    private int selectedTab = 0;
    private int scrollOffset = 0;
    private String keyword = "";
    private Properties generalProperties;
    private Properties searchProperties;
    private String[] tabNames;
    private String[] tabCodes;
    private String[][] contentNames;
    private String[][] contentCodes;
    private String marketCode;
    private String sortType;
    private String rowLimit;
    /**
     * Pushed onto searchButton only when MSG_ENABLE_BUTTON is handled, so it must be set before
     * that message is sent.
     */
    private boolean buttonEnabled;
    private boolean hintShown = false;
    private boolean scrollFlag;
    private int tabState = 0;
    private android.view.View rootView;
    private LinearLayout tabContainer;
    private ImageView hintImage;
    private ViewPager pager;
    private TabPagerAdapter adapter;
    private ArrayList<android.view.View> pageViews;
    private ArrayList<String> pageTitles;
    private DratetoButton searchButton;
    private FrameLayout loadingLayer;
    /**
     * Starts true; a non-empty search command clears it so the first selectPage skips
     * refreshPages, and that call sets it back to true.
     */
    private boolean needsReload = true;
    private int currentPage;
    private String searchCategory;
    /**
     * MODE_ constants are compared with searchMode and MSG_ constants with Message.what, so a
     * value used in both groups, such as 1, does not clash.
     */
    private final int MODE_NONE = 0;
    private final int MSG_SHOW_HINT = 1;
    private final int MODE_SINGLE = 1;
    private final int MODE_ALL = 0;
    private final int MODE_TAB = 1;
    private final int MSG_UPDATE_TABS = 3;
    private final int MSG_RESET = 4;
    private final int MSG_SHOW_OVERLAY = 8;
    private final int MSG_HIDE_OVERLAY = 9;
    private final int MSG_RESET_VIEW = 10;
    private final int MSG_NOOP = 12;
    private final int MSG_ENABLE_BUTTON = 16;
    private final int MSG_CLEAR = 17;
    private int searchMode = MODE_ALL;
    /**
     * Serves page views that are already built; the view itself is the item key, so
     * isViewFromObject can compare by identity.
     */
    private class TabPagerAdapter extends PagerAdapter {
        private ArrayList<android.view.View> pageViews;
        private ArrayList<String> titles;
        public TabPagerAdapter(ArrayList<android.view.View> pageViews, ArrayList<String> titles) {
            this.pageViews = pageViews;
            this.titles = titles;
        }
        @Override
        public int getCount() {
            // The count comes from titles while the views come from pageViews, so the two lists
            // must line up index by index.
            return pageViews == null ? 0 : titles.size();
        }
        @Override
        public boolean isViewFromObject(android.view.View view, Object object) {
            return view == object;
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position), 0);
            return pageViews.get(position);
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes by position from the stored list rather than through the object argument.
            container.removeView(pageViews.get(position));
        }
        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
    /**
     * The context must be an Activity because it is cast to one; a non-empty searchCommand is
     * handed to the first page after all pages exist.
     */
    public SearchTabsView(Context context, IFunction function, Bundle args, String searchCommand, int searchMode) {
        super(context);
        this.activity = (android.app.Activity)context;
        this.args = args;
        this.function = function;
        this.searchMode = searchMode;
        if (searchCommand != null && !searchCommand.isEmpty()) {
            needsReload = false;
        }
        loadProperties();
        initLayoutSizes();
        initPages();
        if (searchCommand != null && !searchCommand.isEmpty()) {
            // Must run after initLayoutSizes, which sets searchCategory to "1"; mode 5 then
            // selects "4" and mode 3 selects "5".
            if (this.searchMode == 5) {
                searchCategory = "4";
            } else if (this.searchMode == 3) {
                searchCategory = "5";
            }
            pages[0].setSearchCommand(searchCommand);
        }
    }
    // Builds the comma-separated market tab names and codes available for the current search mode.
    private void getMarketMenuInfo() {
        // Bundle.getBoolean returns false when a key is absent, so a missing flag counts as not
        // coming from that screen.
        boolean isFromAlert = args.getBoolean("IsFromAlertSetting");
        boolean isFromInvestAdd = args.getBoolean("FromInvestAdd", false);
        String symbols = com.drateto.variable.object.CommonInfo.joinSymbols();
        String menuNames = "";
        String menuCodes = "";
        // Both lists are read by fixed position 0 to 4, so each property must hold at least five
        // comma-separated entries for the branches below.
        String[] searchNames = searchProperties.getProperty("BASE_COMMON_SEARCH_VIEW_V2_SEARCH_SECOND_NAMES").split(",");
        String[] searchCodes = searchProperties.getProperty("BASE_COMMON_SEARCH_VIEW_V2_SEARCH_SECOND_CODES").split(",");
        // Example: default mode, symbols containing "03", US mode "1", China mode null, HK mode
        // "0", not from an alert gives names "n1,n2" and a two-tab bar.
        switch (searchMode) {
            case MODE_SINGLE:
                if (symbols.contains("01") || symbols.contains("02") || symbols.contains("06")) {
                    menuNames = menuNames + searchNames[0];
                    menuCodes = menuCodes + searchCodes[0];
                }
                break;
            case 3:
                // When opened from alert settings, the US tab also needs the US alert resource
                // flag; otherwise only the market mode decides.
                if (!isFromAlert || activity.getResources().getBoolean(FlagResourceIds.IsAlertEnableUS)) {
                    if (CommonInfo.usStockMode != null && !CommonInfo.usStockMode.equals("0")) {
                        menuNames = menuNames + searchNames[2];
                        menuCodes = menuCodes + searchCodes[2];
                    }
                }
                break;
            case 5:
                if (!isFromAlert || activity.getResources().getBoolean(FlagResourceIds.IsAlertEnableHK)) {
                    if (CommonInfo.hkStockMode != null && !CommonInfo.hkStockMode.equals("0")) {
                        menuNames = menuNames + searchNames[4];
                        menuCodes = menuCodes + searchCodes[4];
                    }
                }
                break;
            default:
                if (symbols.contains("01") || symbols.contains("02") || symbols.contains("06")) {
                    menuNames = menuNames + searchNames[0];
                    menuCodes = menuCodes + searchCodes[0];
                }
                // Coming from an invest-add screen limits the default mode to the index 0 entry at
                // most.
                if (!isFromInvestAdd) {
                    if (symbols.contains("03") || symbols.contains("04")) {
                        // Adding the separator only when something is already present keeps the
                        // list free of a leading comma.
                        if (menuNames.length() == 0) {
                            menuNames = menuNames + searchNames[1];
                            menuCodes = menuCodes + searchCodes[1];
                        } else {
                            menuNames = menuNames + "," + searchNames[1];
                            menuCodes = menuCodes + "," + searchCodes[1];
                        }
                    }
                    if (!isFromAlert || activity.getResources().getBoolean(FlagResourceIds.IsAlertEnableUS)) {
                        if (CommonInfo.usStockMode != null && !CommonInfo.usStockMode.equals("0")) {
                            if (menuNames.length() == 0) {
                                menuNames = menuNames + searchNames[2];
                                menuCodes = menuCodes + searchCodes[2];
                            } else {
                                menuNames = menuNames + "," + searchNames[2];
                                menuCodes = menuCodes + "," + searchCodes[2];
                            }
                        }
                    }
                    if (!isFromAlert || activity.getResources().getBoolean(FlagResourceIds.IsAlertEnableCN)) {
                        if (CommonInfo.chinaStockMode != null && !CommonInfo.chinaStockMode.equals("0")) {
                            if (menuNames.length() == 0) {
                                menuNames = menuNames + searchNames[3];
                                menuCodes = menuCodes + searchCodes[3];
                            } else {
                                menuNames = menuNames + "," + searchNames[3];
                                menuCodes = menuCodes + "," + searchCodes[3];
                            }
                        }
                    }
                    if (!isFromAlert || activity.getResources().getBoolean(FlagResourceIds.IsAlertEnableHK)) {
                        if (CommonInfo.hkStockMode != null && !CommonInfo.hkStockMode.equals("0")) {
                            if (menuNames.length() == 0) {
                                menuNames = menuNames + searchNames[4];
                                menuCodes = menuCodes + searchCodes[4];
                            } else {
                                menuNames = menuNames + "," + searchNames[4];
                                menuCodes = menuCodes + "," + searchCodes[4];
                            }
                        }
                    }
                }
        }
        // If nothing matched, splitting "" still yields one empty string, so one tab with an empty
        // name is built.
        tabNames = menuNames.split(",");
        tabCodes = menuCodes.split(",");
    }
    private void updateTabStyles() {
        // Greys every tab and hides its underline with INVISIBLE (4), which keeps its space, then
        // highlights selectedTab with a VISIBLE (0) underline; tabs are found by the tag "tab_"
        // plus the index.
        if (tabState == 0) {
            for (int i = 0; i < tabNames.length; i++) {
                android.view.View tab = tabContainer.findViewWithTag("tab_" + i);
                TextView label = (TextView)tab.findViewById(com.drateto.function.ViewIds.text);
                label.setTextColor(com.drateto.variable.utility.SkinUtility.getSkinColor(app.ui.colors.ThemeColors.unselectedText));
                TextView underline = (TextView)tab.findViewById(com.drateto.function.ViewIds.underline);
                underline.setVisibility(4);
            }
            android.view.View activeTab = tabContainer.findViewWithTag("tab_" + selectedTab);
            TextView label = (TextView)activeTab.findViewById(com.drateto.function.ViewIds.text);
            label.setTextColor(com.drateto.variable.utility.SkinUtility.getSkinColor(app.ui.colors.ThemeColors.selectedText));
            TextView underline = (TextView)activeTab.findViewById(com.drateto.function.ViewIds.underline);
            underline.setVisibility(0);
        }
        // Reset whether or not the styles were changed.
        scrollOffset = 0;
    }
    private void selectPage(final int pageIndex) {
        // currentPage still holds the previous page here, so it is the box being left that is
        // cleared; on the first call both are 0.
        android.view.View currentView = pageViews.get(currentPage);
        if (currentView != null) {
            final DratetoEditText searchInput = (DratetoEditText)currentView.findViewById(com.drateto.function.ViewIds.edittext_search);
            searchInput.setText("");
            searchInput.requestFocus();
            searchInput.invalidate();
            // A zero delay still defers the keyboard request until the focus change above has been
            // handled on this thread's loop.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // "input_method" is the INPUT_METHOD_SERVICE name.
                    InputMethodManager imm = (InputMethodManager)searchInput.getContext().getSystemService("input_method");
                    imm.showSoftInput(searchInput, 0);
                }
            }, 0L);
        }
        // A cleared flag skips a single reload and is then restored, so later switches reload
        // every page.
        if (needsReload) {
            refreshPages();
        } else {
            needsReload = true;
        }
        // currentPage is updated only after this, so the next switch clears this page's input.
        pages[pageIndex].showCountsForTab(pageIndex);
        currentPage = pageIndex;
        pages[pageIndex].setupVoiceInput();
    }
    private void loadProperties() {
        // generalProperties comes from the message resources, while searchProperties holds the
        // menu and content tab definitions used below.
        generalProperties = com.drateto.variable.utility.AppConfigHelper.getMessages(activity);
        searchProperties = com.drateto.variable.utility.AppConfigHelper.getConfig(activity);
    }
    private void initLayoutSizes() {
        // Screen width minus six 5 dp gaps; for example, a 1080 px screen where 5 dp is 15 px
        // gives 990, then tabWidth 247 by integer division, sideWidth 90 at that density, and
        // lastWidth 990 - 247 - 90 = 653.
        int availableWidth = (int)(com.drateto.variable.utility.DisplayUtil.getScreenWidth(activity) - com.drateto.variable.utility.DisplayUtil.dpToPx(activity, 5) * 6.0F);
        tabHeight = com.drateto.variable.utility.DisplayUtil.dpToPx(activity, 48);
        tabWidth = availableWidth / 4;
        sideWidth = com.drateto.variable.utility.DisplayUtil.dpToPx(activity, 30);
        lastWidth = availableWidth - tabWidth - sideWidth;
        // Must run before the content arrays are sized, since it sets tabCodes.
        getMarketMenuInfo();
        int tabCount = tabCodes.length;
        contentNames = new String[tabCount][];
        contentCodes = new String[tabCount][];
        // Each '@' group holds one tab's comma-separated content list, and group idx goes with tab
        // idx, so both properties need at least as many groups as there are tabs.
        String[] namesText = searchProperties.getProperty("BASE_COMMON_SEARCH_VIEW_V2_SEARCH_CONTENT_TAB_NAMES").split("@");
        String[] codesText = searchProperties.getProperty("BASE_COMMON_SEARCH_VIEW_V2_SEARCH_CONTENT_TAB_CODES").split("@");
        for (int idx = 0; idx < tabCount; ++idx) {
            contentNames[idx] = namesText[idx].split(",");
            contentCodes[idx] = codesText[idx].split(",");
        }
        // The same defaults that resetSearch restores.
        searchCategory = "1";
        marketCode = "A";
        sortType = "1";
        rowLimit = "100";
        buttonEnabled = false;
        scrollFlag = false;
    }
    private void initPages() {
        // The root is inflated without a parent, and getView hands it to the caller to attach.
        rootView = activity.getLayoutInflater().inflate(com.drateto.function.LayoutRes.search_content_v3, null);
        int tabCount = tabNames.length;
        int[] nameLengths = new int[tabCount];
        for (int idx = 0; idx < tabCount; ++idx) {
            nameLengths[idx] = tabNames[idx].length();
        }
        pager = (ViewPager)rootView.findViewById(com.drateto.function.ViewIds.viewpager);
        pageViews = new ArrayList();
        pages = new CommonSearchView[tabNames.length];
        // Single-market modes build one page with page type 3 (mode 5) or 2 (mode 3); every other
        // mode builds one page per tab, using the tab index as the page type.
        if (searchMode == 5) {
            pages[0] = new CommonSearchView(activity, function, args, 3);
            android.view.View pageView = pages[0].getView();
            pageViews.add(pageView);
        } else if (searchMode == 3) {
            pages[0] = new CommonSearchView(activity, function, args, 2);
            android.view.View pageView = pages[0].getView();
            pageViews.add(pageView);
        } else {
            for (int idx = 0; idx < tabCount; ++idx) {
                pages[idx] = new CommonSearchView(activity, function, args, idx);
                android.view.View pageView = pages[idx].getView();
                pageViews.add(pageView);
            }
        }
        // Titles mirror tabNames one to one, which the adapter's count depends on.
        pageTitles = new ArrayList();
        for (int idx = 0; idx < tabNames.length; ++idx) {
            pageTitles.add(tabNames[idx]);
        }
        adapter = new TabPagerAdapter(pageViews, pageTitles);
        pager.setAdapter(adapter);
        com.drateto.widget.PagerSlidingTabStrip tabStrip = (com.drateto.widget.PagerSlidingTabStrip)rootView.findViewById(com.drateto.function.ViewIds.tabs);
        tabStrip.setViewPager(pager);
        tabStrip.setTextSize(14);
        // After selectPage runs, needsReload is forced to true, so a cleared flag only ever
        // affects the initial selection.
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectPage(position);
                needsReload = true;
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });
        // Selects the first page at build time so its input gets focus and counts; with a search
        // command this call skips the reload.
        selectPage(0);
    }
    /**
     * Restores the same defaults as initLayoutSizes and scrolls the tab strip back to the start.
     */
    private void resetSearch() {
        selectedTab = 0;
        scrollOffset = 0;
        searchCategory = "1";
        marketCode = "A";
        sortType = "1";
        rowLimit = "100";
        scrollFlag = false;
        HorizontalScrollView scrollView = (HorizontalScrollView)rootView.findViewById(com.drateto.function.ViewIds.search_horizontalScrollView1);
        scrollView.scrollTo(0, 0);
        // GONE (8) removes the hint from layout; clearing hintShown below lets MSG_SHOW_HINT show
        // it again.
        hintImage.setVisibility(8);
        keyword = "";
        hintShown = false;
        int tabCount = tabNames.length;
        // Restyles the tabs like updateTabStyles, but does not check tabState, with tab 0
        // highlighted.
        for (int idx = 0; idx < tabCount; ++idx) {
            android.view.View tab = tabContainer.findViewWithTag("tab_" + idx);
            TextView label = (TextView)tab.findViewById(com.drateto.function.ViewIds.text);
            label.setTextColor(com.drateto.variable.utility.SkinUtility.getSkinColor(app.ui.colors.ThemeColors.unselectedText));
            TextView underline = (TextView)tab.findViewById(com.drateto.function.ViewIds.underline);
            underline.setVisibility(4);
        }
        android.view.View activeTab = tabContainer.findViewWithTag("tab_" + selectedTab);
        TextView label = (TextView)activeTab.findViewById(com.drateto.function.ViewIds.text);
        label.setTextColor(com.drateto.variable.utility.SkinUtility.getSkinColor(app.ui.colors.ThemeColors.selectedText));
        TextView underline = (TextView)activeTab.findViewById(com.drateto.function.ViewIds.underline);
        underline.setVisibility(0);
    }
    /**
     * Created while the field is initialised, so it is bound to the looper of the thread that
     * constructs this view; handled codes return true and others, including MSG_CLEAR, return
     * false.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_NOOP: return true;
                case MSG_SHOW_HINT:
                    // Shows the hint at most once until resetSearch clears the flag.
                    if (!hintShown) {
                        hintImage.setVisibility(0);
                        hintShown = true;
                    }
                    return true;
                case MSG_UPDATE_TABS:
                    updateTabStyles();
                    return true;
                case MSG_SHOW_OVERLAY:
                    loadingLayer.setVisibility(0);
                    return true;
                case MSG_HIDE_OVERLAY:
                    loadingLayer.setVisibility(8);
                    return true;
                case MSG_RESET:
                    resetSearch();
                    return true;
                // Runs the same reset as MSG_RESET.
                case MSG_RESET_VIEW:
                    resetSearch();
                    return true;
                case MSG_ENABLE_BUTTON:
                    searchButton.setEnabled(buttonEnabled);
                    return true;
            }
            return false;
        }
    });
    /**
     * Set during construction by initPages, so it is non-null once the constructor returns.
     */
    public android.view.View getView() {
        return rootView;
    }
    public void refreshPages() {
        // Resets each page's list for every tab index.
        for (int i = 0; i < tabNames.length; ++i) {
            pages[i].resetList();
        }
    }
}
