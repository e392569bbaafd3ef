/*
 * Builds a tabbed search panel: a ViewPager holding one MarketSearchView page per market tab, with
 * a sliding tab strip above it. The constructor must run loadProperties, then initTabs, then
 * initViews, in that order. initTabs needs configProps, and initViews needs the tab arrays and
 * ends by selecting page 0. The tab names and codes come from comma-separated config properties,
 * filtered by the symbols in CommonInfo, its per-market stock modes and flags in the launching
 * Bundle. The firstLoad flag decides whether a page switch reloads every page's list, and a
 * Handler maps message codes to progress, tab, hint, button and reset updates.
 */
package app.search;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.drateto.function.FlagResourceIds;
import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoEditText;
import com.drateto.widget.PagerSlidingTabStrip;

import app.ui.colors.ThemeColors;

import java.util.ArrayList;
import java.util.Properties;

public class BaseSearchViewV3 extends View
{
    private final String tag = "BaseSearchViewV3";

    private final int minWidth = 0;
    private final int maxWidth = 200;
    private final String limit = "100";
    private final boolean hasFilter = false;

    /**
     * Processes the message codes handled in the constructor's callback on the thread that created
     * this view.
     */
    private Handler handler;

    Activity activity;
    Bundle bundle;
    IFunction function;

    private Properties stringsProps;
    private Properties configProps;

    private LinearLayout tabLayout;
    private MarketSearchView[] pages;

    private ArrayList<String> names;
    private ArrayList<View> pageViews;
    private SearchPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private View rootView;
    private String[] tabNames;  // 選項頁標籤名稱
    private String[] tabCodes;
    private String[][] tabNameGroups;
    private String[][] tabCodeGroups;
    private String defaultTab;
    private String defaultMarket;
    private String defaultType;
    private String defaultLimit;
    private boolean loaded;
    private boolean enabled;
    private int itemHeight, columnWidth, addColumnWidth, nameColumnWidth, currentPage;

    private FrameLayout progressLayout;
    private DratetoButton searchButton;
    private ImageView hintView;

    private int selectedTab = 0, pendingTab = 0;
    private String keyword = "";
    private boolean hintShown = false;
    private final String maskColor = "#77000000";
    private int mode = 0, initialMode = 0;
    private boolean firstLoad = true;

    private final int codeIdle = 0;
    private final int codeHint = 1;
    private final int codeHintAlt = 1;
    private final int codeZero = 0;
    private final int codeOne = 1;
    private final int codeThree = 3;
    private final int codeFour = 4;
    private final int codeEight = 8;
    private final int codeNine = 9;
    private final int codeTen = 10;
    private final int codeTwelve = 12;
    private final int codeSixteen = 16;
    private final int codeSeventeen = 17;

    /**
     * When stockCode is non-empty and initMode is 1, the first page selection skips the list
     * refresh and page 0 is instead given stockCode as a search command.
     */
    public BaseSearchViewV3(Context context, IFunction f, Bundle b, String stockCode, int initMode)
    {
        super(context);
        this.activity = (Activity) context;
        this.bundle = b;
        this.function = f;
        initialMode = initMode;

        // UI messages: progress on/off, tab refresh, hint display, button state, reset
        handler = new Handler(new Handler.Callback()
        {

            public boolean handleMessage(Message msg)
            {
                // Returning false for an unknown code lets the Handler fall back to its own
                // handleMessage.
                switch (msg.what)
                {
                    case codeNine:
                        progressLayout.setVisibility(View.GONE);
                        break;
                    case codeEight:
                        progressLayout.setVisibility(View.VISIBLE);
                        break;
                    case codeThree:
                        updateTabs();
                        break;
                    case codeHintAlt:
                        if (!hintShown)
                        {
                            hintView.setVisibility(View.VISIBLE);
                            hintShown = true;
                        }
                        break;
                    case codeSixteen:
                        searchButton.setEnabled(enabled);
                    case codeTwelve:
                        break;
                    case codeFour:
                        resetState();
                        break;
                    case codeTen:
                        resetState();
                        break;
                    default:
                        return false;
                }

                return true;
            }
        });

        // Clearing firstLoad before initViews makes the selectPage(0) call at the end of initViews
        // skip refreshPages once and set firstLoad back to true.
        if (stockCode != null && !stockCode.isEmpty() && initialMode == 1)
            firstLoad = false;

        loadProperties();
        initTabs();
        initViews();

        if (stockCode != null && !stockCode.isEmpty() && initialMode == 1)
            pages[0].setSearchCommand(stockCode);
    }

