package com.drateto.variable.object.nativeafter;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One ADJornal as the parsers fill it and the screens read it.
 */
public class ADJornal implements Parcelable {
	public static String date;
	public static String event;

	public ADJornal() {
	}

	@SuppressWarnings("unchecked")
	protected ADJornal(Parcel in) {
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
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
