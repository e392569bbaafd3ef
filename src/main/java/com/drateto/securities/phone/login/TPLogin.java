/*
 * Runs a securities login as a state machine on a main-looper Handler. Each posted Message's what
 * value becomes the shared static flow state and picks the branch to run; most branches end by
 * posting the next state or waiting for an ITPLoginHelper callback. A typical pass fetches the
 * server list (0), may show a test-environment notice (10) or a server notice (2), then either
 * registers and saves server addresses and connects (6, then 1 or 13) or goes straight to
 * auto-login or the login dialog (3, 8), and finally starts the login (4, 5). The helper reports
 * results back through onNotification, which maps them to the next state, while sendFlowMessage
 * reports progress and errors outward through the helper. The static half, loadLoginConfig,
 * rebuilds ACCInfo, strategy, tick and message tables from text files, raw resources and cached
 * server settings, and runs on every pass through state 0.
 */
package com.drateto.securities.phone.login;

import app.prefs2.EncryptedPreferences;
import app.prefs2.FileStorage;
import app.util.DebugLog;
import app.util.PrefStore;
import app.ca.res.StringIds;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.FingerprintAuthenticator;
import com.drateto.securities.object.NumberPatterns;
import com.drateto.securities.object.Properties;
import com.drateto.securities.object.StrategyInfo;
import com.drateto.securities.object.TickType;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.object.WebSiteUriList;
import com.drateto.securities.tpparser.MapAddressXMLParser;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TickInfoUtil;
import com.drateto.securities.vote.util.HttpUtility;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * Public methods here mostly post a state to flowHandler or forward to the helper; the real work
 * of each step happens inside the handler callback, one step per queued message.
 */
public class TPLogin implements ITPNotification, Parcelable {
    /**
     * Rebuilds through the protected Parcel constructor, which restores only the fields written by
     * writeToParcel; the helper, activity and dialogs are not part of the parcel.
     */
    public static final Parcelable.Creator<TPLogin> CREATOR = new Parcelable.Creator<TPLogin>() {
        @Override
        public TPLogin createFromParcel(final Parcel parcel) {
            return new TPLogin(parcel);
        }

        @Override
        public TPLogin[] newArray(final int n) {
            return new TPLogin[n];
        }
    };
    /**
     * Passed unchanged to tryAutoLogin, createLoginTask and createLoginDialog; nothing in this
     * class calls it directly.
     */
    public FingerprintAuthenticator miriRexHelper;
    /**
     * Captured once in the constructor, but several branches and the static loaders call
     * ACCInfo.getInstance() afresh instead of using this field.
     */
    public ACCInfo accInfo;
    /**
     * Filled only on the V1 path of the server-list callback; state 6 registers entries longer
     * than one character and saves the whole array comma-joined.
     */
    public String[] tpServerIPs;
    /**
     * Set on the V1 path for two listed product IDs, and only when the reply carries the list;
     * otherwise it keeps its earlier value, which starts as null. Here it is only carried through
     * the parcel.
     */
    public String[] ipbServerIPs;
    public Activity activity;
    /**
     * The helper does all UI and network work for the steps: it fetches the server list, connects,
     * creates dialogs and login tasks, and receives the outward notifications from
     * sendFlowMessage.
     */
    public ITPLoginHelper itlHelper;
    /**
     * Its GetServerBackString is the request passed to startLogin in state 0, and the whole object
     * is passed to createLoginTask in state 5.
     */
    public TPLoginInfo tpLogininfo;
    /**
     * Created lazily in state 3 or 8, at most once per TPLogin, and reused afterwards; restartFlow
     * dismisses it but keeps the reference.
     */
    private TPLoginDialog tpLoginDialog;
    /**
     * Pushed into the login dialog each time states 3 or 8 show it; null leaves the dialog's own
     * user info in place.
     */
    private UserInfo loginUserInfo;
    /**
     * Server notice shown in state 2. While it is non-null, state 2 shows no second dialog; states
     * 3 and 8 and restartFlow clear it.
     */
    private AlertDialog messageDialog;
    /**
     * Grouped server reply used when version is not V1; states 10, 2 and 6 read its serverGroups
     * and message.
     */
    private GetServerBackData getServerBackData;
    private String prodID;
    /**
     * V1 proxy list, split from the reply's "@@"-separated string; when null, state 6 removes the
     * saved proxy key instead of writing it.
     */
    private String[] tpProxyIP;
    /**
     * V1 only; state 6 passes it to setProgressVisible.
     */
    private boolean hasProxy;
    /**
     * The constructor always overwrites the -1; the value is forwarded to tryAutoLogin and to the
     * login dialog.
     */
    private int loginMode = -1;
    /**
     * "V1" selects the flat server list in tpServerIPs; any other value, including the "V2"
     * default, selects the grouped list in getServerBackData.
     */
    private String version;
    /**
     * Static, so all TPLogin instances share one value, and getFlowState exposes it to any caller;
     * it is set at the top of every handled message and by the Parcel constructor.
     */
    private static int flowState;
    /**
     * V1 server notice text; carried through the parcel.
     */
    private String message;
    /**
     * Left null by the constructor; public, and passed to createLoginDialog as the dialog's caller
     * view.
     */
    public LoginStateListener callerView;
    /**
     * When set, the new login dialog reports to this object instead of to this TPLogin.
     */
    private ITPNotification accountReLoginNotification;

