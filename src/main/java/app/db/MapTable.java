/*
 * Works as a key-value store: byte-array values sit under unique string keys in the SQLite table
 * MAP, with KEY as primary key. getValue reads a single blob and deleteKey removes a key. putValue
 * calls getValue first to choose between INSERT and UPDATE. Each of the three opens and closes its
 * own database from the shared helper. The DatabaseTable overrides create the table, leave its
 * schema alone on upgrade, and bulk-load Object[]{key, value} pairs through insertAll, where
 * toContentValues first passes both parts through CipherUtils.
 */
package app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import app.prefs2.CipherUtils;
import app.prefs2.DebugLog;

import java.util.List;

@SuppressWarnings({"unchecked", "rawtypes"})
public class MapTable extends DatabaseTable {
    // Static, so one successful checkTable lets every later call in the process skip the base
    // check.
    private static boolean initialized = false;
    private static final String MAP_TABLE_NAME = "MAP";
    private static final String KEY = "KEY";
    private static final String VALUE = "VALUE";

    public MapTable(SQLiteOpenHelper helper, String tableName, int tableVersion) {
        super(helper, tableName, tableVersion);
    }


    @Override
    public boolean initialize(SQLiteDatabase db) {
        long numRows = countRows(db, MAP_TABLE_NAME);
        // A count other than -1 is taken to mean the table exists, so its data goes through
        // convertData; otherwise the table is created.
        if (numRows != -1)
            convertData(db);
        else
            createTable(db);

        return true;
    }

    @Override
    public Object readRow(Cursor cursor) {
        // Returns the same two-element shape, key string then value bytes, that insertAll and
        // toContentValues expect.
        Object[] row = new Object[2];
        row[0] = cursor.getString(cursor.getColumnIndex(KEY));
        row[1] = cursor.getBlob(cursor.getColumnIndex(VALUE));
        return row;
    }

    @Override
    public String getTableName() {
        return MAP_TABLE_NAME;
    }

    @Override
    protected long insertAll(SQLiteDatabase db, List<?> objects) {
        long row = -1;
        // Each pair gets its own transaction, so a failing pair doesn't undo the others.
        for (int idx = 0, objectsSize = objects.size(); idx < objectsSize;) {
            Object[] obj = (Object[]) objects.get(idx++);
            ContentValues values = toContentValues(obj);
            try {
                db.beginTransaction();
                // A repeated key breaks the primary key, and db.insert reports that as -1 instead
                // of throwing.
                row = db.insert(MAP_TABLE_NAME, null, values);
                db.setTransactionSuccessful();
            } catch (SQLException exception) {
                exception.printStackTrace();
                if (DebugLog.isEnabled())
                    DebugLog.log(MAP_TABLE_NAME + " table insert encrypt data exception!");
            } finally {
                db.endTransaction();
            }
        }
        return row;
    }

    @Override
    public boolean createTable(SQLiteDatabase db) {
        if (DebugLog.isEnabled())
            Log.i(tableName, tableName + " TABLE MAP onCreate");

        try {
            // KEY is NOT NULL and the primary key, so each key appears once; VALUE may be NULL.
            SQLiteStatement mapCreateCommand = db.compileStatement(
                    "CREATE TABLE IF NOT EXISTS " + MAP_TABLE_NAME + " (" + KEY + " TEXT NOT NULL, "
                            + VALUE + " BLOB, "
                            + "PRIMARY KEY (" + KEY + "));");
            mapCreateCommand.execute();
            mapCreateCommand.close();
            return true;
        } catch (Exception exception) {
            if (DebugLog.isEnabled())
                Log.e(tableName, "MapTable.onCreate exception", exception);
            return false;
        }
    }

    @Override
    public boolean upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (DebugLog.isEnabled())
            Log.i(tableName, tableName + " TABLE MAP onUpgrade oldVersion=" + oldVersion + " newVersion=" + newVersion);

        // Nothing to migrate yet; the table keeps its created schema.
        return true;
    }

    @Override
    public boolean checkTable() {
        if (initialized) return true;
        initialized = super.checkTable();
        return initialized;
    }

    public ContentValues toContentValues(Object obj) {
        ContentValues values = new ContentValues();
        if (obj == null) return values;
        Object[] data = (Object[]) obj;
        ContentValues v = new ContentValues();
        String key = (String) data[0];
        byte[] value = (byte[]) data[1];

        // Both the key and the value pass through CipherUtils before being stored.
        v.put(KEY, CipherUtils.encryptStringIfEnabled(key));
        v.put(VALUE, CipherUtils.encryptBytesIfEnabled(value));
        return v;
    }

    // A missing key deletes nothing; errors are only logged, and the caller gets no result.
    public void deleteKey(String key) {
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            db.delete(MAP_TABLE_NAME, KEY + " = ?", new String[]{key});
        } catch (Exception e) {
            if (DebugLog.isEnabled())
                Log.e(tableName, "MapTable.deleteValue exception", e);
        } finally {
            if (db != null)
                db.close();
        }
    }

    // Returns null when the key is absent, when the stored value is NULL, or when the read throws.
    public byte[] getValue(String key) {
        byte[] value = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = helper.getReadableDatabase();
            cursor = db.rawQuery("SELECT " + VALUE + " FROM " + MAP_TABLE_NAME + " WHERE " + KEY + " = ? ",
                    new String[]{key});
            if (cursor != null && cursor.moveToFirst()) {
                value = cursor.getBlob(0);
            }
        } catch (Exception e) {
            // a failed read is treated as a missing value
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return value;
    }

    public boolean putValue(String key, byte[] value) {
        boolean ret = true;
        SQLiteDatabase db = null;
        SQLiteStatement insertStatement = null;
        SQLiteStatement updateStatement = null;
        // The existence check runs through getValue before the writable database is opened, so it
        // opens and closes its own connection outside the transaction.
        boolean init = getValue(key) != null;
        try {
            db = helper.getWritableDatabase();
            // A non-exclusive transaction lets other connections keep reading while this write is
            // in progress.
            db.beginTransactionNonExclusive();
            if (!init) {
                insertStatement = db.compileStatement(
                        "INSERT INTO " + MAP_TABLE_NAME + " (" + KEY + ", " + VALUE + ") VALUES ( ?, ?)");
                insertStatement.bindString(1, key);
                insertStatement.bindBlob(2, value);
                long mapid = insertStatement.executeInsert();
                insertStatement.clearBindings();
                db.setTransactionSuccessful();
                // executeInsert returns the new row id, so any value of 0 or more counts as
                // success.
                ret = mapid >= 0;
            } else {
                updateStatement = db.compileStatement("UPDATE " + MAP_TABLE_NAME + " set " + VALUE + "=? WHERE " + KEY + "=?");
                updateStatement.bindBlob(1, value);
                updateStatement.bindString(2, key);
                int row = updateStatement.executeUpdateDelete();
                updateStatement.clearBindings();
                db.setTransactionSuccessful();
                // Succeeds only when the UPDATE changed at least one row.
                ret = row > 0;
            }
        } catch (Exception e) {
            ret = false;
            if (DebugLog.isEnabled())
                Log.e(tableName, "MapTable.setValue exception", e);
        } finally {
            if (insertStatement != null)
                insertStatement.close();
            if (updateStatement != null)
                updateStatement.close();
            if (db != null) {
                // Commits when setTransactionSuccessful was reached; after an exception this rolls
                // back instead.
                db.endTransaction();
                db.close();
            }
        }
        return ret;
    }
}
