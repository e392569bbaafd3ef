/*
 * Keeps stock-group home-screen widgets refreshed as a long-running service: start intents become
 * numbered messages for a RefreshHandler on its own worker thread, and that handler owns fetching
 * and drawing. Each tracked widget id maps to a WidgetRefresher in the shared widgets table, which
 * holds the saved ListItem settings and a lazily built StockGroupData. A refresh goes message 1 →
 * fetchAndUpdate → submitRequest on the WidgetDataQueue. The loader then calls back onSuccess,
 * onFailure or onTimeout, which post messages 2, 12 or 4 to draw and may schedule the next message
 * 1. Screen and orientation callbacks post messages that pause, resume or redraw every widget, and
 * onCreate must run first because it builds the table, thread and handler that all of this uses.
 */
package com.drateto.appwidget;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import stockapi.StockUrlBuilder;

import android.app.NotificationChannel;

import app.db.model.ListItem;

import org.json.JSONObject;

import widget.WidgetStockList;

import app.settings.FlagIds;
import com.drateto.function.DrawableRes;
import app.net2.StringResourceIds;
import app.net2.WidgetDataQueue;
import app.net2.StockGroupData;
import app.net2.WidgetHelper;
import app.net2.WidgetPreferences;

import androidx.core.app.NotificationManagerCompat;

// 小工具自動更新服務
public class StkGroupUpdater extends Service implements ScreenReceiver.ScreenListener, ScreenReceiver.OrientationListener {
    /**
     * Read only in onCreate: when false the service never enters the foreground, whatever the API
     * level.
     */
    public static boolean sEnabled = true;
    /**
     * When true, refreshWidget logs the SDK level before each draw.
     */
    private boolean debugLog = false;
    /**
     * Set last in onDestroy; loader callbacks and scheduleRetry check it, so replies that arrive
     * after shutdown post no further messages.
     */
    private boolean destroyed = false;
    private RefreshHandler handler;
    private HandlerThread workerThread;
    /**
     * Keyed by app widget id and written both from handleCommand on the main thread and from the
     * handler thread, so it is a synchronized Hashtable, and every loop iterates over a copied
     * entry list rather than the live view.
     */
    private Hashtable<Integer, WidgetRefresher> widgets;
    private ScreenReceiver screenReceiver;
    /**
     * Last screen state reported by ScreenReceiver; the handler uses it to drop a delayed
     * screen-on message that a later screen-off has overtaken.
     */
    private boolean screenOn = true;
    /**
     * Set true only when onCreate calls startForeground.
     */
    public boolean foreground = false;

    /**
     * Reapplies the layout for one widget: type 0 gets the full provider's placeholder and type 1
     * a fresh layout from the compact provider, while any other type is left alone. Message 10
     * runs this for every widget before the orientation redraw.
     */
    private void updateProvider(WidgetRefresher refresher) {
        if (refresher.getWidgetType() == 0)
            StkGroupFullProvider.showPlaceholder(this, refresher.getWidgetId());
        else if (refresher.getWidgetType() == 1)
            StkGroupProvider.updateWidgetLayout(this, refresher.getWidgetId());
    }

    /**
     * Returns null when the table is not built yet or the id is not tracked; every handler branch
     * checks for null and ignores the message, so queued messages for removed widgets do nothing.
     */
    private WidgetRefresher findWidget(int appWidgetId) {
        WidgetRefresher refresher = null;

        if (widgets != null && widgets.containsKey(appWidgetId))
            refresher = widgets.get(appWidgetId);

        return refresher;
    }

    // 通知尚未開啟(false)
    private static boolean isNotificationEnabled(Context context) {
        // Looks the app up among the packages granted notification-listener access; in onCreate
        // the result decides whether the foreground notification links to the channel settings.
        if (NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName()))
            return true;

