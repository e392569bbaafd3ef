/*
 * Gives SQLite tables a shared lifecycle: a subclass supplies the table name, row reading,
 * creation and bulk insert, and this class uses them to count rows, check that the table exists
 * and rewrite its data. convertData reads every row through readRow, empties the table and writes
 * the rows back through insertAll, so whatever a subclass does on write also reaches old rows.
 */
package app.db;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.model.DualValue;
import app.prefs2.DebugLog;

import java.util.ArrayList;
import java.util.List;

public abstract class DatabaseTable {
	protected SQLiteOpenHelper helper;
	protected String tableName;
	protected int version;

	public DatabaseTable(SQLiteOpenHelper helper, String tableName, int version) {
		this.helper = helper;
		this.tableName = tableName;
		this.version = version;
	}

	private boolean deleteAllRows(SQLiteDatabase db) {
        getTableName();
		try {
			db.delete(getTableName(), null, null);
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	protected void convertData(SQLiteDatabase db) {
        Cursor cursor = null;
		try {
			cursor = db.query(getTableName(), null, null, null, null, null, null);

			ArrayList listData;
			// An empty table makes moveToFirst false, so nothing is deleted or rewritten.
			if ((cursor != null) && (cursor.moveToFirst())) {
				listData = readAll(cursor);
				deleteAllRows(db);
				long rtnVal = insertAll(db, listData);
				// A mismatch between insertAll's result and the original row count is only logged,
				// and only when DebugLog is enabled; the deleted rows are not restored.
				if ((rtnVal != cursor.getCount()) && DebugLog.isEnabled()) {
					DebugLog.log(getTableName() + " convertTableDataEncrypt failed!(" + rtnVal + "," + cursor.getCount() + ")");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	protected int countRows(SQLiteDatabase db, String tableName) {
		Cursor cursor = null;

		// Stays -1 when the query throws, as for a missing table, and subclass initialize methods
		// use -1 to choose creating over converting; an existing empty table gives 0.
		int rowCount = -1;
		try {
			cursor = db.query(tableName, new String[]{"COUNT(*)"}, null, null, null, null, null);
			if (cursor != null) {
				cursor.moveToFirst();
				rowCount = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return rowCount;
	}

	protected long insertAll(SQLiteDatabase db, List<?> objList) {
		return -1L;
	}

	protected ArrayList readAll(Cursor cursor) {
		ArrayList values = new ArrayList();

		int len = cursor.getCount();
		if (!cursor.isFirst()) {
			cursor.moveToFirst();
		}
		for (int i = 0; i < len; i++) {
			Object obj = readRow(cursor);
			// A DualValue row adds only its first() value.
			if (obj instanceof DualValue) {
				values.add(((DualValue) obj).first());
			}
			else {
				values.add(obj);
			}
			cursor.moveToNext();
		}
		return values;
	}

	// 数据库相关方法
	public boolean createTable(SQLiteDatabase db) {
		return false;
	}

	public boolean upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
		return false;
	}

	public boolean checkTable() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
		try {
			db = helper.getWritableDatabase();

			String cols[] = new String[] { "1" };
			cursor = db.query(getTableName(), cols, null, null, null, null, null);
		} catch (Exception e) {
			// Any query failure is taken to mean the table is missing, so it is created on the
			// opened database and that result is returned; if the database could not be opened the
			// result is false.
			if (db != null) {
                return createTable(db);
            }
			return false;
		} finally {
			if (db != null) {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		return true;
	}

	public abstract boolean initialize(SQLiteDatabase db);

	public abstract Object readRow(Cursor cursor);

	public abstract String getTableName();
}
