package com.drateto.variable.object;

/**
 * One SmartResult as the parsers fill it and the screens read it.
 */
public class SmartResult {
	public String pageCount;
	public String codes;
}
