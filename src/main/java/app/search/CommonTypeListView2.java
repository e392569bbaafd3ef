/*
 * Builds a two-level tabbed list screen from one inflated layout. Each main title gets a
 * CommonTypeListView page in the main pager. When a page reports subtypes through subPageListener,
 * the main content is hidden and a second pager of CommonTypeListView pages is built in the
 * sub-content area. The static handleBackPress then reverses that switch on the most recently
 * built screen. Selecting a tab in either pager calls selectType on that page and posts
 * titleUpdater to refresh the action bar title.
 */
package app.search;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.events.FunctionListener;
import app.ui.colors.ThemeColors;
import com.drateto.function.DrawableRes;
import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.PagerSlidingTabStrip;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Properties;

public class CommonTypeListView2 extends View {
    // Layout components
    protected Activity activity;
    protected Bundle args;
    private TextView titleView;

    /**
     * Each instance keeps its own view. handleBackPress() sees the view of the most recently built
     * instance through a weak reference.
     */
    private View rootView;
    /**
     * Static, so it is shared across instances and only the last call to initViews is reachable;
     * the weak reference lets a discarded screen be collected, after which handleBackPress finds
     * null.
     */
    private static WeakReference<View> lastRootView;
    protected IFunction function;
    private DratetoButton backButton;

    // View pager for main page tabs
    private ViewPager mainPager;
    private ListPagerAdapter pagerAdapter;
    private ArrayList<View> pageViews;
    private ArrayList<String> titles;
    // View pager for sub tabs
    private ViewPager subPager;
    private ArrayList<View> subPageViews;
    private ArrayList<String> subPageTitles;

    /**
     * Parallel to pageViews: pages[i] produced pageViews.get(i), so pager positions index both.
     */
    private CommonTypeListView[] pages;
    /**
     * Rebuilt from scratch each time subPageListener fires, replacing any earlier sub pages.
     */
    private CommonTypeListView[] subPages;

    private FrameLayout progressLayout;

    private final String viewTag = "BaseCommonTypeListView";
    private static FunctionListener functionListener;

    // Temp flags
    private final boolean disabledFlag = false;
    private final int progressSize = 36;
    private final int maxHeight = 200;
    private final String overlayColor = "#77000000";

    private int pageIndex = 0;
    // Index of the current type page
    private int initialPage = 0;

    private boolean enabled;

    private Handler handler = new Handler();

    private int subPageIndex = 0;

    protected Properties settings;
    protected Properties labels;

    /**
     * Posted through handler rather than run inline, so the title changes after the current
     * page-change callback returns. It always shows titleArray[initialPage], the main-page index,
     * even when a sub tab was selected.
     */
    private Runnable titleUpdater = new Runnable() {
        @Override
        public void run() {
            // Update title text
            DisplayUtil.setAutoFitText(titleView, titleArray[initialPage], (int) (DisplayUtil.getScreenWidth(activity) / 2.0F),
                    DisplayUtil.dpToPx(activity, 16), SkinUtility.getSkinColor(ThemeColors.ACTIONBAR_TEXT));
        }
    };

    private String titleArray[];
    private String subCodes[];

    /**
     * selectedIndex must be a valid index into titleArray, because initViews reads
     * titleArray[initialPage] and pages[initialPage] right away.
     */
    public CommonTypeListView2(Activity activity, IFunction function, Bundle args, String subCodes[], String titleArray[],
                               int selectedIndex, boolean enabled) {
        super(activity);

        this.activity = activity;
        this.function = function;
        this.args = args;
        this.titleArray = titleArray;
        this.subCodes = subCodes;
        this.initialPage = selectedIndex;
        this.enabled = enabled;

        // Must run before initViews, which reads labels.getProperty("CLOSE") for the back button
        // text.
        loadSettings();

        initViews();
    }

    public static void setListener(FunctionListener listener) {
        functionListener = listener;
    }

