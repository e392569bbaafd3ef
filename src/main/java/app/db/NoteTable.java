/*
 * Stores notes in the NOTE_INFO table and maps each row to a StockGroupRecord field by field in
 * toValues, saveRecord and readRow. A note is identified by four columns, unique_id, user_id,
 * create_time and stk_code, which hasRecord, saveRecord and deleteRecords all match on; saveRecord
 * inserts when no match exists and otherwise updates. The public record methods open their own
 * database from the helper and close it, while initialize, insertAll, createTable, upgradeTable
 * and hasRecord work on a database passed in.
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

import app.db.model.StockGroupRecord;
import app.model.DualValue;
import app.prefs2.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class NoteTable extends DatabaseTable {
	/**
	 * Static, so one successful check covers every NoteTable instance for the life of the process;
	 * it is never reset, and a failed check is tried again on the next call.
	 */
	private static boolean tableChecked = false;

	public NoteTable(SQLiteOpenHelper helper, String tableName, int version) {
		super(helper, tableName, version);
	}

	@Override
	public boolean initialize(SQLiteDatabase db) {
		int rowCount = countRows(db, "NOTE_INFO");

		// 表已存在则转换已有数据，否则创建表
		if (rowCount != -1) {
			convertData(db);
		} else {
			createTable(db);
		}

		return true;
	}

	@Override
	public String getTableName() {
		return "NOTE_INFO";
	}

	@Override
	protected long insertAll(SQLiteDatabase db, List<?> objList) {
		int len = objList.size();
		long rowCount = -1;
		// Each record is inserted in its own transaction, so one failing row does not undo the
		// others.
		for (int i = 0; i < len; i++) {
			StockGroupRecord record = (StockGroupRecord) objList.get(i);
			// toValues leaves out _id, so rewritten rows get new autoincrement ids.
			ContentValues initialValue = this.toValues(record);

			try {
				db.beginTransaction();
				rowCount = db.insert("NOTE_INFO", null, initialValue);
				db.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
				if (DebugLog.isEnabled()) {
					DebugLog.log("NOTE_INFO table insert encrypt data exception!");
				}
			} finally {
				db.endTransaction();
			}
		}

		// Holds the row id from the last insert, or -1 when the list is empty or the last insert
		// failed; it is not a count of rows written.
		return rowCount;
	}

	@Override
	public boolean createTable(SQLiteDatabase db) {
		if (DebugLog.isEnabled()) {
			Log.i(this.tableName, this.tableName + " TABLE NOTE_INFO onCreate");
		}

		try {
			// IF NOT EXISTS leaves an existing table and its rows untouched.
			SQLiteStatement stmt = db.compileStatement("CREATE TABLE IF NOT EXISTS NOTE_INFO (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +     // 0:自增ID
                    "unique_id TEXT DEFAULT 0," +                   // 1:唯一编号
                    "user_id TEXT DEFAULT 0," +                     // 2:用户ID
                    "create_time TEXT DEFAULT 0," +                 // 3:记事的创建时间
                    "update_time TEXT DEFAULT 0," +                 // 4:记事的更新时间
                    "stk_code TEXT DEFAULT 0," +                    // 5:记事对应的股票代码
                    "stk_title TEXT DEFAULT 0," +                   // 6:记事标题
                    "note_content TEXT DEFAULT 0);");               // 7:记事内容

			stmt.execute();
			stmt.close();
			return true;
		} catch (Exception e) {
			if (DebugLog.isEnabled()) {
				Log.e(this.tableName, "NoteTable.onCreate exception", e);
			}
			return false;
		}
	}

	@Override
	public boolean upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (DebugLog.isEnabled()) {
			Log.i(this.tableName, this.tableName + " TABLE NOTE_INFO onUpgrade oldVersion=" + oldVersion + " newVersion=" + newVersion);
		}

		// Upgrades from any version below 9 drop the table with all its notes and recreate it
		// empty; for example 8 to 10 clears it, while 9 to 10 only logs.
		if (oldVersion < 9) {
			db.execSQL("DROP TABLE IF EXISTS NOTE_INFO");
			createTable(db);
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

	public ContentValues toValues(Object obj) {
        ContentValues values = new ContentValues();

        // A null input yields empty ContentValues rather than an exception.
        if (obj == null) {
            return values;
        }

		StockGroupRecord dbr = (StockGroupRecord) obj;
		ContentValues values1 = new ContentValues();
        // These getter-to-column pairs are the reverse of readRow, so a record survives a write
        // and a read unchanged apart from its id: productId goes to unique_id, groupId to
        // create_time, stkCode to update_time, stkName to stk_code, stkMarketType to stk_title and
        // stkType to note_content.
        values1.put("unique_id", dbr.getProductId());
		values1.put("user_id", dbr.getUserId());
		values1.put("create_time", dbr.getGroupId());
        values1.put("update_time", dbr.getStkCode());
		values1.put("stk_code", dbr.getStkName());
		values1.put("stk_title", dbr.getStkMarketType());
		values1.put("note_content", dbr.getStkType());

		return values1;
	}

    public boolean deleteRecords(ArrayList<DualValue> records) {
        SQLiteDatabase db = null;

        try {
            db = helper.getWritableDatabase();
        } catch (Exception e) {
            if (DebugLog.isEnabled()) {
                Log.e(tableName, "NoteTable.delete exception", e);
            }
            return false;
        }

        boolean okay = false;

        // All deletions share one transaction: an exception skips setTransactionSuccessful, so
        // endTransaction rolls back every delete in the list. An empty list commits nothing and
        // returns true; a null list throws inside the try and returns false.
        db.beginTransaction();
        try {
            for (int i = 0; i < records.size(); i++) {
                DualValue second = records.get(i);
                // Each element must be a StockGroupRecord; any other DualValue throws
                // ClassCastException and fails the whole batch.
                StockGroupRecord scg = (StockGroupRecord) second;
                String productId = scg.getProductId();
                String userId = scg.getUserId();
                String groupId = scg.getGroupId();
                String stkCode = scg.getStkName();
                // Matches on the same four-column key as hasRecord and saveRecord, with stkName as
                // the stk_code value; a record with no matching row deletes nothing and is not an
                // error.
                db.delete("NOTE_INFO", "unique_id = ? AND user_id = ? AND create_time = ? AND stk_code = ?", new String[]{productId, userId, groupId, stkCode});
            }
            db.setTransactionSuccessful();

            okay = true;
        } catch (Exception e) {
            if (DebugLog.isEnabled()) {
                Log.e(tableName, "NoteTable.delete exception", e);
            }
        }
        finally {
            db.endTransaction();
            db.close();
        }

        return okay;
    }

    @Override
    public StockGroupRecord readRow(Cursor cursor) {
        StockGroupRecord record = new StockGroupRecord();

        // 0
        int columnIndex = cursor.getColumnIndex("_id");
        // _id is read into the record's id, which queryRecords sorts by; toValues never writes it
        // back.
        record.setId(cursor.getInt(columnIndex));

        // 1
        columnIndex = cursor.getColumnIndex("unique_id");
        record.setProductId(cursor.getString(columnIndex));

        columnIndex = cursor.getColumnIndex("user_id");
        record.setUserId(cursor.getString(columnIndex));

        // 3
        columnIndex = cursor.getColumnIndex("create_time");
        record.setGroupId(cursor.getString(columnIndex));

        columnIndex = cursor.getColumnIndex("update_time");
        record.setStkCode(cursor.getString(columnIndex));

        // 5
        columnIndex = cursor.getColumnIndex("stk_code");
        record.setStkName(cursor.getString(columnIndex));

        columnIndex = cursor.getColumnIndex("stk_title");
        record.setStkMarketType(cursor.getString(columnIndex));

        // 7
        columnIndex = cursor.getColumnIndex("note_content");
        record.setStkType(cursor.getString(columnIndex));

        return record;
    }

    public boolean hasRecord(SQLiteDatabase db, String productId, String userId, String groupId, String stkCode) {
        Cursor cursor = null;
        try {
            // Uses the caller's open database and leaves it open; only the cursor is closed.
            cursor = db.rawQuery("SELECT _id FROM NOTE_INFO WHERE unique_id = ? AND user_id = ? AND create_time = ? AND stk_code = ?", new String[]{productId, userId, groupId, stkCode});
            // True as soon as one row matches; a query error returns false, which makes saveRecord
            // try an insert.
            if ((cursor != null) && (cursor.moveToFirst())) {
                return true;
            }
        } catch (Exception e) {
            if (DebugLog.isEnabled()) {
                Log.e(tableName, "NoteTable.hasRecord exception", e);
            }
            return false;
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    public boolean saveRecord(StockGroupRecord record) {
        boolean okay = false;
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("unique_id", record.getProductId());
            values.put("user_id", record.getUserId());
            values.put("create_time", record.getGroupId());
            values.put("update_time", record.getStkCode());
            values.put("stk_code", record.getStkName());
            values.put("stk_title", record.getStkMarketType());
            values.put("note_content", record.getStkType());

            // Upsert by the four-column key: a new key inserts, and an existing one updates every
            // matching row with all seven values.
            if (!hasRecord(db, record.getProductId(), record.getUserId(), record.getGroupId(), record.getStkName())) {
                long rowId = db.insert("NOTE_INFO", null, values);

                // db.insert reports failure as -1, so only a non-negative row id counts as saved.
                if (rowId >= 0) {
                    okay = true;
                }
            }
            else {
                int count = db.update("NOTE_INFO", values, "unique_id = ? AND user_id = ? AND create_time = ? AND stk_code = ?", new String[]{record.getProductId(), record.getUserId(), record.getGroupId(), record.getStkName()});

                if (count > 0) {
                    okay = true;
                }
            }

            return okay;
        } catch (Exception e) {
            if (DebugLog.isEnabled()) {
                Log.e(tableName, "NoteTable.insert exception", e);
            }
            return false;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Returns null rather than an empty list, both when no row matches and when the query throws,
     * so callers must check for null; selection and selectionArgs go to SQLiteQueryBuilder
     * unchanged.
     */
    public ArrayList<DualValue> queryRecords(String selection, String[] selectionArgs, String orderBy) {
        ArrayList<DualValue> records;

        SQLiteDatabase db = null;
        Cursor cursor = null;

        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("NOTE_INFO");

        try {
            db = helper.getReadableDatabase();

            cursor = builder.query(db, null, selection, selectionArgs, null, null, orderBy);
            if ((cursor == null) || !cursor.moveToFirst()) {
                return null;
            }

            records = new ArrayList<>();
            int count = cursor.getCount();

            ArrayList<Integer> ids = new ArrayList<>();
            for (int i = 0; i < count; i ++) {
                StockGroupRecord record = readRow(cursor);
                records.add(record);
                // ids runs parallel to records, so the sort below can compare _id values without
                // reading rows again.
                ids.add(i, record.getId());
                cursor.moveToNext();
            }

            // 使用Bubble排序算法对记录进行排序
            for (int i = 1; i < count; i ++) {
                for (int j = 0; j < (count - i); j ++) {
                    if (ids.get(j).intValue() > ids.get(j + 1)) {
                        DualValue tmp = records.get(j);
                        int id = ids.get(j).intValue();

                        records.set(j, records.get(j + 1));
                        ids.set(j, ids.get(j + 1));

                        records.set(j + 1, tmp);
                        ids.set(j + 1, id);
                    }
                }
            }
        } catch (Exception e) {
            if (DebugLog.isEnabled()) {
                Log.e(tableName, "NoteTable.query exception", e);
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (db != null) {
                db.close();
            }
        }

        return records;
    }
}
