/*
 * Wraps a String array so it can travel in a Parcel, keeping null distinct from an empty array by
 * writing -1 in place of a length.
 */
package com.drateto.variable.object;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelStringArray implements Parcelable {
    private String[] values;

    @Override
    public int describeContents() { return 0; }

    public ParcelStringArray() {
    }

    public String[] getValues() {
        return values;
    }

    public void setValues(String[] rtd) {
        this.values = rtd;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (values == null) { dest.writeInt(-1); }
        else {
            dest.writeInt(values.length);
            dest.writeStringArray(values);
        }
    }

    /**
     * The length prefix lets the reader allocate an array of exactly the size readStringArray
     * fills; a -1 prefix leaves values null.
     */
    public ParcelStringArray(Parcel in) {
        int size = in.readInt();
        if (size != -1) {
            values = new String[size];
            in.readStringArray(values);
        }
    }

    public static final Parcelable.Creator<ParcelStringArray> CREATOR = new Parcelable.Creator<ParcelStringArray>() {
        @Override
        public ParcelStringArray createFromParcel(Parcel source) {
            return new ParcelStringArray(source);
        }

        @Override
        public ParcelStringArray[] newArray(int size) {
            return new ParcelStringArray[size];
        }
    };
}
