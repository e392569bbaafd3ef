/*
 * Stores and reads CA and FSCA certificate rows, a key-to-bytes map, a contract-to-account map and
 * watch PIN records in one SQLite file. When encryption is enabled, values are encrypted with
 * CipherUtils on the way in and decrypted on the way out. The table accessors get their table
 * through getTable, check it with checkTable, and return false or null when it is not ready. CA
 * and FSCA reads go through static ConcurrentHashMaps that hold decrypted rows keyed by pid + "_"
 * + uid. Writes to those tables then evict or reload the matching entry, so a later load sees the
 * stored state.
 */
package com.drateto.finance.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drateto.finance.sqlite.util.StorageInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.garriro.GarriRoHelper;

import app.db.CaTable;
import app.db.DatabaseTable;
import app.db.FscaTable;
import app.db.MapTable;
import app.db.TelAccountMapTable;
import app.db.WatchPinTable;

import app.model.DbUpgradeListener;

import app.prefs2.CipherUtils;
import app.prefs2.DebugLog;

/**
 * Database helper for "drateto.sqlite" that adds static in-memory caches of CA and FSCA rows, keyed
 * by "pid_uid", in front of the table classes. The caches are static, so every instance of this
 * helper shares them.
 */
public class DratetoDatabase extends GarriRoHelper {

	/**
	 * Keys follow pid + "_" + uid, so pid "A1" and uid "u9" give the key "A1_u9".
	 */
	private static ConcurrentHashMap<String,HashMap<String,Object>> fsCaCache = new ConcurrentHashMap<>();
	private static ConcurrentHashMap<String,HashMap<String,Object>> caCache = new ConcurrentHashMap<>();
	private static ConcurrentHashMap<String,HashMap<String,Object>> spareCache = new ConcurrentHashMap<>();

	/**
	 * Selects a cache in getCacheMap; MAPTABLE has no cache, so getCacheMap returns null for it.
	 */
	public static enum TableType{
		CATABLE,FSCATABLE,MAPTABLE
	}

	public DratetoDatabase(Context context) {
		// The same file name and version 15 are passed again to each table in createTable, so a
		// version change belongs in both places.
		super(context, "drateto.sqlite", null, 15);
	}

	@Override
	public DatabaseTable createTable(String tableName) {
		if (tableName.equals("CA")) {
			return new CaTable(this, "drateto.sqlite", 15);
		} else if (tableName.equals("FSCA")) {
			return new FscaTable(this, "drateto.sqlite", 15);
		} else if (tableName.equals("MAP")) {
			return new MapTable(this, "drateto.sqlite", 15);
		} else if (tableName.equals("TelMapAccountTable")) {
			return new TelAccountMapTable(this, "drateto.sqlite", 15);
		} else if(tableName.equals("WATCH_PIN_TABLE")){
			return new WatchPinTable(this, "drateto.sqlite", 15);
		}
		return null;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	    if(DebugLog.isEnabled()) {
            DebugLog.log("===========> DratetoDatabase onCreate() <============");
        }
		// Creates the same five tables that createTable knows and clearTables drops.
		initTable(db, "CA");
		initTable(db, "FSCA");
		initTable(db, "MAP");
		initTable(db, "TelMapAccountTable");
		initTable(db, "WATCH_PIN_TABLE");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if(DebugLog.isEnabled()) {
            DebugLog.log("drateto.sqlite onUpgrade(" + oldVersion + "," + newVersion + ")");
        }
		// Each table upgrades itself from oldVersion to newVersion first; afterwards the context,
		// if it implements DbUpgradeListener, gets the same database handle to migrate its own
		// data.
		upgradeTable(db, "CA", oldVersion, newVersion);
		upgradeTable(db, "FSCA", oldVersion, newVersion);
		upgradeTable(db, "MAP", oldVersion, newVersion);
		upgradeTable(db, "TelMapAccountTable", oldVersion, newVersion);
		upgradeTable(db, "WATCH_PIN_TABLE", oldVersion, newVersion);

		if (context instanceof DbUpgradeListener) {
			((DbUpgradeListener)context).onUpgrade(this, db, oldVersion, newVersion);
		}
	}

