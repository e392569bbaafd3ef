/*
 * Keeps the app's message texts in one static key-to-text table loaded from a raw resource, and
 * returns them with [M0], [M1] and [NL] tags replaced. The table is static, so the singleton and
 * every instance made from a Parcel share it, and it outlives release. Lookups never load the file
 * themselves: the table fills only through loadFile, putMessage or a Parcel, and until then every
 * lookup misses.
 */
package com.drateto.securities.object;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.ca.res.StringIds;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * 管理所有ACC訊息
 */

public class Message implements Parcelable {

    private static volatile Message instance = null;

    public static Message getInstance() {
        if (instance == null) {
            synchronized (Message.class) {
                if (instance == null) {
                    instance = new Message();
                }
            }
        }

        return instance;
    }

    private static java.util.Properties properties = null;

    /**
     * Reads the resource as UTF-8 text; if that charset is refused, Properties.load on the raw
     * stream reads it as ISO 8859-1 instead. Read and close errors are swallowed, so the table may
     * stay partly or wholly empty.
     */
    private static void loadProperties(Context context, int resourceId, java.util.Properties message) {
        InputStream is = context.getResources().openRawResource(resourceId);
        InputStreamReader reader = null;
        try {
            reader = new InputStreamReader(is, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // reader 維持 null，改用原始串流載入
        }
        try {
            if (reader == null) {
                message.load(is);
            } else {
                message.load(reader);
            }
        } catch (IOException e) {
            // 載入失敗時訊息維持未載入
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                // 關閉失敗時忽略
            }
        }
    }

    private Message() {
    }

    /**
     * The pattern matches "[NL" followed by any number of "]", so "a[NL]b" and "a[NL]]b" both give
     * a newline between a and b; the contains check only decides whether to run the replacement.
     */
    private String replaceNewlineTags(String input) {
        if (input.contains("[NL]")) {
            return input.replaceAll("\\[NL\\]*", "\n");
        } else {
            return input;
        }
    }

    public static void init() {
        synchronized (Message.class) {
            if (instance == null) {
                instance = new Message();
            }
        }
    }

    /**
     * Drops only the singleton; the static table stays loaded until clear is called.
     */
    public static void release() {
        synchronized (Message.class) {
            instance = null;
        }
    }

    public void clear() {
        if (properties != null) {
            properties.clear();
        }
    }

    public boolean hasMessage(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        } else {
            return properties != null && properties.containsKey(key);
        }
    }

    public String getMessage(String key) {
        return formatMessage(key, null, null);
    }

    public int describeContents() {
        return 0;
    }

    public String getMessage(String key, String m0) {
        return formatMessage(key, m0, null);
    }

    /**
     * 以 m0、m1 取代訊息中的 [M0]、[M1]；找不到訊息時回傳 key
     */
    public String formatMessage(String key, String m0, String m1) {
        // Example: text "Qty [M0] of [M1][NL]" with m0 "5" and m1 "10" becomes "Qty 5 of 10" plus
        // a newline. A null m0 or m1 leaves its tag as written, and newline tags are replaced only
        // for keys that are found.
        String value = null;
        if (properties != null && properties.get(key) != null) {
            value = properties.get(key).toString();

            if (m0 != null) {
                // The same bracket rule applies to [M0] and [M1]. The arguments are quoted, so
                // any "$" or "\" in m0 or m1 is kept as literal text.
                value = value.replaceAll("\\[M0\\]*", java.util.regex.Matcher.quoteReplacement(m0));
            }

            if (m1 != null) {
                value = value.replaceAll("\\[M1\\]*", java.util.regex.Matcher.quoteReplacement(m1));
            }

            value = replaceNewlineTags(value);
        } else {
            value = key;
        }

        return value;

    }

    /**
     * Unlike formatMessage, a missing key gives defaultStr rather than the key, and [M0]/[M1] tags
     * are left untouched.
     */
    public String getMessageOrDefault(String key, String defaultStr) {
        if (properties != null && properties.get(key) != null) {
            String value = properties.get(key).toString();
            return replaceNewlineTags(value);
        }
        return defaultStr;
    }

    /**
     * 尚未載入訊息時載入預設訊息檔
     */
    protected void ensureLoaded() {
        // An empty table counts as not loaded, so after clear the next putMessage reloads the
        // resource before adding its entry.
        if (properties == null || properties.size() <= 0) {
            loadFile("acc_message.properties");
        }
    }

    public void loadFile(String fileName) {
        // Loads only when the table is empty, so a second call never reloads or merges; the
        // Context comes from ACCInfo's current activity, which must be available.
        if (properties == null || properties.size() <= 0) {
            Context context = ACCInfo.getInstance().getActivity();
            if (properties == null) {
                properties = new java.util.Properties();
            }
            loadProperties(context, StringIds.acc_message, properties);
        }
    }

    public void putMessage(String key, String value) {

        ensureLoaded();

        if (properties != null) {
            properties.put(key, value);
        }
    }

    /**
     * Entries are added to the shared static table rather than a fresh one, so a parcelled key
     * overwrites the same key already loaded and the other keys stay.
     */
    protected Message(Parcel in) {
        if (properties == null) {
            properties = new java.util.Properties();
        }

        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            String key = in.readString();
            String value = in.readString();

            properties.put(key, value);
        }
    }

    /**
     * Every key and value must be a String for these casts; writes the count, then each key
     * followed by its value, the order the Parcel constructor reads.
     */
    public void writeToParcel(Parcel dest, int flags) {
        if (properties != null) {
            dest.writeInt(properties.size());
            for (Map.Entry<Object, Object> entry : properties.entrySet()) {
                dest.writeString((String) entry.getKey());
                dest.writeString((String) entry.getValue());
            }
        }
    }

    public static final Creator<Message> CREATOR = new Creator<Message>() {
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        public Message[] newArray(int size) {
            return new Message[size];
        }
    };
}
