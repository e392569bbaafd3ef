/*
 * Serves one SQLite file at version 10 with ten tables, giving reads and writes for widgets, touch
 * accounts, notes and custom stock info. Most methods fetch their table with getTable and return
 * false, null or 0 when the table is missing or fails checkTable. String arguments go through the
 * helper's encryption before a query, and results are decrypted after. Custom info reads try the
 * shared RecordCache singleton first and then fall back to the database, and custom-info writes
 * rebuild that cache through reloadCustomCache. The lifecycle callbacks walk the same ten names
 * that createTable maps to table classes.
 */
package app.garriro;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drateto.finance.sqlite.table.ActiveReportTable;
import com.drateto.finance.sqlite.util.StorageInfo;

import java.util.ArrayList;

import app.db.ChargeInfoTable;
import app.db.CustomInfoTable;
import app.db.CustomListTable;
import app.db.DatabaseTable;
import app.db.NoteTable;
import app.db.ServerIpListTable;
import app.db.StockProfitTable;
import app.db.StockTtsTable;
import app.db.TouchTable;
import app.db.WidgetTable;
import app.db.model.ListItem;
import app.db.model.StockGroupRecord;
import app.db.model.StockRecord;
import app.model.DbUpgradeListener;
import app.model.DualValue;
import app.prefs2.CipherUtils;
import app.prefs2.DebugLog;
import app.prefs2.RecordCache;

/**
 * 提供各種 SELECT, INSERT, UPDATE 語句的查詢結果
 */
public class FinanceDatabase extends GarriRoHelper {

	/** Construct database. */
	public FinanceDatabase(Context context) { super(context, "example.garriro", null, 10); }

	/**
	 * 從資料表裡取回該有的資料
	 * @param selection 欄位名稱
	 * @param selectionArgs 欄位數值
	 * @param groupBy 欄位名稱紀錄
	 * @param orderBy 順序
	 * @return DualValue 型態陣列
	 */
	private ArrayList<DualValue> queryCustomInfo(String selection, String[] selectionArgs, String groupBy, String orderBy) {

		// Returns null, not an empty list, when the table cannot be used. decryptRecords also
		// passes a null result through as null.
		CustomInfoTable customInfoTable = (CustomInfoTable) getTable("CUSTOM_INFO_V2");
		if (customInfoTable == null || !customInfoTable.checkTable()) {
			return null;
		}

		return decryptRecords(customInfoTable.queryRecords(
				selection, selectionArgs, groupBy, orderBy));
	}

	/**
	 * Reads only the rows that match the record's four key columns and gives them to
	 * RecordCache.mergeAsync, instead of replacing the whole cache as reloadCustomCache does.
	 */
	private void updateCustomCache(StockRecord query) {

		String selection = "product_id = ? AND user_id = ? AND group_id = ? AND stk_code = ?";
		// The values are encrypted in the same order as the placeholders in selection, so the two
		// must stay aligned.
		String[] selectionArgs = encryptArgs(new String[]{
				query.getProductId(),
				query.getUserId(),
				query.getGroupId(),
				query.getStkCode()});

		ArrayList<DualValue> records = queryCustomInfo(selection, selectionArgs, null, null);
		RecordCache cache = RecordCache.getInstance();
		cache.mergeAsync(records);
	}

	/**
	 * 比較 Widget 資料表的 Id 欄位值
	 * @param id 要比較的值
	 * @return 一樣 -> true ； 不一樣 -> false
	 */
	public boolean isWidgetVisible(int id) {

		// When the table cannot be used this reports false, so callers cannot tell it apart from
		// an id that is not present.
		WidgetTable widgetTable = (WidgetTable) getTable("WIDGET");
		if (widgetTable == null || !widgetTable.checkTable()) {
			return false;
		}

		return widgetTable.hasId(id);
	}

	/**
	 * 查詢帳號代碼
	 * @return 帳號代碼
	 */
	public String getAccountCode(String accountId, String uniqueid) {

		TouchTable touchTable = (TouchTable) getTable("TOUCH_INFO");
		if (touchTable == null || !touchTable.checkTable()) {
			return null;
		}

		// account_id and unique_id are encrypted before matching, and the stored code is decrypted
		// on the way out.
		String value = touchTable.queryFirstValue(
				"account_code",
				"account_id = ? AND unique_id = ? ",
				encryptArgs(new String[]{accountId, uniqueid}), null);

		return CipherUtils.decryptStringIfEnabled(value);
	}

