/*
 * Holds the app's process-wide settings and session state as static fields, with accessors that
 * turn a null string into "" and tests of the per-market stock and quote modes. fromJson walks
 * every declared field by reflection and loads each from the JSON key of the same name, converting
 * by the field's type. toJson walks the same fields and hands each value to
 * AppConfigHelper.putFieldToJson. A key that is missing or cannot be converted leaves its field
 * unchanged, so a partial JSON object updates only what it contains. getInstance returns one
 * shared object, but all state lives in the static fields.
 */
package com.drateto.variable.object;

import android.os.Bundle;

import com.drateto.variable.TelecomCharge;
import com.drateto.variable.utility.AppConfigHelper;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field and method is static, so a serialized CommonInfo object carries none of these
 * settings. The JSON pair fromJson and toJson is what moves them.
 */
@SuppressWarnings({"SpellCheckingInspection", "unused", "StringConcatenationInLoop"})
public class CommonInfo implements Serializable {
        // Returned unchanged by screenWidth() and getScreenWidth(); it is 0 until setScreenWidth
        // runs.
        public static int screenWidth = 0;
        // Private; written by setOrientation and read by orientation() and getOrientation().
        private static int orientation = 0;
        // May be null. accountName() and getAccountName() return "" in that case.
        private static String accountName = null;
        public static String appVersion;
        // Read through sessionId(), which also supplies the tail of buildKey, so a null session
        // adds nothing to the key.
        private static String sessionId = null;
        public static String serverUrl;
        public static String appPlatform = "";
        // Only setPlatformName assigns it by name. toJson and fromJson reach it by reflection like
        // every other declared field.
        private static String platformName = null;
        public static String appChannel;
        public static String clientType = "GPHONE";
        public static String osVersion;
        public static String deviceModel;
        // Stored by setDeviceToken and returned by deviceToken() and getDeviceToken() as "" while
        // null.
        private static String deviceToken = null;
        private static String deviceId = null;

        public static int colorBackgroundAlt = 0xFF171B1E;
        public static int colorPrimaryText = 0xFF270000;

        public static int colorUp = 0xFF002237;
        public static int colorDown = 0xFF1B2F3C;

        public static String region = null;

        public static int backgroundColor = 0xFF000000;
        public static String token;

        public static boolean showAxis = false;

        public static boolean showTimeAxis = false;

        public static boolean showPriceAxis = true;

        public static boolean showPriceLine = false;

        public static boolean showVolume = false;

        public static boolean showVolumeLine = false;

        public static boolean showMa = true;

        // An enum type matches no branch of fromJson, so this field is never loaded from JSON and
        // must be assigned directly.
        public static TelecomCharge telecomCharge;

        public static boolean showVolumeBar = true;
        public static boolean showHistogram = false;
        public static boolean showMacd = false;
        public static boolean showSignal = false;
        public static boolean vip = false;

        // isChinaLevel1 tests for "1", while isChinaLevel2, isLevel2Stock and hasLevel2Access test
        // for "2". The default "0" makes all of them false for China items.
        public static String chinaStockMode = "0";
        public static boolean chinaRealtime = false;

        public static String hkStockMode = "0";
        public static boolean hkRealtime = false;

        public static String usStockMode = "0";
        public static boolean usRealtime = false;

        public static int chartType = 1;

        public static boolean autoRefresh = false;

        public static int refreshInterval;

        public static boolean loggedIn = false;
        public static long lastUpdate = 0;

        public static String exchangeName = "", lastQuery = "";
        // These arrays start null, and fromJson replaces one only with a non-empty JSON array. An
        // empty array in the JSON therefore leaves the earlier value in place.
        public static String[] pinnedCodes = null;
        public static String[] recentCodes = null;
        public static String[] favoriteCodes = null;
        public static String[] symbols = null;
        public static int stockIndex = 0;

        // fromJson rebuilds each of these as a new Bundle holding int, string, boolean and
        // string-array values only.
        public static Bundle stateBundle = null;
        public static Bundle extraBundle = null;

        public static int defaultIndex = -2;
        public static boolean showPinned = true;
        public static boolean showTips = false;

        public static boolean showMarket = true;
        public static boolean showFunds = false;
        public static boolean showForum = false;
        public static boolean showFlag = false;
        public static boolean showNews = false;

