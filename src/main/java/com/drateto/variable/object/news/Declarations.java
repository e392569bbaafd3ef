package com.drateto.variable.object.news;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A declaration (notice text) of the initial news data, in its order.
 */
public class Declarations implements Parcelable {
	public String order;
	public String content;

	public Declarations() {
	}

	protected Declarations(Parcel in) {
		order = (String) in.readValue(Declarations.class.getClassLoader());
		content = (String) in.readValue(Declarations.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(order);
		dest.writeValue(content);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<Declarations> CREATOR = new Creator<Declarations>() {
		@Override
		public Declarations createFromParcel(Parcel in) {
			return new Declarations(in);
		}

		@Override
		public Declarations[] newArray(int size) {
			return new Declarations[size];
		}
	};
}