	/**
	 * 查詢 Touch 帳號資料
	 * @return 查詢紀錄
	 */
	public ArrayList<String[]> getTouchAccounts(String uniqueId) {

		TouchTable touchTable = (TouchTable) getTable("TOUCH_INFO");
		if (touchTable == null || !touchTable.checkTable()) {
			return null;
		}

		String where = "unique_id = ? ";
		String[] whereArgs = { CipherUtils.encryptStringIfEnabled(uniqueId) };
		// The columns come back in this order. decryptRows relies on index 2 being used, and
		// leaves that column as stored.
		ArrayList<String[]> array = touchTable.queryRows(
				new String[]{
						"account_id",
						"account_code",
						"used"},
				where, whereArgs, "account_id ASC");

		return decryptRows(array);
	}

	/**
	 * 取回個數
	 * @return 個數
	 */
	public int getWidgetCount() {

		WidgetTable widgetTable = (WidgetTable) getTable("WIDGET");
		if (widgetTable == null || !widgetTable.checkTable()) {
			return 0;
		}

		return widgetTable.count();
	}

	/**
	 * 取回 Id 清單
	 * @return Id 清單
	 */
	public int[] getWidgetIds(int widgetType) {

		WidgetTable widgetTable = (WidgetTable) getTable("WIDGET");
		if (widgetTable == null || !widgetTable.checkTable()) {
			return null;
		}

		// ids stays null when the cursor is null or any step throws, so callers get null both for
		// a missing table and for a failed query.
		int[] ids = null;
		Cursor cursor = null;
		SQLiteDatabase db = null;

		try {
			db = getReadableDatabase();
			cursor = widgetTable.queryIdsByType(db, widgetType);

			if (cursor != null) {
				// The array is sized from the cursor count, so a widget type with no rows gives an
				// empty array, not null.
				final int count = cursor.getCount();
				final int columnId = cursor.getColumnIndex("Id");
				ids = new int[count];
				for (int i = 0; i < count; ++i) {
					ids[i] = cursor.getInt(columnId);
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			ids = null;
		} finally {
			// Both the cursor and the database handle are closed here, so each call opens its own
			// readable database.
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}

		return ids;
	}

	/**
	 * 取回 Widget 物件
	 * @return Widget 物件
	 */
	public ListItem getWidgetItem(int id) {

		WidgetTable widgetTable = (WidgetTable) getTable("WIDGET");
		if (widgetTable == null || !widgetTable.checkTable()) {
			return null;
		}

		return widgetTable.queryById(id).second();
	}

	/**
	 * 比較 Touch 資料表裡的資料
	 * @param accountId 帳號
	 * @param uniqueId 唯一值 ， 即序號
	 * @return 一樣 -> true ; 不一樣 -> false
	 */
	public boolean hasTouchRecord(String accountId, String uniqueId) {

		TouchTable touchTable = (TouchTable) getTable("TOUCH_INFO");
		if (touchTable == null || !touchTable.checkTable()) {
			return false;
		}

		// The two keys go through the same encryption that updateTouchRecord applies when it
		// writes, so they are compared in the stored form.
		String encryptedId = CipherUtils.encryptStringIfEnabled(accountId);
		String encryptedUid = CipherUtils.encryptStringIfEnabled(uniqueId);
		return touchTable.hasRecord(encryptedId, encryptedUid);
	}

	/**
	 * 從資料表裡查詢 Touch 資料表裡的某個連結是否可用
	 * @param accountId 帳號
	 * @param uniqueId 唯一值 ， 即序號
	 * @return 可用 -> ture ; 不可用 -> false
	 */
	public boolean isTouchUsed(String accountId, String uniqueId) {

		TouchTable touchTable = (TouchTable) getTable("TOUCH_INFO");
		if (touchTable == null || !touchTable.checkTable()) {
			return false;
		}

		String value = touchTable.queryFirstValue(
				"used",
				"account_id = ? AND unique_id = ? ",
				encryptArgs(new String[]{accountId, uniqueId}), null);

		// used is written without encryption, so it is compared to "1" directly. When no row
		// matches, value is null and the method returns false.
		if (value != null && value.equals("1")) {
			return true;
		}

		return false;
	}

	/**
	 * 根據 Widget 資料表 Id 欄位值來刪除該筆資料
	 * @param id 要刪除的 Id
	 */
	public void removeWidget(int id) {

		WidgetTable widgetTable = (WidgetTable) getTable("WIDGET");
		if (widgetTable == null || !widgetTable.checkTable()) {
			return;
		}

		widgetTable.deleteById(id);
	}

	/**
	 * 從資料表裡刪除 StockRecord 清單
	 * @param list StockRecord 清單
	 * @return 成功 -> true ; 失敗 -> false
	 */
	public boolean removeCustomInfos(ArrayList<DualValue> list) {

		CustomInfoTable customInfoTable = (CustomInfoTable) getTable("CUSTOM_INFO_V2");
		if (customInfoTable == null || !customInfoTable.checkTable()) {
			return false;
		}
		// Rows go through encryptRecords first. The cache is rebuilt only when the table reports
		// success, so a failed call leaves the cache as it was.
		boolean result = customInfoTable.updateOrDeleteAll(encryptRecords(list));
		if (result) {
			reloadCustomCache();
		}
		return result;
	}

	/**
	 * 取代 CustomInfo 裡的多筆資料
	 * @param list StockRecord 清單
	 * @return 成功 -> true ; 失敗 -> false
	 */
	public boolean applyCustomInfos(ArrayList<DualValue> list) {

		CustomInfoTable customInfoTable = (CustomInfoTable) getTable("CUSTOM_INFO_V2");
		if (customInfoTable == null || !customInfoTable.checkTable()) {
			return false;
		}
		// Same steps as removeCustomInfos, except the encrypted rows go to applyBatch.
		boolean result = customInfoTable.applyBatch(encryptRecords(list));
		if (result) {
			reloadCustomCache();
		}
		return result;
	}

	/**
	 * 根據 StockRecord 的產品、用戶、群組與股票代碼更新其語音旗標
	 * @param stockQuery StockRecord
	 */
	public boolean updateSoundFlag(StockRecord stockQuery) {

		CustomInfoTable customInfoTable = (CustomInfoTable) getTable("CUSTOM_INFO_V2");
		if (customInfoTable == null || !customInfoTable.checkTable()) {
			return false;
		}

		// A result of 0 (no such row) still returns true; the cache is refreshed only when at
		// least one row was updated.
		int updatedCount = customInfoTable.updateSoundFlag(stockQuery.first());
		if (updatedCount > 0) {
			reloadCustomCache();
		}
		return updatedCount >= 0;
	}

	/**
	 * 根據 NoteTable， DualValue 裡含有 NoteRecord 來刪除某筆紀錄
	 * @param note DualValue 裡含有 NoteRecord
	 * @return 成功 -> true ; 失敗 -> false
	 */
	public boolean deleteNote(StockGroupRecord note) {

		NoteTable noteTable = (NoteTable) getTable("NOTE_INFO");
		if (noteTable == null || !noteTable.checkTable()) {
			return false;
		}
		return noteTable.saveRecord(note.first());
	}

	/**
	 * 重新取得資料表的資源
	 * @see RecordCache
	 */
	public void reloadCustomCache() {
		// All-null arguments select every row, so the cache gets the whole decrypted table. If the
		// table cannot be used, queryCustomInfo gives null and replaceRecords receives that null.
		final String selection = null;
		final String[] selectArgs = null;
		final String groupBy = null;
		final String orderBy = null;
		ArrayList<DualValue> records = queryCustomInfo(selection, selectArgs, groupBy, orderBy);

		RecordCache cache = RecordCache.getInstance();
		cache.replaceRecords(records);
	}

	/**
	 * 建立資料表
	 * @param tableName 資料表名稱
	 * @return 資料表
	 */
	@Override
	public DatabaseTable createTable(String tableName) {
		// Each known name gets a table built with this file's name and version 10, and any other
		// name gives null. A new table also has to be added to onCreate, clearTables and
		// onUpgrade, which list the same ten names.
		if (tableName.equals("TB_CUSTOM_LIST")) {
			return new CustomListTable(this, "example.garriro", 10);
		} else if (tableName.equals("TB_STOCK_TTS")) {
			return new StockTtsTable(this, "example.garriro", 10);
		} else if (tableName.equals("TB_CHARGE_INFO")) {
			return new ChargeInfoTable(this, "example.garriro", 10);
		} else if (tableName.equals("TB_STOCK_PROFIT")) {
			return new StockProfitTable(this, "example.garriro", 10);
		} else if (tableName.equals("WIDGET")) {
			return new WidgetTable(this, "example.garriro", 10);
		} else if (tableName.equals("TB_SERVERIP_LIST")) {
			return new ServerIpListTable(this, "example.garriro", 10);
		} else if (tableName.equals("NOTE_INFO")) {
			return new NoteTable(this, "example.garriro", 10);
		} else if (tableName.equals("CUSTOM_INFO_V2")) {
			return new CustomInfoTable(this, "example.garriro", 10);
		} else if (tableName.equals("TB_ACTIVEREPORT")) {
			return new ActiveReportTable(this, "example.garriro", 10);
		} else if (tableName.equals("TOUCH_INFO")) {
			return new TouchTable(this, "example.garriro", 10);
		} else {
			return null;
		}
	}

	/**
	 * 以兩個識別值寫入 CustomInfo 清單，完成後一律重新載入快取
	 * @param list StockRecord 清單
	 * @return 成功 -> true ; 失敗 -> false
	 */
	public boolean replaceCustomInfos(ArrayList<DualValue> list, String productId, String userId) {

		CustomInfoTable customInfoTable = (CustomInfoTable) getTable("CUSTOM_INFO_V2");
		if (customInfoTable == null || !customInfoTable.checkTable()) {
			return false;
		}
		// productId and userId are encrypted separately from the rows, because they are passed as
		// plain arguments to replaceForUser.
		boolean result = customInfoTable.replaceForUser(encryptRecords(list),
				CipherUtils.encryptStringIfEnabled(productId),
				CipherUtils.encryptStringIfEnabled(userId));
		reloadCustomCache();
		return result;
	}

	/**
	 * 從資料表裡取回符合 StockRecord 清單
	 * @param productId 產品 ID
	 * @param userId 用戶 ID
	 * @param groupId 群組 ID
	 * @param stkCode 股票代碼
	 * @return StockRecord 清單
	 */
	public ArrayList<DualValue> getCustomInfos(
			String productId,
			String userId,
			String groupId,
			String stkCode) {
		// The cache is used only when it holds records. A null or empty hit still falls through to
		// the database, so a key with no rows always costs one keyed query plus a full reload.
		if (RecordCache.getInstance().hasRecords()) {
			ArrayList<DualValue> records = RecordCache.getInstance().queryByKey(
					productId,
					userId,
					groupId,
					stkCode);
			if (records != null && !records.isEmpty()) {
				return records;
			}
		}

		String selection = "product_id = ? AND user_id = ? AND group_id = ? AND stk_code = ?";
		String[] selectionArgs = {
				CipherUtils.encryptStringIfEnabled(productId),
				CipherUtils.encryptStringIfEnabled(userId),
				CipherUtils.encryptStringIfEnabled(groupId),
				CipherUtils.encryptStringIfEnabled(stkCode)};
		final String groupBy = null;
		final String orderBy = null;
		ArrayList<DualValue> records = queryCustomInfo(selection, selectionArgs, groupBy, orderBy);

		// The full reload runs after the keyed query, so later calls can be answered from the
		// cache. The list returned is the keyed query result, not cache content.
		reloadCustomCache();

		return records;
	}

	/**
	 * 根據產品、用戶與群組 ID 取回紀錄
	 * @see RecordCache#query(String, String, String)
	 */
	public ArrayList<DualValue> getCustomInfosByGroup(String productId, String userId, String groupId) {

		if (RecordCache.getInstance().hasRecords()) {
			// Same cache-first order as getCustomInfos, but matching three columns and leaving out
			// stk_code.
			ArrayList<DualValue> records = RecordCache.getInstance().query(productId, userId, groupId);
			if (records != null && !records.isEmpty()) {
				return records;
			}
		}

		String selection = "product_id = ? AND user_id = ? AND group_id = ? ";
		String[] selectionArgs = encryptArgs(new String[]{productId, userId, groupId});
		final String groupBy = null;
		final String orderBy = null;
		ArrayList<DualValue> records = queryCustomInfo(selection, selectionArgs, groupBy, orderBy);

		reloadCustomCache();

		return records;
	}

	/**
	 * 從 NoteTable 裡取回 NoteRecord，然後放入 DualValue 陣列
	 * @return DualValue 陣列
	 */
	public ArrayList<DualValue> getNotes(String productId, String userId, String code, boolean ascending) {
		NoteTable noteTable = (NoteTable) getTable("NOTE_INFO");
		if (noteTable == null || !noteTable.checkTable()) {
			return null;
		}

		String selection;
		String[] selectionArgs;
		// A null code drops the stk_code condition and returns every note for that product and
		// user. A code such as "ABC" adds a third encrypted argument.
		if (code == null) {
			selection = "unique_id = ? AND user_id = ?";
			selectionArgs = encryptArgs(new String[]{productId, userId});
		} else {
			selection = "unique_id = ? AND user_id = ? AND stk_code = ? ";
			selectionArgs = encryptArgs(new String[]{productId, userId, code});
		}

		// ascending true gives "update_time ASC", and false gives "update_time DESC".
		String orderBy = "update_time" + (ascending ? " ASC" : " DESC");

		return decryptRecords(noteTable.queryRecords(selection, selectionArgs, orderBy));
	}

	/**
	 * 逐一重設已存在的資料表
	 *
	 * @param db 資料庫
	 */
	@Override
	public void clearTables(SQLiteDatabase db, int version) {
		// dropTable checks sqlite_master first, so only tables already in the file are touched.
		// The version argument is not used here.
		dropTable(db, "TB_CUSTOM_LIST");
		dropTable(db, "TB_STOCK_TTS");
		dropTable(db, "TB_CHARGE_INFO");
		dropTable(db, "TB_STOCK_PROFIT");
		dropTable(db, "WIDGET");
		dropTable(db, "TB_SERVERIP_LIST");
		dropTable(db, "NOTE_INFO");
		dropTable(db, "CUSTOM_INFO_V2");
		dropTable(db, "TOUCH_INFO");
		dropTable(db, "TB_ACTIVEREPORT");
	}

	/**
	 * 建立資料表
	 * @param db 資料庫
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		if (DebugLog.isEnabled()) {
			if (DebugLog.isEnabled()) {
				DebugLog.log("===========> FinanceDatabase onCreate() <============");
			}
		}
		// initTable skips a name whose createTable result is null, so every name here has to match
		// a branch in createTable for its table to be created.
		initTable(db, "TB_CUSTOM_LIST");
		initTable(db, "TB_STOCK_TTS");
		initTable(db, "TB_CHARGE_INFO");
		initTable(db, "TB_STOCK_PROFIT");
		initTable(db, "WIDGET");
		initTable(db, "TB_SERVERIP_LIST");
		initTable(db, "NOTE_INFO");
		initTable(db, "CUSTOM_INFO_V2");
		initTable(db, "TOUCH_INFO");
		initTable(db, "TB_ACTIVEREPORT");
	}

	/**
	 * 更新資料表
	 *
	 * @param oldVersion 原資料表版本
	 * @param newVersion 新資料表版本
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (DebugLog.isEnabled()) {
			DebugLog.log("===========> FinanceDatabase onUpgrade() <============");
		}
		// upgradeTable skips tables not yet in the file, so this call does not create a table that
		// is new in this version.
		upgradeTable(db, "TB_CUSTOM_LIST", oldVersion, newVersion);
		upgradeTable(db, "TB_STOCK_TTS", oldVersion, newVersion);
		upgradeTable(db, "TB_CHARGE_INFO", oldVersion, newVersion);
		upgradeTable(db, "TB_STOCK_PROFIT", oldVersion, newVersion);
		upgradeTable(db, "WIDGET", oldVersion, newVersion);
		upgradeTable(db, "TB_SERVERIP_LIST", oldVersion, newVersion);
		upgradeTable(db, "NOTE_INFO", oldVersion, newVersion);
		upgradeTable(db, "CUSTOM_INFO_V2", oldVersion, newVersion);
		upgradeTable(db, "TOUCH_INFO", oldVersion, newVersion);
		upgradeTable(db, "TB_ACTIVEREPORT", oldVersion, newVersion);

		// The listener is called only after every table has been upgraded, and it receives both
		// version numbers.
		if (context instanceof DbUpgradeListener) {
			((DbUpgradeListener) context).onUpgrade(this, db, oldVersion, newVersion);
		}
	}
	/**
	 * 以 Touch 編號取得 Touch 資料表裡的數值
	 * @param accountId 帳號
	 * @param accountCode 密碼
	 * @param uniqueId 序號
	 * @param used 是否可用
	 * @return true->成功； false->失敗
	 */
	public boolean updateTouchRecord(String accountId, String accountCode,
			String uniqueId, String used) {

		TouchTable touchTable = (TouchTable) getTable("TOUCH_INFO");
		if (touchTable == null || !touchTable.checkTable()) {
			return false;
		}
		// used is stored as given while the other three values are encrypted. That is why
		// isTouchUsed and decryptRows treat it as plain text.
		return touchTable.saveRecord(
				CipherUtils.encryptStringIfEnabled(accountId),
				CipherUtils.encryptStringIfEnabled(accountCode),
				CipherUtils.encryptStringIfEnabled(uniqueId),
				used);
	}

	/**
	 * 更新小工具資料表裡某個 ID 的內容
	 * @param id Widget ID
	 * @param item Widget 資料
 	 */
	public boolean updateWidget(int id, ListItem item) {

		WidgetTable widgetTable = (WidgetTable) getTable("WIDGET");
		if (widgetTable == null || !widgetTable.checkTable()) {
			return false;
		}
		return widgetTable.save(id, item.first());
	}

	/**
	 * 清除報告資料表裡的資料
	 * @see ActiveReportTable#clear()
 	 */
	public void clearActiveReport() {

		ActiveReportTable activeReportTable = (ActiveReportTable) getTable("TB_ACTIVEREPORT");
		if (activeReportTable == null || !activeReportTable.checkTable()) {
			return;
		}

		activeReportTable.clear();
	}

	/** 啟用加密時解密查詢結果，第 3 欄（used）不解密 */
	public ArrayList<String[]> decryptRows(ArrayList<String[]> records) {
		// With encryption off, the input is returned as it is, including null.
		if (!StorageInfo.getInstance().enableEncrypt) {
			return records;
		}

		if (records == null) {
			return null;
		}

		int recordCount = records.size();
		ArrayList<String[]> ret = new ArrayList<>();
		for (int recordIndex = 0; recordIndex < recordCount; ++recordIndex) {

			String[] row = records.get(recordIndex);
			int valueCount = row.length;
			for (int valueIndex = 0; valueIndex < valueCount; ++valueIndex) {

				// Index 2 is the used column in the getTouchAccounts projection, which is stored
				// unencrypted. A row with fewer than three columns simply has nothing skipped.
				if (valueIndex == 2) {
					continue;
				}
				// Rows are decrypted in place, so the returned list holds the very same arrays as
				// the input list.
				row[valueIndex] = CipherUtils.decryptStringIfEnabled(row[valueIndex]);
			}
			ret.add(row);
		}

		return ret;
	}

	/**
	 * 從 NoteTable 刪除多筆紀錄
	 */
	public boolean deleteNotes(ArrayList<DualValue> notes) {
		NoteTable noteTable = (NoteTable) getTable("NOTE_INFO");
		if (noteTable == null || !noteTable.checkTable()) {
			return false;
		}
		return noteTable.deleteRecords(encryptRecords(notes));
	}

	/**
	 * 清除以 Touch 編號為準的資料
	 * @param accountId 使用者名稱
	 * @param uniqueId 序號
	 * @see TouchTable#deleteRecord(String, String)
	 */
	public boolean deleteTouchRecord(String accountId, String uniqueId) {
		TouchTable touchTable = (TouchTable) getTable("TOUCH_INFO");
		if (touchTable == null || !touchTable.checkTable()) {
			return false;
		}
		// Both keys are encrypted so they match the form updateTouchRecord stored.
		return touchTable.deleteRecord(
				CipherUtils.encryptStringIfEnabled(accountId),
				CipherUtils.encryptStringIfEnabled(uniqueId));
	}


}
