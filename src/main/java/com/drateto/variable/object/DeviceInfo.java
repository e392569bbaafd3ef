package com.drateto.variable.object;

/**
 * One DeviceInfo as the parsers fill it and the screens read it.
 */
public class DeviceInfo {
	public static int sdkVersion;
}
