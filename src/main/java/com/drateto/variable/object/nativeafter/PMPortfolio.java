package com.drateto.variable.object.nativeafter;

import java.util.ArrayList;

/**
 * One PMPortfolio as the parsers fill it and the screens read it.
 */
public class PMPortfolio {
	public ArrayList<String> items;
	public String date;
	public String monthAddRate;
	public String totalMoney;
}
