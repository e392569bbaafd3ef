package com.drateto.variable.object.nativeafter;

import java.util.ArrayList;

/**
 * One NativeSpNewPHold as the parsers fill it and the screens read it.
 */
public class NativeSpNewPHold {
	public ArrayList<NativeSpNewPHoldItem> items;
	public String TotalGet;
	public String TotalRate;
	public String TotalSet;
	public String RateSet;
}
