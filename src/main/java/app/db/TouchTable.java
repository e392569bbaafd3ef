/*
 * Keeps a SQLite table of account rows keyed by the pair account_id and unique_id, each with an
 * account code and a used value stored as text. The base DatabaseTable drives setup through
 * initialize, createTable, upgradeTable and checkTable, and moves bulk data through readRow and
 * insertAll. toValues and readRow map the RequestParams fields value, label, key and count to and
 * from the four columns. The public helpers each fetch a database from the shared helper and run
 * one query or write. On error they log and return false or null instead of throwing.
 */
package app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import app.db.model.RequestParams;
import app.prefs2.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class TouchTable extends DatabaseTable {
    /**
     * Being static, the flag is shared by every TouchTable instance, so once any instance's check
     * passes no instance repeats it.
     */
    private static boolean tableReady;//表是否创建，只需执行一次
    private static final String TABLE_NAME = "TOUCH_INFO";//表名
    public TouchTable(SQLiteOpenHelper helper, String tag, int version) {
        super(helper, tag, version);
    }

    /**
     * Reads the named column as text from the row the cursor is on, so the caller must position
     * the cursor on a row first.
     */
    private String getColumn(Cursor cursor, String columnName) {
        int columnIndex = cursor.getColumnIndex(columnName);
        return cursor.getString(columnIndex);
    }

    @Override
    public boolean initialize(SQLiteDatabase database) {
        // A count other than -1 is taken to mean the table already exists, so its rows go through
        // convertData; -1 sends control to createTable instead.
        long count = countRows(database, TABLE_NAME);
        if(count != -1){
            convertData(database);
        }else{
            createTable(database);
        }
        // Returns true whatever createTable or convertData did, so a failed create is not reported
        // from here.
        return true;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected long insertAll(SQLiteDatabase database, List<?> list) {
        // Starts at -1, so an empty list returns -1.
        long last = -1;
        for(int i=0 , len = list.size() ; i<len ; i++){
            // Every element must be a RequestParams; any other type throws ClassCastException,
            // which the SQLException handler below does not catch.
            RequestParams data = (RequestParams) list.get(i);
            ContentValues v = toValues(data);
            // Each element gets its own transaction, so a failing row is rolled back and logged
            // alone while the loop carries on with the rest.
            try {
                database.beginTransaction();
                // insert returns the new row id or -1; last is overwritten on each pass, so ids 4,
                // 5 and then a failed row give -1.
                last = database.insert(TABLE_NAME, null, v);
                database.setTransactionSuccessful();
            } catch (SQLException ex) {
                ex.printStackTrace();
                if (DebugLog.isEnabled()) {
                    DebugLog.log(TABLE_NAME + " table insert encrypt data exception!");
                }
            } finally {
                database.endTransaction();
            }
        }
        return last;
    }

    @Override
    public boolean createTable(SQLiteDatabase db) {
        if (DebugLog.isEnabled())
            Log.i(tableName, tableName + " TABLE " + TABLE_NAME + " onCreate");
        try {
            // IF NOT EXISTS makes repeat calls harmless; the composite primary key allows only one
            // row per account_id and unique_id pair.
            String createStr = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                    "account_id TEXT NOT NULL," +
                    "unique_id TEXT NOT NULL," +
                    "account_code TEXT ," +
                    "used TEXT DEFAULT 0," +
                    "PRIMARY KEY (account_id,unique_id)" +
                    ");";
            SQLiteStatement statement = db.compileStatement(createStr);
            statement.execute();
            statement.close();
        } catch (Exception e) {
            if (DebugLog.isEnabled()) {
                Log.e(tableName, "TouchTable.onCreate exception", e);
            }
            return false;
        }
        return true;
    }

    @Override
    public boolean upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (DebugLog.isEnabled())
            Log.i(tableName, tableName + " TABLE " + TABLE_NAME + " onUpgrade oldVersion=" + oldVersion +
                    " newVersion=" + newVersion);
        // No schema change is made for any version step; the method only logs and reports success.
        return true;
    }

    @Override
    public boolean checkTable() {
        // Only a true result is cached; a false one lets the base check run again on the next
        // call.
        if(tableReady) return true;
        tableReady = super.checkTable();
        return tableReady;
    }

    public ContentValues toValues(Object object) {
        ContentValues values = new ContentValues();
        // Null input yields an empty ContentValues rather than an error.
        if (object == null) {
            return values;
        }
        RequestParams item = (RequestParams) object;
        // readRow applies the inverse of this field-to-column mapping, so a row that is read and
        // written back keeps its fields.
        ContentValues v = new ContentValues();
        v.put("account_id", item.value);
        v.put("account_code", item.label);
        v.put("unique_id", item.key);
        v.put("used", item.count);
        return v;
    }

    @Override public RequestParams readRow(Cursor cursor) {
        RequestParams item = new RequestParams();
        // A null cursor gives back a RequestParams with its fields left at their defaults.
        if(cursor!=null){
            item.key = cursor.getString(cursor.getColumnIndex("unique_id"));
            item.value = cursor.getString(cursor.getColumnIndex("account_id"));
            item.label = cursor.getString(cursor.getColumnIndex("account_code"));
            item.count = cursor.getString(cursor.getColumnIndex("used"));
        }
        return item;
    }

    public boolean hasRecord(String account_id, String unique_id) {

        Cursor cursor = null;
        boolean isHave = false;

        try {
            // Only the cursor is closed below; the database stays open, and saveRecord goes on
            // writing through a handle from the same helper after calling this.
            SQLiteDatabase db = helper.getWritableDatabase();

            String exist = "SELECT * "
                    + " FROM " + TABLE_NAME
                    + " WHERE account_id = ? AND unique_id = ? ";

            cursor = db.rawQuery(exist, new String[] { account_id, unique_id });
            if (cursor != null) {
                // moveToFirst is true only when at least one row matched; an exception leaves the
                // answer false, so an error looks the same as a missing row.
                isHave = cursor.moveToFirst();
            }
        } catch (Exception e) {
            if (DebugLog.isEnabled()) {
                Log.e(tableName, "TouchTable.hasRecord exception", e);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isHave;
    }

    public boolean saveRecord(String account_id, String account_code, String unique_id, String used) {
        SQLiteDatabase db = null;
        try {
            boolean result;
            db = helper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("account_id", account_id);
            values.put("account_code", account_code);
            values.put("unique_id", unique_id);
            values.put("used", used);
            // The existence check picks between insert and update, because a plain insert of an
            // existing key pair would break the primary key and return -1.
            boolean isHad = hasRecord(account_id, unique_id);
            if (!isHad) {
                // insert returns -1 on failure, so any row id from 0 up counts as success.
                result = db.insert(TABLE_NAME, null, values) >= 0;
            } else {
                // Succeeds only if at least one row changed; the arguments are in unique_id,
                // account_id order to match the clause.
                result = db.update(TABLE_NAME, values, "unique_id = ? AND account_id = ? ", new String[]{unique_id ,account_id}) > 0;
            }
            return result;
        } catch (Exception e) {
            if (DebugLog.isEnabled()) {
                Log.e(tableName, "TouchTable.insert exception", e);
            }
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return false;
    }

    public boolean deleteRecord(String account_id, String unique_id) {
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            // The deleted-row count is ignored, so true means the statement ran even if no row
            // matched; false comes only from an exception.
            db.delete(TABLE_NAME,"account_id = ? AND unique_id = ?",new String[]{account_id, unique_id});
            return true;
        } catch (Exception e) {
            if (DebugLog.isEnabled()) {
                Log.e(tableName, "TouchTable.delete exception", e);
            }
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return false;
    }

    /**
     * 查询第一条结果
     */
    public String queryFirstValue(String column, String selection, String[] selectionArgs, String orderBy) {
        String result = null;
        Cursor cursor = null;
        SQLiteDatabase db = null;
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(TABLE_NAME);
        try {
            db = helper.getReadableDatabase();
            // A null projection selects every column, so column must name a table column. For
            // example, column account_code, selection account_id = ?, args {a1} and orderBy used
            // DESC return the account_code of the first matching row.
            cursor = qb.query(db, null, selection, selectionArgs, null, null, orderBy);
            if (cursor != null && cursor.moveToFirst()) {
                result = getColumn(cursor, column);
            }
        } catch (Exception e) {
            if (DebugLog.isEnabled()) {
                Log.e(tableName, "TouchTable.query exception", e);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        // Null means no row matched or the query failed.
        return  result;
    }

    /**
     * 查询多个字段并返回
     */
    public ArrayList<String[]> queryRows(String[] columns, String selection, String[] selectionArgs, String orderBy) {
        Cursor cursor = null;
        SQLiteDatabase db = null;
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(TABLE_NAME);
        try {
            db = helper.getReadableDatabase();
            cursor = qb.query(db, null, selection, selectionArgs, null, null, orderBy);
            // A query that matches nothing or fails returns null rather than an empty list, so
            // callers must check for null.
            if (cursor != null && cursor.moveToFirst()) {
                ArrayList<String[]> list = new ArrayList<String[]>();
                String[] item;
                int count = cursor.getCount();
                // Walks getCount rows from the first, building one array per row in the order of
                // columns; columns {account_id, used} over two rows give two arrays of two
                // strings.
                for (int i = 0; i < count; i++) {
                    item = new String[columns.length];
                    for (int j = 0; j < columns.length; j++) {
                        item[j] = getColumn(cursor, columns[j]);
                    }
                    list.add(item);
                    cursor.moveToNext();
                }
                return list;
            }
        } catch (Exception e) {
            if (DebugLog.isEnabled()) {
                Log.e(tableName, "TouchTable.query exception", e);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return null;
    }

}
