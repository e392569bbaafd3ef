package com.drateto.variable.object;

/**
 * One fund list entry as the parsers fill it and the screens read it: the code and name of a fund
 * company or area (fund.FundCompanyParser: id, n) and, for a row of a fund's composition
 * (FundPage), its weight, its value and its share in percent.
 */
public class FundItem {
	public String code;
	public String name;
	public String percent;
	public String weight;
	public String value;

	/** The entry as one line for the log, e.g. "A0001 Name". */
	public String describe() {
		return code + " " + name;
	}
}
