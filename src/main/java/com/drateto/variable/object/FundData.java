package com.drateto.variable.object;

import java.util.ArrayList;

/**
 * One list of a fund's composition (FundPage's tabs): its rows, each a FundItem.
 */
public class FundData {
	public ArrayList<FundItem> list;
}
