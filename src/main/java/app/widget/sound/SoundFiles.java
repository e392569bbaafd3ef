/*
 * Loads message text, a character-to-sound map and bundled sound files from the app's private file
 * storage. loadMessages parses MSG.txt lines of the form key;value into a cached Properties.
 * loadSoundMap parses soundWidget.map, a JSON array of word and name objects, into
 * PageHelper.charMap, then calls initDefaults. initDefaults copies a fixed list of raw resources
 * into private files, guarded by an isSave preference flag. readFile, writeFile and decodeString
 * are the shared byte and text helpers; they turn failures into null, false or an empty string
 * instead of throwing.
 */
package app.widget.sound;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.prefs2.EncryptedPreferences;

import common.RawResources;

import widget2.PageHelper;

public class SoundFiles {

	private static boolean debug = false;
	/**
	 * A lazily filled cache shared by all callers of loadMessages.
	 */
	private static Properties properties;

	private static final String LOG_TAG = "a";

	@SuppressLint("NewApi")
	public static synchronized Properties loadMessages(Context context) {

		// The file is reloaded while the cache is null or empty, so a missing or unreadable
		// MSG.txt is tried again on the next call. An empty Properties is still returned in that
		// case.
		if (properties == null || properties.size() <= 0) {
			if (properties == null) {
				properties = new Properties();
			}

			byte[] data = readFile(context, "MSG.txt");

			if (data != null) {
				String msgText = decodeToString(data);
				// Only CRLF separates entries. A file using bare newlines is read as one line, and
				// that line is kept only if it contains exactly one semicolon.
				String[] lines = msgText.split("\r\n");

				for (int i = 0; i < lines.length; i++) {

					String[] parts = lines[i].split(";");
					// A line with no semicolon, or with more than one, is skipped. For a duplicate
					// key, the later line wins.
					if (parts.length == 2) {
						properties.setProperty(parts[0], parts[1]);
					}
				}
			}
		}

		return properties;
	}

	/**
	 * The whole file is read with one read call sized by available(). A missing file, an I/O
	 * error, or a NullPointerException such as from a null context all yield null.
	 */
	public static byte[] readFile(Context context, String fileName) {

		try {
			FileInputStream fis = context.openFileInput(fileName);
			int size = fis.available();
			byte[] np = new byte[size];
			fis.read(np);
			fis.close();
			return np;
		} catch (IOException e) {
			return null;
		} catch (NullPointerException e) {
			return null;
		}
	}
	public static void initDefaults(Context context){
		EncryptedPreferences sp = new EncryptedPreferences(context);
		sp.initDefault();
		// Once isSave is true, the copying below is skipped on every later call.
		if (!sp.getBoolean3("isSave", false)) {
			// keys and values are parallel arrays: keys[i] is the private file name for raw
			// resource values[i]. Both lists must keep the same order, and values must be at least
			// as long as keys.
			String [] keys= {"0","10","1027","1260","1261","1262","1263","1264","1265",
					"1266","1267","1268","1269","1270","1271","1272","1273","1274","1275","1276","1277","1278","1279",
					"1280","1281","1282","1283","1284","1285","154","184","19","20","22","3","338","394","462","5","53","664","689","7","71","82","908",
					"461","16",
					"305",
			        "34",
					"828",
					"57",
					"235",
					"10001","10002","10003","10004","10005",
					"128"
			        };
			int [] values = {RawResources.w0, RawResources.w10, RawResources.w1027,RawResources.w1260, RawResources.w1261, RawResources.w1262, RawResources.w1263,  RawResources.w1264, RawResources.w1265,
					RawResources.w1266, RawResources.w1267, RawResources.w1268, RawResources.w1269, RawResources.w1270, RawResources.w1271,RawResources.w1272,RawResources.w1273, RawResources.w1274,RawResources.w1275,RawResources.w1276,RawResources.w1277,RawResources.w1278, RawResources.w1279,
					RawResources.w1280,RawResources.w1281,RawResources.w1282,RawResources.w1283,RawResources.w1284,RawResources.w1285, RawResources.w154, RawResources.w184, RawResources.w19, RawResources.w20, RawResources.w22, RawResources.w3, RawResources.w338, RawResources.w394, RawResources.w462, RawResources.w5, RawResources.w53, RawResources.w664, RawResources.w689, RawResources.w7, RawResources.w71, RawResources.w82, RawResources.w908,
					RawResources.w461,
					RawResources.w16,
					RawResources.w305,
			        RawResources.w34,
					RawResources.w828,
					RawResources.w57,
					RawResources.w235,
					RawResources.w10001, RawResources.w10002,RawResources.w10003,  RawResources.w10004,  RawResources.w10005,
					RawResources.w128
			        };

			for (int i = 0; i < keys.length; i += 1) {
				copyRawResource(context,keys[i], values[i]);
			}
			// Set after the loop whatever each copy's outcome, because copyRawResource does not
			// report failure.
			sp.putBoolean("isSave", true);
		}
	}

