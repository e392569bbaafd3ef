package com.drateto.variable.object.nativeafter;

import java.util.ArrayList;

/**
 * Support and pressure levels of one stock (QuoteParser.parseSupportPress): the date, the
 * current price and the sorted levels.
 */
public class NativeSupportPress {
	public ArrayList<NativeSupportPressItem> item;
	public String date;
	public String nowPrice;
}
