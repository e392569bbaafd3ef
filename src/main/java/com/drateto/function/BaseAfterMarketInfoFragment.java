/*
 * Builds a tabbed list screen. onCreate reads comma-separated tab codes and tab names from
 * stringProperties, choosing the key pair by VIP status, and loads each tab's row labels from its
 * "<code>_Name" entry. onCreateView then builds one ListView with its own ItemAdapter for each tab
 * code, and passes the lists and titles to a TabPagerAdapter on a ViewPager that is wired to a
 * PagerSlidingTabStrip. selectTab runs once at startup and again on each page change: it loads the
 * selected tab's "_Code" and "_Item" arrays into shared fields, which row clicks read by position,
 * and it saves the index in SettingsStore. Subclasses set the divider, row layout and colors
 * through the abstract getters.
 */
package com.drateto.function;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.prefs2.SettingsStore;

import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.PagerSlidingTabStrip;

import java.util.ArrayList;

/**
 * Abstract fragment that shows one ListView per tab in a ViewPager. Tab codes and names come from
 * stringProperties, and subclasses supply the row styling through the abstract getters.
 */
public abstract class BaseAfterMarketInfoFragment extends BaseStockFragment {

    protected View rootView = null;
    /**
     * One ListView per tab, in tab-code order, and TabPagerAdapter gets this same list, so index i
     * is both page i and tab i.
     */
    protected ArrayList<View> pageViews;

    /**
     * Passed as the eventFrom value in each row-click config.
     */
    private final String tag = "BaseAfterMarketInfo";

    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    private ArrayList<String> tabTitleList;

    /**
     * Filled in onCreateView in the same order as pageViews, so selectTab can refresh the adapter
     * of page index through itemAdapters.get(index).
     */
    private ArrayList<ItemAdapter> itemAdapters;
    private String[] tabNames;
    private String[] tabCodes;
    /**
     * Row labels per tab: itemNames[i] holds the split "<tabCodes[i]>_Name" entry, read once in
     * onCreate.
     */
    private String[][] itemNames;
    /**
     * These arrays hold values for the selected tab only; each selectTab call replaces them, and
     * row clicks read them by row position.
     */
    private String[] itemFunctionItems;
    private String[] itemFunctionIds;

    private int selectedTab;
    private String tabNameKey = "";
    private String tabCodeKey = "";

    /**
     * Adapter for one tab's ListView; tabIndex picks which row of itemNames it shows, so each
     * instance needs setTabIndex before it is attached.
     */
    private class ItemAdapter extends BaseAdapter {

        private int tabIndex = 0;

        public void setTabIndex(int idx) {
            tabIndex = idx;
        }

        @Override
        public int getCount() {
            // Zero rows while itemNames is unset; otherwise the row count is the length of this
            // tab's name array.
            return itemNames == null ? 0 : itemNames[tabIndex].length;
        }

        @Override
        public Object getItem(int position) {
            return itemNames[tabIndex][position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is, and only freshly inflated rows get
            // getItemLayoutParams; the text, size and color settings below run on every call, so a
            // recycled row never keeps another position's styling.
            View view = convertView;
            if (view == null) {
                int resId = getItemLayoutRes();
                view = activity.getLayoutInflater().inflate(resId, parent, false);
                view.setLayoutParams(getItemLayoutParams());
            }

            DratetoTextView textView = (DratetoTextView) view.findViewById(ViewIds.item);
            // Fixed dp sizes are converted to pixels for this screen: a 36 dp text height and a 16
            // by 16 dp arrow icon.
            textView.getLayoutParams().height = DisplayUtil.dpToPx(activity, 36);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(getItemTextColor());
            // Both the text background and the row background take the position, so subclasses can
            // vary colors by row.
            textView.setBackgroundColor(getItemTextBackground(position));
            textView.setTextSize(DisplayUtil.dpToPx(activity, getResources().getInteger(ResourceIntegers.list_font_size)));
            textView.setText((String) getItem(position));

            ImageView imgView = (ImageView) view.findViewById(ViewIds.arrow);
            imgView.getLayoutParams().height = DisplayUtil.dpToPx(activity, 16);
            imgView.getLayoutParams().width = DisplayUtil.dpToPx(activity, 16);

            view.setBackgroundColor(getRowBackground(position));
            textView.invalidate();
            return view;
        }
    }

    /**
     * Pager adapter over prebuilt views: each page object is the view itself, which is why
     * isViewFromObject compares by identity.
     */
    private class TabPagerAdapter extends PagerAdapter {

        private ArrayList<View> pageViews;
        private ArrayList<String> tabTitles;

        public TabPagerAdapter(ArrayList<View> pageViews, ArrayList<String> tabTitles) {
            this.pageViews = pageViews;
            this.tabTitles = tabTitles;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }

