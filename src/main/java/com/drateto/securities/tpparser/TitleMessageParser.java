/*
 * Reads TITLE (tag 0) and MESSAGE (tag 1) from a "|>"-separated response into a new Hashtable set
 * as tptd.tp. Tag 2 is copied into the server check code of ACCInfo and tptd.
 */
package com.drateto.securities.tpparser;

import android.content.Context;

import com.drateto.securities.object.ACCInfo;

import java.util.Hashtable;

public class TitleMessageParser extends TpParamParser {
	public boolean parseText(Context context, TPTelegramData tptd, String responseData) {

		String[] value = responseData.split("[|]>");

		Hashtable<String, String> tp = new Hashtable<String, String>();

		for (int i = 0; i < value.length; i++) {
			if (value[i].startsWith("0")) {
				// A repeated tag overwrites the earlier entry.
				tp.put("TITLE", value[i].replaceFirst("0", ""));
			} else if (value[i].startsWith("1")) {
				tp.put("MESSAGE", value[i].replaceFirst("1", ""));
			} else if (value[i].startsWith("2")) {
				ACCInfo.getInstance().ServerCHKCODE = value[i].replaceFirst("2", "");
				tptd.serverCheckCode = value[i].replaceFirst("2", "");
			}
		}
		tptd.tp = tp;
		tptd.parse_funcID = tptd.funcID;
		return true;
	}

}
