package com.drateto.variable.object.nativeafter;

/**
 * One entry of a company's journal: its title and text.
 */
public class ADJornalItem {
	public String key;
	public String content;
}
