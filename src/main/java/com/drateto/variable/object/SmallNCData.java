package com.drateto.variable.object;

import java.util.ArrayList;

/**
 * One SmallNCData as the parsers fill it and the screens read it.
 */
public class SmallNCData {
	public ArrayList<String> timeRanges;
	public int pointMinutes;
	public ArrayList<Integer> times;
	public ArrayList<String> values;
	public static String code;
	public int sessionCount;
	public String totalMinutes;
	public String currentText;
	public String high;
	public Float low;
	public int rangeMinutes;
	public ArrayList<String> pointPrices;
	public String open;
	public String preHigh;
	public String preLow;
	public static String valueD;
	public static String valueE;
	public static String valueF;
	public String highText;
	public String lowText;
	public static ArrayList<Integer> indices;
}
