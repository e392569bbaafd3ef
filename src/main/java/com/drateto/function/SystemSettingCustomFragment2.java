/*
 * Builds a settings screen with two tabs: a preference tab that lists recently used setting groups
 * and an all tab that lists every group. onCreate parses the title and subtitle keys from
 * stringProperties, copies the alert settings from AlertCache into a PushStatus snapshot and loads
 * the recent-group list from SettingsStore. onCreateView picks the starting tab from the stored
 * isFirstIn and SYETEM_SETTING_CUSTOM_V2_TAB values and calls refreshTabs, which calls buildRows
 * to add a title view and a block of rows for each group into tabBody. Rows and switches record
 * their group through saveTabGroup, persist flags through saveFlag or open other screens through
 * functionHost.loadState. The push switches change only the in-memory PushStatus, which
 * savePushStatus turns into a bit mask when the view is destroyed or Back is pressed.
 */
package com.drateto.function;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.auth.PhoneStore;
import app.dialog.DialogHelper;
import app.navigation.StockAppUtils;
import app.login.TestIpEditor;
import app.net.NetworkManager;
import app.net.SocketClient;
import app.plugin.PluginRegistry;
import app.prefs2.SettingsStore;
import skin.SkinModes;
import theme.ThemeColor;

import com.drateto.variable.object.AlertCache;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.SystemSettings;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.SqliteCacheUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoEditText;
import com.drateto.widget.ObservableScrollView;
import com.drateto.widget.SwitchButton;

import java.math.BigInteger;
import java.util.ArrayList;

/**
 * Keeps the pixel sizes and skin colours computed once in onCreate, plus the parsed key arrays,
 * recent-group list and push snapshot. buildRows and the click handlers it installs read this
 * shared state, so onCreate must run before any tab is built.
 */
public class SystemSettingCustomFragment2 extends BaseStockFragment {

    /** 是否顯示除錯訊息 */
    private final boolean debugFlag = false;
    /**
     * Name passed to showTips in onResume together with the two tab buttons held in tipViews.
     */
    private final String tagName = "SystemSettingCustomV2";
    /** ActionBar view */
    private View headerView;
    /** 主要內容view */
    private View contentView;
    /** 頁籤按鈕: 偏好設定 */
    private Button preferenceTabButton;
    /** 頁籤按鈕: 全部 */
    private Button allTabButton;
    /** 內容body */
    private LinearLayout tabBody;
    /** 螢幕寬度的一半 */
    private int halfWidth;
    /** 切頁籤高度 */
    private int tabHeight;
    /** 切頁籤文字大小 */
    private int tabTextSize;

    /** 標題文字大小 */
    private int titleTextSize;
    /** 項目文字大小 */
    private int labelTextSize;
    /** 提示文字大小 */
    private int hintTextSize;
    /** 項目列高度 */
    private int switchRowHeight;
    /** 右側按鈕高度 */
    private int switchHeight;
    /** 右側按鈕寬度 */
    private int switchWidth;

    /** 標題列高度 */
    private int rowHeight;
    /** 文字顏色 */
    private int textColor;
    /** 背景顏色 */
    private int backgroundColor;
    /** 焦點顏色 */
    private int highlightColor;
    /** 提示文字顏色 */
    private int hintColor;
    /** 選取文字顏色 */
    private int selectedTextColor;
    /** 標題key值字串陣列 */
    private String[] titleKeys;
    /** 項目key值字串二維陣列 */
    private String[][] subtitleKeys;
    /** 欄位狀態 */
    private SystemSettings columnState;
    /** 捲軸元件 */
    private ObservableScrollView scrollView;
    /** 本頁scrollView捲軸y座標位置 */
    private int scrollY;
    /*用來存之前設定的推播狀態*/
    private PushStatus pushStatus;

    /** 常用功能群組 */
    private ArrayList<String> tabGroups;
    /** 常用功能的數量上限 */
    private final int maxTabGroups = 5;
    /** 使用中的常用功能數量 */
    private int tabGroupCount = 0;
    /** 首次進入 */
    private boolean isFirstIn = true;

