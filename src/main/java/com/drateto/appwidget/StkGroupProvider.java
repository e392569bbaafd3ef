/*
 * Keeps a home-screen stock group widget in sync with its data. onUpdate asks WidgetHelper to
 * start the widget service for each added widget, and onDeleted resets each removed widget and
 * checks whether the service should stop. The static updateWidgetData builds the full view state:
 * background, loading indicator, click targets, header info, and a list backed by
 * MyMTKWidgetService. It also gathers the current page of stock entries into an array and
 * broadcasts it before pushing the views. updateWidgetLayout puts a widget back to the base
 * layout.
 */
package com.drateto.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import app.resources3.DimenRes;
import com.drateto.function.ViewIds;
import com.drateto.function.LayoutRes;
import app.net2.StringResourceIds;
import app.net2.StockGroupData;
import app.net2.WidgetHelper;

public class StkGroupProvider extends AppWidgetProvider {
	private static final int[][] stockRowIds = {
			{
				ViewIds.stkgroup_row01,
					ViewIds.name01,
					ViewIds.price_arrow01,
					ViewIds.price01,
					ViewIds.price_change01,
					ViewIds.price_change_percent01,
					ViewIds.price_change_line01_01,
					ViewIds.price_change_line01_02,
					ViewIds.price_change_line01_03,
					ViewIds.optionName01,
					ViewIds.name011,
					ViewIds.name012
			},
			{
				ViewIds.stkgroup_row02,
					ViewIds.name02,
					ViewIds.price_arrow02,
					ViewIds.price02,
					ViewIds.price_change02,
					ViewIds.price_change_percent02,
					ViewIds.price_change_line02_01,
					ViewIds.price_change_line02_02,
					ViewIds.price_change_line02_03,
					ViewIds.optionName02,
					ViewIds.name021,
					ViewIds.name022
			},
			{
				ViewIds.stkgroup_row03,
					ViewIds.name03,
					ViewIds.price_arrow03,
					ViewIds.price03,
					ViewIds.price_change03,
					ViewIds.price_change_percent03,
					ViewIds.price_change_line03_01,
					ViewIds.price_change_line03_02,
					ViewIds.price_change_line03_03,
					ViewIds.optionName03,
					ViewIds.name031,
					ViewIds.name032
			},
			{
				ViewIds.stkgroup_row04,
					ViewIds.name04,
					ViewIds.price_arrow04,
					ViewIds.price04,
					ViewIds.price_change04,
					ViewIds.price_change_percent04,
					ViewIds.price_change_line04_01,
					ViewIds.price_change_line04_02,
					ViewIds.price_change_line04_03,
					ViewIds.optionName04,
					ViewIds.name041,
					ViewIds.name042
			}
	};
	
	/**
	 * Starts the widget service for every given widget that has been added.
	 * 
	 * @param context
	 *            The Context in which this receiver is running.
	 * @param appWidgetManager
	 *            The AppWidgetManager of this context.
	 * @param appWidgetIds
	 *            The appWidgetIds for which an update is needed.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		// The ids are collected only for the log line at the end, as comma-separated text with a
		// trailing comma; for example, ids {3, 7} log as "3,7,". A null array logs an empty list.
		StringBuilder id = new StringBuilder();
		if (appWidgetIds != null) {
			for (int appWidgetId : appWidgetIds) {
				id.append(String.valueOf(appWidgetId)).append(",");
				// check widget is added before create widget.
				if (WidgetHelper.isWidgetAdded(context, appWidgetId)) {
					// Widgets that WidgetHelper does not report as added get no service start, but
					// they still appear in the log.
					WidgetHelper.startWidgetService(context, appWidgetId, 1);
				}
			}
		}
		WidgetHelper.logInfo("StkGroupProvider.onUpdate appWidgetIds="
				+ id.toString());
	}
	
	/**
	 * Resets the appwidget to its base layout.
	 * 
	 */
	public static void updateWidgetLayout(Context context, int appWidgetId) {
		// This replaces the whole view hierarchy, so the adapter, click intents and images set by
		// updateWidgetData are dropped until the next data update.
		RemoteViews views = new RemoteViews(context.getPackageName(),
				LayoutRes.appwidget_layout);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		appWidgetManager.updateAppWidget(appWidgetId, views);
	}
	
