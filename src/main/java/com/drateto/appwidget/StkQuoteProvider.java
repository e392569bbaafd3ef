/*
 * Draws a single-stock home-screen widget and answers the system's widget lifecycle broadcasts.
 * updateWidget builds a fresh RemoteViews on each call: it picks a layout and pixel size by device
 * model, paints the background, swaps the status icon for a progress bar while updating, wires two
 * tap areas, binds quote and chart data, then shows or hides the change lines and pushes the whole
 * view to AppWidgetManager. onUpdate and onDeleted pass each widget id to WidgetHelper with type 2
 * to start or stop service work. showDefaultLayout pushes the bare layout.
 */
package com.drateto.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import app.resources3.DimenRes;
import com.drateto.function.ViewIds;
import com.drateto.function.LayoutRes;
import app.net2.WidgetHelper;

public class StkQuoteProvider extends AppWidgetProvider {
    
    /**
     * Pushes the plain layout as a full update, with no data bound and no click handlers set by
     * this method.
     */
    public static void showDefaultLayout(Context context, int idAppWidget) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), LayoutRes.appwidget_layout);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.updateAppWidget(idAppWidget, remoteViews);
    }
    
    /**
     * isUpdating shows the progress bar in place of the status icon. animateChange lets the change
     * lines appear once, because showing them clears the data's show-line flag, so the next call
     * hides them unless the flag is set again.
     */
    public static void updateWidget(Context context, int idAppWidget, WidgetSTKData data, boolean isUpdating, boolean animateChange) {
        // With null data, nothing is pushed and the widget keeps whatever it showed before.
        if (data == null) {
            return;
        }
        
        RemoteViews remoteViews;
        // Pixel size handed to setRoundBackground, taken from the dimensions that belong to the
        // layout chosen below.
        int layoutWidth = 0;
        int layoutHeight = 0;
        String model = Build.MODEL;
        
        // These devices get their own layout and cell sizes
        if (model.equals("HTC_One_max") || model.equals("LG-D838") || 
            model.equals("E5553") || model.equals("HUAWEI MT7-L09")) {
            remoteViews = new RemoteViews(context.getPackageName(), LayoutRes.stkquote_widget_layout_htc_one_max);
            layoutWidth = context.getResources().getDimensionPixelSize(DimenRes.appwidget_two_cell_width_htc_one_max);
            layoutHeight = context.getResources().getDimensionPixelSize(DimenRes.appwidget_one_cell_height_htc_one_max);
        } else {
            remoteViews = new RemoteViews(context.getPackageName(), LayoutRes.stkquote_widget_layout_new);
            layoutWidth = context.getResources().getDimensionPixelSize(DimenRes.appwidget_two_cell_width);
            layoutHeight = context.getResources().getDimensionPixelSize(DimenRes.appwidget_one_cell_height);
        }
        
        WidgetHelper.setRoundBackground(context, remoteViews, data.getBackground(), layoutWidth, layoutHeight, true);
        
        if (isUpdating) {
            remoteViews.setViewVisibility(ViewIds.progressBar1, View.VISIBLE);
            remoteViews.setViewVisibility(ViewIds.imageView1, View.GONE);
        } else {
            remoteViews.setViewVisibility(ViewIds.progressBar1, View.GONE);
            remoteViews.setViewVisibility(ViewIds.imageView1, View.VISIBLE);
            remoteViews.setImageViewResource(ViewIds.imageView1, data.getStatusIconRes());
        }
        
        // The detail intent may be null, and then this update sets no tap action on the left area.
        PendingIntent pendingIntent = WidgetHelper.createStockDetailIntent(context, idAppWidget, data);
        if (pendingIntent != null) {
            remoteViews.setOnClickPendingIntent(ViewIds.body_left_layout, pendingIntent);
        }
        
        // The right area requests an immediate refresh of this widget id, using the same type 2
        // that onUpdate passes to the service.
        PendingIntent updateIntent = WidgetHelper.createInstantUpdateIntent(context, idAppWidget, 2);
        remoteViews.setOnClickPendingIntent(ViewIds.body_right_layout, updateIntent);
        
        WidgetHelper.bindStockData(context, remoteViews, data);
        WidgetHelper.bindChart(context, remoteViews, data);
        
        // Example: animateChange true with the show-line flag set gives three visible lines and
        // clears the flag, so a second call with the same data sets them INVISIBLE. INVISIBLE
        // rather than GONE keeps their space, so the rest of the layout does not shift.
        if (animateChange && data.isShowLine()) {
            remoteViews.setViewVisibility(ViewIds.price_change_line01, View.VISIBLE);
            remoteViews.setViewVisibility(ViewIds.price_change_line02, View.VISIBLE);
            remoteViews.setViewVisibility(ViewIds.price_change_line03, View.VISIBLE);
            data.setShowLine(false);
        } else {
            remoteViews.setViewVisibility(ViewIds.price_change_line01, View.INVISIBLE);
            remoteViews.setViewVisibility(ViewIds.price_change_line02, View.INVISIBLE);
            remoteViews.setViewVisibility(ViewIds.price_change_line03, View.INVISIBLE);
        }
        
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.updateAppWidget(idAppWidget, remoteViews);
    }
    
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Comma-joined id list used only for the log line. For example, ids 5 and 9 log "5,9,",
        // and a null array logs an empty list.
        StringBuilder sb = new StringBuilder();
        if (appWidgetIds != null) {
            for (int i = 0; i < appWidgetIds.length; i++) {
                sb.append(String.valueOf(appWidgetIds[i]));
                sb.append(",");
                // Ids for which isWidgetAdded is false are still logged but get no service start.
                if (WidgetHelper.isWidgetAdded(context, appWidgetIds[i])) {
                    WidgetHelper.startWidgetService(context, appWidgetIds[i], 2);
                }
            }
        }
        WidgetHelper.logInfo(String.format("StkQuoteProvider.onUpdate appWidgetIds=%s", sb.toString()));
    }
    
    /**
     * Each deleted id is reset first and then passed to checkStopService for type 2. Unlike
     * onUpdate, there is no isWidgetAdded check here.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        StringBuilder sb = new StringBuilder();
        if (appWidgetIds != null) {
            for (int i = 0; i < appWidgetIds.length; i++) {
                sb.append(String.valueOf(appWidgetIds[i]));
                sb.append(",");
                WidgetHelper.resetWidget(context, appWidgetIds[i]);
                WidgetHelper.checkStopService(context, appWidgetIds[i], 2);
            }
        }
        WidgetHelper.logInfo(String.format("StkQuoteProvider.onDeleted appWidgetIds=%s", sb.toString()));
    }
}
