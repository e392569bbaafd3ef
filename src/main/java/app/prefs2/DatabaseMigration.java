/*
 * Migrates app data into SQLite-backed storage and offers key/value helpers over the map database.
 * checkDelayTransfer is the entry point. It sets the shared StorageInfo encryption flag, opens the
 * default EncryptedPreferences and reads the "delay.transfer" marker. If the marker is absent, the
 * legacy tables are reset, and an unencrypted run also sets the marker. A later encrypted run that
 * finds the marker upgrades all three databases, moves legacy files, notifies the Context, then
 * swaps the marker for "custom.transfer". The load, save and remove helpers each get a helper from
 * SQLiteHelperFactory and print exceptions, returning null or false instead.
 */
package app.prefs2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.garriro.GarriRoHelper;
import app.model.DbUpgradeListener;

import com.drateto.finance.sqlite.DratetoDatabase;
import com.drateto.finance.sqlite.SQLiteHelperFactory;
import com.drateto.finance.sqlite.util.StorageInfo;

import java.io.File;
import java.util.Arrays;

public class DatabaseMigration {
	
	/**
	 * Writes nothing: returns the result of hasTelMapAccount(keyStr, mapStr), or false if creating
	 * the helper or the query throws.
	 */
	public static boolean saveValue(Context context, String keyStr, String mapStr) {
		boolean result = false;
	
		try {
			DratetoDatabase db = (DratetoDatabase) SQLiteHelperFactory.createHelper(context,
					SQLiteHelperFactory.Database.DratetoDatabase);
			result = db.hasTelMapAccount(keyStr, mapStr);			
		} 
		catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return result;
	}
	