        return false;
    }

    /**
     * Schedules the check-alive alarm for this service class and returns true when it does. With
     * force the alarm is always set; otherwise it is set as soon as any tracked widget is idle, so
     * an empty table leaves idle false and sets nothing.
     */
    private boolean stopIfIdle(boolean force) {
        boolean stopped = false;
        boolean idle = true;

        if (!force) {
            idle = false;
            // The entries are copied first so a put or remove from the other thread cannot break
            // the iteration.
            Iterator<Map.Entry<Integer, WidgetRefresher>> entries = new ArrayList<Map.Entry<Integer, WidgetRefresher>>(widgets.entrySet()).iterator();
            while (entries.hasNext()) {
                Map.Entry entry = (Map.Entry) entries.next();
                WidgetRefresher widget = (WidgetRefresher) entry.getValue();

                if (widget.isIdle()) {
                    idle = true;
                    break;
                }
            }
        }

        if (idle) {
            WidgetHelper.setAlarmCheckAlive(this, StkGroupUpdater.class);
            stopped = true;
        }

        return stopped;
    }

    /**
     * Turns one start intent into work for the handler thread; only the table changes for actions
     * 1 and 2 happen on the calling thread. Actions 4 and 5 need no widget id, while every other
     * action needs a valid id, a known type and a non-zero action, or it is only logged. Rate and
     * auto flag fall back to the saved WidgetPreferences values when the extras are absent.
     */
    private void handleCommand(Intent intent) {
        int appWidgetId, appWidgetType, appWidgetAction;
        boolean isAuto;
        long rate;
        WidgetRefresher refresher;
        Message m;

        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        appWidgetType = intent.getIntExtra("appWidgetType", -1);
        appWidgetAction = intent.getIntExtra("appWidgetAction", 0);
        rate = intent.getLongExtra("WIDGET_RATE", WidgetPreferences.refreshInterval);
        isAuto = intent.getBooleanExtra("WIDGET_IS_AUTO", WidgetPreferences.manualRefresh);

        // Action 4 comes with the check-alive alarm and only rearms it when some widget is idle.
        if (appWidgetAction == 4) {
            WidgetHelper.logInfo("StkGroupUpdater.startCommand ACTION_CHECK_ALIVE");
            stopIfIdle(false);
        } else if (appWidgetAction == 5) {
            WidgetHelper.logInfo("StkGroupUpdater.startCommand ACTION_UPDATE_CONFIG");
            // Message 9 carries the auto flag as a boxed Boolean and the rate narrowed to int in
            // arg1; the handler saves both and redraws every widget.
            m = new Message();
            m.what = 9;
            m.obj = isAuto;
            m.arg1 = (int) rate;
            handler.sendMessage(m);
        } else if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID
                || appWidgetType == -1
                || appWidgetAction == 0) {
            WidgetHelper.logInfo("StkGroupUpdater startCommand INVALID_APPWIDGET_ID(" + appWidgetId + ") or WIDGET_UNKNOWN(" + appWidgetType + ")");
        } else {
            WidgetHelper.logInfo("StkGroupUpdater startCommand appWidgetId=" + appWidgetId + " appWidgetType="
                    + appWidgetType + " appWidgetAction=" + appWidgetAction);

            // The refresher may be null here; each action below checks before using it.
            refresher = findWidget(appWidgetId);

            // Action 1: a tracked widget is just redrawn from held data through message 4, while
            // an untracked one is registered from its saved settings and fetched a second later.
            // Without saved settings nothing is tracked.
            if (appWidgetAction == 1) {
                if (refresher != null) {
                    m = handler.obtainMessage(4, Integer.valueOf(refresher.getWidgetId()));
                    handler.sendMessage(m);
                } else {
                    ListItem item = WidgetHelper.getWidgetSettings(this, appWidgetId);
                    if (item != null) {
                        refresher = new WidgetRefresher(appWidgetId, appWidgetType, item);
                        widgets.put(appWidgetId, refresher);

                        m = handler.obtainMessage(1, Integer.valueOf(refresher.getWidgetId()));
                        handler.sendMessageDelayed(m, 1000);
                    }
                }
            } else if (appWidgetAction == 2) {
                // Action 2 drops the refresher only once WidgetHelper no longer lists the widget
                // as added; while it is still listed the entry stays.
                if (refresher != null && !WidgetHelper.isWidgetAdded(this, appWidgetId))
                    widgets.remove(refresher.getWidgetId());
            } else if (appWidgetAction == 3) {
                // Action 3 clears the fetcher's state through cancelFetch, fetches at once through
                // message 1, then forces the check-alive alarm.
                if (refresher != null && (refresher.getWidgetType() == 0 ||
                        refresher.getWidgetType() == 1)) {
                    refresher.cancelFetch();

                    m = handler.obtainMessage(1, Integer.valueOf(refresher.getWidgetId()));
                    handler.sendMessage(m);
                }

                stopIfIdle(true);
            } else if (appWidgetAction == 6) {
                // Action 6 resends requests for every widget of the same type through message 11,
                // which sends from the current stock list right away instead of going through
                // fetchAndUpdate's checks; action 10 does the same after reloading preferences.
                if (refresher != null && (refresher.getWidgetType() == 0
                        || refresher.getWidgetType() == 1)) {
                    int[] appWidgetIds = WidgetHelper.getWidgetIds(this, refresher.getWidgetType());

                    if (appWidgetIds != null) {
                        for (int id : appWidgetIds) {
                            m = handler.obtainMessage(11, Integer.valueOf(id));
                            handler.sendMessage(m);
                        }
                    }
                }
            } else if (appWidgetAction == 10) {
                WidgetPreferences.load(this);

                if (refresher != null && (refresher.getWidgetType() == 0
                        || refresher.getWidgetType() == 1)) {
                    int[] appWidgetIds = WidgetHelper.getWidgetIds(this, refresher.getWidgetType());

                    if (appWidgetIds != null) {
                        for (int id : appWidgetIds) {
                            m = handler.obtainMessage(11, Integer.valueOf(id));
                            handler.sendMessage(m);
                        }
                    }
                }
            } else if (appWidgetAction == 7) {
                // Action 7 turns to the next page through message 3; action 9 resends the request
                // for this one widget through message 11.
                if (refresher != null && (refresher.getWidgetType() == 0
                        || refresher.getWidgetType() == 1)) {
                    m = handler.obtainMessage(3, Integer.valueOf(appWidgetId));
                    handler.sendMessage(m);
                }
            } else if (appWidgetAction == 9) {
                if (refresher != null && (refresher.getWidgetType() == 0
                        || refresher.getWidgetType() == 1)) {
                    m = handler.obtainMessage(11, Integer.valueOf(appWidgetId));
                    handler.sendMessage(m);
                }
            }
        }
    }

    /**
     * Draws one widget through the provider for its type and passes the current fetcher, which is
     * still null if initFetcher failed or never ran. Callers set isFetch only for draws right
     * after a request was sent (messages 1 and 11) and isPage only for draws after a reply or page
     * turn (messages 2 and 12).
     */
    private void refreshWidget(WidgetRefresher refresher, boolean isFetch, boolean isPage) {

        int sdkInt = Build.VERSION.SDK_INT;

        if (debugLog) {
            Log.d("", " widget  sysVersion =  " + sdkInt);
        }
        if (refresher.getWidgetType() == 0)
            StkGroupFullProvider.updateWidget(this, refresher.getWidgetId(),
                    refresher.getFetcher(), isFetch, isPage);
        else if (refresher.getWidgetType() == 1)
            StkGroupProvider.updateWidgetData(this, refresher.getWidgetId(),
                    refresher.getFetcher(), isFetch, isPage);
    }

    /**
     * Per-widget state and loader callbacks: the saved settings, the StockGroupData that parses
     * replies and pages quotes, firstRun, which after the first screen event holds whether the
     * screen is on, and pendingCount, the refreshes skipped while it was off.
     */
    private class WidgetRefresher implements AsyncDataLoader.LoadListener {
        private int widgetId;
        private int widgetType;
        private ListItem config;
        private StockGroupData fetcher;
        private boolean firstRun = true;
        private int pendingCount = 0;

        public WidgetRefresher(int appWidgetId, int appWidgetType, ListItem item) {
            widgetId = appWidgetId;
            widgetType = appWidgetType;
            config = item;
        }

        /**
         * Builds the fetcher only once; later calls return true without touching it. Type 0 pages
         * by 12 quotes and type 1 by 4. If any setup step throws, the fetcher is dropped and false
         * is returned, so the next call starts over.
         */
        private boolean initFetcher() {
            boolean initialized = true;

            try {
                if (fetcher == null) {
                    fetcher = new StockGroupData();
                    fetcher.setGroupName(StkGroupUpdater.this, config.getIconUrl());
                    fetcher.setCategory(config.getPosition(), config.getLevel());

                    if (widgetType == 0)
                        fetcher.setPageSize(12);
                    else if (widgetType == 1)
                        fetcher.setPageSize(4);
                }
            } catch (Exception ex) {
                fetcher = null;
                initialized = false;
            }

            return initialized;
        }

        /**
         * Redraws at once from whatever data is held (message 4); for a normal fetch it also
         * schedules the next fetch one refresh interval later, while a page-redraw request
         * schedules nothing more. Does nothing after onDestroy.
         */
        private void scheduleRetry(int appWidgetId, boolean isPageRedraw) {
            Message m;

            if (destroyed)
                return;

            m = handler.obtainMessage(4, Integer.valueOf(widgetId));
            handler.sendMessage(m);

            if (!isPageRedraw) {
                m = handler.obtainMessage(1, Integer.valueOf(widgetId));
                handler.sendMessageDelayed(m, WidgetPreferences.refreshInterval);
            }
        }

        /**
         * A JSON reply updates the fetcher and posts a draw: message 12 for a page-redraw request,
         * otherwise message 2, which also schedules the next fetch when idle. Any other reply
         * type, or an exception while parsing, falls through to scheduleRetry.
         */
        public void onSuccess(int appWidgetId, boolean isPageRedraw, Object data) {
            Message m;

            if (destroyed)
                return;

            try {
                if (data instanceof JSONObject) {
                    // Build.VERSION.SDK is the API level as a string; levels above 10 use
                    // updateFromJson, older ones updateFromJsonMain.
                    if (Integer.parseInt(Build.VERSION.SDK) > 10)
                        fetcher.updateFromJson((JSONObject) data, false);
                    else
                        fetcher.updateFromJsonMain((JSONObject) data);

                    // A positive refresh time cancels the widget's opening alarm before
                    // updateQuote decides whether a new one is needed.
                    if (fetcher.getRefreshTime() > 0)
                        WidgetHelper.cancelAlarmOpening(StkGroupUpdater.this, widgetId, widgetType);

                    // When updateQuote returns false the widget sleeps: the fetcher's minutes are
                    // logged and an opening alarm is set at its refresh time instead.
                    if (!fetcher.updateQuote(StkGroupUpdater.this, null)) {
                        WidgetHelper.logInfo("StockGroupUpdater SLEEP " + fetcher.getRefreshMinutes() + " minutes" + " appWidgetId=" + widgetId
                                + " appWidgetType=" + widgetType + " tradeTimeInfo=[" + fetcher.getQuoteText() + "]");
                        WidgetHelper.setAlarmOpening(StkGroupUpdater.this, widgetId, widgetType, fetcher.getRefreshTime());
                    }

                    m = handler.obtainMessage(isPageRedraw ? 12 : 2, Integer.valueOf(widgetId));
                    handler.sendMessage(m);

                    return;
                }
            } catch (Exception ex) {
            }

            scheduleRetry(appWidgetId, isPageRedraw);
        }

        /**
         * Flags the fetcher to force a refresh when one exists, then redraws and retries through
         * scheduleRetry.
         */
        public void onFailure(int appWidgetId, boolean isPageRedraw, Object context) {
            if (fetcher != null)
                fetcher.setForceRefresh(true);

            scheduleRetry(appWidgetId, isPageRedraw);
        }

        /**
         * Same path as onFailure, with the timed-out query logged first.
         */
        public void onTimeout(int appWidgetId, boolean isPageRedraw, String url, long timeout) {
            WidgetHelper.logInfo("StockGroupUpdater RefreshAction.onRefreshTimeout appWidgetId="
                    + widgetId + " appWidgetType=" + widgetType + " command=" + url);

            if (fetcher != null)
                fetcher.setForceRefresh(true);

            scheduleRetry(appWidgetId, isPageRedraw);
        }

        public StockGroupData getFetcher() {
            return fetcher;
        }

        public int getWidgetId() {
            return widgetId;
        }

        public int getWidgetType() {
            return widgetType;
        }

        // 僅更新自選股id並發出請求"不"更新widget
        public boolean refreshAndSend() {
            boolean sent;
            String ids;

            // Returns false only when no fetcher exists yet, so a widget never fetched through
            // message 1 is skipped; otherwise the request is always sent.
            sent = false;
            if (fetcher == null)
                return sent;

            // The id string starts with the title and appends the stock ids comma-joined, e.g.
            // title T with ids 2330 and 2317 gives T,2330,2317; with no ids it is the title alone.
            ids = config.getTitle();

            // The resource flag picks where the stock list comes from: WidgetStockList here,
            // StockGroupData.loadGroupStockIds in the other branch; both then push the list into
            // the fetcher the same way.
            if (getResources().getBoolean(FlagIds.IsMTKWidget)) {
                WidgetStockList stockData = new WidgetStockList(StkGroupUpdater.this);
                List<String> stockList = stockData.getStockCodes(config.getIconUrl(), true);
                long interval = fetcher.getRefreshTime();

                // When setStockIds returns true and a refresh time had been set, the widget's
                // opening alarm is cancelled.
                if (fetcher.setStockIds(stockList)) {
                    if (interval > 0)
                        WidgetHelper.cancelAlarmOpening(StkGroupUpdater.this, widgetId, widgetType);
                }

                if (stockList.size() > 0)
                    ids += "," + TextUtils.join(",", stockList);
            } else {
                ArrayList<String> symbols = new ArrayList<String>();
                long interval;

                StockGroupData.loadGroupStockIds(config.getIconUrl(), symbols, StkGroupUpdater.this);

                interval = fetcher.getRefreshTime();
                if (fetcher.setStockIds(symbols)) {
                    if (interval > 0)
                        WidgetHelper.cancelAlarmOpening(StkGroupUpdater.this, widgetId, widgetType);
                }

                if (symbols.size() > 0)
                    ids += "," + TextUtils.join(",", symbols);
            }

            // Sent as a page-redraw request, so a reply posts message 12 and a failure redraws
            // without scheduling another fetch.
            submitRequest(ids, true);
            sent = true;

            return sent;
        }

        /**
         * Idle means the fetcher exists and its refresh time is zero or less; a widget that has
         * never built a fetcher is never idle.
         */
        public boolean isIdle() {
            return fetcher != null && fetcher.getRefreshTime() <= 0;
        }

        /**
         * Turns the page only when there is more than one page and nextPage succeeds; the draw
         * then goes through message 12.
         */
        public void requestRedraw() {
            if (fetcher != null && fetcher.getPageCount() > 1) {
                if (fetcher.nextPage()) {
                    Message m = handler.obtainMessage(12, Integer.valueOf(widgetId));
                    handler.sendMessage(m);
                }
            }
        }

        /**
         * On becoming visible with skipped refreshes, sends one immediate request through message
         * 11 and clears the count. The flag is stored either way, and fetchAndUpdate defers
         * requests while it is false.
         */
        public void setVisible(boolean visible) {
            if (visible && pendingCount > 0) {
                Message m = handler.obtainMessage(11, Integer.valueOf(widgetId));
                handler.sendMessage(m);

                pendingCount = 0;
            }

            firstRun = visible;
        }

        /**
         * Decides whether to send a quote request and returns true only if one was submitted;
         * message 1 draws with isFetch only then. A failed initFetcher returns false with nothing
         * sent or scheduled.
         */
        public boolean fetchAndUpdate() {
            boolean submitted = false;

            if (!initFetcher())
                return false;

            String ids = config.getTitle();
            boolean shouldSend = false;

            if (getResources().getBoolean(FlagIds.IsMTKWidget)) {
                WidgetStockList stockData = new WidgetStockList(StkGroupUpdater.this);
                List<String> stockList = stockData.getStockCodes(config.getIconUrl(), true);
                long interval = fetcher.getRefreshTime();

                if (fetcher.setStockIds(stockList)) {
                    if (interval > 0)
                        WidgetHelper.cancelAlarmOpening(StkGroupUpdater.this, widgetId, widgetType);
                }

                // A pending forced refresh always sends. Otherwise, with no refresh time left, the
                // list is emptied and handed to updateQuote, whose result decides whether to send,
                // and only what it leaves in the list joins the ids; with a positive refresh time
                // nothing is sent.
                if (fetcher.isNeedRefresh()) {
                    shouldSend = true;
                } else if (fetcher.getRefreshTime() <= 0) {
                    stockList.clear();

                    shouldSend = fetcher.updateQuote(StkGroupUpdater.this, stockList);
                }

                if (stockList.size() > 0)
                    ids += "," + TextUtils.join(",", stockList);
            } else {
                ArrayList<String> symbols = new ArrayList<String>();
                long interval;

                StockGroupData.loadGroupStockIds(config.getIconUrl(), symbols, StkGroupUpdater.this);

                interval = fetcher.getRefreshTime();
                if (fetcher.setStockIds(symbols)) {
                    if (interval > 0)
                        WidgetHelper.cancelAlarmOpening(StkGroupUpdater.this, widgetId, widgetType);
                }

                if (fetcher.isNeedRefresh()) {
                    shouldSend = true;
                } else if (fetcher.getRefreshTime() <= 0) {
                    symbols.clear();

                    shouldSend = fetcher.updateQuote(StkGroupUpdater.this, symbols);
                }

                if (symbols.size() > 0)
                    ids += "," + TextUtils.join(",", symbols);
            }

            // A forced refresh goes out at once. Otherwise manual mode only schedules the next
            // check, a hidden screen counts a pending refresh and schedules the next check, and a
            // visible screen sends. Both scheduled paths wait one refresh interval and return
            // false, so no draw follows.
            if (shouldSend) {
                if (fetcher.isNeedRefresh()) {
                    // 單次更新，需要發出請求
                    submitRequest(ids, false);
                    submitted = true;
                } else {
                    if (WidgetPreferences.manualRefresh) {
                        Message m = handler.obtainMessage(1, Integer.valueOf(widgetId));
                        handler.sendMessageDelayed(m, WidgetPreferences.refreshInterval);

                        return submitted;
                    }

                    if (!firstRun) {
                        pendingCount++;

                        Message m = handler.obtainMessage(1, Integer.valueOf(widgetId));
                        handler.sendMessageDelayed(m, WidgetPreferences.refreshInterval);
                    } else {
                        submitRequest(ids, false);
                        submitted = true;
                    }
                }
            }

            return submitted;
        }

        /**
         * Builds the query from the settings' description, the id string, the full field set and
         * the widget type, then queues a loader that reports back to this refresher; isPageRedraw
         * travels with the request and comes back in each callback.
         */
        protected void submitRequest(String ids, boolean isPageRedraw) {

            String command = StockUrlBuilder.buildSpStksQuery(StkGroupUpdater.this, config.getDescription(), new String[]{ids}, WidgetSTKData.FIELDS_FULL,
                    String.valueOf(widgetType));

            WidgetDataQueue queue = WidgetDataQueue.getInstance();
            queue.request(new AsyncDataLoader(queue)
                    .setListener(this)
                    .configure(command, 1, isPageRedraw)
            );
        }

        /**
         * Clears the fetcher's state through reset; a widget without a fetcher is left as it is.
         */
        public void cancelFetch() {
            if (fetcher != null)
                fetcher.reset();
        }
    }// private class WidgetRefresher

    /**
     * Runs every message on the worker looper. Messages 1–4, 11 and 12 carry a boxed widget id in
     * obj, 9 carries preference values, and 10 carries the follow-up message code.
     */
    private class RefreshHandler extends Handler {
        private Context context;

        public RefreshHandler(Context context, Looper looper) {
            super(looper);

            this.context = context;
        }

        public void handleMessage(Message msg) {
            Message m;

            // Message 0, posted a second after onCreate, starts the companion service, through
            // startForegroundService on API 26 and up, then registers every type-0 and type-1
            // widget not yet tracked and fetches each a second later.
            if (msg.what == 0) {
                Intent i;
                int[] appWidgetIds;

                if (android.os.Build.VERSION.SDK_INT >= 26) {
                    i = new Intent(context, MyMTKWidgetService.class);
                    context.startForegroundService(i);
                } else {
                    context.startService(new Intent(context, MyMTKWidgetService.class));
                }

                StringBuilder debugWidgetIds = new StringBuilder();

                appWidgetIds = WidgetHelper.getWidgetIds(context, 0);
                if (appWidgetIds != null) {
                    for (int id : appWidgetIds) {
                        debugWidgetIds.append(String.valueOf(id)).append(",");

                        if (!widgets.containsKey(id)) {
                            ListItem item = WidgetHelper.getWidgetSettings(context, id);
                            if (item != null) {
                                WidgetRefresher refresher = new WidgetRefresher(id, 0, item);
                                widgets.put(id, refresher);

                                m = handler.obtainMessage(1, Integer.valueOf(refresher.getWidgetId()));
                                sendMessageDelayed(m, 1000);
                            }
                        }
                    }
                }

                appWidgetIds = WidgetHelper.getWidgetIds(context, 1);
                if (appWidgetIds != null) {
                    for (int id : appWidgetIds) {
                        debugWidgetIds.append(String.valueOf(id)).append(",");

                        if (!widgets.containsKey(id)) {
                            ListItem item = WidgetHelper.getWidgetSettings(context, id);
                            if (item != null) {
                                WidgetRefresher refresher = new WidgetRefresher(id, 1, item);
                                widgets.put(id, refresher);

                                m = handler.obtainMessage(1, Integer.valueOf(refresher.getWidgetId()));
                                sendMessageDelayed(m, 1000);
                            }
                        }
                    }
                }

                // The check-alive alarm is always set after startup.
                stopIfIdle(true);
                WidgetHelper.logInfo("StkGroupUpdater INIT appWidgetIds=" + debugWidgetIds.toString());
            } else if (msg.what == 1) {
                // Message 1 is the periodic fetch; a draw follows only when a request was actually
                // submitted.
                WidgetRefresher refresher = findWidget((Integer) msg.obj);
                if (refresher == null)
                    return;

                if (refresher.getWidgetType() == 0 ||
                        refresher.getWidgetType() == 1) {
                    if (refresher.fetchAndUpdate())
                        refreshWidget(refresher, true, false);
                }
            } else if (msg.what == 2) {
                // Message 2 follows a normal reply: draw the new data, schedule the next fetch
                // only when idle, and redraw from held data two seconds later.
                WidgetRefresher refresher = findWidget((Integer) msg.obj);
                if (refresher == null)
                    return;

                refreshWidget(refresher, false, true);

                if (refresher.isIdle()) {
                    m = handler.obtainMessage(1, Integer.valueOf(refresher.getWidgetId()));
                    sendMessageDelayed(m, WidgetPreferences.refreshInterval);
                }

                m = handler.obtainMessage(4, Integer.valueOf(refresher.getWidgetId()));
                sendMessageDelayed(m, 2000);
            } else if (msg.what == 3) {
                // Message 3 turns the page for one widget.
                WidgetRefresher refresher = findWidget((Integer) msg.obj);
                if (refresher == null)
                    return;

                if (refresher.getWidgetType() == 0 ||
                        refresher.getWidgetType() == 1)
                    refresher.requestRedraw();
            } else if (msg.what == 4) {
                // Message 4 redraws from held data without fetching.
                WidgetRefresher refresher = findWidget((Integer) msg.obj);
                if (refresher == null)
                    return;

                refreshWidget(refresher, false, false);
            } else if (msg.what == 9) {
                // Message 9 saves the new rate and mode, then redraws every widget from held data.
                WidgetPreferences.save(StkGroupUpdater.this, msg.arg1, (Boolean) msg.obj);

                Iterator<Map.Entry<Integer, WidgetRefresher>> entries = new ArrayList<Map.Entry<Integer, WidgetRefresher>>(widgets.entrySet()).iterator();
                while (entries.hasNext()) {
                    Map.Entry entry = (Map.Entry) entries.next();
                    WidgetRefresher widget = (WidgetRefresher) entry.getValue();

                    refreshWidget(widget, false, false);
                }
            } else if (msg.what == 5 || msg.what == 6) {
                // Messages 5 and 6 are screen on and off. Screen-on arrives five seconds late, so
                // it is dropped if the screen turned off again meanwhile; otherwise each refresher
                // is told the new visibility.
                boolean on = msg.what == 5;

                if (on != screenOn)
                    return;

                WidgetHelper.logInfo("StockGroupUpdater ACTION " + (on ? "SCREEN ON" : "SCREEN OFF"));

                Iterator<Map.Entry<Integer, WidgetRefresher>> entries = new ArrayList<Map.Entry<Integer, WidgetRefresher>>(widgets.entrySet()).iterator();
                while (entries.hasNext()) {
                    Map.Entry entry = (Map.Entry) entries.next();
                    WidgetRefresher widget = (WidgetRefresher) entry.getValue();

                    widget.setVisible(on);
                }
            } else if (msg.what == 10) {
                // Message 10 reapplies each widget's layout, then posts the code it carries, 7 or
                // 8, to redraw them all.
                Iterator<Map.Entry<Integer, WidgetRefresher>> entries = new ArrayList<Map.Entry<Integer, WidgetRefresher>>(widgets.entrySet()).iterator();
                while (entries.hasNext()) {
                    Map.Entry entry = (Map.Entry) entries.next();
                    WidgetRefresher widget = (WidgetRefresher) entry.getValue();
                    updateProvider(widget);
                }

                sendEmptyMessage((Integer) msg.obj);
            } else if (msg.what == 7 || msg.what == 8) {
                // Messages 7 and 8 redraw every widget from held data; the orientation is only
                // logged.
                boolean isPort = msg.what == 7;

                WidgetHelper.logInfo("StockGroupUpdater ACTION " + (isPort ? "SCREEN PORT" : "SCREEN LAND"));

                Iterator<Map.Entry<Integer, WidgetRefresher>> entries = new ArrayList<Map.Entry<Integer, WidgetRefresher>>(widgets.entrySet()).iterator();
                while (entries.hasNext()) {
                    Map.Entry entry = (Map.Entry) entries.next();
                    WidgetRefresher widget = (WidgetRefresher) entry.getValue();
                    refreshWidget(widget, false, false);
                }

            } else if (msg.what == 11) {
                // Message 11 resends the request at once and draws with isFetch set when it was
                // sent.
                WidgetRefresher refresher = findWidget((Integer) msg.obj);
                if (refresher == null)
                    return;

                if (refresher.getWidgetType() == 0 ||
                        refresher.getWidgetType() == 1) {
                    if (refresher.refreshAndSend())
                        refreshWidget(refresher, true, false);
                }
            } else if (msg.what == 12) {
                // Message 12 follows a page-redraw reply or a page turn: draw, then redraw again
                // two seconds later, without scheduling a fetch.
                WidgetRefresher refresher = findWidget((Integer) msg.obj);
                if (refresher == null)
                    return;

                refreshWidget(refresher, false, true);

                m = handler.obtainMessage(4, Integer.valueOf(refresher.getWidgetId()));
                sendMessageDelayed(m, 2000);
            }

        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started only through intents; binding is not supported.
        return null;
    }

    @Override
    public void onCreate() {

        // On API 26 and up the service creates a silent channel and posts an ongoing notification,
        // since a service launched with startForegroundService must call startForeground.
        if (sEnabled) {
            if (android.os.Build.VERSION.SDK_INT >= 26) {
                foreground = true;
                NotificationManager notificationManager = (NotificationManager)
                        getSystemService(Context.NOTIFICATION_SERVICE);

                notificationManager.
                        createNotificationChannel(new NotificationChannel("WidgetChannelBackground",
                                "背景程式執行通知", NotificationManager.IMPORTANCE_NONE));


                Notification.Builder builder = new Notification.Builder(this, "WidgetChannelBackground");
                builder.setAutoCancel(true);
                builder.setSmallIcon(DrawableRes.new_icon);
                builder.setContentTitle(getString(StringResourceIds.app_name));
                builder.setContentText("點此前往關閉通知");
                builder.setOngoing(true);

                // When the package is not listed for notification-listener access, both the
                // notification and its action open this channel's settings page.
                if (!isNotificationEnabled(this)) {
                    Intent intent;
                    if (Build.VERSION.SDK_INT >= 26)
                        intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                                .putExtra(Settings.EXTRA_APP_PACKAGE, getContextRef().getPackageName())
                                .putExtra(Settings.EXTRA_CHANNEL_ID, "WidgetChannelBackground");
                    else
                        intent = new Intent("android.settings.CHANNEL_NOTIFICATION_SETTINGS")
                                .putExtra("android.provider.extra.APP_PACKAGE", getContextRef().getPackageName())
                                .putExtra("android.provider.extra.CHANNEL_ID", "WidgetChannelBackground");

                    intent.setFlags(536887296);

                    PendingIntent pendingIntent;
                    // API 31 and up requires a mutability flag on every PendingIntent, so the
                    // immutable one is used there.
                    if (Build.VERSION.SDK_INT >= 31) {
                        pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
                    } else {
                        pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
                    }

                    builder.addAction(0, "前往設定", pendingIntent);
                    builder.setContentIntent(pendingIntent);
                }

                startForeground(1, builder.build());
            }
        }

        WidgetHelper.logInfo("StkGroupUpdater.onCreate");

        // Preferences, the table, the worker thread and the handler have to exist before message 0
        // runs and before the screen receiver can call back, since both use them.
        WidgetPreferences.load(this);

        widgets = new Hashtable<Integer, WidgetRefresher>();

        workerThread = new HandlerThread("StkGroupUpdater");
        workerThread.start();

        handler = new RefreshHandler(this, workerThread.getLooper());
        // Message 0 registers the widgets that already exist a second after start.
        handler.sendEmptyMessageDelayed(0, 1000);

        screenReceiver = new ScreenReceiver();

        screenReceiver.setScreenListener(this);
        screenReceiver.setOrientationListener(this);
        screenReceiver.startListening(this);
    }

    protected Context getContextRef() {
        return this;
    }

    @Override
    public void onDestroy() {
        WidgetHelper.logInfo("StkGroupUpdater.onDestory");
        WidgetHelper.cancelAlarmCheckAlive(this, StkGroupUpdater.class);

        if (screenReceiver != null)
            screenReceiver.stopListening(this);

        // Drops queued startup, fetch, draw and resend messages; destroyed then keeps late loader
        // callbacks from posting new ones.
        if (handler != null) {
            handler.removeMessages(0);
            handler.removeMessages(1);
            handler.removeMessages(2);
            handler.removeMessages(3);
            handler.removeMessages(4);
            handler.removeMessages(11);
            handler.removeMessages(12);
        }

        if (widgets != null)
            widgets.clear();

        // Quitting the looper discards whatever is still queued on it.
        if (workerThread != null)
            workerThread.quit();

        destroyed = true;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // Both this older entry point and onStartCommand feed handleCommand.
        if (intent != null)
            handleCommand(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system restart the service with a null intent, which is skipped.
        if (intent != null)
            handleCommand(intent);

        return START_STICKY;
    }

    @Override
    public void onScreenStateChanged(boolean isOn) {
        // Screen-on waits five seconds before resuming widgets; screen-off pauses them at once.
        screenOn = isOn;

        if (screenOn) {
            handler.sendEmptyMessageDelayed(5, 5000);
        } else {
            handler.sendEmptyMessage(6);
        }
    }

    @Override
    public void onOrientationChanged(boolean isPort) {
        // Message 10 carries 7 for portrait or 8 for landscape as its follow-up code.
        if (isPort) {
            Message m = handler.obtainMessage(10, Integer.valueOf(7));
            handler.sendMessage(m);
        } else {
            Message m = handler.obtainMessage(10, Integer.valueOf(8));
            handler.sendMessage(m);
        }
    }
}// public class StkGroupUpdater extends Service
