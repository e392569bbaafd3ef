/*
 * Carries five login values and moves them through an Android Parcel in a fixed order; the class
 * is also marked Serializable.
 */
package com.drateto.securities.phone.login;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class TPLoginInfo implements Parcelable, Serializable {
	/**
	 * Rebuilds each instance through the Parcel constructor, so reading stays in the same order as
	 * writeToParcel.
	 */
	public static final Parcelable.Creator<TPLoginInfo> CREATOR = new Creator<TPLoginInfo>() {
        public TPLoginInfo createFromParcel(Parcel source) {
        	return new TPLoginInfo(source);
        }

        public TPLoginInfo[] newArray(int size) {
            return new TPLoginInfo[size];
        }
    };
    
    public String SN;
    public String PhoneModel;
    public String PhoneIMEI;
    /**
     * DialogMessageHandler formats this value with PrefStore.formatTime to derive the expected
     * test-mode password.
     */
    public long TimeMargin;
    public String GetServerBackString;
    
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the read order in the Parcel constructor; reordering only one
		// side shifts values into the wrong fields.
		dest.writeString(SN);
		dest.writeString(PhoneModel);
		dest.writeString(PhoneIMEI);
		dest.writeLong(TimeMargin);
		dest.writeString(GetServerBackString);
	}
	
	/**
	 * Leaves every String null and TimeMargin at 0 until set.
	 */
	public TPLoginInfo() {
    }
	
	public TPLoginInfo(Parcel source) {
		SN = source.readString();
		PhoneModel = source.readString();
		PhoneIMEI = source.readString();
		TimeMargin = source.readLong();
		GetServerBackString = source.readString();
    }
}
