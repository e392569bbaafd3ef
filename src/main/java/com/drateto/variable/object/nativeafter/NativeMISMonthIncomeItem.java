package com.drateto.variable.object.nativeafter;

/**
 * One month of NativeMISMonthIncome: the month, its income and running total, the month's
 * price and the growth rates.
 */
public class NativeMISMonthIncomeItem {
	public String date;
	public String income;
	public String total_income;
	public String month_price;
	public String add_rate;
	public String year_add_rate;
	public String total_year_add_rate;
}
