/*
 * Builds and runs a scrollable settings screen whose rows come from the comma-separated
 * APP_SET_Name and APP_SET_Code config lists, plus a few rows added under runtime conditions.
 * onCreate fills the parallel title and key lists. onCreateView builds the action bar and then
 * calls buildItems, which inflates one row per key and gives it a switch, a mode picker, a hint
 * text or a chevron. Every row shares itemClickListener, which dispatches on the row's key tag to
 * a plugin hook, a dialog, a phone dial or a functionHost.loadState call. Hint changes, at build
 * time and after user actions, travel through messageHandler as updateItemType messages whose arg1
 * is the row's numeric key id, so they run on a later pass of the message loop. Most setting
 * changes are written to both EncryptedPreferences and the SQLite cache.
 */
package com.drateto.function;

import app.settings.ColorRes;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.auth.CarrierSession;
import app.dialog.DialogHelper;
import app.events.SettingsStore;
import app.login.TestIpEditor;
import app.navigation.BehaviorUtility;
import app.navigation.InputValidator;
import app.navigation.StockAppUtils;
import app.net.NetworkManager;
import app.plugin.PluginRegistry;
import app.prefs2.DatabaseMigration;
import app.prefs2.EncryptedPreferences;
import app.prefs2.FileStorage;

import com.drateto.loginflow.FlowManager;
import com.drateto.variable.object.AlertCache;
import com.drateto.variable.object.CommonInfo;
import app.prefs.PrefKeys;
import com.drateto.variable.object.SystemSettings;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import app.util.PhoneDialer;
import com.drateto.variable.utility.SqliteCacheUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoDialog2;
import com.drateto.widget.DratetoEditText;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.ObservableScrollView;
import com.drateto.widget.SwitchButton;

import java.util.ArrayList;
import java.util.HashMap;

public class SystemSettingCustomFragment extends BaseStockFragment
{
    /**
     * Page name handed to the plugin host with each row click, so that a plugin can claim clicks
     * that come from this screen before the built-in handling runs.
     */
    private final String pageName = "SystemSettingCustom";
    private final boolean keepAlive = false;
    /**
     * Message codes for messageHandler: what 2 shows the loading indicator, what 1 dismisses it,
     * and what 3 refreshes one row's hint text and then dismisses the indicator.
     */
    private final int startProgressType = 1;
    private final int stopProgressType = 2;
    protected final int updateItemType = 3;
    private int defaultId = -999;
    private View actionBarView;
    private DratetoActionBarButton backButton;
    private DratetoActionBarButton rightButton;
    private DratetoTextView titleView;
    protected View contentView;
    private ObservableScrollView scrollView;
    private LinearLayout itemContainer;
    /**
     * Sizes and color read once by loadTextSizes; the title and hint fitting in buildItems and
     * updateHintWithStyle scale from these values.
     */
    private int mainTextSize;
    private int hintTextSize;
    private int newVersionTextColor;
    /**
     * Row titles and row keys are parallel lists, so index i of each describes the same row, in
     * display order. onCreate fills both, and buildItems walks them together.
     */
    private ArrayList<String> itemTitles = new ArrayList<>();
    private ArrayList<String> itemKeys = new ArrayList<>();
    /**
     * Maps each row key to its title. It supplies dialog titles and the functionName passed to
     * pages opened from a row. A key that appears twice keeps the title of its last occurrence.
     */
    private HashMap<String, String> itemValues;
    /**
     * Labels from the CHARGE_TYPE config list; the Charge row shows the label indexed by the
     * cached charge value.
     */
    private String[] chargeTypes;
    /**
     * Vertical scroll offset saved in onPause and restored in onStart. onCreate zeroes it, so a
     * newly created instance opens at the top.
     */
    private int scrollY;

    /**
     * Source of each key's numeric id, which tags that row's views, and of the default value a row
     * falls back to when nothing is stored under its key.
     */
    private SystemSettings settingsStore;

    /**
     * Shared by both phone-number dialogs. It is true from the moment onTextChanged computes a
     * formatted number until the text-change pass that the resulting replace causes.
     */
    private boolean phoneFormatting = false;
    /**
     * Last formatted text for each phone dialog, written in onTextChanged and applied in
     * afterTextChanged.
     */
    private String formattedOrderTel;
    private String formattedSaleTel;

