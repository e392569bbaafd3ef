/*
 * Wraps one SharedPreferences file so that keys and string values pass through CipherUtils.
 * initDefault or openPreferences must run before any get, put or remove, since they set prefs and
 * editor. When opening, if the encrypt resource is true and the file lacks the "encrypted" marker,
 * its contents are rewritten under encrypted keys and values. The keys "encrypted",
 * "delay.transfer" and "custom.transfer" stay plain in contains, getBoolean, remove and the
 * non-string puts. Each put applies or commits at once.
 */
package app.prefs2;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import app.garriro.ResourceIds;

import com.drateto.finance.sqlite.util.StorageInfo;

import java.io.File;
import java.util.Map;
import java.util.Set;

public class EncryptedPreferences {
	
	private Context context;
	private boolean encryptEnabled;
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	
	public EncryptedPreferences(Context ctx) {
		context = ctx;
		// This resource flag decides only whether opening a file migrates it;
		// StorageInfo.enableEncrypt separately drives encryptStringSet and clearAll.
		encryptEnabled = context.getResources().getBoolean(ResourceIds.encrypt);
	}

	/**
	 * Deletes the first entry in shared_prefs, the sibling of the files directory, whose name
	 * without ".xml" matches filename ignoring case. Names containing "../" are refused outright.
	 * If the folder cannot be listed, the resulting exception is caught and printed.
	 */
	public static void deleteSharedPrefsFile(Context context, String filename) {
		try {
			if(filename.contains("../"))return;

			File file = new File(context.getFilesDir().getParent() + "/shared_prefs/", filename);
			String filepath = file.getCanonicalPath();
			String path = context.getFilesDir().getCanonicalPath();
			// index is the last '/' of the files folder, so path2 becomes its parent folder
			// followed by "/shared_prefs/".
			int index = context.getFilesDir().getCanonicalPath().lastIndexOf("/");
			String path2 = path.substring(0, index) + "/shared_prefs/";
			// Second guard: the resolved path must still start with that shared_prefs folder.
			if(!filepath.startsWith(path2))return;

			String[] list = file.getParentFile().list();
			for(int i = 0; i < list.length; i++) {
				if(list[i].replace(".xml", "").equalsIgnoreCase(filename)){
					new File(file.getParentFile(), list[i]).delete();
					break;
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	// 將舊設定檔內容加密後移轉
	private void migrateToEncrypted(String filename) {
		// 讀取舊設定檔
		SharedPreferences pref;
		// A null or empty filename means the default file in prefs, migrated in place. Otherwise
		// the plain file of that name is read, and its entries go into the file already opened
		// under the encrypted filename.
		if (!TextUtils.isEmpty(filename)) {
			pref = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
		} else {
			pref = prefs;
		}
		
		Map<String, ?> data = pref.getAll();
		
		// Nothing to move, so only the marker is written and later opens skip migration.
		if (data.isEmpty()) {
			editor.putBoolean("encrypted", true);
			EditorCompat.applyEditor(editor);
			return;
		}
		
		// In-place case: the old plaintext entries are cleared and applied before the loop re-adds
		// them through this editor under encrypted keys.
		if (TextUtils.isEmpty(filename)) {
			// 清空舊設定檔
			editor = pref.edit().clear();
			EditorCompat.applyEditor(editor);
		}
		
		for (String key : data.keySet()) {
			Object value = data.get(key);
			String newKey = encryptKey(key);
			// Booleans and numbers keep their values and only their keys change; strings and
			// string sets also have their values encrypted. Entries of any other type are dropped.
			if (value instanceof Boolean) {
				editor.putBoolean(newKey, (Boolean) value);
			} else if (value instanceof Float) {
				editor.putFloat(newKey, (Float) value);
			} else if (value instanceof Integer) {
				editor.putInt(newKey, (Integer) value);
			} else if (value instanceof Long) {
				editor.putLong(newKey, (Long) value);
			} else if (value instanceof String) {
				String newVal = CipherUtils.encryptStringIfEnabled((String) value);
				editor.putString(newKey, newVal);
			} else if (value instanceof Set<?>) {
				Set<String> encrypted = encryptStringSet((Set<String>) value);
				editor.putStringSet(newKey, encrypted);
			} // end of if-stmt
		} // end of for-loop
		
		// 註記第一次初始化完成
		putBoolean("encrypted", true);
		
		EditorCompat.applyEditor(editor);
		
		// 移除舊設定檔
		if (!TextUtils.isEmpty(filename)) {
			// Once the new entries are applied, the plain file is emptied, followed by a
			// one-second pause, and then deleted from disk.
			EditorCompat.applyEditor(pref.edit().clear());
			
			try {
				Thread.sleep(1000);
			} catch (InterruptedException ex) {
				
			}
			
			deleteSharedPrefsFile(context, filename);
		}
	}
	
	/**
	 * Replaces the contents of origSet in place, so the returned set is the same object; with
	 * StorageInfo encryption off, it comes back unchanged.
	 */
	private Set<String> encryptStringSet(Set<String> origSet) {
		final StorageInfo info = StorageInfo.getInstance();
		if (info.enableEncrypt) {
			String[] in = origSet.toArray(new String[]{});
			origSet.clear();
			
			for (String s : in) {
				origSet.add(CipherUtils.encryptStringIfEnabled(s));
			}
		}
		return origSet;
	}
	
	private String encryptKey(String key) {
		if (!isPlainKey(key)) {
			return CipherUtils.encryptStringIfEnabled(key);
		}
		return key;
	}
	
	/**
	 * These bookkeeping keys keep their literal names so the migration code can find them whatever
	 * the encryption state.
	 */
	private boolean isPlainKey(String key) {
		boolean isPlain = false;
		if (key.equals("encrypted") || key.equals("delay.transfer") || key.equals("custom.transfer")) {
			isPlain = true;
		}
		return isPlain;
	}
	
	public EncryptedPreferences applyEdits() {
		EditorCompat.applyEditor(editor);
		return this;
	}
	
	/**
	 * Re-adds the marker when encryption is on, so the emptied file is not migrated again on the
	 * next open.
	 */
	public EncryptedPreferences clearAll() {
		editor.clear();
		
		StorageInfo info = StorageInfo.getInstance();
		if (info.enableEncrypt) {
			editor.putBoolean("encrypted", true);
		}
		
		return applyEdits();
	}
	
	public boolean commit() {
		return editor.commit();
	}
	
	public boolean contains(String key) {
		// A null or empty key reports false without a lookup.
		if (TextUtils.isEmpty(key)) {
			return false;
		}
		
		String name = (!isPlainKey(key)) ? CipherUtils.encryptStringIfEnabled(key) : key;
		
		return prefs.contains(name);
	}
	
	public boolean getBoolean(String key, boolean defValue) {
		final String name = (!isPlainKey(key)) ? CipherUtils.encryptStringIfEnabled(key) : key;
		
		return prefs.getBoolean(name, defValue);
	}
	
	/** Same as getBoolean. */
	public boolean getBoolean3(String key, boolean defValue) {
		return getBoolean(key, defValue);
	}
	
	public int getInt(String key, int defValue) {
		String name = CipherUtils.encryptStringIfEnabled(key);
		
		return prefs.getInt(name, defValue);
	}
	
	public long getLong(String key, long defValue) {
		String name = CipherUtils.encryptStringIfEnabled(key);
		
		return prefs.getLong(name, defValue);
	}
	
	public String getString(String key, String defValue) {
		String name = CipherUtils.encryptStringIfEnabled(key);
		
		// A stored value is decrypted; a missing one yields defValue as given, without decryption.
		String curVal = prefs.getString(name, null);
		if (curVal != null) {
			curVal = CipherUtils.decryptStringIfEnabled(curVal);
		} else {
			curVal = defValue;
		}
		
		return curVal;
	}
	
	// 使用 PreferenceManager 的預設設定檔
	public void initDefault() {
		// Migration runs only when the encrypt resource is true and the marker is missing, e.g. on
		// the first open after encryption is turned on.
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		editor = prefs.edit();
		
		if (encryptEnabled) {
			if (!prefs.contains("encrypted")) {			
				// 版本提升
				migrateToEncrypted(null);
			} // end of if-stmt
		} // end of if-stmt
	}
	
	// The names the callers use for initDefault, openPreferences and remove.
	public void load() {
		initDefault();
	}

	public void loadDefault() {
		initDefault();
	}

	public void open() {
		initDefault();
	}

	public void openDefault() {
		initDefault();
	}

	/** Opens the default preferences, so that every key can be read at once. */
	public void preloadAllKeys() {
		initDefault();
	}

	public void load(String filename) {
		openPreferences(filename);
	}

	public void open(String filename, int mode) {
		openPreferencesWithMode(filename, mode);
	}

	public EncryptedPreferences removeKey(String key) {
		return remove(key);
	}

	public EncryptedPreferences removeEntry(String key) {
		return remove(key);
	}

	// 使用自訂檔名
	public void openPreferences(String filename) {
		openPreferencesWithMode(filename, Context.MODE_PRIVATE);
	}
	
	public void openPreferencesWithMode(String filename, int mode) {
		// The file name itself goes through CipherUtils, so the data is read from and written to
		// that derived file name, while migrateToEncrypted reads the file named by the plain
		// filename and deletes it afterwards.
		String name = CipherUtils.encryptStringIfEnabled(filename);
		
		prefs = context.getSharedPreferences(name, mode);
		editor = prefs.edit();
		
		if (encryptEnabled) {
			if (!prefs.contains("encrypted")) {			
				// 版本提升
				migrateToEncrypted(filename);
			} // end of if-stmt
		} // end of if-stmt
	}
	
	public EncryptedPreferences putBoolean(String key, boolean value) {
		// encryptKey keeps the bookkeeping keys readable, e.g. putBoolean("delay.transfer", true)
		// stores under that literal name.
		String name = encryptKey(key);
		
		editor = editor.putBoolean(name, value);
		
		return applyEdits();
	}
	
	public EncryptedPreferences putFloat(String key, float value) {
		String name = encryptKey(key);
		
		editor = editor.putFloat(name, value);
		
		return applyEdits();
	}
	
	public EncryptedPreferences putInt(String key, int value) {
		String name = encryptKey(key);
		
		editor = editor.putInt(name, value);
		
		return applyEdits();
	}
	
	public EncryptedPreferences putLong(String key, long value) {
		String name = encryptKey(key);
		
		editor = editor.putLong(name, value);
		
		return applyEdits();
	}
	
	public EncryptedPreferences putString(String key, String value) {
		String name = CipherUtils.encryptStringIfEnabled(key);
		String curVal = CipherUtils.encryptStringIfEnabled(value);
		
		editor = editor.putString(name, curVal);
		
		return applyEdits();
	}
	
	/**
	 * Commits synchronously and returns the result, whereas putString saves through EditorCompat.
	 */
	public boolean putStringNow(String key, String value) {
		String name = CipherUtils.encryptStringIfEnabled(key);
		String curVal = CipherUtils.encryptStringIfEnabled(value);
		
		return editor.putString(name, curVal).commit();
	}
	
	public EncryptedPreferences remove(String key) {
		// A null or empty key is ignored, and the editor is left untouched.
		if (TextUtils.isEmpty(key)) {
			return this;
		}
		
		String name = (!isPlainKey(key)) ? CipherUtils.encryptStringIfEnabled(key) : key;
		
		editor = editor.remove(name);
		
		return applyEdits();
	}
}
