/*
 * Reads a "|>"-separated response whose fields carry a one-digit tag from 0 to 9 and copies each
 * field's text into the matching CHT_ field of tptd. Fields with any other leading character are
 * ignored, and tag 4 also sets the key size on ACCInfo.
 */
package com.drateto.securities.tpparser;

import android.content.Context;

import com.drateto.securities.object.ACCInfo;

public class ChtCaParser extends TpParamParser {
	
	/**
	 * Cached ACCInfo singleton, into which the key size parsed below is written.
	 */
	private ACCInfo accInfo = ACCInfo.getInstance();
	@Override
	protected boolean parseText(Context context, TPTelegramData tptd, String responseData) {

		String[] value = responseData.split("[|]>");
		
		for (int i = 0; i < value.length; i++) {
			if (value[i].startsWith("0")) {
				tptd.CHT_CODE = value[i].replaceFirst("0", "");
			}else if (value[i].startsWith("1")) {
				tptd.CHT_CA_MSG = value[i].replaceFirst("1", "");
			}else if (value[i].startsWith("2")) {
				tptd.CHT_CA_DATA = value[i].replaceFirst("2", "");
			}else if (value[i].startsWith("3")) {
				tptd.CHT_SHOW_MSG = value[i].replaceFirst("3", "");
			}else if (value[i].startsWith("4")) {
				tptd.CHT_KEY_SIZE = value[i].replaceFirst("4", "");
				if (tptd.CHT_KEY_SIZE == null
						|| tptd.CHT_KEY_SIZE.equals("")) {
					// A bare "4" tag leaves an empty size, which falls back to 1024.
					accInfo.setCaKeySize(1024);
				}else{
					// A non-numeric size throws NumberFormatException out of parseText before the
					// remaining fields are read.
					accInfo.setCaKeySize(Integer.parseInt(tptd.CHT_KEY_SIZE));
				}
			}else if (value[i].startsWith("5")) {
				tptd.CHT_NEED_PWD = value[i].replaceFirst("5", "");
			}else if (value[i].startsWith("6")) {
				tptd.CHT_CA_PARAM = value[i].replaceFirst("6", "");
			}else if (value[i].startsWith("7")) {
				tptd.CHT_RENEW_MSG = value[i].replaceFirst("7", "");
			}else if (value[i].startsWith("8")) {
				tptd.CHT_SIMPLE_STATUS = value[i].replaceFirst("8", "");
			}else if (value[i].startsWith("9")) {
				tptd.CHT_NEED_ID = value[i].replaceFirst("9", "");
			}
		}
			tptd.parse_funcID = tptd.funcID;

		return true;
	}
}
