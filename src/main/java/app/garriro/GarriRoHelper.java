/*
 * SQLiteOpenHelper base that keeps a cache of table objects keyed by name, built by the subclass's
 * createTable. It also offers helpers that check whether a table exists and that encrypt arguments
 * and records when StorageInfo turns encryption on. Subclasses list their tables in onCreate,
 * onUpgrade and clearTables. Those calls reach initTable, upgradeTable and dropTable here, and the
 * last two act only on tables that sqlite_master shows exist.
 */
package app.garriro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.drateto.finance.sqlite.util.StorageInfo;

import java.util.ArrayList;
import java.util.WeakHashMap;

import app.db.DatabaseTable;
import app.model.DatabaseHelperApi;
import app.model.DualValue;
import app.prefs2.CipherUtils;
import app.prefs2.DebugLog;

/**
 * 實作 DatabaseHelperApi 的 SQLiteOpenHelper 基底類別。
 */
public abstract class GarriRoHelper extends SQLiteOpenHelper implements DatabaseHelperApi {

	/**
	 * Kept for subclasses, which check whether it implements DbUpgradeListener after an upgrade.
	 */
	protected Context context;

	private final String databaseName;
	private final int databaseVersion;

	/**
	 * 以資料表名稱為 key 的 DatabaseTable 快取。
	 */
	private WeakHashMap<String, DatabaseTable> tableCache;

	/**
	 * 傳遞參數到 parent，然後建構 hashmap。
	 */
	public GarriRoHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);

		this.context = context;
		databaseName = name;
		databaseVersion = version;

		// Values may be null, since ensureTable stores whatever createTable returns.
		tableCache = new WeakHashMap<>();
	}

	/** 查詢 sqlite_master，確認資料表是否存在。 */
	private boolean tableExists(SQLiteDatabase db, String tableName) {

		boolean exist = false;
		String[] columns = {"1"};
		String selection = "type = ? AND name = ?";
		String[] selectionArgs = {"table", tableName};

		Cursor cursor = null;
		try {
			// Any query failure is printed and reported as not existing, so dropTable and
			// upgradeTable then skip that table.
			cursor = db.query("sqlite_master", columns, selection, selectionArgs, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				exist = cursor.getCount() > 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return exist;
	}

	/**
	 * 啟用加密時，逐筆解密。
	 * @param records DualValue 陣列
	 */
	public final ArrayList<DualValue> decryptRecords(ArrayList<DualValue> records) {
		// Every branch returns the list it was given, so callers get the same object back.
		if (!StorageInfo.getInstance().enableEncrypt) {
			return records;
		}
		if (records == null || records.isEmpty()) {
			return records;
		}
		for (int index = 0, length = records.size(); index < length; ++index) {
			records.get(index).second();
		}
		return records;
	}

	/**
	 * DualValue 裡的第一個欄位值放到 ArrayList 裡。
	 * @param records DualValue 陣列
	 * @return ArrayList 物件
	 */
	public final ArrayList<DualValue> encryptRecords(ArrayList<DualValue> records) {
		if (!StorageInfo.getInstance().enableEncrypt) {
			return records;
		}
		ArrayList<DualValue> encryptedRecords = new ArrayList<>();
		// With encryption on, null input gives an empty list. With encryption off, null is
		// returned as null.
		if (records == null) {
			return encryptedRecords;
		}
		for (int index = 0, length = records.size(); index < length; ++index) {
			encryptedRecords.add((DualValue) records.get(index).first());
		}
		return encryptedRecords;
	}

	public final String[] encryptArgs(String[] src) {
		if (!StorageInfo.getInstance().enableEncrypt) {
			return src;
		}
		if (src == null) {
			return null;
		}
		// A new array of the same length and order is filled, so the caller's array is not
		// changed.
		String[] dest = new String[src.length];
		for (int index = 0, length = dest.length; index < length; ++index) {
			dest[index] = CipherUtils.encryptStringIfEnabled(src[index]);
		}
		return dest;
	}


	/**
	 * 依名稱建立 DatabaseTable。
	 * @param name 指定資料表名稱
	 * @return [`DatabaseTable`] 其實作物件
	 */
	public abstract DatabaseTable createTable(String name);

	/**
	 * 從資料表快取中搜尋，若無裡面沒有該資料表，就會建立一個。
	 * @param name 想要搜尋的資料表名稱
	 * @see #createTable(String)
	 */
	public DatabaseTable getTable(String name) {
		if (TextUtils.isEmpty(name)) {
			return null;
		}

		// ensureTable has already cached createTable's result, so the lookup below usually finds
		// it. The null branch covers a name that createTable rejects and an entry the weak map has
		// dropped.
		ensureTable(name);

		DatabaseTable table = tableCache.get(name);
		if (table == null) {
			table = createTable(name);
			tableCache.put(name, table);
		}

		return table;
	}

	@Override
	@SuppressLint("Override")
	public final String getDatabaseName() {
		return databaseName;
	}

	public final int getDatabaseVersion() {
		return databaseVersion;
	}

	/**
	 * 建立資料表
	 * @see #getTable(String)
	 */
	protected DatabaseTable initTable(SQLiteDatabase db, String name) {
		DatabaseTable table = createTable(name);
		if (table != null) {
			table.createTable(db);
		}
		return table;
	}

	protected void dropTable(SQLiteDatabase db, String name) {
		// getTable's result is used without a null check, so any table found in the file must also
		// be known to createTable.
		if (tableExists(db, name)) {
			DatabaseTable table = getTable(name);
			table.initialize(db);
		}
	}

	protected void upgradeTable(SQLiteDatabase db, String name, int oldVersion, int newVersion) {
		if (tableExists(db, name)) {
			DatabaseTable table = getTable(name);
			table.upgradeTable(db, oldVersion, newVersion);
		}
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (DebugLog.isEnabled()) {
			Log.i(databaseName, databaseName + " onDowngrade(" + oldVersion + "," + newVersion + ")");
		}
	}

	public void resetTable(String tableName) {
		// tableName must be one that createTable knows, because the result is used without a null
		// check.
		DatabaseTable table = getTable(tableName);
		table.checkTable();
	}

	/**
	 * 確保有指定名字的資料表在 cache 裡。
	 */
	public DatabaseHelperApi ensureTable(String name) {

		// A cached null counts as missing, so an unknown name calls createTable again each time.
		// The method returns this so calls can be chained.
		if (tableCache.get(name) == null) {
			DatabaseTable table = createTable(name);
			tableCache.put(name, table);
		}

		return this;
	}

	/**
	 * 重設所有資料表。
	 */
	public abstract void clearTables(SQLiteDatabase db, int version);
}