    /**
     * 複寫: 產生元件
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // scrollY comes back from the bundle written by onSaveInstanceState under
        // scrollViewYPosition. A fresh start with no saved state begins at the top.
        if (savedInstanceState != null) {
            scrollY = savedInstanceState.getInt("scrollViewYPosition", 0);
        } else {
            scrollY = 0;
        }

        // Each tab button gets half the screen width, so the two tabs fill one row. For example, a
        // 1080 px wide screen gives 540 px per tab.
        halfWidth = (int) (DisplayUtil.getScreenWidth(activity) / 2f);

        // Sizes are given in dp and converted to pixels once here, so every row that buildRows
        // creates later shares the same values.
        tabHeight = DisplayUtil.dpToPx(activity, 36);
        tabTextSize = DisplayUtil.dpToPx(activity, 16);

        titleTextSize = DisplayUtil.dpToPx(activity, 16);
        labelTextSize = DisplayUtil.dpToPx(activity, 14);
        hintTextSize = DisplayUtil.dpToPx(activity, 12);

        // The key lists depend on permission and product. Permission "99" and the final default
        // case read the same SYSTEM_SETTING_V2_TITLE and SYSTEM_SETTING_V2_SUBTITLE properties. A
        // comma in the permission may add the MiriRex group. productType 100002 reads the _CN
        // variants instead.
        if (CommonInfo.functionPermission.equals("99")) {
            // Titles are comma separated. The subtitle property holds one comma-separated group
            // per title, with groups separated by @, so titleKeys[i] pairs with the i-th @
            // segment. For example, titles "A,B" with subtitles "a1,a2@b1" give {{a1,a2},{b1}}.
            // There must be at least as many @ segments as titles, or subtitleDatas[i] goes out of
            // range.
            titleKeys = stringProperties.getProperty("SYSTEM_SETTING_V2_TITLE").split(",");

            String[] subtitleDatas = stringProperties.getProperty("SYSTEM_SETTING_V2_SUBTITLE").split("@");
            // The inner arrays made here are replaced in the loop below, so each subtitleKeys[i]
            // ends up sized by its own comma list, not by the number of @ segments.
            subtitleKeys = new String[titleKeys.length][subtitleDatas.length];

            for (int i = 0; i < titleKeys.length; i++) {
                subtitleKeys[i] = subtitleDatas[i].split(",");
            }
        } else if (CommonInfo.functionPermission.contains(",")) {
            String dataKeys = stringProperties.getProperty("SYSTEM_SETTING_V2_TITLE");

            // The MiriRex title and its MiriRexAccount segment are appended under the same
            // debug-mode and app-ready test. This keeps titleKeys and the @ segments the same
            // length, so MiriRex pairs with MiriRexAccount.
            if (PluginRegistry.actionHandler.isDebugMode() && PluginRegistry.actionHandler.isAppReady()) {
                dataKeys += ",MiriRex";
            }

            titleKeys = dataKeys.split(",");

            String dataValues = stringProperties.getProperty("SYSTEM_SETTING_V2_SUBTITLE");
            if (PluginRegistry.actionHandler.isDebugMode() && PluginRegistry.actionHandler.isAppReady()) {
                dataValues += "@MiriRexAccount";
            }
            // Same split as the other branches, but on the string that may have the extra
            // @MiriRexAccount segment appended.
            String[] subtitleDatas = dataValues.split("@");
            subtitleKeys = new String[titleKeys.length][subtitleDatas.length];

            for (int i = 0; i < titleKeys.length; i++) {
                subtitleKeys[i] = subtitleDatas[i].split(",");
            }
        } else if (CommonInfo.productType == 100002) {
            // Same parsing as the other branches, but it reads the _CN title and subtitle
            // properties.
            titleKeys = stringProperties.getProperty("SYSTEM_SETTING_V2_TITLE_CN").split(",");

            String[] subtitleDatas = stringProperties.getProperty("SYSTEM_SETTING_V2_SUBTITLE_CN").split("@");
            subtitleKeys = new String[titleKeys.length][subtitleDatas.length];

            for (int i = 0; i < titleKeys.length; i++) {
                subtitleKeys[i] = subtitleDatas[i].split(",");
            }
        } else {
            titleKeys = stringProperties.getProperty("SYSTEM_SETTING_V2_TITLE").split(",");

            String[] subtitleDatas = stringProperties.getProperty("SYSTEM_SETTING_V2_SUBTITLE").split("@");
            subtitleKeys = new String[titleKeys.length][subtitleDatas.length];

            for (int i = 0; i < titleKeys.length; i++) {
                subtitleKeys[i] = subtitleDatas[i].split(",");
            }
        }

        // Item rows are 44 dp tall and the right-hand buttons are a quarter of the screen wide.
        // For example, a 1080 px wide screen gives 270 px buttons.
        switchRowHeight = DisplayUtil.dpToPx(activity, 44);
        switchWidth = (int) (DisplayUtil.getScreenWidth(activity) / 4f);
        rowHeight = DisplayUtil.dpToPx(activity, 36);
        switchHeight = DisplayUtil.dpToPx(activity, 34);
        // 欄位顏色
        textColor = SkinUtility.getSkinColor(ThemeColor.TEXT);
        // Colours are read from the skin that is active when the fragment is created. Rows built
        // later keep these colours until onCreate runs again.
        backgroundColor = SkinUtility.getSkinColor(ThemeColor.BACKGROUND);
        highlightColor = SkinUtility.getSkinColor(ThemeColor.HIGHLIGHT_TEXT);
        hintColor = SkinUtility.getSkinColor(ThemeColor.HINT_TEXT);
        selectedTextColor = SkinUtility.getSkinColor(ThemeColor.SELECTED_TEXT);
        // 取出所有推播設定
        AlertCache CoreAlert = AlertCache.getInstance();
        // PushStatus is sized by getCount and then filled in the order getSettings returns the
        // settings. buildRows reads slots 1 and 2 of this copy, and savePushStatus writes the
        // values back to AlertCache by the same index. The loop assumes getSettings yields no more
        // entries than getCount reports.
        pushStatus = new PushStatus();
        pushStatus.allocate(CoreAlert.getCount());
        int index = 0;
        for (AlertCache.AlertSetting setting : CoreAlert.getSettings()) {
            pushStatus.codes[index] = setting.code;
            pushStatus.labels[index] = setting.name;
            pushStatus.values[index] = setting.enabled;
            pushStatus.flags[index] = setting.visible;
            index++;
        }
        // 取出常用功能設定
        tabGroups = new ArrayList<String>();
        // Recent groups are stored as one comma-joined string under
        // SYSTEM_SETTING_PREFERENCE_TAB_GROUPS, newest first, in the form saveTabGroup writes.
        SettingsStore aceSettingDB = new SettingsStore(activity);
        aceSettingDB.initDefault();
        String[] tabStr = null;
        // Without the key the list stays empty, so the preference tab has nothing to show and
        // onCreateView starts on the all tab. A stored empty string splits into a single empty
        // entry, which makes the list non-empty.
        if (aceSettingDB.contains("SYSTEM_SETTING_PREFERENCE_TAB_GROUPS")) {
            tabStr = aceSettingDB.getString("SYSTEM_SETTING_PREFERENCE_TAB_GROUPS", "").split(",");
        }
        if (tabStr != null) {
            for (int i = 0; i < tabStr.length; i++) {
                tabGroups.add(tabStr[i]);
            }
        }
        // tabGroupCount starts equal to the list size. saveTabGroup then adjusts it by hand
        // alongside each add and remove, and compares it against maxTabGroups.
        tabGroupCount = (tabGroups != null) ? tabGroups.size() : 0;
        // The default of true treats a missing key as a first visit. onCreateView reads the store
        // again when it chooses the starting tab.
        isFirstIn = aceSettingDB.getBoolean("isFirstIn", true);
    }

    /**
     * 複寫: 產生view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 設定橫幅是否可旋轉
        functionHost.setMenuEnabled(true);
        // 標題列
        headerView = inflater.inflate(LayoutRes.actionbar_normal_v2, container, false);
        // The custom header takes its own background from the skin, because the action bar
        // background is cleared further down.
        headerView.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.ACTIONBAR_BACKGROUND));
        // 左側按鈕
        Button leftButton = (Button) headerView.findViewById(ViewIds.left);
        leftButton.setBackgroundResource(DrawableRes.btn_menu);
        ((MarginLayoutParams) leftButton.getLayoutParams()).leftMargin = DisplayUtil.dpToPx(activity, 5);
        ((MarginLayoutParams) leftButton.getLayoutParams()).width = DisplayUtil.dpToPx(activity, 30);
        ((MarginLayoutParams) leftButton.getLayoutParams()).height = DisplayUtil.dpToPx(activity, 30);
        // The left header button opens the host menu. Back is handled separately in onKeyDown.
        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                functionHost.showMenu();
            }
        });

        // 標題文字
        TextView headerTextView = ((TextView) headerView.findViewById(ViewIds.text));
        // The header title text comes from layoutProperties, and it is blank when the key is
        // absent.
        headerTextView.setText(layoutProperties.getProperty("SYSTEM_SETTING_TITLE", ""));
        // The long-press TestIpEditor is attached to the title only when isAlwaysConnectTestIp()
        // returns false.
        if (!NetworkManager.getInstance().isAlwaysConnectTestIp())
            headerTextView.setOnLongClickListener(new TestIpEditor(activity));
        // 設定標題列
        getActionBar().setDisplayShowCustomEnabled(true);
        // The inflated header replaces the action bar's home icon, and the null background lets
        // headerView's own colour show through.
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(headerView);

        // 主要內容
        contentView = inflater.inflate(LayoutRes.fragment_system_setting_custom_v2, container, false);
        contentView.setBackgroundColor(backgroundColor);
        // 捲軸
        scrollView = (ObservableScrollView) contentView.findViewById(ViewIds.system_setting_custom_v2_scrollview);
        // 頁籤按鈕: 偏好設定
        preferenceTabButton = (Button) contentView.findViewById(ViewIds.system_setting_custom_v2_preference_tab);
        // The tags TAB_PREFERENCE and TAB_ALL are the values stored under
        // SYETEM_SETTING_CUSTOM_V2_TAB and compared in highlightTab, saveTabGroup and
        // onDestroyView, so all of these must use the same strings.
        preferenceTabButton.setTag("TAB_PREFERENCE");
        preferenceTabButton.getLayoutParams().width = halfWidth;
        preferenceTabButton.getLayoutParams().height = tabHeight;
        // The label is fitted to half the screen width at the tab text size, in the skin text
        // colour.
        DisplayUtil.setAutoResizeText(preferenceTabButton, layoutProperties.getProperty("SYSTEM_SETTING_CUSTOM_V2_PREFERENCE", ""), halfWidth, tabTextSize, textColor);
        // 設定頁籤點擊事件
        preferenceTabButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every tap sets isFirstIn to true, even a tap on the tab already selected. The
                // rest runs only when the stored tab differs from this button's tag, so a repeat
                // tap does not rebuild the list.
                SettingsStore settingsStore = new SettingsStore(activity);
                settingsStore.initDefault();
                settingsStore.putBoolean("isFirstIn", true);
                if (!settingsStore.getString("SYETEM_SETTING_CUSTOM_V2_TAB", "").equals(v.getTag().toString())) {
                    // The reset is posted to the scroll view's queue, so it runs after the click
                    // returns. It zeroes scrollY so the new tab opens at the top.
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            // 還原y軸
                            scrollY = 0;
                            scrollView.scrollToDelayed(scrollY);
                        }
                    });

                    // The tab is stored before the rows are rebuilt. Row clicks call saveTabGroup,
                    // which reads this value to decide whether the recent list may be reordered.
                    settingsStore.putString("SYETEM_SETTING_CUSTOM_V2_TAB", v.getTag().toString());
                    highlightTab(v);
                    refreshTabs(true);
                }
            }
        });
        // 頁籤按鈕: 全部
        allTabButton = (Button) contentView.findViewById(ViewIds.system_setting_custom_v2_all_tab);
        allTabButton.setTag("TAB_ALL");
        allTabButton.getLayoutParams().width = halfWidth;
        allTabButton.getLayoutParams().height = tabHeight;
        DisplayUtil.setAutoResizeText(allTabButton, layoutProperties.getProperty("SYSTEM_SETTING_CUSTOM_V2_ALL", ""), halfWidth, tabTextSize, textColor);
        // 設定頁籤點擊事件
        allTabButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the preference tab, but it rebuilds with refreshTabs(false) so
                // every group is listed.
                SettingsStore settingsStore = new SettingsStore(activity);
                settingsStore.initDefault();
                settingsStore.putBoolean("isFirstIn", true);
                if (!settingsStore.getString("SYETEM_SETTING_CUSTOM_V2_TAB", "").equals(v.getTag().toString())) {
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            // 還原y軸
                            scrollY = 0;
                            scrollView.scrollToDelayed(scrollY);
                        }
                    });

                    // Storing TAB_ALL enables recent-list reordering for row clicks from now on.
                    settingsStore.putString("SYETEM_SETTING_CUSTOM_V2_TAB", v.getTag().toString());
                    highlightTab(v);
                    refreshTabs(false);
                }
            }
        });
        // 主要內容
        tabBody = (LinearLayout) contentView.findViewById(ViewIds.system_setting_custom_v2_body);
        // The body shares the page background, so gaps between the rows show the same colour.
        tabBody.setBackgroundColor(backgroundColor);
        // 有常用功能群組時預設為"偏好設定"頁籤，否則為"全部"頁籤
        SettingsStore aceFirstDB = new SettingsStore(activity);
        aceFirstDB.initDefault();
        // The preference tab is the start tab only when the stored isFirstIn is true and at least
        // one recent group exists. A missing isFirstIn key counts as false here.
        if (aceFirstDB.getBoolean("isFirstIn", false)
                && (tabGroups != null && tabGroups.size() > 0)) {
            preferenceTabButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
            allTabButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_normal);
            refreshTabs(true);
            // The chosen tab is written back, so the tab handlers, saveTabGroup and onDestroyView
            // compare against the tab actually shown.
            aceFirstDB.putString("SYETEM_SETTING_CUSTOM_V2_TAB", "TAB_PREFERENCE");
        } else {
            preferenceTabButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_normal);
            allTabButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);

            refreshTabs(false);
            aceFirstDB.putString("SYETEM_SETTING_CUSTOM_V2_TAB", "TAB_ALL");
            // After the all tab is shown, isFirstIn is set to true. A row click made on the all
            // tab sets it back to false through saveTabGroup, while a switch change keeps it true.
            aceFirstDB.putBoolean("isFirstIn", true);
        }
        return contentView;
    }

    /**
     * 複寫
     */
    @Override
    public void onResume() {
        super.onResume();

        // The scroll is posted so it runs after the rows added in onCreateView are queued for
        // layout. scrollY holds the value captured in onPause or restored from the bundle.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                // 捲動捲軸
                scrollView.scrollToDelayed(scrollY);
            }
        });

        // tipViews is rebuilt on each resume, with the preference tab at index 0 and the all tab
        // at index 1, before showTips uses it under tagName.
        tipViews = new ArrayList<>();
        tipViews.add(0, preferenceTabButton);
        tipViews.add(1, allTabButton);
        showTips(tagName);
    }

    /**
     * 儲存scrollView捲軸y座標位置
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the offset captured in onPause, so onCreate can restore it after the fragment is
        // recreated.
        outState.putInt("scrollViewYPosition", scrollY);
    }

    /**
     * 複寫 儲存頁面狀態
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Push choices made with the alert switches are handed to registerPushToken here, whenever
        // the view is destroyed, not only when Back is pressed.
        savePushStatus();
        SettingsStore aceFirstDB = new SettingsStore(activity);
        aceFirstDB.initDefault();
        // Leaving while on the preference tab keeps isFirstIn true, so the next visit opens that
        // tab again if recent groups still exist.
        if (aceFirstDB.getString("SYETEM_SETTING_CUSTOM_V2_TAB", "TAB_ALL").equals("TAB_PREFERENCE")) {
            aceFirstDB.putBoolean("isFirstIn", true);
        } else {
            if (!aceFirstDB.getBoolean("isFirstIn", true)) {
                aceFirstDB.putBoolean("isFirstIn", false);
            }
        }
    }

    /**
     * 複寫: Fragment離開
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back saves the push settings, pops this fragment and returns true so the key is
                // consumed. Every other key goes to the base class.
                savePushStatus();
                getFragmentManager().popBackStack();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 記錄目前捲軸y座標位置
     */
    @Override
    public void onPause() {
        super.onPause();
        // Captures the live scroll offset, so onResume and onSaveInstanceState can restore it.
        scrollY = scrollView.getScrollY();
    }

    /**
     * 點擊頁籤後變更頁籤顏色
     */
    private void highlightTab(View v) {
        // Only the tag is checked. Any tag other than TAB_PREFERENCE marks the all tab as
        // selected.
        if (v.getTag().toString().equals("TAB_PREFERENCE")) {
            preferenceTabButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
            allTabButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        } else {
            preferenceTabButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
            allTabButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
        }
    }

    /**
     * 產生頁籤
     *
     * @param isPreferenceTab 是否為偏好設定頁籤
     */
    private void refreshTabs(boolean isPreferenceTab) {
        // 先清空畫面
        if (tabBody.getChildCount() > 0) {
            // Old rows are removed first, so switching tabs never stacks both lists in tabBody.
            tabBody.removeAllViews();
        }
        // 若tabGroup不存在，直接返回即可
        if (isPreferenceTab && (tabGroups == null || tabGroups.size() <= 0)) {
            // With no recent groups the preference tab leaves tabBody blank and does not create a
            // SystemSettings.
            return;
        }

        // A fresh SystemSettings is created per refresh. buildRows uses it to map subtitle keys to
        // ids and to read default theme and switch values.
        columnState = new SystemSettings();

        if (isPreferenceTab) {
            // 產生偏好設定頁籤
            for (int index = 0; index < tabGroups.size(); index++) {
                buildRows(isPreferenceTab, index);
            }
        } else {
            // 產生"全部"頁籤
            buildRows(isPreferenceTab, -1);
        }
    }

    /**
     * 記錄使用過的功能群組
     */
    private void markTabUsed(String title) {
        // Row clicks pass false. On the all tab this clears isFirstIn, while switch changes call
        // saveTabGroup directly with true.
        saveTabGroup(title, false);
    }

    /**
     * 儲存已瀏覽過的功能頁
     */
    private void saveTabGroup(String title, boolean fromImportantSection) {
        SettingsStore preferenceInteraction = new SettingsStore(activity);
        preferenceInteraction.initDefault();

        // The isFirstIn rule works like this. On the all tab, a switch change sets it to true and
        // any other click sets it to false. On any other stored tab, it is set to true.
        if (preferenceInteraction.getString("SYETEM_SETTING_CUSTOM_V2_TAB", "TAB_ALL").equals("TAB_ALL")) {
            if (fromImportantSection) {
                preferenceInteraction.putBoolean("isFirstIn", true);
            } else {
                preferenceInteraction.putBoolean("isFirstIn", false);
            }
        } else {
            preferenceInteraction.putBoolean("isFirstIn", true);
        }
        // The recent list is reordered only when the stored tab is not TAB_PREFERENCE. Taps on the
        // preference tab therefore never reshuffle the list being shown.
        if (tabGroups != null && !preferenceInteraction.getString("SYETEM_SETTING_CUSTOM_V2_TAB", "TAB_ALL").equals("TAB_PREFERENCE")) {
            // When the list is full at five, the title is removed if present; otherwise the entry
            // at index 4, the oldest, is dropped. For example, [A,B,C,D,E] with F becomes
            // [F,A,B,C,D], and with C it becomes [C,A,B,D,E].
            if (tabGroupCount == maxTabGroups) {
                if (tabGroups.contains(title)) {
                    tabGroups.remove(title);
                } else {
                    // remove is called with an int here, so it removes by position rather than by
                    // value.
                    tabGroups.remove(maxTabGroups - 1);
                }
                tabGroupCount--;
            } else {
                // Below the limit, an existing title simply moves to the front. For example, [A,B]
                // with B becomes [B,A], and [A,B] with C becomes [C,A,B].
                if (tabGroups.contains(title)) {
                    tabGroups.remove(title);
                    tabGroupCount--;
                }
            }
            if (!tabGroups.contains(title)) {
                tabGroups.add(0, title);
                tabGroupCount++;
            }

            // 將資料以List中的字串格式重新存入
            StringBuilder insertString = new StringBuilder();
            for (int i = 0; i < tabGroups.size(); i++) {
                if (i == tabGroups.size() - 1) {
                    insertString.append(tabGroups.get(i));
                } else {
                    insertString.append(tabGroups.get(i));
                    insertString.append(",");
                }
            }
            // Written as a single string, so the next onCreate restores the same order and count.
            preferenceInteraction.putString("SYSTEM_SETTING_PREFERENCE_TAB_GROUPS", insertString.toString());
        }
    }

    /**
     * 產生欄位
     *
     * @param isPreferenceTab 是否為偏好設定頁籤
     * @param tagIndex 常用功能群組索引, "全部"頁籤為-1
     */
    private void buildRows(boolean isPreferenceTab, int tagIndex) {
        // 標題欄參數
        LinearLayout.LayoutParams rowParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, rowHeight);
        rowParams1.topMargin = DisplayUtil.dpToPx(activity, 5);
        rowParams1.leftMargin = DisplayUtil.dpToPx(activity, 10);

        // Group containers fill the width. Each item row is 44 dp tall with 2 dp side margins.
        LinearLayout.LayoutParams rowParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams rowParams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, switchRowHeight);
        rowParams3.leftMargin = DisplayUtil.dpToPx(activity, 2);
        rowParams3.rightMargin = DisplayUtil.dpToPx(activity, 2);
        // 左方文字
        LinearLayout.LayoutParams contentWeightParams1 = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // A zero width with weight 1 lets the left text take whatever width the right-hand control
        // leaves.
        contentWeightParams1.weight = 1;
        contentWeightParams1.leftMargin = DisplayUtil.dpToPx(activity, 10);

        LinearLayout.LayoutParams contentWeightParams2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        contentWeightParams2.weight = 1;
        contentWeightParams2.leftMargin = DisplayUtil.dpToPx(activity, 10);
        // 右方按鈕的 width 與 height 參數
        LinearLayout.LayoutParams outsideParams1 = new LinearLayout.LayoutParams(switchWidth, switchHeight);
        // Right-hand buttons are switchWidth by switchHeight, which is a quarter of the screen by
        // 34 dp, centred vertically with 5 dp gaps.
        outsideParams1.topMargin = DisplayUtil.dpToPx(activity, 5);
        outsideParams1.bottomMargin = DisplayUtil.dpToPx(activity, 5);
        outsideParams1.rightMargin = DisplayUtil.dpToPx(activity, 5);
        outsideParams1.gravity = Gravity.CENTER_VERTICAL;

        // The arrow icon is a square one third of 48 dp on each side. For example, at density 3,
        // 48 dp is 144 px, giving a 48 px icon.
        LinearLayout.LayoutParams titleIconParameter = new LinearLayout.LayoutParams((int) (DisplayUtil.dpToPx(activity, 48) / 3f), (int) (DisplayUtil.dpToPx(activity, 48) / 3f));
        titleIconParameter.rightMargin = DisplayUtil.dpToPx(activity, 10);
        // 開關按鈕參數
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);

        // Visits every title. On the preference tab only the title equal to tabGroups[tagIndex] is
        // built, and the loop stops after it.
        for (int i = 0; i < titleKeys.length; i++) {
            boolean isEnable = false;
            // 偏好設定頁籤只產生目前的常用功能群組
            if (isPreferenceTab && tagIndex > -1 && titleKeys[i].equals(tabGroups.get(tagIndex))) {
                isEnable = true;
            }
            if (isPreferenceTab && !isEnable) {
                continue;
            }

            // 產生標題欄
            TextView titleTextView = new TextView(activity);
            titleTextView.setLayoutParams(rowParams1);
            titleTextView.setGravity(Gravity.CENTER_VERTICAL);
            // Group titles use the label size and hint colour, fitted to the full screen width.
            DisplayUtil.setAutoResizeText(titleTextView, layoutProperties.getProperty(titleKeys[i], ""), (int) DisplayUtil.getScreenWidth(activity), labelTextSize, hintColor);
            tabBody.addView(titleTextView);

            // 產生項目欄
            LinearLayout subtitleParentLayout = new LinearLayout(activity);
            subtitleParentLayout.setOrientation(LinearLayout.VERTICAL);
            subtitleParentLayout.setLayoutParams(rowParams2);
            subtitleParentLayout.setBackgroundColor(backgroundColor);
            // The tags let handlers find views later with findViewWithTag. The group block uses
            // the title key, each row uses title_subtitle, and the item text uses the bare
            // subtitle key.
            subtitleParentLayout.setTag(titleKeys[i]);
            for (int j = 0; j < subtitleKeys[i].length; j++) {

                // defaultValue is the SystemSettings id for this subtitle key. The theme and
                // switch branches below read their fallback values through it.
                int defaultValue = columnState.getKeyId(subtitleKeys[i][j]);
                LinearLayout subtitleRow = new LinearLayout(activity);
                subtitleRow.setOrientation(LinearLayout.HORIZONTAL);
                subtitleRow.setTag(titleKeys[i] + "_" + subtitleKeys[i][j]);
                subtitleRow.setBackgroundResource(DrawableRes.item_system_setting_custom_v2_normal);
                subtitleRow.setGravity(Gravity.CENTER_VERTICAL);
                subtitleRow.setLayoutParams(rowParams3);

                // The titles and combined keys in this condition get a single-line layout in the
                // else branch, such as phone numbers, link rows and mode pickers. Every other row
                // gets a two-line layout, with a label above a hint line.
                if (!(titleKeys[i].equals("SYSTEM_SETTING_V2_MOBILE_AUTHORIZE_TITLE")
                        || titleKeys[i].equals("SYSTEM_SETTING_V2_CS_TEL_TITLE")
                        || titleKeys[i].equals("SYSTEM_SETTING_V2_ORDER_TEL_TITLE")
                        || titleKeys[i].equals("SYSTEM_SETTING_V2_SALE_TEL_TITLE")
                        || titleKeys[i].equals("SYSTEM_SETTING_V2_INVEST_CALCULATIN_COLUMN")
                        || titleKeys[i].equals("SYSTEM_SETTING_V2_ANNOUNCEMENR_TITLE")
                        || titleKeys[i].equals("SYSTEM_SETTING_V2_THEME_TITLE")
                        || titleKeys[i].equals("MiriRex")
                        || (titleKeys[i].equals("SYSTEM_SETTING_V2_QOUTE_COLUMN_TITLE") && subtitleKeys[i][j].equals("ShowMode_0&ShowMode_1&ShowMode_2&ShowMode_3"))
                        || (titleKeys[i].equals("SYSTEM_SETTING_V2_QOUTE_COLUMN_TITLE") && subtitleKeys[i][j].equals("EASY_COLUMN&MUTIPLE_COLUMN"))
                        || (titleKeys[i].equals("SYSTEM_SETTING_V2_SYSTEM_INFO_TITLE") && subtitleKeys[i][j].equals("DOWN_NEW_VERSION"))
                        || (titleKeys[i].equals("SYSTEM_SETTING_V2_SYSTEM_INFO_TITLE") && subtitleKeys[i][j].equals("SOFTWARE_SERVICE_PROTOCAL"))
                        || (titleKeys[i].equals("SYSTEM_SETTING_V2_SYSTEM_INFO_TITLE") && subtitleKeys[i][j].equals("OfflinePushDescription"))
                        || (titleKeys[i].equals("SYSTEM_SETTING_V2_SYSTEM_INFO_TITLE") && subtitleKeys[i][j].equals("PATENT")))) {
                    // LEFT
                    LinearLayout centerAndRightParentLayout = new LinearLayout(activity);
                    // The vertical container takes the weighted left space, so the hint sits under
                    // the label.
                    centerAndRightParentLayout.setOrientation(LinearLayout.VERTICAL);
                    centerAndRightParentLayout.setLayoutParams(contentWeightParams2);
                    centerAndRightParentLayout.setBackgroundColor(Color.TRANSPARENT);
                    // LEFT - TOP項目欄
                    TextView itemTextView = new TextView(activity);
                    itemTextView.setTag(subtitleKeys[i][j]);
                    DisplayUtil.setAutoResizeText(itemTextView, layoutProperties.getProperty(subtitleKeys[i][j], ""), (int) (DisplayUtil.getScreenWidth(activity) * 3f / 4f), titleTextSize, textColor);
                    itemTextView.setGravity(Gravity.CENTER_VERTICAL);
                    centerAndRightParentLayout.addView(itemTextView);
                    // LEFT - BUTTOM提示欄
                    TextView itemHintTextView = new TextView(activity);
                    // Hint views are tagged with the subtitle key plus "hint", which keeps their
                    // tags distinct from the label tags.
                    itemHintTextView.setTag(subtitleKeys[i][j] + "hint");
                    itemHintTextView.setGravity(Gravity.CENTER_VERTICAL);
                    centerAndRightParentLayout.addView(itemHintTextView);
                    subtitleRow.addView(centerAndRightParentLayout);

                    // 給予提示內容
                    if (subtitleKeys[i][j].equals("EXCUTE")) {
                        DisplayUtil.setAutoResizeText(itemHintTextView, layoutProperties.getProperty("SYSTEM_SETTING_V2_EXCUTE_HINT", ""),
                                (int) (DisplayUtil.getScreenWidth(activity) * 3f / 4f), hintTextSize, hintColor);
                    } else if (subtitleKeys[i][j].equals("ChargeV2")) {
                        String targetText;
                        SettingsStore getPersonDataNew = new SettingsStore(activity);
                        getPersonDataNew.initDefault();
                        getPersonDataNew.getString("Charge", "INTERNET");
                        layoutProperties.getProperty("INTERNET");
                        String stringarray2 = stringProperties.getProperty("CHARGE_TYPE", "");
                        String[] chargeType = stringarray2.split(",");
                        // The number cached under "charge" selects the label. Values 1 to 5 pick
                        // that index of the comma-separated CHARGE_TYPE list, and anything else,
                        // including a missing or empty cache, picks index 0. A cached value that
                        // is not numeric makes parseInt throw.
                        int chargeServer = 0;

                        if (SqliteCacheUtil.loadString(activity, "charge") != null && !SqliteCacheUtil.loadString(activity, "charge").equals("")) {
                            chargeServer = Integer.parseInt(SqliteCacheUtil.loadString(activity, "charge"));
                        }
                        if (chargeServer == 1) {
                            targetText = chargeType[1];
                        } else if (chargeServer == 2) {
                            targetText = chargeType[2];
                        } else if (chargeServer == 3) {
                            targetText = chargeType[3];
                        } else if (chargeServer == 4) {
                            targetText = chargeType[4];
                        } else if (chargeServer == 5) {
                            targetText = chargeType[5];
                        } else {
                            targetText = chargeType[0];
                        }
                        DisplayUtil.setAutoResizeText(itemHintTextView, targetText, (int) (DisplayUtil.getScreenWidth(activity) * 3f / 4f), hintTextSize, hintColor);
                    } else if (subtitleKeys[i][j].equals("FinanceListColumn")) {
                        DisplayUtil.setAutoResizeText(itemHintTextView, layoutProperties.getProperty("SYSTEM_SETTING_V2_SORT_COLUMN_HINT", ""),
                                (int) (DisplayUtil.getScreenWidth(activity) * 3f / 4f), hintTextSize, hintColor);
                    } else if (subtitleKeys[i][j].equals("FinanceKBar")) {
                        DisplayUtil.setAutoResizeText(itemHintTextView, layoutProperties.getProperty("SYSTEM_SETTING_V2_K_BAR_HINT", ""),
                                (int) (DisplayUtil.getScreenWidth(activity) * 3f / 4f), hintTextSize, hintColor);
                    } else if (subtitleKeys[i][j].equals("FinanceInOut")) {
                        DisplayUtil.setAutoResizeText(itemHintTextView, layoutProperties.getProperty("SYSTEM_SETTING_V2_IN_OUT_BAR_HINT", ""),
                                (int) (DisplayUtil.getScreenWidth(activity) * 3f / 4f), hintTextSize, hintColor);
                    } else if (subtitleKeys[i][j].equals("FlashingItemNameSetting")) {
                        DisplayUtil.setAutoResizeText(itemHintTextView, layoutProperties.getProperty("SYSTEM_SETTING_V2_NAME_HINT", ""),
                                (int) (DisplayUtil.getScreenWidth(activity) * 3f / 4f), hintTextSize, hintColor);
                    } else if (subtitleKeys[i][j].equals("StockDescriptionTagSetting")) {
                        DisplayUtil.setAutoResizeText(itemHintTextView, layoutProperties.getProperty("SYSTEM_SETTING_V2_STATUS_HINT", ""),
                                (int) (DisplayUtil.getScreenWidth(activity) * 3f / 4f), hintTextSize, hintColor);
                    } else if (subtitleKeys[i][j].equals("StockDetailLayoutEdit")) {
                        DisplayUtil.setAutoResizeText(itemHintTextView, layoutProperties.getProperty("SYSTEM_SETTING_V2_STOCK_DETAIL_LAYOUT_EDIT_HINT", ""),
                                (int) (DisplayUtil.getScreenWidth(activity) * 3f / 4f), hintTextSize, hintColor);
                    } else if (subtitleKeys[i][j].equals("Screen")) {
                        DisplayUtil.setAutoResizeText(itemHintTextView, layoutProperties.getProperty("SYSTEM_SETTING_V2_SCREEN_HINT", ""),
                                (int) (DisplayUtil.getScreenWidth(activity) * 3f / 4f), hintTextSize, hintColor);
                    } else if (subtitleKeys[i][j].equals("OfflinePushSetting")) {
                        DisplayUtil.setAutoResizeText(itemHintTextView, layoutProperties.getProperty("SYSTEM_SETTING_V2_OFFLINE_HINT", ""),
                                (int) (DisplayUtil.getScreenWidth(activity) * 3f / 4f), hintTextSize, hintColor);
                    } else if (subtitleKeys[i][j].equals("SystemSettingAlert")) {
                        DisplayUtil.setAutoResizeText(itemHintTextView, layoutProperties.getProperty("SYSTEM_SETTING_V2_ALERT_HINT", ""),
                                (int) (DisplayUtil.getScreenWidth(activity) * 3f / 4f), hintTextSize, hintColor);
                    } else if (subtitleKeys[i][j].equals("SYSTEM_ANNOUNCE")) {
                        DisplayUtil.setAutoResizeText(itemHintTextView, layoutProperties.getProperty("SYSTEM_SETTING_V2_SYSTEM_ANNOUNCE_HINT", ""),
                                (int) (DisplayUtil.getScreenWidth(activity) * 3f / 4f), hintTextSize, hintColor);
                    } else if (subtitleKeys[i][j].equals("PRODUCT_NAME")) {
                        // The product row shows the app name from resources, and the version row
                        // shows CommonInfo.getVersionName().
                        DisplayUtil.setAutoResizeText(itemHintTextView, activity.getString(StringRes.app_name),
                                (int) (DisplayUtil.getScreenWidth(activity) * 3f / 4f), hintTextSize, hintColor);
                    } else if (subtitleKeys[i][j].equals("Version")) {
                        DisplayUtil.setAutoResizeText(itemHintTextView, CommonInfo.getVersionName(),
                                (int) (DisplayUtil.getScreenWidth(activity) * 3f / 4f), hintTextSize, hintColor);
                    } else if (subtitleKeys[i][j].equals("LOGIN_ACCOUNT")) {
                        DisplayUtil.setAutoResizeText(itemHintTextView, CommonInfo.loginAccount,
                                (int) (DisplayUtil.getScreenWidth(activity) * 3f / 4f), hintTextSize, hintColor);
                    } else if (subtitleKeys[i][j].equals("USE_DEADLINE")) {
                        DisplayUtil.setAutoResizeText(itemHintTextView, "--",
                                (int) (DisplayUtil.getScreenWidth(activity) * 3f / 4f), hintTextSize, hintColor);
                    } else if (subtitleKeys[i][j].equals("CONNECT_HOST")) {  // server連線來源
                        // Lists the short host of each socket's current address, each followed by
                        // a slash; for example, two sockets give "h1/h2/". This hint is fitted to
                        // the screen width minus 14 dp, not to three quarters.
                        NetworkManager networkManager = NetworkManager.getInstance();
                        SocketClient[] sockets = networkManager.getSockets();
                        StringBuilder shortHostBuilder = new StringBuilder();
                        for (SocketClient socket : sockets) {
                            shortHostBuilder.append(networkManager.extractShortHost(socket.currentAddress)).append("/");
                        }
                        DisplayUtil.setAutoResizeText(itemHintTextView, shortHostBuilder.toString(),
                                (int) (DisplayUtil.getScreenWidth(activity) - DisplayUtil.dpToPx(activity, 14)), hintTextSize, hintColor);
                    } else if (subtitleKeys[i][j].equals("NETWORK_PACKAGE")) {  //連線封包
                        // Total sent bytes are divided by 1024 until the value is at most 1024 or
                        // the unit reaches TB. For example, 1,572,864 bytes becomes 1536 KB, then
                        // 1.5 MB, shown as "1.50MB". Exactly 1024 bytes stays "1024.00B".
                        String[] unit = new String[]{"B", "KB", "MB", "GB", "TB"};
                        int unitPoint = 0;
                        double result = NetworkManager.getInstance().totalSentBytes;
                        while (result > 1024 && unitPoint < unit.length - 1) {
                            result = result / 1024;
                            unitPoint++;
                        }
                        // String.format uses the default locale, so the decimal separator follows
                        // the device settings.
                        String finalPackage = String.format("%1$.2f", result) + unit[unitPoint];
                        DisplayUtil.setAutoResizeText(itemHintTextView, finalPackage,
                                (int) (DisplayUtil.getScreenWidth(activity) * 3f / 4f), hintTextSize, hintColor);
                    }
                } else {
                    // LEFT
                    TextView itemTextView = new TextView(activity);
                    itemTextView.setTag(subtitleKeys[i][j]);
                    itemTextView.setGravity(Gravity.CENTER_VERTICAL);
                    // The list-mode row shows the two names split from the key at &, side by side
                    // and separated by a plain "|" text. Each half is tagged with its own part of
                    // the key.
                    if (titleKeys[i].equals("SYSTEM_SETTING_V2_QOUTE_COLUMN_TITLE") && subtitleKeys[i][j].equals("EASY_COLUMN&MUTIPLE_COLUMN")) {
                        DisplayUtil.setAutoResizeText(itemTextView, layoutProperties.getProperty(subtitleKeys[i][j].split("&")[0], ""), (int) (DisplayUtil.getScreenWidth(activity) / 2f),
                                titleTextSize, textColor);
                        itemTextView.setGravity(Gravity.CENTER);
                        itemTextView.setTag(subtitleKeys[i][j].split("&")[0]);
                        subtitleRow.addView(itemTextView, contentWeightParams1);

                        TextView dividerLine = new TextView(activity);
                        dividerLine.setText("|");
                        dividerLine.setTextColor(textColor);
                        subtitleRow.addView(dividerLine);

                        TextView itemTextView2 = new TextView(activity);
                        itemTextView2.setGravity(Gravity.CENTER);
                        itemTextView2.setTag(subtitleKeys[i][j].split("&")[1]);
                        DisplayUtil.setAutoResizeText(itemTextView2, layoutProperties.getProperty(subtitleKeys[i][j].split("&")[1], ""), (int) (DisplayUtil.getScreenWidth(activity) / 2f),
                                titleTextSize, textColor);
                        subtitleRow.addView(itemTextView2, contentWeightParams1);
                        // 取得清單模式
                        AppConfigHelper.migrateFinanceListMode(activity);
                        SettingsStore getSettingDataMode = new SettingsStore(activity);
                        getSettingDataMode.initDefault();
                        int mode = getSettingDataMode.getInt("FinanceListMode", 0);
                        // FinanceListMode 0 highlights the second name and mode 1 highlights the
                        // first. Any other mode, such as 2, leaves both in the normal text colour.
                        if (mode == 0) {
                            itemTextView.setTextColor(textColor);
                            itemTextView2.setTextColor(highlightColor);
                        } else if (mode == 1) {
                            itemTextView.setTextColor(highlightColor);
                            itemTextView2.setTextColor(textColor);
                        }
                    } else if (titleKeys[i].equals("SYSTEM_SETTING_V2_QOUTE_COLUMN_TITLE") && subtitleKeys[i][j].equals("ShowMode_0&ShowMode_1&ShowMode_2&ShowMode_3")) {
                        // The four mode labels share equal weight, so the visible ones split the
                        // row evenly.
                        LinearLayout.LayoutParams paramss2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                        paramss2.weight = 1;
                        // model 0
                        TextView itemTextView1 = new TextView(activity);
                        DisplayUtil.setAutoResizeText(itemTextView1, layoutProperties.getProperty(subtitleKeys[i][j].split("&")[0], ""), (int) (DisplayUtil.getScreenWidth(activity) / 3f),
                                titleTextSize, textColor);
                        itemTextView1.setGravity(Gravity.CENTER);
                        itemTextView1.setTag("ShowMode_0");
                        // Each mode label marks the quote-column group as used and repaints all
                        // four labels by tag, so only the tapped one looks selected. It then
                        // stores ShowMode and sets CommonInfo.stockIndex.
                        itemTextView1.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                markTabUsed("SYSTEM_SETTING_V2_QOUTE_COLUMN_TITLE");
                                if (tabBody.findViewWithTag("ShowMode_0") != null) {
                                    ((TextView) tabBody.findViewWithTag("ShowMode_0")).setTextColor(selectedTextColor);
                                    ((TextView) tabBody.findViewWithTag("ShowMode_0")).setBackgroundResource(DrawableRes.bg_mode_pressed);
                                }
                                if (tabBody.findViewWithTag("ShowMode_1") != null) {
                                    ((TextView) tabBody.findViewWithTag("ShowMode_1")).setTextColor(textColor);
                                    ((TextView) tabBody.findViewWithTag("ShowMode_1")).setBackgroundResource(DrawableRes.bg_mode_normal);
                                }
                                if (tabBody.findViewWithTag("ShowMode_2") != null) {
                                    ((TextView) tabBody.findViewWithTag("ShowMode_2")).setTextColor(textColor);
                                    ((TextView) tabBody.findViewWithTag("ShowMode_2")).setBackgroundResource(DrawableRes.bg_mode_normal);
                                }
                                if (tabBody.findViewWithTag("ShowMode_3") != null) {
                                    ((TextView) tabBody.findViewWithTag("ShowMode_3")).setTextColor(textColor);
                                    ((TextView) tabBody.findViewWithTag("ShowMode_3")).setBackgroundResource(DrawableRes.bg_mode_normal);
                                }
                                SettingsStore setDataShowMode = new SettingsStore(activity);
                                setDataShowMode.initDefault();
                                // Mode 0 reloads the screen through functionHost.loadState with
                                // Back false whenever stockIndex was not already 0. Otherwise only
                                // the stored values change.
                                if (CommonInfo.stockIndex != 0) {
                                    setDataShowMode.putInt("ShowMode", 0);
                                    CommonInfo.stockIndex = 0;
                                    Bundle setConfig = new Bundle();
                                    setConfig.putString("FunctionType", "EventManager");
                                    setConfig.putString("FunctionEvent", "SystemSettingCustom");
                                    // configBundle is created when it is null, so Back can be set
                                    // on it before it is passed as Config.
                                    if (configBundle == null) {
                                        configBundle = new Bundle();
                                    }
                                    configBundle.putBoolean("Back", false);
                                    setConfig.putBundle("Config", configBundle);
                                    functionHost.loadState(setConfig);
                                } else {
                                    setDataShowMode.putInt("ShowMode", 0);
                                    CommonInfo.stockIndex = 0;
                                }
                            }
                        });
                        subtitleRow.addView(itemTextView1, paramss2);

                        // model 1
                        TextView itemTextView2 = new TextView(activity);
                        DisplayUtil.setAutoResizeText(itemTextView2, layoutProperties.getProperty(subtitleKeys[i][j].split("&")[1], ""), (int) (DisplayUtil.getScreenWidth(activity) / 3f),
                                titleTextSize, textColor);
                        itemTextView2.setGravity(Gravity.CENTER);
                        itemTextView2.setTag("ShowMode_1");
                        itemTextView2.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                markTabUsed("SYSTEM_SETTING_V2_QOUTE_COLUMN_TITLE");
                                if (tabBody.findViewWithTag("ShowMode_0") != null) {
                                    ((TextView) tabBody.findViewWithTag("ShowMode_0")).setTextColor(textColor);
                                    ((TextView) tabBody.findViewWithTag("ShowMode_0")).setBackgroundResource(DrawableRes.bg_mode_normal);
                                }
                                if (tabBody.findViewWithTag("ShowMode_1") != null) {
                                    ((TextView) tabBody.findViewWithTag("ShowMode_1")).setTextColor(selectedTextColor);
                                    ((TextView) tabBody.findViewWithTag("ShowMode_1")).setBackgroundResource(DrawableRes.bg_mode_pressed);
                                }
                                if (tabBody.findViewWithTag("ShowMode_2") != null) {
                                    ((TextView) tabBody.findViewWithTag("ShowMode_2")).setTextColor(textColor);
                                    ((TextView) tabBody.findViewWithTag("ShowMode_2")).setBackgroundResource(DrawableRes.bg_mode_normal);
                                }
                                if (tabBody.findViewWithTag("ShowMode_3") != null) {
                                    ((TextView) tabBody.findViewWithTag("ShowMode_3")).setTextColor(textColor);
                                    ((TextView) tabBody.findViewWithTag("ShowMode_3")).setBackgroundResource(DrawableRes.bg_mode_normal);
                                }
                                SettingsStore setDataShowMode = new SettingsStore(activity);
                                setDataShowMode.initDefault();
                                // Mode 1 reloads only when the previous stockIndex was 3. Moving
                                // from 0 or 2 just updates the stored mode and the index.
                                if (CommonInfo.stockIndex == 3) {
                                    setDataShowMode.putInt("ShowMode", 1);
                                    CommonInfo.stockIndex = 1;
                                    Bundle setConfig = new Bundle();
                                    setConfig.putString("FunctionType", "EventManager");
                                    setConfig.putString("FunctionEvent", "SystemSettingCustom");
                                    if (configBundle == null) {
                                        configBundle = new Bundle();
                                    }
                                    configBundle.putBoolean("Back", false);
                                    setConfig.putBundle("Config", configBundle);
                                    functionHost.loadState(setConfig);
                                } else {
                                    setDataShowMode.putInt("ShowMode", 1);
                                    CommonInfo.stockIndex = 1;
                                }
                            }
                        });
                        subtitleRow.addView(itemTextView2, paramss2);

                        // model 2
                        TextView itemTextView3 = new TextView(activity);
                        DisplayUtil.setAutoResizeText(itemTextView3, layoutProperties.getProperty(subtitleKeys[i][j].split("&")[2], ""), (int) (DisplayUtil.getScreenWidth(activity) / 3f),
                                titleTextSize, textColor);
                        itemTextView3.setGravity(Gravity.CENTER);
                        itemTextView3.setTag("ShowMode_2");
                        itemTextView3.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                markTabUsed("SYSTEM_SETTING_V2_QOUTE_COLUMN_TITLE");
                                if (tabBody.findViewWithTag("ShowMode_0") != null) {
                                    ((TextView) tabBody.findViewWithTag("ShowMode_0")).setTextColor(textColor);
                                    ((TextView) tabBody.findViewWithTag("ShowMode_0")).setBackgroundResource(DrawableRes.bg_mode_normal);
                                }
                                if (tabBody.findViewWithTag("ShowMode_1") != null) {
                                    ((TextView) tabBody.findViewWithTag("ShowMode_1")).setTextColor(textColor);
                                    ((TextView) tabBody.findViewWithTag("ShowMode_1")).setBackgroundResource(DrawableRes.bg_mode_normal);
                                }
                                if (tabBody.findViewWithTag("ShowMode_2") != null) {
                                    ((TextView) tabBody.findViewWithTag("ShowMode_2")).setTextColor(selectedTextColor);
                                    ((TextView) tabBody.findViewWithTag("ShowMode_2")).setBackgroundResource(DrawableRes.bg_mode_pressed);
                                }
                                if (tabBody.findViewWithTag("ShowMode_3") != null) {
                                    ((TextView) tabBody.findViewWithTag("ShowMode_3")).setTextColor(textColor);
                                    ((TextView) tabBody.findViewWithTag("ShowMode_3")).setBackgroundResource(DrawableRes.bg_mode_normal);
                                }
                                SettingsStore setDataShowMode = new SettingsStore(activity);
                                setDataShowMode.initDefault();
                                // Mode 2 follows the same rule as mode 1 and reloads only when
                                // leaving index 3.
                                if (CommonInfo.stockIndex == 3) {
                                    setDataShowMode.putInt("ShowMode", 2);
                                    CommonInfo.stockIndex = 2;
                                    Bundle setConfig = new Bundle();
                                    setConfig.putString("FunctionType", "EventManager");
                                    setConfig.putString("FunctionEvent", "SystemSettingCustom");
                                    if (configBundle == null) {
                                        configBundle = new Bundle();
                                    }
                                    configBundle.putBoolean("Back", false);
                                    setConfig.putBundle("Config", configBundle);
                                    functionHost.loadState(setConfig);
                                } else {
                                    setDataShowMode.putInt("ShowMode", 2);
                                    CommonInfo.stockIndex = 2;
                                }
                            }
                        });
                        subtitleRow.addView(itemTextView3, paramss2);
                        // model 3
                        TextView itemTextView4 = new TextView(activity);
                        DisplayUtil.setAutoResizeText(itemTextView4, layoutProperties.getProperty(subtitleKeys[i][j].split("&")[3], ""), (int) (DisplayUtil.getScreenWidth(activity) / 3f),
                                titleTextSize, textColor);
                        itemTextView4.setGravity(Gravity.CENTER);
                        itemTextView4.setTag("ShowMode_3");
                        itemTextView4.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                markTabUsed("SYSTEM_SETTING_V2_QOUTE_COLUMN_TITLE");
                                if (tabBody.findViewWithTag("ShowMode_0") != null) {
                                    ((TextView) tabBody.findViewWithTag("ShowMode_0")).setTextColor(textColor);
                                    ((TextView) tabBody.findViewWithTag("ShowMode_0")).setBackgroundResource(DrawableRes.bg_mode_normal);
                                }
                                if (tabBody.findViewWithTag("ShowMode_1") != null) {
                                    ((TextView) tabBody.findViewWithTag("ShowMode_1")).setTextColor(textColor);
                                    ((TextView) tabBody.findViewWithTag("ShowMode_1")).setBackgroundResource(DrawableRes.bg_mode_normal);
                                }
                                if (tabBody.findViewWithTag("ShowMode_2") != null) {
                                    ((TextView) tabBody.findViewWithTag("ShowMode_2")).setTextColor(textColor);
                                    ((TextView) tabBody.findViewWithTag("ShowMode_2")).setBackgroundResource(DrawableRes.bg_mode_normal);
                                }
                                if (tabBody.findViewWithTag("ShowMode_3") != null) {
                                    ((TextView) tabBody.findViewWithTag("ShowMode_3")).setTextColor(selectedTextColor);
                                    ((TextView) tabBody.findViewWithTag("ShowMode_3")).setBackgroundResource(DrawableRes.bg_mode_pressed);
                                }
                                SettingsStore setDataShowMode = new SettingsStore(activity);
                                setDataShowMode.initDefault();
                                // Mode 3 reloads whenever the previous index was not 3. Entering
                                // or leaving mode 3 therefore rebuilds the screen, while switches
                                // among 1 and 2 do not.
                                if (CommonInfo.stockIndex != 3) {
                                    setDataShowMode.putInt("ShowMode", 3);
                                    CommonInfo.stockIndex = 3;
                                    Bundle setConfig = new Bundle();
                                    setConfig.putString("FunctionType", "EventManager");
                                    setConfig.putString("FunctionEvent", "SystemSettingCustom");
                                    if (configBundle == null) {
                                        configBundle = new Bundle();
                                    }
                                    configBundle.putBoolean("Back", false);
                                    setConfig.putBundle("Config", configBundle);
                                    functionHost.loadState(setConfig);
                                } else {
                                    setDataShowMode.putInt("ShowMode", 3);
                                    CommonInfo.stockIndex = 3;
                                }
                            }
                        });
                        subtitleRow.addView(itemTextView4, paramss2);
                        // 依目前顯示模式設定選取狀態
                        SettingsStore getDataShowMode = new SettingsStore(activity);
                        getDataShowMode.initDefault();
                        // With no stored ShowMode, the picker shows mode 1 as selected.
                        int data_show_mode = getDataShowMode.getInt("ShowMode", 1);
                        if (data_show_mode == 0) {
                            itemTextView1.setTextColor(selectedTextColor);
                            itemTextView1.setBackgroundResource(DrawableRes.bg_mode_pressed);
                            itemTextView2.setTextColor(textColor);
                            itemTextView2.setBackgroundResource(DrawableRes.bg_mode_normal);
                            itemTextView3.setTextColor(textColor);
                            itemTextView3.setBackgroundResource(DrawableRes.bg_mode_normal);
                            itemTextView4.setTextColor(textColor);
                            itemTextView4.setBackgroundResource(DrawableRes.bg_mode_normal);
                        } else if (data_show_mode == 1) {
                            itemTextView1.setTextColor(textColor);
                            itemTextView1.setBackgroundResource(DrawableRes.bg_mode_normal);
                            itemTextView2.setTextColor(selectedTextColor);
                            itemTextView2.setBackgroundResource(DrawableRes.bg_mode_pressed);
                            itemTextView3.setTextColor(textColor);
                            itemTextView3.setBackgroundResource(DrawableRes.bg_mode_normal);
                            itemTextView4.setTextColor(textColor);
                            itemTextView4.setBackgroundResource(DrawableRes.bg_mode_normal);
                        } else if (data_show_mode == 2) {
                            itemTextView1.setTextColor(textColor);
                            itemTextView1.setBackgroundResource(DrawableRes.bg_mode_normal);
                            itemTextView2.setTextColor(textColor);
                            itemTextView2.setBackgroundResource(DrawableRes.bg_mode_normal);
                            itemTextView3.setTextColor(selectedTextColor);
                            itemTextView3.setBackgroundResource(DrawableRes.bg_mode_pressed);
                            itemTextView4.setTextColor(textColor);
                            itemTextView4.setBackgroundResource(DrawableRes.bg_mode_normal);
                        } else if (data_show_mode == 3) {
                            itemTextView1.setTextColor(textColor);
                            itemTextView1.setBackgroundResource(DrawableRes.bg_mode_normal);
                            itemTextView2.setTextColor(textColor);
                            itemTextView2.setBackgroundResource(DrawableRes.bg_mode_normal);
                            itemTextView3.setTextColor(textColor);
                            itemTextView3.setBackgroundResource(DrawableRes.bg_mode_normal);
                            itemTextView4.setTextColor(selectedTextColor);
                            itemTextView4.setBackgroundResource(DrawableRes.bg_mode_pressed);
                        }
                        // Permission "99" shows all four modes. Otherwise only the modes listed in
                        // CommonInfo.showModes are shown, and the whole row is hidden when that list is
                        // null or has one entry or fewer.
                        if (!CommonInfo.functionPermission.equals("99")) {
                            if (CommonInfo.showModes != null && CommonInfo.showModes.length > 1) {
                                itemTextView1.setVisibility(View.GONE);
                                itemTextView2.setVisibility(View.GONE);
                                itemTextView3.setVisibility(View.GONE);
                                itemTextView4.setVisibility(View.GONE);
                                int fd_size = CommonInfo.showModes.length;
                                // Each listed number from 0 to 3 reveals its label, and other
                                // numbers are ignored. For example, showModes {1,3} shows only the
                                // second and fourth labels.
                                for (int bi = 0; bi < fd_size; bi++) {
                                    if (CommonInfo.showModes[bi] == 0) {
                                        itemTextView1.setVisibility(View.VISIBLE);
                                    }
                                    if (CommonInfo.showModes[bi] == 1) {
                                        itemTextView2.setVisibility(View.VISIBLE);
                                    }
                                    if (CommonInfo.showModes[bi] == 2) {
                                        itemTextView3.setVisibility(View.VISIBLE);
                                    }
                                    if (CommonInfo.showModes[bi] == 3) {
                                        itemTextView4.setVisibility(View.VISIBLE);
                                    }
                                }
                            } else {
                                subtitleRow.setVisibility(View.GONE);
                            }
                        }
                    } else if (titleKeys[i].equals("SYSTEM_SETTING_V2_MOBILE_AUTHORIZE_TITLE")) {
                        // The authorize row shows the stored phone number as its only text. Its
                        // delete and change buttons are added in the right-hand section below.
                        DisplayUtil.setAutoResizeText(itemTextView, PhoneStore.getPhoneNumber(),
                                (int) (DisplayUtil.getScreenWidth(activity) / 2f), titleTextSize, textColor);
                        subtitleRow.addView(itemTextView, contentWeightParams1);
                    } else if (titleKeys[i].equals("SYSTEM_SETTING_V2_CS_TEL_TITLE")) {
                        // The customer-service row shows SYSTEM_SETTING_DEFAULT_CSTEL. The dial
                        // button below calls the same property.
                        DisplayUtil.setAutoResizeText(itemTextView, stringProperties.getProperty("SYSTEM_SETTING_DEFAULT_CSTEL"),
                                (int) (DisplayUtil.getScreenWidth(activity) / 2f), titleTextSize, textColor);
                        subtitleRow.addView(itemTextView, contentWeightParams1);
                    } else if (titleKeys[i].equals("SYSTEM_SETTING_V2_ORDER_TEL_TITLE")) {
                        SettingsStore OrderTel = new SettingsStore(activity);
                        OrderTel.initDefault();
                        // The order phone falls back to SYSTEM_SETTING_DEFAULT_CSTEL until an
                        // OrderTel value is saved by the dialog below.
                        DisplayUtil.setAutoResizeText(itemTextView, OrderTel.getString("OrderTel",
                                stringProperties.getProperty("SYSTEM_SETTING_DEFAULT_CSTEL")), (int) (DisplayUtil.getScreenWidth(activity) / 2f), titleTextSize, textColor);
                        subtitleRow.addView(itemTextView, contentWeightParams1);
                    } else if (titleKeys[i].equals("SYSTEM_SETTING_V2_SALE_TEL_TITLE")) {
                        SettingsStore OrderTel = new SettingsStore(activity);
                        OrderTel.initDefault();
                        // The sale phone falls back to the NO_SETTING label until the dialog below
                        // saves a SaleTel value.
                        DisplayUtil.setAutoResizeText(itemTextView, OrderTel.getString("SaleTel", layoutProperties.getProperty("NO_SETTING", "")),
                                (int) (DisplayUtil.getScreenWidth(activity) / 2f), titleTextSize, textColor);
                        subtitleRow.addView(itemTextView, contentWeightParams1);
                    } else {
                        // The remaining listed titles show one weighted label, and the title and
                        // subtitle decide what a tap on the row does.
                        DisplayUtil.setAutoResizeText(itemTextView, layoutProperties.getProperty(subtitleKeys[i][j], ""), (int) (DisplayUtil.getScreenWidth(activity) * 3f / 4f), titleTextSize, textColor);
                        subtitleRow.addView(itemTextView, contentWeightParams1);

                        if (titleKeys[i].equals("SYSTEM_SETTING_V2_SYSTEM_INFO_TITLE")) {
                            if (subtitleKeys[i][j].equals("DOWN_NEW_VERSION")) {
                                subtitleRow.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // For productType 100002 the row only shows a toast.
                                        // Otherwise a confirm dialog stores the system name under
                                        // DownloadSystem, opens the update URL with ACTION_VIEW
                                        // and then ends the process.
                                        if (CommonInfo.productType == 100002) {
                                            markTabUsed("SYSTEM_SETTING_V2_SYSTEM_INFO_TITLE");
                                            ToastUtil.showToast(activity, "本功能尚未實作");
                                        } else {
                                            markTabUsed("SYSTEM_SETTING_V2_SYSTEM_INFO_TITLE");

                                            DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    SettingsStore DownloadSystem = new SettingsStore(activity);
                                                    DownloadSystem.initDefault();
                                                    DownloadSystem.putString("DownloadSystem", CommonInfo.getSystemName());
                                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(StockAppUtils.getVersionUpdateUrl(activity)));
                                                    startActivity(intent);
                                                    System.exit(0);
                                                    activity.finish();
                                                }
                                            };
                                            DialogHelper.createConfirmDialog(activity, layoutProperties.getProperty("SYSTEM_SETTING_CUSTOM_DOWNLOAD_NEWEST_VERSION_MESSAGE", ""),
                                                    layoutProperties.getProperty("CONFIRM", ""), clickListener, layoutProperties.getProperty("CANCEL", ""),
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                        }
                                                    }).show();
                                        }
                                    }
                                });
                            } else if (subtitleKeys[i][j].equals("SOFTWARE_SERVICE_PROTOCAL")) {
                                // Link rows open their target through functionHost.loadState.
                                // FunctionEvent names the target, and a Config bundle carries the
                                // display name and function id.
                                subtitleRow.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        markTabUsed("SYSTEM_SETTING_V2_SYSTEM_INFO_TITLE");
                                        Bundle bundle = new Bundle();
                                        bundle.putString("FunctionType", "EventManager");
                                        bundle.putString("FunctionEvent", "SYSTEM_AGREEMENT");
                                        Bundle config = new Bundle();
                                        config.putString("functionName", layoutProperties.getProperty("SYSTEM_AGREEMENT"));
                                        config.putString("functionID", "SYSTEM_AGREEMENT");
                                        bundle.putBundle("Config", config);
                                        functionHost.loadState(bundle);
                                    }
                                });
                            } else if (subtitleKeys[i][j].equals("OfflinePushDescription")) {
                                subtitleRow.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        markTabUsed("SYSTEM_SETTING_V2_SYSTEM_INFO_TITLE");
                                        Bundle bundle = new Bundle();
                                        bundle.putString("FunctionType", "EventManager");
                                        bundle.putString("FunctionEvent", "OfflinePushDescription");
                                        Bundle config = new Bundle();
                                        config.putString("functionName", layoutProperties.getProperty("OfflinePushDescription"));
                                        config.putString("functionID", "OfflinePushDescription");
                                        bundle.putBundle("Config", config);
                                        functionHost.loadState(bundle);
                                    }
                                });
                            } else if (subtitleKeys[i][j].equals("PATENT")) {
                                subtitleRow.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        markTabUsed("SYSTEM_SETTING_V2_SYSTEM_INFO_TITLE");
                                        Bundle bundle = new Bundle();
                                        bundle.putString("FunctionType", "EventManager");
                                        bundle.putString("FunctionEvent", "PATENT");
                                        Bundle config = new Bundle();
                                        config.putString("functionName", layoutProperties.getProperty("PATENT"));
                                        config.putString("functionID", "PATENT");
                                        bundle.putBundle("Config", config);
                                        functionHost.loadState(bundle);
                                    }
                                });
                            }
                        } else if (titleKeys[i].equals("SYSTEM_SETTING_V2_INVEST_CALCULATIN_COLUMN")) {
                            if (subtitleKeys[i][j].equals("InvestUnrealizeColumn")) {
                                // The invest rows pass only FunctionType and FunctionEvent, with
                                // no Config bundle.
                                subtitleRow.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        markTabUsed("SYSTEM_SETTING_V2_INVEST_CALCULATIN_COLUMN");
                                        Bundle bundle = new Bundle();
                                        bundle.putString("FunctionType", "EventManager");
                                        bundle.putString("FunctionEvent", "InvestUnrealizeColumn");
                                        functionHost.loadState(bundle);
                                    }
                                });
                            } else if (subtitleKeys[i][j].equals("InvestRealizeColumn")) {
                                subtitleRow.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        markTabUsed("SYSTEM_SETTING_V2_INVEST_CALCULATIN_COLUMN");
                                        Bundle bundle = new Bundle();
                                        bundle.putString("FunctionType", "EventManager");
                                        bundle.putString("FunctionEvent", "InvestRealizeColumn");
                                        functionHost.loadState(bundle);
                                    }
                                });
                            }
                        } else if (titleKeys[i].equals("SYSTEM_SETTING_V2_ANNOUNCEMENR_TITLE")) {
                            // The announcement rows pass their own key as the event, the function
                            // id and the layoutProperties name lookup.
                            if (subtitleKeys[i][j].equals("L_MB_MTK1")) {
                                subtitleRow.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        markTabUsed("SYSTEM_SETTING_V2_ANNOUNCEMENR_TITLE");
                                        Bundle bundle = new Bundle();
                                        bundle.putString("FunctionType", "EventManager");
                                        bundle.putString("FunctionEvent", "L_MB_MTK1");
                                        Bundle config = new Bundle();
                                        config.putString("functionName", layoutProperties.getProperty("L_MB_MTK1"));
                                        config.putString("functionID", "L_MB_MTK1");
                                        bundle.putBundle("Config", config);
                                        functionHost.loadState(bundle);
                                    }
                                });
                            } else if (subtitleKeys[i][j].equals("L_MB_MTK2")) {
                                subtitleRow.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        markTabUsed("SYSTEM_SETTING_V2_ANNOUNCEMENR_TITLE");

                                        Bundle bundle = new Bundle();
                                        bundle.putString("FunctionType", "EventManager");
                                        bundle.putString("FunctionEvent", "L_MB_MTK2");

                                        Bundle config = new Bundle();
                                        config.putString("functionName", layoutProperties.getProperty("L_MB_MTK2"));
                                        config.putString("functionID", "L_MB_MTK2");
                                        bundle.putBundle("Config", config);

                                        functionHost.loadState(bundle);
                                    }
                                });
                            }
                        } else if (titleKeys[i].equals("SYSTEM_SETTING_V2_THEME_TITLE")) {
                            if (subtitleKeys[i][j].equals("BLACK_THEME")) {
                                subtitleRow.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        markTabUsed("SYSTEM_SETTING_V2_THEME_TITLE");
                                        SettingsStore getSystemSettingTheme = new SettingsStore(activity);
                                        getSystemSettingTheme.initDefault();
                                        /* 若此頁主題與已選主題相同，直接return */
                                        if (getSystemSettingTheme.getInt("SystemSettingTheme", SkinModes.DARK) == SkinModes.DARK) {
                                            return;
                                        }

                                        // The new theme is stored and set on CommonInfo before
                                        // SystemSettingCustom is loaded again, so the colours read
                                        // during the next onCreate reflect the new skin.
                                        getSystemSettingTheme.putInt("SystemSettingTheme", SkinModes.DARK);
                                        CommonInfo.setSkinMode(SkinModes.DARK);

                                        Bundle setConfig = new Bundle();
                                        setConfig.putString("FunctionType", "EventManager");
                                        setConfig.putString("FunctionEvent", "SystemSettingCustom");
                                        if (configBundle == null) {
                                            configBundle = new Bundle();
                                        }
                                        configBundle.putBoolean("Back", false);
                                        setConfig.putBundle("Config", configBundle);
                                        functionHost.loadState(setConfig);
                                    }
                                });
                            } else {
                                // Any theme subtitle other than BLACK_THEME selects LIGHT.
                                subtitleRow.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        markTabUsed("SYSTEM_SETTING_V2_THEME_TITLE");
                                        SettingsStore getSystemSettingTheme = new SettingsStore(activity);
                                        getSystemSettingTheme.initDefault();
                                        /* 若此頁主題與已選主題相同，直接return */
                                        if (getSystemSettingTheme.getInt("SystemSettingTheme", SkinModes.DARK) == SkinModes.LIGHT) {
                                            return;
                                        }

                                        getSystemSettingTheme.putInt("SystemSettingTheme", SkinModes.LIGHT);
                                        CommonInfo.setSkinMode(SkinModes.LIGHT);

                                        Bundle setConfig = new Bundle();
                                        setConfig.putString("FunctionType", "EventManager");
                                        setConfig.putString("FunctionEvent", "SystemSettingCustom");

                                        if (configBundle == null) {
                                            configBundle = new Bundle();
                                        }
                                        configBundle.putBoolean("Back", false);
                                        setConfig.putBundle("Config", configBundle);
                                        functionHost.loadState(setConfig);
                                    }
                                });
                            }
                        } else if (titleKeys[i].equals("SYSTEM_SETTING_V2_CHARGE_TITLE")) {
                            subtitleRow.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    markTabUsed("SYSTEM_SETTING_V2_CHARGE_TITLE");
                                    Bundle bundle = new Bundle();
                                    bundle.putString("FunctionType", "EventManager");
                                    bundle.putString("FunctionEvent", "Charge");
                                    Bundle config = new Bundle();
                                    config.putString("functionName", layoutProperties.getProperty("SYSTEM_SETTING_V2_CHARGE_TITLE"));
                                    config.putString("functionID", "Charge");
                                    bundle.putBundle("Config", config);
                                    functionHost.loadState(bundle);
                                }
                            });
                        } else if (titleKeys[i].equals("MiriRex")) {
                            // Unlike the other rows, this one does not call markTabUsed, so it
                            // never enters the recent list.
                            if (subtitleKeys[i][j].equals("MiriRexAccount")) {
                                subtitleRow.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Bundle b = new Bundle();
                                        b.putString("FunctionType", "EventManager");
                                        b.putString("FunctionEvent", "MiriRexAccount");
                                        functionHost.loadState(b);
                                    }
                                });
                            }
                        }
                    }
                }
                // 產生右邊元件
                if (titleKeys[i].equals("SYSTEM_SETTING_V2_MOBILE_AUTHORIZE_TITLE")) {
                    // Authorize rows get two quarter-width buttons, one to delete and one to
                    // change the number. Each button's label is fitted to a quarter of the screen
                    // minus 10 dp.
                    DratetoButton button2 = new DratetoButton(activity);
                    button2.setBackgroundResource(SkinUtility.getSkinColor(ThemeColor.DELETE_BUTTON));
                    button2.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Delete clears the stored phone and calls primaryDataSource.saveGroup
                            // with a fixed id string and null values. Unless productType is
                            // 100001, it then opens the RuleConfirm screen with Back false.
                            markTabUsed("SYSTEM_SETTING_V2_MOBILE_AUTHORIZE_TITLE");
                            PhoneStore.clear(activity);
                            primaryDataSource.saveGroup(activity, "00000000000000", null, null);
                            if (CommonInfo.productType != 100001) {
                                Bundle config = new Bundle();
                                config.putString("functionName", layoutProperties.getProperty("PRECAUTION", ""));
                                config.putBoolean("Back", false);
                                Bundle bundle = new Bundle();
                                bundle.putBundle("Config", config);
                                bundle.putString("FunctionType", "EventManager");
                                bundle.putString("FunctionEvent", "RuleConfirm");
                                functionHost.loadState(bundle);
                            }
                        }
                    });
                    DisplayUtil.setAutoResizeText(button2, layoutProperties.getProperty("DEL_MOBILE_AUTHORIZE", ""),
                            (int) (DisplayUtil.getScreenWidth(activity) / 4f - DisplayUtil.dpToPx(activity, 10)), titleTextSize, textColor);
                    subtitleRow.addView(button2, outsideParams1);

                    DratetoButton button3 = new DratetoButton(activity);
                    button3.setBackgroundResource(SkinUtility.getSkinColor(ThemeColor.EDIT_BUTTON));
                    button3.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Sets the static changeNumberMode flag to true before loading
                            // MobileAuthorizeChangeNumber with the AUTHORIZE_MOBILE_TITLE name.
                            markTabUsed("SYSTEM_SETTING_V2_MOBILE_AUTHORIZE_TITLE");
                            app.events.SettingsStore.changeNumberMode = true;

                            Bundle bundle = new Bundle();
                            bundle.putString("FunctionType", "EventManager");
                            bundle.putString("FunctionEvent", "MobileAuthorizeChangeNumber");
                            Bundle config = new Bundle();

                            config.putString("functionName", layoutProperties.getProperty("AUTHORIZE_MOBILE_TITLE", ""));
                            bundle.putBundle("Config", config);
                            functionHost.loadState(bundle);
                        }
                    });
                    DisplayUtil.setAutoResizeText(button3, layoutProperties.getProperty("CHANGE_MOBILE_NO", ""),
                            (int) (DisplayUtil.getScreenWidth(activity) / 4f - DisplayUtil.dpToPx(activity, 10)), titleTextSize, textColor);
                    subtitleRow.addView(button3, outsideParams1);
                } else if (titleKeys[i].equals("SYSTEM_SETTING_V2_CS_TEL_TITLE")) {
                    // 顧客服務電話
                    DratetoButton button4 = new DratetoButton(activity);
                    button4.setBackgroundResource(SkinUtility.getSkinColor(ThemeColor.DIAL_BUTTON));
                    button4.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            markTabUsed("SYSTEM_SETTING_V2_CS_TEL_TITLE");
                            // ACTION_DIAL only fills in the dialler with the number taken from
                            // stringProperties and does not place the call itself.
                            Uri uri = Uri.parse("tel:" + stringProperties.getProperty("SYSTEM_SETTING_DEFAULT_CSTEL", "0212345678"));
                            Intent Dail = new Intent(Intent.ACTION_DIAL, uri);
                            startActivity(Dail);
                        }
                    });
                    DisplayUtil.setAutoResizeText(button4, layoutProperties.getProperty("SYSTEM_SETTING_V2_DAIL", ""),
                            (int) (DisplayUtil.getScreenWidth(activity) / 4f - DisplayUtil.dpToPx(activity, 10)), titleTextSize, textColor);
                    subtitleRow.addView(button4, outsideParams1);
                } else if (titleKeys[i].equals("SYSTEM_SETTING_V2_ORDER_TEL_TITLE")) {
                    DratetoButton button4 = new DratetoButton(activity);
                    // The tag holds "i,j" so the dialog callback can find the row's subtitle key.
                    // For example, the tag "3,0" resolves to subtitleKeys[3][0].
                    button4.setTag(String.valueOf(i) + "," + String.valueOf(j));
                    button4.setBackgroundResource(SkinUtility.getSkinColor(ThemeColor.EDIT_BUTTON));
                    button4.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(final View b) {
                            markTabUsed("SYSTEM_SETTING_V2_ORDER_TEL_TITLE");
                            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                            // A fresh phone-entry view is inflated on each tap. Its edit box spans
                            // the screen width minus 70 dp.
                            final View view7 = inflater.inflate(LayoutRes.item_phone_setting, null);

                            view7.findViewById(ViewIds.editText).getLayoutParams().width = (int) (DisplayUtil.getScreenWidth(activity) - DisplayUtil.dpToPx(activity, 40) - DisplayUtil.dpToPx(activity, 30));
                            ((DratetoEditText) view7.findViewById(ViewIds.editText)).setHint(
                                    layoutProperties.getProperty("SYSTEM_SETTING_PLEASE_INPUT_PHONE_NUMBER", "請輸入電話號碼"));
                            DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // The number is saved only for productType 100002 with
                                    // non-empty input, and every other case shows the verify-phone
                                    // toast. On success, the label tagged with the subtitle key
                                    // shows the new number, which is written under both ORDER_TEL
                                    // and OrderTel in SettingsStore and SqliteCacheUtil.
                                    if (CommonInfo.productType == 100002 && ((DratetoEditText) view7.findViewById(ViewIds.editText)).getText().length() != 0) {
                                        int positionI = Integer.parseInt(b.getTag().toString().split(",")[0]);
                                        int positionJ = Integer.parseInt(b.getTag().toString().split(",")[1]);
                                        ((TextView) contentView.findViewWithTag(subtitleKeys[positionI][positionJ])).
                                                setText(((DratetoEditText) view7.findViewById(ViewIds.editText)).getText().toString());

                                        SettingsStore setCharge = new SettingsStore(activity);
                                        setCharge.initDefault();
                                        setCharge.putString("ORDER_TEL", ((DratetoEditText) view7.findViewById(ViewIds.editText)).getText().toString());
                                        SqliteCacheUtil.saveString(activity, "ORDER_TEL", ((DratetoEditText) view7.findViewById(ViewIds.editText)).getText().toString());

                                        setCharge.putString("OrderTel", ((DratetoEditText) view7.findViewById(ViewIds.editText)).getText().toString());
                                        SqliteCacheUtil.saveString(activity, "OrderTel", ((DratetoEditText) view7.findViewById(ViewIds.editText)).getText().toString());
                                    } else {
                                        ToastUtil.makeToast(activity, layoutProperties.getProperty("SYSTEM_SETTING_CUSTOM_PLEASE_VERIFY_PHONE_NUMBER", ""), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            };

                            DialogHelper.createViewDialog(activity, layoutProperties.getProperty("SYSTEM_SETTING_V2_ORDER_TEL_TITLE", ""), view7, layoutProperties.getProperty("CONFIRM", ""), positiveListener, layoutProperties.getProperty("CANCEL", ""), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                        }
                    });
                    DisplayUtil.setAutoResizeText(button4, layoutProperties.getProperty("CHANGE_MOBILE_NO", ""),
                            (int) (DisplayUtil.getScreenWidth(activity) / 4f - DisplayUtil.dpToPx(activity, 10)), titleTextSize, textColor);
                    subtitleRow.addView(button4, outsideParams1);
                } else if (titleKeys[i].equals("SYSTEM_SETTING_V2_SALE_TEL_TITLE")) {
                    DratetoButton button4 = new DratetoButton(activity);
                    button4.setBackgroundResource(SkinUtility.getSkinColor(ThemeColor.EDIT_BUTTON));
                    button4.setTag(String.valueOf(i) + "," + String.valueOf(j));
                    button4.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(final View b) {
                            markTabUsed("SYSTEM_SETTING_V2_SALE_TEL_TITLE");

                            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                            final View view7 = inflater.inflate(LayoutRes.item_phone_setting, null);

                            view7.findViewById(ViewIds.editText).getLayoutParams().width = (int) (DisplayUtil.getScreenWidth(activity) - DisplayUtil.dpToPx(activity, 40) - DisplayUtil.dpToPx(activity, 30));
                            ((DratetoEditText) view7.findViewById(ViewIds.editText)).setHint(
                                    layoutProperties.getProperty("SYSTEM_SETTING_PLEASE_INPUT_PHONE_NUMBER", "請輸入電話號碼"));

                            DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Uses the same rule as the order phone. This button
                                    // writes to the SaleTel key.
                                    if (CommonInfo.productType == 100002 && ((DratetoEditText) view7.findViewById(ViewIds.editText)).getText().length() != 0) {
                                        int positionI = Integer.parseInt(b.getTag().toString().split(",")[0]);
                                        int positionJ = Integer.parseInt(b.getTag().toString().split(",")[1]);
                                        ((TextView) contentView.findViewWithTag(subtitleKeys[positionI][positionJ])).
                                                setText(((DratetoEditText) view7.findViewById(ViewIds.editText)).getText().toString());

                                        SettingsStore setCharge = new SettingsStore(activity);
                                        setCharge.initDefault();
                                        // SaleTel is written to SettingsStore, where the row text
                                        // reads it at build time, and also to SqliteCacheUtil.
                                        setCharge.putString("SaleTel", ((DratetoEditText) view7.findViewById(ViewIds.editText)).getText().toString());
                                        SqliteCacheUtil.saveString(activity, "SaleTel", ((DratetoEditText) view7.findViewById(ViewIds.editText)).getText().toString());
                                    } else {
                                        ToastUtil.makeToast(activity, layoutProperties.getProperty("SYSTEM_SETTING_CUSTOM_PLEASE_VERIFY_PHONE_NUMBER", ""), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            };

                            DialogHelper.createViewDialog(activity, layoutProperties.getProperty("SYSTEM_SETTING_V2_SALE_TEL_TITLE", ""), view7,
                                    layoutProperties.getProperty("CONFIRM", ""), positiveListener, layoutProperties.getProperty("CANCEL", ""), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                        }
                    });
                    // This button uses the SET_TEL_NO label, while the order-phone button uses
                    // CHANGE_MOBILE_NO.
                    DisplayUtil.setAutoResizeText(button4, layoutProperties.getProperty("SET_TEL_NO", ""), (int) (DisplayUtil.getScreenWidth(activity) / 4f - DisplayUtil.dpToPx(activity, 10)),
                            titleTextSize, textColor);
                    subtitleRow.addView(button4, outsideParams1);
                } else if ((titleKeys[i].equals("SYSTEM_SETTING_V2_FINANCE_TITLE")
                        && subtitleKeys[i][j].equals("StockDetailLayoutEdit"))
                        || titleKeys[i].equals("SYSTEM_SETTING_V2_THEME_TITLE")) {
                    if (!(titleKeys[i].equals("SYSTEM_SETTING_V2_QOUTE_COLUMN_TITLE")
                            && subtitleKeys[i][j].equals("EASY_COLUMN&MUTIPLE_COLUMN"))
                            && !(titleKeys[i].equals("SYSTEM_SETTING_V2_QOUTE_COLUMN_TITLE")
                            && subtitleKeys[i][j].equals("ShowMode_1&ShowMode_2&ShowMode_3"))) {
                        // Theme rows and the StockDetailLayoutEdit row under the finance title get
                        // no arrow and no switch. Only theme rows add a 14 dp check icon tagged
                        // with the subtitle key.
                        if (titleKeys[i].equals("SYSTEM_SETTING_V2_THEME_TITLE")) {
                            // 主題勾選圖示
                            ImageView icon = new ImageView(activity);
                            icon.setTag(subtitleKeys[i][j]);
                            LinearLayout.LayoutParams iconParam = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(activity, 14), DisplayUtil.dpToPx(activity, 14));
                            iconParam.rightMargin = DisplayUtil.dpToPx(activity, 10);
                            icon.setLayoutParams(iconParam);
                            subtitleRow.addView(icon);

                            SettingsStore getThemeForMultpage = new SettingsStore(activity);
                            getThemeForMultpage.initDefault();
                            // A stored SystemSettingTheme takes priority. Without it, the default
                            // is parsed from the SystemSettings value for this row's id. Mode 0
                            // ticks the BLACK_THEME row and mode 1 ticks the WHITE_THEME row.
                            int selectMode = getThemeForMultpage.getInt("SystemSettingTheme", Integer.parseInt(columnState.getString(defaultValue, activity)));
                            if (selectMode == 0) {
                                if (subtitleKeys[i][j].equals("BLACK_THEME")) {
                                    icon.setBackgroundResource(DrawableRes.chk);
                                }
                            }
                            if (selectMode == 1) {
                                if (subtitleKeys[i][j].equals("WHITE_THEME")) {
                                    icon.setBackgroundResource(DrawableRes.chk);
                                }
                            }
                        }
                    }
                } else if (!(subtitleKeys[i][j].equals("FinanceKBar") ||
                        subtitleKeys[i][j].equals("FinanceInOut") || subtitleKeys[i][j].equals("FlashingItemNameSetting") ||
                        subtitleKeys[i][j].equals("StockDescriptionTagSetting") || subtitleKeys[i][j].equals("Screen") ||
                        subtitleKeys[i][j].equals("OfflinePushSetting") || subtitleKeys[i][j].equals("SystemSettingAlert") ||
                        subtitleKeys[i][j].equals("SYSTEM_ANNOUNCE"))) {
                    // 右側箭頭圖示
                    TextView icon = new TextView(activity);
                    icon.setBackgroundResource(DrawableRes.icon_function_next);
                    icon.setGravity(Gravity.CENTER_VERTICAL);
                    subtitleRow.addView(icon, titleIconParameter);
                    // 產生點擊事件
                    if (subtitleKeys[i][j].equals("FinanceListColumn")) {
                        final SettingsStore getSettingDataMode = new SettingsStore(activity);
                        getSettingDataMode.initDefault();
                        // The FinanceListMode check happens once, at build time. When it is 2, the
                        // column row shows only a not-supported toast until the rows are rebuilt.
                        if (getSettingDataMode.getInt("FinanceListMode", 0) == 2) {
                            subtitleRow.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ToastUtil.showToast(activity, layoutProperties.getProperty("FINANCE_LIST_MANAGER_DON_NOT_SUPPORT_EDIT"));
                                }
                            });
                        } else {
                            subtitleRow.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    markTabUsed("SYSTEM_SETTING_V2_QOUTE_COLUMN_TITLE");

                                    // The mode is read again at click time, and MutipleMode is
                                    // passed as true exactly when the mode is 0.
                                    boolean isSingleMode = getSettingDataMode.getInt("FinanceListMode", 0) == 0;
                                    Bundle setConfig = new Bundle();
                                    setConfig.putString("FunctionType", "EventManager");
                                    setConfig.putString("FunctionEvent", "FinanceListColumn");
                                    Bundle config = new Bundle();
                                    config.putString("functionName", layoutProperties.getProperty("FinanceListColumn"));
                                    config.putString("functionID", "FinanceListColumn");
                                    config.putBoolean("MutipleMode", isSingleMode);
                                    setConfig.putBundle("Config", config);
                                    functionHost.loadState(setConfig);
                                }
                            });
                        }
                    } else if (subtitleKeys[i][j].equals("StockDetailLayoutEdit")) {
                        subtitleRow.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                markTabUsed("SYSTEM_SETTING_V2_QOUTE_COLUMN_TITLE");
                                Bundle setConfig = new Bundle();
                                setConfig.putString("FunctionType", "EventManager");
                                setConfig.putString("FunctionEvent", "StockDetailLayoutEdit");
                                functionHost.loadState(setConfig);
                            }
                        });
                    } else if (titleKeys[i].equals("SYSTEM_SETTING_V2_CHARGE_TITLE")) {
                        // The ChargeV2 row opens the Charge screen, with its display name taken
                        // from CHARGE_TITLE.
                        if (subtitleKeys[i][j].equals("ChargeV2")) {
                            subtitleRow.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    markTabUsed("SYSTEM_SETTING_V2_CHARGE_TITLE");
                                    Bundle bundle = new Bundle();
                                    bundle.putString("FunctionType", "EventManager");
                                    bundle.putString("FunctionEvent", "Charge");
                                    Bundle config = new Bundle();
                                    config.putString("functionName", layoutProperties.getProperty("CHARGE_TITLE"));
                                    config.putString("functionID", "Charge");
                                    bundle.putBundle("Config", config);
                                    functionHost.loadState(bundle);
                                }
                            });
                        }
                    } else if (titleKeys[i].equals("SYSTEM_SETTING_V2_QUOTE_TITLE")) {
                        // The EXCUTE row opens AppExcuteSetting with no Config bundle.
                        if (subtitleKeys[i][j].equals("EXCUTE")) {
                            subtitleRow.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    markTabUsed("SYSTEM_SETTING_V2_QUOTE_TITLE");
                                    Bundle bundle = new Bundle();
                                    bundle.putString("FunctionType", "EventManager");
                                    bundle.putString("FunctionEvent", "AppExcuteSetting");
                                    functionHost.loadState(bundle);
                                }
                            });
                        }
                    } else if (!titleKeys[i].equals("MiriRex")
                            && titleKeys[i].equals("SYSTEM_SETTING_V2_SYSTEM_INFO_TITLE")
                            && !(subtitleKeys[i][j].equals("DOWN_NEW_VERSION")
                            || subtitleKeys[i][j].equals("SOFTWARE_SERVICE_PROTOCAL") || subtitleKeys[i][j].equals("OfflinePushDescription")
                            || subtitleKeys[i][j].equals("PATENT"))) {
                        // System-info rows other than the four link keys hide the arrow, so they
                        // show only their label and hint.
                        icon.setVisibility(View.GONE);
                    }
                } else {
                    // 產生開關
                    final SwitchButton switchButton = new SwitchButton(activity);
                    switchButton.setupLayout();
                    switchButton.setPadding(0, 0, 10, 0);
                    switchButton.setGravity(Gravity.CENTER_VERTICAL);
                    switchButton.setLayoutParams(titleParams);
                    subtitleRow.addView(switchButton);

                    boolean defaultValue2 = columnState.getBoolean2(defaultValue, activity);
                    SettingsStore readSwitchData = new SettingsStore(activity);
                    readSwitchData.initDefault();
                    defaultValue2 = readSwitchData.getBoolean(subtitleKeys[i][j], defaultValue2);
                    if (defaultValue2) {
                        switchButton.switchOn();
                    } else {
                        switchButton.switchOff();
                    }
                    // Each switch row gets an empty click listener, so tapping the row outside the
                    // switch does nothing.
                    if (subtitleKeys[i][j].equals("FinanceKBar")) {
                        subtitleRow.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                        switchButton.setOnCheckedChangeListener(new SwitchButton.CheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(boolean state) {
                                // Each switch first records its group with fromImportantSection
                                // true. The K bar switch then writes kBarShowEnable and
                                // FinanceKBar together through saveFlag.
                                saveTabGroup("SYSTEM_SETTING_V2_FINANCE_TITLE", true);
                                if (state) {
                                    saveFlag("kBarShowEnable", true);
                                    saveFlag("FinanceKBar", true);
                                } else {
                                    saveFlag("kBarShowEnable", false);
                                    saveFlag("FinanceKBar", false);
                                }
                            }
                        });
                    } else if (subtitleKeys[i][j].equals("FinanceInOut")) {
                        subtitleRow.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                        switchButton.setOnCheckedChangeListener(new SwitchButton.CheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(boolean state) {
                                // The in/out switch writes both inOutShowEnable and FinanceInOut,
                                // so the two keys always hold the same value.
                                saveTabGroup("SYSTEM_SETTING_V2_FINANCE_TITLE", true);
                                if (state) {
                                    saveFlag("inOutShowEnable", true);
                                    saveFlag("FinanceInOut", true);
                                } else {
                                    saveFlag("inOutShowEnable", false);
                                    saveFlag("FinanceInOut", false);
                                }
                            }
                        });
                    } else if (subtitleKeys[i][j].equals("FlashingItemNameSetting")) {
                        subtitleRow.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });

                        switchButton.setOnCheckedChangeListener(new SwitchButton.CheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(boolean state) {
                                saveTabGroup("SYSTEM_SETTING_V2_FINANCE_TITLE", true);
                                // Turning the switch on waits for the dialog: confirm stores true,
                                // while cancel or dismissing turns the switch back off and stores
                                // false. Turning it off stores false at once.
                                if (state) {
                                    // 開啟前先顯示說明視窗
                                    DialogHelper.createConfirmDialogWithCancel(activity, layoutProperties.getProperty("FLASHING_NAME_COLUMN_DESCRIPTION_V3", ""),
                                            layoutProperties.getProperty("FLASHING_NAME_COLUMN_OPEN"),

                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    saveFlag("FlashingItemNameSetting", true);
                                                }
                                            }, layoutProperties.getProperty("CANCEL"),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    switchButton.switchOff();
                                                    saveFlag("FlashingItemNameSetting", false);
                                                }
                                            },
                                            new DialogInterface.OnCancelListener() {
                                                @Override
                                                public void onCancel(DialogInterface dialog) {
                                                    dialog.dismiss();
                                                    switchButton.switchOff();
                                                    saveFlag("FlashingItemNameSetting", false);
                                                }
                                            }).show();
                                } else {
                                    saveFlag("FlashingItemNameSetting", false);
                                }
                            }
                        });
                    } else if (subtitleKeys[i][j].equals("StockDescriptionTagSetting")) {
                        subtitleRow.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });

                        switchButton.setOnCheckedChangeListener(new SwitchButton.CheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(boolean state) {
                                saveTabGroup("SYSTEM_SETTING_V2_FINANCE_TITLE", true);
                                if (state) {
                                    saveFlag("StockDescriptionTagSetting", true);
                                } else {
                                    saveFlag("StockDescriptionTagSetting", false);
                                }
                            }
                        });
                    } else if (subtitleKeys[i][j].equals("Screen")) {
                        subtitleRow.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });

                        switchButton.setOnCheckedChangeListener(new SwitchButton.CheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(boolean state) {

                                // Besides the two flags, the keep-screen-on state is applied to
                                // the activity immediately.
                                saveTabGroup("SYSTEM_SETTING_V2_NORMAL_TITLE", true);
                                if (state) {
                                    saveFlag("screenOn", true);
                                    saveFlag("Screen", true);
                                    StockAppUtils.setKeepScreenOn(activity, true);
                                } else {
                                    saveFlag("screenOn", false);
                                    saveFlag("Screen", false);
                                    StockAppUtils.setKeepScreenOn(activity, false);
                                }
                            }
                        });
                    } else if (subtitleKeys[i][j].equals("OfflinePushSetting")) {
                        subtitleRow.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });

                        switchButton.setOnCheckedChangeListener(new SwitchButton.CheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(boolean state) {
                                // The offline push switch writes offlinePushStatus and
                                // OfflinePushSetting through saveFlag. Unlike the alert switches,
                                // it does not touch pushStatus.
                                saveTabGroup("SYSTEM_SETTING_V2_ALERT_TITLE", true);
                                if (state) {
                                    saveFlag("offlinePushStatus", true);
                                    saveFlag("OfflinePushSetting", true);
                                } else {
                                    saveFlag("offlinePushStatus", false);
                                    saveFlag("OfflinePushSetting", false);
                                }
                            }
                        });
                    } else if (subtitleKeys[i][j].equals("SystemSettingAlert")) {
                        subtitleRow.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                        // When slot 1 is configurable, the switch follows pushStatus instead of
                        // the stored flag. Otherwise the value set above stays. Reading slots 1
                        // and 2 requires AlertCache to have held at least three settings in
                        // onCreate.
                        if (true == pushStatus.flags[1]) {
                            if (true == pushStatus.values[1]) {
                                switchButton.switchOn();
                            } else {
                                switchButton.switchOff();
                            }
                        }
                        switchButton.setOnCheckedChangeListener(new SwitchButton.CheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(boolean state) {
                                saveTabGroup("SYSTEM_SETTING_V2_ALERT_TITLE", true);

                                // A change updates only the in-memory copy. Nothing reaches
                                // registerPushToken until savePushStatus runs.
                                if (true == pushStatus.flags[1]) {
                                    pushStatus.values[1] = state;
                                }
                            }
                        });
                    } else if (subtitleKeys[i][j].equals("SYSTEM_ANNOUNCE")) {
                        subtitleRow.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                        // The announcement switch follows pushStatus slot 2 in the same way the
                        // alert switch follows slot 1.
                        if (true == pushStatus.flags[2]) {
                            if (true == pushStatus.values[2]) {
                                switchButton.switchOn();
                            } else {
                                switchButton.switchOff();
                            }
                        }
                        switchButton.setOnCheckedChangeListener(new SwitchButton.CheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(boolean state) {
                                saveTabGroup("SYSTEM_SETTING_V2_ALERT_TITLE", true);
                                if (true == pushStatus.flags[2]) {
                                    pushStatus.values[2] = state;
                                }
                            }
                        });
                    }
                }
                // Each row is added to its group block in subtitle order, and the block is added
                // to tabBody after its last row.
                subtitleParentLayout.addView(subtitleRow);
            }
            tabBody.addView(subtitleParentLayout);
            // 偏好設定頁籤每次只產生一個群組
            if (isPreferenceTab && isEnable) {
                break;
            }
        }
    }

    /**
     * 儲存推播設定狀態
     */
    private void savePushStatus() {
        AlertCache CoreAlert = AlertCache.getInstance();
        String pushSetting = "0";
        BigInteger pushStatus = new BigInteger("0");
        BigInteger two = new BigInteger("2");
        String checkPushMessageStatus = "";

        // For each configurable slot, an enabled value adds 2 to the power of its numeric code to
        // a BigInteger mask, and the code with Y or N is appended to a summary. For example, codes
        // 1, 2 and 3 set Y, N and Y give mask 10 and summary "1,Y;2,N;3,Y;". A code that is not
        // numeric makes parseInt throw.
        for (int index = 0; index < this.pushStatus.size; index++) {
            if (true == this.pushStatus.flags[index]) {
                if (true == this.pushStatus.values[index]) {
                    pushStatus = pushStatus.add(two.pow(Integer.parseInt(this.pushStatus.codes[index])));
                }
                checkPushMessageStatus = checkPushMessageStatus + this.pushStatus.codes[index] + "," + (this.pushStatus.values[index] ? "Y" : "N") + ";";
                // getSetting(index) must return the same entry that sat at this position when
                // onCreate copied the settings, so that each value goes back to its own setting.
                CoreAlert.getSetting(index).enabled = this.pushStatus.values[index];
            }
        }

        // The result is "1" when isPushEnabled() is true and "0" otherwise, followed by the
        // decimal mask. For example, push enabled with mask 10 gives "110".
        pushSetting = (CoreAlert.isPushEnabled() ? "1" : pushSetting) + pushStatus.toString();
        // The summary is cached under pushMessageStatus before the combined string is passed to
        // registerPushToken.
        SqliteCacheUtil.saveString(activity, "pushMessageStatus", checkPushMessageStatus);
        StockAppUtils.registerPushToken(activity, pushSetting);
    }

    /**
     * 儲存功能設定flag
     *
     * @param key   設定key
     * @param value 值
     */
    private void saveFlag(String key, boolean value) {
        // Each flag is written to SettingsStore as a boolean and to SqliteCacheUtil as the text
        // "true" or "false", so both stores hold the same value.
        SettingsStore flagstrDB = new SettingsStore(activity);
        flagstrDB.initDefault();
        flagstrDB.putBoolean(key, value);
        SqliteCacheUtil.saveString(activity, key, Boolean.toString(value));
    }

    /**
     * 自訂的儲存推播資料格式
     */
    private class PushStatus {
        /**
         * size is the slot count given to allocate, and it bounds the loop in savePushStatus.
         */
        public int size;
        /**
         * 儲存推播類型代碼
         */
        public String[] codes;

        /**
         * 儲存推播描述
         */
        public String[] labels;

        /**
         * 儲存目前選擇的推播開關狀態
         */
        public boolean values[];

        /**
         * 儲存該推播項目是否可設定
         */
        public boolean flags[];

        /**
         * 配置各資料陣列的大小
         */
        public void allocate(int n) {
            // allocate replaces all four arrays, so earlier entries are dropped. values and flags
            // start as false until onCreate fills them.
            this.size = n;
            codes = new String[n];
            labels = new String[n];
            values = new boolean[n];
            flags = new boolean[n];
        }
    }
}
