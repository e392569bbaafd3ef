package com.drateto.variable.object.nativeafter;

import java.util.ArrayList;

/**
 * Brokers' buying and selling of one stock (QuoteParser.parseSpNewDealer): the date and the rows
 * for one day, five days, ten days and one month.
 */
public class NativeSpNewDealer {
	public String date;
	public ArrayList<NativeSpNewDealerItem> oneDay;
	public ArrayList<NativeSpNewDealerItem> fiveDays;
	public ArrayList<NativeSpNewDealerItem> tenDays;
	public ArrayList<NativeSpNewDealerItem> oneMonth;
}
