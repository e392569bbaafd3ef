/*
 * Holds process-wide settings as public fields with defaults, reached through a lazily created
 * shared instance. The whole object can be sent through a Parcel and put back with setInstance,
 * and reset swaps in a fresh object with every default restored. The Parcel constructor and
 * writeToParcel must list the fields in exactly the same order and with matching read and write
 * calls, or every later value lands in the wrong field.
 */
package com.drateto.securities.object;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class Properties implements Parcelable {

    /**
     * Public and settable, so setInstance and reset change what every later getInstance returns.
     */
    public static Properties instance = null;

    public static Properties getInstance() {
        if (instance == null) {
            synchronized (Properties.class) {
                if (instance == null) {
                    instance = new Properties();
                }
            }
        }

        return instance;
    }

    /**
     * Replaces the instance outright; a reference obtained earlier from getInstance still points
     * at the old settings.
     */
    public static void reset() {
        instance = new Properties();
    }

    /**
     * Null or any other Parcelable type is ignored, so the current settings stay in place.
     */
    public static void setInstance(Parcelable props) {
        if ((props != null)
            && props instanceof Properties) {
            instance = (Properties) props;
        }
    }

    public String token = "";

    public int retryCount = 2;
    public String referer = "";
    public boolean autoLogin = false;
    public boolean showLogo = false;
    public String fileName = "";
    public boolean debugMode = false;
    public String errorCode = "99";
    public boolean enableCache = false;
    public boolean enableSound = true;
    public boolean forceUpdate = false;
    public boolean showProgress = true;
    public boolean offline = false;
    /**
     * The booleans without an initializer start false, as Java defaults fields.
     */
    public boolean syncEnabled;
    public boolean compressed;
    public boolean useHttps;
    public boolean secure = false;
    public boolean needLogin;
    public boolean encrypted;
    public int mode = 1;
    public int timeoutMillis = 30000;
    public boolean retryable = true;
    public boolean verbose = false;
    public boolean legacy;
    public String[] cookies;
    public String url;
    public List<String> history;
    /** The domains the web pages may load, one per line of WebViewTrustDomain.lst (TPLogin). */
    public List<String> webViewTrustDomains;
    public boolean allowRotate = false;
    public boolean allowZoom = false;
    public boolean allowPrint = false;
    public boolean allowShare = false;
    public boolean allowSave = false;
    public boolean allowRefresh = false;
    public boolean allowLandscape = false;
    public boolean hideTitle = false;
    public boolean allowBack = false;
    public boolean allowSearch = false;

    public String[] hosts;

    private Properties() {
    }

    /**
     * Every field is read back here, so the defaults above apply only to objects made by the
     * no-argument constructor. Booleans come through readValue as Boolean objects and are unboxed;
     * hideTitle is read in two slots, matching its two writes.
     */
    private Properties(Parcel in) {
        this();
        autoLogin = (Boolean) in.readValue(Boolean.class.getClassLoader());
        showLogo = (Boolean) in.readValue(Boolean.class.getClassLoader());
        cookies = in.createStringArray();
        useHttps = (Boolean) in.readValue(Boolean.class.getClassLoader());
        hosts = in.createStringArray();
        fileName = in.readString();
        url = in.readString();
        history = in.createStringArrayList();
        token = in.readString();
        debugMode = (Boolean) in.readValue(Boolean.class.getClassLoader());
        errorCode = in.readString();
        enableCache = (Boolean) in.readValue(Boolean.class.getClassLoader());
        needLogin = (Boolean) in.readValue(Boolean.class.getClassLoader());
        retryCount = in.readInt();
        enableSound = (Boolean) in.readValue(Boolean.class.getClassLoader());
        forceUpdate = (Boolean) in.readValue(Boolean.class.getClassLoader());
        showProgress = (Boolean) in.readValue(Boolean.class.getClassLoader());
        offline = (Boolean) in.readValue(Boolean.class.getClassLoader());
        syncEnabled = (Boolean) in.readValue(Boolean.class.getClassLoader());
        compressed = (Boolean) in.readValue(Boolean.class.getClassLoader());
        secure = (Boolean) in.readValue(Boolean.class.getClassLoader());
        mode = in.readInt();
        timeoutMillis = in.readInt();
        encrypted = (Boolean) in.readValue(Boolean.class.getClassLoader());
        retryable = (Boolean) in.readValue(Boolean.class.getClassLoader());
        verbose = (Boolean) in.readValue(Boolean.class.getClassLoader());
        legacy = (Boolean) in.readValue(Boolean.class.getClassLoader());
        allowRotate = (Boolean) in.readValue(Boolean.class.getClassLoader());
        allowZoom = (Boolean) in.readValue(Boolean.class.getClassLoader());
        hideTitle = (Boolean) in.readValue(Boolean.class.getClassLoader());
        allowPrint = (Boolean) in.readValue(Boolean.class.getClassLoader());
        allowShare = (Boolean) in.readValue(Boolean.class.getClassLoader());
        allowSave = (Boolean) in.readValue(Boolean.class.getClassLoader());
        allowRefresh = (Boolean) in.readValue(Boolean.class.getClassLoader());
        allowLandscape = (Boolean) in.readValue(Boolean.class.getClassLoader());
        hideTitle = (Boolean) in.readValue(Boolean.class.getClassLoader());
        allowBack = (Boolean) in.readValue(Boolean.class.getClassLoader());
        allowSearch = (Boolean) in.readValue(Boolean.class.getClassLoader());
        referer = in.readString();
        webViewTrustDomains = in.createStringArrayList();
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The array itself must not be null. Null and empty entries are dropped, e.g. {"a", "", null,
     * "b"} becomes {"a", "b"}; if nothing is left, the previous hosts are kept rather than set to
     * empty.
     */
    public void setHosts(String[] hosts) {
        List<String> l = new ArrayList<String>();
        for (String s : hosts) {
            if (!TextUtils.isEmpty(s)) {
                l.add(s);
            }
        }
        if (!l.isEmpty()) {
            this.hosts = l.toArray(new String[0]);
        }
    }

    /**
     * Each boolean goes through writeValue, which tags its type, so it must be read with
     * readValue; strings, string arrays and lists may be null and come back null.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(autoLogin);
        dest.writeValue(showLogo);
        dest.writeStringArray(cookies);
        dest.writeValue(useHttps);
        dest.writeStringArray(hosts);
        dest.writeString(fileName);
        dest.writeString(url);
        dest.writeStringList(history);
        dest.writeString(token);
        dest.writeValue(debugMode);
        dest.writeString(errorCode);
        dest.writeValue(enableCache);
        dest.writeValue(needLogin);
        dest.writeInt(retryCount);
        dest.writeValue(enableSound);
        dest.writeValue(forceUpdate);
        dest.writeValue(showProgress);
        dest.writeValue(offline);
        dest.writeValue(syncEnabled);
        dest.writeValue(compressed);
        dest.writeValue(secure);
        dest.writeInt(mode);
        dest.writeInt(timeoutMillis);
        dest.writeValue(encrypted);
        dest.writeValue(retryable);
        dest.writeValue(verbose);
        dest.writeValue(legacy);
        dest.writeValue(allowRotate);
        dest.writeValue(allowZoom);
        dest.writeValue(hideTitle);
        dest.writeValue(allowPrint);
        dest.writeValue(allowShare);
        dest.writeValue(allowSave);
        dest.writeValue(allowRefresh);
        dest.writeValue(allowLandscape);
        dest.writeValue(hideTitle);
        dest.writeValue(allowBack);
        dest.writeValue(allowSearch);
        dest.writeString(referer);
        dest.writeStringList(webViewTrustDomains);
    }

    /**
     * Creates each object through the private Parcel constructor, so a parcelled Properties must
     * be handed to setInstance to become the shared one.
     */
    public static final Creator<Properties> CREATOR = new Creator<Properties>() {
        public Properties createFromParcel(Parcel in) {
            return new Properties(in);
        }

        public Properties[] newArray(int size) {
            return new Properties[size];
        }
    };
}
