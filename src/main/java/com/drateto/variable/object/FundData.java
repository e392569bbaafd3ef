package com.drateto.variable.object;

import java.util.ArrayList;

/**
 * One FundData as the parsers fill it and the screens read it.
 */
public class FundData {
	public ArrayList<String> list;
}
