/*
 * Holds one parsed response as a header of string fields plus an array of tick items, and can be
 * passed between Android components as a Parcelable. Gson fills it from JSON, and the parcel
 * constructor and writeToParcel rebuild the same values by reading and writing them in one fixed
 * order.
 */
package com.drateto.telegram.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AA5Dtrend implements Parcelable {
    public String rc;
    public String cnts;
    /**
     * The JSON key "stk" lands in code and "c" in close; fields without an annotation take their
     * own names as keys.
     */
    @SerializedName("stk")
    public String code;
    @SerializedName("c")
    public String close;
    public String tt;
    public String tt5;
    public String td5;

    public AA5DtrendItem[] tick;

    protected AA5Dtrend(Parcel in) {
        rc = in.readString();
        cnts = in.readString();
        code = in.readString();
        close = in.readString();
        tt = in.readString();
        tt5 = in.readString();
        td5 = in.readString();
        // Each element is rebuilt by AA5DtrendItem.CREATOR, and a null array written by
        // writeTypedArray comes back as null.
        tick = in.createTypedArray(AA5DtrendItem.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in the same order as the reads in the parcel constructor, or every later field
        // is shifted into the wrong slot.
        dest.writeString(rc);
        dest.writeString(cnts);
        dest.writeString(code);
        dest.writeString(close);
        dest.writeString(tt);
        dest.writeString(tt5);
        dest.writeString(td5);
        dest.writeTypedArray(tick, flags);
    }

    public static final Creator<AA5Dtrend> CREATOR = new Creator<AA5Dtrend>() {
        @Override
        public AA5Dtrend createFromParcel(Parcel in) {
            return new AA5Dtrend(in);
        }

        @Override
        public AA5Dtrend[] newArray(int size) {
            return new AA5Dtrend[size];
        }
    };
}
