/*
 * Keeps one SQLite row per StockRecord in the CUSTOM_INFO_V2 table, and the update and delete
 * paths pick rows by matching product id, user id, group id and stock code together. The
 * overridden initialize, createTable, upgradeTable, checkTable and insertAll fit the table into
 * DatabaseTable, while callers use replaceForUser, updateOrDeleteAll, applyBatch, queryRecords,
 * deleteById and updateSoundFlag. Those caller-facing methods open their own database from the
 * shared helper and close it before returning. replaceForUser, updateOrDeleteAll and applyBatch
 * run their whole loop in one transaction, so an exception part way through rolls back the batch.
 * hasRecord takes the caller's open database so it can be used inside those transactions, and
 * readRow turns a cursor row back into a StockRecord.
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

import app.db.model.StockRecord;
import app.model.DualValue;
import app.prefs2.DebugLog;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "rawtypes"})
public class CustomInfoTable extends DatabaseTable {
    // Static, so it is shared by every instance: once checkTable succeeds, later calls in the same
    // process skip the base check.
    private static boolean initialized = false;
    private static final String INFO_TABLE_NAME_V2 = "CUSTOM_INFO_V2";
    private static final String COLUMN_ID_V2 = "_id";
    private static final String PRODUCT_ID = "product_id";
    private static final String USER_ID = "user_id";
    private static final String GROUP_ID = "group_id";
    private static final String STOCK_TYPE = "stk_type";
    private static final String STOCK_MARKET_TYPE = "stk_market_type";
    private static final String STOCK_CODE = "stk_code";
    private static final String STOCK_NAME = "stk_name";
    private static final String SOUND_FLAG = "sound_flag";
    // upgradeTable compares oldVersion against this threshold to decide whether the stk_type and
    // stk_market_type columns still need adding.
    private static final int VERSION_2 = 7;

    public CustomInfoTable(SQLiteOpenHelper helper, String tableName, int tableVersion) {
        super(helper, tableName, tableVersion);
    }

    @Override
    public boolean initialize(SQLiteDatabase db) {
        // A count other than -1 is taken to mean the table exists, so its rows go through
        // convertData; -1 leads to creating the table.
        long numRows = countRows(db, INFO_TABLE_NAME_V2);
        if (numRows != -1) {
            convertData(db);
        } else {
            createTable(db);
        }
        // Returns true on both paths, even when createTable reports false.
        return true;
    }

    @Override
    public String getTableName() {
        return INFO_TABLE_NAME_V2;
    }

    @Override
    protected long insertAll(SQLiteDatabase db, List<?> hashMapList) {
        // Holds the return of the most recent insert, so only the final record's row id (or -1) is
        // reported; an empty list returns -1.
        long row = -1;
        // idx is advanced inside the body when the element is fetched.
        for (int idx = 0, mapsCount = hashMapList.size(); idx < mapsCount;) {
            StockRecord stockRecord = (StockRecord) hashMapList.get(idx++);
            ContentValues values = toContentValues(stockRecord);
            try {
                // Each record gets its own transaction, so a failure rolls back only that record
                // and the loop goes on to the next.
                db.beginTransaction();
                row = db.insert(INFO_TABLE_NAME_V2, null, values);
                db.setTransactionSuccessful();
            } catch (SQLException exception) {
                exception.printStackTrace();
                if (DebugLog.isEnabled())
                    DebugLog.log(INFO_TABLE_NAME_V2 + " table insert encrypt data exception!");
            } finally {
                db.endTransaction();
            }
        }
        return row;
    }

    @Override
    public boolean createTable(SQLiteDatabase db) {
        if (DebugLog.isEnabled())
            Log.i(tableName, tableName + " TABLE " + INFO_TABLE_NAME_V2 + " onCreate");

        try {
            // IF NOT EXISTS makes a repeat call harmless; any column left out of an insert gets 0,
            // and sound_flag gets FALSE.
            SQLiteStatement commandV2 = db.compileStatement("CREATE TABLE IF NOT EXISTS " + INFO_TABLE_NAME_V2 + " (" +
                    COLUMN_ID_V2 + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    PRODUCT_ID + " TEXT DEFAULT 0," +
                    USER_ID + " TEXT DEFAULT 0," +
                    GROUP_ID + " TEXT DEFAULT 0," +
                    STOCK_CODE + " TEXT DEFAULT 0," +
                    STOCK_NAME + " TEXT DEFAULT 0," +
                    STOCK_TYPE + " TEXT DEFAULT 0," +
                    STOCK_MARKET_TYPE + " TEXT DEFAULT 0," +
                    SOUND_FLAG + " TEXT DEFAULT FALSE);");
            commandV2.execute();
            commandV2.close();
            return true;
        } catch (Exception exception) {
            if (DebugLog.isEnabled())
                Log.e(tableName, "CustomTableV2.onCreate exception", exception);
            // initialize ignores this false, so a failed create only shows up in the log.
            return false;
        }
    }

    @Override
    public boolean upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (DebugLog.isEnabled())
            Log.i(tableName, tableName + " TABLE " + INFO_TABLE_NAME_V2 +
                    " onUpgrade oldVersion=" + oldVersion + " newVersion=" + newVersion);
        try {
            // For example, an upgrade from version 5 adds both columns. ALTER TABLE fails if a
            // column already exists, and the catch below absorbs that; if the first statement
            // throws, the second is skipped.
            if (oldVersion < VERSION_2) {
                db.execSQL("ALTER TABLE " + INFO_TABLE_NAME_V2 + " ADD COLUMN " + STOCK_TYPE + " TEXT DEFAULT 0;");
                db.execSQL("ALTER TABLE " + INFO_TABLE_NAME_V2 + " ADD COLUMN " + STOCK_MARKET_TYPE + " TEXT DEFAULT 0;");
            }
        } catch (Exception exception) {
            if (DebugLog.isEnabled())
                Log.e(tableName, "CustomlistTableV2.onUpgrade exception", exception);//just catch the exception otherwise crash
        }
        // Reports success even when the ALTER statements threw.
        return true;
    }

    @Override
    public boolean checkTable() {
        if (initialized) return true;
        initialized = super.checkTable();
        return initialized;
    }

    // Maps all eight data columns but not _id, so an insert gets a fresh autoincrement id; null
    // input gives an empty ContentValues.
    public ContentValues toContentValues(Object obj) {
        ContentValues values = new ContentValues();
        if (obj == null) return values;
        StockRecord record = (StockRecord) obj;
        ContentValues v = new ContentValues();
        v.put(PRODUCT_ID, record.getProductId());
        v.put(USER_ID, record.getUserId());
        v.put(GROUP_ID, record.getGroupId());
        v.put(STOCK_CODE, record.getStkCode());
        v.put(STOCK_NAME, record.getStkName());
        v.put(STOCK_TYPE, record.getStkType());
        v.put(STOCK_MARKET_TYPE, record.getStkMarketType());
        v.put(SOUND_FLAG, record.getSoundFlag());
        return v;
    }

    // Replaces the full set of rows for one product and user with the given list, all in one
    // transaction; returns false if the database can't be opened or anything throws.
    public boolean replaceForUser(ArrayList<DualValue> stockRecords, String productId, String userId) {
        SQLiteDatabase db;
        try {
            // If the database can't be opened, the method returns before a transaction is started.
            db = helper.getWritableDatabase();
        } catch (Exception e) {
            if (DebugLog.isEnabled())
                Log.e(tableName, "CustomTableV2.insertMultiple exception", e);
            return false;
        }
        db.beginTransaction();
        try {
            // Every row for this product and user is removed first, so the table ends up matching
            // the list; a null or empty list therefore just clears that pair's rows.
            db.delete(INFO_TABLE_NAME_V2, PRODUCT_ID + " = ? AND " + USER_ID + " = ?",
                    new String[]{productId, userId});

            if (stockRecords != null && !stockRecords.isEmpty()) {
                for (int i = 0; i < stockRecords.size(); i++) {
                    // Each element must really be a StockRecord; any other DualValue throws
                    // ClassCastException, which rolls back the delete above as well.
                    StockRecord stockRecord = (StockRecord) stockRecords.get(i);
                    // Records flagged deleted are left out, so they disappear through the earlier
                    // delete.
                    if (!stockRecord.isDeleted()) {
                        ContentValues contentValues = new ContentValues();

                        contentValues.put(PRODUCT_ID, stockRecord.getProductId());
                        contentValues.put(USER_ID, stockRecord.getUserId());
                        contentValues.put(GROUP_ID, stockRecord.getGroupId());
                        contentValues.put(STOCK_CODE, stockRecord.getStkCode());
                        contentValues.put(STOCK_NAME, stockRecord.getStkName());
                        contentValues.put(SOUND_FLAG, stockRecord.getSoundFlag());
                        contentValues.put(STOCK_TYPE, stockRecord.getStkType());
                        contentValues.put(STOCK_MARKET_TYPE, stockRecord.getStkMarketType());

                        // db.insert reports failure as -1 instead of throwing, so one rejected row
                        // doesn't stop the commit.
                        db.insert(INFO_TABLE_NAME_V2, null, contentValues);
                    }
                }
            }
            db.setTransactionSuccessful();
            // The finally block still runs before this value is returned, and that is where the
            // commit happens.
            return true;

        } catch (Exception e) {
            if (DebugLog.isEnabled())
                Log.e(tableName, "CustomTableV2.insertMultiple exception", e);
        } finally {
            // endTransaction commits only if setTransactionSuccessful was reached; on an exception
            // it rolls back.
            db.endTransaction();
            db.close();
        }
        return false;
    }

    @Override
    public StockRecord readRow(Cursor cursor) {
        // The cursor must be on a row that includes every column read here; queryRecords passes a
        // null projection, so all columns are present.
        StockRecord record = new StockRecord();
        record.setId(cursor.getInt(cursor.getColumnIndex(COLUMN_ID_V2)));
        record.setProductId(cursor.getString(cursor.getColumnIndex(PRODUCT_ID)));
        record.setUserId(cursor.getString(cursor.getColumnIndex(USER_ID)));
        record.setGroupId(cursor.getString(cursor.getColumnIndex(GROUP_ID)));
        record.setStkCode(cursor.getString(cursor.getColumnIndex(STOCK_CODE)));
        record.setStkName(cursor.getString(cursor.getColumnIndex(STOCK_NAME)));
        record.setStkType(cursor.getString(cursor.getColumnIndex(STOCK_TYPE)));
        record.setStkMarketType(cursor.getString(cursor.getColumnIndex(STOCK_MARKET_TYPE)));
        record.setSoundFlag(cursor.getString(cursor.getColumnIndex(SOUND_FLAG)));
        return record;
    }

    // Uses the caller's database and leaves it open, so it can run inside a transaction that
    // another method has started.
    public boolean hasRecord(SQLiteDatabase db, String productId, String userId, String groupId, String stockCode) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(
                    "SELECT " + COLUMN_ID_V2 + " FROM " + INFO_TABLE_NAME_V2 +
                            " WHERE " + PRODUCT_ID + " = ? AND " + USER_ID + " = ? AND "
                            + GROUP_ID + " = ? AND " + STOCK_CODE + " = ?",
                    new String[]{productId, userId, groupId, stockCode});
            // True as soon as one matching row exists; duplicates are not counted.
            return cursor != null && cursor.moveToFirst();
        } catch (Exception e) {
            if (DebugLog.isEnabled())
                Log.e(tableName, "CustomTableV2.hasRecord exception", e);
            // A query error is reported as "no record", which makes the callers skip their update.
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    // selection and selectionArgs form the WHERE clause, while groupBy and sortOrder go in as raw
    // SQL; a null selection returns every row. On error the list collected so far is returned,
    // never null.
    public ArrayList<DualValue> queryRecords(String selection, String[] selectionArgs, String groupBy, String sortOrder) {
        Cursor cursor = null;
        SQLiteDatabase db = null;
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(INFO_TABLE_NAME_V2);
        ArrayList<DualValue> stockRecords = new ArrayList<>();

        try {
            db = helper.getReadableDatabase();
            cursor = queryBuilder.query(db, null, selection, selectionArgs, groupBy, null, sortOrder);
            if (cursor != null && cursor.moveToFirst()) {

                // Walks exactly getCount rows starting from the first, moving forward after each
                // readRow.
                int size = cursor.getCount();
                for (int idx = 0; idx < size; idx++) {
                    stockRecords.add(readRow(cursor));
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            if (DebugLog.isEnabled())
                Log.e(tableName, "CustomTableV2.query exception", e);
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
        }
        return stockRecords;
    }

    // For each record, a deleted one has its matching rows removed; any other updates its matching
    // rows only if hasRecord finds one, so new records are never inserted. sound_flag is not in
    // the values, so it keeps its stored value.
    public boolean updateOrDeleteAll(ArrayList<DualValue> stockRecords) {
        SQLiteDatabase db;
        try {
            db = helper.getWritableDatabase();
        } catch (Exception e) {
            if (DebugLog.isEnabled())
                Log.e(tableName, "CustomTableV2.insertMultiple exception", e);
            return false;
        }
        db.beginTransaction();
        try {
            // A null list throws NullPointerException here, which the catch turns into a rollback
            // and a false result.
            for (int i = 0; i < stockRecords.size(); i++) {
                StockRecord stockRecord = (StockRecord) stockRecords.get(i);

                if (!stockRecord.isDeleted()) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(PRODUCT_ID, stockRecord.getProductId());
                    contentValues.put(USER_ID, stockRecord.getUserId());
                    contentValues.put(GROUP_ID, stockRecord.getGroupId());
                    contentValues.put(STOCK_CODE, stockRecord.getStkCode());
                    contentValues.put(STOCK_NAME, stockRecord.getStkName());
                    contentValues.put(STOCK_TYPE, stockRecord.getStkType());
                    contentValues.put(STOCK_MARKET_TYPE, stockRecord.getStkMarketType());
                    // The WHERE clause uses the same four values that are being written, so only
                    // stock name, type and market type can actually change.
                    if (hasRecord(db, stockRecord.getProductId(), stockRecord.getUserId(), stockRecord.getGroupId(), stockRecord.getStkCode()))
                        db.update(INFO_TABLE_NAME_V2, contentValues,
                                PRODUCT_ID + " = ? AND " +
                                        USER_ID + " = ? AND " +
                                        GROUP_ID + " = ? AND " +
                                        STOCK_CODE + " = ?",
                                new String[]{stockRecord.getProductId(), stockRecord.getUserId(),
                                        stockRecord.getGroupId(), stockRecord.getStkCode()});
                } else {
                    // Removes every row that matches the four-part key, including duplicates.
                    db.delete(INFO_TABLE_NAME_V2,
                            PRODUCT_ID + " = ? AND " +
                                    USER_ID + " = ? AND " +
                                    GROUP_ID + " = ? AND " +
                                    STOCK_CODE + " = ?",
                            new String[]{stockRecord.getProductId(),
                                    stockRecord.getUserId(),
                                    stockRecord.getGroupId(),
                                    stockRecord.getStkCode()});
                }
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            if (DebugLog.isEnabled())
                Log.e(tableName, "CustomTableV2.updateNameMultiple exception", e);
        } finally {
            db.endTransaction();
            db.close();
        }
        return false;
    }

    // Same update-or-delete rules as updateOrDeleteAll, but it runs compiled statements; the
    // UPDATE here writes only the key columns and stk_name.
    public boolean applyBatch(ArrayList<DualValue> operationList) {
        SQLiteDatabase db;
        try {
            db = helper.getWritableDatabase();
        } catch (Exception e) {
            if (DebugLog.isEnabled())
                Log.e(tableName, "CustomTableV2.insertMultiple exception", e);
            return false;
        }
        db.beginTransaction();
        SQLiteStatement insertStatement = null;
        try {
            for (int i = 0; i < operationList.size(); i++) {
                StockRecord stockRecord = (StockRecord) operationList.get(i);
                if (!stockRecord.isDeleted()) {
                    if (hasRecord(db, stockRecord.getProductId(), stockRecord.getUserId(), stockRecord.getGroupId(), stockRecord.getStkCode())) {
                        // The SET clause rewrites the key columns with the values they are matched
                        // on, so only stk_name changes; type, market type and sound flag keep
                        // their stored values.
                        String sql = "UPDATE " + INFO_TABLE_NAME_V2 + " SET " +
                                PRODUCT_ID + "= ? , " +
                                USER_ID + "= ? , " +
                                GROUP_ID + "= ? , " +
                                STOCK_CODE + "= ? , " +
                                STOCK_NAME + "= ? WHERE " +
                                PRODUCT_ID + " = ? AND " +
                                USER_ID + " = ? AND " +
                                GROUP_ID + " = ? AND " +
                                STOCK_CODE + " = ?";
                        // A new statement is compiled each time; the previous one is closed first
                        // and the last one is closed in finally.
                        if (insertStatement != null)
                            insertStatement.close();
                        insertStatement = db.compileStatement(sql);
                        // Parameters 1 to 5 fill the SET clause and 6 to 9 the WHERE clause.
                        // bindString throws on a null argument, so one record with a null field
                        // rolls back the whole batch.
                        insertStatement.bindString(1, stockRecord.getProductId());
                        insertStatement.bindString(2, stockRecord.getUserId());
                        insertStatement.bindString(3, stockRecord.getGroupId());
                        insertStatement.bindString(4, stockRecord.getStkCode());
                        insertStatement.bindString(5, stockRecord.getStkName());
                        insertStatement.bindString(6, stockRecord.getProductId());
                        insertStatement.bindString(7, stockRecord.getUserId());
                        insertStatement.bindString(8, stockRecord.getGroupId());
                        insertStatement.bindString(9, stockRecord.getStkCode());
                        insertStatement.executeUpdateDelete();
                        insertStatement.clearBindings();
                    }
                } else {
                    // The delete matches on the same four columns, so every duplicate row for the
                    // key is removed.
                    String sql = "DELETE FROM " + INFO_TABLE_NAME_V2 + " WHERE " +
                            PRODUCT_ID + " = ? AND " +
                            USER_ID + " = ? AND " +
                            GROUP_ID + " = ? AND " +
                            STOCK_CODE + " = ?";
                    if (insertStatement != null)
                        insertStatement.close();
                    insertStatement = db.compileStatement(sql);
                    insertStatement.bindString(1, stockRecord.getProductId());
                    insertStatement.bindString(2, stockRecord.getUserId());
                    insertStatement.bindString(3, stockRecord.getGroupId());
                    insertStatement.bindString(4, stockRecord.getStkCode());
                    insertStatement.executeUpdateDelete();
                    insertStatement.clearBindings();
                }
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            if (DebugLog.isEnabled())
                Log.e(tableName, "CustomTableV2.updateNameMultiple exception", e);
        } finally {
            // The last compiled statement is closed before the transaction ends.
            if (insertStatement != null)
                insertStatement.close();
            db.endTransaction();
            db.close();
        }
        return false;
    }

    /** Deletes the row whose id is the record's; returns the number of rows removed, -1 on error. */
    public int deleteById(StockRecord stockRecord) {
        int row = -1;
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            // _id is the primary key, so the count is 1 when the id exists and 0 otherwise.
            row = db.delete(INFO_TABLE_NAME_V2, COLUMN_ID_V2 + " = ?", new String[]{String.valueOf(stockRecord.getId())});
        } catch (Exception e) {
            if (DebugLog.isEnabled())
                Log.e(tableName, "CustomTableV2.deleteById exception", e);
        } finally {
            if (db != null)
                db.close();
        }
        return row;
    }

    // Sets sound_flag for the rows matching the record's four-part key; returns the number of rows
    // updated, 0 when none match, or -1 if opening or updating throws.
    public int updateSoundFlag(StockRecord stockRecord) {
        int row = -1;
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            ContentValues updateValue = new ContentValues();

            // The key columns are written back with the same values they are matched on; stock
            // name, type and market type are not touched.
            updateValue.put(PRODUCT_ID, stockRecord.getProductId());
            updateValue.put(USER_ID, stockRecord.getUserId());
            updateValue.put(GROUP_ID, stockRecord.getGroupId());
            updateValue.put(STOCK_CODE, stockRecord.getStkCode());
            updateValue.put(SOUND_FLAG, stockRecord.getSoundFlag());
            if (hasRecord(db, stockRecord.getProductId(), stockRecord.getUserId(), stockRecord.getGroupId(), stockRecord.getStkCode())) {
                row = db.update(INFO_TABLE_NAME_V2, updateValue, PRODUCT_ID + " = ? AND "
                        + USER_ID + " = ? AND "
                        + GROUP_ID + " = ? AND "
                        + STOCK_CODE + " = ?", new String[]{stockRecord.getProductId(), stockRecord.getUserId(), stockRecord.getGroupId(), stockRecord.getStkCode()});
            } else {
                // No matching row gives 0 here, which keeps it apart from the -1 error result.
                row = 0;
            }
        } catch (Exception e) {
            if (DebugLog.isEnabled())
                Log.e(tableName, "CustomTableV2.updateTTS exception", e);
        } finally {
            if (db != null)
                db.close();
        }
        return row;
    }
}
