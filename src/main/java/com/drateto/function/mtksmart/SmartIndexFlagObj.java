/*
 * Parcelable holder for four SmartFace lists; the no-arg constructor starts them empty.
 */
package com.drateto.function.mtksmart;

import android.os.Parcel;
import android.os.Parcelable;

import com.drateto.variable.object.SmartFace;

import java.util.ArrayList;

public class SmartIndexFlagObj implements Parcelable 
{
    public ArrayList<SmartFace> indexFaces;
    public ArrayList<SmartFace> stockFaces;
    public ArrayList<SmartFace> flagFaces;
    public ArrayList<SmartFace> sectorFaces;
    
    public SmartIndexFlagObj() 
    {
        indexFaces = new ArrayList<SmartFace>();
        stockFaces = new ArrayList<SmartFace>();
        flagFaces = new ArrayList<SmartFace>();
        sectorFaces = new ArrayList<SmartFace>();
    }

    protected SmartIndexFlagObj(Parcel in) 
    {
        // Reads the lists back in the same order writeToParcel wrote them; changing the order in
        // only one place would mix up the lists.
        indexFaces = in.readArrayList(SmartFace.class.getClassLoader());
        stockFaces = in.readArrayList(SmartFace.class.getClassLoader());
        flagFaces = in.readArrayList(SmartFace.class.getClassLoader());
        sectorFaces = in.readArrayList(SmartFace.class.getClassLoader());
    }

    @Override
    public int describeContents() 
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) 
    {
        // Write order: index, stock, flag, sector; the Parcel constructor relies on it.
        dest.writeList(indexFaces);
        dest.writeList(stockFaces);
        dest.writeList(flagFaces);
        dest.writeList(sectorFaces);
    }
    
    public static final Creator<SmartIndexFlagObj> CREATOR = new Creator<SmartIndexFlagObj>() 
    {
        @Override
        public SmartIndexFlagObj createFromParcel(Parcel in) {
            return new SmartIndexFlagObj(in);
        }

        @Override
        public SmartIndexFlagObj[] newArray(int size) {
            return new SmartIndexFlagObj[size];
        }
    };
}
