package com.drateto.variable.object;

/**
 * One AlertItemInfo as the parsers fill it and the screens read it.
 */
public class AlertItemInfo {
	public String code;
	public String name;
	public String marketType;
	public String type;
	public String marketId;
	public String productType;
	public String yearMonth;
	public String stockType;
}
