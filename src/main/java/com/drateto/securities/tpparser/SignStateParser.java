/*
 * For a non-empty reply, stores the second "|>" field without its first character as signState; a
 * null or empty reply changes nothing.
 */
package com.drateto.securities.tpparser;

import android.content.Context;

public class SignStateParser extends TpParamParser {
	
	@Override
	protected boolean parseText(Context context, TPTelegramData tpTelegramData, String text) {
		if (text != null && text.length() > 0) {
			String[] messages = text.split("[|]>");
			tpTelegramData.signState = messages[1].substring(1);
		}
		return true;
	}
}
