package com.drateto.variable.object.news;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A news category of the initial news data (id, name and the url of its list).
 */
public class MtkCates implements Parcelable {
	public String id;
	public String name;
	public String url;

	public MtkCates() {
	}

	protected MtkCates(Parcel in) {
		id = (String) in.readValue(MtkCates.class.getClassLoader());
		name = (String) in.readValue(MtkCates.class.getClassLoader());
		url = (String) in.readValue(MtkCates.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(id);
		dest.writeValue(name);
		dest.writeValue(url);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<MtkCates> CREATOR = new Creator<MtkCates>() {
		@Override
		public MtkCates createFromParcel(Parcel in) {
			return new MtkCates(in);
		}

		@Override
		public MtkCates[] newArray(int size) {
			return new MtkCates[size];
		}
	};
}
