package com.drateto.variable.object.news;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One video entry of a channel reply, filled by Gson (the field names are the JSON keys) and
 * handed between the news pages in Bundles. Its badge and counters are those of GetNewsData.
 */
public class GetVideoData implements Parcelable {
	public String videoId;
	public GetNewsData.Status status;
	public String title;
	public GetNewsData.Statistics statistics;
	public String channelName;
	public String categoryName;
	public String channel;
	public String time;
	public String imageUrl;
	public String urlId;
	public String publishTime;

	public GetVideoData() {
	}

	protected GetVideoData(Parcel in) {
		videoId = in.readString();
		status = GetNewsData.readStatus(in);
		title = in.readString();
		statistics = GetNewsData.readStatistics(in);
		channelName = in.readString();
		categoryName = in.readString();
		channel = in.readString();
		time = in.readString();
		imageUrl = in.readString();
		urlId = in.readString();
		publishTime = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(videoId);
		GetNewsData.writeStatus(dest, status);
		dest.writeString(title);
		GetNewsData.writeStatistics(dest, statistics);
		dest.writeString(channelName);
		dest.writeString(categoryName);
		dest.writeString(channel);
		dest.writeString(time);
		dest.writeString(imageUrl);
		dest.writeString(urlId);
		dest.writeString(publishTime);
	}

	public static final Creator<GetVideoData> CREATOR = new Creator<GetVideoData>() {
		@Override
		public GetVideoData createFromParcel(Parcel in) {
			return new GetVideoData(in);
		}

		@Override
		public GetVideoData[] newArray(int size) {
			return new GetVideoData[size];
		}
	};
}
