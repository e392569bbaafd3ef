package app.auth;

import android.content.Context;

import app.prefs2.EncryptedPreferences;

import org.json.JSONObject;

/**
 * The phone number that mobile authorization registered, and the token it was registered with.
 * It is kept in the (encrypted) preferences, read back at login (load), saved when the server
 * accepts the number, cleared when the authorization is deleted, and carried across a restart of
 * the activity by toJson / fromJson.
 */
public class PhoneStore {

	private static final String KEY_PHONE = "MOBILE_AUTH_PHONE";
	private static final String KEY_TOKEN = "MOBILE_AUTH_TOKEN";

	public static String phoneNumber = "";
	public static String token = "";

	private PhoneStore() {
	}

	public static String getPhoneNumber() {
		return phoneNumber == null ? "" : phoneNumber;
	}

	public static String getPhone() {
		return getPhoneNumber();
	}

	public static void load(Context context) {
		EncryptedPreferences prefs = new EncryptedPreferences(context);
		prefs.load();
		phoneNumber = prefs.getString(KEY_PHONE, "");
		token = prefs.getString(KEY_TOKEN, "");
	}

	public static void save(Context context, String phone, String authToken) {
		phoneNumber = phone == null ? "" : phone;
		token = authToken == null ? "" : authToken;
		EncryptedPreferences prefs = new EncryptedPreferences(context);
		prefs.load();
		prefs.putString(KEY_PHONE, phoneNumber);
		prefs.putString(KEY_TOKEN, token);
		prefs.commit();
	}

	public static void savePhone(Context context, String phone, String authToken) {
		save(context, phone, authToken);
	}

	public static void clear(Context context) {
		phoneNumber = "";
		token = "";
		EncryptedPreferences prefs = new EncryptedPreferences(context);
		prefs.load();
		prefs.removeKey(KEY_PHONE);
		prefs.removeKey(KEY_TOKEN);
		prefs.commit();
	}

	public static JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("phoneNumber", getPhoneNumber());
			json.put("token", token == null ? "" : token);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	public static void fromJson(JSONObject json) {
		phoneNumber = json.optString("phoneNumber", getPhoneNumber());
		token = json.optString("token", token);
	}
}
