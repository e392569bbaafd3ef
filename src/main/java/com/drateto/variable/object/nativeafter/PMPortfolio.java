package com.drateto.variable.object.nativeafter;

import java.util.ArrayList;

/**
 * A monthly portfolio (QuoteParser.parsePortfolio): the month, its totals and rate, one list of
 * items per month, and the largest and smallest item amounts.
 */
public class PMPortfolio {
	public ArrayList<PMPortfolio_List> items;
	public String date;
	public String monthAddRate;
	public String totalMoney;
	public String totalYearMoney;
	public float maxMoney;
	public float minMoney;
}
