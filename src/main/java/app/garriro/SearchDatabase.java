/*
 * Opens a separate SQLite file at version 2 that holds only the SEARCH table. createTable returns
 * null for an empty name or any other name, and each lifecycle callback works on that one table
 * through the base class helpers.
 */
package app.garriro;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.db.DatabaseTable;
import app.db.SearchTable;
import app.model.DbUpgradeListener;

public class SearchDatabase extends GarriRoHelper {

	public SearchDatabase(Context context) {
		super(context, "example.searchdb", null, 2);
	}

	/**
	 * 只支援「SEARCH」資料表。
	 */
	@Override
	public DatabaseTable createTable(String tableName) {
		if (TextUtils.isEmpty(tableName)) {
			return null;
		}

		if (tableName.equals("SEARCH")) {
			return new SearchTable(
					this,
					"example.searchdb",
					2);
		} else {
			return null;
		}
	}

	/** Clear and rebuild 「SEARCH」 table. */
	@Override
	public void clearTables(SQLiteDatabase db, int version) {
		dropTable(db, "SEARCH");
	}

	/** Create 「SEARCH」 table. */
	@Override
	public void onCreate(SQLiteDatabase db) {
		initTable(db, "SEARCH");
	}

	/** Upgrade 「SEARCH」 table and notify the listener. */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		upgradeTable(db, "SEARCH", oldVersion, newVersion);

		// After the table upgrade, a context that implements DbUpgradeListener is told about the
		// version change.
		if (context instanceof DbUpgradeListener) {
			((DbUpgradeListener) context).onUpgrade(this, db,oldVersion, newVersion);
		}
	}
}
