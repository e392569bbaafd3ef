/*
 * Shows the stored mobile number for authorization and offers two actions on it. onCreate loads
 * the message and config properties, the config-bundle name and the integer text sizes.
 * onCreateView then builds the custom action bar and the page, labelling views from those
 * properties and sizing them from the cached integers. The left button clears the number through
 * PhoneStore, refreshes both data sources and may start a new login through showDeleteConfirm. The
 * right button sets SettingsStore.changeNumberMode and asks functionHost to load the change-number
 * state, so both page changes go through functionHost.loadState with an EventManager bundle.
 */
package com.drateto.function;

import app.settings.LayoutIds;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.auth.PhoneStore;
import app.events.SettingsStore;
import app.login.LoginHandler;
import app.navigation.StockAppUtils;
import app.ui.colors.ThemeColors;
import com.drateto.variable.object.BundleListener;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoTextView;

public class MobileAuthorizeSettingFrame extends BaseStockFragment {

    private TextView titleView;
    private TextView phoneNumberView;
    private DratetoButton leftButton;
    private DratetoButton rightButton;
    private TextView descriptionTitleView;
    private TextView descriptionContentView;

    /**
     * Read from the "functionName" config key; it titles the action bar in both layouts and is
     * forwarded to the change-number event.
     */
    private String functionName;
    private String functionId;

    /**
     * Raw sizes read from integer resources in onCreate; each is passed through
     * DisplayUtil.scaleSize when a view is built, so these fields stay unscaled.
     */
    private int buttonTextSize;
    private int titleTextSize;
    private int contentTextSize;
    private int descriptionTitleTextSize;

    private View backView;
    private final boolean INITIAL_STATUS = false;

    private View rootView = null;
    private View actionBarView = null;

    /**
     * The framework re-creates fragments through a public no-argument constructor, so this must
     * stay; settings arrive through configBundle instead.
     */
    public MobileAuthorizeSettingFrame() {

    }


