package com.drateto.variable.object.news;

/**
 * One GetVideoData as the parsers fill it and the screens read it.
 */
public class GetVideoData {
	public static String videoId;
	public String status;
	public static String title;
	public String statistics;
	public static String channelName;
	public static String categoryName;
	public String channel;
	public String time;
	public String imageUrl;
	public String urlId;
	public static String publishTime;
}