	public boolean hasTelMapAccount(String pid, String uid) {
		TelAccountMapTable table = (TelAccountMapTable) getTable("TelMapAccountTable");
		// Both keys pass through encryptStringIfEnabled before the lookup, as the other accessors
		// do for the values they store.
		if ((table != null) && (table.checkTable()))
			return table.hasAccount( CipherUtils.encryptStringIfEnabled(pid), CipherUtils.encryptStringIfEnabled(uid));
		return false;
	}


	public boolean hasWatchPin(String pid,String mi){
		WatchPinTable pinTable = (WatchPinTable)getTable("WATCH_PIN_TABLE");
		if(pinTable != null && pinTable.checkTable()){
			return pinTable.hasRecord(CipherUtils.encryptStringIfEnabled(pid), CipherUtils.encryptStringIfEnabled(mi));
		}
		return false;
	}

	public boolean deleteWatchPin(String pid,String mi){
		WatchPinTable pinTable = (WatchPinTable)getTable("WATCH_PIN_TABLE");
		if(pinTable != null && pinTable.checkTable()){
			return pinTable.deleteRecord(CipherUtils.encryptStringIfEnabled(pid), CipherUtils.encryptStringIfEnabled(mi));
		}
		return false;
	}

	public boolean updateWatchPin(String pid,String mi,String mp,String pin){
		WatchPinTable pinTable = (WatchPinTable)getTable("WATCH_PIN_TABLE");
		if(pinTable != null && pinTable.checkTable()){
			return pinTable.updateRecord(CipherUtils.encryptStringIfEnabled(pid), CipherUtils.encryptStringIfEnabled(mi), CipherUtils.encryptStringIfEnabled(mp), pin);
		}
		return false;
	}

	public boolean lockWatchPin(String pid,String mi,String mp,String pin){
		WatchPinTable pinTable = (WatchPinTable)getTable("WATCH_PIN_TABLE");
		if(pinTable != null && pinTable.checkTable()){
			// Saves a new record with LOCKED set to "0"; that column is passed unencrypted, which
			// is why decryptRows leaves index 4 untouched.
			return pinTable.saveRecord(CipherUtils.encryptStringIfEnabled(pid), CipherUtils.encryptStringIfEnabled(mi), CipherUtils.encryptStringIfEnabled(mp), CipherUtils.encryptStringIfEnabled(pin),"0");
		}
		return false;
	}

	public ArrayList<String[]> getWatchPins(String pid,String mi){
		WatchPinTable pinTable = (WatchPinTable)getTable("WATCH_PIN_TABLE");
		if(pinTable != null && pinTable.checkTable()){
			// After encryptArgs, the two arguments are bound to the PID and MI placeholders in
			// this order; the five requested columns fix the row layout decryptRows relies on,
			// with LOCKED at index 4.
			String[] arguments = encryptArgs(new String[]{pid,mi});
			ArrayList<String[]> records = pinTable.queryRows(new String[]{"PID","MI","MP","PIN","LOCKED"},
					"PID = ? AND MI = ? ",arguments, null);
			return decryptRows(records);
		}
		return null;
	}

	public boolean saveMap(String pid, byte[] data) {
		MapTable table = (MapTable) getTable("MAP");
		if ((table != null) && (table.checkTable()))
			return table.putValue(CipherUtils.encryptStringIfEnabled(pid), CipherUtils.encryptBytesIfEnabled(data));
		return false;
	}

	public void removeMap(String Key) {
		MapTable table = (MapTable) getTable("MAP");
		if ((table != null) && (table.checkTable())) {
			table.deleteKey(CipherUtils.encryptStringIfEnabled(Key));
		}
	}

	public byte[] getMapData(String key) {
		MapTable table = (MapTable) getTable("MAP");
		if ((table != null) && (table.checkTable())) {
			byte[] data = table.getValue(CipherUtils.encryptStringIfEnabled(key));
			// Reverses the byte encryption applied in saveMap before returning.
			return CipherUtils.decryptBytesIfEnabled(data);
		}
		return null;
	}

