/*
 * Stores server address entries in TB_SERVERIP_LIST, one row per SyncRecord, each with a required
 * PID, TYPE and IP. toValues and readRow translate between the record's code, name and remark and
 * those three columns, and readRow also copies the row's _id into the record's timestamp field.
 * initialize creates the table or, if it already exists, rewrites its rows through convertData;
 * because toValues omits _id, rewritten rows receive new autoincrement ids.
 */
package app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import app.db.model.SyncRecord;
import app.prefs2.DebugLog;

import java.util.List;

public class ServerIpListTable extends DatabaseTable {
	/**
	 * Shared by all instances; after one successful checkTable the table is assumed present for
	 * the rest of the process.
	 */
	private static boolean tableChecked = false;

	public ServerIpListTable(SQLiteOpenHelper helper, String tableName, int version) {
		super(helper, tableName, version);
	}

	@Override
	public boolean initialize(SQLiteDatabase db) {
		int rowCount = countRows(db, "TB_SERVERIP_LIST");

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
		return "TB_SERVERIP_LIST";
	}

	@Override
	protected long insertAll(SQLiteDatabase db, List<?> objList) {
		int len = objList.size();
		long rowCount = -1;
		for (int i = 0; i < len; i++) {
			// Each element must be a SyncRecord; any other type throws ClassCastException before
			// the try, which ends the loop.
			SyncRecord dbr = (SyncRecord) objList.get(i);
			ContentValues values = this.toValues(dbr);

			try {
				db.beginTransaction();
				// A record with a null code, name or remark breaks a NOT NULL column; db.insert
				// then returns -1 and the loop continues with the next record.
				rowCount = db.insert("TB_SERVERIP_LIST", null, values);
				db.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
				if (DebugLog.isEnabled()) {
					DebugLog.log("TB_SERVERIP_LIST table insert encrypt data exception!");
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
			Log.i(this.tableName, this.tableName + " TABLE TB_SERVERIP_LIST onCreate");
		}

		try {
			SQLiteStatement stmt = db.compileStatement("CREATE TABLE IF NOT EXISTS TB_SERVERIP_LIST (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +     // 自增ID
                    "PID TEXT NOT NULL, " +                         // 服务器类型ID
                    "TYPE TEXT NOT NULL, " +                        // 服务器类型
                    "IP TEXT NOT NULL);");                          // IP地址

			stmt.execute();
			stmt.close();
			return true;
		} catch (Exception e) {
			if (DebugLog.isEnabled()) {
				Log.e(this.tableName, "ServerIPListTable.onCreate exception", e);
			}
			return false;
		}
	}

	@Override
	public boolean upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (DebugLog.isEnabled()) {
			Log.i(this.tableName, this.tableName + " TABLE TB_SERVERIP_LIST onUpgrade oldVersion=" + oldVersion + " newVersion=" + newVersion);
		}

		// No schema change is made on upgrade, so existing rows stay.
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

		SyncRecord dbr = (SyncRecord) obj;
		ContentValues values1 = new ContentValues();
        values1.put("PID", dbr.getCode());          // 服务器类型ID
        values1.put("TYPE", dbr.getName());         // 服务器类型
        values1.put("IP", dbr.getRemark());         // IP地址

		return values1;
	}

	@Override
	public SyncRecord readRow(Cursor cursor) {
		SyncRecord data = new SyncRecord();

		int columnIndex = cursor.getColumnIndex("_id");
        // _id is an integer key stored through setTimestamp; toValues does not write it back.
        data.setTimestamp(cursor.getInt(columnIndex));

        columnIndex = cursor.getColumnIndex("PID");
        data.setCode(cursor.getString(columnIndex));

        columnIndex = cursor.getColumnIndex("TYPE");
        data.setName(cursor.getString(columnIndex));

        columnIndex = cursor.getColumnIndex("IP");
        data.setRemark(cursor.getString(columnIndex));

		return data;
	}
}
