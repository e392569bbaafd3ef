/*
 * Splits a "|>"-separated response, copies tag 0 into tptd.CHT_CODE and tag 1 into
 * tptd.CHT_CA_MSG, ignores other tags, then sets parse_funcID to funcID.
 */
package com.drateto.securities.tpparser;

import android.content.Context;

public class ChtCodeMsgParser extends TpParamParser {
	
	protected boolean parseText(Context context, TPTelegramData tptd, String responseData) {

		String[] value = responseData.split("[|]>");
		
		for (int i = 0; i < value.length; i++) {
			if (value[i].startsWith("0")) {
				tptd.CHT_CODE = value[i].replaceFirst("0", "");
			}else if (value[i].startsWith("1")) {
				tptd.CHT_CA_MSG = value[i].replaceFirst("1", "");
			}
		}

		tptd.parse_funcID = tptd.funcID;

		return true;
	}
}
