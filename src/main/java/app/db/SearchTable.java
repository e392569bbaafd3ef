/*
 * Keeps search entries in the SEARCH table as an IDName key with a Count. Rows move between the
 * database and Java as two-element arrays of a String name and an Integer count: readRow builds
 * them and toValues reads them back. toValues passes the name through
 * CipherUtils.encryptStringIfEnabled on every write, while readRow returns the stored string as it
 * is. Through convertData, the existing names are written again through that call when the table
 * is initialized.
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

public class SearchTable extends DatabaseTable {
	/**
	 * Static flag shared by all SearchTable instances; once a check succeeds, later calls return
	 * true without touching the database.
	 */
	private static boolean tableChecked = false;

	public SearchTable(SQLiteOpenHelper helper, String tableName, int version) {
		super(helper, tableName, version);
	}

	@Override
	public boolean initialize(SQLiteDatabase db) {
		int rowCount = countRows(db, "SEARCH");

		// 表已存在则转换已有数据，否则创建表
		if (rowCount != -1) {
			convertData(db);
		} else {
			createTable(db);
		}

		return true;
	}

	@Override
	public Object readRow(Cursor cursor) {
		String idName = cursor.getString(cursor.getColumnIndex("IDName"));
		int count = cursor.getInt(cursor.getColumnIndex("Count"));

		return new Object[] { idName, Integer.valueOf(count) };
	}

	@Override
	public String getTableName() {
		return "SEARCH";
	}

	@Override
	protected long insertAll(SQLiteDatabase db, List<?> objList) {
		int len = objList.size();
		long rowCount = -1;
		for (int i = 0; i < len; i++) {
			Object config = objList.get(i);
			ContentValues initialValue = this.toValues(config);

			try {
				db.beginTransaction();
				// IDName is the primary key, so a duplicate name makes this insert fail and the
				// row is skipped.
				rowCount = db.insert("SEARCH", null, initialValue);
				db.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
				if (DebugLog.isEnabled()) {
					DebugLog.log("SEARCH table insert encrypt data exception!");
				}
			} finally {
				db.endTransaction();
			}
		}

		return rowCount;
	}

	@Override
	public boolean createTable(SQLiteDatabase db) {
		if (DebugLog.isEnabled()) {
			Log.i(this.tableName, this.tableName + " TABLE SEARCH onCreate");
		}

		try {
			SQLiteStatement stmt = db.compileStatement("CREATE TABLE IF NOT EXISTS SEARCH (IDName TEXT PRIMARY KEY, Count INTEGER);");

			stmt.execute();
			stmt.close();
			return true;
		} catch (Exception e) {
			if (DebugLog.isEnabled()) {
				Log.e(this.tableName, "SearchTable.onCreate exception", e);
			}
			return false;
		}
	}

	@Override
	public boolean upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (DebugLog.isEnabled()) {
			Log.i(this.tableName, this.tableName + " TABLE SEARCH onUpgrade oldVersion=" + oldVersion + " newVersion=" + newVersion);
		}

		// Upgrades only log; the table and its rows are kept for every version.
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

        if (obj == null) {
            return values;
        }

		Object[] objValue = (Object[]) obj;
		ContentValues values1 = new ContentValues();

        values1.put("IDName", CipherUtils.encryptStringIfEnabled((String) objValue[0]));

		// A null count is stored as SQL NULL; any other value must be an Integer or the cast
		// throws.
		if (objValue[1] == null) {
            values1.putNull("Count");
        }
		else {
            values1.put("Count", (Integer) objValue[1]);
        }

		return values1;
	}
}
