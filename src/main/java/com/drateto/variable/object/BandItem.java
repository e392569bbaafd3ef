package com.drateto.variable.object;

/**
 * One BandItem as the parsers fill it and the screens read it.
 */
public class BandItem {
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
}