        @Override
        public int getCount() {
            // The page count follows the title list, not pageViews; it is zero only while
            // pageViews is null.
            return pageViews == null ? 0 : tabTitles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same ListView instance is added back each time its page is instantiated, after
            // destroyItem has removed it from the container.
            container.addView(pageViews.get(position), 0);
            return pageViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View v, Object o) {
            return v == o;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // VIP users read the after-hours menu keys and everyone else reads the market-detail keys.
        // Both pairs name a comma-separated code list and a name list in stringProperties.
        if (CommonInfo.isVip()){
            tabNameKey = "AFTER_HOUR_DATA_MENU_NAME";
            tabCodeKey = "AFTER_HOUR_DATA_MENU_CODE";
        }else {
            tabNameKey = "MARKET_DETAIL_MENU_Name";
            tabCodeKey = "MARKET_DETAIL_MENU_Code";
        }

        // When both keys read as strings they are split directly; otherwise the raw entries are
        // cast to String and split.
        if (stringProperties.getProperty(tabCodeKey) != null && stringProperties.getProperty(tabNameKey) != null) {
            tabCodes = stringProperties.getProperty(tabCodeKey).split(",");
            tabNames = stringProperties.getProperty(tabNameKey).split(",");
        } else {
            tabCodes = ((String) stringProperties.get(tabCodeKey)).split(",");
            tabNames = ((String) stringProperties.get(tabNameKey)).split(",");
        }

        // One row of names per tab name; tabCodes needs at least as many entries as tabNames,
        // since tabCodes[i] builds the key for each i.
        itemNames = new String[tabNames.length][];
        for (int i = 0; i < tabNames.length; i++) {
            String[] itemName;
            try {
                // For code "X" this reads "X_Name"; if getProperty gives null, split throws, and
                // the catch takes the raw entry as an already-split String array.
                itemName = stringProperties.getProperty(tabCodes[i] + "_Name").split(",");
            } catch (Exception e) {
                itemName = (String[]) stringProperties.get(tabCodes[i] + "_Name");
            }
            itemNames[i] = itemName;
        }

        // initDefault is called on each new SettingsStore before it is read or written; selectTab
        // does the same.
        SettingsStore prefs = new SettingsStore(activity);
        prefs.initDefault();
        selectedTab = prefs.getInt("AFTER_MARKET_INFO_TAB_INDEX", 0);

        itemAdapters = new ArrayList<ItemAdapter>();
        // the stored tab index is read but the first tab is always shown
        selectedTab = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        functionHost.setMenuEnabled(true);

        rootView = inflater.inflate(LayoutRes.fragment_common_list, container, false);

        viewPager = (ViewPager) rootView.findViewById(ViewIds.viewpager);

        pageViews = new ArrayList<View>();

        // Requires onCreate to have set tabCodes; each pass builds the page list and adapter for
        // tab i.
        for (int i = 0; i < tabCodes.length; i++) {
            ListView list = new ListView(activity);
            // A transparent cache color hint keeps the list from painting a solid color behind its
            // rows while scrolling.
            list.setCacheColorHint(0x00000000);

            ItemAdapter adapter = new ItemAdapter();
            adapter.setTabIndex(i);

            list.setDivider(getDividerDrawable());
            list.setDividerHeight(getDividerHeight());
            itemAdapters.add(adapter);
            list.setAdapter(adapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Bundle args = new Bundle();
                    args.putString("FunctionType", "EventManager");
                    args.putString("FunctionEvent", "WebAfterViewV2");
                    Bundle config = new Bundle();
                    // Click data comes from the arrays loaded by the last selectTab call and from
                    // itemNames[selectedTab], indexed by the clicked position, so a tap on row 2
                    // sends itemFunctionItems[2], itemFunctionIds[2] and
                    // itemNames[selectedTab][2].
                    config.putString("functionItem", itemFunctionItems[position]);
                    config.putString("functionID", itemFunctionIds[position]);
                    config.putString("functionName", itemNames[selectedTab][position]);
                    config.putString("eventFrom", tag);
                    args.putBundle("Config", config);
                    // The host gets an EventManager request for WebAfterViewV2, with the row's
                    // data nested under "Config".
                    functionHost.loadState(args);
                }
            });

            list.setContentDescription("ListView");
            pageViews.add(list);
        }

        tabTitleList = new ArrayList<String>();
        for (int i = 0; i < tabNames.length; i++) {
            tabTitleList.add(tabNames[i]);
        }
        // Titles come from tabNames in order and match the pages built from tabCodes by index.
        pagerAdapter = new TabPagerAdapter(pageViews, tabTitleList);
        viewPager.setAdapter(pagerAdapter);

        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) rootView.findViewById(ViewIds.tabs);
        tabs.setViewPager(viewPager);
        // Each page selection reported by the tab strip goes through selectTab, so the per-tab
        // click arrays follow the visible page.
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
            }
        });
        // This first call loads the click arrays for selectedTab, which onCreate set to 0, before
        // any row can be tapped.
        selectTab(selectedTab);

        return rootView;
    }

    /**
     * Makes index the current tab, using the same string-or-array fallback as onCreate for its
     * arrays, then moves the pager and refreshes that tab's adapter.
     */
    private void selectTab(int index) {
        selectedTab = index;

        try {
            // For tab code "X", ids come from "X_Code" and function items from "X_Item"; their
            // positions line up with the rows of "X_Name".
            itemFunctionIds = stringProperties.getProperty(tabCodes[index] + "_Code").split(",");
        } catch (Exception e) {
            itemFunctionIds = (String[]) stringProperties.get(tabCodes[index] + "_Code");
        }

        try {
            itemFunctionItems = stringProperties.getProperty(tabCodes[index] + "_Item").split(",");
        } catch (Exception e) {
            itemFunctionItems = (String[]) stringProperties.get(tabCodes[index] + "_Item");
        }

        viewPager.setCurrentItem(index);
        itemAdapters.get(index).notifyDataSetChanged();

        SettingsStore prefs = new SettingsStore(activity);
        prefs.initDefault();
        // The index is saved on every selection under AFTER_MARKET_INFO_TAB_INDEX, the same key
        // onCreate reads.
        prefs.putInt("AFTER_MARKET_INFO_TAB_INDEX", index);
    }

    /**
     * onCreateView calls the divider hooks; ItemAdapter.getView calls the layout, layout-params
     * and color hooks for each row.
     */
    protected abstract Drawable getDividerDrawable();

    protected abstract int getDividerHeight();

    protected abstract int getItemTextColor();

    protected abstract AbsListView.LayoutParams getItemLayoutParams();

    protected abstract int getItemLayoutRes();

    protected abstract int getRowBackground(int position);

    protected abstract int getItemTextBackground(int position);
}