	public String getTelMapAccount(String ContractMaster) {
		TelAccountMapTable table = (TelAccountMapTable) getTable("TelMapAccountTable");
		if ((table != null) && (table.checkTable())) {
			// Only the lookup key is encrypted; the account is returned exactly as findAccount
			// gives it.
			String account = table.findAccount(CipherUtils.encryptStringIfEnabled(ContractMaster));
			return account;
		}
		return null;
	}



	public void updateCa(String pid, String uid, String caCn,
			String caPassword, String caExpirationDate, String caSerial,
			byte[] caPrivateKey, String caType) {
		CaTable ca = (CaTable) getTable("CA");
		if ((ca != null) && (ca.checkTable())) {

			ca.saveRecord(pid, uid, caCn, caPassword, caExpirationDate,
					caSerial, caPrivateKey, caType);
		}
		// Runs even when the table check fails; refreshCache then reloads through loadCaRecord,
		// which puts nothing when the table is not ready, so the entry stays evicted.
		refreshCache(DratetoDatabase.TableType.CATABLE,pid,uid);
	}


	public void updateCaPfx(String pid, String uid, byte[] nodeBytes,
			String fscaPassword) {
		CaTable ca = (CaTable) getTable("CA");
		if ((ca != null) && (ca.checkTable())) {
			ca.updatePassword(pid, uid, nodeBytes, fscaPassword);

		}
		refreshCache(DratetoDatabase.TableType.CATABLE,pid,uid);
	}


	/**
	 * Deletes directly through SQL, then evicts any cached copy of the row from caCache.
	 */
	public void deleteCaRow(String pid, String uid) {
		CaTable ca = (CaTable) getTable("CA");
		if ((ca != null) && (ca.checkTable())) {

			SQLiteDatabase db = getWritableDatabase();
			String[] args = { pid, uid };
			// Checks for a matching row first and deletes only when one exists; the cursor is
			// closed either way before the cache eviction.
			Cursor cursor = db.query("CA", null, "PID = ? AND UID = ?", args,
					null, null, null);
			if (cursor.getCount() != 0) {
				db.delete("CA", "PID = ? AND UID = ?", args);
			}
			cursor.close();
		}
		evictCacheEntry(DratetoDatabase.TableType.CATABLE, pid, uid);
	}


	public void removeCa(String pid, String uid) {
		CaTable ca = (CaTable) getTable("CA");
		if ((ca != null) && (ca.checkTable())) {
			ca.deleteRecord(pid, uid);
		}
		evictCacheEntry(DratetoDatabase.TableType.CATABLE, pid, uid);
	}

