/*
 * Holds a set of account-related string fields and converts them to and from a JSON string and an
 * Android Parcel. The public constructor and fromJson start every field as an empty string, and
 * JSON keys missing from the input also become empty strings. The JSON key for loginId is "id",
 * while every other key matches its field name. toString and fromJson must use the same keys, and
 * writeToParcel and the Parcel constructor must use the same field order.
 */
package com.drateto.variable.object.trade;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyStockParams implements Parcelable {

    public String accountType;
    public String loginId;
    public String branchId;
    public String account;
    public String password;
    public String key;
    public String contentDescript;

    /**
     * A null key is stored as an empty string, and the other fields start empty, so code that
     * reads fields right after construction sees no null.
     */
    public MyStockParams(String key) {
        this.key = (key == null) ? "" : key;
        accountType = "";
        loginId = "";
        branchId = "";
        account = "";
        password = "";
        contentDescript = "";
    }

    /**
     * Returns one description per element, in list order. A null or empty list gives a zero-length
     * array rather than null.
     */
    public static String[] contentDescriptsOf(List<MyStockParams> paramsList) {
        if (paramsList == null || paramsList.isEmpty()) return new String[0];

        String[] descs = new String[paramsList.size()];
        int i = 0;
        for (MyStockParams params : paramsList) {
            descs[i] = params.contentDescript;
            i++;
        }

        return descs;
    }

    public static MyStockParams fromJson(String json) {
        // Null or empty input gives an all-empty instance instead of null.
        if (TextUtils.isEmpty(json)) return new MyStockParams("");

        try {
            JSONObject reader = new JSONObject(json);
            String accountType = reader.optString("accountType", "");
            // loginId is read from the "id" key, the same key toString writes it under.
            String id = reader.optString("id", "");
            String branchId = reader.optString("branchId", "");
            String account = reader.optString("account", "");
            String password = reader.optString("password", "");
            String key = reader.optString("key", "");
            String contentDescript = reader.optString("contentDescript", "");
            MyStockParams params = new MyStockParams(key);
            params.accountType = accountType;
            params.loginId = id;
            params.branchId = branchId;
            params.account = account;
            params.password = password;
            params.contentDescript = contentDescript;
            return params;
        } catch (JSONException e) {
            e.printStackTrace();
            return new MyStockParams("");
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {

        // Writes the same seven keys fromJson reads, so fromJson(p.toString()) rebuilds the same
        // field values.
        JSONObject writer = new JSONObject();
        try {
            writer.put("accountType", accountType);
            writer.put("id", loginId);
            writer.put("branchId", branchId);
            writer.put("account", account);
            writer.put("password", password);
            writer.put("key", key);
            writer.put("contentDescript", contentDescript);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return writer.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel strings are read back by position, so this order must match the Parcel
        // constructor exactly.
        dest.writeString(this.accountType);
        dest.writeString(this.loginId);
        dest.writeString(this.branchId);
        dest.writeString(this.account);
        dest.writeString(this.password);
        dest.writeString(this.key);
        dest.writeString(this.contentDescript);
    }

    /**
     * Reads in the same order writeToParcel writes. Unlike the public constructor, it does not
     * replace null values with empty strings.
     */
    protected MyStockParams(Parcel in) {
        this.accountType = in.readString();
        this.loginId = in.readString();
        this.branchId = in.readString();
        this.account = in.readString();
        this.password = in.readString();
        this.key = in.readString();
        this.contentDescript = in.readString();
    }

    public static final Creator<MyStockParams> CREATOR = new Creator<MyStockParams>() {
        @Override
        public MyStockParams createFromParcel(Parcel source) {
            return new MyStockParams(source);
        }

        @Override
        public MyStockParams[] newArray(int size) {
            return new MyStockParams[size];
        }
    };
}
