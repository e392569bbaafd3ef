/*
 * Keeps a SQLite table of PIN rows keyed by the pair PID and MI, with MP, PIN and LOCKED text
 * columns. It follows the same DatabaseTable life cycle of initialize, createTable, upgradeTable
 * and checkTable. toValues and readRow map the RequestHeaders fields unit, value, label, key and
 * count to and from the five columns for the base class's bulk copy. The public helpers each open
 * a database from the shared helper and close it when done. saveRecord and updateRecord run their
 * compiled statements inside a non-exclusive transaction that commits only when the statement
 * completes without throwing.
 */
package app.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import app.db.model.RequestHeaders;
import app.prefs2.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class WatchPinTable extends DatabaseTable {
    /**
     * Static, so the cached result is shared by every WatchPinTable instance in the process.
     */
    private static boolean tableReady;//表是否创建，只需执行一次
    private static final String TABLE_NAME = "WATCH_PIN_TABLE";//表名
    public WatchPinTable(SQLiteOpenHelper helper, String tag, int version) {
        super(helper, tag, version);
    }

    /**
     * The annotation silences the lint warning that getColumnIndex may return -1; the caller must
     * pass a column the cursor holds, on a row it has already moved to.
     */
    @SuppressLint("Range")
    private String getColumn(Cursor cursor, String columnName) {
        int columnIndex = cursor.getColumnIndex(columnName);
        return cursor.getString(columnIndex);
    }

    @Override public boolean initialize(SQLiteDatabase database) {
        // Any count other than -1 is treated as an existing table whose rows go through
        // convertData; -1 leads to createTable.
        long count = countRows(database, TABLE_NAME);
        if(count != -1){
            convertData(database);
        }else{
            createTable(database);
        }
        // True is returned even when createTable reports failure.
        return true;
    }

    @Override public String getTableName() {
        return TABLE_NAME;
    }

    @Override protected long insertAll(SQLiteDatabase database, List<?> list) {
        // Starts at -1, so an empty list returns -1.
        long last = -1;
        for(int i=0 , len = list.size() ; i<len ; i++){
            // A non-RequestHeaders element throws ClassCastException, which the SQLException
            // handler does not catch.
            RequestHeaders data = (RequestHeaders) list.get(i);
            ContentValues v = toValues(data);
            // One transaction per element keeps a failing row from undoing the rows before it; the
            // loop logs and continues.
            try {
                database.beginTransaction();
                // Overwritten each pass, so the result is the final element's row id, or -1 if
                // that insert failed.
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

    @Override public boolean createTable(SQLiteDatabase db) {
        if (DebugLog.isEnabled())
            Log.i(tableName, tableName + " TABLE " + TABLE_NAME + " onCreate");
        try {
            // The composite key allows one row per PID and MI pair; every column except LOCKED is
            // NOT NULL, so a row lacking any of those four values cannot be inserted.
            String createStr = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                    "PID TEXT NOT NULL," +
                    "MI TEXT NOT NULL," +
                    "MP TEXT NOT NULL," +
                    "PIN TEXT NOT NULL," +
                    "LOCKED TEXT DEFAULT 0," +
                    "PRIMARY KEY (PID,MI)" +
                    ");";
            SQLiteStatement statement = db.compileStatement(createStr);
            statement.execute();
            statement.close();
        } catch (Exception e) {
            if (DebugLog.isEnabled()) {
                Log.e(tableName, "WatchPINTable.onCreate exception", e);
            }
            return false;
        }
        return true;
    }

    @Override public boolean upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (DebugLog.isEnabled())
            Log.i(tableName, tableName + " TABLE " + TABLE_NAME + " onUpgrade oldVersion=" + oldVersion +
                    " newVersion=" + newVersion);
        // Only logs; no version step alters the schema.
        return true;
    }

    @Override public boolean checkTable() {
        // A true result is cached for good; false lets the base check run again next time.
        if(tableReady) return true;
        tableReady = super.checkTable();
        return tableReady;
    }

    public ContentValues toValues(Object object) {
        ContentValues values = new ContentValues();
        // Null input yields an empty ContentValues.
        if (object == null) {
            return values;
        }
        RequestHeaders item = (RequestHeaders) object;
        // Maps unit to PID, value to MI, label to MP, key to PIN and count to LOCKED, the inverse
        // of readRow.
        ContentValues v = new ContentValues();
        v.put("PID", item.unit);
        v.put("MI", item.value);
        v.put("MP", item.label);
        v.put("PIN", item.key);
        v.put("LOCKED", item.count);
        return v;
    }

    /**
     * Like the single-row read in TouchTable, this reads only the row the cursor is on and never
     * moves it, as readAll expects; insertAll takes back one RequestHeaders per row.
     */
    @Override
    @SuppressLint("Range")
    public Object readRow(Cursor cursor) {
        RequestHeaders item = new RequestHeaders();
        // With a null cursor the fields keep their defaults.
        if(cursor!=null){
            item.unit = cursor.getString(cursor.getColumnIndex("PID"));
            item.key = cursor.getString(cursor.getColumnIndex("PIN"));
            item.value = cursor.getString(cursor.getColumnIndex("MI"));
            item.label = cursor.getString(cursor.getColumnIndex("MP"));
            item.count = cursor.getString(cursor.getColumnIndex("LOCKED"));
        }
        return item;
    }

    public boolean deleteRecord(String packageId, String machineId) {
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            // The deleted-row count is ignored: true means the statement ran, even with no match,
            // and false comes only from an exception.
            db.delete(TABLE_NAME, "PID = ? AND MI = ?", new String[]{packageId, machineId});
            return true;
        } catch (Exception e) {
            if (DebugLog.isEnabled()) {
                Log.e(tableName, "WatchPINTable.delete exception", e);
            }
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return false;
    }

    public boolean hasRecord(String packageId, String machineId) {

        Cursor cursor = null;
        boolean isHave = false;

        try {
            // Only the cursor is closed below; saveRecord calls this inside its own transaction
            // and keeps using its database handle afterwards.
            SQLiteDatabase db = helper.getWritableDatabase();

            String exist = "SELECT * "
                    + " FROM " + TABLE_NAME
                    + " WHERE PID = ? AND MI = ? ";

            cursor = db.rawQuery(exist, new String[] { packageId, machineId });
            if (cursor != null) {
                // True only when at least one row matched; an exception leaves false, the same
                // answer as a missing row.
                isHave = cursor.moveToFirst();
            }
        } catch (Exception e) {
            if (DebugLog.isEnabled()) {
                Log.e(tableName, "WatchPINTable.hasRecord exception", e);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return isHave;
    }

    public boolean saveRecord(String packageId, String machineId, String machinePin, String locked, String timers) {
        SQLiteDatabase db = null;
        SQLiteStatement statement = null;
        try {
            boolean result;
            db = helper.getWritableDatabase();
            // The transaction spans the existence check and the write, so a throw anywhere before
            // setTransactionSuccessful rolls back the whole step.
            db.beginTransactionNonExclusive();
            boolean isHad = hasRecord(packageId, machineId);

            if (!isHad) {
                statement = db.compileStatement("INSERT INTO " + TABLE_NAME + "(PID, MI, MP, PIN, LOCKED) VALUES (?, ?, ?, ?, ?)");
                // Binds machinePin to MP, locked to PIN and timers to LOCKED. bindString throws on
                // a null argument, which skips setTransactionSuccessful, rolls back and returns
                // false.
                statement.bindString(1, packageId);
                statement.bindString(2, machineId);
                statement.bindString(3, machinePin);
                statement.bindString(4, locked);
                statement.bindString(5, timers);

                // executeInsert returns the new row id or -1, so only an id from 0 up counts as
                // success.
                long index = statement.executeInsert();
                statement.clearBindings();
                db.setTransactionSuccessful();
                result = index >= 0;
            } else {
                statement = db.compileStatement("UPDATE " + TABLE_NAME + " SET MP= ? ," +
                        " PIN= ? ," +
                        " LOCKED= ? WHERE " +
                        "PID = ? AND MI = ? ");

                // Uses the same MP, PIN and LOCKED binding as the insert, then the key pair PID,
                // MI in positions 4 and 5 to match the WHERE clause.
                statement.bindString(1, machinePin);
                statement.bindString(2, locked);
                statement.bindString(3, timers);
                statement.bindString(4, packageId);
                statement.bindString(5, machineId);

                // Counts changed rows; zero means no row matched the pair, giving false.
                int index = statement.executeUpdateDelete();
                statement.clearBindings();
                db.setTransactionSuccessful();
                result = index > 0;
            }
            return result;
        } catch (Exception e) {
            if (DebugLog.isEnabled()) {
                Log.e(tableName, "WatchPINTable.insert exception", e);
            }
        } finally {
            // The statement is closed first, then endTransaction commits or rolls back, and only
            // then is the database closed.
            if (statement != null) {
                statement.close();
            }

            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
        return false;
    }

    public ArrayList<String[]> queryRows(String[] columns, String selection, String[] selectionArgs, String orderBy) {
        Cursor cursor = null;
        SQLiteDatabase db = null;
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(TABLE_NAME);
        try {
            db = helper.getReadableDatabase();
            cursor = qb.query(db, null, selection, selectionArgs, null, null, orderBy);
            // No match or an error returns null rather than an empty list.
            if (cursor != null && cursor.moveToFirst()) {
                ArrayList<String[]> list = new ArrayList<String[]>();
                String[] item;
                int count = cursor.getCount();
                // One array per row in columns order; for example, columns {PID, PIN} over three
                // rows give three two-string arrays.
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
                Log.e(tableName, "WatchPINTable.query exception", e);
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

    /**
     * Unlike saveRecord, this writes machinePin into PIN and locked into LOCKED, leaves MP
     * unchanged and never inserts, so a missing PID and MI pair changes no rows and returns false.
     */
    public boolean updateRecord(String packageId, String machineId, String machinePin, String locked) {
        SQLiteDatabase db = null;
        SQLiteStatement statement = null;
        try {
            int index;
            boolean result = false;
            db = helper.getWritableDatabase();
            db.beginTransactionNonExclusive();
            statement = db.compileStatement("UPDATE " + TABLE_NAME + " SET PIN = ? , LOCKED = ? WHERE PID = ? AND MI = ?");
            statement.bindString(1, machinePin);
            statement.bindString(2, locked);
            statement.bindString(3, packageId);
            statement.bindString(4, machineId);

            // Result is the number of rows changed, so true needs at least one match.
            index = statement.executeUpdateDelete();
            statement.clearBindings();
            db.setTransactionSuccessful();
            result = index > 0;
            return result;
        } catch (Exception e) {
            if (DebugLog.isEnabled()) {
                Log.e(tableName, "WatchPINTable.update exception", e);
            }
        } finally {
            if (statement != null) {
                statement.close();
            }
            if (db != null) {
                // Ending the transaction commits only if setTransactionSuccessful was reached; a
                // throw before it leaves the update rolled back.
                db.endTransaction();
                db.close();
            }
        }
        return false;
    }
}
