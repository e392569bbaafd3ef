package com.drateto.variable.object.news;

/**
 * One MtkCates as the parsers fill it and the screens read it.
 */
public class MtkCates {
	public static String id;
	public static String name;
	public static String url;
	public static String CREATOR;
}
