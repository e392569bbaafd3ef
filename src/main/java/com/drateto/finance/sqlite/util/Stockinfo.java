/*
 * Describes one stock entry in a custom list: its code, market, alert flag, name, type, position
 * index and group type. It can be passed as a Parcel or by Java serialization. The Parcel
 * constructor reads fields in exactly the order writeToParcel writes them: idCode, marketType,
 * soundFlag, name, type, group_type, index.
 */
package com.drateto.finance.sqlite.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Stockinfo implements Parcelable, Serializable {
    public String idCode      = ""; //股票代號
    public String marketType  = "";
    public boolean soundFlag  = false;
    public String name        = "";
    public String type        = "";
    public int index;
    public String group_type  = "";  //群組類型
    public String uniqueID    = "";
    public String productID     = "";

    public Stockinfo(){}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "Stockinfo{" +
                "idCode='" + idCode + '\'' +
                ", marketType='" + marketType + '\'' +
                ", soundFlag=" + soundFlag +
                ", name='" + name + '\'' +
                ", type='" + type + '\'' +
                ", index=" + index +
                ", group_type='" + group_type + '\'' +
                ", uniqueID='" + uniqueID + '\'' +
                ", productID='" + productID + '\'' +
                '}';
    }

    // uniqueID and productID are not written to the parcel
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(idCode);
        dest.writeString(marketType);
        // A Parcel has no boolean write here, so the flag is stored as byte 1 or 0; the reader
        // treats any nonzero byte as true.
        dest.writeByte((byte) (soundFlag ? 1 : 0));
        dest.writeString(name);
        dest.writeString(type);
        dest.writeString(group_type);
        dest.writeInt(index);
    }
    /**
     * uniqueID and productID are not read, so an unparceled entry keeps their "" initial values.
     */
    public Stockinfo(Parcel in) {

        idCode = in.readString();
        marketType = in.readString();
        soundFlag = in.readByte() != 0;
        name = in.readString();
        type = in.readString();
        group_type = in.readString();
        // index is read last, after group_type, matching the write order; reading it earlier would
        // shift every following value.
        index = in.readInt();

    }
    public static final Creator<Stockinfo> CREATOR = new Creator<Stockinfo>() {
        public Stockinfo createFromParcel(Parcel in) {
            return new Stockinfo(in);
        }

        public Stockinfo[] newArray(int size) {
            return new Stockinfo[size];
        }
    };
}
