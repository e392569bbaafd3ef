/*
 * Maps ListItem objects to rows of the WIDGET SQLite table and back, and offers lookups, a count,
 * a delete and an insert-or-update on single rows. Writes go through toContentValues, which fills
 * eight columns, or through save, which fills all ten; reads come back through readRow, which
 * expects every column including GroupID and CellCount. hasId, count, deleteById, save and
 * queryById each open their own database from helper and close it before returning. queryIdsByType
 * instead runs on the caller's database and hands back an open cursor. save calls hasId first to
 * choose between update and insert.
 */
package app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import app.db.model.ListItem;
import app.garriro.GarriRoHelper;
import app.prefs2.DebugLog;

import java.util.List;

public class WidgetTable extends DatabaseTable {
    /**
     * Static, so once any instance's checkTable succeeds, every later call from any instance
     * returns true without rechecking; a false result is not cached, so a failed check runs again
     * next time.
     */
    private static boolean tableChecked = false;

    public WidgetTable(GarriRoHelper db, String tableName, int version) {
        super(db, tableName, version);
    }

    @Override
    public boolean initialize(SQLiteDatabase db) {
        // Does nothing and always reports success; upgradeTable still calls it before altering
        // columns.
        return true;
    }

    @Override
    public String getTableName() {
        return "WIDGET";
    }

    /**
     * Each item gets its own transaction, so one bad row does not undo earlier rows. The result is
     * the row id from the last insert attempt only, and -1 for an empty list. Every element must
     * be a ListItem, or the uncaught cast throws ClassCastException.
     */
    @Override
    protected long insertAll(SQLiteDatabase db, List<?> items) {
        int size = items.size();
        long ret = -1;
        for (int i = 0; i < size; i++) {
            ContentValues values = toContentValues((ListItem) items.get(i));
            try {
                db.beginTransaction();
                ret = db.insert("WIDGET", null, values);
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
                if (DebugLog.isEnabled()) {
                    DebugLog.log("WIDGET table insert encrypt data exception!");
                }
            } finally {
                // Runs even when insert throws; if setTransactionSuccessful was not reached, this
                // row's transaction is rolled back.
                db.endTransaction();
            }
        }
        return ret;
    }

    @Override
    public boolean createTable(SQLiteDatabase db) {
        if (DebugLog.isEnabled()) {
            Log.i(tableName, tableName + " TABLE WIDGET onCreate");
        }
        try {
            // IF NOT EXISTS lets this run against an existing table without error. A fresh table
            // gets GroupID and CellCount here with no declared defaults.
            db.execSQL("CREATE TABLE IF NOT EXISTS WIDGET (Id INTEGER PRIMARY KEY, Type INTEGER, TWIndex TEXT, Stock TEXT, Background INTEGER, Theme INTEGER, Current INTEGER, ChargeID TEXT, GroupID TEXT,CellCount INTEGER);");
            return true;
        } catch (Exception e) {
            if (DebugLog.isEnabled()) {
                Log.e(tableName, "WidgetTable.onCreate exception", e);
            }
            return false;
        }
    }