    /**
     * Starts a fresh login after the stored number has been cleared. When the result arrives, the
     * back stack is popped with getFragmentManager().popBackStack(null, 1) and a "Menu" event is sent with Back set to
     * false. Any state value ends up in the same place, because onResult ignores state.
     */
    private void showDeleteConfirm() {

        // The handler gets the activity and both property sets; its listener is the only route
        // back to this page once the login runs.
        LoginHandler checkLoginHandler = new LoginHandler(activity, this.layoutProperties, this.stringProperties, new BundleListener() {
            @Override
            public void onUpdate(int process, Bundle bundle) {
                // a login that completes tells it here (LoginHandler.restartApplication), as
                // MobileAuthorizeChangePage.returnToMenu takes it; an error dialog's close, onResult
                onResult(process, bundle);
            }

            @Override
            public void onResult(int state, Bundle config) {
                // Flag 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE, and with a null name it pops
                // every entry on the back stack, not just this page.
                getFragmentManager().popBackStack(null, 1);

                Bundle eventBundle = new Bundle();
                Bundle configBundle = new Bundle();
                // Back=false travels inside the nested "Config" bundle, the same layout the right
                // button's event uses.
                configBundle.putBoolean("Back", false);

                eventBundle.putBundle("Config", configBundle);
                eventBundle.putString("FunctionType", "EventManager");
                eventBundle.putString("FunctionEvent", "Menu");
                functionHost.loadState(eventBundle);
            }
        });

        checkLoginHandler.startLogin();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both property sets are loaded here, before onCreateView reads any label from them;
        // showDeleteConfirm also hands them to LoginHandler.
        layoutProperties = AppConfigHelper.getMessages(activity);
        stringProperties = AppConfigHelper.getConfig(activity);

        functionName = configBundle.getString("functionName");
        functionId = configBundle.getString("functionID");

        // Resource lookups happen once per fragment creation, not on each view rebuild.
        buttonTextSize = StockAppUtils.getIntegerById(activity, ResourceIntegers.mobile_authorize_setting_button_text_size);
        titleTextSize = StockAppUtils.getIntegerById(activity, ResourceIntegers.mobile_authorize_setting_title_text_size);
        contentTextSize = StockAppUtils.getIntegerById(activity, ResourceIntegers.mobile_authorize_setting_content_text_size);
        descriptionTitleTextSize = StockAppUtils.getIntegerById(activity, ResourceIntegers.mobile_authorize_setting_decription_title_text_size);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // When stockIndex is 3, the v2 action bar is used with a plain view for back and a
        // tag-looked-up title. Otherwise a DratetoActionBarButton and DratetoTextView are used. Both
        // branches must set backView, because the click listener below dereferences it.
        if (CommonInfo.stockIndex == 3) {
            actionBarView = inflater.inflate(LayoutIds.actionbar_normal_v2, container, false);
            backView = actionBarView.findViewById(ViewIds.left);
            backView.setBackgroundResource(DrawableRes.btn_back_2);

            TextView textView = ((TextView) actionBarView.findViewWithTag("Text"));
            textView.setTextColor(Color.WHITE);
            textView.setText(functionName);
        } else {
            actionBarView = inflater.inflate(LayoutIds.actionbar_style_simple, container, false);
            backView = (DratetoActionBarButton) actionBarView.findViewById(ViewIds.actionbar_left);
            ((DratetoActionBarButton) backView).setText(this.layoutProperties.getProperty("BACK", ""));

            DratetoTextView textView = (DratetoTextView) actionBarView.findViewById(ViewIds.actionbar_title);
            // This title size is a fixed 20 scaled by DisplayUtil, not one of the cached resource
            // sizes.
            textView.setTextSize(DisplayUtil.scaleSize(this.activity, 20));
            textView.setGravity(Gravity.CENTER);
            textView.setText(functionName);
        }

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // popBackStack() with no arguments removes only the top entry, unlike the
                // inclusive pop after a login.
                getFragmentManager().popBackStack();
            }
        });

        // 16 is ActionBar.DISPLAY_SHOW_CUSTOM; setting the whole mask to it hides home and title
        // and leaves only the custom view set on the next line.
        getActionBar().setDisplayOptions(16);
        getActionBar().setCustomView(actionBarView);

        rootView = inflater.inflate(LayoutIds.fragment_mobile_authorize_setting, container, false);
        rootView.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors.pageBackground));

        // When CommonInfo.timeout equals 100015 the inner root view also gets a drawable
        // background over the skin colour set on rootView, and the same value skips
        // setFunctionEnabled at the end.
        if (CommonInfo.timeout == 100015) {
            rootView.findViewById(ViewIds.mobile_authorize_setting_root).setBackgroundResource(DrawableRes.tv_system_setting_bg);
        }

        titleView = (TextView) rootView.findViewById(ViewIds.mobile_authorize_setting_title);
        // The title may take at most a quarter of the screen width, while the number and both
        // buttons may take half.
        DisplayUtil.setAutoSizeText(titleView, this.layoutProperties.getProperty("MOBILE_NO"), (int) (DisplayUtil.getScreenWidth(this.activity) / 4f), DisplayUtil.scaleSize(this.activity, titleTextSize));
        titleView.setTextColor(SkinUtility.getSkinColor(ThemeColors.pageText));

        phoneNumberView = (TextView) rootView.findViewById(ViewIds.mobile_authorize_phone_number);
        String phoneNumberText;

        // A number counts as stored only if it is non-null with non-zero length; otherwise the
        // AUTHORIZE_MOBILE_NOT_SYNC text fills the slot.
        if (PhoneStore.getPhoneNumber() != null && PhoneStore.getPhoneNumber().length() != 0) {
            phoneNumberText = PhoneStore.getPhoneNumber();
        } else {
            phoneNumberText = getLayoutProperties(this.activity).getProperty("AUTHORIZE_MOBILE_NOT_SYNC", "");
        }

        DisplayUtil.setAutoSizeText(phoneNumberView, phoneNumberText, (int) (DisplayUtil.getScreenWidth(this.activity) / 2f), DisplayUtil.scaleSize(this.activity, 18));

        phoneNumberView.setTextColor(SkinUtility.getSkinColor(ThemeColors.pageText));
        leftButton = (DratetoButton) rootView.findViewById(ViewIds.mobile_authorize_setting_left_button);
        leftButton.setContentDescription("雲端同步左按鈕");
        DisplayUtil.setAutoSizeText(leftButton, layoutProperties.getProperty("DEL_MOBILE_AUTHORIZE"), (int) (DisplayUtil.getScreenWidth(activity) / 2f), DisplayUtil.scaleSize(activity, buttonTextSize));
        leftButton.setBackgroundResource(SkinUtility.getSkinColor(ThemeColors.leftButtonBackground));
        leftButton.setTextColor(SkinUtility.getSkinColor(ThemeColors.pageText));
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is cleared and both sources are reset before showDeleteConfirm runs,
                // so the new login starts from an empty store.
                PhoneStore.clear(activity);

                primaryDataSource.refreshStore(activity);
                secondaryDataSource.resetLists();

                // When CommonInfo.timeout equals 100001 the clearing still happens, but no login
                // starts and this page stays open.
                if (CommonInfo.timeout != 100001) {
                    showDeleteConfirm();

                }
            }
        });


        rightButton = (DratetoButton) rootView.findViewById(ViewIds.mobile_authorize_setting_right_button);
        rightButton.setContentDescription("雲端同步右按鈕");
        DisplayUtil.setAutoSizeText(rightButton, layoutProperties.getProperty("CHANGE_MOBILE_NO"), (int) (DisplayUtil.getScreenWidth(activity) / 2f), DisplayUtil.scaleSize(activity, buttonTextSize));
        rightButton.setBackgroundResource(SkinUtility.getSkinColor(ThemeColors.rightButtonBackground));
        rightButton.setTextColor(SkinUtility.getSkinColor(ThemeColors.pageText));
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before loadState, so it is already true when the change-number
                // state is loaded.
                SettingsStore.changeNumberMode = true;

                Bundle eventBundle = new Bundle();
                eventBundle.putString("FunctionType", "EventManager");
                eventBundle.putString("FunctionEvent", "MobileAuthorizeChangeNumber");

                // Only functionName is forwarded under "Config".
                Bundle configBundle = new Bundle();
                configBundle.putString("functionName", functionName);

                eventBundle.putBundle("Config", configBundle);

                functionHost.loadState(eventBundle);
            }
        });

        // Same test as the phone text above: with a number, delete is enabled and the right label
        // stays CHANGE_MOBILE_NO; without one, delete is disabled and the right button is
        // relabelled AUTHORIZE_MOBILE_NO, though its click still sends the change-number event.
        if (PhoneStore.getPhoneNumber() != null && PhoneStore.getPhoneNumber().length() != 0) {

            leftButton.setEnabled(true);
            DisplayUtil.setAutoSizeText(rightButton, layoutProperties.getProperty("CHANGE_MOBILE_NO"), (int) (DisplayUtil.getScreenWidth(activity) / 2f), DisplayUtil.scaleSize(activity, buttonTextSize));
        } else {
            leftButton.setEnabled(false);
            DisplayUtil.setAutoSizeText(rightButton, layoutProperties.getProperty("AUTHORIZE_MOBILE_NO"), (int) (DisplayUtil.getScreenWidth(activity) / 2f), DisplayUtil.scaleSize(activity, buttonTextSize));
        }


        descriptionTitleView = (TextView) rootView.findViewById(ViewIds.mobile_authorize_setting_description_title);
        descriptionTitleView.setText(layoutProperties.getProperty("DESCRIPTION"));
        // The text handed to setAutoSizeText adds a colon to the DESCRIPTION text set on the line
        // before, within a quarter of the screen width.
        DisplayUtil.setAutoSizeText(descriptionTitleView, layoutProperties.getProperty("DESCRIPTION") + ":", (int) (DisplayUtil.getScreenWidth(activity) / 4f), DisplayUtil.scaleSize(activity, descriptionTitleTextSize));
        descriptionTitleView.setTextColor(Color.WHITE);

        descriptionContentView = (TextView) rootView.findViewById(ViewIds.mobile_authorize_setting_description_content);
        String title = "";
        DisplayUtil.setAutoSizeText(descriptionContentView, title, (int) DisplayUtil.getScreenWidth(this.activity), DisplayUtil.scaleSize(this.activity, contentTextSize));
        // Two description items, each on its own line and indented by two full-width spaces.
        descriptionContentView.setText("　　" + layoutProperties.getProperty("MOBILE_AUTHORIZE_DESCRIPTION_ITEM1") + "\n" + "　　" + layoutProperties.getProperty("MOBILE_AUTHORIZE_DESCRIPTION_ITEM2"));

        descriptionContentView.setTextColor(Color.WHITE);

        // setFunctionEnabled(true) is skipped only when CommonInfo.timeout equals 100015.
        if (CommonInfo.timeout != 100015) {
            setFunctionEnabled(true);
        }
        return rootView;
    }

    /**
     * The back key is consumed and sent to activity.onBackPressed; every other key goes to the
     * base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                activity.onBackPressed();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }
}
