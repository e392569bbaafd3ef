package com.drateto.variable.object.news;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A video channel of the initial news data (id, name and the url of its list).
 */
public class VideoChannel implements Parcelable {
	public String id;
	public String name;
	public String url;

	public VideoChannel() {
	}

	protected VideoChannel(Parcel in) {
		id = (String) in.readValue(VideoChannel.class.getClassLoader());
		name = (String) in.readValue(VideoChannel.class.getClassLoader());
		url = (String) in.readValue(VideoChannel.class.getClassLoader());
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

	public static final Creator<VideoChannel> CREATOR = new Creator<VideoChannel>() {
		@Override
		public VideoChannel createFromParcel(Parcel in) {
			return new VideoChannel(in);
		}

		@Override
		public VideoChannel[] newArray(int size) {
			return new VideoChannel[size];
		}
	};
}
