package com.drateto.appwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import app.net2.IdRes;
import app.net2.WidgetHelper;

/**
 * App widget provider for config type 3; every service call passes 3 to match StkSoundPlayConfig.
 */
public class StkSoundPlayProvider extends AppWidgetProvider {
    /**
     * Twelve rows of view ids, one per list line; within a row the order is container, name,
     * arrow, price, change, change percent, three change lines, option name and two extra name
     * fields, so code indexing by position depends on this order.
     */
    private static final int[][] rowViewIds = {
        {
            IdRes.stkgroup_row01, IdRes.name01, IdRes.price_arrow01, IdRes.price01, 
            IdRes.price_change01, IdRes.price_change_percent01, IdRes.price_change_line01_01, 
            IdRes.price_change_line01_02, IdRes.price_change_line01_03, IdRes.optionName01, 
            IdRes.name011, IdRes.name012
        },
        {
            IdRes.stkgroup_row02, IdRes.name02, IdRes.price_arrow02, IdRes.price02, 
            IdRes.price_change02, IdRes.price_change_percent02, IdRes.price_change_line02_01, 
            IdRes.price_change_line02_02, IdRes.price_change_line02_03, IdRes.optionName02, 
            IdRes.name021, IdRes.name022
        },
        {
            IdRes.stkgroup_row03, IdRes.name03, IdRes.price_arrow03, IdRes.price03, 
            IdRes.price_change03, IdRes.price_change_percent03, IdRes.price_change_line03_01, 
            IdRes.price_change_line03_02, IdRes.price_change_line03_03, IdRes.optionName03, 
            IdRes.name031, IdRes.name032
        },
        {
            IdRes.stkgroup_row04, IdRes.name04, IdRes.price_arrow04, IdRes.price04, 
            IdRes.price_change04, IdRes.price_change_percent04, IdRes.price_change_line04_01, 
            IdRes.price_change_line04_02, IdRes.price_change_line04_03, IdRes.optionName04, 
            IdRes.name041, IdRes.name042
        },
        {
            IdRes.stkgroup_row05, IdRes.name05, IdRes.price_arrow05, IdRes.price05, 
            IdRes.price_change05, IdRes.price_change_percent05, IdRes.price_change_line05_01, 
            IdRes.price_change_line05_02, IdRes.price_change_line05_03, IdRes.optionName05, 
            IdRes.name051, IdRes.name052
        },
        {
            IdRes.stkgroup_row06, IdRes.name06, IdRes.price_arrow06, IdRes.price06, 
            IdRes.price_change06, IdRes.price_change_percent06, IdRes.price_change_line06_01, 
            IdRes.price_change_line06_02, IdRes.price_change_line06_03, IdRes.optionName06, 
            IdRes.name061, IdRes.name062
        },
        {
            IdRes.stkgroup_row07, IdRes.name07, IdRes.price_arrow07, IdRes.price07, 
            IdRes.price_change07, IdRes.price_change_percent07, IdRes.price_change_line07_01, 
            IdRes.price_change_line07_02, IdRes.price_change_line07_03, IdRes.optionName07, 
            IdRes.name071, IdRes.name072
        },
        {
            IdRes.stkgroup_row08, IdRes.name08, IdRes.price_arrow08, IdRes.price08, 
            IdRes.price_change08, IdRes.price_change_percent08, IdRes.price_change_line08_01, 
            IdRes.price_change_line08_02, IdRes.price_change_line08_03, IdRes.optionName08, 
            IdRes.name081, IdRes.name082
        },
        {
            IdRes.stkgroup_row09, IdRes.name09, IdRes.price_arrow09, IdRes.price09, 
            IdRes.price_change09, IdRes.price_change_percent09, IdRes.price_change_line09_01, 
            IdRes.price_change_line09_02, IdRes.price_change_line09_03, IdRes.optionName09, 
            IdRes.name091, IdRes.name092
        },
        {
            IdRes.stkgroup_row10, IdRes.name10, IdRes.price_arrow10, IdRes.price10, 
            IdRes.price_change10, IdRes.price_change_percent10, IdRes.price_change_line10_01, 
            IdRes.price_change_line10_02, IdRes.price_change_line10_03, IdRes.optionName10, 
            IdRes.name0101, IdRes.name0102
        },
        {
            IdRes.stkgroup_row11, IdRes.name11, IdRes.price_arrow11, IdRes.price11, 
            IdRes.price_change11, IdRes.price_change_percent11, IdRes.price_change_line11_01, 
            IdRes.price_change_line11_02, IdRes.price_change_line11_03, IdRes.optionName11, 
            IdRes.name0111, IdRes.name0112
        },
        {
            IdRes.stkgroup_row12, IdRes.name12, IdRes.price_arrow12, IdRes.price12, 
            IdRes.price_change12, IdRes.price_change_percent12, IdRes.price_change_line12_01, 
            IdRes.price_change_line12_02, IdRes.price_change_line12_03, IdRes.optionName12, 
            IdRes.name0121, IdRes.name0122
        }
    };
    
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Ids are joined only for logging, each followed by a comma.
        StringBuilder sb = new StringBuilder();
        if (appWidgetIds != null) {
            for (int i = 0; i < appWidgetIds.length; i++) {
                sb.append(String.valueOf(appWidgetIds[i]));
                sb.append(",");
                // The service starts only for widgets with a saved setup; unconfigured ones are
                // skipped.
                if (WidgetHelper.isWidgetAdded(context, appWidgetIds[i])) {
                    WidgetHelper.startWidgetService(context, appWidgetIds[i], 3);
                }
            }
        }
        // The log tag names StkGroupFullProvider even though this is StkSoundPlayProvider, so
        // searches for this class's name will not find these lines.
        WidgetHelper.logInfo(String.format("StkGroupFullProvider.onUpdate appWidgetIds=%s", sb.toString()));
    }
    
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        StringBuilder sb = new StringBuilder();
        if (appWidgetIds != null) {
            for (int i = 0; i < appWidgetIds.length; i++) {
                sb.append(String.valueOf(appWidgetIds[i]));
                sb.append(",");
                // Per-widget state is reset before the service is checked for stopping under
                // config type 3.
                WidgetHelper.resetWidget(context, appWidgetIds[i]);
                WidgetHelper.checkStopService(context, appWidgetIds[i], 3);
            }
        }
        WidgetHelper.logInfo(String.format("StkGroupFullProvider.onDeleted appWidgetIds=%s", sb.toString()));
    }
}
