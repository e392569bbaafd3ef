/*
 * Shows one preview page per entry in CommonInfo.showModes in a ViewPager with tabs, so the user
 * can pick a display mode. Each page view carries its mode value as its view id, and that id is
 * how a page position becomes a mode. Selecting a tab at once writes the mode to the encrypted
 * ShowMode preference and to CommonInfo.stockIndex. The right action-bar button saves it again,
 * shows a toast, logs a changeShowMode event with the mode on entry and the new mode, and pops the
 * back stack. The left button and the back key instead go through goBack, which logs the same
 * event and picks the destination from configBundle flags.
 */
package com.drateto.function;

import app.settings.LayoutIds;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.legacy.widget.Space;
import androidx.viewpager.widget.PagerAdapter;

import app.navigation.BehaviorUtility;
import app.prefs2.EncryptedPreferences;
import theme.ThemeColor;

import com.google.android.material.tabs.TabLayout;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import app.prefs.PrefKeys;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTabLayoutV2;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.DratetoViewPager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowModeSwitchFragment extends BaseStockFragment {
    private View rootView;
    private DratetoViewPager viewPager;
    private DratetoTabLayoutV2 tabLayout;
    private ModePagerAdapter pagerAdapter;
    /**
     * modeViews and tabTitles line up with CommonInfo.showModes index by index.
     */
    private ArrayList<View> modeViews;
    private ArrayList<String> tabTitles;
    private String[] tabNames;
    /**
     * tabIndex is a page position into modeViews, not a mode value.
     */
    private int tabIndex , originalShowMode;
    private int[] defaultShowMultiMode;
    private final boolean DEBUG = false;
    private final String TAG = "StockDetalModeSwitch";
    private boolean isFromSystemSetting ;

    /**
     * tabTitles is saved here, but onCreateView rebuilds it from CommonInfo.showModes every time
     * the view is created, so the restored list never reaches the adapter.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Every value is saved under the key onCreate reads it back from. isFromSystemSetting uses
        // isSystemSettingCome, the same key onCreate reads from configBundle on first creation.
        super.onSaveInstanceState(outState);
        outState.putStringArray("tabNames", tabNames);
        outState.putInt("tabIndex", tabIndex);
        outState.putStringArrayList("tabTitles", tabTitles);
        outState.putIntArray("defaultShowMultiMode" , defaultShowMultiMode);
        outState.putBoolean("isSystemSettingCome", isFromSystemSetting);
        outState.putInt("originalShowMode", originalShowMode);
    }

    /**
     * On first creation it reads the tab names from SYSTEM_SETTING_CUSTOM, tabIndex from the
     * ShowMode preference, the entry flag from configBundle and the current global mode. On
     * re-creation it restores all of these from the bundle. onCreateView later replaces tabIndex
     * with the position that matches CommonInfo.stockIndex.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        stringProperties = AppConfigHelper.getConfig(activity);
        layoutProperties = AppConfigHelper.getMessages(activity);
        EncryptedPreferences encryptedPreferences = new EncryptedPreferences(activity);
        encryptedPreferences.initDefault();
        if (savedInstanceState == null) {
            tabNames = stringProperties.getProperty("SYSTEM_SETTING_CUSTOM").split(",");
            tabIndex = encryptedPreferences.getInt("ShowMode",0);
            defaultShowMultiMode = new int[]{0,1,2,3};
            isFromSystemSetting = configBundle.getBoolean("isSystemSettingCome" , false);
            originalShowMode = CommonInfo.stockIndex;
        } else {
            tabNames = savedInstanceState.getStringArray("tabNames");
            tabIndex = savedInstanceState.getInt("tabIndex");
            tabTitles = savedInstanceState.getStringArrayList("tabTitles");
            defaultShowMultiMode =  savedInstanceState.getIntArray("defaultShowMultiMode");
            isFromSystemSetting = savedInstanceState.getBoolean("isSystemSettingCome");
            // If the bundle lacks the key, the current global mode is used instead.
            originalShowMode = savedInstanceState.getInt("originalShowMode", CommonInfo.stockIndex);
        }
        // originalShowMode reflects the global mode in force when this screen was first entered.
    }

    /**
     * Builds the custom action bar, hides the bottom menu, creates one page per mode and selects
     * the page for the current mode.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View customActionbarView = inflater.inflate(LayoutIds.actionbar_mode,
                container, false);

        TextView actionbarLeftButton = (TextView) customActionbarView
                .findViewById(ViewIds.actionbar_left);
        actionbarLeftButton.setVisibility(View.VISIBLE);
        actionbarLeftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                DisplayUtil.dpToPx(getContext(), 16));
        actionbarLeftButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.ACTION_BAR_TEXT));
        actionbarLeftButton
                .setText(layoutProperties.getProperty("CONFIRM", ""));
        Drawable icon = null;
        icon = activity.getResources().getDrawable(
                DrawableRes.stockinfo_back_btn);
        // setCompoundDrawables draws with the drawable's own bounds, so the icon is given a 25 dp
        // square first; without bounds it would not show.
        icon.setBounds(0, 0, DisplayUtil.dpToPx(activity, 25),
                DisplayUtil.dpToPx(activity, 25));

        actionbarLeftButton.setCompoundDrawables(icon, null, null, null);
        // The left button saves nothing. Any mode picked by tab selection stays in effect anyway,
        // because onTabSelected has already stored it.
        actionbarLeftButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        DratetoActionBarButton actionbarRightButton = (DratetoActionBarButton) customActionbarView
                .findViewById(ViewIds.actionbar_right);
        actionbarRightButton.setText(layoutProperties.getProperty("FINISH", ""));
        actionbarRightButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                EncryptedPreferences encryptedPreferences = new EncryptedPreferences(activity);
                encryptedPreferences.initDefault();
                // getId() holds the mode value from CommonInfo.showModes (set in onCreateView),
                // not the page position. For showModes {0,2,3} on page 1, this stores 2.
                encryptedPreferences.putInt("ShowMode", modeViews.get(tabIndex).getId());
                CommonInfo.stockIndex = modeViews.get(tabIndex).getId();
                ToastUtil.showMessage(activity, layoutProperties.getProperty("STOCK_DETAIL_MODE_SWITCH_TITLE") +  layoutProperties.getProperty("FINISH"));

                // put with a non-null name and an int value succeeds; the catch is only there
                // because put declares the checked JSONException.
                JSONObject properties = new JSONObject();
                try {
                    properties.put("from", originalShowMode);
                    properties.put("to", CommonInfo.stockIndex);
                } catch (JSONException e){
                    e.printStackTrace();
                }
                BehaviorUtility.getInstance().queueEvent("changeShowMode", properties);

                // Mode 3 leads to the custom settings screen. When the screen was entered from
                // system settings, one pop returns there. Otherwise two back-stack entries are
                // popped and the EventManager SystemSettingCustom state is loaded. Any other mode
                // pops once.
                if (CommonInfo.stockIndex == 3){
                    if(isFromSystemSetting){
                        getParentFragmentManager().popBackStack();
                    }else{
                        getParentFragmentManager().popBackStack();
                        getParentFragmentManager().popBackStack();
                        Bundle b = new Bundle();
                        b.putString("FunctionType", "EventManager");
                        b.putString("FunctionEvent", "SystemSettingCustom");
                        functionHost.loadState(b);
                    }
                }else{
                    getParentFragmentManager().popBackStack();
                }


            }
        });

        DratetoTextView title = (DratetoTextView) customActionbarView
                .findViewById(ViewIds.actionbar_title);
        title.setTextSize(DisplayUtil.dpToPx(activity, 20));
        title.setGravity(Gravity.CENTER);
        title.setText(layoutProperties.getProperty("STOCK_DETAIL_MODE_SWITCH_TITLE"));

        this.getActionBar().setDisplayOptions(16);
        this.getActionBar().setCustomView(customActionbarView);

        this.functionHost.setBottomMenuVisible(false);

        rootView = inflater.inflate(LayoutIds.fragment_stock_detail_mode_switch,
                container, false);
        rootView.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.PAGE_BACKGROUND));
        viewPager = (DratetoViewPager) rootView.findViewById(ViewIds.viewpager);
        tabLayout = (DratetoTabLayoutV2) rootView.findViewById(ViewIds.tabs);

        // Both lists are rebuilt on every onCreateView from the current showModes.
        modeViews = new ArrayList<View>();
        tabTitles = new ArrayList<String>();

        // One preview page per entry in CommonInfo.showModes, in that order, so page position i
        // always maps to showModes[i]. Values 3 and any unknown value share the same generic icon.
        for (int i= 0 ; i < CommonInfo.showModes.length ; i++) {
            ImageView imageView = new ImageView(activity);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            if (CommonInfo.showModes[i] == 0) {
                imageView.setImageResource(DrawableRes.ic_mode_switch_preview_0);
            } else if (CommonInfo.showModes[i] == 1) {
                imageView.setImageResource(DrawableRes.ic_mode_switch_preview_1);
            } else if (CommonInfo.showModes[i] == 2) {
                imageView.setImageResource(DrawableRes.ic_mode_switch_preview_2);
            } else if (CommonInfo.showModes[i] == 3) {
                imageView.setImageResource(android.R.drawable.ic_dialog_info);
            } else {
                imageView.setImageResource(android.R.drawable.ic_dialog_info);
            }

            imageView.setId(CommonInfo.showModes[i]);

            // The title key is built from the mode value: mode 2 reads ShowMode_2.
            tabTitles.add(layoutProperties.getProperty("ShowMode_" + CommonInfo.showModes[i]));

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(lp);
            modeViews.add(imageView);
        }

        // Divider strip: for n modes it adds n weighted Space views with n−1 vertical lines
        // between them. For 3 modes that is Space, line, Space, line, Space. With a single mode
        // the strip is left untouched.
        if (CommonInfo.showModes.length > 1) {
            LinearLayout linearLayout = (LinearLayout) rootView.findViewById(ViewIds.space_layout);
            linearLayout.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams lpSpace = new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1);

            int width = DisplayUtil.dpToPx(activity, 1);
            int height = DisplayUtil.dpToPx(activity, 40);
            LinearLayout.LayoutParams lpLine = new LinearLayout.LayoutParams(
                    width,
                    height);
            lpLine.gravity = Gravity.CENTER_VERTICAL;
            linearLayout.addView(new Space(activity), lpSpace);
            for (int i = 1; i < CommonInfo.showModes.length; i++) {
                View viewLine = new View(activity);
                viewLine.setBackgroundColor(0xff777e81);
                linearLayout.addView(viewLine, lpLine);
                linearLayout.addView(new Space(activity), lpSpace);
            }
        }

        // 註冊 Adapter
        pagerAdapter = new ModePagerAdapter(modeViews, tabTitles);
        viewPager.setAdapter(pagerAdapter);

        tabLayout.setVisibility(View.VISIBLE);
        // With autoRefresh true, the tab layout creates one tab per pager page, titled from
        // getPageTitle.
        tabLayout.setupWithViewPager(viewPager, true);
        tabLayout.setTabTextSize(DisplayUtil.dpToPx(activity, 14));
        LinearLayout.LayoutParams lpTabsLayout = (LinearLayout.LayoutParams) rootView.findViewById(ViewIds.tabsLayout).getLayoutParams();
        lpTabsLayout.height = DisplayUtil.dpToPx(activity, 56);
        tabLayout.setIconSize(DisplayUtil.dpToPx(activity, 24), DisplayUtil.dpToPx(activity, 24));

        // Maps the current global mode back to a page position. If stockIndex is not in showModes,
        // the loop leaves tabIndex at 0.
        for(int i = 0; i < CommonInfo.showModes.length; i++){
            if(CommonInfo.stockIndex == CommonInfo.showModes[i]) {
                tabIndex = i;
                break;
            }else {
                tabIndex = 0;
            }

        }
        EncryptedPreferences encryptedPreferences = new EncryptedPreferences(activity);
        encryptedPreferences.initDefault();
        // Like every other save, this stores getId(), the mode value of the current page.
        encryptedPreferences.putInt("ShowMode", modeViews.get(tabIndex).getId());
        tabLayout.setTabIconResources(tabIndex, DrawableRes.ic_rect_check_normal, DrawableRes.ic_rect_check_pressed);
        // The first page is selected before tabSelectedListener is passed to tabLayout.c, and the
        // preference was already written above.
        viewPager.setCurrentItem(tabIndex);
        tabLayout.c(tabSelectedListener);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    /**
     * Back is handled here: goBack runs and true reports the key as consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The to field is whatever CommonInfo.stockIndex holds now, which onTabSelected may already
     * have changed.
     */
    protected void goBack() {
        JSONObject properties = new JSONObject();
            try {
                properties.put("from", originalShowMode);
                properties.put("to", CommonInfo.stockIndex);
            } catch (JSONException e){
                e.printStackTrace();
            }
        BehaviorUtility.getInstance().queueEvent("changeShowMode", properties);

        // With configBundle's IsFromSetting set and mode 3, it pops to the SYSTEM_SETTING_CUSTOM
        // entry name with flag 1, then loads the SystemSettingCustom state. Otherwise it pops
        // once, and if hkRealtime is on and IsFromSetting is not set, it calls showSkinSetting.
        if(configBundle.getBoolean("IsFromSetting") & CommonInfo.stockIndex == 3){
            getFragmentManager().popBackStack(EnumSet.EventType.SYSTEM_SETTING_CUSTOM.name() ,  1);
            Bundle b = new Bundle();
            b.putString("FunctionType", "EventManager");
            b.putString("FunctionEvent", "SystemSettingCustom");
            functionHost.loadState(b);
        }else{
            getFragmentManager().popBackStack();
            if(com.drateto.variable.object.CommonInfo.hkRealtime && !configBundle.getBoolean("IsFromSetting")){
                showSkinSetting();

            }
        }
    }

    /**
     * Pages over the views built in onCreateView. Each page object is the view itself, so
     * isViewFromObject compares by identity.
     */
    private class ModePagerAdapter extends PagerAdapter {
        private ArrayList<View> pages;
        private ArrayList<String> titles;

        public ModePagerAdapter(ArrayList<View> pages, ArrayList<String> titles) {
            this.pages = pages;
            this.titles = titles;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }


        /**
         * The count comes from titles; it matches pages because onCreateView adds to both lists
         * once per mode.
         */
        @Override
        public int getCount() {
            if (pages == null)
                return 0;
            else
                return titles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same View instance is reused for a position, and a view that still has a parent
            // cannot be added again. A page must therefore be removed by destroyItem before it is
            // added a second time.
            container.addView(pages.get(position), 0);
            return pages.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pages.get(position));
        }
    }

    /**
     * Only onTabSelected does anything. It takes tabIndex from tab.f(), updates the tab icons and
     * saves the page's mode right away, so the choice holds even when the user leaves with the
     * left button or the back key.
     */
    private TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            EncryptedPreferences encryptedPreferences = new EncryptedPreferences(activity);
            encryptedPreferences.initDefault();
            tabIndex = tab.f();
            tabLayout.setTabIconResources(tabIndex, DrawableRes.ic_rect_check_normal, DrawableRes.ic_rect_check_pressed);

            encryptedPreferences.putInt("ShowMode", modeViews.get(tabIndex).getId());
            CommonInfo.stockIndex = modeViews.get(tabIndex).getId();
        }
    };

    /**
     * Loads the SkinSetting state, with fromMode false in its Config bundle, when getBoolean3
     * returns true for SKIN_SETTING_PROMPT; true is passed as its second argument. The flag is
     * then set to false whether or not the state was loaded, so later calls load it only if
     * something sets the flag again.
     */
    private void showSkinSetting(){
        EncryptedPreferences encryptedPreferences = new EncryptedPreferences(activity);
        encryptedPreferences.initDefault();
        if(encryptedPreferences.getBoolean3(PrefKeys.SKIN_SETTING_PROMPT, true )){
            Bundle bundle = new Bundle();
            bundle.putString("FunctionType", "EventManager");
            bundle.putString("FunctionEvent", "SkinSetting");
            Bundle config = new Bundle();
            config.putBoolean("fromMode", false);
            bundle.putBundle("Config", config);
            functionHost.loadState(bundle);
        }

        encryptedPreferences.putBoolean(PrefKeys.SKIN_SETTING_PROMPT , false);
    }

}
