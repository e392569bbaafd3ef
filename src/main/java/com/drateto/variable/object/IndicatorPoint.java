package com.drateto.variable.object;

/**
 * One IndicatorPoint as the parsers fill it and the screens read it.
 */
public class IndicatorPoint {
	public String value1;
	public String value3;
	public String value7;
	public String value8;
	public String label;
	public String value2;
	public String value4;
	public String value5;
	public String value6;
	public String value9;
	public String value10;
	public String offsetLeft;
	public String percentFirst;
	public String percentSecond;
	public String value11;
	public String value12;
	public String offsetCenter;
	public String offsetRight;
	public String proportionCenter;
	public String value;
	public String dataA;
	public String dataB;
	public String dataC;
	public String dataD;
	public String valueLeft;
	public String leftUp;
	public String leftDown;
	public String rightUp;
	public String rightDown;
	public String proportionRight;
	public String price;
	public String volume;
	public String valueCenter;
	public String rawLast;
	public String rawPrice;
	public String rawLow;
	public String rawHigh;
	public String rawVolume;
	public String rawCount;
	public String inRatio;
	public String outRatio;
	public String lineValue;
	public String highlightLineValue;
	public String inVolume;
	public String outVolume;
	public String primaryValue;
	public String secondaryValue;
}
