/*
 * Keeps process-wide device and app settings in static fields and converts them to and from a
 * JSONObject by reflection. Some fields are fixed at class initialisation from android.os.Build,
 * while the rest are plain statics written by callers or by fromJson. setDeviceId copies one id
 * into many of these fields and into PhoneInfo and CommonInfo. toJson walks every declared field
 * and hands its value to AppConfigHelper.putFieldToJson. fromJson walks the same fields, reads the
 * key named after each one and converts the value by the field's type.
 */
package com.drateto.variable.object;

import android.os.Build;
import android.os.Bundle;

import java.lang.reflect.Field;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import com.drateto.variable.utility.AppConfigHelper;

public class DeviceConfig {
    /**
     * Read once from android.os.Build when the class initialises; being static final, these cannot
     * be replaced by fromJson.
     */
    public static final String deviceName = Build.DEVICE;
    public static final String deviceModel = Build.MODEL;
    public static final String productName = Build.PRODUCT;
    public static final int sdkVersion = Build.VERSION.SDK_INT;
    public static String setting01;
    public static String setting02;
    public static String setting03;
    public static String setting04;
    public static String setting05;
    public static String setting06;
    public static String setting07;
    public static String setting08;
    public static String setting09;
    public static String setting10;
    public static String setting11;
    public static String setting12;
    public static String setting13;
    public static String setting14;
    /**
     * The only non-final boolean here, so it is the one field fromJson's boolean branch can
     * change.
     */
    public static boolean setting15;
    public static String setting16;
    public static String setting17;
    public static String setting18;
    public static String setting19;
    public static final boolean flag01 = true;
    public static final boolean flag02 = true;
    public static final boolean flag03 = true;
    public static final boolean flag04 = true;
    public static final boolean flag05 = true;

    // The device's own values, under the names the callers read.
    public static final String model = Build.MODEL;
    public static final String phoneModel = Build.MODEL;
    /**
     * Joined at class initialisation: manufacturer M, model X and release R give the string "M X
     * Android R".
     */
    public static final String deviceInfo = Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    public static final String platform = "Android";

    // The unique id of this install (also setting11); setDeviceId sets every name of it.
    public static String imei;
    public static String phoneImei;
    public static String deviceImei;
    public static String deviceId;
    public static String hardwareId;
    public static String hid;
    public static String n;

    // The client IP the login server saw (also setting18).
    public static String ipAddress;

    public static String b;
    public static String deviceSetting;
    public static String noUniqueMsgArg;
    public static String connectionType;
    /**
     * Starts as the empty string, while the other non-final String statics here start as null
     * until something sets them.
     */
    public static String telSupport = "";
    public static String appCode;
    public static String appType;
    public static String brokerCode;
    public static String webViewOption;

    /** Sets the unique id of this install under all its names. */
    public static void setDeviceId(String id) {
        // Writes the same reference into thirteen fields: eleven here, including webViewOption,
        // brokerCode and deviceSetting, plus PhoneInfo.imei and CommonInfo.hid. A null id sets
        // them all to null, and a later call overwrites every one.
        setting11 = id;
        imei = id;
        phoneImei = id;
        deviceImei = id;
        deviceId = id;
        hardwareId = id;
        hid = id;
        n = id;
        webViewOption = id;
        brokerCode = id;
        deviceSetting = id;
        PhoneInfo.imei = id;
        CommonInfo.hid = id;
    }

    /**
     * Builds a fresh JSONObject keyed by field name from every field DeviceConfig declares, static
     * final ones included; getDeclaredFields gives no guaranteed order, so key order may vary.
     */
    public static JSONObject toJson() {
        JSONObject json = new JSONObject();
        Field[] fields = DeviceConfig.class.getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            // A field whose conversion throws is printed and left out, and the loop goes on with
            // the next field.
            try {
                AppConfigHelper.putFieldToJson(field.get(null), field.getType(), json, field.getName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    /**
     * Reads setting[fieldName] for each declared field. Each branch has its own try, so a missing
     * key or a value that cannot be coerced skips only that field and leaves its value as it was.
     * A null setting throws inside every try and so changes nothing. Field.set always throws
     * IllegalAccessException on a static final field, so only the non-final statics can take new
     * values.
     */
    public static void fromJson(JSONObject setting) {
        Field[] fields = DeviceConfig.class.getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            String fieldName = field.getName();
            Class<?> fieldType = field.getType();
            // Arrays are matched by simple type name. Only String[], int[] and long[] are filled;
            // other array types and an empty JSON array leave the field unchanged.
            if (fieldType.isArray()) {
                try {
                    JSONArray array = setting.getJSONArray(fieldName);
                    field.setAccessible(true);
                    if (array != null && array.length() > 0) {
                        field.setAccessible(true);
                        // One element that getString, getInt or getLong cannot convert aborts the
                        // whole array, so the field keeps its old value.
                        if (fieldType.getSimpleName().equals("String[]")) {
                            String[] strArray = new String[array.length()];
                            for (int j = 0; j < array.length(); j++) {
                                strArray[j] = array.getString(j);
                            }
                            field.set(null, strArray);
                        } else if (fieldType.getSimpleName().equals("int[]")) {
                            int[] intArray = new int[array.length()];
                            for (int j = 0; j < array.length(); j++) {
                                intArray[j] = array.getInt(j);
                            }
                            field.set(null, intArray);
                        } else if (fieldType.getSimpleName().equals("long[]")) {
                            long[] longArray = new long[array.length()];
                            for (int j = 0; j < array.length(); j++) {
                                longArray[j] = array.getLong(j);
                            }
                            field.set(null, longArray);
                        }
                    }
                } catch (Exception e) {
                }
            } else if (fieldType.equals(String.class)) {
                try {
                    field.set(null, setting.getString(fieldName));
                } catch (Exception e) {
                }
            } else if (fieldType.equals(int.class)) {
                try {
                    field.setInt(null, setting.getInt(fieldName));
                } catch (Exception e) {
                }
            } else if (fieldType.equals(float.class)) {
                try {
                    // JSON numbers are read as double and narrowed to float here.
                    field.setFloat(null, (float) setting.getDouble(fieldName));
                } catch (Exception e) {
                }
            } else if (fieldType.equals(double.class)) {
                try {
                    field.setDouble(null, setting.getDouble(fieldName));
                } catch (Exception e) {
                }
            } else if (fieldType.equals(boolean.class)) {
                try {
                    field.setBoolean(null, setting.getBoolean(fieldName));
                } catch (Exception e) {
                }
            } else if (fieldType.equals(Bundle.class)) {
                // Only Integer, String, Boolean and JSONArray values are copied into the Bundle.
                // Array elements become strings through getString, and other value kinds, such as
                // Long, Double or nested objects, are skipped.
                try {
                    JSONObject jsonObject = setting.getJSONObject(fieldName);
                    Bundle bundle = new Bundle();
                    Iterator<String> keys = jsonObject.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        Object value = jsonObject.get(key);
                        if (value instanceof Integer) {
                            bundle.putInt(key, (Integer) value);
                        } else if (value instanceof String) {
                            bundle.putString(key, (String) value);
                        } else if (value instanceof Boolean) {
                            bundle.putBoolean(key, (Boolean) value);
                        } else if (value instanceof JSONArray) {
                            JSONArray array = (JSONArray) value;
                            String[] strArray = new String[array.length()];
                            for (int j = 0; j < array.length(); j++) {
                                strArray[j] = array.getString(j);
                            }
                            bundle.putStringArray(key, strArray);
                            field.set(null, bundle);
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
    }
}
