/*
 * Splits a "|>"-separated stock-info response into a Hashtable stored in tptd.tp, using each
 * field's first character as a tag that picks the key. Tag D updates the server check code on
 * ACCInfo and tptd instead of the table. Tag E carries "@@"-separated sub-segments from which the
 * loan entries are built.
 */
package com.drateto.securities.tpparser;

import android.content.Context;

import com.drateto.securities.object.ACCInfo;

import java.util.Hashtable;

public class StockInfoTelegramParser extends TpParamParser {
	public boolean parseText(Context context, TPTelegramData tptd, String responseData) {

		String[] tpColums = responseData.split("[|]>");

		Hashtable<String, String> value = new Hashtable<String, String>();

		for (int index = 0; index < tpColums.length; index++) {
			if (tpColums[index].startsWith("0")) {
				value.put("STKID", tpColums[index].replaceFirst("0", ""));
			} else if (tpColums[index].startsWith("1")) {
				value.put("SIMPLE", tpColums[index].replaceFirst("1", ""));
			} else if (tpColums[index].startsWith("2")) {
				value.put("HTML", tpColums[index].replaceFirst("2", ""));
			} else if (tpColums[index].startsWith("3")) {
				value.put("FINANCE", tpColums[index].replaceFirst("3", ""));
			} else if (tpColums[index].startsWith("4")) {
				value.put("BEARISH", tpColums[index].replaceFirst("4", ""));
			}
			else if (tpColums[index].startsWith("6")) {
				value.put("ALERT", tpColums[index].replaceFirst("6", ""));
			} else if (tpColums[index].startsWith("7")) {
				value.put("STOP_FINANCE", tpColums[index].replaceFirst("7", ""));
			} else if (tpColums[index].startsWith("8")) {
				value.put("STOP_BEARISH", tpColums[index].replaceFirst("8", ""));
			}

			else if (tpColums[index].startsWith("9")) {
				value.put("STOCK_MSG", tpColums[index].replaceFirst("9", ""));
			}
			else if (tpColums[index].startsWith("A")) {
				value.put("FINANCING_MSG", tpColums[index].replaceFirst("A", ""));
			} else if (tpColums[index].startsWith("B")) {
				value.put("SECURITIESLOAN_MSG", tpColums[index].replaceFirst("B", ""));
			}

			else if (tpColums[index].startsWith("D")) {
				ACCInfo.getInstance().ServerCHKCODE = tpColums[index].replaceFirst("D", "");
				tptd.serverCheckCode = tpColums[index].replaceFirst("D", "");

			} else if (tpColums[index].startsWith("E")) {
				// The whole field, tag E included, is stored unchanged as loanStyle, and a bare
				// "E" stores nothing.
				if (tpColums[index].length() > 1) {
					value.put("loanStyle", tpColums[index]);
				}

				// join the payloads of the "@@" segments tagged with 'D'
				StringBuffer loanBuffer = new StringBuffer();
				String tmp = "";
				String[] segments = tpColums[index].split("@@");
				// Segment 0 is the text before the first "@@", including the tag, so it is
				// skipped.
				for (int i = 1; i < segments.length; i++) {
					if (segments[i].length() > 0) {
						if (segments[i].length() > 1)
							tmp = segments[i].substring(1, segments[i].length());
						else
							tmp = "";

						// For "Ex@@D12@@C9@@D34" the D segments give "12" and "34", so loanString
						// is "1234"; a segment that is just "D" adds nothing.
						if (segments[i].charAt(0) == 'D') {
							loanBuffer.append(tmp);
						}

					}
				}
				String sto = loanBuffer.toString();
				// When there is no D payload, loanString is left out of the table rather than
				// stored as an empty string.
				if (sto.length() > 0) {
					value.put("loanString", sto);
				}
			}
		}

		tptd.parse_funcID = tptd.funcID;
		tptd.tp = value;

		return true;

	}

}
