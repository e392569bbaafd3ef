package com.drateto.variable.object;

/**
 * One AlertItemInfo as the parsers fill it and the screens read it.
 */
public class AlertItemInfo {
	public static String code;
	public static String name;
	public static String marketType;
	public String type;
	public String marketId;
	public static String productType;
	public String yearMonth;
	public static String stockType;
}
