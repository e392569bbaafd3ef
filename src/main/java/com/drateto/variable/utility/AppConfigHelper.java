/*
 * Loads and caches the app's configuration, message texts, behavior switches and trade icons by
 * layering bundled raw property resources, text files in app-private storage, encrypted preference
 * overrides and legacy cache entries into static Properties maps, publishing derived flags into
 * CommonInfo along the way. The getConfig and loadMainConfig paths each fill their own map only
 * while it is empty, reading base resources first so that later sources replace earlier keys. Each
 * path then runs legacy-setting migration and show-mode selection, which read configProperties, so
 * they run after that map is filled. Around this sit helpers that consume the loaded values: menu
 * lookups by code, type and market, two-line splitting of display names, volume formatting, stored
 * column orders and a recent-item list. The rest are file, byte, JSON, archive, keyboard and unit
 * helpers, plus thin aliases that forward to them.
 */
package com.drateto.variable.utility;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.maps.SupportMapFragment;
import com.drateto.variable.object.AlertCache;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.DeviceConfig;
import app.prefs.PrefKeys;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.StockTypes;
import com.drateto.variable.object.SystemSettings;

import app.plugin.PluginRegistry;
import app.prefs2.DebugLog;
import app.prefs2.EncryptedPreferences;
import app.prefs2.FileStorage;

import net.lingala.zip4j.core.ZipFile;

