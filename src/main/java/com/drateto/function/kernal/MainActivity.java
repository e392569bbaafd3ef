/*
 * Hosts the app's main screen and ties the activity lifecycle to the shared NetworkManager, static
 * settings holders such as SettingsStore and CommonInfo, and the fragment shown in
 * R.id.content_frame. onCreate restores saved or persisted state, picks the start fragment, and
 * registers a network listener that handles per-link connect, disconnect, push-check and data
 * events, plus a timer task that redraws the connection status bar. Status-bar and dialog changes
 * go through a main-looper Handler keyed by message code. Extras from widgets, deep links,
 * notifications and observers are stored as SettingsStore fields or a pending bundle, then acted
 * on in onResume through handleEventBundle, or later through dispatchPendingEvent, which routes to
 * fragments with loadState. onSaveInstanceState writes a bundle plus a SAVE_FUNCTION file that
 * restoreSavedState reads once and deletes, and hook methods with fixed return values let
 * subclasses change parts of this flow.
 */
package com.drateto.function.kernal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.UserHandle;
import android.os.UserManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.SavedStateViewModelFactory;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.youtube.player.YouTubePlayer;
import com.drateto.finance.chart.ChartGlobals;
import com.drateto.function.FragmentNavigator;
import com.drateto.function.Menu;
import com.drateto.function.R;
import com.drateto.function.kotlin.viewmodel.MainViewModel;
import com.drateto.loginflow.FlowManager;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.TelecomCharge;
import com.drateto.variable.object.AlertCache;
import com.drateto.variable.object.AlertItemInfo;
import com.drateto.variable.object.BundleListener;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.DeviceConfig;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.MainView;
import app.prefs.PrefKeys;
import com.drateto.variable.object.ResultHandler;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.StockSelectListener;
import com.drateto.variable.object.Titled;
import com.drateto.variable.object.portfolio.CustomStockData;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.Hasher;
import com.drateto.variable.utility.InternalFileUtility;
import app.util.PhoneDialer;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.SqliteCacheUtil;
import com.drateto.widget.CustomDialog;
import com.drateto.widget.MenuView;
import com.drateto.widget.NetworkStatusView;

import app.events.OnObserverNotifyListener;
import app.events.SettingsStore;


import app.navigation.BehaviorUtility;
import app.navigation.FlagStore;
import app.navigation.FunctionRouter;
import app.navigation.NetLog;
import app.navigation.PopupHelper;
import app.navigation.PushNotifier;
import app.navigation.StockAppUtils;

import app.plugin.ActionHandler;
import app.plugin.KeyAwareListener;
import app.plugin.PluginRegistry;
import app.plugin.SettingsProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.garriro.DialogHandler;
import app.garriro.FinanceDatabase;
import app.garriro.ResultCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.prefs2.CipherUtils;
import app.prefs2.DebugLog;
import app.prefs2.EncryptedPreferences;

import app.net.AppLog;
import app.net.Listener;
import app.net.LookupTable;
import app.net.Message2;
import app.net.MessageListener;
import app.net.NetworkManager;
import app.net.PacketCodec;
import app.net.PacketCodec2;
import app.net.Record;
import app.net.ResponseHandler;
import app.net.SocketClient;
import app.net.Task;
import app.net.TelegramResponse;

import app.auth.CarrierSession;
import app.auth.PhoneStore;
import app.auth2.AuthClient;
import liteauth.AuthResult2;
import app.crashreport.CrashLogWriter;
import app.crashreport.CrashUploader;
import app.crashreport.ReportInfo;
import app.dialog.DialogHelper;
import restore.StateRestorer;
import app.finance.PacketDecoder;
import app.fensavia.DratetoCrypto;
import app.telegram.MessagePackRequests;
import app.telegram.TelegramLoginSender;
import app.telegram.TelegramPacketBuilder;
import app.customlist.CustomStockStore;
import ads.AdsFileManager;
import deviceid.DeviceIdFetcher;
import skin.SkinModes;
import app.ui.colors.ThemeColors;
import resources.ScrollListener;

public abstract class MainActivity extends BaseActivity implements ResponseHandler, OnObserverNotifyListener, DialogHandler, ResultCallback {
    /**
     * Parallel to itemCodes: the menu click listener reads both arrays at the same position, so
     * they must keep the same length and order.
     */
    private String[] itemNames;//功能名稱
    private String[] itemCodes;//功能代碼

    private NetworkStatusView networkStatusBar;  /* 網路狀態列 */
    private NetworkManager networkManager;       /* 網路類別 */
    private CustomDialog networkDialog;       /* 網路對話窗 */

    /**
     * Cleared when any link reports a connect event; while it is true, a disconnect event starts
     * no reconnect thread and no dialog timing.
     */
    private boolean reconnecting;
    // Links whose reconnect thread is still running; a further disconnect of the same link waits for it.
    private final Set<String> reconnectingLinks = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Written only by setLoading; nothing in this class reads it.
     */
    private boolean marketSwitching;

    /**
     * Only reset to 0 here, by handler message 0 and by the reconnect button of the network
     * dialog; both null checks are needed because it is never created in this class.
     */
    private AtomicLong disconnectTimer;
    /**
     * Holds 0 when idle, or the time of the first disconnect seen while the orientation value is
     * 3; the disconnect branch compares it with the ReConnectTime preference to decide when to
     * show the network dialog.
     */
    private AtomicLong reconnectTimer;

    /**
     * Zero while connected; set to the current time by the first disconnect that happens while the
     * device has no network, and reset to 0 by every connect event.
     */
    private long lastDisconnectTime;
    /**
     * Set true when handleEventBundle acts on a bundle with an EventType, or when onNewIntent
     * receives extras.
     */
    private boolean eventHandled = false;
    /**
     * Volatile because the network timer task reads and writes it off the main thread; it
     * throttles the status-bar comparison to once per 500 ms.
     */
    private volatile long lastStatusCheckTime = 0;
    /**
     * Reused list that parseStockList clears and refills; the StockDetail and
     * FinanceListEditManager branches hand it to the next fragment.
     */
    private ArrayList<STKItem> stockItems = new ArrayList<STKItem>();
    /**
     * Assigned from PopupHelper.showByType; the wrapped listener in showStockPopup dismisses it
     * when a stock is chosen or a check reports it handled.
     */
    private PopupWindow sortPopup;
    /**
     * Callback from the latest showChoiceDialog call; onRequestPermissionsResult reports the first
     * grant result to it.
     */
    private ResultCallback permissionCallback;
    /**
     * Extras from the launch intent (first creation only) or from onNewIntent; handleIntentAction
     * prefers them over the current intent's extras, and handlePendingBundle consumes and clears
     * them.
     */
    private Bundle pendingBundle;

    private final int fragmentLoadingStub = 3;
    private final int maxFragmentDepth = 8;
    private long lastConnectStatusTag;        /* 最後更新連線狀態tag */
    private Notification statusNotification; /* 狀態列的 notification */

    private YouTubePlayer youTubePlayer;
    /**
     * When true and a player is set, onBackPressed calls the player's c(false) instead of the
     * default back handling.
     */
    private boolean youTubeFullscreenBack;

    /**
     * Saved under "LastTime" in onSaveInstanceState and read back in restoreSavedState.
     */
    private long lastTime;

    public MainViewModel mainViewModel;
    /**
     * Guards the network dialog: the first disconnect past the reconnect interval sets it and
     * shows the dialog, further disconnects do nothing, and only the dialog's reconnect button
     * clears it.
     */
    private boolean reconnectPending = false;

    //region handleMessage
    private Handler uiHandler4 = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        // Runs on the main looper, so the network listener and timer task, which may run on other
        // threads, post message codes here instead of touching views: 0 hides the bar, 1 shows it,
        // 2 shows the no-network dialog, 9 reconnects everything.
        @Override
        public boolean handleMessage(Message msg) {
            //region|隱藏狀態列
            if (0 == msg.what) {    /*  hide networkStatusBar */
                networkStatusBar.setVisibility(View.GONE);
                // Hiding the bar means every tracked link is back, so both timers restart from
                // zero and an open no-network dialog is closed.
                if (disconnectTimer != null)
                    disconnectTimer.set(0);
                if (reconnectTimer != null)
                    reconnectTimer.set(0);
                if (networkDialog != null)
                    networkDialog.dismiss();
            }
            //endregion
            //region|顯示狀態列
            else if (1 == msg.what) /* show networkStatusBar */ {
                networkStatusBar.setVisibility(View.VISIBLE);
                networkStatusBar.invalidate();
            }
            //endregion
            //region|顯示警告對話窗
            else if (2 == msg.what) /* show networkDialog */ {
                // Dialog text comes from the message properties; a missing key yields a null
                // label.
                Properties msgSet = AppConfigHelper.getMessages(MainActivity.this);
                networkDialog = DialogHelper.showNetworkDialog(MainActivity.this, msgSet.getProperty("NO_NETWORK_AVAILABLE"), msgSet.getProperty("RECONNECT"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Resets both timers and the pending flag so a later disconnect can start
                        // a fresh timing and show the dialog again, then starts a relogin.
                        if (reconnectTimer != null)
                            reconnectTimer.set(0);
                        if (disconnectTimer != null)
                            disconnectTimer.set(0);
                        reconnectPending = false;
                        ReloginHelper.relogin(MainActivity.this, null);
                    }
                },msgSet.getProperty("CONNECT_SETTING"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens system settings, then ends this activity and the whole process, so
                        // the app starts from scratch when the user returns.
                        startActivity(new Intent(Settings.ACTION_SETTINGS));
                        finish();
                        System.exit(0);
                    }
                }, false, false);

