package com.drateto.variable.object.nativeafter;

import java.util.ArrayList;

/**
 * One NativeInvestInfo as the parsers fill it and the screens read it.
 */
public class NativeInvestInfo {
	public ArrayList<NativeInvestInfoItem> item;
	public String date;
}
