/*
 * Shows market types as tabs in a ViewPager, with one TypePopupView page per type name. The code
 * and name lists come either from the "TW_Code_Invest"/"TW_Name_Invest" entries of the config
 * Properties, when the FromInvestAdd argument is set, or from
 * StockAppUtils.getAlertMarketCodeArrays. In mode 1 they are then cut down to a fixed set of
 * codes. The constructor must run loadSettings, initData and initViews in that order, since each
 * step reads what the one before it set. Picking a tab calls refresh on that page with its
 * position.
 */
package app.search;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.navigation.StockAppUtils;
import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

public class CustomPagerView extends View {
    // Layout components
    Activity activity;
    Bundle args;

    private View rootView;
    IFunction function;

    // View pager
    private ViewPager pager;
    private ContentPagerAdapter pagerAdapter;
    private ArrayList<View> pageViews;
    private ArrayList<String> tabTitles;

    private TypePopupView[] pages;

    // Temp flags
    private final boolean enabled = false;
    private final String tag = "BaseCustomViewV3";
    private final int maxWidth = 200;

    // Index of the selected type page
    private int selectedPage;

    private Properties settings;
    private Properties labels;

    private View parentView;

    private int tabHeight;
    private int iconSize;
    private int gapWidth;
    private int itemWidth;

    private String[] pageNames;
    private String[] codes;
    /**
     * Outer arrays sized to the final code count by initData; their rows stay null here.
     */
    private String[][] subCodes, subNames;

    /**
     * 1 turns on the allowed-code filter in initData; any other value keeps every code.
     */
    private int mode = 0;

    public CustomPagerView(Context context, IFunction function, View parentView, Bundle args, int mode) {
        super(context);

        activity = (Activity) context;
        this.args = args;
        this.function = function;
        this.mode = mode;
        this.parentView = parentView;

        loadSettings();

        initData();

        initViews();
    }
    /**
     * Walks codes and pageNames as parallel lists and keeps each pair whose code is in the allowed
     * list, preserving order. For example, codes {"01","05","HT"} with names {"A","B","C"} become
     * {"01","HT"} and {"A","C"}. Matching is exact, so a code with surrounding spaces is dropped.
     * pageNames must be at least as long as codes.
     */
    private void keepAllowedTabs() {
        List<String> keep = Arrays.asList("01", "02", "06", "HT", "42", "43", "44");

        List<String> finalCodes = new ArrayList<String>();
        List<String> finalPageNames = new ArrayList<String>();
        List<String> codeList = Arrays.asList(codes);
        List<String> pageNameList = Arrays.asList(pageNames);
        int len = codeList.size();

        for (int loop = 0; loop < len; loop++) {
            if (keep.contains(codeList.get(loop))) {
                finalCodes.add(codeList.get(loop));
                finalPageNames.add(pageNameList.get(loop));
            }
        }

        codes = finalCodes.toArray(new String[finalCodes.size()]);
        pageNames = finalPageNames.toArray(new String[finalPageNames.size()]);
    }

    /**
     * Refreshes the page with its own position and records it; no page is refreshed until the tab
     * strip reports a selection.
     */
    private void selectPage(int index) {
        pages[index].refresh(index);
        selectedPage = index;
    }

    private void loadSettings() {
        // labels ends up holding the config Properties, and initData reads the invest code and
        // name lists from it.
        settings = AppConfigHelper.getMessages(activity);
        labels = AppConfigHelper.getConfig(activity);
    }

    private void initData() {
        // Screen width less six 5dp gaps. If 5dp is 15px, a 1080px screen gives width 990, and if
        // 30dp is 90px, itemWidth is 247 and gapWidth is 990 - 247 - 90 = 653.
        int width = (int) (DisplayUtil.getScreenWidth(activity) - DisplayUtil.dpToPx(activity, 5) * 6);
        tabHeight = DisplayUtil.dpToPx(activity, 48);
        itemWidth = width / 4;
        iconSize = DisplayUtil.dpToPx(activity, 30);
        gapWidth = width - itemWidth - iconSize;

        if (args.getBoolean("FromInvestAdd")){
            // Each comma-separated list is trimmed only at its ends before splitting; codes and
            // pageNames are used as matching pairs by position.
            codes = labels.getProperty("TW_Code_Invest").trim().split(",");
            pageNames = labels.getProperty("TW_Name_Invest").trim().split(",");
        }else {
            String[] strAlertMarkeCode = StockAppUtils.getAlertMarketCodeArrays(activity, args.getBoolean("IsFromAlertSetting"));
            codes = strAlertMarkeCode[0].split(",");
            pageNames = strAlertMarkeCode[1].split(",");
        }

        // Filtering happens before the sub arrays are sized, so they match the kept codes.
        if (mode == 1){
            keepAllowedTabs();
        }

        int typeCount = codes.length;
        subCodes = new String[typeCount][];
        subNames = new String[typeCount][];
    }

    private void initViews() {
        // inflate layout of main page
        rootView = activity.getLayoutInflater().inflate(LayoutRes.type_content_v3, null);
        // create adapters of main page tabs
        int typePageCount = pageNames.length;
        int[] lengths = new int[typePageCount];
        for (int loop = 0; loop < typePageCount; loop++) {
            lengths[loop] = pageNames[loop].length();
        }

        // initial view pager of main page tabs
        pager = (ViewPager) rootView.findViewById(ViewIds.viewpager);
        pageViews = new ArrayList<View>();
        // The page count follows pageNames, while subCodes and subNames are sized from codes.
        pages = new TypePopupView[pageNames.length];

        for (int loop = 0; loop < typePageCount; loop++) {
            // Each page receives the shared parentView and args plus its own position.
            pages[loop] = new TypePopupView(activity, function,
                    parentView, args, loop);
            View view = pages[loop].getView();
            pageViews.add(view);
        }

        tabTitles = new ArrayList<String>();
        for (int index = 0; index < pageNames.length; index++) {
            tabTitles.add(pageNames[index]);
        }
        pagerAdapter = new ContentPagerAdapter(pageViews, tabTitles);

        // No starting item is set, so the pager opens on position 0.
        pager.setAdapter(pagerAdapter);

        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) rootView.findViewById(ViewIds.tabs);
        tabs.setViewPager(pager);
        tabs.setTextSize(14);
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                selectPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Get the root view to show
     *
     * @return android.view.View
     */
    public View getView() {
        return rootView;
    }

    // Adapter of this view pager
    private class ContentPagerAdapter extends PagerAdapter {
        private ArrayList<View> pageViews;
        private ArrayList<String> tabTitles;

        /**
         * Holds the caller's lists; tabTitles sets the count and pageViews supplies views by the
         * same position.
         */
        public ContentPagerAdapter(ArrayList<View> views, ArrayList<String> titles) {
            this.pageViews = views;
            this.tabTitles = titles;
        }

        // Destroy the item
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; it stays in pageViews for reuse by instantiateItem.
            container.removeView(pageViews.get(position));
        }

        // Return the number of the item
        @Override
        public int getCount() {
            if (pageViews == null) {
                return 0;
            } else {
                return tabTitles.size();
            }
        }

        // Get the title of the item
        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles.get(position);
        }

        // Initial the item by position
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Attaches the prebuilt page view and returns it as its own key, matched by identity
            // in isViewFromObject.
            container.addView(pageViews.get(position), 0);

            return pageViews.get(position);
        }

        // Return the relation between key(object from instantiateItem) and current view
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
