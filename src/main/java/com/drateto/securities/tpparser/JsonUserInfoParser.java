/*
 * Pulls the JSON user-info line out of a CRLF-separated response into tptd.jsonUserInfo. It then
 * hands all lines to the base parseTelegram2 together with a new AccountsObject and the
 * TPParameters singleton.
 */
package com.drateto.securities.tpparser;

import android.content.Context;

import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.utility.TPParameters;

import app.util.DebugLog;

class JsonUserInfoParser extends TpParamParser {

	@Override
	public boolean parseText(Context context, TPTelegramData tptd, String responseData) {
		String[] responseLines = responseData.split("\r\n");

		AccountsObject mAO = new AccountsObject();
		TPParameters mTP = TPParameters.getInstance();

		parseTelegram2(context, tptd, responseLines, mAO, mTP);
		tptd.parse_funcID = tptd.funcID;
		return true;
	}
	
	@Override
	public void parseTelegram2(Context context, TPTelegramData tptd, String[] responseLines, AccountsObject mAO, TPParameters mTP) {
		for (int i = 0; i < responseLines.length; i++) {
			if (responseLines[i].startsWith("JSON")) {
				DebugLog.log(responseLines[i]);
				// Each line starting with JSON overwrites the value, so the last one wins; replace
				// removes every "JSON=" in the line, not only the prefix.
				tptd.jsonUserInfo = responseLines[i].replace("JSON=", "");
			}
		}
		super.parseTelegram2(context, tptd, responseLines, mAO, mTP);
	}

}
