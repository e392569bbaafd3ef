/*
 * Stores order reports in the SQLite table TB_ACTIVEREPORT and converts them to and from rows.
 * ActiveReport carries one report: first() gives a copy whose string fields went through
 * CipherUtils.encryptStringIfEnabled, and second() runs the matching decrypt calls on the object
 * itself. On the write path, toContentValues maps each field to a column and insertAll writes the
 * list. On the read path, readRow rebuilds an ActiveReport from a cursor with no cipher calls. A
 * static initialized flag, shared by every instance, caches the result of checkTable until clear
 * resets it.
 */
package com.drateto.finance.sqlite.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;

import app.model.DualValue;

import app.db.DatabaseTable;

import app.prefs2.CipherUtils;

import app.prefs2.DebugLog;

public class ActiveReportTable extends DatabaseTable {
    /**
     * Static, so one successful checkTable on any instance makes checkTable skip the superclass
     * check on every other instance until clear sets it back to false.
     */
    private static boolean initialized = false;
    public ActiveReportTable(SQLiteOpenHelper helper, String tablePrefix, int version) {
        super(helper, tablePrefix, version);
    }

    /**
     * A countRows result of -1 leads to createTable; any other value, including 0 for an empty
     * table, goes to convertData. The method returns true on both paths, whatever those calls
     * report.
     */
    @Override
    public boolean initialize(SQLiteDatabase db) {
        long count = countRows(db, getTableName());
        if (count != -1) {
            convertData(db);
        } else {
            createTable(db);
        }

        return true;
    }

    public static class ActiveReport implements DualValue<ActiveReport>, Comparable<ActiveReport> {
        /**
         * Each constant keeps an int that getCode maps to a one-letter stored code: newOrder I,
         * AlterVolume C, Delete D, AlterPrice E.
         */
        public enum ActionType {
            newOrder(0),
            AlterVolume(1),
            Delete(2),
            AlterPrice(3);

            private int value;
            ActionType(int value) {
                this.value = value;
            }

            /**
             * The inverse of getCode. It returns null for a null or empty code and for any letter
             * outside I, C, D and E, so an unknown stored action reads back as a null action
             * rather than failing.
             */
            public static ActionType fromCode(String code) {
                if (TextUtils.isEmpty(code))
                    return null;
                if (code.equals("I"))
                    return ActionType.newOrder;
                if (code.equals("C"))
                    return ActionType.AlterVolume;
                if (code.equals("D"))
                    return ActionType.Delete;
                if (code.equals("E"))
                    return ActionType.AlterPrice;
                return null;
            }

            /**
             * The default "" branch is reached only by a value outside 0 to 3, which none of the
             * four constants holds, so fromCode(getCode()) gives back the same constant for each
             * of them.
             */
            public String getCode() {
                switch (value) {
                    case 0:
                        return "I";
                    case 1:
                        return "C";
                    case 2:
                        return "D";
                    case 3:
                        return "E";
                    default:
                        return "";
                }
            }
        }

        public String uid;
        public String accountId;
        public String branchId;
        public int index;
        public ActionType action;
        public String bsMode;
        public String type;
        public String bookNo;
        public String serial;
        public String price;
        public String idCode;
        public String time;
        public int orderVolume = 0;
        public int volumn = 0;
        public String transactionType = "";
        public String orderType = "";

        /**
         * Returns 0 for null, empty or any non-digit text, so a time such as "09:30" counts as 0.
         * A digit-only string too large for an int still reaches Integer.parseInt, which then
         * throws NumberFormatException.
         */
        private int toIntOrZero(String temp){
            if(TextUtils.isEmpty(temp) || !TextUtils.isDigitsOnly(temp)){
                return 0;
            }
            return Integer.parseInt(temp);
        }

        /**
         * Orders reports by time read as a whole number. For example, "093000" against "101500"
         * gives 93000 - 101500 = -8500, so the earlier time sorts first. Reports whose time is not
         * all digits compare as 0.
         */
        @Override
        public int compareTo(ActiveReport another) {
            return toIntOrZero(this.time) - toIntOrZero(another.time);
        }

        /**
         * Changes this report in place and returns it; index, action, orderVolume and volumn are
         * left as they are.
         */
        @Override
        public ActiveReport second() {

            this.uid = CipherUtils.decryptString(this.uid);
            this.accountId = CipherUtils.decryptStringIfEnabled(this.accountId);
            this.branchId = CipherUtils.decryptStringIfEnabled(this.branchId);
            this.bsMode = CipherUtils.decryptStringIfEnabled(this.bsMode);
            this.type = CipherUtils.decryptStringIfEnabled(this.type);
            this.bookNo = CipherUtils.decryptStringIfEnabled(this.bookNo);
            this.serial = CipherUtils.decryptStringIfEnabled(this.serial);
            this.price = CipherUtils.decryptStringIfEnabled(this.price);
            this.idCode = CipherUtils.decryptStringIfEnabled(this.idCode);
            this.time = CipherUtils.decryptStringIfEnabled(this.time);
            this.orderType = CipherUtils.decryptStringIfEnabled(this.orderType);
            this.transactionType = CipherUtils.decryptStringIfEnabled(this.transactionType);

            return this;
        }

