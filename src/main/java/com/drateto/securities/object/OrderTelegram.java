package com.drateto.securities.object;

/**
 * Builds the futures order telegram (W2014) sent to the trade server.
 */
public class OrderTelegram {
	public static String build(UserInfo info, TradeInfo tradeInfo, String ver, String ucode, long time, String pid) {
		return TradeRequestBuilder.buildW2014Request(info, tradeInfo, ver, ucode, time, pid);
	}
}
