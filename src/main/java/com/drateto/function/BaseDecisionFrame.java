/*
 * Builds a tabbed menu of function grids. The tab codes, the tab names and each tab's item lists
 * come from comma-separated entries in stringProperties, and each tab gets one GridView page
 * inside a ViewPager that a PagerSlidingTabStrip drives. onCreate loads the tab lists and every
 * tab's item names. onCreateView builds the pages, and selectTab loads the chosen tab's item codes
 * and ids into shared fields that the grid click handler reads. A click packs the item's code, id
 * and name into a Bundle and hands it to functionHost.loadState, while subclasses supply colours,
 * column count, item layout and per-item binding through abstract hooks.
 */
package com.drateto.function;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.prefs2.EncryptedPreferences;

import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.PagerSlidingTabStrip;

import java.util.ArrayList;

public abstract class BaseDecisionFrame extends BaseStockFragment {
    private final String logTag = "BaseDecisionFrame";

    private ViewPager viewPager;
    /**
     * Tab codes, parallel to tabNames by index; each code is the prefix of that tab's "_Name2",
     * "_Code2" and "_Item2" entries.
     */
    protected String[] tabCodes;
    protected String[] tabNames;
    /**
     * functionItems and functionIds hold only the currently selected tab's entries; selectTab
     * replaces them, and the click handler indexes them by grid position.
     */
    protected String[] functionItems;
    protected String[] functionIds;
    /**
     * One row of display names per tab, indexed [tab][position]; every row is loaded up front in
     * onCreate.
     */
    protected String[][] functionNames;
    protected ArrayList<GridItemAdapter> gridAdapters;
    /**
     * Tab whose codes and ids are currently loaded; the click handler uses it to pick the name
     * row.
     */
    protected int selectedTab;
    private ArrayList<View> pageViews;
    private ArrayList<String> pageTitles;
    private DecisionPagerAdapter pagerAdapter;
    private View rootView;
    private final boolean tabsPersisted = false;
    private int defaultTab = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String codeKey;
        String nameKey;

        // The VIP flag picks which pair of menu keys supplies the tab list; e.g. a code value
        // "A,B" gives tabCodes {"A","B"}.
        if (CommonInfo.isVip()) {
            codeKey = "MENU_NSW_Code";
            nameKey = "MENU_NSW_Name";
        } else {
            codeKey = "MENU_I15_Code2";
            nameKey = "MENU_I15_Name2";
        }

        // If getProperty returns null here, split throws, so both keys must be present.
        tabCodes = stringProperties.getProperty(codeKey).split(",");
        tabNames = stringProperties.getProperty(nameKey).split(",");

        functionNames = new String[tabCodes.length][];

        for (int i = 0; i < tabCodes.length; i++) {
            String[] itemNames;

            // When the "_Name2" entry is not a string that can be split, the catch reads the raw
            // entry and casts it to String[], so either form is accepted.
            try {
                itemNames = stringProperties.getProperty(tabCodes[i] + "_Name2").split(",");
            } catch (Exception e) {
                itemNames = (String[]) stringProperties.get(tabCodes[i] + "_Name2");
            }

            functionNames[i] = itemNames;
        }

        EncryptedPreferences preferences = new EncryptedPreferences(activity);
        preferences.initDefault();
        selectedTab = preferences.getInt("DECISION_TAB_INDEX", 0);

        gridAdapters = new ArrayList<>();
        // This replaces the value just read from preferences, so the first tab shown is
        // defaultTab, which is 0.
        selectedTab = defaultTab;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        functionHost.setMenuEnabled(true);

        rootView = inflater.inflate(LayoutRes.fragment_common_list, container, false);
        rootView.setBackgroundColor(getRootBackgroundColor());

        viewPager = (ViewPager) rootView.findViewById(ViewIds.viewpager);
        pageViews = new ArrayList<>();

