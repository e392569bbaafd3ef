/*
 * Holds one entry of the tick array in AA5Dtrend as ten strings, filled by Gson from short JSON
 * keys or written to and read back from a Parcel in one fixed order.
 */
package com.drateto.telegram.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AA5DtrendItem implements Parcelable {
    @SerializedName("t")
    public String time;
    @SerializedName("o")
    public String open;
    @SerializedName("h")
    public String high;
    @SerializedName("l")
    public String low;
    @SerializedName("c")
    public String close;
    @SerializedName("v")
    public String volume;
    /**
     * td, timeFormat, dayFormat and range carry no annotation, so Gson matches them by field name;
     * they still travel through the parcel like the others.
     */
    public String td;
    public String timeFormat;
    public String dayFormat;
    public String range;

    /**
     * The public no-argument constructor leaves every field null until Gson or the caller sets
     * them.
     */
    public AA5DtrendItem(){}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the ten fields in declaration order; the protected constructor below reads them
        // back in the same order, so adding a field means changing both places together.
        dest.writeString(time);
        dest.writeString(open);
        dest.writeString(high);
        dest.writeString(low);
        dest.writeString(close);
        dest.writeString(volume);
        dest.writeString(td);
        dest.writeString(timeFormat);
        dest.writeString(dayFormat);
        dest.writeString(range);
    }

    public static final Creator<AA5DtrendItem> CREATOR = new Creator<AA5DtrendItem>() {
        @Override
        public AA5DtrendItem createFromParcel(Parcel in) {
            return new AA5DtrendItem(in);
        }

        @Override
        public AA5DtrendItem[] newArray(int size) {
            return new AA5DtrendItem[size];
        }
    };

    protected AA5DtrendItem(Parcel in) {
        time = in.readString();
        open = in.readString();
        high = in.readString();
        low = in.readString();
        close = in.readString();
        volume = in.readString();
        td = in.readString();
        timeFormat = in.readString();
        dayFormat = in.readString();
        range = in.readString();
    }
}