    /**
     * Handles a click on any row. The row's tag is its key, set in buildItems. The key is first
     * offered to the plugin host, and the chain below runs only if no plugin claims it. Branches
     * are tested in order, so an exact-match branch higher up wins over the substring tests for
     * SecuritiesTel:, CSCenter and CertificationNoticeMessage further down.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String iTag = (String) v.getTag();
            // A true result means a plugin handled the click, so none of the built-in actions run.
            if (PluginRegistry.actionHandler.callHost(activity, pageName, "onMenuItemClick", iTag)) {
                return;
            }
            if (iTag.equals("SkinSetting")) {
                // Most branches open another page the same way: a Bundle with FunctionType
                // EventManager and a FunctionEvent name, sometimes with a nested Config bundle,
                // handed to functionHost.loadState.
                Bundle config = new Bundle();
                config.putString("FunctionType", "EventManager");
                config.putString("FunctionEvent", "SkinSetting");
                functionHost.loadState(config);
            } else if (iTag.equals("ShowMode")) {
                Bundle config = new Bundle();
                config.putString("FunctionType", "EventManager");
                config.putString("FunctionEvent", "ShowMode");
                Bundle configBundle = new Bundle();
                configBundle.putBoolean("IsFromSetting", true);
                config.putBundle("Config", configBundle);
                functionHost.loadState(config);
            } else if (iTag.equals("CSTel")) {
                reportAction("callCS");
                EncryptedPreferences prefs = new EncryptedPreferences(activity);
                prefs.initDefault();
                // The number to dial is the stored CSTel value, falling back to the service number
                // from SystemSettings when nothing is stored.
                String phone = prefs.getString("CSTel",
                        settingsStore.getString(SystemSettings.SERVICE_NUMBER, activity));
                PhoneDialer.dial(activity, phone);
                // After dialing, the number is written under both SERVICE_TEL and CSTel in both
                // stores. The next click therefore reads the stored value instead of the fallback.
                prefs.putString("SERVICE_TEL", phone);
                SqliteCacheUtil.saveString(activity, "SERVICE_TEL", phone);
                prefs.putString("CSTel", phone);
                SqliteCacheUtil.saveString(activity, "CSTel", phone);
            } else if (iTag.equals("OrderTel")) {
                // Builds an edit dialog for the order phone number. The edit field is sized to the
                // screen width less 70dp; on a 1080px-wide screen at density 3 that is 1080 − 120
                // − 90 = 870px.
                final View layout = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(LayoutRes.item_phone_setting, null);
                ((DratetoEditText) layout.findViewById(ViewIds.editText)).getLayoutParams().width = (int) (DisplayUtil
                        .getScreenWidth(activity)
                        - DisplayUtil.dpToPx(activity, 40) - DisplayUtil.dpToPx(activity, 30));
                ((DratetoEditText) layout.findViewById(ViewIds.editText)).setHint(getLayoutProperties(activity)
                        .getProperty("SYSTEM_SETTING_PLEASE_INPUT_PHONE_NUMBER", "請輸入電話號碼"));
                // A fresh field keeps none of another field's last valid text.
                InputValidator.reset();
                ((DratetoEditText) layout.findViewById(ViewIds.editText)).addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Clearing the field resets the flag and skips formatting, so the next
                        // typed character starts a fresh formatting round.
                        if (TextUtils.isEmpty(s.toString())) {
                            phoneFormatting = false;
                            return;
                        }
                        // the flag keeps the replace in afterTextChanged from formatting again
                        if (!phoneFormatting) {
                            phoneFormatting = true;
                            // The typed text is checked against the KEY_IN_RULE8 and INPUT_RULE8
                            // rules from config. The result is what afterTextChanged writes back
                            // into the field.
                            formattedOrderTel = InputValidator.validateOrKeep(s.toString(),
                                    AppConfigHelper.getConfig(activity).getProperty("KEY_IN_RULE8"),
                                    AppConfigHelper.getConfig(activity).getProperty("INPUT_RULE8"));
                        } else {
                            // This branch runs inside the replace made by afterTextChanged. The
                            // flag was true, so it is cleared here, and the nested
                            // afterTextChanged sees false and leaves the text alone. Trace: the
                            // user types, the flag goes from false to true, afterTextChanged
                            // replaces the text, and the nested onTextChanged sets the flag back
                            // to false.
                            phoneFormatting = false;
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Replaces the whole content with the formatted text and puts the cursor
                        // at its end. The replace re-enters this watcher, which is why
                        // onTextChanged clears the flag on that second pass.
                        if (phoneFormatting) {
                            s.replace(0, s.toString().length(), formattedOrderTel);
                            ((DratetoEditText) layout.findViewById(ViewIds.editText))
                                    .setSelection(formattedOrderTel.length());
                        }
                    }
                });

                DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // On confirm the loading indicator appears. messageHandler dismisses it
                        // after the ORDER_NUMBER row's hint is updated with the entered text.
                        dialog.dismiss();
                        functionHost.showLoading();
                        Message msg = Message.obtain();
                        msg.what = updateItemType;
                        msg.arg1 = SystemSettings.ORDER_NUMBER;
                        msg.obj = ((DratetoEditText) layout.findViewById(ViewIds.editText)).getText().toString();

                        messageHandler.sendMessage(msg);

                        // The entered number is saved under ORDER_TEL and OrderTel, in both the
                        // encrypted preferences and the SQLite cache. The hint update was only
                        // queued above, so it runs after these writes.
                        EncryptedPreferences prefs = new EncryptedPreferences(activity);
                        prefs.initDefault();
                        prefs.putString("ORDER_TEL", (String) msg.obj);
                        SqliteCacheUtil.saveString(activity, "ORDER_TEL", (String) msg.obj);
                        prefs.putString("OrderTel", (String) msg.obj);
                        SqliteCacheUtil.saveString(activity, "OrderTel", (String) msg.obj);
                    }
                };

                // The row's own title from itemValues becomes the dialog title; the custom layout
                // with the edit field is the dialog body.
                Dialog dialog = DialogHelper.showCustomDialog(activity, itemValues.get("OrderTel").toString(), layout,
                        getLayoutProperties(activity).getProperty("CONFIRM", ""), confirmListener,
                        getLayoutProperties(activity).getProperty("CANCEL", ""), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                dialog.show();
            } else if (iTag.equals("SaleTel")) {
                // Same dialog and formatting scheme as OrderTel, but for the sale number. It
                // formats into formattedSaleTel, tags the hint update with SALE_NUMBER, and stores
                // the text under SaleTel.
                final View layout = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(LayoutRes.item_phone_setting, null);
                ((DratetoEditText) layout.findViewById(ViewIds.editText)).getLayoutParams().width = (int) (DisplayUtil
                        .getScreenWidth(activity)
                        - DisplayUtil.dpToPx(activity, 40) - DisplayUtil.dpToPx(activity, 30));
                ((DratetoEditText) layout.findViewById(ViewIds.editText)).setHint(getLayoutProperties(activity)
                        .getProperty("SYSTEM_SETTING_PLEASE_INPUT_PHONE_NUMBER", "請輸入電話號碼"));
                // A fresh field keeps none of another field's last valid text.
                InputValidator.reset();
                ((DratetoEditText) layout.findViewById(ViewIds.editText)).addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (TextUtils.isEmpty(s.toString())) {
                            phoneFormatting = false;
                            return;
                        }
                        if (!phoneFormatting) {
                            phoneFormatting = true;
                            formattedSaleTel = InputValidator.validateOrKeep(s.toString(),
                                    AppConfigHelper.getConfig(activity).getProperty("KEY_IN_RULE8"),
                                    AppConfigHelper.getConfig(activity).getProperty("INPUT_RULE8"));
                        } else {
                            phoneFormatting = false;
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (phoneFormatting) {
                            s.replace(0, s.toString().length(), formattedSaleTel);
                            ((DratetoEditText) layout.findViewById(ViewIds.editText))
                                    .setSelection(formattedSaleTel.length());
                        }
                    }
                });

                DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        functionHost.showLoading();
                        Message msg = Message.obtain();
                        msg.what = updateItemType;
                        msg.arg1 = SystemSettings.SALE_NUMBER;
                        msg.obj = ((DratetoEditText) layout.findViewById(ViewIds.editText)).getText().toString();
                        messageHandler.sendMessage(msg);
                        EncryptedPreferences prefs = new EncryptedPreferences(activity);
                        prefs.initDefault();
                        prefs.putString("SaleTel", (String) msg.obj);
                        SqliteCacheUtil.saveString(activity, "SaleTel", (String) msg.obj);
                        prefs.putString("SaleTel", (String) msg.obj);
                        SqliteCacheUtil.saveString(activity, "SaleTel", (String) msg.obj);
                    }
                };
                Dialog dialog = DialogHelper.showCustomDialog(activity, itemValues.get("SaleTel").toString(), layout,
                        getLayoutProperties(activity).getProperty("CONFIRM", ""), confirmListener,
                        getLayoutProperties(activity).getProperty("CANCEL", ""), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                dialog.show();
            } else if (iTag.equals("OfflinePushSetting")) {
                // Info rows only open a description dialog with a close button. The setting itself
                // is changed by the switch on the row, not by this click.
                DialogHelper.showInfoDialog(activity
                        , -999
                        , getLayoutProperties(activity).getProperty("SYSTEM_SETTING_CUSTOM_FUNCTION_DESCRIPTION_TITLE", "功能說明")
                        , getLayoutProperties(activity).getProperty("SYSTEM_SETTING_OFFLINE_PUSH_DESCRIPTION", "")
                        , getLayoutProperties(activity).getProperty("CLOSE", "")
                        , new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, true).show();
            } else if (iTag.equals("PushMessageSetting")) {
                Bundle config = new Bundle();
                config.putString("FunctionType", "EventManager");
                config.putString("FunctionEvent", "PushMessageSetting");
                Bundle configBundle = new Bundle();
                // functionName carries the row title and functionID the row key into the opened
                // page.
                configBundle.putString("functionName", itemValues.get("PushMessageSetting").toString());
                configBundle.putString("functionID", "PushMessageSetting");
                config.putBundle("Config", configBundle);
                functionHost.loadState(config);
            } else if (iTag.equals("DownloadSystem")) {
                DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming stores the current server URL under DownloadSystem, opens the
                        // version-update URL in a viewer, and then ends the process with
                        // System.exit(0).
                        EncryptedPreferences prefs = new EncryptedPreferences(activity);
                        prefs.initDefault();
                        prefs.putString("DownloadSystem", CommonInfo.getServerUrl());

                        Uri uri = Uri.parse(StockAppUtils.getVersionUpdateUrl(activity));
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(it);
                        System.exit(0);
                        activity.finish();
                    }
                };
                Dialog dialog = DialogHelper.showConfirmDialog(activity,
                        getLayoutProperties(activity).getProperty("SYSTEM_SETTING_CUSTOM_DOWNLOAD_NEWEST_VERSION_MESSAGE", ""),
                        getLayoutProperties(activity).getProperty("CONFIRM", ""),
                        clickListener,
                        getLayoutProperties(activity).getProperty("CANCEL", ""),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                dialog.show();
            } else if (iTag.equals("Phone")) {
                // Opens the Phone page with the row's title and key in its Config bundle. The
                // Config entry ends up holding the local bundle filled below, because a Bundle
                // keeps only the last value put under a key.
                Bundle config = new Bundle();
                config.putBundle("Config", configBundle);
                config.putString("FunctionType", "EventManager");
                config.putString("FunctionEvent", "Phone");
                Bundle configBundle = new Bundle();
                configBundle.putString("functionName", itemValues.get("Phone").toString());
                configBundle.putString("functionID", "Phone");
                config.putBundle("Config", configBundle);
                functionHost.loadState(config);
            } else if (iTag.equals("OrderSetup")) {
                // Order setup is shown by a plugin handler, anchored to this fragment's content
                // view.
                PluginRegistry.stockActionHandler.showOrderSetup(activity, contentView);
            } else if (iTag.equals("Screen")) {
                DialogHelper.showInfoDialog(activity
                        , -999
                        , getLayoutProperties(activity).getProperty("SYSTEM_SETTING_CUSTOM_FUNCTION_DESCRIPTION_TITLE", "功能說明")
                        , getLayoutProperties(activity).getProperty("SYSTEM_SETTING_SCREEN_MODE_DESCRIPTION", "")
                        , getLayoutProperties(activity).getProperty("CLOSE", "")
                        , new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, true).show();
            } else if (iTag.equals("Charge")) {
                Bundle config = new Bundle();
                config.putString("FunctionType", "EventManager");
                config.putString("FunctionEvent", "Charge");
                Bundle configBundle = new Bundle();
                configBundle.putString("functionName", itemValues.get("Charge").toString());
                configBundle.putString("functionID", "Charge");
                config.putBundle("Config", configBundle);
                functionHost.loadState(config);
            } else if (iTag.equals("FinanceListColumn")) {
                Bundle config = new Bundle();
                config.putString("FunctionType", "EventManager");
                config.putString("FunctionEvent", "FinanceListColumn");
                Bundle configBundle = new Bundle();
                configBundle.putString("functionName", itemValues.get("FinanceListColumn").toString());
                configBundle.putString("functionID", "FinanceListColumn");
                config.putBundle("Config", configBundle);
                functionHost.loadState(config);
            } else if (iTag.equals("Noticeinformation")) {
                Bundle config = new Bundle();
                config.putString("FunctionType", "EventManager");
                config.putString("FunctionEvent", "Noticeinformation");
                functionHost.loadState(config);
            } else if (iTag.equals("FinanceInOut")) {
                DialogHelper.showInfoDialog(activity
                        , -999
                        , getLayoutProperties(activity).getProperty("SYSTEM_SETTING_CUSTOM_FUNCTION_DESCRIPTION_TITLE", "功能說明")
                        , getLayoutProperties(activity).getProperty("SYSTEM_SETTING_CUSTOM_IN_OUT_DESCRIPTION", "")
                        , getLayoutProperties(activity).getProperty("CLOSE", "")
                        , new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, true).show();
            } else if (iTag.equals("FinanceKBar")) {
                DialogHelper.showInfoDialog(activity
                        , -999
                        , getLayoutProperties(activity).getProperty("SYSTEM_SETTING_CUSTOM_FUNCTION_DESCRIPTION_TITLE", "")
                        , getLayoutProperties(activity).getProperty("SYSTEM_SETTING_CUSTOM_KBAR_DESCRIPTION", "")
                        , getLayoutProperties(activity).getProperty("CLOSE", "")
                        , new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, true).show();
            } else if (iTag.equals("MobileAuthorize")) {
                // Sets the shared mobileAuthorizeFlag before opening the MobileAuthorize page;
                // nothing here clears it again.
                SettingsStore.mobileAuthorizeFlag = true;
                Bundle config = new Bundle();
                config.putString("FunctionType", "EventManager");
                config.putString("FunctionEvent", "MobileAuthorize");
                Bundle configBundle = new Bundle();
                configBundle.putString("functionName", itemValues.get("MobileAuthorize").toString());
                configBundle.putString("functionID", "MobileAuthorize");
                config.putBundle("Config", configBundle);
                functionHost.loadState(config);
            } else if (iTag.equals("InvestUnrealizeColumn")) {
                Bundle config = new Bundle();
                config.putString("FunctionType", "EventManager");
                config.putString("FunctionEvent", "InvestUnrealizeColumn");
                functionHost.loadState(config);
            } else if (iTag.equals("InvestRealizeColumn")) {
                Bundle config = new Bundle();
                config.putString("FunctionType", "EventManager");
                config.putString("FunctionEvent", "InvestRealizeColumn");
                functionHost.loadState(config);
            } else if (iTag.equals("PATENT")) {
                // reportAction logs a behavior event for the click before the page opens.
                reportAction("PatentDeclare");
                Bundle config = new Bundle();
                config.putString("FunctionType", "EventManager");
                config.putString("FunctionEvent", "PATENT");
                Bundle configBundle = new Bundle();
                configBundle.putString("functionName", getLayoutProperties(activity).getProperty("PATENT"));
                configBundle.putString("functionID", "PATENT");
                config.putBundle("Config", configBundle);
                functionHost.loadState(config);
            } else if (iTag.equals("L_MB_MTK1") || iTag.equals("L_MB_" + CommonInfo.appVersion + "1")) {
                reportAction("ExigentBulletin");
                Bundle config = new Bundle();
                config.putString("FunctionType", "EventManager");
                config.putString("FunctionEvent", "L_MB_MTK1");
                Bundle configBundle = new Bundle();
                configBundle.putString("functionName", getLayoutProperties(activity).getProperty("L_MB_MTK1"));
                configBundle.putString("functionID", iTag);
                config.putBundle("Config", configBundle);
                functionHost.loadState(config);
            } else if (iTag.equals("L_MB_MTK2") || iTag.equals("L_MB_" + CommonInfo.appVersion + "2")) {
                reportAction("SystemBulletin");
                Bundle config = new Bundle();
                config.putString("FunctionType", "EventManager");
                config.putString("FunctionEvent", "L_MB_MTK2");
                Bundle configBundle = new Bundle();
                configBundle.putString("functionName", getLayoutProperties(activity).getProperty("L_MB_MTK2"));
                configBundle.putString("functionID", iTag);
                config.putBundle("Config", configBundle);
                functionHost.loadState(config);
            } else if (iTag.equals("SYSTEM_VERSION")) {
                Bundle config = new Bundle();
                config.putString("FunctionType", "EventManager");
                config.putString("FunctionEvent", "SYSTEM_VERSION");
                Bundle configBundle = new Bundle();
                configBundle.putString("functionName", getLayoutProperties(activity).getProperty("SYSTEM_VERSION"));
                configBundle.putString("functionID", "SYSTEM_VERSION");
                config.putBundle("Config", configBundle);
                functionHost.loadState(config);
            } else if (iTag.equals("OfflinePushDescription")) {
                reportAction("PushNotification");
                Bundle config = new Bundle();
                config.putString("FunctionType", "EventManager");
                config.putString("FunctionEvent", "OfflinePushDescription");
                Bundle configBundle = new Bundle();
                configBundle
                        .putString("functionName", getLayoutProperties(activity).getProperty("OfflinePushDescription"));
                configBundle.putString("functionID", "OfflinePushDescription");
                config.putBundle("Config", configBundle);
                functionHost.loadState(config);
            } else if (iTag.equals("FlashingItemNameSetting")) {
                DialogHelper.showInfoDialog(activity
                        , -999
                        , getLayoutProperties(activity).getProperty("SYSTEM_SETTING_CUSTOM_FUNCTION_DESCRIPTION_TITLE", "")
                        , getLayoutProperties(activity).getProperty("FLASHING_NAME_COLUMN_DESCRIPTION", "")
                        , getLayoutProperties(activity).getProperty("CLOSE", "")
                        , new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, true).show();
            } else if (iTag.equals("StockDescriptionTagSetting")) {
                DialogHelper.showInfoDialog(activity
                        , -999
                        , getLayoutProperties(activity).getProperty("SYSTEM_SETTING_CUSTOM_FUNCTION_DESCRIPTION_TITLE", "功能說明")
                        , getLayoutProperties(activity).getProperty("STOCK_DESCRIPTION_TAG_DESCRIPTION", "")
                        , getLayoutProperties(activity).getProperty("CLOSE", "")
                        , new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, true).show();
            } else if (iTag.equals("ActiveBack")) {
                Bundle config = new Bundle();
                config.putString("FunctionType", "EventManager");
                config.putString("FunctionEvent", "ActiveBack");
                Bundle configBundle = new Bundle();
                configBundle.putString("functionName", itemValues.get("ActiveBack"));
                configBundle.putString("functionID", "ActiveBack");
                config.putBundle("Config", configBundle);
                functionHost.loadState(config);
            } else if (iTag.equals("LoginHtml")) {
                Bundle config = new Bundle();
                config.putString("FunctionType", "EventManager");
                config.putString("FunctionEvent", "SECURITIES_NOTIFICATION");
                Bundle configBundle = new Bundle();
                // Param carries two strings: the login HTML from the server response, then the
                // title shown for it.
                configBundle.putStringArray("Param",
                        new String[]{FlowManager.getInstance().getServerBackData().getHhtml(),
                                getLayoutProperties(activity).getProperty("SYSTEM_SETTING_LOGIN_HTML", "")});
                config.putBundle("Config", configBundle);
                functionHost.loadState(config);
            } else if (iTag.equals("MiriRexAccount")) {
                Bundle config = new Bundle();
                config.putString("FunctionType", "EventManager");
                config.putString("FunctionEvent", "MiriRexAccount");
                functionHost.loadState(config);
            } else if (iTag.equals(PrefKeys.prefFunctionEvent)) {
                Bundle config = new Bundle();
                config.putString("FunctionType", "EventManager");
                config.putString("FunctionEvent", PrefKeys.prefFunctionEvent);
                config.putBundle("Config", new Bundle());
                functionHost.loadState(config);
            } else if (iTag.indexOf("SecuritiesTel:") > -1) {
                reportAction("callGT");
                String phone = iTag.substring(iTag.indexOf("0"));
                PhoneDialer.dial(activity, phone);
            } else if (iTag.indexOf("CSCenter") > -1) {
                Bundle config = new Bundle();
                config.putString("FunctionType", "EventManager");
                config.putString("FunctionEvent", "CSCenter");
                Bundle configBundle = new Bundle();
                // Like the other substring branches, any tag containing CSCenter that no earlier
                // branch took lands here.
                configBundle.putString("functionName", itemValues.get("CSCenter"));
                configBundle.putString("functionID", "CSCenter");
                config.putBundle("Config", configBundle);
                functionHost.loadState(config);
            } else if (iTag.equals(PrefKeys.prefPrivacyPolicy)) {
                // Opens the privacy URL only when one is set; with an empty URL the click does
                // nothing.
                if (!SettingsStore.privacyUrl.isEmpty()) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse(SettingsStore.privacyUrl);
                    intent.setData(content_url);
                    startActivity(intent);
                }
            } else if (iTag.equals("WatchTradeAccount")) {
                Bundle config = new Bundle();
                config.putString("FunctionType", "EventManager");
                config.putString("FunctionEvent", "WatchTradeAccount");
                functionHost.loadState(config);
            } else if ("WEARSUPPORTCHECK".equals(iTag)) {
                // For a known carrier a notice dialog comes first, and only its positive button
                // opens the wear-check page. Otherwise that page opens at once.
                if (CarrierSession.isKnownCarrier()) {
                    new androidx.appcompat.app.AlertDialog.Builder(activity)
                            .setTitle(layoutProperties.getProperty("MSG_NOTIFICATION"))
                            .setMessage(layoutProperties.getProperty("TO_SAY_CHARGE"))
                            .setPositiveButton(layoutProperties.getProperty("OK"),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            openUrl("https://www.android.com/wear/check/");
                                        }
                                    })
                            .setNegativeButton(layoutProperties.getProperty("CANCEL"),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                })
                            .show();
                } else {
                    openUrl("https://www.android.com/wear/check/");
                }
            } else if (iTag.contains("CertificationNoticeMessage")) {
                Bundle bundle = new Bundle();
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "CertificationNoticeMessage");
                functionHost.loadState(bundle);
            } else if (iTag.equals("AutoLogout")) {
                Bundle bundle = new Bundle();
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "AutoLogout");
                functionHost.loadState(bundle);
            } else if (iTag.equals("FBSChangeTheme")) {
                Bundle bundle = new Bundle();
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "FBSChangeTheme");
                functionHost.loadState(bundle);
            } else if (iTag.equals("CSCFinanceListColumn")) {
                Bundle bundle = new Bundle();
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "CSCFinanceListColumn");
                functionHost.loadState(bundle);
            } else if (iTag.equals("WelmeTraMsgDurationSystem")) {
                EncryptedPreferences prefs = new EncryptedPreferences(activity);
                prefs.initDefault();
                // Duration choices are milliseconds from config. Each label is the value divided
                // by 1000 with 秒 appended, so the default list gives 2秒, 5秒, 10秒, 20秒 and 30秒,
                // while finalArray keeps the raw milliseconds for storing.
                String[] tempArray = getLayoutProperties(activity).getProperty("WelmeTraMsgDurationTime", "2000,5000,10000,20000,30000").split(",");
                final String[] finalArray = tempArray;
                tempArray = new String[finalArray.length];
                for (int i = 0; i < finalArray.length; i++) {
                    tempArray[i] = Integer.parseInt(finalArray[i]) / 1000 + "秒";
                }
                // Opening the picker stores the first entry when none is stored yet; a stored
                // choice stays until an item is chosen.
                prefs.putString("WelmeTraMsgDurationSystem", prefs.getString("WelmeTraMsgDurationSystem", finalArray[0]));

                // The picker is created and stored in popDialog before it is shown, so the item
                // handler below can close it.
                DratetoDialog2.Builder builder = new DratetoDialog2.Builder(activity);
                builder.setTitle(getLayoutProperties(activity).getProperty("ACTIVE_POP_MSG_DURATION_SYSTEM_TITLE", "主動回報停留時間設定"));
                builder.setItems(tempArray, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Choosing an item stores its millisecond string; position 1 of the
                        // default list stores 5000, toasts 5 seconds, closes the picker and posts
                        // the formatted label as the row's hint.
                        prefs.putString("WelmeTraMsgDurationSystem", finalArray[position]);
                        ToastUtil.showToast(activity,
                                String.format(getLayoutProperties(activity).getProperty("WelmeTraMsgDurationSystemShowToastMsg", "停留時間設定為:%s秒"), Integer.parseInt(finalArray[position]) / 1000));
                        popDialog.dismiss();
                        Message message = Message.obtain();
                        message.what = updateItemType;
                        message.arg1 = SystemSettings.ACTIVE_POP_MSG_DURATION_SYSTEM;
                        message.obj = String.format(getLayoutProperties(activity).getProperty("WelmeTraMsgDurationSystemShowMsg", "%s秒"), Integer.parseInt(finalArray[position]) / 1000);
                        messageHandler.sendMessage(message);
                    }
                });
                popDialog = (DratetoDialog2) builder.create();
                popDialog.show();
            }
        }
    };
    /**
     * Picker dialog from the duration row, kept in a field so that its own item handler can
     * dismiss it.
     */
    private DratetoDialog2 popDialog;

