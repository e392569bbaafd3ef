package com.drateto.variable.object;

import java.util.ArrayList;

/**
 * One BandData as the parsers fill it and the screens read it: the legal persons' totals per
 * period (f/i/d/v for 20, 60, 120 and 240 days: f2 ... v24), the daily items (label = date,
 * value1..value4 the four totals, value5 the line value, value6..value12 the holdings), count
 * periods, and per period the volume axis (spread, halfSpread, zeroLevels, halfNegSpread,
 * negSpread, from value4) and the line axis (highLevels, midHigh, mid, midLow, lowLevels, from
 * value5) that BandCalculator and the parser compute and AfterMarketLegalDiagram draws. The
 * grid lines per period (20, 60, 120, 240 days) come from kLineList, which no reply fills: they
 * stay 0 (BandCalculator.computeAllPeriods pads missing bars with 0).
 */
public class BandData {
	public float[] negSpread;
	public float[] mid;
	public float[] spread;
	public float[] highLevels;
	public float[] lowLevels;
	public float[] halfSpread;
	public float[] halfNegSpread;
	public float[] zeroLevels;
	public float[] midHigh;
	public float[] midLow;
	public float[] gridTop = new float[4];
	public float[] gridBottom = new float[4];
	public String code;
	public ArrayList<BandItem> items;
	public ArrayList<KLine> kLineList = new ArrayList<KLine>();
	public float[] gridMiddle = new float[4];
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
	public int count;
	public float[] levelsU;
	public float[] levelsV;
	public float[] levelsX;
	public float[] levelsW;
	public float[] levelsY;
	public float[] gridUpper = new float[4];
	public float[] gridLower = new float[4];

	/** One bar of the price history the bands are computed from. */
	public static class KLine {
		public String high;
		public String low;
		public String close;
	}
}
