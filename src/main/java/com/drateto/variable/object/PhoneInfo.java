package com.drateto.variable.object;

/**
 * One PhoneInfo as the parsers fill it and the screens read it.
 */
public class PhoneInfo {
	public static String imei;
	public static String model;
}
