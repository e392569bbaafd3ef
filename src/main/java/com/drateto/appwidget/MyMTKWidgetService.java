/*
 * Backs a home-screen list widget whose rows show quote data pushed in by broadcast, not loaded by
 * the factory itself. The service starts in the foreground on Android 8.0 and later and hands each
 * widget a WidgetViewFactory. That factory registers a receiver for the "PassSTKDataMTK" action in
 * its constructor and keeps only broadcasts tagged with its own widget ID. Under the factory's
 * lock it replaces its row array and display flags. getCount and getViewAt read that state under
 * the same lock to build one row per stock plus an optional refresh footer. Each stock row carries
 * the whole group as JSON in its click intent.
 */
package com.drateto.appwidget;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import android.app.NotificationChannel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.settings.FlagIds;
import app.resources3.DimenRes;
import com.drateto.function.DrawableRes;
import com.drateto.function.ViewIds;
import com.drateto.function.LayoutRes;
import app.net2.MarketHours;
import app.net2.StringResourceIds;
import app.net2.WidgetHelper;

import androidx.core.app.NotificationManagerCompat;

import app.prefs2.DebugLog;

import widget2.PageHelper;

@TargetApi(11)
public class MyMTKWidgetService extends RemoteViewsService
{
    /**
     * Returns the largest n for which n cell heights minus 30 pixels is still below screenHeight,
     * and never less than 1. For example, cellHeight 100 and screenHeight 500 loops until 6*100-30
     * = 570 is no longer below 500, then returns 5.
     */
    private static int getMaxItemCount(Context context, int screenHeight)
    {
        int cellHeight = context.getResources().getDimensionPixelSize(DimenRes.appwidget_one_cell_minheight);
        int MAX_ITEM = 2;
        while (MAX_ITEM * cellHeight - 30 < screenHeight)
            MAX_ITEM++;

        return MAX_ITEM - 1;
    }

