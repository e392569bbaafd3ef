/*
 * Holds a portfolio reply with a message, a code, a gsn string and an array of PortfolioItem
 * entries, filled by Gson and copied through a Parcel so it can travel inside GetLogin or on its
 * own.
 */
package com.drateto.telegram.object.mtf;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class GetPortfolio implements Parcelable {

    /**
     * OK is a constant that a code value can be compared with; this class never reads it.
     */
    public static final String OK = "00000";

    @SerializedName(value = "message")
    public String message;

    @SerializedName(value = "code")
    public String code;

    @SerializedName(value = "gsn")
    public String gsn;

    @SerializedName(value = "list")
    public PortfolioItem[] list;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel order is message, code, gsn, list. The private constructor reads the same four values in
        // the same order.
        dest.writeString(this.message);
        dest.writeString(this.code);
        dest.writeString(this.gsn);
        dest.writeTypedArray(this.list, flags);
    }

    private GetPortfolio(Parcel in) {
        this.message = in.readString();
        this.code = in.readString();
        this.gsn = in.readString();
        // Each element is rebuilt by PortfolioItem.CREATOR, and a list written as null comes back
        // as null.
        this.list = in.createTypedArray(PortfolioItem.CREATOR);
    }

    public static final Parcelable.Creator<GetPortfolio> CREATOR = new Parcelable.Creator<GetPortfolio>() {
        @Override
        public GetPortfolio createFromParcel(Parcel source) {
            return new GetPortfolio(source);
        }

        @Override
        public GetPortfolio[] newArray(int size) {
            return new GetPortfolio[size];
        }
    };
}
