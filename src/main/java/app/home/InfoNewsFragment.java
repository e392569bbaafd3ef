/*
 * Shows a row of tabs over a pager of list fragments. onCreateView reads a comma-separated tab
 * configuration from encrypted preferences and builds five fixed tab titles from properties. It
 * also sets up the action bar, tab strip and pager, and creates the shared fragment list.
 * onActivityCreated posts a message, and its handler builds one PriceListFragment per
 * configuration entry, attaches the adapter and tab strip, and restores the last selected tab.
 * That tab index is written in onSaveInstanceState and read back in onCreate, so the handler must
 * run after all three earlier steps.
 */
package app.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.prefs2.EncryptedPreferences;

import com.drateto.function.ViewIds;
import com.drateto.function.LayoutRes;
import com.drateto.function.BaseStockFragment;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoViewPager;
import com.drateto.widget.SlidingTabLayout;

import java.util.ArrayList;

public class InfoNewsFragment extends BaseStockFragment {
    private ArrayList<Fragment> fragments;
    private ArrayList<String> tabNames;
    private DratetoButton managerButton;
    private View actionBarView, contentView;
    private TextView titleText;

    private String tabConfig;
    private String[] tabNamesArray;

    private SlidingTabLayout tabLayout;

    private DratetoViewPager contentViewPager;
    private NewsPagerAdapter pagerAdapter;

    private RelativeLayout refreshButton;

    private boolean loaded = false;
    /**
     * Index of the selected tab. It is kept across recreation under "informationUserLastTab", and
     * 0 means no tab to restore.
     */
    private int lastTab = 0;
    /**
     * Set while selectTab's scroll is in progress and cleared when the pager goes idle.
     */
    private boolean selectingTab = false;
    private int tabCount;

    private final int loadMessageWhat = 1;

    /**
     * Created without a Looper, so it uses the looper of the thread constructing the fragment.
     * Messages are handled on that thread after the current lifecycle call returns.
     */
    private Handler loadHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case loadMessageWhat:
                    // Clearing first keeps a repeated message from appending a second set of
                    // fragments to the shared list.
                    fragments.clear();

                    // One fragment per configuration entry. The default "N1,N2,N3,N4,N5,N6" gives
                    // 6 fragments, but there are only 5 titles, so NewsPagerAdapter.getCount shows
                    // 5 pages.
                    for (int i=0; i<tabCount; i++){
                        Fragment fragment = new PriceListFragment();
                        fragments.add(fragment);
                    }

                    tabNames = new ArrayList<String>();

                    for (int i=0;i<tabNamesArray.length;i++) {
                        tabNames.add(tabNamesArray[i]);
                    }

                    // The adapter holds the same fragments list object this handler filled, not a
                    // copy.
                    pagerAdapter = new NewsPagerAdapter(getChildFragmentManager(), fragments, tabNames);
                    contentViewPager.setAdapter(pagerAdapter);

                    // Restores the tab saved before recreation, scrolling the pager to it before
                    // the tab strip is bound.
                    if (lastTab != 0) {
                        selectTab(lastTab);
                    }

                    tabLayout.setViewPager(contentViewPager);
                    tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {
                            switch (state) {
                                // 0 is ViewPager.SCROLL_STATE_IDLE, the point where a programmatic
                                // tab scroll has finished.
                                case 0: // idle
                                    if (selectingTab) {
                                        selectingTab = false;
                                    }
                                    break;
                            }
                        }

