package com.drateto.variable.object.news;

/**
 * One Channels as the parsers fill it and the screens read it.
 */
public class Channels {
	public static String id;
	public String version;
	public String name;
	public String iconUrl;
	public static String CREATOR;
}