        // Each tab code gets one GridView and one adapter, added in order so that pageViews.get(i)
        // and gridAdapters.get(i) both belong to tab i.
        for (int i = 0; i < tabCodes.length; i++) {
            GridView gridView = new GridView(activity);
            gridView.setCacheColorHint(0);

            GridItemAdapter mAdapter = new GridItemAdapter();
            mAdapter.setSelectedTab(i);
            gridAdapters.add(mAdapter);
            gridView.setNumColumns(getColumnCount());
            gridView.setAdapter(mAdapter);

            // The item arrays come from the selected tab, so this handler gives matching values
            // only after selectTab has run for the page in view; onCreateView calls it before
            // returning.
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // E.g. tapping position 2 sends functionItems[2], functionIds[2] and
                    // functionNames[selectedTab][2] under "Config", with logTag as the event
                    // source.
                    Bundle param = new Bundle();
                    param.putString("FunctionType", "EventManager");
                    param.putString("FunctionEvent", "WebAfterView");
                    Bundle cmpData = new Bundle();
                    cmpData.putString("functionItem", functionItems[position]);
                    cmpData.putString("functionID", functionIds[position]);
                    cmpData.putString("functionName", functionNames[selectedTab][position]);
                    cmpData.putString("eventFrom", logTag);
                    param.putBundle("Config", cmpData);

                    functionHost.loadState(param);
                }
            });
            gridView.setContentDescription("GridView");
            pageViews.add(gridView);
        }

        pageTitles = new ArrayList<>();

        // Titles follow tabNames, and the pager takes its page count from this list.
        for (int i = 0; i < tabNames.length; i++) {
            pageTitles.add(tabNames[i]);
        }

        pagerAdapter = new DecisionPagerAdapter(pageViews, pageTitles);

        viewPager.setAdapter(pagerAdapter);

        PagerSlidingTabStrip tabStrip = rootView.findViewById(ViewIds.tabs);
        tabStrip.setViewPager(viewPager);

        // Swiping or tapping a tab reaches selectTab through onPageSelected, which reloads the
        // item arrays for the new page.
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Loads the first tab's ids and items so that a click works before any page change.
        selectTab(selectedTab);
        return rootView;
    }

    /**
     * Colour for the root view, applied once in onCreateView; the hooks below are read by
     * GridItemAdapter.getView each time a cell is bound, except the column count, which is read
     * once per grid.
     */
    protected abstract int getRootBackgroundColor();

    /**
     * Called near the end of getView, so a subclass can change anything the adapter has already
     * set on the cell.
     */
    protected abstract void bindItemView(View convertView, int position);

    protected abstract int getColumnCount();

    protected abstract int getItemTextColor();

    protected abstract int getItemBackgroundColor(int position);

    protected abstract int getItemLayout();

    protected abstract AbsListView.LayoutParams getItemLayoutParams();

    /**
     * setSelectedTab fixes each adapter to one tab; its own selectedTab shadows the outer field,
     * so switching tabs does not change which names a grid shows.
     */
    protected class GridItemAdapter extends BaseAdapter {
        private int selectedTab = 0;

        public void setSelectedTab(int position) {
            selectedTab = position;
        }

        @Override
        public int getCount() {
            // Returns 0 until onCreate has filled functionNames.
            if (functionNames == null) {
                return 0;
            } else {
                return functionNames[selectedTab].length;
            }
        }

        @Override
        public Object getItem(int position) {
            return functionNames[selectedTab][position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled cell when the grid passes one in; a new cell is inflated from
            // the subclass layout only when convertView is null.
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(getItemLayout(), parent, false);
            }

            TextView textTitle = convertView.findViewById(ViewIds.item);
            textTitle.setTextColor(getItemTextColor());
            textTitle.setBackgroundColor(getItemBackgroundColor(position));

            convertView.setContentDescription((String) getItem(position));

            String itemName = (String) getItem(position);

            // Text is auto-fitted into half the screen width minus 10dp, with the list_font_size
            // resource, converted from dp, as the size.
            DisplayUtil.setAutoFitText(textTitle, itemName, (int) (DisplayUtil.getScreenWidth(activity) / 2.0F - DisplayUtil.dpToPx(activity, 10)), DisplayUtil.dpToPx(activity, getResources().getInteger(ResourceIntegers.list_font_size)));

            ImageView arrow = convertView.findViewById(ViewIds.arrow);
            arrow.getLayoutParams().height = DisplayUtil.dpToPx(activity, 16);
            arrow.getLayoutParams().width = DisplayUtil.dpToPx(activity, 16);


            bindItemView(convertView, position);

            // Layout params are set after bindItemView, so getItemLayoutParams decides the cell
            // size even if the hook changed it.
            convertView.setLayoutParams(getItemLayoutParams());

            return convertView;
        }
    }

    /**
     * Serves the prebuilt page views instead of creating them; the same View is added to the
     * container and returned as the page key, and isViewFromObject matches the two by identity.
     */
    private class DecisionPagerAdapter extends PagerAdapter {
        private ArrayList<View> pages;
        private ArrayList<String> titles;

        public DecisionPagerAdapter(ArrayList<View> views, ArrayList<String> titles) {
            this.pages = views;
            this.titles = titles;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; it stays in pages, and instantiateItem adds it again later.
            container.removeView(pages.get(position));
        }

        @Override
        public int getCount() {
            if (pages == null) {
                return 0;
            } else {
                return titles.size();
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return (view == object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pages.get(position), 0);

            return pages.get(position);
        }
    }

    /**
     * Loads the tab's "_Code2" and "_Item2" lists into the shared item arrays, using the same
     * string-or-array fallback as onCreate. It then moves the pager to the tab, rebinds that tab's
     * grid and stores the index in preferences.
     */
    public void selectTab(int position) {
        selectedTab = position;
        try {
            functionIds = stringProperties.getProperty(tabCodes[position] + "_Code2").split(",");
        } catch (Exception e) {
            functionIds = (String[]) stringProperties.get(tabCodes[position] + "_Code2");
        }

        try {
            functionItems = stringProperties.getProperty(tabCodes[position] + "_Item2").split(",");
        } catch (Exception e) {
            functionItems = (String[]) stringProperties.get(tabCodes[position] + "_Item2");
        }

        viewPager.setCurrentItem(position);

        ((GridView) pageViews.get(position)).setAdapter(gridAdapters.get(position));
        gridAdapters.get(position).notifyDataSetChanged();

        EncryptedPreferences preferences = new EncryptedPreferences(activity);
        preferences.initDefault();
        // Stores the chosen index each time a tab is selected.
        preferences.putInt("BaseDecisionFrameTAB", position);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }
}
