package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.method.DigitsKeyListener;
import android.text.method.KeyListener;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;

import app.ca.ui.QueryCache;
import app.parse.FixedScaleTableLoader;
import app.parse.MergedTableLoader;
import app.parse.PlainTableLoader;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.StrategyDetailInfo;
import com.drateto.securities.object.StrategyInfo;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.variable.object.DeviceConfig;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SqliteCacheUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Helpers of the trade and login screens: the per-user keys of saved values and their storage
 * (the app database, through SqliteCacheUtil), the server time as text, check codes, masks of
 * ids and accounts, tick arithmetic on prices and the key listeners of the input fields.
 *
 * Times are offsets from now in milliseconds (the margin to the server clock, as login requests
 * carry it) and are shown in the exchange's time zone, GMT+8.
 */
public class PrefStore {

	private static final String PASSWORD_CHARS =
			"0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

	private static String format(long offset, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		return format.format(new Date(System.currentTimeMillis() + offset));
	}

	// ---- the server time as text ----

	/** The server time as yyyyMMddHHmmss. */
	public static String formatTime(long offset) {
		return AppConfigHelper.formatTimestamp(offset);
	}

	/** The server time as yyyyMMddHHmmss, or as yyyy/MM/dd HH:mm:ss with separators. */
	public static String formatTime(long offset, boolean withSeparators) {
		return withSeparators ? format(offset, "yyyy/MM/dd HH:mm:ss") : formatTime(offset);
	}

	public static String formatTimeByMode(long offset, boolean withSeparators) {
		return formatTime(offset, withSeparators);
	}

	public static String formatDateTime(long offset, boolean withSeparators) {
		return formatTime(offset, withSeparators);
	}

	public static String formatDateTime(long offset) {
		return formatTime(offset);
	}

	public static String formatTimestamp(long offset) {
		return formatTime(offset);
	}

	public static String formatServerTime(long offset) {
		return formatTime(offset);
	}

	public static String encodeTime(long offset) {
		return formatTime(offset);
	}

	/** The server date as yyyyMMdd. */
	public static String formatDate(long offset) {
		return format(offset, "yyyyMMdd");
	}

	/** The current server time as yyyyMMddHHmmss. */
	public static String getDateTime() {
		return formatTime(AppConfigHelper.getServerTime());
	}

	/** The current server date as yyyyMMdd, as the names of the daily files carry it. */
	public static String getFileDate() {
		return formatDate(AppConfigHelper.getServerTime());
	}

