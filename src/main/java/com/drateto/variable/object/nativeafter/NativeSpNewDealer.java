package com.drateto.variable.object.nativeafter;

/**
 * One NativeSpNewDealer as the parsers fill it and the screens read it.
 */
public class NativeSpNewDealer {
	public String date;
	public String oneDay;
	public String fiveDays;
	public String tenDays;
	public String oneMonth;
}
