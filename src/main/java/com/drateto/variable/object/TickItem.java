package com.drateto.variable.object;

/**
 * One TickItem as the parsers fill it and the screens read it.
 */
public class TickItem {
	public static String volumeValue;
	public double price;
	public String volume;
	public static String CREATOR;
	public String priceText;
	public String volumeText;
	public String priceValue;
}