	/**
	 * Days from the first to the second time (each yyyyMMdd, optionally followed by HHmmss); 0
	 * when either cannot be read.
	 */
	public static float getDaysBetween(String from, String to) {
		try {
			long start = parseTime(from);
			long end = parseTime(to);
			return (end - start) / (24f * 60 * 60 * 1000);
		} catch (ParseException e) {
			return 0;
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static long parseTime(String text) throws ParseException {
		String digits = extractDigits(text);
		SimpleDateFormat format = new SimpleDateFormat(digits.length() >= 14 ? "yyyyMMddHHmmss" : "yyyyMMdd", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		return format.parse(digits.length() >= 14 ? digits.substring(0, 14) : digits).getTime();
	}

	// ---- the keys of saved per-user values ----

	/** The key of the value name saved for the user id, e.g. "TWPD" and "A123" give "TWPDA123". */
	public static String buildKey(String name, String id) {
		return (name == null ? "" : name) + (id == null ? "" : id);
	}

	public static String makeKey(String name, String id) {
		return buildKey(name, id);
	}

	public static String makeUserKey(String name, String id) {
		return buildKey(name, id);
	}

	public static String getPref(String name, String id) {
		return buildKey(name, id);
	}

	public static String getPrefKey(String name, String id) {
		return buildKey(name, id);
	}

	public static String getPrefValue(String name, String id) {
		return buildKey(name, id);
	}

	public static String getUserPref(String name, String id) {
		return buildKey(name, id);
	}

	public static String getUserValue(String name, String id) {
		return buildKey(name, id);
	}

	public static String getUserKey(String name, String id) {
		return buildKey(name, id);
	}

	public static String getStoredValue(String name, String id) {
		return buildKey(name, id);
	}

	public static String getSetting(String name, String id) {
		return buildKey(name, id);
	}

	public static String getString(String name, String id) {
		return buildKey(name, id);
	}

	public static String buildName(String name, String id) {
		return buildKey(name, id);
	}

	public static String H(String name, String id) {
		return buildKey(name, id);
	}

	// ---- saved values (the app database) ----

	public static void saveData(Context context, String key, byte[] value) {
		SqliteCacheUtil.saveBytes(context, key, value);
	}

	public static void save(Context context, String key, byte[] value) {
		SqliteCacheUtil.saveBytes(context, key, value);
	}

	public static void writeBytes(Context context, String key, byte[] value) {
		SqliteCacheUtil.saveBytes(context, key, value);
	}

	public static void putBytes(Context context, String key, byte[] value) {
		SqliteCacheUtil.saveBytes(context, key, value);
	}

	public static void writePreferences(Context context, String key, byte[] value) {
		SqliteCacheUtil.saveBytes(context, key, value);
	}

	/** The saved value of the key, or null. */
	public static byte[] load(Context context, String key) {
		return SqliteCacheUtil.loadBytes(context, key);
	}

	public static byte[] getBytes(Context context, String key) {
		return load(context, key);
	}

	public static byte[] readBytes(Context context, String key) {
		return load(context, key);
	}

	public static byte[] loadData(Context context, String key) {
		return load(context, key);
	}

	public static byte[] readData(Context context, String key) {
		return load(context, key);
	}

	/** The saved value of the key, or null; the flag is the callers' encryption choice. */
	public static byte[] getValue(Context context, String key, boolean encrypted) {
		return load(context, key);
	}

	public static void remove(Context context, String key) {
		SqliteCacheUtil.deleteCache(context, key);
	}

	public static void removeValue(Context context, String key, boolean encrypted) {
		SqliteCacheUtil.deleteCache(context, key);
	}

	public static void clearCertData(Context context, String key) {
		SqliteCacheUtil.deleteCache(context, key);
	}

	// ---- check codes ----

	/**
	 * The check code (CHKCODE) a request carries: the upper-case hex MD5 of the account, the id
	 * and the time, joined in that order.
	 */
	public static String getCheckCode(String account, String id, String time) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] hash = digest.digest((account + id + time).getBytes(StandardCharsets.UTF_8));
			StringBuilder builder = new StringBuilder();
			for (byte b : hash) {
				builder.append(String.format(Locale.US, "%02X", b));
			}
			return builder.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String computeCheckCode(String account, String id, String time) {
		return getCheckCode(account, id, time);
	}

	/** Whether the server answered with the check code the client sent. */
	public static boolean isCheckCodeValid(TPTelegramData telegram) {
		return telegram != null && telegram.isCheckCodeValid();
	}

	public static boolean verifyCheckCode(TPTelegramData telegram) {
		return isCheckCodeValid(telegram);
	}

	// ---- text ----

	public static String joinStrings(String[] parts, String separator) {
		if (parts == null) {
			return "";
		}
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) {
				builder.append(separator);
			}
			builder.append(parts[i]);
		}
		return builder.toString();
	}

	/** The text without the leading characters c, e.g. "00123" and '0' give "123". */
	public static String trimLeadingChar(String text, char c) {
		if (text == null) {
			return null;
		}
		int i = 0;
		while (i < text.length() && text.charAt(i) == c) {
			i++;
		}
		return text.substring(i);
	}

	public static String stripLeading(String text, char c) {
		return trimLeadingChar(text, c);
	}

	/** The text with each written "\n" (backslash, n) replaced by the line break given. */
	public static String replaceLineBreaks(String text, String lineBreak) {
		return text == null ? null : text.replace("\\n", lineBreak);
	}