    /**
     * 檢查本程式套件是否在已啟用的套件清單中
     */
    private static boolean isBackgroundEnabled(Context context)
    {
        // Checks the packages granted notification-listener access, not whether notifications are
        // shown, so the result changes only when the user grants or revokes that access in
        // settings.
        if (NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName()))
            return true;
        return false;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Before Android 8.0 the service never calls startForeground, so no notification is
        // posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // IMPORTANCE_NONE keeps the channel's notifications out of the shade. Creating a
            // channel whose ID already exists does not reset settings the user changed.
            notificationManager.createNotificationChannel(new NotificationChannel("WidgetChannelBackground", "背景程式執行通知", NotificationManager.IMPORTANCE_NONE));
            Notification.Builder mBuilder = new Notification.Builder(this, "WidgetChannelBackground");
            mBuilder.setAutoCancel(true);
            mBuilder.setSmallIcon(DrawableRes.new_icon);
            mBuilder.setContentTitle(getString(StringResourceIds.app_name));
            mBuilder.setContentText("點此前往關閉通知");
            mBuilder.setOngoing(true);
            // Only without listener access does the notification get a "go to settings" button and
            // tap target, both opening this channel's settings page.
            if (!isBackgroundEnabled(this))
            {
                Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                        .putExtra(Settings.EXTRA_APP_PACKAGE, getServiceContext().getPackageName())
                        .putExtra(Settings.EXTRA_CHANNEL_ID, "WidgetChannelBackground");
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                PendingIntent pendingIntent = null;
                // From API 31 a PendingIntent must state its mutability, so FLAG_IMMUTABLE is
                // passed there and no flags below it.
                if (Build.VERSION.SDK_INT >= 31)
                    pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
                else
                    pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
                mBuilder.addAction(0, "前往設定", pendingIntent);
                mBuilder.setContentIntent(pendingIntent);
            }
            Notification notification = mBuilder.build();
            // Notification ID 1 ties this notification to the service for as long as it runs in
            // the foreground.
            startForeground(1, notification);
        }
    }

    protected Context getServiceContext()
    {
        return this;
    }

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent)
    {
        // Each call builds a fresh factory on the application context, which is why the factory
        // registers and unregisters its receiver itself.
        return (new WidgetViewFactory(this.getApplicationContext(), intent));
    }

    /**
     * All state is written by the receiver and read by getCount and getViewAt, each of which
     * synchronizes on the factory instance.
     */
    public static class WidgetViewFactory implements RemoteViewsFactory
    {
        public int widgetType;
        public String groupPos;
        public boolean showProgress = false;
        public boolean listViewUpdateShow = false;
        public JSONArray stkArray = new JSONArray();
        /**
         * Stays null between a new broadcast and the first multi-widget row render. While it is
         * null, that branch rebuilds stkArray and stkJson.
         */
        public JSONObject currentStk = null;
        public JSONObject stkJson;

        public int appWidgetId;
        private Context context;
        /**
         * Starts empty, so getCount returns 0 (or 1 with the footer flag) until the first matching
         * broadcast arrives.
         */
        public WidgetSTKData[] stkDatas = new WidgetSTKData[0];
        public Boolean showLine;
        public String updateTime;
        private BroadcastReceiver receiver;
        /**
         * Pixel widths for the stock-name text, fixed once from the screen width when the factory
         * is built.
         */
        private int wideWidth = 0;
        private int narrowWidth = 0;

        public WidgetViewFactory(Context context, Intent intent)
        {
            this.context = context;
            Bundle bundle = intent.getExtras();
            // Bundle.getInt yields 0 when the extra is absent, and that value then decides which
            // broadcasts this factory accepts.
            appWidgetId = bundle.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);

            registerReceiver();

            // On a 1080-pixel-wide screen narrowWidth is 216 and wideWidth is 360.
            narrowWidth = (int) (PageHelper.getScreenWidth(context) / 5);
            wideWidth = (int) (PageHelper.getScreenWidth(context) / 3);
        }

        /**
         * Broadcasts whose extras carry no "WidgetBundle", or fail to unpack, are ignored and
         * leave the current rows unchanged.
         */
        private void registerReceiver()
        {
            if (this.receiver == null)
                this.receiver = new BroadcastReceiver()
                {
                    @Override
                    public void onReceive(Context context, Intent intent)
                    {
                        Bundle bundle = null;
                        try
                        {
                            bundle = intent.getBundleExtra("WidgetBundle");
                        } catch (Exception e)
                        {
                        }

                        if (bundle != null)
                        {
                            int appWidgetId = bundle.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
                            // Several widgets can share the same action, so a broadcast for
                            // another widget ID is dropped here.
                            if (WidgetViewFactory.this.appWidgetId == appWidgetId)
                            synchronized (WidgetViewFactory.this)
                            {
                                Parcelable[] stkData = bundle.getParcelableArray("WidgetSTKDatas");
                                // Clearing the cache makes the next multi-widget row rebuild the
                                // group JSON from the new list.
                                currentStk = null;
                                showLine = bundle.getBoolean("showLine");
                                updateTime = bundle.getString("updateTime");
                                widgetType = bundle.getInt("Widget_Type");
                                groupPos = bundle.getString("groupPos");
                                showProgress = bundle.getBoolean("showProgress");
                                listViewUpdateShow = bundle.getBoolean("listViewUpdateShow");
                                // A missing array becomes an empty list instead of keeping the
                                // previous rows.
                                if (stkData == null)
                                    stkData = new Parcelable[0];
                                stkDatas = new WidgetSTKData[stkData.length];
                                // Every parcelable in the array must be a WidgetSTKData; any other
                                // type makes System.arraycopy throw ArrayStoreException.
                                System.arraycopy(stkData, 0, stkDatas, 0, stkData.length);
                            }
                        }
                    }
                };

            IntentFilter filter = new IntentFilter();
            filter.addAction("PassSTKDataMTK");
            // From API 33 a runtime receiver can be marked not exported, so broadcasts from other
            // apps do not reach it.
            if (Build.VERSION.SDK_INT >= 33)
                context.registerReceiver(this.receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            else
                context.registerReceiver(this.receiver, filter);
        }

        /**
         * Nulling the field makes a second call do nothing rather than throw for an unregistered
         * receiver.
         */
        private void unregisterReceiver()
        {
            if (this.receiver != null)
            {
                this.context.unregisterReceiver(this.receiver);
                this.receiver = null;
            }
        }

        public void onCreate()
        {
        }

        /**
         * Left empty because new rows arrive through the receiver, not through a refresh in this
         * callback.
         */
        public void onDataSetChanged()
        {
        }

        public void onDestroy()
        {
            // Without this the receiver stays registered on the application context after the
            // widget's adapter is released.
            unregisterReceiver();
        }

        @Override
        public synchronized int getCount()
        {
            // With five stocks and listViewUpdateShow set, the count is 6 and position 5 is the
            // refresh footer.
            if (listViewUpdateShow)
                return stkDatas.length + 1;
            else
                return stkDatas.length;
        }

        @Override
        public RemoteViews getLoadingView()
        {
            // Returning null lets the host show its default loading view.
            return null;
        }

        @Override
        public synchronized RemoteViews getViewAt(int position)
        {
            // Positions outside 0..getCount()-1 yield no view.
            if (position < 0 || position >= getCount())
                return null;

            RemoteViews views = new RemoteViews(context.getPackageName(), LayoutRes.listview_all_content);

            // Stock rows and the footer share one layout; the two visibility pairs choose which
            // half shows.
            if (position < stkDatas.length)
            {
                views.setViewVisibility(ViewIds.more_up, View.VISIBLE);//更多上方
                views.setViewVisibility(ViewIds.more_down, View.GONE);//更多下方

                try
                {
                    // A null slot renders as a blank stock row with no text and no click intent.
                    if (stkDatas[position] == null)
                        return views;
                    MarketHours marketHours = MarketHours.getInstance(this.context);
                    // isMarketOpen only picks the price, background and change colours below.
                    boolean isMarketOpen = marketHours.isSupported(stkDatas[position]);

                    try
                    {
                        int textColor = stkDatas[position].getNameColor();

                        String[] stock_name = PageHelper.splitByType(stkDatas[position].getName(), stkDatas[position].getMarketType(), stkDatas[position]);
                        // With no split name the stock ID is fitted into the narrow width. If
                        // either part of the split name is longer than 6 characters, the wide
                        // width is used; otherwise the narrow one.
                        if (stock_name == null)
                        {
                            PageHelper.setFittedText(views, stkDatas[position].getSid(), narrowWidth, this.context.getResources().getDimensionPixelSize(DimenRes.appwidget_group_stk_item_name_text_size), textColor);
                        } else if (stock_name[0].length() > 6 || stock_name[1].length() > 6)
                        {
                            // When more than 6 rows fit on screen, long names get three fifths of
                            // wideWidth, for example 360*3/5 = 216 pixels.
                            if (getMaxItemCount(this.context, (int) PageHelper.getScreenHeight(this.context)) > 6)
                                PageHelper.setTwoLineTextByWidth(views, stock_name, wideWidth * 3 / 5, this.context.getResources().getDimensionPixelSize(DimenRes.appwidget_group_stk_item_name_text_size), textColor);
                            else
                                PageHelper.setTwoLineTextByWidth(views, stock_name, wideWidth, this.context.getResources().getDimensionPixelSize(DimenRes.appwidget_group_stk_item_name_text_size), textColor);
                        } else
                        {
                            PageHelper.setTwoLineTextByWidth(views, stock_name, narrowWidth, this.context.getResources().getDimensionPixelSize(DimenRes.appwidget_group_stk_item_name_text_size), textColor);
                        }
                        views.setTextColor(ViewIds.updatetime, textColor);
                        views.setTextColor(ViewIds.time, textColor);

                        views.setTextViewText(ViewIds.time, stkDatas[position].getTime());

                        int priceTextColor = stkDatas[position].getPriceColor(isMarketOpen);
                        views.setTextColor(ViewIds.price, priceTextColor);

                        views.setTextViewText(ViewIds.price, stkDatas[position].getPrice());
                        int priceTextBackground = stkDatas[position].getPriceBackgroundColor(isMarketOpen);
                        // The price background colour is applied only in background-image mode;
                        // otherwise the layout's own background stays.
                        if (WidgetHelper.useBackgroundImage())
                            views.setInt(ViewIds.price, "setBackgroundColor", priceTextBackground);

                        int changeTextColor = stkDatas[position].getChangeColor(isMarketOpen);
                        views.setTextColor(ViewIds.price_change, changeTextColor);
                        views.setTextViewText(ViewIds.price_change, stkDatas[position].getChangeText());
                        views.setTextColor(ViewIds.price_change_percent, changeTextColor);
                        views.setTextViewText(ViewIds.price_change_percent, stkDatas[position].getChangePercent());

                        // Both the list-wide flag and the row's own flag must be set for the three
                        // change lines to show.
                        if (showLine && stkDatas[position].isShowLine())
                        {
                            views.setViewVisibility(ViewIds.price_change_line_01, View.VISIBLE);
                            views.setViewVisibility(ViewIds.price_change_line_02, View.VISIBLE);
                            views.setViewVisibility(ViewIds.price_change_line_03, View.VISIBLE);
                            // The row's flag is cleared after one render, so the lines vanish on
                            // the next redraw unless new data sets it again.
                            stkDatas[position].setShowLine(false);
                        } else
                        {
                            views.setViewVisibility(ViewIds.price_change_line_01, View.INVISIBLE);
                            views.setViewVisibility(ViewIds.price_change_line_02, View.INVISIBLE);
                            views.setViewVisibility(ViewIds.price_change_line_03, View.INVISIBLE);
                        }

                        // Both branches below attach the whole group as JSON together with the
                        // clicked position. The false branch rebuilds the group on every row and
                        // opens STKDetailActivity. The true branch builds it only while currentStk
                        // is null, so it is built once per received list, and the target activity's name
                        // comes from a string resource.
                        boolean isMultiple = context.getResources().getBoolean(FlagIds.IsMTKWidget);
                        if (!isMultiple)
                        {
                            if (stkDatas.length > 0)
                            {
                                // stkJson is rebuilt inside the loop, so after it finishes it
                                // wraps the array of every entry parsed so far.
                                stkArray = new JSONArray();
                                for (int i = 0; i < stkDatas.length; i++)
                                {
                                    try
                                    {
                                        currentStk = new JSONObject(stkDatas[i].getRawJson().optString("stk"));
                                        stkArray.put(i, currentStk);
                                        stkJson = new JSONObject();
                                        stkJson.put("stk", stkArray);
                                    } catch (JSONException e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // A fill-in intent only takes effect merged with the pending-intent
                            // template on the collection view, which this row's click does not
                            // define.
                            Intent fillInIntent = new Intent();
                            fillInIntent.setClassName(this.context.getPackageName(), this.context.getPackageName() + ".STKDetailActivity");
                            Bundle extras = new Bundle();
                            extras.putString("stkData", stkJson.toString());
                            extras.putInt("position", position);
                            extras.putInt("checkVersion", 1);
                            fillInIntent.putExtras(extras);

                            // The timestamp extra differs on every render, so each row's fill-in
                            // intent carries fresh content.
                            fillInIntent.putExtra("WidgetTime", System.currentTimeMillis());
                            views.setOnClickFillInIntent(ViewIds.stkgroup_row, fillInIntent);
                        } else
                        {
                            // currentStk is reset when new data arrives, so this true branch
                            // rebuilds the JSON once for each received list.
                            if (stkDatas.length > 0 && currentStk == null)
                            {
                                stkArray = new JSONArray();

                                for (int i = 0; i < stkDatas.length; i++)
                                {
                                    try
                                    {
                                        // A row with no raw JSON falls back to the same ID-only
                                        // object as one whose JSON lacks "stk".
                                        if (stkDatas[i].getRawJson() != null)
                                        {
                                            // A missing "stk" key falls back to an object holding
                                            // only the stock ID.
                                            if (stkDatas[i].getRawJson().has("stk"))
                                            {
                                                currentStk = new JSONObject(stkDatas[i].getRawJson().optString("stk"));
                                            } else
                                            {
                                                String strStk = "{\"sid\":\"" + stkDatas[i].getSid() + "\"}";
                                                currentStk = new JSONObject(strStk);
                                            }
                                        } else
                                        {
                                            String strStk = "{\"sid\":\"" + stkDatas[i].getSid() + "\"}";
                                            currentStk = new JSONObject(strStk);
                                        }
                                        // If building an entry throws, that index gets no object
                                        // and the loop moves on to the next stock.
                                        stkArray.put(i, currentStk);
                                    } catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                                stkJson = new JSONObject();
                                stkJson.put("stk", stkArray);
                            }
                            Intent fillInIntent = new Intent();
                            // The activity name is the package name plus a string resource, so
                            // each build can open a different screen.
                            fillInIntent.setClassName(this.context.getPackageName(), this.context.getPackageName() + "." + this.context.getString(StringResourceIds.app_activity));
                            Bundle extras = new Bundle();
                            extras.putString("stkData", stkJson.toString());
                            extras.putInt("position", position);
                            extras.putInt("checkVersion", 1);
                            fillInIntent.putExtras(extras);

                            fillInIntent.putExtra("WidgetTime", System.currentTimeMillis());
                            views.setOnClickFillInIntent(ViewIds.stkgroup_row, fillInIntent);
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        // Any failure while filling the row still returns the partly filled views,
                        // which have no click intent.
                        DebugLog.log("Crash Exception, view is null? " + (views == null));
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            } else
            {
                // The footer row shows the "more" half of the layout and the last update time.
                views.setViewVisibility(ViewIds.more_up, View.GONE);//更多上方
                views.setViewVisibility(ViewIds.more_down, View.VISIBLE);//更多下方

                // While an update is running the progress bar replaces the refresh control.
                if (showProgress)
                {
                    views.setViewVisibility(ViewIds.more_progressBar1, View.VISIBLE);
                    views.setViewVisibility(ViewIds.more_refresh, View.GONE);
                } else
                {
                    views.setViewVisibility(ViewIds.more_progressBar1, View.GONE);
                    views.setViewVisibility(ViewIds.more_refresh, View.VISIBLE);
                }
                views.setTextViewText(ViewIds.more_updatetime, updateTime);
                // Tapping the footer sends an immediate update request for this widget ID and
                // widget type.
                views.setOnClickPendingIntent(ViewIds.more_row_layout, WidgetHelper.createInstantUpdateIntent(context, appWidgetId, widgetType));
            }

            return views;
        }

        @Override
        public int getViewTypeCount()
        {
            // One type covers both stock rows and the footer because they use the same layout.
            return 1;
        }

        @Override
        public long getItemId(int position)
        {
            // IDs equal to positions, with hasStableIds true, mean a row's ID depends only on its
            // place in the list.
            return position;
        }

        @Override
        public boolean hasStableIds()
        {
            return true;
        }
    }
}
