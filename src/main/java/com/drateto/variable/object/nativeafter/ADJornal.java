package com.drateto.variable.object.nativeafter;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One ADJornal as the parsers fill it and the screens read it: an event, its date and its
 * entries (title and text).
 */
public class ADJornal implements Parcelable {
	public String date;
	public String event;
	public ArrayList<ADJornalItem> item;

	public ADJornal() {
	}

	protected ADJornal(Parcel in) {
		date = in.readString();
		event = in.readString();
		int n = in.readInt();
		if (n >= 0) {
			item = new ArrayList<ADJornalItem>();
			for (int i = 0; i < n; i++) {
				ADJornalItem entry = new ADJornalItem();
				entry.key = in.readString();
				entry.content = in.readString();
				item.add(entry);
			}
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(date);
		dest.writeString(event);
		if (item == null) {
			dest.writeInt(-1);
		} else {
			dest.writeInt(item.size());
			for (ADJornalItem entry : item) {
				dest.writeString(entry.key);
				dest.writeString(entry.content);
			}
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<ADJornal> CREATOR = new Creator<ADJornal>() {
		@Override
		public ADJornal createFromParcel(Parcel in) {
			return new ADJornal(in);
		}

		@Override
		public ADJornal[] newArray(int size) {
			return new ADJornal[size];
		}
	};
}
