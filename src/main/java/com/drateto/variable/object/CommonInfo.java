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

@SuppressWarnings({"SpellCheckingInspection", "unused", "StringConcatenationInLoop"})
public class CommonInfo implements Serializable {
        // All state is static and process-wide. toJson and fromJson walk every declared field by
        // reflection, so renaming a field changes its JSON key.
        public static int screenWidth = 0;
        private static int orientation = 0;
        private static String accountName = null;
        public static String appVersion;
        private static String sessionId = null;
        public static String serverUrl;
        public static String appPlatform = "";
        private static String platformName = null;
        public static String appChannel;
        public static String clientType = "GPHONE";
        public static String osVersion;
        public static String deviceModel;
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

        public static TelecomCharge telecomCharge;

        public static boolean showVolumeBar = true;
        public static boolean showHistogram = false;
        public static boolean showMacd = false;
        public static boolean showSignal = false;
        public static boolean vip = false;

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
        public static String[] pinnedCodes = null;
        public static String[] recentCodes = null;
        public static String[] favoriteCodes = null;
        public static String[] symbols = null;
        public static int stockIndex = 0;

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
        public static int[] colorList = null;
        public static IFunction functionCallback = null;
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

        public static String accountName() {
                return accountName == null ? "" : accountName;
        }

        public static int screenWidth() {
                return screenWidth;
        }

        public static String serverUrl() {
                return serverUrl == null ? "" : serverUrl;
        }

        // Mode strings compare "1" for level 1 and "2" for level 2; a null mode counts as neither.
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

        // Unlike isHkLevel2 and the similar methods, this calls equalsIgnoreCase on the mode
        // fields directly, so a null mode for a matching market throws NullPointerException. The
        // && operators bind tighter than ||, so each market check pairs with its own mode.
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

        // Has the same logic as isLevel2Stock, with explicit parentheses.
        public static boolean hasLevel2Access(STKItem item) {
                return (STKItem.isHkItem(item) && CommonInfo.hkStockMode.equalsIgnoreCase("2")) ||
                        (STKItem.isUSItem(item) && CommonInfo.usStockMode.equalsIgnoreCase("2")) ||
                        (STKItem.isChinaItem(item) && CommonInfo.chinaStockMode.equalsIgnoreCase("2"));
        }

        // Only keys present in the JSON with a compatible type are applied. A missing key or a bad
        // value is swallowed per field, and the field keeps its current value.
        public static void fromJson(JSONObject jsonObj) {
                // 由於是靜態的結構 使用反射機制先找到所有的屬性欄位,再利用反射機制將值設定回去
                Field[] declaredFields = CommonInfo.class.getDeclaredFields(); // 取得所有靜態的欄位
                // getDeclaredFields also returns private fields. The non-array setters below never
                // call setAccessible, so writing to private fields such as sessionId fails and is
                // silently ignored.
                for (int i = 0; i < declaredFields.length; i++) {
                        Field field = declaredFields[i];
                        String name = field.getName();
                        Class<?> fieldType = field.getType();

                        if (fieldType.isArray()) //陣列的類別
                        {
                                try {
                                        JSONArray jsonArray = jsonObj.getJSONArray(name);
                                        field.setAccessible(true);

                                        // An empty JSON array leaves the field unchanged instead
                                        // of clearing it; only String[], int[] and long[] fields
                                        // are filled.
                                        if (jsonArray != null && jsonArray.length() > 0) {
                                                field.setAccessible(true);

                                                if (fieldType.getSimpleName().equals("String[]")) {
                                                        String[] strArray = new String[jsonArray.length()];

                                                        for (int j = 0; j < jsonArray.length(); j++) {
                                                                // getString converts non-string elements to text, so
                                                                // [1, 2] becomes {"1", "2"}.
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
                        } else if (fieldType.equals(float.class)) { //先當成double處理
                                try {
                                        // JSON numbers are read as double and narrowed, so
                                        // precision beyond float is lost.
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
                                try {
                                        JSONObject charName = null;
                                        charName = jsonObj.getJSONObject(name);
                                        Iterator<String> keys = charName.keys();
                                        // The map is replaced before the entries are read; if a
                                        // value fails, charNameMap is left partly filled.
                                        charNameMap = new HashMap<>();
                                        while (keys.hasNext()) {
                                                String temp = keys.next();
                                                String intType = charName.getString(temp);
                                                // Only the first character of each key is kept, so
                                                // keys sharing a first letter overwrite each other
                                                // and an empty key throws.
                                                charNameMap.put(temp.charAt(0), intType);
                                        }
                                } catch (JSONException e) {
                                        e.printStackTrace();
                                }
                        } else if (fieldType.equals(Bundle.class)) {
                                try {
                                        JSONObject bunObj = jsonObj.getJSONObject(name);
                                        Bundle bundle = new Bundle();
                                        Iterator<String> keys = bunObj.keys();
                                        while (keys.hasNext()) {
                                                String key = keys.next();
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
                                                        // The field is assigned only when an array value is
                                                        // met. A JSON object holding only scalars builds a
                                                        // bundle that is never stored.
                                                        field.set(null, bundle);
                                                }
                                        }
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

        // Each field is serialized by AppConfigHelper under its Java name; a field that fails is
        // skipped, and the rest are still written.
        public static JSONObject toJson() {
                JSONObject jsonObj = new JSONObject();

                // 由於是靜態的結構 使用反射機制先找到所有的屬性欄位,再將值寫入 JSON
                Field[] declaredFields = CommonInfo.class.getDeclaredFields(); // 取得所有靜態的欄位
                for (int i = 0; i < declaredFields.length; i++) {
                        Field field = declaredFields[i];

                        try {
                                Object value = field.get(null);
                                Class<?> fieldType = field.getType();
                                AppConfigHelper.putFieldToJson(value, fieldType, jsonObj, field.getName());
                        } catch (Exception e) {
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

        public static String joinSymbols() {
                // Returns "" for null symbols and for an empty array. For {"A","B"} the result is
                // "A,B", with no trailing comma.
                if (CommonInfo.symbols == null) return "";

                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < CommonInfo.symbols.length; ++i) {
                        builder.append(CommonInfo.symbols[i]);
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

        // Reads appVersion directly, so an unset version gives "G:null" followed by the session
        // id, which becomes "" when null.
        public static String buildKey() {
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
                return authToken == null ? "" : authToken;
        }
}