        /**
         * Leaves this report unchanged and returns a new one. Only the string fields go through
         * encryptStringIfEnabled, while index, action, orderVolume and volumn are copied directly.
         */
        @Override
        public ActiveReport first() {
            ActiveReport report = new ActiveReport();
            report.uid = CipherUtils.encryptStringIfEnabled(this.uid);
            report.accountId = CipherUtils.encryptStringIfEnabled(this.accountId);
            report.branchId = CipherUtils.encryptStringIfEnabled(this.branchId);

            report.index = this.index;
            report.time = CipherUtils.encryptStringIfEnabled(this.time);
            report.action = this.action;

            report.bsMode = CipherUtils.encryptStringIfEnabled(this.bsMode);
            report.type = CipherUtils.encryptStringIfEnabled(this.type);

            report.orderVolume = this.orderVolume;
            report.bookNo = CipherUtils.encryptStringIfEnabled(this.bookNo);
            report.serial = CipherUtils.encryptStringIfEnabled(this.serial);
            report.price = CipherUtils.encryptStringIfEnabled(this.price);
            report.idCode = CipherUtils.encryptStringIfEnabled(this.idCode);
            report.volumn = this.volumn;
            report.orderType = CipherUtils.encryptStringIfEnabled(this.orderType);
            report.transactionType = CipherUtils.encryptStringIfEnabled(this.transactionType);

            return report;
        }

