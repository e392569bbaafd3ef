/*
 * Builds a four-tab pager: a custom finance list, two finance lists for market types FF and NN,
 * and a search page. The tabs are titled from tabNames. onCreate reads the tab names and the
 * financeListManagerTag flag. onCreateView then sets up the action bar, creates one fragment per
 * tab into the fragments SparseArray and hands that array to TabPagerAdapter. Tab clicks and page
 * changes from the tab strip both go through selectPage. Unless the flag is set, the screen opens
 * on the second tab.
 */
package com.daltafen;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.finance.list.FinanceListFragment;
import app.finance.list.SearchFragment;

import com.drateto.function.BaseStockFragment;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.DratetoViewPager;
import com.drateto.widget.PagerSlidingTabStrip;

import java.util.ArrayList;

public class QuoteTabsFragment extends BaseStockFragment {

    private String[] tabNames;
    private DratetoViewPager viewPager;
    private View rootView;

    private SparseArray<Fragment> fragments;

    /**
     * This adapter is public and replaced with a new one on every onCreateView.
     */
    public TabPagerAdapter pagerAdapter;

    /**
     * Serves fragments that were built beforehand, looked up by position, rather than creating
     * them on demand. The constructor keeps the passed SparseArray and title list as references.
     */
    public class TabPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
        private SparseArray<Fragment> fragments;
        private ArrayList<String> titles;

        public TabPagerAdapter(FragmentManager fm, SparseArray<Fragment> fragments, ArrayList<String> titles) {
            super(fm);
            this.fragments = fragments;
            this.titles = titles;
        }

        @Override
        public int getCount() {
            // A null fragment array gives a pager with no pages.
            if (fragments == null)
                return 0;
            return fragments.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // 這個方法會在每次 notifyDataSetChanged() 時被呼叫
            // POSITION_NONE 代表 "這個物件需要被重新建立（移除）"
            return POSITION_NONE;
        }
        @Override
        public CharSequence getPageTitle(int position) {
            // The page count comes from fragments alone, so titles needs an entry for every
            // fragment index. Otherwise ArrayList.get throws.
            return titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            // The keys are 0 to 3 with no gaps, so the position equals the SparseArray key. A
            // missing key returns null.
            return fragments.get(position);
        }

    }

    protected Fragment currentFragment;
    /** The custom list of tab 0; MyDrateto.saveValue refreshes it. */
    public FinanceListFragment stockList;
    private Boolean useEmptyFragments = false;
    /**
     * This is set in onCreate and read in createFragment by unboxing. onCreate must therefore run
     * before onCreateView, because a null Boolean would throw.
     */
    private Boolean financeListFlag;
    /**
     * There is one entry per tab index, 0 to 3.
     */
    private Boolean[] pageEnabled = {true, true, true, true};

    /**
     * Builds the fragment for one tab, records it in currentFragment and stores it in fragments
     * under the same index. An index outside 0 to 3 matches no case, so the previous
     * currentFragment is stored again under that index.
     */
    private void createFragment(int index) {
        Bundle config = new Bundle();
        switch (index) {
            case 0:
                // Tab 0 is also kept in stockList so it can be refreshed from outside.
                currentFragment = stockList = new FinanceListFragment();

                config.putBoolean("showMyStockList", false);
                config.putBoolean("Custom", true);

                // When opened from the finance list manager, the caller's Gid, last position,
                // Back, Reset and query parameters are copied in. The Custom and showMyStockList
                // defaults set just above are overwritten.
                if (financeListFlag) {
                    config.putString("Gid", configBundle.getString("Gid"));
                    config.putInt("LastPostion", configBundle.getInt("LastPostion"));
                    config.putBoolean("Custom", configBundle.getBoolean("Custom"));
                    config.putBoolean("Back", configBundle.getBoolean("Back"));
                    config.putBoolean("Reset", configBundle.getBoolean("Reset"));
                    config.putBoolean("showMyStockList", configBundle.getBoolean("showMyStockList", false));
                    config.putParcelable("QueryStockBackParams", configBundle.getParcelable("QueryStockBackParams"));
                }

                currentFragment.setArguments(config);
                break;
            case 1:
                // Tabs 1 and 2 differ only in market type, FF or NN, and the function name passed
                // as arguments.
                currentFragment = new FinanceListFragment();

                config.putString("MarketType", "FF");
                config.putString("FunctionName", "近月");

                currentFragment.setArguments(config);
                break;
            case 2:
                currentFragment = new FinanceListFragment();

                config.putString("MarketType", "NN");
                config.putString("FunctionName", "次月");

                currentFragment.setArguments(config);
                break;
            case 3:
                // The search tab gets no arguments.
                currentFragment = new SearchFragment();
                break;
        }

        // Disabled pages are replaced by an empty fragment
        if (useEmptyFragments) {
            if (!pageEnabled[index]) {
                currentFragment = new Fragment();
            }
        }

        fragments.put(index, currentFragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tabNames = "自選報價,股期近一,股期近二,股票期貨".split(",");
        // The flag defaults to false when configBundle lacks the key.
        financeListFlag = configBundle.getBoolean("financeListManagerTag", false);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This screen can be cancelled, unlike the web view screens, which set it to false.
        functionHost.setCancelable(true);

        View actionbar = inflater.inflate(R.layout.csc_ssf_actionbar_style, container, false);
        DratetoActionBarButton mab = (DratetoActionBarButton) actionbar.findViewById(R.id.actionbar_left);
        mab.setText(stringProperties.getProperty("BACK", ""));
        mab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back pops the fragment manager's back stack rather than switching tabs.
                getFragmentManager().popBackStack();
            }
        });

        DratetoTextView mtv = (DratetoTextView) actionbar.findViewById(R.id.actionbar_title);
        mtv.setTextSize(DisplayUtil.getTextSize(activity, 20));
        mtv.setGravity(Gravity.CENTER);
        mtv.setText("股期王");

        // 16 is ActionBar.DISPLAY_SHOW_CUSTOM. It makes the bar show only the custom view set
        // next.
        getActionBar().setDisplayOptions(16);
        getActionBar().setCustomView(actionbar);

        rootView = inflater.inflate(R.layout.csc_ssf_main_layout, container, false);

        viewPager = (DratetoViewPager) rootView.findViewById(R.id.CFT_viewpager);
        fragments = new SparseArray<>();
        // tabNames has four entries, matching createFragment's cases 0 to 3 and the length of
        // pageEnabled.
        for (int i = 0; i < tabNames.length; i++) {
            createFragment(i);
        }

        ArrayList<String> titles = new ArrayList<>();
        for (int i = 0; i < tabNames.length; i++) {
            titles.add(tabNames[i]);
        }

        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), fragments, titles);

        viewPager.setAdapter(pagerAdapter);
        // The offscreen limit equals the page count, so the pager keeps every tab alive instead of
        // destroying far pages.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setPagingEnabled(false);

        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) rootView.findViewById(R.id.CFT_tabs);
        tabs.setViewPager(viewPager);
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float v, int offsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Page changes reported by the strip and tab clicks both route to selectPage.
                selectPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });

        tabs.setOnTabListener(new PagerSlidingTabStrip.OnTabListener() {
            @Override
            public void onTabClicked(int index) {
                selectPage(index);
            }
        });

        // With the flag unset the pager starts on tab 1, the FF list. Otherwise it stays on tab 0,
        // the custom list.
        if (!financeListFlag) {
            selectPage(1);
        }

        return rootView;
    }

    public void selectPage(int pageIndex) {
        viewPager.setCurrentItem(pageIndex);
    }


}
