package com.drateto.securities.object;

/**
 * Builds the option order telegram (W2701) sent to the trade server.
 */
public class OrderTelegramBuilder {
	public static String build(UserInfo info, TradeInfo tradeInfo, String ver, String ucode, long time, String pid) {
		return TradeRequestBuilder.buildW2701Request(info, tradeInfo, ver, ucode, time, pid);
	}
}
