/*
 * Stores certificate records in the SQLite table FSCA, one row per PID/UID pair, and offers table
 * creation, upgrade, insert, update, clear, delete and per-column reads on it. Each write method
 * opens the helper's writable database, runs one statement (or picks insert or update), closes the
 * database in finally, and turns any exception into a false result instead of letting it
 * propagate. insertOrUpdate, insertOrClear and clearCsr first call findRecord to see whether the
 * row exists, then close the cursor it returns. Rows given to insertAll pass through
 * toContentValues, which hands each value to CipherUtils; the other write methods store values as
 * given, and readRow and the getters return stored values without decryption.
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.prefs2.CipherUtils;
import app.prefs2.DebugLog;

/**
 * Works on the FSCA table through the helper, tableName and hooks it inherits; the SQL here always
 * names FSCA directly rather than using tableName.
 */
public class FscaTable extends DatabaseTable {

    /**
     * Static, so one successful checkTable result is shared by every FscaTable instance in the
     * process and is never rechecked afterwards.
     */
    private static boolean initialized = false;

    public FscaTable(SQLiteOpenHelper helper, String tableName, int version) {
        super(helper, tableName, version);
    }

    /**
     * Used by the update path of insertOrUpdate: null and "" both count as "no new value", so that
     * column is left unchanged.
     */
    private boolean isNotEmpty(String s) {
        return s != null && !s.equals("");
    }

    /**
     * Byte-array counterpart of isNotEmpty: a null or zero-length array means "keep the stored
     * blob".
     */
    private boolean hasBytes(byte[] b) {
        return b != null && b.length != 0;
    }

