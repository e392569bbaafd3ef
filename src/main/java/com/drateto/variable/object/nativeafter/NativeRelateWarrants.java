package com.drateto.variable.object.nativeafter;

/**
 * One NativeRelateWarrants as the parsers fill it and the screens read it.
 */
public class NativeRelateWarrants {
	public String type;
	public String price;
	public String stock_name;
	public String stock_code;
	public String expire_date;
}
