/*
 * Static helpers for home-screen stock widgets: they fill RemoteViews with quote, index, group and
 * chart data, build PendingIntents that either send numbered actions to one of two updater
 * services or open app screens, schedule and cancel AlarmManager wakeups, and show dialogs.
 * Storage calls check the IsMTKWidget boolean resource on each call and create a new
 * FinanceDatabase or LegacyWidgetStore accordingly, so the two stores are never mixed in one call.
 * Service intents carry appWidgetId, appWidgetType and an integer appWidgetAction, and
 * getUpdaterClass turns the type into the target service class. Alarm set and cancel methods must
 * build equal intents and request codes, or a cancel will not find the alarm it is meant to
 * remove.
 */
package app.net2;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RemoteViews;

import app.db.model.ListItem;
import com.drateto.function.StyleRes;
import com.drateto.function.ViewIds;
import com.drateto.function.DrawableRes;
import app.resources3.DimenRes;
import app.settings.ColorRes;
import app.settings.FlagIds;
import app.garriro.FinanceDatabase;
import widget2.PageHelper;
import app.widgetstore.LegacyWidgetStore;

import com.drateto.appwidget.StkGroupUpdater;
import com.drateto.appwidget.StkQuoteUpdater;
import com.drateto.appwidget.WidgetSTKData;
import com.drateto.appwidget.view.WidgetChartView;

import org.json.JSONArray;
import org.json.JSONObject;

public class WidgetHelper {
    /**
     * Gates both logInfo and logError; while it stays false, nothing is written to the log.
     */
    public static boolean debugEnabled = false;

    // update state of a widget's data (WidgetSTKData.getMode)
    public static final int MODE_NORMAL = 0;
    public static final int MODE_TIMEOUT = 1;
    public static final int MODE_MANUAL = 2;
    public static final int MODE_NEXT_TRADE = 3;

    /**
     * Drawable ids for the widget status icon, assigned once in the static block below and not
     * changed afterwards.
     */
    public static final int statusAutoIcon;
    public static final int statusPauseIcon;
    public static final int statusRefreshIcon;
    public static final int statusErrorIcon;

    static {
        statusAutoIcon = DrawableRes.widget_status_auto2x;
        statusPauseIcon = DrawableRes.widget_status_pause2x;
        statusRefreshIcon = DrawableRes.widget_status_refresh2x;
        statusErrorIcon = DrawableRes.widget_status_err2x;
    }

    private static final String[] marketCodes = new String[]{"TF", "TG", "TX", "XI"};

    /**
     * Shorthand for a message dialog that the user can also dismiss with back or an outside tap.
     */
    public static void showMessage(Context context, String message) {
        showMessageDialog(context, message, true);
    }

    /**
     * The single positive button only cancels the dialog; with cancelable false it is the only way
     * to close it. show() needs a context that can host a window, such as an Activity.
     */
    public static void showMessageDialog(Context context, String message, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message)
                .setTitle("提示訊息")
                .setCancelable(cancelable)
                .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Reads the dialog background colour from resources and shows the dialog at the top of the
     * screen over that colour.
     */
    public static void showDialogWithDefaultBackground(Dialog dialog) {
        ColorDrawable colorDrawable = new ColorDrawable(dialog.getContext()
                .getResources().getColor(ColorRes.appwidget_dialog_background));
        showTopDialog(dialog, colorDrawable);
    }