        /**
         * Joins the fields with "|>"; every segment after the untagged index starts with a
         * one-letter tag. For example, index 3, time "0930" and action Delete begin as
         * "3|>F0930|>AD|>". A null action gives "A|>", and null strings print as "null".
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
                sb.append(index).append("|>");
                sb.append("F").append(time).append("|>");
                sb.append("A").append(action == null? "":action.getCode()).append("|>");
                sb.append("B").append(bsMode).append("|>");
                sb.append("C").append(type).append("|>");
                sb.append("I").append(orderVolume).append("|>");
                sb.append("N").append(bookNo).append("|>");
                sb.append("O").append(serial).append("|>");
                sb.append("P").append(price).append("|>");
                sb.append("S").append(idCode).append("|>");
                sb.append("V").append(volumn).append("|>");
                sb.append("M").append(orderType).append("|>");
                sb.append("T").append(transactionType).append("|>");
            return sb.toString();
        }
    }

    @Override
    public String getTableName() {
        return "TB_ACTIVEREPORT";
    }

    /**
     * Inserts the rows one by one, each in its own transaction, so a failing row is logged and
     * skipped without rolling back rows already written. The result is the value from the last
     * db.insert call that returned, or -1 when the list is empty.
     */
    @Override
    protected long insertAll(SQLiteDatabase db, List< ? > list) {
        long pos = -1;

        int itemCount = list.size();
        for (int i = 0; i < itemCount; ++i) {
            ContentValues values = toContentValues(list.get(i));

            try {
                db.beginTransaction();

                pos = db.insert(getTableName(), null, values);

                db.setTransactionSuccessful();
            } catch (SQLException e) {
                if (DebugLog.isEnabled()) {
                    DebugLog.log(getTableName() + " table insert encrypt data exception!");
                }
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }

        return pos;
    }

    /**
     * The statement uses IF NOT EXISTS, so running it again on an existing table does nothing. The
     * method returns true only when the statement executed, and false after any exception.
     */
    @Override
    public boolean createTable(SQLiteDatabase db) {
        if (DebugLog.isEnabled()) {
            DebugLog.log(tableName + " TABLE TB_ACTIVEREPORT onCreate");
        }

        // The NOT NULL columns (idx, uid, branchid, accountid, bsmode, type, bookno, serial,
        // idCode) make an insert fail when the matching ActiveReport field is null.
        try {
            SQLiteStatement statement = db
                    .compileStatement("CREATE TABLE IF NOT EXISTS TB_ACTIVEREPORT (_id INTEGER PRIMARY KEY AUTOINCREMENT"
                            + ", idx TEXT NOT NULL"
                            + ", uid TEXT NOT NULL"
                            + ", branchid TEXT NOT NULL"
                            + ", accountid TEXT NOT NULL"
                            + ", time TEXT "
                            + ", action TEXT "
                            + ", bsmode TEXT NOT NULL"
                            + ", type TEXT NOT NULL"
                            + ", ordervolume INTEGER DEFAULT 0"
                            + ", bookno TEXT NOT NULL"
                            + ", serial TEXT NOT NULL"
                            + ", price TEXT"
                            + ", idCode TEXT NOT NULL"
                            + ", volumn INTEGER DEFAULT 0"
                            + ", orderType TEXT"
                            + ", transactionType TEXT "
                            + ");");
            statement.execute();
            statement.close();
            return true;
        } catch (Exception e) {
            if (DebugLog.isEnabled()) {
                DebugLog.log("CustomListTable.onCreate exception");
            }
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Makes no schema change for any version pair; it only logs when debugging is enabled and
     * always reports success.
     */
    @Override
    public boolean upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (DebugLog.isEnabled()) {
            Log.i(tableName, tableName + " TABLE TB_ACTIVEREPORT onUpgrade oldVersion=" + oldVersion + " newVersion=" + newVersion);
        }
        return true;
    }

    /**
     * Once the superclass check has passed, later calls return true without checking the database
     * again. A failed check leaves the flag false, so the next call tries again.
     */
    @Override
    public boolean checkTable() {
        if (initialized) {
            return true;
        }
        initialized = super.checkTable();
        return initialized;
    }

    /**
     * A null object gives empty ContentValues; any other type fails the cast with
     * ClassCastException. Values are stored as the fields hold them, so passing a first() copy
     * stores the results of the encrypt calls.
     */
    public ContentValues toContentValues(Object obj) {
        ContentValues values = new ContentValues();
        if (obj == null) {
            return values;
        }
        ActiveReport data = (ActiveReport)obj;

        ContentValues mValues = new ContentValues();
        // index is stored as text, and readRow parses it back with Integer.parseInt; for example,
        // 12 is written as "12" and read back as 12.
        mValues.put("idx", String.valueOf(data.index));

        mValues.put("uid", data.uid);
        mValues.put("accountid", data.accountId);
        mValues.put("branchid", data.branchId);

        mValues.put("time", data.time);
        // A null action is stored as "", which fromCode turns back into null on read.
        mValues.put("action", data.action == null? "" : data.action.getCode());
        mValues.put("bsmode", data.bsMode);
        mValues.put("type", data.type);
        mValues.put("ordervolume", data.orderVolume);
        mValues.put("bookno", data.bookNo);
        mValues.put("serial", data.serial);
        mValues.put("price", data.price);
        mValues.put("idCode", data.idCode);
        mValues.put("volumn", data.volumn);
        mValues.put("orderType", data.orderType);
        mValues.put("transactionType", data.transactionType);
        return mValues;
    }

    /**
     * Opens its own writable database and closes it in finally. Rows are deleted and the table
     * dropped only when countRows reports more than 0, so an empty table stays in place.
     */
    public void clear(){
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            String tableName = getTableName();
            long rows = countRows(db, tableName);
            if (rows > 0) {
                db.delete(tableName, null, null);
                db.execSQL("DROP TABLE IF EXISTS " + tableName);
            }
            // Reset even when nothing was dropped, so the next checkTable runs the superclass
            // check again. This line is skipped only when an exception is thrown first.
            initialized = false;
        } catch (Exception e) {
            if (DebugLog.isEnabled()) {
                DebugLog.log("ActiveReportTable.clear exception");
            }
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Looks each column up by name, so the column order in the table does not matter. Strings are
     * returned exactly as stored, and no CipherUtils call happens here.
     */
    @Override
    public ActiveReport readRow(Cursor cursor) {
        ActiveReport report = new ActiveReport();

        int uidIndex = cursor.getColumnIndex("uid");
        report.uid  = cursor.getString(uidIndex);

        int accountIdIndex = cursor.getColumnIndex("accountid");
        report.accountId  = cursor.getString(accountIdIndex);

        int branchIdIndex = cursor.getColumnIndex("branchid");
        report.branchId  = cursor.getString(branchIdIndex);

        int idxIndex = cursor.getColumnIndex("idx");
        // Throws NumberFormatException if the stored idx is not a valid integer; a value written
        // by toContentValues always parses.
        report.index = Integer.parseInt(cursor.getString(idxIndex));

        int timeIndex = cursor.getColumnIndex("time");
        report.time = cursor.getString(timeIndex);

        int actionIndex = cursor.getColumnIndex("action");
        report.action = ActiveReport.ActionType.fromCode(cursor.getString(actionIndex));

        int bsModeIndex = cursor.getColumnIndex("bsmode");
        report.bsMode = cursor.getString(bsModeIndex);

        int typeIndex = cursor.getColumnIndex("type");
        report.type = cursor.getString(typeIndex);

        int orderVolumeIndex = cursor.getColumnIndex("ordervolume");
        report.orderVolume = cursor.getInt(orderVolumeIndex);

        int bookNoIndex = cursor.getColumnIndex("bookno");
        report.bookNo = cursor.getString(bookNoIndex);

        int serialIndex = cursor.getColumnIndex("serial");
        report.serial = cursor.getString(serialIndex);

        int priceIndex = cursor.getColumnIndex("price");
        report.price = cursor.getString(priceIndex);

        int idCodeIndex = cursor.getColumnIndex("idCode");
        report.idCode = cursor.getString(idCodeIndex);

        int volumnIndex = cursor.getColumnIndex("volumn");
        report.volumn = cursor.getInt(volumnIndex);

        int orderTypeIndex = cursor.getColumnIndex("orderType");
        report.orderType = cursor.getString(orderTypeIndex);

        int transactionTypeIndex = cursor.getColumnIndex("transactionType");
        report.transactionType = cursor.getString(transactionTypeIndex);

        return report;
    }
}
