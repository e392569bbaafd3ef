/*
 * Shows a tabbed screen of function shortcuts, where each tab is an expandable list whose groups
 * and entries are read from the string property table. onCreate reads the tab codes and titles and
 * prepares an optional bitmap cache. onCreateView then builds one page per tab code, and
 * setupListView turns each tab's codes into StockGroup objects through buildGroups and
 * filterEntries. StockExpandableAdapter shows the groups either as one text row per entry or, when
 * the image flag resource is set, as rows of two picture cards. Tapping an entry hands a bundle
 * with its item, id and name to the function host, and the selected tab index is written to
 * encrypted preferences.
 */
package com.drateto.function;

import android.app.ActionBar;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.PagerAdapter;

import app.prefs2.EncryptedPreferences;

import theme.ThemeColor;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * onCreate must run before onCreateView, since the pages are built from the itemCodes and
 * menuTitles that onCreate fills in.
 */
public class SmartChooseStockFragment extends BaseStockFragment {
    /**
     * Sent as the "eventFrom" value in every click bundle built here.
     */
    private final String eventSource = "SmartChooseStockV3";
    /**
     * Holds the groups of the tab last passed to setupListView; each adapter and child-click
     * listener keeps its own reference, so overwriting this field for the next tab leaves earlier
     * tabs unchanged.
     */
    private ArrayList<StockGroup> stockGroups;

    private final boolean isExpand = false;
    private ViewPager viewPager;

    /**
     * itemCodes holds one property key prefix per tab; menuTitles holds the tab titles at the same
     * indexes.
     */
    private String[] menuTitles, itemCodes;
    private ArrayList<View> pageViews;
    private ArrayList<String> pageTitles;
    /**
     * pageViews and listViews are index-aligned with itemCodes: entry i is tab i's page root and
     * the ExpandableListView inside it.
     */
    private ArrayList<ExpandableListView> listViews;
    private int restoredTab, initialTab;
    private View rootView;
    private StockPageAdapter pagerAdapter;
    /**
     * Read from a flag resource in onCreate; it selects the two-card image layout over plain text
     * rows and decides whether bitmapCache is created at all.
     */
    private boolean showImage = false;
    /**
     * Keyed by an entry's "item@id" string and sized in kilobytes (see sizeOf), so the budget and
     * the entry sizes use the same unit.
     */
    private androidx.collection.LruCache<String, Bitmap> bitmapCache;
    /**
     * Asset folder prefix; an entry's picture is loaded from path + "item@id" + ".png".
     */
    private final String path = "SmartChooseStock/";

    /**
     * Nothing else here changes initialTab, so the pager opens on the first tab.
     */
    public SmartChooseStockFragment() {
        this.initialTab = 0;
    }

    // Builds one group per code; each group's names and "item@id" codes come from the string table.
    private ArrayList<StockGroup> buildGroups(String[] itemMenu, String[] itemCodes)
    {
        // A null code array yields null, not an empty list; setupListView calls size() on the
        // result.
        if (itemCodes == null){
            return null;
        }

        ArrayList<StockGroup> result = new ArrayList<StockGroup>();

        // Titles are taken from itemMenu by the same index, so itemMenu needs at least as many
        // entries as itemCodes after both are filtered; a shorter array throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < itemCodes.length; i++) {
            // names[j] is later paired with the code at index j, so a group's _NAME2 and _CODE2
            // properties must keep the same count and order after "$" entries are dropped from
            // each.
            String[] itemNames = stringProperties.getProperty(
                    itemCodes[i] + "_NAME2").split(",");
            itemNames = this.filterEntries(itemNames);

            String[] groupCodes = stringProperties.getProperty(
                    itemCodes[i] + "_CODE2").split(",");
            groupCodes = this.filterEntries(groupCodes);

            StockGroup group = new StockGroup();
            group.groupTitle = itemMenu[i];
            group.names = itemNames;

            String[] functionItems = new String[groupCodes.length];
            String[] functionIDs = new String[groupCodes.length];

            if (groupCodes.length > 0) {
                for (int j = 0; j < groupCodes.length; j++) {
                    final String code = groupCodes[j];
                    // Each code must contain "@". Only the first one splits, so "A@B@C" gives item
                    // "A" and id "B@C". A code without "@" gives index -1, and substring(0, -1)
                    // then throws StringIndexOutOfBoundsException.
                    final int index = code.indexOf("@");

                    functionItems[j] = code.substring(0, index);
                    functionIDs[j] = code.substring(index + 1);
                }
            }

            group.functionItems = functionItems;
            group.functionIds = functionIDs;

            result.add(group);
        }

