/*
 * Describes one portfolio entry with an id, a name and an array of strings from the stks key, and
 * copies these three values through a Parcel in a fixed order.
 */
package com.drateto.telegram.object.mtf;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PortfolioItem implements Parcelable {

    @SerializedName(value = "id")
    public String id;

    @SerializedName(value = "name")
    public String name;

    @SerializedName(value = "stks")
    public String[] stks;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        // writeStringArray stores the length first, or a null marker, so createStringArray in the
        // constructor rebuilds an empty array as empty and a null one as null.
        dest.writeStringArray(this.stks);
    }

    private PortfolioItem(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.stks = in.createStringArray();
    }

    public static final Parcelable.Creator<PortfolioItem> CREATOR = new Parcelable.Creator<PortfolioItem>() {
        @Override
        public PortfolioItem createFromParcel(Parcel source) {
            return new PortfolioItem(source);
        }

        @Override
        public PortfolioItem[] newArray(int size) {
            return new PortfolioItem[size];
        }
    };
}
