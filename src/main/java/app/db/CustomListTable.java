/*
 * Maps CustomListGroupData objects to and from the TB_CUSTOM_LIST table through the DatabaseTable
 * lifecycle methods. readRow builds a record from each column, including the auto-increment _id.
 * toContentValues writes back every field except that id, so rows passed through insertAll get new
 * ids from the database. No schema change is made on upgrade.
 */
package app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import app.prefs2.DebugLog;

import com.drateto.finance.sqlite.record.CustomListGroupData;

import java.util.List;

public class CustomListTable extends DatabaseTable {
    /**
     * Shared by all instances because it is static; after the first successful super.checkTable()
     * the check is skipped for the rest of the process.
     */
    private static boolean initialized = false;

    public CustomListTable(SQLiteOpenHelper dbHelper, String tableName, int version) {
        super(dbHelper, tableName, version);
    }

    @Override
    public String getTableName() {
        return "TB_CUSTOM_LIST";
    }

    @Override
    public boolean createTable(SQLiteDatabase db) {
        if (DebugLog.isEnabled())
            Log.i(tableName, tableName + " TABLE TB_CUSTOM_LIST onCreate");

        try {
            // _id is declared AUTOINCREMENT, so SQLite assigns it on insert and does not reuse ids
            // of deleted rows.
            SQLiteStatement createTable = db.compileStatement("CREATE TABLE IF NOT EXISTS TB_CUSTOM_LIST (_id INTEGER PRIMARY KEY AUTOINCREMENT, GroupName TEXT NOT NULL, GroupCode TEXT NOT NULL, GroupType TEXT NOT NULL, GroupIndex INTEGER, tp TEXT NOT NULL, uniqueID TEXT NOT NULL);");
            createTable.execute();
            createTable.close();
            return true;
        } catch (Exception e) {
            if (DebugLog.isEnabled())
                Log.e(tableName, "CustomListTable.onCreate exception", e);
        }
        return false;
    }


    @Override
    public boolean upgradeTable(SQLiteDatabase db, int oldVer, int newVer) {
        if (DebugLog.isEnabled())
            Log.i(tableName, tableName + " TABLE TB_CUSTOM_LIST onUpgrade oldVersion=" + oldVer + " newVersion=" + newVer);
        // Only logs, so every version change keeps the existing table as it is.
        return true;

    }

    @Override
    public boolean initialize(SQLiteDatabase db) {
        // A countRows result other than -1 sends the table through convertData; -1 means it is
        // only created.
        if (countRows(db, "TB_CUSTOM_LIST") != -1) {
            //有舊資料庫，
            convertData(db);
        } else {
            //沒有舊資料庫，僅建立新的資料庫
            createTable(db);
        }
        return true;
    }

    /**
     * One transaction per record: a failing record does not roll back the earlier ones. The method
     * returns just the last insert's row id, or -1 for an empty list or a failed last insert.
     */
    @Override
    protected long insertAll(SQLiteDatabase db, List<?> list) {
        ContentValues cv;
        long insertCnt = -1;

        for (int i = 0, n = list.size(); i < n; i++) {
            // Every element must be a CustomListGroupData, or the cast throws.
            cv = toContentValues((CustomListGroupData) list.get(i));
            try {
                db.beginTransaction();
                insertCnt = db.insert("TB_CUSTOM_LIST", null, cv);
                db.setTransactionSuccessful();
            } catch (final SQLException e) {
                e.printStackTrace();
                if (DebugLog.isEnabled()) {
                    DebugLog.log("TB_CUSTOM_LIST table insert encrypt data exception!");
                }
            } finally {
                db.endTransaction();
            }
        }
        return insertCnt;
    }

    @Override
    public CustomListGroupData readRow(Cursor cursor) {
        CustomListGroupData record = new CustomListGroupData();
        // getColumnIndex is looked up by name for each column, so the read does not depend on
        // column order in the query.
        record.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        record.setGroupName(cursor.getString(cursor.getColumnIndex("GroupName")));
        record.setGroupCode(cursor.getString(cursor.getColumnIndex("GroupCode")));
        record.setGroupType(cursor.getString(cursor.getColumnIndex("GroupType")));
        record.setIndex(cursor.getInt(cursor.getColumnIndex("GroupIndex")));
        record.setTp(cursor.getString(cursor.getColumnIndex("tp")));
        record.setUserId(cursor.getString(cursor.getColumnIndex("uniqueID")));
        return record;
    }

    @Override
    public boolean checkTable() {
        if (initialized) {
            return true;
        }
        initialized = super.checkTable();
        return initialized;
    }

    /**
     * A null argument yields an empty ContentValues. _id is deliberately left out so the database
     * generates it.
     */
    public ContentValues toContentValues(Object obj) {
        ContentValues cv = new ContentValues();
        if (obj == null) {
            return cv;
        }
        ContentValues cvo = new ContentValues();
        CustomListGroupData record = (CustomListGroupData) obj;
        cvo.put("GroupName", record.getGroupName());
        cvo.put("GroupCode", record.getGroupCode());
        cvo.put("GroupType", record.getGroupType());
        // The int index is boxed explicitly to pick the Integer overload of put.
        cvo.put("GroupIndex", Integer.valueOf(record.getIndex()));
        cvo.put("tp", record.getTp());
        cvo.put("uniqueID", record.getUserId());
        return cvo;
    }
}