    /**
     * Builds tabNames and tabCodes as parallel arrays by joining entries of the SECOND_NAMES and
     * SECOND_CODES properties with commas. Entry k of one list always pairs with entry k of the
     * other, so both properties must list at least five entries in the same order. If nothing
     * qualifies, name stays empty and "".split(",") still yields one tab with an empty name and
     * code.
     */
    private void getMarketMenuInfo()
    {
        String name = "";
        String code = "";

        // Bundle.getBoolean returns false for a missing key, so an absent flag counts as not
        // coming from alerts.
        boolean isFromAlert = bundle.getBoolean("IsFromAlertSetting");
        boolean isFromInvestAdd = bundle.getBoolean("FromInvestAdd", false);

        String symbols = CommonInfo.joinSymbols();

        String[] secondNames = configProps.getProperty("BASE_COMMON_SEARCH_VIEW_V2_SEARCH_SECOND_NAMES").split(",");
        String[] secondCodes = configProps.getProperty("BASE_COMMON_SEARCH_VIEW_V2_SEARCH_SECOND_CODES").split(",");

        // For example, with symbols holding "03" only, a usStockMode of "1", the other modes "0"
        // and both flags false, the tabs become secondNames[1] and secondNames[2] in that order.
        if (initialMode != 1)
        {
            if (symbols.contains("01") || symbols.contains("02") || symbols.contains("06"))
            {
                name += secondNames[0];
                code += secondCodes[0];
            }

            // Coming from the invest-add flow limits the list to entry 0 at most.
            if (!isFromInvestAdd)
            {
                if (symbols.contains("03") || symbols.contains("04"))
                {
                    if (name.length() == 0)
                    {
                        name += secondNames[1];
                        code += secondCodes[1];
                    }
                    else
                    {
                        name += "," + secondNames[1];
                        code += "," + secondCodes[1];
                    }
                }

                // Outside the alert flow the resource flag is ignored; inside it, the flag must be
                // true before the stock mode is even checked.
                if (!isFromAlert || activity.getResources().getBoolean(FlagResourceIds.IsAlertEnableUS))
                {
                    String usStockMode = CommonInfo.usStockMode;
                    if (usStockMode != null && !usStockMode.equals("0"))
                    {
                        if (name.length() == 0)
                        {
                            name += secondNames[2];
                            code += secondCodes[2];
                        }
                        else
                        {
                            name += "," + secondNames[2];
                            code += "," + secondCodes[2];
                        }
                    }
                }

                if (!isFromAlert || activity.getResources().getBoolean(FlagResourceIds.IsAlertEnableCN))
                {
                    String cnStockMode = CommonInfo.chinaStockMode;
                    if (cnStockMode != null && !cnStockMode.equals("0"))
                    {
                        if (name.length() == 0)
                        {
                            name += secondNames[3];
                            code += secondCodes[3];
                        }
                        else
                        {
                            name += "," + secondNames[3];
                            code += "," + secondCodes[3];
                        }
                    }
                }

                if (!isFromAlert || activity.getResources().getBoolean(FlagResourceIds.IsAlertEnableHK))
                {
                    String hkStockMode = CommonInfo.hkStockMode;
                    if (hkStockMode != null && !hkStockMode.equals("0"))
                    {
                        if (name.length() == 0)
                        {
                            name += secondNames[4];
                            code += secondCodes[4];
                        }
                        else
                        {
                            name += "," + secondNames[4];
                            code += "," + secondCodes[4];
                        }
                    }
                }
            }
        }
        else if (initialMode == 1)
        {
            if (symbols.contains("01") || symbols.contains("02") || symbols.contains("06"))
            {
                name += secondNames[0];
                code += secondCodes[0];
            }
        }

        tabNames = name.split(",");
        tabCodes = code.split(",");
    }

