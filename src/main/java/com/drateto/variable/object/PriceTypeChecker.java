package com.drateto.variable.object;

/**
 * Tells a market-price order apart: its price is the no-price sentinel
 * (StockTypes.NO_PRICE_VALUE), which the screens show as the market-price text.
 */
public class PriceTypeChecker {

	public static boolean isNoPrice(String price) {
		return price != null && price.equals(StockTypes.NO_PRICE_VALUE);
	}

	/** Whether the item's best price on the side ("buy" or "sell") is a market-price order. */
	public static boolean hasLimitOrder(STKItem item, String side) {
		if (item == null) {
			return false;
		}
		return isNoPrice("sell".equals(side) ? item.sell : item.buy);
	}
}
