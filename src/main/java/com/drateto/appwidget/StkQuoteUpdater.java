/*
 * Keeps home-screen stock widgets of types 2, -3 and 3 refreshed from a long-running service.
 * onCreate starts a HandlerThread, posts message 0 and starts the screen and orientation
 * listeners. Message 0 builds one RefreshAction per known widget in mActions and schedules message
 * 1 for each. Message 1 decides whether to fetch a quote; HTTP callbacks post redraw messages (15,
 * 16, 3, 13, 4), and chart widgets go on to message 2, which fetches trend data that
 * parseStockJson and applyChartData fold into the widget's data. Start intents reach
 * handleCommand, which turns them into handler messages, so widget state and redraws are handled
 * on the handler thread.
 */
package com.drateto.appwidget;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import app.db.model.ListItem;

import com.drateto.function.DrawableRes;
import app.net2.HttpRequest;
import app.net2.HttpResponseData;
import app.net2.RequestManager;
import app.net2.ResponseCallback;
import app.net2.StringResourceIds;
import app.net2.WidgetDataQueue;
import app.net2.WidgetHelper;
import app.net2.WidgetPreferences;

import app.widget.sound.SoundFiles;
import app.widget.sound.SoundPlayer;

import widget.ByteDecoder;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stockapi.StockUrlBuilder;

import androidx.core.app.NotificationManagerCompat;

import widget2.ChartData2;
import widget2.PageHelper;
import widget2.StockItem;

/**
 * Implements both ScreenReceiver listener interfaces so that screen on/off and orientation changes
 * arrive here and are forwarded to the handler as messages 5/6 and 10.
 */