    /**
     * In mode 0, resets every tab to the normal text color with a hidden underline, then
     * highlights the selectedTab entry. Tabs are found by the view tags "tab_0" to "tab_<n-1>", so
     * every index must have a tagged view.
     */
    private void updateTabs()
    {
        if (mode == 0)
        {
            int count = tabNames.length;
            for (int i = 0; i < count; i++)
            {
                final View tabContent = tabLayout.findViewWithTag("tab_" + i);
                ((TextView) tabContent.findViewById(ViewIds.text)).setTextColor(SkinUtility.getSkinColor(ThemeColors.tabText));
                ((TextView) tabContent.findViewById(ViewIds.underline)).setVisibility(View.INVISIBLE);
            }

            final View tabContent = tabLayout.findViewWithTag("tab_" + selectedTab);
            ((TextView) tabContent.findViewById(ViewIds.text)).setTextColor(SkinUtility.getSkinColor(ThemeColors.tabTextSelected));
            ((TextView) tabContent.findViewById(ViewIds.underline)).setVisibility(View.VISIBLE);
        }

        pendingTab = 0;
    }

    /**
     * Runs on every page change. currentPage still holds the previous page here, so it is that
     * page's search box that gets cleared and refocused. This happens only while that view is
     * attached to the pager. Only then is currentPage updated and voice input set up for the new
     * page.
     */
    private void selectPage(int page)
    {
        final View c = pageViews.get(currentPage).getParent() == viewPager ? pageViews.get(currentPage) : null;
        if (c != null)
        {
            final DratetoEditText editText = (DratetoEditText) c.findViewById(ViewIds.edittext_search);
            editText.setText("");

            editText.requestFocus();
            editText.invalidate();
            // Posting with a zero delay shows the soft keyboard after the focus change has been
            // handled, rather than during it.
            new Handler().postDelayed(new Runnable()
            {

                public void run()
                {
                    InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editText, 0);
                }

            },0);
        }

        // When firstLoad is true every page's list is reloaded. When it is false the refresh is
        // skipped once and the flag is restored, so later switches refresh again.
        if (firstLoad)
        {
            refreshPages();    
        }
        else
        {
            firstLoad = true;
        }
        
        pages[page].clearSummary(page);

