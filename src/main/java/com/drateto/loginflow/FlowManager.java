/*
 * Runs a multi-step startup login as a state machine. A worker thread started by startFlow loops
 * in run and calls advanceFlow whenever the volatile flowState holds a step code; it sleeps while
 * the code is 66000 and stops at 66001. Each step writes the next code before starting
 * asynchronous work, and network callbacks, dialog buttons and JavaScript bridges later write
 * flowState to resume the loop. Server replies are rotated through serverUrls, parsed by
 * receiveAuthInfo into GetServerBackData, cached in EncryptedPreferences and passed to
 * handleAuthResult. Most dialogs and the listener's state, message and finish callbacks go through
 * messageHandler, keyed by msg.what.
 */
package com.drateto.loginflow;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.drateto.loginflow.object.GSGroup;
import com.drateto.loginflow.object.GSobject;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.auth.CarrierSession;
import app.auth.CustomWebView;
import com.drateto.function.R;
import resources.DrawableIds;
import com.drateto.function.FlagResourceIds;
import app.settings.LayoutIds;
import app.auth.ProgressListener;
import app.auth.ProgressState;
import app.auth.StorageFacade;
import com.drateto.function.ResourceIds;
import com.drateto.function.ViewIds;
import app.auth2.AuthClient;
import liteauth.AuthResult2;
import app.fensavia.CipherUtil;
import app.prefs2.EncryptedPreferences;
import app.prefs2.FileStorage;

/**
 * Runnable so that run can serve as the body of the worker thread; Parcelable so that the shared
 * instance can be written to a Parcel and restored through setInstance.
 */
public class FlowManager implements Runnable, Parcelable
{

    /**
     * Performs every HTTP request of the flow. It is assigned only through setHttpClient and is
     * not written to the Parcel, so a restored instance needs it set again before any network step
     * runs.
     */
    protected NetworkUtils.NetworkApi httpClient;
    /**
     * Server list of the current carrier, filled by selectServerUrls or loadServerList. It
     * supplies the request timeout, the lookup deadline (timesup) and the per-server desc shown in
     * the toast of buildServerRequest.
     */
    protected GSGroup serverGroup;

    /**
     * Web-view and login dialogs are kept in fields so that page callbacks and JavaScript bridges
     * can retitle or dismiss the dialog that hosts them.
     */
    private Dialog wifiAuthDialog, fetAuthDialog, hamiFansDialog;
    /**
     * Trial-code entry dialog and its content view, rebuilt by message 27. registerTrialCode
     * dismisses the dialog on success, and message 28 writes error text into its error_msg view.
     */
    private Dialog eventDialog;
    private View eventView;
    /**
     * Remember-id and remember-password boxes of the login dialog. handleAuthResult reads them
     * after a successful login to decide which credential files to keep or delete.
     */
    private CheckBox keepIdBox, keepPasswordBox;

    /**
     * Parsed reply of the server lookup. resetServerBackData swaps in an empty holder.
     */
    private GetServerBackData   serverBackData;
    private GetFilesData        filesData;
    /**
     * loginUid and loginPassword hold the text typed in the login dialog. subNo holds the
     * subscriber number from carrier authentication, which buildQuery appends for carrier type 1.
     */
    private String              loginUid,loginPassword, subNo;
    protected ProgressListener  flowListener;
    /**
     * Compared by isLoginType. State 66009 sets it to 2 through the singleton.
     */
    private int loginType = 0;
    /**
     * Current step of the state machine. The worker thread reads it, while callbacks and dialog
     * buttons on other threads write it, hence volatile. It starts at 66002, the only value that
     * lets startFlow launch the worker.
     */
    public volatile int flowState = 66002;

    /**
     * Fields of the user-event value split on ';' by handleAuthResult. Element 0 picks the
     * subscription branch, and element 4, when present, is the text shown by message 29.
     */
    private String[] expireInfo;
    /**
     * When true, state 66005 with page content moves to 66007 instead of finishing with 68002.
     */
    private boolean subscribeFlag;

    /**
     * Shared instance created lazily by getInstance or replaced by setInstance.
     */
    private static FlowManager instance;
    /**
     * Number of lookup requests built so far, incremented by buildServerRequest. Failure handlers
     * compare it with serverUrls.length to choose between trying another server and falling back
     * to the cache.
     */
    protected int retryCount = 0;
    /**
     * Count of consecutive successful lookups, persisted as GS_SameIpCount by receiveAuthInfo.
     * Once the stored count reaches 3, selectServerUrls restarts from the first server of the
     * list.
     */
    protected int sameIpCount = 0;
    /**
     * Index of the last server used. -1 means none yet, so the first buildServerRequest advances
     * it to 0.
     */
    protected int serverIndex = -1;
    /**
     * Copied from serverGroup.timesup in loadServerList.
     */
    protected int serverTimeout = 30;

    /**
     * Preference keys that remember the server index, one per carrier. receiveAuthInfo writes the
     * slot chosen by the carrier string, and selectServerUrls reads the slot chosen by the carrier
     * type, so both mappings must keep this order.
     */
    protected String[] domainIndexKeys = { "ChinaDomainIndex", "InternetDomainIndex", "CHTDomainIndex", "FETDomainIndex" };

    /**
     * Candidate lookup URLs chosen in state 66011. buildServerRequest cycles through them with a
     * modulo, so the array must not be empty when a request is built.
     */
    protected String[] serverUrls;

    /**
     * URL requested by state 66010. It is set when the user accepts the trial dialog of message
     * 10.
     */
    private String pendingUrl;

    public boolean pending = false;
    /**
     * Read by getInstance only when it first builds the singleton, to choose the subclass. It is
     * static, yet it is also written to and read back from the Parcel.
     */
    public static boolean rdxMode;
    /**
     * Guards the cached-reply fallback, so each instance replays the cache at most once. Later
     * failures go straight to the terminal state.
     */
    private boolean cacheUsed = false;
    /**
     * When true, requestGetServer stops trying further servers after a failure and goes to the
     * cache or terminal path.
     */
    private boolean retryBlocked = false;
    protected FlowSettings settings;
    private String pendingMessage;

    private boolean fetMode = false;
    /**
     * Service ids tried in order when carrier authentication yields no usable subscriber number.
     * There are six entries, indexes 0 to 5; authIndex selects the current one and never passes
     * the last.
     */
    private String[] authTranIds = {"P007","P008","P011","P014","P051","P299"};
    /**
     * Position in authTranIds. It is only ever incremented, so retries within one instance
     * continue from the last id tried.
     */
    private int authIndex = 0;
    /**
     * Set by message 24 once the lookup deadline has passed. Failure handlers then move to 66017,
     * which uses the cache instead of another server.
     */
    boolean serverTimeUp = false;



    /**
     * Builds empty settings and reply holders. httpClient and flowListener stay null until their
     * setters run, and flowState already holds 66002.
     */
    public FlowManager(){
        settings = new FlowSettings();
        serverBackData = new GetServerBackData();
        filesData = new GetFilesData();
    }

    /**
     * Reads the server's KEY=value instructions, one per line, and picks one outcome. TRY=Y wins,
     * then MITAKEWEB=Y, then CONFIRM=Y; otherwise the MSG_NOSUB text is shown and the flow ends.
     * Only the first '=' splits a line, so "URL=a?b=c" gives key URL and value a?b=c. Each line
     * must contain '=', because substring(0, -1) would throw. Values that are never set stay "N".
     */
    private void handleAuthConfig(String authCode) {
        // The carrier option is marked visible before any branch, so every outcome below keeps it
        // visible.
        CarrierSession.saveTeleVisibility(settings.activity, true);

        String webUrl = "N";
        String msgNosub = "N";
        String dratetoWebOption = "N", tryUrl = "N";
        String confirmOption = "N";

        String[] msgNosubArray = null;

        // A null text skips parsing. Every option then stays "N", and the final branch shows the
        // text "N" and ends the flow.
        if (authCode != null)
            msgNosubArray = authCode.split("\n");

        if (msgNosubArray != null) {
            for (int i = 0; i < msgNosubArray.length; i++) {
                String[] sa = new String[2];
                sa[0] = msgNosubArray[i].substring(0, msgNosubArray[i].indexOf("="));
                sa[1] = msgNosubArray[i].substring(msgNosubArray[i].indexOf("=") + 1);
                if (true == sa[0].equalsIgnoreCase("URL")) {
                    webUrl = sa[1];
                } else if (true == sa[0].equalsIgnoreCase("MSG_NOSUB")) {
                    msgNosub = sa[1];
                } else if (true == sa[0].equalsIgnoreCase("CONFIRM")) {
                    confirmOption = sa[1];
                } else if (true == sa[0].equalsIgnoreCase("TRY")) {
                    tryUrl = sa[1];
                } else if (true == sa[0].equalsIgnoreCase("MITAKEWEB")) {
                    dratetoWebOption = sa[1];
                }
            }
        }

        // Trial offer: the URL is XML-unescaped because message 10 hands it to state 66010 as
        // pendingUrl. For example, "TRY=Y" plus "URL=u" sends {msgNosub, u}.
        if (true == tryUrl.equalsIgnoreCase("Y")) {
            webUrl = NetworkUtils.unescapeXml(webUrl);
            messageHandler.sendMessage(messageHandler.obtainMessage(10, new String[] {msgNosub, webUrl}));
        } else if (true == dratetoWebOption.equalsIgnoreCase("Y")) {
            // The plain link dialog of message 3 receives {text, url}; its OK button opens the
            // url.
            messageHandler.sendMessage(messageHandler.obtainMessage(3, new String[] {msgNosub, webUrl}));
        } else if (true == confirmOption.equalsIgnoreCase("Y")) {
            // One app version gets the custom subscribe layout of message 11, with an unescaped
            // URL. Other versions get the plain link dialog of message 3.
            if (settings.appVersion.equals("CHT")) {
                webUrl = NetworkUtils.unescapeXml(webUrl);
                messageHandler.sendMessage(messageHandler.obtainMessage(11, new String[] { msgNosub, webUrl }));
            } else {
                messageHandler.sendMessage(messageHandler.obtainMessage(3, new String[] { msgNosub, webUrl }));
            }
        } else {
            // No recognised option: show the text and stop the worker loop.
            showMessage(msgNosub);
            flowState = 66001;
        }
    }
    /**
     * Builds the account and password dialog for a login that goes through the lookup URL itself.
     * The typed values are URL-encoded and appended as mu and mp, along with mitakeweb=Y, and the
     * reply goes to receiveAuthInfo like a normal lookup. Each call inflates a fresh view and
     * reassigns keepIdBox and keepPasswordBox, so the boxes that handleAuthResult reads belong to
     * the last dialog shown.
     */
    private void showWifiLoginDialog(final Context context, final String url)
    {
        View view = LayoutInflater.from(context).inflate(LayoutIds.cht_wifi_login, null);

        TextView label2 = (TextView) view.findViewById(ViewIds.uid_label);
        label2.setTextColor(Color.WHITE);
        label2.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.fontSize);
        label2.setText("帳　號：");

