/*
 * Stores and loads string and byte values by id in a DratetoDatabase key-value map, with strings
 * converted to and from UTF-8 through StockItemHelper. Failures are swallowed: saveString gives
 * false, loadString gives an empty string, loadBytes gives null, and the void methods do nothing.
 * loadBytes is the only method that takes no class lock, so it can run while a save or delete
 * holds the lock. Each alias calls a synchronized method and so does take the lock.
 */
package com.drateto.variable.utility;

import android.content.Context;

import com.drateto.finance.sqlite.DratetoDatabase;

/**
 * Each call opens a new DratetoDatabase; the synchronized methods serialize access on the class
 * lock.
 */
public class SqliteCacheUtil {
    public synchronized static boolean saveString(Context context, String id, String content) {
        try {
            DratetoDatabase dratetoDatabase = new DratetoDatabase(context);
            // Returns saveMap's own result. Any exception, from opening the database or from
            // saving, gives false instead.
            return dratetoDatabase.saveMap(id, StockItemHelper.encodeUtf8(content));
        } catch (Exception e) {
            return false;
        }
    }

    public synchronized static void saveBytes(Context context, String id, byte[] content) {
        try {
            DratetoDatabase dratetoDatabase = new DratetoDatabase(context);
            // The bytes are stored as given, with no UTF-8 step, so loadBytes returns them
            // unchanged.
            dratetoDatabase.saveMap(id, content);
        } catch (Exception ignored) {
        }
    }

    public synchronized static void deleteCache(Context context, String id) {
        try {
            DratetoDatabase dratetoDatabase = new DratetoDatabase(context);
            dratetoDatabase.removeMap(id);
        } catch (Exception ignored) {
        }
    }

    public synchronized static String loadString(Context context, String id) {
        try {
            DratetoDatabase dratetoDatabase = new DratetoDatabase(context);
            // An absent id gives whatever getMapData and decodeUtf8 produce for it. Only an
            // exception becomes the empty string.
            byte[] content = dratetoDatabase.getMapData(id);
            return StockItemHelper.decodeUtf8(content);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static byte[] loadBytes(Context context, String id) {
        try {
            DratetoDatabase dratetoDatabase = new DratetoDatabase(context);
            // No lock is taken here, and any exception gives null rather than an empty array.
            return dratetoDatabase.getMapData(id);
        } catch (Exception e) {
            return null;
        }
    }

    /** Same as loadString. */
    public static String loadData(Context context, String id) {
        return loadString(context, id);
    }

    // The names the callers use for saveString, loadString and deleteCache.

    public static boolean saveData(Context context, String id, String content) {
        return saveString(context, id, content);
    }

    public static boolean save(Context context, String id, String content) {
        return saveString(context, id, content);
    }

    public static String load(Context context, String id) {
        return loadString(context, id);
    }

    public static void deleteData(Context context, String id) {
        deleteCache(context, id);
    }
}
