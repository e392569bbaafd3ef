package com.drateto.securities.object;

import java.io.Serializable;

/**
 * Quote and trading fields of one overseas (EO) or options item, as an order page shows them:
 * prices, tick and unit, the trading types the item allows, and the raw tag values of the item
 * telegram (tag0Value to tag5Value, read by EoItemParser). The order pages fill and read the
 * fields under their own names.
 */
public class EoItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public String tag0Value;
	public String tag1Value;
	public String tag2Value;
	public String tag3Value;
	public String tag4Value;
	public String tag5Value;

	public String price;
	public String tick;
	public String tickSize;
	public String unit;
	public String denominator;
	public String orderTypes;
	public String priceTypes;
	public String dayTrade;
	public String name;
	public String info;
	public String buyCode;
	public String buyText;
	public String sellText;
	public String dealText;
	public String tagE0;
	public String tagE1;
	public String tagI0;
	public String extraE1;
	public String extraI0;

	public String a;
	public String b;
	public String c;
	public String d;
	public String e;
	public String f;
}
