package database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drateto.appwidget.sqlite.object.Group;

import java.util.ArrayList;

import customstock.CustomStock;

/**
 * The custom stock groups the group widgets show: group names and the stocks of each group, in
 * their order.
 */
public class CustomStockDatabase extends SQLiteOpenHelper {
    private static final String DB_NAME = "customstock.db";
    private static final int DB_VERSION = 1;

    private static CustomStockDatabase instance;

    public static synchronized CustomStockDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new CustomStockDatabase(context.getApplicationContext());
        }
        return instance;
    }

    private CustomStockDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE custom_group (id INTEGER PRIMARY KEY, name TEXT)");
        db.execSQL("CREATE TABLE custom_stock (group_id INTEGER, position INTEGER, stock_id TEXT, name TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS custom_group");
        db.execSQL("DROP TABLE IF EXISTS custom_stock");
        onCreate(db);
    }

    /**
     * The stocks of the group in their order; empty when the group has none.
     */
    public ArrayList<CustomStock> getStocks(Group group) {
        ArrayList<CustomStock> stocks = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query("custom_stock", new String[]{"stock_id", "name"},
                "group_id = ?", new String[]{String.valueOf(group.getId())}, null, null, "position");
        try {
            while (cursor.moveToNext()) {
                stocks.add(new CustomStock(cursor.getString(0), cursor.getString(1)));
            }
        } finally {
            cursor.close();
        }
        return stocks;
    }

    /**
     * The name of the group, or null when there is no such group.
     */
    public String getGroupName(long groupId) {
        Cursor cursor = getReadableDatabase().query("custom_group", new String[]{"name"},
                "id = ?", new String[]{String.valueOf(groupId)}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