    /**
     * Bound to the main looper, so every state step runs on the UI thread, and sendEmptyMessage
     * only queues the next step instead of running it nested inside the current one.
     */
    private Handler flowHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(final Message message) {
            // Stored before any branch runs, so getFlowState() below equals message.what for the
            // whole call, and onNotification sees the latest state when choosing what to post
            // next.
            TPLogin.flowState = message.what;
            DebugLog.log("flowHandler --> " + getFlowState());
            if (getFlowState() == 12) {
                // The two-element array built by the telegram listener in onNotification:
                // ["ERROR", text] on failure or ["", null] on success.
                final String[] result = (String[]) message.obj;
                if (result[0].equalsIgnoreCase("ERROR")) {
                    TPLogin.this.sendFlowMessage(1, result[1]);
                }
                else {
                    // Success is reported first, then at most one follow-up notice is chosen in
                    // this order: var info exists but LOGIN_VAR_CHECK was never saved gives
                    // 100081; otherwise a null or empty user list gives 100002; otherwise a login
                    // status of 100089 is passed on; in any other case nothing more is sent.
                    TPLogin.this.sendFlowMessage(0, 6);
                    final UserGroup group = UserGroup.getInstance();
                    final ACCInfo instance = ACCInfo.getInstance();
                    // The null checks short-circuit, so a missing current user or missing var info
                    // skips the preference read and falls through to the user-list checks.
                    if (group.getCurrentUser() != null && group.getCurrentUser().getVarInfo() != null && PrefStore.getBytes(TPLogin.this.activity, "LOGIN_VAR_CHECK") == null) {
                        TPLogin.this.sendFlowMessage(2, 100081);
                    }
                    else {
                        final List<UserInfo> list = group.getUserList();
                        if (list == null || list.size() == 0) {
                            TPLogin.this.sendFlowMessage(2, 100002);
                        }
                        else if (instance.getLoginStatusCode() == 100089) {
                            TPLogin.this.sendFlowMessage(2, 100089);
                        }
                    }
                }
            }
            else if (getFlowState() == 0) {
                // For multi-product builds and one listed product ID, a data-loading notice goes
                // out before the configuration reload.
                if (TPLogin.this.accInfo.isMultiProduct() || TPLogin.this.prodID.equals("CBS")) {
                    TPLogin.this.sendFlowMessage(4, ACCInfo.getMessageByKey("DATA_LOAD"));
                }
                // The configuration is rebuilt on every pass through state 0, so restartFlow(0)
                // reloads ACCInfo from files before the server list is requested again.
                loadLoginConfig(activity, itlHelper);
                // Callback kinds: 6 carries an error text, 7 asks for a retry over HTTPS with the
                // reply's server token, 5 is a normal success and 8 is a success that first shows
                // the test-environment notice of state 10.
                itlHelper.startLogin(tpLogininfo.GetServerBackString, new TPLogin.ServerBackListener() {
                    @Override
                    public void onServerBack(final int what, final GetServerBackData getServerBackData) {
                        if (what == 6) {
                            TPLogin.this.sendFlowMessage(3, getServerBackData.errorMessage);
                        }
                        else if (what == 7) {
                            // Sets the HTTPS flag in ACCInfo before asking the helper to repeat
                            // the request with the server token from this reply.
                            TPLogin.this.accInfo.setTPHttpsProtocol(true);
                            TPLogin.this.itlHelper.retryGetServerBack(getServerBackData.serverToken);
                        }
                        else if (what == 5 || what == 8) {
                            // Kind 5 goes out before the reply is checked, so it is sent even when
                            // the list turns out empty and the kind 3 error follows.
                            TPLogin.this.sendFlowMessage(5, null);
                            if (TPLogin.this.version.equals("V1")) {
                                if (getServerBackData.proxyIPs != null) {
                                    // "a@@b" becomes {"a", "b"}. When the reply has no proxy
                                    // string, the tpProxyIP value from an earlier pass is kept.
                                    TPLogin.this.tpProxyIP = getServerBackData.proxyIPs.split("@@");
                                }
                                TPLogin.this.message = getServerBackData.message;
                                // On the V1 path serverIPs must be non-null, otherwise toArray
                                // throws inside this callback.
                                TPLogin.this.tpServerIPs = getServerBackData.serverIPs.toArray(new String[0]);
                                // Read from ACCInfo.getInstance() here, not from prodID, so the
                                // current instance decides whether the extra server list is taken.
                                if (ACCInfo.getInstance().getProdID().equals("PSC") || ACCInfo.getInstance().getProdID().equals("CBS")) {
                                    if (getServerBackData.ipbServerIPs != null) {
                                        TPLogin.this.ipbServerIPs = getServerBackData.ipbServerIPs.toArray(new String[0]);
                                    }
                                }
                                TPLogin.this.hasProxy = getServerBackData.hasProxy;
                                // An empty list, or an unsupported build under a restricted
                                // helper, ends with a kind 3 error and leaves the flow in state 0.
                                if (TPLogin.this.tpServerIPs.length < 1 || (ACCInfo.getInstance().isUnsupported() && TPLogin.this.itlHelper.isRestricted())) {
                                    TPLogin.this.sendFlowMessage(3, ACCInfo.getMessageByKey("CAN_NOT_GET_TP_SERVER_IP"));
                                }
                                else if (what == 8) {
                                    // Kind 8 detours through the non-cancelable test notice in
                                    // state 10, which then posts state 2; kind 5 goes to state 2
                                    // directly.
                                    TPLogin.this.flowHandler.sendEmptyMessage(10);
                                }
                                else {
                                    TPLogin.this.flowHandler.sendEmptyMessage(2);
                                }
                            }
                            else {
                                // Stored before the check, so even a rejected reply replaces the
                                // previous grouped data.
                                TPLogin.this.getServerBackData = getServerBackData;
                                // The size check runs before get("p"). If the groups are empty,
                                // the missing "p" key is never read. If groups exist but "p" does
                                // not, get("p") returns null here and is reported as missing.
                                if (TPLogin.this.getServerBackData.serverGroups.size() < 1 || TPLogin.this.getServerBackData.serverGroups.get("p") == null || TPLogin.this.getServerBackData.serverGroups.get("p").size() < 1 || (ACCInfo.getInstance().isUnsupported() && TPLogin.this.itlHelper.isRestricted())) {
                                    TPLogin.this.sendFlowMessage(3, ACCInfo.getMessageByKey("CAN_NOT_GET_TP_SERVER_IP"));
                                }
                                else if (what == 8) {
                                    TPLogin.this.flowHandler.sendEmptyMessage(10);
                                }
                                else {
                                    TPLogin.this.flowHandler.sendEmptyMessage(2);
                                }
                            }
                        }
                    }
                });
            }
            else if (getFlowState() == 10) {
                // Shows a test-environment notice with the first TP server address: tpServerIPs[0]
                // on V1, or the first entry of group "p" otherwise. On the callback path the
                // checks before posting state 10 ensure that entry exists.
                final String s = TPLogin.this.version.equals("V1") ? ("目前連結為測試環境，IP資訊如下\nTpIP:      " + TPLogin.this.tpServerIPs[0]) : ("目前連結為測試環境，IP資訊如下\nTpIP:      " + TPLogin.this.getServerBackData.serverGroups.get("p").get(0));
                // Not cancelable, so the flow continues only when OK is pressed, which posts state
                // 2.
                new AlertDialog.Builder(TPLogin.this.activity).setTitle(ACCInfo.getMessageByKey("MSG_NOTIFICATION")).setMessage(s).setCancelable(false).setPositiveButton(ACCInfo.getMessageByKey("OK"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialogInterface, final int n) {
                        TPLogin.this.flowHandler.sendEmptyMessage(2);
                    }
                }).show();
            }
            else if (getFlowState() == 2) {
                // Busy is cleared only when the next state is posted; in the notice-dialog path
                // that happens in the OK or cancel handler.
                TPLogin.this.itlHelper.setBusy(true);
                // Picks the state after this one. It stays 6 (register servers, then connect) when
                // offline, for three listed product IDs, or for one listed product ID in a
                // single-product build. Otherwise the test-mode file decides: "Y" gives 9, while a
                // missing file or any other content gives 3, which skips server registration and
                // goes straight to auto-login or the login dialog. State 9 has no branch in this
                // handler, so posting it only records the state.
                int n = 6;
                if (!Properties.getInstance().offline && !TPLogin.this.prodID.equals("ESUN") && !TPLogin.this.prodID.equals("TSS") && (TPLogin.this.accInfo.isMultiProduct() || !TPLogin.this.prodID.equals("CTY"))) {
                    final byte[] testMode = FileStorage.readFile(TPLogin.this.activity, "securitiestestmode");
                    if (testMode != null && FileStorage.decodeUtf8(testMode).equals("Y")) {
                        n = 9;
                    }
                    else {
                        n = 3;
                    }
                }
                // Only the grouped (non-V1) path can show the server notice, and only in a
                // multi-product build whose reply carries a message; every other case posts the
                // chosen state at once.
                if (!TPLogin.this.version.equals("V1")) {
                    if (TPLogin.this.getServerBackData.message != null && TPLogin.this.accInfo.isMultiProduct()) {
                        // If a notice dialog already exists, nothing is posted here, and the flow
                        // waits on that dialog's OK or cancel handler.
                        if (TPLogin.this.messageDialog == null) {
                            // Copied into a final local so the dialog listeners can post the
                            // chosen state later.
                            final int n2 = n;
                            // In this branch version is not V1, so the dialog shows the grouped
                            // reply's message.
                            TPLogin.this.messageDialog = new AlertDialog.Builder(TPLogin.this.activity).setTitle(ACCInfo.getMessageByKey("MSG_NOTIFICATION")).setMessage(TPLogin.this.version.equals("V1") ? TPLogin.this.message : TPLogin.this.getServerBackData.message).setPositiveButton(ACCInfo.getMessageByKey("OK"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialogInterface, final int which) {
                                    // OK and cancel (back key or touch outside) both continue with
                                    // the same chosen state and clear the busy flag.
                                    TPLogin.this.flowHandler.sendEmptyMessage(n2);
                                    TPLogin.this.itlHelper.setBusy(false);
                                }
                            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(final DialogInterface dialogInterface) {
                                    TPLogin.this.flowHandler.sendEmptyMessage(n2);
                                    TPLogin.this.itlHelper.setBusy(false);
                                }
                            }).show();
                        }
                    }
                    else {
                        TPLogin.this.flowHandler.sendEmptyMessage(n);
                        TPLogin.this.itlHelper.setBusy(false);
                    }
                }
                else {
                    TPLogin.this.flowHandler.sendEmptyMessage(n);
                    TPLogin.this.itlHelper.setBusy(false);
                }
            }
            else if (getFlowState() != 3 && getFlowState() != 8) {
                // States 3 and 8 fall to the final else below; this chain handles 4, 5, 6, 1 and
                // 13, and any other state only records itself.
                if (getFlowState() == 4) {
                    // Starts the dialog's login only when the helper is not suspended and the
                    // dialog was already created in state 3 or 8; otherwise state 4 just records
                    // itself.
                    if (!TPLogin.this.itlHelper.isLoginSuspended() && TPLogin.this.tpLoginDialog != null) {
                        TPLogin.this.tpLoginDialog.startLogin();
                    }
                }
                else if (getFlowState() == 5) {
                    // message.obj is the UserInfo that onNotification forwarded with kind 2; the
                    // task gets mode 100102 before onLoginFinish runs.
                    final TPLoginCallback callback = TPLogin.this.itlHelper.createLoginTask(TPLogin.this.tpLogininfo, (UserInfo) message.obj, TPLogin.this.miriRexHelper);
                    callback.setLoginMode(100102);
                    callback.onLoginFinish();
                }
                else if (getFlowState() == 6) {
                    try {
                        // Sleeps 100 ms on the main thread, so the UI stalls for that time before
                        // the servers are registered.
                        Thread.sleep(100l);
                    }
                    catch (Exception ex) {}
                    // V1: the proxy list goes to the helper and is saved comma-joined under
                    // "<prodID>WearTPProxyIP". A null list removes that key, so the saved value
                    // matches this reply.
                    if (TPLogin.this.version.equals("V1")) {
                        if (TPLogin.this.tpProxyIP != null) {
                            TPLogin.this.itlHelper.setProxyIPs(TPLogin.this.tpProxyIP);
                            PrefStore.saveKeyValue(activity, TPLogin.this.prodID + "WearTPProxyIP", FileStorage.encodeUtf8(PrefStore.joinStrings(TPLogin.this.tpProxyIP, ",")));
                        }
                        else {
                            PrefStore.clearKey(activity, TPLogin.this.prodID + "WearTPProxyIP");
                        }
                        TPLogin.this.itlHelper.setProgressVisible(TPLogin.this.hasProxy);
                        // Entries of one character or less are skipped: {"h1", "", "x"} registers
                        // only "h1".
                        for (int i = 0; i < TPLogin.this.tpServerIPs.length; ++i) {
                            if (TPLogin.this.tpServerIPs[i].length() > 1) {
                                TPLogin.this.itlHelper.addServerIP(TPLogin.this.tpServerIPs[i]);
                            }
                        }
                        // Saves the whole array, skipped entries included, so the example above is
                        // stored as "h1,,x".
                        PrefStore.saveKeyValue(activity, TPLogin.this.prodID + "WearTPServerIP", FileStorage.encodeUtf8(PrefStore.joinStrings(TPLogin.this.tpServerIPs, ",")));
                    }
                    else {
                        // The proxy group is saved but never registered as a server, because the
                        // loop below skips the "proxy" key.
                        if (TPLogin.this.getServerBackData.serverGroups.containsKey("proxy")) {
                            final ArrayList<String> list = TPLogin.this.getServerBackData.serverGroups.get("proxy");
                            PrefStore.saveKeyValue(activity, TPLogin.this.prodID + "WearTPProxyIP", FileStorage.encodeUtf8(PrefStore.joinStrings(list.toArray(new String[0]), ",")));
                        }
                        else {
                            PrefStore.clearKey(activity, TPLogin.this.prodID + "WearTPProxyIP");
                        }
                        // Every other group is registered under its own key. Hashtable iteration
                        // order is not defined, so the order of groups can differ from run to run.
                        for (final Map.Entry<String, ArrayList<String>> entry : TPLogin.this.getServerBackData.serverGroups.entrySet()) {
                            final String key = entry.getKey();
                            if (!key.equals("proxy")) {
                                for (final String ip : entry.getValue()) {
                                    TPLogin.this.itlHelper.addGroupServerIP(key, ip);
                                }
                            }
                        }
                        // Saves only group "p"; get("p") must be non-null here, which the callback
                        // check ensures before this state is reached on the normal path.
                        PrefStore.saveKeyValue(activity, TPLogin.this.prodID + "WearTPServerIP", FileStorage.encodeUtf8(PrefStore.joinStrings(TPLogin.this.getServerBackData.serverGroups.get("p").toArray(new String[0]), ",")));
                    }
                    // With servers registered, the flow moves to state 1 to connect.
                    TPLogin.this.flowHandler.sendEmptyMessage(1);
                }
                else if (getFlowState() == 1) {
                    // Connection results: 3 goes to state 8 (auto-login or login dialog) and 4
                    // goes to state 4 (start the existing dialog's login); any other kind is
                    // ignored, leaving the flow in state 1.
                    TPLogin.this.itlHelper.connectServer(new MessageListener() {
                        @Override
                        public void onMessage(final Message message) {
                            if (message.what == 3) {
                                TPLogin.this.flowHandler.sendEmptyMessage(8);
                            }
                            else if (message.what == 4) {
                                TPLogin.this.flowHandler.sendEmptyMessage(4);
                            }
                        }
                    });
                }
                else if (getFlowState() == 13) {
                    // State 13 is posted by onNotification for kind 9 while a login is under way:
                    // it reconnects, and any reply moves on to state 4.
                    TPLogin.this.itlHelper.connectServer(new MessageListener() {
                        @Override
                        public void onMessage(final Message message) { TPLogin.this.flowHandler.sendEmptyMessage(4); }
                    });
                }
            }
            else {
                // States 3 and 8. In a multi-product build, prodID is re-read from ACCInfo and
                // handed to the helper, so preference keys built from prodID afterwards use the
                // current product.
                if (TPLogin.this.accInfo.isMultiProduct()) {
                    TPLogin.this.prodID = ACCInfo.getInstance().getProdID();
                    TPLogin.this.itlHelper.setProdID(TPLogin.this.prodID);
                }
                // An open server notice is closed before auto-login or the login dialog starts.
                if (TPLogin.this.messageDialog != null && TPLogin.this.messageDialog.isShowing()) {
                    TPLogin.this.messageDialog.dismiss();
                    TPLogin.this.messageDialog = null;
                }
                // Auto-login is tried first; the login dialog is prepared and shown only when the
                // helper returns false.
                if (!TPLogin.this.itlHelper.tryAutoLogin(TPLogin.this.loginMode, TPLogin.this, TPLogin.this.miriRexHelper)) {
                    if (TPLogin.this.tpLoginDialog == null) {
                        // The dialog reports to the re-login notifier when one was set through
                        // setAccountReLoginNotification, otherwise to this TPLogin's
                        // onNotification.
                        ITPNotification accountReLoginNotification;
                        if (TPLogin.this.accountReLoginNotification == null) {
                            accountReLoginNotification = TPLogin.this;
                        }
                        else {
                            accountReLoginNotification = TPLogin.this.accountReLoginNotification;
                        }
                        TPLogin.this.tpLoginDialog = TPLogin.this.itlHelper.createLoginDialog(TPLogin.this.callerView, accountReLoginNotification, TPLogin.this.miriRexHelper);
                    }
                    // Null leaves the dialog's existing user info unchanged.
                    if (TPLogin.this.loginUserInfo != null) {
                        TPLogin.this.tpLoginDialog.setUserInfo(TPLogin.this.loginUserInfo);
                    }
                    // Order matters: the dialog gets its mode before onLoginStart runs, and
                    // showDefaultLoginDialog comes last.
                    TPLogin.this.tpLoginDialog.setLoginMode(TPLogin.this.loginMode);
                    TPLogin.this.tpLoginDialog.onLoginStart();
                    TPLogin.this.tpLoginDialog.showDefaultLoginDialog();
                }
            }
            // Every message is reported as handled, including states with no branch.
            return true;

        }
    });

    /**
     * Uses login mode 0.
     */
    public TPLogin(ITPLoginHelper itlHelper, TPLoginInfo tpLogininfo, FingerprintAuthenticator miriRexHelper) {
        this(itlHelper, tpLogininfo, miriRexHelper, 0);
    }

    /**
     * Needs a helper whose getActivity() is ready, since the encrypted preferences and later
     * dialogs use that activity. A missing "version" preference gives "V2".
     */
    public TPLogin(ITPLoginHelper itlHelper, TPLoginInfo tpLogininfo, FingerprintAuthenticator miriRexHelper, int mode) {
        this.itlHelper = itlHelper;
        this.activity = itlHelper.getActivity();
        this.tpLogininfo = tpLogininfo;
        this.miriRexHelper = miriRexHelper;
        this.accInfo = ACCInfo.getInstance();
        this.prodID = this.accInfo.getProdID();
        this.loginMode = mode;
        this.callerView = null;
        final EncryptedPreferences encryptedPreferences = new EncryptedPreferences(this.activity);
        encryptedPreferences.initDefault();
        this.version = encryptedPreferences.getString("version", "V2");
        final EncryptedPreferences encryptedPreferences2 = new EncryptedPreferences(this.activity);
        encryptedPreferences2.initDefault();
        // An existing phone IP is kept. Otherwise the saved ClientIP is used, and only when that
        // is also empty is an address read from the device's interfaces.
        if (TextUtils.isEmpty(this.accInfo.getPhoneIP())) {
            this.accInfo.setPhoneIp(encryptedPreferences2.getString("ClientIP", ""));
            if (TextUtils.isEmpty(this.accInfo.getPhoneIP())) {
                // For one listed product ID an IPv4 address is preferred. Without one, the first
                // non-loopback address is cut to 15 characters, the length of the longest dotted
                // IPv4 text: "fe80::a1b2:c3d4:e5f6" (20 characters) becomes "fe80::a1b2:c3d4".
                // Each call enumerates the interfaces again, so a lookup can run twice.
                if (this.accInfo.getProdID().equals("TBS")) {
                    if (this.getLocalIpv4().length() > 0) {
                        this.accInfo.setPhoneIp(this.getLocalIpv4());
                    }
                    else if (this.getLocalIp().length() > 15) {
                        this.accInfo.setPhoneIp(this.getLocalIp().substring(0, 15));
                    }
                    else {
                        this.accInfo.setPhoneIp(this.getLocalIp());
                    }
                }
                else {
                    // Other products take the first non-loopback address as is, which may be IPv6,
                    // or "" when none is found.
                    this.accInfo.setPhoneIp(this.getLocalIp());
                }
            }
        }
    }

    /**
     * Returns the first non-loopback address in interface enumeration order, IPv4 or IPv6; "" when
     * there is none or a SocketException is thrown.
     */
    private String getLocalIp() {
        try {
            final Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            while (networkInterfaces.hasMoreElements()) {
                final Enumeration<InetAddress> inetAddresses = networkInterfaces.nextElement().getInetAddresses();
                while (inetAddresses.hasMoreElements()) {
                    final InetAddress inetAddress = inetAddresses.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        }
        catch (SocketException ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Same walk as getLocalIp, but only addresses whose text InetAddressUtils accepts as IPv4
     * qualify; "" when none does.
     */
    private String getLocalIpv4() {
        try {
            final Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            while (networkInterfaces.hasMoreElements()) {
                final Enumeration<InetAddress> inetAddresses = networkInterfaces.nextElement().getInetAddresses();
                while (inetAddresses.hasMoreElements()) {
                    final InetAddress inetAddress = inetAddresses.nextElement();
                    if (!inetAddress.isLoopbackAddress() && InetAddressUtils.isIPv4Address(inetAddress.getHostAddress())) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        }
        catch (SocketException ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Reads the static state shared by all instances, that is, the last state handled by any
     * flowHandler or restored from a parcel.
     */
    public static int getFlowState() {
        return TPLogin.flowState;
    }

    /**
     * Tries the product-prefixed name first, then the plain one: with product ID "ABC", "MSG.txt"
     * reads "ABC_MSG.txt" and falls back to "MSG.txt". The content is decoded as UTF-8; null when
     * neither file exists.
     */
    public static String readConfigText(final Context context, final String s) {
        byte[] readFile = FileStorage.readFile(context, ACCInfo.getInstance().getProdID() + "_" + s);
        if (readFile == null) {
            readFile = FileStorage.readFile(context, s);
        }
        if (readFile != null) {
            return FileStorage.decodeUtf8(readFile);
        }
        return null;
    }

    /**
     * Copies the raw resource in 1024-byte chunks and decodes it as UTF-8. Returns "" after a read
     * or decode error, and closes the stream in the finally block either way.
     */
    public static String readRawResource(final Context context, final int n) {
        final InputStream openRawResource = context.getResources().openRawResource(n);
        if (openRawResource != null) {
            try {
                final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                final byte[] array = new byte[1024];
                while (true) {
                    final int read = openRawResource.read(array);
                    if (read == -1) {
                        break;
                    }
                    byteArrayOutputStream.write(array, 0, read);
                }
                return byteArrayOutputStream.toString("UTF-8");
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            finally {
                try {
                    openRawResource.close();
                }
                catch (Exception ex2) {}
            }
        }
        return "";
    }

    /**
     * Rebuilds the login configuration from files and cached settings. ACCInfo.reset() runs before
     * messages are loaded, so anything loaded earlier into ACCInfo is cleared, except the product ID
     * and an order link from another app that waits for this login (a login started again after a
     * certificate apply comes here too). The order also matters for later settings that overwrite
     * earlier ones.
     */
    public static void loadLoginConfig(final Context context, final ITPLoginHelper itpLoginHelper) {
        final ACCInfo instance = ACCInfo.getInstance();
        final String prodID = instance.getProdID();
        final String urlOrderType = instance.getUrlOrderType();
        final String[] urlOrderData = instance.getUrlOrderData();
        final String callerUserId = instance.getCallerUserId();
        // INFO.txt is applied before the reset. Each CRLF-separated line not starting with "#" is
        // split on ";": "KEY ;val" saves ("KEY", "val") with only the key trimmed, "A;b;c" saves
        // ("A", "b"), and a line without ";" is skipped. A file with bare LF endings arrives as
        // one line.
        String s = readConfigText(context, "INFO.txt");
        if (s != null) {
            final String[] split = s.split("\r\n");
            for (int i = 0; i < split.length; ++i) {
                if (!split[i].startsWith("#")) {
                    final String[] split2 = split[i].split(";");
                    if (split2.length > 1) {
                        itpLoginHelper.saveCredentials(split2[0].trim(), split2[1]);
                    }
                }
            }
        }
        // The fresh ACCInfo is re-seeded with context, product ID, order type, order data and
        // caller ID before acc_message.properties is loaded, so the messages go into the reset
        // state.
        ACCInfo.reset();
        ACCInfo.getInstance().setContext(context);
        ACCInfo.getInstance().setTPProdID(prodID);
        ACCInfo.getInstance().setUrlOrderType(urlOrderType);
        ACCInfo.getInstance().setUrlOrderData(urlOrderData);
        ACCInfo.getInstance().setApid(callerUserId);
        ACCInfo.loadMessageFile("acc_message.properties");
        if (instance.isMultiProduct()) {
            // In multi-product mode MSG.txt is read from the plain name first. If that file is
            // absent, no messages are parsed here.
            final byte[] readFile = FileStorage.readFile(context, "MSG.txt");
            if (readFile != null) {
                s = FileStorage.decodeUtf8(readFile);
            }
            else {
                s = null;
            }
            if (s != null) {
                final String[] split3 = s.split("\r\n");
                for (int j = 0; j < split3.length; ++j) {
                    if (!split3[j].startsWith("#")) {
                        final String[] split4 = split3[j].split(";");
                        if (split4.length > 1) {
                            ACCInfo.putMessage(split4[0], split4[1]);
                        }
                        else {
                            ACCInfo.putMessage(split4[0], "");
                        }
                    }
                }
            }
        }
        // Same line format as INFO.txt, but a line without ";" stores its key with "". In a
        // multi-product build the plain MSG.txt was parsed just above, so a "<prodID>_MSG.txt"
        // read here is applied after it.
        String s2 = readConfigText(context, "MSG.txt");
        if (s2 != null) {
            final String[] split5 = s2.split("\r\n");
            for (int k = 0; k < split5.length; ++k) {
                if (!split5[k].startsWith("#")) {
                    final String[] split6 = split5[k].split(";");
                    if (split6.length > 1) {
                        ACCInfo.putMessage(split6[0], split6[1]);
                    }
                    else {
                        ACCInfo.putMessage(split6[0], "");
                    }
                }
            }
        }
        // Login type and mode come from cached settings only while login info is not yet loaded. A
        // null or empty first entry is ignored; a non-numeric one makes parseInt throw
        // NumberFormatException.
        if (!instance.isLoginInfoLoaded()) {
            final String[] array = (String[])itpLoginHelper.getCachedData("LoginType");
            if (array != null && array.length > 0) {
                final String s3 = array[0];
                if (s3 != null && !s3.equals("")) {
                    instance.setLoginType(Integer.parseInt(array[0]));
                }
            }
            final String[] array2 = (String[])itpLoginHelper.getCachedData("LoginMode");
            if (array2 != null && array2.length > 0) {
                final String s4 = array2[0];
                if (s4 != null && !s4.equals("")) {
                    instance.setLoginMode(Integer.parseInt(array2[0]));
                }
            }
        }
        // A missing BRANCH.txt clears the branch table. Otherwise "01,North;02,South" becomes
        // {{"01","North"},{"02","South"}} stored under the product ID; every entry must contain a
        // comma, or split8[1] is out of bounds.
        final String s5 = readConfigText(context, "BRANCH.txt");
        if (s5 == null) {
            instance.setSecuritiesBranch(null);
        }
        else {
            final String[] split7 = s5.split(";");
            final String[][] array3 = new String[split7.length][2];
            for (int l = 0; l < split7.length; ++l) {
                final String[] split8 = split7[l].split(",");
                array3[l][0] = split8[0];
                array3[l][1] = split8[1];
            }
            final Hashtable<String, String[][]> securitiesBranch = new Hashtable<String, String[][]>();
            securitiesBranch.put(prodID, array3);
            instance.setSecuritiesBranch(securitiesBranch);
        }
        // A missing AREA_CODE.txt clears the area list. Otherwise "code,name" pairs separated by
        // ";" fill a Hashtable; a repeated code keeps the last name, and an entry without a comma
        // throws at split10[1].
        final String s6 = readConfigText(context, "AREA_CODE.txt");
        if (s6 == null) {
            instance.setAreaList(null);
        }
        else {
            final String[] split9 = s6.split(";");
            final Hashtable<String, String> hashtable = new Hashtable<String, String>();
            for (final String s7 : split9) {
                final String[] split10 = s7.split(",");
                hashtable.put(split10[0], split10[1]);
            }
            instance.setAreaList(hashtable);
        }
        // Strategy data is cleared, then refilled from the strategy files below.
        StrategyInfo.reset();
        String configText;
        // Multi-product builds prefer a product-specific file. Because readConfigText adds its own
        // prefix, product "ABC" first tries "ABC_ABC_strategy.txt" then "ABC_strategy.txt"; if
        // both are missing, the fallback readConfigText("strategy.txt") tries "ABC_strategy.txt"
        // again and then "strategy.txt". The chosen file is read twice.
        if (instance.isMultiProduct() && readConfigText(context, instance.getProdID() + "_strategy.txt") != null) {
            configText = readConfigText(context, instance.getProdID() + "_strategy.txt");
        }
        else {
            configText = readConfigText(context, "strategy.txt");
        }
        if (configText != null) {
            PrefStore.loadStrategies(configText.split("\r\n"), StrategyInfo.getInstance());
        }
        String configText2;
        // Same selection as for the strategy file: a product-specific detail file wins in
        // multi-product builds, otherwise the plain name with its own prefix lookup.
        if (instance.isMultiProduct() && readConfigText(context, instance.getProdID() + "_strat_detail.txt") != null) {
            configText2 = readConfigText(context, instance.getProdID() + "_strat_detail.txt");
        }
        else {
            configText2 = readConfigText(context, "strat_detail.txt");
        }
        if (configText2 != null) {
            PrefStore.loadStrategyDetails(configText2.split("\r\n"), StrategyInfo.getInstance());
        }
        String configText3;
        // Same selection again; the futures text is handed whole to PrefStore.loadFutures, not
        // split into lines here.
        if (instance.isMultiProduct() && readConfigText(context, instance.getProdID() + "_future.txt") != null) {
            configText3 = readConfigText(context, instance.getProdID() + "_future.txt");
        }
        else {
            configText3 = readConfigText(context, "future.txt");
        }
        if (configText3 != null) {
            PrefStore.loadFutures(configText3);
        }
        String configText4;
        if (instance.isMultiProduct() && readConfigText(context, instance.getProdID() + "_Branch_Map.txt") != null) {
            configText4 = readConfigText(context, instance.getProdID() + "_Branch_Map.txt");
        }
        else {
            configText4 = readConfigText(context, "Branch_Map.txt");
        }
        // The first line lists cities as "$"-separated entries, each split on ";". Every later
        // line is "key$a;b$c;d", stored as key "key" with {{"a","b"},{"c","d"}}.
        if (configText4 != null) {
            final String[] split11 = configText4.split("\r\n");
            // "[$]" matches a literal dollar sign; a bare "$" in a regular expression is an
            // end-of-input anchor.
            final String[] split12 = split11[0].split("[$]");
            // Each preallocated two-element row is replaced by the split result, so a row's length
            // follows the file.
            final String[][] array4 = new String[split12.length][2];
            for (int length = split12.length, n = 0; n < length; ++n) {
                array4[n] = split12[n].split(";");
            }
            instance.setSecuritiesBranchCity(array4);
            for (int n2 = 1; n2 < split11.length; ++n2) {
                final String[] split13 = split11[n2].split("[$]");
                // Field 0 is the key, so a line with only a key gives an empty entry array.
                final String[][] array5 = new String[split13.length - 1][];
                for (int n3 = 0; n3 < array5.length; ++n3) {
                    array5[n3] = split13[n3 + 1].split(";");
                }
                instance.addSecuritiesBranchInfo(split13[0], array5);
            }
        }
        // A missing or empty file falls back to the bundled raw resource, and the key=value lines
        // fill ACCInfo.accountNameMap.
        String configText5 = readConfigText(context, "PriceScale.txt");
        if (TextUtils.isEmpty(configText5)) {
            configText5 = readRawResource(context, StringIds.price_scale2_stocks);
        }
        // readRawResource returns "" rather than null, so this check passes even after a failed
        // read; "" splits into one empty line without "=", and nothing is added.
        if (configText5 != null) {
            splitToHashtable(configText5, ACCInfo.accountNameMap, "\r\n", "=");
        }
        String configText6 = readConfigText(context, "PriceScaleStock.txt");
        if (TextUtils.isEmpty(configText6)) {
            configText6 = readRawResource(context, StringIds.price_scale_stock);
        }
        if (configText6 != null) {
            // Each tick file is tagged with the code passed to TickType.fromCode: "01" stocks,
            // "REGEX" regex-keyed stocks, "03" futures and "04" options, following the file names.
            loadTickScaleFile(configText6, "01");
        }
        String configText7 = readConfigText(context, "PriceRegexScaleStock.txt");
        if (TextUtils.isEmpty(configText7)) {
            configText7 = readRawResource(context, StringIds.price_regex_scale_stock);
        }
        if (configText7 != null) {
            loadTickScaleFile(configText7, "REGEX");
        }
        String configText8 = readConfigText(context, "PriceScaleFutures.txt");
        if (TextUtils.isEmpty(configText8)) {
            configText8 = readRawResource(context, StringIds.price_scale_futures);
        }
        if (configText8 != null) {
            loadTickScaleFile(configText8, "03");
        }
        String configText9 = readConfigText(context, "PriceScaleOptions.txt");
        if (TextUtils.isEmpty(configText9)) {
            configText9 = readRawResource(context, StringIds.price_scale_options);
        }
        if (configText9 != null) {
            loadTickScaleFile(configText9, "04");
        }
        // Security codes follow the same file-or-resource fallback, one entry per CRLF line.
        String s8 = readConfigText(context, "SECCODE.txt");
        if (TextUtils.isEmpty(s8)) {
            s8 = readRawResource(context, StringIds.securities_code);
        }
        if (s8 != null) {
            PrefStore.loadSecCodes(s8.split("\r\n"));
        }
        // When cached settings name a branch URL, its parsed list replaces the table loaded from
        // BRANCH.txt once the parser's callback runs.
        if (itpLoginHelper.checkAccountFormat("BRANCHES_URL")) {
            loadBranches(((String[])itpLoginHelper.getCachedData("BRANCHES_URL"))[0]);
        }
        // Order matters here: trust domains, then the cached settings, then the website URIs saved
        // as credentials, and attachContext last.
        loadWebViewTrustDomains(context);
        applyLoginSettings(context, itpLoginHelper);
        for (final Map.Entry<String, String> entry : WebSiteUriList.getInstance(context).getUris().entrySet()) {
            itpLoginHelper.saveCredentials(entry.getKey(), entry.getValue());
        }
        itpLoginHelper.attachContext(context);
    }

    /**
     * s2 is a regular expression, not a plain delimiter. Lines are handled by parseKeyValues, and
     * the same table passed in is returned.
     */
    public static Hashtable splitToHashtable(final String s, final Hashtable hashtable, final String s2, final String s3) {
        return parseKeyValues(s.split(s2), hashtable, s3);
    }

    /**
     * Each CRLF line not starting with "#" is split on "=": "0-10=0.01" calls putTicks("0-10",
     * "0.01", type). Lines without "=" are skipped, and text after a second "=" is dropped.
     */
    private static void loadTickScaleFile(final String s, final String s2) {
        if (TextUtils.isEmpty(s)) {
            return;
        }
        ACCInfo.getInstance();
        final String[] split = s.split("\r\n");
        final TickInfoUtil util = TickInfoUtil.getInstance();
        for (int i = 0; i < split.length; ++i) {
            if (!split[i].startsWith("#")) {
                final String[] split2 = split[i].split("=");
                if (split2.length > 1) {
                    util.putTicks(split2[0], split2[1], TickType.fromCode(s2));
                }
            }
        }
    }

    /**
     * Builds the branch table only from the parser's callback; until that callback runs, the table
     * set by loadLoginConfig stays in place.
     */
    public static void loadBranches(final String s) {
        new MapAddressXMLParser(s, MapAddressXMLParser.BranchType.BRANCH)
            .setListener(new MapAddressXMLParser.BranchCallback() {
                @Override
                public void onBranchesLoaded(final List<MapAddressXMLParser.Branch> list) {
                    final StringBuilder sb = new StringBuilder();
                    // The first row is a fixed "9999" placeholder whose text asks the user to
                    // choose a branch, so the list always opens with that prompt row.
                    sb.append("9999,請選擇分公司;");
                    for (final MapAddressXMLParser.Branch branch : list) {
                        sb.append(branch.bankId);
                        sb.append(",");
                        sb.append(branch.bankName);
                        sb.append(";");
                    }
                    String substring = "";
                    if (sb.length() > 0) {
                        // Removes the trailing ";" left by the last appended branch.
                        sb.deleteCharAt(sb.length() - 1);
                        substring = sb.toString();
                    }
                    // One branch with id "A1" and name "X" yields {{"9999", prompt}, {"A1", "X"}}.
                    // A name containing "," or ";" shifts the fields, and a piece without a comma
                    // throws at split2[1].
                    final String[] split = substring.split(";");
                    final String[][] array = new String[split.length][2];
                    for (int i = 0; i < split.length; ++i) {
                        final String[] split2 = split[i].split(",");
                        array[i][0] = split2[0];
                        array[i][1] = split2[1];
                    }
                    final ACCInfo instance = ACCInfo.getInstance();
                    final String prodID = instance.getProdID();
                    final Hashtable<String, String[][]> hashtable = new Hashtable<String, String[][]>();
                    hashtable.put(prodID, array);
                    if (hashtable.size() > 0) {
                        // The table is cleared first and then set to the new one-entry table keyed
                        // by the current product ID.
                        instance.setSecuritiesBranch(null);
                        instance.setSecuritiesBranch(hashtable);
                    }
                }
            });
    }

    /**
     * Missing WebViewTrustDomain.lst leaves the previous domain list untouched. Otherwise every
     * CRLF line is added, blank inner lines included: "a\r\n\r\nb" gives {"a", "", "b"}, while
     * trailing empty lines are dropped by split.
     */
    private static void loadWebViewTrustDomains(final Context context) {
        final byte[] readFile = FileStorage.readFile(context, "WebViewTrustDomain.lst");
        if (readFile != null) {
            final String[] domains = FileStorage.decodeUtf8(readFile).split("\r\n");
            final ArrayList<String> list = new ArrayList<String>();
            if (domains != null && domains.length > 0) {
                for (final String domain : domains) {
                    list.add(domain);
                }
            }
            Properties.getInstance().webViewTrustDomains = list;
        }
    }

    /**
     * Copies cached server settings into ACCInfo, TPParameters, Properties and a few static
     * fields. For each key, checkAccountFormat(key) gates a read of getCachedData(key) as a
     * String[], usually its first entry, where "Y" means true. Keys with an else branch fall back
     * to a fixed default when absent; keys without one keep the value already held, so the order
     * of blocks decides which write wins.
     */
    private static void applyLoginSettings(final Context context, final ITPLoginHelper itpLoginHelper) {
        final ACCInfo instance = ACCInfo.getInstance();
        final String prodID = instance.getProdID();
        if (itpLoginHelper.checkAccountFormat("MAM")) {
            // A present key with an empty array makes [0] throw ArrayIndexOutOfBoundsException;
            // every first-entry read below has the same precondition.
            instance.setMamEnabled(((String[])itpLoginHelper.getCachedData("MAM"))[0].equals("Y"));
        }
        else {
            instance.setMamEnabled(false);
        }
        if (itpLoginHelper.checkAccountFormat("OGETCA")) {
            instance.setOpenGetCA(((String[])itpLoginHelper.getCachedData("OGETCA"))[0].equals("Y"));
        }
        else {
            instance.setOpenGetCA(false);
        }
        if (itpLoginHelper.checkAccountFormat("CHECK_TELEGRAM_ID")) {
            itpLoginHelper.notifyPermissions((String[])itpLoginHelper.getCachedData("CHECK_TELEGRAM_ID"));
        }
        if (itpLoginHelper.checkAccountFormat("CHECK_TELEGRAM_SECOND")) {
            itpLoginHelper.setLoginMessage(((String[])itpLoginHelper.getCachedData("CHECK_TELEGRAM_SECOND"))[0]);
        }
        if (itpLoginHelper.checkAccountFormat("OPEN_RELOGIN")) {
            instance.setOpenRelogin(((String[])itpLoginHelper.getCachedData("OPEN_RELOGIN"))[0].equals("Y"));
        }
        else {
            instance.setOpenRelogin(false);
        }
        if (itpLoginHelper.checkAccountFormat("CA_JAR_SOURCE")) {
            instance.setTWCA(((String[])itpLoginHelper.getCachedData("CA_JAR_SOURCE"))[0].equals("TWCA"));
        }
        else {
            instance.setTWCA(false);
        }
        // Several settings such as VAR, W9904 and W9905 have no else branch and keep their
        // previous values when the key is absent.
        if (itpLoginHelper.checkAccountFormat("VAR")) {
            instance.setVar(((String[])itpLoginHelper.getCachedData("VAR"))[0]);
        }
        if (itpLoginHelper.checkAccountFormat("BSMODE")) {
            instance.setBSMode(((String[])itpLoginHelper.getCachedData("BSMODE"))[0]);
        }
        else {
            // BSMODE defaults to "0" when absent.
            instance.setBSMode("0");
        }
        if (itpLoginHelper.checkAccountFormat("W9904")) {
            instance.setW9904(((String[])itpLoginHelper.getCachedData("W9904"))[0]);
        }
        if (itpLoginHelper.checkAccountFormat("W9905")) {
            instance.setW9905(((String[])itpLoginHelper.getCachedData("W9905"))[0]);
        }
        if (itpLoginHelper.checkAccountFormat("SHOW_STOCK_MSG") && ((String[])itpLoginHelper.getCachedData("SHOW_STOCK_MSG"))[0].equals("Y")) {
            instance.setShowStockMsg(false);
        }
        if (itpLoginHelper.checkAccountFormat("SMFLAG")) {
            instance.setShowStockMsg(((String[])itpLoginHelper.getCachedData("SMFLAG"))[0].equals("Y"));
        }
        else {
            instance.setShowStockMsg(false);
        }
        if (itpLoginHelper.checkAccountFormat("ACTIVE")) {
            instance.setActive(((String[])itpLoginHelper.getCachedData("ACTIVE"))[0].equals("Y"));
        }
        else {
            // ACTIVE defaults to true when absent, unlike most flags here, which default to false.
            instance.setActive(true);
        }
        if (itpLoginHelper.checkAccountFormat("OVERDAY")) {
            instance.setOVERDAY(((String[])itpLoginHelper.getCachedData("OVERDAY"))[0].equals("Y"));
        }
        else {
            instance.setOVERDAY(false);
        }
        if (itpLoginHelper.checkAccountFormat("EMORDER")) {
            instance.setEmState(((String[])itpLoginHelper.getCachedData("EMORDER"))[0].equals("Y"));
        }
        else {
            instance.setEmState(false);
        }
        if (itpLoginHelper.checkAccountFormat("EMORDER_ESTIMATE")) {
            instance.setEmOrderEstimate(((String[])itpLoginHelper.getCachedData("EMORDER_ESTIMATE"))[0].equals("Y"));
        }
        else {
            instance.setEmOrderEstimate(false);
        }
        if (itpLoginHelper.checkAccountFormat("SECOPTION")) {
            instance.setSecOption(((String[])itpLoginHelper.getCachedData("SECOPTION"))[0].equals("Y"));
        }
        else {
            instance.setSecOption(false);
        }
        // ShowBranchName, ShowAccName and CostPrice only ever set true from the data: a present
        // key with any value other than "Y" leaves the flag as it was, while an absent key sets it
        // false.
        if (itpLoginHelper.checkAccountFormat("ShowBranchName")) {
            if (((String[])itpLoginHelper.getCachedData("ShowBranchName"))[0].equals("Y")) {
                instance.setShowBranchName(true);
            }
        }
        else {
            instance.setShowBranchName(false);
        }
        if (itpLoginHelper.checkAccountFormat("ShowAccName")) {
            if (((String[])itpLoginHelper.getCachedData("ShowAccName"))[0].equals("Y")) {
                instance.setShowAccName(true);
            }
        }
        else {
            instance.setShowAccName(false);
        }
        if (itpLoginHelper.checkAccountFormat("CostPrice")) {
            if (((String[])itpLoginHelper.getCachedData("CostPrice"))[0].equals("Y")) {
                instance.setCostPrice(true);
            }
        }
        else {
            instance.setCostPrice(false);
        }
        // HIDEID has no else branch: "Y" sets true, any other value sets false, and an absent key
        // leaves the flag unchanged.
        if (itpLoginHelper.checkAccountFormat("HIDEID")) {
            final ACCInfo accInfo = instance;
            boolean hideId = false;
            final String s = ((String[])itpLoginHelper.getCachedData("HIDEID"))[0];
            if (s.equals("Y")) {
                hideId = true;
            }
            accInfo.setHideId(hideId);
        }
        // The count is raised to at least 4: "2" becomes 4 and "6" stays 6. A non-numeric value
        // makes Integer.valueOf throw.
        if (itpLoginHelper.checkAccountFormat("HIDEID_COUNT")) {
            instance.HIDEID_COUNT = Integer.valueOf(((String[])itpLoginHelper.getCachedData("HIDEID_COUNT"))[0]);
            if (instance.HIDEID_COUNT < 4) {
                instance.HIDEID_COUNT = 4;
            }
        }
        if (itpLoginHelper.checkAccountFormat("HIDEID_REMOVE_ALL")) {
            instance.HIDEID_REMOVE_ALL = ((String[])itpLoginHelper.getCachedData("HIDEID_REMOVE_ALL"))[0].equals("Y");
        }
        if (itpLoginHelper.checkAccountFormat("HIDE_PERSONAL_ID")) {
            instance.setHidePersonalId(((String[])itpLoginHelper.getCachedData("HIDE_PERSONAL_ID"))[0].equals("Y"));
        }
        if (itpLoginHelper.checkAccountFormat("PW_KEY_LIMIT")) {
            instance.setPwKeyLimit(((String[])itpLoginHelper.getCachedData("PW_KEY_LIMIT"))[0].equals("Y"));
        }
        else {
            instance.setPwKeyLimit(false);
        }
        if (itpLoginHelper.checkAccountFormat("PW_KEY_UNLIMIT_OLD")) {
            instance.setPwKeyUnlimitOld(((String[])itpLoginHelper.getCachedData("PW_KEY_UNLIMIT_OLD"))[0].equals("Y"));
        }
        else {
            instance.setPwKeyUnlimitOld(false);
        }
        if (itpLoginHelper.checkAccountFormat("PW_RULE_BTN_GONE")) {
            instance.setPwRuleBtnGone(((String[])itpLoginHelper.getCachedData("PW_RULE_BTN_GONE"))[0].equals("Y"));
        }
        else {
            instance.setPwRuleBtnGone(false);
        }
        if (itpLoginHelper.checkAccountFormat("PW_LIMIT")) {
            instance.setPwLimit(((String[])itpLoginHelper.getCachedData("PW_LIMIT"))[0].equals("Y"));
        }
        else {
            instance.setPwLimit(false);
        }
        if (itpLoginHelper.checkAccountFormat("PW_LIMIT_MIN")) {
            // The numeric limits here use parseInt, so a present but non-numeric value throws and
            // stops the rest of this method.
            instance.setPwLimitMin(Integer.parseInt(((String[])itpLoginHelper.getCachedData("PW_LIMIT_MIN"))[0]));
        }
        if (itpLoginHelper.checkAccountFormat("PW_LIMIT_MAX")) {
            instance.setPwLimitMax(Integer.parseInt(((String[])itpLoginHelper.getCachedData("PW_LIMIT_MAX"))[0]));
        }
        if (itpLoginHelper.checkAccountFormat("CA_PW_LIMIT")) {
            instance.setCaPwLimit(((String[])itpLoginHelper.getCachedData("CA_PW_LIMIT"))[0].equals("Y"));
        }
        else {
            instance.setCaPwLimit(false);
        }
        if (itpLoginHelper.checkAccountFormat("CA_PW_LIMIT_MIN")) {
            instance.setCaPwLimitMin(Integer.parseInt(((String[])itpLoginHelper.getCachedData("CA_PW_LIMIT_MIN"))[0]));
        }
        if (itpLoginHelper.checkAccountFormat("CA_PW_LIMIT_MAX")) {
            instance.setCaPwLimitMax(Integer.parseInt(((String[])itpLoginHelper.getCachedData("CA_PW_LIMIT_MAX"))[0]));
        }
        if (itpLoginHelper.checkAccountFormat("FOSTOP")) {
            instance.setFoStop(((String[])itpLoginHelper.getCachedData("FOSTOP"))[0].equals("Y"));
        }
        else {
            instance.setFoStop(false);
        }
        // MARKET entries are "key:value" pairs read through parseKeyValues, so lines starting with
        // "#" are skipped, and "A:1:2" stores A → "1".
        if (itpLoginHelper.checkAccountFormat("MARKET")) {
            final Hashtable hashtable = parseKeyValues((String[])itpLoginHelper.getCachedData("MARKET"), new Hashtable<>(), ":");
            TPParameters.getInstance().setMARKET(hashtable);
        }
        // ORDERPRICE, BSSHOW and STYPE use their own loops: entries without ":" are skipped, but
        // unlike parseKeyValues, "#" lines are not.
        if (itpLoginHelper.checkAccountFormat("ORDERPRICE")) {
            final String[] array2 = (String[])itpLoginHelper.getCachedData("ORDERPRICE");
            final Hashtable<String, String> hashtable2 = new Hashtable<String, String>();
            for (int i = 0; i < array2.length; ++i) {
                final String[] split = array2[i].split(":");
                if (split.length > 1) {
                    hashtable2.put(split[0], split[1]);
                }
            }
            TPParameters.getInstance().setORDERPRICE(hashtable2);
        }
        if (itpLoginHelper.checkAccountFormat("BSSHOW")) {
            final String[] array4 = (String[])itpLoginHelper.getCachedData("BSSHOW");
            final Hashtable<String, String> hashtable3 = new Hashtable<String, String>();
            for (int j = 0; j < array4.length; ++j) {
                final String[] split2 = array4[j].split(":");
                if (split2.length > 1) {
                    hashtable3.put(split2[0], split2[1]);
                }
            }
            TPParameters.getInstance().setBSSHOW(hashtable3);
        }
        if (itpLoginHelper.checkAccountFormat("STYPE")) {
            final String[] array6 = (String[])itpLoginHelper.getCachedData("STYPE");
            final Hashtable<String, String> hashtable4 = new Hashtable<String, String>();
            for (int k = 0; k < array6.length; ++k) {
                final String[] split3 = array6[k].split(":");
                if (split3.length > 1) {
                    hashtable4.put(split3[0], split3[1]);
                }
            }
            TPParameters.getInstance().setSTYPE(hashtable4);
        }
        if (itpLoginHelper.checkAccountFormat("CAEX")) {
            instance.setCaex(((String[])itpLoginHelper.getCachedData("CAEX"))[0].equals("Y"));
        }
        else {
            instance.setCaex(false);
        }
        if (itpLoginHelper.checkAccountFormat("TWGETCA")) {
            instance.setTwGetCa(((String[])itpLoginHelper.getCachedData("TWGETCA"))[0].equals("Y"));
        }
        else {
            instance.setTwGetCa(false);
        }
        if (itpLoginHelper.checkAccountFormat("OPENCA")) {
            instance.setOpenCA(((String[])itpLoginHelper.getCachedData("OPENCA"))[0].equals("Y"));
        }
        else {
            instance.setOpenCA(false);
        }
        if (itpLoginHelper.checkAccountFormat("MAIL_CENTER_DEFAULT")) {
            instance.setMailCenterDefault(((String[])itpLoginHelper.getCachedData("MAIL_CENTER_DEFAULT"))[0]);
        }
        else {
            // MAIL_CENTER_DEFAULT defaults to "01" and ACTION_CALLBACK_MODE to 2 when absent.
            instance.setMailCenterDefault("01");
        }
        if (itpLoginHelper.checkAccountFormat("ACTION_CALLBACK_MODE")) {
            instance.AC_Mode = Integer.parseInt(((String[])itpLoginHelper.getCachedData("ACTION_CALLBACK_MODE"))[0]);
        }
        else {
            instance.AC_Mode = 2;
        }
        if (itpLoginHelper.checkAccountFormat("CAPW")) {
            instance.setCapw(((String[])itpLoginHelper.getCachedData("CAPW"))[0].equals("Y"));
        }
        else {
            instance.setCapw(false);
        }
        if (itpLoginHelper.checkAccountFormat("MAM_CAP")) {
            instance.setMamCap(((String[])itpLoginHelper.getCachedData("MAM_CAP"))[0].equals("Y"));
        }
        else {
            instance.setMamCap(false);
        }
        if (itpLoginHelper.checkAccountFormat("PWDMD5")) {
            instance.setPWDMD5(((String[])itpLoginHelper.getCachedData("PWDMD5"))[0].equals("Y"));
        }
        else {
            instance.setPWDMD5(false);
        }
        if (itpLoginHelper.checkAccountFormat("RE_QUERY")) {
            instance.setReQueryFunc(((String[])itpLoginHelper.getCachedData("RE_QUERY"))[0]);
        }
        if (itpLoginHelper.checkAccountFormat("activeDefault")) {
            instance.setTradeFlagsArray((String[])itpLoginHelper.getCachedData("activeDefault"));
        }
        if (itpLoginHelper.checkAccountFormat("CATYPE")) {
            instance.setCaType(((String[])itpLoginHelper.getCachedData("CATYPE"))[0]);
        }
        if (itpLoginHelper.checkAccountFormat("LOGIN_7005")) {
            instance.setLogin7005(((String[])itpLoginHelper.getCachedData("LOGIN_7005"))[0].equals("Y"));
        }
        else {
            instance.setLogin7005(false);
        }
        if (itpLoginHelper.checkAccountFormat("LOGIN_7005_MODE")) {
            instance.Login_7005_Mode = Integer.parseInt(((String[])itpLoginHelper.getCachedData("LOGIN_7005_MODE"))[0]);
        }
        if (itpLoginHelper.checkAccountFormat("FO_POPULAR")) {
            instance.setFoPopular(((String[])itpLoginHelper.getCachedData("FO_POPULAR"))[0].equals("Y"));
        }
        if (itpLoginHelper.checkAccountFormat("FO_TOUCH")) {
            instance.setFoTouch(((String[])itpLoginHelper.getCachedData("FO_TOUCH"))[0].equals("Y"));
        }
        if (itpLoginHelper.checkAccountFormat("PNUM")) {
            instance.setPNUM(((String[])itpLoginHelper.getCachedData("PNUM"))[0].equals("Y"));
        }
        else {
            instance.setPNUM(false);
        }
        if (itpLoginHelper.checkAccountFormat("SIGNSPACE")) {
            instance.setSignSpace(((String[])itpLoginHelper.getCachedData("SIGNSPACE"))[0].equals("Y"));
        }
        else {
            instance.setSignSpace(false);
        }
        if (itpLoginHelper.checkAccountFormat("NewCGGK")) {
            instance.setNewCgGk(((String[])itpLoginHelper.getCachedData("NewCGGK"))[0].equals("Y"));
        }
        else {
            instance.setNewCgGk(false);
        }
        // One listed product ID always gets KPTPWD set to 1, whatever the cached settings say.
        if (prodID.equals("SUN")) {
            TPParameters.getInstance().setKPTPWD(1);
        }
        if (itpLoginHelper.checkAccountFormat("TWCA_GENKEY")) {
            instance.setTwcaGenkey(((String[])itpLoginHelper.getCachedData("TWCA_GENKEY"))[0].equals("Y"));
        }
        else {
            instance.setTwcaGenkey(false);
        }
        if (itpLoginHelper.checkAccountFormat("TWCA_REG")) {
            instance.setTwcaReg(((String[])itpLoginHelper.getCachedData("TWCA_REG"))[0].equals("Y"));
        }
        if (itpLoginHelper.checkAccountFormat("KEEP_LOGIN_PW")) {
            instance.setKeepLoginPw(((String[])itpLoginHelper.getCachedData("KEEP_LOGIN_PW"))[0].equals("Y"));
        }
        if (itpLoginHelper.checkAccountFormat("CA_ACTIVE_MSG")) {
            instance.setCaActiveMsg(((String[])itpLoginHelper.getCachedData("CA_ACTIVE_MSG"))[0].equals("Y"));
        }
        if (itpLoginHelper.checkAccountFormat("VOICE_ORDER_NAME")) {
            instance.setVoiceOrderName((String[])itpLoginHelper.getCachedData("VOICE_ORDER_NAME"));
        }
        if (itpLoginHelper.checkAccountFormat("VOICE_ORDER_TEL")) {
            instance.setVoiceOrderTel((String[])itpLoginHelper.getCachedData("VOICE_ORDER_TEL"));
        }
        if (itpLoginHelper.checkAccountFormat("SERVICE_SETUP_TEL")) {
            instance.setServiceSetupTel(((String[])itpLoginHelper.getCachedData("SERVICE_SETUP_TEL"))[0]);
        }
        if (itpLoginHelper.checkAccountFormat("LOGIN_OPTION_DATA")) {
            instance.setLoginOptionData((String[])itpLoginHelper.getCachedData("LOGIN_OPTION_DATA"));
        }
        if (itpLoginHelper.checkAccountFormat("HIDE_ACC_QUERY")) {
            instance.setHideAccQuery((String[])itpLoginHelper.getCachedData("HIDE_ACC_QUERY"));
        }
        if (itpLoginHelper.checkAccountFormat("ACCOUNT_AUTO_REQUERY")) {
            instance.setAccountAutoRequery((String[])itpLoginHelper.getCachedData("ACCOUNT_AUTO_REQUERY"));
        }
        if (itpLoginHelper.checkAccountFormat("KEEP_ORDER")) {
            instance.setKeepOrder(((String[])itpLoginHelper.getCachedData("KEEP_ORDER"))[0].equals("Y"));
        }
        if (itpLoginHelper.checkAccountFormat("TWCA_SINGLE")) {
            instance.setTwcaSingle(((String[])itpLoginHelper.getCachedData("TWCA_SINGLE"))[0].equals("Y"));
        }
        if (itpLoginHelper.checkAccountFormat("ACTIVE_MSG_ORDER")) {
            instance.setActiveMsgOrder(((String[])itpLoginHelper.getCachedData("ACTIVE_MSG_ORDER"))[0].equals("Y"));
        }
        if (itpLoginHelper.checkAccountFormat("ACTIVE_MSG_DEAL")) {
            instance.setActiveMsgDeal(((String[])itpLoginHelper.getCachedData("ACTIVE_MSG_DEAL"))[0].equals("Y"));
        }
        if (itpLoginHelper.checkAccountFormat("AC_SEQUENCE")) {
            instance.setAcSequence(((String[])itpLoginHelper.getCachedData("AC_SEQUENCE"))[0].equals("Y"));
        }
        if (itpLoginHelper.checkAccountFormat("ACC_QUERY_SAVE")) {
            instance.setAccQuerySave((String[])itpLoginHelper.getCachedData("ACC_QUERY_SAVE"));
        }
        if (itpLoginHelper.checkAccountFormat("ORDER_STOP_MARKETTYPE")) {
            instance.setOrderStopMarketType((String[])itpLoginHelper.getCachedData("ORDER_STOP_MARKETTYPE"));
        }
        if (itpLoginHelper.checkAccountFormat("PW_RULE")) {
            instance.setPwRule(((String[])itpLoginHelper.getCachedData("PW_RULE"))[0]);
        }
        if (itpLoginHelper.checkAccountFormat("STOCK_HIDE_INPUT")) {
            instance.setStockHideInput(((String[])itpLoginHelper.getCachedData("STOCK_HIDE_INPUT"))[0].equals("Y"));
        }
        if (itpLoginHelper.checkAccountFormat("EOORDER_USE_TPPW")) {
            instance.setEoUseTpwd(((String[])itpLoginHelper.getCachedData("EOORDER_USE_TPPW"))[0].equals("Y"));
        }
        if (itpLoginHelper.checkAccountFormat("ORDER_SETUP_ENABLE")) {
            instance.setOrderSetupEnable((String[])itpLoginHelper.getCachedData("ORDER_SETUP_ENABLE"));
        }
        if (itpLoginHelper.checkAccountFormat("ORDER_SETUP_PARAM")) {
            instance.setOrderSetupParam((String[])itpLoginHelper.getCachedData("ORDER_SETUP_PARAM"));
        }
        if (itpLoginHelper.checkAccountFormat("MARGIN_TYPE_ENABLE")) {
            instance.setMarginTypeEnable((String[])itpLoginHelper.getCachedData("MARGIN_TYPE_ENABLE"));
        }
        if (itpLoginHelper.checkAccountFormat("MARGIN_TYPE_PARAM")) {
            instance.setMarginTypeParam((String[])itpLoginHelper.getCachedData("MARGIN_TYPE_PARAM"));
        }
        if (itpLoginHelper.checkAccountFormat("ACCOUNT_TRADEMENU")) {
            instance.setAccountTradeMenu(((String[])itpLoginHelper.getCachedData("ACCOUNT_TRADEMENU"))[0].equals("Y"));
        }
        if (itpLoginHelper.checkAccountFormat("CA_GENKEY_INPUT_MODE")) {
            instance.setCaGenkeyInputMode(Integer.parseInt(((String[])itpLoginHelper.getCachedData("CA_GENKEY_INPUT_MODE"))[0]));
        }
        if (itpLoginHelper.checkAccountFormat("CA_PW_INPUT_TYPE")) {
            instance.setCaPwInputType(Integer.parseInt(((String[])itpLoginHelper.getCachedData("CA_PW_INPUT_TYPE"))[0]));
        }
        if (itpLoginHelper.checkAccountFormat("LOGIN_TRY_URL")) {
            instance.setLoginTryUrl(((String[])itpLoginHelper.getCachedData("LOGIN_TRY_URL"))[0]);
        }
        if (itpLoginHelper.checkAccountFormat("LOGIN_TRY_SHOW")) {
            instance.setLoginTryShow(((String[])itpLoginHelper.getCachedData("LOGIN_TRY_SHOW"))[0].equals("Y"));
        }
        if (itpLoginHelper.checkAccountFormat("DAY_TRADE_MSG_BY_SYMB")) {
            instance.setShowMsgBySymbol(((String[])itpLoginHelper.getCachedData("DAY_TRADE_MSG_BY_SYMB"))[0].equals("Y"));
        }
        if (itpLoginHelper.checkAccountFormat("FSCA_GENKEY_MODE")) {
            final int parseInt = Integer.parseInt(((String[])itpLoginHelper.getCachedData("FSCA_GENKEY_MODE"))[0]);
            instance.setFscaGenkeyMode(parseInt);
            // A mode of 3 turns the upload button state on; the BTN_CAUPLOAD_STATE key further
            // down runs later and replaces this when present.
            if (parseInt == 3) {
                instance.BTN_CAUPLOAD_STATE = true;
            }
        }
        if (itpLoginHelper.checkAccountFormat("FSCA_GENKEY_HASH")) {
            instance.setFscaGenkeyHash(Integer.parseInt(((String[])itpLoginHelper.getCachedData("FSCA_GENKEY_HASH"))[0]));
        }
        if (itpLoginHelper.checkAccountFormat("SHOW_DAYTRADE_IN_CONFIRM")) {
            instance.setShowDayTradeInConfirm(((String[])itpLoginHelper.getCachedData("SHOW_DAYTRADE_IN_CONFIRM"))[0].equals("Y"));
        }
        if (itpLoginHelper.checkAccountFormat("DAYTRADE_MSG_IN_CONFIRM")) {
            instance.setDayTradeMsgInConfirm(((String[])itpLoginHelper.getCachedData("DAYTRADE_MSG_IN_CONFIRM"))[0]);
        }
        if (itpLoginHelper.checkAccountFormat("CA_BIRTHDAY")) {
            instance.setCaBirthday(((String[])itpLoginHelper.getCachedData("CA_BIRTHDAY"))[0].equals("Y"));
        }
        if (itpLoginHelper.checkAccountFormat("CERT")) {
            TPParameters.getInstance().setCERT64(((String[])itpLoginHelper.getCachedData("CERT"))[0].equals("Y"));
        }
        if (itpLoginHelper.checkAccountFormat("setCA_KEY_SIZE_2048")) {
            // "Y" gives a 2048-bit key size, any other value 1024; an absent key leaves the size
            // unchanged.
            instance.setCaKeySize(((String[])itpLoginHelper.getCachedData("setCA_KEY_SIZE_2048"))[0].equals("Y") ? 2048 : 1024);
        }
        if (itpLoginHelper.checkAccountFormat("set_MLS_KPPARAM")) {
            // "Y" gives KPPARAM 1, any other value 0.
            TPParameters.getInstance().setKPPARAM(((String[])itpLoginHelper.getCachedData("set_MLS_KPPARAM"))[0].equals("Y") ? 1 : 0);
        }
        if (itpLoginHelper.checkAccountFormat("set_SUN_IntoInputOrderMode")) {
            instance.setIntoInputOrderMode(((String[])itpLoginHelper.getCachedData("set_SUN_IntoInputOrderMode"))[0].equals("Y"));
        }
        if (itpLoginHelper.checkAccountFormat("HNS_FC_URL")) {
            instance.setHnsFcUrl(((String[])itpLoginHelper.getCachedData("HNS_FC_URL"))[0]);
        }
        if (itpLoginHelper.checkAccountFormat("HNS_ECounter_URL")) {
            instance.setHnsECounterUrl(((String[])itpLoginHelper.getCachedData("HNS_ECounter_URL"))[0]);
        }
        if (itpLoginHelper.checkAccountFormat("TWCA_GENKEY_LOGINPW")) {
            instance.setTwcaGenkeyLoginPw(((String[])itpLoginHelper.getCachedData("TWCA_GENKEY_LOGINPW"))[0].equals("Y"));
        }
        if (itpLoginHelper.checkAccountFormat("TWCA_GENKEY_LOGINPW_BIRTHDAY")) {
            instance.setTwcaGenkeyLoginPwBirthday(((String[])itpLoginHelper.getCachedData("TWCA_GENKEY_LOGINPW_BIRTHDAY"))[0].equals("Y"));
        }
        if (itpLoginHelper.checkAccountFormat("AutoGetCA")) {
            instance.setAutoGetCA(((String[])itpLoginHelper.getCachedData("AutoGetCA"))[0].equals("Y"));
        }
        if (itpLoginHelper.checkAccountFormat("BTN_CADEL_STATE")) {
            instance.setBtnCadelState(((String[])itpLoginHelper.getCachedData("BTN_CADEL_STATE"))[0].equals("Y"));
        }
        if (itpLoginHelper.checkAccountFormat("BTN_CAUPLOAD_STATE")) {
            instance.BTN_CAUPLOAD_STATE = ((String[])itpLoginHelper.getCachedData("BTN_CAUPLOAD_STATE"))[0].equals("Y");
        }
        if (itpLoginHelper.checkAccountFormat("FSCA_UPLOAD_PassLengthLimit")) {
            instance.FSCA_UPLOAD_PassLengthLimit = Integer.parseInt(((String[])itpLoginHelper.getCachedData("FSCA_UPLOAD_PassLengthLimit"))[0]);
        }
        if (itpLoginHelper.checkAccountFormat("BTN_CADOWNLOAD_STATE")) {
            instance.BTN_CADOWNLOAD_STATE = ((String[])itpLoginHelper.getCachedData("BTN_CADOWNLOAD_STATE"))[0].equals("Y");
        }
        if (itpLoginHelper.checkAccountFormat("CA_CHANGE_PWD_ENABLE")) {
            instance.setCaChangePwdEnable(((String[])itpLoginHelper.getCachedData("CA_CHANGE_PWD_ENABLE"))[0].equals("Y"));
        }
        if (itpLoginHelper.checkAccountFormat("USE_NEW_FSCA_DB")) {
            instance.setUseNewFscaDb(((String[])itpLoginHelper.getCachedData("USE_NEW_FSCA_DB"))[0].equals("Y"));
        }
        if (itpLoginHelper.checkAccountFormat("FIRST_SELL_FLAG")) {
            instance.setFirstSellFlag(((String[])itpLoginHelper.getCachedData("FIRST_SELL_FLAG"))[0].equals("Y"));
        }
        if (itpLoginHelper.checkAccountFormat("FIRST_BUY_FLAG")) {
            instance.setFirstBuyFlag(((String[])itpLoginHelper.getCachedData("FIRST_BUY_FLAG"))[0].equals("Y"));
        }
        if (itpLoginHelper.checkAccountFormat("LOGIN_OPEN_APP")) {
            instance.setLoginOpenApp(((String[]) itpLoginHelper.getCachedData("LOGIN_OPEN_APP"))[0].equals("Y"));
        }
        if (itpLoginHelper.checkAccountFormat("FORCE_FIRST_SELL_FLAG")) {
            instance.setForceFirstSellFlag(((String[])itpLoginHelper.getCachedData("FORCE_FIRST_SELL_FLAG"))[0].equals("Y"));
        }
        if (itpLoginHelper.checkAccountFormat("DAY_TRADE_FIRSTSELL_PIC")) {
            instance.setDayTradeFirstSellPic(((String[])itpLoginHelper.getCachedData("DAY_TRADE_FIRSTSELL_PIC"))[0]);
        }
        if (itpLoginHelper.checkAccountFormat("DAY_TRADE_PIC")) {
            instance.setDayTradePic(((String[])itpLoginHelper.getCachedData("DAY_TRADE_PIC"))[0]);
        }
        if (itpLoginHelper.checkAccountFormat("DAY_TRADE_ANOTHER_TEXT")) {
            instance.setDayTradeAnotherText(((String[])itpLoginHelper.getCachedData("DAY_TRADE_ANOTHER_TEXT"))[0].equals("Y"));
        }
        if (itpLoginHelper.checkAccountFormat("SHOW_FIRST_SELL_ALERT")) {
            instance.setShowFirstSellAlert(((String[])itpLoginHelper.getCachedData("SHOW_FIRST_SELL_ALERT"))[0].equals("Y"));
        }
        if (itpLoginHelper.checkAccountFormat("SHOW_FIRST_BUY_ALERT")) {
            instance.setShowFirstBuyAlert(((String[])itpLoginHelper.getCachedData("SHOW_FIRST_BUY_ALERT"))[0].equals("Y"));
        }
        if (itpLoginHelper.checkAccountFormat("NewCGNoGK")) {
            // NewCGNoGK forces useNewFscaDb to true whatever its value, overriding the earlier
            // USE_NEW_FSCA_DB block.
            instance.setNewCgNoGk(((String[])itpLoginHelper.getCachedData("NewCGNoGK"))[0].equals("Y"));
            instance.setUseNewFscaDb(true);
        }
        if (itpLoginHelper.checkAccountFormat("CHT_CA_GK")) {
            instance.setChtca(((String[])itpLoginHelper.getCachedData("CHT_CA_GK"))[0].equals("Y"));
        }
        if (itpLoginHelper.checkAccountFormat("CHT_CA_NOGK")) {
            instance.isCHTCANOGK = ((String[])itpLoginHelper.getCachedData("CHT_CA_NOGK"))[0].equals("Y");
        }
        if (itpLoginHelper.checkAccountFormat("TW_GENKEY_ACCOUNT_HIDE")) {
            instance.setTwGenkeyAccountHide(((String[])itpLoginHelper.getCachedData("TW_GENKEY_ACCOUNT_HIDE"))[0].equals("Y"));
        }
        else {
            instance.setTwGenkeyAccountHide(false);
        }
        if (itpLoginHelper.checkAccountFormat("GO_SAVE_TEMP")) {
            instance.setGoSaveTemp(((String[])itpLoginHelper.getCachedData("GO_SAVE_TEMP"))[0].equals("Y"));
        }
        else {
            instance.setGoSaveTemp(false);
        }
        if (itpLoginHelper.checkAccountFormat("MULTI_ACCOUNTS_MAX")) {
            // MULTI_ACCOUNTS_MAX defaults to 5 when absent; a non-numeric value makes
            // Integer.valueOf throw.
            instance.setMultiAccountsMax(Integer.valueOf(((String[])itpLoginHelper.getCachedData("MULTI_ACCOUNTS_MAX"))[0]));
        }
        else {
            instance.setMultiAccountsMax(5);
        }
        if (itpLoginHelper.checkAccountFormat("DELETE_OVER_MAX_ACCOUNTS")) {
            instance.setDeleteOverMaxAccounts(((String[])itpLoginHelper.getCachedData("DELETE_OVER_MAX_ACCOUNTS"))[0].equals("Y"));
        }
        else {
            instance.setDeleteOverMaxAccounts(false);
        }
        if (itpLoginHelper.checkAccountFormat("MAP_VERSION_V3")) {
            instance.isV3Map = ((String[])itpLoginHelper.getCachedData("MAP_VERSION_V3"))[0].equals("Y");
        }
        else {
            instance.isV3Map = false;
        }
        if (true == itpLoginHelper.checkAccountFormat("SUBSCRIPTION_CAAPPLY")) {
            instance.subscription_caaply = ((String[])itpLoginHelper.getCachedData("SUBSCRIPTION_CAAPPLY"))[0].equals("Y");
        }
        else {
            instance.subscription_caaply = false;
        }
        if (true == itpLoginHelper.checkAccountFormat("GOtrim")) {
            instance.isTrimZero = ((String[])itpLoginHelper.getCachedData("GOtrim"))[0].equals("Y");
        }
        else {
            instance.isTrimZero = false;
        }
        if (true == itpLoginHelper.checkAccountFormat("SHOW_LOGIN_PW")) {
            instance.isPwShow = ((String[])itpLoginHelper.getCachedData("SHOW_LOGIN_PW"))[0].equals("Y");
        }
        else {
            instance.isPwShow = false;
        }
        if (true == itpLoginHelper.checkAccountFormat("SHOW_ORDER_PW")) {
            instance.isOrderPwShow = ((String[])itpLoginHelper.getCachedData("SHOW_ORDER_PW"))[0].equals("Y");
        }
        else {
            instance.isOrderPwShow = false;
        }
        if (itpLoginHelper.checkAccountFormat("ESTIMATEDCOST")) {
            instance.isEstimateCost = ((String[])itpLoginHelper.getCachedData("ESTIMATEDCOST"))[0].equals("Y");
        }
        if (itpLoginHelper.checkAccountFormat("LOGIN_PW_LIMIT")) {
            instance.LOGIN_PW_LIMIT = ((String[])itpLoginHelper.getCachedData("LOGIN_PW_LIMIT"))[0].equals("Y");
        }
        if (itpLoginHelper.checkAccountFormat("LOGIN_PW_LIMIT_MIN")) {
            instance.LOGIN_PW_LIMIT_MIN = Integer.valueOf(((String[])itpLoginHelper.getCachedData("LOGIN_PW_LIMIT_MIN"))[0]);
        }
        if (itpLoginHelper.checkAccountFormat("LOGIN_PW_LIMIT_MAX")) {
            instance.LOGIN_PW_LIMIT_MAX = Integer.valueOf(((String[])itpLoginHelper.getCachedData("LOGIN_PW_LIMIT_MAX"))[0]);
        }
        if (itpLoginHelper.checkAccountFormat("isW7006")) {
            instance.isW7006 = ((String[])itpLoginHelper.getCachedData("isW7006"))[0].equals("Y");
        }
        else {
            instance.isW7006 = false;
        }
        if (itpLoginHelper.checkAccountFormat("FUNTINVEST_ENABLE")) {
            instance.FUNTINVEST_ENABLE = ((String[])itpLoginHelper.getCachedData("FUNTINVEST_ENABLE"))[0].equals("Y");
        }
        else {
            instance.FUNTINVEST_ENABLE = false;
        }
        if (itpLoginHelper.checkAccountFormat("PAY_EXPLAIN")) {
            instance.isPayExplain = ((String[])itpLoginHelper.getCachedData("PAY_EXPLAIN"))[0].equals("Y");
        }
        else {
            instance.isPayExplain = false;
        }
        if (itpLoginHelper.checkAccountFormat("USE_W9907_SYNC")) {
            instance.isUSE_W9907_SYNC = ((String[])itpLoginHelper.getCachedData("USE_W9907_SYNC"))[0].equals("Y");
        }
        if (itpLoginHelper.checkAccountFormat("USE_W9907_AUTOSYNC")) {
            instance.isUSE_W9907_AUTOSYNC = ((String[])itpLoginHelper.getCachedData("USE_W9907_AUTOSYNC"))[0].equals("Y");
        }
        if (itpLoginHelper.checkAccountFormat("IS_ETF_GROUP")) {
            instance.is_ETF_Goup = ((String[])itpLoginHelper.getCachedData("IS_ETF_GROUP"))[0].equals("Y");
        }
        else {
            instance.is_ETF_Goup = false;
        }
        if (itpLoginHelper.checkAccountFormat("isShowMPMsg")) {
            instance.isShowMPMsg = ((String[])itpLoginHelper.getCachedData("isShowMPMsg"))[0].equals("Y");
        }
        else {
            instance.isShowMPMsg = false;
        }
        if (itpLoginHelper.checkAccountFormat("SCREEN_ON")) {
            instance.SCREEN_ON = ((String[])itpLoginHelper.getCachedData("SCREEN_ON"))[0].equals("Y");
        }
        else {
            // SCREEN_ON defaults to true when absent.
            instance.SCREEN_ON = true;
        }
        if (itpLoginHelper.checkAccountFormat("CTY_SIGN_ONLINE_URL")) {
            instance.setCtySignOnlineUrl(((String[])itpLoginHelper.getCachedData("CTY_SIGN_ONLINE_URL"))[0]);
        }
        if (itpLoginHelper.checkAccountFormat("CTY_EDIT_PROFILE_URL")) {
            instance.setCtyEditProfileUrl(((String[])itpLoginHelper.getCachedData("CTY_EDIT_PROFILE_URL"))[0]);
        }
        if (itpLoginHelper.checkAccountFormat("CTY_ORDER_SERVICE_URL")) {
            instance.setCtyOrderServiceUrl(((String[])itpLoginHelper.getCachedData("CTY_ORDER_SERVICE_URL"))[0]);
        }
        if (itpLoginHelper.checkAccountFormat("ESUN_MAM")) {
            instance.setEsunMam(((String[])itpLoginHelper.getCachedData("ESUN_MAM"))[0].equals("Y"));
        }
        if (itpLoginHelper.checkAccountFormat("ESUN_NewsUrl")) {
            instance.setEsunNewsUrl(((String[])itpLoginHelper.getCachedData("ESUN_NewsUrl"))[0]);
        }
        if (itpLoginHelper.checkAccountFormat("ESUN_forgetMPUrl")) {
            instance.setEsunForgetMpUrl(((String[])itpLoginHelper.getCachedData("ESUN_forgetMPUrl"))[0]);
        }
        if (itpLoginHelper.checkAccountFormat("ESTIMATEDSETTING")) {
            // ESTIMATEDSETTING needs at least 10 entries: [0] is a decimal charge (e.g.
            // "0.001425"), [1] the integer minimum (e.g. "20"), and [2]..[9] fill
            // estimateSetting[0]..[7]. Fewer entries, or a non-numeric one, throw.
            instance.charge = Double.parseDouble(((String[])itpLoginHelper.getCachedData("ESTIMATEDSETTING"))[0]);
            instance.MinCharge = Integer.parseInt(((String[])itpLoginHelper.getCachedData("ESTIMATEDSETTING"))[1]);
            for (int n5 = 2; n5 < 10; ++n5) {
                instance.estimateSetting[n5 - 2] = Integer.parseInt(((String[])itpLoginHelper.getCachedData("ESTIMATEDSETTING"))[n5]);
            }
        }
        if (itpLoginHelper.checkAccountFormat("FORCECLEANGOFAULT")) {
            instance.forceCleanGOFault = ((String[])itpLoginHelper.getCachedData("FORCECLEANGOFAULT"))[0].equals("Y");
        }
        if (true == itpLoginHelper.checkAccountFormat("ORDER_PASSWORD_STATUS_CHANGE")) {
            instance.isORDER_PASSWORD_STATUS_CHANGE = ((String[])itpLoginHelper.getCachedData("ORDER_PASSWORD_STATUS_CHANGE"))[0].equals("Y");
        }
        else {
            instance.isORDER_PASSWORD_STATUS_CHANGE = false;
        }
        if (true == itpLoginHelper.checkAccountFormat("ROC_CA_BIRTHDAY")) {
            instance.isROC_CA_BIRTHDAY = ((String[])itpLoginHelper.getCachedData("ROC_CA_BIRTHDAY"))[0].equals("Y");
        }
        else {
            instance.isROC_CA_BIRTHDAY = false;
        }
        if (true == itpLoginHelper.checkAccountFormat("GET_NEWS_COUNT")) {
            instance.getNewsCount = Integer.valueOf(((String[])itpLoginHelper.getCachedData("GET_NEWS_COUNT"))[0]);
        }
        if (true == itpLoginHelper.checkAccountFormat("FBS_INFO")) {
            instance.setFbsInfo(((String[])itpLoginHelper.getCachedData("FBS_INFO"))[0].equals("Y"));
        }
        else {
            instance.setFbsInfo(false);
        }
        if (true == itpLoginHelper.checkAccountFormat("PRS_INFO")) {
            instance.setPRSInfo(((String[])itpLoginHelper.getCachedData("PRS_INFO"))[0].equals("Y"));
        }
        else {
            instance.setPRSInfo(false);
        }
        if (true == itpLoginHelper.checkAccountFormat("FSCA_STATE")) {
            instance.isFSCAState = ((String[])itpLoginHelper.getCachedData("FSCA_STATE"))[0].equals("Y");
        }
        else {
            instance.isFSCAState = false;
        }
        if (true == itpLoginHelper.checkAccountFormat("LONG_TOUCH_SHOW_PW")) {
            instance.isLongTouchShowPw = ((String[])itpLoginHelper.getCachedData("LONG_TOUCH_SHOW_PW"))[0].equals("Y");
        }
        else {
            instance.isLongTouchShowPw = false;
        }
        if (itpLoginHelper.checkAccountFormat("showPersonalInfo")) {
            instance.showPersonalInfo = ((String[])itpLoginHelper.getCachedData("showPersonalInfo"))[0].equals("Y");
        }
        else {
            instance.showPersonalInfo = false;
        }
        if (itpLoginHelper.checkAccountFormat("isOnlyShowPersonalInfo")) {
            instance.isOnlyShowPersonalInfo = ((String[])itpLoginHelper.getCachedData("isOnlyShowPersonalInfo"))[0].equals("Y");
        }
        else {
            instance.isOnlyShowPersonalInfo = false;
        }
        if (itpLoginHelper.checkAccountFormat("hideUnusePersonalList")) {
            instance.hideUnusePersonalList = ((String[])itpLoginHelper.getCachedData("hideUnusePersonalList"))[0].equals("Y");
        }
        else {
            instance.hideUnusePersonalList = false;
        }
        if (itpLoginHelper.checkAccountFormat("isUpdateGenkeyBirthday")) {
            instance.isUpdateGenkeyBirthday = ((String[])itpLoginHelper.getCachedData("isUpdateGenkeyBirthday"))[0].equals("Y");
        }
        else {
            instance.isUpdateGenkeyBirthday = false;
        }
        if (itpLoginHelper.checkAccountFormat("isFirst_ETF_limit")) {
            instance.isFirst_ETF_limit = ((String[])itpLoginHelper.getCachedData("isFirst_ETF_limit"))[0].equals("Y");
        }
        else {
            instance.isFirst_ETF_limit = false;
        }
        if (itpLoginHelper.checkAccountFormat("isMessageAddAccount")) {
            instance.isMessageAddAccount = ((String[])itpLoginHelper.getCachedData("isMessageAddAccount"))[0].equals("Y");
        }
        else {
            instance.isMessageAddAccount = false;
        }
        if (itpLoginHelper.checkAccountFormat("isActiveBackNew")) {
            instance.isActiveBackNew = ((String[])itpLoginHelper.getCachedData("isActiveBackNew"))[0].equals("Y");
        }
        else {
            instance.isActiveBackNew = false;
        }
        if (itpLoginHelper.checkAccountFormat("showWarrantOrderAlert")) {
            Properties.getInstance().autoLogin = ((String[])itpLoginHelper.getCachedData("showWarrantOrderAlert"))[0].equals("Y");
        }
        if (itpLoginHelper.checkAccountFormat("warrantProductTypeCode")) {
            Properties.getInstance().cookies = (String[])itpLoginHelper.getCachedData("warrantProductTypeCode");
        }
        if (itpLoginHelper.checkAccountFormat("OPEN_SUBBROKAGER_BEST_BIDASK")) {
            Properties.getInstance().useHttps = ((String[])itpLoginHelper.getCachedData("OPEN_SUBBROKAGER_BEST_BIDASK"))[0].equals("Y");
        }
        if (itpLoginHelper.checkAccountFormat("RELOAD_ACTIVEMSG_PAGE_FUNCID")) {
            final String[] hosts = (String[])itpLoginHelper.getCachedData("RELOAD_ACTIVEMSG_PAGE_FUNCID");
            if (hosts != null && hosts.length > 0) {
                Properties.getInstance().setHosts(hosts);
            }
        }
        if (itpLoginHelper.checkAccountFormat("isXOREncrypt")) {
            // Only "Y" calls applyXorEncrypt; other values and an absent key do nothing here.
            if (((String[])itpLoginHelper.getCachedData("isXOREncrypt"))[0].equals("Y")) {
                instance.applyXorEncrypt(context);
            }
        }
        if (itpLoginHelper.checkAccountFormat("isPassMothed")) {
            if (((String[])itpLoginHelper.getCachedData("isPassMothed"))[0].equals("Y")) {
                instance.setPassMethod(true);
            }
        }
        // Compared ignoring case, so "y" also enables the merge; an empty value and an absent key
        // both set it false.
        if (itpLoginHelper.checkAccountFormat("MergeOMark2EMark")) {
            final String s = ((String[])itpLoginHelper.getCachedData("MergeOMark2EMark"))[0];
            if (!TextUtils.isEmpty(s)) {
                ACCInfo.getInstance().isMergeOverseasFutureAndOptionList = s.equalsIgnoreCase("Y");
            }
            else {
                ACCInfo.getInstance().isMergeOverseasFutureAndOptionList = false;
            }
        }
        else {
            ACCInfo.getInstance().isMergeOverseasFutureAndOptionList = false;
        }
        if (itpLoginHelper.checkAccountFormat("PREVENT_FAST_CLICK_INTERVAL")) {
            final String s2 = (String)itpLoginHelper.getCachedData("PREVENT_FAST_CLICK_INTERVAL");
            // A null or empty value falls back to 1000; a present key whose value is neither a
            // number nor empty makes parseInt throw.
            if (s2 != null && !s2.equals("")) {
                ACCInfo.getInstance().setPreventFastClickInterval(Integer.parseInt(s2));
            }
            else {
                ACCInfo.getInstance().setPreventFastClickInterval(1000);
            }
        }
        // "Y" enables vote debug; a present key with another value leaves it unchanged, and an
        // absent key disables it.
        if (itpLoginHelper.checkAccountFormat("isVoteDebug")) {
            if (((String[]) itpLoginHelper.getCachedData("isVoteDebug"))[0].equals("Y")) {
                instance.setVoteDebug(true);
            }
        } else {
            instance.setVoteDebug(false);
        }
        // isShowCustomList and isShowSOTradeLoanInfo can only be turned off here, by an explicit
        // "N"; isAccountsToPersonalInfo can only be turned on, by "Y".
        if (itpLoginHelper.checkAccountFormat("isShowCustomList") && ((String[])itpLoginHelper.getCachedData("isShowCustomList"))[0].equals("N")) {
            instance.isShowCustomList = false;
        }
        if (itpLoginHelper.checkAccountFormat("dateShowMode")) {
            instance.dateShowMode = Integer.valueOf(((String[])itpLoginHelper.getCachedData("dateShowMode"))[0]);
        }
        if (itpLoginHelper.checkAccountFormat("isShowSOTradeLoanInfo") && ((String[])itpLoginHelper.getCachedData("isShowSOTradeLoanInfo"))[0].equals("N")) {
            instance.isShowSOTradeLoanInfo = false;
        }
        if (itpLoginHelper.checkAccountFormat("isAccountsToPersonalInfo") && ((String[])itpLoginHelper.getCachedData("isAccountsToPersonalInfo"))[0].equals("Y")) {
            instance.isAccountsToPersonalInfo = true;
        }
        if (itpLoginHelper.checkAccountFormat("ORDER_TEL")) {
            Properties.getInstance().token = ((String[])itpLoginHelper.getCachedData("ORDER_TEL"))[0];
        }
        if (itpLoginHelper.checkAccountFormat("StockDog_Declaration_Mode")) {
            Properties.getInstance().errorCode = ((String[]) itpLoginHelper.getCachedData("StockDog_Declaration_Mode"))[0];
        }
        if (itpLoginHelper.checkAccountFormat("SHOW_STOCK_MSG")) {
            Properties.getInstance().enableCache = ((String[])itpLoginHelper.getCachedData("SHOW_STOCK_MSG"))[0].equals("Y");
        }
        if (itpLoginHelper.checkAccountFormat("FINGER_TOUCH")) {
            instance.setMiriRex(((String[])itpLoginHelper.getCachedData("FINGER_TOUCH"))[0].equals("Y"));
        }
        if (itpLoginHelper.checkAccountFormat("BIOMETRIC")) {
            instance.setBiometric(((String[])itpLoginHelper.getCachedData("BIOMETRIC"))[0].equals("Y"));
        }
        if (itpLoginHelper.checkAccountFormat("PRODUCT_NAME")) {
            instance.setProductName(((String[])itpLoginHelper.getCachedData("PRODUCT_NAME"))[0]);
        }
        if (itpLoginHelper.checkAccountFormat("ORDER_VOICE")) {
            instance.setOrderVoice(((String[])itpLoginHelper.getCachedData("ORDER_VOICE"))[0].equals("Y"));
        }
        if (itpLoginHelper.checkAccountFormat("MOVE_OLD_CATALBE_TO_NEW_CATABLE")) {
            instance.setMoveOldCatalbeToNewCatable(((String[])itpLoginHelper.getCachedData("MOVE_OLD_CATALBE_TO_NEW_CATABLE"))[0].equals("Y"));
        }
        if (itpLoginHelper.checkAccountFormat("SYNC_ACCOUNTS_DATE_PERIOD")) {
            instance.setAccountSaveDatePeriod(((String[])itpLoginHelper.getCachedData("SYNC_ACCOUNTS_DATE_PERIOD"))[0].equals("Y"));
        }
        if (itpLoginHelper.checkAccountFormat("STOCK_ORDER_BUTTONS")) {
            instance.setStockOrderButtons(((String[])itpLoginHelper.getCachedData("STOCK_ORDER_BUTTONS"))[0].equals("Y"));
        }
        if (itpLoginHelper.checkAccountFormat("STOCK_FO_FUTURE_ORDER_BUTTONS")) {
            instance.setStockFoFutureOrderButtons(((String[])itpLoginHelper.getCachedData("STOCK_FO_FUTURE_ORDER_BUTTONS"))[0].equals("Y"));
        }
        if (itpLoginHelper.checkAccountFormat("STOCK_FO_OPTION_ORDER_BUTTONS")) {
            instance.setStockFoOptionOrderButtons(((String[])itpLoginHelper.getCachedData("STOCK_FO_OPTION_ORDER_BUTTONS"))[0].equals("Y"));
        }
        if (itpLoginHelper.checkAccountFormat("STOCK_EO_ORDER_BUTTONS")) {
            instance.setStockEoOrderButtons(((String[])itpLoginHelper.getCachedData("STOCK_EO_ORDER_BUTTONS"))[0].equals("Y"));
        }
        if (itpLoginHelper.checkAccountFormat("STOCK_GO_ORDER_BUTTONS")) {
            instance.setStockGoOrderButtons(((String[])itpLoginHelper.getCachedData("STOCK_GO_ORDER_BUTTONS"))[0].equals("Y"));
        }
        if (itpLoginHelper.checkAccountFormat("LOGIN_COMBINE_ACCOUNT_ID")) {
            instance.setLoginCombineAccountId(((String[])itpLoginHelper.getCachedData("LOGIN_COMBINE_ACCOUNT_ID"))[0].equals("Y"));
        }
        if (itpLoginHelper.checkAccountFormat("ACTIVE_POP_MSG")) {
            instance.setWelmeTraMsg(((String[])itpLoginHelper.getCachedData("ACTIVE_POP_MSG"))[0].equals("Y"));
        }
        if (itpLoginHelper.checkAccountFormat("ACTIVE_POP_MSG_DURATION")) {
            instance.setWelmeTraMsgDuration(Integer.valueOf(((String[])itpLoginHelper.getCachedData("ACTIVE_POP_MSG_DURATION"))[0]));
        }
        if (itpLoginHelper.checkAccountFormat("IS_SHOW_ALERT_ROOT_MSG")) {
            instance.setShowAlertRootMsg(((String[])itpLoginHelper.getCachedData("IS_SHOW_ALERT_ROOT_MSG"))[0].equals("Y"));
        }
        if (itpLoginHelper.checkAccountFormat("DEFAULT_AUTO_LOGOUT_INDEX")) {
            instance.setDefaultAutoLogoutIndex(Integer.valueOf(((String[])itpLoginHelper.getCachedData("DEFAULT_AUTO_LOGOUT_INDEX"))[0]));
        }
        if (itpLoginHelper.checkAccountFormat("AutoLogoutItem")) {
            instance.setAutoLogoutItem((String[])itpLoginHelper.getCachedData("AutoLogoutItem"));
        }
        if (itpLoginHelper.checkAccountFormat("AutoLogoutTime")) {
            // Each entry is parsed as a long, one per auto-logout item; a non-numeric entry throws
            // NumberFormatException.
            final String[] array8 = (String[])itpLoginHelper.getCachedData("AutoLogoutTime");
            final long[] autoLogoutTime = new long[array8.length];
            for (int n7 = 0; n7 < array8.length; ++n7) {
                autoLogoutTime[n7] = Long.parseLong(array8[n7]);
            }
            instance.setAutoLogoutTime(autoLogoutTime);
        }
        if (itpLoginHelper.checkAccountFormat("VOTE_WEB")) {
            instance.setVoteWeb(((String[]) itpLoginHelper.getCachedData("VOTE_WEB"))[0].equals("Y"));
        }
        if (itpLoginHelper.checkAccountFormat("VOTE_WEB_URL")) {
            // These two URLs are static fields of HttpUtility, so they change for every user of
            // that class, not just this ACCInfo.
            HttpUtility.Url_Tdcc_Web = ((String[]) itpLoginHelper.getCachedData("VOTE_WEB_URL"))[0];
        }
        if (itpLoginHelper.checkAccountFormat("VOTE_WEB_API")) {
            HttpUtility.Url_Tdcc = ((String[]) itpLoginHelper.getCachedData("VOTE_WEB_API"))[0];
        }
        if (itpLoginHelper.checkAccountFormat("SellStockForRepayment")) {
            instance.setHasSellStockForRepayment(((String[])itpLoginHelper.getCachedData("SellStockForRepayment"))[0].equals("Y"));
        }
        if (itpLoginHelper.checkAccountFormat("FBS_robot_url")) {
            instance.setFBSRobotUrl(((String[])itpLoginHelper.getCachedData("FBS_robot_url"))[0]);
        }
        if (itpLoginHelper.checkAccountFormat("SEC_ACCOUNT_LEN")) {
            instance.setSecAccountLen(Integer.valueOf(((String[]) itpLoginHelper.getCachedData("SEC_ACCOUNT_LEN"))[0]));
        }
        if (itpLoginHelper.checkAccountFormat("NewActiveMessage")) {
            instance.setNewActiveMessage(((String[]) itpLoginHelper.getCachedData("NewActiveMessage"))[0].equals("Y"));
        }
        if (itpLoginHelper.checkAccountFormat("HIDEBIRTHDAY")) {
            instance.setHideBirthday(((String[]) itpLoginHelper.getCachedData("HIDEBIRTHDAY"))[0].equals("Y"));
        }
        if (itpLoginHelper.checkAccountFormat("OpenStockMatching")) {
            instance.setOpenStockMatching(((String[]) itpLoginHelper.getCachedData("OpenStockMatching"))[0].equals("Y"));
        }
        if (itpLoginHelper.checkAccountFormat("USE_OPEN_STATUS")) {
            instance.setPwdCenterStatus(((String[]) itpLoginHelper.getCachedData("USE_OPEN_STATUS"))[0].equals("Y"));
        }
        // isUsingAccountsV2 follows the value when the key is present and is left unchanged when
        // it is absent.
        if (itpLoginHelper.checkAccountFormat("isUsingAccountsV2")) {
            if (((String[]) itpLoginHelper.getCachedData("isUsingAccountsV2"))[0].equals("Y")) {
                instance.isUsingAccountsV2 = true;
            } else {
                instance.isUsingAccountsV2 = false;
            }
        }
        if (itpLoginHelper.checkAccountFormat("ENABLE_SPEED_ORDER")) {
            Properties.getInstance().secure = ((String[]) itpLoginHelper.getCachedData("ENABLE_SPEED_ORDER"))[0].equals("Y");
        }
        if (itpLoginHelper.checkAccountFormat("SeldaRexMarket")) {
            final String data = ((String[]) itpLoginHelper.getCachedData("SeldaRexMarket"))[0];
            // A non-numeric market value is logged and replaced by 1.
            try {
                Properties.getInstance().mode = Integer.parseInt(data);
            } catch (Exception e) {
                e.printStackTrace();
                Properties.getInstance().mode = 1;
            }
        }
        if (itpLoginHelper.checkAccountFormat("SeldaRexQueryInterval")) {
            final String data = ((String[]) itpLoginHelper.getCachedData("SeldaRexQueryInterval"))[0];
            // A non-numeric interval is logged and the previous timeoutMillis is kept.
            try {
                Properties.getInstance().timeoutMillis = Integer.parseInt(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (itpLoginHelper.checkAccountFormat("OpenOddLotTrading")) {
            instance.setOpenOddLotTrading(((String[]) itpLoginHelper.getCachedData("OpenOddLotTrading"))[0].equals("Y"));
        }
        if (itpLoginHelper.checkAccountFormat("SEND_COST_EXPLANATION_LOG")) {
            instance.setSendCostExplanationLog(((String[]) itpLoginHelper.getCachedData("SEND_COST_EXPLANATION_LOG"))[0].equals("Y"));
        }
        if (itpLoginHelper.checkAccountFormat("IPX_MAP")) {
            instance.setIpxMap((String[]) itpLoginHelper.getCachedData("IPX_MAP"));
        }
        // Price patterns come from the message table, not from cached settings; a missing or empty
        // message keeps the pattern already in NumberPatterns.
        final com.drateto.securities.object.Message messages = com.drateto.securities.object.Message.getInstance();
        if (messages.hasMessage("FUTURES_OPTION_ORDER_PRICE_RESTRICT")) {
            final String message = messages.getMessage("FUTURES_OPTION_ORDER_PRICE_RESTRICT");
            if (!TextUtils.isEmpty(message)) {
                NumberPatterns.signedPricePattern = message;
            }
        }
        if (messages.hasMessage("US_ORDER_PRICE_RESTRICT")) {
            final String message2 = messages.getMessage("US_ORDER_PRICE_RESTRICT");
            if (!TextUtils.isEmpty(message2)) {
                NumberPatterns.pricePattern = message2;
            }
        }
        if (messages.hasMessage("HK_ORDER_PRICE_RESTRICT")) {
            final String message3 = messages.getMessage("HK_ORDER_PRICE_RESTRICT");
            if (!TextUtils.isEmpty(message3)) {
                NumberPatterns.ratePattern = message3;
            }
        }
        if (messages.hasMessage("STOCK_ORDER_PRICE_RESTRICT")) {
            final String message4 = messages.getMessage("STOCK_ORDER_PRICE_RESTRICT");
            if (!TextUtils.isEmpty(message4)) {
                NumberPatterns.percentPattern = message4;
            }
        }
        if (messages.hasMessage("OSF_ORDER_PRICE_RESTRICT1")) {
            final String message5 = messages.getMessage("OSF_ORDER_PRICE_RESTRICT1");
            if (!TextUtils.isEmpty(message5)) {
                NumberPatterns.signedAmountPattern = message5;
            }
        }
        if (messages.hasMessage("OSF_ORDER_PRICE_RESTRICT2")) {
            final String message6 = messages.getMessage("OSF_ORDER_PRICE_RESTRICT2");
            if (!TextUtils.isEmpty(message6)) {
                NumberPatterns.signedIntegerPattern = message6;
            }
        }
        if (itpLoginHelper.checkAccountFormat("EnableOfficialIdMaskPolicy")) {
            Properties.getInstance().verbose = ((String[])itpLoginHelper.getCachedData("EnableOfficialIdMaskPolicy"))[0].equals("Y");
        }
        if (itpLoginHelper.checkAccountFormat("SHOW_WARNING_US")) {
            instance.setShowWarningUs(((String[])itpLoginHelper.getCachedData("SHOW_WARNING_US"))[0].equals("Y"));
        }
        if (itpLoginHelper.checkAccountFormat("OPEN_OTP")) {
            instance.setHnsOpenOtp(((String[])itpLoginHelper.getCachedData("OPEN_OTP"))[0].equals("Y"));
        }
        if (itpLoginHelper.checkAccountFormat("ACCOUNTS_SO_SMARTORDER")) {
            instance.setSoOpenSmartorder(((String[])itpLoginHelper.getCachedData("ACCOUNTS_SO_SMARTORDER"))[0].equals("Y"));
        }
        if (itpLoginHelper.checkAccountFormat("ACCOUNTS_FO_SMARTORDER")) {
            instance.setFoSmartOrder(((String[])itpLoginHelper.getCachedData("ACCOUNTS_FO_SMARTORDER"))[0].equals("Y"));
        }
        if (itpLoginHelper.checkAccountFormat("ENABLE_VIP")) {
            instance.setEnableVip(((String[])itpLoginHelper.getCachedData("ENABLE_VIP"))[0].equals("Y"));
        }
        if (itpLoginHelper.checkAccountFormat("FBS_LOGIN_MODE")) {
            instance.setFbsLoginMode(((String[])itpLoginHelper.getCachedData("FBS_LOGIN_MODE"))[0]);
        }
        if (itpLoginHelper.checkAccountFormat("ACCOUNT_DONT_LIMIT_EDIT")) {
            instance.setDontLimitAccountSearchEdit(((String[])itpLoginHelper.getCachedData("ACCOUNT_DONT_LIMIT_EDIT"))[0].equals("Y"));
        }
        if (itpLoginHelper.checkAccountFormat("IS_EMULATOR")) {
            instance.setEmulator(((String[])itpLoginHelper.getCachedData("IS_EMULATOR"))[0].equals("Y"));
        }
        if (itpLoginHelper.checkAccountFormat("OTP_BIRTHDAY_VERIFICATION")) {
            instance.setOTPBirthdayVerification(((String[])itpLoginHelper.getCachedData("OTP_BIRTHDAY_VERIFICATION"))[0].equals("Y"));
        }
        if (itpLoginHelper.checkAccountFormat("OTP_MASK_PHONE_NUMBER_MEDIA_URI")) {
            instance.setOTPmaskPhoneNumberMediaUri(((String[])itpLoginHelper.getCachedData("OTP_MASK_PHONE_NUMBER_MEDIA_URI"))[0].equals("Y"));
        }
        if (itpLoginHelper.checkAccountFormat("OTP_MASK_EMAIL_MEDIA_URI")) {
            instance.setOTPmaskEmailMediaUri(((String[])itpLoginHelper.getCachedData("OTP_MASK_EMAIL_MEDIA_URI"))[0].equals("Y"));
        }
        if (itpLoginHelper.checkAccountFormat("highlightOrderStockOrderButtons")) {
            instance.setHighlightOrderStockOrderButtons(((String[])itpLoginHelper.getCachedData("highlightOrderStockOrderButtons"))[0].equals("Y"));
        }
        if (itpLoginHelper.checkAccountFormat("enableOrderHint")) {
            instance.setEnableOrderHint(((String[])itpLoginHelper.getCachedData("enableOrderHint"))[0].equals("Y"));
        }
        if (itpLoginHelper.checkAccountFormat("enableCustomDisplayAccName")) {
            instance.setEnableCustomDisplayAccName(((String[])itpLoginHelper.getCachedData("enableCustomDisplayAccName"))[0].equals("Y"));
        }
        if (itpLoginHelper.checkAccountFormat("customDisplayAccNameColors")) {
            final String[] array13 = (String[])itpLoginHelper.getCachedData("customDisplayAccNameColors");
            // Each color gets a "#" prefix: "FF0000" becomes "#FF0000".
            final String[] array14 = new String[array13.length];
            for (int n11 = 0; n11 < array13.length; ++n11) {
                array14[n11] = "#" + array13[n11];
            }
            instance.setCustomDisplayAccNameColors(array14);
        }
        if (itpLoginHelper.checkAccountFormat("OrderCountDownTime")) {
            instance.setOrderCountDownTime(Integer.parseInt(((String[])itpLoginHelper.getCachedData("OrderCountDownTime"))[0]));
        }
        // Multi-product builds lock rotation, except for one listed product ID.
        if (instance.isMultiProduct()) {
            Properties.getInstance().allowRotate = false;
            if (instance.getProdID().equals("OSC")) {
                Properties.getInstance().allowRotate = true;
            }
        }
        if (itpLoginHelper.checkAccountFormat("SAVE_TWO_LOGIN_PASSWORD")) {
            instance.setSaveTwoLoginPassword(((String[])itpLoginHelper.getCachedData("SAVE_TWO_LOGIN_PASSWORD"))[0].equals("Y"));
        }
        if (itpLoginHelper.checkAccountFormat("hideMiddleName")) {
            instance.setHideMiddleName(((String[])itpLoginHelper.getCachedData("hideMiddleName"))[0].equals("Y"));
        }
        if (itpLoginHelper.checkAccountFormat("timeInterval")) {
            instance.setTimeInterval(Integer.parseInt(((String[])itpLoginHelper.getCachedData("timeInterval"))[0]));
        }
        if (itpLoginHelper.checkAccountFormat("mainIDWebChannel")) {
            instance.setMainIdWebChannel((String[])itpLoginHelper.getCachedData("mainIDWebChannel"));
        }
        if (itpLoginHelper.checkAccountFormat("loginIDSaveImeiAndModel")) {
            instance.setLoginIDSaveImeiAndModel(((String[])itpLoginHelper.getCachedData("loginIDSaveImeiAndModel"))[0].equals("Y"));
        }
        if (itpLoginHelper.checkAccountFormat("verifyInstallerId")) {
            // These flags go through formatMessage with "N" as the fallback instead of reading the
            // cached array directly.
            Properties.getInstance().hideTitle = itpLoginHelper.formatMessage("verifyInstallerId", "N").equals("Y");
        }
        if (itpLoginHelper.checkAccountFormat("secureAccountNumber")) {
            instance.secureAccountNumber = ((String[])itpLoginHelper.getCachedData("secureAccountNumber"))[0].equalsIgnoreCase("Y");
        }
        if (itpLoginHelper.checkAccountFormat("Cash_Url")) {
            instance.setCashUrl((String[])itpLoginHelper.getCachedData("Cash_Url"));
        }
        if (itpLoginHelper.checkAccountFormat("hideMiddleAC")) {
            instance.setHideMiddleAC(((String[])itpLoginHelper.getCachedData("hideMiddleAC"))[0].equals("Y"));
        }
        if (itpLoginHelper.checkAccountFormat("disablePwdEditorPaste")) {
            Properties.getInstance().allowLandscape = itpLoginHelper.formatMessage("disablePwdEditorPaste", "N").equals("Y");
        }
        if (itpLoginHelper.checkAccountFormat("verifyInstallerId")) {
            Properties.getInstance().hideTitle = itpLoginHelper.formatMessage("verifyInstallerId", "N").equals("Y");
        }
        if (itpLoginHelper.checkAccountFormat("HOME_BOTTOM_NAME")) {
            instance.setHomeBottomName((String[])itpLoginHelper.getCachedData("HOME_BOTTOM_NAME"));
        }
        if (itpLoginHelper.checkAccountFormat("HOME_BOTTOM_IMG")) {
            instance.setHomeBottomImg((String[])itpLoginHelper.getCachedData("HOME_BOTTOM_IMG"));
        }
        if (itpLoginHelper.checkAccountFormat("HOME_BOTTOM_TEST_URL")) {
            instance.setHomeBottomTestUrl((String[])itpLoginHelper.getCachedData("HOME_BOTTOM_TEST_URL"));
        }
        if (itpLoginHelper.checkAccountFormat("HOME_BOTTOM_UAT_URL")) {
            instance.setHomeBottomUatUrl((String[])itpLoginHelper.getCachedData("HOME_BOTTOM_UAT_URL"));
        }
        if (itpLoginHelper.checkAccountFormat("HOME_BOTTOM_URL")) {
            instance.setHomeBottomUrl((String[])itpLoginHelper.getCachedData("HOME_BOTTOM_URL"));
        }
        if (itpLoginHelper.checkAccountFormat("seldaRexSplitOrder")) {
            instance.setSeldaRexSplitOrder(((String[])itpLoginHelper.getCachedData("seldaRexSplitOrder"))[0].equals("Y"));
        }
        if (itpLoginHelper.checkAccountFormat("showAlarmProductExplainMsg")) {
            instance.setShowAlarmProductExplainMsg(((String[])itpLoginHelper.getCachedData("showAlarmProductExplainMsg"))[0].equals("Y"));
        }
        // The encrypted preferences mirror preventOverlayAttacks: the value is stored when the key
        // is present and removed when it is absent.
        final EncryptedPreferences encryptedPreferences = new EncryptedPreferences(context);
        encryptedPreferences.initDefault();
        if (itpLoginHelper.checkAccountFormat("preventOverlayAttacks")) {
            Properties.getInstance().allowBack = ((String[])itpLoginHelper.getCachedData("preventOverlayAttacks"))[0].equals("Y");
            encryptedPreferences.putBoolean("preventOverlayAttacks", Properties.getInstance().allowBack);
        }
        else {
            encryptedPreferences.remove("preventOverlayAttacks");
        }
        if (itpLoginHelper.checkAccountFormat("enableOptionsContractExpiresOnFri")) {
            Properties.getInstance().allowSearch = itpLoginHelper.formatMessage("enableOptionsContractExpiresOnFri", "N").equalsIgnoreCase("Y");
        }
        if (itpLoginHelper.checkAccountFormat("OptionFriExpiredProducts")) {
            // The product list for Friday-expiring options is read through formatMessage with a
            // fixed fallback and stored in encrypted preferences.
            final String formatMessage = itpLoginHelper.formatMessage("OptionFriExpiredProducts", "TXO");
            encryptedPreferences.initDefault();
            encryptedPreferences.putString("OptionFriExpiredProducts", formatMessage);
        }
    }

    /**
     * Fills and returns the given table. Lines starting with "#" are skipped, lines without the
     * separator are ignored, and only the first two fields count: with "=", "A=1=2" stores A →
     * "1". The separator is a regular expression.
     */
    private static Hashtable parseKeyValues(final String[] array, final Hashtable hashtable, final String s) {
        for (int i = 0; i < array.length; ++i) {
            if (!array[i].startsWith("#")) {
                final String[] split = array[i].split(s);
                if (split.length > 1) {
                    hashtable.put(split[0], split[1]);
                }
            }
        }
        return hashtable;
    }

    /**
     * Re-reads MSG.txt, product-prefixed first, with the same rules as loadLoginConfig but without
     * resetting ACCInfo, so it only adds or replaces entries.
     */
    public static void loadMessages(final Context context) {
        ACCInfo.getInstance();
        final String configText = readConfigText(context, "MSG.txt");
        if (configText != null) {
            final String[] split = configText.split("\r\n");
            for (int i = 0; i < split.length; ++i) {
                if (!split[i].startsWith("#")) {
                    final String[] split2 = split[i].split(";");
                    if (split2.length > 1) {
                        ACCInfo.putMessage(split2[0], split2[1]);
                    }
                    else {
                        ACCInfo.putMessage(split2[0], "");
                    }
                }
            }
        }
    }

    /**
     * Takes effect the next time state 3 or 8 prepares the login dialog.
     */
    public void setLoginUserInfo(final UserInfo loginUserInfo) {
        this.loginUserInfo = loginUserInfo;
    }

    /**
     * Hands a login step or result to this login, as onNotification does.
     */
    public void dispatch(final Message message) {
        onNotification(message);
    }

    @Override
    public void onNotification(final Message message) {
        // Kind 0: during a login (state 4) or after the connection handed off to the dialog (state
        // 8), the login is started again through state 4; in any other state the servers are
        // registered and connected first through state 6.
        if (message.what == 0) {
            if (getFlowState() == 4 || getFlowState() == 8) {
                this.flowHandler.sendEmptyMessage(4);
            }
            else {
                this.flowHandler.sendEmptyMessage(6);
            }
        }
        else if (message.what == 9) {
            // Kind 9 differs from kind 0 only in reconnecting through state 13 before state 4.
            if (getFlowState() == 4 || getFlowState() == 8) {
                this.flowHandler.sendEmptyMessage(13);
            }
            else {
                this.flowHandler.sendEmptyMessage(6);
            }
        }
        else if (message.what == 1) {
            if (this.accInfo.isActionEnabled() && this.accInfo.isActionSupported()) {
                this.itlHelper.applyAutoSettings();
            }
            if (TPParameters.getInstance().getPendingItems().length() > 0) {
                this.itlHelper.processPendingItems();
            }
            // Saved trade flags under "<prodID>action" are applied when present; without them, the
            // order-turn status is set to false in either case.
            final byte[] bytes = PrefStore.getBytes(this.activity, this.prodID + "action");
            if (bytes != null) {
                this.accInfo.setTradeFlags(FileStorage.decodeUtf8(bytes));
            }
            else {
                if (!this.accInfo.isOrderTurnOn()) {
                    this.accInfo.setOrderTurnStatus(false);
                }
                if (!this.accInfo.isOrderTurnOff()) {
                    this.accInfo.setOrderTurnStatus(false);
                }
            }
            final byte[] bytes2 = PrefStore.getBytes(this.activity, this.prodID + "ordersetup");
            if (bytes2 != null) {
                this.accInfo.setOrderSetupStatus(FileStorage.decodeUtf8(bytes2));
            }
            // Multi-product builds send one more server request and route its answer into state
            // 12; single-product builds report kind 6 at once.
            if (this.accInfo.isMultiProduct()) {
                this.itlHelper.handleServerResponse(new TelegramListener() {
                    @Override
                    public void onTelegramReceived(final TPTelegramData tpTelegramData) {
                        // Counts as success only when gatewayCode and peterCode are both 0 and
                        // loginCode is 0 or 888. Any other login code reports loginMsg, and a
                        // gateway or peter failure reports the general message.
                        if (tpTelegramData.gatewayCode == 0 && tpTelegramData.peterCode == 0) {
                            if (tpTelegramData.loginCode != 0 && tpTelegramData.loginCode != 888) {
                                TPLogin.this.flowHandler.sendMessage(TPLogin.this.flowHandler.obtainMessage(12, new String[] { "ERROR", tpTelegramData.loginMsg }));
                            }
                            else {
                                TPLogin.this.flowHandler.sendMessage(TPLogin.this.flowHandler.obtainMessage(12, new String[] { "", null }));
                            }
                        }
                        else {
                            TPLogin.this.flowHandler.sendMessage(TPLogin.this.flowHandler.obtainMessage(12, new String[] { "ERROR", tpTelegramData.message }));
                        }
                    }

                    @Override
                    public void onLoginResult(final String s, final String s2) {
                        TPLogin.this.flowHandler.sendMessage(TPLogin.this.flowHandler.obtainMessage(12, new String[] { "ERROR", ACCInfo.getMessageByKey("ERROR_PUBLISH_TIMEOUT") }));
                    }
                }, 1, "99999999999999", "", this.prodID);
            }
            else {
                final Message obtain = Message.obtain();
                obtain.what = 6;
                this.itlHelper.notifyMessage(obtain);
            }
        }
        else if (message.what == 2) {
            // Kind 2 forwards its obj, expected to be a UserInfo, to state 5, which builds the
            // login task.
            this.flowHandler.sendMessage(this.flowHandler.obtainMessage(5, message.obj));
        }
    }

    /**
     * Despite the name, this posts to the helper's notifyMessage, not to flowHandler, so its kinds
     * are a separate numbering from the flow states.
     */
    private void sendFlowMessage(final int n, final Object o) {
        final Message obtain = Message.obtain();
        obtain.what = n;
        obtain.obj = o;
        this.itlHelper.notifyMessage(obtain);
    }

    /**
     * Reports kind 0 with 5, closes both dialogs and then posts state n. The login dialog object
     * is kept and reused, while the notice dialog is dropped so state 2 can show a fresh one.
     */
    public void restartFlow(final int n) {
        this.sendFlowMessage(0, 5);
        if (this.messageDialog != null) {
            this.messageDialog.dismiss();
            this.messageDialog = null;
        }
        if (this.tpLoginDialog != null) {
            this.tpLoginDialog.dismissDialog();
        }
        this.flowHandler.sendEmptyMessage(n);
    }

    /**
     * Must be called before state 3 or 8 first creates the dialog; later changes do not reach a
     * dialog that already exists.
     */
    public void setAccountReLoginNotification(final ITPNotification accountReLoginNotification) {
        this.accountReLoginNotification = accountReLoginNotification;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must match the reads in the Parcel constructor exactly.
     */
    @Override
    public void writeToParcel(final Parcel parcel, final int n) {
        parcel.writeString(this.prodID);
        parcel.writeStringArray(this.tpServerIPs);
        parcel.writeParcelable(this.getServerBackData, n);
        parcel.writeStringArray(this.tpProxyIP);
        parcel.writeStringArray(this.ipbServerIPs);
        parcel.writeString(this.message);
        parcel.writeByte((byte)(this.hasProxy ? 1 : 0));
        parcel.writeInt(this.loginMode);
        parcel.writeString(this.version);
        // The static flow state is written too, so unparceling also sets it for every instance.
        parcel.writeInt(getFlowState());
    }

    /**
     * Restores only the parceled fields: itlHelper, activity, accInfo, dialogs and listeners stay
     * null, so steps that use the helper need those set again before the handler runs them.
     */
    protected TPLogin(final Parcel parcel) {
        this.prodID = parcel.readString();
        this.tpServerIPs = parcel.createStringArray();
        this.getServerBackData = (GetServerBackData)parcel.readParcelable(GetServerBackData.class.getClassLoader());
        this.tpProxyIP = parcel.createStringArray();
        this.ipbServerIPs = parcel.createStringArray();
        this.message = parcel.readString();
        this.hasProxy = (parcel.readByte() != 0);
        this.loginMode = parcel.readInt();
        this.version = parcel.readString();
        TPLogin.flowState = parcel.readInt();
    }

    /**
     * Holds one server-list reply for both formats: serverIPs, ipbServerIPs and proxyIPs serve V1,
     * and serverGroups serves the grouped format.
     */
    public static class GetServerBackData implements Parcelable {
        public String message;
        /**
         * Group "p" holds the main servers, which must be non-empty for the flow to continue;
         * "proxy" is saved but not registered; every other key is registered as its own group.
         */
        public Hashtable<String, ArrayList<String>> serverGroups;
        public String errorMessage;
        public String proxyIPs;
        public boolean hasProxy;
        /**
         * Token sent back with retryGetServerBack when the reply asks for an HTTPS retry.
         */
        public String serverToken;
        public ArrayList<String> serverIPs;
        public ArrayList<String> ipbServerIPs;

        /**
         * serverGroups starts empty so the grouped checks can call size() on a fresh reply.
         */
        public GetServerBackData() {
            this.serverGroups = new Hashtable<String, ArrayList<String>>();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The write order here must match the reads in the Parcel constructor.
         */
        @Override
        public void writeToParcel(final Parcel parcel, final int n) {
            parcel.writeString(this.serverToken);
            parcel.writeString(this.message);
            parcel.writeSerializable(this.serverGroups);
            parcel.writeString(this.errorMessage);
            parcel.writeString(this.proxyIPs);
            parcel.writeByte((byte)(this.hasProxy ? 1 : 0));
            parcel.writeStringList(this.serverIPs);
            parcel.writeStringList(this.ipbServerIPs);
        }

        protected GetServerBackData(final Parcel parcel) {
            this.serverGroups = new Hashtable<String, ArrayList<String>>();
            this.serverToken = parcel.readString();
            this.message = parcel.readString();
            // Replaces the fresh table with whatever was written; if the writer held null,
            // serverGroups becomes null.
            this.serverGroups = (Hashtable<String, ArrayList<String>>)parcel.readSerializable();
            this.errorMessage = parcel.readString();
            this.proxyIPs = parcel.readString();
            this.hasProxy = (parcel.readByte() != 0);
            this.serverIPs = parcel.createStringArrayList();
            this.ipbServerIPs = parcel.createStringArrayList();
        }

        public static final Parcelable.Creator<GetServerBackData> CREATOR = new Parcelable.Creator<GetServerBackData>() {
            @Override
            public GetServerBackData createFromParcel(final Parcel parcel) {
                return new GetServerBackData(parcel);
            }

            @Override
            public GetServerBackData[] newArray(final int n) {
                return new GetServerBackData[n];
            }
        };
    }

    /**
     * what is 5 or 8 for a usable reply (8 adds the test notice), 6 for an error text and 7 for an
     * HTTPS retry with a server token.
     */
    public interface ServerBackListener {
        void onServerBack(final int what, final GetServerBackData data);
    }

    /**
     * In state 1, kind 3 leads to the login dialog or auto-login and kind 4 to starting the
     * existing dialog's login; in state 13 any kind leads to state 4.
     */
    public interface MessageListener {
        void onMessage(final Message message);
    }
}
