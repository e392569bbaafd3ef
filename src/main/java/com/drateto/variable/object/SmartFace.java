package com.drateto.variable.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One SmartFace as the parsers fill it and the screens read it.
 */
public class SmartFace implements Parcelable {
	public static String name;
	public static String id;
	public String strategyIds;
	public static int status;
	public static String remainder;
	public static String matchCount;
	public static String uid;
	public static int checkStatus;
	public String icon;
	public String badgeType;
	public String value;
	public int checkFlag;
	public static String fields;
	public static String count;
	public String c;
	public String index;
	public String a;
	public String b;
	public static String strategyId;

	public SmartFace() {
	}

	@SuppressWarnings("unchecked")
	protected SmartFace(Parcel in) {
		strategyIds = (String) in.readValue(SmartFace.class.getClassLoader());
		icon = (String) in.readValue(SmartFace.class.getClassLoader());
		badgeType = (String) in.readValue(SmartFace.class.getClassLoader());
		value = (String) in.readValue(SmartFace.class.getClassLoader());
		checkFlag = (Integer) in.readValue(SmartFace.class.getClassLoader());
		c = (String) in.readValue(SmartFace.class.getClassLoader());
		index = (String) in.readValue(SmartFace.class.getClassLoader());
		a = (String) in.readValue(SmartFace.class.getClassLoader());
		b = (String) in.readValue(SmartFace.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(strategyIds);
		dest.writeValue(icon);
		dest.writeValue(badgeType);
		dest.writeValue(value);
		dest.writeValue(checkFlag);
		dest.writeValue(c);
		dest.writeValue(index);
		dest.writeValue(a);
		dest.writeValue(b);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<SmartFace> CREATOR = new Creator<SmartFace>() {
		@Override
		public SmartFace createFromParcel(Parcel in) {
			return new SmartFace(in);
		}

		@Override
		public SmartFace[] newArray(int size) {
			return new SmartFace[size];
		}
	};
}
