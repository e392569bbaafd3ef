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
		t = (String) in.readValue(FinancialItem.class.getClassLoader());
		yq = (String) in.readValue(FinancialItem.class.getClassLoader());
		c = (String) in.readValue(FinancialItem.class.getClassLoader());
		f = (String) in.readValue(FinancialItem.class.getClassLoader());
		g = (String) in.readValue(FinancialItem.class.getClassLoader());
		a = (String) in.readValue(FinancialItem.class.getClassLoader());
		b = (String) in.readValue(FinancialItem.class.getClassLoader());
		d = (String) in.readValue(FinancialItem.class.getClassLoader());
		h = (String) in.readValue(FinancialItem.class.getClassLoader());
		i = (String) in.readValue(FinancialItem.class.getClassLoader());
		j = (String) in.readValue(FinancialItem.class.getClassLoader());
		k = (String) in.readValue(FinancialItem.class.getClassLoader());
		e = (String) in.readValue(FinancialItem.class.getClassLoader());
		l = (String) in.readValue(FinancialItem.class.getClassLoader());
		m = (String) in.readValue(FinancialItem.class.getClassLoader());
		n = (String) in.readValue(FinancialItem.class.getClassLoader());
		o = (String) in.readValue(FinancialItem.class.getClassLoader());
		p = (String) in.readValue(FinancialItem.class.getClassLoader());
		q = (String) in.readValue(FinancialItem.class.getClassLoader());
		r = (String) in.readValue(FinancialItem.class.getClassLoader());
		type = (String) in.readValue(FinancialItem.class.getClassLoader());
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
		dest.writeValue(t);
		dest.writeValue(yq);
		dest.writeValue(c);
		dest.writeValue(f);
		dest.writeValue(g);
		dest.writeValue(a);
		dest.writeValue(b);
		dest.writeValue(d);
		dest.writeValue(h);
		dest.writeValue(i);
		dest.writeValue(j);
		dest.writeValue(k);
		dest.writeValue(e);
		dest.writeValue(l);
		dest.writeValue(m);
		dest.writeValue(n);
		dest.writeValue(o);
		dest.writeValue(p);
		dest.writeValue(q);
		dest.writeValue(r);
		dest.writeValue(type);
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
