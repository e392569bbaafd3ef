/*
 * Takes only the first CRLF line and splits it on "|>". Fields 1 and 2, each without its first
 * character, go into a two-element array in data.tp, and parse_funcID takes funcID.
 */
package com.drateto.securities.tpparser;

import android.content.Context;

public class PairTelegramParser extends TpParamParser {

    @Override
    protected boolean parseText(Context context,TPTelegramData data, String decrypted) {
        String[] value = new String[2];
        String[] split ;
        split = decrypted.split("\r\n");
        split = split[0].split("\\|>");
        value[0] = split[1].substring(1);
        value[1] = split[2].substring(1);
        data.tp = value.clone();
        data.parse_funcID = data.funcID;
        return true;
    }
}
