package com.drateto.variable.object.nativeafter;

import java.util.ArrayList;

/**
 * One NativeBalanceSheet as the parsers fill it and the screens read it.
 */
public class NativeBalanceSheet {
	public ArrayList<NativeProfitLossItem> list_unit_q;
	public ArrayList<NativeProfitLossItem> list_total;
	public ArrayList<NativeProfitLossItem> pic_unit_q;
	public ArrayList<NativeProfitLossItem> rate_unit_q;
	public ArrayList<NativeProfitLossItem> rate_total;
	public ArrayList<NativeProfitLossItem> pic_total;
}
