/*
 * Splits a response on the "|>" separator and reads each field's first character as a tag. Tags 0
 * to 3 fill a Hashtable stored in tptd.tp under fixed keys, and tag 4 sets the server check code
 * on both the ACCInfo singleton and tptd.
 */
package com.drateto.securities.tpparser;

import android.content.Context;

import com.drateto.securities.object.ACCInfo;

import java.util.Hashtable;

public class AlertTelegramParser extends TpParamParser {
	public boolean parseText(Context context, TPTelegramData tptd, String responseData) {

		String[] tpColums = responseData.split("[|]>");

		Hashtable<String, String> value = new Hashtable<String, String>();

		for (int index = 0; index < tpColums.length; index++) {
			if (tpColums[index].startsWith("0")) {
				// replaceFirst drops only the leading tag character, and a repeated tag overwrites
				// the earlier value.
				value.put("STKID", tpColums[index].replaceFirst("0", ""));
			} else if (tpColums[index].startsWith("1")) {
				value.put("SIMPLE", tpColums[index].replaceFirst("1", ""));
			} else if (tpColums[index].startsWith("2")) {
				value.put("HTML", tpColums[index].replaceFirst("2", ""));
			} else if (tpColums[index].startsWith("3")) {
				value.put("ALERT", tpColums[index].replaceFirst("3", ""));
			} else if (tpColums[index].startsWith("4")) {
				ACCInfo.getInstance().ServerCHKCODE = tpColums[index].replaceFirst("4", "");
				tptd.serverCheckCode = tpColums[index].replaceFirst("4", "");
			}
		}

		tptd.tp = value;

		tptd.parse_funcID = tptd.funcID;

		return true;
	}

}
