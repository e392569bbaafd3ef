/*
 * Holds one string GSN and a list of StockGroup entries, and can be passed as a Parcel or by Java
 * serialization. The Parcel format is GSN, then a count, then each group written with
 * writeParcelable. The Parcel constructor must read these in the same order that writeToParcel
 * writes them.
 */
package com.drateto.finance.sqlite.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class CustomListData implements Parcelable, Serializable
{
    public String GSN = "";
    public ArrayList<StockGroup> allgroup = new ArrayList<StockGroup>();
    public CustomListData()
    {

    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("GSN="+GSN);
        sb.append("\n");
        sb.append("stockGroup=");
        if (allgroup == null){
            sb.append("null");
        }else{
            for (StockGroup stock:allgroup){
                sb.append(stock.toString());
                sb.append("\n");
            }
        }
        return sb.toString();
    }

    /**
     * A null list is written as the count -1, so the reader can tell it apart from an empty list;
     * each group is then written through its own writeToParcel.
     */
    @Override
    public void writeToParcel(Parcel det, int arg1)
    {
        det.writeString(GSN);
        if (allgroup == null) {
            det.writeInt(-1);
        } else {
            det.writeInt(allgroup.size());
            for (int i = 0; i < allgroup .size(); i++) {
                det.writeParcelable(allgroup.get(i), arg1);
            }
        }
    }
    public static final Parcelable.Creator<CustomListData> CREATOR
            = new Parcelable.Creator<CustomListData>() {
        public CustomListData createFromParcel(Parcel in) {
            return new CustomListData(in);
        }

        public CustomListData[] newArray(int size) {
            return new CustomListData[size];
        }
    };
    /**
     * Both the -1 case and a real count leave allgroup as a non-null list, so a null list comes
     * back as an empty one. For example, a count of 2 reads two StockGroup objects in the order
     * they were written.
     */
    public CustomListData(Parcel in){
        GSN = in.readString();

        int leng = in.readInt();
        if (leng != -1) {
            allgroup = new ArrayList<StockGroup>();
            for (int i = 0; i < leng; i++) {
                StockGroup data = in.readParcelable(StockGroup.class
                        .getClassLoader());
                allgroup.add(data);
            }
        } else {
            allgroup = new ArrayList<StockGroup>();
        }

    }

}
