package com.drateto.securities.object;

/**
 * The order being signed. buildSignData turns TradeOrder.current into the two texts that are
 * signed with the user's certificate: [0] the order fields joined by '|', [1] the same fields
 * preceded by the request code, broker, sign type and time margin.
 */
public class TradeOrder {
	public static OrderData current;

	public static String[] buildSignData(String requestCode, String brokerId, String signType, long timeMargin) {
		OrderData o = current;
		StringBuilder fields = new StringBuilder();
		if (o != null) {
			String codes = "";
			if (o.getCodeList() != null) {
				codes = String.join(",", o.getCodeList());
			}
			Object[] values = {o.getUserName(), o.getClientType(), o.getTradeType(), o.getStockCode(), o.getProductCode(),
					o.getMonthCode(), o.getMonth2Code(), codes, o.getSide(), o.getSide2(), o.getPrice(), o.getVolume(),
					o.getQuantity(), o.getSpreadType(), o.getTimeInForce(), o.getTimeInForceCode(), o.getOtradeType(),
					o.getMultiMode(), o.getOrderTime(), o.getOrderTimeText(), o.getExpireDate(), o.getIpAddress(),
					o.getTcsCode(), o.isLegFlag() ? "Y" : "N", o.isAfterHours() ? "Y" : "N", String.valueOf(o.getOrderCount())};
			for (int i = 0; i < values.length; i++) {
				if (i > 0) {
					fields.append('|');
				}
				fields.append(values[i] == null ? "" : values[i]);
			}
		}
		String body = fields.toString();
		String full = requestCode + "|" + brokerId + "|" + signType + "|" + timeMargin + "|" + body;
		return new String[] { body, full };
	}
}
