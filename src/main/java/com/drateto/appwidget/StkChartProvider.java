/*
 * Builds the single-stock chart widget's RemoteViews from a WidgetSTKData snapshot and pushes it
 * to the AppWidgetManager, either as a plain chart or with a sound toggle. Both variants pick a
 * layout and background size by device model, swap the progress bar and status icon, and wire
 * click intents. WidgetHelper then fills in the quote text and chart, and the price-change lines
 * are shown for one update only. The provider callbacks start or stop the widget service through
 * WidgetHelper, passing widget type 3, the same type the update intents carry.
 */
package com.drateto.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import app.resources3.DimenRes;
import com.drateto.function.ViewIds;
import com.drateto.function.LayoutRes;
import app.net2.WidgetHelper;


public class StkChartProvider extends AppWidgetProvider
{


	/**
	 * Replaces the widget's whole view with the generic layout, which has no stock data and no
	 * click handlers.
	 */
	public static void showPlaceholder(Context context, int widgetId)
	{
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), LayoutRes.appwidget_layout);
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		manager.updateAppWidget(widgetId, remoteViews);
	}

	public static void updateWidget(Context context, int appWidgetId, WidgetSTKData data, boolean showProgress, boolean showPriceLine)
	{
		
		// With no data the method returns before updateAppWidget is called, so the widget keeps
		// whatever it last showed.
		if (data == null)
		{
			return;
		}

		String deviceName = android.os.Build.MODEL;
		RemoteViews remoteViews;
		int offsetSizeInDp;
		int appWidget_Height;
		
		// These devices need their own layout and cell sizes
		if(deviceName.equals("HTC_One_max") || 
								 deviceName.equals("LG-D838") || 
								 deviceName.equals("E5553") || deviceName.equals("HUAWEI MT7-L09"))
		{
			remoteViews = new RemoteViews(context.getPackageName(), LayoutRes.stkchart_widget_layout_htc_one_max);
			// getDimensionPixelSize converts the dimension resource to whole pixels, so both sizes
			// handed to setRoundBackground are pixel values.
			offsetSizeInDp = context.getResources().getDimensionPixelSize(DimenRes.appwidget_four_cell_width_htc_one_max);
			appWidget_Height  = context.getResources().getDimensionPixelSize(DimenRes.appwidget_one_cell_height_htc_one_max);
		}
		else
		{
			remoteViews = new RemoteViews(context.getPackageName(), LayoutRes.stkchart_widget_layout);
			offsetSizeInDp = context.getResources().getDimensionPixelSize(DimenRes.appwidget_four_cell_width);
			appWidget_Height  = context.getResources().getDimensionPixelSize(DimenRes.appwidget_one_cell_height);
		}
		
		WidgetHelper.setRoundBackground(context, remoteViews, data.getBackground(), offsetSizeInDp, appWidget_Height, true);
		
		// The progress bar and status icon take turns: GONE removes the hidden one from layout so
		// the visible one takes its place, and the icon resource is set only when the icon is
		// shown.
		if (showProgress)
		{
			remoteViews.setViewVisibility(ViewIds.progressBar1, View.VISIBLE);
			remoteViews.setViewVisibility(ViewIds.imageView1, View.GONE);
		}
		else
		{
			remoteViews.setViewVisibility(ViewIds.progressBar1, View.GONE);
			remoteViews.setViewVisibility(ViewIds.imageView1, View.VISIBLE);
			remoteViews.setImageViewResource(ViewIds.imageView1, data.getStatusIconRes());
		}

		PendingIntent pendingIntent = WidgetHelper.createStockDetailIntent(context, appWidgetId, data);
		// createStockDetailIntent may return null; body_left_layout then gets no click handler at
		// all, since the RemoteViews is built fresh on each call.
		if (pendingIntent != null)
		{
			remoteViews.setOnClickPendingIntent(ViewIds.body_left_layout, pendingIntent);
		}

		// One instant-update intent for widget type 3 is shared by the left progress area and the
		// right body, so a tap on either asks for the same refresh.
		pendingIntent = WidgetHelper.createInstantUpdateIntent(context, appWidgetId, 3);
		remoteViews.setOnClickPendingIntent(ViewIds.body_left_progressbar_layout, pendingIntent);
		remoteViews.setOnClickPendingIntent(ViewIds.body_right_layout, pendingIntent);

		// Quote fields and the chart are written by WidgetHelper into the same remoteViews before
		// it is pushed below.
		WidgetHelper.bindStockData(context, remoteViews, data);

		WidgetHelper.bindChart(context, remoteViews, data);


		// The three change lines are a one-shot highlight. They become visible only when
		// showPriceLine and the data's flag are both true, and the flag is then cleared on the
		// data object. Example: the first call shows them; a second call with the same object and
		// showPriceLine still true finds the flag false and sets INVISIBLE. INVISIBLE, unlike
		// GONE, keeps their space, so the rest of the layout does not shift.
		if (showPriceLine)
		{
			if (data.isShowLine() == true)
			{
				remoteViews.setViewVisibility(ViewIds.price_change_line01, View.VISIBLE);
				remoteViews.setViewVisibility(ViewIds.price_change_line02, View.VISIBLE);
				remoteViews.setViewVisibility(ViewIds.price_change_line03, View.VISIBLE);

				data.setShowLine(false);
			}
			else
			{
				remoteViews.setViewVisibility(ViewIds.price_change_line01, View.INVISIBLE);
				remoteViews.setViewVisibility(ViewIds.price_change_line02, View.INVISIBLE);
				remoteViews.setViewVisibility(ViewIds.price_change_line03, View.INVISIBLE);
			}
		}
		else{
			remoteViews.setViewVisibility(ViewIds.price_change_line01, View.INVISIBLE);
			remoteViews.setViewVisibility(ViewIds.price_change_line02, View.INVISIBLE);
			remoteViews.setViewVisibility(ViewIds.price_change_line03, View.INVISIBLE);
		}
		// updateAppWidget replaces the widget's full view with this RemoteViews, which is why
		// every visibility above is set on each call.
		AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
		widgetManager.updateAppWidget(appWidgetId, remoteViews);
	}
	
	/**
	 * Follows the same flow as updateWidget and adds a sound toggle, but splits devices
	 * differently. Only HTC_One_max gets the HTC layout. The other three listed models get the
	 * five-column layout and width with the standard cell height.
	 */
	public static void updateSoundWidget(Context context, int appWidgetId, WidgetSTKData data, boolean showProgress, boolean showPriceLine, boolean soundOn)
	{
		if (data == null)
		{
			return;
		}

		String deviceName = android.os.Build.MODEL;
		RemoteViews remoteViews;
		int offsetSizeInDp;
		int appWidget_Height;
		
		if(deviceName.equals("HTC_One_max"))
		{
			remoteViews = new RemoteViews(context.getPackageName(), LayoutRes.stkchart_widget_layout_htc_one_max_newv2);
			offsetSizeInDp = context.getResources().getDimensionPixelSize(DimenRes.appwidget_four_cell_width_htc_one_max);
			appWidget_Height  = context.getResources().getDimensionPixelSize(DimenRes.appwidget_one_cell_height_htc_one_max);
		}
		else if(deviceName.equals("LG-D838") || deviceName.equals("E5553") || deviceName.equals("HUAWEI MT7-L09"))
		{
			remoteViews = new RemoteViews(context.getPackageName(), LayoutRes.stkquote_widget__fivecolumn_layout);
			offsetSizeInDp = context.getResources().getDimensionPixelSize(DimenRes.appwidget_fivecolumn_four_cell_width);
			appWidget_Height  = context.getResources().getDimensionPixelSize(DimenRes.appwidget_one_cell_height);
		}
		else
		{
			remoteViews = new RemoteViews(context.getPackageName(), LayoutRes.stkchart_sound_widget_layout);
			offsetSizeInDp = context.getResources().getDimensionPixelSize(DimenRes.appwidget_sound_four_cell_width);
			appWidget_Height  = context.getResources().getDimensionPixelSize(DimenRes.appwidget_one_cell_height);
		}
		
		WidgetHelper.setRoundBackground(context, remoteViews, data.getBackground(), offsetSizeInDp, appWidget_Height, true);
		if (showProgress)
		{
			remoteViews.setViewVisibility(ViewIds.progressBar1, View.VISIBLE);
			remoteViews.setViewVisibility(ViewIds.imageView1, View.GONE);
		}
		else
		{
			remoteViews.setViewVisibility(ViewIds.progressBar1, View.GONE);
			remoteViews.setViewVisibility(ViewIds.imageView1, View.VISIBLE);
			remoteViews.setImageViewResource(ViewIds.imageView1, data.getStatusIconRes());
		}
		
		
		// soundOn is copied onto the data object and the matching voice icon is shown; in both
		// branches the play-area click intent is built from the current state.
		if(soundOn)
		{
			data.soundOn = soundOn;
			remoteViews.setViewVisibility(ViewIds.voice_open, View.VISIBLE);
			remoteViews.setViewVisibility(ViewIds.voice_off, View.GONE);
			remoteViews.setOnClickPendingIntent(ViewIds.the_soundplay_layout, WidgetHelper.createSoundPlayIntent(context, appWidgetId, 3, soundOn));
		}
		else
		{
			data.soundOn = soundOn;
			remoteViews.setViewVisibility(ViewIds.voice_open, View.GONE);
			remoteViews.setViewVisibility(ViewIds.voice_off, View.VISIBLE);
			remoteViews.setOnClickPendingIntent(ViewIds.the_soundplay_layout, WidgetHelper.createSoundPlayIntent(context, appWidgetId, 3, soundOn));
		}

		PendingIntent pendingIntent = WidgetHelper.createStockDetailIntent(context, appWidgetId, data);
		if (pendingIntent != null)
		{
			remoteViews.setOnClickPendingIntent(ViewIds.body_left_layout, pendingIntent);
		}

		pendingIntent = WidgetHelper.createInstantUpdateIntent(context, appWidgetId, 3);
		remoteViews.setOnClickPendingIntent(ViewIds.body_left_progressbar_layout, pendingIntent);
		remoteViews.setOnClickPendingIntent(ViewIds.body_right_layout, pendingIntent);

		WidgetHelper.bindStockData(context, remoteViews, data);

		WidgetHelper.bindChart(context, remoteViews, data);

		
		if (showPriceLine)
		{
			if (data.isShowLine() == true)
			{
				remoteViews.setViewVisibility(ViewIds.price_change_line01, View.VISIBLE);
				remoteViews.setViewVisibility(ViewIds.price_change_line02, View.VISIBLE);
				remoteViews.setViewVisibility(ViewIds.price_change_line03, View.VISIBLE);

				data.setShowLine(false);
			}
			else
			{
				remoteViews.setViewVisibility(ViewIds.price_change_line01, View.INVISIBLE);
				remoteViews.setViewVisibility(ViewIds.price_change_line02, View.INVISIBLE);
				remoteViews.setViewVisibility(ViewIds.price_change_line03, View.INVISIBLE);
			}
		}
		else{
			remoteViews.setViewVisibility(ViewIds.price_change_line01, View.INVISIBLE);
			remoteViews.setViewVisibility(ViewIds.price_change_line02, View.INVISIBLE);
			remoteViews.setViewVisibility(ViewIds.price_change_line03, View.INVISIBLE);
		}
		AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
		widgetManager.updateAppWidget(appWidgetId, remoteViews);
		
	}

	/**
	 * For each removed id, the helper resets the widget's stored state and then calls
	 * checkStopService for type 3. The ids are joined for the log with a trailing comma, so {12,
	 * 15} gives "12,15,", and a null array logs an empty list.
	 */
	@Override
	public void onDeleted(Context context, int[] appWidgetIds)
	{
		StringBuilder builder = new StringBuilder();
		if (appWidgetIds != null)
		{
			for (int appWidgetId : appWidgetIds)
			{
				builder.append(String.valueOf(appWidgetId));
				builder.append(",");
				WidgetHelper.resetWidget(context, appWidgetId);
				WidgetHelper.checkStopService(context, appWidgetId, 3);
			}
		}
		WidgetHelper.logInfo("StkChartProvider.onDeleted appWidgetIds=" + builder.toString());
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
				// The update service is started only for ids that WidgetHelper reports as added;
				// the others are still logged.
				if (WidgetHelper.isWidgetAdded(context, appWidgetId))
				{
					WidgetHelper.startWidgetService(context, appWidgetId, 3);
				}
			}
		}
		WidgetHelper.logInfo("StkChartProvider.onUpdate appWidgetIds=" + builder.toString());
	}
}
