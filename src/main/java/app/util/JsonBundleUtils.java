/*
 * Writes one value into a JSONObject under a key, choosing the conversion from the declared class
 * passed in rather than from the value. Arrays become a JSONArray of their elements, String and
 * the listed primitives are put directly, a Bundle becomes a nested object built through
 * toJsonValue, and the three listed map classes become a nested object of String pairs. JSON
 * errors are printed or ignored rather than thrown, and putValue simply forwards to putToJson.
 */
package app.util;

import android.os.Bundle;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonBundleUtils
{

	public static void putToJson(Object value, Class<?> clazz, JSONObject jsonObj, String keyName)
	{
		if (clazz.isArray())
		{//對field-array的行為
			if (null == value)
			{
				return;
			}

			// Two-dimensional String arrays are skipped entirely, so the key is left absent.
			if (value.getClass().getSimpleName().equals("String[][]"))
			{
				return;
			}

			int size = Array.getLength(value);
			JSONArray jArray = new JSONArray();
			for (int i = 0; i < size; i++)
			{
				// Elements are put as they are, without the toJsonValue conversion used for Bundle
				// entries.
				jArray.put(Array.get(value, i));
			}

			try
			{
				jsonObj.put(keyName, jArray);
			}
			catch (JSONException je)
			{
				je.printStackTrace();
				return;
			}
			return;
		}
		else
		{//對primitive type or class的行為
			// Only String and these five primitive classes are written directly; boxed classes
			// such as Integer.class match no branch, so nothing is written.
			if (clazz.equals(String.class) || clazz.equals(int.class) || clazz.equals(float.class)
					|| clazz.equals(double.class) || clazz.equals(boolean.class) || clazz.equals(long.class))
			{
				try
				{
					jsonObj.put(keyName, value);
				}
				catch (Exception e)
				{
					return;
				}
			}
			else if (clazz.equals(Bundle.class))
			{
				try
				{
					JSONObject innerObj = new JSONObject();
					Bundle innerBundle = (Bundle) value;
					Set<String> keys = innerBundle.keySet();
					for (String key : keys)
					{
						Object obj = innerBundle.get(key);
						// Each Bundle entry goes through toJsonValue, so nested arrays,
						// collections and maps are converted recursively, and unsupported types
						// yield null, which JSONObject.put treats as removing the key.
						innerObj.put(key, toJsonValue(obj));
					}
					jsonObj.put(keyName, innerObj);
				}
				catch (Exception e)
				{
					return;
				}
			}
			else if (clazz.equals(HashMap.class) || clazz.equals(Hashtable.class) || clazz.equals(LinkedHashMap.class))
			{
				if (null == value)
				{
					return;
				}

				Map<Object, Object> inMap = (Map<Object, Object>) value;
				Set<Object> kset = inMap.keySet();
				Object[] key = kset.toArray();
				int ksize = kset.size();

				// An empty map writes nothing, not an empty object.
				if (ksize > 0)
				{
					JSONObject innerObj = new JSONObject();
					for (int j = 0; j < key.length; ++j)
					{
						Object mobj = inMap.get(key[j]);
						String kFlag = "";
						if (!(key[j] instanceof String))
						{
							// A single non-String key or value stops the whole method before the
							// nested object is attached, so the key stays absent even when earlier
							// pairs were valid.
							return;
						}
						else
						{
							kFlag = String.valueOf(key[j]);
						}
						if (!(mobj instanceof String))
						{
							return;
						}
						try
						{
							innerObj.put(kFlag, mobj);
						}
						catch (JSONException je)
						{
							je.printStackTrace();
							continue;
						}
					}
					try
					{
						jsonObj.put(keyName, innerObj);
					}
					catch (JSONException je)
					{
						je.printStackTrace();
					}
				}
			}
		}
	}

	private static Object toJsonValue(Object value)
	{
		if (value == null)
			return JSONObject.NULL;
		else if (value instanceof JSONArray || value instanceof JSONObject)
			return value;
		else if (value.equals(JSONObject.NULL))
			return value;
		// Conversion order is Collection, then array (converted element by element), then Map,
		// then boxed primitive or String, then any other java.* class as its toString text;
		// anything else, or any exception, yields null.
		try
		{
			if (value instanceof Collection)
				return new JSONArray((Collection) value);
			else if (value.getClass().isArray())
			{
				JSONArray arr = new JSONArray();
				int len = Array.getLength(value);
				for (int j = 0; j < len; ++j)
				{
					arr.put(toJsonValue(Array.get(value, j)));
				}
				return arr;
			}
			else if (value instanceof Map)
				return new JSONObject((Map) value);
			else if (value instanceof Boolean || value instanceof Byte || value instanceof Character
					|| value instanceof Double || value instanceof Float || value instanceof Integer
					|| value instanceof Long || value instanceof Short || value instanceof String)
				return value;
			else if (value.getClass().getPackage().getName().startsWith("java."))
				return value.toString();
		}
		catch (Exception ignored)
		{
		}
		return null;
	}

	/** Same as putToJson. */
	public static void putValue(Object value, Class<?> clazz, JSONObject jsonObj, String keyName) {
		putToJson(value, clazz, jsonObj, keyName);
	}
}
