package com.drateto.variable.object;

import android.os.Build;

/**
 * One PhoneInfo as the parsers fill it and the screens read it.
 */
public class PhoneInfo {
	public static String imei;
	public static String model = Build.MODEL;
}
