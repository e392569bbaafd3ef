/*
 * Hosts a swipeable set of stock-screening pages behind a tab strip and a custom action bar,
 * building one child page per code read from app config. Tab changes, whether from swipes or code,
 * go through selectPage, which records lastTab and posts handler messages that sync the tab strip
 * and refresh the page at lastTab. On resume the fragment first picks a tab in restoreLastTab,
 * then passes a token and key to SmartStrategyStore.loadIfNewer and posts a refresh for that tab.
 * lastTab survives recreation through the instance-state Bundle.
 */
package com.drateto.function.mtksmart;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.function.BaseStockFragment;
import com.drateto.function.FinanceListManagerV2;
import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.DratetoViewPager;
import com.drateto.widget.PagerSlidingTabStrip;
import com.google.firebase.iid.FirebaseInstanceId;

import app.navigation.StockAppUtils;
import app.net.PacketCodec;
import app.net.Record;
import app.prefs2.EncryptedPreferences;

import java.util.ArrayList;

/**
 * 選股介面，以分頁顯示各選股頁面
 */
public class SmartChooseFragment extends BaseStockFragment {

    /**
     * Built from pageCodes in onCreateView, one page per code in the same order, so index i here
     * matches tab i.
     */
    private ArrayList<Fragment> pageFragments;
    private ArrayList<String> pageTitles;
    /**
     * Split on commas from config; the titles and codes must have the same count, since getCount
     * uses the titles while getItem indexes the fragments.
     */
    private String[] pageTitleNames;
    private String[] pageCodes;

    private DratetoViewPager viewPager;
    private View actionBarLayout;
    private View rootView;
    private PagerSlidingTabStrip tabStrip;
    private SmartPageAdapter pageAdapter;
    private DratetoActionBarButton backButton;
    private DratetoTextView titleText;
    private DratetoActionBarButton editButton;
    private DratetoActionBarButton addConditionButton;

    /**
     * -1 means no tab has been chosen yet, which makes restoreLastTab consult the saved
     * preference; after restoreLastTab runs it is always 0 or more.
     */
    private int lastTab = -1;
    /**
     * Set by selectPage and consumed by the next scroll-state change, so each selection yields one
     * extra MSG_REFRESH_CODE.
     */
    private boolean pendingTabSwitch = false;
    private PopupWindow popupWindow;
    private final int MSG_SELECT_TAB = 3;//恢復last tab
    private final int MSG_REFRESH_CODE = 5;//刷新目前頁面

    @Override
    public void onResume() {
        // The tab is restored before the refresh so that MSG_REFRESH_CODE, posted after any
        // MSG_SELECT_TAB, targets the restored lastTab.
        super.onResume();
        restoreLastTab();
        refreshSmartCode();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate; Bundle.getInt returns 0 if the key is absent.
        outState.putInt("RecordedUserLastTab", lastTab);
    }

    @Override
    protected void onDataReceived(Record record) {
        // Only records with a zero count trigger a reload; all other records are ignored.
        if (record.count == 0) {
            refreshSmartCode();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            lastTab = savedInstanceState.getInt("RecordedUserLastTab");
        }
        // Cleared so that onPageSelected reacts to swipes on this screen.
        FinanceListManagerV2.isGroupTitleShown = false;
    }

    private void selectPage(int position) {
        lastTab = position;
        pendingTabSwitch = true;
        // Smooth scrolling produces scroll-state changes, which turn pendingTabSwitch into one
        // MSG_REFRESH_CODE.
        viewPager.setCurrentItem(position, true);
        handler.sendEmptyMessage(MSG_SELECT_TAB);
    }

