package com.drateto.variable.object;

/**
 * One BlockItem as the parsers fill it and the screens read it.
 */
public class BlockItem {
	public static String scoreOne;
	public static String scoreTwo;
	public static String scoreThree;
	public static String scoreFour;
	public static String compareOne;
	public static String compareTwo;
	public static String compareThree;
	public static String compareFour;
	public String label;
	public String value1;
	public String value2;
	public String value3;
	public String value4;
	public String value5;
	public String value6;
	public String value7;
	public String value8;
	public String value9;
	public String value10;
	public String value11;
	public String value12;
	public static String valueOne;
	public static String valueThree;
	public static String valueTwo;
	public static String valueFour;
}
