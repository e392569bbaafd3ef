/*
 * Callback that is given an SQLite database along with its old and new version numbers.
 */
package app.events;

import android.database.sqlite.SQLiteDatabase;

public interface OnDatabaseUpgradeListener
{
	public void onDatabaseChanged(SQLiteDatabase db, int oldVersion, int newVersion);
}
