package com.drateto.variable.object;

/**
 * One AbilityRecord as the parsers fill it and the screens read it.
 */
public class AbilityRecord {
	public String date;
	public String avgCircle;
	public String avgSquare;
	public String avgStar;
	public String totalCircle;
	public String totalSquare;
	public String totalStar;
	public String numCircle;
	public String numSquare;
	public String numStar;
}
