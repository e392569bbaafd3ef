package com.drateto.variable.object;

/**
 * One StockInfo2 as the parsers fill it and the screens read it.
 */
public class StockInfo2 {
	public String name;
	public String subCategory;
	public String[] extraColumns;
	public String category;
	public String[] otherPriceNames;
	public String status;
	public String[] otherPriceTitles;
	public String icon;
	public String description;
	public String badgeType;
	public String displayType;
	public String conditionDetail;
	public String conditionName;
	public String groupId;
	public String subGroupId;
	public String id;
	public String horL;
	public String torChart;
	public String corRT;
	public String condition;
	public String type;
	public String[] returnBack;
}
