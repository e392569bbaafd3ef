package com.drateto.variable.object;

import java.util.ArrayList;

/**
 * One stock's small intraday chart as QuoteParser.parseStockList fills it and the list screens and
 * DiagramSmallNCView read it.
 */
public class SmallNCData {
	public String code;
	public String startDate;
	public int year;
	public int month;
	public int day;
	public int type;
	public int sessionCount;
	// trading sessions, hhmmhhmm each, and their lengths in minutes
	public ArrayList<String> timeRanges;
	public ArrayList<Integer> rangeMinutes;
	public int totalMinutes;
	public String highText;
	public String lowText;
	public String currentText;
	// tick times (minutes from the first session's start) and their prices
	public ArrayList<Integer> pointMinutes;
	public ArrayList<Float> pointPrices;
	public float maxPrice;
	public float minPrice;
}
