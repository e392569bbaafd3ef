package com.drateto.variable.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One face of the smart screening (a strategy, a condition or a stock in a group) as the
 * screening pages fill and read it, one object per item.
 */
public class SmartFace implements Parcelable {
	public String name;
	public String id;
	public String strategyIds;
	public int status;
	public String remainder;
	public String matchCount;
	public String uid;
	public int checkStatus;
	public String icon;
	public String badgeType;
	public String value;
	public int checkFlag;
	public String fields;
	public String count;
	public String c;
	public String index;
	public int a;
	public String b;
	public String strategyId;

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
		a = in.readInt();
		b = (String) in.readValue(SmartFace.class.getClassLoader());
		name = in.readString();
		id = in.readString();
		status = in.readInt();
		remainder = in.readString();
		matchCount = in.readString();
		uid = in.readString();
		checkStatus = in.readInt();
		fields = in.readString();
		count = in.readString();
		strategyId = in.readString();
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
		dest.writeInt(a);
		dest.writeValue(b);
		dest.writeString(name);
		dest.writeString(id);
		dest.writeInt(status);
		dest.writeString(remainder);
		dest.writeString(matchCount);
		dest.writeString(uid);
		dest.writeInt(checkStatus);
		dest.writeString(fields);
		dest.writeString(count);
		dest.writeString(strategyId);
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