	public HashMap<String, Object> loadCaRecord(
			String pid, String uid) {
		// An empty cached map counts as a miss; a hit is already a shallow clone from
		// getCachedRow.
		HashMap<String, Object> caData = getCachedRow(DratetoDatabase.TableType.CATABLE,pid,uid);
		if(caData != null && !caData.isEmpty()){
			return caData;
		}

		CaTable ca = (CaTable) getTable("CA");
		Cursor cursor = null;
		SQLiteDatabase db = null;
		if ((ca != null) && (ca.checkTable())) {
			try {
				db = getReadableDatabase();

				cursor = ca.findRecord(db,pid, uid);
				// A null cursor gives null without touching the cache.
				if (cursor != null) {
					caData = buildCaRecord(ca, cursor);
					// The map returned here is the same object stored in the cache, unlike the
					// clone returned on a cache hit.
					putCache(DratetoDatabase.TableType.CATABLE, pid, uid, caData);
					return caData;
				}
				return null;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (db != null) {
					// The database handle is closed after each read, whether the read succeeds,
					// throws or finds nothing.
					db.close();
				}
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public HashMap<String, Object>[] loadAllCaRecords() {
		CaTable ca = (CaTable) getTable("CA");
		Cursor cursor = null;
		SQLiteDatabase db = null;
		if ((ca != null) && (ca.checkTable())) {
			try {
				db = getReadableDatabase();
				cursor = ca.queryAll(db);
				// An empty table fails moveToFirst and gives an empty array; a table that is not
				// ready gives null instead.
				if ((cursor != null) && (cursor.moveToFirst())) {
					int count = cursor.getCount();
					Map<String, HashMap<String, Object>> map = getCacheMap(TableType.CATABLE);
					HashMap[] hashMap = new HashMap[count];
					//快資料
					if(map != null && !map.isEmpty() && map.size() == count){
						// Fast path: when the cache holds exactly as many entries as the table has
						// rows, for example 3 and 3, clones of the cached maps are returned in the
						// map's iteration order and the cursor is not read. Only the counts are
						// compared.
						Iterator<Map.Entry<String,HashMap<String,Object>>> it = map.entrySet().iterator();
						int i = 0;
						while(it.hasNext()){
							Map.Entry e = it.next();
							hashMap[i] = (HashMap)((HashMap)e.getValue()).clone();
							i++;
						}
						return hashMap;
					}
					//慢資料
					for (int i = 0; i < count; i++) {
						// Slow path: each row is built at the cursor position, then the cursor
						// advances and the row goes into the cache through reloadCache with the
						// row as input, so no second database read happens; the array and the
						// cache share each map.
						hashMap[i] = buildCaRecord(ca, cursor);
						cursor.moveToNext();
						// 重建快資料tmp
						String pid = (String) hashMap[i].get("PID");
						String uid = (String) hashMap[i].get("UID");
						reloadCache(TableType.CATABLE, pid, uid, (HashMap<String, Object>) hashMap[i]);
					}
					return hashMap;
				}
				return new HashMap[0];
			} catch (Exception e) {
				e.printStackTrace();
				return new HashMap[0];
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (db != null) {
					db.close();
				}
			}
		}
		return null;
	}


	public boolean addFsCaFull(String custId, String UID, String cn,
			String password, String caExpirationDate, String serialNo,
			byte[] privateKey, String csr, String RsaKey, String cert, String OU,
			byte[] fscaPfx, String tmpCaflag, String caFlag, byte[] issUser,
			byte[] subject, String sdate) {
		boolean result = false;
		FscaTable fsca = (FscaTable) getTable("FSCA");

		if ((fsca != null) && (fsca.checkTable())) {
			// Holds the plain values under the same keys buildFsCaRecord produces, so
			// isSameAsStored can compare them with the decrypted read-back.
			HashMap<String, Object> tmpCache = new HashMap<String, Object>();
			tmpCache.put("PID", custId);
			tmpCache.put("UID", UID);
			tmpCache.put("CA_CN", cn);
			tmpCache.put("CA_PASSWORD", password);
			tmpCache.put("CA_EXPIRATION_DATE", caExpirationDate);
			tmpCache.put("CA_SERIAL", serialNo);
			tmpCache.put("CA_PRIVATE_KEY", privateKey);
			tmpCache.put("CA_CSR", csr);
			tmpCache.put("CA_RSA_KEY", RsaKey);
			tmpCache.put("CA_CERT", cert);

			tmpCache.put("CA_OU", OU);
			tmpCache.put("CA_PFX", fscaPfx);
			tmpCache.put("CA_TYPE", tmpCaflag);
			tmpCache.put("CA_STATUS", caFlag);
			tmpCache.put("CA_ISS_USER", issUser);
			tmpCache.put("CA_SUBJECT", subject);
			tmpCache.put("CA_SDATE", sdate);
			
	
			// Every string goes through encryptStringIfEnabled and every byte array through
			// encryptBytesIfEnabled before insertOrUpdate.
			result = fsca.insertOrUpdate(CipherUtils.encryptStringIfEnabled(custId), CipherUtils.encryptStringIfEnabled(UID), CipherUtils.encryptStringIfEnabled(cn), CipherUtils.encryptStringIfEnabled(password),
							CipherUtils.encryptStringIfEnabled(caExpirationDate), CipherUtils.encryptStringIfEnabled(serialNo),
							CipherUtils.encryptBytesIfEnabled(privateKey), CipherUtils.encryptStringIfEnabled(csr), CipherUtils.encryptStringIfEnabled(RsaKey),
							CipherUtils.encryptStringIfEnabled(cert), CipherUtils.encryptStringIfEnabled(OU),
							CipherUtils.encryptBytesIfEnabled(fscaPfx), CipherUtils.encryptStringIfEnabled(tmpCaflag),
							CipherUtils.encryptStringIfEnabled(caFlag),
							CipherUtils.encryptBytesIfEnabled(issUser), CipherUtils.encryptBytesIfEnabled(subject),
							CipherUtils.encryptStringIfEnabled(sdate));

			if(result){
				evictCacheEntry(TableType.FSCATABLE, custId, UID);
				// Checks what was written by reading it back. The cached entry has just been
				// evicted, so loadFsCaRecord reads the database row and caches it.
				return isSameAsStored(tmpCache);
			}
		}
		return false;
	}


	public boolean addFsCa(String custId, String UID, String cn,
			String password, String caExpirationDate, String serialNo,
			byte[] privateKey, String csr, String RsaKey, String cert, String OU,
			byte[] fscaPfx, String tmpCaflag, String caFlag) {
		// Passes null for the issuer and subject bytes and an empty start date; isSameAsStored
		// skips null and empty values, so those three fields go unchecked after saving.
		return addFsCaFull(custId,UID,cn,password,caExpirationDate,serialNo,
				privateKey,csr,RsaKey,cert,OU,fscaPfx,tmpCaflag,caFlag,null,
				null,"");
	}

	public void updateFsCaStatus(String custId, String UID, String caflag) {
		FscaTable fsca = (FscaTable) getTable("FSCA");
		if ((fsca != null) && (fsca.checkTable())) {
			fsca.updateStatus(CipherUtils.encryptStringIfEnabled(custId), CipherUtils.encryptStringIfEnabled(UID),
												CipherUtils.encryptStringIfEnabled(caflag));
		}
		// Reloads the entry from the database after the status change, whether or not the table
		// check passed.
		refreshCache(TableType.FSCATABLE, custId, UID);		
	}

	public boolean removeFsCa(String custId, String UID) {
		boolean result = false;
		FscaTable fsca = (FscaTable) getTable("FSCA");
		if ((fsca != null) && (fsca.checkTable())) {

			// The cache is reloaded only when insertOrClear reports success; on failure the cached
			// entry stays as it was.
			result = fsca.insertOrClear(CipherUtils.encryptStringIfEnabled(custId), CipherUtils.encryptStringIfEnabled(UID));
			if (result)
				refreshCache(TableType.FSCATABLE, custId, UID);
	
		}
		return result;
	}

	public boolean clearFsCa(String custId, String UID) {
		FscaTable fsca = (FscaTable) getTable("FSCA");

		if ((fsca != null) && (fsca.checkTable())) {

			boolean flag = fsca.clearCsr(CipherUtils.encryptStringIfEnabled(custId), CipherUtils.encryptStringIfEnabled(UID));
			// Only a successful clear reloads the entry, so on failure the old cached row stays.
			if (flag) {
				refreshCache(TableType.FSCATABLE, custId, UID);
			}
			return flag;
		}
		// Returns false when the table is not ready.
		return false;
	}

	public void updateFsCaKey(String pid, String uid, byte[] data,
			String password) {
		FscaTable fsca = (FscaTable) getTable("FSCA");
		if ((fsca != null) && (fsca.checkTable())) {
			fsca.updatePfxAndPassword(CipherUtils.encryptStringIfEnabled(pid), CipherUtils.encryptStringIfEnabled(uid),
												CipherUtils.encryptBytesIfEnabled(data), CipherUtils.encryptStringIfEnabled(password));
		}
		// Runs whether or not the table check passed, reading the new key and password back into
		// the cache.
		refreshCache(DratetoDatabase.TableType.FSCATABLE, pid, uid);

	}

	public void deleteFsCaRow(String pid, String uid) {
		FscaTable fsca = (FscaTable) getTable("FSCA");
		if ((fsca != null) && (fsca.checkTable())) {
			if (fsca.checkTable()) {
				// The cache entry is evicted only when the table check passed, unlike removeCa,
				// which evicts regardless.
				fsca.deleteRecord(CipherUtils.encryptStringIfEnabled(pid), CipherUtils.encryptStringIfEnabled(uid));
			}
			evictCacheEntry(DratetoDatabase.TableType.FSCATABLE, pid, uid);
		}
	}

	public HashMap<String, Object> loadFsCaRecord(
			String pid, String uid) {
		// Uses the same cache-first lookup as loadCaRecord, where an empty cached map counts as a
		// miss.
		HashMap<String, Object> tmpCache = getCachedRow(DratetoDatabase.TableType.FSCATABLE,pid,uid);
		if(tmpCache != null && !tmpCache.isEmpty()){
			return tmpCache;
		}
		
		FscaTable fsca = (FscaTable) getTable("FSCA");
		Cursor cursor = null;
		SQLiteDatabase db = null;
		if ((fsca != null) && (fsca.checkTable())) {
			try {
				db = getReadableDatabase();
				
				// The cache key uses the plain pid and uid, while the database lookup uses their
				// encrypted form.
				cursor = fsca.findRecord(db,CipherUtils.encryptStringIfEnabled(pid), CipherUtils.encryptStringIfEnabled(uid));
				if (cursor != null) {
					tmpCache = buildFsCaRecord(fsca, cursor);
					// As in loadCaRecord, the cache and the caller share this map.
					putCache(DratetoDatabase.TableType.FSCATABLE, pid, uid,
							tmpCache);
					return tmpCache;
				}
				return null;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (db != null) {
					db.close();
				}
			}
		}
		return null;
	}

	@Override
	public void clearTables(SQLiteDatabase db, int ver) {
		// Drops the same five tables that onCreate creates.
		dropTable(db, "CA");
		dropTable(db, "FSCA");
		dropTable(db, "MAP");
		dropTable(db, "TelMapAccountTable");
		dropTable(db, "WATCH_PIN_TABLE");
	}

	public ArrayList<String[]> decryptRows(ArrayList<String[]> records){
		// With encryption off, the list is returned unchanged, including null. With it on, each
		// row is decrypted and collected into a new list.
		if(!StorageInfo.getInstance().enableEncrypt){
			return records;
		}
		if(records == null) return null;

		int size = records.size();
		ArrayList<String[]> result = new ArrayList<String[]>();
		for(int i = 0; i < size; i++){
			// The row array is changed in place, so the input list's arrays also end up holding
			// decrypted values.
			String[] row = records.get(i);
			// column 4 (LOCKED) is left as stored
			for(int j = 0; j < row.length; j++){
				if(j != 4){
					row[j] = CipherUtils.decryptStringIfEnabled(row[j]);
				}
			}
			result.add(row);
		}
		return result;
	}


	private HashMap<String,Object> getCachedRow(TableType type,String pid,String uid){

		// An empty cache returns null without a lookup; a hit returns a shallow clone, so adding
		// or replacing entries in the caller's map does not reach the cache.
		if(hasCache(type)){
			Map<String,HashMap<String,Object>> map = getCacheMap(type);
			// String concatenation turns a null pid into the text "null", giving a key such as
			// "null_u9".
			String key = pid+"_"+uid;
			HashMap<String,Object> row = map.get(key);
			if(row != null){
				return (HashMap)row.clone();
			}
		}
		return null;
	}

	private Map<String,HashMap<String,Object>> getCacheMap(TableType type){
		Map<String,HashMap<String,Object>> map = null;
		switch(type){
			case CATABLE:
				map = caCache;
				break;
			case FSCATABLE:
				map = fsCaCache;
				break;
			default:
				break;
		}
		// Only a null static field is replaced with a fresh map; MAPTABLE falls through both
		// switches and yields null.
		if(map == null) map = createCacheMap(type);

		return map;
	}

	private boolean hasCache(TableType type){
		Map<String,HashMap<String,Object>> cache = getCacheMap(type);
		// Returns false for an empty cache and for MAPTABLE, whose map is null.
		if(cache != null && !cache.isEmpty()){
			return true;
		}
		return false;
	}

	/**
	 * Reads the CA row at the cursor into a map of decrypted values.
	 */
	private HashMap<String, Object> buildCaRecord(
			CaTable ca,Cursor cursor) {
		HashMap<String, Object> caData = new HashMap<String, Object>();
		// Every column is read at the cursor's current position, so the caller must first move the
		// cursor to the wanted row; the byte column uses decryptBytesIfEnabled.
		caData.put("PID",
				CipherUtils.decryptStringIfEnabled(ca.getPid(cursor)));
		caData.put("UID",
				CipherUtils.decryptStringIfEnabled(ca.getUid(cursor)));
		caData.put("CA_CN",
				CipherUtils.decryptStringIfEnabled(ca.getCaCn(cursor)));
		caData.put("CA_PASSWORD",
				CipherUtils.decryptStringIfEnabled(ca.getPassword(cursor)));
		caData.put("CA_EXPIRATION_DATE",
				CipherUtils.decryptStringIfEnabled(ca.getExpirationDate(cursor)));
		caData.put("CA_SERIAL",
				CipherUtils.decryptStringIfEnabled(ca.getSerial(cursor)));

		caData.put(
				"CA_PRIVATE_KEY",
				CipherUtils.decryptBytesIfEnabled(ca.getPrivateKey(cursor)));
		caData.put("CA_TYPE",
						CipherUtils.decryptStringIfEnabled(ca.getType(cursor)));
		return caData;
	}


	private HashMap<String, Object> buildFsCaRecord(
			FscaTable fsca,Cursor fsCursor) {
		// A null cursor gives null; otherwise all seventeen columns are read at the current
		// position under the same keys addFsCaFull uses.
		if(fsCursor == null) return null;
		HashMap<String, Object> fsCaData = new HashMap<String, Object>();

			fsCaData.put("PID",
					CipherUtils.decryptStringIfEnabled(fsca.getPid(fsCursor)));
			
			fsCaData.put("UID",
					CipherUtils.decryptStringIfEnabled(fsca.getUid(fsCursor)));
			fsCaData.put("CA_CN",
					CipherUtils.decryptStringIfEnabled(fsca.getCn(fsCursor)));
			fsCaData.put("CA_PASSWORD",CipherUtils.decryptStringIfEnabled(fsca.getPassword(fsCursor)));
			fsCaData.put("CA_EXPIRATION_DATE",
					CipherUtils.decryptStringIfEnabled(fsca.getExpirationDate(fsCursor)));
			fsCaData.put("CA_SERIAL",
					CipherUtils.decryptStringIfEnabled(fsca.getSerial(fsCursor)));

			fsCaData.put("CA_PRIVATE_KEY",CipherUtils.decryptBytesIfEnabled(fsca.getPrivateKey(fsCursor)));
			fsCaData.put("CA_CSR",CipherUtils.decryptStringIfEnabled(fsca.getCsr(fsCursor)));
			fsCaData.put("CA_RSA_KEY", CipherUtils.decryptStringIfEnabled(fsca.getRsaKey(fsCursor)));
			fsCaData.put("CA_CERT", CipherUtils.decryptStringIfEnabled(fsca.getCert(fsCursor)));

			fsCaData.put("CA_OU",
					CipherUtils.decryptStringIfEnabled(fsca.getOu(fsCursor)));
			fsCaData.put("CA_PFX",
					CipherUtils.decryptBytesIfEnabled(fsca.getPfx(fsCursor)));
			fsCaData.put("CA_TYPE", CipherUtils.decryptStringIfEnabled(fsca.getType(fsCursor)));
			fsCaData.put("CA_STATUS", CipherUtils.decryptStringIfEnabled(fsca.getStatus(fsCursor)));
			fsCaData.put("CA_ISS_USER",CipherUtils.decryptBytesIfEnabled(fsca.getIssUser(fsCursor)));
			fsCaData.put("CA_SUBJECT", CipherUtils.decryptBytesIfEnabled(fsca.getSubject(fsCursor)));
			fsCaData.put("CA_SDATE",CipherUtils.decryptStringIfEnabled(fsca.getSdate(fsCursor)));



		return fsCaData;
	}

	private boolean isSameAsStored(HashMap<String,Object> fsTmpCache){
		// Reads the stored record back through the cache and compares it with what was just saved.
		// A null or empty value in the saved map counts as a match. If the load returns null,
		// the record does not match.
		HashMap<String,Object> tmp = loadFsCaRecord(fsTmpCache.get("PID").toString(), fsTmpCache.get("UID").toString());
		if(tmp == null) return false;
		for(String key : fsTmpCache.keySet()){
			if(fsTmpCache.get(key) == null || fsTmpCache.get(key).toString().equals("")) continue;
			// These four keys hold byte arrays, which are compared by content with Arrays.equals
			// because equals on arrays compares identity.
			if(key.equals("CA_PRIVATE_KEY") || key.equals("CA_PFX") || key.equals("CA_ISS_USER") || key.equals("CA_SUBJECT")){
				byte[] tmpArray = (byte[])fsTmpCache.get(key);
				if(!tmp.containsKey(key) || !Arrays.equals(tmpArray, (byte[])(tmp.get(key)))) return false;
			}else{
				if(!tmp.containsKey(key) || !fsTmpCache.get(key).equals(tmp.get(key))){
					return false;
				}
			}
		}
		return true;
	}

	private void putCache(TableType type,String pid,String uid,HashMap<String,Object> cache){
		// Null or empty rows are never cached, so a missing record never becomes a cached empty
		// map.
		if(cache == null || cache.isEmpty()) return;
		String key = pid + "_" + uid;
		Map<String,HashMap<String,Object>> map = getCacheMap(type);
		synchronized (map){
			if(map.containsKey(key)) map.remove(key);
			map.put(key, cache);
		}
	}

	public void evictCacheEntry(TableType type,String pid,String uid){
		// Returns without locking when the cache is empty or absent.
		if(!hasCache(type)) return;

		Map<String,HashMap<String,Object>> map = getCacheMap(type);
		synchronized (map){
			String key = pid + "_" + uid;
			if(map.containsKey(key)){
				map.remove(key);
			}
		}

	}


	/**
	 * Replaces the static field with a new map and returns it; MAPTABLE gets null.
	 */
	private Map<String,HashMap<String,Object>> createCacheMap(TableType type){
		Map<String,HashMap<String,Object>> map = null;
		switch(type){
			case CATABLE:
				caCache = new ConcurrentHashMap<>();
				map = caCache;
				break;
			case FSCATABLE:
				fsCaCache = new ConcurrentHashMap<>();
				map = fsCaCache;
				break;
			default:
				break;
		}

		return map;
	}

	private void refreshCache(TableType type,String pid,String uid){
		// Null input makes reloadCache read the row back from the database.
		reloadCache(type, pid, uid, null);
	}

	private void reloadCache(TableType type,String pid,String uid,HashMap<String,Object> input){
		Map<String,HashMap<String,Object>> table = getCacheMap(type);
		// The map's lock is held while evicting and reloading, against other code that locks the
		// same map. The lock is reentrant, so evictCacheEntry and putCache inside the load can
		// take it again.
		synchronized (table){
			// Evicting first makes the loader miss the cache and read the database; the loader
			// already puts the row, and the put below stores it again under the same key.
			evictCacheEntry(type, pid, uid);
			String key = pid+"_"+uid;
			HashMap<String,Object> cache = null;
			if(input == null || input.isEmpty()){
				if(type == TableType.CATABLE){
					cache = loadCaRecord(pid, uid);
				}
				if(type == TableType.FSCATABLE){
					cache = loadFsCaRecord(pid, uid);
				}
			}else{
				cache = input;
			}

			if(cache != null) table.put(key, cache);
		}
	}

}
