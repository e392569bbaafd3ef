/*
 * Stores one row per PID and UID pair in the CA table and plugs that table into the DatabaseTable
 * lifecycle through createTable, upgradeTable, initialize, checkTable, readRow and insertAll.
 * readRow turns a row into a Map keyed by column name, and toContentValues maps those same keys
 * back to ContentValues, passing each value through CipherUtils, so rows read out can be fed to
 * insertAll. saveRecord, deleteRecord and updatePassword each open a writable database from the
 * helper and close it before returning. findRecord and queryAll hand back open cursors already on
 * their first row, which the per-column getters then read.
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

import app.prefs2.CipherUtils;
import app.prefs2.DebugLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CaTable extends DatabaseTable {
    /**
     * Static, so one flag is shared by every CaTable instance in the process; once
     * super.checkTable() has returned true it is never called again.
     */
    private static boolean initialized = false;

    public CaTable(SQLiteOpenHelper dbHelper, String tableName, int version) {
        super(dbHelper, tableName, version);
    }

    @Override
    public String getTableName() {
        return "CA";
    }

    @Override
    public boolean createTable(SQLiteDatabase db) {
        if (DebugLog.isEnabled())
            Log.i(tableName, tableName + " TABLE CA onCreate");
        try {
            // The composite primary key allows at most one row per PID and UID pair, which
            // saveRecord and findRecord depend on.
            SQLiteStatement createTable = db.compileStatement("CREATE TABLE IF NOT EXISTS CA (PID TEXT NOT NULL, UID TEXT NOT NULL, CA_CN TEXT, CA_PASSWORD TEXT, CA_EXPIRATION_DATE TEXT, CA_SERIAL TEXT, CA_PRIVATE_KEY BLOB, CA_TYPE TEXT, PRIMARY KEY (PID, UID));");
            createTable.execute();
            createTable.close();
            return true;
        } catch (Exception e) {
            if (DebugLog.isEnabled())
                Log.e(tableName, "CATable.onCreate exception", e);
        }
        return false;
    }

    @Override
    public boolean upgradeTable(SQLiteDatabase db, int oldVer, int newVer) {
        if (DebugLog.isEnabled())
            Log.i(tableName, tableName + " TABLE CA onUpgrade oldVersion=" + oldVer + " newVersion=" + newVer);
        try {
            // The CA_TYPE column is added only for databases older than schema 11: oldVer 10 gets
            // the ALTER, while 11 or later skips it.
            if (oldVer < 11) {
                db.execSQL("ALTER TABLE CA ADD COLUMN CA_TYPE TEXT ;");
            }
        } catch (Exception e) {
            if (DebugLog.isEnabled()) {
                Log.e(tableName, "CATable.onUpgrade exception", e);
            }
        }
        // Returns true even when the ALTER fails, because the exception is only logged.
        return true;
    }

    /**
     * Each row is inserted in its own transaction, so a failed row does not undo the others. The
     * result is only that of the last insert: for three rows where the third fails, db.insert
     * returns -1 and so does this method, although two rows were stored. An empty list also
     * returns -1.
     */
    @Override
    protected long insertAll(SQLiteDatabase db, List<?> list) {
        ContentValues cv;
        long insertCnt = -1;
        for (int i = 0, n = list.size(); i < n; i++) {
            // Each list element must be a Map shaped like the output of readRow.
            cv = toContentValues((Map) list.get(i));
            try {
                db.beginTransaction();
                insertCnt = db.insert("CA", null, cv);
                db.setTransactionSuccessful();
            } catch (final SQLException e) {
                e.printStackTrace();
                if (DebugLog.isEnabled()) {
                    DebugLog.log("CA table insert encrypt data exception!");
                }
            } finally {
                db.endTransaction();
            }
        }
        return insertCnt;
    }

    @Override
    public boolean initialize(SQLiteDatabase database) {
        // When countRows gives anything other than -1, the existing rows are handed to
        // convertData; on -1 the table is only created.
        if (countRows(database, "CA") != -1) {
            //有舊資料庫，
            convertData(database);
        } else {
            //沒有舊資料庫，僅建立新的資料庫
            createTable(database);
        }
        return true;
    }

    @Override
    public Object readRow(Cursor cursor) {
        Map<String, Object> col = new HashMap<>();
        col.put("PID", cursor.getString(cursor.getColumnIndex("PID")));
        col.put("UID", cursor.getString(cursor.getColumnIndex("UID")));
        col.put("CA_CN", cursor.getString(cursor.getColumnIndex("CA_CN")));
        col.put("CA_PASSWORD", cursor.getString(cursor.getColumnIndex("CA_PASSWORD")));
        col.put("CA_EXPIRATION_DATE", cursor.getString(cursor.getColumnIndex("CA_EXPIRATION_DATE")));
        col.put("CA_SERIAL", cursor.getString(cursor.getColumnIndex("CA_SERIAL")));
        // The private key is the only BLOB column, so it is read with getBlob, while every other
        // column is read as a String.
        col.put("CA_PRIVATE_KEY", cursor.getBlob(cursor.getColumnIndex("CA_PRIVATE_KEY")));
        col.put("CA_TYPE", cursor.getString(cursor.getColumnIndex("CA_TYPE")));
        return col;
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
     * Returns an empty ContentValues for null input. Otherwise every entry is copied under its own
     * key: CA_PRIVATE_KEY must hold a byte[] and goes through encryptBytesIfEnabled, and any other
     * key must hold a String and goes through encryptStringIfEnabled. A value of another type
     * makes the cast throw ClassCastException.
     */
    public ContentValues toContentValues(Object obj) {
        ContentValues cv = new ContentValues();
        if (obj == null) {
            return cv;
        }
        ContentValues cvo = new ContentValues();
        Map<String, Object> record = (Map<String, Object>) obj;
        for (Map.Entry<String, Object> entry : record.entrySet()) {
            String columnName = entry.getKey();
            switch (columnName) {
                case "CA_PRIVATE_KEY":
                    cvo.put(columnName, CipherUtils.encryptBytesIfEnabled((byte[]) (entry.getValue())));
                    break;
                default:
                    cvo.put(columnName, CipherUtils.encryptStringIfEnabled((String) (entry.getValue())));
            }
        }
        return cvo;
    }

    /**
     * Deletes the row matching both keys. Nothing is reported if no row matched, and errors are
     * only logged.
     */
    public void deleteRecord(String pid, String uid) {
        SQLiteDatabase db = null;
        try {
            db = this.helper.getWritableDatabase();
            db.delete("CA", "PID = ? AND UID = ?", (new String[]{pid, uid}));
        } catch (Exception e) {
            if (DebugLog.isEnabled()) {
                Log.e(tableName, "CATable.delete exception", e);
            }
        } finally {
            if (db != null) db.close();
        }
    }

    /**
     * Each getter reads one column from the cursor's current row, so the cursor must already be on
     * a row, as the cursors from findRecord and queryAll are.
     */
    public String getCaCn(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("CA_CN"));
    }

    public String getExpirationDate(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("CA_EXPIRATION_DATE"));
    }

    public String getPid(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("PID"));
    }

    public String getPassword(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("CA_PASSWORD"));
    }

    public byte[] getPrivateKey(Cursor cursor) {
        return cursor.getBlob(cursor.getColumnIndex("CA_PRIVATE_KEY"));
    }

    public String getSerial(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("CA_SERIAL"));
    }

    public String getType(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("CA_TYPE"));
    }

    public String getUid(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("UID"));
    }

    /**
     * Acts as an upsert keyed on PID and UID. Values are written exactly as passed, with no
     * CipherUtils call. It returns true when the insert yields a row id of 0 or more, or when the
     * update changes at least one row. Any exception makes it return false.
     */
    public boolean saveRecord(String pid, String uid, String cn, String pwd, String exp, String serial, byte[] prikey, String type) {
        Cursor c = null;
        SQLiteDatabase db = null;
        try {
            db = this.helper.getWritableDatabase();
            // The lookup runs on the same database handle used for the write, and the cursor is
            // kept open only so it can be closed in finally.
            c = this.findRecord(db, pid, uid);
            ContentValues args = new ContentValues();
            args.put("PID", pid);
            args.put("UID", uid);
            args.put("CA_CN", cn);
            args.put("CA_PASSWORD", pwd);
            args.put("CA_EXPIRATION_DATE", exp);
            args.put("CA_SERIAL", serial);
            args.put("CA_PRIVATE_KEY", prikey);
            args.put("CA_TYPE", type);
            // insert when no row exists yet, otherwise update the existing one
            if (c == null) {
                long ret = db.insert("CA", null, args);
                // The return value is computed before finally closes the cursor and the database.
                return (ret >= 0);
            } else {
                return (db.update("CA", args, "PID = ? AND UID = ?", (new String[]{pid, uid})) > 0);
            }
        } catch (Exception e) {
            if (DebugLog.isEnabled()) {
                Log.e(tableName, "CATable.insert exception", e);
            }
        } finally {
            if (c != null) {
                c.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return false;
    }

    /**
     * Returns a cursor on the first matching row, which the caller must close, or null when
     * nothing matched or the query threw. The primary key means at most one row can match.
     */
    public Cursor findRecord(SQLiteDatabase database, String pid, String uid) {
        SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
        Cursor c = null;

        sqLiteQueryBuilder.setTables("CA");
        try {
            c = sqLiteQueryBuilder.query(database, null, "PID = ? AND UID = ?", (new String[]{pid, uid}), null, null, null);
            if (c != null) {
                // An empty cursor is closed here, so callers only ever get a non-null cursor that
                // has a row.
                if (c.moveToFirst()) {
                    return c;
                } else {
                    c.close();
                }
            }
        } catch (Exception e) {
            if (DebugLog.isEnabled()) {
                Log.e(tableName, "CATable.query exception", e);
            }
        }
        return null;
    }

    /**
     * Like findRecord but with no filter: a null result means the table is empty or the query
     * failed, and a non-null cursor starts on the first row.
     */
    public Cursor queryAll(SQLiteDatabase db) {

        Cursor c = null;

        try {
            c = db.query("CA", null, null, null, null, null, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    return c;
                } else {
                    c.close();
                }
            }

        } catch (Exception e) {
            if (DebugLog.isEnabled()) {
                Log.e(tableName, "CATable.queryALL exception", e);
            }
        }
        return null;
    }


    /**
     * Only PID, UID, CA_PRIVATE_KEY and CA_PASSWORD are written. The key columns are set to the
     * values they are matched on, so they do not change. The byte[] argument goes into
     * CA_PRIVATE_KEY and certPwd into CA_PASSWORD. It returns false when no row matches.
     */
    public boolean updatePassword(String pid, String uid, byte[] pwd, String certPwd) {
        SQLiteDatabase db = null;
        try {
            db = this.helper.getWritableDatabase();
            ContentValues args = new ContentValues();
            args.put("PID", pid);
            args.put("UID", uid);
            args.put("CA_PRIVATE_KEY", pwd);
            args.put("CA_PASSWORD", certPwd);
            return (db.update("CA", args, "PID = ? AND UID = ?", (new String[]{pid, uid})) > 0);
        } catch (Exception e) {
            if (DebugLog.isEnabled()) {
                Log.e(tableName, "CATable.updatePwd exception", e);
            }
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return false;
    }
}
