package com.drateto.variable.object.nativeafter;

/**
 * A support or pressure level of a stock: its price, what it is (e.g. a band line) and whether it is the deal price.
 */
public class NativeSupportPressItem {
	public String value;
	public String describe;
	public boolean isDeal;
}
