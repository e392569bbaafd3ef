/*
 * Drives the login screen: it registers itself with the FlowManager singleton as HTTP client and
 * flow listener, turns flow progress into status text and a download progress dialog, and answers
 * finished flow steps by storing server data, waiting for a device id, connecting sockets and
 * reloading configuration. UI decisions are posted as numbered messages to messageHandler, whose
 * 56008 and 66008 branches choose between registration, deep links, agreements and the final login
 * check. Pending flags in SettingsStore carry work across opened pages, and onResume consumes
 * them. A manual server-IP dialog saves per-service choices and hands the resulting map to
 * NetworkManager.
 */
package app.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;

import com.drateto.finance.chart.ChartGlobals;
import com.drateto.function.BaseStockFragment;
import com.drateto.function.DrawableRes;
import com.drateto.function.FlagResourceIds;
import com.drateto.function.LayoutRes;
import com.drateto.function.ResourceIds;
import com.drateto.function.ViewIds;
import com.drateto.function.kernal.MainActivity;
import com.drateto.function.kotlin.viewmodel.MainViewModel;
import com.drateto.loginflow.FileUpdater;
import com.drateto.loginflow.FlowManager;
import com.drateto.loginflow.FlowSettings;
import com.drateto.loginflow.GetFilesData;
import com.drateto.loginflow.GetServerBackData;
import com.drateto.loginflow.NetworkUtils;
import com.drateto.loginflow.NetworkUtils.LoginCallback;
import com.drateto.loginflow.NetworkUtils.NetworkApi;
import com.drateto.loginflow.NetworkUtils.ResultCallback;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.BundleListener;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.DeviceConfig;
import com.drateto.variable.object.EnumSet.CustomListType;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import app.util.PhoneDialer;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.SqliteCacheUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.CustomDialog;
import com.drateto.widget.DratetoCheckBox;

import app.auth.CarrierSession;
import app.auth.PhoneStore;
import app.auth.ProgressListener;
import app.auth.ProgressState;
import app.auth.ServerConfig;
import app.cert.CertPinner;
import app.dialog.DialogHelper;
import app.events.SettingsStore;
import app.messages.MessageProperties;
import app.navigation.BehaviorUtility;
import app.navigation.NetLog;
import app.navigation.StockAppUtils;
import app.net.AppLog;
import app.net.Callback;
import app.net.HttpRequest;
import app.net.Listener;
import app.net.NetworkManager;
import app.net.OkHttpGetTask;
import app.net.PacketCodec;
import app.net.Record;
import app.net.Reply;
import app.net.SocketClient;
import app.net.TelegramResponse;
import app.net.ThreadPool;
import app.plugin.PluginRegistry;
import app.plugin.RefreshListener;
import app.prefs.PrefKeys;
import app.prefs2.DatabaseMigration;
import app.prefs2.CipherUtils;
import app.prefs2.DebugLog;
import app.prefs2.EncryptedPreferences;
import app.prefs2.FileStorage;
import app.telegram.QueryBuilder;
import app.ui.colors.ThemeColors;
import app.util.ByteUtil;
import ads.AdReporter;
import ads.AdsFileManager;

import java.util.ArrayList;
import java.util.Properties;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.TimeZone;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登入主流程管理器
 */
public class LoginManager extends BaseStockFragment implements Listener, ProgressListener, NetworkApi {

    /**
     * Root view inflated in onCreateView; the 56001 branch looks up the status TextView (id 1100)
     * inside it, and onDestroyView clears its background and the background of the view tagged
     * BottomLogo.
     */
    private LinearLayout rootLayout;
    /**
     * Text strings from AppConfigHelper.getMessages, loaded in onCreateView and reloaded by the
     * 56008 branch; lookups such as CAN_NOT_CONNECT and GetFileTimeout expect it to be loaded
     * before any flow or network callback arrives.
     */
    private Properties messages;
    /**
     * Configuration read in onCreateView; checkVersionUpdate takes every Version* key from it.
     */
    private Properties config;

    /** 狀態說明資訊 */
    private StringBuffer statusText = new StringBuffer();

    /**
     * Created once per fragment instance in onCreateView, guarded by the null check, and then
     * reused; onStateChanged fills it for events 1, 3 and 5, step 68004 dismisses it, and
     * cancelling it exits the app.
     */
    private ProgressDialog progressDialog;

    /**
     * The FlowManager singleton, assigned in onActivityCreated; onResume treats null as a lost
     * setup and relaunches the task, because almost every callback here dereferences it.
     */
    protected FlowManager flowManager;

    /**
     * Monitor shared between onFinished step 66018, which waits on it while no device id exists,
     * and ImeiRefreshTask, which notifies it after reading phone info.
     */
    private Object imeiLock = new Object();

    /**
     * Consecutive failures on channel S counted by onDataReceived; it is reset to 0 on success and
     * set to -99 once the cannot-connect dialog is shown, so one run of failures produces a single
     * dialog.
     */
    private int timeCount = 0;

    /**
     * Raw server data text captured at step 68001; it is sent to the web view with an error when
     * applyServerData finds no IP map, and to the plugin login in the 56002 branch, which reloads
     * it from storage while still null.
     */
    private String serverAddress;

    /**
     * Obtained in onActivityCreated; handleEvent forwards every event bundle to it, so events must
     * not arrive before that.
     */
    private MainViewModel viewModel;

    /**
     * Set through setResultCallback; onMessage(TelegramResponse) passes each successful file reply
     * to it and drops the reply while it is still null.
     */
    private ResultCallback loginCallback;

