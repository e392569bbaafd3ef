/*
 * Renders the full stock-group widget: a header with group info and refresh, add and list buttons
 * above a scrolling list fed by the service set as its remote adapter. updateWidget picks a layout
 * by device model and attaches the adapter and a per-widget click template. It then sends the
 * current page of stocks in a "PassSTKDataMTK" broadcast before telling the manager the list data
 * changed. A resize stores a row count in the widget's saved settings and, one second later,
 * starts StkGroupUpdater. That stored count decides whether the extra "more" row appears.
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
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;

import app.db.model.ListItem;

import app.settings.FlagIds;
import com.drateto.function.ViewIds;
import com.drateto.function.LayoutRes;
import app.net2.StockGroupData;
import app.net2.StringResourceIds;
import app.net2.WidgetHelper;

public class StkGroupFullProvider extends AppWidgetProvider
{
	private Handler handler;
	/**
	 * Widget type 0 is used for every helper call and update intent from this provider, where the
	 * chart widget uses 3.
	 */
	private final int widgetType;

	/**
	 * Twelve rows of view ids, each in the same column order: row container, name, arrow, price,
	 * change, change percent, three change lines, option name and two extra name views. A column
	 * index therefore picks the same kind of view in any row.
	 */
	private static final int[][] rowViewIds = new int[][] {
			{ViewIds.stkgroup_row01, ViewIds.name01, ViewIds.price_arrow01, ViewIds.price01, ViewIds.price_change01, ViewIds.price_change_percent01, ViewIds.price_change_line01_01,
					ViewIds.price_change_line01_02, ViewIds.price_change_line01_03, ViewIds.optionName01, ViewIds.name011, ViewIds.name012},
			{ViewIds.stkgroup_row02, ViewIds.name02, ViewIds.price_arrow02, ViewIds.price02, ViewIds.price_change02, ViewIds.price_change_percent02, ViewIds.price_change_line02_01,
					ViewIds.price_change_line02_02, ViewIds.price_change_line02_03, ViewIds.optionName02, ViewIds.name021, ViewIds.name022},
			{ViewIds.stkgroup_row03, ViewIds.name03, ViewIds.price_arrow03, ViewIds.price03, ViewIds.price_change03, ViewIds.price_change_percent03, ViewIds.price_change_line03_01,
					ViewIds.price_change_line03_02, ViewIds.price_change_line03_03, ViewIds.optionName03, ViewIds.name031, ViewIds.name032},
			{ViewIds.stkgroup_row04, ViewIds.name04, ViewIds.price_arrow04, ViewIds.price04, ViewIds.price_change04, ViewIds.price_change_percent04, ViewIds.price_change_line04_01,
					ViewIds.price_change_line04_02, ViewIds.price_change_line04_03, ViewIds.optionName04, ViewIds.name041, ViewIds.name042},
			{ViewIds.stkgroup_row05, ViewIds.name05, ViewIds.price_arrow05, ViewIds.price05, ViewIds.price_change05, ViewIds.price_change_percent05, ViewIds.price_change_line05_01,
					ViewIds.price_change_line05_02, ViewIds.price_change_line05_03, ViewIds.optionName05, ViewIds.name051, ViewIds.name052},
			{ViewIds.stkgroup_row06, ViewIds.name06, ViewIds.price_arrow06, ViewIds.price06, ViewIds.price_change06, ViewIds.price_change_percent06, ViewIds.price_change_line06_01,
					ViewIds.price_change_line06_02, ViewIds.price_change_line06_03, ViewIds.optionName06, ViewIds.name061, ViewIds.name062},
			{ViewIds.stkgroup_row07, ViewIds.name07, ViewIds.price_arrow07, ViewIds.price07, ViewIds.price_change07, ViewIds.price_change_percent07, ViewIds.price_change_line07_01,
					ViewIds.price_change_line07_02, ViewIds.price_change_line07_03, ViewIds.optionName07, ViewIds.name071, ViewIds.name072},
			{ViewIds.stkgroup_row08, ViewIds.name08, ViewIds.price_arrow08, ViewIds.price08, ViewIds.price_change08, ViewIds.price_change_percent08, ViewIds.price_change_line08_01,
					ViewIds.price_change_line08_02, ViewIds.price_change_line08_03, ViewIds.optionName08, ViewIds.name081, ViewIds.name082},
			{ViewIds.stkgroup_row09, ViewIds.name09, ViewIds.price_arrow09, ViewIds.price09, ViewIds.price_change09, ViewIds.price_change_percent09, ViewIds.price_change_line09_01,
					ViewIds.price_change_line09_02, ViewIds.price_change_line09_03, ViewIds.optionName09, ViewIds.name091, ViewIds.name092},
			{ViewIds.stkgroup_row10, ViewIds.name10, ViewIds.price_arrow10, ViewIds.price10, ViewIds.price_change10, ViewIds.price_change_percent10, ViewIds.price_change_line10_01,
					ViewIds.price_change_line10_02, ViewIds.price_change_line10_03, ViewIds.optionName10, ViewIds.name0101, ViewIds.name0102},
			{ViewIds.stkgroup_row11, ViewIds.name11, ViewIds.price_arrow11, ViewIds.price11, ViewIds.price_change11, ViewIds.price_change_percent11, ViewIds.price_change_line11_01,
					ViewIds.price_change_line11_02, ViewIds.price_change_line11_03, ViewIds.optionName11, ViewIds.name0111, ViewIds.name0112},
			{ViewIds.stkgroup_row12, ViewIds.name12, ViewIds.price_arrow12, ViewIds.price12, ViewIds.price_change12, ViewIds.price_change_percent12, ViewIds.price_change_line12_01,
					ViewIds.price_change_line12_02, ViewIds.price_change_line12_03, ViewIds.optionName12, ViewIds.name0121, ViewIds.name0122}};

	public StkGroupFullProvider()
	{
		super();
		widgetType = 0;
		// Starts a full refresh of the widget once a resize has settled
		handler = new Handler(new Handler.Callback()
		{
			@Override
			public boolean handleMessage(Message msg)
			{
				// Only message 0 is handled; it carries the Context in obj and the widget id in
				// arg1. Other queued copies are removed first, so a burst of resize messages
				// waiting in this handler ends in one refresh.
				if (msg.what == 0)
				{
					handler.removeMessages(0);
					Intent myIntent = new Intent((Context) msg.obj, StkGroupUpdater.class);
					myIntent.setAction("com.drateto.easy.appwidget.action.INSTANT_UPDATE");
					myIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, Integer.valueOf(msg.arg1));
					myIntent.putExtra("appWidgetType", widgetType);
					myIntent.putExtra("appWidgetAction", 6);
					// From Android O on, a background app must use startForegroundService, and the
					// started service then has to call startForeground promptly; older versions
					// use plain startService.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
					{
						((Context) msg.obj).startForegroundService(myIntent);
					}
					else
					{
						((Context) msg.obj).startService(myIntent);
					}
					return true;
				}
				return false;
			}
		});
	}

	public static void showPlaceholder(Context context, int widgetId)
	{
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), LayoutRes.appwidget_layout);
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		manager.updateAppWidget(widgetId, remoteViews);
	}

	// Number of list rows that fit into the given minimum widget height
	private static int rowsForHeight(int height)
	{
		// Example: for height 200 the loop stops at row 3 (80*3-30 = 210 is not below 200) and
		// returns 2. Height 250 runs to row 4 and returns 3. Any height up to 130, including 0,
		// returns 1, and only heights above 210 yield 3 or more.
		int row = 2;
		while ((80 * row - 30) < height)
		{
			row++;
		}
		return row - 1;
	}

	public static void updateWidget(Context context, int appWidgetId, StockGroupData data, boolean showProgress, boolean showLine)
	{
		if (data == null)
		{
			return;
		}
		
		String deviceName = android.os.Build.MODEL;
		RemoteViews remoteViews;
		// Putting the intent's own URI into its data makes the adapter intent differ per widget
		// id, because intent equality ignores extras; without it, widgets could share one list
		// factory.
		Intent serviceIntent = new Intent(context, MyMTKWidgetService.class);
		serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));
		
		if(deviceName.equals("HTC_One_max"))
		{
			remoteViews = new RemoteViews(context.getPackageName(), LayoutRes.stkgroupfull_widget_layout_htc_one_max_newv2);
		}
		else if(deviceName.equals("LG-D838") || deviceName.equals("E5553") || deviceName.equals("HUAWEI MT7-L09"))
		{
			remoteViews = new RemoteViews(context.getPackageName(), LayoutRes.stkgroupfll_widget_fivecolumn_layout);
		}
		else
		{
			remoteViews = new RemoteViews(context.getPackageName(), LayoutRes.new_stkgroupfull_widget_layout_v2);
		}
		// Unlike the chart widget, no cell sizes are passed here: -1 for both, with false.
		WidgetHelper.setRoundBackground(context, remoteViews, data.getCategory(), -1, -1, false);
		// The header and the "more" row each have a progress bar and a refresh icon; they swap
		// together, with GONE freeing the space for the visible view.
		if (showProgress)
		{
			remoteViews.setViewVisibility(ViewIds.progressBar1, View.VISIBLE);
			remoteViews.setViewVisibility(ViewIds.refresh, View.GONE);
			remoteViews.setViewVisibility(ViewIds.outside_more_progressBar1, View.VISIBLE);
			remoteViews.setViewVisibility(ViewIds.outside_more_refresh, View.GONE);
		}
		else
		{
			remoteViews.setViewVisibility(ViewIds.progressBar1, View.GONE);
			remoteViews.setViewVisibility(ViewIds.refresh, View.VISIBLE);
			remoteViews.setViewVisibility(ViewIds.outside_more_progressBar1, View.GONE);
			remoteViews.setViewVisibility(ViewIds.outside_more_refresh, View.VISIBLE);
		}
		// List rows are produced by the service behind this adapter intent, not by this method.
		remoteViews.setRemoteAdapter(ViewIds.stkgrouplistview, serviceIntent);
		remoteViews.setOnClickPendingIntent(ViewIds.topLefttouchLayout, WidgetHelper.createNewGroupListIntent(context, appWidgetId, data));
		remoteViews.setOnClickPendingIntent(ViewIds.toprefreshLayout, WidgetHelper.createInstantUpdateAnotherIntent(context, appWidgetId, 0));
		remoteViews.setOnClickPendingIntent(ViewIds.topaddgroupLayout, WidgetHelper.createAddCustomIntent(context, appWidgetId, data));
		WidgetHelper.bindGroupInfo(context, remoteViews, data);
		int itemCount = data.getStockCount();

		WidgetSTKData[] WidgetSTKDatas = new WidgetSTKData[itemCount];

		int pageOffset = data.getPageOffset();
		// Copies the page into an array the size of the stock count, shifted by the page offset;
		// slots whose source index reaches the count stay null. Example: with 5 stocks and offset
		// 2, slots 0 to 2 get stocks 2 to 4, and slots 3 and 4 stay null.
		for (int i = 0, j = pageOffset; i < itemCount; i++, j++)
		{
			WidgetSTKData info = null;
			if (j < itemCount)
			{
				info = data.getStock(j);
			}

			if (info != null)
			{
				WidgetSTKDatas[i] = info;
			}
		}

		ListItem settings = WidgetHelper.getWidgetSettings(context, appWidgetId);

		// The saved version field holds the row count from rowsForHeight, so the "more" row shows
		// only when the widget fits 3 or more rows, that is, a minimum height above 210.
		if (settings.getVersion() >= 3)
		{
			remoteViews.setViewVisibility(ViewIds.outside_more_row, View.VISIBLE);
		}
		else
		{
			remoteViews.setViewVisibility(ViewIds.outside_more_row, View.GONE);
		}

		// The click handler is attached even while the row is hidden; it requests an instant
		// update for type 0.
		remoteViews.setOnClickPendingIntent(ViewIds.outside_more_row, WidgetHelper.createInstantUpdateIntent(context, appWidgetId, 0));
		Intent pendingIntent_template;
		
		// A boolean resource picks the detail screen for list taps. The MTK variant opens an
		// activity named by a string resource and passes the group as JSON plus its name. The
		// other variant opens STKDetailActivity with only the group name.
		if(context.getResources().getBoolean(FlagIds.IsMTKWidget))
		{
			pendingIntent_template = new Intent();
			pendingIntent_template.setClassName(context.getPackageName(),context.getPackageName() + "." + context.getString(StringResourceIds.app_activity));
			pendingIntent_template.setAction("com.drateto.appwidget.action.NEW_STK_DETAIL");
			pendingIntent_template.putExtra("Action", "com.drateto.appwidget.action.NEW_STK_DETAIL");
			pendingIntent_template.putExtra("stkData", WidgetHelper.buildStockJson(data));
			pendingIntent_template.putExtra("EventType", "StockDetail");
			pendingIntent_template.putExtra("gid", data.getGroupName());
			pendingIntent_template.putExtra("newWidgetToDetail", true);
		}
		else{
			pendingIntent_template = new Intent();
			pendingIntent_template.setClassName(context.getPackageName(),context.getPackageName() +".STKDetailActivity");
			pendingIntent_template.setAction("com.drateto.appwidget.action.STK_DETAIL");
			pendingIntent_template.putExtra("GroupPos", data.getGroupName());
		}
		PendingIntent pendingIntent;
		// From Android S on, a PendingIntent must declare its mutability, and the list template
		// needs FLAG_MUTABLE so each row's fill-in intent can be merged into it. The widget id as
		// request code keeps one pending intent per widget, and FLAG_UPDATE_CURRENT refreshes its
		// extras on every call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
		{
			pendingIntent = PendingIntent.getActivity(context, appWidgetId, pendingIntent_template, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		}
		else
		{
			pendingIntent = PendingIntent.getActivity(context, appWidgetId, pendingIntent_template, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		remoteViews.setPendingIntentTemplate(ViewIds.stkgrouplistview, pendingIntent);

		// The stock page and display flags go out as a broadcast. The array travels as
		// Parcelables, so WidgetSTKData has to implement Parcelable. Here listViewUpdateShow is
		// always false and Widget_Type is always 0.
		Intent intent = new Intent("PassSTKDataMTK");
		Bundle mBundle = new Bundle();
		mBundle.putParcelableArray("WidgetSTKDatas", WidgetSTKDatas);
		mBundle.putBoolean("showLine", showLine);
		mBundle.putString("updateTime", data.getUpdateTime());
		mBundle.putInt("Widget_Type", 0);
		mBundle.putString("groupPos", data.getGroupName());
		mBundle.putBoolean("showProgress", showProgress);
		mBundle.putBoolean("listViewUpdateShow", false);
		mBundle.putInt("appWidgetId", appWidgetId);

		intent.putExtra("WidgetBundle", mBundle);
		context.sendBroadcast(intent);
		
		// The full view is pushed first; the list is then told its data changed, which makes its
		// factory reload the rows.
		AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
		widgetManager.updateAppWidget(appWidgetId, remoteViews);
		widgetManager.notifyAppWidgetViewDataChanged(appWidgetId, ViewIds.stkgrouplistview);
	}

	@Override
	public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions)
	{
		super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
		// Only the minimum height, which the platform gives in dp, is used, to work out the row
		// count.
		Bundle bundle = appWidgetManager.getAppWidgetOptions(appWidgetId);
		int minHeight = bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
		bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
		bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
		bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);

		int row = rowsForHeight(minHeight);
		ListItem settings = WidgetHelper.getWidgetSettings(context, appWidgetId);
		// The row count goes into the settings' version field, where updateWidget reads it back;
		// the refresh message is posted 1000 ms later.
		settings.setVersion(row);
		WidgetHelper.saveWidgetConfig(context, appWidgetId, settings);
		Message msg = new Message();
		msg.what = 0;
		msg.arg1 = appWidgetId;
		msg.obj = context;
		handler.sendMessageDelayed(msg, 1000);

	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds)
	{
		// Same loop as the chart provider, but the service check is for type 0.
		StringBuilder builder = new StringBuilder();
		if (appWidgetIds != null)
		{
			for (int appWidgetId : appWidgetIds)
			{
				builder.append(String.valueOf(appWidgetId));
				builder.append(",");
				WidgetHelper.resetWidget(context, appWidgetId);
				WidgetHelper.checkStopService(context, appWidgetId, widgetType);
			}
		}
		WidgetHelper.logInfo("StkGroupFullProvider.onDeleted appWidgetIds=" + builder.toString());
	}


	@Override
	public void onEnabled(Context context)
	{
		super.onEnabled(context);
	}


	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		StringBuilder builder = new StringBuilder();
		if (appWidgetIds != null)
		{
			for (int appWidgetId : appWidgetIds)
			{
				builder.append(String.valueOf(appWidgetId));
				builder.append(",");
				// Only widgets that WidgetHelper reports as added start the update service for
				// type 0.
				if (WidgetHelper.isWidgetAdded(context, appWidgetId))
				{
					WidgetHelper.startWidgetService(context, appWidgetId, widgetType);
				}
			}
		}
		WidgetHelper.logInfo("StkGroupFullProvider.onUpdate appWidgetIds=" + builder.toString());
	}
}
