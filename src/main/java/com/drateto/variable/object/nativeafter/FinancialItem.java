package com.drateto.variable.object.nativeafter;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One FinancialItem as the parsers fill it and the screens read it.
 */
public class FinancialItem implements Parcelable {
	public String percent;
	public static String t;
	public static String yq;
	public String name;
	public static String c;
	public static String f;
	public static String g;
	public String code;
	public static String a;
	public static String b;
	public static String d;
	public static String h;
	public static String i;
	public static String j;
	public static String k;
	public String value;
	public static String e;
	public static String l;
	public static String m;
	public static String n;
	public static String o;
	public static String p;
	public static String q;
	public static String r;
	public static String type;
	public String s;
	public String u;
	public String id;

	public FinancialItem() {
	}

	@SuppressWarnings("unchecked")
	protected FinancialItem(Parcel in) {
		percent = (String) in.readValue(FinancialItem.class.getClassLoader());
		name = (String) in.readValue(FinancialItem.class.getClassLoader());
		code = (String) in.readValue(FinancialItem.class.getClassLoader());
		value = (String) in.readValue(FinancialItem.class.getClassLoader());
		s = (String) in.readValue(FinancialItem.class.getClassLoader());
		u = (String) in.readValue(FinancialItem.class.getClassLoader());
		id = (String) in.readValue(FinancialItem.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(percent);
		dest.writeValue(name);
		dest.writeValue(code);
		dest.writeValue(value);
		dest.writeValue(s);
		dest.writeValue(u);
		dest.writeValue(id);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<FinancialItem> CREATOR = new Creator<FinancialItem>() {
		@Override
		public FinancialItem createFromParcel(Parcel in) {
			return new FinancialItem(in);
		}

		@Override
		public FinancialItem[] newArray(int size) {
			return new FinancialItem[size];
		}
	};
}
