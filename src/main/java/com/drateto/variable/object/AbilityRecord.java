package com.drateto.variable.object;

/**
 * One AbilityRecord as the parsers fill it and the screens read it.
 */
public class AbilityRecord {
	public static String date;
	public static String avgCircle;
	public static String avgSquare;
	public static String avgStar;
	public static String totalCircle;
	public static String totalSquare;
	public static String totalStar;
	public static String numCircle;
	public static String numSquare;
	public static String numStar;
}
