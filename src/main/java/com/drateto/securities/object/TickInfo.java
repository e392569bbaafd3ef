/*
 * Describes one price band as min, max and tick strings and tests whether a price string falls
 * inside it. The band is parsed from a comma-separated string, and prices are compared as floats.
 * Any value that fails to parse makes the range and equality checks return false. It is Parcelable
 * by writing max, min and tick, and Serializable through its fields.
 */
package com.drateto.securities.object;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.util.DebugLog;

import java.io.Serializable;

public class TickInfo implements Parcelable, Serializable {
    /**
     * Not set by the constructors, not printed by toString and not written to a Parcel, so a
     * parcelled copy always has index 0.
     */
    public int index = 0;
    public String max = "";
    public String min = "";
    /**
     * Defaults are kept when the data string leaves a field out; an empty min or max cannot be
     * parsed, so the range checks then return false.
     */
    public String tick = "0.01";

    private static final long serialVersionUID = -6033602461875080150L;

    public TickInfo() {
        this(null);
    }

    public TickInfo(String data) {
        if (!TextUtils.isEmpty(data)) {
            // 後方的欄位不一定會送過來，沒送的就維持init value
            String[] infos = data.split(",");

            if(infos.length > 0) {
                min = infos[0];
            }
            if(infos.length > 1) {
                max = infos[1];
            }
            if(infos.length > 2) {
                tick = infos[2];
            }
        }
    }

    public boolean isInRange(String price) {
        if (TextUtils.isEmpty(price)) {
            return false;
        }

        float fMax = 0;
        float fMin = 0;
        float fPrice = 0;

        try {
            fMax = Float.parseFloat(max);
            fMin = Float.parseFloat(min);
            fPrice = Float.parseFloat(price);
        } catch (Exception e) {
            DebugLog.log("Match Sub-brokerage tick info exception , max:" + max + ",min:" + min + ",tick:" + tick + ",current:" + price);
            e.printStackTrace();
            return false;
        }

        // The band is half-open: with min "10" and max "50", price "10" is in range and "50" is
        // not.
        if (fPrice >= fMin && fPrice < fMax) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 有時候要用<=判斷
     */
    public boolean isInRangeWithBound(String price, boolean excudeMax) {
        if (TextUtils.isEmpty(price)) {
            return false;
        }

        float fMax = 0;
        float fMin = 0;
        float fPrice = 0;

        try {
            fMax = Float.parseFloat(max);
            fMin = Float.parseFloat(min);
            fPrice = Float.parseFloat(price);
        } catch (Exception e) {
            DebugLog.log("Match Sub-brokerage tick info exception , max:" + max + ",min:" + min + ",tick:" + tick + ",current:" + price);
            e.printStackTrace();
            return false;
        }

        // True gives the same half-open test as isInRange; false includes max, so with max "50"
        // price "50" passes.
        if(excudeMax) {
            if (fPrice >= fMin && fPrice < fMax) {
                return true;
            } else {
                return false;
            }
        } else {
            if (fPrice >= fMin && fPrice <= fMax) {
                return true;
            } else {
                return false;
            }
        }

    }

    /**
     * @return 此檔跳動區間的最低報價
     */
    private float getMin() {
        // Throws NumberFormatException when min is not numeric; its only caller reaches it after
        // min has already parsed.
        return Float.parseFloat(min);
    }

    /**
     * @return 報價是否等於此跳動區間的最低報價
     */
    public boolean equalsMin(String price) {
        if (TextUtils.isEmpty(price)) {
            return false;
        }
        boolean result = false;
        try {
            // Compares parsed floats, so "10" and "10.00" are equal; a parse failure is swallowed
            // and leaves result false.
            result = Float.parseFloat(price) == Float.parseFloat(min);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public boolean equalsMax(String price) {
        if (TextUtils.isEmpty(price)) {
            return false;
        }
        boolean result = false;
        try {
            // Same float comparison and false-on-failure as equalsMin, against max instead.
            result = Float.parseFloat(price) == Float.parseFloat(max);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * @return 報價是否落在此跳動區間內，且等於此區間的最低報價
     */
    public boolean isAtMin(String price) {
        // The range check runs first, so both parses below cannot throw. With min "10" and max
        // "50", price "10.0" returns true, while a non-numeric max makes it false even for price
        // "10".
        if(isInRangeWithBound(price, true)) {
            float fMin = getMin();
            float fPrice = Float.parseFloat(price);
            if (fPrice == fMin) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("max=").append(max).append(";");
        sb.append("min=").append(min).append(";");
        sb.append("tick=").append(tick).append(";");
        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order max, min, tick must match the reads in CREATOR.
        dest.writeString(max);
        dest.writeString(min);
        dest.writeString(tick);
    }

    public static final Creator<TickInfo> CREATOR = new Creator<TickInfo>() {
        @Override
        public TickInfo createFromParcel(Parcel in) {
            // The no-argument constructor sets defaults, which the three reads then overwrite;
            // index keeps 0.
            TickInfo info = new TickInfo();
            info.max = in.readString();
            info.min = in.readString();
            info.tick = in.readString();
            return info;
        }

        @Override
        public TickInfo[] newArray(int size) {
            return new TickInfo[size];
        }
    };
}
