package com.drateto.securities.object;

/**
 * Builds the futures order telegram (W1011) sent to the trade server.
 */
public class OrderTelegram {
	public static String build(UserInfo info, TradeInfo tradeInfo, String ver, String ucode, long time, String pid) {
		return TradeRequestBuilder.buildW1011DefaultRequest(info, tradeInfo, ver, ucode, time, pid);
	}
}