    /** 登入主流程管理 Handler, 處理各種登入訊息與畫面顯示 */
    private Handler messageHandler = new Handler(new Handler.Callback() {

        // Runs on the Looper of the thread that constructed the fragment, so dialogs and page
        // switches posted from flow callbacks happen there. Codes are posted by this class's own
        // methods and by LoginHandler updates relayed in restartFlow; returning true marks each
        // message as handled.
        @SuppressWarnings("deprecation")
        @Override
        public boolean handleMessage(Message msg) {
            NetLog.log("LoginManager->appFlowHandler(" + msg.what + ")");
            // Optional update offer: msg.obj carries the text; the close button continues login
            // with 66008, while the update button opens the version update URL and then exits.
            if (msg.what == 56009) {
                // 提示更新
                DialogHelper.showDualChoiceDialog(activity, (String) msg.obj, getLayoutProperties(activity).getProperty("CLOSE"), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        messageHandler.sendEmptyMessage(66008);
                    }

                }, "立即更新", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The update page is opened before exitApp ends the process, so the app
                        // has to be started again after updating.
                        Uri uri = Uri.parse(StockAppUtils.getVersionUpdateUrl(activity));
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        activity.startActivity(intent);
                        exitApp();
                    }

                }).show();

            } else if (msg.what == 56008) {
                // 登入主流程
                functionHost.init();
                // 清除交易清單搬移flag
                clearTransferFlag();
                // Dismissal goes through runOnUiThread so it runs on the UI thread. The checks
                // below are tried in order and the first match wins: pending deep link, USS apply
                // URL, push payload flagged for login, unread agreements, startup URL, one-time
                // message, and last the plain login check.
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        functionHost.dismissAll();
                    }
                });

                // True means a pending page was opened or a pending action exists, and the rest of
                // this routing is skipped.
                if (handlePendingIntent()) {
                    return true;
                }

                if (handleUssApplyUrl()) {
                    return true;
                }

                // A push payload with LOGIN true is handled here; official-account events only set
                // the IsOfficialAccount flag, and other event types go to
                // MainActivity.handleEventBundle. Payloads with LOGIN false are handled by the
                // 56005 branch instead.
                if (hasLoginBundle(true)) {
                    Bundle bundle = SettingsStore.extras.getBundle(PrefKeys.ALERT_TEMP_DATA);
                    if (bundle != null) {
                        // getString with an empty default keeps a payload without EventType from
                        // failing at equals.
                        if (bundle.getString("EventType", "").equals("OfficialAccount")) {
                            SettingsStore.extras.putBoolean("IsOfficialAccount", true);
                            String pushEventName = bundle.getString("Channel");
                            String appVersion = CommonInfo.appVersion;
                        } else {
                            ((MainActivity) activity).handleEventBundle(bundle);
                        }
                    }

                } else if (hasUnreadAgreements()) {
                    // These pending flags make onResume call handleMiriRexLogin after the
                    // pushed page returns.
                    SettingsStore.pendingFingerLogin = true;
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("Declaration", true);
                    sendEventManagerEvent("RuleConfirm", bundle);
                } else if (!TextUtils.isEmpty(getStartupUrl())) {
                    // The HTML page event is sent with an empty Config bundle; the startup URL is
                    // not placed in it here.
                    SettingsStore.pendingFingerLogin = true;
                    Bundle bundle = new Bundle();
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "ShowHtmlPage");
                    Bundle data = new Bundle();
                    bundle.putBundle("Config", data);
                    functionHost.loadState(bundle);
                } else {
                    // 尚未顯示過的一次性登入訊息
                    messages = AppConfigHelper.getMessages(activity);
                    // NA is the default for a missing key and means no message.
                    String OneTimeLoginMsg = messages.getProperty("OneTimeLoginMsg", "NA");
                    String oldOneTimeLoginMsg = SqliteCacheUtil.loadString(activity, "OneTimeLoginMsg");
                    // Shown only when the text is non-empty, not NA, and differs from the copy
                    // saved at the last confirmation; e.g. stored "text v1" with configured "text
                    // v2" shows the dialog once, confirming saves "text v2", and later logins skip
                    // it.
                    if (OneTimeLoginMsg != null && OneTimeLoginMsg.length() > 0 && !OneTimeLoginMsg.equals("NA") && (oldOneTimeLoginMsg == null || !oldOneTimeLoginMsg.equals(OneTimeLoginMsg))) {
                        // The title falls back to MSG_NOTIFICATION when unset.
                        String OneTimeLoginMsgTitle = messages.getProperty("OneTimeLoginMsgTitle", "NA");
                        if (OneTimeLoginMsgTitle == null || OneTimeLoginMsgTitle.equals("NA")) {
                            OneTimeLoginMsgTitle = messages.getProperty("MSG_NOTIFICATION");
                        }

                        // OK goes through OneTimeLoginDialogListener, which saves the text and
                        // then runs the login check.
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setIcon(DrawableRes.alert_icon).setTitle(OneTimeLoginMsgTitle).setMessage(OneTimeLoginMsg).setPositiveButton(messages.getProperty("OK"), new OneTimeLoginDialogListener(true, OneTimeLoginMsg));
                        // Back-key cancel exits rather than skipping the message, and
                        // touch-outside cancel is disabled below, so confirming is the only way to
                        // go on.
                        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                exitApp();
                            }
                        });
                        Dialog dialog = builder.create();
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    } else {
                        // No extra page or message applies, so the login check runs at once.
                        StockAppUtils.checkMiriRexLogin(activity, functionHost);
                    }
                }
            } else if (msg.what == 56001) {
                // The null check skips the update when the layout has no view with id 1100. For
                // one appVersion value the lines are shown newest-first through reverseLines.
                if ((TextView) rootLayout.findViewById(1100) != null) {
                    if (CommonInfo.appVersion.equals("CSC")) {
                        ((TextView) rootLayout.findViewById(1100)).setText(reverseLines(statusText.toString()));
                    } else {
                        ((TextView) rootLayout.findViewById(1100)).setText(statusText.toString());
                    }
                }
            } else if (msg.what == 56006) {

                // Forced update: both buttons end in exitApp, the OK button first opening the
                // update URL, so login cannot continue on this version.
                DialogHelper.showDualChoiceDialog(activity, (String) msg.obj, getLayoutProperties(activity).getProperty("OK"), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Uri uri = Uri.parse(StockAppUtils.getVersionUpdateUrl(activity));
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        activity.startActivity(intent);
                        exitApp();
                    }

                }, getLayoutProperties(activity).getProperty("CANCEL"), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exitApp();
                    }

                }).show();

            } else if (msg.what == 56004) {

                // Non-cancelable notice for a newer version that is neither forced nor offered;
                // acknowledging posts 66008 and login continues.
                DialogHelper.showSingleButtonDialog(activity, (String) msg.obj, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        messageHandler.sendEmptyMessage(66008);
                    }

                }, false).show();

            } else if (msg.what == 56005) {

                // A push payload with LOGIN false opens its personal message detail first;
                // pendingPersonalMessage makes onResume continue the flow afterwards with the same
                // subscribe and mhtml choice as the else branch here.
                if (hasLoginBundle(false)) {
                    Bundle bundle = SettingsStore.extras.getBundle(PrefKeys.ALERT_TEMP_DATA);
                    SettingsStore.pendingPersonalMessage = true;
                    Bundle data = new Bundle();
                    // TYPE and SN from the payload become Act and Sn for the detail page, with
                    // isLogin false.
                    data.putString("Act", bundle.getString("TYPE"));
                    data.putString("Sn", bundle.getString("SN"));
                    data.putBoolean("isLogin", false);
                    sendEventManagerEvent("PersonalMessageDetail", data);
                } else {
                    // With the subscribe flag and a non-empty mhtml from the server, step 68002 is
                    // dispatched; in every other case the flow goes to state 66009.
                    if (flowManager.isSubscribeFlag()) {
                        if (TextUtils.isEmpty(flowManager.getServerBackData().getMhtml())) {
                            flowManager.setFlowState(66009);
                        } else {
                            flowManager.dispatchEvent(new ProgressState(68002));
                        }
                    } else {
                        flowManager.setFlowState(66009);
                    }
                }
            } else if (msg.what == 56007) {
                // Posted at step 68001 when manual IP mode is on and Wi-Fi is not forced.
                showIpSettingDialog();
            } else if (msg.what == 56002) {
                // One-shot listener: it removes itself before calling restartFlow, so a second
                // refresh from the plugin does not start login again.
                PluginRegistry.settingsProvider.setRefreshListener(new RefreshListener() {

                    @Override
                    public void onRefresh() {
                        PluginRegistry.settingsProvider.setRefreshListener(null);
                        restartFlow();
                    }
                });
                // Asks the plugin for a refresh using the server address saved at step 68001 (a
                // page started again, as after a certificate apply, reads the one step 68000 stored).
                // The result arrives through the listener above.
                if (serverAddress == null) {
                    // The key is the company code plus _GetServerData, the same key step 68000
                    // writes; a missing entry leaves serverAddress null.
                    byte[] saved = DatabaseMigration.loadBytes(activity, PluginRegistry.stockService.getCompanyCode() + "_GetServerData");
                    serverAddress = saved == null ? null : FileStorage.decodeUtf8(saved);
                }
                PluginRegistry.pluginCallbacks.startLogin(0, serverAddress);
            } else if (msg.what == 56003) {
                // msg.obj must be a String[] with at least two entries, web content first and
                // error key second, as applyServerData builds it; any other type fails the cast
                // here.
                flowManager.setFlowState(66001);
                String result = ((String[]) msg.obj)[0];
                String ErrorMsg = ((String[]) msg.obj)[1];
                Bundle data = new Bundle();
                data.putString("FunctionType", "LoginWebView");
                data.putString("ErrorMsg", ErrorMsg);
                data.putString("WebContent", result);
                functionHost.loadState(data);
            } else if (msg.what == 66008) {

                // Level 3 sets the token and status by timeout and then decides whether
                // registration pages are needed; other levels use openCbsLogin when the key
                // checked below exists, else the plugin refresh. State 66001 is set after every
                // branch.
                if (PluginRegistry.stockService.getLevel() == 3) {
                    // Timeout 100003 leaves the token untouched, 100005 uses a fixed token string,
                    // and any other value uses DeviceConfig.setting11.
                    if (CommonInfo.timeout != 100003) {
                        if (CommonInfo.timeout == 100005) {
                            CommonInfo.token = "FETBoss";
                            PluginRegistry.stockService.setStatus("FETBoss");
                        } else {
                            CommonInfo.token = DeviceConfig.setting11;
                            PluginRegistry.stockService.setStatus(DeviceConfig.setting11);
                        }
                    }

                    // Loads the stored phone number before the check below reads
                    // PhoneStore.getPhoneNumber.
                    PhoneStore.load(activity);
                    EncryptedPreferences appSettings = new EncryptedPreferences(activity);
                    appSettings.initDefault();

                    // 有取得電話號碼後，把註冊狀態清回
                    if (PhoneStore.getPhoneNumber().length() > 0 && appSettings.getBoolean3(PrefKeys.NEED_REGISTER, true)) {
                        // Once a phone number is known, NEED_REGISTER is cleared, so the
                        // registration branch below is skipped.
                        appSettings.putBoolean(PrefKeys.NEED_REGISTER, false);
                    }

                    // Registration pages are needed unless timeout is 100002, MULTI_SECURITIES is
                    // Y, or NEED_REGISTER is false; NEED_REGISTER reads true when never stored.
                    if (CommonInfo.timeout != 100002 && !getStringProperties(activity).getProperty("MULTI_SECURITIES", "N").equals("Y") && appSettings.getBoolean3(PrefKeys.NEED_REGISTER, true)) {
                        // pendingRestart makes onResume call restartFlow once a phone number
                        // exists or registration is no longer needed, that is, after the page
                        // opened below returns.
                        SettingsStore.pendingRestart = true;
                        // 100015 opens TVRuleConfirm and 100016 calls openCbsLogin, and both skip
                        // the stock index setup that the default branch runs.
                        if (CommonInfo.timeout == 100015) {
                            sendEventManagerEvent("TVRuleConfirm", new Bundle());
                        } else if (CommonInfo.timeout == 100016) {
                            openCbsLogin();
                        } else {
                            // Runs only on first use. The default index 0 is replaced by the first
                            // allowed option if 0 is not in showModes, which therefore
                            // must not be empty.
                            if (!appSettings.contains(PrefKeys.STOCK_INDEX_INIT)) {
                                appSettings.putBoolean(PrefKeys.STOCK_INDEX_INIT, true);
                                CommonInfo.stockIndex = 0;
                                // 預設值不在可選清單中時改用第一個
                                int len = CommonInfo.showModes.length;
                                // Example: showModes {1, 2} never matches 0, so i reaches len and
                                // stockIndex becomes 1; with {0, 2} the loop stops at i 0 and 0 is
                                // kept.
                                int i = 0;
                                while (i < len && CommonInfo.stockIndex != CommonInfo.showModes[i]) {
                                    i++;
                                }
                                if (i >= len) {
                                    CommonInfo.stockIndex = CommonInfo.showModes[0];
                                }
                            }
                            sendEventManagerEvent("RuleConfirm", new Bundle());
                        }
                    } else {
                        // Same first-run stock index setup as the registration path, for users who
                        // need no registration, followed directly by restartFlow.
                        if (!appSettings.contains(PrefKeys.STOCK_INDEX_INIT)) {
                            appSettings.putBoolean(PrefKeys.STOCK_INDEX_INIT, true);
                            CommonInfo.stockIndex = 0;
                            // 預設值不在可選清單中時改用第一個
                            int len = CommonInfo.showModes.length;
                            int i = 0;
                            while (i < len && CommonInfo.stockIndex != CommonInfo.showModes[i]) {
                                i++;
                            }
                            if (i >= len) {
                                CommonInfo.stockIndex = CommonInfo.showModes[0];
                            }
                        }
                        restartFlow();
                    }
                } else if (getStringProperties(activity).containsKey("CBS_LOGIN")) {
                    openCbsLogin();
                } else {
                    // The 56002 branch asks the plugin to refresh and its listener then calls
                    // restartFlow.
                    messageHandler.sendEmptyMessage(56002);
                }

                // Set after every branch above, including when a page was opened or restartFlow
                // was already started.
                flowManager.setFlowState(66001);
            }

            return true;
        }

    });

    /**
     * Set when the fragment starts with login type 5 and whenever its view is destroyed; onResume
     * uses it once to post 56002 and clears it, and onDestroy clears it as well.
     */
    private boolean needsRefresh = false;

    /** 處理由外部帶入的待開啟頁面 */
    private boolean handlePendingIntent() {
        // Returns true when an external request was handled or is pending, telling the 56008
        // branch to stop routing. A non-null pendingAction is only reported, not consumed. Each
        // other branch clears its pending values before opening its page, so a later pass does not
        // open it again.
        if (SettingsStore.pendingAction != null) {
            return true;
        }
        // A stock code without a group edit opens StockDetail: a single item built from the code,
        // or, with pendingStockList set, a list built from pendingStockJson opened at
        // pendingStockPosition.
        if (SettingsStore.pendingStockCode != null && !SettingsStore.pendingGroupEdit) {
            if (!SettingsStore.pendingStockList) {
                STKItem item = new STKItem();
                item.code = SettingsStore.pendingStockCode;
                SettingsStore.pendingStockCode = null;
                Bundle bundle = new Bundle();
                bundle.putBoolean("Back", false);
                ArrayList<STKItem> list = new ArrayList<STKItem>();
                list.add(item);
                bundle.putParcelableArrayList("ItemSet", list);
                bundle.putInt("ItemPosition", 0);
                sendEventManagerEvent("StockDetail", bundle);
            } else {
                SettingsStore.pendingStockList = false;
                SettingsStore.pendingStockCode.split(",");
                ArrayList<STKItem> list = new ArrayList<STKItem>();
                parseStockItems(SettingsStore.pendingStockJson, list);
                SettingsStore.pendingStockCode = null;
                Bundle bundle = new Bundle();
                bundle.putBoolean("Back", false);
                bundle.putParcelableArrayList("ItemSet", list);
                bundle.putInt("ItemPosition", SettingsStore.pendingStockPosition);
                sendEventManagerEvent("StockDetail", bundle);
            }
            return true;
        }
        // pendingFinanceList and pendingGroupEdit are only served inside this branch, so they take
        // effect when pendingFunction is also set.
        String function = SettingsStore.pendingFunction;
        if (function != null) {
            SettingsStore.pendingFunction = null;
            Bundle bundle = new Bundle();
            bundle.putBoolean("Back", false);
            if (SettingsStore.pendingFinanceList) {
                SettingsStore.pendingFinanceList = false;
                // The group id is saved under GID_<appVersion>_<token> before the finance list
                // page is opened in custom mode.
                SqliteCacheUtil.saveString(activity, "GID_" + CommonInfo.appVersion + "_" + CommonInfo.token, SettingsStore.pendingGroupId);
                Bundle event = new Bundle();
                event.putString("FunctionType", "EventManager");
                event.putString("FunctionEvent", "FinanceListManager");
                bundle.putBoolean("Custom", true);
                event.putBundle("Config", bundle);
                functionHost.loadState(event);
            } else if (SettingsStore.pendingGroupEdit) {
                SettingsStore.pendingGroupEdit = false;
                ArrayList<STKItem> list = new ArrayList<STKItem>();
                parseStockItems(SettingsStore.pendingStockJson, list);
                // The group name comes from the custom-list bundle and the member codes from the
                // group bundle, both keyed by pendingGroupId; item details go into a bundle keyed
                // by stock code, so a duplicate code keeps the last item.
                BaseBundle groupNames = secondaryDataSource.getListBundle(activity, CustomListType.ALL);
                String[] groupCodes = primaryDataSource.getGroupBundle(activity).getStringArray(SettingsStore.pendingGroupId);
                Bundle event = new Bundle();
                bundle.putString("Gid", SettingsStore.pendingGroupId);
                bundle.putString("GroupName", groupNames.getString(SettingsStore.pendingGroupId));
                bundle.putStringArray("GroupItemCode", groupCodes);
                Bundle itemData = new Bundle();
                for (int i = 0; i < list.size(); i++) {
                    itemData.putParcelable(list.get(i).code, list.get(i));
                }
                event.putString("FunctionType", "EventManager");
                event.putString("FunctionEvent", "FinanceListEditManager");
                bundle.putParcelable("GroupItemData", itemData);
                event.putBundle("Config", bundle);
                functionHost.loadState(event);
            } else {
                // Any other function name is sent as an EventManager event with Back false.
                sendEventManagerEvent(function, bundle);
            }
            return true;
        }
        return false;
    }

    /** 開啟CBS登錄 */
    private void openCbsLogin() {
        // Sends the user to the main menu through StockAppUtils; no login page is built here.
        StockAppUtils.goToMainMenu(activity);
    }

    /**
     * 檢查推播暫存資料的 LOGIN 旗標是否與指定值相同
     */
    private boolean hasLoginBundle(boolean msgType) {
        // True only when a push payload is stored and its LOGIN flag equals msgType; a payload
        // without LOGIN reads false and so matches hasLoginBundle(false).
        Bundle bundle = SettingsStore.extras.getBundle(PrefKeys.ALERT_TEMP_DATA);
        return bundle != null && msgType == bundle.getBoolean("LOGIN");
    }

    /** 檢查是否存在有未閱讀之聲明 */
    private boolean hasUnreadAgreements() {
        // Reads agree_<appVersion>_MapTable.txt; every CRLF row not starting with # and having at
        // least three ;-separated fields names an agreement by its second field. Example: row
        // "a;RULE1;b" checks key agree_<ver>_<company>_RULE1 and reports unread unless its stored
        // value is "1". A missing file, comment rows and short rows report nothing unread.
        String version = CommonInfo.appVersion;
        String prefix = "agree_" + version + "_";

        byte[] data = AppConfigHelper.readFileBytes(activity, prefix + "MapTable.txt");
        if (data != null) {
            String[] rows = AppConfigHelper.bytesToString(data).split("\r\n");
            for (int i = 0; i < rows.length; i++) {
                if (!rows[i].startsWith("#")) {
                    String[] cols = rows[i].split(";");
                    if (cols.length >= 3) {
                        String key = prefix + PluginRegistry.stockService.getCompanyCode() + "_" + cols[1];
                        String value = SqliteCacheUtil.loadString(activity, key);
                        if (value == null || !value.equals("1")) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    private boolean handleUssApplyUrl() {
        // A null lastQuery means there is nothing for this route.
        String url = CommonInfo.lastQuery;
        if (url == null) {
            return false;
        }

        // A query without DratetoAction returns null, so this relies on the parameter being
        // present.
        Uri uri = Uri.parse(url);
        String action = uri.getQueryParameter("DratetoAction");
        // Only the ussapplyform action is handled; its wvprops parameter goes to the
        // SubBrokerageOrder page with Back false, and other actions fall through to the remaining
        // checks.
        if (action.equals("ussapplyform")) {
            Bundle bundle = new Bundle();
            Bundle data = new Bundle();

            data.putString("wvprops", uri.getQueryParameter("wvprops"));
            data.putBoolean("Back", false);
            bundle.putString("FunctionType", "EventManager");
            bundle.putString("FunctionEvent", "SubBrokerageOrder");
            bundle.putBundle("Config", data);
            functionHost.loadState(bundle);
            return true;
        }

        return false;
    }

    /** 檢查版本資訊 */
    private void checkVersionUpdate() {

        // Compares VersionSN with the version time of the session id, both read by
        // parseVersionTime; only a newer VersionSN can raise a prompt. VersionUpdateDateTime can
        // hold the prompt back, and VersionUpdateEnforce Y forces it inside VersionEnforcePeriod.
        // Each outcome posts exactly one handler message, and with no prompt 66008 continues
        // login.
        boolean isUpdate = false;
        String message = "";
        String update = "N";
        String enforce = "N";
        String action = config.getProperty("VersionSN");
        if (action != null) {
            int[] other = parseVersionTime(action);
            // The session id must also begin with 14 digits, or parseVersionTime throws.
            int[] now = parseVersionTime(CommonInfo.getSessionId());
            // Newer means a later date, or the same date with more seconds into the day.
            if ((other[0] > now[0]) || ((other[0] == now[0]) && (other[1] > now[1]))) {

                NetworkManager manager = NetworkManager.getInstance();

                // Date and time are device time shifted by serverTimeDiff, the date read in GMT+8;
                // time is seconds into the day from the HH:mm:ss string, e.g. 09:30:05 gives
                // 34205.
                int date = Integer.parseInt(formatDateFromMillis(manager.serverTimeDiff));

                String timestamp[] = StockAppUtils.formatCurrentTime(manager.serverTimeDiff).split(":");
                int time = Integer.parseInt(timestamp[0]) * 3600 + Integer.parseInt(timestamp[1]) * 60 + Integer.parseInt(timestamp[2]);

                // -1 stands for no VersionUpdateDateTime, and then the prompt is not held back.
                int updateDate = -1;
                int updateTime = -1;
                action = config.getProperty("VersionUpdateDateTime");
                if (action != null) {
                    int[] versionUpdateTime = parseVersionTime(action);
                    updateDate = versionUpdateTime[0];
                    updateTime = versionUpdateTime[1];
                }

                // 檢查版本更新有無特別限定執行時間
                if (updateDate == -1 || updateTime == -1 || (date > updateDate) || ((date == updateDate) && (time >= updateTime))) {

                    // Reached once the update time has come: with VersionUpdateDateTime at date D
                    // and 08:00:00 (28800 s), a check on date D at 28799 s shows nothing, while
                    // 28800 s or any later date gets here.
                    action = config.getProperty("VersionUpdateEnforce");
                    String enforceThis = config.getProperty("VersionEnforceThis");
                    if ((action != null)) {
                        if (action.equals("Y")) {
                            action = config.getProperty("VersionEnforcePeriod");
                            // VersionEnforcePeriod must be present when VersionUpdateEnforce is Y;
                            // the value NO forces the update at any time.
                            if (!action.equals("NO")) {
                                String period[] = action.split(",");
                                final int from = Integer.parseInt(period[0]);
                                final int to = Integer.parseInt(period[1]);

                                // HHmm is turned into seconds: 0930 gives 9*3600 + 30*60 = 34200.
                                int pfrom = (from / 100 * 3600) + ((from % 100) * 60);
                                int pto = (to / 100 * 3600) + ((to % 100) * 60);

                                // 區間未跨午夜
                                if (pfrom < pto) {
                                    // Same-day window, bounds excluded: 0900,1330 gives 32400 and
                                    // 48600, so enforcement runs from 32401 to 48599 seconds.
                                    if (time > pfrom && time < pto) {
                                        enforce = "Y";
                                    } else {
                                        enforce = "N";
                                    }
                                }
                                // 區間跨午夜
                                else if (pfrom > pto) {
                                    // Window across midnight, e.g. 2300,0600 gives 82800 and
                                    // 21600; times from 21600 to 82800 inclusive are outside it,
                                    // so 3600 (01:00) enforces and 43200 (12:00) does not. Equal
                                    // bounds match neither case and leave enforce at N.
                                    if (time <= pfrom && time >= pto) {
                                        enforce = "N";
                                    } else {
                                        enforce = "Y";
                                    }
                                }
                            } else {
                                enforce = "Y";
                            }
                            // With enforcement configured, update stays N, so outside the
                            // enforcement window only the acknowledge notice (56004) appears.
                            update = "N";
                        } else if (enforceThis.equals("Y")) {
                            update = "Y";
                        } else {
                            update = "N";
                        }
                    }

                    message = config.getProperty("VersionUpdateMessage");
                    isUpdate = true;
                }
            }
        }

        // enforce Y posts 56006, update Y posts 56009, and any other newer version posts 56004
        // after state 66000; closing 56009 or acknowledging 56004 continues with 66008.
        if (isUpdate) {
            if (enforce.equals("Y")) {
                flowManager.setFlowState(66001);
                messageHandler.sendMessage(messageHandler.obtainMessage(56006, message));
            } else if (update.equals("Y")) {
                flowManager.setFlowState(66001);
                messageHandler.sendMessage(messageHandler.obtainMessage(56009, message));
            } else {
                flowManager.setFlowState(66000);
                messageHandler.sendMessage(messageHandler.obtainMessage(56004, message));
            }
        } else {
            messageHandler.sendEmptyMessage(66008);
        }
    }

    /**
     * 釋放連線
     */
    private void releaseConnections() {
        // Detaches this fragment from the FlowManager singleton so the flow stops calling back
        // into it; plugin callbacks are skipped for timeout 100016, the same value for which
        // initLoginFlow attaches no message manager.
        if (flowManager != null) {
            flowManager.setHttpClient(null);
            flowManager.setFlowListener(null);
        }

        if (CommonInfo.timeout != 100016 && PluginRegistry.pluginCallbacks != null) {
            PluginRegistry.pluginCallbacks.onStopNoop();
            PluginRegistry.pluginCallbacks.onStopNoop();
        }
    }

    /** 結束APP */
    private void exitApp() {
        // State 66001 is set before finishing; System.exit ends the process, so nothing after a
        // call to exitApp runs.
        flowManager.setFlowState(66001);
        activity.finish();
        System.exit(0);
    }

    /**
     * Returns the service's custom URL, or null when it is empty, which makes the 56008 branch
     * skip the startup page; being protected, a subclass can return a different one.
     */
    protected String getStartupUrl() {
        if (!TextUtils.isEmpty(PluginRegistry.stockService.getCustomUrl())) {
            return PluginRegistry.stockService.getCustomUrl();
        }
        return null;
    }

    /**
     * 以 GMT+8 格式化目前時間加上位移後的日期 (yyyyMMdd)
     */
    private String formatDateFromMillis(long millis) {
        // millis is an offset added to device time; the date is read in GMT+8 and zero-padded to
        // yyyyMMdd, e.g. month 3 and day 7 become 03 and 07, so the result orders correctly once
        // parsed as an integer.
        StringBuffer buff = new StringBuffer();
        Calendar tw = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        Date date = new Date();
        date.setTime(millis + System.currentTimeMillis());
        tw.setTime(date);
        buff.append(tw.get(Calendar.YEAR));

        if ((tw.get(Calendar.MONTH) + 1) < 10) {
            buff.append("0");
        }
        buff.append(Integer.toString((tw.get(Calendar.MONTH) + 1)));

        if (tw.get(Calendar.DATE) < 10) {
            buff.append("0");
        }
        buff.append(Integer.toString(tw.get(Calendar.DATE)));

        return buff.toString();
    }

    /** 轉換版本資訊 */
    private int[] parseVersionTime(String action) {
        // Splits a yyyyMMddHHmmss string into the date as an integer and seconds into the day;
        // time part 093005 gives 9*3600 + 30*60 + 5 = 34205. Characters past the 14th are ignored,
        // and a shorter string throws StringIndexOutOfBoundsException.
        int[] args = new int[2];

        args[0] = Integer.parseInt(action.substring(0, 8));
        int time = Integer.parseInt(action.substring(8, 14));
        args[1] = (time / 10000 * 3600) + ((time % 10000) / 100 * 60) + (time % 100);

        return args;
    }

    /** 初始化 - 讀取手機資訊與IMEI並套用登入流程設定 */
    public static void initLoginFlow(Activity activity) {

        // 讀手機資訊
        PhoneDialer.initPhone(activity);
        // A device id stored under <appVersion>MyIMEI is restored through DeviceConfig.setDeviceId
        // before applyFlowSettings copies device values.
        String imei = SqliteCacheUtil.loadString(ChartGlobals.appContext, CommonInfo.appVersion + "MyIMEI");
        if (!TextUtils.isEmpty(imei)) {
            DeviceConfig.setDeviceId(imei);
        }

        // 取得文字資訊
        MessageProperties.loadMessages(activity);

        // Skipped for timeout 100016, the value that also skips the status row, plugin shutdown
        // and the version check elsewhere in this class.
        if (CommonInfo.timeout != 100016 && PluginRegistry.pluginCallbacks != null) {
            PluginRegistry.pluginCallbacks.attachMessageManager(activity);
        }

        applyFlowSettings(activity);
    }

    public static void applyFlowSettings(Activity activity) {
        // Copies global device, session and display values into the FlowManager settings before
        // any flow starts; imei falls back to an empty string, and singleAccount (timeout 100002)
        // later makes step 68004 skip checkVersionUpdate.
        FlowSettings settings = FlowManager.getInstance().getSettings();
        settings.activity = activity;
        settings.appVersion = CommonInfo.appVersion;
        settings.region = CommonInfo.getRegion();
        settings.proxyPort = CommonInfo.proxyPort;
        settings.setting02 = DeviceConfig.setting02;
        settings.setting03 = DeviceConfig.setting03;
        settings.setting04 = DeviceConfig.setting04;
        settings.singleAccount = CommonInfo.timeout == 100002;

        // Keys carry a G: prefix; the session key joins company code and session id with no
        // separator.
        settings.groupKey = "G:" + CommonInfo.appVersion;
        settings.imei = DeviceConfig.setting11 != null ? DeviceConfig.setting11 : "";

        settings.accountKey = "G:" + CommonInfo.getAccountName();
        settings.sessionKey = "G:" + PluginRegistry.stockService.getCompanyCode() + CommonInfo.getSessionId();
        settings.screenWidth = CommonInfo.getScreenWidth();
        settings.appCode = PluginRegistry.stockService.getServiceName();

        // 字型大小
        settings.fontSize = (int) DisplayUtil.getDisplayMetric(activity, 18);
        // 取得訊息資訊
        settings.messages = AppConfigHelper.getMessages(activity);
        settings.alwaysConnectTestIp = NetworkManager.getInstance().isAlwaysConnectTestIp();
        NetworkUtils.DebugLog.setLogLevel(AppLog.debugLevel);
    }

    /** 以相反順序排列每一行 */
    private String reverseLines(String text) {
        // Example: "a\nb\n" splits into [a, b], the trailing empty piece dropped, and returns
        // "b\na\n". Arrays.asList is a view over the array, so Collections.reverse reorders lines
        // itself. Null or empty text is returned unchanged.
        if (text != null && text.length() != 0) {
            String[] lines = text.split("\n");
            Collections.reverse(Arrays.asList(lines));
            String result = "";
            for (int i = 0; i < lines.length; i++) {
                result = result + lines[i] + "\n";
            }
            text = result;
        }
        return text;
    }

    /** 由 JSON 的 stk 陣列建立商品清單，有自選群組時依群組代碼排列 */
    private void parseStockItems(String json, ArrayList<STKItem> list) {
        // Clears the list, then maps each stk entry's sid to its name n. When the pending group
        // has codes, items follow group order and codes absent from the JSON get no name;
        // otherwise items follow JSON order. Invalid JSON is only printed and leaves the list
        // empty or partly filled.
        list.clear();
        String groupId = SettingsStore.pendingGroupId;
        String[] codes = primaryDataSource.getGroupStrings(activity, groupId);
        HashMap<String, String> names = new HashMap<String, String>();
        try {
            JSONArray stocks = new JSONObject(json).getJSONArray("stk");
            for (int i = 0; i < stocks.length(); i++) {
                JSONObject stock = stocks.getJSONObject(i);
                names.put(stock.optString("sid", ""), stock.optString("n", ""));
            }
            if (codes != null) {
                for (int i = 0; i < codes.length; i++) {
                    STKItem item = new STKItem();
                    if (names.containsKey(codes[i])) {
                        item.code = codes[i];
                        item.name = names.get(item.code);
                    } else {
                        item.code = codes[i];
                    }
                    list.add(item);
                }
            } else {
                for (int i = 0; i < stocks.length(); i++) {
                    JSONObject stock = stocks.getJSONObject(i);
                    STKItem item = new STKItem();
                    item.code = stock.optString("sid", "");
                    item.name = stock.optString("n", "");
                    list.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call replaces the previous callback, so only the latest one receives file replies.
     */
    @Override
    public void setResultCallback(ResultCallback callback) {
        loginCallback = callback;
    }

    @Override
    public void onResume() {
        // Handles what earlier pages left pending in a fixed order: plugin refresh for login type
        // 5, early return for login type 3, securities check, personal message, and then either
        // restartFlow or the login check.
        super.onResume();
        // flowManager is null when onActivityCreated has not wired this instance; the task is
        // relaunched and this process ends.
        if (flowManager == null) {
            // 流程管理器不存在時重啟APP
            startActivity(Intent.makeRestartActivityTask(activity.getIntent().getComponent()));
            // 關閉當前進程
            System.exit(0);
            return;
        }
        if (flowManager.getLoginType() == 5) {
            // Skipped for one company code; needsRefresh limits it to the first resume after the
            // fragment was created with type 5 or its view was rebuilt.
            if (!PluginRegistry.stockService.getCompanyCode().equals("TSS") && needsRefresh) {
                messageHandler.sendEmptyMessage(56002);
            }
        }
        needsRefresh = false;
        if (FlowManager.getInstance().isLoginType(3)) {
            return;
        }

        // Set at step 68002 when the securities notification page opens; the flow then goes to
        // 66009 with the subscribe flag or 66007 without.
        if (SettingsStore.pendingSecuritiesCheck) {
            SettingsStore.pendingSecuritiesCheck = false;
            if (flowManager.isSubscribeFlag()) {
                flowManager.setFlowState(66009);
            } else {
                flowManager.setFlowState(66007);
            }
        }

        // Set by the 56005 branch; the flow continues with the same choice that branch makes.
        if (SettingsStore.pendingPersonalMessage) {
            SettingsStore.pendingPersonalMessage = false;
            if (flowManager.isSubscribeFlag()) {
                if (TextUtils.isEmpty(flowManager.getServerBackData().getMhtml())) {
                    flowManager.setFlowState(66009);
                } else {
                    flowManager.dispatchEvent(new ProgressState(68002));
                }
            } else {
                flowManager.setFlowState(66009);
            }
        }

        EncryptedPreferences appSettings = new EncryptedPreferences(activity);
        appSettings.initDefault();
        // restartFlow runs only once a phone number is stored or NEED_REGISTER is false; otherwise
        // pendingRestart stays set for a later resume, and the login check runs now if
        // pendingFingerLogin is set.
        if (SettingsStore.pendingRestart && (PhoneStore.getPhoneNumber().length() > 0 || !appSettings.getBoolean3(PrefKeys.NEED_REGISTER, true))) {
            SettingsStore.pendingRestart = false;
            restartFlow();
        } else {
            if (SettingsStore.pendingFingerLogin) {
                SettingsStore.pendingFingerLogin = false;
                StockAppUtils.checkMiriRexLogin(activity, functionHost);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Hides the action bar; at state 66002 it copies testServerEnabled into
     * GetFilesData.offlineMode and FileUpdater.localMode first, so startFlow sees them.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        getActionBar().hide();

        if (flowManager != null) {
            if (66002 == flowManager.getFlowState()) {

                GetFilesData.offlineMode = SettingsStore.testServerEnabled;
                FileUpdater.localMode = SettingsStore.testServerEnabled;
                flowManager.startFlow();
            }
        }

    }

    // 重新執行登入檢查
    private void restartFlow() {

        // Starts a new LoginHandler: its final result exits the app, update 9001 is rebuilt into a
        // handler message, and any other update posts 56008. After startLogin returns, the
        // encrypted token, app version and device id are written to preferences.
        LoginHandler handler = new LoginHandler(activity, getLayoutProperties(activity), getStringProperties(activity), new BundleListener() {

            @Override
            public void onResult(int type, Bundle data) {
                exitApp();
            }

            @Override
            public void onUpdate(int updateCode, Bundle data) {
                if (9001 == updateCode) {
                    Message msg = Message.obtain();
                    // obj comes from Array, then Bundle, then Message, first non-null wins; branch
                    // 56003 casts obj to String[] and 56004, 56006 and 56009 to String, so a
                    // sender must use the key matching its code.
                    msg.what = data.getInt("What");
                    msg.obj = data.getStringArray("Array");
                    if (msg.obj == null) {
                        msg.obj = data.getBundle("Bundle");
                    }
                    if (msg.obj == null) {
                        msg.obj = data.getString("Message");
                    }
                    messageHandler.sendMessage(msg);
                } else {
                    messageHandler.sendEmptyMessage(56008);
                }

            }
        });
        handler.startLogin();

        EncryptedPreferences appSettings = new EncryptedPreferences(activity);
        // 存入固定登入資訊
        appSettings.initDefault();
        appSettings.putString("UNIQUE_ID", CipherUtils.encryptString(CommonInfo.token));
        appSettings.putString("PROD_ID", CommonInfo.appVersion);
        appSettings.putString("IMEI", DeviceConfig.setting11);

    }

    /**
     * Messages and config load before the layout; the progress dialog is built only once and exits
     * the app when cancelled, and functionHost is made non-cancelable.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        shouldRegister = true;

        messages = AppConfigHelper.getMessages(activity);
        config = AppConfigHelper.getConfig(activity);
        super.onCreateView(inflater, container, savedInstanceState);
        rootLayout = (LinearLayout) inflater.inflate(LayoutRes.fragment_login_manager, null);

        // No status row is added for timeout 100016.
        if (CommonInfo.timeout != 100016) {
            functionHost.addRow(rootLayout, statusText.toString());
        }

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    flowManager.setFlowState(66001);
                    exitApp();
                }
            });
        }

        functionHost.setCancelable(false);

        return rootLayout;
    }

    /**
     * Must run before any flow callback: it creates the view model, starts device-id retrieval,
     * applies flow settings and registers this fragment with FlowManager.
     */
    @Override
    public void onActivityCreated(Bundle param) {
        super.onActivityCreated(param);

        viewModel = new ViewModelProvider(LoginManager.this).get(MainViewModel.class);

        String imei = SqliteCacheUtil.loadString(ChartGlobals.appContext, CommonInfo.appVersion + "MyIMEI");
        // On API 29 and later with no stored id, ImeiRefreshTask reads it on a new thread and then
        // wakes step 66018; the next condition sends a stored id matching the pattern checked
        // there to the same task, and every other case requests phone info directly.
        if (TextUtils.isEmpty(imei) && Build.VERSION.SDK_INT >= 29) {
            new Thread(new ImeiRefreshTask()).start();
        } else if (!TextUtils.isEmpty(imei) && Build.VERSION.SDK_INT >= 29 && (imei.equals("00000000-0000-0000-0000-000000000000") || imei.replaceAll("-", "").matches("0+"))) {
            new Thread(new ImeiRefreshTask()).start();
        } else {
            PhoneDialer.requestPhoneInfo(activity);
        }

        int loginType;
        // startFlow in the config bundle selects the login type, 1 when the key or the bundle is
        // absent.
        if (configBundle != null) {
            loginType = configBundle.getInt("startFlow", 1);
        } else {
            loginType = 1;
        }

        // 檢查登入前統一setup
        initLoginFlow(activity);
        flowManager = FlowManager.getInstance();
        flowManager.setHttpClient(LoginManager.this);
        flowManager.setFlowListener(LoginManager.this);
        flowManager.setLoginType(loginType);

        // Login type 5 marks the first resume to request a plugin refresh, and drops the p
        // connection with disconnectedAll cleared.
        if (loginType == 5) {
            needsRefresh = true;
            NetworkManager.getInstance().disconnectedAll = false;
            NetworkManager.getInstance().disconnectServer("p");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches from FlowManager; needsRefresh is cleared here, while onDestroyView sets it.
        releaseConnections();
        needsRefresh = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        needsRefresh = true;
        // The progress dialog is dismissed if showing, since it belongs to the activity window;
        // backgrounds are then cleared from the root and the BottomLogo view.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        rootLayout.setBackground(null);
        View viewWithTag = rootLayout.findViewWithTag("BottomLogo");
        if (viewWithTag != null){
            viewWithTag.setBackground(null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sets state 66001 and shows the exit dialog, whose button exits; the key is
        // consumed, and other keys return false for default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            flowManager.setFlowState(66001);
            DialogHelper.showExitDialog(activity, -999, getLayoutProperties(activity).getProperty("MSG_NOTIFICATION"), getLayoutProperties(activity).getProperty("THANK_USE_SYSTEM"), getLayoutProperties(activity).getProperty("EXIT_PROGRAM"), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    exitApp();

                }

            }, false).show();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Button handler for the one-time login message: with isConfirm true it saves the text under
     * OneTimeLoginMsg, which the 56008 branch compares against, and runs the login check; with
     * false it does nothing.
     */
    private class OneTimeLoginDialogListener implements DialogInterface.OnClickListener {

        private boolean isConfirm = false;

        private String msg;

        public OneTimeLoginDialogListener(boolean isConfirm, String msg) {
            this.isConfirm = isConfirm;
            this.msg = msg;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (isConfirm) {
                SqliteCacheUtil.saveString(activity, "OneTimeLoginMsg", this.msg);

                StockAppUtils.checkMiriRexLogin(activity, functionHost);

            }
        }
    }

    @Override
    protected void onDataReceived(Record record) {
        // Only channel S is watched; count 0 marks a connection and count 1 a failure.
        AppLog.log("LoginManager::notifyNetworkStatusChanged(" + record.name + "->" + record.count + ")");
        if (record.name.equals("S")) {
            if (record.count == 0) { // 連線成功
                timeCount = 0;
                // On success, timeout 100016 posts 66008 directly; otherwise state 66000 and 56005
                // handle push payloads or the subscribe check.
                if (CommonInfo.timeout != 100016) {
                    flowManager.setFlowState(66000);
                    messageHandler.sendEmptyMessage(56005);
                } else {
                    messageHandler.sendEmptyMessage(66008);
                }

            } else if (record.count == 1) {
                // 連線失敗
                NetworkManager manager = NetworkManager.getInstance();
                // Failures 1 to 12 only count; the 13th, seen with timeCount at 12, shows the
                // cannot-connect dialog, marks all connections dropped and sets -99. From -99, the
                // 112th further failure without a success would show the dialog again.
                if (timeCount < 12) {
                    timeCount++;
                } else {
                    if (timeCount > 0) {
                        timeCount = -99;
                        manager.disconnectedAll = true;
                        SocketClient client = manager.getSocket(record.name);
                        // M0 in CAN_NOT_CONNECT is replaced by the short host of the S socket; the
                        // dialog is posted through runOnUiThread and its button exits.
                        final String message = messages.getProperty("CAN_NOT_CONNECT").replaceAll("M0", manager.extractShortHost(client.currentAddress));
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogHelper.showSingleButtonDialog(activity, message, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        exitApp();
                                    }

                                }, false).show();
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Applies server login data to global state: client IP, packet crypto keys, symbol maps,
     * behavior logging, ad and chart URLs, enterprise data, MTF markets and the IP map. Returns
     * true once an IP map is installed; a null map posts 56003 and returns false.
     */
    public boolean applyServerData(int carrierType, GetServerBackData data) {
        NetworkManager manager = NetworkManager.getInstance();

        DeviceConfig.setting18 = data.getClientIp();
        DeviceConfig.ipAddress = DeviceConfig.setting18;
        // Pkt加解密
        manager.setLoginInfo(data.getCryKeyIdx(), data.getCryKey(), data.getCryFunc());

        // 商品代碼表
        manager.loadSymbolMap(data.getSmap());
        // 反向商品代碼表
        manager.loadReverseSymbolMap(data.getSmap1());

        // Behavior UAT 開關
        if (data.getAalogEnc() != null || BehaviorUtility.getInstance().debug && !getString(ResourceIds.isOnline).equals("1")) {
            SettingsStore.extras.putBoolean(PrefKeys.BEHAVIOR_FUNCTION_ENABLE, true);
            if (data.getAalogEnc() != null) {
                SettingsStore.extras.putString(PrefKeys.BEHAVIOR_URL, data.getAalogEnc());
            }
            BehaviorUtility.getInstance().init(activity);
        }

        // An ad server address enables MDS, stores the URL and starts ad reporting; the 66016
        // state later starts ad files only with MDS enabled.
        if (data.getAdServer() != null) {
            SettingsStore.extras.putBoolean(PrefKeys.MDS_ENABLE, true);
            SettingsStore.extras.putString(PrefKeys.MDS_SER_URL, data.getAdServer());
            AdReporter.getInstance().report(activity);
        }

        if (data.getBcd() != null) {
            // Lists are copied into arrays because the extras bundle stores String[].
            String[] cds = data.getBcd().toArray(new String[data.getBcd().size()]);
            SettingsStore.extras.putStringArray(PrefKeys.QUOTEDIAGRAM_URL, cds);
        }
        if (data.getBcr() != null) {
            String[] cds = data.getBcr().toArray(new String[data.getBcr().size()]);
            SettingsStore.extras.putStringArray(PrefKeys.QUOTEDIAGRAM_URL_REAL, cds);
        }
        // 企業資料
        if (data.getQac() != null) {
            // Enterprise data is kept in encrypted preferences opened with the application
            // context.
            EncryptedPreferences appSettings = new EncryptedPreferences(ChartGlobals.appContext);
            appSettings.initDefault();
            appSettings.putString("qac", data.getQac());
        }
        // MTF 市場開放
        if (data.getMtfList() != null) {
            // Example: markets [A, B] are joined as "A,B," with a trailing comma and saved to
            // file; an empty list still sets MTF_ENABLE but writes nothing, and ad reporting runs
            // in both cases.
            SettingsStore.extras.putBoolean(PrefKeys.MTF_ENABLE, true);
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < data.getMtfList().size(); i++) {
                builder.append(data.getMtfList().get(i)).append(",");
            }
            if (builder.length() > 0) {
                FileStorage.saveFile(activity, "NM-CORE-10001", ByteUtil.encode(String.valueOf(builder)));
            }
            AdReporter.getInstance().report(activity);
        }

        // A non-empty news value is handed to setDevice of the stock service.
        if (!TextUtils.isEmpty(data.getNews())) {
            PluginRegistry.stockService.setDevice(data.getNews());
        }

        Hashtable<String, ArrayList<String>> f = data.getTlsIpMap();

        if (f != null && f.size() >= 0) {
            // Installs the IP map, adds the proxy when sent and records it as the platform name,
            // and sets CommonInfo.showGrid from ManualIPMode, which decides at step 68001 whether
            // the IP dialog appears.
            manager.setServerIps(f);

            if (data.getProxyIp() != null) {
                String ip = data.getProxyIp();
                manager.addProxies(ip);
                CommonInfo.setPlatformName(ip);
            }

            EncryptedPreferences appSettings = new EncryptedPreferences(activity);
            appSettings.initDefault();
            CommonInfo.showGrid = appSettings.getBoolean3("ManualIPMode", false);
            return true;
        }

        // 主機未回覆 IP
        messageHandler.sendMessage(messageHandler.obtainMessage(56003, new String[] { serverAddress, "SERVER_NO_RETURN_ANY_IP" }));
        // The 56003 branch reads this array as web content, here the raw server data, and error
        // key.
        return false;
    }

    /**
     * Returns the first index whose entry starts with lastIP, or 0 when none does; an empty lastIP
     * matches index 0. Example: lastIP "hostB" in [hostA, hostB:80] gives 1. Prefix matching also
     * finds an entry carrying a (TLS) suffix.
     */
    public int findSelectedIndex(String lastIP, List<String> ips) {
        int index = 0;
        for (int i = 0; i < ips.size(); i++) {
            if (ips.get(i).startsWith(lastIP)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Clears and rebuilds statusText for each listed state and always posts 56001, so the status
     * view is redrawn even for states not listed.
     */
    @Override
    public void onStateChanged(ProgressState state) {

        int event = state.getKind();
        // 開始登入
        if (66002 == event) {
            statusText.delete(0, statusText.length());
            statusText.append(messages.getProperty("PROGRAM_INIT")).append("\n");
            // 初始化完成
        } else if (66004 == event) {

            statusText.delete(0, statusText.length());
            statusText.append(messages.getProperty("PROGRAM_INIT_COMPLETE")).append("\n");
            // Carrier type 0 shows the server-info wording; any other type shows the carrier-auth
            // wording.
            if (CarrierSession.getCarrierType() == 0) {
                statusText.append(messages.getProperty("WITH_SERVER_GET_INFO")).append("\n");
            } else {
                statusText.append(messages.getProperty("WITH_TELE_AUTH")).append("\n");
            }
        } else if (66016 == event) {
            // Ad files start only when applyServerData enabled MDS from an ad server address.
            if (SettingsStore.extras.getBoolean(PrefKeys.MDS_ENABLE, false)) {
                AdsFileManager.getInstance().init(activity);
                AdsFileManager.getInstance().start8();
            }
        }
        // 認證完成
        else if (66007 == event) {
            statusText.delete(0, statusText.length());
            statusText.append(messages.getProperty("PROGRAM_INIT_COMPLETE")).append("\n");
            if (CarrierSession.getCarrierType() == 0) {
                statusText.append(messages.getProperty("WITH_SERVER_GET_INFO_COMPLETE")).append("\n");
            } else {
                statusText.append(messages.getProperty("WITH_TELE_AUTH_COMPLETE")).append("\n");
            }
            statusText.append(messages.getProperty("WITH_DRATETO_SERVER_CONNECT")).append("\n");
        } else if (1 == event || 3 == event || 5 == event) {
            statusText.delete(0, statusText.length());
            // 認證完成
            statusText.append(messages.getProperty("PROGRAM_INIT_COMPLETE")).append("\n");
            if (CarrierSession.getCarrierType() == 0) {
                statusText.append(messages.getProperty("WITH_SERVER_GET_INFO_COMPLETE")).append("\n");
            } else {
                statusText.append(messages.getProperty("WITH_TELE_AUTH_COMPLETE")).append("\n");
            }
            // 顯示下載進度對話框
            progressDialog.setProgress(state.getCount());
            // A status of 0 or more is formatted into GET_PROGRAM_SETTING_FILE_DETAIL through
            // String.format, so that template needs one integer placeholder; a negative status
            // shows the plain message. The dialog is shown once and closed at step 68004.
            int count = state.getStatus();
            if ((count >= 0)) {
                String format = messages.getProperty("GET_PROGRAM_SETTING_FILE_DETAIL");
                String message = String.format(format, count);
                progressDialog.setMessage(message);
            } else {
                progressDialog.setMessage(messages.getProperty("GET_PROGRAM_SETTING_FILE"));
            }

            progressDialog.setMax(state.getTotal());
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }

        messageHandler.sendEmptyMessage(56001);
    }

    /**
     * Builds the manual server-IP dialog: each service spinner is filled from saved preferences or
     * NetworkManager lists, checkboxes toggle optional sections and save at once, and three
     * buttons connect with the chosen IPs, switch to the official environment, or exit. The dialog
     * is not cancelable, so only those buttons close it.
     */
    public void showIpSettingDialog() {
        final EncryptedPreferences prefs = new EncryptedPreferences(activity);
        prefs.initDefault();
        final NetworkManager manager = NetworkManager.getInstance();
        final List<String> list = new ArrayList<String>();

        // This resource flag gates the HK, CN and US sections here and again when Connect reads
        // them.
        final boolean isIpSetting = activity.getResources().getBoolean(FlagResourceIds.IsIPSetting);

        final View extendView = LayoutInflater.from(activity).inflate(LayoutRes.item_custom_ip, null);

        // 背景色
        extendView.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors.background));

        final CustomDialog dialog = (CustomDialog) DialogHelper.createBuilder(activity).setContentView(extendView).create();
        dialog.setCancelable(false);

        // <--query
        setupIpSpinner(extendView, ViewIds.Spinner_Query, "S", prefs);
        // <--push
        setupIpSpinner(extendView, ViewIds.Spinner_Push, "P", prefs);

        // <--TP
        // 是否開放TP選項
        if (prefs.getBoolean3("ManualIpTP", false)) {
            ((DratetoCheckBox) extendView.findViewById(ViewIds.CHECK_TP_FUNCTION)).setChecked(true);
            extendView.findViewById(ViewIds.section_tp).setVisibility(View.VISIBLE);
        } else {
            ((DratetoCheckBox) extendView.findViewById(ViewIds.CHECK_TP_FUNCTION)).setChecked(false);
            extendView.findViewById(ViewIds.section_tp).setVisibility(View.GONE);
        }
        ((DratetoCheckBox) extendView.findViewById(ViewIds.CHECK_TP_FUNCTION)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.putBoolean("ManualIpTP", isChecked);
                extendView.findViewById(ViewIds.section_tp).setVisibility(isChecked ? View.VISIBLE : View.GONE);

            }

        });
        ((DratetoCheckBox) extendView.findViewById(ViewIds.CHECK_TP_FUNCTION)).setStyle(DratetoCheckBox.CHECKBOX_WHITE_STYLE);

        // Lowercase p is a separate key from uppercase P; setupIpSpinner puts saved TLS entries in
        // front of this list only.
        setupIpSpinner(extendView, ViewIds.Spinner_TP, "p", prefs);
        // -->

        // <--OSF
        // 是否開放OSF選項
        if (prefs.getBoolean3("ManualIpOSF", false)) {
            ((DratetoCheckBox) extendView.findViewById(ViewIds.CHECK_OSF_FUNCTION)).setChecked(true);
            extendView.findViewById(ViewIds.section_osf).setVisibility(View.VISIBLE);
        } else {
            ((DratetoCheckBox) extendView.findViewById(ViewIds.CHECK_OSF_FUNCTION)).setChecked(false);
            extendView.findViewById(ViewIds.section_osf).setVisibility(View.GONE);
        }
        ((DratetoCheckBox) extendView.findViewById(ViewIds.CHECK_OSF_FUNCTION)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.putBoolean("ManualIpOSF", isChecked);
                extendView.findViewById(ViewIds.section_osf).setVisibility(isChecked ? View.VISIBLE : View.GONE);

            }

        });
        ((DratetoCheckBox) extendView.findViewById(ViewIds.CHECK_OSF_FUNCTION)).setStyle(DratetoCheckBox.CHECKBOX_WHITE_STYLE);

        // <--query
        setupIpSpinner(extendView, ViewIds.Spinner_OSFQUERY, "E", prefs);

        // <--push
        setupIpSpinner(extendView, ViewIds.Spinner_OSFPUSH, "e", prefs);
        // -->

        // <--IPB
        // 是否開放IPB選項 (IPX功能)
        if (PluginRegistry.stockService.getCompanyCode().equals("PSC") || NetworkManager.getInstance().hasIpServers() || PluginRegistry.stockService.getCompanyCode().equals("ESUN")) {
            ((DratetoCheckBox) extendView.findViewById(ViewIds.CHECK_IPB_FUNCTION)).setVisibility(View.VISIBLE);
            // Initial checkbox states are set before the listeners are attached, so restoring them
            // writes nothing back to preferences.
            if (prefs.getBoolean3("ManualIpIPX", false)) {
                ((DratetoCheckBox) extendView.findViewById(ViewIds.CHECK_IPB_FUNCTION)).setChecked(true);
                extendView.findViewById(ViewIds.section_ipb).setVisibility(View.VISIBLE);
            } else {
                ((DratetoCheckBox) extendView.findViewById(ViewIds.CHECK_IPB_FUNCTION)).setChecked(false);
                extendView.findViewById(ViewIds.section_ipb).setVisibility(View.GONE);
            }
            ((DratetoCheckBox) extendView.findViewById(ViewIds.CHECK_IPB_FUNCTION)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    prefs.putBoolean("ManualIpIPX", isChecked);
                    extendView.findViewById(ViewIds.section_ipb).setVisibility(isChecked ? View.VISIBLE : View.GONE);

                }

            });
            ((DratetoCheckBox) extendView.findViewById(ViewIds.CHECK_IPB_FUNCTION)).setStyle(DratetoCheckBox.CHECKBOX_WHITE_STYLE);

            // CBS 顯示為 IPA
            if (PluginRegistry.stockService.getCompanyCode().equals("CBS")) {
                ((DratetoCheckBox) extendView.findViewById(ViewIds.CHECK_IPB_FUNCTION)).setText("IPA功能  ");
                ((TextView) extendView.findViewById(ViewIds.TEXT_IPB)).setText("IPA Server IP");
            }

            // <--query ipb
            String ipbCompany = "IPB";
            if (PluginRegistry.stockService.getCompanyCode().equals("ESUN") || PluginRegistry.stockService.getCompanyCode().equals("CBS")) {
                ipbCompany = "IPA"; // IPA功能
            }
            // Saved list and last IP use IPA instead of IPB for two company codes, the same key
            // Connect saves under; only null counts as unsaved here, unlike setupIpSpinner.
            String ipbQuery = prefs.getString("ManualIP_" + ipbCompany, null);
            String ipbLastIp = prefs.getString("ManualLastIP_" + ipbCompany, "");

            List<String> listQuery = new ArrayList<String>();
            if (ipbQuery == null) {

                Collections.addAll(listQuery, manager.getServerIps(ipbCompany));
            } else {

                listQuery = new ArrayList<String>();
                String[] ipbArray = ipbQuery.split(",");

                Collections.addAll(listQuery, ipbArray);
            }

            // use tls connection mode
            if (prefs.getBoolean3("ipaTlsConnect", false)) {
                // In TLS mode the shown entries get a (TLS) suffix, while the selection index is
                // found in the unsuffixed list; both keep the same order, so the index matches,
                // and Connect strips the suffix.
                List<String> tlsListQuery = new ArrayList<String>(listQuery);
                for (int i = 0; i < tlsListQuery.size(); i++) {
                    tlsListQuery.set(i, tlsListQuery.get(i) + "(TLS)");
                }
                createIpSpinner(extendView, ViewIds.Spinner_IPB, tlsListQuery, findSelectedIndex(ipbLastIp, listQuery));
            } else {
                createIpSpinner(extendView, ViewIds.Spinner_IPB, listQuery, findSelectedIndex(ipbLastIp, listQuery));
            }
        }

        // -->

        // <--HK
        // 是否開放HK選項
        if (isIpSetting && prefs.getBoolean3("ManualIpHK", false)) {
            ((DratetoCheckBox) extendView.findViewById(ViewIds.CHECK_HK_FUNCTION)).setChecked(true);
            extendView.findViewById(ViewIds.CHECK_HK_FUNCTION).setVisibility(View.VISIBLE);
            extendView.findViewById(ViewIds.section_hk).setVisibility(View.VISIBLE);
        } else {
            ((DratetoCheckBox) extendView.findViewById(ViewIds.CHECK_HK_FUNCTION)).setChecked(false);
            extendView.findViewById(ViewIds.CHECK_HK_FUNCTION).setVisibility(View.GONE);
            extendView.findViewById(ViewIds.section_hk).setVisibility(View.GONE);
        }
        ((DratetoCheckBox) extendView.findViewById(ViewIds.CHECK_HK_FUNCTION)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.putBoolean("ManualIpHK", isChecked);
                // Real-time and delayed boxes exclude each other: checking one unchecks its
                // partner, whose own listener then saves false for it.
                if (isChecked) {
                    ((DratetoCheckBox) extendView.findViewById(ViewIds.CHECK_HK_FUNCTION_DELAY)).setChecked(false);
                }
                extendView.findViewById(ViewIds.section_hk).setVisibility(isChecked ? View.VISIBLE : View.GONE);

            }

        });
        ((DratetoCheckBox) extendView.findViewById(ViewIds.CHECK_HK_FUNCTION)).setStyle(DratetoCheckBox.CHECKBOX_WHITE_STYLE);

        // <--query
        setupIpSpinner(extendView, ViewIds.Spinner_HKQUERY, "HKQ", prefs);
        // -->

        // <--push
        setupIpSpinner(extendView, ViewIds.Spinner_HKPUSH, "HKP", prefs);
        // -->

        // <--HK延遲
        if (isIpSetting && prefs.getBoolean3("ManualIpHKDelay", false) && ((DratetoCheckBox) extendView.findViewById(ViewIds.CHECK_HK_FUNCTION)).isChecked()) {
            ((DratetoCheckBox) extendView.findViewById(ViewIds.CHECK_HK_FUNCTION_DELAY)).setChecked(true);
            // The delayed section starts shown only when its own preference is set and the
            // real-time box ended up checked during setup above.
            extendView.findViewById(ViewIds.CHECK_HK_FUNCTION_DELAY).setVisibility(View.VISIBLE);
            extendView.findViewById(ViewIds.section_hk_delay).setVisibility(View.VISIBLE);
        } else {
            ((DratetoCheckBox) extendView.findViewById(ViewIds.CHECK_HK_FUNCTION_DELAY)).setChecked(false);
            extendView.findViewById(ViewIds.CHECK_HK_FUNCTION_DELAY).setVisibility(View.GONE);
            extendView.findViewById(ViewIds.section_hk_delay).setVisibility(View.GONE);
        }
        ((DratetoCheckBox) extendView.findViewById(ViewIds.CHECK_HK_FUNCTION_DELAY)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.putBoolean("ManualIpHKDelay", isChecked);
                if (isChecked) {
                    ((DratetoCheckBox) extendView.findViewById(ViewIds.CHECK_HK_FUNCTION)).setChecked(false);
                }
                extendView.findViewById(ViewIds.section_hk_delay).setVisibility(isChecked ? View.VISIBLE : View.GONE);

            }

        });
        ((DratetoCheckBox) extendView.findViewById(ViewIds.CHECK_HK_FUNCTION_DELAY)).setStyle(DratetoCheckBox.CHECKBOX_WHITE_STYLE);

        // <--query
        setupIpSpinner(extendView, ViewIds.Spinner_DHKQUERY, "DHKQ", prefs);
        // -->

        // <--push
        setupIpSpinner(extendView, ViewIds.Spinner_DHKPUSH, "DHKP", prefs);
        // -->

        // <--CN
        // 是否開放CN選項
        if (isIpSetting && prefs.getBoolean3("ManualIpCN", false)) {
            ((DratetoCheckBox) extendView.findViewById(ViewIds.CHECK_CN_FUNCTION)).setChecked(true);
            extendView.findViewById(ViewIds.section_cn).setVisibility(View.VISIBLE);
            extendView.findViewById(ViewIds.CHECK_CN_FUNCTION).setVisibility(View.VISIBLE);
        } else {
            ((DratetoCheckBox) extendView.findViewById(ViewIds.CHECK_CN_FUNCTION)).setChecked(false);
            extendView.findViewById(ViewIds.section_cn).setVisibility(View.GONE);
            extendView.findViewById(ViewIds.CHECK_CN_FUNCTION).setVisibility(View.GONE);
        }
        ((DratetoCheckBox) extendView.findViewById(ViewIds.CHECK_CN_FUNCTION)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.putBoolean("ManualIpCN", isChecked);
                if (isChecked) {
                    ((DratetoCheckBox) extendView.findViewById(ViewIds.CHECK_CN_FUNCTION_DELAY)).setChecked(false);
                }
                extendView.findViewById(ViewIds.section_cn).setVisibility(isChecked ? View.VISIBLE : View.GONE);

            }

        });
        ((DratetoCheckBox) extendView.findViewById(ViewIds.CHECK_CN_FUNCTION)).setStyle(DratetoCheckBox.CHECKBOX_WHITE_STYLE);

        // <--query
        setupIpSpinner(extendView, ViewIds.Spinner_CNQUERY, "SSQ", prefs);
        // -->

        // <--push
        setupIpSpinner(extendView, ViewIds.Spinner_CNPUSH, "SSP", prefs);
        // -->

        // <--CN延遲
        if (isIpSetting && prefs.getBoolean3("ManualIpCNDelay", false) && ((DratetoCheckBox) extendView.findViewById(ViewIds.CHECK_CN_FUNCTION)).isChecked()) {
            ((DratetoCheckBox) extendView.findViewById(ViewIds.CHECK_CN_FUNCTION_DELAY)).setChecked(true);
            extendView.findViewById(ViewIds.CHECK_CN_FUNCTION_DELAY).setVisibility(View.VISIBLE);
            extendView.findViewById(ViewIds.section_cn_delay).setVisibility(View.VISIBLE);
        } else {
            ((DratetoCheckBox) extendView.findViewById(ViewIds.CHECK_CN_FUNCTION_DELAY)).setChecked(false);
            extendView.findViewById(ViewIds.CHECK_CN_FUNCTION_DELAY).setVisibility(View.GONE);
            extendView.findViewById(ViewIds.section_cn_delay).setVisibility(View.GONE);
        }
        ((DratetoCheckBox) extendView.findViewById(ViewIds.CHECK_CN_FUNCTION_DELAY)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.putBoolean("ManualIpCNDelay", isChecked);
                if (isChecked) {
                    ((DratetoCheckBox) extendView.findViewById(ViewIds.CHECK_CN_FUNCTION)).setChecked(false);
                }
                extendView.findViewById(ViewIds.section_cn_delay).setVisibility(isChecked ? View.VISIBLE : View.GONE);

            }

        });
        ((DratetoCheckBox) extendView.findViewById(ViewIds.CHECK_CN_FUNCTION_DELAY)).setStyle(DratetoCheckBox.CHECKBOX_WHITE_STYLE);

        // <--query
        setupIpSpinner(extendView, ViewIds.Spinner_DCNQUERY, "DSSQ", prefs);
        // -->

        // <--push
        setupIpSpinner(extendView, ViewIds.Spinner_DCNPUSH, "DSSP", prefs);
        // -->

        // <--US
        // 是否開放US選項
        if (isIpSetting && prefs.getBoolean3("ManualIpUS", false)) {
            ((DratetoCheckBox) extendView.findViewById(ViewIds.CHECK_US_FUNCTION)).setChecked(true);
            extendView.findViewById(ViewIds.CHECK_US_FUNCTION).setVisibility(View.VISIBLE);
            extendView.findViewById(ViewIds.section_us).setVisibility(View.VISIBLE);
        } else {
            ((DratetoCheckBox) extendView.findViewById(ViewIds.CHECK_US_FUNCTION)).setChecked(false);
            extendView.findViewById(ViewIds.CHECK_US_FUNCTION).setVisibility(View.GONE);
            extendView.findViewById(ViewIds.section_us).setVisibility(View.GONE);
        }
        ((DratetoCheckBox) extendView.findViewById(ViewIds.CHECK_US_FUNCTION)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.putBoolean("ManualIpUS", isChecked);
                if (isChecked) {
                    ((DratetoCheckBox) extendView.findViewById(ViewIds.CHECK_US_FUNCTION_DELAY)).setChecked(false);
                }
                extendView.findViewById(ViewIds.section_us).setVisibility(isChecked ? View.VISIBLE : View.GONE);

            }

        });
        ((DratetoCheckBox) extendView.findViewById(ViewIds.CHECK_US_FUNCTION)).setStyle(DratetoCheckBox.CHECKBOX_WHITE_STYLE);

        // <--query
        setupIpSpinner(extendView, ViewIds.Spinner_USQUERY, "USQ", prefs);
        // -->

        // <--push
        setupIpSpinner(extendView, ViewIds.Spinner_USPUSH, "USP", prefs);
        // -->

        // <--US延遲
        if (isIpSetting && prefs.getBoolean3("ManualIpUSDelay", false) && ((DratetoCheckBox) extendView.findViewById(ViewIds.CHECK_US_FUNCTION)).isChecked()) {
            ((DratetoCheckBox) extendView.findViewById(ViewIds.CHECK_US_FUNCTION_DELAY)).setChecked(true);
            extendView.findViewById(ViewIds.CHECK_US_FUNCTION_DELAY).setVisibility(View.VISIBLE);
            extendView.findViewById(ViewIds.section_us_delay).setVisibility(View.VISIBLE);
        } else {
            ((DratetoCheckBox) extendView.findViewById(ViewIds.CHECK_US_FUNCTION_DELAY)).setChecked(false);
            extendView.findViewById(ViewIds.CHECK_US_FUNCTION_DELAY).setVisibility(View.GONE);
            extendView.findViewById(ViewIds.section_us_delay).setVisibility(View.GONE);
        }
        ((DratetoCheckBox) extendView.findViewById(ViewIds.CHECK_US_FUNCTION_DELAY)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.putBoolean("ManualIpUSDelay", isChecked);
                if (isChecked) {
                    ((DratetoCheckBox) extendView.findViewById(ViewIds.CHECK_US_FUNCTION)).setChecked(false);
                }
                extendView.findViewById(ViewIds.section_us_delay).setVisibility(isChecked ? View.VISIBLE : View.GONE);

            }

        });
        ((DratetoCheckBox) extendView.findViewById(ViewIds.CHECK_US_FUNCTION_DELAY)).setStyle(DratetoCheckBox.CHECKBOX_WHITE_STYLE);

        // <--query
        setupIpSpinner(extendView, ViewIds.Spinner_DUSQUERY, "DUSQ", prefs);
        // -->

        // <--push
        setupIpSpinner(extendView, ViewIds.Spinner_DUSPUSH, "DUSP", prefs);
        // -->

        if (SettingsStore.testServerEnabled) {
            // <--Nginx Server
            DratetoCheckBox nginxCheckBox = (DratetoCheckBox) extendView.findViewById(ViewIds.CHECK_NGINX_TEST_SERVER);
            // Shown only with testServerEnabled; it starts checked when the
            // enableHttpGetFileDebugMode resource is Y or the saved preference is true, each
            // toggle saves the preference, and the official-site button resets it.
            nginxCheckBox.setVisibility(View.VISIBLE);
            nginxCheckBox.setStyle(DratetoCheckBox.CHECKBOX_WHITE_STYLE);
            // 頁面讀取就會先檢查是否有開測試機
            nginxCheckBox.setChecked(activity.getResources().getString(ResourceIds.enableHttpGetFileDebugMode).equalsIgnoreCase("Y") || (prefs.contains("USE_TEST_NGINX_SERVER") && prefs.getBoolean3("USE_TEST_NGINX_SERVER", false)));
            nginxCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    prefs.putBoolean("USE_TEST_NGINX_SERVER", isChecked);
                }
            });
            // -->
        }

        // 是否開放WS選項
        if (prefs.getBoolean3("ManualIpWS", false)) {
            ((DratetoCheckBox) extendView.findViewById(ViewIds.CHECK_WS_FUNCTION)).setChecked(true);
            extendView.findViewById(ViewIds.section_ws).setVisibility(View.VISIBLE);
        } else {
            ((DratetoCheckBox) extendView.findViewById(ViewIds.CHECK_WS_FUNCTION)).setChecked(false);
            extendView.findViewById(ViewIds.section_ws).setVisibility(View.GONE);
        }
        ((DratetoCheckBox) extendView.findViewById(ViewIds.CHECK_WS_FUNCTION)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.putBoolean("ManualIpWS", isChecked);
                extendView.findViewById(ViewIds.section_ws).setVisibility(isChecked ? View.VISIBLE : View.GONE);

            }

        });
        ((DratetoCheckBox) extendView.findViewById(ViewIds.CHECK_WS_FUNCTION)).setStyle(DratetoCheckBox.CHECKBOX_WHITE_STYLE);
        String wsQuery = prefs.getString("ManualIP_ws", null);
        String wsLastIp = prefs.getString("ManualLastIP_ws", "");
        if (wsQuery == null) {
            // Without a saved list the WS spinner is filled only once PacketCodec is initialized;
            // otherwise it has no adapter and Connect's adapter check skips it.
            if (PacketCodec.getInstance().isInitialized()) {
                List<String> wsList = new ArrayList<String>();
                Collections.addAll(wsList, manager.getServerIps("ws"));
                createIpSpinner(extendView, ViewIds.Spinner_WS, wsList, findSelectedIndex(wsLastIp, wsList));
            }

        } else {
            String[] wsArray = wsQuery.split(",");
            List<String> wsList = new ArrayList<String>();
            Collections.addAll(wsList, wsArray);
            createIpSpinner(extendView, ViewIds.Spinner_WS, wsList, findSelectedIndex(wsLastIp, wsList));
        }

        // 預設連線環境
        PluginRegistry.actionHandler.setBaseUrl("2");
        // -->

        final String[] environmentStrings = new String[] { "正式", "UAT", "測試" };
        // Position 0 maps to base URL 3, position 1 to 2 and any other to 1; position 1 is
        // preselected, matching the setBaseUrl("2") call above.
        List<String> list2 = Arrays.asList(environmentStrings);
        Spinner spinner2 = null;
        spinner2 = createIpSpinner(extendView, ViewIds.spinner_webview_url, list2, 1);
        spinner2.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String environmentVar = "1";
                switch (position) {
                case 0:
                    environmentVar = "3";
                    break;
                case 1:
                    environmentVar = "2";
                    break;
                }
                PluginRegistry.actionHandler.setBaseUrl(environmentVar);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Connect builds a fresh service-to-IP map from the spinners; unchecked sections carry
        // NetworkManager's current lists, except TP, which keeps only its TLS list, and IPX and
        // WS, which add nothing.
        Button ConnectButton = (Button) extendView.findViewById(ViewIds.custom_ip_button_test_site);
        Button CancelButton = (Button) extendView.findViewById(ViewIds.custom_ip_button_cancel);
        Button officialSiteButton = (Button) extendView.findViewById(ViewIds.custom_ip_button_offical_site);

        ConnectButton.setOnClickListener(new View.OnClickListener() {

            // 連線鈕
            @Override
            public void onClick(View v) {

                StringBuilder log = new StringBuilder("目前連結環境IP資訊如下\n");

                Hashtable<String, ArrayList<String>> servers = new Hashtable<String, ArrayList<String>>();
                // 1.QUERY
                Spinner spinner = null;
                String ip;
                // Query and push have no checkbox and always take the selected entries.
                spinner = (Spinner) extendView.findViewById(ViewIds.Spinner_Query);
                ip = (String) spinner.getAdapter().getItem(spinner.getSelectedItemPosition());
                saveManualIp(prefs, "S", servers, ip);
                log.append("QUERY:").append(ip).append("\n");

                // 2.PUSH
                spinner = (Spinner) extendView.findViewById(ViewIds.Spinner_Push);
                ip = (String) spinner.getAdapter().getItem(spinner.getSelectedItemPosition());
                saveManualIp(prefs, "P", servers, ip);
                log.append("PUSH:").append(ip).append("\n");

                // 3.TP
                if (((DratetoCheckBox) extendView.findViewById(ViewIds.CHECK_TP_FUNCTION)).isEnabled() && ((DratetoCheckBox) extendView.findViewById(ViewIds.CHECK_TP_FUNCTION)).isChecked()) {
                    spinner = (Spinner) extendView.findViewById(ViewIds.Spinner_TP);
                    if (spinner.getAdapter() != null && spinner.getAdapter().getCount() > 0) {
                        ip = (String) spinner.getAdapter().getItem(spinner.getSelectedItemPosition());
                        // A (TLS) entry is cut at the first "(", stored as the TLS IP with SSL
                        // sockets on and saved under TLS; a plain entry is saved under p with SSL
                        // sockets off.
                        if (ip.contains("(TLS)")) {
                            ip = ip.substring(0, ip.indexOf("("));
                            ServerConfig.tlsIp = ip;
                            NetworkManager.getInstance().usingSslSocket = true;
                            saveManualIp(prefs, "TLS", servers, ip);
                        } else {
                            ServerConfig.pIp = ip;
                            NetworkManager.getInstance().usingSslSocket = false;
                            saveManualIp(prefs, "p", servers, ip);
                        }

                        log.append("TP:      ").append(ip).append("\n");
                    }
                }

                // 4.OSF
                if (((DratetoCheckBox) extendView.findViewById(ViewIds.CHECK_OSF_FUNCTION)).isEnabled() && ((DratetoCheckBox) extendView.findViewById(ViewIds.CHECK_OSF_FUNCTION)).isChecked()) {
                    spinner = (Spinner) extendView.findViewById(ViewIds.Spinner_OSFQUERY);
                    if (spinner.getAdapter() != null && spinner.getAdapter().getCount() > 0) {
                        ip = (String) spinner.getAdapter().getItem(spinner.getSelectedItemPosition());
                        ServerConfig.osfQuery = ip;
                        saveManualIp(prefs, "E", servers, ip);
                        log.append("海期QUERY:      ").append(ip).append("\n");
                    }

                    spinner = (Spinner) extendView.findViewById(ViewIds.Spinner_OSFPUSH);
                    if (spinner.getAdapter() != null && spinner.getAdapter().getCount() > 0) {
                        ip = (String) spinner.getAdapter().getItem(spinner.getSelectedItemPosition());
                        ServerConfig.osfPush = ip;
                        saveManualIp(prefs, "e", servers, ip);
                        log.append("海期PUSH:      ").append(ip).append("\n");
                    }
                } else {
                    // Unchecked sections keep the server-provided lists so the map still covers
                    // them.
                    putServerList("E", servers, manager.getServerIps("E"));
                    putServerList("e", servers, manager.getServerIps("e"));
                }

                // 5.IPX
                if (PluginRegistry.stockService.getCompanyCode().equals("PSC") || NetworkManager.getInstance().hasIpServers() || PluginRegistry.stockService.getCompanyCode().equals("ESUN")) {
                    if (((DratetoCheckBox) extendView.findViewById(ViewIds.CHECK_IPB_FUNCTION)).isEnabled() && ((DratetoCheckBox) extendView.findViewById(ViewIds.CHECK_IPB_FUNCTION)).isChecked()) {
                        spinner = (Spinner) extendView.findViewById(ViewIds.Spinner_IPB);
                        if (spinner.getAdapter() != null && spinner.getAdapter().getCount() > 0) {
                            ip = (String) spinner.getAdapter().getItem(spinner.getSelectedItemPosition());
                            ip = ip.contains("(TLS)") ? ip.replace("(TLS)", "") : ip;
                            if (PluginRegistry.stockService.getCompanyCode().equals("CBS")) {
                                ServerConfig.ipaIp = ip;
                            } else {
                                ServerConfig.ipbIp = ip;
                            }
                            log.append("IPX:      ").append(ip).append("\n");
                            String ipIndex = "IPB";
                            if (PluginRegistry.stockService.getCompanyCode().equals("ESUN") || PluginRegistry.stockService.getCompanyCode().equals("CBS")) {
                                ipIndex = "IPA"; // IPA功能
                            }
                            saveManualIp(prefs, ipIndex, servers, ip);
                        }
                    }
                }
                // 6.HK
                if (isIpSetting && ((DratetoCheckBox) extendView.findViewById(ViewIds.CHECK_HK_FUNCTION)).isEnabled() && ((DratetoCheckBox) extendView.findViewById(ViewIds.CHECK_HK_FUNCTION)).isChecked()) {
                    spinner = (Spinner) extendView.findViewById(ViewIds.Spinner_HKQUERY);
                    if (spinner.getAdapter() != null && spinner.getAdapter().getCount() > 0) {
                        ip = (String) spinner.getAdapter().getItem(spinner.getSelectedItemPosition());
                        ServerConfig.hkQuery = ip;
                        saveManualIp(prefs, "HKQ", servers, ip);

                        log.append("即時港股QUERY:      ").append(ip).append("\n");
                    }

                    spinner = (Spinner) extendView.findViewById(ViewIds.Spinner_HKPUSH);
                    if (spinner.getAdapter() != null && spinner.getAdapter().getCount() > 0) {
                        ip = (String) spinner.getAdapter().getItem(spinner.getSelectedItemPosition());
                        ServerConfig.hkPush = ip;
                        saveManualIp(prefs, "HKP", servers, ip);
                        log.append("即時港股PUSH:      ").append(ip).append("\n");
                    }

                } else {
                    putServerList("HKQ", servers, manager.getServerIps("HKQ"));
                    putServerList("HKP", servers, manager.getServerIps("HKP"));
                }
                // 7.HK DELAY
                if (isIpSetting && ((DratetoCheckBox) extendView.findViewById(ViewIds.CHECK_HK_FUNCTION_DELAY)).isEnabled() && ((DratetoCheckBox) extendView.findViewById(ViewIds.CHECK_HK_FUNCTION_DELAY)).isChecked()) {
                    spinner = (Spinner) extendView.findViewById(ViewIds.Spinner_DHKQUERY);
                    if (spinner.getAdapter() != null && spinner.getAdapter().getCount() > 0) {
                        ip = (String) spinner.getAdapter().getItem(spinner.getSelectedItemPosition());
                        ServerConfig.hkDelayQuery = ip;
                        saveManualIp(prefs, "DHKQ", servers, ip);
                        log.append("延遲港股QUERY:      ").append(ip).append("\n");
                    }

                    spinner = (Spinner) extendView.findViewById(ViewIds.Spinner_DHKPUSH);
                    if (spinner.getAdapter() != null && spinner.getAdapter().getCount() > 0) {
                        ip = (String) spinner.getAdapter().getItem(spinner.getSelectedItemPosition());
                        ServerConfig.hkDelayPush = ip;
                        saveManualIp(prefs, "DHKP", servers, ip);
                        log.append("延遲港股PUSH:      ").append(ip).append("\n");
                    }
                } else {
                    putServerList("DHKQ", servers, manager.getServerIps("DHKQ"));
                    putServerList("DHKP", servers, manager.getServerIps("DHKP"));
                }
                // 8.CN
                if (isIpSetting && ((DratetoCheckBox) extendView.findViewById(ViewIds.CHECK_CN_FUNCTION)).isEnabled() && ((DratetoCheckBox) extendView.findViewById(ViewIds.CHECK_CN_FUNCTION)).isChecked()) {
                    spinner = (Spinner) extendView.findViewById(ViewIds.Spinner_CNQUERY);
                    if (spinner.getAdapter() != null && spinner.getAdapter().getCount() > 0) {
                        ip = (String) spinner.getAdapter().getItem(spinner.getSelectedItemPosition());
                        ServerConfig.cnQuery = ip;
                        saveManualIp(prefs, "SSQ", servers, ip);

                        log.append("即時陸股QUERY:      ").append(ip).append("\n");
                    }

                    spinner = (Spinner) extendView.findViewById(ViewIds.Spinner_CNPUSH);
                    if (spinner.getAdapter() != null && spinner.getAdapter().getCount() > 0) {
                        ip = (String) spinner.getAdapter().getItem(spinner.getSelectedItemPosition());
                        ServerConfig.cnPush = ip;
                        saveManualIp(prefs, "SSP", servers, ip);
                        log.append("即時陸股PUSH:      ").append(ip).append("\n");
                    }
                } else {
                    putServerList("SSQ", servers, manager.getServerIps("SSQ"));
                    putServerList("SSP", servers, manager.getServerIps("SSP"));
                }
                // 9.CN DELAY
                if (isIpSetting && ((DratetoCheckBox) extendView.findViewById(ViewIds.CHECK_CN_FUNCTION_DELAY)).isEnabled() && ((DratetoCheckBox) extendView.findViewById(ViewIds.CHECK_CN_FUNCTION_DELAY)).isChecked()) {
                    spinner = (Spinner) extendView.findViewById(ViewIds.Spinner_DCNQUERY);
                    if (spinner.getAdapter() != null && spinner.getAdapter().getCount() > 0) {
                        ip = (String) spinner.getAdapter().getItem(spinner.getSelectedItemPosition());
                        ServerConfig.cnDelayQuery = ip;
                        saveManualIp(prefs, "DSSQ", servers, ip);
                        log.append("延遲陸股QUERY:      ").append(ip).append("\n");
                    }

                    spinner = (Spinner) extendView.findViewById(ViewIds.Spinner_DCNPUSH);
                    if (spinner.getAdapter() != null && spinner.getAdapter().getCount() > 0) {
                        ip = (String) spinner.getAdapter().getItem(spinner.getSelectedItemPosition());
                        ServerConfig.cnDelayPush = ip;
                        saveManualIp(prefs, "DSSP", servers, ip);
                        log.append("延遲陸股PUSH:      ").append(ip).append("\n");
                    }
                } else {
                    putServerList("DSSQ", servers, manager.getServerIps("DSSQ"));
                    putServerList("DSSP", servers, manager.getServerIps("DSSP"));
                }
                // 10.US
                if (isIpSetting && ((DratetoCheckBox) extendView.findViewById(ViewIds.CHECK_US_FUNCTION)).isEnabled() && ((DratetoCheckBox) extendView.findViewById(ViewIds.CHECK_US_FUNCTION)).isChecked()) {
                    spinner = (Spinner) extendView.findViewById(ViewIds.Spinner_USQUERY);
                    if (spinner.getAdapter() != null && spinner.getAdapter().getCount() > 0) {
                        ip = (String) spinner.getAdapter().getItem(spinner.getSelectedItemPosition());
                        ServerConfig.usQuery = ip;
                        saveManualIp(prefs, "USQ", servers, ip);

                        log.append("即時美股QUERY:      ").append(ip).append("\n");
                    }

                    spinner = (Spinner) extendView.findViewById(ViewIds.Spinner_USPUSH);
                    if (spinner.getAdapter() != null && spinner.getAdapter().getCount() > 0) {
                        ip = (String) spinner.getAdapter().getItem(spinner.getSelectedItemPosition());
                        ServerConfig.usPush = ip;
                        saveManualIp(prefs, "USP", servers, ip);
                        log.append("即時美股PUSH:      ").append(ip).append("\n");
                    }
                } else {
                    putServerList("USQ", servers, manager.getServerIps("USQ"));
                    putServerList("USP", servers, manager.getServerIps("USP"));
                }
                // 11.US DELAY
                if (isIpSetting && ((DratetoCheckBox) extendView.findViewById(ViewIds.CHECK_US_FUNCTION_DELAY)).isEnabled() && ((DratetoCheckBox) extendView.findViewById(ViewIds.CHECK_US_FUNCTION_DELAY)).isChecked()) {
                    spinner = (Spinner) extendView.findViewById(ViewIds.Spinner_DUSQUERY);
                    if (spinner.getAdapter() != null && spinner.getAdapter().getCount() > 0) {
                        ip = (String) spinner.getAdapter().getItem(spinner.getSelectedItemPosition());
                        ServerConfig.usDelayQuery = ip;
                        saveManualIp(prefs, "DUSQ", servers, ip);
                        log.append("延遲美股QUERY:      ").append(ip).append("\n");
                    }

                    spinner = (Spinner) extendView.findViewById(ViewIds.Spinner_DUSPUSH);
                    if (spinner.getAdapter() != null && spinner.getAdapter().getCount() > 0) {
                        ip = (String) spinner.getAdapter().getItem(spinner.getSelectedItemPosition());
                        ServerConfig.usDelayPush = ip;
                        saveManualIp(prefs, "DUSP", servers, ip);
                        log.append("延遲美股PUSH:      ").append(ip).append("\n");
                    }
                } else {
                    putServerList("DUSQ", servers, manager.getServerIps("DUSQ"));
                    putServerList("DUSP", servers, manager.getServerIps("DUSP"));
                }
                // 12.WS
                if (((DratetoCheckBox) extendView.findViewById(ViewIds.CHECK_WS_FUNCTION)).isEnabled() && ((DratetoCheckBox) extendView.findViewById(ViewIds.CHECK_WS_FUNCTION)).isChecked()) {
                    spinner = (Spinner) extendView.findViewById(ViewIds.Spinner_WS);
                    if (spinner.getAdapter() != null && spinner.getAdapter().getCount() > 0) {
                        ip = (String) spinner.getAdapter().getItem(spinner.getSelectedItemPosition());
                        ServerConfig.wsIp = ip;
                        saveManualIp(prefs, "ws", servers, ip);
                        log.append("WS:      ").append(ip).append("\n");
                    }
                }

                // With TP unchecked the server TLS list is kept when it has entries; Proxy entries
                // are carried over the same way below.
                if (!((DratetoCheckBox) extendView.findViewById(ViewIds.CHECK_TP_FUNCTION)).isChecked()) {
                    String[] tlsArray = manager.getServerIps("TLS");

                    if (tlsArray != null && tlsArray.length > 0) {
                        putServerList("TLS", servers, tlsArray);
                    }
                }

                if (manager.getServerIps("Proxy") != null && manager.getServerIps("Proxy").length > 0) {
                    putServerList("Proxy", servers, manager.getServerIps("Proxy"));
                }

                // 連線到測試機，顯示更多報告資訊
                Dialog infoDialog = DialogHelper.showInfoDialog(activity, String.valueOf(log), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming reloads ShowDebug into AppLog.debugLevel; any value above 0
                        // raises every logger to level 3, and the flow then moves to 66006.
                        EncryptedPreferences appSettings = new EncryptedPreferences(activity);
                        appSettings.initDefault();
                        if ((AppLog.debugLevel = appSettings.getInt("ShowDebug", AppLog.debugLevel)) > 0) {
                            PluginRegistry.actionHandler.setLogLevel(3);
                            NetworkUtils.DebugLog.setLogLevel(3);
                            AppLog.debugLevel = 3;
                            NetworkManager.getInstance().debugLog = true;
                            DebugLog.setLevel(3);
                        }

                        flowManager.setFlowState(66006);
                        dialog.dismiss();
                    }

                });
                infoDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        exitApp();
                    }

                });
                infoDialog.setCancelable(false);
                infoDialog.show();

                // Runs right after the summary appears, so NetworkManager already holds the new
                // map before the user confirms.
                manager.updateServerIps(servers);

                dialog.dismiss();
            }

        });

        CancelButton.setOnClickListener(new View.OnClickListener() {

            // 取消鈕
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                exitApp();
            }

        });

        officialSiteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Official environment: manual IP mode off and Wi-Fi forced, each of which makes
                // step 68001 skip this dialog; server data reset, test server preference cleared,
                // base URL emptied, then state 66011.
                CommonInfo.showGrid = false;
                CarrierSession.setForceWifi(true);
                flowManager.resetServerBackData();
                // 如果是測試模式，把模式回改
                if (SettingsStore.testServerEnabled) {
                    prefs.putBoolean("USE_TEST_NGINX_SERVER", false);
                }
                PluginRegistry.actionHandler.setBaseUrl("");

                Toast.makeText(activity, "即將連線正式環境。", Toast.LENGTH_LONG).show();

                flowManager.setFlowState(66011);

                dialog.dismiss();

            }
        });

        dialog.show();
    }

    /**
     * Stores a one-IP list under key in the map and records it as ManualLastIP_<key>, the value
     * setupIpSpinner preselects next time.
     */
    private void saveManualIp(EncryptedPreferences appSettings, String key, Hashtable<String, ArrayList<String>> servers, String ip) {
        putServerList(key, servers, new String[] { ip });

        appSettings.putString("ManualLastIP_" + key, ip);
    }

    /**
     * A saved comma-separated ManualIP_<key> replaces the server list, except for S and P, where
     * server IPs are appended after the saved ones; an empty saved value counts as unsaved.
     * Example: saved "a,b" for S with server [c] gives [a, b, c].
     */
    private void setupIpSpinner(View extendView, int resId, String key, EncryptedPreferences prefs) {
        List<String> listQuery;

        String ipQuery = prefs.getString("ManualIP_" + key, null);

        String ipLastIp = prefs.getString("ManualLastIP_" + key, "");
        listQuery = new ArrayList<String>();
        if (TextUtils.isEmpty(ipQuery)) {
            listQuery.addAll(Arrays.asList(NetworkManager.getInstance().getServerIps(key)));
        } else {
            listQuery.addAll(Arrays.asList(ipQuery.split(",")));
            if (key.equals("S") || key.equals("P"))
                listQuery.addAll(Arrays.asList(NetworkManager.getInstance().getServerIps(key)));
        }
        // TP 清單前面加上手動設定的 TLS IP
        if (key.equals("p")) {
            String tlsQuery = prefs.getString("ManualIP_TLS", null);
            if (!TextUtils.isEmpty(tlsQuery)) {
                listQuery.addAll(0, Arrays.asList(tlsQuery.split(",")));
            }
        }

        createIpSpinner(extendView, resId, listQuery, findSelectedIndex(ipLastIp, listQuery));
    }

    /**
     * Uses the IP setting row layout with the platform dropdown layout; selectedPosition must lie
     * within listQuery.
     */
    private Spinner createIpSpinner(View extendView, int spinnerIpResId, List<String> listQuery, int selectedPosition) {
        Spinner spinnerIP = (Spinner) extendView.findViewById(spinnerIpResId);

        ArrayAdapter<String> ifc_query_adapter = new ArrayAdapter<String>(activity, LayoutRes.spinner_style_ip_setting, listQuery);
        ifc_query_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerIP.setAdapter(ifc_query_adapter);
        spinnerIP.setSelection(selectedPosition);
        spinnerIP.setOnItemSelectedListener(new IpSpinnerSelectionListener());
        return spinnerIP;
    }

    /**
     * Selecting an entry triggers nothing; Connect reads each spinner's current selection when
     * pressed.
     */
    private class IpSpinnerSelectionListener implements Spinner.OnItemSelectedListener {

        public IpSpinnerSelectionListener() {
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            switch (parent.getId()) {

            default:
                break;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Stores a copy of ipArray under key only when it has entries; the list is returned either
     * way, so a null or empty array leaves the map unchanged.
     */
    private List<String> putServerList(String key, Hashtable<String, ArrayList<String>> servers, String[] ipArray) {
        ArrayList<String> list = new ArrayList<String>();
        if (ipArray != null) {
            if (ipArray.length != 0) {
                Collections.addAll(list, ipArray);

                if (list.size() > 0) {
                    servers.put(key, list);
                }
            }
        }
        return list;
    }

    /**
     * Shows GetFileTimeout as a toast and exits.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onDisconnect() {
        ToastUtil.showMessage(activity, messages.getProperty("GetFileTimeout"));
        exitApp();
    }

    /**
     * A certificate failure recorded by CertPinner takes precedence over the message and shows the
     * second certificate status entry; otherwise a non-empty message is shown and an empty one
     * exits at once. Both dialogs block cancelling and exit on OK.
     */
    @Override
    public void onMessage(String message) {
        if (CertPinner.getLastError() != null && (CertPinner.getLastError() instanceof SSLPeerUnverifiedException || CertPinner.getLastError() instanceof SSLHandshakeException)) {
            String[] status = CertPinner.getCertStatus();
            Dialog dialog = DialogHelper.showIconDialog(activity, status[1], android.R.drawable.ic_dialog_alert, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    exitApp();
                }
            });
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
        } else {
            if (message != null && message.length() > 0) {
                Dialog dialog = DialogHelper.showIconDialog(activity, message, android.R.drawable.ic_dialog_alert, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exitApp();
                    }

                });
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
            } else {
                exitApp();
            }
        }
    }

    /**
     * A successful reply's packet header is parsed and NAME, STATUS, VERSION and DATA are passed
     * to loginCallback; a failed reply shows GetFileError and exits.
     */
    @Override
    public void onMessage(TelegramResponse res) {
        if (res.isSuccess()) {
            final Bundle bundle = ParserTelegram.parsePacketHeader(res.rawData);
            if (loginCallback != null) {
                loginCallback.onResult(bundle.getString("NAME"), // 代碼
                        bundle.getByte("STATUS"), // 狀態
                        bundle.getByteArray("VERSION"), // 時間
                        bundle.getByteArray("DATA")); // 資料
            }
        } else {
            ToastUtil.showMessage(activity, messages.getProperty("GetFileError"));
            exitApp();
        }
    }

    /**
     * Offline, the callback gets failure -99 with NO_APN_SETTING at once on the calling thread;
     * online, a request with a 4000 ms connect timeout is run on ThreadPool. POST uses flags 1 and
     * result type 3, GET flags 0 and type 2, and the user agent is the account name.
     */
    @Override
    public void requestServer(String url, boolean isPost, final LoginCallback callback) {
        if (StockAppUtils.isNetworkAvailable(activity)) {
            HttpRequest request = new HttpRequest();
            request.connectTimeout = 4000;
            request.url = url;
            if (isPost) {
                request.flags = 1;
                request.resultType = 3;
            } else {
                request.flags = 0;
                request.resultType = 2;
            }
            request.userAgent = CommonInfo.getAccountName();
            request.callback = new Callback() {

                @Override
                public void callback(Reply reply) {
                    if (callback != null) {
                        callback.onSuccess(reply.detail, reply.payload);
                    }
                }

                @Override
                public void exception(int type, String message) {
                    if (callback != null) {
                        callback.onFailure(Integer.toString(type), message);
                    }
                }
            };
            OkHttpGetTask task = new OkHttpGetTask(request);
            ThreadPool.execute(task);
        } else {
            callback.onFailure("-99", messages.getProperty("NO_APN_SETTING"));
        }
    }

    /**
     * Same as requestServer except that the caller's timeout replaces the fixed 4000 ms.
     */
    @Override
    public void requestServerWithTimeout(String url, boolean isPost, int timeout, final LoginCallback callback) {
        if (StockAppUtils.isNetworkAvailable(activity)) {
            HttpRequest request = new HttpRequest();
            request.url = url;
            request.connectTimeout = timeout;
            if (isPost) {
                request.flags = 1;
                request.resultType = 3;
            } else {
                request.flags = 0;
                request.resultType = 2;
            }
            request.userAgent = CommonInfo.getAccountName();
            request.callback = new Callback() {

                @Override
                public void callback(Reply reply) {
                    if (callback != null) {
                        callback.onSuccess(reply.detail, reply.payload);
                    }
                }

                @Override
                public void exception(int type, String message) {
                    if (callback != null) {
                        callback.onFailure(Integer.toString(type), message);
                    }
                }
            };
            OkHttpGetTask task = new OkHttpGetTask(request);
            ThreadPool.execute(task);
        } else {
            callback.onFailure("-99", messages.getProperty("NO_APN_SETTING"));
        }
    }

    /**
     * Sends a file download query on channel S with this fragment as listener, so the reply
     * arrives in onMessage(TelegramResponse).
     */
    @Override
    public void requestFile(String name, String type, String version, String key) {
        PublishTelegram.getInstance().sendStockQuery("S", QueryBuilder.getInstance().buildFileDownload(name, type, version, key), this);
    }

    // 有 custom.transfer 旗標時執行搬移，之後移除旗標
    protected void clearTransferFlag() {
        // A read error counts as no transfer; the flag is removed in every case, so the migration
        // runs at most once each time the flag is set.
        EncryptedPreferences appSettings = new EncryptedPreferences(activity);
        appSettings.initDefault();

        boolean transfer = false;
        try {
            transfer = appSettings.getBoolean3("custom.transfer", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (transfer) {
            DatabaseMigration.notifyMatches(activity, appSettings);
        }
        // 移除flag
        appSettings.remove("custom.transfer");
    }

    /**
     * Decides per security check whether the flow may advance to state 66018; a failed check sets
     * state 66001.
     */
    class SecurityCheckHandler implements IFunction.OnSecurityCheckListener {

        @Override
        public void onCheckPassed(IFunction.OnSecurityCheckListener.Type type) {
            // Each check type needs its own set of functionHost queries to return false before
            // advancing; the USB debug check advances without any query.
            if (type == IFunction.OnSecurityCheckListener.Type.screenCaptureCheck) {
                if (!functionHost.containsSecurityListener(this) && !functionHost.isRunning(this) && !functionHost.removeSecurityListener(this)) {
                    flowManager.setFlowState(66018);
                }
            } else if (type == IFunction.OnSecurityCheckListener.Type.emulatorCheck) {
                if (!functionHost.isRunning(this) && !functionHost.removeSecurityListener(this)) {
                    flowManager.setFlowState(66018);
                }
            } else if (type == IFunction.OnSecurityCheckListener.Type.rootCheck) {
                if (!functionHost.removeSecurityListener(this)) {
                    flowManager.setFlowState(66018);
                }
            } else if (type == IFunction.OnSecurityCheckListener.Type.usbDebugCheck) {
                flowManager.setFlowState(66018);
            }

        }

        @Override
        public void onCheckFailed(IFunction.OnSecurityCheckListener.Type type) {
            flowManager.setFlowState(66001);

        }

    }

    /**
     * Forwards to the view model, which is null before onActivityCreated.
     */
    @Override
    public void handleEvent(Bundle bundle) {
        viewModel.handleEvent(bundle);
    }

    /**
     * Reacts to finished flow steps, each one setting the next state, posting a handler message or
     * storing data: 66019 and 66018 gate on security checks and the device id, 68000 and 68001
     * store and apply server data, 68002 picks the notification, 68003 connects, 68004 finishes
     * setup.
     */
    @Override
    public void onFinished(ProgressState state) {
        int event = state.getKind();
        if (66019 == event) {
            // A fresh SecurityCheckHandler is passed to each query; advancing to 66018 needs all
            // four to return false.
            if (!functionHost.isReady2(new SecurityCheckHandler()) && !functionHost.containsSecurityListener(new SecurityCheckHandler()) && !functionHost.isRunning(new SecurityCheckHandler()) && !functionHost.removeSecurityListener(new SecurityCheckHandler())) {
                flowManager.setFlowState(66018);
            }
        } else if (66018 == event) {
            // Double-checked wait: with no device id yet, this thread blocks on imeiLock until
            // ImeiRefreshTask notifies; the inner check skips waiting when the id arrived before
            // the lock was taken. An interrupt is printed and the flow goes on to 66003.
            if (TextUtils.isEmpty(DeviceConfig.setting11)) {
                synchronized (imeiLock) {
                    if (TextUtils.isEmpty(DeviceConfig.setting11)) { // 再次判斷
                        try {
                            if (AppLog.isDebugEnabled()) {
                                Log.d("INFO", "@@Android Q wait for advertise id or random id response.");
                            }
                            imeiLock.wait();
                            if (AppLog.isDebugEnabled()) {
                                Log.d("INFO", "@@Android Q advertise id or random id received.");
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            if (AppLog.isDebugEnabled()) {
                Log.d("INFO", "@@Already keep unique number for Android Q.");
            }
            // 要求主機給[IP]
            flowManager.setFlowState(66003);
        } else if (68000 == event) {
            // A missing or N ServerIP is reported through selectItem with the raw data; the raw
            // data is saved as UTF-8 under <company>_GetServerData for the 56002 branch, the
            // privacy URL kept when present, and wvUrl given to actionHandler as app key.
            GetServerBackData data = flowManager.getServerBackData();
            if (data.getBundle() != null) {
                String serverIp = data.getBundle().getString("ServerIP");
                if (serverIp == null || serverIp.equals("N")) {
                    ((IFunction) activity).selectItem("GetServerBackData no ServerIP::" + data.getRawData());
                }
            }
            String rawData = data.getRawData();
            String companyCode = PluginRegistry.stockService.getCompanyCode();
            if (data.getPd() != null) {
                SettingsStore.privacyUrl = data.getPd();
            }
            DatabaseMigration.saveBytes(activity, companyCode + "_GetServerData", FileStorage.getUtf8Bytes(rawData));

            PluginRegistry.actionHandler.setAppKey(data.getWvUrl());

        } else if (68001 == event) {
            // The carrier account id becomes the token when present, the raw data is kept in
            // serverAddress and applied. Manual IP mode without always-test-IP opens the IP dialog
            // unless Wi-Fi is forced; every other case goes to 66006.
            if (CarrierSession.getAccountId() != null) {
                CommonInfo.token = CarrierSession.getAccountId();
            }
            GetServerBackData data = flowManager.getServerBackData();
            serverAddress = data.getRawData();

            applyServerData(CarrierSession.getCarrierType(), data);

            if (CommonInfo.showGrid && !NetworkManager.getInstance().isAlwaysConnectTestIp()) {
                if (CarrierSession.isForceWifi()) {
                    flowManager.setFlowState(66006);
                } else {
                    messageHandler.sendEmptyMessage(56007);
                }
            } else {
                flowManager.setFlowState(66006);
            }
        } else if (68002 == event) {
            // showAxis goes straight to 66007; otherwise login type 3 and pendingSecuritiesCheck
            // are set and the notification page gets mhtml and mhtmlT as Param.
            if (CommonInfo.showAxis) {
                flowManager.setFlowState(66007);
            } else {
                flowManager.setLoginType(3);
                SettingsStore.pendingSecuritiesCheck = true;

                String[] args = new String[] { flowManager.getServerBackData().getMhtml(), flowManager.getServerBackData().getMhtmlT() };

                Bundle data = new Bundle();
                data.putStringArray("Param", args);
                sendEventManagerEvent("SECURITIES_NOTIFICATION", data);
            }
        } else if (68003 == event) {
            // 連線行情主機
            NetworkManager manager = NetworkManager.getInstance();
            // Connects channel S, whose status comes back through onDataReceived; VIP users also
            // get the merged push socket.
            manager.connectServer("S");
            if (CommonInfo.isVip()) {
                manager.connectSocket("RDXQueryPush", "RDX_PUSH_MERGE_SERVICE", Boolean.FALSE);
            }
        } else if (68004 == event) {

            // 載入設定檔
            EncryptedPreferences appSettings = new EncryptedPreferences(activity);
            // Config caches are cleared and reloaded, a lazy config update is applied once and its
            // flag removed, orientation is set, the progress dialog closed and FileComplete
            // stored.
            appSettings.initDefault();
            // 初始化設定檔
            AppConfigHelper.clearCaches();
            AppConfigHelper.getConfig(activity);
            AppConfigHelper.getMessages(activity);

            // 若是懶人更新，則抓一次msg後立即remove
            try {
                if (appSettings.getBoolean3("lazyUpdateConfigProperties", false)) {
                    AppConfigHelper.loadLazyConfig(activity);
                    appSettings.remove("lazyUpdateConfigProperties");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            CommonInfo.setOrientation(1);

            progressDialog.dismiss();
            functionHost.updateView();

            // 檔案下載完成
            appSettings.putBoolean("FileComplete", true);

            // 將舊的分頁模式設定轉存為 ShowMode
            if (appSettings.contains("ShowModeSetting")) {
                // The old boolean ShowModeSetting is converted once: true becomes ShowMode 1,
                // false becomes 2, and the old key is removed.
                if (appSettings.getBoolean3("ShowModeSetting", false)) {
                    CommonInfo.stockIndex = 1;
                } else {
                    CommonInfo.stockIndex = 2;
                }
                appSettings.putInt("ShowMode", CommonInfo.stockIndex);
                appSettings.remove("ShowModeSetting");
            }

            // Either call is posted through runOnUiThread.
            if (AppConfigHelper.isCommunityShareEnabled(activity)) {
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        functionHost.getHeaderView();
                    }
                });
            } else {
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        functionHost.goBack();
                    }
                });
            }

            // Single-account mode and timeout 100016 skip the version check and continue with
            // 66008; LoginTimerStop is forwarded afterwards in every case.
            if (!flowManager.getSettings().singleAccount && CommonInfo.timeout != 100016) {
                checkVersionUpdate();
            } else {
                messageHandler.sendEmptyMessage(66008);
            }

            Bundle value = new Bundle();
            value.putString("Event", "LoginTimerStop");
            FlowManager.getInstance().forwardBundle(value);
        }
    }

    /**
     * Started on its own thread from onActivityCreated: reads phone info, copies the resulting id
     * into the flow settings, empty when null, and notifies one waiter on imeiLock, releasing step
     * 66018.
     */
    private class ImeiRefreshTask implements Runnable {
        @Override
        public void run() {
            PhoneDialer.readPhoneInfo(activity);

            FlowSettings settings = FlowManager.getInstance().getSettings();
            settings.imei = DeviceConfig.setting11 != null ? DeviceConfig.setting11 : "";
            synchronized (imeiLock) { // 取得新 IMEI 後通知等待中的流程
                imeiLock.notify();
            }
        }
    }

}