        TextView label3 = (TextView) view.findViewById(ViewIds.pw_label);
        label3.setTextColor(Color.WHITE);
        label3.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.fontSize);
        label3.setText("密　碼：");

        final EditText uid = (EditText) view.findViewById(ViewIds.uid);
        uid.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.fontSize);
        uid.setBackgroundResource(R.drawable.drateto_edit_text_box);

        final EditText password = (EditText) view.findViewById(ViewIds.pw);
        password.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.fontSize);
        password.setTransformationMethod(PasswordTransformationMethod.getInstance());
        password.setBackgroundResource(R.drawable.drateto_edit_text_box);

        // Remember-id starts unchecked and is checked only if a saved id is found below.
        keepIdBox = (CheckBox) view.findViewById(ViewIds.login_keep_id);
        keepIdBox.setVisibility(View.VISIBLE);
        keepIdBox.setChecked(false);


        keepPasswordBox = (CheckBox) view.findViewById(ViewIds.login_keep_password);
        keepPasswordBox.setVisibility(View.VISIBLE);

        // The click listener runs after the box has toggled, so isChecked returns the new value.
        // Checking the box opens a confirm dialog whose agree button keeps it checked and whose
        // cancel button clears it; unchecking shows nothing.
        keepPasswordBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder messageDialog = new AlertDialog.Builder(context);

                messageDialog.setTitle(settings.getMessage("CHT_MSG_SAVEPWD"));
                // Not cancelable, so the box state is always settled by one of the two buttons.
                messageDialog.setCancelable(false);


                String cancelMessage = settings.getMessage("CHT_SAVEPWD_WARNING_MSG");
                // The stored text holds literal backslash-n pairs, which are turned into real line
                // breaks here.
                cancelMessage = cancelMessage.replace("\\n", "\n");

                messageDialog.setMessage(cancelMessage);

                messageDialog.setPositiveButton("同意", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                keepPasswordBox.setChecked(true);
                            }
                        });

                messageDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        keepPasswordBox.setChecked(false);
                        // Action for 'NO' Button
                        dialog.cancel();
                    }
                });
                if(keepPasswordBox.isChecked())messageDialog.show();
            }
        });


        // The saved id is read from the optional encrypted file and turned back into text with
        // StorageFacade.encodeBase64. Only a non-empty result fills the field and checks the box.
        byte[] bytes = FileStorage.readFileOptional(context, settings.appVersion + "_loginac", true);
        String loadedUid = StorageFacade.encodeBase64(bytes);

        if (loadedUid != null && loadedUid.length() > 0) {
            uid.setText(loadedUid);
            keepIdBox.setChecked(true);
        }


        // Same for the password. Finding one checks remember-password without the confirm dialog,
        // because setChecked does not fire the click listener.
        bytes = FileStorage.readFileOptional(context, settings.appVersion + "_loginpw", true);
        String loadedPw = StorageFacade.encodeBase64(bytes);

        if (loadedPw != null && loadedPw.length() > 0) {
            password.setText(loadedPw);

            keepPasswordBox.setChecked(true);
        }
        final TextView description = (TextView) view.findViewById(ViewIds.description);
        description.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.fontSize);
        description.setText(settings.getMessage("CHT_WIFI_DESCRIPTION"));
        // Outside touches are blocked below. The positive button exits, and the negative button
        // logs in. Empty fields reopen a fresh dialog through showRetryDialog, so typed text is
        // lost and only the saved values come back.
        final Dialog loginDialog = new AlertDialog.Builder(context)
                .setTitle(settings.getMessage("cht_wifi_login_dialog_title")).setView(view)
                .setPositiveButton(settings.getMessage("EXIT_PROGRAM"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        showMessage(null);
                    }
                }).setNegativeButton("登　入", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Values are trimmed, so input made only of spaces counts as empty.
                        loginUid = uid.getText().toString().trim();
                        loginPassword = password.getText().toString().trim();
                        if (loginUid.length() < 1) {
                            showRetryDialog(settings.getMessage("CHT_WIFI_UID_EMPTY"), url);
                        } else if (loginPassword.length() < 1) {
                            showRetryDialog(settings.getMessage("CHT_WIFI_PW_EMPTY"), url);
                        } else {
                            // The credentials are appended to the lookup URL that message 12
                            // passed in.
                            StringBuilder sb = new StringBuilder(url);
                            sb.append("&mitakeweb=").append("Y");
                            sb.append("&mu=").append(NetworkUtils.urlEncode(loginUid));
                            sb.append("&mp=").append(NetworkUtils.urlEncode(loginPassword));
                            httpClient.requestServer(sb.toString(), true, new NetworkUtils.LoginCallback(){
                                @Override
                                public void onSuccess(String response, byte[] rawData) {
                                    // A successful reply is recorded under domain-index slot 2 and
                                    // parsed from the raw reply bytes.
                                    receiveAuthInfo("CHT", null, rawData, "3G");
                                }

                                @Override
                                public void onFailure(String code, String msg) {
                                    // While retryCount has not passed the number of servers, 66004
                                    // reruns the routing decision. After that, the cached reply is
                                    // replayed once; failing that, the flow ends with the failure
                                    // text.
                                    if (retryCount <= serverUrls.length) {
                                        flowState = 66004;
                                    } else {
                                        EncryptedPreferences preferences = new EncryptedPreferences(getContext());
                                        preferences.initDefault();
                                        String cachedGetServer = preferences.getString("getServerCache_" + CarrierSession.getCarrierType(), "");

                                        if (cachedGetServer.length() > 0 && cacheUsed == false) {
                                            cacheUsed = true;
                                            try {
                                                String cht = null;
                                                if (CarrierSession.getCarrierType() == 1)
                                                    cht = "CHT";

                                                receiveAuthInfo(cht, null, StorageFacade.decodeBase64(cachedGetServer), "3G");
                                            } catch (Exception e) {
                                                flowState = 66001;
                                                CarrierSession.saveTeleVisibility(settings.activity, true);
                                                showMessage(msg);
                                            }
                                        } else {
                                            flowState = 66001;
                                            CarrierSession.saveTeleVisibility(settings.activity, true);
                                            showMessage(msg);
                                        }
                                    }
                                }
                            });
                        }
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        showMessage(null);
                    }
                }).create();
        // Touches outside do not close the dialog; only the buttons or back, which triggers
        // onCancel and exits.
        loginDialog.setCanceledOnTouchOutside(false);
        loginDialog.show();
        // The root warning is stacked on top of the login dialog and only informs. Dismissing it
        // leaves the login dialog open.
        if(isDeviceRooted()) {
            new AlertDialog.Builder(context)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("提醒訊息")
                    .setMessage(settings.getMessage("ROOT_WARNING"))
                    .setPositiveButton(settings.getMessage("OK"), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }
    /**
     * Returns lookup URLs for a carrier mode from the JSON stored under GS_ServerList_<mode>. It
     * falls back to GSGroup's built-in list when nothing is stored, when forced Wi-Fi is on, or
     * when the JSON does not parse. As side effects it replaces serverGroup and serverTimeout;
     * getRandomList decides the order of the result.
     */
    private String[] loadServerList(int callMode) {
        String[] list;

        EncryptedPreferences preferences = new EncryptedPreferences(settings.activity);
        preferences.initDefault();//初始化storage

        String serverListJson = preferences.getString("GS_ServerList_" + callMode, "");

        if (serverListJson.isEmpty() || CarrierSession.isForceWifi()) {
            serverGroup = new GSGroup(callMode);
        } else {
            serverGroup = parseServerGroup(serverListJson);

            if (serverGroup == null)
                serverGroup = (new GSGroup(callMode));
        }

        serverTimeout = serverGroup.timesup;

        list = serverGroup.getRandomList();
        return list;
    }

    /**
     * Lazily creates the shared instance under the class lock. rdxMode must be set before the
     * first call to get the FlowManagerRDX subclass; later changes have no effect until
     * setInstance replaces the instance.
     */
    public static synchronized FlowManager getInstance() {
        if(instance == null){
            if(rdxMode){
                instance = new FlowManagerRDX();
            }
            else
                instance = new FlowManager();
        }
        return instance;
    }

    /**
     * Fallback of state 66017: it replays the last good lookup reply stored by receiveAuthInfo for
     * this carrier type, at most once per instance. serverIndex is reset to 0 first, so
     * receiveAuthInfo records index 0 as the remembered server. With no cache, or the cache
     * already used, the flow ends with an empty message.
     */
    private void useCachedServer() {
        EncryptedPreferences preferences = new EncryptedPreferences(getContext());
        preferences.initDefault();
        String cachedGetServer = preferences.getString("getServerCache_" + CarrierSession.getCarrierType(), "");
        serverIndex = 0;
        if (cachedGetServer.length() > 0 && cacheUsed == false) {
            cacheUsed = true;
            try {
                String carrier = null;
                // The carrier string chooses the domain-index slot in receiveAuthInfo: type 0 maps
                // to slot 1, type 1 to slot 2, and type 2 to slot 3.
                if (CarrierSession.getCarrierType() == 0) {

                    carrier = "INTERNET";

                } else if (CarrierSession.getCarrierType() == 1) {

                    carrier = "CHT";

                } else if (CarrierSession.getCarrierType() == 2) {

                    carrier = "FET";

                }
                receiveAuthInfo(carrier, null, StorageFacade.decodeBase64(cachedGetServer), "3G");
            } catch (Exception e) {
                flowState = 66001;
                CarrierSession.saveTeleVisibility(settings.activity, true);
                showMessage("");
            }
        } else {
            flowState = 66001;
            CarrierSession.saveTeleVisibility(settings.activity, true);
            showMessage("");
        }
    }
    // 依據安卓目錄下静態目錄檢測
    public static boolean isDeviceRooted(){
        // get from build info
        String buildTags = android.os.Build.TAGS;
        // Three checks run in order, and any one returns true: build tags containing test-keys,
        // any listed su file or package present, or any which-su command printing a line.
        // Exceptions from the file and process checks are swallowed, so a failed exec counts as
        // not rooted.
        if (buildTags != null && buildTags.contains("test-keys")) {
            return true;
        }
        // check if /system/app/Superuser.apk is present
        try {
            String[] paths={
                    "/system/app/Superuser.apk",
                    "/sbin/su",
                    "/system/bin/su",
                    "/system/xbin/su",
                    "/data/local/xbin/su",
                    "/data/local/bin/su",
                    "/system/sd/xbin/su",
                    "/system/bin/failsafe/su",
                    "/data/local/su"
            };
            for(String path:paths){
                File file = new File(path);
                if (file.exists()){
                    return true;
                }
            }
        } catch (Exception e1) {
        }
        // try executing commands
        try {
            String[] commads={
                    "/system/xbin/which su",
                    "/system/bin/which su",
                    "which su"
            };
            for(String command:commads){
                // Each command runs as a separate process, and any line of output means su was
                // found on the path.
                Process process = Runtime.getRuntime().exec(command);
                BufferedReader in = new BufferedReader(new InputStreamReader( process.getInputStream()));
                try {
                    if (in.readLine() != null){
                        return true;
                    }
                } finally {
                    // The process is destroyed and the reader closed even when a line was read, so
                    // the early return does not leave either open.
                    process.destroy();
                    in.close();
                }
            }
        } catch (Throwable e) {
        }
        return false;
    }
    /**
     * Runs one step for the current flowState and returns. Each branch writes the next state
     * before any asynchronous call, usually 66000 so that run idles, and a callback later writes
     * the state that resumes the loop. run filters out 66000 and 66001 before calling this.
     */
    private void advanceFlow()  {
        NetworkUtils.DebugLog.log("FlowManager appInitFlow=" + flowState);
        // The volatile field is read once, so every comparison below sees the same value even if a
        // callback changes it meanwhile.
        int state = flowState;
        if (66002 == state) {

            EncryptedPreferences preferences = new EncryptedPreferences(settings.activity);
            preferences.initDefault();
            try {
                PackageInfo packageInfo = settings.activity.getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
                String versionName = packageInfo.versionName;

                // Version names starting with 6 select the V1 API: for example, 6.2.0 stores V1
                // and 7.0 stores V2. A lookup failure only prints the trace and leaves the stored
                // value unchanged.
                String apiVersion = versionName.startsWith("6") ? "V1" : "V2";
                preferences.putString("version", apiVersion);
            } catch (Exception e) {
                e.printStackTrace();
            }


            dispatchEventSync(new ProgressState(flowState));
            // Without a network the flow ends, and message 6 offers the system settings.
            if (true == NetworkUtils.isNetworkAvailable(settings.activity)) {
                flowState = 66019;
            } else {
                flowState = 66001;
                messageHandler.sendEmptyMessage(6);
            }
        } else if (66019 == state) {
            // The worker waits in 66000 while the listener handles the 66019 finish event; only a
            // later state write resumes it. 66018 behaves the same way.
            flowState = 66000;
            dispatchEvent(new ProgressState(66019));
        } else if (66018 == state){
            flowState = 66000;
            dispatchEvent(new ProgressState(66018));
        } else if (66003 == state){
            flowState = 66011;
        } else if (66011 == state) {
            // Chooses the server list and starting index, then starts the lookup deadline. Message
            // 24 sets serverTimeUp after timesup seconds; for example, 20 gives a 20000 ms delay.
            // A group with timesup 0 gets no deadline.
            serverUrls = selectServerUrls();

            if (serverGroup != null && serverGroup.timesup > 0)
                messageHandler.sendEmptyMessageDelayed(24, serverGroup.timesup * 1000);
            flowState = 66004;
        } else if (66017 == state){
            flowState = 66000;
            // The deadline has passed: stop rotating servers and replay the cached reply instead.
            useCachedServer();
        } else if (66004 == state){
            dispatchEventSync(new ProgressState(state));
            boolean wifiConnected = NetworkUtils.isWifiConnected(settings.activity);
            boolean hasWifi = false;
            // Resource flags override detection. Force-Wi-Fi treats the device as on Wi-Fi,
            // force-cell treats it as not, and otherwise the real Wi-Fi state decides.
            if (settings.activity.getResources().getBoolean(FlagResourceIds.TelecomForceWifi)) {
                hasWifi = true;
            } else if (!settings.activity.getResources().getBoolean(FlagResourceIds.TelecomForceCell)) {
                hasWifi = wifiConnected;
            }
            // A configured forced login skips every route and queries the lookup server with the
            // subscriber number taken from resources.
            if (settings.activity.getResources().getBoolean(FlagResourceIds.CHTForceLogin)) {
                flowState = 66000;
                subNo = settings.activity.getResources().getString(ResourceIds.CHTForceLoginS);
                requestGetServer(null);
            } else if (true == hasWifi) {
                // On Wi-Fi, carrier type 0 queries the lookup server directly, unless
                // GlobalFlags.enabled is set, in which case the worker only idles. Type 2 opens
                // the Wi-Fi authentication page (message 25), and type 1 opens the member login
                // page (message 32).
                if (CarrierSession.getCarrierType() == 0) {

                    if (GlobalFlags.enabled == true) {
                        flowState = 66000;
                    } else {
                        flowState = 66000;
                        requestGetServer(null);
                    }

                } else {
                    flowState = 66000;
                    if (CarrierSession.getCarrierType() == 2) {
                        messageHandler.sendEmptyMessage(25);
                    } else if ((CarrierSession.getCarrierType() == 1)) {
                        messageHandler.sendEmptyMessage(32);
                    }
                }
            } else {
                flowState = 66000;
                if (CarrierSession.getCarrierType() == 2) {
                    requestGetServer(null);
                } else if ((CarrierSession.getCarrierType() == 1)) {
                    // Off Wi-Fi, carrier type 1 first authenticates by service id in state 66014;
                    // the other types query directly.
                    flowState = 66014;
                } else {
                    requestGetServer(null);
                }
            }
        } else if (66014 == state) {
            flowState = 66000;
            try {
                // An authIndex past the end of authTranIds raises an IndexOutOfBoundsException,
                // which falls back to a lookup with the current subNo.
                requestFetAuth("https://hamifans.emome.net/csm/AuthCS?serviceId=" + authTranIds[authIndex]);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
                requestGetServer(null);
            }
        } else if (66005 == state) {
            // Empty page content goes through 66016 to 66007. Otherwise subscribeFlag decides
            // between 66007 and finishing with 68002.
            if (TextUtils.isEmpty(serverBackData.getMhtml())) {
                flowState = 66016;
            } else {
                flowState = 66000;

                if(subscribeFlag){
                    setFlowState(66007);
                }else {
                    dispatchEvent(new ProgressState(68002));
                }

            }
        } else if (66006 == state) {
            // A server notice (MUrl) is shown by message 16 before continuing. Its button returns
            // to 66005, or exits when MClose is set.
            if (serverBackData.getMUrl() == null) {
                flowState = 66005;
            } else {
                flowState = 66000;
                messageHandler.sendEmptyMessage(16);
            }
        } else if (66016 == state) {
            // 66016 and 66007 each report a state change. 66007 then idles and finishes with
            // 68003.
            dispatchEventSync(new ProgressState(state));
            flowState = 66007;
        } else if (66007 == state) {
            dispatchEventSync(new ProgressState(state));
            flowState = 66000;
            dispatchEvent(new ProgressState(68003));
        } else if (66009 == state) {
            flowState = 66000;
            // File loading starts with login type 2, set through the singleton, and the worker
            // idles meanwhile.
            getInstance().setLoginType(2);
            filesData.start3();
        } else if (66010 == state) {
            flowState = 66000;
            // Trial request: the reply carries <code> and <message> tags. Code 0 shows the message
            // through message 7, whose OK restarts from 66002; any other code ends the flow with
            // that message.
            httpClient.requestServer(pendingUrl, false, new NetworkUtils.LoginCallback() {
                @Override
                public void onSuccess(String response, byte[] rawData) {
                    String code = response.substring(response.indexOf("<code>") + "<code>".length(), response.indexOf("</code>"));
                    String message = response.substring(response.indexOf("<message>") + "<message>".length(),response.indexOf("</message>"));
                    if (true == code.equals("0")) {
                        flowState = 66000;
                        messageHandler.sendMessage(messageHandler.obtainMessage(7, message));
                    } else {
                        flowState = 66001;
                        showMessage(message);
                    }
                }

                @Override
                public void onFailure(String code, String message) {
                    flowState = 66001;
                    CarrierSession.saveTeleVisibility(settings.activity, true);
                    showMessage(message);
                }
            });
        }
    }
    /**
     * Uses the same KEY=value parsing as handleAuthConfig, limited to URL, MSG_NOSUB and CONFIRM,
     * and returns {url, text, confirm}. Messages 26 and 29 rely on this order, which differs from
     * the {text, url} pairs built in handleAuthConfig.
     */
    private String[] parseEventInfo(String authCode)  {
        String webUrl = "N";
        String msgNosub = "N";
        String confirmOption = "N";

        String[] msgNosubArray = null;

        if (authCode != null)
            msgNosubArray = authCode.split("\n");

        if (msgNosubArray != null) {
            for (int i = 0; i < msgNosubArray.length; i++) {
                String[] sa = new String[2];
                sa[0] = msgNosubArray[i].substring(0, msgNosubArray[i].indexOf("="));
                sa[1] = msgNosubArray[i].substring(msgNosubArray[i].indexOf("=") + 1);
                if (true == sa[0].equalsIgnoreCase("URL")) {
                    webUrl = sa[1];
                } else if (true == sa[0].equalsIgnoreCase("MSG_NOSUB")) {
                    msgNosub = sa[1];
                } else if (true == sa[0].equalsIgnoreCase("CONFIRM")) {
                    confirmOption = sa[1];
                }
            }
        }

        return new String[] { webUrl, msgNosub, confirmOption };
    }
    /**
     * Wraps the code in parentheses and appends a fixed description for the first substring that
     * matches, checked in the order shown; for example, "0012" matches "001" before "012". Unknown
     * codes are repeated, so "X9" gives "(X9)X9". Its result only feeds the debug log in
     * handleAuthResult.
     */
    private String translateErrorCode(String errorInfo) {
        String errorMsg = "(" + errorInfo + ")";
        if (errorInfo.contains("001")) {
            errorMsg += "輸入AuthCS的參數發生錯誤。";
        } else if (errorInfo.contains("002")) {
            errorMsg += "輸入IcpCS的參數發生錯誤。";
        } else if (errorInfo.contains("011")) {
            errorMsg += "無法取得用戶msisdn";
        } else if (errorInfo.contains("012")) {
            errorMsg += "無法取得用戶subno。";
        } else if (errorInfo.contains("013")) {
            errorMsg += "用戶msisdn乃非4G用戶。";
        } else if (errorInfo.contains("014")) {
            errorMsg += "非4G pass合法服務代碼。";
        } else if (errorInfo.contains("015")) {
            errorMsg += "非4G pass合法軟體代碼。";
        } else if (errorInfo.contains("050")) {
            errorMsg += "連線LDAP資料庫時，發生錯誤。";
        } else if (errorInfo.contains("051")) {
            errorMsg += "讀取LDAP屬性值時，發生錯誤。";
        } else if (errorInfo.contains("099")) {
            errorMsg += "系統發生非預期的錯誤。";
        } else {
            errorMsg += errorInfo;
        }
        return errorMsg;
    }
    /**
     * Any Gson failure, including malformed JSON, yields null, and the caller then falls back to
     * the default group.
     */
    private GSGroup parseServerGroup(String json) {
        Gson gson = new Gson();
        GSGroup serverGroup = null;
        try {
            serverGroup = gson.fromJson(json, GSGroup.class);
        } catch (Exception e) {

        }
        return serverGroup;
    }
    /**
     * Replaces the singleton with a restored instance. A null value or any other Parcelable type
     * is ignored, and the current instance stays.
     */
    public static void setInstance(Parcelable parcelable){
        if(parcelable != null && parcelable instanceof FlowManager)
            instance = (FlowManager) parcelable;
    }
    /**
     * Submits a trial code together with the account id minus its carrier tag, with a timeout of
     * serverGroup.timeout seconds (0 when unset). A result starting with 000 removes the trailing
     * '*' that marks the account and finishes with 68001. Other results show the text after the
     * first ';' in the code dialog, and a reply that cannot be cut apart reopens the code dialog.
     */
    private void registerTrialCode(final String code) {
        int timeout = 0;

        if (serverGroup != null) {
            if (serverGroup.timeout > 0 )
                timeout = serverGroup.timeout * 1000;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("https://events.vendor.example/");
        sb.append("CHTUserEventSet.asp?m=" +  CarrierSession.getAccountId().replaceAll("CHT", "") + "&eventSNO=" + code);
        NetworkUtils.DebugLog.log("【Register cht free trial code】" + sb.toString());
        httpClient.requestServerWithTimeout(sb.toString(), false, timeout, new NetworkUtils.LoginCallback() {

            @Override
            public void onSuccess(String response, byte[] rawData) {
                NetworkUtils.DebugLog.log("中華做體驗序號=" + response);
                try{
                    String division = response.substring(response.indexOf("<result>") + "<result>".length(), response.indexOf("</result>"));
                    String[] array = division.split(";");

                    if(array[0].equals("000")){
                        // eventDialog is set here because this method is reached only from the
                        // exchange button of the code dialog that message 27 builds.
                        if(eventDialog.isShowing())
                            eventDialog.dismiss();

                        //成功後替換 subno
                        String subNo = CarrierSession.getAccountId();

                        // Only a trailing '*' is removed: "X12*" becomes "X12", and an id without
                        // it stays as it is.
                        if (subNo.endsWith("*"))
                            CarrierSession.setAccountId(subNo.substring(0, subNo.length() - 1));

                        dispatchEvent(new ProgressState(68001));

                    }else{
                        // A result with no ';' has no array[1]; the lookup throws and lands in the
                        // catch below, which reopens the code dialog.
                        String errorMsg = array[1];
                        messageHandler.sendMessage(messageHandler.obtainMessage(28, errorMsg));
                    }

                }catch (Exception e){
                    messageHandler.sendMessage(messageHandler.obtainMessage(27));
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                NetworkUtils.DebugLog.log("onHttpException:" + code + "," + msg);

                // A network failure follows the lookup rules: retry routing while requests remain,
                // then replay the cache once, then end the flow.
                if (retryCount < serverUrls.length) {
                    sameIpCount = 0;
                    if (serverTimeUp)
                        flowState = 66017;
                    else
                        flowState = 66004;
                } else {
                    messageHandler.removeMessages(24);

                    EncryptedPreferences preferences = new EncryptedPreferences(getContext());
                    preferences.initDefault();
                    String cachedGetServer = preferences.getString("getServerCache_" + CarrierSession.getCarrierType(), "");
                    // Resetting the index means a cache replay records slot value 0 in
                    // receiveAuthInfo.
                    serverIndex = 0;

                    if (cachedGetServer.length() > 0 && cacheUsed == false) {
                        cacheUsed = true;
                        try {
                            String carrier = null;
                            if (CarrierSession.getCarrierType() == 0) {

                                carrier = "INTERNET";

                            } else if (CarrierSession.getCarrierType() == 1) {

                                carrier = "CHT";

                            } else if (CarrierSession.getCarrierType() == 2) {

                                carrier = "FET";

                            }
                            receiveAuthInfo(carrier, null, StorageFacade.decodeBase64(cachedGetServer), "3G");
                        } catch (Exception e) {
                            e.printStackTrace();
                            flowState = 66001;
                            CarrierSession.saveTeleVisibility(settings.activity, true);
                            showMessage(msg);
                        }
                    } else {
                        flowState = 66001;
                        CarrierSession.saveTeleVisibility(settings.activity, true);
                        showMessage(msg);
                    }
                }
            }
        });
    }
    /**
     * Asks the carrier endpoint for the subscriber number under service id authTranIds[authIndex].
     * A success result whose subNo is non-empty and has no trailing '*' goes on to the lookup.
     * Every other outcome moves to the next id by returning to 66014. At the last id, success-side
     * outcomes run the lookup anyway, while a network failure ends the flow.
     */
    private void requestFetAuth(String url) {
        httpClient.requestServer(url, false, new NetworkUtils.LoginCallback() {
            @Override
            public void onSuccess(String response, byte[] rawData) {
                NetworkUtils.DebugLog.log("中華做申租認證==" + response);
                String result = response.substring(response.indexOf("<result>") + "<result>".length(),response.indexOf("</result>"));
                if (result.equals("success") && response.contains("subNo")== true) {
                    try{
                        // subNo is stored in the field even when it is rejected below, and
                        // buildQuery appends whatever the field holds.
                        subNo = response.substring(response.indexOf("<subNo>") + "<subNo>".length(), response.indexOf("</subNo>"));
                        if (subNo.length() > 0 && subNo.endsWith("*") == false) {
                            NetworkUtils.DebugLog.log("CHT subno==" + subNo);
                            requestGetServer(null);
                        } else {
                            // For example, with authIndex at 5, the last of six ids, the lookup
                            // runs instead of another retry.
                            if (authIndex < (authTranIds.length - 1)) {
                                authIndex++;
                                flowState = 66014;
                            } else {
                                requestGetServer(null);
                            }
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                        if (authIndex < (authTranIds.length - 1)) {
                            authIndex++;
                            flowState = 66014;
                        } else {
                            requestGetServer(null);
                        }
                    }
                } else {
                    if (authIndex < (authTranIds.length - 1)) {
                        authIndex++;
                        flowState = 66014;
                    } else {
                        requestGetServer(null);
                    }
                }
            }

            @Override
            public void onFailure(String code, String message) {
                if (authIndex < (authTranIds.length - 1)) {
                    authIndex++;
                    flowState = 66014;
                } else {
                    flowState = 66001;
                    StorageFacade.saveBytes(settings.activity, "showTele", StorageFacade.decodeBase64("Y"));
                    showMessage(settings.getMessage("CAN_NOT_GET_AUTH_INFO_ERROR"));
                }
            }
        });
    }
    /**
     * Sends one lookup to the next server in rotation; buildServerRequest advances serverIndex and
     * retryCount. Success cancels the deadline message and passes the decoded reply to
     * receiveAuthInfo with the carrier string for the current type. Failure with servers left and
     * retries allowed returns to 66004, or to 66017 once the deadline has passed. With no servers
     * left, code -99 ends the flow at once, and any other code replays the cache once before
     * ending.
     */
    private void requestGetServer(final String m) {
        int timeout =0;

        if (serverGroup != null) {
            if (serverGroup.timeout > 0 )
                timeout = serverGroup.timeout * 1000;
        }
        httpClient.requestServerWithTimeout(buildServerRequest(m).toString(), false, timeout, new NetworkUtils.LoginCallback() {
            @Override
            public void onSuccess(String response, byte[] rawData) {
                // The listener hears GetServerStop on success and GetServerStart on failure. These
                // calls are made directly, not through messageHandler, so they run on the
                // callback's thread.
                if (flowListener != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("Event", "GetServerStop");
                    flowListener.handleEvent(bundle);
                }
                messageHandler.removeMessages(24);

                String carrier = null;

                if (CarrierSession.getCarrierType() == 0) {

                    carrier = "INTERNET";

                } else if (CarrierSession.getCarrierType() == 1) {

                    carrier = "CHT";

                } else if (CarrierSession.getCarrierType() == 2) {

                    carrier = "FET";

                }

                // The reply text is turned into bytes with StorageFacade.decodeBase64 before
                // parsing.
                receiveAuthInfo(carrier, null, StorageFacade.decodeBase64(response), "3G");
            }

            @Override
            public void onFailure(String code, String msg) {
                NetworkUtils.DebugLog.log("onHttpException:" + code + "," + msg);

                if (flowListener != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("Event", "GetServerStart");
                    flowListener.handleEvent(bundle);
                }

                // With three URLs and serverIndex starting at -1, requests 1, 2 and 3 use indexes
                // 0, 1 and 2. After the third failure retryCount is 3, which is not below 3, so
                // the cache path runs.
                if (retryCount < serverUrls.length && retryBlocked == false) {
                    sameIpCount = 0;
                    if (serverTimeUp)
                        flowState = 66017;
                    else
                        flowState = 66004;
                } else {
                    // Code -99 skips the cache fallback and ends the flow immediately.
                    if (code.equals("-99")) {
                        flowState = 66001;
                        CarrierSession.saveTeleVisibility(settings.activity, true);
                        showMessage(msg);

                    } else {
                        messageHandler.removeMessages(24);

                        EncryptedPreferences preferences = new EncryptedPreferences(getContext());
                        preferences.initDefault();
                        String cachedGetServer = preferences.getString("getServerCache_" + CarrierSession.getCarrierType(), "");
                        serverIndex = 0;

                        if (cachedGetServer.length() > 0 && cacheUsed == false) {
                            cacheUsed = true;
                            try {
                                String carrier = null;
                                if (CarrierSession.getCarrierType() == 0) {

                                    carrier = "INTERNET";

                                } else if (CarrierSession.getCarrierType() == 1) {

                                    carrier = "CHT";

                                } else if (CarrierSession.getCarrierType() == 2) {

                                    carrier = "FET";

                                }
                                receiveAuthInfo(carrier, null, StorageFacade.decodeBase64(cachedGetServer), "3G");
                            } catch (Exception e) {
                                e.printStackTrace();
                                flowState = 66001;
                                CarrierSession.saveTeleVisibility(settings.activity, true);
                                showMessage(msg);
                            }
                        } else {
                            flowState = 66001;
                            CarrierSession.saveTeleVisibility(settings.activity, true);
                            showMessage(msg);
                        }
                    }
                }
            }
        });
    }
    /**
     * Handles a carrier lookup reply. On result=success with a subno, it records the account as
     * the carrier tag plus the subno, may run the device-side AuthClient check, applies the
     * subscription-status rules to ids marked with '*', and finishes with 68001 once the id is
     * unmarked. Marked ids go to handleAuthConfig for server instructions. A missing subno or a
     * failed result shows carrier-specific dialogs. Returns true only when this call dispatched
     * 68001.
     */
    private boolean handleAuthResult(Bundle bundle) {
        if (bundle.containsKey("result") && bundle.getString("result").equals("success")) {
            if (false != bundle.containsKey("subno")) {
                String loginSubno = (String) bundle.get("subno");
                CarrierSession.setAccountPassword(loginSubno);

                // Carrier types 1 and 2 prefix the subno with their tag; other types keep the
                // previous account id.
                if (CarrierSession.getCarrierType() == 1)
                    CarrierSession.setAccountId("CHT" + loginSubno);
                else if (CarrierSession.getCarrierType() == 2)
                    CarrierSession.setAccountId("FET" + loginSubno);

                String loginCharged = CarrierSession.getAccountId();
                boolean hasWifi = NetworkUtils.isWifiConnected(settings.activity);

                //中華至尊LITE 4G登入機制
                if( settings.appVersion.equals("CHT") && (loginCharged.lastIndexOf('*')>-1 || loginCharged.lastIndexOf('#')>-1 || loginCharged.length()==0))
                {
                    // Reached for one app version when the account id is empty or holds '*' or
                    // '#'. A device check that succeeds with an unmarked subno enables telecom and
                    // forced cellular use, repeats authenticate getRequiredLoginCount more times,
                    // saves the number under a storage key and finishes. Without device success,
                    // the saved number is used when canLoginViaLite allows it and Wi-Fi is up.
                    String subNoTmp="";
                    AuthClient authClient = new AuthClient();
                    authClient.authenticate(Build.VERSION.RELEASE, Build.DEVICE, getContext());
                    AuthResult2 authResult =authClient.getAuthResult();
                    if(authResult!=null&&authResult.isSuccess())
                    {
                        subNoTmp = authResult.getSubNo();
                        NetworkUtils.DebugLog.log("至尊LITE(HAMI) subno::" + subNoTmp);
                        if(!subNoTmp.endsWith("*") && subNoTmp.length()!=0)
                        {
                            /* 判斷為 至尊LITE subno通過 */
                            NetworkUtils.DebugLog.log("至尊LITE(HAMI) 4G認證成功");
                            CarrierSession.setTeleEnabled(true);
                            CarrierSession.setForceCell(true);
                            /* 判斷是否需要要連續登陸 */
                            int needLoginCnt = CipherUtil.getInstance().getRequiredLoginCount(settings.activity);
                            NetworkUtils.DebugLog.log("至尊LITE(HAMI) 4G 需補登次數::" + needLoginCnt);

                            // The extra authenticate calls run one after another; a count of 0
                            // runs none.
                            for (int i = 0; i < needLoginCnt; i++)
                            {
                                authClient.authenticate(Build.VERSION.RELEASE, Build.DEVICE, getContext());
                            }
                            String uid = authResult.getSubNo();
                            NetworkUtils.DebugLog.log("中華LITE(HAMI) 4G登入完成");
                            StorageFacade.saveBytes(settings.activity, "chtLiteUid", StorageFacade.decodeBase64(uid));
                            dispatchEvent(new ProgressState(68001));
                            return true;
                        }
                        else
                        {
                            NetworkUtils.DebugLog.log("中華LITE(HAMI) 4G驗證成功，無HAMI服務所以不走lite");
                        }
                    }
                    else
                    {
                        /* 非4G模式 */
                        if (CipherUtil.getInstance().canLoginViaLite(settings.activity) && hasWifi)
                        {
                            /* 中華 至尊LITE 非4G登入 */
                            CarrierSession.setTeleEnabled(true);
                            NetworkUtils.DebugLog.log("中華LITE 非4G登入成功");
                            String uid = StorageFacade.encodeBase64(StorageFacade.getFileBytes(settings.activity, "chtLiteUid"));
                            CarrierSession.setAccountPassword(uid);
                            CarrierSession.setAccountId("CHT" + uid);
                            dispatchEvent(new ProgressState(68001));
                            return true;
                        }

                        // The error text is only logged. Execution continues to the status rules
                        // below with the account id unchanged.
                        if (authResult != null && authResult.getErrorInfo() != null && !authResult.getErrorInfo().equals(""))
                        {
                            String translateMsg = authResult.getErrorInfo();
                            NetworkUtils.DebugLog.log("中華LITE 錯誤訊息(3G)::" + translateErrorCode(translateMsg));


                        }
                    }


                }
                else if(settings.appVersion.equals("CHT") && hasWifi == false)
                {
                    // Off Wi-Fi, the device check only decides forced cellular use; it does not
                    // finish the login itself.
                    AuthClient authClient = new AuthClient();
                    authClient.authenticate(Build.VERSION.RELEASE, Build.DEVICE, getContext());
                    AuthResult2 authResult =authClient.getAuthResult();
                    if(authResult!=null&&authResult.isSuccess())
                    {
                        String subNoTmp = authResult.getSubNo();
                        if(subNoTmp.endsWith("*") == false && subNoTmp.length() != 0)
                        {
                            CarrierSession.setForceCell(true);
                        }
                    }
                }
                // isAuth true means a dialog now owns the next step, so the default completion
                // below is skipped.
                boolean isAuth = false;

                // SubnoStatus 流程
                if (settings.appVersion.equals("CHT") && loginCharged.lastIndexOf('*') > -1) {
                    // The user-event value is split on ';', and its first field picks the branch.
                    // N changes nothing. A drops the marker and continues. E offers a trial dialog
                    // when CONFIRM=Y. S shows the expiry dialog when field 4 has text, or else
                    // drops the marker. O shows the expiry dialog when CONFIRM=Y and always stops
                    // the default completion.
                    if (bundle.containsKey("CHTUserEvent")) {
                        String userEvent = bundle.getString("CHTUserEvent", "");
                        expireInfo = userEvent.split(";");

                        if (expireInfo != null && expireInfo.length > 0) {
                            if (expireInfo[0].equals("N"))
                            {
                            } else if (true == expireInfo[0].equals("A"))
                            {
                                // Drops the last character: "X12*" becomes "X12", which then
                                // passes the marker check below and completes the login.
                                loginCharged = loginCharged.substring(0, loginCharged.length() - 1);
                                CarrierSession.setAccountId(loginCharged);

                            } else if (true == expireInfo[0].equals("E"))
                            {
                                String[] eventInfo = parseEventInfo(bundle.getString("info"));

                                if (eventInfo[2].equalsIgnoreCase("Y")) {
                                    isAuth = true;
                                    messageHandler.sendMessage(messageHandler.obtainMessage(26, eventInfo));
                                }

                            } else if (true == expireInfo[0].equals("S"))
                            {
                                if (expireInfo.length > 4 && expireInfo[4].length() > 0) {
                                    String[] eventInfo = parseEventInfo(bundle.getString("info"));

                                    if (eventInfo[2].equalsIgnoreCase("Y")) {
                                        isAuth = true;
                                        messageHandler.sendMessage(messageHandler.obtainMessage(29, eventInfo));
                                    }

                                } else {
                                    loginCharged = loginCharged.substring(0, loginCharged.length() - 1);
                                    CarrierSession.setAccountId(loginCharged);
                                }
                            } else if (true == expireInfo[0].equals("O"))
                            {
                                String[] eventInfo = parseEventInfo(bundle.getString("info"));

                                if (eventInfo[2].equalsIgnoreCase("Y")) {
                                    messageHandler.sendMessage(messageHandler.obtainMessage(29, eventInfo));
                                }
                                isAuth = true;
                            }
                        }
                    }
                }
                if (isAuth == false) {
                    // An id still marked with '*' or '#' lets the server's instructions pick a
                    // dialog instead of completing the login.
                    if (loginCharged.lastIndexOf('*') > -1 || loginCharged.lastIndexOf('#') > -1) {
                        handleAuthConfig(bundle.getString("info"));
                    } else {
                        if (settings.appVersion.equals("CHT")) {
                            // After a successful unmarked login, the remember boxes decide the
                            // credential files. The id file is saved only when its box is checked
                            // and deleted otherwise. A checked password box saves the password and
                            // rewrites the id file as well, even when the id box is unchecked.
                            if (keepIdBox != null && keepIdBox.isChecked() == true)
                                FileStorage.saveFileWithConfig(getContext(), settings.appVersion + "_loginac", StorageFacade.decodeBase64(loginUid));
                            else
                                FileStorage.deleteFileOptionalEncrypt(getContext(), settings.appVersion + "_loginac", true);

                            if (keepPasswordBox != null && keepPasswordBox.isChecked() == true) {
                                FileStorage.saveFileWithConfig(getContext(), settings.appVersion + "_loginac", StorageFacade.decodeBase64(loginUid));
                                FileStorage.saveFileWithConfig(getContext(), settings.appVersion + "_loginpw", StorageFacade.decodeBase64(loginPassword));
                            } else {
                                FileStorage.deleteFileOptionalEncrypt(getContext(), settings.appVersion + "_loginpw", true);
                            }
                        }

                        StorageFacade.contains(settings.activity, "uid");

                        dispatchEvent(new ProgressState(68001));
                        return true;
                    }
                }
            } else {
                // No subno: carrier type 1 shows the not-a-member dialog and ends; other types
                // follow the server's instructions and end.
                if (CarrierSession.getCarrierType() == 1) {
                    messageHandler.sendMessage(messageHandler.obtainMessage(30));
                    flowState = 66001;
                } else {
                    handleAuthConfig(bundle.getString("info"));
                    flowState = 66001;
                }
            }
        } else {
            // Failed result: carrier type 2 turns the bundle's url into a link dialog through
            // message 9; other types use the server instructions.
            if (CarrierSession.getCarrierType() == 2) {
                messageHandler.sendMessage(messageHandler.obtainMessage(9, bundle));
            } else {
                handleAuthConfig(bundle.getString("info"));
            }
        }

        return false;
    }
    /**
     * Shows the validation message and, on OK or cancel, reopens a fresh login dialog with the
     * same lookup URL.
     */
    private void showRetryDialog(String msg, final String url) {

        Dialog dialog = new AlertDialog.Builder(settings.activity).setTitle(settings.getMessage("MSG_NOTIFICATION")).setMessage(msg)
                .setPositiveButton(settings.getMessage("OK"), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showWifiLoginDialog(settings.activity, url);
                        dialog.dismiss();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        showWifiLoginDialog(settings.activity, url);
                        dialog.dismiss();
                    }
                }).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
    /**
     * Starts a worker thread only while the state is 66002. Each call made while the state is
     * still 66002 starts another thread.
     */
    public void startFlow()
    {
        if(66002 == flowState)
        {
            new Thread(this).start();
        }
    }
    /**
     * Discards the parsed reply, so later reads see an empty holder.
     */
    public void resetServerBackData()
    {
        serverBackData = new GetServerBackData();
    }

    public GetServerBackData getServerBackData()
    {
        return serverBackData;
    }
    /**
     * settings.activity serves as the Context, and buildServerRequest also casts it to Activity.
     */
    public Context getContext(){ return settings.activity; }
    public int getFlowState() {
        return flowState;
    }

    public boolean isFetMode() {
        return fetMode;
    }
    public boolean isSubscribeFlag() {
        return subscribeFlag;
    }

    /**
     * Builds the candidate URL list and sets serverIndex to one position before the server to try
     * first. In test-IP mode, carrier type 0 uses the resource address, and serverIndex starts at
     * 0, so the first request goes to index 1 modulo the list size. Otherwise the stored
     * per-carrier index is decremented by one, so the first buildServerRequest lands on it again.
     */
    public String[] selectServerUrls() {
        String[] urls = null;
        String serverIp;
        String serverDesc;
        if (settings.alwaysConnectTestIp) {
            serverIp = settings.activity.getResources().getString(ResourceIds.test_getserver_ip);
            serverDesc = settings.activity.getResources().getString(ResourceIds.test_getserver_ip_desc);
        } else {
            // Outside test mode, a stored address can replace the list for carrier type 0;
            // serverDesc stays null then.
            byte[] ipBytes = StorageFacade.getBytes(settings.activity, settings.appVersion + "_GETSERVER_IP");
            if (ipBytes != null) {
                serverIp = StorageFacade.encodeBase64(ipBytes);
            } else {
                serverIp = null;
            }
            serverDesc = null;
        }
        // index into domainIndexKeys
        int keyIndex;
        if (CarrierSession.getCarrierType() == 0) {
            // A non-empty stored address builds a group from that address alone. With forced Wi-Fi
            // on, the stored or default server list is used instead.
            if (serverIp != null && !serverIp.equals("") && !CarrierSession.isForceWifi()) {
                serverGroup = new GSGroup(serverIp, serverDesc);
                ArrayList<String> list = new ArrayList<>();
                for (int i = 0; i < serverGroup.serverlist.size(); i++) {
                    list.add(serverGroup.serverlist.get(i).uri);
                }
                urls = list.toArray(new String[list.size()]);
            } else {
                // Without a stored address, the saved or default list for carrier type 0 is
                // loaded.
                urls = loadServerList(CarrierSession.getCarrierType());
            }
            keyIndex = 1;
        } else {
            int carrierType = CarrierSession.getCarrierType();
            keyIndex = 2;
            if (carrierType == 1) {
                urls = loadServerList(CarrierSession.getCarrierType());
            } else if (CarrierSession.getCarrierType() == 2) {
                urls = loadServerList(CarrierSession.getCarrierType());
                keyIndex = 3;
            } else {
                // Carrier types other than 0, 1 and 2 leave urls null and read slot 0.
                keyIndex = 0;
            }
        }
        if (settings.alwaysConnectTestIp) {
            serverIndex = 0;
        } else {
            // The slot key is the one receiveAuthInfo writes for this carrier.
            byte[] indexBytes = StorageFacade.getBytes(settings.activity, domainIndexKeys[keyIndex]);
            if (indexBytes != null) {
                EncryptedPreferences preferences = new EncryptedPreferences(getContext());
                preferences.initDefault();
                // The assignment also loads the persisted count into sameIpCount, which
                // receiveAuthInfo increments after the next success. For example, a stored index
                // of "2" gives serverIndex 1, and the next request advances to 2, the server that
                // last answered. A count of 3 or more resets the index to -1.
                if ((sameIpCount = preferences.getInt("GS_SameIpCount", 0)) >= 3) {
                    sameIpCount = 0;
                    serverIndex = -1;
                } else {
                    serverIndex = Integer.parseInt(StorageFacade.encodeBase64(indexBytes)) - 1;
                }
            } else {
                serverIndex = -1;
            }
        }
        return urls;
    }

    /**
     * Strips the scheme and returns everything before the first '/' of the current server URL; a
     * remainder of h1:8080/gs gives h1:8080. serverIndex must point into serverUrls, and the URL
     * needs a '/' after the host, or substring receives -1 and throws.
     */
    public String getServerHost() {
        String host;
        if (serverUrls[serverIndex].contains("https://")) {
            host = serverUrls[serverIndex].replace("https://", "");
        } else {
            host = serverUrls[serverIndex].replace("http://", "");
        }
        return host.substring(0, host.indexOf("/"));
    }

    /**
     * Builds the query string of a lookup: the group, device, account and session keys from
     * settings, each URL-encoded, plus fixed device and flag values. Without a message, it adds
     * the platform tag for the carrier type and the stored uid as m. With a message, that text
     * becomes m without encoding. For carrier type 1 with a subNo, a second m and the current
     * service id follow, as in &m=<uid>&m=<subNo>&tranId=<id>.
     */
    public String buildQuery(String message) {
        StringBuilder sb = new StringBuilder();
        sb.append("?p=").append(NetworkUtils.urlEncode(settings.groupKey)).append("&h=").append(NetworkUtils.urlEncode(settings.imei)).append("&u=");
        sb.append(NetworkUtils.urlEncode(settings.accountKey)).append("&v=").append(NetworkUtils.urlEncode(settings.sessionKey));
        sb.append("&dev=").append("phone");
        sb.append("&single=").append(settings.singleAccount);
        sb.append("&s=1");
        if (null == message || 0 >= message.length()) {
            if (CarrierSession.getCarrierType() == 1) {
                sb.append("&a=").append("Android");
            } else {
                sb.append("&a=").append("Android2");
            }
            byte[] uidBytes =StorageFacade.getFileBytes(settings.activity, "uid");
            if (null != uidBytes) {
                sb.append("&m=").append(StorageFacade.encodeBase64(uidBytes));
            }
        } else {
            sb.append("&m=").append(message);
        }

        // append emome subno to url
        if (CarrierSession.getCarrierType() == 1) {
            if (this.subNo!= null) {
                sb.append("&m=").append(subNo);
                sb.append("&tranId=").append(authTranIds[authIndex]);
            }
        }
        sb.append("&app_ver=").append(settings.screenWidth);
        return sb.toString();
    }
    /**
     * Advances retryCount and serverIndex, then joins the chosen URL with buildQuery. With three
     * URLs and serverIndex 2, the next index is (2+1)%3 = 0. serverUrls must be non-empty. The
     * toast is posted to the UI thread and names the server at the same index modulo the size of
     * serverGroup.serverlist.
     */
    public StringBuilder buildServerRequest(String message) {
        retryCount++;
        int count = serverUrls.length;
        serverIndex = (++serverIndex) % count;
        StringBuilder sb = new StringBuilder();
        sb.append(serverUrls[serverIndex]);
        sb.append(buildQuery(message));
        NetworkUtils.DebugLog.log("【GetServer URL】");
        NetworkUtils.DebugLog.log(sb.toString());
        NetworkUtils.DebugLog.log("【Log End】");
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(),"取得報價主機資訊中" + serverGroup.serverlist.get(serverIndex%serverGroup.serverlist.size()).desc, Toast.LENGTH_SHORT).show();
            }
        });

        return sb;
    }
    public FlowSettings getSettings() {
        return settings;
    }
    public int getLoginType() {
        return loginType;
    }
    public NetworkUtils.NetworkApi getHttpClient() {
        return httpClient;
    }
    /**
     * True when the stored login type equals the given id.
     */
    public boolean isLoginType(int confirmId) {
        return this.loginType == confirmId;
    }
    /**
     * No file descriptors are written, so no content flags apply.
     */
    @Override
    public int describeContents() {
        return 0;
    }
    /**
     * Queues message 1, which messageHandler delivers to flowListener.onMessage. Dialog exit paths
     * pass null.
     */
    public void showMessage(String message){
        messageHandler.sendMessage( messageHandler.obtainMessage(1, message));
    }
    /**
     * Queues message 2, which calls flowListener.onFinished. Finish codes such as 68001 travel
     * this way, as do the 66019 and 66018 hand-offs.
     */
    public void dispatchEvent(ProgressState progressState){

        messageHandler.sendMessage(messageHandler.obtainMessage(2, progressState));
    }
    /**
     * Queues message 0, which calls flowListener.onStateChanged. It is posted like the other
     * events, so the caller does not wait for the listener.
     */
    public void dispatchEventSync(ProgressState progressState){
        messageHandler.sendMessage( messageHandler.obtainMessage(0, progressState));
    }
    /**
     * Calls the listener directly on the caller's thread, and does nothing when no listener is
     * set.
     */
    public void forwardBundle(Bundle bundle){
        if(flowListener != null){
            flowListener.handleEvent(bundle);
        }
    }
    /**
     * Central sink for lookup replies. It records serverIndex in the domain-index slot of the
     * carrier string (CHINA 0, INTERNET 1, then 2 and 3; unknown strings use 0). It parses the
     * reply according to the mode: WEB as text, DSP and HAMIFAN from the info string's bytes, and
     * anything else from rawData. On success it caches the reply, bumps GS_SameIpCount, stores
     * ClientIP and reports 68000. carrier must be non-null.
     */
    public void receiveAuthInfo(String carrier, String info, byte[] rawData, String isWifi) {
        int index = 0;

        if (true == carrier.equalsIgnoreCase("CHINA")) {
            index  = 0;
        } else if (true == carrier.equalsIgnoreCase("INTERNET")) {
            index  = 1;
        } else if (true == carrier.equalsIgnoreCase("CHT")) {
            index  = 2;
        } else if (true == carrier.equalsIgnoreCase("FET")) {
            index  = 3;
        }

        // The index is stored before parsing, so even a reply that fails to parse updates the
        // remembered server.
        StorageFacade.putBytes(settings.activity, domainIndexKeys[index], StorageFacade.decodeBase64(Integer.toString(serverIndex)));

        boolean parseSuccess = false;

        if (true == isWifi.equalsIgnoreCase("WEB")) {
            NetworkUtils.DebugLog.log("receiveAuthInfo wifi==" + info);
            parseSuccess = serverBackData.parseFromText(settings, info);
        } else if (true == isWifi.equalsIgnoreCase("DSP")) {
            NetworkUtils.DebugLog.log("receiveAuthInfo DSP ==" + info);
            parseSuccess = serverBackData.parseFromBytes(settings, info.getBytes());
        } else if (true == isWifi.equalsIgnoreCase("HAMIFAN")) {
            NetworkUtils.DebugLog.log("receiveAuthInfo HAMIFAN ==" + info);
            parseSuccess = serverBackData.parseFromBytes(settings, info.getBytes());
        } else {
            NetworkUtils.DebugLog.log("receiveAuthInfo 3G==" + StorageFacade.encodeBase64(rawData));
            parseSuccess = serverBackData.parseFromBytes(settings, rawData);
        }

        if (parseSuccess == true) {
            EncryptedPreferences preferences = new EncryptedPreferences(getContext());
            preferences.initDefault();

            // WEB and DSP replies are cached as their text; others are cached as rawData converted
            // with StorageFacade.encodeBase64. The fallbacks read this key back through
            // decodeBase64.
            if (true == isWifi.equalsIgnoreCase("WEB")) {
                preferences.putString("getServerCache_" + CarrierSession.getCarrierType(), info);
            } else if (true == isWifi.equalsIgnoreCase("DSP")) {
                preferences.putString("getServerCache_" + CarrierSession.getCarrierType(), info);
            } else {
                preferences.putString("getServerCache_" + CarrierSession.getCarrierType(), StorageFacade.encodeBase64(rawData));
            }
            // The pre-increment stores the new count; for example, 2 becomes 3, which makes the
            // next selectServerUrls start from the first server.
            preferences.putInt("GS_SameIpCount", ++sameIpCount);
            preferences.putString("ClientIP", serverBackData.getClientIp());
            // 68000 reports the reply. For carrier type 0, 68001 follows right away; other types
            // continue in handleAuthResult.
            dispatchEvent(new ProgressState(68000));

            if (CarrierSession.getCarrierType() == 0) {

                dispatchEvent(new ProgressState(68001));

            } else {
                handleAuthResult(serverBackData.getBundle());

            }
        } else {
            // A parse failure keeps the carrier option visible, shows the error and ends the
            // worker.
            CarrierSession.saveTeleVisibility(settings.activity, true);
            showMessage(settings.getMessage("CAN_NOT_GET_AUTH_INFO_ERROR"));
            flowState = 66001;
        }
    }
    /**
     * Writes the volatile state that the worker polls. Writing 66001 stops the worker at its next
     * check, and any step code resumes it from idle.
     */
    public void setFlowState(int flowState) {

        this.flowState = flowState;
    }

    /**
     * Worker loop: it returns at 66001, polls every 200 ms in 66000, and otherwise calls
     * advanceFlow, which must change the state or the loop repeats the same step at once. An
     * interrupt during the sleep is printed and the loop continues.
     */
    @Override
    public void run() {
        while(true){
            int state = flowState;
            if(state == 66001)
                return;
            if(66000 == state)
            {
                try {
                    TimeUnit.MILLISECONDS.sleep(200);
                }catch (InterruptedException e){
                    e.printStackTrace();
                }
                continue;
            }
            advanceFlow();
        }
    }
    public void setFetMode(boolean fetMode) {
        this.fetMode = fetMode;
    }
    /**
     * Takes effect at the next lookup failure in requestGetServer.
     */
    public void setRetryBlocked(boolean retryBlocked) {
        this.retryBlocked = retryBlocked;
    }
    /**
     * Without a listener, state, message and finish events are dropped.
     */
    public void setFlowListener(ProgressListener listener) {
        flowListener = listener;
    }
    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }
    /**
     * Parcelable factory that rebuilds an instance through the protected Parcel constructor.
     */
    public static final Creator<FlowManager> CREATOR = new Creator<FlowManager>() {
        @Override
        public FlowManager createFromParcel(Parcel in) {
            return new FlowManager(in);
        }

        @Override
        public FlowManager[] newArray(int size) {
            return new FlowManager[size];
        }
    };
    /**
     * Reads fields in exactly the order writeToParcel writes them. Fields absent from the parcel
     * (httpClient, flowListener, serverGroup, the dialogs, counters, subNo and authIndex) keep
     * their defaults, and the static rdxMode is overwritten.
     */
    protected FlowManager(Parcel in) {
        this.settings = in.readParcelable(FlowSettings.class.getClassLoader());
        this.loginType = in.readInt();
        this.flowState = in.readInt();
        this.serverBackData = in.readParcelable(GetServerBackData.class.getClassLoader());
        this.filesData = in.readParcelable(GetFilesData.class.getClassLoader());
        this.serverUrls = in.createStringArray();
        this.pendingUrl = in.readString();
        this.pending = in.readByte() != 0;
        this.cacheUsed = in.readByte() != 0;
        this.pendingMessage = in.readString();
        this.serverTimeUp = in.readByte() != 0;
        rdxMode = in.readByte() != 0;
    }
    /**
     * Any new field must be written here and read in the Parcel constructor at the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeParcelable(settings, flags);
        dest.writeInt(loginType);
        dest.writeInt(flowState);
        dest.writeParcelable(serverBackData, flags);
        dest.writeParcelable(filesData, flags);
        dest.writeStringArray(serverUrls);
        dest.writeString(pendingUrl);
        dest.writeByte((byte) (pending ? 1 : 0));
        dest.writeByte((byte) (cacheUsed ? 1 : 0));
        dest.writeString(pendingMessage);
        dest.writeByte((byte) (serverTimeUp ? 1 : 0));
        dest.writeByte((byte) (rdxMode ? 1 : 0));
    }
    /**
     * Must be called before the worker reaches any network step, including on an instance restored
     * from a Parcel.
     */
    public void setHttpClient(NetworkUtils.NetworkApi httpClient) {

        this.httpClient = httpClient;

    }
    /**
     * True when the host equals the domain or ends with a dot plus the domain, compared in lower
     * case. For domain d, "sub.d" and "SUB.D" match, but "subd" does not. A null host, as
     * Uri.getHost returns for URLs without one, never matches. The domain itself is not
     * lowercased, so callers pass it in lower case.
     */
    private static boolean isHostInDomain(String host, String domain) {
        if (host == null) {
            return false;
        }
        String h = host.toLowerCase(Locale.ROOT);
        return h.equals(domain) || h.endsWith("." + domain);
    }
    /**
     * The no-argument constructor binds this handler to the looper of the thread that creates the
     * instance. It turns msg.what into listener calls (0 state, 1 message, 2 finished) or builds
     * the dialogs and web views the flow needs. Message 24 only marks the lookup deadline.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if(flowListener!= null)
                    flowListener.onStateChanged((ProgressState)msg.obj);
            } else if(msg.what == 1){
                if(flowListener!= null)
                    flowListener.onMessage((String)msg.obj);
            } else if(msg.what == 2){
                if(flowListener!= null)
                    flowListener.onFinished((ProgressState)msg.obj);
            } else if (msg.what == 3) {
                // sa holds {text, url}. OK opens the url in an external viewer and then posts an
                // empty-text message, while the cancel button or back posts the thank-you text.
                final String[] sa = (String[]) msg.obj;

                new AlertDialog.Builder(getContext())
                        .setIcon(R.drawable.alert_icon)
                        .setTitle(settings.getMessage("MSG_NOTIFICATION"))
                        .setMessage(sa[0])
                        .setPositiveButton(settings.getMessage("OK"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sa[1]));
                                getContext().startActivity(intent);
                                showMessage(null);
                            }
                        }).setNegativeButton(settings.getMessage("CANCEL"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                showMessage(settings.getMessage("THANK_USE_PROGRAM"));
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showMessage(settings.getMessage("THANK_USE_PROGRAM"));
                            }
                        }).show();
            } else if (msg.what == 7) {
                // Shows the trial result. OK sets 66002, so the still-running worker restarts from
                // the first step.
                Dialog dialog = new AlertDialog.Builder(settings.activity)
                        .setTitle(settings.getMessage("MSG_NOTIFICATION"))
                        .setMessage((String) msg.obj)
                        .setPositiveButton(settings.getMessage("OK"), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                flowState = 66002;
                            }

                        }).create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            } else if (msg.what == 6) {
                // The finally block posts the exit message whether or not the settings screen
                // opened.
                final Dialog messageDialog = new AlertDialog.Builder(settings.activity)
                        .setTitle(settings.getMessage("MSG_NOTIFICATION"))
                        .setMessage(settings.getMessage("NO_APN_SETTING"))
                        .setPositiveButton(settings.getMessage("OK"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                try {
                                    //進入手機的設定畫面
                                    Intent it = new Intent("android.settings.SETTINGS");
                                    settings.activity.startActivity(it);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    showMessage(null);
                                }


                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showMessage(null);
                            }
                        }).create();
                messageDialog.setCanceledOnTouchOutside(false);
                messageDialog.show();
            } else if (msg.what == 5) {
                // Informs that the uid could not be obtained; OK or back exits.
                final Dialog messageDialog = new AlertDialog.Builder(settings.activity)
                        .setTitle(settings.getMessage("MSG_NOTIFICATION"))
                        .setMessage(settings.getMessage("CAN_NOT_GET_QMA_UID"))
                        .setPositiveButton(
                                settings.getMessage("OK"),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        showMessage(null);
                                    }
                                })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showMessage(null);
                            }
                        }).create();
                messageDialog.setCanceledOnTouchOutside(false);
                messageDialog.show();
            } else if (msg.what == 25) {
                // Wi-Fi authentication page hosted in a dialog. The page's markup reaches
                // HtmlAuthBridge through the HtmlViewer interface.
                WebView webView = new WebView(settings.activity) {
                    @Override
                    public boolean onCheckIsTextEditor() {
                        return true;
                    }
                };
                webView.getSettings().setJavaScriptEnabled(true);
                final HtmlAuthBridge htmlBridge = new HtmlAuthBridge(getContext());
                webView.addJavascriptInterface(htmlBridge, "HtmlViewer");

                String siteType = "s10_WIFI";

                if (settings.appVersion.equals("SNP")) {
                    siteType = "w11_WIFI";
                }
                if (settings.appVersion.equals("BOT")) {
                    siteType = "s10_MOVE";

                }
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
                        // The bridge is trusted only while the loading page belongs to the
                        // expected domain. showHTML ignores markup from any other host.
                        htmlBridge.trusted = isHostInDomain(Uri.parse(url).getHost(), "vendor.example");
                        super.onPageStarted(view, url, favicon);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        // After each page load, the script hands the whole document markup to
                        // showHTML, which ignores pages without the result and subno tags.
                        view.loadUrl("javascript:window.HtmlViewer.showHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view,String url) {
                        // On the final authentication page, the dialog is retitled and the view
                        // shrunk to 0×0 so the page runs hidden. Every URL is then loaded in this
                        // same view.
                        if (url.startsWith("https://telecom.vendor.example/istyle/svc1/s10_WIFI.asp")) {
                            wifiAuthDialog.setTitle("身分認證中");
                            view.setLayoutParams(new FrameLayout.LayoutParams(0, 0));
                        }
                        view.loadUrl(url);
                        return true;
                    }
                });
                // The first page receives the same p, h, u and v keys as buildQuery.
                webView.loadUrl("https://telecom.vendor.example/istyle/svc1/w10.asp" + "?p=" + NetworkUtils.urlEncode(settings.groupKey) + "&h=" + NetworkUtils.urlEncode(settings.imei) + "&u=" + NetworkUtils.urlEncode(settings.accountKey) + "&v=" + NetworkUtils.urlEncode(settings.sessionKey));
                wifiAuthDialog = new AlertDialog.Builder(settings.activity).setView(webView).setOnCancelListener(
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showMessage(null);
                            }
                        }).create();
                wifiAuthDialog.setCanceledOnTouchOutside(false);
                wifiAuthDialog.show();

            } else if (msg.what == 18) {
                // Wi-Fi authentication is not available for this app; OK or back exits.
                final Dialog messageDialog = new AlertDialog.Builder(settings.activity)
                        .setTitle(settings.getMessage("MSG_NOTIFICATION"))
                        .setMessage(settings.getMessage("SECURITIES_CAN_NOT_WIFI_AUTH"))
                        .setPositiveButton(
                                settings.getMessage("OK"),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,int whichButton) {
                                        showMessage(null);
                                    }
                                })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showMessage(null);
                            }
                        }).create();
                messageDialog.setCanceledOnTouchOutside(false);
                messageDialog.show();
            } else if(msg.what == 16){
                // MClose decides both the button label and whether closing the dialog exits or
                // returns to 66005.
                final boolean exit = serverBackData.isMClose();
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(settings.activity).setIcon(R.drawable.alert_icon).setTitle(
                        settings.getMessage("MSG_NOTIFICATION")).setMessage(serverBackData.getMUrl());//顯示訊息
                String okLabel = exit ? settings.getMessage("EXIT_PROGRAM") : settings.getMessage("OK");//顯示結束程式 or 確定
                Dialog mDialog = alertDialog.setPositiveButton(okLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (exit) {
                            showMessage(null);
                        }
                        else{
                            flowState = 66005;
                        }
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (exit) {
                            showMessage(null);
                        }
                        else{
                            flowState = 66005;
                        }
                    }
                }).
                        create();
                mDialog.setCanceledOnTouchOutside(false);
                mDialog.show();

            }else if (msg.what == 22) {

                Bundle bundle = (Bundle) msg.obj;

                // Loads the url from the bundle with a FetAuthBridge, whose onEvent tags drive the
                // next step. shouldOverrideUrlLoading keeps every link inside the view.
                WebView webView = new WebView(settings.activity);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.addJavascriptInterface(new FetAuthBridge(), "FETAuth");

                String siteType = "s10_WIFI";

                if (settings.appVersion.equals("SNP")) {
                    siteType = "w11_WIFI";
                }
                if (settings.appVersion.equals("BOT")) {
                    siteType = "s10_MOVE";

                }
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String requestUrl) {

                        view.loadUrl(requestUrl);
                        return true;
                    }

                });

                webView.loadUrl(bundle.getString("url"));

                fetAuthDialog = new AlertDialog.Builder(settings.activity)
                        .setTitle(settings.getMessage("MSG_NOTIFICATION"))
                        .setView(webView).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showMessage(null);
                            }
                        }).create();
                fetAuthDialog.setCanceledOnTouchOutside(false);
                fetAuthDialog.show();

            } else if (msg.what == 10) {
                // eventInfo is {text, url} from handleAuthConfig. Agreeing stores the url and
                // hands it to state 66010.
                final String[] eventInfo = (String[]) msg.obj;
                String desc = eventInfo[0];

                Dialog dialog = new AlertDialog.Builder(settings.activity)
                        .setTitle(settings.getMessage("MSG_NOTIFICATION"))
                        .setMessage(desc)
                        .setPositiveButton("同意試用", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                pendingUrl = eventInfo[1];
                                flowState = 66010;
                            }
                        }).setNegativeButton(settings.getMessage("EXIT_PROGRAM"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                showMessage(null);
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showMessage(null);
                            }
                        }).create();

                dialog.setCanceledOnTouchOutside(false);
                dialog.show();

            } else if (msg.what == 9) {
                // The fixed text, plus the bundle url with &amp; entities turned back into &, is
                // reposted as the link dialog of message 3. For example, a=1&amp;b=2 becomes
                // a=1&b=2.
                String[] sa = new String[2];
                sa[0] = "親愛的用戶您好：\n您尚未申請遠傳e券商，亦或未登入，建議可撥打「888」，或點選 [確認] 以 FETnet 帳號登入進行服務申裝，即可享最豐富的報價、理財資訊及多券商下單完整功能。\n\n＊此服務限遠傳用戶使用，若非遠傳用戶請點選「取消」即可。\n造成您的不便還請您見諒，若有疑問請洽客服專線「888」。\n";
                Bundle bundle = (Bundle) msg.obj;
                CarrierSession.saveTeleVisibility(settings.activity, true);
                sa[1] = bundle.getString("url").replaceAll("&amp;", "&");
                messageHandler.sendMessage(messageHandler.obtainMessage(3, sa));
            } else if (msg.what == 28) {
                String errorMsg = (String) msg.obj;

                // Errors go into the open code dialog. If that dialog is gone, message 27 builds a
                // new one without the text.
                if (eventDialog != null && eventDialog.isShowing() && eventView != null)
                    ((TextView)eventView.findViewById(ViewIds.error_msg)).setText(errorMsg);
                else
                    messageHandler.sendMessage(messageHandler.obtainMessage(27));
            } else if (msg.what == 12) {
                // Opens the login dialog for the lookup URL given in msg.obj.
                showWifiLoginDialog(settings.activity, (String) msg.obj);
            } else if (msg.what == 11) {
                // eventInfo is {text, url}. Only the subscribe and exit buttons are shown.
                String[] eventInfo = (String[]) msg.obj;
                final String url = eventInfo[1];
                String desc = eventInfo[0];

                Dialog dialog = new Dialog(settings.activity);
                dialog.setTitle(settings.getMessage("MSG_NOTIFICATION"));

                LinearLayout layout = (LinearLayout) settings.activity.getLayoutInflater().inflate(LayoutIds.cht_suscribe_with_event, null, false);

                TextView t = (TextView) layout.findViewById(ViewIds.title);
                t.setPaintFlags(t.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                ((TextView) layout.findViewById(ViewIds.content)).setText(desc);

                ((Button) layout.findViewById(ViewIds.btn1)).setVisibility(View.GONE);
                ((Button) layout.findViewById(ViewIds.btn2)).setText("我要申租");
                ((Button) layout.findViewById(ViewIds.btn2)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        settings.activity.startActivity(intent);
                        showMessage(null);
                    }
                });
                ((Button) layout.findViewById(ViewIds.btn3)).setText("離開系統");
                ((Button) layout.findViewById(ViewIds.btn3)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMessage(null);
                    }
                });

                // Returning true consumes every key, so back never closes the dialog by itself; it
                // posts the exit message instead.
                dialog.setOnKeyListener(new Dialog.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            showMessage(null);
                        }

                        return true;
                    }
                });


                dialog.addContentView(layout, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            } else if (msg.what == 26) {
                // eventInfo comes from parseEventInfo as {url, text, confirm}. The trial button
                // closes this dialog and opens the code dialog.
                final String[] eventInfo = (String[]) msg.obj;
                final String url = eventInfo[0];
                String desc = eventInfo[1];

                final Dialog dialog = new Dialog(settings.activity);
                dialog.setTitle(settings.getMessage("MSG_NOTIFICATION"));

                LinearLayout layout = (LinearLayout) settings.activity.getLayoutInflater().inflate(LayoutIds.cht_suscribe_with_event, null, false);

                TextView t = (TextView) layout.findViewById(ViewIds.title);
                t.setPaintFlags(t.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                ((TextView) layout.findViewById(ViewIds.content)).setText(desc);

                ((Button) layout.findViewById(ViewIds.btn1)).setText("免費體驗");
                ((Button) layout.findViewById(ViewIds.btn1)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        messageHandler.sendMessage(messageHandler.obtainMessage(27));
                    }
                });

                ((Button) layout.findViewById(ViewIds.btn2)).setText("我要申租");
                ((Button) layout.findViewById(ViewIds.btn2)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        settings.activity.startActivity(intent);
                        showMessage(null);
                    }
                });
                ((Button) layout.findViewById(ViewIds.btn3)).setText("離開系統");
                ((Button) layout.findViewById(ViewIds.btn3)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMessage(null);
                    }
                });

                dialog.setOnKeyListener(new Dialog.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            showMessage(null);
                        }

                        return true;
                    }
                });


                dialog.addContentView(layout, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

                dialog.setCanceledOnTouchOutside(false);
                dialog.show();

            } else if (msg.what == 27) {


                // Each time, a new code dialog replaces eventDialog and eventView, which
                // registerTrialCode and message 28 use.
                eventDialog = new Dialog(settings.activity);
                eventDialog.setTitle(settings.getMessage("MSG_NOTIFICATION"));

                eventView = (LinearLayout) settings.activity.getLayoutInflater().inflate(LayoutIds.cht_event_enter, null, false);

                DisplayMetrics dm = new DisplayMetrics();
                WindowManager wm = (WindowManager) settings.activity.getSystemService(Context.WINDOW_SERVICE);
                wm.getDefaultDisplay().getMetrics(dm);

                // The content width is 80% of the screen width; for example, 1080 px gives 864.
                eventView.findViewById(ViewIds.content).getLayoutParams().width = (int) (((double) dm.widthPixels)*0.80);

                ((TextView) eventView.findViewById(ViewIds.content)).setText("立即體驗");
                ((TextView) eventView.findViewById(ViewIds.content2)).setText("至尊股票機");
                ((TextView) eventView.findViewById(ViewIds.content3)).setText("掌握致勝先機!!");

                final EditText editText=(EditText) eventView.findViewById(ViewIds.edit);
                final TextView error = (TextView) eventView.findViewById(ViewIds.error_msg);

                ((Button) eventView.findViewById(ViewIds.btn1)).setText("兌換");
                ((Button) eventView.findViewById(ViewIds.btn1)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The code is upper-cased before sending. An empty entry shows the error
                        // text and sends nothing.
                        String code = editText.getText().toString().toUpperCase();

                        if (code.length() == 0) {
                            error.setText("請輸入體驗序號");
                        } else {
                            error.setText("");
                            registerTrialCode(code);
                        }


                    }
                });

                ((Button) eventView.findViewById(ViewIds.btn2)).setText("離開");
                ((Button) eventView.findViewById(ViewIds.btn2)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMessage(null);
                    }
                });

                eventDialog.setOnKeyListener(new Dialog.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            showMessage(null);
                        }

                        return true;
                    }
                });


                eventDialog.addContentView(eventView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

                eventDialog.setCanceledOnTouchOutside(false);
                eventDialog.show();

            } else if (msg.what == 29) {

                // Expiry dialog. expireInfo is already set by handleAuthResult, the only sender,
                // and field 4 is shown when present. For status S, a second button keeps the trial
                // by removing the '*' marker and finishing with 68001; for other statuses the
                // button exits.
                String[] eventInfo = (String[]) msg.obj;
                final String url = eventInfo[0];

                final Dialog dialog = new Dialog(settings.activity);
                dialog.setTitle(settings.getMessage("MSG_NOTIFICATION"));

                LinearLayout layout = (LinearLayout) settings.activity.getLayoutInflater().inflate(LayoutIds.cht_suscribe_expire_view, null, false);
                if (expireInfo != null && expireInfo.length >= 5)
                    ((TextView) layout.findViewById(ViewIds.content)).setText(expireInfo[4]);

                ((Button) layout.findViewById(ViewIds.btn1)).setText("我要申租");
                ((Button) layout.findViewById(ViewIds.btn1)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        settings.activity.startActivity(intent);
                        showMessage(null);
                    }
                });

                if (expireInfo[0].equals("S")) {
                    ((Button) layout.findViewById(ViewIds.btn2)).setText("繼續體驗");
                    ((Button) layout.findViewById(ViewIds.btn2)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            //立即體驗成功後替換 subno
                            String subNo = CarrierSession.getAccountId();

                            if (subNo.endsWith("*"))
                                CarrierSession.setAccountId(subNo.substring(0, subNo.length() - 1));

                            dispatchEvent(new ProgressState(68001));
                            dialog.dismiss();

                        }
                    });

                    ((TextView) layout.findViewById(ViewIds.notice)).setVisibility(View.VISIBLE);
                    ((TextView) layout.findViewById(ViewIds.notice)).setText("提醒您申租成功後，免費體驗將立即失效");
                } else {
                    ((Button) layout.findViewById(ViewIds.btn2)).setText("離開");
                    ((Button) layout.findViewById(ViewIds.btn2)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showMessage(null);
                        }
                    });
                }



                dialog.setOnKeyListener(new Dialog.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            showMessage(null);
                        }

                        return true;
                    }
                });


                dialog.addContentView(layout, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

                dialog.setCanceledOnTouchOutside(false);
                dialog.show();

            } else if(msg.what == 30) {

                // Not-a-member notice; the button and back both exit.
                Dialog dialog = new Dialog(settings.activity);
                dialog.setTitle(settings.getMessage("MSG_NOTIFICATION"));

                LinearLayout layout = (LinearLayout) settings.activity.getLayoutInflater().inflate(LayoutIds.cht_not_user_view, null, false);
                ((TextView) layout.findViewById(ViewIds.content)).setText("本產品為中華電信專用程式，由於您並非中華電信EMOME會員，所以無法使用本產品，造成不變之處敬請見諒。");

                ((Button) layout.findViewById(ViewIds.btn1)).setText("確定");
                ((Button) layout.findViewById(ViewIds.btn1)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMessage(null);
                    }
                });


                dialog.setOnKeyListener(new Dialog.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            showMessage(null);
                        }

                        return true;
                    }
                });


                dialog.addContentView(layout, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

                dialog.setCanceledOnTouchOutside(false);
                dialog.show();

            } else if (msg.what == 32) {

                // Member login in a full-size web view with DOM storage and third-party cookies.
                // The subscriber number is taken from the URL of the navigation that carries it.
                final CustomWebView webView = new CustomWebView(settings.activity) {
                    @Override
                    public boolean onCheckIsTextEditor() {
                        return true;
                    }
                };
                webView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                webView.getSettings().setDomStorageEnabled(true);
                CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(final WebView webView, String url) {
                        super.onPageFinished(webView, url);
                        // Resets the scroll to the top immediately, and again after 10 ms and
                        // after 300 ms.
                        webView.scrollTo(0, 0);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                webView.scrollTo(0, 0);
                            }
                        }, 10);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                webView.scrollTo(0, 0);
                            }
                        }, 300);
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        String host = Uri.parse(url).getHost();
                        boolean vendorHost = isHostInDomain(host, "vendor.example");
                        boolean emomeHost = isHostInDomain(host, "emome.net");
                        // Navigation outside the two expected domains, or to the member domain
                        // without subno=, returns false so the WebView loads it normally. Only
                        // matching URLs are examined below.
                        if (!vendorHost && !(emomeHost && url.contains("subno="))) {
                            return false;
                        }

                        hamiFansDialog.setTitle("身分認證中");
                        view.setLayoutParams(new FrameLayout.LayoutParams(0, 0));
                        String uid = "";

                        // Takes the part after the first '?' (or the whole URL if there is none),
                        // then the value after the first '=' of the first subNo or subno pair. For
                        // example, a=1&subno=ab12&b=2 gives ab12; a pair with nothing after '=' is
                        // skipped.
                        String[] keyValues = (url.contains("?") ? url.split("\\?")[1] : url).split("&");
                        for (int i = 0; i < keyValues.length; i++) {
                            if (keyValues[i].contains("subNo=") || keyValues[i].contains("subno=")) {
                                String[] pairs = keyValues[i].split("=");

                                if (pairs.length > 1) {
                                    uid = pairs[1];
                                    break;
                                }
                            }
                        }


                        if (!uid.isEmpty())
                            subNo = uid;

                        // A missing number, or one marked with '*', loads the login page for the
                        // next service id. After the last id, the member session is logged out and
                        // the lookup runs with the current subNo.
                        if (uid.isEmpty() || uid.endsWith("*")) {
                            if (authIndex < (authTranIds.length - 1)) {
                                authIndex++;
                                view.loadUrl("https://hamifans.emome.net/member/Login.jsp?urlInfo=" + authTranIds[authIndex] + "&lang=safari");
                            } else {
                                view.loadUrl("https://hamifans.emome.net/member/Logout.jsp?lang=safari");
                                requestGetServer(null);

                                if (hamiFansDialog!=null)
                                    hamiFansDialog.dismiss();
                            }

                        } else {
                            NetworkUtils.DebugLog.log("有申租且有UID subno==" + subNo);
                            requestGetServer(null);

                            if (hamiFansDialog!=null)
                                hamiFansDialog.dismiss();
                        }

                        // Returning true stops the WebView from loading the matched URL itself.
                        return true;
                    }
                });

                webView.loadUrl("https://hamifans.emome.net/member/Login.jsp?urlInfo=" + authTranIds[authIndex] + "&lang=safari");

                hamiFansDialog = new AlertDialog.Builder(settings.activity).setView(webView).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                        showMessage(null);
                    }
                }).create();
                hamiFansDialog.setCanceledOnTouchOutside(false);
                hamiFansDialog.show();
                // The full-screen size is applied after show().
                hamiFansDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            } else if (msg.what == 24) {
                // Set by the delayed message from state 66011. Successful lookups and cache
                // fallbacks remove the pending message first.
                serverTimeUp = true;
            }
        }
    };

    /**
     * JavaScript receiver for the Wi-Fi authentication page of message 25.
     */
    class HtmlAuthBridge {

        private Context context;
        /**
         * Written by onPageStarted and read when the page script calls showHTML, hence volatile.
         */
        volatile boolean trusted;

        HtmlAuthBridge(Context c) {
            context = c;
        }

        @JavascriptInterface
        public void showHTML(String html) {
            // Markup from pages not marked trusted is dropped.
            if (!trusted) {
                return;
            }
            // Escaped angle brackets are restored so the tags can be found. The text is then cut
            // to start at <result>, and the trailing page markup and a fixed link are removed
            // before it goes to receiveAuthInfo in DSP mode for carrier slot 3.
            html = html.replaceAll("&lt;", "<");
            html = html.replaceAll("&gt;", ">");

            if (html.contains("<result>") && html.contains("<subno>")) {
                html = html.substring(html.indexOf("<result>"));
                html = html.replace("</pre></body></html>", "");
                html = html.replaceAll("https://telecom.vendor.example/istyle/svc1/FETAuthWeb/auth1.asp", "");

                if (null != wifiAuthDialog) {
                    wifiAuthDialog.dismiss();
                }
                receiveAuthInfo("FET", html,null,"DSP");
            }
        }
    }

    /**
     * Handles page events from message 22. subscribe opens the given url and exits. wifiAuth
     * switches to the Wi-Fi authentication dialog of message 25. try restarts the flow at 66002.
     * exit shows a closing text.
     */
    private class FetAuthBridge {
        @JavascriptInterface
        public void onEvent(String tag, String value, String url) {
            if (tag.equals("subscribe")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                settings.activity.startActivity(intent);
                showMessage(null);
            } else if (tag.equals("wifiAuth")) {
                messageHandler.sendEmptyMessage(25);
                fetAuthDialog.dismiss();
            } else if (tag.equals("try")) {
                fetAuthDialog.dismiss();
                flowState = 66002;
            } else if (tag.equals("exit")) {
                showMessage("感謝您使用本系統。");
            }
        }
    }

}