        // Shared with the skin mode: setSkinMode and setPageSize write this same field.
        public static int pageSize;

        public static boolean offline = false;
        public static boolean useCache = true;

        private static String authToken = null;

        public static int columnCount = 4;

        public static int timeout;
        public static int maxRetry;
        public static int maxBars;
        public static boolean debugMode = false;
        public static boolean showBorder = false;

        public static String proxyHost;
        public static String proxyPort;
        public static boolean useProxy = false;

        public static String locale;
        public static String userAgent;
        public static String marketName;
        public static String themeName;
        // Loaded by fromJson's int[] branch from a non-empty JSON array of numbers.
        public static int[] colorList = null;
        // Like telecomCharge, its type matches no fromJson branch, so it is set only by direct
        // assignment.
        public static IFunction functionCallback = null;
        // Loaded by fromJson's HashMap branch, which keys each entry by the first character of its
        // JSON key.
        public static HashMap<Character, String> charNameMap = null;
        public static boolean showGrid = false;
        public static boolean showCrosshair = false;
        public static boolean showHeader = false;
        public static boolean showLegend = false;
        public static boolean showDetail = false;
        public static boolean showTooltip = false;
        public static boolean showLimit = false;
        public static boolean showSummary = false;
        public static boolean showRanking = false;
        public static int orientation() {
                return orientation;
        }

        // Returns "" for null, so callers can concatenate or compare it without a null test.
        public static String accountName() {
                return accountName == null ? "" : accountName;
        }

        public static int screenWidth() {
                return screenWidth;
        }

        public static String serverUrl() {
                return serverUrl == null ? "" : serverUrl;
        }

        // An exact, case-sensitive match. A null mode gives false instead of throwing.
        public static boolean isChinaLevel2() {
                if(chinaStockMode != null){
                        return chinaStockMode.equals("2");
                }
                return false;
        }

        public static boolean isChinaLevel1() {
                if(chinaStockMode != null){
                        return chinaStockMode.equals("1");
                }
                return false;
        }

        // && binds tighter than ||, so each market test pairs with its own mode, and a mode is
        // read only when the item belongs to that market. For example, an HK item with hkStockMode
        // "2" returns true whatever the US and China modes are. The result is the same as
        // hasLevel2Access.
        public static boolean isLevel2Stock(STKItem item) {
                return STKItem.isHkItem(item) && CommonInfo.hkStockMode.equalsIgnoreCase("2") ||
                        STKItem.isUSItem(item) && CommonInfo.usStockMode.equalsIgnoreCase("2") ||
                        STKItem.isChinaItem(item) && CommonInfo.chinaStockMode.equalsIgnoreCase("2");
        }

        public static boolean isHkLevel2() {
                if(hkStockMode != null){
                        return hkStockMode.equals("2");
                }
                return false;
        }

        public static boolean isHkLevel1() {
                if(hkStockMode != null){
                        return hkStockMode.equals("1");
                }
                return false;
        }


        // Returns the vip flag as is, false until it is set or loaded.
        public static boolean isVip() {
                return vip == true;
        }

        public static boolean isUsLevel2() {
                if(usStockMode != null){
                        return usStockMode.equals("2");
                }
                return false;
        }

        public static boolean isUsLevel1(){
                if(usStockMode != null){
                        return usStockMode.equals("1");
                }
                return false;
        }

        // The same test as isLevel2Stock, with the grouping spelled out by parentheses.
        public static boolean hasLevel2Access(STKItem item) {
                return (STKItem.isHkItem(item) && CommonInfo.hkStockMode.equalsIgnoreCase("2")) ||
                        (STKItem.isUSItem(item) && CommonInfo.usStockMode.equalsIgnoreCase("2")) ||
                        (STKItem.isChinaItem(item) && CommonInfo.chinaStockMode.equalsIgnoreCase("2"));
        }