    @Override
    public boolean upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (DebugLog.isEnabled()) {
            Log.i(tableName, tableName + " TABLE WIDGET onUpgrade oldVersion=" + oldVersion + " newVersion=" + newVersion);
        }
        // GroupID and CellCount columns were added in schema version 10
        if (oldVersion < 10) {
            initialize(db);
            try {
                db.execSQL("ALTER TABLE WIDGET ADD COLUMN GroupID TEXT DEFAULT 0;");
                db.execSQL("ALTER TABLE WIDGET ADD COLUMN CellCount INTEGER DEFAULT 4;");
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean checkTable() {
        if (tableChecked) {
            return true;
        }
        tableChecked = super.checkTable();
        return tableChecked;
    }

    /**
     * Column mapping: Type from sortOrder, TWIndex from title, Stock from iconUrl, Background from
     * level, Theme from position, Current from flags, ChargeID from description. GroupID and
     * CellCount are not put, so rows inserted from these values get whatever the table declares
     * for them. A null argument yields an empty set of values.
     */
    public ContentValues toContentValues(Object table) {
        ContentValues values = new ContentValues();
        if (table == null) {
            return values;
        }
        ListItem row = (ListItem) table;
        values.put("Id", Integer.valueOf(row.getId()));
        values.put("Type", Integer.valueOf(row.getSortOrder()));
        values.put("TWIndex", row.getTitle());
        values.put("Stock", row.getIconUrl());
        values.put("Background", Integer.valueOf(row.getLevel()));
        values.put("Theme", Integer.valueOf(row.getPosition()));
        values.put("Current", Integer.valueOf(row.getFlags()));
        values.put("ChargeID", row.getDescription());
        return values;
    }

    /**
     * Failures are only logged, so a caller cannot tell a failed delete from deleting an id that
     * was never there.
     */
    public void deleteById(int id) {
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            db.delete("WIDGET", "Id = ?", new String[]{String.valueOf(id)});
        } catch (Exception e) {
            if (DebugLog.isEnabled()) {
                Log.e(tableName, "WidgetTable.delete exception", e);
            }
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * SELECT 1 only tests whether a row exists without reading columns. A logged exception falls
     * through to false.
     */
    public boolean hasId(int id) {
        Cursor curs = null;
        SQLiteDatabase db = null;
        try {
            db = helper.getReadableDatabase();
            curs = db.rawQuery("SELECT 1 FROM WIDGET WHERE Id = ?", new String[]{String.valueOf(id)});
            if (curs != null && curs.moveToFirst()) {
                curs.close();
                db.close();
                return true;
            }
        } catch (Exception e) {
            if (DebugLog.isEnabled()) {
                Log.e(tableName, "WidgetTable.findId exception", e);
            }
        } catch (Throwable th) {
            if (curs != null) {
                curs.close();
            }
            if (db != null) {
                db.close();
            }
            throw th;
        }
        // Reached when no row matched or after a logged exception.
        if (curs != null) {
            curs.close();
        }
        if (db != null) {
            db.close();
        }
        return false;
    }

    /**
     * Returns 0 both for an empty table and when the query fails.
     */
    public int count() {
        Cursor curs = null;
        SQLiteDatabase db = null;
        try {
            db = helper.getReadableDatabase();
            curs = db.rawQuery("SELECT COUNT(*) FROM WIDGET", null);
            if (curs != null && curs.moveToFirst()) {
                int i = curs.getInt(0);
                curs.close();
                db.close();
                return i;
            }
        } catch (Exception e) {
            if (DebugLog.isEnabled()) {
                Log.e(tableName, "WidgetTable.getCount exception", e);
            }
        } catch (Throwable th) {
            if (curs != null) {
                curs.close();
            }
            if (db != null) {
                db.close();
            }
            throw th;
        }
        if (curs != null) {
            curs.close();
        }
        if (db != null) {
            db.close();
        }
        return 0;
    }

    /**
     * Reads the cursor's current row. The query must include all ten columns: a missing one gives
     * getColumnIndex of -1, and reading index -1 throws. Mirrors toContentValues, plus GroupID
     * into color and CellCount into version.
     */
    @Override
    public ListItem readRow(Cursor cs) {
        ListItem listItem = new ListItem();
        listItem.setId(cs.getInt(cs.getColumnIndex("Id")));
        listItem.setSortOrder(cs.getInt(cs.getColumnIndex("Type")));
        listItem.setTitle(cs.getString(cs.getColumnIndex("TWIndex")));
        listItem.setIconUrl(cs.getString(cs.getColumnIndex("Stock")));
        listItem.setLevel(cs.getInt(cs.getColumnIndex("Background")));
        listItem.setPosition(cs.getInt(cs.getColumnIndex("Theme")));
        listItem.setFlags(cs.getInt(cs.getColumnIndex("Current")));
        listItem.setDescription(cs.getString(cs.getColumnIndex("ChargeID")));
        listItem.setColor(cs.getString(cs.getColumnIndex("GroupID")));
        listItem.setVersion(cs.getInt(cs.getColumnIndex("CellCount")));
        return listItem;
    }

    /**
     * The id argument, not listItem.getId(), keys the row. A null item returns false without
     * opening the database. For example, if id 7 exists, an update that changes a row returns
     * true; if it does not exist, an insert returning a row id of 0 or more returns true.
     */
    public boolean save(int id, ListItem listItem) {
        if (listItem == null) {
            return false;
        }
        boolean b;
        SQLiteDatabase db = null;
        // hasId opens and closes its own connection before the writable one below is opened.
        boolean update = hasId(id);
        try {
            db = helper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("Id", Integer.valueOf(id));
            values.put("Type", Integer.valueOf(listItem.getSortOrder()));
            values.put("TWIndex", listItem.getTitle());
            values.put("Stock", listItem.getIconUrl());
            values.put("Background", Integer.valueOf(listItem.getLevel()));
            values.put("Theme", Integer.valueOf(listItem.getPosition()));
            values.put("Current", Integer.valueOf(listItem.getFlags()));
            values.put("ChargeID", listItem.getDescription());
            values.put("GroupID", listItem.getColor());
            values.put("CellCount", Integer.valueOf(listItem.getVersion()));
            if (update) {
                // Id is the primary key, so at most one row matches; more than zero means it was
                // found and rewritten.
                b = db.update("WIDGET", values, "Id = ?", new String[]{String.valueOf(id)}) > 0;
                db.close();
                return b;
            } else if (db.insert("WIDGET", null, values) >= 0) {
                b = true;
                db.close();
                return b;
            } else {
                b = false;
                db.close();
                return b;
            }
        } catch (Exception e) {
            if (DebugLog.isEnabled()) {
                Log.e(tableName, "WidgetTable.insert exception", e);
            }
            if (db != null) {
                db.close();
            }
            return false;
        } catch (Throwable th) {
            if (db != null) {
                db.close();
            }
            throw th;
        }
    }

    /**
     * Returns a cursor already positioned on its first row, or null when no row has this type or
     * the query fails. The caller owns the cursor and the database. Only Id is selected, so
     * readRow cannot be used on it.
     */
    public Cursor queryIdsByType(SQLiteDatabase db, int type) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("WIDGET");
        try {
            Cursor cs = queryBuilder.query(db, new String[]{"Id"}, "Type = ?", new String[]{String.valueOf(type)}, null, null, null);
            if (cs != null) {
                if (cs.moveToFirst()) {
                    return cs;
                }
                cs.close();
                return null;
            }
        } catch (Exception e) {
            if (DebugLog.isEnabled()) {
                Log.e(tableName, "WidgetTable.queryIds exception", e);
            }
        }
        return null;
    }

    /**
     * Returns the full row through readRow, or null when the id is absent or the query fails.
     */
    public ListItem queryById(int id) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("WIDGET");
        Cursor cs = null;
        SQLiteDatabase dbRaw = null;
        try {
            SQLiteDatabase readDb = helper.getReadableDatabase();
            try {
                cs = queryBuilder.query(readDb, null, "Id = ?", new String[]{String.valueOf(id)}, null, null, null);
                if (cs != null && cs.moveToFirst()) {
                    ListItem readRow = readRow(cs);
                    cs.close();
                    if (readDb == null) {
                        return readRow;
                    }
                    readDb.close();
                    return readRow;
                }
                if (cs != null) {
                    cs.close();
                }
                if (readDb == null) {
                    return null;
                }
                readDb.close();
                return null;
            } catch (Exception e) {
                // Copies the handle so the cleanup below closes the same database that was opened.
                dbRaw = readDb;
                if (DebugLog.isEnabled()) {
                    Log.e(tableName, "WidgetTable.queryInfo exception", e);
                }
                if (cs != null) {
                    cs.close();
                }
                if (dbRaw == null) {
                    return null;
                }
                dbRaw.close();
                return null;
            } catch (Throwable th) {
                dbRaw = readDb;
                if (cs != null) {
                    cs.close();
                }
                if (dbRaw != null) {
                    dbRaw.close();
                }
                throw th;
            }
        } catch (Exception e) {
            if (DebugLog.isEnabled()) {
                Log.e(tableName, "WidgetTable.queryInfo exception", e);
            }
            if (cs != null) {
                cs.close();
            }
            if (dbRaw == null) {
                return null;
            }
            dbRaw.close();
            return null;
        } catch (Throwable th) {
            if (cs != null) {
                cs.close();
            }
            if (dbRaw != null) {
                dbRaw.close();
            }
            throw th;
        }
    }
}