public class StkQuoteUpdater extends Service implements ScreenReceiver.ScreenListener,
        ScreenReceiver.OrientationListener {
    private static final String TAG = "StkQuoteUpdater";

    /**
     * Delay in milliseconds for the no-op message 17 posted after each message 16. Per-widget
     * polling uses WidgetPreferences.refreshInterval instead.
     */
    private int refreshInterval = 500;
    /**
     * Bound to mHandlerThread's looper, so every message branch in UpdateHandler runs on that one
     * background thread, in posting order.
     */
    private UpdateHandler mHandler;
    private HandlerThread mHandlerThread;
    /**
     * Widget id to per-widget state. Filled by message 0 and by start action 1, pruned by start
     * action 2 and cleared in onDestroy. Every loop over it walks a copied entry list, so handlers
     * that add or remove entries do not disturb the iteration.
     */
    private Hashtable<Integer, RefreshAction> mActions;
    /**
     * Set as the last step of onDestroy. RefreshAction success and retry paths check it and return
     * without posting, because the handler's looper has already quit by then.
     */
    private boolean mDestroyed = false;
    /**
     * Latest screen state from the listener. Messages 5 and 6 compare against it: if the screen
     * turns on and then off within the 5-second delay, the delayed message 5 sees mScreenOn false
     * and is dropped.
     */
    private boolean mScreenOn = true;
    private ScreenReceiver mReceiver;
    /**
     * Gates every Log.d call in this class. While false, only WidgetHelper.logInfo output is
     * produced.
     */
    private boolean debugLog = false;
    /**
     * Read once in onCreate. When false, or below Android O, the service never calls
     * startForeground.
     */
    public static boolean enableForeground = true;
    public boolean foreground = false;
    /**
     * Incremented for each RequestManager request submitted and decremented in that request's
     * onResponse or onFailure, so it tracks requests still in flight.
     */
    private int count = 0;
    /**
     * Copy of the host list from PageHelper.urlBundle. It is passed to the quote and chart
     * requests, and failover callbacks remove failed hosts from it in place.
     */
    private List<String> codes;

    /**
     * Reports whether this package appears in NotificationManagerCompat's enabled listener
     * packages. onCreate uses the result only to decide whether to add a settings shortcut to the
     * foreground notification.
     */
    private static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
    }

    /**
     * Binding is not offered; the service is driven only through start intents handled in onStart.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The foreground notification is posted first, before any other setup. The handler must exist
     * before the receiver starts listening, because the listener callbacks post straight to
     * mHandler. Preferences are loaded before any RefreshAction reads refreshInterval or
     * manualRefresh.
     */
    @Override
    public void onCreate() {
        // 以前景服務執行，避免在背景時被系統關閉
        if (enableForeground && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Records that startForeground was requested on this path.
            this.foreground = true;
            // 建立channel
            NotificationManager mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            String id = "WidgetChannelBackground";
            String description = "背景程式執行通知";
            // A channel created with IMPORTANCE_NONE does not show its notifications in the shade,
            // yet it can still back the foreground service notification.
            int importance = NotificationManager.IMPORTANCE_NONE;

            NotificationChannel mChannel = new NotificationChannel(id, description, importance);

            // Creating a channel whose id already exists does not create a second one, so
            // repeating this on every onCreate is harmless.
            mManager.createNotificationChannel(mChannel);
            Notification.Builder builder = new Notification.Builder(this, id);
            builder.setAutoCancel(true);
            //設定小圖示
            builder.setSmallIcon(DrawableRes.new_icon);
            //設定通知的標題
            builder.setContentTitle(getString(StringResourceIds.app_name));
            //設定通知的內容
            builder.setContentText("點此前往關閉通知");
            // Ongoing notifications cannot be swiped away by the user.
            builder.setOngoing(true);
            // If notification is unable, Direct to notification setting page
            if (!isNotificationEnabled(this)) {
                Intent intent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                            .putExtra(Settings.EXTRA_APP_PACKAGE, getContext().getPackageName())
                            .putExtra(Settings.EXTRA_CHANNEL_ID, id);
                } else {
                    intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                            .putExtra(Settings.EXTRA_APP_PACKAGE, getContext().getPackageName())
                            .putExtra(Settings.EXTRA_CHANNEL_ID, id);
                }
                intent.setFlags(536887296);

                PendingIntent pendingIntent;
                // From Android 12 (S) a PendingIntent must declare its mutability, so
                // FLAG_IMMUTABLE is passed there and no flags are passed on earlier versions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
                } else {
                    pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
                }
                builder.addAction(0, "前往設定", pendingIntent);
                builder.setContentIntent(pendingIntent);
            }
            // startForeground needs a non-zero notification id; 1 is used for this channel's
            // single notification.
            startForeground(1, builder.build());
        }

        // Server URLs are set up before any request builder runs; the first requests follow
        // message 0 about a second later.
        PageHelper.initServerUrls(this);
        WidgetHelper.logInfo("into onCreate---------------------------");
        // Supplies WidgetPreferences.refreshInterval and manualRefresh, which polling and the
        // handleCommand defaults read from here on.
        WidgetPreferences.load(this);
        mActions = new Hashtable<Integer, RefreshAction>();
        // The thread must be started before getLooper, which returns the looper only once the
        // thread is running.
        mHandlerThread = new HandlerThread("StkQuoteUpdater");
        mHandlerThread.start();
        mHandler = new UpdateHandler(this, mHandlerThread.getLooper());
        // Message 0 scans installed widgets after one second. Ids already in mActions are skipped,
        // so a start intent that arrives first does not create duplicates.
        mHandler.sendEmptyMessageDelayed(0, 1000);

        mReceiver = new ScreenReceiver();
        mReceiver.setScreenListener(this);
        mReceiver.setOrientationListener(this);
        mReceiver.startListening(this);
    }

    /**
     * Tears down in dependency order: alarm, then listener, then pending messages, map and thread.
     * Codes 5 to 10 and 14 to 17 are not removed one by one, but quitting the looper below drops
     * any messages still queued.
     */
    @Override
    public void onDestroy() {
        WidgetHelper.logInfo("StkQuoteUpdater.onDestory");
        WidgetHelper.cancelAlarmCheckAlive(this, StkQuoteUpdater.class);
        if (mReceiver != null) {
            mReceiver.stopListening(this);
        }
        if (mHandler != null) {
            mHandler.removeMessages(0);
            mHandler.removeMessages(1);
            mHandler.removeMessages(2);
            mHandler.removeMessages(3);
            mHandler.removeMessages(4);
            mHandler.removeMessages(11);
            mHandler.removeMessages(12);
            mHandler.removeMessages(13);
        }
        if (mActions != null) {
            mActions.clear();
        }
        if (mHandlerThread != null) {
            mHandlerThread.quit();
        }
        // Set after the looper has quit, so later network callbacks in RefreshAction see it and
        // stop posting.
        mDestroyed = true;
    }

    /**
     * Legacy start callback, which Service's default onStartCommand still calls. A null intent can
     * arrive when the system restarts the service, so it is skipped.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        WidgetHelper.logInfo("into onStart=" + startId);
        if (intent != null) {
            handleCommand(intent);
        }
    }

    /**
     * Per-widget state: id, widget type, saved ListItem settings, a lazily built WidgetSTKData and
     * the sound flag and player. As an AsyncDataLoader listener it receives queue results, where
     * requestId 1 means a quote and 2 means a chart.
     */
    private class RefreshAction implements AsyncDataLoader.LoadListener {
        protected int widgetId;
        protected int widgetType;
        protected WidgetSTKData data;
        protected ListItem config;
        private boolean active = true;
        private int waitState = 0;
        /**
         * Toggled by message 14 and start action 8. checkAndRefresh treats a true value as a
         * reason to keep polling even outside trading time.
         */
        protected boolean soundOn = false;

        /**
         * The SoundPlayer is created up front, so getWorker returns non-null unless setWorker
         * replaces it with null.
         */
        public RefreshAction(int widgetId, int type, ListItem config, Context context) {
            this.widgetId = widgetId;
            this.widgetType = type;
            this.config = config;
            this.worker = new SoundPlayer(context);
        }

        /**
         * Builds data only on the first call: category from the config's position and level, stock
         * id from getIconUrl. Any exception leaves data null and returns false, so the caller
         * skips this round and the next call tries again.
         */
        private boolean loadData() {
            try {
                if (data == null) {
                    this.data = new WidgetSTKData();
                    this.data.setCategory(this.config.getPosition(), this.config.getLevel());
                    this.data.setStockId(this.config.getIconUrl());
                }
                return true;
            } catch (Exception e) {
                this.data = null;
                return false;
            }
        }

        /**
         * Central retry scheduler for the queue path. Other request ids do nothing, and nothing is
         * posted once the service is destroyed.
         */
        private void scheduleRetry(int requestId, boolean dataRequest) {
            // No retry or scheduling if service has been destroyed
            if (mDestroyed) {
                return;
            }

            // For a quote the widget is redrawn at once with message 4. Only periodic requests
            // (dataRequest false) then poll again with message 1 after refreshInterval; manual
            // refreshNow requests are not chained.
            if (requestId == 1) {
                // 重新觸發報價更新
                mHandler.sendMessage(mHandler.obtainMessage(4, Integer.valueOf(widgetId)));
                if (!dataRequest) {
                    mHandler.sendMessageDelayed(
                            mHandler.obtainMessage(1, Integer.valueOf(widgetId)),
                            WidgetPreferences.refreshInterval);
                }
            } else if (requestId == 2) {
                // 重新觸發線圖更新
                mHandler.sendMessage(mHandler.obtainMessage(
                        dataRequest ? 13 : 3, Integer.valueOf(widgetId)));
            }
        }

        /**
         * Quote results (id 1) must be a JSONObject and chart results (id 2) a Bitmap. Any other
         * response type, or an exception while applying it, falls through to scheduleRetry. A
         * handled response returns early so that no retry is scheduled.
         */
        @Override
        public void onSuccess(int requestId, boolean dataRequest, Object response) {
            if (mDestroyed) {
                return;
            }

            if (requestId == 1) {
                try {
                    if (response instanceof JSONObject) {
                        data.setJson((JSONObject) response);
                        // Mirrors the action's sound flag into the data object, which the
                        // providers and the player read.
                        data.soundOn = isSoundOn();
                        if (isSoundOn()) {
                            if (debugLog) {
                                Log.d("", "  語音是開的!");
                            }

                            try {
                                if (getWorker() != null) {
                                    if (debugLog) {
                                        Log.d("", "  語音執行緒存在!");
                                    }
                                    // Restarts the player with start10 when it exists but has
                                    // stopped.
                                    if (!getWorker().isPlaying()) {
                                        if (debugLog) {
                                            Log.d("", "  語音執行緒掛了! 需重新啟動");
                                        }
                                        getWorker().start10();
                                    }
                                } else {
                                    if (debugLog) {
                                        Log.d("", "  語音執行緒不存在!");
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            if (debugLog) {
                                Log.d("", "  語音是關的!");
                            }
                        }

                        // The player always gets a one-element list holding this widget's current
                        // data.
                        final List<WidgetSTKData> list = new ArrayList<WidgetSTKData>();
                        list.add(data);
                        getWorker().setData(list);

                        if (debugLog) {
                            Log.d("", "  MSG_GETDATA  mSTK.getNextUpdateMillis() =  " + data.getNextUpdateMillis());
                        }
                        // A positive next-update time cancels this widget's pending
                        // opening-reminder alarm.
                        if (data.getNextUpdateMillis() > 0) {
                            // Cancel Reminder Alarm
                            WidgetHelper.cancelAlarmOpening(StkQuoteUpdater.this, widgetId, widgetType);
                        }

                        // Outside trading time an opening alarm is set for getNextUpdateMillis,
                        // which can wake the widget when trading resumes.
                        if (!data.isTradeTime(StkQuoteUpdater.this)) {
                            WidgetHelper.logInfo("StockQuoteUpdater SLEEP "
                                    + data.getTradeMinutes() + " minutes appWidgetId=" + widgetId
                                    + " appWidgetType=" + widgetType + " tradeTimeInfo=["
                                    + data.getDebugInfo() + "]");
                            // Not in trade time, set Open Reminder Alarm
                            WidgetHelper
                                    .setAlarmOpening(StkQuoteUpdater.this, widgetId, widgetType,
                                            data.getNextUpdateMillis());
                        }

                        // Each of the three widget types asks for a full redraw: message 13 after
                        // a manual request, message 3 after a periodic one. Message 3 can also
                        // restart polling.
                        if (widgetType == -3 || widgetType == 3) {
                            mHandler.sendMessage(mHandler.obtainMessage(
                                    dataRequest ? 13 : 3, Integer.valueOf(widgetId)));
                        } else if (widgetType == 2) {
                            mHandler.sendMessage(mHandler.obtainMessage(
                                    dataRequest ? 13 : 3, Integer.valueOf(widgetId)));
                        }
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                scheduleRetry(requestId, dataRequest);
            } else if (requestId == 2) {
                try {
                    // A chart bitmap is stored on data and triggers the same full redraw as a
                    // quote.
                    if (response instanceof Bitmap) {
                        data.setChartBitmap((Bitmap) response);
                        mHandler.sendMessage(mHandler.obtainMessage(
                                dataRequest ? 13 : 3, Integer.valueOf(widgetId)));
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                scheduleRetry(requestId, dataRequest);
            }
        }

        /**
         * Marks the data as timed out so the next redraw can reflect it, then uses the same retry
         * rules as for a bad response.
         */
        @Override
        public void onFailure(int requestId, boolean dataRequest, Object response) {
            if (data != null) {
                data.setTimeout(true);
            }
            scheduleRetry(requestId, dataRequest);
        }

        /**
         * Same handling as onFailure, plus a log line that names the command that timed out.
         */
        @Override
        public void onTimeout(int requestType, boolean isReq, String command, long timeout) {
            WidgetHelper.logInfo("StockQuoteUpdater RefreshAction.onRefreshTimeout appWidgetId="
                    + widgetId + " appWidgetType=" + widgetType + " command=" + command);
            if (data != null) {
                data.setTimeout(true);
            }
            scheduleRetry(requestType, isReq);
        }

        public int getWidgetId() {
            return widgetId;
        }

        public SoundPlayer getWorker() {
            return worker;
        }

        public WidgetSTKData getData() {
            return data;
        }

        public int getWidgetType() {
            return widgetType;
        }

        /**
         * Manual refresh: it skips every trading-time check in checkAndRefresh and issues a data
         * request, so success posts message 13 and no message 1 chain is started.
         */
        public boolean refreshNow() {
            if (!loadData()) {
                return false;
            }
            loadQuote(true);
            return true;
        }

        /**
         * False while data is null, so a widget that never loaded is not treated as ended.
         * Example: getNextUpdateMillis of 0 gives true, 60000 gives false.
         */
        public boolean isTradeEnded() {
            return (data != null && data.getNextUpdateMillis() <= 0);
        }

        public boolean isSoundOn() {
            return soundOn;
        }

        /**
         * Called for every widget on screen-on and screen-off. Turning on with manualRefresh set
         * posts message 11 at once, which forces a fresh quote.
         */
        public void setActive(boolean onOff) {
            if (onOff) {
                waitState = 1;

                if (WidgetPreferences.manualRefresh) {
                    mHandler.sendMessage(mHandler.obtainMessage(11, Integer.valueOf(widgetId)));
                    waitState = 0;
                }
            }
            active = onOff;
        }

        /**
         * Delegates to onRefresh and returns true whatever onRefresh does.
         */
        public boolean refresh(boolean force) {
            onRefresh(force);
            return true;
        }

        protected void onRefresh(boolean force) {

        }

        /**
         * Returns true only when a queue quote request was started. The first load always fetches.
         * After that a fetch happens only when getNextUpdateMillis ≤ 0 or sound is on. Example:
         * next update 60000, sound off, not first time, so it returns false and posts no further
         * message 1.
         */
        public boolean checkAndRefresh() {
            if (!loadData()) {
                return false;
            }

            if (data.isFirstTime()) {
                loadQuote(false);
                return true;
            }

            // 檢查在交易時間內，並且開關為自動更新啟動(語音和一般無差別)
            if (data.getNextUpdateMillis() <= 0 || soundOn) {
                if (data.isFirstTime()) {
                    loadQuote(false);
                } else if (WidgetPreferences.manualRefresh) {
                    // With manualRefresh set and sound off, it only re-arms message 1 after
                    // refreshInterval and does not fetch.
                    if (!soundOn) {
                        mHandler.sendMessageDelayed(
                                mHandler.obtainMessage(1, Integer.valueOf(widgetId)),
                                WidgetPreferences.refreshInterval);
                        return false;
                    }

                    // Build.VERSION.SDK is a numeric string, e.g. "21" for Lollipop. On Lollipop
                    // and later the fetch goes ahead without checking the launcher.
                    if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.LOLLIPOP) {
                        loadQuote(false);
                    } else {
                        // Before Lollipop a fetch happens only while the launcher is in front;
                        // otherwise message 1 is re-armed after refreshInterval.
                        if (!PageHelper.isLauncherForeground(StkQuoteUpdater.this)) {
                            mHandler.sendMessageDelayed(
                                    mHandler.obtainMessage(1, Integer.valueOf(widgetId)),
                                    WidgetPreferences.refreshInterval);
                            return false;
                        } else {
                            loadQuote(false);
                        }
                    }
                } else {
                    if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.LOLLIPOP) {
                        if (debugLog) {
                            Log.d("", "PageHelper.isAppOnForeground "
                                    + PageHelper.isLauncherOnTop(StkQuoteUpdater.this));
                        }
                        loadQuote(false);
                    } else {
                        if (debugLog) {
                            Log.d("", "PageHelper.isHome "
                                    + PageHelper.isLauncherForeground(StkQuoteUpdater.this));
                        }
                        if (!PageHelper.isLauncherForeground(StkQuoteUpdater.this)) {
                            mHandler.sendMessageDelayed(
                                    mHandler.obtainMessage(1, Integer.valueOf(widgetId)),
                                    WidgetPreferences.refreshInterval);
                            return false;
                        } else {
                            loadQuote(false);
                        }
                    }

                }
                // Every branch that reaches this point has called loadQuote(false).
                return true;

            }
            // Reached when not first time, next update still positive and sound off.
            return false;
        }

        /**
         * Queue path: the URL carries the market description, the single stock id, the full field
         * list and the widget type. The result comes back to this object as requestId 1 with the
         * given dataRequest flag. When message 1 sees true from checkAndRefresh, the outer
         * loadQuote also sends a RequestManager request.
         */
        protected void loadQuote(boolean dataRequest) {
            final String url = StockUrlBuilder.buildSpStksQueryWithFields(StkQuoteUpdater.this,
                    config.getDescription(),
                    new String[]{config.getIconUrl()},
                    WidgetSTKData.FIELDS_FULL,
                    String.valueOf(widgetType)
            );

            WidgetDataQueue queue = WidgetDataQueue.getInstance();
            queue.request(new AsyncDataLoader(queue)
                    .setListener(this)
                    .configure(url, 1, dataRequest));
        }

        /**
         * Clears the stored next trading time, so the following message 1 re-evaluates it from a
         * fresh quote.
         */
        public void resetData() {
            if (data != null) {
                data.resetNextTradeTime();
            }
        }

        public void setSoundOn(boolean soundOn) {
            this.soundOn = soundOn;
        }

        public void setWorker(SoundPlayer worker) {
            this.worker = worker;
        }

        private SoundPlayer worker;

    }

    /**
     * RequestManager path for quotes. pickQueryHost chooses the base URL from lg, and the
     * callbacks fall back through the remaining hosts on failure. On success the widget is redrawn
     * and chart widgets may request a chart with message 2.
     */
    private void loadQuote(final RefreshAction action, final List<String> lg) {
        ListItem config = action.config;
        HttpRequest request = new HttpRequest();
        // The host is picked from lg, the list that failover shortens.
        request.baseUrl = StockUrlBuilder.pickQueryHost(config.getDescription(), lg);
        request.path = StockUrlBuilder.buildSpStksUrl(getContext(),
                config.getDescription(),
                new String[]{config.getIconUrl()},
                WidgetSTKData.FIELDS_FULL,
                String.valueOf(action.getWidgetType())
        );

        if (debugLog) {
            Log.d(TAG, " 4*1 單一報價 Q API " + request.baseUrl + "/" + request.path);
        }

        request.method = "GET";
        request.tag = "AppWidgetClient";
        request.priority = 1;
        request.resultType = 3;
        // Counted before submitting; each callback below decrements exactly once.
        count++;
        request.callback = new ResponseCallback() {
            @Override
            public void onResponse(HttpResponseData resp) {
                count = count - 1;
                // Message 16 is posted before parsing, so the widget is redrawn even if parsing
                // throws.
                mHandler.sendMessage(mHandler.obtainMessage(16, action));
                try {
                    if (debugLog) {
                        Log.d(TAG,
                                "  4*1 單一報價回傳資料 = " + resp.text);
                    }

                    // Type -3 widgets get only the redraw above from this path; their chart comes
                    // from message 2 only when another path posts it.
                    if (action.getWidgetType() == 2
                            || action.getWidgetType() == 3) {

                        WidgetSTKData data = action.getData();
                        data.parseJson(resp.text);
                        List<WidgetSTKData> steockData = new ArrayList<WidgetSTKData>();
                        steockData.add(data);

                        if (debugLog) {
                            Log.d(TAG,
                                    "widgetSTKData.getNextUpdateMillis()==" + data.getNextUpdateMillis());
                        }
                        // The same opening-alarm rules as RefreshAction.onSuccess: a positive next
                        // update cancels the alarm.
                        if (data.getNextUpdateMillis() > 0) {
                            // Cancel Reminder Alarm
                            WidgetHelper.cancelAlarmOpening(getContext(),
                                    action.getWidgetId(), action.getWidgetType());
                        }

                        if (!data.isTradeTime(getContext())) {
                            if (debugLog) {
                                Log.d(TAG,
                                        "widgetSTKData.checkTradeTime==" + data.getNextUpdateMillis());
                            }
                            // Not in trade time, set Open Reminder Alarm
                            WidgetHelper
                                    .setAlarmOpening(getContext(),
                                            action.getWidgetId(),
                                            action.getWidgetType(),
                                            data.getNextUpdateMillis());
                        }

                        // A type 3 widget outside trading time with a chart that has not expired
                        // is just redrawn (15). During trading, or once its chart has expired,
                        // message 2 fetches fresh chart data.
                        if (action.getWidgetType() == 3) {
                            if (!data.isTradeTime(getContext()) && !data.isChartExpired()) {
                                mHandler.sendMessage(mHandler.obtainMessage(15, action));
                            } else {
                                mHandler.sendMessage(mHandler.obtainMessage(2, action));
                            }
                        } else if (action.getWidgetType() == 2) {
                            mHandler.sendMessage(mHandler.obtainMessage(15, action));
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpRequest request, HttpResponseData response) {
                count = count - 1;
                if (debugLog) {
                    Log.d(TAG,
                            " 報價Error,code==" + response.statusCode + "  錯誤訊息 " + response.message);
                }

                // The base URL that failed is matched against lg to find which entry to drop.
                String dai = request.baseUrl;
                // A single remaining host cannot fail over, so that case marks a timeout instead.
                if (lg.size() > 1) {

                    // Makes the trailing slash of the failed URL match the first entry's format
                    // before comparing. Example: lg = ["h1/","h2/"] and baseUrl "h1" becomes
                    // "h1/", which matches index 0.
                    if (!lg.get(0).endsWith("/") && dai.endsWith("/")) {
                        dai = dai.substring(0, dai.length() - 1);
                    } else if (lg.get(0).endsWith("/") && !dai.endsWith("/")) {
                        dai = dai + "/";
                    }

                    // The matched host is removed and the request is resubmitted with the shorter
                    // list. In the example above, the retry uses ["h2/"].
                    for (int i = 0; i < lg.size(); i++) {
                        //目前網址是在列表中的哪一個會對應lg的哪一個值然後把它刪掉
                        if (dai.equals(lg.get(i))) {
                            lg.remove(i);
                            loadQuote(action, lg);
                        }
                    }

                } else {
                    // With no host left, the data is marked timed out and fully redrawn.
                    action.getData().setTimeout(true);
                    mHandler.sendMessage(mHandler.obtainMessage(15, action));
                }
            }
        };
        // The false argument is passed through unchanged to RequestManager.submitRequest.
        RequestManager.getInstance().submitRequest(request, false);
    }

    /**
     * Dispatches on msg.what. Codes 0, 1, 3, 4, 11, 12, 13 and 14 carry an Integer widget id that
     * is looked up again. Codes 2, 15 and 16 carry the RefreshAction itself. Code 10 carries the
     * next code to send, and 5 to 9 carry no widget.
     */
    private class UpdateHandler extends Handler {
        private Context context;

        public UpdateHandler(Context context, Looper looper) {
            super(looper);
            this.context = context;
        }

        @Override
        public void handleMessage(Message msg) {
            // Initial scan across widget types 2, -3 and 3. Each id not yet in mActions and with
            // saved settings gets a RefreshAction and a message 1 one second later. Ids without
            // settings are skipped, and an id already present, even under another type, is left
            // alone.
            if (msg.what == 0) {
                StringBuilder builder = new StringBuilder();

                int[] appWidgetIds = WidgetHelper.getWidgetIds(context, 2);
                WidgetHelper.logInfo("appWidgetIds---" + appWidgetIds);
                int i;
                if (appWidgetIds != null) {
                    for (i = 0; i < appWidgetIds.length; i++) {
                        int appWidgetId = appWidgetIds[i];
                        builder.append(String.valueOf(appWidgetId));
                        builder.append(",");
                        // This check makes re-running message 0 idempotent for widgets already
                        // tracked.
                        if (!mActions.containsKey(appWidgetId)) {
                            ListItem info = WidgetHelper.getWidgetSettings(context,
                                    appWidgetId);
                            if (info != null) {
                                RefreshAction action = new RefreshAction(appWidgetId,
                                        2, info, context);
                                mActions.put(appWidgetId, action);
                                sendMessageDelayed(
                                        obtainMessage(1,
                                                Integer.valueOf(action.getWidgetId())),
                                        1000);
                            }
                        }
                    }
                }
                WidgetHelper.logInfo("StockChart-------------------------------");
                appWidgetIds = WidgetHelper.getWidgetIds(context, -3);
                if (appWidgetIds != null) {
                    for (i = 0; i < appWidgetIds.length; i++) {
                        int appWidgetId = appWidgetIds[i];
                        WidgetHelper.logInfo(appWidgetIds[i] + "=="
                                + String.valueOf(appWidgetIds[i]));
                        builder.append(String.valueOf(appWidgetId));
                        builder.append(",");
                        WidgetHelper
                                .logInfo("mActions.containsKey(id)==" + mActions.containsKey(appWidgetId));
                        if (!mActions.containsKey(appWidgetId)) {
                            ListItem info = WidgetHelper.getWidgetSettings(context,
                                    appWidgetId);
                            WidgetHelper.logInfo("info==" + info);
                            if (info != null) {
                                RefreshAction action = new RefreshAction(appWidgetId,
                                        -3, info, context);
                                WidgetHelper.logInfo(appWidgetId + "==" + action);
                                mActions.put(appWidgetId, action);
                                sendMessageDelayed(
                                        obtainMessage(1,
                                                Integer.valueOf(action.getWidgetId())),
                                        1000);
                            }
                        }
                    }
                }

                appWidgetIds = WidgetHelper.getWidgetIds(context, 3);
                if (appWidgetIds != null) {
                    for (i = 0; i < appWidgetIds.length; i++) {
                        int appWidgetId = appWidgetIds[i];
                        builder.append(String.valueOf(appWidgetId));
                        builder.append(",");
                        if (!mActions.containsKey(appWidgetId)) {
                            ListItem info = WidgetHelper.getWidgetSettings(context,
                                    appWidgetId);
                            if (info != null) {
                                RefreshAction action = new RefreshAction(appWidgetId,
                                        3, info, context);
                                mActions.put(appWidgetId, action);
                                sendMessageDelayed(
                                        obtainMessage(1,
                                                Integer.valueOf(action.getWidgetId())),
                                        1000);
                            }
                        }
                    }
                }
                // With forceStop true it always schedules the check-alive alarm and never inspects
                // the actions.
                stopIfIdle(true);
                WidgetHelper.logInfo(
                        "StockQuoteUpdater INIT appWidgetIds=" + builder.toString());
            } else if (msg.what == 1) {
                WidgetHelper.logInfo("MSG_GETDATA-------------------------");
                final RefreshAction action = findAction((Integer) msg.obj);
                if (action == null) {
                    return;
                }
                WidgetHelper.logInfo("action.getType()==" + action.getWidgetType());
                if ((action.getWidgetType() == 2
                        || action.getWidgetType() == -3
                        || action.getWidgetType() == 3)
                        && action.checkAndRefresh()) {
                    updateProvider(action, true, false);
                    // The host list is copied fresh when the bundle has one; otherwise the
                    // previous codes list, possibly shortened by failover, is reused.
                    ArrayList<String> stock = PageHelper.urlBundle
                            .getStringArrayList(PageHelper.ipBundleKey);
                    if (stock != null) {
                        codes = new ArrayList<String>(stock);
                    }
                    loadQuote(action, codes);
                }
            } else if (msg.what == 2) {
                // The action comes from the message itself, so it is used even if the widget was
                // removed from mActions meanwhile.
                final RefreshAction action = (RefreshAction) msg.obj;
                if (action == null) {
                    return;
                }

                // Only chart-bearing types (-3 and 3) request trend data.
                if (action.getWidgetType() == -3
                        || action.getWidgetType() == 3) {
                    final StringBuilder commandBuilder = new StringBuilder();
                    ListItem config = action.config;
                    final BaseBundle bundle;
                    bundle = new Bundle();
                    // The bundle is new and holds at most one key, whose value is 0.
                    if (action.getData().getChartData() != null) {
                        if (action.getData().getChartData().getData() != null) {
                            bundle.putInt(action.getData().getSid(), 0);
                        }
                    }
                    final String code = config.getIconUrl();
                    commandBuilder.append(code);
                    commandBuilder.append(',');
                    // The stored value and the default are both 0, so seq is 0 here. For stock id
                    // X the command is "X,0;".
                    final int seq = bundle.getInt(code, 0);
                    commandBuilder.append(seq).append(';');
                    ArrayList<String> stock = PageHelper.urlBundle
                            .getStringArrayList(PageHelper.ipBundleKey);
                    // A new copy is made per chart request, and chart failover removes entries
                    // from this copy.
                    codes = new ArrayList<String>(stock);
                    loadChartData(action, commandBuilder.toString(), code, codes);
                }
            } else if (msg.what == 15) {
                // A full redraw, then a light redraw (16) one second later.
                final RefreshAction action = (RefreshAction) msg.obj;
                updateProvider(action, false, true);
                sendMessageDelayed(obtainMessage(16, action), 1000);
            } else if (msg.what == 16) {
                // A light redraw. Removing any pending 17 before posting keeps at most one in the
                // queue.
                final RefreshAction action = (RefreshAction) msg.obj;
                updateProvider(action, false, false);
                removeMessages(17);
                sendMessageDelayed(obtainMessage(17), refreshInterval);
            } else if (msg.what == 17) {
                // nothing to do
            } else if (msg.what == 3) {
                // Follows a periodic quote success. After a full redraw, polling continues with
                // message 1 only if trading has ended or sound is on. A light redraw (4) always
                // follows two seconds later.
                final RefreshAction action = findAction((Integer) msg.obj);
                if (action == null) {
                    return;
                }
                updateProvider(action, false, true);
                if (action.isTradeEnded()) {
                    sendMessageDelayed(
                            obtainMessage(1, Integer.valueOf(action.getWidgetId())),
                            WidgetPreferences.refreshInterval);
                } else if (action.isSoundOn()) {
                    sendMessageDelayed(
                            obtainMessage(1, Integer.valueOf(action.getWidgetId())),
                            WidgetPreferences.refreshInterval);
                }

                sendMessageDelayed(
                        obtainMessage(4, Integer.valueOf(action.getWidgetId())),
                        2000);
            } else if (msg.what == 4) {
                // A light redraw of one widget, e.g. after a retry or when start action 1 finds
                // the widget already tracked.
                final RefreshAction action = findAction((Integer) msg.obj);
                if (action == null) {
                    return;
                }
                updateProvider(action, false, false);
            } else if (msg.what == 9) {
                // arg1 holds the refresh rate narrowed to int by handleCommand, and obj holds the
                // Boolean flag. After saving, every tracked widget is redrawn.
                WidgetPreferences.save(StkQuoteUpdater.this, msg.arg1, (Boolean) msg.obj);
                for (Map.Entry<Integer, RefreshAction> entry : new ArrayList<Map.Entry<Integer, RefreshAction>>(mActions.entrySet())) {
                    RefreshAction item = entry.getValue();
                    updateProvider(item, false, false);
                }
            } else if (msg.what == 5 || msg.what == 6) {
                // Code 5 means screen on and 6 screen off. A message that disagrees with the
                // latest mScreenOn is stale and is ignored.
                boolean screenState = (msg.what == 5);
                if (screenState != mScreenOn) {
                    return;
                }
                WidgetHelper.logInfo("StockQuoteUpdater ACTION "
                        + (screenState ? "SCREEN ON" : "SCREEN OFF"));
                for (Map.Entry<Integer, RefreshAction> entry : new ArrayList<Map.Entry<Integer, RefreshAction>>(mActions.entrySet())) {
                    RefreshAction item = entry.getValue();
                    item.setActive(screenState);
                }
            } else if (msg.what == 10) {
                // Every widget is first shown with its default or placeholder layout, then the
                // carried code (7 or 8) is posted and redraws them all. The clear therefore always
                // comes before the redraw.
                for (Map.Entry<Integer, RefreshAction> entry : new ArrayList<Map.Entry<Integer, RefreshAction>>(mActions.entrySet())) {
                    RefreshAction item = entry.getValue();
                    clearProvider(item);
                }
                sendEmptyMessage((Integer) msg.obj);
            } else if (msg.what == 7 || msg.what == 8) {
                // Orientation only triggers a light redraw of every tracked widget; no data is
                // fetched.
                boolean screenState = (msg.what == 7);
                WidgetHelper.logInfo("StockQuoteUpdater ACTION "
                        + (screenState ? "SCREEN PORT" : "SCREEN LAND"));
                for (Map.Entry<Integer, RefreshAction> entry : new ArrayList<Map.Entry<Integer, RefreshAction>>(mActions.entrySet())) {
                    RefreshAction item = entry.getValue();
                    updateProvider(item, false, false);
                }
            } else if (msg.what == 11) {
                // Forced refresh through the queue. On success of refreshNow the widget is redrawn
                // with clear set while the data request runs.
                final RefreshAction action = findAction((Integer) msg.obj);
                if (action == null) {
                    return;
                }
                if ((action.getWidgetType() == 2
                        || action.getWidgetType() == -3
                        || action.getWidgetType() == 3)
                        && action.refreshNow()) {
                    updateProvider(action, true, false);
                }
            } else if (msg.what == 12) {
                // Only chart types call refresh. The log line runs only when refresh returns
                // false.
                final RefreshAction action = findAction((Integer) msg.obj);
                if (action == null) {
                    return;
                }

                if ((action.getWidgetType() == -3
                        || action.getWidgetType() == 3) && !action.refresh(true)) {
                    WidgetHelper.logInfo("StkQuoteUpdater RefreshAction.refreshChart error, appWidgetId="
                            + action.getWidgetId() + " appWidgetType="
                            + action.getWidgetType());
                }
            } else if (msg.what == 13) {
                // Follows a manual quote success. It does the same redraws as message 3 but never
                // restarts message 1 polling.
                final RefreshAction action = findAction((Integer) msg.obj);
                if (action == null) {
                    return;
                }
                updateProvider(action, false, true);
                sendMessageDelayed(
                        obtainMessage(4, Integer.valueOf(action.getWidgetId())),
                        2000);
            } else if (msg.what == 14) {
                // Toggles sound for one widget, starting or stopping its player to match.
                final RefreshAction action = findAction((Integer) msg.obj);
                if (action == null) {
                    return;
                }
                // The toggle reads the field directly. Start action 8 sets this field just before
                // posting, so the branch taken depends on that value.
                if (!action.soundOn) {
                    action.setSoundOn(true);
                    startWorker(action);
                } else {
                    action.setSoundOn(false);
                    stopWorker(action);
                }
                // Update Sound Clock
                if (action.getData() != null) {
                    // Both branches set data.soundOn to true whenever sound is on. Turning sound
                    // off leaves data.soundOn as it was here.
                    if (action.getData().getNextUpdateMillis() > 0 && action.isSoundOn()) {
                        action.getData().soundOn = true;
                    } else if (action.isSoundOn()) {
                        action.getData().soundOn = true;
                    }
                }
                updateProvider(action, false, true);
            }
        }
    }

    /**
     * Creates a player if none exists, starts it with start10 and gives it this widget's data as a
     * one-element list.
     */
    private void startWorker(RefreshAction action) {
        if (action.getWorker() == null) {
            action.setWorker(new SoundPlayer(this));
        }
        if (action.getWorker() != null) {
            action.getWorker().start10();

        }
        final List<WidgetSTKData> list = new ArrayList<WidgetSTKData>();
        list.add(action.getData());
        action.getWorker().setData(list);
    }

    private void stopWorker(RefreshAction action) {
        // Stops the player and clears its data; an action without a player is left alone.
        if (action.getWorker() != null) {
            action.getWorker().stop();
            action.getWorker().setData(null);
        }
    }

    private void updateProvider(RefreshAction action, boolean clear, boolean fullUpdate) {
        // Routes by widget type: 2 to the quote provider, -3 to the chart provider and 3 to the
        // chart provider's sound variant, which also gets the sound flag. Other types are not
        // drawn. clear and fullUpdate are passed through unchanged.
        if (action.getWidgetType() == 2) {
            StkQuoteProvider.updateWidget(this, action.getWidgetId(), action.getData(),
                    clear, fullUpdate);
        } else if (action.getWidgetType() == -3) {
            StkChartProvider.updateWidget(this, action.getWidgetId(),
                    action.getData(), clear, fullUpdate);
        } else if (action.getWidgetType() == 3) {
            StkChartProvider.updateSoundWidget(this, action.getWidgetId(),
                    action.getData(), clear, fullUpdate, action.isSoundOn());
        }
    }

    // 線圖
    private void loadChartData(final RefreshAction action, final String command,
                               final String code, final List<String> lg) {

        // RequestManager path for trend data. command is "code,seq;" from message 2, and lg is the
        // host list for failover. A parsed response goes to applyChartData, which posts the
        // redraw.
        ListItem config = action.config;

        HttpRequest request = new HttpRequest();
        request.baseUrl = StockUrlBuilder.pickQueryHost(config.getDescription(), lg);
        // An empty command yields an empty path.
        request.path = buildChartUrl(command);
        if (debugLog) {
            Log.d(TAG, " 4*1 發送線圖電文URL = " + request.baseUrl + "/" + buildChartUrl(command));
        }
        request.method = "GET";
        request.tag = "AppWidgetClient";
        request.priority = 1;
        request.resultType = 4;
        // Counted before submitting, like the quote request, and decremented in either callback.
        count++;
        request.callback = new ResponseCallback() {
            @Override
            public void onResponse(HttpResponseData resp) {
                count = count - 1;
                if (debugLog) {
                    byte[] bytes = resp.body;
                    Log.d(TAG, " 4*1 線圖回傳 = " + ByteDecoder.decode(bytes, 0, bytes.length));
                }
                // The body is decoded with ByteDecoder before JSON parsing. A null result (no
                // "stks" or a JSONException) leaves the chart untouched and posts no redraw.
                byte[] bytes = resp.body;
                ArrayList<StockItem> items = StkQuoteUpdater.parseStockJson(
                        ByteDecoder.decode(bytes, 0, bytes.length));
                if (items != null) {
                    applyChartData(items, action);
                }
            }

            @Override
            public void onFailure(HttpRequest request, HttpResponseData response) {
                count = count - 1;
                if (debugLog) {
                    Log.d(TAG, "  線圖 Error,code==" + response.statusCode + "  錯誤訊息 " + response.message);
                }

                // Same slash normalisation and host removal as the quote failover. When the last
                // host fails, nothing is posted and the widget keeps its current chart.
                String dai = request.baseUrl;
                if (lg.size() > 1) {
                    if (!lg.get(0).endsWith("/") && dai.endsWith("/")) {
                        dai = dai.substring(0, dai.length() - 1);
                    } else if (lg.get(0).endsWith("/") && !dai.endsWith("/")) {
                        dai = dai + "/";
                    }

                    for (int i = 0; i < lg.size(); i++) {
                        //找到對應的index從列表中刪除
                        if (dai.equals(lg.get(i))) {
                            lg.remove(i);
                            loadChartData(action, command, code, lg);
                        }
                    }

                }
            }
        };
        RequestManager.getInstance().submitRequest(request, false);
    }

    //線圖 解析json格式
    public static ArrayList<StockItem> parseStockJson(String root) {
        // Expects {"root":{"stks":[...]}} and returns one StockItem per stks entry. It returns
        // null when "stks" is absent or on a JSONException; other runtime exceptions from number
        // or cast conversions are not caught here.
        try {
            JSONObject json = new JSONObject(root);
            if (!((JSONObject) json.get("root")).has("stks")) {
                Log.d("SmallNCdataParser error", "沒吐 stks");
                return null;
            }
            // The array is read through the same "root" object that was checked above.
            JSONArray arr = (JSONArray) ((JSONObject) json.get("root")).get("stks");
            ArrayList<StockItem> newstkitem = new ArrayList<StockItem>();
            int stkStringLength = arr.length();

            for (int j = 0; j < stkStringLength; ++j) {

                StockItem stockTt;
                stockTt = new StockItem();

                JSONObject stks = (JSONObject) arr.get(j);

                // itemCode is what applyChartData matches against the widget's chart name.
                stockTt.itemCode = stks.getString("stk");

                String date = "";
                if (stks.has("st")) {
                    // Only the first eight characters of "st" are kept, read as year (0–4), month
                    // (4–6) and day (6–8). applyChartData compares these three numbers to detect a
                    // new trading day.
                    date = stks.getString("st").substring(0, 8);
                    stockTt.startDate = date;
                    try {
                        stockTt.startDateOfYear = Integer.parseInt(date.substring(0, 4)); //年
                    } catch (StringIndexOutOfBoundsException ex) {
                        stockTt.startDateOfYear = 0;
                    }
                    try {
                        stockTt.startDateOfMonth = Integer.parseInt(date.substring(4, 6)); //月
                    } catch (StringIndexOutOfBoundsException ex) {
                        stockTt.startDateOfMonth = 0;
                    }
                    try {
                        stockTt.startDateOfDay = Integer.parseInt(date.substring(6, 8)); //日
                    } catch (StringIndexOutOfBoundsException ex) {
                        stockTt.startDateOfDay = 0;
                    }
                } else {
                    stockTt.startDateOfYear = 0;
                    stockTt.startDateOfMonth = 0;
                    stockTt.startDateOfDay = 0;
                }

                // "tt" packs trading sessions as 8-digit HHmmHHmm blocks. Each session's length in
                // minutes goes into minute and is added to totalMinute.
                if (stks.has("tt")) {
                    // 每段交易時間為 8 碼: 起始時分 + 結束時分
                    String tt = stks.getString("tt");
                    // Integer division drops a trailing partial block; e.g. a 20-character string
                    // yields 2 sessions.
                    stockTt.rangeCount = tt.length() / 8;
                    for (int i = 0; i < stockTt.rangeCount; i++) {
                        if (stockTt.range == null) {
                            stockTt.range = new ArrayList<String>();
                        }
                        date = tt.substring(i * 8, (i + 1) * 8);
                        stockTt.range.add(date);

                        // 交易時間起始
                        int startHour = Integer.parseInt(date.substring(0, 2));
                        // Example block "09001330": start 09:00, end 13:30, giving (13-9)*60 + 30
                        // = 270 minutes.
                        int startMinute = Integer.parseInt(date.substring(2, 4));
                        // 交易時間終止
                        int endHour = Integer.parseInt(date.substring(4, 6));
                        int endMinute = Integer.parseInt(date.substring(6, 8));
                        if (stockTt.minute == null) {
                            stockTt.minute = new ArrayList<Integer>();
                        }
                        int tradeTimeDifference;
                        // An end hour at or before the start hour means the session may cross
                        // midnight.
                        if (endHour <= startHour) {
                            if (endHour == startHour) {
                                // Same hour with an earlier end minute wraps a whole day. Example
                                // "10301010" gives 10 - 30 + 1440 = 1420 minutes.
                                if (endMinute < startMinute) {
                                    tradeTimeDifference = endMinute - startMinute + 1440;
                                } else {
                                    tradeTimeDifference = (endHour - startHour) * 60 + (endMinute - startMinute);
                                }
                            } else {
                                // 結束時間在隔日
                                endHour += 24;
                                // The end hour was pushed into the next day. Example "21000500"
                                // gives endHour 29, so (29-21)*60 + 0 = 480 minutes.
                                tradeTimeDifference = (endHour - startHour) * 60 + (endMinute - startMinute);
                            }
                        } else {
                            tradeTimeDifference = (endHour - startHour) * 60 + (endMinute - startMinute);
                        }
                        // minute keeps one entry per session in order; the tick filter below reads
                        // entry 0 for the first session.
                        stockTt.minute.add(tradeTimeDifference);
                        stockTt.totalMinute += tradeTimeDifference;
                    }
                }
                if (stks.has("type")) {
                    stockTt.type = stks.getInt("type");
                }
                //最高最低
                if (stks.has("h")) {
                    stockTt.hi = stks.getString("h");
                }
                if (stks.has("l")) {
                    stockTt.low = stks.getString("l");
                }
                //最後價
                if (stks.has("c")) {
                    stockTt.centerPrice = stks.getString("c");
                }
                // Both lists are created even without ticks, so chart code receives empty lists
                // rather than null.
                if (stockTt.idx == null) {
                    stockTt.idx = new ArrayList<Integer>();
                }
                if (stockTt.close == null) {
                    stockTt.close = new ArrayList<Float>();
                }
                // Each tick's "t" is a 1-based minute, stored as the 0-based index t-1 next to its
                // price "c".
                if (stks.has("tick")) {
                    JSONArray tick = stks.getJSONArray("tick");
                    int stkTickLength = tick.length();
                    for (int i = 0; i < stkTickLength; i++) {

                        JSONObject ticks = (JSONObject) tick.get(i);
                        // With two or more sessions, ticks in the break between the first two
                        // sessions or past the whole trading span are skipped. Example: "08451200"
                        // (195 min) and "13301500" (90 min), break (13-12)*60 + 30 = 90. Index 200
                        // is skipped (195 < 200 < 285), index 300 is kept (not above 285 + 90).
                        if (stockTt.range.size() > 1) {
                            // 第一段交易時間結束
                            int tradeStartTimeM = Integer.parseInt(stockTt.range.get(0).substring(4, 6));
                            int tradeStartTimeS = Integer.parseInt(stockTt.range.get(0).substring(6, 8));
                            // 第二段交易時間起始
                            int startRegionTimeM = Integer.parseInt(stockTt.range.get(1).substring(0, 2));
                            int startRegionTimeS = Integer.parseInt(stockTt.range.get(1).substring(2, 4));
                            // 兩段交易之間間隔的分鐘數
                            int startRegionTime = (startRegionTimeM - tradeStartTimeM) * 60 + (startRegionTimeS - tradeStartTimeS);
                            if ((ticks.getInt("t") - 1) > stockTt.minute.get(0) && (ticks.getInt("t") - 1) < stockTt.minute.get(0) + startRegionTime || (ticks.getInt("t") - 1) > stockTt.totalMinute + startRegionTime) {
                                continue;
                            }
                        } else {
                            // With one session, an index past its length is dropped. Example:
                            // 270-minute session, t=272 gives index 271, which is skipped; t=271
                            // gives 270, which is kept.
                            if ((ticks.getInt("t") - 1) > stockTt.minute.get(0)) {
                                continue;
                            }
                        }
                        stockTt.idx.add(ticks.getInt("t") - 1);
                        Float c = Float.parseFloat(ticks.getString("c"));
                        stockTt.close.add(c);

                        if (c > stockTt.maxPrice) {
                            stockTt.maxPrice = c;
                        }
                        // A minPrice of 0 counts as unset, so the first kept tick sets the
                        // minimum.
                        if (stockTt.minPrice == 0 || c < stockTt.minPrice) {
                            stockTt.minPrice = c;
                        }
                    }
                }
                newstkitem.add(stockTt);
            }
            return newstkitem;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    // 寫入線圖
    private void applyChartData(ArrayList<StockItem> items, RefreshAction action) {

        // Merges parsed items into the widget's ChartData2, creating one named after the
        // configured stock id on first use. Only the first item whose itemCode equals that name is
        // applied. Applying it posts a full redraw; when no item matches, nothing is posted.
        ChartData2 item = action.getData().getChartData();

        if (item == null) {
            if (debugLog) {
                Log.d(TAG, "  線圖item ==  null   code = " + action.config.getIconUrl());
            }
            item = new ChartData2(action.config.getIconUrl());
            action.getData().setChartData(item);
        }
        for (int i = 0; i < items.size(); i++) {
            if (item.getName().equals(items.get(i).itemCode)) {
                // First data for this chart is stored as is.
                if (item.getData() == null) { //尚未有最後一筆
                    item.setData(items.get(i));
                } else {
                    // A different start year, month or day means a new trading day, so the old
                    // series is replaced instead of merged.
                    if (item.getData().startDateOfYear != items.get(i).startDateOfYear || item.getData().startDateOfMonth != items.get(i).startDateOfMonth || item.getData().startDateOfDay != items.get(i).startDateOfDay) { //為下一日
                        item.setData(null);
                        item.setData(items.get(i));
                        if (debugLog) {
                            Log.d(TAG, "  線圖 判斷清盤是 ");
                        }
                        // The chart is detached here, but the setChartData call after this branch
                        // reattaches item, so the widget ends up holding the new day's data.
                        action.getData().setChartData(null);
                    } else {
                        if (debugLog && items.get(i) != null) {
                            Log.d(TAG, "  線圖 判斷清盤否 要更新線圖 " + items.get(i).toString());
                        }
                        // Same day: the new ticks are merged into the existing series by
                        // ChartData2.mergeData.
                        item.mergeData(items.get(i));
                    }
                }
                if (debugLog) {
                    Log.d(TAG, item.getName() + " 最後塞入更新線圖的資料SIZE() " + item.getData().idx.size());
                }
                action.getData().setChartData(item);
                // Message 15 gives a full redraw and then a light one a second later.
                mHandler.sendMessage(mHandler.obtainMessage(15, action));
                break;
            }
        }
    }

    /**
     * Resets a widget's view before a redraw: the default layout for type 2, the placeholder for
     * types -3 and 3.
     */
    private void clearProvider(RefreshAction action) {
        if (action.getWidgetType() == 2) {
            StkQuoteProvider.showDefaultLayout(this, action.getWidgetId());
        } else if (action.getWidgetType() == -3) {
            StkChartProvider.showPlaceholder(this, action.getWidgetId());
        } else if (action.getWidgetType() == 3) {
            StkChartProvider.showPlaceholder(this, action.getWidgetId());
        }
    }

    /**
     * Returns whether the check-alive alarm was scheduled. forceStop always schedules it.
     * Otherwise the first tracked widget whose trading has ended schedules it; with no such
     * widget, or an empty map, nothing is scheduled and false is returned.
     */
    private boolean stopIfIdle(boolean forceStop) {
        if (forceStop) {
            // Stop Checking and wait for Open Reminder Alarm
            WidgetHelper.setAlarmCheckAlive(this, StkQuoteUpdater.class);
            return true;
        }
        for (Map.Entry<Integer, RefreshAction> entry : new ArrayList<Map.Entry<Integer, RefreshAction>>(mActions.entrySet())) {
            RefreshAction item = entry.getValue();
            if (item.isTradeEnded()) {
                WidgetHelper.setAlarmCheckAlive(this, StkQuoteUpdater.class);
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the widget id, type, action code, refresh rate, manual flag and sound flag from the
     * intent. Codes 4 and 5 are service-wide and need no widget. Codes 1, 2, 3, 6, 8 and 9 need a
     * valid id, a known type and a non-zero action. Each case ends by posting handler messages,
     * not by drawing directly.
     */
    private void handleCommand(Intent intent) {
        WidgetHelper.logInfo("into startCommand=" + String.valueOf(intent));

        // Missing extras fall back to sentinels (invalid id, type -1, action 0) that the validity
        // check below rejects, or to the current preferences for rate and flag.
        int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
        int widgetType = intent.getIntExtra("appWidgetType", -1);
        int widgetAction = intent.getIntExtra("appWidgetAction", 0);
        long widgetRate = intent.getLongExtra("WIDGET_RATE",
                WidgetPreferences.refreshInterval);
        boolean manualRefresh = intent.getBooleanExtra("WIDGET_IS_AUTO",
                WidgetPreferences.manualRefresh);
        boolean soundOn = intent.getBooleanExtra("appWidgetSound", false);

        if (widgetAction == 4) {
            WidgetHelper.logInfo("StkQuoteUpdater startCommand ACTION_CHECK_ALIVE");
            stopIfIdle(false);
            return;
        } else if (widgetAction == 5) {
            WidgetHelper.logInfo("StkQuoteUpdater.startCommand ACTION_UPDATE_CONFIG");
            Message msg = new Message();
            msg.what = 9;
            msg.obj = manualRefresh;
            // The long rate is narrowed to int to fit in arg1; e.g. 5000 stays 5000.
            msg.arg1 = (int) widgetRate;
            mHandler.sendMessage(msg);
            return;
        }

        // Any one sentinel value is enough to reject the intent.
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID
                || widgetType == -1
                || widgetAction == 0) {
            WidgetHelper.logInfo("StkQuoteUpdater startCommand INVALID_APPWIDGET_ID("
                    + widgetId + ") or WIDGET_UNKNOWN(" + widgetType + ")");
            return;
        }
        WidgetHelper.logInfo("StkQuoteUpdater startCommand appWidgetId=" + widgetId
                + " appWidgetType=" + widgetType + " appWidgetAction=" + widgetAction);
        // The action is null when the widget is not yet tracked; each branch handles that case.
        RefreshAction action = findAction(widgetId);
        if (widgetAction == 1) {
            WidgetHelper.logInfo("1");
            // An already tracked widget only gets a light redraw, with no new fetch.
            if (action != null) { // Already done in resume
                mHandler.sendMessage(mHandler.obtainMessage(
                        4, Integer.valueOf(action.getWidgetId())));
                return;
            }
            // A widget without saved settings is not tracked.
            ListItem info = WidgetHelper.getWidgetSettings(this, widgetId);
            if (info != null) {
                action = new RefreshAction(widgetId, widgetType, info, this);
                mActions.put(widgetId, action);
                mHandler.sendMessageDelayed(
                        mHandler.obtainMessage(1, Integer.valueOf(action.getWidgetId())),
                        1000);
            }

        } else if (widgetAction == 2) {
            // The entry is removed only when the platform no longer lists the widget as added, so
            // a stale remove request keeps a live widget.
            WidgetHelper.logInfo("2");
            if (action != null && !WidgetHelper.isWidgetAdded(this, widgetId)) {
                mActions.remove(Integer.valueOf(action.getWidgetId()));
            }
        } else if (widgetAction == 3) {
            // Clears the stored next trading time and polls at once. The alive-check alarm is then
            // scheduled unconditionally.
            WidgetHelper.logInfo("3");
            if (action != null && (action.getWidgetType() == 2
                    || action.getWidgetType() == -3
                    || action.getWidgetType() == 3)) {
                action.resetData();
                mHandler.sendMessage(mHandler.obtainMessage(
                        1, Integer.valueOf(action.getWidgetId())));
            }
            stopIfIdle(true);
        } else if (widgetAction == 6) {
            // Reloads preferences, then posts a forced refresh (11) for every widget of all three
            // types, but only when the requesting widget is tracked. Ids that are not tracked are
            // dropped by message 11.
            WidgetHelper.logInfo("4");
            WidgetPreferences.load(this);
            if (action != null && (action.getWidgetType() == 2
                    || action.getWidgetType() == -3
                    || action.getWidgetType() == 3)) {
                int[] appWidgetIds = WidgetHelper.getWidgetIds(this, 3);
                if (appWidgetIds != null) {
                    for (int appWidgetId : appWidgetIds) {
                        mHandler.sendMessage(mHandler
                                .obtainMessage(11, Integer.valueOf(appWidgetId)));
                    }
                }
                int[] appWidgetBgIds = WidgetHelper.getWidgetIds(this, 2);
                if (appWidgetBgIds != null) {
                    for (int appWidgetId : appWidgetBgIds) {
                        mHandler.sendMessage(mHandler
                                .obtainMessage(11, Integer.valueOf(appWidgetId)));
                    }
                }
                int[] appWidgetLedsIds = WidgetHelper.getWidgetIds(this, -3);
                if (appWidgetLedsIds != null) {
                    for (int appWidgetId : appWidgetLedsIds) {
                        mHandler.sendMessage(mHandler
                                .obtainMessage(11, Integer.valueOf(appWidgetId)));
                    }
                }
            }

        } else if (widgetAction == 8) {// Sound On/Off
            // Sound is exclusive among type 3 widgets: every tracked one is first switched off and
            // its player stopped. This widget's flag is then set from the extra, and message 14
            // acts on it after the sound map is loaded.
            if (action != null && action.getWidgetType() == 3) {
                int[] appWidgetIds = WidgetHelper.getWidgetIds(this, 3);
                if (appWidgetIds != null) {
                    for (int appWidgetId : appWidgetIds) {
                        RefreshAction item = findAction(appWidgetId);
                        if (item == null) {
                            continue;
                        }
                        item.setSoundOn(false);
                        stopWorker(item);
                        if (item.getData() != null) {
                            item.getData().soundOn = false;
                        }
                        updateProvider(item, false, false);
                    }
                }
                action.setSoundOn(soundOn);
                SoundFiles.loadSoundMap(this);
                mHandler.sendMessage(
                        mHandler.obtainMessage(14, Integer.valueOf(widgetId)));
            }
        } else if (widgetAction == 9) {
            // Forces a refresh of every widget sharing the requesting widget's type, through
            // message 11.
            if (action != null) {
                if (action.getWidgetType() == 2
                        || action.getWidgetType() == -3
                        || action.getWidgetType() == 3) {
                    int[] appWidgetIds = WidgetHelper.getWidgetIds(this, action.getWidgetType());
                    if (appWidgetIds != null) {
                        for (int appWidgetId : appWidgetIds) {
                            mHandler.sendMessage(mHandler
                                    .obtainMessage(11, Integer.valueOf(appWidgetId)));
                        }
                    }
                }
            }
        }
    }

    /**
     * Screen off is handled at once; screen on waits five seconds. mScreenOn is updated first so
     * that the handler can drop a stale message.
     */
    @Override
    public void onScreenStateChanged(boolean screenOn) {
        mScreenOn = screenOn;
        if (screenOn) {
            mHandler.sendEmptyMessageDelayed(5, 5000);
        } else {
            mHandler.sendEmptyMessage(6);
        }
    }

    /**
     * Both directions go through message 10, which clears every widget before the carried code 7
     * or 8 redraws them.
     */
    @Override
    public void onOrientationChanged(boolean portrait) {
        if (portrait) {
            mHandler.sendMessage(mHandler.obtainMessage(10, Integer.valueOf(7)));
        } else {
            mHandler.sendMessage(mHandler.obtainMessage(10, Integer.valueOf(8)));
        }
    }

    /**
     * Builds the trend path appended to the chosen host; an empty command gives an empty string.
     */
    private String buildChartUrl(String command) {
        if (!TextUtils.isEmpty(command)) {
            return "AAstrends?cmd=" + command;
        }
        return "";
    }

    /**
     * Returns null when the map is absent or has no entry for the id, so every caller checks for
     * null before use.
     */
    private RefreshAction findAction(int appWidgetId) {
        WidgetHelper.logInfo("getRefreshAction==" + appWidgetId);
        if (mActions == null || !mActions.containsKey(appWidgetId)) {
            WidgetHelper.logInfo("mActions==null");
            return null;
        }
        WidgetHelper.logInfo("mActions==" + mActions.containsKey(appWidgetId));
        return mActions.get(appWidgetId);
    }

    /**
     * Returns the service itself, which serves as the Context for requests and providers,
     * including inside anonymous callbacks.
     */
    protected Context getContext() {
        return StkQuoteUpdater.this;
    }

}
