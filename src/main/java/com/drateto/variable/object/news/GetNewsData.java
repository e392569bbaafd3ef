package com.drateto.variable.object.news;

/**
 * One GetNewsData as the parsers fill it and the screens read it.
 */
public class GetNewsData {
	public static int type;
	public static String id;
	public static String newsId;
	public static String title;
	public String status;
	public static String url;
	public String statistics;
	public String stats;
	public String channel;
	public String time;
	public static String publishTime;
	public static String channelName;
}
