package com.drateto.variable.object.nativeafter;

import java.util.ArrayList;

/**
 * One NativeProfitLoss as the parsers fill it and the screens read it.
 */
public class NativeProfitLoss {
	public ArrayList<NativeProfitLossItem> pic_unit_q;
	public ArrayList<NativeProfitLossItem> pic_total;
	public ArrayList<NativeProfitLossItem> list_unit_q;
	public ArrayList<NativeProfitLossItem> list_total;
}
