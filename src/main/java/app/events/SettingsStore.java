/*
 * Holds process-wide app settings and flags as public static fields, and converts all of them to
 * and from a JSONObject by reflection. toJson walks every declared field and hands its name, type
 * and current value to AppConfigHelper.putFieldToJson. fromJson walks the same fields and, for
 * each supported type, reads the value stored under the field's name and assigns it. A field whose
 * key is missing or whose value doesn't fit is skipped and keeps its current value, so a partial
 * JSON object restores only what it contains. Any static field declared here takes part in both
 * conversions under its own name.
 */
package app.events;

import android.os.Bundle;

import com.drateto.function.ObserverRegistry;
import com.drateto.variable.utility.AppConfigHelper;

import java.lang.reflect.Field;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingsStore
{
	/**
	 * A single registry instance; notifier, sharedInstance and registry below all refer to this
	 * same object when the class loads.
	 */
	public static ObserverRegistry helper = new ObserverRegistry();

	public static String privacyUrl = "https://privacy.example/policy.html";
	public static String appIdPrimary = "YOUR_SENDER_ID_1";
	public static String appIdSecondary = "YOUR_SENDER_ID_2";
	public static String defaultMarket = "01";
	public static String defaultCode = "";
	public static String defaultAccount = "";
	public static String defaultBranch = "";
	public static String accountId;
	public static String region;
	public static String language;
	public static String serverName;
	public static String serverUrl;
	public static String theme;
	public static String lastUser;
	public static String lastLogin;
	public static String pendingSymbol = "";

	public static String userToken;
	public static int loginAttempts;

	public static String sortOrder = "1";
	public static String errorMessage = "";
	public static boolean autoLogin = false;
	public static boolean showTips = true;

	/**
	 * Null until assigned; fromJson sets it only from a non-empty JSON array.
	 */
	public static String[] favoriteCodes = null;

	public static int launchCount = 0;
	public static int selectedIndex = -1;
	public static int lastResultCode = -1;
	public static int columnMode = 2;
	public static int windowMode = 0;
	public static int refreshInterval = 0;

	/**
	 * Boxed Booleans, which fromJson fills through the same branch as the primitive booleans.
	 */
	public static Boolean hasPendingLogin = false;
	public static Boolean hasSavedKey = false;
	public static Boolean hasNotice = false;

	public static boolean keepScreenOn = false;
	public static boolean isFirstRun = false;
	public static boolean isUpgraded = false;
	public static boolean isCommunity = false;
	public static boolean isNightMode = false;
	public static boolean isTablet = false;
	public static boolean isSharingEnabled = false;
	public static boolean isNewsEnabled = true;
	public static boolean isChartLandscape = false;
	public static boolean isSoundOn = false;
	public static boolean isVibrateOn = false;
	public static boolean isAlertOn = false;
	public static boolean isAutoRefresh = true;

	public static boolean quoteEnabled = false;
	public static boolean tradeEnabled = false;
	public static boolean pushEnabled = false;
	public static boolean loginRequired = false;
	public static boolean offlineMode = false;

	/**
	 * fromJson restores each Bundle as a new Bundle holding only int, string, boolean and
	 * string-array entries.
	 */
	public static Bundle extraOptions = new Bundle();
	public static Bundle extras = new Bundle();

	/**
	 * These aliases are copied from helper when the class loads; reassigning one later does not
	 * change the others.
	 */
	public static ObserverRegistry notifier = helper;
	public static ObserverRegistry sharedInstance = helper;
	public static ObserverRegistry registry = helper;

	public static String stockCode;
	public static String groupId;
	public static String groupListGid;
	public static String stkData;
	public static String eventType;
	public static String marketType;
	public static String pendingStockCode;
	public static String pendingGroupId;
	public static String pendingStockJson;
	public static String pendingCode;
	public static String pendingFunction;
	public static String pendingAction;
	public static String thirdPartyUri;
	public static String fcmRegId;
	public static String registrationId;
	public static String appId;
	public static String storedValue;
	/**
	 * Copied from appIdPrimary and appIdSecondary when the class loads, which works because those
	 * fields are declared above; later changes to them are not reflected here.
	 */
	public static String primarySenderId = appIdPrimary;
	public static String secondarySenderId = appIdSecondary;

	public static int itemPosition;
	public static int pendingStockPosition;
	public static int version = 1;
	public static int layoutVersion = 1;
	public static int menuVersion = 1;
	public static int detailMenuVersion = 1;

	public static boolean BACK_ENABLED = false;
	public static boolean backEnabled = false;
	public static boolean allowBack = false;
	public static boolean secure = false;
	public static boolean canceledOnTouchOutside = true;
	public static boolean dirty = false;
	public static boolean testServerEnabled = false;
	public static boolean nginxTestEnabled = false;
	public static boolean showPushSwitch = true;
	public static boolean skipLoginAfterAuthorize = false;
	public static boolean enableNameToggle = false;
	public static boolean isReauthorize = false;
	public static boolean isSearchShowing = false;
	public static boolean inWebPage = false;
	public static boolean showHtmlPage = false;
	public static boolean returnToCaller = false;
	public static boolean changeNumberMode = false;
	public static boolean mobileAuthorizeFlag = false;
	public static boolean flowActive = false;
	public static boolean pendingFingerLogin = false;
	public static boolean pendingFinanceList = false;
	public static boolean pendingGroupEdit = false;
	public static boolean pendingPersonalMessage = false;
	public static boolean pendingRestart = false;
	public static boolean pendingSecuritiesCheck = false;
	public static boolean pendingStockActions = false;
	public static boolean pendingStockList = false;
	public static boolean pendingStockPopup = false;
	public static boolean pendingDetailOpen = false;

	public static Boolean addCustomFlag = false;
	public static Boolean groupFlag = false;
	public static Boolean newDetailFlag = false;

	public static JSONObject toJson()
	{
		JSONObject json = new JSONObject();
		// getDeclaredFields returns fields in no set order, so key order can vary between runs;
		// every field, the ObserverRegistry ones included, is passed on.
		Field[] fields = SettingsStore.class.getDeclaredFields();
		for (int i = 0; i < fields.length; i++)
		{
			Field field = fields[i];
			try
			{
				// field.get(null) reads the static value; how each type is written is left to
				// putFieldToJson.
				AppConfigHelper.putFieldToJson(field.get(null), field.getType(), json, field.getName());
			}
			catch (IllegalAccessException e)
			{
				// A field that can't be read is logged and left out, and the remaining fields are
				// still written.
				e.printStackTrace();
			}
		}

		return json;
	}

	public static void fromJson(JSONObject json)
	{
		// Each field is matched to the JSON key of the same name; types with no branch below, such
		// as ObserverRegistry, are never restored.
		Field[] fields = SettingsStore.class.getDeclaredFields();
		for (int i = 0; i < fields.length; i++)
		{
			Field field = fields[i];
			String name = field.getName();
			Class<?> type = field.getType();

			// Only String[], int[] and long[] arrays are rebuilt, chosen by simple type name;
			// favoriteCodes is the String[] case here.
			if (type.isArray())
			{
				try
				{
					JSONArray jsonArray = json.getJSONArray(name);
					field.setAccessible(true);
					// An empty array leaves the field unchanged. A missing key, or an element that
					// can't be read, throws into the silent catch, and the field is also left
					// unchanged because it is set only after the loop.
					if ((jsonArray != null) && (jsonArray.length() > 0))
					{
						field.setAccessible(true);
						if (type.getSimpleName().equals("String[]"))
						{
							String[] tempData = new String[jsonArray.length()];
							for (int j = 0; j < jsonArray.length(); j++)
								tempData[j] = jsonArray.getString(j);
							field.set(null, tempData);
						}
						else if (type.getSimpleName().equals("int[]"))
						{
							int[] tempData = new int[jsonArray.length()];
							for (int j = 0; j < jsonArray.length(); j++)
								tempData[j] = jsonArray.getInt(j);
							field.set(null, tempData);
						}
						else if (type.getSimpleName().equals("long[]"))
						{
							long[] tempData = new long[jsonArray.length()];
							for (int j = 0; j < jsonArray.length(); j++)
								tempData[j] = jsonArray.getLong(j);
							field.set(null, tempData);
						}
					}
				}
				catch (Exception e)
				{
				}
			}
			else if (type.equals(String.class))
			{
				// Long fields match none of these branches and are never restored.
				try
				{
					// A missing or mismatched key throws an exception that the catch swallows, and
					// the same holds for every scalar branch below, so the field keeps its current
					// value.
					field.set(null, json.getString(name));
				}
				catch (Exception e)
				{
				}
			}
			else if (type.equals(int.class))
			{
				try
				{
					field.setInt(null, json.getInt(name));
				}
				catch (Exception e)
				{
				}
			}
			else if (type.equals(float.class))
			{
				try
				{
					// A float field is read as a double and narrowed, so 0.1 becomes the nearest
					// float.
					field.setFloat(null, (float) json.getDouble(name));
				}
				catch (Exception e)
				{
				}
			}
			else if (type.equals(double.class))
			{
				try
				{
					field.setDouble(null, json.getDouble(name));
				}
				catch (Exception e)
				{
				}
			}
			else if (type.equals(boolean.class) || type.equals(Boolean.class))
			{
				try
				{
					// Boolean.valueOf serves both primitive and boxed fields, because reflection
					// unboxes the value for a boolean field.
					field.set(null, Boolean.valueOf(json.getBoolean(name)));
				}
				catch (Exception e)
				{
				}
			}
			else if (type.equals(Bundle.class))
			{
				try
				{
					// The Bundle is rebuilt from scratch, not merged into the current one.
					JSONObject jsonObject = json.getJSONObject(name);
					Bundle bundle = new Bundle();
					Iterator<String> keys = jsonObject.keys();
					while (keys.hasNext())
					{
						String key = keys.next();
						Object value = jsonObject.get(key);
						// Only Integer, String, Boolean and JSONArray values are copied; any other
						// value, such as 1.5 parsed as a Double, is dropped without error.
						if ((value instanceof Integer))
							bundle.putInt(key, ((Integer) value).intValue());
						else if ((value instanceof String))
							bundle.putString(key, (String) value);
						else if ((value instanceof Boolean))
							bundle.putBoolean(key, ((Boolean) value).booleanValue());
						else if ((value instanceof JSONArray))
						{
							// Array elements are read as strings and stored as a string array.
							JSONArray array = (JSONArray) value;
							String[] strings = new String[array.length()];
							for (int j = 0; j < array.length(); j++)
								strings[j] = array.getString(j);
							bundle.putStringArray(key, strings);
						}
					}
					// The field is replaced only after every key has been copied, so a failure
					// midway leaves the old Bundle in place.
					field.set(null, bundle);
				}
				catch (Exception e)
				{
				}
			}
		}
	}
}