	/**
	 * This method is called to update the appwidget.
	 * 
	 */
	public static void updateWidgetData(Context context, int appWidgetId,
			StockGroupData stockGroupData, boolean isLoading, boolean isOpenLastWidget) {
		// With null data the widget is left untouched: no views are pushed and no broadcast is
		// sent.
		if (stockGroupData == null) {
			return;
		}
		// Create the custom widget views
		String hardwareModel = Build.MODEL;
		Intent intent = new Intent(context, MyMTKWidgetService.class);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		// Intent equality ignores extras, so writing the intent into its own data URI keeps each
		// widget's adapter intent distinct; without it, widgets could share one list factory.
		intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
		RemoteViews views;
		int width, height;
		// Both branches inflate the same layout; only the pixel size passed to the round
		// background differs for this device model.
		if (hardwareModel.equals("HTC_One_max")) {
			views = new RemoteViews(context.getPackageName(),
					LayoutRes.stkgroup_mtk_widget_layout_v2);
			width = context.getResources().getDimensionPixelSize(DimenRes.appwidget_four_cell_width_htc_one_max);
			height = context.getResources().getDimensionPixelSize(DimenRes.appwidget_two_cell_height_htc_one_max);
		} else {
			views = new RemoteViews(context.getPackageName(),
					LayoutRes.stkgroup_mtk_widget_layout_v2);
			width = context.getResources().getDimensionPixelSize(DimenRes.appwidget_four_cell_width);
			height = context.getResources().getDimensionPixelSize(DimenRes.appwidget_two_cell_height);
		}
		int groupCategory = stockGroupData.getCategory();
		WidgetHelper.setRoundBackground(context, views, groupCategory,
				width, height, true);
		// The progress bar and the status image are mutually exclusive: while loading, the image
		// is hidden; otherwise getStatus supplies its drawable resource.
		if (isLoading) {
			views.setViewVisibility(ViewIds.progressBar1, View.VISIBLE);
			views.setViewVisibility(ViewIds.imageView1, View.GONE);
		} else {
			views.setViewVisibility(ViewIds.progressBar1, View.GONE);
			views.setViewVisibility(ViewIds.imageView1, View.VISIBLE);
			views.setImageViewResource(ViewIds.imageView1,
					stockGroupData.getStatus());
		}
		views.setRemoteAdapter(appWidgetId, ViewIds.stkgrouplistview, intent);

		PendingIntent newPendingIntent = WidgetHelper.createNewGroupListIntent(context,
				appWidgetId, stockGroupData);
		views.setOnClickPendingIntent(ViewIds.body_top_layout, newPendingIntent);
		
		PendingIntent pendingIntent = WidgetHelper.createInstantUpdateIntent(
				context, appWidgetId, 1);
		views.setOnClickPendingIntent(ViewIds.refresh, pendingIntent);
		// bindIndexData runs only when a first stock exists; an empty group still has its group
		// info bound.
		WidgetSTKData indexSTK = stockGroupData.getFirstStockData();
		if (indexSTK != null) {
			WidgetHelper.bindIndexData(context, views, indexSTK);
		}
		WidgetHelper.bindGroupInfo(context, views, stockGroupData);

		int stockCount = stockGroupData.getStockCount();

		// The array length equals the stock count, and any slot the loop does not fill stays null.
		WidgetSTKData[] widgetSTKDatas = new WidgetSTKData[stockCount];

		int beginPage = stockGroupData.getPageOffset();

		// Slot i takes stock beginPage+i, and an index at or past stockCount leaves the slot null;
		// for example, with stockCount 5 and offset 2, slots 0–2 get stocks 2, 3 and 4, while
		// slots 3 and 4 stay null.
		for (int i = 0; i < stockCount; i++) {
			int pageOffsetIdx = (beginPage + i);
			WidgetSTKData data = null;
			if (pageOffsetIdx < stockCount) {
				data = stockGroupData.getStock(pageOffsetIdx);
			}
			if (data != null) {
				widgetSTKDatas[i] = data;
			}
		}
		Intent clickIntent = new Intent();
		// The target activity's class name is the package name plus a string resource, and the
		// action and extras mark the launch as a stock detail request coming from the widget.
		clickIntent.setClassName(context.getPackageName(), context.getPackageName()+"."+context.getString(StringResourceIds.app_activity));
		clickIntent.setAction("com.drateto.appwidget.action.STK_DETAIL");
		clickIntent.putExtra("EventType", "StockDetail");
		clickIntent.putExtra("newWidgetToDetail", true);
		PendingIntent pendingIntent_clickIntent;
		// From API 31 on, a PendingIntent must declare its mutability; this branch declares it
		// mutable so the rows' fill-in intents can be merged, and older versions update the extras
		// of an existing matching intent instead.
		if(Build.VERSION.SDK_INT>=31){
			// The request code is the widget id, so each widget keeps its own PendingIntent;
			// FLAG_UPDATE_CURRENT lets a later call for the same widget replace the extras.
			pendingIntent_clickIntent = PendingIntent.getActivity(context, appWidgetId, clickIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		} else {
			pendingIntent_clickIntent = PendingIntent.getActivity(context, appWidgetId, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		// Each list row's click fill-in intent is merged into this template, so the rows need no
		// PendingIntent of their own.
		views.setPendingIntentTemplate(ViewIds.stkgrouplistview, pendingIntent_clickIntent);

		//send STK data to MTK driver (MyMTKWidgetService's rows read them from its "WidgetBundle")
		Intent sendIntent = new Intent("PassSTKDataMTK");
		Bundle widgetBundle = new Bundle();
		widgetBundle.putParcelableArray("WidgetSTKDatas", widgetSTKDatas);
		widgetBundle.putBoolean("showLine", isOpenLastWidget);	//for mtk side
		widgetBundle.putInt("appWidgetId", appWidgetId);
		sendIntent.putExtra("WidgetBundle", widgetBundle);
		// Only receivers holding the named permission get this broadcast, and it goes out before
		// the views are pushed to the widget manager.
		context.sendBroadcast(sendIntent, "permission.PassSTKDataMTK");

		// Instruct the widget manager to update the widget
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		appWidgetManager.updateAppWidget(appWidgetId, views);
		// updateAppWidget alone does not refresh a collection; this call makes the list's factory
		// reload so the rows pick up the new data.
		appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, ViewIds.stkgrouplistview);
	}
	
	/**
	 * Hook to receive broadcasts when widgets are removed.
	 * 
	 * @param context
	 *            The context in which the receiver is running.
	 * @param appWidgetIds
	 *            The appwidgetIds of the widgets that were removed.
	 */
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		// Uses the same comma-separated logging as onUpdate.
		StringBuilder id = new StringBuilder();
		if (appWidgetIds != null) {
			for (int appWidgetId : appWidgetIds) {
				id.append(String.valueOf(appWidgetId)).append(",");
				// Each removed widget is reset first, and then checkStopService decides on the
				// service for that id.
				WidgetHelper.resetWidget(context, appWidgetId);
				WidgetHelper.checkStopService(context, appWidgetId, 1);
			}
		}
		WidgetHelper.logInfo("StkGroupProvider.onDeleted appWidgetIds="
				+ id.toString());
	}
}
