/*
 * Holds two encryption settings flags and can be passed as a Parcel or by Java serialization.
 * getInstance hands out one shared object that is created on first use. The public constructors
 * can still create separate instances that do not share its state.
 */
package com.drateto.finance.sqlite.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class StorageInfo implements Serializable,Parcelable {

    private static StorageInfo instance;
    /**
     * Creates the shared instance on the first call and returns the same object afterwards.
     */
    public static StorageInfo getInstance(){
        if (instance == null){
            instance = new StorageInfo();
        }
        return instance;
    }

    public boolean enableEncrypt = false;

    /**
     * delayEncrypt is parceled after enableEncrypt.
     */
    public boolean delayEncrypt;

    public StorageInfo(){}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(enableEncrypt);
        dest.writeValue(delayEncrypt);
    }
    public StorageInfo(Parcel in){
        this();
        // writeValue stores each flag boxed as a Boolean, so each is cast back to Boolean and
        // unboxed. Reads follow the write order.
        enableEncrypt = (Boolean) in.readValue(boolean.class.getClassLoader());
        delayEncrypt = (Boolean) in.readValue(boolean.class.getClassLoader());
    }

    public static Parcelable.Creator<StorageInfo> CREATOR
            = new Parcelable.Creator<StorageInfo>() {
        public StorageInfo createFromParcel(Parcel in) {
            return new StorageInfo(in);
        }

        public StorageInfo[] newArray(int size) {
            return new StorageInfo[size];
        }
    };


}