                // Shows the dialog only when DialogHelper returned it hidden, avoiding a second
                // show call on an already visible dialog.
                if (!networkDialog.isShowing()) {
                    networkDialog.show();
                }
            }
            //endregion
            //region|馬上重新連線
            else if (9 == msg.what) {
                // Same sequence as the relogin button of the exit dialog, minus the explicit
                // startLogin call; checkIdleTimeout posts this message 500 ms after the idle limit
                // is passed.
                NetworkManager.getInstance().reconnectAll();
                PluginRegistry.pluginCallbacks.clearUserData();
                FlowManager.getInstance().setLoginType(6);
            }
            //endregion
            return true;
        }
    });
    //endregion
    //region itemClickListener
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        // Runs when a side-menu row is tapped; position indexes itemNames and itemCodes.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            NetLog.log(String.valueOf(getSupportFragmentManager().getBackStackEntryCount()));
            // With more than one back-stack entry, pops everything down to and including the entry
            // named "Menu" (flag 1 is POP_BACK_STACK_INCLUSIVE) before opening the new function.
            if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                getSupportFragmentManager().popBackStack("Menu", 1);
            }

            // Back=false tells the opened function it was reached from the menu rather than pushed
            // on top of another page.
            Bundle bundle = new Bundle();
            bundle.putBoolean("Back", false);

            FunctionRouter.dispatchMenuFunction(MainActivity.this, itemNames[position], itemCodes[position], MainActivity.this, bundle);

            ((MenuView) getTitleView()).closeMenu();
        }
    };
    //endregion


    public boolean isTradeRiskRequired() { return false; }
    /**
     * Subclass hooks: isTradeRiskRequired decides the risk agreement when no read-marker asset
     * exists, isUriHandlingSkipped turns off deep-link handling in onResume, and isChargeSkipped
     * stops the charge page in the final onCreate branch.
     */
    public boolean isUriHandlingSkipped() { return false; }
    public boolean isChargeSkipped() { return false; }

    /**
     * Maps every event string to CUSTOM_FUNCTION, whatever its value.
     */
    @Override
    public EnumSet.EventType parseEvent(String eventType) {
        return EnumSet.EventType.CUSTOM_FUNCTION;
    }

    /**
     * Reports every event as unhandled; subclasses override to claim events.
     */
    @Override
    public boolean handleEvent(String functionType, String functionEvent, Bundle bundle) {
        return false;
    }

    /**
     * Subclasses returning true make onCreate return after the screen and screenshot settings,
     * before any layout, toolbar, network listener or start fragment is set up.
     */
    protected boolean isLayoutSkipped() {
        return false;
    }

    /**
     * Returns a new Menu instance on each call, so callers must not expect the same fragment
     * twice.
     */
    @Override
    public Fragment getFragment() {
        return new Menu();
    }

    /**
     * Target for every notification and close-button intent built here; subclasses override it to
     * point those intents at their own activity.
     */
    public Intent createMainIntent() {
        return new Intent(this, MainActivity.class);
    }

    /************************** override ******************************/
    /* ==========================【父類】onCreate========================== */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        /* Clear notification */
        Intent intent = getIntent();
        // The status-bar notification's close button relaunches this activity with EventType
        // "Cancel_notify"; this block cancels that notification and ends the process before any
        // setup runs.
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String eventType = bundle.getString("EventType");
                if (eventType != null) {
                    // The history-flag test stops a relaunch from the recent-apps list, which
                    // replays the same intent, from killing the app again.
                    if (eventType.equals("Cancel_notify") &&
                            (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
                        int index = bundle.getInt("Cancel_notify", 0);
                        NotificationManagerCompat.from(this).cancel(index);
                        finish();
                        System.exit(0);
                    }
                }
            }
        }
        // Only a fresh launch takes the launch extras as the pending bundle; after recreation the
        // system redelivers the old intent, which must not be handled twice.
        if (getIntent() != null && savedInstanceState == null)
            pendingBundle = getIntent().getExtras();
        // Preferences and log levels are read only on a fresh launch; after recreation
        // restoreSavedState sets AppLog.logLevel from the restored CommonInfo.maxBars instead.
        if (savedInstanceState == null) {
            EncryptedPreferences prefs = new EncryptedPreferences(this);
            prefs.initDefault();
            // The ShowDebug preference, defaulting to the debug_level string resource, becomes
            // both maxBars and the log level; a non-numeric resource string throws here.
            CommonInfo.maxBars = AppLog.logLevel = prefs.getInt("ShowDebug", Integer.parseInt(getString(R.string.debug_level)));
            if (PluginRegistry.actionHandler != null) {
                PluginRegistry.actionHandler.setLogLevel(AppLog.logLevel > 0 ? 3 : 0);
                DebugLog.setLevel(PluginRegistry.actionHandler.getVersionCode());
            }
        }

        /* ========== 設定連線相關參數 ========== */
        networkManager = NetworkManager.getInstance();
        // The application context is stored so the singleton does not keep this activity alive
        // after it is destroyed.
        networkManager.context = getApplicationContext();

        int osVersion = android.os.Build.VERSION.SDK_INT;
        UserHandle userHandle = android.os.Process.myUserHandle();

        UserManager um = (UserManager) getApplicationContext().getSystemService(
                Context.USER_SERVICE);
        if (um != null) {
            um.getSerialNumberForUser(userHandle);
        }

        // Loads the config and message property tables before anything below reads them.
        AppConfigHelper.getConfig(this);
        AppConfigHelper.getMessages(this);

        // Static holders are filled from the persisted file before super.onCreate so fragments the
        // framework recreates see restored values.
        if(savedInstanceState != null) {
            restoreSavedState(savedInstanceState);

            // The ads file sync restarts only on recreation and only when the MDS flag restored
            // into SettingsStore.extras is set.
            if( SettingsStore.extras.getBoolean(PrefKeys.MDS_ENABLE, false) )
            {
                AdsFileManager.getInstance().init(this);
                AdsFileManager.getInstance().triggerSync();
            }
        }

        super.onCreate(savedInstanceState);

        // The SavedStateViewModelFactory lets MainViewModel keep data across process death;
        // onSaveInstanceState calls its saveState.
        ViewModelProvider viewModelProvider = new ViewModelProvider(this, new SavedStateViewModelFactory(this.getApplication(), this));
        mainViewModel = viewModelProvider.get(MainViewModel.class);
        // Each non-null message bundle shows a dialog; on confirm, the current fragment receives
        // the bundle's MarketType through showMessage if it implements MainView or
        // KeyAwareListener.
        mainViewModel.getMessageLiveData().observe(this, new Observer<Bundle>() {
            @Override
            public void onChanged(final Bundle data) {
                if (data != null) {
                    DialogHelper.showMessageDialog(MainActivity.this, data.getString("Message", ""), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Fragment fragment = getCurrentFragment();

                            if (fragment instanceof MainView)
                                ((MainView) fragment).showMessage(data.getString("MarketType"));
                            else if (fragment instanceof KeyAwareListener)
                                ((KeyAwareListener) fragment).showMessage(data.getString("MarketType"));
                        }
                    }).show();
                }
            }
        });

        mainViewModel.getReason().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String result) {
            }
        });

        // Clamps the system font scale before any view is inflated, so layouts are measured at
        // scale 1.0 at most.
        limitFontScale(getResources().getConfiguration());

        EncryptedPreferences prefs = new EncryptedPreferences(this);
        prefs.initDefault();
        // The Screen preference decides keep-screen-on; its default comes from
        // SYSTEM_SETTING_DEFAULT_SCREEN, or true when that property is missing.
        if (prefs.getBoolean3("Screen", Boolean.parseBoolean(AppConfigHelper.getConfig(this).getProperty("SYSTEM_SETTING_DEFAULT_SCREEN", "true")))) {
            StockAppUtils.setKeepScreenOn(this, true);
        } else {
            StockAppUtils.setKeepScreenOn(this, false);
        }

        // Runs before isLayoutSkipped so subclasses that skip the layout still get the FLAG_SECURE
        // choice.
        applyScreenshotSetting();

        // A subclass returning true ends onCreate here, without layout, network listener, start
        // fragment or the onCreate lifecycle notice.
        if (isLayoutSkipped()) {
            return;
        }

        setContentView(R.layout.activity_main_2);

        // The cached identifier key is prefixed with the app version; the fetch runs on API 29 and
        // up only when nothing is cached.
        String imei = SqliteCacheUtil.loadString(this, CommonInfo.appVersion + "MyIMEI");
        if (TextUtils.isEmpty(imei) && osVersion >= 29)
        {
            // A plain background thread keeps the fetch off the main thread; any exception is
            // printed and dropped.
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        DeviceIdFetcher.fetchImei(getApplicationContext());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            Thread thread = new Thread(runnable);
            thread.start();
        }

        if (isLayoutSkipped()) {
            return;
        }

        setContentView(R.layout.activity_main_2);


        //region Toolbar的設定
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_toolbar);
        // The toolbar becomes the support action bar; the four calls after the listener hide the
        // title, home and custom view until a fragment sets them.
        setSupportActionBar(toolbar);
        // Any custom view later added to the toolbar is stretched to fill it in both directions,
        // overriding the size it was inflated with.
        toolbar.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                View view = getSupportActionBar().getCustomView();

                if (view != null && view == child) {
                    ViewGroup.LayoutParams params = view.getLayoutParams();
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    params.height = ViewGroup.LayoutParams.MATCH_PARENT;

                    view.setLayoutParams(params);
                }
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {

            }
        });

        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(false);
        //endregion

        //從layout綁定狀態列
        networkStatusBar = (NetworkStatusView) findViewById(R.id.network_status_bar);
        // Text size is converted from 18 through DisplayUtil to pixels before it is applied.
        networkStatusBar.setTextSize(DisplayUtil.getTextSizePx(this,18));

        /* 監聽各連線的狀態: 0=已連線, 1=斷線, 2=檢查推播狀態, 7=收到資料 */
        networkManager.addNetworkListener("MainNetworkListener", new MessageListener() {
            @Override
            public void onMessage(Record response) {
                // The event code travels in the record's count field and the link name in its name
                // field.
                int event = response.count;
                if (event == 0) {
                    // A connect event clears the disconnect time and the reconnecting flag and
                    // restarts the reconnect timer, creating it on first use.
                    lastDisconnectTime = 0;
                    reconnecting = false;
                    if(reconnectTimer == null)
                        reconnectTimer = new AtomicLong(0);
                    else
                        reconnectTimer.set(0);

                    // For this link, a push-query request goes out as soon as the link is up.
                    if (response.name.equals("RDXQueryPush")) {
                        Message2 request = new Message2();
                        request.token = "RDXQueryPush";
                        request.topic = "RDX_AUTH_SERVICE";
                        request.host = "99";
                        NetworkManager.getInstance().sendRequest(request);
                    } else if (response.name.equals("ws")) {
                        // If the codec already holds a token nothing is done; otherwise a token
                        // saved for the same codec version and key is reused, and only when none
                        // matches is new smart data requested.
                        PacketCodec codec = PacketCodec.getInstance();
                        String token = codec.getToken();
                        if (token != null && token.length() > 0) {
                            return;
                        }
                        // The cache stores "version,key"; for example version 5 and key "K" give
                        // the tag "5,K", and both parts must match the codec before the saved file
                        // bytes are decoded into the token.
                        String tagStr = SqliteCacheUtil.loadString(MainActivity.this, "RD2Smart_1004");
                        if (tagStr != null) {
                            String array[] = tagStr.split(",");
                            if (array.length >= 2) {
                                if (array[0].equals(String.valueOf(codec.getVersion())) && array[1].equals(codec.getKey())) {
                                    byte[] data = AppConfigHelper.readFileBytes(MainActivity.this, "RD2Smart_1004");
                                    if (data != null) {
                                        codec.setToken(PacketDecoder.decodeStringValue(data));
                                        return;
                                    }
                                }
                            }
                        }
                        // The request is sent first, then the tag for this version and key is
                        // saved, so the next connect with the same codec takes the cached path.
                        StockAppUtils.requestSmartData(MainActivity.this);
                        tagStr = Integer.toString(codec.getVersion()) + "," + codec.getKey();
                        SqliteCacheUtil.saveString(MainActivity.this, "RD2Smart_1004", tagStr);//記錄這次的版本與key
                    } else if (response.name.equals("IPB")) {
                        // The user-group value from the plugin is sent on this link, addressed to
                        // the stock service's server name.
                        String ip = PluginRegistry.pluginCallbacks.getUserGroupInfo();

                        networkManager.sendPacket(PluginRegistry.stockService.getServerName(), ip, response.name, 1);
                    } else if (response.name.equals("p")) {
                        // A tpDisConnect flag left by an earlier disconnect of this link becomes
                        // tpReConnect, so other code can tell the link came back.
                        EncryptedPreferences pref = new EncryptedPreferences(MainActivity.this);
                        pref.initDefault();
                        if (pref.getBoolean3("tpDisConnect", false)) {
                            pref.putBoolean("tpReConnect", true);
                            pref.putBoolean("tpDisConnect", false);
                        }
                    }
                } else if (event == 1) /* disconnected */ {

                    // Created here as well because a disconnect can arrive before any connect
                    // event.
                    if (reconnectTimer == null) {
                        reconnectTimer = new AtomicLong(0);
                    }
                    // No reconnect or dialog timing when the manager has disconnected everything
                    // on purpose or a reconnect is already running.
                    if (!networkManager.disconnectedAll && !reconnecting) {
                        // A disconnect of link "p" is ignored while tpRemoved is set; disconnects
                        // of every other link go on.
                        if (!networkManager.tpRemoved || !"p".equals(response.name)) {
                            // Only the first disconnect of a run records a time, and only when the
                            // device has no network at all; with network the value stays 0.
                            if (lastDisconnectTime == 0) {
                                lastDisconnectTime = StockAppUtils.isNetworkAvailable(MainActivity.this)
                                                     ? 0
                                                     : System.currentTimeMillis();
                            }
                            boolean isQuoteOrTickReset = false;
                            boolean isChartReset = false;
                            // Scans every socket and raises a flag for any quote or tick server,
                            // the "p" server, or any IPA or IPB type server found disconnected.
                            SocketClient[] sockets = networkManager.getSockets();
                            for (SocketClient socket : sockets) {
                                // These server names count as quote or tick links; both flags only
                                // ever turn on inside this loop.
                                if (socket.serverName.equals("S") || socket.serverName.equals("P")
                                        || socket.serverName.equals("HKQ") || socket.serverName.equals("HKP")
                                        || socket.serverName.equals("DHKQ") || socket.serverName.equals("DHKP")
                                        || socket.serverName.equals("USQ") || socket.serverName.equals("USP")
                                        || socket.serverName.equals("DUSQ") || socket.serverName.equals("DUSP")
                                        || socket.serverName.equals("SSQ") || socket.serverName.equals("SSP")
                                        || socket.serverName.equals("DSSQ") || socket.serverName.equals("DSSP")
                                        || socket.serverName.equals("E") || socket.serverName.equals("e")) {
                                    if (!socket.isConnected())
                                        isQuoteOrTickReset = true;
                                } else if (socket.serverName.equals("p")) {
                                    // The "p" server and the IPA and IPB server types both count
                                    // as chart links.
                                    if (!socket.isConnected())
                                        isChartReset = true;
                                } else if (socket.serverType.equals("IPA") || socket.serverType.equals("IPB")) {
                                    if (!socket.isConnected())
                                        isChartReset = true;
                                }
                                // Dialog timing runs only while the orientation value is 3 and
                                // some checked link is down; the check repeats for every socket,
                                // so a flag set by an earlier socket also drives it for later
                                // ones.
                                if((CommonInfo.getOrientation() == 3) && (isQuoteOrTickReset || isChartReset)) {
                                    // Example with the default 10000 ms: the first qualifying
                                    // disconnect at time T stores T; a disconnect event at T+12000
                                    // finds 12000 > 10000, so the dialog is shown once and the
                                    // timer returns to 0.
                                    if(reconnectTimer.get() > 0) {
                                        // Uses the prefs instance created later in onCreate, which
                                        // the listener captures.
                                        long interval = prefs.getInt("ReConnectTime", 10000);
                                        if ((System.currentTimeMillis() - reconnectTimer.get()) > interval) {
                                            // reconnectPending keeps later events from showing the
                                            // dialog again until the user presses reconnect.
                                            if (!reconnectPending) {
                                                reconnectPending = true;
                                                reconnectTimer.set(0);
                                                uiHandler4.sendEmptyMessage(2); /* show networkDialog */
                                            }
                                        }
                                    } else if (reconnectTimer.get() == 0) {
                                        // Zero means no timing is running yet, so this disconnect
                                        // starts it.
                                        reconnectTimer.set(System.currentTimeMillis());
                                    }
                                }
                            }
                            // Set.add returns false when the link is already in the set, so a
                            // second disconnect of the same link starts no second reconnect thread
                            // while the first is running.
                            if (reconnectingLinks.add(response.name))
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // The link name is removed in finally so a failing
                                        // reconnect does not keep blocking later reconnects of
                                        // that link.
                                        networkManager.reconnect2(response.name);
                                    } finally {
                                        reconnectingLinks.remove(response.name);
                                    }
                                    try {
                                        Thread.sleep(100);
                                    } catch (InterruptedException e) {
                                        throw new RuntimeException(e);
                                    }
                                }
                            }).start();
                        }
                    }

                    // The flag is written on every disconnect of "p", even when the guards above
                    // skipped the reconnect, so the next connect of "p" can turn it into
                    // tpReConnect.
                    if (response.name.equals("p")) {
                        EncryptedPreferences pref = new EncryptedPreferences(MainActivity.this);
                        pref.initDefault();
                        pref.putBoolean("tpDisConnect", true);
                    }
                } else if (event == 2) /* check push status */ {
                    // The push-info request carries the app version, the cached identifier loaded
                    // in onCreate and the server URL.
                    if (response.name.equals("ws")) {
                        PublishTelegram.getInstance().sendSmartRequest(MessagePackRequests.packPushInfo(CommonInfo.appVersion, imei, CommonInfo.getServerUrl()), null);
                    } else if (response.name.equals("tfb") || response.name.equals("braum")) {
                        // Both links build the same payload: a hash of version, screen width, SDK
                        // level, a yyyyMMddHHmmss time and region, rearranged by the time's last
                        // digit.
                        Message2.Header2 header2 = new Message2.Header2(1, 1);
                        // The same dateTime string feeds both the hashed source and the info JSON,
                        // so the server can rebuild the source.
                        String dateTime = new SimpleDateFormat("yyyyMMddHHmmss").format(System.currentTimeMillis());
                        String source = CommonInfo.appVersion + "@" + CommonInfo.screenWidth + "@" + String.valueOf(Build.VERSION.SDK_INT) + "@" + dateTime + "@" + CommonInfo.region;
                        Hasher hasher = new Hasher();
                        String hash = hasher.hash(source);
                        // 依時間最後一位數重新排列雜湊字串
                        int index = Integer.parseInt(dateTime.substring(dateTime.length() - 1));
                        // Example: time ending in 3 and hash "ABCDEFGHIJ" give head "ABC", body
                        // "DEFG", tail "HIJ" and result "HIJDEFGABC"; a final digit of 0 leaves
                        // the hash unchanged, and the hash must be at least twice the digit long
                        // or the substrings throw.
                        String head = hash.substring(0, index);
                        String body = hash.substring(index, hash.length() - index);
                        String tail = hash.substring(hash.length() - index, hash.length());
                        String result = tail + body + head;

                        // The payload is stored on the manager before the request is sent; the
                        // listeners passed with both requests do nothing with the replies.
                        if (response.name.equals("tfb")) {
                            NetworkManager.getInstance().setTfbPayload(result.getBytes());
                            String info = TelegramPacketBuilder.buildInfoJson(dateTime);
                            header2.request = info;
                            PublishTelegram.getInstance().sendMtfRequest(header2, new Listener() {
                                @Override
                                public void onMessage(TelegramResponse tps) {
                                }

                                @Override
                                public void onDisconnect() {
                                }
                            });
                        } else if (response.name.equals("braum")) {
                            NetworkManager.getInstance().setBraumPayload(result.getBytes());
                            String info = TelegramLoginSender.buildInfoJson(dateTime);
                            header2.request = info;
                            PublishTelegram.getInstance().sendBraumRequest(header2, new Listener() {
                                @Override
                                public void onMessage(TelegramResponse tps) {
                                }

                                @Override
                                public void onDisconnect() {
                                }
                            });
                        }
                    }
                } else if (event == 7) /* received data */ {
                    // Locks on Record.class so concurrent data events update lastUpdate, the
                    // session key and the connected mask one at a time.
                    synchronized (Record.class) {
                        CommonInfo.lastUpdate = response.timestamp;
                        //更新序號
                        PluginRegistry.actionHandler.setSessionKey(networkManager.getSessionKey());
                        if (networkStatusBar.hasStatus(response.name)) {
                            // connectedMask keeps a bit for each link that is still waiting for
                            // data; the first data from a tracked link clears its bit.
                            long tag = LookupTable.lookupValue(response.name);
                            if ((networkManager.connectedMask & tag) > 0) {
                                // XOR clears the bit because the test above proved it set; for
                                // example mask 0x03 with tag 0x01 becomes 0x02.
                                networkManager.connectedMask = tag ^ networkManager.connectedMask;
                                lastConnectStatusTag = networkManager.connectedMask;
                            }
                            // Runs for every data event of a tracked link, so the bar is hidden
                            // once the mask reaches 0 and redrawn otherwise.
                            showConnectStatus(networkManager.connectedMask);
                        }
                    }
                }
            }
        });

        //region 計時器task
        /* add show networkStatusBar timerTask */
        networkManager.addTimerTask(new Task() {
            // The timer task catches mask changes made outside the data event path, such as bits
            // set by disconnects, and redraws the bar when the mask differs from the last one
            // shown.
            @Override
            public void run() {
                // At most one comparison each 500 ms; lastStatusCheckTime is updated only after
                // the check, whether or not the mask changed.
                if (System.currentTimeMillis() - lastStatusCheckTime > 500) /* 500ms */ {
                    /* 更新網路狀態 */
                    if (networkManager.connectedMask != lastConnectStatusTag) {
                        AppLog.log("===> disconnectServer : " + networkManager.connectedMask + ", showConnectStatusBarTag : " + lastConnectStatusTag);
                        lastConnectStatusTag = networkManager.connectedMask;
                        showConnectStatus( networkManager.connectedMask );

                    }
                    lastStatusCheckTime = System.currentTimeMillis();
                }
                // Each run sleeps 100 ms; an interrupt is rethrown as a RuntimeException.
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        });


        networkManager.addTimerTask(new Task()
        {
            @Override
            public void run() {
            }
        });
        //endregion


        if (!networkManager.containsPushListener(this)) {
            // The containment check keeps this activity from being added twice as push listener
            // when it is created again.
            networkManager.addPushListener(this);
        }

        CommonInfo.showMacd = false;
        // Set true only when the has_app_widget string equals "Y".
        CommonInfo.showCrosshair = getString(R.string.has_app_widget).equals("Y");


        //region 最底部的tabbar
        LinearLayout bottomMenu = (LinearLayout) findViewById(R.id.content_bottom_menu);

        // The themed menu background applies only when stockIndex is 3; the three listed app
        // versions then override it with black.
        if (CommonInfo.stockIndex == 3) {
            bottomMenu.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors.MENU_BACKGROUND));
        }
        if (CommonInfo.appVersion.equals("FEA") || CommonInfo.appVersion.equals("FET") || CommonInfo.appVersion.equals("FE1")) {
            bottomMenu.setBackgroundColor(Color.BLACK);
        }

        // The bottom tab bar content is built by setBottomMenuLayout using the background just
        // chosen.
        setBottomMenuLayout(bottomMenu);

        //endregion


        if (savedInstanceState == null)
        {
            // Subclasses returning false from shouldLogDeviceInfo skip collecting phone info on
            // first launch.
            if( shouldLogDeviceInfo() )
                PhoneDialer.initPhoneInfo(this);

            String appversion = getString(R.string.unique_id);
            // The five listed unique ids never use offline push; every other id enables it unless
            // the cached offlinePushStatus is exactly "false", and registers for GCM only when it
            // ends enabled.
            if (appversion.equals("FE1") || appversion.equals("FEA") || appversion.equals("QMA") || appversion.equals("FED") || appversion.equals("TCC")) {
                AlertCache.getInstance().setOfflinePush(false);
            } else {
                AlertCache.getInstance().setOfflinePush(true);
                String offlineStatus = SqliteCacheUtil.loadString(this, "offlinePushStatus");
                if (offlineStatus != null) {
                    if (offlineStatus.equals("false")) {
                        AlertCache.getInstance().setOfflinePush(false);
                    }
                }

                if (AlertCache.getInstance().isOfflinePushEnabled()) {
                    FunctionRouter.registerGcm(this);
                }
            }

            /* 圖表初始化 */
            ChartGlobals.appContext = getApplication();
            /* 初始化user agent */
            WebView webView = new WebView(this);
            // A throwaway WebView supplies the default user agent string, stored through
            // setAccountName.
            CommonInfo.setAccountName(webView.getSettings().getUserAgentString());

            // Package name, version name and version code are stored through setRegion,
            // setServerUrl and setScreenWidth; a missing package leaves the old values.
            try {
                PackageManager pm = getPackageManager();
                PackageInfo pakInfo = pm.getPackageInfo(getPackageName(), 0);

                CommonInfo.setRegion(pakInfo.packageName);//名字
                CommonInfo.setServerUrl(pakInfo.versionName);//版本名
                CommonInfo.setScreenWidth(pakInfo.versionCode);//版本號
            } catch (PackageManager.NameNotFoundException e) {
            }

            //region 電信費、同意下單風險聲明書
            boolean isTradeRiskRequired = getResources().getBoolean(R.bool.IsShowTradeRiskAgreement);
            // The agreement stays required only when the resource asks for it, no
            // IsReadTradeRiskAgreement asset exists, and the isTradeRiskRequired hook returns
            // true.
            if (isTradeRiskRequired) {
                byte[] value = PluginRegistry.actionHandler.readAsset(this, "IsReadTradeRiskAgreement");
                if (value == null)
                    isTradeRiskRequired = isTradeRiskRequired();
                else
                    isTradeRiskRequired = false;
            }

            // The branches pick the first page: nothing here while the agreement is required,
            // otherwise the login manager or charge page depending on the timeout code, the
            // carrier check, the isOnline string and the IsShowCharge resource.
            if (isTradeRiskRequired)
                ;
            else if (CommonInfo.timeout == 100002
                    || CommonInfo.timeout == 100015
                    || CommonInfo.timeout == 100016
                    ) {
                // For these three timeout codes the carrier type is forced to 0 and the login
                // manager opens without a charge choice.
                CarrierSession.setCarrierType(0);
                CommonInfo.telecomCharge = TelecomCharge.fromType(0);
                Bundle bundle = new Bundle();
                bundle.putBoolean("Back", false);

                FragmentNavigator.showFragment(this, getSupportFragmentManager(), EnumSet.EventType.LOGIN_MANAGER, bundle, R.id.content_frame);

            } else if (!CarrierSession.shouldShowTele(this)) {
                // When the carrier choice need not be shown, the cached "charge" value is parsed;
                // a missing or non-numeric value falls back to type 0.
                String carrier = SqliteCacheUtil.loadString(this, "charge");
                try {
                    CarrierSession.setCarrierType(Integer.parseInt(carrier));
                    CommonInfo.telecomCharge = TelecomCharge.fromType(CarrierSession.getCarrierType());
                } catch (Exception e) {
                    CarrierSession.setCarrierType(0);
                    CommonInfo.telecomCharge = TelecomCharge.fromType(0);
                }
                Bundle bundle = new Bundle();
                bundle.putBoolean("Back", false);

                FragmentNavigator.showFragment(this, getSupportFragmentManager(), EnumSet.EventType.LOGIN_MANAGER, bundle, R.id.content_frame);
            } else if (CommonInfo.timeout == 100003) {
                // For this timeout code the isOnline string decides: "0" opens the charge page,
                // any other value opens the login manager.
                String isOnline = getString(R.string.isOnline);
                if (isOnline.equals("0")) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("Back", false);
                    FragmentNavigator.showFragment(this, getSupportFragmentManager(), EnumSet.EventType.CHARGE, bundle, R.id.content_frame);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("Back", false);
                    FragmentNavigator.showFragment(this, getSupportFragmentManager(), EnumSet.EventType.LOGIN_MANAGER, bundle, R.id.content_frame);
                }
            } else if (!getResources().getBoolean(R.bool.IsShowCharge)) {
                // With the charge feature turned off the carrier type is forced to 0 before login.
                CarrierSession.setCarrierType(0);
                CommonInfo.telecomCharge = TelecomCharge.fromType(0);
                Bundle bundle = new Bundle();
                bundle.putBoolean("Back", false);

                FragmentNavigator.showFragment(this, getSupportFragmentManager(), EnumSet.EventType.LOGIN_MANAGER, bundle, R.id.content_frame);
            } else {
                // The charge page is the default start, unless a subclass skips it, in which case
                // no start fragment is shown here.
                if( !isChargeSkipped() )
                {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("Back", false);

                    FragmentNavigator.showFragment(this, getSupportFragmentManager(), EnumSet.EventType.CHARGE, bundle, R.id.content_frame);
                }
            }
            //endregion

            if (getResources().getBoolean(R.bool.IsUseCheckServerStatusMechanism))
            {
                // checkServerStatus is an empty hook here; subclasses fill it when the resource
                // flag is on.
                checkServerStatus(this);
            }

        } else {
            // Server IPs saved by onSaveInstanceState are parsed back; each server is reconnected
            // only when the manager holds no sockets, as after process death.
            String serverInfo = savedInstanceState.getString("DratetoServerInfo");
            Hashtable<String, ArrayList<String>> ipMap = networkManager.parseServerIps(serverInfo);
            networkManager.getServerIpMap();
            if(networkManager.getSockets() == null) {
                for (String key : ipMap.keySet()) {
                    networkManager.connectServer(key);
                }
            }

            // After recreation the fragment stack is back, so state is reset and either the header
            // view is rebuilt or the screen goes back, depending on community sharing.
            resetState();

            // IsOpenBottom comes from the superclass's saved state; absent, it reads false.
            setCancelable(savedInstanceState.getBoolean("IsOpenBottom"));

            if (AppConfigHelper.isCommunityShareEnabled(this)) {
                getHeaderView();
            } else {
                goBack();
            }
        }

        // Both fresh and restored launches store the theme preference, defaulting to
        // SkinModes.DEFAULT.
        CommonInfo.setPageSize(prefs.getInt("SystemSettingTheme", SkinModes.DEFAULT));

        // Crash uploads are tried only when the isOnline string is "1".
        if (getString(R.string.isOnline).equals("1"))
            CrashUploader.uploadIfOnline(this);


        // Moves stored touch-login accounts from the old cipher to CipherUtils, only when this
        // mode is on, the MiriRex asset exists, and the timeout code is not 100003 unless finger
        // login is allowed.
        if (CommonInfo.showVolumeLine) {
            if (CommonInfo.timeout != 100003 || CommonInfo.fingerLoginAllowed) {
                byte[] value = PluginRegistry.actionHandler.readAsset(this, "MiriRex");
                if (value != null) {
                    FinanceDatabase fdb = new FinanceDatabase(this);
                    // Each row holds encrypted user, encrypted password and a third value kept
                    // unchanged in the new row.
                    ArrayList<String[]> accounts = fdb.getTouchAccounts(CommonInfo.getAppVersion());
                    if (accounts != null && accounts.size() > 0) {
                        // 以舊金鑰解密後，重新加密儲存
                        for (String[] data : accounts) {
                            // A row whose user or password does not decrypt to non-empty text is
                            // left as it is; decrypted rows are deleted by their old encrypted
                            // user and written again newly encrypted.
                            String user = decryptString(data[0]);
                            String password = decryptString(data[1]);

                            if (!TextUtils.isEmpty(user) && !TextUtils.isEmpty(password)) {
                                fdb.deleteTouchRecord(data[0], CommonInfo.getAppVersion());
                                fdb.updateTouchRecord(CipherUtils.encryptString(user), CipherUtils.encryptString(password), CommonInfo.getAppVersion(), data[2]);
                            }
                        }
                    }
                }
            }
        }

        // Tells a ScrollListener fragment that onCreate finished; a subclass that skipped the
        // layout never reaches this.
        notifyFragmentLifecycle(0);
    }
    /* ==========================【父類】onCreate========================== */


    @Override
    protected void onStart() {
        // Composite entries in SettingsStore.extras hold stock lines as strings; each is rebuilt
        // into STKItem objects because the parcelable list is removed before state is saved.
        super.onStart();
        // A missing array or an empty one skips the rebuild and the onStart fragment notice.
        SparseArray<Bundle> array = SettingsStore.extras.getSparseParcelableArray(PrefKeys.COMPOSITE_ITEM);

        if (array != null && array.size() > 0) {

            int length = array.size();
            // Each string must be "code,name,marketType", for example "A1,Alpha,01"; fewer than
            // three fields throws.
            for (int i = 0; i < length; i++) {
                Bundle b = array.valueAt(i);
                ArrayList<STKItem> items = new ArrayList<STKItem>();
                String code = null, name = null, marketType = null;
                ArrayList<String> list = b.getStringArrayList(PrefKeys.COMPOSITE_ITEM_DATAS);
                if (list == null) list = new ArrayList<String>();
                for (int j = 0; j < list.size(); j++) {
                    STKItem item = new STKItem();
                    String data = list.get(j);
                    String[] arr = data.split(",");
                    code = arr[0];//股票代號
                    name = arr[1];//股票名稱
                    marketType = arr[2];
                    item.code = code;
                    item.name = name;
                    item.marketType = marketType;
                    items.add(item);
                }
                // The list built from the string lines is stored first; when a simple list string
                // exists, the list parsed from it replaces that list.
                b.putParcelableArrayList(PrefKeys.COMPOSITE_ITEM_LIST, items);
                String simpleString = b.getString(PrefKeys.COMPOSITE_ITEM_LIST_STRING);
                if (simpleString != null) {
                    ArrayList<STKItem> items2 = STKItem.simpleStringToSTKItemList(simpleString);
                    b.putParcelableArrayList(PrefKeys.COMPOSITE_ITEM_LIST, items2);
                }

            }
            // The onStart notice goes out only when composite data was rebuilt.
            notifyFragmentLifecycle(2);
        }
        // Login type 3 only resets the echo timer; any other non-zero type checks the links, with
        // the secondary check needed once the orientation value is at least 2.
        if (FlowManager.getInstance().isLoginType(3)) {
            NetworkManager.getInstance().resetEchoTimer();
        } else if (FlowManager.getInstance().getLoginType() != 0) {

            SettingsProvider provider = PluginRegistry.settingsProvider;
            if (provider != null) {
                int state = provider.getFlowState();

                // Only flow states 8 and 3 pass the provider's lock state as the third flag; other
                // states and a missing provider pass false.
                if (state == 8 || state == 3) {
                    updateConnection(true, CommonInfo.getOrientation() >= 2, provider.isLocked());
                } else {
                    updateConnection(true, CommonInfo.getOrientation() >= 2, false);
                }
            } else {
                updateConnection(true, CommonInfo.getOrientation() >= 2, false);
            }
        }
        /* 取消狀態列的 notification */
        cancelStatusNotification();
    }

    /**
     * The three flags are passed straight to NetworkManager.checkConnectionState; onStart asks for
     * the primary link, onStop does not.
     */
    private void updateConnection(boolean requiresPrimary, boolean requiresSecondary, boolean requiresTertiary) {
        NetworkManager.getInstance().checkConnectionState(requiresPrimary, requiresSecondary, requiresTertiary);
    }

    /**
     * Cancels notification id 0, the id both status-bar notification builders post under.
     */
    private void cancelStatusNotification() {
        String svcName = NOTIFICATION_SERVICE;
        NotificationManager notificationManager = (NotificationManager)
                getSystemService(svcName);
        notificationManager.cancel(0);
    }

    @Override
    protected void onStop() {
        // Decides whether the app keeps links alive in the background: a Wi-Fi lock keeps them,
        // otherwise the connections are reduced and the ongoing notification is posted.
        super.onStop();

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // isInteractive reports whether the screen is on.
        boolean isScreenOn = powerManager.isInteractive();

        EncryptedPreferences prefs = new EncryptedPreferences(this);
        prefs.initDefault();
        // Same Screen preference as in onCreate, but here a missing value counts as false.
        boolean isKeepWakeEnabled = prefs.getBoolean3("Screen", false);
        String gid = SqliteCacheUtil.loadString((Context) MainActivity.this, "GID_" + CommonInfo.appVersion + "_" + CommonInfo.token);
        // flag counts the enabled entries for the saved custom-list group id; without a group id
        // it stays 0.
        int flag = 0;
        if (gid != null)
            flag = FlagStore.countEnabled(this, gid);

        // && binds tighter than ||, so the lock is kept when the screen is off and either
        // keep-awake is on, or showHistogram, IS_CUSTOM and at least one enabled flag hold.
        if ((isKeepWakeEnabled && !isScreenOn) || !isScreenOn && CommonInfo.showHistogram && SettingsStore.extras.getBoolean("IS_CUSTOM") && flag > 0) {
            StockAppUtils.setWifiLock(this, true);
        } else {
            StockAppUtils.setWifiLock(this, false);
            // Without the lock, only the secondary and tertiary needs are checked, the primary
            // flag passed as false.
            updateConnection(false, CommonInfo.getOrientation() >= 2, false);
            /* 產生狀態列的 notification */
            showStatusBarNotification();
        }

        // App放到背景時，啟動閒置檢查
        PluginRegistry.stockService.setFlag(true);
        // The flag and time let checkIdleTimeout in onResume measure how long the app stayed in
        // the background.
        PluginRegistry.stockService.setLastTime(System.currentTimeMillis());

        // Notice 5 is sent after all stop work, matching the list at the end of this class.
        notifyFragmentLifecycle(5);
    }

    /* ========================== 連線狀態列 ========================== */
    private void showConnectStatus(long stasesTag) {
        // A mask of 0 means every tracked link has delivered data, so the bar is hidden; any set
        // bit redraws and shows it.
        if (0 == stasesTag)
            /* hide networkStatusBar */
            uiHandler4.sendEmptyMessage(0);
        else
            refreshConnectStatus(stasesTag);
    }

    /**
     * Labels are set on the bar before message 1 posts, so the bar is redrawn with the new text
     * when it becomes visible.
     */
    public void refreshConnectStatus(long stasesTag) {
        updateStatusBarTags(stasesTag);
        /* show networkStatasBar */
        uiHandler4.sendEmptyMessage(1);
    }

    /**
     * Turns mask bits into short labels: query, push, delayed query and delayed push each gather
     * letters, and two bits set fixed labels of their own.
     */
    private void updateStatusBarTags(long statesTag) {
        networkStatusBar.clearStatuses();

        StringBuffer queryBuffer = new StringBuffer();     /* query buffer */
        StringBuffer pushBuffer = new StringBuffer();     /* push buffer */
        StringBuffer delayQueryBuffer = new StringBuffer();    /* delay query buffer*/
        StringBuffer delayPushBuffer = new StringBuffer();    /* delay push buffer*/
        // Example: mask 0x23 sets bits 0x01, 0x02 and 0x20, giving query "TH" and push "T"; the
        // letter order follows the order of these tests, not bit order.
        if ((statesTag & 0x01) > 0) queryBuffer.append("T");
        if ((statesTag & 0x02) > 0) pushBuffer.append("T");
        if ((statesTag & 0x20) > 0) queryBuffer.append("H");
        if ((statesTag & 0x40) > 0) pushBuffer.append("H");
        if ((statesTag & 0x08) > 0) queryBuffer.append("O");
        if ((statesTag & 0x10) > 0) pushBuffer.append("O");
        if ((statesTag & 0x2000) > 0) queryBuffer.append("U");
        if ((statesTag & 0x4000) > 0) pushBuffer.append("U");
        if ((statesTag & 0x200) > 0) queryBuffer.append("C");
        if ((statesTag & 0x400) > 0) pushBuffer.append("C");
        if ((statesTag & 0x80) > 0) delayQueryBuffer.append("H");
        if ((statesTag & 0x8000) > 0) delayQueryBuffer.append("U");
        if ((statesTag & 0x800) > 0) delayQueryBuffer.append("C");
        if ((statesTag & 0x100) > 0) delayPushBuffer.append("H");
        if ((statesTag & 0x10000) > 0) delayPushBuffer.append("U");
        if ((statesTag & 0x1000) > 0) delayPushBuffer.append("C");

        // Bit 0x04 sets the TP label and bit 0x20000 the V label; empty buffers leave their fields
        // as cleared.
        if ((statesTag & 0x04) > 0) networkStatusBar.setStrTP("TP");
        if ((statesTag & 0x20000) > 0) networkStatusBar.setStrRD2Smart("V");
        if (queryBuffer.length() > 0) networkStatusBar.setStrQuery(queryBuffer.toString());
        if (pushBuffer.length() > 0) networkStatusBar.setStrPush(pushBuffer.toString());
        if (delayQueryBuffer.length() > 0) networkStatusBar.setStrDelayQuery(delayQueryBuffer.toString());
        if (delayPushBuffer.length() > 0) networkStatusBar.setStrDelayPush(delayPushBuffer.toString());

    }

    /* ========================== 狀態列 notification ========================== */
    /* 產生狀態列的 notification */
    private void showStatusBarNotification() {
        // From Android O on, notifications need a channel, so posting moves to
        // showNotificationChannel.
        int osVersion = Build.VERSION.SDK_INT;
        if( osVersion >= Build.VERSION_CODES.O)
        {
            showNotificationChannel();
            return;
        }

        // The notification is built once and cached in statusNotification; later onStop calls only
        // post it again under id 0.
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The tap intent carries EventType "StatusBar" both as extras and as a nested BundleData
        // bundle.
        if (statusNotification == null) {
            Intent intent = createMainIntent();
            Bundle bundle = new Bundle();
            bundle.putString("EventType", "StatusBar");
            intent.putExtras(bundle);
            intent.putExtra("BundleData", bundle);

            PendingIntent pi = null;
            // API 31 and up demand an explicit mutability flag, so FLAG_IMMUTABLE is used there;
            // older versions use FLAG_UPDATE_CURRENT.
            if (osVersion >= 31)
                pi = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            else
                pi = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder nb = new NotificationCompat.Builder(this);
            nb.setSmallIcon(R.drawable.new_icon)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon))
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.app_name) + AppConfigHelper.getMessages(this).getProperty("PROCESSING"))
                    .setContentIntent(pi)
                    .setAutoCancel(false)
                    .setOngoing(true);

            // 關閉按鈕
            Intent closeIntent = createMainIntent();
            // The close button relaunches the main intent with EventType "Cancel_notify" and id 0,
            // which onCreate or handleEventBundle turns into cancelling the notification and
            // exiting.
            Bundle newBundle = new Bundle();
            newBundle.putString("EventType", "Cancel_notify");
            newBundle.putInt("Cancel_notify", 0);
            closeIntent.putExtras(newBundle);
            // The custom action makes this intent differ from the tap intent, so both
            // PendingIntents with request code 0 stay separate.
            closeIntent.setAction("ACTION_FROM_MTK");
            PendingIntent closePi = null;
            // Below API 31 FLAG_ONE_SHOT lets the close action fire only once.
            if (osVersion >= 31)
                closePi = PendingIntent.getActivity(MainActivity.this, 0, closeIntent, PendingIntent.FLAG_IMMUTABLE);
            else
                closePi = PendingIntent.getActivity(MainActivity.this, 0, closeIntent, PendingIntent.FLAG_ONE_SHOT);
            nb.addAction(0, "關閉", closePi);

            // Maximum priority applies to this pre-O builder; on O and later the channel
            // importance is used instead.
            nb.setPriority(Notification.PRIORITY_MAX);
            statusNotification = nb.build();
        }//if
        notificationManager.notify(0, statusNotification);
    }

    /**
     * Same notification as showStatusBarNotification, built with the platform builder on the
     * ChannelBackground channel.
     */
    private void showNotificationChannel() {
        String channel_24 = "ChannelBackground";
        String channel_24Message = "背景程式執行通知";
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The channel is created in the same branch that builds the notification, so it exists
        // before the first notify.
        if (statusNotification == null) {
            Intent intent = createMainIntent();
            Bundle bundle = new Bundle();
            bundle.putString("EventType", "StatusBar");
            intent.putExtras(bundle);
            intent.putExtra("BundleData", bundle);
            int osVersion = Build.VERSION.SDK_INT;
            PendingIntent pi = null;
            if (osVersion >= 31)
                pi = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            else
                pi = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);


            Notification.Builder nb;
            nb = new Notification.Builder(this, channel_24);
            nb.setSmallIcon(R.drawable.new_icon)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon))
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.app_name) + AppConfigHelper.getMessages(this).getProperty("PROCESSING"))
                    .setContentIntent(pi)
                    .setAutoCancel(false)
                    .setOngoing(true);

            // 關閉按鈕
            Intent closeIntent = createMainIntent();
            Bundle newBundle = new Bundle();
            newBundle.putString("EventType", "Cancel_notify");
            newBundle.putInt("Cancel_notify", 0);
            closeIntent.putExtras(newBundle);
            closeIntent.setAction("ACTION_FROM_MTK");

            PendingIntent closePi = null;
            if (osVersion >= 31)
                closePi = PendingIntent.getActivity(MainActivity.this, 0, closeIntent, PendingIntent.FLAG_IMMUTABLE);
            else
                closePi = PendingIntent.getActivity(MainActivity.this, 0, closeIntent, PendingIntent.FLAG_ONE_SHOT);

            nb.addAction(0, "關閉", closePi);
            statusNotification = nb.build();

            NotificationChannel nc;
            // Importance 2 is IMPORTANCE_LOW: shown in the status bar without sound.
            int importance = 2;
            nc = new NotificationChannel(channel_24, channel_24Message, importance);
            nc.setDescription("程式收到背景後，狀態列是否顯示程式執行中(開啟會出現程式icon)");
            notificationManager.createNotificationChannel(nc);
        }
        // Posting under id 0 replaces any earlier status notification, and
        // cancelStatusNotification removes it.
        notificationManager.notify(0, statusNotification);
    }
    /* ==========================狀態列 notification========================== */


    /*前台收到推播資料後，做後續處理*/
    @Override
    public void onNotice(String messageCode, String message) {
        /* 把主機的資料轉成通知結構 */
        Bundle notice = PushNotifier.parsePushMessage(this, message);
        // A notice that should show refreshes the current fragment when IS_CUSTOM is set,
        // otherwise it becomes a system notification opening the main intent.
        if (PushNotifier.shouldShowNotification(this, notice)) {
            if (SettingsStore.extras.getBoolean("IS_CUSTOM", false))
                refreshContentFragment();
            else
                PushNotifier.showNotification(this, createMainIntent(), notice);
        }
    }

    /**
     * Binary push payloads are received and dropped.
     */
    @Override
    public void onPayload(String messageCode, String command, byte[] body) {
    }


    /* ==========================【父類】onPause========================== */
    @Override
    protected void onPause() {
        // Observer removal mirrors the registration in onResume, so notification events arrive
        // only while this activity is in front.
        super.onPause();
        SettingsStore.helper.unregisterObserver(this, EnumSet.ObserverType.NOTIFICATION_RECEIVER);
        // Clearing debugMode re-arms the one-time block in onResume, so deep links and intent
        // extras are handled again on the next resume.
        CommonInfo.debugMode = false;
        // Behavior records collected so far are written to the database on each pause.
        BehaviorUtility.getInstance().saveToDb();
        notifyFragmentLifecycle(4);
    }
    /* ==========================【父類】onPause========================== */

   /* ==========================【父類】onResume========================== */
    @Override
    protected void onResume()
    {
        // Sub-brokerage login info is rechecked only with a view model, an orientation value of at
        // least 2, a nickname, and at least one of the three market modes set to "1".
        if (mainViewModel != null && (CommonInfo.getOrientation() >= 2 && CommonInfo.nickname != null) && (CommonInfo.hkStockMode.equals("1") || CommonInfo.chinaStockMode.equals("1") || CommonInfo.usStockMode.equals("1"))) {
            mainViewModel.checkSubBrokerageLoginInfo(true);
        }

        // The Wi-Fi lock possibly taken in onStop is released as soon as the app is in front.
        StockAppUtils.setWifiLock(this, false);
        // Registered before super.onResume so notification events reach handleEventBundle from the
        // start of the resumed state.
        SettingsStore.helper.registerObserver(this, EnumSet.ObserverType.NOTIFICATION_RECEIVER);
        super.onResume();

        // Runs once per pause and resume cycle, because onPause sets debugMode back to false.
        if (!CommonInfo.debugMode) {
            CommonInfo.debugMode = true;
            // Deep link, intent action and pending bundle are handled in that order and only with
            // network available; without it the intent stays unhandled for this cycle.
            if( StockAppUtils.isNetworkAvailable(this) )
            {
                handleThirdPartyUri();
                handleIntentAction();
                handlePendingBundle();
            } else {
                FlowManager.getInstance().getLoginType();
            }
        }
        // Behavior tracking is started again on each resume.
        BehaviorUtility.getInstance().init(this);
        // A paused manager resumes here only when cellular use is forced, and then only the listed
        // carrier setup runs extra authentication.
        if(NetworkManager.getInstance().isPaused() && CarrierSession.isForceCell())
        {
            NetworkManager.getInstance().setPaused(false);
            boolean isWifiConnected = StockAppUtils.isWifiConnected(this);
            // Authentication runs for carrier type 1 with app version CHT and only when Wi-Fi is
            // not connected.
            if (CarrierSession.getCarrierType() == 1 && CommonInfo.appVersion.equals("CHT") && !isWifiConnected) {

                if (AppLog.logLevel > 0)
                    AppLog.log("LITE = " + !isWifiConnected);
                // The OS release and device name are sent to the authenticator; the result runs
                // only when it exists and reports success.
                AuthClient authClient = new AuthClient();
                String osVersion = Build.VERSION.RELEASE;//os版本
                String deviceType = Build.DEVICE;        //設備的型號

                authClient.authenticate(osVersion, deviceType, this);

                AuthResult2 result = authClient.getAuthResult();
                if (result != null && result.isSuccess()) {
                    result.execute();
                }
            }
        }

        // 觸發自動鎖螢幕功能
        if (PluginRegistry.settingsProvider.isEnabled()) {
            // The idle check runs only when the settings provider reports the lock feature
            // enabled.
            checkIdleTimeout();
        }

        notifyFragmentLifecycle(3);
    }
    /*== ==========================【父類】onResume========================== */

    private void checkIdleTimeout() {
        // Clears the background flag set in onStop, then compares the time since getAccountTime
        // with the chosen idle limit.
        PluginRegistry.stockService.setFlag(false);
        // Nothing happens unless the service reports sync and has a non-zero account time.
        if (PluginRegistry.stockService.isSync() && PluginRegistry.stockService.getAccountTime() != 0) {
            long[] idleIntervals;
            if (PluginRegistry.stockService.getTimestamps() != null) {
                idleIntervals = PluginRegistry.stockService.getTimestamps();
            } else {
                // Default limits are 15, 30, 60 and 120 minutes in milliseconds, used when the
                // service supplies none.
                idleIntervals = new long[]{15 * 60 * 1000, 30 * 60 * 1000, 60 * 60 * 1000, 120 * 60 * 1000};
            }
            EncryptedPreferences pref = new EncryptedPreferences(this);
            pref.initDefault();
            // The stored index, defaulting to the service's count, picks the limit; -1 or an index
            // past the array turns the check off, and a non-numeric stored value throws.
            int index = Integer.parseInt( pref.getString( PrefKeys.IDLE_TIMEOUT_INDEX, String.valueOf( PluginRegistry.stockService.getCount())) );
            if (index != -1 && index < idleIntervals.length) {
                long timeout = idleIntervals[index];
                long interval = System.currentTimeMillis() - PluginRegistry.stockService.getAccountTime();
                // Example: index 1 chooses 1800000 ms; an account time 31 minutes ago gives
                // 1860000 ms, which is greater, so the session is restarted.
                if (interval > timeout) {
                    // Clearing the last time stops the same idle period from firing again.
                    PluginRegistry.stockService.setLastTime( 0 );
                    // Message 9 reconnects all links after 500 ms while login starts on a separate
                    // thread.
                    uiHandler4.sendEmptyMessageDelayed(9, 500);//馬上重新連線
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            PluginRegistry.pluginCallbacks.startLogin(1, null);
                        }
                    }).start();
                }
            }
        }
    }

    /* ==========================【父類】 onDestroy ========================== */
    @Override
    protected void onDestroy() {
        // Tears down after super.onDestroy: observer removed, orientation set to -1, the network
        // singleton destroyed and the status notification removed.
        super.onDestroy();
        SettingsStore.helper.unregisterObserver(this, EnumSet.ObserverType.NOTIFICATION_RECEIVER);
        CommonInfo.setOrientation(-1);
        /* 結束NetworkManager */
        NetworkManager.getInstance().destroy();

        /* 取消狀態列的 notification */
        cancelStatusNotification();

        // The flag is set as in onStop, so the idle check sees the app as in background after
        // destruction.
        PluginRegistry.stockService.setFlag(true);

        notifyFragmentLifecycle(6);
    }
    /* ==========================【父類】 onDestroy ========================== */

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later reads of getIntent in onResume see the new intent.
        setIntent(intent);
        // Any older pending bundle is dropped first; the new extras become the pending bundle, and
        // eventHandled reports whether there were any.
        pendingBundle = null;
        if (intent != null) {
            eventHandled = (pendingBundle = intent.getExtras()) != null;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Notice 1 goes out after the framework's restart work.
        notifyFragmentLifecycle(1);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A subclass returning true from onPermissionResultHandled takes the whole result, and
        // nothing else here runs.
        if (onPermissionResultHandled(requestCode, permissions, grantResults, permissionCallback)) {
        } else {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);

            // A ResultHandler fragment in the content frame gets the result first; only when it
            // returns false is the callback told and super called.
            if (fragment != null && fragment.isAdded() && fragment instanceof ResultHandler) {
                if (!((ResultHandler) fragment).onResult(requestCode, permissions, grantResults)) {

                    // Only the first permission's result is reported; an empty result array, as
                    // after a cancelled request, reaches no callback.
                    if (grantResults.length >= 1 && permissionCallback != null) {
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                            permissionCallback.onResult(true, false, "");
                        } else {

                            // The second argument is true when the system would not show a
                            // rationale after a denial, and the third is the label for the first
                            // permission.
                            boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]);
                            permissionCallback.onResult(false, !showRationale, permissionToLabel(permissions[0]));

                        }
                    }
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            } else {
                // Without a ResultHandler fragment the same first-result report goes to
                // permissionCallback.
                if (grantResults.length >= 1 && permissionCallback != null) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                        permissionCallback.onResult(true, false, "");
                    } else {

                        boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]);
                        permissionCallback.onResult(false, !showRationale, permissionToLabel(permissions[0]));

                    }
                }
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    public String permissionToLabel(String permission) {
        // Splitting "android.permission.CAMERA" on the prefix gives ["", "CAMERA"], so index 1
        // holds the short name; a string without the prefix gives one element and an empty label.
        String[] permissionNames = permission.split("android.permission.");

        String toastPermissionname = "";
        // Each group of related permissions maps to one label; unknown names give an empty string.
        if (permissionNames.length > 1) {
            switch (permissionNames[1]) {
                case "READ_PHONE_STATE":
                case "CALL_PHONE":
                case "ADD_VOICEMAIL":
                case "USE_SIP":
                case "READ_CALL_LOG":
                case "WRITE_CALL_LOG":
                case "PROCESS_OUTGOING_CALLS":
                    toastPermissionname = "「電話」";
                    break;
                case "READ_SMS":
                case "SEND_SMS":
                case "RECEIVE_MMS":
                case "RECEIVE_SMS":
                case "RECEIVE_WAP_PUSH":
                    toastPermissionname = "「簡訊」";
                    break;
                case "GET_ACCOUNTS":
                case "WRITE_CONTACTS":
                case "READ_CONTACTS":

                    toastPermissionname = "「聯絡人」";
                    break;
                case "WRITE_EXTERNAL_STORAGE":
                case "READ_EXTERNAL_STORAGE":
                    toastPermissionname = "「儲存」";
                    break;
                case "CAMERA":
                    toastPermissionname = "「相機」";
                    break;
                case "ACCESS_FINE_LOCATION":
                case "ACCESS_COARSE_LOCATION":
                    toastPermissionname = "「位置」";
                    break;
                case "RECORD_AUDIO":
                    toastPermissionname = "「麥克風」";
                    break;
                case "WRITE_CALENDAR":
                case "READ_CALENDAR":
                    toastPermissionname = "「日曆」";
                    break;
                case "BODY_SENSORS":
                    toastPermissionname = "「感應器」";
                    break;
                default:
                    toastPermissionname = "";
                    break;
            }
        }

        return toastPermissionname;
    }

    @Override
    public void onBackPressed() {
        // With a player set and the fullscreen flag on, back calls the player's c(false) instead
        // of the default handling.
        if (youTubePlayer != null && youTubeFullscreenBack)
            youTubePlayer.c(false);
        else
            super.onBackPressed();
    }

    /* ==========================【父類】onSaveInstanceState ========================== */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The view model saves its own state before the superclass saves fragments.
        if (mainViewModel != null)
            mainViewModel.saveState();

        super.onSaveInstanceState(outState);

        // Composite entries are flattened to strings for the bundle; their live lists are rebuilt
        // in onStart or restoreSavedState.
        if (SettingsStore.extras.containsKey(PrefKeys.COMPOSITE_ITEM)) {

            SparseArray<Bundle> array = SettingsStore.extras.getSparseParcelableArray(PrefKeys.COMPOSITE_ITEM);

            if (array != null && array.size() > 0) {
                int length = array.size();
                for (int i = 0; i < length; i++) {
                    Bundle b = array.valueAt(i);
                    STKItem data = b.getParcelable(PrefKeys.COMPOSITE_ITEM_DATA);
                    ArrayList<STKItem> list = b.getParcelableArrayList(PrefKeys.COMPOSITE_ITEM_LIST);
                    // Every entry must hold an item under COMPOSITE_ITEM_DATA; the data and list
                    // keys are the same for all entries, so after the loop they hold the last
                    // entry's values.
                    outState.putString(PrefKeys.COMPOSITE_ITEM_DATA_STRING, data.getSimpleString());

                    if (list != null && !list.isEmpty())
                        outState.putString(PrefKeys.COMPOSITE_ITEM_LIST_STRING, STKItem.getSimpleListString(list));

                    // Removing the list keeps the STKItem list out of the parceled array; it is
                    // restored from the strings instead.
                    b.remove(PrefKeys.COMPOSITE_ITEM_LIST);//移除ArrayList
                }
            }
            // The array is saved even when it is empty or null, as long as the key exists.
            outState.putSparseParcelableArray("AppInfoComposite", array);
        }

        // Push settings from AlertCache are saved under PushConfigure and restored in
        // restoreSavedState.
        Bundle configs = AlertCache.getInstance().saveConfig();
        outState.putBundle("PushConfigure", configs);

        JSONObject json = new JSONObject();
        // Each holder is serialized in its own try, so one failing toJson leaves the other
        // sections in the file.
        try {
            json.put("AppInfo", SettingsStore.toJson());

        } catch (Exception e) {

        }
        try {
            json.put("CommonInfo", CommonInfo.toJson());

        } catch (Exception e) {

        }
        try {
            json.put("PhoneInfo", DeviceConfig.toJson());
        } catch (Exception e) {

        }
        try {
            json.put("MobileAuth", PhoneStore.toJson());

        } catch (Exception e) {

        }
        // The JSON goes to the SAVE_FUNCTION internal file, which restoreSavedState reads and
        // deletes on the next creation.
        InternalFileUtility.writeFile(this, "SAVE_FUNCTION", json.toString());

        // When this mode is on, the plugin's returned bundle becomes outState, and the entries
        // below are written into it.
        if( CommonInfo.showVolumeLine )
            outState = PluginRegistry.pluginCallbacks.saveTradeState(this, outState);

        // Saved server IPs let onCreate reconnect each server after process death; a null value
        // leaves the key unset.
        String serverInfo = networkManager.serializeServers();
        if (serverInfo != null) {
            if (AppLog.logLevel > 0)
                AppLog.log("SaveServerIP==" + serverInfo);
            outState.putString("DratetoServerInfo", serverInfo);
        }

        // Chart version type, custom stock data, last time and the manager's own state complete
        // the bundle.
        outState.putInt("ChartVersionType", ChartGlobals.chartVersionType);
        outState.putParcelable("CustomStockData", getModel().getStockData(this));
        outState.putLong("LastTime", lastTime);
        outState.putBundle("NetWorkManager", NetworkManager.getInstance().saveState());
    }
    /* ==========================【父類】 onSaveInstanceState ========================== */


    public void checkServerStatus(Context context) {

    }

    public void configureDialog(CustomDialog dialog, String name) {
    }

    /********************** 自訂 ***********************************/

    @Override
    public void setLoading(boolean enable) {
        // Records the flag only; no view changes here.
        marketSwitching = enable;
    }

    @Override
    public void setCanceledOnTouchOutside(boolean value) {
        // Stored in the shared SettingsStore flag that isRunning returns.
        SettingsStore.canceledOnTouchOutside = value;
    }

    @Override
    public boolean isRunning() {
        return SettingsStore.canceledOnTouchOutside;
    }

    @Override
    public void setShowing(boolean orientation) {
        // Writes the value into SettingsStore.secure, which isSecure returns.
        SettingsStore.secure = orientation;
    }

    @Override
    public boolean isShowing() {
        return false;
    }

    @Override
    public boolean isSecure() {
        return SettingsStore.secure;
    }

    @Override
    public boolean addSecurityListener(IFunction.OnSecurityCheckListener listener) {
        return false;
    }

    @Override
    public boolean hasSecurityListener(IFunction.OnSecurityCheckListener listener) {
        return false;
    }

    @Override
    public Bundle getArguments() {
        // Returns the alert bundle held back by handleEventBundle until login; null when none is
        // waiting.
        return SettingsStore.extras.getBundle(PrefKeys.ALERT_TEMP_DATA);
    }

    @Override
    public void init() {
        // Reads the field into a local once, then checks sub-brokerage login only when the view
        // model exists.
        MainViewModel viewModel = this.mainViewModel;
        if (viewModel != null) {
            viewModel.checkSubBrokerageLogin();
        }
    }

    @Override
    public void close() {
        // Runs on the UI thread because callers may be on other threads and the menu views must be
        // touched on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View menuView = ((MenuView) getTitleView()).findView(R.layout.view_left_menu);

                TextView name = (TextView) menuView.findViewById(R.id.left_menu_personal_info_name);
                TextView account = (TextView) menuView.findViewById(R.id.left_menu_personal_info_account);
                Button imgButton = (Button) menuView.findViewById(R.id.left_menu_head_img);

                // The name view shows CommonInfo.token and the account view the stored phone
                // number.
                name.setText(CommonInfo.token);
                account.setText(PhoneStore.getPhoneNumber());
            }
        });
    }

    protected void writeExceptionLog(Titled data, String filename) {
        // An empty file name is replaced with "undefine" before it reaches the report.
        if (TextUtils.isEmpty(filename))
            filename = "undefine";

        // Reports are written only when the carrier type is 0.
        if (CarrierSession.getCarrierType() == 0) {
            String report = buildExceptionReport(data.getExceptionMessage(), data.getFragmentName(), filename);

            // From API 29 the report goes through MediaStore into Documents/<appVersion>Exception;
            // older versions write into the app's own files directory.
            if (Build.VERSION.SDK_INT >= 29) {
                try {
                    // The file name is a timestamp made from the server time difference plus
                    // ".stacktrace"; any failure here is printed and the report is dropped.
                    String dateTime = PacketCodec2.formatTimestamp(NetworkManager.getInstance().getServerTimeDiff());
                    ContentValues contentValues = new ContentValues();
                    Uri uri;
                    contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "text/plain");
                    contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, dateTime + ".stacktrace");
                    contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOCUMENTS + "/" + CommonInfo.appVersion + "Exception");

                    Uri external = MediaStore.Files.getContentUri("external");
                    uri = getContentResolver().insert(external, contentValues);
                    OutputStream outputStream = getContentResolver().openOutputStream(uri);
                    try {
                        outputStream.write(report.getBytes());
                    } finally {
                        outputStream.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // The folder is named after the app version and created before the stream opens;
                // the stream is closed in finally even when writing fails.
                File path = new File(getFilesDir().getAbsolutePath() + "/" + CommonInfo.appVersion + "Exception");
                File stackTraceFile;
                String dateTime = PacketCodec2.formatTimestamp(NetworkManager.getInstance().getServerTimeDiff());
                stackTraceFile = new File(path, dateTime + ".stacktrace");

                try {
                    path.mkdirs();
                    OutputStream outputStream = new FileOutputStream(stackTraceFile);
                    try {
                        outputStream.write(report.getBytes());
                    } finally {
                        outputStream.close();
                    }
                } catch (final Exception e) {
                    e.printStackTrace();

                }
            }
        }
    }

    protected boolean shouldLogDeviceInfo()
    {
        return true;
    }

    @SuppressLint("MissingPermission")
    protected String buildExceptionReport(String data, String filename, String title) {
        // The first argument is the exception text, the second is written as FragName and the
        // third as FuncName; empty values become "undefine" and "未知原因".
        if (TextUtils.isEmpty(filename))
            filename = "undefine";

        StringBuffer result = new StringBuffer();
        result.append("version:")
                .append(ReportInfo.version).append("\n")
                .append("model:");
        result.append(ReportInfo.model).append("\n");
        if (TextUtils.isEmpty(data)) {
            data = "未知原因";
        }

        result.append("Exception:")
                .append(data)
                .append("\n")
                .append("FragName:")
                .append(filename)
                .append("\n")
                .append("FuncName:")
                .append(title)
                .append("\n");
        // Wi-Fi signal strength is bucketed into 5 levels, so the report shows 0 to 4.
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int rssi = wifiManager.getConnectionInfo().getRssi();
        int phoneStatus = WifiManager.calculateSignalLevel(rssi, 5);

        // Formatter.formatIpAddress turns the Wi-Fi manager's int address into dotted text.
        String ip = Formatter.formatIpAddress(wifiManager.getConnectionInfo().getIpAddress());

        ConnectivityManager cManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetwork exists from API 23, so older devices report "n/a" for the link
        // addresses.
        LinkProperties linkProperties = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            linkProperties = cManager.getLinkProperties(cManager.getActiveNetwork());

        // The rest of the report copies the device fields collected earlier by
        // CrashUploader.fillDeviceInfo or PhoneDialer.initPhoneInfo; an sdkVersion of 0 prints as
        // empty.
        result.append("wifi ip:").append(ip).append("\n")
                .append("wifi ip2:").append(linkProperties != null ? linkProperties.getLinkAddresses() : "n/a").append("\n")
                .append("訊號強度:").append(phoneStatus).append("\n")
                .append("電信網路國別:").append(DeviceConfig.setting05).append("\n")
                .append("電信公司代號:").append(DeviceConfig.setting06).append("\n")
                .append("電信公司名稱:").append(DeviceConfig.setting07).append("\n")
                .append("行動通訊類型:").append(DeviceConfig.setting09).append("\n")
                .append("網路類型:").append(DeviceConfig.setting08).append("\n")
                .append("漫遊狀態:").append(DeviceConfig.setting10).append("\n")
                .append("手機軟體版本:").append(DeviceConfig.sdkVersion == 0 ? "" : DeviceConfig.sdkVersion).append("\n")
                .append("藍牙:").append(DeviceConfig.setting14).append("\n")
                .append("WIFI:").append(DeviceConfig.setting01).append("\n")
                .append("飛行模式:").append(DeviceConfig.setting16).append("\n")
                .append("數據漫遊:").append(DeviceConfig.setting17);
        return result.toString();
    }

    public void setYouTubePlayer(YouTubePlayer youTubePlayer) {
        this.youTubePlayer = youTubePlayer;
    }

    public void setYouTubeFullscreen(boolean value) {
        // Paired with setYouTubePlayer; onBackPressed needs both before it diverts the back press.
        youTubeFullscreenBack = value;
    }

    public void limitFontScale(Configuration configuration) {
        // Scales above 1.0 are capped; for example 1.3 becomes 1.0 and scaledDensity is set equal
        // to density, so sp text matches dp.
        if (configuration.fontScale > 1.0) {
            configuration.fontScale = 1.0f;
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
            metrics.scaledDensity = configuration.fontScale * metrics.density;
            // The base context's resources are updated, so views inflated later use the capped
            // scale.
            getBaseContext().getResources().updateConfiguration(configuration, metrics);
        }
    }

    protected void applyScreenshotSetting()
    {
        EncryptedPreferences prefs = new EncryptedPreferences(this);
        prefs.initDefault();

        Properties table = AppConfigHelper.getConfig(this);
        // The config default applies when the user has no SCREENSHOT_SETTING preference; a missing
        // property counts as true.
        boolean screenshot = Boolean.parseBoolean( table.getProperty("SYSTEM_SETTING_DEFAULT_SCREENSHOT", "true") );

        screenshot = prefs.getBoolean3(PrefKeys.SCREENSHOT_SETTING, screenshot);
        // True clears FLAG_SECURE so screenshots and recordings are allowed; false sets it.
        if( screenshot )
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        else
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }

    // Decrypt
    private byte[] decryptAes(byte[] iv, byte[] key, byte[] encrypted) {
        // AES in CBC mode with PKCS5 padding; any failure, such as a wrong key length or bad
        // padding, returns null.
        try {
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            return cipher.doFinal(encrypted);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The input is Base64 text decrypted with the two key strings from DratetoCrypto as IV and key.
     * It returns null on failure. A null input throws.
     */
    private String decryptString(String encoded) {
        try {
            // Both strings are turned into UTF-8 bytes and the input is decoded as default Base64
            // before decryption.
            byte[] decrypted = decryptAes(
                    DratetoCrypto.lookupString(0).getBytes("UTF-8"),
                    DratetoCrypto.lookupString(1).getBytes("UTF-8"),
                    Base64.decode(encoded.getBytes("UTF-8"), 0));
            if (decrypted == null)
                return null;
            return new String(decrypted, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void setTexts(String category, String action, String label) {
        // Passes the three strings as a simple behavior event.
        BehaviorUtility.getInstance().addSimpleEvent(category, action, label);
    }

    @Override
    public void attachActivity(Activity activity) {
        // Delegates the MiriRex login check to StockAppUtils, passing this activity as callback.
        StockAppUtils.checkMiriRexLogin(activity, this);
    }

    @Override
    public void bindActivity(Activity activity, BundleListener bundleListener) {
        // Device info is uploaded by StockAppUtils, which reports back through the given listener.
        StockAppUtils.uploadDeviceInfo(activity, bundleListener);
    }

    @Override
    public void selectItem(String name) {
        // The name is handed to the crash log writer.
        CrashLogWriter.writeLog(name);

    }

    @Override
    public void addItem(Titled data, String filename) {
        // A null report is ignored; otherwise device info is filled in before the report is
        // written, so buildExceptionReport can print it, and then saved traces are uploaded.
        if (data == null)
            return;

        CrashUploader.fillDeviceInfo(this);
        writeExceptionLog(data, filename);
        CrashUploader.uploadStackTraces(this);
    }

    @Override
    public boolean setActive(boolean orientation) {
        // True only when an alert bundle is held and its LOGIN value equals the argument; for
        // example a held bundle with LOGIN=true and argument false gives false.
        boolean visible = false;
        Bundle args = SettingsStore.extras.getBundle(PrefKeys.ALERT_TEMP_DATA);

        if (args != null) {
            visible = true;

            if (orientation != args.getBoolean("LOGIN"))
                visible = false;
        }
        return visible;
    }

    @Override
    public boolean handleArguments(Bundle args) {
        boolean response = false;
        // Only OfficialAccount is recognized: it sets IsOfficialAccount and returns true; every
        // other event type returns false.
        String eventType = args.getString("EventType", "");

        if (eventType.equals("OfficialAccount")) {
            String channel = args.getString("Channel");

            response = true;
            SettingsStore.extras.putBoolean("IsOfficialAccount", true);
            String app_id = CommonInfo.appVersion;
        }

        return response;
    }

    @Override
    public void selectTab(String function) {
        // Records the function as a behavior event under FunctionEvent.
        Bundle args = new Bundle();
        args.putString("FunctionEvent", function);
        BehaviorUtility.addFunctionBehavior(this, args);
    }

    @Override
    public Fragment findFragment(String tabId) {
        // Delegates with no arguments; createFragment returns null here, so subclasses must
        // override it to supply tabs.
        return createFragment(tabId, null);
    }

    @Override
    public Fragment createFragment(String tabId, Bundle args) {
        return null;
    }

    @Override
    public void restoreState(Bundle bundle) {
        // Saved bundles go through the same event handling as incoming notifications.
        handleEventBundle(bundle);
    }

    @Override
    public void onObserved(EnumSet.ObserverType type, Bundle bundle, Bundle response) {
        // Only NOTIFICATION_RECEIVER events are handled; other observer types are ignored.
        if (type == EnumSet.ObserverType.NOTIFICATION_RECEIVER)
            handleEventBundle(bundle);
    }

    @Override
    public void showDialog(StockSelectListener listener, String value, int count) {
        // Opens the stock popup with no anchor view.
        showStockPopup(listener, value, count, null);
    }

    public void showStockPopup(final StockSelectListener listener, String value, int count, View decorView) {
        // The caller's listener is wrapped so the popup closes when a check reports the item
        // handled or when a stock is picked; sortPopup is set before either callback can run.
        sortPopup = PopupHelper.showByType(this, this, new Bundle(), new StockSelectListener() {
            @Override
            public boolean checkItem(STKItem item, AlertItemInfo type, int sortId) {
                // The popup stays open when the caller's onSelect returns false.
                boolean handled = listener.onSelect(item, type, sortId);

                if (handled)
                    sortPopup.dismiss();
                return handled;
            }

            @Override
            public void onStockSelected(STKItem stock, int flag) {
                // The popup is dismissed before the caller's action runs.
                sortPopup.dismiss();
                listener.onAction(stock, flag);
            }

        }, value, count, decorView);
    }

    // 權限未取得時，引導前往系統設定
    @Override
    public void showMessage(String s) {
        // The title comes from CommonInfo.proxyHost and the label from permissionToLabel; the
        // positive button opens this app's system details page.
        new AlertDialog.Builder(this)
                .setTitle(CommonInfo.proxyHost)
                .setMessage("此功能所需要的" + s + "權限尚未取得，所以功能無法正常執行，建議前往系統設定進行授權。")
                .setPositiveButton("前往授權", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialoginterface, int i) {
                        // The package URI makes the settings screen open on this app's page.
                        Intent localIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", getApplicationContext().getPackageName(), null));
                        startActivity(localIntent);
                    }
                })
                .setNegativeButton("離開", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialoginterface, int i) {
                    }
                })
                .show();

    }

    @Override
    public void showConfirmDialog(final DialogInterface.OnClickListener listener, String s) {
        // Unlike showMessage, the positive button hands control to the caller's listener instead
        // of opening settings.
        new AlertDialog.Builder(this)
                .setTitle(CommonInfo.proxyHost)
                .setMessage("此功能所需要的" + s + "權限尚未取得，所以功能無法正常執行，建議前往授權。")
                .setPositiveButton("前往授權", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialoginterface, int i) {
                        listener.onClick(dialoginterface, i);
                    }
                })
                .setNegativeButton("離開", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialoginterface, int i) {
                    }
                })
                .show();

    }

    // 請求權限，已取得時直接回呼
    @Override
    public void showChoiceDialog(final String[] permissions, int requestCode, ResultCallback callback) {
        // The callback is stored before the request, so onRequestPermissionsResult can reach it.
        permissionCallback = callback;
        // Only the first permission is checked; when it is granted the callback is told at once,
        // even if later permissions in the array are not.
        int havePermission = ContextCompat.checkSelfPermission(this, permissions[0]);
        if (havePermission != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this, permissions, requestCode);
        else
            callback.onResult(true, false, "");
    }

    @Override
    public void onResult(boolean success, boolean handled, String message) {
    }

    @Override
    public void showExitDialog() {
        // Three buttons: exit the process, relogin, or cancel.
        Properties msgSet = AppConfigHelper.getMessages(this);
        DialogHelper.showThreeButtonDialog(this, msgSet.getProperty("EXIT_APP_ASK"), msgSet.getProperty("CONFIRM"),
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Deferred and current behavior records are saved before the process ends.
                BehaviorUtility.getInstance().flushDeferred();
                BehaviorUtility.getInstance().saveToDb();
                finish();
                System.exit(0);
            }
        }, msgSet.getProperty("RELOGIN"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Same reset as handler message 9, followed by an immediate login start on the
                // calling thread.
                dialog.dismiss();
                NetworkManager.getInstance().reconnectAll();
                PluginRegistry.pluginCallbacks.clearUserData();
                FlowManager.getInstance().setLoginType(6);
                PluginRegistry.pluginCallbacks.startLogin(1, null);
            }
        }, msgSet.getProperty("CANCEL"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    @Override
    public boolean dispatchSubBrokerageOrder() {
        // The pending URI is the raw deep link held by handleThirdPartyUri when the form could not
        // open yet.
        String pendingUri = CommonInfo.pendingUri;
        if (pendingUri == null) {
            return false;
        }
        Uri uri = Uri.parse(pendingUri);
        // The query parameter must be present, because a missing "DratetoAction" makes equals
        // throw.
        if (uri.getQueryParameter("DratetoAction").equals("ussapplyform")) {
            CommonInfo.pendingUri = null; // handled: a later login doesn't open the form again
            Bundle bundle = new Bundle();
            Bundle config = new Bundle();
            config.putString("wvprops", uri.getQueryParameter("wvprops"));
            // opened over the menu (goToMainMenu), it joins the back stack as a link after the login does
            bundle.putString("FunctionType", "EventManager");
            bundle.putString("FunctionEvent", "SubBrokerageOrder");
            bundle.putBundle("Config", config);
            loadState(bundle);
            return true;
        }
        return false;
    }

    // 處理由widget或外部帶入、尚未執行的功能
    @Override
    public boolean dispatchPendingEvent() {
        // A widget group-list id only sets orientation 3 and reports success; this method does not
        // clear it, while handleIntentAction clears it on the next pass.
        if (SettingsStore.groupListGid != null) {
            CommonInfo.setOrientation(3);
            return true;
        }
        // A pending stock code opens the stock detail page, unless an add-to-custom flow owns the
        // code.
        if (SettingsStore.stockCode != null && !SettingsStore.addCustomFlag) {
            // Without newDetailFlag a single item is built from the code and market type; with it,
            // the whole group list from stkData opens at the saved position.
            if (!SettingsStore.newDetailFlag) {
                STKItem item = new STKItem();
                item.code = SettingsStore.stockCode;
                item.marketType = SettingsStore.marketType;
                // Clearing the consumed fields makes a second call skip this branch.
                SettingsStore.stockCode = null;
                SettingsStore.marketType = null;
                Bundle config = new Bundle();
                config.putBoolean("Back", false);
                ArrayList<STKItem> items = new ArrayList<STKItem>();
                items.add(item);
                config.putParcelableArrayList("ItemSet", items);
                config.putInt("ItemPosition", 0);
                Bundle bundle = new Bundle();
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "StockDetail");
                bundle.putBundle("Config", config);
                loadState(bundle);
            } else {
                // The flag and stkData are cleared so the list is built only once; parseStockList
                // fills stockCode before it is cleared here.
                SettingsStore.newDetailFlag = Boolean.FALSE;
                ArrayList<STKItem> items = new ArrayList<STKItem>();
                parseStockList(SettingsStore.stkData, items);
                SettingsStore.stockCode = null;
                SettingsStore.stkData = null;
                Bundle config = new Bundle();
                config.putBoolean("Back", false);
                config.putParcelableArrayList("ItemSet", items);
                config.putInt("ItemPosition", SettingsStore.itemPosition);
                Bundle bundle = new Bundle();
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "StockDetail");
                bundle.putBundle("Config", config);
                loadState(bundle);
            }
            // Orientation 3 is set after the page is queued; the disconnect dialog timing checks
            // for this same value.
            CommonInfo.setOrientation(3);
            return true;
        }
        // A stored event type opens that function, either as a custom-list add with group data or
        // as a plain custom function.
        String eventType = SettingsStore.eventType;
        if (eventType != null) {
            // Cleared first so a repeat call returns false.
            SettingsStore.eventType = null;
            Bundle config = new Bundle();
            config.putBoolean("Back", false);
            Bundle bundle = new Bundle();
            // For an add-to-custom launch the group id, its name, its codes, and the parsed items
            // keyed by code are passed to the page.
            if (SettingsStore.addCustomFlag) {
                SettingsStore.addCustomFlag = Boolean.FALSE;
                ArrayList<STKItem> items = new ArrayList<STKItem>();
                parseStockList(SettingsStore.stkData, items);
                // Group names come from the presenter and codes from the model; an unknown group
                // id gives null name and codes.
                BaseBundle groupNames = getPresenter().getListBundle(this, EnumSet.CustomListType.ALL);
                String[] groupItemCodes = getModel().getGroupBundle(this).getStringArray(SettingsStore.groupId);
                config.putString("Gid", SettingsStore.groupId);
                config.putString("GroupName", groupNames.getString(SettingsStore.groupId));
                config.putStringArray("GroupItemCode", groupItemCodes);
                Bundle itemData = new Bundle();
                for (int i = 0; i < items.size(); i++) {
                    itemData.putParcelable(items.get(i).code, items.get(i));
                }
                config.putParcelable("GroupItemData", itemData);
            } else {
                // The non-add path clears groupFlag and marks the page as custom.
                SettingsStore.groupFlag = Boolean.FALSE;
                config.putBoolean("Custom", true);
            }
            bundle.putString("FunctionType", "EventManager");
            bundle.putString("FunctionEvent", eventType);
            bundle.putBundle("Config", config);
            loadState(bundle);
            // Every dispatched path sets orientation 3 before returning true.
            CommonInfo.setOrientation(3);
            return true;
        }
        return false;
    }

    // 啟動畫面
    @Override
    public void addRow(LinearLayout layout, String message) {
        // Builds the splash screen: the layout is split by weights 2, 7 and 1 into a blank top, a
        // header with logo and message, and a footer with the version.
        int screenWidth = (int) DisplayUtil.getScreenWidth(this);
        if (CommonInfo.appVersion.equals("CHT")) {
            // CHT gets a fixed color background; every other version uses the logo drawable.
            layout.setBackgroundColor(-16746816);
        } else {
            layout.setBackgroundResource(R.drawable.logo);
        }
        // Zero height with weight 2.0 gives the top spacer two tenths of the height.
        layout.addView(new View(this), new LinearLayout.LayoutParams(-1, 0, 2.0f));
        ViewGroup header = new FrameLayout(this);
        int timeout = CommonInfo.timeout;
        // A title logo is added only for the listed timeout codes or CHT; code 100015 picks a
        // different drawable.
        if (timeout == 100004 || timeout == 100002 || timeout == 100015 || CommonInfo.appVersion.equals("CHT")) {
            View logo = new ImageView(this);
            if (CommonInfo.timeout == 100015) {
                logo.setBackgroundDrawable(getResources().getDrawable(R.drawable.tv_title_logo));
            } else {
                logo.setBackgroundDrawable(getResources().getDrawable(R.drawable.logo_title));
            }
            if (CommonInfo.appVersion.equals("CHT")) {
                // CHT's logo is a square 60% of the screen width; for example 1080 px wide gives
                // 648 by 648.
                int size = (int) (screenWidth * 0.6);
                header.addView(logo, new FrameLayout.LayoutParams(size, size, 49));
            } else {
                // Other logos are 60% wide with a 0.28 height ratio; 1080 px gives 648 by 181.
                // Gravity 49 is top and center horizontal.
                double logoWidth = screenWidth * 0.6;
                header.addView(logo, new FrameLayout.LayoutParams((int) logoWidth, (int) (logoWidth * 0.28), 49));
            }
        }
        TextView text = new TextView(this);
        // The fixed id 1100 lets later code find the message view; text is white (-1), black
        // (-16777216) for the three listed versions.
        text.setId(1100);
        text.setTextColor(-1);
        if (CommonInfo.appVersion.equals("FEA") || CommonInfo.appVersion.equals("FET") || CommonInfo.appVersion.equals("FE1")) {
            text.setTextColor(-16777216);
        }
        // Gravity 83 is bottom-left; size unit 0 is pixels, so the converted pixel value is used
        // as is, and the text keeps at most 4 lines.
        text.setGravity(83);
        text.setTextSize(0, (int) DisplayUtil.getTextSizePx(this, 18));
        text.setText(message);
        text.setMaxLines(4);
        header.addView(text, new FrameLayout.LayoutParams(-1, -2, 83));
        // The header takes seven tenths of the height.
        layout.addView(header, new LinearLayout.LayoutParams(-1, 0, 7.0f));
        ViewGroup versionRow = new LinearLayout(this);
        // The bottom logo is 25% of the screen width; 1080 px gives 270 wide and 175 high at the
        // 0.65 ratio.
        int logoSize = (int) (screenWidth * 0.25);
        ViewGroup footer = new FrameLayout(this);
        if (CommonInfo.timeout == 100004) {
            View bottomLogo = new ImageView(this);
            bottomLogo.setTag("BottomLogo");
            bottomLogo.setBackgroundResource(R.drawable.bottom_logo);
            int logoHeight = (int) (logoSize * 0.65);
            versionRow.addView(bottomLogo, new LinearLayout.LayoutParams(logoSize, logoHeight));
            TextView version = new TextView(this);
            version.setTextColor(getResources().getColor(R.color.version_color));
            version.setTextSize(0, (int) DisplayUtil.getTextSizePx(this, 16));
            // Gravity 19 centers the version text vertically at the left, next to the logo; the
            // whole row is centered in the footer.
            version.setGravity(19);
            version.setText(CommonInfo.getVersionLabel() + "/" + CommonInfo.getServerUrl());
            versionRow.addView(version, new LinearLayout.LayoutParams(-2, logoHeight));
            footer.addView(versionRow, new FrameLayout.LayoutParams(-2, -1, 17));
        } else {
            TextView version = new TextView(this);
            version.setTextColor(getResources().getColor(R.color.version_color));
            version.setTextSize(0, (int) DisplayUtil.getTextSizePx(this, 16));
            // Without the bottom logo the version text sits at the bottom right (gravity 85).
            version.setGravity(85);
            version.setText(CommonInfo.getVersionLabel() + "/" + CommonInfo.getServerUrl());
            versionRow.addView(version, new LinearLayout.LayoutParams(-2, -2));
            footer.addView(versionRow, new FrameLayout.LayoutParams(-2, -2, 85));
        }
        // The footer takes the last tenth of the height.
        layout.addView(footer, new LinearLayout.LayoutParams(-1, 0, 1.0f));
    }

    /************* Permission ********************/
    public boolean onPermissionResultHandled(int requestCode, String[] permissions, int[] grantResults, ResultCallback listener) {
        // Hook checked first by onRequestPermissionsResult; returning true here stops all further
        // handling there.
        return false;
    }

    private void saveListPosition(Bundle config) {
        // A missing "position" key stores 0.
        SettingsStore.itemPosition = config.getInt("position");
    }

    private void parseStockList(String data, ArrayList<STKItem> items) {

        // The output list is cleared first, because callers pass the shared stockItems list.
        items.clear();
        String gid = SettingsStore.groupId;
        // Codes stored for SettingsStore.groupId decide the order; the JSON only supplies names,
        // and a code without a JSON entry keeps no name.
        String [] codeArrays = getModel().getGroupStrings(this, gid);

        HashMap<String, String> map = new HashMap<String, String>();
        try {
            // Expects {"stk":[{"sid":...,"n":...}]}; missing sid or n read as empty strings.
            JSONObject json = new JSONObject(data);
            JSONArray stkArray = json.getJSONArray("stk");
            StringBuilder builder = new StringBuilder();
            for(int i = 0; i < stkArray.length(); i++) {
                JSONObject stock = stkArray.getJSONObject(i);
                map.put(stock.optString("sid", ""), stock.optString("n", ""));
            }

            // With group codes, items follow the group's order and their codes are joined with a
            // trailing comma, for example "A,B,", into SettingsStore.stockCode.
            if(codeArrays != null)  {
                for(int i = 0; i < codeArrays.length; i ++) {
                    STKItem item = new STKItem();
                    if(map.containsKey(codeArrays[i])) {
                        item.code = codeArrays[i];
                        item.name = map.get(item.code);
                    } else {
                        item.code = codeArrays[i];
                    }
                    builder.append(codeArrays[i]);
                    builder.append(",");
                    items.add(item);
                }
            } else {

                // Without group codes, items are taken from the JSON array in its order and the
                // joined code string stays empty.
                for(int i = 0; i < stkArray.length(); i++) {
                    JSONObject stock = stkArray.getJSONObject(i);

                    STKItem item = new STKItem();
                    item.code = stock.optString("sid", "");
                    item.name = stock.optString("n", "");
                    items.add(item);
                }
            }
            SettingsStore.stockCode = builder.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            // Any JSON error, including null data, leaves the fallback code and market type for
            // the detail page; items filled before the error stay in the list.
            SettingsStore.stockCode = "POW00";
            SettingsStore.marketType = "01";
        }
    }

    private void parseStockDetailIntent(Bundle bundle) {
        // Reads stk.sid from the productInfo JSON; a missing or malformed value falls back to the
        // same code and market type as parseStockList.
        String productInfo = bundle.getString("productInfo");
        try {
            SettingsStore.stockCode = new JSONObject(productInfo).getJSONObject("stk").getString("sid");
        } catch (Exception e) {
            e.printStackTrace();
            SettingsStore.stockCode = "POW00";
            SettingsStore.marketType = "01";
        }
    }

    private void handleThirdPartyUri() {
        // A subclass returning true from isUriHandlingSkipped turns off the whole deep-link block.
        if (!isUriHandlingSkipped()) {
            // Runs only for intents that carry both a scheme and data.
            if (getIntent() != null && getIntent().getScheme() != null && getIntent().getData() != null) {
                // The plugin may rewrite the link; the result is stored in SettingsStore and
                // parsed for its DratetoAction parameter.
                String uriString = PluginRegistry.pluginCallbacks.handleDeepLink(getIntent().getData());
                SettingsStore.thirdPartyUri = uriString;
                Uri uri = Uri.parse(uriString);
                AppLog.log("receiverThirdPartyData == " + uriString);
                AppLog.log("receiverThirdPartyData (URI) == " + uri);
                String action = uri.getQueryParameter("DratetoAction");
                // The sub-brokerage form opens at once when the orientation value is at least 2
                // and the previous fragment is not that form, which keeps it from opening twice in
                // a row.
                if (action != null && action.equals("ussapplyform")) {
                    // Otherwise the original link is held in CommonInfo.pendingUri for
                    // dispatchSubBrokerageOrder to handle later.
                    if (CommonInfo.getOrientation() >= 2 && !getPreviousFragmentName().equals(EnumSet.EventType.SUB_BROKERAGE_ORDER.name())) {
                        Bundle bundle = new Bundle();
                        Bundle config = new Bundle();
                        config.putString("wvprops", uri.getQueryParameter("wvprops"));
                        bundle.putString("FunctionType", "EventManager");
                        bundle.putString("FunctionEvent", "SubBrokerageOrder");
                        bundle.putBundle("Config", config);
                        loadState(bundle);
                    } else {
                        // 尚未登入時先保留，登入後再處理
                        CommonInfo.pendingUri = getIntent().getData().toString();
                    }
                } else {
                    // Any other action and its link are passed to the stock service, which may
                    // store a null action.
                    PluginRegistry.stockService.setThirdPartyAction(action);
                    PluginRegistry.stockService.setThirdPartyUri(uriString);
                }
                // The data is removed from the intent so the next resume does not handle the same
                // link again.
                getIntent().setData(null);
            }
            // A pending third-party action while not authorized sends the order data through
            // StockAppUtils.
            if (PluginRegistry.stockService.getThirdPartyAction() != null && !PluginRegistry.stockService.getThirdPartyAction().equals("") && !PluginRegistry.actionHandler.isAuthorizedState(this)) {
                StockAppUtils.sendOrderData(this, this, true);
            }
        }
    }

    private void restoreSavedState(Bundle savedInstanceState) {
        // Reads the SAVE_FUNCTION file written by onSaveInstanceState and deletes it at once, so
        // it is applied only once; sections missing from the JSON keep their current values.
        StateRestorer.prepare(this);
        byte[] saved = InternalFileUtility.readFile(this, "SAVE_FUNCTION");
        if (saved != null) {
            InternalFileUtility.deleteFile(this, "SAVE_FUNCTION");
            try {
                JSONObject json = new JSONObject(AppConfigHelper.bytesToString(saved));
                if (json.has("AppInfo"))
                    SettingsStore.fromJson(json.getJSONObject("AppInfo"));
                if (json.has("CommonInfo"))
                    CommonInfo.fromJson(json.getJSONObject("CommonInfo"));
                if (json.has("PhoneInfo"))
                    DeviceConfig.fromJson(json.getJSONObject("PhoneInfo"));
                if (json.has("MobileAuth"))
                    PhoneStore.fromJson(json.getJSONObject("MobileAuth"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Unlike onStart, a missing COMPOSITE_ITEM_DATAS list is not replaced by an empty one
        // here.
        SparseArray array = savedInstanceState.getSparseParcelableArray("AppInfoComposite");
        if (array != null && array.size() > 0) {
            int length = array.size();
            for (int i = 0; i < length; i++) {
                Bundle b = (Bundle) array.valueAt(i);
                ArrayList<STKItem> items = new ArrayList<STKItem>();
                ArrayList<String> list = b.getStringArrayList(PrefKeys.COMPOSITE_ITEM_DATAS);
                // Lines are split as "code,name,marketType" into items, then the single data item
                // and list are rebuilt from the strings that onSaveInstanceState wrote, replacing
                // the line-based list.
                for (int j = 0; j < list.size(); j++) {
                    STKItem item = new STKItem();
                    String[] arr = list.get(j).split(",");
                    item.code = arr[0];
                    item.name = arr[1];
                    item.marketType = arr[2];
                    items.add(item);
                }
                b.putParcelableArrayList(PrefKeys.COMPOSITE_ITEM_LIST, items);
                String dataString = savedInstanceState.getString(PrefKeys.COMPOSITE_ITEM_DATA_STRING);
                b.putParcelable(PrefKeys.COMPOSITE_ITEM_DATA, STKItem.simpleStringToSTKItem(dataString));
                String listString = savedInstanceState.getString(PrefKeys.COMPOSITE_ITEM_LIST_STRING);
                b.putParcelableArrayList(PrefKeys.COMPOSITE_ITEM_LIST, STKItem.simpleStringToSTKItemList(listString));
            }
            SettingsStore.extras.putSparseParcelableArray(PrefKeys.COMPOSITE_ITEM, array);
        }
        // The trade plugin state and debug levels are restored only in this mode.
        if (CommonInfo.showVolumeLine) {
            PluginRegistry.pluginCallbacks.restoreTradeState(this, savedInstanceState);
            NetworkManager manager = NetworkManager.getInstance();
            int maxBars = CommonInfo.maxBars;
            manager.debugLog = maxBars > 0;
            PluginRegistry.actionHandler.setLogLevel(maxBars > 0 ? 3 : 0);
            DebugLog.setLevel(PluginRegistry.actionHandler.getVersionCode());
        }
        // After restore, maxBars from the restored CommonInfo becomes the log level.
        AppLog.logLevel = CommonInfo.maxBars;
        CustomStockStore store = getModel();
        // The saved custom stock data goes back into the model and is written to storage at once.
        store.setStockData((CustomStockData) savedInstanceState.getParcelable("CustomStockData"));
        store.save(this);
        AlertCache.getInstance().restoreConfig(savedInstanceState.getBundle("PushConfigure"));
        // A missing LastTime reads as 0.
        lastTime = savedInstanceState.getLong("LastTime");
        // The manager reads its own part from the full saved bundle.
        NetworkManager.getInstance().restoreState(savedInstanceState);
        if (PluginRegistry.stockService.needsRestore()) {
            PluginRegistry.pluginCallbacks.setActivity(this);
        }
    }

    private void handleIntentAction() {
        // Widget targets from a previous intent are cleared first, so only the current extras set
        // new ones.
        SettingsStore.stockCode = null;
        SettingsStore.marketType = null;
        SettingsStore.groupListGid = null;
        Bundle extras = null;
        if (this.getIntent() != null) {
            extras = this.getIntent().getExtras();
            // pendingBundle, from launch or onNewIntent, wins over the current intent's extras.
            if(pendingBundle != null)
                extras = pendingBundle;
            if (extras != null) {
                String action = extras.getString("Action", null);

                if (action == null) {
                    return;
                }

                // The group-list action string comes from the message properties; all other
                // actions are compared with fixed strings.
                Dictionary dict = AppConfigHelper.getMessages(this);

                // Each action only records its targets in SettingsStore; dispatchPendingEvent
                // later turns them into pages.
                if (action.equals("com.drateto.appwidget.action.STK_DETAIL")) {
                    parseStockDetailIntent(extras);
                } else if (action.equals(dict.get("INTENT_ACTION_GROUP_LIST"))) {
                    SettingsStore.groupListGid = extras.getString("gid");
                }//自選股分類
                else if (action.equals("com.drateto.appwidget.action.EDGE_STK_DETAIL")) {
                    SettingsStore.stockCode = extras.getString("code");
                } else if (action.equals("com.drateto.appwidget.action.EDGE_NEWS")) {
                    SettingsStore.eventType = extras.getString("EventType");
                } else if (action.equals("com.drateto.appwidget.action.NEW_GROUP_LIST")) {

                    if (extras.containsKey("EventType")) {
                        SettingsStore.groupFlag = true;
                        SettingsStore.eventType = extras.getString("EventType");
                        if (extras.containsKey("gid")) {
                            SettingsStore.groupId = extras.getString("gid");
                        }

                    }
                } else if (action.equals("com.drateto.appwidget.action.NEW_STK_DETAIL")) {
                    SettingsStore.newDetailFlag = true;
                    if (extras.containsKey("gid")) {
                        SettingsStore.groupId = extras.getString("gid");
                    }
                    // The list position, gid and raw stock data are stored so the detail page can
                    // open the whole list at that position.
                    saveListPosition(extras);
                    SettingsStore.stkData = extras.getString("stkData");
                } else if (action.equals("com.drateto.appwidget.action.ADD_CUSTOM")) {
                    if (extras.containsKey("EventType")) {
                        SettingsStore.addCustomFlag = true;
                        SettingsStore.eventType = extras.getString("EventType");

                        if (extras.containsKey("gid")) {
                            SettingsStore.groupId = extras.getString("gid");
                        }

                        SettingsStore.stkData = extras.getString("stkData");
                        // Add-to-custom parses the list at once into stockItems.
                        parseStockList(SettingsStore.stkData, stockItems);
                    }
                }
            }
        }

    }



    private void handlePendingBundle() {
        // Records the notice as a behavior event using SN, TYPE and MSGSNO, handles it, then
        // clears it so it runs once.
        if(pendingBundle != null) {
            BehaviorUtility.getInstance().addEventOrDefer(pendingBundle.getString("SN", ""), pendingBundle.getString("TYPE", ""), pendingBundle.getString("MSGSNO", ""));
            handleEventBundle(pendingBundle);
            pendingBundle = null;
        }
    }

    public void handleEventBundle(Bundle b) {
        // Subclasses can drop any bundle before it is read.
        if(isEventSkipped(b))
            return;

        if (b != null) {
            String eventType = b.getString("EventType");
            if (eventType == null)
                return;

            // Only bundles with an EventType mark the event as handled.
            eventHandled = true;
            int flag;
            if (eventType.equals("CheckCustomList")) {
                // The saved custom-list group id is checked for the pushed ITEM_CODE; the push
                // data is stored in every case.
                String gid = SqliteCacheUtil.loadString(this, "GID_" + CommonInfo.appVersion + "_" + CommonInfo.token);
                flag = getModel().countMatches(this, gid, b.getString("ITEM_CODE"));

                PushNotifier.addPushData(b);
                EncryptedPreferences prefs = new EncryptedPreferences(this);
                prefs.initDefault();
                int financeListMode = prefs.getInt("FinanceListMode", 0);
                // The fragment refreshes only when IS_CUSTOM is set, the code is in the group, and
                // the list mode is 0 or 4; otherwise a system notification is shown.
                if (SettingsStore.extras.getBoolean("IS_CUSTOM") && flag > 0 && (financeListMode == 0 || financeListMode == 4)) {
                    refreshContentFragment();

                } else {
                    PushNotifier.showNotification(this, createMainIntent(), b);
                }
            } else if (eventType.equals("CheckCustomList2")) {
                if (SettingsStore.extras.getBoolean("IS_CUSTOM")) {
                    refreshContentFragment();
                }
            } else if (eventType.equals("MailDC")) {
                // A missing LOGIN counts as true: such mail needs an orientation value of at least
                // 2, while mail with LOGIN false opens at 1.
                if (b.getBoolean("LOGIN", true)) {
                    if (CommonInfo.getOrientation() >= 2) {
                        Bundle bundle = new Bundle();
                        bundle.putString("FunctionType", "EventManager");
                        bundle.putString("FunctionEvent", "PersonalMessageDetail");
                        Bundle config = new Bundle();
                        config.putString("Act", b.getString("TYPE"));
                        config.putString("Sn", b.getString("SN"));
                        config.putBoolean("BackToMessageList", true);
                        config.putBoolean("Back", false);
                        bundle.putBundle("Config", config);
                        loadState(bundle);
                    } else {
                        // Too early to open, so the bundle is held under ALERT_TEMP_DATA, where
                        // getArguments and setActive read it.
                        SettingsStore.extras.putBundle(PrefKeys.ALERT_TEMP_DATA, b);
                    }
                } else {
                    if (CommonInfo.getOrientation() >= 1) {
                        Bundle bundle = new Bundle();
                        bundle.putString("FunctionType", "EventManager");
                        bundle.putString("FunctionEvent", "PersonalMessageDetail");
                        Bundle config = new Bundle();
                        config.putString("Act", b.getString("TYPE"));
                        config.putString("Sn", b.getString("SN"));
                        config.putBoolean("BackToMessageList", true);
                        bundle.putBundle("Config", config);
                        loadState(bundle);
                    } else {
                        SettingsStore.extras.putBundle(PrefKeys.ALERT_TEMP_DATA, b);
                    }
                }
            } else if (eventType.equals("StockDetail")) {
                if (CommonInfo.getOrientation() >= 2) {
                    // Computed before any popping, so Back is true when the stack held more than
                    // one entry on arrival.
                    boolean isCurrentDetailPage = getSupportFragmentManager().getBackStackEntryCount() > 1;
                    boolean foundStockDetail = false;
                    // Looks for a back-stack entry named after STOCK_DETAIL anywhere in the stack.
                    for (int index = 0; index < getSupportFragmentManager().getBackStackEntryCount(); index++) {
                        if (getSupportFragmentManager().getBackStackEntryAt(index).getName() != null) {
                            if (getSupportFragmentManager().getBackStackEntryAt(index).getName().equals(EnumSet.EventType.STOCK_DETAIL.name())) {
                                foundStockDetail = true;
                                break;
                            }
                        }
                    }
                    // A landscape-locked screen is switched back to portrait before the detail
                    // page opens.
                    if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }

                    // An existing detail entry is popped inclusively so the new page replaces it;
                    // otherwise a single entry is popped.
                    if (foundStockDetail) {
                        getSupportFragmentManager().popBackStack(EnumSet.EventType.STOCK_DETAIL.name(), 1);
                    } else {
                        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
                            getSupportFragmentManager().popBackStack();
                        }
                    }

                    // Widget launches carry a whole list and position; other launches open one
                    // item from the "code" value.
                    if (b.containsKey("newWidgetToDetail")) {
                        saveListPosition(b);
                        parseStockList(SettingsStore.stkData, stockItems);
                        SettingsStore.stockCode = null;
                        Bundle bundle = new Bundle();
                        bundle.putString("FunctionType", "EventManager");
                        bundle.putString("FunctionEvent", "StockDetail");
                        Bundle config = new Bundle();
                        config.putBoolean("Back", isCurrentDetailPage);
                        config.putParcelableArrayList("ItemSet", stockItems);
                        config.putInt("ItemPosition", SettingsStore.itemPosition);
                        bundle.putBundle("Config", config);
                        loadState(bundle);
                    } else {

                        Bundle bundle = new Bundle();
                        bundle.putString("FunctionType", "EventManager");
                        bundle.putString("FunctionEvent", "StockDetail");
                        Bundle config = new Bundle();
                        STKItem item = new STKItem();
                        item.code = b.getString("code");
                        ArrayList<STKItem> items = new ArrayList<STKItem>();
                        items.add(item);
                        config.putBoolean("Back", isCurrentDetailPage);
                        config.putParcelableArrayList("ItemSet", items);
                        config.putInt("ItemPosition", 0);
                        bundle.putBundle("Config", config);
                        loadState(bundle);
                    }
                } else {
                    // Before login only the position and list are kept, the list only when stkData
                    // exists.
                    saveListPosition(b);
                    if (SettingsStore.stkData != null)
                        parseStockList(SettingsStore.stkData, stockItems);
                }
            }else if(eventType.equals("NewsFrame")) {
                Bundle bundle = new Bundle();
                if (CommonInfo.getOrientation() >= 2) {
                    Bundle config = new Bundle();
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "NewsFrame");
                    config.putBoolean("Back", false);
                    bundle.putBundle("Config", config);
                    loadState(bundle);
                } else {
                    // Before login the event type is stored for dispatchPendingEvent.
                    SettingsStore.eventType = eventType;
                }
            } else if (eventType.equals("FinanceListEditManager")) {
                if (CommonInfo.getOrientation() >= 2) {
                    // Needs an orientation value of at least 2; earlier bundles of this type are
                    // dropped.
                    parseStockList(SettingsStore.stkData, stockItems);
                    /* 切換頁面 */
                    Bundle config = new Bundle();
                    config.putBoolean("Back", true);
                    BaseBundle bundle = getPresenter().getListBundle(this, EnumSet.CustomListType.ALL);
                    BaseBundle bundle2 = getModel().getGroupBundle(this);

                    String[] groupItemCodes = null;
                    // Codes for SettingsStore.groupId, the group name, and the parsed items keyed
                    // by code are handed to the edit page.
                    groupItemCodes = bundle2.getStringArray(SettingsStore.groupId);

                    Bundle routerBundle = new Bundle();
                    routerBundle.putString("FunctionType", "EventManager");
                    routerBundle.putString("FunctionEvent", "FinanceListEditManager");

                    config.putString("Gid", SettingsStore.groupId);
                    config.putString("GroupName", bundle.getString(SettingsStore.groupId));
                    config.putStringArray("GroupItemCode", groupItemCodes);

                    Bundle itemData = new Bundle();
                    if(stockItems != null)  {
                        for (int i = 0; i < stockItems.size(); i++) {
                            itemData.putParcelable(stockItems.get(i).code, stockItems.get(i));
                        }
                    }
                    config.putParcelable("GroupItemData", itemData);

                    routerBundle.putBundle("Config", config);

                    loadState(routerBundle);
                }

            } else if (eventType.equals("FinanceListManager")) {
                if (CommonInfo.getOrientation() >= 2) {
                    // A gid in the bundle is saved under "GID_<appVersion>_<token>", the key
                    // onStop and CheckCustomList read.
                    if (b.containsKey("gid")) {
                        if (SettingsStore.extras.getBoolean("IS_CUSTOM")) {
                            String gid = b.getString("gid");
                            SqliteCacheUtil.saveString(this, "GID_" + CommonInfo.appVersion + "_" + CommonInfo.token, gid);

                            Bundle bundle = new Bundle();
                            bundle.putString("FunctionType", "EventManager");
                            bundle.putString("FunctionEvent", "FinanceListManager");
                            Bundle config = new Bundle();
                            config.putBoolean("Custom", true);
                            // With IS_CUSTOM the list opens with Back false; without it, Back
                            // true.
                            config.putBoolean("Back", false);
                            bundle.putBundle("Config", config);
                            loadState(bundle);


                        } else {
                            String gid = b.getString("gid");
                            SqliteCacheUtil.saveString(this, "GID_" + CommonInfo.appVersion + "_" + CommonInfo.token, gid);

                            Bundle bundle = new Bundle();
                            bundle.putString("FunctionType", "EventManager");
                            bundle.putString("FunctionEvent", "FinanceListManager");
                            Bundle config = new Bundle();
                            config.putBoolean("Custom", true);
                            config.putBoolean("Back", true);
                            bundle.putBundle("Config", config);

                            loadState(bundle);
                        }
                    } else {
                        if (SettingsStore.extras.getBoolean("IS_CUSTOM")) {
                            Bundle bundle = new Bundle();
                            bundle.putString("FunctionType", "EventManager");
                            bundle.putString("FunctionEvent", "FinanceListManager");
                            Bundle config = new Bundle();
                            config.putBoolean("Custom", true);
                            config.putBoolean("Back", false);
                            bundle.putBundle("Config", config);
                            loadState(bundle);
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("FunctionType", "EventManager");
                            bundle.putString("FunctionEvent", "FinanceListManager");
                            Bundle config = new Bundle();
                            config.putBoolean("Custom", true);
                            config.putBoolean("Back", true);
                            bundle.putBundle("Config", config);
                            loadState(bundle);
                        }
                    }
                } else {
                    // Before login the event type is stored for dispatchPendingEvent.
                    SettingsStore.eventType = eventType;
                }
            } else if (eventType.equals("Cancel_notify")) {
                // Cancels the given notification id, 0 when missing, then ends the process, as
                // onCreate does for the same event.
                int notificationId = b.getInt("Cancel_notify", 0);
                NotificationManagerCompat.from(this).cancel(notificationId);
                finish();
                System.exit(0);
            } else if (eventType.equals("OfficialAccountNotification")) {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
                String app_id = CommonInfo.appVersion;
                NotificationManagerCompat notifier = NotificationManagerCompat.from(this);

                Intent i1 = createMainIntent();
                Bundle info = new Bundle();
                info.putString("EventType", "OfficialAccount");
                info.putString("Channel", b.getString("Channel"));
                i1.putExtras(info);

                // Request code and notification id are both 49, so a new official-account notice
                // replaces the previous one; tapping it delivers EventType OfficialAccount with
                // the channel.
                PendingIntent pi = null;
                int osVersion = Build.VERSION.SDK_INT;
                if (osVersion >= 31)
                    pi = PendingIntent.getActivity(this, 49, i1, PendingIntent.FLAG_IMMUTABLE);
                else
                    pi = PendingIntent.getActivity(this, 49, i1, PendingIntent.FLAG_UPDATE_CURRENT);
                int icon = R.drawable.new_ic_alert_icon;
                long when = System.currentTimeMillis();
                NotificationCompat.Builder nb = new NotificationCompat.Builder(this);
                // Defaults 3 turns on the default sound and vibration.
                nb.setSmallIcon(icon).setTicker("官方帳號").setWhen(when)
                        .setContentTitle("官方帳號").setContentText(b.getString("Message")).setContentIntent(pi).setAutoCancel(true)
                        .setDefaults(3);
                // The custom layout shows the app icon, a fixed type label, the bundle's Time and
                // its Message.
                RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.notification_alert_v2);

                remoteViews.setImageViewResource(R.id.image_delete_action, R.drawable.new_icon);
                remoteViews.setTextViewText(R.id.text_type, "官方帳號");

                remoteViews.setTextViewText(R.id.text_date, b.getString("Time"));

                remoteViews.setTextViewText(R.id.text_title, b.getString("Message"));
                nb.setCustomContentView(remoteViews);
                Notification notification = nb.build();

                // Posted under id 49, apart from the status notification's id 0.
                notifier.notify(49, notification);
            } else if (eventType.equals("OfficialAccount")) {

                if (CommonInfo.getOrientation() >= 2) {

                    if (b.containsKey("Channel")) {
                        getSupportFragmentManager().findFragmentById(R.id.content_frame);
                        String ch = b.getString("Channel");

                        // With a channel and an orientation value of at least 2,
                        // setCancelable(false) is called and the options menu is rebuilt when an
                        // action bar exists.
                        setCancelable(false);
                        if (getSupportActionBar() != null) {
                            supportInvalidateOptionsMenu();
                        }
                    }
                } else {
                    // Before login the bundle is held under ALERT_TEMP_DATA.
                    SettingsStore.extras.putBundle(PrefKeys.ALERT_TEMP_DATA, b);
                }
            }
        }
    }

    /**
     * Hook for handleEventBundle; returning true drops the bundle before it is read.
     */
    protected boolean isEventSkipped(Bundle b)
    {
        return false;
    }



    /**
     * Does nothing when the content frame is empty.
     */
    private void refreshContentFragment() {
        final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (fragment != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The fragment receives onActivityResult with request and result code 100 and
                    // no data, posted to the UI thread.
                    fragment.onActivityResult(100, 100, null);
                }
            });
        }
    }


    /**************** 生命週期訊息*************/
    protected void notifyFragmentLifecycle(int eventType)
    {
        // Only a current fragment that implements ScrollListener receives the code, through
        // onScrollChanged.
        Fragment fragment = getCurrentFragment();
        if( fragment != null )
        {
            if( fragment instanceof ScrollListener )
                 ((ScrollListener)fragment).onScrollChanged(eventType);
        }
    }
    /*
    * eventType：
    *   0:onCreate
    *   1:onRestart
    *   2:onStart
    *   3:onResume
    *   4:onPause
    *   5:onStop
    *   6:onDestroy
    * */

}