        // Every branch catches its own exception, so a missing key or a value of the wrong JSON
        // type skips only that field and the loop continues. Nothing is reset first. Fields whose
        // type matches no branch, such as telecomCharge, functionCallback and instance, are left
        // alone.
        public static void fromJson(JSONObject jsonObj) {
                // 由於是靜態的結構 使用反射機制先找到所有的屬性欄位,再利用反射機制將值設定回去
                Field[] declaredFields = CommonInfo.class.getDeclaredFields(); // 取得所有靜態的欄位
                for (int i = 0; i < declaredFields.length; i++) {
                        Field field = declaredFields[i];
                        String name = field.getName();
                        Class<?> fieldType = field.getType();

                        // Array fields are matched by their runtime array type. Only String[],
                        // int[] and long[] are filled; any other array type passes through
                        // untouched.
                        if (fieldType.isArray()) //陣列的類別
                        {
                                try {
                                        JSONArray jsonArray = jsonObj.getJSONArray(name);
                                        field.setAccessible(true);

                                        // An empty JSON array is ignored, so the existing array,
                                        // for example the one-element showModes, is kept.
                                        if (jsonArray != null && jsonArray.length() > 0) {
                                                field.setAccessible(true);

                                                // Matches on the simple type name, so "String[]"
                                                // here stands for the java.lang.String array type.
                                                if (fieldType.getSimpleName().equals("String[]")) {
                                                        String[] strArray = new String[jsonArray.length()];

                                                        for (int j = 0; j < jsonArray.length(); j++) {
                                                                strArray[j] = jsonArray.getString(j);
                                                        }

                                                        field.set(null, strArray);
                                                } else if (fieldType.getSimpleName().equals("int[]")) {
                                                        int[] intArray = new int[jsonArray.length()];

                                                        for (int j = 0; j < jsonArray.length(); j++) {
                                                                intArray[j] = jsonArray.getInt(j);
                                                        }

                                                        field.set(null, intArray);
                                                } else if (fieldType.getSimpleName().equals("long[]")) {
                                                        long[] longArray = new long[jsonArray.length()];

                                                        for (int j = 0; j < jsonArray.length(); j++) {
                                                                longArray[j] = jsonArray.getLong(j);
                                                        }

                                                        field.set(null, longArray);
                                                }
                                        }
                                } catch (Exception e) {
                                        // do nothing
                                }
                        } else if (fieldType.equals(String.class)) {
                                try {
                                        // A key missing from the JSON throws JSONException here,
                                        // which is swallowed, so the field keeps its current
                                        // value.
                                        field.set(null, jsonObj.getString(name));
                                } catch (Exception e) {
                                        //do nothing
                                }
                        } else if (fieldType.equals(int.class)) {
                                try {
                                        field.setInt(null, jsonObj.getInt(name));
                                } catch (Exception e) {
                                        // do nothing
                                }
                        } else if (fieldType.equals(long.class)) {
                                try {
                                        field.setLong(null, jsonObj.getLong(name));
                                } catch (Exception e) {
                                        // do nothing
                                }
                        } else if (fieldType.equals(float.class)) { //先當成double處理
                                try {
                                        // A JSON value of 2.5 becomes 2.5f. Digits beyond float
                                        // precision are dropped by the cast.
                                        field.setFloat(null, (float) jsonObj.getDouble(name));
                                } catch (Exception e) {
                                        // do nothing
                                }
                        } else if (fieldType.equals(double.class)) {
                                try {
                                        field.setDouble(null, jsonObj.getDouble(name));
                                } catch (Exception e) {
                                        // do nothing
                                }
                        } else if (fieldType.equals(boolean.class)) {
                                try {
                                        field.setBoolean(null, jsonObj.getBoolean(name));
                                } catch (Exception e) {
                                        // do nothing
                                }
                        } else if (fieldType.equals(HashMap.class)) {
                                // Serves both charNameMap and soundMap. A missing key fails at
                                // getJSONObject, before the field is touched.
                                try {
                                        JSONObject charName = null;
                                        charName = jsonObj.getJSONObject(name);
                                        Iterator<String> keys = charName.keys();
                                        // The map is replaced before the entries are read; if a
                                        // value fails, the map field is left partly filled.
                                        HashMap<Character, String> map = new HashMap<>();
                                        field.set(null, map);
                                        while (keys.hasNext()) {
                                                String temp = keys.next();
                                                String intType = charName.getString(temp);
                                                // Only the first character of each key is kept, so
                                                // keys "ab" and "ac" both land on 'a' and the one
                                                // iterated last wins.
                                                map.put(temp.charAt(0), intType);
                                        }
                                } catch (JSONException | IllegalAccessException e) {
                                        // This branch prints the stack trace, while the other
                                        // branches stay silent on failure.
                                        e.printStackTrace();
                                }
                        } else if (fieldType.equals(Bundle.class)) {
                                // Serves both stateBundle and extraBundle.
                                try {
                                        JSONObject bunObj = jsonObj.getJSONObject(name);
                                        Bundle bundle = new Bundle();
                                        Iterator<String> keys = bunObj.keys();
                                        while (keys.hasNext()) {
                                                String key = keys.next();
                                                // Values are sorted by their runtime type. Others,
                                                // such as a number too large for an int, a double, a
                                                // nested object or JSON null, are dropped. For
                                                // example, {"a":1,"b":"x","c":["p","q"]} gives int
                                                // a, string b and string array c.
                                                Object value = bunObj.get(key);
                                                if (value instanceof Integer) {
                                                        bundle.putInt(key, (int) value);
                                                } else if (value instanceof String) {
                                                        bundle.putString(key, (String) value);
                                                } else if (value instanceof Boolean) {
                                                        bundle.putBoolean(key, (boolean) value);
                                                } else if (value instanceof JSONArray) {
                                                        // JSONArray -> String[]
                                                        JSONArray jsonArray = (JSONArray) value;
                                                        String[] strArray = new String[jsonArray.length()];
                                                        for (int j = 0; j < jsonArray.length(); j++) {
                                                                strArray[j] = jsonArray.getString(j);
                                                        }
                                                        bundle.putStringArray(key, strArray);
                                                }
                                        }
                                        // The field is assigned once every value has been read.
                                        field.set(null, bundle);
                                } catch (Exception e) {
                                        // do nothing
                                }
                        }
                }
        }




