package com.drateto.variable.object.nativeafter;

import java.util.ArrayList;

/**
 * One NativeBuyTreasuryStockObject as the parsers fill it and the screens read it.
 */
public class NativeBuyTreasuryStockObject {
	public static ArrayList<String> item;
	public static String date;
}
