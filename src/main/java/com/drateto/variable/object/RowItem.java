package com.drateto.variable.object;

/**
 * One row of a parsed table: the product's code and name, its category and value.
 */
public class RowItem {
	public String code;
	public String name;
	public String category;
	public String subCategory;
	public String value;
}
