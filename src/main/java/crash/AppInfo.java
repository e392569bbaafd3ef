/*
 * Shared static values that CrashLogWriter reads for the directory and header of a crash file.
 */
package crash;

public class AppInfo {
	public static String model = "unknown";
	public static String version = "unknown";
	public static String logDir;
}
