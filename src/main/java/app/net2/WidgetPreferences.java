/*
 * Static cache of widget settings backed by the default SharedPreferences. load must run before
 * the fields hold stored values. The refresh rate is stored in seconds but held here in
 * milliseconds.
 */
package app.net2;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class WidgetPreferences {
    public static long refreshInterval;
    public static boolean manualRefresh;
    public static boolean twStockColor;
    public static boolean intStockColor;

    public static void loadPreferences(Context paramContext, SharedPreferences paramSharedPreferences) {
        // A stored 30 (also the default) becomes 30000 ms.
        refreshInterval = paramSharedPreferences.getInt("widgetRefreshRate", 30) * 1000;
        manualRefresh =  paramSharedPreferences.getBoolean("widgetManualRefresh", false);
        twStockColor = paramSharedPreferences.getBoolean("twStockColor", true);
        intStockColor = paramSharedPreferences.getBoolean("intStockColor", true);
    }

    public static void load(Context paramContext) {
        loadPreferences(paramContext, PreferenceManager.getDefaultSharedPreferences(paramContext));
    }

    /**
     * Writes only the interval and the manual flag; the two colour flags keep whatever load last
     * read.
     */
    public static void save(Context paramContext, long paramInt, boolean m) {
        WidgetPreferences.refreshInterval = paramInt;
        WidgetPreferences.manualRefresh = m;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(paramContext);
        sp.edit().putBoolean("widgetManualRefresh", manualRefresh).commit();
        // Milliseconds are divided by 1000 with truncation: 90000 is stored as 90, and 1500 as 1.
        sp.edit().putInt("widgetRefreshRate", (int) (paramInt / 1000)).commit();
    }
}
