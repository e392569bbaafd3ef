/*
 * Holds a robot portfolio reply with a code, a message, an rsn string and an array of
 * RobotPortfolioItem entries, filled by Gson and copied through a Parcel, for example as the
 * robotPortfolio field of GetLogin.
 */
package com.drateto.telegram.object.mtf;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class GetRobotPortfolio implements Parcelable {
    /**
     * Robot_OK is a constant that a code value can be compared with; this class never reads it.
     */
    public static final String Robot_OK = "00000";
    @SerializedName(value = "code")
    public String code;

    @SerializedName(value = "message")
    public String message;

    @SerializedName(value = "rsn")
    public String rsn;

    @SerializedName(value = "list")
    public RobotPortfolioItem[] list;

    /**
     * Reads code, message and rsn before the list, the same order writeToParcel uses; unlike
     * GetPortfolio the code comes first, so the two classes' parcels are not interchangeable.
     */
    protected GetRobotPortfolio(Parcel in) {
        code = in.readString();
        message = in.readString();
        rsn = in.readString();
        list = in.createTypedArray(RobotPortfolioItem.CREATOR);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.code);
        dest.writeString(this.message);
        dest.writeString(this.rsn);
        dest.writeTypedArray(this.list, flags);
    }

    public static final Creator<GetRobotPortfolio> CREATOR = new Creator<GetRobotPortfolio>() {
        @Override
        public GetRobotPortfolio createFromParcel(Parcel in) {
            return new GetRobotPortfolio(in);
        }

        @Override
        public GetRobotPortfolio[] newArray(int size) {
            return new GetRobotPortfolio[size];
        }
    };
}