        currentPage = page;
        pages[page].setupVoiceInput();
    }

    private void loadProperties()
    {
        stringsProps = AppConfigHelper.getMessages(activity);
        configProps = AppConfigHelper.getConfig(activity);
    }

    /**
     * Splits the usable width into list columns. With a 1080 px screen where 5 dp is 15 px, width
     * is 1080 - 90 = 990. That gives columnWidth 247 and addColumnWidth 90 (30 dp), leaving
     * nameColumnWidth 653.
     */
    private void initTabs()
    {
        int width = (int) (DisplayUtil.getScreenWidth(activity) - DisplayUtil.dpToPx(activity, 5) * 6);

        itemHeight = DisplayUtil.dpToPx(activity, 48);
        columnWidth = width / 4;
        addColumnWidth = DisplayUtil.dpToPx(activity, 30);
        nameColumnWidth = width - columnWidth - addColumnWidth;

        getMarketMenuInfo();

        int count = tabCodes.length;
        tabNameGroups = new String[count][];
        tabCodeGroups = new String[count][];

        // The CONTENT_TAB properties hold one "@"-separated group per market tab, each a comma
        // list. Group i belongs to tab i, so there must be at least as many groups as tabCodes.
        String text = configProps.getProperty("BASE_COMMON_SEARCH_VIEW_V2_SEARCH_CONTENT_TAB_NAMES");
        String[] groups = text.split("@");

        text = configProps.getProperty("BASE_COMMON_SEARCH_VIEW_V2_SEARCH_CONTENT_TAB_CODES");
        String[] codeGroups = text.split("@");

        for (int i = 0; i < count; i++)
        {
            tabNameGroups[i] = groups[i].split(",");
            tabCodeGroups[i] = codeGroups[i].split(",");
        }

        defaultTab = "1";
        defaultMarket = "A";
        defaultType = "1";
        defaultLimit = "100";
        enabled = false;
        loaded = false;
    }

    /**
     * Creates one MarketSearchView per tab, passing its index, and gives their views and the tab
     * names to the pager adapter. pageViews, names and pages therefore share indices.
     */
    private void initViews()
    {
        rootView = activity.getLayoutInflater().inflate(LayoutRes.search_content_v3, null);

        int tabCount = tabNames.length;
        int[] maxCounts = new int[tabCount];
        for (int i = 0; i < tabCount; i++)
        {
            maxCounts[i] = tabNames[i].length();
        }

        int fontSize = 14;

        viewPager = (ViewPager) rootView.findViewById(ViewIds.viewpager);

        View pageView = null;

        pageViews = new ArrayList<View>();
        pages = new MarketSearchView[tabNames.length];
        for (int i = 0; i < tabCount; i++)
        {
            pages[i] = new MarketSearchView(activity, function, bundle, i);
            pageView = pages[i].getView();
            pageViews.add(pageView);
        }

        names = new ArrayList<String>();
        for (int i = 0; i < tabNames.length; i++)
        {
            names.add(tabNames[i]);
        }

        pagerAdapter = new SearchPagerAdapter(pageViews, names);
        viewPager.setAdapter(pagerAdapter);

        PagerSlidingTabStrip indicator = (PagerSlidingTabStrip) rootView.findViewById(ViewIds.tabs);
        indicator.setViewPager(viewPager);

        indicator.setTextSize(fontSize);

        // The listener is set on the tab strip because it is bound to the pager. Each selection
        // goes through selectPage and then sets firstLoad to true.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2)
            {

            }

            @Override
            public void onPageSelected(int arg0)
            {
                selectPage(arg0);
                firstLoad = true;
            }

            @Override
            public void onPageScrollStateChanged(int arg0)
            {

            }
        });

        // Selects page 0 explicitly, since the pager does not report a selection for its initial
        // page.
        selectPage(0);
    }

    /**
     * Restores the selection, the default query values and the hint state, and scrolls the tab row
     * back to its start. It then applies the same highlighting as updateTabs in mode 0, with tab 0
     * selected.
     */
    private void resetState()
    {
        selectedTab = codeZero;
        pendingTab = codeZero;

        defaultTab = "1";
        defaultMarket = "A";
        defaultType = "1";
        defaultLimit = "100";
        loaded = false;

        final HorizontalScrollView scrollView = (HorizontalScrollView) rootView.findViewById(ViewIds.search_horizontalScrollView1);
        scrollView.scrollTo(0, 0);

        hintView.setVisibility(View.GONE);
        keyword = "";
        hintShown = false;
        int count = tabNames.length;
        for (int i = 0; i < count; i++)
        {
            final View tabContent = tabLayout.findViewWithTag("tab_" + i);
            ((TextView) tabContent.findViewById(ViewIds.text)).setTextColor(SkinUtility.getSkinColor(ThemeColors.tabText));
            ((TextView) tabContent.findViewById(ViewIds.underline)).setVisibility(View.INVISIBLE);
        }

        final View tabContent = tabLayout.findViewWithTag("tab_" + selectedTab);
        ((TextView) tabContent.findViewById(ViewIds.text)).setTextColor(SkinUtility.getSkinColor(ThemeColors.tabTextSelected));
        ((TextView) tabContent.findViewById(ViewIds.underline)).setVisibility(View.VISIBLE);
    }

    public View getView()
    {
        return rootView;
    }
    
    /**
     * Reloads the list of every page; pages has tabNames.length entries, as built in initViews.
     */
    public void refreshPages()
    {
        for(int i = 0; i < tabNames.length; i++)
        {
            pages[i].refreshList();
        }
    }

    /**
     * Keeps every page view alive in the views list. Pages are only added to and removed from the
     * container, never recreated, so each page's state survives while it is off screen.
     */
    private class SearchPagerAdapter extends androidx.viewpager.widget.PagerAdapter
    {
        private ArrayList<View> views;
        private ArrayList<String> titles;

        public SearchPagerAdapter(ArrayList<View> views, ArrayList<String> titles)
        {
            this.views = views;
            this.titles = titles;
        }

        @Override
        public int getCount()
        {
            return views == null ? 0 : titles.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1)
        {
            // instantiateItem returns the page view itself as the key, so identity comparison is
            // enough.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            container.removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            container.addView(views.get(position), 0);
            return views.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return titles.get(position);
        }
    }
}
