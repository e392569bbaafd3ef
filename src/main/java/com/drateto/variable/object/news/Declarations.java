package com.drateto.variable.object.news;

/**
 * One Declarations as the parsers fill it and the screens read it.
 */
public class Declarations {
	public String order;
	public static String content;
	public static String CREATOR;
}
