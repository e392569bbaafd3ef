package com.drateto.variable.object;

/**
 * One ANAConstants as the parsers fill it and the screens read it.
 */
public class ANAConstants {
	public static String hid;
	public static String ip;
}