    /**
     * Each getter reads one column of the cursor's current row; the cursor must already be
     * positioned on a row, for example by findRecord. If the column is not in the cursor's
     * projection, getColumnIndex gives -1, which the Range lint suppression hides.
     */
    @SuppressLint("Range")
    public String getPassword(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("CA_PASSWORD"));
    }

    @SuppressLint("Range")
    public byte[] getPrivateKey(Cursor cursor) {
        return cursor.getBlob(cursor.getColumnIndex("CA_PRIVATE_KEY"));
    }

    @SuppressLint("Range")
    public String getRsaKey(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("CA_RSA_KEY"));
    }

    @SuppressLint("Range")
    public String getStatus(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("CA_STATUS"));
    }

    @SuppressLint("Range")
    public String getSerial(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("CA_SERIAL"));
    }

    @SuppressLint("Range")
    public String getType(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("CA_TYPE"));
    }

    @SuppressLint("Range")
    public String getPid(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("PID"));
    }

    @SuppressLint("Range")
    public String getUid(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("UID"));
    }

    /**
     * Copies every FSCA column into a map keyed by the column name; CA_PRIVATE_KEY, CA_PFX,
     * CA_ISS_USER and CA_SUBJECT are read as byte[] and all other columns as String, with no
     * decryption.
     */
    @Override
    @SuppressLint("Range")
    public Map<String, Object> readRow(Cursor cursor) {
        Map<String, Object> row = new HashMap<>();
        row.put("PID", cursor.getString(cursor.getColumnIndex("PID")));
        row.put("UID", cursor.getString(cursor.getColumnIndex("UID")));
        row.put("CA_CN", cursor.getString(cursor.getColumnIndex("CA_CN")));
        row.put("CA_PASSWORD", cursor.getString(cursor.getColumnIndex("CA_PASSWORD")));
        row.put("CA_EXPIRATION_DATE", cursor.getString(cursor.getColumnIndex("CA_EXPIRATION_DATE")));
        row.put("CA_SERIAL", cursor.getString(cursor.getColumnIndex("CA_SERIAL")));
        row.put("CA_PRIVATE_KEY", cursor.getBlob(cursor.getColumnIndex("CA_PRIVATE_KEY")));
        row.put("CA_CSR", cursor.getString(cursor.getColumnIndex("CA_CSR")));
        row.put("CA_RSA_KEY", cursor.getString(cursor.getColumnIndex("CA_RSA_KEY")));
        row.put("CA_CERT", cursor.getString(cursor.getColumnIndex("CA_CERT")));
        row.put("CA_OU", cursor.getString(cursor.getColumnIndex("CA_OU")));
        row.put("CA_PFX", cursor.getBlob(cursor.getColumnIndex("CA_PFX")));
        row.put("CA_TYPE", cursor.getString(cursor.getColumnIndex("CA_TYPE")));
        row.put("CA_STATUS", cursor.getString(cursor.getColumnIndex("CA_STATUS")));
        row.put("CA_ISS_USER", cursor.getBlob(cursor.getColumnIndex("CA_ISS_USER")));
        row.put("CA_SUBJECT", cursor.getBlob(cursor.getColumnIndex("CA_SUBJECT")));
        row.put("CA_SDATE", cursor.getString(cursor.getColumnIndex("CA_SDATE")));
        return row;
    }

    /**
     * Inserts a full row when no PID/UID match exists; otherwise updates only the fields that
     * carry a value. Because null or empty arguments are skipped on update, this method cannot
     * blank a column; insertOrClear and clearCsr do that. Values are written without the
     * encryption that insertAll applies.
     */
    public boolean insertOrUpdate(String pid, String uid, String certCommonName, String password, String expirationDate, String serial, byte[] privateKey, String csr, String rsaKey, String cert, String ou, byte[] pfx, String type, String status, byte[] issUser, byte[] subject, String sdate) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = helper.getWritableDatabase();
            // findRecord returns a cursor only when a matching row exists; the cursor is kept so
            // that finally can close it.
            if ((cursor = findRecord(db, pid, uid)) == null) { //Insert
                ContentValues values = new ContentValues();
                values.put("PID", pid);
                values.put("UID", uid);
                values.put("CA_CN", certCommonName);
                values.put("CA_PASSWORD", password);
                values.put("CA_EXPIRATION_DATE", expirationDate);
                values.put("CA_SERIAL", serial);
                values.put("CA_PRIVATE_KEY", privateKey);
                values.put("CA_CSR", csr);
                values.put("CA_RSA_KEY", rsaKey);
                values.put("CA_CERT", cert);
                values.put("CA_OU", ou);
                values.put("CA_PFX", pfx);
                values.put("CA_TYPE", type);
                values.put("CA_STATUS", status);
                values.put("CA_ISS_USER", issUser);
                values.put("CA_SUBJECT", subject);
                values.put("CA_SDATE", sdate);
                // SQLiteDatabase.insert returns -1 on failure, so a row id of 0 or more means
                // success; a duplicate PID/UID pair would fail here under the composite primary
                // key.
                return db.insert("FSCA", null, values) >= 0;
            } else { //Update
                ContentValues values = new ContentValues();
                // Update path: each column is added only if its argument is non-empty, e.g. status
                // "" and cert "X" update CA_CERT alone and keep the stored CA_STATUS.
                if (isNotEmpty(pid)) {
                    values.put("PID", pid);
                }
                if (isNotEmpty(uid)) {
                    values.put("UID", uid);
                }
                if (isNotEmpty(certCommonName)) {
                    values.put("CA_CN", certCommonName);
                }
                if (isNotEmpty(password)) {
                    values.put("CA_PASSWORD", password);
                }
                if(isNotEmpty(expirationDate)) {
                    values.put("CA_EXPIRATION_DATE", expirationDate);
                }
                if(isNotEmpty(serial)) {
                    values.put("CA_SERIAL", serial);
                }
                if(hasBytes(privateKey)) {
                    values.put("CA_PRIVATE_KEY", privateKey);
                }
                if(isNotEmpty(csr)) {
                    values.put("CA_CSR", csr);
                }
                if(isNotEmpty(rsaKey)) {
                    values.put("CA_RSA_KEY", rsaKey);
                }
                if(isNotEmpty(cert)) {
                    values.put("CA_CERT", cert);
                }
                if(isNotEmpty(ou)) {
                    values.put("CA_OU", ou);
                }
                if(hasBytes(pfx)) {
                    values.put("CA_PFX", pfx);
                }
                if(isNotEmpty(type)){
                    values.put("CA_TYPE", type);
                }
                if(isNotEmpty(status)){
                    values.put("CA_STATUS", status);
                }
                if(hasBytes(issUser)){
                    values.put("CA_ISS_USER", issUser);
                }
                if(hasBytes(subject)){
                    values.put("CA_SUBJECT", subject);
                }
                if(isNotEmpty(sdate)){
                    values.put("CA_SDATE", sdate);
                }
                // True only when at least one row changed; an update with no non-empty fields
                // leaves values empty, and SQLite then rejects the statement, so the exception is
                // caught and false is returned.
                return  db.update("FSCA", values, "PID = ? AND UID = ?", new String[]{pid, uid}) > 0;
            }
        } catch (Exception e) {
            if (DebugLog.isEnabled())
                Log.e(tableName, "FSCATable.insert exception", e);
        } finally {
            // The cursor is closed before the database because it was opened on that connection.
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return false;
    }

    /**
     * Returns a cursor already moved to the first matching row, or null when nothing matches or
     * the query throws. A non-null result stays open, so the caller must close it; an empty result
     * is closed here.
     */
    public Cursor findRecord(SQLiteDatabase db, String pid, String uid) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("FSCA");
        Cursor cursor = null;
        try {
            // Binds pid and uid as arguments instead of joining them into the SQL text, so any
            // characters in them are treated as data.
            String selection = "PID = ? AND UID = ? ";
            String[] selectionArgs = new String[]{pid, uid};
            cursor = builder.query(db, null, selection, selectionArgs, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    return cursor;
                } else {
                    cursor.close();
                    return null;
                }
            }
        } catch (Exception e) {
            if (DebugLog.isEnabled())
                Log.e(tableName, "FSCATable.query exception", e);
        }
        return null;
    }

    /**
     * Sets CA_CERT of the row with this PID/UID; PID and UID are written back with the same values
     * they are matched on, so the key does not change. Returns false when no row matches or an
     * exception is caught.
     */
    public boolean updateCert (String pid, String uid, String cert) {
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("PID", pid);
            values.put("UID", uid);
            values.put("CA_CERT", cert);
            return db.update("FSCA", values, "PID = ? AND UID = ?", new String[]{pid, uid}) > 0;
        } catch (Exception e) {
            if (DebugLog.isEnabled())
                Log.e(tableName, "FSCATable.updateCert exception", e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return false;
    }

    /** Writes CA_STATUS of the row of pid/uid; true when a row was changed. */
    public boolean updateStatus(String pid, String uid, String status) {
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("CA_STATUS", status);
            return db.update("FSCA", values, "PID = ? AND UID = ?", new String[]{pid, uid}) > 0;
        } catch (Exception e) {
            if (DebugLog.isEnabled())
                Log.e(tableName, "FSCATable.updateStatus exception", e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return false;
    }

    /**
     * Replaces CA_PFX and CA_PASSWORD together in one update, so both always change in the same
     * statement; null arguments store SQL NULL. Returns false when no row matches.
     */
    public boolean updatePfxAndPassword(String pid, String uid, byte[] crtPkcs12Key, String crtPkcs12KeyPwd){
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("CA_PFX", crtPkcs12Key);
            values.put("CA_PASSWORD", crtPkcs12KeyPwd);
            return db.update("FSCA", values, "PID = ? AND UID = ?", new String[]{pid, uid}) > 0;
        } catch (Exception e) {
            if (DebugLog.isEnabled())
                Log.e(tableName, "FSCATable.updatePwd exception", e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return false;
    }

    /**
     * When countRows does not report -1 for FSCA the existing data goes to convertData; otherwise
     * the table is created. Returns false only if either step throws.
     */
    @Override
    public boolean initialize(SQLiteDatabase db) {
        try {
            if (countRows(db, "FSCA") != -1) {
                convertData(db);
            } else {
                createTable(db);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public String getTableName() {
        return "FSCA";
    }

    /**
     * Inserts each map through toContentValues, each in its own transaction, so a failing row does
     * not undo the rows before it.
     */
    @Override
    protected long insertAll(SQLiteDatabase db, List<?> data) {
        long ret = -1;
        // Each element must be a HashMap whose keys are FSCA column names; other element types
        // fail the cast.
        for (int i = 0, n = data.size(); i < n; i++) {
            ContentValues values = toContentValues((HashMap) data.get(i));
            try {
                db.beginTransaction();
                ret = db.insert("FSCA", null, values);
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
                if (DebugLog.isEnabled()) {
                    DebugLog.log("FSCA table insert encrypt data exception!");
                }
            } finally {
                db.endTransaction();
            }
        }
        // Holds the result of the last insert that returned: -1 for an empty list, otherwise that
        // row id, which does not show whether earlier rows failed.
        return ret;
    }

    /**
     * IF NOT EXISTS lets this run again on an existing table without error; the composite primary
     * key (PID, UID) gives at most one row per pair.
     */
    @Override
    public boolean createTable(SQLiteDatabase db) {
        if (DebugLog.isEnabled()) {
            Log.i(tableName, tableName + " TABLE FSCA onCreate");
        }
        try {
            SQLiteStatement stmt;
            stmt = db.compileStatement("CREATE TABLE IF NOT EXISTS FSCA (PID TEXT NOT NULL, UID TEXT NOT NULL, CA_CN TEXT, CA_PASSWORD TEXT, CA_EXPIRATION_DATE TEXT, CA_SERIAL TEXT, CA_PRIVATE_KEY BLOB, CA_CSR TEXT, CA_RSA_KEY TEXT, CA_CERT TEXT, CA_OU TEXT, CA_PFX BLOB, CA_TYPE TEXT, CA_STATUS TEXT, CA_ISS_USER BLOG, CA_SUBJECT BLOG, CA_SDATE TEXT, PRIMARY KEY (PID, UID));");
            stmt.execute();
            stmt.close();
            return true;
        } catch (Exception e) {
            if (DebugLog.isEnabled())
                Log.e(tableName, "FSCATable.onCreate exception", e);
        }
        return false;
    }

    /**
     * Applies each column addition whose version threshold oldVersion is below, in order. For
     * example oldVersion 12 skips the CA_TYPE step, adds CA_OU, then adds CA_ISS_USER, CA_SUBJECT
     * and CA_SDATE.
     */
    @Override
    public boolean upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (DebugLog.isEnabled()) {
            Log.i(tableName, tableName + " TABLE FSCA onUpgrade oldVersion=" + oldVersion + " newVersion=" + newVersion);
        }
        boolean success = true;
        // A failure in the version 11 or 13 step only sets success to false and lets the later
        // steps still run.
        if (oldVersion < 11) {
            try {
                db.execSQL("ALTER TABLE FSCA ADD CA_TYPE TEXT ;");
            } catch (Exception e) {
                success = false;
                if (DebugLog.isEnabled())
                    Log.e(tableName, "FSCATable.onUpgrade exception", e);
            }
        }
        if (oldVersion < 13) {
            try {
                db.execSQL("ALTER TABLE FSCA ADD COLUMN CA_OU TEXT ;");
            } catch (Exception e) {
                success = false;
                if (DebugLog.isEnabled())
                    Log.e(tableName, "FSCATable.onUpgrade exception", e);
            }
        }
        // The three version 14 columns are added in sequence; if one ALTER throws, the ones after
        // it are not attempted.
        if (oldVersion < 14) {
            try {
                db.execSQL("ALTER TABLE FSCA ADD COLUMN CA_ISS_USER BLOG;");
                db.execSQL("ALTER TABLE FSCA ADD COLUMN CA_SUBJECT BLOG;");
                db.execSQL("ALTER TABLE FSCA ADD COLUMN CA_SDATE TEXT;");
            } catch (Exception e) {
                if (DebugLog.isEnabled())
                    Log.e(tableName, "FSCATable.onUpgrade 14 exception", e);
                e.printStackTrace();
                // Unlike the earlier steps, a failure here ends the upgrade at once with false.
                return false;
            }
        }
        return success;
    }

    /**
     * Once the inherited check succeeds, later calls return true without touching the database; a
     * false result is not cached, so the next call checks again.
     */
    @Override
    public boolean checkTable(){
        if(initialized)
            return true;

        initialized = super.checkTable();
        return initialized;
    }

    /**
     * Inserts a row with empty values for pid/uid, or blanks every column of the existing row.
     */
    public boolean insertOrClear(String pid, String uid) {
        // Both branches write the same values: text columns become "" while the four blob columns
        // become SQL NULL. The cursor from findRecord is only used to pick insert or update and is
        // closed in finally.
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = helper.getWritableDatabase();
            if ((cursor = findRecord(db, pid, uid)) == null) {
                ContentValues values = new ContentValues();
                values.put("PID", pid);
                values.put("UID", uid);
                values.put("CA_CN", "");
                values.put("CA_PASSWORD", "");
                values.put("CA_EXPIRATION_DATE", "");
                values.put("CA_SERIAL", "");
                values.putNull("CA_PRIVATE_KEY");
                values.put("CA_CSR", "");
                values.put("CA_RSA_KEY", "");
                values.put("CA_CERT", "");
                values.put("CA_OU", "");
                values.putNull("CA_PFX");
                values.put("CA_TYPE", "");
                values.put("CA_STATUS", "");
                values.putNull("CA_ISS_USER");
                values.putNull("CA_SUBJECT");
                values.put("CA_SDATE", "");
                return db.insert("FSCA", null, values) >= 0;
            } else {
                ContentValues values = new ContentValues();
                values.put("PID", pid);
                values.put("UID", uid);
                values.put("CA_CN", "");
                values.put("CA_PASSWORD", "");
                values.put("CA_EXPIRATION_DATE", "");
                values.put("CA_SERIAL", "");
                values.putNull("CA_PRIVATE_KEY");
                values.put("CA_CSR", "");
                values.put("CA_RSA_KEY", "");
                values.put("CA_CERT", "");
                values.put("CA_OU", "");
                values.putNull("CA_PFX");
                values.put("CA_TYPE", "");
                values.put("CA_STATUS", "");
                values.putNull("CA_ISS_USER");
                values.putNull("CA_SUBJECT");
                values.put("CA_SDATE", "");
                return  db.update("FSCA", values, "PID = ? AND UID = ?", new String[]{pid, uid}) > 0;
            }
        } catch (Exception e) {
            if (DebugLog.isEnabled())
                Log.e(tableName, "FSCATable.insert exception", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return false;
    }

    /**
     * Clears the stored CSR of an existing row.
     */
    public  boolean clearCsr(String pid, String uid) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = helper.getWritableDatabase();
            // When no row matches, nothing is written and the method returns false.
            if ((cursor = findRecord(db, pid, uid)) != null) {
                ContentValues values = new ContentValues();
                // CA_CSR is set to "" rather than NULL, matching what insertOrClear writes for
                // text columns.
                values.put("CA_CSR", "");
                return db.update("FSCA", values, "PID = ? AND UID = ?", new String[]{pid, uid}) > 0;
            }
        } catch (Exception e) {
            if (DebugLog.isEnabled())
                Log.e(tableName, "FSCATable Clear CSR exception", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return false;
    }

    /**
     * Converts a row map to ContentValues, passing each value through encryption before it is inserted.
     *
     * @return ContentValues
     */
    public ContentValues toContentValues(Object data) {
        // A null map yields empty ContentValues, so insertAll would then try to insert a row with
        // no values.
        ContentValues values = new ContentValues();
        if (data == null) {
            return values;
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> d = (Map<String, Object>) data;
        ContentValues content = new ContentValues();
        for (Map.Entry<String, Object> entry : d.entrySet()) {
            String key = entry.getKey();
            // These four keys are the blob columns: their values must be byte[], and null becomes
            // SQL NULL without calling the cipher.
            if (key.equals("CA_PRIVATE_KEY") || key.equals("CA_PFX") || key.equals("CA_ISS_USER") || key.equals("CA_SUBJECT")) {
                byte[] en = (byte[])entry.getValue();
                if(en == null) {
                    content.putNull(key);
                    continue;
                }
                // CipherUtils decides whether encryption is on; the result is stored in place of
                // the original bytes.
                byte[] encrypt = CipherUtils.encryptBytesIfEnabled(en);
                content.put(key, encrypt);
                continue;
            }
            // Every other key is cast to String, so a value of any other type throws
            // ClassCastException here.
            final String value = CipherUtils.encryptStringIfEnabled((String) entry.getValue());
            content.put(key, value);
        }
        return content;
    }

    /**
     * Deletes the row with this PID/UID; it returns nothing, so a call that matched no row looks
     * the same as one that deleted a row, and exceptions are only logged.
     */
    public  void deleteRecord(String pid, String uid){
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            db.delete("FSCA", "PID = ? AND UID = ? ", new String[]{pid, uid});
        } catch (Exception e) {
            if(DebugLog.isEnabled())
                Log.e(tableName, "FSCATable.delete exception", e);
        }finally {
            if(db != null)
                db.close();
        }
    }

    /**
     * Like the getters above: blob columns come back as byte[] and text columns as String, exactly
     * as stored.
     */
    @SuppressLint("Range")
    public byte[] getIssUser(Cursor cursor) {
        return cursor.getBlob(cursor.getColumnIndex("CA_ISS_USER"));
    }

    @SuppressLint("Range")
    public String getSdate(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("CA_SDATE"));
    }

    @SuppressLint("Range")
    public byte[] getSubject(Cursor cursor) {
        return cursor.getBlob(cursor.getColumnIndex("CA_SUBJECT"));
    }

    @SuppressLint("Range")
    public String getCert(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("CA_CERT"));
    }

    @SuppressLint("Range")
    public String getCn(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("CA_CN"));
    }

    @SuppressLint("Range")
    public String getCsr(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("CA_CSR"));
    }

    @SuppressLint("Range")
    public String getExpirationDate(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("CA_EXPIRATION_DATE"));
    }

    @SuppressLint("Range")
    public String getOu(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("CA_OU"));
    }

    @SuppressLint("Range")
    public byte[] getPfx(Cursor cursor) {
        return cursor.getBlob(cursor.getColumnIndex("CA_PFX"));
    }
}
