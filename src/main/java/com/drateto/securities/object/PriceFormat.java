package com.drateto.securities.object;

/**
 * The form an order price may take: an optional minus sign, digits and at most one decimal part.
 */
public class PriceFormat {
	public static final String PATTERN = "^-?\\d+(\\.\\d*)?$";
}
