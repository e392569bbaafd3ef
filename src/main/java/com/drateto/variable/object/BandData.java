package com.drateto.variable.object;

import java.util.ArrayList;

/**
 * One BandData as the parsers fill it and the screens read it.
 */
public class BandData {
	public float[] rangeBottom;
	public float[] rangeTop;
	public float[] rangeMiddle;
	public String twentyDayD;
	public String sixtyDayD;
	public String oneTwentyDayD;
	public String twoFortyDayD;
	public float[] extremeTop;
	public float[] extremeBottom;
	public String twentyDayA;
	public String twentyDayB;
	public String twentyDayC;
	public String sixtyDayA;
	public String sixtyDayB;
	public String sixtyDayC;
	public String oneTwentyDayA;
	public String oneTwentyDayB;
	public String oneTwentyDayC;
	public String twoFortyDayA;
	public String twoFortyDayB;
	public String twoFortyDayC;
	public float[] negSpread;
	public float[] mid;
	public float[] volumeUpper;
	public float[] volumeTop;
	public float[] volumeLower;
	public float[] volumeBottom;
	public float[] rangeUpper;
	public float[] rangeLower;
	public ArrayList<String> dailyItems;
	public float[] spread;
	public float[] highLevels;
	public float[] lowLevels;
	public float priceBase;
	public float priceTop;
	public float priceBottom;
	public float[] volumeBase;
	public float priceUpper;
	public float priceLower;
	public float[] halfSpread;
	public float[] halfNegSpread;
	public float[] zeroLevels;
	public float[] midHigh;
	public float[] midLow;
	public float[] gridTop;
	public float[] gridBottom;
	public ArrayList<String> records;
	public String code;
	public ArrayList<BandItem> items;
	public ArrayList<KLine> kLineList;
	public float[] gridMiddle;
	public String name;
	public String message;
	public String f2;
	public String i2;
	public String d2;
	public String v2;
	public String f6;
	public String i6;
	public String d6;
	public String v6;
	public String f12;
	public String i12;
	public String d12;
	public String v12;
	public String f24;
	public String i24;
	public String d24;
	public String v24;
	public int periodCount;
	public int count;
	public float[] levelsU;
	public float[] levelsV;
	public float[] levelsX;
	public float[] levelsW;
	public float[] levelsY;
	public float[] gridUpper;
	public float[] gridLower;

	/** One bar of the price history the bands are computed from. */
	public static class KLine {
		public String high;
		public String low;
		public String close;
	}
}