    /**
     * The pager's current item, not the position argument, decides which sub page is selected;
     * both end up in subPageIndex. The page receives its own index, e.g. sub tab 1 calls
     * subPages[1].selectType(1).
     */
    private void onSubPageSelected(int position) {
        subPageIndex = position;
        int index = subPager.getCurrentItem();

        subPages[index].selectType(index);
        subPageIndex = index;

        handler.post(titleUpdater);
    }
    /**
     * Same flow as onSubPageSelected for the main pager. It must run only after mainPager has an
     * adapter, since pages[index] is read from getCurrentItem().
     */
    private void onPageSelected(int position) {
        initialPage = position;
        int index = mainPager.getCurrentItem();

        pages[index].selectType(index);
        initialPage = index;

        handler.post(titleUpdater);
    }

    /**
     * Handed to every main and sub page, so a sub page reporting further subtypes rebuilds the sub
     * pager in place with the new titles and codes.
     */
    private CommonTypeListView.OnSelectListener subPageListener = new CommonTypeListView.OnSelectListener() {
        @Override
        public void onSelect(String[] subTitles, String[] sub_codes, int subSelectedIndex) {
            // Show subtypes
            rootView.findViewById(ViewIds.content).setVisibility(View.GONE);

            // Stored before the pager exists so setCurrentItem and the explicit onSubPageSelected
            // call below start on the entry the page asked for.
            subPageIndex = subSelectedIndex;

            // create pages of sub tabs
            int subPageCount = subTitles.length;

            subPager = (ViewPager) rootView.findViewById(ViewIds.subviewpager);
            rootView.findViewById(ViewIds.subcontent).setVisibility(View.VISIBLE);

            subPageViews = new ArrayList<View>();
            // sub_codes is given in full to every sub page. Each sub page receives its own
            // position as the selected index.
            subPages = new CommonTypeListView[subTitles.length];
            for (int loop = 0; loop < subPageCount; loop++) {
                subPages[loop] = new CommonTypeListView(activity, function, args, sub_codes,
                        subTitles, loop,enabled, subPageListener);
                View view = subPages[loop].getView();
                subPageViews.add(view);
            }

            subPageTitles = new ArrayList<String>();
            for (int loop = 0; loop < subTitles.length; loop++) {
                subPageTitles.add(subTitles[loop]);
            }
            // Reassigns the shared pagerAdapter field to the sub adapter; the main pager keeps the
            // adapter it was given in initViews.
            pagerAdapter = new ListPagerAdapter(subPageViews, subPageTitles);

            subPager.setAdapter(pagerAdapter);
            subPager.setCurrentItem(subPageIndex);

            // initial view pager of sub tabs
            PagerSlidingTabStrip subTabs = (PagerSlidingTabStrip) rootView.findViewById(ViewIds.subtabs);
            subTabs.setViewPager(subPager);
            subTabs.setTextSize(14);
            subTabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    onSubPageSelected(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

            // Called directly because the listener set above only fires on later changes, so the
            // starting sub page would otherwise never get selectType.
            onSubPageSelected(subPageIndex);

            subTabs.setCurrentPage(subPageIndex);
        }
    };

    /**
     * Returns false when it consumed the back press by leaving the sub-type view and showing the
     * main content again. It returns true when there is no live screen or no sub view is visible,
     * so the caller can handle back itself.
     */
    public static boolean handleBackPress() {
        View rootView = lastRootView != null ? lastRootView.get() : null;
        if (rootView != null && rootView.findViewById(ViewIds.subcontent).getVisibility() == View.VISIBLE) {
            rootView.findViewById(ViewIds.subcontent).setVisibility(View.GONE);
            rootView.findViewById(ViewIds.content).setVisibility(View.VISIBLE);

            return false;
        } else {
            return true;
        }
    }

    private void loadSettings() {
        settings = AppConfigHelper.getConfig(activity);
        labels = AppConfigHelper.getMessages(activity);
    }

    /**
     * Builds the main pager, tab strip and action bar on a new inflated root. It records that root
     * in lastRootView so handleBackPress can reach it.
     */
    private void initViews() {
        // inflate layout of main page
        rootView = activity.getLayoutInflater().inflate(LayoutRes.type_list_viewpager_v3, null);
        lastRootView = new WeakReference<View>(rootView);
        rootView.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors.PAGE_BACKGROUND));