        public static void setDeviceId(String id) {
                deviceId = id;
        }

        public static void setDeviceToken(String publicKey) {
                deviceToken = publicKey;
        }

        public static void setSymbols(String[] symbols) {
                CommonInfo.symbols = symbols;
        }

        // Visits the same declared fields as fromJson, private ones included. Each value, its
        // declared type and its name go to AppConfigHelper.putFieldToJson.
        public static JSONObject toJson() {
                JSONObject jsonObj = new JSONObject();

                // 由於是靜態的結構 使用反射機制先找到所有的屬性欄位,再將值寫入 JSON
                Field[] declaredFields = CommonInfo.class.getDeclaredFields(); // 取得所有靜態的欄位
                for (int i = 0; i < declaredFields.length; i++) {
                        Field field = declaredFields[i];

                        try {
                                // Static fields need no receiver, hence the null argument.
                                Object value = field.get(null);
                                Class<?> fieldType = field.getType();
                                AppConfigHelper.putFieldToJson(value, fieldType, jsonObj, field.getName());
                        } catch (Exception e) {
                                // A field that fails is reported and skipped, so the remaining
                                // fields are still passed on.
                                e.printStackTrace();
                        }
                }

                return jsonObj;
        }

        public static String deviceId() {
                return deviceId == null ? "" : deviceId;
        }

        public static String deviceToken() {
                return deviceToken == null ? "" : deviceToken;
        }

        public static void setRegion(String region) {
                CommonInfo.region = region;
        }

        public static void setSessionId(String sessionId) {
                CommonInfo.sessionId = sessionId;
        }

        public static String[] getSymbols() {
                return CommonInfo.symbols;
        }

        public static void setPageSize(int size) {
                CommonInfo.pageSize = size;
        }

        /** The skin mode (SkinModes) is kept in pageSize; getPageSize and getSkinMode read it. */
        public static int getPageSize() {
                // For example, setSkinMode(3) followed by getPageSize() or pageSize() returns 3.
                return CommonInfo.pageSize;
        }

        public static int getSkinMode() {
                return CommonInfo.pageSize;
        }

        public static void setSkinMode(int mode) {
                CommonInfo.pageSize = mode;
        }

