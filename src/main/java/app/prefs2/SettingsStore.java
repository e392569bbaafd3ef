package app.prefs2;

import android.content.Context;

/**
 * The settings of one screen or feature, kept in the default preferences through
 * EncryptedPreferences; load or open it before a get or put. read and write keep a byte value
 * under a key in the app database.
 */
public class SettingsStore extends EncryptedPreferences {

	public SettingsStore(Context context) {
		super(context);
	}

	public static byte[] read(Context context, String key) {
		return DatabaseMigration.readBytes(context, key);
	}

	public static void write(Context context, String key, byte[] value) {
		DatabaseMigration.saveBytes(context, key, value);
	}
}