	public static void checkDelayTransfer(Context context, boolean isEncrypted) {
		if(DebugLog.isEnabled()) DebugLog.log(">>>>> checkDelayTransferEncrypt() <<<<<");
		
		// 設定加密狀態
		final StorageInfo info = StorageInfo.getInstance();
		// Set first because EncryptedPreferences reads this shared flag, for example in
		// encryptStringSet and clearAll, so it must match isEncrypted before the preferences are
		// opened and possibly migrated.
		info.enableEncrypt = isEncrypted;
		
		EncryptedPreferences prefs = new EncryptedPreferences(context);
		prefs.initDefault();
		
		// 讀取失敗時視為未延遲移轉
		boolean isDelayTransfer = false;
		try {
			// "delay.transfer" is one of the plain keys, so it is looked up under its literal name
			// whatever the encryption state.
			isDelayTransfer = prefs.getBoolean("delay.transfer", false);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		if (isDelayTransfer) {
			// With the marker set, work happens only on an encrypted run; an unencrypted run
			// leaves everything as it is.
			if(isEncrypted) {
				// 升級資料庫
				upgradeAllDatabases(context);
				
				// 移轉檔案
				migrateLegacyFiles(context);
				
				// 通知 context 處理偏好設定
				notifyMatches(context, prefs);
				
				// 清除移轉檢查註記
				prefs.putBoolean("delay.transfer", false).remove("delay.transfer");
				
				// 註記自訂移轉完成
				prefs.putBoolean("custom.transfer", true);
			}
		} else {
			// Marker absent: an unencrypted run records it so that the next encrypted run performs
			// the transfer; in both cases the legacy tables are reset.
			if(!isEncrypted) {
				prefs.putBoolean("delay.transfer", true);
			}
			
			// 先清除所有舊資料表
			clearLegacyTables(context);
		}
	}

	/**
	 * Runs forceUpgrade on the finance, search and map database helpers in that order; each call
	 * catches its own failures, so one failing database does not stop the others.
	 */
	private static void upgradeAllDatabases(Context context) {
		if(DebugLog.isEnabled()) DebugLog.log(">>>>> Force database upgrade start!!");
		
		// 强制升级所有数据库
		forceUpgrade(SQLiteHelperFactory.createHelper(context, SQLiteHelperFactory.Database.FinanceDatabase));
		forceUpgrade(SQLiteHelperFactory.createHelper(context, SQLiteHelperFactory.Database.SearchDatabase));
		forceUpgrade(SQLiteHelperFactory.createHelper(context, SQLiteHelperFactory.Database.DratetoDatabase));
	}

	/**
	 * Removes the map entry without checking the outcome and only prints failures; removeValue is
	 * the variant that reports success.
	 */
	public static void deleteValue(Context context, String key)
	{	
		try {
			final DratetoDatabase db = (DratetoDatabase) SQLiteHelperFactory.createHelper(context, 
					SQLiteHelperFactory.Database.DratetoDatabase);
			
			db.removeMap(key);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Success means getMapData returns null after removeMap, so a key that never existed also
	 * gives true; any exception gives false.
	 */
	public synchronized static boolean removeValue(Context context, String key) {
		boolean isSuccess = false;
		
		try {
			final DratetoDatabase db = (DratetoDatabase) SQLiteHelperFactory.createHelper(context, 
					SQLiteHelperFactory.Database.DratetoDatabase);
			
			db.removeMap(key);
			isSuccess = (db.getMapData(key) == null);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return isSuccess;
	}
	
	/**
	 * Matches names containing any of five fragments, e.g. "abc_lastlogin" is legacy while
	 * "abc_login" is not; a null key would throw.
	 */
	private static boolean isLegacyKey(String key) {
		boolean isLegacy = false;
		
		isLegacy = key.contains("_FTIME") 
				|| key.contains("_lastlogin")
				|| key.contains("_loginpw")
				|| key.contains("_first_pwd")
				|| key.contains("_BIDlastlogin");
		
		return isLegacy;
	}
	
	/**
	 * Tolerates null and already closed databases, so it can run from finally after a partial
	 * failure.
	 */
	private static void closeDatabase(SQLiteDatabase database) {
		if (null != database) {
			if (database.isOpen()) {
				database.close();
			}
		}
	}
	
	/**
	 * Runs the helper's clearTables with its current version inside one transaction.
	 * setTransactionSuccessful is reached only if clearTables returns, so a throw makes
	 * endTransaction roll back. The database is closed in every case.
	 */
	private static void forceUpgrade(GarriRoHelper helper) {
		SQLiteDatabase database = null;
		
		try {
			database = helper.getWritableDatabase();
			
			database.beginTransaction();
			helper.clearTables(database, helper.getDatabaseVersion());				
			
			// 切記, 一定要成功紀錄下來
			database.setTransactionSuccessful();
		} 
		catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// getWritableDatabase may have thrown, leaving database null with no transaction to
			// end.
			if (database != null) {
				database.endTransaction();
			}
			closeDatabase(database);
		}
	}
	
	/**
	 * Scans only the top level of the app files directory; if listFiles returns null, nothing is
	 * moved but the listener is still told isReady.
	 */
	private static void migrateLegacyFiles(Context context) {
		// 檢查key值是不是File, 直接轉DB即可	
		File[] files = context.getFilesDir().listFiles();
		if (files != null) {
			for (File file : files) {
				if (isLegacyKey(file.getName())) {
					deleteLegacyFile(context, file);
				}
			}
		}
		
		// 通知 context 檔案移轉完成
		if (context instanceof DbUpgradeListener) {
			((DbUpgradeListener) context).isReady();
		}
	}

	public static String loadString(Context context, String key) {
		final DratetoDatabase db;
		String ret = null;
		
		try {
			db = (DratetoDatabase) SQLiteHelperFactory.createHelper(context, 
					SQLiteHelperFactory.Database.DratetoDatabase);
			
			ret = db.getTelMapAccount(key);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * Synchronized twin of readBytes; both return getMapData(key) or null on failure, so null does
	 * not tell a missing key from an error.
	 */
	public synchronized static byte[] loadBytes(Context context, String key) {
		final DratetoDatabase db;
		byte[] ret = null;
		
		try {
			db = (DratetoDatabase) SQLiteHelperFactory.createHelper(context, 
					SQLiteHelperFactory.Database.DratetoDatabase);
			
			ret = db.getMapData(key);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return ret;
	}
	
	public static byte[] readBytes(Context context, String key) {
		final DratetoDatabase db;
		byte[] ret = null;
		
		try {
			db = (DratetoDatabase) SQLiteHelperFactory.createHelper(context, 
					SQLiteHelperFactory.Database.DratetoDatabase);
			
			ret = db.getMapData(key);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * Ignores whether saveMap succeeded; use saveAndVerifyBytes when the write must be confirmed.
	 */
	public static void saveBytes(Context context, String key, byte[] bytes) {
		try {
			final DratetoDatabase db = (DratetoDatabase) SQLiteHelperFactory.createHelper(context, 
					SQLiteHelperFactory.Database.DratetoDatabase);
			
			db.saveMap(key, bytes);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Success needs saveMap to return true and a re-read that is equal by content (Arrays.equals),
	 * so saving null never counts. Unlike the other helpers, it closes the helper in finally.
	 */
	public synchronized static boolean saveAndVerifyBytes(Context context, String key, byte[] bytes) {
		boolean isSuccess = false;
		DratetoDatabase db = null;
		
		try {
			db = (DratetoDatabase) SQLiteHelperFactory.createHelper(context, 
					SQLiteHelperFactory.Database.DratetoDatabase);
			
			if (true == db.saveMap(key, bytes)) {
				byte[] verifyData = db.getMapData(key);
				
				if (verifyData != null) {
					if (true == Arrays.equals(bytes, verifyData)) {
						isSuccess = true;
					}
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			if (db != null) {
				db.close();
			}
		}
		
		return isSuccess;
	}
	
	/**
	 * Hands prefs to the Context only if it implements DbUpgradeListener; otherwise it does
	 * nothing.
	 */
	public static void notifyMatches(Context context, EncryptedPreferences prefs) {
		if (context instanceof DbUpgradeListener) {
			((DbUpgradeListener) context).matches(prefs);
		}
	}
	
	private static void deleteLegacyFile(Context context, File file) {
		// Skips null and anything that is not a regular file; FileStorage receives only the file's
		// name.
		if(file == null || !file.isFile()) return;
		
		FileStorage.existsWithMigration(context, file.getName(), true);
	}
	
	// 先清除舊版所有資料表
	public static void clearLegacyTables(Context context) {
		// Resets one table per database: TB_CUSTOM_LIST in finance, SEARCH in search, and MAP in
		// the map database.
		SQLiteHelperFactory.createHelper(context, SQLiteHelperFactory.Database.FinanceDatabase).resetTable("TB_CUSTOM_LIST"); 
		SQLiteHelperFactory.createHelper(context, SQLiteHelperFactory.Database.SearchDatabase).resetTable("SEARCH");
		SQLiteHelperFactory.createHelper(context, SQLiteHelperFactory.Database.DratetoDatabase).resetTable("MAP");	
	}
} // end of class
