/*
 * Holds app-wide static strings and a debug flag; none is set here, so each stays null or false
 * until it is assigned.
 */
package app.events;

public class ConfigStrings
{
	public static String appVersion;

	public static String appName;

	public static String appKey;

	public static boolean debugEnabled;

	public static String appUrl;
}
