/*
 * Persists SessionRecord objects in TB_STOCK_TTS, which has five text columns plus an
 * autoincrement _id. initialize either converts existing data or creates the table, depending on
 * countRows. insertAll writes records built by toValues, and readRow reverses that mapping for the
 * cursor's current row. A successful checkTable result is cached in a static flag that all
 * instances share.
 */
package app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import app.db.model.SessionRecord;
import app.prefs2.DebugLog;

import java.util.List;

/**
 *存储TTS数据
 */
public class StockTtsTable extends DatabaseTable {

    private static final String TABLE_NAME = "TB_STOCK_TTS";
    /**
     * Once true, it stays true for the life of the process; a failed check leaves it false, so the
     * next call checks again.
     */
    private static boolean sInitialized;


    public StockTtsTable(SQLiteOpenHelper dbHelper, String companyId, int cellId) {
        super(dbHelper, companyId, cellId);
    }

    @Override
    public boolean initialize(SQLiteDatabase dbb) {
        int count = countRows(dbb, TABLE_NAME);
        // A count of -1 leads to createTable; every other count, including 0, leads to
        // convertData.
        if (count != -1) {
            convertData(dbb);
        } else {
            createTable(dbb);
        }
        return true;
    }

    @Override
    public SessionRecord readRow(final Cursor cursor) {
        final SessionRecord record = new SessionRecord();
        record.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        // pid, groupId, sname, sid and tts go to userName, sessionId, deviceId, token and
        // nickname. toValues writes the same pairing, so both methods must change together. The
        // cursor is read where it stands and is not moved.
        record.setUserName(cursor.getString(cursor.getColumnIndex("pid")));
        record.setSessionId(cursor.getString(cursor.getColumnIndex("groupId")));
        record.setDeviceId(cursor.getString(cursor.getColumnIndex("sname")));
        record.setToken(cursor.getString(cursor.getColumnIndex("sid")));
        record.setNickname(cursor.getString(cursor.getColumnIndex("tts")));

        return record;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected long insertAll(SQLiteDatabase db, List<?> list) {
        long rowId = -1;
        int size = list.size();
        ContentValues values = null;
        // Each record gets its own transaction. A record whose insert throws SQLException is
        // logged and skipped, and the returned id is the last insert's, or -1 if the list is
        // empty.
        for (int i = 0; i < size; i++) {
            // The cast runs outside the try block, so an element of another type throws
            // ClassCastException out of the loop instead of being skipped.
            values = toValues((SessionRecord) list.get(i));
            try {
                db.beginTransaction();
                rowId = db.insert(TABLE_NAME, null, values);
                db.setTransactionSuccessful();

            } catch (SQLException e) {
                e.printStackTrace();
                if (DebugLog.isEnabled()) {
                    DebugLog.log(TABLE_NAME + " table insert encrypt data exception!");
                }
            } finally {
                db.endTransaction();
            }
        }

        return rowId;
    }

    @Override
    public boolean createTable(SQLiteDatabase db) {
        if (DebugLog.isEnabled()) {
            Log.i(tableName, tableName + " TABLE " + TABLE_NAME + " onCreate");
        }

        try {
            // pid, groupId and sid are NOT NULL, so a record with a null in any of them is not
            // stored and db.insert returns -1. sname may be null, and tts falls back to 0 only
            // when an insert omits it.
            SQLiteStatement statement = db.compileStatement(
                "CREATE TABLE IF NOT EXISTS TB_STOCK_TTS (_id INTEGER PRIMARY KEY AUTOINCREMENT, pid TEXT NOT NULL, groupId TEXT NOT NULL, sname TEXT, sid TEXT NOT NULL, tts TEXT DEFAULT 0);");
            statement.execute();
            statement.close();
            return true;
        } catch (Exception ex) {
            if (DebugLog.isEnabled()) {
                Log.e(tableName, "StockTTSTable.onCreate exception", ex);
            }
            return false;
        }
    }

    @Override
    public boolean upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (DebugLog.isEnabled()) {
            Log.i(tableName,
                  tableName + " TABLE " + TABLE_NAME + " onUpgrade oldVersion=" + oldVersion
                  + " newVersion=" + newVersion);
        }
        // Logs the version pair only; no column is added or changed.
        return true;
    }

    @Override
    public boolean checkTable() {
        if (sInitialized) {
            return true;
        } else {
            sInitialized = super.checkTable();
            return sInitialized;
        }
    }

    public ContentValues toValues(Object entity) {
        final ContentValues values = new ContentValues();

        // A null entity gives an empty ContentValues. _id is never put, so SQLite assigns it.
        if (entity == null) {
            return values;
        }
        SessionRecord record = (SessionRecord) entity;

        ContentValues value = new ContentValues();
        value.put("pid", record.getUserName());
        value.put("groupId", record.getSessionId());
        value.put("sname", record.getDeviceId());
        value.put("sid", record.getToken());
        value.put("tts", record.getNickname());

        return value;
    }
}