    /**
     * show() must come first: the decor view gets its window layout params only once the dialog is
     * added to the window manager, so reading them earlier would give no params to change.
     */
    public static void showTopDialog(Dialog dialog, Drawable drawable) {
        dialog.show();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.TOP);
        window.setWindowAnimations(StyleRes.AppWidgetAnimationDialogTopInOut);
        window.setBackgroundDrawable(drawable);
        // Full screen width and content height; editing these fields alone does nothing until
        // updateViewLayout below hands them back to the window manager.
        window.getDecorView().getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.getDecorView().getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.getWindowManager().updateViewLayout(window.getDecorView(),
                window.getDecorView().getLayoutParams());
    }

    /**
     * Sends action 1 to the updater for the widget's type. Returns true only when the system
     * returns a non-null component; a null result or any thrown exception gives false, and
     * exceptions are logged.
     */
    public static boolean startWidgetService(Context context, int appWidgetId, int appWidgetType) {
        try {
            Intent intent = new Intent(context, getUpdaterClass(appWidgetType));
            intent.putExtra("appWidgetId", appWidgetId);
            intent.putExtra("appWidgetType", appWidgetType);
            intent.putExtra("appWidgetAction", 1);
            // From API 26 background apps must use startForegroundService, and the started service
            // has to call startForeground promptly.
            if (Build.VERSION.SDK_INT >= 26) {
                if (context.startForegroundService(intent) != null) {
                    return true;
                }
            } else if (context.startService(intent) != null) {
                return true;
            }
        } catch (Exception e) {
            logError("WidgetHelper.startService exception", e);
        }
        return false;
    }

    /**
     * Builds the rounded frame from separate pieces: a top strip and an optional bottom strip
     * rendered to bitmaps, plus a middle view filled with the plain colour. The strips are 2 px
     * narrower than the given width, e.g. width 300 gives 298 px bitmaps, and their height comes
     * from a dimension resource.
     */
    public static void setRoundBackground(Context context, RemoteViews remoteViews,
                                          int color, int width, int height, boolean drawBottom) {
        int barHeight = context.getResources()
                .getDimensionPixelSize(DimenRes.appwidget_background_image_height);

        Bitmap topBitmap = createRoundBitmap(context, DrawableRes.appwidget_round_bg_top,
                color, width - 2, barHeight);
        // createRoundBitmap returns null on failure, for example when width is 2 or less and the
        // bitmap width would not be positive; the image view then keeps whatever it showed before.
        if (topBitmap != null) {
            remoteViews.setImageViewBitmap(ViewIds.background_image_top, topBitmap);
        }

        if (useBackgroundImage()) {
            remoteViews.setInt(ViewIds.background_image_middle, "setBackgroundColor", color);
        }

        // Without drawBottom the bottom image view is not touched at all, so it keeps its earlier
        // content.
        if (drawBottom) {
            Bitmap bottomBitmap = createRoundBitmap(context, DrawableRes.appwidget_round_bg_bottom,
                    color, width - 2, barHeight);
            if (bottomBitmap != null) {
                remoteViews.setImageViewBitmap(ViewIds.background_image_bottom, bottomBitmap);
            }
        }
    }

    /**
     * Replacing "$GN" in the literal "$GN" yields the label itself. The update time comes from a
     * string resource template whose "$UT" placeholder takes the group's update time, and the same
     * text goes to both time views.
     */
    public static void bindGroupInfo(Context context, RemoteViews remoteViews, StockGroupData stockGroupData) {
        String groupInfo = "$GN".replace("$GN", stockGroupData.getLabel());
        remoteViews.setTextViewText(ViewIds.stkgroup_info, groupInfo);
        String updateTime = context.getResources().getString(StringResourceIds.appwidget_stkgroup_updatetime_onlytime)
                .replace("$UT", stockGroupData.getUpdateTime());
        remoteViews.setTextViewText(ViewIds.stkgroup_updatetime, updateTime);
        remoteViews.setTextViewText(ViewIds.outside_more_updatetime, updateTime);
    }

    /**
     * tradeOpen comes from MarketHours and picks the colour scheme for price and change; the
     * change view shows the change text directly followed by the percent text.
     */
    public static void bindIndexData(Context context, RemoteViews remoteViews, WidgetSTKData widgetSTKData) {
        boolean tradeOpen = MarketHours.getInstance(context).isSupported(widgetSTKData);
        remoteViews.setTextViewText(ViewIds.index_name, widgetSTKData.getName());

        int priceColor = widgetSTKData.getPriceColor(tradeOpen);
        remoteViews.setTextColor(ViewIds.index_price, priceColor);
        remoteViews.setTextViewText(ViewIds.index_price, widgetSTKData.getPrice());

        String change = widgetSTKData.getChangeText() + widgetSTKData.getIndexChangePercent();
        int changeColor = widgetSTKData.getChangeColor(tradeOpen);
        remoteViews.setTextColor(ViewIds.index_price_change, changeColor);
        remoteViews.setTextViewText(ViewIds.index_price_change, change);
    }

    /**
     * The chart is rendered offscreen into a bitmap, because RemoteViews can only carry the image,
     * not a live view.
     */
    public static void bindChart(Context context, RemoteViews remoteViews, WidgetSTKData widgetSTKData) {
        WidgetChartView chartView = new WidgetChartView(context);
        // With null data or an empty sid the view is still sized and drawn, giving an empty chart
        // image. getSid() must not be null here.
        if (widgetSTKData != null && !widgetSTKData.getSid().equals("")) {
            chartView.setItem(widgetSTKData);
            if (widgetSTKData.getChartData() != null && widgetSTKData.getChartData().getData() != null) {
                chartView.setSmallNCData(widgetSTKData.getChartData().getData());
            }
        }
        // Sets the chart to the size of the widgets' chart image, so it is drawn as it shows, not
        // stretched. captureViewBitmap needs these exact sizes.
        chartView.setLayoutParams(new ViewGroup.LayoutParams(
                context.getResources().getDimensionPixelSize(DimenRes.appwidget_chart_width),
                context.getResources().getDimensionPixelSize(DimenRes.appwidget_chart_height)));
        Bitmap bitmap = captureViewBitmap(chartView);
        if (bitmap != null) {
            remoteViews.setImageViewBitmap(ViewIds.chart_image, bitmap);
        }
    }

    /**
     * Fills one quote cell: name, time, arrow, price and change. The market state from MarketHours
     * selects the price, change, arrow and background colours.
     */
    public static void bindStockData(Context context, RemoteViews remoteViews, WidgetSTKData widgetSTKData) {
        boolean tradeOpen = MarketHours.getInstance(context).isSupported(widgetSTKData);
        int nameColor = widgetSTKData.getNameColor();
        remoteViews.setTextColor(ViewIds.name, nameColor);

        String[] nameBrokerTmpl = PageHelper.splitByType(widgetSTKData.getName(),
                widgetSTKData.getMarketType(), widgetSTKData);
        // With no split result the whole name is fitted on one line at 4/20 of the screen width;
        // on a 1080 px screen that is 216 px.
        if (nameBrokerTmpl == null) {
            int defaultNameWidth = (int) ((PageHelper.getScreenWidth(context) * 4.0f) / 20.0f);
            PageHelper.setFittedText(remoteViews, widgetSTKData.getName(), defaultNameWidth,
                    context.getResources().getDimensionPixelSize(DimenRes.appwidget_stk_item_name_text_size),
                    nameColor);
        } else if (nameBrokerTmpl[0].length() <= 6 && nameBrokerTmpl[1].length() <= 6) {
            if (widgetSTKData.getMarketType().equals("3") && nameBrokerTmpl[0].length() < 6) {
                int nameWidth = (int) ((PageHelper.getScreenWidth(context) * 4.0f) / 20.0f);
                // Each line of the two-line name gets one seventh of the one-cell minimum height.
                int nameHeight = context.getResources().getDimensionPixelSize(DimenRes.appwidget_one_cell_minheight) / 7;
                int nameTextSize = context.getResources().getDimensionPixelSize(DimenRes.appwidget_stk_item_name_text_size);
                PageHelper.setTwoLineTextFallback(remoteViews, nameBrokerTmpl, nameWidth, nameHeight, nameTextSize, nameColor);
            } else {
                int nameWidth = (int) ((PageHelper.getScreenWidth(context) * 4.0f) / 20.0f);
                int nameHeight = context.getResources().getDimensionPixelSize(DimenRes.appwidget_one_cell_minheight) / 7;
                int nameTextSize = context.getResources().getDimensionPixelSize(DimenRes.appwidget_stk_item_name_text_size);
                PageHelper.setTwoLineTextFallback(remoteViews, nameBrokerTmpl, nameWidth, nameHeight, nameTextSize, nameColor);
            }
        } else {
            // When either part is longer than 6 characters, the two lines get 6/20 of the screen
            // width instead, 324 px on a 1080 px screen.
            int nameWidth = (int) ((PageHelper.getScreenWidth(context) * 6.0f) / 20.0f);
            int nameHeight = context.getResources().getDimensionPixelSize(DimenRes.appwidget_one_cell_minheight) / 7;
            int nameTextSize = context.getResources().getDimensionPixelSize(DimenRes.appwidget_stk_item_name_text_size);
            PageHelper.setTwoLineTextFallback(remoteViews, nameBrokerTmpl, nameWidth, nameHeight, nameTextSize, nameColor);
        }

        // Only the colour of the updatetime view is set here; its text is filled elsewhere.
        remoteViews.setTextColor(ViewIds.updatetime, nameColor);
        remoteViews.setTextColor(ViewIds.time, nameColor);
        remoteViews.setTextViewText(ViewIds.time, widgetSTKData.getTime());

        // The arrow drawable depends on tradeOpen, the same state that picks the price colours
        // below.
        remoteViews.setImageViewResource(ViewIds.price_arrow, widgetSTKData.getArrowResource(tradeOpen));
        int priceColor = widgetSTKData.getPriceColor(tradeOpen);
        remoteViews.setTextColor(ViewIds.price, priceColor);
        remoteViews.setTextViewText(ViewIds.price, widgetSTKData.getPrice());
        int backgroundColor = widgetSTKData.getPriceBackgroundColor(tradeOpen);

        // useBackgroundImage always returns true, so the price background colour is always
        // applied.
        if (useBackgroundImage()) {
            remoteViews.setInt(ViewIds.price, "setBackgroundColor", backgroundColor);
        }

        // Change amount and change percent share one colour so that they read as a pair.
        int changeColor = widgetSTKData.getChangeColor(tradeOpen);
        remoteViews.setTextColor(ViewIds.price_change, changeColor);
        remoteViews.setTextViewText(ViewIds.price_change, widgetSTKData.getChangeText());
        remoteViews.setTextColor(ViewIds.price_change_percent, changeColor);
        remoteViews.setTextViewText(ViewIds.price_change_percent, widgetSTKData.getChangePercent());
    }

    /**
     * Info-level log, written only when debugEnabled is set.
     */
    public static void logInfo(String message) {
        if (debugEnabled) {
            Log.i("DratetoWidget", message);
        }
    }

    /**
     * Error-level log including the throwable's stack trace, written only when debugEnabled is
     * set.
     */
    public static void logError(String message, Throwable throwable) {
        if (debugEnabled) {
            Log.e("DratetoWidget", message, throwable);
        }
    }

    /**
     * Writes the widget's list item to whichever store the IsMTKWidget flag selects and returns
     * that store's result.
     */
    public static boolean saveWidgetConfig(Context context, int appWidgetId, ListItem listItem) {
        if (context.getResources().getBoolean(FlagIds.IsMTKWidget)) {
            return new FinanceDatabase(context).updateWidget(appWidgetId, listItem);
        }
        return new LegacyWidgetStore(context).updateWidget(appWidgetId, listItem);
    }

    /**
     * AlarmManager.cancel removes alarms whose PendingIntent matches by request code and
     * Intent.filterEquals, which ignores extras. The class, the missing action and request code 0
     * must therefore stay the same as in setAlarmCheckAlive, which gives one check-alive alarm per
     * updater class.
     */
    public static void cancelAlarmCheckAlive(Context context, Class<?> updaterClass) {
        try {
            Intent intent = new Intent(context, updaterClass);
            intent.putExtra("appWidgetAction", 4);
            PendingIntent pendingIntent;
            if (Build.VERSION.SDK_INT >= 31) {
                pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            }
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
        } catch (Exception e) {
            logError("WidgetHelper.cancelAlarmCheckAlive exception", e);
        }
    }

    /**
     * Mirrors setAlarmOpening: same OPENING action, same class and request code appWidgetId, so
     * only this widget's opening alarm is removed.
     */
    public static void cancelAlarmOpening(Context context, int appWidgetId, int appWidgetType) {
        try {
            Intent intent = new Intent(context, getUpdaterClass(appWidgetType));
            intent.setAction("com.drateto.appwidget.action.OPENING");
            intent.putExtra("appWidgetId", appWidgetId);
            intent.putExtra("appWidgetType", appWidgetType);
            intent.putExtra("appWidgetAction", 3);
            PendingIntent pendingIntent;
            if (Build.VERSION.SDK_INT >= 31) {
                pendingIntent = PendingIntent.getService(context, appWidgetId, intent, PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getService(context, appWidgetId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            }
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
            logInfo("WidgetHelper.cancelAlarmOpening appWidgetId=" + appWidgetId + " appWidgetType=" + appWidgetType);
        } catch (Exception e) {
            logError("WidgetHelper.cancelAlarmOpening exception", e);
        }
    }

    /**
     * getWidgetMode returns the stored widget count. At zero both updater services are stopped;
     * otherwise action 2 goes to the updater for this widget's type, which receives the decision.
     */
    public static void checkStopService(Context context, int appWidgetId, int appWidgetType) {
        try {
            Intent updaterIntent = new Intent(context, getUpdaterClass(appWidgetType));
            if (getWidgetMode(context) == 0) {
                if (context.stopService(new Intent(context, StkGroupUpdater.class))) {
                    logInfo("WidgetHelper stopService StkGroupUpdater OK");
                }
                if (context.stopService(new Intent(context, StkQuoteUpdater.class))) {
                    logInfo("WidgetHelper stopService StkQuoteUpdater OK");
                }
            } else {
                // The extras are only added in this branch because the intent is only sent here.
                updaterIntent.putExtra("appWidgetId", appWidgetId);
                updaterIntent.putExtra("appWidgetType", appWidgetType);
                updaterIntent.putExtra("appWidgetAction", 2);
                if (Build.VERSION.SDK_INT >= 26) {
                    context.startForegroundService(updaterIntent);
                } else {
                    context.startService(updaterIntent);
                }
            }
        } catch (Exception e) {
            logError("WidgetHelper.checkStopService exception", e);
        }
    }

    public static String getPlaceholder(String left, String right, boolean flag) {
        return "";
    }

    /**
     * Asks the selected store whether the widget id is recorded as visible.
     */
    public static boolean isWidgetAdded(Context context, int appWidgetId) {
        if (context.getResources().getBoolean(FlagIds.IsMTKWidget)) {
            return new FinanceDatabase(context).isWidgetVisible(appWidgetId);
        }
        return new LegacyWidgetStore(context).isWidgetVisible(appWidgetId);
    }

    /**
     * Builds the tap action that opens the stock editor for a group. On MTK builds the target is
     * the main activity whose simple name comes from a string resource, and the group's stocks are
     * passed as JSON from buildStockJson; otherwise CustomStkEditActivity receives only the group
     * name as "position".
     */
    public static PendingIntent createAddCustomIntent(Context context, int requestCode,
                                                      StockGroupData stockGroupData) {
        Intent intent;
        if (context.getResources().getBoolean(FlagIds.IsMTKWidget)) {
            intent = new Intent();
            intent.setClassName(context.getPackageName(),
                    context.getPackageName() + "." + context.getString(StringResourceIds.app_activity));
            intent.setAction("com.drateto.appwidget.action.ADD_CUSTOM");
            intent.putExtra("Action", "com.drateto.appwidget.action.ADD_CUSTOM");
            intent.putExtra("EventType", "FinanceListEditManager");
            intent.putExtra("gid", stockGroupData.getGroupName());
            String stkData = buildStockJson(stockGroupData);
            // WidgetTime is the current wall-clock time in milliseconds, taken when this intent is
            // built rather than when it is tapped.
            intent.putExtra("WidgetTime", System.currentTimeMillis());
            intent.putExtra("stkData", stkData);
            intent.putExtra("checkVersion", 1);
        } else {
            intent = new Intent();
            intent.setClassName(context.getPackageName(), context.getPackageName() + ".CustomStkEditActivity");
            intent.setAction("com.drateto.appwidget.action.ADD_CUSTOM");
            intent.putExtra("position", stockGroupData.getGroupName());
            intent.putExtra("checkVersion", 1);
        }
        PendingIntent pendingIntent;
        // FLAG_UPDATE_CURRENT keeps the same PendingIntent and refreshes its extras, so the latest
        // stock list reaches the editor.
        if (Build.VERSION.SDK_INT >= 31) {
            // requestCode keeps the PendingIntents of different widgets apart; two calls with the
            // same code and the same action and class share one PendingIntent, and the later
            // call's extras win.
            pendingIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return pendingIntent;
    }

    /**
     * Renders a shape drawable tinted with color into a new bitmap of the given size. The resource
     * must be a GradientDrawable: a different drawable type, or a size that createBitmap rejects,
     * throws, and the exception is turned into a null result.
     */
    private static Bitmap createRoundBitmap(Context context, int drawableRes, int color,
                                            int width, int height) {
        Bitmap bitmap = null;
        try {
            GradientDrawable drawable = (GradientDrawable) context.getResources().getDrawable(drawableRes);
            drawable.setColor(color);
            // ARGB_8888 keeps an alpha channel, so the corners outside the rounded shape stay
            // transparent.
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Despite the name, the result is the widget count from the selected store; checkStopService
     * treats 0 as no widgets left.
     */
    public static int getWidgetMode(Context context) {
        if (context.getResources().getBoolean(FlagIds.IsMTKWidget)) {
            return new FinanceDatabase(context).getWidgetCount();
        }
        return new LegacyWidgetStore(context).getWidgetCount();
    }

    /**
     * Builds the tap action that opens the group list screen. MTK builds go to the main activity
     * with the group id and a timestamp; others go to CustomListActivity with the group name as
     * "position".
     */
    public static PendingIntent createNewGroupListIntent(Context context, int requestCode,
                                                         StockGroupData stockGroupData) {
        Intent intent;
        if (context.getResources().getBoolean(FlagIds.IsMTKWidget)) {
            intent = new Intent();
            intent.setClassName(context.getPackageName(),
                    context.getPackageName() + "." + context.getString(StringResourceIds.app_activity));
            intent.setAction("com.drateto.appwidget.action.NEW_GROUP_LIST");
            intent.putExtra("Action", "com.drateto.appwidget.action.NEW_GROUP_LIST");
            intent.putExtra("EventType", "FinanceListManager");
            intent.putExtra("WidgetTime", System.currentTimeMillis());
            intent.putExtra("gid", stockGroupData.getGroupName());
        } else {
            intent = new Intent();
            intent.setClassName(context.getPackageName(), context.getPackageName() + ".CustomListActivity");
            intent.setAction("com.drateto.easy.appwidget.action.CUSTOM_LIST");
            intent.putExtra("position", stockGroupData.getGroupName());
            intent.putExtra("checkVersion", 1);
        }
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= 31) {
            pendingIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            // Below API 31 the legacy FLAG_CANCEL_CURRENT drops any earlier PendingIntent with
            // this request code and intent, so holders of the old one can no longer send it.
            pendingIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        }
        return pendingIntent;
    }

    /**
     * Produces {"stk":[...]} with one object per stock in list order. Stocks whose raw JSON has an
     * "stk" field contribute that field parsed as an object; all others contribute {"sid": name}.
     * A null or empty list gives "{}", and an exception outside the per-item loop gives an empty
     * string.
     */
    public static String buildStockJson(StockGroupData stockGroupData) {
        JSONObject jSONObject;
        try {
            jSONObject = new JSONObject();
            if (stockGroupData.getStockList() != null && stockGroupData.getStockList().size() > 0) {
                JSONArray stkArray = new JSONArray();
                for (int i = 0; i < stockGroupData.getStockList().size(); i++) {
                    try {
                        JSONObject stockJson;
                        if (stockGroupData.getStockList().get(i).getRawJson() != null) {
                            if (stockGroupData.getStockList().get(i).getRawJson().has("stk")) {
                                // optString returns the field as text, so the "stk" value is
                                // re-parsed into a new JSONObject; a value that is not object JSON
                                // throws and is caught per item below.
                                stockJson = new JSONObject(stockGroupData.getStockList().get(i).getRawJson().optString("stk"));
                            } else {
                                stockJson = new JSONObject();
                                stockJson.put("sid", String.valueOf(stockGroupData.getStockList().get(i).getName()));
                            }
                        } else {
                            stockJson = new JSONObject();
                            // Example: an item with no raw JSON and name "ABC" becomes
                            // {"sid":"ABC"}.
                            stockJson.put("sid", String.valueOf(stockGroupData.getStockList().get(i).getName()));
                        }
                        // Items are put by index, so a successful entry keeps the position of its
                        // stock in the list.
                        stkArray.put(i, stockJson);
                    } catch (Exception e) {
                        // A failing item is printed and skipped, and the remaining stocks are
                        // still processed.
                        e.printStackTrace();
                    }
                }
                jSONObject = new JSONObject();
                jSONObject.put("stk", stkArray);
            }
            return jSONObject.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns the widget ids stored for the given group id, from the store the flag selects.
     */
    public static int[] getWidgetIds(Context context, int groupId) {
        if (context.getResources().getBoolean(FlagIds.IsMTKWidget)) {
            return new FinanceDatabase(context).getWidgetIds(groupId);
        }
        return new LegacyWidgetStore(context).getWidgetIds(groupId);
    }

    /**
     * Loads the widget's saved list item from the store the flag selects.
     */
    public static ListItem getWidgetSettings(Context context, int appWidgetId) {
        if (context.getResources().getBoolean(FlagIds.IsMTKWidget)) {
            return new FinanceDatabase(context).getWidgetItem(appWidgetId);
        }
        return new LegacyWidgetStore(context).getWidgetItem(appWidgetId);
    }

    /**
     * Service PendingIntent for action 10. Its action string differs from
     * createInstantUpdateIntent's, so both can exist for the same widget even though both use
     * appWidgetId as request code.
     */
    public static PendingIntent createInstantUpdateAnotherIntent(Context context,
                                                                 int appWidgetId, int appWidgetType) {
        Intent intent = new Intent(context, getUpdaterClass(appWidgetType));
        intent.setAction("com.drateto.appwidget.action.INSTANT_UPDATE_ANOTHER");
        intent.putExtra("appWidgetId", appWidgetId);
        intent.putExtra("appWidgetType", appWidgetType);
        intent.putExtra("appWidgetAction", 10);
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= 31) {
            pendingIntent = PendingIntent.getService(context, appWidgetId, intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getService(context, appWidgetId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        }
        return pendingIntent;
    }

    /**
     * Service PendingIntent for action 6, one per widget through request code appWidgetId.
     */
    public static PendingIntent createInstantUpdateIntent(Context context,
                                                          int appWidgetId, int appWidgetType) {
        Intent intent = new Intent(context, getUpdaterClass(appWidgetType));
        intent.setAction("com.drateto.appwidget.action.INSTANT_UPDATE");
        intent.putExtra("appWidgetId", appWidgetId);
        intent.putExtra("appWidgetType", appWidgetType);
        intent.putExtra("appWidgetAction", 6);
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= 31) {
            pendingIntent = PendingIntent.getService(context, appWidgetId, intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getService(context, appWidgetId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        }
        return pendingIntent;
    }

    /**
     * Returns null when the stock has no raw JSON, so callers must handle a cell without a detail
     * tap action. MTK builds open the main activity with the sid and raw JSON; others open
     * STKDetailActivity with raw JSON, group id, position 0 and a small-widget marker.
     */
    public static PendingIntent createStockDetailIntent(Context context, int requestCode,
                                                        WidgetSTKData widgetSTKData) {
        PendingIntent pendingIntent = null;
        if (widgetSTKData.getRawJson() != null) {
            if (context.getResources().getBoolean(FlagIds.IsMTKWidget)) {
                Intent intent = new Intent();
                intent.setClassName(context.getPackageName(),
                        context.getPackageName() + "." + context.getString(StringResourceIds.app_activity));
                intent.setAction("com.drateto.appwidget.action.STK_DETAIL");
                intent.putExtra("WidgetTime", System.currentTimeMillis());
                intent.putExtra("EventType", "StockDetail");
                intent.putExtra("code", widgetSTKData.getSid());
                intent.putExtra("stkData", widgetSTKData.getRawJson().toString());
                if (Build.VERSION.SDK_INT >= 31) {
                    pendingIntent = PendingIntent.getActivity(context, requestCode,
                            intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                } else {
                    pendingIntent = PendingIntent.getActivity(context, requestCode,
                            intent, PendingIntent.FLAG_CANCEL_CURRENT);
                }
            } else {
                Intent intent = new Intent();
                intent.setClassName(context.getPackageName(), context.getPackageName() + ".STKDetailActivity");
                intent.setAction("com.drateto.appwidget.action.STK_DETAIL");
                intent.putExtra("stkData", widgetSTKData.getRawJson().toString());
                intent.putExtra("groupID", widgetSTKData.getGroupId());
                intent.putExtra("position", 0);
                intent.putExtra("checkVersion", 1);
                intent.putExtra("IsFormSmallWidget", true);
                if (Build.VERSION.SDK_INT >= 31) {
                    pendingIntent = PendingIntent.getActivity(context, requestCode,
                            intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                } else {
                    pendingIntent = PendingIntent.getActivity(context, requestCode,
                            intent, PendingIntent.FLAG_UPDATE_CURRENT);
                }
            }
        }
        return pendingIntent;
    }

    // Types 0 and 1 are served by the group updater; -3, 2 and 3 by the quote updater.
    private static Class<?> getUpdaterClass(int appWidgetType) {
        // Trace: -3 skips straight to the quote updater; 0 and 1 return the group updater; 2 and 3
        // fall through to the quote updater; any other type returns null.
        if (appWidgetType != -3) {
            if (appWidgetType == 0 || appWidgetType == 1) {
                return StkGroupUpdater.class;
            }
            if (appWidgetType != 2 && appWidgetType != 3) {
                return null;
            }
        }
        return StkQuoteUpdater.class;
    }

    /**
     * Service PendingIntent for action 8 that carries the new sound state as a boolean extra.
     */
    public static PendingIntent createSoundPlayIntent(Context context, int appWidgetId,
                                                      int appWidgetType, boolean isSoundActive) {
        Intent intent = new Intent(context, getUpdaterClass(appWidgetType));
        intent.setAction("com.drateto.appwidget.action.SOUND_PLAY");
        intent.putExtra("appWidgetId", appWidgetId);
        intent.putExtra("appWidgetType", appWidgetType);
        intent.putExtra("appWidgetAction", 8);
        intent.putExtra("appWidgetSound", isSoundActive);
        if (Build.VERSION.SDK_INT >= 31) {
            // Extras take no part in PendingIntent matching, so FLAG_CANCEL_CURRENT is needed on
            // every version to replace a stored intent whose appWidgetSound value is stale.
            return PendingIntent.getService(context, appWidgetId, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
        }
        return PendingIntent.getService(context, appWidgetId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Constant true, so every branch guarded by this method always runs.
     */
    public static boolean useBackgroundImage() {
        return true;
    }

    /**
     * The view must already have layout params in exact positive pixels; negative values such as
     * MATCH_PARENT would make createBitmap throw. Measuring with EXACTLY specs and calling layout
     * before draw gives the view its size, since a view that was never laid out has zero size and
     * draws nothing.
     */
    public static Bitmap captureViewBitmap(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getLayoutParams().width, view.getLayoutParams().height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        int widthSpec = View.MeasureSpec.makeMeasureSpec(view.getLayoutParams().width, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(view.getLayoutParams().height, View.MeasureSpec.EXACTLY);
        view.measure(widthSpec, heightSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Removes the widget's record from the store the flag selects.
     */
    public static void resetWidget(Context context, int appWidgetId) {
        if (context.getResources().getBoolean(FlagIds.IsMTKWidget)) {
            new FinanceDatabase(context).removeWidget(appWidgetId);
        } else {
            new LegacyWidgetStore(context).removeWidget(appWidgetId);
        }
    }

    /**
     * One-shot RTC alarm 300000 ms (5 minutes) from now that sends action 4 to the given updater
     * class. Plain RTC does not wake a sleeping device, and setting it again with the same
     * PendingIntent replaces the earlier alarm instead of adding one.
     */
    public static void setAlarmCheckAlive(Context context, Class<?> updaterClass) {
        try {
            Intent intent = new Intent(context, updaterClass);
            intent.putExtra("appWidgetAction", 4);
            PendingIntent pendingIntent;
            if (Build.VERSION.SDK_INT >= 31) {
                pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            }
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                    .set(AlarmManager.RTC, System.currentTimeMillis() + 300000L, pendingIntent);
        } catch (Exception e) {
            logError("WidgetHelper.setAlarmCheckAlive exception", e);
        }
    }

    /**
     * nextTradeTime is a delay in milliseconds added to the current time, not an absolute time:
     * 3600000 fires about one hour later. The request code appWidgetId gives each widget its own
     * opening alarm, which cancelAlarmOpening can remove.
     */
    public static void setAlarmOpening(Context context, int appWidgetId,
                                       int appWidgetType, long nextTradeTime) {
        try {
            Intent intent = new Intent(context, getUpdaterClass(appWidgetType));
            intent.setAction("com.drateto.appwidget.action.OPENING");
            intent.putExtra("appWidgetId", appWidgetId);
            intent.putExtra("appWidgetType", appWidgetType);
            intent.putExtra("appWidgetAction", 3);
            PendingIntent pendingIntent;
            if (Build.VERSION.SDK_INT >= 31) {
                pendingIntent = PendingIntent.getService(context, appWidgetId, intent, PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getService(context, appWidgetId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            }
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                    .set(AlarmManager.RTC, System.currentTimeMillis() + nextTradeTime, pendingIntent);
            logInfo("WidgetHelper.setAlarmOpening appWidgetId=" + appWidgetId
                    + " appWidgetType=" + appWidgetType + " nextTradeTime=" + nextTradeTime);
        } catch (Exception e) {
            logError("WidgetHelper.setAlarmOpening exception", e);
        }
    }

    /**
     * The dialog cannot be dismissed with back or an outside tap. A button appears only when its
     * listener is non-null, and its label is ignored otherwise; with both listeners null the
     * dialog has no buttons at all.
     */
    public static void showConfirmDialog(Activity activity, String message,
                                         String positiveLabel, DialogInterface.OnClickListener positiveListener,
                                         String negativeLabel, DialogInterface.OnClickListener negativeListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message)
                .setTitle("提示訊息")
                .setCancelable(false);
        if (positiveListener != null) {
            builder.setPositiveButton(positiveLabel, positiveListener);
        }
        if (negativeListener != null) {
            builder.setNegativeButton(negativeLabel, negativeListener);
        }
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * HMAC-MD5 signature of the data with the key, as lowercase hex when hex is set, else as
     * Base64 (the SDX parameter of the widget quote requests).
     */
    public static String computeSignature(String data, String key, boolean hex) {
        try {
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacMD5");
            mac.init(new javax.crypto.spec.SecretKeySpec(key.getBytes("UTF-8"), "HmacMD5"));
            byte[] digest = mac.doFinal(data.getBytes("UTF-8"));
            // Base64 with NO_WRAP returns the whole value on one line with no trailing newline.
            if (!hex) {
                return android.util.Base64.encodeToString(digest, android.util.Base64.NO_WRAP);
            }
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking with 0xFF stops sign extension: a byte of -1 becomes 255 and prints as
                // "ff", and %02x keeps small values two digits wide, e.g. 10 becomes "0a".
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as a null key or data, yields an empty string instead of an
            // exception.
            return "";
        }
    }
}