	/** The digits of the text, in order. */
	public static String extractDigits(String text) {
		if (text == null) {
			return "";
		}
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c >= '0' && c <= '9') {
				builder.append(c);
			}
		}
		return builder.toString();
	}

	public static String normalizeNumber(String number) {
		return AppConfigHelper.normalizeNumber(number);
	}

	public static boolean isNumeric(String text) {
		return AppConfigHelper.isNumeric(text);
	}

	public static String toText(byte[] data) {
		return data == null ? null : new String(data, StandardCharsets.UTF_8);
	}

	public static byte[] toBytes(String text) {
		return text == null ? null : text.getBytes(StandardCharsets.UTF_8);
	}

	/** The UTF-8 text of Base64 data. */
	public static String decodeBase64(String encoded) {
		if (encoded == null) {
			return null;
		}
		return new String(Base64.decode(encoded, Base64.DEFAULT), StandardCharsets.UTF_8);
	}

	/** The option code of a commodity and settlement month, e.g. "TXO" and "202406". */
	public static String buildOptionCode(String commodityId, String settlementMonth) {
		return (commodityId == null ? "" : commodityId) + (settlementMonth == null ? "" : settlementMonth);
	}

	// ---- masks ----

	/** The text with all but its first three and last three characters shown as '*'. */
	public static String mask(String text) {
		if (text == null || text.length() <= 6) {
			return text;
		}
		StringBuilder builder = new StringBuilder(text.substring(0, 3));
		for (int i = 3; i < text.length() - 3; i++) {
			builder.append('*');
		}
		return builder.append(text.substring(text.length() - 3)).toString();
	}

	public static String maskId(String id) {
		return mask(id);
	}

	public static String maskPersonalId(String id) {
		return mask(id);
	}

	public static String maskAccount(String account) {
		return mask(account);
	}

	public static String maskUid(String uid) {
		return mask(uid);
	}

	/** A user id as the requests carry it: trimmed and in upper case. */
	public static String formatId(String id) {
		return id == null ? null : id.trim().toUpperCase(Locale.US);
	}

	public static String formatUid(String id) {
		return formatId(id);
	}

	// ---- tick arithmetic ----

	private static BigDecimal decimal(String value) {
		return new BigDecimal(value.replace(",", "").trim());
	}

	/** The price one tick higher, e.g. "10.05" and "0.05" give "10.10". */
	public static String addTick(String price, String tick) {
		return decimal(price).add(decimal(tick)).toPlainString();
	}

	/** The price one tick lower. */
	public static String subtractTick(String price, String tick) {
		return decimal(price).subtract(decimal(tick)).toPlainString();
	}

	/**
	 * The difference price - base with the given number of decimals (half up; a negative count
	 * gives none), e.g. 2, "10.05" and "10" give "0.05".
	 */
	public static String formatDiff(int decimals, String price, String base) {
		return decimal(price).subtract(decimal(base)).setScale(Math.max(decimals, 0), RoundingMode.HALF_UP).toPlainString();
	}

	/** The price rounded up to a multiple of the tick. */
	public static String roundUpToTick(String price, String tick) {
		BigDecimal t = decimal(tick);
		return decimal(price).divide(t, 0, RoundingMode.CEILING).multiply(t).toPlainString();
	}

	/** The price rounded down to a multiple of the tick. */
	public static String roundDownToTick(String price, String tick) {
		BigDecimal t = decimal(tick);
		return decimal(price).divide(t, 0, RoundingMode.FLOOR).multiply(t).toPlainString();
	}

	// ---- input and screen ----

	/** Letters and digits, as passwords take them. */
	public static KeyListener getPasswordKeyListener() {
		return DigitsKeyListener.getInstance(PASSWORD_CHARS);
	}

	public static KeyListener getAlphanumericKeyListener() {
		return DigitsKeyListener.getInstance(PASSWORD_CHARS);
	}

	public static KeyListener getKeyListener() {
		return DigitsKeyListener.getInstance(PASSWORD_CHARS);
	}

	/** Digits only. */
	public static KeyListener getDigitKeyListener() {
		return DigitsKeyListener.getInstance(false, false);
	}

	public static KeyListener getDigitsKeyListener() {
		return DigitsKeyListener.getInstance(false, false);
	}

	public static void hideKeyboard(Activity activity) {
		AppConfigHelper.hideKeyboard(activity);
	}

	public static void hideKeyboard(View view) {
		InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (manager != null) {
			manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static float getScaledSize(Context context, int size) {
		return DisplayUtil.getScaledSize(context, size);
	}

	public static float getTextSize(Context context, int sizeDp) {
		return DisplayUtil.getTextSize(context, sizeDp);
	}

	/** Whether a network connection is up. */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static String getSessionId() {
		return CommonInfo.getSessionId();
	}

	public static void saveKeyValue(Context context, String key, byte[] value) {
		SqliteCacheUtil.saveBytes(context, key, value);
	}

	public static void clearKey(Context context, String key) {
		SqliteCacheUtil.deleteCache(context, key);
	}

	/** A token of a telegram field definition without its surrounding blanks. */
	public static String normalize(String text) {
		return text == null ? null : text.trim();
	}

	/** The digits of a numeric setting, e.g. " 2 " gives "2". */
	public static String toNumberString(String text) {
		return extractDigits(text);
	}

	/** A new password takes letters and digits only, and needs at least one of each. */
	public static boolean isValidPassword(String password) {
		return password != null && password.matches("[A-Za-z0-9]+")
				&& password.matches(".*[A-Za-z].*") && password.matches(".*[0-9].*");
	}

	// ---- the saved users of a login (a serialized UserInfo[] under <prodID><id>MAM) ----

	/** The users saved under key, or null when none are saved or the bytes can't be read. */
	public static UserInfo[] loadUsers(Context context, String key) {
		try {
			return (UserInfo[]) CertificateUtils.deserializeObject(CertificateUtils.loadCertBytes(context, key));
		} catch (Exception e) {
			return null;
		}
	}

	/** Saves the users of a login; null removes them. */
	public static void saveUsers(Context context, String prodID, boolean isAccountLogin, String localID, UserInfo[] users) {
		String key = prodID + localID + "MAM";
		if (users == null) {
			CertificateUtils.clearCertData(context, key);
			return;
		}
		try {
			CertificateUtils.saveCertData(context, key, CertificateUtils.serializeObject(users));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void saveUserList(Context context, String prodID, boolean isAccountLogin, String localID, UserInfo[] users) {
		saveUsers(context, prodID, isAccountLogin, localID, users);
	}

	public static void saveUserInfos(Context context, String prodID, String localID, UserInfo[] users) {
		saveUsers(context, prodID, false, localID, users);
	}

	public static void updateUsers(Context context, String prodID, String localID, UserInfo[] users) {
		saveUsers(context, prodID, false, localID, users);
	}

	/** The connection the device reports to the server (DeviceConfig.connectionType): 1 mobile data, else 0. */
	public static int getConnectionType() {
		return "1".equals(DeviceConfig.connectionType) ? 1 : 0;
	}

	/** Opens a downloaded file in the app that views its type (by the file's extension). */
	public static void openFile(Context context, File file) {
		String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
		String type = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(Locale.US));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	// ---- the saved users of a login: restore and save ----

	/**
	 * Brings the users saved for a login (under the user id) up to the current form before the
	 * login adds them to its group: a record below class version 2 takes its id (up to 15
	 * characters) as its personal id too, as the login's own parser upgrades them. The login saves
	 * them again with its group (saveAccountMapping).
	 */
	public static void restoreAccounts(Activity activity, UserInfo[] users, String userId) {
		for (UserInfo user : users) {
			if (user != null && user.classVersion < 2) {
				String id = user.getId();
				if (id != null && id.length() <= 15) {
					user.setId(id);
					user.setPersonalId(id);
				}
				user.classVersion = 2;
			}
		}
	}

	/**
	 * Saves the accounts of the login group for the next login of the user, under the key the
	 * login reads them from: the broker code and the user id, followed by the branch id and the
	 * account of the login when it was an account login (login types 5 and 6), and "MAM".
	 */
	public static void saveAccountMapping(Activity activity, String userId, String branchId, String account,
			String brokerCode, boolean isAccountLogin) {
		List<UserInfo> group = UserGroup.getInstance().getGroup();
		UserInfo[] users = group.toArray(new UserInfo[group.size()]);
		String localID = isAccountLogin ? userId + (branchId == null ? "" : branchId) + (account == null ? "" : account) : userId;
		saveUsers(activity, brokerCode, isAccountLogin, localID, users);
	}

	// ---- check code errors ----

	/** Tells the user that the server's check code did not match (CHECKCODE_ERROR_MSG). */
	public static void showCheckCodeError(Context context) {
		new AlertDialog.Builder(context)
				.setMessage(ACCInfo.getMessage("CHECKCODE_ERROR_MSG"))
				.setPositiveButton(ACCInfo.getMLangTranslation("OK"), null)
				.show();
	}

	// ---- the login's setting files ----

	/**
	 * Reads strategy.txt, one strategy a line: "TYPE,NAME,OTYPE,GTYPE" (the code, the name shown,
	 * the side it is listed on: "00", "03", "04" both, "01" single, "02" double, and the tab group).
	 * Empty lines are skipped; missing fields stay empty.
	 */
	public static void loadStrategies(String[] lines, StrategyInfo strategyInfo) {
		for (String line : lines) {
			if (line == null || line.trim().length() == 0) {
				continue;
			}
			String[] fields = line.split(",", -1);
			StrategyDetailInfo info = new StrategyDetailInfo();
			info.setType(field(fields, 0));
			info.setName(field(fields, 1));
			info.setOtype(field(fields, 2));
			info.setGtype(field(fields, 3));
			strategyInfo.addInfo(info);
		}
	}

	/**
	 * Reads strat_detail.txt, the legs of each strategy loaded from strategy.txt, one a line:
	 * "TYPE,BS1,BS2,BS_REL,DATE1,DATE2,DATE_REL,STPR1,STPR2,STPR_REL,CP1,CP2,CP_REL,QC,DETAIL".
	 * A line whose type no strategy has is skipped.
	 */
	public static void loadStrategyDetails(String[] lines, StrategyInfo strategyInfo) {
		for (String line : lines) {
			if (line == null || line.trim().length() == 0) {
				continue;
			}
			String[] fields = line.split(",", -1);
			String type = field(fields, 0);
			Object[] singleTypes = strategyInfo.getSingleTypes();
			for (int i = 0; i < singleTypes.length; i++) {
				if (type.equals(singleTypes[i])) {
					fillStrategyDetail(strategyInfo.getSingleDetail(i), fields);
				}
			}
			Object[] doubleTypes = strategyInfo.getDoubleTypes();
			for (int i = 0; i < doubleTypes.length; i++) {
				if (type.equals(doubleTypes[i])) {
					fillStrategyDetail(strategyInfo.getDoubleDetail(i), fields);
				}
			}
		}
	}

	private static void fillStrategyDetail(StrategyDetailInfo info, String[] fields) {
		if (info == null) {
			return;
		}
		info.setBs1(field(fields, 1));
		info.setBs2(field(fields, 2));
		info.setBsRel(field(fields, 3));
		info.setDate1(field(fields, 4));
		info.setDate2(field(fields, 5));
		info.setDateRel(field(fields, 6));
		info.setStpr1(field(fields, 7));
		info.setStpr2(field(fields, 8));
		info.setStprRel(field(fields, 9));
		info.setCp1(field(fields, 10));
		info.setCp2(field(fields, 11));
		info.setCpRel(field(fields, 12));
		info.setQc(field(fields, 13));
		info.setDetail(field(fields, 14));
	}

	private static String field(String[] fields, int index) {
		return index < fields.length ? fields[index].trim() : "";
	}

	private static final Hashtable<String, String> futures = new Hashtable<String, String>();

	/**
	 * Reads future.txt, one futures product a line as "code=value" (CRLF lines, as the login's
	 * other setting files); the table replaces the one loaded before.
	 */
	public static void loadFutures(String text) {
		futures.clear();
		for (String line : text.split("\r\n")) {
			int index = line.indexOf('=');
			if (index > 0) {
				futures.put(line.substring(0, index).trim(), line.substring(index + 1).trim());
			}
		}
	}

	/** The futures products loaded from future.txt (code to value). */
	public static Hashtable<String, String> getFutures() {
		return futures;
	}

	/**
	 * Reads SECCODE.txt, one "id=code" a line, into the account code table that
	 * ACCInfo.mapAccountId looks ids up in.
	 */
	public static void loadSecCodes(String[] lines) {
		for (String line : lines) {
			int index = line.indexOf('=');
			if (index > 0) {
				ACCInfo.accountCodeMap.put(line.substring(0, index).trim(), line.substring(index + 1).trim());
			}
		}
	}

	// ---- raw data of a signed order ----

	/**
	 * Fills the keys of a raw data template (key to format, as RawDataHelper.parseSegments reads
	 * it) with the values the order carries: a key names a property of the order (TradeInfo) or
	 * of the user (UserInfo), read through its getter ("STOCK_ID" or "StockId" reads getStockId(),
	 * case and '_' aside), or one of the caller's own values by its place: "1" to "5" for the five
	 * texts, "6" for the number. A key that none of them gives is left out, so the template's
	 * render reports it as a key it can't replace.
	 */
	public static Hashtable<String, String> fillRawMap(Context context, Hashtable<String, String> keys, TradeInfo tradeInfo,
			UserInfo userInfo, String value1, String value2, String value3, String value4, String value5, long value6) {
		return fillRawMap(keys, tradeInfo, userInfo, new String[] { value1, value2, value3, value4, value5, String.valueOf(value6) });
	}

	/** The same fill with six texts for "1" to "6" (the parameters of a signing token request). */
	public static Hashtable<String, String> fillRawMap(Context context, Hashtable<String, String> keys, TradeInfo tradeInfo,
			UserInfo userInfo, String value1, String value2, String value3, String value4, String value5, String value6) {
		return fillRawMap(keys, tradeInfo, userInfo, new String[] { value1, value2, value3, value4, value5, value6 });
	}

	private static Hashtable<String, String> fillRawMap(Hashtable<String, String> keys, TradeInfo tradeInfo,
			UserInfo userInfo, String[] values) {
		Hashtable<String, String> result = new Hashtable<String, String>();
		if (keys == null) {
			return result;
		}
		for (String key : keys.keySet()) {
			String value = null;
			String trimmed = key.trim();
			if (trimmed.matches("[1-6]")) {
				value = values[Integer.parseInt(trimmed) - 1];
			}
			if (value == null) {
				value = readProperty(tradeInfo, trimmed);
			}
			if (value == null) {
				value = readProperty(userInfo, trimmed);
			}
			if (value != null) {
				result.put(key, value);
			}
		}
		return result;
	}

	private static String readProperty(Object target, String key) {
		if (target == null) {
			return null;
		}
		String name = "get" + key.replace("_", "");
		for (Method method : target.getClass().getMethods()) {
			if (method.getParameterTypes().length == 0 && method.getName().equalsIgnoreCase(name)
					&& method.getReturnType() != void.class) {
				try {
					Object value = method.invoke(target);
					return value == null ? "" : String.valueOf(value);
				} catch (Exception e) {
					return null;
				}
			}
		}
		return null;
	}

	/** The text URL-encoded as UTF-8, for a value put into a page command's URL. */
	public static String encode(String text) {
		if (text == null) {
			return "";
		}
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	/**
	 * The password as a page command carries it: the value of its "PWD=" field up to the next ';'
	 * (or the end), the current user's password in the command's form; "" when there is none.
	 */
	public static String findPassword(String command, UserInfo user) {
		int start = command == null ? -1 : command.indexOf("PWD=");
		if (start < 0) {
			return "";
		}
		start += 4;
		int end = command.indexOf(';', start);
		return end < 0 ? command.substring(start) : command.substring(start, end);
	}

	/**
	 * The password field of a "$FORM(...)" page command: the value of its "PWD=" field up to the
	 * field's end (',', ';' or ')'), or to the end; "" when there is none.
	 */
	public static String findPasswordParam(String formCommand, UserInfo user) {
		int start = formCommand == null ? -1 : formCommand.indexOf("PWD=");
		if (start < 0) {
			return "";
		}
		start += 4;
		int end = start;
		while (end < formCommand.length() && ",;)".indexOf(formCommand.charAt(end)) < 0) {
			end++;
		}
		return formCommand.substring(start, end);
	}

	/**
	 * The "$FORM(...)" page command with each "[KEY]" placeholder that names a property of the
	 * user (read through its getter as fillRawMap reads it, "[ID]" reads getId()) replaced by its
	 * value. The page's own fields "[*name]" and the certificate's "[CN]", which the caller fills
	 * afterwards, and keys the user does not have stay as they are.
	 */
	public static String fillUserFields(String formCommand, UserInfo user) {
		if (formCommand == null || user == null) {
			return formCommand;
		}
		StringBuilder result = new StringBuilder();
		int from = 0;
		int open;
		while ((open = formCommand.indexOf('[', from)) > -1) {
			int close = formCommand.indexOf(']', open);
			if (close < 0) {
				break;
			}
			String key = formCommand.substring(open + 1, close);
			String value = key.startsWith("*") || key.equals("CN") ? null : readProperty(user, key);
			result.append(formCommand, from, open);
			result.append(value == null ? formCommand.substring(open, close + 1) : value);
			from = close + 1;
		}
		return result.append(formCommand.substring(from)).toString();
	}

	/**
	 * True when the user asked not to be asked for the trade password again (the saved
	 * "HideTradeDialog" entry of the id, as OrderSetupPopup saves it and the order pages test it): the saved "TWPD" password is
	 * then used in place of the dialog's.
	 */
	public static boolean use7Key(Context context, String id) {
		return CertificateUtils.loadCertBytes(context, makeKey("HideTradeDialog", id)) != null;
	}

	/**
	 * The securities id of a server push message ("@" and the broker id), as its fixed-width field
	 * carries it: without the padding around it; "" for none.
	 */
	public static String decodeSecuritiesId(String securitiesId) {
		return securitiesId == null ? "" : securitiesId.trim();
	}

	// ---- option strike tables ----

	/**
	 * The option strike table of a downloaded file (lines "key=..." split by CRLF): lines of
	 * "key=scale,count,v1..vN" go to FixedScaleTableLoader; lines whose entries are written
	 * "digits:scale" go to PlainTableLoader, or to MergedTableLoader when a "*key" line (the
	 * after-hours codes of a full-session product) is to be joined into "key".
	 */
	public static QueryCache loadQuery(Context context, String content) {
		if (content != null && content.indexOf(':') < 0) {
			return new FixedScaleTableLoader(context, content);
		}
		if (content != null && (content.startsWith("*") || content.contains("\r\n*"))) {
			return new MergedTableLoader(context, content);
		}
		return new PlainTableLoader(context, content);
	}

	// ---- commands of the account pages ----

	/**
	 * The command with each "\u0002KEY\u0002" field filled in, as the confirm page's template
	 * fill (OrderConfirmView.fillTemplate) does: the current user's id, passwords, branches and
	 * accounts (ID, PWD, PWDU, BID/AC and their F, G, E, I kinds, _BID, _AC, ACTYPE, MID, ISMID,
	 * KEY, CSKEY, MKEY, IP, CASRC), the trade parameters' QTYPE/QDATA tables (of the exchange the
	 * command's "[..]" or "{..}" names) and EMARK, FTIME, the certificate (CERT, CN: its serial in
	 * a W3333 command, else the given CN or the certificate's subject) and the
	 * telegram header as the request builders send it: ORG, VER (key), UCODE (brokerCode) and
	 * TIME (the server time, now plus serverTimeDiff). Every other key is read from vars; a key
	 * with no value is left empty. A marker without its partner keeps the text as it is.
	 */
	public static String processCommand(Context context, String cmd, HashMap<String, String> vars, String key,
			String brokerCode, long serverTimeDiff) {
		if (cmd == null || cmd.indexOf(2) < 0) {
			return cmd;
		}
		HashMap<String, String> values = vars == null ? new HashMap<String, String>() : vars;
		String exchange = "0";
		int open = cmd.indexOf('[');
		int close = cmd.indexOf(']');
		if (close < 0) {
			open = cmd.indexOf('{');
			close = cmd.indexOf('}');
		}
		if (open > -1 && close > open) {
			exchange = cmd.substring(open + 1, close).trim();
		}
		String suffix = exchange.indexOf('.') > -1 ? exchange.substring(exchange.indexOf('.') + 1) : "0";
		StringBuilder result = new StringBuilder();
		int from = 0;
		int start;
		while ((start = cmd.indexOf(2, from)) > -1) {
			int end = cmd.indexOf(2, start + 1);
			if (end < 0) {
				break;
			}
			result.append(cmd, from, start);
			String value = commandValue(context, cmd.substring(start + 1, end), values, key, brokerCode,
					serverTimeDiff, suffix, cmd.contains("FUN=W3333"));
			result.append(value == null ? "" : value);
			from = end + 1;
		}
		return result.append(cmd.substring(from)).toString();
	}

	private static String commandValue(Context context, String name, HashMap<String, String> vars, String key,
			String brokerCode, long serverTimeDiff, String suffix, boolean certSerialAsCn) {
		UserGroup group = UserGroup.getInstance();
		UserInfo user = group.getCurrentUser();
		if (name.equals("ORG")) {
			return "GPHONE";
		} else if (name.equals("VER")) {
			return key;
		} else if (name.equals("UCODE")) {
			return brokerCode;
		} else if (name.equals("TIME")) {
			return formatTime(serverTimeDiff);
		} else if (name.equals("EMARK")) {
			return com.drateto.securities.utility.TPParameters.getInstance().getEMARK_CODE();
		} else if (name.equals("FTIME")) {
			return ACCInfo.getInstance().getFTime();
		} else if (name.equals("QTYPE") || name.equals("QDATA")) {
			if (vars.get(name) == null) {
				return name.equals("QTYPE") ? "" : "00";
			}
			com.drateto.securities.utility.TPParameters parameters = com.drateto.securities.utility.TPParameters.getInstance();
			Hashtable<String, String> table = name.equals("QTYPE") ? parameters.getQType(suffix) : parameters.getQData(suffix);
			return table == null ? null : table.get(vars.get(name));
		} else if (name.contains("{") || user == null) {
			return vars.get(name);
		} else if (name.equals("ID")) {
			return user.getDecodedId();
		} else if (name.equals("PWD")) {
			return user.getMp();
		} else if (name.equals("PWDU")) {
			return encode(user.getMp());
		} else if (name.equals("MID")) {
			return group.getUser(0).getDecodedId();
		} else if (name.equals("ISMID")) {
			return user.equals(group.getUser(0)) ? "Y" : "N";
		} else if (name.equals("IP")) {
			return user.getIp();
		} else if (name.equals("CASRC")) {
			return user.getCaType();
		} else if (name.equals("MKEY")) {
			return group.getMKeyDecrypted();
		} else if (name.equals("KEY")) {
			return !user.getKey().equals("") ? user.getKey() : group.getUser(0).getKey();
		} else if (name.equals("BID") || name.equals("AC")) {
			return detailValue(user.getStockDetail(), name);
		} else if (name.equals("FBID") || name.equals("FAC")) {
			return detailValue(user.getFuturesDetail(), name.substring(1));
		} else if (name.equals("GBID") || name.equals("GAC")) {
			return detailValue(user.getGoldDetail(), name.substring(1));
		} else if (name.equals("EBID") || name.equals("EAC")) {
			return detailValue(user.getOptionDetail(), name.substring(1));
		} else if (name.equals("IBID") || name.equals("IAC") || name.equals("CSKEY")) {
			return name.equals("CSKEY") ? (user.getFundDetail() == null ? null : user.getFundDetail().CSKEY)
					: detailValue(user.getFundDetail(), name.substring(1));
		} else if (name.equals("_BID") || name.equals("_AC") || name.equals("ACTYPE")) {
			List<com.drateto.securities.object.UserDetailInfo> details = user.getDetailList();
			if (details == null || details.isEmpty()) {
				return null;
			}
			return name.equals("ACTYPE") ? details.get(0).getType() : detailValue(details.get(0), name.substring(1));
		} else if (name.equals("CERT")) {
			String brokerId = ACCInfo.getInstance().getBrokerId();
			byte[] cert = CertHelper.getCertBytes(context, brokerId, user.getDecodedId());
			if (cert == null) {
				return "";
			}
			String text = CertHelper.getCertType(context, brokerId, user.getDecodedId()).equals("FSCA")
					? new Base64Codec().encode(cert) : app.net.ByteConverter.bytesToString(cert);
			return encode(text);
		} else if (name.equals("CN") && (certSerialAsCn || vars.get("CN") == null)) {
			String brokerId = ACCInfo.getInstance().getBrokerId();
			return certSerialAsCn ? CertSignFacade.getCertSerial(context, brokerId, user.getDecodedId())
					: CertHelper.getCertSubject(context, brokerId, user.getDecodedId());
		}
		return vars.get(name);
	}

	private static String detailValue(com.drateto.securities.object.UserDetailInfo detail, String name) {
		if (detail == null) {
			return null;
		}
		return name.equals("BID") ? detail.getBid() : detail.getAc();
	}

	/**
	 * The command with its placeholders replaced: each key of params as written ("{CODE}" or
	 * "[CODE]"), each key of extras in either bracket form, and the account's three values as
	 * "{0}", "{1}" and "{2}". A null value replaces with "".
	 */
	public static String replaceCommandParams(Activity activity, String command, HashMap<String, String> params,
			String primaryValue, String secondaryValue, String extraValue, HashMap<String, String> extras) {
		if (command == null) {
			return null;
		}
		String result = command;
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				result = result.replace(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
			}
		}
		if (extras != null) {
			for (Map.Entry<String, String> entry : extras.entrySet()) {
				String value = entry.getValue() == null ? "" : entry.getValue();
				result = result.replace("{" + entry.getKey() + "}", value).replace("[" + entry.getKey() + "]", value);
			}
		}
		result = result.replace("{0}", primaryValue == null ? "" : primaryValue)
				.replace("{1}", secondaryValue == null ? "" : secondaryValue)
				.replace("{2}", extraValue == null ? "" : extraValue);
		return result;
	}
}