    public SystemSettingCustomFragment() {
        super();
    }

    /**
     * Reads the main and hint text sizes and the new-version color. onCreate calls it once, after
     * the row lists are built.
     */
    private void loadTextSizes() {
        mainTextSize = StockAppUtils.getIntegerById(activity, ResourceIntegers.system_setting_custom_main_text_size);
        hintTextSize = StockAppUtils.getIntegerById(activity, ResourceIntegers.system_setting_custom_hint_text_size);
        newVersionTextColor = StockAppUtils.getColorById(activity, ColorRes.system_setting_custom_new_version_text_color);
    }

    /**
     * Creates one row per entry in itemKeys and adds it to itemContainer in list order. Each row's
     * hint, right-side area and switch are tagged with the key's numeric id plus a suffix, and
     * updateHintWithStyle finds a row that way. Since findViewWithTag returns the first match, two
     * keys mapping to the same id would both update the first row. The row itself is tagged with
     * its key string for the click listener.
     */
    private void buildItems(LayoutInflater inflater, ViewGroup container) {
        settingsStore = new SystemSettings();
        for (int i = 0, length = itemTitles.size(); i < length; i++) {
            final String key = itemKeys.get(i);

            // pos is the numeric id for this key. It tags this row's views and selects the
            // SystemSettings default value.
            int pos = settingsStore.getKeyId(key);
            final View baseView = inflater.inflate(LayoutRes.system_setting_custom_item, container, false);
            LinearLayout leftLayout = (LinearLayout) baseView.findViewById(ViewIds.left);
            TextView titleText = (TextView) baseView.findViewById(ViewIds.item);
            // Titles are fitted to three quarters of the screen width less 10dp; on a 1080px
            // screen at density 3 that is 810 − 30 = 780px.
            DisplayUtil.setStyledText(titleText, itemTitles.get(i),
                    (int) (DisplayUtil.getScreenWidth(activity) * (3.0f / 4.0f)
                            - DisplayUtil.dpToPx(activity, 10)),
                    DisplayUtil.getScaledTextSize(activity, mainTextSize, true), -1);
            final TextView hintText = (TextView) baseView.findViewById(ViewIds.hint);
            hintText.setTag(pos + "hint");
            LinearLayout rightLayout = (LinearLayout) baseView.findViewById(ViewIds.right);
            rightLayout.setTag(pos + "rightLayout");
            final LinearLayout clickLayout = (LinearLayout) baseView.findViewById(ViewIds.clickLayout);
            final ImageView newnote = (ImageView) baseView.findViewById(ViewIds.new_note);
            final String value = key;
            // These keys get an on/off switch in the right-side area and no chevron. A tap
            // elsewhere on such a row still goes to itemClickListener, which for most of them
            // opens a description.
            final boolean switchItem = key.equals("Screen") || key.equals("FinanceInOut") || key.equals("FinanceKBar")
                    || key.equals("OfflinePushSetting") || key.equals("FlashingItemNameSetting") || key.equals("StockDescriptionTagSetting")
                    || key.equals("CommunityShare") || key.equals("CloudListSetting") || key.equals("ScreenshotSetting") || key.equalsIgnoreCase("VARMODE");
            if (switchItem) {
                final SwitchButton button = new SwitchButton(activity);
                button.setupLayout();
                button.setTag(pos + "switchButton");
                button.setGravity(Gravity.CENTER);
                EncryptedPreferences prefs = new EncryptedPreferences(activity);
                prefs.initDefault();
                // The switch starts from the SystemSettings default for pos, then takes the
                // boolean stored under the key. If reading that value throws, the default is
                // written back under the key instead.
                boolean isChecked = settingsStore.getBoolean2(pos, activity);
                try {
                    isChecked = prefs.getBoolean3(key, isChecked);
                } catch (Exception e) {
                    prefs.putBoolean(key, isChecked);
                }
                // The state is set before any listener is attached, so none of the handlers below
                // run for this initial state.
                if (isChecked) {
                    button.switchOn();
                } else {
                    button.switchOff();
                }
                // Each switch branch re-reads the stored value, posts the matching on or off text
                // as the row's hint, and attaches the listener that handles later toggles.
                if (key.equals("Screen")) {
                    isChecked = prefs.getBoolean3("Screen", settingsStore.getBoolean2(pos, activity));
                    String textCache = "";
                    if (!isChecked) {
                        textCache = getLayoutProperties(activity).getProperty("SCREEN_MODE_OFF", "");
                    } else {
                        textCache = getLayoutProperties(activity).getProperty("SCREEN_MODE_ON", "");
                    }
                    Message msg = Message.obtain();
                    msg.what = updateItemType;
                    msg.arg1 = SystemSettings.SCREEN;
                    msg.obj = textCache;
                    messageHandler.sendMessage(msg);
                    button.setOnCheckedChangeListener(new ScreenModeSwitchListener(this, value, button));
                } else if (key.equals("OfflinePushSetting")) {
                    isChecked = prefs.getBoolean3("OfflinePushSetting", settingsStore.getBoolean2(pos, activity));
                    String textCache = null;
                    if (isChecked) {
                        textCache = getLayoutProperties(activity).getProperty("SYSTEM_SETTING_CUSTOM_OFFLINE_PUSH_SETTING_ON");
                    } else {
                        textCache = getLayoutProperties(activity).getProperty("SYSTEM_SETTING_CUSTOM_OFFLINE_PUSH_SETTING_OFF");
                    }
                    Message msg = Message.obtain();
                    msg.what = updateItemType;
                    msg.arg1 = SystemSettings.OFFLINE_PUSH_SETTING;
                    msg.obj = textCache;
                    messageHandler.sendMessage(msg);
                    button.setOnCheckedChangeListener(new OfflinePushSwitchListener(this, value, button));
                } else if (key.equals("FinanceInOut")) {
                    isChecked = prefs.getBoolean3("FinanceInOut", settingsStore.getBoolean2(pos, activity));
                    String textCache = "";
                    if (isChecked) {
                        textCache = getLayoutProperties(activity).getProperty("SYSTEM_SETTING_FINANCE_IN_OUT_DESCRIPTION_ON", "");
                    } else {
                        textCache = getLayoutProperties(activity).getProperty("SYSTEM_SETTING_FINANCE_IN_OUT_DESCRIPTION_OFF", "");
                    }
                    Message msg = Message.obtain();
                    msg.what = updateItemType;
                    msg.arg1 = SystemSettings.FINANCE_IN_OUT;
                    msg.obj = textCache;
                    messageHandler.sendMessage(msg);
                    button.setOnCheckedChangeListener(new InOutShowSwitchListener(this, value, button));
                } else if (key.equals("FinanceKBar")) {
                    isChecked = prefs.getBoolean3("FinanceKBar", settingsStore.getBoolean2(pos, activity));
                    String textCache = "";
                    if (isChecked) {
                        textCache = getLayoutProperties(activity).getProperty("SYSTEM_SETTING_FINANCE_KBAR_DESCRIPTION_ON", "");
                    } else {
                        textCache = getLayoutProperties(activity).getProperty("SYSTEM_SETTING_FINANCE_KBAR_DESCRIPTION_OFF", "");
                    }
                    Message msg = Message.obtain();
                    msg.what = updateItemType;
                    msg.arg1 = SystemSettings.FINANCE_K_BAR;
                    msg.obj = textCache;
                    messageHandler.sendMessage(msg);
                    button.setOnCheckedChangeListener(new KBarShowSwitchListener(this, value, button));
                } else if (key.equals("StockDescriptionTagSetting")) {
                    isChecked = prefs.getBoolean3("StockDescriptionTagSetting", settingsStore.getBoolean2(pos, activity));
                    String textCache = "";
                    if (!isChecked) {
                        textCache = getLayoutProperties(activity).getProperty("STOCK_DESCRIPTION_TAG_SETTING_OFF", "");
                    } else {
                        textCache = getLayoutProperties(activity).getProperty("STOCK_DESCRIPTION_TAG_SETTING_ON", "");
                    }
                    Message msg = Message.obtain();
                    msg.what = updateItemType;
                    msg.arg1 = SystemSettings.STOCK_DESCRIPTION_TAG_SETTING;
                    msg.obj = textCache;
                    messageHandler.sendMessage(msg);
                    final String itemKey = key;
                    // Turning this switch on asks for confirmation first. Confirm stores true;
                    // cancel or dismissing the dialog flips the switch back off and stores false.
                    // Turning it off stores false at once. Each path posts the matching hint.
                    button.setOnCheckedChangeListener(new SwitchButton.CheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(boolean isChecked) {
                            if (isChecked) {
                                DialogHelper.showConfirmDialogWithCancel(
                                        activity
                                        , getLayoutProperties(activity).getProperty("STOCK_DESCRIPTION_TAG_DESCRIPTION", "")
                                        , getLayoutProperties(activity).getProperty("CONFIRM")
                                        , new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                saveSwitch("StockDescriptionTagSetting", true);
                                                Message message = Message.obtain();
                                                message.what = updateItemType;
                                                message.arg1 = SystemSettings.STOCK_DESCRIPTION_TAG_SETTING;
                                                message.obj = getLayoutProperties(activity).getProperty("STOCK_DESCRIPTION_TAG_SETTING_ON", "");
                                                messageHandler.sendMessage(message);
                                            }
                                        }
                                        , getLayoutProperties(activity).getProperty("CANCEL")
                                        , new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                button.switchOff();
                                                saveSwitch("StockDescriptionTagSetting", false);
                                                Message message = Message.obtain();
                                                message.what = updateItemType;
                                                message.arg1 = SystemSettings.STOCK_DESCRIPTION_TAG_SETTING;
                                                message.obj = getLayoutProperties(activity).getProperty("STOCK_DESCRIPTION_TAG_SETTING_OFF", "");
                                                messageHandler.sendMessage(message);
                                            }
                                        }
                                        , new DialogInterface.OnCancelListener() {
                                            @Override
                                            public void onCancel(DialogInterface dialog) {
                                                dialog.dismiss();
                                                button.switchOff();
                                                saveSwitch("StockDescriptionTagSetting", false);
                                                Message message = Message.obtain();
                                                message.what = updateItemType;
                                                message.arg1 = SystemSettings.STOCK_DESCRIPTION_TAG_SETTING;
                                                message.obj = getLayoutProperties(activity).getProperty("STOCK_DESCRIPTION_TAG_SETTING_OFF", "");
                                                messageHandler.sendMessage(message);
                                            }
                                        }).show();
                            } else {
                                saveSwitch(itemKey, false);
                                Message message = Message.obtain();
                                message.what = updateItemType;
                                message.arg1 = SystemSettings.STOCK_DESCRIPTION_TAG_SETTING;
                                message.obj = getLayoutProperties(activity).getProperty("STOCK_DESCRIPTION_TAG_SETTING_OFF", "");
                                messageHandler.sendMessage(message);
                            }
                        }
                    });
                } else if (key.equals("CloudListSetting")) {
                    // CloudListSetting always shows both the on and the off descriptions, on two
                    // lines. arg2 = 2 makes messageHandler fit the text to the wider width.
                    isChecked = prefs.getBoolean3("CloudListSetting", settingsStore.getBoolean2(pos, activity));
                    String textCache = "開啟，" + getLayoutProperties(activity).getProperty("CLOUD_LIST_SETTING_ON", "")
                            + "\r\n關閉，" + getLayoutProperties(activity).getProperty("CLOUD_LIST_SETTING_OFF", "");
                    Message msg = Message.obtain();
                    msg.what = updateItemType;
                    msg.arg1 = SystemSettings.CLOUD_LIST;
                    msg.arg2 = 2;
                    msg.obj = textCache;
                    messageHandler.sendMessage(msg);

                    final String itemKey = key;
                    button.setOnCheckedChangeListener(new SwitchButton.CheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(boolean isChecked) {
                            // Toggling writes the same value under CloudListEnable and under the
                            // row key.
                            if (isChecked) {
                                saveSwitch("CloudListEnable", true);
                                saveSwitch(itemKey, true);
                            } else {
                                saveSwitch("CloudListEnable", false);
                                saveSwitch(itemKey, false);
                            }
                        }
                    });
                } else if (key.equals("FlashingItemNameSetting")) {
                    isChecked = prefs.getBoolean3("FlashingItemNameSetting", settingsStore.getBoolean2(pos, activity));
                    String textCache = "";
                    if (!isChecked) {
                        textCache = getLayoutProperties(activity).getProperty("FLASHING_NAME_COLUMN_OFF", "");
                    } else {
                        textCache = getLayoutProperties(activity).getProperty("FLASHING_NAME_COLUMN_ON", "");
                    }
                    Message msg = Message.obtain();
                    msg.what = updateItemType;
                    msg.arg1 = SystemSettings.FLASHING_ITEM_NAME_SETTING;
                    msg.obj = textCache;
                    messageHandler.sendMessage(msg);
                    button.setOnCheckedChangeListener(new FlashingNameColumnSwitchListener(this, value, button));
                } else if (key.equals("CommunityShare")) {
                    // This row shows a new-note icon sized to a tenth of the screen width and
                    // hides its hint.
                    newnote.setVisibility(View.VISIBLE);
                    newnote.setImageResource(DrawableRes.ic_newnote);

                    LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) newnote.getLayoutParams();
                    lParams.width = (int) DisplayUtil.getScreenWidth(activity) / 10;
                    newnote.setLayoutParams(lParams);

                    hintText.setVisibility(View.GONE);

                    titleText.setMinHeight(DisplayUtil.dpToPx(activity, 32));

                    titleText.setGravity(Gravity.CENTER_VERTICAL);
                    button.setOnCheckedChangeListener(new SwitchButton.CheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(boolean isChecked) {
                            // Stores the new value under prefCommunityShare only, then calls
                            // getHeaderView when switched on or goBack when switched off.
                            EncryptedPreferences prefs = new EncryptedPreferences(activity);
                            prefs.initDefault();
                            prefs.putBoolean(PrefKeys.prefCommunityShare, isChecked);
                            if (isChecked) {
                                functionHost.getHeaderView();
                            } else {
                                functionHost.goBack();
                            }
                        }
                    });
                } else if (key.equalsIgnoreCase("VARMODE")) {
                    // bindVarSwitch sets this switch's listener and its state from the
                    // LOGIN_VAR_CHECK record, replacing the state set above.
                    bindVarSwitch(hintText, newnote, button, key, messageHandler, baseView);
                } else if (key.equals("ScreenshotSetting")) {
                    // The initial screenshot hint follows the value stored under prefScreenshot.
                    isChecked = prefs.getBoolean3(PrefKeys.prefScreenshot, settingsStore.getBoolean2(pos, activity));

                    String textCache = "";
                    if (isChecked) {
                        textCache = getLayoutProperties(activity).getProperty("SCREENSHOT_ON", "");
                    } else {
                        textCache = getLayoutProperties(activity).getProperty("SCREENSHOT_OFF", "");
                    }
                    Message msg = Message.obtain();
                    msg.what = updateItemType;
                    msg.arg1 = SystemSettings.SCREEN_SHOT;
                    msg.obj = textCache;
                    messageHandler.sendMessage(msg);
                    final String itemKey = key;
                    button.setOnCheckedChangeListener(new SwitchButton.CheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(boolean isChecked) {
                            // Turning screenshots on clears FLAG_SECURE on the activity window and
                            // turning them off sets it, which allows or blocks screen capture of
                            // that window. Both branches store the value under screenshotOn and
                            // under the row key, then post the matching hint.
                            if (isChecked) {
                                saveSwitch("screenshotOn", true);
                                saveSwitch(itemKey, true);
                                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);


                                Message message = Message.obtain();
                                message.what = updateItemType;
                                message.arg1 = SystemSettings.SCREEN_SHOT;
                                message.obj = getLayoutProperties(activity).getProperty("SCREENSHOT_ON", "");
                                messageHandler.sendMessage(message);
                            } else {
                                saveSwitch("screenshotOn", false);
                                saveSwitch(itemKey, false);
                                activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);


                                Message message = Message.obtain();
                                message.what = updateItemType;
                                message.arg1 = SystemSettings.SCREEN_SHOT;
                                message.obj = getLayoutProperties(activity).getProperty("SCREENSHOT_OFF", "");
                                messageHandler.sendMessage(message);
                            }
                        }
                    });
                }
                ((ViewGroup) baseView.findViewWithTag(pos + "rightLayout")).addView(button,
                        new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            } else if (key.equals("SkinSetting")) {
                newnote.setVisibility(View.VISIBLE);
                newnote.setImageResource(DrawableRes.ic_newnote);

                LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) newnote.getLayoutParams();
                lParams.width = (int) DisplayUtil.getScreenWidth(activity) / 10;
                newnote.setLayoutParams(lParams);
                EncryptedPreferences prefs = new EncryptedPreferences(activity);
                prefs.initDefault();
                // If the stored skin index cannot be read as an int, index 2 is used and written
                // back. The hint is the SKIN_SETTING_ label for the index, so index 2 reads
                // SKIN_SETTING_2.
                int skinIndex = 0;
                try {
                    skinIndex = prefs.getInt(PrefKeys.prefSkin, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                    skinIndex = 2;
                    prefs.putInt(PrefKeys.prefSkin, skinIndex);
                }
                Message msg = Message.obtain();
                msg.what = updateItemType;
                msg.arg1 = SystemSettings.SKIN_SETTING;
                msg.obj = getLayoutProperties(activity).getProperty("SKIN_SETTING_" + skinIndex, "");
                messageHandler.sendMessage(msg);
            } else if (key.equals("ShowMode")) {
                // Shows the label of the current mode, ShowMode_ plus CommonInfo.stockIndex, in
                // blue on the right and hides the hint. The click on this row opens the ShowMode
                // page.
                newnote.setVisibility(View.VISIBLE);
                newnote.setImageResource(DrawableRes.ic_newnote);

                LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) newnote.getLayoutParams();
                lParams.width = (int) DisplayUtil.getScreenWidth(activity) / 10;
                newnote.setLayoutParams(lParams);

                hintText.setVisibility(View.GONE);
                LinearLayout.LayoutParams pl1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT);
                pl1.leftMargin = DisplayUtil.dpToPx(activity, 5);
                final TextView text5 = new TextView(activity);
                text5.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                text5.setTextColor(Color.rgb(0, 180, 255));
                text5.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 14));
                text5.setText(getLayoutProperties(activity).getProperty("ShowMode_" + CommonInfo.stockIndex, ""));
                ((LinearLayout) baseView.findViewWithTag(pos + "rightLayout")).addView(text5, pl1);
            } else if (key.equals("ShowModeOld")) {
                // Lays out four tappable mode labels, ShowMode_0 to ShowMode_3, separated by bars,
                // each with an equal weight in the right-side area. Tapping one colors it cyan and
                // the others white, stores its index under ShowMode and sets
                // CommonInfo.stockIndex.
                hintText.setVisibility(View.GONE);
                RelativeLayout.LayoutParams lpClick = (RelativeLayout.LayoutParams) leftLayout.getLayoutParams();
                leftLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
                LinearLayout.LayoutParams lpRight = (LinearLayout.LayoutParams) ((LinearLayout) baseView.findViewWithTag(pos + "rightLayout")).getLayoutParams();
                android.widget.LinearLayout.LayoutParams pl1 = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
                pl1.weight = 1;
                LinearLayout.LayoutParams pl2 = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
                pl2.weight = 1;
                final TextView text1 = new TextView(activity);
                DisplayUtil.setStyledText(
                        text1
                        , getLayoutProperties(activity).getProperty("ShowMode_0")
                        , (int) (DisplayUtil.getScreenWidth(activity) / 4.0f)
                        , mainTextSize
                        , -1
                );
                text1.setTextSize(16);
                text1.setGravity(Gravity.CENTER);
                text1.setTag("ShowMode_0");
                text1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (baseView.findViewWithTag(pos + "rightLayout").findViewWithTag("ShowMode_0") != null) {
                            ((TextView) ((LinearLayout) baseView.findViewWithTag(pos + "rightLayout")).findViewWithTag("ShowMode_0")).setTextColor(Color.CYAN);
                        }
                        if (baseView.findViewWithTag(pos + "rightLayout").findViewWithTag("ShowMode_1") != null) {
                            ((TextView) ((LinearLayout) baseView.findViewWithTag(pos + "rightLayout")).findViewWithTag("ShowMode_1")).setTextColor(Color.WHITE);
                        }
                        if (baseView.findViewWithTag(pos + "rightLayout").findViewWithTag("ShowMode_2") != null) {
                            ((TextView) ((LinearLayout) baseView.findViewWithTag(pos + "rightLayout")).findViewWithTag("ShowMode_2")).setTextColor(Color.WHITE);
                        }
                        if (baseView.findViewWithTag(pos + "rightLayout").findViewWithTag("ShowMode_3") != null) {
                            ((TextView) ((LinearLayout) baseView.findViewWithTag(pos + "rightLayout")).findViewWithTag("ShowMode_3")).setTextColor(Color.WHITE);
                        }
                        EncryptedPreferences prefs = new EncryptedPreferences(activity);
                        prefs.initDefault();
                        // Leaving mode 3 reloads this settings page through loadState with Back
                        // false. A change among modes 0 to 2 only stores the value.
                        if (CommonInfo.stockIndex == 3) {
                            prefs.putInt("ShowMode", 0);
                            CommonInfo.stockIndex = 0;
                            Bundle config = new Bundle();
                            config.putString("FunctionType", "EventManager");
                            config.putString("FunctionEvent", "SystemSettingCustom");
                            // configBundle is created here when it is null and otherwise reused,
                            // so Back false is added to whatever it already holds.
                            if (configBundle == null) {
                                configBundle = new Bundle();
                            }
                            configBundle.putBoolean("Back", false);
                            config.putBundle("Config", configBundle);
                            functionHost.loadState(config);
                        } else {
                            prefs.putInt("ShowMode", 0);
                            CommonInfo.stockIndex = 0;
                        }
                    }
                });
                ((LinearLayout) baseView.findViewWithTag(pos + "rightLayout")).addView(text1, pl2);
                final TextView textViewLine0 = new TextView(activity);
                textViewLine0.setText("|");
                textViewLine0.setTextColor(Color.WHITE);
                ((LinearLayout) baseView.findViewWithTag(pos + "rightLayout")).addView(textViewLine0);
                final TextView text2 = new TextView(activity);
                DisplayUtil.setStyledText(
                        text2
                        , getLayoutProperties(activity).getProperty("ShowMode_1")
                        , (int) (DisplayUtil.getScreenWidth(activity) / 4.0f)
                        , mainTextSize
                        , -1
                );
                text2.setTextSize(16);
                text2.setGravity(Gravity.CENTER);
                text2.setTag("ShowMode_1");
                text2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (baseView.findViewWithTag(pos + "rightLayout").findViewWithTag("ShowMode_0") != null) {
                            ((TextView) ((LinearLayout) baseView.findViewWithTag(pos + "rightLayout")).findViewWithTag("ShowMode_0")).setTextColor(Color.WHITE);
                        }
                        if (baseView.findViewWithTag(pos + "rightLayout").findViewWithTag("ShowMode_1") != null) {
                            ((TextView) ((LinearLayout) baseView.findViewWithTag(pos + "rightLayout")).findViewWithTag("ShowMode_1")).setTextColor(Color.CYAN);
                        }
                        if (baseView.findViewWithTag(pos + "rightLayout").findViewWithTag("ShowMode_2") != null) {
                            ((TextView) ((LinearLayout) baseView.findViewWithTag(pos + "rightLayout")).findViewWithTag("ShowMode_2")).setTextColor(Color.WHITE);
                        }
                        if (baseView.findViewWithTag(pos + "rightLayout").findViewWithTag("ShowMode_3") != null) {
                            ((TextView) ((LinearLayout) baseView.findViewWithTag(pos + "rightLayout")).findViewWithTag("ShowMode_3")).setTextColor(Color.WHITE);
                        }
                        EncryptedPreferences prefs = new EncryptedPreferences(activity);
                        prefs.initDefault();
                        if (CommonInfo.stockIndex == 3) {
                            prefs.putInt("ShowMode", 1);
                            CommonInfo.stockIndex = 1;
                            Bundle config = new Bundle();
                            config.putString("FunctionType", "EventManager");
                            config.putString("FunctionEvent", "SystemSettingCustom");
                            if (configBundle == null) {
                                configBundle = new Bundle();
                            }
                            configBundle.putBoolean("Back", false);
                            config.putBundle("Config", configBundle);
                            functionHost.loadState(config);
                        } else {
                            prefs.putInt("ShowMode", 1);
                            CommonInfo.stockIndex = 1;
                        }
                    }
                });
                ((LinearLayout) baseView.findViewWithTag(pos + "rightLayout")).addView(text2, pl2);
                final TextView textViewLine1 = new TextView(activity);
                textViewLine1.setText("|");
                textViewLine1.setTextColor(Color.WHITE);
                ((LinearLayout) baseView.findViewWithTag(pos + "rightLayout")).addView(textViewLine1);
                final TextView text3 = new TextView(activity);
                DisplayUtil.setStyledText(
                        text3
                        , getLayoutProperties(activity).getProperty("ShowMode_2")
                        , (int) (DisplayUtil.getScreenWidth(activity) / 4.0f)
                        , mainTextSize
                        , -1
                );
                text3.setTextSize(16);
                text3.setGravity(Gravity.CENTER);
                text3.setTag("ShowMode_2");
                text3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (baseView.findViewWithTag(pos + "rightLayout").findViewWithTag("ShowMode_0") != null) {
                            ((TextView) ((LinearLayout) baseView.findViewWithTag(pos + "rightLayout")).findViewWithTag("ShowMode_0")).setTextColor(Color.WHITE);
                        }
                        if (baseView.findViewWithTag(pos + "rightLayout").findViewWithTag("ShowMode_1") != null) {
                            ((TextView) ((LinearLayout) baseView.findViewWithTag(pos + "rightLayout")).findViewWithTag("ShowMode_1")).setTextColor(Color.WHITE);
                        }
                        if (baseView.findViewWithTag(pos + "rightLayout").findViewWithTag("ShowMode_2") != null) {
                            ((TextView) ((LinearLayout) baseView.findViewWithTag(pos + "rightLayout")).findViewWithTag("ShowMode_2")).setTextColor(Color.CYAN);
                        }
                        if (baseView.findViewWithTag(pos + "rightLayout").findViewWithTag("ShowMode_3") != null) {
                            ((TextView) ((LinearLayout) baseView.findViewWithTag(pos + "rightLayout")).findViewWithTag("ShowMode_3")).setTextColor(Color.WHITE);
                        }
                        EncryptedPreferences prefs = new EncryptedPreferences(activity);
                        prefs.initDefault();
                        if (CommonInfo.stockIndex == 3) {
                            prefs.putInt("ShowMode", 2);
                            CommonInfo.stockIndex = 2;
                            Bundle config = new Bundle();
                            config.putString("FunctionType", "EventManager");
                            config.putString("FunctionEvent", "SystemSettingCustom");
                            if (configBundle == null) {
                                configBundle = new Bundle();
                            }
                            configBundle.putBoolean("Back", false);
                            config.putBundle("Config", configBundle);
                            functionHost.loadState(config);
                        } else {
                            prefs.putInt("ShowMode", 2);
                            CommonInfo.stockIndex = 2;
                        }
                    }
                });
                ((LinearLayout) baseView.findViewWithTag(pos + "rightLayout")).addView(text3, pl2);
                final TextView textViewLine2 = new TextView(activity);
                textViewLine2.setText("|");
                textViewLine2.setTextColor(Color.WHITE);
                ((LinearLayout) baseView.findViewWithTag(pos + "rightLayout")).addView(textViewLine2);
                final TextView text4 = new TextView(activity);
                DisplayUtil.setStyledText(
                        text4
                        , getLayoutProperties(activity).getProperty("ShowMode_3")
                        , (int) (DisplayUtil.getScreenWidth(activity) / 4.0f)
                        , mainTextSize
                        , -1
                );
                text4.setTextSize(16);
                text4.setGravity(Gravity.CENTER);
                text4.setTag("ShowMode_3");
                text4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (baseView.findViewWithTag(pos + "rightLayout").findViewWithTag("ShowMode_0") != null) {
                            ((TextView) ((LinearLayout) baseView.findViewWithTag(pos + "rightLayout")).findViewWithTag("ShowMode_0")).setTextColor(Color.WHITE);
                        }
                        if (baseView.findViewWithTag(pos + "rightLayout").findViewWithTag("ShowMode_1") != null) {
                            ((TextView) ((LinearLayout) baseView.findViewWithTag(pos + "rightLayout")).findViewWithTag("ShowMode_1")).setTextColor(Color.WHITE);
                        }
                        if (baseView.findViewWithTag(pos + "rightLayout").findViewWithTag("ShowMode_2") != null) {
                            ((TextView) ((LinearLayout) baseView.findViewWithTag(pos + "rightLayout")).findViewWithTag("ShowMode_2")).setTextColor(Color.WHITE);
                        }
                        if (baseView.findViewWithTag(pos + "rightLayout").findViewWithTag("ShowMode_3") != null) {
                            ((TextView) ((LinearLayout) baseView.findViewWithTag(pos + "rightLayout")).findViewWithTag("ShowMode_3")).setTextColor(Color.CYAN);
                        }
                        EncryptedPreferences prefs = new EncryptedPreferences(activity);
                        prefs.initDefault();

                        // Here the test is reversed: moving to mode 3 from any other mode reloads
                        // the page, and tapping it while already in mode 3 only stores it again.
                        if (CommonInfo.stockIndex != 3) {
                            prefs.putInt("ShowMode", 3);
                            CommonInfo.stockIndex = 3;
                            Bundle config = new Bundle();
                            config.putString("FunctionType", "EventManager");
                            config.putString("FunctionEvent", "SystemSettingCustom");
                            if (configBundle == null) {
                                configBundle = new Bundle();
                            }
                            configBundle.putBoolean("Back", false);
                            config.putBundle("Config", configBundle);
                            functionHost.loadState(config);
                        } else {
                            prefs.putInt("ShowMode", 3);
                            CommonInfo.stockIndex = 3;
                        }
                    }
                });
                ((LinearLayout) baseView.findViewWithTag(pos + "rightLayout")).addView(text4, pl2);

                // The starting highlight follows the current stockIndex; any value outside 0 to 3
                // leaves all four labels in their default color.
                if (CommonInfo.stockIndex == 0) {
                    text1.setTextColor(Color.CYAN);
                    text2.setTextColor(Color.WHITE);
                    text3.setTextColor(Color.WHITE);
                    text4.setTextColor(Color.WHITE);
                } else if (CommonInfo.stockIndex == 1) {
                    text1.setTextColor(Color.WHITE);
                    text2.setTextColor(Color.CYAN);
                    text3.setTextColor(Color.WHITE);
                    text4.setTextColor(Color.WHITE);
                } else if (CommonInfo.stockIndex == 2) {
                    text1.setTextColor(Color.WHITE);
                    text2.setTextColor(Color.WHITE);
                    text3.setTextColor(Color.CYAN);
                    text4.setTextColor(Color.WHITE);
                } else if (CommonInfo.stockIndex == 3) {
                    text1.setTextColor(Color.WHITE);
                    text2.setTextColor(Color.WHITE);
                    text3.setTextColor(Color.WHITE);
                    text4.setTextColor(Color.CYAN);
                }
                // Product "99" always shows all four modes. Otherwise only modes listed in
                // CommonInfo.showModes are shown. A list with zero or one entry hides the whole row.
                if (!CommonInfo.productCode.equals("99")) {
                    if (CommonInfo.showModes != null && CommonInfo.showModes.length > 1) {
                        textViewLine0.setVisibility(View.GONE);
                        text1.setVisibility(View.GONE);
                        text2.setVisibility(View.GONE);
                        textViewLine1.setVisibility(View.GONE);
                        text3.setVisibility(View.GONE);
                        textViewLine2.setVisibility(View.GONE);
                        text4.setVisibility(View.GONE);
                        // With showModes {0, 2}, only ShowMode_0 and ShowMode_2 become visible
                        // again; the separator bars stay hidden.
                        for (int j = 0, size = CommonInfo.showModes.length; j < size; j++) {
                            if (CommonInfo.showModes[j] == 0) {
                                text1.setVisibility(View.VISIBLE);
                            }
                            if (CommonInfo.showModes[j] == 1) {
                                text2.setVisibility(View.VISIBLE);
                            }
                            if (CommonInfo.showModes[j] == 2) {
                                text3.setVisibility(View.VISIBLE);
                            }
                            if (CommonInfo.showModes[j] == 3) {
                                text4.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        baseView.setVisibility(View.GONE);
                    }
                }
            } else if (key.equals("MobileAuthorize")) {
                // MobileAuthorize always shows its fixed description text as the hint.
                String textCache = layoutProperties.getProperty("MOBILE_AUTHORIZE_DESCRIPTION", "");
                Message msg = Message.obtain();
                msg.what = updateItemType;
                msg.arg1 = SystemSettings.MOBILE_AUTHORIZE;
                msg.obj = textCache;
                messageHandler.sendMessage(msg);
            } else if (key.equals("CSCenter")) {
                // These rows show only their title, with no hint.
                hintText.setVisibility(View.GONE);
            } else if (key.equals(PrefKeys.prefPrivacyPolicy)) {
                hintText.setVisibility(View.GONE);
            } else if (key.equals("AutoLogout")) {
                hintText.setVisibility(View.GONE);
            } else if (key.equals("CertificationNoticeMessage")) {
                hintText.setVisibility(View.GONE);
            } else if (key.equals("WatchTradeAccount")) {
                hintText.setVisibility(View.GONE);
            } else if (key.equals("DownloadCustomFonts")) {
                hintText.setVisibility(View.GONE);
            } else if (key.equals("FBSChangeTheme")) {
                hintText.setVisibility(View.GONE);
            } else {
                EncryptedPreferences prefs = new EncryptedPreferences(activity);
                prefs.initDefault();
                // Other rows show the value stored under their key, falling back to the
                // SystemSettings default. An empty result hides the hint and skips the per-key
                // cases below.
                if (prefs.getString(key, settingsStore.getString(pos, activity)).equals("")) {
                    hintText.setVisibility(View.GONE);
                } else {
                    hintText.setVisibility(View.VISIBLE);
                    if (key.equals("Charge")) {
                        String chargeType = prefs.getString("Charge", "INTERNET");
                        String chargeType_ = getLayoutProperties(activity).getProperty("INTERNET");

                        String textCache = null;
                        int php = 0;
                        // The cached charge value picks the label: 1 to 5 index chargeTypes
                        // directly, and a missing, empty or other value uses chargeTypes[0]. A
                        // cached 3 shows chargeTypes[3].
                        if (SqliteCacheUtil.loadString(activity, "charge") != null
                                && !SqliteCacheUtil.loadString(activity, "charge").equals("")) {
                            php = Integer.parseInt(SqliteCacheUtil.loadString(activity, "charge"));
                        }
                        if (php == 1) {
                            textCache = chargeTypes[1];
                        } else if (php == 2) {
                            textCache = chargeTypes[2];
                        } else if (php == 3) {
                            textCache = chargeTypes[3];
                        } else if (php == 4) {
                            textCache = chargeTypes[4];
                        } else if (php == 5) {
                            textCache = chargeTypes[5];
                        } else {
                            textCache = chargeTypes[0];
                        }
                        Message msg = Message.obtain();
                        msg.what = updateItemType;
                        msg.arg1 = SystemSettings.CHARGE;
                        msg.obj = textCache;
                        messageHandler.sendMessage(msg);
                    } else if (key.equals("OrderSetup")
                            || "WEARSUPPORTCHECK".equals(key)) {
                        // do Nothing
                    } else if (key.equals("DownloadSystem")) {
                        // Stores the current server URL under this key and shows it after the
                        // current-version label. arg1 is pos itself, so the update goes to this
                        // row.
                        prefs.putString(key, CommonInfo.getServerUrl());
                        final String textCache = getLayoutProperties(activity)
                                .getProperty("SYSTEM_SETTING_CUSTOM_CURRENT_VERSION",
                                        "目前軟體版本:")
                                + CommonInfo.getServerUrl();
                        final Message msg = Message.obtain();
                        msg.what = updateItemType;
                        msg.arg1 = pos;
                        msg.obj = textCache;

                        messageHandler.sendMessage(msg);
                    } else if (key.indexOf("SecuritiesTel:") > -1) {
                        // Shows the phone number embedded in the key, taken from its first '0'
                        // onward, as the hint.
                        DisplayUtil.setFittedText(
                                hintText
                                , key.substring(key.indexOf("0"))
                                , (int) (DisplayUtil.getScreenWidth(activity) * (3.0f / 4.0f)
                                        - DisplayUtil.dpToPx(activity, 10))
                                , DisplayUtil.getScaledTextSize(activity, hintTextSize, true));
                    } else if (key.equals("PushMessageSetting")) {
                        // The hint follows whether AlertCache reports push as enabled.
                        DisplayUtil.setFittedText(hintText,
                                (AlertCache.getInstance().isPushEnabled())
                                        ? layoutProperties.getProperty("SYSTEM_SETTING_DEFAULT_PUSHMESSAGESETTING_ON", "")
                                        : layoutProperties.getProperty("SYSTEM_SETTING_DEFAULT_PUSHMESSAGESETTING_OFF", "")
                                , (int) (DisplayUtil.getScreenWidth(activity) * (3.0f / 4.0f)
                                        - DisplayUtil.dpToPx(activity, 10))
                                , DisplayUtil.getScaledTextSize(activity, hintTextSize, true)
                        );
                    } else if (key.equals("WelmeTraMsgDurationSystem")) {
                        // The stored duration is in milliseconds and is shown in whole seconds by
                        // integer division: 10000 shows as 10秒 and 2500 as 2秒.
                        DisplayUtil.setFittedText(hintText,
                                Integer.parseInt(prefs.getString(key, settingsStore.getString(pos, activity))) / 1000 + "秒"
                                , (int) (DisplayUtil.getScreenWidth(activity) * (3.0f / 4.0f)
                                        - DisplayUtil.dpToPx(activity, 10))
                                , DisplayUtil.getScaledTextSize(activity, hintTextSize, true)
                        );
                    } else {
                        DisplayUtil.setFittedText(hintText,
                                prefs.getString(key, settingsStore.getString(pos, activity))
                                , (int) (DisplayUtil.getScreenWidth(activity) * (3.0f / 4.0f)
                                        - DisplayUtil.dpToPx(activity, 10))
                                , DisplayUtil.getScaledTextSize(activity, hintTextSize, true));
                    }
                }
            }
            // Non-switch rows get a right chevron, except while stockIndex is 3.
            if (!switchItem && CommonInfo.stockIndex != 3) {
                LinearLayout.LayoutParams ml1 = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(activity, 15),
                        DisplayUtil.dpToPx(activity, 15));
                ml1.gravity = Gravity.CENTER;

                ImageView iv1 = new ImageView(activity);
                iv1.setScaleType(ScaleType.FIT_XY);
                iv1.setImageResource(DrawableRes.btn_more_right);

                ((LinearLayout) baseView.findViewWithTag(pos + "rightLayout")).addView(iv1, ml1);
            }

            // itemClickListener dispatches on this key tag.
            baseView.setTag(key);
            baseView.setOnClickListener(itemClickListener);
            itemContainer.addView(baseView);
        }
    }

    /**
     * Opens the URL in whichever activity handles ACTION_VIEW for it.
     */
    private void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        activity.startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back pops this fragment off the back stack and consumes the key; other keys go to the
        // base class.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                getFragmentManager().popBackStack();
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void reportAction(String action) {
        // Records a named behavior event for this activity.
        BehaviorUtility.getInstance().addEvent(activity, action);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Restores the scroll offset saved in onPause after a delay. It then registers the tip
        // anchors in the order back button, title, right button before showing this page's tips.
        scrollView.scrollToDelayed(scrollY);
        tipViews = new ArrayList<>();
        tipViews.add(0, backButton);
        tipViews.add(1, titleView);
        tipViews.add(2, rightButton);
        showTips("SystemSettingCustom");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // stringProperties supplies the row lists and CHARGE_TYPE; layoutProperties supplies
        // display strings.
        stringProperties = AppConfigHelper.getConfig(activity);
        layoutProperties = AppConfigHelper.getMessages(activity);

        // Names and codes are paired by index, so Name "A,B" with Code "SkinSetting,CSTel" gives
        // two rows. The name list needs at least as many entries as the code list, since each kept
        // code index also indexes the names.
        String[] itemTitle_ = stringProperties.getProperty("APP_SET_Name", "").split(",");
        String[] itemKey_ = stringProperties.getProperty("APP_SET_Code", "").split(",");
        for (int i = 0, length = itemKey_.length; i < length; i++) {
            // The MiriRexAccount row is kept only when the settings provider is enabled and the
            // action handler reports the app ready; otherwise the loop skips it.
            if (itemKey_[i].equals("MiriRexAccount")) {

                boolean enable = PluginRegistry.settingsProvider.isEnabled();
                boolean fingerLoginEnable = enable && PluginRegistry.actionHandler.isAppReady();
                boolean hasCredential = fingerLoginEnable && PluginRegistry.actionHandler.isAppReady();
                if (!enable || !fingerLoginEnable || !hasCredential) {
                    continue;
                }
            }
            itemTitles.add(itemTitle_[i]);
            itemKeys.add(itemKey_[i]);
        }
        // A non-empty login HTML from the server response adds a LoginHtml row at the end.
        String checkList = FlowManager.getInstance().getServerBackData().getHhtml();
        if (checkList != null && !checkList.equals("")) {
            itemTitles.add(getLayoutProperties(activity).getProperty("SYSTEM_SETTING_LOGIN_HTML", ""));
            itemKeys.add("LoginHtml");
        }
        // For this timeout value a privacy-policy row is appended, unless the configured codes
        // already contain PrivacyPolicy.
        if (CommonInfo.timeout == 100003) {
            if (!stringProperties.getProperty("APP_SET_Code", "").contains("PrivacyPolicy")) {
                itemTitles.add("隱私權條款");
                itemKeys.add(PrefKeys.prefPrivacyPolicy);
            }
        }

        // The FBS app puts a theme row at the top, ahead of every configured row.
        if (CommonInfo.appVersion.equals("FBS")) {
            itemTitles.add(0, "首頁樣式設定");
            itemKeys.add(0, "FBSChangeTheme");
        }

        // itemValues is built only after every row, including the added ones, is in the lists, so
        // each row key has a title.
        itemValues = new HashMap<String, String>();
        String[] dstr = new String[itemTitles.size()];
        String[] nstr = new String[itemTitles.size()];
        for (int i = 0, length = itemTitles.size(); i < length; i++) {
            dstr[i] = itemTitles.get(i);
            nstr[i] = itemKeys.get(i);
            itemValues.put(nstr[i], dstr[i]);
        }
        // An empty CHARGE_TYPE gives one empty label, because splitting an empty string returns a
        // single element.
        chargeTypes = stringProperties.getProperty("CHARGE_TYPE", "").split(",");
        scrollY = 0;
        loadTextSizes();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the action bar first, then inflates the content. buildItems needs itemContainer,
        // so it runs last.
        functionHost.setMenuEnabled(true);
        actionBarView = inflater.inflate(LayoutRes.actionbar_style_simple, container, false);
        backButton = (DratetoActionBarButton) actionBarView.findViewById(ViewIds.actionbar_left);
        backButton.setText(getLayoutProperties(activity).getProperty("BACK", ""));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();
            }
        });
        rightButton = (DratetoActionBarButton) actionBarView.findViewById(ViewIds.actionbar_right);
        titleView = (DratetoTextView) actionBarView.findViewById(ViewIds.actionbar_title);
        titleView.setTextSize(DisplayUtil.dpToPx(activity, 20));
        titleView.setGravity(Gravity.CENTER);
        titleView.setText(getLayoutProperties(activity).getProperty("SYSTEM_SETTING_TITLE", ""));

        // A long press on the title opens the test-IP editor, unless the network manager is fixed
        // to the test IP.
        if (!NetworkManager.getInstance().isAlwaysConnectTestIp()) {
            titleView.setOnLongClickListener(new TestIpEditor(activity));
        }

        // Sets the action bar's display options and then installs the inflated bar as its custom
        // view.
        getActionBar().setDisplayOptions(16);
        getActionBar().setCustomView(actionBarView);

        contentView = inflater.inflate(LayoutRes.fragment_system_setting_custom, container, false);
        contentView.setBackgroundColor(Color.BLACK);
        scrollView = (ObservableScrollView) contentView.findViewById(ViewIds.systemSettingScrollView);
        itemContainer = (LinearLayout) contentView.findViewById(ViewIds.systemSettingMain);
        itemContainer.setBackgroundColor(Color.BLACK);
        buildItems(inflater, container);

        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saved so that onStart can return the list to the same position.
        scrollY = scrollView.getScrollY();
    }


    /**
     * Runs this page's messages. updateItemType takes arg1 as the row's key id and obj as the new
     * hint text, and arg2 2 selects the wider fit. Unknown codes return false so the handler
     * declines them.
     */
    Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case stopProgressType:
                    functionHost.showLoading();
                    break;
                case startProgressType:
                    functionHost.dismissProgress();
                    break;
                case updateItemType:
                    if (msg.arg2 == 2) {
                        updateHintWithStyle(msg.arg1, msg.arg2, (String) msg.obj);
                    } else {
                        updateHint(msg.arg1, (String) msg.obj);
                    }
                    functionHost.dismissProgress();
                    break;
                default:
                    return false;
            }
            return true;
        }
    });

    private void updateHint(int hintKey, final String content) {
        // Normal-width hint update; type 0 selects the three-quarter-screen fit.
        updateHintWithStyle(hintKey, 0, content);
    }

    private void updateHintWithStyle(int hintKey, int type, final String content) {
        // Finds the hint by its tag, hintKey plus "hint". Null or empty text hides it; other text
        // shows it fitted to three quarters of the screen, times 1.7 for type 2: on a 1080px
        // screen, 810px or 1377px. hintKey must belong to a row built by buildItems, since the
        // lookup result is used directly.
        if (TextUtils.isEmpty(content)) {
            ((TextView) itemContainer.findViewWithTag(hintKey + "hint")).setVisibility(View.GONE);
        } else {
            ((TextView) itemContainer.findViewWithTag(hintKey + "hint")).setVisibility(View.VISIBLE);
            if (type == 2) {
                DisplayUtil.setFittedText(
                        (TextView) itemContainer.findViewWithTag(hintKey + "hint")
                        , content
                        , (int) (DisplayUtil.getScreenWidth(activity) * (3.0f / 4.0f) * 1.7)
                        , DisplayUtil.dpToPx(activity, hintTextSize));
            } else {
                DisplayUtil.setFittedText(
                        (TextView) itemContainer.findViewWithTag(hintKey + "hint")
                        , content
                        , (int) (DisplayUtil.getScreenWidth(activity) * (3.0f / 4.0f))
                        , DisplayUtil.dpToPx(activity, hintTextSize));
            }
        }
    }


    /**
     * Reads the LOGIN_VAR_CHECK bytes and attaches a listener that saves the switch and stores "0"
     * when on and "1" when off. It then sets the switch from the record: only a stored 1 turns it
     * off, so a missing or empty record shows it on.
     */
    protected void bindVarSwitch(
            TextView hintText
            , ImageView newnote
            , SwitchButton button
            , String key
            , final Handler messageHandler
            , View baseView
    ) {
        //讀取登入變數的存放值
        byte[] cache = DatabaseMigration.loadBytes(getActivity(), "LOGIN_VAR_CHECK");
        String loginVarCache = null;
        if (cache != null && cache.length > 0) {
            loginVarCache = FileStorage.decodeUtf8Trimmed(cache);
        }
        button.setOnCheckedChangeListener(new SwitchButton.CheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                saveSwitch(key, isChecked);
                String msg;
                //改變登入變數的存放值
                if (isChecked) {
                    msg = PluginRegistry.stockService.getLocalized("PHONE_VAR_ON");
                    DatabaseMigration.saveAndVerifyBytes(getActivity(),
                            "LOGIN_VAR_CHECK", "0".getBytes());
                } else {
                    msg = PluginRegistry.stockService.getLocalized("PHONE_VAR_OFF");
                    DatabaseMigration.saveAndVerifyBytes(getActivity(),
                            "LOGIN_VAR_CHECK", "1".getBytes());
                }


                // Posts the localized on or off text as the hint of the row whose key id is 34;
                // arg2 -1 keeps the normal width.
                messageHandler.sendMessage(messageHandler.obtainMessage(updateItemType, 34, -1, msg));

            }
        });

        //讀取登入變數的存放值
        if (!TextUtils.isEmpty(loginVarCache) && loginVarCache.equals("1")) {
            button.switchOff();
        } else {
            button.switchOn();
        }
    }

    protected void saveSwitch(final String key, final boolean status) {
        // Writes one value under the key to both stores: a boolean in encrypted preferences and
        // its text form, true or false, in the SQLite cache.
        EncryptedPreferences prefs = new EncryptedPreferences(activity);
        prefs.initDefault();
        prefs.putBoolean(key, status);
        SqliteCacheUtil.saveString(activity, key, Boolean.toString(status));
    }

    /**
     * Toggles screen mode (keeps the screen on or lets it sleep), updates hint 7, and
     * saves the value to both stores.
     */
    private class ScreenModeSwitchListener implements SwitchButton.CheckedChangeListener {
        private SystemSettingCustomFragment fragment;
        private String itemKey;
        private SwitchButton button;

        private ScreenModeSwitchListener(SystemSettingCustomFragment fragment, String itemKey, SwitchButton button) {
            this.fragment = fragment;
            this.itemKey = itemKey;
            this.button = button;
        }

        @Override
        public void onCheckedChanged(boolean isChecked) {
            // Besides the hint, the activity's keep-screen-on state is set to match the switch.
            String msg;
            if (isChecked) {
                msg = getLayoutProperties(activity).getProperty("SCREEN_MODE_ON", "");
                StockAppUtils.setKeepScreenOn(activity, true);
            } else {
                msg = getLayoutProperties(activity).getProperty("SCREEN_MODE_OFF", "");
                StockAppUtils.setKeepScreenOn(activity, false);
            }
            Message message = Message.obtain();
            message.what = updateItemType;
            message.arg1 = SystemSettings.SCREEN;
            message.obj = msg;

            messageHandler.sendMessage(message);

            // The value is stored under the row key given at construction, in both stores, the
            // same way saveSwitch does.
            EncryptedPreferences prefs = new EncryptedPreferences(activity);
            prefs.initDefault();
            prefs.putBoolean(this.itemKey, isChecked);
            SqliteCacheUtil.saveString(activity, this.itemKey, Boolean.toString(isChecked));
        }
    }

    /**
     * Handles the offline-push switch. It reports the change and sets offline push on the
     * AlertCache, clearing its auto-cancel tick when turning off. It then posts the matching hint
     * and stores the value under the row key in both stores.
     */
    private class OfflinePushSwitchListener implements SwitchButton.CheckedChangeListener {
        private SystemSettingCustomFragment fragment;
        private String itemKey;
        private SwitchButton button;

        private OfflinePushSwitchListener(SystemSettingCustomFragment fragment, String itemKey, SwitchButton button) {
            this.fragment = fragment;
            this.itemKey = itemKey;
            this.button = button;
        }

        @Override
        public void onCheckedChanged(boolean isChecked) {
            String msg = "";
            if (isChecked) {
                msg = getLayoutProperties(activity).getProperty("SYSTEM_SETTING_CUSTOM_OFFLINE_PUSH_SETTING_ON");
                reportAction("OfflinePushSettingOn");
                AlertCache cache = AlertCache.getInstance();
                cache.setOfflinePush(true, activity);
            } else {
                msg = getLayoutProperties(activity).getProperty("SYSTEM_SETTING_CUSTOM_OFFLINE_PUSH_SETTING_OFF");
                reportAction("OfflinePushSettingOff");
                AlertCache cache = AlertCache.getInstance();
                cache.setOfflinePush(false, activity);
                cache.clearAutoCancelTick(null);
            }

            Message message = Message.obtain();
            message.what = updateItemType;
            message.arg1 = SystemSettings.OFFLINE_PUSH_SETTING;
            message.obj = msg;
            messageHandler.sendMessage(message);

            EncryptedPreferences prefs = new EncryptedPreferences(activity);
            prefs.initDefault();
            prefs.putBoolean(this.itemKey, isChecked);
            SqliteCacheUtil.saveString(activity, this.itemKey, Boolean.toString(isChecked));
        }
    }

    /**
     * Handles the finance in-out switch: it reports the change, posts the matching description as
     * the hint, and stores the value under the row key in both stores.
     */
    private class InOutShowSwitchListener implements SwitchButton.CheckedChangeListener {
        private SystemSettingCustomFragment fragment;
        private String itemKey;
        private SwitchButton button;

        private InOutShowSwitchListener(SystemSettingCustomFragment fragment, String itemKey, SwitchButton button) {
            this.fragment = fragment;
            this.itemKey = itemKey;
            this.button = button;
        }

        @Override
        public void onCheckedChanged(boolean isChecked) {
            if (isChecked) {
                reportAction("Finance[InOutOn]");

                String msg = getLayoutProperties(activity).getProperty("SYSTEM_SETTING_FINANCE_IN_OUT_DESCRIPTION_ON", "");
                Message message = Message.obtain();
                message.what = updateItemType;
                message.arg1 = SystemSettings.FINANCE_IN_OUT;
                message.obj = msg;
                messageHandler.sendMessage(message);
            } else {
                reportAction("Finance[InOutOff]");

                String msg = getLayoutProperties(activity).getProperty("SYSTEM_SETTING_FINANCE_IN_OUT_DESCRIPTION_OFF", "");
                Message message = Message.obtain();
                message.what = updateItemType;
                message.arg1 = SystemSettings.FINANCE_IN_OUT;
                message.obj = msg;
                messageHandler.sendMessage(message);
            }

            EncryptedPreferences prefs = new EncryptedPreferences(activity);
            prefs.initDefault();
            prefs.putBoolean(this.itemKey, isChecked);
            SqliteCacheUtil.saveString(activity, this.itemKey, Boolean.toString(isChecked));
        }
    }

    /**
     * Handles the finance K-bar switch the same way: it reports the change, posts the matching
     * description as the hint, and stores the value under the row key in both stores.
     */
    private class KBarShowSwitchListener implements SwitchButton.CheckedChangeListener {
        private SystemSettingCustomFragment fragment;
        private String itemKey;
        private SwitchButton button;

        private KBarShowSwitchListener(SystemSettingCustomFragment fragment, String itemKey, SwitchButton button) {
            this.fragment = fragment;
            this.itemKey = itemKey;
            this.button = button;
        }

        @Override
        public void onCheckedChanged(boolean isChecked) {
            if (isChecked) {
                reportAction("Finance[kBarOn]");

                String msg = getLayoutProperties(activity).getProperty("SYSTEM_SETTING_FINANCE_KBAR_DESCRIPTION_ON", "");
                Message message = Message.obtain();
                message.what = updateItemType;
                message.arg1 = SystemSettings.FINANCE_K_BAR;
                message.obj = msg;
                messageHandler.sendMessage(message);
            } else {
                reportAction("Finance[kBarOff]");

                String msg = getLayoutProperties(activity).getProperty("SYSTEM_SETTING_FINANCE_KBAR_DESCRIPTION_OFF", "");
                Message message = Message.obtain();
                message.what = updateItemType;
                message.arg1 = SystemSettings.FINANCE_K_BAR;
                message.obj = msg;
                messageHandler.sendMessage(message);
            }
            EncryptedPreferences prefs = new EncryptedPreferences(activity);
            prefs.initDefault();
            prefs.putBoolean(this.itemKey, isChecked);
            SqliteCacheUtil.saveString(activity, this.itemKey, Boolean.toString(isChecked));
        }
    }

    /**
     * Handles the flashing-name column switch: it reports the change, posts the matching on or off
     * text as the hint, and stores the value under the row key in both stores.
     */
    private class FlashingNameColumnSwitchListener implements SwitchButton.CheckedChangeListener {
        private SystemSettingCustomFragment fragment;
        private String itemKey;
        private SwitchButton button;

        private FlashingNameColumnSwitchListener(SystemSettingCustomFragment fragment, String itemKey, SwitchButton button) {
            this.fragment = fragment;
            this.itemKey = itemKey;
            this.button = button;
        }

        @Override
        public void onCheckedChanged(boolean isChecked) {
            if (isChecked) {
                reportAction("Finance[FlashingNameColumnSetting]");

                String msg = getLayoutProperties(activity).getProperty("FLASHING_NAME_COLUMN_ON", "");
                Message message = Message.obtain();
                message.what = updateItemType;
                message.arg1 = SystemSettings.FLASHING_ITEM_NAME_SETTING;
                message.obj = msg;
                messageHandler.sendMessage(message);
            } else {
                reportAction("Finance[FlashingNameColumnSetting]");

                String msg = getLayoutProperties(activity).getProperty("FLASHING_NAME_COLUMN_OFF", "");
                Message message = Message.obtain();
                message.what = updateItemType;
                message.arg1 = SystemSettings.FLASHING_ITEM_NAME_SETTING;
                message.obj = msg;
                messageHandler.sendMessage(message);
            }
            EncryptedPreferences prefs = new EncryptedPreferences(activity);
            prefs.initDefault();
            prefs.putBoolean(this.itemKey, isChecked);
            SqliteCacheUtil.saveString(activity, this.itemKey, Boolean.toString(isChecked));
        }
    }
}
