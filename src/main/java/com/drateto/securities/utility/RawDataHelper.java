/*
 * Keeps one shared table of RawData records, keyed by each record's key and reached through
 * getInstance. The table can be replaced by setInstance, or by unparcelling, which loads the
 * parcelled table into the current shared instance rather than into a new object. A static parser
 * also turns a string of 0x02-delimited comma lists into a table from key to text.
 */
package com.drateto.securities.utility;

import app.util.ParcelHelper;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.drateto.securities.object.RawData;

import java.util.Hashtable;

public class RawDataHelper implements Parcelable {
	private static RawDataHelper instance;
    public Hashtable<String, RawData> rawDataMap;

    public static final Creator<RawDataHelper> CREATOR = new Creator<RawDataHelper>() {
		@Override
		public RawDataHelper createFromParcel(Parcel in) {
			// Fills the existing singleton instead of building a new helper, so unparcelling
			// overwrites the map that every holder of getInstance() sees.
			RawDataHelper rawDataHelper = RawDataHelper.getInstance();
			rawDataHelper.rawDataMap = ParcelHelper.readHashtable(in, String.class, RawData.class);
			return rawDataHelper;
		}

		@Override
		public RawDataHelper[] newArray(int size) {
			return new RawDataHelper[size];
		}
	};

	private RawDataHelper() {
		rawDataMap = new Hashtable<String, RawData>();
	}

    /** The segments of a raw parameter's content, as parseSegments reads them. */
    public static Hashtable<String, String> parseKeys(String paramKey, String content)
    {
        return parseSegments(paramKey, content);
    }

    public static final Hashtable<String, String> parseSegments(String stockNo, String segments)
    {
        Hashtable<String, String> hashtable = new Hashtable<String, String>();

        // stockNo is only checked for emptiness and is never used as a key; if either argument is
        // empty the result is an empty table.
        if (TextUtils.isEmpty(stockNo) || TextUtils.isEmpty(segments))
            return hashtable;

        // segments are enclosed by 0x02 delimiters
        int openIndex = segments.indexOf(0x02);
        while (openIndex != -1) {
            int closeIndex = segments.indexOf(0x02, openIndex + 1);
            // An opening 0x02 with no closing partner ends parsing, keeping the entries already
            // collected.
            if (closeIndex == -1) {
                return hashtable;
            }
            // The first field becomes the key, the last field is dropped and the middle fields are
            // joined with '-', so [0x02]AB,1,2,9[0x02] yields AB -> "1-2". String.split discards
            // trailing empty strings, so "AB,1," gives two fields and is skipped.
            String[] segmentFields = segments.substring(openIndex + 1, closeIndex).split(",");
            if (segmentFields != null && segmentFields.length >= 3) {
                String symbol = segmentFields[0];
                if (TextUtils.isEmpty(symbol))
                    symbol = "";
                if (!TextUtils.isEmpty(symbol)) {
                    int endIndex = segmentFields.length - 1;
                    StringBuffer buffer = new StringBuffer();
                    for (int i = 1; i < endIndex; i++) {
                        buffer.append(segmentFields[i]);
                        buffer.append("-");
                    }
                    if (buffer.length() > 0 && buffer.charAt(buffer.length()-1) == '-') {
                        buffer.deleteCharAt(buffer.length()-1);
                    }
                    // A segment whose middle fields are all empty, such as AB,,9, adds nothing; a
                    // repeated key keeps the text of the later segment.
                    if (buffer.length() > 0) {
                        hashtable.put(segmentFields[0], buffer.toString());
                    }
                }
            }
            // The search resumes after the closing delimiter, so a closing 0x02 is never reused as
            // the next opening one.
            openIndex = segments.indexOf(0x02, closeIndex + 1);
        }

        return hashtable;
    }

    public static RawDataHelper getInstance() {
    	synchronized (RawDataHelper.class) {
    		if (instance == null) {
    			instance = new RawDataHelper();
    		}
		}
        return instance;
    }

    /**
     * A null argument leaves the current instance in place.
     */
    public static void setInstance(RawDataHelper helper) {
        if (helper != null)
            instance = helper;
    }

    /**
     * A record replaces any stored record with the same key; null records are ignored.
     */
    public void put(RawData raw) {
    	if (raw == null) {
    		return;
    	}
    	rawDataMap.put(raw.key, raw);
    }

    public void putKey(String key) {
    	put(new RawData(key));
    }

    public RawData getRawData(String key) {
        if (rawDataMap.containsKey(key)) {
            return rawDataMap.get(key);
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean hasRawData(String key) {
    	// Null or empty keys answer false without touching the Hashtable, which would reject a
    	// null key.
    	if (TextUtils.isEmpty(key)) {
			return false;
		}
        return rawDataMap.containsKey(key);
    }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only the map is written, and CREATOR reads it back into the singleton.
		ParcelHelper.writeHashtable(dest, flags, rawDataMap);
	}
}