                        @Override
                        public void onPageSelected(int position) {
                            // Routing through selectTab records the page in lastTab so it is
                            // saved. It also calls setCurrentItem again for the page already
                            // selected.
                            selectTab(position);
                        }
                    });

                    // True marks the load message as handled; any other message id falls through
                    // and returns false.
                    return true;
            }
            return false;
        }
    });

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Posted, not run inline, so the pager and tab strip are built only after this lifecycle
        // call returns.
        loadHandler.sendEmptyMessage(loadMessageWhat);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Present only when the fragment is being recreated. getInt returns 0 if the key was never
        // saved.
        if (savedInstanceState != null) {
            lastTab = savedInstanceState.getInt("informationUserLastTab");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The key must match the one read in onCreate.
        outState.putInt("informationUserLastTab", lastTab);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initDefault is called before the first getString on the preferences.
        EncryptedPreferences cryptPreference = new EncryptedPreferences(activity);
        cryptPreference.initDefault();

        layoutProperties = AppConfigHelper.getMessages(activity);
        stringProperties = AppConfigHelper.getConfig(activity);

        tabConfig = cryptPreference.getString("EasyChooseNewsList", "N1,N2,N3,N4,N5,N6");
        tabNamesArray = new String[] {
                layoutProperties.getProperty("InfoNewest", "最新新聞"),//最新新聞
                layoutProperties.getProperty("InfoSelfNews", "自選新聞"),//自選新聞
                layoutProperties.getProperty("InfoDayNews", "日歷新聞"),//日歷新聞
                layoutProperties.getProperty("InfoPointNews", "重點新聞"),//重點新聞
                layoutProperties.getProperty("InfoStockNews", "股市新聞") //股市新聞
        };

        // Only the number of entries is used here, for example 6 for the default string.
        tabCount = tabConfig.split(",").length;

        actionBarView = inflater.inflate(LayoutRes.easy_price_actionbar_layout, container, false);

        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(actionBarView);

        managerButton = (DratetoButton) actionBarView.findViewById(ViewIds.manager_btn);
        managerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle data = new Bundle();
                // Passes the raw configuration string to the event handler under the key
                // "InfoSort".
                data.putString("InfoSort", tabConfig.toString());
                sendFunctionEventTo("EventManager", "EditEasyManager",
                        data, false, 0, null);
            }
        });

        refreshButton = (RelativeLayout) actionBarView.findViewById(ViewIds.actionbar_pricerefresh_btn);
        // INVISIBLE hides the button but keeps its space in the action bar layout, unlike GONE.
        refreshButton.setVisibility(View.INVISIBLE);
        titleText = (TextView) actionBarView.findViewById(ViewIds.actionbar_price_title);
        DisplayUtil.setLabel(titleText, "資訊",
                (int) DisplayUtil.getScreenWidth(activity) / 3, (int) DisplayUtil.spToPx(activity, 18));

        contentView = inflater.inflate(LayoutRes.easy_selfpage_main_layout, container, false);
        tabLayout = contentView.findViewById(ViewIds.easytabs_self);

        tabLayout.setTabViewTextSize(DisplayUtil.spToPx(activity, 12));
        tabLayout.setTabPadding((int)DisplayUtil.spToPx(activity, 16), (int)DisplayUtil.spToPx(activity, 4),
                (int)DisplayUtil.spToPx(activity, 16), (int)DisplayUtil.spToPx(activity, 4));

        ViewGroup.LayoutParams params = tabLayout.getLayoutParams();
        // The tab strip's height is 30 sp converted to pixels, so it scales with the user's font
        // size.
        params.height = (int)DisplayUtil.spToPx(activity, 30);
        tabLayout.setLayoutParams(params);

        contentViewPager = contentView.findViewById(ViewIds.viewpagerCenter_self);

        // Created here so the load handler, which runs later, has a list to fill.
        fragments = new ArrayList<Fragment>();

        return contentView;
    }

    /**
     * Passes true to setCurrentItem for a smooth scroll. selectingTab stays true until the pager
     * reports idle.
     */
    private void selectTab(int position) {
        lastTab = position;
        selectingTab = true;
        contentViewPager.setCurrentItem(position, true);
    }

    /**
     * Serves pages from lists built by the load handler, so getItem only hands back a fragment
     * that already exists.
     */
    private class NewsPagerAdapter extends FragmentPagerAdapter {
        private FragmentManager fragmentManager;
        private ArrayList<Fragment> fragments;
        private ArrayList<String> tabTitles;

        public NewsPagerAdapter(FragmentManager fm, ArrayList<Fragment> fs, ArrayList<String> titles) {
            super(fm);

            fragmentManager = fm;
            fragments = fs;
            tabTitles = titles;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Position must be below the title count of 5. getCount keeps pager positions within
            // that bound.
            return tabTitles.get(position);
        }

        /**
         * The count is the smaller of the number of titles and the number of fragments, so every
         * position below it exists in both lists.
         */
        @Override
        public int getCount() {
            return fragments == null ? 0 : Math.min(fragments.size(), tabTitles.size());
        }

        @Override
        public Fragment getItem(int position) {

            // Returns the prebuilt fragment. FragmentPagerAdapter calls this only when the child
            // manager holds no fragment for the position.
            return fragments.get(position);
        }
    }
}
