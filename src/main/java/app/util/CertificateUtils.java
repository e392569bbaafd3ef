package app.util;

import android.content.Context;

import com.drateto.finance.sqlite.DratetoDatabase;
import com.drateto.finance.sqlite.SQLiteHelperFactory;
import com.drateto.variable.utility.SqliteCacheUtil;

import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import app.prefs2.FileStorage;

/**
 * The certificates of the accounts, as the CA table of the app database keeps them (one record
 * per broker or product id and user id: CN, password, expiry date, serial, private key and CA
 * type), and the saved bytes that go with them (the app database's map, by key).
 */
public class CertificateUtils {

	private static final long DAY = 24L * 60 * 60 * 1000;
	/** A certificate expires soon when fewer than this many days are left. */
	private static final int EXPIRY_NOTICE_DAYS = 30;

	private static HashMap<String, Object> record(Context context, String pid, String uid) {
		try {
			DratetoDatabase db = (DratetoDatabase) SQLiteHelperFactory.createHelper(context,
					SQLiteHelperFactory.Database.DratetoDatabase);
			return db.loadCaRecord(pid, uid);
		} catch (Exception e) {
			return null;
		}
	}

	private static String field(Context context, String pid, String uid, String name) {
		HashMap<String, Object> record = record(context, pid, uid);
		Object value = record == null ? null : record.get(name);
		return value == null ? "" : value.toString();
	}

	// ---- saved bytes ----

	public static byte[] loadCertBytes(Context context, String key) {
		return SqliteCacheUtil.loadBytes(context, key);
	}

	public static byte[] load(Context context, String key) {
		return SqliteCacheUtil.loadBytes(context, key);
	}

	public static byte[] readData(Context context, String key) {
		return SqliteCacheUtil.loadBytes(context, key);
	}

	public static byte[] C(Context context, String key) {
		return SqliteCacheUtil.loadBytes(context, key);
	}

	public static void saveCertData(Context context, String key, byte[] data) {
		SqliteCacheUtil.saveBytes(context, key, data);
	}

	public static void clearCertData(Context context, String key) {
		SqliteCacheUtil.deleteCache(context, key);
	}

	/** Whether the user chose not to see the trade confirmation (a saved "HideTradeDialog"). */
	public static boolean isTradeDialogHidden(Context context, String id) {
		return loadCertBytes(context, PrefStore.buildKey("HideTradeDialog", id)) != null;
	}

	public static byte[] serializeObject(Object object) throws IOException {
		return FileStorage.serialize((Serializable) object);
	}

	public static Object deserializeObject(byte[] data) throws IOException, ClassNotFoundException {
		return FileStorage.deserialize(data);
	}

	// ---- the CA record ----

	public static boolean isCertAvailable(Context context, String pid, String uid) {
		HashMap<String, Object> record = record(context, pid, uid);
		return record != null && !record.isEmpty();
	}

	public static boolean hasCertificate(Context context, String pid, String uid) {
		return isCertAvailable(context, pid, uid);
	}

	/** The CA type of the certificate (e.g. "TWCA"). */
	public static String getCertSubject(Context context, String pid, String uid) {
		return field(context, pid, uid, "CA_TYPE");
	}

	public static String getSavedCaType(Context context, String pid, String uid) {
		return field(context, pid, uid, "CA_TYPE");
	}

	/** The CN (owner) of the certificate. */
	public static String getCertOwner(Context context, String pid, String uid) {
		return field(context, pid, uid, "CA_CN");
	}

	/** The expiry date, yyyyMMddHHmmss. */
	public static String getCertExpireDate(Context context, String pid, String uid) {
		return field(context, pid, uid, "CA_EXPIRATION_DATE");
	}

	public static String getCertificateDate(Context context, String pid, String uid) {
		return getCertExpireDate(context, pid, uid);
	}

	public static String getCertSerialNumber(Context context, String pid, String uid) {
		return field(context, pid, uid, "CA_SERIAL");
	}

	public static String getCertificateSerial(Context context, String pid, String uid) {
		return field(context, pid, uid, "CA_SERIAL");
	}

	public static String getCertId(Context context, String pid, String uid) {
		return field(context, pid, uid, "CA_SERIAL");
	}

	/** The private key (PKCS#12) bytes of the certificate, or null. */
	public static byte[] getCertData(Context context, String pid, String uid) {
		HashMap<String, Object> record = record(context, pid, uid);
		return record == null ? null : (byte[]) record.get("CA_PRIVATE_KEY");
	}

	public static boolean deleteCert(Context context, String pid, String uid) {
		if (!isCertAvailable(context, pid, uid)) {
			return false;
		}
		DratetoDatabase db = (DratetoDatabase) SQLiteHelperFactory.createHelper(context,
				SQLiteHelperFactory.Database.DratetoDatabase);
		db.removeCa(pid, uid);
		return true;
	}

	/** Days from now until the certificate expires; negative once expired, null without one. */
	private static Long daysLeft(Context context, String pid, String uid) {
		String expiry = getCertExpireDate(context, pid, uid);
		if (expiry.length() < 8) {
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat(expiry.length() >= 14 ? "yyyyMMddHHmmss" : "yyyyMMdd", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		try {
			Date date = format.parse(expiry.length() >= 14 ? expiry.substring(0, 14) : expiry.substring(0, 8));
			return (date.getTime() - System.currentTimeMillis()) / DAY;
		} catch (ParseException e) {
			return null;
		}
	}

	public static boolean isCertExpired(Context context, String pid, String uid) {
		Long days = daysLeft(context, pid, uid);
		return days != null && days < 0;
	}

	public static boolean isCertExpiringSoon(Context context, String pid, String uid) {
		Long days = daysLeft(context, pid, uid);
		return days != null && days >= 0 && days < EXPIRY_NOTICE_DAYS;
	}

	public static String getErrorMessage(int code) {
		return CertHelper.getErrorMessage(code);
	}

	public static String getCaType(Context context, String pid, String uid) {
		return getCertSubject(context, pid, uid);
	}
}
