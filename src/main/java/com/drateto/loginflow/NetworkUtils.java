/*
 * Static helpers the login flow uses to check connectivity, unescape XML entities and URL-encode
 * query values. It also holds the callback interfaces for server requests and a debug logger gated
 * by a bit in a static level.
 */
package com.drateto.loginflow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class NetworkUtils {
    /**
     * True only when an active network exists and is available, connected and of type 1.
     */
    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo2(context);
        return info != null
                && true == info.isAvailable()
                && true == info.isConnected()
                && 1 == info.getType();
    }

    /**
     * raw must not be null; each entity is replaced everywhere in the string.
     */
    public static String unescapeXml(String raw) {
        // "&amp;" is replaced after "&lt;" and "&gt;", so "&amp;lt;" becomes "&lt;" and not "<".
        return raw.replaceAll("&lt;", "<")
                .replaceAll("&gt;", ">")
                .replaceAll("&quot;", "\"")
                .replaceAll("&apos;", "'")
                .replaceAll("&amp;", "&");
    }

    /**
     * The active network's type name is upper-cased and looked up in localeMap; the upper-cased
     * name is returned when there is no map or no entry. With no active network the result is
     * "UNKNOW".
     */
    public static String getNetworkTypeName(Context context, Bundle localeMap) {
        NetworkInfo info = getActiveNetworkInfo2(context);
        if (info != null) {
            String typeName = info.getTypeName().toUpperCase();
            if (localeMap == null) {
                return typeName;
            }
            String mapped = localeMap.getString(typeName);
            return mapped == null ? typeName : mapped;
        } else {
            return "UNKNOW";
        }
    }

    /**
     * Returns null when there is no active network, and callers check for that.
     */
    public static NetworkInfo getActiveNetworkInfo2(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService("connectivity");
        return manager.getActiveNetworkInfo();
    }

    /**
     * Null gives "N/A"; otherwise the string is form-encoded as UTF-8, e.g. "a b&c" becomes
     * "a+b%26c".
     */
    public static String urlEncode(String s) {
        if (s == null) {
            return "N/A";
        } else {
            try {
                return URLEncoder.encode(s, "utf-8");
            } catch (UnsupportedEncodingException e) {
                return s;
            }
        }
    }

    /**
     * Checks the active network first and then the network of type 6; any exception is printed and
     * leaves the result false.
     */
    @SuppressLint("MissingPermission")
    public static boolean isNetworkAvailable(Context context) {
        boolean available = false;

        NetworkInfo info;
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService("connectivity");
            if (manager != null) {
                info = manager.getActiveNetworkInfo();
                if (info != null && info.isConnected()) {
                    available = true;
                } else {
                    available = false;
                }
            }

            if (!available) {
                info = manager.getNetworkInfo(6);
                if (info != null && info.isConnected()) {
                    available = true;
                } else {
                    available = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return available;
    }

    public static interface NetworkApi {
        void requestServer(String url, boolean flag, NetworkUtils.LoginCallback callback);

        void requestServerWithTimeout(String url, boolean flag, int timeout, NetworkUtils.LoginCallback callback);

        void requestFile(String first, String second, String third, String fourth);

        void setResultCallback(NetworkUtils.ResultCallback callback);
    }

    public static interface ResultCallback {
        void onResult(String name, byte type, byte[] header, byte[] body);
    }

    /**
     * FlowManagerRDX passes the first argument of onSuccess on as the auth JSON and the second
     * argument of onFailure to showMessage.
     */
    public static interface LoginCallback {
        void onSuccess(String result, byte[] data);

        void onFailure(String error, String message);
    }

    public static class DebugLog {
        private static int logLevel;

        public static void log(String message) {
            logWithThrowable(message, null);
        }

        public static void logWithThrowable(String message, Throwable throwable) {
            // Logs only when bit 2 of logLevel is set, e.g. level 3 logs and level 1 does not.
            // logLevel starts at 0, so nothing is logged before setLogLevel is called.
            if ((logLevel & 2) > 0) {
                Log.d("Drateto", buildLogMessage(message, throwable));
            }

        }

        private static String buildLogMessage(String message, Throwable throwable) {
            if (message == null) {
                message = "";
            }

            // A null message becomes empty, and a throwable's stack trace follows on a new line.
            return throwable == null ? message : message + "\n" + Log.getStackTraceString(throwable);
        }

        public static void setLogLevel(int level) {
            logLevel = level;
        }
    }
}
