/*
 * A named group of Stockinfo entries (group id, group name and member list) that can be passed as
 * a Parcel or by Java serialization. It is written in the order gid, groupname, count, then each
 * Stockinfo. The Parcel constructor reads the same sequence, so both methods must change together.
 */
package com.drateto.finance.sqlite.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class StockGroup implements Parcelable,Serializable {
    public String gid = ""; //群組id
    public String groupname = ""; //群組名稱
    public ArrayList<Stockinfo> stkinfos = new ArrayList<>();  //群組內的股票
    public StockGroup(){}

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lists only each member's idCode, each followed by a comma; for example, gid "1", name "A"
     * and one member "X1" give {gid:"1";groupName:"A";stocks:[X1,]}.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{gid:\"");
        sb.append(gid);
        sb.append("\";groupName:\"");
        sb.append(groupname);
        sb.append("\";stocks:[");
        for (Stockinfo info:stkinfos){
            sb.append(info.idCode);
            sb.append(",");
        }
        sb.append("]}");

        return sb.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(gid);
        dest.writeString(groupname);
        if (stkinfos == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(stkinfos.size());
            for (int i = 0; i < stkinfos.size(); i++) {
                dest.writeParcelable(stkinfos.get(i), flags);
            }
        }
    }

    /**
     * Reading the count -1 (written for a null list) produces an empty list, so stkinfos is never
     * null after unparceling.
     */
    public StockGroup(Parcel in) {
        gid = in.readString();
        groupname = in.readString();
        int leng = in.readInt();
        if (leng != -1) {
            stkinfos = new ArrayList<>();
            for (int i = 0; i < leng; i++) {
                Stockinfo dao = in.readParcelable(Stockinfo.class.getClassLoader());
                stkinfos.add(dao);
            }
        } else {
            stkinfos = new ArrayList<>();
        }

    }

    public static final Creator<StockGroup> CREATOR = new Creator<StockGroup>() {
        public StockGroup createFromParcel(Parcel in) {
            return new StockGroup(in);
        }

        public StockGroup[] newArray(int size) {
            return new StockGroup[size];
        }
    };
}
