/*
 * Holds one parsed JSON reply, with its header fields, table parts and counts, and copies it into
 * an Android Bundle and back. toBundle stores each JSON part as its string text and fromBundle
 * parses those strings again, so both methods must use the same keys.
 */
package com.drateto.securities.object;

import android.os.Bundle;

import app.util.BundleUtils;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONCollection implements Serializable {

    private static final long serialVersionUID = 2012158086498581279L;

    public JSONItem[] JSONItemArray;

    public String FUN;
    public String SNO;
    public String RET;
    public String ERRMSG;

    public int nonFixedColumnCount = 0;
    public int fixedCount = 0;

    public JSONArray mHeaderArray = null;
    public JSONObject mTableObject = null;
    public JSONArray mButtonArray = null;
    public JSONObject mCountObject = null;
    public JSONObject mInformationObject = null;
    public String PageCommand;
    public int COUNTS, PAGECOUNT;

    /**
     * mHeaderArray, mButtonArray and mCountObject must be non-null here, since toString is called
     * on them directly; mTableObject and mInformationObject are optional and their keys are left
     * out when null.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        BundleUtils.putJSONItemArray(bundle, "JSONItemArray", JSONItemArray);
        bundle.putString("FUN", FUN);
        bundle.putString("SNO", SNO);
        bundle.putString("RET", RET);
        bundle.putString("ERRMSG", ERRMSG);
        bundle.putInt("nonFixedColumnCount", nonFixedColumnCount);
        bundle.putInt("fixedCount", fixedCount);
        bundle.putInt("COUNTS", COUNTS);
        bundle.putInt("PAGECOUNT", PAGECOUNT);

        bundle.putString("mHeaderArray", mHeaderArray.toString());
         if (mTableObject != null) {
         bundle.putString("mTableObject", mTableObject.toString());
         }

        bundle.putString("mButtonArray", mButtonArray.toString());
        bundle.putString("mCountObject", mCountObject.toString());
        if (mInformationObject != null) {
            bundle.putString("mInformationObject", mInformationObject.toString());
        }

        bundle.putString("PageCommand", PageCommand);
        return bundle;
    }

    /**
     * Keys missing from the bundle give null strings and 0 for the ints, so a bundle not made by
     * toBundle leaves both counts at 0.
     */
    public void fromBundle(Bundle bundle) {
        JSONItemArray = BundleUtils.getJSONItemArray(bundle, "JSONItemArray");
        FUN = bundle.getString("FUN");
        SNO = bundle.getString("SNO");
        RET = bundle.getString("RET");
        ERRMSG = bundle.getString("ERRMSG");
        PageCommand = bundle.getString("PageCommand");
        nonFixedColumnCount = bundle.getInt("nonFixedColumnCount");
        fixedCount = bundle.getInt("fixedCount");
        COUNTS = bundle.getInt("COUNTS");
        PAGECOUNT = bundle.getInt("PAGECOUNT");

        // Parsing runs header, button, count, information, then table; the first JSONException
        // stops it, so the later fields keep whatever values they held before the call.
        try {
            mHeaderArray = new JSONArray(bundle.getString("mHeaderArray"));
            mButtonArray = new JSONArray(bundle.getString("mButtonArray"));
            mCountObject = new JSONObject(bundle.getString("mCountObject"));
            // The two optional keys are parsed only when present, which matches toBundle skipping
            // them when null; otherwise the old field value stays.
            if (bundle.getString("mInformationObject") != null) {
                mInformationObject = new JSONObject(bundle.getString("mInformationObject"));
            }
            if (bundle.getString("mTableObject") != null) {
                mTableObject = new JSONObject(bundle.getString("mTableObject"));
            }
        } catch (JSONException e) {

            e.printStackTrace();
        }
    }
}
