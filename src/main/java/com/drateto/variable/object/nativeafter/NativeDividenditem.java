package com.drateto.variable.object.nativeafter;

/**
 * One NativeDividenditem as the parsers fill it and the screens read it.
 */
public class NativeDividenditem {
	public String cash;
	public String surplus;
	public String reserve;
	public String date;
	public String total;
	public String rentYear;
}
