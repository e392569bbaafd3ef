package com.drateto.variable.object;

/**
 * One fund list entry as the parsers fill it and the screens read it: the code and name of a fund
 * company or area (fund.FundCompanyParser: id, n) and a holding's share in percent (FundPage).
 */
public class FundItem {
	public String code;
	public String name;
	public String percent;

	/** The entry as one line for the log, e.g. "A0001 Name". */
	public String describe() {
		return code + " " + name;
	}
}