import resources.SettingIds;
import resources.StringIds;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppConfigHelper {
	/**
	 * Message texts filled by getMessages; it stays null until the first getMessages call, so
	 * getMessageProperties and formatVolume see null before then.
	 */
	private static Properties messageProperties;
	/**
	 * Cache owned by getConfig; getBooleanConfig, applyShowMode, loadWebSiteUris and
	 * loadLazyConfig read or write it directly without triggering a load.
	 */
	private static Properties configProperties;
	/**
	 * Filled once by loadTradeIcons and never reloaded, because that method checks only for null
	 * and not for emptiness.
	 */
	private static Properties tradeIconProperties;
	/**
	 * Cache for loadBehaviorConfig; clearCaches does not touch it, so it survives a cache reset.
	 */
	private static Properties behaviorProperties;
	/**
	 * Cache for loadMainConfig, separate from configProperties even though both start from the
	 * same raw resource.
	 */
	private static Properties mainConfigCache;

	/**
	 * Reads an app-private text file as CRLF-separated rows, skips rows starting with '#', and
	 * keeps only rows that split on ';' into exactly two fields, so a value that contains ';' is
	 * dropped. A file that uses bare LF line ends becomes one row and is usually dropped the same
	 * way. A missing file changes nothing, and later calls overwrite keys that earlier layers set.
	 */
	private static void loadPropertiesFile(Context context, String fileName, Properties target) {
		byte[] tempBytes = AppConfigHelper.readFileBytes(context, fileName);
		if (tempBytes != null) {
			String tempString = AppConfigHelper.bytesToString(tempBytes);
			String[] rows = tempString.split("\r\n");

			for (int i = 0; i < rows.length; i++) {
				if (rows[i].startsWith("#")) {
					continue;
				}

				String[] cols = rows[i].split(";");

				if (cols.length == 2) {
					target.setProperty(cols[0], cols[1]);
				}
			}
		}
	}

	/**
	 * Reads a whole file from the app's private files directory. A missing file raises
	 * FileNotFoundException, which is an IOException, so it returns null just like a read failure.
	 * The buffer is sized from available() and filled by one read call.
	 */
	public static byte[] readFileBytes(Context context, String fileName) {
		try {
			FileInputStream fin = context.openFileInput(fileName);
			byte[] buffer = new byte[fin.available()];
			fin.read(buffer);
			fin.close();

			return buffer;
		} catch (IOException e) {
			return null;
		} catch (NullPointerException e) {
			return null;
		}
	}

	/**
	 * Returns null for a null array; otherwise it decodes all bytes as UTF-8 via bytesToUtf8, so
	 * leading and trailing whitespace, including blank lines at either end of a file, is removed.
	 */
	public static String bytesToString(byte[] in) {
		if (in == null) {
			return null;
		}

		String content = AppConfigHelper.bytesToUtf8(in, 0, in.length);

		return content;
	}

	/**
	 * Decodes the given range as UTF-8 and trims the result. A bad offset or length throws a
	 * RuntimeException, which is printed, and the method then returns the initial empty string
	 * instead of failing.
	 */
	public static String bytesToUtf8(byte[] buffer, int offset, int length) {
		String result = "";

		try {
			result = new String(buffer, offset, length, "UTF-8").trim();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Same as loadMainConfig with no prefix, so only INFO.txt and CUSTOMIZE_INFO.txt are layered,
	 * with no prefix-specific INFO file.
	 */
	@SuppressLint("NewApi")
	public static synchronized Properties loadConfig(Context context) {
		return loadMainConfig(context, null);
	}

	/**
	 * Fills mainConfigCache in this order: raw config resource, Main.txt, version JSON, INFO files
	 * (apiKey is used as a file prefix, so "abc" reads abc_INFO.txt), stored user overrides, push
	 * items, and the SDK check. It then sets map and sound state and runs the forced settings
	 * migration and show-mode selection. Because of synchronized, concurrent first calls load only
	 * once.
	 */
	@SuppressLint("NewApi")
	public static synchronized Properties loadMainConfig(Context context, String apiKey) {
		// A cleared map is refilled in place rather than replaced, so callers holding the returned
		// reference see the new values after clearCaches.
		if (mainConfigCache != null && mainConfigCache.size() > 0) {
			return mainConfigCache;
		}

		if (mainConfigCache == null) {
			mainConfigCache = new Properties();
		}

		// Platform id 100002 selects the _cn variants of the raw resources; every other id uses
		// the default ones.
		if (CommonInfo.platformId == 100002) {
			loadRawProperties(context, StringIds.config_cn, mainConfigCache);
		} else {
			loadRawProperties(context, StringIds.config, mainConfigCache);
		}

		loadPropertiesFile(context, "Main.txt", mainConfigCache);
		loadVersionInfo(context, mainConfigCache);
		loadInfoFile(context, mainConfigCache, apiKey);
		loadUserOverrides(context, mainConfigCache);
		loadPushItems(context, mainConfigCache);
		checkSdkSupport(mainConfigCache);

		// Assumes map support, then drops the flag if the maps activity class cannot be found by
		// name.
		CommonInfo.isMapSupported = true;

		try {
			Class.forName("com.google.android.maps.MapActivity");
		} catch (Exception e) {
			CommonInfo.isMapSupported = false;
		}

		if (!CommonInfo.isMapSupported) {
			try {
				// Reading a static field of SupportMapFragment only succeeds when that class can
				// be loaded; the value itself is unused and only the outcome sets the flag.
				int GooglePlayServicesVersion = SupportMapFragment.Z;

				CommonInfo.isMapSupported = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The sound map is built once per process until clearCaches sets it back to null.
		if (CommonInfo.soundMap == null) {
			loadSoundMap(context);
		}

		// A forced migration runs on every main load. Because applyDefaultSystemSettings calls
		// getConfig, this step also fills configProperties, which applyShowModeSetting then reads.
		AppConfigHelper.applyDefaultSystemSettings(context, true);
		AppConfigHelper.applyShowModeSetting(context);

		return mainConfigCache;
	}

	/**
	 * Layers behavior.txt over the raw behavior resource, skipping comment and empty rows. A
	 * two-field row sets key and value. In a three-field row the value is used unless the third
	 * field is "disable", which stores an empty value instead; for example "SHARE;Y;disable"
	 * leaves SHARE as "". Rows with any other field count are ignored.
	 */
	@SuppressLint("NewApi")
	public static synchronized Properties loadBehaviorConfig(Context context) {
		if (behaviorProperties != null && behaviorProperties.size() > 0) {
			return behaviorProperties;
		}

		if (behaviorProperties == null) {
			behaviorProperties = new Properties();
		}

		loadRawProperties(context, StringIds.behavior, behaviorProperties);
		byte[] tempBytes = AppConfigHelper.readFileBytes(context, "behavior.txt");

		if (tempBytes != null) {
			String tempString = AppConfigHelper.bytesToString(tempBytes);
			String[] rows = tempString.split("\r\n");

			for (int i = 0; i < rows.length; i++) {
				if (rows[i].startsWith("#") || rows[i].length() == 0) {
					continue;
				}

				String[] cols = rows[i].split(";");

				if (cols.length == 2) {
					behaviorProperties.setProperty(cols[0], cols[1]);
				} else if (cols.length == 3) {
					if (cols[2].equals("disable")) {
						behaviorProperties.setProperty(cols[0], "");
					} else {
						behaviorProperties.setProperty(cols[0], cols[1]);
					}
				}
			}
		}

		return behaviorProperties;
	}

	/**
	 * Splits a name in two once its display width (wide characters count twice) exceeds 8.
	 */
	public static String[] splitByWidth(String code) {
		// A character counts as wide when its default-charset encoding has as many bytes as this
		// reference character; wide characters add 2 to the width and all others add 1.
		String byCount = "難";

		int counter = 0;
		String[] result = new String[2];
		char[] words = code.toCharArray();

		for (char ch : words) {
			String str = String.valueOf(ch);

			byte[] checkAscii = str.getBytes();
			byte[] nchAscii = byCount.getBytes();

			if (checkAscii.length == nchAscii.length) {
				counter += 2;
			} else {
				counter++;
			}
		}

		// Only names wider than 8 are split; for example "ABCDEFGHIJ" has width 10 and becomes
		// "ABCDEFGH" and "IJ". The method returns null when the width is 8 or less, or when
		// findSplitIndex finds no index.
		if (counter > 8) {
			int splitIndex = AppConfigHelper.findSplitIndex(code, counter);

			if (splitIndex > 0) {
				result[0] = code.substring(0, splitIndex);
				result[1] = code.substring(splitIndex, code.length());
				return result;
			}
		}

		return null;
	}

	/**
	 * Walks the characters again, adding the same widths, and returns the index just after the
	 * character where the running width hits a target chosen from the total width. It returns 0
	 * when no target is hit exactly.
	 */
	public static int findSplitIndex(String code, int counter) {
		char[] words = code.toCharArray();
		String byCount = "難";

		int count = 0;
		for (int i = 0; i < words.length; i++) {
			String str = String.valueOf(words[i]);

			byte[] checkAscii = str.getBytes();
			byte[] nchAscii = byCount.getBytes();

			if (checkAscii.length == nchAscii.length) {
				count += 2;
			} else {
				count++;
			}

			// For totals 9 to 16 the cut comes at width 8, or at width 7 when the next character
			// is wide, so a wide character is not split across the target. For example "A"
			// followed by four wide characters has totals 1, 3, 5 and 7; at 7 the next character
			// is wide, so the cut falls after four characters.
			if (counter > 8 && counter <= 16 && count == 7) {
				if (String.valueOf(words[i + 1]).getBytes().length == nchAscii.length) {
					return i + 1;
				}
			}

			if (counter > 8 && counter <= 16 && count == 8) {
				return i + 1;
			}

			// For totals 17 to 20 the cut comes at running width 9, or at 10 when a wide character
			// jumps over 9.
			if (counter > 16 && counter <= 20 && count == 9) {
				return i + 1;
			}

			if (counter > 16 && counter <= 20 && count == 10) {
				return i + 1;
			}

			// For totals above 20 the cut comes only when the running width lands exactly on 12.
			if (counter > 20 && count == 12) {
				return i + 1;
			}
		}

		return 0;
	}

	/**
	 * Parses TRADE_ICON.txt into "key;value" pairs on first call only. There is no comment-row
	 * skip here, and a missing file leaves an empty map that is still returned on every later
	 * call.
	 */
	@SuppressLint("NewApi")
	public static synchronized Properties loadTradeIcons(Context context) {
		if (tradeIconProperties == null) {
			tradeIconProperties = new Properties();

			byte[] tempBytes = AppConfigHelper.readFileBytes(context, "TRADE_ICON.txt");

			if (tempBytes != null) {
				String tempString = AppConfigHelper.bytesToString(tempBytes);
				String[] rows = tempString.split("\r\n");

				for (int i = 0; i < rows.length; i++) {
					String[] cols = rows[i].split(";");

					if (cols.length == 2) {
						tradeIconProperties.setProperty(cols[0], cols[1]);
					}
				}
			}
		}

		return tradeIconProperties;
	}

	/**
	 * Writes the whole array to a private file, replacing any existing content (MODE_PRIVATE does
	 * not append). It returns false after printing the error if the file cannot be opened or
	 * written.
	 */
	public static boolean writeFileBytes(Context context, String FileName, byte[] fileContents) {
		try {
			FileOutputStream fos = context.openFileOutput(FileName, Context.MODE_PRIVATE);

			fos.write(fileContents);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Returns the field without loading it, so it is null until getMessages has run once.
	 */
	public static synchronized Properties getMessageProperties() {
		return messageProperties;
	}

	/**
	 * Returns the realized-gain column names in the user's stored order. The stored setting holds
	 * indexes into the _SORT message list, grouped by saveRealizeColumns. The list is reconciled
	 * against the default column list, so columns added to or removed from the defaults are
	 * handled, and any rebuilt order is saved and then read back from the cache.
	 */
	public static String[] getRealizeColumns(Activity activity) {
		String Realizecolumns[] = null;
		// A null entry means the user never saved an order, so the default list is used as is.
		String news = SqliteCacheUtil.loadString(activity, CommonInfo.appVersion
				+ "_RealizeColumnSetting");
		if (news == null) {
			String s = getMessages(activity).getProperty("INVEST_CALCULATING_REALIZE_DEFAULT_COLUMN", "");
			Realizecolumns = s.split(",");
		} else {
			// Every number in the stored text, whether separated by ';' or ',', indexes the _SORT
			// list; for example "0,2,5;1" becomes sort[0], sort[2], sort[5], sort[1]. An entry
			// that is not a number or is out of range is skipped.
			String r_news[] = getMessages(activity).getProperty("INVEST_CALCULATING_REALIZE_DEFAULT_COLUMN_SORT", "")
					.split(",");
			ArrayList<String> s = new ArrayList<String>();
			String w[] = news.split(";");
			for (int i = 0, leng = w.length; i < leng; i++) {
				String s1[] = w[i].split(",");
				for (String s2 : s1) {
					try {
						s.add(r_news[Integer.parseInt(s2)]);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

			}
			Realizecolumns = s.toArray(new String[s.size()]);
		}

		String columns[] = getMessages(activity).getProperty("INVEST_CALCULATING_REALIZE_DEFAULT_COLUMN", "").split(
				",");
		boolean flag = false;
		// When the lengths differ, stored columns that still exist in the defaults are kept in
		// their stored order, and each matched default is blanked so that only unmatched defaults
		// remain.
		if (Realizecolumns.length != columns.length) {
			String citas[] = new String[columns.length];
			ArrayList<String> temp = new ArrayList<String>();
			ArrayList<String> te = new ArrayList<String>();
			for (int j = 0, t = Realizecolumns.length; j < t; j++) {
				for (int i = 0, d = columns.length; i < d; i++) {
					if (Realizecolumns[j].equals(columns[i])) {
						columns[i] = "";
						flag = true;

					}

				}
				if (flag) {
					temp.add(Realizecolumns[j]);
					flag = false;
				} else if (Realizecolumns.length >= columns.length) {
					if (Realizecolumns.length > columns.length)
						te.add("");
				}
			}
			// A shorter stored list is padded with the defaults it lacked; for example, defaults
			// A,B,C,D with stored A,C give A,C,B,D. A longer one gets an empty entry per unknown
			// column, and the result is cut to the default length, so stored A,X,B,C,D gives
			// A,B,C,D.
			if (Realizecolumns.length < columns.length) {
				for (int i = 0, g = columns.length; i < g; i++) {
					if (!columns[i].equals(""))
						te.add(columns[i]);
				}
			}
			for (int i = 0, b = te.size(); i < b; i++) {
				temp.add(te.get(i));
			}
			for (int i = 0, f = columns.length; i < f; i++) {
				citas[i] = temp.get(i);
			}
			saveRealizeColumns(activity, citas);
			Realizecolumns = citas;

		} else {
			// With equal lengths, fl ends as the result of its last comparison, which is stored
			// last column versus default last column, and a rebuild happens only when those two
			// differ.
			boolean fl = false;
			for (int i = 0, l = columns.length; i < l; i++) {
				for (int j = 0, b = columns.length; j < b; j++) {
					fl = (Realizecolumns[i].equals(columns[j])) ? false : true;
				}
			}
			if (fl) {
				String citas[] = new String[columns.length];
				ArrayList<String> temp = new ArrayList<String>();
				ArrayList<String> te = new ArrayList<String>();
				for (int j = 0, t = Realizecolumns.length; j < t; j++) {
					for (int i = 0, d = columns.length; i < d; i++) {
						if (Realizecolumns[j].equals(columns[i])) {
							temp.add(Realizecolumns[j]);
						} else if (Realizecolumns.length > columns.length) {
							te.add("");
						} else
							te.add(columns[i]);
					}
				}
				for (int i = 0, b = te.size(); i < b; i++) {
					temp.add(te.get(i));
				}
				for (int i = 0, f = columns.length; i < f; i++) {
					citas[i] = temp.get(i);
				}
				saveRealizeColumns(activity, citas);
				Realizecolumns = citas;
			}
		}
		// saveRealizeColumns overwrites the array it is given with index strings, so the names are
		// rebuilt from the just-saved cache entry before being returned.
		news = SqliteCacheUtil.loadString(activity, CommonInfo.appVersion
				+ "_RealizeColumnSetting");
		if (news != null) {
			String r_news[] = getMessages(activity).getProperty("INVEST_CALCULATING_REALIZE_DEFAULT_COLUMN_SORT", "")
					.split(",");
			ArrayList<String> s = new ArrayList<String>();
			String w[] = news.split(";");
			for (int i = 0, leng = w.length; i < leng; i++) {
				String s1[] = w[i].split(",");
				for (String s2 : s1) {
					try {
						s.add(r_news[Integer.parseInt(s2)]);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

			}
			Realizecolumns = s.toArray(new String[s.size()]);
		}
		return Realizecolumns;
	}

	/**
	 * Follows the same steps as getRealizeColumns, but uses the UNREALIZE message keys, the
	 * _UnrealizeColumnSetting cache entry and saveUnrealizeColumns.
	 */
	public static String[] getUnrealizeColumns(Activity activity) {
		String Unrealizecolumns[] = null;
		String news = SqliteCacheUtil.loadString(activity, CommonInfo.appVersion
				+ "_UnrealizeColumnSetting");
		if (news == null) {
			String s = getMessages(activity).getProperty("INVEST_CALCULATING_UNREALIZE_DEFAULT_COLUMN", "");
			Unrealizecolumns = s.split(",");
		} else {
			String r_news[] = getMessages(activity).getProperty("INVEST_CALCULATING_UNREALIZE_DEFAULT_COLUMN_SORT", "")
					.split(",");
			ArrayList<String> s = new ArrayList<String>();
			String w[] = news.split(";");
			for (int i = 0, leng = w.length; i < leng; i++) {
				String s1[] = w[i].split(",");
				for (String s2 : s1) {
					try {
						s.add(r_news[Integer.parseInt(s2)]);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

			}
			Unrealizecolumns = s.toArray(new String[s.size()]);
		}

		String columns[] = getMessages(activity).getProperty("INVEST_CALCULATING_UNREALIZE_DEFAULT_COLUMN", "").split(
				",");
		boolean flag = false;
		if (Unrealizecolumns.length != columns.length) {
			String citas[] = new String[columns.length];
			ArrayList<String> temp = new ArrayList<String>();
			ArrayList<String> te = new ArrayList<String>();
			for (int j = 0, t = Unrealizecolumns.length; j < t; j++) {
				for (int i = 0, d = columns.length; i < d; i++) {
					if (Unrealizecolumns[j].equals(columns[i])) {
						columns[i] = "";
						flag = true;

					}

				}
				if (flag) {
					temp.add(Unrealizecolumns[j]);
					flag = false;
				} else if (Unrealizecolumns.length >= columns.length) {
					if (Unrealizecolumns.length > columns.length)
						te.add("");
				}
			}
			if (Unrealizecolumns.length < columns.length) {
				for (int i = 0, g = columns.length; i < g; i++) {
					if (!columns[i].equals(""))
						te.add(columns[i]);
				}
			}
			for (int i = 0, b = te.size(); i < b; i++) {
				temp.add(te.get(i));
			}
			for (int i = 0, f = columns.length; i < f; i++) {
				citas[i] = temp.get(i);
			}
			saveUnrealizeColumns(activity, citas);
			Unrealizecolumns = citas;

		} else {
			boolean fl = false;
			for (int i = 0, l = columns.length; i < l; i++) {
				for (int j = 0, b = columns.length; j < b; j++) {
					fl = (Unrealizecolumns[i].equals(columns[j])) ? false : true;
				}
			}

			if (fl) {
				String citas[] = new String[columns.length];
				ArrayList<String> temp = new ArrayList<String>();
				ArrayList<String> te = new ArrayList<String>();
				for (int j = 0, t = Unrealizecolumns.length; j < t; j++) {
					for (int i = 0, d = columns.length; i < d; i++) {
						if (Unrealizecolumns[j].equals(columns[i])) {
							temp.add(Unrealizecolumns[j]);
						} else if (Unrealizecolumns.length > columns.length) {
							te.add("");
						} else
							te.add(columns[i]);
					}
				}
				for (int i = 0, b = te.size(); i < b; i++) {
					temp.add(te.get(i));
				}
				for (int i = 0, f = columns.length; i < f; i++) {
					citas[i] = temp.get(i);
				}
				saveUnrealizeColumns(activity, citas);
				Unrealizecolumns = citas;
			}
		}
		// The saved array now holds index strings, so the names are read back from the cache as in
		// the realized version.
		news = SqliteCacheUtil
				.loadString(activity, CommonInfo.appVersion + "_UnrealizeColumnSetting");
		if (news != null) {
			String r_news[] = getMessages(activity).getProperty("INVEST_CALCULATING_UNREALIZE_DEFAULT_COLUMN_SORT", "")
					.split(",");
			ArrayList<String> s = new ArrayList<String>();
			String w[] = news.split(";");
			for (int i = 0, leng = w.length; i < leng; i++) {
				String s1[] = w[i].split(",");
				for (String s2 : s1) {
					try {

						s.add(r_news[Integer.parseInt(s2)]);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

			}
			Unrealizecolumns = s.toArray(new String[s.size()]);
		}
		return Unrealizecolumns;
	}

	/**
	 * Returns the value kept in CommonInfo; getCurrentDateTime passes it to formatTimestamp, which
	 * treats it as an offset to the device clock.
	 */
	public static long getServerTime() {
		return CommonInfo.serverTime;
	}

	/**
	 * Runs without forcing, so the migration below happens only on first use; getConfig calls this
	 * after configProperties is filled.
	 */
	private static void loadDefaultSettings(Context context) {
		AppConfigHelper.applyDefaultSystemSettings(context, false);
	}

	/**
	 * Moves legacy cached settings into the preferences on first use, or always when forced.
	 */
	public static void applyDefaultSystemSettings(Context context, boolean isForceReplace) {
		// Copies settings from legacy cache entries into encrypted preferences, but only for codes
		// listed in APP_SET_Code.
		EncryptedPreferences prefs = new EncryptedPreferences(context);
		prefs.initDefault();

		// The first-use flag is cleared before copying, so an unforced call runs the migration
		// once per install even if a step later fails.
		final String DEFAULT_SYSTEM_SETTING_FIRST_USE = "loadDefaultSystemSetting";

		if (prefs.getBoolean3(DEFAULT_SYSTEM_SETTING_FIRST_USE, true) || isForceReplace) {
			prefs.putBoolean(DEFAULT_SYSTEM_SETTING_FIRST_USE, false);

			// Calls getConfig. From inside getConfig this nested call returns the already filled
			// cache, thanks to the reentrant lock and the non-empty check, instead of reloading
			// it.
			String[] AppSetCodes = AppConfigHelper.getConfig(context).getProperty("APP_SET_Code", "").split(",");
			new SystemSettings();
			for (int i = 0; i < AppSetCodes.length; i++) {
				// Each branch stores "1" as true and any other value as false, then deletes the
				// legacy entry so the value is moved only once. The last two branches copy the
				// text unchanged.
				if (AppSetCodes[i].equals("Screen")) {
					String status = SqliteCacheUtil.loadString(context, "SCREEN_ALWAYS_ON");
					if (status != null) {
						prefs.putBoolean(AppSetCodes[i], status.equals("1"));
						SqliteCacheUtil.deleteCache(context, "SCREEN_ALWAYS_ON");
					}
				} else if (AppSetCodes[i].equals("FinanceInOut")) {
					String status3 = SqliteCacheUtil.loadString(context, "INOUT_SHOW_ENABLE");
					if (status3 != null) {
						prefs.putBoolean(AppSetCodes[i], status3.equals("1"));
						SqliteCacheUtil.deleteCache(context, "INOUT_SHOW_ENABLE");
					}
				} else if (AppSetCodes[i].equals("FinanceKBar")) {
					String status4 = SqliteCacheUtil.loadString(context, "KBAR_SHOW_ENABLE");
					if (status4 != null) {
						prefs.putBoolean(AppSetCodes[i], status4.equals("1"));
						SqliteCacheUtil.deleteCache(context, "KBAR_SHOW_ENABLE");
					}
				} else if (AppSetCodes[i].equals("OfflinePushSetting")) {
					String status = SqliteCacheUtil.loadString(context, "OFFLINE_PUSH_TAG");
					if (status != null) {
						prefs.putBoolean(AppSetCodes[i], status.equals("1"));
						SqliteCacheUtil.deleteCache(context, "OFFLINE_PUSH_TAG");
					}
				} else if (AppSetCodes[i].equals("FlashingItemNameSetting")) {
					String status = SqliteCacheUtil.loadString(context, "FLASHING_STOCK_NAME");
					if (status != null) {
						prefs.putBoolean(AppSetCodes[i], status.equals("1"));
						SqliteCacheUtil.deleteCache(context, "FLASHING_STOCK_NAME");
					}
				} else if (AppSetCodes[i].equals("StockDescriptionTagSetting")) {
					String status = SqliteCacheUtil.loadString(context, "DAYTRADE_ICON");
					if (status != null) {
						prefs.putBoolean(AppSetCodes[i], status.equals("1"));
						SqliteCacheUtil.deleteCache(context, "DAYTRADE_ICON");
					}
				} else if (AppSetCodes[i].equals(PrefKeys.CERTIFICATION_NOTICE)) {
					String message = SqliteCacheUtil.loadString(context, "CertificationNoticeMessage");
					if (message != null) {
						prefs.putString(AppSetCodes[i], message);
						SqliteCacheUtil.deleteCache(context, "CertificationNoticeMessage");
					}
				} else if (AppSetCodes[i].equals(PrefKeys.AUTO_LOGOUT)) {
					String seconds = SqliteCacheUtil.loadString(context, "AUTO_LOGOUT");
					if (seconds != null) {
						prefs.putString(AppSetCodes[i], seconds);
						SqliteCacheUtil.deleteCache(context, "AUTO_LOGOUT");
					}
				}
			}
		}
	}

	/**
	 * The private wrappers from here on bind each loader to configProperties, for the sequence in
	 * getConfig.
	 */
	private static void loadMainFile(Context context, String fileName) {
		loadPropertiesFile(context, fileName, configProperties);
	}

	private static void loadInfoConfig(Context context, Properties config) {
		loadInfoFile(context, config, null);
	}

	/**
	 * Reads INFO.txt rows as '#'-commented "key;value" pairs. Then, only when INFO.txt exists, it
	 * layers the prefix-specific INFO file, CUSTOMIZE_INFO.txt and the common lookup tables, so a
	 * missing INFO.txt skips all of them.
	 */
	private static void loadInfoFile(Context context, Properties config, String filePrefix) {
		byte[] tempBytes = AppConfigHelper.readFileBytes(context, "INFO.txt");
		if (tempBytes != null) {
			String tempString = AppConfigHelper.bytesToString(tempBytes);
			String[] rows = tempString.split("\r\n");

			for (int i = 0; i < rows.length; i++) {
				if (rows[i].startsWith("#")) {
					continue;
				}

				String[] cols = rows[i].split(";");

				if (cols.length == 2) {
					config.setProperty(cols[0], cols[1]);

					// When APP_SET_Code does not list FlashingItemNameSetting, that preference is
					// forced to false on every load.
					if (cols[0].equals("APP_SET_Code") && !cols[1].contains("FlashingItemNameSetting")) {
						EncryptedPreferences prefs = new EncryptedPreferences(context);
						prefs.initDefault();
						prefs.putBoolean("FlashingItemNameSetting", false);
					}
				}
			}

			if (!TextUtils.isEmpty(filePrefix)) {
				loadPropertiesFile(context, filePrefix + "_INFO.txt", config);
			}

			loadPropertiesFile(context, "CUSTOMIZE_INFO.txt", config);
			loadCommonTables(context, config);
		}
	}

	private static void loadBaseConfig(Context context) {
		loadInfoConfig(context, configProperties);
	}

	private static void loadVersionIntoConfig(Context context) {
		loadVersionInfo(context, configProperties);
	}

	/**
	 * Builds lookup data from the common_* files: code and name lists for each PCOMS tag, two
	 * estimate tables, a Bundle of FOE groups, and the 03_Code and 03_Name lists. Each file that
	 * is missing simply leaves its part unset.
	 */
	private static void loadCommonTables(Context context, Properties config) {
		if (config.containsKey("PCOMS_Tag") && config.containsKey("PCOMS_File")) {
			String[] tags = config.getProperty("PCOMS_Tag").split(",");
			String[] files = config.getProperty("PCOMS_File").split(",");

			// PCOMS_Tag and PCOMS_File are parallel comma lists; tag i reads file i, and extra
			// files are ignored when there are more files than tags.
			if (tags.length > 0 && files.length >= tags.length) {
				for (int i = 0; i < tags.length; i++) {
					loadCommonList(context, files[i], tags[i], config);
				}
			}
		}

		// Rows look like "key=value" or "a:b=value". The second form is stored under a and b
		// joined, so "X:01=12" gives key "X01". The bytes are decoded with the default charset and
		// split on LF, and the trims remove any CR that is left over.
		byte[] pow00Bytes = AppConfigHelper.readFileBytes(context, "common_POW00EST.txt");
		if (pow00Bytes != null) {
			String pow00 = new String(pow00Bytes);

			String[] rows = pow00.split("\n");
			Hashtable<String, String> avgMap = new Hashtable<String, String>();

			for (int i = 0; i < rows.length; i++) {
				String[] cols = rows[i].split("=");
				String[] key = cols[0].trim().split(":");

				if (key.length >= 2) {
					avgMap.put(key[0] + key[1], cols[1].trim());
				} else {
					avgMap.put(cols[0].trim(), cols[1].trim());
				}
			}
			// The table is added with put, not setProperty, so getProperty returns null for this
			// key; readers must use get and cast to Hashtable.
			config.put("POW00Value", avgMap);
		}

		byte[] otc00Bytes = AppConfigHelper.readFileBytes(context, "common_OTC00EST.txt");
		if (otc00Bytes != null) {
			String otc00 = new String(otc00Bytes);

			String[] rows = otc00.split("\n");
			Hashtable<String, String> avgMap = new Hashtable<String, String>();

			for (int i = 0; i < rows.length; i++) {
				String[] cols = rows[i].split("=");
				String[] key = cols[0].trim().split(":");

				if (key.length >= 2) {
					avgMap.put(key[0] + key[1], cols[1].trim());
				} else {
					avgMap.put(cols[0].trim(), cols[1].trim());
				}
			}
			config.put("OTC00Value", avgMap);
		}

		// Each "X=a,b,c" row becomes a sub-bundle under "FOE_X" in which every trimmed entry maps
		// to itself, so containsKey serves as a membership test.
		byte[] tempBytes = AppConfigHelper.readFileBytes(context, "common_FOE.txt");
		if (tempBytes != null) {
			String foeString = new String(tempBytes);
			String[] rows = foeString.split("\n");
			Bundle bundle = new Bundle();

			for (int i = 0; i < rows.length; i++) {
				String[] cols = rows[i].split("=");

				if (cols.length == 2) {

					String key = "FOE_" + cols[0];
					String[] expressText = cols[1].split(",");

					Bundle bundle2 = new Bundle();
					for (int j = 0; j < expressText.length; j++) {
						bundle2.putString(expressText[j].trim(), expressText[j].trim());
					}

					bundle.putBundle(key, bundle2);
				}
			}

			// Replaces CommonInfo.stateBundle; splitStockCode reads its FOE_F group.
			CommonInfo.stateBundle = bundle;
		}

		// Each "name=code" row adds "name," to 03_Name and "code," to 03_Code, so both lists keep
		// the same order and end with a comma that split(",") drops.
		tempBytes = AppConfigHelper.readFileBytes(context, "common_FUTCLASSN.txt");
		if (tempBytes != null) {
			String tempString = AppConfigHelper.bytesToString(tempBytes);
			StringBuilder classCodes = new StringBuilder();
			StringBuilder classNames = new StringBuilder();
			String[] rows = tempString.split("\r\n");

			for (int i = 0; i < rows.length; i++) {
				int index = rows[i].indexOf("=");

				if (index >= 0) {
					classNames.append(rows[i], 0, index);
					classNames.append(",");
					classCodes.append(rows[i], index + 1, rows[i].length());
					classCodes.append(",");
				}
			}

			config.setProperty("03_Code", classCodes.toString());
			config.setProperty("03_Name", classNames.toString());
		}
	}

	/**
	 * Reads version_Version.txt as JSON and copies its AndroidVersion fields into the config.
	 */
	private static void loadVersionInfo(Context context, Properties config) {
		final String VERSION_FILE_NAME = "version_Version.txt";

		byte[] tempBytes = AppConfigHelper.readFileBytes(context, VERSION_FILE_NAME);
		if (tempBytes != null) {
			try {
				String versionText = AppConfigHelper.bytesToString(tempBytes);
				JSONObject inObject = new JSONObject(versionText);
				JSONObject androidVersion = inObject.getJSONObject("AndroidVersion");

				// SN, Enforce, EnforcePeriod and Message are required. A missing one throws
				// JSONException, which stops the copy, leaves the earlier keys set and skips the
				// optional ones.
				config.setProperty("VersionSN", androidVersion.getString("SN"));
				config.setProperty("VersionUpdateEnforce", androidVersion.getString("Enforce"));
				config.setProperty("VersionEnforcePeriod", androidVersion.getString("EnforcePeriod"));
				config.setProperty("VersionUpdateMessage", androidVersion.getString("Message"));
				// The optional fields default to "N", and DateTime and Url are set only when
				// non-empty, so an older value for those keys stays in place otherwise.
				config.setProperty("VersionEnforceThis", androidVersion.optString("EnforceThisVersion", "N"));

				String dateTime = androidVersion.optString("DateTime", "");
				if (dateTime.length() > 0) {
					config.setProperty("VersionUpdateDateTime", dateTime);
				}

				String downloadUri = androidVersion.optString("Url", "");
				if (downloadUri.length() > 0) {
					config.setProperty("VersionUpdateUrl", downloadUri);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private static void loadPushItems(Context context) {
		loadPushItems(context, configProperties);
	}

	/**
	 * Rebuilds the AlertCache item list from PUSH_ITEM, applying the user's stored enable choices.
	 * It does nothing when the key is missing.
	 */
	private static void loadPushItems(Context context, Properties config) {
		if (config.containsKey("PUSH_ITEM")) {
			String tempString = SqliteCacheUtil.loadString(context, "pushMessageStatus");
			String[][] userSettings = null;

			// The stored text looks like "01,Y;02,N": pairs split on ';' and then ','. Every pair
			// needs both parts.
			if (tempString != null && !tempString.equals("")) {
				String[] settings = tempString.split(";");

				userSettings = new String[settings.length][2];
				for (int i = 0; i < settings.length; i++) {
					String[] cols = settings[i].split(",");

					userSettings[i][0] = cols[0]; // Code
					userSettings[i][1] = cols[1]; // Status
				}
			}

			// Each item looks like "02=Price=1=Y": key, value, enabled when "1", and visible when
			// "Y". Every item needs all four parts.
			String[] items = config.getProperty("PUSH_ITEM", "").split(",");
			AlertCache pushSettings = AlertCache.getInstance();

			// Clearing first keeps repeated loads from adding duplicates to the shared singleton.
			pushSettings.clearItems();
			for (String item : items) {
				String[] cols = item.split("=");

				AlertCache.AlertSetting setting = pushSettings.createItem();
				setting.key = cols[0];
				setting.value = cols[1];
				setting.enabled = cols[2].equals("1");
				setting.visible = cols[3].equals("Y");

				// Defaults mark enabled with "1", but stored user choices mark it with "Y".
				if (userSettings != null) {
					for (int i = 0; i < userSettings.length; i++) {
						if (setting.key.equals(userSettings[i][0])) {
							// the stored user choice replaces the default
							setting.enabled = userSettings[i][1].equals("Y");

							break;
						}
					}
				}

				pushSettings.addItem(setting);
			}
		}
	}

	/**
	 * Returns the enabled state of the first item keyed "02". It returns false when there is no
	 * such item or push items were never loaded.
	 */
	public static boolean isPushItem02Enabled() {
		for (AlertCache.AlertSetting setting : AlertCache.getInstance().getItems()) {
			if (setting.key.equals("02")) {
				return setting.enabled;
			}
		}

		return false;
	}

	private static void loadUserOverrides(Context context) {
		loadUserOverrides(context, configProperties);
	}

	/**
	 * Applies the CONFIG_OVERRIDES preference, read as LF-separated "key=value" lines. A line with
	 * no '=' or with more than one '=' is ignored.
	 */
	private static void loadUserOverrides(Context context, Properties config) {
		EncryptedPreferences prefs = new EncryptedPreferences(context);
		prefs.initDefault();

		if (prefs.contains(PrefKeys.CONFIG_OVERRIDES)) {
			String savedSettings = prefs.getString(PrefKeys.CONFIG_OVERRIDES, "");
			String[] overrides = savedSettings.split("\n");

			for (int i = 0; i < overrides.length; i++) {
				String[] vars = overrides[i].split("=");

				if (vars.length == 2) {
					config.setProperty(vars[0], vars[1]);
				}
			}
		}
	}

	private static void loadConfigOverrides() {
		checkSdkSupport(configProperties);
	}

	/**
	 * Runs only when MarketInfoNotSupportSDKAPI is configured, and then always sets sdkApiMode.
	 * For example, with "19, 21" on SDK 21 the trimmed match gives "1"; otherwise the mode is "2".
	 */
	private static void checkSdkSupport(Properties config) {
		if (config.containsKey("MarketInfoNotSupportSDKAPI")) {
			String[] disableVersions = config.getProperty("MarketInfoNotSupportSDKAPI", "").split(",");
			String currentVersion = String.valueOf(DeviceConfig.sdkVersion);

			CommonInfo.sdkApiMode = "2";
			for (String version : disableVersions) {
				if (version.trim().equals(currentVersion)) {
					CommonInfo.sdkApiMode = "1";
					break;
				}
			}
		}
	}

	/**
	 * Copies bundled sound resources into private files named by soundFileNames. It only runs when
	 * the version-specific marker entry read here is absent from the cache.
	 */
	public static void loadSoundFiles(Context context) {
		String version = SqliteCacheUtil.loadString(context, CommonInfo.appVersion
				+ "_loadSound3");
		if (version == null) {
			String[] soundFileNames = new String[] { "0", "10", "1027", "1260", "1261", "1262", "1263", "1264", "1265",
					"1266", "1267", "1268", "1269", "1270", "1271", "1272", "1273", "1274", "1275", "1276", "1277",
					"1278", "1279", "1280", "1281", "1282", "1283", "1284", "1285", "154", "184", "19", "20", "22",
					"3",
					"338", "394", "462", "5", "53", "664", "689", "7", "71", "82", "908", "461", "16", "305", "34",
					"828", "57", "235", "10001", "10002", "10003", "10004", "10005", "128" };
			int[] soundResIds = new int[] { StringIds.w0, StringIds.w10, StringIds.w1027, StringIds.w1260,
					StringIds.w1261, StringIds.w1262, StringIds.w1263, StringIds.w1264, StringIds.w1265,
					StringIds.w1266, StringIds.w1267, StringIds.w1268, StringIds.w1269, StringIds.w1270,
					StringIds.w1271, StringIds.w1272, StringIds.w1273, StringIds.w1274, StringIds.w1275,
					StringIds.w1276, StringIds.w1277, StringIds.w1278, StringIds.w1279, StringIds.w1280,
					StringIds.w1281, StringIds.w1282, StringIds.w1283, StringIds.w1284, StringIds.w1285,
					StringIds.w154, StringIds.w184, StringIds.w19, StringIds.w20, StringIds.w22, StringIds.w3,
					StringIds.w338, StringIds.w394, StringIds.w462, StringIds.w5, StringIds.w53, StringIds.w664,
					StringIds.w689, StringIds.w7, StringIds.w71, StringIds.w82, StringIds.w908, StringIds.w461,
					StringIds.w16, StringIds.w305, StringIds.w34, StringIds.w828, StringIds.w57, StringIds.w235,
					StringIds.w10001, StringIds.w10002, StringIds.w10003, StringIds.w10004, StringIds.w10005,
					StringIds.w128 };
			// The two arrays pair up by index, so an entry added to one must be added at the same
			// position in the other.
			for (int i = 0; i < soundFileNames.length; i++) {
				writeRawResource(context, soundFileNames[i], soundResIds[i]);
			}
			SqliteCacheUtil.saveString(context, CommonInfo.appVersion + "_"
					+ "loadSound" + 2, "Y");
		}
	}

	/**
	 * Parses sound.map rows such as "A,1027" into a map from the first character ('A') to a name
	 * ("1027", which is also one of the names in soundFileNames). It then sets up sound files and
	 * the price-report and speech flags. It does nothing when the file is missing or the map
	 * already exists.
	 */
	public static void loadSoundMap(Context context) {
		byte[] tempBytes = AppConfigHelper.readFileBytes(context, "sound.map");
		if (tempBytes != null && CommonInfo.soundMap == null) {
			String[] rows = new String(tempBytes).split("\n");
			String[] fields;
			CommonInfo.soundMap = new HashMap<Character, String>(rows.length);

			for (String row : rows) {
				fields = row.trim().split(",");
				if (fields != null && fields.length >= 2) {
					CommonInfo.soundMap.put(fields[0].charAt(0), fields[1]);
				}
			}

			loadSoundFiles(context);

			// A first run stores "OFF"; later runs set both flags from whether the stored value is
			// exactly "ON".
			String REPORT_PRICE_ON = SqliteCacheUtil.loadString(context, "REPORT_PRICE_ON");
			if (REPORT_PRICE_ON == null) {
				SqliteCacheUtil.saveString(context, "REPORT_PRICE_ON", "OFF");
				CommonInfo.reportPriceOn = false;
			} else {
				CommonInfo.reportPriceSetting = SqliteCacheUtil.loadString(context, "REPORT_PRICE_ON")
						.equals("ON");
				CommonInfo.reportPriceOn = SqliteCacheUtil.loadString(context, "REPORT_PRICE_ON")
						.equals("ON");
			}

			// Speech stays enabled unless TTS_FUNCTION is configured with a value other than "1".
			CommonInfo.ttsEnabled = true;
			if (getConfig(context).containsKey("TTS_FUNCTION")) {
				if (!getConfig(context).getProperty("TTS_FUNCTION").equals("1"))
					CommonInfo.ttsEnabled = false;
			}
		}
	}

	/**
	 * Picks the available show modes and the current one from CommonInfo.showModeConfig. "199"
	 * defers to SYSTEM_SETTING_SWITCH_MODE, "99" allows all four modes, a comma list goes to
	 * applyShowModes, and a single digit fixes one mode.
	 */
	private static void applyShowModeSetting(Context context) {
		if (CommonInfo.showModeConfig.equals("199")) {
			AppConfigHelper.applyShowMode(context);
		} else if (CommonInfo.showModeConfig.equals("99")) {
			EncryptedPreferences prefs = new EncryptedPreferences(context);
			prefs.initDefault();

			CommonInfo.stockIndex = prefs.getInt("ShowMode", 0);
			// For "99" the mode is restored from the stored ShowMode with 0 as default, and it is
			// not written back.
			CommonInfo.showModes = new int[] { 0, 1, 2, 3 };
		} else if (CommonInfo.showModeConfig.contains(",")) {
			AppConfigHelper.applyShowModes(context, CommonInfo.showModeConfig.split(","));
		} else {
			// A single value other than 0 to 3 or N1 leaves stockIndex unchanged and showModes[0]
			// at 0, but that stockIndex is still persisted below.
			CommonInfo.showModes = new int[1];
			if (CommonInfo.showModeConfig.equals("0")) {
				CommonInfo.stockIndex = 0;
				CommonInfo.showModes[0] = CommonInfo.stockIndex;
			} else if (CommonInfo.showModeConfig.equals("1") || CommonInfo.showModeConfig.equals("N1")) {
				CommonInfo.stockIndex = 1;
				CommonInfo.showModes[0] = CommonInfo.stockIndex;
				if (CommonInfo.showModeConfig.equals("N1")) {
					CommonInfo.hasNShowMode = true;
				} else {
					CommonInfo.hasNShowMode = false;
				}
			} else if (CommonInfo.showModeConfig.equals("2")) {
				CommonInfo.stockIndex = 2;
				CommonInfo.showModes[0] = CommonInfo.stockIndex;
			} else if (CommonInfo.showModeConfig.equals("3")) {
				CommonInfo.stockIndex = 3;
				CommonInfo.showModes[0] = CommonInfo.stockIndex;
			}
			EncryptedPreferences prefs = new EncryptedPreferences(context);
			prefs.initDefault();
			prefs.putInt("ShowMode", CommonInfo.stockIndex);
		}
	}

	/**
	 * Empties the message, config and main maps in place so the next getter call reloads them. It
	 * also drops the sound map; the behavior and trade icon maps are kept.
	 */
	public static void clearCaches() {
		if (messageProperties != null) {
			messageProperties.clear();
		}

		if (configProperties != null) {
			configProperties.clear();
		}

		if (mainConfigCache != null) {
			mainConfigCache.clear();
		}

		CommonInfo.soundMap = null;
	}

	/**
	 * Forces only the next loadMainConfig call to reload; getConfig keeps its cache.
	 */
	public static void clearConfigCache() {
		if (mainConfigCache != null) {
			mainConfigCache.clear();
		}
	}

	/**
	 * Fills configProperties in this order: raw config, Main data, version JSON, INFO files, user
	 * overrides, push items and the SDK check. It then sets map and sound state, the ad flag,
	 * migration, show mode, boolean feature flags, and finally the website entries. Unlike
	 * loadMainConfig it runs the migration unforced and reads VIP data as JSON.
	 */
	@SuppressLint("NewApi")
	public static synchronized Properties getConfig(Context context) {
		if (configProperties != null && configProperties.size() > 0) {
			return configProperties;
		}

		if (configProperties == null) {
			configProperties = new Properties();
		}

		if (CommonInfo.platformId == 100002) {
			loadRawProperties(context, StringIds.config_cn, configProperties);
		} else {
			loadRawProperties(context, StringIds.config, configProperties);
		}
		// For VIP users the file "Main" is read as JSON, and every key of its "data" object is
		// stored as a string. A parse failure keeps whatever keys were already set.
		if (CommonInfo.isVip()) {
			final String VIP_CONFIG_FILE_NAME = "Main";

			byte[] tempBytes = AppConfigHelper.readFileBytes(context, VIP_CONFIG_FILE_NAME);
			if (tempBytes != null) {
				String vipConfigJson = AppConfigHelper.bytesToString(tempBytes);

				try {
					JSONObject inObject = new JSONObject(vipConfigJson);
					JSONObject dataObject = inObject.getJSONObject("data");
					Iterator<String> iterator = dataObject.keys();

					while (iterator.hasNext()) {
						String key = iterator.next();

						String value = dataObject.optString(key, "");
						configProperties.setProperty(key, value);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			loadMainFile(context, "Main.txt");
		}

		loadVersionIntoConfig(context);
		loadBaseConfig(context);
		loadUserOverrides(context);
		loadPushItems(context);
		loadConfigOverrides();

		// isNewLaw defaults to true when the key is absent, and any value other than "Y" makes it
		// false; it drives the width-based splits in splitStockCode.
		CommonInfo.isNewLaw = getBooleanConfig("isNewLaw", true);
		CommonInfo.isMapSupported = true;

		try {
			Class.forName("com.google.android.maps.MapActivity");
		} catch (Exception e) {
			CommonInfo.isMapSupported = false;
		}

		if (!CommonInfo.isMapSupported) {
			try {
				int GooglePlayServicesVersion = SupportMapFragment.Z;

				CommonInfo.isMapSupported = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (CommonInfo.soundMap == null) {
			loadSoundMap(context);
		}

		// The presence of a cached ad server entry alone turns SHOW_ADS on, whatever Main or INFO
		// said.
		if (SqliteCacheUtil.loadData(context, CommonInfo.appVersion + "_ADSERVER_IP") != null) {
			configProperties.setProperty("SHOW_ADS", "Y");
		}

		AppConfigHelper.loadDefaultSettings(context);
		AppConfigHelper.applyShowModeSetting(context);

		if (configProperties.getProperty("EnableOddQuote").equals("Y")) {
			CommonInfo.enableOddQuote = true;
		}
		// These flags read the map directly through getBooleanConfig, which works here because the
		// map has just been filled.
		CommonInfo.enableOddLotDayTrading = getBooleanConfig("EnableOddLotDayTrading", false);
		CommonInfo.cloudDownloadCTY = getBooleanConfig("ClouldDownloadCTY", false);
		CommonInfo.enableThemeSetting = getBooleanConfig("EnableThemeSetting", false);
		CommonInfo.enableFlex = getBooleanConfig("enableFlex", false);

		// Runs last, so website entries override every earlier layer.
		loadWebSiteUris(context);

		return configProperties;
	}

	/**
	 * Reads configProperties without loading it, so it returns defaultValue before getConfig has
	 * run. When the key is present only "Y" gives true; for example, "y" or "1" gives false.
	 */
	public static boolean getBooleanConfig(String key, boolean defaultValue) {
		if (TextUtils.isEmpty(key)) {
			return defaultValue;
		}

		if (configProperties == null || configProperties.isEmpty()) {
			return defaultValue;
		}

		if (!configProperties.containsKey(key)) {
			return defaultValue;
		}

		boolean isEnabled = configProperties.getProperty(key, "N").equals("Y");

		return isEnabled;
	}

	/**
	 * Loads a raw resource as UTF-8 text, falling back to the byte-stream load only if the reader
	 * cannot be created. An IOException is ignored, so the target may keep a partial load.
	 */
	private static void loadRawProperties(Context context, int resId, Properties target) {
		InputStream in = context.getResources().openRawResource(resId);
		InputStreamReader reader = null;

		try {
			reader = new InputStreamReader(in, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}

		try {
			if (reader == null) {
				target.load(in);
			} else {
				target.load(reader);
			}
		} catch (IOException e) {
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Fills messageProperties from the raw message resource, then MSG.txt rows, then
	 * MESSAGE_OVERRIDES preference rows, with each later layer replacing earlier keys.
	 */
	@SuppressLint("NewApi")
	public static synchronized Properties getMessages(Context context) {
		if (messageProperties != null && messageProperties.size() > 0) {
			return messageProperties;
		}

		if (messageProperties == null) {
			messageProperties = new Properties();
		}

		if (CommonInfo.platformId == 100002) {
			loadRawProperties(context, StringIds.message_cn, messageProperties);
		} else {
			loadRawProperties(context, StringIds.message, messageProperties);
		}

		byte[] tempBytes = AppConfigHelper.readFileBytes(context, "MSG.txt");
		if (tempBytes != null) {
			String msgFileContent = AppConfigHelper.bytesToString(tempBytes);
			String[] rows = msgFileContent.split("\r\n");

			for (int i = 0; i < rows.length; i++) {
				String[] cols = rows[i].split(";");
				if (cols.length == 2) {
					// A literal backslash followed by n in the file becomes a real line break, so
					// "A\nB" shows on two lines.
					String key = cols[1].replace("\\n", "\n");
					messageProperties.setProperty(cols[0], key);

					// MSG.txt values are also pushed to the plugin string service when one is
					// registered; the override rows below are not.
					if (PluginRegistry.stockService != null) {
						PluginRegistry.stockService.put(cols[0], key);
					}
				}
			}

		}

		EncryptedPreferences prefs = new EncryptedPreferences(context);
		prefs.initDefault();

		// Override rows are CRLF-separated "key=value" lines, and a value that contains '=' is
		// dropped.
		if (prefs.contains(PrefKeys.MESSAGE_OVERRIDES)) {
			String overrideDataString = prefs.getString(PrefKeys.MESSAGE_OVERRIDES, "");
			String[] rows2 = overrideDataString.split("\r\n");
			for (int i = 0; i < rows2.length; i++) {
				String[] cols = rows2[i].split("=");
				if (cols.length == 2) {
					String key = cols[1].replace("\\n", "\n");
					messageProperties.setProperty(cols[0], key);
				}
			}
		}
		return messageProperties;
	}

	/**
	 * Replaces each column name in col with its index in the _SORT list, modifying the caller's
	 * array, and saves the indexes in groups of three. For example, indexes 0,2,5,1 are saved as
	 * "0,2,5;1". A name not in the list is saved unchanged.
	 */
	private static void saveRealizeColumns(Activity activity, String[] col) {
		String[] r_news = getMessages(activity).getProperty("INVEST_CALCULATING_REALIZE_DEFAULT_COLUMN_SORT", "")
				.split(",");

		for (int i = 0, leng = col.length; i < leng; i++) {
			for (int j = 0, c = r_news.length; j < c; j++) {
				if (col[i].equals(r_news[j])) {
					col[i] = Integer.toString(j);
				}
			}
		}

		StringBuffer temp = new StringBuffer();
		for (int i = 0, leng = col.length; i < leng; i++) {
			if (i != 0) {
				if (i % 3 == 0) {
					temp.append(";");
				} else {
					temp.append(",");
				}
			}
			temp.append(col[i]);
		}
		SqliteCacheUtil.saveString(activity, CommonInfo.appVersion
				+ "_RealizeColumnSetting", temp.toString());
	}

	/**
	 * Same encoding as saveRealizeColumns, but uses the UNREALIZE sort list and cache entry.
	 */
	private static void saveUnrealizeColumns(Activity activity, String[] col) {
		String[] r_news = getMessages(activity).getProperty("INVEST_CALCULATING_UNREALIZE_DEFAULT_COLUMN_SORT", "")
				.split(",");

		for (int i = 0, leng = col.length; i < leng; i++) {
			for (int j = 0, c = r_news.length; j < c; j++) {
				if (col[i].equals(r_news[j])) {
					col[i] = Integer.toString(j);
				}
			}
		}

		StringBuffer temp = new StringBuffer();
		for (int i = 0, leng = col.length; i < leng; i++) {
			if (i != 0) {
				if (i % 3 == 0) {
					temp.append(";");
				} else {
					temp.append(",");
				}
			}
			temp.append(col[i]);
		}
		SqliteCacheUtil.saveString(activity, CommonInfo.appVersion
				+ "_UnrealizeColumnSetting", temp.toString());
	}

	/**
	 * Formats the current time plus the given offset as yyyyMMddHHmmss in GMT+8.
	 */
	public static String formatTimestamp(long time) {
		StringBuffer strs = new StringBuffer();
		// The calendar is fixed to GMT+8, so the digits do not depend on the device time zone.
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		Date d = new Date();
		// The argument is an offset added to the device clock, not an absolute time.
		d.setTime(time + System.currentTimeMillis());
		c.setTime(d);
		strs.delete(0, strs.length());
		strs.append(c.get(Calendar.YEAR));
		// Calendar months count from 0, so month index 0 is written as "01". Every field is
		// zero-padded to two digits, giving 14 characters with a four-digit year.
		if ((c.get(Calendar.MONTH) + 1) < 10) {
			strs.append("0");
		}
		strs.append(Integer.toString(c.get(Calendar.MONTH) + 1));
		if (c.get(Calendar.DATE) < 10) {
			strs.append("0");
		}
		strs.append(Integer.toString(c.get(Calendar.DATE)));
		if (c.get(Calendar.HOUR_OF_DAY) < 10) {
			strs.append("0");
		}
		strs.append(c.get(Calendar.HOUR_OF_DAY));
		if (c.get(Calendar.MINUTE) < 10) {
			strs.append("0");
		}
		strs.append(c.get(Calendar.MINUTE));
		if (c.get(Calendar.SECOND) < 10) {
			strs.append("0");
		}
		strs.append(c.get(Calendar.SECOND));
		return strs.toString();
	}

	/**
	 * Parses common_<fileName> rows of "left=right" into headerName_Code and headerName_Name comma
	 * lists, using a rule chosen by file name (matched case-insensitively). It returns without
	 * setting anything when the file is missing.
	 */
	private static void loadCommonList(Context context, String fileName, String headerName,
									   Properties config) {
		byte[] t1 = AppConfigHelper.readFileBytes(context, "common_" + fileName);
		if (t1 == null) {
			return;
		}
		String text = AppConfigHelper.bytesToString(t1);
		String[] items = text.split("\r\n");
		int index = 0;
		if (items.length > 0) {
			index = items[0].indexOf("=");
		}

		StringBuffer codeBuffer = new StringBuffer();
		StringBuffer nameBuffer = new StringBuffer();
		boolean customNews = context.getResources().getBoolean(SettingIds.CustomNews);
		for (int i = 0; i < items.length; i++) {
			if (items[i].indexOf("=") > -1) {
				String[] cols = items[i].split("=");

				// OPTCLASS rows keep the right side as the code and the left side up to the first
				// '(' as the name; for example "Name(X)=C1" gives name "Name" and code "C1".
				if (fileName.toUpperCase().equals("OPTCLASS.TXT")) {
					codeBuffer.append(cols[1]);
					codeBuffer.append(",");
					nameBuffer.append(cols[0].split("\\(")[0]);
					nameBuffer.append(",");
				} else if (fileName.toUpperCase().equals("NEWS.TXT")) {
					// With the CustomNews resource flag on, the L_NEWS_CUSTOM entry with its fixed
					// name is inserted once, right after the first news entry.
					if (customNews) {
						codeBuffer.append("L_NEWS_");
						codeBuffer.append(cols[0]);
						codeBuffer.append(",");
						codeBuffer.append("L_NEWS_CUSTOM");
						codeBuffer.append(",");

						nameBuffer.append(cols[1]);
						nameBuffer.append(",");
						nameBuffer.append("自選新聞");
						nameBuffer.append(",");
						customNews = false;
					} else {
						codeBuffer.append("L_NEWS_");
						codeBuffer.append(cols[0]);
						codeBuffer.append(",");

						nameBuffer.append(cols[1]);
						nameBuffer.append(",");
					}
				} else {
					// Other tables use the right side as the code. replace removes every "RL" in
					// it, not only the leading one.
					if (cols[1].startsWith("RL")) {
						cols[1] = cols[1].replace("RL", "");
					}
					codeBuffer.append(cols[1]);
					codeBuffer.append(",");
					nameBuffer.append(cols[0]);
					nameBuffer.append(",");
				}
			}
		}

		config.setProperty(headerName + "_Code", codeBuffer.toString());
		config.setProperty(headerName + "_Name", nameBuffer.toString());
	}

	/**
	 * Returns menu codes from the first matching key pattern, tried in order: code_type_market,
	 * _type_market, _delay_code_type, _delay_code, code_type, _type, and code. It falls back to
	 * the ODD or the plain default key, and returns null when the chosen default is missing or
	 * empty.
	 */
	public static String[] getMenuCodes(Context context, String type, String code, String market) {

		String[] menuSettings = null;
		// When both code and type are null only the plain default key is used, and the ODD variant
		// is not considered.
		if (code == null && type == null) {
			String menuCodeProperty = AppConfigHelper.getConfig(context).getProperty("STOCK_DETAIL_FRAME_V1_MENU_CODE");
			if (menuCodeProperty != null && menuCodeProperty.length() != 0) {
				menuSettings = menuCodeProperty.split(",");
			}

			return menuSettings;
		}

		// Warrant types are looked up as "WARRANT". The delay marker is set only for non-warrants
		// whose code isDelayedMarket reports as delayed, and it stays empty otherwise, which gives
		// keys such as "__07_02_STOCK_DETAIL_FRAME_V1_MENU_CODE".
		boolean isWarrant = StockTypes.isWarrant(context, type);
		String cbType = "";
		if (isWarrant) {
			type = "WARRANT";
		} else if (AppConfigHelper.isDelayedMarket(code)) {
			cbType = "DELAY";
		}

		String menuCodeProperty;
		if (AppConfigHelper.getConfig(context).containsKey(
				String.format("%s_%s_%s_STOCK_DETAIL_FRAME_V1_MENU_CODE", code, type, market))) {
			menuCodeProperty = AppConfigHelper.getConfig(context).getProperty(
					String.format("%s_%s_%s_STOCK_DETAIL_FRAME_V1_MENU_CODE", code, type, market));
			menuSettings = menuCodeProperty.split(",");
		} else if (AppConfigHelper.getConfig(context).containsKey(
				String.format("_%s_%s_STOCK_DETAIL_FRAME_V1_MENU_CODE", type, market))) {
			menuCodeProperty = AppConfigHelper.getConfig(context).getProperty(
					String.format("_%s_%s_STOCK_DETAIL_FRAME_V1_MENU_CODE", type, market));
			menuSettings = menuCodeProperty.split(",");
		} else if (AppConfigHelper.getConfig(context).containsKey(
				String.format("_%s_%s_%s_STOCK_DETAIL_FRAME_V1_MENU_CODE", cbType, code, type))) {
			menuCodeProperty = AppConfigHelper.getConfig(context).getProperty(
					String.format("_%s_%s_%s_STOCK_DETAIL_FRAME_V1_MENU_CODE", cbType, code, type));
			menuSettings = menuCodeProperty.split(",");
		} else if (AppConfigHelper.getConfig(context).containsKey(
				String.format("_%s_%s_STOCK_DETAIL_FRAME_V1_MENU_CODE", cbType, code))) {
			menuCodeProperty = AppConfigHelper.getConfig(context).getProperty(
					String.format("_%s_%s_STOCK_DETAIL_FRAME_V1_MENU_CODE", cbType, code));
			menuSettings = menuCodeProperty.split(",");
		} else if (AppConfigHelper.getConfig(context).containsKey(
				String.format("%s_%s_STOCK_DETAIL_FRAME_V1_MENU_CODE", code, type))) {
			menuCodeProperty = AppConfigHelper.getConfig(context).getProperty(
					String.format("%s_%s_STOCK_DETAIL_FRAME_V1_MENU_CODE", code, type));
			menuSettings = menuCodeProperty.split(",");
		} else if (AppConfigHelper.getConfig(context).containsKey(
				String.format("_%s_STOCK_DETAIL_FRAME_V1_MENU_CODE", type))) {
			menuCodeProperty = AppConfigHelper.getConfig(context).getProperty(
					String.format("_%s_STOCK_DETAIL_FRAME_V1_MENU_CODE", type));
			menuSettings = menuCodeProperty.split(",");
		} else if (AppConfigHelper.getConfig(context).containsKey(
				String.format("%s_STOCK_DETAIL_FRAME_V1_MENU_CODE", code))) {
			menuCodeProperty = AppConfigHelper.getConfig(context).getProperty(
					String.format("%s_STOCK_DETAIL_FRAME_V1_MENU_CODE", code));
			menuSettings = menuCodeProperty.split(",");
		} else {

			// The ODD default wins only when odd quotes are enabled and that key exists.
			if (CommonInfo.enableOddQuote
					&& AppConfigHelper.getConfig(context).containsKey(
					String.format("STOCK_DETAIL_FRAME_V1_MENU_CODE_%s", "ODD"))) {
				menuCodeProperty = AppConfigHelper.getConfig(context).getProperty(
						String.format("STOCK_DETAIL_FRAME_V1_MENU_CODE_%s", "ODD"));
			} else {
				menuCodeProperty = AppConfigHelper.getConfig(context).getProperty(
						"STOCK_DETAIL_FRAME_V1_MENU_CODE");
			}
			if (menuCodeProperty != null && menuCodeProperty.length() != 0) {
				menuSettings = menuCodeProperty.split(",");
			}
		}
		return menuSettings;
	}

	/**
	 * Resolves keys in the same order as getMenuCodes but with the _MENU_NAME ending, so the same
	 * arguments pick the same pattern whenever both the code and name keys of that pattern exist.
	 */
	public static String[] getMenuNames(Context context, String type, String code, String market) {
		String[] menuSettings = null;
		if (code == null && type == null) {
			String menuNameProperty = AppConfigHelper.getConfig(context).getProperty("STOCK_DETAIL_FRAME_V1_MENU_NAME");
			if (menuNameProperty != null && menuNameProperty.length() != 0) {
				menuSettings = menuNameProperty.split(",");
			}
			return menuSettings;
		}

		boolean isWarrant = StockTypes.isWarrant(context, type);
		String cbType = "";
		if (isWarrant) {
			type = "WARRANT";
		} else if (AppConfigHelper.isDelayedMarket(code)) {
			cbType = "DELAY";
		}

		String menuNameProperty;
		if (AppConfigHelper.getConfig(context).containsKey(
				String.format("%s_%s_%s_STOCK_DETAIL_FRAME_V1_MENU_NAME", code, type, market))) {
			menuNameProperty = AppConfigHelper.getConfig(context).getProperty(
					String.format("%s_%s_%s_STOCK_DETAIL_FRAME_V1_MENU_NAME", code, type, market));
			menuSettings = menuNameProperty.split(",");
		} else if (AppConfigHelper.getConfig(context).containsKey(
				String.format("_%s_%s_STOCK_DETAIL_FRAME_V1_MENU_NAME", type, market))) {
			menuNameProperty = AppConfigHelper.getConfig(context).getProperty(
					String.format("_%s_%s_STOCK_DETAIL_FRAME_V1_MENU_NAME", type, market));
			menuSettings = menuNameProperty.split(",");
		} else if (AppConfigHelper.getConfig(context).containsKey(
				String.format("_%s_%s_%s_STOCK_DETAIL_FRAME_V1_MENU_NAME", cbType, code, type))) {
			menuNameProperty = AppConfigHelper.getConfig(context).getProperty(
					String.format("_%s_%s_%s_STOCK_DETAIL_FRAME_V1_MENU_NAME", cbType, code, type));
			menuSettings = menuNameProperty.split(",");
		} else if (AppConfigHelper.getConfig(context).containsKey(
				String.format("_%s_%s_STOCK_DETAIL_FRAME_V1_MENU_NAME", cbType, code))) {
			menuNameProperty = AppConfigHelper.getConfig(context).getProperty(
					String.format("_%s_%s_STOCK_DETAIL_FRAME_V1_MENU_NAME", cbType, code));
			menuSettings = menuNameProperty.split(",");
		} else if (AppConfigHelper.getConfig(context).containsKey(
				String.format("%s_%s_STOCK_DETAIL_FRAME_V1_MENU_NAME", code, type))) {
			menuNameProperty = AppConfigHelper.getConfig(context).getProperty(
					String.format("%s_%s_STOCK_DETAIL_FRAME_V1_MENU_NAME", code, type));
			menuSettings = menuNameProperty.split(",");
		} else if (AppConfigHelper.getConfig(context).containsKey(
				String.format("_%s_STOCK_DETAIL_FRAME_V1_MENU_NAME", type))) {
			menuNameProperty = AppConfigHelper.getConfig(context).getProperty(
					String.format("_%s_STOCK_DETAIL_FRAME_V1_MENU_NAME", type));
			menuSettings = menuNameProperty.split(",");
		} else if (AppConfigHelper.getConfig(context).containsKey(
				String.format("%s_STOCK_DETAIL_FRAME_V1_MENU_NAME", code))) {
			menuNameProperty = AppConfigHelper.getConfig(context).getProperty(
					String.format("%s_STOCK_DETAIL_FRAME_V1_MENU_NAME", code));
			menuSettings = menuNameProperty.split(",");
		} else {

			if (CommonInfo.enableOddQuote
					&& AppConfigHelper.getConfig(context).containsKey(
					String.format("STOCK_DETAIL_FRAME_V1_MENU_NAME_%s", "ODD"))) {
				menuNameProperty = AppConfigHelper.getConfig(context).getProperty(
						String.format("STOCK_DETAIL_FRAME_V1_MENU_NAME_%s", "ODD"));
			} else {
				menuNameProperty = AppConfigHelper.getConfig(context).getProperty(
						"STOCK_DETAIL_FRAME_V1_MENU_NAME");
			}
			if (menuNameProperty != null && menuNameProperty.length() != 0) {
				menuSettings = menuNameProperty.split(",");
			}
		}
		return menuSettings;
	}

	public static final boolean isTradable(String code) {
		return PriceFormatUtils.isNotExactPowerOfTen(code);
	}

	/**
	 * True when ".IF" appears anywhere in the code; null gives false.
	 */
	public static boolean isIndexFutures(String code) {
		return code != null && code.contains(".IF");
	}

	public static boolean isPortrait(Activity activity) {
		return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	/**
	 * True only for a non-null item whose marketType is exactly "10"; the context is not used.
	 */
	public static boolean isMarketType10(Context context, STKItem vo) {
		if (vo != null && vo.marketType != null && vo.marketType.equals("10")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The third argument is a length, not an end index: the copy covers from through from + to, so
	 * copyRange(a, 2, 3) returns a[2], a[3] and a[4].
	 */
	public static byte[] copyRange(byte[] original, int from, int to) {
		return Arrays.copyOfRange(original, from, to + from);
	}

	public static byte[] copyAll(byte[] original) {
		return copyRange(original, 0, original.length);
	}

	/**
	 * Returns null only if the platform does not support UTF-8.
	 */
	public static byte[] toUtf8Bytes(String str) {
		try {
			return str.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Copies count bytes starting at from; System.arraycopy throws when that range runs past src.
	 */
	public static byte[] copySubarray(byte[] src, int from, int count) {
		byte[] dst = new byte[count];
		System.arraycopy(src, from, dst, 0, count);

		return dst;
	}

	/**
	 * Returns null when the asset cannot be opened, or when BitmapFactory cannot decode its data.
	 */
	public static Bitmap loadAssetBitmap(Context context, String fileName) {
		AssetManager assetManager = context.getAssets();
		Bitmap bitmap = null;

		try {
			InputStream istr = assetManager.open(fileName);

			bitmap = BitmapFactory.decodeStream(istr);

			istr.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	/**
	 * The listener removes itself on the first global layout pass, so it fires at most once per
	 * call.
	 */
	public static void waitForLayout(final String title, final View view) {
		final long startTime = System.currentTimeMillis();

		final ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
		};

		view.getViewTreeObserver().addOnGlobalLayoutListener(listener);
	}

	/**
	 * @return is show layout response or not
	 */
	public static boolean isLayoutDebugEnabled(Context context) {
		return context.getResources().getBoolean(SettingIds.IsShowLayoutResponseDebug);
	}

	/**
	 * Returns false when APP_SET_Code is missing or lacks CommunityShare. Otherwise it reads the
	 * stored preference, falling back to the CommunityShare resource default, and returns true if
	 * reading fails.
	 */
	public static boolean isCommunityShareEnabled(Context context) {
		boolean value = false;
		String[] codes;

		try {
			String codeString = AppConfigHelper.getConfig(context).getProperty("APP_SET_Code");
			codes = codeString.split(",");
		} catch (Exception e) {
			return value;
		}

		for (String code : codes) {
			if (code.equals("CommunityShare")) {
				try {
					EncryptedPreferences prefs = new EncryptedPreferences(context);
					prefs.initDefault();

					value = prefs.getBoolean3(PrefKeys.COMMUNITY_SHARE,
							context.getResources().getBoolean(SettingIds.CommunityShare));
				} catch (Exception e) {
					e.printStackTrace();
					value = true;
				}

				break;
			}
		}

		return value;
	}

	/**
	 * Looks up the menu using codeOptions as the market and reports whether that same string
	 * appears among the codes. A lookup that finds no menu gives a null array here.
	 */
	public static boolean isCodeInMenu(Activity activity, String type, String code, String codeOptions) {
		boolean isValue = false;
		String[] menuCodes = AppConfigHelper.getMenuCodes(activity, type, code, codeOptions);
		for (int i = 0; i < menuCodes.length; i++) {
			if (menuCodes[i].equals(codeOptions)) {
				isValue = true;
				break;
			}
		}
		if (DebugLog.isEnabled()) {
			Log.i("TEXT", "code : " + codeOptions + " isValue : " + isValue);
		}
		return isValue;
	}

	/**
	 * Maps null, "-" and "" to "0" and returns any other string unchanged if Double.valueOf
	 * accepts it, which includes forms such as "1e3" and "NaN"; anything else gives "0".
	 */
	public static String normalizeNumber(String number) {
		if (number == null || number.equals("-") || number.equals("")) {
			number = "0";
		}
		if (isNumeric(number)) {
			return number;
		} else {
			return "0";
		}
	}

	/**
	 * Accepts only ASCII digits over the whole string, so "" is true and "-1" or "1.5" is false.
	 */
	public static boolean isDigitsOnly(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		if (!isNum.matches()) {
			return false;
		}
		return true;
	}

	/**
	 * True for any text Double.valueOf parses, including surrounding spaces, exponents, "Infinity"
	 * and "NaN"; null gives false.
	 */
	public static boolean isNumeric(String menuCode) {

		try {
			Double d = Double.valueOf(menuCode);
			return true;
		} catch (Exception e) {
			return false;
		}

	}

	/**
	 * Converts a value to something a JSONObject can hold. Null becomes JSONObject.NULL, JSON
	 * types pass through, collections and maps are wrapped, arrays are converted element by
	 * element, boxed primitives and strings are kept, other java.* objects become their toString,
	 * and anything else becomes null.
	 */
	private static Object toJsonValue(Object value) {
		if (value == null) {
			return JSONObject.NULL;
		}

		if (!(value instanceof JSONArray) && !(value instanceof JSONObject)) {
			if (value.equals(JSONObject.NULL)) {
				return value;
			}

			try {
				if (value instanceof Collection) {
					return new JSONArray((Collection) value);
				}

				if (value.getClass().isArray()) {
					JSONArray array = new JSONArray();
					int length = Array.getLength(value);

					for (int i = 0; i < length; i++) {
						array.put(toJsonValue(Array.get(value, i)));
					}

					return array;
				}

				if (value instanceof Map) {
					return new JSONObject((Map) value);
				}

				if (value instanceof Boolean || value instanceof Byte || value instanceof Character
						|| value instanceof Double || value instanceof Float || value instanceof Integer
						|| value instanceof Long || value instanceof Short || value instanceof String) {
					return value;
				}

				if (value.getClass().getPackage().getName().startsWith("java.")) {
					value = value.toString();
					return value;
				}
			} catch (Exception e) {
			}

			value = null;
		}

		return value;
	}

	/**
	 * Splits a display name (marketResultCode on entry) into two lines, using a rule chosen by
	 * codeOption. vo.type is then reused as the market result code, and vo.code selects the
	 * futures prefixes. It returns a two-element array, or null when the name is not split; vo
	 * must be non-null once both strings are.
	 */
	public static String[] splitStockCode(String marketResultCode, String codeOption, STKItem vo) {
		if (codeOption == null || marketResultCode == null) {
			return null;
		}

		String s[] = new String[2];
		String code = marketResultCode;
		marketResultCode = vo.type;

		// Options 01, 02 and 06 use the width split, and only under the new-law flag.
		if (codeOption.equals("01") || codeOption.equals("02") || codeOption.equals("06")) {
			if ((CommonInfo.isNewLaw)) {
				return AppConfigHelper.splitByWidth(code);
			} else {
				return null;
			}
		} else if (codeOption.equals("03")) {
			// The FOE_F group lists futures prefixes that split after their leading letters.
			Bundle goal = null;

			if (CommonInfo.stateBundle != null) {
				goal = CommonInfo.stateBundle.getBundle("FOE_F");
			}

			// extract is the first run of non-digit characters; it is empty only when the name is
			// all digits.
			boolean isContainNumbers = Pattern.compile(".*\\d+.*").matcher(code).matches();
			Pattern pattern = Pattern.compile("\\D+");
			Matcher m = pattern.matcher(code);
			String extract = "";
			if (m.find()) {
				extract = m.group(0);
			}
			// All-digit names split four plus the next four, so "123456789" gives "1234" and
			// "5678". Four digits or fewer give null.
			if (extract.equals("")) {
				int leng = code.length();
				if (leng >= 8) {
					s[0] = code.substring(0, 4);
					s[1] = code.substring(4, 8);
				} else {
					if (leng > 4) {
						s[0] = code.substring(0, 4);
						s[1] = code.substring(4, code.length());
					} else {
						return null;
					}
				}
			} else if (isContainNumbers && code.contains("/") && code.lastIndexOf("/") >= code.length() - 3
					&& !vo.code.contains("MTX")) {
				// When a '/' sits in the last three characters, the split falls two characters
				// before it, so "ABC10/12" gives "ABC" and "10/12". MTX codes skip this rule.
				int index = (code.lastIndexOf("/") - 2);

				if (index > -1) {
					s[0] = code.substring(0, index);
					s[1] = code.substring(index, code.length());
				} else {
					return null;
				}
			} else {
				if (code.lastIndexOf(extract) > -1) {
					if (isContainNumbers) {
						// For names containing "期", the split falls after the last character that
						// is neither a digit nor '/'. For example "XX期1203" gives "XX期" and
						// "1203"; when the name ends with such a character, the last two
						// characters go to line two.
						if (code.indexOf("期") >= 0) {
							boolean isFound = false;
							int i;

							for (i = code.length() - 1; i >= 0; i--) {
								char c = code.charAt(i);

								if (!Character.isDigit(c) && c != '/') {
									isFound = true;
									break;
								}
							}

							if (isFound) {
								if (i >= 0 && i != code.length() - 1) {
									i += 1;
									s[0] = code.substring(0, i);
									s[1] = code.substring(i, code.length());
								} else {
									s[0] = code.substring(0, code.length() - 2);
									s[1] = code.substring(code.length() - 2, code.length());
								}
							} else {
								s[0] = code.substring(0, code.length() - 2);
								s[1] = code.substring(code.length() - 2, code.length());
							}
						} else {
							// The prefix is the first two letters of vo.code, or three for MTX,
							// skipping a leading '*'.
							String prefix;

							if (vo.code.contains("*")) {
								if (vo.code.contains("*MTX")) {
									prefix = vo.code.substring(1, 4);
								} else {
									prefix = vo.code.substring(1, 3);
								}
							} else {
								if (vo.code.contains("MTX")) {
									prefix = vo.code.substring(0, 3);
								} else {
									prefix = vo.code.substring(0, 2);
								}
							}

							// SP prefixes split at a fixed six characters.
							if (prefix.equals("SP")) {
								s[0] = code.substring(0, 6);
								s[1] = code.substring(6, code.length());
							} else if ((goal != null && goal.containsKey(prefix)) || prefix.equals("MTX")) {
								s[0] = code.substring(0, extract.length());
								s[1] = code.substring(extract.length(), code.length());
							} else if (vo.code.startsWith("*")) {
								s[0] = code.substring(0, extract.length());
								s[1] = code.substring(extract.length(), code.length());
							} else {
								s[0] = code.substring(0, code.length() - 2);
								s[1] = code.substring(code.length() - 2, code.length());
							}
						}
					} else {
						// With no digits, extract is the whole name. Names of eight characters or
						// more split four plus four, or five plus the rest for FF codes that
						// contain '/'; five to seven characters split four plus the rest, and
						// shorter names give null.
						int leng = extract.length();
						if (leng >= 8) {
							if (vo.code.indexOf("FF") > -1 && code.contains("/")) {
								s[0] = code.substring(0, 5);
								s[1] = code.substring(5, leng);
							} else {
								s[0] = code.substring(0, 4);
								s[1] = code.substring(4, 8);
							}
						} else {
							if (leng > 4) {
								s[0] = code.substring(0, 4);
								s[1] = code.substring(4, leng);
							} else {
								return null;
							}
						}
					}
				} else {
					return null;
				}
			}

		} else if (codeOption.equals("04")) {
			// Splits around the last "月" and drops that character, so it appears on neither line.
			int index = code.lastIndexOf("月");

			if (index > -1) {
				s[0] = code.substring(0, index);
				s[1] = code.substring(index + 1, code.length());
			} else {
				return null;
			}
		} else if (codeOption.equals("09")) {
			// Under the new law, a name containing "ETF" with type 05 splits before "ETF"; other
			// names use the width split. Under the old law the four-plus-four rule applies.
			if ((CommonInfo.isNewLaw)) {
				int index = code.indexOf("ETF");
				if (index > -1 && marketResultCode.equals("05")) {
					s[0] = code.substring(0, index);
					s[1] = code.substring(index, code.length());
				} else {
					return AppConfigHelper.splitByWidth(code);
				}
			} else {
				int leng = code.length();
				if (leng >= 8) {
					s[0] = code.substring(0, 4);
					s[1] = code.substring(4, 8);
				} else {
					if (leng > 4) {
						s[0] = code.substring(0, 4);
						s[1] = code.substring(4, leng);
					} else {
						return null;
					}
				}

			}
		} else if (codeOption.equals("05")) {
			// Option 05 depends on type: 01 uses the width split (new law only), 02 splits before
			// '(' (new law only), 04 splits before the last "ADR" or else four plus four, and any
			// other type uses the width split or four plus four.
			if (marketResultCode != null && marketResultCode.equals("01")) {
				if ((CommonInfo.isNewLaw)) {
					return AppConfigHelper.splitByWidth(code);
				} else {
					return null;
				}
			} else if (marketResultCode != null && marketResultCode.equals("02")) {
				if ((CommonInfo.isNewLaw) && code.contains("(")) {
					int index = code.indexOf("(");
					s[0] = code.substring(0, index);
					s[1] = code.substring(index, code.length());
				} else {
					return null;
				}
			} else if (marketResultCode != null && marketResultCode.equals("04")) {
				int index = code.lastIndexOf("ADR");
				int leng = code.length();

				if (index > -1) {
					s[0] = code.substring(0, index);
					s[1] = code.substring(index, leng);
				} else if (leng >= 8) {
					s[0] = code.substring(0, 4);
					s[1] = code.substring(4, 8);
				} else if (leng > 4) {
					s[0] = code.substring(0, 4);
					s[1] = code.substring(4, leng);
				} else {
					return null;
				}
			} else {
				if ((CommonInfo.isNewLaw)) {
					return AppConfigHelper.splitByWidth(code);
				} else {
					int leng = code.length();
					if (leng >= 8) {
						s[0] = code.substring(0, 4);
						s[1] = code.substring(4, 8);
					} else {
						if (leng > 4) {
							s[0] = code.substring(0, 4);
							s[1] = code.substring(4, leng);
						} else {
							return null;
						}
					}

				}
			}
		} else if (codeOption.equals("07") || codeOption.equals("08")) {
			if (marketResultCode != null && marketResultCode.equals("01")) {
				// Bond names split right after the last "債" or "债", which stays on line one.
				if (code.lastIndexOf("債") > -1 || code.lastIndexOf("债") > -1) {
					String name = "債";
					if (code.lastIndexOf("債") == -1) {
						name = "债";
					}
					int index = code.lastIndexOf(name) + 1;
					s[0] = code.substring(0, index);
					s[1] = code.substring(index, code.length());
				} else {
					if ((CommonInfo.isNewLaw)) {

						// Next the name is split after "國開" or "国开", and otherwise by width.
						String s2 = "國開";
						if (code.lastIndexOf("國開") == -1) {
							s2 = "国开";
						}
						int index = code.lastIndexOf(s2);
						if (index > -1) {
							s[0] = code.substring(0, index + 2);
							s[1] = code.substring(index + 2, code.length());
						} else {
							return AppConfigHelper.splitByWidth(code);
						}
					} else {
						return null;
					}
				}
			} else if (marketResultCode != null
					&& (marketResultCode.equals("02") || marketResultCode.equals("03"))) {
				// Types 02 and 03 split before the last "ETF"; without it, the new law uses the
				// width split and the old law uses the digit-run rule below.
				int index = code.lastIndexOf("ETF");
				if (index != -1) {
					s[0] = code.substring(0, index);
					s[1] = code.substring(index, code.length());
				} else {
					if ((CommonInfo.isNewLaw)) {
						return AppConfigHelper.splitByWidth(code);
					} else {
						int leng = code.length();
						if (leng >= 8) {
							if (AppConfigHelper.isDigitsOnly(code.substring(3, 4))) {
								int returnIndex = 4;
								// The scan starts at index 4 and stops at the first non-digit, and
								// the split goes there. The result is null when only one character
								// would be left for line two.
								for (int i = 4; i < leng; i++) {
									if (i + 1 >= leng) {
										if (AppConfigHelper.isDigitsOnly(code)) {
											continue;
										} else {
											returnIndex = i;
											break;
										}
									} else if (AppConfigHelper.isDigitsOnly(code.substring(i, i + 1))) {
										continue;
									} else {
										returnIndex = i;
										break;
									}
								}
								if (returnIndex + 1 == leng) {
									return null;
								}
								s[0] = code.substring(0, returnIndex);
								s[1] = code.substring(returnIndex, leng);
							} else {
								s[0] = code.substring(0, 4);
								s[1] = code.substring(4, 8);
							}
						} else {
							if (leng > 4) {
								if (AppConfigHelper.isDigitsOnly(code.substring(4, 5))) {
									int returnIndex = 4;
									for (int i = 4; i < leng; i++) {
										if (i + 1 >= leng) {
											if (AppConfigHelper.isDigitsOnly(code)) {
												continue;
											} else {
												returnIndex = i;
												break;
											}
										} else if (AppConfigHelper.isDigitsOnly(code.substring(i, i + 1))) {
											continue;
										} else {
											returnIndex = i;
											break;
										}
									}
									if (returnIndex + 1 == leng) {
										return null;
									}
									s[0] = code.substring(0, returnIndex);
									s[1] = code.substring(returnIndex, leng);
								} else {
									s[0] = code.substring(0, 4);
									s[1] = code.substring(4, leng);
								}
							} else {
								return null;
							}
						}
					}
				}
			} else if (marketResultCode != null && marketResultCode.equals("ZZ")) {
				// Type ZZ is never split.
				return null;
			} else {
				int leng = code.trim().length();
				if (leng >= 8) {
					// Names starting with an ASCII or full-width star keep five characters on line
					// one, so the star does not use up one of the four.
					if (code.indexOf("*") == 0 || code.indexOf("＊") == 0) {
						if (leng >= 9) {
							s[0] = code.substring(0, 5);
							s[1] = code.substring(5, 9);
						} else {
							s[0] = code.substring(0, 5);
							s[1] = code.substring(5, leng);
						}
					} else {
						// When index 4 is a digit, the digit run joins line one; for example
						// "ABCD12XY" gives "ABCD12" and "XY". Otherwise the split is four plus
						// four.
						if (AppConfigHelper.isDigitsOnly(code.substring(4, 5))) {
							int returnIndex = 4;
							for (int i = 4; i < leng; i++) {
								if (i + 1 >= leng) {
									if (AppConfigHelper.isDigitsOnly(code)) {
										continue;
									} else {
										returnIndex = i;
										break;
									}
								} else if (AppConfigHelper.isDigitsOnly(code.substring(i, i + 1))) {
									continue;
								} else {
									returnIndex = i;
									break;
								}
							}
							if (returnIndex + 1 == leng) {
								return null;
							}
							s[0] = code.substring(0, returnIndex);
							s[1] = code.substring(returnIndex, leng);
						} else {
							s[0] = code.substring(0, 4);
							s[1] = code.substring(4, 8);
						}
					}
				} else {
					if (leng > 4) {
						if (code.indexOf("*") == 0 || code.indexOf("＊") == 0) {
							if (leng > 5) {
								s[0] = code.substring(0, 5);
								s[1] = code.substring(5, leng);
							} else {
								return null;
							}
						} else {
							if (AppConfigHelper.isDigitsOnly(code.substring(4, 5))) {
								int returnIndex = 4;
								for (int i = 4; i < leng; i++) {
									if (i + 1 >= leng) {
										if (AppConfigHelper.isDigitsOnly(code)) {
											continue;
										} else {
											returnIndex = i;
											break;
										}
									} else if (AppConfigHelper.isDigitsOnly(code.substring(i, i + 1))) {
										continue;
									} else {
										returnIndex = i;
										break;
									}
								}
								if (returnIndex + 1 == leng) {
									return null;
								}
								s[0] = code.substring(0, returnIndex);
								s[1] = code.substring(returnIndex, leng);
							} else {
								s[0] = code.substring(0, 4);
								s[1] = code.substring(4, leng);
							}
						}
					} else {
						return null;
					}
				}
			}
		} else if (codeOption.equals("10")) {
			if ((CommonInfo.isNewLaw)) {
				char[] words = code.toCharArray();
				String confirmWidth = "難";

				int leng = words.length;
				// Under the new law the last four characters are checked. If any of them is wide,
				// .IF codes split at six characters (eight or more needed), .IO codes use the
				// width split, and all other codes give null.
				for (int i = 1; i <= 4; i++) {
					String str = String.valueOf(words[leng - i]);

					byte[] checkAscii = str.getBytes();
					byte[] nchAscii = confirmWidth.getBytes();

					if (checkAscii.length == nchAscii.length) {
						leng = code.length();
						if (vo.code.contains(".IF")) {
							if (leng >= 8) {
								s[0] = code.substring(0, 6);
								s[1] = code.substring(6, leng);
							} else {
								return null;
							}
						} else if (vo.code.contains(".IO")) {
							return AppConfigHelper.splitByWidth(code);
						} else {
							return null;
						}

						return s;
					}
				}

				// When all four are narrow they form line two, so "XYZ2403" gives "XYZ" and
				// "2403".
				s[0] = code.substring(0, code.length() - 4);
				s[1] = code.substring(code.length() - 4, code.length());

				return s;
			} else {
				// Under the old law only .IF codes of eight or more characters split, at six.
				int leng = code.length();
				if (vo.code.contains(".IF")) {
					if (leng >= 8) {
						s[0] = code.substring(0, 6);
						s[1] = code.substring(6, leng);
					} else {
						return null;
					}
				} else {
					return null;
				}
			}
		} else if (codeOption.equals("11") || codeOption.equals("12") || codeOption.equals("13")) {
			return null;
		} else {
			return null;
		}

		return s;
	}

	/**
	 * SHOW_FRACTION set to "N" (any case) turns fractions off; otherwise they are shown only in
	 * show mode 0.
	 */
	public static boolean shouldShowFraction(Context context) {
		String showFraction = getConfig(context).getProperty("SHOW_FRACTION");
		if (showFraction != null && showFraction.equalsIgnoreCase("N")) {
			return false;
		} else {
			return CommonInfo.stockIndex == 0;
		}
	}

	/**
	 * All three checks must pass, and any exception counts as false.
	 */
	public static boolean isFuturesVisible(Context context, String code, String flex) {
		try {
			return shouldShowFraction(context) && isIndexFutures(flex) && isTradable(code);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * True when code appears in the comma list SHOW_TEN_PRICE. Null arguments and type ZZ give
	 * false.
	 */
	public static boolean isTenPriceShown(Context context, String code, String type) {
		if (code == null || type == null) {
			return false;
		}

		if (type.equals("ZZ")) {
			return false;
		}

		String showTenPriceSettings = getConfig(context).getProperty("SHOW_TEN_PRICE");
		String[] settings = showTenPriceSettings.split(",");

		for (String setting : settings) {
			if (setting.equals(code)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Markets 07/08, 09 and 11 to 13 count as delayed unless their realtime flag is null or "1"
	 * (any case); every other market is never delayed.
	 */
	public static boolean isDelayedMarket(String marketCode) {
		boolean isDelayed = true;

		switch (marketCode) {
			case "07":
			case "08":
				if (CommonInfo.realtimeFlag0708 == null || CommonInfo.realtimeFlag0708.equalsIgnoreCase("1")) {
					isDelayed = false;
				}
				break;
			case "09":
				if (CommonInfo.realtimeFlag09 == null || CommonInfo.realtimeFlag09.equalsIgnoreCase("1")) {
					isDelayed = false;
				}
				break;
			case "11":
			case "12":
			case "13":
				if (CommonInfo.realtimeFlag1113 == null || CommonInfo.realtimeFlag1113.equalsIgnoreCase("1")) {
					isDelayed = false;
				}
				break;
			default:
				isDelayed = false;
				break;
		}

		return isDelayed;
	}

	/**
	 * Reads WebSiteUri.lst rows into configProperties with put, skipping comment rows and rows
	 * with an empty or missing value.
	 */
	private static void loadWebSiteUris(Context context) {
		byte[] testBytes = AppConfigHelper.readFileBytes(context, "WebSiteUri.lst");

		if (testBytes != null && testBytes.length > 0) {
			String testString = FileStorage.decodeUtf8Trimmed(testBytes);
			String[] rows = testString.split("\r\n");

			for (int i = 0; i < rows.length; i++) {
				if (rows[i].startsWith("#")) {
					continue;
				}
				String[] temp = rows[i].split("=", 2);
				// Rows are "key=value"; all text after the first '=' is the value.
				if (temp == null || temp.length <= 1 || temp[1].isEmpty()) {
					continue;
				}

				configProperties.put(temp[0], temp[1]);
			}
		}
	}

	/**
	 * Only the "INTERNET" preference can enable speech, and only when some installed activity
	 * handles the speech-recognition intent.
	 */
	public static boolean canRecognizeSpeech(Activity context, String preferenceName) {
		if (preferenceName.equals("INTERNET")) {
			Intent speechIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			PackageManager packageManager = context.getPackageManager();
			List<ResolveInfo> list = packageManager.queryIntentActivities(speechIntent, 0);
			if (list != null && !list.isEmpty()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Applies the lazyConfigPropertiesString preference. Rows starting with {MSG} go to the plugin
	 * string service, and all other rows, with a {INFO} prefix removed, go into configProperties.
	 * Because a non-empty configProperties stops getConfig from loading, this should run after
	 * getConfig has filled it.
	 */
	public static void loadLazyConfig(Context context) {
		EncryptedPreferences prefs = new EncryptedPreferences(context);
		prefs.initDefault();

		final String LAZY_CONFIG_PROPERTIES = "lazyConfigPropertiesString";
		String lazyConfigString = prefs.getString(LAZY_CONFIG_PROPERTIES, "");
		if (TextUtils.isEmpty(lazyConfigString)) {
			return;
		}
		String[] rows = lazyConfigString.split("\r\n");
		StringBuilder msgString = new StringBuilder();
		StringBuilder infoString = new StringBuilder();

		for (int i = 0; i < rows.length; i++) {
			if (TextUtils.isEmpty(rows[i])) {
				continue;
			}
			if (rows[i].startsWith("#")) {
				continue;
			}
			// Rows are regrouped with the system line separator and split on it again, so each row
			// is handled separately below.
			if (rows[i].startsWith("{MSG}")) {
				msgString.append(rows[i]);
				msgString.append(System.getProperty("line.separator"));
			} else {
				infoString.append(rows[i]);
				infoString.append(System.getProperty("line.separator"));
			}
		}

		if (!TextUtils.isEmpty(msgString)) {
			String[] msgItems = msgString.toString().split(System.getProperty("line.separator"));
			for (String msgItem : msgItems) {
				if (msgItem.startsWith("{MSG}")) {
					// Removing the five-character {MSG} prefix leaves "key;value"; a row without
					// both parts is logged and skipped.
					msgItem = msgItem.substring(5);
					String[] temp = msgItem.split(";");
					try {
						PluginRegistry.stockService.put(temp[0], temp[1]);
					} catch (Exception e) {
						Log.e("Drateto", "insert or replace message.properties failed : " + msgItem);
						e.printStackTrace();
					}
				}
			}
		}

		if (configProperties != null && !TextUtils.isEmpty(infoString)) {
			String[] infoItems = infoString.toString().split(System.getProperty("line.separator"));
			for (String infoItem : infoItems) {
				// Rows without {INFO} are accepted too, as long as they split into "key;value".
				if (infoItem.startsWith("{INFO}")) {
					infoItem = infoItem.substring(6);
				}
				String[] info = infoItem.split(";");
				try {
					configProperties.setProperty(info[0], info[1]);
				} catch (Exception e) {
					Log.e("Drateto", "insert or replace config.properties failed : " + infoItem);
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * True when any ';'-separated key is a substring of any ','-separated entry; for example
	 * "AB,CD" with "X;C" matches on "CD". A null or blank matchString gives false.
	 */
	public static boolean matchesAnyKeyword(String matchString, String keys) {
		if (matchString != null && !matchString.trim().equals("")) {
			boolean isMatch = false;
			String[] subMatches = keys.split(";");
			String[] allMatches = matchString.split(",");
			for (String subMatch : subMatches) {
				for (String allMatch : allMatches) {
					isMatch = allMatch.contains(subMatch);
					if (isMatch) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 轉換px成dp
	 */
	public static int pxToDp(Context context, float pxValue) {
		// Adding 0.5 before truncating rounds to the nearest dp: 25 px at density 2.0 gives 12.5 +
		// 0.5, which is 13.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 轉換dp成px
	 */
	public static int dpToPx(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Rounds the same way: 10 dp at density 1.5 gives 15.5, which truncates to 15.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Shortens a volume for display. m is the number of digits before any '.', and the unit rules
	 * depend on the stock type. Null, empty or "0" gives "--".
	 */
	public static String formatVolume(String stockType, String volume) {
		if (volume == null || volume.length() == 0 || volume.equals("0")) {
			return "--";
		}
		int m = volume.indexOf(".");
		if (m == -1) {
			m = volume.length();
		}
		// Unit texts come from getMessageProperties, which does not load, so getMessages must have
		// run before this is called.
		Properties prop = getMessageProperties();
		if (stockType.equals("01") || stockType.equals("02") || stockType.equals("03") || stockType.equals("04")
				|| stockType.equals("10") || stockType.equals("05")) {
			// For these types, amounts divide by 10^4 and 10^8 using the MILLION and BILLION
			// texts. "1234567" gives "123" plus MILLION, "123456789" gives "1.23" plus BILLION,
			// "1234567890" gives "12.3" plus BILLION, and fewer than seven digits keep just the
			// integer part.
			if (m < 7) {
				return (volume.contains(".")) ? volume.split("\\.")[0] : volume;
			}
			if (m < 9) {
				return volume.substring(0, m - 4) + prop.getProperty("MILLION");
			}
			if (m < 10) {
				StringBuffer temp = new StringBuffer(volume.substring(0, m - 6));
				temp.insert(temp.length() - 2, ".");
				return temp.append(prop.getProperty("BILLION")).toString();
			}
			if (m < 11) {
				StringBuffer temp = new StringBuffer(volume.substring(0, m - 7));
				temp.insert(temp.length() - 1, ".");
				return temp.append(prop.getProperty("BILLION")).toString();
			}
			return volume.substring(0, m - 8) + prop.getProperty("BILLION");

		}
		if (stockType.equals("06")) {
			// Type 06 keeps decimals only for values under 10^6: three decimals below 100, two
			// below 1000, one below 10000, then trailing zeros and any dot are removed. For
			// example "12.34500" gives "12.345", and "12345.6" gives "12345".
			if (m < 7 && volume.length() > m && !volume.endsWith(".0")) {
				int decimals = volume.length() - m - 1;
				if (m < 3) {
					String trimmed = volume.substring(0, decimals > 3 ? m + 4 : volume.length());
					while (trimmed.endsWith("0") || trimmed.endsWith(".")) {
						trimmed = trimmed.substring(0, trimmed.length() - 1);
					}
					return trimmed;
				}
				if (m < 4) {
					String trimmed = volume.substring(0, decimals > 2 ? m + 3 : volume.length());
					while (trimmed.endsWith("0") || trimmed.endsWith(".")) {
						trimmed = trimmed.substring(0, trimmed.length() - 1);
					}
					return trimmed;
				}
				if (m < 5) {
					String trimmed = volume.substring(0, decimals > 1 ? m + 2 : volume.length());
					while (trimmed.endsWith("0") || trimmed.endsWith(".")) {
						trimmed = trimmed.substring(0, trimmed.length() - 1);
					}
					return trimmed;
				}
				return volume.substring(0, m);
			}
			if (m < 7) {
				if (volume.endsWith(".0")) {
					return volume.substring(0, volume.length() - 2);
				}
				return volume;
			}
			if (m < 9) {
				return volume.substring(0, m - 4) + prop.getProperty("MILLION");
			}
			if (m < 10) {
				StringBuffer temp = new StringBuffer(volume.substring(0, m - 6));
				temp.insert(temp.length() - 2, ".");
				return temp.append(prop.getProperty("BILLION")).toString();
			}
			if (m < 11) {
				StringBuffer temp = new StringBuffer(volume.substring(0, m - 7));
				temp.insert(temp.length() - 1, ".");
				return temp.append(prop.getProperty("BILLION")).toString();
			}
			return volume.substring(0, m - 8) + prop.getProperty("BILLION");
		}
		if (!stockType.equals("05")) {
			// Other types use K, M and B: "12345" gives "12.3K", "123456" gives "123K", "1234567"
			// gives "1.23M", "12345678" gives "12.3M", and "1234567890" gives "1.23B". Fewer than
			// five digits are returned unchanged.
			if (m < 5) {
				return volume;
			}
			if (m < 6) {
				StringBuffer temp = new StringBuffer(volume.substring(0, m - 2));
				temp.insert(temp.length() - 1, ".");
				return temp.append("K").toString();
			}
			if (m < 7) {
				StringBuffer temp = new StringBuffer(volume.substring(0, m - 3));
				return temp.append("K").toString();
			}
			if (m < 8) {
				StringBuffer temp = new StringBuffer(volume.substring(0, m - 4));
				temp.insert(temp.length() - 2, ".");
				return temp.append("M").toString();
			}
			if (m < 9) {
				StringBuffer temp = new StringBuffer(volume.substring(0, m - 5));
				temp.insert(temp.length() - 1, ".");
				return temp.append("M").toString();
			}
			if (m < 10) {
				StringBuffer temp = new StringBuffer(volume.substring(0, m - 6));
				return temp.append("M").toString();
			}
			if (m < 11) {
				StringBuffer temp = new StringBuffer(volume.substring(0, m - 7));
				temp.insert(temp.length() - 2, ".");
				return temp.append("B").toString();
			}
			if (m < 12) {
				StringBuffer temp = new StringBuffer(volume.substring(0, m - 8));
				temp.insert(temp.length() - 1, ".");
				return temp.append("B").toString();
			}
			StringBuffer temp = new StringBuffer(volume.substring(0, m - 9));
			return temp.append("B").toString();
		}
		return volume;
	}

	/**
	 * Extracts a zip archive into res. Each entry's path is res plus the entry name, so res
	 * usually ends with '/'. Entries that resolve outside the base are skipped, and any failure is
	 * swallowed after printing, so partial output can remain.
	 */
	@SuppressWarnings("resource")
	public static void unzip(String data, String res) {
		try {
			File file2 = new File(res);
			if (!(file2).isDirectory()) {
				(file2).mkdirs();
			}
			ZipInputStream Zin = new ZipInputStream(new FileInputStream(data));
			ZipEntry entry;
			try {
				while ((entry = Zin.getNextEntry()) != null) {
					String filename = entry.getName();
					filename = res + filename;
					if (!isInsideFolder(res, new File(filename))) {
						continue;
					}
					if (entry.isDirectory()) {
						File file = new File(filename);
						if (!(file).isDirectory()) {
							(file).mkdirs();
						}
					} else {
						// Parent directories for a file entry are created from the text up to its
						// last '/'.
						File file = new File(filename.substring(0, filename.lastIndexOf("/")));
						if (!(file).exists()) {
							(file).mkdirs();
						}
						FileOutputStream Fout = new FileOutputStream(filename, false);
						try {
							int b;
							// Copies one byte at a time until the entry ends.
							while ((b = Zin.read()) != -1) {
								Fout.write(b);
							}
							Zin.closeEntry();
						} finally {
							Fout.close();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				Zin.close();
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Compares canonical paths, so ".." parts and links are resolved before the prefix check. When
	 * folder does not end with a separator, its parent directory is used as the base; for example,
	 * "/data/x" is checked against "/data/".
	 */
	private static boolean isInsideFolder(String folder, File target) throws IOException {
		File base = new File(folder.length() == 0 ? "." : folder).getCanonicalFile();
		if (folder.length() > 0 && !folder.endsWith("/") && !folder.endsWith(File.separator)) {
			base = base.getParentFile();
			if (base == null) {
				return false;
			}
		}
		String basePath = base.getPath();
		String targetPath = target.getCanonicalPath();
		if (targetPath.equals(basePath)) {
			return true;
		}
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return targetPath.startsWith(prefix);
	}

	/**
	 * Copies a raw resource into a private file of the same content, sizing the buffer from
	 * available().
	 */
	public static void writeRawResource(Context context, String fileName, int resID) {
		InputStream in = context.getResources().openRawResource(resID);
		byte[] t1 = null;
		try {
			t1 = new byte[in.available()];
			in.read(t1);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
		AppConfigHelper.writeFileBytes(context, fileName, t1);
	}

	/**
	 * Hides the soft keyboard for the given view's window, and does nothing when the view is null.
	 */
	public static void hideKeyboardFor(Activity context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/** A size in pixels as the sp a TextView's setTextSize takes (pixels / scaledDensity). */
	public static float pxToSp(Context context, int px) {
		return px / context.getResources().getDisplayMetrics().scaledDensity;
	}

	/**
	 * Uses the window's focused view; without one, nothing is hidden.
	 */
	public static void hideKeyboard(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = activity.getWindow().getCurrentFocus();
		if (view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Also returns early when the input method service is unavailable.
	 */
	public static void hideKeyboardIfFocused(Activity context) {
		InputMethodManager keyboard = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (keyboard == null || context.getCurrentFocus() == null) {
			return;
		}
		keyboard.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), 0);
	}

	/**
	 * Extracts every entry with zip4j, setting the password only for encrypted archives. Every
	 * error is swallowed silently.
	 */
	public static void handleArchive(String zipFileName, String unZipDir, String mPassword) {
		try {
			File file2 = new File(unZipDir);
			if (!(file2).isDirectory()) {
				(file2).mkdirs();
			}

			ZipFile zipHandler = new ZipFile(zipFileName);
			if (zipHandler.isEncrypted()) {
				zipHandler.setPassword(mPassword);
			}
			zipHandler.extractAll(unZipDir);
		} catch (Exception ex) {
		}
	}

	/**
	 * Moves FinanceListMode from a boolean to an int once: true, or a default taken from
	 * SYSTEM_SETTING_DEFAULT_FINANCELISTMODE being "0", becomes 0, and anything else becomes 1.
	 * The config value must parse as an integer.
	 */
	public static void migrateFinanceListMode(Context context) {
		EncryptedPreferences prefs = new EncryptedPreferences(context);
		prefs.initDefault();

		final String FINANCE_LIST_MODE_SWITCH_BOOLEAN_TO_INT = "FinanceListModeSwitchBooleanToInt";
		final String FINANCE_LIST_MODE = "FinanceListMode";

		boolean needSwitchBooleanToInt = prefs.getBoolean3(FINANCE_LIST_MODE_SWITCH_BOOLEAN_TO_INT, true);

		if (needSwitchBooleanToInt) {
			prefs.putBoolean(FINANCE_LIST_MODE_SWITCH_BOOLEAN_TO_INT, false);

			boolean financeListMode = prefs.getBoolean3(FINANCE_LIST_MODE, Integer.parseInt(AppConfigHelper.getConfig(
					context).getProperty("SYSTEM_SETTING_DEFAULT_FINANCELISTMODE")) == 0);

			if (financeListMode) {
				prefs.putInt(FINANCE_LIST_MODE, 0);
				CommonInfo.isFinanceListDefaultMode = true;
			} else {
				prefs.putInt(FINANCE_LIST_MODE, 1);
				CommonInfo.isFinanceListDefaultMode = false;
			}
		}
	}

	/**
	 * Maps a one-character field tag to the matching STKItem field. An unknown tag is logged, and
	 * a null or unknown field value gives "0".
	 */
	public static final String getItemField(STKItem detail, char s) {
		String t = "";
		switch (s) {
			case '0':
				t = detail.code;
				break;
			case '1':
				t = detail.marketType;
				break;
			case '2':
				t = detail.type;
				break;
			case '3':
				t = detail.name;
				break;
			case 'a':
				t = detail.sell;
				break;
			case 'b':
				t = detail.buy;
				break;
			case 'c':
				t = detail.deal;
				break;
			case 'd':
				t = detail.hi;
				break;
			case 'e':
				t = detail.low;
				break;
			case 'f':
				t = detail.volume;
				break;
			case 'g':
				t = detail.yClose;
				break;
			case 'h':
				t = detail.upPrice;
				break;
			case 'i':
				t = detail.downPrice;
				break;
			case 'j':
				t = detail.open;
				break;
			case 'k':
				t = detail.cBuy;
				break;
			case 'l':
				t = detail.cSell;
				break;
			case 'm':
				t = detail.cBVolume;
				break;
			case 'n':
				t = detail.cSVolume;
				break;
			case 'o':
				t = detail.classes;
				break;
			case 'p':
				t = detail.startDay;
				break;
			case 'q':
				t = detail.capital;
				break;
			case 't':
				t = detail.nOffset;
				break;
			case 'u':
				t = detail.reckon;
				break;
			case 'v':
				t = detail.status;
				break;

			case 'y':
				t = detail.buyBestFive;
				break;
			case 'z':
				t = detail.last;
				break;
			case 'B':
				t = detail.error;
				break;
			case 'D':
				t = detail.futureDV;
				break;
			case 'E':
				t = detail.IODishFlag;
				break;
			case 'F':
				t = detail.IOCount;
				break;
			case 'G':
				t = detail.insideVol;
				break;
			case 'K':
				t = String.valueOf(detail.unit);
				break;
			case 'L':
				t = detail.digitFormat;
				break;
			default:
				DebugLog.log("tag miss!!!! :" + s);
				break;
		}
		return (t == null) ? "0" : t;
	}

	/**
	 * Puts a value into jsonObject under name, chosen by its declared class. Arrays are copied
	 * element by element without conversion, simple types are put as is, Bundles are converted
	 * through toJsonValue, and maps use String.valueOf keys. A null array or Bundle, an empty map
	 * and any other class add nothing.
	 */
	public static void putFieldToJson(Object value, Class<?> valueClass, JSONObject jsonObject, String name) {
		if (valueClass.isArray()) {
			if (value != null) {
				int size = Array.getLength(value);
				JSONArray array = new JSONArray();

				for (int i = 0; i < size; i++) {
					array.put(Array.get(value, i));
				}

				try {
					jsonObject.put(name, array);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else if (valueClass.equals(String.class) || valueClass.equals(int.class) ||
				valueClass.equals(float.class) || valueClass.equals(double.class) ||
				valueClass.equals(boolean.class) || valueClass.equals(long.class) ||
				valueClass.equals(Boolean.class)) {
			try {
				jsonObject.put(name, value);
			} catch (Exception e) {

			}
		} else if (valueClass.equals(Bundle.class)) {
			try {
				JSONObject jsonBundle = new JSONObject();
				if (value != null) {
					Bundle bundle = (Bundle) value;
					Set<String> bundleKeys = bundle.keySet();
					Iterator<String> itr = bundleKeys.iterator();

					while (itr.hasNext()) {
						String key = itr.next();
						Object object = bundle.get(key);

						object = toJsonValue(object);

						jsonBundle.put(key, object);
					}

					jsonObject.put(name, jsonBundle);
				}
			} catch (Exception e) {

			}
		} else if (valueClass.equals(Map.class) || valueClass.equals(HashMap.class)) {
			Set keySet = ((Map) value).keySet();
			Object[] keysArray = keySet.toArray();

			if (keySet.size() > 0) {
				JSONObject jsonMap = new JSONObject();
				for (int i = 0; i < keysArray.length; i++) {
					try {
						jsonMap.put(String.valueOf(keysArray[i]), ((Map) value).get(keysArray[i]));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				try {
					jsonObject.put(name, jsonMap);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Checks whether the default menu code list contains "100252"; the key must be configured.
	 */
	public static boolean hasMenuCode100252(Activity context) {
		boolean value = false;
		Properties config = AppConfigHelper.getConfig(context);
		String[] test = config.getProperty("STOCK_DETAIL_FRAME_V1_MENU_CODE").split(",");

		if (test != null) {
			for (String item : test) {
				if (item.equals("100252")) {
					value = true;
					break;
				}
			}
		}

		return value;
	}

	/**
	 * Used for show-mode config "199". A comma list in SYSTEM_SETTING_SWITCH_MODE goes to
	 * applyShowModes, a single value fixes the mode, and a missing key fixes mode 1; the
	 * single-value and missing-key cases store ShowMode.
	 */
	private static void applyShowMode(Context context) {
		if (configProperties.getProperty("SYSTEM_SETTING_SWITCH_MODE") != null) {
			if (configProperties.getProperty("SYSTEM_SETTING_SWITCH_MODE").contains(",")) {
				AppConfigHelper.applyShowModes(context,
						configProperties.getProperty("SYSTEM_SETTING_SWITCH_MODE").split(","));
			} else {
				CommonInfo.showModes = new int[1];
				if (configProperties.getProperty("SYSTEM_SETTING_SWITCH_MODE").equals("0")) {
					CommonInfo.stockIndex = 0;
					CommonInfo.showModes[0] = CommonInfo.stockIndex;
				} else if (configProperties.getProperty("SYSTEM_SETTING_SWITCH_MODE").equals("1")
						|| configProperties.getProperty("SYSTEM_SETTING_SWITCH_MODE").equals("N1")) {
					CommonInfo.stockIndex = 1;
					CommonInfo.showModes[0] = CommonInfo.stockIndex;
					if (configProperties.getProperty("SYSTEM_SETTING_SWITCH_MODE").equals("N1")) {
						CommonInfo.hasNShowMode = true;
					} else {
						CommonInfo.hasNShowMode = false;
					}
				} else if (configProperties.getProperty("SYSTEM_SETTING_SWITCH_MODE").equals("2")) {
					CommonInfo.stockIndex = 2;
					CommonInfo.showModes[0] = CommonInfo.stockIndex;
				} else if (configProperties.getProperty("SYSTEM_SETTING_SWITCH_MODE").equals("3")) {
					CommonInfo.stockIndex = 3;
					CommonInfo.showModes[0] = CommonInfo.stockIndex;
				}
				EncryptedPreferences prefs = new EncryptedPreferences(context);
				prefs.initDefault();
				prefs.putInt("ShowMode", CommonInfo.stockIndex);
			}
		} else {
			CommonInfo.showModes = new int[1];
			CommonInfo.stockIndex = 1;
			CommonInfo.showModes[0] = CommonInfo.stockIndex;
			EncryptedPreferences prefs = new EncryptedPreferences(context);
			prefs.initDefault();
			prefs.putInt("ShowMode", CommonInfo.stockIndex);
		}
	}

	/**
	 * Parses entries such as "0,N1,3" into modes 0, 1 and 3. An 'N' prefix is removed, and it or a
	 * plain "1" sets hasNShowMode. Then stockIndex is chosen from the stored ShowMode.
	 */
	private static void applyShowModes(Context context, String[] split) {
		CommonInfo.showModes = new int[split.length];
		boolean has3 = false;
		CommonInfo.hasNShowMode = false;

		for (int i = 0; i < split.length; i++) {
			if (split[i].indexOf("N") > -1 || split[i].equals("1")) {
				if (split[i].equals("1")) {
					CommonInfo.showModes[i] = Integer.parseInt(split[i]);
				} else {
					CommonInfo.showModes[i] = Integer.parseInt(split[i].substring(split[i].indexOf("N") + 1, split[i].length()));
				}
				CommonInfo.hasNShowMode = true;
			} else {
				CommonInfo.showModes[i] = Integer.parseInt(split[i]);
			}

			if (split[i].contains("3")) {
				has3 = true;
			}
		}

		EncryptedPreferences prefs = new EncryptedPreferences(context);
		prefs.initDefault();

		// When any entry contains '3', the stored mode is used as is; a ClassCastException means
		// it was stored as another type, and it is reset to the first mode.
		if (has3) {
			try {
				CommonInfo.stockIndex = prefs.getInt("ShowMode", CommonInfo.showModes[0]);
			} catch (ClassCastException e) {
				prefs.remove("ShowMode").putInt("ShowMode", CommonInfo.showModes[0]);
				CommonInfo.stockIndex = CommonInfo.showModes[0];
			}
		} else {
			// Without a '3' entry, a stored mode is kept only if it is not 3 and is in the list;
			// otherwise the first mode is used and saved.
			if (prefs.getInt("ShowMode", CommonInfo.showModes[0]) != 3) {
				CommonInfo.stockIndex = prefs.getInt("ShowMode", CommonInfo.showModes[0]);
				for (int j = 0,c=CommonInfo.showModes.length; j < c; j++) {
					if (CommonInfo.stockIndex == CommonInfo.showModes[j]) {
						prefs.putInt("ShowMode", CommonInfo.stockIndex);
						return;
					}
				}
				CommonInfo.stockIndex = CommonInfo.showModes[0];
			} else {
				CommonInfo.stockIndex = CommonInfo.showModes[0];
			}
		}

		prefs.putInt("ShowMode", CommonInfo.stockIndex);
	}

	/**
	 * Puts the code first in the stored recent list, keeping at most 30 entries.
	 */
	public static void recordRecentItem(Context context, String code) {
		EncryptedPreferences prefs = new EncryptedPreferences(context);
		prefs.initDefault();
		String recentCodes = prefs.getString(PrefKeys.RECENT_ITEMS, "");

		if (recentCodes.equals("")) {
			prefs.putString(PrefKeys.RECENT_ITEMS, code);
		} else if (recentCodes.indexOf(",") > -1) {
			// The code is moved to the front with the other entries kept in order, so "A,B,C" with
			// B gives "B,A,C".
			int m = recentCodes.indexOf(code);
			if (m > -1) {
				String codes2[] = recentCodes.split(",");
				String codes[] = null;
				int h = 30;
				if (codes2.length < 30) {
					h = codes2.length;
					codes = new String[h];
				} else {
					codes = new String[30];
				}
				codes[0] = code;
				for (int i = 0, j = 1; i < codes2.length && j < h; i++) {
					if (!codes2[i].equals(code)) {
						codes[j] = codes2[i];
						j++;
					}

				}
				StringBuilder temp = new StringBuilder();
				for (int j = 0; j < h; j++) {
					if (j == h - 1) {
						temp.append(codes[j]);
					} else {
						temp.append(codes[j]);
						temp.append(",");
					}
				}
				String result = temp.toString();
				prefs.putString(PrefKeys.RECENT_ITEMS, result);
			} else {
				// A new code is put in front and the list is capped at 30, so "A,B" with C gives
				// "C,A,B" and, at 30 entries, the last one is dropped.
				String codes2[] = recentCodes.split(",");
				String codes[] = null;
				int h = 30;
				if (codes2.length < 30) {
					h = codes2.length + 1;
					codes = new String[h];
				} else {
					codes = new String[30];
				}
				codes[0] = code;
				for (int i = 0, j = 1, d = h; i < d; i++) {
					if (j < h) {
						codes[j] = codes2[i];
						j++;
					}
				}
				StringBuilder temp = new StringBuilder();
				for (int j = 0; j < h; j++) {
					if (j == h - 1) {
						temp.append(codes[j]);
					} else {
						temp.append(codes[j]);
						temp.append(",");
					}
				}
				String result = temp.toString();
				prefs.putString(PrefKeys.RECENT_ITEMS, result);
			}
		} else {
			// With one stored entry the new code is put in front, unless it is the same code.
			if (!recentCodes.equals(code)) {
				String codes = code + "," + recentCodes;
				prefs.putString(PrefKeys.RECENT_ITEMS, codes);
			}
		}
	}

	// The names the callers use for the file, text and settings helpers above.

	public static Properties getMessageProperties(Context context) {
		return getMessages(context);
	}

	/**
	 * Returns the message properties, not a separate layout set.
	 */
	public static Properties getLayoutProperties(Activity activity) {
		return getMessages(activity);
	}

	public static Properties loadLayoutProperties(Activity activity) {
		return getMessages(activity);
	}

	/**
	 * Returns the config properties despite its name; getProperties below returns the messages.
	 */
	public static Properties getStringProperties(Activity activity) {
		return getConfig(activity);
	}

	public static Properties loadStringProperties(Activity activity) {
		return getConfig(activity);
	}

	public static Properties getProperties(Activity activity) {
		return getMessages(activity);
	}

	public static Properties getConfigProperties(Context context) {
		return getConfig(context);
	}

	public static byte[] readFile(Context context, String fileName) {
		return readFileBytes(context, fileName);
	}

	public static byte[] loadFile(Context context, String fileName) {
		return readFileBytes(context, fileName);
	}

	public static byte[] loadData(Context context, String fileName) {
		return readFileBytes(context, fileName);
	}

	public static byte[] readConfigFile(Context context, String fileName) {
		return readFileBytes(context, fileName);
	}

	public static byte[] W(Context context, String fileName) {
		return readFileBytes(context, fileName);
	}

	/** The bytes of an asset file, or null when it is missing. */
	public static byte[] loadAsset(Context context, String fileName) {
		// Reads the asset in 4096-byte chunks until read returns 0 or less, and returns null if it
		// cannot be opened or read.
		try {
			java.io.InputStream in = context.getAssets().open(fileName);
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toByteArray();
		} catch (IOException e) {
			return null;
		}
	}

	public static boolean writeFile(Context context, String fileName, byte[] contents) {
		return writeFileBytes(context, fileName, contents);
	}

	public static boolean t0(Context context, String fileName, byte[] contents) {
		return writeFileBytes(context, fileName, contents);
	}

	public static boolean writeCacheFile(Context context, String fileName, String text) {
		// Encodes text as UTF-8 before writing it.
		return writeFileBytes(context, fileName, toUtf8Bytes(text));
	}

	public static String readString(byte[] data) {
		return bytesToString(data);
	}

	public static String toText(byte[] data) {
		return bytesToString(data);
	}

	public static String decodeBytes(byte[] data) {
		return bytesToString(data);
	}

	public static String toUtf8String(byte[] data) {
		return bytesToString(data);
	}

	public static String decode(byte[] data) {
		return bytesToString(data);
	}

	public static String r0(byte[] data) {
		return bytesToString(data);
	}

	/** The text of a reply whose content is already text. */
	public static String readString(String content) {
		// Returns the argument unchanged, since the content is already text.
		return content;
	}

	public static String decode(String content) {
		return content;
	}

	public static String decodeContent(String content) {
		return content;
	}

	/** The time margin to the server that login requests carry. */
	public static long getTimeMargin() {
		return CommonInfo.lastUpdate;
	}

	public static long t() {
		return CommonInfo.lastUpdate;
	}

	/** The current server time as yyyyMMddHHmmss. */
	public static String getCurrentDateTime() {
		// formatTimestamp adds this value to the device clock, so the server time acts as an
		// offset here.
		return formatTimestamp(getServerTime());
	}

	public static boolean isItem02Enabled() {
		return isPushItem02Enabled();
	}

	public static String cleanNumber(String number) {
		return normalizeNumber(number);
	}

	/** Whether a price with this denominator is shown as a fraction (a denominator above 1). */
	public static boolean isFraction(String denominator) {
		if (denominator == null || denominator.trim().length() == 0) {
			return false;
		}
		// For example "8" gives true and "1" gives false; text that is not a whole number, after
		// trimming, gives false.
		try {
			return Integer.parseInt(denominator.trim()) > 1;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static boolean P(String denominator) {
		return isFraction(denominator);
	}

	/** Whether a quote unit counts more than one (a unit above 1). */
	public static boolean isMultiUnit(String unit) {
		// Uses the same above-1 test as isFraction.
		return isFraction(unit);
	}

	public static void recordStockCode(Context context, String code) {
		recordRecentItem(context, code);
	}

	public static boolean useSpecialPriceFormat(Context context, STKItem item) {
		return isMarketType10(context, item);
	}

	public static void hideKeyboard(Activity activity, View view) {
		hideKeyboardFor(activity, view);
	}

	public static void handleArchive(String zipFileName, String unZipDir) {
		// A null password is only set when the archive is encrypted, in which case extraction
		// fails and the error is swallowed.
		handleArchive(zipFileName, unZipDir, null);
	}

	public static void tagViews(String title, View view) {
		// Registers the one-shot layout listener; the title is passed through unchanged.
		waitForLayout(title, view);
	}

	public static boolean isViewTagEnabled(Context context) {
		return isLayoutDebugEnabled(context);
	}

	public static boolean isTypeEnabled(Context context, String code, String type) {
		return isTenPriceShown(context, code, type);
	}

	public static boolean shouldShowTenPrice(Context context, String code, String type) {
		return isTenPriceShown(context, code, type);
	}

	public static boolean needFormatDeal(Context context, STKItem item) {
		return useSpecialPriceFormat(context, item);
	}

	public static void hideSoftKeyboard(Activity activity) {
		hideKeyboard(activity);
	}

	public static void tagView(String title, View view) {
		waitForLayout(title, view);
	}

	public static void showSourceInfo(String title, View view) {
		waitForLayout(title, view);
	}

	public static boolean isDebugMode(Context context) {
		return isLayoutDebugEnabled(context);
	}

	public static boolean saveFile(Context context, String fileName, byte[] contents) {
		return writeFileBytes(context, fileName, contents);
	}

	public static String readUtf8(byte[] data) {
		return bytesToString(data);
	}

	public static boolean isSpeechInputEnabled(Activity context, String preferenceName) {
		// Speech is only enabled for the "INTERNET" preference, as in canRecognizeSpeech.
		return canRecognizeSpeech(context, preferenceName);
	}
}
