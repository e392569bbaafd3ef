/*
 * Keeps a mapping from phone number to account in TelMapAccountTable, keyed on the pair (Tel,
 * Account). saveAccount replaces any existing row for a Tel by looking it up with findAccount,
 * deleting it and then inserting; hasAccount compares through findAccount. Each of these
 * single-row methods opens its own database from helper and closes it in finally. readRow gathers
 * the whole cursor into one Hashtable instead of a single row.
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

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 *存储Tel与account对应关系
 */
public class TelAccountMapTable extends DatabaseTable {

    private static final String TABLE_NAME = "TelMapAccountTable";
    /**
     * Static and shared by all instances; after super.checkTable succeeds once, checkTable returns
     * true without checking again.
     */
    private static boolean sInitialized;

    public TelAccountMapTable(SQLiteOpenHelper dbHelper, String companyId, int cellId) {
        super(dbHelper, companyId, cellId);
    }

    @Override
    public boolean initialize(SQLiteDatabase dbb) {
        int count = countRows(dbb, TABLE_NAME);

        // A count of -1 routes to createTable; any other value, including 0, routes to
        // convertData.
        if (count != -1) {
            convertData(dbb);
        } else {
            createTable(dbb);
        }

        return true;
    }

    @Override
    public Object readRow(final Cursor cursor) {
        final Hashtable<String, String> accountList = new Hashtable<String, String>();
        // Starts from the first row and reads exactly getCount rows, so the result covers the
        // whole cursor wherever it was positioned before. A Tel that appears twice keeps the
        // Account from the later row. Both columns are NOT NULL, which Hashtable relies on because
        // it rejects null keys and values.
        if (cursor != null && cursor.moveToFirst()) {
            int count = cursor.getCount();
            int index = 0;
            while (index < count) {
                accountList.put(cursor.getString(cursor.getColumnIndex("Tel")),
                    cursor.getString(
                        cursor.getColumnIndex("Account")));
                cursor.moveToNext();
                index++;
            }
        }
        return accountList;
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
        for (int i = 0; i < size; i++) {
            // Each element must be a Hashtable<String, String>; otherwise the unchecked cast fails
            // with ClassCastException before any transaction opens.
            values = toValues((Hashtable<String, String>) list.get(i));
            // Each element gets its own transaction: a failing insert is logged and skipped, and
            // the result is the last insert's row id, or -1 for an empty list. The composite
            // primary key makes a repeated (Tel, Account) pair fail to insert.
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
            // There is no _id column; the (Tel, Account) pair is the key, so the schema allows one
            // Tel with several Accounts, and saveAccount deletes the old row before it inserts.
            SQLiteStatement statement = db.compileStatement("CREATE TABLE IF NOT EXISTS TelMapAccountTable (Tel TEXT NOT NULL, Account TEXT NOT NULL, PRIMARY KEY (Tel, Account));");
            statement.execute();
            statement.close();
            return true;
        } catch (Exception ex) {
            if (DebugLog.isEnabled()) {
                Log.e(tableName, "TelMapAccountTable.onCreate exception", ex);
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
     * 将Tel与Account的信息保存到数据库中
     *
     * @param Tel     手机号码
     * @param Account 用户账户
     * @return true表示保存成功，否则保存失败。
     */
    public boolean saveAccount(final String Tel, final String Account) {
        // findAccount and deleteAccount each open and close the database themselves before the
        // insert below opens it again.
        if (findAccount(Tel) != null) {
            deleteAccount(Tel);
        }

        boolean result = false;

        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("Tel", Tel);
            values.put("Account", Account);
            long recordNum = db.insert(TABLE_NAME, null, values);
            // db.insert returns -1 on failure, so the result is true only when a row was stored.
            result = recordNum >= 0;
        } catch (Exception e) {
            if (DebugLog.isEnabled()) {
                Log.e(tableName, "TelMapAccountTable.setValue exception", e);
            }
            result = false;
        } finally {
            if (db != null) {
                db.close();
                db = null;
            }
        }

        return result;
    }

    public ContentValues toValues(Object object) {
        ContentValues values = new ContentValues();
        if (object == null) {
            return values;
        }
        String key;
        String value;

        Hashtable<String, String> hashtable = (Hashtable<String, String>) object;

        ContentValues contentValues = new ContentValues();
        for (Map.Entry<String, String> e : hashtable.entrySet()) {
            key = e.getKey();
            value = e.getValue();

            // Each Tel and Account is passed through CipherUtils.encryptStringIfEnabled before it
            // is put.
            contentValues.put("Tel", CipherUtils.encryptStringIfEnabled(key));
            contentValues.put("Account",
                              CipherUtils.encryptStringIfEnabled(value));
        }

        return contentValues;
    }

    /**
     * 根据手机号删除对应的账户
     *
     * @param Tel 需要删除账户的手机号
     * @return true表示删除成功，否则删除失败。
     */
    public boolean deleteAccount(final String Tel) {
        boolean result = false;
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();

            int rows =
                db.delete(TABLE_NAME, "Tel = ?", new String[]{Tel});
            // delete returns the number of rows removed, so this is true even when no row matched;
            // deleting an unknown Tel returns true, and only an exception gives false.
            result = rows >= 0;
        } catch (Exception e) {
            if (DebugLog.isEnabled()) {
                Log.e(tableName, "TelMapAccountTable.deleteValue exception", e);
            }
            result = false;
        } finally {
            if (db != null) {
                db.close();
                db = null;
            }
        }

        return result;
    }

    /**
     * 根据Tel手机号来查找对应的Account
     *
     * @param Tel 需要查找Account的Tel
     * @return 将查找到的内容作为String类型的返回内容，以备后操作。
     */
    /** True when the table maps Tel to this Account. */
    public boolean hasAccount(final String Tel, final String Account) {
        String found = findAccount(Tel);
        // A null lookup result, whether from no matching row or a failed query, gives false; the
        // match uses case-sensitive String.equals.
        return found != null && found.equals(Account);
    }

    /**
     * Returns the Account stored for Tel, or null when there is none.
     */
    public String findAccount(final String Tel) {
        String result = null;
        SQLiteDatabase db = null;

        Cursor cur = null;
        try {
            db = helper.getReadableDatabase();
            // When a Tel has more than one row, only the first matching row's Account is returned.
            cur = db.rawQuery("SELECT Account FROM TelMapAccountTable WHERE Tel = ? ", new String[]{Tel});
            if (cur != null && cur.moveToFirst()) {
                result = cur.getString(0);
            }
        } catch (Exception e) {
            if (DebugLog.isEnabled()) {
                Log.e(tableName, "TelMapAccountTable.getValue exception", e);
            }
        } finally {
            // The cursor is closed before the database, so both are released whether or not the
            // query threw.
            if ((cur != null)) {
                cur.close();
                cur = null;
            }

            if (db != null) {
                db.close();
                db = null;
            }
        }

        return result;
    }
}