        // set progress bar size
        progressLayout = (FrameLayout) rootView.findViewById(ViewIds.progress_bar_layout);
        progressLayout.setBackgroundColor(Color.parseColor(overlayColor));
        // The progress bar is forced to a square of progressSize (36) dp on each side.
        progressLayout.findViewById(ViewIds.progress_bar).getLayoutParams().width = DisplayUtil.dpToPx(activity, progressSize);
        progressLayout.findViewById(ViewIds.progress_bar).getLayoutParams().height = DisplayUtil.dpToPx(activity, progressSize);

        // configure components of action bar
        View actionbar = rootView.findViewById(ViewIds.actionbar);

        DratetoButton icon = (DratetoButton) actionbar.findViewById(ViewIds.actionbar_icon);
        icon.getLayoutParams().width = DisplayUtil.dpToPx(activity, 32);
        icon.getLayoutParams().height = DisplayUtil.dpToPx(activity, 32);
        icon.setBackgroundResource(DrawableRes.btn_back_2);

        icon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        titleView = (TextView) actionbar.findViewById(ViewIds.actionbar_title);
        // The title may use up to half the screen width at 16dp; the close button below gets a
        // quarter of the width at 14dp.
        DisplayUtil.setAutoFitText(titleView, titleArray[initialPage], (int) (DisplayUtil.getScreenWidth(activity) / 2.0F),
                DisplayUtil.dpToPx(activity, 16), SkinUtility.getSkinColor(ThemeColors.ACTIONBAR_TEXT));

        backButton = (DratetoButton) actionbar.findViewById(ViewIds.actionbar_back);
        DisplayUtil.setAutoFitText(backButton, labels.getProperty("CLOSE"), (int) (DisplayUtil.getScreenWidth(activity) / 4.0F),
                DisplayUtil.dpToPx(activity, 14), SkinUtility.getSkinColor(ThemeColors.ACTIONBAR_TEXT));
        backButton.getLayoutParams().height = DisplayUtil.dpToPx(activity, 30);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // create adapters of main page tabs
        int typePageCount = titleArray.length;

        mainPager = (ViewPager) rootView.findViewById(ViewIds.viewpager);
        pageViews = new ArrayList<View>();
        pages = new CommonTypeListView[titleArray.length];
        for (int loop = 0; loop < typePageCount; loop++) {
            // Every main page gets the full subCodes and titleArray plus its own position as the
            // selected index.
            pages[loop] = new CommonTypeListView(activity, function, args, subCodes,
                    titleArray, loop,enabled, subPageListener);
            View view = pages[loop].getView();
            pageViews.add(view);
        }

        titles = new ArrayList<String>();
        for (int index = 0; index < titleArray.length; index++) {
            titles.add(titleArray[index]);
        }
        pagerAdapter = new ListPagerAdapter(pageViews, titles);

        // initial view pager of main page tabs
        mainPager.setAdapter(pagerAdapter);
        // With four titles and selectedIndex 2, the pager opens on position 2, then
        // onPageSelected(2) calls pages[2].selectType(2) and posts titleArray[2] as the title.
        mainPager.setCurrentItem(initialPage);

        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) rootView.findViewById(ViewIds.tabs);
        tabs.setViewPager(mainPager);
        tabs.setTextSize(14);
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                CommonTypeListView2.this.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The page-change listener is only attached to the tab strip, so the initial page is
        // selected explicitly here.
        onPageSelected(initialPage);

        tabs.setCurrentPage(initialPage);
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
    private class ListPagerAdapter extends PagerAdapter {
        private ArrayList<View> pageViews;
        private ArrayList<String> tabTitles;

        /**
         * Keeps the caller's lists rather than copies; both must have the same length, since
         * getCount uses titles but instantiateItem indexes views.
         */
        public ListPagerAdapter(ArrayList<View> views, ArrayList<String> titles) {
            this.pageViews = views;
            this.tabTitles = titles;
        }

        // Destroy the item
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view stays in pageViews, so instantiateItem can add the same prebuilt view again
            // when the page scrolls back into range.
            container.removeView(pageViews.get(position));
        }

        // Return the number of the item
        @Override
        public int getCount() {
            // A null pageViews reports zero pages; otherwise the count comes from tabTitles.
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
            // Pages are built in advance, so this only attaches the existing view and returns it
            // as its own key, which isViewFromObject matches by identity.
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
