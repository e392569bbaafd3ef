package com.drateto.variable.object;

/**
 * Which foreign market a market type code belongs to (see StockTypes): "07"/"08" China,
 * "09" Hong Kong, "11" to "13" the US.
 */
public class MarketType {

	public static boolean isCN(String marketType) {
		return StockTypes.isFundOrEtf(marketType);
	}

	public static boolean isHK(String marketType) {
		return StockTypes.isType09(marketType);
	}

	public static boolean isUS(String marketType) {
		return StockTypes.isType11to13orUSA(marketType);
	}
}
