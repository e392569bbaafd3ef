package app.crashreport;

/**
 * What a crash report says about the app and the device, filled by CrashUploader when it is set
 * up, and where the reports go: reportUrl for the upload, logDir for the local stack trace files.
 */
public class ReportInfo {
	public static String versionName;
	/** The app version as the report headers show it (the same as versionName). */
	public static String version;
	public static String packageName;
	public static String model;
	public static String osVersion;
	public static String reportUrl;
	public static String logDir;
}