        return result;
    }

    /**
     * Drops every entry containing "$" and returns a new array; a null or zero-length input is
     * returned unchanged. For example, {"x", "$y", "z"} becomes {"x", "z"}. String.split on an
     * empty property returns one empty entry, and that entry is kept.
     */
    private String[] filterEntries(String[] inputEntries)
    {
        if (inputEntries != null && inputEntries.length != 0) {
            ArrayList<String> list = new ArrayList<String>();

            for (int i = 0; i < inputEntries.length; i++) {
                final String entry = inputEntries[i];

                if (!entry.contains("$")) {
                    list.add(entry);
                }
            }

            inputEntries = list.toArray(new String[list.size()]);
        }

        return inputEntries;
    }

    /**
     * Fills one tab's list. The tab's own _NAME2 and _CODE2 properties give the group titles and
     * group codes, and buildGroups reads each group code's _NAME2 and _CODE2 for the entries. The
     * keys therefore nest three levels deep: SMART_ITEM_CODE2, then the tab code, then the group
     * code.
     */
    private void setupListView(int tab){
        String[] itemNames = stringProperties.getProperty(itemCodes[tab] + "_NAME2").split(",");
        String[] itemMenuCodes = stringProperties.getProperty(itemCodes[tab] + "_CODE2").split(",");


        itemNames = filterEntries(itemNames);
        itemMenuCodes = filterEntries(itemMenuCodes);
        // Here the filtered names act as group titles and the filtered codes as group keys.
        stockGroups = buildGroups(itemNames, itemMenuCodes);


        // itemMenu gets one title per group, so its size equals the group count used by the expand
        // loop. The inner loop reads functionItems and functionIds by the index of names, so both
        // must be at least as long as names.
        int size = stockGroups.size();
        List<String> itemMenu = new ArrayList<String>();
        List<List<String>> itemNameList = new ArrayList<List<String>>();
        List<List<String>> itemCodeList = new ArrayList<List<String>>();
        for (int j = 0; j < size; j++) {
            StockGroup group = stockGroups.get(j);
            itemMenu.add(group.groupTitle);

            List<String> names = new ArrayList<String>();
            List<String> codes = new ArrayList<String>();

            for (int i = 0; i < group.names.length; i++) {
                names.add(group.names[i]);
                codes.add(group.functionItems[i] + "@" + group.functionIds[i]);
            }

            itemNameList.add(names);
            itemCodeList.add(codes);
        }



        // Each tab gets its own adapter holding the groups built just above.
        StockExpandableAdapter adap = new StockExpandableAdapter(stockGroups);
        listViews.get(tab).setAdapter(adap);
        // In image mode, dividers are removed and row clicks are consumed without action, because
        // each card in a row carries its own click listener. In text mode a row is one entry and
        // StockChildClickListener handles it.
        if (showImage) {
            listViews.get(tab).setDivider(null);
            listViews.get(tab).setDividerHeight(0);
            listViews.get(tab).setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    return true;
                }
            });
        }
        else
        {
            listViews.get(tab).setOnChildClickListener(new StockChildClickListener(stockGroups));
        }

        // 預設展開
        for (int j = 0; j < itemMenu.size(); j++) {
            // Every group is expanded here because group header clicks are consumed below, so
            // users cannot open a group themselves.
            listViews.get(tab).expandGroup(j);
        }

        // Returning true consumes group header clicks, so groups cannot be collapsed.
        for (int i = 0; i < listViews.size(); i++) {
            listViews.get(tab).setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    return true;
                }
            });
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EncryptedPreferences prefs = new EncryptedPreferences(activity);
        prefs.initDefault();

        // Both properties are comma-separated: itemCodes decides how many pages onCreateView
        // builds, and menuTitles supplies their titles by index.
        itemCodes = stringProperties.getProperty("SMART_ITEM_CODE2").split(",");
        menuTitles = stringProperties.getProperty("SMART_ITEM_MENU2").split(",");
        // The stored tab index is read, but the initial tab is always used.
        restoredTab = prefs.getInt("SMART_CHOOSE_STOCK_TAB_INDEX", 0);
        restoredTab = initialTab;

        // The cache is created only in image mode, where getChildView is its only user; in text
        // mode bitmapCache stays null.
        showImage = activity.getResources().getBoolean(FlagResourceIds.SmartChooseStockShowImage);
        if(showImage) {
            if(bitmapCache == null) {
                // The budget is one eighth of the heap limit, in kilobytes. A 256 MB limit is
                // 262144 KB, giving a 32768 KB cache; once the summed bitmap sizes pass that, the
                // least recently used bitmaps are evicted.
                final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
                final int cacheSize = maxMemory / 8;
                bitmapCache = new androidx.collection.LruCache<String, Bitmap>(cacheSize) {
                    @Override
                    protected int sizeOf(String key, Bitmap value) {
                        // Converts a bitmap's byte count to kilobytes to match the budget. A 64x48
                        // ARGB_8888 bitmap of 12288 bytes counts as 12, and integer division makes
                        // anything under 1024 bytes count as 0.
                        return value.getByteCount() / 1024;
                    }
                };
            } else {
                // An existing cache is reused but emptied, so its bitmaps are reloaded from
                // assets.
                bitmapCache.evictAll();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        functionHost.setMenuEnabled(true);

        View barView = inflater.inflate(LayoutRes.actionbar_style_simple, container, false);

        // ActionBar Left Btn
        DratetoActionBarButton leftButton = (DratetoActionBarButton) barView.findViewById(ViewIds.actionbar_left);
        // Tapping the back button pops the back stack.
        leftButton.setText(layoutProperties.getProperty("BACK", ""));
        leftButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getParentFragmentManager().popBackStack();
            }
        });

        // ActionBar Title
        DratetoTextView titleTextView = (DratetoTextView) barView.findViewById(ViewIds.actionbar_title);
        titleTextView.setTextSize(DisplayUtil.scaleSize(activity, 20));
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setText(layoutProperties.getProperty("SMART_CHOOSE_STOCK_TITLE", ""));

        // Setting only DISPLAY_SHOW_CUSTOM turns off the other display options, so the bar shows
        // just the inflated back button and centered title.
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(barView);

        rootView = inflater.inflate(LayoutRes.fragment_common_list, container, false);

        // The shared list layout's brokerage message area is hidden on this screen.
        rootView.findViewById(ViewIds.sub_brokerage_message).setVisibility(View.GONE);

        viewPager = (ViewPager) rootView.findViewById(ViewIds.viewpager);

        pageViews = new ArrayList<View>();
        listViews = new ArrayList<ExpandableListView>();
        // The ExpandableListView must be added to listViews before setupListView(i) runs, because
        // that method looks the list up by index.
        for(int i = 0 ; i < itemCodes.length ; i++)	{
            final LayoutInflater inflaterListView = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
            View pageView = inflaterListView.inflate(LayoutRes.fragment_smart_choose_stock_expandablelistview, null);
            listViews.add((ExpandableListView) pageView.findViewById(ViewIds.myExpandableListView));
            listViews.get(i).setContentDescription("ExpandableListView");
            pageViews.add(pageView);
            setupListView(i);
        }

        pageTitles = new ArrayList<String>();
        for(int i = 0 ; i < menuTitles.length ; i++)	{
            pageTitles.add(menuTitles[i]);
        }

        // The adapter reports titles.size() pages but serves views by position, so menuTitles must
        // have no more entries than itemCodes.
        pagerAdapter = new StockPageAdapter(pageViews, pageTitles);
        viewPager.setAdapter(pagerAdapter);

        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) rootView.findViewById(ViewIds.tabs);
        tabs.setViewPager(viewPager);
        // Both page swipes and tab taps go through selectTab, which stores the new index.
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                          int positionOffsetPixels) {
            }
        });

        // Opens on restoredTab and also writes that index back to preferences through selectTab.
        selectTab(restoredTab);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cached bitmaps are released once the fragment is destroyed.
        if(bitmapCache != null) {
            bitmapCache.evictAll();
        }
    }

    /**
     * Moves the pager to the given page and stores the index under SMART_CHOOSE_STOCK_TAB_INDEX,
     * opening a new EncryptedPreferences on each call.
     */
    public void selectTab(int tabIndex) {

        viewPager.setCurrentItem(tabIndex);

        final EncryptedPreferences prefs = new EncryptedPreferences(activity);
        prefs.initDefault();

        prefs.putInt("SMART_CHOOSE_STOCK_TAB_INDEX", tabIndex);
    }

    /**
     * Adapter for one tab's groups. In text mode each child is one entry; in image mode each child
     * is a row of two entries, so child position p maps to entries 2p and 2p+1.
     */
    private class StockExpandableAdapter extends BaseExpandableListAdapter {

        private ArrayList<StockGroup> groups;
        private List<List<String>> childNames;

        public StockExpandableAdapter(ArrayList<StockGroup> groups) {
            super();
            this.groups = groups;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return childNames.get(groupPosition).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // All ids are 0; because hasStableIds returns false, the list does not treat them as
            // identities.
            return 0;
        }

        @Override
        public View getChildView(final int groupPos, final int childPos, boolean isLastChild, View convertView, ViewGroup parent) {
            if(showImage) {
                LayoutInflater lInflater = LayoutInflater.from(activity);
                // convertView is not reused: each call inflates a new row, so the margins and
                // listeners below always start from the layout's defaults. That is why rows other
                // than the last need no bottom margin reset.
                convertView = lInflater.inflate(LayoutRes.smart_choose_stock_expandablelistview_child_image, parent, false);
                convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(int) DisplayUtil.scaleSize(activity, 96)));

                convertView.findViewById(ViewIds.smart_choose_stock_area_1).setBackgroundResource(SkinUtility.getSkinColor(ThemeColor.ITEM_BACKGROUND));
                convertView.findViewById(ViewIds.smart_choose_stock_area_2).setBackgroundResource(SkinUtility.getSkinColor(ThemeColor.ITEM_BACKGROUND));

                convertView.findViewById(ViewIds.smart_choose_stock_image_1).getLayoutParams().width = (int) DisplayUtil.scaleSize(activity, 64);
                convertView.findViewById(ViewIds.smart_choose_stock_image_1).getLayoutParams().height = (int) DisplayUtil.scaleSize(activity, 48);

                convertView.findViewById(ViewIds.smart_choose_stock_image_2).getLayoutParams().width = (int) DisplayUtil.scaleSize(activity, 64);
                convertView.findViewById(ViewIds.smart_choose_stock_image_2).getLayoutParams().height = (int) DisplayUtil.scaleSize(activity, 48);

                // Outer edges get the full margin and inner edges half of it. With a margin of 8,
                // the cards sit 4 + 4 = 8 apart, matching the outer edges; an odd margin of 5
                // gives only 2 + 2 = 4.
                final int margin = (int) DisplayUtil.scaleSize(activity, 4);

                ((ViewGroup.MarginLayoutParams) convertView.findViewById(ViewIds.smart_choose_stock_area_1).getLayoutParams()).leftMargin = margin;
                ((ViewGroup.MarginLayoutParams) convertView.findViewById(ViewIds.smart_choose_stock_area_1).getLayoutParams()).rightMargin = margin/2;
                ((ViewGroup.MarginLayoutParams) convertView.findViewById(ViewIds.smart_choose_stock_area_1).getLayoutParams()).topMargin = margin;

                // Only the last row of a group adds a bottom margin, so the rows above it are
                // spaced by top margins alone.
                if(isLastChild)
                    ((ViewGroup.MarginLayoutParams) convertView.findViewById(ViewIds.smart_choose_stock_area_1).getLayoutParams()).bottomMargin = margin;

                convertView.findViewById(ViewIds.smart_choose_stock_area_1).setLayoutParams(convertView.findViewById(ViewIds.smart_choose_stock_area_1).getLayoutParams());

                ((ViewGroup.MarginLayoutParams) convertView.findViewById(ViewIds.smart_choose_stock_area_2).getLayoutParams()).leftMargin = margin/2;
                ((ViewGroup.MarginLayoutParams) convertView.findViewById(ViewIds.smart_choose_stock_area_2).getLayoutParams()).rightMargin = margin;
                ((ViewGroup.MarginLayoutParams) convertView.findViewById(ViewIds.smart_choose_stock_area_2).getLayoutParams()).topMargin = margin;

                if(isLastChild)
                    ((ViewGroup.MarginLayoutParams) convertView.findViewById(ViewIds.smart_choose_stock_area_2).getLayoutParams()).bottomMargin = margin;

                convertView.findViewById(ViewIds.smart_choose_stock_area_2).setLayoutParams(convertView.findViewById(ViewIds.smart_choose_stock_area_2).getLayoutParams());

                ((ViewGroup.MarginLayoutParams) convertView.findViewById(ViewIds.smart_choose_stock_text_1).getLayoutParams()).bottomMargin = margin;
                convertView.findViewById(ViewIds.smart_choose_stock_text_1).setLayoutParams(convertView.findViewById(ViewIds.smart_choose_stock_text_1).getLayoutParams());
                ((ViewGroup.MarginLayoutParams) convertView.findViewById(ViewIds.smart_choose_stock_text_2).getLayoutParams()).bottomMargin = margin;
                convertView.findViewById(ViewIds.smart_choose_stock_text_2).setLayoutParams(convertView.findViewById(ViewIds.smart_choose_stock_text_2).getLayoutParams());

                ((TextView) convertView.findViewById(ViewIds.smart_choose_stock_text_1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.scaleSize(activity, 14));
                ((TextView) convertView.findViewById(ViewIds.smart_choose_stock_text_2)).setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.scaleSize(activity, 14));

                // Two cards are shown on every row except the last row of a group with an odd
                // entry count. With 5 entries there are 3 rows: rows 0 and 1 show entries 0-1 and
                // 2-3, and row 2 shows only entry 4.
                if((groups.get(groupPos).functionIds.length % 2) == 0 || isLastChild == false) {
                    convertView.findViewById(ViewIds.smart_choose_stock_area_1).setVisibility(View.VISIBLE);
                    convertView.findViewById(ViewIds.smart_choose_stock_area_2).setVisibility(View.VISIBLE);

                    final String name1 = groups.get(groupPos).names[childPos*2];
                    final String name2 = groups.get(groupPos).names[childPos*2+1];

                    final String functionItemKeyName1 = groups.get(groupPos).functionItems[childPos*2] + "@" + groups.get(groupPos).functionIds[childPos*2];
                    final String functionItemKeyName2 = groups.get(groupPos).functionItems[childPos*2+1] + "@" + groups.get(groupPos).functionIds[childPos*2+1];

                    TextView item_text = (TextView) convertView.findViewById(ViewIds.smart_choose_stock_text_1);
                    item_text.setText(name1);
                    item_text.setContentDescription(name1);
                    item_text = (TextView) convertView.findViewById(ViewIds.smart_choose_stock_text_2);
                    item_text.setText(name2);
                    item_text.setContentDescription(name2);

                    ImageView item_image = (ImageView) convertView.findViewById(ViewIds.smart_choose_stock_image_1);
                    Bitmap bitmap = null;
                    // Looks up the cache by "item@id". On a miss the PNG is loaded from assets and
                    // stored only when loading returned a bitmap, so a missing asset is looked up
                    // again on each bind.
                    if (bitmapCache.get(functionItemKeyName1) == null) {
                        bitmap = AppConfigHelper.loadAssetBitmap(activity, path + functionItemKeyName1 + ".png");
                        if (bitmap != null)
                            bitmapCache.put(functionItemKeyName1, bitmap);
                    } else {
                        bitmap = bitmapCache.get(functionItemKeyName1);
                    }
                    // INVISIBLE rather than GONE keeps the image's space in the card.
                    if (bitmap == null) {
                        item_image.setVisibility(View.INVISIBLE);
                    } else {
                        item_image.setVisibility(View.VISIBLE);
                        item_image.setImageBitmap(bitmap);
                    }

                    item_image = (ImageView) convertView.findViewById(ViewIds.smart_choose_stock_image_2);
                    bitmap = null;
                    if (bitmapCache.get(functionItemKeyName2) == null) {
                        bitmap = AppConfigHelper.loadAssetBitmap(activity, path + functionItemKeyName2 + ".png");
                        if (bitmap != null)
                            bitmapCache.put(functionItemKeyName2, bitmap);
                    } else {
                        bitmap = bitmapCache.get(functionItemKeyName2);
                    }
                    if (bitmap == null) {
                        item_image.setVisibility(View.INVISIBLE);
                    } else {
                        item_image.setVisibility(View.VISIBLE);
                        item_image.setImageBitmap(bitmap);
                    }

                    // Each card builds the same bundle as the text-mode listener, using its own
                    // entry index (childPos*2 or childPos*2+1) read from the group list at tap
                    // time.
                    convertView.findViewById(ViewIds.smart_choose_stock_area_1).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            StockGroup group = groups.get(groupPos);

                            Bundle bundle = new Bundle();
                            bundle.putString("FunctionType", "EventManager");
                            bundle.putString("FunctionEvent", "WebAfterView");

                            Bundle config = new Bundle();
                            config.putString("functionItem", group.functionItems[childPos*2]);
                            config.putString("functionID", group.functionIds[childPos*2]);
                            config.putString("functionName", group.names[childPos*2]);
                            config.putString("eventFrom", eventSource);

                            bundle.putBundle("Config", config);
                            functionHost.loadState(bundle);
                        }
                    });

                    convertView.findViewById(ViewIds.smart_choose_stock_area_2).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            StockGroup group = groups.get(groupPos);

                            Bundle bundle = new Bundle();
                            bundle.putString("FunctionType", "EventManager");
                            bundle.putString("FunctionEvent", "WebAfterView");

                            Bundle config = new Bundle();
                            config.putString("functionItem", group.functionItems[childPos*2+1]);
                            config.putString("functionID", group.functionIds[childPos*2+1]);
                            config.putString("functionName", group.names[childPos*2+1]);
                            config.putString("eventFrom", eventSource);

                            bundle.putBundle("Config", config);
                            functionHost.loadState(bundle);
                        }
                    });
                }
                else {
                    convertView.findViewById(ViewIds.smart_choose_stock_area_1).setVisibility(View.VISIBLE);
                    // INVISIBLE keeps the second card's space in the row while showing only the
                    // first entry.
                    convertView.findViewById(ViewIds.smart_choose_stock_area_2).setVisibility(View.INVISIBLE);

                    final String name = groups.get(groupPos).names[childPos*2];

                    final String functionItemKeyName = groups.get(groupPos).functionItems[childPos*2] + "@" + groups.get(groupPos).functionIds[childPos*2];

                    ((TextView) convertView.findViewById(ViewIds.smart_choose_stock_text_1)).setText(name);
                    ImageView item_image = (ImageView) convertView.findViewById(ViewIds.smart_choose_stock_image_1);
                    Bitmap bitmap = null;
                    if (bitmapCache.get(functionItemKeyName) == null) {
                        bitmap = AppConfigHelper.loadAssetBitmap(activity, path + functionItemKeyName + ".png");
                        if (bitmap != null)
                            bitmapCache.put(functionItemKeyName, bitmap);
                    } else {
                        bitmap = bitmapCache.get(functionItemKeyName);
                    }
                    if (bitmap == null) {
                        item_image.setVisibility(View.INVISIBLE);
                    } else {
                        item_image.setVisibility(View.VISIBLE);
                        item_image.setImageBitmap(bitmap);
                    }

                    convertView.findViewById(ViewIds.smart_choose_stock_area_1).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            StockGroup group = groups.get(groupPos);

                            Bundle bundle = new Bundle();
                            bundle.putString("FunctionType", "EventManager");
                            bundle.putString("FunctionEvent", "WebAfterView");

                            Bundle config = new Bundle();
                            config.putString("functionItem", group.functionItems[childPos*2]);
                            config.putString("functionID", group.functionIds[childPos*2]);
                            config.putString("functionName", group.names[childPos*2]);
                            config.putString("eventFrom", eventSource);

                            bundle.putBundle("Config", config);
                            functionHost.loadState(bundle);
                        }
                    });
                }
            }
            else {
                // Text mode shows one row per entry with names[childPos] and a 16-unit icon.
                // childPos indexes names directly, so names must be at least as long as
                // functionIds, which sets the child count.
                RelativeLayout layout = null;
                LayoutInflater factory = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
                layout = (RelativeLayout) factory.inflate(LayoutRes.smart_choose_stock_expandablelistview_context, null);
                TextView tvName = (TextView) layout.findViewById(ViewIds.scs_tv_item_name);

                tvName.setText(groups.get(groupPos).names[childPos]);
                layout.setContentDescription(groups.get(groupPos).names[childPos]);
                ImageView image = (ImageView)layout.findViewById(ViewIds.scs_tv_item_icon);
                image.getLayoutParams().height = (int) DisplayUtil.scaleSize(activity, 16);
                image.getLayoutParams().width = (int) DisplayUtil.scaleSize(activity, 16);

                return layout;
            }

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Image mode packs two entries per row, rounding up: 4 entries give 2 rows and 5 give
            // 3. Text mode gives one row per entry.
            if(showImage) {
                if((this.groups.get(groupPosition).functionIds.length % 2) == 0) {
                    return this.groups.get(groupPosition).functionIds.length / 2;
                } else {
                    return this.groups.get(groupPosition).functionIds.length / 2 + 1;
                }
            }
            else
            {
                return this.groups.get(groupPosition).functionIds.length;
            }
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            LinearLayout layout = null;
            LayoutInflater factory = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
            // Each header is inflated fresh, colored with the skin's header background, and
            // labeled with the group title from getGroup.
            layout = (LinearLayout) factory.inflate(LayoutRes.smart_choose_stock_expandablelistview_header, parent, false);
            layout.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.HEADER_BACKGROUND));
            ((TextView) layout.findViewById(ViewIds.scs_tv_header)).setText((String) getGroup(groupPosition));

            return layout;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groups.get(groupPosition).groupTitle;
        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int arg0, int arg1) {
            return true;
        }

    }

    /**
     * Text-mode click handler: it passes the tapped entry's item, id and name, plus this screen's
     * event source, to functionHost.loadState as an EventManager "WebAfterView" request.
     */
    private class StockChildClickListener implements
            ExpandableListView.OnChildClickListener {

        private ArrayList<StockGroup> groups;

        /**
         * Constructor
         * */
        public StockChildClickListener(ArrayList<StockGroup> groups) {
            this.groups = groups;
        }

        @Override
        public boolean onChildClick(ExpandableListView parent, View v,
                                    int groupPosition, int childPosition, long id) {
            StockGroup group = groups.get(groupPosition);


            Bundle bundle = new Bundle();
            bundle.putString("FunctionType", "EventManager");
            bundle.putString("FunctionEvent", "WebAfterView");

            Bundle config = new Bundle();
            config.putString("functionItem", group.functionItems[childPosition]);
            config.putString("functionID", group.functionIds[childPosition]);
            config.putString("functionName", group.names[childPosition]);
            config.putString("eventFrom", eventSource);

            bundle.putBundle("Config", config);
            functionHost.loadState(bundle);

            // Returning false reports the click as not handled, so the list's default child-click
            // handling still runs.
            return false;
        }

    }

    /**
     * Pager over page views built in onCreateView. This adapter never creates pages; it only
     * attaches and detaches them, so each list keeps its adapter and expansion state across
     * swipes.
     */
    private class StockPageAdapter extends PagerAdapter {

        private ArrayList<View> views;
        private ArrayList<String> titles;

        public StockPageAdapter(ArrayList<View> vList, ArrayList<String> vTitle) {
            this.views = vList;
            this.titles = vTitle;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public int getCount() {
            // The page count comes from titles; views is only checked for null.
            if (views == null) {
                return 0;
            } else {
                return titles.size();
            }
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as its key, so an identity comparison
            // is enough.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; it stays in views so it can be reattached later.
            container.removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Returns the view as the page's key object, which isViewFromObject matches by
            // identity.
            container.addView(views.get(position), 0);
            return views.get(position);
        }
    }

    /**
     * Parallel arrays for one group: index j of names, functionItems and functionIds describes the
     * same entry. names comes from the group's _NAME2 property; the other two come from splitting
     * its _CODE2 entries at "@".
     */
    private class StockGroup {
        public String groupTitle;
        public String[] names;
        public String[] functionIds;
        public String[] functionItems;
    }

    @Override
    public void onHiddenChanged(boolean hidden){
        super.onHiddenChanged(hidden);
    }
}
