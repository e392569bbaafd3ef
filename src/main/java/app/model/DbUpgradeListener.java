/*
 * Declares an upgrade callback taking the helper, open database and old and new versions, plus two
 * boolean checks.
 */
package app.model;

import android.database.sqlite.SQLiteDatabase;

import app.prefs2.EncryptedPreferences;

public interface DbUpgradeListener {
    boolean matches(EncryptedPreferences prefs);
    boolean isReady();

    boolean onUpgrade(DatabaseHelperApi helper, SQLiteDatabase db, int oldVersion, int newVersion);
}