    //以連線的token(沒有時改用推播訂閱的token)載入選股資料，再刷新目前頁面
    private void refreshSmartCode() {
        PacketCodec codec = PacketCodec.getInstance();
        String apiKey = codec.getKey();
        String jwts = codec.getToken();
        // Both branches post the same refresh; they differ only in which token is passed.
        if (jwts == null) {
            SmartStrategyStore.loadIfNewer(FirebaseInstanceId.getInstance().getToken(), apiKey);
            handler.sendEmptyMessage(MSG_REFRESH_CODE);
        } else {
            SmartStrategyStore.loadIfNewer(jwts, apiKey);
            handler.sendEmptyMessage(MSG_REFRESH_CODE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        shouldRegister = true;
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with no parent because it becomes the action bar's custom view rather than part
        // of this fragment's layout.
        actionBarLayout = LayoutInflater.from(activity).inflate(LayoutRes.smart_choose_actionbar_layout, null);
        backButton = (DratetoActionBarButton) actionBarLayout.findViewById(ViewIds.actionbar_left);
        backButton.setText(layoutProperties.getProperty("BACK", ""));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing on the back stack it sends a "Menu" event with Back=false;
                // otherwise it pops one entry.
                if (getParentFragmentManager().getBackStackEntryCount()==0) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("Back",false);
                    sendEventManagerEvent("Menu", bundle);
                }
                else {
                    getParentFragmentManager().popBackStack();
                }
            }
        });

        titleText = (DratetoTextView) actionBarLayout.findViewById(ViewIds.actionbar_title);
        titleText.setTextSize(DisplayUtil.scaleTextSize(activity, 20));
        titleText.setGravity(Gravity.CENTER);
        titleText.setText(stringProperties.getProperty("SMART_CHOOSE_MAIN_TITLE", "選股"));
        editButton = (DratetoActionBarButton) actionBarLayout.findViewById(ViewIds.actionbar_smart_edit);
        // INVISIBLE rather than GONE keeps the button's space, so the centered title stays in
        // place.
        editButton.setVisibility(View.INVISIBLE);
        addConditionButton = (DratetoActionBarButton) actionBarLayout.findViewById(ViewIds.actionbar_smart_addnewcondition);
        addConditionButton.setVisibility(View.INVISIBLE);

        // 16: 顯示自訂的ActionBar畫面
        getActionBar().setDisplayOptions(16);
        getActionBar().setCustomView(actionBarLayout);

        layoutProperties = AppConfigHelper.getMessages(activity);
        stringProperties = AppConfigHelper.getConfig(activity);

        // Resets the host's state and makes it cancelable whenever the view is created.
        functionHost.resetState();
        functionHost.setCancelable(true);
        pageTitleNames = AppConfigHelper.getConfig(activity).getProperty("SMART_NAME", "自訂,精選,指標").split(",");
        pageCodes = AppConfigHelper.getConfig(activity).getProperty("SMART_CODE", "SmartCustomPage,SmartFeaturedPage,SmartIndexFlagPage").split(",");
        rootView = inflater.inflate(LayoutRes.smart_choose_main_layout, container, false);
        viewPager = (DratetoViewPager) rootView.findViewById(ViewIds.smartchoose_viewpager);
        pageFragments = new ArrayList<Fragment>();
        tabStrip = (PagerSlidingTabStrip) rootView.findViewById(ViewIds.tabs);

        // An unrecognised code still gets a tab, shown as a plain BaseStockFragment.
        for (int i = 0; i < pageCodes.length; i++) {
            pageFragments.add(createPage(pageCodes[i]));
        }
        pageTitles = new ArrayList<String>();
        for (int i = 0; i < pageTitleNames.length; i++) {
            pageTitles.add(pageTitleNames[i]);
        }
        // The child fragment manager is used because the pages are nested inside this fragment.
        pageAdapter = new SmartPageAdapter(getChildFragmentManager(), pageFragments, pageTitles);

        viewPager.setAdapter(pageAdapter);
        tabStrip.setViewPager(viewPager);
        // Added on every view creation and removed in onDestroyView, so a recreated view never has
        // two listeners.
        viewPager.addOnPageChangeListener(pageChangeListener);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewPager.removeOnPageChangeListener(pageChangeListener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private BaseStockFragment createPage(String pageCode) {

        if (pageCode.equals("SmartCustomPage")) {
            return new SmartChooseFragment2();
        } else if (pageCode.equals("SmartFeaturedPage")) {
            return new SmartChooseFragment3();
        } else if (pageCode.equals("SmartIndexFlagPage")) {
            return new ChartProvider();
        } else {
            return new BaseStockFragment();
        }

    }

    /**
     * FragmentPagerAdapter stores each page it adds in the manager under the tag
     * "android:switcher:<viewId>:<position>", which getPageView rebuilds to find a live page.
     */
    private class SmartPageAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> fragments;
        private ArrayList<String> titles;
        private FragmentManager fragmentManager;

        public SmartPageAdapter(FragmentManager fm, ArrayList<Fragment> fragments, ArrayList<String> titles) {
            super(fm);
            fragmentManager = fm;
            this.fragments = fragments;
            this.titles = titles;
        }

        @Override
        public int getCount() {
            // Returns zero when there is no fragment list; otherwise the title count decides how
            // many tabs are shown.
            return (fragments == null ? 0 : titles.size());
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        public BaseStockFragment getPageView(int position) {
            // findFragmentByTag returns null until the pager has added the page at that position.
            return (BaseStockFragment) fragmentManager.findFragmentByTag("android:switcher:" + ViewIds.smartchoose_viewpager + ":" + position);
        }
    }

    private void restoreLastTab() {
        // A set loaded flag is cleared here so that it causes only one jump to the custom page.
        // The loop has no break, so it picks the last matching index. With the default codes it
        // picks 0, and with no match it also falls back to 0.
        if (SmartStrategyStore.loaded) {
            SmartStrategyStore.loaded = false;
            int index = 0;
            for (int i = 0; i < pageCodes.length; i++) {
                if (pageCodes[i].equals("SmartCustomPage")) {
                    index = i;
                }
            }
            selectPage(index);
            return;
        }
        // Only runs when no tab is known; a saved tab from the Bundle skips the preference check.
        if (lastTab < 0) {
            EncryptedPreferences encryptedPreferences = new EncryptedPreferences(activity);
            encryptedPreferences.initDefault();
            // A non-empty value under selfChooseGroupKey sends the user to the first
            // SmartCustomPage tab. Otherwise lastTab becomes 0 without moving the pager, which
            // already starts on page 0.
            if (encryptedPreferences.contains(SmartStrategyStore.selfChooseGroupKey)
                    && !encryptedPreferences.getString(SmartStrategyStore.selfChooseGroupKey, "").isEmpty()) {
                int index = 0;
                for (int i = 0; i < pageCodes.length; i++) {
                    if (pageCodes[i].equals("SmartCustomPage")) {
                        index = i;
                        break;
                    }
                }
                selectPage(index);
            } else {
                lastTab = 0;
            }
        }
    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SELECT_TAB:
                    // Syncs the strip to lastTab and asks that page to refresh; break leads to
                    // return false, so the Handler's own handleMessage also runs.
                    tabStrip.setCurrentPage(lastTab);
                    pageAdapter.getPageView(lastTab).onRefresh();
                    break;
                case MSG_REFRESH_CODE:
                    // Passes fixed request and result codes with no data to the current page's
                    // onActivityResult, and returns true to mark the message as handled.
                    pageAdapter.getPageView(lastTab).onActivityResult(10, 100, null);
                    return true;
            }
            return false;
        }
    });

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Swipes are ignored while FinanceListManagerV2.isGroupTitleShown is true, so lastTab
            // and the page refresh are left unchanged.
            if (!FinanceListManagerV2.isGroupTitleShown) {
                selectPage(position);
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
            // Only the first state change after a selectPage call sends a refresh; clearing the
            // flag stops later states of the same scroll from sending more.
            if (pendingTabSwitch) {
                pendingTabSwitch = false;
                handler.sendEmptyMessage(MSG_REFRESH_CODE);
            }
        }
    };
}
