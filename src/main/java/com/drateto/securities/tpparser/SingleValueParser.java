/*
 * Stores field 1 of the first CRLF line, minus its first character, as element 0 of a two-element
 * array in data.tp. Element 1 stays null, and parse_funcID takes funcID.
 */
package com.drateto.securities.tpparser;

import android.content.Context;

public class SingleValueParser extends TpParamParser {

    @Override
    protected boolean parseText(Context context,TPTelegramData data, String decrypted) {
        String[] value = new String[2];
        String[] split ;
        split = decrypted.split("\r\n");
        split = split[0].split("\\|>");
        value[0] = split[1].substring(1);
        data.tp = value.clone();
        data.parse_funcID = data.funcID;
        return true;
    }
}
