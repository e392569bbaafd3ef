/*
 * Maps ids to URIs, loaded once from the file "WebSiteUri.lst" through FileStorage into a single
 * shared instance. The map is exposed directly through getUris and is passed as a parcel through
 * writeMap and readMap.
 */
package com.drateto.securities.object;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.prefs2.FileStorage;

import java.util.HashMap;
import java.util.Map;

public class WebSiteUriList implements Parcelable {
    public static final Creator<WebSiteUriList> CREATOR = new Creator<WebSiteUriList>() {
        @Override
        public WebSiteUriList createFromParcel(Parcel parcel) {
            return new WebSiteUriList(parcel);
        }

        @Override
        public WebSiteUriList[] newArray(int size) {
            return new WebSiteUriList[size];
        }
    };
    private static WebSiteUriList instance = null;
    private Map<String, String> uris = new HashMap<String, String>();

    private WebSiteUriList() {
    }

    /**
     * Only the first call loads the file, using its context. Later calls ignore the context and
     * return the cached instance, even when the first load found no file and left the map empty.
     */
    public static WebSiteUriList getInstance(Context context) {
        if (instance == null) {
            instance = new WebSiteUriList();
            instance.loadUris(context);
            return instance;
        }
        return instance;
    }

    private void loadUris(Context context) {
        if (uris.isEmpty()) {
            String fileName = "WebSiteUri.lst";
            byte[] fileData = FileStorage.readFile(context, fileName);
            if (fileData != null) {
                String data = FileStorage.decodeUtf8Trimmed(fileData);
                // Lines are split on CRLF only. Lines starting with "#" are comments, and lines
                // without "=" are skipped. All text after the first "=" is kept as the value, so
                // a URI containing "=" is kept whole.
                String vars[] = data.split("\r\n");
                for (String str : vars) {
                    // # 註解
                    if (!str.startsWith("#")) {
                        String strTMP[] = str.split("=", 2);  // 等號前 ID
                        // A line such as "id=" with an empty value is skipped. When an id repeats,
                        // the later line overwrites the earlier one.
                        if ((strTMP != null) && (strTMP.length > 1) && !strTMP[1].isEmpty()) {
                            uris.put(strTMP[0], strTMP[1]);
                        }
                    }
                }
            }
        }
    }

    public Map<String, String> getUris() {
        return uris;
    }


    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(uris);
    }

    /**
     * Builds a separate instance from the parcel, not the shared one that getInstance returns.
     */
    public WebSiteUriList(Parcel parcel) {
        this();
        parcel.readMap(uris, uris.getClass().getClassLoader());
    }
}
