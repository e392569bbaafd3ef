/*
 * Describes one robot portfolio entry with two strings, name and c, filled by Gson or rebuilt from
 * a Parcel.
 */
package com.drateto.telegram.object.mtf;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class RobotPortfolioItem implements Parcelable {
    @SerializedName(value = "name")
    public String name;

    @SerializedName(value = "c")
    public String c;

    /**
     * Both constructors are public: this one reads name then c, matching the order in
     * writeToParcel, and the empty one leaves both null for Gson or for a caller to fill.
     */
    public RobotPortfolioItem(Parcel in) {
        name = in.readString();
        c = in.readString();
    }

    public RobotPortfolioItem() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(c);
    }

    public static final Creator<RobotPortfolioItem> CREATOR = new Creator<RobotPortfolioItem>() {
        @Override
        public RobotPortfolioItem createFromParcel(Parcel in) {
            return new RobotPortfolioItem(in);
        }

        @Override
        public RobotPortfolioItem[] newArray(int size) {
            return new RobotPortfolioItem[size];
        }
    };
}
