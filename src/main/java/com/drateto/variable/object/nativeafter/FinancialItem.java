package com.drateto.variable.object.nativeafter;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One FinancialItem as the parsers fill it and the screens read it.
 */
public class FinancialItem implements Parcelable {
	public String percent;
	public String t;
	public String yq;
	public String name;
	public String c;
	public String f;
	public String g;
	public String code;
	public String a;
	public String b;
	public String d;
	public String h;
	public String i;
	public String j;
	public String k;
	public String value;
	public String e;
	public String l;
	public String m;
	public String n;
	public String o;
	public String p;
	public String q;
	public String r;
	public String type;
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
