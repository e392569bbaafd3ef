/*
 * Hosts a set of option and warrant pages in a ViewPager, with a sliding tab strip above it and a
 * menu button in the action bar. Pages come from the "MENU_I18_Code2" codes and titles from the
 * matching "MENU_I18_Name2" names. Unknown codes are skipped so titles stay aligned with pages.
 * The selected tab index is saved in SettingsStore under "STOCK_OPTION_TAB_INDEX" and restored in
 * onCreate. Every selection, from a swipe, a tab tap or the initial restore, goes through
 * selectTab. selectTab saves the index and posts a message that the handler later uses to notify
 * the page, move the pager and refresh the adapter.
 */
package com.drateto.function;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.prefs2.SettingsStore;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.DratetoViewPager;
import com.drateto.widget.PagerSlidingTabStrip;

import java.util.ArrayList;

public class StockOptionFragment extends BaseStockFragment {

    public static boolean firstTabLoad = true;

    private View rootView;

    private TextView titleText;

    private String[] tabNames;
    private String[] tabCodes;

    private int selectedIndex;

    private DratetoViewPager viewPager;
    private StockOptionPagerAdapter pagerAdapter;
    private ArrayList<Fragment> fragments;
    private ArrayList<String> tabTitles;

    private final int maxTabs = 16;
    private final int defaultTab = 2;

    /**
     * Usable as a case label only because it is a final field initialized with a constant.
     */
    private final int switchMessageWhat = 1;

    /**
     * The handler is built when the fragment is constructed and runs on that thread's looper.
     * msg.arg1 carries the page index, and returning true marks the message as handled.
     */
    private Handler switchHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {

                case switchMessageWhat:

                    // Sends request code 1500 with result 0 and no Intent to the target page
                    // before it is shown. fragments must still be non-null here, which
                    // onDestroyView ensures by removing pending messages.
                    fragments.get(msg.arg1).onActivityResult(1500, 0, null);

                    viewPager.setCurrentItem(msg.arg1);

                    if (pagerAdapter != null) {

                        pagerAdapter.notifyDataSetChanged();

                    }

                    return true;

                default:

                    return false;

            }

        }

    });

    /**
     * Uses the child fragment manager passed in, so the pages are nested under this fragment.
     */
    private class StockOptionPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        public StockOptionPagerAdapter(androidx.fragment.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            super.destroyItem(container, position, object);

        }

        @Override
        public int getCount() {
            return fragments != null ? fragments.size() : 0;
        }

        @Override
        public int getItemPosition(Object object) {
            // -2 is PagerAdapter.POSITION_NONE, so each notifyDataSetChanged makes the pager treat
            // every page as moved and rebuild it, instead of keeping it in place.
            return -2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles != null ? tabTitles.get(position) : "";
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

    }

    /**
     * Persists the index first and switches pages only when the posted message is handled, after
     * the current call has returned. This is also true for the call at the end of onCreateView.
     */
    private void selectTab(int index) {

        SettingsStore settings = new SettingsStore(activity);

        settings.initDefault();
        settings.putInt("STOCK_OPTION_TAB_INDEX", index);

        selectedIndex = index;

        Message msg = Message.obtain();

        msg.arg1 = index;
        msg.what = switchMessageWhat;

        switchHandler.sendMessage(msg);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        tabNames = getStringArray2("MENU_I18_Name2");
        tabCodes = getStringArray2("MENU_I18_Code2");

        SettingsStore settings = new SettingsStore(activity);

        settings.initDefault();

        // Defaults to the first tab when nothing is saved; onCreateView clamps a saved value that
        // no longer fits.
        selectedIndex = settings.getInt("STOCK_OPTION_TAB_INDEX", 0);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        functionHost.setMenuEnabled(true);

        View view = inflater.inflate(LayoutRes.actionbar_normal_v2, container, false);

        Button leftButton = (Button)view.findViewById(ViewIds.left);

        leftButton.setBackgroundResource(DrawableRes.btn_menu);

        ((ViewGroup.MarginLayoutParams)leftButton.getLayoutParams()).leftMargin = DisplayUtil.getScaledPixels(activity, 5);
        ((ViewGroup.MarginLayoutParams)leftButton.getLayoutParams()).width = DisplayUtil.getScaledPixels(activity, 30);
        ((ViewGroup.MarginLayoutParams)leftButton.getLayoutParams()).height = DisplayUtil.getScaledPixels(activity, 30);

        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                functionHost.showMenu();
            }

        });

        titleText = (TextView)view.findViewById(ViewIds.text);

        titleText.setText(layoutProperties.getProperty("STOCK_INFO_TITLE", ""));

        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(view);

        rootView = inflater.inflate(LayoutRes.fragment_stock_option_v3, container, false);

        viewPager = (DratetoViewPager)rootView.findViewById(ViewIds.viewpager);

        fragments = new ArrayList<>();
        ArrayList<Integer> skippedTabs = new ArrayList<>();

        // A code that matches none of these branches adds no page. fragments can then be shorter
        // than tabNames, so its title is skipped to keep titles lined up with pages.
        for (int i = 0; i < tabCodes.length; i++) {

            if (tabCodes[i].equals("SOS")) {

                fragments.add(new StockOptionSosFragment());

            } else if (tabCodes[i].equals("SOT")) {

                fragments.add(new OptionTargetFragment());

            } else if (tabCodes[i].equals("WARRANT_FILTER")) {

                // stockIndex 3 chooses the alternative class for each of the three warrant pages.
                if (CommonInfo.stockIndex == 3) {
                    fragments.add(new WarrantFilterFragment2());
                } else {
                    fragments.add(new WarrantFilterFragment());
                }

            } else if (tabCodes[i].equals("WARRANT_HOT")) {

                if (CommonInfo.stockIndex == 3) {
                    fragments.add(new WarrantPopularRankFragment2());
                } else {
                    fragments.add(new WarrantPopularRankFragment());
                }

            } else if (tabCodes[i].equals("WARRANT_CALCULATOR")) {

                if (CommonInfo.stockIndex == 3) {
                    fragments.add(new WarrantCalculatorFragment2());
                } else {
                    fragments.add(new WarrantCalculatorFragment());
                }

            } else {

                skippedTabs.add(i);

            }

        }

        pagerAdapter = new StockOptionPagerAdapter(getChildFragmentManager());

        viewPager.setAdapter(pagerAdapter);

        // Drops the titles at skipped indexes, so title j belongs to page j. This assumes tabNames
        // lists names in the same order as tabCodes. getPageTitle returns "" while tabTitles is
        // still null between setAdapter and this loop.
        tabTitles = new ArrayList<>();

        for (int j = 0; j < tabNames.length; j++) {

            if (!skippedTabs.contains(j)) {
                tabTitles.add(tabNames[j]);
            }

        }

        PagerSlidingTabStrip pagerSlidingTabStrip = (PagerSlidingTabStrip)rootView.findViewById(ViewIds.tabs);

        pagerSlidingTabStrip.setViewPager(viewPager);
        pagerSlidingTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {
                selectTab(arg0);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

        });

        // A saved index can outlive the page list, for example a saved 4 when only 3 pages are
        // built, so it falls back to 0.
        if (selectedIndex >= fragments.size()) {
            selectedIndex = 0;
        }
        selectTab(selectedIndex);

        return rootView;

    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();

        // Cleared when the view is destroyed. Pending switch messages are dropped first, since
        // handling one after this point would dereference the null fragments list.
        switchHandler.removeMessages(switchMessageWhat);
        fragments = null;
        // Once both are null, getCount on a leftover adapter reference returns 0.
        pagerAdapter = null;

    }

}
