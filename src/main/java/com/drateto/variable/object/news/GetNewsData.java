package com.drateto.variable.object.news;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One news entry of a channel reply, filled by Gson (the field names are the JSON keys) and handed
 * between the news pages in Bundles.
 */
public class GetNewsData implements Parcelable {
	public int type;
	public String id;
	public String newsId;
	public String title;
	public Status status;
	public String url;
	public Statistics statistics;
	public Statistics stats;
	public String channel;
	public String time;
	public String publishTime;
	public String channelName;
	public String imageUrl;
	public int sourceType;

	/** The badge of an entry: type 1 top, 2 viewed, 3 hot; its text and colour ("#rrggbb"). */
	public static class Status {
		public int type;
		public String text;
		public String color;
	}

	/** The counters of an entry. */
	public static class Statistics {
		public String viewCount;
	}

	public GetNewsData() {
	}

	protected GetNewsData(Parcel in) {
		type = in.readInt();
		id = in.readString();
		newsId = in.readString();
		title = in.readString();
		status = readStatus(in);
		url = in.readString();
		statistics = readStatistics(in);
		stats = readStatistics(in);
		channel = in.readString();
		time = in.readString();
		publishTime = in.readString();
		channelName = in.readString();
		imageUrl = in.readString();
		sourceType = in.readInt();
	}

	static void writeStatus(Parcel dest, Status status) {
		dest.writeInt(status == null ? 0 : 1);
		if (status != null) {
			dest.writeInt(status.type);
			dest.writeString(status.text);
			dest.writeString(status.color);
		}
	}

	static Status readStatus(Parcel in) {
		if (in.readInt() == 0) {
			return null;
		}
		Status status = new Status();
		status.type = in.readInt();
		status.text = in.readString();
		status.color = in.readString();
		return status;
	}

	static void writeStatistics(Parcel dest, Statistics statistics) {
		dest.writeInt(statistics == null ? 0 : 1);
		if (statistics != null) {
			dest.writeString(statistics.viewCount);
		}
	}

	static Statistics readStatistics(Parcel in) {
		if (in.readInt() == 0) {
			return null;
		}
		Statistics statistics = new Statistics();
		statistics.viewCount = in.readString();
		return statistics;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeString(id);
		dest.writeString(newsId);
		dest.writeString(title);
		writeStatus(dest, status);
		dest.writeString(url);
		writeStatistics(dest, statistics);
		writeStatistics(dest, stats);
		dest.writeString(channel);
		dest.writeString(time);
		dest.writeString(publishTime);
		dest.writeString(channelName);
		dest.writeString(imageUrl);
		dest.writeInt(sourceType);
	}

	public static final Creator<GetNewsData> CREATOR = new Creator<GetNewsData>() {
		@Override
		public GetNewsData createFromParcel(Parcel in) {
			return new GetNewsData(in);
		}

		@Override
		public GetNewsData[] newArray(int size) {
			return new GetNewsData[size];
		}
	};
}