        // Builds a comma-separated list, for example {"2330","2317"} gives "2330,2317".
        public static String joinSymbols() {
                // A null array gives "". An empty array also ends as "" because the loop never
                // runs.
                if (CommonInfo.symbols == null) return "";

                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < CommonInfo.symbols.length; ++i) {
                        builder.append(CommonInfo.symbols[i]);
                        // No comma follows the last element, so a one-element array gives no
                        // separator. A null element is appended as the text "null" by
                        // StringBuilder.
                        if (i != CommonInfo.symbols.length - 1) {
                                builder.append(",");
                        }
                }
                return builder.toString();
        }

        public static void setOrientation(int orientation) {
                CommonInfo.orientation = orientation;
        }

        public static String region() {
                return region == null ? "" : region;
        }

        public static String appVersion() {
                return appVersion == null ? "" : appVersion;
        }

        public static String buildKey() {
                // appVersion is used raw while the session goes through sessionId(). With
                // appVersion "A1" and a null session the key is "G:A1"; a null appVersion is
                // written as the text "null".
                return "G:" + appVersion + sessionId();
        }

        public static void setPlatformName(String platformName) {
                CommonInfo.platformName = platformName;
        }

        public static String sessionId() {
                return sessionId == null ? "" : sessionId;
        }

        public static void setAccountName(String accountName) {
                CommonInfo.accountName = accountName;
        }

        public static void setScreenWidth(int width) {
                CommonInfo.screenWidth = width;
        }

        public static void setServerUrl(String url) {
                CommonInfo.serverUrl = url;
        }

        public static int pageSize() {
                return CommonInfo.pageSize;
        }

        public static String authToken() {
                // fromJson can fill it from an "authToken" key; while it is null this returns "".
                return authToken == null ? "" : authToken;
        }

        // Settings and state read by the screens; the loaders (AppConfigHelper, LoginManager ...)
        // and fromJson fill them.
        public static String showModeConfig = "";
        public static String nickname = "";
        public static String usQuoteType = "";
        public static String hkQuoteType = "";
        public static String functionPermission = "";
        public static String chinaQuoteType = "";
        public static String usConnectFlag = "";
        public static String hkConnectFlag = "";
        public static String cnConnectFlag = "";
        public static String sdkApiMode = "";
        public static String productCode = "";
        public static String appCode = "";
        public static String loginUrl = "";
        public static String loginAccount = "";
        public static String clientVersion = "";
        public static String prodName = "";
        public static String errorTag = "";
        public static String requestMode = "";
        public static String versionItem2Value = "";
        // These strings and pendingUri have no initializer and start null, unlike the strings
        // above, which start as "".
        public static String realtimeFlag1113;
        public static String realtimeFlag09;
        public static String realtimeFlag0708;
        public static String pendingUri;
        public static int systemType;
        public static int uiType;
        public static int layoutStyle;
        public static int layoutType;
        public static int deviceType;
        public static int uiStyle;
        public static int uiVersion;
        public static int platformMode;
        public static int platformId;
        public static int layoutVersion;
        public static int frameType;
        public static int financeListMode;
        public static int quoteFrameStyle;
        public static int productType;
        public static int layoutMode;
        public static int STQ_STOCK_FRAGMENT_PAGE_SIZE;
        public static int levelType;
        public static int gf_last_goorderpage_type;
        public static int detailMode;
        public static int defAppIndex;
        public static int appMode;
        public static int actionBarStyle;
        public static int state;
        public static boolean isNewLaw;
        public static boolean isMapSupported;
        public static boolean hasNShowMode;
        public static boolean tradeLoggedIn;
        public static boolean useFinishService;
        public static boolean enableOddQuote;
        public static boolean combinedStatusMode;
        public static boolean ttsEnabled;
        public static boolean soundEnabled;
        public static boolean soundAlertActive;
        public static boolean reportPriceOn;
        public static boolean reportPriceSetting;
        public static boolean pushLogEnabled;
        public static boolean nameClickEnabled;
        public static boolean isFinanceListDefaultMode;
        public static boolean enableAssistant;
        public static boolean combinedStatusStyle;
        public static boolean clearStockNameCache;
        public static boolean cacheStockNames;
        public static boolean windowEventEnabled;
        public static boolean voiceOn;
        public static boolean voiceAlertEnabled;
        public static boolean themeColorEnabled;
        public static boolean skinSettingEnabled;
        public static boolean showOddLotProductState;
        public static boolean retryEnabled;
        public static boolean overseasOptionEnabled;
        public static boolean oddLotSupported;
        public static boolean oddLotOrderEnabled;
        public static boolean isViewPagerMode;
        public static boolean isCustomListActive;
        public static boolean interceptRequest;
        public static boolean hornEnabled;
        public static boolean fortest;
        public static boolean fingerprintEnabled;
        public static boolean fingerLoginAllowed;
        public static boolean eventManagerEnabled;
        public static boolean eoFutureOrderEnabled;
        public static boolean enableThemeSetting;
        public static boolean enableSound;
        public static boolean enableOddLotDayTrading;
        public static boolean enableNameColumnAction;
        public static boolean enableFullScreen;
        public static boolean enableFlex;
        public static boolean enableCustomFinance;
        public static boolean disableGroupNameEdit;
        public static boolean disableEditGroupName;
        public static boolean cloudDownloadCTY;
        public static boolean autoOrderButton;
        public static boolean alertSoundEnabled;
        public static boolean rdxMode;
        public static boolean textTelegramMode;
        public static boolean queryMode;
        public static boolean alternateMode;
        public static boolean directMode;
        public static boolean mtkSearch;
        public static boolean v3Menu;
        public static long timeMargin;
        public static int I;
        public static int listMode;
        public static boolean popOnBack;
        public static long serverTime;
        public static long timestamp;
        // Defaults to a single 0. fromJson replaces it only with a non-empty int array.
        public static int[] showModes = new int[] { 0 };
        // Keyed by single characters like charNameMap and loaded by the same fromJson branch.
        public static HashMap<Character, String> soundMap;
        public static String snSuffix = "";
        public static String packageName;
        public static String appKey;
        public static String hid = "";
        public static String clientId = "";
        public static String bankId = "";
        public static String systemName = "";
        public static String language = "";
        // Starts as an empty array rather than null, so getServerFlags never returns null unless a
        // caller assigns null.
        public static String[] serverFlags = new String[0];
        public static String versionItem3Value = "";
        public static String versionItem4Value = "";
        public static String versionItem5Value = "";
        private static CommonInfo instance;

        // synchronized, so two threads making the first call still receive the same object. The
        // object holds no state of its own.
        public static synchronized CommonInfo getInstance() {
                if (instance == null) {
                        instance = new CommonInfo();
                }
                return instance;
        }

        public static void setState(int state) {
                CommonInfo.state = state;
        }

        public static String getSessionId() {
                // The get-prefixed string accessors below delegate to the null-safe ones above, so
                // they also return "" for null.
                return sessionId();
        }

        public static String getAccountName() {
                return accountName();
        }

        public static String getServerUrl() {
                return serverUrl();
        }

        public static int getOrientation() {
                // Same value as orientation().
                return orientation;
        }

        public static int getScreenWidth() {
                return screenWidth;
        }

        public static String getRegion() {
                return region();
        }

        public static String getAppVersion() {
                return appVersion();
        }

        public static String getLanguage() {
                // Returns the field as is. language starts as "", while packageName and appKey
                // below have no initializer and return null until set.
                return language;
        }

        public static String getDeviceId() {
                return deviceId();
        }

        public static String getDeviceToken() {
                return deviceToken();
        }

        public static String getAuthToken() {
                return authToken();
        }

        public static String getPackageName() {
                return packageName;
        }

        public static String getAppKey() {
                return appKey;
        }

        // The product of this app, under the names the callers use.
        public static String getProductCode() {
                return productCode;
        }

        public static String getProductId() {
                // Reads the raw appVersion field, so it can return null where getVersion and the
                // others below return "".
                return appVersion;
        }

        public static String getProdId() {
                return appVersion;
        }

        public static String getHid() {
                return hid;
        }

        // The version sent to the servers with a request, under the names the callers use.
        public static String getVersion() {
                // Each of these version accessors, including getEncoding, getClientInfo and i(),
                // returns appVersion(), which is "" while appVersion is null.
                return appVersion();
        }

        public static String getVersionName() {
                return appVersion();
        }

        public static String getVersionCode() {
                return appVersion();
        }

        public static String getVersionLabel() {
                return appVersion();
        }

        public static String getAppId() {
                return appVersion();
        }

        public static String getEncoding() {
                return appVersion();
        }

        public static String getClientInfo() {
                return appVersion();
        }

        public static String i() {
                return appVersion();
        }

        // The suffix of the serial number (SN) sent after the broker code, under the names the
        // callers use.
        public static String getSerialSuffix() {
                // Each of these returns snSuffix unchanged, "" by default.
                return snSuffix;
        }

        public static String getSerial() {
                return snSuffix;
        }

        public static String getSnSuffix() {
                return snSuffix;
        }

        public static String getDeviceSerial() {
                return snSuffix;
        }

        public static String getDeviceKey() {
                return snSuffix;
        }

        public static String getClientSn() {
                return snSuffix;
        }

        public static String getAppCode() {
                // Reads snSuffix; the appCode field declared above is not consulted.
                return snSuffix;
        }

        public static String j() {
                return snSuffix;
        }

        public static String getPlatformCode() {
                // appPlatform starts as "", so this accessor and getPlatform return "" rather than
                // null by default.
                return appPlatform;
        }

        public static String getPlatform() {
                return appPlatform;
        }

        public static String getClientId() {
                return clientId;
        }

        public static String getChannel() {
                // appChannel has no initializer, so this returns null until the channel is set.
                return appChannel;
        }

        public static String getBankId() {
                return bankId;
        }

        public static String getUserAgent() {
                return userAgent;
        }

        public static String getSystemVersion() {
                return osVersion;
        }

        public static String getSystemName() {
                return systemName;
        }

        public static String[] getServerFlags() {
                // Returns the shared array itself, so changes made to its elements by a caller are
                // seen by every other reader. getSymbols behaves the same way.
                return serverFlags;
        }

        public static String getVersionItem3Value() {
                return versionItem3Value;
        }

        public static String getVersionItem4Value() {
                return versionItem4Value;
        }

        public static String getVersionItem5Value() {
                return versionItem5Value;
        }

        public static boolean isRdxMode() {
                // isRdxMode and useRdxQuery both read rdxMode and always agree.
                return rdxMode;
        }

        public static boolean useRdxQuery() {
                return rdxMode;
        }

        public static boolean isTextTelegramMode() {
                return textTelegramMode;
        }

        public static boolean isQueryMode() {
                return queryMode;
        }

        public static boolean isAlternateMode() {
                return alternateMode;
        }

        public static boolean isDirectMode() {
                return directMode;
        }

        public static boolean isMtkSearch() {
                return mtkSearch;
        }

        public static boolean useV3Menu() {
                return v3Menu;
        }

        // A quote mode of "0" means no quotes of that market, "1" real time and "2" delayed.
        private static boolean hasQuotes(String mode) {
                // Only null and "0" give false; anything else does, even "". For example, the
                // default usQuoteType "" makes hasUsBestFive() true, while "0" makes it false.
                return mode != null && !mode.equals("0");
        }

        public static boolean hasUsBestFive() {
                // Each BestFive test gives the same result as the PriceView test of the same
                // market, since both call hasQuotes on the same field.
                return hasQuotes(usQuoteType);
        }

        public static boolean hasHkBestFive() {
                return hasQuotes(hkQuoteType);
        }

        public static boolean hasChinaBestFive() {
                return hasQuotes(chinaQuoteType);
        }

        public static boolean usesUsPriceView() {
                return hasQuotes(usQuoteType);
        }

        public static boolean usesHkPriceView() {
                return hasQuotes(hkQuoteType);
        }

        public static boolean usesChinaPriceView() {
                return hasQuotes(chinaQuoteType);
        }

        public static boolean isUsDelayed() {
                // Gives the same result as isUsLevel2. Calling equals on the literal makes a null
                // mode yield false.
                return "2".equals(usStockMode);
        }

        public static boolean isHkDelayed() {
                return "2".equals(hkStockMode);
        }

        /** Whether the item's market gives delayed quotes (AppConfigHelper.isDelayedMarket). */
        public static boolean isDelayed(STKItem item) {
                // Short-circuits on a null item or null marketType, so
                // AppConfigHelper.isDelayedMarket is called only with a non-null market type.
                return item != null && item.marketType != null && AppConfigHelper.isDelayedMarket(item.marketType);
        }

        public static boolean isDelayItem(STKItem item) {
                // Same result as isDelayed.
                return isDelayed(item);
        }

        /** Whether the item carries a special tag (a product with its own rules). */
        public static boolean isSpecialItem(STKItem item) {
                // Only null and "" count as no tag; a tag of a single space still makes the item
                // special.
                return item != null && item.specialTag != null && !item.specialTag.isEmpty();
        }

}
