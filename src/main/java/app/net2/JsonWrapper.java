/*
 * Null-tolerant helpers over org.json: lookups return null instead of throwing JSONException. An
 * instance wraps a single object, possibly null, taken from an object or an array slot.
 */
package app.net2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonWrapper {
	private JSONObject json = null;
	
	public JsonWrapper(JSONArray jarray, int idx) {
		json = getObjectAt(jarray, idx);			
	}
	
	public JsonWrapper(JSONObject json) {
		this.json = json;
	}
	
	/**
	 * Normalizes a field that may be an array or a lone object. An array is returned as is, an
	 * object becomes a one-element array, and a missing field gives an empty array.
	 */
	public static JSONArray getArrayOrWrap(JSONObject json, String name) {
		if (json == null) return null;

		JSONArray jarray = json.optJSONArray(name);
		if (jarray == null) {
			jarray = new JSONArray();
			JSONObject jo = json.optJSONObject(name);
			if (jo != null) jarray.put(jo);
		}
		
		return jarray;
	}
	
	/**
	 * Returns null when idx is out of range or that slot is not an object.
	 */
	public static JSONObject getObjectAt(JSONArray array, int idx) {
		try {
			return array.getJSONObject(idx);
		} catch(JSONException je) {
			return null;	
		}
	}
	
	public static JsonWrapper getChild(JSONObject json, String name) {
		try {
			return new JsonWrapper(json.getJSONObject(name));
		} catch (JSONException e) {
			return null;
		}
	}
	
	public static String getStringField(JSONObject json, String name) {
		try {
			return json.getString(name);
		} catch (JSONException e) {
			return null;
		}
	}
	
	public String getString(String name) {
		if (json == null) return null;
		try {
			return json.getString(name);
		} catch (JSONException e) {
			return null;
		}
	}
	
	/**
	 * An empty wrapper prints as "" rather than "null".
	 */
	public String toString() {
		return json != null ? json.toString() : "";
	}
}
