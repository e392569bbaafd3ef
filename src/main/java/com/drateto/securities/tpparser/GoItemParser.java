/*
 * Builds one TickSizeTable from the second CRLF-separated line of a response and stores it in
 * tptd.goitem. That line's "|>"-separated fields each start with a one-character tag (0 to 9, then
 * letters) naming the field to fill. Tag M carries no product data: it updates the server check
 * code on the ACCInfo singleton and on tptd. Fields with unknown tags are skipped, and tags absent
 * from the line leave those fields as a new TickSizeTable has them.
 */
package com.drateto.securities.tpparser;

import android.content.Context;
import android.text.TextUtils;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.TickSizeTable;

public class GoItemParser extends TpParamParser {
	public boolean parseText(Context context, TPTelegramData tptd, String responseData) {
		// Set before parsing, so it is already in place if the lines below throw.
		tptd.parse_funcID = tptd.funcID;

		TickSizeTable goItem = new TickSizeTable();
		String[] broker = responseData.split("\r\n");
		// Only index 1 is read, so the first line and any line after the second are ignored, and a
		// response with no CRLF throws ArrayIndexOutOfBoundsException.
		String[] value = broker[1].split("[|]>");
		for (int i = 0; i < value.length; i++) {
			if (value[i].startsWith("0")) {
				goItem.code = value[i].replaceFirst("0", "");
			} else if (value[i].startsWith("1")) {
				goItem.name = value[i].replaceFirst("1", "");
			} else if (value[i].startsWith("2")) {
				goItem.market = value[i].replaceFirst("2", "");
			} else if (value[i].startsWith("3")) {
				goItem.currency = value[i].replaceFirst("3", "");
			} else if (value[i].startsWith("4")) {
				goItem.exchange = value[i].replaceFirst("4", "");
			} else if (value[i].startsWith("5")) {
				goItem.unit = value[i].replaceFirst("5", "");
			} else if (value[i].startsWith("6")) {
				goItem.productType = value[i].replaceFirst("6", "");
			} else if (value[i].startsWith("7")) {
				goItem.category = value[i].replaceFirst("7", "");
			} else if (value[i].startsWith("8")) {
				goItem.status = value[i].replaceFirst("8", "");
			} else if (value[i].startsWith("9")) {
				String tmp = value[i].replaceFirst("9", "");
				// A series made only of whitespace is stored as an empty string; otherwise the
				// text is kept untrimmed.
				if (tmp == null || tmp.trim().equals(""))
					goItem.series = "";
				else
					goItem.series = tmp;
			} else if (value[i].startsWith("A")) {
				goItem.expiry = value[i].replaceFirst("A", "");
			} else if (value[i].startsWith("B")) {
				// The raw tick-rule text is handed to TickSizeTable to interpret.
				goItem.parseTickRules(value[i].replaceFirst("B", ""));
			} else if (value[i].startsWith("C")) {
				goItem.yClose = value[i].replaceFirst("C", "");
			} else if (value[i].startsWith("D")) {
				goItem.limitUp = value[i].replaceFirst("D", "");
			} else if (value[i].startsWith("E")) {
				goItem.limitDown = value[i].replaceFirst("E", "");
			} else if (value[i].startsWith("F")) {
				goItem.openPrice = value[i].replaceFirst("F", "");
			} else if (value[i].startsWith("G")) {
				goItem.highPrice = value[i].replaceFirst("G", "");
			} else if (value[i].startsWith("H")) {
				goItem.lowPrice = value[i].replaceFirst("H", "");
			} else if (value[i].startsWith("I")) {
				// Split on ";" with no trimming, so "A;B" gives two entries.
				goItem.exchangeRates = value[i].replaceFirst("I", "").split(";");
			} else if (value[i].startsWith("J")) {
				String allOrders = value[i].replaceFirst("J", "");
				if (!TextUtils.isEmpty(allOrders)) {
					// "USD,美元;TWD" gives settleCurrencyCodes ["USD", "TWD"] and settleCurrencyNames ["美元", ""]. An
					// empty J field leaves both arrays unset.
					String[] orders = allOrders.split(";");
					String[] codes = new String[orders.length];
					String[] names = new String[orders.length];

					for (int j = 0; j < orders.length; j++) {
						String[] tmp = orders[j].split(",");
						codes[j] = tmp[0];
						names[j] = (tmp.length > 1) ? tmp[1] : "";
					}
					goItem.settleCurrencyCodes = codes;
					goItem.settleCurrencyNames = names;
				}
			} else if (value[i].startsWith("K")) {
				goItem.volume = value[i].replaceFirst("K", "");
			} else if (value[i].startsWith("M")) {
				// Both copies of the check code are set from the same text, as the other parsers
				// in this package do.
				ACCInfo.getInstance().ServerCHKCODE = value[i].replaceFirst("M", "");
				tptd.serverCheckCode = value[i].replaceFirst("M", "");
			} else if (value[i].startsWith("N")) {
				goItem.note = value[i].replaceFirst("N", "");
			} else if (value[i].startsWith("O")) {
				goItem.remark = value[i].replaceFirst("O", "");
			}
		}

		tptd.goitem = goItem;

		return true;
	}
}
