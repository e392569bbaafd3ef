/*
 * Maps one SQLite table of four text-valued columns, each with a numeric default, to LabeledRecord
 * objects and back. initialize uses the result of countRows to choose between converting existing
 * data and creating the table. readRow turns the cursor's current row into a record, and toValues
 * builds the column map that insertAll writes. checkTable caches a successful check in a static
 * flag that every instance shares.
 */
package app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import app.db.model.LabeledRecord;
import app.prefs2.DebugLog;

import java.util.List;

public class ChargeInfoTable extends DatabaseTable {

    private static final String TABLE_NAME = "TB_CHARGE_INFO";
    /**
     * Because the flag is static, one successful check covers every ChargeInfoTable in the
     * process; a false result is never stored as true, so checks keep running until one passes.
     */
    private static boolean sInitialized;

    public ChargeInfoTable(SQLiteOpenHelper dbHelper, String companyId, int cellId) {
        super(dbHelper, companyId, cellId);
    }

    @Override
    public boolean initialize(SQLiteDatabase dbb) {
        int count = countRows(dbb, TABLE_NAME);
        // A count of -1 sends the table to createTable; any other count, zero included, goes to
        // convertData instead.
        if (count != -1) {
            convertData(dbb);
        } else {
            createTable(dbb);
        }
        return true;
    }

    @Override
    public LabeledRecord readRow(final Cursor cursor) {
        final LabeledRecord record = new LabeledRecord();
        // Reads the row the cursor already points at and does not move the cursor, so the caller
        // must position it first. The four columns map in turn to name, code, note and label, the
        // same pairing toValues writes.
        record.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        record.setName(cursor.getString(cursor.getColumnIndex("charge")));
        record.setCode(
                cursor.getString(cursor.getColumnIndex("charge_discount")));
        record.setNote(
                cursor.getString(cursor.getColumnIndex("charge_trade_rate")));
        record.setLabel(
                cursor.getString(cursor.getColumnIndex("charge_loan_rate")));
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
        // Each element gets its own transaction, so a failing row is logged and skipped while
        // earlier rows stay committed. The result is the id from the last insert attempted: -1 for
        // an empty list, and db.insert itself returns -1 when that last insert fails.
        for (int i = 0; i < size; i++) {
            // The cast runs before any transaction opens, so an element that is not a
            // LabeledRecord throws ClassCastException out of the method, with earlier rows already
            // committed.
            values = toValues((LabeledRecord) list.get(i));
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
            // IF NOT EXISTS lets this run against an existing table without error. toValues leaves
            // _id out so that SQLite assigns it through AUTOINCREMENT.
            SQLiteStatement statement = db.compileStatement(
                    "CREATE TABLE IF NOT EXISTS TB_CHARGE_INFO (_id INTEGER PRIMARY KEY AUTOINCREMENT, charge TEXT DEFAULT 0.001425,charge_discount TEXT DEFAULT 10.0,charge_trade_rate TEXT DEFAULT 0.003,charge_loan_rate TEXT DEFAULT 0.0008);");
            statement.execute();
            statement.close();
            return true;
        } catch (Exception ex) {
            if (DebugLog.isEnabled()) {
                Log.e(tableName, "TBChargeTable.onCreate exception", ex);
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

        // No schema change is made for any version pair; the table keeps the columns it was
        // created with.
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

    /**
     * A null entity yields an empty ContentValues. Otherwise the record's name, code, note and
     * label fill the four charge columns, the inverse of readRow.
     */
    public ContentValues toValues(Object entity) {
        final ContentValues values = new ContentValues();
        if (entity == null) {
            return values;
        }

        ContentValues contentValues = new ContentValues();
        LabeledRecord record = (LabeledRecord) entity;

        contentValues.put("charge", record.getName());
        contentValues.put("charge_discount", record.getCode());
        contentValues.put("charge_trade_rate", record.getNote());
        contentValues.put("charge_loan_rate", record.getLabel());

        return contentValues;
    }
}