	public static void loadSoundMap(Context context) {
		byte[] data = readFile(context, "soundWidget.map");

		if (data != null) {

			// A non-null charMap means the map was already built, so parsing and initDefaults run
			// only on the first call that finds the file.
			if (PageHelper.charMap == null) {

				String  map = decodeToString(data);
				if (debug) Log.d(LOG_TAG, "  map = "+ map);
				String allString = "";
				JSONArray jsonarray = null;
				try {
					StringBuilder allStringB = new StringBuilder();
					// If the JSON fails to parse, allString stays empty. charMap is then created
					// with no entries, and later calls do not retry.
					jsonarray = new JSONArray(map);
					for (int i = 0; i < jsonarray.length(); i += 1) {
						JSONObject obj = jsonarray.getJSONObject(i);
						// For [{"word":"A","name":"a1"}] this builds "A,a1\n", which the loop
						// below turns into the entry 'A' -> "a1".
						allStringB.append(obj.getString("word") + "," + obj.getString("name") + "\n");
					}
					if (debug) Log.d(LOG_TAG, "  allString.toString() = " + allStringB.toString());
					allString = allStringB.toString();
				} catch (JSONException e) {

					e.printStackTrace();
				}
				String[] lines = allString.split("\n");

				PageHelper.charMap = new HashMap<Character, String>(lines.length);

				for (String m : lines) {
					// Only the first character of word becomes the key. A name containing a comma
					// keeps only its text before that comma.
					String[] parts = m.trim().split(",");
					// skip blank or incomplete entries
					if (parts.length < 2 || parts[0].isEmpty()) {
						continue;
					}
					PageHelper.charMap.put(parts[0].charAt(0), parts[1]);
				}

				initDefaults(context);
			}
		}
	}

	/**
	 * A null array yields null instead of an empty string.
	 */
	public static String decodeToString(byte [] bytes){
		if(bytes == null){
			return null;
		}else{
			return decodeString(bytes, 0, bytes.length);
		}
	}

	public static String decodeString(byte [] bytes, int offset, int byteCount){
		String result = "";

		try{
			// Leading and trailing whitespace is trimmed. An offset or count outside the array
			// raises a RuntimeException, which makes the result empty.
			result = new String(bytes, offset, byteCount, "UTF-8").trim();
		} catch (final UnsupportedEncodingException e) {
			e.printStackTrace();
			result = "";
		} catch (final RuntimeException e) {
			e.printStackTrace();
			result = "";
		}
		return result;
	}

	/**
	 * MODE_PRIVATE replaces any existing file of that name. True is returned only after write,
	 * flush and close all succeed.
	 */
	public static boolean writeFile(Context context, String fileName, byte[] cont) {

		FileOutputStream fos = null;
		try {
			fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			fos.write(cont);
			fos.flush();
			fos.close();
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * The key becomes the private file name that the resource's bytes are written to.
	 */
	public static void copyRawResource(Context context, String key, int rawResourceId) {
		InputStream is = context.getResources().openRawResource(rawResourceId);

		byte[] data = null;

		try {
			// available() is taken as the full resource size, and the resource is read with a
			// single read call.
			int size = is.available();
			data = new byte[size];
			is.read(data);
		} catch (Exception e){
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
		writeFile(context, key, data);
	}
}
