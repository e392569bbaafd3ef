/*
 * Builds a five-tab price screen: a custom action bar with a title, a tab strip and a pager whose
 * pages are one MarketStrengthFragment and four PriceListFragment instances created in the
 * constructor. onCreateView inflates the views and the tab titles. onActivityCreated sets each
 * list's source type and posts loadMessage, and the handler then fills the page list, attaches a
 * TabPagerAdapter, reapplies lastTab and links the strip to the pager. lastTab is written to the
 * instance-state bundle under "RecordedUserLastTab" and read back in onCreate.
 */
package com.drateto.function.mtkeasy;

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

import com.drateto.function.BaseStockFragment;
import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoViewPager;
import com.drateto.widget.SlidingTabLayout;

import java.util.ArrayList;

import app.home.MarketStrengthFragment;

public class PriceTabFragment extends BaseStockFragment{
    private View rootView,
                actionBarView;
    private TextView titleView;
    private DratetoButton managerButton;

    private DratetoViewPager viewPager;
    private SlidingTabLayout tabLayout;
    private TabPagerAdapter pagerAdapter;
    private String[] tabTitles;
    private ArrayList<String> tabTitleList;
    private ArrayList<Fragment> fragments;

    private MarketStrengthFragment stockFragment;
    /**
     * rankFragment is given the grouped ranking mode and the other three the flat index mode, in
     * onActivityCreated.
     */
    private PriceListFragment rankFragment, internationalFragment, exchangeFragment,originalFragment;

    private RelativeLayout refreshButton;

    private final boolean enabled=false;

    private int lastTab=0;
    /**
     * Set by selectTab and cleared once the pager's scroll state returns to idle, which is 0.
     */
    private boolean tabSwitching=false;

    public PriceTabFragment(){
        stockFragment = new MarketStrengthFragment();
        rankFragment=new PriceListFragment();
        internationalFragment=new PriceListFragment();
        exchangeFragment = new PriceListFragment();
        originalFragment=new PriceListFragment();
    }

    /**
     * Records the tab so that onSaveInstanceState persists it, then scrolls the pager to that page
     * with animation.
     */
    private void selectTab(int selection){
        lastTab = selection;
        tabSwitching = true;
        viewPager.setCurrentItem(selection,true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in onCreate, or the restored tab falls back to 0.
        outState.putInt("RecordedUserLastTab", lastTab);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The source types are set before the pager is attached in handleMessage, so each
        // PriceListFragment already has its type when its own onCreateView runs.
        rankFragment.setSourceType(PriceListFragment.SourceType.Type_Group);
        internationalFragment.setSourceType(PriceListFragment.SourceType.Type_Index);
        exchangeFragment.setSourceType(PriceListFragment.SourceType.Type_Index);
        originalFragment.setSourceType(PriceListFragment.SourceType.Type_Index);
        // Deferred through the handler, so the page setup runs as a later message on the handler's
        // looper, after this callback returns.
        handler.sendEmptyMessage(loadMessage);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pager does not exist yet, so the restored tab is applied later in handleMessage.
        if(savedInstanceState != null)lastTab = savedInstanceState.getInt("RecordedUserLastTab");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutProperties= AppConfigHelper.getMessages(this.activity);
        stringProperties=AppConfigHelper.getConfig(this.activity);
        // These five titles are in the same order as the pages added in handleMessage, and the
        // adapter takes its page count from this list.
        tabTitles=new String[]{
                layoutProperties.getProperty("EASY_TWSTOCK","台股"),
                layoutProperties.getProperty("EASY_RANK","排行"),
                layoutProperties.getProperty("EASY_INTERNATIONAL","國際指數"),
                layoutProperties.getProperty("EASY_EXCHANGE","外匯"),
                layoutProperties.getProperty("EASY_ORIGINAL","原物料")
        };

        actionBarView = inflater.inflate(LayoutRes.easy_price_actionbar_layout, container, false);
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(actionBarView);

        managerButton = (DratetoButton) actionBarView.findViewById(ViewIds.manager_btn);

        titleView = (TextView) actionBarView.findViewById(ViewIds.actionbar_price_title);

        // The title is limited to one third of the screen width, at 18sp converted to pixels.
        DisplayUtil.setupTitle(titleView,"行情",(int)DisplayUtil.getScreenWidth(activity)/3,(int) DisplayUtil.spToPx(activity,18));

        refreshButton = (RelativeLayout) actionBarView.findViewById(ViewIds.actionbar_pricerefresh_btn);

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        rootView=inflater.inflate(LayoutRes.easy_selfpage_main_layout, container,false);
        tabLayout = (SlidingTabLayout) rootView.findViewById(ViewIds.easytabs_self);

        tabLayout.setTabViewTextSize(DisplayUtil.spToPx(activity,12));
        // Padding is 20sp left and right and 4sp top and bottom, each converted to pixels.
        tabLayout.setTabPadding((int)DisplayUtil.spToPx(activity,20),(int)DisplayUtil.spToPx(activity,4),(int)DisplayUtil.spToPx(activity,20),(int)DisplayUtil.spToPx(activity,4));
        ViewGroup.LayoutParams tabslp = tabLayout.getLayoutParams();
        // The strip height is fixed at 30sp converted to pixels, overriding the layout's value.
        tabslp.height = (int) DisplayUtil.spToPx(activity, 30);
        tabLayout.setLayoutParams(tabslp);

        viewPager = (DratetoViewPager) rootView.findViewById(ViewIds.viewpagerCenter_self);

        // Left empty here; it is filled only when loadMessage is handled.
        fragments = new ArrayList<Fragment>();

        return this.rootView;
    }

    /**
     * loadMessage is the only message the handler acts on; any other message returns false.
     */
    private final int loadMessage=1;
    // builds the tab pages once the views exist
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch(msg.what){
                case loadMessage:
                    // Clearing first keeps the list at exactly five pages if the message is
                    // handled more than once.
                    fragments.clear();
                    fragments.add(stockFragment);
                    fragments.add(rankFragment);
                    fragments.add(internationalFragment);
                    fragments.add(exchangeFragment);
                    fragments.add(originalFragment);

                    tabTitleList = new ArrayList<String>();
                    for (int i =0;i<tabTitles.length;i++)
                        tabTitleList.add(tabTitles[i]);
                    // The child fragment manager is used because the pages are nested inside this
                    // fragment.
                    pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), fragments, tabTitleList);

                    viewPager.setAdapter(pagerAdapter);

                    // Page 0 is already the pager's first page, so only a restored nonzero tab
                    // needs selecting.
                    if(lastTab!=0)selectTab(lastTab);

                    tabLayout.setViewPager(viewPager);

                    tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        }

                        @Override
                        public void onPageSelected(int position) {
                            // Every page change goes through selectTab, so lastTab always tracks
                            // the page now shown.
                            selectTab(position);
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {
                            if(tabSwitching && state == 0) {
                                tabSwitching = false;
                            }
                        }
                    });

                        return true;
            }
            return false;
        }
    });

    private class TabPagerAdapter extends FragmentPagerAdapter{
        private ArrayList<Fragment> fragments;
        private ArrayList<String> titles;
        private FragmentManager fragmentManager;
        public TabPagerAdapter(FragmentManager fm, ArrayList<Fragment> fgs,
                               ArrayList<String> ts) {
            super(fm);
            fragmentManager = fm;
            fragments = fgs;
            titles = ts;
        }

        @Override
        public int getCount() {
            // getCount counts titles while getItem indexes fragments; both hold five entries here,
            // so every position maps to a page.
            if(fragments==null) return 0;
            return titles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

}
