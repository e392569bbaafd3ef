package com.drateto.variable.object;

/**
 * One IndicatorPoint as the parsers fill it and the screens read it.
 */
public class IndicatorPoint {
	public static String date;
	public String value1;
	public String value3;
	public String value7;
	public String value8;
	public String label;
	public String value2;
	public String value4;
	public String value5;
	public String value6;
	public String value9;
	public String value10;
	public static String offsetLeft;
	public static String percentFirst;
	public static String percentSecond;
	public String value11;
	public String value12;
	public static String offsetCenter;
	public static String offsetRight;
	public static String proportionCenter;
	public static String value;
	public static String dataA;
	public static String dataB;
	public static String dataC;
	public static String dataD;
	public static String valueLeft;
	public static String leftUp;
	public static String leftDown;
	public static String rightUp;
	public static String rightDown;
	public static String proportionRight;
	public static String price;
	public static String volume;
	public static String valueCenter;
}
