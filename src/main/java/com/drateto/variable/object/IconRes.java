package com.drateto.variable.object;

/**
 * One IconRes as the parsers fill it and the screens read it.
 */
public class IconRes {
	public String averageVolume;
	public String averageBuyVolume;
	public String averageSellVolume;
	public String volume;
	public String buyVolume;
	public String sellVolume;
	public String count;
	public String buyCount;
	public String sellCount;
	public String time;
}
