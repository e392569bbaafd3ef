/*
 * Handles lifecycle broadcasts for the type 3 widget. On update it starts service work for each id
 * that WidgetHelper reports as added. On delete it resets each id and then asks whether the type 3
 * service can stop. It also holds a table of view ids for twelve list rows, with twelve ids per
 * row, all kept in the same column order.
 */
package com.drateto.appwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import com.drateto.function.ViewIds;
import app.net2.WidgetHelper;

public class StkSoundPlayProvider extends AppWidgetProvider {
    /**
     * Row i (0 to 11) holds the ids for screen line i+1. Column 0 is the row container, 1 the
     * name, 2 the arrow, 3 the price, 4 the change, 5 the change percent, 6 to 8 the three change
     * lines, 9 the option name, and 10 and 11 two further name views. Example: rowViewIds[9][3] is
     * ViewIds.price10. Any lookup by column depends on this order, so a new id must go into the
     * same column of every row.
     */
    private static final int[][] rowViewIds = {
        {
            ViewIds.stkgroup_row01, ViewIds.name01, ViewIds.price_arrow01, ViewIds.price01, 
            ViewIds.price_change01, ViewIds.price_change_percent01, ViewIds.price_change_line01_01, 
            ViewIds.price_change_line01_02, ViewIds.price_change_line01_03, ViewIds.optionName01, 
            ViewIds.name011, ViewIds.name012
        },
        {
            ViewIds.stkgroup_row02, ViewIds.name02, ViewIds.price_arrow02, ViewIds.price02, 
            ViewIds.price_change02, ViewIds.price_change_percent02, ViewIds.price_change_line02_01, 
            ViewIds.price_change_line02_02, ViewIds.price_change_line02_03, ViewIds.optionName02, 
            ViewIds.name021, ViewIds.name022
        },
        {
            ViewIds.stkgroup_row03, ViewIds.name03, ViewIds.price_arrow03, ViewIds.price03, 
            ViewIds.price_change03, ViewIds.price_change_percent03, ViewIds.price_change_line03_01, 
            ViewIds.price_change_line03_02, ViewIds.price_change_line03_03, ViewIds.optionName03, 
            ViewIds.name031, ViewIds.name032
        },
        {
            ViewIds.stkgroup_row04, ViewIds.name04, ViewIds.price_arrow04, ViewIds.price04, 
            ViewIds.price_change04, ViewIds.price_change_percent04, ViewIds.price_change_line04_01, 
            ViewIds.price_change_line04_02, ViewIds.price_change_line04_03, ViewIds.optionName04, 
            ViewIds.name041, ViewIds.name042
        },
        {
            ViewIds.stkgroup_row05, ViewIds.name05, ViewIds.price_arrow05, ViewIds.price05, 
            ViewIds.price_change05, ViewIds.price_change_percent05, ViewIds.price_change_line05_01, 
            ViewIds.price_change_line05_02, ViewIds.price_change_line05_03, ViewIds.optionName05, 
            ViewIds.name051, ViewIds.name052
        },
        {
            ViewIds.stkgroup_row06, ViewIds.name06, ViewIds.price_arrow06, ViewIds.price06, 
            ViewIds.price_change06, ViewIds.price_change_percent06, ViewIds.price_change_line06_01, 
            ViewIds.price_change_line06_02, ViewIds.price_change_line06_03, ViewIds.optionName06, 
            ViewIds.name061, ViewIds.name062
        },
        {
            ViewIds.stkgroup_row07, ViewIds.name07, ViewIds.price_arrow07, ViewIds.price07, 
            ViewIds.price_change07, ViewIds.price_change_percent07, ViewIds.price_change_line07_01, 
            ViewIds.price_change_line07_02, ViewIds.price_change_line07_03, ViewIds.optionName07, 
            ViewIds.name071, ViewIds.name072
        },
        {
            ViewIds.stkgroup_row08, ViewIds.name08, ViewIds.price_arrow08, ViewIds.price08, 
            ViewIds.price_change08, ViewIds.price_change_percent08, ViewIds.price_change_line08_01, 
            ViewIds.price_change_line08_02, ViewIds.price_change_line08_03, ViewIds.optionName08, 
            ViewIds.name081, ViewIds.name082
        },
        {
            ViewIds.stkgroup_row09, ViewIds.name09, ViewIds.price_arrow09, ViewIds.price09, 
            ViewIds.price_change09, ViewIds.price_change_percent09, ViewIds.price_change_line09_01, 
            ViewIds.price_change_line09_02, ViewIds.price_change_line09_03, ViewIds.optionName09, 
            ViewIds.name091, ViewIds.name092
        },
        {
            ViewIds.stkgroup_row10, ViewIds.name10, ViewIds.price_arrow10, ViewIds.price10, 
            ViewIds.price_change10, ViewIds.price_change_percent10, ViewIds.price_change_line10_01, 
            ViewIds.price_change_line10_02, ViewIds.price_change_line10_03, ViewIds.optionName10, 
            ViewIds.name0101, ViewIds.name0102
        },
        {
            ViewIds.stkgroup_row11, ViewIds.name11, ViewIds.price_arrow11, ViewIds.price11, 
            ViewIds.price_change11, ViewIds.price_change_percent11, ViewIds.price_change_line11_01, 
            ViewIds.price_change_line11_02, ViewIds.price_change_line11_03, ViewIds.optionName11, 
            ViewIds.name0111, ViewIds.name0112
        },
        {
            ViewIds.stkgroup_row12, ViewIds.name12, ViewIds.price_arrow12, ViewIds.price12, 
            ViewIds.price_change12, ViewIds.price_change_percent12, ViewIds.price_change_line12_01, 
            ViewIds.price_change_line12_02, ViewIds.price_change_line12_03, ViewIds.optionName12, 
            ViewIds.name0121, ViewIds.name0122
        }
    };
    
    /**
     * Type 3 matches the configType that StkSoundPlayConfig passes to startWidgetService when its
     * settings are saved, so the service receives the same type whether it is started here or
     * after configuration.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Builds the comma-joined id list for the log. For example, ids 12 and 40 give "12,40,",
        // and a null array gives an empty list.
        StringBuilder sb = new StringBuilder();
        if (appWidgetIds != null) {
            for (int i = 0; i < appWidgetIds.length; i++) {
                sb.append(String.valueOf(appWidgetIds[i]));
                sb.append(",");
                // Ids for which isWidgetAdded is false are logged but do not start the service.
                if (WidgetHelper.isWidgetAdded(context, appWidgetIds[i])) {
                    WidgetHelper.startWidgetService(context, appWidgetIds[i], 3);
                }
            }
        }
        WidgetHelper.logInfo(String.format("StkGroupFullProvider.onUpdate appWidgetIds=%s", sb.toString()));
    }
    
    /**
     * Runs when widgets are removed from the host. For each id, resetWidget runs before
     * checkStopService, so the stop check always comes after that id's reset.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        StringBuilder sb = new StringBuilder();
        if (appWidgetIds != null) {
            for (int i = 0; i < appWidgetIds.length; i++) {
                sb.append(String.valueOf(appWidgetIds[i]));
                sb.append(",");
                WidgetHelper.resetWidget(context, appWidgetIds[i]);
                // Same type 3 as in onUpdate, so the check applies to the service that onUpdate
                // started.
                WidgetHelper.checkStopService(context, appWidgetIds[i], 3);
            }
        }
        WidgetHelper.logInfo(String.format("StkGroupFullProvider.onDeleted appWidgetIds=%s", sb.toString()));
    }
}
