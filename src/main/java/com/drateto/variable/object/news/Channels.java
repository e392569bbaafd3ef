package com.drateto.variable.object.news;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A news channel of the initial news data.
 */
public class Channels implements Parcelable {
	public String id;
	public String version;
	public String name;
	public String iconUrl;

	public Channels() {
	}

	protected Channels(Parcel in) {
		id = (String) in.readValue(Channels.class.getClassLoader());
		version = (String) in.readValue(Channels.class.getClassLoader());
		name = (String) in.readValue(Channels.class.getClassLoader());
		iconUrl = (String) in.readValue(Channels.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(id);
		dest.writeValue(version);
		dest.writeValue(name);
		dest.writeValue(iconUrl);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<Channels> CREATOR = new Creator<Channels>() {
		@Override
		public Channels createFromParcel(Parcel in) {
			return new Channels(in);
		}

		@Override
		public Channels[] newArray(int size) {
			return new Channels[size];
		}
	};
}
